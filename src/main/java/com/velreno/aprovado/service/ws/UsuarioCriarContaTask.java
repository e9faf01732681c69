/*
 * Registers a new account through /Mobile/Registrar as an AsyncTask. onPreExecute shows a blocking
 * progress dialog, and doInBackground stamps the UsuarioServidor with the app's language string,
 * serializes it with Gson and posts it via WebClient. onPostExecute then handles the reply on the
 * UI thread. It checks and resets the shared communication-error flags first; a reply that parses
 * as a UsuarioServidor updates and saves the active Usuario and sets sincronizacaoNecessaria.
 * Outcomes end with a UsuarioCriarContaEvent on the default EventBus, except when the catch block
 * publishes the reply as server messages.
 */
package com.velreno.aprovado.service.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.WebClient;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.entities.UsuarioServidor;
import com.velreno.aprovado.service.ws.eventos.UsuarioCriarContaEvent;

import org.greenrobot.eventbus.EventBus;

public class UsuarioCriarContaTask extends AsyncTask<UsuarioServidor, Double, String> {

    private Context context;
    private String urlServidor;
    private Gson gson;
    private ProgressDialog progress;

    public UsuarioCriarContaTask(Context context) {
        this.context = context;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR + "/Mobile/Registrar";
    }


    @Override
    protected String doInBackground(UsuarioServidor... params) {
        UsuarioServidor usuarioServidor = params[0];
        if (usuarioServidor == null) return null;

        // Writes the device-language string into the caller's object before serializing, so the
        // server receives it in the JSON.
        usuarioServidor.Idioma = context.getString(R.string.idioma);

        gson = new Gson();
        String json = gson.toJson(usuarioServidor);

        Log.i("AprovadoService", "UsuarioCriarContaTask");
        WebClient client = new WebClient(this.urlServidor, this.context, "UsuarioCriarConta");
        String respostaJSON = client.post(json);

        return respostaJSON;
    }

    @Override
    protected void onPreExecute() {

        try {
            CharSequence progressTitle = context.getString(R.string.aguarde_requisicao_servidor_tit);
            CharSequence progressMessage = context.getString(R.string.aguarde_requisicao_servidor_msg);
            progress = ProgressDialog.show(context, progressTitle, progressMessage, true, false);
            progress.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
            //nothing
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {

        Log.i("AprovadoService", "UsuarioCriarContaTask-onPostExecute");

        try {
            //dismiss the dialog if it is still displayed
            if (progress != null && progress.isShowing()) {
                // Dismiss failures are swallowed here so the flag checks below still run.
                try {
                    progress.dismiss();
                } catch (Exception exDialog) {
                    //nothing
                }
            }

            // Flags are tested in order and the first set one wins. Unlike the password task,
            // isSincronizando is left as it is and there is no logout path.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                EventBus.getDefault().post(new UsuarioCriarContaEvent());
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                EventBus.getDefault().post(new UsuarioCriarContaEvent());
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                EventBus.getDefault().post(new UsuarioCriarContaEvent());
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                EventBus.getDefault().post(new UsuarioCriarContaEvent());
                return;
            }

            // Reaching here means no communication flag was set; the expiry flag is cleared before
            // the reply is read.
            AprovadoAplicacao.usuarioExpirou = false;

            // For a null or empty reply Gson returns null, which skips the update and falls
            // through to the common ending. A JSON array reply throws and is handled in the catch.
            UsuarioServidor us = gson.fromJson(respostaJSON, UsuarioServidor.class);

            if (us != null) {
                // Only Id, Nome, Sobrenome, Email and ReceberEmail are copied onto the current
                // active user, which setUsuarioAtivo then stores with the context.
                Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
                usuario.setId(us.Id);
                usuario.setNome(us.Nome);
                usuario.setSobrenome(us.Sobrenome);
                usuario.setEmail(us.Email);
                usuario.setReceberEmail(us.ReceberEmail);
                AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, context);

                // Returning after the event skips publicarMensagensErro, so a successful
                // registration publishes no error messages.
                AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;
                EventBus.getDefault().post( new UsuarioCriarContaEvent());
                return;
            }

        } catch (Exception ex) {

            try {

                // A reply that is a JSON array fails the object parse above. If it parses as
                // server messages here, it is published and the handler returns without posting an
                // event.
                MensagemServidor[] mensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagens, this.context);
                return;
            }
            catch (Exception exx) {

            }

            // HTML content means a web page came back instead of JSON; only the poor-connection
            // toast is shown before the common ending.
            if (respostaJSON != null && respostaJSON.toLowerCase().contains("</html>")){
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
            }
            else{

                String msgEx = ex.getMessage() == null ? "" : ex.getMessage();

                // Matches the text of errors from window operations after the screen's window is
                // gone. The event is posted and the error publishing is skipped.
                if (msgEx.toLowerCase().contains("not attached to window manager")){
                   EventBus.getDefault().post( new UsuarioCriarContaEvent());
                   return;
                }

                // Gson type-mismatch messages. For example, a reply of "x" (a bare JSON string)
                // fails the object parse with BEGIN_OBJECT but was STRING and fails the array
                // retry; it reaches here, is recorded under UsuarioCriarConta and ends without the
                // final error publishing.
                if (msgEx.toUpperCase().contains("BEGIN_OBJECT BUT WAS STRING") || msgEx.toUpperCase().contains("BEGIN_ARRAY BUT WAS BEGIN_OBJECT")){

                    UtilitarioAplicacao.getInstance().adicionarMensagemErro(msgEx + " --- " + respostaJSON, "UsuarioCriarConta");
                    EventBus.getDefault().post( new UsuarioCriarContaEvent());
                    return;
                }

                // Another message-array parse. A failure is logged to Crashlytics as Exception2
                // along with the reply, and the original error is recorded either way.
                try{

                    MensagemServidor[] mensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);
                    UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagens, this.context);
                }
                catch (Exception exx){

                    String msg2 = exx.getMessage() != null ? exx.getMessage() : "";
                    FirebaseCrashlytics.getInstance().log("Mensagem Exception2: " + msg2 );
                    if (respostaJSON != null) FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                    FirebaseCrashlytics.getInstance().recordException(exx);
                }

                UtilitarioAplicacao.getInstance().adicionarMensagemErro(msgEx + " --- " + respostaJSON, "UsuarioCriarConta");
            }

        }

        // Reached after a null parse result, an HTML reply or a recorded error; the event follows
        // publicarMensagensErro so listeners hear of these cases too.
        UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));
        EventBus.getDefault().post( new UsuarioCriarContaEvent());
    }
}

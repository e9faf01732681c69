/*
 * Sends a password change to the server's /Mobile/AlterarSenha endpoint as an AsyncTask.
 * onPreExecute shows a blocking progress dialog, doInBackground serializes the single
 * UsuarioAtualizarSenhaServidor argument with Gson and posts it through WebClient, and
 * onPostExecute receives the raw reply back on the UI thread. The reply is judged first by shared
 * state, the static AprovadoAplicacao.usuarioExpirou flag and the communication-error flags on the
 * UtilitarioAplicacao instance, which it resets, and only then by its content. Results end in a
 * logout and a reload of AprovadoInicio, or in a UsuarioAtualizarSenhaEvent posted on the default
 * EventBus, or in published server messages.
 */
package com.velreno.aprovado.service.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.service.WebClient;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.entities.UsuarioAtualizarSenhaServidor;
import com.velreno.aprovado.service.ws.eventos.UsuarioAtualizarSenhaEvent;

import org.greenrobot.eventbus.EventBus;

public class UsuarioAtualizarSenhaTask extends AsyncTask<UsuarioAtualizarSenhaServidor, Double, String> {

    /**
     * Used for resources, the dialog, toasts and WebClient; if it cannot host the dialog,
     * onPreExecute's catch leaves progress null, which onPostExecute checks before dismissing.
     */
    private Context context;
    private String urlServidor;
    /**
     * Created in doInBackground and reused by onPostExecute to parse the reply.
     */
    private Gson gson;
    private ProgressDialog progress;

    public UsuarioAtualizarSenhaTask(Context context) {
        this.context = context;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR + "/Mobile/AlterarSenha";
    }

    @Override
    protected String doInBackground(UsuarioAtualizarSenhaServidor... params) {
        // Only the first argument is used; a null one skips the request and passes null to
        // onPostExecute.
        UsuarioAtualizarSenhaServidor usuarioServidor = params[0];
        if (usuarioServidor == null) return null;
        gson = new Gson();
        String json = gson.toJson(usuarioServidor);

        Log.i("AprovadoService", "UsuarioAtualizarSenhaTask");
        // The blocking network call stays on this worker thread; the other two callbacks run on
        // the UI thread.
        WebClient client = new WebClient(this.urlServidor, this.context, "AlterarSenha");
        String respostaJSON = client.post(json);

        return respostaJSON;
    }

    @Override
    protected void onPreExecute() {

        try {
            CharSequence progressTitle = context.getString(R.string.aguarde_requisicao_servidor_tit);
            CharSequence progressMessage = context.getString(R.string.aguarde_requisicao_servidor_msg);
            // Indeterminate and not cancelable, so the user cannot close it while the request
            // runs.
            progress = ProgressDialog.show(context, progressTitle, progressMessage, true, false);
            progress.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
            //nothing
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {

        Log.i("AprovadoService", "UsuarioAtualizarSenhaTask-onPostExecute");

        try {
            //dismiss the dialog if it is still displayed
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            // Session expiry is handled before any communication flag: both static flags are
            // reset, the user is logged out, the menu is set to the welcome entry and
            // AprovadoInicio is reloaded, with no event posted.
            if (AprovadoAplicacao.usuarioExpirou){

                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;
                AprovadoAplicacao.getInstance().deslogarUsuario(context);
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                return;
            }


            // Flags are tested in a fixed order and only the first set one is reported. Each
            // branch clears its own flag, and the two middle branches also clear the flags tested
            // after them. So with both the SSL and the server-error flags set, only the SSL toast
            // shows and the server-error flag stays set.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                AprovadoAplicacao.isSincronizando = false;

                EventBus.getDefault().post( new UsuarioAtualizarSenhaEvent());
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                AprovadoAplicacao.isSincronizando = false;

                EventBus.getDefault().post( new UsuarioAtualizarSenhaEvent());
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                AprovadoAplicacao.isSincronizando = false;

                EventBus.getDefault().post( new UsuarioAtualizarSenhaEvent());
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                AprovadoAplicacao.isSincronizando = false;

                EventBus.getDefault().post( new UsuarioAtualizarSenhaEvent());
                return;
            }

            // An empty or null reply counts as success. Any content is parsed as a JSON array of
            // server messages and handed to publicarMensagemServidor, with no event posted on that
            // path.
            if (respostaJSON != null && respostaJSON.length() != 0) {
                MensagemServidor[] mensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagens, context);
            }
            else{
                Toast.makeText(context, context.getString(R.string.mensagem_usuario_senha_atualizado), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post( new UsuarioAtualizarSenhaEvent());
            }

        } catch (Exception ex) {

            try{

                // After any failure above, the reply is retried as a message array; if it parses
                // and publishes, the handler ends here without logging.
                MensagemServidor[] mensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagens, context);
                return;
            }
            catch (Exception exx){

            }

            // A null exception message becomes empty so the text checks below cannot throw.
            String msgEx = ex.getMessage() == null ? "" : ex.getMessage();

            // Matches the text of errors from window operations whose window is gone, such as
            // dismissing the dialog after its screen closed; it is logged, and the flow still ends
            // by posting the event.
            if (msgEx.toLowerCase().contains("not attached to window manager")){

                FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + ex.getMessage());
                if (respostaJSON != null) FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                FirebaseCrashlytics.getInstance().recordException(ex);

                AprovadoAplicacao.isSincronizando = false;
                EventBus.getDefault().post(new UsuarioAtualizarSenhaEvent());
                return;
            }

            // A reply containing </html> is a web page rather than JSON, so only the
            // poor-connection toast is shown. Otherwise the exception and reply go to Crashlytics
            // and to adicionarMensagemErro under the UsuarioAtualizarSenha tag.
            if (respostaJSON != null && respostaJSON.toLowerCase().contains("</html>")){
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
            }
            else{

                FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + msgEx);
                if (respostaJSON != null) FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                FirebaseCrashlytics.getInstance().recordException(ex);

                UtilitarioAplicacao.getInstance().adicionarMensagemErro(msgEx + " --- " + respostaJSON, "UsuarioAtualizarSenha");
            }

        }

        // Reached after success, a published message array or a non-returning catch path, with the
        // notify-team text passed as the message.
        UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));

    }
}

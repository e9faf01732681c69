/*
 * Sends a password-reset request for one e-mail address on a background thread and turns the
 * server's reply into user messages on the UI thread. Each instance runs once, with the address as
 * its first parameter. onPreExecute shows a non-cancelable progress dialog, doInBackground builds
 * the query URL and posts through WebClient, and onPostExecute dismisses the dialog and reads the
 * reply. Communication failures are read from shared flags on the UtilitarioAplicacao singleton,
 * which this class clears after reporting them. Several failure paths also post a
 * UsuarioEsqueciSenhaEvent on the default EventBus.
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
import com.velreno.aprovado.service.WebClient;
import com.velreno.aprovado.service.ws.entities.AlterarSenhaSituacaoServidor;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.eventos.UsuarioEsqueciSenhaEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UsuarioEsqueciSenhaTask extends AsyncTask<String,Double, String> {

    /**
     * Set in onPreExecute; stays null if showing the dialog failed, which is why onPostExecute
     * checks it before dismissing.
     */
    private ProgressDialog progress;
    /**
     * Built in steps: the base comes from the constructor, and doInBackground appends the e-mail
     * and language. Appending is safe only because an AsyncTask instance can be executed once.
     */
    private String urlServidor;
    private Context context;
    /**
     * Created in doInBackground and reused by onPostExecute to parse the reply.
     */
    private Gson gson;

    public UsuarioEsqueciSenhaTask(Context context) {
        this.context = context;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR +"/Usuario/ResetarSenha?email=";

    }

    @Override
    protected String doInBackground(String... params) {

        String resposta = null;
        String email = params[0];

        // A null or empty address returns null before any request is made.
        if ((email == null) || (email.length() == 0)) {
            return resposta;
        }

        gson = new Gson();
        // Gson serializes null as the text "null", so the POST body carries nothing; the address
        // travels in the query string instead.
        String json = gson.toJson(null);
        try {
            urlServidor += URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw address if UTF-8 encoding is reported as unsupported.
            urlServidor += email;
        }
        // Sends the app's language string so the server can localize its reply.
        urlServidor += "&idioma=" + context.getString(R.string.idioma);

        Log.i("AprovadoService","UsuarioEsqueciSenhaTask");

        WebClient wc = new WebClient(urlServidor, context, "UsuarioEsqueciSenha");
        resposta = wc.post(json);

        return resposta;
    }

    @Override
    protected void onPreExecute() {

        // Any failure while showing the dialog is swallowed, leaving progress null.
        try {
            progress = ProgressDialog.show(context, context.getString(R.string.aguarde_requisicao_servidor_tit), context.getString(R.string.aguarde_requisicao_servidor_msg), true, false);
            progress.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {

        Log.i("AprovadoService","UsuarioEsqueciSenhaTask-onPostExecute");

        UsuarioEsqueciSenhaEvent eventoRetorno = new UsuarioEsqueciSenhaEvent();

        String mensagemException = "";
        try {

            // Dismisses first so the dialog closes whichever branch returns below.
            if ((progress != null) && (progress.isShowing())) {
                progress.dismiss();
            }

            // Flags are checked in priority order and only the first one set is reported. For
            // example, if both the poor-communication and server-error flags are set, only the
            // poor-communication toast appears, and both flags are cleared.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {

                Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;

                EventBus.getDefault().post(eventoRetorno);
                return;
            }

            // Clears all three lower-priority flags as well, so a stale flag cannot produce a
            // second toast on the next request.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {

                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();

                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(eventoRetorno);
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {

                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();

                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(eventoRetorno);
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {

                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();

                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(eventoRetorno);
                return;
            }

            // Reached only when no communication flag was set, meaning a reply arrived.
            AprovadoAplicacao.usuarioExpirou = false;

            // Only three Situacao values show a message. Any other value shows nothing and falls
            // through to the final call. An exception here, such as a null Situacao, goes to the
            // catch.
            AlterarSenhaSituacaoServidor respostaServidor = gson.fromJson(respostaJSON, AlterarSenhaSituacaoServidor.class);

            if (respostaServidor.Situacao.equals("Sucesso")) {
                UtilitarioAplicacao.getInstance().publicarMensagem(context.getString(R.string.mensagem_usuario_resetar_senha), context);
            } else if (respostaServidor.Situacao.equals("UsuarioNaoExiste")) {
                UtilitarioAplicacao.getInstance().publicarMensagem(context.getString(R.string.mensagem_usuario_email_nao_existe), context);
            } else if (respostaServidor.Situacao.equals("AguardandoAtivacao")) {
                UtilitarioAplicacao.getInstance().publicarMensagem(context.getString(R.string.mensagem_usuario_nao_ativado), context);
            }
        } catch (Exception e1) {
            try {

                // The reply may instead be an array of server messages. If it parses, they are
                // published and the method returns without the final call.
                MensagemServidor[] listMensagesErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(listMensagesErro, context);
                return;
            } catch (Exception e2) {

                String msgExcecaoParaLog = "";

                // An HTML page instead of JSON gets the poor-communication toast.
                if ((respostaJSON != null) && (respostaJSON.toLowerCase().contains("</html>"))) {

                    Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                } else {

                    if (e1.getMessage() == null) {
                        mensagemException = "";
                    } else {
                        mensagemException = e1.getMessage();
                    }

                    // A message containing this text, as dismissing a dialog whose window is gone
                    // can raise, is ignored apart from posting the event.
                    if (mensagemException.toLowerCase().contains("not attached to window manager")) {

                        EventBus.getDefault().post(eventoRetorno);
                        return;
                    }

                    // Gson reports "Expected BEGIN_OBJECT but was STRING" when the reply is a JSON
                    // string rather than an object. That case is recorded and the event is posted
                    // without Crashlytics logging.
                    if (mensagemException.toUpperCase().contains("BEGIN_OBJECT BUT WAS STRING")) {

                        UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemException + " --- " + respostaJSON, "UsuarioEsqueciSenha");
                        EventBus.getDefault().post(eventoRetorno);
                        return;
                    } else {

                        // Tries the message array again, ignoring any failure.
                        try {
                            MensagemServidor[] listMensagesErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                            UtilitarioAplicacao.getInstance().publicarMensagemServidor(listMensagesErro, context);
                        } catch (Exception e3) {
                        }
                    }
                }

                if (e2.getMessage() == null) {
                    msgExcecaoParaLog = "";
                } else {
                    msgExcecaoParaLog = e2.getMessage();
                }

                // Logs the array-parse failure and the raw reply to Crashlytics, then records the
                // exception.
                FirebaseCrashlytics.getInstance().log("Mensagem Exception2: " + msgExcecaoParaLog);

                if (respostaJSON != null) {
                    FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                }

                FirebaseCrashlytics.getInstance().recordException(e2);

                // Queues an entry tagged "UsuarioEsqueciSenha" combining the first exception's
                // message with the reply.
                UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemException + " --- " + respostaJSON, "UsuarioEsqueciSenha");
            }
        }

        // Runs after success and after unhandled errors, but not after any early return.
        UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));
    }
}

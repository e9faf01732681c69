/*
 * Associates the user with the server on a background thread and, when the reply is good, copies
 * the returned profile onto the application's active user. A UsuarioServidor passed as the first
 * parameter is serialized with Gson and posted through WebClient while a non-cancelable progress
 * dialog is shown. onPostExecute dismisses the dialog and handles the reply. Communication
 * failures are read from, and cleared on, shared flags of the UtilitarioAplicacao singleton, each
 * reported by a toast and a UsuarioLoginEvent on the default EventBus. Replies that do not parse
 * as a user are tried as a server message array and otherwise logged to Crashlytics.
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
import com.velreno.aprovado.service.ws.eventos.UsuarioLoginEvent;

import org.greenrobot.eventbus.EventBus;

public class UsuarioLoginTask extends AsyncTask<UsuarioServidor,Double, String> {

    /**
     * Set in onPreExecute; null if showing the dialog failed.
     */
    private ProgressDialog progress;
    private String urlServidor;
    private Context context;
    /**
     * Created in doInBackground and reused by onPostExecute to parse the reply.
     */
    private Gson gson;

    public UsuarioLoginTask(Context context) {
        this.context = context;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR +"/Mobile/Associar";
    }

    @Override
    protected String doInBackground(UsuarioServidor... params) {

        String resposta = null;
        UsuarioServidor usuarioServidor = params[0];

        // A null user returns null before any request is made.
        if (usuarioServidor == null) {
            return resposta;
        }

        gson = new Gson();
        String json = gson.toJson(usuarioServidor);

        // Tags later Crashlytics reports with the user's e-mail and name. Id is set to -1 here,
        // before the server supplies the real one.
        FirebaseCrashlytics.getInstance().setCustomKey("Email", usuarioServidor.Email);
        FirebaseCrashlytics.getInstance().setCustomKey("Nome", usuarioServidor.Nome);
        FirebaseCrashlytics.getInstance().setCustomKey("Id", -1);

        Log.i("AprovadoService","UsuarioLoginTask");

        WebClient wc = new WebClient(urlServidor, context, "UsuarioLogin");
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

        Log.i("AprovadoService","UsuarioLoginTask-onPostExecute");

        UsuarioLoginEvent eventoRetorno = new UsuarioLoginEvent();

        String mensagemException = "";
        try {

            // Dismisses first so the dialog closes whichever branch returns below.
            if ((progress != null) && (progress.isShowing())) {
                progress.dismiss();
            }

            // Only the first flag found set is reported. Each branch clears its own flag and any
            // lower-priority ones so the next request starts clean.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {

                Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;

                EventBus.getDefault().post(eventoRetorno);
                return;
            }

            // For example, if this flag and the server-error flag are both set, only this toast
            // appears, and both flags are cleared.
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

            // Gson returns null for a null or empty reply. With respostaJSON "", nothing below
            // runs, no event is posted, and control reaches the final call.
            UsuarioServidor usuarioServidor = gson.fromJson(respostaJSON, UsuarioServidor.class);

            if (usuarioServidor != null) {

                // Updates the active user in place with the server's Id, names, e-mail and e-mail
                // preference, then hands it back through setUsuarioAtivo with the context.
                Usuario usuarioAtivo = AprovadoAplicacao.getInstance().getUsuarioAtivo();
                usuarioAtivo.setId(usuarioServidor.Id);
                usuarioAtivo.setNome(usuarioServidor.Nome);
                usuarioAtivo.setSobrenome(usuarioServidor.Sobrenome);
                usuarioAtivo.setEmail(usuarioServidor.Email);
                usuarioAtivo.setReceberEmail(usuarioServidor.ReceberEmail);

                AprovadoAplicacao.getInstance().setUsuarioAtivo(usuarioAtivo, context);

                // Flags that data must be synchronized now that the user is associated.
                AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;

                EventBus.getDefault().post(eventoRetorno);
            }
        } catch (Exception ex1) {
            try {
                // The reply may instead be an array of server messages. If it parses, they are
                // published and the method returns without the final call.
                MensagemServidor[] listMensagesErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(listMensagesErro, context);
                return;
            } catch (Exception ex2) {

                String msgExcecaoParaLog = "";

                // An HTML page instead of JSON gets the poor-communication toast.
                if ((respostaJSON != null) && (respostaJSON.toLowerCase().contains("</html>"))) {

                    Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                } else {

                    if (ex1.getMessage() == null) {
                        mensagemException = "";
                    } else {
                        mensagemException = ex1.getMessage();
                    }

                    // A message containing this text, as dismissing a dialog whose window is gone
                    // can raise, is ignored apart from posting the event.
                    if (mensagemException.toLowerCase().contains("not attached to window manager")) {

                        EventBus.getDefault().post(eventoRetorno);
                        return;
                    }

                    // Gson's "Expected BEGIN_OBJECT but was STRING" means the reply was a JSON
                    // string. It is recorded and the event is posted without Crashlytics logging.
                    if (mensagemException.toUpperCase().contains("BEGIN_OBJECT BUT WAS STRING")) {

                        UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemException + " --- " + respostaJSON, "UsuarioLogin");
                        EventBus.getDefault().post(eventoRetorno);
                        return;
                    }
                }

                if (ex2.getMessage() == null) {
                    msgExcecaoParaLog = "";
                } else {
                    msgExcecaoParaLog = ex2.getMessage();
                }

                // Logs the array-parse failure and the raw reply to Crashlytics, then records the
                // exception.
                FirebaseCrashlytics.getInstance().log("Mensagem Exception2: " + msgExcecaoParaLog);

                if (respostaJSON != null) {
                    FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                }

                FirebaseCrashlytics.getInstance().recordException(ex2);

                // Queues an entry tagged "UsuarioLogin" combining the first exception's message
                // with the reply.
                UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemException + " --- " + respostaJSON, "UsuarioLogin");
            }
        }

        // Runs after a handled reply and after unhandled errors, but not after any early return.
        UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));
    }
}

/*
 * Sends an account-deletion request to the server's /Mobile/ExcluirConta endpoint as an Android
 * AsyncTask and handles the outcome on the UI thread. doInBackground builds a request that carries
 * only the language string, then posts it through WebClient. onPostExecute then reads shared flags
 * on AprovadoAplicacao and UtilitarioAplicacao and resets them: it checks session expiry first,
 * then four communication-error flags in a fixed priority. The gson field is created in
 * doInBackground and reused in onPostExecute to parse the reply. When no flag is set, an empty
 * reply marks deletion as requested on the application object, and an ExcluirContaEvent is posted
 * on the default EventBus.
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
import com.velreno.aprovado.service.ws.entities.ExcluirContaServidor;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.eventos.ExcluirContaEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The String result is the raw reply body returned by WebClient.post, handed unchanged to
 * onPostExecute.
 */
public class ExcluirContaTask extends AsyncTask<String, Double, String> {
    private Context context;
    private String urlServidor;
    private ProgressDialog progress;
    private Gson gson;
    /**
     * When false, no progress dialog and no toast is shown, but the flags are still reset and the
     * event is still posted.
     */
    private boolean exibirMensagens;

    /**
     * Quiet variant: exibirMensagens is false.
     */
    public ExcluirContaTask(Context context) {
        this.context = context;
        this.exibirMensagens = false;

        // The endpoint URL is built once per task from the application-wide base URL.
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR+"/Mobile/ExcluirConta";
    }

    public ExcluirContaTask(Context context, boolean exibirMensagens) {
        this.context = context;
        this.exibirMensagens = exibirMensagens;

        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR+"/Mobile/ExcluirConta";
    }

    @Override
    protected String doInBackground(String... params) {
        ExcluirContaServidor excluir = new ExcluirContaServidor();
        // Idioma is the only field set on the request object, taken from the string resource for
        // the current locale.
        excluir.Idioma = this.context.getString(R.string.idioma);

        // Kept in a field so onPostExecute can parse the server reply with the same instance.
        gson = new Gson();
        String jsonExcluir = gson.toJson(excluir);

        Log.i("AprovadoService", "ExcluirContaTask");

        WebClient client = new WebClient(this.urlServidor, context, "ExcluirConta");
        // This is a blocking POST on the worker thread; the reply string, possibly null or empty,
        // becomes onPostExecute's argument.
        String respostaJSON = client.post(jsonExcluir);

        return respostaJSON;
    }

    @Override
    protected void onPreExecute() {
        // Any failure while showing the dialog is swallowed, so the request goes ahead without one
        // and progress stays null.
        try {
            if (exibirMensagens) {
                // The dialog is indeterminate and not cancellable, and setCanceledOnTouchOutside
                // stops outside touches from closing it.
                progress = ProgressDialog.show(context, context.getString(R.string.aguarde_requisicao_servidor_tit), context.getString(R.string.aguarde_carregando_msg), true, false);
                progress.setCanceledOnTouchOutside(false);
            }
        } catch (Exception ex) { }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {
        Log.i("AprovadoService", "ExcluirContaTask-onPostExecute");

        try {
            // progress is null when exibirMensagens was false or showing the dialog failed.
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            // Session expiry has top priority: the user is logged out, the menu selection returns
            // to the welcome page and AprovadoInicio is reloaded. The reply is not examined and no
            // event is posted.
            if (AprovadoAplicacao.usuarioExpirou) {
                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;

                AprovadoAplicacao.getInstance().deslogarUsuario(context);

                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
            }
            else {
                // Only one error flag is handled per run, in the order SSL, poor communication,
                // generic server error, try-again. Each branch clears its own flag, and the
                // poor-communication and generic branches also clear the flags ranked below them,
                // so a later task does not report them again. No event is posted on any error
                // branch.
                if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                    if (exibirMensagens) {
                        Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                    }
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                }
                else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {
                    if (exibirMensagens) {
                        Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    }
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                }
                else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {
                    if (exibirMensagens) {
                        Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();
                    }
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                }
                else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                    if (exibirMensagens) {
                        Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();
                    }
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                }
                else {
                    // With no flags set, a non-empty reply is read as an array of server messages
                    // to show. A null or empty reply counts as success and sets
                    // isExcluirContaSolicitado.
                    if (respostaJSON != null && respostaJSON.length() > 0) {
                        MensagemServidor[] mensagensErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                        UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensErro, context);
                    } else {
                        AprovadoAplicacao.getInstance().isExcluirContaSolicitado = true;
                    }
                    // The event is posted both after server messages and after success; it is
                    // constructed without arguments.
                    EventBus.getDefault().post(new ExcluirContaEvent());
                }
            }
        }
        catch (Exception ex) {
            // Any failure above, including a JSON parse error, gets a second attempt to read the
            // reply as server messages. If that also fails, the original exception is classified
            // by its message.
            try {
                MensagemServidor[] mensagensErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensErro, context);
            }
            catch (Exception ex2) {
                String nomeTarefa = "ExcluirConta";
                // A null message becomes empty so the contains and length checks below cannot
                // throw.
                String strMensagemException = (ex.getMessage() == null) ? "" : ex.getMessage();

                // Android raises this text when a dialog is dismissed after its window has gone.
                // That case, and an HTML page inside the message, become a poor-communication
                // toast instead of a report.
                if (strMensagemException.toLowerCase().contains("not attached to window manager")) {
                    if (exibirMensagens) {
                        Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    }
                } else if (strMensagemException.toLowerCase().contains("</html>")) {
                    if (exibirMensagens) {
                        Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Other exceptions go to Crashlytics with the message and the raw reply as log
                    // lines. Only a non-empty message is also queued under the task name and
                    // published with the notify-team text.
                    FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + strMensagemException);
                    if (respostaJSON != null) {
                        FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                    }
                    FirebaseCrashlytics.getInstance().recordException(ex);

                    if (strMensagemException.length() > 0) {
                        UtilitarioAplicacao.getInstance().adicionarMensagemErro(strMensagemException, nomeTarefa);

                        UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));
                    }
                }
            }
        }
    }
}

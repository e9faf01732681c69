/*
 * Posts a purchase token to /Mobile/LiberarCompra as an Android AsyncTask and reports the result
 * on the UI thread. doInBackground wraps the first parameter in a LiberarProdutoServidor,
 * serialises it with the gson field and posts it through WebClient. onPostExecute reuses that gson
 * to parse any reply. The reply is handled in a fixed order: session expiry first, then the shared
 * communication-error flags, then server messages in a non-empty reply. A null or empty reply with
 * no flags set ends with no further action.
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
import com.velreno.aprovado.service.ws.entities.LiberarProdutoServidor;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;

public class LiberarCompraTask extends AsyncTask<String, Double, String> {
    private Context context;
    private String urlServidor;
    private ProgressDialog progress;
    private Gson gson;
    /**
     * Controls whether a progress dialog and toasts are shown; crash reporting and the error queue
     * do not depend on it.
     */
    private boolean exibirMensagens;

    /**
     * Quiet variant: exibirMensagens is false.
     */
    public LiberarCompraTask(Context context) {
        this.context = context;
        this.exibirMensagens = false;

        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR+"/Mobile/LiberarCompra";
    }

    public LiberarCompraTask(Context context, boolean exibirMensagens) {
        this.context = context;
        this.exibirMensagens = exibirMensagens;

        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR+"/Mobile/LiberarCompra";
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter is read. A null or empty token skips the request and returns
        // null, leaving gson unset.
        String token = params[0];

        if (token == null || token.length() == 0)
            return null;

        LiberarProdutoServidor liberar = new LiberarProdutoServidor();
        // Token is the only field set on the request object.
        liberar.Token = token;

        gson = new Gson();
        String jsonLiberar = gson.toJson(liberar);

        Log.i("AprovadoService", "LiberarCompraTask");

        WebClient client = new WebClient(this.urlServidor, context, "LiberarCompra");
        // This is a blocking POST on the worker thread; the reply string, possibly null or empty,
        // is passed to onPostExecute.
        String respostaJSON = client.post(jsonLiberar);

        return respostaJSON;
    }

    @Override
    protected void onPreExecute() {
        // A failure while showing the dialog is swallowed so the request proceeds; progress then
        // stays null.
        try {
            if (exibirMensagens) {
                progress = ProgressDialog.show(context, context.getString(R.string.aguarde_requisicao_servidor_tit), context.getString(R.string.aguarde_carregando_msg), true, false);
                progress.setCanceledOnTouchOutside(false);
            }
        } catch (Exception ex) { }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {
        Log.i("AprovadoService", "LiberarCompraTask-onPostExecute");

        try {
            // progress is null when the dialog was never shown.
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            // Session expiry wins over every other flag: the user is logged out, the menu returns
            // to the welcome page and AprovadoInicio is reloaded, without looking at the reply.
            if (AprovadoAplicacao.usuarioExpirou) {
                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;

                AprovadoAplicacao.getInstance().deslogarUsuario(context);

                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
            }
            else {
                // Only the first raised flag is handled per run, in the order SSL, poor
                // communication, generic error, try-again. The poor-communication and generic
                // branches also clear the flags ranked below them.
                if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                    if (exibirMensagens) {
                        Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                        UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                    }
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
                    // A null or empty reply with no flags set is the success case and needs no
                    // action here. A non-empty reply is parsed as an array of server messages and
                    // published.
                    if (respostaJSON != null && respostaJSON.length() > 0) {
                        MensagemServidor[] mensagensErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                        UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensErro, context);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any failure above, such as invalid JSON, gets one more parse attempt as server
            // messages before the exception itself is examined.
            try {
                MensagemServidor[] mensagensErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensErro, context);
            }
            catch (Exception ex2) {
                String nomeTarefa = "LiberarCompra";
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
                    // Remaining exceptions are recorded in Crashlytics with the message and the
                    // raw reply as log lines. A non-empty message is also queued under the task
                    // name and published with the notify-team text, while an empty one is only
                    // recorded.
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

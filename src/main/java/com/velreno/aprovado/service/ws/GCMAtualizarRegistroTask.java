/*
 * Posts a push registration record to /Mobile/AtualizarRegistro in the background while a progress
 * dialog is shown, then updates the stored registration state on success. doInBackground
 * serialises the GCMRegistro passed as the first parameter with the gson field, and onPostExecute
 * reuses that field to parse any reply. In onPostExecute a session expiry logs the user out, and
 * each communication-error flag on UtilitarioAplicacao is cleared with a reload of AprovadoInicio.
 * An empty reply clears the old registration id, marks the current one as updated and, when
 * requested, disassociates it. Every path that does not return early publishes the queued error
 * messages at the end.
 */
package com.velreno.aprovado.service.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.service.WebClient;
import com.velreno.aprovado.service.ws.entities.GCMRegistro;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;

/**
 * There is no option to hide the dialog and no toast is shown; errors surface as a page reload or
 * through the published error queue.
 */
public class GCMAtualizarRegistroTask extends AsyncTask<GCMRegistro, Double, String> {
    private Context context;
    private String urlServidor;
    private ProgressDialog progress;
    private Gson gson;

    public GCMAtualizarRegistroTask(Context context) {
        this.context = context;

        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR+"/Mobile/AtualizarRegistro";
    }

    @Override
    protected String doInBackground(GCMRegistro... params) {
        // Only the first record is sent. A null record skips the request and returns null, which
        // onPostExecute handles like an empty reply.
        GCMRegistro registro = params[0];

        if (registro == null)
            return null;

        gson = new Gson();
        String jsonRegistro = gson.toJson(registro);

        Log.i("AprovadoService", "GCMAtualizarRegistroTask");

        // This is a blocking POST; the reply, possibly null or empty, is what onPostExecute
        // inspects.
        WebClient client = new WebClient(this.urlServidor, context, "AtualizarRegistro");
        String respostaJSON = client.post(jsonRegistro);

        return respostaJSON;
    }

    @Override
    protected void onPreExecute() {
        // Failures while showing the dialog are swallowed so the request still runs; progress then
        // stays null and is skipped when dismissing.
        try {
            progress = ProgressDialog.show(context, context.getString(R.string.aguarde_atualizando_dados_msg), context.getString(R.string.aguarde), true, false);
            progress.setCanceledOnTouchOutside(false);
        } catch (Exception ex) { }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {
        Log.i("AprovadoService", "GCMAtualizarRegistroTask-onPostExecute");

        try {
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            // Expiry is checked before any error flag: the user is logged out and sent to the
            // welcome page, and the method returns before the final publish.
            if (AprovadoAplicacao.usuarioExpirou) {
                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;

                AprovadoAplicacao.getInstance().deslogarUsuario(context);

                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                return;
            }
            else {
                // Each error branch clears its flag, reloads AprovadoInicio and returns, so no
                // messages are published and the registration state is left untouched. The
                // poor-communication and generic branches also clear the flags ranked below them.
                if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                    UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                    return;
                }
                else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                    UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                    return;
                }
                else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                    UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                    return;
                }
                else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                    UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                    return;
                }
                else {
                    // A non-empty reply is shown as server messages and leaves the registration
                    // state as it was.
                    if (respostaJSON != null && respostaJSON.length() > 0) {
                        MensagemServidor[] mensagensErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                        UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensErro, context);
                    } else {
                        // Success runs in this order: the old id is cleared, the current id is
                        // marked updated, and only then is the stored disassociation request
                        // checked and carried out.
                        AprovadoAplicacao.getInstance().setGCMOldRegistrationId(null, context);
                        AprovadoAplicacao.getInstance().setGCMRegistrationIdAtualizado(context);

                        if (AprovadoAplicacao.getInstance().getGCMDesassociarRegistrationId(context)) {
                            AprovadoAplicacao.getInstance().desassociarRegistrationIdGCM(context);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            try {
                // If the reply parses as server messages the method returns at once and skips the
                // final publish, so only an unparseable reply reaches the reporting below.
                MensagemServidor[] mensagensErro = gson.fromJson(respostaJSON, MensagemServidor[].class);
                return;
            }
            catch (Exception ex2) {
                String nomeTarefa = "AtualizarRegistro";
                String strMensagemException = (ex.getMessage() == null) ? "" : ex.getMessage();

                // Android raises this text when a dialog is dismissed after its window has gone.
                // Here the sync flag is cleared and the start page reloaded instead of reporting.
                if (strMensagemException.toLowerCase().contains("not attached to window manager")) {
                    AprovadoAplicacao.isSincronizando = false;

                    UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);

                    return;
                }

                FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + strMensagemException);
                if (respostaJSON != null) {
                    FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                }
                FirebaseCrashlytics.getInstance().recordException(ex);
                // The exception is queued with the raw reply appended unless the reply is an HTML
                // page. For example, message "x" with a null reply is queued as "x --- null".
                if (respostaJSON == null || !respostaJSON.toLowerCase().contains("</html>"))
                {
                    UtilitarioAplicacao.getInstance().adicionarMensagemErro(ex.getMessage() + " --- " + respostaJSON, nomeTarefa);
                }
            }
        }

        // Reached after a successful update or a reported exception; publishes whatever error
        // messages are queued, with the notify-team text.
        UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));
    }
}

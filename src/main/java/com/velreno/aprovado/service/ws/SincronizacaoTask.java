/*
 * Runs one synchronisation round trip off the UI thread: the request object is stamped with the
 * stored last-sync marker, serialised with Gson and posted to the Mobile/Sincronizar endpoint, and
 * the raw reply is handled back on the UI thread. Handling first checks shared flags on
 * AprovadoAplicacao and UtilitarioAplicacao in a fixed order (expired user, SSL error, then the
 * three communication errors), resetting each one it handles. Only if none is set is the reply
 * parsed and applied. Nearly every path clears AprovadoAplicacao.isSincronizando and posts a
 * SincronizacaoEvent so listeners can refresh.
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
import com.velreno.aprovado.service.ws.entities.Sincronizacao;
import com.velreno.aprovado.service.ws.entities.SincronizacaoRetorno;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;

import org.greenrobot.eventbus.EventBus;

public class SincronizacaoTask extends AsyncTask<Sincronizacao, Double, String> {
    /**
     * Used on the worker thread for the stored marker and the web client, and on the UI thread for
     * dialogs and toasts.
     */
    private Context context;
    /**
     * Stays null if the dialog could not be shown, which is why onPostExecute checks it before
     * dismissing.
     */
    private ProgressDialog progress;
    private String urlServidor;
    /**
     * Created in doInBackground and reused in onPostExecute; AsyncTask runs the two in that order,
     * so parsing relies on the background step having run.
     */
    private Gson gson;

    public SincronizacaoTask(Context context) {
        this.context = context;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR + "/Mobile/Sincronizar";
    }

    @Override
    protected String doInBackground(Sincronizacao... params) {
        // Only the first argument is used; any extra arguments are ignored.
        Sincronizacao sinc = params[0];
        // A null request skips the network call and hands null to onPostExecute.
        if (sinc == null) return null;
        // The stored marker goes out with the request, and a successful reply replaces it at the
        // setUltimaSincronizacao call below, so each round trip carries the value left by the
        // previous one.
        sinc.UltimaSincronizacao = AprovadoAplicacao.getInstance().getUltimaSincronizacao(context);
        gson = new Gson();
        String dadosJSON = gson.toJson(sinc);
        Log.i("AprovadoService", "SincronizacaoTask");
        WebClient cliente = new WebClient(urlServidor, context,"Sincronizar");
        return cliente.post(dadosJSON);
    }

    @Override
    protected void onPreExecute() {
        try {
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request is
            // running.
            progress = ProgressDialog.show(context, context.getString(R.string.aguarde_requisicao_servidor_tit),
                                           context.getString(R.string.aguarde_sincronizacao_msg), true, false);
            progress.setCanceledOnTouchOutside(false);
        }
        catch (Exception exc) {
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON){
        boolean deuCerto = true;
        Log.i("AprovadoService", "SincronizacaoTask-onPostExecute");
        try{
            // The dialog is closed before any branch runs, so every outcome, including errors,
            // removes it.
            if ((progress != null) && (progress.isShowing())) progress.dismiss();

            // On expiry the user is logged out and the start activity is reloaded with the welcome
            // page selected; this branch posts no SincronizacaoEvent.
            if (AprovadoAplicacao.usuarioExpirou) {
                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;
                AprovadoAplicacao.getInstance().sincronizacaoInicio = false;
                AprovadoAplicacao.getInstance().deslogarUsuario(context);
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
            }
            else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                // A startup sync stays silent on SSL failure and only marks that a sync is still
                // needed; a sync started later shows the toast instead.
                if (!AprovadoAplicacao.getInstance().sincronizacaoInicio) {
                    Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                }
                else {
                    //durante a sincronização do início do app a mensagem não é exibida; a sincronização fica pendente
                    AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;
                }
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                AprovadoAplicacao.isSincronizando = false;
                AprovadoAplicacao.getInstance().sincronizacaoInicio = false;
                EventBus.getDefault().post(new SincronizacaoEvent());
            }
            else {
                //fim da sincronização do começo do app
                AprovadoAplicacao.getInstance().sincronizacaoInicio = false;
                // Only one toast is shown, because this branch also clears the two lower-priority
                // error flags.
                if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {
                    Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                    AprovadoAplicacao.isSincronizando = false;
                    EventBus.getDefault().post(new SincronizacaoEvent());
                }
                else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {
                    Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                    AprovadoAplicacao.isSincronizando = false;
                    EventBus.getDefault().post(new SincronizacaoEvent());
                }
                else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                    Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                    AprovadoAplicacao.isSincronizando = false;
                    EventBus.getDefault().post(new SincronizacaoEvent());
                }
                else if (!respostaJSON.contains("VelreNo.Aprovado.Api")) {
                    SincronizacaoRetorno sincRetorno = gson.fromJson(respostaJSON, SincronizacaoRetorno.class);
                    // When Data is null or empty nothing is applied and the marker is kept, yet
                    // the success toast and event still follow.
                    if ((sincRetorno != null) && (sincRetorno.Data != null) && (sincRetorno.Data.length() > 0)) {
                        AprovadoAplicacao.getInstance().sincronizarRetorno(context, sincRetorno);
                        AprovadoAplicacao.getInstance().setUltimaSincronizacao(sincRetorno.Data, context);
                    }
                    AprovadoAplicacao.isSincronizando = false;
                    // Both flags ask the progress and plan screens to reload, since the applied
                    // data may have changed them.
                    AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento = true;
                    AprovadoAplicacao.getInstance().isNecessarioAtualizarPlanejamentoAcompanhamento = true;
                    Toast.makeText(context, context.getString(R.string.mensagem_sincronizacao_concluida), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new SincronizacaoEvent());
                    // Returning here skips the common failure block.
                    return;
                }
                else {
                    deuCerto = false;
                    UtilitarioAplicacao.getInstance().adicionarMensagemErro(respostaJSON, "Sincronizacao");
                }
            }
        }
        catch(Exception exc) {
            //tratamento pra mostrar mensagem de erro que veio no JSON
            try {
                // If the reply is an array of server messages, those messages are shown and the
                // method returns; this path posts no SincronizacaoEvent.
                MensagemServidor[] mensagensServidor = gson.fromJson(respostaJSON, MensagemServidor[].class);
                AprovadoAplicacao.isSincronizando = false;
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensServidor, context);
                return;
            }
            catch (Exception exc1) {
                // An HTML page instead of JSON is reported as poor communication with the server.
                if ((respostaJSON != null) && respostaJSON.toLowerCase().contains("</html>")) {
                    Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    AprovadoAplicacao.isSincronizando = false;
                }
                else {
                    String mensagemErro = (exc.getMessage() == null ? "" : exc.getMessage());
                    // Gson reports "Expected BEGIN_OBJECT but was STRING" when the body is a bare
                    // string; short bodies, under 800 characters, are kept with the exception text
                    // and the method ends without the generic error notice.
                    if ((mensagemErro.toUpperCase().indexOf("BEGIN_OBJECT BUT WAS STRING") >= 0) && (respostaJSON.length() < 800)) {
                        UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemErro + " --- " + respostaJSON, "Sincronizacao");
                        AprovadoAplicacao.isSincronizando = false;
                        EventBus.getDefault().post(new SincronizacaoEvent());
                        return;
                    }
                    // On Android this text comes from touching a dialog whose window is gone; the
                    // round trip is treated as finished, with no report or message.
                    if (mensagemErro.toLowerCase().indexOf("not attached to window manager") >= 0) {
                        AprovadoAplicacao.isSincronizando = false;
                        EventBus.getDefault().post(new SincronizacaoEvent());
                        return;
                    }
                    // Other failures go to Crashlytics together with the reply body, so the
                    // failing input can be seen in the report.
                    FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + mensagemErro);
                    if (respostaJSON != null) FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                    FirebaseCrashlytics.getInstance().recordException(exc);
                    if (mensagemErro.length() > 0) UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemErro, "Sincronizacao");
                }
                deuCerto = false;
            }
        }
        // Common failure tail: clears the running flag, shows the queued error messages with the
        // notify-the-team text, and posts the event so listeners do not wait forever.
        if (!deuCerto) {
            AprovadoAplicacao.isSincronizando = false;
            UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));
            EventBus.getDefault().post(new SincronizacaoEvent());
        }
    }
}

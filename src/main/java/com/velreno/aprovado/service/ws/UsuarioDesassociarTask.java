/*
 * Unlinks the device's GCM registration through /Mobile/Desassociar as an AsyncTask. onPreExecute
 * shows a blocking wait dialog, doInBackground posts the serialized GCMRegistro via WebClient, and
 * onPostExecute handles the reply on the UI thread. This task posts no event. An expired session
 * logs the user out and reloads AprovadoInicio, and communication failures reset the shared flags
 * and reload that same screen. A null or empty reply counts as success and calls
 * setGCMDesassociarRegistrationId with false.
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
import com.velreno.aprovado.service.ws.entities.GCMRegistro;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;

public class UsuarioDesassociarTask extends AsyncTask<GCMRegistro, Double, String> {

    private Context context;
    private String urlServidor;
    private Gson gson;
    private ProgressDialog progress;

    public UsuarioDesassociarTask(Context context) {
        this.context = context;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR + "/Mobile/Desassociar";
    }

    @Override
    protected String doInBackground(GCMRegistro... params) {

        // Only the first argument is used; a null one skips the request and passes null to
        // onPostExecute.
        GCMRegistro registro = params[0];
        if (registro == null) return null;

        gson = new Gson();
        String json = gson.toJson(registro);

        Log.i("AprovadoService", "UsuarioDesassociarTask");
        WebClient client = new WebClient(this.urlServidor, this.context, "Desassociar");
        String respostaJSON = client.post(json);

        return respostaJSON;
    }

    @Override
    protected void onPreExecute() {

        try {
            // No title, only the short wait message; not cancelable while the request runs.
            progress = ProgressDialog.show(context,null, context.getString(R.string.aguarde), true, false);
            progress.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
            //nothing
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {

        Log.i("AprovadoService", "UsuarioDesassociarTask-onPostExecute");

        try {
            //dismiss the dialog if it is still displayed
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }


            // Session expiry is handled before any communication flag: both static flags are
            // reset, the user is logged out, the menu is set to the welcome entry and
            // AprovadoInicio is reloaded.
            if (AprovadoAplicacao.usuarioExpirou){

                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;
                AprovadoAplicacao.getInstance().deslogarUsuario(context);
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                return;
            }

            // Only the SSL case shows a toast. The other three branches clear their own flag and
            // any flag tested after them without a message, and all four reload AprovadoInicio.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                return;
            }

            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                return;
            }

            // Any non-empty reply is parsed as a message array and published, and
            // setGCMDesassociarRegistrationId is not called.
            if (respostaJSON != null && respostaJSON.length() != 0) {
                MensagemServidor[] mensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagens, context);
            }
            else{
                AprovadoAplicacao.getInstance().setGCMDesassociarRegistrationId(false, context);
            }

        } catch (Exception ex) {

            // If the failing reply still parses as a message array, the handler returns here with
            // nothing else done.
            try{

                MensagemServidor[] mensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);
                return;
            }
            catch (Exception exx){

            }

            String msgEx = ex.getMessage() == null ? "" : ex.getMessage();

            // For window-gone errors, the sync flag is cleared and the start screen reloaded
            // without logging.
            if (msgEx.toLowerCase().contains("not attached to window manager")){
                AprovadoAplicacao.isSincronizando = false;
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
                return;
            }

            // An HTML reply is not logged. Anything else goes to Crashlytics and is recorded with
            // adicionarMensagemErro under the AtualizarRegistro tag.
            if (respostaJSON == null || !respostaJSON.toLowerCase().contains("</html>")) {

                FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + msgEx);
                if (respostaJSON != null) FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                FirebaseCrashlytics.getInstance().recordException(ex);

                UtilitarioAplicacao.getInstance().adicionarMensagemErro(msgEx + " --- " + respostaJSON, "AtualizarRegistro");
            }

        }

        // Reached after success, a published message array or a non-returning catch path, with the
        // notify-team text passed as the message.
        UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));
    }
}

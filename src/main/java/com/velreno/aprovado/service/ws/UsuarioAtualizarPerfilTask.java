/*
 * Sends the user's profile changes as JSON to the Mobile/AtualizarUsuario endpoint on a worker
 * thread and reports the result on the UI thread. A null or empty reply means success; a non-empty
 * reply is read as an array of server messages and shown to the user. Before that, the same shared
 * error flags as the sync task are checked in the same order (expired user, SSL, poor
 * communication, server error, try again), and each handled flag is reset. Most handled outcomes
 * post a UsuarioAtualizarPerfilEvent for the screen that started the request.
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
import com.velreno.aprovado.service.ws.entities.UsuarioAtualizarServidor;
import com.velreno.aprovado.service.ws.eventos.UsuarioAtualizarPerfilEvent;

import org.greenrobot.eventbus.EventBus;

public class UsuarioAtualizarPerfilTask extends AsyncTask<UsuarioAtualizarServidor, Double, String> {
    private Context context;
    private ProgressDialog progress;
    private String urlServidor;
    /**
     * Set only in doInBackground; when the request is null it stays null, but the reply is then
     * null too and takes the success path, which never uses it.
     */
    private Gson gson;

    public UsuarioAtualizarPerfilTask(Context context) {
        this.context = context;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR + "/Mobile/AtualizarUsuario";
    }

    @Override
    protected String doInBackground(UsuarioAtualizarServidor... params) {
        // Only the first argument is sent; a null one returns null without a network call.
        UsuarioAtualizarServidor usuario = params[0];
        if (usuario == null) return null;
        gson = new Gson();
        String dadosJSON = gson.toJson(usuario);
        Log.i("AprovadoService", "UsuarioAtualizarPerfilTask");
        WebClient cliente = new WebClient(urlServidor, context, "AtualizarUsuario");
        return cliente.post(dadosJSON);
    }

    @Override
    protected void onPreExecute() {
        try {
            // Shown indeterminate and not cancelable; any failure is swallowed so the request
            // still runs without a dialog.
            progress = ProgressDialog.show(context, context.getString(R.string.aguarde_requisicao_servidor_tit),
                    context.getString(R.string.aguarde_requisicao_servidor_msg), true, false);
            progress.setCanceledOnTouchOutside(false);
        }
        catch (Exception exc) {
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON){
        boolean deuCerto = true;
        Log.i("AprovadoService", "UsuarioAtualizarPerfilTask-onPostExecute");
        try{
            if ((progress != null) && (progress.isShowing())) progress.dismiss();

            // Expiry logs the user out and reloads the start activity on the welcome page; no
            // profile event is posted.
            if (AprovadoAplicacao.usuarioExpirou) {
                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;
                AprovadoAplicacao.getInstance().deslogarUsuario(context);
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(context, AprovadoInicio.class);
            }
            else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                EventBus.getDefault().post(new UsuarioAtualizarPerfilEvent());
            }
            else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                EventBus.getDefault().post(new UsuarioAtualizarPerfilEvent());
            }
            else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                EventBus.getDefault().post(new UsuarioAtualizarPerfilEvent());
            }
            else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                EventBus.getDefault().post(new UsuarioAtualizarPerfilEvent());
            }
            else {
                // An empty body is the success signal, for example a reply of length 0 shows the
                // profile-updated toast.
                if ((respostaJSON == null) || (respostaJSON.length() == 0)) {
                    Toast toast = Toast.makeText(context, context.getString(R.string.mensagem_usuario_perfil_atualizado), Toast.LENGTH_SHORT);
                    toast.show();
                    EventBus.getDefault().post(new UsuarioAtualizarPerfilEvent());
                }
                else {
                    // If this parse throws, the catch block tries the same parse again, which
                    // fails the same way, so the fallback handling in the inner catch decides the
                    // outcome.
                    MensagemServidor[] mensagensServidor = gson.fromJson(respostaJSON, MensagemServidor[].class);
                    UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensServidor, context);
                }
            }
        }
        catch(Exception exc){
            //tratamento pra mostrar mensagem de erro que veio no JSON
            try {
                MensagemServidor[] mensagensServidor = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensServidor, context);
            }
            catch (Exception exc1) {
                String mensagemErro = (exc.getMessage() == null ? "" : exc.getMessage());
                // A detached-window error is still reported to Crashlytics, but it is handled as
                // finished: the running flag is cleared and the event is posted, with no error
                // notice.
                if (mensagemErro.toLowerCase().indexOf("not attached to window manager") >= 0) {
                    FirebaseCrashlytics.getInstance().log("Mensagem Exception2: " + exc.getMessage());
                    if (respostaJSON != null) FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                    FirebaseCrashlytics.getInstance().recordException(exc);
                    AprovadoAplicacao.isSincronizando = false;
                    EventBus.getDefault().post(new UsuarioAtualizarPerfilEvent());
                    return;
                }
                else if  ((respostaJSON != null) && respostaJSON.toLowerCase().contains("</html>")) {
                    Toast.makeText(context, context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    deuCerto = false;
                }
                else {
                    FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + mensagemErro);
                    if (respostaJSON != null) FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                    FirebaseCrashlytics.getInstance().recordException(exc);
                    // Keeps the exception text and the raw body together under the profile-update
                    // label so the queued error message shows both.
                    UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemErro + " --- " + respostaJSON, "UsuarioAtualizarPerfil");
                    deuCerto = false;
                }
            }
        }
        // Failure tail: only the queued error messages are shown; no profile event is posted and
        // the running flag is left as it is.
        if (!deuCerto) {
            UtilitarioAplicacao.getInstance().publicarMensagensErro(context, context.getString(R.string.mensagem_erro_notificar_equipe));
        }
    }
}

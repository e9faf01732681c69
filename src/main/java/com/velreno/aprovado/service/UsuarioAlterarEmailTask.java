/*
 * Sends an email change request to the server off the UI thread and turns the outcome into UI
 * feedback and shared application state. doInBackground builds the request body and hands it to
 * WebClient, which returns the response body and, on failure, raises flags on UtilitarioAplicacao
 * or the expiry flag on AprovadoAplicacao. onPostExecute checks those flags in a fixed priority,
 * expiry first, and clears the ones it handles. Only when no flag is set does it record success or
 * publish server messages and post UsuarioAlterarEmailEvent.
 */
package com.velreno.aprovado.service;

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
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.entities.UsuarioAlterarEmailServidor;
import com.velreno.aprovado.service.ws.eventos.UsuarioAlterarEmailEvent;

import org.greenrobot.eventbus.EventBus;

public class UsuarioAlterarEmailTask extends AsyncTask<String, Double, String> {
    private String urlServidor;
    private ProgressDialog progress;
    private Context context;
    /**
     * When false, the request runs silently: no progress dialog and no toasts, though the shared
     * flags are still consumed and the event is still posted.
     */
    private boolean exibirMensagens;
    private Gson gson;

    /**
     * Silent variant: exibirMensagens stays false, so callers get only the state changes and the
     * event.
     */
    public UsuarioAlterarEmailTask(Context context) {
        this.context = context;
        this.exibirMensagens = false;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR + "/Mobile/AlterarEmail";
    }
    public UsuarioAlterarEmailTask(Context context, boolean exibirMensagens) {
        this.context = context;
        this.exibirMensagens = exibirMensagens;
        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR + "/Mobile/AlterarEmail";
    }

    @Override
    protected String doInBackground(String... params) {
        UsuarioAlterarEmailServidor usuarioAlterarEmail = new UsuarioAlterarEmailServidor();
        // The only field set on the request body is the language, taken from the localized idioma
        // string resource.
        String linguaPadrao = this.context.getString(R.string.idioma);
        usuarioAlterarEmail.Idioma = linguaPadrao;

        gson = new Gson();
        String json = gson.toJson(usuarioAlterarEmail);
        Log.i("AprovadoService","AlterarEmailTask");
        // A failed call comes back as an empty string, like a successful empty reply; the flags
        // set inside WebClient are what let onPostExecute tell the two apart.
        return new com.velreno.aprovado.service.WebClient(urlServidor, this.context, "AlterarEmail").post(json);
    }

    @Override
    protected void onPreExecute() {
        // Any exception while showing the dialog is swallowed, so the request still starts without
        // one.
        try {
            if (this.exibirMensagens == true) {
                progress = ProgressDialog.show(this.context, this.context.getString(R.string.aguarde_requisicao_servidor_tit), this.context.getString(R.string.aguarde_carregando_msg), true, false);
                progress.setCanceledOnTouchOutside(false);
            }
        }
        catch (Exception ex)
        {}
    }

    @Override
    protected void onPostExecute(String respostaJSON) {
        Log.i("AprovadoService","AlterarEmailTask-onPostExecute");
        try
        {
            if (progress != null && progress.isShowing())
            {
                progress.dismiss();
            }
            // A 401 seen by WebClient sets this flag, and it outranks every communication error.
            // The user is therefore logged out and sent to the welcome page even if another flag
            // is also set. The flag and the syncing state are cleared first.
            if(AprovadoAplicacao.usuarioExpirou == true) {
                //Usuário expirou, então desloga
                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;
                AprovadoAplicacao.getInstance().deslogarUsuario(context);
                //deslogar e ir para a pagina inicial
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(this.context, AprovadoInicio.class);
            }
            else if(UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL == true) {
                if (this.exibirMensagens == true) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
                }
            }
            else if(UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor == true) {
                if (this.exibirMensagens == true) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                }
                // The two lower-priority server flags are cleared here as well, so one failed call
                // yields one toast. For example, if this flag and ocorreuErroComunicacaoServidor
                // are both set, the next task will not report the server error again.
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
            }
            else if(UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor == true) {
                if (this.exibirMensagens == true) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();
                }
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
            }
            else if(UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente == true) {
                if (this.exibirMensagens == true) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();
                }
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
            }
            else {
                //Deu erro de dados ou não?
                if (respostaJSON == null || respostaJSON.length() <= 0) {
                    //Resposta vazia em caso de sucesso
                    AprovadoAplicacao.getInstance().isAlterarEmailSolicitado = true;
                }
                else {
                    //Tem mensagens vindo do servidor então exibe
                    MensagemServidor[] _listaMensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);
                    // Reached only when no flag is set. A non-empty body is read as an array of
                    // server messages to show, while an empty or null body instead marks the
                    // change as requested.
                    UtilitarioAplicacao.getInstance().publicarMensagemServidor(_listaMensagens, this.context);
                }
                // Subscribers are notified after either outcome of this branch, but never after an
                // expiry or a communication error.
                EventBus.getDefault().post(new UsuarioAlterarEmailEvent());
            }
        }
        catch (Exception ex)
        {
            // If the failure came from the body not being a message array, this second parse
            // throws too and falls to the inner handler. If it came from elsewhere, the messages
            // are still published.
            try {
                MensagemServidor[] _listaMensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(_listaMensagens, this.context);
            }
            catch (Exception ex1)
            {
                // The outer exception, not the parse one, decides the reaction. A null message
                // becomes empty so the contains checks and the length test below cannot throw.
                String mensagemErro = (ex.getMessage() == null ? "" : ex.getMessage());
                // A window manager message is reported to the user as a poor connection instead of
                // being logged.
                if (mensagemErro.toLowerCase().contains("not attached to window manager") == true) {
                    if (this.exibirMensagens == true) {
                        Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    }
                }
                else if (mensagemErro.toLowerCase().contains("</html>") == true) {
                    // An exception text containing a closing html tag means an HTML page arrived
                    // where JSON was expected; this is also shown as a poor connection.
                    if (this.exibirMensagens == true) {
                        Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // Any other failure goes to Crashlytics together with the response body, and
                    // it is shown to the user only when there is message text to attach.
                    FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + mensagemErro);
                    if (respostaJSON != null) {
                        FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                    }
                    FirebaseCrashlytics.getInstance().recordException(ex);

                    if (mensagemErro.length() > 0) {
                        UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemErro, "AlterarEmail");
                        UtilitarioAplicacao.getInstance().publicarMensagensErro(this.context, this.context.getString(R.string.mensagem_erro_notificar_equipe));
                    }
                }
            }
        }
    }
}

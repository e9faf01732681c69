/*
 * Asks the server for the active user's purchases on a background thread and applies the result to
 * the app's shared state on the main thread. Of the two constructors, the first updates the shared
 * purchase-status string and the second shows a dialog and messages and notifies a listener.
 * doInBackground posts to the ObterCompras endpoint for the platform passed as the first argument.
 * onPostExecute checks error flags shared with AprovadoAplicacao and UtilitarioAplicacao, which
 * fall back to the purchases stored locally, before parsing the response. The Gson instance is
 * created in doInBackground and reused in onPostExecute.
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
import com.velreno.aprovado.models.business.UsuarioBus;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.WebClient;
import com.velreno.aprovado.service.inappbilling.ObterComprasResponseListener;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.entities.ObterComprasRetorno;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ObterComprasTask extends AsyncTask<String, Double, String> {

    /**
     * Created only when exibirMensagens is true; stays null otherwise, and onPostExecute checks
     * for null before dismissing it.
     */
    private ProgressDialog progress;
    private Context context;
    /**
     * Gates the dialog, the toasts and the server messages, and also enables the event posts on
     * the error paths.
     */
    private boolean exibirMensagens;
    /**
     * Called at the end of onPostExecute, but only on the paths that do not return early.
     */
    private ObterComprasResponseListener listener;
    /**
     * When true, the task writes INAPPBILLING_* values into the application-wide purchase status.
     */
    private boolean modificarStatusObterCompras;
    private Gson gson;
    /**
     * Ends in "plataforma=" so doInBackground can append the platform name directly.
     */
    private String urlServidor;

    /**
     * Silent mode: there is no listener, no dialog and no messages. The status becomes CARREGANDO
     * when the task is constructed, before execute is called, so observers see loading even while
     * the task waits to run.
     */
    public ObterComprasTask(Context contextParam, boolean modificarStatusObterComprasParam) {

        FirebaseCrashlytics.getInstance().log("ObterCompras - constructor");
        this.context = contextParam;
        this.listener = null;
        this.exibirMensagens = false;
        this.modificarStatusObterCompras = modificarStatusObterComprasParam;

        if (modificarStatusObterCompras) {
            AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_CARREGANDO");
        }

        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR+"/Mobile/ObterCompras?plataforma=";
    }

    /**
     * Interactive mode: the purchase status is never touched here, so shared status stays with
     * silent tasks.
     */
    public ObterComprasTask(Context contextParam, ObterComprasResponseListener listenerParam, boolean exibirMensagensParam) {

        this.context = contextParam;
        this.listener = listenerParam;
        this.exibirMensagens = exibirMensagensParam;
        this.modificarStatusObterCompras = false;

        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR+"/Mobile/ObterCompras?plataforma=";
    }

    @Override
    protected String doInBackground(String... strings) {
        FirebaseCrashlytics.getInstance().log("ObterCompras - doInBackground");

        // With a null or empty platform, the method returns null and no request is sent.
        String plataforma=strings[0];
        if(plataforma==null) return null;
        if (plataforma.length() == 0) return null;

        this.gson = new Gson();
        String resposta = null;
        // Gson serialises null as the JSON literal "null", so the request body carries no fields;
        // the platform travels only in the query string.
        String requisicao = gson.toJson(null);

        Log.i("AprovadoService", "ObterComprasTask");
        WebClient client = new WebClient(this.urlServidor+plataforma, this.context,"ObterCompras");
        // The result is returned as-is; onPostExecute detects failures from shared flags rather
        // than from this string.
        resposta = client.post(requisicao);

        FirebaseCrashlytics.getInstance().log("ObterCompras - doInBackground - concluido");
        return resposta;
    }

    @Override
    protected void onPreExecute() {
        try {
            FirebaseCrashlytics.getInstance().log("ObterCompras - onPreExecute");
            if (this.exibirMensagens) {
                // Indeterminate and not cancelable, so the user cannot dismiss the dialog while
                // the request runs.
                this.progress = ProgressDialog.show(context, context.getString(R.string.aguarde_requisicao_servidor_tit), context.getString(R.string.aguarde_carregando_msg), true, false);
                this.progress.setCanceledOnTouchOutside(false);
            }
        } catch (Exception Ex1) {
            //Não faça nada
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {
        Log.i("AprovadoService", "ObterComprasTask-onPostExecute");
        UsuarioBus usuarioBus = new UsuarioBus(this.context);
        // Read before the try block so that the catch handler can update the same user object.
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        try {

            // The dialog is dismissed first, so every path below, including early returns, leaves
            // it closed.
            if (this.progress != null) {
                if (this.progress.isShowing()) {
                    this.progress.dismiss();
                }
            }

            // An expired session takes priority over every other outcome. It resets the shared
            // flags, logs the user out, goes back to the welcome page and clears PRO. It returns
            // before the listener is called.
            if (AprovadoAplicacao.usuarioExpirou) {
                FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - usuarioExpirou");
                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;
                AprovadoAplicacao.obterComprasInicio = false;
                AprovadoAplicacao.getInstance().deslogarUsuario(this.context);
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                if (modificarStatusObterCompras) {
                    AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_NAO_CARREGADO");
                }
                UtilitarioAplicacao.getInstance().recarregarPagina(this.context, AprovadoInicio.class);
                AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(false);
                return;
            }

            // An SSL certificate error. The flag is cleared only in interactive mode, so a silent
            // task leaves it set for the next interactive one. The toast is suppressed while
            // obterComprasInicio is true.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {

                if(this.exibirMensagens) {

                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;

                    if(!AprovadoAplicacao.obterComprasInicio) {
                        FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - ocorreuErroComunicacaoCertificadoSSL");
                        Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                    }
                }

                if (modificarStatusObterCompras) {
                    AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_NAO_CARREGADO");
                }

                // Fallback to the purchases stored locally: PRO is true when at least one purchase
                // exists. For example, one stored purchase gives PRO true, and an empty or null
                // list gives false.
                ArrayList<String> compras = usuarioBus.ObterComprasUsuario();
                if(compras!=null && compras.size()>0) {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(true);
                } else  {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(false);
                }

                usuario.setCompras(compras);
                AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, this.context);
                AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(this.context);

                // The flag is cleared just before the test below, so on this path the event
                // depends only on exibirMensagens.
                AprovadoAplicacao.obterComprasInicio = false;
                if(this.exibirMensagens && !AprovadoAplicacao.obterComprasInicio) {
                    EventBus.getDefault().post(new ObterComprasEvent());
                }

                return;
            }
            // Cleared here for every path that gets past the expiry and SSL checks.
            AprovadoAplicacao.obterComprasInicio = false;

            // A poor-connection error also clears the two less specific communication flags, so
            // the branches below do not fire for the same failure later.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {

                FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - ocorreuErroComunicacaoRuimComServidor");

                if(this.exibirMensagens) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                }

                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                if (modificarStatusObterCompras) {
                    AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_NAO_CARREGADO");
                }

                ArrayList<String> compras = usuarioBus.ObterComprasUsuario();
                if(compras!=null && compras.size()>0) {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(true);
                } else  {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(false);
                }

                usuario.setCompras(compras);
                AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, this.context);
                AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(this.context);

                if(this.exibirMensagens && !AprovadoAplicacao.obterComprasInicio) {
                    EventBus.getDefault().post(new ObterComprasEvent());
                }

                return;
            }
            else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {

                FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - ocorreuErroComunicacaoServidor");

                if(this.exibirMensagens) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();
                }

                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                if (modificarStatusObterCompras) {
                    AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_NAO_CARREGADO");
                }

                ArrayList<String> compras = usuarioBus.ObterComprasUsuario();
                if(compras!=null && compras.size()>0) {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(true);
                } else  {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(false);
                }

                usuario.setCompras(compras);
                AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, this.context);
                AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(this.context);

                if(this.exibirMensagens && !AprovadoAplicacao.obterComprasInicio) {
                    EventBus.getDefault().post(new ObterComprasEvent());
                }

                return;
            }
            else if ((UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) || (UtilitarioAplicacao.getInstance().ocorreuErroInternoServidor)) {

                FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - ocorreuErroComunicacaoServidorTenteNovamente");
                if (this.exibirMensagens && UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();
                }
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                UtilitarioAplicacao.getInstance().ocorreuErroInternoServidor = false;

                if (modificarStatusObterCompras) {
                    AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_NAO_CARREGADO");
                }

                ArrayList<String> compras = usuarioBus.ObterComprasUsuario();
                if(compras!=null && compras.size()>0) {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(true);
                } else  {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(false);
                }

                usuario.setCompras(compras);
                AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, this.context);
                AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(this.context);
                if(this.exibirMensagens && !AprovadoAplicacao.obterComprasInicio) {
                    EventBus.getDefault().post(new ObterComprasEvent());
                }
                return;
            }

            FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - obtendoJson");

            // Gson returns null for a null response, for example from an empty platform. The
            // purchase update is then skipped, but the status below still becomes
            // CARREGADO_COM_SUCESSO and the listener is still called.
            ObterComprasRetorno obterComprasRetorno = gson.fromJson(respostaJSON, ObterComprasRetorno.class);

            if (obterComprasRetorno != null) {

                FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - jsonObtido");
                usuarioBus.ObterComprasUsuario();
                ArrayList<String> comprasJson = obterComprasRetorno.Compras;
                // Persisting the server list here is what the error fallbacks above read on a
                // later run.
                usuarioBus.SalvarComprasUsuario(comprasJson);
                usuario.setCompras(comprasJson);
                AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, this.context);
                // On this path the review notification is scheduled only when purchases exist,
                // whereas the fallback paths always schedule it.
                if(comprasJson!=null && comprasJson.size()>0) {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(true);
                    AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(this.context);
                } else  {
                    AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(false);
                }
                // On success the event is posted in both modes, unlike the error branches, which
                // post it only when exibirMensagens is true.
                EventBus.getDefault().post(new ObterComprasEvent());
                FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - verificandoLiberacao");
                // Liberar, when present, is passed to liberarProdutos.
                if (obterComprasRetorno.Liberar != null) {
                    FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - liberado");
                    AprovadoAplicacao.getInstance().liberarProdutos(obterComprasRetorno.Liberar, this.context);
                }

                Log.i("Compras", "ObterComprasTask");
            }
            // Reached whenever no exception occurred, including when the parsed result was null.
            if (modificarStatusObterCompras) {
                AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_CARREGADO_COM_SUCESSO");
            }

        } catch (Exception ex) {

            // Any exception from the steps above, such as a response that does not match
            // ObterComprasRetorno, lands here and first falls back to the local purchases.
            if (modificarStatusObterCompras) {
                AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_NAO_CARREGADO");
            }

            ArrayList<String> comprasUsuario = usuarioBus.ObterComprasUsuario();
            if(comprasUsuario!=null && comprasUsuario.size()>0) {
                AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(true);
            } else  {
                AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(false);
            }

            usuario.setCompras(comprasUsuario);
            AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, this.context);
            AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(this.context);

            try {
                // The response is parsed again as an array of server messages. If that succeeds,
                // the messages are shown in interactive mode, and the method returns in either
                // mode, skipping the listener.
                MensagemServidor[] mensagensAntigoJSON = gson.fromJson(respostaJSON, MensagemServidor[].class);
                if (this.exibirMensagens) {
                    //Publica as mensagens na tela mostrando as mensagens obtidas do servidor no formato (classe antiga)
                    UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensAntigoJSON, this.context);
                }
                return;
            } catch (Exception exJson) {
                //Ignore;
            }

            // A null exception message is treated as empty, so the checks below cannot fail on it.
            String mensagemErro = ex.getMessage();
            if (ex.getMessage() == null) mensagemErro = "";

            // Android uses this text when a dialog is dismissed after its window is gone. It is
            // reported as a poor connection and returns without logging to Crashlytics.
            if (mensagemErro.toLowerCase().contains("not attached to window manager")) {
                if(this.exibirMensagens) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                }
                return;
            }
            // An HTML fragment in the message is treated as a poor-connection error and is not
            // recorded as a crash.
            if (mensagemErro.toLowerCase().contains("</html>")){
                if(this.exibirMensagens) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // A non-empty message is logged with the response, recorded and queued for the user
            // under the "ObterComprasT" tag, then the method returns without calling the listener.
            if (mensagemErro.length() > 0) {
                FirebaseCrashlytics.getInstance().log("ObterComprasTask - onPostExecute - Exception-catch");
                if(respostaJSON!=null) FirebaseCrashlytics.getInstance().log("respostaJSON: "+respostaJSON);
                FirebaseCrashlytics.getInstance().log("Mensagem Exception: "+ex.getMessage());
                FirebaseCrashlytics.getInstance().recordException(ex);
                UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemErro, "ObterComprasT");
                UtilitarioAplicacao.getInstance().publicarMensagensErro(this.context, this.context.getString(R.string.mensagem_erro_notificar_equipe));
                return;
            }
            else {
                // An exception with an empty message is only recorded. It is the only exception
                // path that reaches the listener call below.
                FirebaseCrashlytics.getInstance().log("ObterCompras - onPostExecute - Exception-catch");
                FirebaseCrashlytics.getInstance().log("Mensagem Exception: "+mensagemErro);
                if(respostaJSON!=null) FirebaseCrashlytics.getInstance().log("respostaJSON: "+respostaJSON);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        // Reached after a successful response, whether or not it parsed to an object, or after an
        // exception with no message.
        if (this.listener != null) {
            this.listener.analisandoSePossuiProdutoRetorno();
        }
    }
}

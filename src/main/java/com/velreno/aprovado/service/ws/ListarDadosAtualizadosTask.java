/*
 * Sends a ListarDadosAtualizados request as JSON to the server's /Mobile/ListarDadosAtualizados
 * endpoint and applies the returned data. onPreExecute shows a progress dialog, doInBackground
 * serializes the first argument with Gson and posts it through WebClient, and onPostExecute runs
 * on the UI thread with the reply. onPostExecute dismisses the dialog and then checks error flags
 * on the shared AprovadoAplicacao and UtilitarioAplicacao singletons, acting on the first one set
 * and clearing it. Otherwise it parses the reply, or falls back to server messages, error logging
 * and Crashlytics. Most paths end by posting a ListarDadosAtualizadosEvent on the default EventBus
 * so listeners learn the request finished; the expired-user and server-message paths return
 * without posting it.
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
import com.velreno.aprovado.service.ws.entities.ListarDadosAtualizados;
import com.velreno.aprovado.service.ws.entities.ListarDadosAtualizadosRetorno;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The input is the request payload, of which only the first element is sent, and the result is the
 * raw reply string handed to onPostExecute.
 */
public class ListarDadosAtualizadosTask extends AsyncTask<ListarDadosAtualizados, Double,String> {
    private Context context;
    /**
     * Created in doInBackground and reused in onPostExecute to parse the reply, so parsing depends
     * on doInBackground having assigned it.
     */
    private Gson gson;
    private String urlServidor;
    /**
     * Created in onPreExecute and may stay null if showing the dialog threw, which is why
     * onPostExecute checks it before dismissing.
     */
    private ProgressDialog progress;

    public ListarDadosAtualizadosTask(Context context){
        this.context = context;
        urlServidor = com.velreno.aprovado.aplicacao.AprovadoAplicacao.URL_SERVIDOR + "/Mobile/ListarDadosAtualizados";
    }

    protected String doInBackground(ListarDadosAtualizados... params) {
        ListarDadosAtualizados listarDadosAtualizados = params[0];
        // A null payload skips the request entirely, so onPostExecute receives null.
        if (listarDadosAtualizados == null) {
            return null;
        }
        gson = new Gson();
        String dadosJSON = gson.toJson(listarDadosAtualizados);
        Log.i("AprovadoService", "ListarDadosAtualizadosTask");
        WebClient webClient = new WebClient(urlServidor, this.context, "ListarDadosAtualizados");
        // The string returned by post becomes the respostaJSON argument of onPostExecute.
        return webClient.post(dadosJSON);
    }

    @Override
    protected void onPreExecute() {
        try {
            // Indeterminate and not cancelable, so the user cannot dismiss it with the back
            // button; any exception while showing it is swallowed and the request still runs.
            progress = ProgressDialog.show(this.context, this.context.getString(R.string.aguarde_requisicao_servidor_tit),
                    this.context.getString(R.string.aguarde_atualizando_dados_msg), true, false);
            progress.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {
        Log.i("AprovadoService", "ListarDadosAtualizadosTask-onPostExecute");
        try {
            // Dismissed first so that it is gone on every path below, including the early returns.
            if (progress != null && progress.isShowing()) {
                try {
                    progress.dismiss();
                } catch (Exception exDismiss) {
                }
            }

            //Verificar se o usuário expirou durante o processo
            if (AprovadoAplicacao.usuarioExpirou) {
                // The flag is cleared before logging out so that the next request does not repeat
                // this handling; no event is posted because the page is reloaded onto
                // AprovadoInicio.
                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;
                AprovadoAplicacao.getInstance().deslogarUsuario(this.context);
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);

                UtilitarioAplicacao.getInstance().recarregarPagina(this.context, AprovadoInicio.class);
                return;
            }
            // The flag checks run in a fixed order and only the first one that is set is handled,
            // so at most one toast is shown for a request.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {
                Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;

                EventBus.getDefault().post(new ListarDadosAtualizadosEvent());
                return;
            }
            // Also clears the two general server-error flags, because otherwise they would be
            // handled by a later request and show a second message.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {
                Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(new ListarDadosAtualizadosEvent());
                return;
            }
            // Clears the retry flag as well, for the same reason.
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {
                Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_servidor), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(new ListarDadosAtualizadosEvent());
                return;
            }
            if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {
                Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(new ListarDadosAtualizadosEvent());
                return;
            }

            // A reply containing this text is treated as an error description rather than data; it
            // is logged, and control falls through to the error publishing and event at the end of
            // the method. A null reply throws here and is handled in the catch block.
            if (!respostaJSON.contains("VelreNo.Aprovado.Api")) {
                ListarDadosAtualizadosRetorno resultado = gson.fromJson(respostaJSON, ListarDadosAtualizadosRetorno.class);

                AprovadoAplicacao.getInstance().atualizarDadosRetorno(this.context, resultado);
                EventBus.getDefault().post(new ListarDadosAtualizadosEvent());
                return;
            } else {
                UtilitarioAplicacao.getInstance().adicionarMensagemErro(respostaJSON, "ListarDadosAtualizados");
            }
        } catch (Exception ex) {
            // The reply is first parsed as an array of MensagemServidor; if that succeeds, the
            // messages are published and the method returns without posting the event.
            String mensagemException = "";
            try {
                //Tentar converter em um array de mensagem do servidor
                MensagemServidor[] mensagensServidor = gson.fromJson(respostaJSON, MensagemServidor[].class);
                //Se entrou aqui e não entrou na exception significa que é uma MensagemServidor e deve ser tratado
                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagensServidor, this.context);
                return;
            } catch (Exception ex2) {
                // An HTML page instead of JSON is reported to the user as poor communication with
                // the server, and the method then continues to the end.
                if (respostaJSON != null && respostaJSON.toLowerCase().contains("</html>")) {
                    Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                } else {
                    mensagemException = "";
                    if (ex.getMessage() != null) {
                        mensagemException = ex.getMessage();
                    }

                    //Resposta em texto onde era esperado o objeto de retorno
                    if (mensagemException.toUpperCase().contains("BEGIN_OBJECT BUT WAS STRING")) {
                        //Adicionar log de erro somente quando a string for menor que 800 caracteres
                        if (respostaJSON.length() < 800) {
                            UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemException + " --- " + respostaJSON, "ListarDadosAtualizados");

                            EventBus.getDefault().post(new ListarDadosAtualizadosEvent());

                            return;
                        }
                    }
                    //Erro "not attached to window manager": aqui não realizo nenhum tratamento
                    if (mensagemException.toLowerCase().contains("not attached to window manager")) {
                        EventBus.getDefault().post(new ListarDadosAtualizadosEvent());

                        return;
                    }
                    //Notificar para ficar registrado no Firebase
                    String mensagemException2 = "";
                    if (ex2.getMessage() != null) {
                        mensagemException2 = ex2.getMessage();
                    }
                    // The second parse exception, the raw reply when present, and the exception
                    // itself are sent to Crashlytics.
                    FirebaseCrashlytics.getInstance().log("Mensagem Exception2: " + mensagemException2);
                    if (respostaJSON != null) {
                        FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                    }
                    FirebaseCrashlytics.getInstance().recordException(ex2);

                    //Verificar se a mensagem de erro contém algo, pois em alguns momentos, aqui fica vazio
                    if (mensagemException.length() > 0) {
                        UtilitarioAplicacao.getInstance().adicionarMensagemErro(mensagemException, "ListarDadosAtualizados");
                    }

                }
            }
        }

        //Notificar usuário com as mensagens de erro
        UtilitarioAplicacao.getInstance().publicarMensagensErro(this.context, this.context.getString(R.string.mensagem_erro_notificar_equipe));

        //Se chegou nesse ponto, é por causa de algum erro, a requisição foi toda abortada, e não continuou.
        EventBus.getDefault().post(new ListarDadosAtualizadosEvent());

    }
}

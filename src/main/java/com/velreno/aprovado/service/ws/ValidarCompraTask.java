/*
 * Validates an in-app purchase with the app's server on a background thread and reports the
 * outcome to the user. onPreExecute shows a blocking progress dialog. doInBackground serializes
 * the order to JSON with Gson and posts it to the validation endpoint. onPostExecute dismisses the
 * dialog and first checks communication flags shared through the UtilitarioAplicacao singleton and
 * the AprovadoAplicacao session flag, clearing whichever one it handles. Only then does it parse
 * the PedidoCompraRetorno to complete the purchase or explain the failure. Most outcomes end by
 * posting a ValidarCompraEvent on the default EventBus so listeners can continue.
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
import com.velreno.aprovado.controllers.extras.MensagemListener;
import com.velreno.aprovado.models.business.UsuarioBus;
import com.velreno.aprovado.models.entities.PedidoCompra;
import com.velreno.aprovado.service.WebClient;
import com.velreno.aprovado.service.inappbilling.InAppBillingUtilitario;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.entities.PedidoCompraRetorno;
import com.velreno.aprovado.service.ws.entities.PedidoCompraServidor;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The input is the purchase order to validate and the result is the raw response body. The task
 * must be executed from the UI thread because the pre- and post-execution steps touch dialogs and
 * toasts.
 */
public class ValidarCompraTask extends AsyncTask<PedidoCompraServidor,Double,String> {
    /**
     * Full endpoint address, fixed in the constructor from the application's base server URL.
     */
    private String urlServidor;
    private Context context;
    /**
     * Created in doInBackground and reused in onPostExecute to parse the reply, so it is only set
     * once a request was actually built.
     */
    private Gson gson;
    /**
     * Stays null if the dialog could not be shown; onPostExecute checks for null before dismissing
     * it.
     */
    private ProgressDialog progress;

    public ValidarCompraTask(Context context) {
        this.context = context;

        this.urlServidor = AprovadoAplicacao.URL_SERVIDOR + "/Mobile/ValidarCompraAndroid";
    }

    @Override
    protected String doInBackground(PedidoCompraServidor... params) {

        // Only the first order is sent; any further arguments are ignored.
        PedidoCompraServidor obj = params[0];

        if (obj == null) {
            // Returning null skips the request, and onPostExecute then finds no response body to
            // parse.
            return null;
        }

        gson = new Gson();

        // The whole order object becomes the JSON request body, so any field renamed in
        // PedidoCompraServidor changes what the server receives.
        String jsonPedidoCompra = gson.toJson(obj);

        Log.i("AprovadoService", "ValidarCompraTask");
        WebClient webClient = new WebClient(urlServidor, this.context, "ValidarCompra");

        // Runs synchronously on the worker thread, and its return value is handed unchanged to
        // onPostExecute.
        String resposta = webClient.post(jsonPedidoCompra);

        return resposta;
    }

    @Override
    protected void onPreExecute() {
        try {
            // Shows an indeterminate dialog that the back button cannot cancel (the last argument
            // is false), so the user waits for the validation result.
            this.progress = ProgressDialog.show(this.context, this.context.getString(R.string.aguarde_requisicao_servidor_tit),
                    this.context.getString(R.string.aguarde_requisicao_validacao_msg), true, false);
            // Also blocks dismissal by touches outside the dialog, so it only closes when
            // onPostExecute dismisses it.
            this.progress.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPostExecute(String respostaJSON) {

        Log.i("AprovadoService","ValidarCompraTask-onPostExecute");

        // Stays null unless the server reports "Falha". It is passed to every error dialog,
        // including the one raised from the exception handler.
        MensagemListener mensagemListener = null;

        try {

            // Dismissed before any other branch, so the dialog closes even when a later branch
            // returns early.
            if (this.progress != null) {
                if (this.progress.isShowing())
                    this.progress.dismiss();
            }

            // The flags are checked in a fixed priority order: session expiry, then SSL, then poor
            // communication, then general server error, then retry. Only the first flag that is
            // set is handled, and the server reply is ignored in that case.
            if (AprovadoAplicacao.usuarioExpirou) {

                AprovadoAplicacao.usuarioExpirou = false;
                AprovadoAplicacao.isSincronizando = false;

                // On an expired session the user is logged out and sent back to the welcome page.
                // No ValidarCompraEvent is posted and the purchase is left untouched.
                AprovadoAplicacao.getInstance().deslogarUsuario(this.context);
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);
                UtilitarioAplicacao.getInstance().recarregarPagina(this.context, AprovadoInicio.class);
                return;
            } else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL) {

                Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_certificado_ssl_invalido), Toast.LENGTH_LONG).show();

                //Desmarca a variavel de erro de comunicaçao por erro no certificado SSL
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;

                EventBus.getDefault().post(new ValidarCompraEvent());
                return;
            } else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor) {

                Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_compra_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();

                //Desmarca a variavel de erro de comunicaçao por ruim com servidor
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
                // Poor communication also clears the two lower-priority server flags. For example,
                // if this flag and ocorreuErroComunicacaoServidor were both set, only this toast
                // appears and neither flag is left over for the next request.
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(new ValidarCompraEvent());
                return;
            } else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor) {

                Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_compra_comunicacao_servidor_tente_mais_tarde), Toast.LENGTH_LONG).show();

                //Desmarca a variavel de erro de comunicaçao por erro no servidor
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                // Also clears the retry flag, so a single failure produces one message rather than
                // a second one on the next run.
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(new ValidarCompraEvent());
                return;
            } else if (UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente) {

                Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_compra_comunicacao_servidor_tente_novamente), Toast.LENGTH_LONG).show();

                //Desmarca a variavel de erro de comunicaçao por erro no servidor
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;

                EventBus.getDefault().post(new ValidarCompraEvent());
                return;
            }


            // A null or empty body (for example when doInBackground returned null) falls through
            // with no message and no event.
            if (respostaJSON != null && respostaJSON.length() > 0) {

                // If the body is not a JSON object, for instance an array of server messages, Gson
                // throws here and the catch block reparses it as MensagemServidor[].
                PedidoCompraRetorno retorno = gson.fromJson(respostaJSON, PedidoCompraRetorno.class);

                final UsuarioBus usuarioBus = new UsuarioBus(this.context);

                if (retorno != null) {

                    // Exact, case-sensitive match. A null Resultado throws and is handled by the
                    // catch block.
                    if (retorno.Resultado.equals("Sucesso")) {

                        // Looks up the locally stored order by the token the server echoed back.
                        // If no order is found, nothing is shown and no event is posted.
                        PedidoCompra pedidoCompra = usuarioBus.ObterPedido(retorno.TokenCompra);

                        if (pedidoCompra != null) {

                            // Flags the active user as having the paid upgrade before the purchase
                            // list is updated.
                            AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(true);

                            ArrayList<String> produtosJaComprados = AprovadoAplicacao.getInstance().getUsuarioAtivo().getCompras();

                            if (produtosJaComprados == null) {
                                // Falls back to an empty list so the addAll below has a target.
                                produtosJaComprados = new ArrayList<>();
                            }

                            if (pedidoCompra.getProdutosSkuId() != null) {

                                //Inclui os codigos de produtos recem adquiridos nos produtos comprados pelo usuario
                                produtosJaComprados.addAll(pedidoCompra.getProdutosSkuId());
                            }

                            //Grava que o pedido de compra foi concluida
                            usuarioBus.AtualizarPedidoSituacao(retorno.TokenCompra, "Concluida");

                            //Libera a compra, para que possa ser utilizada para compras futuras
                            InAppBillingUtilitario.liberarProdutoParaCompra(this.context, retorno.TokenCompra);

                            // The success message is published before the event, so listeners
                            // react after the user has been told.
                            UtilitarioAplicacao.getInstance().publicarMensagem(this.context.getString(R.string.mensagem_compra_concluida_sucesso), this.context);

                            EventBus.getDefault().post(new ValidarCompraEvent());
                            return;
                        }
                    } else {

                        // Only an explicit "Falha" gets a listener. Any other non-success
                        // Resultado still shows the matching error dialog, but with a null
                        // listener.
                        if (retorno.Resultado.equals("Falha")) {

                            final String tokenCompra = retorno.TokenCompra;

                            // Confirming or declining the dialog completes the order the same way
                            // and posts another ValidarCompraEvent, on top of the one posted as
                            // soon as the dialog is shown.
                            mensagemListener = new MensagemListener() {
                                @Override
                                public void confirmouMensagem() {

                                    //Mesmo que nao possa ser validada a compra deve ser concluida para liberar a compra para futuras compras
                                    usuarioBus.AtualizarPedidoSituacao(tokenCompra, "Concluida");

                                    //Libera a compra, para que possa ser utilizada para compras futuras
                                    InAppBillingUtilitario.liberarProdutoParaCompra(context, tokenCompra);

                                    EventBus.getDefault().post(new ValidarCompraEvent());
                                }

                                @Override
                                public void negouMensagem() {

                                    //Mesmo que nao possa ser validada a compra deve ser concluida para liberar a compra para futuras compras
                                    usuarioBus.AtualizarPedidoSituacao(tokenCompra, "Concluida");

                                    //Libera a compra, para que possa ser utilizada para compras futuras
                                    InAppBillingUtilitario.liberarProdutoParaCompra(context, tokenCompra);

                                    EventBus.getDefault().post(new ValidarCompraEvent());
                                }

                                // Cancelling the dialog does nothing, so the order is not marked
                                // as concluded and the token is not released.
                                @Override
                                public void cancelouMensagem() {

                                }
                            };
                        }

                        // Each known server error code chooses a title and a detail reason, and
                        // all of them go through publicarMensagensErroPagamento with the same
                        // email body text. A null Erro throws and is handled in the catch block.
                        // An unrecognized code shows nothing but still posts the event below.
                        if (retorno.Erro.equals("ErroInterno")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_erro_interno);
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_falha_outros) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("FalhaAutenticacao")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_credenciais_invalida);
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_falha_outros) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("AcessoNegado")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_acesso_negado);
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_falha_outros) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("PlataformaInvalida")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_plataforma_invalida);
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_falha_outros) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("CompraNaoEncontrada")) {

                            // This is the only code without a detail reason: the email body is
                            // sent alone, and a separate "failure" title is used instead of the
                            // generic one.
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_falha) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email), this.context, mensagemListener);

                        } else if (retorno.Erro.equals("CompraReembolsada")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_reembolso);
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_reembolso) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("CompraCancelada")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_cancelado);
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_cancelado) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("IdProdutoInvalido")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_produto_invalido);
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_falha_outros) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("ConteudoValidacaoNaoConfere")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_codigo_validacao);
                            // Validation mismatches add a request for the order number between the
                            // title and the Google email note. The reused order id case below does
                            // the same.
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_codigo_nao_confere) + " " + this.context.getString(R.string.mensagem_compra_nos_envie_numero_pedido) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("OrderIdReutilizado")) {

                            String detalheErro = this.context.getString(R.string.mensagem_erro_compra_motivo_orderid_ja_utilizado);
                            String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_orderid_utilizado) + " " + this.context.getString(R.string.mensagem_compra_nos_envie_numero_pedido) + " "  + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                            UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, this.context, mensagemListener);

                        } else if (retorno.Erro.equals("Timeout")) {

                            // A server timeout is shown as a toast instead of a payment error
                            // dialog, and it clears the same flags as the general server error
                            // branch.
                            Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_compra_comunicacao_servidor_tente_mais_tarde), Toast.LENGTH_LONG).show();

                            //Desmarca a variavel de erro de comunicaçao por erro no servidor
                            UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
                            UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
                        }

                        // Posted right after any error message is shown, without waiting for the
                        // user's answer to the dialog.
                        EventBus.getDefault().post(new ValidarCompraEvent());
                        return;
                    }
                }
            }
        } catch (Exception ex) {

            try {

                // Second attempt: treats the body as a list of server messages and publishes them.
                // This also covers any runtime error thrown inside the try block, as long as the
                // body happens to parse as such a list.
                MensagemServidor[] mensagens = gson.fromJson(respostaJSON, MensagemServidor[].class);

                UtilitarioAplicacao.getInstance().publicarMensagemServidor(mensagens, this.context);

            } catch (Exception ex2) {

                // Uses the first exception's message, not the parse error from ex2, to choose how
                // to react.
                String mensagemExcecao = "";

                if (ex.getMessage() != null) {
                    mensagemExcecao = ex.getMessage();
                }

                // This text comes from a window being dismissed after its activity is gone. In
                // that case nothing is shown and no event is posted.
                if (!mensagemExcecao.toLowerCase().contains("not attached to window manager")) {

                    // A body containing a closing HTML tag means the server answered with a web
                    // page instead of JSON, so a poor-communication toast is shown instead of an
                    // error report.
                    if (respostaJSON != null && respostaJSON.toLowerCase().contains("</html>")) {

                        Toast.makeText(this.context, this.context.getString(R.string.mensagem_erro_compra_comunicacao_ruim_servidor), Toast.LENGTH_LONG).show();
                    } else {

                        // The exception message and the raw response are logged before the
                        // exception is recorded, so the report carries the server reply as
                        // context.
                        FirebaseCrashlytics.getInstance().log("Mensagem Exception: " + mensagemExcecao);

                        if (respostaJSON != null) {
                            FirebaseCrashlytics.getInstance().log("respostaJSON: " + respostaJSON);
                        }

                        FirebaseCrashlytics.getInstance().recordException(ex);

                        // Appends the exception message to the email detail so the user can
                        // forward it. A null message shows up as the text "null".
                        String detalheErro = this.context.getString(R.string.erro_compra_corpo_texto_erro_exception) + " " + ex.getMessage();
                        String tituloMsgErro = this.context.getString(R.string.mensagem_compra_concluida_falha_outros) + " " + this.context.getString(R.string.mensagem_compra_reencaminhar_email_google);

                        UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(tituloMsgErro, this.context.getString(R.string.erro_compra_corpo_texto_email) + "\n" + detalheErro, context, mensagemListener);
                    }

                    // Reached on both the HTML and the reported-error paths, but not when the
                    // window-manager message was detected.
                    EventBus.getDefault().post(new ValidarCompraEvent());
                }
            }
        }
    }
}

/*
 * Connects the app to Google Play Billing for one-time products and handles catalogue loading,
 * purchase launch, purchase results and consumption. All shared state lives on the
 * AprovadoAplicacao singleton: the billing client, the ProdutoInApp list, a status string, the SKU
 * of the purchase in progress and a payment status code. iniciandoConexaoInAppBilling connects and
 * then loads product details into the ProdutoInApp entries, resumes any purchase requested before
 * loading and queries purchases already owned. iniciarVenda records the requested SKU and,
 * depending on the status, reconnects, refuses or checks ownership before enviarRequisicaoCompra
 * opens the Play purchase dialog. Purchase results reach vendaRealizadaListener, are stored as
 * PedidoCompra records by salvarPedidos and are announced with InAppBillingEvent on EventBus,
 * while liberarProdutoParaCompra consumes a token and publicarMensagemErroInAppBilling turns
 * response codes into toasts or dialogs.
 */
package com.velreno.aprovado.service.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.business.UsuarioBus;
import com.velreno.aprovado.models.entities.PedidoCompra;
import com.velreno.aprovado.service.ws.ObterComprasTask;
import com.velreno.aprovado.service.ws.eventos.InAppBillingEvent;
import com.velreno.aprovado.service.ws.eventos.MensagemPublicarEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Only static members, so every caller shares the same listeners and the state kept on
 * AprovadoAplicacao.
 */
public class InAppBillingUtilitario
{
    /**
     * The four status strings are stored with setStatusInAppBilling, and iniciarVenda switches on
     * them to decide whether to connect, wait or buy.
     */
    public static final String INAPPBILLING_NAO_CARREGADO = "INAPPBILLING_NAO_CARREGADO";
    public static final String INAPPBILLING_CARREGANDO = "INAPPBILLING_CARREGANDO";
    public static final String INAPPBILLING_CARREGADO_COM_SUCESSO = "INAPPBILLING_CARREGADO_COM_SUCESSO";
    public static final String INAPPBILLING_FALHA_AO_CARREGAR = "INAPPBILLING_FALHA_AO_CARREGAR";
    public static final int SITUACAO_PADRAO_PROCESSO_PAGAMENTO = 123456;
    /**
     * Stored as the payment status when Play reports the item as owned but no purchase can be
     * found, and matched by its own case in publicarMensagemErroInAppBilling, which shows a dialog
     * for it.
     */
    public static final int SITUACAO_PEDIDO_COMPRADO_NAO_OBTIDO_PROCESSO_PAGAMENTO = 11111;

    /**
     * Receives the owned-purchases query started by buscandoNovasComprasGoogle. The billing result
     * code is not checked, so a failed query with a null list is handled the same way as having no
     * purchases.
     */
    public static PurchasesResponseListener buscandoNovasComprasGoogleResult = new PurchasesResponseListener()
    {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list)
        {
            if (list != null && list.size() > 0)
            {
                // Pending orders are switched to cancelled before the returned purchases are
                // saved, so this update acts only on orders that were already stored.
                AprovadoAplicacao.getInstance().AtualizarPedidoSituacaoPendenteParaCancelado();
                salvarPedidos(list);

                // The application context is used because no Activity is available in this
                // callback.
                AprovadoAplicacao.getInstance().validarPedidos(AprovadoAplicacao.getInstance().getContextApp());
            }
            else
            {
                // With no purchases returned, pending orders are still cancelled.
                AprovadoAplicacao.getInstance().AtualizarPedidoSituacaoPendenteParaCancelado();
            }
        }
    };

    /**
     * Receives the outcome of the purchase dialog. Every branch except ITEM_ALREADY_OWNED posts an
     * InAppBillingEvent at once, and that branch posts one later through
     * produtoJaCompradoEmOutroDispositivo.
     */
    public static PurchasesUpdatedListener vendaRealizadaListener = new PurchasesUpdatedListener()
    {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
        {
            // Purchases are saved before the event is posted, so subscribers that react to it find
            // the new orders stored. An OK code with a null list does not match here and falls
            // through to the last branch, which stores 0 as the payment status.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
            {
                salvarPedidos(list);

                EventBus.getDefault().post(new InAppBillingEvent());
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            {
                // Play says the item is already owned, for example bought on another device, so
                // the owned purchases are queried to recover the order.
                produtoJaCompradoEmOutroDispositivo(AprovadoAplicacao.getInstance().getContextApp(), AprovadoAplicacao.getInstance().getInAppBillingClient());
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR)
            {
                //Código próprio da aplicação para falha ao iniciar a compra
                AprovadoAplicacao.getInstance().setStatusProcessoPagamento(106);
                EventBus.getDefault().post(new InAppBillingEvent());
            }
            else
            {
                // Any other code is stored as it is, for example USER_CANCELED, for the event
                // subscribers to read.
                AprovadoAplicacao.getInstance().setStatusProcessoPagamento(billingResult.getResponseCode());
                EventBus.getDefault().post(new InAppBillingEvent());
            }
        }
    };

    /**
     * Matches each ProdutoInApp to the returned ProductDetails by product id and copies its title,
     * type, formatted one-time price and description. It also keeps the ProductDetails object,
     * which enviarRequisicaoCompra needs before it can open the purchase dialog.
     */
    public static ProductDetailsResponseListener produtosCadastradosResultNovo = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && queryProductDetailsResult != null)
            {
                // The list from the application is changed in place and then set back.
                ArrayList<ProdutoInApp> produtosInApps = AprovadoAplicacao.getInstance().getProdutosInApps();

                for (int cont = 0; cont<produtosInApps.size() ; cont++)
                {
                    ProdutoInApp produto = produtosInApps.get(cont);

                    // Null entries are skipped, but the status update below still runs for them.
                    if (produto != null)
                    {

                        String idSku = produto.getIdSku();

                        for (ProductDetails skuDetailsOutro : queryProductDetailsResult.getProductDetailsList())
                        {
                            // Stops at the first matching id, and products with no returned
                            // details keep their earlier values.
                            if (idSku.equals(skuDetailsOutro.getProductId()))
                            {
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetailsOutro.getOneTimePurchaseOfferDetails();

                                produto.setIdSku(skuDetailsOutro.getProductId());
                                produto.setTitulo(skuDetailsOutro.getTitle());
                                produto.setTipo(skuDetailsOutro.getProductType());
                                produto.setPreco(oneTimePurchaseOfferDetails.getFormattedPrice());
                                produto.setDescricao(skuDetailsOutro.getDescription());
                                produto.setSkuDetails(skuDetailsOutro);

                                break;
                            }
                        }
                    }

                    // These two calls run inside the loop, once for each product, so any non-empty
                    // list marks the store as loaded even when no id matched. With an empty list
                    // the status is left unchanged, which after iniciandoConexaoInAppBilling means
                    // CARREGANDO.
                    AprovadoAplicacao.getInstance().setProdutosInApps(produtosInApps);
                    AprovadoAplicacao.getInstance().setStatusInAppBilling(InAppBillingUtilitario.INAPPBILLING_CARREGADO_COM_SUCESSO);
                }
            }
            else //Erro
            {
                // A failed or empty result sets the failure status, so the next iniciarVenda
                // reconnects.
                AprovadoAplicacao.getInstance().setStatusInAppBilling(INAPPBILLING_FALHA_AO_CARREGAR);
            }
        }
    };

    /**
     * Returns silently when the application has no billing client. The status is set to CARREGANDO
     * before the asynchronous connection starts, so a purchase tapped meanwhile is told to wait.
     */
    public static void iniciandoConexaoInAppBilling(final Activity activity)
    {
        BillingClient inAppBillingClient = AprovadoAplicacao.getInstance().getInAppBillingClient();

        if (inAppBillingClient == null) return;

        AprovadoAplicacao.getInstance().setStatusInAppBilling(INAPPBILLING_CARREGANDO);

        // A final copy is needed for use inside the anonymous listener.
        final BillingClient finalInAppBillingClient = inAppBillingClient;
        inAppBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // The product query runs asynchronously, so the resumed purchase below can reach
                // enviarRequisicaoCompra before the details arrive. In that case no dialog opens
                // and the pending SKU is just cleared.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    buscarSkuDetailsProdutos(finalInAppBillingClient);

                    //Se usuário clicou no botão de comprar antes de carregar o plugin de inAppBilling e google play services exibir o diálogo de compras
                    if(AprovadoAplicacao.getInstance().getCompraEmAndamento() != null && AprovadoAplicacao.getInstance().getCompraEmAndamento().length() > 0)
                    {
                        // Resumes the purchase that iniciarVenda recorded while billing was not
                        // yet connected.
                        verificarSeUsuarioNaoPossuiProduto(activity, finalInAppBillingClient, AprovadoAplicacao.getInstance().getCompraEmAndamento());
                    }

                    //verificando se existem pedidos livres para serem validados ou concluidos
                    buscandoNovasComprasGoogle(AprovadoAplicacao.getInstance().getContextApp(), AprovadoAplicacao.getInstance().getInAppBillingClient());
                }
                else //Erro
                {
                    // A message is shown only when a purchase was waiting, and the SKU is cleared
                    // so a later successful connection does not resume it.
                    if(AprovadoAplicacao.getInstance().getCompraEmAndamento() != null && AprovadoAplicacao.getInstance().getCompraEmAndamento().length() > 0)
                    {
                        publicarMensagemErroInAppBilling(activity, billingResult);
                        AprovadoAplicacao.getInstance().setCompraEmAndamento(null);
                    }

                    AprovadoAplicacao.getInstance().setStatusInAppBilling(INAPPBILLING_FALHA_AO_CARREGAR);
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // After a disconnect the status is set to failure, so the next iniciarVenda calls
                // iniciandoConexaoInAppBilling again.
                AprovadoAplicacao.getInstance().setStatusInAppBilling(INAPPBILLING_FALHA_AO_CARREGAR);

                if(AprovadoAplicacao.getInstance().getCompraEmAndamento() != null && AprovadoAplicacao.getInstance().getCompraEmAndamento().length() > 0)
                {
                    // No BillingResult exists here, so the int overload is given the disconnect
                    // code directly.
                    publicarMensagemErroInAppBilling(activity, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
                    AprovadoAplicacao.getInstance().setCompraEmAndamento(null);
                }
                //Falha de conexão (Necessário reconectar com conexão de internet ativa)
            }
        });
    }

    /**
     * Builds one INAPP product entry for each id in the application's product list and sends them
     * in a single query answered by produtosCadastradosResultNovo. When the list is null no query
     * is made and the status is left as it was.
     */
    public static void buscarSkuDetailsProdutos(final BillingClient inAppBillingClient)
    {
        if (inAppBillingClient == null)
        {
            return;
        }

        final List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();

        ArrayList<ProdutoInApp> listaIdsSku = AprovadoAplicacao.getInstance().getProdutosInApps();

        if (listaIdsSku != null)
        {
            for (int cont = 0; cont < listaIdsSku.size() ; cont++)
            {
                products.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(listaIdsSku.get(cont).getIdSku())
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            }

            QueryProductDetailsParams.Builder builderNovo = QueryProductDetailsParams.newBuilder();
            builderNovo.setProductList(products);

            inAppBillingClient.queryProductDetailsAsync(builderNovo.build(),produtosCadastradosResultNovo);
        }
    }

    /**
     * Entry point for a purchase request. A null Activity or an empty SKU is ignored, and with no
     * network the user gets a toast before anything is recorded.
     */
    public static void iniciarVenda(final Activity activity, String idSkuProduto)
    {
        BillingClient inAppBillingClient = AprovadoAplicacao.getInstance().getInAppBillingClient();

        if(activity != null && idSkuProduto != null && idSkuProduto.length() > 0)
        {
            if (!UtilitarioAplicacao.getInstance().isConectado(activity))//Vertificando se dispositivo está conectado
            {
                //Toast... Mostra mensagem para usuário sem conexão com a internet
                Toast.makeText(activity, activity.getString(R.string.mensagem_conexao_sem_internet), Toast.LENGTH_LONG).show();
                return;
            }

            // Recorded before the checks below, so a connection that finishes later can find it
            // and resume the purchase.
            AprovadoAplicacao.getInstance().setCompraEmAndamento(idSkuProduto);

            // With no client, the SKU stays recorded while the application is asked to load
            // billing.
            if (inAppBillingClient == null)
            {
                Toast.makeText(activity, activity.getString(R.string.mensagem_loja_carregando_inapp_billing_aguarde), Toast.LENGTH_LONG).show();
                AprovadoAplicacao.getInstance().carregandoInAppBilling(activity);
                return;
            }

            // FALHA and NAO_CARREGADO start a new connection that resumes the recorded SKU on
            // success. CARREGANDO drops the purchase. A loaded store goes on to the ownership
            // check, and an unknown status does nothing, leaving the SKU recorded.
            switch (AprovadoAplicacao.getInstance().getStatusInAppBilling())
            {
                case INAPPBILLING_FALHA_AO_CARREGAR:
                case INAPPBILLING_NAO_CARREGADO:
                {
                    Toast.makeText(activity, activity.getString(R.string.mensagem_loja_carregando_inapp_billing_aguarde), Toast.LENGTH_LONG).show();
                    iniciandoConexaoInAppBilling(activity);
                }
                break;
                case INAPPBILLING_CARREGANDO:
                {
                    Toast.makeText(activity, activity.getString(R.string.mensagem_loja_carregando_inapp_billing), Toast.LENGTH_LONG).show();
                    // Cleared so the connection already under way does not resume it, which means
                    // the user has to tap again.
                    AprovadoAplicacao.getInstance().setCompraEmAndamento(null);
                }
                break;
                case INAPPBILLING_CARREGADO_COM_SUCESSO:
                {
                    verificarSeUsuarioNaoPossuiProduto(activity, inAppBillingClient, idSkuProduto);
                }
                break;
            }
        }
    }

    /**
     * Runs ObterComprasTask and waits for its callback. The outcome is one of three: the user
     * already owns the product, an order awaiting validation already contains it, or the purchase
     * dialog is launched.
     */
    private static void verificarSeUsuarioNaoPossuiProduto(
            final Activity activity,
            final BillingClient inAppBillingClient,
            final String idSkuProduto)
    {
        new ObterComprasTask(activity, new ObterComprasResponseListener()
        {
            @Override
            public void analisandoSePossuiProdutoRetorno()
            {
                if (!AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(idSkuProduto))//Verificando no periódico cada produto para saber se usuário já possui em sua conta
                {
                    // Orders saved earlier are checked so the same product is not bought twice
                    // while an order is still waiting for validation.
                    ArrayList<PedidoCompra> pedidos = AprovadoAplicacao.getInstance().obterPedidosAguardandoValidacao(activity);

                    if (pedidos != null)
                    {
                        for (int cont = 0; cont < pedidos.size(); cont++)
                        {
                            PedidoCompra pedido = pedidos.get(cont);

                            // produtosSkuId holds the product ids copied from Purchase.getSkus in
                            // salvarPedidos.
                            if (pedido != null && pedido.getProdutosSkuId() != null && pedido.getProdutosSkuId().contains(idSkuProduto))
                            {
                                Toast.makeText(activity, activity.getString(R.string.mensagem_compra_encontrada), Toast.LENGTH_LONG).show();

                                // Validation is started instead of a new purchase, and returning
                                // here skips enviarRequisicaoCompra.
                                AprovadoAplicacao.getInstance().validarPedidos(activity);
                                return;
                            }
                        }
                    }

                    enviarRequisicaoCompra(activity, inAppBillingClient, idSkuProduto);
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.mensagem_compra_ja_possui_produto), Toast.LENGTH_LONG).show();

                    // Posting the event lets subscribers update even though no purchase took
                    // place.
                    EventBus.getDefault().post(new InAppBillingEvent());
                }
            }
        }, true).execute("Android");
    }

    /**
     * Opens the purchase dialog only when the product was found and its ProductDetails were loaded
     * by produtosCadastradosResultNovo. An OK launch sends the real result later to the
     * PurchasesUpdatedListener, and a non-OK launch shows an error message at once.
     */
    private static void enviarRequisicaoCompra(Activity activity, BillingClient inAppBillingClient, String idSkuProduto)
    {
        ProdutoInApp produto = ProdutoInApp.buscarProdutoPorCodigo(idSkuProduto, AprovadoAplicacao.getInstance().getProdutosInApps());

        if(produto != null && produto.getSkuDetails() != null)
        {
            ImmutableList productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            // retrieve a value for "skuDetails" by calling queryProductDetailsAsync()
                            .setProductDetails(produto.getSkuDetails())
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            BillingResult responseCodeRequisicaoCompra = inAppBillingClient.launchBillingFlow(activity, billingFlowParams);

            if (responseCodeRequisicaoCompra != null && responseCodeRequisicaoCompra.getResponseCode() != BillingClient.BillingResponseCode.OK)
            {
                publicarMensagemErroInAppBilling(activity, responseCodeRequisicaoCompra);
            }
        }
        // Cleared on every path, including a missing product or missing details, where no message
        // is shown.
        AprovadoAplicacao.getInstance().setCompraEmAndamento(null);
    }

    /**
     * Recovers an order that Play says is owned: it queries the owned INAPP purchases, saves them,
     * posts an event and validates them. Returns without doing anything when the context or client
     * is null.
     */
    public static void produtoJaCompradoEmOutroDispositivo(final Context context, BillingClient inAppBillingClient)
    {
        if(context == null || inAppBillingClient == null) return;

        //Exibir mensagem informando que a compra já existe em outro dispositivo
        Toast.makeText(context, context.getString(R.string.mensagem_compra_encontrada_buscando_dados), Toast.LENGTH_LONG).show();

        inAppBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // As in buscandoNovasComprasGoogleResult, the response code is not checked
                        // and only the list decides the branch.
                        if (list != null && list.size() > 0)
                        {
                            salvarPedidos(list);

                            EventBus.getDefault().post(new InAppBillingEvent());

                            AprovadoAplicacao.getInstance().validarPedidos(context);
                        }
                        else
                        {
                            // When nothing is found, it waits 2000 ms before storing
                            // SITUACAO_PEDIDO_COMPRADO_NAO_OBTIDO_PROCESSO_PAGAMENTO and posting
                            // the event, so subscribers then show the dialog for an owned but
                            // unrecovered purchase.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    AprovadoAplicacao.getInstance().setStatusProcessoPagamento(SITUACAO_PEDIDO_COMPRADO_NAO_OBTIDO_PROCESSO_PAGAMENTO);

                                    EventBus.getDefault().post(new InAppBillingEvent());
                                }
                            },2000);
                        }
                    }
                });
    }

    /**
     * The context is only null-checked, not used, and the result goes to the shared
     * buscandoNovasComprasGoogleResult listener.
     */
    public static void buscandoNovasComprasGoogle(final Context context, BillingClient inAppBillingClient)
    {
        if(context == null || inAppBillingClient == null) return;

        inAppBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                buscandoNovasComprasGoogleResult);
    }

    /**
     * Converts Play purchases into PedidoCompra records and saves them as one batch. PURCHASED
     * becomes AguardandoValidacao, PENDING becomes AguardandoPagamento and UNSPECIFIED_STATE
     * becomes Desconhecido, while null purchases and any other state are skipped. A null list
     * saves nothing and leaves the flag unchanged.
     */
    public static void salvarPedidos(List<Purchase> list)
    {
        if (list != null)
        {
            ArrayList<PedidoCompra> pedidosSalvar = new ArrayList<PedidoCompra>();

            for (Purchase purchase : list)
            {
                if (purchase != null)
                {
                    PedidoCompra pedido = new PedidoCompra();

                    pedido.setOrderId(purchase.getOrderId());
                    pedido.setPurchaseTime(purchase.getPurchaseTime());
                    pedido.setProdutosSkuId(purchase.getSkus());
                    // The purchase token is what liberarProdutoParaCompra later consumes and what
                    // ExcluirPedido uses to delete the order.
                    pedido.setPurchaseToken(purchase.getPurchaseToken());

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)/*Tem que validar esses pedidos para a loja dar baixa em uma licença (para
                    isso é necessário informar o token da compra*/
                    {
                        pedido.setSituacao("AguardandoValidacao");
                        pedidosSalvar.add(pedido);
                    }
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                    {
                        pedido.setSituacao("AguardandoPagamento");
                        pedidosSalvar.add(pedido);
                    }
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)
                    {
                        pedido.setSituacao("Desconhecido");
                        pedidosSalvar.add(pedido);
                    }
                }
            }

            AprovadoAplicacao.getInstance().salvarPedidos(pedidosSalvar);

            // Set even when the batch is empty, for example when every purchase was skipped.
            AprovadoAplicacao.getInstance().validacaoNecessaria = true;
        }
    }

    /*Logo após avisar o usuário de uma venda terminada chamar esta função em uma ação da aplicação
     * liberara o produto sku vendido para que possa ser comprado novamente.*/
    public static void liberarProdutoParaCompra(final Context context, String paramPurchaseToken)
    {
        // Same as the three-argument form with no callback.
        liberarProdutoParaCompra(context, paramPurchaseToken, null);
    }

    /**
     * Consumes the purchase token so the one-time product can be bought again. With no client it
     * returns without calling the listener.
     */
    public static void liberarProdutoParaCompra(final Context context, String paramPurchaseToken, final LiberarProdutoResponseListener listener)
    {
        if(AprovadoAplicacao.getInstance().getInAppBillingClient() == null) return;
        // Setting the parameters needed for consuming purchases

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(paramPurchaseToken).build();

        AprovadoAplicacao.getInstance().getInAppBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                int responseCode = billingResult.getResponseCode();

                // These six codes are treated as final: the local order is deleted and the
                // listener is told. Any other code, for example SERVICE_DISCONNECTED, keeps the
                // order and does not call the listener.
                if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                        || responseCode == BillingClient.BillingResponseCode.OK
                        || responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                        || responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                        || responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR
                        || responseCode == BillingClient.BillingResponseCode.ERROR) {
                    if (context != null) {
                        UsuarioBus usuarioBus = new UsuarioBus(context);
                        // outToken is the token Play reports as consumed, and it is the key used
                        // to delete the stored order.
                        usuarioBus.ExcluirPedido(outToken);
                    }

                    if (listener != null) {
                        listener.produtoLiberadoRetorno(context, outToken);
                    }
                }
            }
        });
    }

    /**
     * Accepts a BillingResult, ignores null and forwards only its response code to the int
     * overload.
     */
    public static void publicarMensagemErroInAppBilling(final Activity activity, BillingResult result)
    {
        if(result != null)
        {
            result.getDebugMessage();

            publicarMensagemErroInAppBilling(activity, result.getResponseCode());
        }
    }

    public static void publicarMensagemErroInAppBilling(final Activity activity, int codigoErro)
    {
        if(activity == null) return;

        // msg2 starts empty so the isEmpty checks below work for cases that never set it, while
        // titulo, mensagem and email are assigned only in the dialog cases.
        String titulo, mensagem, email, msg2 = "";

        try
        {
            switch (codigoErro)
            {
                case BillingClient.BillingResponseCode.OK:
                {
                    break;
                }
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                {
                    msg2 = activity.getString(R.string.mensagem_loja_nao_suporta_compras);
                    break;
                }
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                {
                    msg2 = activity.getString(R.string.mensagem_loja_play_store_indisponivel);
                    break;
                }
                case BillingClient.BillingResponseCode.USER_CANCELED:
                {
                    //Operação cancelada pelo usuário, não fazer nada.
                    break;
                }
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                {
                    msg2 = activity.getString(R.string.mensagem_conexao_sem_internet);
                    break;
                }
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                {
                    msg2 = activity.getString(R.string.mensagem_loja_nao_suporta_compras);
                    break;
                }
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                {
                    msg2 = activity.getString(R.string.mensagem_loja_produto_indisponivel);
                    break;
                }
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                {
                    titulo = activity.getString(R.string.mensagem_compra_erro_durante_processamento);
                    mensagem = activity.getString(R.string.mensagem_erro_compra_erro_desenvolvedor);

                    UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(titulo, mensagem, activity, null);
                    return;
                }
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                {
                    msg2 = "";
                    break;
                }
                // Pairs with setStatusProcessoPagamento(106) in vendaRealizadaListener, which
                // stores this value when the purchase dialog reports ERROR.
                case 106://Código próprio da aplicação para falha ao iniciar a compra
                {
                    msg2 = activity.getString(R.string.mensagem_compra_erro_iniciar_compra);
                    break;
                }
                case SITUACAO_PEDIDO_COMPRADO_NAO_OBTIDO_PROCESSO_PAGAMENTO:
                {
                    mensagem = activity.getString(R.string.mensagem_erro_compra_motivo_produto_ja_comprado);

                    titulo   = activity.getString(R.string.mensagem_compra_anterior_nao_obtida);
                    // The dialog title joins three strings separated by spaces.
                    titulo  += " "+activity.getString(R.string.mensagem_compra_reencaminhar_email_google);
                    titulo  += " "+activity.getString(R.string.mensagem_compra_enviar_pedido_agora);

                    email = activity.getString(R.string.erro_compra_corpo_texto_email);

                    // The dialog body is the email text, then a newline, then the reason.
                    UtilitarioAplicacao.getInstance().publicarMensagensErroPagamento(titulo, email+"\n"+mensagem, activity, null);
                    return;
                }
                default:
                {
                    return;
                }
            }

            if (!msg2.isEmpty())
            {
                Toast.makeText(activity, msg2, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            // If building or showing the toast throws, a message already resolved in msg2 is sent
            // as a MensagemPublicarEvent so an EventBus subscriber can show it instead.
            if (!msg2.isEmpty())
            {
                EventBus.getDefault().post(new MensagemPublicarEvent(msg2));
            }
        }
    }
}

/*
 * Sells the review-of-studies product through in-app billing and keeps its buy button in step with
 * the purchase state. onResume and the three purchase event handlers each call
 * atualizarStatusPedidos, which starts order validation when the application flags it and reports
 * a non-resting payment status, and then carregarProdutos, which redraws the button. All of that
 * state lives on the application singleton: the active user, the pending order lists, the billing
 * status, the loaded prices and the PRO flag. A buy click hands the product code to
 * InAppBillingUtilitario. onResume also finishes the screen when the menu has asked for certain
 * other pages.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.entities.PedidoCompra;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.inappbilling.InAppBillingUtilitario;
import com.velreno.aprovado.service.inappbilling.ProdutoInApp;
import com.velreno.aprovado.service.ws.eventos.InAppBillingEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Store screen for the review product. The buy button is rebuilt from the active user and the
 * pending orders on create, on resume and on every purchase-related event.
 */
public class LojaRevisao extends ActivityBase {

    /**
     * Active buy button, visible only in the available-to-buy state; its label is the store price
     * or the generic buy text.
     */
    private Button btnComprarRevisao;
    /**
     * Separate disabled twin of the buy button, visible in the other three states with a status
     * label instead of a price.
     */
    private Button btnComprarRevisaoDesabilitado;
    private Toolbar toolbar;
    /**
     * Hidden when isPossuiAtualizacaoPRO is true and shown otherwise; it stays at its layout
     * default until there is an active user, because carregarProdutos returns before reaching it.
     */
    private View espacamentoItemAnuncio;
    private View lknRevisaoAjuda;
    /**
     * Text link to the general store help; lknRevisaoAjuda opens the review help instead.
     */
    private TextView lknAjudaSejaPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loja_revisao);
        toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must come before the getSupportActionBar calls that follow, which
        // configure this toolbar.
        setSupportActionBar(toolbar);
        // A linha abaixo já remove a faixa cinza entre a action bar e o conteúdo
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        // aplicarMargemEdge comes from ActivityBase and is given the page root, so loja_revisao
        // must contain raizPagina.
        aplicarMargemEdge(findViewById(R.id.raizPagina));
        espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);
        btnComprarRevisao = (Button) findViewById(R.id.btnComprarRevisao);
        btnComprarRevisaoDesabilitado = (Button) findViewById(R.id.btnComprarRevisaoDesabilitado);
        lknRevisaoAjuda = findViewById(R.id.lknRevisaoAjuda);
        // Returning from either help screen runs onResume here again, which refreshes the order
        // status and the button.
        lknRevisaoAjuda.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LojaRevisao.this, AjudaRevisao.class);
                startActivity(intent);
            }
        });
        lknAjudaSejaPremium = (TextView) findViewById(R.id.lknAjudaSejaPremium);
        lknAjudaSejaPremium.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LojaRevisao.this, AjudaLoja.class);
                startActivity(intent);
            }
        });
        // Sets the first button state. onResume recomputes it right after, once the order status
        // has been refreshed.
        carregarProdutos();
        // Removendo nome da action bar
        setTitle("");
        AnuncioAplicacao.getInstance().exibirBannerRodape(false);
    }

    /**
     * Picks exactly one of four button states, checked in this order: owned, awaiting payment,
     * awaiting validation, available to buy. A product that is owned and also pending shows as
     * owned. One in both pending lists shows as awaiting payment.
     */
    public void carregarProdutos() {
        // Both order lists are read before the user check, so these lookups still run when the
        // method returns early.
        ArrayList<PedidoCompra> pedidosAguardandoValidacao = AprovadoAplicacao.getInstance().obterPedidosAguardandoValidacao(LojaRevisao.this);
        ArrayList<PedidoCompra> pedidosAguardandoPagamento = AprovadoAplicacao.getInstance().obterPedidosAguardandoPagamento(LojaRevisao.this);
        // The active user is read once, so every branch below judges the same user.
        Usuario usuarioAtivo = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        // With no active user, the buttons keep their last state, which is the layout default on
        // the first call.
        if (usuarioAtivo == null)
            return;
        if (usuarioAtivo.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
            // Each disabled branch hides the active button before showing its twin, so exactly one
            // of the two buttons is visible after any full call.
            btnComprarRevisao.setVisibility(View.GONE);
            btnComprarRevisaoDesabilitado.setVisibility(View.VISIBLE);
            btnComprarRevisaoDesabilitado.setText(getString(R.string.pac_loja_adquirido));
        }
        else if(PedidoCompra.possuiProdutoAguardandoValidacaoOuPagamento(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS, pedidosAguardandoPagamento)) {
            btnComprarRevisao.setVisibility(View.GONE);
            btnComprarRevisaoDesabilitado.setVisibility(View.VISIBLE);
            btnComprarRevisaoDesabilitado.setText(getString(R.string.pac_loja_processando_pagamento));
        }
        else if(PedidoCompra.possuiProdutoAguardandoValidacaoOuPagamento(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS, pedidosAguardandoValidacao)) {
            btnComprarRevisao.setVisibility(View.GONE);
            btnComprarRevisaoDesabilitado.setVisibility(View.VISIBLE);
            btnComprarRevisaoDesabilitado.setText(getString(R.string.pac_loja_aguardando_validacao));
        }
        else {
            btnComprarRevisaoDesabilitado.setVisibility(View.GONE);
            btnComprarRevisao.setVisibility(View.VISIBLE);
            // The store price replaces the generic buy label only when the billing status reads
            // INAPPBILLING_CARREGADO_COM_SUCESSO and the product is in the loaded list.
            if(AprovadoAplicacao.getInstance().getStatusInAppBilling() == "INAPPBILLING_CARREGADO_COM_SUCESSO") {
                ArrayList<ProdutoInApp> produtosInApps = AprovadoAplicacao.getInstance().getProdutosInApps();
                String descBtn = getString(R.string.pac_loja_comprar);
                ProdutoInApp produtoInApp = ProdutoInApp.buscarProdutoPorCodigo(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS, produtosInApps);
                if (produtoInApp != null)
                    descBtn = produtoInApp.getPreco();
                btnComprarRevisao.setText(descBtn);
            }
            else btnComprarRevisao.setText(getString(R.string.pac_loja_comprar));
            // The listener is replaced on every refresh, so repeated calls leave a single handler
            // on the button.
            btnComprarRevisao.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                        // Nothing here redraws the button after the click;
                                                        // that happens in onResume or in the purchase event
                                                        // handlers below.
                                                        InAppBillingUtilitario.iniciarVenda(LojaRevisao.this,AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);
                                                     }});
        }
        // The ad spacer depends only on the PRO flag, not on which of the four states was chosen.
        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO())
            espacamentoItemAnuncio.setVisibility(View.GONE);
        else espacamentoItemAnuncio.setVisibility(View.VISIBLE);
    }

    /**
     * Every caller runs this before carregarProdutos, so the button reflects the latest order
     * status.
     */
    public void atualizarStatusPedidos() {
        // This method never clears validacaoNecessaria, so while it stays true every resume and
        // every purchase event calls validarPedidos again.
        if (AprovadoAplicacao.getInstance().validacaoNecessaria)
            // Inicia o processamento da lista de compras
            AprovadoAplicacao.getInstance().validarPedidos(LojaRevisao.this);
        // 123456 is the resting value. Any other payment status is shown once and then reset, so
        // the same message does not repeat on the next resume or event.
        if (AprovadoAplicacao.getInstance().getStatusProcessoPagamento() != 123456) {
            // The raw status code is passed on, and InAppBillingUtilitario decides which message
            // it maps to.
            InAppBillingUtilitario.publicarMensagemErroInAppBilling(LojaRevisao.this, AprovadoAplicacao.getInstance().getStatusProcessoPagamento());
            AprovadoAplicacao.getInstance().setStatusProcessoPagamento(123456);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        atualizarStatusPedidos();
        carregarProdutos();
        // A negative value means no page was requested from the menu.
        int irParaPagina = MenuAplicacao.getInstance().getIrParaPagina();
        if (irParaPagina >=0) {
            // A request for any of the four pages that the review help links to closes this screen.
            // Any other id leaves it open.
            switch (irParaPagina) {
                // Each case only calls finish; this screen does not open the requested page
                // itself.
                case R.id.nav_revisoes_agendadas:
                    finish();
                    break;
                case R.id.nav_config_geral:
                    finish();
                    break;
                case R.id.nav_materias:
                    finish();
                    break;
                case R.id.nav_loja_planej_cicloest:
                    finish();
                    break;
            }
        }
    }

    /**
     * Runs on the main thread because it changes views. Like the two handlers below, it refreshes
     * order status, redraws the button and then shows any queued error messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent obterComprasEvent) {
        Log.i("Admob", "LojaRevisao carregarObterCompras");
        atualizarStatusPedidos();
        carregarProdutos();
        UtilitarioAplicacao.getInstance().publicarMensagensErro(LojaRevisao.this, getString(R.string.mensagem_erro_notificar_equipe));
    }

    /**
     * Handles ValidarCompraEvent with the same three steps as carregarObterCompras.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent validarCompraEvent) {
        atualizarStatusPedidos();
        carregarProdutos();
        UtilitarioAplicacao.getInstance().publicarMensagensErro(LojaRevisao.this, getString(R.string.mensagem_erro_notificar_equipe));
    }

    /**
     * Handles InAppBillingEvent with the same three steps as carregarObterCompras.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarEventosPagamento(InAppBillingEvent inAppBillingEvent) {
        atualizarStatusPedidos();
        carregarProdutos();
        UtilitarioAplicacao.getInstance().publicarMensagensErro(LojaRevisao.this, getString(R.string.mensagem_erro_notificar_equipe));
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so coming back from a help screen
        // logs another promotion view.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LojaRevisao.this);
        // Registro do evento visualizar promocao
        Bundle bundle = new Bundle();
        // The promotion is identified by the product code and named by a localized plural string,
        // so the logged name varies with the device language.
        bundle.putString(FirebaseAnalytics.Param.PROMOTION_ID, AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);
        bundle.putString(FirebaseAnalytics.Param.PROMOTION_NAME, getString(R.string.revisao_estudos_plural));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_PROMOTION, bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow finishes this screen and returns to whatever opened it; other items go to
        // the base class.
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                return true;

        }

        return super.onOptionsItemSelected(item);

    }
    /**
     * This screen is finished before the logged-out screen is opened, so it does not stay in the
     * back stack for a user who is no longer logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent usuarioDeslogadoEvent) {
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(LojaRevisao.this);
    }
}

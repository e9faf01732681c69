/*
 * Shows the store screen, where each of three paid features is marked as owned, pending or
 * available to buy, and tapping a feature's card opens its detail screen. onCreate binds the
 * views, paints the toolbar and status bar, wires the taps, draws the product states once and asks
 * the billing helper to look for new Google purchases. Every refresh runs atualizarStatusPedidos
 * and then carregarProdutos: first pending validation and any stored payment error, then a redraw
 * from the active user's products and pending orders. onResume and the three event subscribers
 * repeat that refresh, and onResume also acts on a one-shot navigation target kept in
 * MenuAplicacao.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.models.entities.PedidoCompra;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.inappbilling.InAppBillingUtilitario;
import com.velreno.aprovado.service.ws.eventos.InAppBillingEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on members inherited from ActivityComMenu (navigationView, toolbar, abaConteudo,
 * lnRodapeAnuncio) being ready once super.onCreate and setContentView have run.
 */
public class Loja extends ActivityComMenu {

	/**
	 * Each product has one card plus three labels (Adquirido, Processando, Comprar), and after a
	 * refresh with an active user exactly one of the three labels is visible.
	 */
	private CardView cardPlanejamento;
	private CardView cardRevisao;
	private CardView cardRegistroExercicios;
	private TextView tvPlanejamentoCicloAdquirido;
	private TextView tvPlanejamentoCicloProcessando;
	private TextView tvPlanejamentoCicloComprar;
	private TextView tvRevisaoAdquirido;
	private TextView tvRevisaoProcessando;
	private TextView tvRevisaoComprar;
	private TextView tvRegistroExercicioAdquirido;
	private TextView tvRegistroExercicioProcessando;
	private TextView tvRegistroExercicioComprar;
	/**
	 * This spacer below the items is shown only while the user lacks the PRO upgrade.
	 */
	private View espacamentoItemAnuncio;
	private TextView lknAjudaSejaPremium;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loja);
		// Marks the store entry as the selected item in the navigation drawer.
		navigationView.setCheckedItem(R.id.nav_loja);

		espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);
		cardPlanejamento = (CardView)findViewById(R.id.cardPlanejamento);
		cardRevisao = (CardView)findViewById(R.id.cardRevisao);
		cardRegistroExercicios = (CardView)findViewById(R.id.cardRegistroExercicios);
		tvPlanejamentoCicloAdquirido = (TextView)findViewById(R.id.tvPlanejamentoCicloAdquirido);
		tvPlanejamentoCicloProcessando = (TextView)findViewById(R.id.tvPlanejamentoCicloProcessando);
		tvPlanejamentoCicloComprar = (TextView)findViewById(R.id.tvPlanejamentoCicloComprar);
		tvRevisaoAdquirido = (TextView)findViewById(R.id.tvRevisaoAdquirido);
		tvRevisaoProcessando = (TextView)findViewById(R.id.tvRevisaoProcessando);
		tvRevisaoComprar = (TextView)findViewById(R.id.tvRevisaoComprar);
		tvRegistroExercicioAdquirido = (TextView)findViewById(R.id.tvRegistroExercicioAdquirido);
		tvRegistroExercicioProcessando = (TextView)findViewById(R.id.tvRegistroExercicioProcessando);
		tvRegistroExercicioComprar = (TextView)findViewById(R.id.tvRegistroExercicioComprar);

		toolbar.setBackgroundColor(getResources().getColor(R.color.fundoPaginaLoja));
		toolbar.setNavigationIcon(R.drawable.menu_claro);
		toolbar.setTitleTextColor(getResources().getColor(R.color.textoCorFundoEscuro));

        // Defina a cor da barra de status
		final Window window = getWindow();
        // On API 35 and later, the status bar colour is applied by painting the decor view's
        // background each time insets are dispatched. On older versions, the flag is set and the
        // status bar colour is assigned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                insets.getInsets(WindowInsets.Type.statusBars());
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                v.setBackgroundColor(getResources().getColor(R.color.fundoPaginaLoja));
                return insets;
            });
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.fundoPaginaLoja));
        }

		// Tapping any card opens that product's detail screen on top of this one, so Back returns
		// here.
		cardPlanejamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Loja.this, LojaPlanejamentoCicloEstudos.class);
				startActivity(it);
			}
		});

		cardRevisao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Loja.this, LojaRevisao.class);
				startActivity(it);
			}
		});

		cardRegistroExercicios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Loja.this, LojaRegistroExercTipoEstudos.class);
				startActivity(it);
			}
		});

        lknAjudaSejaPremium = (TextView)findViewById(R.id.lknAjudaSejaPremium);

        lknAjudaSejaPremium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Loja.this, AjudaLoja.class);
				startActivity(it);
			}
		});

		// The labels are drawn from locally known state before the billing query starts. Later
		// billing results that reach this screen as events redraw it through the subscribers
		// below.
		carregarProdutos();
		setTitle(R.string.menu_item_loja);
		boolean exibirAnuncio = false;
		// Passing false keeps the footer banner hidden on this screen.
		AnuncioAplicacao.getInstance().exibirBannerRodape(exibirAnuncio);

		InAppBillingUtilitario.buscandoNovasComprasGoogle(AprovadoAplicacao.getInstance().getContextApp(),
				AprovadoAplicacao.getInstance().getInAppBillingClient());
		
		// The content area is painted with the same colour as the toolbar and status bar, so the
		// page reads as one surface.
		abaConteudo.setBackgroundColor(getResources().getColor(R.color.fundoPaginaLoja));
	}


	/**
	 * Exibe para o usuário a situação de compra de cada produto
	 */
	public void carregarProdutos(){
		//obtém as compras pendentes para validação ou aguardandoPagamento
		ArrayList<PedidoCompra> pedidosPendentesValidacao =
				AprovadoAplicacao.getInstance().obterPedidosAguardandoValidacao(this);
		// Both pending lists are fetched before the user check, so they are read even when the
		// method returns early.
		ArrayList<PedidoCompra> pedidosPendentesPagamento =
				AprovadoAplicacao.getInstance().obterPedidosAguardandoPagamento(this);

		// With no active user the method returns, and the labels stay as the layout declared them.
		// For each product, owned beats pending, and pending beats buy. For example, a product
		// that is both owned and present in a pending list shows only Adquirido.
		Usuario u = AprovadoAplicacao.getInstance().getUsuarioAtivo();
		if (u == null) return;

		//REGISTRO EXERCICIO
		if (u.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS) ){
			// Ownership of exercise logging accepts either the Android or the iOS product id, but
			// pending orders are matched only by the Android id.
			tvRegistroExercicioComprar.setVisibility(View.GONE);
			tvRegistroExercicioAdquirido.setVisibility(View.VISIBLE);
			tvRegistroExercicioProcessando.setVisibility(View.GONE);
		}
		else if (PedidoCompra.possuiProdutoAguardandoValidacaoOuPagamento(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, pedidosPendentesValidacao) 
			|| PedidoCompra.possuiProdutoAguardandoValidacaoOuPagamento(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, pedidosPendentesPagamento)){
			tvRegistroExercicioComprar.setVisibility(View.GONE);
			tvRegistroExercicioAdquirido.setVisibility(View.GONE);
			tvRegistroExercicioProcessando.setVisibility(View.VISIBLE);
		}
		else{
			// No ownership and no pending order under the Android id, so only the buy label is
			// shown.
			tvRegistroExercicioComprar.setVisibility(View.VISIBLE);
			tvRegistroExercicioAdquirido.setVisibility(View.GONE);
			tvRegistroExercicioProcessando.setVisibility(View.GONE);
		}

		//PLANEJAMENTO DO CICLO ESTUDOS
		if (u.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS) ){
			// Study-cycle planning and review each check a single product id for both ownership
			// and pending orders.
			tvPlanejamentoCicloComprar.setVisibility(View.GONE);
			tvPlanejamentoCicloAdquirido.setVisibility(View.VISIBLE);
			tvPlanejamentoCicloProcessando.setVisibility(View.GONE);
		}
		else if (PedidoCompra.possuiProdutoAguardandoValidacaoOuPagamento(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS, pedidosPendentesValidacao) 
			|| PedidoCompra.possuiProdutoAguardandoValidacaoOuPagamento(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS, pedidosPendentesPagamento)){
			tvPlanejamentoCicloComprar.setVisibility(View.GONE);
			tvPlanejamentoCicloAdquirido.setVisibility(View.GONE);
			tvPlanejamentoCicloProcessando.setVisibility(View.VISIBLE);
		}
		else{
			tvPlanejamentoCicloComprar.setVisibility(View.VISIBLE);
			tvPlanejamentoCicloAdquirido.setVisibility(View.GONE);
			tvPlanejamentoCicloProcessando.setVisibility(View.GONE);
		}

		//REVISÃO
		if (u.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS) ){
			tvRevisaoComprar.setVisibility(View.GONE);
			tvRevisaoAdquirido.setVisibility(View.VISIBLE);
			tvRevisaoProcessando.setVisibility(View.GONE);
		}
		else if (PedidoCompra.possuiProdutoAguardandoValidacaoOuPagamento(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS, pedidosPendentesValidacao) 
			|| PedidoCompra.possuiProdutoAguardandoValidacaoOuPagamento(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS, pedidosPendentesPagamento)){
			tvRevisaoComprar.setVisibility(View.GONE);
			tvRevisaoAdquirido.setVisibility(View.GONE);
			tvRevisaoProcessando.setVisibility(View.VISIBLE);
		}
		else{
			tvRevisaoComprar.setVisibility(View.VISIBLE);
			tvRevisaoAdquirido.setVisibility(View.GONE);
			tvRevisaoProcessando.setVisibility(View.GONE);
		}


		//ajusta o espaçamento reservado ao anúncio
		if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()){
			// PRO users see no ad, so the space reserved for it is removed.
			espacamentoItemAnuncio.setVisibility(View.GONE);
		}
		else{
			espacamentoItemAnuncio.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Valida os pedidos pendentes, se necessário, e publica a mensagem
	 * de erro do processo de pagamento, caso exista.
	 */
	public void atualizarStatusPedidos() {

		AprovadoAplicacao.getInstance();
		// Validation runs only while the static flag validacaoNecessaria is set. Afterwards, any
		// payment status other than 123456 is published once and reset to 123456, so later
		// refreshes from onResume or the subscribers do not show the same message again.
		if (AprovadoAplicacao.validacaoNecessaria)
		{
			AprovadoAplicacao.getInstance().validarPedidos(this);
		}
		//verifica se existe mensagem de erro do pagamento a ser publicada
		if (AprovadoAplicacao.getInstance().getStatusProcessoPagamento() != 123456)
		{
			//PUBLICAR MENSAGEM DE ACORDO COM O CÓDIGO DE COMPRA ATUAL
			InAppBillingUtilitario.publicarMensagemErroInAppBilling(Loja.this,
					AprovadoAplicacao.getInstance().getStatusProcessoPagamento());
			//fecha qualquer processo de pedido como concluído
			AprovadoAplicacao.getInstance().setStatusProcessoPagamento(123456);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        //oculta o banner de rodapé
        if (lnRodapeAnuncio != null){
            // The footer ad is hidden and the content's bottom margin is set to 0 so the page
            // reaches the screen bottom. This is skipped when lnRodapeAnuncio is null.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();
            lnRodapeAnuncio.setVisibility(View.GONE);
            layoutParams.bottomMargin = 0;
            abaConteudo.setLayoutParams(layoutParams);
        }

		//buscar as compras, depois atualizar a linha da página
		atualizarStatusPedidos();
		// Redrawing after atualizarStatusPedidos means the labels read the order lists after any
		// validation call has been made.
		carregarProdutos();

        // A negative value means no pending target. The value is reset to -1 before branching so
        // it is consumed once, even when this screen finishes. For example, irPara equal to
        // R.id.nav_ciclo_estudos finishes the store and asks MenuAplicacao to select that drawer
        // item, passing the store title. Ids not listed in the switch only clear the target.
        int irPara = MenuAplicacao.getInstance().getIrParaPagina();
        if (irPara >= 0)
        {
        	//se necessário envia para a página com registro, defini como -1 o valor do
        	//IrParaPagina
            MenuAplicacao.getInstance().setIrParaPagina(-1);
			switch (irPara) {
				case R.id.nav_planejamento_estudos:
					finish();
					MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_loja),
							R.id.nav_planejamento_estudos, Loja.this);
					return;

				case R.id.nav_ciclo_estudos:
					finish();
					MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_loja),
							R.id.nav_ciclo_estudos, Loja.this);
					return;

				case R.id.nav_acomp_tipo_estudo:
					finish();
					MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_loja),
							R.id.nav_acomp_tipo_estudo, Loja.this);
					return;

				case R.id.nav_acomp_desempenho:
					finish();
					MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_loja),
							R.id.nav_acomp_desempenho, Loja.this);
					return;

				// These three targets share one branch that forwards irPara unchanged, instead of
				// repeating a case for each id.
				case R.id.nav_revisoes_agendadas:
				case R.id.nav_config_geral:
				case R.id.nav_materias:
					finish();
					MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_loja), irPara, Loja.this);
					return;

				// The store-detail targets open their screen without calling finish, unlike the
				// drawer targets above, so the store stays underneath in the back stack.
				case R.id.nav_loja_planej_cicloest:
					Intent it = new Intent(Loja.this, LojaPlanejamentoCicloEstudos.class);
					startActivity(it);
					return;

				case R.id.nav_loja_revisao:
					Intent it1 = new Intent(Loja.this, LojaRevisao.class);
					startActivity(it1);
					return;

				case R.id.nav_loja_regexerc_tipoest:
					Intent it2 = new Intent(Loja.this, LojaRegistroExercTipoEstudos.class);
					startActivity(it2);
					return;
			}
        }
	}

	//Subscribe captura a mensagem publicada informando que precisa atualizar as informações para a próxima página ou atualizar a página atual
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void carregarObterCompras(ObterComprasEvent event) {
		// Each subscriber runs on the main thread because of ThreadMode.MAIN, so it can touch the
		// views directly. It repeats the same refresh as onResume and then hands the generic
		// notify-the-team text to publicarMensagensErro.
		Log.i("[Aprovado][Inicializar]", "Loja-ObterCompras");
		Log.i("Admob", "Loja carregarObterCompras");
		atualizarStatusPedidos();
		carregarProdutos();
		UtilitarioAplicacao.getInstance().publicarMensagensErro(Loja.this, getString(R.string.mensagem_erro_notificar_equipe));
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void validarProdutos(ValidarCompraEvent event) {
		// Same refresh-and-report sequence as carregarObterCompras, triggered by a purchase
		// validation event.
		Log.i("[Aprovado][Inicializar]", "Loja-ValidarProdutos");
		atualizarStatusPedidos();
		carregarProdutos();
		UtilitarioAplicacao.getInstance().publicarMensagensErro(Loja.this, getString(R.string.mensagem_erro_notificar_equipe));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void atualizarEventosPagamento(InAppBillingEvent event) {
		// Same sequence again, triggered by a billing event, so pending labels can switch to owned
		// or buy without reopening the screen.
		Log.i("[Aprovado][Inicializar]", "Loja-InAppBillingEvent");
		atualizarStatusPedidos();
		carregarProdutos();
		UtilitarioAplicacao.getInstance().publicarMensagensErro(Loja.this, getString(R.string.mensagem_erro_notificar_equipe));
	}

	/**
	 * onStart and onStop add nothing beyond the superclass behaviour.
	 */
	@Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}

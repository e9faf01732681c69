package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.models.entities.Atividade;

/**
 * Help tab. Each button opens its own help activity. On resume it also carries out a menu choice
 * made while this tab was showing.
 */
public class AjudaAba extends Fragment {
	private View btnMateriaAjuda;
	private View btnAtividadeAjuda;
	private View btnHistoricoAjuda;
	private View btnAcompanhamentoAjuda;
	private View btnSincronizacaoAjuda;
	/**
	 * Set in onCreateView, which runs before onStart and onStop, so both can use it.
	 */
	private EasyTracker tracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View vwTela = inflater.inflate(R.layout.ajuda_aba, container, false);
		
		// Objeto para ser usado em logs
		this.tracker = EasyTracker.getInstance(getActivity());
		
		// OBTEM OS WIDGETS DA TELA
		this.btnMateriaAjuda         = vwTela.findViewById(R.id.btnMateriaAjuda);
		this.btnAtividadeAjuda       = vwTela.findViewById(R.id.btnAtividadeAjuda);
		this.btnHistoricoAjuda       = vwTela.findViewById(R.id.btnHistoricoAjuda);
		this.btnAcompanhamentoAjuda  = vwTela.findViewById(R.id.btnAcompanhamentoAjuda);
		this.btnSincronizacaoAjuda   = vwTela.findViewById(R.id.btnSincronizacaoAjuda);
		
		// ASSOCIA OS EVENTOS
		this.btnMateriaAjuda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent irParaAjuda = new Intent(getActivity(), AjudaMateria.class);
				startActivity(irParaAjuda);
			}
		});
		
		this.btnAtividadeAjuda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent irParaAjuda = new Intent(getActivity(), AjudaAtividade.class);
				startActivity(irParaAjuda);
			}
		});
		
		this.btnHistoricoAjuda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent irParaAjuda = new Intent(getActivity(), AjudaHistorico.class);
				startActivity(irParaAjuda);
			}
		});
		
		this.btnAcompanhamentoAjuda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent irParaAjuda = new Intent(getActivity(), AjudaAcompanhamento.class);
				startActivity(irParaAjuda);
			}
		});
		
		this.btnSincronizacaoAjuda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent irParaAjuda = new Intent(getActivity(), AjudaSincronizacao.class);
				startActivity(irParaAjuda);
			}
		});
		
		// EXIBE O TITULO DA TELA
		getActivity().setTitle(R.string.ajuda_titulo);
		
		// DESABILITA O MENU
		setHasOptionsMenu(false);
		
		return vwTela;
	}
	
	@Override
	public void onResume() {
		// EXECUTA COMO NORMALMENTE FUNCIONA
		super.onResume();
		
		// OBTEM O ITEM DO MENU SELECIONADO SE EXISTIR
		final int itemMenu = MenuAplicacao.getInstance().getIrParaPagina();
		// A negative value means no menu choice is pending.
		if (itemMenu >= 0) {
			// CANCELA O ITEM DO MENU SELECIONADO
			MenuAplicacao.getInstance().setIrParaPagina(-1);
			
			// EXECUTA ACOES DE ACORDO COM O ITEM DO MENU SELECIONADO
			final FragmentManager fragmentManager = getFragmentManager();
			final Intent irParaNovoCadastro;
			final Atividade atividadeAtiva;
			// Only items 2, 3, 4, 6, 7 and 11 act here. Any other pending value is cleared and
			// then ignored.
			switch (itemMenu) {
				case 2 : { // MENU > CADASTRAR
					// OBTEM A ATIVIDADE ATIVA SE EXISTIR
					atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());
					
					// VERIFICA SE EXISTE UMA ATIVIDADE ATIVA
					if (atividadeAtiva != null && atividadeAtiva.getIsAtiva()) {
						// EXIBE AS INFORMACOES DA ATIVIDADE ATIVA PARA GERENCIAR
						irParaNovoCadastro = new Intent(getActivity(), AtividadeCadastrarEditar.class);
						startActivity(irParaNovoCadastro);
					} else {
						// EXIBE A TELA DE CADASTRAR O INICIO DE UMA NOVA ATIVIDADE
						fragmentManager.beginTransaction().replace(R.id.aba_conteudo, new AtividadeCadastrarEditarAba()).commit();
					}
				} break;
				
				case 3 : { // MENU > HISTORICO
					// EXIBE O HISTORICO
					fragmentManager.beginTransaction().replace(R.id.aba_conteudo, new HistoricoAba()).commit();
				} break;
				
				case 4 : { // MENU > DISCIPLINA > CADASTRAR
					// EXIBE A TELA DE CADASTRAR UMA NOVA DISCIPLINA
					irParaNovoCadastro = new Intent(getActivity(), MateriaCadastrarEditar.class);
					startActivity(irParaNovoCadastro);
				} break;
				
				case 6 : { // MENU > EVOLUCAO DOS ESTUDOS
					// EXIBE A LINHA DO TEMPO COM O RESUMO
					fragmentManager.beginTransaction().replace(R.id.aba_conteudo, new AcompanhamentoLinhaTempoAba()).commit();
				} break;
				
				case 7 : { // MENU > TEMPO DE ESTUDOS
					// EXIBE O GRAFICO COM O TEMPO MEDIDO DE ESTUDOS DE CADA DIA POR DISCIPLINA
					fragmentManager.beginTransaction().replace(R.id.aba_conteudo, new AcompanhamentoTempoEstudoAba()).commit();
				} break;
				
				// Runs sincronizar with the host activity as context. This tab stays on screen.
				case 11 : { // MENU > SINCRONIZAR
					// INICIA O SERVICO DE SINCRONIZACAO
					AprovadoAplicacao.getInstance().sincronizar(getActivity());
				} break;
				
				default : { // PARA CASOS ONDE O ITEM DE MENU SELECIONADO NAO IDENTIFICOU EXECUTAR UM PROCEDIMENTO DEFAULT
					// NAO FAZER NADA
				} break;
			}
		}
	}
	
	/**
	 * Reports the screen as "Ajuda" each time the fragment becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// INICIA O MEDIDOR DE FLUXO
		this.tracker.set("&cd", "Ajuda");
		this.tracker.send(MapBuilder.createAppView().build());
	}
	
	/**
	 * Sets the tracked screen name back to the start screen and reports it. Later hits then are
	 * not counted under "Ajuda".
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		// PARA O MEDIDOR DE FLUXO E RETORNA PARA A AREA INICIAL DE ACESSO
		this.tracker.set("&cd", getString(R.string.com_velreno_aprovado_AprovadoInicio));
		this.tracker.send(MapBuilder.createAppView().build());
	}
}

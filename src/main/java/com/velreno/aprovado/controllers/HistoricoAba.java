/*
 * A history screen that lists the user's atividades grouped by HistoricoCategoria in an expandable
 * list, filtered by the static AprovadoAplicacao.filtroHistorico. That filter holds a period type,
 * a reference date (dataCorrente), a start and end date, a materia and a conteudo, and it outlives
 * this fragment. Arrow clicks, period radio buttons and the filter dialog's result all change the
 * filter and then call carregarPeriodo, which recomputes the date range and the title.
 * carregarPeriodo then calls carregarLista, which shows a loading view and runs CarregandoTask.
 * That task queries AtividadeBus off the UI thread, builds the adapter and swaps it into the list
 * in onPostExecute.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.HistoricoItemAdapter;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.HistoricoCategoria;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every widget reference below is bound in onCreateView, so the listeners and carregarPeriodo must
 * not run before it.
 */
public class HistoricoAba extends Fragment {

	private EasyTracker tracker;
	/**
	 * Request code passed to setTargetFragment for the filter dialog and matched in
	 * onActivityResult to pick up its result.
	 */
	public static final int DIALOG_FILTRO = 1;
	private View vwTela;
	private LinearLayout lyCarregando;

	private ScrollView svListaVazia;
	private ExpandableListView lista;
	private TextView tituloFiltroMateria;
	private TextView tituloFiltroConteudo;
	private TextView tituloFiltroPeriodo;
	private ImageView anteriorPeriodo;
	private ImageView proximoPeriodo;
	private LinearLayout lnAplicativoTitulo;
	private LinearLayout lyAbaPeriodo;
	private RadioButton rbPeriodoDia;
	private RadioButton rbPeriodoSemana;
	private RadioButton rbPeriodoMes;
	private RadioButton rbPeriodoTotal;
	/**
	 * Assigned inside CarregandoTask.doInBackground and read on the UI thread by onPostExecute and
	 * the child click listener. If a load fails, it keeps the adapter from the previous load.
	 */
	private HistoricoItemAdapter adapter;
	/**
	 * Kept so carregarLista can pass the same title to the help screen.
	 */
	private String titulo;
	private Button btnNovaAtividade;
	/**
	 * Holds this fragment so the filter dialog can be given it as its target from inside
	 * onOptionsItemSelected.
	 */
	private Fragment fragment;
	/**
	 * At most one filter dialog is tracked. A new one dismisses the old one, and the field is
	 * cleared when the result arrives.
	 */
	private DialogFragment dlFiltro;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.vwTela = inflater.inflate(R.layout.historico_aba, container, false);
		this.fragment = this;
        this.tracker = EasyTracker.getInstance(getActivity());
	
		// The filter is static, so it is created only once and keeps the user's choices when the
		// screen is rebuilt. A fresh filter starts on period type 2, the week view.
		if (AprovadoAplicacao.filtroHistorico == null) {
			AprovadoAplicacao.filtroHistorico = new ListaFiltro();
			AprovadoAplicacao.filtroHistorico.setPeriodoTipo(2);
		}
		
		// With no reference date yet, today becomes dataCorrente and, for the week type, a
		// seven-day range is built around it. The end offset is always the start offset plus 6.
		// Example: getDay() = 3 and the setting = 1 (so primeiroDaSemana = 0) gives offsets -3 and
		// 3. getDay() = 0 with the setting = 2 gives 1 and 7, which are shifted to -6 and 0, so
		// the range never starts after the current date.
		if (AprovadoAplicacao.filtroHistorico.getDataCorrente() == null) {
			AprovadoAplicacao.filtroHistorico.setDataCorrente(new DataCalendario(Calendar.getInstance()));
			if (AprovadoAplicacao.filtroHistorico.getPeriodoTipo() == 2) {
				DataCalendario dataCorrente = AprovadoAplicacao.filtroHistorico.getDataCorrente();
				int primeiroDaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1;
				int diferencaDeDatas = 0 - dataCorrente.getDay() + primeiroDaSemana;
				int diferencaDeDatas2 = 6 - dataCorrente.getDay() + primeiroDaSemana;
				if (diferencaDeDatas > 0) { diferencaDeDatas -= 7; diferencaDeDatas2 -= 7; }
				AprovadoAplicacao.filtroHistorico.setDataInicio(dataCorrente.addDays(diferencaDeDatas).inicio());
				AprovadoAplicacao.filtroHistorico.setDataFinal(dataCorrente.addDays(diferencaDeDatas2).fim());
				AprovadoAplicacao.filtroHistorico.setDataCorrente(dataCorrente);
			}
		} 
		
		this.lnAplicativoTitulo = (LinearLayout) vwTela.findViewById(R.id.lnAplicativoTitulo);
		this.svListaVazia = (ScrollView) vwTela.findViewById(R.id.svListaVazia);
		this.lista = (ExpandableListView) vwTela.findViewById(R.id.lista);
		// Opens the edit screen for the tapped atividade, passing it as a serializable extra.
		// Returning true marks the click as handled.
		this.lista.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int grupoPosicao, int itemPosicao, long id) {
				Atividade atividadeSelecionada = (Atividade) adapter.getChild(grupoPosicao, itemPosicao);

				Intent irParaCadastroEditar = new Intent(getActivity(), AtividadeCadastrarEditar.class);
				irParaCadastroEditar.putExtra("AtividadeSelecionadaAprovadoAplicacao", atividadeSelecionada);
				startActivity(irParaCadastroEditar);

				return true;
			}
			
		});
		
		this.tituloFiltroMateria = (TextView) vwTela.findViewById(R.id.tituloFiltroMateria);
		this.tituloFiltroConteudo = (TextView) vwTela.findViewById(R.id.tituloFiltroConteudo);
		this.tituloFiltroPeriodo = (TextView) vwTela.findViewById(R.id.tituloFiltroPeriodo);
		this.anteriorPeriodo = (ImageView) vwTela.findViewById(R.id.anteriorPeriodo);
		this.proximoPeriodo = (ImageView) vwTela.findViewById(R.id.proximoPeriodo);
		this.lyCarregando = (LinearLayout) vwTela.findViewById(R.id.lyCarregando);
		this.btnNovaAtividade = (Button) vwTela.findViewById(R.id.btnNovaAtividade);

		this.btnNovaAtividade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// With an active atividade, the separate AtividadeCadastrarEditar screen opens.
				// Otherwise the tab content is replaced by the in-tab form. The menu's new-item
				// action applies the same rule.
				Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());

				if (atividadeAtiva != null && atividadeAtiva.getIsAtiva() ) {					
					Intent irParaNovoCadastro = new Intent(getActivity(), AtividadeCadastrarEditar.class);
					startActivity(irParaNovoCadastro);
				} else {
					getFragmentManager().beginTransaction()
							.replace(R.id.aba_conteudo, new AtividadeCadastrarEditarAba())
							.commit();
				}
				
			}
		});
		
		this.anteriorPeriodo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Moves the reference date one step of the current period: a day, seven days or a
				// month. Types 4 and 5 leave it unchanged, though their arrows are hidden by
				// carregarPeriodo anyway.
				switch (AprovadoAplicacao.filtroHistorico.getPeriodoTipo()) {
				case 1:
					AprovadoAplicacao.filtroHistorico.setDataCorrente(AprovadoAplicacao.filtroHistorico.getDataCorrente().addDays(-1));
					break;
				case 2:
					AprovadoAplicacao.filtroHistorico.setDataCorrente(AprovadoAplicacao.filtroHistorico.getDataCorrente().addDays(-7));
					break;
				case 3:
					AprovadoAplicacao.filtroHistorico.setDataCorrente(AprovadoAplicacao.filtroHistorico.getDataCorrente().anteriorMes());
					break;
				default:
					break;
				}
				
				// Passing false makes carregarPeriodo rebuild the range from the moved date and
				// reload the list.
				carregarPeriodo(false);
				
			}

		});
		
		this.proximoPeriodo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (AprovadoAplicacao.filtroHistorico.getPeriodoTipo()) {
				case 1:
					AprovadoAplicacao.filtroHistorico.setDataCorrente(AprovadoAplicacao.filtroHistorico.getDataCorrente().addDays(1));
					break;
				case 2:
					AprovadoAplicacao.filtroHistorico.setDataCorrente(AprovadoAplicacao.filtroHistorico.getDataCorrente().addDays(7));
					break;
				case 3:
					AprovadoAplicacao.filtroHistorico.setDataCorrente(AprovadoAplicacao.filtroHistorico.getDataCorrente().proximoMes());
					break;
				default:
					break;
				}
				
				carregarPeriodo(false);
				
			}

		});
		
		// A materia counts as chosen only when present with an id above zero. A null or
		// non-positive id shows the all-materias label.
		if (AprovadoAplicacao.filtroHistorico.getMateria() != null && AprovadoAplicacao.filtroHistorico.getMateria().getId() > 0) {
			this.tituloFiltroMateria.setText(AprovadoAplicacao.filtroHistorico.getMateria().getNome());
		} else {
			this.tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));
		}
		
		// The conteudo label is hidden rather than given an "all" text when no conteudo with a
		// positive id is set.
		if (AprovadoAplicacao.filtroHistorico.getConteudo() != null && AprovadoAplicacao.filtroHistorico.getConteudo().getId() > 0) {
			this.tituloFiltroConteudo.setText(AprovadoAplicacao.filtroHistorico.getConteudo().getNome());
			this.tituloFiltroConteudo.setVisibility(View.VISIBLE);
		} else {
			this.tituloFiltroConteudo.setVisibility(View.GONE);
		}
		
		this.lyAbaPeriodo = (LinearLayout) vwTela.findViewById(R.id.lyAbaPeriodo);
		this.rbPeriodoDia = (RadioButton) vwTela.findViewById(R.id.rbPeriodoDia);
		this.rbPeriodoSemana = (RadioButton) vwTela.findViewById(R.id.rbPeriodoSemana);
		this.rbPeriodoMes = (RadioButton) vwTela.findViewById(R.id.rbPeriodoMes);
		this.rbPeriodoTotal = (RadioButton) vwTela.findViewById(R.id.rbPeriodoTotal);

		// Type 4, a custom range from the dialog, has no radio button of its own, so every button
		// is unchecked.
		switch (AprovadoAplicacao.filtroHistorico.getPeriodoTipo()) {
		case 1:
			this.rbPeriodoDia.setChecked(true);
			break;
		case 2:
			this.rbPeriodoSemana.setChecked(true);
			break;
		case 3:
			this.rbPeriodoMes.setChecked(true);
			break;
		case 4:
			this.rbPeriodoDia.setChecked(false);
			this.rbPeriodoSemana.setChecked(false);
			this.rbPeriodoMes.setChecked(false);
			this.rbPeriodoTotal.setChecked(false);
			break;
		case 5:
			this.rbPeriodoTotal.setChecked(true);
			break;
		default:
			break;
		}
		
		// The radio buttons change only the period type and keep dataCorrente. Switching from day
		// to month therefore shows the month containing the day being viewed.
		this.rbPeriodoDia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroHistorico.setPeriodoTipo(1);
				
				carregarPeriodo(false);
			}
		});
		
		this.rbPeriodoSemana.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroHistorico.setPeriodoTipo(2);

				carregarPeriodo(false);
			}
		});
		
		this.rbPeriodoMes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroHistorico.setPeriodoTipo(3);

				carregarPeriodo(false);
			}
		});
		
		this.rbPeriodoTotal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroHistorico.setPeriodoTipo(5);

				carregarPeriodo(false);
			}
		});
		
		// true skips loading here, because onResume follows onCreateView in the fragment lifecycle
		// and calls carregarLista itself. This avoids loading twice.
		this.carregarPeriodo(true);

		this.titulo = getString(R.string.historico_titulo);
		getActivity().setTitle(titulo);
		// Required so onCreateOptionsMenu is called and the share, filter and new-item entries
		// appear.
		setHasOptionsMenu(true);

		return this.vwTela;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// When a sync is pending and automatic sync is on, the empty view is hidden and a sync is
		// started. The list loads here only when sincronizar returns false. With automatic sync
		// off, the pending flag is cleared, the user is told sync is disabled, and the list loads.
		if (AprovadoAplicacao.sincronizacaoNecessaria) {
			if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado()) {
				svListaVazia.setVisibility(View.GONE);
				if (!AprovadoAplicacao.getInstance().sincronizar(getActivity())) this.carregarLista();
			} else {
				AprovadoAplicacao.sincronizacaoNecessaria = false;
				Toast.makeText(getActivity(), getString(R.string.mensagem_sincronizacao_desativada), Toast.LENGTH_LONG).show();
				this.carregarLista();
			}
		} else this.carregarLista();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.lista_com_compartilhar, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Each handled item returns true. Other items fall through to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retorno;
		
		switch (item.getItemId()) {
		case R.id.menuNovoItem:
			
			Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());

			if (atividadeAtiva != null && atividadeAtiva.getIsAtiva()) {					
				Intent irParaNovoCadastro = new Intent(getActivity(), AtividadeCadastrarEditar.class);
				startActivity(irParaNovoCadastro);
			} else {
				getFragmentManager().beginTransaction()
						.replace(R.id.aba_conteudo, new AtividadeCadastrarEditarAba())
						.commit();
			}

			retorno = true;
			
			break;
		case R.id.compartilharItem:

			// Before the screenshot, the period arrows are hidden and lnAplicativoTitulo is made
			// visible so the captured image shows the title and not the arrows.
			this.anteriorPeriodo.setVisibility(View.GONE);
			this.proximoPeriodo.setVisibility(View.GONE);

			this.lnAplicativoTitulo.setVisibility(View.VISIBLE);
			try {
				// gerarSalvarScreenshot returns a string that is parsed into the Uri shared as a
				// PNG through a chooser. Any exception is reported with a user-facing message, and
				// execution continues to the view restoration below.
				Uri uri = Uri.parse(UtilitarioAplicacao.gerarSalvarScreenshot(getActivity(), this.vwTela, null));
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				share.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
				share.setType("image/png");
				startActivity(Intent.createChooser(share, getResources().getText(R.string.compartilhar_titulo)));
			} catch (Exception ex) {
				UtilitarioAplicacao.getInstance().publicarMensagemErro(ex.getMessage(), "Histórico" , getActivity(), getString(R.string.erro_compartilhar_mensagem_usuario));
			}
			
			// Arrows are restored only for types other than 4 and 5, matching what carregarPeriodo
			// shows. The title goes back to INVISIBLE, which keeps its layout space.
			if (AprovadoAplicacao.filtroHistorico.getPeriodoTipo() != 4 && AprovadoAplicacao.filtroHistorico.getPeriodoTipo() != 5) {
				this.anteriorPeriodo.setVisibility(View.VISIBLE);
				this.proximoPeriodo.setVisibility(View.VISIBLE);
			}
			
			this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);

			retorno = true;
			
			break;
		case R.id.menuFiltrarListagem:
			
			// The dialog receives the current filter as arguments. Materia and conteudo ids are
			// sent only when positive, and dates are sent as epoch milliseconds only when set, so
			// the dialog can tell an absent value from a chosen one.
			if (this.dlFiltro != null) this.dlFiltro.dismiss();
			this.dlFiltro = new AtividadeFiltroDialogFragment();
			Bundle argumentos = new Bundle();

			argumentos.putInt("PeriodoSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroHistorico.getPeriodoTipo());

			if (AprovadoAplicacao.filtroHistorico.getMateria() != null && AprovadoAplicacao.filtroHistorico.getMateria().getId() > 0) {
				argumentos.putLong("MateriaIdSelecionadaAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroHistorico.getMateria().getId());
			}

			if (AprovadoAplicacao.filtroHistorico.getConteudo() != null && AprovadoAplicacao.filtroHistorico.getConteudo().getId() > 0) {
				argumentos.putLong("ConteudoIdSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroHistorico.getConteudo().getId());
			}

			if (AprovadoAplicacao.filtroHistorico.getDataInicio() != null) argumentos.putLong("DataInicioAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroHistorico.getDataInicio().getTimeInMillis());
			if (AprovadoAplicacao.filtroHistorico.getDataFinal() != null) argumentos.putLong("DataFinalAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroHistorico.getDataFinal().getTimeInMillis());

			argumentos.putString("TituloAtividadeFiltroDialogFragment", this.getString(R.string.historico_titulo));
			// 31 is passed through as is in the ExibirFiltros argument, which the dialog reads.
			argumentos.putInt("ExibirFiltrosAtividadeFiltroDialogFragment", 31);
			
			this.dlFiltro.setArguments(argumentos);

			this.dlFiltro.setCancelable(true);
			// Makes the dialog's result arrive in onActivityResult with requestCode DIALOG_FILTRO.
			this.dlFiltro.setTargetFragment(this.fragment, DIALOG_FILTRO);
			this.dlFiltro.show(getFragmentManager(), getString(R.string.historico_titulo));
			
			retorno = true;
			
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		
		return retorno;
		
	}

	/**
	 * Loads the history for the current filter. The Boolean parameters are not read, and execute()
	 * is called without any.
	 */
	private class CarregandoTask extends AsyncTask<Boolean, Integer, ArrayList<HistoricoCategoria>> {
		
		@Override
		protected ArrayList<HistoricoCategoria> doInBackground(Boolean... parametros) {
			ArrayList<HistoricoCategoria> listaHistorico = null;
			
			try {
				FragmentActivity activity = getActivity();
				
				AtividadeBus bus = new AtividadeBus(activity.getApplicationContext());
				listaHistorico = bus.ListarHistorico(AprovadoAplicacao.filtroHistorico);

				adapter = new HistoricoItemAdapter(getActivity(), listaHistorico);
			} catch (Exception ex) {
				UtilitarioAplicacao.ocorreuErroTenteNovamente = true;
				listaHistorico = null;
			}
			
			return listaHistorico;
		}

		protected void onPostExecute(ArrayList<HistoricoCategoria> result) {

			// The adapter is attached before groups are expanded, because expandGroup works on the
			// groups of the current adapter.
			lista.setAdapter(adapter);
	
			// A failed load returns null. It is replaced by an empty list so the expand loop and
			// the empty-view branch below run without special cases.
			if (result == null) result = new ArrayList<HistoricoCategoria>();
			
			// Expand all groups
			int count = result.size();
			for (int i = 0; i < count; i++) {
				lista.expandGroup(i);
			}
			
			// A non-empty result shows the list. An empty one shows svListaVazia instead.
			if (result != null && result.size() > 0) {
				lista.setVisibility(View.VISIBLE);
				svListaVazia.setVisibility(View.GONE);
			} else {
				lista.setVisibility(View.GONE);
				svListaVazia.setVisibility(View.VISIBLE);
			}

			// Re-enables the period buttons that carregarLista disabled, so no new period can be
			// picked while a load is running.
			rbPeriodoDia.setEnabled(true);
			rbPeriodoMes.setEnabled(true);
			rbPeriodoSemana.setEnabled(true);
			rbPeriodoTotal.setEnabled(true);
			
			lyCarregando.setVisibility(View.GONE);
			
			// The error flag is static on UtilitarioAplicacao. It is cleared before the toast so
			// the message shows once, and the toast is skipped when the fragment is no longer
			// attached.
			if (UtilitarioAplicacao.ocorreuErroTenteNovamente) {
				UtilitarioAplicacao.ocorreuErroTenteNovamente = false;
				if (getActivity() != null) Toast.makeText(getActivity(), getActivity().getString(R.string.erro_tente_novamente), Toast.LENGTH_LONG).show();
			}

		}

	}
	
	/**
	 * Hides the list, the empty view and the period tabs, and then either opens help or starts a
	 * load. When help is switched on, it is turned off, saved, and the help screen opens without
	 * loading. Returning to this screen triggers onResume, which loads with help now off.
	 */
	private void carregarLista() {
		this.lista.setVisibility(View.GONE);
		this.svListaVazia.setVisibility(View.GONE);
		this.lyAbaPeriodo.setVisibility(View.GONE);
		
		ConfiguracoesGerais configuracao;
		if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAjudaLigada()) {
			configuracao = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
			configuracao.setAjudaLigada(false);
			AprovadoAplicacao.getInstance().setConfiguracoesGerais(configuracao, getActivity());

			Intent irParaAjuda = new Intent(getActivity(), AjudaTelaListarPaginas.class);
			irParaAjuda.putExtra("TituloAjudaTelaListarPaginas", titulo);
			startActivity(irParaAjuda);
		} else {
			// The period tabs reappear only when the abas-filtro setting is on. The buttons stay
			// disabled until onPostExecute.
			if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAbasFiltroLigado()) this.lyAbaPeriodo.setVisibility(View.VISIBLE);
			this.rbPeriodoDia.setEnabled(false);
			this.rbPeriodoMes.setEnabled(false);
			this.rbPeriodoSemana.setEnabled(false);
			this.rbPeriodoTotal.setEnabled(false);
			this.lyCarregando.setVisibility(View.VISIBLE);
			CarregandoTask task = new CarregandoTask();
			task.execute();
		}		
	}

	/**
	 * Derives dataInicio and dataFinal from the period type and dataCorrente, and sets the arrows
	 * and the period title. Type 4 keeps the dates the dialog set, and type 5 clears them. With
	 * telaInicial true, the list is not reloaded.
	 */
	public void carregarPeriodo(Boolean telaInicial) {

		switch (AprovadoAplicacao.filtroHistorico.getPeriodoTipo()) {
		case 1:
			this.anteriorPeriodo.setVisibility(View.VISIBLE);
			this.proximoPeriodo.setVisibility(View.VISIBLE);
			// Day view: inicio() and fim() of the same date bound a single day.
			AprovadoAplicacao.filtroHistorico.setDataInicio(AprovadoAplicacao.filtroHistorico.getDataCorrente().inicio());
			AprovadoAplicacao.filtroHistorico.setDataFinal(AprovadoAplicacao.filtroHistorico.getDataCorrente().fim());
			this.tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroHistorico.getDataCorrente().formatado(getText(R.string.formato_data)));
			break;
		case 2:
			this.anteriorPeriodo.setVisibility(View.VISIBLE);
			this.proximoPeriodo.setVisibility(View.VISIBLE);
			// Same week arithmetic as in onCreateView. Example: getDay() = 5 with primeiroDaSemana
			// = 1 gives offsets -4 and 2. Those are not above zero, so the week runs from four
			// days before the reference date to two days after it.
			int primeiroDaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1;
			int diferencaDeDatas = 0 - AprovadoAplicacao.filtroHistorico.getDataCorrente().getDay() + primeiroDaSemana;
			int diferencaDeDatas2 = 6 - AprovadoAplicacao.filtroHistorico.getDataCorrente().getDay() + primeiroDaSemana;
			if (diferencaDeDatas > 0) { diferencaDeDatas -= 7; diferencaDeDatas2 -= 7; }
			AprovadoAplicacao.filtroHistorico.setDataInicio(AprovadoAplicacao.filtroHistorico.getDataCorrente().addDays(diferencaDeDatas).inicio());
			AprovadoAplicacao.filtroHistorico.setDataFinal(AprovadoAplicacao.filtroHistorico.getDataCorrente().addDays(diferencaDeDatas2).fim());
			this.tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroHistorico.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroHistorico.getDataFinal().formatado(getText(R.string.formato_data)));
			break;
		case 3:
			this.anteriorPeriodo.setVisibility(View.VISIBLE);
			this.proximoPeriodo.setVisibility(View.VISIBLE);
			// Month view spans from the start of the first day to the end of the last day of
			// dataCorrente's month.
			AprovadoAplicacao.filtroHistorico.setDataInicio(AprovadoAplicacao.filtroHistorico.getDataCorrente().primeiroDiaMes().inicio());
			AprovadoAplicacao.filtroHistorico.setDataFinal(AprovadoAplicacao.filtroHistorico.getDataCorrente().ultimoDiaMes().fim());
			this.tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroHistorico.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroHistorico.getDataFinal().formatado(getText(R.string.formato_data)));
			break;
		case 4:
			this.anteriorPeriodo.setVisibility(View.GONE);
			this.proximoPeriodo.setVisibility(View.GONE);

			// Picks the title by which custom bounds exist: none gives "all atividades", both give
			// a range, and one gives "starting at" or "up to" that date.
			boolean temDataInicio = false;
			boolean temDataFinal = false;

			if (AprovadoAplicacao.filtroHistorico.getDataInicio() != null) temDataInicio = true;
			if (AprovadoAplicacao.filtroHistorico.getDataFinal() != null) temDataFinal = true;

			if (!temDataInicio && !temDataFinal) {
				this.tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_todas_atividades));
			} else if (temDataInicio && temDataFinal) {
				// Compares the formatted strings, so a start and end on the same calendar day show
				// as one date even when their times differ.
				if (AprovadoAplicacao.filtroHistorico.getDataInicio().formatado(getText(R.string.formato_data)).equals(AprovadoAplicacao.filtroHistorico.getDataFinal().formatado(getText(R.string.formato_data)))) {
					this.tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroHistorico.getDataInicio().formatado(getText(R.string.formato_data)));
				} else {
					this.tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroHistorico.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroHistorico.getDataFinal().formatado(getText(R.string.formato_data)));
				}
			} else if (temDataInicio) {
				this.tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + AprovadoAplicacao.filtroHistorico.getDataInicio().formatado(getText(R.string.formato_data)));
			} else if (temDataFinal) {
				this.tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + AprovadoAplicacao.filtroHistorico.getDataFinal().formatado(getText(R.string.formato_data)));
			}
			break;
		case 5:
			this.anteriorPeriodo.setVisibility(View.GONE);
			this.proximoPeriodo.setVisibility(View.GONE);
			// Total view clears both bounds, which the query then receives as null.
			AprovadoAplicacao.filtroHistorico.setDataInicio(null);
			AprovadoAplicacao.filtroHistorico.setDataFinal(null);
			this.tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_todas_atividades));
			break;
		default:
			break;
		}
		
		if (!telaInicial) this.carregarLista();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case DIALOG_FILTRO:
			this.dlFiltro = null;
			if (resultCode == Activity.RESULT_OK) {
				
				try {
					// The period comes back as a serializable extra and is parsed from its text. A
					// value that fails to parse leaves the previous period type in place.
					int periodoSelecionado = Integer.valueOf(data.getSerializableExtra("PeriodoSelecionadoAtividadeFiltroDialogFragment").toString());
					AprovadoAplicacao.filtroHistorico.setPeriodoTipo(periodoSelecionado);
				} catch (NumberFormatException ex) {}

				// The materia is overwritten even when the extra is null, which resets the filter
				// to all materias. The conteudo below is treated the same way.
				AprovadoAplicacao.filtroHistorico.setMateria((Materia) data.getSerializableExtra("MateriaSelecionadaAtividadeFiltroDialogFragment"));
				if (AprovadoAplicacao.filtroHistorico.getMateria() != null && AprovadoAplicacao.filtroHistorico.getMateria().getId() > 0) {
					this.tituloFiltroMateria.setText(AprovadoAplicacao.filtroHistorico.getMateria().getNome());
				} else {
					this.tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));
				}

				AprovadoAplicacao.filtroHistorico.setConteudo((Conteudo) data.getSerializableExtra("ConteudoSelecionadoAtividadeFiltroDialogFragment"));
				if (AprovadoAplicacao.filtroHistorico.getConteudo() != null && AprovadoAplicacao.filtroHistorico.getConteudo().getId() > 0) {
					this.tituloFiltroConteudo.setText(AprovadoAplicacao.filtroHistorico.getConteudo().getNome());
					this.tituloFiltroConteudo.setVisibility(View.VISIBLE);
				} else {
					this.tituloFiltroConteudo.setVisibility(View.GONE);
				}

				// Only types 4 and 5 take their dates from here. Types 1 to 3 get their range
				// recomputed from dataCorrente by carregarPeriodo.
				if (AprovadoAplicacao.filtroHistorico.getPeriodoTipo() == 5) {
					AprovadoAplicacao.filtroHistorico.setDataInicio(null);
					AprovadoAplicacao.filtroHistorico.setDataFinal(null);
				} else if (AprovadoAplicacao.filtroHistorico.getPeriodoTipo() == 4) {

					try {
						// A missing extra or a non-positive value clears the start date. A
						// positive value is widened to the start of its day. A value that fails to
						// parse leaves the previous start date.
						if (data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment") != null) {
							long dataInicioSelecionada = Long.valueOf(data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment").toString());
							if (dataInicioSelecionada > 0) {
								AprovadoAplicacao.filtroHistorico.setDataInicio(new DataCalendario(dataInicioSelecionada).inicio());
							} else {
								AprovadoAplicacao.filtroHistorico.setDataInicio(null);
							}
						} else {
							AprovadoAplicacao.filtroHistorico.setDataInicio(null);
						}
					} catch (NumberFormatException ex) {}

					try {
						// Same handling for the end date, widened to the end of its day.
						if (data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment") != null) {
							long dataFinalSelecionada = Long.valueOf(data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment").toString());
							if (dataFinalSelecionada > 0) {
								AprovadoAplicacao.filtroHistorico.setDataFinal(new DataCalendario(dataFinalSelecionada).fim());
							} else {
								AprovadoAplicacao.filtroHistorico.setDataFinal(null);
							}
						} else {
							AprovadoAplicacao.filtroHistorico.setDataFinal(null);
						}
					} catch (NumberFormatException ex) {}

				}
				
				// Brings the radio buttons in line with the period the dialog chose. As in
				// onCreateView, type 4 unchecks them all.
				switch (AprovadoAplicacao.filtroHistorico.getPeriodoTipo()) {
				case 1:
					this.rbPeriodoDia.setChecked(true);
					break;
				case 2:
					this.rbPeriodoSemana.setChecked(true);
					break;
				case 3:
					this.rbPeriodoMes.setChecked(true);
					break;
				case 4:
					this.rbPeriodoDia.setChecked(false);
					this.rbPeriodoSemana.setChecked(false);
					this.rbPeriodoMes.setChecked(false);
					this.rbPeriodoTotal.setChecked(false);
					break;
				case 5:
					this.rbPeriodoTotal.setChecked(true);
					break;
				default:
					break;
				}

				// Recomputes the range and title for the new filter and reloads the list.
				this.carregarPeriodo(false);
			}
			
			break;

		default:
			break;
		}

	}
	
    @Override
    public void onStart() {
        super.onStart();
        
        // "&cd" sets the screen name used by later hits, and an app-view hit is then sent under
        // it.
        tracker.set("&cd", "Histórico");
        tracker.send(MapBuilder.createAppView().build());
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // Restores the screen name from R.string.com_velreno_aprovado_AprovadoInicio so later
        // hits are not tagged as this screen.
        tracker.set("&cd", getString(R.string.com_velreno_aprovado_AprovadoInicio));
        tracker.send(MapBuilder.createAppView().build());
    }

}

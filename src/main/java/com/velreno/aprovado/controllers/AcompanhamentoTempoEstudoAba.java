/*
 * Shows how study time splits up over a chosen period as a pie chart, with a list legend and a
 * total duration, inside a fragment. The period, subject and content filter lives in the static
 * AprovadoAplicacao.filtroTempoEstudo, so it is shared with other code and outlives this fragment.
 * onCreateView prepares that filter, sets up the views and calls carregarPeriodo(true), which only
 * sets the date range and title; the first data load comes from onResume through carregarLista.
 * Later, the arrows, the period radio buttons and the filter dialog result change the filter and
 * call carregarPeriodo(false), which starts a CarregandoTask. That task queries AtividadeBus off
 * the UI thread and then fills the legend, the chart and the total.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.AcompanhamentoLegendaItemAdapter;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class AcompanhamentoTempoEstudoAba extends Fragment
{
	private View vwTela;
	private ScrollView svTela;
	private RadioButton rbPeriodoDia;
	private RadioButton rbPeriodoSemana;
	private RadioButton rbPeriodoMes;
	private RadioButton rbPeriodoTotal;
	private TextView tvDuracaoTotal;
	private RelativeLayout rlGrafico;
	private ListView legenda;
	private RelativeLayout rlListaVazia;
	private LinearLayout lnAplicativoTitulo;
	private TextView tituloFiltroMateria;
	private TextView tituloFiltroConteudo;
	private TextView tituloFiltroPeriodo;
	private LinearLayout lyAbaPeriodo;
	private LinearLayout lyCarregando;
	private LinearLayout lnDuracaoTotal;
	private ImageView anteriorPeriodo;
	private ImageView proximoPeriodo;
	
	/**
	 * Kept so that opening the filter again dismisses any open dialog first; onActivityResult sets
	 * it back to null.
	 */
	private DialogFragment dlFiltro;
	/**
	 * Same object as this; used as the filter dialog's target so its result comes back to
	 * onActivityResult.
	 */
	private Fragment fragment;
	private EasyTracker tracker;
	private String titulo;
	/**
	 * Source of the study time items, queried in CarregandoTask.doInBackground.
	 */
	private AtividadeBus bus;
	/**
	 * Last toast shown from the chart, kept so the next tap or onPause can cancel it instead of
	 * letting toasts stack.
	 */
	public Toast msgItemGrafico;
	/**
	 * Sum of the item values for the list on screen; gerarGrafico and onPostExecute both rebuild
	 * it from scratch.
	 */
	private long duracaoTotal;
	
	/**
	 * Request code used to tell the filter dialog's result apart in onActivityResult.
	 */
	public static final int DIALOG_FILTRO = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		//Obter a view do Fragment
		vwTela = inflater.inflate(R.layout.acomp_tempo_estudo_aba, container,
				false);
		
		//Guardar referência ao Fragment
		fragment = this;
		
		// Obtained here because onStart and onStop use it, and the fragment lifecycle runs
		// onCreateView before onStart.
		tracker = EasyTracker.getInstance(getActivity());
		
		//Novos Filtros por data.
		if (AprovadoAplicacao.filtroTempoEstudo == null)
		{
			// The filter is created only on the first visit; later visits reuse the saved period
			// and dates.
			AprovadoAplicacao.filtroTempoEstudo = new ListaFiltro();
			AprovadoAplicacao.filtroTempoEstudo.setPeriodoTipo(2); //Inicializar com a semana
		}
		
		// With no current date yet, the period starts from today.
		if (AprovadoAplicacao.filtroTempoEstudo.getDataCorrente() == null)
		{
			AprovadoAplicacao.filtroTempoEstudo.setDataCorrente(new DataCalendario(Calendar.getInstance()));
			if (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo() == 2)
			{
				DataCalendario dc = AprovadoAplicacao.filtroTempoEstudo.getDataCorrente();
				//Obter a Semana
				int primeiroDiaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana()-1;
				// These offsets are one higher than those in carregarPeriodo, and addDays(dia - 1)
				// takes the one back off, so the result is the same seven-day span, with ultdia
				// always six days after dia.
				int dia = 1 - dc.getDay() + primeiroDiaSemana;
				int ultdia = 7 - dc.getDay() + primeiroDiaSemana;
				if (dia > 1) { dia -= 7; ultdia -= 7; }
				AprovadoAplicacao.filtroTempoEstudo.setDataInicio(dc.addDays(dia - 1).inicio());
				AprovadoAplicacao.filtroTempoEstudo.setDataFinal(dc.addDays(ultdia - 1).fim());
				// Only dataCorrente is kept from this block, because carregarPeriodo(true) below
				// recomputes dataInicio and dataFinal from it.
				AprovadoAplicacao.filtroTempoEstudo.setDataCorrente(dc);
			}
		}
		
		//Inicializando visual
		lnAplicativoTitulo = (LinearLayout) vwTela.findViewById(R.id.lnAplicativoTitulo);
		lnDuracaoTotal = (LinearLayout) vwTela.findViewById(R.id.lnDuracaoTotal);

		rlListaVazia = (RelativeLayout)vwTela.findViewById(R.id.rlListaVazia);
		tituloFiltroMateria = (TextView) vwTela.findViewById(R.id.tituloFiltroMateria);
		tituloFiltroConteudo = (TextView) vwTela.findViewById(R.id.tituloFiltroConteudo);
		tituloFiltroPeriodo = (TextView) vwTela.findViewById(R.id.tituloFiltroPeriodo);
		anteriorPeriodo = (ImageView) vwTela.findViewById(R.id.anteriorPeriodo);
		proximoPeriodo = (ImageView) vwTela.findViewById(R.id.proximoPeriodo);
		tituloFiltroMateria = (TextView) vwTela.findViewById(R.id.tituloFiltroMateria);
		tituloFiltroConteudo = (TextView) vwTela.findViewById(R.id.tituloFiltroConteudo);
		tituloFiltroPeriodo = (TextView) vwTela.findViewById(R.id.tituloFiltroPeriodo);
		anteriorPeriodo = (ImageView) vwTela.findViewById(R.id.anteriorPeriodo);
		proximoPeriodo = (ImageView) vwTela.findViewById(R.id.proximoPeriodo);
		rlGrafico = (RelativeLayout)vwTela.findViewById(R.id.grafico); 
		tvDuracaoTotal = (TextView)vwTela.findViewById(R.id.tvDuracaoTotal);
		lyCarregando = (LinearLayout) vwTela.findViewById(R.id.lyCarregando);
		svTela = (ScrollView) vwTela.findViewById(R.id.svTela);
		
		//Obter Atividade
		bus = new AtividadeBus(getActivity().getApplicationContext());
		
		//Obter Legenda
		legenda = (ListView)vwTela.findViewById(R.id.legenda);
		
		//Listeners para navegar entre o período
		anteriorPeriodo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Moves the current date back one step for the period type. Custom (4) and All (5)
				// fall through unchanged; their arrows are hidden in any case.
				switch (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo())
				{
					case 1: //Dia
						AprovadoAplicacao.filtroTempoEstudo.setDataCorrente(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().addDays(-1));
						break;
					case 2: //Semana
						AprovadoAplicacao.filtroTempoEstudo.setDataCorrente(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().addDays(-7));
						break;
					case 3: //Mes
						AprovadoAplicacao.filtroTempoEstudo.setDataCorrente(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().anteriorMes());
						break;
				}
				carregarPeriodo(false);
			}
		});
		
		proximoPeriodo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Forward counterpart of the previous-period listener: one day, seven days or the
				// next month. carregarPeriodo then turns the new current date into start and end
				// dates.
				switch (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo())
				{
					case 1: //Dia
						AprovadoAplicacao.filtroTempoEstudo.setDataCorrente(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().addDays(+1));
						break;
					case 2: //Semana
						AprovadoAplicacao.filtroTempoEstudo.setDataCorrente(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().addDays(+7));
						break;
					case 3: //Mes
						AprovadoAplicacao.filtroTempoEstudo.setDataCorrente(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().proximoMes());
						break;
				}
				carregarPeriodo(false);
			}
		});
		
		//Atualizando o título já de cara
		if (AprovadoAplicacao.filtroTempoEstudo.getMateria() != null && AprovadoAplicacao.filtroTempoEstudo.getMateria().getId() > 0)
			tituloFiltroMateria.setText(AprovadoAplicacao.filtroTempoEstudo.getMateria().getNome());
		else
			tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));
		
		if (AprovadoAplicacao.filtroTempoEstudo.getConteudo() != null && AprovadoAplicacao.filtroTempoEstudo.getConteudo().getId() > 0)
		{
			tituloFiltroConteudo.setText(AprovadoAplicacao.filtroTempoEstudo.getConteudo().getNome());
			tituloFiltroConteudo.setVisibility(View.VISIBLE);
		}
		else
			tituloFiltroConteudo.setVisibility(View.GONE);
		
		//Abas períodos do acompanhamento
		lyAbaPeriodo = (LinearLayout) vwTela.findViewById(R.id.lyAbaPeriodo);
		rbPeriodoDia = (RadioButton) vwTela.findViewById(R.id.rbPeriodoDia);
		rbPeriodoSemana = (RadioButton) vwTela.findViewById(R.id.rbPeriodoSemana);
		rbPeriodoMes = (RadioButton) vwTela.findViewById(R.id.rbPeriodoMes);
		rbPeriodoTotal = (RadioButton) vwTela.findViewById(R.id.rbPeriodoTotal);
		//Selecionando de acordo com o período atual
		switch (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo())
		{
			case 1: //Dia
				rbPeriodoDia.setChecked(true);
				break;
			case 2: //Semana
				rbPeriodoSemana.setChecked(true);
				break;
			case 3: //Mes
				rbPeriodoMes.setChecked(true);
				break;
			case 4: //Custom
				rbPeriodoDia.setChecked(false);
				rbPeriodoSemana.setChecked(false);
				rbPeriodoMes.setChecked(false);
				rbPeriodoTotal.setChecked(false);
				break;
			case 5: //Todos
				rbPeriodoTotal.setChecked(true);
				break;
		}	
		
		// Changing the period type keeps dataCorrente, so switching from week to day shows the
		// current date itself, not the first day of the week.
		rbPeriodoDia.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AprovadoAplicacao.filtroTempoEstudo.setPeriodoTipo(1);
				carregarPeriodo(false);
			}
		});
		
		rbPeriodoSemana.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AprovadoAplicacao.filtroTempoEstudo.setPeriodoTipo(2);
				carregarPeriodo(false);
			}
		});
		
		rbPeriodoMes.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AprovadoAplicacao.filtroTempoEstudo.setPeriodoTipo(3);
				carregarPeriodo(false);
			}
		});
		
		rbPeriodoTotal.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AprovadoAplicacao.filtroTempoEstudo.setPeriodoTipo(5);
				carregarPeriodo(false);
			}
		});
		
		
		//Carregar o período
		carregarPeriodo(true);
		
		//Configurando a exibição do título do app
		titulo = getString(R.string.acompanhamento_tempoestudo_titulo);
		getActivity().setTitle(titulo);
		
		//Configura o uso do menu
		setHasOptionsMenu(true);
		
		//Retornando o Layout
		return vwTela;
	}
	
	/**
	 * Loads data on every resume, including the first display and the return from the help screen
	 * that carregarLista may open.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		carregarLista();
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) 
	{
		inflater.inflate(R.menu.lista_com_compartilhar, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	//Chamar Task para carregar o valor
	private void carregarLista()
	{
		//Esconder ListView
		legenda.setVisibility(View.GONE);
		// Everything is hidden before the load. onPostExecute shows the chart or the empty-list
		// panel again, depending on the result.
		rlGrafico.setVisibility(View.GONE);
		rlListaVazia.setVisibility(View.GONE);
		lyAbaPeriodo.setVisibility(View.GONE);
		lnDuracaoTotal.setVisibility(View.GONE);
		
		// The help screen is shown only once. The setting is turned off and saved before the help
		// activity starts, and no load happens on this call; when the user comes back, onResume
		// runs again with help off and loads the data.
		if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAjudaLigada())
		{
			ConfiguracoesGerais configuracao = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
			configuracao.setAjudaLigada(false);
			AprovadoAplicacao.getInstance().setConfiguracoesGerais(configuracao, this.getActivity());
			
			//Ajuda
			Intent i = new Intent(this.getActivity(), AjudaTelaListarPaginas.class);
			i.putExtra("TituloAjudaTelaListarPaginas",this.titulo );
			
			startActivity(i);
		}
		else
		{
			//Exibir o elemento de período se for exigido
	 		if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAbasFiltroLigado())
	 			lyAbaPeriodo.setVisibility(View.VISIBLE);
			
	 		//Retirando a possibilidade da pessoa alterar o período durante o carregamento
	 		rbPeriodoDia.setEnabled(false);
	 		// The period buttons stay disabled until onPostExecute, so a period change can't start
	 		// a second load while one is running.
	 		rbPeriodoMes.setEnabled(false);
	 		rbPeriodoSemana.setEnabled(false);
	 		rbPeriodoTotal.setEnabled(false);
	 		
			//Exibir progress circle
			lyCarregando.setVisibility(View.VISIBLE);
			
			//Call da Task
			CarregandoTask it = new CarregandoTask();
			// The Boolean argument only fills the AsyncTask parameter; doInBackground reads the
			// shared filter directly.
			it.execute(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.menuFiltrarListagem:
				// The dialog gets the current period, any subject or content id above 0, and any
				// start and end dates as millis. It sends its choice back through onActivityResult
				// because of the target fragment and request code set below.
				if (dlFiltro != null)
					dlFiltro.dismiss();
				dlFiltro = new AtividadeFiltroDialogFragment();
				
				//Verificar os Argumentos
				Bundle b =  new Bundle();
				b.putInt("PeriodoSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo());
				if (AprovadoAplicacao.filtroTempoEstudo.getMateria() != null && AprovadoAplicacao.filtroTempoEstudo.getMateria().getId() > 0)
					b.putLong("MateriaIdSelecionadaAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroTempoEstudo.getMateria().getId());
				if (AprovadoAplicacao.filtroTempoEstudo.getConteudo() != null && AprovadoAplicacao.filtroTempoEstudo.getConteudo().getId() > 0)
					b.putLong("ConteudoIdSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroTempoEstudo.getConteudo().getId());													
				if (AprovadoAplicacao.filtroTempoEstudo.getDataInicio() != null)
						b.putLong("DataInicioAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroTempoEstudo.getDataInicio().getTimeInMillis());
				if (AprovadoAplicacao.filtroTempoEstudo.getDataFinal() != null)
					b.putLong("DataFinalAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroTempoEstudo.getDataFinal().getTimeInMillis());
				//Título para as opções de filtro
				b.putString("TituloAtividadeFiltroDialogFragment", getString(R.string.acompanhamento_tempoestudo_titulo));
				//Configura para execibir todos os filtros
				b.putInt("ExibirFiltrosAtividadeFiltroDialogFragment", 31);
				
				dlFiltro.setArguments(b);
				
				dlFiltro.setCancelable(true);
				dlFiltro.setTargetFragment(fragment, DIALOG_FILTRO);
				dlFiltro.show(getFragmentManager(), getString(R.string.acompanhamento_tempoestudo_titulo));
				return true;
			
			// Goes to the full activity when an active activity exists. Otherwise it replaces the
			// content in the tab container with the edit fragment.
			case R.id.menuNovoItem:
				Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());
				if (atividadeAtiva != null && atividadeAtiva.getIsAtiva())
				{
					Intent irParaNovoCadastro = new Intent(getActivity(), AtividadeCadastrarEditar .class);				
					startActivity(irParaNovoCadastro);	
				}
				else
					getFragmentManager().beginTransaction().replace(R.id.aba_conteudo, new AtividadeCadastrarEditarAba()).commit();  
				return true;
				
			// The screenshot is taken with the navigation arrows hidden and the app header shown.
			// Afterwards, the arrows return only for periods that use them (not 4 or 5), matching
			// carregarPeriodo, and the header goes back to INVISIBLE.
			case R.id.compartilharItem:
				//Limpando o que NÃO SERÁ EXIBIDO
				//Período
				anteriorPeriodo.setVisibility(View.GONE);
				proximoPeriodo.setVisibility(View.GONE);
				//Cabeçalho
				lnAplicativoTitulo.setVisibility(View.VISIBLE);
				
				// Any failure while taking or sharing the screenshot is reported through
				// publicarMensagemErro with a message for the user. The view state is restored
				// below either way.
				try
				{
					//Obter a imagem
					Uri screenshotUri = Uri.parse(UtilitarioAplicacao.gerarSalvarScreenshot(this.getActivity(), vwTela, svTela));
					//Criando a intent
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
					shareIntent.setType("image/png");
					startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.compartilhar_titulo)));
				}
				catch (Exception exc)
				{
					UtilitarioAplicacao.getInstance().publicarMensagemErro(exc.getMessage(), "Acompanhamento - Tempo de Estudo", getActivity(), getString(R.string.erro_compartilhar_mensagem_usuario));
				}
				
				//Voltando valores
				if (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo() != 4 && AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo() != 5)
				{
					anteriorPeriodo.setVisibility(View.VISIBLE);
					proximoPeriodo.setVisibility(View.VISIBLE);
				}
				//Cabeçalho
				lnAplicativoTitulo.setVisibility(View.INVISIBLE);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Carregar o período após alteração
	 */
	public void carregarPeriodo(Boolean telaInicial)
	{
		// Turns the period type and dataCorrente into dataInicio and dataFinal, sets the period
		// title and shows the arrows only for day, week and month. Custom keeps the dates the
		// dialog set, and All clears both.
		switch (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo())
		{
			case 1: //Dia
				anteriorPeriodo.setVisibility(View.VISIBLE);
				proximoPeriodo.setVisibility(View.VISIBLE);
				//Pegar tudo deste dia
	    		AprovadoAplicacao.filtroTempoEstudo.setDataInicio(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().inicio());
	    		AprovadoAplicacao.filtroTempoEstudo.setDataFinal(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().fim());
				// A single day covers from the start to the end of dataCorrente.
				tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().formatado(getText(R.string.formato_data)));
				break;
				
			case 2: //Semana
				anteriorPeriodo.setVisibility(View.VISIBLE);
				proximoPeriodo.setVisibility(View.VISIBLE);
				//Calcular primeiro e último dia da semana atual
				int primeiroDiaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana()-1;
				// Example: if the first-day setting is 2 (primeiroDiaSemana 1) and getDay() is 0,
				// dia is 1, so both offsets drop by 7 to -6 and 0. The week then ends on the
				// current date. With the setting at 1 and getDay() 3, the offsets are -3 and +3.
				int dia = 0 - AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().getDay() + primeiroDiaSemana;
				int ultdia = 6 - AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().getDay() + primeiroDiaSemana;
				if (dia > 0) { dia -= 7; ultdia -= 7; }
				AprovadoAplicacao.filtroTempoEstudo.setDataInicio(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().addDays(dia).inicio());
				AprovadoAplicacao.filtroTempoEstudo.setDataFinal(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().addDays(ultdia).fim());
				tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroTempoEstudo.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroTempoEstudo.getDataFinal().formatado(getText(R.string.formato_data)));
				break;
				
			case 3: //Mes
				anteriorPeriodo.setVisibility(View.VISIBLE);
				proximoPeriodo.setVisibility(View.VISIBLE);
				// Month runs from the start of its first day to the end of its last day, based on
				// dataCorrente.
				AprovadoAplicacao.filtroTempoEstudo.setDataInicio(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().primeiroDiaMes().inicio());
				AprovadoAplicacao.filtroTempoEstudo.setDataFinal(AprovadoAplicacao.filtroTempoEstudo.getDataCorrente().ultimoDiaMes().fim());
				tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroTempoEstudo.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroTempoEstudo.getDataFinal().formatado(getText(R.string.formato_data)));
				break;
				
			// Custom dates are not recomputed here; they come from the filter dialog, and either
			// one may be null.
			case 4: //Customizado
				anteriorPeriodo.setVisibility(View.GONE);
				proximoPeriodo.setVisibility(View.GONE);
				//Exibir texto com inicio/final
				Boolean temDataInicio = false;
				Boolean temDataFinal = false;

				if (AprovadoAplicacao.filtroTempoEstudo.getDataInicio() != null)
					temDataInicio = true;
				
				if (AprovadoAplicacao.filtroTempoEstudo.getDataFinal() != null)
					temDataFinal = true;

				if (!temDataInicio && !temDataFinal)
					tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_todas_atividades));
				else
				{
					if (temDataInicio && temDataFinal)
					{
						// Dates are compared through their formatted text, so a start and end on
						// the same calendar day show one date instead of a range.
						if (AprovadoAplicacao.filtroTempoEstudo.getDataInicio().formatado(getText(R.string.formato_data)).equals(AprovadoAplicacao.filtroTempoEstudo.getDataFinal().formatado(getText(R.string.formato_data))))
							tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroTempoEstudo.getDataInicio().formatado(getText(R.string.formato_data)));
						else
							tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroTempoEstudo.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroTempoEstudo.getDataFinal().formatado(getText(R.string.formato_data)));
					}
					else if (temDataInicio)
						tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + AprovadoAplicacao.filtroTempoEstudo.getDataInicio().formatado(getText(R.string.formato_data)));
					else if (temDataFinal)
						tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + AprovadoAplicacao.filtroTempoEstudo.getDataFinal().formatado(getText(R.string.formato_data)));
				}
				break;
				
			// Null dates mean no date limit for the query, and the title says all activities.
			case 5: //TODOS
				anteriorPeriodo.setVisibility(View.GONE);
				proximoPeriodo.setVisibility(View.GONE);
				//Definir datas null
				AprovadoAplicacao.filtroTempoEstudo.setDataInicio(null);
				AprovadoAplicacao.filtroTempoEstudo.setDataFinal(null);
				tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_todas_atividades));
				break;
		}
		
		// The initial call skips loading because onResume loads right after onCreateView.
		if (! telaInicial)
			carregarLista();
	}
		
	/**
	 * Applies the filter dialog's result: period, subject and content, plus dates for a custom
	 * period. It then syncs the radio buttons and reloads through carregarPeriodo(false). For day,
	 * week and month, that call rebuilds the dates from dataCorrente, so only custom and all keep
	 * the dates set here.
	 */
	@Override
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode)
		{
		case DIALOG_FILTRO:
			dlFiltro = null;
			if(resultCode == Activity.RESULT_OK)
			{
				//O período foi alterado?
				try
				{
					// The extra is read through toString and parsed; text that isn't a number
					// keeps the previous period type.
					int periodoSelecionado = Integer.valueOf(data.getSerializableExtra("PeriodoSelecionadoAtividadeFiltroDialogFragment").toString());
					AprovadoAplicacao.filtroTempoEstudo.setPeriodoTipo(periodoSelecionado);
				}
				catch (NumberFormatException nExc)
				{
					//Ignorar conversão
				}
					
				// Subject and content are always replaced, so a null extra clears that filter and
				// the label falls back to all subjects or is hidden.
				AprovadoAplicacao.filtroTempoEstudo.setMateria((Materia) data.getSerializableExtra("MateriaSelecionadaAtividadeFiltroDialogFragment"));
				if (AprovadoAplicacao.filtroTempoEstudo.getMateria() != null && AprovadoAplicacao.filtroTempoEstudo.getMateria().getId() > 0)
					tituloFiltroMateria.setText(AprovadoAplicacao.filtroTempoEstudo.getMateria().getNome());
				else
					tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));

				AprovadoAplicacao.filtroTempoEstudo.setConteudo((Conteudo) data.getSerializableExtra("ConteudoSelecionadoAtividadeFiltroDialogFragment"));
				if (AprovadoAplicacao.filtroTempoEstudo.getConteudo() != null && AprovadoAplicacao.filtroTempoEstudo.getConteudo().getId() > 0)
				{
					tituloFiltroConteudo.setText(AprovadoAplicacao.filtroTempoEstudo.getConteudo().getNome());
					tituloFiltroConteudo.setVisibility(View.VISIBLE);
				}
				else
					tituloFiltroConteudo.setVisibility(View.GONE);

				//Verificar período (dia,semana,mes,customizado(calendario) ou todos)
				if (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo() == 5)
				{
					//Definir datas null
					AprovadoAplicacao.filtroTempoEstudo.setDataInicio(null);
		    		// All has no date limits.
		    		AprovadoAplicacao.filtroTempoEstudo.setDataFinal(null);
				}
				//DEFININDO DATAS INICIO E FINAL PERSONALIZADO
				else if (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo() == 4)
				{
					//Dataincio
					try
					{
						// A missing or non-positive millis value clears the start date. If the
						// text doesn't parse, the previous start date stays.
						if (data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment") != null)
						{
							long dataInicioMillis = Long.valueOf(data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment").toString());
							// A positive value is moved to the start of its day, so the whole
							// chosen day is counted.
							if (dataInicioMillis > 0)
							{
								AprovadoAplicacao.filtroTempoEstudo.setDataInicio(new DataCalendario(dataInicioMillis).inicio());
							}
							else
								AprovadoAplicacao.filtroTempoEstudo.setDataInicio(null);
						}
						else
						{
							AprovadoAplicacao.filtroTempoEstudo.setDataInicio(null);
						}
					}
					catch (NumberFormatException nExc)
					{ }
					
					//DataFinal
					try
					{
						// Same rules as the start date. A positive value is moved to the end of
						// its day, so the last day is fully included.
						if (data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment") != null)
						{
							long dataFinalMillis = Long.valueOf(data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment").toString());
							if (dataFinalMillis > 0)
							{
								AprovadoAplicacao.filtroTempoEstudo.setDataFinal(new DataCalendario(dataFinalMillis).fim());
							}
							else
								AprovadoAplicacao.filtroTempoEstudo.setDataFinal(null);
						}
						else
						{
							AprovadoAplicacao.filtroTempoEstudo.setDataFinal(null);
						}
					}
					catch (NumberFormatException nExc)
					{ }
				}
				
				//Selecionando de acordo com o período atual
				switch (AprovadoAplicacao.filtroTempoEstudo.getPeriodoTipo())
				{
					// Same mapping as in onCreateView, so a period chosen in the dialog also shows
					// on the tabs.
					case 1: //Dia
						rbPeriodoDia.setChecked(true);
						break;
					case 2: //Semana
						rbPeriodoSemana.setChecked(true);
						break;
					case 3: //Mes
						rbPeriodoMes.setChecked(true);
						break;
					case 4: //Custom
						rbPeriodoDia.setChecked(false);
						rbPeriodoSemana.setChecked(false);
						rbPeriodoMes.setChecked(false);
						rbPeriodoTotal.setChecked(false);
						break;
					case 5: //Todos
						rbPeriodoTotal.setChecked(true);
						break;
				}
				
				//Recarregar o período e a lista
				carregarPeriodo(false);
			}
			
			break;
		}
	}
	
	/**
	 * Builds the pie chart from the items, one slice and one color renderer per item, in list
	 * order. It also registers click handlers on the chart and the legend that show an item's
	 * title and value text in a toast.
	 */
	private GraphicalView gerarGrafico(final ArrayList<AcompanhamentoItem> itens) 
	{
		//Resetentando Duração Total
		duracaoTotal = 0;
		
		// A null list gives no chart. The caller then only clears the container and shows the
		// empty-list panel.
		if (itens == null)
			return null;
		
    	DefaultRenderer renderer = new DefaultRenderer();
    	CategorySeries valores = new CategorySeries("");
    	// Each item is cast to AcompanhamentoTempoEstudoItem, so the list must hold only that
    	// type. Color.parseColor throws IllegalArgumentException on an unknown color string.
    	for (int i = 0; i < itens.size(); i++)
    	{
    		AcompanhamentoTempoEstudoItem item = (AcompanhamentoTempoEstudoItem) itens.get(i);
    		valores.add(item.getTitulo(), item.getValor());
    		SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
    		seriesRenderer.setColor(Color.parseColor(item.getCor()));
    		seriesRenderer.setDisplayChartValues(false);
    		// Example: items with values 1800 and 3600 leave duracaoTotal at 5400.
    		renderer.addSeriesRenderer(seriesRenderer);
    		//Calcular duração total
    		duracaoTotal += item.getValor();
    	}
        // Both colors are black, though axes and labels are hidden by setChartSettings.
        setChartSettings(renderer, Color.BLACK, Color.BLACK);
        GraphicalView grafico = ChartFactory.getPieChartView(this.getActivity(), valores,renderer);
        
        grafico.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// getCurrentSeriesAndPoint gives the slice under the last touch, or null when the
				// touch was outside the pie. The point index matches the list index because slices
				// were added in list order.
				SeriesSelection itemSelecionado = ((GraphicalView) v).getCurrentSeriesAndPoint();
				if (itemSelecionado != null)
				{
					//Obter índice
					int indice = itemSelecionado.getPointIndex();
					if (indice >= 0)
					{
						AcompanhamentoItem item = itens.get(indice);
						if (item != null)
						{
							// Cancelling the previous toast makes quick taps replace the message
							// instead of queueing.
							if (msgItemGrafico != null)
								msgItemGrafico.cancel();
							//Pegar valores para exibir a mensagem
							msgItemGrafico = Toast.makeText(getActivity(), item.getTitulo() + " - "+ item.getValorTexto(), Toast.LENGTH_SHORT);
							msgItemGrafico.show();
						}
					}
				}
			}
		});
        
        //Listener quando selecionar o item da legenda
        legenda.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The adapter is built from this same list, so the row position is also the index
				// into itens.
				if (itens != null)
				{
					AcompanhamentoTempoEstudoItem item = (AcompanhamentoTempoEstudoItem) itens.get(position);
					if (item != null)
						Toast.makeText(getActivity(), item.getTitulo() + " - "+ ((AcompanhamentoItem) item).getValorTexto(), Toast.LENGTH_SHORT).show();
				}
			}
		});

        return grafico;
	}
	
	//Configurar o gráfico
	protected void setChartSettings(DefaultRenderer renderer, int axesColor, int labelsColor) 
	{
		// Turns off everything the pie doesn't use. Labels and legend are off because the ListView
		// below serves as the legend.
		renderer.setZoomEnabled(false);
		renderer.setShowGrid(false);
		renderer.setShowCustomTextGrid(false);
		renderer.setShowAxes(false);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false);
		renderer.setShowLabels(false);
		renderer.setZoomButtonsVisible(false);
		
	    renderer.setFitLegend(true);
	    
		// Sizes of zero keep any chart-drawn text from taking space.
		renderer.setLabelsTextSize(0);
		renderer.setLegendTextSize(0);
		renderer.setLegendHeight(0);
		
		renderer.setMargins(new int[] { 0, 0, 0, 0 });
	    renderer.setAxesColor(axesColor);
	    renderer.setLabelsColor(labelsColor);
	    // The chart sits inside a ScrollView; in-scroll mode lets the page scroll over it.
	    renderer.setInScroll(true);
	    // Clicks must be on for getCurrentSeriesAndPoint to report the touched slice in
	    // gerarGrafico's listener.
	    renderer.setClickEnabled(true);
	  }
	
	//Abrir ListView com os dados
	private void carregaLegenda(ArrayList<AcompanhamentoItem> itens)
	{
    	//Carregar a legenda
    	AcompanhamentoLegendaItemAdapter adapter = new AcompanhamentoLegendaItemAdapter(itens, getActivity());
    	// The height adjustment runs after setAdapter so it works on the new rows.
    	legenda.setAdapter(adapter);
    	UtilitarioAplicacao.ajustaAlturaListView(legenda);
	}
	
	//Implementar Task com o carregando
	private class CarregandoTask extends AsyncTask<Boolean, Integer, ArrayList<AcompanhamentoItem>> 
	{
		/**
		 * Runs off the UI thread and reads the shared filter as it stands when the task runs, so a
		 * change made in the meantime affects this query.
		 */
		@Override
		protected ArrayList<AcompanhamentoItem> doInBackground(Boolean... arg0) 
		{
			// The result may be null or empty; onPostExecute handles both as no data.
			ArrayList<AcompanhamentoItem> itens = bus.ListarTempoEstudo(AprovadoAplicacao.filtroTempoEstudo);
			return itens;
		}
		
		@Override
        protected void onPostExecute(final ArrayList<AcompanhamentoItem> itens) 
		{

			// Runs on the UI thread, so the views are updated here: the legend first, then the
			// chart, which replaces any previous chart view.
			carregaLegenda(itens);
			UtilitarioAplicacao.ajustaAlturaListView(legenda);
			
			//Carregando o gráfico
			GraphicalView gv = gerarGrafico(itens);
			// Old chart views are removed even when there is no new chart, so a stale pie never
			// stays on screen.
			rlGrafico.removeAllViews();
			if (gv != null)
				rlGrafico.addView(gv);
	        
	        //Mostrar o gráfico se tiver algum item na lista
	        if (itens != null && itens.size() > 0)
	        {
	        	// lnDuracaoTotal is shown only when there is data. For an empty list it stays
	        	// hidden, as carregarLista left it, though the total text is still set to zero.
	        	legenda.setVisibility(View.VISIBLE);
	        	rlGrafico.setVisibility(View.VISIBLE);
	        	rlListaVazia.setVisibility(View.GONE);
	        	lnDuracaoTotal.setVisibility(View.VISIBLE);
	        	
		        //Calcular Duração Total
		        duracaoTotal = 0;
		        // The total is summed again from the same list, so it matches the values
		        // gerarGrafico charted.
		        for (int i=0; i< itens.size(); i++)
		        	duracaoTotal = duracaoTotal + itens.get(i).getValor();
	        }
	        //Esconder o gráfico se não tiver
	        else
	        {
	        	// With no items, only the empty-list panel is shown.
	        	legenda.setVisibility(View.GONE);
	        	rlGrafico.setVisibility(View.GONE);
	        	rlListaVazia.setVisibility(View.VISIBLE);
	        	duracaoTotal = 0;
	        }
	        
	        //Exibir duração total do período
	        tvDuracaoTotal.setText((new Duracao(duracaoTotal)).toStringHMSTrunc());
	        
			//Voltando possibilidade de alterar o período após o carregamento
	 		rbPeriodoDia.setEnabled(true);
	 		// Re-enabled here whether the load found items or not, so the user can change the
	 		// period again.
	 		rbPeriodoMes.setEnabled(true);
	 		rbPeriodoSemana.setEnabled(true);
	 		rbPeriodoTotal.setEnabled(true);
	 		
			//Esconder progress circle
			lyCarregando.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Cancels the pending chart toast so it doesn't stay on screen after leaving.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (msgItemGrafico != null)
			msgItemGrafico.cancel();
	}
	
	/**
	 * Each time this screen starts, a screen view is reported under its own name.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
		tracker.set(Fields.SCREEN_NAME, "Tempo de Estudo");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		// On stop, the screen name is set back to the home screen's, from a string resource, and
		// another screen view is sent.
		tracker.set(Fields.SCREEN_NAME, getString(R.string.com_velreno_aprovado_AprovadoInicio));
		tracker.send(MapBuilder.createAppView().build());
	}
}

/*
 * Shows a stacked bar chart, a legend and a total of recorded durations for a chosen period,
 * materia and conteudo, and can share a screenshot of it. The filter lives in the static
 * AprovadoAplicacao.filtroLinhaTempo, so it outlives this fragment and is read and written by the
 * click handlers and the dialog result here. onCreateView prepares the filter and views and calls
 * carregarPeriodo(true), which only computes the date range and title. The load itself starts from
 * onResume through carregarLista, which runs CarregandoTask off the main thread; its result then
 * flows into gerarGrafico, setChartSettings and carregarLegenda on the main thread. Later changes
 * from the arrows, the radio buttons or the filter dialog (returned through onActivityResult) call
 * carregarPeriodo(false) to recompute the range and reload.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.AcompanhamentoLegendaItemAdapter;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.AcompanhamentoEixo;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoLinhaTempoItem;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.DataPeriodo;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ItemDataDuracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class AcompanhamentoLinhaTempoAba extends Fragment{
	/**
	 * Request code given to the filter dialog through setTargetFragment; onActivityResult matches
	 * it to know that the returned Intent carries new filter values.
	 */
	public static final int DIALOG_FILTRO = 1;

	/**
	 * Set in onCreateView so the menu handler can name this fragment as the dialog's target.
	 */
	private Fragment fragment;
	private View vwTela;
	
	private ScrollView svTela;
	private LinearLayout lnAplicativoTitulo;
	private RelativeLayout rlListaVazia;
	private AtividadeBus bus;
	/**
	 * Axis ticks and total for the chart. carregarLista replaces it with a fresh instance on each
	 * load and hands that same instance to CarregandoTask, so gerarGrafico and onPostExecute read
	 * the instance used by the latest load.
	 */
	private AcompanhamentoEixo eixo;
	private ListView legenda;
	private RelativeLayout rlGrafico;
	private LinearLayout lnDuracaoTotal;
	private TextView tvDuracaoTotal;
	/**
	 * Last toast shown for a tapped bar, kept so the next tap and onPause can cancel it instead of
	 * letting toasts queue up.
	 */
	public Toast msgItemGrafico;
	
    private String titulo;

    private TextView tituloFiltroMateria;
    private TextView tituloFiltroConteudo;
    private TextView tituloFiltroPeriodo;
    private ImageView anteriorPeriodo;
    private ImageView proximoPeriodo;
    private LinearLayout lyCarregando;
    private LinearLayout lyAbaPeriodo;
    private RadioButton rbPeriodoSemana;
    private RadioButton rbPeriodoMes;
    private RadioButton rbPeriodoTotal;
    
    private DialogFragment dlFiltro;
    /**
     * Latest load task. It is cancelled before a new one starts and in onPause, so a superseded
     * load that has not finished skips onPostExecute.
     */
    private CarregandoTask tarefa;

	private EasyTracker tracker;
       
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    	vwTela =  inflater.inflate(R.layout.acomp_linha_tempo_aba, container, false);
    	fragment = this;
    	// Obtained here and used by onStart and onStop, which run after this method in the
    	// fragment lifecycle.
    	tracker = EasyTracker.getInstance(getActivity());
		
    	//O filtro é construído apenas na primeira vez em que a tela é acessada
		//A aba de filtro tem como padrão a busca das atividades feitas na semana corrente
		if(AprovadoAplicacao.filtroLinhaTempo == null)
		{
			// Built only while the shared filter is still null, so later visits reuse the previous
			// selection.
			AprovadoAplicacao.filtroLinhaTempo = new ListaFiltro();
			//Padrão = 2 - Semanal
			AprovadoAplicacao.filtroLinhaTempo.setPeriodoTipo(2);
		}
		
		// Runs whenever the current date is missing, including right after the filter is created
		// above, and anchors the period on today.
		if(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente() == null){
				AprovadoAplicacao.filtroLinhaTempo.setDataCorrente(new DataCalendario(Calendar.getInstance()));
				//Caso o tipo seja semanal, preencher as datas de inicio e final da semana
				if(AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo() == 2){
					DataCalendario dataAtual = AprovadoAplicacao.filtroLinhaTempo.getDataCorrente();
					int primeiroDiaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana()-1;
					// dInicio and dFinal are day offsets from dataAtual to the first and last day
					// of the week. Example: primeiroDiaSemana 0 and getDay() 3 give -3 and +3.
					// Example: primeiroDiaSemana 1 and getDay() 0 give +1 and +7, which the check
					// below turns into -6 and 0.
					int dInicio = 0 - dataAtual.getDay() + primeiroDiaSemana;
					int dFinal = 6 - dataAtual.getDay() + primeiroDiaSemana;
					// A positive start offset would put the week after dataAtual, so both offsets
					// move back by seven days and the span still covers seven days.
					if (dInicio > 0) { dInicio -= 7; dFinal -= 7; }
					AprovadoAplicacao.filtroLinhaTempo.setDataInicio(dataAtual.addDays(dInicio).inicio());
					AprovadoAplicacao.filtroLinhaTempo.setDataFinal(dataAtual.addDays(dFinal).fim());
					
					// carregarPeriodo(true) recomputes start and end from this date.
					AprovadoAplicacao.filtroLinhaTempo.setDataCorrente(dataAtual);
				}
		}
		
		// An empty eixo gives the total label a value before the first load finishes.
		eixo = new AcompanhamentoEixo();
    	
	    lnAplicativoTitulo = (LinearLayout)vwTela.findViewById(R.id.lnAplicativoTitulo);
	    rlListaVazia = (RelativeLayout)vwTela.findViewById(R.id.rlListaVazia);
	    
	    tituloFiltroMateria = (TextView)vwTela.findViewById(R.id.tituloFiltroMateria);
	    tituloFiltroConteudo = (TextView)vwTela.findViewById(R.id.tituloFiltroConteudo);
	    tituloFiltroPeriodo = (TextView)vwTela.findViewById(R.id.tituloFiltroPeriodo);
	    anteriorPeriodo = (ImageView)vwTela.findViewById(R.id.anteriorPeriodo);
	    proximoPeriodo = (ImageView)vwTela.findViewById(R.id.proximoPeriodo);
	    lyCarregando = (LinearLayout)vwTela.findViewById(R.id.lyCarregando);
	    svTela = (ScrollView)vwTela.findViewById(R.id.svTela);
	    rlGrafico = (RelativeLayout)vwTela.findViewById(R.id.grafico);
		lnDuracaoTotal = (LinearLayout)vwTela.findViewById(R.id.lnDuracaoTotal);
	    
	    // Moves the current date back one unit of the current type. Types 4 and 5 fall to default
	    // and leave the date unchanged; carregarPeriodo hides the arrows for those types.
	    anteriorPeriodo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo()) {
				case 1://Diario
					AprovadoAplicacao.filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().addDays(-1));
					break;
				case 2://Semanal
					AprovadoAplicacao.filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().addDays(-7));
					break;
				case 3://Mensal
					AprovadoAplicacao.filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().anteriorMes());
					break;
				default:
					break;
				}
				// false makes carregarPeriodo rebuild the range from the moved date and then
				// reload the list.
				carregarPeriodo(false);
			}
	    });
	    // Same as the previous-period handler, but moving forward one day, week or month.
	    proximoPeriodo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo()) {
				case 1://Diario
					AprovadoAplicacao.filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().addDays(1));
					break;
				case 2://Semanal
					AprovadoAplicacao.filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().addDays(7));
					break;
				case 3://Mensal
					AprovadoAplicacao.filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().proximoMes());
					break;
				default:
					break;
				}
				carregarPeriodo(false);
			}
	    });
	    
		// A materia whose id is zero or less is treated like no materia, and the title then shows
		// all materias.
		if(AprovadoAplicacao.filtroLinhaTempo.getMateria() == null || AprovadoAplicacao.filtroLinhaTempo.getMateria().getId() <= 0)
		{
			tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));	
		}else{
			tituloFiltroMateria.setText(AprovadoAplicacao.filtroLinhaTempo.getMateria().getNome());
		}
		// With no conteudo of positive id the conteudo title is hidden, not left blank.
		if(AprovadoAplicacao.filtroLinhaTempo.getConteudo() == null || AprovadoAplicacao.filtroLinhaTempo.getConteudo().getId() <= 0)
		{
			tituloFiltroConteudo.setVisibility(View.GONE);
		}else{
			tituloFiltroConteudo.setText(AprovadoAplicacao.filtroLinhaTempo.getConteudo().getNome());
			tituloFiltroConteudo.setVisibility(View.VISIBLE);
		}
		
		lyAbaPeriodo = (LinearLayout)vwTela.findViewById(R.id.lyAbaPeriodo);
		rbPeriodoSemana = (RadioButton)vwTela.findViewById(R.id.rbPeriodoSemana);
		rbPeriodoMes = (RadioButton)vwTela.findViewById(R.id.rbPeriodoMes);
		rbPeriodoTotal = (RadioButton)vwTela.findViewById(R.id.rbPeriodoTotal);		
		// Built with the application context and used by CarregandoTask for the query.
		bus = new AtividadeBus(getActivity().getApplicationContext());
		tvDuracaoTotal = (TextView)vwTela.findViewById(R.id.tvDuracaoTotal);
		// Shows the total of the empty eixo until onPostExecute writes the loaded one.
		tvDuracaoTotal.setText(new Duracao(eixo.getValorTotal()).toStringHMSTrunc());		
		legenda = (ListView)vwTela.findViewById(R.id.legenda);
		
		// Syncs the radio buttons with the stored type. Type 4 unchecks all three because none of
		// them stands for a custom range. Type 1 has no button, so the buttons keep whatever state
		// the layout gave them.
		switch (AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo()) {
		case 2://Semana
			rbPeriodoSemana.setChecked(true);
			break;
		case 3://Mes
			rbPeriodoMes.setChecked(true);
			break;
		case 4://PeriodoDefinido
			rbPeriodoSemana.setChecked(false);
			rbPeriodoMes.setChecked(false);
			rbPeriodoTotal.setChecked(false);
			break;
		case 5://PeriodoTotalNoBanco
			rbPeriodoTotal.setChecked(true);
			break;
		default:
			break;
		}
		
		// Each radio button only changes the type and reloads. dataCorrente is kept, so switching
		// between week and month stays anchored on the same day.
		rbPeriodoSemana.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroLinhaTempo.setPeriodoTipo(2);
				carregarPeriodo(false);
			}
	    });
		rbPeriodoMes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroLinhaTempo.setPeriodoTipo(3);
				carregarPeriodo(false);
			}
	    });
		rbPeriodoTotal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroLinhaTempo.setPeriodoTipo(5);
				carregarPeriodo(false);
			}
	    });
    
		// true skips the load here because onResume, which follows onCreateView, calls
		// carregarLista; passing false would start a load that onResume cancels and replaces at
		// once.
		carregarPeriodo(true);

		// Título
        titulo = getString(R.string.acompanhamento_linhatempo_titulo);
        getActivity().setTitle(titulo);
        
        //Indica que possui menu
        setHasOptionsMenu(true);
        
        return vwTela;
    }
    
    /**
     * Hides all result views, then either opens help once or starts a background load. It is
     * called from onResume and from carregarPeriodo(false).
     */
    public void carregarLista(){
    	//Esconde o conteúdo enquanto carrega
    	lyAbaPeriodo.setVisibility(View.GONE);
    	legenda.setVisibility(View.GONE);
    	rlGrafico.setVisibility(View.GONE);
    	lnDuracaoTotal.setVisibility(View.GONE);
    	rlListaVazia.setVisibility(View.GONE);
    	
    	// Help is switched off and saved before the help screen opens, so the next onResume loads
    	// data instead of opening help again. The result views stay hidden meanwhile.
    	if(AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAjudaLigada()){
			ConfiguracoesGerais configuracao = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
			configuracao.setAjudaLigada(false);
			AprovadoAplicacao.getInstance().setConfiguracoesGerais(configuracao, getActivity());
			Intent irParaAjuda = new Intent(getActivity(), AjudaTelaListarPaginas.class);
			irParaAjuda.putExtra("TituloAjudaTelaListarPaginas", titulo);
			startActivity(irParaAjuda);
		}else{
			//Exibe as abas apenas no caso de estar ligada a mostra-las nas configurações
			if(AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAbasFiltroLigado())
				lyAbaPeriodo.setVisibility(View.VISIBLE);
			
			// The period buttons stay disabled until onPostExecute re-enables them, so a new type
			// cannot be picked while a load runs; the arrows stay enabled.
			rbPeriodoMes.setEnabled(false);
	       	rbPeriodoSemana.setEnabled(false);
	       	rbPeriodoTotal.setEnabled(false);
	       	lyCarregando.setVisibility(View.VISIBLE);
			// cancel(false) does not interrupt a running query, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so stale results do not reach the views.
			if(tarefa!=null) tarefa.cancel(false);
			tarefa = new CarregandoTask();
			// The new instance goes to the task and is also what onPostExecute and gerarGrafico
			// later read through the field.
			eixo = new AcompanhamentoEixo();
			tarefa.execute(eixo);
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Each return to the fragment reloads, which also restarts a load that onPause cancelled.
    	carregarLista();
    } 
    
    //Função para controlar os menus na Action Bar
    @Override
  	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
  	{
  			inflater.inflate(R.menu.lista_com_compartilhar, menu);
  	    super.onCreateOptionsMenu(menu, inflater);
  	}  
    
    @Override
  	public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;

        switch (item.getItemId()) {
            case R.id.menuFiltrarListagem:
				//Caso o opção já tenha sido aberta a dialogFragment deve ser removida para ser recriada
		        if (dlFiltro != null)
		        	dlFiltro.dismiss();
				
		        dlFiltro = new AtividadeFiltroDialogFragment();
                Bundle b = new Bundle();
                // The dialog receives the current selections. Ids and dates are put only when
                // present, so a missing key stands for all materias, all conteudos or an open date
                // bound.
                b.putInt("PeriodoSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo());
                if(AprovadoAplicacao.filtroLinhaTempo.getMateria() != null)
                	if(AprovadoAplicacao.filtroLinhaTempo.getMateria().getId() > 0)
        	    		b.putLong("MateriaIdSelecionadaAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroLinhaTempo.getMateria().getId());
                if(AprovadoAplicacao.filtroLinhaTempo.getConteudo() != null)
                	if(AprovadoAplicacao.filtroLinhaTempo.getConteudo().getId() > 0)
        	    		b.putLong("ConteudoIdSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroLinhaTempo.getConteudo().getId());
                if(AprovadoAplicacao.filtroLinhaTempo.getDataInicio() != null)
        	    	b.putLong("DataInicioAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroLinhaTempo.getDataInicio().getTimeInMillis());
		        if(AprovadoAplicacao.filtroLinhaTempo.getDataFinal() != null)
        	    	b.putLong("DataFinalAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroLinhaTempo.getDataFinal().getTimeInMillis());
                b.putString("TituloAtividadeFiltroDialogFragment", getString(R.string.acompanhamento_linhatempo_titulo));
		        b.putInt("ExibirFiltrosAtividadeFiltroDialogFragment", 30);
                
                dlFiltro.setArguments(b);
                dlFiltro.setCancelable(true);

                // Target fragment plus DIALOG_FILTRO route the dialog's result to onActivityResult
                // below.
                dlFiltro.setTargetFragment(fragment, DIALOG_FILTRO);
                
		        dlFiltro.show(getFragmentManager(), getString(R.string.acompanhamento_linhatempo_titulo));
                break;
            case R.id.compartilharItem:
            	compartilharItem();
                break;
            case R.id.menuNovoItem:
            	// If an activity is running, its edit screen opens as a separate Activity.
            	// Otherwise the edit tab replaces this fragment in the aba_conteudo container.
            	Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());
            	if(atividadeAtiva != null && atividadeAtiva.getIsAtiva()){
            		Intent irParaNovoCadastro = new Intent(getActivity(), AtividadeCadastrarEditar.class);
					startActivity(irParaNovoCadastro);
            	}else{
	        		FragmentManager fragmentManager = getFragmentManager();
	        		fragmentManager.beginTransaction()
	        			.replace(R.id.aba_conteudo, new AtividadeCadastrarEditarAba())
						.commit();
            	}
            	break;
            default:
                // Unhandled ids go to the default handling, whose answer becomes the return value.
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }  
    
  /**
   * Temporarily shows the app title and hides the arrows so the screenshot carries the title and
   * no navigation, shares the image, then restores the layout.
   */
  public void compartilharItem() {
	  //Esconde os botões de navegação para gerar o print
	  anteriorPeriodo.setVisibility(View.GONE);
	  proximoPeriodo.setVisibility(View.GONE);
  	lnAplicativoTitulo.setVisibility(View.VISIBLE); 
  	
  	// Any exception while capturing or sharing is reported through publicarMensagemErro. Execution
  	// then continues to the restore steps below, so the layout is reset either way.
  	try{
	        //Salva a tela como imagem
	  	String captura = UtilitarioAplicacao.gerarSalvarScreenshot(
	  			getActivity(), vwTela, svTela);
	
	  	// The string returned by the screenshot helper is parsed into the Uri sent as
	  	// EXTRA_STREAM.
	  	Uri uri = Uri.parse(captura);
	  	
	  	Intent share = new Intent(Intent.ACTION_SEND);
	  	share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	share.putExtra(Intent.EXTRA_STREAM, uri);
	  	share.putExtra(Intent.EXTRA_TEXT,
	  			getResources().getText(R.string.compartilhar_texto_padrao));
	  	share.setType("image/*");
	  	startActivity(Intent.createChooser(share,
	  			getResources().getText(R.string.compartilhar_titulo))); 
	  	
      }
      catch(Exception exc)
      {
          UtilitarioAplicacao.getInstance()
          .publicarMensagemErro(exc.getMessage(),
          		"Acompanhamento - Linha do Tempo", getActivity(),
          		getString(R.string.erro_compartilhar_mensagem_usuario));
      }
      
      // The arrows come back only for types that have a previous and next step, matching the types
      // for which carregarPeriodo hides them.
      if(AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo() !=4 
    		  && AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo() !=5)
      {
    	  anteriorPeriodo.setVisibility(View.VISIBLE);
          proximoPeriodo.setVisibility(View.VISIBLE);
      }
      // INVISIBLE keeps the title's space in the layout while hiding it again.
      lnAplicativoTitulo.setVisibility(View.INVISIBLE);
  }
  
  @SuppressWarnings("deprecation")
	public void carregarPeriodo(Boolean telaInicial){
		switch(AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo()){
		case 1: //Diario
			anteriorPeriodo.setVisibility(View.VISIBLE);
			proximoPeriodo.setVisibility(View.VISIBLE);
			// Daily covers dataCorrente from inicio() to fim().
			AprovadoAplicacao.filtroLinhaTempo.setDataInicio(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().inicio());
			AprovadoAplicacao.filtroLinhaTempo.setDataFinal(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().fim());
			tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().formatado(getText(R.string.formato_data)));
			break;
		case 2: //Semanal
			anteriorPeriodo.setVisibility(View.VISIBLE);
			proximoPeriodo.setVisibility(View.VISIBLE);
	        // Same offsets as in onCreateView. Example: primeiroDiaSemana 1 and getDay() 4 give
	        // dInicio -3 and dFinal 3, a seven-day span around dataCorrente.
	        int primeiroDiaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana()-1;
	        int dInicio = 0 - AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().getDay() + primeiroDiaSemana;
	        int dFinal = 6 - AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().getDay() + primeiroDiaSemana;
	        if (dInicio > 0) { dInicio -= 7; dFinal -= 7; }
	        
	        AprovadoAplicacao.filtroLinhaTempo.setDataInicio(
	        		AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().addDays(dInicio).inicio());
			AprovadoAplicacao.filtroLinhaTempo.setDataFinal(
					AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().addDays(dFinal).fim());
			tituloFiltroPeriodo.setText(
					AprovadoAplicacao.filtroLinhaTempo.getDataInicio().formatado(getText(R.string.formato_data)) +
				        " " + getString(R.string.atividade_filtro_a) + " " + 
				        AprovadoAplicacao.filtroLinhaTempo.getDataFinal().formatado(getText(R.string.formato_data)));
			break;
		case 3: //Mensal
			anteriorPeriodo.setVisibility(View.VISIBLE);
			proximoPeriodo.setVisibility(View.VISIBLE);
			// Monthly runs from the first to the last day of dataCorrente's month, whatever day of
			// the month dataCorrente is.
			AprovadoAplicacao.filtroLinhaTempo.setDataInicio(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().primeiroDiaMes().inicio());
			AprovadoAplicacao.filtroLinhaTempo.setDataFinal(AprovadoAplicacao.filtroLinhaTempo.getDataCorrente().ultimoDiaMes().fim());
			tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroLinhaTempo.getDataInicio().formatado(getText(R.string.formato_data)) +
			        " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroLinhaTempo.getDataFinal().formatado(getText(R.string.formato_data)));
			break;
		// Type 4 keeps the dates set through the dialog and only builds the title. Either date may
		// be null, which leaves that side of the range open.
		case 4: //Outro periodo definido
			anteriorPeriodo.setVisibility(View.GONE);
			proximoPeriodo.setVisibility(View.GONE);
			Boolean temDataInicio = false;
			Boolean temDataFinal = false;
			
			if(AprovadoAplicacao.filtroLinhaTempo.getDataInicio() != null)
				temDataInicio = true;
			if(AprovadoAplicacao.filtroLinhaTempo.getDataFinal() != null)
				temDataFinal = true;
			
			if(!temDataInicio && !temDataFinal)
			{
				tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_todas_atividades));
			}else{
				if(temDataInicio && temDataFinal){
					// The dates are compared as formatted text, so a range whose start and end
					// fall on the same formatted day shows one date instead of "date a date".
					if(AprovadoAplicacao.filtroLinhaTempo.getDataInicio().formatado(getText(R.string.formato_data)).equals(
							AprovadoAplicacao.filtroLinhaTempo.getDataFinal().formatado(getText(R.string.formato_data))))
						tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroLinhaTempo.getDataInicio().formatado(getText(R.string.formato_data)));
					else
						tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroLinhaTempo.getDataInicio().formatado(getText(R.string.formato_data)) +
					        " " + getString(R.string.atividade_filtro_a) + " " + 
					        AprovadoAplicacao.filtroLinhaTempo.getDataFinal().formatado(getText(R.string.formato_data)));
				}else if(temDataInicio){
					tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + 
					        AprovadoAplicacao.filtroLinhaTempo.getDataInicio().formatado(getText(R.string.formato_data)));
				}else if(temDataFinal){
					tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + 
					        AprovadoAplicacao.filtroLinhaTempo.getDataFinal().formatado(getText(R.string.formato_data)));
				}
			}
			
			break;
		case 5://PeriodoTotalNoBanco
			anteriorPeriodo.setVisibility(View.GONE);
			proximoPeriodo.setVisibility(View.GONE);
			// Null bounds make type 5 cover every record, and the title says so.
			AprovadoAplicacao.filtroLinhaTempo.setDataInicio(null);
			AprovadoAplicacao.filtroLinhaTempo.setDataFinal(null);
			tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_todas_atividades));
			break;
		}
		
		// Only false triggers the reload; see the call at the end of onCreateView.
		if(!telaInicial)
			carregarLista();
	}
  
  @Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
  
		switch (requestCode)
		{
		case DIALOG_FILTRO:
			// Cleared because the dialog has finished, so the next menu tap does not dismiss it
			// again.
			dlFiltro = null;
		
			// Any result other than RESULT_OK leaves the filter as it was.
			boolean cancelou = resultCode != Activity.RESULT_OK;

			if (!cancelou) {
				try {
	
					// The period arrives as a Serializable and is parsed from its text. A value
					// that is not a number leaves the previous type.
					int periodoSelecionado = Integer.valueOf(data.getSerializableExtra("PeriodoSelecionadoAtividadeFiltroDialogFragment")
							.toString());
					AprovadoAplicacao.filtroLinhaTempo.setPeriodoTipo(periodoSelecionado);
				} catch (NumberFormatException e) {} 
				// A null materia is stored as is and shows as all materias in the title below.
				AprovadoAplicacao.filtroLinhaTempo.setMateria((Materia)data.getSerializableExtra("MateriaSelecionadaAtividadeFiltroDialogFragment"));
				//carregar materia no título conforme seleções
				if(AprovadoAplicacao.filtroLinhaTempo.getMateria() == null || AprovadoAplicacao.filtroLinhaTempo.getMateria().getId() <= 0)
				{
					tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));	
				}else{
					tituloFiltroMateria.setText(AprovadoAplicacao.filtroLinhaTempo.getMateria().getNome());
				}
				//carregar conteudo no título conforme seleções
				AprovadoAplicacao.filtroLinhaTempo.setConteudo((Conteudo)data.getSerializableExtra("ConteudoSelecionadoAtividadeFiltroDialogFragment"));
				if(AprovadoAplicacao.filtroLinhaTempo.getConteudo() == null || AprovadoAplicacao.filtroLinhaTempo.getConteudo().getId() <= 0)
				{
					tituloFiltroConteudo.setVisibility(View.GONE);
				}else{
					tituloFiltroConteudo.setText(AprovadoAplicacao.filtroLinhaTempo.getConteudo().getNome());
					tituloFiltroConteudo.setVisibility(View.VISIBLE);
				}

				//carregar o período conforme seleções
				if(AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo() == 5)//Período inteiro
				{
			        AprovadoAplicacao.filtroLinhaTempo.setDataInicio(null);
			        AprovadoAplicacao.filtroLinhaTempo.setDataFinal(null);
				}else{
					// Only type 4 takes explicit dates. Types 1 to 3 get their range rebuilt in
					// carregarPeriodo from dataCorrente, which this handler leaves unchanged.
					if(AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo() == 4){//Período Definido
						try{
			                if((data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment") != null)){
			                	long dataInicioMillis = Long.valueOf(data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment").toString());
		                		// A positive millisecond value becomes the start of that day.
		                		// Zero, a negative value or a missing key clears the start bound,
		                		// and text that fails to parse keeps the previous bound.
		                		if(dataInicioMillis > 0)
		                			AprovadoAplicacao.filtroLinhaTempo.setDataInicio(new DataCalendario(dataInicioMillis).inicio());
		                		else AprovadoAplicacao.filtroLinhaTempo.setDataInicio(null);
			                }else AprovadoAplicacao.filtroLinhaTempo.setDataInicio(null);
			            } 
			            catch (NumberFormatException e) {}
			            try
			            {
				            if((data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment") != null)){
				            	long dataFinalMillis = Long.valueOf(data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment").toString());
		                		// Same rule as the start date, but a positive value becomes the
		                		// end of that day through fim().
		                		if(dataFinalMillis > 0)
		                			AprovadoAplicacao.filtroLinhaTempo.setDataFinal(new DataCalendario(dataFinalMillis).fim());
		                		else AprovadoAplicacao.filtroLinhaTempo.setDataFinal(null);
				            }else AprovadoAplicacao.filtroLinhaTempo.setDataFinal(null);
						} catch (NumberFormatException e) {}
					}
				}
				
				// Same radio button sync as in onCreateView, now for the type returned by the
				// dialog.
				switch (AprovadoAplicacao.filtroLinhaTempo.getPeriodoTipo()) {
				case 2://Semana
					rbPeriodoSemana.setChecked(true);
					break;
				case 3://Mes
					rbPeriodoMes.setChecked(true);
					break;
				case 4://PeriodoDefinido
					rbPeriodoSemana.setChecked(false);
					rbPeriodoMes.setChecked(false);
					rbPeriodoTotal.setChecked(false);
					break;
				case 5://PeriodoTotalNoBanco
					rbPeriodoTotal.setChecked(true);
					break;
				default:
					break;
				}
	
				// Recomputes the range for the new type and reloads.
				carregarPeriodo(false);
			}
			break;

		// Request code 12 shares the screen without checking resultCode.
		case 12:
		     compartilharItem();
		     break;
		}
	}

 /**
  * Builds a stacked bar chart with one series per item that has per-period data, and wires bar and
  * legend taps to toasts. Returns null for a null or empty list; onPostExecute then adds no chart.
  */
 private GraphicalView gerarGrafico(final ArrayList<AcompanhamentoItem> itens) {
		GraphicalView grafico = null;
		
        if(itens != null && itens.size() != 0){
		    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	    
		    // qtdeDatas ends as the longest per-item period list and sets the x range.
		    // maximoPeriodo holds a running total for each period index across items.
		    int qtdeDatas = 0;
		    long maiorDuracao = 0;
		    ArrayList<Long> maximoPeriodo = new ArrayList<Long>();
		    
		    for(int i=0;i<itens.size();i++){
		    	// Each element is cast to AcompanhamentoLinhaTempoItem, so the list must contain
		    	// only that subtype.
		    	AcompanhamentoLinhaTempoItem item = (AcompanhamentoLinhaTempoItem)itens.get(i);
		  	
		  	
			    ArrayList<ItemDataDuracao> itensMateriaData = item.getItens();
			    if(itensMateriaData!=null){
				    CategorySeries series = new CategorySeries(item.getTitulo());
				    //Acumula as durações por período para empilhar as barras
				    for(int k=0;k<itensMateriaData.size();k++){
				        long duracaoMaximaPeriodo;
				    	// Each series gets the running total up to and including this item, not
				    	// the item's own value. Example: first item 10 and 20 ms for periods 0 and
				    	// 1, second item 5 and 0; series one holds 10, 20 and series two holds 15,
				    	// 20.
				    	if(maximoPeriodo.size()>k){
				    		duracaoMaximaPeriodo = maximoPeriodo.get(k)+itensMateriaData.get(k).getDuracaoMilisegundos();
				    		maximoPeriodo.set(k, duracaoMaximaPeriodo); 
				    	}else {
				    		duracaoMaximaPeriodo = itensMateriaData.get(k).getDuracaoMilisegundos();
				    		maximoPeriodo.add(duracaoMaximaPeriodo);
				    	}
				    	series.add(duracaoMaximaPeriodo);
				    }
				    
				    // Inserting at index 0 reverses the order, so the last item becomes series 0.
				    // This is why the click handler maps series index i to item size-1-i.
				    dataset.addSeries(0, series.toXYSeries());
		    	    SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
		    	    seriesRenderer.setColor(Color.parseColor(item.getCor()));
		    	    seriesRenderer.setShowLegendItem(true);
		    	    // The renderer is also inserted at index 0, which keeps each color at the same
		    	    // index as its series.
		    	    renderer.addSeriesRenderer(0, seriesRenderer);
				        
			    	if(itensMateriaData.size()>qtdeDatas)
			    		qtdeDatas = itensMateriaData.size();
			    }
		    }

		    // Numeric axis labels are turned off so only the text labels added below appear.
		    renderer.setXLabels(0);
		    renderer.setYLabels(0);
		    if(eixo.getEixoHorizontal()!=null){
			    //Algoritmo para o eixo horizontal
			    for(int k=0;k<eixo.getEixoHorizontal().size();k++){
			    	// One label per period, placed at x = k + 1 within the 0..qtdeDatas range set
			    	// below.
			    	renderer.addXTextLabel(k + 1, ((DataPeriodo)eixo.getEixoHorizontal().get(k)).getTitulo());
			    }
		    }
		    if(eixo.getEixoVertical()!=null){
			    //Algoritmo para o eixo vertical
			    if(eixo.getEixoVertical().size()>0){
				    for(int k=0;k<eixo.getEixoVertical().size();k++){
				    	Long duracao = (Long)eixo.getEixoVertical().get(k);
				    	// Each vertical tick becomes a text label at that duration, formatted by
				    	// formatarDuracaoParaHMS.
				    	renderer.addYTextLabel(duracao, Duracao.formatarDuracaoParaHMS(duracao));
				    }
				    // The last tick is used as the top of the y range, so the vertical list is
				    // expected to end with its largest value.
				    maiorDuracao = Long.parseLong(((Long)eixo.getEixoVertical().get(eixo.getEixoVertical().size()-1)).toString());
			    }
		    }
		    
		    // x runs from 0 to the longest period count and y from 0 to the top tick. With no
		    // vertical ticks, maiorDuracao stays 0.
		    setChartSettings(renderer,"","","", 0, qtdeDatas, 0, maiorDuracao);
		    
		    grafico = ChartFactory.getBarChartView(getActivity(), dataset, renderer, BarChart.Type.STACKED);
	
		    //Evento de seleção de item no gráfico
		    grafico.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
	                // getCurrentSeriesAndPoint returns null when the tap hit no bar.
	                SeriesSelection itemSelecionado = ((GraphicalView) v).getCurrentSeriesAndPoint();
	                if(itemSelecionado!=null){
		                int indicePeriodo = itemSelecionado.getPointIndex();
		                int indiceValor = itemSelecionado.getSeriesIndex();
		                if(indicePeriodo>=0 && indiceValor>=0){
			                // Reverses the index-0 insertion from the build loop: with 3 items,
			                // series 0 maps back to item 2.
			                AcompanhamentoLinhaTempoItem item = (AcompanhamentoLinhaTempoItem)itens.get(itens.size()-1-indiceValor);
			    			if(item!=null){
			    				// The toast shows the item's own duration for that period, not the
			    				// running total drawn in the bar.
			    				ItemDataDuracao itemDataDuracao = item.getItens().get(indicePeriodo); 
			        			
			    				// Cancels the previous toast so rapid taps replace the message
			    				// instead of queuing it.
			    				if(msgItemGrafico!=null)
			    			   	   	 msgItemGrafico.cancel();
			        		   	 msgItemGrafico = Toast.makeText(getActivity(), item.getTitulo()+" - "+Duracao.formatarDuracaoParaHMS(itemDataDuracao.getDuracaoMilisegundos()), Toast.LENGTH_SHORT);
			        		   	 msgItemGrafico.show();
			    			}
		                }
	                }
	            }
	        });
		    
		    //Evento de seleção de item na legenda
		    legenda.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(itens!=null){
						// Assumes legend row positions match indexes in itens, the list the legend
						// adapter is built from.
						AcompanhamentoLinhaTempoItem item = (AcompanhamentoLinhaTempoItem)itens.get(position);
						if(item!=null)
							Toast.makeText(getActivity(), item.getTitulo()+" - "+item.getValorTexto(), Toast.LENGTH_SHORT).show();
					}
				}
			});
        }
        
        return grafico;
    }
 
 
 /**
  * Applies fixed styling from resources plus the given axis ranges to the renderer; gerarGrafico
  * calls it with empty titles.
  */
 protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
     String yTitle, double xMin, double xMax, double yMin, double yMax){
     
     renderer.setXLabelsAlign(Paint.Align.CENTER);
     renderer.setYLabelsAlign(Paint.Align.RIGHT);
     renderer.setPanEnabled(true);
     
     renderer.setChartTitle(title);
     renderer.setXTitle(xTitle);
     renderer.setYTitle(yTitle);
     renderer.setXAxisMin(xMin);
     renderer.setXAxisMax(xMax);
     renderer.setYAxisMin(yMin);
     renderer.setYAxisMax(yMax);
     renderer.setChartTitleTextSize(getActivity().getResources().getDimension(R.dimen.graph_chart_text_size));
     
     renderer.setMarginsColor(getActivity().getResources().getColor(R.color.fundoTela));
     renderer.setXLabelsColor(getActivity().getResources().getColor(R.color.labelsGrafico));
     renderer.setYLabelsColor(0,getActivity().getResources().getColor(R.color.labelsGrafico));
     
     renderer.setApplyBackgroundColor(true);
     renderer.setBackgroundColor(getActivity().getResources().getColor(R.color.fundoGrafico));
     renderer.setShowGrid(false);
     renderer.setShowLabels(true);
     renderer.setShowCustomTextGrid(false);
     renderer.setShowAxes(true);
     renderer.setShowLegend(false);
     renderer.setAxisTitleTextSize(getActivity().getResources().getDimension(R.dimen.graph_axis_title_text_size));
     renderer.setLabelsTextSize(getActivity().getResources().getDimension(R.dimen.graph_labels_text_size));
     renderer.setMargins(new int[] {
	     getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_top),
	     getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_left),
	     getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom),
	     getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)});
     
     renderer.setAxesColor(getActivity().getResources().getColor(R.color.labelsGrafico));
     renderer.setLabelsColor(getActivity().getResources().getColor(R.color.labelsGrafico));
     renderer.setBarWidth(getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_bar_width));
     
     renderer.setInScroll(true);
     // Click handling must be on for the tap listener in gerarGrafico to get bar selections.
     renderer.setClickEnabled(true);
     
     // x panning may go one unit past xMax; y panning stays between yMin and yMax.
     renderer.setPanLimits(new double[] {xMin, xMax+1, yMin, yMax});
 }
	
 /**
  * Rebinds the legend to the loaded items and resizes the ListView for them. onPostExecute calls
  * it even when itens is null or empty.
  */
 private void carregarLegenda(ArrayList<AcompanhamentoItem> itens) {
		AcompanhamentoLegendaItemAdapter adapter = new AcompanhamentoLegendaItemAdapter(itens, getActivity());
        legenda.setAdapter(adapter);
        UtilitarioAplicacao.ajustaAlturaListView(legenda); 
	}
	
 /**
  * Runs the timeline query in the background and applies the result to the views on the main
  * thread; carregarLista creates a new instance for each load.
  */
 private class CarregandoTask extends AsyncTask<AcompanhamentoEixo, Integer, ArrayList<AcompanhamentoItem>>{
        @Override
        protected ArrayList<AcompanhamentoItem> doInBackground(AcompanhamentoEixo... params) {
			// Uses the eixo passed by carregarLista. A null parameter gets a new instance that the
			// views never read.
			AcompanhamentoEixo eixo = params[0];
			if(eixo==null) 
				eixo = new AcompanhamentoEixo();
        	// The query reads the shared static filter as it stands when the task runs.
        	ArrayList<AcompanhamentoItem> itens = bus.ListarLinhaTempo(AprovadoAplicacao.filtroLinhaTempo, eixo);
            return itens;
        }

        @Override
        protected void onPostExecute(ArrayList<AcompanhamentoItem> itens) {
		    // Runs on the main thread only for a load that was not cancelled. The total comes from
		    // the eixo field, which holds the instance passed to this task.
		    GraphicalView gv = gerarGrafico(itens);
    		tvDuracaoTotal.setText(new Duracao(eixo.getValorTotal()).toStringHMSTrunc());
		    // The old chart is removed before the new one is added, so at most one chart view sits
		    // in rlGrafico.
		    rlGrafico.removeAllViews();
		    if(gv!=null) rlGrafico.addView(gv);
		    carregarLegenda(itens);
		    UtilitarioAplicacao.ajustaAlturaListView(legenda);
		    
		    // An empty or null result hides the chart, legend and total and shows the empty-list
		    // view instead.
		    if (itens != null && itens.size() > 0) {
		    	legenda.setVisibility(View.VISIBLE);
	    		rlGrafico.setVisibility(View.VISIBLE);
	    		lnDuracaoTotal.setVisibility(View.VISIBLE);

				rlListaVazia.setVisibility(View.GONE);
			} else {
				legenda.setVisibility(View.GONE);
	    		rlGrafico.setVisibility(View.GONE);
	    		lnDuracaoTotal.setVisibility(View.GONE);
	    		
				rlListaVazia.setVisibility(View.VISIBLE);
			}
		    
        	// Re-enables the period buttons disabled in carregarLista and hides the loading
        	// indicator.
        	rbPeriodoMes.setEnabled(true);
        	rbPeriodoSemana.setEnabled(true);
        	rbPeriodoTotal.setEnabled(true);
        	lyCarregando.setVisibility(View.GONE);
        }
    }

   @Override
   public void onPause() {
	   super.onPause();
	   if(msgItemGrafico!=null)
		   msgItemGrafico.cancel();
	   if(tarefa!=null)
		   tarefa.cancel(false);
   }
   
   @Override
	public void onStart() {
		super.onStart();
		
		tracker.set("&cd", "Linha do Tempo");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		tracker.set("&cd", getString(R.string.com_velreno_aprovado_AprovadoInicio));
		tracker.send(MapBuilder.createAppView().build());
	}
}

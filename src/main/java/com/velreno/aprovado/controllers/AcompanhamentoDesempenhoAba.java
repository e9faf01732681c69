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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.velreno.aprovado.models.business.RegistroExercicioBus;
import com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoEixo;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.DataPeriodo;
import com.velreno.aprovado.models.entities.ItemDataExercicio;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Aba de acompanhamento do desempenho nos exercícios
 */
public class AcompanhamentoDesempenhoAba extends Fragment {



	 /**
	  * Id do diálogo para filtro das atividades
	  */
	 public static final int DIALOG_FILTRO = 1;
	 	    
	 /**
	  * Objeto com a referência para a View da tela
	  */	
	 private View vwTela;

	 /**
	  * Objeto com a referência para a View do filtro por período
	  */	
	 private LinearLayout lyAbaPeriodo;

	 /**
	  * Objeto com a referência para a View da lista vazia
	  */	
	 private RelativeLayout rlListaVazia;

	 /**
	  *  Objeto com a referência para a View do título
	  */	
	 private LinearLayout lnAplicativoTitulo;

	 /**
	  * Objeto com a referência para a View de texto do filtro selecionado das matérias
	  */
	 private TextView tituloFiltroMateria;

	 /**
	  * Objeto com a referência para a View de texto do filtro selecionado dos conteúdos
	  */
	 private TextView tituloFiltroConteudo;

	 /**
	  * Objeto com a referência para a View de texto do filtro selecionado do período
	  */
	 private TextView tituloFiltroPeriodo;

	 /**
	  * Objeto com a referência para o botão de selecionar período anterior
	  */
	 private ImageView anteriorPeriodo;


	 /**
	  * Objeto com a referência para o botão de selecionar período posterior
	  */
	 private ImageView proximoPeriodo;

	 /**
	  * Objeto com a referência para o botão filtrar semana
	  */
	 private RadioButton rbPeriodoSemana;


	 /**
	  * Objeto com a referência para o botão filtrar mês
	  */
	private RadioButton rbPeriodoMes;


	/**
	 * Objeto com a referência para o botão filtrar total
	 */
	private RadioButton rbPeriodoTotal;

	/**
	 * Objeto com a referência da ListView para montar a legenda do gráfico
	 */
	private ListView legenda;

	/**
	 * Objeto com a referência do diálogo de filtro
	 */
	private DialogFragment dlFiltro;

	/**
	 * Objeto com a referência do visual TextView da quantidade total de exercícios listados
	 */
	private TextView tvTotalQuestoes;

	/**
	 * Objeto do tipo EasyTracker para fazer o controle de analytics
	 */
	private EasyTracker tracker;

	/**
	 * Objeto com a referência para a Tela pai para tratamento de eventos de retorno da classe dialogFragment
	 */
	private Fragment fragment;

	/**
	 * String com o título da tela. Utilizada para apresentar na tela de Ajudas
	 */
	private String titulo;

	private ArrayList<AcompanhamentoItem> itensGrafico;

	/**
	 * Objeto com a referência do LinearLayout que contém o total de atividades
	 */
	private LinearLayout lnTotalQuestoes;

	/**
	 * Objeto com a referência da View que contém a View do grafico
	 */
	private RelativeLayout rlGrafico;

	/**
	 * Objeto com a referência da View do ScrollView
	 */
	private ScrollView svTela;

	/**
	 * Objeto com a referência do LinearLayout de carregando
	 */
	private LinearLayout lyCarregando;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	// infla o layout para a aba
    vwTela = inflater.inflate(R.layout.acomp_desempenho_aba, container, false);

    // Kept as the target fragment for the filter dialog result.
    fragment = this;

	tracker = EasyTracker.getInstance(getActivity());

	// The filter is a static on the application, so it keeps its values when this tab is
	// recreated. It is only built here on first use, and its default is the week period (2).
	if (AprovadoAplicacao.filtroDesempenho == null) {
		// cria objeto ListaFiltro
		AprovadoAplicacao.filtroDesempenho = new ListaFiltro();
		AprovadoAplicacao.filtroDesempenho.setPeriodoTipo(2);
	}

	// Period type codes used throughout this class: 1 day, 2 week, 3 month, 4 custom range, 5 all
	// records.
	if (AprovadoAplicacao.filtroDesempenho.getDataCorrente() == null) {

		AprovadoAplicacao.filtroDesempenho.setDataCorrente(new DataCalendario(Calendar.getInstance()));

		if (AprovadoAplicacao.filtroDesempenho.getPeriodoTipo() == 2) {

			DataCalendario dataCorrente = AprovadoAplicacao.filtroDesempenho.getDataCorrente();

			// Dados da data atual
			// Se o primeiro dia da semana é domingo, domingo tem o valor de 0, segunda-feira 1,
			// terça-feira 2...
			// Se o primeiro dia da semana é segunda-feira, domingo tem o valor de 1, segunda-feira 2,
			// terça-feira 3...
			int primeiroDiaDaSemana = (AprovadoAplicacao.getInstance()
					.getConfiguracoesGerais()
					.getPrimeiroDiaDaSemana() -1);

			// Worked example: with primeiroDiaDaSemana 0 and getDay() returning 3, dias is -3 and
			// diasProx is 3, so the range runs from three days back to three days ahead, seven
			// days in all. With primeiroDiaDaSemana 1 and getDay() returning 0, dias is +1, so both
			// are moved back seven days to keep the current date inside the week.
			int dias = (0 - dataCorrente.getDay()) + primeiroDiaDaSemana; // início da semana
			int diasProx = (6 - dataCorrente.getDay()) + primeiroDiaDaSemana; // fim da semana
			if (dias > 0) {
				dias -= 7;
				diasProx -= 7;
			}

			AprovadoAplicacao.filtroDesempenho.setDataInicio(dataCorrente.addDays(dias).inicio());
			AprovadoAplicacao.filtroDesempenho.setDataFinal(dataCorrente.addDays(diasProx).fim());

			AprovadoAplicacao.filtroDesempenho.setDataCorrente(dataCorrente);
		}

	}

	this.lnAplicativoTitulo = (LinearLayout) vwTela.findViewById(R.id.lnAplicativoTitulo);
	this.rlListaVazia = (RelativeLayout) vwTela.findViewById(R.id.rlListaVazia);

    this.tituloFiltroMateria = (TextView) vwTela.findViewById(R.id.tituloFiltroMateria);
	this.tituloFiltroConteudo = (TextView) vwTela.findViewById(R.id.tituloFiltroConteudo);
	this.tituloFiltroPeriodo = (TextView) vwTela.findViewById(R.id.tituloFiltroPeriodo);
	this.anteriorPeriodo = (ImageView) vwTela.findViewById(R.id.anteriorPeriodo);
	this.proximoPeriodo = (ImageView) vwTela.findViewById(R.id.proximoPeriodo);
	this.rlGrafico = (RelativeLayout) vwTela.findViewById(R.id.grafico);
	this.legenda = (ListView) vwTela.findViewById(R.id.legenda);

	this.tvTotalQuestoes = (TextView) vwTela.findViewById(R.id.tvTotalQuestoes);
	this.lnTotalQuestoes = (LinearLayout) vwTela.findViewById(R.id.lnTotalQuestoes);
	this.lyCarregando = (LinearLayout) vwTela.findViewById(R.id.lyCarregando);

	this.svTela = (ScrollView) vwTela.findViewById(R.id.svTela);

	// Instancia objeto para consulta ao banco de dados
	bus =  new RegistroExercicioBus(getActivity().getApplicationContext());

	anteriorPeriodo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only the day, week and month periods move the current date. For custom and all, the
			// arrows are hidden and the reload leaves the range unchanged.
			switch (AprovadoAplicacao.filtroDesempenho.getPeriodoTipo()) {
				case 1:
					AprovadoAplicacao.filtroDesempenho.setDataCorrente(AprovadoAplicacao.filtroDesempenho.getDataCorrente().addDays(-1));
					break;
				case 2:
					AprovadoAplicacao.filtroDesempenho.setDataCorrente(AprovadoAplicacao.filtroDesempenho.getDataCorrente().addDays(-7));
					break;
				case 3:
					AprovadoAplicacao.filtroDesempenho.setDataCorrente(AprovadoAplicacao.filtroDesempenho.getDataCorrente().anteriorMes());
					break;
				case 4:
					break;
				case 5:
					break;
			}
			carregarPeriodo(false);
		}
	});

	proximoPeriodo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (AprovadoAplicacao.filtroDesempenho.getPeriodoTipo()) {
				case 1:
					AprovadoAplicacao.filtroDesempenho.setDataCorrente(AprovadoAplicacao.filtroDesempenho.getDataCorrente().addDays(1));
					break;
				case 2:
					AprovadoAplicacao.filtroDesempenho.setDataCorrente(AprovadoAplicacao.filtroDesempenho.getDataCorrente().addDays(7));
					break;
				case 3:
					AprovadoAplicacao.filtroDesempenho.setDataCorrente(AprovadoAplicacao.filtroDesempenho.getDataCorrente().proximoMes());
					break;
				case 5:
					break;
				case 4:
					break;
			}
			carregarPeriodo(false);

		}
	});

	if ((AprovadoAplicacao.filtroDesempenho.getMateria() != null)
		&& (AprovadoAplicacao.filtroDesempenho.getMateria().getId() > 0)){
			tituloFiltroMateria.setText(AprovadoAplicacao.filtroDesempenho.getMateria().getNome());
	} else {
			tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));
	}

	if ((AprovadoAplicacao.filtroDesempenho.getConteudo() != null)
		&& (AprovadoAplicacao.filtroDesempenho.getConteudo().getId() > 0)){
			tituloFiltroConteudo.setText(AprovadoAplicacao.filtroDesempenho.getConteudo().getNome());
			tituloFiltroConteudo.setVisibility(View.VISIBLE);
	} else {
			tituloFiltroConteudo.setVisibility(View.GONE);
	}

	lyAbaPeriodo = (LinearLayout) vwTela.findViewById(R.id.lyAbaPeriodo);
	rbPeriodoSemana = (RadioButton) vwTela.findViewById(R.id.rbPeriodoSemana);
	rbPeriodoMes = (RadioButton) vwTela.findViewById(R.id.rbPeriodoMes);
	rbPeriodoTotal = (RadioButton) vwTela.findViewById(R.id.rbPeriodoTotal);

	switch (AprovadoAplicacao.filtroDesempenho.getPeriodoTipo()) {
		case 1:
			break;
		case 2:
			rbPeriodoSemana.setChecked(true);
			break;
		case 3:
			rbPeriodoMes.setChecked(true);
			break;
		case 5:
			rbPeriodoTotal.setChecked(true);
			break;
		case 4:
			rbPeriodoSemana.setChecked(false);
			rbPeriodoMes.setChecked(false);
			rbPeriodoTotal.setChecked(false);
			break;
	}

	rbPeriodoSemana.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AprovadoAplicacao.filtroDesempenho.setPeriodoTipo(2);
			carregarPeriodo(false);
		}
	});

	rbPeriodoMes.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AprovadoAplicacao.filtroDesempenho.setPeriodoTipo(3);
			carregarPeriodo(false);
		}
	});

	rbPeriodoTotal.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AprovadoAplicacao.filtroDesempenho.setPeriodoTipo(5);
			carregarPeriodo(false);
		}
	});

	// true skips carregarLista here, because onResume runs after onCreateView and loads the list
	// anyway. Passing false would start two loads on first display.
	carregarPeriodo(true);

    this.titulo = getString(R.string.acompanhamento_desempenho_titulo);
    getActivity().setTitle(this.titulo);

	// Cria menu para ser acrescentado
	setHasOptionsMenu(true);

	return vwTela;
	}

	@Override
	public void onResume() {
	    super.onResume();
		
		carregarLista();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (task != null) {
			task.cancel(false);
		}
	}

	/**
	 * Carrega o menu do dispositivo com o objeto menu passado
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.lista_com_compartilhar, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Método que carrega a lista com os registros pelo filtro
	 */
	public void carregarLista() {

		this.lyAbaPeriodo.setVisibility(View.GONE);
		this.rlGrafico.setVisibility(View.GONE);
		this.lnTotalQuestoes.setVisibility(View.GONE);
		this.rlListaVazia.setVisibility(View.GONE);

		// Help is shown once. The flag is cleared and saved before the help screen starts, so the
		// onResume on return loads the list normally. Nothing is loaded on this pass.
		if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAjudaLigada()) {
			// Colocando Ajuda desligada!!!
			ConfiguracoesGerais configuracao = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
			configuracao.setAjudaLigada(false);
			AprovadoAplicacao.getInstance().setConfiguracoesGerais(configuracao, getActivity());

			// Intent para iniciar a tela de Ajuda
			Intent irParaAjuda = new Intent(getActivity(), AjudaTelaListarPaginas.class);
			irParaAjuda.putExtra("TituloAjudaTelaListarPaginas", this.titulo);
			startActivity(irParaAjuda);

		} else {
			if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAbasFiltroLigado()) {
				this.lyAbaPeriodo.setVisibility(View.VISIBLE);
			}

			// The period buttons stay disabled while the task runs and are only re-enabled in
			// onPostExecute.
			rbPeriodoMes.setEnabled(false);
			rbPeriodoSemana.setEnabled(false);
			rbPeriodoTotal.setEnabled(false);

			this.lyCarregando.setVisibility(View.VISIBLE);

			task = new CarregandoTask();

			// Cria um eixo vazio que a tarefa preenche ao listar o desempenho
			this.eixo = new AcompanhamentoEixo();
			task.execute(this.eixo);
		}
	}

	/**
	 * Axis data for the last load. It is replaced each time carregarLista starts a task.
	 */
	private AcompanhamentoEixo eixo;

	/**
	 * Task of the last load started by carregarLista.
	 */
	private CarregandoTask task;

	private class CarregandoTask extends AsyncTask<AcompanhamentoEixo, Integer, ArrayList<AcompanhamentoItem>>
	{
		@Override
		protected ArrayList<AcompanhamentoItem> doInBackground(AcompanhamentoEixo... params) {
			AcompanhamentoEixo eixo = params[0];

			//Garante que o eixo nao é nulo, evitando problemas de montar o grafico
			if (eixo == null)
				eixo = new AcompanhamentoEixo();

			ArrayList<AcompanhamentoItem> itens = new ArrayList<AcompanhamentoItem>(bus.ListarDesempenho(AprovadoAplicacao.filtroDesempenho, eixo));
			return itens;
		}

		@Override
		protected void onPostExecute(ArrayList<AcompanhamentoItem> itens)
		{
			// The total comes from the shared axis object the task filled in, not from the size of
			// the list.
			tvTotalQuestoes.setText(String.valueOf(eixo.getValorTotal()));

			//  Exibe itens no grafico
			GraphicalView gv = gerarGrafico(itens);
			rlGrafico.removeAllViews();
			if (gv != null) {
				rlGrafico.addView(gv);
			}

			// Exibe legendas dos cursos
			carregaLegenda(itens);
			UtilitarioAplicacao.ajustaAlturaListView(legenda);

			// A null or empty result shows the empty-list view. An empty list still builds a
			// chart, but it stays hidden.
			if ((itens != null) && (itens.size() > 0)) {
				legenda.setVisibility(View.VISIBLE);
				rlGrafico.setVisibility(View.VISIBLE);
				lnTotalQuestoes.setVisibility(View.VISIBLE);
				rlListaVazia.setVisibility(View.GONE);
			} else {
				legenda.setVisibility(View.GONE);
				rlGrafico.setVisibility(View.GONE);
				lnTotalQuestoes.setVisibility(View.GONE);
				rlListaVazia.setVisibility(View.VISIBLE);
			}

			rbPeriodoMes.setEnabled(true);
			rbPeriodoSemana.setEnabled(true);
			rbPeriodoTotal.setEnabled(true);

			lyCarregando.setVisibility(View.GONE);
		}
	}


	private void carregaLegenda(ArrayList<AcompanhamentoItem> itens) {
		AcompanhamentoLegendaItemAdapter adapter = new AcompanhamentoLegendaItemAdapter(itens, getActivity());

		legenda.setAdapter(adapter);

		//Ajusta a altura da ListView com seus filhos para funcionar no ScrollView
		UtilitarioAplicacao.ajustaAlturaListView(legenda);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent irParaCadastroEditar = null;
		Bundle b = null;
		boolean result = true;


		switch (item.getItemId()) {
			case R.id.menuFiltrarListagem:
				// Se já foi chamado, fechar
				if (dlFiltro != null) dlFiltro.dismiss();

				dlFiltro = new AtividadeFiltroDialogFragment();

				b = new Bundle();

				// Periodo Selecionado
				b.putInt("PeriodoSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroDesempenho.getPeriodoTipo());

				// MateriaId Selecionada
				if ((AprovadoAplicacao.filtroDesempenho.getMateria() != null)
					&& (AprovadoAplicacao.filtroDesempenho.getMateria().getId() > 0)){
					b.putLong("MateriaIdSelecionadaAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroDesempenho.getMateria().getId());
				}

				// ConteudoId Selecionada
				if ((AprovadoAplicacao.filtroDesempenho.getConteudo() != null)
					&& (AprovadoAplicacao.filtroDesempenho.getConteudo().getId() > 0)){
						b.putLong("ConteudoIdSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroDesempenho.getConteudo().getId());
				}

				// Data Inicial Selecionada
				if (AprovadoAplicacao.filtroDesempenho.getDataInicio() != null) {
					b.putLong("DataInicioAtividadeFiltroDialogFragment",
							AprovadoAplicacao.filtroDesempenho.getDataInicio().getTimeInMillis());
				}

				// Data Final Selecionada
				if (AprovadoAplicacao.filtroDesempenho.getDataFinal() != null) {
					b.putLong("DataFinalAtividadeFiltroDialogFragment",
							AprovadoAplicacao.filtroDesempenho.getDataFinal().getTimeInMillis());
				}

				 // Adiciona o titulo da tela
                b.putString("TituloAtividadeFiltroDialogFragment", getString(R.string.acompanhamento_desempenho_titulo));

				// Máscara de bits com os filtros exibidos no diálogo
				b.putInt("ExibirFiltrosAtividadeFiltroDialogFragment", 0x1E);

				dlFiltro.setArguments(b);
				dlFiltro.setCancelable(true);

				// The result comes back to onActivityResult of this fragment with DIALOG_FILTRO as
				// the request code.
				dlFiltro.setTargetFragment(fragment, DIALOG_FILTRO);

				dlFiltro.show(getFragmentManager(), getString(R.string.acompanhamento_desempenho_titulo));
			    break;
			case R.id.compartilharItem:

				// The screenshot is taken with the period arrows hidden and the app title shown.
				// Both are put back after the try block, even when sharing fails.
				this.anteriorPeriodo.setVisibility(View.GONE);
				this.proximoPeriodo.setVisibility(View.GONE);
				this.lnAplicativoTitulo.setVisibility(View.VISIBLE);

				Uri uri = null;
				try {
					uri =  Uri.parse(UtilitarioAplicacao.gerarSalvarScreenshot(getActivity(), vwTela, this.svTela));

					Intent compartilhar = new Intent(android.content.Intent.ACTION_SEND);

					// The share chooser is started with a new-task flag.
					compartilhar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    compartilhar.putExtra(Intent.EXTRA_STREAM, uri);
					compartilhar.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
					compartilhar.setType("image/png");

					startActivity(Intent.createChooser(compartilhar, getResources().getText(R.string.compartilhar_titulo)));

				} catch (Exception exc) {
					UtilitarioAplicacao.getInstance().publicarMensagemErro(exc.getMessage(), "Acompanhamento - Desempenho", getActivity(), getString(R.string.erro_compartilhar_mensagem_usuario));
				}

				// The arrows are restored only for periods that show them in carregarPeriodo;
				// custom (4) and all (5) keep them hidden.
				if ((AprovadoAplicacao.filtroDesempenho.getPeriodoTipo() != 4) &&
				(AprovadoAplicacao.filtroDesempenho.getPeriodoTipo() != 5)) {
					this.anteriorPeriodo.setVisibility(View.VISIBLE);
					this.proximoPeriodo.setVisibility(View.VISIBLE);
				}

				// INVISIBLE keeps the space of the title in the layout, unlike GONE.
				this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);
				break;
			case R.id.menuNovoItem:
				// Intent para iniciar a tela de cadastro de registro de exercício
				irParaCadastroEditar = new Intent(getActivity(), RegistroExercicioCadastrarEditar.class);
				startActivity(irParaCadastroEditar);
				break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}


	 /**
	 * Método que atualiza as linhas do período conforme o filtro do período
	 * 
	 * @param 	telaInicial: indica que é a atualização dos períodos quando a tela é iniciada
	 */
	public void carregarPeriodo(Boolean telaInicial)
	{
		switch (AprovadoAplicacao.filtroDesempenho.getPeriodoTipo()) {
			case 1:
				anteriorPeriodo.setVisibility(View.VISIBLE);
				proximoPeriodo.setVisibility(View.VISIBLE);

				AprovadoAplicacao.filtroDesempenho.setDataInicio(AprovadoAplicacao.filtroDesempenho.getDataCorrente().inicio());
				AprovadoAplicacao.filtroDesempenho.setDataFinal(AprovadoAplicacao.filtroDesempenho.getDataCorrente().fim());

				tituloFiltroPeriodo.setText( AprovadoAplicacao.filtroDesempenho.getDataCorrente().formatado(getText(R.string.formato_data)) );
				break;
			case 2:
				anteriorPeriodo.setVisibility(View.VISIBLE);
				proximoPeriodo.setVisibility(View.VISIBLE);

				// Dados da data atual
				// Se o primeiro dia da semana é domingo, domingo tem o valor de 0, segunda-feira 1,
				// terça-feira 2...
				// Se o primeiro dia da semana é segunda-feira, domingo tem o valor de 1, segunda-feira 2,
				// terça-feira 3...
				int primeiroDiaDaSemana = (AprovadoAplicacao.getInstance()
						.getConfiguracoesGerais()
						.getPrimeiroDiaDaSemana() -1);

				int dias = (0 - AprovadoAplicacao.filtroDesempenho.getDataCorrente().getDay()) + primeiroDiaDaSemana; // início da semana
				int diasProx = (6 - AprovadoAplicacao.filtroDesempenho.getDataCorrente().getDay()) + primeiroDiaDaSemana; // fim da semana
				if (dias > 0) {
					dias -= 7;
					diasProx -= 7;
				}

				AprovadoAplicacao.filtroDesempenho.setDataInicio(AprovadoAplicacao.filtroDesempenho.getDataCorrente().addDays(dias).inicio());
				AprovadoAplicacao.filtroDesempenho.setDataFinal(AprovadoAplicacao.filtroDesempenho.getDataCorrente().addDays(diasProx).fim());

				tituloFiltroPeriodo.setText(
						AprovadoAplicacao.filtroDesempenho.getDataInicio().formatado(getText(R.string.formato_data))
								+ " " + getString(R.string.atividade_filtro_a) + " " +
								AprovadoAplicacao.filtroDesempenho.getDataFinal().formatado(getText(R.string.formato_data)) );
				
				break;
			case 3:
				anteriorPeriodo.setVisibility(View.VISIBLE);
				proximoPeriodo.setVisibility(View.VISIBLE);

				AprovadoAplicacao.filtroDesempenho.setDataInicio(AprovadoAplicacao.filtroDesempenho.getDataCorrente().primeiroDiaMes().inicio());
				AprovadoAplicacao.filtroDesempenho.setDataFinal(AprovadoAplicacao.filtroDesempenho.getDataCorrente().ultimoDiaMes().fim());

				tituloFiltroPeriodo.setText(
						AprovadoAplicacao.filtroDesempenho.getDataInicio().formatado(getText(R.string.formato_data))
								+ " " + getString(R.string.atividade_filtro_a) + " " +
								AprovadoAplicacao.filtroDesempenho.getDataFinal().formatado(getText(R.string.formato_data)) );
				
				break;
			case 4:
				anteriorPeriodo.setVisibility(View.GONE);
				proximoPeriodo.setVisibility(View.GONE);
				Boolean temDataInicio = false;
				Boolean temDataFinal = false;
				
				if( AprovadoAplicacao.filtroDesempenho.getDataInicio() != null )
					temDataInicio = true;

				if( AprovadoAplicacao.filtroDesempenho.getDataFinal() != null )
					temDataFinal = true;
				
				// Custom period: either bound may be missing. Each combination gets its own title,
				// and a range that starts and ends on the same formatted date shows just one date.
				if( !temDataInicio && !temDataFinal ){
					tituloFiltroPeriodo.setText( getString(R.string.atividade_filtro_todas_atividades) );
				} else if ( temDataInicio && temDataFinal ){
					if (AprovadoAplicacao.filtroDesempenho.getDataInicio().formatado(getText(R.string.formato_data))
							.equals(AprovadoAplicacao.filtroDesempenho.getDataFinal().formatado(getText(R.string.formato_data))))
					{
						tituloFiltroPeriodo.setText(
								AprovadoAplicacao.filtroDesempenho.getDataInicio().formatado(getText(R.string.formato_data)));
						
					} else {
						tituloFiltroPeriodo.setText(
								AprovadoAplicacao.filtroDesempenho.getDataInicio().formatado(getText(R.string.formato_data))
								+ " " + getString(R.string.atividade_filtro_a) + " " +
								AprovadoAplicacao.filtroDesempenho.getDataFinal().formatado(getText(R.string.formato_data)) );
					}
				} else if ( temDataInicio ) {
					tituloFiltroPeriodo.setText(
							getString(R.string.atividade_filtro_iniciando_em) + " " +
							AprovadoAplicacao.filtroDesempenho.getDataInicio().formatado(getText(R.string.formato_data)) );
				} else if ( temDataFinal ) {
					tituloFiltroPeriodo.setText(
							getString(R.string.atividade_filtro_total_ate) + " " +
							AprovadoAplicacao.filtroDesempenho.getDataFinal().formatado(getText(R.string.formato_data)) );
				}
				
				break;
			case 5:
				anteriorPeriodo.setVisibility(View.GONE);
				proximoPeriodo.setVisibility(View.GONE);

				// Null dates mean no date bounds, so every record is listed.
				AprovadoAplicacao.filtroDesempenho.setDataInicio(null);
				AprovadoAplicacao.filtroDesempenho.setDataFinal(null);

				tituloFiltroPeriodo.setText( getString(R.string.atividade_filtro_todas_atividades) );
				break;
		}
        
		if (telaInicial == false) {
			carregarLista();
		}
	}

	/**
	 * Trata o resultado do diálogo de filtro, aplicando os filtros selecionados.
	 * @param 	requestCode 
	 * @param 	resultCode 
	 * @param 	data
	 */	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch(requestCode) {
		 case DIALOG_FILTRO:
			// The dialog has finished, so the next menu tap creates a fresh one without dismissing
			// this one.
			dlFiltro = null;

			if (resultCode == Activity.RESULT_OK) {
				// Alterar o Periodo de Dias, Semanas ou Mes
				try {
					// If the value is not a number, the current period type is kept.
					int periodoSelecionado = Integer.valueOf( data.getSerializableExtra("PeriodoSelecionadoAtividadeFiltroDialogFragment").toString() );
					AprovadoAplicacao.filtroDesempenho.setPeriodoTipo(periodoSelecionado);
				} catch (NumberFormatException nfe) {
					// Período inválido, mantém o período atual
				}

				// MateriaId Selecionada
				AprovadoAplicacao.filtroDesempenho.setMateria((Materia) data.getSerializableExtra("MateriaSelecionadaAtividadeFiltroDialogFragment"));

				// A missing matter, or one with an id of zero or less, means all matters. Conteudo
				// follows the same rule below, and its title is hidden in that case.
				if ((AprovadoAplicacao.filtroDesempenho.getMateria() != null)
					&& (AprovadoAplicacao.filtroDesempenho.getMateria().getId() > 0)){
						tituloFiltroMateria.setText(AprovadoAplicacao.filtroDesempenho.getMateria().getNome());
				} else {
					tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));
				}

				// ConteudoId Selecionada
				AprovadoAplicacao.filtroDesempenho.setConteudo((Conteudo) data.getSerializableExtra("ConteudoSelecionadoAtividadeFiltroDialogFragment"));

				if ((AprovadoAplicacao.filtroDesempenho.getConteudo() != null)
					&& (AprovadoAplicacao.filtroDesempenho.getConteudo().getId() > 0)){
						tituloFiltroConteudo.setText(AprovadoAplicacao.filtroDesempenho.getConteudo().getNome());
						tituloFiltroConteudo.setVisibility(View.VISIBLE);
				} else {
					tituloFiltroConteudo.setVisibility(View.GONE);
				}

				// Limpar as Datas, se o período for TODOS
				if (AprovadoAplicacao.filtroDesempenho.getPeriodoTipo() == 5) {
					AprovadoAplicacao.filtroDesempenho.setDataInicio(null);
					AprovadoAplicacao.filtroDesempenho.setDataFinal(null);

				// Data Inicial Selecionada, se o período for PERSONALIZADO
				} else if (AprovadoAplicacao.filtroDesempenho.getPeriodoTipo() == 4) {
					// Data Inicial Selecionada
					try {
						if (data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment") != null) {
							long dataInicioMillis = Long.valueOf( data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment").toString() );
							// A value of zero or less clears the bound instead of setting it.
							// inicio() and fim() stretch the chosen days to whole days, so the
							// final day is included.
							if (dataInicioMillis > 0) {
								AprovadoAplicacao.filtroDesempenho.setDataInicio(new DataCalendario(dataInicioMillis).inicio());
							} else {
								AprovadoAplicacao.filtroDesempenho.setDataInicio(null);
							}
						} else {
							AprovadoAplicacao.filtroDesempenho.setDataInicio(null);
						}
					} catch (NumberFormatException nfe) {
						// Não possui dataInicio selecionada ou selecionado o valor 0 ou negativo
	    			}

					try {
						// Data Final Selecionada
						if (data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment") != null) {
							long dataFinalMillis = Long.valueOf( data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment").toString() );
							if (dataFinalMillis > 0) {
								AprovadoAplicacao.filtroDesempenho.setDataFinal(new DataCalendario(dataFinalMillis).fim());
							} else {
								AprovadoAplicacao.filtroDesempenho.setDataFinal(null);
							}
						} else {
							AprovadoAplicacao.filtroDesempenho.setDataFinal(null);
						}
					} catch (NumberFormatException nfe) {
						// Não possui dataFinal selecionada ou selecionado o valor 0 ou negativo
					}
				}

				// Seleciona o botão do período
				switch (AprovadoAplicacao.filtroDesempenho.getPeriodoTipo()) {
				case 1:
					break;
				case 2:
					rbPeriodoSemana.setChecked(true);
					break;
				case 3:
					rbPeriodoMes.setChecked(true);
					break;
				case 5:
					rbPeriodoTotal.setChecked(true);
					break;
				case 4:
					rbPeriodoSemana.setChecked(false);
					rbPeriodoMes.setChecked(false);
					rbPeriodoTotal.setChecked(false);
					break;
				}

				carregarPeriodo(false);
			}			 
			 break;
		}
	}



	/**
	 * Preenche o grafico com os itens informados
	 * 
	 * @param	itens
	 * @return	o gráfico montado, ou null se não houver itens
	 */	
	private GraphicalView gerarGrafico(ArrayList<AcompanhamentoItem> itens) {

		// A null list gives no chart. An empty list gives a chart with no series.
		if (itens == null) return null;

		// Kept for the chart click listener. Series are added in list order, so a series index
		// from the chart is also an index into this list.
		this.itensGrafico = itens;

		// Conjunto das séries do gráfico
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Renderizador das séries do gráfico
        XYMultipleSeriesRenderer mrenderer = new XYMultipleSeriesRenderer();

		int maiorNumeroPeriodos = 0;

		for (int i=0; i< itens.size(); i++) {

			// Every item in the list must be an AcompanhamentoDesempenhoItem, or this cast throws.
			AcompanhamentoDesempenhoItem item = (AcompanhamentoDesempenhoItem) (itens.get(i));

			XYSeriesRenderer renderer = new XYSeriesRenderer();

            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed.
            renderer.setColor(Color.parseColor(item.getCor()));

            renderer.setPointStyle(PointStyle.CIRCLE);

            // adding the renderer for a series.
            mrenderer.addSeriesRenderer(renderer);

			// create a new series of data
			XYSeries series = new XYSeries(item.getTitulo(), 0);

			ArrayList<ItemDataExercicio> itensDataValor = item.getItens();
			ItemDataExercicio itDataValor = null;

			for (int j=0; j < itensDataValor.size(); j++) {
				itDataValor = (ItemDataExercicio) item.getItens().get(j);
				// X values start at 1, so point index j maps to item.getItens().get(j) in the
				// click listener. The labels on the horizontal axis use the same i+1 offset.
				series.add((j+1),itDataValor.getValor());
			}

			if (itensDataValor.size() > maiorNumeroPeriodos) {
				maiorNumeroPeriodos = itensDataValor.size();
			}

			// add the series to the dataset
            dataset.addSeries(series);
		}

		// define the chart
        for (int i = 0; i < mrenderer.getSeriesRendererCount(); i++) {
            ((XYSeriesRenderer) mrenderer.getSeriesRendererAt(i)).setFillPoints(true);
        }

		// Zera os marcadores de eixos
		mrenderer.setXLabels(0);
		mrenderer.setYLabels(0);

		if (this.eixo.getEixoHorizontal() != null) {
			for (int i=0; i < this.eixo.getEixoHorizontal().size(); i++) {
				mrenderer.addXTextLabel((i+1), ((DataPeriodo) this.eixo.getEixoHorizontal().get(i)).getTitulo());
			}
		}

		if ((this.eixo.getEixoVertical() != null) && (this.eixo.getEixoVertical().size() > 0)) {
			Long porcentagem;
			for (int i=0; i < this.eixo.getEixoVertical().size(); i++) {
				porcentagem = (Long) this.eixo.getEixoVertical().get(i);
                // Each percentage label sits at its own value on the Y axis.
                mrenderer.addYTextLabel(porcentagem.longValue(), (porcentagem + "%"));
			}
		}


		// Ajusta as configurações gerais de apresentação do gráfico
		setChartSettings(
				mrenderer,
				0,
				(maiorNumeroPeriodos + 1),
				0, 102
				);

		GraphicalView grafico = ChartFactory.getLineChartView(getActivity(), dataset, mrenderer);

		grafico.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns null when the touch is not on a point, so taps on empty space do
				// nothing.
				SeriesSelection itemSelecionado = ((GraphicalView)v).getCurrentSeriesAndPoint();

				if (itemSelecionado != null) {
					int indicePeriodo = itemSelecionado.getPointIndex();
					int indiceValor = itemSelecionado.getSeriesIndex();

					if (indicePeriodo >= 0 && indiceValor >= 0) {
						AcompanhamentoDesempenhoItem item = (AcompanhamentoDesempenhoItem) itensGrafico.get(indiceValor);

						if (item != null) {
							ItemDataExercicio itemDataValor = (ItemDataExercicio) item.getItens().get(indicePeriodo);

							// The previous toast is cancelled so quick taps on several points do
							// not queue their messages.
							if (msgItemGrafico != null) {
								msgItemGrafico.cancel();
							}

							msgItemGrafico = Toast.makeText(getActivity(),
									(item.getTitulo()) +
											" - " +
											itemDataValor.getQuantidadeAcertos() +
											"/" +
											itemDataValor.getQuantidadeExercicios() +
											" (" +
											itemDataValor.getValorTexto() +
											")",
									Toast.LENGTH_SHORT);
							msgItemGrafico.show();
						}
					}
				}
			}
		});

		return grafico;
	}

	
	/**
	 * The last toast shown from a chart tap, kept so it can be cancelled by the next tap.
	 */
	public Toast msgItemGrafico;

	/**
	 * Configura o aspecto do grafico
	 * 
	 * @param	renderer, xMin, xMax, yMin, yMax
	 */	
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, double xMin, double xMax,
        double yMin, double yMax) {

		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		renderer.setPanEnabled(true);

		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);

		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);


		renderer.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_text_size));
		renderer.setMarginsColor(getResources().getColor(R.color.fundoTela));

		renderer.setXLabelsColor(getResources().getColor(R.color.labelsGrafico));
		renderer.setYLabelsColor(0, getResources().getColor(R.color.labelsGrafico));

		renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(getResources().getColor(R.color.fundoGrafico));

        renderer.setShowGrid(false);
		renderer.setShowLabels(true);
		renderer.setShowCustomTextGrid(false);
		renderer.setShowAxes(true);
		renderer.setShowLegend(false);

		renderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));

		renderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));

		renderer.setMargins(
				new int[] {
				getResources().getDimensionPixelOffset(R.dimen.graph_margin_top),
				getResources().getDimensionPixelOffset(R.dimen.graph_margin_left),
				getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom),
				getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)
				});

		renderer.setAxesColor(getResources().getColor(R.color.labelsGrafico));
		renderer.setLabelsColor(getResources().getColor(R.color.labelsGrafico));

		// The chart sits inside a ScrollView, so it has to be told it is in a scrolling parent.
		renderer.setInScroll(true);
        renderer.setClickEnabled(true);
        // Panning is allowed one unit past xMax on the X axis.
        renderer.setPanLimits(new double[] {xMin, xMax+1, yMin, yMax});
		renderer.setPointSize(getResources().getDimension(R.dimen.graph_point));
	}

	/*
	 * Método para chamar ao ativar a janela ou voltar a mesma
	 */
	@Override
	public void onStart() {
	    super.onStart();
	
	    // The screen is reported to analytics under this name while visible. onStop switches the
	    // screen name back.
	    tracker.set("&cd", "Desempenho");
	    tracker.send(MapBuilder.createAppView().build());
	}
	
	/*
	 * Método para chamar quando desativa a janela (muda para outra janela ou desliga o celular
	 */	
	@Override
	public void onStop() {
	    super.onStop();
	    
	    tracker.set("&cd", getString(R.string.com_velreno_aprovado_AprovadoInicio));
	    tracker.send(MapBuilder.createAppView().build());
	}


    /**
     * Created in onCreateView and used from the background task.
     */
    private RegistroExercicioBus bus;
}

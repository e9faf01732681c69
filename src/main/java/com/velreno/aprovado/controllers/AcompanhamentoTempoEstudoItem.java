/*
 * Shows one page of a study-time report. For the period type given in the fragment's arguments, it
 * builds a date-bounded filter, loads the time per item on a background task, and draws the result
 * as a pie chart with a legend list and a total duration. The selected subject, content, study
 * type, current date and custom start and end dates live in the application-wide
 * filtroTempoEstudo, so every page created here reads and writes the same values. The page's own
 * filtro is rebuilt from those values each time carregarPeriodo runs. Arrow buttons, the date
 * pickers (through onActivityResult) and the visibility hint all lead to carregarPeriodo, which
 * calls carregarDados to start CarregandoTask; its onPostExecute fills the views. Sharing switches
 * the header to a capture layout, saves a screenshot of the page and then restores the header.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.AcompanhamentoLegendaItemAdapter;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.AcompanhamentoEixo;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.PaginaPeriodo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * One instance is one page of the report. getArguments() must hold the PaginaPeriodo under the key
 * read in onCreateView before the view is created, since almost every method reads paginaPeriodo
 * or the filter built from it.
 */
public class AcompanhamentoTempoEstudoItem extends Fragment{
    public static final int DIALOG_FILTRO = 1;
    public ListView legenda;
    private String idTela;
    public  String titulo;
    public RelativeLayout rlGrafico;
    public LinearLayout lyCarregando;
    private LinearLayout lyPeriodoCustomizado;
    public View vwTela;
    public AcompanhamentoEixo eixo;
    public NestedScrollView nsvTela;
    public ImageView btnAnteriorPeriodo;
    public ImageView btnProximoPeriodo;
    public LinearLayout lnAplicativoTitulo;
    public AtividadeBus bus;
    public TextView tvDuracaoTotal;
    public LinearLayout lnDuracaoTotal;
    public RelativeLayout rlListaVazia;
    /**
     * Sum of getValor() over the items of the last load. It is reset to zero by both gerarGrafico
     * and onPostExecute, and shown through Duracao.toStringHMSTrunc.
     */
    private long duracaoTotal;
    public TextView tituloFiltroMateria,tituloFiltroConteudo,tituloFiltroPeriodo;
    private Button btnDataInicio;
    /**
     * Local Calendar copies of the shared filter's custom start and end dates, refreshed by
     * atualizarDataInicioFim. Null means that side of the range is open.
     */
    Calendar dataInicio = null;
    private Button btnDataFinal;
    private View vwEspacamento;
    Calendar dataFinal = null;

    public DialogFragment dlFiltro;
    /**
     * Request codes handed to the date picker through setTargetFragment; onActivityResult switches
     * on them to tell which date was picked.
     */
    public static final int DIALOG_DATA_INICIO = 1;
    public static final int DIALOG_DATA_FINAL = 2;
    /**
     * Kept so a new chart tap can cancel the toast still on screen, and so onPause can cancel it.
     */
    public Toast msgItemGrafico;

    /**
     * Read from the arguments in onCreateView. Its getTipoPeriodo() selects the case in both arrow
     * handlers and in carregarPeriodo: 1, 2, 3 and 6 step with the arrows, 4 uses custom dates, 5
     * has no bounds.
     */
    public PaginaPeriodo paginaPeriodo;
    /**
     * Query filter for this page only. carregarPeriodo replaces it on every call, CarregandoTask
     * receives it, and compartilharItem reads its period type to restore the header.
     */
    ListaFiltro filtro;
    /**
     * Set when the page becomes visible before its view exists, so onCreateView starts the load
     * itself instead of waiting for another visibility change.
     */
    private boolean isPaginaInicial = false;
    /**
     * Inflates the page, looks up its views, wires the arrow and date buttons, and shows the
     * subject and content titles. It builds the filter without querying; getArguments() must be
     * non-null and carry the PaginaPeriodo, or the cast and getIdTela() call fail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vwTela = inflater.inflate(R.layout.acomp_tempo_estudo_item, container, false);
        paginaPeriodo = (PaginaPeriodo) getArguments().getSerializable("AcompanhamentoTempoEstudoPaginaAprovadoAplicacao");
        idTela = paginaPeriodo.getIdTela();
        // Referenciando objetos do layout
        lnAplicativoTitulo = (LinearLayout)    vwTela.findViewById(R.id.lnAplicativoTitulo);
        rlListaVazia = (RelativeLayout)  vwTela.findViewById(R.id.rlListaVazia);
        tituloFiltroMateria = (TextView)    vwTela.findViewById(R.id.tituloFiltroMateria);
        tituloFiltroConteudo = (TextView)    vwTela.findViewById(R.id.tituloFiltroConteudo);
        tituloFiltroPeriodo = (TextView)    vwTela.findViewById(R.id.tituloFiltroPeriodo);
        btnAnteriorPeriodo = (ImageView)    vwTela.findViewById(R.id.anteriorPeriodo);
        btnProximoPeriodo = (ImageView)    vwTela.findViewById(R.id.proximoPeriodo);

        lyPeriodoCustomizado = (LinearLayout)vwTela.findViewById(R.id.lyPeriodoCustomizado);
        btnDataInicio= (Button) vwTela.findViewById(R.id.btnDataInicio);
        btnDataFinal= (Button) vwTela.findViewById(R.id.btnDataFinal);
        lyCarregando    = (LinearLayout)    vwTela.findViewById(R.id.lyCarregando);
        nsvTela    = (NestedScrollView)    vwTela.findViewById(R.id.svTela);
        vwEspacamento =    vwTela.findViewById(R.id.vwEspacamento);


        //Remover a sombra do ButtonSELECIONE PERIODO
        try {
            // Any exception from removing the state list animator is swallowed, and the buttons
            // then keep their default pressed elevation.
            btnDataInicio.setStateListAnimator(null);
            btnDataFinal.setStateListAnimator(null);
        }catch (Exception ex){

        }


        // Definindo alguns parametros iniciais
        if(AprovadoAplicacao.getInstance().filtroTempoEstudo==null)
        {
            // Only the first page created while the shared filter is null seeds it with daily
            // defaults. Later pages keep whatever earlier pages, arrows or pickers stored there.
            AprovadoAplicacao.getInstance().filtroTempoEstudo =  new ListaFiltro();
            AprovadoAplicacao.getInstance().filtroTempoEstudo.definirFiltroDiario();
        }

        //Referenciando a área do gráfico
        rlGrafico = (RelativeLayout) vwTela.findViewById(R.id.grafico);
        lnDuracaoTotal =  (LinearLayout) vwTela.findViewById(R.id.lnDuracaoTotal);
        // The business object is built on the application context, not the activity, and
        // CarregandoTask uses it from its worker thread.
        bus= new AtividadeBus(getActivity().getApplicationContext());

        tvDuracaoTotal = (TextView) vwTela.findViewById(R.id.tvDuracaoTotal);
        legenda      = (ListView) vwTela.findViewById(R.id.legenda);

        btnAnteriorPeriodo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Moves the shared current date back by one unit of this page's period: one day,
                // seven days, one month or one year. Types 4 and 5 match no case, so the date
                // stays put and only the reload below runs; carregarPeriodo hides their arrows
                // anyway.
                switch (paginaPeriodo.getTipoPeriodo()) {
                    case 1:
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataCorrente(
                                AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().addDays(-1));
                        break;
                    case 2:
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataCorrente(
                                AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().addDays(-7));
                        break;
                    case 3:
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataCorrente(
                                AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().anteriorMes());
                        break;
                    case 6:
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataCorrente(
                                AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().anteriorAno());
                        break;
                }
                // Reloads this page with the moved date. Because the date lives in the shared
                // filter, other pages pick it up the next time their carregarPeriodo runs.
                carregarPeriodo(false);
            }
        });
        btnProximoPeriodo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Forward counterpart of the handler above, with the same steps per period type
                // and the same lack of a case for types 4 and 5.
                switch (paginaPeriodo.getTipoPeriodo()) {
                    case 1:
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataCorrente(
                                AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().addDays(1));
                        break;
                    case 2:
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataCorrente(
                                AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().addDays(7));
                        break;
                    case 3:
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataCorrente(
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().proximoMes());
                        break;
                    case 6:
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataCorrente(
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().proximoAno());
                        break;
                }
                carregarPeriodo(false);
            }
        });

        btnDataInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragment();
                Bundle args = new Bundle();
                // Refreshes dataInicio and dataFinal from the shared filter first. The picker then
                // opens on the stored start date, and its maximum is the stored end date, or the
                // current moment when no end is set.
                atualizarDataInicioFim();
                if (dataInicio!=null) {
                    args.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                    args.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                    args.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                }
                // The dialog's cancel button is relabelled. Pressing it returns RESULT_CANCELED,
                // which onActivityResult treats as clearing the start date.
                args.putString("BotaoCancelarTextoDatePickerFragment",getString(R.string.botao_limpar));
                args.putLong("DataMaximaMilisegundosDatePickerFragment", (dataFinal==null?Calendar.getInstance():dataFinal).getTimeInMillis());
                newFragment.setArguments(args);
                /*Configuraçao importante para receber callback*/
                newFragment.setTargetFragment(AcompanhamentoTempoEstudoItem.this, DIALOG_DATA_INICIO);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
        btnDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment      = new DatePickerFragment();
                Bundle         args             = new Bundle();
                // Refreshes both dates so the day shown and the minimum come from the shared
                // filter. Unlike the start picker, no maximum is passed here.
                atualizarDataInicioFim();
                if (dataFinal!=null) {
                    args.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
                    args.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
                    args.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));
                }
                args.putString("BotaoCancelarTextoDatePickerFragment",getString(R.string.botao_limpar));
                // The end date may not precede the start date. With no start date set, there is
                // no minimum.
                if (dataInicio!=null) args.putLong("DataMinimoMilisegundosDatePickerFragment", dataInicio.getTimeInMillis());
                newFragment.setArguments(args);
                newFragment.setTargetFragment(AcompanhamentoTempoEstudoItem.this, DIALOG_DATA_FINAL);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // A subject counts as chosen only when it is non-null with an id above zero; otherwise the
        // all-subjects label appears. The content title below follows the same rule but is hidden,
        // not relabelled, when nothing is chosen.
        if((AprovadoAplicacao.getInstance().filtroTempoEstudo.getMateria()!=null) && (AprovadoAplicacao.getInstance().filtroTempoEstudo.getMateria().getId()>0)) {
            tituloFiltroMateria.setText(AprovadoAplicacao.getInstance().filtroTempoEstudo.getMateria().getNome());
        }else{
            tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));
        }
        if(AprovadoAplicacao.getInstance().filtroTempoEstudo.getConteudo()!=null){
            if (AprovadoAplicacao.getInstance().filtroTempoEstudo.getConteudo().getId() > 0) {
                tituloFiltroConteudo.setText(AprovadoAplicacao.getInstance().filtroTempoEstudo.getConteudo().getNome());
                tituloFiltroConteudo.setVisibility(View.VISIBLE);
            } else {
                tituloFiltroConteudo.setVisibility(View.GONE);
            }
        }else {
            tituloFiltroConteudo.setVisibility(View.GONE);
        }

        // Passing true builds the filter and header without starting a query. Loading is left to
        // setUserVisibleHint or to the isPaginaInicial check just below.
        this.carregarPeriodo(true);
        titulo= getString(R.string.menu_item_acomp_tempo_estudo);
        getActivity().setTitle(titulo);

        // True only when the visibility hint arrived while paginaPeriodo was still null, which is
        // the one case where setUserVisibleHint could not load by itself.
        if (isPaginaInicial) {
            carregarDados();
        }
        setHasOptionsMenu(true);
        return  vwTela;
    }
    /**
     * Reloads each time the page becomes visible to the user. If onCreateView has not run yet
     * (paginaPeriodo still null), it only raises isPaginaInicial so the view creation performs the
     * load; becoming hidden clears the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if(this.getUserVisibleHint())
        {
            Log.i("LinhaTempo","isVisible ");
            if(paginaPeriodo==null){
                isPaginaInicial =true;
                return;
            }
            isPaginaInicial =false;
            carregarPeriodo(false);
        }else {
            isPaginaInicial =false;
        }

    }
    /**
     * Copies the shared custom start and end into fresh Calendar objects through their millisecond
     * values. Later setTime calls on dataInicio or dataFinal therefore change only these copies
     * until onActivityResult writes new DataCalendario objects back to the shared filter.
     */
    public void atualizarDataInicioFim()
    {
        if (AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataInicio() != null) {
            long milis = AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataInicio().getTimeInMillis();
            //Atualizando a exibição com data utilizado pelo aplicativo
            dataInicio = Calendar.getInstance();
            dataInicio.setTime(new Date(milis));
        } else {
            dataInicio = null;
        }
        if (AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataFinal() != null) {
            long milis = AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataFinal().getTimeInMillis();
            //Atualizando a exibição com data utilizado pelo aplicativo
            dataFinal = Calendar.getInstance();
            dataFinal.setTime(new Date(milis));
        } else {
            dataFinal = null;
        }
    }
    /**
     * Hides the legend, chart, total, empty-state layout and spacer, shows the loading layout,
     * then starts CarregandoTask with the current filtro. onPostExecute swaps the views back.
     * carregarPeriodo must have run first so filtro is set.
     */
    public void carregarDados()
    {

        legenda.setVisibility(View.GONE);
        rlGrafico.setVisibility(View.GONE);
        lnDuracaoTotal.setVisibility(View.GONE);
        rlListaVazia.setVisibility(View.GONE);
        lyCarregando.setVisibility(View.VISIBLE);
        vwEspacamento.setVisibility(View.GONE);

        // Montando consulta
        new CarregandoTask(AcompanhamentoTempoEstudoItem.this, filtro).execute(new Boolean[]{true});
    }
    /**
     * Handles only the share item. A wait toast is shown and compartilharItem runs 100 ms later
     * through a Handler bound to the calling thread's looper, after this callback has returned.
     * super still runs for every item, the share item included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
       if(item.getItemId()==R.id.compartilharItem) {

           Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
           android.os.Handler handler = new android.os.Handler();
           Runnable takeIt = new Runnable() {
               public void run() {
                   compartilharItem();
               }
           };

           handler.postDelayed(takeIt, 100);
       }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Inner task that reads the fragment's bus, paginaPeriodo, legenda and vwEspacamento directly
     * and writes duracaoTotal and msgItemGrafico. Its filter is fixed at construction, so a later
     * carregarPeriodo does not alter a query already in flight.
     */
    private class CarregandoTask extends AsyncTask<Boolean, Integer,  ArrayList<AcompanhamentoItem> > {
        private AcompanhamentoTempoEstudoItem telaFragmento;
        private final ListaFiltro filtro;
        public CarregandoTask(AcompanhamentoTempoEstudoItem tela, ListaFiltro filtro) {
            telaFragmento = tela;
            this.filtro = filtro;
        }

        @Override
        protected ArrayList<AcompanhamentoItem>  doInBackground(Boolean... apentarMensagem)
        {
            // Breadcrumb text holds whichever filter dates exist, each formatted as dd/MM/yyyy. It
            // stays empty for a null filter or a type 5 filter with no dates.
            String referencia ="";
            if(this.filtro!=null) {
                if (this.filtro.getDataInicio() != null) {
                    referencia =referencia+ " DataInicio: " + this.filtro.getDataInicio().formatado("dd/MM/yyyy");
                }
                if (this.filtro.getDataFinal() != null) {
                    referencia =referencia+ " DataFim: " + this.filtro.getDataFinal().formatado("dd/MM/yyyy");
                }
            }
            FirebaseCrashlytics.getInstance().log("TempoEstudo"+referencia+" doInBackground");
            // The query runs on the worker thread. The Boolean passed to execute is never read.
            ArrayList<AcompanhamentoItem> itens=  bus.ListarTempoEstudo(filtro);
            // Marks this page's screen id as the active one in MenuAplicacao. This runs on the
            // worker thread, after the query returns.
            MenuAplicacao.getInstance().idTelaAtiva = paginaPeriodo.getIdTela();
            return itens;
        }

        @Override
        protected void onPostExecute(ArrayList<AcompanhamentoItem>  itens)
        {
            // Like doInBackground, this rebuilds the breadcrumb from the same filter dates so each
            // logged step can be matched to its query.
            Log.i("TempoEstudo", "onPostExecute "+this.filtro.getPeriodoTipo());
            String referencia ="";
            if(this.filtro!=null) {
                if (this.filtro.getDataInicio() != null) {
                    referencia =referencia+ " DataInicio: " + this.filtro.getDataInicio().formatado("dd/MM/yyyy");
                }
                if (this.filtro.getDataFinal() != null) {
                    referencia =referencia+ " DataFim: " + this.filtro.getDataFinal().formatado("dd/MM/yyyy");
                }
            }
            FirebaseCrashlytics.getInstance().log("TempoEstudo"+referencia+" onPostExecute");

            if(itens!=null){
                FirebaseCrashlytics.getInstance().log("TempoEstudo"+referencia+" itens quantidade: "+String.valueOf(itens.size()));
            }

            // All view work is skipped when the fragment is no longer attached. A task that
            // finishes after the page is gone leaves the views, including the loading layout, as
            // they were.
            if(telaFragmento != null && getActivity()!=null)
            {
                // The legend gets its adapter and height adjustment before the chart is built, so
                // the list already has its rows when visibility is decided below.
                carregaLegenda(itens);
                FirebaseCrashlytics.getInstance().log("TempoEstudo"+referencia+" carregaLegenda");
                UtilitarioAplicacao.ajustaAlturaListView(telaFragmento.legenda);
                FirebaseCrashlytics.getInstance().log("TempoEstudo"+referencia+" ajustaAlturaListView");
                // gerarGrafico returns null only for a null list. In that case the previous chart
                // view stays inside rlGrafico, and the else branch below hides the area.
                GraphicalView graficoView = gerarGrafico(itens);
                FirebaseCrashlytics.getInstance().log("TempoEstudo"+referencia+" gerarGrafico");
                if(graficoView!=null) {
                    telaFragmento.rlGrafico.removeAllViews();
                    telaFragmento.rlGrafico.addView(graficoView);
                }

                //Caso exista dados
                if( itens!=null && itens.size()>0)
                {
                    // Reached only with at least one item: legend, chart and total are shown and
                    // the empty-state layout is hidden.
                    telaFragmento.legenda.setVisibility(View.VISIBLE);
                    telaFragmento.rlGrafico.setVisibility(View.VISIBLE);
                    telaFragmento.rlListaVazia.setVisibility(View.GONE);
                    telaFragmento.lnDuracaoTotal.setVisibility(View.VISIBLE);

                    // The total is recomputed here from getValor(). For example, items with values
                    // 3600 and 1800 give 5400, which Duracao then formats.
                    duracaoTotal=0;
                    for (int i = 0; i < itens.size(); i++) {
                        duracaoTotal = duracaoTotal +itens.get(i).getValor();
                    }
                }
                else
                {
                    // A null list and an empty list both land here. The empty-state layout shows
                    // and the total is zero. lnDuracaoTotal stays hidden because carregarDados hid
                    // it and only the branch above shows it.
                    telaFragmento.legenda.setVisibility(View.GONE);
                    telaFragmento.rlGrafico.setVisibility(View.GONE);
                    telaFragmento.rlListaVazia.setVisibility(View.VISIBLE);
                    duracaoTotal=0;
                }

                // Duracao formats the total for display; a total of zero still produces text, so
                // the field is set in both branches.
                telaFragmento.tvDuracaoTotal.setText(new Duracao(duracaoTotal).toStringHMSTrunc());

                // The spacer is visible only without the PRO update. compartilharItem applies the
                // same rule when it restores the header.
                vwEspacamento.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()?View.GONE:View.VISIBLE);
                // The loading layout is hidden last, once every result view has its final
                // visibility.
                telaFragmento.lyCarregando.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().log("TempoEstudo"+referencia+" ok ");
            }


        }

        /**
         * Builds a pie chart with one slice per item in list order, coloured by passing the item's
         * getCor() string to Color.parseColor, which throws on text it cannot parse. Slice index
         * equals list index, and both click listeners rely on that to find the tapped item.
         */
        private GraphicalView gerarGrafico(final ArrayList<AcompanhamentoItem> itens) {
            duracaoTotal=0;
            if (itens == null) {
                return null;
            }
            // Renderizador de série múltipla (agrupamento)
            //  Responsável por gerenciar todas as caracteristicas das séries (linhas) e também as
            // Configurações do gráfico como um todo.

            DefaultRenderer renderer = new DefaultRenderer();

            //CategorySeries, utilizado para separar entre diferentes itens do gráfico
            CategorySeries series = new CategorySeries("");
            for (int i = 0; i < itens.size(); i++) {
                // Each item must be the entity class whose simple name matches this fragment,
                // hence the full package name. Any other AcompanhamentoItem subtype fails this
                // cast.
                com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem itemValor = (com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem) itens.get(i);
                series.add(itemValor.getTitulo(), itemValor.getValor());

                SimpleSeriesRenderer serieRenderizador = new SimpleSeriesRenderer();
                serieRenderizador.setColor(Color.parseColor(itemValor.getCor()));
                renderer.addSeriesRenderer(serieRenderizador);

                duracaoTotal = duracaoTotal + itemValor.getValor();
            }

            // Resolves to the DefaultRenderer overload inside this task, not the XY version
            // declared on the fragment.
            setChartSettings(renderer, Color.BLACK, Color.BLACK);

            // Set the type of (chart) view
            GraphicalView newChartView = ChartFactory.getPieChartView(getActivity(), series, renderer);
            // getCurrentSeriesAndPoint reports the slice under the last touch, or null when the
            // tap hits no slice; a negative point index is also ignored. The previous toast is
            // cancelled so quick taps replace it instead of queuing behind it.
            newChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SeriesSelection seriesAndPoint = ((GraphicalView) view).getCurrentSeriesAndPoint();
                    if (seriesAndPoint != null) {
                        if (seriesAndPoint.getPointIndex() >= 0) {
                            AcompanhamentoItem item = (AcompanhamentoItem) itens.get(seriesAndPoint.getPointIndex());
                            if (item != null) {
                                if(msgItemGrafico!=null){
                                    msgItemGrafico.cancel();
                                }
                                msgItemGrafico = Toast.makeText(getActivity(), item.getTitulo() + " - " + item.getValorTexto(), Toast.LENGTH_SHORT);
                                msgItemGrafico.show();
                            }
                        }
                    }
                }
            });

            // The listener is replaced on every load and captures this load's list, so positions
            // map to the rows currently shown. These toasts are not stored in msgItemGrafico, so
            // neither a chart tap nor onPause cancels them.
            legenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itens != null) {
                        com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem item = (com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem) itens.get(position);
                        if (item != null) {
                            Toast.makeText(getActivity(), item.getTitulo() + " - " + item.getValorTexto(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            return newChartView;
        }

        /**
         * Reduces the pie renderer to bare slices: no zoom, pan, grid, axes, labels or built-in
         * legend, with zero text sizes and margins. The slice names and values appear only through
         * the legend ListView and the tap toasts.
         */
        protected void setChartSettings(DefaultRenderer renderer, int axesColor, int labelsColor) {
            // Desabilitando o zoom
            renderer.setZoomEnabled(false);

            // Removendo a grade
            renderer.setShowGrid(false);
            renderer.setShowCustomTextGrid(false);

            // Removendo os eixos
            renderer.setShowAxes(false);

            // Removendo a legenda nativa (existe mais se deixar multilinhas
            renderer.setShowLegend(false);
            renderer.setPanEnabled(false);

            // Labels
            renderer.setShowLabels(false);

            renderer.setZoomButtonsVisible(false);
            renderer.setFitLegend(true);

            renderer.setLabelsTextSize(0);
            renderer.setLegendTextSize(0);
            renderer.setLegendHeight(0);

            renderer.setMargins(new int[]{0, 0, 0, 0});


            // Cores
            renderer.setAxesColor(axesColor);
            renderer.setLabelsColor(labelsColor);

            // setInScroll tells the library the chart sits inside a scrolling parent, so it keeps
            // its height instead of shrinking to fit. Click handling must be enabled for the chart
            // view's OnClickListener to receive taps.
            renderer.setInScroll(true);
            renderer.setClickEnabled(true);
        }

        /**
         * Builds a new adapter over this load's list on every call, then adjusts the ListView
         * height to its new rows.
         */
        private void carregaLegenda(ArrayList<AcompanhamentoItem> itens) {
            //Carregando lista
            AcompanhamentoLegendaItemAdapter beanAdapter = new AcompanhamentoLegendaItemAdapter(itens, getActivity());
            telaFragmento.legenda.setAdapter(beanAdapter);

            //Rediminensionando altura da lista
            UtilitarioAplicacao.ajustaAlturaListView(telaFragmento.legenda);
        }


    }
    /**
     * Configures an XY renderer: centred X labels, right-aligned Y labels, panning enabled, the
     * given title and axis ranges, then colours, text sizes, margins and bar width from resources.
     * The resource values are applied only while the fragment has an activity; the flags after
     * that block are set either way.
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax) {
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
        if (getActivity() != null && getActivity().getResources() != null) {
            renderer.setChartTitleTextSize(getActivity().getResources().getDimension(R.dimen.graph_chart_text_size));
            renderer.setMarginsColor(getActivity().getResources().getColor(R.color.fundoTela));
            renderer.setXLabelsColor(getActivity().getResources().getColor(R.color.labelsGrafico));
            renderer.setYLabelsColor(0, getActivity().getResources().getColor(R.color.labelsGrafico));
            renderer.setBackgroundColor(getActivity().getResources().getColor(R.color.fundoGrafico));

            renderer.setAxesColor(getActivity().getResources().getColor(R.color.labelsGrafico));
            renderer.setLabelsColor(getActivity().getResources().getColor(R.color.labelsGrafico));
            renderer.setAxisTitleTextSize(getActivity().getResources().getDimension(R.dimen.graph_axis_title_text_size));
            renderer.setLabelsTextSize(getActivity().getResources().getDimension(R.dimen.graph_labels_text_size));

            renderer.setMargins(new int[]{getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_top),
                    getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_left),
                    getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom),
                    getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)
            });

            renderer.setBarWidth(getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_bar_width));
        }

        renderer.setApplyBackgroundColor(true);
        renderer.setShowGrid(false);
        renderer.setShowLabels(true);
        renderer.setShowCustomTextGrid(false);

        renderer.setShowAxes(true);
        renderer.setShowLegend(false);

        renderer.setInScroll(true);

        renderer.setClickEnabled(true);
        // Pan limits reach one unit past xMax on X. With xMin 0 and xMax 6 the view can pan from 0
        // to 7, while Y stays within yMin to yMax.
        renderer.setPanLimits(new double[]{xMin, xMax + 1, yMin, yMax, });
    }
    /**
     * Switches the header to its capture form: arrows, custom date buttons and spacer hidden; app
     * title and period title shown. It then saves a screenshot from vwTela and nsvTela and opens a
     * share chooser for it, restoring the header whether or not sharing worked.
     */
    public void compartilharItem()
    {
        btnAnteriorPeriodo.setVisibility(View.GONE);
        btnProximoPeriodo.setVisibility(View.GONE);
        lnAplicativoTitulo.setVisibility(View.VISIBLE);
        tituloFiltroPeriodo.setVisibility(View.VISIBLE);
        lyPeriodoCustomizado.setVisibility(View.GONE);
        vwEspacamento.setVisibility(View.GONE);
        try{

            // Captura imagem da tela
            Uri arquivoCapturaTela = Uri.parse(UtilitarioAplicacao.getInstance().gerarSalvarScreenshot(getActivity(), vwTela, null, this.nsvTela));

            //Abrindo compartilhamento de arquivos
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            // The chooser is started from this fragment with FLAG_ACTIVITY_NEW_TASK set on the
            // send intent.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, arquivoCapturaTela);
            shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getText(R.string.compartilhar_texto_padrao));
            // Shares as any image type, with the saved screenshot's URI as the stream and a
            // default text from resources.
            shareIntent.setType("image/*");
            this.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.compartilhar_titulo)));
        }catch (Exception erro)
        {
            // Any exception from the capture or the launch is reported through
            // publicarMensagemErro with the screen name. Execution then falls through to the
            // restore steps below.
            UtilitarioAplicacao.getInstance().publicarMensagemErro(erro.getMessage(),
                    "Acompanhamento - Tempo de Estudo",
                    getActivity(),
                    getString(R.string.mensagem_erro_compartilhar_notificar_equipe));
        }
        // Restores the header for the period type. Type 4 hides the period title again and shows
        // the date buttons; type 5 keeps both arrows hidden and the title visible, as
        // carregarPeriodo left it; every other type gets its arrows back.
        if(filtro.getPeriodoTipo()==4 || filtro.getPeriodoTipo()==5 )
        {
            if(filtro.getPeriodoTipo()==4) {
                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
            }
        }else{
            btnAnteriorPeriodo.setVisibility(View.VISIBLE);
            btnProximoPeriodo.setVisibility(View.VISIBLE);
        }
        vwEspacamento.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()?View.GONE:View.VISIBLE);
        // The app title returns to INVISIBLE, keeping its space, which is what every case of
        // carregarPeriodo sets.
        lnAplicativoTitulo.setVisibility(View.INVISIBLE);
    }
    /**
     * Rebuilds filtro from the shared filter: daily defaults first, then subject, content and
     * study type, then the period type and a date range chosen by this page's type, updating the
     * header views to match. With semCarregar false it also starts the query; true only prepares
     * filtro and the header.
     */
    public void carregarPeriodo(Boolean semCarregar)
    {
        filtro = new ListaFiltro();
        filtro.definirFiltroDiario();
        filtro.setMateria(AprovadoAplicacao.getInstance().filtroTempoEstudo.getMateria());
        filtro.setConteudo(AprovadoAplicacao.getInstance().filtroTempoEstudo.getConteudo());
        filtro.setTipoEstudo(AprovadoAplicacao.getInstance().filtroTempoEstudo.getTipoEstudo());

        filtro.setPeriodoTipo(paginaPeriodo.getTipoPeriodo());

        // No default case: any other period type keeps the daily bounds from definirFiltroDiario
        // and leaves the header views unchanged.
        switch (paginaPeriodo.getTipoPeriodo()) {
            case 1:
                // Diário
                //========
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // The day's bounds come from inicio() and fim() of the shared current date. filtro
                // also keeps that date so the title can show it.
                filtro.setDataCorrente(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente());
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().fim());

                tituloFiltroPeriodo.setText((filtro.getDataCorrente().formatado(AprovadoConfiguracao.FORMATO_DATA)));
                break;
            case 2:
                // Semanal
                // =========
                Integer offsetDiasPI;
                Integer offsetDiasPF;
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // Offsets are days relative to the current date. Example: with
                // getPrimeiroDiaDaSemana() of 2 and getDay() of 3, the start offset is 1-3 = -2
                // and the end offset is 1+6-3 = 4. With getDay() of 0, they would be 1 and 7, and
                // the check below turns them into -6 and 0.
                offsetDiasPI = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1;
                offsetDiasPF = offsetDiasPI;
                offsetDiasPI = offsetDiasPI - AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().getDay();
                offsetDiasPF = offsetDiasPF + 6 - AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().getDay();
                // A positive start offset would begin after the current date, so both move back a week.
                if (offsetDiasPI > 0) {
                    offsetDiasPI = offsetDiasPI - 7;
                    offsetDiasPF = offsetDiasPF - 7;
                }

                // inicio() of the first day and fim() of the last cover all seven days. The arrows
                // step the shared date by seven, so the next week is recomputed the same way.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().addDays(offsetDiasPI).inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().addDays(offsetDiasPF).fim());

                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) +" "+getString(R.string.periodo_ate)+" "+ filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;
            case 3:
                //Mensal
                //======
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);
                // Month bounds run from the start of the first day to the end of the last day of
                // the current date's month. The title shows only the month and year.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().primeiroDiaMes().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().ultimoDiaMes().fim());

                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_MES_ANO_INTEIRO));
                    break;
            case 6:
                // Anual
                // =====
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // Year bounds run from the start of the first day to the end of the last day of
                // the current date's year. The arrows move the shared date by a whole year.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().primeiroDiaAno().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataCorrente().ultimoDiaAno().fim());

                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_ANO));
                break;
            case 4:
                // Custom range. The shared start and end, either of which may be null, are copied
                // into dataInicio and dataFinal for the button labels, and the same shared values
                // go into filtro.
                atualizarDataInicioFim();

                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.GONE);
                btnProximoPeriodo.setVisibility(View.GONE);

                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataInicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTempoEstudo.getDataFinal());

                // A missing date shows a fixed placeholder constant on its button rather than a
                // formatted date, so an open side of the range stays visible.
                btnDataInicio.setText(dataInicio==null?AprovadoConfiguracao.FORMATO_DATA_ZERADA:DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                btnDataFinal.setText(dataFinal==null?AprovadoConfiguracao.FORMATO_DATA_MAXIMA:DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                boolean temDataInicio = filtro.getDataInicio() != null;
                boolean temDataFinal =  filtro.getDataFinal()!= null;
                // Title rules: no dates shows R.string.atividade_todas. Two dates that format
                // equally with FORMATO_DATA show one date, for example a start and end on the same
                // day. Two different dates are joined by R.string.periodo_ate. A lone start or a
                // lone end gets its own prefix string.
                if(!temDataInicio && !temDataFinal)
                {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                }else if (temDataInicio && temDataFinal) {
                    if (filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA).equals(filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA))) {
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    } else {
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " "+getString(R.string.periodo_ate)+" " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    }
                } else if (temDataInicio) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                } else if (temDataFinal) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                }
                break;
            case 5:
                // Todos
                // ======
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.GONE);
                btnProximoPeriodo.setVisibility(View.GONE);

                // No bounds at all, so the query covers every record that matches the subject,
                // content and study type filters.
                filtro.setDataInicio(null);
                filtro.setDataFinal(null);
                tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                break;
        }

        // Only a false argument starts the query. onCreateView passes true, while the arrows,
        // pickers and visibility hint pass false.
        if (!semCarregar) {
            carregarDados();
        }
    }
    //====================================================================
    // MÉTODO PARA RECEBER O RETORNO DO SELETOR DE DATA (DATE_PICKER
    // ===================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Receives the date pickers' results through their request codes and writes the chosen
        // date into both the local Calendar and the shared filter. semCarregar stays false, so
        // every picker result rebuilds the filter and reloads the page.
        Boolean semCarregar =false;
        switch (requestCode)
        {
            case DIALOG_DATA_INICIO:
                if (resultCode==Activity.RESULT_OK)
                {
                    // The picker returns its Date under this extra, so data must be non-null for
                    // RESULT_OK.
                    Date dataSelecionada = (Date)data.getSerializableExtra("YearDataDatePickerFragment");
                    // When no start date existed, the current hour and minute are copied onto the
                    // picked date before it is stored. An existing dataInicio is simply
                    // overwritten with the picked Date as returned.
                    if (dataInicio==null)
                    {
                        dataInicio = Calendar.getInstance(); //date
                        dataSelecionada.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        dataSelecionada.setMinutes(dataInicio.get(Calendar.MINUTE));
                    }
                    dataInicio.setTime(dataSelecionada);
                    // Keeps the range ordered: a start after the end drags the end to the same
                    // instant, updating its button and the shared filter too.
                    if (dataFinal!=null&&dataInicio.getTimeInMillis()>dataFinal.getTimeInMillis()) {
                        dataFinal.setTime(new Date(dataInicio.getTimeInMillis()));
                        btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));
                        DataCalendario dataCalendario = new DataCalendario(dataFinal);
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataFinal(dataCalendario);
                    }
                    btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                    DataCalendario dataCalendario = new DataCalendario(dataInicio);
                    AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataInicio(dataCalendario);
                }
                else if (resultCode==Activity.RESULT_CANCELED)
                {
                    // Cancel is the picker's relabelled button, so it clears the start date
                    // locally, on the button and in the shared filter, leaving that side of the
                    // range open.
                    dataInicio = null;
                    btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);
                    AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataInicio(null);
                }
                // Rebuilds the custom-range title and starts a new query with the updated shared
                // dates.
                carregarPeriodo(semCarregar);
                break;
            case DIALOG_DATA_FINAL:
                if (resultCode==Activity.RESULT_OK)
                {
                    Date dataSelecionada = (Date)data.getSerializableExtra("YearDataDatePickerFragment");
                    // Same rule as for the start date: the current time of day is copied onto the
                    // picked date only when no end date existed yet.
                    if (dataFinal==null)
                    {
                        dataFinal = Calendar.getInstance(); //date
                        dataSelecionada.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                        dataSelecionada.setMinutes(dataFinal.get(Calendar.MINUTE));
                    }
                    dataFinal.setTime(dataSelecionada);
                    // Mirror of the start-date rule: an end before the start pulls the start back
                    // to the same instant, so the range never inverts.
                    if (dataInicio!=null&&dataFinal.getTimeInMillis()<dataInicio.getTimeInMillis()) {
                        dataInicio.setTime(new Date(dataFinal.getTimeInMillis()));
                        btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                        DataCalendario dataCalendario = new DataCalendario(dataInicio);
                        AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataInicio(dataCalendario);
                    }
                    btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));
                    DataCalendario dataCalendario = new DataCalendario(dataFinal);
                    AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataFinal(dataCalendario);
                }
                else
                if (resultCode==Activity.RESULT_CANCELED)
                {
                    // Cancel clears the end date everywhere, so the query has no upper bound.
                    dataFinal = null;
                    btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);
                    AprovadoAplicacao.getInstance().filtroTempoEstudo.setDataFinal(null);
                }

                carregarPeriodo(semCarregar);
                break;
            // Request code 12 runs the same delayed share as the menu item, whatever the
            // resultCode.
            case 12:
                Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
                android.os.Handler handler = new android.os.Handler();
                Runnable takeIt = new Runnable() {
                    public void run() {
                        compartilharItem();
                    }
                };
                handler.postDelayed(takeIt, 100);
                break;
        }
    }

    /**
     * Cancels the chart-tap toast so it does not stay on screen after the page is paused. Legend
     * toasts are not tracked and are left alone.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(msgItemGrafico!=null){
            msgItemGrafico.cancel();
        }
    }
}

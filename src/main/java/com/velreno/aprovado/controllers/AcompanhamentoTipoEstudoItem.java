/*
 * Shows, for one period page, how study time splits across study types, as a pie chart with a
 * matching legend and a total duration. The period choice lives in the application-wide
 * filtroTipoEstudo, so every page shares it: the arrows, the date pickers and onActivityResult
 * change it, then carregarPeriodo builds a fresh ListaFiltro from it and updates the header.
 * carregarDados then shows the loading state and starts CarregandoTask, which queries AtividadeBus
 * off the main thread and fills the legend, chart and total on the main thread. Views must be
 * bound in onCreateView before carregarPeriodo runs, which is why setUserVisibleHint only flags
 * the page when the hint arrives first. The share action hides the navigation controls, captures
 * the screen, sends it as an image and then restores the controls for the current period type.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.AcompanhamentoLegendaItemAdapter;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.AcompanhamentoEixo;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.TipoEstudo;
import com.velreno.aprovado.models.entities.Usuario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class AcompanhamentoTipoEstudoItem extends Fragment {
    /**
     * Inflated root of the page; compartilharItem also passes it to the screenshot helper.
     */
    public View vwTela;
    /**
     * Read from the fragment arguments; its getTipoPeriodo picks the period branch in every switch
     * here, and it stays null until onCreateView runs, which setUserVisibleHint relies on.
     */
    public PaginaPeriodo paginaPeriodo;
    /**
     * Set as the activity title in onCreateView.
     */
    public String titulo;
    public AcompanhamentoEixo eixo;
    private String idTela;
    /**
     * Created in onCreateView and queried from CarregandoTask on the background thread.
     */
    public AtividadeBus bus;
    public ListView legenda;
    /**
     * Last toast raised by a chart tap; it is kept so the next tap and onPause can cancel it.
     */
    public Toast msgItemGrafico;
    public DialogFragment dlFiltro;


    public TextView tituloFiltroMateria;
    public TextView tituloFiltroConteudo;
    public TextView tituloFiltroPeriodo;
    public ImageView btnAnteriorPeriodo;
    public ImageView btnProximoPeriodo;
    public LinearLayout lnAplicativoTitulo;
    /**
     * Shown by onPostExecute only when the query returns no items.
     */
    public RelativeLayout rlListaVazia;
    /**
     * Row holding the start and end date buttons; carregarPeriodo shows it only for the custom
     * period type 4.
     */
    private LinearLayout lyPeriodoCustomizado;
    /**
     * Visible from carregarDados until onPostExecute finishes.
     */
    public LinearLayout lyCarregando;

    /**
     * Its possuiProduto result gates the navigation listeners, the share menu, the full query and
     * the chart tap handlers.
     */
    private Usuario usuario;

    private Button btnDataInicio;
    private Button btnDataFinal;

    /**
     * Local Calendar copies of the shared filter's start and end dates; null means that bound is
     * unset. atualizarDataInicioFim refreshes them and onActivityResult edits them.
     */
    Calendar dataInicio = null;
    Calendar dataFinal = null;

    public RelativeLayout rlGrafico;
    public LinearLayout lnDuracaoTotal;
    public TextView tvDuracaoTotal;
    /**
     * Written by both gerarGrafico and onPostExecute; the value shown is the sum onPostExecute
     * computes.
     */
    private long duracaoTotal;
    /**
     * Hidden while loading and during the screenshot, and shown again afterwards.
     */
    private View vwEspacamento;

    public NestedScrollView nsvTela;

    /**
     * Set when the pager reports this page visible before its views exist, so onCreateView starts
     * the first load itself.
     */
    private boolean isPaginaInicial = false;
    /**
     * Per-page query filter, rebuilt as a new object by every carregarPeriodo call, handed to
     * CarregandoTask and read by compartilharItem to restore the controls.
     */
    ListaFiltro filtro;

    /**
     * Android recreates fragments through a public no-argument constructor, so any setup belongs
     * in onCreateView and the arguments Bundle.
     */
    public AcompanhamentoTipoEstudoItem() {
    }

    /**
     * Binds the views, creates the shared filter if it is missing, attaches the period and date
     * listeners for product owners, writes the subject and content titles, and prepares the period
     * without loading unless this page was already flagged as visible.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.vwTela = inflater.inflate(R.layout.acomp_tipo_estudo_item, container, false);

        // The fragment must be created with arguments holding a PaginaPeriodo under this key;
        // without them the next lines fail with a NullPointerException.
        Bundle bundle = this.getArguments();
        this.paginaPeriodo = (PaginaPeriodo) bundle.getSerializable("AcompanhamentoTipoEstudoPaginaAprovadoAplicacao");
        this.idTela = this.paginaPeriodo.getIdTela();

        this.lnAplicativoTitulo = this.vwTela.findViewById(R.id.lnAplicativoTitulo);
        this.rlListaVazia = this.vwTela.findViewById(R.id.rlListaVazia);

        this.tituloFiltroMateria = this.vwTela.findViewById(R.id.tituloFiltroMateria);
        this.tituloFiltroConteudo = this.vwTela.findViewById(R.id.tituloFiltroConteudo);
        this.tituloFiltroPeriodo = this.vwTela.findViewById(R.id.tituloFiltroPeriodo);
        this.btnAnteriorPeriodo = this.vwTela.findViewById(R.id.anteriorPeriodo);
        this.btnProximoPeriodo = this.vwTela.findViewById(R.id.proximoPeriodo);
        this.lyPeriodoCustomizado = this.vwTela.findViewById(R.id.lyPeriodoCustomizado);
        this.btnDataInicio = this.vwTela.findViewById(R.id.btnDataInicio);
        this.btnDataFinal = this.vwTela.findViewById(R.id.btnDataFinal);
        this.lyCarregando = this.vwTela.findViewById(R.id.lyCarregando);
        this.nsvTela = this.vwTela.findViewById(R.id.svTela);
        this.vwEspacamento = this.vwTela.findViewById(R.id.vwEspacamento);

        this.usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        // Removes the press animation from the date buttons; any exception is swallowed so this
        // cosmetic step cannot stop the screen from building.
        try {
            this.btnDataInicio.setStateListAnimator(null);
            this.btnDataFinal.setStateListAnimator(null);
        } catch (Exception ex) {
        }

        // The shared filter is created once, with the daily default, and is then reused by every
        // page and every later instance of this fragment.
        if (AprovadoAplicacao.getInstance().filtroTipoEstudo == null) {
            AprovadoAplicacao.getInstance().filtroTipoEstudo = new ListaFiltro();
            AprovadoAplicacao.getInstance().filtroTipoEstudo.definirFiltroDiario();
        }

        this.rlGrafico = this.vwTela.findViewById(R.id.grafico);
        this.lnDuracaoTotal = this.vwTela.findViewById(R.id.lnDuracaoTotal);
        this.bus = new AtividadeBus(this.getActivity().getApplicationContext());
        this.tvDuracaoTotal = this.vwTela.findViewById(R.id.tvDuracaoTotal);

        legenda = this.vwTela.findViewById(R.id.legenda);


        // Without the product none of these listeners is attached, so the arrows and date buttons
        // do nothing and no options menu is requested.
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS) == true) {

            // Moves the shared current date back by one unit of this page's period; for types 4
            // and 5 the date is left as is, but the page still reloads.
            this.btnAnteriorPeriodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ANTERIOR
                    switch (paginaPeriodo.getTipoPeriodo()) {
                        case 1: // diário
                            AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().addDays(-1));
                            break;
                        case 2: // semanal
                            AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().addDays(-7));
                            break;
                        case 3: // mensal
                            AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().anteriorMes());
                            break;
                        case 6: // anual
                            AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().anteriorAno());
                            break;
                    }

                    // Passing false makes carregarPeriodo rebuild the filter from the moved date
                    // and start a new load.
                    carregarPeriodo(false);
                }
            });

            // Mirror of the previous-period handler that moves the shared current date forward by
            // one unit of this page's period.
            this.btnProximoPeriodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PROXIMO
                    switch (paginaPeriodo.getTipoPeriodo()) {
                        case 1: // diário
                            AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().addDays(1));
                            break;
                        case 2: // semanal
                            AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().addDays(7));
                            break;
                        case 3: // mensal
                            AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().proximoMes());
                            break;
                        case 6: // anual
                            AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().proximoAno());
                            break;
                    }

                    carregarPeriodo(false);
                }
            });

            // Captured so the date dialogs can target this fragment and return their result
            // through onActivityResult.
            final AcompanhamentoTipoEstudoItem fragment = this;

            // Opens the date picker for the start date, preselecting the current start and
            // labelling the cancel button with the clear text; onActivityResult treats a cancel as
            // clearing the bound.
            this.btnDataInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment newFragment = new DatePickerFragment();

                    Bundle args = new Bundle();
                    // Refreshes the local copies first so the dialog reflects the shared filter
                    // and not values left over from an earlier edit.
                    atualizarDataInicioFim();
                    if (dataInicio != null) {
                        args.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                        args.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                        args.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                    }
                    args.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                    // The latest allowed start is the end date, or today when no end date is set,
                    // so the picker never offers a start after the end.
                    args.putLong("DataMaximaMilisegundosDatePickerFragment", (dataFinal == null ? Calendar.getInstance() : dataFinal).getTimeInMillis());
                    newFragment.setArguments(args);

                    // DIALOG_DATA_INICIO is the request code that onActivityResult uses to route
                    // the picked date to the start bound.
                    newFragment.setTargetFragment(fragment, DIALOG_DATA_INICIO);
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            // Opens the date picker for the end date; no maximum is passed, so any later day can
            // be chosen.
            this.btnDataFinal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment newFragment = new DatePickerFragment();

                    Bundle args = new Bundle();
                    atualizarDataInicioFim();

                    if (dataFinal != null) {
                        args.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
                        args.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
                        args.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));
                    }

                    args.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                    // The final date cannot precede the start date; with no start date there is
                    // no minimum.
                    if (dataInicio != null) args.putLong("DataMinimoMilisegundosDatePickerFragment", dataInicio.getTimeInMillis());
                    newFragment.setArguments(args);

                    newFragment.setTargetFragment(fragment, DIALOG_DATA_FINAL);
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            // Only product owners get the options menu, which is where the share item comes from.
            this.setHasOptionsMenu(true);

        }

        // Shows the subject name only for an id above zero; a null subject or an id of zero or
        // less both show the all-subjects text.
        if (AprovadoAplicacao.getInstance().filtroTipoEstudo.getMateria() != null) {
            if (AprovadoAplicacao.getInstance().filtroTipoEstudo.getMateria().getId() > 0) {
                this.tituloFiltroMateria.setText(AprovadoAplicacao.getInstance().filtroTipoEstudo.getMateria().getNome());
            } else
                this.tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));
        } else
            this.tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));


        // The content line appears only for a content with an id above zero and is removed from
        // the layout otherwise.
        if (AprovadoAplicacao.getInstance().filtroTipoEstudo.getConteudo() != null) {
            if (AprovadoAplicacao.getInstance().filtroTipoEstudo.getConteudo().getId() > 0) {
                this.tituloFiltroConteudo.setText(AprovadoAplicacao.getInstance().filtroTipoEstudo.getConteudo().getNome());
                this.tituloFiltroConteudo.setVisibility(View.VISIBLE);
            } else
                this.tituloFiltroConteudo.setVisibility(View.GONE);
        } else
            this.tituloFiltroConteudo.setVisibility(View.GONE);

        // With true, carregarPeriodo only builds the filter and header, and loading is left to the
        // check below or to setUserVisibleHint.
        carregarPeriodo(true);

        this.titulo = this.getString(R.string.menu_item_acomp_tipo_estudo);
        this.getActivity().setTitle(titulo);

        // Only the page that was already flagged visible loads here; the other pages load when the
        // pager makes them visible.
        if (isPaginaInicial == true) {
            carregarDados();
        }


        return this.vwTela;
    }


    /**
     * Called by the pager when visibility changes. If the views already exist, the period is
     * rebuilt and reloaded so the page picks up filter changes made on other pages; if not, the
     * flag tells onCreateView to load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            Log.i("LinhaTempo", "isVisible ");

            if (this.paginaPeriodo == null) {
                isPaginaInicial = true;
            } else {
                isPaginaInicial = false;
                this.carregarPeriodo(false);
            }

        } else {
            isPaginaInicial = false;
        }
    }

    /**
     * Request codes passed to setTargetFragment and matched in onActivityResult.
     */
    public static final int DIALOG_FILTRO = 1;
    public static final int DIALOG_DATA_INICIO = 1;
    public static final int DIALOG_DATA_FINAL = 2;


    /**
     * Copies the shared filter's dates into new Calendar objects through their millisecond values,
     * so later edits to dataInicio and dataFinal leave the filter's objects untouched; a missing
     * date yields null.
     */
    public void atualizarDataInicioFim() {
        // DATA INICIO
        if (AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataInicio() != null) {
            long dataInicioMilisegundos = AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataInicio().getTimeInMillis();
            dataInicio = Calendar.getInstance();
            dataInicio.setTime(new Date(dataInicioMilisegundos));
        } else {
            dataInicio = null;
        }

        // DATA FINAL
        if (AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataFinal() != null) {
            long dataFinalMilisegundos = AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataFinal().getTimeInMillis();
            dataFinal = Calendar.getInstance();
            dataFinal.setTime(new Date(dataFinalMilisegundos));
        } else {
            dataFinal = null;
        }
    }

    /**
     * Hides every result view and shows the loading row, then starts the query with the current
     * filtro; carregarPeriodo must already have set filtro.
     */
    public void carregarDados() {
        legenda.setVisibility(View.GONE);
        rlGrafico.setVisibility(View.GONE);
        lnDuracaoTotal.setVisibility(View.GONE);
        rlListaVazia.setVisibility(View.GONE);
        lyCarregando.setVisibility(View.VISIBLE);
        vwEspacamento.setVisibility(View.GONE);

        CarregandoTask carregandoTask = new CarregandoTask(this, filtro);
        carregandoTask.execute(true);
    }

    /**
     * The share runs only for product owners. The wait toast is posted first and the capture runs
     * 100 ms later through a Handler on the main thread.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.compartilharItem && usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {

            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    compartilharItem();
                }
            }, 100);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the study-type query on a background thread, then rebuilds the legend, pie chart and
     * total on the main thread.
     */
    private class CarregandoTask extends AsyncTask<Boolean, Integer, ArrayList<AcompanhamentoItem>> {

        private AcompanhamentoTipoEstudoItem telaFragmento;
        /**
         * Holds the filter as it was at creation; a later carregarPeriodo call makes a new object,
         * so an earlier run keeps its own query.
         */
        private final ListaFiltro filtro;

        public CarregandoTask(AcompanhamentoTipoEstudoItem telaFragmento, ListaFiltro filtro) {
            this.telaFragmento = telaFragmento;
            this.filtro = filtro;
        }


        @Override
        protected ArrayList<AcompanhamentoItem> doInBackground(Boolean... isBloqueio) {

            ArrayList<AcompanhamentoItem> itens;

            // Owners get the full study-type list; everyone else gets ListarTipoEstudoBloqueado,
            // restricted by the study types from the configuration.
            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS) == true) {
                itens = bus.ListarTipoEstudo(filtro);
            } else {
                List<TipoEstudo> list = AprovadoConfiguracao.getInstance().getTipoEstudosFiltro(getActivity());
                itens = bus.ListarTipoEstudoBloqueado(filtro, list);
            }

            // Records this page's screen id as the active one each time a query completes.
            MenuAplicacao.getInstance().idTelaAtiva = paginaPeriodo.getIdTela();

            return itens;
        }

        @Override
        protected void onPostExecute(ArrayList<AcompanhamentoItem> itens) {

            // The fragment may have left its activity while the query ran; in that case the views
            // are not touched.
            if (telaFragmento == null || telaFragmento.getActivity() == null)
                return;

            Log.i("TipoEstudo", "onPostExecute " + filtro.getPeriodoTipo());

            // The legend is built before the chart; both index the same list, so legend rows and
            // slices keep the same order.
            carregaLegenda(itens);

            UtilitarioAplicacao.ajustaAlturaListView(telaFragmento.legenda);
            telaFragmento.rlGrafico.removeAllViews();
            // gerarGrafico returns null only for a null list, and then the chart area is left
            // empty.
            GraphicalView graficoMedias = gerarGrafico(itens);
            if (graficoMedias != null)
                telaFragmento.rlGrafico.addView(graficoMedias);

            // TOTAL
            if (itens != null && itens.size() > 0) {

                telaFragmento.legenda.setVisibility(View.VISIBLE);
                telaFragmento.rlGrafico.setVisibility(View.VISIBLE);
                telaFragmento.rlListaVazia.setVisibility(View.GONE);
                telaFragmento.lnDuracaoTotal.setVisibility(View.VISIBLE);

                duracaoTotal = 0;
                for (int i = 0; i < itens.size(); i++) {
                    AcompanhamentoItem it = itens.get(i);
                    duracaoTotal += it.getValor();
                }

            } else {
                telaFragmento.legenda.setVisibility(View.GONE);
                telaFragmento.rlGrafico.setVisibility(View.GONE);
                telaFragmento.rlListaVazia.setVisibility(View.VISIBLE);
                duracaoTotal = 0;
            }

            // Runs for both branches, so an empty result still shows a formatted zero.
            telaFragmento.tvDuracaoTotal.setText(new Duracao(duracaoTotal).toStringHMSTrunc());

            telaFragmento.vwEspacamento.setVisibility(View.VISIBLE);

            // DESATIVA BARRA CARREGANDO
            telaFragmento.lyCarregando.setVisibility(View.GONE);
        }


        /**
         * Turns each item into one slice with its title, value and a colour parsed from
         * item.getCor(); the items must be AcompanhamentoTempoEstudoItem or the cast fails, and
         * Color.parseColor throws on a colour string it cannot parse.
         */
        private GraphicalView gerarGrafico(final ArrayList<AcompanhamentoItem> itens) {
            duracaoTotal = 0;

            // A null list stops here, while an empty list still produces a chart with no slices.
            if (itens == null) return null;

            // Gera o gráfico baseado no grafico disponibilizado
            DefaultRenderer renderer = new DefaultRenderer();
            // Gerando área de documento do gráfico
            CategorySeries series = new CategorySeries("");
            for (int i = 0; i < itens.size(); i++) {
                AcompanhamentoTempoEstudoItem item = (AcompanhamentoTempoEstudoItem) itens.get(i);
                series.add(item.getTitulo(), item.getValor());

                SimpleSeriesRenderer simpleSeriesRenderer = new SimpleSeriesRenderer();
                simpleSeriesRenderer.setColor(Color.parseColor(item.getCor()));
                renderer.addSeriesRenderer(simpleSeriesRenderer);

                duracaoTotal += item.getValor();
            }


            // Define configurações
            setChartSettings(renderer,
                    Color.BLACK,
                    Color.BLACK
            );

            // Instância para criar a visualização
            GraphicalView chartView = ChartFactory.getPieChartView(getActivity(), series, renderer);

            // Tap feedback on the chart and the legend is attached only for product owners.
            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {

                // Criando evento de seleção de dados no gráfico
                chartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        GraphicalView graphicalView = (GraphicalView) v;
                        // Returns the slice under the last touch, or null when the touch missed
                        // every slice.
                        SeriesSelection seriesSelection = graphicalView.getCurrentSeriesAndPoint();

                        // caso outro serie, não faz nada
                        if (seriesSelection != null) {
                            // id do ponto atualmente selecionado
                            int pointIndex = seriesSelection.getPointIndex();

                            // Slices were added in list order, so the point index can be used
                            // directly as the list index.
                            if (pointIndex >= 0) {
                                AcompanhamentoItem itemSelecionado = itens.get(pointIndex);

                                if (itemSelecionado != null) {
                                    // The previous toast is cancelled so rapid taps replace each
                                    // other and do not queue.
                                    if (msgItemGrafico != null)
                                        msgItemGrafico.cancel();
                                    msgItemGrafico = Toast.makeText(getActivity(), itemSelecionado.getTitulo() + " - " + itemSelecionado.getValorTexto(), Toast.LENGTH_SHORT);
                                    msgItemGrafico.show();
                                }

                            }
                        }


                    }
                });


                // The legend adapter was built from the same list, so a row position maps directly
                // to an item.
                legenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                        if (itens != null) {
                            AcompanhamentoTempoEstudoItem itemSelecionado = (AcompanhamentoTempoEstudoItem) itens.get(position);

                            if (itemSelecionado != null) {
                                Toast.makeText(getActivity(), itemSelecionado.getTitulo() + " - " + itemSelecionado.getValorTexto(), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }

                });
            }

            return chartView;
        }

        // Define configurações no gráfico
        protected void setChartSettings(DefaultRenderer renderer, int axesColor, int labelsColor) {
            renderer.setZoomEnabled(false);
            renderer.setShowGrid(false);
            renderer.setShowCustomTextGrid(false);
            renderer.setShowAxes(false);
            renderer.setShowLegend(false);
            renderer.setPanEnabled(false);
            renderer.setShowLabels(false);
            renderer.setZoomButtonsVisible(false);

            renderer.setFitLegend(true);
            renderer.setLabelsTextSize(0);
            renderer.setLegendTextSize(0);
            renderer.setLegendHeight(0);

            renderer.setMargins(new int[]{0, 0, 0, 0});

            renderer.setAxesColor(axesColor);
            renderer.setLabelsColor(labelsColor);


            renderer.setInScroll(true);
            renderer.setClickEnabled(true);
        }


        /**
         * Binds the legend to an adapter over the items, then resizes the list so it shows every
         * row inside the scroll view.
         */
        private void carregaLegenda(ArrayList<AcompanhamentoItem> itens) {
            AcompanhamentoLegendaItemAdapter itemAdapter = new AcompanhamentoLegendaItemAdapter(itens, getActivity());

            telaFragmento.legenda.setAdapter(itemAdapter);
            UtilitarioAplicacao.ajustaAlturaListView(telaFragmento.legenda);

        }

    }


    /**
     * Define configurações no gráfico
     *
     * @param renderer
     * @param title
     * @param xTitle
     * @param yTitle
     * @param xMin
     * @param xMax
     * @param yMin
     * @param yMax
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
                                    String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax) {

        // Configures an axis chart: titles, axis ranges and label alignment come from the
        // arguments, and colours, sizes and margins come from resources.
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

        // The resource-based styling is skipped when the fragment has no activity.
        if (this.getActivity() != null && this.getActivity().getResources() != null) {
            renderer.setChartTitleTextSize(this.getActivity().getResources().getDimension(R.dimen.graph_chart_text_size));

            renderer.setMarginsColor(this.getActivity().getResources().getColor(R.color.fundoTela));

            renderer.setXLabelsColor(this.getActivity().getResources().getColor(R.color.labelsGrafico));
            renderer.setYLabelsColor(0, this.getActivity().getResources().getColor(R.color.labelsGrafico));

            renderer.setBackgroundColor(this.getActivity().getResources().getColor(R.color.fundoGrafico));


            renderer.setAxesColor(this.getActivity().getResources().getColor(R.color.labelsGrafico));
            renderer.setLabelsColor(this.getActivity().getResources().getColor(R.color.labelsGrafico));

            renderer.setAxisTitleTextSize(this.getActivity().getResources().getDimension(R.dimen.graph_axis_title_text_size));
            renderer.setLabelsTextSize(this.getActivity().getResources().getDimension(R.dimen.graph_labels_text_size));

            int margemSuperior = this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_top);
            int margemEsquerda = this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_left);
            int margemInferior = this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom);
            int margemDireita = this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_right);
            renderer.setMargins(new int[]{margemSuperior, margemEsquerda, margemInferior, margemDireita}); // top, left, bottom, right

            renderer.setBarWidth(this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_bar_width));
        }

        renderer.setApplyBackgroundColor(true);

        renderer.setShowGrid(false);
        renderer.setShowLabels(true);

        renderer.setShowCustomTextGrid(false);
        renderer.setShowAxes(true);
        renderer.setShowLegend(false);
        renderer.setInScroll(true);
        renderer.setClickEnabled(true);


        // Pan limits run in the order xMin, xMax, yMin, yMax, with one extra unit on the x side;
        // xMin 0 and xMax 6 let the chart pan from 0 to 7.
        renderer.setPanLimits(new double[]{xMin, xMax + 1, yMin, yMax});
    }

    /**
     * Hides the arrows, the custom date row and the spacer and shows the app title so the capture
     * contains only the report. It then shares the captured image and restores the controls for
     * this period type.
     */
    public void compartilharItem() {


        this.btnAnteriorPeriodo.setVisibility(View.GONE);
        this.btnProximoPeriodo.setVisibility(View.GONE);
        this.lnAplicativoTitulo.setVisibility(View.VISIBLE);
        this.tituloFiltroPeriodo.setVisibility(View.VISIBLE);
        this.lyPeriodoCustomizado.setVisibility(View.GONE);
        this.vwEspacamento.setVisibility(View.GONE);

        try {
            // Any failure in the capture or in starting the chooser goes to publicarMensagemErro,
            // and the controls are still restored below.
            Uri bmpUri = Uri.parse(UtilitarioAplicacao.getInstance().gerarSalvarScreenshot(this.getActivity(), this.vwTela, null, nsvTela));

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The chooser is launched with FLAG_ACTIVITY_NEW_TASK.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
            shareIntent.setType("image/*");

            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.compartilhar_titulo)));

        } catch (Exception ex) {
            // LOG
            UtilitarioAplicacao.getInstance().publicarMensagemErro(ex.getMessage(), "Acompanhamento - Tipo de Estudo", this.getActivity(), getString(R.string.mensagem_erro_compartilhar_notificar_equipe));
        }

        // 4 = período personalizado, 5 = todos
        if (filtro.getPeriodoTipo() != 4 && filtro.getPeriodoTipo() != 5) {
            this.btnAnteriorPeriodo.setVisibility(View.VISIBLE);
            this.btnProximoPeriodo.setVisibility(View.VISIBLE);
        } else {
            // The custom type gets its date row back with the period title kept invisible, while
            // type 5 keeps its arrows hidden and its title shown.
            if (filtro.getPeriodoTipo() == 4) {
                this.tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                this.lyPeriodoCustomizado.setVisibility(View.VISIBLE);
            }
        }
        this.vwEspacamento.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the title's space, matching how carregarPeriodo leaves
        // it.
        this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);
    }


    /**
     * Builds a new filter from the daily default, copies the subject and content from the shared
     * filter, sets this page's period type and computes the date range from the shared current
     * date. It also sets the header text and arrow visibility. A type outside the cases keeps the
     * daily defaults from definirFiltroDiario, and only a false argument starts a load.
     */
    public void carregarPeriodo(Boolean inicializar) {

        filtro = new ListaFiltro();
        filtro.definirFiltroDiario();
        filtro.setMateria(AprovadoAplicacao.getInstance().filtroTipoEstudo.getMateria());
        filtro.setConteudo(AprovadoAplicacao.getInstance().filtroTipoEstudo.getConteudo());
        filtro.setPeriodoTipo(this.paginaPeriodo.getTipoPeriodo());

        switch (this.paginaPeriodo.getTipoPeriodo()) {
            case 1: // diário
                this.tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                this.lyPeriodoCustomizado.setVisibility(View.GONE);
                this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                this.btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                this.btnProximoPeriodo.setVisibility(View.VISIBLE);

                // Both bounds come from the shared current date through inicio() and fim(), and
                // the header shows that single date.
                filtro.setDataCorrente(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente());
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().fim());
                this.tituloFiltroPeriodo.setText(filtro.getDataCorrente().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;

            case 2: // semanal
                this.tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                this.lyPeriodoCustomizado.setVisibility(View.GONE);
                this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                this.btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                this.btnProximoPeriodo.setVisibility(View.VISIBLE);

                // Weekly range: the start is the current date shifted back by its getDay() value
                // plus (getPrimeiroDiaDaSemana() - 1), moved back one week if that start would fall
                // after the current date, and the end is six days after that start.
                // For example, getDay() = 3 and getPrimeiroDiaDaSemana() = 2 give an adjustment of
                // 1, delta = -2 and delta2 = 4, a seven-day span.
                int ajusteDiaPrimeiroDiaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1;
                Integer delta = 0 - AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().getDay() + ajusteDiaPrimeiroDiaSemana;
                Integer delta2 = 6 - AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().getDay() + ajusteDiaPrimeiroDiaSemana;
                // For example, getDay() = 0 with getPrimeiroDiaDaSemana() = 2 gives delta = 1,
                // which is positive, so the range becomes -6 to 0 days and still ends on the
                // current date.
                if (delta > 0) {
                    delta -= 7;
                    delta2 -= 7;
                }

                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().addDays(delta).inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().addDays(delta2).fim());
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA)
                        + " " + getString(R.string.periodo_ate) + " "
                        + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA)
                );
                break;

            case 3: // mensal
                this.tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                this.lyPeriodoCustomizado.setVisibility(View.GONE);
                this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                this.btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                this.btnProximoPeriodo.setVisibility(View.VISIBLE);

                // The range runs from the first to the last day of the current date's month, and
                // the header shows only month and year.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().primeiroDiaMes().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().ultimoDiaMes().fim());
                this.tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_MES_ANO_INTEIRO));
                break;

            case 6: // anual
                this.tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                this.lyPeriodoCustomizado.setVisibility(View.GONE);
                this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                this.btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                this.btnProximoPeriodo.setVisibility(View.VISIBLE);

                // The range runs from the first to the last day of the current date's year, and
                // the header shows only the year.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().primeiroDiaAno().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataCorrente().ultimoDiaAno().fim());
                this.tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_ANO));
                break;

            case 5: // todos
                this.tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                this.lyPeriodoCustomizado.setVisibility(View.GONE);
                this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                this.btnAnteriorPeriodo.setVisibility(View.GONE);
                this.btnProximoPeriodo.setVisibility(View.GONE);
                // Both bounds are cleared and the arrows are hidden, since there is no period to
                // step through.
                filtro.setDataInicio(null);
                filtro.setDataFinal(null);
                this.tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                break;

            case 4: // personalizado
                // The local copies are refreshed so the date buttons show the shared filter's
                // bounds, with the zero or maximum placeholders when a bound is unset.
                atualizarDataInicioFim();

                this.tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                this.lyPeriodoCustomizado.setVisibility(View.VISIBLE);
                this.lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                this.btnAnteriorPeriodo.setVisibility(View.GONE);
                this.btnProximoPeriodo.setVisibility(View.GONE);

                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataInicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroTipoEstudo.getDataFinal());

                // preenche data inicio e final
                btnDataInicio.setText(dataInicio == null ? AprovadoConfiguracao.FORMATO_DATA_ZERADA : DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                btnDataFinal.setText(dataFinal == null ? AprovadoConfiguracao.FORMATO_DATA_MAXIMA : DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                // Picks the header: no bounds give the all text, equal days give one date, two
                // days give a range, and a single bound gives a starting-at or total-until label.
                Boolean temInicio = filtro.getDataInicio() != null;
                Boolean temFinal = filtro.getDataFinal() != null;

                if (temInicio == false && temFinal == false) {
                    this.tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                } else {
                    if (temInicio == true && temFinal == true) {
                        // Formatted strings are compared so two bounds on the same calendar day
                        // but at different times count as one day.
                        if (filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA).equals(filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA))) {
                            tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                        } else {
                            tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA)
                                    + " " + getString(R.string.periodo_ate) + " "
                                    + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA)
                            );
                        }
                    } else {
                        if (temInicio) {
                            this.tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em)
                                    + " " + filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                        } else {
                            if (temFinal) {
                                this.tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate)
                                        + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                            }
                        }
                    }
                }
                break;
        }

        // Initial setup passes true to avoid loading; every other caller passes false and reloads.
        if (inicializar == false)
            carregarDados();
    }

    /**
     * Receives the date picker results. OK stores the picked date, and CANCELED, the button
     * labelled clear, unsets that bound. Both paths write to the shared filter and then reload
     * through carregarPeriodo; request code 12 triggers the same delayed share as the menu.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Boolean inicializar = false;

        switch (requestCode) {
            case DIALOG_DATA_INICIO:
                // DATA BETWEEN

                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen day as a Date under this extra.
                    Date data1 = (Date) data.getSerializableExtra("YearDataDatePickerFragment");

                    // With no earlier start, the picked day takes the current hour and minute;
                    // with an earlier start it is used as the picker returned it.
                    if (dataInicio == null) {
                        dataInicio = Calendar.getInstance();
                        data1.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        data1.setMinutes(dataInicio.get(Calendar.MINUTE));
                    }

                    dataInicio.setTime(data1);

                    // The end is pulled forward when needed so the range never inverts; picking
                    // the 10th as start while the end is the 5th moves the end to the 10th as
                    // well.
                    if (dataFinal != null && dataInicio.getTimeInMillis() > dataFinal.getTimeInMillis()) {
                        dataFinal.setTime(new Date(dataInicio.getTimeInMillis()));
                        btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                        DataCalendario dataFinalBestBeta = new DataCalendario(dataFinal);
                        AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataFinal(dataFinalBestBeta);
                    }


                    btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                    // The shared filter stores DataCalendario, so the Calendar is wrapped before
                    // being saved.
                    DataCalendario dataInicioBestBeta = new DataCalendario(dataInicio);
                    AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataInicio(dataInicioBestBeta);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    dataInicio = null;
                    btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);
                    AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataInicio(null);
                }

                // inicializar is false here, so the period is rebuilt and reloaded with the new
                // bounds.
                carregarPeriodo(inicializar);
                break;

            case DIALOG_DATA_FINAL:
                // DATA BETWEEN

                if (resultCode == Activity.RESULT_OK) {
                    Date data1 = (Date) data.getSerializableExtra("YearDataDatePickerFragment");

                    // With no earlier end, the picked day takes the current hour and minute, as
                    // for the start date.
                    if (dataFinal == null) {
                        dataFinal = Calendar.getInstance();
                        data1.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                        data1.setMinutes(dataFinal.get(Calendar.MINUTE));
                    }

                    dataFinal.setTime(data1);

                    // The start is pulled back when needed; picking the 3rd as end while the start
                    // is the 8th moves the start to the 3rd.
                    if (dataInicio != null && dataFinal.getTimeInMillis() < dataInicio.getTimeInMillis()) {
                        dataInicio.setTime(new Date(dataFinal.getTimeInMillis()));
                        btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                        DataCalendario dataInicioBestBeta = new DataCalendario(dataInicio);
                        AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataInicio(dataInicioBestBeta);
                    }

                    btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                    DataCalendario dataFinalBestBeta = new DataCalendario(dataFinal);
                    AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataFinal(dataFinalBestBeta);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    dataFinal = null;
                    btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);
                    AprovadoAplicacao.getInstance().filtroTipoEstudo.setDataFinal(null);
                }

                carregarPeriodo(inicializar);
                break;

            // Same wait toast and 100 ms delayed share as the menu path.
            case 12:
                Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        compartilharItem();
                    }
                }, 100);

                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        if (msgItemGrafico != null)
            msgItemGrafico.cancel();
    }

}

/*
 * Shows one page of a study timeline as a stacked bar chart of durations, with a legend and a
 * total, for a daily, weekly, monthly, yearly, all-time or custom date range chosen by the page's
 * period type. onCreateView reads the PaginaPeriodo argument, makes sure the app-wide
 * filtroLinhaTempo exists and wires the arrow and date buttons. It then calls carregarPeriodo,
 * which copies that shared filter into a fresh per-page ListaFiltro, works out the date range and
 * titles, and, unless told to skip, calls carregarDados. carregarDados starts CarregandoTask,
 * which queries AtividadeBus off the main thread and then builds the chart and legend on the main
 * thread. The arrows and date pickers change the shared filter, so every page that reloads
 * afterwards sees the same current date and custom range.
 */
package com.velreno.aprovado.controllers;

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
import com.velreno.aprovado.models.entities.DataPeriodo;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ItemDataDuracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.PaginaPeriodo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Many fields are public because the inner task reads and writes them through its telaFragmento
 * reference after the background query finishes.
 */
public class AcompanhamentoLinhaTempoItem extends Fragment {
    public View vwTela;

    private String idTela;
    /**
     * Created in onCreateView and used on the task's background thread to list the timeline items
     * for the current filter.
     */
    public AtividadeBus bus;
    /**
     * Read from the fragment arguments in onCreateView; until then it is null, and
     * setUserVisibleHint uses that null to detect a hint that arrives before the view exists.
     */
    public PaginaPeriodo paginaPeriodo;
    /**
     * Set when the page becomes visible before onCreateView has run, so that onCreateView loads
     * the data itself; any later hint resets it.
     */
    private boolean isPaginaInicial = false;
    public DialogFragment dlFiltro;
    /**
     * The last toast shown by a bar click; it is cancelled before the next one is shown and in
     * onPause, so messages do not queue up.
     */
    public Toast msgItemGrafico;
    public String titulo;
    /**
     * A new instance is made for each load and handed to the task; gerarGrafico, setChartSettings
     * and onPostExecute read its axes and total after the query.
     */
    public AcompanhamentoEixo eixo;

    public LinearLayout lnAplicativoTitulo;
    public RelativeLayout rlListaVazia;
    public TextView tituloFiltroMateria;
    public TextView tituloFiltroConteudo;
    public TextView tituloFiltroPeriodo;
    public ImageView btnAnteriorPeriodo;
    public ImageView btnProximoPeriodo;
    private LinearLayout lyPeriodoCustomizado;
    private Button btnDataInicio;
    private Button btnDataFinal;
    public LinearLayout lyCarregando;
    public NestedScrollView nsvTela;
    private View vwEspacamento;
    /**
     * Calendar copies of the shared filter's custom-range bounds, refreshed by
     * atualizarDataInicioFim; null means the range is open on that side.
     */
    Calendar dataInicio = null;
    Calendar dataFinal = null;
    public RelativeLayout rlGrafico;
    public TextView tvDuracaoTotal;
    public LinearLayout lnDuracaoTotal;
    public ListView legenda;

    public static final int DIALOG_FILTRO = 1;
    /**
     * Request codes given to the date picker through setTargetFragment; onActivityResult switches
     * on them to tell which bound was picked.
     */
    public static final int DIALOG_DATA_INICIO = 1;
    public static final int DIALOG_DATA_FINAL = 2;

    /**
     * Rebuilt on every carregarPeriodo call; each task keeps the instance it was started with, and
     * compartilharItem reads its period type to restore the controls.
     */
    ListaFiltro filtro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        vwTela = inflater.inflate(R.layout.acomp_linha_tempo_item, container, false);

        // The page must be created with this argument, because paginaPeriodo is dereferenced on
        // the next line.
        Bundle argumentos = getArguments();
        paginaPeriodo = (PaginaPeriodo) argumentos.getSerializable("AcompanhamentoLinhaTempoPaginaAprovadoAplicacao");
        idTela = paginaPeriodo.getIdTela();

        lnAplicativoTitulo = (LinearLayout) vwTela.findViewById(R.id.lnAplicativoTitulo);
        rlListaVazia = (RelativeLayout) vwTela.findViewById(R.id.rlListaVazia);
        tituloFiltroMateria = (TextView) vwTela.findViewById(R.id.tituloFiltroMateria);
        tituloFiltroConteudo = (TextView) vwTela.findViewById(R.id.tituloFiltroConteudo);
        tituloFiltroPeriodo = (TextView) vwTela.findViewById(R.id.tituloFiltroPeriodo);
        btnAnteriorPeriodo = (ImageView) vwTela.findViewById(R.id.anteriorPeriodo);
        btnProximoPeriodo = (ImageView) vwTela.findViewById(R.id.proximoPeriodo);
        lyPeriodoCustomizado = (LinearLayout) vwTela.findViewById(R.id.lyPeriodoCustomizado);
        btnDataInicio = (Button) vwTela.findViewById(R.id.btnDataInicio);
        btnDataFinal = (Button) vwTela.findViewById(R.id.btnDataFinal);
        lyCarregando = (LinearLayout) vwTela.findViewById(R.id.lyCarregando);
        nsvTela = (NestedScrollView) vwTela.findViewById(R.id.svTela);
        vwEspacamento = vwTela.findViewById(R.id.vwEspacamento);

        // Removes the buttons' state-driven animation; any exception is swallowed so the screen
        // still builds if this call fails.
        try {
            btnDataInicio.setStateListAnimator(null);
            btnDataFinal.setStateListAnimator(null);
        } catch (Exception ex) {}

        rlGrafico = (RelativeLayout) vwTela.findViewById(R.id.grafico);
        lnDuracaoTotal = (LinearLayout) vwTela.findViewById(R.id.lnDuracaoTotal);
        // Uses the application context, so the business object does not keep a reference to the
        // activity.
        bus = new AtividadeBus(getActivity().getApplicationContext());
        tvDuracaoTotal = (TextView) vwTela.findViewById(R.id.tvDuracaoTotal);
        legenda = (ListView) vwTela.findViewById(R.id.legenda);

        // The timeline filter lives on the application singleton and is shared by all pages; it is
        // created lazily with a weekly default the first time any page is built.
        if (AprovadoAplicacao.getInstance().filtroLinhaTempo == null) {
            AprovadoAplicacao.getInstance().filtroLinhaTempo = new ListaFiltro();
            AprovadoAplicacao.getInstance().filtroLinhaTempo.definirFiltroSemanal();
        }

        // Moves the shared current date back one unit of this page's period type, for example
        // seven days on a weekly page, then rebuilds the range and reloads. Types 4 and 5 leave
        // the date unchanged; carregarPeriodo hides the arrows for them anyway.
        btnAnteriorPeriodo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (paginaPeriodo.getTipoPeriodo()) {
                    case 1: // diário
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().addDays(-1));
                        break;
                    case 2: // semanal
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().addDays(-7));
                        break;
                    case 3: // mensal
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().anteriorMes());
                        break;
                    case 6: // anual
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().anteriorAno());
                        break;
                }

                carregarPeriodo(false);
                return;
            }
        });

        // Mirror of the previous-period handler: moves the shared current date forward one day,
        // week, month or year and reloads this page.
        btnProximoPeriodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (paginaPeriodo.getTipoPeriodo()) {
                    case 1: // diário
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().addDays(1));
                        break;
                    case 2: // semanal
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().addDays(7));
                        break;
                    case 3: // mensal
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().proximoMes());
                        break;
                    case 6: // anual
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().proximoAno());
                        break;
                }

                carregarPeriodo(false);
                return;
            }
        });

        // Captured because inside the anonymous listeners this refers to the listener; the picker
        // needs the fragment as its target so that its result reaches onActivityResult.
        AcompanhamentoLinhaTempoItem consultaTela = this;
        btnDataInicio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = new DatePickerFragment();

                Bundle dadosDialogo = new Bundle();

                // Refreshes the local copies from the shared filter first, so the dialog opens on
                // the latest stored bounds even if another page changed them.
                atualizarDataInicioFim();

                // The picker is preset to the current start day only when a start exists;
                // otherwise no date is passed.
                if (dataInicio != null){
                    dadosDialogo.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                    dadosDialogo.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                    dadosDialogo.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                }
                // The cancel button is relabelled with the clear string; onActivityResult treats
                // result code 0 as clearing the start bound.
                dadosDialogo.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                // The start date cannot be later than the chosen end date, or than now when there
                // is no end date.
                dadosDialogo.putLong("DataMaximaMilisegundosDatePickerFragment", dataFinal == null ? Calendar.getInstance().getTimeInMillis() : dataFinal.getTimeInMillis());

                newFragment.setArguments(dadosDialogo);
                newFragment.setTargetFragment(consultaTela, DIALOG_DATA_INICIO);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // Same flow as the start button, but for the end bound; it sends a minimum date instead of
        // a maximum.
        btnDataFinal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();

                Bundle dadosDialogo = new Bundle();

                atualizarDataInicioFim();

                if (dataFinal != null){
                    dadosDialogo.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
                    dadosDialogo.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
                    dadosDialogo.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));
                }
                dadosDialogo.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                // The earliest selectable day is the start date; with no start there is none.
                if (dataInicio != null) dadosDialogo.putLong("DataMinimoMilisegundosDatePickerFragment", dataInicio.getTimeInMillis());

                newFragment.setArguments(dadosDialogo);
                newFragment.setTargetFragment(consultaTela, DIALOG_DATA_FINAL);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // The subject title shows a name only for a subject with a positive id; a null subject or
        // an id of zero or less shows the all-subjects text.
        if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getMateria() != null) {
            if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getMateria().getId() > 0) {
                tituloFiltroMateria.setText(AprovadoAplicacao.getInstance().filtroLinhaTempo.getMateria().getNome());
            } else {
                tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));
            }
        } else {
            tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));
        }

        // The content line is shown only for a content with a positive id; otherwise it is hidden
        // rather than given an all-contents text.
        if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getConteudo() != null) {
            if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getConteudo().getId() > 0) {
                tituloFiltroConteudo.setText(AprovadoAplicacao.getInstance().filtroLinhaTempo.getConteudo().getNome());
                tituloFiltroConteudo.setVisibility(View.VISIBLE);
            } else {
                tituloFiltroConteudo.setVisibility(View.GONE);
            }
        } else {
            tituloFiltroConteudo.setVisibility(View.GONE);
        }

        // Builds the filter, range and titles but skips the load; data is loaded below only when a
        // visibility hint came first, and otherwise when setUserVisibleHint reports the page as
        // visible.
        carregarPeriodo(true);

        titulo = getString(R.string.menu_item_acomp_linha_tempo);

        getActivity().setTitle(titulo);

        if (isPaginaInicial) {
            carregarDados();
        }

        // Without this the fragment would not receive onOptionsItemSelected for the share item.
        setHasOptionsMenu(true);

        return vwTela;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.getUserVisibleHint()) {
            Log.i("LinhaTempo", "isVisible ");

            if (paginaPeriodo == null) {
                isPaginaInicial = true;
                return;
            }
            isPaginaInicial = false;
            carregarPeriodo(false);
        } else {
            isPaginaInicial = false;
        }
    }

    /**
     * Builds new Calendar objects from the stored milliseconds, so later setTime calls on
     * dataInicio and dataFinal do not change the shared filter. Changes reach the filter only when
     * onActivityResult writes back a new DataCalendario.
     */
    public void atualizarDataInicioFim() {
        if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataInicio() != null) {
            long millis = AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataInicio().getTimeInMillis();
            dataInicio = Calendar.getInstance();
            dataInicio.setTime(new Date(millis));
        } else {
            dataInicio = null;
        }

        if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataFinal() != null) {
            long millis = AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataFinal().getTimeInMillis();
            dataFinal = Calendar.getInstance();
            dataFinal.setTime(new Date(millis));
        } else {
            dataFinal = null;
        }
    }

    /**
     * Hides the chart, legend, total, empty message and spacer and shows the spinner until
     * onPostExecute decides what to reveal.
     */
    public void carregarDados() {
        legenda.setVisibility(View.GONE);
        rlGrafico.setVisibility(View.GONE);
        lnDuracaoTotal.setVisibility(View.GONE);
        rlListaVazia.setVisibility(View.GONE);
        lyCarregando.setVisibility(View.VISIBLE);
        vwEspacamento.setVisibility(View.GONE);

        // A fresh axis object for each load, so labels and totals from an earlier query are not
        // mixed into this one.
        eixo = new AcompanhamentoEixo();

        // The current filtro reference is passed in; the task stores it in a final field, so a
        // later carregarPeriodo that replaces the field does not change a query that is already
        // running.
        new CarregandoTask(this, filtro).execute(eixo);
    }

    @Override
    // here you respond to the user interaction with your menu (clicks)
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the share item, a wait toast is shown and the screenshot is posted 100 ms later on
        // the main thread. There is no break, so control then reaches the default branch and the
        // superclass result is returned for every item.
        switch(item.getItemId()){
            case R.id.compartilharItem:
                Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
                Handler handlerCompartilhar = new Handler();
                handlerCompartilhar.postDelayed(new Runnable() {
                    public void run() {
                        AcompanhamentoLinhaTempoItem.this.compartilharItem();
                    }
                }, 100);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Applies the fixed chart look; colours, text sizes, margins and bar width come from resources
     * and are set only while the fragment is attached to an activity.
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
                                    String yTitle, double xMin, double xMax, double yMin, double yMax) {

        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setPanEnabled(true);
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        // Bars and text labels sit at x = 1..n, so the axis runs one past xMax. For example, seven
        // columns give xMin 0 and an axis max of 8, which leaves room for the last bar. The pan
        // limits reuse this range so panning stays on the data.
        double maximoEixoX = xMax + 1;
        renderer.setXAxisMax(maximoEixoX);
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
            renderer.setMargins(new int[] { getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_top),
                                            getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_left),
                                            getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom),
                                            getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)});

            // More than seven horizontal entries, such as the days of a month, get the thinner bar
            // width so all columns fit.
            if (eixo != null && eixo.getEixoHorizontal() != null && eixo.getEixoHorizontal().size() > 7) {
                renderer.setBarWidth(getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_bar_fina_width));
            } else {
                renderer.setBarWidth(getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_bar_width));
            }
        }
        renderer.setApplyBackgroundColor(true);
        renderer.setShowGrid(false);
        renderer.setShowLabels(true);
        renderer.setShowCustomTextGrid(false);
        renderer.setShowAxes(true);
        renderer.setShowLegend(false);
        renderer.setInScroll(true);
        renderer.setClickEnabled(true);
        renderer.setPanLimits(new double[] { xMin, maximoEixoX, yMin, yMax });
    }

    /**
     * Switches the screen to a capture layout: arrows and custom date buttons hidden, app title
     * and period title shown. It then shares a screenshot and restores the controls by period
     * type. A failure while capturing or sharing is reported with an error message, and the
     * restore below still runs. This needs filtro, which carregarPeriodo sets during onCreateView.
     */
    public void compartilharItem() {
        btnAnteriorPeriodo.setVisibility(ImageView.GONE);
        btnProximoPeriodo.setVisibility(ImageView.GONE);
        lnAplicativoTitulo.setVisibility(LinearLayout.VISIBLE);
        tituloFiltroPeriodo.setVisibility(View.VISIBLE);
        lyPeriodoCustomizado.setVisibility(LinearLayout.GONE);
        vwEspacamento.setVisibility(View.GONE);

        try {
            UtilitarioAplicacao util = UtilitarioAplicacao.getInstance();
            // gerarSalvarScreenshot receives the whole page view and its scroll view and returns a
            // string that is parsed into the Uri sent as the shared image stream.
            Uri uri = Uri.parse(util.gerarSalvarScreenshot(getActivity(), vwTela, null, nsvTela));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
            shareIntent.setType("image/png");
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.compartilhar_titulo)));
        } catch (Exception erro) {
            UtilitarioAplicacao.getInstance().publicarMensagemErro(erro.getMessage(), "Acompanhamento - Linha do Tempo", getActivity(), getString(R.string.mensagem_erro_compartilhar_notificar_equipe));
        }

        // 4: período personalizado, 5: todo o período
        if (filtro.getPeriodoTipo() != 4 && filtro.getPeriodoTipo() != 5) {
            btnAnteriorPeriodo.setVisibility(ImageView.VISIBLE);
            btnProximoPeriodo.setVisibility(ImageView.VISIBLE);
            vwEspacamento.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);
            lnAplicativoTitulo.setVisibility(LinearLayout.INVISIBLE);
        } else {
            if (filtro.getPeriodoTipo() == 4) {
                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(LinearLayout.VISIBLE);
            }
            vwEspacamento.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);
            lnAplicativoTitulo.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    /**
     * Starts from a weekly default, copies subject, content and study type from the shared filter,
     * and takes the period type from this page. Each case then sets the range, the title and the
     * controls. A type not listed here keeps the weekly default range and leaves the views as they
     * were.
     */
    public void carregarPeriodo(Boolean pulaCarregandoDados) {
        filtro = new ListaFiltro();
        filtro.definirFiltroSemanal();

        filtro.setMateria(AprovadoAplicacao.getInstance().filtroLinhaTempo.getMateria());
        filtro.setConteudo(AprovadoAplicacao.getInstance().filtroLinhaTempo.getConteudo());
        filtro.setTipoEstudo(AprovadoAplicacao.getInstance().filtroLinhaTempo.getTipoEstudo());

        filtro.setPeriodoTipo(paginaPeriodo.getTipoPeriodo());

        Boolean temDataInicio = false;
        Boolean temDataFinal = false;

        switch (paginaPeriodo.getTipoPeriodo()) {
            case 1: // diário
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(LinearLayout.GONE);
                lnAplicativoTitulo.setVisibility(LinearLayout.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(ImageView.VISIBLE);
                btnProximoPeriodo.setVisibility(ImageView.VISIBLE);
                // A day page covers the start to the end of the shared current date.
                filtro.setDataCorrente(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente());
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().fim());
                tituloFiltroPeriodo.setText(filtro.getDataCorrente().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;
            case 2: // semanal
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(LinearLayout.GONE);
                lnAplicativoTitulo.setVisibility(LinearLayout.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(ImageView.VISIBLE);
                btnProximoPeriodo.setVisibility(ImageView.VISIBLE);
                // Shifts the current date back to the configured first day of the week and forward
                // six days. Example: dia = 1 and getDay() = 3 give offsets -2 and +4. dia = 1 and
                // getDay() = 0 give +1 and +7, which the check below turns into -6 and 0. When
                // both values lie in 0..6, the start offset ends up between -6 and 0 and the end
                // offset is always six more.
                int dia = (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1);
                int deslocamentoInicio = 0 - AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().getDay();
                deslocamentoInicio += dia;
                int deslocamentoFinal = 6 - AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().getDay();
                deslocamentoFinal += dia;
                if (deslocamentoInicio > 0) {
                    deslocamentoInicio -= 7;
                    deslocamentoFinal -= 7;
                }
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().addDays(deslocamentoInicio).inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().addDays(deslocamentoFinal).fim());
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " + getString(R.string.periodo_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;
            case 3: // mensal
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(LinearLayout.GONE);

                lnAplicativoTitulo.setVisibility(LinearLayout.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(ImageView.VISIBLE);
                btnProximoPeriodo.setVisibility(ImageView.VISIBLE);
                // A month page runs from the start of the first day to the end of the last day of
                // the current date's month.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().primeiroDiaMes().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().ultimoDiaMes().fim());
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_MES_ANO_INTEIRO));
                break;
            case 6: // anual
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(LinearLayout.GONE);
                lnAplicativoTitulo.setVisibility(LinearLayout.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(ImageView.VISIBLE);
                btnProximoPeriodo.setVisibility(ImageView.VISIBLE);
                // A year page covers the whole year of the current date, and its title is only the
                // year.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().primeiroDiaAno().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataCorrente().ultimoDiaAno().fim());
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_ANO));
                break;
            // The all-time page leaves both bounds null and has no arrows, since there is nothing
            // to step through.
            case 5: // todo o período
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(LinearLayout.GONE);
                lnAplicativoTitulo.setVisibility(LinearLayout.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(ImageView.GONE);
                btnProximoPeriodo.setVisibility(ImageView.GONE);
                filtro.setDataInicio(null);
                filtro.setDataFinal(null);
                tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                break;
            case 4: // período personalizado
                // Refreshes the local Calendars so the date buttons show the stored bounds; a
                // missing bound shows the zeroed or maximum placeholder text instead.
                atualizarDataInicioFim();
                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(LinearLayout.VISIBLE);
                lnAplicativoTitulo.setVisibility(LinearLayout.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(ImageView.GONE);
                btnProximoPeriodo.setVisibility(ImageView.GONE);
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataInicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroLinhaTempo.getDataFinal());

                btnDataInicio.setText(dataInicio == null ? AprovadoConfiguracao.FORMATO_DATA_ZERADA : DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                btnDataFinal.setText(dataFinal == null ? AprovadoConfiguracao.FORMATO_DATA_MAXIMA : DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                // The period title stays invisible on screen for a custom range, but it is still
                // filled in because compartilharItem makes it visible for the screenshot.
                temDataInicio = filtro.getDataInicio() != null;
                temDataFinal = filtro.getDataFinal() != null;

                if (!temDataInicio && !temDataFinal) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                } else if (temDataInicio && temDataFinal) {
                    String strDataInicio = filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA);
                    String strDataFinal = filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA);

                    // Compares the formatted texts, so two bounds on the same day with different
                    // times still get a single-date title.
                    if (strDataInicio.equals(strDataFinal)) {
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    } else {
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " + getString(R.string.periodo_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    }
                } else if (temDataInicio) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                } else if (temDataFinal) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                }
                break;
        }

        // Callers pass true only from onCreateView, where the load is decided separately; every
        // other change reloads at once.
        if (!pulaCarregandoDados) {
            carregarDados();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Date serializableExtra;
        switch (requestCode) {
            case DIALOG_DATA_INICIO:
                if (resultCode == -1) {
                    serializableExtra = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                    // With no previous start, the picked day takes the current hour and minute.
                    // With an existing start, the picked Date replaces the whole time, including
                    // whatever hour it carries.
                    if (dataInicio == null) {
                        dataInicio = Calendar.getInstance();
                        serializableExtra.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        serializableExtra.setMinutes(dataInicio.get(Calendar.MINUTE));
                    }

                    dataInicio.setTime(serializableExtra);

                    // Keeps start no later than end. For example, with the end on the 10th and a
                    // new start on the 15th, the end is moved to the same instant as the start and
                    // the shared filter is updated too.
                    if (dataFinal != null && dataInicio.getTimeInMillis() > dataFinal.getTimeInMillis()) {
                        dataFinal.setTime(new Date(dataInicio.getTimeInMillis()));

                        btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));
                        DataCalendario novoDataCalendario = new DataCalendario(dataFinal);
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataFinal(novoDataCalendario);
                    }

                    btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                    // Written back as a new DataCalendario on the shared filter, so other pages
                    // and later refreshes see the new bound.
                    DataCalendario novoDataCalendario = new DataCalendario(dataInicio);
                    AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataInicio(novoDataCalendario);
                } else if (resultCode == 0) {
                    dataInicio = null;
                    btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);
                    AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataInicio(null);
                }
                carregarPeriodo(false);
                break;
            case DIALOG_DATA_FINAL:
                if (resultCode == -1) {
                    serializableExtra = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                    if (dataFinal == null) {
                        dataFinal = Calendar.getInstance();
                        serializableExtra.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                        serializableExtra.setMinutes(dataFinal.get(Calendar.MINUTE));
                    }
                    dataFinal.setTime(serializableExtra);

                    // Mirror rule for the end date: an end before the current start pulls the
                    // start down to the end's instant.
                    if (dataInicio != null && dataFinal.getTimeInMillis() < dataInicio.getTimeInMillis()) {
                        dataInicio.setTime(new Date(dataFinal.getTimeInMillis()));

                        btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                        DataCalendario novoDataCalendario = new DataCalendario(dataInicio);
                        AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataInicio(novoDataCalendario);
                    }

                    btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                    DataCalendario novoDataCalendario = new DataCalendario(dataFinal);
                    AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataFinal(novoDataCalendario);
                } else if (resultCode == 0) {
                    dataFinal = null;
                    btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);
                    AprovadoAplicacao.getInstance().filtroLinhaTempo.setDataFinal(null);
                }
                carregarPeriodo(false);
                break;
            // Request code 12 runs the same delayed share as the menu item.
            case 12:
                Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
                Handler handlerCompartilhar = new Handler();
                handlerCompartilhar.postDelayed(new Runnable() {
                    public void run() {
                        AcompanhamentoLinhaTempoItem.this.compartilharItem();
                    }
                }, 100);
                break;
            default:
                return;
        }
    }

    /**
     * Loads the timeline off the main thread and then builds the chart and legend on it. As an
     * inner class it also reaches the fragment's fields directly, besides the telaFragmento
     * reference.
     */
    private class CarregandoTask extends AsyncTask<AcompanhamentoEixo,Integer, ArrayList<AcompanhamentoItem>> {
        private AcompanhamentoLinhaTempoItem telaFragmento;
        private final ListaFiltro filtro;

        public CarregandoTask(AcompanhamentoLinhaTempoItem fragmentoTela, ListaFiltro originalFiltro) {
            telaFragmento = fragmentoTela;
            filtro = originalFiltro;
        }

        @Override
        protected ArrayList<AcompanhamentoItem> doInBackground(AcompanhamentoEixo... array) {
            // The period bounds are added to the Crashlytics breadcrumbs, so a later crash report
            // shows which range was being loaded.
            String strPeriodo = "";
            if (filtro != null) {
                if (filtro.getDataInicio() != null) {
                    strPeriodo += " DataInicio: " + filtro.getDataInicio().formatado("dd/MM/yyyy");
                }
                if (filtro.getDataFinal() != null) {
                    strPeriodo += " DataFim: " + filtro.getDataFinal().formatado("dd/MM/yyyy");
                }
            }
            FirebaseCrashlytics.getInstance().log("LinhaTempo" + strPeriodo +" doInBackground ");
            AcompanhamentoEixo eixo = array[0];
            // A null axis argument is replaced by an empty one. The instance passed from
            // carregarDados is the one the fragment later reads for labels, scale and total.
            ArrayList<AcompanhamentoItem> itens = AcompanhamentoLinhaTempoItem.this.bus.ListarLinhaTempo(filtro, (eixo == null ? new AcompanhamentoEixo() : eixo));

            MenuAplicacao.getInstance().idTelaAtiva = AcompanhamentoLinhaTempoItem.this.paginaPeriodo.getIdTela();

            return itens;
        }

        @Override
        protected void onPostExecute(ArrayList<AcompanhamentoItem> itens) {
            Log.i("LinhaTempo", "onPostExecute " + filtro.getPeriodoTipo());
            String strPeriodo = "";
            if (filtro != null) {
                if (filtro.getDataInicio() != null) {
                    strPeriodo += " DataInicio: " + filtro.getDataInicio().formatado("dd/MM/yyyy");
                }
                if (filtro.getDataFinal() != null) {
                    strPeriodo += " DataFim: " + filtro.getDataFinal().formatado("dd/MM/yyyy");
                }
            }
            FirebaseCrashlytics.getInstance().log("LinhaTempo" + strPeriodo +" onPostExecute");
            if (itens != null) {
                FirebaseCrashlytics.getInstance().log("LinhaTempo" + strPeriodo +" itens quantidade: " + String.valueOf(itens.size()));
            }
            // The rest needs the activity for resources and toasts, so a detached fragment stops
            // after logging.
            if (telaFragmento == null || AcompanhamentoLinhaTempoItem.this.getActivity() == null) {
                return;
            }

            GraphicalView grafico = this.gerarGrafico(itens);
            FirebaseCrashlytics.getInstance().log("LinhaTempo" + strPeriodo +" gerarGrafico");

            // The total comes from the fragment's current eixo and is shown truncated to hours,
            // minutes and seconds.
            telaFragmento.tvDuracaoTotal.setText(new Duracao(eixo.getValorTotal()).toStringHMSTrunc());

            // Old chart views are removed first, so reloads do not stack charts; with no items the
            // container stays empty.
            telaFragmento.rlGrafico.removeAllViews();
            if (grafico != null) {
                telaFragmento.rlGrafico.addView(grafico);
            }

            this.carregarLegenda(itens);
            FirebaseCrashlytics.getInstance().log("LinhaTempo" + strPeriodo +" carregaLegenda");

            UtilitarioAplicacao.getInstance().ajustaAlturaListView(legenda);
            FirebaseCrashlytics.getInstance().log("LinhaTempo" + strPeriodo +" ajustaAlturaListView");

            // A non-empty result shows the legend, chart and total; a null or empty result shows
            // only the empty-list message.
            if (itens != null && itens.size() > 0) {
                telaFragmento.legenda.setVisibility(ListView.VISIBLE);
                telaFragmento.rlGrafico.setVisibility(RelativeLayout.VISIBLE);
                telaFragmento.lnDuracaoTotal.setVisibility(LinearLayout.VISIBLE);
                telaFragmento.rlListaVazia.setVisibility(RelativeLayout.GONE);
            } else {
                telaFragmento.legenda.setVisibility(ListView.GONE);
                telaFragmento.rlGrafico.setVisibility(RelativeLayout.GONE);
                telaFragmento.lnDuracaoTotal.setVisibility(LinearLayout.GONE);
                telaFragmento.rlListaVazia.setVisibility(RelativeLayout.VISIBLE);
            }

            telaFragmento.vwEspacamento.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);
            telaFragmento.lyCarregando.setVisibility(LinearLayout.GONE);

            FirebaseCrashlytics.getInstance().log("LinhaTempo" + strPeriodo +" ok ");
        }

        /**
         * Turns each item into one series of a stacked bar chart and returns null when there are
         * no items, so the caller leaves the chart area empty. Items whose list is null are
         * skipped and are also left out of itensSerie, which is why clicks on bars are mapped
         * through itensSerie and not itens.
         */
        private GraphicalView gerarGrafico(final ArrayList<AcompanhamentoItem> itens) {

            if (telaFragmento == null) { return null; }

            if (itens == null || itens.size() == 0) { return null; }

            XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

            int quantidadeItensTotal = 0;
            ArrayList<Long> duracaoEmCadaColuna = new ArrayList<Long>();
            final ArrayList<AcompanhamentoItem> itensSerie = new ArrayList<AcompanhamentoItem>();
            for (int atual = 0; atual < itens.size();atual++) {
                // The items are the entity class that shares this fragment's simple name, so the
                // fully qualified name is needed.
                com.velreno.aprovado.models.entities.AcompanhamentoLinhaTempoItem itemLista = (com.velreno.aprovado.models.entities.AcompanhamentoLinhaTempoItem) itens.get(atual);

                ArrayList<ItemDataDuracao> dados = itemLista.getItens();

                if (dados == null ) { continue; }

                CategorySeries serie = new org.achartengine.model.CategorySeries(itemLista.getTitulo());

                // cada série acumula as durações das anteriores para empilhar as barras
                for (int atualDataDuracao = 0; atualDataDuracao < dados.size();atualDataDuracao++) {
                    long valor;
                    // Running sums per column. With item A = [10, 20] and item B = [5, 0], the
                    // series become A = [10, 20] and B = [15, 20]. Each bar is drawn at its
                    // cumulative height, so the earlier item's segment shows through below the
                    // later one.
                    if (duracaoEmCadaColuna.size() > atualDataDuracao) {
                        valor = duracaoEmCadaColuna.get(atualDataDuracao) + dados.get(atualDataDuracao).getDuracaoMilisegundos();
                        duracaoEmCadaColuna.set(atualDataDuracao, valor);
                    } else {
                        valor = dados.get(atualDataDuracao).getDuracaoMilisegundos();
                        duracaoEmCadaColuna.add(valor);
                    }

                    serie.add(valor);
                }

                // Series and renderers are both inserted at index 0, which keeps each colour
                // paired with its series; the last item ends up as series 0.
                dataset.addSeries(0, serie.toXYSeries());
                itensSerie.add(itemLista);

                XYSeriesRenderer renderCustomizado = new XYSeriesRenderer();

                // getCor must hold a string Color.parseColor accepts, such as a #RRGGBB value, or
                // that call throws.
                renderCustomizado.setColor(Color.parseColor(itemLista.getCor()));
                renderCustomizado.setShowLegendItem(true);
                renderer.addSeriesRenderer(0, renderCustomizado);

                // The longest series sets the column count passed to setChartSettings as xMax.
                if (dados.size() > quantidadeItensTotal )
                {
                    quantidadeItensTotal = dados.size();
                }
            }

            //Label zerada
            renderer.setXLabels(0);
            renderer.setYLabels(0);

            if (telaFragmento.eixo.getEixoHorizontal() != null) {
                for (int atual = 0; atual < telaFragmento.eixo.getEixoHorizontal().size(); atual++) {
                    // Column labels are placed at 1..n to line up with the bars from the category
                    // series.
                    renderer.addXTextLabel(atual + 1, ((DataPeriodo) telaFragmento.eixo.getEixoHorizontal().get(atual)).getTitulo());
                }
            }

            long maximoEixoY = 0;
            // Each vertical-axis value gets a duration label at its own height. The last entry
            // sets the top of the scale, and with no entries the maximum stays 0.
            if (telaFragmento.eixo.getEixoVertical() != null && telaFragmento.eixo.getEixoVertical().size() > 0) {
                for (int atual = 0; atual < telaFragmento.eixo.getEixoVertical().size(); atual++) {
                    Long item = (Long) telaFragmento.eixo.getEixoVertical().get(atual);
                    renderer.addYTextLabel(item, Duracao.formatarDuracaoParaHMS(item));
                }

                maximoEixoY = Long.parseLong(telaFragmento.eixo.getEixoVertical().get(telaFragmento.eixo.getEixoVertical().size() - 1).toString());
            }

            setChartSettings(renderer, "", "","", 0.0, quantidadeItensTotal, 0.0, maximoEixoY);

            GraphicalView grafico = ChartFactory.getBarChartView(getActivity(), dataset, renderer, BarChart.Type.STACKED);

            grafico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SeriesSelection sSelect = ((GraphicalView)v).getCurrentSeriesAndPoint();

                    if (sSelect != null) {
                        // The point index is the column and the series index counts from the last
                        // item added. For example, with three series, index 0 maps to
                        // itensSerie[2]. The toast shows the item's own duration in that column,
                        // not the cumulative bar height.
                        int posicaoX = (int) sSelect.getPointIndex();
                        int posicaoY = (int) sSelect.getSeriesIndex();
                        if (posicaoX >= 0 && posicaoY >=0) {
                            // as séries foram adicionadas na posição 0, portanto em ordem inversa
                            com.velreno.aprovado.models.entities.AcompanhamentoLinhaTempoItem item = (com.velreno.aprovado.models.entities.AcompanhamentoLinhaTempoItem) itensSerie.get(itensSerie.size() - 1 - posicaoY);
                            if (item != null) {
                                ItemDataDuracao valorItem = (ItemDataDuracao) item.getItens().get(posicaoX);
                                if (msgItemGrafico != null) {
                                    msgItemGrafico.cancel();
                                }
                                msgItemGrafico = Toast.makeText(getActivity(), item.getTitulo() + " - " + Duracao.formatarDuracaoParaHMS(valorItem.getDuracaoMilisegundos()), Toast.LENGTH_SHORT);
                                msgItemGrafico.show();
                            }
                        }
                    }
                }
            });

            // The legend adapter is built from the full itens list, so a row position indexes
            // itens directly.
            telaFragmento.legenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itens == null ) { return; }
                    com.velreno.aprovado.models.entities.AcompanhamentoLinhaTempoItem item = (com.velreno.aprovado.models.entities.AcompanhamentoLinhaTempoItem) itens.get(position);
                    if (item == null ) { return; }
                    Toast.makeText(getActivity(), item.getTitulo() + " - " + item.getValorTexto(), Toast.LENGTH_SHORT).show();
                }
            });

            return grafico;
        }

        /**
         * Binds the legend to all items, including those skipped by the chart, then fits the list
         * height with ajustaAlturaListView.
         */
        private void carregarLegenda(ArrayList<AcompanhamentoItem> itens) {
            if (telaFragmento == null) { return; }
            AcompanhamentoLegendaItemAdapter adapter = new AcompanhamentoLegendaItemAdapter(itens, AcompanhamentoLinhaTempoItem.this.getActivity());
            telaFragmento.legenda.setAdapter(adapter);
            UtilitarioAplicacao.getInstance().ajustaAlturaListView(telaFragmento.legenda);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (msgItemGrafico != null) {
            msgItemGrafico.cancel();
        }
    }
}

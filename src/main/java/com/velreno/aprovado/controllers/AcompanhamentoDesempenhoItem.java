/*
 * Shows one tab of the performance screen: a line chart, a legend and accuracy totals for the
 * period type in its PaginaPeriodo argument (day, week, month, year, custom range or all time).
 * Subject, content, study type and dates live in the app-wide filtroDesempenho, which every tab
 * reads and the arrows and date pickers change. carregarPeriodo copies that filter into this tab's
 * own ListaFiltro and sets the header. carregarDados then runs CarregandoTask, which queries
 * RegistroExercicioBus off the main thread and fills totals, chart and legend in onPostExecute.
 * onCreateView loads only if setUserVisibleHint already marked the tab visible; later visibility
 * changes, navigation and picked dates each reload.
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
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.AcompanhamentoDesempenhoLegendaItemAdapter;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.RegistroExercicioBus;
import com.velreno.aprovado.models.entities.AcompanhamentoEixo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ItemDataExercicio;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.Usuario;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The fragment has the same simple name as the entity class it charts, so every reference to the
 * entity type in this file is written fully qualified.
 */
public class AcompanhamentoDesempenhoItem extends Fragment {

    /**
     * Root view inflated in onCreateView; compartilharItem also passes it to the screenshot
     * helper.
     */
    public View vwTela;
    public RegistroExercicioBus bus;
    /**
     * Axis and totals holder for the latest load. carregarDados replaces it and passes the same
     * object to the task, and onPostExecute and gerarGrafico then read totals and axis labels from
     * this field.
     */
    public AcompanhamentoEixo eixo;
    public String titulo;

    /**
     * Chart items from the latest load, in the order their series were added, so the chart tap
     * handler can turn a series index into its item.
     */
    private ArrayList<com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem> itensGrafico;

    private LinearLayout lyPeriodoCustomizado;
    private View vwEspacamento;
    private Button btnDataInicio, btnDataFinal;
    /**
     * Independent Calendar copies of the shared custom start and end dates, refreshed by
     * atualizarDataInicioFim and edited in onActivityResult; null means that side of the range is
     * open.
     */
    Calendar dataInicio = null;
    Calendar dataFinal = null;
    public static final int DIALOG_FILTRO = 1;
    /**
     * Request codes given to setTargetFragment for the start and end date pickers and matched in
     * onActivityResult.
     */
    public static final int DIALOG_DATA_INICIO = 1;
    public static final int DIALOG_DATA_FINAL = 2;

    public DialogFragment dlFiltro;
    public RelativeLayout rlGrafico, rlTotalQuestoes, rlListaVazia;
    public LinearLayout lyCarregando, lnAplicativoTitulo;

    public TextView tituloFiltroMateria;
    public TextView tituloFiltroConteudo;
    public TextView tituloFiltroPeriodo;
    public ImageView btnAnteriorPeriodo;
    public ImageView btnProximoPeriodo;
    private TextView tvAcertosPorcentagem;
    private TextView tvQuantidadeQuestoes;
    private TextView tvAcertosQuantidade;

    public NestedScrollView nsvTela;

    public ListView legenda;

    /**
     * Last point toast, kept so that a new tap and onPause can cancel it before it finishes.
     */
    public Toast msgItemGrafico;

    private Usuario usuario;
    private String idTela;
    /**
     * Stays null until onCreateView reads the argument; setUserVisibleHint uses that to tell
     * whether the view exists yet.
     */
    public PaginaPeriodo paginaPeriodo;
    /**
     * This tab's own query filter, rebuilt on each carregarPeriodo call. Each CarregandoTask keeps
     * the instance that was current at its launch, and compartilharItem reads its period type.
     */
    ListaFiltro filtro;

    /**
     * Set when the tab became visible before its view was created, so that onCreateView runs the
     * first load itself.
     */
    private boolean isPaginaInicial = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        vwTela = inflater.inflate(R.layout.acomp_desempenho_item, container, false);

        // The tab's period description arrives as a Serializable argument; when no arguments were
        // set, getArguments() returns null and this line throws.
        paginaPeriodo = (PaginaPeriodo) getArguments().getSerializable("AcompanhamentoDesempenhoPaginaAprovadoAplicacao");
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

        // Whether the active user owns the exercise-record product decides, here and again in the
        // task, the menu and the chart, whether navigation, pickers, sharing, point toasts and
        // real data are offered.
        usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        AnuncioAplicacao.getInstance().exibirBannerRodape(false);

        // Desativa a sombra dos botões de data de início e final do período customizável
        try {
            btnDataInicio.setStateListAnimator(null);
            btnDataFinal.setStateListAnimator(null);
        } catch (Exception e) {
        }

        rlGrafico = (RelativeLayout) vwTela.findViewById(R.id.grafico);
        rlTotalQuestoes = (RelativeLayout) vwTela.findViewById(R.id.rlTotalQuestoes);
        tvAcertosPorcentagem = (TextView) vwTela.findViewById(R.id.tvAcertosPorcentagem);
        tvQuantidadeQuestoes = (TextView) vwTela.findViewById(R.id.tvQuantidadeQuestoes);
        tvAcertosQuantidade = (TextView) vwTela.findViewById(R.id.tvAcertosQuantidade);

        bus = new RegistroExercicioBus(getActivity().getApplicationContext());

        legenda = (ListView) vwTela.findViewById(R.id.legenda);

        // The shared filter is created once, with weekly defaults, by whichever tab first builds
        // its view. All tabs then read and change the same object, so moving the current date on
        // one tab affects the others when they next reload.
        if (AprovadoAplicacao.getInstance().filtroDesempenho == null) {
            AprovadoAplicacao.getInstance().filtroDesempenho = new ListaFiltro();
            AprovadoAplicacao.getInstance().filtroDesempenho.definirFiltroSemanal();
        }

        // Somente o usuário que possui o produto terá a opção de aterar o período da aba
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {

            // Moves the shared current date back by one unit of this tab's period, then rebuilds
            // the filter and reloads. On a week tab the date goes back 7 days and carregarPeriodo
            // recomputes the week that contains it.
            btnAnteriorPeriodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Codes 1, 2, 3 and 6 are day, week, month and year. Custom range (4) and all
                    // time (5) have no step, so they reach default and the date is left unchanged.
                    switch (paginaPeriodo.getTipoPeriodo()) {

                        // Dia
                        case 1:
                            AprovadoAplicacao.getInstance().filtroDesempenho.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().addDays(-1));
                            break;

                        // Semana
                        case 2:
                            AprovadoAplicacao.getInstance().filtroDesempenho.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().addDays(-7));
                            break;

                        // Mês
                        case 3:
                            AprovadoAplicacao.getInstance().filtroDesempenho.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().anteriorMes());
                            break;

                        // Ano
                        case 6:
                            AprovadoAplicacao.getInstance().filtroDesempenho.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().anteriorAno());
                            break;

                        default:
                            break;
                    }

                    // Rebuilds this tab's filter from the moved date and starts a new load.
                    carregarPeriodo(false);
                }
            });

            // Mirror of the previous-period handler, stepping forward by the same units.
            btnProximoPeriodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (paginaPeriodo.getTipoPeriodo()) {

                        // Dia
                        case 1:
                            AprovadoAplicacao.getInstance().filtroDesempenho.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().addDays(1));
                            break;

                        // Semana
                        case 2:
                            AprovadoAplicacao.getInstance().filtroDesempenho.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().addDays(7));
                            break;

                        // Mês
                        case 3:
                            AprovadoAplicacao.getInstance().filtroDesempenho.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().proximoMes());
                            break;

                        // Ano
                        case 6:
                            AprovadoAplicacao.getInstance().filtroDesempenho.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().proximoAno());
                            break;

                        default:
                            break;
                    }

                    carregarPeriodo(false);
                }
            });

            // Opens the start-date picker. The local copies are refreshed first because another
            // tab may have changed the shared dates. The current start, if any, goes in as the
            // initial year, month and day, the clear label is passed as the cancel button text,
            // and the choice is capped at the end date or, when there is no end date, at the
            // present moment.
            btnDataInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogFragment newFragment = new DatePickerFragment();

                    Bundle bundle = new Bundle();
                    atualizarDataInicioFim();

                    if (dataInicio != null) {
                        bundle.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                        bundle.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                        bundle.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                    }

                    bundle.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                    bundle.putLong("DataMaximaMilisegundosDatePickerFragment", (dataFinal == null ? Calendar.getInstance() : dataFinal).getTimeInMillis());
                    newFragment.setArguments(bundle);

                    // With this fragment as target and DIALOG_DATA_INICIO as request code, the
                    // picker's result comes back to onActivityResult.
                    newFragment.setTargetFragment(AcompanhamentoDesempenhoItem.this, DIALOG_DATA_INICIO);
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            // Opens the end-date picker in the same way, but it sends only a lower bound (the
            // start date, when one exists) and no upper bound.
            btnDataFinal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogFragment newFragment = new DatePickerFragment();

                    Bundle bundle = new Bundle();
                    atualizarDataInicioFim();

                    if(dataFinal != null) {
                        bundle.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
                        bundle.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
                        bundle.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));
                    }

                    bundle.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                    // The final date cannot come before the start date; when no start date is set,
                    // there is no minimum.
                    if (dataInicio != null) {
                        bundle.putLong("DataMinimoMilisegundosDatePickerFragment", dataInicio.getTimeInMillis());
                    }
                    newFragment.setArguments(bundle);

                    newFragment.setTargetFragment(AcompanhamentoDesempenhoItem.this, DIALOG_DATA_FINAL);
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            // Only product owners register for options-menu callbacks, so onOptionsItemSelected is
            // reached only for them.
            setHasOptionsMenu(true);
        }

        // A null subject, or one with id 0 or below, means no subject filter and is shown as all
        // subjects.
        if (AprovadoAplicacao.getInstance().filtroDesempenho.getMateria() != null) {
            if (AprovadoAplicacao.getInstance().filtroDesempenho.getMateria().getId() > 0) {
                tituloFiltroMateria.setText(AprovadoAplicacao.getInstance().filtroDesempenho.getMateria().getNome());
            } else {
                tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));
            }
        } else {
            tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));
        }

        // The content label appears only when a specific content (id above 0) is filtered;
        // otherwise it is hidden.
        if (AprovadoAplicacao.getInstance().filtroDesempenho.getConteudo() != null) {
            if (AprovadoAplicacao.getInstance().filtroDesempenho.getConteudo().getId() > 0) {
                tituloFiltroConteudo.setText(AprovadoAplicacao.getInstance().filtroDesempenho.getConteudo().getNome());
                tituloFiltroConteudo.setVisibility(View.VISIBLE);
            } else {
                tituloFiltroConteudo.setVisibility(View.GONE);
            }
        } else {
            tituloFiltroConteudo.setVisibility(View.GONE);
        }

        // Passing true sets the header and builds the filter without loading, leaving the load
        // decision to the lines below.
        carregarPeriodo(true);

        titulo = getString(R.string.menu_item_acomp_desempenho);
        getActivity().setTitle(titulo);

        // A aba que ficou visível antes da criação da tela carrega seus dados aqui
        if(isPaginaInicial) {
            carregarDados();
        }

        AnuncioAplicacao.getInstance().exibirBannerRodape(false);

        return vwTela;
    }

    /**
     * This call can arrive before or after onCreateView. Before it, paginaPeriodo is still null,
     * so the tab only flags itself for onCreateView to load. After it, each time the tab becomes
     * visible it rebuilds its filter and reloads, picking up shared-filter changes made on other
     * tabs. Losing visibility clears the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {

            Log.i("LinhaTempo", "isVisible ");

            if (paginaPeriodo == null) {
                isPaginaInicial = true;
            } else {
                isPaginaInicial = false;
                carregarPeriodo(false);
            }
        } else {
            isPaginaInicial = false;
        }
    }

    /**
     * Copies the shared filter's custom dates into fresh Calendar objects through their
     * milliseconds, so later setTime calls on dataInicio and dataFinal do not alter the shared
     * DataCalendario values. A missing shared date sets the copy to null.
     */
    public void atualizarDataInicioFim() {

        if (AprovadoAplicacao.getInstance().filtroDesempenho.getDataInicio() != null) {
            long milisegundos = AprovadoAplicacao.getInstance().filtroDesempenho.getDataInicio().getTimeInMillis();
            dataInicio = Calendar.getInstance();
            dataInicio.setTime(new Date(milisegundos));
        }else{
            dataInicio = null;
        }

        if (AprovadoAplicacao.getInstance().filtroDesempenho.getDataFinal() != null) {
            long milisegundos = AprovadoAplicacao.getInstance().filtroDesempenho.getDataFinal().getTimeInMillis();
            dataFinal = Calendar.getInstance();
            dataFinal.setTime(new Date(milisegundos));
        }else{
            dataFinal = null;
        }
    }

    /**
     * Shows only the loading indicator, then starts a task for the filter built by the last
     * carregarPeriodo call, with a fresh axis holder.
     */
    public void carregarDados() {

        legenda.setVisibility(View.GONE);
        rlGrafico.setVisibility(View.GONE);
        rlTotalQuestoes.setVisibility(View.GONE);
        rlListaVazia.setVisibility(View.GONE);
        lyCarregando.setVisibility(View.VISIBLE);
        vwEspacamento.setVisibility(View.GONE);

        // The assignment inside the argument makes the eixo field and the task parameter the same
        // object, which onPostExecute relies on when it reads totals from the field.
        new CarregandoTask(AcompanhamentoDesempenhoItem.this, filtro).execute(eixo = new AcompanhamentoEixo());
    }

    /**
     * For product owners the share item first shows a wait toast, then posts compartilharItem to
     * run 100 ms later on the main thread, after this callback has returned. The super result is
     * returned, so the selection is not reported as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if ((item.getItemId() == R.id.compartilharItem) && usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    compartilharItem();
                }
            }, 100);
        }

        return super.onOptionsItemSelected(item);
    }

    // Classe que será executada em segundo plano (Assíncrona)
    private class CarregandoTask extends AsyncTask<AcompanhamentoEixo, Integer, ArrayList<com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem>> {

        /**
         * Fixed at construction, so a later carregarPeriodo that replaces the outer filtro does
         * not change what this task queries or logs.
         */
        private final ListaFiltro filtro;
        /**
         * The fragment whose views receive the results; onPostExecute and the chart tap handler
         * reach its fields through this reference.
         */
        private AcompanhamentoDesempenhoItem telaFragmento;

        public CarregandoTask(AcompanhamentoDesempenhoItem telaFragmento, ListaFiltro filtro) {
            this.telaFragmento = telaFragmento;
            this.filtro = filtro;
        }

        /**
         * Runs off the main thread. Product owners get their real performance list from
         * ListarDesempenho with the passed axis holder, or a new one when the parameter is null.
         * Other users get ListarDesempenhoBloqueado, built from the filter, the eixo field and the
         * subject list from UtilsMateriaConteudoSpinner.
         */
        @Override
        protected ArrayList<com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem> doInBackground(AcompanhamentoEixo... params) {


            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
                AcompanhamentoEixo paramsFinal = params[0] == null ? new AcompanhamentoEixo() : params[0];

                // Records this tab's screen id as the active one on the menu singleton before
                // querying.
                MenuAplicacao.getInstance().idTelaAtiva = paginaPeriodo.getIdTela();
                return bus.ListarDesempenho(this.filtro, paramsFinal);
            } else {
                ArrayList<Materia> materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(getActivity());
                return bus.ListarDesempenhoBloqueado(this.filtro, eixo, materias);
            }
        }

        /**
         * Runs on the main thread. It returns without touching views when the fragment has lost
         * its activity, because the resources and toasts used below need it.
         */
        @Override
        protected void onPostExecute(ArrayList<com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem> resultado) {

            if ((telaFragmento == null) || (getActivity() == null)) {
                return;
            }

            Log.i("Desempenho", "onPostExecute " + this.filtro.getPeriodoTipo());

            // Totals default to zero, and the empty exception handler leaves them so. With
            // quantity 9 and 7 correct, the percentage is 700 / 9 = 77 after integer division. It
            // stays 0 unless both counts are positive, which also avoids dividing by zero.
            long porcentagemAcumulada = 0;
            int quantidadeTotal = 0;
            int acertosTotal = 0;

            try {

                if (eixo != null) {

                    // The axis total is narrowed to int for the plural lookup and the division.
                    quantidadeTotal = (int) eixo.getValorTotal();
                    acertosTotal = eixo.getAcertoTotal();

                    if ((quantidadeTotal > 0) && (acertosTotal > 0)) {
                        porcentagemAcumulada = (acertosTotal * 100) / quantidadeTotal;
                    }
                }

            } catch (Exception e) {
            }

            // Atualiza os textos que exibem o total de exercícios acumulados dentre todos os itens de desempenho (Dias, Meses, Anos, etc.)
            String tituloQuestoes = getResources().getQuantityString(R.plurals.registro_exercicios_questao_quantidade, quantidadeTotal, quantidadeTotal);
            // Each quantity string uses its count twice: once to pick the plural form and once as
            // the formatted value.
            tvQuantidadeQuestoes.setText(tituloQuestoes);

            String tituloAcertos = getResources().getQuantityString(R.plurals.registro_exercicios_qtdacertos, acertosTotal, acertosTotal);
            tvAcertosQuantidade.setText(tituloAcertos);

            DecimalFormat df = new DecimalFormat("");
            tituloAcertos = df.format(porcentagemAcumulada) + "%";
            tvAcertosPorcentagem.setText(tituloAcertos);

            // gerarGrafico gives null for a null result; the old chart is still removed below and
            // nothing replaces it.
            GraphicalView grafico = gerarGrafico(resultado);

            // Remove os gráficos das cargas anteriores
            rlGrafico.removeAllViews();

            if (grafico != null) {
                rlGrafico.addView(grafico);
            }

            carregarLegenda(resultado);
            UtilitarioAplicacao.getInstance().ajustaAlturaListView(legenda);

            // A non-empty result shows legend, chart and totals; a null or empty one shows only
            // the empty-list panel. Either way the spacer returns and the loading indicator goes
            // away, undoing what carregarDados set.
            if ((resultado != null) && (resultado.size() > 0)) {
                telaFragmento.legenda.setVisibility(View.VISIBLE);
                telaFragmento.rlGrafico.setVisibility(View.VISIBLE);
                telaFragmento.rlTotalQuestoes.setVisibility(View.VISIBLE);
                telaFragmento.rlListaVazia.setVisibility(View.GONE);
            } else {
                telaFragmento.legenda.setVisibility(View.GONE);
                telaFragmento.rlGrafico.setVisibility(View.GONE);
                telaFragmento.rlTotalQuestoes.setVisibility(View.GONE);
                telaFragmento.rlListaVazia.setVisibility(View.VISIBLE);
            }

            telaFragmento.vwEspacamento.setVisibility(View.VISIBLE);
            telaFragmento.lyCarregando.setVisibility(View.GONE);
        }

        // Gera o grafico de desempenho dos itens retornados pela Query
        private GraphicalView gerarGrafico(ArrayList<com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem> itensGrafico) {

            // Builds one series and one renderer per item at the same index and plots each item's
            // dates at x = 1, 2, 3 and so on. It labels the axes from eixo and, for product
            // owners, attaches a tap handler that toasts the tapped point's figures.
            if (telaFragmento == null) {
                return null;
            }

            if (itensGrafico == null) {
                return null;
            }

            // Stored on the fragment so the tap handler, which runs later, maps series indexes
            // against the same list that built the series.
            telaFragmento.itensGrafico = itensGrafico;

            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();

            XYSeries seriesItem;
            XYSeriesRenderer rendererSerie;
            com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem item;
            ItemDataExercicio data;
            int qtdDatas = 0;

            for (int i = 0; i < itensGrafico.size(); i++) {
                item = itensGrafico.get(i);
                rendererSerie = new XYSeriesRenderer();
                // The item's color string goes through Color.parseColor, which throws
                // IllegalArgumentException for a format it does not know.
                rendererSerie.setColor(Color.parseColor(item.getCor()));
                rendererSerie.setPointStyle(PointStyle.CIRCLE);
                multipleSeriesRenderer.addSeriesRenderer(rendererSerie);

                // The second argument is the scale number; every series uses scale 0.
                seriesItem = new XYSeries(item.getTitulo(), 0);

                ArrayList<ItemDataExercicio> itensData = item.getItens();
                // A null date list is treated as empty, so the item still gets a series, with no
                // points.
                if (itensData == null) {
                    itensData = new ArrayList<>();
                }

                for (int j = 0; j < itensData.size(); j++) {
                    data = item.getItens().get(j);
                    // Dates without exercises add no point and leave a gap on the x axis. With
                    // exercises on the first and third dates, points go to x = 1 and x = 3, and
                    // their point indexes are 0 and 1, not 0 and 2.
                    if (data.getQuantidadeExercicios() > 0) {
                        seriesItem.add((j + 1), data.getValor());
                    }
                }

                // The longest date list sets the x range, so items with fewer dates simply end
                // earlier.
                if (itensData.size() > qtdDatas) {
                    qtdDatas = itensData.size();
                }

                dataset.addSeries(seriesItem);

                // The tap handler resolves a point index through getItensQuePossuiExercicios(), so
                // that list must hold the dates that received points, in the same order; in the
                // example above, index 1 must give the third date.
                item.atualizarValoresItensQuePossuiExercicios();
                itensGrafico.set(i, item);
            }

            // Exibe os pontos das séries preenchidos
            for (int i = 0; i < multipleSeriesRenderer.getSeriesRendererCount(); i++) {
                ((XYSeriesRenderer) multipleSeriesRenderer.getSeriesRendererAt(i)).setFillPoints(true);
            }

            // Zero automatic label counts hide the numeric labels, leaving only the text labels
            // added below.
            multipleSeriesRenderer.setXLabels(0);
            multipleSeriesRenderer.setYLabels(0);

            // Eixo X
            if(eixo.getEixoHorizontal() != null) {
                // X labels go to positions 1 to n, the same positions the points use, so label i+1
                // names the date at index i.
                for (int i = 0; i < eixo.getEixoHorizontal().size(); i++) {
                    multipleSeriesRenderer.addXTextLabel((i + 1), eixo.getEixoHorizontal().get(i).getTitulo());
                }
            }

            // Eixo Y
            if ((eixo.getEixoVertical() != null) && (eixo.getEixoVertical().size() > 0)) {
                // Each value in the vertical axis list becomes a label at that height with a
                // percent sign, so 50 is shown as "50%".
                for (int i = 0; i < eixo.getEixoVertical().size(); i++) {
                    Long valor = eixo.getEixoVertical().get(i);
                    multipleSeriesRenderer.addYTextLabel(valor, valor + "%");
                }
            }

            // Deve possuir 1(um) ponto a mais na propriedade da Configuração do Gráfico maxX: (qtdDatas + 1)
            setChartSettings(multipleSeriesRenderer, 0, qtdDatas + 1, 0, 102);

            // Cria o a visão ou view com o gráfico que desenhado com os dados passados
            GraphicalView graficoView = ChartFactory.getLineChartView(getActivity(), dataset, multipleSeriesRenderer);

            // Somente o usuário que possui o produto terá a opção de visualizar o popup ao clicar no item do gráfico
            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {

                // Exibe a quantidade de acertos do ponto clicado
                graficoView.setOnClickListener(new View.OnClickListener() {
                    // getCurrentSeriesAndPoint reports the series and point at the last touch, or
                    // null when the touch hit none.
                    @Override
                    public void onClick(View v) {
                        GraphicalView mChart = (GraphicalView) v;
                        com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem item = null;
                        SeriesSelection selection = mChart.getCurrentSeriesAndPoint();

                        if (selection != null) {
                            int serie = selection.getSeriesIndex();
                            int ponto = selection.getPointIndex();

                            if ((serie >= 0) && (ponto >= 0)) {
                                // Series were added in list order, so the series index is also the
                                // index into itensGrafico.
                                item = telaFragmento.itensGrafico.get(serie);

                                if ((item != null) && (item.getItensQuePossuiExercicios() != null)) {
                                    ItemDataExercicio data = item.getItensQuePossuiExercicios().get(ponto);

                                    // Cancelling the previous toast makes quick successive taps
                                    // replace it instead of queueing behind it.
                                    if (telaFragmento.msgItemGrafico != null) {
                                        telaFragmento.msgItemGrafico.cancel();
                                    }

                                    // For an item titled Math with 3 of 4 correct, the text reads
                                    // "Math - 3/4 (" followed by the date's valorTexto and ")".
                                    telaFragmento.msgItemGrafico = Toast.makeText(getActivity(), (item.getTitulo() + " - " + data.getQuantidadeAcertos() + "/" + data.getQuantidadeExercicios() + " (" + data.getValorTexto() + ")"), Toast.LENGTH_SHORT);
                                    telaFragmento.msgItemGrafico.show();
                                }
                            }
                        }
                    }
                });
            }

            return graficoView;
        }

        /**
         * Binds the result list, which may be null, to the legend through its adapter, then
         * adjusts the list height with the shared utility.
         */
        private void carregarLegenda(ArrayList<com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem> itens) {

            if (telaFragmento == null) {
                return;
            }

            AcompanhamentoDesempenhoLegendaItemAdapter desempenhoLegendaItemAdapter = new AcompanhamentoDesempenhoLegendaItemAdapter(itens, getActivity());
            telaFragmento.legenda.setAdapter(desempenhoLegendaItemAdapter);
            UtilitarioAplicacao.getInstance().ajustaAlturaListView(telaFragmento.legenda);
        }
    }

    /**
     * Prepares the screen for a screenshot: it hides the arrows, the custom range row and the
     * spacer, and shows the app title and period title. It then captures the screen through the
     * utility and offers the image with ACTION_SEND; any exception is reported with
     * publicarMensagemErro. Finally the layout is restored to what carregarPeriodo and
     * onPostExecute set for the current period type.
     */
    public void compartilharItem() {

        btnAnteriorPeriodo.setVisibility(View.GONE);
        btnProximoPeriodo.setVisibility(View.GONE);
        lnAplicativoTitulo.setVisibility(View.VISIBLE);
        tituloFiltroPeriodo.setVisibility(View.VISIBLE);
        lyPeriodoCustomizado.setVisibility(View.GONE);
        vwEspacamento.setVisibility(View.GONE);

        try {
            // The helper returns a string, which is parsed into the Uri that goes into
            // EXTRA_STREAM.
            Uri bmpUri = Uri.parse(UtilitarioAplicacao.getInstance().gerarSalvarScreenshot(getActivity(), vwTela, null, nsvTela));

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
            emailIntent.setType("image/png");
            startActivity(Intent.createChooser(emailIntent, getResources().getText(R.string.compartilhar_titulo)));

        } catch (Exception e) {

            UtilitarioAplicacao.getInstance().publicarMensagemErro(e.getMessage(), "Acompanhamento - Desempenho", getActivity(), getString(R.string.mensagem_erro_compartilhar_notificar_equipe));
        }

        // 4: período personalizado, 5: sempre
        if ((filtro.getPeriodoTipo() != 4) && (filtro.getPeriodoTipo() != 5)) {

            // For day, week, month and year tabs the arrows and spacer come back and the app title
            // is hidden again; the period title, made visible above, is what those tabs show.
            btnAnteriorPeriodo.setVisibility(View.VISIBLE);
            btnProximoPeriodo.setVisibility(View.VISIBLE);
            vwEspacamento.setVisibility(View.VISIBLE);
            lnAplicativoTitulo.setVisibility(View.INVISIBLE);
        } else {

            // The custom range tab brings back its date row and hides the title, while the
            // all-time tab keeps the title and no date row; both keep the arrows hidden.
            if (filtro.getPeriodoTipo() == 4) {
                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
            }

            vwEspacamento.setVisibility(View.VISIBLE);
            lnAplicativoTitulo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds this tab's filter from the shared one and shows its period in the header. Subject,
     * content and study type are copied, the period type comes from the tab, and the dates are
     * computed per type. A type not handled below keeps whatever definirFiltroSemanal left.
     * Passing false also starts a load.
     */
    public void carregarPeriodo(Boolean inicializando) {

        filtro = new ListaFiltro();
        filtro.definirFiltroSemanal();

        filtro.setMateria(AprovadoAplicacao.getInstance().filtroDesempenho.getMateria());
        filtro.setConteudo(AprovadoAplicacao.getInstance().filtroDesempenho.getConteudo());
        filtro.setTipoEstudo(AprovadoAplicacao.getInstance().filtroDesempenho.getTipoEstudo());

        // Tipo de período da aba
        filtro.setPeriodoTipo(paginaPeriodo.getTipoPeriodo());

        // Seta o título do tempo escolhido
        switch (paginaPeriodo.getTipoPeriodo()) {

            // Dia
            case 1:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // A day tab spans the current date from inicio() to fim() of that date and is
                // titled with it.
                filtro.setDataCorrente(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente());
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().fim());

                tituloFiltroPeriodo.setText(filtro.getDataCorrente().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;

            // Semana
            case 2:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // Here f is the configured first weekday minus one and d is getDay() of the
                // current date; both must count weekdays on the same scale for the range to fall
                // on the configured week.
                int diaDaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1;

                // Gera a data de início da semana
                int dias = 0 - AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().getDay() + diaDaSemana;
                if (dias > 0) dias -= 7; // a start after the current date moves back a week
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().addDays(dias).inicio());

                // Gera a data de fim da semana
                dias = 6 - AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().getDay() + diaDaSemana;
                // The end offset is always the start offset plus 6, so the range covers seven
                // days. With d = 3 and f = 1, the start is 1 - 3 = -2 and the end is 6 - 3 + 1 =
                // 4. With d = 0 and f = 1, the start of 1 becomes -6 and the end of 7 becomes 0.
                if (dias > 6) dias -= 7;
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().addDays(dias).fim());

                // Altera o nome da semana
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " + getString(R.string.periodo_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;

            // Mês
            case 3:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // A month tab spans the first to the last day of the current date's month and is
                // titled with the month-and-year format.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().primeiroDiaMes().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().ultimoDiaMes().fim());

                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_MES_ANO_INTEIRO));
                break;

            // Ano
            case 6:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // A year tab spans the first to the last day of the current date's year and is
                // titled with the year format.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().primeiroDiaAno().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroDesempenho.getDataCorrente().ultimoDiaAno().fim());

                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_ANO));
                break;

            // Período personalizado
            case 4:
                // The custom range reads the shared start and end directly. The local copies are
                // refreshed first so the date buttons show the same values, with the placeholder
                // texts for an open side.
                atualizarDataInicioFim();
                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.GONE);
                btnProximoPeriodo.setVisibility(View.GONE);

                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroDesempenho.getDataInicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroDesempenho.getDataFinal());

                btnDataInicio.setText(dataInicio == null ? AprovadoConfiguracao.FORMATO_DATA_ZERADA : DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                btnDataFinal.setText(dataFinal == null ? AprovadoConfiguracao.FORMATO_DATA_MAXIMA : DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                boolean dataInicioExiste = (this.filtro.getDataInicio() != null);
                boolean dataFinalExiste = (this.filtro.getDataFinal() != null);

                // Title cases: no dates reads as all; both dates read as one date when they format
                // alike, or as start, the until text and end otherwise; only a start uses the
                // starting-at text; only an end uses the total-until text.
                if ((!dataInicioExiste) && (!dataFinalExiste)) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                } else if (dataInicioExiste && (dataFinalExiste)) {

                    // Comparing formatted strings makes two instants on the same day show as one
                    // date, whatever their times.
                    if (filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA).equals(filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA))) {
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    } else {
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " + getString(R.string.periodo_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    }
                } else if (dataInicioExiste) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                } else if (dataFinalExiste) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                }
                break;

            // Sempre
            case 5:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.GONE);
                btnProximoPeriodo.setVisibility(View.GONE);

                // All time sets both bounds to null; with no period to step through, the arrows
                // are hidden above.
                filtro.setDataInicio(null);
                filtro.setDataFinal(null);

                tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                break;

            default:
                break;
        }

        // Na inicialização da tela os dados não são carregados aqui
        if (!inicializando) {
            carregarDados();
        }
    }

    // Recebe o resultado dos popups de data (DatePickerFragment) e do pedido de compartilhamento
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        // Both date cases keep the local copy, its button and the shared filter in step, then
        // rebuild the filter and reload. A cancelled picker, whose cancel button carries the clear
        // label, removes that side of the range.
        switch (requestCode) {
            case DIALOG_DATA_INICIO:

                if (resultCode == Activity.RESULT_OK) {

                    Date selectedDate = (Date) data.getSerializableExtra("YearDataDatePickerFragment");

                    // A newly set date takes the current hour and minute in place of whatever time
                    // the picker returned; a date that already existed takes the returned Date as
                    // it is.
                    if(dataInicio == null){

                        dataInicio = Calendar.getInstance();
                        selectedDate.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        selectedDate.setMinutes(dataInicio.get(Calendar.MINUTE));
                    }

                    dataInicio.setTime(selectedDate);

                    // Keeps the start no later than the end: choosing the 10th as start while the
                    // end is the 5th moves the end to the 10th and saves it as well.
                    if ((dataFinal != null) && (dataInicio.getTimeInMillis() > dataFinal.getTimeInMillis())) {
                        dataFinal.setTime(new Date(dataInicio.getTimeInMillis()));

                        btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                        DataCalendario dtDadoCalendarioFinal = new DataCalendario(dataFinal);
                        AprovadoAplicacao.getInstance().filtroDesempenho.setDataFinal(dtDadoCalendarioFinal);
                    }

                    btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                    // The shared filter gets a new DataCalendario built from the local Calendar,
                    // and every tab then reads that value.
                    DataCalendario dtDadoCalendarioInicio = new DataCalendario(dataInicio);
                    AprovadoAplicacao.getInstance().filtroDesempenho.setDataInicio(dtDadoCalendarioInicio);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Botão Limpar
                    dataInicio = null;
                    btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);
                    AprovadoAplicacao.getInstance().filtroDesempenho.setDataInicio(null);
                }

                carregarPeriodo(false);
                break;
            case DIALOG_DATA_FINAL:

                if (resultCode == Activity.RESULT_OK) {

                    Date selectedDate = (Date) data.getSerializableExtra("YearDataDatePickerFragment");

                    if(dataFinal == null){

                        dataFinal = Calendar.getInstance();
                        selectedDate.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                        selectedDate.setMinutes(dataFinal.get(Calendar.MINUTE));
                    }

                    dataFinal.setTime(selectedDate);

                    // Mirror rule for the end: an end before the start pulls the start down to the
                    // same instant.
                    if ((dataInicio != null) && (dataFinal.getTimeInMillis() < dataInicio.getTimeInMillis())) {

                        dataInicio.setTime(new Date(dataFinal.getTimeInMillis()));

                        btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                        DataCalendario dtDadoCalendarioInicio = new DataCalendario(dataInicio);
                        AprovadoAplicacao.getInstance().filtroDesempenho.setDataInicio(dtDadoCalendarioInicio);
                    }

                    btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                    DataCalendario dtDadoCalendarioFinal = new DataCalendario(dataFinal);
                    AprovadoAplicacao.getInstance().filtroDesempenho.setDataFinal(dtDadoCalendarioFinal);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Botão Limpar
                    dataFinal = null;
                    btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);
                    AprovadoAplicacao.getInstance().filtroDesempenho.setDataFinal(null);
                }

                carregarPeriodo(false);
                break;
            // Request code 12 runs the same delayed share as the menu item.
            case 12:
                Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        compartilharItem();
                    }
                }, 100);

                break;
        }
    }

    /**
     * Applies the chart's look and behaviour: fixed axis ranges, label alignment and colours, text
     * and point sizes, margins from dimension resources, no legend or grid, and tapping and
     * panning enabled.
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, double startX, double stopX, double startY, double stopY) {

        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setPanEnabled(true);
        // The caller passes x from 0 to the date count plus 1 and y from 0 to 102. With five dates
        // the points at 1 to 5 sit inside 0 to 6, and a 100% point stays below the top edge.
        renderer.setXAxisMin(startX);
        renderer.setXAxisMax(stopX);
        renderer.setYAxisMin(startY);
        renderer.setYAxisMax(stopY);

        // tamanho do texto superior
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

        // Tamanho do texto dos títulos dos eixos
        renderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));

        // Texto pequeno tanto da parte de baixo quanto o da esquerda
        renderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));

        // Recua todo o gráfico para dentro e a área de clique também. Quanto menor o número, mais a esquerda inicia o gráfico
        renderer.setMargins(new int[]{getResources().getDimensionPixelOffset(R.dimen.graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)});

        renderer.setAxesColor(getResources().getColor(R.color.labelsGrafico));
        renderer.setLabelsColor(getResources().getColor(R.color.labelsGrafico));

        renderer.setInScroll(true);

        // The tap handler attached in gerarGrafico depends on click handling being enabled here.
        renderer.setClickEnabled(true);

        // Panning is limited to x from startX to stopX + 1 and to the fixed y range; with five
        // dates that is 0 to 7 horizontally.
        renderer.setPanLimits(new double[]{startX, stopX + 1, startY, stopY});

        renderer.setPointSize(getResources().getDimension(R.dimen.graph_point));

    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels a pending point toast so it does not stay on screen after the tab is paused.
        if(msgItemGrafico != null){
            msgItemGrafico.cancel();
        }
    }
}

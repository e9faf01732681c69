/*
 * Shows study-plan progress for one period page. The page's period type comes from the
 * PaginaPeriodo argument, and carregarPeriodo turns the shared
 * AprovadoAplicacao.filtroPlanejamento into a per-page ListaFiltro with a date range and a header
 * title. carregarDados then switches between the empty, locked and loaded layouts and starts
 * CarregandoTask. That task clamps the range to the plan's own start and end, asks PlanejamentoBus
 * for the progress totals off the main thread, and fills the summary and the list. The arrow
 * buttons and date pickers write back into the shared filter before reloading, so every page reads
 * the same current date and custom range. Users without the study-cycle product get a locked
 * listing and a store link instead of navigation.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.PlanejamentoAcompanhamentoItemAdapter;
import com.velreno.aprovado.controllers.extras.ProgressBarAcompanhamento;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.PlanejamentoBus;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamento;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamentoItem;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.Planejamento;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.ObterComprasTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PlanejamentoAcompanhamentoItem extends Fragment {

    private String idTela;
    private String titulo;
    private Fragment fragment;
    /**
     * Plan taken from the application singleton and refreshed by atualizarPlanejamento. Its start
     * and end bound every date range this screen queries and every date the pickers accept. Null
     * means the user has no plan yet, and carregarDados then shows the empty-state panel.
     */
    private Planejamento planejamento;
    private Usuario usuario;
    /**
     * Root view inflated in onCreateView; compartilharItem passes it to the screenshot helper
     * along with nsvTela.
     */
    private View vwTela;

    private TextView tituloFiltroPeriodo;
    private ImageView btnAnteriorPeriodo, btnProximoPeriodo;

    private RecyclerView lista;

    private LinearLayout lnAplicativoTitulo;
    private LinearLayout lyPeriodoCustomizado;
    private LinearLayout lyComPlanejamento;
    private Button btnDataInicio;
    private Button btnDataFinal;

    private LinearLayout lyCarregando;
    private ScrollView svSemPlanejamento;
    private RelativeLayout rvSemDataTotal;
    private RelativeLayout rvDisponivelPacPlanejamento;
    protected TextView tvPlanejamentoForaPeriodo;
    private Button btnNovoPlanejamento;
    private Button btnEditarPlanejamento;

    private TextView tvTituloMaterias;
    private TextView tvPlanejamentoDiario;
    private RelativeLayout rlResultado;
    private FloatingActionButton fabEditar;

    /**
     * Scroll container passed with vwTela to the screenshot helper, so the shared image covers the
     * scrolled content.
     */
    public NestedScrollView nsvTela;

    private TextView tvHorasTotalResultado;
    private TextView tvMetaTotalDefinida;
    private ProgressBarAcompanhamento pbPorcentagemTotal;
    private TextView tvPorcentagemTotal;

    /**
     * Built by CarregandoTask on its background thread and attached to the list in onPostExecute.
     * It is null until the first load finishes, which is why onConfigurationChanged checks it.
     */
    private PlanejamentoAcompanhamentoItemAdapter adapter;
    PlanejamentoBus busPlanejamento;


    private TextView lknPlanejamentoCicloSaibaMais;

    /**
     * Request codes given to the date pickers through setTargetFragment and matched in
     * onActivityResult. DIALOG_FILTRO shares the value 1 with DIALOG_DATA_INICIO.
     */
    public static final int DIALOG_DATA_INICIO = 1;
    public static final int DIALOG_DATA_FINAL = 2;
    public static final int DIALOG_FILTRO = DIALOG_DATA_INICIO;
    /**
     * Working copies of the shared filter's custom start and end, refreshed by
     * atualizarDataInicioFim before each picker opens and in the custom-period case. Null means
     * the range is open on that side.
     */
    Calendar dataInicio = null;
    Calendar dataFinal = null;

    /**
     * True only after setUserVisibleHint reports the page visible while paginaPeriodo is still
     * null. The clamp toasts in onActivityResult and the out-of-range toast in onPostExecute
     * appear only while it is set.
     */
    private boolean isPaginaInicial = false;

    /**
     * Page descriptor read from the fragment arguments. Its period type (1 day, 2 week, 3 month, 4
     * custom, 5 total, 6 year) selects the branches in carregarPeriodo, carregarDados and
     * onPostExecute.
     */
    private PaginaPeriodo paginaPeriodo;

    private boolean isVisivel = false;
    /**
     * Per-page filter, replaced by each carregarPeriodo call. Each CarregandoTask keeps the
     * instance it was given, and compartilharItem reads its period type to restore the header.
     */
    ListaFiltro filtro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vwTela = inflater.inflate(R.layout.planejamento_acomp_item, container, false);
        // The arguments must carry a PaginaPeriodo under this key; otherwise the next line
        // dereferences null.
        paginaPeriodo = (PaginaPeriodo) getArguments().getSerializable("PlanejamentoPaginaAprovadoAplicacao");
        idTela = paginaPeriodo.getIdTela();
        titulo = getString(R.string.planejamento_estudos);
        // The edit button lives in the host activity's layout, not this fragment's, so it is
        // looked up through getActivity(). carregarDados shows or hides it.
        fabEditar = (FloatingActionButton) getActivity().findViewById(R.id.fabEditar);

        usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        lnAplicativoTitulo = (LinearLayout) vwTela.findViewById(R.id.lnAplicativoTitulo);
        svSemPlanejamento = (ScrollView) vwTela.findViewById(R.id.svSemPlanejamento);
        lyComPlanejamento = (LinearLayout) vwTela.findViewById(R.id.lyComPlanejamento);
        rvSemDataTotal = (RelativeLayout) vwTela.findViewById(R.id.rvSemDataTotal);
        tvTituloMaterias = (TextView) vwTela.findViewById(R.id.tvTituloMaterias);
        tvPlanejamentoDiario = (TextView) vwTela.findViewById(R.id.tvPlanejamentoDiario);
        rlResultado = (RelativeLayout) vwTela.findViewById(R.id.rlResultado);


        AnuncioAplicacao.getInstance().exibirBannerRodape(false);

        lista = (RecyclerView) vwTela.findViewById(R.id.lista);
        // The list sits inside the NestedScrollView, so it auto-measures its full height and
        // leaves scrolling to the parent.
        lista.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(true);
        lista.setLayoutManager(layoutManager);
        lista.setNestedScrollingEnabled(false);

        tituloFiltroPeriodo = (TextView) vwTela.findViewById(R.id.tituloFiltroPeriodo);
        btnAnteriorPeriodo = (ImageView) vwTela.findViewById(R.id.anteriorPeriodo);
        btnProximoPeriodo = (ImageView) vwTela.findViewById(R.id.proximoPeriodo);
        lyPeriodoCustomizado = (LinearLayout) vwTela.findViewById(R.id.lyPeriodoCustomizado);
        btnDataInicio = (Button) vwTela.findViewById(R.id.btnDataInicio);
        btnDataFinal = (Button) vwTela.findViewById(R.id.btnDataFinal);

        tvPorcentagemTotal = (TextView) vwTela.findViewById(R.id.tvPorcentagemTotal);
        tvHorasTotalResultado = (TextView) vwTela.findViewById(R.id.tvHorasTotalResultado);
        tvMetaTotalDefinida = (TextView) vwTela.findViewById(R.id.tvMetaTotalDefinida);

        tvPlanejamentoForaPeriodo = (TextView) vwTela.findViewById(R.id.tvPlanejamentoForaPeriodo);
        pbPorcentagemTotal = (ProgressBarAcompanhamento) vwTela.findViewById(R.id.pbPorcentagemTotal);

        rvDisponivelPacPlanejamento = (RelativeLayout) vwTela.findViewById(R.id.rvDisponivelPacPlanejamento);
        lknPlanejamentoCicloSaibaMais = (TextView) vwTela.findViewById(R.id.lknPlanejamentoCicloSaibaMais);
        // Closes the current activity and then opens the store menu entry for the study-cycle
        // product. It is shown only to users without that product.
        lknPlanejamentoCicloSaibaMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                MenuAplicacao.getInstance().selecionarItemMenu(
                        PlanejamentoAcompanhamentoItem.this.getString(R.string.menu_item_planejamento_estudos),
                        R.id.nav_loja_planej_cicloest, PlanejamentoAcompanhamentoItem.this.getActivity());
            }
        });

        lyCarregando = (LinearLayout) vwTela.findViewById(R.id.lyCarregando);

        nsvTela = (NestedScrollView) vwTela.findViewById(R.id.svTela);
        btnNovoPlanejamento = (Button) vwTela.findViewById(R.id.btnNovoPlanejamento);
        btnEditarPlanejamento = (Button) vwTela.findViewById(R.id.btnEditarPlanejamento);

        busPlanejamento = new PlanejamentoBus(getActivity());
        planejamento = AprovadoAplicacao.getInstance().getPlanejamento();


        // setStateListAnimator(null) removes the press elevation animation from both date buttons;
        // any exception it raises is ignored.
        try {
            btnDataInicio.setStateListAnimator(null);
            btnDataFinal.setStateListAnimator(null);

        }
        catch (Exception exc){}


        // Navigation, pickers, plan editing and the options menu are wired only for users who own
        // the study-cycle product. Everyone else gets the locked panel and a non-clickable list.
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
            btnNovoPlanejamento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears planejamentoCadastro before opening the editor, so the editor starts
                    // with an empty cadastro slot.
                    AprovadoAplicacao.getInstance().setPlanejamentoCadastro(null);
                    final Intent intent = new Intent(getActivity(), PlanejamentoCadastrarEditar.class);
                    startActivity(intent);
                }
            });

            btnEditarPlanejamento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same action as the new-plan button: the slot is cleared and the same editor
                    // opens.
                    AprovadoAplicacao.getInstance().setPlanejamentoCadastro(null);
                    final Intent intent = new Intent(getActivity(), PlanejamentoCadastrarEditar.class);
                    startActivity(intent);
                }
            });


            btnAnteriorPeriodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves the shared current date back by one unit of this page's period type.
                    // Custom (4) and total (5) have no case and leave the date unchanged; their
                    // arrows are hidden in carregarPeriodo.
                    switch (AprovadoAplicacao.getInstance().filtroPlanejamento.getPeriodoTipo())
                    {
                        case 1: // Dia
                            AprovadoAplicacao.getInstance().filtroPlanejamento.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().addDays(-1));
                            break;
                        case 2: // Semana
                            AprovadoAplicacao.getInstance().filtroPlanejamento.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().addDays(-7));
                            break;
                        case 3: // Mês
                            AprovadoAplicacao.getInstance().filtroPlanejamento.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().anteriorMes());
                            break;
                        case 6: // Ano
                            AprovadoAplicacao.getInstance().filtroPlanejamento.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().anteriorAno());
                            break;
                    }

                    // Passing false makes carregarPeriodo rebuild the range and title from the
                    // moved date and then start a reload.
                    PlanejamentoAcompanhamentoItem.this.carregarPeriodo(false);
                }
            });

            btnProximoPeriodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirror of the back arrow: one day, seven days, one month or one year
                    // forward, then the same rebuild and reload.
                    switch (AprovadoAplicacao.getInstance().filtroPlanejamento.getPeriodoTipo())
                    {
                        case 1: // Dia
                            AprovadoAplicacao.getInstance().filtroPlanejamento.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().addDays(1));
                            break;
                        case 2: // Semana
                            AprovadoAplicacao.getInstance().filtroPlanejamento.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().addDays(7));
                            break;
                        case 3: // Mês
                            AprovadoAplicacao.getInstance().filtroPlanejamento.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().proximoMes());
                            break;
                        case 6: // Ano
                            AprovadoAplicacao.getInstance().filtroPlanejamento.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().proximoAno());
                            break;
                    }

                    PlanejamentoAcompanhamentoItem.this.carregarPeriodo(false);
                }
            });

            // Captured so the anonymous listeners can register this fragment as the picker's
            // target, because inside them this refers to the listener.
            final Fragment fragmentoAtual = this;

            btnDataInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogFragment newFragment = new DatePickerFragment();

                    Bundle args = new Bundle();

                    // Refreshes the local copies from the shared filter, so the picker opens on
                    // the stored date and its limits use current values.
                    atualizarDataInicioFim();

                    // With no start date, the picker arguments carry no year, month or day.
                    if (dataInicio != null ) {
                        args.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                        args.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                        args.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                    }

                    args.putBoolean("ExibirBotaoCancelarDatePickerFragment", false);
                    // The start cannot be picked after the chosen end, or after the current moment
                    // when no end is set.
                    args.putLong("DataMaximaMilisegundosDatePickerFragment", (dataFinal == null) ? Calendar.getInstance().getTimeInMillis() : dataFinal.getTimeInMillis());

                    newFragment.setArguments(args);

                    // Request code 1 routes the chosen date to the start-date case of
                    // onActivityResult.
                    newFragment.setTargetFragment(fragmentoAtual, 1);
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            btnDataFinal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogFragment newFragment = new DatePickerFragment();

                    Bundle args = new Bundle();

                    // Same refresh as the start picker, so the initial date and the lower bound
                    // below reflect the shared filter.
                    atualizarDataInicioFim();

                    if (dataFinal != null) {
                        args.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
                        args.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
                        args.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));
                    }

                    args.putBoolean("ExibirBotaoCancelarDatePickerFragment", false);
                    // The end picker cannot go before the chosen start; with no start it has no
                    // lower bound.
                    if (dataInicio != null) args.putLong("DataMinimoMilisegundosDatePickerFragment", dataInicio.getTimeInMillis());

                    newFragment.setArguments(args);

                    // Request code 2 routes the chosen date to the end-date case of
                    // onActivityResult.
                    newFragment.setTargetFragment(fragmentoAtual, 2);
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            rvDisponivelPacPlanejamento.setVisibility(View.GONE);
            // Only owners get the options menu, and that menu is where the share item is handled.
            setHasOptionsMenu(true);
        }
        else
        {
            lista.setClickable(false);
            rvDisponivelPacPlanejamento.setVisibility(View.VISIBLE);
        }

        // Passing true builds the filter and title without starting a load. The load comes from
        // onResume through atualizarPlanejamento, or from setUserVisibleHint.
        carregarPeriodo(true);
        getActivity().setTitle(titulo);

        return vwTela;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisivel = isVisibleToUser;
        if (getUserVisibleHint()) {

            Log.i("PlanejamentoEstudos", "isVisible ");
            if (paginaPeriodo == null){
                this.isPaginaInicial = true;
            }else{
                this.isPaginaInicial  = false;
                carregarPeriodo(false);
            }

        }else{
            this.isPaginaInicial = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final int orientation = getResources().getConfiguration().orientation;

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
            lista.setAdapter(adapter);
        }

        Log.i("PlanejamentoEstudos", "resize ");
    }

    /**
     * Copies the shared filter's custom bounds into new Calendar instances through their
     * millisecond values, so later edits to dataInicio or dataFinal do not touch the filter's own
     * objects. A null bound in the filter becomes null here too.
     */
    public void atualizarDataInicioFim() {
        if (AprovadoAplicacao.getInstance().filtroPlanejamento.getDataInicio() != null) {
            long dataInicioMil = AprovadoAplicacao.getInstance().filtroPlanejamento.getDataInicio().getTimeInMillis();
            dataInicio = Calendar.getInstance();
            dataInicio.setTime(new Date(dataInicioMil));
        } else {
            dataInicio = null;
        }

        if (AprovadoAplicacao.getInstance().filtroPlanejamento.getDataFinal() != null) {
            long dataFinalMil = AprovadoAplicacao.getInstance().filtroPlanejamento.getDataFinal().getTimeInMillis();
            dataFinal = Calendar.getInstance();
            dataFinal.setTime(new Date(dataFinalMil));
        } else {
            dataFinal = null;
        }
    }

    @Override
    public void onStart() {
        // Only clears the shared refresh flag. onResume reloads on every resume regardless of this
        // flag.
        super.onStart();

        if (AprovadoAplicacao.getInstance().isNecessarioAtualizarPlanejamentoAcompanhamento)
        {
            Log.i("PlanejamentoEstudos", "isNecessarioAtualizarPlanejamentoAcompanhamento ");
            AprovadoAplicacao.getInstance().isNecessarioAtualizarPlanejamentoAcompanhamento = false;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sincronizar com a web
        if (AprovadoAplicacao.getInstance().sincronizacaoNecessaria) {

            // With auto-sync on, sincronizar runs first and the plan is reloaded here only when it
            // returns false. With auto-sync off, the pending flag is cleared, the user is told
            // that sync is disabled and the local plan is reloaded.
            if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado()) {
                if (!AprovadoAplicacao.getInstance().sincronizar(getActivity()))
                    atualizarPlanejamento();
            } else {
                AprovadoAplicacao.getInstance().sincronizacaoNecessaria = false;
                Toast.makeText(getActivity(), getString(R.string.mensagem_sincronizacao_desativada), Toast.LENGTH_LONG).show();
                atualizarPlanejamento();
            }

            // Obter produtos que foram comprados
            if (AprovadoAplicacao.getInstance().getStatusObterCompras().equals("INAPPBILLING_NAO_CARREGADO")) {
                // The purchase lookup runs only on a resume with sync pending, and only while the
                // billing status still reads as not loaded.
                new ObterComprasTask(getActivity(), true).execute("Android");
            }
        } else {
            atualizarPlanejamento(); // Carregar planejamento atualizado sem sincronizacao
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share item is handled. Every item, handled or not, is passed on to the
        // superclass afterwards.
        switch (item.getItemId()) {
            case R.id.compartilharItem:

                if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {

                    Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();

                    // The capture runs 100 ms later on the main thread, after this callback has
                    // returned and the wait toast has been queued.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            compartilharItem();
                        }
                    }, 100L);
                }

                break;

            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches the header to a share layout, with the app title and period text shown and the
     * arrows and custom date buttons hidden. It captures the scroll content as a PNG and offers it
     * through the system chooser. Afterwards it restores the header from filtro's period type, so
     * filtro must already have been built by carregarPeriodo.
     */
    private void compartilharItem() {

        btnAnteriorPeriodo.setVisibility(View.GONE);
        btnProximoPeriodo.setVisibility(View.GONE);
        lnAplicativoTitulo.setVisibility(View.VISIBLE);
        tituloFiltroPeriodo.setVisibility(View.VISIBLE);
        lyPeriodoCustomizado.setVisibility(View.GONE);

        try {

            // The helper returns a URI string for the saved image. Any exception from the capture,
            // the parsing or the chooser launch is reported through publicarMensagemErro, and the
            // header is still restored below.
            String sourceUri = UtilitarioAplicacao.gerarSalvarScreenshot(getActivity(), vwTela, null, nsvTela);

            Uri screenshotUri = Uri.parse(sourceUri);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
            shareIntent.setType("image/png");

            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.compartilhar_titulo)));

        } catch (Exception exc) {
            UtilitarioAplicacao.getInstance().publicarMensagemErro(exc.getMessage(), "PlanejamentoEstudos", getActivity(), getString(R.string.mensagem_erro_compartilhar_notificar_equipe));
        }

        // Custom (4) brings back the date buttons and hides the text title. Total (5) keeps the
        // arrows hidden. Every other type shows the arrows again; for example, on a week page the
        // arrows return and the title stays visible.
        if (filtro.getPeriodoTipo() == 4 || filtro.getPeriodoTipo() == 5) {
            if (filtro.getPeriodoTipo() == 4) {
                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
            }
        } else {
            btnAnteriorPeriodo.setVisibility(View.VISIBLE);
            btnProximoPeriodo.setVisibility(View.VISIBLE);
        }

        // The app title is visible only while the capture runs.
        lnAplicativoTitulo.setVisibility(View.INVISIBLE);
    }

    /**
     * For owners, reloads the plan through PlanejamentoBus, publishes it to the application
     * singleton and clears the refresh flag. It then redraws with a fresh load. Exceptions from
     * either step are caught here and do not reach onResume.
     */
    private void atualizarPlanejamento(){

        try {
            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
                planejamento = busPlanejamento.Obter();

                AprovadoAplicacao.getInstance().isNecessarioAtualizarPlanejamentoAcompanhamento = false;

                AprovadoAplicacao.getInstance().setPlanejamento(planejamento);
            }

            carregarDados();

        }catch (Exception exc){

        }
    }

    /**
     * Shorthand that always starts a background load when the state allows one.
     */
    private void carregarDados() {
        carregarDados(true);
    }

    /**
     * Resets the result views, then picks one of three states: owner with no plan (empty-state
     * panel, no load), owner with a plan, or non-owner (locked listing). With isCarregarDados
     * false, only the visibility changes happen. The total period uses that to show its no-dates
     * notice without querying.
     */
    private void carregarDados(boolean isCarregarDados) {

        tvPlanejamentoForaPeriodo.setVisibility(View.GONE);
        lista.setVisibility(View.GONE);
        tvPlanejamentoDiario.setVisibility(View.GONE);

        // The daily page hides the subjects heading; onPostExecute also swaps the list for
        // tvPlanejamentoDiario on that page.
        if (paginaPeriodo.getTipoPeriodo() != 1)
            tvTituloMaterias.setVisibility(View.VISIBLE);
        else
            tvTituloMaterias.setVisibility(View.GONE);

        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {

            if (planejamento == null){
                svSemPlanejamento.setVisibility(View.VISIBLE);
                lyComPlanejamento.setVisibility(View.GONE);
                rvSemDataTotal.setVisibility(View.GONE);
                fabEditar.setVisibility(View.GONE);
                // With no plan there is nothing to measure, so no task starts and the edit button
                // stays hidden.
                return;
            }
            fabEditar.setVisibility(View.VISIBLE);

            lista.setVisibility(View.GONE);
            svSemPlanejamento.setVisibility(View.GONE);
            lyComPlanejamento.setVisibility(View.VISIBLE);

            if (isCarregarDados) {
                lyCarregando.setVisibility(View.VISIBLE);
                // The task receives the current filtro. A later carregarPeriodo replaces the field
                // but not the reference this task already holds.
                CarregandoTask carregandoTask = new CarregandoTask(this, filtro);
                carregandoTask.execute(true);
            }
        } else {
            // Non-owners get the same layout and load, minus the edit button; CarregandoTask
            // builds the locked listing for them.
            fabEditar.setVisibility(View.GONE);

            lista.setVisibility(View.GONE);
            svSemPlanejamento.setVisibility(View.GONE);
            lyComPlanejamento.setVisibility(View.VISIBLE);

            if (isCarregarDados) {
                lyCarregando.setVisibility(View.VISIBLE);
                CarregandoTask carregandoTask = new CarregandoTask(this, filtro);
                carregandoTask.execute(true);
            }
        }
    }

    /**
     * Builds a new filtro for this page from the shared filtroPlanejamento, creating the shared
     * filter on first use. Subject, content and study type are copied, then the date range and
     * header title follow the page's period type. With isCarregarDados false it ends by calling
     * carregarDados(), which starts a load. With true it only prepares the filter and the header.
     * The total case can return early without a load.
     */
    public void carregarPeriodo(Boolean isCarregarDados) {

        filtro = new ListaFiltro();

        filtro.definirFiltroDiario();
        if (AprovadoAplicacao.getInstance().filtroPlanejamento == null)
            AprovadoAplicacao.getInstance().filtroPlanejamento = new ListaFiltro();

        filtro.setMateria(AprovadoAplicacao.getInstance().filtroPlanejamento.getMateria());
        filtro.setConteudo(AprovadoAplicacao.getInstance().filtroPlanejamento.getConteudo());
        filtro.setTipoEstudo(AprovadoAplicacao.getInstance().filtroPlanejamento.getTipoEstudo());

        // Hidden here; only the total case shows it again, when the plan lacks dates.
        rvSemDataTotal.setVisibility(View.GONE);

        filtro.setPeriodoTipo(paginaPeriodo.getTipoPeriodo());

        switch (paginaPeriodo.getTipoPeriodo()) {
            case 1: // Dia

                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);

                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // The day runs from the start to the end of the shared current date. Only this
                // case copies dataCorrente into filtro itself.
                filtro.setDataCorrente(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente());

                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().fim());
                tituloFiltroPeriodo.setText(filtro.getDataCorrente().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;

            case 2: // Semana

                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);

                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // Configurações gerais
                int primeiroDiaDaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1; // Configuração começa em 1; getDay() começa em zero
                // Offsets from the current date to the configured first and last days of the week.
                // Example: a first-day setting of 2 gives 1; on a day whose getDay() is 3, the
                // offsets are 0-3+1=-2 and 6-3+1=4, so the week runs from two days back to four
                // days ahead.
                int inicioDaSemanaConfigurado = 0 - AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().getDay() + primeiroDiaDaSemana;
                int fimDaSemanaConfigurado = 6 - AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().getDay() + primeiroDiaDaSemana;
                // A positive start offset would put the week's start after today, so both offsets
                // move back seven days. Example: setting 2 on a day with getDay() 0 gives +1 and
                // +7, shifted to -6 and 0, so the week ends today.
                if (inicioDaSemanaConfigurado > 0) {
                    inicioDaSemanaConfigurado -= 7;
                    fimDaSemanaConfigurado -= 7;
                }

                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().addDays(inicioDaSemanaConfigurado).inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().addDays(fimDaSemanaConfigurado).fim());

                tituloFiltroPeriodo.setText(
                        filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) +
                                " " + getString(R.string.periodo_ate) + " " +
                                filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA)
                );

                break;

            case 3: // Mês

                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);

                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // The month runs from the start of its first day to the end of its last day, and
                // the title uses the month-and-year format.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().primeiroDiaMes().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().ultimoDiaMes().fim());
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_MES_ANO_INTEIRO));

                break;

            case 4: // Customizado
                // The custom range comes straight from the shared filter. The local Calendar
                // copies are refreshed first because the button labels below read them.
                atualizarDataInicioFim();

                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);

                btnAnteriorPeriodo.setVisibility(View.GONE);
                btnProximoPeriodo.setVisibility(View.GONE);

                Boolean isDataInicio = false;
                Boolean isDataFinal = false;

                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataInicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataFinal());

                // A missing bound shows its fixed placeholder constant instead of a date.
                btnDataInicio.setText((dataInicio == null) ? AprovadoConfiguracao.FORMATO_DATA_ZERADA : android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                btnDataFinal.setText((dataFinal == null) ? AprovadoConfiguracao.FORMATO_DATA_MAXIMA : android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                isDataInicio = (filtro.getDataInicio() != null);
                isDataFinal = (filtro.getDataFinal() != null);

                // The title is hidden on screen in this mode, but compartilharItem shows it in the
                // screenshot, so it still gets a summary. Both bounds missing gives the "all"
                // text. Bounds that format to the same text give a single date. Two bounds give a
                // from-to range, and one bound gives a one-sided label.
                if (!isDataInicio && !isDataFinal) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));

                } else if (isDataInicio && isDataFinal) {
                    if (filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA).equals(filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA)))
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    else
                        tituloFiltroPeriodo.setText(
                                filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) +
                                        " " + getString(R.string.periodo_ate) + " " +
                                        filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA)
                        );

                } else if (isDataInicio)
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));

                else if (isDataFinal)
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));

                break;

            case 5: // Total

                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);

                btnAnteriorPeriodo.setVisibility(View.GONE);
                btnProximoPeriodo.setVisibility(View.GONE);

                // Total needs a plan with both dates. Otherwise it shows the no-dates notice,
                // hides the results, resets the views without a query, clears the range and
                // returns before the closing reload.
                if (planejamento == null || planejamento.getDataHoraInicio() == null || planejamento.getDataHoraFinal() == null) {
                    rvSemDataTotal.setVisibility(View.VISIBLE);
                    rlResultado.setVisibility(View.GONE);

                    carregarDados(false);

                    tituloFiltroPeriodo.setText("");

                    filtro.setDataInicio(null);
                    filtro.setDataFinal(null);
                    return;
                }


                // Total spans the plan's whole start-to-end range.
                filtro.setDataInicio(planejamento.getDataHoraInicio());
                filtro.setDataFinal(planejamento.getDataHoraFinal());

                tituloFiltroPeriodo.setText(getString(R.string.planejamento_total));


                break;

            case 6: // Ano
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);

                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);

                // The year runs from the start of its first day to the end of its last day, titled
                // with the year format.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().primeiroDiaAno().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroPlanejamento.getDataCorrente().ultimoDiaAno().fim());
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_ANO));

                break;
        }

        // Only the false path starts a load here. onCreateView passes true, so the first load
        // waits for onResume.
        if (!isCarregarDados)
            carregarDados();

    }

    /**
     * Receives the pickers' results through setTargetFragment. Codes 1 and 2 clamp the picked date
     * into the plan's range, keep the start no later than the end by moving the other bound, and
     * save the result into the shared filter as DataCalendario. They then rebuild the period with
     * a reload, and a cancel clears that bound. Code 12 starts the same delayed share as the menu
     * item.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, so each carregarPeriodo call here ends in a reload.
        Boolean isCarregarDados = false;
        switch (requestCode) {
            case 1:

                if (resultCode == Activity.RESULT_OK) {
                    // The chosen date arrives as a Date extra. planejamento must be non-null here,
                    // since its bounds are read below without a check.
                    Date dateInicio = (Date) data.getSerializableExtra("YearDataDatePickerFragment");

                    // With no earlier start, the picked date takes the current hour and minute.
                    // With an earlier start, the picked date is used as it arrived.
                    if (dataInicio == null) {
                        dataInicio = Calendar.getInstance();
                        dateInicio.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        dateInicio.setMinutes(dataInicio.get(Calendar.MINUTE));
                    }

                    // A start after the plan's end becomes the plan's end, and one before the
                    // plan's start becomes the plan's start. Example: plan from the 10th to the
                    // 20th, pick the 25th, and the start becomes the 20th.
                    if (planejamento.getDataHoraFinal() != null &&
                            dateInicio.getTime() > planejamento.getDataHoraFinal().getTimeInMillis()
                            ) {
                        dataInicio.setTimeInMillis(planejamento.getDataHoraFinal().getTimeInMillis());

                        if (isPaginaInicial) {
                            Toast.makeText(getActivity(), getString(R.string.mensagem_planejamento_termina_em) + " " +
                                    android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, planejamento.getDataHoraFinal()), Toast.LENGTH_SHORT).show();
                        }
                    } else if (planejamento.getDataHoraInicio() != null &&
                            dateInicio.getTime() < planejamento.getDataHoraInicio().getTimeInMillis()
                            ) {
                        dataInicio.setTimeInMillis(planejamento.getDataHoraInicio().getTimeInMillis());

                        if (isPaginaInicial) {
                            Toast.makeText(getActivity(), getString(R.string.mensagem_planejamento_inicia_em) + " " +
                                    android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, planejamento.getDataHoraInicio()), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dataInicio.setTime(dateInicio);
                    }

                    // Pushes the end forward when the new start passes it. Example: start now on
                    // the 20th and end on the 18th, so the end becomes the 20th and is saved to
                    // the shared filter as well.
                    if (dataFinal != null && dataInicio.getTimeInMillis() > dataFinal.getTimeInMillis()) {
                        dataFinal.setTime(new Date(dataInicio.getTimeInMillis()));
                        btnDataFinal.setText(android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                        DataCalendario dcFim = new DataCalendario(dataFinal);
                        AprovadoAplicacao.getInstance().filtroPlanejamento.setDataFinal(dcFim);
                    }

                    btnDataInicio.setText(android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                    // The shared filter gets a new DataCalendario built from the local Calendar.
                    DataCalendario dcInicio = new DataCalendario(dataInicio);
                    AprovadoAplicacao.getInstance().filtroPlanejamento.setDataInicio(dcInicio);

                } else {
                    // Only an explicit cancel clears the start. Any other non-OK result leaves it
                    // in place and still reloads.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        dataInicio = null;
                        btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);

                        AprovadoAplicacao.getInstance().filtroPlanejamento.setDataInicio(null);
                    }
                }

                carregarPeriodo(isCarregarDados);

                break;

            case 2:

                if (resultCode == Activity.RESULT_OK) {
                    Date dateFinal = (Date) data.getSerializableExtra("YearDataDatePickerFragment");

                    // Same time-of-day fill as the start picker when there was no earlier end.
                    if (PlanejamentoAcompanhamentoItem.this.dataFinal == null) {
                        PlanejamentoAcompanhamentoItem.this.dataFinal = Calendar.getInstance();
                        dateFinal.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                        dateFinal.setMinutes(dataFinal.get(Calendar.MINUTE));
                    }

                    // Same clamp as the start, but checked against the plan's start first.
                    // Example: plan from the 10th to the 20th, pick the 5th, and the end becomes
                    // the 10th.
                    if (planejamento.getDataHoraInicio() != null &&
                            dateFinal.getTime() < planejamento.getDataHoraInicio().getTimeInMillis()
                            ) {
                        PlanejamentoAcompanhamentoItem.this.dataFinal.setTimeInMillis(planejamento.getDataHoraInicio().getTimeInMillis());

                        if (isPaginaInicial) {
                            Toast.makeText(getActivity(), getString(R.string.mensagem_planejamento_inicia_em) + " " +
                                    android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, planejamento.getDataHoraInicio()), Toast.LENGTH_SHORT).show();
                        }
                    } else if (planejamento.getDataHoraFinal() != null &&
                            dateFinal.getTime() > planejamento.getDataHoraFinal().getTimeInMillis()
                            ) {
                        PlanejamentoAcompanhamentoItem.this.dataFinal.setTimeInMillis(planejamento.getDataHoraFinal().getTimeInMillis());

                        if (isPaginaInicial) {
                            Toast.makeText(getActivity(), getString(R.string.mensagem_planejamento_termina_em) + " " +
                                    android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, planejamento.getDataHoraFinal()), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        PlanejamentoAcompanhamentoItem.this.dataFinal.setTime(dateFinal);
                    }

                    // Pulls the start back when the new end falls before it, and saves the moved
                    // start to the shared filter.
                    if (PlanejamentoAcompanhamentoItem.this.dataInicio != null && PlanejamentoAcompanhamentoItem.this.dataFinal.getTimeInMillis() < PlanejamentoAcompanhamentoItem.this.dataInicio.getTimeInMillis()) {
                        PlanejamentoAcompanhamentoItem.this.dataInicio.setTime(new Date(PlanejamentoAcompanhamentoItem.this.dataFinal.getTimeInMillis()));
                        btnDataInicio.setText(android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, PlanejamentoAcompanhamentoItem.this.dataInicio));

                        DataCalendario dcInicio = new DataCalendario(PlanejamentoAcompanhamentoItem.this.dataInicio);
                        AprovadoAplicacao.getInstance().filtroPlanejamento.setDataInicio(dcInicio);
                    }

                    btnDataFinal.setText(android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, PlanejamentoAcompanhamentoItem.this.dataFinal));

                    DataCalendario dcFim = new DataCalendario(PlanejamentoAcompanhamentoItem.this.dataFinal);
                    AprovadoAplicacao.getInstance().filtroPlanejamento.setDataFinal(dcFim);

                } else {
                    // Only an explicit cancel clears the end, and the button shows the open-end
                    // placeholder.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        PlanejamentoAcompanhamentoItem.this.dataFinal = null;
                        btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);

                        AprovadoAplicacao.getInstance().filtroPlanejamento.setDataFinal(null);
                    }
                }

                carregarPeriodo(isCarregarDados);

                break;

            case 12:

                // Code 12 runs the same toast and 100 ms delayed capture as the share menu item.
                Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        compartilharItem();
                    }
                }, 100L);
                break;
        }
    }


    /**
     * Loads one page's progress. doInBackground builds the query filter and the adapter off the
     * main thread, and onPostExecute writes the summary, the list and the out-of-range notice. The
     * flags below are written in doInBackground and read in onPostExecute, and AsyncTask makes
     * those writes visible to the main thread.
     */
    private class CarregandoTask extends AsyncTask<Boolean, Integer, AcompanhamentoPlanejamento> {

        /**
         * Filter captured at construction, so a later carregarPeriodo cannot change what this run
         * queries.
         */
        private final ListaFiltro filtro;
        boolean necessitaAlteraDataInicio = false;
        boolean necessitaAlteraDataFinal = false;
        boolean isDataInicioForaPlanejamento = false, isDataFinalForaPlanejamento = false;
        String textoForaPeriodo = null;
        private PlanejamentoAcompanhamentoItem telaFragmento;

        public CarregandoTask(PlanejamentoAcompanhamentoItem pSelf, ListaFiltro pFiltro) {
            telaFragmento = pSelf;
            filtro = pFiltro;
        }

        @Override
        protected AcompanhamentoPlanejamento doInBackground(Boolean... params) {
            AcompanhamentoPlanejamento planejamento = null;

            try {

                Context contexto = getActivity();

                // Owners get the plan's progress for the clamped range. A null from the validator
                // or the bus is replaced by an empty AcompanhamentoPlanejamento, so the next lines
                // always have an object.
                if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
                    ListaFiltro filtroNovo = criarNovoObjetoFiltroComValidacoes();
                    if (filtroNovo != null)
                        planejamento = busPlanejamento.ListarPlanejamento(filtroNovo, PlanejamentoAcompanhamentoItem.this.planejamento);

                    if (planejamento == null) {
                        planejamento = new AcompanhamentoPlanejamento();
                    }
                } else {
                    // Non-owners get the locked listing built from all stored subjects.
                    ArrayList<Materia> listaMaterias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(getActivity().getApplicationContext());
                    planejamento = busPlanejamento.ListarPlanejamentoBloqueado(listaMaterias);
                }

                // The adapter is assigned to the fragment field here and attached to the list in
                // onPostExecute.
                adapter = new PlanejamentoAcompanhamentoItemAdapter(getActivity(), new PlanejamentoAcompanhamentoItemClickListener(), planejamento.getItens());

                // Records this page's screen id as the active one in the menu singleton.
                MenuAplicacao.getInstance().idTelaAtiva = paginaPeriodo.getIdTela();
            } catch (Exception exc) {
                // Any failure sets the shared retry flag and returns null. onPostExecute then
                // draws an empty result and clears the flag.
                UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente = true;
                planejamento = null;
            }

            return planejamento;
        }

        /**
         * Copies the filter and clamps its dates to the plan's start and end, recording in the
         * task's flags what changed. It returns null when the range lies wholly outside the plan,
         * and the caller then skips the query. planejamento here is the fragment's Planejamento,
         * not the task's result.
         */
        protected ListaFiltro criarNovoObjetoFiltroComValidacoes() {
            necessitaAlteraDataInicio = false;
            necessitaAlteraDataFinal = false;
            isDataInicioForaPlanejamento = false;
            isDataFinalForaPlanejamento = false;
            textoForaPeriodo = null;
            ListaFiltro novoFiltro = new ListaFiltro();

            novoFiltro.setMateria(filtro.getMateria());
            novoFiltro.setConteudo(filtro.getConteudo());
            novoFiltro.setTipoEstudo(filtro.getTipoEstudo());
            novoFiltro.setPeriodoTipo(filtro.getPeriodoTipo());
            novoFiltro.setDataCorrente(filtro.getDataCorrente());
            novoFiltro.setMaterias(filtro.getMaterias());


            // Se a data do filtro inicial for menor que a data inicial do planejamento, ajusta para a data inicial do planejamento
            if (planejamento.getDataHoraInicio() != null &&
                    (filtro.getDataInicio() == null || filtro.getDataInicio().getTimeInMillis() < planejamento.getDataHoraInicio().getTimeInMillis())) {

                // The start is missing or before the plan's start. If the range's end is missing
                // or after the plan's start, the start moves to the plan's start; otherwise the
                // range ends before the plan and is flagged as outside. Example: plan from the
                // 10th to the 20th, a filter from the 5th to the 15th becomes the 10th to the
                // 15th, and a filter from the 1st to the 5th returns null.
                necessitaAlteraDataInicio = true;

                if (filtro.getDataFinal() == null || filtro.getDataFinal().getTimeInMillis() > planejamento.getDataHoraInicio().getTimeInMillis())
                    novoFiltro.setDataInicio(new DataCalendario(planejamento.getDataHoraInicio().getTimeInMillis()));
                else
                    isDataInicioForaPlanejamento = true;

            } else {
                // A start inside the plan is copied into a new DataCalendario, so the query does
                // not share the filter's object.
                novoFiltro.setDataInicio(filtro.getDataInicio() == null ? null : new DataCalendario(filtro.getDataInicio().getTimeInMillis()));
            }

            // Se a data do filtro final for maior que a data final do planejamento, ajusta para a data final do planejamento
            if (planejamento.getDataHoraFinal() != null &&
                    (filtro.getDataFinal() == null || filtro.getDataFinal().getTimeInMillis() > planejamento.getDataHoraFinal().getTimeInMillis())) {

                // The end is missing or after the plan's end, and the notice text depends on
                // whether the start was clamped too. The end moves to the plan's end only if the
                // range starts before it; otherwise the range is flagged as outside.
                necessitaAlteraDataFinal = true;

                if (necessitaAlteraDataInicio)
                    textoForaPeriodo = (
                            getString(R.string.planejamento_acomp_inicia_termina)
                                    .replace("{0}", planejamento.getDataHoraInicio().formatado(AprovadoConfiguracao.FORMATO_DATA))
                                    .replace("{1}", planejamento.getDataHoraFinal().formatado(AprovadoConfiguracao.FORMATO_DATA))
                    );
                else
                    textoForaPeriodo = getString(R.string.planejamento_acomp_termina_em) + " " + planejamento.getDataHoraFinal().formatado(AprovadoConfiguracao.FORMATO_DATA);

                if (filtro.getDataInicio() == null || filtro.getDataInicio().getTimeInMillis() < planejamento.getDataHoraFinal().getTimeInMillis())
                    novoFiltro.setDataFinal(new DataCalendario(planejamento.getDataHoraFinal().getTimeInMillis()));
                else
                    isDataFinalForaPlanejamento = true;

            } else {
                // Only the start was clamped, so the notice names just the plan's start date.
                if (necessitaAlteraDataInicio)
                    textoForaPeriodo = getString(R.string.planejamento_acomp_inicia_em) + " " + planejamento.getDataHoraInicio().formatado(AprovadoConfiguracao.FORMATO_DATA);

                novoFiltro.setDataFinal(filtro.getDataFinal() == null ? null : new DataCalendario(filtro.getDataFinal().getTimeInMillis()));
            }

            // On the total page the notice is replaced by the plan's full span, which reads both
            // plan dates.
            if (novoFiltro.getPeriodoTipo() == 5)
                textoForaPeriodo = planejamento.getDataHoraInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " + getString(R.string.periodo_ate) + " " +  planejamento.getDataHoraFinal().formatado(AprovadoConfiguracao.FORMATO_DATA);

            // Either out-of-range flag makes the whole query skip.
            if (isDataInicioForaPlanejamento || isDataFinalForaPlanejamento)
                novoFiltro = null;

            return novoFiltro;
        }

        @Override
        protected void onPostExecute(AcompanhamentoPlanejamento planejamento) {
            // The notice text is set only when a bound was clamped or the page is total; it
            // becomes visible under the same conditions.
            Log.i("Planejamento", "onPostExecute " + filtro.getPeriodoTipo());

            if (textoForaPeriodo != null)
                tvPlanejamentoForaPeriodo.setText(textoForaPeriodo);

            if (necessitaAlteraDataInicio || necessitaAlteraDataFinal || filtro.getPeriodoTipo() == 5)
                tvPlanejamentoForaPeriodo.setVisibility(View.VISIBLE);

            // A range wholly outside the plan also gets a toast, but only while isPaginaInicial is
            // set and the fragment is still attached.
            if ((isDataInicioForaPlanejamento || isDataFinalForaPlanejamento) &&
                isPaginaInicial && getActivity() != null)
            {
                Toast.makeText(getActivity(), getText(R.string.planejamento_fora_do_periodo), Toast.LENGTH_SHORT).show();
            }

            // Drawing needs an attached fragment. A task that finishes after the activity is gone
            // changes only the notice views above.
            if (telaFragmento != null && getActivity() != null) {
                if (adapter != null) {
                    lista.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    rlResultado.setVisibility(View.VISIBLE);
                }

                // A null result from a failed load becomes an empty one with an empty item list,
                // so the summary below still has values to read.
                if (planejamento == null)
                    planejamento = new AcompanhamentoPlanejamento();

                if (planejamento.getItens() == null)
                    planejamento.setItens(new ArrayList<AcompanhamentoPlanejamentoItem>());


                String textoTotal = "";
                // Remaining time wins over extra time, and with neither above zero the plan counts
                // as done. Example: 0 remaining and 1h extra gives the extra label in the extra
                // colour.
                if (planejamento.getHorasRestantes() != null && planejamento.getHorasRestantes().getTotalEmMilisegundos() > 0) {
                    textoTotal = getString(R.string.planejamento_acomp_falta) + " " + planejamento.getHorasRestantes().toStringHMSTrunc();
                    tvHorasTotalResultado.setTextColor(getResources().getColor(R.color.planejamento_acompanhamento_restante));
                } else if (planejamento.getHorasExtras() != null && planejamento.getHorasExtras().getTotalEmMilisegundos() > 0) {
                    textoTotal = getString(R.string.planejamento_acomp_extra) + " " + planejamento.getHorasExtras().toStringHMSTrunc();
                    tvHorasTotalResultado.setTextColor(getResources().getColor(R.color.planejamento_acompanhamento_extra));
                } else {
                    textoTotal = getString(R.string.planejamento_acomp_concluido);
                    tvHorasTotalResultado.setTextColor(getResources().getColor(R.color.planejamento_acompanhamento_concluido));
                }

                tvHorasTotalResultado.setText(textoTotal);

                // With no defined hours, the goal line reads as zero hours.
                if (planejamento.getHorasDefinidas() != null) {
                    tvMetaTotalDefinida.setText(getString(R.string.planejamento_acomp_meta) + " " + planejamento.getHorasDefinidas().toStringHMSTrunc());
                } else {
                    tvMetaTotalDefinida.setText(getString(R.string.planejamento_acomp_meta) + " 0h");
                }

                // The percentage is rounded to the nearest whole number for a bar from 0 to 100;
                // for example, 72.6 becomes 73.
                pbPorcentagemTotal.setProgress((int) Math.round(planejamento.getPorcentagem()));
                pbPorcentagemTotal.setMax(100);
                tvPorcentagemTotal.setText(planejamento.getPorcentagemTexto());


                // Rows show only when items exist and the page is not daily. The daily page shows
                // tvPlanejamentoDiario instead of the list.
                if (planejamento.getItens() != null && planejamento.getItens().size() > 0) {
                    if (paginaPeriodo.getTipoPeriodo() == 1) {
                        lista.setVisibility(View.GONE);
                        tvPlanejamentoDiario.setVisibility(View.VISIBLE);
                    } else {
                        lista.setVisibility(View.VISIBLE);
                    }
                } else
                    lista.setVisibility(View.GONE);

                lyCarregando.setVisibility(View.GONE);

                // Clears the retry flag set by a failed doInBackground once the empty result has
                // been drawn.
                if (UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente) {
                    UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente = false;
                }
            }
        }
    }

    /**
     * Starts a study session for the tapped subject. It acts only for owners, only on rows with
     * remaining time above zero and a positive subject id, and only when no activity is running.
     */
    private class PlanejamentoAcompanhamentoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {

                // Looks the row up by the id the adapter reports, not by its position.
                AcompanhamentoPlanejamentoItem acompanhamentoPlanejamentoItem = adapter.getItemPorId(id);

                if (acompanhamentoPlanejamentoItem != null && acompanhamentoPlanejamentoItem.getHorasRestantes() != null) {
                    if (acompanhamentoPlanejamentoItem.getHorasRestantes().getTotalEmMilisegundos() > 0 &&
                            acompanhamentoPlanejamentoItem != null && acompanhamentoPlanejamentoItem.getIdMateria() > 0) {

                        Atividade atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(getContext());

                        // A running session blocks starting another one, and the user gets a
                        // message instead.
                        if (atividade != null && atividade.getIsAtiva()) {
                            UtilitarioAplicacao.getInstance().publicarMensagem(getContext().getString(R.string.mensagem_atividade_ativa), getContext());
                        } else {
                            boolean encontrou = false;
                            ArrayList<Materia> listaMaterias = new ArrayList<Materia>();
                            listaMaterias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(getActivity().getApplicationContext());

                            if (listaMaterias != null) {
                                // Scans all stored subjects. If several match the id, the last
                                // match becomes the new activity's subject.
                                for (int iMat = 0; iMat < listaMaterias.size(); iMat++) {
                                    if (listaMaterias.get(iMat).getId() == acompanhamentoPlanejamentoItem.getIdMateria()) {
                                        encontrou = true;
                                        AprovadoAplicacao.getInstance().setMateriaAtividadeNova(listaMaterias.get(iMat));
                                    }
                                }
                            }

                            // Closes this activity, opens the start-activity menu item and sets
                            // the planning screen as the page the menu returns to. With no
                            // matching subject, nothing happens.
                            if (encontrou) {

                                getActivity().finish();

                                MenuAplicacao.getInstance().selecionarItemMenu(getActivity().getString(R.string.menu_item_planejamento_estudos), R.id.nav_iniciar_atividade, getActivity());
                                MenuAplicacao.getInstance().setPaginaRetornoMenu(R.id.nav_planejamento_estudos);

                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows one tab page of the activity history, listing activities in expandable categories for a
 * day, a week, a month, a custom range or all time, chosen by the period type in the PaginaPeriodo
 * argument. Every page reads and writes one shared ListaFiltro,
 * AprovadoAplicacao.getInstance().filtroHistorico, which holds the current date, subject, content,
 * study type and custom start and end dates. carregarPeriodo copies that into a per-page filtro,
 * works out the date range and header text, and carregarDados hands filtro to CarregandoTask,
 * which queries AtividadeBus off the main thread and fills the list. Loads start from the arrow
 * buttons, the date pickers' results, setUserVisibleHint and onResume, while onCreateView only
 * prepares the header. A share action swaps the navigation controls for the app title, takes a
 * screenshot and sends the image.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.HistoricoItemAdapter;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.HistoricoCategoria;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.service.ws.ObterComprasTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistoricoItem extends Fragment {
    //CONSTANTES
    public final static int DIALOG_DATA_INICIO=1;
    /**
     * DIALOG_DATA_INICIO and this value are the request codes given to setTargetFragment for the
     * two date pickers; onActivityResult switches on them to tell which bound was picked.
     */
    public final static int DIALOG_DATA_FINAL=2;
    public final static int DIALOG_FILTRO=1;
    //Fim_CONSTANTES

    private String idTela;
    /**
     * Read in onCreateView and null until then, which setUserVisibleHint checks. Its
     * getTipoPeriodo() value picks every branch below: 1 steps by one day, 2 by seven days, 3 by
     * month, 4 uses the custom start and end dates, and 5 clears both dates.
     */
    private PaginaPeriodo pagina;
    private String titulo;
    private ExpandableListView lista;
    private TextView tituloFiltroMateria;
    private TextView tituloFiltroConteudo;
    private TextView tituloFiltroPeriodo;
    private ImageView btnAnteriorPeriodo;
    private ImageView btnProximoPeriodo;
    private LinearLayout lyPeriodoCustomizado;
    private Button btnDataInicio;
    private Button btnDataFinal;
    private LinearLayout lyCarregando;
    private DialogFragment dlFiltro;
    /**
     * Local Calendar copies of the shared filter's custom start and end dates, refreshed by
     * atualizarDataInicioFim; null means that bound is unset. onActivityResult edits them and
     * writes them back to the shared filter.
     */
    Calendar dataInicio = null;
    Calendar dataFinal = null;
    private Fragment fragment;
    //Controles usados para compartilhamento
    private LinearLayout lnAplicativoTitulo;
    private ScrollView svListaVazia;
    private View espacamentoItemAnuncio;
    public NestedScrollView nsvTela;
    private View vwTela;
    /**
     * Set when this page becomes visible before onCreateView has filled pagina, so the load that
     * setUserVisibleHint had to skip is done by onResume instead.
     */
    private boolean isPaginaInicial = false;
    private HistoricoItemAdapter adapter;
    /**
     * Per-page filter rebuilt by each carregarPeriodo call; CarregandoTask queries with it, and
     * compartilharItem reads its period type to restore the controls after a screenshot.
     */
    ListaFiltro filtro;

    /**
     * Inflates the page, wires the list and buttons, makes sure the shared filter exists and fills
     * the subject and content labels. It then calls carregarPeriodo(true), so the header and date
     * range are ready but no query starts; the load waits for setUserVisibleHint or onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,
                             Bundle savedInstanceState) {

        vwTela =  inflater.inflate(R.layout.historico_aba_item, container, false);

        // The argument must be present under this key, since pagina is dereferenced right away and
        // in every later branch on the period type.
        pagina = (PaginaPeriodo)getArguments().getSerializable("HistoricoPaginaAprovadoAplicacao");
        idTela=pagina.getIdTela();

        //Compartilhar
        lnAplicativoTitulo = vwTela.findViewById(R.id.lnAplicativoTitulo);
        svListaVazia = vwTela.findViewById(R.id.svListaVazia);
        espacamentoItemAnuncio = vwTela.findViewById(R.id.espacamentoItemAnuncio);

        titulo = getString(R.string.atividade_historico);

        lista= vwTela.findViewById(R.id.lista);
        ViewCompat.setNestedScrollingEnabled(lista, true);
        // Tapping a child row opens AtividadeEditar with that Atividade as an extra. The row is
        // looked up in the adapter last built by CarregandoTask, and returning true marks the
        // click as handled.
        lista.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                final Atividade atividade = (Atividade) adapter.getChild(groupPosition,childPosition);

                final Intent intent = new Intent(getActivity(), AtividadeEditar.class);

                intent.putExtra("AtividadeSelecionadaAprovadoAplicacao",atividade);
                startActivity(intent);

                return true;
            }
        });

        tituloFiltroMateria = vwTela.findViewById(R.id.tituloFiltroMateria);
        tituloFiltroConteudo = vwTela.findViewById(R.id.tituloFiltroConteudo);
        tituloFiltroPeriodo = vwTela.findViewById(R.id.tituloFiltroPeriodo);
        btnAnteriorPeriodo = vwTela.findViewById(R.id.anteriorPeriodo);
        btnProximoPeriodo = vwTela.findViewById(R.id.proximoPeriodo);
        lyPeriodoCustomizado = vwTela.findViewById(R.id.lyPeriodoCustomizado);
        btnDataInicio = vwTela.findViewById(R.id.btnDataInicio);
        btnDataFinal = vwTela.findViewById(R.id.btnDataFinal);
        lyCarregando = vwTela.findViewById(R.id.lyCarregando);
        nsvTela = vwTela.findViewById(R.id.svTela);

        try {
            btnDataInicio.setStateListAnimator(null);
            btnDataFinal.setStateListAnimator(null);
        }
        catch (Exception err){
            //Ignora se não for possível remover o elevation
        }

        // Created by whichever page is built first, starting from the daily filter; later pages
        // reuse the same object, so subject, content and dates chosen on one page carry over to
        // the others.
        if (AprovadoAplicacao.getInstance().filtroHistorico == null){
            AprovadoAplicacao.getInstance().filtroHistorico = new ListaFiltro();
            AprovadoAplicacao.getInstance().filtroHistorico.definirFiltroDiario();
        }

        // Moves the shared current date back one step of this page's period: 1 day for type 1, 7
        // days for type 2, one month for type 3; any other type leaves it unchanged. Because the
        // date lives in the shared filter, other pages see the move when they next rebuild.
        btnAnteriorPeriodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (pagina.getTipoPeriodo()){
                    case 1:
                        AprovadoAplicacao.getInstance().filtroHistorico.setDataCorrente(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().addDays(-1));
                        break;
                    case 2:
                        AprovadoAplicacao.getInstance().filtroHistorico.setDataCorrente(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().addDays(-7));
                        break;
                    case 3:
                        AprovadoAplicacao.getInstance().filtroHistorico.setDataCorrente(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().anteriorMes());
                        break;
                }
                carregarPeriodo(false);
            }
        });

        // Mirror of the previous-period handler, moving the shared current date forward by the
        // same steps before reloading.
        btnProximoPeriodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (pagina.getTipoPeriodo()){
                    case 1:
                        AprovadoAplicacao.getInstance().filtroHistorico.setDataCorrente(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().addDays(1));
                        break;
                    case 2:
                        AprovadoAplicacao.getInstance().filtroHistorico.setDataCorrente(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().addDays(7));
                        break;
                    case 3:
                        AprovadoAplicacao.getInstance().filtroHistorico.setDataCorrente(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().proximoMes());
                        break;
                }
                carregarPeriodo(false);
            }
        });

        // Captured so the anonymous listeners below can pass this fragment as the pickers' target;
        // their results come back through onActivityResult.
        final HistoricoItem fragment = this;
        btnDataInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dlTempoInicial;

                dlTempoInicial = new DatePickerFragment();

                Bundle args = new Bundle();

                // Refreshes the local dates from the shared filter first, so the picker opens on
                // the stored start date when there is one.
                atualizarDataInicioFim();
                if (dataInicio != null) {
                    args.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                    args.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                    args.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));

                }

                // onActivityResult treats RESULT_CANCELED from the picker as clearing the bound,
                // and the cancel button carries the botao_limpar text.
                args.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                // The start date cannot be picked after the stored end date, or after the current
                // time when no end date is set.
                args.putLong("DataMaximaMilisegundosDatePickerFragment", (dataFinal == null ? Calendar.getInstance() : dataFinal).getTimeInMillis());
                dlTempoInicial.setArguments(args);

                // Request code DIALOG_DATA_INICIO routes the result to the start-date branch of
                // onActivityResult.
                dlTempoInicial.setTargetFragment(fragment, DIALOG_DATA_INICIO);


                dlTempoInicial.show(getFragmentManager(), "datePicker");

            }
        });

        btnDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dlTempoFinal;

                dlTempoFinal = new DatePickerFragment();

                Bundle args = new Bundle();


                // Same refresh as for the start picker, so the end picker opens on the stored end
                // date and sees the current start date for its lower limit.
                atualizarDataInicioFim();
                if (dataFinal != null) {
                    args.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
                    args.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
                    args.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));

                }

                args.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                // The end date cannot be picked before the start date. With no start date, there
                // is no lower limit.
                if (dataInicio != null) {
                    args.putLong("DataMinimoMilisegundosDatePickerFragment", dataInicio.getTimeInMillis());
                }
                dlTempoFinal.setArguments(args);

                // Request code DIALOG_DATA_FINAL routes the result to the end-date branch of
                // onActivityResult.
                dlTempoFinal.setTargetFragment(fragment, DIALOG_DATA_FINAL);


                dlTempoFinal.show(getFragmentManager(), "datePicker");

            }
        });

        // A subject with an id of 0 or less is shown as all subjects, the same as a null subject.
        if (AprovadoAplicacao.getInstance().filtroHistorico.getMateria() != null){
            if (AprovadoAplicacao.getInstance().filtroHistorico.getMateria().getId() > 0){
                tituloFiltroMateria.setText(AprovadoAplicacao.getInstance().filtroHistorico.getMateria().getNome());
            }
            else{
                tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));
            }
        }
        else{
            tituloFiltroMateria.setText(getString(R.string.materia_todas_materias));
        }

        // The content label is shown only for a content with a positive id; otherwise it is
        // removed from the layout with GONE.
        if (AprovadoAplicacao.getInstance().filtroHistorico.getConteudo() != null){
            if (AprovadoAplicacao.getInstance().filtroHistorico.getConteudo().getId() > 0){
                tituloFiltroConteudo.setText(AprovadoAplicacao.getInstance().filtroHistorico.getConteudo().getNome());
                tituloFiltroConteudo.setVisibility(View.VISIBLE);
            }
            else{
                tituloFiltroConteudo.setVisibility(View.GONE);
            }
        }
        else {
            tituloFiltroConteudo.setVisibility(View.GONE);
        }

        // true builds filtro and the header only; no query runs from onCreateView.
        carregarPeriodo(true);
        // The spacer is hidden when isPossuiAtualizacaoPRO() returns true and shown otherwise.
        espacamentoItemAnuncio.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);

        getActivity().setTitle(titulo);

                // Needed for this fragment to receive onOptionsItemSelected calls for the share
                // item.
                setHasOptionsMenu(true);



        return vwTela;

    }

    /**
     * Called when the page is shown or hidden, possibly before onCreateView. With pagina still
     * null there is no period type to build from, so the load is deferred to onResume through
     * isPaginaInicial. Otherwise the period is rebuilt and reloaded at once, so the page reflects
     * changes made to the shared filter on another page. Hiding clears the flag.
     */
    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        if (getUserVisibleHint())
        {
            Log.i("LinhaTempo", "isVisible ");
            if (pagina == null){
                isPaginaInicial = true;
                return;
            }
            isPaginaInicial = false;
            carregarPeriodo(false);

        }
        else{
            isPaginaInicial = false;
        }

    }

    /**
     * Rebuilds dataInicio and dataFinal as new Calendar instances from the shared filter's stored
     * millisecond values, or sets each to null when that bound is unset. Both picker buttons and
     * the custom-range branch of carregarPeriodo call it before reading these fields.
     */
    public void atualizarDataInicioFim(){
        if (AprovadoAplicacao.getInstance().filtroHistorico.getDataInicio() != null) {
            long dataTimestamp = AprovadoAplicacao.getInstance().filtroHistorico.getDataInicio().getTimeInMillis();
            dataInicio = Calendar.getInstance();
            Date data = new Date(dataTimestamp);
            dataInicio.setTime(data);

        }
        else{
            dataInicio =  null;
        }
        if (AprovadoAplicacao.getInstance().filtroHistorico.getDataFinal() != null) {
            long dataTimestamp = AprovadoAplicacao.getInstance().filtroHistorico.getDataFinal().getTimeInMillis();
            dataFinal = Calendar.getInstance();
            Date data = new Date(dataTimestamp);
            dataFinal.setTime(data);
        }
        else {
            dataFinal =  null;
        }
    }

    /**
     * Handles a pending sync before anything else; only without one does the deferred first-page
     * load run.
     */
    @Override
    public void onResume() {
        super.onResume();

        // With a sync pending and automatic sync on, the empty view is hidden and sincronizar is
        // attempted. With automatic sync off, data loads directly from local storage.
        if (AprovadoAplicacao.getInstance().sincronizacaoNecessaria) {
            if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado()) {
                svListaVazia.setVisibility(View.GONE);
                // Only a false return starts a local load here; a true return leaves the list as
                // it is on this path.
                boolean sincronizou = AprovadoAplicacao.getInstance().sincronizar(getActivity());

                if (!sincronizou)
                {
                    carregarDados();
                }
            }
            else{
                // Clearing the flag sends later resumes to the else branch, so the sync-disabled
                // message is not shown again.
                AprovadoAplicacao.getInstance().sincronizacaoNecessaria = false;
                Toast.makeText(getActivity(), getString(R.string.mensagem_sincronizacao_desativada), Toast.LENGTH_LONG).show();
                carregarDados();
            }

            // Requests the purchase list only while the status string equals
            // INAPPBILLING_NAO_CARREGADO, and only on this sync-pending path.
            if (AprovadoAplicacao.getInstance().getStatusObterCompras().equals("INAPPBILLING_NAO_CARREGADO")) {
                new ObterComprasTask(getActivity(), true).execute("Android");

            }
        }
        else{
            // Without a pending sync, only a page whose visibility arrived before its view was
            // built loads here; other pages load through setUserVisibleHint.
            if (isPaginaInicial) {
                carregarDados();
            }
        }
    }



    /**
     * For the share item, shows a wait message and runs compartilharItem after a 100 ms delay
     * through a Handler on the current thread's looper. The call still falls through to super, and
     * that result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.compartilharItem){

            Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    compartilharItem();
                }
            }, 100);



        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the page into a shareable picture: hides the arrows and custom date buttons, shows the
     * app title and the period text, saves a screenshot of vwTela and offers it through a chooser
     * as an image/png ACTION_SEND. Afterwards the controls are restored from filtro's period type,
     * so filtro must already have been built by carregarPeriodo.
     */
    private void compartilharItem() {

        btnAnteriorPeriodo.setVisibility(View.GONE);
        btnProximoPeriodo.setVisibility(View.GONE);
        lnAplicativoTitulo.setVisibility(View.VISIBLE);
        tituloFiltroPeriodo.setVisibility(View.VISIBLE);
        lyPeriodoCustomizado.setVisibility(View.GONE);
        try {

            // The returned string is parsed into the Uri sent as EXTRA_STREAM, with a default
            // share text from resources.
            String caminhoImagem = UtilitarioAplicacao.gerarSalvarScreenshot(getActivity(), vwTela, null);

            Uri caminhoImagemUri = Uri.parse(caminhoImagem);
            final Intent intent =
                    new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, caminhoImagemUri);
            intent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getText(R.string.compartilhar_texto_padrao));
            intent.setType("image/png");
            startActivity(Intent.createChooser(intent,
                    getResources().getText(R.string.compartilhar_titulo)));
        } catch (Exception e) {
            // A failure while taking the screenshot or starting the chooser is reported through
            // publicarMensagemErro. If reporting fails too, that second error goes to Crashlytics,
            // but only when it carries a message.
            try {
                UtilitarioAplicacao.getInstance().publicarMensagemErro(e.getMessage(), "Histórico", getActivity(), getString(R.string.mensagem_erro_compartilhar_notificar_equipe));
            }
            catch (Exception e2){
                if (e2.getMessage() != null) {
                    FirebaseCrashlytics.getInstance().log("HistoricoItem compartilharItem: " + e2.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e2);
                }
            }
        }

        // Restores what carregarPeriodo shows: the arrows for any type other than 4 and 5, and the
        // date buttons in place of the period text for type 4. Type 5 keeps the arrows hidden and
        // the period text visible, and the app title goes back to invisible in every case.
        if (filtro.getPeriodoTipo() != 4 && filtro.getPeriodoTipo() != 5){
            btnAnteriorPeriodo.setVisibility(View.VISIBLE);
            btnProximoPeriodo.setVisibility(View.VISIBLE);
        }
        else{
            if (filtro.getPeriodoTipo() ==  4){
                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
            }
        }
        lnAplicativoTitulo.setVisibility(View.INVISIBLE);


    }

    /**
     * Shows only the loading layout, then starts a new CarregandoTask with the current filtro. The
     * task's onPostExecute replaces the loading layout with the list or the empty view.
     */
    private void carregarDados() {
        lista.setVisibility(View.GONE);
        svListaVazia.setVisibility(View.GONE);
        lyCarregando.setVisibility(View.VISIBLE);

        new CarregandoTask(this, filtro).execute(true);
    }

    /**
     * Builds a fresh filtro from the shared filter's subject, content and study type plus this
     * page's period type, then sets the date range, header text and control visibility for that
     * type. With apenasPeriodo true it stops there; with false it also starts a load. A period
     * type outside 1 to 5 leaves filtro as definirFiltroDiario set it and the controls unchanged.
     */
    public void carregarPeriodo(final Boolean apenasPeriodo){

        filtro = new ListaFiltro();

        filtro.definirFiltroDiario();
        filtro.setMateria(AprovadoAplicacao.getInstance().filtroHistorico.getMateria());
        filtro.setConteudo(AprovadoAplicacao.getInstance().filtroHistorico.getConteudo());
        filtro.setTipoEstudo(AprovadoAplicacao.getInstance().filtroHistorico.getTipoEstudo());
        filtro.setPeriodoTipo(pagina.getTipoPeriodo());

        switch (pagina.getTipoPeriodo()){
            case 1:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);
                // Day view: the range runs from the start to the end of the shared current date,
                // and the header shows that single date.
                filtro.setDataCorrente(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente());
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().fim());
                tituloFiltroPeriodo.setText(filtro.getDataCorrente().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;
            case 2:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);
                // Week view: the configured first day, minus one, is compared with getDay() of the
                // current date. (day - first + 7) % 7 is how many days the current date falls
                // after the week's first day; the +7 keeps the left side of % non-negative for
                // values in 0 to 6. For example, getDay() 3 with primeiroDiaSemanaInt 1 gives 2,
                // so the range runs from 2 days before to 4 days after the current date, seven
                // days in all.
                int primeiroDiaSemanaInt = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1;
                int diferencaInicial = 0 - ((AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().getDay() - primeiroDiaSemanaInt + 7) % 7);
                int diferencaFinal = 6 - ((AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().getDay() - primeiroDiaSemanaInt + 7) % 7);
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().addDays(diferencaInicial).inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().addDays(diferencaFinal).fim());
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " + getString(R.string.periodo_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                break;
            case 3:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.VISIBLE);
                btnProximoPeriodo.setVisibility(View.VISIBLE);
                // Month view: from the first day of the current date's month at its start to the
                // last day at its end; the header shows only the month-and-year format.
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().primeiroDiaMes().inicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroHistorico.getDataCorrente().ultimoDiaMes().fim());
                tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_MES_ANO_INTEIRO));
                break;
            case 4:

                // Custom range: the local Calendars are refreshed so the buttons show the stored
                // bounds. A missing start shows FORMATO_DATA_ZERADA and a missing end shows
                // FORMATO_DATA_MAXIMA, and either bound may stay null in filtro.
                atualizarDataInicioFim();
                tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.GONE);
                btnProximoPeriodo.setVisibility(View.GONE);

                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroHistorico.getDataInicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroHistorico.getDataFinal());

                btnDataInicio.setText(dataInicio == null ? AprovadoConfiguracao.FORMATO_DATA_ZERADA : DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                btnDataFinal.setText(dataFinal == null ? AprovadoConfiguracao.FORMATO_DATA_MAXIMA : DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                Boolean filtroInicio = filtro.getDataInicio() == null ? false : true;
                Boolean filtroFinal = filtro.getDataFinal() == null ? false : true;

                // Header text: with no bounds it is the atividade_todas string; with both it is
                // one date or a range; with only a start it is atividade_filtro_iniciando_em plus
                // the date; with only an end it is atividade_filtro_total_ate plus the date.
                if (!filtroInicio && !filtroFinal){
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                }
                else if (filtroInicio && filtroFinal){
                    // Compared by their FORMATO_DATA text, so bounds that format identically show
                    // a single date rather than "date to date".
                    if (filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA).equals(filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA))){
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    }
                    else{
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " + getString(R.string.periodo_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    }
                }
                else if (filtroInicio){
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                }
                else if (filtroFinal){
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                }
                break;
            // All-time view: both bounds are null and there is no period to step through, so the
            // arrows are hidden.
            case 5:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                lnAplicativoTitulo.setVisibility(View.INVISIBLE);
                btnAnteriorPeriodo.setVisibility(View.GONE);
                btnProximoPeriodo.setVisibility(View.GONE);

                filtro.setDataInicio(null);
                filtro.setDataFinal(null);
                tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                break;
        }

        // onCreateView passes true to get only the header; every other caller passes false and
        // also reloads the list.
        if (!apenasPeriodo) {
            carregarDados();
        }

    }

    /**
     * Receives the date pickers' results. On RESULT_OK the picked date becomes the bound, any
     * other bound that would put the range out of order is moved onto it, and both are written to
     * the shared filter as new DataCalendario objects. RESULT_CANCELED clears the bound. Either
     * way the page is rebuilt and reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DIALOG_DATA_INICIO: {
                if (resultCode == Activity.RESULT_OK) {

                    // The picker returns its date as a Serializable java.util.Date under this
                    // extra; data is read only on RESULT_OK.
                    Date datePicked = (Date) data.getSerializableExtra("YearDataDatePickerFragment");

                    // Only when no start was set does the picked date take the current hour and
                    // minute; otherwise it is applied with the time it came back with.
                    if (dataInicio == null) {
                        dataInicio = Calendar.getInstance();
                        datePicked.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        datePicked.setMinutes(dataInicio.get(Calendar.MINUTE));
                    }

                    dataInicio.setTime(datePicked);
                    // Keeps start ≤ end: a start picked on the 20th with an end on the 15th moves
                    // the end to the same instant as the new start, and its button and the shared
                    // filter are updated too.
                    if (dataFinal != null){
                        if (dataInicio.getTimeInMillis() > dataFinal.getTimeInMillis()){
                            dataFinal.setTime(new Date(dataInicio.getTimeInMillis()));
                            btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));
                            AprovadoAplicacao.getInstance().filtroHistorico.setDataFinal(new DataCalendario(dataFinal));
                        }
                    }


                    btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                    AprovadoAplicacao.getInstance().filtroHistorico.setDataInicio(new DataCalendario(dataInicio));
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    // Clears the start bound in the local copy, on the button and in the shared
                    // filter.
                    dataInicio = null;
                    btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);
                    AprovadoAplicacao.getInstance().filtroHistorico.setDataInicio(null);
                }
                // Rebuilds filtro from the updated shared filter and reloads, so the header and
                // list follow the new bounds.
                carregarPeriodo(false);
                break;
            }
            case DIALOG_DATA_FINAL: {
                if (resultCode == Activity.RESULT_OK) {

                    Date datePicked = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                    // Same handling for the end bound: the current hour and minute are used only
                    // when no end was set.
                    if (dataFinal == null) {
                        dataFinal = Calendar.getInstance();
                        datePicked.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                        datePicked.setMinutes(dataFinal.get(Calendar.MINUTE));
                    }

                    dataFinal.setTime(datePicked);

                    // If the new end is before the start, the start is pulled back to the same
                    // instant so the range stays in order.
                    if (dataInicio != null){
                        if (dataFinal.getTimeInMillis() < dataInicio.getTimeInMillis()){
                            dataInicio.setTime(new Date(dataFinal.getTimeInMillis()));
                            btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                            AprovadoAplicacao.getInstance().filtroHistorico.setDataInicio(new DataCalendario(dataInicio));
                        }
                    }
                    btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                    AprovadoAplicacao.getInstance().filtroHistorico.setDataFinal(new DataCalendario(dataFinal));
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    // Clears the end bound in the local copy, on the button and in the shared
                    // filter.
                    dataFinal = null;
                    btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);
                    AprovadoAplicacao.getInstance().filtroHistorico.setDataFinal(null);
                }
                carregarPeriodo(false);
                break;
            }
            // Request code 12 starts the same delayed share as the share menu item.
            case 12: {
                Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        compartilharItem();
                    }
                }, 100);
            }
        }
    }

    /**
     * Loads the history off the main thread. It keeps the filtro it was given, so a later
     * carregarPeriodo that replaces the fragment's filtro does not change a query already running.
     * It still writes the outer adapter field and reads the outer views and pagina.
     */
    private class CarregandoTask extends AsyncTask<Boolean, Integer, ArrayList<HistoricoCategoria>> {

        private HistoricoItem telaFragmento;
        private final ListaFiltro filtro;

        public CarregandoTask(HistoricoItem telaFragmento, ListaFiltro filtro){
            this.telaFragmento = telaFragmento;
            this.filtro = filtro;
        }

        /**
         * Queries AtividadeBus with the kept filter, builds the adapter from the result and
         * records this page's id as the active screen in MenuAplicacao. Any exception, including
         * one from a missing activity, sets ocorreuErroTenteNovamente and returns null.
         */
        @Override
        protected ArrayList<HistoricoCategoria> doInBackground(Boolean... parametros) {
            try {
                FragmentActivity activity = getActivity();
                ArrayList<HistoricoCategoria> listaHistorico = new AtividadeBus(activity.getApplicationContext()).ListarHistorico(filtro);
                // The adapter is built here, off the main thread, and is attached to the list only
                // in onPostExecute.
                adapter = new HistoricoItemAdapter(getActivity(), listaHistorico);
                MenuAplicacao.getInstance().idTelaAtiva = pagina.getIdTela();
                return listaHistorico;
            }
            catch (Exception err) {
                UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente = true;
                return null;
            }
        }

        /**
         * Runs on the main thread and does nothing once the fragment has no activity. It attaches
         * the adapter, treats a null result as empty, expands every group, and replaces the
         * loading layout with the list or the empty view.
         */
        @Override
        protected void onPostExecute(ArrayList<HistoricoCategoria> resultado) {

            if (telaFragmento != null && getActivity() != null) {
                Log.i("Historico", "onPostExecute " + filtro.getPeriodoTipo());

                lista.setAdapter(adapter);

                if (resultado == null){
                    resultado = new ArrayList<HistoricoCategoria>();
                }
                int count = resultado.size();
                // One group per category in the result, and all of them start expanded.
                for (int position = 0; position < count; position++){
                    lista.expandGroup(position);
                }

                // A non-empty result shows the list; an empty or failed load shows svListaVazia
                // instead.
                if (resultado != null && resultado.size() > 0) {
                    lista.setVisibility(View.VISIBLE);
                    svListaVazia.setVisibility(View.GONE);
                }
                else{
                    lista.setVisibility(View.GONE);
                    svListaVazia.setVisibility(View.VISIBLE);

                }
                lyCarregando.setVisibility(View.GONE);

                // The error flag set by doInBackground is reset once the result has been shown.
                if (UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente){
                    UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente = false;
                }

            }
        }


    }

}

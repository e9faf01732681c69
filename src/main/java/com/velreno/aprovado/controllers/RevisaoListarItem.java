/*
 * Shows one period page of revisões as an expandable list of RevisaoAgendadaCategoriaLista groups,
 * with optional custom start and end dates and a way to share an image of the screen. Each
 * instance reads a PaginaPeriodo from its arguments. In carregarPeriodo it builds a private
 * ListaFiltroRevisao from the app-wide filtroRevisao plus the page's period type. Date picker
 * results are written back into that shared filter, so other pages see them. onCreateView only
 * prepares the filter and labels; loading starts from onResume, from setUserVisibleHint once the
 * view exists, or after a date result. CarregandoTask queries RevisaoBus in the background and
 * binds the result in onPostExecute.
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
import com.velreno.aprovado.controllers.adapter.RevisaoListarItemAdapter;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltroRevisao;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.RevisaoAgendadaCategoriaLista;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.ObterComprasTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each instance works on the PaginaPeriodo in its arguments. Instances keep separate filtro
 * objects but all read and write the same AprovadoAplicacao filtroRevisao, so a date set on one
 * page is picked up when another page next runs carregarPeriodo.
 */
public class RevisaoListarItem extends Fragment {
    private Button btnDataInicio;
    private Button btnDataFinal;
    private LinearLayout lyCarregando;
    private LinearLayout lyPeriodoCustomizado;
    /**
     * Rebuilt as a new object on every carregarPeriodo call and read by carregarDados and
     * compartilharItem; it stays null until onCreateView has run carregarPeriodo once.
     */
    ListaFiltroRevisao filtro;
	private TextView tituloFiltroMateria;
	private TextView tituloFiltroConteudo;
	private TextView tituloFiltroPeriodo;
	private TextView tvSemRevisoesListaVazia;
    /**
     * Local Calendar copies of the shared filter's start and end dates, where null means no bound
     * in that direction; atualizarDataInicioFim refreshes them and onActivityResult edits them in
     * place.
     */
    Calendar dataInicio = null;
    Calendar dataFinal = null;
	private LinearLayout lnAplicativoTitulo;
    public NestedScrollView nsvTela;
    private RevisaoListarItemAdapter adapter;
    /**
     * Null until onCreateView reads it from the arguments, which setUserVisibleHint uses to tell
     * whether the view has been built yet.
     */
    private PaginaPeriodo paginaPeriodo;
    public static final int DIALOG_FILTRO = 1;
    private ScrollView svListaVazia;
    /**
     * Request codes passed to setTargetFragment for the two date pickers; onActivityResult
     * switches on them to know which date a result belongs to.
     */
    public static final int DIALOG_DATA_INICIO = 1;
    public static final int DIALOG_DATA_FINAL = 2;
    private View vwTela;
    private View espacamentoItemAnuncio;
    private ExpandableListView lista;
    private Usuario usuario;
    private Fragment fragment;
    private DialogFragment dlFiltro;
    /**
     * Set when the page becomes visible before its view exists, so that onResume performs the
     * first load instead of setUserVisibleHint.
     */
    private boolean isPaginaInicial = false;
    private String idTela, titulo;

    /**
     * Inflates the layout, looks up the views and makes sure the shared filter exists. It wires
     * the date buttons only for users owning PRODUTO_REVISAO_ESTUDOS and fills the materia,
     * conteudo and period labels. It ends with carregarPeriodo(true), so the filter is built but
     * no query is started here.
     */
    @Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        vwTela = inflater.inflate(R.layout.revisao_listar_aba_item, container, false);

        // Obtem o parametro de página recebido
        paginaPeriodo = (PaginaPeriodo) getArguments().getSerializable("RevisaoEstudosPaginaAprovadoAplicacao");
        // The arguments must carry a PaginaPeriodo under this key; if getArguments() returns null
        // or the entry is absent, this line throws a NullPointerException.
        idTela = paginaPeriodo.getIdTela();
        
        // Obtem os componentes da tela
        lnAplicativoTitulo = (LinearLayout) vwTela.findViewById(R.id.lnAplicativoTitulo);
        svListaVazia = (ScrollView) vwTela.findViewById(R.id.svListaVazia);
        espacamentoItemAnuncio = vwTela.findViewById(R.id.espacamentoItemAnuncio);
        // Also read by CarregandoTask on its background thread to choose between Listar and
        // ListarBloqueado.
        usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        titulo = getString(R.string.menu_item_revisoes_agendadas);
        lista = (ExpandableListView) vwTela.findViewById(R.id.lista);

        // Prepara a lista para possibilitar o scroll aninhado.
        ViewCompat.setNestedScrollingEnabled(lista, true);

        // A blank 250 pixel TextView is added after the last group; passing false as isSelectable
        // keeps that footer from being selectable as a list item.
        TextView footerView = new TextView(getActivity());
        footerView.setHeight(250);
        lista.addFooterView(footerView, null, false);

        tituloFiltroMateria = (TextView)vwTela.findViewById(R.id.tituloFiltroMateria);
        tituloFiltroConteudo = (TextView)vwTela.findViewById(R.id.tituloFiltroConteudo);
        tituloFiltroPeriodo = (TextView)vwTela.findViewById(R.id.tituloFiltroPeriodo);

        tvSemRevisoesListaVazia = (TextView)vwTela.findViewById(R.id.tvSemRevisoesListaVazia);

        lyPeriodoCustomizado = (LinearLayout)vwTela.findViewById(R.id.lyPeriodoCustomizado);
        btnDataInicio = (Button)vwTela.findViewById(R.id.btnDataInicio);
        btnDataFinal = (Button)vwTela.findViewById(R.id.btnDataFinal);

        lyCarregando = (LinearLayout)vwTela.findViewById(R.id.lyCarregando);

        // Remove a animação de estado dos botões de data
        try {

            btnDataInicio.setStateListAnimator(null);
            btnDataFinal.setStateListAnimator(null);
        } catch (Exception e) {
        }

        nsvTela = (NestedScrollView) vwTela.findViewById(R.id.svTela);

        // Prepara o filtro global para mostrar as revisões pendentes
        if (AprovadoAplicacao.getInstance().filtroRevisao == null) {
            // Created only while the shared field is null, then set up by
            // definirFiltroRevisaoPendente; carregarPeriodo later copies materia and conteudo from
            // it, so it must exist before that call.
            AprovadoAplicacao.getInstance().filtroRevisao = new ListaFiltroRevisao();
            AprovadoAplicacao.getInstance().filtroRevisao.definirFiltroRevisaoPendente();
        }
        
        // Only owners of this product get date buttons that open pickers and an options menu; for
        // everyone else the list is made non-clickable and no menu is requested.
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
        	// Inside the anonymous listeners this refers to the listener, so the fragment is
        	// captured here for setTargetFragment.
        	final RevisaoListarItem telaAtual = this;

        	btnDataInicio.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final DialogFragment dialogo = new DatePickerFragment();

                    Bundle argumentos = new Bundle();

                    // Refreshes dataInicio and dataFinal from the shared filter before building
                    // the arguments, since another page or an earlier result may have changed it
                    // since this view was set up.
                    atualizarDataInicioFim();

                    // Argumentos para o Dialogo DatePickerFragment
                    if (dataInicio != null) {
                        argumentos.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                        argumentos.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                        argumentos.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                    }

                    // The picker's cancel button is relabeled as clear; its RESULT_CANCELED is
                    // treated in onActivityResult as removing the start date.
                    argumentos.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                    // The upper bound given to the start picker is the end date, or the current
                    // moment when there is no end date; onActivityResult still clamps the end if
                    // the chosen start lands after it.
                    argumentos.putLong("DataMaximaMilisegundosDatePickerFragment", (dataFinal == null ? Calendar.getInstance() : dataFinal).getTimeInMillis());
                    dialogo.setArguments(argumentos);
                    // Routes the picker's result to onActivityResult under DIALOG_DATA_INICIO,
                    // which is why the fragment was captured as telaAtual.
                    dialogo.setTargetFragment(telaAtual, DIALOG_DATA_INICIO);
                    dialogo.show(getFragmentManager(), "datePicker");
                }
            });

        	btnDataFinal.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final DialogFragment dialogo = new DatePickerFragment();

                    Bundle argumentos = new Bundle();

                    // Same refresh as for the start button, so the preset date and lower bound
                    // come from the shared filter's current state.
                    atualizarDataInicioFim();

                    // Argumentos para o Dialogo DatePickerFragment
                    if (dataFinal != null) {
                        argumentos.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
                        argumentos.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
                        argumentos.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));
                    }

                    argumentos.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                    // The end picker's lower bound is the start date; with no start there is none.
                    if (dataInicio != null) argumentos.putLong("DataMinimoMilisegundosDatePickerFragment", dataInicio.getTimeInMillis());
                    dialogo.setArguments(argumentos);
                    // Results come back to onActivityResult under DIALOG_DATA_FINAL.
                    dialogo.setTargetFragment(telaAtual, DIALOG_DATA_FINAL);
                    dialogo.show(getFragmentManager(), "datePicker");
                }
            });

        	// Enables onOptionsItemSelected, and with it the share action, only on this branch.
        	setHasOptionsMenu(true);
        } else {
        	lista.setClickable(false);
        }
       
    	// Exibe se houver materia no filtro
        if (AprovadoAplicacao.getInstance().filtroRevisao.getMateria() != null &&
        		AprovadoAplicacao.getInstance().filtroRevisao.getMateria().getId() > 0) {
            // An id of 0 or below counts as no materia, so the label is hidden even when a materia
            // object is present.
            tituloFiltroMateria.setVisibility(View.VISIBLE);
        	tituloFiltroMateria.setText(AprovadoAplicacao.getInstance().filtroRevisao.getMateria().getNome());
        } else {
            tituloFiltroMateria.setVisibility(View.GONE);
        }

        // Exibe se houver conteudo no filtro
        if (AprovadoAplicacao.getInstance().filtroRevisao.getConteudo() != null &&
        		AprovadoAplicacao.getInstance().filtroRevisao.getConteudo().getId() > 0) {
            // As with materia, a conteudo whose id is not positive is treated as absent.
            tituloFiltroConteudo.setText(AprovadoAplicacao.getInstance().filtroRevisao.getConteudo().getNome());
            tituloFiltroConteudo.setVisibility(View.VISIBLE);
        } else {
            tituloFiltroConteudo.setVisibility(View.GONE);
        }

        // Exibe o período no título da tela
        carregarPeriodo(true);

        // Exibe o espaçamento antes do anúncio quando não possui a atualização PRO
        espacamentoItemAnuncio.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);

        // Atualiza o título da tela
        getActivity().setTitle(titulo);

    	return vwTela;
    }

    /**
     * The visibility hint can arrive before onCreateView, so while paginaPeriodo is still null
     * only isPaginaInicial is set and onResume does the first load; once the view exists, becoming
     * visible rebuilds the filter and reloads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(this.getUserVisibleHint()) {
            Log.i("LinhaTempo", "isVisible ");
            // Carrega os dados apenas quando a página já foi criada
            if (paginaPeriodo == null) {
                isPaginaInicial = true;

            } else {
                isPaginaInicial = false;
                // Rebuilding here means date, materia or conteudo changes made on another page are
                // applied each time this page is shown again.
                carregarPeriodo(false);
            }
        } else {
            // Cleared when hidden so a later onResume on a hidden page does not start a load.
            isPaginaInicial = false;
        }
    }

    // Atualiza as variáveis das datas de início e fim da periodo customizado selecionado pelo usuário
    public void atualizarDataInicioFim()  {

        // Each date is copied through its millisecond value into a new Calendar, so editing
        // dataInicio or dataFinal in onActivityResult never changes the object held by the shared
        // filter; a null shared date gives a null local one.
        if (AprovadoAplicacao.getInstance().filtroRevisao.getDataInicio() != null) {

            // Atribuir hora para preservar
            long dataMilisegundos = AprovadoAplicacao.getInstance().filtroRevisao.getDataInicio().getTimeInMillis();
            dataInicio = Calendar.getInstance();
            dataInicio.setTime(new Date(dataMilisegundos));
        } else {
            dataInicio = null;
        }

        if (AprovadoAplicacao.getInstance().filtroRevisao.getDataFinal() != null) {
            // Atribuir hora para preservar
            long dataMilisegundos = AprovadoAplicacao.getInstance().filtroRevisao.getDataFinal().getTimeInMillis();
            dataFinal = Calendar.getInstance();
            dataFinal.setTime(new Date(dataMilisegundos));
        } else {
            dataFinal = null;
        }
    }

    /**
     * Three cases. A pending sync with automatic sync on starts the sync and loads only if
     * sincronizar returns false. A pending sync with automatic sync off shows a one-time notice
     * and loads. Otherwise only the page flagged by setUserVisibleHint loads.
     */
    @Override
    public void onResume() {
    	super.onResume();

		if (AprovadoAplicacao.getInstance().sincronizacaoNecessaria) {

            // Sincroniza automaticamente se houver alterações no smartphone
            if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado()) {
                svListaVazia.setVisibility(View.GONE);
                // When sincronizar returns true this branch does not load the list itself.
                if (!AprovadoAplicacao.getInstance().sincronizar(getActivity())) {
                    // Carrega dados da lista sem sincronizar
                    carregarDados();
                }
            } else {
                // Atribui que não há mais sincronização necessária para mostrar a mensagem apanas uma vez
                AprovadoAplicacao.getInstance().sincronizacaoNecessaria = false;
                // Clearing the flag first means later resumes fall through to the isPaginaInicial
                // branch instead of repeating this toast.
                Toast.makeText(getActivity(), getString(R.string.mensagem_sincronizacao_desativada), Toast.LENGTH_LONG).show();
                // Carrega dados da lista sem sincronizar
                carregarDados();
            }

            // Checked only on the sync branch, and the purchase task starts only while the shared
            // status is exactly the string INAPPBILLING_NAO_CARREGADO.
            if(AprovadoAplicacao.getInstance().getStatusObterCompras().equals("INAPPBILLING_NAO_CARREGADO")) {
                new ObterComprasTask(getActivity(), true).execute("Android");
            }

        } else if (isPaginaInicial) {
            // Carrega dados da lista quando o apilicativo esta ativo e exibe a página inicial
            carregarDados();
        }
    }

   /**
    * For the share item the wait toast is shown and compartilharItem runs 100 ms later through a
    * Handler on the main thread; every item, handled or not, returns whatever the superclass
    * returns.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

	   switch(item.getItemId()) {

		   case R.id.compartilharItem:
			   Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
			   new Handler().postDelayed(new Runnable() {
				   @Override
				   public void run() {
					   compartilharItem();
				   }
			   }, 100);
			   break;
	    }
	    return super.onOptionsItemSelected(item);
    }

    /**
     * Temporarily shows the app title and period text and hides the custom-period buttons so the
     * captured image of vwTela carries that context, then shares it as image/png through a
     * chooser. If capturing or sharing throws, publicarMensagemErro reports it; if that also
     * throws, the error goes to Crashlytics only when it has a message.
     */
    private void compartilharItem() {
        // Exibe o título do aplicativo e o período e oculta o botão de periodo customizado
        lnAplicativoTitulo.setVisibility(View.VISIBLE);
        tituloFiltroPeriodo.setVisibility(View.VISIBLE);
        lyPeriodoCustomizado.setVisibility(View.GONE);
        try {
            // gerarSalvarScreenshot returns a string that is parsed into the Uri sent as
            // EXTRA_STREAM; any exception from it lands in the catch below.
            Uri uri = Uri.parse(UtilitarioAplicacao.gerarSalvarScreenshot(getActivity(), vwTela, null));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
            shareIntent.setType("image/png");
            // createChooser wraps the send intent so the user picks the target app each time.
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.compartilhar_titulo)));
        } catch (Exception erro) {
            try {
                UtilitarioAplicacao.getInstance().publicarMensagemErro(erro.getMessage(), "Histórico", getActivity(), getString(R.string.mensagem_erro_compartilhar_notificar_equipe));
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    FirebaseCrashlytics.getInstance().log("RevisaoListarItem compartilharItem: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // Restaura o botão de periodo customizado e oculta o título após o compartilhamento
        if (filtro.getPeriodoTipo() == 4 || filtro.getPeriodoTipo() == 8 || filtro.getPeriodoTipo() == 9) {
            // Only period types 4, 8 and 9 get the custom-period buttons back; for other types the
            // period text stays visible as set above. The text is restored as INVISIBLE, which
            // keeps its layout space, whereas carregarPeriodo uses GONE.
            tituloFiltroPeriodo.setVisibility(View.INVISIBLE);
            lyPeriodoCustomizado.setVisibility(View.VISIBLE);
        }

        // The app title ends INVISIBLE rather than GONE, so it still takes space after sharing.
        lnAplicativoTitulo.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the list and the empty message for the loading indicator and starts a CarregandoTask
     * on the current filtro. filtro must already be built by carregarPeriodo, and the task keeps
     * that instance even if carregarPeriodo replaces the field meanwhile.
     */
    private void carregarDados() {
    	lista.setVisibility(View.GONE);
        svListaVazia.setVisibility(View.GONE);
    	lyCarregando.setVisibility(View.VISIBLE);
    	new CarregandoTask(this, filtro)
    	.execute(new Boolean[]{true});
    }

    /**
     * Rebuilds filtro from the shared filter's materia and conteudo and the page's period type,
     * then sets situation, dates, buttons and period label per type. Types other than 7, 8 and 9
     * get only what definirFiltroRevisaoPendente sets and leave the views untouched. Passing true
     * skips the load, which onCreateView relies on.
     */
    public void carregarPeriodo(Boolean semCarregamento) {

        filtro = new ListaFiltroRevisao();
        filtro.definirFiltroRevisaoPendente();
        filtro.setMateria(AprovadoAplicacao.getInstance().filtroRevisao.getMateria());
        filtro.setConteudo(AprovadoAplicacao.getInstance().filtroRevisao.getConteudo());
        filtro.setPeriodoTipo(paginaPeriodo.getTipoPeriodo());

        switch (paginaPeriodo.getTipoPeriodo()) {
            // Type 7 uses pending situation, no start date, and an end taken from fim() of a
            // DataCalendario built from the current time; the label and custom buttons end hidden.
            // It also overwrites the local dataFinal with now without changing the shared filter.
            case 7:
                tituloFiltroPeriodo.setVisibility(View.VISIBLE);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                dataFinal = Calendar.getInstance();
                filtro.setDataInicio(null);
                filtro.setDataFinal((new DataCalendario(dataFinal.getTimeInMillis())).fim());
                filtro.setSituacao(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE);
                tituloFiltroPeriodo.setVisibility(View.GONE);
                break;
            // Type 8 takes its range from the shared filter's stored agendada dates and copies
            // them into the shared general start and end, because atualizarDataInicioFim and the
            // pickers read only those general fields.
            case 8:

                tituloFiltroPeriodo.setVisibility(View.GONE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);

                filtro.setSituacao(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE);
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroRevisao.getDataInicioAgendada());
                AprovadoAplicacao.getInstance().filtroRevisao.setDataInicio(filtro.getDataInicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroRevisao.getDataFinalAgendada());
                AprovadoAplicacao.getInstance().filtroRevisao.setDataFinal(filtro.getDataFinal());

                atualizarDataInicioFim();

                // A missing bound shows FORMATO_DATA_ZERADA on the start button and
                // FORMATO_DATA_MAXIMA on the end button instead of a formatted date.
                btnDataInicio.setText(dataInicio == null ? AprovadoConfiguracao.FORMATO_DATA_ZERADA :
                		DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                btnDataFinal.setText(dataFinal == null ? AprovadoConfiguracao.FORMATO_DATA_MAXIMA :
                		DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

                Boolean exibirDataInicio = filtro.getDataInicio() != null;
                Boolean exibirDataFinal = filtro.getDataFinal() != null;

                // No dates gives atividade_todas, and two dates on the same formatted day give
                // that single date. Two different days give start, periodo_ate and end. A lone
                // bound is prefixed by atividade_filtro_iniciando_em or
                // atividade_filtro_total_ate. The label is set while hidden and is made visible
                // only in compartilharItem.
                if (!exibirDataInicio && !exibirDataFinal) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                } else if (exibirDataInicio && exibirDataFinal) {

                    // Comparing formatted strings rather than milliseconds makes two times on the
                    // same day count as equal, so a start early in a day and an end later that day
                    // show one date.
                    if (filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA)
                            .equals(filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA))) {

                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    } else {

                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " +
                                getString(R.string.periodo_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    }
                } else if (exibirDataInicio){
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                } else if (exibirDataFinal){
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                }

                break;
            // Type 9 mirrors type 8 but uses the concluded situation and the stored concluida
            // range.
            case 9:

                tituloFiltroPeriodo.setVisibility(View.GONE);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);

                filtro.setSituacao(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA);
                filtro.setDataInicio(AprovadoAplicacao.getInstance().filtroRevisao.getDataInicioConcluida());
                AprovadoAplicacao.getInstance().filtroRevisao.setDataInicio(filtro.getDataInicio());
                filtro.setDataFinal(AprovadoAplicacao.getInstance().filtroRevisao.getDataFinalConcluida());
                AprovadoAplicacao.getInstance().filtroRevisao.setDataFinal(filtro.getDataFinal());

                atualizarDataInicioFim();

                btnDataInicio.setText(dataInicio == null ? AprovadoConfiguracao.FORMATO_DATA_ZERADA :
                		DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

                btnDataFinal.setText(dataFinal == null ? AprovadoConfiguracao.FORMATO_DATA_MAXIMA :
                		DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));
                // Reassigns the Booleans declared under case 8, which share the switch block's
                // scope; the label rules are the same as for type 8.
                exibirDataInicio = filtro.getDataInicio() != null;
                exibirDataFinal = filtro.getDataFinal() != null;

                if (!exibirDataInicio && !exibirDataFinal) {
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_todas));
                } else if (exibirDataInicio && exibirDataFinal) {

                    if (filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA)
                            .equals(filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA))) {

                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    } else {
                        tituloFiltroPeriodo.setText(filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA) + " " +
                                getString(R.string.periodo_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                    }
                } else if (exibirDataInicio){
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + filtro.getDataInicio().formatado(AprovadoConfiguracao.FORMATO_DATA));
                } else if (exibirDataFinal){
                    tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + filtro.getDataFinal().formatado(AprovadoConfiguracao.FORMATO_DATA));
                }

                break;
        }

        if (!semCarregamento) {
    	    carregarDados();
        }
    }

	/**
	 * Handles picker results and request code 12. semCarregamento stays false, so every date
	 * result ends with carregarPeriodo reloading the list from the shared filter just updated;
	 * request code 12 only shares.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Boolean semCarregamento = false;

	    switch (requestCode) {

	    	case DIALOG_DATA_INICIO:
		        // DIALOG_DATA_INICIO - se a Data foi selecionada
		        if (resultCode == Activity.RESULT_OK) {
		    		// Exibe a data selecionada como data de início
		    		Date dataSelecionada = (Date) (data.getSerializableExtra("YearDataDatePickerFragment"));
		            // Atribuir hora para preservar

                    if (dataInicio == null) {

                        // Only when there was no start date does the picked date receive the
                        // current hour and minute; with an existing start the picked Date is used
                        // as it arrived.
                        dataInicio = Calendar.getInstance();

                        dataSelecionada.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        dataSelecionada.setMinutes(dataInicio.get(Calendar.MINUTE));
                    }

                    dataInicio.setTime(dataSelecionada);

                    // Ajusta a data final quando for menor que a data inicial
                    if (dataFinal != null && dataInicio.getTimeInMillis() > dataFinal.getTimeInMillis()) {
                        // Picking a start after the end moves the end to exactly the start's
                        // instant and updates its button and the shared end, so the local pair is
                        // not left inverted.
                        dataFinal.setTime(new Date(dataInicio.getTimeInMillis()));
                        btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));

			    		DataCalendario dataFiltro = new DataCalendario(dataFinal);
			    		AprovadoAplicacao.getInstance().filtroRevisao.setDataFinal(dataFiltro);
					}

                    btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
		    		DataCalendario dataFiltro = new DataCalendario(dataInicio);
		    		AprovadoAplicacao.getInstance().filtroRevisao.setDataInicio(dataFiltro);

                    // The per-type copy matters because carregarPeriodo for types 8 and 9 reloads
                    // the general start from these stored fields; without it the pick would be
                    // overwritten on the next rebuild.
                    switch (paginaPeriodo.getTipoPeriodo()) {
                        case 8:
                            AprovadoAplicacao.getInstance().filtroRevisao.setDataInicioAgendada(new DataCalendario(dataInicio));
                            break;
                        case 9:
                            AprovadoAplicacao.getInstance().filtroRevisao.setDataInicioConcluida(new DataCalendario(dataInicio));
                            break;
                    }
		            
		        // DIALOG_DATA_INICIO Limpar - excluiu a Data selecionada
		        } else if (resultCode == Activity.RESULT_CANCELED) {
		    		// The clear button arrives as RESULT_CANCELED and removes the start bound from
		    		// the local field, the shared filter and this type's stored copy; any other
		    		// result code changes nothing before the reload.
		    		dataInicio = null;
		            btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);
		    		AprovadoAplicacao.getInstance().filtroRevisao.setDataInicio(null);

                    switch (paginaPeriodo.getTipoPeriodo()) {
                        case 8:
                            AprovadoAplicacao.getInstance().filtroRevisao.setDataInicioAgendada(null);
                            break;
                        case 9:
                            AprovadoAplicacao.getInstance().filtroRevisao.setDataInicioConcluida(null);
                            break;
                    }
		        }
		        
                // Rebuilds the filter from the shared state just written and, with false, starts a
                // reload.
                carregarPeriodo(semCarregamento);
		        break;

		    case DIALOG_DATA_FINAL:
		        // DIALOG_DATA_FINAL - se a Data foi selecionada
		        if (resultCode == Activity.RESULT_OK) {
		    		// Exibe a data selecionada como data final
		    		Date dataSelecionada = (Date) (data.getSerializableExtra("YearDataDatePickerFragment"));

                    if (dataFinal == null) {

                        // Mirrors the start-date case: only a previously empty end takes the
                        // current hour and minute.
                        dataFinal = Calendar.getInstance();

                        // Atribuir hora para preservar
                        dataSelecionada.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                        dataSelecionada.setMinutes(dataFinal.get(Calendar.MINUTE));
                    }

                    dataFinal.setTime(dataSelecionada);

                    // Ajusta a data inicial quando for maior que a data final
                    if (dataInicio != null && dataFinal.getTimeInMillis() < dataInicio.getTimeInMillis()) {
                        // A chosen end before the start pulls the start back to the end's instant
                        // and updates its button and the shared start.
                        dataInicio.setTime(new Date(dataFinal.getTimeInMillis()));
                        btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));

			    		DataCalendario dataFiltro = new DataCalendario(dataInicio);
			    		AprovadoAplicacao.getInstance().filtroRevisao.setDataInicio(dataFiltro);
					}

		            btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));
		    		DataCalendario dataFiltro = new DataCalendario(dataFinal);
		    		AprovadoAplicacao.getInstance().filtroRevisao.setDataFinal(dataFiltro);

                    // Saved per type for the same reason as the start date: carregarPeriodo
                    // restores the general end from these fields.
                    switch (paginaPeriodo.getTipoPeriodo()) {
                        case 8:
                            AprovadoAplicacao.getInstance().filtroRevisao.setDataFinalAgendada(new DataCalendario(dataFinal));
                            break;
                        case 9:
                            AprovadoAplicacao.getInstance().filtroRevisao.setDataFinalConcluida(new DataCalendario(dataFinal));
                            break;
                    }

		        // DIALOG_DATA_FINAL Limpar - excluiu a Data selecionada
		        } else if (resultCode == Activity.RESULT_CANCELED) {
		    		// Clearing removes the upper bound; the button shows FORMATO_DATA_MAXIMA and
		    		// the shared and per-type end become null.
		    		dataFinal = null;
		            btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);
		    		AprovadoAplicacao.getInstance().filtroRevisao.setDataFinal(null);

                    switch (paginaPeriodo.getTipoPeriodo()) {
                        case 8:
                            AprovadoAplicacao.getInstance().filtroRevisao.setDataFinalAgendada(null);
                            break;
                        case 9:
                            AprovadoAplicacao.getInstance().filtroRevisao.setDataFinalConcluida(null);
                            break;
                    }
		        }
                carregarPeriodo(semCarregamento);
		        break;

            // Request code 12 runs the same delayed share as the menu item and does not rebuild or
            // reload.
            case 12: // Compartilha o item da tela
                Toast.makeText(getActivity(), getActivity().getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        compartilharItem();
                    }
                }, 100);

                break;
	    }
	}

    // Carrega os dados da lista de revisões
    private class CarregandoTask extends AsyncTask<Boolean, Integer, ArrayList<RevisaoAgendadaCategoriaLista>> {
    	/**
    	 * Holds the filtro in use when the task was made; since carregarPeriodo assigns a new
    	 * object to the outer field, a later rebuild does not change what this task queries.
    	 */
    	private final ListaFiltroRevisao filtro;
    	private RevisaoListarItem telaFragmento;

    	public CarregandoTask(RevisaoListarItem telaFragmento, ListaFiltroRevisao filtro) {
    		this.telaFragmento= telaFragmento;
    		this.filtro = filtro;
    	}

        /**
         * Runs off the main thread. Both the query and the adapter are built here; the adapter
         * goes into the outer field and is bound only in onPostExecute. Any exception, including a
         * null activity if the fragment has detached, returns null and raises the shared error
         * flag.
         */
        protected ArrayList<RevisaoAgendadaCategoriaLista> doInBackground(Boolean... sem_carregamento_progressbar) {

        	ArrayList<RevisaoAgendadaCategoriaLista> categorias;

        	try {

	        	FragmentActivity activity = getActivity();
	    		RevisaoBus rsn = new RevisaoBus(activity.getApplicationContext());

                // Retorna a lista carregada, de acordo com o usuário possuir ou não o Aprovado Revisão
	            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
	            	categorias = rsn.Listar(filtro);
            	} else {
	            	categorias = rsn.ListarBloqueado(filtro);
	            }

                // Only period type 7 passes false as the adapter's isAdapterPeriodoCompleto.
                boolean isAdapterPeriodoCompleto = filtro.getPeriodoTipo() != 7;
                adapter = new RevisaoListarItemAdapter(getActivity(), categorias, isAdapterPeriodoCompleto, filtro);

                // Atualiza a tela ativa no MenuAplicacao para verificar e exibir a página com o conteudo alterado
                MenuAplicacao.getInstance().idTelaAtiva = paginaPeriodo.getIdTela();
	        	return categorias;

	        } catch (Exception e) {
	      	  	// On failure the outer adapter keeps whatever the previous successful load put
	      	  	// there, or null if none did.
	      	  	UtilitarioAplicacao.getInstance();
	      	  	// Accessed through the class name, so this is a static field; the read through
	      	  	// getInstance() in onPostExecute refers to the same field.
	      	  	UtilitarioAplicacao.ocorreuErroTenteNovamente = true;
        	}
			return null;
        }

        @Override
        protected void onPostExecute(ArrayList<RevisaoAgendadaCategoriaLista> categorias) {

        	// telaFragmento is always the fragment passed in carregarDados, so the activity check
        	// is what skips UI updates after the fragment has detached.
        	if (telaFragmento != null && getActivity() != null) {
        		Log.i("RevisaoListarItem", "onPostExecute " + filtro.getPeriodoTipo());

                lista.setAdapter(adapter);

                // A failed load arrives as null and is treated as an empty result, so the loop and
                // size check below have a list to work on and the empty message is shown.
                if (categorias == null) {
                    categorias = new ArrayList<>();
                }

                // Expands every group, so three categories expand groups 0, 1 and 2 and all items
                // show without tapping.
                for (int index = 0; index < categorias.size(); index++) {
                    lista.expandGroup(index);
                }

                // Exibe a lista se houver revisões e oculta a mensagem de lista vazia
                if (categorias != null && categorias.size() > 0) {
                    lista.setVisibility(View.VISIBLE);
                    svListaVazia.setVisibility(View.GONE);

                // Oculta a lista e exibe a mensagem de nenhuma revisão para o período
                } else {
                    lista.setVisibility(View.GONE);
                    svListaVazia.setVisibility(View.VISIBLE);

                    // Only types 7, 8 and 9 set the empty message; any other type keeps whatever
                    // text the view already had.
                    switch (filtro.getPeriodoTipo()) {
                        case 7:
                            tvSemRevisoesListaVazia.setText(R.string.revisao_msg_lista_vazia_pendentes);
                            break;
                        case 8:
                            tvSemRevisoesListaVazia.setText(R.string.revisao_msg_lista_vazia_agendadas);
                            break;
                        case 9:
                            tvSemRevisoesListaVazia.setText(R.string.revisao_msg_lista_vazia_concluidas);
                            break;
                    }
                }

        		// Hidden in both the filled and empty cases, but only when the activity check
        		// above passed.
        		lyCarregando.setVisibility(View.GONE);

        		// Limpa o indicador de erro do carregamento
        		if (UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente) {
        			// The shared error flag is reset after each load whose result is shown here.
        			UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente = false;
        		}
        	}
       }
    }
    
}

/*
 * Shows pending study reviews in two tabs, today and overdue, as swipeable cards, and offers a
 * link to the review store when the user lacks the review product. A caller must call setActivity
 * before carregarRevisoes, because the background task uses the activity to build RevisaoBus and
 * onPostExecute stops early while it is null. carregarRevisoes hides the empty-state views and
 * starts a new task. The task fills the static lists off the main thread, then updates the tab
 * labels, which tabs are enabled, the banner and the ViewPager2 adapter for whichever tab is
 * checked.
 */
package com.velreno.aprovado.controllers.extras.inicio;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.controllers.adapter.RevisaoAgendadaCardFragmentPagerAdapter;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltroRevisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaItemLista;

import java.util.ArrayList;
import java.util.Calendar;

/* Classe para apresentar as Revisões */
public class RevisaoAgendadaCards extends RelativeLayout {
    /**
     * These static fields are shared by every instance of the class. They are written in
     * doInBackground and read back in onPostExecute, which is how the overdue list reaches the UI
     * alongside the returned list.
     */
    static ArrayList<RevisaoAgendadaItemLista> revisoesHoje;
    static ArrayList<RevisaoAgendadaItemLista> revisoesAtrasadas;
    /**
     * Taken from the active user's products on each load. It chooses between the real filtered
     * lists and the locked lists, and it drives the banner and whether the tabs are enabled.
     */
    static boolean usuarioPossuiPacote;
    /* Lista de revisões */
    private ViewPager2 vpListaRevisoes;
    private RadioButton rbRevisaoHoje;
    private RadioButton rbRevisaoAtrasada;
    /* Adapter de Revisão */
    private RevisaoAgendadaCardFragmentPagerAdapter adapterRevisoes;
    private ImageView listaVazia;
    private TextView tvSemRevisoesHoje;
    private TextView tvSemRevisoesAtrasadas;
    private RelativeLayout rvDisponivelPacRevisao;
    private TextView lknRevisaoSaibaMais;

    /**
     * Both tabs share this listener and reload with isInicializando false, so a click never
     * triggers the automatic switch to the overdue tab. The list shown then follows whichever tab
     * is checked.
     */
    private View.OnClickListener carregarRevisoesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            carregarRevisoes(false);
        }
    };

    /* Página que pertence */
    private FragmentActivity activity;

    /* View Usada */
    private View vwTela;

    /* Método Construtores */
    public RevisaoAgendadaCards(Context context) {
        super(context);
        init();
    }

    public RevisaoAgendadaCards(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevisaoAgendadaCards(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /* Inicia o Widget na página */
    private void init() {
        /* Carrega a página */
        vwTela = inflate(getContext(), R.layout.revisao_agendada_cards, this);
        /* Carrega Lista de Revisões */
        vpListaRevisoes = vwTela.findViewById(R.id.vpListaRevisoes);
        rbRevisaoHoje = vwTela.findViewById(R.id.rbRevisaoHoje);
        rbRevisaoAtrasada = vwTela.findViewById(R.id.rbRevisaoAtrasada);
        listaVazia = vwTela.findViewById(R.id.listaVazia);
        tvSemRevisoesHoje = vwTela.findViewById(R.id.tvSemRevisoesHoje);
        tvSemRevisoesAtrasadas = vwTela.findViewById(R.id.tvSemRevisoesAtrasadas);
        rvDisponivelPacRevisao = vwTela.findViewById(R.id.rvDisponivelPacRevisao);
        lknRevisaoSaibaMais = vwTela.findViewById(R.id.lknRevisaoSaibaMais);
        // Today is checked by default, so the first load shows today's list unless the overdue
        // switch in onPostExecute applies.
        rbRevisaoHoje.setChecked(true);
        rbRevisaoHoje.setOnClickListener(carregarRevisoesOnclick);
        rbRevisaoAtrasada.setOnClickListener(carregarRevisoesOnclick);
    }

    /* Define a página que pertence e o link para a loja de revisão */
    public void setActivity(FragmentActivity activity) {
        // The stored activity is used later as the context for RevisaoBus, for string lookups and
        // for the adapter.
        this.activity = activity;

        // The link sends the user to the review store menu entry through MenuAplicacao, passing
        // the home menu item as the current item.
        lknRevisaoSaibaMais.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Chamando a classe de menu para assumir a posição de acessar o menu em questão */
                MenuAplicacao.getInstance().selecionarItemMenu(activity.getString(R.string.menu_item_inicio), R.id.nav_loja_revisao, activity);
            }
        });
    }

    /* Função para se Carregar as Revisões */
    public void carregarRevisoes(boolean isInicializando) {
        // The empty-state views are hidden before each reload so an earlier empty message doesn't
        // linger. onPostExecute shows them again only when the selected tab's list is null or
        // empty.
        tvSemRevisoesHoje.setVisibility(View.GONE);
        tvSemRevisoesAtrasadas.setVisibility(View.GONE);
        listaVazia.setVisibility(View.GONE);

        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        CarregarRevisoesAgendadasTask carregarRevisoesAgendadasTask = new CarregarRevisoesAgendadasTask(isInicializando);
        carregarRevisoesAgendadasTask.execute(true);
    }

    /* Converte dp em pixels */
    public static float dpToPixels(int dp, Context context) {
        // For example, 2 dp at a density of 2.0 gives 4.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /* Método que Complementa e Interage com a Opção de Revisão Clicada */
    private class RevisaoAgendadaCardItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {

        }
    }

    /* Task que carrega as revisões de hoje e as atrasadas */
    private class CarregarRevisoesAgendadasTask extends AsyncTask<Boolean, Integer, ArrayList<RevisaoAgendadaItemLista>> {

        /**
         * This is true only for the first load. It allows onPostExecute to switch to the overdue
         * tab when today has no reviews.
         */
        private final boolean isInicializando;

        public CarregarRevisoesAgendadasTask(boolean isInicializando) {
            this.isInicializando = isInicializando;
        }

        @Override
        protected ArrayList<RevisaoAgendadaItemLista> doInBackground(Boolean... params) {
            // This runs on a background thread, so it must not touch views. Only the static fields
            // are set here.
            RevisaoBus reb = new RevisaoBus(activity);
            usuarioPossuiPacote = AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);
            if (usuarioPossuiPacote) {
                ListaFiltroRevisao revisaoFilter = new ListaFiltroRevisao();
                Calendar calendar = Calendar.getInstance();

                //Filtro - Trazer as revisões pendentes de hoje
                //--------------------------------------------------------------------------------------------------
                //Define o tipo do filtro
                revisaoFilter.definirFiltroRevisaoPendente();
                //Definindo a navegação do filtro
                revisaoFilter.setDataInicio(new DataCalendario(calendar.getTimeInMillis()).inicio());
                // The today filter uses the inicio() to fim() range of a DataCalendario built from
                // the current time, limited to pending reviews.
                revisaoFilter.setDataFinal(new DataCalendario(calendar.getTimeInMillis()).fim());
                revisaoFilter.setSituacao(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE);
                //--------------------------------------------------------------------------------------------------

                //Filtro - Trazer todas as revisões pendentes atrasadas
                //--------------------------------------------------------------------------------------------------
                //Data final: fim do dia anterior
                DataCalendario dataCalendario = new DataCalendario(calendar.getTimeInMillis()).addDays(-1).fim();

                // The overdue filter uses the same pending type and situation as today's filter.
                // Its start date is null and its end is fim() of the previous day.
                ListaFiltroRevisao revisaoFilterRetroagindo = new ListaFiltroRevisao();
                //Define o tipo do filtro
                revisaoFilterRetroagindo.definirFiltroRevisaoPendente();
                //Definindo a navegação do filtro
                revisaoFilterRetroagindo.setDataInicio(null);
                revisaoFilterRetroagindo.setDataFinal(dataCalendario);
                revisaoFilterRetroagindo.setSituacao(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE);
                //--------------------------------------------------------------------------------------------------

                //Lista de Revisões pendentes de hoje
                revisoesHoje = reb.Listar(revisaoFilter, true);
                //Lista de Revisões pendentes atrasadas
                revisoesAtrasadas = reb.Listar(revisaoFilterRetroagindo, true);
            } else {
                usuarioPossuiPacote = false;
                // Without the product, the lists come from ListarBloqueado with 3 and 1 as
                // arguments. onPostExecute shows them with the tabs disabled and the store banner
                // visible.
                revisoesHoje = reb.ListarBloqueado(3);
                revisoesAtrasadas = reb.ListarBloqueado(1);
            }
            // Only today's list is passed to onPostExecute. The overdue list is read there from
            // the static field.
            return revisoesHoje;
        }

        @Override
        protected void onPostExecute(ArrayList<RevisaoAgendadaItemLista> revisoesAgendadasHoje) {
            /* Testa página foi destruída ja */
            if (activity == null) return;
            try {
                // With the product, the store banner is hidden and both tabs can be clicked.
                // Otherwise the banner is shown and both tabs are disabled.
                if (usuarioPossuiPacote) {
                    rvDisponivelPacRevisao.setVisibility(GONE);
                    rbRevisaoHoje.setEnabled(true);
                    rbRevisaoAtrasada.setEnabled(true);
                } else {
                    usuarioPossuiPacote = false;
                    rvDisponivelPacRevisao.setVisibility(VISIBLE);
                    rbRevisaoHoje.setEnabled(false);
                    rbRevisaoAtrasada.setEnabled(false);
                }

                // Each tab label gets the list size in parentheses, for example "(5)". A null list
                // shows "(0)".
                rbRevisaoHoje.setText(new StringBuilder().append(activity.getString(R.string.revisao_hoje))
                        .append(" (").append(revisoesAgendadasHoje != null ? revisoesAgendadasHoje.size() : "0").append(")").toString());

                rbRevisaoAtrasada.setText(new StringBuilder().append(activity.getString(R.string.revisao_atrasadas))
                        .append(" (").append(revisoesAtrasadas != null ? revisoesAtrasadas.size() : "0").append(")").toString());

                // For example, on the first load with 0 reviews today and 2 overdue, the overdue
                // tab is checked. The later click reloads never do this.
                if (isInicializando && (revisoesAgendadasHoje == null || revisoesAgendadasHoje.size() == 0)
                        && revisoesAtrasadas != null && revisoesAtrasadas.size() > 0) {
                    rbRevisaoAtrasada.setChecked(true);
                }

                activity.getSupportFragmentManager();

                // The checked tab is set in bold, and the adapter is built from that tab's list
                // with a 2 dp value converted to pixels. A null or empty list also shows that
                // tab's message and the empty image.
                if (rbRevisaoHoje.isChecked()) {
                    rbRevisaoHoje.setTypeface(null, Typeface.BOLD);
                    rbRevisaoAtrasada.setTypeface(null, Typeface.NORMAL);
                    adapterRevisoes = new RevisaoAgendadaCardFragmentPagerAdapter(activity, dpToPixels(2, activity), revisoesAgendadasHoje, usuarioPossuiPacote);
                    if (revisoesAgendadasHoje == null || revisoesAgendadasHoje.size() == 0) {
                        tvSemRevisoesHoje.setVisibility(View.VISIBLE);
                        listaVazia.setVisibility(View.VISIBLE);
                    }
                } else {
                    rbRevisaoAtrasada.setTypeface(null, Typeface.BOLD);
                    rbRevisaoHoje.setTypeface(null, Typeface.NORMAL);
                    adapterRevisoes = new RevisaoAgendadaCardFragmentPagerAdapter(activity, dpToPixels(2, activity), revisoesAtrasadas, usuarioPossuiPacote);
                    if (revisoesAtrasadas == null || revisoesAtrasadas.size() == 0) {
                        tvSemRevisoesAtrasadas.setVisibility(View.VISIBLE);
                        listaVazia.setVisibility(View.VISIBLE);
                    }
                }

                if (adapterRevisoes != null) {
                    vpListaRevisoes.setAdapter(adapterRevisoes);

                    // Turning off clipping, together with the side padding set below, lets the
                    // neighboring cards show at the edges.
                    vpListaRevisoes.setClipToPadding(false);
                    vpListaRevisoes.setClipChildren(false);
                    // Up to 3 pages on each side of the current one stay attached.
                    vpListaRevisoes.setOffscreenPageLimit(3);

                    // The first child of ViewPager2 is its internal RecyclerView. Turning off
                    // overscroll there removes the edge glow when swiping.
                    vpListaRevisoes.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

                    // The card spacing dimension is used as both the left and the right padding,
                    // with a page margin of 0.
                    int pxLastItemMargin = (int) getResources().getDimension(R.dimen.espacamento_cardview);
                    showHorizontalPreview(vpListaRevisoes, pxLastItemMargin, pxLastItemMargin, 0);
                }
            } catch (Exception e) {
                // Any exception while updating the views is logged and recorded in Crashlytics
                // instead of crashing the screen. The views may be left partly updated.
                FirebaseCrashlytics.getInstance().log("InicioAba - carregarRevisoes");
                Log.i("[REVISAO]", "Exception InicioAba - carregarRevisoes");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * Applies the side padding in pixels, converts pageMargin from dp to pixels and sets it as
         * a MarginPageTransformer. A value of 0 gives no gap between pages.
         */
        public void showHorizontalPreview(ViewPager2 viewPager, int leftPadding, int rightPadding, int pageMargin) {
            viewPager.setPadding(leftPadding, 0, rightPadding, 0);

            int pxPageMargin = (int) dpToPixels(pageMargin, activity);
            viewPager.setPageTransformer(new MarginPageTransformer(pxPageMargin));
        }
    }


}

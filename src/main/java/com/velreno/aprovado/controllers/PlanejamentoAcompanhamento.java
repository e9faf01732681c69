/*
 * Study-plan screen inside the menu shell. onCreate makes sure a shared ListaFiltro exists, wires
 * the edit button for owners of the plan product, builds the pager adapter and links the tabs to
 * the pager. Selecting a tab copies that page's screen id and period type into MenuAplicacao and
 * the filter, then refreshes the adapter. Sync, data-listing and purchase events all lead into
 * atualizarDados, which sets the adapter again and publishes queued errors. onResume hides the
 * footer ad area each time the screen comes to the front.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.PlanejamentoAcompanhamentoPaginaItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.controllers.extras.SlidingTabLayout;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Study plan screen: a pager with one PlanejamentoAcompanhamentoItem page per period (day, week,
 * month, custom...). The pages read the period's dates from the filter kept on the application
 * instance, and show or hide the shell's edit button, which opens the plan editor.
 */
public class PlanejamentoAcompanhamento extends ActivityComMenu {

    private SlidingTabLayout tabs;
    private ViewPager vwPaginas;
    private FloatingActionButton fabEditar;
    /**
     * Built by carregarDadosTela and reused by the tab listener and atualizarDados.
     */
    private PlanejamentoAcompanhamentoPaginaItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planejamento_acomp);

        // Marks this screen's item in the shell's drawer; navigationView comes from
        // ActivityComMenu.
        navigationView.setCheckedItem(R.id.nav_planejamento_estudos);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        vwPaginas = (ViewPager) findViewById(R.id.vwPaginas);
        // fabEditar belongs to the shell layout; the pages decide its visibility.
        fabEditar = (FloatingActionButton) findViewById(R.id.fabEditar);

        // The filter outlives this screen. The pages take their period dates from its current
        // date, so it starts on today.
        if (AprovadoAplicacao.getInstance().filtroPlanejamento == null) {
            AprovadoAplicacao.getInstance().filtroPlanejamento = new ListaFiltro();
            AprovadoAplicacao.getInstance().filtroPlanejamento.definirFiltroDiario();
        }

        // Without the plan product, the edit button gets no click listener and no animation.
        if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
            fabEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the page's edit button: the editor loads the stored plan.
                    AprovadoAplicacao.getInstance().setPlanejamentoCadastro(null);
                    Intent intent = new Intent(PlanejamentoAcompanhamento.this, PlanejamentoCadastrarEditar.class);
                    startActivity(intent);
                }
            });
            fabEditar.startAnimation(AprovadoAplicacao.getInstance().getAnimacaoBotao(this));
        }

        // The adapter must exist before any tab selection, because onPageSelected calls
        // adapter.notifyDataSetChanged.
        carregarDadosTela();

        tabs.setBackgroundColor(getResources().getColor(R.color.tabBackground));
        tabs.setDistributeEvenly(true);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabIndicador));
        tabs.setHorizontalFadingEdgeEnabled(false);
        tabs.setHorizontalScrollBarEnabled(false);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The filter is read again on each selection because it lives on the application
                // instance.
                ListaFiltro filtro = AprovadoAplicacao.getInstance().filtroPlanejamento;
                ArrayList<PaginaPeriodo> paginas = AprovadoConfiguracao.getInstance().getPaginasPlanejamento();
                // Only a page inside the configured list changes the active screen id and the
                // filter's period type.
                if (filtro != null && paginas != null && position < paginas.size()) {
                    // Example: selecting position 1 with a three-page list copies page 1's screen
                    // id and period type, while position 3 or more changes neither but still
                    // refreshes the adapter.
                    MenuAplicacao.getInstance().idTelaAtiva = paginas.get(position).getIdTela();
                    filtro.setPeriodoTipo(paginas.get(position).getTipoPeriodo());
                }

                // Runs even when the filter was not updated, so the pages refresh on every
                // selection.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Linked only after carregarDadosTela has given the pager its adapter.
        tabs.setViewPager(vwPaginas);

        setTitle(getString(R.string.menu_item_planejamento_estudos));
    }

    /**
     * The pager adapter is rebuilt from getPaginasPlanejamento(true), replacing any previous one.
     */
    private void carregarDadosTela() {
        // The adapter gets the list from getPaginasPlanejamento(true), while the tab listener
        // indexes the list from getPaginasPlanejamento().
        adapter = new PlanejamentoAcompanhamentoPaginaItemAdapter(
                getSupportFragmentManager(), this, AprovadoConfiguracao.getInstance().getPaginasPlanejamento(true));

        vwPaginas.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is handled by the pages, and only for owners of the plan product.
        if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
            getMenuInflater().inflate(R.menu.lista_sem_filtro_compartilhar, menu);
        }
        // Returning true shows the options menu even when nothing was inflated, which leaves it
        // empty for users without the product.
        return true;
    }

    /**
     * Handles SincronizacaoEvent and is also called with null by the three handlers below, so it
     * must never read event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarDados(SincronizacaoEvent event) {
        // Setting the same adapter again makes the pager rebuild its pages with the new data.
        if (adapter != null && vwPaginas != null) {
            adapter.notifyDataSetChanged();
            vwPaginas.setAdapter(adapter);
        }

        // Checks the queue first, so nothing is published when there are no error messages.
        if (UtilitarioAplicacao.getInstance().possuiMensagensErro()) {
            UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));
        }
    }

    /**
     * These three handlers ignore their event's contents and pass null to atualizarDados.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event) {
        atualizarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event) {
        Log.i("Admob", "PlanejamentoAcompanhamento carregarObterCompras");
        atualizarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event) {
        atualizarDados(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The footer ad is not shown on this screen; its margin is removed too.
        if (lnRodapeAnuncio != null) {
            // abaConteudo and lnRodapeAnuncio are shell views from ActivityComMenu, and
            // abaConteudo's layout params must be MarginLayoutParams for this cast.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();

            lnRodapeAnuncio.setVisibility(View.GONE);
            // A zero bottom margin lets the content fill the space the hidden footer used.
            params.bottomMargin = 0;
            // Setting the params again makes the changed margin trigger a new layout.
            abaConteudo.setLayoutParams(params);
        }
    }
}

/*
 * Shows study-tracking pages for study types as tabs backed by a ViewPager, narrowed by a subject
 * spinner and a content spinner. The filter lives in the shared ListaFiltro held in
 * AprovadoAplicacao.getInstance().filtroTipoEstudo. onCreate restores the filter, the tab and
 * spinner listeners write to it, and the pages are rebuilt through notifyDataSetChanged and
 * setAdapter after each change. carregarRecursosPremium checks whether the active user owns the
 * exercise-registration product. Owners get the new-activity button and the subject list; other
 * users get an offer panel instead. EventBus events rerun that check and reload the pages.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.AcompanhamentoTipoEstudoItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.controllers.extras.SlidingTabLayout;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AcompanhamentoTipoEstudo extends ActivityComMenu {

    /**
     * Built once in onCreate and reused; the tab listener, the content spinner and atualizarDados
     * all refresh it and set it on vwPaginas again.
     */
    private AcompanhamentoTipoEstudoItemAdapter adapter ;
    private SlidingTabLayout tabs;
    private ViewPager vwPaginas;

    private FloatingActionButton fabNovo;
    RelativeLayout rvDisponivelRegistro ;
    private Usuario usuario;

    /**
     * Current subject. It is restored from the shared filter in onCreate and used by
     * CarregarMaterias to find its spinner position by id.
     */
    private Materia materiaSelecionada  ;
    /**
     * Current content. CarregarConteudos replaces it on every load and keeps the old one only to
     * select it again.
     */
    private Conteudo conteudoSelecionado  ;
    private Spinner spMateria ;
    private Spinner spConteudo ;
    /**
     * Copies of the user's subjects, each with an "all subjects" entry and "all contents" entries
     * added. It is left empty for users without the product.
     */
    private ArrayList<Materia> materias;

    /**
     * The first item-selected callback comes from the spinner's own setup and is skipped with this
     * flag. It is never reset, so only the very first content selection is skipped.
     */
    boolean spConteudoJaInicializou = false ;
    boolean spTipoEstudoJaInicializou = false ;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acomp_tipo_estudo);

        //<editor-fold desc="Configurar Interface">
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        vwPaginas = (ViewPager) findViewById(R.id.vwPaginas);
        spMateria = (Spinner) findViewById(R.id.spMateria);
        spConteudo = (Spinner) findViewById(R.id.spConteudo);
        fabNovo = (FloatingActionButton) findViewById(R.id.fabNovo);

        // <editor-fold desc="Carregar último filtro">
        if (AprovadoAplicacao.getInstance().filtroTipoEstudo == null) {
            AprovadoAplicacao.getInstance().filtroTipoEstudo = new ListaFiltro();
            AprovadoAplicacao.getInstance().filtroTipoEstudo.definirFiltroDiario();
        } else {
            if (AprovadoAplicacao.getInstance().filtroTipoEstudo.getMateria() != null && AprovadoAplicacao.getInstance().filtroTipoEstudo.getMateria().getId() > 0) {
                materiaSelecionada  = AprovadoAplicacao.getInstance().filtroTipoEstudo.getMateria() ;
            }
            if (AprovadoAplicacao.getInstance().filtroTipoEstudo.getConteudo() != null && AprovadoAplicacao.getInstance().filtroTipoEstudo.getConteudo().getId() > 0) {
                conteudoSelecionado  = AprovadoAplicacao.getInstance().filtroTipoEstudo.getConteudo() ;
            }
        }
        // </editor-fold>

        adapter = new AcompanhamentoTipoEstudoItemAdapter(getSupportFragmentManager(), this, AprovadoConfiguracao.getInstance().getPaginasTipoEstudo(true));
        vwPaginas.setAdapter(adapter);

        rvDisponivelRegistro = (RelativeLayout) findViewById(R.id.rvDisponivelRegistro);

        // Must run after the views are bound and after materiaSelecionada and conteudoSelecionado
        // are restored, because it builds the spinners from them.
        carregarRecursosPremium();

        tabs.setBackgroundColor(getResources().getColor(R.color.tabBackground));
        tabs.setDistributeEvenly(true);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabIndicador));// Set a custom tab color
        tabs.setHorizontalFadingEdgeEnabled(false) ;
        tabs.setHorizontalScrollBarEnabled(false) ;
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Maps the tab index to its PaginaPeriodo and stores that page's screen id and
                // period type. The size check skips this when the index is beyond the page list,
                // but notifyDataSetChanged still runs.
                ListaFiltro flt = AprovadoAplicacao.getInstance().filtroTipoEstudo ;
                ArrayList<PaginaPeriodo> pgs = AprovadoConfiguracao.getInstance().getPaginasTipoEstudo() ;
                if (flt != null && pgs != null && arg0 < pgs.size()) {
                    MenuAplicacao.getInstance().idTelaAtiva = pgs.get(arg0).getIdTela() ;
                    flt.setPeriodoTipo(pgs.get(arg0).getTipoPeriodo());
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(vwPaginas);

        setTitle(getString(R.string.menu_item_acomp_tipo_estudo));

        // <editor-fold desc="Anúncio">
        AnuncioAplicacao.getInstance().exibirBannerRodape(false)  ;
        // lnRodapeAnuncio comes from ActivityComMenu; the footer ad area is hidden on this screen.
        lnRodapeAnuncio.setVisibility(View.GONE);
        // </editor-fold>

        //</editor-fold>
    }

    /**
     * Decides which UI the user sees from product ownership, then fills the subject spinner. It
     * can run again from atualizarDados, so each run rebuilds materias and the listeners from
     * scratch.
     */
    private void carregarRecursosPremium() {

        // <editor-fold desc="Remover o padding das páginas para usuários PRO">
        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            vwPaginas.setPadding(0, 0, 0, 0);
        }
        // </editor-fold>

        // <editor-fold desc="Válidar se o usuário possuí produto registro de atividades neste tipo de estudo">
        usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo() ;
        // Users without the product on either platform get an empty subject list and the offer
        // panel. The "learn more" link closes this screen and opens the matching store menu item.
        if (!usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)){
            fabNovo.setVisibility(View.GONE);
            materias = new ArrayList<>();

            TextView lknPacRegistroSaibaMais = (TextView) findViewById(R.id.lknPacRegistroSaibaMais);
            lknPacRegistroSaibaMais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_acomp_tipo_estudo), R.id.nav_loja_regexerc_tipoest, AcompanhamentoTipoEstudo.this);
                }
            });

            rvDisponivelRegistro.setVisibility(View.VISIBLE);
        } else {
            rvDisponivelRegistro.setVisibility(View.GONE);

            fabNovo.setVisibility(View.VISIBLE);
            fabNovo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen is finished first, then the menu opens the start-activity item.
                    finish();
                    MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_acomp_tipo_estudo), R.id.nav_iniciar_atividade, AcompanhamentoTipoEstudo.this);
                }
            });
            fabNovo.startAnimation(AprovadoAplicacao.getInstance().getAnimacaoBotao(this));


            // <editor-fold desc="Carregar lista de matérias">
            ArrayList<Materia> lstMat = new MateriaBus(this).Listar();
            materias = new ArrayList<>();
            for (int m = 0; m < lstMat.size(); m++) {
                Materia mat = new Materia();
                ArrayList<Conteudo> lstCon = lstMat.get(m).getConteudos();
                ArrayList<Conteudo> lstCon2 = new ArrayList<>();
                lstCon2.addAll(lstCon);

                mat.setId(lstMat.get(m).getId());
                mat.setNome(lstMat.get(m).getNome());
                mat.setCor(lstMat.get(m).getCor());
                mat.setConteudos(lstCon2);
                materias.add(mat);

            }
            // </editor-fold>

            spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // <editor-fold desc="Carregar conteúdos">
                    if (arg2 != 0) { // 0 - Todas (as matérias), caso contrário obter a matéria selecionada
                        Materia mat = (Materia) (arg0.getItemAtPosition(arg2));
                        // A null item is treated like a blank subject, and the content selection
                        // is cleared with it.
                        if (mat == null) {
                            mat = new Materia();
                            conteudoSelecionado = new Conteudo();
                        }
                        materiaSelecionada = mat;
                        CarregarConteudos();
                    } else {
                        materiaSelecionada = new Materia();
                        conteudoSelecionado = new Conteudo();
                        CarregarConteudos();
                    }
                    // </editor-fold>

                    // <editor-fold desc="Persistir filtro">
                    if (conteudoSelecionado == null || conteudoSelecionado.getId() == 0) {
                        AprovadoAplicacao.getInstance().filtroTipoEstudo.setMateria(materiaSelecionada);
                    }
                    // </editor-fold>
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
        }
        // </editor-fold>

        CarregarMaterias();
    }

    /**
     * Finds the first page whose period type equals the filter's period type, records its screen
     * id and moves the pager there. For example, if the second page matches, setCurrentItem(1) is
     * called. If nothing matches, the pager stays put.
     */
    public void selecionarPaginaFiltro() {
        // Redircionar para a página correspondente com o período definido na variável do tipo de período (sempre diário, semanal, mensal ou por período)
        ListaFiltro flt = AprovadoAplicacao.getInstance().filtroTipoEstudo ;
        ArrayList<PaginaPeriodo> pgs = AprovadoConfiguracao.getInstance().getPaginasTipoEstudo() ;

        if (flt != null && pgs != null) {
            for (int p = 0; p < pgs.size(); p++) {
                if (pgs.get(p).getTipoPeriodo() == flt.getPeriodoTipo()) {
                    MenuAplicacao.getInstance().idTelaAtiva = pgs.get(p).getIdTela() ;

                    vwPaginas.setCurrentItem(p);
                    break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    //<editor-fold desc="Carregar filtros">
    public void CarregarMaterias() {
        int idxMaterias = -1;
        if (materias == null) {
            materias = new ArrayList<Materia>();
        }

        for (int m = 0; m < materias.size(); m++) {
            Materia tpPer = materias.get(m);

            if (tpPer != null) {
                // Marcar sem conteúdos se não tiver nenhum conteúdo e já adicionar a opção todos
                if (tpPer.getConteudos() == null)
                    tpPer.setConteudos(new ArrayList<Conteudo>());
                if (tpPer.getConteudos().size() == 0 || tpPer.getConteudos().size() > 0 && tpPer.getConteudos().get(0).getId() > 0) {
                    tpPer.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));
                }

                // Matching is by id, because materiaSelecionada may be a different object from the
                // list item.
                if (materiaSelecionada != null && tpPer.getId() == materiaSelecionada.getId()) {
                    idxMaterias = m;
                }
            }
        }

        // Marcar sem matérias se não tiver nenhuma matéria e já adicionar a opção todas
        if (materias.size() == 0 || materias.size() > 0 && materias.get(0).getId() > 0) {
            Materia tpPer = new Materia(getString(R.string.materia_todas_materias_resumido)) ;
            tpPer.setConteudos(new ArrayList<Conteudo>());
            tpPer.getConteudos().add(0 , new Conteudo(getString(R.string.conteudo_todos_conteudos)));
            materias.add(0, tpPer);
            if (idxMaterias >= 0)
                idxMaterias++ ;
        }

        ArrayAdapter<Materia> dataAdapter = new ArrayAdapter<Materia>(this, android.R.layout.simple_spinner_item, materias);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMateria.setAdapter(dataAdapter);

        // Carregar matéria selecionada
        if (idxMaterias >= 0) {
            spMateria.setSelection(idxMaterias);
            CarregarConteudos();
        }
    }

    /**
     * Fills the content spinner from materiaSelecionada's own list. The "all contents" entry is
     * added to that list itself, and with no subject an empty list gets only that entry.
     */
    public void CarregarConteudos() {
        // Carregar conteúdos
        List<Conteudo> lstCont = null ;
        if (materiaSelecionada!= null)
            lstCont = materiaSelecionada.getConteudos();
        if (lstCont == null)
            lstCont = new ArrayList<Conteudo>();

        // Marcar sem conteúdo se não tiver nenhum conteúdo e já adicionar a opção todos
        if (lstCont.size() == 0 || lstCont.size() > 0 && lstCont.get(0).getId() > 0) {
            lstCont.add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));
        }

        // conteudoSelecionado is replaced here on every load. The previous content is kept so it
        // can be re-selected below if it belongs to this list.
        Conteudo conteudoRestaurar = conteudoSelecionado != null ? conteudoSelecionado : new Conteudo();
        conteudoSelecionado  = new Conteudo() ;

        ArrayAdapter<Conteudo> adapCont = new ArrayAdapter<Conteudo>(this, android.R.layout.simple_spinner_item, lstCont);
        adapCont.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spConteudo.setAdapter(adapCont);
        spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Conteudo cont ;

                // Position 0 is the "all contents" entry, stored as a blank Conteudo.
                if (arg2 > 0) {
                    cont = (Conteudo) (arg0.getItemAtPosition(arg2));
                    if (cont == null) {
                        cont = new Conteudo();
                    }

                    conteudoSelecionado = cont ;
                } else {
                    conteudoSelecionado = new Conteudo();
                }

                // Every content selection, including the first one from setup, is written to the
                // shared filter.
                AprovadoAplicacao.getInstance().filtroTipoEstudo.setConteudo(conteudoSelecionado);

                // A primeira seleção ocorre na inicialização do spinner e não recarrega as páginas
                if (!spConteudoJaInicializou) {
                    spConteudoJaInicializou = true;
                } else {
                    // The adapter is set again so the pages are rebuilt with the new filter.
                    // selecionarPaginaFiltro then returns the pager to the tab for the filter's
                    // period.
                    adapter.notifyDataSetChanged();
                    vwPaginas.setAdapter(adapter);

                    selecionarPaginaFiltro();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // The earlier content is selected again only if it had a real id and is in this subject's
        // list; otherwise the spinner stays on "all contents".
        if (conteudoRestaurar.getId() > 0) {
            for (int c = 0; c < lstCont.size(); c++) {
                if (lstCont.get(c).getId() == conteudoRestaurar.getId()) {
                    spConteudo.setSelection(c);
                    break;
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Menu">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
            // usuario is set by carregarRecursosPremium in onCreate, before the options menu is
            // created. Only product owners get this menu.
            getMenuInflater().inflate(R.menu.lista_sem_filtro_compartilhar, menu);
        }
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Métodos do EventBus">
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarDados(SincronizacaoEvent event) {

        // Rechecks product ownership, for example after a purchase or sync, and rebuilds the
        // subject list before refreshing the pages. The event argument is not read.
        carregarRecursosPremium();

        if (adapter != null && vwPaginas != null) {
            adapter.notifyDataSetChanged();
            vwPaginas.setAdapter(adapter);
        }

        // After each refresh, a generic error message string is passed to publicarMensagensErro.
        UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event) {
        // Delegates with null because atualizarDados ignores its argument.
        atualizarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event) {
        Log.i("Admob", "AcompanhamentoTipoEstudo carregarObterCompras") ;
        // Same refresh as the other purchase and data events; the log line tags it for the ads
        // logcat filter.
        atualizarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event) {
        // A validated purchase can change product ownership, so the whole screen is refreshed.
        atualizarDados(null);
    }

    //</editor-fold>

    @Override
    public void onResume() {
        // Keeps the footer ad hidden after resuming and sets the bottom margin of the inherited
        // abaConteudo to zero, so the content uses the space the ad would take.
        super.onResume();

        if(lnRodapeAnuncio != null)  {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();

            lnRodapeAnuncio.setVisibility(View.GONE);
            params.bottomMargin = 0;
            abaConteudo.setLayoutParams(params);
        }
    }

}

/*
 * Displays performance-tracking pages in a tabbed ViewPager and lets the user narrow them by
 * subject, content and study type, storing every choice in the application-wide filtroDesempenho
 * object that the pages read. onCreate restores earlier selections from that shared filter, builds
 * the page adapter, then calls carregarRecursosPremium and carregarRecursosPremium2. Both branch
 * on whether the active user owns the exercise-registration product: owners get filled spinners,
 * an add button and a share menu, while others get a forced weekly filter and an upsell panel.
 * Spinner listeners and tab changes write into the filter and rebuild the pages, and the four bus
 * event handlers rerun the same loading through atualizarDados.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.velreno.aprovado.controllers.adapter.AcompanhamentoDesempenhoItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.controllers.extras.SlidingTabLayout;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.TipoEstudo;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AcompanhamentoDesempenho extends ActivityComMenu {

    private TextView lknPacRegistroSaibaMais;

    private Spinner spMateria;
    private Spinner spConteudo;
    private Spinner spTipoEstudo;

    private FloatingActionButton fabNovo;

    private RelativeLayout rvDisponivelRegistro;

    /**
     * Working list of subjects for spMateria; after CarregarMaterias runs, index 0 holds the "all
     * subjects" entry and each subject's content list starts with an "all contents" entry.
     */
    private ArrayList<Materia> materias;
    private Materia materiaSelecionada;
    private Conteudo conteudoSelecionado;
    /**
     * Holds the study type key from TipoEstudo.getChave, not the object; it is matched against
     * keys in CarregarTipoEstudos and copied into the filter.
     */
    private String tipoEstudoSelecionado;

    /**
     * Lets the first spConteudo selection callback, which a spinner fires after it gets an
     * adapter, only record the filter without rebuilding the pages; later callbacks reload them.
     */
    boolean spConteudoJaInicializou = false;

    private Usuario usuario;

    private SlidingTabLayout tabs;
    private ViewPager vwPaginas;
    private AcompanhamentoDesempenhoItemAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //inicializar o layout da activity
        setContentView(R.layout.acomp_desempenho);

        //Selecionar uma opção do menu
        navigationView.setCheckedItem(R.id.nav_acomp_desempenho);

        //variacoes visuais
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        vwPaginas = (ViewPager) findViewById(R.id.vwPaginas);

        spMateria = (Spinner) findViewById(R.id.spMateria);
        spConteudo = (Spinner) findViewById(R.id.spConteudo);
        spTipoEstudo = (Spinner) findViewById(R.id.spTipoEstudo);

        fabNovo = (FloatingActionButton) findViewById(R.id.fabNovo);

        rvDisponivelRegistro = (RelativeLayout) findViewById(R.id.rvDisponivelRegistro);
        lknPacRegistroSaibaMais = (TextView) findViewById(R.id.lknPacRegistroSaibaMais);

        // The filter lives on the application singleton, so it outlives this activity; a new one
        // defaults to the weekly period, while an existing one supplies the previous selections.
        if (AprovadoAplicacao.getInstance().filtroDesempenho == null) {
            AprovadoAplicacao.getInstance().filtroDesempenho = new ListaFiltro();
            //definir o período sendo semanal para exibição
            AprovadoAplicacao.getInstance().filtroDesempenho.definirFiltroSemanal();
        } else {
            // Only real selections are restored: an id of zero or below, or an empty study type,
            // leaves the field null, which the spinners treat as "all".
            if (AprovadoAplicacao.getInstance().filtroDesempenho.getMateria() != null && AprovadoAplicacao.getInstance().filtroDesempenho.getMateria().getId() > 0){ materiaSelecionada = AprovadoAplicacao.getInstance().filtroDesempenho.getMateria(); }
            if (AprovadoAplicacao.getInstance().filtroDesempenho.getConteudo() != null && AprovadoAplicacao.getInstance().filtroDesempenho.getConteudo().getId() > 0) {conteudoSelecionado = AprovadoAplicacao.getInstance().filtroDesempenho.getConteudo(); }
            if (AprovadoAplicacao.getInstance().filtroDesempenho.getTipoEstudo() != null && AprovadoAplicacao.getInstance().filtroDesempenho.getTipoEstudo().length() > 0) { tipoEstudoSelecionado = AprovadoAplicacao.getInstance().filtroDesempenho.getTipoEstudo(); }
        }

        //Carregar as paginas de desempenho
        adapter = new AcompanhamentoDesempenhoItemAdapter(getSupportFragmentManager(), this, AprovadoConfiguracao.getInstance().getPaginasDesempenho(true));
        vwPaginas.setAdapter(adapter);

        // Runs after the filter block because it dereferences filtroDesempenho, and after
        // vwPaginas is found because it may change the pager's padding.
        carregarRecursosPremium();

        tabs.setBackgroundColor(getResources().getColor(R.color.tabBackground));
        tabs.setDistributeEvenly(true); //Igualar o tamanho das abas das tabs
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabIndicador));
        tabs.setHorizontalFadingEdgeEnabled(false);
        tabs.setHorizontalScrollBarEnabled(false);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                ListaFiltro filtro = AprovadoAplicacao.getInstance().filtroDesempenho;
                ArrayList<PaginaPeriodo> paginas = AprovadoConfiguracao.getInstance().getPaginasDesempenho();
                // The guard keeps a tab index beyond the page list from throwing; in that case the
                // filter is untouched and only the adapter is notified.
                if (filtro!= null && paginas != null && position < paginas.size()) {
                        //Definir ao menu item a tela ativa
                        MenuAplicacao.getInstance().idTelaAtiva = paginas.get(position).getIdTela();
                        //definir o tipo de período no filtro
                        filtro.setPeriodoTipo(paginas.get(position).getTipoPeriodo());
                }
                // Notifies the adapter after the filter's period type has changed so it can update
                // its pages.
                adapter.notifyDataSetChanged();



            }

            //this is for page scroll state
            @Override
            public void onPageScrollStateChanged(int arg0) { }

        });

        //Setar no componente tabs a pagina principal
        tabs.setViewPager(vwPaginas);

        //Título da activity
        setTitle(getString(R.string.menu_item_acomp_desempenho));
        //Desativar o banner de rodapé
        AnuncioAplicacao.getInstance().exibirBannerRodape(false);

        //Esconder a propaganda
        lnRodapeAnuncio.setVisibility(View.GONE);

        // Runs after tabs.setViewPager because, for users without the product, it moves the pager
        // to the page matching the filter's period.
        carregarRecursosPremium2();

    }

    /**
     * Decides what the active user may filter by. Without the product the filter is reset to
     * weekly and the subject list is left empty, so CarregarMaterias offers only the "all
     * subjects" entry; with it, subjects are copied from MateriaBus, study types are loaded, and
     * the add button and subject listener are set up. atualizarDados calls it again, so every step
     * must tolerate repeated runs.
     */
    private void carregarRecursosPremium() {


        MateriaBus materiaBus = new MateriaBus(this);

        // Zeroes the pager's padding only when the PRO update is present; otherwise the layout's
        // padding stays.
        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) { vwPaginas.setPadding(0, 0, 0, 0); }
        //Obter o usuário ativo
        usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        if (!usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
            //Definir o periodo do filtro semanal
            AprovadoAplicacao.getInstance().filtroDesempenho.definirFiltroSemanal();
            materias = new ArrayList<>();
        } else {
            //retornar as materias para o usuario
            ArrayList<Materia> listaMaterias = materiaBus.Listar();

            materias = new ArrayList<>();

            // Each subject is rebuilt with its own copy of the content list, so the "all contents"
            // entry that CarregarMaterias and CarregarConteudos insert at index 0 goes into this
            // copy rather than into the lists held by the objects Listar returned.
            for (int i = 0; i < listaMaterias.size(); i++) {
                Materia materia = new Materia();

                //criar uma copia da lista de conteudos
                ArrayList<Conteudo> conteudosPagina = listaMaterias.get(i).getConteudos();
                ArrayList<Conteudo> conteudos = new ArrayList<>();
                conteudos.addAll(conteudosPagina);

                materia.setId(listaMaterias.get(i).getId());
                materia.setNome(listaMaterias.get(i).getNome());
                materia.setCor(listaMaterias.get(i).getCor());
                materia.setConteudos(conteudos);

                materias.add(materia);
            }

            //*** CARREGAR TIPO DE ESTUDOS ***//
            CarregarTipoEstudos();

            //Botão de adicionar
            fabNovo.setVisibility(View.VISIBLE);
            fabNovo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishing before navigating removes this screen from the back stack, so it
                    // is not returned to from the start-activity screen.
                    finish();
                    MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_acomp_desempenho), R.id.nav_iniciar_atividade, AcompanhamentoDesempenho.this);

                }
            });

            fabNovo.startAnimation(AprovadoAplicacao.getInstance().getAnimacaoBotao(this));

            spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is the "all subjects" entry, so choosing it clears both subject
                    // and content to empty objects before the content spinner is reloaded.
                    if (position != 0) {
                        Materia materia = (Materia) parent.getItemAtPosition(position);
                        if (materia == null) {
                            materia = new Materia();
                            conteudoSelecionado = new Conteudo();
                        }

                        materiaSelecionada = materia;
                        CarregarConteudos();
                    } else {
                        materiaSelecionada = new Materia();
                        conteudoSelecionado = new Conteudo();
                        CarregarConteudos();
                    }
                    // The subject is written to the shared filter only while no specific content
                    // is selected.
                    if (conteudoSelecionado == null || conteudoSelecionado.getId() == 0) {
                        AprovadoAplicacao.getInstance().filtroDesempenho.setMateria(materiaSelecionada);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });

        }

        //carregar as matérias na Spinner
        CarregarMaterias();

    }
    /**
     * Same role as spConteudoJaInicializou for the study type spinner: the first callback only
     * stores the choice in the filter. It is never reset to false.
     */
    boolean spTipoEstudoJaInicializou = false;
    /**
     * Fills spTipoEstudo from the configured study types, preselects the one whose key equals
     * tipoEstudoSelecionado, and installs a listener that writes each choice into the shared
     * filter. Only carregarRecursosPremium's owner branch calls it.
     */
    public void CarregarTipoEstudos() {
        List<TipoEstudo> statuStr = AprovadoConfiguracao.getInstance().getTipoEstudosFiltro(this);

        ArrayAdapter<TipoEstudo> adapter = new ArrayAdapter<TipoEstudo>(this, android.R.layout.simple_spinner_item, statuStr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spTipoEstudo.setAdapter(adapter);

        //escolher o tipo de estudo
        if (tipoEstudoSelecionado != null) {
            // Linear search by key; the first match wins, and no match leaves the spinner on its
            // default first item.
            for (int i = 0; i < statuStr.size(); i++) {
                TipoEstudo se = statuStr.get(i);
                if (se != null && se.getChave() != null && se.getChave().equals(tipoEstudoSelecionado)) {
                    spTipoEstudo.setSelection(i);
                    break;
                }
            }
        }

        spTipoEstudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TipoEstudo item = (TipoEstudo) parent.getItemAtPosition(position);
                // A null item is replaced by an empty TipoEstudo, so the filter receives that
                // object's key instead of a NullPointerException being thrown.
                if (item == null) item = new TipoEstudo();
                tipoEstudoSelecionado = item.getChave();
                AprovadoAplicacao.getInstance().filtroDesempenho.setTipoEstudo(tipoEstudoSelecionado);
                if (spTipoEstudoJaInicializou == false){
                    spTipoEstudoJaInicializou = true;
                } else {
                    // The qualified name is needed because the local ArrayAdapter named adapter in
                    // CarregarTipoEstudos shadows the page adapter field. Setting the adapter
                    // again puts the pager back on its first page, so selecionarPaginaFiltro then
                    // moves it to the page for the filter's period.
                    AcompanhamentoDesempenho.this.adapter.notifyDataSetChanged();
                    vwPaginas.setAdapter(AcompanhamentoDesempenho.this.adapter);
                    selecionarPaginaFiltro();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
    }

    /**
     * Second half of the premium setup, run after the tabs are attached. Owners only lose the
     * upsell panel; others are moved to the page matching the filter's period, get a link to the
     * store screen and have the subject spinner set not clickable.
     */
    private void carregarRecursosPremium2() {

        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {

            //Esconder este campo
            rvDisponivelRegistro.setVisibility(View.GONE);

        } else {

            selecionarPaginaFiltro();

            lknPacRegistroSaibaMais.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    MenuAplicacao.getInstance().selecionarItemMenu(AcompanhamentoDesempenho.this.getString(R.string.menu_item_acomp_desempenho), R.id.nav_loja_regexerc_tipoest, AcompanhamentoDesempenho.this);

                }
            });

            rvDisponivelRegistro.setVisibility(View.VISIBLE);
            spMateria.setClickable(false);

        }
    }


    /**
     * Moves the pager to the first page whose period type equals the filter's and marks that
     * page's screen id as active in the menu. If the filter or list is null, or no page matches,
     * the current page stays.
     */
    public void selecionarPaginaFiltro() {
        ListaFiltro filtro = AprovadoAplicacao.getInstance().filtroDesempenho;
        ArrayList<PaginaPeriodo> paginas = AprovadoConfiguracao.getInstance().getPaginasDesempenho();
        if (filtro!= null && paginas != null) {
            for (int i = 0; i < paginas.size(); i++) {
                if (paginas.get(i).getTipoPeriodo() == filtro.getPeriodoTipo()) {
                    //Definir ao menu item a tela ativa
                    MenuAplicacao.getInstance().idTelaAtiva = paginas.get(i).getIdTela();
                    vwPaginas.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up/home button closes the activity rather than being passed to the base class.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Prepares the subject spinner: each subject gets an "all contents" entry in front of its
     * content list, an "all subjects" entry is put in front of the list, and the stored subject is
     * reselected. Both insertions first check index 0, so repeated calls add nothing as long as
     * the placeholders report an id of zero or less. Example: subjects [A(id 3), B(id 8)] with B
     * stored gives posicaoMateria 1; after the insert the list is [all, A, B] and the index is
     * shifted to 2.
     */
    public void CarregarMaterias() {

        if (materias == null) materias = new ArrayList<Materia>();
        //carregar a posicao da matéria selecionada
        int posicaoMateria = -1;

        //verificar a matéria
        for (int i = 0; i < materias.size(); i++) {
            Materia materia = materias.get(i);
            if (materia == null) continue;
            if (materia.getConteudos() == null) materia.setConteudos(new ArrayList<Conteudo>());
            //Adicionar um conteúdo para representar os todos os conteúdos
            if (materia.getConteudos().size() == 0 ||
                    (materia.getConteudos().size() > 0 && materia.getConteudos().get(0).getId() > 0)) {
                materia.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));
            }
            //recuperar qual é a posicao da matéria selecionada
            if (materiaSelecionada != null) {
                if (materia.getId() == materiaSelecionada.getId()) {
                    posicaoMateria = i;
                }
            }
        }

        //Adicionar o material para representar o todas as matérias
        if (materias.size() == 0 || (materias.size() > 0 && materias.get(0).getId() > 0)) {
            Materia materia = new Materia(getString(R.string.materia_todas_materias_resumido));
            materia.setConteudos(new ArrayList<Conteudo>());
            materia.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));

            materias.add(0, materia);
            //adicionar um element ao inicio da lista
            if (posicaoMateria >= 0) posicaoMateria += 1;
        }

        //Carregar as matérias
        ArrayAdapter<Materia> adapter =
                new ArrayAdapter<Materia>(this, android.R.layout.simple_spinner_item, materias);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spMateria.setAdapter(adapter);

        // With no stored subject found, no selection is forced and the content spinner is not
        // reloaded from here.
        if (posicaoMateria >= 0) {
            spMateria.setSelection(posicaoMateria);
            CarregarConteudos();
        }
    }

    /**
     * Fills spConteudo with the contents of materiaSelecionada, inserting an "all contents" entry
     * at index 0 directly into that subject's list when missing, and resets conteudoSelecionado. A
     * null subject yields a list holding only that entry. The listener writes each choice into the
     * shared filter and, after its first callback, rebuilds the pages.
     */
    public void CarregarConteudos() {
        List<Conteudo> conteudos;
        if (materiaSelecionada == null) {
            conteudos = null;
        } else {
            conteudos = materiaSelecionada.getConteudos();
        }
        if (conteudos == null) conteudos = new ArrayList<Conteudo>();

        //Adicionar para representar todos os conteúdo
        if (conteudos.size() == 0 ||
                (conteudos.size() > 0 && conteudos.get(0).getId() > 0))
            conteudos.add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));

        conteudoSelecionado = new Conteudo();

        //Carregar os conteúdos
        ArrayAdapter<Conteudo> adapterC = new ArrayAdapter<Conteudo>(this, android.R.layout.simple_spinner_item, conteudos);
        adapterC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spConteudo.setAdapter(adapterC);

        spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Index 0 is the "all contents" entry, so it maps to an empty Conteudo rather than
                // to the placeholder object.
                if (position > 0) {
                    Conteudo conteudo = (Conteudo) parent.getItemAtPosition(position);
                    if (conteudo == null) conteudo = new Conteudo();
                    conteudoSelecionado = conteudo;
                }else{
                    conteudoSelecionado = new Conteudo();
                }
                AprovadoAplicacao.getInstance().filtroDesempenho.setConteudo(conteudoSelecionado);

                if (spConteudoJaInicializou == false){
                    spConteudoJaInicializou = true;
                } else {
                    // Here adapter is the page adapter field, since the spinner adapter is named
                    // adapterC. Setting it again resets the pager, so selecionarPaginaFiltro
                    // restores the page for the filter's period.
                    adapter.notifyDataSetChanged();
                    vwPaginas.setAdapter(adapter);
                    selecionarPaginaFiltro();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        if (conteudoSelecionado.getId() > 0) {
            for (int i = 0; i < conteudos.size(); i++) {
                if (conteudos.get(i).getId() == conteudoSelecionado.getId()) {
                    spConteudo.setSelection(i);
                    break;
                }
            }
        }

    }

    /**
     * Reruns both premium loaders so that a sync or a purchase that changes product ownership is
     * reflected in spinners, panel and button, then rebuilds the pages. It runs on the main thread
     * because it touches views, and it never reads the event, which lets the other handlers pass
     * null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarDados(SincronizacaoEvent event){
        //Recarregar os recursos exibidos
        carregarRecursosPremium();
        carregarRecursosPremium2();
        if (adapter != null && vwPaginas != null) {
            adapter.notifyDataSetChanged();
            vwPaginas.setAdapter(adapter);
        }

        //Exibir mensagens de erros
        UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));

    }

    /**
     * These three handlers react to different bus events but all perform the same full reload
     * through atualizarDados.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event) {
        atualizarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event){
        Log.i("Admob", "AcompanhamentoDesempenho carregarObterCompras");
        atualizarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event){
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

        // Hides the footer ad again on each resume and zeroes abaConteudo's bottom margin. The
        // cast requires abaConteudo's layout params to be MarginLayoutParams; otherwise a
        // ClassCastException is thrown.
        if (lnRodapeAnuncio != null) {
            ViewGroup.MarginLayoutParams  params = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();
            lnRodapeAnuncio.setVisibility(View.GONE);
            params.bottomMargin = 0;

            abaConteudo.setLayoutParams(params);

        }

    }

    /**
     * The share menu is inflated only for product owners, and returning true shows the menu either
     * way. It reads usuario, which carregarRecursosPremium sets during onCreate, so it depends on
     * that having run first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Informa que a activity tem recursos de menu
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.lista_sem_filtro_compartilhar, menu);

        }

        return true;
    }

}

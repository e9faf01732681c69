package com.velreno.aprovado.controllers;

import android.content.Intent;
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

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.RevisaoListarPaginaItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.controllers.extras.SlidingTabLayout;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.ListaFiltroRevisao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.RecarregarTelaEvent;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Revision list screen. The spinners choose matéria and conteúdo, those choices are written into
 * the application-wide filtroRevisao, and the pager pages read that filter.
 */
public class RevisaoListar extends ActivityComMenu {
    //carregar os combos e definir os filtros ativos para ficarem disponíveis para as interfaces (activitys e fragments)
    private Spinner spMateria;
    private Spinner spConteudo;

    private TextView lknPacRevisaoSaibaMais;
    private FloatingActionButton fabNovo;
    private SlidingTabLayout tabs;
    private ViewPager vwPaginas;
    private RevisaoListarPaginaItemAdapter adapter;
    private ArrayList<Materia> materias;
    private Materia materiaSelecionada;
    private Conteudo conteudoSelecionado;
    private RelativeLayout rvDisponivelPacRevisao;
    /**
     * Skips the pager refresh on the first conteúdo selection only. Spinner reports an initial
     * selection once an adapter is set. The flag is never reset, so later CarregarConteudos calls
     * do refresh.
     */
    boolean spConteudoJaInicializou = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revisao_listar);
        //utiliza um id (menu_principal xml) padrão para indicar a página atual
        navigationView.setCheckedItem(R.id.nav_revisoes_agendadas);
        //conecta os dados com a view
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        vwPaginas = (ViewPager) findViewById(R.id.vwPaginas);
        spMateria = (Spinner) findViewById(R.id.spMateria);
        spConteudo = (Spinner) findViewById(R.id.spConteudo);
        //flutuante para inserir novo
        fabNovo = (FloatingActionButton) findViewById(R.id.fabNovo);
        //se des disponível o pacote de revisões
        rvDisponivelPacRevisao = (RelativeLayout) findViewById(R.id.rvDisponivelPacRevisao);

        //para ajudar a entender o pacote de revisões
        lknPacRevisaoSaibaMais = (TextView) findViewById(R.id.lknPacRevisaoSaibaMais);
        lknPacRevisaoSaibaMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //finaliza a tela de revisões, para ser direcionado para a tela de pacotes e recursos disponíveis para aquisição
                finish();
                //o item de menu já possui o id para mandar o usuário para a tela de loja de produtos de revisão
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_revisoes_agendadas), R.id.nav_loja_revisao, RevisaoListar.this);
            }
        });

        //sempre zera os filtros ao criar a tela principal da revisão
        AprovadoAplicacao.getInstance().filtroRevisao = new ListaFiltroRevisao();

        //definir o filtro revisão pendente para exibir revisões pendentes n gerenciador de revisões
        AprovadoAplicacao.getInstance().filtroRevisao.definirFiltroRevisaoPendente();

        //se já tiver pré-selecionado para o Fragment da revisão pendente do resumo, definir para o combo principal da revisão
        if (AprovadoAplicacao.getInstance().filtroRevisao.getMateria() != null && AprovadoAplicacao.getInstance().filtroRevisao.getMateria().getId() > 0) {
            //salva a matéria para ser carregada quando montar a lista de matérias
            materiaSelecionada = AprovadoAplicacao.getInstance().filtroRevisao.getMateria();
        }

        // An id of 0 or less counts as no preselection. The values kept here are only applied when
        // CarregarMaterias and CarregarConteudos look them up by id.
        if (AprovadoAplicacao.getInstance().filtroRevisao.getConteudo() != null && AprovadoAplicacao.getInstance().filtroRevisao.getConteudo().getId() > 0) {
            //salva a matéria e conteúdo para ser carregado quando montar a lista de matérias
            conteudoSelecionado = AprovadoAplicacao.getInstance().filtroRevisao.getConteudo();
        }

        //habilita o fab, todos os componentes
        if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
            // Only users owning PRODUTO_REVISAO_ESTUDOS get the new-revision button and usable
            // spinners. Everyone else sees the package banner with both spinners disabled.
            fabNovo.setVisibility(View.VISIBLE);
            fabNovo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent revisaoCadastrarEditar = new Intent(RevisaoListar.this, RevisaoCadastrarEditar.class);
                    startActivity(revisaoCadastrarEditar);
                }
            });

            //aciona a animação no botão para é possível ver que o botão está habilitado
            fabNovo.startAnimation(AprovadoAplicacao.getInstance().getAnimacaoBotao(this));
            rvDisponivelPacRevisao.setVisibility(View.GONE);

            spMateria.setEnabled(true);
            spConteudo.setEnabled(true);

        } else {
            rvDisponivelPacRevisao.setVisibility(View.VISIBLE);

            spMateria.setEnabled(false);
            spConteudo.setEnabled(false);
        }

        //recarrega a tela
        carregarDadosTela();

        // Must come after carregarDadosTela: the conteúdo spinner listener created from here calls
        // adapter.notifyDataSetChanged(), so adapter has to exist first.
        RecarregarMateriasBD();

        //atualiza os combos a partir da seleção de outra opção
        spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is always the "todas as matérias" entry that CarregarMaterias inserts
                // with id 0.
                Materia m = null;

                //se não for selecionado o primeiro item, que é o "TODAS AS MATÉRIAS"
                if (position != 0) {

                    m = (Materia) adapterView.getItemAtPosition(position);
                    if (m == null) {
                        //objetos vazios
                        m = new Materia();
                        // A null item falls back to empty objects, which the filter treats as no
                        // filter.
                        conteudoSelecionado = new Conteudo();
                    }

                    //define a matéria selecionada
                    materiaSelecionada = m;
                    // Also rebuilds the conteúdo spinner, which resets conteudoSelecionado to a
                    // new empty Conteudo.
                    CarregarConteudos();
                }
                else {

                    //todas as matérias, define uma matéria vazia (sem id) para não filtrar por matéria
                    materiaSelecionada = new Materia();

                    //limpa o conteúdo selecionado ao selecionar todas as matérias
                    conteudoSelecionado = new Conteudo();


                    //seleciona todos os conteúdos
                    CarregarConteudos();
                }


                //quando ainda não selecionou o conteúdo
                if (conteudoSelecionado == null || conteudoSelecionado.getId() == 0) {
                    //sem id de conteúdo pré-definido para selecionar no combo
                    AprovadoAplicacao.getInstance().filtroRevisao.setMateria(materiaSelecionada);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // definir a aparência das guias: fundo, distribuição e cor do indicador
        tabs.setBackgroundColor(getResources().getColor(R.color.tabBackground)); // Definir cor de fundo
        tabs.setDistributeEvenly(true); // Para que as abas ocupem o espaço completo
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabIndicador));
        tabs.setHorizontalFadingEdgeEnabled(false);
        tabs.setHorizontalScrollBarEnabled(false);

        //ao trocar de tela, atualiza o menu principal com o id da tela atual, para ter o indicador de que tela é essa
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                //aqui ocorre quando altera a tab pendente, pois esse evento é chamado quando seleciona uma página
                AprovadoAplicacao mAprovadoApp = AprovadoAplicacao.getInstance();
                ListaFiltroRevisao filtro = mAprovadoApp.filtroRevisao;
                ArrayList<PaginaPeriodo> listPaginasPeriodo = AprovadoConfiguracao.getInstance().getPaginasRevisao();
                // Pages beyond the configured period list, or a missing filter, leave the active
                // screen id and period unchanged.
                if (filtro != null && listPaginasPeriodo != null && position < listPaginasPeriodo.size()) {
                    MenuAplicacao.getInstance().idTelaAtiva = listPaginasPeriodo.get(position).getIdTela();
                    filtro.setPeriodoTipo(listPaginasPeriodo.get(position).getTipoPeriodo());
                }

                // Runs on every page change so pages are recreated for the new period type.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Binding the pager here means page changes already go through the listener set above.
        tabs.setViewPager(vwPaginas);

        //seta o título no onCreate, para ser refletido na tela
        setTitle(getString(R.string.menu_item_revisoes_agendadas));
    }

    //força a nova leitura de matérias e conteúdo
    private void RecarregarMateriasBD() {
        MateriaBus mMateriaBus = new MateriaBus(this);
        ArrayList<Materia> lstMaterias = mMateriaBus.Listar();

        //deve ocorrer a shallow clone para não deixar o combo de receber o "todos os conteúdos" e "todos os tópicos" internos, que não devem fazer parte da lista original
        materias = new ArrayList<Materia>();
        for (int i = 0; i < lstMaterias.size(); i++) {
            Materia materia = new Materia();
            ArrayList<Conteudo> lstConteudos = lstMaterias.get(i).getConteudos();
            ArrayList<Conteudo> novoLstConteudos = new ArrayList<Conteudo>();
            novoLstConteudos.addAll(lstConteudos);

            materia.setId(lstMaterias.get(i).getId());
            materia.setNome(lstMaterias.get(i).getNome());
            materia.setCor(lstMaterias.get(i).getCor());
            materia.setConteudos(novoLstConteudos);

            materias.add(materia);

        }

        //carrega as matérias no combo
        CarregarMaterias();
    }


    /**
     * The pager adapter is rebuilt from getPaginasRevisao(true), and any previous adapter is
     * replaced.
     */
    private void carregarDadosTela() {
        FragmentManager fm = getSupportFragmentManager();

        //Configura o pager
        adapter = new RevisaoListarPaginaItemAdapter(
                fm, this, AprovadoConfiguracao.getInstance().getPaginasRevisao(true));

        vwPaginas.setAdapter(adapter);
    }

    //sempre que receber o evento de sincronização ou algt que gere dados no app
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarDados(SincronizacaoEvent event) {
        //atualiza as páginas com os dados novos
        if (adapter != null && vwPaginas != null) {
            // Setting the same adapter again makes the ViewPager bind it anew, after
            // notifyDataSetChanged.
            adapter.notifyDataSetChanged();
            vwPaginas.setAdapter(adapter);
        }

        //quando atualizou os dados, sempre mostra a mensagem se houver
        if (UtilitarioAplicacao.getInstance().possuiMensagensErro()) {
            UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));
        }
    }

    //força atualizar ao receber dados atualizados
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event) {
        // The event argument is never read in atualizarDados, so the other subscribers pass null.
        atualizarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event) {
        Log.i("Admob", "RevisaoListar carregarObterCompras");
        atualizarDados(null);
    }

    //refresh, recarregar todos os dados da tela após verificar produtos (possivelmente habilitar ou desabilitar botões, a partir das regras de acesso a recursos)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event) {
        atualizarDados(null);
    }

    //se estiver recebendo a mensagem de recarregar a tela
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recarregarTela(RecarregarTelaEvent event){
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

        // Spinners are reloaded from the database only while the application-wide materia list is
        // null.
        if (AprovadoAplicacao.getInstance().getMaterias() == null) {
            RecarregarMateriasBD();
        }

        //esconde o rodapé do anúncio, caso o mesmo tenha ficado visível em outras telas
        if (lnRodapeAnuncio != null) {
            // abaConteudo's layout params must be MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();

            lnRodapeAnuncio.setVisibility(View.GONE);
            params.bottomMargin = 0;
            abaConteudo.setLayoutParams(params);
        }

    }

    // criar o menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no inflated items keeps the options menu empty.
        return true;
    }

    //seleciona o item ativo no menu de controle da aplicação
    public void selecionarPaginaFiltro() {

        // Selects the first page whose period type matches the filter. With no match, or a null
        // filter, the current page stays.
        AprovadoAplicacao mAprovadoApp = AprovadoAplicacao.getInstance();
        ListaFiltroRevisao filtro = mAprovadoApp.filtroRevisao;
        ArrayList<PaginaPeriodo> listPaginasPeriodo = AprovadoConfiguracao.getInstance().getPaginasRevisao();
        if (filtro != null && listPaginasPeriodo != null) {
            for (int i = 0; i < listPaginasPeriodo.size(); i++) {
                if (listPaginasPeriodo.get(i).getTipoPeriodo() == filtro.getPeriodoTipo()) {
                    //postar o menu ativo para ser refletido (resetar pelo modo padrão)
                    MenuAplicacao.getInstance().idTelaAtiva = listPaginasPeriodo.get(i).getIdTela();

                    //selecione o menu da tab ativa
                    vwPaginas.setCurrentItem(i);
                    //terminou, encerra os controles
                    return;
                }
            }
        }
    }

    //carregar as matérias no componente
    public void CarregarMaterias() {
        //adiciona o texto TODOS OS ITENS no início da lista (primeiro item)
        int posMateriaSelecionada = -1;

        //se não tiver lista de matérias já carregada em memória
        if (materias == null) {
            materias = new ArrayList<Materia>();
        }
        for (int i = 0; i < materias.size(); i++) {
            Materia materia = materias.get(i);
            if (materia != null) {

                //se ainda não tiver a lista de conteúdos
                if (materia.getConteudos() == null) {
                    materia.setConteudos(new ArrayList<Conteudo>());
                }

                //adiciona o item, caso ainda não tenha sido adicionado (sem id maior que zerado)
                if (materia.getConteudos().size() == 0 ||
                        (materia.getConteudos().size() > 0 && materia.getConteudos().get(0).getId() > 0)) {
                    // A first conteúdo with id > 0 means the sentinel is not there yet. A list
                    // that already starts with id 0 is left as it is, so repeated calls are
                    // idempotent.
                    materia.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));
                }

                //localiza a posição da matéria que foi pré-selecionada
                if (materiaSelecionada != null && materia.getId() == materiaSelecionada.getId()) {
                    // Index is counted before the "todas as matérias" entry is inserted, and is
                    // corrected below.
                    posMateriaSelecionada = i;
                }
            }

        }

        //adiciona o item
        if (materias.size() == 0 ||
                (materias.size() > 0 && materias.get(0).getId() > 0)) {

            //insere todas as matérias em uma matéria específica, com id zero (não pode ser vazia para não dar erro ao clicar sem nada selecionado)
            Materia mTodasMaterias = new Materia(getString(R.string.materia_todas_materias_resumido));

            mTodasMaterias.setConteudos(new ArrayList<Conteudo>());
            mTodasMaterias.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));

            // The sentinel is inserted when the list is empty or its first item has id > 0.
            // Example: [A id 3, B id 7] becomes [todas, A, B].
            materias.add(0, mTodasMaterias);

            //se já tiver matéria selecionada, adiciona 1 nesse id
            if (posMateriaSelecionada >= 0) {
                // Shifts the preselected index past the inserted sentinel. With B (id 7)
                // preselected, index 1 becomes 2.
                posMateriaSelecionada = posMateriaSelecionada + 1;
            }

        }

        ArrayAdapter adpMaterias = new ArrayAdapter(this, android.R.layout.simple_spinner_item, materias);
        adpMaterias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMateria.setAdapter(adpMaterias);

        //se já tiver uma matéria selecionada, deve selecionar esta posição no combo de matérias
        if (posMateriaSelecionada >= 0) {
            // The conteúdo spinner is rebuilt right away for the preselected matéria, without
            // waiting for the selection callback.
            spMateria.setSelection(posMateriaSelecionada);

            //seleciona os conteúdos
            CarregarConteudos();
        }
    }

    public void CarregarConteudos() {
        int posConteudoSelecionado = -1;

        ArrayList<Conteudo> conteudos = null;
        if (materiaSelecionada != null) {
            conteudos = materiaSelecionada.getConteudos();
        }

        //se não tiver lista de conteúdos já carregada em memória
        if (conteudos == null) {
            conteudos = new ArrayList<Conteudo>();
        }

        //adiciona o item
        if (conteudos.size() == 0 ||
                (conteudos.size() > 0 && conteudos.get(0).getId() > 0)) {
            //insere todos os conteúdos em um conteúdo específico, com id zero
            Conteudo cTodosConteudos = new Conteudo(getString(R.string.conteudo_todos_conteudos));
            conteudos.add(0, cTodosConteudos);
        }

        Conteudo conteudoSalvo = conteudoSelecionado;
        //define o conteúdo selecionado como ZERO (todos os conteúdos)
        conteudoSelecionado = new Conteudo();

        ArrayAdapter adpConteudos = new ArrayAdapter(this, android.R.layout.simple_spinner_item, conteudos);
        adpConteudos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spConteudo.setAdapter(adpConteudos);
        // A new listener replaces the old one on every call. It writes the chosen conteúdo into
        // filtroRevisao before any pager refresh.
        spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                Conteudo c = null;

                //se não for selecionado o primeiro item, que é o "TODOS OS CONTEÚDOS" (com id zero)
                if (position > 0) {
                    c = (Conteudo) adapterView.getItemAtPosition(position);
                    if (c == null) {
                        //objetos vazios
                        c = new Conteudo();
                    }
                } else {

                    //todos os conteúdos, deve passar um conteudo com id zero para não filtrar por conteúdo
                    c = new Conteudo();
                }

                //define o conteúdo selecionado
                conteudoSelecionado = c;

                //ajusta o conteúdo selecionado no filtro de revisões
                AprovadoAplicacao.getInstance().filtroRevisao.setConteudo(conteudoSelecionado);

                if (spConteudoJaInicializou == false) {
                    spConteudoJaInicializou = true;
                }
                else {
                    //atualizar o adaptador da Tela (refletir as opções de matéria e conteúdo da tela, após definir filtro)
                    adapter.notifyDataSetChanged();
                    // Re-applies the adapter so the pages re-query with the new filter, then
                    // returns to the page matching the filter's period.
                    vwPaginas.setAdapter(adapter);
                    selecionarPaginaFiltro();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //se já tiver uma conteúdo selecionado, deve selecionar esta posição no combo de conteúdo
        if (conteudoSalvo != null && conteudoSalvo.getId() > 0) {
            // Looks up the preselected conteúdo by id. If it is not found the index stays -1 and
            // the spinner keeps its default position.
            for (int i = 0; i < conteudos.size(); i++) {
                if (conteudos.get(i).getId() == conteudoSalvo.getId()) {
                    posConteudoSelecionado = i;
                    break;
                }
            }
            if (posConteudoSelecionado >= 0) {
                spConteudo.setSelection(posConteudoSelecionado);
            }
        }
    }
}

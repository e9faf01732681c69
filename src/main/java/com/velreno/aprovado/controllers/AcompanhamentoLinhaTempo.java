/*
 * Shows a tabbed timeline of study records, filtered by subject, content and study type, and keeps
 * that filter in the application-wide filtroLinhaTempo so a recreated screen picks its choices
 * back up. onCreate reads the stored filter into the selection fields, fills the subject and
 * study-type spinners and builds the page adapter before wiring the tabs to the pager. Each
 * spinner listener writes its choice back into the shared filter and, after its first callback,
 * reattaches the adapter and moves to the page whose period matches the filter. Tab changes store
 * the chosen period type in the same filter. Sync and purchase events rebuild all of this through
 * atualizarDados.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.AcompanhamentoLinhaTempoItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.controllers.extras.MensagemListener;
import com.velreno.aprovado.controllers.extras.SlidingTabLayout;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.TipoEstudo;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AcompanhamentoLinhaTempo extends ActivityComMenu {

    private SlidingTabLayout tabs;
    private ViewPager vwPaginas;
    private AcompanhamentoLinhaTempoItemAdapter adapter;
    private FloatingActionButton fabNovo;
    private Spinner spMateria;
    private Spinner spConteudo;
    private Spinner spTipoEstudo;
    private ImageView imgBlockTipoEstudo;
    /**
     * Set on the first onItemSelected callback of each spinner, so only that first callback skips
     * the page reload; as fields they stay true when the spinners are refilled later.
     */
    boolean spConteudoJaInicializou = false;
    boolean spTipoEstudoJaInicializou = false;
    private View vwPacPremiumRegExercicio;

    /**
     * Hold the current choices; onCreate seeds them from the shared filter, and an empty Materia
     * or Conteudo (id 0) stands for "all".
     */
    private Materia materiaSelecionada;
    private Conteudo conteudoSelecionado;
    private String tipoEstudoSelecionado;

    /**
     * Copies of the subjects shown in spMateria, each with its own content list, so placeholder
     * entries can be inserted without touching the lists returned by MateriaBus.
     */
    private ArrayList<Materia> materias;

    /**
     * Builds the screen: restore filter state, then spinners, then premium gating, then the pager
     * adapter, then the tabs, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acomp_linha_tempo);
        navigationView.setCheckedItem(R.id.nav_acomp_linha_tempo);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        vwPaginas = (ViewPager) findViewById(R.id.vwPaginas);
        spMateria = (Spinner)findViewById(R.id.spMateria);
        spConteudo = (Spinner)findViewById(R.id.spConteudo);
        spTipoEstudo = (Spinner)findViewById(R.id.spTipoEstudo);
        imgBlockTipoEstudo = (ImageView) findViewById(R.id.imgBlockTipoEstudo);
        vwPacPremiumRegExercicio = findViewById(R.id.vwPacPremiumRegExercicio);
        fabNovo = (FloatingActionButton) findViewById(R.id.fabNovo);

        // With no stored filter, a new one defaults to the weekly period; otherwise only values
        // with a positive id or a non-empty key are restored, so placeholders are never restored
        // as real choices.
        if (AprovadoAplicacao.getInstance().filtroLinhaTempo == null)
        { AprovadoAplicacao.getInstance().filtroLinhaTempo = new ListaFiltro();
          AprovadoAplicacao.getInstance().filtroLinhaTempo.definirFiltroSemanal();
        }
        else
        { if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getMateria() != null &&
              AprovadoAplicacao.getInstance().filtroLinhaTempo.getMateria().getId() > 0 )
            materiaSelecionada = AprovadoAplicacao.getInstance().filtroLinhaTempo.getMateria();

          if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getConteudo() != null &&
              AprovadoAplicacao.getInstance().filtroLinhaTempo.getConteudo().getId() > 0 )
            conteudoSelecionado = AprovadoAplicacao.getInstance().filtroLinhaTempo.getConteudo();


            if (AprovadoAplicacao.getInstance().filtroLinhaTempo.getTipoEstudo() != null &&
                AprovadoAplicacao.getInstance().filtroLinhaTempo.getTipoEstudo().length() > 0 )
                tipoEstudoSelecionado = AprovadoAplicacao.getInstance().filtroLinhaTempo.getTipoEstudo();
        }

        fabNovo.setVisibility(View.VISIBLE);
        fabNovo.setOnClickListener(new View.OnClickListener()
        { @Override
          public void onClick(View view)
          {  MenuAplicacao.getInstance().selecionarItemMenu(AcompanhamentoLinhaTempo.this.getString(R.string.menu_item_acomp_linha_tempo),
                                                            R.id.nav_iniciar_atividade, AcompanhamentoLinhaTempo.this);
        } });

        Animation animBlink = AprovadoAplicacao.getInstance().getAnimacaoBotao(this);
        fabNovo.startAnimation(animBlink);

        // CarregarMaterias needs materiaSelecionada already set here to preselect the stored
        // subject.
        CarregarMaterias();

        // Position 0 is the "all subjects" entry; it resets both the subject and the content to
        // empty objects before refilling the content spinner.
        spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        { public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
          { if (position != 0)
            { Materia materiaSelecionada = (Materia) parent.getItemAtPosition(position);

              if (materiaSelecionada == null)
              { materiaSelecionada = new Materia();
                conteudoSelecionado = new Conteudo();
              }

              AcompanhamentoLinhaTempo.this.materiaSelecionada = materiaSelecionada;

              AcompanhamentoLinhaTempo.this.CarregarConteudos();
            }
            else
            { materiaSelecionada = new Materia();
              conteudoSelecionado = new Conteudo();
              AcompanhamentoLinhaTempo.this.CarregarConteudos();
            }

            // In this scope materiaSelecionada is the field again; the subject goes into the
            // filter only when no specific content was kept, which is the usual case because
            // CarregarConteudos resets conteudoSelecionado to an empty Conteudo when the new list
            // lacks it.
            if (conteudoSelecionado == null || conteudoSelecionado.getId() == 0)
                AprovadoAplicacao.getInstance().filtroLinhaTempo.setMateria(materiaSelecionada);
          }

          public void onNothingSelected(AdapterView<?> parent) { } });

        CarregarTipoEstudos();

        carregarRecursosPremium();

        carregarTelaDados();

        tabs.setBackgroundColor(getResources().getColor(R.color.tabBackground));
        tabs.setDistributeEvenly(true);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabIndicador));
       // The page index maps to the configured period pages: the selected page sets the active
       // screen id and the filter's period type, and the adapter is notified so pages can reflect
       // the new period.
       tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
       { @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

         @Override
         public void onPageSelected(int position)
         { ListaFiltro filtroLista = AprovadoAplicacao.getInstance().filtroLinhaTempo;
           ArrayList<PaginaPeriodo> paginas = AprovadoConfiguracao.getInstance().getPaginasLinhaTempo();

           // The bounds check keeps a position past the end of the configured pages from reaching
           // paginas.get.
           if (filtroLista != null && paginas != null && position < paginas.size())
           { MenuAplicacao.getInstance().idTelaAtiva = paginas.get(position).getIdTela();
             filtroLista.setPeriodoTipo( paginas.get(position).getTipoPeriodo() );

             // Informar o tipo de painel aberto
             FirebaseCrashlytics.getInstance().log("LinhaTempo selecionou periodo "+paginas.get(position).getTitulo() );
           }

           AcompanhamentoLinhaTempo.this.adapter.notifyDataSetChanged();
          }

         @Override
         public void onPageScrollStateChanged(int state) {    }
         });

        tabs.setHorizontalFadingEdgeEnabled(false);
        tabs.setHorizontalScrollBarEnabled(false);

        // Depois de alterar todos os parâmetros você deve mandar exibir os tabs
        tabs.setViewPager(vwPaginas);

        setTitle(getString(R.string.menu_item_acomp_linha_tempo));

        Log.i("LinhaTempo", "onCreatePaginaPrincipal");
    }

    /**
     * Gates premium features by the user's state: the PRO upgrade clears the pager padding, and
     * owning the exercise-registration product on either platform unlocks the study-type spinner
     * and hides its lock icon and promo view.
     */
    private void carregarRecursosPremium()
    { if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO())
         vwPaginas.setPadding(0, 0, 0, 0);

      // Ativa/desativa Tipos de Atividades
        if (( AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID,
                                                                              AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS) ) )
        { spTipoEstudo.setEnabled(true);
          vwPacPremiumRegExercicio.setVisibility(View.GONE);
          imgBlockTipoEstudo.setVisibility(View.GONE);
        }
        else
        { spTipoEstudo.setEnabled(false);
            vwPacPremiumRegExercicio.setVisibility(View.VISIBLE);
            imgBlockTipoEstudo.setVisibility(View.VISIBLE);

            // Tapping the promo explains which package includes the "exercise" study type;
            // confirming closes this screen and opens the matching store menu item.
            vwPacPremiumRegExercicio.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String mensagem = AcompanhamentoLinhaTempo.this.getString(R.string.mensagem_loja_disponivel_no_pacote_de);
                    // The resource text carries a "{0}" slot that is filled with the quoted name
                    // of the exercise study type.
                    mensagem = mensagem.replace("{0}", "\""+getString(R.string.tipo_estudo_exercicio)+"\"");
                    UtilitarioAplicacao.getInstance().publicarMensagemSaibaMais(mensagem, AcompanhamentoLinhaTempo.this, new MensagemListener()
                    { @Override
                      public void confirmouMensagem()
                      { AcompanhamentoLinhaTempo.this.finish();
                        MenuAplicacao.getInstance().selecionarItemMenu(AcompanhamentoLinhaTempo.this.getString(R.string.menu_item_acomp_linha_tempo),
                                                                       R.id.nav_loja_regexerc_tipoest, AcompanhamentoLinhaTempo.this);
                      }

                      @Override
                      public void cancelouMensagem() { }

                      @Override
                      public void negouMensagem() {    }
                    });
                }
            });
        }
    }

    /**
     * Creates the pager adapter over the timeline pages; the spinner listeners and tab listener
     * dereference this adapter, so it must exist before they react to a user choice.
     */
    private void carregarTelaDados()
    { FragmentManager fragmentManager = getSupportFragmentManager();

      adapter = new AcompanhamentoLinhaTempoItemAdapter(fragmentManager, this,
                                                        AprovadoConfiguracao.getInstance().getPaginasLinhaTempo(true));

      vwPaginas.setAdapter(adapter);
    }

    /**
     * Fills the study-type spinner and preselects the entry whose key equals the stored
     * tipoEstudoSelecionado; with no match or no stored key, the spinner keeps its default first
     * entry.
     */
    public void CarregarTipoEstudos()
    { List<TipoEstudo> tipoEstudos = AprovadoConfiguracao.getInstance().getTipoEstudosFiltro(this);
        ArrayAdapter<TipoEstudo> array_spinner_tipofiltro = new ArrayAdapter<TipoEstudo>(this, android.R.layout.simple_spinner_item, tipoEstudos);
        array_spinner_tipofiltro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoEstudo.setAdapter(array_spinner_tipofiltro);

      if (tipoEstudoSelecionado != null)
      { for (int i = 0; i < tipoEstudos.size(); i++)
        { TipoEstudo tipoEstudo = tipoEstudos.get(i);

          if (tipoEstudo != null && tipoEstudo.getChave() != null)
          { if (tipoEstudo.getChave().equals(tipoEstudoSelecionado))
            { spTipoEstudo.setSelection(i);
              break;
            }
          }
        }
      }

        spTipoEstudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        { public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
          { TipoEstudo tipoEstudo = (TipoEstudo) parent.getItemAtPosition(position);

            // A null item becomes an empty TipoEstudo, so the filter receives that object's key
            // instead of the code failing.
            if (tipoEstudo == null)
                tipoEstudo = new TipoEstudo();

            tipoEstudoSelecionado = tipoEstudo.getChave();
            AprovadoAplicacao.getInstance().filtroLinhaTempo.setTipoEstudo(tipoEstudoSelecionado);

          // Ignora a primeira selecao, feita na inicializacao do spinner
          if (!spTipoEstudoJaInicializou)
          { spTipoEstudoJaInicializou = true;
              return;
          }

          // Setting the same adapter again makes the pager rebuild its pages under the new filter;
          // selecionarPaginaFiltro then restores the page for the stored period, since rebinding
          // resets the current page.
          AcompanhamentoLinhaTempo.this.adapter.notifyDataSetChanged();

                vwPaginas.setAdapter(adapter);
          selecionarPaginaFiltro();
        }

        public void onNothingSelected(AdapterView<?> parent) {   }
    });
  }

    /**
     * Finds the first page whose period type equals the filter's, records its screen id as active
     * and shows it; with no match, the pager keeps its current page.
     */
    public void selecionarPaginaFiltro()
    { ListaFiltro filtroLista = AprovadoAplicacao.getInstance().filtroLinhaTempo;
      ArrayList<PaginaPeriodo> paginas = AprovadoConfiguracao.getInstance().getPaginasLinhaTempo();

      if (filtroLista != null && paginas != null)
          for (int i = 0; i< paginas.size(); i++)
              if (paginas.get(i).getTipoPeriodo() == filtroLista.getPeriodoTipo())
              { MenuAplicacao.getInstance().idTelaAtiva = paginas.get(i).getIdTela();
                vwPaginas.setCurrentItem(i);
                  break;
              }
    }

    /**
     * Rebuilds the subject list from MateriaBus, adds "all" placeholders and preselects the stored
     * subject.
     */
    public void CarregarMaterias()
    { MateriaBus materiaBus = new MateriaBus(this);

      ArrayList<Materia> materiasParent =  materiaBus.Listar()  ;
        materias = new ArrayList<Materia>();

        // Clonar objetos (Filhos e Pais)
        for (int i = 0; i < materiasParent.size(); i++)
        { Materia materia = new Materia();
            ArrayList<Conteudo> conteudos = materiasParent.get(i).getConteudos();

            // Clona conteudos
            ArrayList<Conteudo> conteudosFilhos = new ArrayList<Conteudo>();
            // Only the list is new; the Conteudo objects inside are still shared with the
            // originals.
            conteudosFilhos.addAll(conteudos);

            materia.setId(materiasParent.get(i).getId());
            materia.setNome(materiasParent.get(i).getNome());
            materia.setCor(materiasParent.get(i).getCor());
            materia.setConteudos(conteudosFilhos);

            materias.add(materia);
        }

      int indiceDefault = -1;

        for (int i = 0; i < materias.size(); i++)
        { Materia materia = materias.get(i);

            if (materia == null)
                continue;

          if(materia.getConteudos() == null)
                materia.setConteudos(new ArrayList<Conteudo>());

            // A placeholder is inserted only when the list is empty or starts with a positive id,
            // so repeat calls on the same list do not stack placeholders as long as the
            // placeholder itself has no positive id.
            if (materia.getConteudos().size() == 0 ||  // Adicionar conteudo de "todos os conteudos", se for necessario
                ( materia.getConteudos().size() > 0 && materia.getConteudos().get(0).getId() > 0) )
                materia.getConteudos().add(0, new Conteudo( getString(R.string.conteudo_todos_conteudos)) );

            // Identificar a posicao da materia selecionada
            if (materiaSelecionada != null && materia.getId() == materiaSelecionada.getId())
                indiceDefault = i;
        }

        // Criar primeiro "todas as materias" para mostrar todos
        if (materias.size() == 0 ||  // Adicionar materia de "todas as materias", se for necessario
            (  materias.size() > 0 && materias.get(0).getId() > 0) )
        { Materia materiaTudo = new Materia(getString(R.string.materia_todas_materias_resumido));
          materiaTudo.setConteudos(new ArrayList<Conteudo>());
          materiaTudo.getConteudos().add(0, new Conteudo( getString(R.string.conteudo_todos_conteudos)) );

          materias.add(0, materiaTudo);

          // Ajustar posicao da materia default
            if (indiceDefault >= 0)
                indiceDefault++;
        }

        //foi escolhido o layout padrão do Android para o spinner
        ArrayAdapter<Materia> adapter = new ArrayAdapter<Materia>(this, android.R.layout.simple_spinner_item, materias);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spMateria.setAdapter(adapter);

        // Content is loaded here only when a stored subject was found; otherwise the subject
        // listener loads it on its first callback.
        if (indiceDefault >= 0 )
        { spMateria.setSelection(indiceDefault);

            CarregarConteudos();
        }
    }

    /**
     * Fills the content spinner from the selected subject's list, adding the "all contents"
     * placeholder to that same list, then tries to reselect the stored content by id.
     */
    public void CarregarConteudos()
    { List<Conteudo> conteudos = materiaSelecionada != null ? materiaSelecionada.getConteudos() : null;

        if (conteudos == null)
            conteudos = new ArrayList<Conteudo>();

        if (conteudos.size() == 0 ||  // Adicionar conteudo de "todos os conteudos", se for necessario
            (conteudos.size() > 0 && conteudos.get(0).getId() > 0) )
            conteudos.add(0, new Conteudo( getString(R.string.conteudo_todos_conteudos)) );


      boolean conteudoEncontrado = false;

        //foi escolhido 0 layout padrão do Android para o spinner
        ArrayAdapter<Conteudo> array_spinner = new ArrayAdapter<Conteudo>(this, android.R.layout.simple_spinner_item, conteudos);
        array_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spConteudo.setAdapter(array_spinner);

        if (conteudoSelecionado != null && conteudoSelecionado.getId() > 0)
        { for (int i = 0; i < conteudos.size(); i++)
            if (conteudos.get(i).getId() == conteudoSelecionado.getId())
            { spConteudo.setSelection(i);
              conteudoEncontrado = true;
              break;
            }
        }

        // Without a match, the content choice falls back to empty (id 0), which the subject
        // listener treats as "no specific content".
        if (!conteudoEncontrado)
            conteudoSelecionado = new Conteudo();

        spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        { public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
          { if (position > 0)
                conteudoSelecionado = (Conteudo) parent.getItemAtPosition(position);
            else
                conteudoSelecionado = new Conteudo();

            if (conteudoSelecionado == null)
                conteudoSelecionado = new Conteudo();

            AprovadoAplicacao.getInstance().filtroLinhaTempo.setConteudo(conteudoSelecionado);

            // Ignora a primeira selecao, feita na inicializacao do spinner
            if (!spConteudoJaInicializou)
            { spConteudoJaInicializou = true;
              return;
            }

            // Same rebind-and-reselect sequence as the study-type listener, applied after a
            // content change.
            AcompanhamentoLinhaTempo.this.adapter.notifyDataSetChanged();

            vwPaginas.setAdapter(adapter);
            selecionarPaginaFiltro();
        }

        public void onNothingSelected(AdapterView<?> parent) {  } });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    { MenuInflater inflater = getMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.lista_sem_filtro_compartilhar, menu);
        return true;
    }

    /**
     * Runs on the main thread because it rebuilds views; it refills every spinner, reapplies
     * premium gating and rebinds the adapter, whose null check covers events that arrive before
     * carregarTelaDados.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarDados(SincronizacaoEvent event)
    { CarregarMaterias();
      CarregarTipoEstudos();
      carregarRecursosPremium();

      if (adapter != null && vwPaginas != null)
      { adapter.notifyDataSetChanged();

        vwPaginas.setAdapter(adapter);
      }

      // After the rebuild, publicarMensagensErro is called with the notify-the-team error text.
      UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe) );
    }

    /**
     * The event object is not read by atualizarDados, so the handlers below pass null and all
     * trigger the same full refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event)
    { atualizarDados(null);  }

    // Evento de inicializar listar commpras
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event)
    { Log.i("Admob", "AcompanhamentoLinhaTempo carregarObterCompras");
      atualizarDados(null);
    }

    /**
     * A purchase validation may change premium state, so it also goes through the full refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event)  {   atualizarDados(null);  }

    @Override
    public void onStart()
    {  super.onStart();  }

    @Override
    public void onStop()
    { super.onStop();
    }
}

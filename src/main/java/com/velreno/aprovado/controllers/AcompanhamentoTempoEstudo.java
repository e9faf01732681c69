/*
 * Shows the user's study time as a ViewPager of period pages with tabs, filtered by subject,
 * content and study type chosen in three spinners. The filter lives in the application-wide
 * filtroTempoEstudo, so each spinner listener writes its choice there, and on creation the screen
 * reads earlier choices back from it to restore the spinners. After the first callback of the
 * content and study-type spinners, a change rebuilds the pages by reassigning the adapter and then
 * returns the pager to the tab matching the filter's period type. Purchase, validation and sync
 * events from the EventBus reload the premium state and the spinners and refresh the pages.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velreno.aprovado.controllers.adapter.AcompanhamentoTempoEstudoItemAdapter;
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

public class AcompanhamentoTempoEstudo extends ActivityComMenu {
	
	private SlidingTabLayout tabs;
	private ViewPager vwPaginas;
	private AcompanhamentoTempoEstudoItemAdapter adapter;
	private Spinner spMateria;
	private Spinner spConteudo;
	private Spinner spTipoEstudo;
	private ImageView imgBlockTipoEstudo;
	private View vwPacPremiumRegExercicio;
	/**
	 * Set to true by the first selection callback of spConteudo, which only records the choice
	 * without rebuilding the pages; it is never reset, so only the first callback in the
	 * activity's life is skipped.
	 */
	boolean spConteudoJaInicializou = false;
	/**
	 * Same role for spTipoEstudo.
	 */
	boolean spTipoEstudoJaInicializou = false;
	private FloatingActionButton fabNovo;
	private LinearLayout lnRodapeAnuncio;
	
	/**
	 * Copies of the subjects listed by MateriaBus, with an "all subjects" entry at index 0 and an
	 * "all contents" entry at the head of each content list; backs the spMateria adapter.
	 */
	private ArrayList<Materia> materias;
	/**
	 * Current spinner choices; the subject and content may be empty objects meaning "all", and all
	 * three may start from the saved filter.
	 */
	private Materia materiaSelecionada;
	private Conteudo conteudoSelecionado;
	private String tipoEstudoSelecionado;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.acomp_tempo_estudo);
        navigationView.setCheckedItem(R.id.nav_acomp_tempo_estudo);
        
        //Localiza os componentes
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        vwPaginas = (ViewPager) findViewById(R.id.vwPaginas);
        spMateria = (Spinner) findViewById(R.id.spMateria);
        spConteudo = (Spinner) findViewById(R.id.spConteudo);
        spTipoEstudo = (Spinner) findViewById(R.id.spTipoEstudo);
		imgBlockTipoEstudo = (ImageView) findViewById(R.id.imgBlockTipoEstudo);
		vwPacPremiumRegExercicio = findViewById(R.id.vwPacPremiumRegExercicio);
		fabNovo = (FloatingActionButton) findViewById(R.id.fabNovo);
        lnRodapeAnuncio = (LinearLayout) findViewById(R.id.lnRodapeAnuncio);

        // The filter outlives this activity in the application singleton: the first visit creates
        // it with the daily period, and later visits restore only choices that point to a real
        // subject or content (id above zero) or a non-empty study-type key, so "all" placeholders
        // are not carried over as selections.
        if (AprovadoAplicacao.getInstance().filtroTempoEstudo == null) {
            AprovadoAplicacao.getInstance().filtroTempoEstudo = new ListaFiltro();
            AprovadoAplicacao.getInstance().filtroTempoEstudo.definirFiltroDiario();
        } else {
            if (AprovadoAplicacao.getInstance().filtroTempoEstudo.getMateria() != null && AprovadoAplicacao.getInstance().filtroTempoEstudo.getMateria().getId() > 0)
                this.materiaSelecionada = AprovadoAplicacao.getInstance().filtroTempoEstudo.getMateria();
            if (AprovadoAplicacao.getInstance().filtroTempoEstudo.getConteudo() != null && AprovadoAplicacao.getInstance().filtroTempoEstudo.getConteudo().getId() > 0)
                this.conteudoSelecionado = AprovadoAplicacao.getInstance().filtroTempoEstudo.getConteudo();
            if (AprovadoAplicacao.getInstance().filtroTempoEstudo.getTipoEstudo() != null && AprovadoAplicacao.getInstance().filtroTempoEstudo.getTipoEstudo().length() > 0)
                this.tipoEstudoSelecionado = AprovadoAplicacao.getInstance().filtroTempoEstudo.getTipoEstudo();
        }

        fabNovo.setVisibility(View.VISIBLE);
        fabNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for starting a new activity through the app's menu navigation,
                // passing this screen's title.
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_acomp_tempo_estudo), R.id.nav_iniciar_atividade, AcompanhamentoTempoEstudo.this);
            }
        });

        fabNovo.startAnimation(AprovadoAplicacao.getInstance().getAnimacaoBotao(this));
        
        //Constroi as paginas de Tempo de Estudo
		this.adapter = new AcompanhamentoTempoEstudoItemAdapter(getSupportFragmentManager(), this, AprovadoConfiguracao.getInstance().getPaginasTempoEstudo(true));
		vwPaginas.setAdapter(adapter);
		// Besides the premium state this also fills the three spinners and attaches their
		// listeners, so it runs after the page adapter exists, which those listeners refresh.
		carregarRecursosPremium();
		tabs.setBackgroundColor(getResources().getColor(R.color.tabBackground));
		tabs.setDistributeEvenly(true);
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabIndicador));
		tabs.setHorizontalFadingEdgeEnabled(false);
		tabs.setHorizontalScrollBarEnabled(false);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Keeps the filter's period type and the menu's active screen id in step with the
				// chosen tab; the bounds check ignores a position past the configured periods, and
				// the adapter is notified either way so the pages reload.
				ListaFiltro filtroTempoEstudo = AprovadoAplicacao.getInstance().filtroTempoEstudo;
				ArrayList<PaginaPeriodo> periodos = AprovadoConfiguracao.getInstance().getPaginasTempoEstudo();
				if (filtroTempoEstudo != null && periodos != null && position < periodos.size()) {

					MenuAplicacao.getInstance().idTelaAtiva = periodos.get(position).getIdTela();
					filtroTempoEstudo.setPeriodoTipo(periodos.get(position).getTipoPeriodo());
					FirebaseCrashlytics.getInstance().log("TempoEstudo selecionou periodo " + periodos.get(position).getTitulo());
				}
				
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		tabs.setViewPager(vwPaginas);
		setTitle(getString(R.string.menu_item_acomp_tempo_estudo));
	}
    
    /**
     * Applies what the user has bought, then reloads the subject and study-type spinners; the
     * purchase and sync events call it again, and each call rebuilds the spinner adapters and
     * replaces their listeners.
     */
    private void carregarRecursosPremium(){

		//Caso o usuario possua a versão PRO remove o espaçamento das paginas
		if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {

			vwPaginas.setPadding(0, 0, 0, 0);
		}

		// Caso o usuário não possua o produto exibe ícone indicando que é um recurso de pacote
		if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
			// Se o usuário possui a aquisição funciona normalmente
			spTipoEstudo.setEnabled(true);
			vwPacPremiumRegExercicio.setVisibility(View.GONE);
			imgBlockTipoEstudo.setVisibility(View.GONE);
		} else {
			// Se o usuário não possui a aquisição bloqueia o tipo de estudo
			spTipoEstudo.setEnabled(false);
			vwPacPremiumRegExercicio.setVisibility(View.VISIBLE);
			imgBlockTipoEstudo.setVisibility(View.VISIBLE);
			vwPacPremiumRegExercicio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message template's {0} placeholder gets the exercise study-type name in
					// double quotes.
					String mensagem = getString(R.string.mensagem_loja_disponivel_no_pacote_de)
							.replace("{0}", "\"" + getString(R.string.tipo_estudo_exercicio) +"\"");

					UtilitarioAplicacao.getInstance().publicarMensagemSaibaMais(mensagem, AcompanhamentoTempoEstudo.this, new MensagemListener() {
						@Override
						public void confirmouMensagem() {
							// Confirming closes this screen and opens the store item for the
							// exercise-registration package; cancelling or declining leaves the
							// user here.
							finish();
							MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_acomp_tempo_estudo), R.id.nav_loja_regexerc_tipoest, AcompanhamentoTempoEstudo.this);
						}

						@Override
						public void cancelouMensagem() {

						}

						@Override
						public void negouMensagem() {

						}
					});
				}
			});

		}

        
        
        //Seta os eventos do Spinner
        CarregarMaterias();
        spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			/**
			 * Seleciona a Disciplina
			 */
			public void onItemSelected(AdapterView<?> adapter, View view, int posicao, long id) {
				
				// Index 0 is the "all subjects" entry that CarregarMaterias places first, so it
				// maps to an empty Materia and clears the content choice.
				if(posicao != 0){

					Materia materia = (Materia)adapter.getItemAtPosition(posicao);
					if (materia == null) {
						materia = new Materia();
						conteudoSelecionado = new Conteudo();
					}
					
					materiaSelecionada = materia;
					CarregarConteudos();
					
				}
				else
				{

					materiaSelecionada = new Materia();
					conteudoSelecionado = new Conteudo();
					CarregarConteudos();
				
				}
				// CarregarConteudos has just reset conteudoSelecionado, restoring it only when the
				// previous content exists in the new subject's list; the subject goes into the
				// filter only when the content left selected is missing or has id 0.
				if(conteudoSelecionado == null || conteudoSelecionado.getId() == 0) {
					AprovadoAplicacao.getInstance().filtroTempoEstudo.setMateria(materiaSelecionada);
				}
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {}
		}); 
        
		CarregarTipoEstudos();
		
        
	}

	/**
	 * Fills spTipoEstudo from the configured study types and reselects the one saved in
	 * tipoEstudoSelecionado by matching its key; when nothing is saved or no key matches, the
	 * spinner keeps its first item.
	 */
	public void CarregarTipoEstudos() {
		List<TipoEstudo> tipoEstudos;
		ArrayAdapter<TipoEstudo> dataAdapter;
		tipoEstudos = AprovadoConfiguracao.getInstance().getTipoEstudosFiltro(this);
		dataAdapter = new ArrayAdapter<TipoEstudo>(this, android.R.layout.simple_spinner_item, tipoEstudos);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoEstudo.setAdapter(dataAdapter);

		spTipoEstudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			/**
			 * Seleciona o Tipo de Estudo
			 */
			public void onItemSelected(AdapterView<?> adapter, View view, int posicao, long id) {

				TipoEstudo tipoEstudo = (TipoEstudo)adapter.getItemAtPosition(posicao);
				if (tipoEstudo == null)
					tipoEstudo = new TipoEstudo();

				// A null item falls back to an empty TipoEstudo, whose key then goes into the
				// filter.
				tipoEstudoSelecionado = tipoEstudo.getChave();
				AprovadoAplicacao.getInstance().filtroTempoEstudo.setTipoEstudo(tipoEstudoSelecionado);

				// The first callback only syncs the filter; later ones rebuild the pages.
				if (!spTipoEstudoJaInicializou) {
					spTipoEstudoJaInicializou = true;
					return;
				}
				AcompanhamentoTempoEstudo.this.adapter.notifyDataSetChanged();
				// Setting the adapter again makes the pager recreate its pages and go back to the
				// first one, so selecionarPaginaFiltro then moves it to the tab of the filter's
				// period.
				vwPaginas.setAdapter(AcompanhamentoTempoEstudo.this.adapter);
				selecionarPaginaFiltro();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		if (tipoEstudoSelecionado != null) {
			for(int iTipoEstudo = 0; iTipoEstudo < tipoEstudos.size(); iTipoEstudo++) {
				TipoEstudo t = tipoEstudos.get(iTipoEstudo);
				if (t != null && t.getChave() != null && t.getChave().equals(tipoEstudoSelecionado)) {
					spTipoEstudo.setSelection(iTipoEstudo);
					break;
				}
			}
		}
	}

	/**
	 * Shows the first period page whose type equals the filter's period type and marks its screen
	 * as active in the menu; if none matches, the pager stays where it is.
	 */
	public void selecionarPaginaFiltro() {
		ListaFiltro filtroTempoEstudo = AprovadoAplicacao.getInstance().filtroTempoEstudo;
		ArrayList<PaginaPeriodo> periodos = AprovadoConfiguracao.getInstance().getPaginasTempoEstudo();

		if (filtroTempoEstudo != null && periodos != null) {

			for (int iPeriodo = 0; iPeriodo < periodos.size(); iPeriodo++) {
				if (periodos.get(iPeriodo).getTipoPeriodo() == filtroTempoEstudo.getPeriodoTipo()) {
					MenuAplicacao.getInstance().idTelaAtiva = periodos.get(iPeriodo).getIdTela();
					vwPaginas.setCurrentItem(iPeriodo);
					break;
				}
			}
		}
	}

	/**
     * Carrega as Disciplinas na Spinner
     */
    public void CarregarMaterias(){
    	
    	// Each subject is copied into a new Materia with its own content list, so the placeholder
    	// inserted below changes only these copies' lists, not the lists returned by MateriaBus.
    	MateriaBus materiaBus = new MateriaBus(this);
    	ArrayList<Materia> _materias = materiaBus.Listar();
    	
    	// Lista todas as matérias utilizadas
    	materias = new ArrayList<Materia>();

		for (int indice = 0; indice < _materias.size(); indice++) {

			Materia m = new Materia();

			ArrayList<Conteudo> conteudos = _materias.get(indice).getConteudos();
			ArrayList<Conteudo> novoListaConctrab = new ArrayList<Conteudo>();
			novoListaConctrab.addAll(conteudos);

			m.setId(_materias.get(indice).getId());
			m.setNome(_materias.get(indice).getNome());
			m.setCor(_materias.get(indice).getCor());
			m.setConteudos(novoListaConctrab);
			materias.add(m);
		}

		// posSel tracks the list index of the restored subject, matched by id, or -1 when there is
		// none.
		int posSel = -1;
		for (int i = 0; i < materias.size(); i++) {
			Materia m = materias.get(i);
			if (m != null) {
				if (m.getConteudos() == null)
					m.setConteudos(new ArrayList<Conteudo>());

				// Adds "all contents" at the head unless the first entry already has an id of zero
				// or less, which keeps repeated loads from stacking placeholders; an empty list
				// gets just the placeholder.
				if (m.getConteudos().size() == 0 || (m.getConteudos().size() > 0 && m.getConteudos().get(0).getId() > 0))
					m.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));

				if (materiaSelecionada != null && m.getId() == materiaSelecionada.getId())
					posSel = i;
			}
		}

		// Same guard for the "all subjects" entry; inserting it shifts every subject one place, so
		// posSel moves too: a saved subject found at index 1 is selected at index 2.
		if (materias.size() == 0 || (materias.size() > 0 && materias.get(0).getId() > 0)) {
			Materia todas = new Materia(getString(R.string.materia_todas_materias_resumido));
			todas.setConteudos(new ArrayList<Conteudo>());
			todas.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));

			materias.add(0, todas);

			if(posSel >= 0)
				posSel++;
		}

		// Creating adapter for spinner
		ArrayAdapter<Materia> dataAdapter = new ArrayAdapter<Materia>(this, android.R.layout.simple_spinner_item, materias);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMateria.setAdapter(dataAdapter);
		// With a saved subject, its contents are loaded right away from materiaSelecionada, which
		// at this point is still the subject restored from the filter.
		if (posSel >= 0) {
			spMateria.setSelection(posSel);
			CarregarConteudos();
		}
    }
    
    /**
     * Carrega os Conteudos da Disciplina selecionada na Spinner
     */
    public void CarregarConteudos() {

		// Uses the selected subject's own list, so the "all contents" placeholder added here stays
		// in that subject; a missing subject or list gives a list holding only the placeholder.
		List<Conteudo> conteudos = null;
		if (materiaSelecionada != null)
			conteudos = materiaSelecionada.getConteudos();
		if(conteudos == null)
			conteudos = new ArrayList<Conteudo>();

		if (conteudos.size() == 0 || (conteudos.size() > 0 && conteudos.get(0).getId() > 0))
			conteudos.add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));
		// The previous choice is kept aside and reset to an empty content, so it only survives if
		// it is found again in the new list below.
		Conteudo conteudoSalvo = this.conteudoSelecionado;
		this.conteudoSelecionado = new Conteudo();
		// Creating adapter for spinner
    	ArrayAdapter<Conteudo> dataAdapter = new ArrayAdapter<Conteudo>(this, android.R.layout.simple_spinner_item, conteudos);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spConteudo.setAdapter(dataAdapter);

		spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			/**
			 * Seleciona o Conteudo
			 */
			public void onItemSelected(AdapterView<?> adapter, View view, int posicao, long id) {
				
				Conteudo conteudo;
				// Position 0 is the "all contents" placeholder, stored as an empty Conteudo.
				if(posicao > 0){					
					
					conteudo = (Conteudo)adapter.getItemAtPosition(posicao);
					if (conteudo == null)
						conteudo = new Conteudo();

				}
				else
				{
					conteudo = new Conteudo();
				}
				conteudoSelecionado = conteudo;
				AprovadoAplicacao.getInstance().filtroTempoEstudo.setConteudo(conteudoSelecionado);

				// As with the study type, the first callback only records the choice; later ones
				// rebuild the pages and restore the period tab.
				if (!spConteudoJaInicializou) {
					spConteudoJaInicializou = true;
					return;
				}
				AcompanhamentoTempoEstudo.this.adapter.notifyDataSetChanged();
				vwPaginas.setAdapter(AcompanhamentoTempoEstudo.this.adapter);
				selecionarPaginaFiltro();

			}
			
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		// Matches by id because the saved content may be a different object from the one in the
		// list; only a real content (id above zero) is restored.
		if(conteudoSalvo != null && conteudoSalvo.getId() > 0){
    		
    		for(int i = 0; i < conteudos.size(); i++){
    			
    			if(conteudos.get(i).getId() == conteudoSalvo.getId()){
    				
    				this.conteudoSelecionado = conteudoSalvo;
    				spConteudo.setSelection(i);
    				break;
    			}
    		}
    	}
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lista_sem_filtro_compartilhar, menu);
		return true;
	}
	
	/**
	 * Runs on the main thread: rebuilds the pages, reapplies the premium state (which also reloads
	 * the spinners) and shows any pending error messages with the team-notification text. The
	 * event itself is not read, so the other handlers pass null.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarDados(SincronizacaoEvent event) {

    	if (adapter != null && vwPaginas != null) {
			adapter.notifyDataSetChanged();
			vwPaginas.setAdapter(adapter);	
		}

		carregarRecursosPremium();
		UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event) {
		atualizarDados(null);
	}

    /**
     * After the purchases are fetched the premium state is applied, and atualizarDados applies it
     * once more while refreshing the pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void carregarObterCompras(ObterComprasEvent event) {
		Log.i("Admob", "AcompanhamentoTempoEstudo carregarObterCompras");
    	// Atualiza os recursos premium conforme as compras do usuário
		carregarRecursosPremium();
		atualizarDados(null);
    }
	
	/**
	 * Same sequence as carregarObterCompras, run after a purchase is validated.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event) {
		// Recarrega os recursos conforme as aquisições do usuário ativo
		carregarRecursosPremium();
		atualizarDados(null);
    }

	/**
	 * Only defers to the base class.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

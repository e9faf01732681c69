/*
 * Shows the study history screen: a tabbed pager of period pages, filtered by subject, content and
 * study-type spinners. The filter lives in the application-wide filtroHistorico, so selections
 * outlive this activity; onCreate reads them back, builds the pager, copies the subject list and
 * fills the spinners. Spinner listeners write each choice into that filter. After their first
 * callback they also reset the pager adapter and jump to the page matching the filter's period
 * type. EventBus subscribers on the main thread refresh the pages and the premium lock after sync
 * or purchase events.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.HistoricoPaginaItemAdapter;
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

public class Historico extends ActivityComMenu
{
	private ViewPager vwPaginas;

	private SlidingTabLayout tabs;
	/**
	 * Created once in carregarDadosTela; the refresh paths and spinner listeners reuse this
	 * instance, calling notifyDataSetChanged and then setting it on the pager again.
	 */
	private HistoricoPaginaItemAdapter adapter;

	private Spinner spMateria;
	private Spinner spConteudo;
	private Spinner spTipoEstudo;

	private ImageView imgBlockTipoEstudo;

	private View vwPacPremiumRegExercicio;
	private FloatingActionButton fabNovo;

	/**
	 * These stay null until they are restored from the filter in onCreate or chosen in a spinner;
	 * CarregarMaterias uses materiaSelecionada to find the saved subject's index, and
	 * CarregarConteudos reads its content list.
	 */
	private Conteudo conteudoSelecionado;
	private Materia materiaSelecionada;
	private String tipoEstudoSelecionado;

	/**
	 * Holds copies of the subjects with new content ArrayLists, so the placeholder entries
	 * inserted at index 0 go into these lists and not into the list objects that Listar()
	 * returned.
	 */
	private ArrayList<Materia> materias;

	/**
	 * The first selection callback of each spinner only sets its flag, so filling the spinners
	 * does not rebuild the pager; every later selection does rebuild it.
	 */
	boolean spConteudoJaInicializou = false;
	boolean spTipoEstudoJaInicializou = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.historico);

		navigationView.setCheckedItem(R.id.nav_historico);
		
		final MateriaBus objBUS = new MateriaBus(this);

		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		vwPaginas = (ViewPager) findViewById(R.id.vwPaginas);
		spMateria = (Spinner) findViewById(R.id.spMateria);
		spConteudo = (Spinner) findViewById(R.id.spConteudo);
		spTipoEstudo = (Spinner) findViewById(R.id.spTipoEstudo);
		imgBlockTipoEstudo = (ImageView) findViewById(R.id.imgBlockTipoEstudo);
		vwPacPremiumRegExercicio = findViewById(R.id.vwPacPremiumRegExercicio);
		fabNovo = (FloatingActionButton) findViewById(R.id.fabNovo);

		// A new filter starts as the daily filter. An existing one is restored field by field, and
		// only subjects or contents with a positive id and a non-empty study-type key count, so
		// placeholder values leave the fields null.
		if (AprovadoAplicacao.getInstance().filtroHistorico == null)
		{
			AprovadoAplicacao.getInstance().filtroHistorico = new ListaFiltro();
			AprovadoAplicacao.getInstance().filtroHistorico.definirFiltroDiario();
		}
		else
		{
			if (AprovadoAplicacao.getInstance().filtroHistorico.getMateria() != null && AprovadoAplicacao.getInstance().filtroHistorico.getMateria().getId() > 0)
			{
				materiaSelecionada = AprovadoAplicacao.getInstance().filtroHistorico.getMateria();
			}

			if (AprovadoAplicacao.getInstance().filtroHistorico.getConteudo() != null && AprovadoAplicacao.getInstance().filtroHistorico.getConteudo().getId() > 0)
			{
				conteudoSelecionado = AprovadoAplicacao.getInstance().filtroHistorico.getConteudo();
			}

			if (AprovadoAplicacao.getInstance().filtroHistorico.getTipoEstudo() != null && AprovadoAplicacao.getInstance().filtroHistorico.getTipoEstudo().length() > 0)
			{
				tipoEstudoSelecionado = AprovadoAplicacao.getInstance().filtroHistorico.getTipoEstudo();
			}
		}

		fabNovo.setVisibility(View.VISIBLE);

		fabNovo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MenuAplicacao.getInstance().selecionarItemMenu(
						getString(R.string.menu_item_historico),
						R.id.nav_iniciar_atividade,
						Historico.this);
			}
		});

		fabNovo.startAnimation(AprovadoAplicacao.getInstance().getAnimacaoBotao(this));

		// The pager adapter must exist before any spinner listener can reach
		// adapter.notifyDataSetChanged, and before tabs.setViewPager binds the tabs to the pager.
		carregarDadosTela();

		final ArrayList<Materia> oListaMateria = objBUS.Listar();

		materias = new ArrayList<Materia>();

		// Each subject gets a new content list holding the same Conteudo elements, so later
		// placeholder inserts stay inside materias.
		for (int i = 0; i < oListaMateria.size(); i++)
		{
			final Materia oDestMateria = new Materia();
			final ArrayList<Conteudo> oOriListaConteudo = oListaMateria.get(i).getConteudos();
			final ArrayList<Conteudo> oDestListaConteudo = new ArrayList<Conteudo>();
			oDestListaConteudo.addAll(oOriListaConteudo);

			oDestMateria.setId(oListaMateria.get(i).getId());
			oDestMateria.setNome(oListaMateria.get(i).getNome());
			oDestMateria.setCor(oListaMateria.get(i).getCor());
			oDestMateria.setConteudos(oDestListaConteudo);

			materias.add(oDestMateria);
		}

		// When a saved subject is found, CarregarMaterias calls CarregarConteudos itself, so the
		// content spinner gets that subject's list right away.
		CarregarMaterias();

		spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id)
			{
				// Position 0 is the "all subjects" placeholder that CarregarMaterias puts first;
				// choosing it replaces both selections with empty objects.
				if (posicao != 0)
				{
					Materia mySelected = (Materia) parent.getItemAtPosition(posicao);
					if (mySelected == null)
					{
						mySelected = new Materia();
						conteudoSelecionado = new Conteudo();
					}
					materiaSelecionada = mySelected;
					CarregarConteudos();
				}
				else
				{
					Materia objMat = new Materia();
					materiaSelecionada = objMat;
					conteudoSelecionado = new Conteudo();
					CarregarConteudos();
				}

				// CarregarConteudos has just replaced conteudoSelecionado with a new Conteudo, so
				// the subject is written to the filter only when that content selection is null or
				// has id 0.
				if(conteudoSelecionado == null || conteudoSelecionado.getId() == 0){
					AprovadoAplicacao.getInstance().filtroHistorico.setMateria(materiaSelecionada);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		CarregarTipoEstudos();

		carregarRecursosPremium();

		tabs.setBackgroundColor(getResources().getColor(R.color.tabBackground));
		tabs.setDistributeEvenly(true);
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabIndicador));
		tabs.setHorizontalFadingEdgeEnabled(false);
		tabs.setHorizontalScrollBarEnabled(false);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int arg0)
			{
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			// Maps the tab index onto the configured page list and stores that page's screen id
			// and period type; the bounds check keeps an index past the list from throwing.
			public void onPageSelected(int arg0)
			{
				final ListaFiltro oListaFiltro = AprovadoAplicacao.getInstance().filtroHistorico;

				final ArrayList<PaginaPeriodo> oListaPaginas = AprovadoConfiguracao.getInstance().getPaginasHistorico();

				if (oListaFiltro != null && oListaPaginas != null && arg0 < oListaPaginas.size())
				{
					MenuAplicacao.getInstance().idTelaAtiva = oListaPaginas.get(arg0).getIdTela();
					oListaFiltro.setPeriodoTipo(oListaPaginas.get(arg0).getTipoPeriodo());
				}

				adapter.notifyDataSetChanged();
			}
		});

		tabs.setViewPager(vwPaginas);

		// The review popup opens here only when automatic sync is off and the device is online;
		// otherwise atualizarDados can open it after a sync. The flag is cleared before opening,
		// so the popup shows at most once per flag.
		if(AprovadoAplicacao.getInstance().exibirPopupReviews && !AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado() && UtilitarioAplicacao.getInstance().isConectado(this)){
			AprovadoAplicacao.getInstance().exibirPopupReviews = false;

			UtilitarioAplicacao.getInstance().abrirPopupPedindoReviews(this);
		}

		setTitle(getString(R.string.menu_item_historico));
	}

	/**
	 * Enables the study-type spinner only when the active user owns either the Android or the iOS
	 * exercise-record product. Otherwise it shows the lock image and banner, and a banner click
	 * offers a "learn more" message. This runs again on purchase events, so the lock follows the
	 * latest purchase state.
	 */
	private void carregarRecursosPremium()
	{
		if(AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(
				AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS))
		{
			spTipoEstudo.setEnabled(true);
			vwPacPremiumRegExercicio.setVisibility(View.GONE);
			imgBlockTipoEstudo.setVisibility(View.GONE);
		}
		else {
			spTipoEstudo.setEnabled(false);
			vwPacPremiumRegExercicio.setVisibility(View.VISIBLE);
			imgBlockTipoEstudo.setVisibility(View.VISIBLE);

			vwPacPremiumRegExercicio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					String tipoEstudo = getString(R.string.tipo_estudo_exercicio);
					// Fills the "{0}" slot of the store message with the study type's name in
					// double quotes; for example "Exercise" becomes "\"Exercise\"".
					String msgSaibaMais = getString(R.string.mensagem_loja_disponivel_no_pacote_de).replace("{0}", "\"" + tipoEstudo + "\"");
					UtilitarioAplicacao.getInstance().publicarMensagemSaibaMais(
							msgSaibaMais,
							Historico.this,
							new MensagemListener()
							{
								@Override
								public void confirmouMensagem()
								{
									// This screen is finished before the store menu item is
									// selected.
									Historico.this.finish();
									MenuAplicacao.getInstance().selecionarItemMenu(
											getString(R.string.menu_item_historico),
											R.id.nav_loja_regexerc_tipoest,
											Historico.this);
								}

								@Override
								public void cancelouMensagem()
								{

								}

								@Override
								public void negouMensagem()
								{

								}

							});
				}
			});
		}
	}

	/**
	 * Builds the single pager adapter from getPaginasHistorico(true); every later refresh reuses
	 * this instance.
	 */
	private void carregarDadosTela()
	{

		final FragmentManager fragmentManager = getSupportFragmentManager();

		final ArrayList<PaginaPeriodo> oListaPeriodo = AprovadoConfiguracao.getInstance().getPaginasHistorico(true);

		adapter = new HistoricoPaginaItemAdapter(fragmentManager, this, oListaPeriodo);

		vwPaginas.setAdapter(adapter);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void atualizarDados(SincronizacaoEvent event){
		if(adapter != null && vwPaginas != null)
		{
			adapter.notifyDataSetChanged();
			vwPaginas.setAdapter(adapter);
		}

		if(UtilitarioAplicacao.getInstance().possuiMensagensErro()){
			UtilitarioAplicacao.getInstance().publicarMensagensErro(Historico.this,
					getString(R.string.mensagem_erro_notificar_equipe));
		}
		else {
			if(AprovadoAplicacao.getInstance().exibirPopupReviews){
				AprovadoAplicacao.getInstance().exibirPopupReviews = false;

				UtilitarioAplicacao.getInstance().abrirPopupPedindoReviews(this);
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event)
	{
		atualizarDados(null);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void carregarObterCompras(ObterComprasEvent event)
	{
		Log.i("Admob", "Historico carregarObterCompras");

		// The purchase state may have changed, so the premium lock is reapplied before the pages
		// are refreshed.
		carregarRecursosPremium();

		atualizarDados(null);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void validarProdutos(ValidarCompraEvent event)
	{
		carregarRecursosPremium();

		atualizarDados(null);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Fills the study-type spinner from the configured filter list, with a listener that stores
	 * the chosen key in the filter. The saved key is then looked up by a linear search; the first
	 * match is selected, and with no match the spinner keeps its default position.
	 */
	public void CarregarTipoEstudos()
	{
		final List<TipoEstudo> listaTipoEstudos = AprovadoConfiguracao.getInstance().getTipoEstudosFiltro(this);

		final ArrayAdapter<TipoEstudo> dataAdapter = new ArrayAdapter<TipoEstudo>(this, android.R.layout.simple_spinner_item, listaTipoEstudos);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spTipoEstudo.setAdapter(dataAdapter);

		spTipoEstudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id)
			{

				TipoEstudo mySelected = (TipoEstudo) parent.getItemAtPosition(posicao);

				if (mySelected == null)
				{
					// A null item becomes an empty TipoEstudo, whose key is still written to the
					// filter.
					mySelected = new TipoEstudo();
				}

				tipoEstudoSelecionado = mySelected.getChave();
				AprovadoAplicacao.getInstance().filtroHistorico.setTipoEstudo(tipoEstudoSelecionado);

				if(!spTipoEstudoJaInicializou)
				{
					spTipoEstudoJaInicializou = true;
				}
				else
				{
					adapter.notifyDataSetChanged();
					vwPaginas.setAdapter(adapter);

					// Resetting the adapter leaves the pager away from the filtered period, so
					// this moves it back to that period's page.
					selecionarPaginaFiltro();
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		if (tipoEstudoSelecionado != null)
		{
			for (int i = 0; i < listaTipoEstudos.size(); i++)
			{
				final TipoEstudo oTipoEstudo = listaTipoEstudos.get(i);
				if (oTipoEstudo != null && oTipoEstudo.getChave() != null && oTipoEstudo.getChave().equals(tipoEstudoSelecionado))
				{
					spTipoEstudo.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * Selects the first page whose period type equals the filter's, records its screen id as the
	 * active one and moves the pager there; with no match, nothing changes.
	 */
	public void selecionarPaginaFiltro(){
		final ListaFiltro oListaFiltro = AprovadoAplicacao.getInstance().filtroHistorico;

		final ArrayList<PaginaPeriodo> oListaPaginas = AprovadoConfiguracao.getInstance().getPaginasHistorico();

		if (oListaFiltro != null && oListaPaginas != null)
		{
			for(int a = 0; a < oListaPaginas.size(); a++)
			{
				if(oListaPaginas.get(a).getTipoPeriodo() == oListaFiltro.getPeriodoTipo())
				{
					MenuAplicacao.getInstance().idTelaAtiva = oListaPaginas.get(a).getIdTela();

					vwPaginas.setCurrentItem(a);

					break;
				}

			}
		}
	}

	/**
	 * Puts an "all contents" placeholder first in every subject's list and an "all subjects"
	 * placeholder first in materias. A first entry with id greater than 0 means no placeholder is
	 * there yet, so calling this twice adds no duplicates. It then binds the spinner and restores
	 * the saved subject.
	 */
	public void CarregarMaterias()
	{
		if (materias == null)
		{
			materias = new ArrayList<>();
		}

		int indiceMateriaSelecionada = -1;

		//noinspection ForLoopReplaceableByForEach
		for (int i = 0; i < materias.size(); i++)
		{
			final Materia oMateria = materias.get(i);

			if (oMateria != null)
			{
				if (oMateria.getConteudos() == null)
				{
					oMateria.setConteudos(new ArrayList<>());
				}

				// An empty list or one whose first entry has a real id gets the placeholder; a
				// first entry with id 0 or less is taken as the placeholder already added.
				if (oMateria.getConteudos().size() == 0 || (oMateria.getConteudos().size() > 0 && oMateria.getConteudos().get(0).getId() > 0))
				{
					oMateria.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));
				}

				if (materiaSelecionada != null && oMateria.getId() == materiaSelecionada.getId())
				{
					indiceMateriaSelecionada = i;
				}
			}
		}

		if (materias.size() == 0 || (materias.size() > 0 && materias.get(0).getId() > 0))
		{
			final Materia objEstMat = new Materia(getString(R.string.materia_todas_materias_resumido));

			objEstMat.setConteudos(new ArrayList<>());
			objEstMat.getConteudos().add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));

			materias.add(0, objEstMat);

			// Prepending the "all subjects" entry shifts every index by one; a saved subject found
			// at 2 ends up at 3.
			if (indiceMateriaSelecionada >= 0)
			{
				indiceMateriaSelecionada += 1;
			}
		}

		@SuppressWarnings("unchecked")
		final ArrayAdapter<Materia> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, materias);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spMateria.setAdapter(dataAdapter);

		if (indiceMateriaSelecionada >= 0)
		{
			spMateria.setSelection(indiceMateriaSelecionada);//Aqui dispara evento se colocar no final acima
			CarregarConteudos();//Precisa recarregar os conteudos para atualizar a página.
		}
	}

	/**
	 * Uses the selected subject's own content list, so the placeholder insert changes that list in
	 * materias. With no subject, it uses an empty list that gets only the placeholder. It then
	 * binds the spinner and reselects the saved content by id.
	 */
	public void CarregarConteudos()
	{
		List<Conteudo> lista=null;

		if(materiaSelecionada != null)
		{
			lista = materiaSelecionada.getConteudos();
		}

		if (lista == null)
		{
			lista = new ArrayList<>();
		}

		if (lista.size() == 0 || (lista.size() > 0 && lista.get(0).getId() > 0))
		{
			lista.add(0, new Conteudo(getString(R.string.conteudo_todos_conteudos)));
		}

		// The saved content is read before the new adapter and listener are attached, because the
		// listener's selection callbacks overwrite the filter's content.
		final Conteudo conteudoSalvo = AprovadoAplicacao.getInstance().filtroHistorico.getConteudo();

		conteudoSelecionado = new Conteudo();

		final ArrayAdapter<Conteudo> dataAdapter = new ArrayAdapter<Conteudo>(this, android.R.layout.simple_spinner_item, lista);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spConteudo.setAdapter(dataAdapter);

		spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id)
			{
				// Position 0 is the "all contents" placeholder; choosing it stores an empty
				// Conteudo in the filter, which clears the content filter.
				if (posicao > 0)
				{
					Conteudo mySelected = (Conteudo) parent.getItemAtPosition(posicao);

					if (mySelected == null)
					{
						mySelected = new Conteudo();
					}

					conteudoSelecionado = mySelected;
				}
				else
				{
					conteudoSelecionado = new Conteudo();
				}

				AprovadoAplicacao.getInstance().filtroHistorico.setConteudo(conteudoSelecionado);

				if(!spConteudoJaInicializou)
				{
					spConteudoJaInicializou = true;
				}
				else
				{
					adapter.notifyDataSetChanged();
					vwPaginas.setAdapter(adapter);

					selecionarPaginaFiltro();
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// The match is by id, not by object, because the saved Conteudo need not be the same
		// instance as the one in the subject's list; ids of 0 or less are never restored.
		if (conteudoSalvo != null && conteudoSalvo.getId() > 0)
		{
			for (int i = 0; i < lista.size(); i++)
			{
				if (lista.get(i).getId() == conteudoSalvo.getId())
				{
					spConteudo.setSelection(i);
					break;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lista_sem_filtro_compartilhar, menu);

		// Returning true shows the menu inflated from lista_sem_filtro_compartilhar.
		return true;
	}
}

/*
 * Lists the user's exercise records as an expandable list of categories, filtered by a filter
 * object held in the static field AprovadoAplicacao.filtroRegistroExercicio, which keeps its
 * values between visits to the screen. onCreateView makes sure the filter exists with a reference
 * date, wires the arrow, radio and child-click listeners, and computes the first period without
 * loading the list. Every later change goes through the same path: change the filter, call
 * carregarPeriodo to recompute dataInicio/dataFinal and the period title, then carregarLista to
 * query RegistroExercicioBus and rebind the adapter. The filter dialog sends its result back
 * through onActivityResult under DIALOG_FILTRO, and onResume reloads the list when no record is
 * active.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.RegistroExercicioItemAdapter;
import com.velreno.aprovado.models.business.RegistroExercicioBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.RegistroExercicio;
import com.velreno.aprovado.models.entities.RegistroExercicioCategoria;

import java.util.ArrayList;
import java.util.Calendar;

public class RegistroExercicioListarAba extends Fragment {

	/**
	 * Request code given to the filter dialog through setTargetFragment, and matched again in
	 * onActivityResult.
	 */
	public static final int DIALOG_FILTRO = 1;

	/**
	 * Holds this fragment so the filter dialog can be given it as its target fragment.
	 */
	private Fragment fragmentoAtual;
	private View vwTela;
	private LinearLayout lnAplicativoTitulo;
	private LinearLayout lyAbaPeriodo;
	private ScrollView svListaVazia;

	private ExpandableListView lista;
	private RegistroExercicioItemAdapter adapter;

	private RadioButton rbPeriodoDia;
	private RadioButton rbPeriodoSemana;
	private RadioButton rbPeriodoMes;
	private RadioButton rbPeriodoTotal;

	private TextView tituloFiltroMateria;
	private TextView tituloFiltroConteudo;
	private TextView tituloFiltroPeriodo;
	private ImageView anteriorPeriodo;
	private ImageView proximoPeriodo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vwTela = inflater.inflate(R.layout.registro_exercicios_listar_aba, container, false);
		// Stored here because the filter dialog needs a target to send its result back to.
		this.fragmentoAtual = this;
		
		// The filter is static and outlives the view, so it is only created on the first visit,
		// with period type 2 (week) as the default.
		if (AprovadoAplicacao.filtroRegistroExercicio == null) {
			AprovadoAplicacao.filtroRegistroExercicio = new ListaFiltro();
			AprovadoAplicacao.filtroRegistroExercicio.setPeriodoTipo(2);
		}
		// A filter that already exists keeps its reference date, so coming back to the screen
		// shows the period last viewed.
		if(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente() == null) {
			AprovadoAplicacao.filtroRegistroExercicio.setDataCorrente(new DataCalendario(Calendar.getInstance()));
			if (AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo() == 2) {
				DataCalendario hoje = AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente();
				int diferencaPrimeironDiaDaSemana = (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1);
				// Days to step back from today to the configured first day of the week. The +7
				// keeps the operand of % non-negative, so the result is 0..6 and paraOInicio is
				// -6..0. Example: getDay() 3 and a setting of 1 (offset 0) give -(10 % 7) = -3 and
				// paraOFinal 3. getDay() 0 and offset 1 give -(6 % 7) = -6 and paraOFinal 0.
				int paraOInicio = 0 - ((hoje.getDay() - diferencaPrimeironDiaDaSemana + 7) % 7);
				int paraOFinal = 6 + paraOInicio;
				AprovadoAplicacao.filtroRegistroExercicio.setDataInicio(hoje.addDays(paraOInicio).inicio());
				AprovadoAplicacao.filtroRegistroExercicio.setDataFinal(hoje.addDays(paraOFinal).fim());
				// The start and end set above are recomputed from dataCorrente when
				// carregarPeriodo(true) runs at the end of this method.
				AprovadoAplicacao.filtroRegistroExercicio.setDataCorrente(hoje);
			}
		}

		lnAplicativoTitulo = (LinearLayout) vwTela.findViewById(R.id.lnAplicativoTitulo);
		svListaVazia = (ScrollView) vwTela.findViewById(R.id.svListaVazia);

		lista = (ExpandableListView) vwTela.findViewById(R.id.lista);
		  lista.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The adapter's children are RegistroExercicio objects. The tapped one is passed
				// to the edit screen as a serializable extra, and returning true marks the click
				// as handled.
				RegistroExercicio registro = (RegistroExercicio)adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(getActivity(), RegistroExercicioCadastrarEditar.class);
				intent.putExtra("RegistroExercicioAprovadoAplicacao", registro);
				startActivity(intent);
				return true;
			}
		});

		tituloFiltroMateria = (TextView) vwTela.findViewById(R.id.tituloFiltroMateria);
		tituloFiltroConteudo = (TextView) vwTela.findViewById(R.id.tituloFiltroConteudo);
		tituloFiltroPeriodo = (TextView) vwTela.findViewById(R.id.tituloFiltroPeriodo);
		anteriorPeriodo = (ImageView) vwTela.findViewById(R.id.anteriorPeriodo);
		proximoPeriodo = (ImageView) vwTela.findViewById(R.id.proximoPeriodo);

		anteriorPeriodo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the reference date one period back for day, week or month. Types 4 and 5
				// leave the date as it is but still reload.
				switch (AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo()) {
				case 1:
					AprovadoAplicacao.filtroRegistroExercicio.setDataCorrente(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().addDays(-1));
					break;
				case 2:
					AprovadoAplicacao.filtroRegistroExercicio.setDataCorrente(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().addDays(-7));
					break;
				case 3:
					AprovadoAplicacao.filtroRegistroExercicio.setDataCorrente(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().anteriorMes());
					break;
				default:
					break;
				}
				// false makes carregarPeriodo both rebuild the range around the new reference date
				// and reload the list.
				carregarPeriodo(false);
			}
		});

		proximoPeriodo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the back arrow: day +1, week +7 days, month through proximoMes.
				switch (AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo()) {
				case 1:
					AprovadoAplicacao.filtroRegistroExercicio.setDataCorrente(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().addDays(1));
					break;
				case 2:
					AprovadoAplicacao.filtroRegistroExercicio.setDataCorrente(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().addDays(7));
					break;
				case 3:
					AprovadoAplicacao.filtroRegistroExercicio.setDataCorrente(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().proximoMes());
					break;
				default:
					break;
				}
				carregarPeriodo(false);
			}
		});

		// An id of 0 or less counts as no subject selected, so the label falls back to the "all
		// subjects" text.
		if (AprovadoAplicacao.filtroRegistroExercicio.getMateria() != null && AprovadoAplicacao.filtroRegistroExercicio.getMateria().getId() > 0)
		{   tituloFiltroMateria.setText(AprovadoAplicacao.filtroRegistroExercicio.getMateria().getNome());   }
		else {   tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));   }

		// The content label is hidden entirely when there is no content with a positive id, rather
		// than showing a default text.
		if (AprovadoAplicacao.filtroRegistroExercicio.getConteudo() != null && AprovadoAplicacao.filtroRegistroExercicio.getConteudo().getId() > 0)
		{   tituloFiltroConteudo.setText(AprovadoAplicacao.filtroRegistroExercicio.getConteudo().getNome());   tituloFiltroConteudo.setVisibility(View.VISIBLE); }
		else {   tituloFiltroConteudo.setVisibility(View.GONE);   }

		lyAbaPeriodo = (LinearLayout) vwTela.findViewById(R.id.lyAbaPeriodo);
		rbPeriodoDia = (RadioButton) vwTela.findViewById(R.id.rbPeriodoDia);
		rbPeriodoSemana = (RadioButton) vwTela.findViewById(R.id.rbPeriodoSemana);
		rbPeriodoMes = (RadioButton) vwTela.findViewById(R.id.rbPeriodoMes);
		rbPeriodoTotal = (RadioButton) vwTela.findViewById(R.id.rbPeriodoTotal);

		// Period type 4 has no radio button of its own, so all four are unchecked to show that a
		// custom range from the dialog is in force.
		switch (AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo()) {
		case 1: rbPeriodoDia.setChecked(true); break;
		case 2: rbPeriodoSemana.setChecked(true); break;
		case 3: rbPeriodoMes.setChecked(true); break;
		case 4: rbPeriodoDia.setChecked(false); rbPeriodoSemana.setChecked(false); rbPeriodoMes.setChecked(false); rbPeriodoTotal.setChecked(false); break;
		case 5: rbPeriodoTotal.setChecked(true); break;
		default:
			break;
		}

		// Each radio button only sets the period type. carregarPeriodo(false) then derives the
		// range from the current reference date and reloads.
		rbPeriodoDia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroRegistroExercicio.setPeriodoTipo(1);
				carregarPeriodo(false);
			}
		});

		rbPeriodoSemana.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroRegistroExercicio.setPeriodoTipo(2);
				carregarPeriodo(false);
			}
		});

		rbPeriodoMes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroRegistroExercicio.setPeriodoTipo(3);
				carregarPeriodo(false);
			}
		});

		// The "total" button stores type 5, which carregarPeriodo leaves to its default branch, so
		// the range last stored is not recomputed.
		rbPeriodoTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AprovadoAplicacao.filtroRegistroExercicio.setPeriodoTipo(5);
				carregarPeriodo(false);
			}
		});

		// true only computes the range and title. The list is loaded in onResume, which runs after
		// this, so the query is not made twice.
		carregarPeriodo(true);

		getActivity().setTitle(R.string.registro_exercicios_titulo);

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		return vwTela;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from other screens out of the menu, so only this list's
		// share, new and filter items show.
		menu.clear();
		inflater.inflate(R.menu.lista_com_compartilhar, menu);
		super.onCreateOptionsMenu(menu, inflater);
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
		
		// While a record is marked active, the whole refresh is skipped: no sync and no reload.
		RegistroExercicio registroAtivo = AprovadoAplicacao.getInstance().getRegistroExercicioAtivo(getActivity());
		
		if (registroAtivo == null || registroAtivo.getIsAtivo() != true)
		{
            // The sync check runs only when the static flag sincronizacaoNecessaria is set. With
            // automatic sync off, the flag is cleared and the toast shows once, until something
            // sets the flag again.
            if (AprovadoAplicacao.sincronizacaoNecessaria)
			if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado())
			{   AprovadoAplicacao.getInstance().sincronizar(getActivity());   }
			else
			{  
				AprovadoAplicacao.sincronizacaoNecessaria = false; 
				Toast.makeText(getActivity(), getString(R.string.mensagem_sincronizacao_desativada), Toast.LENGTH_LONG).show();
			}
		
			// The list is reloaded on every resume without an active record, whatever the sync
			// branch did, so edits made in the edit screen show up on return.
			carregarLista();
		}
	}

	private void carregarLista() {
		// The period bar is hidden before the reload and shown again only when the general setting
		// for filter tabs is on.
		lyAbaPeriodo.setVisibility(View.GONE);

		Context applicationContext = getActivity().getApplicationContext();
		// The business layer reads every filter field (period bounds, subject, content) and
		// returns the records already grouped into categories.
		ArrayList<RegistroExercicioCategoria> categorias = new RegistroExercicioBus(applicationContext).Listar(AprovadoAplicacao.filtroRegistroExercicio);

		// A new adapter is built on each reload instead of changing the old one's data. All groups
		// are then expanded so every record shows at once.
		adapter = new RegistroExercicioItemAdapter(applicationContext, categorias);
		  lista.setAdapter(adapter);
		for (int i = 0; i < categorias.size(); i++) { lista.expandGroup(i); }
		
		// An empty result hides the list and shows the svListaVazia scroll view in its place.
		if (categorias != null && categorias.size() > 0)
		{  lista.setVisibility(View.VISIBLE); svListaVazia.setVisibility(View.GONE); }
		else
		{  lista.setVisibility(View.GONE); svListaVazia.setVisibility(View.VISIBLE); }
		
        if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAbasFiltroLigado())
        {  lyAbaPeriodo.setVisibility(View.VISIBLE);   }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuNovoItem:
			startActivity(new Intent(getActivity(), RegistroExercicioCadastrarEditar.class));
			return true;
		case R.id.compartilharItem:
			// Before the screenshot, the arrows are hidden and the app title bar is shown, so the
			// shared image carries branding and no navigation controls.
			anteriorPeriodo.setVisibility(View.GONE);
			proximoPeriodo.setVisibility(View.GONE);
			lnAplicativoTitulo.setVisibility(View.VISIBLE);
			try {   
				// gerarSalvarScreenshot renders vwTela to an image and returns its location as a
				// string, which becomes the EXTRA_STREAM of a PNG send intent shown through a
				// chooser.
				Uri screenshotUri = Uri.parse(UtilitarioAplicacao.gerarSalvarScreenshot(getActivity(), vwTela, null));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);				
		        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));				 
		        shareIntent.setType("image/png");
		        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.compartilhar_titulo))); 
		    } catch (Exception e) { 
		        // A failure in capture or sharing is reported through publicarMensagemErro with a
		        // user-facing message, and the code goes on to restore the layout.
		        UtilitarioAplicacao.getInstance().publicarMensagemErro(e.getMessage(), "Registro Exercícios", getActivity(), getString(R.string.erro_compartilhar_mensagem_usuario));
		    } 
			// Arrows are restored only for types other than 4, matching carregarPeriodo, which
			// hides them for a custom range.
			if (AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo() != 4) {
				anteriorPeriodo.setVisibility(View.VISIBLE);
				proximoPeriodo.setVisibility(View.VISIBLE);
			}
			// INVISIBLE, not GONE, so the title keeps its space and the layout does not shift
			// after sharing.
			lnAplicativoTitulo.setVisibility(View.INVISIBLE);
			return true;
		case R.id.menuFiltrarListagem:
			DialogFragment dialogFragment = new AtividadeFiltroDialogFragment();
			Bundle bundle = new Bundle();
			// The dialog gets the current period type and any subject, content, start or end that
			// is set. Values that are missing or 0 are left out of the bundle, so the dialog opens
			// with nothing preselected for them.
			bundle.putInt("PeriodoSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo());
			if (AprovadoAplicacao.filtroRegistroExercicio.getMateria() != null && AprovadoAplicacao.filtroRegistroExercicio.getMateria().getId() > 0)
			{  bundle.putLong("MateriaIdSelecionadaAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroRegistroExercicio.getMateria().getId());  }
			if (AprovadoAplicacao.filtroRegistroExercicio.getConteudo() != null && AprovadoAplicacao.filtroRegistroExercicio.getConteudo().getId() > 0)
			{  bundle.putLong("ConteudoIdSelecionadoAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroRegistroExercicio.getConteudo().getId());  }
			if(AprovadoAplicacao.filtroRegistroExercicio.getDataInicio() != null)
			{  bundle.putLong("DataInicioAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroRegistroExercicio.getDataInicio().getTimeInMillis());  }
			if(AprovadoAplicacao.filtroRegistroExercicio.getDataFinal() != null)
			{  bundle.putLong("DataFinalAtividadeFiltroDialogFragment", AprovadoAplicacao.filtroRegistroExercicio.getDataFinal().getTimeInMillis());  }
			bundle.putString("TituloAtividadeFiltroDialogFragment", getString(R.string.historico_titulo));
			bundle.putInt("ExibirFiltrosAtividadeFiltroDialogFragment", 14);
			dialogFragment.setArguments(bundle);
			dialogFragment.setCancelable(true);
			// With this fragment as target and DIALOG_FILTRO as request code, the dialog's chosen
			// filter arrives in onActivityResult below.
			dialogFragment.setTargetFragment(fragmentoAtual, DIALOG_FILTRO);
			dialogFragment.show(getFragmentManager(), getString(R.string.historico_titulo));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Recomputes dataInicio and dataFinal from dataCorrente for period types 1-3, updates the
	 * arrows and the title, and reloads the list unless limparListaDaTela is true. Types 4 and 5
	 * keep the stored bounds.
	 */
	public void carregarPeriodo(Boolean limparListaDaTela) {
		
		switch (AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo()) {
		case 1:
			anteriorPeriodo.setVisibility(View.VISIBLE);
			proximoPeriodo.setVisibility(View.VISIBLE);
			
			// Day: the range is the start and end of the reference day itself, taken from inicio()
			// and fim().
			AprovadoAplicacao.filtroRegistroExercicio.setDataInicio(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().inicio());
			AprovadoAplicacao.filtroRegistroExercicio.setDataFinal(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().fim());		
			tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().formatado(getText(R.string.formato_data)));
			break;
		case 2:
			anteriorPeriodo.setVisibility(View.VISIBLE);
			proximoPeriodo.setVisibility(View.VISIBLE);

			//Intervalo da semana a partir do primeiro dia da semana configurado
			int diferencaPrimeironDiaDaSemana = (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1);
			// Same offset rule as in onCreateView, so the week always begins on the configured
			// first day and covers paraOInicio..paraOInicio+6 around the reference date.
			int paraOInicio = 0 - ((AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().getDay() - diferencaPrimeironDiaDaSemana + 7) % 7);
			int paraOFinal = 6 + paraOInicio;
			AprovadoAplicacao.filtroRegistroExercicio.setDataInicio(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().addDays(paraOInicio).inicio());
			AprovadoAplicacao.filtroRegistroExercicio.setDataFinal(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().addDays(paraOFinal).fim());
			tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroRegistroExercicio.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroRegistroExercicio.getDataFinal().formatado(getText(R.string.formato_data)));
			break;
		case 3:
			anteriorPeriodo.setVisibility(View.VISIBLE);
			proximoPeriodo.setVisibility(View.VISIBLE);
			
			//Mês fixo
			AprovadoAplicacao.filtroRegistroExercicio.setDataInicio(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().primeiroDiaMes().inicio());
			AprovadoAplicacao.filtroRegistroExercicio.setDataFinal(AprovadoAplicacao.filtroRegistroExercicio.getDataCorrente().ultimoDiaMes().fim());
			tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroRegistroExercicio.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroRegistroExercicio.getDataFinal().formatado(getText(R.string.formato_data)));
			break;
		// Custom range: the bounds come from the filter dialog and are not recomputed. Either
		// bound may be null, meaning open-ended, and the four null combinations choose the title
		// text.
		case 4:
			anteriorPeriodo.setVisibility(View.GONE);
			proximoPeriodo.setVisibility(View.GONE);

			Boolean filtraInicio = false;
			Boolean filtraFinal = false;
			if(AprovadoAplicacao.filtroRegistroExercicio.getDataInicio() != null) { filtraInicio = true; }
			if(AprovadoAplicacao.filtroRegistroExercicio.getDataFinal() != null) { filtraFinal = true; }

			if (!filtraInicio && !filtraFinal) { 
				tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_todas_atividades));
			} else if (filtraInicio && filtraFinal) { 
				// Compared as formatted strings, so a range whose two ends show the same date is
				// titled with that single date instead of "X to X".
				if (AprovadoAplicacao.filtroRegistroExercicio.getDataInicio().formatado(getText(R.string.formato_data)).equals(AprovadoAplicacao.filtroRegistroExercicio.getDataFinal().formatado(getText(R.string.formato_data))))
				{ tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroRegistroExercicio.getDataInicio().formatado(getText(R.string.formato_data))); }
				else
				{ tituloFiltroPeriodo.setText(AprovadoAplicacao.filtroRegistroExercicio.getDataInicio().formatado(getText(R.string.formato_data)) + " " + getString(R.string.atividade_filtro_a) + " " + AprovadoAplicacao.filtroRegistroExercicio.getDataFinal().formatado(getText(R.string.formato_data))); }
			} else if (filtraInicio) { 
				tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_iniciando_em) + " " + AprovadoAplicacao.filtroRegistroExercicio.getDataInicio().formatado(getText(R.string.formato_data)));
			} else if (filtraFinal) { 
				tituloFiltroPeriodo.setText(getString(R.string.atividade_filtro_total_ate) + " " + AprovadoAplicacao.filtroRegistroExercicio.getDataFinal().formatado(getText(R.string.formato_data)));
			}
			break;
		default:
			break;
		}
		// The only place the list is reloaded after a period change. onCreateView passes true to
		// skip this, because onResume does the loading.
		if (!limparListaDaTela) { carregarLista(); }
	}
	
	/**
	 * Copies the dialog's choices into the shared filter, updates the labels and radio buttons,
	 * then recomputes the period and reloads. Any result other than RESULT_OK leaves the filter
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DIALOG_FILTRO:
			if (resultCode == Activity.RESULT_OK) {
				// The period type arrives as a serializable extra and is parsed from its text. If
				// it does not parse, the previous type is kept.
				try { AprovadoAplicacao.filtroRegistroExercicio.setPeriodoTipo(Integer.valueOf(data.getSerializableExtra("PeriodoSelecionadoAtividadeFiltroDialogFragment").toString())); }
				catch (NumberFormatException e) { }
				AprovadoAplicacao.filtroRegistroExercicio.setMateria((Materia)data.getSerializableExtra("MateriaSelecionadaAtividadeFiltroDialogFragment")); //Caso não seja preenchido será nulo
				if (AprovadoAplicacao.filtroRegistroExercicio.getMateria() != null && AprovadoAplicacao.filtroRegistroExercicio.getMateria().getId() > 0)
				{   tituloFiltroMateria.setText(AprovadoAplicacao.filtroRegistroExercicio.getMateria().getNome());   }
				else {   tituloFiltroMateria.setText(getString(R.string.atividade_filtro_todas_materias));   }
				AprovadoAplicacao.filtroRegistroExercicio.setConteudo((Conteudo)data.getSerializableExtra("ConteudoSelecionadoAtividadeFiltroDialogFragment")); //Caso não seja preenchido será nulo
				if (AprovadoAplicacao.filtroRegistroExercicio.getConteudo() != null && AprovadoAplicacao.filtroRegistroExercicio.getConteudo().getId() > 0)
				{   tituloFiltroConteudo.setText(AprovadoAplicacao.filtroRegistroExercicio.getConteudo().getNome());   tituloFiltroConteudo.setVisibility(View.VISIBLE);   }
				else {   tituloFiltroConteudo.setVisibility(View.GONE);   }
				
				// Start and end are read only for a custom range. For other types, carregarPeriodo
				// recomputes them from the reference date anyway.
				if (AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo() == 4) {
					try {
						if (data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment") != null) {
							// A missing extra, or a millisecond value of 0 or less, clears the
							// bound (null = open-ended). A value that does not parse leaves the
							// previous bound in place.
							long longData = Long.valueOf(data.getSerializableExtra("DataInicioAtividadeFiltroDialogFragment").toString());
							if (longData > 0)  { AprovadoAplicacao.filtroRegistroExercicio.setDataInicio(new DataCalendario(longData)); }
							else {  AprovadoAplicacao.filtroRegistroExercicio.setDataInicio(null);  }
						} else {  AprovadoAplicacao.filtroRegistroExercicio.setDataInicio(null);  }
					} catch (NumberFormatException e) { }
					
					try {
						if (data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment") != null) {
							// Same rule as the start date: a positive value sets the end, and a
							// missing value or one of 0 or less clears it.
							long longData = Long.valueOf(data.getSerializableExtra("DataFinalAtividadeFiltroDialogFragment").toString());
							if (longData > 0) { AprovadoAplicacao.filtroRegistroExercicio.setDataFinal(new DataCalendario(longData)); }
							else { AprovadoAplicacao.filtroRegistroExercicio.setDataFinal(null);  }
						} else { AprovadoAplicacao.filtroRegistroExercicio.setDataFinal(null);  }
					} catch (NumberFormatException e) { }
				}
				
				// The radio buttons are synced by hand because the type may have changed inside
				// the dialog and not through a button click.
				switch (AprovadoAplicacao.filtroRegistroExercicio.getPeriodoTipo()) {
				case 1: rbPeriodoDia.setChecked(true); break;
				case 2: rbPeriodoSemana.setChecked(true); break;
				case 3: rbPeriodoMes.setChecked(true); break;
				case 4: rbPeriodoDia.setChecked(false); rbPeriodoSemana.setChecked(false); rbPeriodoMes.setChecked(false); rbPeriodoTotal.setChecked(false); break;
				case 5: rbPeriodoTotal.setChecked(true); break;
				default:
					break;
				}
				
				// false so the list is reloaded with the new subject, content and period straight
				// away.
				carregarPeriodo(false);
			}
			break;
		default:
			break;
		}
	}
	
}

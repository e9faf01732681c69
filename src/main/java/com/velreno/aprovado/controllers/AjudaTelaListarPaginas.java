package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreno.aprovado.R;

/**
 * Two-page help pager. Its title comes from the optional TITULO extra and is passed to each page.
 */
public class AjudaTelaListarPaginas extends AppCompatActivity {
	public static final String TITULO = "TituloAjudaTelaListarPaginas";

	private ViewPager viewPager;
	private String titulo;
	
	/**
	 * Drives both getCount and the wrap-around in proximaPagina. Adding a page also needs a new
	 * case in getItem.
	 */
	final int PAGE_COUNT = 2; // Total de paginas
	public static final String ARG_PAGE = "ARG_PAGE"; // Chave para passar para o fragment qual sera a posicao dele
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Obtem o titulo passado por parametro
		final Intent intent = getIntent();
		// Without the extra, titulo stays null and is handed to the pages as null.
		if (intent.getSerializableExtra(TITULO) != null) {
			titulo = (String) intent.getSerializableExtra(TITULO);
		}
		
		// Exibe Layout
		setContentView(R.layout.ajuda_tela_listar_paginas);
		
		// Associa as telas a um adapter
		viewPager = (ViewPager) findViewById(R.id.paginas);
		viewPager.setAdapter(new AjudaTelaListarPaginasAdapter());
	}
	
	/**
	 * Wraps around. With two pages, page 0 goes to 1 and page 1 goes back to 0.
	 */
	public void proximaPagina() {
		// Se todas as telas existentes tiverem sido visitadas entao vai para a primeira pagina
		// Senao avanca para a proxima pagina
		if (viewPager.getCurrentItem() + 1 < PAGE_COUNT) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		} else {
			viewPager.setCurrentItem(0);
		}
	}

	/* IMPLEMENTA AS DUAS PAGINAS */
	
	public class AjudaTelaListarPaginasAdapter extends FragmentStatePagerAdapter {
		/**
		 * Uses the activity's support fragment manager. Pages the adapter drops can be rebuilt
		 * later through getItem.
		 */
		public AjudaTelaListarPaginasAdapter() {
			super(getSupportFragmentManager());
		}
		
		@Override
		public int getCount() {
			// Total de paginas a serem abertas
			return PAGE_COUNT;
		}
		
		@Override
		public Fragment getItem(int posicao) {
			// Permite abrir a referencia para o Fragment de acordo com a posicao a ser aberta
			final Bundle args = new Bundle();
			
			final Fragment aba;
			switch (posicao) {
				case 0 : {
					// Exibe a primeira tela
					args.putInt(ARG_PAGE, posicao);
					args.putString(AjudaTelaListarPaginas.TITULO, titulo);
					aba = new AjudaTelaListarFiltroPagina();
					aba.setArguments(args);
				} break;
				
				case 1 : {
					// Exibe a segunda tela
					args.putInt(ARG_PAGE, posicao);
					args.putString(AjudaTelaListarPaginas.TITULO, titulo);
					aba = new AjudaTelaListarCompartilharPagina();
					aba.setArguments(args);
				} break;
				
				// Only reached if getCount returns more than two, since positions run from 0 to
				// PAGE_COUNT - 1.
				default : {
					// Exibe a primeira tela
					args.putInt(ARG_PAGE, posicao);
					args.putString(AjudaTelaListarPaginas.TITULO, titulo);
					aba = new AjudaTelaListarFiltroPagina();
					aba.setArguments(args);
				} break;
			}
			
			return aba;
		}
	}

	/**
	 * First page. Its headings use the GoodDog font, and its button advances the enclosing
	 * activity's pager.
	 */
	public static class AjudaTelaListarFiltroPagina extends Fragment {
		private View btnAcao;
		private String titulo;
		private TextView titulo1;
		private TextView titulo2;
		private TextView subtitulo;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Obtem a visao de um layout associado a uma classe
			final View vwTela = inflater.inflate(R.layout.ajuda_tela_listar_filtro_aba, container, false);
		    
		    // Obtem o titulo passado por parametro
		    titulo = getString(R.string.ajuda_titulo);
		    // A title passed in the arguments replaces the default help title.
		    if (getArguments() != null && getArguments().containsKey(AjudaTelaListarPaginas.TITULO)) {
		    	titulo = getArguments().getString(AjudaTelaListarPaginas.TITULO);
		    }
		    
		    // OBTEM AS FONTES
		    final Typeface fonteFamily = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GoodDog.otf");
		    
		    // OBTEM AS REFERENCIAS AOS ELEMENTOS DA TELA
		    titulo1 = (TextView) vwTela.findViewById(R.id.titulo1);
		    titulo1.setTypeface(fonteFamily);
		    
		    titulo2 = (TextView) vwTela.findViewById(R.id.titulo2);
		    titulo2.setTypeface(fonteFamily);
		    
		    subtitulo = (TextView) vwTela.findViewById(R.id.subtitulo);
		    subtitulo.setTypeface(fonteFamily);
		    
		    btnAcao = vwTela.findViewById(R.id.btnAcao);
		    
		    // TRATA O EVENTO DE CLICAR NO BOTAO
		    btnAcao.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		// PASSA PRO PROXIMA PAGINA
		    		((AjudaTelaListarPaginas) getActivity()).proximaPagina();
		    	}
		    });
		    
		    // EXIBE O TITULO DA TELA
		    getActivity().setTitle(titulo);
		    
		    // ATIVA AO MENU
		    setHasOptionsMenu(true);
		    
		    // Retorna a View onde estao associados os elementos a serem exibidos
		    return vwTela;
		}
		
		/**
		 * Only called because setHasOptionsMenu(true) is set in onCreateView.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// CRIA UM MENU E REGISTRA QUAL SERA O XML A SER USADO PARA ALIMENTA-LO
			inflater.inflate(R.menu.ajuda_lista_filtro, menu);
			
			// EXECUTA O COMPORTAMENTO ORIGINAL
			super.onCreateOptionsMenu(menu, inflater);
		}
	}
}

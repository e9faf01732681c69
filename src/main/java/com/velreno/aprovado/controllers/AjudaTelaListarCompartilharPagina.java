/*
 * Fragment page that shows a help message in a font loaded from the app's assets. Its one button
 * closes the host activity, and it replaces the host's options menu with the
 * ajuda_lista_compartilhar menu.
 */
package com.velreno.aprovado.controllers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velreno.aprovado.R;

public class AjudaTelaListarCompartilharPagina extends Fragment {

  private TextView titulo1, subtitulo;
  private String titulo;
  private View btnAcao;

  /**
   * The framework needs an empty public constructor to recreate the fragment after configuration
   * changes.
   */
  public AjudaTelaListarCompartilharPagina() {
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(
        R.layout.ajuda_tela_listar_compartilhar_aba, container, false);

    titulo = getString(R.string.ajuda_titulo);

    // createFromAsset throws a RuntimeException if the font file is missing; the same Typeface is
    // reused for both texts.
    Typeface tipoFonte =
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/GoodDog.otf");

    titulo1 = (TextView) rootView.findViewById(R.id.titulo1);
    titulo1.setTypeface(tipoFonte);

    subtitulo = (TextView) rootView.findViewById(R.id.subtitulo);
    subtitulo.setTypeface(tipoFonte);

    btnAcao =  rootView.findViewById(R.id.btnAcao);
    btnAcao.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });

    getActivity().setTitle(titulo);

    // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
    setHasOptionsMenu(true);
    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first removes the items the host activity added, so only this fragment's menu
    // appears.
    menu.clear();

    inflater.inflate(R.menu.ajuda_lista_compartilhar, menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

}

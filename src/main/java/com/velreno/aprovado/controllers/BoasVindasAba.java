/*
 * Welcome fragment for logged-out use. onCreateView builds a BoasVindasAbaConteudo view in code
 * and wires its two buttons to start UsuarioPerfilCriarConta and UsuarioPerfilLogin as new
 * activities, so this fragment stays underneath them. It keeps no login state of its own, so
 * onResume reads the active user again each time it returns to the front. The host's title is set
 * to the welcome menu label whenever the view is created.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.models.entities.Usuario;

/**
 * Welcome page shown while nobody is logged in. Its buttons open the sign-up and login screens,
 * which only finish when they are done; this page is then back in front and, on resume, moves on
 * to the home page once a user is logged in.
 */
public class BoasVindasAba extends Fragment {

    /**
     * Built from the inflater's context rather than inflated from XML, and used only to attach the
     * button listeners and return it as the fragment's view.
     */
    private BoasVindasAbaConteudo vwConteudo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vwConteudo = new BoasVindasAbaConteudo(inflater.getContext());

        vwConteudo.setOnClickBotaoCriarConta(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UsuarioPerfilCriarConta.class);
                startActivity(intent);
            }
        });

        vwConteudo.setOnClickBotaoLinkAcessarConta(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UsuarioPerfilLogin.class);
                startActivity(intent);
            }
        });

        // getActivity is non-null here because the fragment is attached while onCreateView runs.
        getActivity().setTitle(getString(R.string.menu_item_boas_vindas));

        return vwConteudo;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged in means an active user with a positive id. The home page then replaces this
        // page through the menu, the same way the main screen selects it at startup.
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        if (usuario != null && usuario.getId() > 0) {
            Log.i("MenuAplicacao", "BoasVindasAba onResume - usuario logado");
            if (getActivity() instanceof AprovadoInicio) {
                // Also rebuilds the drawer toggle, which the welcome page leaves without the menu
                // button.
                ((AprovadoInicio) getActivity()).selecionarItemMenu(R.id.nav_inicio);
            } else {
                // Any other host goes through MenuAplicacao, which is given the welcome label, the
                // home item id and the host activity.
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_boas_vindas), R.id.nav_inicio, getActivity());
            }
        }
    }
}

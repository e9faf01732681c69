/*
 * Hands the activity help layout to AjudaTopico, which shows it under a toolbar with an up arrow.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for study activities: starting, timing and recording them. The page is plain help
 * text; its title is the toolbar's, set in the layout.
 */
public class AjudaAtividade extends AjudaTopico {

  public AjudaAtividade() {
    super(R.layout.ajuda_atividade);
  }
}

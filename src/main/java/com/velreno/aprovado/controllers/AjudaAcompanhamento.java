/*
 * Supplies the progress-chart help layout to AjudaTopico, which inflates it and sets up its
 * toolbar.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for the progress charts. The page is plain help text; its title is the toolbar's, set
 * in the layout.
 */
public class AjudaAcompanhamento extends AjudaTopico {

  public AjudaAcompanhamento() {
    super(R.layout.ajuda_acompanhamento);
  }
}

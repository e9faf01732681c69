/*
 * Passes the history help layout to AjudaTopico, which inflates and shows it.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for the history of activities.
 */
public class AjudaHistorico extends AjudaTopico {

  public AjudaHistorico() {
    super(R.layout.ajuda_historico);
  }
}

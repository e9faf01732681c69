/*
 * Supplies the sync help layout to AjudaTopico, whose onCreate inflates it and wires the toolbar's
 * up arrow.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for the account and the synchronisation of data. The page is plain help text; its
 * title is the toolbar's, set in the layout.
 */
public class AjudaSincronizacao extends AjudaTopico {

  public AjudaSincronizacao() {
    super(R.layout.ajuda_sincronizacao);
  }
}

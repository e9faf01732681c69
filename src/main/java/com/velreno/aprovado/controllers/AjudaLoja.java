/*
 * Hands the store help layout to AjudaTopico; LojaRevisao opens this topic from its Pro help link.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for the store: what the Pro packages add and how a purchase is confirmed.
 */
public class AjudaLoja extends AjudaTopico {

  public AjudaLoja() {
    super(R.layout.ajuda_loja);
  }
}

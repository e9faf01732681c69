/*
 * Supplies the study plan and cycle help layout to AjudaTopico, which displays it under a toolbar.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for the study plan and the study cycle.
 */
public class AjudaPlanejamentoCicloEstudos extends AjudaTopico {

  public AjudaPlanejamentoCicloEstudos() {
    super(R.layout.ajuda_planejamento_ciclo_estudos);
  }
}

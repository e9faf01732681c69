/*
 * Passes the exercise-record help layout to AjudaTopico, which inflates it in onCreate.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for exercise records and study types.
 */
public class AjudaRegistroExercicio extends AjudaTopico {

  public AjudaRegistroExercicio() {
    super(R.layout.ajuda_registro_exercicio);
  }
}

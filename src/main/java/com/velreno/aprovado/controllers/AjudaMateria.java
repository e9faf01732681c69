/*
 * Passes the subject help layout to AjudaTopico, which inflates and shows it.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for subjects and their contents.
 */
public class AjudaMateria extends AjudaTopico {

  public AjudaMateria() {
    super(R.layout.ajuda_materia);
  }
}

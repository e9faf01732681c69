/*
 * Passes the alarm help layout to AjudaTopico, whose onCreate inflates it, installs the toolbar
 * and closes on up.
 */
package com.velreno.aprovado.controllers;

import com.velreno.aprovado.R;

/**
 * Help topic for the activity alarms and the permissions they need. The page is plain help text;
 * its title is the toolbar's, set in the layout.
 */
public class AjudaAlarme extends AjudaTopico {

  public AjudaAlarme() {
    super(R.layout.ajuda_alarme);
  }
}

/*
 * Shows one help page: each subclass passes a layout id to the protected constructor, and onCreate
 * inflates it, installs its toolbar as the action bar with an up arrow and applies the edge margin
 * to the page root. Every layout passed in must therefore contain views with the ids toolbar and
 * raizPagina. Both the up arrow and a logout event finish the topic, and all other menu items go
 * to the base class.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A help topic: one page of help text under a toolbar, whose title is set in the layout. The topics
 * started by Ajuda and the store pages differ only by their layout.
 */
public class AjudaTopico extends ActivityBase {

  private final int layout;
  private Toolbar toolbar;

  protected AjudaTopico(int layout) {
    this.layout = layout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout);

    toolbar = findViewById(R.id.toolbar);
    // setSupportActionBar must run first, because the getSupportActionBar calls below rely on this
    // toolbar being installed as the action bar.
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    // Zero elevation removes the shadow line between the toolbar and the help text.
    getSupportActionBar().setElevation(0);
    aplicarMargemEdge(findViewById(R.id.raizPagina));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow closes only this topic and goes back to the screen that opened it.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * The topic finishes before the logged-out screen loads, so it doesn't stay in the back stack.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void usuarioDeslogou(UsuarioDeslogadoEvent o) {
    finish();
    AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(AjudaTopico.this);
  }

}

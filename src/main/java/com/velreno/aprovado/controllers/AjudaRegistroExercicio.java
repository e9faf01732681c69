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
 * Help topic for exercise records and study types. The page is plain help text; its title is the
 * toolbar's, set in the layout.
 */
public class AjudaRegistroExercicio extends ActivityBase {

  private Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ajuda_registro_exercicio);

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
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

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * The topic finishes before the logged-out screen loads, so it doesn't stay in the back stack.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void usuarioDeslogou(UsuarioDeslogadoEvent o) {
    finish();
    AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(AjudaRegistroExercicio.this);
  }

}

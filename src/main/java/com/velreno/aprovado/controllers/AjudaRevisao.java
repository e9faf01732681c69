/*
 * Help page about reviews whose buttons send the user to a related app section. Each one stores a
 * menu item id in MenuAplicacao and finishes, so the screen that resumes next (the Ajuda hub,
 * which launches this page) reads the id and opens that item. A text link shows a dialog about
 * notification permissions, and publicarMensagem offers a path to a store item. A logout event
 * closes the page and loads the logged-out screen.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.MensagemListener;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AjudaRevisao extends ActivityBase {

  private AppCompatButton btnRevisoesAgendadas, btnRevisoesAgendadasConcluir,
          btnConfiguracoesGerais, btnMaterias;
  private TextView lknPermissoesNotificacao;
  /**
   * A new dialog is created on each tap of the permissions link, so only the most recent one is
   * referenced here.
   */
  private RevisaoNotificacaoPermissoesDialog dlNotificacaoRevisaoPermissao;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ajuda_revisao_estudos);

    // getSupportActionBar() returns null when the theme has no action bar, and these calls would
    // then throw. Home-as-up pairs with the android.R.id.home case in onOptionsItemSelected.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setElevation(0);
    getSupportActionBar().setTitle(getString(R.string.ajuda_titulo_revisao));
    aplicarMargemEdge(findViewById(R.id.raizPagina));

    btnRevisoesAgendadas =  findViewById(R.id.btnRevisoesAgendadas);
    btnRevisoesAgendadasConcluir =  findViewById(R.id.btnRevisoesAgendadasConcluir);
    btnConfiguracoesGerais =  findViewById(R.id.btnConfiguracoesGerais);
    btnMaterias =  findViewById(R.id.btnMaterias);
    lknPermissoesNotificacao =  findViewById(R.id.lknPermissoesNotificacao);

    btnRevisoesAgendadas.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The id must match a case in Ajuda.onResume to be acted on; finishing right after hands
        // control back to that screen.
        MenuAplicacao.getInstance().setIrParaPagina(R.id.nav_revisoes_agendadas);
        AjudaRevisao.this.finish();
      }
    });

    btnRevisoesAgendadasConcluir.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This button has the same destination as the one above, so both lead to
        // nav_revisoes_agendadas.
        MenuAplicacao.getInstance().setIrParaPagina(R.id.nav_revisoes_agendadas);
        AjudaRevisao.this.finish();
      }
    });

    btnConfiguracoesGerais.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MenuAplicacao.getInstance().setIrParaPagina(R.id.nav_config_geral);
        AjudaRevisao.this.finish();
      }
    });

    btnMaterias.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MenuAplicacao.getInstance().setIrParaPagina(R.id.nav_materias);
        AjudaRevisao.this.finish();
      }
    });

    lknPermissoesNotificacao.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // mostrar pop-up com instruções sobre as permissões
        dlNotificacaoRevisaoPermissao = new RevisaoNotificacaoPermissoesDialog();
        dlNotificacaoRevisaoPermissao.setCancelable(true);
        // The string resource serves as the fragment tag. Because the dialog is cancelable, it can
        // be dismissed with back or with a touch outside it.
        dlNotificacaoRevisaoPermissao.show(getSupportFragmentManager(), getString(R.string.revisao_dialog_permissao_revisao));
      }
    });
  }

  /**
   * Only the confirm branch navigates: it requests nav_loja_planej_cicloest and finishes. Cancel
   * and deny return without doing anything, leaving this page open.
   */
  public void publicarMensagem(String mensagem) {
    // Mostra mensagem com opção de ir para a loja
    UtilitarioAplicacao.getInstance().publicarMensagemSaibaMais(mensagem, this, new MensagemListener() {
      @Override
      public void confirmouMensagem() {
        MenuAplicacao.getInstance().setIrParaPagina(R.id.nav_loja_planej_cicloest);
        AjudaRevisao.this.finish();
      }

      @Override
      public void cancelouMensagem() {
        return;
      }

      @Override
      public void negouMensagem() {
        return;
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow closes the page without storing a page request, so the hub resumes without
    // redirecting. Returning true marks the item as handled; any other item goes to the
    // superclass.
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
   * EventBus delivers this on the main thread. finish() runs first so this page is not left in the
   * back stack behind the logged-out screen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void usuarioDeslogou(UsuarioDeslogadoEvent o) {
    finish();
    AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(AjudaRevisao.this);
  }

}

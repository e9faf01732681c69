/*
 * Help hub screen with the shared navigation menu: each of its buttons opens one help topic
 * activity on top of it, and on resume it acts on a page request stored in the MenuAplicacao
 * singleton. Topic screens such as AjudaRevisao store a menu item id there and finish, so control
 * comes back here. onResume then clears the request, closes this screen and asks MenuAplicacao to
 * open the requested menu item. The ad spacer and ad footer are hidden, so the help content uses
 * the full height.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;

public class Ajuda extends ActivityComMenu {

  /**
   * These views are held as fields but only read inside onCreate, where each is either given a
   * click listener or hidden.
   */
  private View espacamentoItemAnuncio, btnSejaPremiumAjuda, btnMateriaAjuda, btnAtividadeAjuda,
      btnRevisaoAjuda, btnPlanejamentoCicloAjuda,
      btnRegistroExercicioAjuda, btnAlarmeAjuda, btnHistoricoAjuda, btnAcompanhamentoAjuda,
      btnSincronizacaoAjuda;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setContentView must run before the findViewById calls below; lookups done before it would
    // return null, and the setOnClickListener calls would then throw.
    setContentView(R.layout.ajuda);

    // Selecionar o item atual do menu
    navigationView.setCheckedItem(R.id.nav_ajuda);

    // Each id must exist in R.layout.ajuda; a missing one yields null, and the matching
    // setOnClickListener call throws NullPointerException.
    btnSejaPremiumAjuda = findViewById(R.id.btnSejaPremiumAjuda);
    btnMateriaAjuda = findViewById(R.id.btnMateriaAjuda);
    btnAtividadeAjuda = findViewById(R.id.btnAtividadeAjuda);
    btnRevisaoAjuda = findViewById(R.id.btnRevisaoAjuda);
    btnPlanejamentoCicloAjuda = findViewById(R.id.btnPlanejamentoCicloAjuda);
    btnRegistroExercicioAjuda = findViewById(R.id.btnRegistroExercicioAjuda);
    btnAlarmeAjuda = findViewById(R.id.btnAlarmeAjuda);
    btnHistoricoAjuda = findViewById(R.id.btnHistoricoAjuda);
    btnAcompanhamentoAjuda = findViewById(R.id.btnAcompanhamentoAjuda);
    btnSincronizacaoAjuda = findViewById(R.id.btnSincronizacaoAjuda);
    espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);

    // All the listeners below follow one pattern: an explicit Intent for a single help activity,
    // started on top of this one. Finishing the topic screen therefore returns here and triggers
    // onResume.
    btnSejaPremiumAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaLoja.class);
        startActivity(it);
      }
    });

    btnMateriaAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaMateria.class);
        startActivity(it);
      }
    });

    btnAtividadeAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaAtividade.class);
        startActivity(it);
      }
    });


    btnRevisaoAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaRevisao.class);
        startActivity(it);
      }
    });

    btnPlanejamentoCicloAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaPlanejamentoCicloEstudos.class);
        startActivity(it);
      }
    });


    btnRegistroExercicioAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaRegistroExercicio.class);
        startActivity(it);
      }
    });

    btnAlarmeAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaAlarme.class);
        startActivity(it);
      }
    });

    btnHistoricoAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaHistorico.class);
        startActivity(it);
      }
    });

    btnAcompanhamentoAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaAcompanhamento.class);
        startActivity(it);
      }
    });


    btnSincronizacaoAjuda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Ajuda.this, AjudaSincronizacao.class);
        startActivity(it);
      }
    });


    // GONE also removes the spacer's space from the layout, unlike INVISIBLE, so no gap is left
    // where the ad item would sit.
    espacamentoItemAnuncio.setVisibility(View.GONE);

    setTitle(R.string.ajuda_titulo);
  }

  @Override
  public void onResume() {
    super.onResume();

    // A negative value means no pending request; topic screens store a nav_* id here before
    // finishing.
    int irParaPagina = MenuAplicacao.getInstance().getIrParaPagina();
    if (irParaPagina >= 0) {
      // The request is reset before acting on it so it is consumed only once; without this, every
      // later onResume would redirect again. Ids that match no case below are still cleared and
      // are simply ignored.
      MenuAplicacao.getInstance().setIrParaPagina(-1);
      switch (irParaPagina) {
        case R.id.nav_acomp_desempenho:
          // finish() only schedules the close, so this activity is still a valid context for
          // selecionarItemMenu right after it; the help title is passed along with the chosen id.
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_acomp_desempenho,
              Ajuda.this);
          break;

        case R.id.nav_acomp_linha_tempo:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_acomp_linha_tempo,
              Ajuda.this);
          break;

        case R.id.nav_acomp_tempo_estudo:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_acomp_tempo_estudo,
              Ajuda.this);
          break;

        case R.id.nav_acomp_tipo_estudo:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_acomp_tipo_estudo,
              Ajuda.this);
          break;

        case R.id.nav_ciclo_estudos:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_ciclo_estudos,
              Ajuda.this);
          break;

        case R.id.nav_config_geral:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_config_geral,
              Ajuda.this);
          break;

        case R.id.nav_historico:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_historico,
              Ajuda.this);
          break;

        case R.id.nav_iniciar_atividade:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_iniciar_atividade,
              Ajuda.this);
          break;

        // This case is reached when the user confirms the message shown by
        // AjudaRevisao.publicarMensagem, which stores this id before finishing.
        case R.id.nav_loja_planej_cicloest:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_loja_planej_cicloest,
              Ajuda.this);
          break;

        case R.id.nav_loja_regexerc_tipoest:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_loja_regexerc_tipoest,
              Ajuda.this);
          break;

        // Example: the nav_materias button in AjudaRevisao stores nav_materias and finishes; on
        // return this case closes the hub and opens that menu item.
        case R.id.nav_materias:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_materias,
              Ajuda.this);
          break;

        case R.id.nav_planejamento_estudos:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_planejamento_estudos,
              Ajuda.this);
          break;

        case R.id.nav_revisoes_agendadas:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_revisoes_agendadas,
              Ajuda.this);
          break;

        // This is the last handled id; any other value reaching the switch is dropped after the
        // reset above.
        case R.id.nav_sincronizar_agora:
          finish();
          MenuAplicacao.getInstance().selecionarItemMenu(
              getString(R.string.ajuda_titulo), R.id.nav_sincronizar_agora,
              Ajuda.this);
          break;
      }
    }


    // limpar espaço de publicidade
    if (lnRodapeAnuncio != null) {
      // The inherited footer may be absent, hence the null check. The cast assumes abaConteudo
      // sits in a parent whose layout params are MarginLayoutParams; otherwise it throws
      // ClassCastException.
      ViewGroup.MarginLayoutParams params =
          (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();

      lnRodapeAnuncio.setVisibility(View.GONE);
      // With the footer hidden, zeroing the bottom margin lets the content reach the bottom edge
      // instead of leaving a blank strip where the footer was.
      params.bottomMargin = 0;

      // Editing the params object in place does not trigger a new layout pass; setting it again
      // makes the view re-measure with the zero margin.
      abaConteudo.setLayoutParams(params);
    }
  }
}

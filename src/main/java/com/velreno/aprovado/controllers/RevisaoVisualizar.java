/*
 * Shows one scheduled review received through the launching Intent: its subject, its content and
 * notes when present, counts of completed and planned dates, the next pending date, and the full
 * list of dates. carregarRevisoesAgendadas rebuilds all of these from revisao's list and runs
 * again after each change made through RevisaoBus, so the screen always matches the stored data.
 * The revise and ignore actions open dialog fragments and record a request code in dialogAtiva.
 * onClick then routes the chosen button into onActivityResult with that code, where 19 either
 * starts a review study activity or only completes the next review, and 18 reloads the list.
 * Deleting is confirmed first and closes the screen on success, and a logout event also closes it.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.RevisaoAgendadaVisualizarRevisaoAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Classe de controle dos componentes da tela de visualização de revisoes agendadas.
 */
public class RevisaoVisualizar extends ActivityBase implements DialogInterface.OnClickListener {

    // inicializa as variaveis dos componentes da tela
    private TextView tvConteudo;
    private TextView tvMateria;
    private TextView tvAnotacoes;
    private ListView lvRevisoesAgendadas;
    /**
     * This two-choice dialog is used by the revise action, and its answer comes back through
     * onClick.
     */
    private BotoesOpcoesDialog<Object> dlBotoesOpcoes;
    private RevisaoIgnorarDialog dlIgnorarRevisoes;
    private Revisao revisao;
    /**
     * Holds the request code of the dialog currently open: 19 for revise, 18 for ignore, and -1
     * after a result has been handled. It is the only link between onClick and the matching case
     * in onActivityResult.
     */
    private int dialogAtiva;
    private ExtendedFloatingActionButton fabRevisar;
    private TextView tvProximaRevisao;
    private TextView tvRevisoesConcluidas;
    private TextView tvRevisoesPlanejadas;
    private TextView tvTitProximaRevisao;
    private TextView tvTitRevisoesConcluidas;
    private TextView tvTitRevisoesPlanejadas;
    private AppCompatButton btnIgnorarRevisao;
    private TextView lknExcluir;

    /**
     * This is created in onCreate, and every read, completion and deletion of scheduled reviews in
     * this screen goes through it.
     */
    RevisaoBus busRevisao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revisao_visualizar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        // ajusta as margens da página para o modo edge-to-edge
        aplicarMargemEdge(findViewById(R.id.raizPagina));

        // inicializa o objeto de regra de negocio para revisões.
        busRevisao = new RevisaoBus(this);

        // pega os parametros passados por outras formulários
        revisao = (Revisao)getIntent().getSerializableExtra("RevisaoAgendadaSelecionadaAprovadoAplicacao");

        // pega os componentes da tela
        tvRevisoesConcluidas = findViewById(R.id.tvRevisoesConcluidas);
        tvRevisoesPlanejadas = findViewById(R.id.tvRevisoesPlanejadas);
        tvProximaRevisao = findViewById(R.id.tvProximaRevisao);
        tvTitRevisoesConcluidas = findViewById(R.id.tvTitRevisoesConcluidas);
        tvTitRevisoesPlanejadas = findViewById(R.id.tvTitRevisoesPlanejadas);
        tvTitProximaRevisao = findViewById(R.id.tvTitProximaRevisao);
        tvMateria  = findViewById(R.id.tvMateria);
        tvConteudo  = findViewById(R.id.tvConteudo);
        tvAnotacoes  = findViewById(R.id.tvAnotacoes);
        lvRevisoesAgendadas  = findViewById(R.id.lvRevisoesAgendadas);
        fabRevisar = findViewById(R.id.fabRevisar);
        btnIgnorarRevisao = findViewById(R.id.btnIgnorarRevisao);
        lknExcluir = findViewById(R.id.lknExcluir);

        // The screen closes and returns here when no review was passed, so no later line
        // dereferences a null revisao.
        if (revisao == null)
        {
            finish();
            return;
        }

        // preenche os componentes da tela
        if (revisao.getMateria() != null)
            tvMateria.setText(revisao.getMateria().getNome());

        // The content line is hidden both when there is no content and when its id is zero or
        // negative, so a non-positive id counts as no content.
        if (revisao.getConteudo() == null ||
                (revisao.getConteudo() != null && revisao.getConteudo().getId() <= 0))
        {
            tvConteudo.setVisibility(View.GONE);
        }
        else
        {
            tvConteudo.setText(revisao.getConteudo().getNome());
            tvConteudo.setVisibility(View.VISIBLE);
        }

        // The notes are hidden when they are null or empty.
        if (revisao.getAnotacoes() == null || (revisao.getAnotacoes() != null && revisao.getAnotacoes().length()<=0))
            tvAnotacoes.setVisibility(View.GONE);
        else
        {
            tvAnotacoes.setText(revisao.getAnotacoes());
            tvAnotacoes.setVisibility(View.VISIBLE);
        }

        // This must run after all the views are looked up, because it writes to them.
        carregarRevisoesAgendadas();

        btnIgnorarRevisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ignorarRevisoes();
            }
        });

        fabRevisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revisarProximaRevisao();
            }
        });

        lknExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RevisaoVisualizar.this, R.style.DialogMaterialTheme);
                builder.setMessage(getString(R.string.mensagem_revisao_confirmacao_excluir) + "\n\n" +
                        getString(R.string.mensagem_revisao_confirmacao_excluir_pergunta))
                        .setTitle(R.string.mensagem_revisao_confirmacao_excluir_titulo)
                        .setPositiveButton(R.string.botao_excluir,  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Excluir returns a message. A non-empty string means the delete
                                // failed, so the message is shown and the screen stays open. An
                                // empty string means success, and the screen closes.
                                String mensagem = busRevisao.Excluir(revisao.getId());
                                if (mensagem.length() > 0)
                                    UtilitarioAplicacao.getInstance().publicarMensagem(mensagem, RevisaoVisualizar.this);
                                else
                                    finish();
                            }
                        })
                        .setNegativeButton(R.string.botao_cancelar,  new DialogInterface.OnClickListener() {
                            // Cancel leaves everything unchanged, and the dialog just closes.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        getSupportActionBar().setTitle(this.getString(R.string.revisao_texto));
    }

    /**
     * Abre a confirmação para revisar a próxima revisão agendada.
     */
    private void revisarProximaRevisao()
    {
        // abre uma janela de confirmação.
        dlBotoesOpcoes = new BotoesOpcoesDialog<>();
        // Because the dialog is cancelable, back dismisses it without choosing, and neither result
        // case below runs.
        dlBotoesOpcoes.setCancelable(true);

        Bundle params = new Bundle();
        // The confirm choice leads to starting a new review activity in case 19. The cancel choice
        // only marks the next review as completed.
        params.putString("TituloBotoesOpcoesDialogFragment", getString(R.string.mensagem_revisao_nova_atividade));
        params.putString("BotaoConfirmarTextoBotoesOpcoesDialogFragment", getString(R.string.mensagem_revisao_nova_atividade_confirmando));
        params.putString("BotaoCancelarTextoBotoesOpcoesDialogFragment", getString(R.string.mensagem_revisao_nova_atividade_apenas_concluir));
        dlBotoesOpcoes.setArguments(params);

        // The code is set before show, so the button the dialog reports back is handled by the 19
        // case.
        dialogAtiva = 19;
        dlBotoesOpcoes.show(getSupportFragmentManager(), "");
    }

    /**
     * Ignora uma ou mais revisões agendadas.
     */
    private void ignorarRevisoes()
    {
        dlIgnorarRevisoes = new RevisaoIgnorarDialog();
        dlIgnorarRevisoes.setCancelable(true);

        Bundle params = new Bundle();
        // Only the review id is passed. The dialog changes the stored data itself, and this screen
        // reloads from the store when case 18 gets RESULT_OK.
        params.putLong("RevisaoIdRevisaoIgnorarDialogFragment", revisao.getId());
        dlIgnorarRevisoes.setArguments(params);
        dialogAtiva = 18;
        dlIgnorarRevisoes.show(getSupportFragmentManager(), RevisaoVisualizar.this.getString(R.string.revisao_ignorar));
    }

    /**
     * Carrega na lista de revisões agendadas.
     */
    private void carregarRevisoesAgendadas()
    {
        // revisaoAgendada is the loop cursor. revisaoPendente ends as the first pending entry in
        // list order, or null if there is none.
        RevisaoAgendadaData revisaoAgendada = null;
        RevisaoAgendadaData revisaoPendente = null;
        // The button is hidden first and shown only when a pending entry is found, so a reload
        // after the last pending review is completed leaves it hidden.
        fabRevisar.setVisibility(View.GONE);

        if (revisao.getRevisoesAgendadas() != null)
        {
            DataCalendario dtHoje = new DataCalendario(Calendar.getInstance());
            dtHoje.fim();

            // The planned count includes every list entry, null ones and any status among them,
            // while the completed count includes only CONCLUIDA entries. For example, [concluida,
            // pendente, pendente] gives 1 completed, 3 planned, and the second entry's date as
            // next.
            int quantidadePlanejado = revisao.getRevisoesAgendadas().size();
            int revisoesConcluidas = 0;

            for (int idx=0; idx<revisao.getRevisoesAgendadas().size(); idx++)
            {
                revisaoAgendada = revisao.getRevisoesAgendadas().get(idx);
                if (revisaoAgendada != null)
                {
                    if (revisaoAgendada.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE))
                    {
                        // Only the first pending entry sets the next date and shows the button,
                        // and later pending entries are skipped.
                        if (revisaoPendente == null)
                        {
                            revisaoPendente = revisaoAgendada;

                            String dataProxRevisao = "";
                            // When the pending entry has no date, the next-date text is empty but
                            // the revise button is still shown.
                            if (revisaoPendente.getDataAgendada() != null)
                                dataProxRevisao = revisaoPendente.getDataAgendada().formatado(AprovadoConfiguracao.FORMATO_DATA_DIA_MES);

                            tvProximaRevisao.setText(dataProxRevisao);
                            tvTitProximaRevisao.setText(getString(R.string.revisao_visualizar_proxima_revisao));
                            fabRevisar.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (revisaoAgendada.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA))
                    {
                        revisoesConcluidas++;
                    }

                }
            }

            tvRevisoesConcluidas.setText(String.valueOf(revisoesConcluidas));
            // getQuantityString uses the count both to pick the plural form and as the format
            // argument, so 1 and 3 can produce different wording.
            tvTitRevisoesConcluidas.setText(this.getResources().getQuantityString(R.plurals.revisao_concluida, revisoesConcluidas, revisoesConcluidas));
            tvRevisoesPlanejadas.setText(String.valueOf(quantidadePlanejado));
            tvTitRevisoesPlanejadas.setText(this.getResources().getQuantityString(R.plurals.revisao_planejada, quantidadePlanejado, quantidadePlanejado));

            // A new adapter is built on every reload, so the list shows the entries just read from
            // the store.
            RevisaoAgendadaVisualizarRevisaoAdapter adapter = new RevisaoAgendadaVisualizarRevisaoAdapter(revisao.getRevisoesAgendadas(), this);
            lvRevisoesAgendadas.setAdapter(adapter);
            UtilitarioAplicacao.ajustaAlturaListView(lvRevisoesAgendadas);
        }

        // This covers both a null list and a list with no pending entry: the next-date area shows
        // the pending label with 0, and the ignore button is hidden.
        if (revisaoPendente == null)
        {
            tvTitProximaRevisao.setText(R.string.revisoes_pendentes);
            tvProximaRevisao.setText(String.valueOf(0));
            btnIgnorarRevisao.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // -1 is DialogInterface.BUTTON_POSITIVE and maps to RESULT_OK, and 0 maps to
        // RESULT_CANCELED. Any other value reaches no case, so no result is handled. The screen's
        // own Intent is passed only to fill the parameter.
        switch (which)
        {
            case -1:
                onActivityResult(dialogAtiva, Activity.RESULT_OK, this.getIntent());
                break;

            case 0:
                onActivityResult(dialogAtiva, Activity.RESULT_CANCELED, this.getIntent());
                break;

        }

        // The code is cleared after every callback, so a repeated or late callback carries -1 and
        // matches no case in onActivityResult.
        dialogAtiva = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode)
        {
            case(18) :
                // dialog ignorar uma ou mais revisões.
                if (resultCode == Activity.RESULT_OK)
                {
                    // The list is read again from the store because the ignore dialog changed the
                    // data outside this revisao object.
                    ArrayList<RevisaoAgendadaData> revisoesAgendadas = busRevisao.ObterRevisoesAgendadas(revisao.getId(), revisao.getTipoRevisao());
                    revisao.setRevisoesAgendadas(revisoesAgendadas);
                    carregarRevisoesAgendadas();
                }
                break;
            case(19) :
                // dialog revisar proxima atividade.
                if (resultCode == Activity.RESULT_OK)
                {
                    Atividade atividadeAtivada = AprovadoAplicacao.getInstance().getAtividadeAtiva(this);

                    // Only one study activity can be active. If one is already active, a message
                    // is shown and nothing is completed or started.
                    if (atividadeAtivada != null && atividadeAtivada.getIsAtiva())
                        UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_atividade_ativa), this);
                    else
                        iniciarAtividadeRevisao();
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    // The cancel choice completes the next review without starting a study
                    // activity, then reloads the list so the counts and the next date move
                    // forward.
                    busRevisao.ConcluirProximaRevisao(revisao.getId());
                    ArrayList<RevisaoAgendadaData> revisoesAgendadas = busRevisao.ObterRevisoesAgendadas(revisao.getId(), revisao.getTipoRevisao());
                    revisao.setRevisoesAgendadas(revisoesAgendadas);
                    carregarRevisoesAgendadas();
                }
                break;
        }
    }

    /**
     * Inicia uma atividade de revisão de uma materia.
     */
    private void iniciarAtividadeRevisao()
    {
        // ConcluirProximaRevisao returns the id of the scheduled review it completed. A value
        // above 0 means a pending review existed, and that id is linked to the new activity.
        long idRevisaoAgendada = busRevisao.ConcluirProximaRevisao(revisao.getId());
        if (idRevisaoAgendada > 0)
        {
            Atividade atividadeRevisao = new Atividade();
            atividadeRevisao.setMateria(revisao.getMateria());
            atividadeRevisao.setConteudo(revisao.getConteudo());
            atividadeRevisao.setAnotacoesRevisao(revisao.getAnotacoes());
            atividadeRevisao.setIsRevisando(true);
            atividadeRevisao.setIdRevisaoAgendada(idRevisaoAgendada);
            // The activity is stored as the active review study with no start time before the
            // screen changes, so the start-activity page can find it.
            atividadeRevisao.setIsAtiva(true);

            atividadeRevisao.setDataHoraInicio(null);
            atividadeRevisao.setTipoEstudo(AprovadoConfiguracao.TIPO_ESTUDO_REVISAO);
            AprovadoAplicacao.getInstance().setAtividadeAtiva(atividadeRevisao, this);

            // abre a tela de iniciar atividade de estudo
            MenuAplicacao.getInstance().setPaginaRetornoMenu(R.id.nav_revisoes_agendadas);
            finish();
            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_revisao_estudo), R.id.nav_iniciar_atividade, this);
        }
        else
        {
            // não existe uma revisão para ser revisada
            ArrayList<RevisaoAgendadaData> revisoesAgendadas = busRevisao.ObterRevisoesAgendadas(revisao.getId(), revisao.getTipoRevisao());
            // Nothing was pending, so the list is reloaded to match the store before the short
            // notice is shown.
            revisao.setRevisoesAgendadas(revisoesAgendadas);
            carregarRevisoesAgendadas();

            Toast.makeText(this, getString(R.string.revisao_msg_lista_vazia_pendentes), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action-bar up button only closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // ------------------------------------------------------------------ //
    // -------------------------- EVENT BUS ------------------------------- //
    // ------------------------------------------------------------------ //

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent usuarioDeslogadoEvent)
    {
        // The event is delivered on the main thread. This screen closes first, then the
        // application shows the logged-out screen.
        this.finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

/*
 * Activity that builds the subject list of a suggested study plan, taking the Planejamento kept by
 * the AprovadoAplicacao singleton (or a new one) and showing its MateriaPlanejamento items in a
 * ListView with a header and footer. Subjects are added or edited through
 * MateriaDificuldadeDialog, whose buttons come back through onClick, which calls onActivityResult
 * with the request code kept in dialogAtiva. materiaSelecionadaPosicao is the shared state that
 * decides whether a returned subject replaces an item or is appended. Subjects can also be
 * imported from the stored study cycle, and the plan is written back to the singleton before
 * moving forward to PlanejamentoSugestaoVisualizar or back to PlanejamentoSugestaoTempo.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.MateriaDificuldadePlanejamentoItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Planejamento;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlanejamentoSugestaoMateria extends ActivityBase implements DialogInterface.OnClickListener {
    // Código de requisição do popup de matéria
    private static final int ACT_PLANEJAMENTO_MATERIA_DIALOG = 17;

    private ListView listaMaterias;
    private MateriaDificuldadePlanejamentoItemAdapter listaMateriasAdapter;
    private RadioButton rbPlanejarPorQuestoesPesoNao;
    private RadioButton rbPlanejarPorQuestoesPesoSim;
    private Button btnImportarMateriasCiclo;
    private Button btnVisualizarPlanejamento;
    private TextView lknAdicionarMateria;
    private TextView lblMateriasVazio;
    /**
     * Request code of the popup currently open; abrirPopupMateria sets it and onClick resets it to
     * -1 after dispatching the result.
     */
    private int dialogAtiva;
    private DialogFragment dlMateria;
    /**
     * Index into planejamento.getMaterias() of the item being edited, or -1 when the popup is
     * adding a new subject; onActivityResult uses it to choose update versus append, and on cancel
     * to offer deletion.
     */
    private int materiaSelecionadaPosicao;
    public MateriaPlanejamento materiaSelecionada;
    /**
     * Working plan for this screen; every change to its subject list is followed by
     * notifyDataSetChanged so the adapter built from getMaterias() shows it.
     */
    Planejamento planejamento = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planejamento_sugestao_materia);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        aplicarMargemEdge(findViewById(R.id.raizPagina));

        listaMaterias = (ListView) findViewById(R.id.listaMaterias);
        // Starts with no selection, so the first saved popup result is appended.
        materiaSelecionadaPosicao = -1;
        final View viewCabecalhoListaMaterias = getLayoutInflater().inflate(R.layout.planejamento_sugestao_materia_header, null);
        final View viewRodapeListaMaterias = getLayoutInflater().inflate(R.layout.planejamento_sugestao_materia_rodape, null);
        // The header takes adapter position 0, which is why clicked positions are shifted down by
        // one before being used as list indexes.
        listaMaterias.addHeaderView(viewCabecalhoListaMaterias);
        listaMaterias.addFooterView(viewRodapeListaMaterias);

        getSupportActionBar().setTitle(getString(R.string.planejamento_sugestao_titulo));

        rbPlanejarPorQuestoesPesoNao = (RadioButton)findViewById(R.id.rbPlanejarPorQuestoesPesoNao);
        rbPlanejarPorQuestoesPesoSim = (RadioButton)findViewById(R.id.rbPlanejarPorQuestoesPesoSim);
        lblMateriasVazio = (TextView)findViewById(R.id.lblMateriasVazio);
        lknAdicionarMateria = (TextView)findViewById(R.id.lknAdicionarMateria);
        btnImportarMateriasCiclo = (Button)findViewById(R.id.btnImportarMateriasCiclo);
        btnVisualizarPlanejamento = (Button)findViewById(R.id.btnVisualizarPlanejamento);

        // Restores the plan stored when the user last left this screen (or the previous step), so
        // edits survive moving between screens.
        Planejamento planejamentoSugestao = AprovadoAplicacao.getInstance().getPlanejamentoSugestao();
        planejamento = planejamentoSugestao;

        // With no stored plan a fresh one is used; otherwise the empty-list label is hidden only
        // when the stored plan already has at least one subject.
        if (planejamento == null)
            planejamento = new Planejamento();

        else if (planejamentoSugestao.getMaterias() != null)
            if (planejamento.getMaterias().size() > 0)
                lblMateriasVazio.setVisibility(View.GONE);

        lknAdicionarMateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the selection makes the popup open empty and its saved result be
                // appended instead of replacing an item.
                materiaSelecionada = null;
                materiaSelecionadaPosicao = -1;

                abrirPopupMateria(null);
            }
        });

        // Checks the radio button that matches the stored weight-mode flag; the click listeners
        // below do not run for this programmatic check.
        if (planejamento.getIsPlanejamentoPorPesoMateria())
            rbPlanejarPorQuestoesPesoSim.setChecked(true);

        else
            rbPlanejarPorQuestoesPesoNao.setChecked(true);

        // Switching mode tells the adapter whether to show question weights, redraws the rows and
        // stores the choice in the plan, which later decides whether the popup shows the weight
        // field.
        rbPlanejarPorQuestoesPesoNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listaMateriasAdapter.setPossuiPesoQuestoes(false);
                listaMateriasAdapter.notifyDataSetChanged();
                listaMaterias.invalidateViews();

                planejamento.setIsPlanejamentoPorPesoMateria(false);
            }
        });

        rbPlanejarPorQuestoesPesoSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listaMateriasAdapter.setPossuiPesoQuestoes(true);
                listaMateriasAdapter.notifyDataSetChanged();
                listaMaterias.invalidateViews();

                planejamento.setIsPlanejamentoPorPesoMateria(true);
            }
        });

        // The adapter is created after the radio listeners are attached but still inside onCreate,
        // so it exists before any radio click can reach it.
        listaMateriasAdapter = new MateriaDificuldadePlanejamentoItemAdapter(planejamento.getMaterias(), this, planejamento.getIsPlanejamentoPorPesoMateria());
        listaMaterias.setAdapter(listaMateriasAdapter);
        listaMaterias.setOnItemClickListener(new MateriaPlanejamentoItemClickListener());

        // The import button is shown only when a study cycle exists with a positive id.
        final CicloEstudos cicloEstudos = new CicloEstudosBus(this).Obter();

        if (cicloEstudos != null && cicloEstudos.getId() > 0) {
            btnImportarMateriasCiclo.setVisibility(View.VISIBLE);
            btnImportarMateriasCiclo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cycle is loaded again on click, so changes made since onCreate are seen;
                    // with no cycle, a zero id or no subjects the click does nothing.
                    final CicloEstudos cicloEstudos = new CicloEstudosBus(PlanejamentoSugestaoMateria.this).Obter();

                    if (cicloEstudos == null || cicloEstudos.getId() == 0 || cicloEstudos.getMaterias() == null)
                        return;

                    // agruparMaterias must run first, because the loops and the import calls below
                    // read getMateriasAgrupadas.
                    cicloEstudos.agruparMaterias();
                    boolean materiasJaPlanejadas = false;

                    // Looks for any cycle subject whose materia id is already in the plan and
                    // stops at the first match; for example cycle ids 3 and 5 against a plan
                    // holding id 5 set the flag and lead to the conflict dialog.
                    materia:
                    for (int i = 0; i < cicloEstudos.getMateriasAgrupadas().size(); i++) {
                        MateriaPlanejamento materiaCiclo = cicloEstudos.getMateriasAgrupadas().get(i);

                        if (materiaCiclo == null)
                            continue;

                        for (int j = 0; j < planejamento.getMaterias().size(); j++) {
                            MateriaPlanejamento materiaPlanejamento = planejamento.getMaterias().get(j);

                            if (materiaPlanejamento == null || materiaPlanejamento.getMateria() == null)
                                continue;

                            if (materiaPlanejamento.getMateria().getId() == materiaCiclo.getMateria().getId()) {
                                materiasJaPlanejadas = true;
                                break materia;
                            }
                        }
                    }

                    // Se houver matérias já configuradas
                    if (materiasJaPlanejadas) {
                        // On overlap the user chooses between two imports that differ only in the
                        // boolean passed to importarMateriasDoCiclo: false for the positive
                        // button, true for the negative one.
                        final AlertDialog.Builder dialogConflito = new AlertDialog.Builder(PlanejamentoSugestaoMateria.this, R.style.DialogMaterialTheme);
                        String mensagemConflito = getString(R.string.mensagem_planejamento_importar_materias_ciclo_para_planejamento_erro) + "\n\n" +
                                getString(R.string.mensagem_planejamento_manter_configuracoes_materia);
                        dialogConflito.setMessage(mensagemConflito)
                                .setPositiveButton(R.string.menu_item_ciclo_de_estudos, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        planejamento.importarMateriasDoCiclo(cicloEstudos.getMateriasAgrupadas(), false);
                                        atualizarListaMaterias();
                                    }
                                })
                                .setNegativeButton(R.string.menu_item_planejamento_estudos, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        planejamento.importarMateriasDoCiclo(cicloEstudos.getMateriasAgrupadas(), true);
                                        atualizarListaMaterias();
                                    }
                                })
                                .setTitle(R.string.campo_atencao);

                        dialogConflito.create().show();
                    }
                    // Se não houver, importar simplesmente
                    else {
                        // Without overlap the import runs with false, the same call as the
                        // positive button of the conflict dialog.
                        planejamento.importarMateriasDoCiclo(cicloEstudos.getMateriasAgrupadas(), false);
                        atualizarListaMaterias();
                    }
                }
            });
        }
        else
            btnImportarMateriasCiclo.setVisibility(View.GONE);

        btnVisualizarPlanejamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving forward needs at least one subject: the list is sorted alphabetically,
                // the plan is stored in the singleton, this screen finishes and the view screen
                // starts; otherwise only a warning dialog is shown.
                if (planejamento.getMaterias() != null && planejamento.getMaterias().size() != 0) {
                    planejamento.ordernarMateriasAlfabeticamente();
                    AprovadoAplicacao.getInstance().setPlanejamentoSugestao(planejamento);
                    PlanejamentoSugestaoMateria.this.finish();

                    Intent intent = new Intent(PlanejamentoSugestaoMateria.this, PlanejamentoSugestaoVisualizar.class);
                    PlanejamentoSugestaoMateria.this.startActivity(intent);
                }
                else {
                    // Aviso dizendo que deve haver matérias para planejar
                    AlertDialog.Builder dialogErroVazio = new AlertDialog.Builder(PlanejamentoSugestaoMateria.this, R.style.DialogMaterialTheme);
                    dialogErroVazio.setMessage(getString(R.string.mensagem_planejamento_adicione_uma_materia))
                            .setPositiveButton(R.string.botao_fechar, null);

                    dialogErroVazio.create().show();
                }
            }
        });
    }

    /**
     * Método responsável por atualizar a lista de matérias
     */
    private void atualizarListaMaterias() {
        // Redraws the list after an import; it only hides the empty label and never shows it
        // again, which fits because importing does not remove subjects.
        listaMateriasAdapter.notifyDataSetChanged();

        listaMaterias.invalidateViews();

        if (planejamento.getMaterias().size() > 0)
            lblMateriasVazio.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Esconde a tela quando clicar em 'Home'
        if (item.getItemId() == android.R.id.home) {
            voltarParaTelaSugestaoTempo();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the Home button and Back come here; the plan is stored in the singleton first so
     * PlanejamentoSugestaoTempo and a later return to this screen see the current edits.
     */
    private void voltarParaTelaSugestaoTempo() {
        AprovadoAplicacao.getInstance().setPlanejamentoSugestao(planejamento);
        PlanejamentoSugestaoMateria.this.finish();
        Intent intent = new Intent(PlanejamentoSugestaoMateria.this, PlanejamentoSugestaoTempo.class);
        PlanejamentoSugestaoMateria.this.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        voltarParaTelaSugestaoTempo();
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
     * Classe responsável por marcar a posição do item clicado na lista e chamar o popup de matéria para edição
     */
    private class MateriaPlanejamentoItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The shifted position is -1 for a header click and equals the list size for a footer
         * click; selecionouMateria rejects both through its range check.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Desconta o cabeçalho da lista, que ocupa o índice 0
            selecionouMateria(i - 1);
        }
    }

    /**
     * Exibe o diálogo de edição de uma matéria
     */
    public void selecionouMateria(int posicao) {
        // Positions outside the subject list are ignored, so header and footer clicks open no
        // popup.
        if (posicao >= 0 && posicao < planejamento.getMaterias().size()) {
            materiaSelecionadaPosicao = posicao;
            materiaSelecionada = planejamento.getMaterias().get(posicao);
            // The item is marked as being edited, and that flag is sent to the popup among its
            // arguments.
            materiaSelecionada.setIsEditando(true);
            abrirPopupMateria(materiaSelecionada);
        }
    }

    // Exibir o popup de matéria e dificuldade
    public void abrirPopupMateria(MateriaPlanejamento itemMateria) {
        // Se houver uma janela já aberta, feche-a
        if (dlMateria != null)
            dlMateria.dismiss();

        // A new dialog is created for every call after any previous one is dismissed, so at most
        // one subject popup is shown at a time.
        dlMateria = new MateriaDificuldadeDialog();
        dialogAtiva = ACT_PLANEJAMENTO_MATERIA_DIALOG;

        final Bundle argumentos = new Bundle();

        // Se for item existente enviar as informações
        if (itemMateria != null) {
            // Only an existing item sends its subject, question count, weight, difficulty and
            // editing flag; a new subject opens with none of these arguments.
            argumentos.putSerializable("MateriaSelecionadaMateriaDificuldadeDialogFragment", itemMateria.getMateria());
            argumentos.putInt("MateriaQuantidadeQuestoesMateriaDificuldadeDialogFragment", itemMateria.getQuantidadeQuestoes());
            argumentos.putInt("MateriaPesoQuestoesMateriaDificuldadeDialogFragment", itemMateria.getPesoQuestoes());
            argumentos.putInt("MateriaDificuldadeMateriaDificuldadeDialogFragment", itemMateria.getDificuldade());
            argumentos.putBoolean("MateriaIsEditandoMateriaDificuldadeDialogFragment", itemMateria.getIsEditando());
        }

        // The weight-mode flag is sent in every case, so the popup can show or hide the weight
        // field to match the current radio choice.
        argumentos.putBoolean("MateriaExibirPesoMateriaDificuldadeDialogFragment", planejamento.getIsPlanejamentoPorPesoMateria());

        dlMateria.setArguments(argumentos);
        dlMateria.setCancelable(true);
        dlMateria.show(getSupportFragmentManager(), getString(R.string.materia_adicionar_materia));
    }

    /**
     * Trata os resultados de retorno de Activities externas
     *
     * @param codigoSolicitado - Código da janela de requisição de retorno
     * @param codigoSaida - Código retornado pela janela requisitada
     * @param retorno - Objetos retornados pela janela requisitada
     */
    @Override
    public void onActivityResult(int codigoSolicitado, int codigoSaida, Intent retorno) {
        super.onActivityResult(codigoSolicitado, codigoSaida, retorno);

        // Analisa o código de retorno
        switch (codigoSolicitado) {
            // Adicionar materia
            case ACT_PLANEJAMENTO_MATERIA_DIALOG:
                // Se a operação foi salvar
                if (codigoSaida == RESULT_OK) {
                    // The saved subject is read from a serializable extra of the given intent;
                    // when onClick dispatches, that intent is the activity's own getIntent().
                    MateriaPlanejamento materiaPlanejamento = (MateriaPlanejamento) retorno.getSerializableExtra("MateriaPlanejamentoMateriaDificuldadeDialogFragment");

                    if (materiaPlanejamento == null)
                        break;

                    // Valida se algo foi preenchido
                    if (materiaPlanejamento.getMateria() == null || (materiaPlanejamento.getMateria().getId() == 0 && (materiaPlanejamento.getMateria().getNome() == null || materiaPlanejamento.getMateria().getNome().length() == 0))) {
                        // A subject counts as empty when it is null, or has id 0 and a null or
                        // empty name; closing the warning reopens the popup with the values
                        // returned, so the user can correct them instead of retyping.
                        final AlertDialog.Builder dialogErroVazio = new AlertDialog.Builder(PlanejamentoSugestaoMateria.this, R.style.DialogMaterialTheme);
                        final MateriaPlanejamento dialogMateriaPlanejamento = materiaPlanejamento;

                        dialogErroVazio.setMessage(getString(R.string.mensagem_materia_obrigatoria))
                                .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        abrirPopupMateria(dialogMateriaPlanejamento);
                                    }
                            });

                        dialogErroVazio.create().show();

                        return;
                    }

                    // Valida se a matéria já existe
                    ArrayList<MateriaPlanejamento> grupoMaterias = (planejamento.getMaterias());
                    // Duplicates are found by comparing names after
                    // formatarStringSemAcentosLowerCase, skipping the item being edited; for
                    // example a new "Matemática" is refused when the list already holds
                    // "matematica".
                    String materiaSelecionadaNomeFormatado = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materiaPlanejamento.getMateria().getNome());

                    for (int i = 0; i < grupoMaterias.size(); i++) {
                        // Se não for a mesma matéria
                        if (i != materiaSelecionadaPosicao) {
                            if (materiaSelecionadaNomeFormatado.equals(UtilitarioAplicacao.formatarStringSemAcentosLowerCase(grupoMaterias.get(i).getMateria().getNome()))) {
                                final AlertDialog.Builder dialogErroVazio = new AlertDialog.Builder(PlanejamentoSugestaoMateria.this, R.style.DialogMaterialTheme);
                                final MateriaPlanejamento dialogMateriaPlanejamento = materiaPlanejamento;

                                dialogErroVazio.setMessage(getString(R.string.mensagem_materia_jaexiste))
                                        .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                abrirPopupMateria(dialogMateriaPlanejamento);
                                            }
                                        });

                                dialogErroVazio.create().show();

                                return;
                            }
                        }
                    }

                    // Se possuir pelo menos 1 questão
                    if (materiaPlanejamento.getQuantidadeQuestoes() <= 0) {
                        // A question count of zero or less is refused, and the popup is reopened
                        // with the same values.
                        final AlertDialog.Builder dialogErroVazio = new AlertDialog.Builder(PlanejamentoSugestaoMateria.this, R.style.DialogMaterialTheme);
                        final MateriaPlanejamento dialogMateriaPlanejamento = materiaPlanejamento;

                        dialogErroVazio.setMessage(getString(R.string.mensagem_registro_exercicio_qtde_questoes_menor_que_um))
                                .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        abrirPopupMateria(dialogMateriaPlanejamento);
                                    }
                            });

                        dialogErroVazio.create().show();

                        return;
                    }

                    // Se possuir pelo menos 1 peso na questão
                    if (materiaPlanejamento.getPesoQuestoes() <= 0) {
                        // A weight of zero or less is refused by the same check whatever the
                        // weight mode, so the popup must always return a positive weight.
                        final AlertDialog.Builder dialogErroVazio = new AlertDialog.Builder(PlanejamentoSugestaoMateria.this, R.style.DialogMaterialTheme);
                        final MateriaPlanejamento dialogMateriaPlanejamento = materiaPlanejamento;

                        dialogErroVazio.setMessage(getString(R.string.mensagem_registro_exercicio_peso_questoes_menor_que_um))
                                .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        abrirPopupMateria(dialogMateriaPlanejamento);
                                    }
                            });

                        dialogErroVazio.create().show();

                        return;
                    }

                    // Se for um item existente atualiza a posição determinada, senão adiciona um novo item
                    if (materiaSelecionadaPosicao >= 0)
                        planejamento.setItemMaterias(materiaSelecionadaPosicao, materiaPlanejamento);
                    else
                        planejamento.addItemMaterias(materiaPlanejamento);

                    // The selection is cleared after saving, so the next popup result is appended
                    // unless an item is selected again.
                    materiaSelecionadaPosicao = -1;
                    materiaSelecionada = null;

                    listaMateriasAdapter.notifyDataSetChanged();
                    listaMaterias.invalidateViews();
                }
                // Ou se a operação foi cancelar
                else if (codigoSaida == RESULT_CANCELED) {
                    // Se existir um item selecionado, indica que ele deve ser removido
                    if (materiaSelecionadaPosicao >= 0) {
                        // Cancelling the popup of an existing item asks whether to delete it; both
                        // buttons clear the selection afterwards.
                        final AlertDialog.Builder dialogConfirmar = new AlertDialog.Builder(PlanejamentoSugestaoMateria.this, R.style.DialogMaterialTheme);
                        dialogConfirmar.setMessage(getString(R.string.mensagem_planejamento_materia_confirmacao_excluir))
                                .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The index is read when Delete is pressed, so it relies
                                        // on materiaSelecionadaPosicao not having changed while
                                        // the confirmation dialog was open.
                                        planejamento.removeItemMaterias(materiaSelecionadaPosicao);

                                        listaMateriasAdapter.notifyDataSetChanged();
                                        listaMaterias.invalidateViews();

                                        materiaSelecionadaPosicao = -1;
                                        materiaSelecionada = null;
                                    }
                                })
                                .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        materiaSelecionadaPosicao = -1;
                                        materiaSelecionada = null;
                                    }
                                });

                        dialogConfirmar.create().show();

                        // Returning here skips the empty-label update below while the confirmation
                        // is still pending.
                        return;
                    }
                    // Se não houver, limpar o item selecionado (caso ele esteja marcado)
                    else {
                        // Cancelling a new subject only clears any selection that was left set.
                        materiaSelecionadaPosicao = -1;
                        materiaSelecionada = null;
                    }
                }
                break;

            default:
                // Other request codes return before the empty-label update.
                return;
        }

        // After a handled result the empty label follows the list: visible when the plan has no
        // subjects, hidden otherwise.
        if (planejamento.getMaterias() == null || planejamento.getMaterias().size() == 0)
            lblMateriasVazio.setVisibility(View.VISIBLE);
        else
            lblMateriasVazio.setVisibility(View.GONE);
    }

    @Override
    public void onClick(DialogInterface dialog, int binButon) {
        // BUTTON_POSITIVE is handled as a save and the literal value 0 as a cancel, both with the
        // request code of the open popup; any other button value dispatches nothing.
        switch (binButon) {
            case DialogInterface.BUTTON_POSITIVE:
                onActivityResult(dialogAtiva, RESULT_OK, getIntent());
                break;
            case 0:
                onActivityResult(dialogAtiva, RESULT_CANCELED, getIntent());
                break;
        }

        // Clearing the request code makes a later dispatch without a newly opened popup reach the
        // default branch of onActivityResult and do nothing.
        dialogAtiva = -1;
    }

    /**
     * Evento quando o usuário deslogar
     *
     * @param evento
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent evento) {
        // On logout, delivered on the main thread, this screen finishes and the application loads
        // its logged-out screen.
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

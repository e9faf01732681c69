/*
 * Lets the user build a suggested study cycle by adding, editing, deleting and importing subjects,
 * each with a question count, weight and difficulty, before moving on to view the cycle. The
 * working CicloEstudos is kept in the application-wide holder on AprovadoAplicacao, so it is read
 * back on entry and written again when the user moves forward. Taps on the list open a
 * MateriaDificuldadeDialog, and its button press comes back through onClick, which feeds
 * onActivityResult with request code 17. That method validates the subject and then replaces or
 * appends it. The fields materiaSelecionadaPosicao and materiaSelecionada carry the
 * edit-versus-add state across those calls.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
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
import com.velreno.aprovado.models.business.PlanejamentoBus;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Planejamento;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CicloEstudosSugestaoMateria extends ActivityBase implements DialogInterface.OnClickListener
{
    private ListView listaMaterias;
    private TextView lblMateriasVazio;
    private TextView lknAdicionarMateria;
    /**
     * Index in getMateriasAgrupadas() of the subject being edited, or -1 when the popup is adding
     * a new one; onActivityResult uses it to choose between replacing and appending.
     */
    private int materiaSelecionadaPosicao;
    /**
     * The subject popup currently shown, kept so that a new popup can dismiss the previous one
     * first.
     */
    private DialogFragment dlMateria;
    private MateriaDificuldadePlanejamentoItemAdapter listaMateriasAdapter;
    /**
     * Entry being edited, or null when adding; it is reset together with
     * materiaSelecionadaPosicao.
     */
    public MateriaPlanejamento materiaSelecionada;
    private RadioButton rbPlanejarPorQuestoesPesoNao;
    private RadioButton rbPlanejarPorQuestoesPesoSim;
    private Button btnVisualizarCiclo;
    private Button btnImportarMateriasPlanejamento;
    /**
     * Request code of the open popup (17 while one is shown, -1 after its button is handled),
     * passed by onClick into onActivityResult.
     */
    private int dialogAtiva;

    /**
     * Working cycle shared by every handler in this screen; it is replaced in onCreate and never
     * set to null afterwards.
     */
    CicloEstudos cicloEstudos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cicloestudos_sugestao_materia);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        // Applies edge margins to the page root using the helper from ActivityBase.
        this.aplicarMargemEdge(this.findViewById(R.id.raizPagina));

        listaMaterias = (ListView)findViewById(R.id.listaMaterias);
        // Starts in add mode, with no subject selected.
        materiaSelecionadaPosicao = -1;
        View headerView = getLayoutInflater().inflate(R.layout.cicloestudos_sugestao_materia_header, null);
        View rodapeView = getLayoutInflater().inflate(R.layout.cicloestudos_sugestao_materia_rodape, null);

        // The header takes list position 0, so every adapter position is one higher than its index
        // in getMateriasAgrupadas(); the item click listener subtracts that one.
        listaMaterias.addHeaderView(headerView);
        listaMaterias.addFooterView(rodapeView);

        getSupportActionBar().setTitle(getString(R.string.cicloestudos_sugestao_titulo));

        rbPlanejarPorQuestoesPesoNao = (RadioButton) findViewById(R.id.rbPlanejarPorQuestoesPesoNao);
        rbPlanejarPorQuestoesPesoSim = (RadioButton) findViewById(R.id.rbPlanejarPorQuestoesPesoSim);
        lblMateriasVazio  = (TextView) findViewById(R.id.lblMateriasVazio);
        lknAdicionarMateria  = (TextView) findViewById(R.id.lknAdicionarMateria);
        btnImportarMateriasPlanejamento = (Button) findViewById(R.id.btnImportarMateriasPlanejamento);
        btnVisualizarCiclo = (Button) findViewById(R.id.btnVisualizarCiclo);

        // Read once here only to decide whether the import button is shown; the click handler
        // loads the planning again so it works with current data.
        Planejamento planejamentoBase = new PlanejamentoBus(this).Obter();
        // Restores a cycle that was stored before opening the view screen; the value is null on
        // first entry or after the user confirmed going back.
        cicloEstudos = AprovadoAplicacao.getInstance().getCicloEstudosSugestao();

        if (cicloEstudos == null)
        {
            cicloEstudos = new CicloEstudos();
        }
        else
        {
            // The empty-list label is hidden only when the restored cycle already has subjects;
            // otherwise it keeps its layout visibility.
            if (cicloEstudos.getMateriasAgrupadas() != null && cicloEstudos.getMateriasAgrupadas().size() > 0)
            {
                lblMateriasVazio.setVisibility(View.GONE);
            }
        }

        // The add link clears any selection first, so the popup result is appended instead of
        // overwriting an earlier edited row.
        lknAdicionarMateria.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                materiaSelecionada = null;
                materiaSelecionadaPosicao = -1;
                abrirPopupMateria(null);
            }
        });

        if (cicloEstudos.getIsCicloPorPesoMateria())
        {
            rbPlanejarPorQuestoesPesoSim.setChecked(true);
        }
        else
        {
            rbPlanejarPorQuestoesPesoNao.setChecked(true);
        }

        // Each radio button updates the adapter so the rows redraw with or without the weight
        // column, and also stores the choice in the cycle. abrirPopupMateria reads that choice to
        // decide whether the popup shows the weight field.
        rbPlanejarPorQuestoesPesoNao.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                listaMateriasAdapter.setPossuiPesoQuestoes(false);
                listaMateriasAdapter.notifyDataSetChanged();
                listaMaterias.invalidateViews();
                cicloEstudos.setIsCicloPorPesoMateria(false);
            }
        });

        rbPlanejarPorQuestoesPesoSim.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                listaMateriasAdapter.setPossuiPesoQuestoes(true);
                listaMateriasAdapter.notifyDataSetChanged();
                listaMaterias.invalidateViews();
                cicloEstudos.setIsCicloPorPesoMateria(true);
            }
        });

        // The adapter is created after the radio listeners are set up, but those listeners only
        // run on a click, by which time the adapter exists.
        this.listaMateriasAdapter = new MateriaDificuldadePlanejamentoItemAdapter(cicloEstudos.getMateriasAgrupadas(), this, cicloEstudos.getIsCicloPorPesoMateria());
        listaMaterias.setAdapter(listaMateriasAdapter);
        listaMaterias.setOnItemClickListener(new MateriaPlanejamentoItemClickListener());

        if (planejamentoBase != null)
        {
            btnImportarMateriasPlanejamento.setVisibility(View.VISIBLE);
            btnImportarMateriasPlanejamento.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Planejamento expPlanejamento = new PlanejamentoBus(CicloEstudosSugestaoMateria.this).Obter();
                    // Nothing is imported when there is no saved planning, when its id is 0, or
                    // when it has no subject list.
                    if (expPlanejamento == null || expPlanejamento.getId() == 0 || expPlanejamento.getMaterias() == null) return;

                    boolean isJaImportado = false;
                    MateriaPlanejamento matAux, matClicloAux;
                    // Looks for any planning subject whose subject id is already in the cycle; the
                    // inner break stops at the first match and the outer check then ends the
                    // search. For example, with planning ids 3 and 5 and cycle ids 5 and 8, id 5
                    // matches on the second outer pass.
                    for (int i = 0; i < expPlanejamento.getMaterias().size(); i++)
                    {
                        matAux = expPlanejamento.getMaterias().get(i);
                        if (matAux == null) continue;
                        for (int j = 0; j < cicloEstudos.getMateriasAgrupadas().size(); j++)
                        {
                            matClicloAux = cicloEstudos.getMateriasAgrupadas().get(j);
                            if (matClicloAux != null && matClicloAux.getMateria() != null)
                            {
                                if (matAux.getMateria().getId() == matClicloAux.getMateria().getId())
                                {
                                    isJaImportado = true;
                                    break;
                                }
                            }
                        }
                        if (isJaImportado) break;
                    }

                    // When an overlap is found the user picks between the two buttons, which
                    // differ only in the boolean passed to importarMateriasDoPlanejamento. Without
                    // an overlap, the import runs directly with false.
                    if (isJaImportado)
                    {
                        final Planejamento expPlanejamentoAux = expPlanejamento;
                        AlertDialog.Builder builder = new AlertDialog.Builder(CicloEstudosSugestaoMateria.this, R.style.DialogMaterialTheme);
                        builder.setMessage(getString(R.string.mensagem_planejamento_importar_materias_planejamento_para_ciclo_erro) + "\n\n" + getString(R.string.mensagem_planejamento_manter_configuracoes_materia) )
                                .setPositiveButton(R.string.menu_item_planejamento_estudos, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        cicloEstudos.importarMateriasDoPlanejamento(expPlanejamentoAux.getMaterias(), false);
                                        // Rebinds the list after the cycle's subject list changes
                                        // during the import.
                                        atualizarListaMaterias();
                                    }
                                }).setNegativeButton(R.string.menu_item_ciclo_de_estudos, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                cicloEstudos.importarMateriasDoPlanejamento(expPlanejamentoAux.getMaterias(), true);
                                atualizarListaMaterias();
                            }
                        });
                        builder.setTitle(R.string.campo_atencao);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else
                    {
                        cicloEstudos.importarMateriasDoPlanejamento(expPlanejamento.getMaterias(), false);
                        atualizarListaMaterias();
                    }
                }
            });
        }
        else
        {
            btnImportarMateriasPlanejamento.setVisibility(View.GONE);
        }

        btnVisualizarCiclo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Moving on requires at least one subject; a null or empty list only shows a
                // notice.
                if (cicloEstudos.getMateriasAgrupadas() == null || cicloEstudos.getMateriasAgrupadas().size() == 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CicloEstudosSugestaoMateria.this, R.style.DialogMaterialTheme);
                    builder.setMessage(CicloEstudosSugestaoMateria.this.getString(R.string.mensagem_cicloestudos_adicione_uma_materia))
                            .setPositiveButton(R.string.botao_fechar, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    // Stores the cycle in the application-wide holder before finishing, because
                    // that holder is how this screen and the next one share it.
                    AprovadoAplicacao.getInstance().setCicloEstudosSugestao(cicloEstudos);

                    CicloEstudosSugestaoMateria.this.finish();

                    Intent intent = new Intent(CicloEstudosSugestaoMateria.this, CicloEstudosSugestaoVisualizar.class);
                    CicloEstudosSugestaoMateria.this.startActivity(intent);
                }
            }
        });
    }

    private void atualizarListaMaterias()
    {
        // Hands the current subject list to the adapter and sets the adapter again, then updates
        // the empty label to match the new count.
        listaMateriasAdapter.setItens(cicloEstudos.getMateriasAgrupadas());
        listaMaterias.setAdapter(listaMateriasAdapter);
        listaMaterias.deferNotifyDataSetChanged();

        if (cicloEstudos.getMateriasAgrupadas() != null && cicloEstudos.getMateriasAgrupadas().size() > 0)
        {
            lblMateriasVazio.setVisibility(View.GONE);
        }
        else
        {
            lblMateriasVazio.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The action bar up arrow goes through the same confirmation as the back button instead of
        // finishing directly.
        if (id == android.R.id.home)
        {
            pedindoConfirmacaoVoltar();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void pedindoConfirmacaoVoltar()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
        // Not cancelable, so the dialog can only be closed by choosing yes or no.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.mensagem_cicloestudos_perder_sugestao_ciclo))
                .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Clearing the shared cycle discards the suggestion, so the next entry to
                        // this screen starts with a new CicloEstudos. The user is then sent to the
                        // cycle register/edit screen.
                        AprovadoAplicacao.getInstance().setCicloEstudosSugestao(null);
                        CicloEstudosSugestaoMateria.this.finish();
                        Intent intent = new Intent(CicloEstudosSugestaoMateria.this, CicloEstudosCadastrarEditar.class);
                        CicloEstudosSugestaoMateria.this.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Back is intercepted so the suggestion is not lost without confirmation.
        pedindoConfirmacaoVoltar();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Switches to edit mode for the given index and opens the popup filled with that subject.
     * Indexes outside the list are ignored.
     */
    public void selecionouMateria(int posicao)
    {
        if (posicao >= 0 && posicao < cicloEstudos.getMateriasAgrupadas().size())
        {
            materiaSelecionadaPosicao = posicao;
            materiaSelecionada = cicloEstudos.getMateriasAgrupadas().get(posicao);
            // Marks the entry as being edited; abrirPopupMateria passes this flag to the popup.
            materiaSelecionada.setIsEditando(true);
            abrirPopupMateria(materiaSelecionada);
        }
    }

    /**
     * Converts list positions to indexes in the subject list. With two subjects, position 1 maps
     * to index 0. Tapping the header gives -1 and tapping the footer gives 2, and
     * selecionouMateria rejects both.
     */
    private class MateriaPlanejamentoItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View currentView, int posicao, long id)
        {
            // desconta o cabeçalho adicionado à lista
            CicloEstudosSugestaoMateria.this.selecionouMateria(posicao - 1);
        }
    }

    /**
     * Passing null opens an empty popup for a new subject; otherwise the popup arguments carry the
     * subject's current values.
     */
    public void abrirPopupMateria(MateriaPlanejamento oMateria)
    {
        // Closes any popup still shown, so only one is open at a time.
        if (dlMateria != null)
        {
            dlMateria.dismiss();
        }

        dlMateria = new MateriaDificuldadeDialog();
        // Must match the case 17 in onActivityResult, since onClick forwards this value as the
        // request code.
        dialogAtiva = 17;

        Bundle args = new Bundle();

        if (oMateria != null)
        {
            args.putSerializable("MateriaSelecionadaMateriaDificuldadeDialogFragment", oMateria.getMateria());
            args.putInt("MateriaQuantidadeQuestoesMateriaDificuldadeDialogFragment", oMateria.getQuantidadeQuestoes());
            args.putInt("MateriaPesoQuestoesMateriaDificuldadeDialogFragment", oMateria.getPesoQuestoes());
            args.putInt("MateriaDificuldadeMateriaDificuldadeDialogFragment", oMateria.getDificuldade());
            args.putBoolean("MateriaIsEditandoMateriaDificuldadeDialogFragment", oMateria.getIsEditando());
        }
        // Always sent, even for a new subject, so the popup knows whether to show the weight
        // field.
        args.putBoolean("MateriaExibirPesoMateriaDificuldadeDialogFragment", cicloEstudos.getIsCicloPorPesoMateria());
        dlMateria.setArguments(args);

        dlMateria.setCancelable(true);
        dlMateria.show(getSupportFragmentManager(), getString(R.string.materia_adicionar_materia));
    }

    /**
     * Handles the popup result in order: subject present, name not a duplicate, question count
     * positive, weight positive, then save. Each failed check shows a message and reopens the
     * popup with the entered values. It returns without clearing the selection, so a corrected
     * entry still goes to the same row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case 17:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The subject is read from the intent that onClick passes in, which is this
                    // activity's own getIntent(), so the popup result must be under this key
                    // there.
                    MateriaPlanejamento novaMateria = (MateriaPlanejamento)data.getSerializableExtra("MateriaPlanejamentoMateriaDificuldadeDialogFragment");
                    if (novaMateria != null)
                    {
                        // A subject counts as missing when there is none, or when its id is 0 and
                        // its name is null or empty. A named subject with id 0 passes this check.
                        if (novaMateria.getMateria() == null || (novaMateria.getMateria().getId() == 0 && (novaMateria.getMateria().getNome() == null || novaMateria.getMateria().getNome().length() == 0)))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                            builder.setMessage(this.getString(R.string.mensagem_materia_obrigatoria))
                                    .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            abrirPopupMateria(novaMateria);
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            return;
                        }

                        ArrayList<MateriaPlanejamento> materiasAux = cicloEstudos.getMateriasAgrupadas();
                        boolean isJaExisteMateria = false;

                        String nomeMateriaSelecionada = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(novaMateria.getMateria().getNome());
                        String nomeMateriaAux;
                        // Skips the row being edited, so saving a subject under its own name is
                        // not reported as a duplicate. Both names go through
                        // UtilitarioAplicacao.formatarStringSemAcentosLowerCase before being
                        // compared.
                        for (int i = 0; i < materiasAux.size(); i++)
                        {
                            if (i == materiaSelecionadaPosicao) continue;
                            nomeMateriaAux = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materiasAux.get(i).getMateria().getNome());
                            if (nomeMateriaSelecionada.equals(nomeMateriaAux))
                            {
                                isJaExisteMateria = true;
                                break;
                            }
                        }

                        if (isJaExisteMateria)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                            builder.setMessage(this.getString(R.string.mensagem_materia_jaexiste))
                                    .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            abrirPopupMateria(novaMateria);
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            return;
                        }

                        // Zero or negative question counts are rejected, and so are zero or
                        // negative weights below, even when the cycle is not weighted.
                        if (novaMateria.getQuantidadeQuestoes() <= 0)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                            builder.setMessage(this.getString(R.string.mensagem_registro_exercicio_qtde_questoes_menor_que_um))
                                    .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            abrirPopupMateria(novaMateria);
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            return;
                        }
                        if (novaMateria.getPesoQuestoes() <= 0)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                            builder.setMessage(this.getString(R.string.mensagem_registro_exercicio_peso_questoes_menor_que_um))
                                    .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            abrirPopupMateria(novaMateria);
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            return;
                        }
                        // An index of 0 or more means edit mode and replaces that entry in place;
                        // -1 appends.
                        if (materiaSelecionadaPosicao >= 0)
                            cicloEstudos.setItemMateriasAgrupadas(materiaSelecionadaPosicao, novaMateria);
                        else
                            cicloEstudos.addItemMateriasAgrupadas(novaMateria);

                        // Returns to add mode after saving, so the next popup result does not
                        // overwrite this row.
                        materiaSelecionadaPosicao = -1;
                        materiaSelecionada = null;
                        listaMateriasAdapter.notifyDataSetChanged();
                        listaMaterias.invalidateViews();
                    }
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    if (materiaSelecionadaPosicao >= 0)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                        builder.setMessage(this.getString(R.string.mensagem_cicloestudos_materia_confirmacao_excluir))
                                .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // Uses the index stored when the row was selected. The
                                        // selection is reset only after removal, because the
                                        // removal needs that index.
                                        cicloEstudos.removeItemMateriasAgrupadas(materiaSelecionadaPosicao);
                                        listaMateriasAdapter.notifyDataSetChanged();
                                        listaMaterias.invalidateViews();
                                        materiaSelecionadaPosicao = -1;
                                        materiaSelecionada = null;

                                        if (cicloEstudos.getMateriasAgrupadas() == null || cicloEstudos.getMateriasAgrupadas().size() == 0)
                                        {
                                            lblMateriasVazio.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }).setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                materiaSelecionadaPosicao = -1;
                                materiaSelecionada = null;
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Returns before the shared label update at the end; the delete handler
                        // sets the label itself once the user confirms.
                        return;
                    }
                    else
                    {
                        materiaSelecionadaPosicao = -1;
                        materiaSelecionada = null;
                    }
                }
                break;
            default:
                // Unknown request codes leave the empty-list label unchanged.
                return;
        }

        // Updates the empty-list label from the subject count after a save or after cancelling an
        // add.
        if (cicloEstudos.getMateriasAgrupadas() == null || cicloEstudos.getMateriasAgrupadas().size() == 0)
        {
            lblMateriasVazio.setVisibility(View.VISIBLE);
        }
        else
            lblMateriasVazio.setVisibility(View.GONE);
    }

    /**
     * Maps dialog buttons to results: the positive button becomes RESULT_OK and which == 0 becomes
     * RESULT_CANCELED, both for the active request code. Any other button does nothing.
     * dialogAtiva is set to -1 afterwards in every case.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                onActivityResult(dialogAtiva, Activity.RESULT_OK, this.getIntent());
                break;
            case 0:
                onActivityResult(dialogAtiva, Activity.RESULT_CANCELED, this.getIntent());
                break;
            default:
                break;
        }

        dialogAtiva = -1;
    }

    /**
     * Runs on the main thread when a logout event is posted, closing this screen and handing off
     * to the application's logged-out flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent evento)
    {
        this.finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

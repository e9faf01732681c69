/*
 * Lets the user create or edit a study cycle, which is an ordered list of subject stages, each
 * with a planned duration. The cycle object is taken from the application-wide holder if one is
 * there, otherwise from CicloEstudosBus. onResume writes it back to that holder, and the
 * suggestion button also stores it there before leaving. Stages are added or edited through
 * MateriaHorasDialog. Its outcome is handled in onActivityResult under request code 16, which
 * abrirPopupMateria stores in dialogAtiva and onClick forwards. After each change,
 * recalcularHorasTotais rebuilds the per-subject totals and the overall total.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.MateriaHorasItemRecyclerAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.TituloExpandableView;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CicloEstudosCadastrarEditar extends ActivityBase
        implements DialogInterface.OnClickListener {

    /**
     * Built with this activity and used to load (Obter), persist (Salvar) and delete (Excluir) the
     * cycle.
     */
    private CicloEstudosBus cicloEstudosBus;
    /**
     * The cycle being edited; carregarCiclo may swap it for a fresh instance, and both adapters
     * read its lists directly, so they must be created after that swap.
     */
    CicloEstudos cicloEstudos = null;

    /**
     * Stage currently open in the dialog for editing; null while a new stage is being added.
     */
    public MateriaPlanejamento materiaSelecionada;
    /**
     * idAux of the stage being edited; -1 means a new stage, and any value of 0 or less is treated
     * as "no selection" by selecionouMateria and onActivityResult.
     */
    private long materiaSelecionadaIdAux;

    //region Objetos de visualização
    private RadioButton rbReiniciarContagemSim;
    private RadioButton rbReiniciarContagemNao;
    private LinearLayout lyReiniciarContagem;

    private Button btnSalvar;
    private Button btnSugerirCiclo;
    private TextView tvTotalHoras;

    private TextView lblMateriasVazio;
    private TextView lknAdicionarEtapa;
    private RecyclerView listaMaterias;

    private RecyclerView listaMateriasAgrupadas;
    /**
     * Request code of the open stage dialog: abrirPopupMateria sets it to 16, and onClick resets
     * it to -1 after forwarding the result.
     */
    private int dialogAtiva;
    /**
     * Only one stage dialog is kept, so opening another first dismisses the previous one.
     */
    private DialogFragment dlMateria;
    private TextView lknExcluir;

    private TextView tvSemMaterias;
    private LinearLayout lyMateriasAgrupadas;
    private LinearLayout lySugestao;

    private TituloExpandableView vwSugestao;
    private TituloExpandableView vwResumo;
    //endregion

    private MateriaHorasItemRecyclerAdapter listaMateriasAdapter;
    /**
     * Adapter over the per-subject totals; it is built without a click listener, so grouped rows
     * do not open the stage dialog.
     */
    private MateriaHorasItemRecyclerAdapter listaMateriasAgrupadasAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cicloestudos_cadasteditar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        aplicarMargemEdge(this.findViewById(R.id.svTela));

        listaMaterias = this.findViewById(R.id.listaMaterias);

        // Start with no stage selected.
        materiaSelecionadaIdAux = -1;

        cicloEstudosBus = new CicloEstudosBus(this);

        getSupportActionBar().setTitle(getString(R.string.cicloestudos));

        tvTotalHoras = this.findViewById(R.id.tvTotalHoras);
        lblMateriasVazio = this.findViewById(R.id.lblMateriasVazio);

        lknAdicionarEtapa = this.findViewById(R.id.lknAdicionarEtapa);
        btnSugerirCiclo = this.findViewById(R.id.btnSugerirCiclo);
        btnSalvar = this.findViewById(R.id.btnSalvar);

        lknExcluir = this.findViewById(R.id.lknExcluir);
        lySugestao = this.findViewById(R.id.lySugestao);

        rbReiniciarContagemSim = this.findViewById(R.id.rbReiniciarContagemSim);
        rbReiniciarContagemNao = this.findViewById(R.id.rbReiniciarContagemNao);
        lyReiniciarContagem = this.findViewById(R.id.lyReiniciarContagem);

        tvSemMaterias = this.findViewById(R.id.tvSemMaterias);
        lyMateriasAgrupadas = this.findViewById(R.id.lyMateriasAgrupadas);

        vwSugestao = this.findViewById(R.id.vwSugestao);
        vwSugestao.tvTitulo.setText(getString(R.string.campo_sugestoes));
        vwSugestao.tvTitulo.setTextAppearance(this, R.style.labelAtencao);
        // Tapping the suggestions header toggles both the content layout's visibility and the
        // header's expanded state, keeping the two in step.
        vwSugestao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vwSugestao.isExpandido){
                    lySugestao.setVisibility(View.GONE);
                    vwSugestao.recolher();
                }else{
                    lySugestao.setVisibility(View.VISIBLE);
                    vwSugestao.expandir();
                }
            }
        });

        listaMateriasAgrupadas = this.findViewById(R.id.listaMateriasAgrupadas);
        listaMateriasAgrupadas.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManagerListaAgrupadas = new LinearLayoutManager(this);
        linearLayoutManagerListaAgrupadas.setAutoMeasureEnabled(true);
        listaMateriasAgrupadas.setLayoutManager(linearLayoutManagerListaAgrupadas);
        listaMateriasAgrupadas.setNestedScrollingEnabled(false);

        vwResumo = this.findViewById(R.id.vwResumo);
        vwResumo.tvTitulo.setText(getString(R.string.cicloestudos_total_por_materia));
        vwResumo.tvTitulo.setTextAppearance(this, R.style.labelNegrito);
        // Same toggle for the per-subject summary, which starts collapsed just below.
        vwResumo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vwResumo.isExpandido){
                    lyMateriasAgrupadas.setVisibility(View.GONE);
                    vwResumo.recolher();
                }else{
                    lyMateriasAgrupadas.setVisibility(View.VISIBLE);
                    vwResumo.expandir();
                }
            }
        });
        vwResumo.recolher();
        lyMateriasAgrupadas.setVisibility(View.GONE);

        // A cycle already held by the application wins over the stored one, such as the
        // in-progress cycle saved by the suggestion button or by onResume.
        if(AprovadoAplicacao.getInstance().getCicloEstudosCadastro()!=null)
            cicloEstudos = AprovadoAplicacao.getInstance().getCicloEstudosCadastro();
        else
            cicloEstudos = cicloEstudosBus.Obter();

        // Must run before the adapters are built, because it can replace cicloEstudos with a new
        // object.
        carregarCiclo();

        listaMateriasAgrupadasAdapter = new MateriaHorasItemRecyclerAdapter(cicloEstudos.getMateriasAgrupadas(), this,false, null);
        listaMateriasAgrupadas.setAdapter(listaMateriasAgrupadasAdapter);

        // The "no subjects" text shows when the grouped list is null or empty;
        // recalcularHorasTotais updates it again later.
        tvSemMaterias.setVisibility(cicloEstudos.getMateriasAgrupadas()==null || cicloEstudos.getMateriasAgrupadas().size()==0?View.VISIBLE:View.GONE);

        lknAdicionarEtapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the selection makes the dialog result count as a new stage rather than
                // an edit.
                materiaSelecionada = null;
                materiaSelecionadaIdAux = -1;
                abrirPopupMateria(null);
            }
        });

        btnSugerirCiclo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The suggestion gets a copy of the cycle with the restart flag off, while the
                // original is kept as the in-progress cycle. This screen then closes and
                // CicloEstudosSugestaoMateria opens.
                CicloEstudos cicloSugestao = new CicloEstudos();
                cicloSugestao.obterCopiaCiclo(cicloEstudos);
                cicloSugestao.setIsParaReiniciarContagem(false);

                AprovadoAplicacao.getInstance().setCicloEstudosSugestao(cicloSugestao);
                AprovadoAplicacao.getInstance().setCicloEstudosCadastro(cicloEstudos);

                Intent i = new Intent(CicloEstudosCadastrarEditar.this, CicloEstudosSugestaoMateria.class);
                startActivity(i);
                finish();
            }
        });

        // Deletion is offered only for a cycle that already has an id, and it goes through a
        // confirmation dialog; cancelling does nothing.
        if(cicloEstudos.getId()>0){
            lknExcluir.setVisibility(View.VISIBLE);

            lknExcluir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(CicloEstudosCadastrarEditar.this, R.style.DialogMaterialTheme);
                    builder.setMessage(getResources().getString(R.string.mensagem_cicloestudos_confirmacao_excluir))
                            .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    cicloEstudosBus.Excluir();
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();

                }
            });
        }else{
            lknExcluir.setVisibility(View.GONE);
        }

        // "No" is checked at start, but the cycle's flag is written only when one of the two radio
        // buttons is clicked.
        rbReiniciarContagemNao.setChecked(true);
        rbReiniciarContagemSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cicloEstudos.setIsParaReiniciarContagem(true);
            }
        });

        rbReiniciarContagemNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cicloEstudos.setIsParaReiniciarContagem(false);
            }
        });

        // The list is measured to its content with nested scrolling off, so it grows inside the
        // outer scroll view instead of scrolling by itself.
        listaMaterias.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        listaMaterias.setLayoutManager(linearLayoutManager);
        listaMaterias.setNestedScrollingEnabled(false);

        // This adapter shows the cycle's own stage list, the same list that drag reordering and
        // additions change in place. Tapping a row goes to MateriaPlanejamentoItemClickListener.
        listaMateriasAdapter = new MateriaHorasItemRecyclerAdapter(cicloEstudos.getMaterias(), this, new MateriaPlanejamentoItemClickListener());
        listaMaterias.setAdapter(listaMateriasAdapter);
        

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Saving is refused with a message when the cycle has no stages; otherwise the
                // cycle is persisted and the screen closes.
                if(cicloEstudos.getMaterias()==null || cicloEstudos.getMaterias().size()==0){

                    AlertDialog.Builder builder = new AlertDialog.Builder(CicloEstudosCadastrarEditar.this, R.style.DialogMaterialTheme);
                    builder.setMessage(getString(R.string.mensagem_cicloestudos_adicione_uma_materia))
                            .setPositiveButton(R.string.botao_fechar, null);
                    AlertDialog dlg = builder.create();
                    dlg.show();

                    return;
                }

                cicloEstudosBus.Salvar(cicloEstudos);
                finish();

            }
        });

        // Rows can only be dragged up or down, and the swipe directions are 0, so swiping is off
        // and onSwiped stays empty.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();

                // Swaps the two stages directly in the cycle's list, so the saved order follows
                // the dragged order; this assumes getMaterias() is not null.
                Collections.swap(cicloEstudos.getMaterias(), from, to);
                listaMateriasAdapter.notifyItemMoved(from, to);

                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
        itemTouchHelper.attachToRecyclerView(listaMaterias);




        // Fills the summary and total for the loaded cycle once everything is wired.
        recalcularHorasTotais();

    }

    private void carregarCiclo(){
        // A null cycle or one with id 0 is replaced by a new CicloEstudos. The restart-count
        // option is then hidden, since it only applies to an existing cycle.
        if(cicloEstudos==null || cicloEstudos.getId()==0){

            cicloEstudos = new CicloEstudos();
            tvTotalHoras.setText("0h 0m");

            vwSugestao.recolher();
            lySugestao.setVisibility(View.GONE);

            lyReiniciarContagem.setVisibility(View.GONE);
        }else{
            lyReiniciarContagem.setVisibility(View.VISIBLE);

            vwSugestao.recolher();
            lySugestao.setVisibility(View.GONE);

            // This only hides the empty-list label; showing it again is left to onActivityResult.
            if(cicloEstudos.getMaterias()!=null && cicloEstudos.getMaterias().size()>0)
                lblMateriasVazio.setVisibility(View.GONE);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow just closes the screen.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes the current cycle to the application holder each time the screen resumes;
        // onCreate reads that holder first.
        AprovadoAplicacao.getInstance().setCicloEstudosCadastro(cicloEstudos);
    }

    public void selecionouMateria(long MateriaIdAux, MateriaPlanejamento materiaSelecionada) {
        // Stages without a positive idAux cannot be edited, so the call is ignored.
        if(MateriaIdAux<=0)
            return;

        this.materiaSelecionadaIdAux = MateriaIdAux;
        this.materiaSelecionada = materiaSelecionada;
        // Marks the actual list element as being edited; that flag is then passed to the dialog.
        this.materiaSelecionada.setIsEditando(true);
        abrirPopupMateria(this.materiaSelecionada);
    }

    public void abrirPopupMateria(MateriaPlanejamento materiaSelecionada) {
        if(dlMateria!=null)
            dlMateria.dismiss();

        dlMateria = new MateriaHorasDialog();

        // 16 is the request code that onActivityResult handles as a stage dialog result.
        dialogAtiva = 16;
        Bundle bundle = new Bundle();

        // For an edit, every field of the stage goes into the arguments. For a new stage only the
        // title is passed, so the dialog opens empty.
        if(materiaSelecionada!=null) {
            bundle.putLong("MateriaIdMateriaHorasDialogFragment", materiaSelecionada.getId());
            bundle.putLong("MateriaIdAuxMateriaHorasDialogFragment", materiaSelecionada.getIdAux());
            bundle.putSerializable("MateriaSelecionadaMateriaHorasDialogFragment", materiaSelecionada.getMateria());
            bundle.putSerializable("MateriaHorasMateriaHorasDialogFragment", materiaSelecionada.getHoras());
            bundle.putBoolean("MateriaIsEditandoMateriaHorasDialogFragment", materiaSelecionada.getIsEditando());
            bundle.putInt("MateriaQuantidadeQuestaoMateriaHorasDialogFragment", materiaSelecionada.getQuantidadeQuestoes());
            bundle.putInt("MateriaPesoMateriaHorasDialogFragment", materiaSelecionada.getPesoQuestoes());
            bundle.putInt("MateriaDificuldadeMateriaHorasDialogFragment", materiaSelecionada.getDificuldade());
        }

        bundle.putString("TituloMateriaHorasDialogFragment", getString(R.string.cicloestudos_etapa));

        dlMateria.setArguments(bundle);
        dlMateria.setCancelable(true);
        dlMateria.show(getSupportFragmentManager(), getString(R.string.materia_adicionar_materia));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // resultado das dialog (MateriaHorasDialog)
            case 16: {
                if (resultCode == RESULT_OK) {

                    // The stage comes back as a serialized extra; if the extra is missing, the
                    // switch breaks and only the totals are refreshed.
                    final MateriaPlanejamento materiaPlanejamento = (MateriaPlanejamento) data.getSerializableExtra("MateriaPlanejamentoMateriaHorasDialogFragment");
                    if (materiaPlanejamento == null)
                        break;

                    // A subject is required: it must exist, and if it has no id (0) it needs a
                    // non-empty name. Closing the message reopens the dialog with what the user
                    // entered.
                    if (materiaPlanejamento.getMateria() == null || (materiaPlanejamento.getMateria().getId() == 0 && (materiaPlanejamento.getMateria().getNome() == null || materiaPlanejamento.getMateria().getNome().length() == 0))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CicloEstudosCadastrarEditar.this, R.style.DialogMaterialTheme);
                        builder.setMessage(getString(R.string.mensagem_materia_obrigatoria))
                                .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        abrirPopupMateria(materiaPlanejamento);
                                    }
                                });
                        AlertDialog dlg = builder.create();
                        dlg.show();
                        // Returning here keeps materiaSelecionadaIdAux, so the reopened dialog
                        // still edits the same stage.
                        return;
                    }

                    // A missing duration or one of zero milliseconds is rejected the same way.
                    if(materiaPlanejamento.getHoras()==null ||  materiaPlanejamento.getHoras().getTotalEmMilisegundos()==0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(CicloEstudosCadastrarEditar.this, R.style.DialogMaterialTheme);
                        builder.setMessage(getString(R.string.mensagem_planejamento_tempo_obrigatorio))
                                .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        abrirPopupMateria(materiaPlanejamento);
                                    }
                                });
                        AlertDialog dlg = builder.create();
                        dlg.show();
                        return;
                    }

                    // Names are compared without accents and in lower case, so "Matemática" and
                    // "matematica" count as the same subject.
                    String aux = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(materiaPlanejamento.getMateria().getNome());

                    // When editing, the stage with the stored idAux is replaced by the returned
                    // one.
                    if (this.materiaSelecionadaIdAux > 0) {

                        cicloEstudos.setItemMaterias(this.materiaSelecionadaIdAux, materiaPlanejamento);
                    }else{
                        // For a new stage, any existing stage with the same normalized name passes
                        // on its subject identity, weight, difficulty and question count. If
                        // several match, the last one wins. For example, adding "historia" after
                        // "História" reuses that subject's id and colour.
                        for (int i = 0; i < cicloEstudos.getMaterias().size(); i++) {
                            MateriaPlanejamento v = cicloEstudos.getMaterias().get(i);
                            // Assumes every stored stage has a subject, since getMateria() is not
                            // checked here.
                            if (aux.equals(UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(v.getMateria().getNome()))) {
                                materiaPlanejamento.setMateria(new Materia(v.getMateria().getId(), v.getMateria().getNome(), v.getMateria().getCor(), v.getMateria().getIdServidor()));
                                materiaPlanejamento.setPesoQuestoes(v.getPesoQuestoes());
                                materiaPlanejamento.setDificuldade(v.getDificuldade());
                                materiaPlanejamento.setQuantidadeQuestoes(v.getQuantidadeQuestoes());
                            }
                        }

                        cicloEstudos.addItemMaterias(materiaPlanejamento);
                    }

                    // The selection is cleared after a successful add or edit, so the next dialog
                    // starts fresh.
                    materiaSelecionadaIdAux = -1;
                    this.materiaSelecionada = null;

                    listaMateriasAdapter.notifyDataSetChanged();

                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling while adding a new stage just clears the selection.
                    if (materiaSelecionadaIdAux <= 0) {
                        materiaSelecionadaIdAux = -1;
                        this.materiaSelecionada = null;
                        break;
                    }

                    // Cancelling while editing asks whether to delete that stage. Confirming
                    // removes it by idAux, then refreshes the list, the totals and the empty
                    // label.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CicloEstudosCadastrarEditar.this, R.style.DialogMaterialTheme);
                    builder.setMessage(getString(R.string.mensagem_cicloestudos_etapa_confirmacao_excluir))
                            .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    cicloEstudos.removeItemMaterias(materiaSelecionadaIdAux);
                                    listaMateriasAdapter.notifyDataSetChanged();
                                    materiaSelecionadaIdAux = -1;
                                    materiaSelecionada = null;
                                    recalcularHorasTotais();
                                    if(cicloEstudos.getMaterias()==null || cicloEstudos.getMaterias().size()==0){
                                        lblMateriasVazio.setVisibility(View.VISIBLE);
                                    }else{
                                        lblMateriasVazio.setVisibility(View.GONE);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    materiaSelecionadaIdAux = -1;
                                    materiaSelecionada = null;
                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                    // Returning skips the shared refresh below, because the confirm handler does
                    // that work itself.
                    return;
                } else {
                    break;
                }
                break;
            }
            default:
                // Unknown request codes return early without recomputing anything.
                return;
        }
        // Shared ending for handled results: recompute totals and show the empty label only when
        // no stages remain.
        recalcularHorasTotais();
        if(cicloEstudos.getMaterias()==null || cicloEstudos.getMaterias().size()==0){
            lblMateriasVazio.setVisibility(View.VISIBLE);
        }else{
            lblMateriasVazio.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the per-subject totals from scratch. Stages whose normalized names match are merged
     * by adding their milliseconds, so Matemática 1h, História 30m and matematica 45m give
     * Matemática 1h 45m and História 30m. The first spelling found is the one kept.
     */
    private void recalcularHorasTotais() {

        // Starting from a new list keeps totals from building up across repeated calls.
        cicloEstudos.setMateriasAgrupadas(new ArrayList<MateriaPlanejamento>());

        if(cicloEstudos.getMaterias()!=null){
            for(int i = 0; i < cicloEstudos.getMaterias().size(); i++){
                MateriaPlanejamento m = cicloEstudos.getMaterias().get(i);
                // Null stages and stages without a subject are left out of the totals.
                if(m!=null && m.getMateria()!=null) {
                    String nomeMateria = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(m.getMateria().getNome());
                    boolean adicionar = true;
                    for (int j = 0; j < cicloEstudos.getMateriasAgrupadas().size(); j++) {
                        MateriaPlanejamento n = cicloEstudos.getMateriasAgrupadas().get(j);
                        // This skips null grouped entries when searching for a match.
                        if (n == null)
                            continue;

                        if(nomeMateria.equals(UtilitarioAplicacao.formatarStringSemAcentosLowerCase(n.getMateria().getNome()))){
                            adicionar = false;
                            // A new Duracao holds the summed milliseconds instead of changing the
                            // existing one.
                            n.setHoras(new Duracao(n.getHoras().getTotalEmMilisegundos()+m.getHoras().getTotalEmMilisegundos()));
                            break;
                        }
                    }
                    if(adicionar){
                        // The grouped entry gets its own Duracao and Materia copies, so adding
                        // time to it later never changes the stage it came from.
                        MateriaPlanejamento x = new MateriaPlanejamento();
                        x.setHoras(new Duracao(m.getHoras().getTotalEmMilisegundos()));
                        x.setMateria(new Materia(m.getMateria().getId(),m.getMateria().getNome(),m.getMateria().getCor(),m.getMateria().getIdServidor()));

                        cicloEstudos.addItemMateriasAgrupadas(x);
                    }
                }
            }
        }

        listaMateriasAgrupadasAdapter.setItens(cicloEstudos.getMateriasAgrupadas());
        tvSemMaterias.setVisibility(cicloEstudos.getMateriasAgrupadas()==null || cicloEstudos.getMateriasAgrupadas().size()==0?View.VISIBLE:View.GONE);
        listaMateriasAgrupadasAdapter.notifyDataSetChanged();

        // The overall total comes from the cycle itself and is shown in hours-and-minutes form.
        tvTotalHoras.setText(cicloEstudos.getHorasTotais().toStringHM());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.onActivityResult(dialogAtiva, RESULT_OK, this.getIntent());
                break;
            case 0:
                this.onActivityResult(dialogAtiva, RESULT_CANCELED, this.getIntent());
                break;
        }
        // Resetting to -1 means a later forward with no stage dialog open falls into the default
        // branch and does nothing.
        dialogAtiva = -1;
    }

    /**
     * Runs on the main thread when the user is logged out: the screen closes, and the application
     * opens its logged-out screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event) {
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }

    /**
     * Finds the tapped stage by matching its idAux against the id argument instead of using the
     * position. A null list or no match does nothing.
     */
    private class MateriaPlanejamentoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int i, long id) {
            if(cicloEstudos.getMaterias()==null)
                return;

            for(int a = 0; a < cicloEstudos.getMaterias().size(); a++) {
                MateriaPlanejamento m = cicloEstudos.getMaterias().get(a);
                if (m!=null && m.getIdAux() == id) {
                    selecionouMateria(id, m);
                    return;
                }
            }
        }
    }
}

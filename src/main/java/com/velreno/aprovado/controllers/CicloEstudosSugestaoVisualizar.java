/*
 * Shows a suggested study cycle kept in the application singleton, turns each grouped subject's
 * weights into a number of study sessions and a session length, and lists the resulting stages.
 * The stage order comes from a tree built over the subjects sorted by session count. The user can
 * apply the suggestion through CicloEstudosBus, which may replace a saved cycle. The user can also
 * discard it or go back to the subject-suggestion screen, which stores the cycle back in the
 * singleton. A logout event closes the screen.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.controllers.adapter.MateriaHorasItemRecyclerAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.CicloEstudosArvore;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaCalculo;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CicloEstudosSugestaoVisualizar extends ActivityBase {
    /**
     * Stages produced by the tree walk in calcularCiclo; the same list is set as the cycle's
     * materias and handed to the adapter.
     */
    ArrayList<MateriaPlanejamento> etapasCicloEstudos;
    public MateriaPlanejamento materiaSelecionada;
    private TextView lblMateriasVazio;
    private TextView tvTotalHoras;
    private Button btnAplicarCiclo;

    private TextView lknCancelar;
    /**
     * The suggestion being shown. When the singleton holds none, it becomes an empty CicloEstudos
     * so the save and back paths still have an object to work with.
     */
    private CicloEstudos cicloEstudos;
    private RecyclerView listaMaterias;
    private MateriaHorasItemRecyclerAdapter listaMateriasAdapter;
    private LinearLayoutManager layoutManager;

    CicloEstudosBus busCiclo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cicloestudos_sugestao_visualizar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        aplicarMargemEdge(findViewById(R.id.svTela));

        busCiclo = new CicloEstudosBus(this);

        //Configurar a lista de materias
        listaMaterias = (RecyclerView) findViewById(R.id.listaMaterias);
        listaMaterias.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);

        // Nested scrolling is turned off, so the list does not scroll on its own inside the
        // layout.
        listaMaterias.setNestedScrollingEnabled(false);
        listaMaterias.setLayoutManager(layoutManager);

        getSupportActionBar().setTitle(getString(R.string.cicloestudos_sugestao_titulo));

        lblMateriasVazio = (TextView) findViewById(R.id.lblMateriasVazio);
        tvTotalHoras = (TextView) findViewById(R.id.tvTotalHoras);

        lknCancelar = (TextView) findViewById(R.id.lknCancelar);
        btnAplicarCiclo = (Button) findViewById(R.id.btnAplicarCiclo);

        cicloEstudos = AprovadoAplicacao.getInstance().getCicloEstudosSugestao();
        // With no stored suggestion, calcularCiclo is skipped, because it walks
        // getMateriasAgrupadas. The total label is set by hand and the empty-list label stays
        // visible.
        if (cicloEstudos == null) {
            cicloEstudos = new CicloEstudos();
            tvTotalHoras.setText("0h 0m");
        } else {
            calcularCiclo();
            // The empty label is hidden only when there is at least one grouped subject; a null or
            // empty group list keeps it shown.
            if (cicloEstudos.getMateriasAgrupadas() != null && cicloEstudos.getMateriasAgrupadas().size() > 0) {
                lblMateriasVazio.setVisibility(View.GONE);
            }
        }

        lknCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discarding first clears the stored suggestion, so later screens don't pick it up
                // again, then opens the cycle edit screen. No dialog is shown on the negative
                // button.
                AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(CicloEstudosSugestaoVisualizar.this, R.style.DialogMaterialTheme);

                AlertDialogBuilder.setCancelable(false);
                AlertDialogBuilder.setMessage(getString(R.string.mensagem_cicloestudos_perder_sugestao_ciclo))
                        .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close current activity
                                AprovadoAplicacao.getInstance().setCicloEstudosSugestao(null);

                                finish();

                                Intent intent = new Intent(CicloEstudosSugestaoVisualizar.this, CicloEstudosCadastrarEditar.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close the dialog box and do nothing
                            }
                        });

                AlertDialog dialog = AlertDialogBuilder.create();

                dialog.show();
            }
        });


        btnAplicarCiclo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing cycle counts as saved only when it has a positive id; otherwise the
                // suggestion is saved at once without asking.
                final CicloEstudos cicloJaExistente = busCiclo.Obter();
                if (cicloJaExistente != null && cicloJaExistente.getId() > 0) {
                    AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(CicloEstudosSugestaoVisualizar.this, R.style.DialogMaterialTheme);

                    AlertDialogBuilder.setCancelable(false);
                    AlertDialogBuilder.setMessage(getString(R.string.mensagem_cicloestudos_substituir_ciclo))
                            .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, close current activity
                                    cicloEstudos.setId(cicloJaExistente.getId());
                                    busCiclo.Salvar(cicloEstudos);

                                    finish();

                                    Intent intent = new Intent(CicloEstudosSugestaoVisualizar.this, CicloEstudosCadastrarEditar.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close the dialog box and do nothing
                                }
                            });

                    AlertDialog dialog = AlertDialogBuilder.create();

                    dialog.show();
                } else {
                    busCiclo.Salvar(cicloEstudos);

                    finish();

                    Intent intent = new Intent(CicloEstudosSugestaoVisualizar.this, CicloEstudosCadastrarEditar.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The action-bar up button follows the same path as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                voltarParaTelaSugestaoMateria();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The cycle, with its computed stages, is put back in the singleton before leaving so the
     * subject-suggestion screen can reopen with it.
     */
    private void voltarParaTelaSugestaoMateria() {
        //Salvar os dados e ir para tela de sugestão de planejamento
        AprovadoAplicacao.getInstance().setCicloEstudosSugestao(cicloEstudos);
        finish();

        Intent intent = new Intent(CicloEstudosSugestaoVisualizar.this, CicloEstudosSugestaoMateria.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        voltarParaTelaSugestaoMateria();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void recalcularHorasTotais() {
        // Reads the cycle total after calcularCiclo has replaced its materias.
        tvTotalHoras.setText(cicloEstudos.getHorasTotais().toStringHM());
    }

    public void calcularCiclo() {
        // Clears the previous stages first, so a failed or empty calculation leaves no stale
        // stages on the cycle.
        cicloEstudos.setMaterias(new ArrayList<MateriaPlanejamento>());

        ArrayList<MateriaCalculo> materiasOrdenadas = new ArrayList<>();
        ArrayList<MateriaCalculo> materiasDesordenadas = new ArrayList<>();
        // Starts far above any expected value so that the first kept subject sets the minimum. If
        // no subject is kept, it is never read, because the second loop has nothing to do.
        double menorCalculo = 999999999;
        for (int i = 0; i < cicloEstudos.getMateriasAgrupadas().size(); i++) {
            MateriaPlanejamento mp = cicloEstudos.getMateriasAgrupadas().get(i);

            // A group is used only if its subject has a positive id or a non-empty name. Null
            // groups and null subjects are skipped.
            if (mp != null && mp.getMateria() != null && (mp.getMateria().getId() > 0 || (mp.getMateria().getNome() != null && mp.getMateria().getNome().length() > 0))) {
                MateriaCalculo mc = new MateriaCalculo(mp.getQuantidadeQuestoes(), mp.getPesoQuestoes(), mp.getDificuldade());
                mc.setMateria(new Materia(mp.getMateria().getId(), mp.getMateria().getNome(), mp.getMateria().getCor(), mp.getMateria().getIdServidor()));

                // With weighting on, the score is questions × weight × difficulty. For example, 10
                // × 2 × 3 gives 60. With weighting off, it is the difficulty alone.
                if (cicloEstudos.getIsCicloPorPesoMateria()) {
                    mc.setCalculo(mc.getQuantidadeQuestoes() * mc.getPesoQuestoes() * mc.getDificuldade());
                } else {
                    mc.setCalculo(mc.getDificuldade());
                }

                if (mc.getCalculo() < menorCalculo) {
                    menorCalculo = mc.getCalculo();
                }

                double calculoH = mc.getCalculo();

                materiasDesordenadas.add(mc);
            }
        }

        long maiorQtdAtividades = 0;
        for (int i = 0; i < materiasDesordenadas.size(); i++) {
            MateriaCalculo mc = materiasDesordenadas.get(i);
            // Scores are scaled so that the lowest-scoring subject gets exactly 1.0 hour. For
            // example, scores 2 and 5 give 1.0 h and 2.5 h. The 2.5 h subject gets floor 2
            // sessions of 1.25 h each.
            mc.setCalculoHoras(mc.getCalculo() / menorCalculo);
            mc.setQuantidadeAtividades((long) Math.floor(mc.getCalculoHoras()));
            mc.setAtividadeHoras(mc.getCalculoHoras() / mc.getQuantidadeAtividades());
            mc.setId(0);

            // Sessions over 1.5 h are split once more. For example, 1.9 h floors to 1 session,
            // which is more than 1.5 h, so it becomes 2 sessions of 0.95 h. The check runs only
            // once, so a session can still end up longer after the extra split.
            if (mc.getAtividadeHoras() > 1.5) {
                //verificar se o tempo de uma sessão foi além de 1 30, se sim mudar a divisão para Q+1
                mc.setQuantidadeAtividades(mc.getQuantidadeAtividades() + 1);
                mc.setAtividadeHoras(mc.getCalculoHoras() / mc.getQuantidadeAtividades());
            }

            // arredondar a duração da sessão para cima, em blocos de 5 minutos
            double segundos = mc.getAtividadeHoras() * 60 * 60;
            // For example, 0.95 h is 3420 s, and 3420 % 300 = 120, so it rounds up to 12 × 300 =
            // 3600 s. A value of 1.25 h is 4500 s, an exact multiple, so it stays at 75 minutes.
            // Duracao receives milliseconds.
            if (segundos % 300 > 0)
                segundos = (Math.floor(segundos / 300) + 1) * 300;
            mc.setHoras(new Duracao((long)(segundos * 1000)));

            if (maiorQtdAtividades < mc.getQuantidadeAtividades()) {
                maiorQtdAtividades = mc.getQuantidadeAtividades();
            }
        }

        // Ascending by session count; Collections.sort is stable, so subjects with equal counts
        // keep their input order. The counts are cast to int before comparing.
        Collections.sort(materiasDesordenadas, new Comparator() {
            public int compare(Object o1, Object o2) {
                MateriaCalculo m1 = (MateriaCalculo) o1;
                MateriaCalculo m2 = (MateriaCalculo) o2;
                return Integer.valueOf((int)m1.getQuantidadeAtividades()).compareTo((int)m2.getQuantidadeAtividades());
            }
        });

        // The tree is built from the sorted subjects, and its walk yields the final ordered list
        // of stages. That list, not the sorted subjects, is what gets saved and displayed.
        CicloEstudosArvore ceArvore = CicloEstudosArvore.CriarArvore(materiasDesordenadas);
        etapasCicloEstudos = ceArvore.CaminharArvore();

        cicloEstudos.setMaterias(etapasCicloEstudos);

        // A new adapter is created on each calculation and replaces any earlier one on the list.
        listaMateriasAdapter = new MateriaHorasItemRecyclerAdapter(etapasCicloEstudos, CicloEstudosSugestaoVisualizar.this, false, null);
        listaMaterias.setAdapter(listaMateriasAdapter);

        recalcularHorasTotais();
    }

    /**
     * Runs on the main thread because it finishes the activity and opens the logged-out screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent evento) {
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

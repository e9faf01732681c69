/*
 * A home-screen card, built as a RelativeLayout, that shows the study cycle's progress as a
 * percentage chart, the next subject and the time left for it. init inflates the layout and caches
 * its child views. setActivity must be called before clicks work, because every listener and the
 * background task's UI update use the stored activity. carregarCicloEstudos either shows a
 * greyed-out locked state, when the user lacks the cycle product, or runs
 * CarregarAcompanhamentoCicloTask, whose onPostExecute fills the views. The main button re-reads
 * the cycle and either starts an activity for the first remaining subject or concludes the cycle
 * and reloads.
 */
package com.velreno.aprovado.controllers.extras.inicio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.CicloEstudosCadastrarEditar;
import com.velreno.aprovado.controllers.extras.ProgressBarAcompanhamento;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamento;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamentoItem;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;

import java.util.ArrayList;

public class CicloEstudosGrafico extends RelativeLayout {

    private ProgressBarAcompanhamento graficoCicloEstudos;
    private TextView tvPorcentagemResultado;
    private TextView tvProximaAtividade;
    private Button btnIniciarConcluirCiclo;
    private RelativeLayout rvCicloEstudosGrafico;
    private RelativeLayout rvDisponivelPacPlanejamento;
    private RelativeLayout rvSemCicloEstudos;
    private Button btnNovoCiclo;
    private TextView lknPlanejamentoCicloSaibaMais;
    private TextView tvHorasResultado;
    /**
     * Latest tracking result, overwritten both by the background task and by the button handler;
     * onPostExecute draws from its own parameter, not from this field.
     */
    private AcompanhamentoPlanejamento resultado;
    private View vwTela;
    private FragmentActivity activity;

    public CicloEstudosGrafico(Context context) {
        super(context);
        init();
    }

    public CicloEstudosGrafico(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CicloEstudosGrafico(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors; inflating with this as root attaches the layout to the
     * card, so every child lookup goes through vwTela.
     */
    private void init() {
        vwTela = inflate(getContext(), R.layout.cicloestudos_grafico, this);
        graficoCicloEstudos = vwTela.findViewById(R.id.graficoCicloEstudos);
        tvPorcentagemResultado = vwTela.findViewById(R.id.tvPorcentagemResultado);
        tvProximaAtividade = vwTela.findViewById(R.id.tvProximaAtividade);
        btnIniciarConcluirCiclo = vwTela.findViewById(R.id.btnIniciarConcluirCiclo);
        this.rvCicloEstudosGrafico = vwTela.findViewById(R.id.rvCicloEstudosGrafico);
        this.rvDisponivelPacPlanejamento = vwTela.findViewById(R.id.rvDisponivelPacPlanejamento);
        this.rvSemCicloEstudos = vwTela.findViewById(R.id.rvSemCicloEstudos);
        this.btnNovoCiclo = vwTela.findViewById(R.id.btnNovoCiclo);
        this.lknPlanejamentoCicloSaibaMais = vwTela.findViewById(R.id.lknPlanejamentoCicloSaibaMais);
        this.tvHorasResultado = vwTela.findViewById(R.id.tvHorasResultado);
    }

    /**
     * Stores the activity and wires the three click listeners; until this runs, onPostExecute
     * skips all updates and the buttons have no listeners.
     */
    public void setActivity(final FragmentActivity activity){
        this.activity = activity;
        btnNovoCiclo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, CicloEstudosCadastrarEditar.class);
                activity.startActivity(intent);
            }
        });

        //abrir página de vendas de planejamento de ciclo de estudos
        lknPlanejamentoCicloSaibaMais.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MenuAplicacao.getInstance().selecionarItemMenu(activity.getString(R.string.menu_item_inicio), R.id.nav_loja_planej_cicloest, activity);
            }
        });
        btnIniciarConcluirCiclo.setOnClickListener(new OnClickListener() {
            public void onClick(View v){
                iniciarAtividadeOuConcluirCiclo();
            }
        });
    }

    /**
     * Acts only for users owning the cycle product, and reloads the cycle and its tracking
     * synchronously on the UI thread. If items remain, the first remaining item chooses the
     * subject to start; if none remain, the cycle is concluded. A null tracking result makes the
     * click do nothing.
     */
    private void iniciarAtividadeOuConcluirCiclo() {
        if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
            CicloEstudosBus bus = new CicloEstudosBus(activity);
            CicloEstudos cicloEstudos = bus.Obter();//obter ciclo
            resultado = bus.ObterAcompanhamento(cicloEstudos);
            if (resultado != null) {
                ArrayList<AcompanhamentoPlanejamentoItem> itensRestantes = resultado.obterApenasItensRestantes();
                if (itensRestantes != null && itensRestantes.size() > 0) {
                    //obter matéria a ser iniciada ou continuida
                    MateriaPlanejamento materia = null;
                    if (cicloEstudos.getMaterias() != null) {
                        for (int indice = 0; indice < cicloEstudos.getMaterias().size(); indice++) {
                            MateriaPlanejamento materiaPlan = cicloEstudos.getMaterias().get(indice);
                            // The first remaining item is matched to a cycle subject by id, so
                            // only that subject can be started from here.
                            if (materiaPlan != null && materiaPlan.getId() == itensRestantes.get(0).getId()) {
                                materia = materiaPlan;
                                break;
                            }
                        }
                    }
                    // With no matching subject or an id of zero or less, the click ends silently.
                    if (materia != null && materia.getId() > 0) {
                        Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getContext());
                        // Only one activity may run at a time, so an already active one blocks the
                        // start and the user gets a message instead.
                        if (atividadeAtiva != null && atividadeAtiva.getIsAtiva()) {
                            UtilitarioAplicacao.getInstance().publicarMensagem(getContext().getString(R.string.mensagem_atividade_ativa), getContext());
                        } else {
                            //iniciar atividade
                            AprovadoAplicacao.getInstance().setMateriaAtividadeNova(materia.getMateria());
                            // The return page is set before navigating, so the activity screen
                            // will come back to the cycle page.
                            MenuAplicacao.getInstance().setPaginaRetornoMenu(R.id.nav_ciclo_estudos);
                            MenuAplicacao.getInstance().selecionarItemMenu(activity.getString(R.string.menu_item_inicio), R.id.nav_iniciar_atividade, activity);
                        }
                    }
                } else {
                    //concluir ciclo
                    bus.ConcluirCiclo(cicloEstudos);
                    // Reloading redraws the chart and button label for the cycle's new state.
                    carregarCicloEstudos();
                }
            }
        }
    }

    /**
     * Método para carregar o gráfico do ciclo de estudos
     */
    public void carregarCicloEstudos() {
        // Without the product, the chart stays visible but greyed out at "0%", the purchase panel
        // appears, and no data is loaded.
        if(!AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)){
            tvPorcentagemResultado.setTextColor(getResources().getColor(R.color.desabilitado));
            rvDisponivelPacPlanejamento.setVisibility(VISIBLE);
            rvCicloEstudosGrafico.setVisibility(VISIBLE);
            rvSemCicloEstudos.setVisibility(GONE);
            tvPorcentagemResultado.setText("0%");
        }
        else{
            tvPorcentagemResultado.setTextColor(getResources().getColor(R.color.textoCor));
            rvDisponivelPacPlanejamento.setVisibility(GONE);
        // Loads off the UI thread; the task's onPostExecute updates the views.
        new CarregarAcompanhamentoCicloTask().execute(true);
        }
    }

    /**
     * doInBackground reads the cycle and its tracking off the UI thread, and onPostExecute applies
     * the result on the UI thread.
     */
    private class CarregarAcompanhamentoCicloTask extends AsyncTask<Boolean, Integer, AcompanhamentoPlanejamento> {
        CicloEstudos cicloEstudos;

        public CarregarAcompanhamentoCicloTask() {
        }

        protected AcompanhamentoPlanejamento doInBackground(Boolean... params) {
            CicloEstudosBus bus = new CicloEstudosBus(activity);
            cicloEstudos = bus.Obter();
            // Also writes the outer resultado field, so the button handler and this task can
            // overwrite each other's value.
            resultado = bus.ObterAcompanhamento(cicloEstudos);
            return resultado;
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(AcompanhamentoPlanejamento resultado) {
            // Without an activity (setActivity not yet called) nothing is drawn.
            if (activity != null) {
                // Hours and percentage are reset first, so values from an earlier load do not
                // remain when the new result lacks them.
                tvHorasResultado.setVisibility(GONE);
                tvPorcentagemResultado.setText("0%");
                if (resultado != null) {
                    // The percentage is rounded for the chart, e.g. 42.6 becomes 43, which fills
                    // 43 of the 100 steps set below; the text uses the result's own truncated
                    // form.
                    long percentual = Math.round(resultado.getPorcentagem());
                    tvPorcentagemResultado.setText(resultado.getPorcentagemTextoTrunc());
                    graficoCicloEstudos.setProgress(Math.round(percentual));
                    graficoCicloEstudos.setMax(100);

                    ArrayList<AcompanhamentoPlanejamentoItem> itensRestantes = resultado.obterApenasItensRestantes();
                    // The first remaining item is the next one shown, and the button offers to
                    // start it; with none left, the button offers to conclude the cycle instead.
                    if (itensRestantes != null && itensRestantes.size() > 0) {
                        tvProximaAtividade.setText(itensRestantes.get(0).getTitulo());
                        // The "time left" line appears only when the item has remaining hours.
                        if (itensRestantes.get(0).getHorasRestantes() != null) {
                            String textoFalta = activity.getString(R.string.planejamento_acomp_falta) + " " + itensRestantes.get(0).getHorasRestantes().toStringHMSTrunc();
                            tvHorasResultado.setTextColor(activity.getResources().getColor(R.color.planejamento_acompanhamento_restante));
                            tvHorasResultado.setText(textoFalta);
                            tvHorasResultado.setVisibility(VISIBLE);
                        } else {
                            tvHorasResultado.setVisibility(GONE);
                        }
                        btnIniciarConcluirCiclo.setText(R.string.atividade_iniciar);
                    } else {
                        tvProximaAtividade.setText(activity.getString(R.string.cicloestudos_todas_concluidas));
                        tvHorasResultado.setVisibility(GONE);
                        btnIniciarConcluirCiclo.setText(R.string.cicloestudos_concluir);
                    }
                    rvCicloEstudosGrafico.setVisibility(VISIBLE);
                    rvSemCicloEstudos.setVisibility(GONE);
                } else {
                    // A null result means there is no cycle, so the empty-state panel replaces the
                    // chart.
                    rvCicloEstudosGrafico.setVisibility(GONE);
                    rvSemCicloEstudos.setVisibility(VISIBLE);
                }
            }
        }
    }
}

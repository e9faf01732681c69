/*
 * Fills a ListView with the matérias of a study plan. Each row gives the matéria name, color and
 * difficulty and, when question weights are enabled, the question count and weight. Every getView
 * inflates a fresh row, so no state carries over between rows. The weight flag set in the
 * constructor or setPossuiPesoQuestoes applies to rows drawn after it changes. The item list is
 * held by reference and changed in place by clear and addItens.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;

import java.util.ArrayList;

public class MateriaDificuldadePlanejamentoItemAdapter extends BaseAdapter {
    private ArrayList<MateriaPlanejamento> itens;
    private final Activity activity;

    /**
     * Controls whether tvQuantidadeQuestoes and tvPeso are shown; difficulty is shown either way.
     */
    private boolean possuiPesoQuestoes;

    public MateriaDificuldadePlanejamentoItemAdapter(ArrayList<MateriaPlanejamento> itens, Activity activity, boolean possuiPesoQuestoes) {
        this.itens = itens;
        this.activity = activity;
        this.possuiPesoQuestoes = possuiPesoQuestoes;
    }

    @Override
    public int getCount() {
        if (itens != null)
            return itens.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return itens.get(position).getId();
    }

    public void clear() {
        if (itens != null)
            itens.clear();
    }

    /**
     * Needs a non-null list already set; the new items are appended to it.
     */
    public void addItens(ArrayList<MateriaPlanejamento> itens) {
        this.itens.addAll(itens);
    }

    public void setItens(ArrayList<MateriaPlanejamento> itens) {
        this.itens = itens;
    }

    /**
     * Rows already drawn keep their old visibility until getView runs for them again.
     */
    public void setPossuiPesoQuestoes(boolean possuiPesoQuestoes) {
        this.possuiPesoQuestoes = possuiPesoQuestoes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MateriaPlanejamento item = itens.get(position);

        // convertView is ignored, so each call pays for a full inflate but starts from the layout
        // defaults.
        View rowItem = activity.getLayoutInflater().inflate(R.layout.materia_dificuldade_planejamento_item, null);
        TextView tvTitulo = (TextView) rowItem.findViewById(R.id.tvTitulo);
        TextView tvNovaMateria = (TextView) rowItem.findViewById(R.id.tvNovaMateria);
        TextView tvQuantidadeQuestoes = (TextView) rowItem.findViewById(R.id.tvQuantidadeQuestoes);
        TextView tvDificuldade = (TextView) rowItem.findViewById(R.id.tvDificuldade);
        TextView tvPeso = (TextView) rowItem.findViewById(R.id.tvPeso);

        if (possuiPesoQuestoes) {
            tvQuantidadeQuestoes.setVisibility(View.VISIBLE);
            tvPeso.setVisibility(View.VISIBLE);
        } else {
            tvQuantidadeQuestoes.setVisibility(View.GONE);
            tvPeso.setVisibility(View.GONE);
        }

        // Without a matéria the row keeps the layout's default texts and color.
        if (item.getMateria() != null) {
            tvTitulo.setText(item.getMateria().getNome());
            View viewCor = (View) rowItem.findViewById(R.id.svCor);
            int corDefault = 0;
            try {
                corDefault = Color.parseColor(item.getMateria().getCor());
            } catch (Exception e) {
                // The generated color is saved on the matéria, so the next draw of the same object
                // uses it again.
                item.getMateria().setCor(UtilitarioAplicacao.gerarNovaCor());
                corDefault = Color.parseColor(item.getMateria().getCor());
            }
            viewCor.setBackgroundColor(corDefault);

            // The plural wording is chosen by the question count, which is also the format
            // argument.
            String quantidadeQuestoesTexto = activity.getResources().getQuantityString(R.plurals.registro_exercicios_questao_quantidade, item.getQuantidadeQuestoes(), item.getQuantidadeQuestoes());
            tvDificuldade.setText(activity.getString(R.string.planejamento_materia_dificuldade) + ": " + item.getDificuldadeTexto());
            tvPeso.setText(activity.getString(R.string.planejamento_materia_questoes_peso) + ": " + String.valueOf(item.getPesoQuestoes()));
            tvQuantidadeQuestoes.setText(quantidadeQuestoesTexto);
            // Only a matéria whose id is 0 shows the tvNovaMateria label.
            tvNovaMateria.setVisibility(item.getMateria().getId() == 0 ? View.VISIBLE : View.GONE);
        }

        return rowItem;
    }

}

/*
 * Lists a study plan's subjects in a ListView, one row per entry with the subject name, a color
 * swatch and the planned hours. The list passed in is held by reference, so clear and addItens
 * change the caller's list, and neither method calls notifyDataSetChanged. An editable flag, true
 * with the two-argument constructor, decides whether each row shows its edit icon.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;

import java.util.ArrayList;

public class MateriaHorasItemAdapter extends BaseAdapter {

    // COMPONENTES
    private final Activity activity;
    private ArrayList<MateriaPlanejamento> itens;
    private boolean isPossivelEditar;

    public MateriaHorasItemAdapter(ArrayList<MateriaPlanejamento> itens, Activity activity){
        this.itens = itens;
        this.activity = activity;
        this.isPossivelEditar = true;
    }

    public MateriaHorasItemAdapter(ArrayList<MateriaPlanejamento> itens, Activity activity, boolean isPossivelEditar){
        this.itens = itens;
        this.activity = activity;
        this.isPossivelEditar = isPossivelEditar;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the planning entries' own ids rather than positions.
        return itens.get(position).getId();
    }

    public void clear(){
        if (itens!=null){
            itens.clear();
        }
    }

    public void addItens(ArrayList<MateriaPlanejamento> itensNovos){
        // Appends to the caller's list in place; a null argument makes addAll throw.
        itens.addAll(itensNovos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // monta uma visualização de objeto na lista, com os dados da matéria
        final MateriaPlanejamento materiaPlanejamento = itens.get(position);
        // Each call inflates a new row; convertView is not reused.
        View view = activity.getLayoutInflater().inflate(R.layout.materia_horas_linha_item, null);

        // cria uma instancia de visualização para definir o dia e horario
        TextView dia = (TextView) view.findViewById(R.id.tvTitulo);
        TextView horasDisponiveis = (TextView) view.findViewById(R.id.tvHora);
        ImageView imgEditar = (ImageView) view.findViewById(R.id.btnEditar);

        // decide sobre a habilitaçãod e edição
        imgEditar.setVisibility((isPossivelEditar ? View.VISIBLE : View.GONE));

        // preenche os dados do dia e horario na linha
        if (materiaPlanejamento.getMateria()!=null){
            dia.setText(materiaPlanejamento.getMateria().getNome());
            View surface = view.findViewById(R.id.svCor);
            int cor;
            try {
                cor = Color.parseColor(materiaPlanejamento.getMateria().getCor());
            }
            catch (Exception e) {
                materiaPlanejamento.getMateria().setCor(UtilitarioAplicacao.gerarNovaCor());
                cor = Color.parseColor(materiaPlanejamento.getMateria().getCor());
            }
            surface.setBackgroundColor(cor);
            horasDisponiveis.setText(materiaPlanejamento.getHoras().toStringHM());
        }

        return view;
    }

}

/*
 * RecyclerView version of the study plan subject list. onCreateViewHolder inflates a row, and
 * onBindViewHolder hands the entry, the click listener and the editable flag to MyViewHolder.bind,
 * which fills every view. Because holders are recycled, bind sets each view on both branches and
 * reattaches the click listener on every bind. clear and addItens change the list currently held
 * and setItens swaps in another one; none of them notifies the RecyclerView, so the caller must do
 * that. Subjects with id 0 get the new-subject label.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;

import java.util.ArrayList;

public class MateriaHorasItemRecyclerAdapter extends RecyclerView.Adapter<MateriaHorasItemRecyclerAdapter.MyViewHolder> {

    // COMPONENTES
    private final Activity activity;
    /**
     * Receives row clicks; when it is null, bind's click handler does nothing.
     */
    private final AdapterView.OnItemClickListener listener;
    private ArrayList<MateriaPlanejamento> itens;
    private boolean isPossivelEditar;

    public MateriaHorasItemRecyclerAdapter(ArrayList<MateriaPlanejamento> itens, Activity activity, AdapterView.OnItemClickListener listener){
        this.itens = itens;
        this.activity = activity;
        this.listener = listener;
        this.isPossivelEditar = true;
    }

    public MateriaHorasItemRecyclerAdapter(ArrayList<MateriaPlanejamento> itens, Activity activity, boolean isPossivelEditar, AdapterView.OnItemClickListener listener){
        this.itens = itens;
        this.activity = activity;
        this.isPossivelEditar = isPossivelEditar;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // monta uma visualização de objeto na lista, com os dados da matéria
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.materia_horas_linha_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        // popula a lista com os dados da matéria
        final MateriaPlanejamento materiaPlanejamento = itens.get(i);
        activity.getLayoutInflater();
        holder.bind(itens.get(i), listener, isPossivelEditar);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry's id; RecyclerView uses it only when stable ids are enabled on the
        // adapter.
        return itens.get(position).getId();
    }

    @Override
    public int getItemCount() {
        if (itens != null){
            return itens.size();
        }
        return 0;
    }

    public void clear(){
        if (itens!=null){
            itens.clear();
        }
    }

    public void addItens(ArrayList<MateriaPlanejamento> itensNovos){
        itens.addAll(itensNovos);
    }

    /**
     * Replaces the list reference without touching the old list and without sending a change
     * notification.
     */
    public void setItens(ArrayList<MateriaPlanejamento> itens){
        this.itens = itens;
    }

    /**
     * Looks up the row's views once per inflated row so that bind only sets values.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitulo, tvNovaMateria, tvHora;
        public ImageView btnEditar;
        private final ImageView btnReordenar;
        View linha, surface;

        public MyViewHolder(View v) {
            super(v);

            // recupera as views
            this.linha = v;
            tvTitulo = v.findViewById(R.id.tvTitulo);
            tvNovaMateria = v.findViewById(R.id.tvNovaMateria);
            tvHora = v.findViewById(R.id.tvHora);
            btnReordenar = v.findViewById(R.id.btnReordenar);
            btnEditar = v.findViewById(R.id.btnEditar);
            surface = v.findViewById(R.id.svCor);
        }

        public void bind(final MateriaPlanejamento materiaPlanejamento, final AdapterView.OnItemClickListener listener,
                         boolean isPossivelEditar) {
            // habilita edição do item
            btnEditar.setVisibility((isPossivelEditar ? View.VISIBLE : View.GONE));
            btnReordenar.setVisibility((isPossivelEditar ? View.VISIBLE : View.GONE));

            if (materiaPlanejamento.getMateria()!=null){
                tvTitulo.setText(materiaPlanejamento.getMateria().getNome());
                // Id 0 marks a subject that has not been saved yet, which shows the new-subject
                // label.
                tvNovaMateria.setVisibility((materiaPlanejamento.getMateria().getId() == 0 ? View.VISIBLE : View.GONE ));
                int cor;
                try {
                    cor = Color.parseColor(materiaPlanejamento.getMateria().getCor());
                }
                catch (Exception e) {
                    materiaPlanejamento.getMateria().setCor(UtilitarioAplicacao.gerarNovaCor());
                    cor = Color.parseColor(materiaPlanejamento.getMateria().getCor());
                }
                surface.setBackgroundColor(cor);
                tvHora.setText(materiaPlanejamento.getHoras().toStringHM());
            }
            else {
                // Without a subject the label, title, hours and color are cleared so the recycled
                // holder shows nothing from its previous entry.
                tvNovaMateria.setVisibility(View.GONE);
                tvTitulo.setText("");
                tvHora.setText("");
                surface.setBackgroundColor(Color.TRANSPARENT);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets a null parent and position 0; the entry is identified
                        // only by getIdAux passed as the id argument, so handlers must look it up
                        // by that value.
                        listener.onItemClick(null, itemView, 0, materiaPlanejamento.getIdAux());
                    }
                }
            });

        }

    }

}

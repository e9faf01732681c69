/*
 * Shows Conteudo entries in a RecyclerView, one row per item with its name and a color strip.
 * Every item gets a sequential idAux number when it enters the adapter. setItens restarts the
 * numbering at 1, and addItens continues from the last number handed out. A row click reports that
 * idAux to the listener instead of a position. The list passed in is stored as is, so clear and
 * addItens change the caller's list as well.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Conteudo;

import java.util.ArrayList;

public class ConteudoItemRecyclerViewAdapter extends RecyclerView.Adapter<ConteudoItemRecyclerViewAdapter.MyViewHolder> {
    private ArrayList<Conteudo> itens;
    private Activity activity;
    private AdapterView.OnItemClickListener listener;
    /**
     * Last idAux handed out. After setItens it equals the list size, and clear leaves it
     * untouched, so items added after a clear keep counting up from the old value.
     */
    public int idAuxContador = 0;

    public ConteudoItemRecyclerViewAdapter(ArrayList<Conteudo> itens, Activity activity, AdapterView.OnItemClickListener listener) {
        this.setItens(itens);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowItem = inflater.inflate(R.layout.conteudo_listar_linha, null);
        return new MyViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Conteudo item = itens.get(position);
        activity.getLayoutInflater();
        holder.bind(itens.get(position), listener);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entity id, not idAux; the click listener receives idAux instead.
        return itens.get(position).getId();
    }

    @Override
    public int getItemCount() {
        if (itens != null)
            return itens.size();
        else
            return 0;
    }

    public void clear() {
        if (itens != null)
            itens.clear();
    }

    /**
     * Numbers the new items on from idAuxContador before appending them. With 3 items already set
     * (counter 3), adding 2 gives them idAux 4 and 5. The incoming Conteudo objects are changed in
     * place, and a null list is ignored.
     */
    public void addItens(ArrayList<Conteudo> conteudos) {
        if (conteudos != null) {
            for(int indice = 0; indice <conteudos.size(); indice++ ){
                idAuxContador++;
                conteudos.get(indice).setIdAux(idAuxContador);
            }
            if (itens == null)
                itens = new ArrayList<>();
            itens.addAll(conteudos);
        }
    }

    /**
     * Restarts numbering, so a list of 3 gets idAux 1, 2, 3 and leaves the counter at 3. A null
     * list is stored as null, and getItemCount then reports 0.
     */
    public void setItens(ArrayList<Conteudo> conteudos) {
        idAuxContador=0;
        if(conteudos != null) {
            for (int indice = 0; indice < conteudos.size(); indice++) {
                idAuxContador++;
                conteudos.get(indice).setIdAux(idAuxContador);
            }
        }
        this.itens = conteudos;
    }

    public ConteudoItemRecyclerViewAdapter() {
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View linha;
        public TextView titulo;
        View surface;

        public MyViewHolder(View linha) {
            super(linha);
            this.linha = linha;
            titulo = (TextView) linha.findViewById(R.id.titulo);
            surface = (View) linha.findViewById(R.id.svCor);
        }

        public void bind(final Conteudo item, final AdapterView.OnItemClickListener listener) {
            if (item != null) {
                titulo.setText(item.getNome());
                int corDefault;
                // A color that Color.parseColor rejects is replaced by a generated one and written
                // back into the item, so later binds of the same object reuse it.
                try {
                    corDefault = Color.parseColor(item.getCor());
                } catch (Exception e) {
                    item.setCor(UtilitarioAplicacao.gerarNovaCor());
                    corDefault = Color.parseColor(item.getCor());
                }
                surface.setBackgroundColor(corDefault);
            }
            // The listener gets a null parent and position 0 on every click; the only value that
            // tells items apart is idAux, passed in the id argument.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(null, itemView, 0, item.getIdAux());
                    }
                }
            });
        }
    }
}

/*
 * Lists ItemTexto entries in a RecyclerView, each row showing only the item's text in tvTitulo.
 * The list is stored by reference: setItens swaps it, addItens appends to the current one, and
 * clear empties it.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.models.entities.ItemTexto;

import java.util.ArrayList;

public class FuncaoTelaRecyclerAdapter extends RecyclerView.Adapter<FuncaoTelaRecyclerAdapter.MyViewHolder> {
    private ArrayList<ItemTexto> itens;
    private final Activity activity;

    public FuncaoTelaRecyclerAdapter(ArrayList<ItemTexto> itens, Activity activity) {
        this.itens = itens;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowItem = inflater.inflate(R.layout.configuracao_tela_item, null);
        return new MyViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ItemTexto item = itens.get(position);
        activity.getLayoutInflater();
        holder.bind(itens.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Reports the ItemTexto id as the RecyclerView item id.
        return itens.get(position).getId();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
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
     * Appends to the stored list, so the constructor or setItens must have supplied a non-null
     * list first.
     */
    public void addItens(ArrayList<ItemTexto> itens) {
        this.itens.addAll(itens);
    }

    public void setItens(ArrayList<ItemTexto> itens) {
        this.itens = itens;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View linha;
        public TextView tvTitulo;
        View surface;

        public MyViewHolder(View linha) {
            super(linha);
            this.linha = linha;
            tvTitulo = (TextView) linha.findViewById(R.id.tvTitulo);
        }

        /**
         * A null entry leaves whatever text the recycled row already held.
         */
        public void bind(final ItemTexto item) {
            if (item != null) {
                tvTitulo.setText(item.getTexto());
            }
        }
    }
}

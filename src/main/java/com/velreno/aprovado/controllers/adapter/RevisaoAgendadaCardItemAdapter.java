/*
 * Shows scheduled revisions as cards in a RecyclerView, backed by a list that the caller passes in
 * and that the adapter keeps by reference. onCreateViewHolder inflates the card and the holder
 * looks up its child views once. onBindViewHolder then hands the item, the click listener and the
 * activity to MyViewHolder.bind, which fills those views. A tap is forwarded to an
 * AdapterView.OnItemClickListener with a null parent, the holder's current position and the item's
 * id, so callers can look the item up again through getItemPorId.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaItemLista;

import java.util.ArrayList;

public class RevisaoAgendadaCardItemAdapter extends RecyclerView.Adapter<RevisaoAgendadaCardItemAdapter.MyViewHolder> {

    /**
     * May be null; bind checks it on every tap, so a null listener makes taps do nothing.
     */
    private final AdapterView.OnItemClickListener listener;
    private final Activity activity;
    private ArrayList<RevisaoAgendadaItemLista> itens;

    public RevisaoAgendadaCardItemAdapter(Activity activity, AdapterView.OnItemClickListener listener, ArrayList<RevisaoAgendadaItemLista> itens) {
        this.itens = itens;
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLista = LayoutInflater.from(parent.getContext()).inflate(R.layout.revisao_agendada_card_item, null);

        return new MyViewHolder(itemLista);
    }

    @Override
    public void onBindViewHolder(RevisaoAgendadaCardItemAdapter.MyViewHolder holder, int position) {
        RevisaoAgendadaItemLista item = itens.get(position);
        LayoutInflater mInflater = activity.getLayoutInflater();
        holder.bind(itens.get(position), listener, activity);
    }

    @Override
    public long getItemId(int position) {
        RevisaoAgendadaItemLista item = itens.get(position);

        if (item != null) {
            return item.getId();
        } else {
            return 0;
        }
    }

    /**
     * Linear scan that returns the first item whose id matches, so with duplicate ids the earliest
     * wins; a null list or no match gives null.
     */
    public RevisaoAgendadaItemLista getItemPorId(long id) {
        if (itens != null) {
            for (int i = 0; i < itens.size(); i++) {
                if (itens.get(i).getId() == id) {
                    return itens.get(i);
                }
            }
        }

        return null;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (itens != null)
            return itens.size();
        else
            return 0;
    }


    /**
     * Empties the shared list in place, so the caller's list is emptied too; no change
     * notification is sent from here.
     */
    public void clear() {
        if (itens != null)
            itens.clear();
    }

    /**
     * Holds the card's views, which are resolved once in the constructor and refilled on each bind
     * as the holder is recycled.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDiaDefinido;
        private Activity activity;
        View linha;
        View svCor;

        public TextView tvMateria;
        public TextView tvConteudo;
        public TextView tvAnotacoes;
        public TextView tvSequencia;


        public MyViewHolder(View linha) {
            super(linha);
            this.linha = linha;

            tvMateria = (TextView) linha.findViewById(R.id.tvMateria);
            tvConteudo = (TextView) linha.findViewById(R.id.tvConteudo);
            tvAnotacoes = (TextView) linha.findViewById(R.id.tvAnotacoes);
            tvSequencia = (TextView) linha.findViewById(R.id.tvSequencia);
            tvDiaDefinido = (TextView) linha.findViewById(R.id.tvDiaDefinido);
            svCor = linha.findViewById(R.id.svCor);

        }

        /**
         * Every view's text and visibility is set on both branches, so a recycled holder never
         * shows leftovers from its previous item.
         */
        public void bind(final RevisaoAgendadaItemLista item, final AdapterView.OnItemClickListener listener, Activity activity) {
            this.activity = activity;

            this.linha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read when the tap happens, not when the row was bound,
                    // so it follows the row after inserts or removals, while the id comes from the
                    // item captured at bind time.
                    if (listener != null) {
                        listener.onItemClick(null, v, getAdapterPosition(), item.getId());
                    }
                }
            });

            LayoutInflater mInflater = activity.getLayoutInflater();
            View linha = mInflater.inflate(R.layout.revisao_agendada_card_item, null);

            // cor inválida: gera uma nova cor para a matéria
            int corMateria;
            // A null or malformed colour makes parseColor throw, for example "abc" with no leading
            // '#'; the fallback colour is stored on the subject itself, so later binds of the same
            // subject reuse it.
            try {
                corMateria = Color.parseColor(item.getMateria().getCor());
            } catch (Exception e) {
                item.getMateria().setCor(UtilitarioAplicacao.gerarNovaCor());
                corMateria= Color.parseColor(item.getMateria().getCor());
            }

            svCor.setBackgroundColor(corMateria);

            tvMateria.setText(item.getMateria().getNome());

            // The content line is hidden both when there is no content and when its name is empty.
            if (item.getConteudo() != null && item.getConteudo().getNome().length() > 0) {
                tvConteudo.setText(item.getConteudo().getNome());
                tvConteudo.setVisibility(View.VISIBLE);
            } else {
                tvConteudo.setVisibility(View.GONE);
            }

            if (item.getAnotacoes().length() == 0) {
                tvAnotacoes.setVisibility(View.GONE);
            } else {
                tvAnotacoes.setVisibility(View.VISIBLE);
                tvAnotacoes.setText(item.getAnotacoes());

            }
            // Builds the revision label from the sequence number, for example sequence 2 gives the
            // revisao_texto string, a space, then "2".
            String revisao = activity.getString(R.string.revisao_texto) + " " + item.getSequencia();
            tvSequencia.setText(revisao);

            String texto = "";

            // Only periodic revisions show a day count, and the plural form is chosen by that
            // count, e.g. 1 selects the singular form and 7 the plural, with the number filled in.
            // Other types get an empty string, which clears text left from an earlier bind.
            if (item.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)) {
                Resources res = activity.getResources();
                String texto2 = res.getQuantityString(R.plurals.campo_dias, item.getDiaDefinido(), item.getDiaDefinido());
                texto = texto2;
            }

            tvDiaDefinido.setText(texto);

        }

    }

}

/*
 * Backs an autocomplete dropdown of content names in two groups: the user's registered contents
 * (id > 0) followed by suggestions (id 0). Each group numbers its entries from 1, and getView uses
 * that number to show a group header above the first entry. getFilter matches typed text as a
 * substring after both sides pass through the same normalizer. An empty or null query restores the
 * full list, and publishResults swaps the displayed list before notifying the view.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.ItemFilterDropdown;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;

import java.util.ArrayList;
import java.util.List;

public class ConteudoDropdownFilterAdapter extends BaseAdapter implements Filterable {
    /**
     * Source list searched by the filter; kept by reference from the caller.
     */
    private List<Conteudo> conteudosCadastrados;

    /**
     * Rows currently displayed; replaced wholesale by publishResults.
     */
    private List<ItemFilterDropdown> conteudosFiltrados;
    private LayoutInflater mLayoutInflater;

    private final Context context;
    private final MateriaConteudoDropdownListener listener;
    /**
     * Full unfiltered list returned for an empty query.
     */
    private List<ItemFilterDropdown> conteudosTodos;

    /**
     * Suggestion names appended after registered contents with id 0.
     */
    private List<String> conteudosSugeridos;

    public ConteudoDropdownFilterAdapter(Context context, List<Conteudo> objects, MateriaConteudoDropdownListener listener) {
        this.context = context;
        this.conteudosCadastrados = objects;

        conteudosFiltrados = new ArrayList<>();
        conteudosTodos = new ArrayList<>();

        this.listener = listener;

        // Numbering starts at 1 per group. Contents A and B plus suggestion C get 1, 2 and 1, so
        // headers appear above A and C.
        int posicao = 1;
        // Iterates objects directly, so a null list throws here.
        for (Conteudo conteudo : objects) {
            conteudosFiltrados.add(new ItemFilterDropdown(conteudo.getId(), conteudo.getNome(), posicao));
            conteudosTodos.add(new ItemFilterDropdown(conteudo.getId(), conteudo.getNome(), posicao));
            posicao++;
        }
        conteudosSugeridos = new ArrayList<>();

        if (objects != null && objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                conteudosSugeridos.remove(objects.get(i).getNome());
            }
        }
        // Restarted so the suggestion group gets its own header.
        posicao = 1;
        for (String conteudo : conteudosSugeridos) {
            conteudosTodos.add(new ItemFilterDropdown(0, conteudo, posicao));
            conteudosFiltrados.add(new ItemFilterDropdown(0, conteudo, posicao));
            posicao++;
        }


         mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View rowView = mLayoutInflater.inflate(R.layout.dropdown_autocomplete, null);

        ItemFilterDropdown item = (ItemFilterDropdown) conteudosFiltrados.get(position);

        TextView tvCategoria = rowView.findViewById(R.id.tvCategoria);
        TextView tvNome = rowView.findViewById(R.id.tvNome);
        // The header shows only on the first entry of a group. Registered contents get the "my
        // contents" header in the normal text color with bold names, and suggestions get the
        // suggestions header in the info color with bold-italic names.
        if (item.getPosicaoItemCategoria() == 1) {
            tvCategoria.setVisibility(View.VISIBLE);
            if (item.getId() > 0) {
                tvCategoria.setText(context.getString(R.string.conteudo_meus_conteudos).toUpperCase());
                tvCategoria.setTextColor(context.getResources().getColor(R.color.textoCor));
                tvNome.setTextColor(context.getResources().getColor(R.color.textoCor));
                tvNome.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tvCategoria.setText(context.getString(R.string.campo_sugestoes).toUpperCase());
                tvCategoria.setTextColor(context.getResources().getColor(R.color.textoCorInfo));
                tvNome.setTextColor(context.getResources().getColor(R.color.textoCorInfo));
                tvNome.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            }
        } else {
            tvCategoria.setVisibility(View.GONE);
            if (item.getId() > 0) {
                tvNome.setTextColor(context.getResources().getColor(R.color.textoCor));
                tvNome.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tvNome.setTextColor(context.getResources().getColor(R.color.textoCorInfo));
                tvNome.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            }
        }
        tvNome.setText(item.getNome());

        return rowView;
    }

    @Override
    public int getCount() {
        if (conteudosFiltrados != null)
            return conteudosFiltrados.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (conteudosFiltrados != null)
            return conteudosFiltrados.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query falls through to the full list.
                if (constraint != null && constraint.length() != 0) {
                    // se tem texto digitado, procura os itens da lista com a mesma frase

                    ArrayList<ItemFilterDropdown> listaFiltrados = new ArrayList<ItemFilterDropdown>();
                    int posicao = 1;

                    String frase = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(constraint.toString());
                    for (Conteudo item : conteudosCadastrados) {
                        String nome = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(item.getNome());
                        if (nome.contains(frase)) {
                            listaFiltrados.add(new ItemFilterDropdown(item.getId(), item.getNome(), posicao));
                            posicao++;
                        }
                    }
                    // Restarting at 1 puts the suggestion header above the first matching
                    // suggestion, even when no content matched.
                    posicao = 1;
                    for (String itemSugerido : conteudosSugeridos) {
                        String nome = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(itemSugerido);
                        if (nome.contains(frase)) {
                            listaFiltrados.add(new ItemFilterDropdown(0, itemSugerido, posicao));
                            posicao++;
                        }
                    }


                    results.count = listaFiltrados.size();
                    results.values = listaFiltrados;
                } else {
                    // todos os itens da lista
                    results.count = conteudosTodos.size();
                    results.values = conteudosTodos;
                }

                // Fires only for a null query, not an empty string, and runs on the filter's
                // worker thread.
                if (listener != null && constraint == null) {
                    listener.selecionouItem(null, true);
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A failed cast or notify is logged to Crashlytics, and the previous rows stay
                // displayed.
                try {
                    if (results != null) {
                        conteudosFiltrados = (ArrayList<ItemFilterDropdown>) results.values;
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("ConteudoDropdownFilterAdapter - publishResults - exception");
                }
            }
        };
    }
}

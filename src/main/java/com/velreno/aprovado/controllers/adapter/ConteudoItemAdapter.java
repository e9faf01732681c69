/*
 * Fills a ListView with content rows showing each name and a color strip. An unparsable stored
 * color is replaced by a generated one that is saved back onto the Conteudo.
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
import com.velreno.aprovado.models.entities.Conteudo;

import java.util.ArrayList;

public class ConteudoItemAdapter extends BaseAdapter {

    private ArrayList<Conteudo> itens;
    private final Activity activity;

    public ConteudoItemAdapter(ArrayList<Conteudo> itens, Activity activity) {
        this.itens = itens;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Assumes a non-null list, unlike clear.
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entity id as the row id.
        return itens.get(position).getId();
    }

    public void clear() {
        if (itens != null)
            itens.clear();
    }

    public void addItens(ArrayList<Conteudo> itensLista) {
        itens.addAll(itensLista);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Conteudo conteudo = itens.get(position);
        // Inflates a fresh row on each call without reusing convertView.
        View linha = activity.getLayoutInflater().inflate(R.layout.conteudo_listar_linha, null);

        TextView titulo = linha.findViewById(R.id.titulo);
        titulo.setText(conteudo.getNome());

        View vwCor = linha.findViewById(R.id.svCor);
        int corCorrigida = Color.BLACK;
        // A bad color is replaced and stored on the entity, so later calls reuse the generated
        // value.
        try {
            corCorrigida = Color.parseColor(conteudo.getCor());
        } catch (Exception e) {
            conteudo.setCor(UtilitarioAplicacao.gerarNovaCor());
            corCorrigida = Color.parseColor(conteudo.getCor());
        }
        vwCor.setBackgroundColor(corCorrigida);

        return linha;
    }
}

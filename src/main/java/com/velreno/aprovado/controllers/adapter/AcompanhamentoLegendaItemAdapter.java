/*
 * Builds legend rows showing each item's title, its value text with its share of the total, and a
 * color swatch. The constructor sums all values once into valorTotal, and every row then divides
 * by that sum. The last row also reveals spacing views, with the ad spacing shown only for users
 * without the PRO upgrade.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adaptador para os itens utilizados na caixa de listagem (legendas)
 */

public class AcompanhamentoLegendaItemAdapter extends BaseAdapter {

    //region Propriedades
    private final Activity activity;
    private final ArrayList<AcompanhamentoItem> itens;
    /**
     * Sum of getValor over the list at construction; later changes to the list do not update it.
     */
    private float valorTotal;
    //endregion

    //region Construtor
    public AcompanhamentoLegendaItemAdapter(ArrayList<AcompanhamentoItem> itens, Activity activity) {
        this.itens = itens;
        this.activity = activity;

        int qtd = 0;
        valorTotal = (float)0;

        // A null list leaves valorTotal at 0, which turns off every percentage below.
        if (itens != null) {

            qtd = itens.size();

            for (int i = 0; i < qtd; i++)
                valorTotal = valorTotal + (float) itens.get(i).getValor();
        }
    }
    //endregion

    //region Override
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AcompanhamentoItem item = itens.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.acomp_legenda_linha, null);

        // For example, with 5 items only position 4 is the last one.
        boolean ultimoItem = (position + 1 == itens.size());

        //caso estejamos no último item da lista de dados ainda iremos adicionar o botão de upgrades PRO e o espaçamento
        //entre o último item e o item da tabela de anúncios
        if (ultimoItem) {
            view.findViewById(R.id.espacamentoBotao).setVisibility(View.VISIBLE);
            if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO())
                view.findViewById(R.id.espacamentoItemAnuncio).setVisibility(View.VISIBLE);
        }
        else {
            // Rows other than the last hide both spacings explicitly.
            view.findViewById(R.id.espacamentoBotao).setVisibility(View.GONE);
            view.findViewById(R.id.espacamentoItemAnuncio).setVisibility(View.GONE);
        }


        TextView txtTitulo = view.findViewById(R.id.titulo);
        txtTitulo.setText(item.getTitulo());

        String percentual = "";
        try{
            // Both the total and this item's value must be positive. Values of 30, 10 and 60 give
            // a total of 100, so the first row computes 30*100/100 = 30, formatted as "30%".
            if (valorTotal > 0 && item.getValor() > 0){
                DecimalFormat formatoUmaCasaDecimal = new DecimalFormat(".##");
                // 100L is promoted to float, so the division is done in floating point.
                float n = item.getValor() * 100L / valorTotal;
                percentual = ((n < 1 ? "0" : "") + formatoUmaCasaDecimal.format(n) + "%");
            }
        }catch (Exception ignored){}

        TextView txtValorTexto = view.findViewById(R.id.valorTexto);
        // For example, a value text X becomes "X (30%)"; with no percentage the value text is
        // shown alone.
        txtValorTexto.setText(percentual.length() > 0 ? item.getValorTexto() + " (" + percentual + ")" : item.getValorTexto());

        View vCor = view.findViewById(R.id.svCor);
        // getCor must be a color string that Color.parseColor accepts; this call is not inside the
        // try.
        vCor.setBackgroundColor(Color.parseColor(item.getCor()));

        return view;
    }
    //endregion
}

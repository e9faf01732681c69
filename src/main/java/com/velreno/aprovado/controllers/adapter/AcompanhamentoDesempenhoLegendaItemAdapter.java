/*
 * Builds legend rows, each showing an item's title, its hits over its exercises with a percentage,
 * and a color swatch.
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
import com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adaptador para os itens utilizados na caixa de listagem (legendas)
 */

public class AcompanhamentoDesempenhoLegendaItemAdapter extends BaseAdapter {

    //region Propriedades
    private final Activity activity;
    /**
     * Must not be null, because getCount and getView read it without checks.
     */
    private final ArrayList<AcompanhamentoDesempenhoItem> itens;
    //endregion

    //region Construtor
    public AcompanhamentoDesempenhoLegendaItemAdapter(ArrayList<AcompanhamentoDesempenhoItem> itens, Activity activity) {
        this.itens = itens;
        this.activity = activity;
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
        AcompanhamentoDesempenhoItem item = itens.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call; convertView is not reused and no parent is passed.
        View view = inflater.inflate(R.layout.acomp_legenda_linha, null);

        TextView txtTitulo = view.findViewById(R.id.titulo);
        txtTitulo.setText(item.getTitulo());


        String percentual = "";
        try{
            // The percentage is computed only when there are more than zero exercises, which
            // avoids dividing by zero; for example, 3 hits of 8 exercises gives 37.5, shown as
            // "37.5%".
            if (item.getQuantidadeExercicios() > 0){
                DecimalFormat formatoUmaCasaDecimal = new DecimalFormat(".##");
                float n = (float)item.getQuantidadeAcertos() * (float)100 / (float)item.getQuantidadeExercicios();
                // The ".##" pattern prints no integer digit for values below 1, so a "0" is
                // prefixed: 1 hit of 300 gives 0.333, formatted as ".33" and shown as "0.33%".
                percentual = ((n < 1 ? "0" : "") + formatoUmaCasaDecimal.format(n) + "%");
            }
        }catch (Exception ignored){}

        TextView txtValorTexto = view.findViewById(R.id.valorTexto);
        String valor = String.valueOf(item.getQuantidadeAcertos()) + "/" + String.valueOf(item.getQuantidadeExercicios());
        // For example, 3 hits of 8 shows "3/8 (37.5%)", while with no exercises the plain "0/0" is
        // shown with no percentage.
        txtValorTexto.setText(percentual.length() > 0 ? valor + " (" + percentual + ")" : valor);

        View vCor = view.findViewById(R.id.svCor);
        // getCor must be a string that Color.parseColor accepts, such as "#RRGGBB"; this call is
        // outside the try, so an invalid value is not swallowed.
        vCor.setBackgroundColor(Color.parseColor(item.getCor()));

        return view;
    }
    //endregion
}

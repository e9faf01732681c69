/*
 * Lists subjects of a study-cycle tracking plan with their progress toward an hour goal. bind puts
 * each item into exactly one of three states, checked in order: extra hours, remaining hours, or
 * concluded. It sets the matching text and color, the goal, a 0–100 progress bar and a color
 * strip. Only rows with remaining hours are clickable and show the start button, and a click
 * reports the item's id to the listener.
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
import com.velreno.aprovado.controllers.extras.ProgressBarAcompanhamento;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamentoItem;

import java.util.ArrayList;

public class CicloEstudosAcompanhamentoItemAdapter extends RecyclerView.Adapter<CicloEstudosAcompanhamentoItemAdapter.MyViewHolder> {

    private ArrayList<AcompanhamentoPlanejamentoItem> itens;
    private final AdapterView.OnItemClickListener listener;
    /**
     * Passed into every bind call for strings and colors.
     */
    public final Activity activity;

    public CicloEstudosAcompanhamentoItemAdapter(Activity activity, AdapterView.OnItemClickListener listener, ArrayList<AcompanhamentoPlanejamentoItem> itens) {
        this.itens = itens;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public CicloEstudosAcompanhamentoItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching lets the row take the parent's layout
        // params.
        View linha = LayoutInflater.from(parent.getContext()).inflate(R.layout.planejamento_acomp_materia_item, parent, false);
        CicloEstudosAcompanhamentoItemAdapter.MyViewHolder vh = new CicloEstudosAcompanhamentoItemAdapter.MyViewHolder(linha);
        return vh;
    }

    @Override
    public void onBindViewHolder(CicloEstudosAcompanhamentoItemAdapter.MyViewHolder holder, int position) {
        final AcompanhamentoPlanejamentoItem item = this.itens.get(position);
        activity.getLayoutInflater();
        holder.bind(itens.get(position), listener, activity);
    }

    @Override
    public int getItemCount() {
        if (itens != null)
            return itens.size();
        return 0;
    }

    public void clear() {
        if (itens != null)
            itens.clear();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not an entity id; clicks send item.getId() directly instead.
        return position;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        View linha;
        public TextView tvTitulo;
        public TextView tvPorcentagem;
        public TextView tvHorasResultado;
        public TextView tvMetaDefinida;
        public ProgressBarAcompanhamento pbPorcentagem;
        public ImageView btnIniciarAtividade;

        View vwCor;

        public MyViewHolder(View itemView) {
            super(itemView);
            linha = itemView;

            tvTitulo = (TextView) linha.findViewById(R.id.tvTitulo);
            tvPorcentagem = (TextView) linha.findViewById(R.id.tvPorcentagem);
            tvHorasResultado = (TextView) linha.findViewById(R.id.tvHorasResultado);
            tvMetaDefinida = (TextView) linha.findViewById(R.id.tvMetaDefinida);
            pbPorcentagem = (ProgressBarAcompanhamento) linha.findViewById(R.id.pbPorcentagem);
            vwCor = (View) linha.findViewById(R.id.svCor);

            btnIniciarAtividade = linha.findViewById(R.id.btnIniciarAtividade);
        }

        public void bind(AcompanhamentoPlanejamentoItem item, AdapterView.OnItemClickListener listener, Activity activity) {
            tvTitulo.setText(item.getTitulo());
            String resultadoTexto = "";
            boolean temAtividades = false;
            // Extra hours win when both durations are positive. For example, extras of zero and a
            // positive remainder show the "falta" text in the remaining color and make the row
            // clickable.
            if (item.getHorasExtras() != null && item.getHorasExtras().getTotalEmMilisegundos() > 0) {
                resultadoTexto = activity.getString(R.string.planejamento_acomp_extra);
                resultadoTexto += " " + item.getHorasExtras().toStringHMSTrunc();
                tvHorasResultado.setTextColor(activity.getResources().getColor(R.color.planejamento_acompanhamento_extra));
            } else {
                if (item.getHorasRestantes() != null && item.getHorasRestantes().getTotalEmMilisegundos() > 0) {
                    resultadoTexto = activity.getString(R.string.planejamento_acomp_falta);
                    resultadoTexto += " " + item.getHorasRestantes().toStringHMSTrunc();
                    tvHorasResultado.setTextColor(activity.getResources().getColor(R.color.planejamento_acompanhamento_restante));
                    temAtividades = true;
                } else {
                    resultadoTexto = activity.getString(R.string.planejamento_acomp_concluido);
                    tvHorasResultado.setTextColor(activity.getResources().getColor(R.color.planejamento_acompanhamento_concluido));
                }
            }
            tvHorasResultado.setText(resultadoTexto);

            String textoMeta = activity.getString(R.string.planejamento_acomp_meta);
            textoMeta += " " + item.getHorasDefinidas().toStringHMSTrunc();
            tvMetaDefinida.setText(textoMeta);

            // Math.round turns 72.5 into 73 before the bar, whose max is fixed at 100, shows it.
            pbPorcentagem.setProgress((int) Math.round(item.getPorcentagem()));
            pbPorcentagem.setMax(100);
            tvPorcentagem.setText(item.getPorcentagemTexto());

            int corCorrigida = Color.BLACK;
            // An unparsable color is replaced by a generated one and written back onto the item,
            // so later binds of the same object reuse it.
            try {
                corCorrigida = Color.parseColor(item.getCor());
            } catch (Exception e) {
                item.setCor(UtilitarioAplicacao.gerarNovaCor());
                corCorrigida = Color.parseColor(item.getCor());
            }
            vwCor.setBackgroundColor(corCorrigida);

            // Only the remaining-hours branch sets temAtividades. A click sends position 0 and the
            // item's id, and a null listener makes the click do nothing.
            if (temAtividades) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onItemClick(null, itemView, 0, item.getId());
                    }
                });
                btnIniciarAtividade.setVisibility(View.VISIBLE);
            } else {
                itemView.setOnClickListener(null);
                // Clearing the listener alone leaves the view clickable, so clickability is
                // switched off explicitly.
                itemView.setClickable(false);
                btnIniciarAtividade.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Lists the dated occurrences of a scheduled revision in a plain ListView-style adapter, building
 * a new row on every getView call. Each row shows the sequence, the periodic day label, the date
 * and a status badge. The badge's text, colour and background depend on the situation. Pending
 * occurrences are split into overdue or pending by comparing them with a reference date that is
 * fixed when the adapter is constructed.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;

import java.util.ArrayList;
import java.util.Calendar;

public class RevisaoAgendadaVisualizarRevisaoAdapter extends BaseAdapter {

    private final ArrayList<RevisaoAgendadaData> itens;
    private final Activity activity;
    /**
     * Computed once in the constructor and never refreshed, so an adapter that stays alive past
     * that day keeps comparing against the same reference.
     */
    DataCalendario dataHoje;

    public RevisaoAgendadaVisualizarRevisaoAdapter(ArrayList<RevisaoAgendadaData> itens, Activity activity) {
        this.itens = itens;
        this.activity = activity;

        dataHoje = new DataCalendario(Calendar.getInstance());
        // The current calendar is passed through fim(), and the result becomes the reference for
        // verificaSeRevisaoEstaAtrasada.
        dataHoje = dataHoje.fim();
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
        // The row position doubles as the id, so ids are not tied to the revision entities and
        // change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        RevisaoAgendadaData item = itens.get(position);
        // define o layout
        View itemLista = activity.getLayoutInflater().inflate(R.layout.revisao_agendada_visualizar_revisao_adapter, null);

        TextView tvSequencia = (TextView) itemLista.findViewById(R.id.tvSequencia);

        AprovadoConfiguracao aprovadoConfiguracao = AprovadoConfiguracao.getInstance();
        // The abbreviated prefix followed by the number, for example sequence 3 gives the prefix
        // then "3".
        tvSequencia.setText(aprovadoConfiguracao.REVISAO_SEQUENCIA_ABREVIADA + String.valueOf(item.getSequencia()));

        TextView tvDias = (TextView) itemLista.findViewById(R.id.tvDias);

        // Only periodic revisions show the day line, as the revisao_texto string, a space, then
        // the formatted day count; other types hide it.
        if (item.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)) {
            String texto = item.getDiaDefinidoFormatado();

            texto = activity.getString(R.string.revisao_texto) + " " + texto;

            tvDias.setText(texto);
            tvDias.setVisibility(View.VISIBLE);
        } else {
            tvDias.setVisibility(View.GONE);
        }

        TextView tvData = (TextView) itemLista.findViewById(R.id.tvData);
        tvData.setText(item.getDiaMesAnoFormatado());

        TextView tvDataConclusao = (TextView) itemLista.findViewById(R.id.tvDataConclusao);
        // Hidden by default; only a concluded occurrence that has a conclusion date turns it back
        // on.
        tvDataConclusao.setVisibility(View.GONE);


        TextView tvSituacao = (TextView) itemLista.findViewById(R.id.tvSituacao);

        // Each recognised situation returns its own row except ignored, which falls through to the
        // final return. An unrecognised situation leaves the badge as the layout defines it.
        if (item.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE)) {

            // Checked against the date fixed at construction, not the time of this call.
            boolean revisaoAtrasada = item.verificaSeRevisaoEstaAtrasada(dataHoje);

            if (revisaoAtrasada) {
                tvSituacao.setTextColor(activity.getResources().getColor(R.color.revisao_atrasada));
                tvSituacao.setText(activity.getString(R.string.revisao_situacao_atrasada));
                tvSituacao.setBackground(activity.getResources().getDrawable(R.drawable.fundo_revisao_atrasada));

                return itemLista;

            } else {
                tvSituacao.setText(activity.getString(R.string.revisao_situacao_pendente));
                tvSituacao.setTextColor(activity.getResources().getColor(R.color.revisao_pendente));
                tvSituacao.setBackground(activity.getResources().getDrawable(R.drawable.fundo_azul_claro));

                return itemLista;
            }

        } else if (item.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA)) {
            String situacao = activity.getString(R.string.revisao_situacao_concluida);

            if (item.getDataConclusao() != null) {
                String dataConclusaoFormatada = "";
                // Formatted with FORMATO_DATA and appended after the label, giving text like
                // "<label>: <date>".
                dataConclusaoFormatada = item.getDataConclusao().formatado(AprovadoConfiguracao.FORMATO_DATA);
                String data = activity.getString(R.string.revisao_data_conclusao);
                data = data + ": " + dataConclusaoFormatada;
                tvDataConclusao.setText(data);
                tvDataConclusao.setVisibility(View.VISIBLE);
            }

            tvSituacao.setText(situacao);
            tvSituacao.setTextColor(activity.getResources().getColor(R.color.revisao_concluida));
            tvSituacao.setBackground(activity.getResources().getDrawable(R.drawable.fundo_verde_claro));
            return itemLista;

        } else if (item.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_IGNORADA)) {
            // Set visible explicitly, unlike the other branches, which rely on the layout's
            // default visibility.
            tvSituacao.setVisibility(View.VISIBLE);
            tvSituacao.setText(activity.getString(R.string.revisao_situacao_ignorada));
            tvSituacao.setTextColor(activity.getResources().getColor(R.color.revisao_ignorada));
            tvSituacao.setBackground(activity.getResources().getDrawable(R.drawable.fundo_cinza_claro));
        }

        return itemLista;
    }
}

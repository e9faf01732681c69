/*
 * Lists scheduled review dates, inflating a new row per entry. Each row holds an abbreviated
 * sequence label, the date, the weekday in parentheses and, for periodic reviews only, the defined
 * day followed by a colon. The status field is always hidden.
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

public class RevisaoAgendadaAdapter extends BaseAdapter {
	private final ArrayList<RevisaoAgendadaData> itens;
	private final Activity activity;
	DataCalendario dataHoje;

	public RevisaoAgendadaAdapter(ArrayList<RevisaoAgendadaData> itens, Activity activity) {
		this.itens = itens;
		this.activity = activity;

		dataHoje = new DataCalendario(Calendar.getInstance());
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
		// Ids are positions, not entity ids, so they shift when entries are removed or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RevisaoAgendadaData item = itens.get(position);
		View view = activity.getLayoutInflater().inflate(R.layout.revisao_agendada_adapter, null);

		TextView tvSequencia = (TextView) view.findViewById(R.id.tvSequencia);
		AprovadoConfiguracao.getInstance();
		// The abbreviation constant is joined directly to the sequence number, with no separator
		// between them.
		tvSequencia.setText(AprovadoConfiguracao.REVISAO_SEQUENCIA_ABREVIADA + String.valueOf(item.getSequencia()));

		TextView tvDias = (TextView) view.findViewById(R.id.tvDias);
		// Only periodic reviews show the day label; other types use GONE, so the view takes up no
		// space.
		if (item.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)){
			tvDias.setText(item.getDiaDefinidoFormatado() + ":");
			tvDias.setVisibility(View.VISIBLE);
		}else
			tvDias.setVisibility(View.GONE);

		TextView tvData = (TextView) view.findViewById(R.id.tvData);
		tvData.setText(item.getDiaMesAnoFormatado());
		TextView tvDiaSemana = (TextView) view.findViewById(R.id.tvDiaSemana);
		tvDiaSemana.setText("(" + item.getDiaSemana() + ")");

		TextView tvSituacao = (TextView) view.findViewById(R.id.tvSituacao);
		// The status view is hidden on every row.
		tvSituacao.setVisibility(View.GONE);

		return view;
	}
}

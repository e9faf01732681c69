/*
 * Feeds a list view with subject planning rows. Each call inflates a fresh row and fills it with
 * the subject title, a colour swatch, the planned hours and an average-hours line whose label
 * depends on the planning type. The item list is the one the caller passed in, not a copy, so
 * clear and addItens change it in place, and the view redraws only when notified. The edit button
 * shows unless the four-argument constructor is given false.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;

import java.util.ArrayList;

public class MateriaPlanejamentoItemAdapter extends BaseAdapter
{
	private ArrayList<MateriaPlanejamento> itens;
	private final Activity activity;
	private String tipoPlanejamento;
	private boolean isPossivelEditar;

	/**
	 * Rows built by this constructor always show the edit button.
	 */
	public MateriaPlanejamentoItemAdapter(ArrayList<MateriaPlanejamento> itens, Activity activity, String tipoPlanejamento) {
		this.itens = itens;
		this.activity = activity;
		this.tipoPlanejamento = tipoPlanejamento;
		this.isPossivelEditar = true;
	}

	public MateriaPlanejamentoItemAdapter(ArrayList<MateriaPlanejamento> itens, Activity activity, String tipoPlanejamento, boolean isPossivelEditar) {
		this.itens = itens;
		this.activity = activity;
		this.tipoPlanejamento = tipoPlanejamento;
		this.isPossivelEditar = isPossivelEditar;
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
		// The row id comes from the entity id, not the position, so rows keep their ids when the
		// list is reordered.
		return itens.get(position).getId();
	}

	//limpa lista de itens
	public void clear(){
		if (itens!=null) {
			itens.clear();
		}

	}

	public void addItens(ArrayList<MateriaPlanejamento> itens){
		// Appends to the constructor's list, so the caller's own list grows as well.
		this.itens.addAll(itens);
	}

	public void setTipoPlanejamento(String tipoPlanejamento){
		this.tipoPlanejamento = tipoPlanejamento;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MateriaPlanejamento item = itens.get(position);
		// convertView is ignored and a new row is inflated on every call, so no state from a
		// previously shown row can carry over.
		View view = activity.getLayoutInflater().inflate(R.layout.materia_planejamento_item, null);

		TextView tvTitulo = view.findViewById(R.id.tvTitulo);
		TextView tvHora = view.findViewById(R.id.tvHora);
		TextView tvHoraTotal = view.findViewById(R.id.tvHoraTotal);
		TextView tvNovaMateria = view.findViewById(R.id.tvNovaMateria);

		ImageView btnEditar = view.findViewById(R.id.btnEditar);
		btnEditar.setVisibility((isPossivelEditar) ? View.VISIBLE : View.GONE);

		// A row whose item has no subject keeps the layout defaults, apart from the edit button
		// visibility set above.
		if (item.getMateria()!=null) {
			tvTitulo.setText(item.getMateria().getNome());
			int cor;
			View surface = view.findViewById(R.id.svCor);
			try {
				cor = Color.parseColor(item.getMateria().getCor());
			}catch(Exception e)
			{
				// A colour that cannot be parsed is replaced by a generated one, which is stored
				// back on the subject so later renders reuse it.
				item.getMateria().setCor(UtilitarioAplicacao.gerarNovaCor());
				cor = Color.parseColor(item.getMateria().getCor());
			}
			surface.setBackgroundColor(cor);


			tvHora.setText(item.getHoras().toStringHM());

			Duracao hora = item.getMediaHorasTotais(tipoPlanejamento);
			// A missing average falls back to an empty Duracao, so toStringHM always has an object
			// to format.
			if (hora==null)
				hora = new Duracao();

			//se for planejamento mensal recebe este texto referente a media semanal
			if (tipoPlanejamento.equals("Mes")) {
				tvHoraTotal.setText(activity.getString(R.string.planejamento_media_semanal) + " " + hora.toStringHM());

			}
			//se for planejamento semanal recebe este texto referente a media mensal
			else if (tipoPlanejamento.equals("Semana"))
				tvHoraTotal.setText(activity.getString(R.string.planejamento_media_mensal) + " " + hora.toStringHM());
			else
				tvHoraTotal.setText("");


			// The new-subject label appears only for a subject whose id is 0.
			tvNovaMateria.setVisibility((item.getMateria().getId()!=0) ? View.GONE : View.VISIBLE);

		}
		return view;
	}

}

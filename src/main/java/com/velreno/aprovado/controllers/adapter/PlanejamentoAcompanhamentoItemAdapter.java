/*
 * Binds planning progress rows to a RecyclerView. Each row shows a title, a status text coloured
 * for extra, remaining or completed time, the goal, a percentage bar and a colour swatch. Only
 * rows with time remaining get a click handler and a start button, and a click forwards the item
 * id to the listener given to the constructor. The constructor flags the last item, and clear
 * empties the caller's list in place.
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

public class PlanejamentoAcompanhamentoItemAdapter extends RecyclerView.Adapter<PlanejamentoAcompanhamentoItemAdapter.MyViewHolder> {

	/**
	 * Finds its views once, when created. bind then rewrites every one of them, because a recycled
	 * holder still carries the previous row's text, colours and listener.
	 */
	public static class MyViewHolder extends RecyclerView.ViewHolder {

		public TextView tvTitulo, tvPorcentagem, tvHorasResultado, tvMetaDefinida;
		public ImageView btnIniciarAtividade;
		public ProgressBarAcompanhamento pbPorcentagem;
		View linha;
		View surface;

		public MyViewHolder(View v) {
			super(v);
			linha = v;
			tvTitulo = v.findViewById(R.id.tvTitulo);
			tvPorcentagem = v.findViewById(R.id.tvPorcentagem);
			tvHorasResultado = v.findViewById(R.id.tvHorasResultado);
			tvMetaDefinida = v.findViewById(R.id.tvMetaDefinida);
			pbPorcentagem = v.findViewById(R.id.pbPorcentagem);
			surface = v.findViewById(R.id.svCor);
			btnIniciarAtividade = v.findViewById(R.id.btnIniciarAtividade);
		}

		public void bind(AcompanhamentoPlanejamentoItem item, AdapterView.OnItemClickListener listener, Activity activity) {
			boolean isPossivelCronometrar = false;

			View view = activity.getLayoutInflater().inflate(R.layout.planejamento_acomp_materia_item, null);

			tvTitulo.setText(item.getTitulo());
			// Extra hours are checked first, then remaining hours. For example, extras of 0 and 30
			// minutes remaining give the remaining text and allow timing, while both at zero or
			// null give the completed text.
			String texto = "";

			//caso seja concluido no planejamento
			if (item.getHorasExtras() != null && item.getHorasExtras().getTotalEmMilisegundos() > 0) {
				texto = activity.getString(R.string.planejamento_acomp_extra) + " " + item.getHorasExtras().toStringHMSTrunc();
				tvHorasResultado.setTextColor(activity.getResources().getColor(R.color.planejamento_acompanhamento_extra));
				btnIniciarAtividade.setVisibility(View.GONE);
				isPossivelCronometrar = false;
			} else if (item.getHorasRestantes() != null && item.getHorasRestantes().getTotalEmMilisegundos() > 0) {
				texto = activity.getString(R.string.planejamento_acomp_falta) + " " + item.getHorasRestantes().toStringHMSTrunc();
				tvHorasResultado.setTextColor(activity.getResources().getColor(R.color.planejamento_acompanhamento_restante));
				btnIniciarAtividade.setVisibility(View.VISIBLE);
				isPossivelCronometrar = true;
			} else {
				texto = activity.getString(R.string.planejamento_acomp_concluido);
				tvHorasResultado.setTextColor(activity.getResources().getColor(R.color.planejamento_acompanhamento_concluido));
				btnIniciarAtividade.setVisibility(View.GONE);
				isPossivelCronometrar = false;
			}

			tvHorasResultado.setText(texto);
			tvMetaDefinida.setText(activity.getString(R.string.planejamento_acomp_meta) + " " + item.getHorasDefinidas().toStringHMSTrunc());

			// The percentage is rounded to the nearest whole number on a 0 to 100 scale, so 66.5
			// becomes 67.
			pbPorcentagem.setProgress((int) Math.round(item.getPorcentagem()));
			pbPorcentagem.setMax(100);
			tvPorcentagem.setText(item.getPorcentagemTexto());

			int cor;
			try {
				cor = Color.parseColor(item.getCor());
			}catch(Exception e)
			{
				// A colour that cannot be parsed is replaced by a generated one, which is stored
				// on the item so later binds reuse it.
				item.setCor(UtilitarioAplicacao.gerarNovaCor());
				cor = Color.parseColor(item.getCor());
			}
			surface.setBackgroundColor(cor);

			final boolean isPossivelCronometrarFinal = isPossivelCronometrar;
			//inserindo evento de clique na linha
			if (isPossivelCronometrarFinal) {
				// The click passes a null parent and position 0, so only the id argument
				// identifies the row; getItemPorId turns it back into the item.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(null, itemView, 0, item.getId());
						}
					}
				});
				btnIniciarAtividade.setVisibility(View.VISIBLE);
			} else {
				// The listener is cleared because a recycled holder may still hold one from an
				// earlier row that had time remaining.
				itemView.setOnClickListener(null);
				btnIniciarAtividade.setVisibility(View.GONE);
			}


		}
	}

	private ArrayList<AcompanhamentoPlanejamentoItem> itens;
	private final Activity activity;
	private final AdapterView.OnItemClickListener listener;

	public PlanejamentoAcompanhamentoItemAdapter(Activity activity, AdapterView.OnItemClickListener listener, ArrayList<AcompanhamentoPlanejamentoItem> itens) {
		this.itens = itens;
		this.activity = activity;
		this.listener = listener;
		// The last item is flagged only here, so the flag reflects the list as it was passed in
		// and is never cleared on items added later.
		if (itens!=null && itens.size()>0)
			itens.get(itens.size()-1).setIsUltimoItem(true); //marcando ultimo item
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.planejamento_acomp_materia_item, parent, false);
		return new MyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		AcompanhamentoPlanejamentoItem item = itens.get(position);
		activity.getLayoutInflater();

		holder.bind(itens.get(position), listener, activity);
	}

	@Override
	public long getItemId(int position)
	{
		// A null entry reports id 0.
		AcompanhamentoPlanejamentoItem item = itens.get(position);
		if (item != null)
			return item.getId();
		else
			return 0;
	}


	/**
	 * Linear search that returns the first item with a matching id, or null if none matches or the
	 * list is null.
	 */
	public AcompanhamentoPlanejamentoItem getItemPorId(long id)
	{
		if (itens!=null)
			for (int i=0; i<itens.size(); i++)
				if (itens.get(i).getId()==id)
					return itens.get(i);

		return null;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		if (itens != null) {
			return itens.size();
		} else
			return 0;
	}

	//limpa lista de itens
	public void clear(){
		if (itens!=null) {
			itens.clear();
		}

	}



}

/*
 * Renders a menu list whose entries are either category headers or plain items, inflating a fresh
 * row each time and showing only one of its two title views. A plain item shows its separator only
 * when the next entry is also a plain item. So the last item before a category, or at the end of
 * the list, has none.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.models.entities.MenuItem;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {

	private final List<MenuItem> itens;
	private final Activity activity;


	public MenuItemAdapter(Activity activity, List<MenuItem> itens) {
		this.itens = itens;
		this.activity = activity;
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
		// The row id is the menu item's own id.
		return itens.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem item = itens.get(position);
		View view = activity.getLayoutInflater().inflate(R.layout.menu_listar_linha, null);

		TextView tvTituloCategoria = (TextView) view.findViewById(R.id.tituloCategoria);
		TextView tvTitulo = (TextView) view.findViewById(R.id.titulo);
		View separator = view.findViewById(R.id.separator);
		View separatorCategoria = view.findViewById(R.id.separatorCategoria);

		// Category rows show only the category title and its separator; the plain title and
		// separator keep their layout defaults.
		if (item.isCategoria()){
			tvTituloCategoria.setText(item.getTitulo());
			tvTituloCategoria.setVisibility(View.VISIBLE);
			separatorCategoria.setVisibility(View.VISIBLE);
		}else{
			tvTitulo.setText(item.getTitulo());
			tvTitulo.setVisibility(View.VISIBLE);
			
			//verificando se o proximo item nao e uma categoria e marca o separador do item
			if ((position+1)< itens.size() && !itens.get(position+1).isCategoria()){
				separator.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}

}

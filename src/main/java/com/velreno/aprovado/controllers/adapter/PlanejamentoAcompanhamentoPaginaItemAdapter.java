/*
 * Supplies a pager with one fragment per period page. Each fragment receives its page as a Bundle
 * argument under a fixed key, so the fragment must read it back under that same key. A new
 * fragment is built each time getItem is called. A null page list yields no pages, and a null page
 * yields an empty title.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velreno.aprovado.controllers.PlanejamentoAcompanhamentoItem;
import com.velreno.aprovado.models.entities.PaginaPeriodo;

import java.util.ArrayList;

public class PlanejamentoAcompanhamentoPaginaItemAdapter extends FragmentStatePagerAdapter
{

	private Context context;
	ArrayList<PaginaPeriodo> paginas;

	public PlanejamentoAcompanhamentoPaginaItemAdapter(FragmentManager fm, Context context, ArrayList<PaginaPeriodo> paginas) {
		super(fm);
		this.context = context;
		this.paginas = paginas;
	}

	@Override
	public Fragment getItem(int position) {
		PlanejamentoAcompanhamentoItem item = new PlanejamentoAcompanhamentoItem();
		if (paginas!=null)
		{
			Bundle bundle = new Bundle();
			// The receiving fragment must use exactly this key string to find its page.
			bundle.putSerializable("PlanejamentoPaginaAprovadoAplicacao", paginas.get(position));
			item.setArguments(bundle);
		}
		return item;
	}

	@Override
	public int getCount() {
		if (paginas!=null)
			return paginas.size();
		else
			return 0;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		if (paginas!=null) {
			PaginaPeriodo pagina = paginas.get(position);

			// A null page gets an empty title instead of failing.
			if (pagina != null)
				return pagina.getTitulo();
			else
				return "";
		}else
			return "";

	}




}

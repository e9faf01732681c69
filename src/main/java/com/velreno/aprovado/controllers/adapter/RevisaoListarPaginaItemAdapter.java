/*
 * Supplies a pager with one RevisaoListarItem fragment per PaginaPeriodo and uses each page's
 * title as the tab text. getItem passes the page object to its fragment through a Bundle, and
 * FragmentStatePagerAdapter handles saving and destroying fragments that leave the screen.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velreno.aprovado.controllers.RevisaoListarItem;
import com.velreno.aprovado.models.entities.PaginaPeriodo;

import java.util.ArrayList;

public class RevisaoListarPaginaItemAdapter extends FragmentStatePagerAdapter {
    private Context context;
    ArrayList<PaginaPeriodo> paginas;

    public RevisaoListarPaginaItemAdapter(FragmentManager fm, Context _context, ArrayList<PaginaPeriodo> _paginas) {
        super(fm);

        this.context = _context;
        this.paginas = _paginas;
    }

    @Override
    public Fragment getItem(int i) {
        RevisaoListarItem fragment = new RevisaoListarItem();
        // With a null list the fragment gets no arguments, though getCount then reports 0 pages,
        // so this is not reached during normal paging.
        if (paginas != null) {

            Bundle bundle = new Bundle();
            // The fragment must read the page back with this exact key.
            bundle.putSerializable("RevisaoEstudosPaginaAprovadoAplicacao", paginas.get(i));
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        if (paginas != null) {
            return paginas.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // A null list or a null page gives an empty title instead of throwing.
        if (paginas != null) {
            PaginaPeriodo pagina = paginas.get(i);
            if (pagina != null) {
                return pagina.getTitulo();
            }
        }
        return "";
    }
}

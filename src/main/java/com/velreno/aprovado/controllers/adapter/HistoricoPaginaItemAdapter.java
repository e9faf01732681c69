/*
 * Supplies the pages of a FragmentStatePagerAdapter: one HistoricoItem fragment per PaginaPeriodo,
 * titled with that period's title. A null page list yields zero pages.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velreno.aprovado.controllers.HistoricoItem;
import com.velreno.aprovado.models.entities.PaginaPeriodo;

import java.util.ArrayList;

public class HistoricoPaginaItemAdapter extends FragmentStatePagerAdapter {
    private Context context;

    ArrayList<PaginaPeriodo> paginas;

    public HistoricoPaginaItemAdapter(FragmentManager fm, Context context, ArrayList<PaginaPeriodo> paginas) {
        super(fm);
        this.context = context;

        this.paginas = paginas;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. The period travels in its arguments Bundle under
        // the key "HistoricoPaginaAprovadoAplicacao", which the framework keeps when it restores
        // the fragment.
        HistoricoItem tab = new HistoricoItem();
        if (paginas != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("HistoricoPaginaAprovadoAplicacao", paginas.get(position));
            tab.setArguments(bundle);
        }
        return tab;
    }

    @Override
    public int getCount() {
        if (paginas != null)
            return paginas.size();
        else
            return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to an empty title when there is no list or the page entry is null.
        String titulo = "";

        if (paginas != null) {
            PaginaPeriodo pagina = paginas.get(position);
            if (pagina != null) {
                titulo = pagina.getTitulo();
            }
        }

        return titulo;
    }
}

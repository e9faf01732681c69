/*
 * Feeds a pager with one AcompanhamentoLinhaTempoItem fragment per PaginaPeriodo, passes each page
 * through the fragment's arguments, and takes tab titles from the pages.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velreno.aprovado.controllers.AcompanhamentoLinhaTempoItem;
import com.velreno.aprovado.models.entities.PaginaPeriodo;

import java.util.ArrayList;

public class AcompanhamentoLinhaTempoItemAdapter extends FragmentStatePagerAdapter {

    //region Propriedades
    private Context context;
    /**
     * Kept by reference rather than copied; when it is null, the pager reports zero pages.
     */
    ArrayList<PaginaPeriodo> paginas;
    //endregion

    //region Construtor
    public AcompanhamentoLinhaTempoItemAdapter(FragmentManager fm, Context context, ArrayList<PaginaPeriodo> paginas) {
        super(fm);
        this.context = context;
        this.paginas = paginas;
    }
    //endregion

    //region Override
    @Override
    public Fragment getItem(int position) {

        // Each call creates a fresh fragment, with its page stored in the arguments under the key
        // AcompanhamentoLinhaTempoPaginaAprovadoAplicacao.
        AcompanhamentoLinhaTempoItem fragment = new AcompanhamentoLinhaTempoItem();

        if (paginas != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("AcompanhamentoLinhaTempoPaginaAprovadoAplicacao", paginas.get(position));
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return paginas !=  null ? paginas.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Falls back to an empty title when the list or the page at this position is null.
        if (paginas != null){
            PaginaPeriodo pagina = paginas.get(position);
            if (pagina != null) {
                return pagina.getTitulo();
            }
        }

        return "";
    }
    //endregion
}

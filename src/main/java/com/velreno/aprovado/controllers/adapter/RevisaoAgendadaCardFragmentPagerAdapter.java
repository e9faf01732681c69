/*
 * Feeds a ViewPager2 with review cards, one per item, and exposes each card's CardView and a base
 * elevation through CardAdapter. The constructors prebuild one fragment per item into fragments,
 * and that list's size is the page count. createFragment builds a fresh fragment and puts it in
 * the list at its position, so getCardViewAt returns the card actually created for the pager.
 * isHabilitado decides whether cards accept commands, and the three-argument constructor always
 * enables them.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.velreno.aprovado.controllers.RevisaoAgendadaCardFragment;
import com.velreno.aprovado.controllers.extras.CardAdapter;
import com.velreno.aprovado.models.entities.RevisaoAgendadaItemLista;

import java.util.ArrayList;
import java.util.List;

public class RevisaoAgendadaCardFragmentPagerAdapter extends FragmentStateAdapter implements CardAdapter {

    /**
     * Both counts are read from this list, so its size decides how many pages exist.
     */
    private List<RevisaoAgendadaCardFragment> fragments = new ArrayList<>();
    private float baseElevation;
    private ArrayList<RevisaoAgendadaItemLista> itens;
    private final Activity activity;
    private boolean isHabilitado; //informa se o card eh ativo para execucao de comandos

    public RevisaoAgendadaCardFragmentPagerAdapter(FragmentActivity activity, float baseElevation, ArrayList<RevisaoAgendadaItemLista> itens, boolean isHabilitado){
        super(activity);

        this.baseElevation = baseElevation;
        this.activity = activity;
        this.itens = itens;
        this.isHabilitado = isHabilitado;

        //preparando lista de cards conforme itens recebidos
        if (itens!=null){
            for (int i=0; i<itens.size(); i++){
                // Each item gets one card that shares the constructor's enabled flag.
                addCardFragment(new RevisaoAgendadaCardFragment(activity, itens.get(i), isHabilitado));
            }
        }
    }

    public RevisaoAgendadaCardFragmentPagerAdapter(FragmentActivity activity, float baseElevation, ArrayList<RevisaoAgendadaItemLista> itens){
        super(activity);

        this.baseElevation = baseElevation;
        this.activity = activity;
        this.itens = itens;
        this.isHabilitado = true;

        //preparando lista de cards conforme itens recebidos
        if (itens!=null){
            for (int i=0; i<itens.size(); i++){
                addCardFragment(new RevisaoAgendadaCardFragment(activity, itens.get(i), true));
            }
        }
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardViewAt(int position){
        // An empty list gives null. A position outside the list throws from get.
        if (fragments!=null)
            if (fragments.size()>0)
                return fragments.get(position).getCardView();

        return null;
    }

    @Override
    public int getCount() {
        if (fragments!=null) {
            // getCount serves CardAdapter and getItemCount serves ViewPager2. Both read the same
            // list, so they always agree.
            return fragments.size();
        }else
            return 0;
    }

    @Override
    public int getItemCount() {
        if (fragments!=null) {
            return fragments.size();
        }else
            return 0;
    }

    @Override
    public Fragment createFragment(int position) {
        RevisaoAgendadaItemLista item = null;
        if (itens!=null)
            if (itens.size()>position)
                item = itens.get(position);
        // A fresh fragment comes from getInstance rather than from the prebuilt list and takes its
        // place there for card view lookup; a position beyond itens gets a null item.
        Fragment fragment = RevisaoAgendadaCardFragment.getInstance(activity, item, isHabilitado);
        if (fragment instanceof RevisaoAgendadaCardFragment && fragments != null && position < fragments.size())
            fragments.set(position, (RevisaoAgendadaCardFragment) fragment);
        return fragment;

    }

    /**
     * Appends one page, which the next count read includes.
     */
    public void addCardFragment(RevisaoAgendadaCardFragment fragment) {
        fragments.add(fragment);
    }

}

/*
 * Supplies ViewPager2 with one card page per most-studied-subject entry and exposes the card views
 * and base elevation through CardAdapter. The constructor creates a card fragment for each entry
 * and keeps them in fragments, which drives both counts and getCardViewAt. createFragment builds
 * each page through MateriaMaisEstudadaCardFragment.getInstance, so the page ViewPager2 shows is a
 * separate instance from the one kept in fragments.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.velreno.aprovado.controllers.MateriaMaisEstudadaCardFragment;
import com.velreno.aprovado.controllers.extras.CardAdapter;
import com.velreno.aprovado.models.entities.MateriaEstudada;

import java.util.ArrayList;
import java.util.List;

public class MateriaMaisEstudadaCardPagerAdapter extends FragmentStateAdapter implements
        CardAdapter {

    // COMPONENTES GLOBAIS
    private List<MateriaMaisEstudadaCardFragment> fragments;
    private float baseElevation;
    private boolean isHabilitado;
    private final Activity activity;
    private ArrayList<MateriaEstudada> itens;


    public MateriaMaisEstudadaCardPagerAdapter(FragmentActivity activity, float baseElevation, ArrayList<MateriaEstudada> itens, boolean isHabilitado) {
        super(activity);
        this.fragments = new ArrayList<MateriaMaisEstudadaCardFragment>();
        this.baseElevation = baseElevation;
        this.activity = activity;
        this.itens = itens;
        this.isHabilitado = isHabilitado;

        if (itens!=null){
            for (int i=0; i < itens.size(); i++) {
                addCardFragment( new MateriaMaisEstudadaCardFragment(activity, itens.get(i), isHabilitado) );
            }
        }
    }

    /**
     * Same as the four-argument constructor, with every card enabled.
     */
    public MateriaMaisEstudadaCardPagerAdapter(FragmentActivity activity, float baseElevation, ArrayList<MateriaEstudada> itens) {
        super(activity);
        this.fragments = new ArrayList<MateriaMaisEstudadaCardFragment>();
        this.baseElevation = baseElevation;
        this.activity = activity;
        this.itens = itens;
        this.isHabilitado = true;

        if (itens!=null){
            for (int i=0; i < itens.size(); i++) {
                addCardFragment( new MateriaMaisEstudadaCardFragment(activity, itens.get(i), true) );
            }
        }
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // Returns null while no cards have been added.
        if (fragments != null && fragments.size()>0){
            return fragments.get(position).getCardView();
        }
        return null;
    }

    @Override
    public int getCount() {
        if (fragments != null){
            return fragments.size();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (fragments != null){
            return fragments.size();
        }
        return 0;
    }

    @Override
    public Fragment createFragment(int position) {
        MateriaEstudada materiaEstudada = null;
        // A position past the end of itens passes a null entry to getInstance instead of throwing.
        if (this.itens!=null && this.itens.size()>position){
            materiaEstudada =  this.itens.get(position);
        }
        return MateriaMaisEstudadaCardFragment.getInstance(activity, materiaEstudada, isHabilitado);
    }

    /**
     * Only appends to fragments; this method does not notify the pager, so cards added after
     * construction need a change notification from the caller.
     */
    public void addCardFragment(MateriaMaisEstudadaCardFragment fragment) {
        fragments.add(fragment);
    }
}

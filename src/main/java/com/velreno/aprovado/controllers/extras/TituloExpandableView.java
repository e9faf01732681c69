/*
 * Builds a horizontal, clickable title row from the titulo_expandable_view layout; all three
 * constructors run init, which finds the title text and the arrow image and starts in the
 * collapsed state. expandir and recolher change only isExpandido and the arrow drawable, up when
 * open and down when closed, so repeated calls leave the same state.
 */
package com.velreno.aprovado.controllers.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreno.aprovado.R;

/**
 * Clickable section title with an arrow that shows whether the section is open. The screen that
 * uses it sets the click listener and shows or hides the section's content itself; expandir and
 * recolher only keep the arrow and isExpandido in step.
 */
public class TituloExpandableView extends LinearLayout {

    public TextView tvTitulo = null;
    public boolean isExpandido = false;
    private ImageView imgExpandir;
    private View vwTela;

    public TituloExpandableView(Context context) {
        super(context);
        init();
    }

    public TituloExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TituloExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // With this view as root, the merge layout's children are attached here.
        vwTela = inflate(getContext(), R.layout.titulo_expandable_view, this);

        tvTitulo = (TextView) vwTela.findViewById(R.id.tvTitulo);
        imgExpandir = (ImageView) vwTela.findViewById(R.id.imgExpandir);

        setClickable(true);
        setFocusable(true);

        // Sets the down arrow as well as the flag, so the arrow matches isExpandido from the
        // start.
        recolher();
    }

    public void expandir() {
        isExpandido = true;
        imgExpandir.setImageResource(android.R.drawable.arrow_up_float);
    }

    public void recolher() {
        isExpandido = false;
        imgExpandir.setImageResource(android.R.drawable.arrow_down_float);
    }
}

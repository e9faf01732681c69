/*
 * A RelativeLayout that fills itself with the anuncio_medio_native layout. Each of the three
 * constructors calls init after the superclass constructor, so XML and code creation give the same
 * children.
 */
package com.velreno.aprovado.controllers.extras.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velreno.aprovado.R;

public class AnuncioMedioNative extends RelativeLayout {
    private View vwTela;


    public AnuncioMedioNative(Context context) {
        super(context);
        init();
    }
    public AnuncioMedioNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public AnuncioMedioNative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Passing this as the root attaches the inflated views directly to this layout, and the
        // returned view is this layout itself.
        vwTela = inflate(getContext(), R.layout.anuncio_medio_native, this);
    }

}

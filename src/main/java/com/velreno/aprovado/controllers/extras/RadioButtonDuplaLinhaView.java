/*
 * A compound view showing a title and subtitle inside a container whose background and text colors
 * change with a selected state. The XML constructors first read the RadioButtonDuplaLinha
 * attributes: title, subtitle, initial selection and an optional width. Only then does init
 * inflate the layout and apply those values. After that, selecionar switches the appearance and
 * the setters replace the texts.
 */
package com.velreno.aprovado.controllers.extras;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreno.aprovado.R;

public class RadioButtonDuplaLinhaView extends RelativeLayout {

    public TextView tvTitulo = null;
    private TextView tvSubTitulo = null;
    private String titulo;
    private String subTitulo;
    private boolean selecionado;
    private View vwTela;
    private float width;

    private RelativeLayout rlRadioButton;


    public RadioButtonDuplaLinhaView(Context context)
    {
        // The context-only constructor skips attribute parsing, so the title and subtitle stay
        // null, the width stays 0 and the view starts unselected until the setters are called.
        super(context);
        init();
    }

    public RadioButtonDuplaLinhaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        parseAttributes(attrs);
        init();
    }

    public RadioButtonDuplaLinhaView(Context context, AttributeSet attrs,
                                     int defStyle)
    {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
        init();
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray styledAttrs =
                getContext().obtainStyledAttributes(attrs, R.styleable.RadioButtonDuplaLinha, 0, 0);
        Resources resource = getContext().getResources();
        try {
            titulo = styledAttrs.getString(R.styleable.RadioButtonDuplaLinha_titulo);
            subTitulo = styledAttrs.getString(R.styleable.RadioButtonDuplaLinha_subTitulo);
            selecionado = styledAttrs.getBoolean(R.styleable.RadioButtonDuplaLinha_selecionado, false);
            // The default of 0 leaves the layout's own width in place. getDimension converts dp or
            // sp values to pixels.
            width = styledAttrs.getDimension(R.styleable.RadioButtonDuplaLinha_width, 0f );

        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            styledAttrs.recycle();
        }
    }

    private void init() {

        // Inflating with this as the root attaches the layout as a child and returns this view
        // itself, so vwTela refers to this object.
        vwTela = inflate(getContext(), R.layout.radiobutton_dupla_linha_view, this);
        RelativeLayout rlRadioButton = vwTela.findViewById(R.id.rlRadioButton);
        this.rlRadioButton = rlRadioButton;
        // Only a positive width overrides the layout's width. The cast truncates, so 120.7 px
        // becomes 120.
        if( width > 0 ) {
            rlRadioButton.getLayoutParams().width = (int) width;
            rlRadioButton.requestLayout();
        }

        this.tvTitulo = (TextView) this.vwTela.findViewById(R.id.tvTitulo);
        this.tvSubTitulo = (TextView) this.vwTela.findViewById(R.id.tvSubTitulo);
        this.tvTitulo.setText(this.titulo);
        this.tvSubTitulo.setText(this.subTitulo);

        // This runs last because selecionar recolors tvTitulo and tvSubTitulo, which must already
        // be found.
        selecionar(selecionado);
    }

    /**
     * The field and the visible text are updated together. tvTitulo exists because every
     * constructor runs init first.
     */
    public void setTitulo(String titulo) {
        this.titulo = titulo;
        this.tvTitulo.setText(this.titulo);
    }
    public void setSubTitulo(String subTitulo) {
        this.subTitulo = subTitulo;
        this.tvSubTitulo.setText(this.subTitulo);
    }

    public void selecionar(boolean pValor) {

        this.selecionado = pValor;

        if(selecionado) {
            rlRadioButton.setBackground(getContext().getDrawable(R.drawable.radiobutton_clean_selecionado));
            // Padding is set again after setBackground, because a drawable that has its own
            // padding replaces the view's padding. The values are raw pixels, not dp.
            rlRadioButton.setPadding(5, 40, 5, 40);

            tvTitulo.setTextColor(getContext().getResources().getColor(R.color.radiobutton_duplalinha_titulo_selecionado));
            tvSubTitulo.setTextColor(getContext().getResources().getColor(R.color.radiobutton_duplalinha_subtitulo_selecionado));
        }
        else {
            rlRadioButton.setBackground(getContext().getDrawable(R.drawable.radiobutton_clean));
            rlRadioButton.setPadding(5, 40, 5, 40);

            tvTitulo.setTextColor(getContext().getResources().getColor(R.color.radiobutton_duplalinha_titulo_deselecionado));
            tvSubTitulo.setTextColor(getContext().getResources().getColor(R.color.radiobutton_duplalinha_subtitulo_deselecionado));
        }
    }
}

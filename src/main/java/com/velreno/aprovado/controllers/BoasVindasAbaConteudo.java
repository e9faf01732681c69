/*
 * A RelativeLayout that inflates the welcome-screen layout into itself and exposes its
 * create-account button and access-account link, so the host can attach click handlers. Each
 * constructor runs init, so the child views exist before either setter is called.
 */
package com.velreno.aprovado.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.velreno.aprovado.R;

public class BoasVindasAbaConteudo extends RelativeLayout {

    private View vwTela;
    private AppCompatButton btnCriarConta;
    private TextView lknAcessarConta;

    public BoasVindasAbaConteudo(Context context) {
        super(context);
        init();
    }

    public BoasVindasAbaConteudo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoasVindasAbaConteudo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout as a child and returns this view, so the
        // lookups below search the inflated children.
        vwTela = inflate(getContext(), R.layout.boas_vindas, this);

        btnCriarConta = (AppCompatButton) vwTela.findViewById(R.id.btnCriarConta);
        lknAcessarConta = (TextView) vwTela.findViewById(R.id.lknAcessarConta);
    }

    public void setOnClickBotaoCriarConta(OnClickListener listener) {
        btnCriarConta.setOnClickListener(listener);
    }

    public void setOnClickBotaoLinkAcessarConta(OnClickListener listener) {
        lknAcessarConta.setOnClickListener(listener);
    }

}

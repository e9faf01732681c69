/*
 * Shows a title and an hour-and-minute duration in one row and lets the user change the duration
 * in a dialog. Until setTituloHora supplies the activity, title, duration and request code, taps
 * do nothing; after that each tap builds DuracaoPickerFragment arguments from the stored duration.
 * The view never reads the dialog's answer itself, so its text changes only when setHora is called
 * again.
 */
package com.velreno.aprovado.controllers.extras;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.controllers.DuracaoPickerFragment;
import com.velreno.aprovado.models.entities.Duracao;

/**
 * Row with a title and a duration. Tapping it opens DuracaoPickerFragment with DIALOG_ATIVA set to
 * the row's request code, so the chosen duration reaches the activity's onActivityResult under
 * that code; the activity then calls setHora with it.
 */
public class TituloHoraItemView extends RelativeLayout {

    private View vwTela;
    private TextView tvTitulo;
    private TextView tvHora;
    private String titulo;
    private Duracao hora;
    private int requestCode;
    private FragmentActivity activity;

    public TituloHoraItemView(Context context) {
        super(context);
        init();
    }

    public TituloHoraItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TituloHoraItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        vwTela = inflate(getContext(), R.layout.titulo_hora_item_view, this);

        tvTitulo = (TextView) vwTela.findViewById(R.id.tvTitulo);
        tvHora = (TextView) vwTela.findViewById(R.id.tvHora);

        // The whole row is the tap target, not just the time text.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirDuracaoPicker();
            }
        });
    }

    public void setTituloHora(FragmentActivity activity, String titulo, Duracao hora, int requestCode) {
        this.activity = activity;
        this.titulo = titulo;
        this.requestCode = requestCode;

        tvTitulo.setText(titulo);
        // Goes through setHora, so the null-to-zero display rule applies here too.
        setHora(hora);
    }

    /**
     * A null duration is shown as zero.
     */
    public void setHora(Duracao hora) {
        // The field keeps null; only the display and the dialog's starting value substitute a
        // fresh Duracao.
        this.hora = hora;
        tvHora.setText((hora != null ? hora : new Duracao()).toStringHM());
    }

    private void abrirDuracaoPicker() {
        // Nothing opens before setTituloHora has supplied the activity.
        if (activity == null) {
            return;
        }

        Duracao duracao = hora != null ? hora : new Duracao();

        DuracaoPickerFragment duracaoPicker = new DuracaoPickerFragment();
        Bundle bundle = new Bundle();
        // Hour and minute come from the stored duration; seconds are fixed at 0 and hidden, so the
        // dialog edits only hours and minutes.
        bundle.putInt(DuracaoPickerFragment.DURACAO_HORA, duracao.getHora());
        bundle.putInt(DuracaoPickerFragment.DURACAO_MINUTO, duracao.getMinuto());
        bundle.putInt(DuracaoPickerFragment.DURACAO_SEGUNDO, 0);
        bundle.putBoolean(DuracaoPickerFragment.EXIBIR_SEGUNDO, false);
        bundle.putString(DuracaoPickerFragment.TITULO, titulo);
        // Lets one activity tell apart the answers of several such rows, each with its own code.
        bundle.putInt(AprovadoAplicacao.DIALOG_ATIVA, requestCode);
        duracaoPicker.setArguments(bundle);
        duracaoPicker.setCancelable(true);
        // Shown under the fixed tag duracaoPicker through the activity's support fragment manager.
        duracaoPicker.show(activity.getSupportFragmentManager(), "duracaoPicker");
    }
}

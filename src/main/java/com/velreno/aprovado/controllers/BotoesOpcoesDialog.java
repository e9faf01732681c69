/*
 * A two-button confirmation dialog configured through its arguments: an optional title and
 * confirm/cancel labels, with each button hidden when its label key is absent. A click reports
 * RESULT_OK or RESULT_CANCELED to the target fragment's onActivityResult, or, when no target is
 * set, to the host activity if it implements DialogInterface.OnClickListener. The dialog then
 * dismisses itself. Callers must set an arguments Bundle before showing it, because onCreateDialog
 * reads getArguments() directly.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;

public class BotoesOpcoesDialog<selecionouQualRevisaoIgnorarClick> extends DialogFragment {

    public static final String TAG = "";

    /**
     * Argument keys the caller puts in the Bundle; each value is a String read in onCreateDialog.
     */
    public static final String TITULO = "TituloBotoesOpcoesDialogFragment";
    public static final String BOTAO_CONFIRMAR_TEXTO = "BotaoConfirmarTextoBotoesOpcoesDialogFragment";
    public static final String BOTAO_CANCELAR_TEXTO = "BotaoCancelarTextoBotoesOpcoesDialogFragment";

    private DialogInterface.OnClickListener listener;
    private View vwTela;

    private AppCompatButton btnConfirmar, btnCancelar;


    public BotoesOpcoesDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);
        vwTela = getActivity().getLayoutInflater().inflate(R.layout.botoes_opcoes_dialog, null);

        // The title is set only when its key is present; otherwise the dialog has no title.
        if (getArguments().containsKey(TITULO)) {
            builder.setTitle(getArguments().getString(TITULO));
        }

        btnConfirmar = vwTela.findViewById(R.id.btnConfirmar);
        btnCancelar = vwTela.findViewById(R.id.btnCancelar);

        if (getArguments().containsKey(BOTAO_CONFIRMAR_TEXTO)) {
            btnConfirmar.setText(getArguments().getString(BOTAO_CONFIRMAR_TEXTO));
            btnConfirmar.setVisibility(View.VISIBLE);
        }

        // This block fixes the confirm button's final state: shown with the given label, or GONE
        // when the key is absent.
        if (getArguments().containsKey(BOTAO_CONFIRMAR_TEXTO)) {
            btnConfirmar.setText(getArguments().getString(BOTAO_CONFIRMAR_TEXTO));
            btnConfirmar.setVisibility(View.VISIBLE);
        } else {
            btnConfirmar.setVisibility(View.GONE);
        }

        if (getArguments().containsKey(BOTAO_CANCELAR_TEXTO)) {
            btnCancelar.setText(getArguments().getString(BOTAO_CANCELAR_TEXTO));
            btnCancelar.setVisibility(View.VISIBLE);
        } else {
            btnCancelar.setVisibility(View.GONE);
        }

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target fragment takes priority. The data passed is the activity's own
                // launching Intent, which carries no dialog-specific data, so the receiver tells
                // the outcome apart by the request and result codes.
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                } else {
                    // Activity.RESULT_OK (-1) is passed as the "which" argument, so a listener
                    // tells the buttons apart by comparing with RESULT_OK and RESULT_CANCELED (0),
                    // not with the DialogInterface button constants.
                    if (listener != null)
                        listener.onClick(getDialog(), Activity.RESULT_OK);
                }
                // dismiss runs after the callback in every case, including when no receiver
                // exists.
                dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                } else {
                    if (listener != null)
                        listener.onClick(getDialog(), Activity.RESULT_CANCELED);
                }
                dismiss();
            }
        });

        builder.setView(vwTela);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host becomes the fallback receiver only when it implements the interface; otherwise
        // clicks without a target fragment only close the dialog.
        if (activity instanceof DialogInterface.OnClickListener) {
            listener = (DialogInterface.OnClickListener) activity;
        }
    }

}

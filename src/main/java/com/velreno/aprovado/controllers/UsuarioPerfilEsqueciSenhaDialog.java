/*
 * Asks for an email in a dialog to request a password reset, pre-filling the field from the EMAIL
 * argument when present. On the reset button, the trimmed email is written back to the field and
 * stored under EMAIL on the host activity's intent. It then goes to the target fragment's
 * onActivityResult with RESULT_OK or, without a target fragment, to the host activity's listener
 * set in onAttach.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;

public class UsuarioPerfilEsqueciSenhaDialog extends DialogFragment {

    /* Parâmetros */
    public static final String EMAIL = "EmailUsuarioPerfilEsqueciSenhaDialog";

    /* Classes */
    private View vwTela;
    private EditText txtEmail;

    /**
     * Remains null unless the attaching activity implements DialogInterface.OnClickListener, in
     * which case the reset click reaches nobody without a target fragment.
     */
    private DialogInterface.OnClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        /* Layout */
        LayoutInflater inflater = getActivity().getLayoutInflater();
        vwTela = inflater.inflate(R.layout.usuario_perfil_esqueci_senha_dialog, null);

        txtEmail = vwTela.findViewById(R.id.txtEmail);

        /* Captura parâmetros */
        if (getArguments() != null) {

            if (getArguments().containsKey(EMAIL)) {
                txtEmail.setText(getArguments().getString(EMAIL));
            }
        }

        /* Diálogo */
        builder.setView(vwTela)
                .setTitle(R.string.perfil_campo_esqueceu_sua_senha)
                .setPositiveButton(R.string.botao_redefinir_senha, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = getActivity().getIntent();

                        // Leading and trailing whitespace and any line separator are removed
                        // before the text is read back; String.valueOf turns the field's text into
                        // a plain String for the extra.
                        txtEmail.setText(txtEmail.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                        intent.putExtra(EMAIL, String.valueOf(txtEmail.getText()));

                        // The target fragment takes priority; the activity listener receives only
                        // RESULT_OK and must read EMAIL from its own intent.
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }
                        else {
                            if (listener != null) {
                                listener.onClick(getDialog(), Activity.RESULT_OK);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof DialogInterface.OnClickListener) {
            listener = (DialogInterface.OnClickListener) activity;
        }
    }
}

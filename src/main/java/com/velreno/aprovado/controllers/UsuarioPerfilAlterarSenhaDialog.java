/*
 * Collects the current password, a new password and its confirmation in a dialog, pre-filling the
 * three fields from the fragment arguments when they are present. When the save button is pressed,
 * the trimmed values are copied into a Usuario and stored as an extra on the host activity's
 * intent. That result then goes either to the target fragment through onActivityResult with
 * RESULT_OK, or, when there is no target fragment, to the host activity if it implements
 * DialogInterface.OnClickListener. The cancel button has an empty handler, so it only closes the
 * dialog.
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
import com.velreno.aprovado.models.entities.Usuario;

public class UsuarioPerfilAlterarSenhaDialog extends DialogFragment {

    /* Parâmetros */
    public static final String USUARIO_SELECIONADO = "UsuarioSelecionadoPerfilAlterarSenhaDialog";
    public static final String SENHA_ATUAL = "SenhaAtualPerfilAlterarSenhaDialog";
    public static final String SENHA_NOVA = "SenhaNovaPerfilAlterarSenhaDialog";
    public static final String SENHA_NOVA_CONFIRMACAO = "SenhaNovaConfirmacaoPerfilAlterarSenhaDialog";

    /* Classes */
    private View vwTela;
    private EditText txtSenhaAtual;
    private EditText txtNovaSenha;
    private EditText txtNovaSenhaConfirmacao;
    /**
     * Rebuilt on every onCreateDialog; it first holds the argument values and is overwritten with
     * the typed values on save.
     */
    private Usuario usuario;

    /**
     * Set only in onAttach when the activity implements the interface; otherwise it stays null and
     * the save click reaches no activity.
     */
    private DialogInterface.OnClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        /* Layout */
        LayoutInflater inflater = getActivity().getLayoutInflater();
        vwTela = inflater.inflate(R.layout.usuario_perfil_alterar_senha_dialog, null);

        txtSenhaAtual = vwTela.findViewById(R.id.txtSenhaAtual);
        txtNovaSenha = vwTela.findViewById(R.id.txtNovaSenha);
        txtNovaSenhaConfirmacao = vwTela.findViewById(R.id.txtNovaSenhaConfirmacao);

        /* Captura parâmetros */
        usuario = new Usuario();

        // Each key is checked on its own, so any subset of the three fields can be pre-filled, and
        // a missing key leaves its field empty.
        if (getArguments() != null) {

            if (getArguments().containsKey(SENHA_ATUAL)) {
                usuario.setSenhaAtual(getArguments().getString(SENHA_ATUAL));
                txtSenhaAtual.setText(usuario.getSenhaAtual());
            }

            if (getArguments().containsKey(SENHA_NOVA)) {
                usuario.setSenhaNova(getArguments().getString(SENHA_NOVA));
                txtNovaSenha.setText(usuario.getSenhaNova());
            }

            if (getArguments().containsKey(SENHA_NOVA_CONFIRMACAO)) {
                usuario.setSenhaNovaConfirmacao(getArguments().getString(SENHA_NOVA_CONFIRMACAO));
                txtNovaSenhaConfirmacao.setText(usuario.getSenhaNovaConfirmacao());
            }
        }

        /* Diálogo */
        builder.setView(vwTela)
                .setTitle(R.string.perfil_botao_alterar_senha)
                .setPositiveButton(R.string.botao_salvar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = getActivity().getIntent();

                        // trim drops surrounding whitespace and replace removes the platform line
                        // separator anywhere in the text, so " ab\ncd " becomes "abcd" on a
                        // platform whose separator is "\n".
                        usuario.setSenhaAtual(txtSenhaAtual.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                        usuario.setSenhaNova(txtNovaSenha.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                        usuario.setSenhaNovaConfirmacao(txtNovaSenhaConfirmacao.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                        // The intent belongs to the host activity, so the extra stays on it after
                        // the dialog closes, and a later save replaces the same key.
                        intent.putExtra(USUARIO_SELECIONADO, usuario);

                        // A target fragment takes priority; the activity listener only gets the
                        // dialog and RESULT_OK and must read the Usuario from its own intent.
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

        // Activities that do not implement the interface are accepted and simply get no callback.
        if (activity instanceof DialogInterface.OnClickListener) {
            listener = (DialogInterface.OnClickListener) activity;
        }
    }
}

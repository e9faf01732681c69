/*
 * Shows an account deletion confirmation from a custom layout whose own Delete and Cancel buttons
 * close it, rather than dialog buttons. Delete first checks the network connection. When offline
 * it shows a message and keeps the dialog open; otherwise it starts an ExcluirContaTask and
 * dismisses.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.service.ws.ExcluirContaTask;

public class ExcluirContaDialog extends DialogFragment {

    private DialogInterface.OnClickListener listener;

    private View vwTela;

    private Button btnExcluir;
    private Button btnCancelar;

    public ExcluirContaDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        vwTela = inflater.inflate(R.layout.excluir_conta_dialog, null);

        btnExcluir = (Button) vwTela.findViewById(R.id.btnExcluir);
        btnExcluir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returning here leaves the dialog open so the user can try again once connected,
                // and no task is started.
                if (!UtilitarioAplicacao.isConectado(getActivity())) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(getActivity().getString(R.string.mensagem_conexao_nao_encontrada), getActivity());
                    return;
                }
                // The task gets the activity, not this fragment, so it is not tied to the dialog
                // that is dismissed right after.
                new ExcluirContaTask(getActivity(), true).execute("Android");
                dismiss();
            }
        });

        btnCancelar = (Button) vwTela.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no listener or target fragment is told.
                dismiss();
            }
        });

        builder.setView(vwTela);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogInterface.OnClickListener)
            listener = (DialogInterface.OnClickListener) activity;
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getActivity().getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
}

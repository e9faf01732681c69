/*
 * Asks the user for GDPR consent in a dialog with a privacy policy link and Yes and No buttons.
 * The link opens the policy URL from resources in another app. Yes passes the current activity to
 * UtilitarioAplicacao to load the consent answer, and No clears a flag on the AnuncioAplicacao
 * singleton.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Usuario;

public class GdprConsentimentoDialog extends DialogFragment {

    private DialogInterface.OnClickListener listener;
    private Usuario usuario;
    private TextView lknPoliticasPrivacidade;

    private View vwTela;

    public GdprConsentimentoDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        vwTela = inflater.inflate(R.layout.gdpr_consentimento_dialog, null);

        lknPoliticasPrivacidade = (TextView) vwTela.findViewById(R.id.lknPoliticasPrivacidade);
        // The click opens the URL with ACTION_VIEW; startActivity throws when no app can handle
        // it, and the catch then shows the same URL in a long toast so the user can still read it.
        lknPoliticasPrivacidade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_politica_privacidade)));
                    startActivity(i);
                } catch(Exception ex) {
                    Toast.makeText(getActivity(), getString(R.string.url_politica_privacidade), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Either button closes the dialog. Yes loads the consent answer with the current
        // activity; No records the refusal, so no banner is loaded.
        builder.setView(vwTela)
                .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity is passed in for loading the answer; this dialog sets
                        // no consent flag itself on Yes.
                        UtilitarioAplicacao.getInstance().carregarRespostaConsentimentoGDPR(getActivity());
                   }
                })
                .setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Writes straight to the shared AnuncioAplicacao instance, so any code
                        // reading gdprConsentimentoAceito from it afterwards sees the refusal.
                        AnuncioAplicacao.getInstance().gdprConsentimentoAceito = false;
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogInterface.OnClickListener)
            listener = (DialogInterface.OnClickListener) activity;
    }
}

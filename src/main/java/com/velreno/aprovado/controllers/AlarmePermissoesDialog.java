/*
 * Builds a modal dialog that explains the alarm permissions and sends the user to this app's
 * system settings page. onCreateDialog inflates the layout and shows the alarm-reminder texts only
 * on Android 12 and newer. It also wires a collapsible explanation section, a settings button and
 * a close button, then hands the view to an AlertDialog builder. onAttach keeps the host activity
 * as a click listener when it implements that interface.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.TituloExpandableView;
import com.velreno.aprovado.models.entities.Usuario;

public class AlarmePermissoesDialog extends DialogFragment {

    private DialogInterface.OnClickListener listener;
    private View vwTela;

    private LinearLayout lyEntendaPermissoes;

    private TextView tvAlarmeLembrete, tvEntendaPermissaoAlarme;
    private TituloExpandableView vwEntendaPermissoes;

    private Button btnPermissoesAplicativo, btnFechar;

    private Usuario usuario;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);
        vwTela = getActivity().getLayoutInflater().inflate(R.layout.alarme_permissao_dialog, null);

        lyEntendaPermissoes = vwTela.findViewById(R.id.lyEntendaPermissoes);
        tvAlarmeLembrete = vwTela.findViewById(R.id.tvAlarmeLembrete);
        tvEntendaPermissaoAlarme = vwTela.findViewById(R.id.tvEntendaPermissaoAlarme);

        // The two alarm texts are shown from API level 31 (S) on; on older versions they are GONE,
        // so they take no space in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            tvAlarmeLembrete.setVisibility(View.VISIBLE);
            tvEntendaPermissaoAlarme.setVisibility(View.VISIBLE);
        } else {
            tvAlarmeLembrete.setVisibility(View.GONE);
            tvEntendaPermissaoAlarme.setVisibility(View.GONE);
        }

        vwEntendaPermissoes = vwTela.findViewById(R.id.vwEntendaPermissoes);
        vwEntendaPermissoes.tvTitulo.setText(getString(R.string.alarme_dialog_permissao_entenda_permissoes));
        vwEntendaPermissoes.tvTitulo.setTextAppearance(getContext(), R.style.labelNegrito);
        vwEntendaPermissoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads isExpandido on the title view and changes the section layout
                // and the title state together, so the two never disagree.
                if (vwEntendaPermissoes.isExpandido) {
                    lyEntendaPermissoes.setVisibility(View.GONE);
                    vwEntendaPermissoes.recolher();
                } else {
                    lyEntendaPermissoes.setVisibility(View.VISIBLE);
                    vwEntendaPermissoes.expandir();
                }
            }
        });
        // Starts collapsed in both the title and the section, the state the click toggle expects
        // on its first tap.
        vwEntendaPermissoes.recolher();
        lyEntendaPermissoes.setVisibility(View.GONE);

        btnPermissoesAplicativo = vwTela.findViewById(R.id.btnPermissoesAplicativo);
        btnPermissoesAplicativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the system app-details screen for this package through a "package"
                    // URI. Request code 14 goes to the activity's startActivityForResult, so any
                    // result arrives in the activity, not in this fragment.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    getActivity().startActivityForResult(intent, 14);
                } catch (Exception e) {
                    // Any exception while starting the settings screen is caught and turned into a
                    // user message instead of a crash.
                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.menu_erro_abrir_permissao_aplicativo), getActivity());
                }
            }
        });

        btnFechar = vwTela.findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        builder.setView(vwTela);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // listener is set only when the host implements DialogInterface.OnClickListener; otherwise
        // it stays null.
        if (activity instanceof DialogInterface.OnClickListener) {
            listener = (DialogInterface.OnClickListener) activity;
        }
    }

    // método para criar um intent para a url da store
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", url, getActivity().getPackageName())));
        // NO_HISTORY keeps the opened screen off the back stack, and MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as its own task entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

}

/*
 * Builds a dialog that explains a set of permissions and opens the system app-details settings
 * screen for this package. The explanation section is a title view that can expand plus a layout
 * shown under it, and the two are toggled together. A second button closes the dialog. If the
 * hosting activity implements DialogInterface.OnClickListener, it is stored as the listener when
 * the dialog is attached.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.TituloExpandableView;
import com.velreno.aprovado.models.entities.Usuario;

/**
 * Classe Dialog que explica as permissões da notificação de revisão e abre as configurações do aplicativo.
 */
public class RevisaoNotificacaoPermissoesDialog extends DialogFragment
{
    private Button btnPermissoesAplicativo;
    private Button btnFechar;
    private DialogInterface.OnClickListener listener;
    private View vwTela;
    private TituloExpandableView vwEntendaPermissoes;
    private LinearLayout lyEntendaPermissoes;
    private Usuario usuario;

    public RevisaoNotificacaoPermissoesDialog() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The builder uses the dialog theme, and the inflated view becomes its only content at the
        // end of this method.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        // The view is inflated with no parent because the AlertDialog supplies its own container
        // once setView is called.
        vwTela = getActivity().getLayoutInflater().inflate(R.layout.notificacao_revisao_permissao_dialog, null);
        lyEntendaPermissoes = vwTela.findViewById(R.id.lyEntendaPermissoes);

        vwEntendaPermissoes = vwTela.findViewById(R.id.vwEntendaPermissoes);
        vwEntendaPermissoes.tvTitulo.setText(getString(R.string.alarme_dialog_permissao_entenda_permissoes));
        vwEntendaPermissoes.tvTitulo.setTextAppearance(getContext(), R.style.labelNegrito);
        vwEntendaPermissoes.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title view's isExpandido flag decides the state, and the layout
                        // visibility is changed in the same branch so the two never disagree.
                        if(vwEntendaPermissoes.isExpandido) {
                            lyEntendaPermissoes.setVisibility(View.GONE);
                            vwEntendaPermissoes.recolher();
                        } else {
                            lyEntendaPermissoes.setVisibility(View.VISIBLE);
                            vwEntendaPermissoes.expandir();
                        }
                    }
                });

        // The section is forced to collapsed at creation, so the first tap always expands it,
        // whatever the layout's defaults are.
        vwEntendaPermissoes.recolher();
        lyEntendaPermissoes.setVisibility(View.GONE);

        btnPermissoesAplicativo = vwTela.findViewById(R.id.btnPermissoesAplicativo);
        btnPermissoesAplicativo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" scheme URI with this app's package name makes the
                            // settings screen open on this app's own details page.
                            settingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            // The screen is started from the hosting activity with request code
                            // 14, so any result goes to that activity's onActivityResult and not
                            // to this fragment.
                            getActivity().startActivityForResult(settingsIntent, 14);
                        } catch (Exception ex) {
                            // Any failure to start the settings screen shows a message instead of
                            // crashing the dialog.
                            UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.menu_erro_abrir_permissao_aplicativo), getActivity());
                        }
                    }
                });

        btnFechar = vwTela.findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        builder.setView(vwTela);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The listener is stored only when the activity implements the interface, so otherwise it
        // stays null.
        if (activity instanceof DialogInterface.OnClickListener) {
            listener = (DialogInterface.OnClickListener) activity;
        }
    }

    /** Create an intent to rate the app. */
    private Intent rateIntentForUrl(String url)
    {
        // The URI is the given url with "?id=" and the package name appended, so for url U it
        // becomes U?id= followed by the package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getActivity().getPackageName())));
        // NO_HISTORY keeps the opened screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a separate task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }
}

package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.models.business.RevisaoBus;

/**
 * ignorar revisões, escolhendo entre somente a próxima, as atrasadas ou todas as revisões
 */
public class RevisaoIgnorarDialog<selecionouQualRevisaoIgnorarClick> extends DialogFragment {
    //para receber o id da revisão que deve ser ignorada
    public static final String REVISAO_ID = "RevisaoIdRevisaoIgnorarDialogFragment";
    /**
     * Stays null unless the host activity implements DialogInterface.OnClickListener (see
     * onAttach), in which case no host notification is sent.
     */
    private DialogInterface.OnClickListener listener;

    private View vwTela;
    private AppCompatButton btnCancelar, btnConfirmar, btnConfirmarDesabilitado;
    private RadioButton rbSomenteProxima, rbRevisoesAtrasadas, rbTodasRevisoes;
    /**
     * Remains 0 when the arguments carry no REVISAO_ID, and that 0 is still passed on to
     * IgnorarRevisao.
     */
    private long idRevisao = 0;

    /**
     * Arguments must be set before the dialog is shown, because getArguments() is read without a
     * null check. REVISAO_ID itself is optional.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //onde será armazenado o alerta
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        // Aplicar o Layout
        vwTela = getActivity().getLayoutInflater().inflate(R.layout.revisao_ignorar_dialog, null);

        //se recebeu o id de uma revisão específica
        if (getArguments().containsKey(REVISAO_ID)) {
            //salva o id original, que poderá ser um zero
            idRevisao = getArguments().getLong(REVISAO_ID);
        }

        //seta o layout customizado
        rbSomenteProxima = (RadioButton) vwTela.findViewById(R.id.rbSomenteProxima);
        rbRevisoesAtrasadas = (RadioButton) vwTela.findViewById(R.id.rbRevisoesAtrasadas);
        rbTodasRevisoes = (RadioButton) vwTela.findViewById(R.id.rbTodasRevisoes);
        btnConfirmar = (AppCompatButton) vwTela.findViewById(R.id.btnConfirmar);
        // Confirm starts disabled, so ignorarRevisao can only run once one of the three radio
        // buttons has been checked. This is what makes its final else mean "todas".
        btnConfirmar.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_desabilitado));
        btnConfirmar.setTextColor(getResources().getColor(R.color.botaoPrincipalDesabilitadoTextoCor));
        btnConfirmar.setEnabled(false);
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignorarRevisao();
            }
        });
        btnCancelar = (AppCompatButton) vwTela.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The three options share one listener, which only enables confirm. The chosen option is
        // read later through isChecked().
        rbSomenteProxima.setOnClickListener(selecionouQualRevisaoIgnorarClick);
        rbRevisoesAtrasadas.setOnClickListener(selecionouQualRevisaoIgnorarClick);
        rbTodasRevisoes.setOnClickListener(selecionouQualRevisaoIgnorarClick);

        builder.setView(vwTela);

        return builder.create();
    }

    //escolher qual revisão ignorar, selecionando o botão rádio
    public View.OnClickListener selecionouQualRevisaoIgnorarClick = new View.OnClickListener() {
        // Every click restores the enabled look and state, so repeated clicks just reapply the
        // same values.
        public void onClick(View v) {
            //habilita o botão principal para ser clicado
            btnConfirmar.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_principal));
            btnConfirmar.setTextColor(getResources().getColor(R.color.botaoPrincipalTextoCor));
            btnConfirmar.setEnabled(true);
        }
    };

    //se estiver ignorando uma revisão ou todas as revisões do conteúdo, isso deve ficar gravado
    private void ignorarRevisao() {
        // Quando o usuário clicar em aceitar, avisa o host do diálogo (a tela que chamou)
        RevisaoBus mRevisaoBus = new RevisaoBus(getActivity());

        //somente a próxima revisão
        if (rbSomenteProxima.isChecked()) {
            // Flag pairs passed to IgnorarRevisao: (false, true) for the next one only, (true,
            // false) for overdue ones, (false, false) for all. The target fragment receives -1
            // (Activity.RESULT_OK) with the activity's own intent.
            mRevisaoBus.IgnorarRevisao(idRevisao, false, true);
            //retorna a intent para a tela que chamou
            if (getTargetFragment() != null) {
                //retornar a intent para o target fragment
                getTargetFragment().onActivityResult(getTargetRequestCode(), -1, getActivity().getIntent());
            } else {
                //se veio da activity principal
                if (listener != null) {
                    // -1 equals DialogInterface.BUTTON_POSITIVE. The host activity is only
                    // notified when there is no target fragment.
                    listener.onClick(getDialog(), -1);
                }
            }

        //revisões atrasadas
        } else if (rbRevisoesAtrasadas.isChecked()) {
            mRevisaoBus.IgnorarRevisao(idRevisao, true, false);
            //retorna a intent para a tela que chamou
            if (getTargetFragment() != null) {
                //retornar a intent para o target fragment
                getTargetFragment().onActivityResult(getTargetRequestCode(), -1, getActivity().getIntent());
            } else {
                //se veio da activity principal
                if (listener != null) {
                    listener.onClick(getDialog(), -1);
                }
            }


        //todas as revisões
        } else {
            mRevisaoBus.IgnorarRevisao(idRevisao, false, false);

            //retorna a intent para a tela que chamou
            if (getTargetFragment() != null) {
                //retornar a intent para o target fragment
                getTargetFragment().onActivityResult(getTargetRequestCode(), -1, getActivity().getIntent());
            } else {
                //se veio da activity principal
                if (listener != null) {
                    listener.onClick(getDialog(), -1);
                }
            }
         }

        //fecha o dialog
        dismiss();
    }

    //ao ser anexado à activity
    @Override
    public void onAttach(Activity activity) {
        // The deprecated Activity overload is used, so the listener is taken from the activity
        // itself, not from a parent fragment.
        super.onAttach(activity);
        // Verificar se o host implementou a interface de clique
        try {
            // A host that doesn't implement the interface is tolerated. The cast failure is
            // swallowed and listener stays null.
            listener = (DialogInterface.OnClickListener) activity;
        } catch (ClassCastException e) {
            // O contexto não implementou a interface, por isso não podemos notificá-lo de eventos
        }
    }
}

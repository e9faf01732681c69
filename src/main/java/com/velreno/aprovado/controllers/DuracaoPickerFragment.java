/*
 * Shows a duration picker dialog with hour, minute and optional second NumberPickers, each
 * starting from a value in the fragment arguments. Saving packs the three picker values into a
 * Duracao and stores it in the host activity's intent under DURACAO. It then reports to the target
 * fragment through onActivityResult, or to the host activity if that activity implements
 * DialogInterface.OnClickListener. Cancelling reports RESULT_CANCELED the same way. The button
 * callbacks read the picker fields at click time, so those fields are filled before the dialog is
 * returned.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.models.entities.Duracao;

import libs.numberpicker.NumberPicker;

public class DuracaoPickerFragment extends DialogFragment {

	/**
	 * Argument keys; the dialog id travels under the separate literal key DIALOG_ATIVA, both in
	 * the arguments and in the result intent.
	 */
	public static final String HORA_VALOR_MAX = "HoraValorMaxDuracaoPickerFragment";
    public static final String EXIBIR_SEGUNDO = "ExibirSegundoDuracaoPickerFragment";
    public static final String TITULO = "TituloDuracaoPickerFragment";
	public static final String DURACAO_SEGUNDO = "DuracaoSegundoSelecionadaDuracaoPickerFragment";
	public static final String DURACAO_MINUTO = "DuracaoMinutoSelecionadaDuracaoPickerFragment";
	public static final String DURACAO_HORA = "DuracaoHoraSelecionadaDuracaoPickerFragment";
	public static final String DURACAO = "DuracaoSelecionadaDuracaoPickerFragment";
	private DialogInterface.OnClickListener listener;
	private boolean exibirSegundo = true;
    /**
     * Dialog id passed back with the result; -1 means none was given, and only positive values are
     * copied to the intent.
     */
    private int dialogAtiva = -1;

	private NumberPicker npHora;
	private NumberPicker npMinuto;
	private NumberPicker npSegundo;
	private TextView lblSegundo;
	private View vwTela;

	public DuracaoPickerFragment() {
		super();  
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme); 

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		vwTela = inflater.inflate(R.layout.duracao_dialog, null);

		String titulo = getString(R.string.atividade_duracao);
		if (getArguments().containsKey(TITULO))
			titulo = getArguments().getString(TITULO);

        if (getArguments().containsKey(EXIBIR_SEGUNDO))
			exibirSegundo = getArguments().getBoolean(EXIBIR_SEGUNDO);

		builder.setView(vwTela)
		.setTitle(titulo)
		.setPositiveButton(R.string.botao_salvar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// This is the same intent object that is passed to the target fragment below, so
				// the DURACAO extra travels with it.
				Intent intent = getActivity().getIntent();
				Duracao duracao = new Duracao();
				duracao.setHora(npHora.getValue());
				duracao.setMinuto(npMinuto.getValue());
				duracao.setSegundo(npSegundo.getValue());
				intent.putExtra(DURACAO, duracao);
                // An id of 0 or less is left out of the intent.
                if (dialogAtiva > 0) {
                    intent.putExtra("DIALOG_ATIVA", dialogAtiva);
                }
				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                } else {
                    if (listener != null)
                        listener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
		    }
		})
		.setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// With no target fragment, the activity listener receives RESULT_CANCELED as the
				// which value.
				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
				} else {
					if (listener != null)
						listener.onClick(getDialog(), Activity.RESULT_CANCELED);
				}
			}
		});

		int hora = 0;
		// When an argument is absent, each part defaults to zero and the hour limit to 24, so
		// hours run from 0 to 24 inclusive.
		int horaValorMax = 24;
		int minuto = 0;
		int segundo = 0;
		if (getArguments().containsKey(DURACAO_HORA))
			hora = getArguments().getInt(DURACAO_HORA);
		if (getArguments().containsKey(HORA_VALOR_MAX))
			horaValorMax = getArguments().getInt(HORA_VALOR_MAX);
		if (getArguments().containsKey(DURACAO_MINUTO))
			minuto = getArguments().getInt(DURACAO_MINUTO);
		if (getArguments().containsKey(DURACAO_SEGUNDO))
			segundo = getArguments().getInt(DURACAO_SEGUNDO);
        if (getArguments().containsKey("DIALOG_ATIVA"))
            dialogAtiva = getArguments().getInt("DIALOG_ATIVA");

		// Criar o timePicker
		npHora = (NumberPicker) vwTela.findViewById(R.id.npHora);
		// The hour range is 0 to horaValorMax; a caller passing HORA_VALOR_MAX = 99 gets 0 to 99.
		npHora.setMaxValue(horaValorMax);
		npHora.setMinValue(0);
		npHora.setValue(hora);
		npHora.setFocusable(true);
		npHora.setFocusableInTouchMode(true); 
		npMinuto = (NumberPicker) vwTela.findViewById(R.id.npMinuto);
		// Minutes and seconds are always limited to 0 to 59, whatever the hour limit.
		npMinuto.setMaxValue(59);
		npMinuto.setMinValue(0);
		npMinuto.setValue(minuto);
		npMinuto.setFocusable(true);
		npMinuto.setFocusableInTouchMode(true); 
		lblSegundo = (TextView) vwTela.findViewById(R.id.lblSegundo);
		npSegundo = (NumberPicker) vwTela.findViewById(R.id.npSegundo);
		if (exibirSegundo) {
			npSegundo.setMaxValue(59);
			npSegundo.setMinValue(0);
			npSegundo.setValue(segundo);
			npSegundo.setFocusable(true);
			npSegundo.setFocusableInTouchMode(true); 
		} else {
			// The label and picker are hidden but still exist, and the save button reads the
			// picker's value, set to 0 here, as the seconds.
			lblSegundo.setVisibility(View.GONE);
			npSegundo.setVisibility(View.GONE);
			npSegundo.setValue(0);
		}

		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DialogInterface.OnClickListener)
			listener = (DialogInterface.OnClickListener) activity;
	}

}

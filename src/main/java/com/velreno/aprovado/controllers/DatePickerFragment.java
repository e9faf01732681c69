/*
 * Shows a date picker dialog whose starting date, optional earliest and latest dates and cancel
 * button come from the fragment arguments, with today as the default. The dialog is a nested
 * DatePickerDialog subclass that swaps in a custom layout and writes every date change back into
 * the fragment's ano, mes and dia fields. Saving turns those fields into a Date and stores it in
 * the host activity's intent under DATA. It then reports to the target fragment through
 * onActivityResult, or to the host activity when that activity implements
 * DialogInterface.OnClickListener.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * Argument keys read in onCreateDialog; MONTH is zero-based as in Calendar, and the two
	 * millisecond bounds are epoch times passed to DatePicker.setMinDate and setMaxDate.
	 */
	public static final String YEAR = "YearDatePickerFragment";
	public static final String MONTH = "MonthDatePickerFragment";
    public static final String DAY_OF_MONTH = "DayOfMonthDatePickerFragment";
    public static final String DATA_MINIMA_MILISEGUNDOS = "DataMinimoMilisegundosDatePickerFragment";
    public static final String DATA_MAXIMA_MILISEGUNDOS = "DataMaximaMilisegundosDatePickerFragment";
    public static final String BOTAO_CANCELAR_TEXTO = "BotaoCancelarTextoDatePickerFragment";
    public static final String EXIBIR_BOTAO_CANCELAR = "ExibirBotaoCancelarDatePickerFragment";
    public static final String DATA = "YearDataDatePickerFragment";
	private DialogInterface.OnClickListener listener;
	private DatePickerDialog datePicker;
    /**
     * Currently selected date, with the month zero-based; the nested dialog updates these on every
     * change and the save button reads them.
     */
    private int ano;
    private int mes;
    private int dia;
	/**
	 * Zero, the value when no argument is given, means no bound; see aplicarMinMax.
	 */
	private long dataMinimaMilisegundos;
	private long dataMaximaMilisegundos;
	private String botaoCancelarTexto;
	private boolean exibirBotaoCancelar = true;

	public DatePickerFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar calendario = Calendar.getInstance();
		int anoAtual = calendario.get(Calendar.YEAR);
		int mesAtual = calendario.get(Calendar.MONTH);
		int diaAtual = calendario.get(Calendar.DAY_OF_MONTH);
        // Today fills in each date part missing from the arguments, so passing only YEAR = 2020
        // opens on today's month and day in 2020.
        this.ano = anoAtual;
        this.mes = mesAtual;
        this.dia = diaAtual;
		this.botaoCancelarTexto = getString(R.string.botao_cancelar);

		if (getArguments() != null) {
			if (getArguments().containsKey(YEAR))
                ano = getArguments().getInt(YEAR);
			if (getArguments().containsKey(MONTH))
                mes = getArguments().getInt(MONTH);
			if (getArguments().containsKey(DAY_OF_MONTH))
                dia = getArguments().getInt(DAY_OF_MONTH);
            if (getArguments().containsKey(DATA_MINIMA_MILISEGUNDOS))
                dataMinimaMilisegundos = getArguments().getLong(DATA_MINIMA_MILISEGUNDOS);
            if (getArguments().containsKey(DATA_MAXIMA_MILISEGUNDOS))
            	dataMaximaMilisegundos = getArguments().getLong(DATA_MAXIMA_MILISEGUNDOS);
            if (getArguments().containsKey(BOTAO_CANCELAR_TEXTO))
                botaoCancelarTexto = getArguments().getString(BOTAO_CANCELAR_TEXTO);
            if (getArguments().containsKey(EXIBIR_BOTAO_CANCELAR))
            	exibirBotaoCancelar = getArguments().getBoolean(EXIBIR_BOTAO_CANCELAR);
		}
        // Create a new instance of DatePickerDialog and return it
        datePicker = new MyDatePickerDialog(getActivity(), this, ano,
				mes, dia);
		// This must run after construction because mDatePicker is assigned inside the nested
		// dialog's constructor, which also reads ano, mes and dia, so those are set above first.
		aplicarMinMax();
		datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.botao_salvar), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
                // java.util.Date counts years from 1900, so a picked 2024 becomes 124; the time of
                // day is fixed at 05:00 local time.
                Date data = new Date(ano - 1900, mes, dia, 5, 0, 0);
                getActivity().getIntent().putExtra(DATA, data);
                // A target fragment takes precedence; the activity listener hears the save only
                // when no target is set, and nobody is notified if neither exists.
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                } else {
                    if (listener != null)
                        listener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
		    }
		});
		// When the cancel button is shown, it uses the argument text if one was given and the
		// botao_cancelar string otherwise.
		if (this.exibirBotaoCancelar) {
			datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, botaoCancelarTexto, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
					if (getTargetFragment() != null) {
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
					} else {
						if (listener != null)
							listener.onClick(getDialog(), Activity.RESULT_CANCELED);
					}
				}
			});
		}

		return datePicker;
	}

	/**
	 * Bounds of zero or less are skipped. The cast holds because onCreateDialog always builds a
	 * MyDatePickerDialog before calling this.
	 */
	public void aplicarMinMax() {
		if (dataMinimaMilisegundos > 0)
			((MyDatePickerDialog) datePicker).mDatePicker.setMinDate(dataMinimaMilisegundos);
		if (dataMaximaMilisegundos > 0)
			((MyDatePickerDialog) datePicker).mDatePicker.setMaxDate(dataMaximaMilisegundos);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		this.ano = year;
		this.mes = month;
		this.dia = day;
	}
	
	/**
	 * A non-static inner class, so its callbacks write straight into the enclosing fragment's date
	 * fields and it uses that fragment's getActivity.
	 */
	public class MyDatePickerDialog extends DatePickerDialog implements
			DatePickerDialog.OnDateSetListener {
		private DatePicker mDatePicker;

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);

			aplicarDatePicker();
		}

		/**
		 * Replaces the dialog's content with the datepicker_dialog layout and registers this
		 * dialog as the picker's change listener, so onDateChanged sees every scroll.
		 */
		public void aplicarDatePicker() {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View customView = inflater.inflate(R.layout.datepicker_dialog, null);
			// create your custom styled alert dialog using this view
			this.setView(customView);
			mDatePicker = (DatePicker) customView.findViewById(R.id.datePicker);
			mDatePicker.init(ano, mes, dia, this);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// The superclass handler runs first, then the fragment fields take the new date that
			// the save button will read.
			super.onDateChanged(view, year, month, day);
			ano = year;
			mes = month;
			dia = day;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			ano = year;
			mes = month;
			dia = day;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DialogInterface.OnClickListener)
			listener = (DialogInterface.OnClickListener) activity;	
	}

}

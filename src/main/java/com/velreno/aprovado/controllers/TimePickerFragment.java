package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Time picker that reports the chosen time to a target fragment through onActivityResult. Without
 * a target fragment, it reports to the host activity if that activity implements
 * DialogInterface.OnClickListener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    //region Constantes

    //Parâmetros usados pelo Activity
    public static final String HOUR_OF_DAY = "TimePickerFragmentHourOfDay";
    public static final String MINUTE = "TimePickerFragmentMinute";
    public static final String BOTAO_CANCELAR_TEXTO = "BotaoCancelarTextoTimePickerFragment";
    public static final String TIME_TO_DATE = "TimetoDateTimePickerFragment";

    //endregion Constantes

    //region Objetos

    private TimePickerDialog timePicker;
    private int hora;
    private int minuto;
    private String botaoCancelarTexto;
    private DialogInterface.OnClickListener listener;

    //endregion Objetos

    //region Construtores

    public TimePickerFragment() {
    }

    //endregion Construtores

    //region SobreCarga

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //quando o activity trata os botões do diálogo, ele é avisado no evento onClick
        if (activity instanceof DialogInterface.OnClickListener) {
            // Set only when the activity implements the interface. Otherwise, without a target
            // fragment, nothing is told of the result.
            listener = (DialogInterface.OnClickListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //busca a hora atual do sistema
        final Calendar calendar = Calendar.getInstance();
        // Every dialog creation starts from the current time and then applies the arguments. A
        // time stored earlier in hora and minuto is not reused.
        hora = calendar.get(Calendar.HOUR_OF_DAY);
        minuto = calendar.get(Calendar.MINUTE);
        botaoCancelarTexto = getString(R.string.botao_cancelar);

        //atualiza a hora e minuto que será mostrada no componente caso tenha sido passado algum parâmetro
        if (getArguments() != null) {
            if (getArguments().containsKey(HOUR_OF_DAY)) {
                hora = getArguments().getInt(HOUR_OF_DAY);
            }
            if (getArguments().containsKey(MINUTE)) {
                minuto = getArguments().getInt(MINUTE);
            }
            if (getArguments().containsKey(BOTAO_CANCELAR_TEXTO)) {
                botaoCancelarTexto = getArguments().getString(BOTAO_CANCELAR_TEXTO);
            }
        }

        //Cria o fragmento de hora não esquecendo de atribuir a própria classe como o manipulador de hora selecionada
        timePicker = new TimePickerDialog(getActivity(), this, hora, minuto, DateFormat.is24HourFormat(getActivity()));
        // Replaces the default negative button so that cancelling also notifies the target
        // fragment or the activity.
        timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, botaoCancelarTexto, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                //controla o evento de cancelar quando existe um fragmento alvo
                if (getTargetFragment() != null) {
                    //chama o método onActivityResult e com parâmetro RESULT_CANCELED
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                } else {
                    //sem fragmento alvo, o activity é avisado do cancelamento
                    if (listener != null) {
                        // Activity.RESULT_CANCELED is 0, the value UsuarioPerfil.onClick treats as
                        // cancel.
                        listener.onClick(getDialog(), Activity.RESULT_CANCELED);
                    }
                }
            }
        });

        return timePicker;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hora = hourOfDay;
        minuto = minute;

        // Keeps today's date and the current seconds and replaces only hour and minute, in local
        // time. Choosing 14:05 at 09:30:42 gives today at 14:05:42.
        Date date = new Date();
        date.setHours(hora);
        date.setMinutes(minuto);

        // The extra is written into the host activity's own Intent, so it stays there after the
        // dialog closes. A later cancel passes that same Intent.
        Intent intent = getActivity().getIntent();
        intent.putExtra(TIME_TO_DATE, date);

        if (getTargetFragment() != null) {
            //chama o método onActivityResult e com parâmetro RESULT_OK
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            //sem fragmento alvo, o activity é avisado da hora selecionada
            if (listener != null) {
                // RESULT_OK is -1, the same value as DialogInterface.BUTTON_POSITIVE, so the
                // activity handles it as a positive button.
                listener.onClick(getDialog(), Activity.RESULT_OK);
            }
        }
    }

    //endregion Sobrecarga
}

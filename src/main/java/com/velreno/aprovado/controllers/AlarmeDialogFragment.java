/*
 * Shows a dialog where the user schedules an alarm either at a clock time or after a duration
 * picked from a list, and reports the choice back. The arguments seed the state fields
 * possuiAlarme, tipoAlarme, duracao and alarmeData, along with the radio buttons, time button and
 * spinner. The time button opens TimePickerFragment, whose result returns through onActivityResult
 * with request code 4 and updates those same fields. On save the fields become extras on the host
 * activity's intent, and the target fragment is notified, or else a host activity implementing
 * DialogInterface.OnClickListener. tipoAlarme is 0 for no alarm, 1 for a duration and 2 for a
 * clock time.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.AlarmeDuracao;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmeDialogFragment extends DialogFragment {
    /**
     * POSSUI_ALARME and ALARME_TIPO are read from the arguments and also written as result extras.
     * ALARME_DURACAO and ALARME_DATA_HORA are only written. ALARME_HORA, ALARME_MINUTO and the
     * DURACAO_* keys are only read.
     */
    public static final String ALARME_TIPO = "AlarmeTipoAlarmeDialogFragment";
    public static final String POSSUI_ALARME = "PossuiAlarmeAlarmeDialogFragment";
    public static final String ALARME_DURACAO = "AlarmeDuracaoAlarmeDialogFragment";
    public static final String ALARME_DATA_HORA = "AlarmeDataHoraAlarmeDialogFragment";
    public static final String ALARME_HORA = "AlarmeHoraAlarmeDialogFragment";
    public static final String ALARME_MINUTO = "AlarmeMinutoAlarmeDialogFragment";
    public static final String DURACAO_HORA = "DuracaoHoraSelecionadaAlarmeDialogFragment";
    public static final String DURACAO_MINUTO = "DuracaoMinutoSelecionadaAlarmeDialogFragment";
    public static final String DURACAO_SEGUNDO = "DuracaoSegundoSelecionadaAlarmeDialogFragment";
    private View vwTela;
    private Boolean possuiAlarme;
    private Duracao duracao;
    private DataCalendario alarmeData;
    private int tipoAlarme;
    private RadioButton rbAlarmeHorario;
    private RadioButton rbAlarmeDuracao;
    private Button btnAlarmeHorario;
    private Spinner spAlarmeDuracao;
    private LinearLayout btnAlarmePermissao;
    private TextView tvAlarmeBomFuncionamento;
    private DialogInterface.OnClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);
        // Pega o layout-inflater e infla o layout na view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        vwTela = inflater.inflate(R.layout.alarme_dialog, null);

        // These are defaults set before the arguments are read. alarmeData starts at the current
        // moment so that ALARME_HORA and ALARME_MINUTO land on today's date, and it is set to null
        // below when no hour is given.
        possuiAlarme = false;
        alarmeData = new DataCalendario(Calendar.getInstance());

        // Inflate e configura a caixa de diálogo
        builder.setView(vwTela)
                .setTitle(R.string.alarme_agendar)
                .setPositiveButton(R.string.botao_salvar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result extras go into the host activity's own intent, and that same
                        // intent object is handed to the target fragment, so the receiver reads
                        // them from there rather than from a new Intent.
                        Intent mIntent = getActivity().getIntent();
                        Duracao duracaoSelecionada = null;
                        if (rbAlarmeDuracao.isChecked()) {
                            possuiAlarme = false;

                            AlarmeDuracao alarmeDuracao = (AlarmeDuracao) spAlarmeDuracao.getItemAtPosition(spAlarmeDuracao.getSelectedItemPosition());
                            // Position 0 counts as no alarm even when it holds an item, so a
                            // duration is saved only for positions from 1 upward.
                            if (spAlarmeDuracao.getSelectedItemPosition() > 0 && alarmeDuracao != null){
                                duracaoSelecionada = alarmeDuracao.getDuracao();
                                possuiAlarme = true;
                                tipoAlarme = 1;
                            } else {
                                tipoAlarme = 0;
                            }
                        } else {
                            // Without a time picked here or loaded as tipoAlarme 2, no alarm is
                            // saved.
                            if (tipoAlarme != 2) {
                                possuiAlarme = false;
                                tipoAlarme = 0;
                            }
                            // A clock time already past is moved to the next day: at 14:00 a
                            // chosen 08:00 becomes 08:00 tomorrow, while 16:00 stays today.
                            // alarmeData is still sent when tipoAlarme was reset to 0.
                            if (alarmeData != null && alarmeData.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()){
                                alarmeData = alarmeData.addDays(1);
                            }
                        }

                        mIntent.putExtra(POSSUI_ALARME, possuiAlarme);
                        // duracaoSelecionada is null unless a duration was chosen, and alarmeData
                        // may be null when no time was ever set.
                        mIntent.putExtra(ALARME_DURACAO, duracaoSelecionada);
                        mIntent.putExtra(ALARME_DATA_HORA, alarmeData);
                        mIntent.putExtra(ALARME_TIPO, tipoAlarme);

                        // A target fragment takes precedence, and the activity listener is used
                        // only when there is none.
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                    getActivity().getIntent());
                        } else if (listener != null){
                            listener.onClick(getDialog(), Dialog.BUTTON_POSITIVE);
                        }
                    }
                })
                .setNegativeButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED,
                                    getActivity().getIntent());
                        } else if (listener != null){
                            // The listener receives which = 0 here, unlike Dialog.BUTTON_POSITIVE
                            // on save, and no extras are written, so the receiver tells delete
                            // from save by this value.
                            listener.onClick(getDialog(), 0);
                        }
                    }
                });

        // getArguments() is used without a null check, so the dialog must be shown with an
        // arguments Bundle, even an empty one.
        if (getArguments().containsKey(POSSUI_ALARME)) {
            possuiAlarme = getArguments().getBoolean(POSSUI_ALARME);
        }

        // Duration parts that are absent keep the values Duracao's constructor gives. The filled
        // Duracao is used only to find the matching spinner key below.
        duracao = new Duracao();
        if (getArguments().containsKey(DURACAO_HORA)) {
            duracao.setHora(getArguments().getInt(DURACAO_HORA));
        }
        if (getArguments().containsKey(DURACAO_MINUTO)) {
            duracao.setMinuto(getArguments().getInt(DURACAO_MINUTO));
        }
        if (getArguments().containsKey(DURACAO_SEGUNDO)) {
            duracao.setSegundo(getArguments().getInt(DURACAO_SEGUNDO));
        }
        // ALARME_MINUTO applies only when ALARME_HORA is present. Without an hour the time is
        // null, so the time button shows the not-defined text and the picker opens without preset
        // values.
        if (getArguments().containsKey(ALARME_HORA)) {
            alarmeData.setHours(getArguments().getInt(ALARME_HORA));
            if (getArguments().containsKey(ALARME_MINUTO)) {
                alarmeData.setMinutes(getArguments().getInt(ALARME_MINUTO));
            }
        } else {
            alarmeData = null;
        }
        if (getArguments().containsKey(ALARME_TIPO)) {
            tipoAlarme = getArguments().getInt(ALARME_TIPO);
        }

        // This is the key of the list entry that matches the loaded duration; null means nothing
        // is preselected.
        String chaveAlarme = AlarmeDuracao.obterChaveAlarme(duracao);

        rbAlarmeHorario = vwTela.findViewById(R.id.rbAlarmeHorario);
        rbAlarmeDuracao = vwTela.findViewById(R.id.rbAlarmeDuracao);
        btnAlarmeHorario = vwTela.findViewById(R.id.btnAlarmeHorario);

        spAlarmeDuracao = vwTela.findViewById(R.id.spAlarmeDuracao);
        btnAlarmePermissao = vwTela.findViewById(R.id.btnAlarmePermissao);
        tvAlarmeBomFuncionamento = vwTela.findViewById(R.id.tvAlarmeBomFuncionamento);

        /** aplicando link de orientação */
        String sText = getString(R.string.alarme_dialog_permissao_bom_funcionamento);
        // The string must contain "{0}"; otherwise the start becomes -1 and setSpan throws. The
        // span starts at the placeholder and runs for the length of the link text. For example,
        // placeholder at index 10 and link length 8 give span [10, 18).
        int indexOfLink = sText.indexOf("{0}");
        String strText = sText.replace("{0}", getString(R.string.alarme_dialog_permissao_bom_funcionamento_veja_aqui));
        final ForegroundColorSpan color=new ForegroundColorSpan(getContext().getColor(R.color.link));
        final SpannableStringBuilder sbrTitulo = new SpannableStringBuilder(strText);
        int tamanhoSpam = getString(R.string.alarme_dialog_permissao_bom_funcionamento_veja_aqui).length() + indexOfLink;
        sbrTitulo.setSpan(color, indexOfLink, tamanhoSpam, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbrTitulo.setSpan(new StyleSpan(Typeface.BOLD), indexOfLink, tamanhoSpam, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAlarmeBomFuncionamento.setText(sbrTitulo);
        btnAlarmePermissao.setOnClickListener(new View.OnClickListener() {
            private AlarmePermissoesDialog dlAlarmePermissao;

            @Override
            public void onClick(View view) {
                dlAlarmePermissao = new AlarmePermissoesDialog();
                dlAlarmePermissao.setCancelable(true);
                dlAlarmePermissao.show(getActivity().getSupportFragmentManager(), getString(R.string.alarme));
            }
        });
        /** fim link de orientação config. alarme */

        try {
            // Any exception from removing the button's state animator is ignored, so building the
            // dialog continues.
            btnAlarmeHorario.setStateListAnimator(null);
        } catch (Exception e){
        }
        // The radio buttons only swap which control is visible. The alarm type is decided on save
        // from rbAlarmeDuracao.isChecked().
        rbAlarmeHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAlarmeHorario.setVisibility(View.VISIBLE);
                spAlarmeDuracao.setVisibility(View.GONE);
            }
        });
        rbAlarmeDuracao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAlarmeHorario.setVisibility(View.GONE);
                spAlarmeDuracao.setVisibility(View.VISIBLE);
            }
        });

        btnAlarmeHorario.setText(getString(R.string.alarme_nao_definido));
        btnAlarmeHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the time picker with this dialog as target and request code 4, which
                // onActivityResult checks. The current hour and minute are passed only when a time
                // exists.
                DialogFragment dialog = new TimePickerFragment();
                Bundle args = new Bundle();
                if (alarmeData != null){
                    args.putInt("TimePickerFragmentHourOfDay", alarmeData.getHours());
                    args.putInt("TimePickerFragmentMinute", alarmeData.getMinutes());
                }
                args.putString("BotaoCancelarTextoTimePickerFragment", getString(R.string.botao_excluir));
                dialog.setArguments(args);
                dialog.setCancelable(true);
                dialog.setTargetFragment(AlarmeDialogFragment.this, 4);
                dialog.show(getFragmentManager(), "timePicker");
            }
        });

        /** configurando spinner */
        ArrayList arrAlarmeDuracoes = AprovadoConfiguracao.getInstance().getAlarmeDuracoes();

        // The configured list is untyped, and its entries are cast to AlarmeDuracao both here and
        // in the preselection loop.
        ArrayAdapter<AlarmeDuracao> dataAdapter = new ArrayAdapter<AlarmeDuracao>(getActivity(), android.R.layout.simple_spinner_item, arrAlarmeDuracoes);

        // Specify the layout to use when the list of choices appears
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAlarmeDuracao.setAdapter(dataAdapter);

        // Type 2 starts on the time button, showing the stored time or the not-defined text. Any
        // other type starts on the spinner and selects the first entry whose key equals
        // chaveAlarme. If none matches, the spinner keeps its default first position, which saving
        // treats as no alarm.
        if (tipoAlarme == 2){
            rbAlarmeHorario.setChecked(true);
            if (alarmeData == null) {
                btnAlarmeHorario.setText(getString(R.string.alarme_nao_definido));
            } else {
                btnAlarmeHorario.setText(UtilitarioAplicacao.converterHoraMinuto(alarmeData, getActivity()));
            }
            btnAlarmeHorario.setVisibility(View.VISIBLE);
            spAlarmeDuracao.setVisibility(View.GONE);

        } else {
            rbAlarmeDuracao.setChecked(true);
            btnAlarmeHorario.setVisibility(View.GONE);
            spAlarmeDuracao.setVisibility(View.VISIBLE);
            if (chaveAlarme != null){
                for (int i=0; i < arrAlarmeDuracoes.size(); i++){
                    AlarmeDuracao item = (AlarmeDuracao) arrAlarmeDuracoes.get(i);
                    if (item != null && item.getChave() != null && item.getChave().equals(chaveAlarme)){
                        spAlarmeDuracao.setSelection(i); // Selecciona item
                        break;
                    }
                }
            }
        }
        /** configurando spinner */

        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the result of the time picker opened above. OK puts the picked hour and minute
        // on today's date with seconds zeroed and marks a type-2 alarm, which the past-time check
        // on save may move to tomorrow. Cancel clears the time and the alarm. Other result codes
        // change nothing.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                Date timeSelecionada = (Date) data.getSerializableExtra("TimetoDateTimePickerFragment");
                alarmeData = new DataCalendario(Calendar.getInstance());
                alarmeData.setHours(timeSelecionada.getHours());
                alarmeData.setMinutes(timeSelecionada.getMinutes());
                alarmeData.setSeconds(0);

                possuiAlarme = true;
                tipoAlarme = 2;

                btnAlarmeHorario.setText(UtilitarioAplicacao.converterHoraMinuto(alarmeData, getActivity()));

            } else if (resultCode == Activity.RESULT_CANCELED) {
                alarmeData = null;

                possuiAlarme = false;
                tipoAlarme = 0;

                btnAlarmeHorario.setText(getString(R.string.alarme_nao_definido));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity implementing DialogInterface.OnClickListener becomes the fallback
        // receiver for both buttons when no target fragment is set.
        if (activity instanceof DialogInterface.OnClickListener){
            listener = (DialogInterface.OnClickListener) activity;
        }
    }
}

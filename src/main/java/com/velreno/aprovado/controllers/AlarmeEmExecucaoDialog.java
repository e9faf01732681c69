/*
 * Shows the dialog for an alarm that is going off: it rebuilds an Alarme from the arguments and
 * uses its scheduled time to decide whether to ring. If the alarm is less than three minutes late,
 * it plays the configured sound and, when vibration is enabled, starts a repeating vibration cycle
 * through vibrar(); a later alarm only gets a close button. The vibrator lives in the shared
 * AprovadoAplicacao instance, and vibrar() and its delayed callbacks continue only while that
 * field is non-null. The positive button and onDestroy both cancel the alarm through
 * AlarmeNovoManager and stop it through AprovadoAplicacao.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.service.AlarmeNovoManager;

import java.util.Calendar;

public class AlarmeEmExecucaoDialog extends DialogFragment {
    public static final String ANOTACOES = "AnotacoesAlarmeEmExecucaoDialog";
    public static final String MATERIA = "MateriaAlarmeEmExecucaoDialog";
    public static final String CONTEUDO = "ConteudoAlarmeEmExecucaoDialog";
    public static final String ID = "IdAlarmeEmExecucaoDialog";
    public static final String JA_DISPAROU = "JaDisparouAlarmeEmExecucaoDialog";
    public static final String HORA = "HoraAlarmeEmExecucaoDialog";
    public static final String MINUTO = "MinutoAlarmeEmExecucaoDialog";
    public static final String DATA_MILISEGUNDOS = "DataMilisegundosAlarmeEmExecucaoDialog";

    private View vwTela;
    private TextView tvHorario;

    private Alarme alarme;
    private ConfiguracoesGerais configuracoesGerais;

    private DialogInterface.OnClickListener listener;

    /**
     * Counts the vibration cycles started. It is reset in onCreateDialog and compared with
     * AprovadoConfiguracao.QUANTIDADE_TENTATIVAS_ALARME before each repeat.
     */
    int quantidadeTentativas = 0;
    int tempoMaximoParaTocar = 180000; // 3 min

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        vwTela = inflater.inflate(R.layout.alarme_emexecucao_dialog, null);

        alarme = new Alarme();
        configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();

        /** recuperando views */
        tvHorario = vwTela.findViewById(R.id.tvHorario);
        quantidadeTentativas = 0;
        /** fim recuperando views */
        Bundle bundle = getArguments();
        // With no arguments the Alarme keeps its constructor defaults. A DATA_MILISEGUNDOS of zero
        // or less, or none at all, leaves the alarm without a scheduled time.
        if (bundle != null) {
            if (getArguments().containsKey(ID)) {
                alarme.setId(getArguments().getInt(ID, 0));
            }
            if (getArguments().containsKey(MATERIA)) {
                alarme.setMateriaTexto(getArguments().getString(MATERIA));
            }
            if (getArguments().containsKey(CONTEUDO)) {
                alarme.setConteudoTexto(getArguments().getString(CONTEUDO));
            }
            if (getArguments().containsKey(ANOTACOES)) {
                alarme.setAnotacoes(getArguments().getString(ANOTACOES));
            }
            if (getArguments().containsKey(HORA)) {
                alarme.setHora(getArguments().getInt(HORA, 0));
            }
            if (getArguments().containsKey(MINUTO)) {
                alarme.setMinuto(getArguments().getInt(MINUTO, 0));
            }
            if (getArguments().containsKey(DATA_MILISEGUNDOS)) {
                if (getArguments().getLong(DATA_MILISEGUNDOS, 0) > 0) {
                    alarme.setDataHora(new DataCalendario(getArguments().getLong(DATA_MILISEGUNDOS, 0)));
                } else {
                    alarme.setDataHora(null);
                }
            } else {
                alarme.setDataHora(null);
            }
        }

        DataCalendario dataAlarme = alarme.getDataHora();
        Calendar currentDateTime = Calendar.getInstance();
        long timeLength = 0;
        // timeLength is how late the alarm is, in milliseconds. With no scheduled time it stays 0,
        // and a future time gives a negative value, so both cases ring. For example, scheduled at
        // 10:00 and now 10:02 gives 120000, below 180000, so it rings; at 10:04, 240000 skips the
        // sound and shows the close text.
        if (dataAlarme != null) {
            timeLength = currentDateTime.getTimeInMillis() - dataAlarme.getTimeInMillis();
        }

        tvHorario.setText(R.string.alarme_em_execucao_dialog_descricao);

        String sTexto = getString(R.string.alarme_desligar);
        if (timeLength < this.tempoMaximoParaTocar) {
            this.configuracoesGerais.tocarAlarmeSom(getActivity());
            if (this.configuracoesGerais.getAlarmeVibrarLigado()){
                // A vibrator left from an earlier alarm is cancelled before the shared field is
                // replaced, so the earlier pattern stops.
                if (AprovadoAplicacao.getInstance().alarmeVibrator != null){
                    AprovadoAplicacao.getInstance().alarmeVibrator.cancel();
                }
                AprovadoAplicacao.getInstance().alarmeVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrar();
            }
            Log.i("[Alarme]", "AlarmeEmExecucaoDialog - tocou alarme " + String.valueOf(timeLength));
        } else {
            sTexto = getString(R.string.botao_fechar);
            Log.i("[Alarme]", "AlarmeEmExecucaoDialog - ignorou alarme");
        }

        // Inflate e configura a caixa de di√°logo
        builder.setView(vwTela)
                .setTitle(R.string.alarme)
                .setPositiveButton(sTexto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The alarm is cancelled and stopped before the caller is notified. The
                        // target fragment gets RESULT_OK; otherwise an activity implementing the
                        // listener gets BUTTON_POSITIVE.
                        AlarmeNovoManager.cancelarAlarme(getActivity(), alarme);
                        AprovadoAplicacao.getInstance().desligarAlarme(getActivity());
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                    getActivity().getIntent());
                        } else if (listener != null){
                            listener.onClick(getDialog(), Dialog.BUTTON_POSITIVE);
                        }
                    }
                });
        return builder.create();
    }

    public void vibrar(){

        // With repeat index 1 in createWaveform, the first 500 ms is an initial pause. The pattern
        // then loops from the first vibration, alternating 500 ms on and off until cancelled.
        long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500}; // OFF/ON/OFF/ON...

        if (AprovadoAplicacao.getInstance().alarmeVibrator != null){
            AprovadoAplicacao.getInstance().alarmeVibrator.vibrate(VibrationEffect.createWaveform(pattern, 1));
            // Each cycle vibrates for 10 s, cancels, waits 60 s and starts again while the
            // vibrator field is non-null and the count is at most the limit. The count rises
            // before the check, so vibration starts at most limit + 1 times: with a limit of 2,
            // the checks 1<=2 and 2<=2 pass and 3<=2 ends it.
            quantidadeTentativas++;
            final Handler handler = new Handler();
            final int DELAY = 10000; // missliseconda - 10 segundos

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AprovadoAplicacao.getInstance().alarmeVibrator != null) {
                        AprovadoAplicacao.getInstance().alarmeVibrator.cancel();
                        final Handler handler = new Handler();
                        final int DELAY = 60000; // missliseconda - 60 segundos

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AprovadoAplicacao.getInstance().alarmeVibrator != null && quantidadeTentativas <= AprovadoConfiguracao.QUANTIDADE_TENTATIVAS_ALARME) {
                                    vibrar();
                                }
                            }
                        }, DELAY);
                    }
                }
            }, DELAY);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogInterface.OnClickListener){
            listener = (DialogInterface.OnClickListener) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs however the dialog closes, so the alarm stops even without a button tap; after a
        // tap the same two calls simply run again.
        AlarmeNovoManager.cancelarAlarme(getActivity(), alarme);
        AprovadoAplicacao.getInstance().desligarAlarme(getActivity());
    }
}

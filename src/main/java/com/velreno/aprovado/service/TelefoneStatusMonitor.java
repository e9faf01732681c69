/*
 * Pauses the running study timer when a phone call goes off-hook. Only that state acts, and only
 * when the auto-pause setting is on and the application's active activity is running, unpaused and
 * has a timer start. In that case the time elapsed since that start is stored as the activity's
 * duration, the activity is marked paused, and it is saved back through the application singleton.
 */
package com.velreno.aprovado.service;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.Duracao;

import java.util.Calendar;

public class TelefoneStatusMonitor extends PhoneStateListener {

    Context context;

    public TelefoneStatusMonitor(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://  0
                //Nenhuma atividade de chamada
                break;
            case TelephonyManager.CALL_STATE_RINGING://      1
                //A chamada está tocando
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://      2
                //A chamada está em andamento
                ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
                if (configuracoesGerais != null && configuracoesGerais.getLigacaoPausarCronometroAutomaticLigado()) {
                    Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(context);
                    if (atividadeAtiva != null && atividadeAtiva.getIsAtiva() && !atividadeAtiva.getIsPausado() && atividadeAtiva.getDataInicioCronometro() != null) {
                        //Pausando o cronometro
                        Calendar dateTime = Calendar.getInstance();
                        // Elapsed wall-clock time from the timer start to the off-hook moment; a
                        // timer started at 10:00:00 with a call answered at 10:25:00 gives
                        // 1,500,000 ms, which replaces the stored duration.
                        long milliseconds = dateTime.getTimeInMillis() - atividadeAtiva.getDataInicioCronometro().getTimeInMillis();
                        atividadeAtiva.setDuracao(new Duracao(milliseconds));
                        atividadeAtiva.setIsPausado(true);
                        AprovadoAplicacao.getInstance().setAtividadeAtiva(atividadeAtiva, context);
                    }
                }
                break;
        }
    }
}

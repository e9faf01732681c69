/*
 * Schedules and cancels the exact alarm that later fires AlarmeNovoBroadcastReceiver.
 * createPendingIntent packs an Alarme into a broadcast PendingIntent under the extra keys declared
 * here, which the receiver and AlarmeAntigoService read back. agendarAlarme always cancels the
 * previous PendingIntent before registering the new one with AlarmManager. Because every call uses
 * the request code NOTIFICACAO_ALARME_ID and the same receiver intent, at most one alarm from this
 * class is pending at a time.
 */
package com.velreno.aprovado.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.MensagemListener;
import com.velreno.aprovado.models.entities.Alarme;

public class AlarmeNovoManager {
    // Constantes
    public static final String ID = "IdAlarmeManager";
    public static final String MATERIA = "MateriaAlarmeManager";
    public static final String CONTEUDO = "ConteudoAlarmeManager";
    public static final String ANOTACOES = "AnotacoesAlarmeManager";
    public static final String HORA = "HoraAlarmeManager";
    public static final String MINUTO = "MinutoAlarmeManager";
    public static final String TIPO = "TipoAlarmeManager";
    public static final String POSSUI_REPETICAO = "PossuiRepeticaoAlarmeManager";
    public static final String DATA_MILISEGUNDOS = "DataMilisegundosAlarmeManager";

    // O ID da notificação que pode ser usado para atualizar ou remover a notificação
    public static int NOTIFICATION_ID = AprovadoAplicacao.NOTIFICACAO_ALARME_ID;

    /**
     * AlarmManager.cancel matches by request code and intent filter equality, ignoring extras, so
     * any alarm scheduled here is removed whatever itemAlarme contains.
     */
    public static void cancelarAlarme(Context context, Alarme itemAlarme) {
        PendingIntent pendingIntent = createPendingIntent(context, AprovadoAplicacao.NOTIFICACAO_ALARME_ID, itemAlarme);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.i("[Alarme]", "AlarmeNovoManager cancelarAlarme");
    }

    public static void cancel(Context context, int identificador) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(identificador);
    }

    public static boolean agendarAlarme(Context context, Alarme itemAlarme) {
        // The old alarm is cancelled first, so it stays cancelled even when the permission branch
        // below schedules nothing.
        cancelarAlarme(context, itemAlarme);
        Log.i("[Alarme]","AlarmeNovoManager - agendarAlarme");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context,  AprovadoAplicacao.NOTIFICACAO_ALARME_ID, itemAlarme);
        boolean condicaoSatisfeita = true;
        // A data da intenção de repetição foi configurada, portanto, defina o alarme para ser acionado em uma data especificada
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(alarmManager.canScheduleExactAlarms()){
                // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time from
                // getDataHora, waking the device even in Doze.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, itemAlarme.getDataHora().getTimeInMillis(), pendingIntent);
            }
            else{
                //Solicitar permissão para alarme exato
                String msg = context.getString(R.string.mensagem_perm_necessaria_alarme);
                // Only confirmation does anything: it sets isVerificandoPermissaoAlarme and opens
                // the system screen where the user can allow exact alarms; cancel and deny are
                // no-ops.
                UtilitarioAplicacao.getInstance().publicarMensagemComListener(msg, context, new MensagemListener() {
                    @Override
                    public void confirmouMensagem() {
                        AprovadoAplicacao.getInstance().isVerificandoPermissaoAlarme = true;
                        //Solicitar permissão
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        context.startActivity(intent);
                    }

                    @Override
                    public void cancelouMensagem() {
                    }

                    @Override
                    public void negouMensagem() {
                    }
                }, false);
                // false tells the caller that no alarm was scheduled in this call; nothing here
                // retries it later.
                condicaoSatisfeita = false;
            }
        }
        else{
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, itemAlarme.getDataHora().getTimeInMillis(), pendingIntent);
        }
        Log.i("[Alarme]","AlarmeNovoManager - agendarAlarme - agendado");
        return condicaoSatisfeita;
    }

    private static PendingIntent createPendingIntent(Context context, int alarmId, Alarme itemAlarme) {
        PendingIntent p = null;
        try {
            Intent intent = new Intent(context, AlarmeNovoBroadcastReceiver.class);
            // Side effect: the passed alarm's id is overwritten with alarmId, which both callers
            // here pass as NOTIFICACAO_ALARME_ID.
            itemAlarme.setId(alarmId);
            intent.putExtra(AlarmeNovoManager.ID, alarmId);
            intent.putExtra(AlarmeNovoManager.MATERIA, itemAlarme.getMateriaTexto());
            intent.putExtra(AlarmeNovoManager.CONTEUDO, itemAlarme.getConteudoTexto());
            intent.putExtra(AlarmeNovoManager.ANOTACOES, itemAlarme.getAnotacoes());
            intent.putExtra(AlarmeNovoManager.HORA, itemAlarme.getHora());
            intent.putExtra(AlarmeNovoManager.MINUTO, itemAlarme.getMinuto());
            intent.putExtra(AlarmeNovoManager.TIPO, itemAlarme.getTipo());
            intent.putExtra(AlarmeNovoManager.DATA_MILISEGUNDOS, itemAlarme.getDataHora().getTimeInMillis());
            intent.putExtra(AlarmeNovoManager.POSSUI_REPETICAO, itemAlarme.getPossuiRepeticao());
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
            // these, so the newest alarm data wins.
            p = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        catch(Exception erro){
        }
        // Null when any step above throws, for example when the alarm has no date; the exception
        // is swallowed.
        return p;
    }

    /**
     * Always true below Android 12; from Android 12 it returns AlarmManager's answer on
     * exact-alarm permission.
     */
    public static boolean verificarPemissaoAlarme(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }
}

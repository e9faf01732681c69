/*
 * Schedules the daily review reminder as a one-shot AlarmManager alarm aimed at
 * RevisaoNotificacaoEnviandoBroadcastReceiver. agendarNotificacaoRevisao first cancels any
 * existing alarm. It then stops if the user lacks the review product or has notifications off;
 * otherwise it gets the next occurrence of the hour and minute from gerandoDataHoraMinuto and sets
 * the alarm. Cancelling and scheduling both build their PendingIntent through createPendingIntent
 * with the same request code, so they address the same alarm.
 */
package com.velreno.aprovado.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;

import java.util.Calendar;

public class RevisaoNotificacaoAlarmManager{
    public static int NOTIFICATION_ID = AprovadoAplicacao.NOTIFICACAO_REVISAO_ID;

    /**
     * Extra keys put on the alarm intent; the receiver reads the id back under the same literal
     * string and acts only when it equals the review notification id.
     */
    public static final String ID = "IdRevisaoManager";
    public static final String HORA = "HoraRevisaoManager";
    public static final String MINUTO = "MinutoRevisaoManager";

    /**
     * Alarms are matched by component and request code, not by extras, so the hour and minute
     * passed here need not equal the scheduled ones. If createPendingIntent returned null, nothing
     * is cancelled but the log line is still written.
     */
    public static void cancelarAlarme(Context context, int Id, int Hora, int Minuto){
        PendingIntent pendingIntent = createPendingIntent(context, Id, Hora, Minuto);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        Log.i("[REVISAO]", "RevisaoNotificacaoAlarmManager cancelarAlarme");
    }

    public static void cancel (Context context, int Id){
        Log.i("[REVISAO]", "RevisaoNotificacaoAlarmManager cancel-todas-notificacoes");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Id);
    }

    public static void agendarNotificacaoRevisao(Context context, int Hora, int Minuto){
        //cancelar antes qualquer agendamento
        cancelarAlarme(context, AprovadoAplicacao.NOTIFICACAO_REVISAO_ID, Hora, Minuto);

        Log.i("[REVISAO]", "RevisaoNotificacaoAlarmManager - agendarNotificacao");
        // Returning here after the cancel above leaves no alarm at all, so the reminder stays off
        // until something schedules it again.
        if (!AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
            Log.i("[REVISAO]", "RevisaoNotificacaoAlarmManager - agendarNotificacao cancelada-sem-produto");
            return;
        }
        ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
        if (!configuracoesGerais.getNotificacaoReceberLigado()) {
            Log.i("[REVISAO]", "RevisaoNotificacaoAlarmManager - agendarNotificacao cancelada-configurado-para-nao-receber-notificacao");
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar time = gerandoDataHoraMinuto(context, Hora, Minuto);
        // The id extra is set to the review id, which is what lets the receiver's check in
        // onReceive pass.
        PendingIntent pendingIntent = createPendingIntent(context, AprovadoAplicacao.NOTIFICACAO_REVISAO_ID, Hora, Minuto);
        if (pendingIntent == null) {
            return;
        }

        // The alarm fires once, even in Doze, and exactly when exact alarms are permitted. Each delivery must schedule the next one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // On Android 12 and later without exact-alarm permission, the system may deliver this
            // alarm later than the requested minute.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        }
        Log.i("[Alarme]", "RevisaoNotificacaoAlarmManager - agendarNotificacao - agendado");
    }

    /**
     * Returns today at Hora:Minuto:00.000, or tomorrow at that time when the slot has passed or is
     * under about a minute away. For a 20:30 target, at 20:28 the test is 29 >= 30, false, so
     * today is used; at 20:29 it is 30 >= 30, true, so tomorrow is used.
     */
    private static Calendar gerandoDataHoraMinuto(Context context, int Hora, int Minuto){
        Calendar currentTime = Calendar.getInstance();
        long horaAtualEmMilliSec = currentTime.getTimeInMillis();
        if ((currentTime.get(Calendar.HOUR_OF_DAY) > Hora ||
                ((currentTime.get(Calendar.HOUR_OF_DAY) == Hora) && (currentTime.get(Calendar.MINUTE) + 1 >= Minuto)))){

            DataCalendario dataUltimaNotificacao = AprovadoAplicacao.getInstance().getDataUltimaNotificacaoRevisao(context);
            DataCalendario dataAtual = new DataCalendario(horaAtualEmMilliSec);
            // A missed slot triggers an immediate send only if a previous notification date is
            // stored and is not today; with no stored date nothing is sent.
            if (dataUltimaNotificacao != null && dataUltimaNotificacao.getDate() != dataAtual.getDate()) {
                RevisaoNotificacaoEnviandoBroadcastReceiver.enviandoNotificacao(context);
            }
            //setting schedule for the next day's alarm
            currentTime.add(Calendar.DATE, 1);
        }
        // Setting the fields after the optional add keeps the day chosen above and replaces only
        // the clock time; seconds and milliseconds are zeroed so the alarm falls on the minute.
        currentTime.set(Calendar.HOUR_OF_DAY, Hora);
        currentTime.set(Calendar.MINUTE, Minuto);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);

        Log.i("[REVISAO]", "RevisaoNotificacaoAlarmManager-agendado-dia-" +
                currentTime.get(Calendar.DAY_OF_MONTH) + "/" +
                (currentTime.get(Calendar.MONTH)+1) + "/" +
                currentTime.get(Calendar.YEAR) + " " +
                currentTime.get(Calendar.HOUR) + ":" + currentTime.get(Calendar.MINUTE));

        return currentTime;
    }

    /**
     * The request code is the id, so every call with the same id yields the same PendingIntent,
     * and FLAG_UPDATE_CURRENT refreshes its extras. Any exception yields null, which both callers
     * treat as nothing to cancel or schedule.
     */
    private static PendingIntent createPendingIntent(Context context, int Id, int Hora, int Minuto) {
        try {
            Intent intent = new Intent(context, RevisaoNotificacaoEnviandoBroadcastReceiver.class);
            intent.putExtra(ID, Id);
            intent.putExtra(HORA, Hora);
            intent.putExtra(MINUTO, Minuto);
            return PendingIntent.getBroadcast(context, Id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception ex) {
            return null;
        }
    }
}

/*
 * Schedules and cancels one-shot wake-up alarms for an Alarme. When one fires, the system starts
 * AlarmeService with the alarm's fields packed into the intent extras. agendarAlarme and
 * cancelarAlarme both build their PendingIntent through createPendingIntent, so the same alarm
 * gives a matching intent and the cancel reaches the scheduled one.
 */
package com.velreno.aprovado.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velreno.aprovado.models.entities.Alarme;

public class AlarmeManager extends BroadcastReceiver {

    /**
     * Extra keys shared with AlarmeService, which reads each one back with its own default when it
     * is missing.
     */
    public static final String ID = "IdAlarmeManager";
    public static final String MATERIA = "MateriaAlarmeManager";
    public static final String CONTEUDO = "ConteudoAlarmeManager";
    public static final String ANOTACOES = "AnotacoesAlarmeManager";
    public static final String HORA = "HoraAlarmeManager";
    public static final String MINUTO = "MinutoAlarmeManager";
    public static final String DATA_MILISEGUNDOS = "DataMilisegundosAlarmeManager";
    public static final String TIPO = "TipoAlarmeManager";
    public static final String POSSUI_REPETICAO = "PossuiRepeticaoAlarmeManager";


    @Override
    public void onReceive(Context context, Intent intent) {
        //e executado durante o alarme do sistema
    }

    public static void agendarAlarme(Context context, Alarme alarme){
        PendingIntent pIntent = createPendingIntent(context, alarme);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set lets the system defer
        // delivery slightly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarme.getDataHora().getTimeInMillis(), pIntent);
    }

    public static void cancelarAlarme(Context context, Alarme alarme){
        PendingIntent pIntent = createPendingIntent(context, alarme);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Matching compares the request code and the intent target but not the extras, so a
        // freshly built intent with the same id cancels the pending alarm.
        alarmManager.cancel(pIntent);
    }

    private static PendingIntent createPendingIntent(Context context, Alarme alarme){
        Intent intent = new Intent(context, AlarmeService.class);
        intent.putExtra(AlarmeManager.ID, alarme.getId());
        intent.putExtra(AlarmeManager.MATERIA, alarme.getMateriaTexto());
        intent.putExtra(AlarmeManager.CONTEUDO, alarme.getConteudoTexto());
        intent.putExtra(AlarmeManager.ANOTACOES, alarme.getAnotacoes());
        intent.putExtra(AlarmeManager.HORA, alarme.getHora());
        intent.putExtra(AlarmeManager.MINUTO, alarme.getMinuto());
        intent.putExtra(AlarmeManager.TIPO, alarme.getTipo());
        intent.putExtra(AlarmeManager.DATA_MILISEGUNDOS, alarme.getDataHora().getTimeInMillis());
        intent.putExtra(AlarmeManager.POSSUI_REPETICAO, alarme.getPossuiRepeticao());

        // The alarm id is the request code, so each id holds one pending alarm;
        // FLAG_UPDATE_CURRENT replaces the extras when the same id is scheduled again.
        return PendingIntent.getService(context, alarme.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

/*
 * Receives both the scheduled alarm broadcast and the dismiss-button broadcast for the alarm
 * notification. A broadcast with action ALARME_DESLIGAR clears the alarm state held by
 * AprovadoAplicacao and removes the notification. Otherwise an intent whose TIPO extra is 1 goes
 * to iniciarAlarmeSemService. That method rebuilds the Alarme from AlarmeNovoManager's extras,
 * stores it as the running alarm, plays sound and vibration and posts the notification directly
 * without a service. The dismiss button it builds targets this same receiver, which closes the
 * loop.
 */
package com.velreno.aprovado.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.service.ws.eventos.AlarmeEvent;

import org.greenrobot.eventbus.EventBus;

public class AlarmeNovoBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FirebaseCrashlytics.getInstance().log("AlarmeNovoBroadcastReceiver - onReceive");
        Log.i("[Alarme]",  "AlarmeNovoBroadcastReceiver - onReceive");

        String intentAction = intent.getAction();
        // The action is tested before the TIPO extra, so a dismiss broadcast is never treated as a
        // new alarm.
        if(intentAction!=null && intentAction.equals("ALARME_DESLIGAR")){
            //Desligar o alarme sem precisar setar o IsRecarregandoAplicacao como true
            AprovadoAplicacao.getInstance().setAlarmeDesligarAlarmeAtividadeEmExecucao(false);
            // NOTIFICATION_ID is the id under which both this receiver and AlarmeAntigoService
            // post the alarm notification, so whichever one posted it, the notification is
            // removed.
            cancel(context, AlarmeNovoManager.NOTIFICATION_ID);
            AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, context);
            Log.i("[Alarme]",  "AlarmeReceiver ALARME_DESLIGAR");
        }
        else if(intent != null && intent.getIntExtra(AlarmeNovoManager.TIPO, 0) > 0){
            // Only TIPO 1 starts an alarm; other positive values pass the check above and are then
            // dropped.
            if(intent.getIntExtra(AlarmeNovoManager.TIPO, 0) == 1) {
                //Versão sem service
                iniciarAlarmeSemService(context, intent);
            }
        }
    }

    private void iniciarAlarmeSemService(Context context, Intent intent){
        try{
            Log.i("[Alarme]",  "AlarmeNovoBroadcastReceiver-iniciarAlarmeSemService");
            Alarme alarme = new Alarme();
            alarme.setId(intent.getIntExtra(AlarmeNovoManager.ID, 0));
            alarme.setMateriaTexto(intent.getStringExtra(AlarmeNovoManager.MATERIA));
            alarme.setConteudoTexto(intent.getStringExtra(AlarmeNovoManager.CONTEUDO));
            alarme.setAnotacoes(intent.getStringExtra(AlarmeNovoManager.ANOTACOES));
            alarme.setHora(intent.getIntExtra(AlarmeNovoManager.HORA, 0));
            alarme.setMinuto(intent.getIntExtra(AlarmeNovoManager.MINUTO, 0));
            // This path also restores the repetition flag, defaulting to false when the extra is
            // absent.
            alarme.setPossuiRepeticao(intent.getBooleanExtra(AlarmeNovoManager.POSSUI_REPETICAO, false));
            long dataMilisegundos = intent.getLongExtra(AlarmeNovoManager.DATA_MILISEGUNDOS, 0);
            if(dataMilisegundos > 0){
                DataCalendario dataAux = new DataCalendario(dataMilisegundos);
                alarme.setDataHora(dataAux);
            }
            alarme.setTipo(intent.getIntExtra(AlarmeNovoManager.TIPO, 0));

            // The running alarm is stored before the notification is built, so it is already set
            // even if a later step throws.
            AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(alarme,
                    context);

            Intent activityIntent = new Intent(context, AprovadoInicio.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AprovadoAplicacao.getInstance();
            AprovadoAplicacao.IsRecarregandoAplicacao = true;
            PendingIntent pendingItem = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent notificationIntent = new Intent(context, AlarmeNovoBroadcastReceiver.class);
            notificationIntent.setAction("ALARME_DESLIGAR");
            notificationIntent.putExtra("notiID", AlarmeNovoManager.NOTIFICATION_ID);
            // Same request code and flags as the service version: any earlier dismiss
            // PendingIntent is discarded and replaced by this one.
            PendingIntent pendingDesligar = PendingIntent.getBroadcast(context, AlarmeNovoManager.NOTIFICATION_ID, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "ALARM_CHANNEL_ID")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.alarme))
                            .setCategory(NotificationCompat.CATEGORY_ALARM)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingItem)
                            .setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500})
                            .setAutoCancel(true)
                            .addAction(new NotificationCompat.Action
                                    (R.drawable.alarm_off, "Desligar", pendingDesligar));
            // Same appearance as the service version: high priority, public on the lock screen,
            // four 500 ms vibration pulses and a Desligar action.
            Notification notification = mBuilder.build();

            //Tocar o som e vibrar conforme as configurações
            ConfiguracoesGerais config = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
            // Sound and vibration start here, before the permission check below.
            config.tocarAlarmeSom(context);
            config.vibrarAlarme(context);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Without POST_NOTIFICATIONS granted the method returns here: sound and vibration have
            // already started, but no notification is posted and no AlarmeEvent is sent.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            notificationManager.notify(AlarmeNovoManager.NOTIFICATION_ID, notification);
            // The event is posted only after notify; a thrown exception is logged to Crashlytics
            // and posts nothing.
            EventBus.getDefault().post(new AlarmeEvent());
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().log("AlarmeNovoBroadcastReceiver - iniciarAlarmeSemService");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Removes the notification with the given id through the system NotificationManager; it does
     * the same as AlarmeNovoManager.cancel.
     */
    public static void cancel(Context context, int identificador) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(identificador);
    }
}

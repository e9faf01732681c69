/*
 * Android service that turns an alarm intent into a ringing notification. onStartCommand acts only
 * when the extra TipoAlarmeManager is 1. It then rebuilds an Alarme from the intent extras and
 * registers it with the application singleton as the running alarm. Next it plays the alarm sound
 * and vibration through the general settings and posts a notification that opens the app or sends
 * an "ALARME_DESLIGAR" broadcast. Any failure is logged to Crashlytics and flagged on the
 * application. An AlarmeEvent is then posted on EventBus in every case.
 */
package com.velreno.aprovado.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.service.ws.eventos.AlarmeEvent;

import org.greenrobot.eventbus.EventBus;

public class AlarmeNovoService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("[Alarme]", "AlarmeNovoService-onCreate");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("[Alarme]", "AlarmeNovoService-onStartCommand");
        if (intent != null){
            // A missing extra reads as 0, so only type 1 opens the notification; any other type
            // does nothing.
            if (intent.getIntExtra("TipoAlarmeManager", 0) > 0 && intent.getIntExtra("TipoAlarmeManager", 0) == 1){
                abrirNotificacaoAlarme(intent);
            }
        }

        // The system does not recreate the service with a null intent after killing it, so an
        // alarm is not replayed on restart.
        return START_NOT_STICKY;
    }

    public void abrirNotificacaoAlarme(Intent intentInicio){
        boolean ocorreuErro = false;

        try {
            // Set before any other work and not cleared in this method.
            AprovadoAplicacao.getInstance().IsRecarregandoAplicacao = true;

            Log.i("[Alarme]", "AlarmeNovoService-abrirNotificacaoAlarme");

            Alarme alarme;
            alarme = new Alarme();
            alarme.setId(intentInicio.getIntExtra("IdAlarmeManager", 0));
            alarme.setMateriaTexto(intentInicio.getStringExtra("MateriaAlarmeManager"));
            alarme.setConteudoTexto(intentInicio.getStringExtra("ConteudoAlarmeManager"));
            alarme.setAnotacoes(intentInicio.getStringExtra("AnotacoesAlarmeManager"));
            alarme.setHora(intentInicio.getIntExtra("HoraAlarmeManager", 0));
            alarme.setMinuto(intentInicio.getIntExtra("MinutoAlarmeManager", 0));

            long DataMilisegundos = intentInicio.getLongExtra("DataMilisegundosAlarmeManager", 0);
            // A missing or non-positive time leaves the alarm's DataHora unset.
            if (DataMilisegundos > 0) {
                alarme.setDataHora(new DataCalendario(DataMilisegundos));
            }

            alarme.setTipo(intentInicio.getIntExtra("TipoAlarmeManager", 0));

            Intent intent = new Intent(this, AprovadoInicio.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            //AÇÃO DO ALARME NOTIFICAÇÃO//
            Intent buttonIntent = new Intent(this, AlarmeNovoBroadcastReceiver.class);
            buttonIntent.setAction("ALARME_DESLIGAR");  // A string to identify the intent
            buttonIntent.putExtra("notiID", AlarmeNovoManager.NOTIFICATION_ID);
            // FLAG_CANCEL_CURRENT replaces any earlier broadcast PendingIntent with this request
            // code, so the "Desligar" button always carries the current extras.
            PendingIntent btPendingIntent = PendingIntent.getBroadcast(this, AlarmeNovoManager.NOTIFICATION_ID, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Registered before the notification is built, so the alarm stays marked as running
            // even if a later step throws.
            AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(alarme,this.getApplicationContext());

            // On Android 8 and later, a notification is only shown if a channel with this ID
            // exists.
            String NOTIFICATION_CHANNEL_ID = "ALARM_CHANNEL_ID";

            //Configuração da notificação
            long[] padrao = { 500, 500, 500, 500, 500, 500, 500, 500, 500 };

            Notification notification = null;
            notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.alarme_estudo_msg))
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setVibrate(padrao)
                    .setAutoCancel(true)
                    .addAction(new NotificationCompat.Action(R.drawable.alarm_off, "Desligar", btPendingIntent))
                    .build();

            ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
            // Sound and vibration start before the notification is posted.
            configuracoesGerais.tocarAlarmeSom(this.getApplicationContext());
            configuracoesGerais.vibrarAlarme(this.getApplicationContext());

            // Calling stopForeground(false) right after startForeground leaves the notification
            // showing but drops foreground status. The notification then stays until it is tapped
            // (auto-cancel) or dismissed.
            startForeground(AlarmeNovoManager.NOTIFICATION_ID,notification);
            stopForeground(false);
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log("AlarmeNovoService - abrirNotificacaoAlarme");
            FirebaseCrashlytics.getInstance().recordException(ex);
            ocorreuErro = true;
        }

        if (ocorreuErro){
            AprovadoAplicacao.getInstance().ocorreuErroAlarmeNotificacao = true;
        }

        // Posted whether or not an error occurred, so subscribers can refresh in either case.
        EventBus.getDefault().post(new AlarmeEvent());
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

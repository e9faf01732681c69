/*
 * Shows the ringing-alarm notification from a started Android service. onStartCommand accepts only
 * intents whose TIPO extra is 1 and passes them to abrirNotificacaoAlarme. That method rebuilds an
 * Alarme from the extra keys AlarmeNovoManager declares and marks it as the running alarm in
 * AprovadoAplicacao. It then plays sound and vibration from the general settings and posts a
 * high-priority notification whose action broadcasts ALARME_DESLIGAR to
 * AlarmeNovoBroadcastReceiver. Whether this succeeds or fails, an AlarmeEvent is then posted on
 * the default EventBus.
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

public class AlarmeAntigoService extends Service {
    public AlarmeAntigoService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("[Alarme]", "AlarmeNovoService-onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("[Alarme]", "AlarmeNovoService-onStartCommand");
        // A null intent or a TIPO of 0 or less is ignored; among the positive values only 1 leads
        // to a notification.
        if(intent != null && intent.getIntExtra(AlarmeNovoManager.TIPO, 0) > 0){
            if(intent.getIntExtra(AlarmeNovoManager.TIPO, 0) == 1){
                abrirNotificacaoAlarme(intent);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver this command.
        return Service.START_NOT_STICKY;
    }

    public void abrirNotificacaoAlarme(Intent intent){
        try{
            AprovadoAplicacao.getInstance();
            // The static flag is set before any step that can throw, so it stays true even when a
            // later step falls into the catch block.
            AprovadoAplicacao.IsRecarregandoAplicacao = true;
            Log.i("[Alarme]",  "AlarmeNovoService-abrirNotificacaoAlarme");
            int notificationId = AlarmeNovoManager.NOTIFICATION_ID;
            Alarme alarme = new Alarme();
            alarme.setId(intent.getIntExtra(AlarmeNovoManager.ID, 0));
            alarme.setMateriaTexto(intent.getStringExtra(AlarmeNovoManager.MATERIA));
            alarme.setConteudoTexto(intent.getStringExtra(AlarmeNovoManager.CONTEUDO));
            alarme.setAnotacoes(intent.getStringExtra(AlarmeNovoManager.ANOTACOES));
            alarme.setHora(intent.getIntExtra(AlarmeNovoManager.HORA, 0));
            alarme.setMinuto(intent.getIntExtra(AlarmeNovoManager.MINUTO, 0));
            long dataMilisegundos = intent.getLongExtra(AlarmeNovoManager.DATA_MILISEGUNDOS, 0);
            // A missing or zero DATA_MILISEGUNDOS extra leaves the alarm without a DataCalendario
            // rather than giving it one at the epoch.
            if(dataMilisegundos > 0){
                DataCalendario dataAux = new DataCalendario(dataMilisegundos);
                alarme.setDataHora(dataAux);
            }
            alarme.setTipo(intent.getIntExtra(AlarmeNovoManager.TIPO, 0));

            //Montar intent que abrirá a aplicação através da notificação
            Intent intentItem = new Intent(this, AprovadoInicio.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context
            // such as a service.
            intentItem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingItem = PendingIntent.getActivity(this, 0, intentItem, PendingIntent.FLAG_IMMUTABLE);
            Intent buttonIntent = new Intent(this, AlarmeNovoBroadcastReceiver.class);
            buttonIntent.setAction("ALARME_DESLIGAR");
            buttonIntent.putExtra("notiID", AlarmeNovoManager.NOTIFICATION_ID);
            // Request code NOTIFICATION_ID with FLAG_CANCEL_CURRENT discards any earlier dismiss
            // PendingIntent for this receiver, so the button carries the intent built here;
            // FLAG_IMMUTABLE stops whoever sends it from filling in or changing that intent.
            PendingIntent pendingDesligar = PendingIntent.getBroadcast(this, AlarmeNovoManager.NOTIFICATION_ID, buttonIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //Setar alarme em execução como o atual
            AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(alarme,
                    getApplicationContext());

            //Montar notificação da barra de tarefas com o bundle
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "ALARM_CHANNEL_ID")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.alarme))
                            .setCategory(NotificationCompat.CATEGORY_ALARM)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingItem)
                            .setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500})
                            .setAutoCancel(true)
                            .addAction(new NotificationCompat.Action
                                    (R.drawable.alarm_off, "Desligar", pendingDesligar));
            // The vibration pattern alternates wait and vibrate durations starting with a wait, so
            // nine 500 ms values give four 500 ms pulses; auto-cancel removes the notification
            // when it is tapped.
            Notification notification = mBuilder.build();

            //Tocar o som e vibrar conforme as configurações
            ConfiguracoesGerais config = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
            config.tocarAlarmeSom(getApplicationContext());
            config.vibrarAlarme(getApplicationContext());
            // startForeground posts the notification under NOTIFICATION_ID; the following
            // stopForeground(false) drops the foreground state while leaving that notification on
            // screen.
            startForeground(notificationId, notification);
            stopForeground(false); // Isto define startForeground(id, Notification)como "não-persistente"
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().log("AlarmeNovoService - abrirNotificacaoAlarme");
            FirebaseCrashlytics.getInstance().recordException(e);
            // Failures are reported to Crashlytics and recorded in this application-level flag
            // instead of being rethrown.
            AprovadoAplicacao.getInstance().ocorreuErroAlarmeNotificacao = true;
        }

        // Sits after the try block, so listeners are notified both after a successful notification
        // and after a caught failure.
        EventBus.getDefault().post(new AlarmeEvent());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }
}

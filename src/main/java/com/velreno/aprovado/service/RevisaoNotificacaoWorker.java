/*
 * Sends the daily review reminder through WorkManager instead of alarms. agendarNotificacaoRevisao
 * computes the delay until the next Hora:Minuto, sending right away when today's slot was missed,
 * and enqueues one unique periodic request that repeats every day. Because the policy is REPLACE,
 * each call supersedes the previous schedule. On each period doWork checks the product and the
 * notification setting, then calls enviandoNotificacao, which posts the reminder when reviews are
 * pending and records today as the last notification date. The shared tag lets
 * cancelarTodasNotificacoesRevisao remove every request this class enqueued.
 */
package com.velreno.aprovado.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RevisaoNotificacaoWorker extends Worker {
    /**
     * Unique work name; enqueueing again under it replaces the existing periodic request rather
     * than adding a second one.
     */
    private static String WORK_NAME = "RevisaoNotificacaoWorkerID";
    private final Context context;
    public static String REVISAO_NOTIFICACAO_WORKER_TAG = "RevisaoNotificacaoWorkerTag";

    public RevisaoNotificacaoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Returning success when the product or setting is absent keeps the periodic work
        // scheduled without retries, so sending resumes on a later run once both hold.
        if (!AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
            return Result.success();
        }

        ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
        if (!configuracoesGerais.getNotificacaoReceberLigado()) {
            return Result.success();
        }
        Log.i("[REVISAO]", "RevisaoNotificacaoWorker-disparou notificação");

        // A false result means an exception was thrown while sending, and retry asks WorkManager
        // to run this attempt again after a backoff.
        if (enviandoNotificacao(getApplicationContext(), configuracoesGerais)) {
            return Result.success();
        } else {
            return Result.retry();
        }
    }

    /**
     * Returns true whenever no exception occurs, even when nothing is pending or the permission is
     * missing, and in those cases still records today as notified. Unlike the alarm-based sender,
     * it checks neither the product nor the setting and schedules nothing; its callers do the
     * checks.
     */
    static private boolean enviandoNotificacao(Context context, ConfiguracoesGerais configuracoesGerais){
        try {
            RevisaoBus revisaoBus = new RevisaoBus(context);
            if (revisaoBus.VerificaSeExisteRevisoesPendentes()) {
                Intent intentAbriApp = new Intent(context, AprovadoInicio.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentAbriApp, PendingIntent.FLAG_IMMUTABLE);

                long[] padrao = {500, 500, 500, 500, 500, 500, 500, 500, 500};
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, "NOTIFICACAO_CHANNEL_ID")
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(context.getString(R.string.revisao_notificacao_msg))
                                .setContentText(context.getString(R.string.revisao_notificacao_descricao))
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setContentIntent(pendingIntent)
                                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                                .setAutoCancel(true);
                if (configuracoesGerais.getNotificacaoVibrarLigado())
                    mBuilder.setVibrate(padrao);

                Notification notifyNotification = mBuilder.build();

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    notificationManager.notify(AprovadoAplicacao.NOTIFICACAO_REVISAO_ID, notifyNotification);
                }
            }
            //update DataUltimaNotificacaoEnviada
            Calendar currentTime = Calendar.getInstance();
            DataCalendario dataAtual = new DataCalendario(currentTime.getTimeInMillis());
            AprovadoAplicacao.getInstance().setDataUltimaNotificacaoRevisao(dataAtual, context);
            return true;
        } catch (Exception ex) {
            Log.i("[REVISAO]", "Enviandonotificacao-notificando-" + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * The first run is today at Hora:Minuto, or tomorrow when that time has passed or is under
     * about a minute away. For a 20:00 target at 21:00 the hour test moves it to tomorrow, giving
     * an initial delay of 23 hours, or 82,800,000 ms; at 19:00 the delay would be 3,600,000 ms.
     */
    static public void agendarNotificacaoRevisao(Context context, int Hora, int Minuto){
        try {
            Log.i("[REVISAO]", "RevisaoNotificacaoWorker-agendando-" + Hora + ":" + Minuto);
            Calendar currentTime = Calendar.getInstance();
            long horaAtualEmMilliSec = currentTime.getTimeInMillis();
            long timeDifference = 0;
            if ((currentTime.get(Calendar.HOUR_OF_DAY) > Hora ||
                    ((currentTime.get(Calendar.HOUR_OF_DAY) == Hora) && (currentTime.get(Calendar.MINUTE) + 1 >= Minuto)))){

                DataCalendario dataUltimaNotificacao = AprovadoAplicacao.getInstance().getDataUltimaNotificacaoRevisao(context);
                DataCalendario dataAtual = new DataCalendario(horaAtualEmMilliSec);
                //horário de hoje já passou e a última notificação não foi de hoje: envia agora
                if (dataUltimaNotificacao != null && dataUltimaNotificacao.getDate() != dataAtual.getDate()) {
                    // Unlike the alarm path, the immediate send is guarded here, because
                    // enviandoNotificacao checks neither the product nor the setting.
                    if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
                        ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
                        if (configuracoesGerais.getNotificacaoReceberLigado()) {
                            // The boolean result is ignored, so a failed immediate send is not
                            // retried; the periodic request below is still enqueued.
                            enviandoNotificacao(context, configuracoesGerais);
                        }
                    }
                }

                //setting schedule for the next day's alarm
                currentTime.add(Calendar.DATE, 1);

            }

            Log.i("[REVISAO]", "RevisaoNotificacaoWorker-agendado-dia-" +
                    currentTime.get(Calendar.DAY_OF_MONTH) + "/" +
                    (currentTime.get(Calendar.MONTH) + 1) + "/" +
                    currentTime.get(Calendar.YEAR));

            currentTime.set(Calendar.HOUR_OF_DAY, Hora);
            currentTime.set(Calendar.MINUTE, Minuto);
            currentTime.set(Calendar.SECOND, 0);
            currentTime.set(Calendar.MILLISECOND, 0);

            // Times in the current minute or the next were moved to tomorrow, so a target for
            // today is at least about a minute away and the delay is positive.
            timeDifference = currentTime.getTimeInMillis() - horaAtualEmMilliSec;

            // A one-day periodic request runs once in each day-long interval, not at an exact
            // clock time, so runs after the first can drift from Hora:Minuto; no constraints hold
            // it back.
            final PeriodicWorkRequest request =
                    new PeriodicWorkRequest.Builder(RevisaoNotificacaoWorker.class, 1, TimeUnit.DAYS)
                            .setConstraints(Constraints.NONE)
                            .setInitialDelay(timeDifference, TimeUnit.MILLISECONDS)
                            .addTag(REVISAO_NOTIFICACAO_WORKER_TAG)
                            .build();

            // REPLACE cancels the existing work under this name, even one that is running, and
            // starts this request with the new delay.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, request);
            Log.i("[REVISAO]", "RevisaoNotificacaoWorker-agendado");
        } catch (Exception ex){
            Log.i("[REVISAO]", "RevisaoNotificacaoWorker-agendando-" + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Cancela todos os agendamentos pela tag
    public static void cancelarTodasNotificacoesRevisao(Context context) {
        Log.i("[REVISAO]", "RevisaoNotificacaoWorker-cancelarTodasNotificacoesRevisao");
        // Every request built above carries this tag, so this also stops the unique work named
        // WORK_NAME.
        WorkManager.getInstance(context).cancelAllWorkByTag(REVISAO_NOTIFICACAO_WORKER_TAG);
    }
}

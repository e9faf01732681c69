/*
 * Posts the review reminder and keeps the alarm chain going. onReceive forwards alarm deliveries
 * that carry the review id to enviandoNotificacao, which RevisaoNotificacaoAlarmManager also calls
 * directly when today's slot was missed. Once the product check passes, every path, including the
 * exception path, stores today as the last notification date and asks the application to schedule
 * the next alarm. This matters because each alarm fires only once. The stored date is what keeps
 * the scheduler from sending a second reminder on the same day.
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
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;

import java.util.Calendar;

public class RevisaoNotificacaoEnviandoBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FirebaseCrashlytics.getInstance().log("RevisaoNotificacaoEnviandoBroadcastReceiver - onReceive");
        Log.i("[REVISAO]", "RevisaoNotificacaoEnviandoBroadcastReceiver - onReceive");
        if (intent == null){
            return;
        }
        // An intent without the extra reads as 0 and is handled only if that equals the review id.
        if (intent.getIntExtra("IdRevisaoManager", 0) == AprovadoAplicacao.NOTIFICACAO_REVISAO_ID){
            enviandoNotificacao(context);
        }
    }

    static public void enviandoNotificacao(Context context){
        Log.i("[REVISAO]", "Enviandonotificacao-1");
        try {
            // Returning here skips both the date update and the rescheduling, so this path sets no
            // further alarm.
            if (!AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
                Log.i("[REVISAO]", "Enviandonotificacao-sem-produto");
                return;
            }
            ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
            // With notifications switched off nothing is shown, but the date is still recorded and
            // the next alarm is still requested.
            if (!configuracoesGerais.getNotificacaoReceberLigado()) {
                Log.i("[REVISAO]", "Enviandonotificacao-configurado-para-nao-receber-notificacao");
                Calendar currentTime = Calendar.getInstance();
                DataCalendario dataAtual = new DataCalendario(currentTime.getTimeInMillis());
                AprovadoAplicacao.getInstance().setDataUltimaNotificacaoRevisao(dataAtual, context);
                AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(context);
                return;
            }

            RevisaoBus revisaoBus = new RevisaoBus(context);
            if (revisaoBus.VerificaSeExisteRevisoesPendentes()) {
                Log.i("[REVISAO]", "Enviandonotificacao-existe-revisao-pendente");

                // Tapping the notification opens AprovadoInicio; request code 0 means every such
                // PendingIntent for that activity is shared.
                Intent intentAbriApp = new Intent(context, AprovadoInicio.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentAbriApp, PendingIntent.FLAG_IMMUTABLE);

                // The first value is the delay before vibrating, and then on and off phases
                // alternate, giving four 500 ms pulses separated by 500 ms pauses.
                long[] padrao = {500, 500, 500, 500, 500, 500, 500, 500, 500};
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, "NOTIFICACAO_CHANNEL_ID")
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(context.getString(R.string.revisao_notificacao_msg))
                                .setContentText(context.getString(R.string.revisao_notificacao_descricao))
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(pendingIntent)
                                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                                .setAutoCancel(true);
                if (configuracoesGerais.getNotificacaoVibrarLigado())
                    mBuilder.setVibrate(padrao);
                Notification notifyNotification = mBuilder.build();

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                // Without the POST_NOTIFICATIONS grant the notification is built but not posted,
                // yet the date below is still recorded as sent.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    // Posting under the fixed review id replaces any earlier review notification
                    // instead of stacking a new one.
                    notificationManager.notify(AprovadoAplicacao.NOTIFICACAO_REVISAO_ID, notifyNotification);
                }
            } else {
                Log.i("[REVISAO]", "Enviandonotificacao-nao-existe-revisao-pendente");
            }
            //update DataUltimaNotificacaoEnviada
            Calendar currentTime = Calendar.getInstance();
            DataCalendario dataAtual = new DataCalendario(currentTime.getTimeInMillis());
            AprovadoAplicacao.getInstance().setDataUltimaNotificacaoRevisao(dataAtual, context);
            AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(context);
        } catch (Exception ex){
            Log.i("[REVISAO]", "Enviandonotificacao-EXCEPTION-" + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
            //update DataUltimaNotificacaoEnviada
            Calendar currentTime = Calendar.getInstance();
            DataCalendario dataAtual = new DataCalendario(currentTime.getTimeInMillis());
            AprovadoAplicacao.getInstance().setDataUltimaNotificacaoRevisao(dataAtual, context);
            AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(context);
        }
    }

    /**
     * Removes a posted notification by id, such as the one posted above under the review id.
     */
    static public void cancel (Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}

/*
 * Turns incoming GCM data messages into system notifications. enviarMensagem checks the user's
 * notification settings and the Titulo, Mensagem and Tipo fields. It then builds an expandable
 * notification that opens either a link or the app's start screen. Vibration and sound are added
 * only when the settings enable them.
 */
package com.velreno.aprovado.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;

import java.util.Random;

public class GCMNovaMsgService extends GcmListenerService {
    public static final String LOG = "LOG";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        enviarMensagem(data);
    }

    public void enviarMensagem(Bundle data){
        // Nothing is shown when data is null, the settings are unavailable or receiving
        // notifications is turned off.
        if(data != null){
            ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
            if(configuracoesGerais!=null && configuracoesGerais.getNotificacaoReceberLigado()){
                String temp;
                String titulo = data.getString("Titulo");
                String mensagem = data.getString("Mensagem");
                String tipo = data.getString("Tipo");
                // All three fields are required; a message missing any of them is dropped without
                // notice.
                if(titulo != null && mensagem != null && tipo != null){
                    NotificationCompat.Builder mNotificationBuilder =
                            new NotificationCompat.Builder(this, "NOTIFICACAO_CHANNEL_ID")
                                .setTicker(mensagem)
                                .setSmallIcon(R.drawable.ic_notificacao)
                                .setContentTitle(titulo)
                                .setContentText(mensagem)
                                .setAutoCancel(true);
                    // Tipo "Link" opens the URI from the Link field in whichever app handles
                    // ACTION_VIEW; any other Tipo opens AprovadoInicio.
                    if(tipo.equals("Link")){
                        temp = data.getString("Link");
                        Intent intentItem = new Intent(Intent.ACTION_VIEW);
                        intentItem.setData(Uri.parse(temp));
                        // Request code 0 with FLAG_UPDATE_CURRENT: link intents with different
                        // URIs stay distinct PendingIntents because their data differs, while
                        // every start-screen intent shares one PendingIntent.
                        PendingIntent pendingItem = PendingIntent.getActivity(this, 0, intentItem, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                        mNotificationBuilder.setContentIntent(pendingItem);
                    }
                    else{
                        Intent intentItem = new Intent(this, AprovadoInicio.class);
                        PendingIntent pendingItem = PendingIntent.getActivity(this, 0, intentItem, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                        mNotificationBuilder.setContentIntent(pendingItem);
                        mNotificationBuilder.setAutoCancel(true);
                    }
                    // Configurar o estilo da notificação.
                    NotificationCompat.BigTextStyle eStyle = new NotificationCompat.BigTextStyle();
                    // Coloca a mensagem no estilo.
                    eStyle.bigText(mensagem);
                    // Define um título de resumo diferente do geral.
                    eStyle.setSummaryText("http://studyapp.example");
                    // Atribui o estilo ao construtor
                    mNotificationBuilder.setStyle(eStyle);
                    if(configuracoesGerais.getNotificacaoVibrarLigado()){
                        // Wait 500, vibrate 500, pause 500, vibrate 1000, then pause 500
                        // milliseconds.
                        long param[] = {500, 500, 500, 1000, 500};
                        mNotificationBuilder.setVibrate(param);
                    }
                    if(configuracoesGerais.getNotificacaoSomLigado()){
                        Uri somNotificacao = configuracoesGerais.getNotificacaoMusica();
                        mNotificationBuilder.setSound(somNotificacao);
                    }
                    // Obtém uma instância do NotificationManager
                    NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    // A random id makes each message its own notification instead of replacing the
                    // previous one; two messages collide only if they draw the same int.
                    Random r = new Random();
                    // Cria notificação e envia com o Notification Manager a pedido do usuário.
                    mNotificationManager.notify(r.nextInt(),mNotificationBuilder.build());
                }
            }

        }
    }

}

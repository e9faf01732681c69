/*
 * Sets up the application once per process: it initializes Firebase, registers the alarm and
 * general notification channels, starts the AprovadoAplicacao singleton, and applies the light or
 * dark theme from its general settings. It then registers AppLifecycleTracker. The tracker counts
 * activities that are started but not yet stopped, and pauses the footer and medium banners held
 * by AnuncioAplicacao when that count drops back to zero. Failures while creating channels or
 * registering the tracker are sent to Crashlytics instead of stopping startup.
 */
package com.velreno.aprovado.aplicacao;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;

public class AprovadoApplication extends Application {


    public AdView adView;

    /**
     * Public so that code building notifications can name the same channel IDs that are registered
     * with the system here.
     */
    public final static  String ALARME_CHANNEL_ID = "ALARM_CHANNEL_ID";
    public final static  String NOTIFICACAO_CHANNEL_ID = "NOTIFICACAO_CHANNEL_ID";


    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("[Aprovado][Inicializar]", "AprovadoApplication-onCreate");

        // Runs before anything that can throw, so the Crashlytics calls in the catch blocks have
        // an initialized Firebase app.
        FirebaseApp.initializeApp(this);

        createNotificationChannnel();

        AprovadoAplicacao.getInstance().iniciarAplicacao(getApplicationContext());

        //CARREGAR AS CONFIGURACOES GERAIS
        ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();

        // The settings object must be non-null here, because this line is outside any try block.
        UtilitarioAplicacao.getInstance().carregarModoClaroEscuro(getApplicationContext(), configuracoesGerais.getTema());

        try {
            registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void createNotificationChannnel()
    {
        // A single try covers both channels, so an exception while building the alarm channel also
        // stops the general notification channel from being created.
        try {


            ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();

            String name = getString(R.string.alarme);
            String description = getString(R.string.alarme);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(ALARME_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);

            // The setting is read only at startup. When a channel with this ID already exists, the
            // platform updates only its name and description, so changing this setting later does
            // not change the vibration of the existing channel.
            if (configuracoesGerais.getAlarmeVibrarLigado())
            {
                // The values alternate between wait and vibrate times in milliseconds, starting
                // with a wait: nine entries give five 500 ms pauses and four 500 ms pulses, about
                // 4.5 s in total.
                long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500};
                channel.setVibrationPattern(pattern);
                channel.enableVibration(true);
            }

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);


            String name2 = getString(R.string.notificacao);
            String description2 = getString(R.string.notificacao_descricao);
            int importance2 = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel2 = new NotificationChannel(NOTIFICACAO_CHANNEL_ID, name2, importance2);
            channel2.setDescription(description2);
            channel2.enableLights(true);
            channel2.setLightColor(Color.BLUE);

            // Unlike the alarm channel, this one always vibrates, whatever the settings say.
            long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500};
            channel2.setVibrationPattern(pattern);
            channel2.enableVibration(true);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager2 = getSystemService(NotificationManager.class);
            notificationManager2.createNotificationChannel(channel2);

        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * The count works because every onActivityStarted is matched by an onActivityStopped. Zero
     * means no activity of the app is visible.
     */
    class AppLifecycleTracker implements ActivityLifecycleCallbacks {

        private int numStarted = 0;

        @Override
        public void onActivityCreated(Activity a, Bundle b) {}

        @Override
        public void onActivityStarted(Activity a) {
            // Only the move from zero to one started activity is logged as the app coming to the
            // foreground.
            if (numStarted == 0) {
                Log.i("[Aprovado][Inicializar]", "app-foreground-start");
            }
            numStarted++;
        }

        @Override
        public void onActivityResumed(Activity a) {}

        @Override
        public void onActivityPaused(Activity a) {}

        @Override
        public void onActivityStopped(Activity a) {
            // The platform starts the next activity before it stops the previous one. When moving
            // from A to B, the count goes 1 to 2 (B started) and then 2 to 1 (A stopped), so
            // navigating inside the app never reaches zero.
            numStarted--;
            if (numStarted == 0) {
                Log.i("[Aprovado][Inicializar]", "app-foreground-stopped");
                Log.i("Admob", "app-foreground-stopped");
                // Either banner may not exist yet, so each one is checked before it is paused.
                if (AnuncioAplicacao.getInstance().getBannerRodape() != null)
                {
                    AnuncioAplicacao.getInstance().getBannerRodape().pause();
                }
                if (AnuncioAplicacao.getInstance().getBannerMedio() != null)
                {
                    AnuncioAplicacao.getInstance().getBannerMedio().pause();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}

        @Override
        public void onActivityDestroyed(Activity a) {
            Log.i("Admob", "activity-destroyed");
        }
    }


}

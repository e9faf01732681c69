/*
 * Exercises the push services directly, without any real push connection: receber builds
 * GCMNovaMsgService and passes it a Bundle made by mensagem, and posted notifications are read
 * back from the shadow NotificationManager. The tests check a notification's title, text, channel
 * and tap target, the cases where nothing is posted, and the registration services running when no
 * push service can be reached.
 */
package com.velreno.aprovado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.service.GCMAtualizarRegIdService;
import com.velreno.aprovado.service.GCMNovaMsgService;
import com.velreno.aprovado.service.GCMRegIdService;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: registration of the device's token and a message becoming a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set in antes after the new process starts, so it refers to that process's application.
     */
    private Application app;

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    private static Bundle mensagem(String titulo, String tipo, String link) {
        Bundle b = new Bundle();
        // A null title or link is left out of the bundle entirely, which is how a test sends an
        // incomplete message.
        if (titulo != null) b.putString("Titulo", titulo);
        b.putString("Mensagem", "Novas questões no simulado");
        b.putString("Tipo", tipo);
        if (link != null) b.putString("Link", link);
        return b;
    }

    /** The push service hands a message to the app's listener service. */
    private void receber(Bundle dados) {
        // A fresh service, taken through create, handles each message.
        Robolectric.buildService(GCMNovaMsgService.class).create().get().onMessageReceived("remetente", dados);
    }

    private Notification[] notificacoes() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void mensagemViraNotificacaoQueAbreOAppOuOLink() throws Exception {
        Apoio.abrirAppLogado("ana@exemplo.com");
        receber(mensagem("Aprovado", "Aviso", null));
        // Index 0 relies on this being the only notification so far.
        Notification n = notificacoes()[0];
        assertEquals("Aprovado", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Novas questões no simulado", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("NOTIFICACAO_CHANNEL_ID", n.getChannelId());
        // With no link, tapping opens the main screen.
        assertEquals(AprovadoInicio.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A "Link" message opens its link in a view intent; the loop finds it by title rather than
        // relying on notification order.
        receber(mensagem("Blog", "Link", "https://exemplo.com/artigo"));
        // The second notification is added beside the first, not in its place.
        assertEquals(2, notificacoes().length);
        Intent abre = null;
        for (Notification m : notificacoes()) {
            if ("Blog".equals(m.extras.getString(Notification.EXTRA_TITLE))) abre = shadowOf(m.contentIntent).getSavedIntent();
        }
        assertEquals(Intent.ACTION_VIEW, abre.getAction());
        assertEquals("https://exemplo.com/artigo", abre.getDataString());
    }

    @Test
    public void mensagemIncompletaOuRecebimentoDesligadoNaoNotifica() throws Exception {
        Apoio.abrirAppLogado("ana@exemplo.com");
        // A message without a title posts nothing.
        receber(mensagem(null, "Aviso", null));
        assertEquals(0, notificacoes().length);
        // Turning receiving off in the general settings blocks even a complete message.
        AprovadoAplicacao.getInstance().getConfiguracoesGerais().setNotificacaoReceberLigado(false);
        receber(mensagem("Aprovado", "Aviso", null));
        assertEquals(0, notificacoes().length);
    }

    @Test
    public void semServicoDePushOTokenFalhaSemQuebrar() throws Exception {
        for (Class<?> c : new Class<?>[]{GCMRegIdService.class, GCMAtualizarRegIdService.class, GCMNovaMsgService.class}) {
            // getServiceInfo throws NameNotFoundException for a service not declared, failing the
            // test.
            app.getPackageManager().getServiceInfo(new ComponentName(app, c), 0); // registered in the manifest
        }
        Apoio.abrirAppLogado("ana@exemplo.com");
        GCMRegIdService registro = Robolectric.buildService(GCMRegIdService.class).create().get();
        // onHandleIntent is not public here, so it is called through reflection with an intent
        // aimed at the service.
        Method m = GCMRegIdService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(registro, new Intent(app, GCMRegIdService.class));
        Robolectric.buildService(GCMAtualizarRegIdService.class).create().get().onTokenRefresh();
        // getToken can't reach a push service: nothing is stored, nothing is sent
        String id = AprovadoAplicacao.getInstance().getGCMRegistrationId(app);
        // Either null or empty counts as no id stored.
        assertTrue(id == null || id.isEmpty());
        // The failed registration started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

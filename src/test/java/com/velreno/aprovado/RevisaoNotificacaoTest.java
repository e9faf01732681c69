/*
 * Tests the daily review reminder from the settings screen through the AlarmManager alarm aimed at
 * RevisaoNotificacaoEnviandoBroadcastReceiver, the notification it posts, and rescheduling after
 * boot. alarme finds the reminder among all scheduled alarms by the receiver class in the alarm's
 * saved intent, and disparar sends that alarm's PendingIntent as if it had gone off.
 * revisaoPendenteHoje stores one pending review due today so the reminder has something to report.
 * Every test starts a new process with POST_NOTIFICATIONS granted; most log in and restart with
 * the review product, and the last one runs without it.
 */
package com.velreno.aprovado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.ConfiguracoesGerais;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;
import com.velreno.aprovado.service.RevisaoNotificacaoEnviandoBroadcastReceiver;
import java.util.ArrayList;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The daily review reminder: its time in the settings, the alarm, the notification, the reboot. */
@RunWith(RobolectricTestRunner.class)
public class RevisaoNotificacaoTest {

    /**
     * The product that enables the reminder; logadoComRevisao restarts the app with it.
     */
    private static final String PRODUTO = AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS;
    private Application app;

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the notification permission is already held whenever the reminder
        // tries to post.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static AprovadoInicio logadoComRevisao(String email) throws Exception {
        Apoio.abrirAppLogado(email);
        return Apoio.reabrirComProduto(email, PRODUTO);
    }

    /** The reminder's alarm, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarme() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms for other components are skipped; only the first one whose intent names the
            // reminder receiver is returned.
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(RevisaoNotificacaoEnviandoBroadcastReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }

    /** The alarm goes off. */
    private void disparar() throws Exception {
        // Throws if no reminder alarm is scheduled, so tests call it only where an alarm is
        // expected.
        alarme().operation.send();
        Apoio.esperar();
    }

    private NotificationManager notificacoes() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void revisaoPendenteHoje() {
        Context c = AprovadoAplicacao.getInstance().getContextApp();
        Revisao r = new Revisao();
        // A subject built in memory with an empty contents list, so the review carries a complete
        // subject when saved.
        Materia m = new Materia(0L, "Física", "#336699", 0L);
        m.setConteudos(new ArrayList<>());
        r.setMateria(m);
        // The study activity was yesterday, and its single periodic review falls one day later,
        // today, still pending.
        DataCalendario ontem = new DataCalendario(Calendar.getInstance()).addDays(-1);
        r.setDataAtividade(ontem);
        ArrayList<RevisaoAgendadaData> agenda = new ArrayList<>();
        agenda.add(new RevisaoAgendadaData(ontem.addDays(1), 1, 1, AprovadoConfiguracao.REVISAO_TIPO_PERIODICA,
                AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE, c));
        r.setRevisoesAgendadas(agenda);
        // Salvar returns an empty string on success.
        assertEquals("", new RevisaoBus(c).Salvar(r));
    }

    private static ConfiguracoesGerais abrirConfiguracoes(AprovadoInicio inicio) throws Exception {
        inicio.selecionarItemMenu(R.id.nav_config_geral);
        return Apoio.abrirProxima(inicio);
    }

    @Test
    public void horarioEscolhidoNasConfiguracoesAgendaOLembrete() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(logadoComRevisao("n1@exemplo.com"));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.lyRevisao).getVisibility());
        // Two hours from now with seconds and milliseconds zeroed, since the time picker holds
        // only hour and minute and the alarm must match this exact instant.
        Calendar quando = Calendar.getInstance();
        quando.add(Calendar.HOUR_OF_DAY, 2);
        quando.set(Calendar.SECOND, 0);
        quando.set(Calendar.MILLISECOND, 0);
        tela.findViewById(R.id.btnHoraNotificacaoRevisao).performClick();
        Apoio.esperar();
        TimePickerDialog relogio = (TimePickerDialog) ShadowDialog.getLatestDialog();
        relogio.updateTime(quando.get(Calendar.HOUR_OF_DAY), quando.get(Calendar.MINUTE));
        relogio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
        // The alarm fires at the picked time to the millisecond.
        assertEquals(quando.getTimeInMillis(), alarme().getTriggerAtMs());
        // kept across a restart
        Apoio.reiniciarApp();
        // After the restart the stored setting still holds the chosen hour.
        assertEquals(quando.get(Calendar.HOUR_OF_DAY), AprovadoAplicacao.getInstance().getConfiguracoesGerais().getNotificacaoRevisaoHorario().getHora());
    }

    @Test
    public void lembreteNotificaSoComRevisoesPendentesEAgendaOProximo() throws Exception {
        logadoComRevisao("n2@exemplo.com");
        // Logging in with the product already schedules the alarm.
        assertNotNull(alarme());
        disparar();
        // With no pending review the alarm goes off without posting anything, yet a next alarm is
        // still scheduled.
        assertEquals(0, shadowOf(notificacoes()).size());
        assertNotNull(alarme());
        revisaoPendenteHoje();
        disparar();
        // The notification is looked up by NOTIFICACAO_REVISAO_ID and its title is the
        // revisao_notificacao_msg string.
        assertEquals(app.getString(R.string.revisao_notificacao_msg),
                shadowOf(shadowOf(notificacoes()).getNotification(AprovadoAplicacao.NOTIFICACAO_REVISAO_ID)).getContentTitle());
        assertNotNull(alarme());
    }

    @Test
    public void aposReiniciarOAparelhoOLembreteVoltaASerAgendado() throws Exception {
        logadoComRevisao("n3@exemplo.com");
        // the device restarts: a new process, and the alarms are gone
        Apoio.reiniciarApp();
        Apoio.esperar();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarme().operation);
        assertNull(alarme());
        // The boot broadcast alone is enough to schedule the reminder again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Apoio.esperar();
        assertNotNull(alarme());
    }

    @Test
    public void notificacoesDesligadasNaoNotificamNemReagendam() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(logadoComRevisao("n4@exemplo.com"));
        revisaoPendenteHoje();
        ((Switch) tela.findViewById(R.id.swNotificacaoReceber)).performClick();
        Apoio.esperar();
        assertTrue(!AprovadoAplicacao.getInstance().getConfiguracoesGerais().getNotificacaoReceberLigado());
        disparar();
        assertEquals(0, shadowOf(notificacoes()).size());
        // With receiving off, the fired alarm neither notifies nor schedules the next one.
        assertNull(alarme());
    }

    @Test
    public void avisoDePermissoesAbreAsConfiguracoesDoAplicativo() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(logadoComRevisao("n5@exemplo.com"));
        // The permission hint opens a dialog whose button starts the app-details settings screen.
        tela.findViewById(R.id.tvNotificacaoRevisaoPermissao).performClick();
        Apoio.esperar();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnPermissoesAplicativo).performClick();
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
    }

    @Test
    public void semPacoteNaoHaLembrete() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(Apoio.abrirAppLogado("n6@exemplo.com"));
        // Without the product the review section is hidden.
        assertEquals(View.GONE, tela.findViewById(R.id.lyRevisao).getVisibility());
        revisaoPendenteHoje();
        ((Switch) tela.findViewById(R.id.swNotificacaoVibrar)).performClick();
        Apoio.esperar();
        assertNull(alarme());
        // even if the alarm's broadcast came, nothing is shown
        app.sendBroadcast(new Intent(app, RevisaoNotificacaoEnviandoBroadcastReceiver.class)
                .putExtra("IdRevisaoManager", AprovadoAplicacao.NOTIFICACAO_REVISAO_ID));
        Apoio.esperar();
        // The broadcast carries the extra IdRevisaoManager with the reminder's notification id, as
        // the alarm would, and no notification follows.
        assertEquals(0, shadowOf(notificacoes()).size());
    }
}

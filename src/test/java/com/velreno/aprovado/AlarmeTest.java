/*
 * Robolectric tests for the alarm of a running study activity. They schedule it from the alarm
 * dialog or the start form, fire it through ShadowAlarmManager, and check the popup that turns it
 * off. They also check the refusals when notification or exact-alarm permission is missing. antes
 * opens the app signed in and creates the subject that iniciar types into the start form to reach
 * AtividadeEmExecucao. permitirNotificacoes must run before agendar for an alarm to be scheduled,
 * and alarmes is queried after each step.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.dialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.controllers.AlarmeEmExecucaoDialog;
import com.velreno.aprovado.controllers.AlarmePermissoesDialog;
import com.velreno.aprovado.controllers.AtividadeEmExecucao;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.service.AlarmeNovoManager;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The alarm of a running activity: scheduling, firing (notification, popup) and turning it off. */
@RunWith(RobolectricTestRunner.class)
public class AlarmeTest {

    private AprovadoInicio inicio;
    /**
     * Taken from the start screen's AlarmManager but queried after scheduling from other screens,
     * so the tests rely on it seeing every alarm the app sets.
     */
    private ShadowAlarmManager alarmes;

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
        inicio = Apoio.abrirAppLogado("ana@exemplo.com");
        // The subject must exist before iniciar and the second test type its name into acMateria.
        new MateriaBus(inicio).Novo(new Materia("Matemática", "#FF0000"));
        alarmes = shadowOf((AlarmManager) inicio.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    private static void passar(int segundos) {
        // Advances the main looper's clock and runs what falls due, so elapsed study time grows;
        // passar(1200) makes twenty minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    private static void confirmar(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
    }

    private AtividadeEmExecucao iniciar() throws Exception {
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        Activity form = Apoio.abrirProxima(inicio);
        Apoio.digitar(form, R.id.acMateria, "Matemática");
        form.findViewById(R.id.btnIniciar).performClick();
        Apoio.esperar();
        // Returns the running-activity screen that the form starts after btnIniciar.
        return Apoio.abrirProxima(form);
    }

    /** Alarm button -> AlarmeDialogFragment -> duration at the given position of the list -> save. */
    private static void agendar(AtividadeEmExecucao tela, int posicao) {
        tela.findViewById(R.id.btnAlarmeAlterar).performClick();
        // Finds the dialog shown under the fragment tag alarmePicker.
        Dialog d = dialogo(tela, "alarmePicker");
        ((Spinner) d.findViewById(R.id.spAlarmeDuracao)).setSelection(posicao); // 1 = 15 min
        confirmar(d);
    }

    private static void permitirNotificacoes() {
        // Both permissions are needed for scheduling. The exact-alarm flag is static on
        // ShadowAlarmManager, so the tests that need it false set it themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @Test
    public void alarmeDeDuracaoDisparaNotificacaoEPopupQueDesliga() throws Exception {
        permitirNotificacoes();
        AtividadeEmExecucao tela = iniciar();
        // the default alarm sound is readable
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tela, AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAlarmeMusica()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        agendar(tela, 1);
        ShadowAlarmManager.ScheduledAlarm agendado = alarmes.peekNextScheduledAlarm();
        assertNotNull(agendado);
        // Whole seconds until the trigger. The window (895, 900] allows up to five seconds of test
        // run time, so a trigger 898.4 s away gives 898 and passes.
        long restante = (agendado.getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        assertTrue(restante > 15 * 60 - 5 && restante <= 15 * 60);
        // One second lets the countdown update so the remaining-time label is filled in.
        passar(1);
        assertFalse(((TextView) tela.findViewById(R.id.tvAlarmeTempoRestante)).getText().toString().isEmpty());

        // fireAlarm delivers the scheduled intent at once, without moving the clock.
        alarmes.fireAlarm(alarmes.peekNextScheduledAlarm());
        Apoio.esperar();
        NotificationManager nm = (NotificationManager) tela.getSystemService(Context.NOTIFICATION_SERVICE);
        DialogFragment popup = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(tela.getString(R.string.alarme));
        assertTrue(popup instanceof AlarmeEmExecucaoDialog);
        // the popup takes the notification's place
        assertNull(shadowOf(nm).getNotification(AlarmeNovoManager.NOTIFICATION_ID));
        assertNotNull(AprovadoAplicacao.getInstance().alarmeToque); // the alarm sound plays

        // Confirming the popup must end everything at once: dialog, stored alarm, scheduled alarm
        // and sound.
        confirmar(popup.getDialog());
        // getDialog may already be null after dismissal, hence both checks.
        assertFalse(popup.getDialog() != null && popup.getDialog().isShowing());
        assertNull(AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao());
        assertNull(alarmes.peekNextScheduledAlarm());
        assertNull(AprovadoAplicacao.getInstance().alarmeToque);
    }

    @Test
    public void alarmeEscolhidoAoIniciarEPausaCancela() throws Exception {
        permitirNotificacoes();
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        Activity form = Apoio.abrirProxima(inicio);
        Apoio.digitar(form, R.id.acMateria, "Matemática");
        form.findViewById(R.id.rbAlarmeDuracao).performClick();
        ((Spinner) form.findViewById(R.id.spAlarmeDuracao)).setSelection(3); // 30 min
        form.findViewById(R.id.btnIniciar).performClick();
        Apoio.esperar();
        AtividadeEmExecucao tela = Apoio.abrirProxima(form);
        // Same window for thirty minutes: 1795 < restante ≤ 1800.
        long restante = (alarmes.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        assertTrue(restante > 30 * 60 - 5 && restante <= 30 * 60);

        // Pausing from the running screen cancels the pending alarm.
        tela.findViewById(R.id.btnPausarParar).performClick();
        Apoio.esperar();
        assertNull(alarmes.peekNextScheduledAlarm());
    }

    @Test
    public void duracaoMenorQueOTempoEstudadoNaoAgenda() throws Exception {
        permitirNotificacoes();
        AtividadeEmExecucao tela = iniciar();
        // Twenty minutes studied makes the fifteen-minute choice already past, so the dialog
        // refuses it with a message instead of scheduling.
        passar(20 * 60);
        agendar(tela, 1); // 15 min, already passed
        assertEquals(tela.getString(R.string.mensagem_alarme_duracao_deve_maior_atividade),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(alarmes.peekNextScheduledAlarm());
    }

    @Test
    public void semPermissaoDeNotificacaoPerguntaENaoAgenda() throws Exception {
        // Only exact alarms are allowed here; POST_NOTIFICATIONS is not granted.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AtividadeEmExecucao tela = iniciar();
        agendar(tela, 1);
        Dialog pergunta = ShadowDialog.getLatestDialog();
        assertEquals(tela.getString(R.string.mensagem_perm_necessaria_notificacao_alarme_pergunta),
                ((TextView) pergunta.findViewById(android.R.id.message)).getText().toString());
        assertNull(alarmes.peekNextScheduledAlarm());
        // The running activity must not be marked as having an alarm after the refusal.
        assertFalse(AprovadoAplicacao.getInstance().getAtividadeAtiva(tela).getPossuiAlarme());

        // the permissions help of the alarm dialog leads to the app's settings
        pergunta.dismiss();
        // The question was dismissed, so the alarm dialog is reopened to reach its permission
        // button.
        tela.findViewById(R.id.btnAlarmeAlterar).performClick();
        dialogo(tela, "alarmePicker").findViewById(R.id.btnAlarmePermissao).performClick();
        // The help dialog uses the tag from R.string.alarme, the same tag the firing popup uses in
        // the first test.
        Dialog ajuda = dialogo(tela, tela.getString(R.string.alarme));
        assertTrue(tela.getSupportFragmentManager().findFragmentByTag(tela.getString(R.string.alarme)) instanceof AlarmePermissoesDialog);
        ajuda.findViewById(R.id.btnPermissoesAplicativo).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(tela).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void semPermissaoDeAlarmeExatoLevaAosAjustes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Set false explicitly because the static flag may still be true from another test.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AtividadeEmExecucao tela = iniciar();
        agendar(tela, 1);
        assertNull(alarmes.peekNextScheduledAlarm());
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals(tela.getString(R.string.mensagem_perm_necessaria_alarme),
                ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        // Confirming the warning starts the system screen for exact alarms with a plain
        // startActivity, not for a result.
        confirmar(aviso);
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                shadowOf(tela).getNextStartedActivity().getAction());
    }
}

/*
 * Robolectric tests that drive the general settings screen by clicking its views, then check three
 * things: the widget state, the ConfiguracoesGerais entity held by AprovadoAplicacao, and the
 * system calls seen through Robolectric shadows (started intents, permission requests, toasts,
 * night mode, scheduled alarms). Each test runs between Apoio.novoProcesso and Apoio.terminar and
 * reaches the screen from the drawer through abrirConfiguracoes. Most tests end with
 * reabrirAposReinicio, so the value read back comes from storage rather than from the screen that
 * set it.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.dialogo;
import static com.velreno.aprovado.Apoio.texto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.ConfiguracoesGerais;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** General settings (drawer -> ConfiguracoesGerais): each one stored and read back after a restart; the app-info page. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {

    private static final String EMAIL = "caio@exemplo.com";

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ConfiguracoesGerais abrirConfiguracoes(AprovadoInicio inicio) throws Exception {
        inicio.selecionarItemMenu(R.id.nav_config_geral);
        return Apoio.abrirProxima(inicio);
    }

    /** The process ends, the app starts again from the launcher and the settings screen opens from the drawer. */
    private static ConfiguracoesGerais reabrirAposReinicio() throws Exception {
        Apoio.reiniciarApp();
        return abrirConfiguracoes(Apoio.abrirApp());
    }

    private static boolean ligado(Activity a, int id) {
        return ((Switch) a.findViewById(id)).isChecked();
    }

    @Test
    public void somVibracaoESincronizacaoAutomaticaGuardadosAposReinicio() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(Apoio.abrirAppLogado(EMAIL));
        // The three switches share one pattern: each must start on, and one click turns it off.
        int[] chaves = {R.id.swAlarmeSom, R.id.swAlarmeVibrar, R.id.swSincronizar};
        for (int id : chaves) {
            assertTrue(ligado(tela, id));
            tela.findViewById(id).performClick();
        }

        // Only the reopened screen is read from here on, and the entity check below shows the off
        // values reached storage and not just the widgets.
        tela = reabrirAposReinicio();
        for (int id : chaves) assertFalse(ligado(tela, id));
        // Written out in full because the imported ConfiguracoesGerais is the controller activity,
        // which has the same simple name as this entity.
        com.velreno.aprovado.models.entities.ConfiguracoesGerais c = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
        assertFalse(c.getAlarmeSomLigado() || c.getAlarmeVibrarLigado() || c.getSincronizacaoAutomaticaLigado());
    }

    @Test
    public void somDoAlarmeEscolhidoNoSeletorDoSistema() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(Apoio.abrirAppLogado(EMAIL));
        // Captured before any picker result, so the cancelled case can be compared against the
        // untouched value.
        Uri padrao = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAlarmeMusica();

        // the picker closed without a choice keeps the sound
        tela.findViewById(R.id.lnAlarmeSom).performClick();
        // A click on the row must start the system ringtone picker for a result rather than as a
        // plain activity.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pedido.intent.getAction());
        assertEquals(7, pedido.requestCode);
        // The type extra combines two flags: TYPE_ALARM (4) | TYPE_RINGTONE (1) gives 5, so both
        // alarm and ring tones are offered.
        assertEquals(RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_RINGTONE,
                pedido.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        // A cancelled result with no data intent must leave the stored sound as it was.
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        assertEquals(padrao, AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAlarmeMusica());

        Uri escolhido = Uri.parse("content://media/internal/audio/media/42");
        // Registers a 1000 ms duration with no preparation delay for this URI, because
        // Robolectric's ShadowMediaPlayer rejects data sources it has no MediaInfo for if the
        // screen loads the picked sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), escolhido), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tela.findViewById(R.id.lnAlarmeSom).performClick();
        // The result is delivered against the intent the second click started and carries the
        // chosen URI in EXTRA_RINGTONE_PICKED_URI; the label then reads 42, the last path segment
        // of that URI.
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, escolhido));
        assertEquals("42", texto(tela, R.id.tvAlarmeMusica));

        reabrirAposReinicio();
        assertEquals(escolhido, AprovadoAplicacao.getInstance().getConfiguracoesGerais().getAlarmeMusica());
    }

    @Test
    public void pausarNasLigacoesPedePermissaoDoTelefone() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(Apoio.abrirAppLogado(EMAIL));
        // Without READ_PHONE_STATE granted, the click must not turn the switch on: it shows a
        // toast, requests exactly that one permission and leaves the stored flag off.
        tela.findViewById(R.id.swPausarCronometro).performClick();
        assertFalse(ligado(tela, R.id.swPausarCronometro));
        assertEquals(app().getString(R.string.mensagem_perm_necessaria_pausar_ligacao), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(tela).getLastRequestedPermission().requestedPermissions);
        assertFalse(AprovadoAplicacao.getInstance().getConfiguracoesGerais().getLigacaoPausarCronometroAutomaticLigado());

        // Granting on the application shadow makes the next click pass the permission check, so
        // this time the switch turns on and is stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tela.findViewById(R.id.swPausarCronometro).performClick();
        tela = reabrirAposReinicio();
        assertTrue(ligado(tela, R.id.swPausarCronometro));
        // The stored flag is read right after this click without reopening, so switching off must
        // be written immediately.
        tela.findViewById(R.id.swPausarCronometro).performClick(); // and off again
        assertFalse(AprovadoAplicacao.getInstance().getConfiguracoesGerais().getLigacaoPausarCronometroAutomaticLigado());
    }

    @Test
    public void temaEscuroReiniciaATelaPrincipalEFicaGuardado() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(Apoio.abrirAppLogado(EMAIL));
        ((Spinner) tela.findViewById(R.id.spTema)).setSelection(2);
        // Position 2 of the theme spinner, selected just above, is the entry the assertions below
        // tie to MODE_NIGHT_YES.
        Apoio.esperar();

        UiModeManager modo = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(modo).getApplicationNightMode());
        Intent reinicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AprovadoInicio.class.getName(), reinicio.getComponent().getClassName());
        // Masking keeps only the two flags in question, so other flags on the intent do not
        // matter; both must be set, which clears the old task and starts AprovadoInicio fresh.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                reinicio.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));

        assertEquals(2, ((Spinner) reabrirAposReinicio().findViewById(R.id.spTema)).getSelectedItemPosition());
    }

    @Test
    public void lembreteDeRevisoesSoComOPacoteDeRevisoes() throws Exception {
        ConfiguracoesGerais tela = abrirConfiguracoes(Apoio.abrirAppLogado(EMAIL));
        // The review-reminder section stays hidden for a user without the review product.
        assertEquals(View.GONE, tela.findViewById(R.id.lyRevisao).getVisibility());

        // Reopens logged in with PRODUTO_REVISAO_ESTUDOS granted, which makes the section visible
        // with its default time of 08:00.
        AprovadoInicio inicio = Apoio.reabrirComProduto(EMAIL, AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);
        tela = abrirConfiguracoes(inicio);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.lyRevisao).getVisibility());
        assertEquals("08:00", texto(tela, R.id.btnHoraNotificacaoRevisao));

        // cancelled picker: the time stays
        escolherHora(tela, 6, 10).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Apoio.esperar();
        assertEquals("08:00", texto(tela, R.id.btnHoraNotificacaoRevisao));

        escolherHora(tela, 7, 45).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
        assertEquals("07:45", texto(tela, R.id.btnHoraNotificacaoRevisao));
        Calendar alarme = Calendar.getInstance();
        // The next scheduled alarm's trigger time, in epoch milliseconds, is turned back into
        // local hour and minute; %02d pads 7 to 07, so a 07:45 reminder matches the button text.
        alarme.setTimeInMillis(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
        assertEquals("07:45", String.format("%02d:%02d", alarme.get(Calendar.HOUR_OF_DAY), alarme.get(Calendar.MINUTE)));

        // notification sound and vibration are the system's channel settings
        tela.findViewById(R.id.lyNotificacaoAlterarConfiguracoes).performClick();
        // The extra names the app's channel, so the system page opens on that one channel rather
        // than on the app-wide list.
        Intent canal = shadowOf(tela).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, canal.getAction());
        assertEquals("NOTIFICACAO_CHANNEL_ID", canal.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        assertEquals("07:45", texto(reabrirAposReinicio(), R.id.btnHoraNotificacaoRevisao));
    }

    /**
     * Clicks the time button, finds the TimePickerDialog shown under the tag timePicker and sets
     * the given time without pressing a button, leaving the caller to accept or cancel it.
     */
    private static TimePickerDialog escolherHora(ConfiguracoesGerais tela, int hora, int minuto) {
        tela.findViewById(R.id.btnHoraNotificacaoRevisao).performClick();
        Apoio.esperar();
        TimePickerDialog d = (TimePickerDialog) dialogo(tela, "timePicker");
        d.updateTime(hora, minuto);
        return d;
    }

    @Test
    public void permissoesAbremAPaginaDoAplicativoNoSistema() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        inicio.selecionarItemMenu(R.id.nav_config_permissoes);
        ShadowActivity.IntentForResult pedido = shadowOf(inicio).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pedido.intent.getAction());
        assertEquals(Uri.fromParts("package", app().getPackageName(), null), pedido.intent.getData());
        assertEquals(14, pedido.requestCode);
    }
}

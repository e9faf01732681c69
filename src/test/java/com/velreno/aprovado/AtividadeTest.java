/*
 * Robolectric tests of recording study activities, both with the running timer and by manual
 * entry, including the phone-call pause and the review prompt. Each test gets a new process, a
 * logged-in account from Apoio and one stored subject, Matemática, and ends with Apoio.terminar.
 * Screens are reached through the drawer and Apoio's back stack. The timer is moved by advancing
 * Robolectric's clock with passar, and results are read back from storage through AtividadeBus
 * rather than from the screens.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.dialogo;
import static com.velreno.aprovado.Apoio.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.AtividadeCadastrarEditarIniciar;
import com.velreno.aprovado.controllers.Loja;
import java.util.Calendar;
import libs.numberpicker.NumberPicker;
import org.robolectric.shadows.ShadowDialog;
import com.velreno.aprovado.controllers.AtividadeEmExecucao;
import com.velreno.aprovado.controllers.Historico;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Timed study activities: start, pause, resume, save; alarm; phone call; manual entry. */
@RunWith(RobolectricTestRunner.class)
public class AtividadeTest {

    /**
     * Replaced when a test restarts the app, since the old AprovadoInicio belongs to the previous
     * process.
     */
    private AprovadoInicio inicio;

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
        inicio = Apoio.abrirAppLogado("ana@exemplo.com");
        // Stored directly so every test can refer to it by this exact name, as MateriaBus.Obter
        // does below.
        new MateriaBus(inicio).Novo(new Materia("Matemática", "#FF0000"));
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    private static void passar(int segundos) {
        // idleFor advances Robolectric's clock and runs the main-looper tasks due in that span,
        // which is what the timer counts; esperar does not stand in for it here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    private ArrayList<Atividade> atividadesSalvas() {
        ListaFiltro f = new ListaFiltro();
        // Every test reads saved rows through this same filter with period type 5;
        // registroManualDeAnoForaDoPeriodoPedeConfirmacao shows that it includes an activity three
        // years back.
        f.setPeriodoTipo(5);
        return new AtividadeBus(inicio).Listar(f, false);
    }

    /** Opens the timed form from the drawer, types the subject and starts the timer. */
    private AtividadeEmExecucao iniciar(String materia) throws Exception {
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        Activity form = Apoio.abrirProxima(inicio);
        Apoio.digitar(form, R.id.acMateria, materia);
        // Iniciar finishes the form and starts the running screen, which abrirProxima opens from
        // the form's started intent.
        form.findViewById(R.id.btnIniciar).performClick();
        Apoio.esperar();
        assertTrue(form.isFinishing());
        return Apoio.abrirProxima(form);
    }

    @Test
    public void cronometroPausaContinuaESalvaNoHistorico() throws Exception {
        AtividadeEmExecucao tela = iniciar("Matemática");
        passar(90);
        tela.findViewById(R.id.btnPausarParar).performClick();
        Apoio.esperar();
        passar(600); // paused: does not count
        tela.findViewById(R.id.btnContinuar).performClick();
        passar(30);
        tela.findViewById(R.id.btnPausarParar).performClick();
        tela.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();

        assertTrue(tela.isFinishing());
        // Saving finishes the running screen and starts Historico, taken from its started intent.
        Activity historico = Apoio.abrirProxima(tela);
        assertTrue(historico instanceof Historico);
        ArrayList<Atividade> salvas = atividadesSalvas();
        assertEquals(1, salvas.size());
        assertEquals("Matemática", salvas.get(0).getMateria().getNome());
        // 90 s before the first pause plus 30 s after Continuar give 120; the 600 s spent paused
        // must not appear.
        assertEquals(120, salvas.get(0).getDuracao().getTotalEmSegundos());
    }

    @Test
    public void comMuitasHorasEDataAlcancadaOHistoricoPedeAvaliacao() throws Exception {
        // 51 h already studied, and the date for asking a review (set at the first start) has passed
        Atividade antiga = new Atividade();
        antiga.setMateria(new MateriaBus(inicio).Obter("Matemática"));
        antiga.setDataHoraInicio(new DataCalendario(Calendar.getInstance()).addDays(-5));
        antiga.setDuracao(new com.velreno.aprovado.models.entities.Duracao(51, 0, 0));
        new AtividadeBus(inicio).Novo(antiga);
        AprovadoAplicacao.getInstance().setReviewData(new DataCalendario(Calendar.getInstance()).addDays(-1), inicio);
        // The app restarts so the new process starts from the stored activity and review date, not
        // from the singletons that held them before.
        Apoio.reiniciarApp();
        // abrirApp returns a new home screen, so inicio is replaced before iniciar uses it.
        inicio = Apoio.abrirApp();

        AtividadeEmExecucao tela = iniciar("Matemática");
        passar(60);
        tela.findViewById(R.id.btnPausarParar).performClick();
        tela.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        Historico h = Apoio.abrirProxima(tela);
        // The check is the fragment tagged with the review_estrelinha string appearing on
        // Historico; if it does not appear within about 10 s, esperarAte fails the test.
        Apoio.esperarAte(() -> h.getSupportFragmentManager().findFragmentByTag(h.getString(R.string.review_estrelinha)) != null);
    }

    // ---- manual entry ----

    private static void confirmar(Dialog d) {
        // A TimePickerDialog is a platform AlertDialog, while other dialogs may be AppCompat ones;
        // any other Dialog type fails the cast in the else branch.
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The positive click may save or start another screen, so the looper is pumped before the
        // caller checks.
        Apoio.esperar();
    }

    private AtividadeCadastrarEditarIniciar formularioManual(String materia) throws Exception {
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        AtividadeCadastrarEditarIniciar form = Apoio.abrirProxima(inicio);
        // rbManual switches the form to manual entry before the subject is typed.
        form.findViewById(R.id.rbManual).performClick();
        Apoio.digitar(form, R.id.acMateria, materia);
        return form;
    }

    /** Date (yesterday), start time, duration through DuracaoPickerFragment. */
    private static Calendar preencherDataHoraDuracao(AtividadeCadastrarEditarIniciar form, int ano) {
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        // A positive ano replaces only the year and keeps yesterday's month and day, so the
        // current year minus 3 gives the same day three years back, while 0 keeps the current
        // year.
        if (ano > 0) ontem.set(Calendar.YEAR, ano);
        form.findViewById(R.id.btnDataInicio).performClick();
        Dialog data = dialogo(form, "datePicker");
        ((DatePicker) data.findViewById(R.id.datePicker)).updateDate(ontem.get(Calendar.YEAR), ontem.get(Calendar.MONTH), ontem.get(Calendar.DAY_OF_MONTH));
        confirmar(data);
        form.findViewById(R.id.btnHoraInicio).performClick();
        TimePickerDialog hora = (TimePickerDialog) dialogo(form, "timePicker");
        // 14:30 is what the manual test later reads back as the hour and minute of the saved
        // start.
        hora.updateTime(14, 30);
        confirmar(hora);
        form.findViewById(R.id.btnDuracao).performClick();
        Dialog duracao = dialogo(form, "duracaoPicker");
        ((NumberPicker) duracao.findViewById(R.id.npHora)).setValue(1);
        ((NumberPicker) duracao.findViewById(R.id.npMinuto)).setValue(15);
        confirmar(duracao);
        // One hour and 15 minutes on the number pickers show as 1h 15m 0s and are saved as 75 × 60
        // = 4500 s.
        assertEquals("1h 15m 0s", ((TextView) form.findViewById(R.id.btnDuracao)).getText().toString());
        return ontem;
    }

    @Test
    public void registroManualComDataHoraDuracaoEAnotacoes() throws Exception {
        AtividadeCadastrarEditarIniciar form = formularioManual("Matemática");
        // exercise counts and study type are locked without the product
        assertFalse(form.findViewById(R.id.txtExercicioQuantidade).isEnabled());
        assertFalse(form.findViewById(R.id.spTipoEstudo).isEnabled());
        Calendar ontem = preencherDataHoraDuracao(form, 0);
        Apoio.digitar(form, R.id.etAnotacoes, "capítulo 3");
        form.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();

        // A valid save finishes the form and opens Historico, as on the timed path.
        assertTrue(form.isFinishing());
        assertTrue(Apoio.abrirProxima(form) instanceof Historico);
        Atividade a = atividadesSalvas().get(0);
        assertEquals("Matemática", a.getMateria().getNome());
        assertEquals(75 * 60, a.getDuracao().getTotalEmSegundos());
        assertEquals("capítulo 3", a.getAnotacoes());
        Calendar inicioSalvo = Calendar.getInstance();
        inicioSalvo.setTime(a.getDataHoraInicio());
        // Day of year and clock fields are compared, so both the date and the 14:30 start must
        // survive saving.
        assertEquals(ontem.get(Calendar.DAY_OF_YEAR), inicioSalvo.get(Calendar.DAY_OF_YEAR));
        assertEquals(14, inicioSalvo.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, inicioSalvo.get(Calendar.MINUTE));
        // Without the product, no exercise count is stored; the field reads null.
        assertNull(a.getExercicioQuantidade());
    }

    @Test
    public void registroManualSemMateriaNaoSalva() throws Exception {
        AtividadeCadastrarEditarIniciar form = formularioManual("");
        form.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        // An empty subject keeps the form open and shows a message dialog with the
        // required-subject text; nothing is stored.
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.mensagem_atividade_materia_obrigatoria), mensagem());
        assertTrue(atividadesSalvas().isEmpty());
    }

    @Test
    public void registroManualDeAnoForaDoPeriodoPedeConfirmacao() throws Exception {
        AtividadeCadastrarEditarIniciar form = formularioManual("Matemática");
        preencherDataHoraDuracao(form, Calendar.getInstance().get(Calendar.YEAR) - 3);
        form.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        // The question is taken before confirmar, so its positive button, not a later dialog's,
        // saves the activity.
        Dialog pergunta = ShadowDialog.getLatestDialog();
        // The question names the entered year, the current one minus three, and the activity stays
        // unsaved until it is confirmed.
        assertTrue(mensagem().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 3)));
        assertTrue(atividadesSalvas().isEmpty());
        confirmar(pergunta);
        assertEquals(1, atividadesSalvas().size());
    }

    @Test
    public void exerciciosBloqueadosLevamALoja() throws Exception {
        AtividadeCadastrarEditarIniciar form = formularioManual("Matemática");
        // The locked exercise area answers with a dialog whose positive button finishes the form
        // and starts the store screen Loja.
        form.findViewById(R.id.vwPacPremiumRegExercicio).performClick();
        Apoio.esperar();
        confirmar(ShadowDialog.getLatestDialog());
        assertTrue(form.isFinishing());
        assertTrue(Apoio.abrirProxima(form) instanceof Loja);
    }

    /** The product granted on the web service comes in through ObterComprasTask when the app starts. */
    private void concederExercicios() throws Exception {
        // inicio is replaced by the home screen of the restarted app, which now holds the exercise
        // product.
        inicio = Apoio.reabrirComProduto("ana@exemplo.com", AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID);
    }

    @Test
    public void comProdutoRegistraExerciciosETipoDeEstudo() throws Exception {
        concederExercicios();
        AtividadeCadastrarEditarIniciar form = formularioManual("Matemática");
        assertTrue(form.findViewById(R.id.txtExercicioQuantidade).isEnabled());
        android.widget.Spinner tipo = form.findViewById(R.id.spTipoEstudo);
        assertTrue(tipo.isEnabled());
        preencherDataHoraDuracao(form, 0);
        Apoio.digitar(form, R.id.txtExercicioQuantidade, "10");
        Apoio.digitar(form, R.id.txtExercicioAcerto, "12");
        // Position 1 of the study-type spinner; its key is read after the looper has run, so the
        // selection is applied.
        tipo.setSelection(1);
        Apoio.esperar();
        // The chosen item's key is what the saved activity must carry.
        String chave = ((com.velreno.aprovado.models.entities.TipoEstudo) tipo.getSelectedItem()).getChave();

        // more right answers than exercises: the field shows the error, nothing is saved
        form.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        assertTrue(((EditText) form.findViewById(R.id.txtExercicioAcerto)).getError() != null);
        assertTrue(atividadesSalvas().isEmpty());

        // With 7 of 10, the same form saves, keeping the count, the right answers and the
        // study-type key.
        Apoio.digitar(form, R.id.txtExercicioAcerto, "7");
        form.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        Atividade a = atividadesSalvas().get(0);
        assertEquals(Integer.valueOf(10), a.getExercicioQuantidade());
        assertEquals(Integer.valueOf(7), a.getExercicioAcerto());
        assertEquals(chave, a.getTipoEstudo());
    }

    // ---- phone call ----

    /** A call goes off-hook: the system's PHONE_STATE broadcast, then the call state. */
    private static void ligacao() {
        Context app = RuntimeEnvironment.getApplication();
        // The PHONE_STATE broadcast goes out first, then the call state goes off-hook and back to
        // idle, with the looper pumped after each step so the app's work for one step runs before
        // the next.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Apoio.esperar();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Apoio.esperar();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Apoio.esperar();
    }

    @Test
    public void ligacaoPausaOCronometroQuandoAConfiguracaoPede() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        iniciar("Matemática");
        ligacao(); // setting off: the timer keeps running
        assertFalse(AprovadoAplicacao.getInstance().getAtividadeAtiva(inicio).getIsPausado());
        // voltar leaves the running screen so the drawer of inicio can be used again.
        Apoio.voltar();

        inicio.selecionarItemMenu(R.id.nav_config_geral);
        Activity config = Apoio.abrirProxima(inicio);
        // The switch swPausarCronometro turns on pausing the timer on a call; voltar then returns
        // to inicio.
        config.findViewById(R.id.swPausarCronometro).performClick();
        Apoio.voltar();
        // the call comes 10 minutes after the start (the wall clock of the JVM is not the test's)
        Atividade rodando = AprovadoAplicacao.getInstance().getAtividadeAtiva(inicio);
        // Rewinding the stored start by 600 000 ms, which is 10 minutes, and storing the activity
        // again makes a call now stop it at about 600 s.
        rodando.setDataInicioCronometro(new DataCalendario(System.currentTimeMillis() - 600_000));
        AprovadoAplicacao.getInstance().setAtividadeAtiva(rodando, inicio);
        ligacao();

        // back to the running activity from the drawer: it is paused at 10 minutes
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        AtividadeEmExecucao tela = Apoio.abrirProxima(inicio);
        // A visible Continuar button is how the screen shows that it is paused.
        assertEquals(android.view.View.VISIBLE, tela.findViewById(R.id.btnContinuar).getVisibility());
        Atividade ativa = AprovadoAplicacao.getInstance().getAtividadeAtiva(tela);
        assertTrue(ativa.getIsPausado());
        long segundos = ativa.getDuracao().getTotalEmSegundos();
        // 600 s from the rewind plus the few seconds of real time the test took before the call;
        // 610 bounds that slack.
        assertTrue(segundos >= 600 && segundos < 610);
    }
}

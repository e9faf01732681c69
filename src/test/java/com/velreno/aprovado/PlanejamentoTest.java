/*
 * Drives the study-plan screens as a user would: the tracking screen with one pager page per
 * period type, the plan editor, and the suggestion wizard (available time, subjects with
 * difficulty, preview, apply). Small helpers click a view or a dialog button and then call
 * Apoio.esperar, so every assertion reads the screen after the click was handled. The dialog
 * helpers act on whatever dialog ShadowDialog reports as latest, so they must run right after the
 * tap that opens it. Stored results are checked through PlanejamentoBus.Obter rather than on
 * screen. Most tests log in and restart with the plan product through logadoComProduto; the lock
 * test skips the product on purpose.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.Loja;
import com.velreno.aprovado.controllers.PlanejamentoAcompanhamento;
import com.velreno.aprovado.controllers.PlanejamentoCadastrarEditar;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.business.PlanejamentoBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.Planejamento;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import libs.numberpicker.NumberPicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Study plan (Pro package "planejamentociclo"): follow it per period, edit it by hand, and the suggestion wizard. */
@RunWith(RobolectricTestRunner.class)
public class PlanejamentoTest {

    private static final String EMAIL = "plano@exemplo.com";
    /**
     * Period-type values as compared with PaginaPeriodo.getTipoPeriodo; pagina uses them to find
     * the week, month and whole-plan pages.
     */
    private static final int SEMANA = 2, MES = 3, TOTAL = 5;
    /**
     * The main screen in front; set by logadoComProduto or directly by a test and read by
     * abrirPlano, so one of those must run first.
     */
    private AprovadoInicio inicio;

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    // ---- helpers ----

    /** Logged in; the test's own call grants the product and the app brings it at its next start. */
    private void logadoComProduto() throws Exception {
        Apoio.abrirAppLogado(EMAIL);
        // The restarted main screen replaces the one from the first login, and later drawer
        // selections go through it.
        inicio = Apoio.reabrirComProduto(EMAIL, AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS);
    }

    /** Drawer -> study plan. */
    private PlanejamentoAcompanhamento abrirPlano() throws Exception {
        inicio.selecionarItemMenu(R.id.nav_planejamento_estudos);
        return Apoio.abrirProxima(inicio);
    }

    /** Swipes the pager to the page of that period type and returns the page's view. */
    private static View pagina(PlanejamentoAcompanhamento t, int tipoPeriodo) {
        List<PaginaPeriodo> paginas = AprovadoConfiguracao.getInstance().getPaginasPlanejamento();
        // Linear search of the configured page list for the first page of that type; with no such
        // page, get runs past the end and throws.
        int pos = 0;
        while (paginas.get(pos).getTipoPeriodo() != tipoPeriodo) pos++;
        ((ViewPager) t.findViewById(R.id.vwPaginas)).setCurrentItem(pos);
        Apoio.esperar();
        // The pager keeps several page fragments alive, so the view is matched by the
        // PaginaPeriodo in each fragment's arguments rather than by position; every fragment
        // present is assumed to carry those arguments.
        for (Fragment f : t.getSupportFragmentManager().getFragments()) {
            PaginaPeriodo p = (PaginaPeriodo) f.getArguments().getSerializable("PlanejamentoPaginaAprovadoAplicacao");
            if (p.getTipoPeriodo() == tipoPeriodo) return f.getView();
        }
        throw new AssertionError("página não encontrada");
    }

    private static AlertDialog dialogo() {
        // The cast throws if the latest dialog is not an AlertDialog, e.g. a date picker.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clicar(AlertDialog d, int botao) {
        d.getButton(botao).performClick();
        Apoio.esperar();
    }

    private static void clicar(View v, int id) {
        v.findViewById(id).performClick();
        Apoio.esperar();
    }

    private static void clicar(Activity a, int id) {
        clicar(a.getWindow().getDecorView(), id);
    }

    private static String texto(View v, int id) {
        // trim drops surrounding whitespace, so comparisons such as "Meta: 7h" don't depend on
        // padding in the label.
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    private static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    /** "Adicionar matéria" -> MateriaHorasDialog: subject and hours, Save. */
    private static void materiaHoras(Activity c, String materia, int horas) {
        // The dialog has to be open before its fields can be set, hence the click comes first.
        clicar(c, R.id.lknAdicionarMateria);
        AlertDialog d = dialogo();
        ((AutoCompleteTextView) d.findViewById(R.id.acMateria)).setText(materia);
        ((NumberPicker) d.findViewById(R.id.npHora)).setValue(horas);
        clicar(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** Wizard: "Adicionar matéria" -> MateriaDificuldadeDialog (difficulty 1..3), Save. */
    private static void materiaDificuldade(Activity s, String materia, int dificuldade) {
        clicar(s, R.id.lknAdicionarMateria);
        AlertDialog d = dialogo();
        ((AutoCompleteTextView) d.findViewById(R.id.acMateria)).setText(materia);
        ((Spinner) d.findViewById(R.id.spDificuldade)).setSelection(dificuldade - 1);
        clicar(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** A duration picker (DuracaoPickerFragment) opened by a tap: hours, Save. */
    private static void duracao(int horas) {
        // Expects the picker already opened by the caller's preceding click.
        AlertDialog d = dialogo();
        ((NumberPicker) d.findViewById(R.id.npHora)).setValue(horas);
        clicar(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** A date button: the DatePickerFragment opens, the date is picked, Save. */
    private static void data(Activity c, int botao, Calendar dia) {
        clicar(c, botao);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
    }

    private static Calendar diasAPartirDeHoje(int dias) {
        Calendar c = Calendar.getInstance();
        // Shifts now by whole days and keeps the time of day; 0 gives today.
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c;
    }

    private static List<String> materiasSalvas(Activity a) {
        List<String> r = new ArrayList<>();
        // Reads the stored plan, not the screen: each subject becomes "name hours", e.g. "História
        // 7h 0m"; with no plan stored, Obter's null would throw here.
        for (MateriaPlanejamento m : new PlanejamentoBus(a).Obter().getMaterias()) {
            r.add(m.getMateria().getNome() + " " + m.getHoras().toStringHM().trim());
        }
        return r;
    }

    /** New plan from the empty plan page: the editor. */
    private Activity novoPlano() throws Exception {
        PlanejamentoAcompanhamento t = abrirPlano();
        // The empty week page offers the new-plan button, and the editor is the next activity
        // started.
        clicar(pagina(t, SEMANA), R.id.btnNovoPlanejamento);
        return Apoio.abrirProxima(t);
    }

    // ---- the lock ----

    @Test
    public void semProdutoMostraPreviaBloqueadaEOfertaDaLoja() throws Exception {
        inicio = Apoio.abrirAppLogado(EMAIL);
        // Creates one subject before opening the plan; with no product the week page then shows
        // the locked preview with a goal of 1h.
        new MateriaBus(inicio).Novo(new Materia("Redação"));
        PlanejamentoAcompanhamento t = abrirPlano();
        View p = pagina(t, SEMANA);

        assertEquals(View.VISIBLE, p.findViewById(R.id.rvDisponivelPacPlanejamento).getVisibility());
        assertEquals("Meta: 1h", texto(p, R.id.tvMetaTotalDefinida));
        // Without the product the floating edit button stays hidden.
        assertEquals(View.GONE, t.findViewById(R.id.fabEditar).getVisibility());
        clicar(p, R.id.lknPlanejamentoCicloSaibaMais);
        // The "learn more" link starts the store activity, checked by the started intent's class
        // name.
        assertEquals(Loja.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- job 4: follow the plan per period ----

    @Test
    public void acompanhaPlanejadoContraEstudadoPorPeriodo() throws Exception {
        logadoComProduto();
        Activity c = novoPlano();
        clicar(c, R.id.rbPlanejamSemanal);
        materiaHoras(c, "História", 7);
        clicar(c, R.id.btnSalvar);
        PlanejamentoAcompanhamento t = (PlanejamentoAcompanhamento) Apoio.voltar();
        // A 2h study activity for História dated now is stored directly through AtividadeBus; Novo
        // returns an empty string on success.
        Atividade at = new Atividade();
        at.setMateria(new MateriaBus(t).Obter("História"));
        at.setDuracao(new Duracao(2, 0, 0));
        at.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
        assertEquals("", new AtividadeBus(t).Novo(at));
        // The stale plan screen is closed and a new one opened, so its pages are built with the
        // new activity counted.
        t.finish();
        Apoio.voltar();
        t = abrirPlano();

        View semana = pagina(t, SEMANA);
        assertEquals("Meta: 7h", texto(semana, R.id.tvMetaTotalDefinida));
        // Worked numbers: weekly goal 7h, 2h studied, so 5h left; 2/7 = 28.57%, shown to one
        // decimal as 28.6%.
        assertEquals("Falta: 5h", texto(semana, R.id.tvHorasTotalResultado));
        assertEquals("28.6%", texto(semana, R.id.tvPorcentagemTotal));
        // a weekly plan counts for every day of the month shown
        int diasNoMes = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        View mes = pagina(t, MES);
        assertEquals("Meta: " + diasNoMes + "h", texto(mes, R.id.tvMetaTotalDefinida));
        // The month goal equals the number of days in the month, e.g. 30h in a 30-day month, and
        // the 2h studied today leave 28h.
        assertEquals("Falta: " + (diasNoMes - 2) + "h", texto(mes, R.id.tvHorasTotalResultado));
        // the whole plan needs its start and end dates
        assertEquals(View.VISIBLE, pagina(t, TOTAL).findViewById(R.id.rvSemDataTotal).getVisibility());
    }

    // ---- job 5: the plan by hand ----

    @Test
    public void cadastraComDatasEditaEExcluiPlano() throws Exception {
        logadoComProduto();
        Activity c = novoPlano();
        // Start today and end 30 days later; the saved dates are checked below to be 30 days
        // apart.
        data(c, R.id.btnDataInicio, diasAPartirDeHoje(0));
        data(c, R.id.btnDataFinal, diasAPartirDeHoje(30));
        clicar(c, R.id.rbPlanejamSemanal);
        materiaHoras(c, "História", 7);
        materiaHoras(c, "Biologia", 3);
        // 7h for História plus 3h for Biologia.
        assertEquals("10h 0m", texto(c, R.id.tvTotalSemanal));
        assertEquals("42h 48m", texto(c, R.id.tvTotalMediaMensal)); // 10h x 4.28 weeks
        clicar(c, R.id.btnSalvar);
        // A successful save finishes the editor.
        assertTrue(c.isFinishing());
        PlanejamentoAcompanhamento t = (PlanejamentoAcompanhamento) Apoio.voltar();
        Planejamento salvo = new PlanejamentoBus(t).Obter();
        assertEquals("Semana", salvo.getTipoPlanejamento());
        // Expected in name order, Biologia before História, not in the order they were entered.
        assertEquals(List.of("Biologia 3h 0m", "História 7h 0m"), materiasSalvas(t));
        assertEquals(30, DataCalendario.ObterDias(salvo.getDataHoraInicio().inicio(), salvo.getDataHoraFinal().inicio()));

        // edit: the stored plan comes back; monthly turns each weekly goal into its monthly average
        clicar(pagina(t, SEMANA), R.id.btnEditarPlanejamento);
        c = Apoio.abrirProxima(t);
        // The editor reopens with the stored start date, formatted with
        // AprovadoConfiguracao.FORMATO_DATA.
        assertEquals(android.text.format.DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, diasAPartirDeHoje(0)).toString(),
                texto(c, R.id.btnDataInicio));
        clicar(c, R.id.rbPlanejamMensal);
        assertEquals("42h 48m", texto(c, R.id.tvTotalMensal));
        clicar(c, R.id.btnSalvar);
        t = (PlanejamentoAcompanhamento) Apoio.voltar();
        assertEquals("Mes", new PlanejamentoBus(t).Obter().getTipoPlanejamento());
        // Each weekly goal is multiplied by about 4.28 with minutes truncated: 3h gives 12.84h,
        // shown as 12h 50m, and 7h gives 29.96h, shown as 29h 57m.
        assertEquals(List.of("Biologia 12h 50m", "História 29h 57m"), materiasSalvas(t));

        // delete
        t.findViewById(R.id.fabEditar).performClick();
        c = Apoio.abrirProxima(t);
        clicar(c, R.id.lknExcluir);
        // Confirms the delete question.
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(c.isFinishing());
        t = (PlanejamentoAcompanhamento) Apoio.voltar();
        assertNull(new PlanejamentoBus(t).Obter());
        // With the plan deleted, nothing is stored and the week page shows its empty state again.
        assertEquals(View.VISIBLE, pagina(t, SEMANA).findViewById(R.id.svSemPlanejamento).getVisibility());
    }

    @Test
    public void planoSemMateriaMateriaRepetidaEDatasInvertidasSaoRecusados() throws Exception {
        logadoComProduto();
        Activity c = novoPlano();
        // Saving with no subject is refused; the message dialog is dismissed before the next step.
        clicar(c, R.id.btnSalvar);
        assertEquals(c.getString(R.string.mensagem_planejamento_adicione_uma_materia), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);

        materiaHoras(c, "Física", 2);
        // "fisica" is treated as the same subject as "Física", in spite of case and accent, so it
        // is refused as a duplicate.
        materiaHoras(c, "fisica", 1);
        assertEquals(c.getString(R.string.mensagem_materia_jaexiste), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        clicar(dialogo(), AlertDialog.BUTTON_NEGATIVE); // the reopened dialog, dropped
        // A subject with zero hours is refused.
        materiaHoras(c, "Química", 0);
        assertEquals(c.getString(R.string.mensagem_planejamento_tempo_obrigatorio), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        clicar(dialogo(), AlertDialog.BUTTON_NEGATIVE);

        // Start five days from now and end tomorrow, so the start falls after the end.
        data(c, R.id.btnDataInicio, diasAPartirDeHoje(5));
        data(c, R.id.btnDataFinal, diasAPartirDeHoje(1));
        clicar(c, R.id.btnSalvar);
        assertEquals(c.getString(R.string.mensagem_planejamento_data_inicio_maior_que_data_final), mensagem());
        // The editor stays open and nothing has been stored.
        assertFalse(c.isFinishing());
        assertNull(new PlanejamentoBus(c).Obter());
    }

    // ---- job 6: the plan suggestion wizard ----

    private Activity abrirSugestaoTempo(Activity c) throws Exception {
        // The editor's suggestion button opens the wizard's first step.
        clicar(c, R.id.btnSugerirPlanejamento);
        return Apoio.abrirProxima(c);
    }

    @Test
    public void sugestaoPorDiaDaSemanaDivideHorasPelaDificuldadeESalvaComoPlano() throws Exception {
        logadoComProduto();
        Activity tempo = abrirSugestaoTempo(novoPlano());
        // Advancing with no available time set is refused.
        clicar(tempo, R.id.btnAvancar);
        assertEquals(tempo.getString(R.string.mensagem_planejamento_tempo_disponivel_necessario_antes_avancar), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);

        // Per-day mode: each weekday button opens a duration picker.
        clicar(tempo, R.id.rbDefHorasPorDia);
        clicar(tempo, R.id.btnHorasDispSegunda);
        duracao(3);
        clicar(tempo, R.id.btnHorasDispQuarta);
        duracao(1);
        // The chosen hours also appear in the Monday button's own tvHora.
        assertEquals("3h 0m", texto(tempo.findViewById(R.id.btnHorasDispSegunda), R.id.tvHora));
        assertTrue(texto(tempo, R.id.lblTotalHorasSemanaisCalculadas).endsWith("4h 0m"));
        // Worked: 3h on Monday plus 1h on Wednesday is 4h a week, and 4h × 4.28 = 17.12h, shown as
        // 17h 7m; endsWith skips the label's leading text.
        assertTrue(texto(tempo, R.id.lblTotalHorasMensaisCalculadas).endsWith("17h 7m"));
        clicar(tempo, R.id.btnAvancar);
        Activity m = Apoio.abrirProxima(tempo);

        clicar(m, R.id.btnVisualizarPlanejamento);
        // The subjects step also refuses to preview with no subject.
        assertEquals(m.getString(R.string.mensagem_planejamento_adicione_uma_materia), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        materiaDificuldade(m, "Biologia", 3);
        materiaDificuldade(m, "Artes", 1);
        clicar(m, R.id.btnVisualizarPlanejamento);
        Activity v = Apoio.abrirProxima(m);

        // The preview opens on the monthly total, matching the time step's 17h 7m.
        assertEquals("17h 7m", texto(v, R.id.tvTotalMensal));
        clicar(v, R.id.rbPlanejamSemanal);
        assertEquals("4h 0m", texto(v, R.id.tvTotalSemanal));
        clicar(v, R.id.btnAplicarPlanejamento);
        // Applying opens the plan editor with the suggestion already stored.
        Activity c = Apoio.abrirProxima(v);
        assertTrue(c instanceof PlanejamentoCadastrarEditar);
        assertEquals("Semana", new PlanejamentoBus(c).Obter().getTipoPlanejamento());
        // The 4h a week are split in proportion to difficulty, 3:1, so Biologia gets 3h and Artes
        // 1h.
        assertEquals(List.of("Artes 1h 0m", "Biologia 3h 0m"), materiasSalvas(c));
    }

    @Test
    public void sugestaoPorMesPartindoDoPlanoSalvoSubstituiPlano() throws Exception {
        logadoComProduto();
        Activity c = novoPlano();
        // A saved plan with Inglês at 5h comes first, so the wizard later runs against an existing
        // plan.
        materiaHoras(c, "Inglês", 5);
        clicar(c, R.id.btnSalvar);
        PlanejamentoAcompanhamento t = (PlanejamentoAcompanhamento) Apoio.voltar();
        clicar(t, R.id.fabEditar);
        c = Apoio.abrirProxima(t);
        clicar(c, R.id.btnSugerirPlanejamento);
        Activity tempo = Apoio.abrirProxima(c); // starts from the plan's subjects
        clicar(tempo, R.id.rbDefHorasPorMes);
        clicar(tempo, R.id.btnHorasDisponiveis);
        // Month mode with 107h available.
        duracao(107);
        assertTrue(texto(tempo, R.id.lblTotalHorasSemanaisCalculadas).endsWith("25h 0m")); // 107h / 4.28
        clicar(tempo, R.id.btnAvancar);
        Activity m = Apoio.abrirProxima(tempo);
        // Espanhol is added at difficulty 2 next to Inglês, which came over from the plan.
        materiaDificuldade(m, "Espanhol", 2);
        clicar(m, R.id.btnVisualizarPlanejamento);
        Activity v = Apoio.abrirProxima(m);
        clicar(v, R.id.rbPlanejamSemanal);
        clicar(v, R.id.btnAplicarPlanejamento);
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE); // a plan exists: replace it
        // The 25h a week end up split evenly, 12h 30m each, and Inglês's old 5h goal is gone.
        assertEquals(List.of("Espanhol 12h 30m", "Inglês 12h 30m"), materiasSalvas(v));
    }
}

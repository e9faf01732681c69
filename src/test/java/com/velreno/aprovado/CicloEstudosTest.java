/*
 * Robolectric tests of the study-cycle screens: the locked preview without the planning product,
 * following studied time per stage and concluding rounds, editing and deleting the cycle by hand,
 * and the suggestion wizard that builds a cycle from difficulty or from questions and weight. Each
 * test starts a new process and, except the lock test, logs in and restarts with
 * PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS granted. Dialogs are filled through the latest shown dialog
 * and studied time is stored through AtividadeBus. Lists are read as text rows after a forced
 * layout, and the stored cycle is checked through CicloEstudosBus.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.mensagem;
import static com.velreno.aprovado.Apoio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.CicloEstudosAcompanhamento;
import com.velreno.aprovado.controllers.CicloEstudosCadastrarEditar;
import com.velreno.aprovado.controllers.Loja;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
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

/** Study cycle (Pro package "planejamentociclo"): follow it, edit it by hand, and the suggestion wizard. */
@RunWith(RobolectricTestRunner.class)
public class CicloEstudosTest {

    private static final String EMAIL = "ciclo@exemplo.com";
    /**
     * Set by each test to the home screen it works from; logadoComProduto sets it to the restarted
     * app's screen.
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
        // The first start registers the account and logs it in; its home screen is dropped,
        // because the granting restart replaces the process.
        Apoio.abrirAppLogado(EMAIL);
        inicio = Apoio.reabrirComProduto(EMAIL, AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS);
    }

    /** Drawer -> study cycle. */
    private CicloEstudosAcompanhamento abrirCiclo() throws Exception {
        inicio.selecionarItemMenu(R.id.nav_ciclo_estudos);
        return Apoio.abrirProxima(inicio);
    }

    private static AlertDialog dialogo() {
        // The latest shown dialog must be an AppCompat AlertDialog, or the cast throws.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clicar(AlertDialog d, int botao) {
        d.getButton(botao).performClick();
        // Each click is followed by esperar, so the dialog or screen it opens is there for the
        // next line.
        Apoio.esperar();
    }

    private static void clicar(Activity a, int id) {
        a.findViewById(id).performClick();
        Apoio.esperar();
    }

    /** "Adicionar etapa" -> MateriaHorasDialog: subject, hours and minutes, Save. */
    private static void etapa(Activity cadastro, String materia, int horas, int minutos) {
        clicar(cadastro, R.id.lknAdicionarEtapa);
        // The stage dialog is the latest dialog right after the link's click.
        preencherHoras(dialogo(), materia, horas, minutos);
    }

    private static void preencherHoras(AlertDialog d, String materia, int horas, int minutos) {
        ((AutoCompleteTextView) d.findViewById(R.id.acMateria)).setText(materia);
        ((NumberPicker) d.findViewById(R.id.npHora)).setValue(horas);
        ((NumberPicker) d.findViewById(R.id.npMinuto)).setValue(minutos);
        // Saving goes through the dialog's positive button; an error message then becomes the
        // latest dialog.
        clicar(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** Suggestion: "Adicionar matéria" -> MateriaDificuldadeDialog (difficulty 1..3, questions, weight). */
    private static void materiaSugestao(Activity s, String materia, int dificuldade, String questoes, String peso) {
        clicar(s, R.id.lknAdicionarMateria);
        AlertDialog d = dialogo();
        ((AutoCompleteTextView) d.findViewById(R.id.acMateria)).setText(materia);
        ((Spinner) d.findViewById(R.id.spDificuldade)).setSelection(dificuldade - 1);
        // null leaves the field as the dialog filled it; callers pass null when planning by
        // difficulty.
        if (questoes != null) ((EditText) d.findViewById(R.id.txtQuestoesQuantidade)).setText(questoes);
        if (peso != null) ((EditText) d.findViewById(R.id.txtQuestoesPeso)).setText(peso);
        clicar(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** New cycle by hand from the empty cycle screen; back on the cycle screen afterwards. */
    private CicloEstudosAcompanhamento criarCiclo(Object... etapas) throws Exception {
        CicloEstudosAcompanhamento t = abrirCiclo();
        clicar(t, R.id.btnNovoCiclo);
        Activity c = Apoio.abrirProxima(t);
        // etapas are pairs of a subject name and whole hours with 0 minutes, so (Matemática, 2,
        // Português, 1) adds a 2h stage and then a 1h one; an odd count or a non-Integer hour
        // throws.
        for (int i = 0; i < etapas.length; i += 2) etapa(c, (String) etapas[i], (Integer) etapas[i + 1], 0);
        clicar(c, R.id.btnSalvar);
        // Saving finishes the edit screen; voltar pops it and resumes the cycle screen below,
        // which is returned.
        assertTrue(c.isFinishing());
        return (CicloEstudosAcompanhamento) Apoio.voltar();
    }

    /** A study activity made through the app's own business class (setup). */
    private static void estudar(Activity a, String materia, int horas, int minutos) {
        Atividade at = new Atividade();
        at.setMateria(new MateriaBus(a).Obter(materia));
        at.setDuracao(new Duracao(horas, minutos, 0));
        at.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
        // Novo returns an empty string when it stores the activity; any other value fails the
        // test.
        assertEquals("", new AtividadeBus(a).Novo(at));
    }

    /** Rows of a RecyclerView as "title | result | goal". */
    private static List<String> linhas(RecyclerView l, int resultado, int meta) {
        // A RecyclerView has no child rows until it is measured and laid out; the width is fixed
        // at 1000 px and the height is left unspecified, so it follows the rows laid out.
        l.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        l.layout(0, 0, 1000, l.getMeasuredHeight());
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            View v = l.getChildAt(i);
            // meta 0 leaves out the goal column, giving rows such as Matemática | 3h 0m; the
            // result text is trimmed.
            r.add(texto(v, R.id.tvTitulo) + " | " + texto(v, resultado).trim() + (meta != 0 ? " | " + texto(v, meta) : ""));
        }
        return r;
    }

    private static List<String> etapasSalvas(Activity a) {
        List<String> r = new ArrayList<>();
        for (MateriaPlanejamento m : new CicloEstudosBus(a).Obter().getMaterias()) {
            // Obter gives null when no cycle is stored, so this fails then; hours are read through
            // toStringHM and trimmed, as in Matemática 2h 0m.
            r.add(m.getMateria().getNome() + " " + m.getHoras().toStringHM().trim());
        }
        return r;
    }

    // ---- the lock ----

    @Test
    public void semProdutoMostraPreviaBloqueadaEOfertaDaLoja() throws Exception {
        inicio = Apoio.abrirAppLogado(EMAIL);
        // Six subjects are stored so that the preview's limit of five shows.
        for (String m : new String[]{"A", "B", "C", "D", "E", "F"}) new MateriaBus(inicio).Novo(new Materia(m));
        CicloEstudosAcompanhamento t = abrirCiclo();

        assertEquals(View.VISIBLE, t.findViewById(R.id.rvDisponivelPacPlanejamento).getVisibility());
        // a preview of at most five subjects with a placeholder goal
        List<String> l = linhas(t.findViewById(R.id.lista), R.id.tvHorasResultado, R.id.tvMetaDefinida);
        assertEquals(5, l.size());
        assertEquals("A | Falta: 1h | Meta: 1h", l.get(0));
        assertEquals(View.GONE, t.findViewById(R.id.fabEditar).getVisibility());
        // the store link opens the cycle/plan package in the store
        clicar(t, R.id.lknPlanejamentoCicloSaibaMais);
        assertEquals(Loja.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        // The link also sets the active page of MenuAplicacao to the store entry for the planning
        // and cycle package.
        assertEquals(R.id.nav_loja_planej_cicloest, com.velreno.aprovado.aplicacao.MenuAplicacao.getInstance().getPaginaAtiva());
    }

    // ---- job 1: follow the cycle, conclude a round ----

    @Test
    public void acompanhaTempoEstudadoPorEtapaEConcluiRodada() throws Exception {
        logadoComProduto();
        // The stages Matemática 2h, Português 1h and Matemática 1h add up to the 4h goal.
        CicloEstudosAcompanhamento t = criarCiclo("Matemática", 2, "Português", 1, "Matemática", 1);
        estudar(t, "Matemática", 2, 30);
        estudar(t, "Português", 0, 30);
        // The cycle screen is finished and popped, then opened again from the drawer so that it
        // reads the activities stored after it opened.
        t.finish();
        Apoio.voltar();
        t = abrirCiclo();

        // a subject's time fills its stages in order
        assertEquals(List.of("Matemática | Concluído | Meta: 2h", "Português | Falta: 30m | Meta: 1h",
                "Matemática | Falta: 30m | Meta: 1h"), linhas(t.findViewById(R.id.lista), R.id.tvHorasResultado, R.id.tvMetaDefinida));
        // Matemática's 2h 30m fill its 2h stage and 30m of its second stage, and Português has 30m
        // of 1h; 1h is left, so 3h of 4h is 75.0%.
        assertEquals("Meta: 4h", texto(t, R.id.tvMetaTotalDefinida));
        assertEquals("Falta: 1h", texto(t, R.id.tvHorasTotalResultado));
        assertEquals("75.0%", texto(t, R.id.tvPorcentagemTotal));
        assertEquals("Ciclos concluídos: 0", texto(t, R.id.tvRepeticoesConcluidas));

        // goals unmet: concluding asks first; cancel changes nothing
        clicar(t, R.id.btnConcluirCiclo);
        clicar(dialogo(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, new CicloEstudosBus(t).Obter().getRepeticoesCompletas());
        // confirm: a new round starts now, the time studied before it no longer counts
        clicar(t, R.id.btnConcluirCiclo);
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ciclos concluídos: 1", texto(t, R.id.tvRepeticoesConcluidas));
        // After confirming, the remaining time is the full 4h again, because the earlier 3h are
        // left out of the new round.
        assertEquals("Falta: 4h", texto(t, R.id.tvHorasTotalResultado));
        assertEquals(1, new CicloEstudosBus(t).Obter().getRepeticoesCompletas());
    }

    @Test
    public void tempoAlemDaMetaEExtraEConcluiSemPerguntar() throws Exception {
        logadoComProduto();
        CicloEstudosAcompanhamento t = criarCiclo("Química", 2);
        // 3h studied against a 2h goal gives the 1h extra shown below.
        estudar(t, "Química", 3, 0);
        new MateriaBus(t).Novo(new Materia("Física"));
        estudar(t, "Física", 5, 0); // a subject outside the cycle does not count
        t.finish();
        Apoio.voltar();
        t = abrirCiclo();

        assertEquals(List.of("Química | Extra: 1h | Meta: 2h"), linhas(t.findViewById(R.id.lista), R.id.tvHorasResultado, R.id.tvMetaDefinida));
        assertEquals("Extra: 1h", texto(t, R.id.tvHorasTotalResultado));
        // Time beyond the goal does not raise the percentage past 100.0%.
        assertEquals("100.0%", texto(t, R.id.tvPorcentagemTotal));
        // all goals met: the round is concluded without a question
        clicar(t, R.id.btnConcluirCiclo);
        // No dialog is clicked here, and the stored count is already 1.
        assertEquals(1, new CicloEstudosBus(t).Obter().getRepeticoesCompletas());
    }

    // ---- job 2: the cycle by hand ----

    @Test
    public void cadastraEditaEExcluiCiclo() throws Exception {
        logadoComProduto();
        CicloEstudosAcompanhamento t = criarCiclo("Matemática", 2, "Português", 1, "Geografia", 1);
        // The stages are stored in the order they were added.
        assertEquals(List.of("Matemática 2h 0m", "Português 1h 0m", "Geografia 1h 0m"), etapasSalvas(t));
        // 30m of Português are studied before editing, for the restart choice below to drop.
        estudar(t, "Português", 0, 30);

        clicar(t, R.id.fabEditar);
        Activity c = Apoio.abrirProxima(t);
        // The edit screen totals the stored stages: 2h + 1h + 1h.
        assertEquals("4h 0m", texto(c, R.id.tvTotalHoras).trim());
        RecyclerView l = c.findViewById(R.id.listaMaterias);
        // Called only for the forced layout, so that getChildAt returns the row views.
        linhas(l, R.id.tvHora, 0);
        // tap a stage: its dialog opens with its values; change the hours
        l.getChildAt(0).performClick();
        Apoio.esperar();
        AlertDialog d = dialogo();
        assertEquals("Matemática", ((AutoCompleteTextView) d.findViewById(R.id.acMateria)).getText().toString());
        assertEquals(2, ((NumberPicker) d.findViewById(R.id.npHora)).getValue());
        // Matemática goes from 2h to 3h, which makes the total 5h until a stage is removed.
        preencherHoras(d, "Matemática", 3, 0);
        // remove the last stage: its dialog's "Excluir", then confirm
        linhas(l, R.id.tvHora, 0);
        l.getChildAt(2).performClick();
        Apoio.esperar();
        // In a stage's dialog the negative button is Excluir, which asks for confirmation in a new
        // dialog.
        clicar(dialogo(), AlertDialog.BUTTON_NEGATIVE);
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        // 3h + 1h remain after Geografia's 1h goes, so the total is 4h again.
        assertEquals("4h 0m", texto(c, R.id.tvTotalHoras).trim());
        assertEquals(List.of("Matemática | 3h 0m", "Português | 1h 0m"), linhas(l, R.id.tvHora, 0));
        // restart counting: time studied before is dropped
        clicar(c, R.id.rbReiniciarContagemSim);
        clicar(c, R.id.btnSalvar);
        t = (CicloEstudosAcompanhamento) Apoio.voltar();
        assertEquals(List.of("Matemática 3h 0m", "Português 1h 0m"), etapasSalvas(t));
        // With counting restarted, Português's 30m no longer count, so the full 4h remain.
        assertEquals("Falta: 4h", texto(t, R.id.tvHorasTotalResultado));

        // delete the cycle
        clicar(t, R.id.fabEditar);
        c = Apoio.abrirProxima(t);
        clicar(c, R.id.lknExcluir);
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(c.isFinishing());
        t = (CicloEstudosAcompanhamento) Apoio.voltar();
        // After deletion no cycle is stored, and the cycle screen shows its empty view.
        assertNull(new CicloEstudosBus(t).Obter());
        assertEquals(View.VISIBLE, t.findViewById(R.id.svSemCicloEstudos).getVisibility());
    }

    @Test
    public void etapaSemMateriaOuSemTempoECicloVazioSaoRecusados() throws Exception {
        logadoComProduto();
        CicloEstudosAcompanhamento t = abrirCiclo();
        clicar(t, R.id.btnNovoCiclo);
        Activity c = Apoio.abrirProxima(t);

        etapa(c, "", 1, 0);
        // Save in the stage dialog with an empty subject shows the required-subject message
        // instead of adding a stage.
        assertEquals(c.getString(R.string.mensagem_materia_obrigatoria), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE); // closing reopens the stage dialog
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.acMateria) != null);
        etapa(c, "Artes", 0, 0);
        // 0h 0m is refused with the time-required message.
        assertEquals(c.getString(R.string.mensagem_planejamento_tempo_obrigatorio), mensagem());
        clicar(c, R.id.btnSalvar);
        // Save with no stage shows the add-a-subject message, leaves the screen open and stores no
        // cycle.
        assertEquals(c.getString(R.string.mensagem_cicloestudos_adicione_uma_materia), mensagem());
        assertTrue(!c.isFinishing());
        assertNull(new CicloEstudosBus(c).Obter());
    }

    // ---- job 3: suggested cycle ----

    private Activity abrirSugestao() throws Exception {
        CicloEstudosAcompanhamento t = abrirCiclo();
        clicar(t, R.id.btnNovoCiclo);
        Activity c = Apoio.abrirProxima(t);
        // vwSugestao selects the suggestion option on the new-cycle screen, and btnSugerirCiclo
        // opens the wizard returned here.
        clicar(c, R.id.vwSugestao);
        clicar(c, R.id.btnSugerirCiclo);
        return Apoio.abrirProxima(c);
    }

    @Test
    public void sugestaoPorDificuldadeIntercalaEtapasESalvaComoCiclo() throws Exception {
        logadoComProduto();
        Activity s = abrirSugestao();
        materiaSugestao(s, "Física", 3, null, null);
        materiaSugestao(s, "Química", 1, null, null);
        clicar(s, R.id.btnVisualizarCiclo);
        Activity v = Apoio.abrirProxima(s);

        // the easiest subject gets one 1h stage, the hard one three, spread around it
        assertEquals("4h 0m", texto(v, R.id.tvTotalHoras).trim());
        // Física at difficulty 3 gets three 1h stages and Química at 1 gets one, 4h in all, with
        // Química placed between Física's stages.
        assertEquals(List.of("Física | 1h 0m", "Física | 1h 0m", "Química | 1h 0m", "Física | 1h 0m"),
                linhas(v.findViewById(R.id.listaMaterias), R.id.tvHora, 0));
        // Applying stores the previewed stages as the cycle and opens the cycle edit screen; with
        // no cycle yet, no confirmation comes first.
        clicar(v, R.id.btnAplicarCiclo);
        Activity c = Apoio.abrirProxima(v);
        assertTrue(c instanceof CicloEstudosCadastrarEditar);
        assertEquals(List.of("Física 1h 0m", "Física 1h 0m", "Química 1h 0m", "Física 1h 0m"), etapasSalvas(c));
    }

    @Test
    public void sugestaoPorQuestoesEPesoDivideSessoesLongasESubstituiCiclo() throws Exception {
        logadoComProduto();
        criarCiclo("Artes", 1);
        Activity s = abrirSugestao(); // starts from the cycle's subjects: Artes, 10 questions, weight 1, medium
        clicar(s, R.id.rbPlanejarPorQuestoesPesoSim);
        materiaSugestao(s, "Inglês", 2, "5", "1");      // 10
        materiaSugestao(s, "Espanhol", 2, "9", "1");    // 18: 1.8 x the smallest -> two sessions of 0.9h
        // Artes: 20 -> two sessions of 1h; the tree spreads each subject's sessions apart
        clicar(s, R.id.btnVisualizarCiclo);
        Activity v = Apoio.abrirProxima(s);

        // Espanhol and Artes each get two sessions and Inglês gets one, ordered so that no
        // subject's two sessions sit next to each other.
        assertEquals(List.of("Espanhol | 0h 55m", "Artes | 1h 0m", "Espanhol | 0h 55m", "Inglês | 1h 0m", "Artes | 1h 0m"),
                linhas(v.findViewById(R.id.listaMaterias), R.id.tvHora, 0));
        clicar(v, R.id.btnAplicarCiclo);
        // a cycle exists: replacing it is confirmed
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        // The stored cycle is the previewed one, replacing the single Artes stage.
        assertEquals(List.of("Espanhol 0h 55m", "Artes 1h 0m", "Espanhol 0h 55m", "Inglês 1h 0m", "Artes 1h 0m"), etapasSalvas(v));
    }

    @Test
    public void sugestaoRecusaMateriaRepetidaQuestoesZeroEListaVazia() throws Exception {
        logadoComProduto();
        Activity s = abrirSugestao();
        clicar(s, R.id.btnVisualizarCiclo);
        // A preview with no subject is refused with the add-a-subject message.
        assertEquals(s.getString(R.string.mensagem_cicloestudos_adicione_uma_materia), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);

        materiaSugestao(s, "História", 2, null, null);
        materiaSugestao(s, "historia", 1, null, null);
        // historia matches the earlier História, with case and accent set aside, and is refused as
        // already present.
        assertEquals(s.getString(R.string.mensagem_materia_jaexiste), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        clicar(dialogo(), AlertDialog.BUTTON_NEGATIVE); // the reopened dialog, dropped
        clicar(s, R.id.rbPlanejarPorQuestoesPesoSim);
        materiaSugestao(s, "Filosofia", 2, "0", "1");
        // Zero questions are refused with the questions-below-one message once planning by
        // questions and weight is on.
        assertEquals(s.getString(R.string.mensagem_registro_exercicio_qtde_questoes_menor_que_um), mensagem());
        clicar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        clicar(dialogo(), AlertDialog.BUTTON_NEGATIVE);

        clicar(s, R.id.btnVisualizarCiclo);
        Activity v = Apoio.abrirProxima(s);
        // Only História, which was accepted, reaches the preview, at 1h.
        assertEquals(List.of("História | 1h 0m"), linhas(v.findViewById(R.id.listaMaterias), R.id.tvHora, 0));
    }
}

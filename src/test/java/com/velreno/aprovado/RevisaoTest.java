/*
 * Tests spaced reviews end to end under Robolectric, driving the real screens and checking the
 * stored schedule through RevisaoBus rather than through the UI. Each test logs in, with or
 * without the review product, and then works in one of four ways. It saves an activity with
 * scheduling switched on, creates a review from the list, seeds reviews straight into the database
 * with revisao(), or opens one review and concludes, ignores or deletes it. pendentes() is the
 * common yardstick: it turns every pending date into "subject yyyy-MM-dd", and dia() builds the
 * expected strings in the same format.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.mensagem;
import static com.velreno.aprovado.Apoio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.AtividadeCadastrarEditarIniciar;
import com.velreno.aprovado.controllers.AtividadeEmExecucao;
import com.velreno.aprovado.controllers.Loja;
import com.velreno.aprovado.controllers.RevisaoCadastrarEditar;
import com.velreno.aprovado.controllers.RevisaoListar;
import com.velreno.aprovado.controllers.RevisaoListarItem;
import com.velreno.aprovado.controllers.RevisaoVisualizar;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltroRevisao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;
import com.velreno.aprovado.models.entities.RevisaoAgendadaItemLista;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Spaced reviews: scheduled on saving an activity, created on their own, listed, acted upon. */
@RunWith(RobolectricTestRunner.class)
public class RevisaoTest {

    /**
     * Product id passed to reabrirComProduto; tests that log in with Apoio.abrirAppLogado alone
     * run without it and meet the locked screens instead.
     */
    private static final String PRODUTO = AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS;

    /**
     * Pairs with antes: every test starts from Apoio.novoProcesso and ends with Apoio.terminar,
     * and assertions such as pendentes().isEmpty() depend on that fresh start.
     */
    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    /** Logs in, the stand-in grants the review package and the app brings it on its next start. */
    private static AprovadoInicio logadoComRevisao(String email) throws Exception {
        // Callers must keep the AprovadoInicio returned by reabrirComProduto, the reopened one,
        // not the one opened by this login.
        Apoio.abrirAppLogado(email);
        return Apoio.reabrirComProduto(email, PRODUTO);
    }

    private static String dia(int diasAPartirDeHoje) {
        // Uses the same pattern as pendentes() so the strings compare equal; dia(3) is three days
        // from today and dia(-3) three days ago.
        return new DataCalendario(Calendar.getInstance()).addDays(diasAPartirDeHoje).formatado("yyyy-MM-dd");
    }

    /** Pending scheduled dates kept in the database, as "subject yyyy-MM-dd". */
    private static List<String> pendentes() {
        List<String> r = new ArrayList<>();
        // Reads the database through a new RevisaoBus on each call. The order is whatever Listar
        // returns, and the List.of assertions compare in order, with the earliest date first in
        // every case shown.
        for (RevisaoAgendadaItemLista i : new RevisaoBus(AprovadoAplicacao.getInstance().getContextApp()).Listar(new ListaFiltroRevisao(), true)) {
            r.add(i.getMateria().getNome() + " " + i.getData().formatado("yyyy-MM-dd"));
        }
        return r;
    }

    /** A review saved through the business class, its activity on the given day, with periodic offsets. */
    private static long revisao(String materia, int diaAtividade, int... dias) {
        Revisao r = new Revisao();
        // Fallback subject with id 0, kept only when no stored subject has this name. Otherwise
        // the loop swaps in the stored one, so two reviews of "Física" are attached to the same
        // stored subject.
        Materia m = new Materia(0L, materia, "#336699", 0L);
        m.setConteudos(new ArrayList<>());
        for (Materia existente : new MateriaBus(AprovadoAplicacao.getInstance().getContextApp()).Listar()) {
            if (existente.getNome().equals(materia)) m = existente;
        }
        r.setMateria(m);
        // Every date is counted from the activity day, not chained: an activity at -3 with offsets
        // 1, 5 and 9 gives dates -2, 2 and 6, which is what visualizarConcluiIgnoraEExclui
        // expects.
        DataCalendario data = new DataCalendario(Calendar.getInstance()).addDays(diaAtividade);
        r.setDataAtividade(data);
        ArrayList<Integer> lista = new ArrayList<>();
        ArrayList<RevisaoAgendadaData> agenda = new ArrayList<>();
        // The offsets go into both diasDefinidos and the agenda, and each entry gets sequence i +
        // 1, so the first date is sequence 1.
        for (int i = 0; i < dias.length; i++) {
            lista.add(dias[i]);
            agenda.add(new RevisaoAgendadaData(data.addDays(dias[i]), dias[i], i + 1, AprovadoConfiguracao.REVISAO_TIPO_PERIODICA,
                    AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE, AprovadoAplicacao.getInstance().getContextApp()));
        }
        r.setDiasDefinidos(lista);
        r.setRevisoesAgendadas(agenda);
        // An empty string from Salvar means success; any other text fails the test right here
        // instead of at a later assertion.
        assertEquals("", new RevisaoBus(AprovadoAplicacao.getInstance().getContextApp()).Salvar(r));
        // The id is read from r after Salvar, and tests use it to conclude or look up this review.
        return r.getId();
    }

    /** The message of the dialog on top. */
    private static void clicar(Activity a, int... ids) {
        // The ids are clicked in the given order, which matters for checkboxes that toggle, such
        // as unchecking 7 and 28 before checking 3.
        for (int id : ids) a.findViewById(id).performClick();
        // A single Apoio.esperar after the last click lets the results of all the clicks settle
        // before the caller asserts.
        Apoio.esperar();
    }

    // ---- 1. reviews scheduled when an activity is saved ----

    @Test
    public void atividadeManualSalvaAgendaRevisoesPeriodicas() throws Exception {
        // The form defaults to 1, 7 and 28 days, so the clicks below toggle rather than set.
        AprovadoInicio inicio = logadoComRevisao("a1@exemplo.com");
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        AtividadeCadastrarEditarIniciar tela = Apoio.abrirProxima(inicio);
        clicar(tela, R.id.rbManual);
        ((Switch) tela.findViewById(R.id.swAgendarRevisao)).setChecked(true);
        // defaults are 1, 7 and 28 days: leave 1, drop 7 and 28, add 3
        clicar(tela, R.id.ckRevisao7dias, R.id.ckRevisao28dias, R.id.ckRevisao3dias);
        // without a subject nothing is saved
        clicar(tela, R.id.btnSalvar);
        // Saving without a subject shows the subject-required message and stores nothing.
        assertEquals(tela.getString(R.string.mensagem_atividade_materia_obrigatoria), mensagem());
        assertTrue(pendentes().isEmpty());
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("Física");
        clicar(tela, R.id.btnSalvar);
        // The screen finishing is the sign that the save went through.
        assertTrue(tela.isFinishing());
        // Only the 1-day default and the added 3-day option remain.
        assertEquals(List.of("Física " + dia(1), "Física " + dia(3)), pendentes());
    }

    @Test
    public void atividadeEmExecucaoSalvaAgendaRevisoesSemanais() throws Exception {
        // Starts a timed activity, stops it, and schedules the reviews on the stop form.
        AprovadoInicio inicio = logadoComRevisao("a2@exemplo.com");
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        AtividadeCadastrarEditarIniciar form = Apoio.abrirProxima(inicio);
        ((AutoCompleteTextView) form.findViewById(R.id.acMateria)).setText("Química");
        clicar(form, R.id.btnIniciar);
        AtividadeEmExecucao exec = Apoio.abrirProxima(form);
        // Stopping brings up the form that carries the scheduling switch used below.
        clicar(exec, R.id.btnPausarParar);
        ((Switch) exec.findViewById(R.id.swAgendarRevisao)).setChecked(true);
        // Weekday mode with only Monday ticked.
        clicar(exec, R.id.rbRevisaoDiaSemana, R.id.ckRevisaoSegunda);
        ((Spinner) exec.findViewById(R.id.spQuantidadeRevisoes)).setSelection(1); // 2 reviews
        ((Spinner) exec.findViewById(R.id.spRevisarCada)).setSelection(1);        // every 2 weeks
        // Waits after the two spinner selections so their listeners have run before saving.
        Apoio.esperar();
        clicar(exec, R.id.btnSalvar);
        List<String> datas = pendentes();
        assertEquals(2, datas.size());
        DataCalendario hoje = new DataCalendario(Calendar.getInstance());
        // Days until the next Monday after today, where getDay 1 is Monday. For getDay 5 it gives
        // ((7-5)%7)+1 = 3; for getDay 1 it gives 7, never 0. The second review follows 14 days
        // later because of "every 2 weeks".
        int ate = ((1 - hoje.getDay() - 1 + 7) % 7) + 1; // next Monday (getDay 1) after today
        assertEquals(List.of("Química " + dia(ate), "Química " + dia(ate + 14)), datas);
    }

    @Test
    public void semPacoteAtividadeNaoAgendaEMostraLoja() throws Exception {
        // Logs in without the review product.
        AprovadoInicio inicio = Apoio.abrirAppLogado("a3@exemplo.com");
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        AtividadeCadastrarEditarIniciar tela = Apoio.abrirProxima(inicio);
        clicar(tela, R.id.rbManual);
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("Física");
        ((Switch) tela.findViewById(R.id.swAgendarRevisao)).setChecked(true);
        // The product banner is shown and the day choices are disabled.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.rvDisponivelPacRevisao).getVisibility());
        assertFalse(tela.findViewById(R.id.ckRevisao1dia).isEnabled());
        clicar(tela, R.id.lknPacRevisaoSaibaMais);
        // The "learn more" link starts the store screen.
        assertEquals(Loja.class.getName(), org.robolectric.Shadows.shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        // Saving still closes the form, but no review is scheduled.
        clicar(tela, R.id.btnSalvar);
        assertTrue(tela.isFinishing());
        assertTrue(pendentes().isEmpty());
    }

    // ---- 2. a review on its own ----

    @Test
    public void novaRevisaoPeloBotaoDaLista() throws Exception {
        // Opens the list of scheduled reviews and creates a review there with its floating button.
        AprovadoInicio inicio = logadoComRevisao("b1@exemplo.com");
        inicio.selecionarItemMenu(R.id.nav_revisoes_agendadas);
        RevisaoListar lista = Apoio.abrirProxima(inicio);
        clicar(lista, R.id.fabNovo);
        RevisaoCadastrarEditar tela = Apoio.abrirProxima(lista);
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("História");
        // Unchecks 7 and 28, which leaves the 1-day default.
        clicar(tela, R.id.ckRevisao7dias, R.id.ckRevisao28dias);
        clicar(tela, R.id.btnSalvar);
        assertTrue(tela.isFinishing());
        assertEquals(List.of("História " + dia(1)), pendentes());
    }

    @Test
    public void novaRevisaoSemMateriaOuSemDiasNaoSalva() throws Exception {
        AprovadoInicio inicio = logadoComRevisao("b2@exemplo.com");
        inicio.selecionarItemMenu(R.id.nav_revisoes_agendadas);
        RevisaoListar lista = Apoio.abrirProxima(inicio);
        clicar(lista, R.id.fabNovo);
        RevisaoCadastrarEditar tela = Apoio.abrirProxima(lista);
        // No subject: the screen stays open and shows the subject message.
        clicar(tela, R.id.btnSalvar);
        assertFalse(tela.isFinishing());
        assertEquals(tela.getString(R.string.mensagem_revisao_materia_obrigatoria), mensagem());
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("História");
        // Unchecks all three defaults, so a subject is given but no day is left.
        clicar(tela, R.id.ckRevisao1dia, R.id.ckRevisao7dias, R.id.ckRevisao28dias, R.id.btnSalvar);
        assertFalse(tela.isFinishing());
        assertEquals(tela.getString(R.string.mensagem_revisao_dias_obrigatorio), mensagem());
        assertTrue(pendentes().isEmpty());
    }

    // ---- 3. the list by status and period ----

    private static RevisaoListarItem pagina(RevisaoListar tela, int posicao) {
        ((ViewPager) tela.findViewById(R.id.vwPaginas)).setCurrentItem(posicao);
        // Waits for the pager to create the fragment of the chosen page.
        Apoio.esperar();
        // The period type of that page, taken from the configuration, identifies its fragment.
        int tipo = AprovadoConfiguracao.getInstance().getPaginasRevisao().get(posicao).getTipoPeriodo();
        // The pager keeps neighbouring pages alive, so the fragment is matched on the
        // PaginaPeriodo in its arguments; fragments without a view are skipped.
        for (Fragment f : tela.getSupportFragmentManager().getFragments()) {
            if (f instanceof RevisaoListarItem && f.getView() != null
                    && ((PaginaPeriodo) f.getArguments().getSerializable("RevisaoEstudosPaginaAprovadoAplicacao")).getTipoPeriodo() == tipo) {
                return (RevisaoListarItem) f;
            }
        }
        // No live fragment for that period fails the test.
        throw new AssertionError("página " + posicao);
    }

    /** What the page shows: group titles with their subjects, or the empty message. */
    private static String mostra(RevisaoListarItem p) {
        // Waits until the loading view is gone, so the adapter holds the loaded rows.
        Apoio.esperarAte(() -> p.getView().findViewById(R.id.lyCarregando).getVisibility() == View.GONE);
        ExpandableListView lista = p.getView().findViewById(R.id.lista);
        // When the list is hidden the page shows its empty message, and that text is returned
        // instead.
        if (lista.getVisibility() != View.VISIBLE) {
            return ((TextView) p.getView().findViewById(R.id.tvSemRevisoesListaVazia)).getText().toString();
        }
        ExpandableListAdapter ad = lista.getExpandableListAdapter();
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // Builds each group view afresh, with a null convertView, straight from the adapter.
            View gv = ad.getGroupView(g, true, null, lista);
            TextView titulo = gv.findViewById(R.id.titulo);
            // Today and late groups show a title such as "Hoje (1)"; other groups show their count
            // such as "1 revisão". The result reads "header: child child;" for each group.
            s.append(titulo.getVisibility() == View.VISIBLE ? titulo.getText() : ((TextView) gv.findViewById(R.id.quantidade)).getText()).append(":");
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                s.append(" ").append(((TextView) ad.getChildView(g, c, false, null, lista).findViewById(R.id.materia)).getText());
            }
            s.append(";");
        }
        return s.toString();
    }

    @Test
    public void listaSeparaPendentesAgendadasEConcluidasPelasDatas() throws Exception {
        AprovadoInicio inicio = logadoComRevisao("c1@exemplo.com");
        // -10 plus 1 gives -9, so this one is late.
        revisao("Física", -10, 1);        // late
        // -1 plus 1 gives 0, so this one falls today.
        revisao("Química", -1, 1);        // today
        revisao("Biologia", 0, 10);       // in 10 days
        // Dates -1 and 38.
        long feita = revisao("Artes", -2, 1, 40);
        // Concludes the -1 date; the 38-day one falls outside the 30-day window that the comment
        // refers to.
        new RevisaoBus(inicio).ConcluirProximaRevisao(feita); // done, next in 38 days (outside 30)
        inicio.selecionarItemMenu(R.id.nav_revisoes_agendadas);
        RevisaoListar tela = Apoio.abrirProxima(inicio);
        // Page 0 holds today and late; Biologia, 10 days ahead, is absent.
        assertEquals("Hoje (1): Química;Atrasadas (1): Física;", mostra(pagina(tela, 0)));
        // Page 1 lists upcoming dates in order, today's Química included.
        assertEquals("1 revisão: Química;1 revisão: Biologia;", mostra(pagina(tela, 1)));
        // Page 2 holds the concluded review.
        assertEquals("1 revisão: Artes;", mostra(pagina(tela, 2)));
    }

    @Test
    public void semPacoteListaMostraExemploBloqueadoELinkDaLoja() throws Exception {
        // Logs in without the review product, with one real review stored.
        AprovadoInicio inicio = Apoio.abrirAppLogado("c2@exemplo.com");
        revisao("Física", -10, 1);
        inicio.selecionarItemMenu(R.id.nav_revisoes_agendadas);
        RevisaoListar tela = Apoio.abrirProxima(inicio);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.rvDisponivelPacRevisao).getVisibility());
        // Without the product there is no button for a new review and no subject filter.
        assertEquals(View.GONE, tela.findViewById(R.id.fabNovo).getVisibility());
        assertFalse(tela.findViewById(R.id.spMateria).isEnabled());
        // placeholders made from the subjects, all on today, and no screen behind them
        assertEquals("Hoje (3): Física Física Física;", mostra(pagina(tela, 0)));
        ExpandableListView lista = pagina(tela, 0).getView().findViewById(R.id.lista);
        // Clicking a placeholder row starts no activity.
        lista.getExpandableListAdapter().getChildView(0, 0, false, null, lista).performClick();
        assertEquals(null, org.robolectric.Shadows.shadowOf(tela).peekNextStartedActivity());
        // The banner link closes the list and opens the store.
        clicar(tela, R.id.lknPacRevisaoSaibaMais);
        assertTrue(tela.isFinishing());
        assertTrue(Apoio.abrirProxima(tela) instanceof Loja);
    }

    // ---- 4. acting on a review ----

    /** Opens the list and, on the pending page, the review in the given group. */
    private static RevisaoVisualizar abrirRevisao(AprovadoInicio inicio, int grupo) throws Exception {
        inicio.selecionarItemMenu(R.id.nav_revisoes_agendadas);
        RevisaoListar tela = Apoio.abrirProxima(inicio);
        RevisaoListarItem p = pagina(tela, 0);
        // Called only so its wait for the loading view runs before the rows are read.
        mostra(p);
        ExpandableListView lista = p.getView().findViewById(R.id.lista);
        // Opens the first review of the given group.
        lista.getExpandableListAdapter().getChildView(grupo, 0, false, null, lista).performClick();
        return Apoio.abrirProxima(tela);
    }

    @Test
    public void visualizarConcluiIgnoraEExclui() throws Exception {
        AprovadoInicio inicio = logadoComRevisao("d1@exemplo.com");
        // Dates -2, 2 and 6; -2 is late and is the review in group 0.
        long id = revisao("Física", -3, 1, 5, 9);
        RevisaoVisualizar tela = abrirRevisao(inicio, 0);
        assertEquals("Física", texto(tela, R.id.tvMateria));
        // Three offsets were planned.
        assertEquals("3", texto(tela, R.id.tvRevisoesPlanejadas));
        // conclude only
        clicar(tela, R.id.fabRevisar);
        // Cancelling the dialog that fabRevisar opens still concludes the review: -2 is counted as
        // done and 2 and 6 stay pending.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelar).performClick();
        Apoio.esperar();
        assertEquals("1", texto(tela, R.id.tvRevisoesConcluidas));
        assertEquals(List.of("Física " + dia(2), "Física " + dia(6)), pendentes());
        // ignore the next one: confirm waits for a choice
        clicar(tela, R.id.btnIgnorarRevisao);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Confirm stays disabled until one of the options is picked.
        assertFalse(d.findViewById(R.id.btnConfirmar).isEnabled());
        d.findViewById(R.id.rbSomenteProxima).performClick();
        d.findViewById(R.id.btnConfirmar).performClick();
        Apoio.esperar();
        // Only the next date, 2, is skipped; the next review shown becomes day 6 in day-month
        // format.
        assertEquals(List.of("Física " + dia(6)), pendentes());
        assertEquals(new DataCalendario(Calendar.getInstance()).addDays(6).formatado(AprovadoConfiguracao.FORMATO_DATA_DIA_MES),
                texto(tela, R.id.tvProximaRevisao));
        // delete, after confirming
        clicar(tela, R.id.lknExcluir);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the screen closes, Obter finds nothing, and no date stays
        // pending.
        Apoio.esperar();
        assertTrue(tela.isFinishing());
        assertEquals(null, new RevisaoBus(tela).Obter(id));
        assertTrue(pendentes().isEmpty());
    }

    @Test
    public void estudarAgoraAbreAtividadeDaMateriaEUmaSoPorVez() throws Exception {
        AprovadoInicio inicio = logadoComRevisao("d2@exemplo.com");
        // Dates -4, -3 and 0.
        revisao("Química", -5, 1, 2, 5);
        RevisaoVisualizar tela = abrirRevisao(inicio, 0);
        clicar(tela, R.id.fabRevisar);
        // Confirming "study now" starts an activity for the subject and concludes the earliest
        // date, -4, which leaves -3 and 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmar).performClick();
        Apoio.esperar();
        assertTrue(tela.isFinishing());
        AtividadeEmExecucao exec = Apoio.abrirProxima(tela);
        assertEquals("Química", texto(exec, R.id.tvMateriaRevisao));
        assertEquals(View.VISIBLE, exec.findViewById(R.id.lblRevisando).getVisibility());
        assertEquals(List.of("Química " + dia(-3), "Química " + dia(0)), pendentes());
        // with that activity running, a second "study now" is refused
        Apoio.voltar();
        Apoio.voltar();
        Apoio.voltar();
        tela = abrirRevisao(inicio, 0);
        clicar(tela, R.id.fabRevisar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmar).performClick();
        Apoio.esperar();
        // With the first activity still running, the screen stays open and shows the
        // active-activity message.
        assertFalse(tela.isFinishing());
        assertEquals(tela.getString(R.string.mensagem_atividade_ativa), mensagem());
    }

    @Test
    public void listaPorPeriodoEscolhidoEPorMateria() throws Exception {
        AprovadoInicio inicio = logadoComRevisao("c3@exemplo.com");
        // Dates 3, 10 and 20, two of them for the same stored Física.
        revisao("Física", 0, 3);
        revisao("Biologia", 0, 10);
        revisao("Física", 0, 20);
        inicio.selecionarItemMenu(R.id.nav_revisoes_agendadas);
        RevisaoListar tela = Apoio.abrirProxima(inicio);
        RevisaoListarItem p = pagina(tela, 1);
        // With the default end date, all three fall within page 1.
        assertEquals("1 revisão: Física;1 revisão: Biologia;1 revisão: Física;", mostra(p));
        // up to 12 days from now
        p.getView().findViewById(R.id.btnDataFinal).performClick();
        Apoio.esperar();
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar ate = Calendar.getInstance();
        ate.add(Calendar.DATE, 12);
        // Ends the period 12 days ahead, which drops the 20-day review.
        d.updateDate(ate.get(Calendar.YEAR), ate.get(Calendar.MONTH), ate.get(Calendar.DAY_OF_MONTH));
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
        assertEquals("1 revisão: Física;1 revisão: Biologia;", mostra(p));
        // only Física
        Spinner sp = tela.findViewById(R.id.spMateria);
        // Picks the subject by its text, because the spinner positions follow the stored subjects.
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).toString().equals("Física")) sp.setSelection(i);
        }
        Apoio.esperar();
        // The page is looked up again after the filter change.
        assertEquals("1 revisão: Física;", mostra(pagina(tela, 1)));
    }

    @Test
    public void ignorarAtrasadasDaListaMantemAsDeHoje() throws Exception {
        AprovadoInicio inicio = logadoComRevisao("c4@exemplo.com");
        // Dates -9 and -5, both late; Química falls on day 0.
        revisao("Física", -10, 1, 5);
        revisao("Química", -1, 1);
        inicio.selecionarItemMenu(R.id.nav_revisoes_agendadas);
        RevisaoListar tela = Apoio.abrirProxima(inicio);
        RevisaoListarItem p = pagina(tela, 0);
        assertEquals("Hoje (1): Química;Atrasadas (2): Física Física;", mostra(p));
        ExpandableListView lista = p.getView().findViewById(R.id.lista);
        // The ignore button in the header of group 1, the late group.
        lista.getExpandableListAdapter().getGroupView(1, true, null, lista).findViewById(R.id.btnIgnorarRevisao).performClick();
        Apoio.esperar();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
        // Only the late dates go; today's date stays.
        assertEquals(List.of("Química " + dia(0)), pendentes());
        assertEquals("Hoje (1): Química;", mostra(pagina(tela, 0)));
    }

    @Test
    public void ignorarAsAtrasadasOuTodasDeUmaRevisao() throws Exception {
        AprovadoInicio inicio = logadoComRevisao("d3@exemplo.com");
        // Dates -5, -4 and 3.
        revisao("Física", -6, 1, 2, 9);
        RevisaoVisualizar tela = abrirRevisao(inicio, 0);
        clicar(tela, R.id.btnIgnorarRevisao);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Ignoring the late ones removes -5 and -4, which leaves 3.
        d.findViewById(R.id.rbRevisoesAtrasadas).performClick();
        d.findViewById(R.id.btnConfirmar).performClick();
        Apoio.esperar();
        assertEquals(List.of("Física " + dia(3)), pendentes());
        clicar(tela, R.id.btnIgnorarRevisao);
        d = ShadowDialog.getLatestDialog();
        // Ignoring all empties the schedule: the next-review field reads "0" and the ignore button
        // is hidden.
        d.findViewById(R.id.rbTodasRevisoes).performClick();
        d.findViewById(R.id.btnConfirmar).performClick();
        Apoio.esperar();
        assertTrue(pendentes().isEmpty());
        assertEquals("0", texto(tela, R.id.tvProximaRevisao));
        assertEquals(View.GONE, tela.findViewById(R.id.btnIgnorarRevisao).getVisibility());
    }
}

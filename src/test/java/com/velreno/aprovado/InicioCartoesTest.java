/*
 * Checks the home screen's cards: their default order, their empty and locked states, and the
 * figures they show once activities, products and a study cycle exist. It also checks reordering
 * the cards by drag in ConfigurarInicio. Data is made through the business classes on the
 * application context, and the home page is then reselected or the app restarted so the cards
 * reload. Helpers find cards among the children of lyFuncionalidades in the InicioAba fragment,
 * lay the window out so pagers and the graph get sizes, and send synthetic touches for bar taps
 * and long-press drags.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.ViewConfiguration;
import androidx.recyclerview.widget.RecyclerView;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.ConfigurarInicio;
import com.velreno.aprovado.controllers.InicioAba;
import com.velreno.aprovado.controllers.MateriaMaisEstudadaCardFragment;
import com.velreno.aprovado.controllers.extras.inicio.CicloEstudosGrafico;
import com.velreno.aprovado.controllers.extras.inicio.MateriasMaisEstudadas;
import com.velreno.aprovado.controllers.extras.inicio.RevisaoAgendadaCards;
import com.velreno.aprovado.controllers.extras.inicio.Ultimos7Dias;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.servidor.ServidorAprovado;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home page and its cards, and their order. */
@RunWith(RobolectricTestRunner.class)
public class InicioCartoesTest {

    private static final String EMAIL = "ana@exemplo.com";

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    /**
     * Fails the test unless the tab content is the home fragment; every card helper goes through
     * here.
     */
    private static LinearLayout cartoes(AprovadoInicio a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.aba_conteudo);
        assertTrue(f instanceof InicioAba);
        return f.getView().findViewById(R.id.lyFuncionalidades);
    }

    /**
     * First direct child of the given class, or null when that card is absent.
     */
    private static <T extends View> T cartao(AprovadoInicio a, Class<T> tipo) {
        LinearLayout ly = cartoes(a);
        for (int i = 0; i < ly.getChildCount(); i++) {
            if (tipo.isInstance(ly.getChildAt(i))) return tipo.cast(ly.getChildAt(i));
        }
        return null;
    }

    /** The cards in the order the page shows them (the ad slot left out). */
    private static List<Class<?>> ordem(AprovadoInicio a) {
        List<Class<?>> r = new ArrayList<>();
        LinearLayout ly = cartoes(a);
        // Only classes from a package whose name ends in ".inicio" count, which is how the ad slot
        // and any other child are skipped.
        for (int i = 0; i < ly.getChildCount(); i++) {
            Class<?> c = ly.getChildAt(i).getClass();
            if (c.getPackage().getName().endsWith(".inicio")) r.add(c);
        }
        return r;
    }

    /** Lays the screen out (the pagers create their card pages) and lets the card loads finish. */
    private static void desenhar(AprovadoInicio a) {
        // Exact specs followed by layout give every view a real size. Without this the graph's
        // width stays 0, tocarBarra's check fails, and the pagers create no pages.
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
        Apoio.esperar();
    }

    /** The names on the most-studied cards now shown. */
    private static List<String> materiasNosCartoes(AprovadoInicio a) {
        // Layout comes first so the pagers create their card fragments. Names follow
        // fragment-manager order.
        desenhar(a);
        List<String> r = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MateriaMaisEstudadaCardFragment && f.isAdded() && f.getView() != null) {
                r.add(((MateriaMaisEstudadaCardFragment) f).tvMateria.getText().toString());
            }
        }
        return r;
    }

    /**
     * Does no layout, so it relies on an earlier materiasNosCartoes call having created the
     * fragments.
     */
    private static MateriaMaisEstudadaCardFragment cartaoMateria(AprovadoInicio a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MateriaMaisEstudadaCardFragment && f.isAdded() && f.getView() != null) {
                return (MateriaMaisEstudadaCardFragment) f;
            }
        }
        return null;
    }

    /** A finger lifted on bar i (of 7) of the last-7-days graph. */
    private static void tocarBarra(Ultimos7Dias u, int i) {
        View g = u.findViewById(R.id.graficoAtividades);
        assertTrue(g.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // x is the centre of bar i among seven equal slices: with a width of 700, bar 4 gives 700
        // × 4.5 / 7 = 450. Only the lift is sent.
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, g.getWidth() * (i + 0.5f) / 7, g.getHeight() / 2f, 0);
        g.dispatchTouchEvent(e);
        e.recycle();
        Apoio.esperar();
    }

    /** Two subjects (the user's data, made with the app's business classes): Matemática today 1 h, História two days ago 30 min. */
    private static void estudos() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Materia mat = new Materia("Matemática", "#3366CC");
        Materia his = new Materia("História", "#CC3333");
        assertEquals("", new MateriaBus(c).Novo(mat));
        assertEquals("", new MateriaBus(c).Novo(his));
        DataCalendario hoje = new DataCalendario(Calendar.getInstance()).inicio();
        assertEquals("", new AtividadeBus(c).Novo(atividade(mat, hoje, 60)));
        assertEquals("", new AtividadeBus(c).Novo(atividade(his, hoje.addDays(-2), 30)));
    }

    private static Atividade atividade(Materia m, DataCalendario quando, int minutos) {
        Atividade a = new Atividade();
        a.setMateria(m);
        a.setDataHoraInicio(quando);
        // This Duracao takes milliseconds: 60 minutes become 3,600,000.
        a.setDuracao(new Duracao(minutos * 60_000L));
        return a;
    }

    @Test
    public void semDadosCartoesVaziosNaOrdemPadrao() throws Exception {
        AprovadoInicio a = Apoio.abrirAppLogado(EMAIL);
        // With no data the cards keep this order, the same one ConfigurarInicio lists.
        assertEquals(Arrays.asList(Ultimos7Dias.class, MateriasMaisEstudadas.class, CicloEstudosGrafico.class,
                RevisaoAgendadaCards.class), ordem(a));

        View msg = a.findViewById(R.id.rlMsgDiaria);
        assertEquals("Olá, Ana", texto(msg, R.id.tvNomeUsuario));
        // The message varies, so it only has to be one of the array's entries.
        assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.mensagens_motivadoras))
                .contains(texto(msg, R.id.tvMensagemUsuario)));

        Ultimos7Dias u = cartao(a, Ultimos7Dias.class);
        assertEquals(View.VISIBLE, u.findViewById(R.id.rvSemAtividadeRecente).getVisibility());
        assertEquals(View.GONE, u.findViewById(R.id.rlGrafico).getVisibility());
        MateriasMaisEstudadas m = cartao(a, MateriasMaisEstudadas.class);
        assertEquals(View.VISIBLE, m.findViewById(R.id.rvSemMateriasEstudadas).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.vpMateriasMaisEstudadas).getVisibility());
        // without the Pro packages: the cycle and review cards show their lock and store link
        CicloEstudosGrafico ciclo = cartao(a, CicloEstudosGrafico.class);
        assertEquals(View.VISIBLE, ciclo.findViewById(R.id.rvDisponivelPacPlanejamento).getVisibility());
        RevisaoAgendadaCards rev = cartao(a, RevisaoAgendadaCards.class);
        assertEquals(View.VISIBLE, rev.findViewById(R.id.rvDisponivelPacRevisao).getVisibility());
        assertFalse(rev.findViewById(R.id.rbRevisaoHoje).isEnabled());
    }

    @Test
    public void atividadesDeDuasMateriasEmDiasDiferentes() throws Exception {
        AprovadoInicio a = Apoio.abrirAppLogado(EMAIL);
        // The data is saved after the page opened, so reselecting nav_inicio makes the cards
        // reload it.
        estudos();
        a.selecionarItemMenu(R.id.nav_inicio);
        Apoio.esperar();

        // last 7 days: today is selected; "see all" sums the week; the day of two days ago
        Ultimos7Dias u = cartao(a, Ultimos7Dias.class);
        assertEquals(View.VISIBLE, u.findViewById(R.id.rlGrafico).getVisibility());
        // Today is selected at first, showing Matemática's hour. The week adds História's 30
        // minutes for 1h 30m, and the previous week had nothing.
        assertEquals("1h 0m 0s", texto(u, R.id.tvDuracaoTotal));
        u.findViewById(R.id.link7diasVertudo).performClick();
        Apoio.esperar();
        assertEquals("1h 30m 0s", texto(u, R.id.tvDuracaoTotal));
        assertEquals("0h 0m 0s", texto(u, R.id.tvDuracaoPeriodoAnterior));
        // rbDia5, the fifth of seven days, is two days ago, holding História's 30 minutes.
        u.findViewById(R.id.rbDia5).performClick();
        Apoio.esperar();
        assertEquals("0h 30m 0s", texto(u, R.id.tvDuracaoTotal));
        // the selected day tapped again: back to the whole week
        u.findViewById(R.id.rbDia5).performClick();
        Apoio.esperar();
        assertEquals("1h 30m 0s", texto(u, R.id.tvDuracaoTotal));
        // a tap on a bar tells that day's time; on a day without study it says so
        desenhar(a);
        tocarBarra(u, 4);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("30m"));
        tocarBarra(u, 5);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.atividade_sem_duracao)));

        // most studied: today only Matemática, with all of the day's time
        assertEquals(Arrays.asList("Matemática"), materiasNosCartoes(a));
        MateriaMaisEstudadaCardFragment card = cartaoMateria(a);
        // Matemática holds all of today's hour, so its share is 100% and its total and average are
        // both 1h.
        assertEquals("100%", card.tvPorcentagem.getText().toString());
        assertEquals("1h", card.tvDuracaoTotal.getText().toString());
        assertEquals("1h", card.tvMediaDuracao.getText().toString());
        // this month both, the longest first
        MateriasMaisEstudadas m = cartao(a, MateriasMaisEstudadas.class);
        m.findViewById(R.id.rbEstudadasMes).performClick();
        Apoio.esperar();
        Calendar doisDiasAtras = Calendar.getInstance();
        doisDiasAtras.add(Calendar.DAY_OF_MONTH, -2);
        // On the first two days of a month, two days ago is in the previous month, and História
        // drops out of the month's list.
        boolean mesmoMes = doisDiasAtras.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
        assertEquals(mesmoMes ? Arrays.asList("Matemática", "História") : Arrays.asList("Matemática"),
                materiasNosCartoes(a));
    }

    @Test
    public void cartoesDeCicloERevisaoComOsPacotes() throws Exception {
        Apoio.abrirAppLogado(EMAIL);
        // Products granted on ServidorAprovado after the first login reach the app only when it
        // fetches purchases at the next start.
        ServidorAprovado.concederProduto(EMAIL, AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS);
        ServidorAprovado.concederProduto(EMAIL, AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);
        // the app asks for the purchases when it starts (ObterComprasTask), and the page reloads its cards
        Apoio.reiniciarApp();
        AprovadoInicio a = Apoio.abrirApp();
        CicloEstudosGrafico ciclo = cartao(a, CicloEstudosGrafico.class);
        // The purchases arrive asynchronously, so the test waits for the lock to hide before the
        // no-cycle offer can show.
        Apoio.esperarAte(() -> ciclo.findViewById(R.id.rvDisponivelPacPlanejamento).getVisibility() == View.GONE);
        // no cycle yet: the card offers to make one
        Apoio.esperarAte(() -> ciclo.findViewById(R.id.rvSemCicloEstudos).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ciclo.findViewById(R.id.rvCicloEstudosGrafico).getVisibility());
        RevisaoAgendadaCards rev = cartao(a, RevisaoAgendadaCards.class);
        assertEquals(View.GONE, rev.findViewById(R.id.rvDisponivelPacRevisao).getVisibility());
        assertTrue(rev.findViewById(R.id.rbRevisaoHoje).isEnabled());
        // No reviews are scheduled, so today's tab counts 0 and the empty message shows.
        assertEquals("Hoje (0)", texto(rev, R.id.rbRevisaoHoje));
        assertEquals(View.VISIBLE, rev.findViewById(R.id.tvSemRevisoesHoje).getVisibility());

        // a cycle (made with the app's business classes): Matemática 2 h, História 1 h; then 1 h of Matemática studied
        android.content.Context c = RuntimeEnvironment.getApplication();
        Materia mat = new Materia("Matemática", "#3366CC");
        Materia his = new Materia("História", "#CC3333");
        new MateriaBus(c).Novo(mat);
        new MateriaBus(c).Novo(his);
        CicloEstudos novo = new CicloEstudos();
        novo.addItemMaterias(itemCiclo(mat, 2));
        novo.addItemMaterias(itemCiclo(his, 1));
        // A positive return from Salvar is taken as success.
        assertTrue(new CicloEstudosBus(c).Salvar(novo) > 0);
        assertEquals("", new AtividadeBus(c).Novo(atividade(mat, new DataCalendario(Calendar.getInstance()), 60)));
        a.selecionarItemMenu(R.id.nav_inicio);
        Apoio.esperar();
        CicloEstudosGrafico grafico = cartao(a, CicloEstudosGrafico.class);
        Apoio.esperarAte(() -> grafico.findViewById(R.id.rvCicloEstudosGrafico).getVisibility() == View.VISIBLE);
        // 1 h studied out of 3 h planned is 33%. Matemática still has 1 h of its 2 h left, and
        // that is the "1h" after the falta text.
        assertEquals("33%", texto(grafico, R.id.tvPorcentagemResultado));
        assertEquals("Matemática", texto(grafico, R.id.tvProximaAtividade));
        assertEquals(a.getString(R.string.planejamento_acomp_falta) + " 1h", texto(grafico, R.id.tvHorasResultado));
    }

    private static MateriaPlanejamento itemCiclo(Materia m, int horas) {
        // The second argument is the planned time in milliseconds: 2 h gives 7,200,000.
        MateriaPlanejamento item = new MateriaPlanejamento(0, horas * 3_600_000L, 10, 1, MateriaPlanejamento.DIFICULDADE_MATERIA_MEDIA);
        item.setMateria(m);
        return item;
    }

    /** A finger on the row, held (long press starts the drag), moved by dy (within the list), lifted. */
    private static void arrastar(RecyclerView rv, int linha, float dy) {
        // linha indexes the attached children, not adapter positions, so the row must be on
        // screen.
        View v = rv.getChildAt(linha);
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        toque(rv, t0, MotionEvent.ACTION_DOWN, x, y);
        // Holding past the long-press timeout, with 200 ms to spare, starts the drag before any
        // move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        int passos = 10;
        // Ten moves of dy/10, 20 ms apart, let the drag follow and swap rows step by step. The
        // final second of idling lets the move animations finish.
        for (int i = 1; i <= passos; i++) {
            toque(rv, t0, MotionEvent.ACTION_MOVE, x, y + dy * i / passos);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        toque(rv, t0, MotionEvent.ACTION_UP, x, y + dy);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void toque(View v, long t0, int acao, float x, float y) {
        // Every event of one gesture shares the down time t0, so the view treats them as a single
        // gesture.
        MotionEvent e = MotionEvent.obtain(t0, SystemClock.uptimeMillis(), acao, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static List<String> linhas(RecyclerView rv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a row not bound on screen, and that
            // row would fail here with a NullPointerException. This only works while all rows fit.
            r.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitulo)).getText().toString());
        }
        return r;
    }

    @Test
    public void reordenaCartoesArrastando() throws Exception {
        AprovadoInicio a = Apoio.abrirAppLogado(EMAIL);
        shadowOf(a).clickMenuItem(R.id.configuracaoItem);
        ConfigurarInicio conf = Apoio.abrirProxima(a);
        RecyclerView rv = conf.findViewById(R.id.listaFuncoes);
        assertEquals(Arrays.asList(conf.getString(R.string.inicio_titulo_ultimos_dias), conf.getString(R.string.materias_mais_estudas),
                conf.getString(R.string.cicloestudos), conf.getString(R.string.revisao_estudos_plural)), linhas(rv));

        // the first row held and dragged down past the third
        View primeira = rv.getChildAt(0);
        // Moves the first row's bottom to the third row's bottom plus a quarter row, far enough
        // for the first row to land at index 2.
        arrastar(rv, 0, rv.getChildAt(2).getBottom() - primeira.getBottom() + primeira.getHeight() / 4f);
        assertEquals(conf.getString(R.string.inicio_titulo_ultimos_dias), linhas(rv).get(2));

        Apoio.voltar();
        // The home page follows the new order: Ultimos7Dias moved behind the next two cards.
        assertEquals(Arrays.asList(MateriasMaisEstudadas.class, CicloEstudosGrafico.class, Ultimos7Dias.class,
                RevisaoAgendadaCards.class), ordem(a));
        // kept: the next start shows the same order
        Apoio.reiniciarApp();
        assertEquals(Arrays.asList(MateriasMaisEstudadas.class, CicloEstudosGrafico.class, Ultimos7Dias.class,
                RevisaoAgendadaCards.class), ordem(Apoio.abrirApp()));
    }
}

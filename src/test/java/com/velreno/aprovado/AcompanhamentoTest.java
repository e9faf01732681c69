/*
 * Robolectric tests that drive the four progress screens (timeline, study time, study type and
 * performance) end to end. Each test saves subjects and activities through MateriaBus and
 * AtividadeBus, opens a screen from the start screen's menu, and reads back what is drawn. Chart
 * data is pulled out of the achartengine views by reflection, the page from its visible fragment,
 * and the legend by building its list rows. The shared fixture gives 95 minutes today, split 50
 * and 45 between two subjects. The Pro tests reopen the app with the exercise package so locked
 * and unlocked screens can be compared.
 */
package com.velreno.aprovado;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.*;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The progress charts: timeline, study time, study types and exercise performance. */
@RunWith(RobolectricTestRunner.class)
public class AcompanhamentoTest {

    /**
     * Milliseconds in one minute; durations are built and read back in whole minutes through it.
     */
    private static final long MIN = 60_000L;
    /**
     * Set by logadoComAtividades so tests can add more activities to the same subjects.
     */
    private Materia mat;
    private Materia port;

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    // ------------------------------------------------------------------ setup through the business classes

    private static Materia materia(String nome, String cor, String... conteudos) {
        Materia m = new Materia(nome, cor);
        ArrayList<Conteudo> cs = new ArrayList<>();
        for (String c : conteudos) cs.add(new Conteudo(c));
        m.setConteudos(cs);
        // Fails the test unless Novo returns an empty message, then reads the subject back by name
        // so the caller gets the stored instance with its contents.
        assertEquals("", new MateriaBus(RuntimeEnvironment.getApplication()).Novo(m));
        return new MateriaBus(RuntimeEnvironment.getApplication()).Obter(nome);
    }

    private static Conteudo conteudo(Materia m, String nome) {
        for (Conteudo c : m.getConteudos()) if (c.getNome().equals(nome)) return c;
        // A missing content fails with its name as the message.
        throw new AssertionError(nome);
    }

    /** An activity today at noon (or days before), minutes long, of a study type. */
    private static void atividade(Materia m, Conteudo c, String tipo, int minutos, int diasAntes, Integer questoes, Integer acertos) {
        Atividade a = new Atividade();
        a.setMateria(m);
        a.setConteudo(c);
        // Start of today plus 12 hours, moved back diasAntes days; starting at noon keeps even the
        // 45-minute activity inside one day.
        a.setDataHoraInicio(new DataCalendario().inicio().addHours(12).addDays(-diasAntes));
        // For example, 30 minutes becomes 1,800,000 ms.
        a.setDuracao(new Duracao(minutos * MIN));
        a.setTipoEstudo(tipo);
        // Null counts for study types without exercises.
        a.setExercicioQuantidade(questoes);
        a.setExercicioAcerto(acertos);
        assertEquals("", new AtividadeBus(RuntimeEnvironment.getApplication()).Novo(a));
    }

    /** Matemática (Álgebra: class 30 min; Geometria: exercises 20 min, 7 of 10) and Português (Crase: reading 45 min). */
    private AprovadoInicio logadoComAtividades() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado("ana@exemplo.com");
        mat = materia("Matemática", "#FF0000", "Álgebra", "Geometria");
        port = materia("Português", "#00FF00", "Crase");
        atividade(mat, conteudo(mat, "Álgebra"), "Aula", 30, 0, null, null);
        atividade(mat, conteudo(mat, "Geometria"), "Exercicio", 20, 0, 10, 7);
        atividade(port, conteudo(port, "Crase"), "Leitura", 45, 0, null, null);
        // Totals: Matemática 30 + 20 = 50 min, Português 45, together 95 min, shown as 1h 35m.
        return inicio;
    }

    // ------------------------------------------------------------------ reading the screen

    private static <T extends Activity> T abrir(AprovadoInicio inicio, int item) throws Exception {
        inicio.selecionarItemMenu(item);
        // The screen opened by the menu item, cast to the type the caller expects.
        return Apoio.abrirProxima(inicio);
    }

    /** Taps a period tab (Dia, Semana, Mês, Ano, Total, Personalizado). */
    private static void aba(Activity a, int posicao) {
        // The first child of the tabs view is the row holding one view per period; clicking one
        // selects that page.
        ViewGroup faixa = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        faixa.getChildAt(posicao).performClick();
        Apoio.esperar();
    }

    private static <T extends Fragment> T pagina(FragmentActivity a, Class<T> tipo) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (tipo.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) return tipo.cast(f);
        throw new AssertionError("página visível");
    }

    private static GraphicalView grafico(Fragment f) {
        ViewGroup g = f.getView().findViewById(R.id.grafico);
        assertEquals(View.VISIBLE, g.getVisibility());
        // The last child is the most recently added chart; the container must be visible, and it
        // is not while the empty-list view shows.
        return (GraphicalView) g.getChildAt(g.getChildCount() - 1);
    }

    private static Object campo(Object o, String nome) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there, not inherited.
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String texto(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static ArrayList<String> legenda(Fragment f) {
        ListView l = f.getView().findViewById(R.id.legenda);
        ArrayList<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.titulo)).getText().toString());
        return r;
    }

    /** Pie: "title=value" per slice from the chart's series. */
    private static ArrayList<String> fatias(GraphicalView g) throws Exception {
        CategorySeries s = (CategorySeries) campo(g, "categories");
        @SuppressWarnings("unchecked") ArrayList<String> cats = new ArrayList<>((java.util.List<String>) campo(s, "categories"));
        ArrayList<String> r = new ArrayList<>();
        // The value is cast to long before dividing, so 2,700,000 ms becomes 45; the titles come
        // from a copy of the series' private list.
        for (int i = 0; i < s.getItemCount(); i++) r.add(cats.get(i) + "=" + (long) s.getValue(i) / MIN);
        return r;
    }

    private static void escolher(Activity a, int spinner, int posicao) {
        ((Spinner) a.findViewById(spinner)).setSelection(posicao);
        // Gives the work that follows the selection time to finish before the page is read again.
        Apoio.esperar();
    }

    /** Share from the menu: a chooser of a PNG screenshot. */
    private static void compartilha(Activity a) {
        shadowOf(a).clickMenuItem(R.id.compartilharItem);
        // Advances the main looper by 200 ms before checking which activity was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // Only the image MIME prefix is checked, not the exact subtype.
        assertTrue(envio.getType().startsWith("image/"));
        assertNotNull(envio.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ------------------------------------------------------------------ 1. timeline

    @Test
    public void linhaDoTempoEmpilhaOTempoDoDiaPorMateria() throws Exception {
        AprovadoInicio inicio = logadoComAtividades();
        AcompanhamentoLinhaTempo tela = abrir(inicio, R.id.nav_acomp_linha_tempo);
        aba(tela, 1); // Semana: one bar a day
        AcompanhamentoLinhaTempoItem semana = pagina(tela, AcompanhamentoLinhaTempoItem.class);
        GraphicalView g = grafico(semana);
        XYMultipleSeriesDataset d = (XYMultipleSeriesDataset) campo(g, "dataset");
        // Two series make up the stacked bars.
        assertEquals(2, d.getSeriesCount());
        // Index of today in the week: with first day 2 and getDay 0, (0 - 1 + 7) % 7 = 6; adding 7
        // keeps the value non-negative.
        int hoje = (int) (new DataCalendario().getDay() - (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1) + 7) % 7;
        // Series 0 holds the stacked total and series 1 Matemática alone, so topo minus base is
        // Português's time.
        XYSeries topo = d.getSeriesAt(0), base = d.getSeriesAt(1);
        assertEquals(7, base.getItemCount());
        assertEquals(50 * MIN, (long) base.getY(hoje));          // Matemática 30 + 20
        assertEquals(95 * MIN, (long) topo.getY(hoje));          // + Português 45, stacked
        // Every other day of the week has no activity and so a zero bar.
        for (int i = 0; i < 7; i++) if (i != hoje) assertEquals(0, (long) topo.getY(i));
        assertEquals("1h 35m", texto(semana, R.id.tvDuracaoTotal));
        assertEquals(Arrays.asList("Matemática", "Português"), legenda(semana));
        compartilha(tela);
    }

    // ------------------------------------------------------------------ 2. study time

    @Test
    public void tempoDeEstudoPorMateriaEPorConteudo() throws Exception {
        AprovadoInicio inicio = logadoComAtividades();
        AcompanhamentoTempoEstudo tela = abrir(inicio, R.id.nav_acomp_tempo_estudo);
        AcompanhamentoTempoEstudoItem dia = pagina(tela, AcompanhamentoTempoEstudoItem.class);
        // Without a tab tap the visible page is the first one, with one slice per subject in
        // minutes.
        assertEquals(Arrays.asList("Matemática=50", "Português=45"), fatias(grafico(dia)));
        assertEquals("1h 35m", texto(dia, R.id.tvDuracaoTotal));
        escolher(tela, R.id.spMateria, 1); // Matemática: one slice per content
        // Looked up again after the selection, since the visible page is found afresh.
        dia = pagina(tela, AcompanhamentoTempoEstudoItem.class);
        assertEquals(Arrays.asList("Álgebra=30", "Geometria=20"), fatias(grafico(dia)));
        // the study-type filter is part of the package: locked here
        assertFalse(tela.findViewById(R.id.spTipoEstudo).isEnabled());
        // The package offer shows next to the locked filter.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.vwPacPremiumRegExercicio).getVisibility());
        compartilha(tela);
    }

    // ------------------------------------------------------------------ Pro: study types and performance

    private static boolean temPacote() {
        // A product id from either store counts as owning the package.
        return AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID,
                AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS);
    }

    /** Without the package the screen shows the offer, whose link opens the store, and no chart of the user's data. */
    private static void bloqueadoLevaALoja(Activity tela) throws Exception {
        assertFalse(temPacote());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.rvDisponivelRegistro).getVisibility());
        tela.findViewById(R.id.lknPacRegistroSaibaMais).performClick();
        // The link closes the current screen and starts Loja.
        assertTrue(tela.isFinishing());
        // The next started activity is the store, checked by class name.
        assertEquals(Loja.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tipoDeEstudoBloqueadoOfereceOPacote() throws Exception {
        AprovadoInicio inicio = logadoComAtividades();
        AcompanhamentoTipoEstudo tela = abrir(inicio, R.id.nav_acomp_tipo_estudo);
        // a sample of every type, one hour each, in place of the user's 30/20/45 minutes
        ArrayList<String> amostra = fatias(grafico(pagina(tela, AcompanhamentoTipoEstudoItem.class)));
        // Twelve sample slices, whatever activities the user saved.
        assertEquals(12, amostra.size());
        assertTrue(amostra.contains("Aula=60"));
        bloqueadoLevaALoja(tela);
    }

    @Test
    public void tipoDeEstudoComPacoteMostraOTempoDeCadaTipo() throws Exception {
        logadoComAtividades();
        // The data is saved first and the app is then reopened with the product, so the same
        // user's activities are read with the package.
        AprovadoInicio inicio = Apoio.reabrirComProduto("ana@exemplo.com", AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID);
        AcompanhamentoTipoEstudo tela = abrir(inicio, R.id.nav_acomp_tipo_estudo);
        assertEquals(View.GONE, tela.findViewById(R.id.rvDisponivelRegistro).getVisibility());
        AcompanhamentoTipoEstudoItem dia = pagina(tela, AcompanhamentoTipoEstudoItem.class);
        // Ordered by time, largest first: 45, 30, 20; the stored type Exercicio is labelled
        // Exercícios.
        assertEquals(Arrays.asList("Leitura=45", "Aula=30", "Exercícios=20"), fatias(grafico(dia)));
        assertEquals("1h 35m", texto(dia, R.id.tvDuracaoTotal));
        escolher(tela, R.id.spMateria, 1); // Matemática only
        // With only Matemática, Português's 45 minutes of reading drop out.
        assertEquals(Arrays.asList("Aula=30", "Exercícios=20"), fatias(grafico(pagina(tela, AcompanhamentoTipoEstudoItem.class))));
        compartilha(tela);
    }

    @Test
    public void desempenhoBloqueadoOfereceOPacote() throws Exception {
        AprovadoInicio inicio = logadoComAtividades();
        bloqueadoLevaALoja(abrir(inicio, R.id.nav_acomp_desempenho));
    }

    @Test
    public void desempenhoComPacoteMostraAcertosSobreOTotal() throws Exception {
        logadoComAtividades();
        // Adds 4 questions with 1 right to Português before reopening.
        atividade(port, conteudo(port, "Crase"), "Exercicio", 10, 0, 4, 1);
        AprovadoInicio inicio = Apoio.reabrirComProduto("ana@exemplo.com", AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID);
        AcompanhamentoDesempenho tela = abrir(inicio, R.id.nav_acomp_desempenho);
        assertEquals(View.GONE, tela.findViewById(R.id.rvDisponivelRegistro).getVisibility());
        AcompanhamentoDesempenhoItem dia = pagina(tela, AcompanhamentoDesempenhoItem.class);
        assertEquals("14 questões", texto(dia, R.id.tvQuantidadeQuestoes));
        assertEquals("8 acertos", texto(dia, R.id.tvAcertosQuantidade));
        // Totals: 10 + 4 = 14 questions, 7 + 1 = 8 right, and 8 / 14 = 57.1%, shown as 57%.
        assertEquals("57%", texto(dia, R.id.tvAcertosPorcentagem));
        // The bar chart has one series per subject, holding its rate of right answers in percent.
        XYMultipleSeriesDataset d = (XYMultipleSeriesDataset) campo(grafico(dia), "dataset");
        assertEquals(2, d.getSeriesCount());
        assertEquals(70.0, d.getSeriesAt(0).getY(0), 0.001);   // Matemática 7/10, the best first
        assertEquals(25.0, d.getSeriesAt(1).getY(0), 0.001);   // Português 1/4
        assertEquals(Arrays.asList("Matemática", "Português"), legenda(dia));
        compartilha(tela);
    }

    // ------------------------------------------------------------------ rules the charts rest on

    @Test
    public void linhaDoTempoAnteriorMostraASemanaPassadaEAvisaQuandoVazia() throws Exception {
        AprovadoInicio inicio = logadoComAtividades();
        // 15 minutes of reading seven days ago, with no content, which lands in the previous week.
        atividade(port, null, "Leitura", 15, 7, null, null);
        AcompanhamentoLinhaTempo tela = abrir(inicio, R.id.nav_acomp_linha_tempo);
        aba(tela, 1);
        AcompanhamentoLinhaTempoItem semana = pagina(tela, AcompanhamentoLinhaTempoItem.class);
        // One step back shows only last week's activity.
        semana.getView().findViewById(R.id.anteriorPeriodo).performClick();
        Apoio.esperar();
        assertEquals("15m", texto(semana, R.id.tvDuracaoTotal));
        assertEquals(Arrays.asList("Português"), legenda(semana));
        assertEquals(1, ((ViewGroup) semana.getView().findViewById(R.id.grafico)).getChildCount()); // the new chart replaces the old
        // Two weeks back there are no activities, so the empty-list view replaces the chart.
        semana.getView().findViewById(R.id.anteriorPeriodo).performClick();
        Apoio.esperar();
        assertEquals(View.VISIBLE, semana.getView().findViewById(R.id.rlListaVazia).getVisibility());
        assertEquals(View.GONE, semana.getView().findViewById(R.id.grafico).getVisibility());
    }

    @Test
    public void semanaQueComecaDepoisDoDiaMostraASemanaQueOContem() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado("ana@exemplo.com");
        // weeks start on Saturday; on a Saturday the day looked at is Friday, so it always comes before the first weekday
        int diasAntes = new DataCalendario().getDay() == 6 ? 1 : 0;
        atividade(materia("Português", "#00FF00"), null, "Leitura", 15, diasAntes, null, null);
        // Changed after the activity is saved and before the screen opens.
        AprovadoAplicacao.getInstance().getConfiguracoesGerais().setPrimeiroDiaDaSemana(Calendar.SATURDAY);
        AcompanhamentoTempoEstudo tela = abrir(inicio, R.id.nav_acomp_tempo_estudo);
        // On a Saturday the day page steps back once, to Friday, before the week tab is chosen.
        for (int i = 0; i < diasAntes; i++) {
            pagina(tela, AcompanhamentoTempoEstudoItem.class).getView().findViewById(R.id.anteriorPeriodo).performClick();
            Apoio.esperar();
        }
        aba(tela, 1); // Semana
        // The week shown contains the day being looked at, not the week that starts after it.
        assertEquals("15m", texto(pagina(tela, AcompanhamentoTempoEstudoItem.class), R.id.tvDuracaoTotal));
    }

    @Test
    public void linhaDoTempoTotalVaiDoPrimeiroAoUltimoDiaInteiros() throws Exception {
        AprovadoInicio inicio = logadoComAtividades();                // today at noon: 1h 35m
        atividade(port, null, "Leitura", 15, 3, null, null);          // three days before, also at noon
        AcompanhamentoLinhaTempo tela = abrir(inicio, R.id.nav_acomp_linha_tempo);
        aba(tela, 4); // Total: from the first activity's day to the last one's
        AcompanhamentoLinhaTempoItem total = pagina(tela, AcompanhamentoLinhaTempoItem.class);
        // 95 + 15 = 110 minutes, shown as 1h 50m.
        assertEquals("1h 50m", texto(total, R.id.tvDuracaoTotal));
        XYSeries topo = ((XYMultipleSeriesDataset) campo(grafico(total), "dataset")).getSeriesAt(0);
        // Four bars: one per day from three days before through today.
        assertEquals(4, topo.getItemCount());
        long soma = 0;
        for (int i = 0; i < topo.getItemCount(); i++) soma += (long) topo.getY(i);
        assertEquals(110 * MIN, soma);                                 // the bars add up to the total
    }

    @Test
    public void semConteudoOuTipoOTempoFicaComoNaoDefinido() throws Exception {
        logadoComAtividades();
        // 15 minutes with neither a content nor a study type.
        atividade(mat, null, null, 15, 0, null, null);
        AprovadoInicio inicio = Apoio.reabrirComProduto("ana@exemplo.com", AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID);
        AcompanhamentoTempoEstudo tela = abrir(inicio, R.id.nav_acomp_tempo_estudo);
        String naoDefinido = tela.getString(R.string.campo_nao_definido);
        escolher(tela, R.id.spMateria, 1); // Matemática
        // Time without a content gets the not-defined label as its own slice, after the named
        // contents.
        assertEquals(Arrays.asList("Álgebra=30", "Geometria=20", naoDefinido + "=15"),
                fatias(grafico(pagina(tela, AcompanhamentoTempoEstudoItem.class))));
        // With the package the study-type filter is unlocked, unlike in the first study-time test.
        assertTrue(tela.findViewById(R.id.spTipoEstudo).isEnabled());
        escolher(tela, R.id.spTipoEstudo, 1); // study type not given
        // Filtering on the missing type leaves only those 15 minutes.
        assertEquals(Arrays.asList(naoDefinido + "=15"), fatias(grafico(pagina(tela, AcompanhamentoTempoEstudoItem.class))));
    }
}

/*
 * Exercises the history screen against three saved activities: two of Matemática today (30 and 45
 * minutes) and one hour of Física yesterday. Each test opens the screen from the home menu and
 * finds the visible page's expandable list, which has one group per day and one child per
 * activity. It reads the group and row views straight from the list's adapter. Edits and deletes
 * go through AtividadeEditar, opened by tapping the first row, and are checked on screen and by
 * listing the saved activities again through AtividadeBus.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.dialogo;
import static com.velreno.aprovado.Apoio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.AtividadeEditar;
import com.velreno.aprovado.controllers.Loja;
import com.velreno.aprovado.models.entities.TipoEstudo;
import android.widget.Spinner;
import com.velreno.aprovado.controllers.Historico;
import com.velreno.aprovado.controllers.HistoricoItem;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import java.util.ArrayList;
import java.util.Calendar;
import libs.numberpicker.NumberPicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** History pages by period, and editing or deleting an activity from them. */
@RunWith(RobolectricTestRunner.class)
public class HistoricoTest {

    /**
     * Logged-in home screen; business classes take it as their context, and the history opens from
     * its menu. The exercises test reassigns it when the app is reopened.
     */
    private AprovadoInicio inicio;

    @Before
    public void antes() throws Exception {
        // A fresh process comes first so the subjects and activities below go into a clean store.
        Apoio.novoProcesso();
        inicio = Apoio.abrirAppLogado("ana@exemplo.com");
        MateriaBus materias = new MateriaBus(inicio);
        materias.Novo(new Materia("Matemática", "#FF0000"));
        materias.Novo(new Materia("Física", "#0000FF"));
        // today: 30 min + 45 min of Matemática; yesterday: 1 h of Física
        salvar("Matemática", 0, 9, new Duracao(0, 30, 0));
        salvar("Matemática", 0, 8, new Duracao(0, 45, 0));
        salvar("Física", -1, 10, new Duracao(1, 0, 0));
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    /**
     * Saves one activity dias days from now at the given hour; minutes and seconds stay those of
     * the current time. Example: dias -1, hora 10 gives yesterday at 10 o'clock. The subject is
     * fetched by name, so it must already exist. Novo returns an empty string on success, so any
     * message fails the assertion and is shown.
     */
    private Atividade salvar(String materia, int dias, int hora, Duracao duracao) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        c.set(Calendar.HOUR_OF_DAY, hora);
        Atividade a = new Atividade();
        a.setMateria(new MateriaBus(inicio).Obter(materia));
        a.setDataHoraInicio(new DataCalendario(c));
        a.setDuracao(duracao);
        assertEquals("", new AtividadeBus(inicio).Novo(a));
        return a;
    }

    /**
     * Lists the saved activities with a filter of period type 5; the delete test's count of 2
     * relies on this list covering both fixture days.
     */
    private ArrayList<Atividade> atividadesSalvas() {
        ListaFiltro f = new ListaFiltro();
        f.setPeriodoTipo(5);
        return new AtividadeBus(inicio).Listar(f, false);
    }

    private Historico abrirHistorico() throws Exception {
        inicio.selecionarItemMenu(R.id.nav_historico);
        return Apoio.abrirProxima(inicio);
    }

    /** The page on screen, once its data is loaded. */
    private static View pagina(Historico h) {
        // Several HistoricoItem pages can be alive in the pager at once. Only the one with the
        // user-visible hint, a view and an adapter on its list counts, so the wait also covers the
        // page's data load. The one-slot array carries the result out of the lambda; when several
        // pages match, the last one in fragment order wins.
        View[] pagina = new View[1];
        Apoio.esperarAte(() -> {
            for (Fragment f : h.getSupportFragmentManager().getFragments()) {
                if (f instanceof HistoricoItem && f.getUserVisibleHint() && f.getView() != null
                        && ((ExpandableListView) f.getView().findViewById(R.id.lista)).getExpandableListAdapter() != null) {
                    pagina[0] = f.getView();
                }
            }
            return pagina[0] != null;
        });
        return pagina[0];
    }

    private static ExpandableListView listaVisivel(Historico h) {
        return pagina(h).findViewById(R.id.lista);
    }

    /**
     * Builds the day header from the adapter with no recycled view, so it works whether or not the
     * list has been laid out.
     */
    private static View dia(ExpandableListView lista, int grupo) {
        return lista.getExpandableListAdapter().getGroupView(grupo, true, null, lista);
    }

    /**
     * Handles both the androidx and the framework AlertDialog, since the app shows either. The
     * wait lets the button's action finish before the test checks it.
     */
    private static void confirmar(Dialog d) {
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Apoio.esperar();
    }

    @Test
    public void paginasPorPeriodoListamOsDiasComTotais() throws Exception {
        Historico h = abrirHistorico();
        ExpandableListView hoje = listaVisivel(h);
        ExpandableListAdapter adapter = hoje.getExpandableListAdapter();
        // Only today is in the daily page's period, holding both Matemática activities: 30 + 45
        // minutes, shown as "1h 15m".
        assertEquals(1, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("1h 15m", texto(dia(hoje, 0), R.id.duracaoTotal));
        assertEquals(h.getResources().getQuantityString(R.plurals.atividade_quantidade, 2, 2), texto(dia(hoje, 0), R.id.quantidade));
        View linha = adapter.getChildView(0, 0, false, null, hoje);
        assertEquals("Matemática", texto(linha, R.id.materia));

        // previous day on the daily page
        pagina(h).findViewById(R.id.anteriorPeriodo).performClick();
        Apoio.esperar();
        ExpandableListView ontem = listaVisivel(h);
        assertEquals(1, ontem.getExpandableListAdapter().getGroupCount());
        assertEquals("1h", texto(dia(ontem, 0), R.id.duracaoTotal));

        // the "total" page: both days
        ((ViewPager) h.findViewById(R.id.vwPaginas)).setCurrentItem(3);
        Apoio.esperar();
        ExpandableListView total = listaVisivel(h);
        assertEquals(2, total.getExpandableListAdapter().getGroupCount());
    }

    /** Taps the first activity of the first day on the page: AtividadeEditar opens with it. */
    private static AtividadeEditar abrirPrimeira(Historico h) throws Exception {
        // In an ExpandableListView's flat positions, 0 is the first day's header and 1 its first
        // child, so this opens the first activity only while that day is expanded.
        ExpandableListView lista = listaVisivel(h);
        lista.performItemClick(null, 1, 0);
        return Apoio.abrirProxima(h);
    }

    @Test
    public void editarDuracaoEMateriaAtualizaOHistorico() throws Exception {
        Historico h = abrirHistorico();
        AtividadeEditar editar = abrirPrimeira(h);
        // The id is read from the extra the editor was started with, so the activity can be found
        // again after saving.
        long id = ((Atividade) editar.getIntent().getSerializableExtra("AtividadeSelecionadaAprovadoAplicacao")).getId();
        editar.findViewById(R.id.btnDuracao).performClick();
        Apoio.esperar();
        Dialog d = dialogo(editar, "duracaoPicker");
        ((NumberPicker) d.findViewById(R.id.npHora)).setValue(2);
        ((NumberPicker) d.findViewById(R.id.npMinuto)).setValue(0);
        // The picker is set to 2 h 0 m, so the saved duration is 7,200 seconds.
        confirmar(d);
        Apoio.digitar(editar, R.id.acMateria, "Física");
        editar.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        assertTrue(editar.isFinishing());

        Atividade salva = null;
        // If the id is missing, salva stays null and the next line fails with a
        // NullPointerException.
        for (Atividade a : atividadesSalvas()) if (a.getId() == id) salva = a;
        assertEquals("Física", salva.getMateria().getNome());
        assertEquals(2 * 3600, salva.getDuracao().getTotalEmSegundos());

        // back on the history: today's total is updated
        Apoio.voltar();
        // The total changes only once the history reloads. The edited activity now lasts 2 h, and
        // the other keeps 30 or 45 minutes. That gives "2h 30m" or "2h 45m" depending on which
        // activity was first, so only the leading "2h" is checked.
        Apoio.esperarAte(() -> !texto(dia(listaVisivel(h), 0), R.id.duracaoTotal).equals("1h 15m"));
        assertTrue(texto(dia(listaVisivel(h), 0), R.id.duracaoTotal).startsWith("2h"));
    }

    @Test
    public void excluirRemoveAAtividade() throws Exception {
        AtividadeEditar editar = abrirPrimeira(abrirHistorico());
        // lknExcluir asks for confirmation, and confirming deletes the activity and closes the
        // editor; three activities less one leaves 2.
        editar.findViewById(R.id.lknExcluir).performClick();
        Apoio.esperar();
        confirmar(ShadowDialog.getLatestDialog());
        assertTrue(editar.isFinishing());
        assertEquals(2, atividadesSalvas().size());
    }

    @Test
    public void editarSemMateriaNaoSalva() throws Exception {
        AtividadeEditar editar = abrirPrimeira(abrirHistorico());
        // An empty subject blocks the save: the editor stays open, and the latest dialog shows the
        // required-subject message.
        Apoio.digitar(editar, R.id.acMateria, "");
        editar.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        assertFalse(editar.isFinishing());
        assertEquals(editar.getString(R.string.mensagem_atividade_materia_obrigatoria),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        for (Atividade a : atividadesSalvas()) assertFalse(a.getMateria().getNome().isEmpty());
    }

    @Test
    public void filtroPorTipoDeEstudoBloqueadoLevaALoja() throws Exception {
        Historico h = abrirHistorico();
        // Without the exercise-register product the study-type spinner is disabled. Confirming the
        // offer closes the history and starts Loja.
        assertFalse(h.findViewById(R.id.spTipoEstudo).isEnabled());
        h.findViewById(R.id.vwPacPremiumRegExercicio).performClick();
        Apoio.esperar();
        confirmar(ShadowDialog.getLatestDialog());
        assertTrue(h.isFinishing());
        assertTrue(Apoio.abrirProxima(h) instanceof Loja);
    }

    @Test
    public void comProdutoFiltraPorTipoEMostraExercicios() throws Exception {
        // Today ends up with three activities, and only this one has the type key "Exercicio". It
        // is saved before the app is reopened with the product.
        Atividade exercicios = new Atividade();
        exercicios.setMateria(new MateriaBus(inicio).Obter("Física"));
        exercicios.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
        exercicios.setDuracao(new Duracao(0, 20, 0));
        exercicios.setTipoEstudo("Exercicio");
        exercicios.setExercicioQuantidade(10);
        exercicios.setExercicioAcerto(7);
        new AtividadeBus(inicio).Novo(exercicios);
        // the product granted on the web service comes in through ObterComprasTask when the app starts
        inicio = Apoio.reabrirComProduto("ana@exemplo.com", AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID);

        Historico h = abrirHistorico();
        Spinner tipo = h.findViewById(R.id.spTipoEstudo);
        assertTrue(tipo.isEnabled());
        for (int i = 0; i < tipo.getCount(); i++) {
            if ("Exercicio".equals(((TipoEstudo) tipo.getItemAtPosition(i)).getChave())) tipo.setSelection(i);
        }
        Apoio.esperar();
        ExpandableListView hoje = listaVisivel(h);
        // Filtering reloads the page, so the wait ends when today's group holds only the exercise
        // activity. The list is fetched again because the earlier reference may belong to the old
        // page.
        Apoio.esperarAte(() -> listaVisivel(h).getExpandableListAdapter().getChildrenCount(0) == 1);
        hoje = listaVisivel(h);
        View linha = hoje.getExpandableListAdapter().getChildView(0, 0, false, null, hoje);
        assertEquals("Física", texto(linha, R.id.materia));
        // Right answers over questions: 7 of 10.
        assertTrue(texto(linha, R.id.exercicio).contains("7/10"));
    }
}

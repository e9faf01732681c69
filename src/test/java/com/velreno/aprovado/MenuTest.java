/*
 * Walks every item of the navigation drawer twice, first in a freshly opened logged-out app and
 * then logged in, and records what selecting each item produced. abrir classifies one selection in
 * a fixed order: an explicit activity start wins, then an implicit intent, then a newly shown
 * dialog, and otherwise the fragment now in the main content area. varrer builds one "item |
 * outcome" line per menu entry and turns any exception into a FALHA line, so one broken item
 * doesn't stop the rest. The test joins both passes column by column and compares the whole table
 * against ESPERADO in a single assertion.
 */
package com.velreno.aprovado;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Every drawer item opened once, logged out and logged in: what each one shows. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    /** What the item showed: the screen it opened, the page in the main screen, an outside intent or a dialog. */
    private static String abrir(AprovadoInicio inicio, int item) throws Exception {
        // Snapshot of the latest dialog taken before the click, so a dialog left over from an
        // earlier item isn't counted as one this item opened.
        Dialog antes = ShadowDialog.getLatestDialog();
        inicio.selecionarItemMenu(item);
        Apoio.esperar();
        // Waits until AprovadoAplicacao.isSincronizando is false, so an item that set it has
        // finished before its result is read or the next item is tried.
        Apoio.esperarAte(() -> !AprovadoAplicacao.isSincronizando);
        // peekNextStartedActivity leaves the intent queued; the implicit branch below removes it
        // itself so the next item's peek doesn't see it again.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // An intent with a component targets one of the app's own activities: the result is its
        // simple class name, and Apoio.voltar runs before returning so the next item is chosen
        // from the main screen again.
        if (i != null && i.getComponent() != null) {
            Activity tela = Apoio.abrirProxima(inicio);
            String nome = tela.getClass().getSimpleName();
            Apoio.voltar();
            return nome;
        }
        // An intent with no component, such as a view intent or the app-details settings action,
        // is reported as its action and data, e.g. "android.settings.APPLICATION_DETAILS_SETTINGS
        // package:com.velreno.aprovado".
        if (i != null) {
            // Consumes the intent that was only peeked above.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i.getAction() + " " + i.getDataString();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog different from the snapshot and still showing counts; it is dismissed so
        // it can't sit over later items.
        if (d != null && d != antes && d.isShowing()) {
            d.dismiss();
            Apoio.esperar();
            return "diálogo";
        }
        // Otherwise the outcome is whatever page sits in R.id.aba_conteudo; if none is there, f is
        // null, getClass throws, and varrer records a FALHA line.
        Fragment f = inicio.getSupportFragmentManager().findFragmentById(R.id.aba_conteudo);
        return f.getClass().getSimpleName();
    }

    /**
     * Returns one "resource entry name | outcome" line per menu entry in menu order, which is what
     * lets the logged-out and logged-in lines pair up row by row.
     */
    private static List<String> varrer(AprovadoInicio inicio) {
        Menu menu = ((NavigationView) inicio.findViewById(R.id.menu_nav_view)).getMenu();
        List<String> linhas = new ArrayList<>();
        for (int k = 0; k < menu.size(); k++) {
            int item = menu.getItem(k).getItemId();
            // The resource entry name (e.g. nav_inicio) keeps the lines independent of the menu
            // titles' wording.
            String nome = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(item);
            String viu;
            try {
                viu = abrir(inicio, item);
            } catch (Throwable t) {
                viu = "FALHA " + t;
                // Appends only the first stack frame from the app's own package outside test
                // classes, pointing at where in the app it failed.
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getClassName().startsWith("com.velreno.aprovado.") && !e.getClassName().contains("Test")) {
                        viu += " @ " + e;
                        break;
                    }
                }
            }
            linhas.add(nome + " | " + viu);
        }
        return linhas;
    }

    /** item | logged out | logged in */
    private static final String ESPERADO = String.join("\n",
            "nav_boas_vindas | BoasVindasAba | InicioAba",
            "nav_inicio | BoasVindasAba | InicioAba",
            "nav_iniciar_atividade | BoasVindasAba | AtividadeCadastrarEditarIniciar",
            "nav_historico | BoasVindasAba | Historico",
            "nav_materias | BoasVindasAba | MateriaListar",
            "nav_revisoes_agendadas | BoasVindasAba | RevisaoListar",
            "nav_ciclo_estudos | BoasVindasAba | CicloEstudosAcompanhamento",
            "nav_planejamento_estudos | BoasVindasAba | PlanejamentoAcompanhamento",
            "nav_acomp_linha_tempo | BoasVindasAba | AcompanhamentoLinhaTempo",
            "nav_acomp_tempo_estudo | BoasVindasAba | AcompanhamentoTempoEstudo",
            "nav_acomp_desempenho | BoasVindasAba | AcompanhamentoDesempenho",
            "nav_acomp_tipo_estudo | BoasVindasAba | AcompanhamentoTipoEstudo",
            "nav_config_geral | BoasVindasAba | ConfiguracoesGerais",
            "nav_config_perfil | BoasVindasAba | UsuarioPerfil",
            "nav_config_permissoes | BoasVindasAba | android.settings.APPLICATION_DETAILS_SETTINGS package:com.velreno.aprovado",
            "nav_config_geral_publico | ConfiguracoesGeraisPublico | ConfiguracoesGeraisPublico",
            "nav_loja | BoasVindasAba | Loja",
            "nav_sincronizar_agora | BoasVindasAba | InicioAba",
            "nav_deslogar | BoasVindasAba | diálogo",
            "nav_blog | android.intent.action.VIEW https://www.example.com/blog | android.intent.action.VIEW https://www.example.com/blog",
            "nav_notadoenem | android.intent.action.VIEW https://www.example.com/notadoenem | android.intent.action.VIEW https://www.example.com/notadoenem",
            "nav_simuladoja | android.intent.action.VIEW https://www.example.com/simuladoja | android.intent.action.VIEW https://www.example.com/simuladoja",
            "nav_ajuda | Ajuda | Ajuda",
            "nav_sobre | Sobre | Sobre",
            "nav_ajuda_internacional | Ajuda | Ajuda",
            "nav_sobre_internacional | Sobre | Sobre",
            "nav_loja_planej_cicloest | BoasVindasAba | Loja",
            "nav_loja_revisao | BoasVindasAba | Loja",
            "nav_loja_regexerc_tipoest | BoasVindasAba | Loja",
            "");

    @Test
    public void cadaItemAbreSemContaEComConta() throws Exception {
        // The logged-out pass runs first; the logged-in pass opens the app again with an account.
        List<String> deslogado = varrer(Apoio.abrirApp());
        List<String> logado = varrer(Apoio.abrirAppLogado("ana@exemplo.com"));
        StringBuilder tabela = new StringBuilder();
        // Assumes both passes gave the same number of rows in the same menu order.
        for (int k = 0; k < deslogado.size(); k++) {
            // replaceFirst strips the leading "name | " from the logged-in line, so "nav_inicio |
            // InicioAba" becomes "InicioAba" and each row reads name | logged out | logged in.
            tabela.append(deslogado.get(k)).append(" | ").append(logado.get(k).replaceFirst("^[^|]*\\| ", "")).append('\n');
        }
        // ESPERADO ends with an empty element, so String.join leaves a trailing newline that
        // matches the '\n' appended after every row.
        assertEquals(ESPERADO, tabela.toString());
    }
}

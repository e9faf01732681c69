/*
 * Robolectric tests that open the help index and the about page from the drawer of AprovadoInicio,
 * then follow their buttons to each topic, the licences page and the revision list. They check the
 * action-bar titles, the visible text, and which activity is started next. Every test runs between
 * Apoio.novoProcesso and Apoio.terminar. Apoio.abrirProxima takes the activity the previous one
 * started, and Apoio.voltar returns to the one below it. textos and mostra compare what is
 * actually shown with string resources.
 */
package com.velreno.aprovado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.controllers.Ajuda;
import com.velreno.aprovado.controllers.AjudaAcompanhamento;
import com.velreno.aprovado.controllers.AjudaAlarme;
import com.velreno.aprovado.controllers.AjudaAtividade;
import com.velreno.aprovado.controllers.AjudaHistorico;
import com.velreno.aprovado.controllers.AjudaLoja;
import com.velreno.aprovado.controllers.AjudaMateria;
import com.velreno.aprovado.controllers.AjudaPlanejamentoCicloEstudos;
import com.velreno.aprovado.controllers.AjudaRegistroExercicio;
import com.velreno.aprovado.controllers.AjudaRevisao;
import com.velreno.aprovado.controllers.AjudaSincronizacao;
import com.velreno.aprovado.controllers.BoasVindasAba;
import com.velreno.aprovado.controllers.RevisaoListar;
import com.velreno.aprovado.controllers.Sobre;
import com.velreno.aprovado.controllers.SobreLicencasCodigoAberto;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Help with its topics, and the about page with its licences, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AjudaSobreTest {

    @Before
    public void antes() throws Exception {
        // Paired with Apoio.terminar in depois; every test begins by opening the app itself, with
        // no activity of its own already on screen.
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    /**
     * Walks the view tree depth-first, children in index order, so the list follows layout order.
     * Buttons and other TextView subclasses count too, but only while isShown holds, meaning the
     * view and all its ancestors are visible. An empty ViewGroup adds nothing.
     */
    private static List<String> textos(View v) {
        List<String> r = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) r.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(textos(((ViewGroup) v).getChildAt(i)));
        }
        return r;
    }

    /** Title in the action bar and the topic's text on screen. */
    private static void mostra(Activity a, int titulo, int texto) {
        // The cast means a topic that is not an AppCompatActivity fails with ClassCastException
        // rather than an assertion. The title is compared via toString, so styled text still
        // matches.
        assertEquals(a.getString(titulo), ((AppCompatActivity) a).getSupportActionBar().getTitle().toString());
        // The activity's simple name is the failure message, so a failing row of topicos names its
        // screen. contains needs one TextView whose whole text equals the resource, not a
        // substring.
        assertTrue(a.getClass().getSimpleName(), textos(a.getWindow().getDecorView()).contains(a.getString(texto)));
    }

    @Test
    public void ajudaAbreCadaTopicoComSeuTexto() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado("ana@exemplo.com");
        inicio.selecionarItemMenu(R.id.nav_ajuda);
        Activity ajuda = Apoio.abrirProxima(inicio);
        assertTrue(ajuda instanceof Ajuda);
        // Each row holds the button id in the index, the expected activity class, its title
        // resource and one text resource from that topic; the loop unboxes the ids with Integer
        // casts.
        Object[][] topicos = {
                {R.id.btnSejaPremiumAjuda, AjudaLoja.class, R.string.ajuda_loja_titulo, R.string.ajuda_loja_texto1},
                {R.id.btnMateriaAjuda, AjudaMateria.class, R.string.ajuda_materia_titulo, R.string.ajuda_materia_texto1},
                {R.id.btnAtividadeAjuda, AjudaAtividade.class, R.string.ajuda_atividade_titulo, R.string.ajuda_atividade_texto1},
                {R.id.btnRevisaoAjuda, AjudaRevisao.class, R.string.ajuda_titulo_revisao, R.string.ajuda_revisao_texto_agendar},
                {R.id.btnPlanejamentoCicloAjuda, AjudaPlanejamentoCicloEstudos.class,
                        R.string.ajuda_planejamento_ciclo_estudos_titulo, R.string.ajuda_planejamento_ciclo_estudos_texto1},
                {R.id.btnRegistroExercicioAjuda, AjudaRegistroExercicio.class,
                        R.string.ajuda_registro_exercicio_titulo, R.string.ajuda_registro_exercicio_texto1},
                {R.id.btnAlarmeAjuda, AjudaAlarme.class, R.string.ajuda_alarme_titulo, R.string.ajuda_alarme_texto1},
                {R.id.btnHistoricoAjuda, AjudaHistorico.class, R.string.ajuda_historico_titulo, R.string.ajuda_historico_texto1},
                {R.id.btnAcompanhamentoAjuda, AjudaAcompanhamento.class,
                        R.string.ajuda_acompanhamento_titulo, R.string.ajuda_acompanhamento_texto1},
                {R.id.btnSincronizacaoAjuda, AjudaSincronizacao.class,
                        R.string.ajuda_sincronizacao_titulo, R.string.ajuda_sincronizacao_texto1},
        };
        // The same index instance serves every row, so after each topic it must be back on top and
        // not finishing, or the next click would land on a dead activity.
        for (Object[] t : topicos) {
            ajuda.findViewById((Integer) t[0]).performClick();
            Activity topico = Apoio.abrirProxima(ajuda);
            assertEquals(t[1], topico.getClass());
            mostra(topico, (Integer) t[2], (Integer) t[3]);
            // Reference equality proves the original index came back, not a recreated one.
            assertTrue(Apoio.voltar() == ajuda);
            assertFalse(ajuda.isFinishing());
        }
    }

    @Test
    public void atalhoDaAjudaDeRevisaoLevaAsRevisoesAgendadas() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado("ana@exemplo.com");
        inicio.selecionarItemMenu(R.id.nav_ajuda);
        Activity ajuda = Apoio.abrirProxima(inicio);
        ajuda.findViewById(R.id.btnRevisaoAjuda).performClick();
        Activity topico = Apoio.abrirProxima(ajuda);
        // The topic's shortcut finishes the topic itself; the actual start of RevisaoListar is
        // then checked on the index's shadow.
        topico.findViewById(R.id.btnRevisoesAgendadas).performClick();
        assertTrue(topico.isFinishing());
        Apoio.voltar();
        // the help index closes and opens the page the topic asked for
        assertTrue(ajuda.isFinishing());
        // getNextStartedActivity reads the index's own record of started intents, so this passes
        // only if the index, not the topic, starts RevisaoListar.
        assertEquals(RevisaoListar.class.getName(), shadowOf(ajuda).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sobreMostraVersaoELicencas() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado("ana@exemplo.com");
        inicio.selecionarItemMenu(R.id.nav_sobre);
        Activity sobre = Apoio.abrirProxima(inicio);
        assertTrue(sobre instanceof Sobre);
        assertEquals("Versão 2.7.9", ((TextView) sobre.findViewById(R.id.tvVersao)).getText().toString());
        // without a Pro package the page keeps the room of the ad
        assertEquals(View.VISIBLE, sobre.findViewById(R.id.espacamentoItemAnuncio).getVisibility());
        sobre.findViewById(R.id.lknLicencasCodigoAberto).performClick();
        Activity licencas = Apoio.abrirProxima(sobre);
        assertTrue(licencas instanceof SobreLicencasCodigoAberto);
        mostra(licencas, R.string.sobre_licencas_titulo, R.string.sobre_licencas_introducao);
    }

    @Test
    public void deslogadoAjudaESobreAbremALojaNao() throws Exception {
        // abrirApp opens without an account, unlike abrirAppLogado in the other tests.
        AprovadoInicio inicio = Apoio.abrirApp();
        inicio.selecionarItemMenu(R.id.nav_ajuda);
        assertTrue(Apoio.abrirProxima(inicio) instanceof Ajuda);
        Apoio.voltar();
        inicio.selecionarItemMenu(R.id.nav_sobre);
        Activity sobre = Apoio.abrirProxima(inicio);
        assertTrue(sobre instanceof Sobre);
        // no browser on the device: the privacy policy's address shows instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, which is the path that shows the toast.
        sobre.findViewById(R.id.lknPoliticasPrivacidade).performClick();
        assertEquals(sobre.getString(R.string.url_politica_privacidade), ShadowToast.getTextOfLatestToast());
        // Turned off again so the later drawer steps start activities normally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Apoio.voltar();
        // the store needs an account: back to the welcome page
        inicio.selecionarItemMenu(R.id.nav_loja);
        // Lets the drawer's fragment transaction run before the content fragment is looked up.
        Apoio.esperar();
        Fragment pagina = inicio.getSupportFragmentManager().findFragmentById(R.id.aba_conteudo);
        assertTrue(pagina instanceof BoasVindasAba);
        // Null proves the drawer started no store activity while signed out.
        assertEquals(null, shadowOf(inicio).getNextStartedActivity());
    }
}

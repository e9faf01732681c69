/*
 * Tests syncing the local SQLite database with the web service by driving the app and then
 * querying the database file directly. The data comes from criarDados(), built through the
 * business classes. Then sync now, log out (which empties every synced table), log back in, and
 * check that joined rows come back with their links to parent rows intact. Other tests cover the
 * automatic sync on opening the home page and its setting, refusals and server failure. They also
 * cover the data refresh that follows rolling the database back to version 4 and letting the app
 * upgrade it.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import androidx.appcompat.app.AlertDialog;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.business.PlanejamentoBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Planejamento;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;
import com.velreno.aprovado.servidor.ServidorAprovado;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Synchronisation with the web service: sync now, the automatic sync of the home page, the refresh after an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SincronizacaoTest {

    /**
     * One account is used for logging in, out and in again, so the data the server stores comes
     * back to it.
     */
    private static final String EMAIL = "bia@exemplo.com";

    /** Every synced table, with its data joined to the parents it refers to (local ids must point at the right rows). */
    private static final String ATIVIDADES = "select m.nome, c.nome, cast(a.duracao_segundos as integer), a.anotacoes"
            + " from tab_atividade a join tab_materia m on a.materia = m.id join tab_materia_conteudo c on a.conteudo = c.id";
    /**
     * Quantity and weight of each subject in the plan; criarDados sets 3 and 2.
     */
    private static final String PLANO = "select m.nome, pm.quantidade_questao, pm.peso_questao"
            + " from tab_planejamento_materia pm join tab_materia m on pm.materia = m.id join tab_planejamento p on pm.planejamento = p.id";
    /**
     * Question count of each subject in the cycle; criarDados sets 4.
     */
    private static final String CICLO = "select m.nome, cm.quantidade_questao"
            + " from tab_ciclo_estudos_materia cm join tab_materia m on cm.materia = m.id join tab_ciclo_estudos c on cm.ciclo_estudos = c.id";
    /**
     * Scheduled review rows joined to their subject, content and root activity, so wrong local ids
     * after a download would drop or change rows.
     */
    private static final String REVISOES = "select m.nome, c.nome, a.anotacoes, r.dias_definidos, ra.situacao"
            + " from tab_revisao_agendada ra join tab_revisao r on ra.revisao = r.id join tab_materia m on r.materia = m.id"
            + " join tab_materia_conteudo c on r.conteudo = c.id join tab_atividade a on r.atividade_raiz = a.id";
    /** The scheduled review and the activity that studied it. */
    private static final String REVISAO_FEITA = "select ra.sequencia, f.anotacoes"
            + " from tab_revisao_agendada ra join tab_atividade f on ra.atividade = f.id";
    /**
     * Parents come before children. pendentes() reports in this order, so the whole array can be
     * compared.
     */
    private static final String[] TABELAS = {"tab_materia", "tab_materia_conteudo", "tab_atividade", "tab_planejamento",
            "tab_planejamento_materia", "tab_ciclo_estudos", "tab_ciclo_estudos_materia", "tab_revisao", "tab_revisao_agendada"};

    /**
     * Each test starts in a new process and ends with Apoio.terminar.
     */
    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    /**
     * The application context, used for the business classes and for locating the database file.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Subjects, one with a content, an activity with a review and the one that studied it, a plan and a cycle, made through the business classes. */
    private static void criarDados() {
        // An empty string from Novo means it was saved.
        assertEquals("", new MateriaBus(app()).Novo(new Materia("Português")));
        Materia m = new Materia("Direito", "#ff0000");
        // The content is added before Novo so it is saved with the subject.
        m.getConteudos().add(new Conteudo("Crase"));
        assertEquals("", new MateriaBus(app()).Novo(m));
        Atividade a = new Atividade();
        a.setMateria(m);
        a.setConteudo(m.getConteudos().get(0));
        // 1 hour 30 minutes, read back as 5400 seconds in ATIVIDADES.
        a.setDuracao(new Duracao(1, 30, 0));
        a.setAnotacoes("capítulo 2");
        Revisao r = new Revisao();
        // A single pending date, with scheduling switched on below.
        r.getRevisoesAgendadas().add(new RevisaoAgendadaData(new DataCalendario(), 1, 1,
                AprovadoConfiguracao.REVISAO_TIPO_PERIODICA, AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE, app()));
        a.setRevisao(r);
        a.setIsAgendarNovaRevisao(true);
        assertEquals("", new AtividadeBus(app()).Novo(a));
        Atividade revisando = new Atividade();
        revisando.setMateria(m);
        revisando.setDuracao(new Duracao(0, 20, 0));
        revisando.setAnotacoes("revisão 1");
        // Only one scheduled row exists yet, so its id links the second activity to it; this row
        // appears in REVISAO_FEITA with sequence 1.
        revisando.setIdRevisaoAgendada(Long.parseLong(linhas("select id from tab_revisao_agendada").get(0)));
        assertEquals("", new AtividadeBus(app()).Novo(revisando));
        Planejamento p = new Planejamento();
        // The 3 and 2 come back as quantity and weight in PLANO.
        MateriaPlanejamento mp = new MateriaPlanejamento(3, 2, 1);
        mp.setMateria(m);
        p.addItemMaterias(mp);
        assertTrue(new PlanejamentoBus(app()).Salvar(p) > 0);
        CicloEstudos c = new CicloEstudos();
        // The 4 comes back as quantity in CICLO.
        MateriaPlanejamento mc = new MateriaPlanejamento(4, 1, 2);
        mc.setMateria(m);
        c.addItemMaterias(mc);
        assertTrue(new CicloEstudosBus(app()).Salvar(c) > 0);
    }

    private static List<String> linhas(String sql) {
        // Opens its own read-only connection on each call and closes it in finally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("Aprovado.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> r = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder();
                // Columns are joined with "|"; a NULL column is appended by StringBuilder as
                // "null".
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : "|").append(c.getString(i));
                r.add(s.toString());
            }
        } finally {
            db.close();
        }
        return r;
    }

    /** The synced tables that hold a row without a server id or not marked synced. */
    private static List<String> pendentes() {
        List<String> r = new ArrayList<>();
        for (String t : TABELAS) {
            // A row counts as pending if it lacks a server id or is not marked synced.
            if (!linhas("select id from " + t + " where id_servidor = 0 or sincronizado = 0").isEmpty()) r.add(t);
        }
        return r;
    }

    private static void sincronizarAgora(AprovadoInicio inicio) {
        // Starts sync from the menu, polls the flag until it clears, then lets posted work such as
        // the toast run.
        inicio.selecionarItemMenu(R.id.nav_sincronizar_agora);
        Apoio.esperarAte(() -> !AprovadoAplicacao.isSincronizando);
        Apoio.esperar();
    }

    /** Logs in again an account that exists on the web service, through the welcome page and the login screen. */
    private static AprovadoInicio entrar() throws Exception {
        // Opens the app logged out and follows the link to the login screen.
        AprovadoInicio inicio = Apoio.abrirApp();
        inicio.findViewById(R.id.lknAcessarConta).performClick();
        Activity login = Apoio.abrirProxima(inicio);
        Apoio.digitar(login, R.id.txtEmail, EMAIL);
        Apoio.digitar(login, R.id.txtSenha, Apoio.SENHA);
        login.findViewById(R.id.btnLogin).performClick();
        // Waits for login to close, backs out, and waits for any sync under way to end.
        Apoio.esperarAte(login::isFinishing);
        Apoio.voltar();
        Apoio.esperarAte(() -> !AprovadoAplicacao.isSincronizando);
        Apoio.esperar();
        return inicio;
    }

    private static void sair(AprovadoInicio inicio) {
        // Logs out, confirming the dialog.
        inicio.selecionarItemMenu(R.id.nav_deslogar);
        Apoio.esperar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
        // After logout the active user has id 0.
        assertEquals(0, AprovadoAplicacao.getInstance().getUsuarioAtivo().getId());
    }

    @Test
    public void dadosSincronizadosVoltamAoEntrarDeNovo() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        criarDados();
        // Before syncing, every table holds a pending row.
        assertEquals(Arrays.asList(TABELAS), pendentes());

        sincronizarAgora(inicio);
        assertEquals(app().getString(R.string.mensagem_sincronizacao_concluida), ShadowToast.getTextOfLatestToast());
        // After syncing, no table has a pending row.
        assertEquals(new ArrayList<String>(), pendentes());

        sair(inicio);
        // Logout empties every synced table, so anything seen after entrar came from the server.
        for (String t : TABELAS) assertEquals(t, Arrays.asList("0"), linhas("select count(*) from " + t));

        entrar();
        assertEquals(new ArrayList<String>(), pendentes());
        assertEquals(Arrays.asList("Direito|#ff0000|Crase"), linhas("select m.nome, m.cor, c.nome from tab_materia m join tab_materia_conteudo c on c.materia = m.id"));
        // conteudo > 0 keeps the first activity and leaves out the review activity, which has no
        // content.
        assertEquals(Arrays.asList("Direito|Crase|5400|capítulo 2"), linhas(ATIVIDADES + " where a.conteudo > 0"));
        assertEquals(Arrays.asList("Direito|3|2"), linhas(PLANO));
        assertEquals(Arrays.asList("Direito|4"), linhas(CICLO));
        // The stored days read 1,7,28, although the review was built with a single date.
        assertEquals(Arrays.asList("Direito|Crase|capítulo 2|1,7,28|Pendente"), linhas(REVISOES));
        assertEquals(Arrays.asList("1|revisão 1"), linhas(REVISAO_FEITA));
    }

    @Test
    public void materiaExcluidaSincronizadaNaoVolta() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        assertEquals("", new MateriaBus(app()).Novo(new Materia("Física")));
        assertEquals("", new MateriaBus(app()).Novo(new Materia("Química")));
        sincronizarAgora(inicio);
        // Deletes Física locally; the next sync carries the deletion.
        assertEquals("", new MateriaBus(app()).Excluir(new MateriaBus(app()).Obter("Física").getId()));
        sincronizarAgora(inicio);
        assertEquals(Arrays.asList("Química"), linhas("select nome from tab_materia"));

        sair(inicio);
        entrar();
        // The deleted subject does not come back with the download.
        assertEquals(Arrays.asList("Química"), linhas("select nome from tab_materia"));
    }

    @Test
    public void inicioSincronizaSozinhoConformeAConfiguracao() throws Exception {
        Apoio.abrirAppLogado(EMAIL);
        assertEquals("", new MateriaBus(app()).Novo(new Materia("Física")));
        // Física is still unsynced; opening the app again syncs it automatically.
        Apoio.reiniciarApp();
        Apoio.abrirApp();
        Apoio.esperarAte(() -> !AprovadoAplicacao.isSincronizando);
        Apoio.esperar();
        assertEquals(Arrays.asList("1"), linhas("select count(*) from tab_materia where id_servidor > 0"));

        // with automatic sync switched off on the settings screen, the home page only says so
        AprovadoInicio inicio = Apoio.abrirApp();
        inicio.selecionarItemMenu(R.id.nav_config_geral);
        Activity config = Apoio.abrirProxima(inicio);
        // Automatic sync was on in the first half, so this click turns it off.
        config.findViewById(R.id.swSincronizar).performClick();
        Apoio.voltar();
        assertEquals("", new MateriaBus(app()).Novo(new Materia("Química")));
        Apoio.reiniciarApp();
        Apoio.abrirApp();
        Apoio.esperar();
        // The home page only shows a toast, and Química keeps server id 0.
        assertEquals(app().getString(R.string.mensagem_sincronizacao_desativada), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("0"), linhas("select id_servidor from tab_materia where nome = 'Química'"));
    }

    @Test
    public void atividadeEmExecucaoOuSemConexaoRecusamSincronizarAgora() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        assertEquals("", new MateriaBus(app()).Novo(new Materia("Física")));

        Atividade emExecucao = new Atividade();
        emExecucao.setMateria(new MateriaBus(app()).Obter("Física"));
        emExecucao.setIsAtiva(true);
        // Registers a running activity so that sync now is refused.
        AprovadoAplicacao.getInstance().setAtividadeAtiva(emExecucao, app());
        inicio.selecionarItemMenu(R.id.nav_sincronizar_agora);
        Apoio.esperar();
        assertEquals(app().getString(R.string.mensagem_sincronizar_agora_atividade_ativa), mensagem());
        // Nothing was sent.
        assertEquals(Arrays.asList("0"), linhas("select id_servidor from tab_materia"));

        // The activity is cleared first, so the second refusal can only come from the missing
        // network.
        AprovadoAplicacao.getInstance().setAtividadeAtiva(null, app());
        // Robolectric's connectivity shadow with no active network.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        inicio.selecionarItemMenu(R.id.nav_sincronizar_agora);
        Apoio.esperar();
        assertEquals(app().getString(R.string.mensagem_conexao_nao_encontrada), mensagem());
        assertEquals(Arrays.asList("0"), linhas("select id_servidor from tab_materia"));
    }

    @Test
    public void servidorForaDoArAvisaEMantemOsDadosPendentes() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        assertEquals("", new MateriaBus(app()).Novo(new Materia("Física")));
        // With the server stopped, sync reports a communication error.
        ServidorAprovado.parar();
        sincronizarAgora(inicio);
        assertEquals(app().getString(R.string.mensagem_erro_comunicacao_servidor), ShadowToast.getTextOfLatestToast());
        // The subject stays unsynced, with no server id.
        assertEquals(Arrays.asList("Física|0|0"), linhas("select nome, sincronizado, id_servidor from tab_materia"));
    }

    @Test
    public void atualizacaoDoBancoTrazDoServidorOQueAVersaoAntigaNaoTinha() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        criarDados();
        sincronizarAgora(inicio);
        // Rolls the database back to version 4 after a full sync.
        voltarParaVersao4();

        Apoio.reiniciarApp();
        // After the restart the app flags that a data refresh is needed.
        assertTrue(AprovadoAplicacao.getInstance().getAtualizarDadosNecessario(app()));
        Apoio.abrirApp();
        // Waits for both the refresh and the sync to end.
        Apoio.esperarAte(() -> !AprovadoAplicacao.isAtualizandoDados && !AprovadoAplicacao.isSincronizando);
        Apoio.esperar();
        assertFalse(AprovadoAplicacao.getInstance().getAtualizarDadosNecessario(app()));
        // The review tables dropped by the rollback are filled again from the server.
        assertEquals(Arrays.asList("Direito|Crase|capítulo 2|1,7,28|Pendente"), linhas(REVISOES));
        assertEquals(Arrays.asList("1|revisão 1"), linhas(REVISAO_FEITA));
    }

    @Test
    public void atualizacaoDoBancoSemUsuarioNaoPedeDados() throws Exception {
        // Creates the database file at the current version, so the tables to drop exist.
        new MateriaBus(app()).Listar(); // the database as this version makes it
        voltarParaVersao4();
        Apoio.reiniciarApp();
        // The first use after the restart runs the upgrade from version 4.
        new MateriaBus(app()).Listar(); // the first use of the database upgrades it
        // The review table exists again and is empty.
        assertEquals(Arrays.asList("0"), linhas("select count(*) from tab_revisao"));
        // No user is logged in, so no refresh from the server is flagged.
        assertFalse(AprovadoAplicacao.getInstance().getAtualizarDadosNecessario(app()));
    }

    /** The file as version 4 of the app left it: no review tables (step 5) and no purchase-product table (step 6). */
    private static void voltarParaVersao4() {
        // Opened read-write, outside the app's own connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("Aprovado.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("drop table tab_revisao");
        db.execSQL("drop table tab_revisao_agendada");
        db.execSQL("drop table tab_pedido_compra_produto");
        // With version 4 recorded, the app's next open runs its upgrade steps from 4.
        db.setVersion(4);
        db.close();
    }
}

/*
 * Robolectric tests of the account flows: signing up, logging in, resetting and changing the
 * password, editing the profile, changing the email, deleting the account and logging out, plus
 * the theme choice and start-up check available without an account. Each test drives real screens
 * through clicks and typed text, and accounts and purchases are prepared with
 * Apoio.registrarNoServidor and ServidorAprovado. Outcomes are read from AlertDialog messages,
 * field errors, toasts, the drawer header and the active Usuario. Every message is awaited through
 * mensagem before it is read or answered, and an active user id of 0 means logged out.
 */
package com.velreno.aprovado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.navigation.NavigationView;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.BoasVindasAba;
import com.velreno.aprovado.controllers.InicioAba;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.business.UsuarioBus;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.servidor.ServidorAprovado;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Welcome page, account and log-out jobs, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContaTest {

    private static final String EMAIL = "ana@exemplo.com";
    /**
     * The replacement password: it is used for the change, then for the login that must succeed
     * where Apoio.SENHA now fails.
     */
    private static final String NOVA = "outra123";

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    // ---- helpers ----

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves a string resource; expected messages are compared against these resources rather
     * than literal text.
     */
    private static String texto(int id) {
        return app().getString(id);
    }

    /**
     * The fragment currently in the aba_conteudo container; the tests tell the welcome page from
     * the home page by its class.
     */
    private static Fragment pagina(AprovadoInicio a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.aba_conteudo);
    }

    /**
     * Reads a TextView from the first header view of the drawer, where the logged-in name and
     * email appear.
     */
    private static String cabecalho(AprovadoInicio a, int id) {
        NavigationView nav = a.findViewById(R.id.menu_nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    private static Usuario usuario() {
        return AprovadoAplicacao.getInstance().getUsuarioAtivo();
    }

    /** Waits for the app's message dialog (an AlertDialog, not the progress one) and returns its text. */
    private static String mensagem() {
        // isShowing also rules out a message dialog that is already closed, and the text is
        // trimmed before the tests compare it.
        Apoio.esperarAte(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().trim();
    }

    /** Presses the positive button of the message shown last. */
    private static void confirmar() {
        // Waiting through mensagem first makes sure the button pressed belongs to the message
        // dialog, not to whatever dialog was latest before.
        mensagem();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
    }

    /** The dialog of the DialogFragment that the screen showed under this tag. */
    private static Dialog dialogo(FragmentActivity a, int tag) {
        // The tag id is resolved to its text before the lookup, since the screens here show their
        // DialogFragments under string-resource tags.
        return Apoio.dialogo(a, texto(tag));
    }

    /** Welcome page -> sign-up screen, filled in, terms accepted, button pressed. */
    private static Activity criarConta(AprovadoInicio inicio, String nome, String email) throws Exception {
        inicio.findViewById(R.id.btnCriarConta).performClick();
        Activity tela = Apoio.abrirProxima(inicio);
        Apoio.digitar(tela, R.id.txtNome, nome);
        Apoio.digitar(tela, R.id.txtSobrenome, "Souza");
        Apoio.digitar(tela, R.id.txtEmail, email);
        Apoio.digitar(tela, R.id.txtSenha, Apoio.SENHA);
        tela.findViewById(R.id.swAceitarTermos).performClick();
        tela.findViewById(R.id.btnInscrever).performClick();
        Apoio.esperar();
        // Returns the sign-up screen so callers can check whether it finished or kept a field
        // error or message.
        return tela;
    }

    /** Welcome page -> login screen, email and password typed, button pressed. */
    private static Activity entrar(AprovadoInicio inicio, String email, String senha) throws Exception {
        inicio.findViewById(R.id.lknAcessarConta).performClick();
        Activity login = Apoio.abrirProxima(inicio);
        Apoio.digitar(login, R.id.txtEmail, email);
        Apoio.digitar(login, R.id.txtSenha, senha);
        login.findViewById(R.id.btnLogin).performClick();
        Apoio.esperar();
        return login;
    }

    private static FragmentActivity abrirPerfil(AprovadoInicio inicio) throws Exception {
        inicio.selecionarItemMenu(R.id.nav_config_perfil);
        return Apoio.abrirProxima(inicio);
    }

    /** Drawer "log out" on the main screen, confirmed. */
    private static void deslogar(AprovadoInicio inicio) {
        // Log-out is only started once AprovadoAplicacao.isSincronizando reads false, and the
        // confirmation text is checked before it is accepted.
        Apoio.esperarAte(() -> !AprovadoAplicacao.isSincronizando);
        inicio.selecionarItemMenu(R.id.nav_deslogar);
        assertEquals(texto(R.string.mensagem_deslogar_confirmacao), mensagem());
        confirmar();
    }

    /** After a log-out the app reopens its main screen: it shows the welcome page and the public drawer. */
    private static void assertTelaDeslogada(Activity origem) throws Exception {
        // An active user id of 0 is how these tests recognise logged out; greater than 0 means
        // logged in.
        assertEquals(0, usuario().getId());
        // The new main screen is the one started from origem, and it must show the welcome page
        // and the public drawer items.
        AprovadoInicio novo = Apoio.abrirProxima(origem);
        assertTrue(pagina(novo) instanceof BoasVindasAba);
        Menu menu = ((NavigationView) novo.findViewById(R.id.menu_nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_boas_vindas).isVisible());
        assertFalse(menu.findItem(R.id.nav_deslogar).isVisible());
    }

    // ---- 1. create an account ----

    @Test
    public void criarContaEntraNoInicioComNomeEEmailNoMenu() throws Exception {
        AprovadoInicio inicio = Apoio.abrirApp();
        Activity tela = criarConta(inicio, "Ana", EMAIL);
        // The sign-up screen closing marks success; Apoio.voltar then returns to the first main
        // screen, which must now host the home page.
        Apoio.esperarAte(tela::isFinishing);
        Apoio.voltar();
        assertTrue(pagina(inicio) instanceof InicioAba);
        assertTrue(usuario().getId() > 0);
        // The header must read exactly Ana, so the surname typed in criarConta is not part of it.
        assertEquals("Ana", cabecalho(inicio, R.id.tvNome));
        assertEquals(EMAIL, cabecalho(inicio, R.id.tvSiteOuEmailRegistrado));
    }

    @Test
    public void criarContaRecusaCampoVazioEEmailJaUsado() throws Exception {
        AprovadoInicio inicio = Apoio.abrirApp();
        // An empty name is caught as an error on the field itself, and the screen stays open.
        Activity tela = criarConta(inicio, "", EMAIL);
        assertEquals(texto(R.string.mensagem_usuario_nome_obrigatorio),
                String.valueOf(((EditText) tela.findViewById(R.id.txtNome)).getError()));
        assertFalse(tela.isFinishing());
        // Leaves the rejected sign-up screen so the next criarConta starts again from the welcome
        // page.
        Apoio.voltar();

        // With the email already registered, the same valid form must end on the duplicate-email
        // message, and no user is stored.
        Apoio.registrarNoServidor(EMAIL);
        tela = criarConta(inicio, "Ana", EMAIL);
        assertEquals(texto(R.string.UsuarioEmailJaExiste), mensagem());
        assertFalse(tela.isFinishing());
        assertEquals(0, usuario().getId());
    }

    // ---- 2. log in ----

    @Test
    public void entrarMostraInicio() throws Exception {
        // The account is registered before the app opens, so only the login is exercised; the name
        // comes back as Ana from that registration.
        Apoio.registrarNoServidor(EMAIL);
        AprovadoInicio inicio = Apoio.abrirApp();
        Activity login = entrar(inicio, EMAIL, Apoio.SENHA);
        Apoio.esperarAte(login::isFinishing);
        Apoio.voltar();
        assertTrue(pagina(inicio) instanceof InicioAba);
        assertEquals("Ana", usuario().getNome());
    }

    @Test
    public void entrarRecusaSenhaErradaECampoVazio() throws Exception {
        Apoio.registrarNoServidor(EMAIL);
        AprovadoInicio inicio = Apoio.abrirApp();
        Activity login = entrar(inicio, EMAIL, "errada1");
        assertEquals(texto(R.string.UsuarioUsuarioSenhaInvalidos), mensagem());
        assertFalse(login.isFinishing());
        assertEquals(0, usuario().getId());

        // A single space counts as an empty password: the field error appears on txtSenha.
        Apoio.digitar(login, R.id.txtSenha, " ");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(texto(R.string.mensagem_usuario_senha_obrigatorio),
                String.valueOf(((EditText) login.findViewById(R.id.txtSenha)).getError()));
    }

    // ---- 3. forgot password ----

    /** Login screen -> "forgot password" -> email typed in the dialog -> its button. */
    private static void esqueciSenha(FragmentActivity login, String email) {
        // The reset dialog is looked up under the same tag resource as the change-password dialog,
        // perfil_botao_alterar_senha.
        login.findViewById(R.id.btnEsqueciSenha).performClick();
        Dialog d = dialogo(login, R.string.perfil_botao_alterar_senha);
        ((EditText) d.findViewById(R.id.txtEmail)).setText(email);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
    }

    @Test
    public void esqueciSenhaParaEmailConhecidoEDesconhecido() throws Exception {
        Apoio.registrarNoServidor(EMAIL);
        AprovadoInicio inicio = Apoio.abrirApp();
        inicio.findViewById(R.id.lknAcessarConta).performClick();
        FragmentActivity login = Apoio.abrirProxima(inicio);

        // Three emails cover three replies: a registered one, an unknown but well-formed one, and
        // ana@, which is malformed.
        esqueciSenha(login, EMAIL);
        assertEquals(texto(R.string.mensagem_usuario_resetar_senha), mensagem());
        // Each reply is dismissed before the next attempt, so the next message is read from a
        // fresh dialog.
        confirmar();

        esqueciSenha(login, "bia@exemplo.com");
        assertEquals(texto(R.string.mensagem_usuario_email_nao_existe), mensagem());
        confirmar();

        esqueciSenha(login, "ana@");
        assertEquals(texto(R.string.mensagem_usuario_email_invalido), mensagem());
    }

    // ---- 4. edit the profile ----

    @Test
    public void editarPerfilMudaCabecalhoEUsuarioGuardado() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        FragmentActivity perfil = abrirPerfil(inicio);
        assertEquals(EMAIL, ((TextView) perfil.findViewById(R.id.tvContaEmail)).getText().toString());
        Apoio.digitar(perfil, R.id.txtNome, "Beatriz");
        Apoio.digitar(perfil, R.id.txtSobrenome, "Lima");
        ((Switch) perfil.findViewById(R.id.swAnuncios)).setChecked(true);
        // swAnuncios was checked just above; the stored Usuario must report it as getReceberEmail
        // after the restart.
        perfil.findViewById(R.id.btnSalvar).performClick();
        // The test waits for the profile-updated toast before going back and restarting.
        Apoio.esperarAte(() -> texto(R.string.mensagem_usuario_perfil_atualizado).equals(ShadowToast.getTextOfLatestToast()));

        Apoio.voltar();
        assertEquals("Beatriz", cabecalho(inicio, R.id.tvNome));
        // The restart shows the new name, surname and email preference were stored, not only shown
        // in the header.
        Apoio.reiniciarApp();
        Usuario guardado = usuario();
        assertEquals("Beatriz", guardado.getNome());
        assertEquals("Lima", guardado.getSobrenome());
        assertTrue(guardado.getReceberEmail());
    }

    @Test
    public void editarPerfilRecusaNomeVazio() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        FragmentActivity perfil = abrirPerfil(inicio);
        // Two spaces count as an empty name: the field error appears and the stored name stays
        // Ana.
        Apoio.digitar(perfil, R.id.txtNome, "  ");
        perfil.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        assertEquals(texto(R.string.mensagem_usuario_nome_obrigatorio),
                String.valueOf(((EditText) perfil.findViewById(R.id.txtNome)).getError()));
        assertEquals("Ana", usuario().getNome());
    }

    // ---- 5. change the password ----

    private static void alterarSenha(FragmentActivity perfil, String atual, String nova, String confirmacao) {
        // Opens the change-password dialog, fills in the current password, the new one and its
        // confirmation, and presses the positive button.
        perfil.findViewById(R.id.lknAlterarSenha).performClick();
        Dialog d = dialogo(perfil, R.string.perfil_botao_alterar_senha);
        ((EditText) d.findViewById(R.id.txtSenhaAtual)).setText(atual);
        ((EditText) d.findViewById(R.id.txtNovaSenha)).setText(nova);
        ((EditText) d.findViewById(R.id.txtNovaSenhaConfirmacao)).setText(confirmacao);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
    }

    @Test
    public void alterarSenhaValeParaOProximoLogin() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        FragmentActivity perfil = abrirPerfil(inicio);
        alterarSenha(perfil, Apoio.SENHA, NOVA, NOVA);
        Apoio.esperarAte(() -> texto(R.string.mensagem_usuario_senha_atualizado).equals(ShadowToast.getTextOfLatestToast()));
        Apoio.voltar();
        // Logging out and in again shows the change reached the account, not just the local
        // session.
        deslogar(inicio);

        inicio = Apoio.abrirApp();
        Activity login = entrar(inicio, EMAIL, Apoio.SENHA);
        assertEquals(texto(R.string.UsuarioUsuarioSenhaInvalidos), mensagem());
        // The same login screen is reused: after the old password is refused, typing NOVA must let
        // it finish and log in.
        Apoio.digitar(login, R.id.txtSenha, NOVA);
        login.findViewById(R.id.btnLogin).performClick();
        Apoio.esperarAte(login::isFinishing);
        assertTrue(usuario().getId() > 0);
    }

    @Test
    public void alterarSenhaRecusaSenhaAtualErradaEConfirmacaoDiferente() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        FragmentActivity perfil = abrirPerfil(inicio);
        alterarSenha(perfil, "errada1", NOVA, NOVA);
        assertEquals(texto(R.string.UsuarioSenhaInvalida), mensagem());
        // The error is dismissed so that the second attempt's message is the one read next.
        confirmar();

        // A correct current password with a mismatched confirmation must fail on the confirmation
        // check.
        alterarSenha(perfil, Apoio.SENHA, NOVA, "outra999");
        assertEquals(texto(R.string.mensagem_usuario_confirmar_senha_diferente), mensagem());
    }

    // ---- 6. change the email ----

    @Test
    public void alterarEmailConfirmaEDesloga() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        FragmentActivity perfil = abrirPerfil(inicio);
        perfil.findViewById(R.id.lknAlterarEmail).performClick();
        // Two dialogs follow each other: a confirmation, then the notice that an email was sent;
        // accepting the second leaves the user logged out.
        assertEquals(texto(R.string.mensagem_perfil_alterar_email_confirmacao), mensagem());
        confirmar();
        assertEquals(texto(R.string.mensagem_perfil_alterar_email_email_enviado), mensagem());
        confirmar();
        assertTelaDeslogada(perfil);
    }

    @Test
    public void alterarEmailSemConexaoAvisaEContinuaLogado() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        FragmentActivity perfil = abrirPerfil(inicio);
        // Clearing the active network makes the device look offline; the confirmation is accepted,
        // and the app must show the no-connection message and keep the user.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        perfil.findViewById(R.id.lknAlterarEmail).performClick();
        confirmar();
        assertEquals(texto(R.string.mensagem_conexao_nao_encontrada), mensagem());
        assertTrue(usuario().getId() > 0);
    }

    // ---- 7. delete the account ----

    @Test
    public void excluirContaDeslogaENaoEntraMais() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        FragmentActivity perfil = abrirPerfil(inicio);
        perfil.findViewById(R.id.lknExcluirConta).performClick();
        // Cancel in the delete dialog must leave the user logged in.
        dialogo(perfil, R.string.perfil_dialog_excluir_conta).findViewById(R.id.btnCancelar).performClick();
        Apoio.esperar();
        assertTrue(usuario().getId() > 0);

        perfil.findViewById(R.id.lknExcluirConta).performClick();
        // Delete leads to an email notice and a log-out, and from then on the same credentials get
        // the user-does-not-exist message.
        dialogo(perfil, R.string.perfil_dialog_excluir_conta).findViewById(R.id.btnExcluir).performClick();
        assertEquals(texto(R.string.perfil_dialog_excluir_conta_email_enviado), mensagem());
        confirmar();
        assertTelaDeslogada(perfil);

        inicio = Apoio.abrirApp();
        entrar(inicio, EMAIL, Apoio.SENHA);
        assertEquals(texto(R.string.UsuarioUsuarioNaoExiste), mensagem());
    }

    // ---- 8. log out ----

    @Test
    public void deslogarLimpaDadosLocaisEMostraBoasVindas() throws Exception {
        Apoio.registrarNoServidor(EMAIL);
        // Granting PRODUTO_REVISAO_ESTUDOS on the server gives the user a purchase to download.
        ServidorAprovado.concederProduto(EMAIL, AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);
        AprovadoInicio inicio = Apoio.abrirApp();
        Activity login = entrar(inicio, EMAIL, Apoio.SENHA);
        Apoio.esperarAte(login::isFinishing);
        Apoio.voltar();
        // the home page brings the purchases into the local database
        Apoio.esperarAte(() -> !new UsuarioBus(app()).ObterComprasUsuario().isEmpty());

        // Waiting for the purchases to appear locally first means the empty list after log-out
        // shows they were removed, not that they never arrived.
        deslogar(inicio);
        assertTrue(new UsuarioBus(app()).ObterComprasUsuario().isEmpty());
        // The original main screen itself switches back to the welcome page, besides the new one
        // that assertTelaDeslogada checks.
        assertTrue(pagina(inicio) instanceof BoasVindasAba);
        assertTelaDeslogada(inicio);
    }

    @Test
    public void deslogarCanceladoContinuaLogado() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        Apoio.esperarAte(() -> !AprovadoAplicacao.isSincronizando);
        inicio.selecionarItemMenu(R.id.nav_deslogar);
        // Once the confirmation is showing, its negative button cancels the log-out; the user and
        // the home page must remain.
        mensagem();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Apoio.esperar();
        assertTrue(usuario().getId() > 0);
        assertTrue(pagina(inicio) instanceof InicioAba);
    }

    @Test
    public void deslogarComDadosSemSincronizarPerguntaEDesloga() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        // Waiting for isSincronizando first means the subject below is created after any running
        // synchronisation, so it is still pending at log-out.
        Apoio.esperarAte(() -> !AprovadoAplicacao.isSincronizando);
        assertEquals("", new MateriaBus(app()).Novo(new Materia("Redação")));  // not yet synchronised
        deslogar(inicio);
        // After the usual confirmation, a second question about the pending data appears;
        // accepting it completes the log-out.
        assertEquals(texto(R.string.mensagem_usuario_deslogar_possui_dados_sem_sincronizar), mensagem());
        confirmar(); // "Deslogar da conta"
        assertTelaDeslogada(inicio);
    }

    // ---- 9. public pages while logged out (the external links: MenuTest) ----

    @Test
    public void temaEscolhidoSemContaEGuardadoEAplicado() throws Exception {
        AprovadoInicio inicio = Apoio.abrirApp();
        inicio.selecionarItemMenu(R.id.nav_config_geral_publico);
        // Logged out, the drawer offers a public general-settings item, and position 2 of its
        // theme spinner must still reach UiModeManager as MODE_NIGHT_YES.
        Activity config = Apoio.abrirProxima(inicio);
        ((android.widget.Spinner) config.findViewById(R.id.spTema)).setSelection(2);
        Apoio.esperar();
        UiModeManager modo = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(modo).getApplicationNightMode());
        Apoio.reiniciarApp();
        // After the restart, the stored theme is read from the entity without reopening the
        // screen.
        assertEquals(2, AprovadoAplicacao.getInstance().getConfiguracoesGerais().getTema());
    }

    // ---- 10. start-up migration ----

    @Test
    public void semBancoAntigoAMigracaoFicaFeitaEOInicioSegue() {
        // In a fresh process with no older database, the migration flag must already read true,
        // and the first screen opens on the welcome page.
        assertTrue(AprovadoAplicacao.getInstance().getMigracaoRealizada(app()));
        assertTrue(pagina(Apoio.abrirApp()) instanceof BoasVindasAba);
    }
}

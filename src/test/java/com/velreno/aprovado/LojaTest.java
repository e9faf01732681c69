/*
 * Exercises the store end to end in Robolectric: the store opened from the drawer, the three Pro
 * package screens, the buy button's failure paths, and a purchase reported to the Play Billing
 * listener. It also covers a product granted by the test server and fetched on restart, and the
 * ads and GDPR consent that depend on Pro status. Tests click real activities, move between
 * screens with Apoio.abrirProxima and Apoio.voltar, and check both the UI and the
 * AprovadoAplicacao and AnuncioAplicacao singletons. Every test logs in with EMAIL between
 * Apoio.novoProcesso and Apoio.terminar.
 */
package com.velreno.aprovado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.ConfiguracoesGerais;
import com.velreno.aprovado.controllers.Loja;
import com.velreno.aprovado.controllers.LojaPlanejamentoCicloEstudos;
import com.velreno.aprovado.controllers.LojaRegistroExercTipoEstudos;
import com.velreno.aprovado.controllers.LojaRevisao;
import com.velreno.aprovado.controllers.MateriaListar;
import com.velreno.aprovado.models.business.UsuarioBus;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.inappbilling.InAppBillingUtilitario;
import com.velreno.aprovado.servidor.ServidorAprovado;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store with its three Pro packages, Play Billing's failure path, and the ads with their consent. */
@RunWith(RobolectricTestRunner.class)
public class LojaTest {

    /**
     * Shared login for every test, and the key ServidorAprovado.concederProduto grants a product
     * to, so both sides use this one value.
     */
    private static final String EMAIL = "ana@exemplo.com";

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    private static boolean visivel(Activity a, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both read as false. A view id missing from the
        // current layout throws NullPointerException.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String texto(Activity a, int id) {
        // Reads expected texts from resources through the activity, so assertions follow the app's
        // own strings and not hard-coded words.
        return a.getString(id);
    }

    /** Drawer item -> store; a section item makes the store open that package's screen on top. */
    private static Activity abrirLoja(AprovadoInicio inicio, int item) throws Exception {
        inicio.selecionarItemMenu(item);
        // The wait sits between the selection and abrirProxima so the store has been started
        // before it is looked up.
        Apoio.esperar();
        // Returns the store itself; for a section item the store then starts the package screen,
        // and callers fetch it with a second abrirProxima.
        return Apoio.abrirProxima(inicio);
    }

    @Test
    public void lojaMostraOsTresPacotesACompraEAbreCadaSecao() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        Activity loja = abrirLoja(inicio, R.id.nav_loja);
        assertTrue(loja instanceof Loja);
        // A fresh user owns none of the three packages, so each buy label shows and no acquired
        // label does.
        for (int id : new int[]{R.id.tvRevisaoComprar, R.id.tvPlanejamentoCicloComprar, R.id.tvRegistroExercicioComprar}) {
            assertTrue(visivel(loja, id));
        }
        assertFalse(visivel(loja, R.id.tvRevisaoAdquirido));
        // The plain store item queues nothing on top, unlike the section items used further down.
        assertNull("a loja simples não abre seção", shadowOf(loja).getNextStartedActivity());

        loja.findViewById(R.id.cardRevisao).performClick();
        Activity revisao = Apoio.abrirProxima(loja);
        assertTrue(revisao instanceof LojaRevisao);
        assertEquals(texto(revisao, R.string.pac_loja_comprar), ((Button) revisao.findViewById(R.id.btnComprarRevisao)).getText().toString());
        // Two backs: the first closes the package screen and the second closes the store, so the
        // next drawer item is chosen from inicio again.
        Apoio.voltar();
        Apoio.voltar();

        Activity loja2 = abrirLoja(inicio, R.id.nav_loja_planej_cicloest);
        // A section item makes the store start that package's activity right away, with no card
        // click.
        assertTrue(Apoio.abrirProxima(loja2) instanceof LojaPlanejamentoCicloEstudos);
        Apoio.voltar();
        Apoio.voltar();
        Activity loja3 = abrirLoja(inicio, R.id.nav_loja_regexerc_tipoest);
        Activity registro = Apoio.abrirProxima(loja3);
        assertTrue(registro instanceof LojaRegistroExercTipoEstudos);
        assertTrue(visivel(registro, R.id.btnComprarRegistroExercicio));
    }

    @Test
    public void ajudaDoPacoteDeRevisaoLevaAPaginaPedida() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        Activity loja = abrirLoja(inicio, R.id.nav_loja);
        loja.findViewById(R.id.cardRevisao).performClick();
        Activity revisao = Apoio.abrirProxima(loja);
        revisao.findViewById(R.id.lknRevisaoAjuda).performClick();
        Activity ajuda = Apoio.abrirProxima(revisao);
        ajuda.findViewById(R.id.btnMaterias).performClick(); // "Ir para matérias"
        // Choosing a destination in help finishes the help screen.
        assertTrue(ajuda.isFinishing());
        Apoio.voltar();
        // The finish cascades downward: after each back the screen below is already finishing,
        // down to the store, whose next started activity is the subject list.
        assertTrue(revisao.isFinishing());
        Apoio.voltar();
        assertTrue(loja.isFinishing());
        assertTrue(Apoio.abrirProxima(loja) instanceof MateriaListar);
    }

    @Test
    public void comprarSemLojaDoPlayMostraAFalhaENadaConcede() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        // nav_loja_revisao opens the store with the reviews screen on top; only the inner screen
        // is kept.
        Activity revisao = Apoio.abrirProxima(abrirLoja(inicio, R.id.nav_loja_revisao));
        revisao.findViewById(R.id.btnComprarRevisao).performClick();
        Apoio.esperar();
        // Play Billing can't bind to a store here: the app's own message for an unavailable store
        assertEquals(texto(revisao, R.string.mensagem_loja_nao_suporta_compras), ShadowToast.getTextOfLatestToast());
        // The failure leaves the billing status at INAPPBILLING_FALHA_AO_CARREGAR. No purchase
        // stays in progress, no order waits for validation and the product is not granted, so the
        // buy button stays available for another try.
        assertEquals(InAppBillingUtilitario.INAPPBILLING_FALHA_AO_CARREGAR, AprovadoAplicacao.getInstance().getStatusInAppBilling());
        assertNull(AprovadoAplicacao.getInstance().getCompraEmAndamento());
        assertTrue(new UsuarioBus(revisao).ObterPedidosAguardandoValidacao().isEmpty());
        assertFalse(AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS));
        assertTrue(visivel(revisao, R.id.btnComprarRevisao));
    }

    @Test
    public void comprarSemInternetAvisaENaoChamaALoja() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        Activity revisao = Apoio.abrirProxima(abrirLoja(inicio, R.id.nav_loja_revisao));
        // Clearing the active network info makes the device report no connection.
        shadowOf((ConnectivityManager) revisao.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Reset so that a toast from an earlier screen cannot satisfy the assertion below.
        ShadowToast.reset();
        revisao.findViewById(R.id.btnComprarRevisao).performClick();
        Apoio.esperar();
        assertEquals(texto(revisao, R.string.mensagem_conexao_sem_internet), ShadowToast.getTextOfLatestToast());
        // No purchase is left in progress, so the connection check comes before any purchase is
        // started.
        assertNull(AprovadoAplicacao.getInstance().getCompraEmAndamento());
    }

    @Test
    public void compraInformadaPeloPlayFicaAguardandoValidacaoEOServidorNaoConcede() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        LojaRevisao revisao = (LojaRevisao) Apoio.abrirProxima(abrirLoja(inicio, R.id.nav_loja_revisao));
        // what Play Billing hands the app's purchases listener after a purchase
        Purchase compra = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.velreno.aprovado\",\"productId\":\""
                + AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tk1\"}", "sig");
        // Calls the static listener directly with response code OK and the single purchase built
        // above; the order is then stored under its purchase token tk1.
        InAppBillingUtilitario.vendaRealizadaListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(compra));
        UsuarioBus bus = new UsuarioBus(revisao);
        assertEquals("AguardandoValidacao", bus.ObterPedido("tk1").getSituacao());
        // the store screen shows it waiting; its validation goes to the web service, which confirms nothing
        Apoio.esperarAte(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // While validation runs, the enabled buy button is replaced by the disabled one labelled
        // as awaiting validation.
        assertEquals(texto(revisao, R.string.pac_loja_aguardando_validacao),
                ((Button) revisao.findViewById(R.id.btnComprarRevisaoDesabilitado)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The alert is dismissed with its negative button and the test waits for the screen to
        // update.
        Apoio.esperar();
        // The order is closed as Concluida even though the server confirmed nothing. Neither the
        // product nor the Pro flag is granted, and buying is offered again.
        assertEquals("Concluida", bus.ObterPedido("tk1").getSituacao());
        assertTrue(visivel(revisao, R.id.btnComprarRevisao));
        assertFalse(AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS));
        assertFalse(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO());
    }

    @Test
    public void produtoConcedidoApareceAdquiridoEOsAnunciosSaem() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        // Before any grant, the store list shows the ad spacer item.
        assertTrue(visivel(abrirLoja(inicio, R.id.nav_loja), R.id.espacamentoItemAnuncio));
        // Changes only the server's data; the running app sees the product only after it fetches
        // purchases again on restart.
        assertTrue(ServidorAprovado.concederProduto(EMAIL, AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS));
        // the app brings the purchases (ObterComprasTask) when it starts
        Apoio.reiniciarApp();
        inicio = Apoio.abrirApp();
        // Purchases arrive asynchronously, so the test polls until the Pro flag turns true rather
        // than asserting straight after opening.
        Apoio.esperarAte(() -> AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO());
        assertTrue(AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS));
        // With Pro, the home screen's footer ad row is GONE.
        assertEquals(View.GONE, inicio.findViewById(R.id.lnRodapeAnuncio).getVisibility());

        Activity loja = abrirLoja(inicio, R.id.nav_loja_revisao);
        // Only the reviews package reads as acquired and the planning package keeps its buy label;
        // the ad spacer disappears once the user has Pro.
        assertTrue(visivel(loja, R.id.tvRevisaoAdquirido));
        assertFalse(visivel(loja, R.id.tvRevisaoComprar));
        assertTrue(visivel(loja, R.id.tvPlanejamentoCicloComprar));
        assertFalse(visivel(loja, R.id.espacamentoItemAnuncio));
        Activity revisao = Apoio.abrirProxima(loja);
        // The owned package hides its buy button and shows the disabled one labelled as acquired.
        assertFalse(visivel(revisao, R.id.btnComprarRevisao));
        assertEquals(texto(revisao, R.string.pac_loja_adquirido),
                ((Button) revisao.findViewById(R.id.btnComprarRevisaoDesabilitado)).getText().toString());
    }

    @Test
    public void anunciosSemPreenchimentoNaoAparecemDepoisDoConsentimento() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        AnuncioAplicacao anuncios = AnuncioAplicacao.getInstance();
        // the consent update answers "not required": the user is not European and ads may be requested
        assertTrue(AnuncioAplicacao.gdprConsentimentoAceito);
        assertFalse(AprovadoAplicacao.getInstance().getUsuarioAtivo().getIsEuropeu());
        // The footer banner container exists but holds no child, since no ad was filled, and no
        // interstitial has been loaded.
        assertNotNull(anuncios.getBannerRodape());
        assertEquals(0, anuncios.getBannerRodape().getChildCount());
        assertNull(anuncios.bannerFullscreen);
        // a page with an interstitial: none is shown, nothing breaks
        inicio.selecionarItemMenu(R.id.nav_acomp_linha_tempo);
        Apoio.esperar();
        Apoio.abrirProxima(inicio);
        // Still null after visiting the page, so the screen copes with a missing interstitial.
        assertNull(anuncios.bannerFullscreen);
    }

    @Test
    public void semConsentimentoPorIniciarSemInternetOInicioPedeQuandoAConexaoVolta() throws Exception {
        Apoio.abrirAppLogado(EMAIL);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back after the offline restart.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // The app restarts offline, so the consent request at start cannot finish and
        // gdprConsentimentoAceito stays false.
        shadowOf(cm).setActiveNetworkInfo(null);
        Apoio.reiniciarApp();
        AprovadoInicio inicio = Apoio.abrirApp();
        assertFalse(AnuncioAplicacao.gdprConsentimentoAceito);
        // Back online; the consent is requested again only when the home page returns, hence the
        // trip to the About page and back.
        shadowOf(cm).setActiveNetworkInfo(rede);
        // the home page comes back after another page
        inicio.selecionarItemMenu(R.id.nav_sobre);
        Apoio.abrirProxima(inicio);
        Apoio.voltar();
        assertTrue(AnuncioAplicacao.gdprConsentimentoAceito);
    }

    @Test
    public void refazerConsentimentoSoParaEuropeuSemPro() throws Exception {
        AprovadoInicio inicio = Apoio.abrirAppLogado(EMAIL);
        inicio.selecionarItemMenu(R.id.nav_config_geral);
        Activity config = Apoio.abrirProxima(inicio);
        assertTrue(config instanceof ConfiguracoesGerais);
        // A non-European user without Pro gets no button to redo consent.
        assertFalse(visivel(config, R.id.btnGDPRRefazer));
        Apoio.voltar();

        Usuario u = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        u.setIsEuropeu(true);
        // The changed user is passed back through setUsuarioAtivo so the settings screen opened
        // next reads isEuropeu as true.
        AprovadoAplicacao.getInstance().setUsuarioAtivo(u, RuntimeEnvironment.getApplication());
        inicio.selecionarItemMenu(R.id.nav_config_geral);
        config = Apoio.abrirProxima(inicio);
        assertTrue(visivel(config, R.id.btnGDPRRefazer));
        config.findViewById(R.id.btnGDPRRefazer).performClick();
        Apoio.esperar();
        // Redoing consent ends with gdprConsentimentoAceito true.
        assertTrue(AnuncioAplicacao.gdprConsentimentoAceito);
    }
}

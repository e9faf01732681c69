/*
 * Drives the launcher activity under Robolectric and checks which page and drawer items it shows:
 * the welcome page with public items when nobody is logged in, and the home page with the user's
 * items once logged in. Each test runs between Apoio.novoProcesso in antes and Apoio.terminar in
 * depois. It reads the current page from the fragment in the content container.
 */
package com.velreno.aprovado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.velreno.aprovado.controllers.BoasVindasAba;
import com.velreno.aprovado.controllers.InicioAba;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start through the launcher, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    private static Fragment pagina(AprovadoInicio a) {
        // Returns whatever fragment sits in the aba_conteudo container, or null if none is
        // attached; the tests check its class to tell which page the launcher chose.
        return a.getSupportFragmentManager().findFragmentById(R.id.aba_conteudo);
    }

    @Test
    public void deslogadoMostraBoasVindasEItensPublicos() {
        AprovadoInicio a = Apoio.abrirApp();
        assertTrue(pagina(a) instanceof BoasVindasAba);
        assertNotNull(a.findViewById(R.id.btnCriarConta));
        Menu menu = ((NavigationView) a.findViewById(R.id.menu_nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_boas_vindas).isVisible());
        // Both items are checked so that a drawer showing public and logged-in entries together
        // would fail.
        assertFalse(menu.findItem(R.id.nav_inicio).isVisible());
    }

    @Test
    public void logadoMostraInicioEGruposDoUsuario() throws Exception {
        AprovadoInicio a = Apoio.abrirAppLogado("ana@exemplo.com");
        assertTrue(pagina(a) instanceof InicioAba);
        Menu menu = ((NavigationView) a.findViewById(R.id.menu_nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_inicio).isVisible());
        assertFalse(menu.findItem(R.id.nav_boas_vindas).isVisible());
        // the app starts logged in from then on
        Apoio.reiniciarApp();
        // The restarted app is opened without any user, yet it lands on InicioAba, so the login
        // has to outlive the restart.
        assertTrue(pagina(Apoio.abrirApp()) instanceof InicioAba);
    }
}

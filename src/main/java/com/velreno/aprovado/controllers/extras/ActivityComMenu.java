/*
 * An activity base that wraps every subclass screen in a shared layout with a navigation drawer, a
 * toolbar and a bottom ad container. onCreate installs activity_main before the rest of setup.
 * After that, subclass calls to setContentView inflate into the aba_conteudo frame instead of
 * replacing the layout. The drawer menu is built by MenuAplicacao according to whether a user is
 * logged in, and item selection is delegated back to it. The footer banner is attached on resume
 * unless the user has the PRO upgrade, and it is detached on pause, on stop and when the removal
 * event arrives. Logout and alarm events close the screen.
 */
package com.velreno.aprovado.controllers.extras;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioRodapeEvent;
import com.velreno.aprovado.service.ws.eventos.AlarmeEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioRodapeCarregadoEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityComMenu extends ActivityBase {

    protected ActionBarDrawerToggle toggle;
    protected Toolbar toolbar;
    protected DrawerLayout drawer;
    protected NavigationView navigationView;
    protected AppBarLayout appbar;

    protected LinearLayout lnRodapeAnuncio;
    protected FrameLayout abaConteudo;
    protected View raiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The call goes to super.setContentView because this class's override needs aba_conteudo,
        // which only exists once activity_main is set. It must run before inicializar, which looks
        // up views in that layout.
        super.setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        inicializar();

        AprovadoAplicacao.getInstance().verificarPaginaAtiva = false;

        // The root view takes the full insets here, while the navigation drawer got its own
        // padding inside inicializar.
        aplicarMargemEdge(raiz);
    }

    /**
     * Subclass layouts go inside the content frame. Inflating with a null parent drops the root's
     * XML layout_* attributes, so FrameLayout's default match_parent params apply. Each call
     * appends another child, so calling it twice stacks two layouts.
     */
    @Override
    public void setContentView(int layoutResID) {

        {

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(layoutResID, null);

            // The frame is looked up on every call. This only works once onCreate here has
            // installed activity_main, which contains aba_conteudo.
            abaConteudo = findViewById(R.id.aba_conteudo);
            abaConteudo.addView(view);
        }
    }

    private void inicializar(){
        lnRodapeAnuncio = findViewById(R.id.lnRodapeAnuncio);
        navigationView = findViewById(R.id.menu_nav_view);
        drawer = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        appbar = findViewById(R.id.appbar);
        raiz = findViewById(R.id.raiz);

        aplicarMargemEdge(navigationView);

        setSupportActionBar(toolbar);

        // Carrega o menu
        carregarMenu();

        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        // A user counts as logged in only if the user object is non-null and its id is positive,
        // so an id of 0 is treated as logged out.
        boolean estaLogado = (usuario != null && usuario.getId() > 0);

        if(estaLogado) {
            // The header at index 0 is cast to LinearLayout; a header with a different root type
            // would throw a ClassCastException here.
            LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0);

            TextView tvNome = (TextView) headerLayout.findViewById(R.id.tvNome);
            if (tvNome != null)
                tvNome.setText(usuario.getNome());

            TextView tvSiteOuEmailRegistrado = (TextView) headerLayout.findViewById(R.id.tvSiteOuEmailRegistrado);
            if(tvSiteOuEmailRegistrado != null)
                tvSiteOuEmailRegistrado.setText(usuario.getEmail());
        }
    }

    private void carregarMenu() {

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
                    {
                        int idItemSelecionado = menuItem.getItemId();

                        // Window animations are disabled before any finish, so switching screens
                        // from the menu happens without a transition.
                        getWindow().setWindowAnimations(0);

                        // Sync and logout keep this screen open. Every other item finishes it
                        // before MenuAplicacao opens the target, so screens do not pile up on the
                        // back stack.
                        if(idItemSelecionado != R.id.nav_sincronizar_agora && idItemSelecionado != R.id.nav_deslogar)
                        {
                            ActivityComMenu.this.finish();
                        }

                        ActivityComMenu.this.selecionarItemMenu(idItemSelecionado);

                        return true;
                    }
                });

        // A null tint list makes the menu icons show their own drawable colors instead of a
        // uniform tint.
        navigationView.setItemIconTintList(null);

        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        boolean estaLogado = (usuario != null && usuario.getId() > 0);
        MenuAplicacao.getInstance().carregarMenu(estaLogado, ActivityComMenu.this);

        exibirBotaoMenu();
    }

    private void exibirBotaoMenu() {
        drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The toggle links the toolbar button to the drawer's open and close state. The two
        // strings are accessibility descriptions.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.aplicativo_menu_aberto, R.string.aplicativo_menu_fechado);

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(true);

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Replaces the toggle's default indicator with the app's own menu drawable, after the
        // toggle has been synced.
        toolbar.setNavigationIcon(R.drawable.menu);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void selecionarItemMenu(int id){

        // Navigation is handled by MenuAplicacao. The drawer is then closed, which also matters
        // for sync and logout, where this screen stays open.
        MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu), id, ActivityComMenu.this);
        drawer.closeDrawer(GravityCompat.START);

        Log.i("Admob", "selecionarItemMenu " + id);
    }

    /**
     * Closing an open drawer does not stop the back press. The screen always finishes afterwards.
     */
    @Override
    public void onBackPressed() {
        // Instrução para fechar o menu (drawer) caso já esteja aberto
        // quando o Usuário pressionar o botão back do aparelho
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        getWindow().setWindowAnimations(0);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ads load only for non-PRO users who accepted GDPR consent. The fullscreen ad loads only
        // while none is held, so repeated resumes do not reload it.
        if(!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (AnuncioAplicacao.getInstance().gdprConsentimentoAceito) {

                AnuncioAplicacao.getInstance().recarregarExibirBannerRodape(AnuncioAplicacao.getInstance().exibirBannerRodape);

                if( AnuncioAplicacao.getInstance().bannerFullscreen == null )
                    AnuncioAplicacao.getInstance().carregarBannerFullscreen(getBaseContext());
            }
        }

        if(lnRodapeAnuncio != null) {

            // The cast requires aba_conteudo's parent to provide MarginLayoutParams.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();

            if(!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
                // The banner is attached for every non-PRO user regardless of the consent check
                // above. A bottom margin of espacamentoTelaComAnuncio keeps the content clear of
                // it, while PRO hides the container and resets the margin to 0.
                AnuncioAplicacao.getInstance().adicionarAnuncioRodape(lnRodapeAnuncio);
                lnRodapeAnuncio.setVisibility(View.VISIBLE);
                marginParams.bottomMargin = (int)getResources().getDimension(R.dimen.espacamentoTelaComAnuncio);
                abaConteudo.setLayoutParams(marginParams);
            }
            else
            {
                lnRodapeAnuncio.setVisibility(View.GONE);
                marginParams.bottomMargin = 0;
                abaConteudo.setLayoutParams(marginParams);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // This is a direct call with a null event, not a posted event. Detaching on both pause and
        // stop frees the single shared banner view for the next screen. Removing a view that is
        // not a child does nothing.
        removerAnuncio(null);

        // All drawers are closed so the screen reappears with the menu shut.
        drawer.closeDrawers();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        removerAnuncio(null);
        Log.i("Admob", "onPause - ActivityComMenu");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent msg) {

        // The screen finishes first, then the logged-out screen is started from this activity.
        ActivityComMenu.this.finish();

        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(ActivityComMenu.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disparouAlarme(AlarmeEvent msg) {
        // The screen closes only when an alarm activity is recorded as running; otherwise the
        // event is ignored.
        if(AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao() != null )
        {
            ActivityComMenu.this.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncio(AdmobRemoverAnuncioRodapeEvent msg) {

        if(lnRodapeAnuncio != null)
            lnRodapeAnuncio.removeView(AnuncioAplicacao.getInstance().getBannerRodape());

        Log.i("Admob", "removeu anuncios event - ActivityComMenu");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarAnuncioRodape(AnuncioRodapeCarregadoEvent evento) {
        // The event is ignored unless the screen is resumed; in that case the next onResume
        // attaches the banner instead.
        if( getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) ) {

            Log.i("Admob", "ActivityComMenu carregarAnuncioRodape");
            AnuncioAplicacao.getInstance().adicionarAnuncioRodape();
            AnuncioAplicacao.getInstance().exibirBannerRodape(true);
        }
    }
}

package com.velreno.aprovado;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.GCMRegIdService;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioMedioEvent;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioRodapeEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen. It holds the side drawer, the content area that MenuAplicacao swaps, and the footer
 * ad container. When destroyed it also clears application-wide ad, alarm and app state.
 */
public class AprovadoInicio extends ActivityBase {

	private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private FrameLayout abaConteudo;
    private FloatingActionButton fabNovo;
    private FloatingActionButton fabEditar;
    private FloatingActionButton fabIniciar;
    private FloatingActionButton fabParar;

    //contorla se o o usuario apretou 2 vezes o botão para sair (usado no metodo onBackPressed)
    boolean botaoParaSairApertadoDuasVezes = false;
    private ActionBarDrawerToggle toggle;
    private AdRequest adRequest;
    private LinearLayout lnRodape;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i("Admob", "AprovadoInicio - onCreate");
        Log.i("[Aprovado][Inicializar]", "AprovadoInicio - onCreate");
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // id view raiz dentro do layout xml
        final View rootView = findViewById(R.id.raiz);
        navigationView = findViewById(R.id.menu_nav_view);
        aplicarMargemEdge(rootView);
        aplicarMargemEdge(navigationView);


        //atualizar para o formato de data do sistema
        AprovadoConfiguracao.getInstance().atualizarFormatoData(getApplicationContext());

        //indica à aplicação AprovadoAplicacao que a aplicação esta ativa
        AprovadoAplicacao.getInstance().verificarAtividadeAtiva = true;

        abaConteudo = findViewById(R.id.aba_conteudo);
        // Find our drawer view
        drawer = findViewById(R.id.drawer_layout);

        //Referencias para os botões do FABs
        fabNovo = findViewById(R.id.fabNovo);
        fabEditar = findViewById(R.id.fabEditar);
        fabIniciar = findViewById(R.id.fabIniciar);
        fabParar = findViewById(R.id.fabParar);

        lnRodape = findViewById(R.id.lnRodapeAnuncio);

        toolbar =  findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        //sempre que a aplicação é aberta atualiza o status de possuiAtualiação
        AnuncioAplicacao.getInstance().iniciarAplicacao(this);
        // The same container is handed over again in onResume, because onDestroy sets it to null
        // when a footer banner existed.
        AnuncioAplicacao.getInstance().setLnRodapeAnuncioAplicacao(lnRodape);
        AnuncioAplicacao.getInstance().atualizarPossuiAtualizacaoPro();

        //obtém o usuário ativo
        Usuario u = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        // Every drawer tap goes through selecionarItemMenu, which also closes the drawer and
        // rebuilds the menu button. Returning true marks the tapped item as selected.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selecionarItemMenu(menuItem.getItemId());
                        return true;
                    }
                });

        //remove o tint dos ícones do menu
        navigationView.setItemIconTintList(null);

		// A missing user or an id of 0 counts as logged out. In that case the drawer menu is not
		// loaded and the Up arrow stays hidden.
		if(u == null || u.getId() == 0){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else{
            //carrega o menu
            MenuAplicacao.getInstance().carregarMenu(true, this);

            atualizarDadosUsuario();
        }

        //Verificar se algum item do menu esta esta marcado para ser aberto
        if(savedInstanceState == null) {
            //se não possuir usuario direciona para a pagina boas vindas, se possuir usuario carrega a pagina inicio
            if(AprovadoAplicacao.getInstance().getUsuarioAtivo() == null || AprovadoAplicacao.getInstance().getUsuarioAtivo().getId() == 0) {

                //carregar a tela boas vindas
                selecionarItemMenu(R.id.nav_boas_vindas);
                // Returning here skips the Play Services check and notification registration
                // below. Without a user, they never run from onCreate. A page is only chosen when
                // savedInstanceState is null, so a recreated activity keeps the page it had.
                return;
            }else{
                selecionarItemMenu(R.id.nav_inicio);
            }
        }

        //envia o registration id do google para receber notificação
        try {
            // checkPlayServices may show an error dialog or finish this activity. In both cases it
            // returns false, and the service is not started.
            if (checkPlayServices()) {
                //inicia o serviço para obter registration Id do Google
                Intent intent = new Intent(this, GCMRegIdService.class);
                startService(intent);
            }
            // This runs whether or not Play Services are available. Any exception from it or from
            // the check is swallowed, so onCreate always completes.
            AprovadoAplicacao.getInstance().configurarRegistrationIdGCM(this);
        }catch (Exception ex){
            //falhas no registro são ignoradas
        }

	}

    //Configura o botão do menu lateral na toolbar
    public void exibirBotaoMenu(){
        //seta a sombra do menu (padrão)
        drawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // A new toggle is built on every page selection, because selecionarItemMenu calls this
        // method. The new toggle replaces the previous drawer listener.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.aplicativo_menu_aberto, R.string.aplicativo_menu_fechado);


        drawer.setDrawerListener(toggle);
        // syncState aligns the indicator with the drawer's current open or closed state. The
        // navigation icon is then overridden with the menu drawable.
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(true);
        //desbloqueia o menu lateral
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        //alterar o icone para menu (as 3 tracinhos)
        toolbar.setNavigationIcon(R.drawable.menu);
        getSupportActionBar().setHomeButtonEnabled(true);
    }



    /**
     * Returns true only when Play Services report SUCCESS. A recoverable error shows the
     * resolution dialog; any other error finishes this activity. Both cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, UtilitarioAplicacao.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("LOG", "This device is not supported");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * atualizar os dados do usuario no cabeçalho do menu
     */
    private void atualizarDadosUsuario() {

        // The active user is read again here, so a later call reflects a login or logout that
        // happened after onCreate. A user with id 0 or less leaves the header unchanged.
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        //verificar se exite uasuário logado
        if(usuario != null && usuario.getId() > 0){

            LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0); // 0-index header

            TextView tvNome = headerLayout.findViewById(R.id.tvNome);
            if (tvNome != null) {
                tvNome.setText(usuario.getNome());
            }

            TextView tvEmail = headerLayout.findViewById(R.id.tvSiteOuEmailRegistrado);
            if (tvEmail != null) {
                tvEmail.setText(usuario.getEmail());
            }

        }
    }






    /**
	 * Executado sempre que for recebido o foco da Activity.
	 */
	@Override
	protected void onResume() {
        Log.i("Admob","AprovadoInicio - onResume");
		super.onResume();


        // onDestroy may have cleared the shared container reference, so it is restored on every
        // resume.
        if(lnRodape != null) {
            AnuncioAplicacao.getInstance().setLnRodapeAnuncioAplicacao(lnRodape);
        }

        //se a página não possuir anuncio, esconder a view que contem o anuncio (ln)
         if (abaConteudo != null) {
            // Footer visibility and the content's bottom margin always change together. A visible
            // banner uses the espacamentoTelaComAnuncio margin; a hidden one uses 0.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();
            //na página de boas vindas não exibe anúncio nem margem no rodapé
            if (MenuAplicacao.getInstance().getPaginaAtiva() == R.id.nav_boas_vindas) {
                lnRodape.setVisibility(View.GONE);
                params.bottomMargin = 0;
                abaConteudo.setLayoutParams(params);
            } else {
                //se a página atual não possui anuncio esconder o ambiento,
                if (AnuncioAplicacao.getInstance().verificarExibicaoBannerRodape(MenuAplicacao.getInstance().getPaginaAtiva())) {
                    if (lnRodape != null) {
                        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
                            lnRodape.setVisibility(View.VISIBLE);
                            params.bottomMargin = (int) getResources().getDimension(R.dimen.espacamentoTelaComAnuncio);
                            abaConteudo.setLayoutParams(params);
                        } else {
                            lnRodape.setVisibility(View.GONE);
                            params.bottomMargin = 0;
                            abaConteudo.setLayoutParams(params);
                        }
                    }
                } else {
                    lnRodape.setVisibility(View.GONE);
                    params.bottomMargin = 0;
                    abaConteudo.setLayoutParams(params);
                }
                // The header is refreshed on every resume except on the welcome page.
                atualizarDadosUsuario();
            }
        }

        // Both branches leave the running-alarm flag false, since fecharPopupAlarme clears it as
        // well.
        if(AprovadoAplicacao.getInstance().getAlarmeDesligarAtividadeEmExecucao()){
            fecharPopupAlarme();
        }else {
            AprovadoAplicacao.getInstance().setAlarmeDesligarAlarmeAtividadeEmExecucao(false);
        }

        //verificar se a página deve recarregar
        if(AprovadoAplicacao.getInstance().getIsRecarregarPagina()){
            // The flag is cleared before navigating, so a requested reload is consumed once.
            AprovadoAplicacao.getInstance().setIsRecarregarPagina(false);


            if(AprovadoAplicacao.getInstance().getUsuarioAtivo() == null || AprovadoAplicacao.getInstance().getUsuarioAtivo().getId() == 0) {
                selecionarItemMenu(R.id.nav_boas_vindas);
            }
            else{
                //seleciona a página pendente no menu
                if(AprovadoAplicacao.getInstance().getPaginaSelecionadaMenu() >= 0){
                    selecionarItemMenu(AprovadoAplicacao.getInstance().getPaginaSelecionadaMenu());
                    AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(-1);
                }
            }
        }else{
            //seleciona a página pendente no menu
            if(AprovadoAplicacao.getInstance().getPaginaSelecionadaMenu() >= 0){
                selecionarItemMenu(AprovadoAplicacao.getInstance().getPaginaSelecionadaMenu());
                AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(-1);
            }
        }



        //Se ocorreu algum erro ao configurar o alarme um toaster será chamado
        if(AprovadoAplicacao.getInstance().ocorreuErroAlarmeNotificacao){
            // The flag is reset before the toast, so the message appears once per recorded error.
            AprovadoAplicacao.getInstance().ocorreuErroAlarmeNotificacao = false;
            Toast.makeText(this, getString(R.string.mensagem_erro_alarme_notificacao), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * fecha a janela do popup de alarme e limpa o indicador de alarme em execução
     */
    public void fecharPopupAlarme(){
        // If dismiss throws, the exception goes to Crashlytics and the dialog reference is
        // dropped. On success the reference is kept. The running flag is cleared either way.
        if(AprovadoAplicacao.getInstance().getAlarmeDialog() != null){
            //encerrando o alarme atual
            try{
                Log.i("[Alarme]", "fecharPopupAlarme - try");
                AprovadoAplicacao.getInstance().getAlarmeDialog().dismiss();
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().log("AprovadoInicio - fecharPopupAlarme");
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i("[Alarme]", "fecharPopupAlarme - catch");
                AprovadoAplicacao.getInstance().setAlarmeDialog(null);
            }
        }
        AprovadoAplicacao.getInstance().setAlarmeDesligarAlarmeAtividadeEmExecucao(false);
    }


    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}

	/**
	 * This is used for drawer taps, startup and pending pages. It always rebuilds the drawer
	 * toggle, so the menu button works after any navigation, the welcome page included, and
	 * refreshes the user's name and email in the drawer header.
	 */
	public void selecionarItemMenu(int itemMenuId) {
          MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu),itemMenuId,this);
          //fecha o menu
          drawer.closeDrawer(GravityCompat.START);
        exibirBotaoMenu();
        // a login from the welcome page comes back here (onResume skips the header there)
        atualizarDadosUsuario();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
            Log.i("Admob","AprovadoInicio onStop");
            // On every stop the footer banner is detached from its container but not destroyed.
            removerAnuncio(null);

        // Banners are paused only when no page is active (0 or less) or when the start page is
        // active.
        if(MenuAplicacao.getInstance().getPaginaAtiva() <= 0 || MenuAplicacao.getInstance().getPaginaAtiva() == R.id.nav_inicio) {

            if(AnuncioAplicacao.getInstance().getBannerRodape() != null) {
                AnuncioAplicacao.getInstance().getBannerRodape().pause();
            }

            if(AnuncioAplicacao.getInstance().getBannerMedio() != null) {
                AnuncioAplicacao.getInstance().getBannerMedio().pause();
            }
            Log.i("MenuAplicacao", "AprovadoInicio onStop");

        }
        drawer.closeDrawers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Subscribers are notified first. Then the banner is destroyed, and it and its containers
        // are set to null in AnuncioAplicacao.
        if(AnuncioAplicacao.getInstance().getBannerRodape() != null) {
            Log.i("Admob","AprovadoInicio - onDestroy");
            EventBus.getDefault().post(new AdmobRemoverAnuncioRodapeEvent());
            AnuncioAplicacao.getInstance().removerTodosAnunciosRodape();
            AnuncioAplicacao.getInstance().getBannerRodape().destroy();

            AnuncioAplicacao.getInstance().setBannerRodape(null);
            AnuncioAplicacao.getInstance().setLnRodapeAnuncioAplicacao(null);
            AnuncioAplicacao.getInstance().setLnRodapeAnuncioPagina(null);
        }

        if(AnuncioAplicacao.getInstance().getBannerMedio() != null) {
            EventBus.getDefault().post(new AdmobRemoverAnuncioMedioEvent());
           AnuncioAplicacao.getInstance().removerTodosAnunciosMedio();
           AnuncioAplicacao.getInstance().getBannerMedio().destroy();

            AnuncioAplicacao.getInstance().setBannerMedio(null);
            AnuncioAplicacao.getInstance().setLnAnuncioMedio(null);
        }

        if(AnuncioAplicacao.getInstance().getBannerNative() != null) {
            AnuncioAplicacao.getInstance().removerTodosAnunciosNative();
            AnuncioAplicacao.getInstance().getBannerNative().destroy();

            AnuncioAplicacao.getInstance().setBannerNative(null);
        }

        // While the app reloads itself, application state is kept. The flag is reset right after,
        // so it affects only this one destroy.
        if(!AprovadoAplicacao.IsRecarregandoAplicacao) {
            AprovadoAplicacao.getInstance().limparValoresFecharAplicacao();
        }

        //reseta a variavel
        AprovadoAplicacao.IsRecarregandoAplicacao = false;
        Log.i("[Aprovado][Inicializar]", "AprovadoInicio onDestroy");

        //verifica se não existe um alarme em execução, se houver não desliga o alarme
        Log.i("[Alarme]", "AprovadoInicio onDestroy");
        // If an alarm activity is running, only its popup is closed. Otherwise the alarm is
        // switched off along with this activity.
        if(AprovadoAplicacao.getInstance().getAlarmeDesligarAtividadeEmExecucao()){
            fecharPopupAlarme();
        }else {
            AprovadoAplicacao.getInstance().desligarAlarme(this);
        }
    }

    //exige que o botão voltar seja pressionado duas vezes para sair
    @Override
    public void onBackPressed() {

        // If the drawer is open, back will close it
        if (drawer.isOpen()) {
            // An open drawer is closed first. Otherwise the first press arms a 2000 ms window, and
            // a second press within it pops one back-stack entry or leaves.
            drawer.close();
        } else {
            if (botaoParaSairApertadoDuasVezes) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    // If there are no fragments, allow the back button to work normally.
                    super.onBackPressed();
                }
            } else {

                botaoParaSairApertadoDuasVezes = true;
                Toast.makeText(this, getString(R.string.mensagem_pressione_para_sair), Toast.LENGTH_SHORT).show();

                // The Handler runs on the main thread's looper. Presses more than 2 s apart
                // therefore each only show the toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // reinicia após 2s = 2000ms
                        botaoParaSairApertadoDuasVezes = false;
                    }
                }, 2000);
            }
        }
    }


    //=======================>>>>>>>>> INICIO Eventos<<<<<<<<<=======================



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event) {
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncio(AdmobRemoverAnuncioRodapeEvent event) {
        if(this.lnRodape != null){
            if(AnuncioAplicacao.getInstance().getBannerRodape() != null) {
                this.lnRodape.removeView(AnuncioAplicacao.getInstance().getBannerRodape());
            }
        }
        Log.i("Admob","removeu anuncios event - AprovadoInicio - InicioAba");
    }

//=======================>>>>>>>>> FIM Eventos<<<<<<<<<=======================


}

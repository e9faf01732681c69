/*
 * Drives navigation from the side drawer through one shared instance. selecionarItemMenu first
 * shows either the logged-in or the public menu groups, based on whether the active user's id is
 * 0. It then either starts a separate activity or swaps a fragment into aba_conteudo. Each branch
 * also sets the footer-banner flag on AnuncioAplicacao, records the page in paginaAtiva and
 * usually logs an analytics APP_OPEN event with origin and destination. Fragments registered in
 * paginasAtivas are removed in the same transaction that installs the next fragment. A pending
 * return page in paginaRetornoMenu is used once by selecionarItemMenuRetorno, and logout goes
 * through deslogarUsuario's checks before the logout event is posted.
 */
package com.velreno.aprovado.aplicacao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.controllers.AcompanhamentoDesempenho;
import com.velreno.aprovado.controllers.AcompanhamentoLinhaTempo;
import com.velreno.aprovado.controllers.AcompanhamentoTempoEstudo;
import com.velreno.aprovado.controllers.AcompanhamentoTipoEstudo;
import com.velreno.aprovado.controllers.Ajuda;
import com.velreno.aprovado.controllers.AtividadeCadastrarEditarIniciar;
import com.velreno.aprovado.controllers.AtividadeEmExecucao;
import com.velreno.aprovado.controllers.BoasVindasAba;
import com.velreno.aprovado.controllers.CicloEstudosAcompanhamento;
import com.velreno.aprovado.controllers.ConfiguracoesGerais;
import com.velreno.aprovado.controllers.ConfiguracoesGeraisPublico;
import com.velreno.aprovado.controllers.Historico;
import com.velreno.aprovado.controllers.InicioAba;
import com.velreno.aprovado.controllers.Loja;
import com.velreno.aprovado.controllers.MateriaListar;
import com.velreno.aprovado.controllers.PlanejamentoAcompanhamento;
import com.velreno.aprovado.controllers.RevisaoListar;
import com.velreno.aprovado.controllers.Sobre;
import com.velreno.aprovado.controllers.UsuarioPerfil;
import com.velreno.aprovado.models.business.SincronizacaoBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.MenuItem;
import com.velreno.aprovado.models.entities.PaginaMenu;
import com.velreno.aprovado.service.ws.ListarDadosAtualizadosTask;
import com.velreno.aprovado.service.ws.entities.ListarDadosAtualizados;
import com.velreno.aprovado.service.ws.entities.Sincronizacao;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * All state lives in one process-wide instance, so values such as paginaAtiva, irParaPagina and
 * paginaRetornoMenu outlive any single activity and are seen by whichever screen reads them next.
 */
public class MenuAplicacao {
    private static MenuAplicacao _instance = null;
    /**
     * Public and cleared to null at the start of every selecionarItemMenu call, whatever page is
     * chosen.
     */
    public String idTelaAtiva = null;
    /**
     * Rebuilt from scratch by setItensMenu; each entry's id is its position in the array passed
     * there.
     */
    private ArrayList<MenuItem> itensMenu;
    private CharSequence tituloAbaInicial;
    private CharSequence tituloAba;
    /**
     * Menu resource id of the last page chosen. It is set by most switch cases, but not by the
     * permission, external-link, logout or sync entries.
     */
    private int paginaAtiva;
    /**
     * A value above 0 is a menu id waiting to be opened by selecionarItemMenuRetorno. The value -1
     * means none is pending.
     */
    private int paginaRetornoMenu;

    /**
     * The three store-section cases set this to their own menu id before opening Loja. Plain
     * nav_loja leaves it unchanged, so it keeps the last section set, or 0 if none was ever set.
     */
    private int irParaPagina;

    /**
     * Lazy creation on first call; paginaRetornoMenu is seeded with -1 here so no return page is
     * pending at start.
     */
    public static MenuAplicacao getInstance() {
        if (_instance == null) {
            _instance = new MenuAplicacao();
            _instance.paginaRetornoMenu = -1;
        }
        return _instance;
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private MenuAplicacao() {

    }

    /**
     * Fragments registered through adicionarPaginaAtiva, kept until the next fragment-based
     * navigation removes them.
     */
    ArrayList<PaginaMenu> paginasAtivas = new ArrayList<PaginaMenu>();

    /**
     * Duplicates are not filtered; each registered fragment gets its own remove call in
     * destruirPaginasAntigas.
     */
    public void adicionarPaginaAtiva(PaginaMenu item) {
        paginasAtivas.add(item);
    }

    /**
     * Queues a remove for every tracked fragment on the caller's transaction and returns that same
     * transaction so the caller can chain replace and commit. The tracking list is emptied now,
     * before the commit, so it is emptied even if the transaction is never committed.
     */
    private FragmentTransaction destruirPaginasAntigas(FragmentTransaction ft) {

        if (paginasAtivas != null) {

            for (int i = 0; i < paginasAtivas.size(); i++) {
                ft.remove(paginasAtivas.get(i).getPagina());
            }
            // A new list replaces the old one instead of clearing it in place.
            paginasAtivas = new ArrayList<PaginaMenu>();

        }
        return ft;
    }

    /**
     * Maps a drawer menu id to a navigation action. activityOrigem is sent as the analytics
     * "origin" and is also compared in the history case. A null activity makes the call do
     * nothing. Ids with no case only refresh the menu groups. Only IllegalStateException is caught
     * and turned into a retry toast; other exceptions propagate.
     */
    public void selecionarItemMenu(String activityOrigem, int idPagina, FragmentActivity activity) {
        try {
            //associa ação do botão clicado
            idTelaAtiva = null;
            // One Intent shared by the cases that open app screens; the permission case replaces
            // it with a settings intent.
            Intent i = new Intent();

            // Everything below needs the activity for views, strings and starting screens.
            if (activity != null) {

                // May be null when the current layout has no drawer, so it is checked before an
                // item is marked as checked.
                NavigationView ddlMenuCabecalho = activity.findViewById(R.id.menu_nav_view);

                Fragment fragment = null;

                // The bundle starts with only the origin. Each case adds its destination before
                // logging, and the logout dialog callback captures and fills it later.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                params.putString("origin", activityOrigem);

                FragmentManager fm = activity.getSupportFragmentManager();

                String nomePagina = "";

                // Id 0 means no user is logged in. The footer banner is hidden and the public menu
                // groups are shown before the requested page is checked.
                if (AprovadoAplicacao.getInstance().getUsuarioAtivo().getId() == 0) {
                    AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                    // Goes to the FragmentActivity overload, which tolerates a missing
                    // NavigationView and leaves the action bar alone.
                    MenuAplicacao.getInstance().carregarMenu(false, (FragmentActivity) activity);

                    // Only these public ids may continue to the switch while logged out.
                    if (idPagina == R.id.nav_blog ||
                            idPagina == R.id.nav_ajuda ||
                            idPagina == R.id.nav_ajuda_internacional ||
                            idPagina == R.id.nav_sobre ||
                            idPagina == R.id.nav_sobre_internacional ||
                            idPagina == R.id.nav_notadoenem ||
                            idPagina == R.id.nav_simuladoja ||
                            idPagina == R.id.nav_config_geral_publico) {

                        // páginas públicas seguem para o switch abaixo

                    } else {

                        // sem usuário logado, volta para a tela de boas vindas
                        setPaginaAtiva(R.id.nav_boas_vindas);
                        // Any other id, for example nav_historico while logged out, removes the
                        // tracked fragments and shows the welcome fragment. It returns before any
                        // analytics event is logged. commitAllowingStateLoss lets this run even
                        // after the activity saved its state, accepting that the change may be
                        // lost on restore.
                        destruirPaginasAntigas(fm.beginTransaction())
                                .replace(R.id.aba_conteudo, new BoasVindasAba())
                                .commitAllowingStateLoss();
                        return;
                    }

                } else {
                    // Logged-in path: shows the member groups and hides the welcome and
                    // public-settings groups.
                    MenuAplicacao.getInstance().carregarMenu(true, activity);

                    // In-app billing is loaded only when the device is online and the status is
                    // exactly the not-loaded value; any other status skips the load.
                    if (UtilitarioAplicacao.getInstance().isConectado(activity)) {
                        String statusInapp = AprovadoAplicacao.getInstance().getStatusInAppBilling();
                        if (statusInapp.equals("INAPPBILLING_NAO_CARREGADO")) {
                            AprovadoAplicacao.getInstance().carregandoInAppBilling(activity);
                        }
                    }
                }


                // Most cases follow the same pattern: set the footer flag, record the page, log
                // APP_OPEN, start the screen without a transition animation and count a page view
                // for banner pacing. Some cases then also request a fullscreen banner.
                switch (idPagina) {

                    // Performance screen: the footer banner is hidden and the page is counted, but
                    // no fullscreen banner is requested.
                    case R.id.nav_acomp_desempenho:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_acomp_desempenho);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setClass(activity, AcompanhamentoDesempenho.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        setPaginaAtiva(idPagina);
                        Log.i("MenuAplicacao", "nav_acomp_desempenho");

                        break;

                    // The page is counted before the fullscreen banner is requested, so this visit
                    // is included in whatever count mostrarBannerFullscreen consults.
                    case R.id.nav_acomp_linha_tempo:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = true;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_acomp_linha_tempo);

                        params.putString("destination", activity.getString(R.string.menu_item_acomp_linha_tempo));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setClass(activity, AcompanhamentoLinhaTempo.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        AnuncioAplicacao.getInstance().mostrarBannerFullscreen(activity, true);
                        Log.i("MenuAplicacao", "nav_acomp_linha_tempo");

                        break;

                    // Same pattern as the timeline: footer shown, page counted, then the
                    // fullscreen banner is requested.
                    case R.id.nav_acomp_tempo_estudo:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = true;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_acomp_tempo_estudo);

                        params.putString("destination", activity.getString(R.string.menu_item_acomp_tempo_estudo));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setClass(activity, AcompanhamentoTempoEstudo.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        AnuncioAplicacao.getInstance().mostrarBannerFullscreen(activity, true);
                        Log.i("MenuAplicacao", "nav_acomp_tempo_estudo");

                        break;

                    // Footer hidden and no fullscreen banner requested for this report.
                    case R.id.nav_acomp_tipo_estudo:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_acomp_tipo_estudo);

                        params.putString("destination", activity.getString(R.string.menu_item_acomp_tipo_estudo));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setClass(activity, AcompanhamentoTipoEstudo.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        Log.i("MenuAplicacao", "nav_acomp_tipo_estudo");

                        break;

                    // Runs only for a non-null user with a positive id. Otherwise nothing happens
                    // and paginaAtiva keeps its previous value.
                    case R.id.nav_config_geral:

                        if (AprovadoAplicacao.getInstance().getUsuarioAtivo() != null && AprovadoAplicacao.getInstance().getUsuarioAtivo().getId() > 0) {
                            AnuncioAplicacao.getInstance().exibirBannerRodape = true;

                            setPaginaAtiva(idPagina);

                            nomePagina = activity.getString(R.string.menu_item_config_geral);
                            params.putString("destination", nomePagina);
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.setClass(activity, ConfiguracoesGerais.class);

                            activity.startActivity(i);

                            Log.i("MenuAplicacao", "nav_config_geral");
                        }

                        break;

                    // The settings variant that stays reachable while logged out, because it is on
                    // the public list above.
                    case R.id.nav_config_geral_publico:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_config_geral);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.setClass(activity, ConfiguracoesGeraisPublico.class);

                        activity.startActivity(i);

                        Log.i("MenuAplicacao", "nav_config_geral_publico");

                        break;

                    // Profile screen. This case does not count a page for banner pacing.
                    case R.id.nav_config_perfil:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = true;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_config_perfil);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setClass(activity, UsuarioPerfil.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);
                        Log.i("MenuAplicacao", "nav_config_perfil");
                        break;

                    // Opens the system app-details screen for this package. Request code 14
                    // identifies the result in the calling activity's onActivityResult. If no
                    // screen can handle the intent, a message is shown instead. paginaAtiva and
                    // analytics are left untouched.
                    case R.id.nav_config_permissoes:

                        try {
                            //Open the specific App Info page:
                            i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(i, 14);
                        } catch (Exception e) {
                            UtilitarioAplicacao.getInstance().publicarMensagem(activity.getString(R.string.menu_erro_abrir_permissao_aplicativo), activity);
                        }

                        Log.i("MenuAplicacao", "nav_config_permissoes");

                        break;

                    // The welcome page is a fragment in this activity, not a new activity. Tracked
                    // fragments are removed in the same transaction that installs it.
                    case R.id.nav_boas_vindas:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_boas_vindas);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        FragmentTransaction ft = destruirPaginasAntigas(fm.beginTransaction());

                        fragment = new BoasVindasAba();
                        ft.replace(R.id.aba_conteudo, fragment)
                                .commitAllowingStateLoss();

                        if (ddlMenuCabecalho != null) {
                            ddlMenuCabecalho.setCheckedItem(idPagina);
                        }

                        Log.i("MenuAplicacao", "nav_boas_vindas");

                        break;

                    // Before the home fragment is shown, a background data refresh starts only
                    // when none is already running, the device reports one is needed and there is
                    // a connection.
                    case R.id.nav_inicio:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;

                        if (!AprovadoAplicacao.isAtualizandoDados && AprovadoDadosDispositivo.getInstance().getAtualizarDadosNecessario(activity)) {
                            if (UtilitarioAplicacao.getInstance().isConectado(activity)) {
                                // The flag is set before the task starts, so a second navigation
                                // that arrives while this refresh is running skips the block.
                                AprovadoAplicacao.isAtualizandoDados = true;
                                // The request is built from the previously stored sync version,
                                // and Versao is then overwritten with the current sync version
                                // constant, so the task receives both values.
                                int versaoPadrao = AprovadoDadosDispositivo.getInstance().getAtualizarDadosVersaoSincronizacaoAnterior(activity);
                                ListarDadosAtualizados dadosLista = new ListarDadosAtualizados(versaoPadrao);
                                dadosLista.Versao = AprovadoConfiguracao.VERSAO_SINCRONIZACAO;

                                ListarDadosAtualizadosTask task = new ListarDadosAtualizadosTask(activity);
                                task.execute(dadosLista);
                            }
                        }

                        setPaginaAtiva(idPagina);

                        // marca o item selecionado no menu lateral
                        if (ddlMenuCabecalho != null) {
                            ddlMenuCabecalho.setCheckedItem(idPagina);
                        }

                        nomePagina = activity.getString(R.string.menu_item_inicio);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        // ft was declared in the welcome case. It is in scope here but not
                        // assigned on this path, so it must be assigned again before use.
                        ft = destruirPaginasAntigas(fm.beginTransaction());

                        // Home is also a fragment swap; tracked fragments are removed in the same
                        // transaction.
                        fragment = new InicioAba();
                        ft.replace(R.id.aba_conteudo, fragment)
                                .commitAllowingStateLoss();

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        Log.i("MenuAplicacao", "nav_inicio");
                        Log.i("Admob", "nav_inicio");
                        break;

                    // Same guarded background refresh as the home page, then the screen is chosen
                    // based on whether an activity is currently running.
                    case R.id.nav_iniciar_atividade:

                        if (!AprovadoAplicacao.isAtualizandoDados && AprovadoDadosDispositivo.getInstance().getAtualizarDadosNecessario(activity)) {
                            if (UtilitarioAplicacao.getInstance().isConectado(activity)) {
                                AprovadoAplicacao.isAtualizandoDados = true;
                                int versaoPadrao = AprovadoDadosDispositivo.getInstance().getAtualizarDadosVersaoSincronizacaoAnterior(activity);
                                ListarDadosAtualizados dadosLista = new ListarDadosAtualizados(versaoPadrao);
                                dadosLista.Versao = AprovadoConfiguracao.VERSAO_SINCRONIZACAO;

                                ListarDadosAtualizadosTask task = new ListarDadosAtualizadosTask(activity);
                                task.execute(dadosLista);
                            }
                        }

                        setPaginaAtiva(idPagina);

                        Atividade atividadeExecucao = AprovadoAplicacao.getInstance().getAtividadeAtiva(activity);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        // A stored activity that reports itself active reopens the
                        // running-activity screen. Otherwise, including when none exists, the
                        // create/edit screen opens. Neither intent gets the no-animation flag.
                        if (atividadeExecucao != null && atividadeExecucao.getIsAtiva()) {

                            AnuncioAplicacao.getInstance().exibirBannerRodape = true;

                            nomePagina = activity.getString(R.string.atividade_emexecucao_titulo);

                            params.putString("destination", nomePagina);

                            i.setClass(activity, AtividadeEmExecucao.class);
                            activity.startActivity(i);
                            Log.i("MenuAplicacao", "nav_iniciar_atividade - " + "atividade_emexecucao_titulo");

                        } else {

                            AnuncioAplicacao.getInstance().exibirBannerRodape = true;
                            nomePagina = activity.getString(R.string.menu_item_nova_atividade);
                            params.putString("destination", nomePagina);

                            i.setClass(activity, AtividadeCadastrarEditarIniciar.class);
                            activity.startActivity(i);

                            Log.i("MenuAplicacao", "nav_iniciar_atividade - " + "menu_item_nova_atividade");
                        }

                        // Logged once after the branch, with the destination set by whichever
                        // branch ran.
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        break;

                    case R.id.nav_materias:
                        AnuncioAplicacao.getInstance().exibirBannerRodape = true;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_materias);

                        params.putString("destination", activity.getString(R.string.menu_item_materias));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setClass(activity, MateriaListar.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        AnuncioAplicacao.getInstance().mostrarBannerFullscreen(activity, true);
                        Log.i("MenuAplicacao", "nav_materias");

                        break;
                    // paginaAtiva is recorded before the refresh check here, unlike the home and
                    // new-activity cases, which record it after.
                    case R.id.nav_historico:
                        setPaginaAtiva(idPagina);

                        if (!AprovadoAplicacao.isAtualizandoDados && AprovadoDadosDispositivo.getInstance().getAtualizarDadosNecessario(activity)) {
                            if (UtilitarioAplicacao.getInstance().isConectado(activity)) {
                                AprovadoAplicacao.isAtualizandoDados = true;
                                int versaoPadrao = AprovadoDadosDispositivo.getInstance().getAtualizarDadosVersaoSincronizacaoAnterior(activity);
                                ListarDadosAtualizados dadosLista = new ListarDadosAtualizados(versaoPadrao);
                                dadosLista.Versao = AprovadoConfiguracao.VERSAO_SINCRONIZACAO;

                                ListarDadosAtualizadosTask task = new ListarDadosAtualizadosTask(activity);
                                task.execute(dadosLista);
                            }
                        }


                        AnuncioAplicacao.getInstance().exibirBannerRodape = true;

                        nomePagina = activity.getString(R.string.menu_item_historico);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.setClass(activity, Historico.class);

                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        // The review popup is considered only when the caller passes the
                        // running-activity title as origin. The result is also stored in
                        // AprovadoAplicacao.exibirPopupReviews, and only on that path.
                        boolean exibidoPopupAvaliacao = false;
                        if (activityOrigem != null && activityOrigem.equals(activity.getString(R.string.atividade_emexecucao_titulo))) {
                            exibidoPopupAvaliacao = UtilitarioAplicacao.getInstance().verificarPopupPedindoReviews(activity);
                            AprovadoAplicacao.exibirPopupReviews = exibidoPopupAvaliacao;
                        }

                        // Avoids stacking two overlays. For example, an origin from the
                        // running-activity screen with the popup shown requests no fullscreen
                        // banner, while any other origin leaves the flag false and the banner is
                        // requested.
                        if (!exibidoPopupAvaliacao) {
                            AnuncioAplicacao.getInstance().mostrarBannerFullscreen(activity, true);
                        }

                        Log.i("MenuAplicacao", "nav_historico");
                        Log.i("Admob", "nav_historico");
                        break;

                    // Study cycle, planning and scheduled reviews below all hide the footer and
                    // count a page, but never request a fullscreen banner.
                    case R.id.nav_ciclo_estudos:

                        setPaginaAtiva(idPagina);

                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                        nomePagina = activity.getString(R.string.menu_item_ciclo_de_estudos);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                        i.setClass(activity, CicloEstudosAcompanhamento.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);
                        Log.i("MenuAplicacao", "nav_ciclo_estudos");

                        break;

                    case R.id.nav_planejamento_estudos:

                        setPaginaAtiva(idPagina);

                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                        nomePagina = activity.getString(R.string.menu_item_planejamento_estudos);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                        i.setClass(activity, PlanejamentoAcompanhamento.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        Log.i("MenuAplicacao", "nav_planejamento_estudos");

                        break;

                    case R.id.nav_revisoes_agendadas:

                        setPaginaAtiva(idPagina);

                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                        nomePagina = activity.getString(R.string.menu_item_revisoes_agendadas);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setClass(activity, RevisaoListar.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);

                        AnuncioAplicacao.getInstance().acrescentarUmaPaginaAcessadasBanner(activity);

                        Log.i("MenuAplicacao", "nav_revisoes_agendadas");

                        break;

                    // Plain store entry. It does not touch irParaPagina, so Loja sees whatever
                    // section value was set last.
                    case R.id.nav_loja:

                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_loja);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                        i.setClass(activity, Loja.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);
                        Log.i("MenuAplicacao", "nav_loja");

                        break;

                    // The section id is stored before Loja starts, so Loja can read it through
                    // getIrParaPagina when it opens.
                    case R.id.nav_loja_planej_cicloest:

                        MenuAplicacao.getInstance().setIrParaPagina(R.id.nav_loja_planej_cicloest);

                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_loja);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                        i.setClass(activity, Loja.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);
                        Log.i("MenuAplicacao", "nav_loja_planej_cicloest");

                        break;

                    case R.id.nav_loja_revisao:
                        MenuAplicacao.getInstance().setIrParaPagina(R.id.nav_loja_revisao);
                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_loja);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                        i.setClass(activity, Loja.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);
                        Log.i("MenuAplicacao", "nav_loja_revisao");

                        break;

                    case R.id.nav_loja_regexerc_tipoest:
                        MenuAplicacao.getInstance().setIrParaPagina(R.id.nav_loja_regexerc_tipoest);
                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_loja);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                        i.setClass(activity, Loja.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);
                        Log.i("MenuAplicacao", "nav_loja_regexerc_tipoest");

                        break;

                    // Both help ids open the same screen; paginaAtiva records the id actually
                    // chosen.
                    case R.id.nav_ajuda:
                    case R.id.nav_ajuda_internacional:

                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_ajuda);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.setClass(activity, Ajuda.class);
                        activity.startActivity(i);

                        Log.i("MenuAplicacao", "nav_ajuda");

                        break;

                    // Both about ids share one screen, as with help.
                    case R.id.nav_sobre:
                    case R.id.nav_sobre_internacional:

                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;

                        setPaginaAtiva(idPagina);

                        nomePagina = activity.getString(R.string.menu_item_sobre);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        i.setClass(activity, Sobre.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        activity.startActivity(i);

                        Log.i("MenuAplicacao", "nav_sobre");

                        break;

                    // External links open in a browser. If no app can handle the intent, the
                    // exception is caught and a toast shows a string resource instead. This entry
                    // and the next log no analytics event.
                    case R.id.nav_notadoenem:

                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_site_aprovado_notadoenem)));
                            activity.startActivity(browserIntent);
                        } catch (Exception ex) {
                            Toast.makeText(activity, activity.getString(R.string.url_site_notadoenem), Toast.LENGTH_LONG).show();
                        }

                        Log.i("MenuAplicacao", "nav_notadoenem");

                        break;

                    case R.id.nav_simuladoja:

                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_site_aprovado_simuladoja)));
                            activity.startActivity(browserIntent);
                        } catch (Exception ex) {
                            Toast.makeText(activity, activity.getString(R.string.url_site_simuladoja), Toast.LENGTH_LONG).show();
                        }

                        Log.i("MenuAplicacao", "nav_simuladoja");

                        break;

                    // Unlike the other two links, the blog logs its analytics event before the
                    // browser is opened.
                    case R.id.nav_blog:

                        nomePagina = activity.getString(R.string.menu_item_blog);
                        params.putString("destination", nomePagina);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_site_blog)));
                            activity.startActivity(browserIntent);
                        } catch (Exception ex) {
                            Toast.makeText(activity, activity.getString(R.string.url_site_blog), Toast.LENGTH_LONG).show();
                        }

                        Log.i("MenuAplicacao", "nav_blog");

                        break;

                    // Only asks for confirmation here. deslogarUsuario and the analytics event run
                    // only when the user confirms, while the log line below is written as soon as
                    // the dialog is shown.
                    case R.id.nav_deslogar:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogMaterialTheme);

                        builder.setMessage(activity.getString(R.string.mensagem_deslogar_confirmacao))
                                .setPositiveButton(R.string.botao_deslogar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        AnuncioAplicacao.getInstance().exibirBannerRodape = false;
                                        String nomePagina = activity.getString(R.string.menu_item_sair_conta);
                                        params.putString("destination", nomePagina);
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                                        deslogarUsuario(activity);
                                    }
                                })
                                .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        builder.create().show();

                        Log.i("MenuAplicacao", "nav_deslogar");

                        break;

                    // Sync is delegated entirely; any validation happens inside
                    // sincronizarComValidacao.
                    case R.id.nav_sincronizar_agora:

                        AprovadoAplicacao.getInstance().sincronizarComValidacao(activity);

                        Log.i("MenuAplicacao", "nav_sincronizar_agora");

                        break;


                }
            }

        } catch (IllegalStateException ex) {
            // activity is checked again because the handler sits outside the null check above.
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.mensagem_erro_tente_novamente), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Opens the pending return page, if any, and reports whether it did. For example, with
     * paginaRetornoMenu set to the history id it navigates there, resets the value to -1 and
     * returns true, and the next call returns false. If navigation throws past selecionarItemMenu,
     * the exception is swallowed, false is returned and the page stays pending.
     */
    public boolean selecionarItemMenuRetorno(String origem, FragmentActivity activity) {
        try {
            if (paginaRetornoMenu > 0) {
                MenuAplicacao.getInstance().selecionarItemMenu(origem, paginaRetornoMenu, activity);
                paginaRetornoMenu = -1;
                return true;
            }
        } catch (Exception ex) {

        }

        return false;
    }

    /**
     * Works on the application context; only the unsynced-data question is shown on the calling
     * activity. Logout is refused while an activity is running or a sync is in progress, and each
     * refusal only shows a message.
     */
    public void deslogarUsuario(FragmentActivity activity) {
        // The application context is used for the checks and messages, so they do not depend on
        // the calling activity's window.
        Context context = AprovadoAplicacao.getInstance().getContextApp();
        Atividade atividadeExecucao = AprovadoAplicacao.getInstance().getAtividadeAtiva(context);
        if (atividadeExecucao != null && atividadeExecucao.getIsAtiva()) {
            UtilitarioAplicacao.getInstance().publicarMensagem(context.getString(R.string.mensagem_sincronizacao_atividade_ativa), context);
            return;
        }

        // A sync in progress blocks logout, just like a running activity does above.
        if (AprovadoAplicacao.getInstance().isSincronizando) {
            UtilitarioAplicacao.getInstance().publicarMensagem(context.getString(R.string.mensagem_sincronizacao_em_andamento), context);
            return;
        }

        // A freshly built, empty Sincronizacao is handed to ListarNaoSincronizadas, and the lists
        // on the returned object decide whether to warn.
        Sincronizacao sincronizacaoVazio = new Sincronizacao();

        SincronizacaoBus sincronizacao = new SincronizacaoBus(context);

        Sincronizacao sincronizarNaoRealizadas = sincronizacao.ListarNaoSincronizadas(sincronizacaoVazio);

        // Any one of the seven lists being non-empty triggers the warning, and null lists count as
        // empty. For example, empty Materias with two Atividades still shows the dialog.
        if (sincronizarNaoRealizadas != null &&
                (
                        (sincronizarNaoRealizadas.Materias != null && sincronizarNaoRealizadas.Materias.size() > 0 ||
                                sincronizarNaoRealizadas.Conteudos != null && sincronizarNaoRealizadas.Conteudos.size() > 0 ||
                                sincronizarNaoRealizadas.Atividades != null && sincronizarNaoRealizadas.Atividades.size() > 0 ||
                                sincronizarNaoRealizadas.Planejamento != null && sincronizarNaoRealizadas.Planejamento.size() > 0 ||
                                sincronizarNaoRealizadas.PlanejamentoMaterias != null && sincronizarNaoRealizadas.PlanejamentoMaterias.size() > 0 ||
                                sincronizarNaoRealizadas.CicloEstudo != null && sincronizarNaoRealizadas.CicloEstudo.size() > 0 ||
                                sincronizarNaoRealizadas.CicloEstudoMaterias != null && sincronizarNaoRealizadas.CicloEstudoMaterias.size() > 0
                        )
                )
        ) {
            try {

                // A dialog needs an activity window. If building or showing it throws, the catch
                // shows a toast with the second message instead and the user stays logged in.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.DialogMaterialTheme);

                alertDialogBuilder.setMessage(context
                        .getString(R.string.mensagem_usuario_deslogar_possui_dados_sem_sincronizar));
                alertDialogBuilder.setTitle(R.string.mensagem_usuario_deslogar_possui_dados_sem_sincronizar_titulo);

                // Confirming runs the same two steps, in the same order, as the no-pending-data
                // path below, so UsuarioDeslogadoEvent subscribers see the same sequence either
                // way.
                alertDialogBuilder.setPositiveButton(R.string.botao_deslogar_da_conta,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                AprovadoAplicacao.getInstance().deslogarUsuario(context);

                                EventBus.getDefault().post(new UsuarioDeslogadoEvent());

                            }
                        });

                alertDialogBuilder.setNegativeButton(R.string.botao_cancelar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception ex) {
                if (context != null) {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.mensagem_usuario_deslogar_possui_dados_sem_sincronizar_msg2), Toast.LENGTH_LONG).show();
                }
            }

            // Stops here so the user is never logged out without answering the warning, including
            // when the dialog failed and only the toast was shown.
            return;
        }

        // Nothing is pending: logout happens at once. The event is posted after
        // AprovadoAplicacao.deslogarUsuario returns, so subscribers react after that call has run.
        AprovadoAplicacao.getInstance().deslogarUsuario(context);

        EventBus.getDefault().post(new UsuarioDeslogadoEvent());

    }


    /**
     * Overload picked when the argument's static type is AppCompatActivity. Unlike the
     * FragmentActivity version, it also enables the home/up button only when logged in. It reads
     * the action bar and the NavigationView without null checks.
     */
    public void carregarMenu(Boolean logado, AppCompatActivity context) {

        context.getSupportActionBar().setDisplayHomeAsUpEnabled(logado);
        context.getSupportActionBar().setHomeButtonEnabled(logado);

        NavigationView ddlMenu = context.findViewById(R.id.menu_nav_view);

        Menu menu = ddlMenu.getMenu();

        // The welcome and public-settings groups are shown only when logged out, the inverse of
        // the member groups.
        menu.setGroupVisible(R.id.menu_boas_vindas, !logado);
        menu.setGroupVisible(R.id.menu_inicio, logado);
        menu.setGroupVisible(R.id.menu_atividades, logado);
        menu.setGroupVisible(R.id.menu_revisao, logado);
        menu.setGroupVisible(R.id.menu_planejamento, logado);
        menu.setGroupVisible(R.id.menu_acompanhamento, logado);
        menu.setGroupVisible(R.id.menu_configuracoes, logado);
        menu.setGroupVisible(R.id.menu_configuracoes_publico, !logado);
        menu.setGroupVisible(R.id.menu_conta, logado);
        // Compares the first locale's country name, as rendered in the default display language,
        // with "brasil". For example, a Portuguese Brazilian device renders it as "Brasil", which
        // matches and shows menu_outros. An English device set to Brazil renders "Brazil", which
        // does not match, so the international group is shown.
        boolean ehBrasil = context.getResources().getConfiguration().getLocales().get(0).getDisplayCountry().toLowerCase().equals("brasil");
        menu.setGroupVisible(R.id.menu_outros_internacional, !ehBrasil);
        menu.setGroupVisible(R.id.menu_outros, ehBrasil);
    }

    /**
     * Overload used by selecionarItemMenu. It does nothing when the layout has no NavigationView
     * and never touches the action bar.
     */
    public void carregarMenu(Boolean logado, FragmentActivity context) {

        NavigationView ddlMenu = context.findViewById(R.id.menu_nav_view);

        if (ddlMenu != null) {
            Menu menu = ddlMenu.getMenu();

            menu.setGroupVisible(R.id.menu_boas_vindas, !logado);
            menu.setGroupVisible(R.id.menu_inicio, logado);
            menu.setGroupVisible(R.id.menu_atividades, logado);
            menu.setGroupVisible(R.id.menu_revisao, logado);
            menu.setGroupVisible(R.id.menu_planejamento, logado);
            menu.setGroupVisible(R.id.menu_acompanhamento, logado);
            menu.setGroupVisible(R.id.menu_configuracoes, logado);
            menu.setGroupVisible(R.id.menu_configuracoes_publico, !logado);
            menu.setGroupVisible(R.id.menu_conta, logado);

            // Same country-name comparison as the other overload, deciding between the Brazilian
            // and international groups.
            boolean ehBrasil = context.getResources().getConfiguration().getLocales().get(0).getDisplayCountry().toLowerCase().equals("brasil");

            menu.setGroupVisible(R.id.menu_outros_internacional, !ehBrasil);
            menu.setGroupVisible(R.id.menu_outros, ehBrasil);

        }
    }

    /**
     * Replaces any earlier list, and each item's id is its array index. For example, ["A","B"]
     * gives entries (0,"A") and (1,"B").
     */
    public void setItensMenu(String[] itens) {
        itensMenu = new ArrayList<MenuItem>();
        for (int i = 0; i < itens.length; i++) {
            itensMenu.add(new MenuItem(i, itens[i]));
        }
    }


    public CharSequence getTituloAbaInicial() {
        return tituloAbaInicial;
    }

    public void setTituloAbaInicial(CharSequence tituloAbaInicial) {
        this.tituloAbaInicial = tituloAbaInicial;
    }

    public CharSequence getTituloAba() {
        return tituloAba;
    }

    public void setTituloAba(CharSequence tituloAba) {
        this.tituloAba = tituloAba;
    }

    /**
     * Stays 0 until one of the store-section cases sets it.
     */
    public int getIrParaPagina() {
        return irParaPagina;
    }

    public void setIrParaPagina(int irParaPagina) {
        this.irParaPagina = irParaPagina;
    }

    public int getPaginaAtiva() {
        return paginaAtiva;
    }

    public void setPaginaAtiva(int paginaAtiva) {
        this.paginaAtiva = paginaAtiva;
    }


    /**
     * Values above 0 are treated as pending by selecionarItemMenuRetorno.
     */
    public int getPaginaRetornoMenu() {
        return paginaRetornoMenu;
    }

    /**
     * Setting a menu id above 0 here makes the next selecionarItemMenuRetorno call open that page
     * once; 0 or a negative value means none is pending.
     */
    public void setPaginaRetornoMenu(int paginaRetornoMenu) {
        this.paginaRetornoMenu = paginaRetornoMenu;
    }
}

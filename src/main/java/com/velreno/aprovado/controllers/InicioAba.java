/*
 * Runs the app's home tab: on creating its view it starts the startup sync and the purchase
 * lookup, then builds the dashboard panels in the order the user configured and puts one ad slot
 * after the first configured item. On resume and on the EventBus events it subscribes to, it
 * reloads the panels' data and decides which ad type the home page shows. The fragment and the
 * app-wide singletons share flags such as sincronizacaoNecessaria, funcoesInicioOrdemModificada,
 * verificarAtividadeAtiva and verificarPaginaAtiva. It reads each flag and clears it once it has
 * acted on it. A native ad refresh loop ticks every 15 s and is throttled by a timestamp stored in
 * AprovadoAplicacao. Setting desligarCarregamentoNative in onPause, onStop or onDestroy ends that
 * loop. The EventBus subscription lasts from onStart to onStop.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.inicio.CicloEstudosGrafico;
import com.velreno.aprovado.controllers.extras.inicio.MateriasMaisEstudadas;
import com.velreno.aprovado.controllers.extras.inicio.MensagemDiaria;
import com.velreno.aprovado.controllers.extras.inicio.RevisaoAgendadaCards;
import com.velreno.aprovado.controllers.extras.inicio.Ultimos7Dias;
import com.velreno.aprovado.controllers.extras.nativetemplates.AnuncioMedioNative;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ItemTexto;
import com.velreno.aprovado.service.ws.ObterComprasTask;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioMedioEvent;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioNativeEvent;
import com.velreno.aprovado.service.ws.eventos.AlarmeEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioBannerMedioCarregadoEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioNativeCarregadoEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioRodapeCarregadoEvent;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InicioAba extends Fragment {

    /**
     * Belongs to the host activity; onResume uses it to mark the Home item as checked.
     */
    private NavigationView navigationView;
    private MensagemDiaria rlMensagemDiaria;
    private Ultimos7Dias rlUltimos7Dias;
    private MateriasMaisEstudadas rlMateriasMaisEstudadas;
    private CicloEstudosGrafico rlCicloEstudos;
    private RevisaoAgendadaCards rlRevisoesEstudos;
    private ImageView graficoMetaDiaria;
    private LinearLayout lyFuncionalidades;
    /**
     * The parent is the wrapper that gets inserted among the panels. The inner
     * rlAnuncioMedioNative is the container that the banner and native ad views are attached to
     * and removed from.
     */
    private RelativeLayout rlAnuncioMedioNative, rlAnuncioMedioNativeParent;
    private Toolbar toolbar;
    /**
     * Spacer reserved for ads. Its visibility follows the ad type chosen in
     * exibirEspacamentoAnuncio.
     */
    private View espacamentoItemAnuncio;
    private FloatingActionButton fabNovo;

    /**
     * jaIniciouCarregamentoNative stops a second refresh loop from starting.
     * desligarCarregamentoNative makes the running loop stop at its next tick, and that tick
     * resets jaIniciouCarregamentoNative so a later call can start a new loop.
     */
    private boolean jaIniciouCarregamentoNative = false, desligarCarregamentoNative = false;

    /**
     * Shared by the daily message panel's start button; it opens the start-activity page through
     * the menu controller.
     */
    private View.OnClickListener iniciarAtividade = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs the fragment to be attached, since it reads strings through getActivity().
            MenuAplicacao.getInstance().selecionarItemMenu(getActivity().getString(R.string.menu_item_inicio),
                    R.id.nav_iniciar_atividade, getActivity());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.inicio_aba, container, false);

        //sincroniza os dados ao iniciar aplicativo
        if (AprovadoAplicacao.getInstance().sincronizacaoNecessaria) {
            if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado()) {
                AprovadoAplicacao.getInstance().sincronizacaoInicio = true;
                AprovadoAplicacao.getInstance().sincronizar(getActivity());
            } else {
                AprovadoAplicacao.getInstance().sincronizacaoNecessaria = false;
                Toast.makeText(getActivity(), getString(R.string.mensagem_sincronizacao_desativada),
                        Toast.LENGTH_LONG).show();
            }

            // Purchases are queried only while the billing status still holds the not-loaded
            // marker. Setting obterComprasInicio before the task runs marks this query as the
            // startup one.
            if (AprovadoAplicacao.getInstance().getStatusObterCompras().equals("INAPPBILLING_NAO_CARREGADO")) {
                AprovadoAplicacao.getInstance().obterComprasInicio = true;
                new ObterComprasTask(getActivity(), true).execute("Android");
            }
        } else {
            UtilitarioAplicacao.getInstance().publicarMensagensErro(getActivity(),
                    getString(R.string.mensagem_erro_notificar_equipe));
        }

        // These views live in the activity layout, not in the inflated fragment view, so they are
        // looked up on the activity.
        fabNovo = getActivity().findViewById(R.id.fabNovo);
        navigationView = getActivity().findViewById(R.id.menu_nav_view);
        lyFuncionalidades = view.findViewById(R.id.lyFuncionalidades);
        rlMensagemDiaria = view.findViewById(R.id.rlMsgDiaria);
        espacamentoItemAnuncio = view.findViewById(R.id.espacamentoItemAnuncio);

        // Must run after lyFuncionalidades and rlMensagemDiaria are found, because it adds views
        // to the first and calls into the second.
        carregarFuncoesTelaInicio();

        fabNovo.setVisibility(View.GONE);

        getActivity().setTitle(getString(R.string.aplicativo_titulo));

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

        Log.i("MenuAplicacao Admob", "InicioAba onCreateView");

        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.tituloAbaInicial));

        return view;
    }

    /**
     * Creates fresh panel and ad wrapper instances on every call. Before calling it again, the
     * caller has to empty lyFuncionalidades, as onResume does, or the panels would appear twice.
     */
    public void carregarFuncoesTelaInicio() {
        rlAnuncioMedioNativeParent = new AnuncioMedioNative(getActivity());
        rlAnuncioMedioNative = rlAnuncioMedioNativeParent.findViewById(R.id.rlAnuncioMedioNative);
        rlCicloEstudos = new CicloEstudosGrafico(getActivity());
        rlUltimos7Dias = new Ultimos7Dias(getActivity());
        rlMateriasMaisEstudadas = new MateriasMaisEstudadas(getActivity());
        rlRevisoesEstudos = new RevisaoAgendadaCards(getActivity());

        // Each configured id is expected at most once, since one panel instance is added per id
        // and a view can have only one parent. For ids [3, 1] the layout becomes: study cycle, ad,
        // last 7 days. A null list adds neither panels nor the ad wrapper.
        ArrayList<ItemTexto> funcoesItens = AprovadoConfiguracao.getInstance().getFuncoesTelaInicio(getActivity());
        boolean adicionouAnuncio = false;

        if (funcoesItens != null) {
            for (ItemTexto funcoesItem : funcoesItens) {

                // Null entries are skipped without counting as the first item. An unknown id adds
                // no panel, but the ad still goes after it.
                if (funcoesItem != null) {
                    int idItem = funcoesItem.getId();
                    switch (idItem) {
                        case 1: // últimos 7 dias
                            lyFuncionalidades.addView(rlUltimos7Dias);
                            break;
                        case 2: // matérias mais estudadas
                            lyFuncionalidades.addView(rlMateriasMaisEstudadas);
                            break;
                        case 3: // ciclo de estudos
                            lyFuncionalidades.addView(rlCicloEstudos);
                            break;
                        case 4: // revisões agendadas
                            lyFuncionalidades.addView(rlRevisoesEstudos);
                            break;
                    }

                    // o anúncio entra logo após o primeiro item
                    if (!adicionouAnuncio) {
                        lyFuncionalidades.addView(rlAnuncioMedioNativeParent);
                        adicionouAnuncio = true;
                    }
                }
            }
        }

        // The daily message view comes from the inflated layout, so it is only regenerated, not
        // recreated.
        rlMensagemDiaria.gerarMensagemDiaria();
        rlMensagemDiaria.setOnClickBotaoIniciar(iniciarAtividade);

        // Each panel receives the activity before loading; the later reload calls in
        // atualizarDados depend on this having run.
        rlCicloEstudos.setActivity(getActivity());
        rlCicloEstudos.carregarCicloEstudos();

        rlUltimos7Dias.setActivity(getActivity());
        rlUltimos7Dias.carregarAtividades();

        rlMateriasMaisEstudadas.setActivity(getActivity());
        rlMateriasMaisEstudadas.carregarMateriasMaisEstudadas();

        rlRevisoesEstudos.setActivity(getActivity());
        rlRevisoesEstudos.carregarRevisoes(true);

        // Hides the spacer and ad wrapper for PRO users. Otherwise both stay visible until
        // exibirOcultarAnuncio picks a concrete ad type.
        exibirEspacamentoAnuncio(!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO());
    }

    /**
     * The stored date is the earliest moment the next refresh may happen, set 30 s ahead, and the
     * check runs every 15 s. For ticks at 15, 30, 45 and 60 s: the first arms the date for 45 s
     * and the second waits. The third refreshes only if it runs past that instant, otherwise the
     * fourth does.
     */
    private void recarregarAnuncioNative() {
        if (!desligarCarregamentoNative) {
            DataCalendario dataSistema = new DataCalendario(Calendar.getInstance());
            DataCalendario dataNative = AprovadoAplicacao.getInstance().getAnuncioNativeData(getContext());
            if (dataNative == null || dataSistema.getTimeInMillis() > dataNative.getTimeInMillis()) {
                Log.d("Admob", "recarregarAnuncioNative InicioAba recarregando");
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, 30);
                DataCalendario dataProximoCarregamento = new DataCalendario(calendar);
                AprovadoAplicacao.getInstance().setAnuncioNativeData(dataProximoCarregamento, getContext());
                // With no stored date, the tick only arms the throttle and skips the refresh,
                // because adicionarAnuncioNative has just placed an ad. onDestroy clears the date
                // so the next loop starts the same way.
                if (dataNative != null) {
                    AnuncioAplicacao.getInstance().refreshBannerNative(getActivity());
                }
            } else {
                Log.d("Admob", "recarregarAnuncioNative InicioAba aguardando");
            }

            // Re-posts itself on the thread that created the Handler, so the loop runs until
            // desligarCarregamentoNative is set.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recarregarAnuncioNative();
                }
            }, 15000);
        } else {
            // Lets the next native-type exibirOcultarAnuncio call start a new loop.
            jaIniciouCarregamentoNative = false;
        }
    }

    /**
     * Type 0 means that no ad type has been chosen yet.
     */
    public void exibirEspacamentoAnuncio(boolean exibir) {
        exibirEspacamentoAnuncio(exibir, 0);
    }

    /**
     * Type 0 or less shows or hides both the spacer and the slot. Type 1, the footer banner, uses
     * the spacer and hides the slot. Any other type hides the spacer and removes the footer
     * banner, then shows the slot only for 2 (native) or 3 (medium banner). For example,
     * exibir=true with type 4 leaves the spacer and the slot hidden, and the footer banner
     * removed.
     */
    public void exibirEspacamentoAnuncio(boolean exibir, int tipoAnuncio) {
        int visibilidade = View.VISIBLE;
        if (tipoAnuncio <= 0) { // sem tipo de anúncio definido
            espacamentoItemAnuncio.setVisibility(exibir ? View.VISIBLE : View.GONE);
            if (rlAnuncioMedioNativeParent != null) {
                rlAnuncioMedioNativeParent.setVisibility(exibir ? visibilidade : View.GONE);
            }
        } else if (tipoAnuncio == 1) { // banner rodapé
            espacamentoItemAnuncio.setVisibility(exibir ? visibilidade : View.GONE);
            if (rlAnuncioMedioNativeParent != null) {
                rlAnuncioMedioNativeParent.setVisibility(View.GONE);
            }
        } else { // quando não for banner rodape
            espacamentoItemAnuncio.setVisibility(View.GONE);
            AnuncioAplicacao.getInstance().exibirBannerRodape = false;
            AnuncioAplicacao.getInstance().exibirBannerRodape(false);
            AnuncioAplicacao.getInstance().removerTodosAnunciosRodape();
            if (rlAnuncioMedioNativeParent != null) {
                // 2 = native, 3 = banner médio
                rlAnuncioMedioNativeParent.setVisibility((exibir &&
                        (tipoAnuncio == 3 || tipoAnuncio == 2)) ?
                        visibilidade : View.GONE);
            }
        }
    }

    /**
     * PRO users get no ads. Without GDPR consent, it asks AnuncioAplicacao to check consent and
     * keeps the placeholders visible with type 0. With consent, the page's configured type chooses
     * which ad to attach.
     */
    public void exibirOcultarAnuncio() {
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (AnuncioAplicacao.getInstance().gdprConsentimentoAceito) {
                int tipoAnuncioInicio = AnuncioAplicacao.getInstance().buscarTipoAnuncioPagina(R.id.nav_inicio);
                // The visibility is set before the ad view is attached, so a type switch also
                // hides whatever the previous type used.
                exibirEspacamentoAnuncio(true, tipoAnuncioInicio);
                switch (tipoAnuncioInicio) {
                    case 1: // banner rodapé
                        Log.i("Admob", "InicioAba exibirOcultarAnuncio ANUNCIO_TIPO_BANNER_RODAPE");
                        AnuncioAplicacao.getInstance().exibirBannerRodape = true;
                        AnuncioAplicacao.getInstance().adicionarAnuncioRodape();
                        AnuncioAplicacao.getInstance().exibirBannerRodape(true);
                        break;
                    case 2: // native
                        Log.i("Admob", "InicioAba exibirOcultarAnuncio ANUNCIO_TIPO_NATIVE");
                        AnuncioAplicacao.getInstance().exibirBannerNative(true, getActivity());
                        AnuncioAplicacao.getInstance().adicionarAnuncioNative(rlAnuncioMedioNative, getActivity());
                        // Only the first native display starts the 15 s loop; later calls just
                        // attach the ad again.
                        if (!jaIniciouCarregamentoNative) {
                            jaIniciouCarregamentoNative = true;

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recarregarAnuncioNative();
                                }
                            }, 15000);
                        }
                        break;
                    case 3: // banner médio
                        Log.i("Admob", "InicioAba exibirOcultarAnuncio ANUNCIO_TIPO_BANNER_MEDIO");
                        AnuncioAplicacao.getInstance().exibirBannerMedio(true, getActivity());
                        AnuncioAplicacao.getInstance().adicionarAnuncioMedio(rlAnuncioMedioNative);
                        break;
                }
            } else {
                Log.i("Admob", "InicioAba exibirOcultarAnuncio gdprConsentimentoAceito-false");
                AnuncioAplicacao.getInstance().verificarCarregamentoGdpr();
                exibirEspacamentoAnuncio(true, 0);
            }
        } else {
            Log.i("Admob", "InicioAba exibirOcultarAnuncio isPossuiAtualizacaoPRO-true");
            exibirEspacamentoAnuncio(false);
        }
    }

    /**
     * Opens the home configuration screen. onResume rebuilds the panels whenever
     * funcoesInicioOrdemModificada is set.
     */
    public void abrirTelaConfiguracao() {
        Intent abaConfiguracaoInicio = new Intent(getActivity(), ConfigurarInicio.class);
        startActivity(abaConfiguracaoInicio);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.configuracao, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.configuracaoItem:
                abrirTelaConfiguracao();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The rebuild detaches the ad views from the old inner container and removes every panel,
        // then recreates them all. The flag is cleared so later resumes skip the rebuild.
        if (AprovadoAplicacao.getInstance().funcoesInicioOrdemModificada) {
            if (rlAnuncioMedioNative != null)
                rlAnuncioMedioNative.removeAllViews();
            lyFuncionalidades.removeAllViews();
            carregarFuncoesTelaInicio();
            AprovadoAplicacao.getInstance().funcoesInicioOrdemModificada = false;
        }

        atualizarDados();

        // If a loop tick is still pending from before the pause, clearing the flag here lets that
        // loop continue. jaIniciouCarregamentoNative is still true, so no second loop is started.
        desligarCarregamentoNative = false;
        Log.i("MenuAplicacao Admob", "InicioAba onResume");
        // exibirBotaoMenu is called only when the host is AprovadoInicio and the navigation drawer
        // was found.
        if (navigationView != null) {
            navigationView.setCheckedItem(R.id.nav_inicio);
            if (getActivity() instanceof AprovadoInicio) {
                ((AprovadoInicio) getActivity()).exibirBotaoMenu();
            }
        }

        if (AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento) {
            AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento = false;
        }

        // Checked in priority order: first a running activity or alarm, then a page waiting to be
        // restored, and only otherwise is home the active page. Only that last branch shows ads.
        if (AprovadoAplicacao.getInstance().verificarAtividadeAtiva ||
                AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao() != null) {
            Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());
            // An active activity reopens its page. Otherwise a leftover alarm record is cleared
            // and the alarm switched off.
            if (atividadeAtiva != null && atividadeAtiva.getIsAtiva()) {
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu),
                        R.id.nav_iniciar_atividade, getActivity());
                AprovadoAplicacao.getInstance().verificarAtividadeAtiva = false;
            } else {
                if (AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao() != null) {
                    AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, getActivity());
                    AprovadoAplicacao.getInstance().desligarAlarme(getActivity());
                }
            }

            // Both flags are cleared in every case, so the redirect happens at most once per
            // request.
            AprovadoAplicacao.getInstance().verificarAtividadeAtiva = false;
            AprovadoAplicacao.getInstance().verificarPaginaAtiva = false;
        } else if (AprovadoAplicacao.getInstance().verificarPaginaAtiva) {
            AprovadoAplicacao.getInstance().verificarPaginaAtiva = false;
            // Navigates to whichever page MenuAplicacao recorded as active.
            int idPaginaAtiva = MenuAplicacao.getInstance().getPaginaAtiva();
            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.aplicativo_titulo),
                    idPaginaAtiva, getActivity());
        } else {
            MenuAplicacao.getInstance().setPaginaAtiva(R.id.nav_inicio);
            exibirOcultarAnuncio();
        }

        // The fullscreen banner is loaded only when there is consent, home is the active page and
        // no banner is held yet, so repeated resumes do not reload it.
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (AnuncioAplicacao.getInstance().gdprConsentimentoAceito &&
                    MenuAplicacao.getInstance().getPaginaAtiva() == R.id.nav_inicio) {
                Log.i("Admobizinho", "gdpraceito");
                if (AnuncioAplicacao.getInstance().bannerFullscreen == null) {
                    AnuncioAplicacao.getInstance().carregarBannerFullscreen(getActivity());
                }
                Log.i("Admob", "InicioAba onResume");
            }
        }
    }

    /**
     * Delivered on the main thread, so it can update the panels directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sincronizacaoConcluida(SincronizacaoEvent event) {
        Log.i("[Aprovado][Inicializar]", "InicioAba-SincronizacaoEvent");
        atualizarDados();
    }

    /**
     * Full reload: panel data, the study cycle, pending error messages and the user name in the
     * daily message. Scheduled reviews are reloaded with false here, whereas the first load passes
     * true.
     */
    public void atualizarDados() {
        rlUltimos7Dias.carregarAtividades();
        rlMateriasMaisEstudadas.carregarMateriasMaisEstudadas();
        rlCicloEstudos.carregarCicloEstudos();
        rlRevisoesEstudos.carregarRevisoes(false);
        UtilitarioAplicacao.getInstance().publicarMensagensErro(getActivity(), getString(R.string.mensagem_erro_notificar_equipe));
        if (rlMensagemDiaria != null) {
            rlMensagemDiaria.recarregarNome();
        }
    }

    /**
     * Lighter reload used on configuration changes: it leaves out the study cycle, error messages
     * and the daily message.
     */
    public void atualizarGraficos() {
        rlUltimos7Dias.carregarAtividades();
        rlMateriasMaisEstudadas.carregarMateriasMaisEstudadas();
        rlRevisoesEstudos.carregarRevisoes(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event) {
        atualizarDados();
    }

    /**
     * After the purchase lookup, a PRO user gets every placeholder hidden and the ads removed with
     * force. Otherwise the banners are loaded and the ad type is chosen again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event) {
        Log.i("[Aprovado][Inicializar]", "InicioAba-ObterCompras");
        Log.i("Admob", "InicioAba carregarObterCompras");
        atualizarDados();

        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            espacamentoItemAnuncio.setVisibility(View.GONE);
            // Requires carregarFuncoesTelaInicio to have run, since that is where the wrapper is
            // created.
            rlAnuncioMedioNativeParent.setVisibility(View.GONE);
            removerAnuncio(true);
        } else {
            Log.i("Admob", "InicioAba carregarObterCompras isPossuiAtualizacaoPRO-false");
            AnuncioAplicacao.getInstance().carregarBanners(getActivity());
            exibirOcultarAnuncio();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarAnuncioNative(AnuncioNativeCarregadoEvent event) {
        // Events that arrive while the fragment is not resumed are ignored; onResume calls
        // exibirOcultarAnuncio again anyway.
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Log.i("Admob", "InicioAba AnuncioNativeCarregadoEvent carregarAnuncioNative");
            exibirOcultarAnuncio();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarAnuncioBannerMedio(AnuncioBannerMedioCarregadoEvent event) {
        // Reacts only when the home page is configured for the medium banner, type 3.
        int tipoAnuncioInicio = AnuncioAplicacao.getInstance().buscarTipoAnuncioPagina(R.id.nav_inicio);
        if (tipoAnuncioInicio == 3) { // banner médio
            if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                Log.i("Admob", "InicioAba carregarAnuncioBannerMedio");
                exibirOcultarAnuncio();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarAnuncioRodape(AnuncioRodapeCarregadoEvent event) {
        // Reacts only when the home page is configured for the footer banner, type 1.
        int tipoAnuncioInicio = AnuncioAplicacao.getInstance().buscarTipoAnuncioPagina(R.id.nav_inicio);
        if (tipoAnuncioInicio == 1) { // banner rodapé
            if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                Log.i("Admob", "InicioAba carregarAnuncioRodape");
                exibirOcultarAnuncio();
            }
        }
    }

    /**
     * A validated purchase can change the PRO status, so the data and the ad choice are both
     * recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event) {
        Log.i("Admob", "InicioAba validarProdutos");
        atualizarDados();
        exibirOcultarAnuncio();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Views keep their data across the change, so only the charts are reloaded.
        atualizarGraficos();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);

        // fabNovo is null when onStart runs without onCreateView having set it.
        if (fabNovo == null)
            fabNovo = getActivity().findViewById(R.id.fabNovo);

        fabNovo.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("Admob", "InicioAba onPause");
        // Stops the native loop at its next tick.
        desligarCarregamentoNative = true;
        // Cancels the message held by the last-7-days chart, so it does not stay on screen after
        // the tab leaves.
        if (rlUltimos7Dias != null && rlUltimos7Dias.msgItemGrafico != null) {
            rlUltimos7Dias.msgItemGrafico.cancel();
        }

        // Without force, ads are removed only when another page has become the active one.
        removerAnuncio(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Set again here so the loop stays stopped even if onResume cleared the flag without a
        // following pause.
        desligarCarregamentoNative = true;

        if (fabNovo == null)
            fabNovo = getActivity().findViewById(R.id.fabNovo);

        fabNovo.setVisibility(View.GONE);
        Log.i("MenuAplicacao Admob", "InicioAba onStop");
        removerAnuncio(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        desligarCarregamentoNative = true;
        // Clearing the stored date makes the first tick of a future loop only arm the throttle.
        AprovadoAplicacao.getInstance().setAnuncioNativeData(null, getContext());
        Log.i("MenuAplicacao", "InicioAba onDestroy");
        // Removes ads only when another page is active. While home is still active they stay, so a
        // recreated home tab can keep using them.
        if (MenuAplicacao.getInstance().getPaginaAtiva() != R.id.nav_inicio) {
            removerAnuncio(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disparouAlarme(AlarmeEvent event) {
        if (AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao() != null) {
            Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());
            if (atividadeAtiva != null && atividadeAtiva.getIsAtiva()) {
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu),
                        R.id.nav_iniciar_atividade, getActivity());
                AprovadoAplicacao.getInstance().verificarAtividadeAtiva = false;
            } else {
                if (AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao() != null) {
                    AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, getActivity());
                    AprovadoAplicacao.getInstance().desligarAlarme(getActivity());
                }
            }
        }
    }

    /**
     * With forcar false, ads are detached only when home is no longer the active page. The footer
     * banner, the medium banner and the native frame are each removed from their containers. The
     * PRO check runs whatever forcar is, so PRO users always end up with the placeholders hidden.
     */
    public void removerAnuncio(boolean forcar) {
        if (MenuAplicacao.getInstance().getPaginaAtiva() != R.id.nav_inicio || forcar) {
            Log.i("Admob", "removeu anuncios event - InicioAba");
            if (AnuncioAplicacao.getInstance().getLnRodapeAnuncioAplicacao() != null) {
                AnuncioAplicacao.getInstance().getLnRodapeAnuncioAplicacao().removeView(
                        AnuncioAplicacao.getInstance().getBannerRodape());
            }
            if (rlAnuncioMedioNative != null) {
                rlAnuncioMedioNative.removeView(AnuncioAplicacao.getInstance().getBannerMedio());
            }
            if (rlAnuncioMedioNative != null) {
                rlAnuncioMedioNative.removeView(AnuncioAplicacao.getInstance().getBannerNativeFrameLayout());
            }
        }

        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO())
            exibirEspacamentoAnuncio(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncioMedio(AdmobRemoverAnuncioMedioEvent event) {
        if (rlAnuncioMedioNative != null) {
            rlAnuncioMedioNative.removeView(AnuncioAplicacao.getInstance().getBannerMedio());
        }
        Log.i("Admob", "AdmobRemoverAnuncioMedioEvent - InicioAba");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncioNative(AdmobRemoverAnuncioNativeEvent event) {
        if (rlAnuncioMedioNative != null) {
            rlAnuncioMedioNative.removeView(AnuncioAplicacao.getInstance().getBannerNativeFrameLayout());
        }
        Log.i("Admob", "AdmobRemoverAnuncioNativeEvent - InicioAba");
    }

}

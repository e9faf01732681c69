/*
 * Runs the app's advertising from one shared instance. It starts the Google Mobile Ads SDK, then
 * creates and loads a footer banner, a 300x250 medium banner, a native ad and an interstitial, and
 * moves the loaded views in and out of the layout containers that screens hand to it. Every load
 * path needs three things: the user has no PRO upgrade, the SDK has finished initialising, and the
 * static consent flag gdprConsentimentoAceito is true; when consent is missing but marked as
 * pending, these paths ask for consent instead once the device is online. The expected order is
 * iniciarAplicacao, which captures the activity and resets the flags, then carregarMobileAds,
 * whose completion callback sizes the footer and calls carregarBanners. Load listeners keep a
 * failure flag per ad, which the recarregar methods read to choose between a fresh load and a
 * plain resume, and EventBus events tell screens when the medium or native ad has loaded or a
 * container must be dropped.
 */
package com.velreno.aprovado.aplicacao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioMedioEvent;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioRodapeEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioBannerMedioCarregadoEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioNativeCarregadoEvent;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps one shared object whose fields hold the ad objects, the containers each ad is currently
 * attached to, and flags for failed and in-flight loads. Static fields hold the consent and SDK
 * state that every method checks.
 */
public class AnuncioAplicacao {

    /**
     * Created by the first getInstance call, with no locking, and then reused for the rest of the
     * process.
     */
    private static AnuncioAplicacao _instance;
    /**
     * False from construction until iniciarAplicacao runs, and only ever set to true.
     */
    public boolean jaInicializouAnuncioAplicacao;
    /**
     * Consent gate: while it is false, every carregar and recarregar method skips loading and
     * every exibir method forces hiding. The only assignment in this class sets it to false, in
     * iniciarAplicacao.
     */
    public static boolean gdprConsentimentoAceito;
    /**
     * Marks that a consent request has already been started. verificarCarregamentoGdpr and
     * atualizarPossuiAtualizacaoPro read it so the request is not made twice.
     */
    public static boolean gdprJaPublicouMensagem;
    /**
     * Set by verificarCarregamentoGdpr when the device was offline. The load and display methods
     * then retry the consent request as soon as isConectado reports a connection, and
     * carregarConsentimentoGDPRAnuncio clears the flag when it runs.
     */
    public static boolean gdprConsentimentoNecessarioCarregar;
    /**
     * Static, but read and written through getInstance(). It is set true in the SDK initialisation
     * callback and false if initialize throws, and carregarBanners, recarregarBanners and each
     * carregar method return early while it is false.
     */
    public static boolean mobileAdsInicializada;
    /**
     * A value of -1 means the count has not yet been read from device storage.
     * getQuantidadePaginaAcessadasBanner fills it lazily, and both setters write storage and this
     * cache together.
     */
    private int quantidadePaginaAcessadasBanner = -1;
    /**
     * Wrapper around the inflated native ad view. gerarTemplateViewNative builds it lazily, and it
     * is discarded whenever a new native ad arrives, so the next attach rebuilds it with the new
     * content.
     */
    private FrameLayout bannerNativeFrameLayout;
    /**
     * Interstitial that is loaded and ready to show, or null. It is not cleared after showing;
     * mostrarBannerFullscreen forces a replacement load instead.
     */
    public InterstitialAd bannerFullscreen = null;
    /**
     * True while an interstitial load is in flight. carregarBannerFullscreen refuses to start
     * another load until the callback clears it, on success or on failure.
     */
    private boolean bannerFullscreenIsCarregando;
    private AdView bannerMedio;
    /**
     * Adaptive footer size, computed once from the screen width.
     * carregarAnuncioRodapeInicializacao uses a null value as its sign that the first full load
     * has not run yet.
     */
    private AdSize adSizeActivity;
    private NativeAd bannerNative = null;
    /**
     * Built once by carregarBannerNative and reused. Every later native reload calls loadAd on
     * this same loader, so the listeners attached at build time handle every result.
     */
    private AdLoader adLoaderNative;
    /**
     * Set in each ad's onAdFailedToLoad and cleared on load. The recarregar methods call loadAd
     * again when the flag is set and only call resume when it is not.
     */
    private boolean falhouCarregarBannerRodape;
    private boolean falhouCarregarBannerMedio;
    private boolean falhouCarregarBannerNative;
    /**
     * activityApp is the fallback activity for consent requests; contextApp is its application
     * context, used for connectivity checks and for the interstitial load in carregarBanners. Both
     * stay null until iniciarAplicacao runs.
     */
    private Activity activityApp;
    private Context contextApp;
    private AdView bannerRodape;
    /**
     * App-wide footer container. The footer banner goes here when no page-specific container is
     * given.
     */
    private LinearLayout lnRodapeAnuncioAplicacao;
    /**
     * Page-specific footer container that currently holds the footer banner, or null when the
     * banner sits in the app-wide container or in no container.
     */
    private LinearLayout lnRodapeAnuncioPagina;
    /**
     * Container that currently holds, or is waiting for, the medium banner. adicionarAnuncioMedio
     * sets it and removerTodosAnunciosMedio detaches the banner and clears it.
     */
    private RelativeLayout lnAnuncioMedio;
    /**
     * Container that currently holds, or is waiting for, the native ad wrapper, managed by
     * adicionarAnuncioNative and removerTodosAnunciosNative.
     */
    private RelativeLayout lnAnuncioNative;
    /**
     * Request shared by the footer and medium banners and built by whichever of them loads first.
     * carregarBanners sets it to null so each full load builds a new one.
     */
    private AdRequest adRequest;

    /**
     * Ad type codes compared with the per-page settings below; ANUNCIO_TIPO_NAO_DEFINIDO (-1)
     * means no type is chosen.
     */
    public static final int ANUNCIO_TIPO_NATIVE = 2;

    public static final int ANUNCIO_TIPO_BANNER_RODAPE = 1;

    public static final int ANUNCIO_TIPO_NAO_DEFINIDO = -1;

    public static final int ANUNCIO_NATIVE_RECARREGAR_SEGUNDOS = 30;

    public static final int ANUNCIO_NATIVE_VERIFICAR_RECARREGAR_SEGUNDOS = 15;


    /**
     * Per-page ad types for the home page and the running-activity page. Both start undefined, so
     * until something assigns them, buscarTipoAnuncioPagina returns -1 for those pages and every
     * verificarExibicao method returns false for them.
     */
    public static int ANUNCIO_PAGINA_INICIO_TIPO = ANUNCIO_TIPO_NAO_DEFINIDO;
    public static int ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO = ANUNCIO_TIPO_NAO_DEFINIDO;

    public static final int ANUNCIO_TIPO_BANNER_MEDIO = 3;

    public boolean exibirBannerRodape;


    /**
     * Private, so getInstance is the only way to obtain an instance. It sets the same starting
     * values as the field initialisers.
     */
    private AnuncioAplicacao() {
        quantidadePaginaAcessadasBanner = -1;
        bannerNative = null;
        bannerFullscreen = null;
        jaInicializouAnuncioAplicacao = false;
    }

    /**
     * Builds the instance on the first call and returns the same one afterwards; the
     * check-then-create step uses no lock.
     */
    public static AnuncioAplicacao getInstance() {
        if (_instance == null) {
            _instance = new AnuncioAplicacao();
        }
        return _instance;
    }

    /**
     * Metodo para inicializar anuncios aplicacao
     *
     * @param activityApp atividade principal da aplicacao
     */
    public void iniciarAplicacao(Activity activityApp) {
        // Must run before anything that reads activityApp or contextApp, such as the consent
        // fallbacks, the isConectado checks and the interstitial load started by carregarBanners.
        this.activityApp = activityApp;
        this.contextApp = activityApp.getApplicationContext();
        // Resets the page-count cache and all three consent flags. Because gdprConsentimentoAceito
        // becomes false, every ad load is blocked until consent is set again.
        quantidadePaginaAcessadasBanner = -1;
        gdprConsentimentoAceito = false;
        gdprConsentimentoNecessarioCarregar = false;
        gdprJaPublicouMensagem = false;
        bannerFullscreenIsCarregando = false;
        jaInicializouAnuncioAplicacao = true;
        Log.d("Admob", "AnuncioAplicacao iniciarAplicacao");
    }

    /**
     * Metodo para inicializar o MobileAds e carregar o banner rodape ao concluir
     *
     * @param activity atividade atual
     */
    public void carregarMobileAds(Activity activity) {
        // Calls initialize only while mobileAdsInicializada is false. The SDK reports completion
        // asynchronously, so the end log below is printed before the callback runs.
        try {
            if (!AnuncioAplicacao.getInstance().mobileAdsInicializada) {
                Log.i("[Aprovado][Inicializar]", "carregarMobileAds-Inicio");
                Log.i("Admob", "carregarMobileAds-Inicio");
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // Registers a fixed list of test device ids on the request configuration
                        // before any request is built, so those devices are served test ads.
                        List<String> testDeviceIds = Arrays.asList("1813AF26F29A577C9D54289A549C9EA6", "B20A5D5B3C6B46F8253E3CDEBC725C0A", "37FC14DD2C0A63733DAC151D1888E6E4", "B3EEABB8EE11C2BE770B684D95219ECB");
                        RequestConfiguration configuration =
                                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                        MobileAds.setRequestConfiguration(configuration);
                        AprovadoConfiguracao.getInstance().configurarAdsConfig();
                        //mobileAds inicializar
                        AnuncioAplicacao.getInstance().mobileAdsInicializada = true;
                        // Runs only after mobileAdsInicializada has been set to true, because
                        // carregarBanners and every carregar method return early while it is
                        // false.
                        AnuncioAplicacao.getInstance().carregarAnuncioRodapeInicializacao(activity);
                    }
                });
                Log.i("[Aprovado][Inicializar]", "carregarMobileAds-Fim");
                Log.i("Admob", "carregarMobileAds-Fim");
            }
        } catch (Exception e) {
            // Leaves the flag false so a later call can try to initialise again. The exception
            // goes to Crashlytics whether or not it has a message.
            AnuncioAplicacao.getInstance().mobileAdsInicializada = false;
            if (e.getMessage() != null)
                Log.e("Admob", "MobileAds.initialize Exception " + e.getMessage());
            else
                Log.e("Admob", "MobileAds.initialize Exception ");

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Starts a consent request. It clears the pending flag and marks the message as shown before
     * delegating, so later checks treat the request as made even while it is still running. It
     * falls back to activityApp when no activity is given; if both are null nothing is requested,
     * but the flags are still changed.
     */
    public void carregarConsentimentoGDPRAnuncio(Activity activity) {
        Log.d("Admob", "carregarConsentimentoGDPRAnuncio solicitando");
        gdprConsentimentoNecessarioCarregar = false;
        gdprJaPublicouMensagem = true;
        if (activity != null)
            UtilitarioAplicacao.getInstance().consentimentoGdpr(activity);
        else if (activityApp != null)
            UtilitarioAplicacao.getInstance().consentimentoGdpr(activityApp);
    }

    /**
     * Entry point for a full load. It attaches any existing footer banner to the remembered page
     * container, or else to the app container, drops the shared request, and then starts all four
     * loads. Each loader checks consent again on its own, so without consent only the
     * consent-request paths run.
     */
    public void carregarBanners(Activity activity) {
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() && mobileAdsInicializada) {
            Log.d("Admob", "carregarBanners mobileAdsInicializada:true");

            if (AnuncioAplicacao.getInstance().getLnRodapeAnuncioPagina() != null) {
                adicionarAnuncioRodape(AnuncioAplicacao.getInstance().getLnRodapeAnuncioPagina());
            } else {
                adicionarAnuncioRodape();
            }
            Log.d("Admob", "carregarBanners isPossuiAtualizacaoPRO-false");
            // Setting the request to null makes carregarBannerRodape build a new request, which
            // carregarBannerMedio then reuses.
            adRequest = null;
            carregarBannerRodape(activity);
            carregarBannerMedio(activity);
            carregarBannerNative(activity);
            // Passes contextApp, so iniciarAplicacao must have run; with a null context
            // carregarBannerFullscreen returns without loading.
            carregarBannerFullscreen(contextApp);
        } else {
            Log.d("Admob", "carregarBanners mobileAdsInicializada:" + String.valueOf(mobileAdsInicializada));
        }
    }
    //region banner-rodape

    public void setBannerRodape(final AdView bannerRodape) {
        // Stores the view and, when it is non-null, installs a listener that keeps
        // falhouCarregarBannerRodape up to date and re-attaches the banner to a container each
        // time it loads. Passing null only clears the field.
        this.bannerRodape = bannerRodape;
        if (this.bannerRodape != null) {
            bannerRodape.setAdListener(new AdListener() {

                String TAG = "Admob";

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded bannerRodape");
                    falhouCarregarBannerRodape = false;
                    if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
                        // On load the banner moves into the remembered page container if there is
                        // one, otherwise into the app container; adicionarAnuncioRodape detaches
                        // it from both containers first.
                        if (AnuncioAplicacao.getInstance().getLnRodapeAnuncioPagina() != null) {

                            adicionarAnuncioRodape(AnuncioAplicacao.getInstance().getLnRodapeAnuncioPagina());
                        } else {
                            adicionarAnuncioRodape();
                        }

                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    String erro = "onAdFailedToLoad: bannerRodape " + loadAdError.toString() + " Cause: " + loadAdError.getMessage() + " mensagem: " + loadAdError.getMessage() + " info: " + loadAdError.getResponseInfo();
                    Log.d(TAG, loadAdError.toString());
                    Log.e(TAG, erro);
                    // Failures whose message contains "network" are only logged. Other failures
                    // are also sent to Crashlytics, as a log line with the error text plus an
                    // empty exception that carries it. For example, a message "Network error"
                    // lower-cases to contain "network" and is not reported.
                    if (!loadAdError.getMessage().toLowerCase().contains("network")) {
                        FirebaseCrashlytics.getInstance().log("Admob: bannerRodape " + erro);
                        FirebaseCrashlytics.getInstance().recordException(new Exception());
                    }
                    // Marks the failure so recarregarBanners and recarregarBannerRodape call
                    // loadAd again instead of resume.
                    falhouCarregarBannerRodape = true;
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG, "onAdOpened bannerRodape");
                    Log.e(TAG, "Admob-Google-onAdOpened bannerRodape");
                    falhouCarregarBannerRodape = false;
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG, "onAdClosed bannerRodape");
                    Log.e(TAG, "Admob-Google-onAdClosed bannerRodape");
                }
            });
        }
    }

    public AdView getBannerRodape() {
        if (bannerRodape == null)
            Log.i("[Aprovado][Inicializar]", "Adview-nulo bannerRodape");
        return bannerRodape;
    }
    //endregion


    //region banner-medio

    public void setBannerMedio(final AdView bannerMedio) {
        this.bannerMedio = bannerMedio;
    }

    public AdView getBannerMedio() {
        if (bannerMedio == null)
            Log.i("[Aprovado][Inicializar]", "Adview-nulo bannerMedio");
        return bannerMedio;
    }

    //endregion


    private String getErrorReason(int errorCode) {
        // Maps the four AdRequest error codes to readable text; any other code gives an empty
        // string.
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    public void setLnRodapeAnuncioAplicacao(LinearLayout lnRodapeAnuncioAplicacao) {
        this.lnRodapeAnuncioAplicacao = lnRodapeAnuncioAplicacao;
    }

    public LinearLayout getLnRodapeAnuncioAplicacao() {
        return lnRodapeAnuncioAplicacao;
    }

    public void setLnAnuncioMedio(RelativeLayout lnAnuncioMedio) {
        this.lnAnuncioMedio = lnAnuncioMedio;
    }

    public RelativeLayout getLnAnuncioMedio() {
        return lnAnuncioMedio;
    }

    public LinearLayout getLnRodapeAnuncioPagina() {
        return lnRodapeAnuncioPagina;
    }

    public void setLnRodapeAnuncioPagina(LinearLayout lnRodapeAnuncioPagina) {
        this.lnRodapeAnuncioPagina = lnRodapeAnuncioPagina;
    }

    /**
     * Shorthand that places the footer banner in the app-wide container and forgets any page
     * container.
     */
    public void adicionarAnuncioRodape() {
        adicionarAnuncioRodape(null);
    }

    /**
     * Moves the footer banner into exactly one container. It detaches the banner from both
     * containers first, because a view can have only one parent and addView throws otherwise. A
     * null argument sends it to the app container and forgets the page container; a non-null
     * container receives it and is remembered. If the banner does not exist yet, a given container
     * is still remembered so the onAdLoaded listener can place the banner there later.
     */
    public void adicionarAnuncioRodape(final LinearLayout lnRodapeAnuncioPagina) {
        try {
            Log.i("Admob", "adicionarAnuncioRodape - inicio");
            if (bannerRodape != null) {
                removerTodosAnunciosRodape();
                if (lnRodapeAnuncioPagina == null) {
                    if (getLnRodapeAnuncioAplicacao() != null) {
                        getLnRodapeAnuncioAplicacao().addView(getBannerRodape());
                        Log.i("Admob", "adicionarAnuncioRodape getLnRodapeAnuncioAplicacao");
                    }
                    setLnRodapeAnuncioPagina(null);
                } else {
                    lnRodapeAnuncioPagina.addView(getBannerRodape());
                    setLnRodapeAnuncioPagina(lnRodapeAnuncioPagina);
                    Log.i("Admob", "adicionarAnuncioRodape getLnRodapeAnuncioPagina");
                }
            } else if (lnRodapeAnuncioPagina != null) {
                removerTodosAnunciosRodape();
                setLnRodapeAnuncioPagina(lnRodapeAnuncioPagina);
            }
            Log.i("Admob", "adicionarAnuncioRodape - fim");
        } catch (Exception e) {
            Log.e("Admob", "adicionarAnuncioRodape - Exception " + e.getMessage());
            EventBus.getDefault().post(new AdmobRemoverAnuncioRodapeEvent());
            removerTodosAnunciosRodape();
            if (e.getMessage() != null) {
                FirebaseCrashlytics.getInstance().log("adicionarAnuncioRodape Exception: " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Moves the medium banner into the given container. The medium listener calls this with
     * getLnAnuncioMedio(), so the same container X is passed in: removal detaches the banner from
     * X and clears the field, then the banner is added back to X and X is remembered again. A null
     * container only detaches the banner.
     */
    public void adicionarAnuncioMedio(final RelativeLayout lnAnuncioMedio) {
        try {
            Log.i("Admob", "adicionarAnuncioMedio - inicio");
            if (bannerMedio != null) {
                removerTodosAnunciosMedio();
                if (lnAnuncioMedio != null) {
                    lnAnuncioMedio.addView(getBannerMedio());
                    setLnAnuncioMedio(lnAnuncioMedio);
                    Log.i("Admob", "setLnAnuncioMedio");
                }
            } else if (lnAnuncioMedio != null) {
                removerTodosAnunciosMedio();
                setLnAnuncioMedio(lnAnuncioMedio);
            }
            Log.i("Admob", "adicionarAnuncioMedio - fim");
        } catch (Exception e) {
            // On failure, screens get AdmobRemoverAnuncioMedioEvent and the banner is detached
            // from its container.
            EventBus.getDefault().post(new AdmobRemoverAnuncioMedioEvent());
            Log.e("Admob", "adicionarAnuncioMedio - Exception");
            removerTodosAnunciosMedio();
            if (e.getMessage() != null) {
                FirebaseCrashlytics.getInstance().log("adicionarAnuncioMedio Exception: " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Attaches the native ad through its FrameLayout wrapper, building the wrapper only if none
     * exists. Removal runs first, so the wrapper leaves its old container before it is added to
     * the new one. When no native ad is loaded yet, the container is only remembered for later.
     */
    public void adicionarAnuncioNative(final RelativeLayout lnAnuncioNative, final Activity activity) {
        try {
            if (getBannerNative() != null) {
                removerTodosAnunciosNative();
                if (bannerNativeFrameLayout == null)
                    gerarTemplateViewNative(activity);

                if (lnAnuncioNative != null) {
                    lnAnuncioNative.addView(bannerNativeFrameLayout);
                    setLnAnuncioNative(lnAnuncioNative);
                    Log.i("Admob", "adicionarAnuncioNative setLnAnuncioNative");
                }
            } else if (lnAnuncioNative != null) {
                removerTodosAnunciosNative();
                setLnAnuncioNative(lnAnuncioNative);
            }
        } catch (Exception e) {
            Log.e("Admob", "adicionarAnuncioNative - Exception: " + e.getMessage());
            removerTodosAnunciosNative();
            if (e.getMessage() != null) {
                FirebaseCrashlytics.getInstance().log("adicionarAnuncioNative Exception: " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Detaches the wrapper from the remembered container and forgets that container. Unlike the
     * footer and medium removers, it checks only the container and not whether an ad exists.
     */
    public void removerTodosAnunciosNative() {
        if (getLnAnuncioNative() != null) {
            getLnAnuncioNative().removeView(bannerNativeFrameLayout);
            setLnAnuncioNative(null);
            Log.i("Admob", "removerTodosAnunciosNative");
        }
    }

    /**
     * Detaches the footer banner from both containers but forgets only the page container; the app
     * container reference is kept for the next attach.
     */
    public void removerTodosAnunciosRodape() {
        if (getBannerRodape() != null) {
            if (getLnRodapeAnuncioPagina() != null) {
                getLnRodapeAnuncioPagina().removeView(getBannerRodape());
                setLnRodapeAnuncioPagina(null);
            }
            if (getLnRodapeAnuncioAplicacao() != null) {
                getLnRodapeAnuncioAplicacao().removeView(getBannerRodape());
            }
        }
        Log.i("Admob", "removerTodosAnunciosRodape");
    }

    /**
     * Detaches the medium banner and forgets its container. It does nothing when no banner has
     * been created.
     */
    public void removerTodosAnunciosMedio() {
        if (getBannerMedio() != null) {
            if (getLnAnuncioMedio() != null) {
                getLnAnuncioMedio().removeView(getBannerMedio());
                setLnAnuncioMedio(null);
            }
        }
        Log.i("Admob", "removerTodosAnunciosMedio");
    }

    /**
     * Runs the full load only once, because adSizeActivity is null only before the footer size has
     * been computed. If sizing or loading throws, all three ad references are cleared.
     */
    public void carregarAnuncioRodapeInicializacao(Activity activity) {
        try {
            if (adSizeActivity == null) {
                Log.i("[Aprovado][Inicializar]", "AnuncioAplicacao-carregarAnuncioRodapeInicializacao");
                Log.i("Admob", "AnuncioAplicacao-carregarAnuncioRodapeInicializacao");
                adSizeActivity = getAdSizeAnuncioRodape(activity);
                carregarBanners(activity);
            }
        } catch (Exception e) {
            Log.i("Admob", "AnuncioAplicacao-carregarAnuncioRodapeInicializacao exception " + e.getMessage());
            setBannerRodape(null);
            setBannerMedio(null);
            setBannerNative(null);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Converts the screen width from pixels to dp, the unit the adaptive banner API takes. For
     * example, 1080 px at density 2.75 gives 392.7, cast down to 392, and the SDK returns an
     * anchored banner size for that width in the current orientation.
     */
    public AdSize getAdSizeAnuncioRodape(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Creates and loads the footer banner only once; while bannerRodape exists, later calls do
     * nothing and reloads go through the recarregar methods. Without consent, it only retries a
     * pending consent request when the device is online.
     */
    public void carregarBannerRodape(final Activity activity) {
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() && mobileAdsInicializada) {
            if (gdprConsentimentoAceito) {
                // The empty extras bundle is attached for the AdMob adapter. The request is built
                // only when none is held, so the medium banner reuses it.
                Bundle extras = new Bundle();
                if (adRequest == null) {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                }
                Log.i("[Aprovado][Inicializar]", "AnuncioAplicacao-carregarBannerRodape");
                Log.i("Admob", "AnuncioAplicacao-carregarBannerRodape");

                if (bannerRodape == null) {
                    if (adSizeActivity == null)
                        adSizeActivity = getAdSizeAnuncioRodape(activity);

                    bannerRodape = new AdView(activity);
                    bannerRodape.setAdUnitId(activity.getString(R.string.banner_rodape));
                    bannerRodape.setAdSize(adSizeActivity);

                    // The listener is installed before loadAd so it is already in place when the
                    // load result arrives.
                    setBannerRodape(bannerRodape);

                    bannerRodape.loadAd(adRequest);
                }
            } else {
                if (gdprConsentimentoNecessarioCarregar) {
                    if (UtilitarioAplicacao.getInstance().isConectado(contextApp)) {
                        carregarConsentimentoGDPRAnuncio(activity);
                    }
                }
            }
        }
    }

    /**
     * Called after consent or PRO state changes. For each ad that exists, a failed one is loaded
     * again and a healthy one is resumed; the native loader reloads only after a failure and only
     * when it is not already loading. Ads that were never created are not created here.
     */
    public void recarregarBanners() {
        Log.d("Admob", "AnuncioAplicacao recarregarBanners");
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() && AnuncioAplicacao.getInstance().mobileAdsInicializada) {
            Log.d("Admob", "AnuncioAplicacao recarregarBanners isPossuiAtualizacaoPRO-false");
            if (gdprConsentimentoAceito) {
                Log.d("Admob", "AnuncioAplicacao recarregarBanners gdprConsentimentoAceito-true");
                if (bannerRodape != null) {
                    if (falhouCarregarBannerRodape) {
                        bannerRodape.loadAd(adRequest);
                    } else {
                        bannerRodape.resume();
                    }
                }
                if (bannerMedio != null) {
                    if (falhouCarregarBannerMedio) {
                        bannerMedio.loadAd(adRequest);
                    } else {
                        bannerMedio.resume();
                    }
                }
                if (adLoaderNative != null) {
                    if (falhouCarregarBannerNative && !adLoaderNative.isLoading()) {
                        // Native reloads use a plain request without the extras bundle and without
                        // the shared adRequest.
                        adLoaderNative.loadAd(new AdRequest.Builder().build());
                    }
                }
            } else {
                if (gdprConsentimentoNecessarioCarregar && UtilitarioAplicacao.getInstance().isConectado(contextApp)) {
                    Log.d("Admob", "AnuncioAplicacao recarregarBanners gdprConsentimentoAceito-true");
                    carregarConsentimentoGDPRAnuncio(activityApp);
                } else {
                    Log.d("Admob", "AnuncioAplicacao recarregarBanners gdprConsentimentoAceito-false");
                }
            }
        }
    }

    /**
     * Applies the same reload-or-resume rule to the footer banner alone. Unlike recarregarBanners,
     * it does not check mobileAdsInicializada.
     */
    public void recarregarBannerRodape() {
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (gdprConsentimentoAceito) {
                if (bannerRodape != null) {
                    Log.d("Admob", "recarregarBannerRodape");
                    if (falhouCarregarBannerRodape) {
                        bannerRodape.loadAd(adRequest);
                    } else {
                        bannerRodape.resume();
                    }
                }
            } else {
                if (gdprConsentimentoNecessarioCarregar) {
                    if (UtilitarioAplicacao.getInstance().isConectado(contextApp))
                        carregarConsentimentoGDPRAnuncio(activityApp);
                }
            }
        }
    }

    /**
     * Metodo para recarregar exibir banner rodape
     *
     * @param exibir true: banner sera exibido
     */
    public void recarregarExibirBannerRodape(boolean exibir) {
        // Does nothing when the footer banner was never created. Hiding pauses the banner and
        // hides both containers without any PRO or consent check; showing runs
        // recarregarBannerRodape, which applies those checks, but makes the containers visible in
        // either case.
        if (getBannerRodape() != null) {
            if (exibir) {
                recarregarBannerRodape();
                Log.i("MenuAplicacao", "recarregarExibirBannerRodape adview-resume");
                if (getLnRodapeAnuncioAplicacao() != null) {
                    getLnRodapeAnuncioAplicacao().setVisibility(View.VISIBLE);
                }
                if (getLnRodapeAnuncioPagina() != null) {
                    getLnRodapeAnuncioPagina().setVisibility(View.VISIBLE);
                }
            } else {
                getBannerRodape().pause();
                if (getLnRodapeAnuncioAplicacao() != null) {
                    getLnRodapeAnuncioAplicacao().setVisibility(View.GONE);
                }
                if (getLnRodapeAnuncioPagina() != null) {
                    getLnRodapeAnuncioPagina().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Retries a pending consent request first, then forces hiding when the user has PRO or has not
     * consented. For example, exibir=true without consent pauses the banner and hides its
     * containers. The containers are only changed when the banner exists.
     */
    public void exibirBannerRodape(boolean exibir) {
        if (gdprConsentimentoNecessarioCarregar) {
            if (UtilitarioAplicacao.getInstance().isConectado(contextApp))
                carregarConsentimentoGDPRAnuncio(activityApp);
        }
        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() || !gdprConsentimentoAceito) {
            exibir = false;
        }
        if (exibir) {
            if (getBannerRodape() != null) {
                recarregarBannerRodape();
                Log.i("MenuAplicacao", "exibirBannerRodape adview-resume");
                if (getLnRodapeAnuncioAplicacao() != null) {
                    getLnRodapeAnuncioAplicacao().setVisibility(View.VISIBLE);
                }
                if (getLnRodapeAnuncioPagina() != null) {
                    getLnRodapeAnuncioPagina().setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (getBannerRodape() != null) {
                getBannerRodape().pause();
                if (getLnRodapeAnuncioAplicacao() != null) {
                    getLnRodapeAnuncioAplicacao().setVisibility(View.GONE);
                }
                if (getLnRodapeAnuncioPagina() != null) {
                    getLnRodapeAnuncioPagina().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Metodo para carregar banner medio
     *
     * @param activity atividade atual
     */
    public void carregarBannerMedio(final Activity activity) {
        // Creates the 300x250 medium banner once, with its own listener, and loads it with the
        // shared request. Each successful load posts AnuncioBannerMedioCarregadoEvent and puts the
        // view back into the remembered container.
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() && mobileAdsInicializada) {
            if (gdprConsentimentoAceito) {
                Bundle extras = new Bundle();
                if (adRequest == null) {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                }

                if (bannerMedio == null) {
                    bannerMedio = new AdView(activity);
                    bannerMedio.setAdUnitId(activity.getString(R.string.banner_medio));
                    // Fixed size of 300 by 250 dp; the medium banner does not use the adaptive
                    // width.
                    AdSize adSize = new AdSize(300, 250);

                    bannerMedio.setAdSize(adSize);
                    bannerMedio.setAdListener(new AdListener() {

                        String TAG = "Admob";

                        @Override
                        public void onAdLoaded() {
                            Log.d(TAG, "Admob-Google-onAdLoaded bannerMedio");
                            falhouCarregarBannerMedio = false;
                            if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
                                EventBus.getDefault().post(new AnuncioBannerMedioCarregadoEvent());
                                // A null remembered container only detaches the banner, so it
                                // stays off screen until a screen calls adicionarAnuncioMedio with
                                // a container.
                                adicionarAnuncioMedio(getLnAnuncioMedio());
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            String erro = "onAdFailedToLoad: bannerMedio " + loadAdError.toString() + " Cause: " + loadAdError.getMessage() + " mensagem: " + loadAdError.getMessage() + " info: " + loadAdError.getResponseInfo();
                            Log.d("Ads", loadAdError.toString());
                            Log.e("Admob", erro);
                            if (!loadAdError.getMessage().toLowerCase().contains("network")) {
                                FirebaseCrashlytics.getInstance().log("Admob: bannerMedio " + erro);
                                FirebaseCrashlytics.getInstance().recordException(new Exception());
                            }
                            falhouCarregarBannerMedio = true;
                        }

                        @Override
                        public void onAdOpened() {
                            Log.i("Admob", "onAdOpened bannerMedio");
                            Log.e(TAG, "Admob-Google-onAdOpened bannerMedio");
                        }

                        @Override
                        public void onAdClosed() {
                            Log.i("Admob", "onAdClosed bannerMedio");
                            Log.e(TAG, "Admob-Google-onAdClosed bannerMedio");
                        }
                    });

                    setBannerMedio(bannerMedio);

                    bannerMedio.loadAd(adRequest);
                }
            }
        } else {
            if (gdprConsentimentoNecessarioCarregar) {
                if (UtilitarioAplicacao.getInstance().isConectado(contextApp))
                    carregarConsentimentoGDPRAnuncio(activity);
            }
        }
    }

    /**
     * Metodo para recarregar banner medio
     *
     * @param activity atividade a exibir
     */
    public void recarregarBannerMedio(final Activity activity) {
        // Unlike recarregarBannerRodape, this creates the medium banner when it does not exist
        // yet, and otherwise reloads after a failure or resumes.
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (gdprConsentimentoAceito) {
                if (bannerMedio != null) {
                    if (falhouCarregarBannerMedio) {
                        bannerMedio.loadAd(adRequest);
                    } else {
                        bannerMedio.resume();
                    }
                } else {
                    carregarBannerMedio(activity);
                }
            } else {
                if (gdprConsentimentoNecessarioCarregar) {
                    if (UtilitarioAplicacao.getInstance().isConectado(contextApp))
                        carregarConsentimentoGDPRAnuncio(activity);
                }
            }
        }
    }

    /**
     * Metodo para exibir banner medio
     *
     * @param exibir   alterar exibicao
     * @param activity atividade a adicionar
     */
    public void exibirBannerMedio(boolean exibir, Activity activity) {
        // Forces hiding for PRO users or when consent is missing. Showing reloads or creates the
        // banner before making the container visible; hiding pauses the banner and hides the
        // container only when the banner exists.
        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() || !gdprConsentimentoAceito) {
            exibir = false;
        }
        if (exibir) {
            recarregarBannerMedio(activity);
            Log.i("Admob", "exibirBannerMedio adview-resume");
            if (getLnAnuncioMedio() != null) {

                getLnAnuncioMedio().setVisibility(View.VISIBLE);
            }
        } else {
            if (getBannerMedio() != null) {
                getBannerMedio().pause();
                if (getLnAnuncioMedio() != null) {
                    getLnAnuncioMedio().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads storage only while the cache holds -1. For example, if storage holds 4, the first call
     * caches and returns 4 and later calls return 4 without reading storage.
     */
    public int getQuantidadePaginaAcessadasBanner(Context context) {
        if (quantidadePaginaAcessadasBanner == -1) {
            quantidadePaginaAcessadasBanner = AprovadoDadosDispositivo.getInstance().getQuantidadePaginasAcessadas(context);
        }
        return quantidadePaginaAcessadasBanner;
    }

    /**
     * Writes storage and cache together so that later reads from either give the same number.
     */
    public void setQuantidadePaginaAcessadasBanner(int quantidadePaginaAcessadasBanner, Context context) {
        AprovadoDadosDispositivo.getInstance().setQuantidadePaginasAcessadas(quantidadePaginaAcessadasBanner, context);
        this.quantidadePaginaAcessadasBanner = quantidadePaginaAcessadasBanner;
    }

    /**
     * Reads through the cache, adds one, and writes both. For example, with the cache at -1 and
     * storage at 2, it reads 2, stores 3 and caches 3.
     */
    public void acrescentarUmaPaginaAcessadasBanner(Context context) {
        int quantidadePaginaAcessadasBanner = getQuantidadePaginaAcessadasBanner(context);
        quantidadePaginaAcessadasBanner++;
        AprovadoDadosDispositivo.getInstance().setQuantidadePaginasAcessadas(quantidadePaginaAcessadasBanner, context);
        this.quantidadePaginaAcessadasBanner = quantidadePaginaAcessadasBanner;
    }

    public NativeAd getBannerNative() {
        return bannerNative;
    }

    public void setBannerNative(NativeAd bannerNative) {
        this.bannerNative = bannerNative;
    }

    public void setBannerNativeFrameLayout(FrameLayout bannerNativeFrameLayout) {
        this.bannerNativeFrameLayout = bannerNativeFrameLayout;
    }

    public FrameLayout getBannerNativeFrameLayout() {
        return bannerNativeFrameLayout;
    }

    /**
     * Metodo para recarregar carregar banner native
     *
     * @param activity atividade a exibir
     */
    public void recarregarBannerNative(final Activity activity) {
        // Builds the loader when it does not exist. Otherwise it reloads only after a failure and
        // only when no load is in flight, so a native ad that loaded successfully is kept.
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (gdprConsentimentoAceito) {
                if (adLoaderNative == null) {
                    carregarBannerNative(activity);
                } else {
                    if (falhouCarregarBannerNative && !adLoaderNative.isLoading()) {
                        adLoaderNative.loadAd(new AdRequest.Builder().build());
                    }
                }
            } else {
                if (gdprConsentimentoNecessarioCarregar) {
                    if (UtilitarioAplicacao.getInstance().isConectado(contextApp))
                        carregarConsentimentoGDPRAnuncio(activity);
                }
            }
        }
    }

    /**
     * Metodo para recarregar carregar banner native
     *
     * @param activity atividade a exibir
     */
    public void refreshBannerNative(final Activity activity) {
        // Refresh path that reloads whenever no load is in flight, even after a successful load;
        // it checks neither PRO, consent nor the failure flag. Only when the loader must first be
        // built do the checks in carregarBannerNative apply.
        if (adLoaderNative == null) {
            Log.d("Admob", "refreshBannerNative adLoaderNative nulo");
            carregarBannerNative(activity);
        } else {
            if (!adLoaderNative.isLoading()) {
                Log.d("Admob", "refreshBannerNative adLoaderNative não isLoading");
                adLoaderNative.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Metodo para carregar banner native
     *
     * @param activity atividade atual
     */
    public void carregarBannerNative(final Activity activity) {
        // Builds the native AdLoader once, with video set to start muted, and then loads; later
        // calls start a new load only when the loader is idle. Results reach two listeners:
        // onNativeAdLoaded swaps in the new ad, and the AdListener tracks failures and posts
        // AnuncioNativeCarregadoEvent.
        Log.d("Admob", "carregarBannerNative");
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() && mobileAdsInicializada) {
            Log.d("Admob", "carregarBannerNative isPossuiAtualizacaoPRO-false");
            if (gdprConsentimentoAceito) {
                Log.d("Admob", "carregarBannerNative gdprConsentimentoAceito");
                Bundle extras = new Bundle();
                if (adLoaderNative == null) {
                    Log.d("Admob", "carregarBannerNative adLoaderNative ==null");
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();
                    // Cleared before the first load so the reload paths do not start another load
                    // while this one is pending.
                    falhouCarregarBannerNative = false;


                    Log.d("Admob", "adLoaderNative = new");
                    adLoaderNative = new AdLoader.Builder(activity.getApplicationContext(), activity.getString(R.string.banner_native))
                            .withNativeAdOptions(adOptions)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    falhouCarregarBannerNative = false;
                                    // Destroys the previous native ad before replacing it. Its
                                    // wrapper view is also dropped below, because that view was
                                    // filled with the old ad's content.
                                    if (AnuncioAplicacao.getInstance().getBannerNative() != null) {
                                        AnuncioAplicacao.getInstance().getBannerNative().destroy();
                                    }
                                    // The frame is cleared whether or not a container is
                                    // remembered, so the previous ad's views are not shown again.
                                    if (bannerNativeFrameLayout != null) {
                                        if (lnAnuncioNative != null)
                                            lnAnuncioNative.removeView(bannerNativeFrameLayout);
                                        bannerNativeFrameLayout.removeAllViews();
                                        bannerNativeFrameLayout = null;
                                    }
                                    // Stored before the video callbacks are registered, because
                                    // the line below reads the ad back through getBannerNative.
                                    AnuncioAplicacao.getInstance().setBannerNative(nativeAd);
                                    Log.d("Admob", "adLoaderNative onNativeAdLoaded");
                                    // These video callbacks only log.
                                    AnuncioAplicacao.getInstance().getBannerNative().getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                        @Override
                                        public void onVideoStart() {
                                            Log.d("Admobizinho", "Video Started");
                                        }

                                        @Override
                                        public void onVideoPlay() {
                                            Log.d("Admobizinho", "Video Played");
                                        }

                                        @Override
                                        public void onVideoPause() {
                                            Log.d("Admobizinho", "Video Paused");
                                        }


                                        @Override
                                        public void onVideoEnd() {
                                            Log.d("Admobizinho", "Video Ended");
                                        }

                                        @Override
                                        public void onVideoMute(boolean isMuted) {
                                            Log.d("Admobizinho", "Video Muted");

                                        }
                                    });
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // Clears the current native ad, so exibirBannerNative then
                                    // skips hiding and adicionarAnuncioNative only remembers the
                                    // container. The existing wrapper is left as it is.
                                    AnuncioAplicacao.getInstance().setBannerNative(null);
                                    falhouCarregarBannerNative = true;
                                    String erro = "onAdFailedToLoad: bannerNative " + loadAdError.toString() + " Cause: " + loadAdError.getMessage() + " mensagem: " + loadAdError.getMessage() + " info: " + loadAdError.getResponseInfo();
                                    Log.d("Ads", loadAdError.toString());
                                    Log.i("Admob", erro);
                                    if (!loadAdError.getMessage().toLowerCase().contains("network")) {
                                        FirebaseCrashlytics.getInstance().log("Admob: bannerNative " + erro);
                                        FirebaseCrashlytics.getInstance().recordException(new Exception());
                                    }
                                }


                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    Log.i("Admob", "Admob-Google-onAdLoaded bannerNative");
                                    falhouCarregarBannerNative = false;
                                    // Unlike the medium banner, the native view is not attached
                                    // here; only AnuncioNativeCarregadoEvent is posted, and only
                                    // for non-PRO users.
                                    if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
                                        EventBus.getDefault().post(new AnuncioNativeCarregadoEvent());
                                    }
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder()
                                    .build())
                            .build();
                    Log.i("Admob", "Admob-Google-adLoaderNative.loadAd");
                    adLoaderNative.loadAd(new AdRequest.Builder().build());
                } else {
                    if (!adLoaderNative.isLoading()) {
                        adLoaderNative.loadAd(new AdRequest.Builder().build());
                        Log.d("Admob", "carregarBannerNative isLoading is not loading");
                    }
                }
            } else {
                if (gdprConsentimentoNecessarioCarregar && UtilitarioAplicacao.getInstance().isConectado(contextApp)) {
                    Log.d("Admob", "carregarBannerNative carregarConsentimentoGDPRAnuncio");
                    carregarConsentimentoGDPRAnuncio(activity);
                } else {
                    Log.d("Admob", "carregarBannerNative gdprConsentimentoNecessarioCarregar false");
                }
            }
        } else {
            Log.d("Admob", "carregarBannerNative mobileAdsInicializada:" + String.valueOf(mobileAdsInicializada));
        }
    }

    /**
     * Metodo para exibir banner native
     *
     * @param exibir   alterar exibicao
     * @param activity atividade a adicionar
     */
    public void exibirBannerNative(boolean exibir, Activity activity) {
        // Retries a pending consent request first, then forces hiding for PRO users or when
        // consent is missing. Hiding happens only while a native ad is held, and there is no pause
        // step for native ads.
        if (gdprConsentimentoNecessarioCarregar) {
            if (UtilitarioAplicacao.getInstance().isConectado(contextApp))
                carregarConsentimentoGDPRAnuncio(activity);
        }
        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() || !gdprConsentimentoAceito) {
            exibir = false;
        }
        if (exibir) {
            recarregarBannerNative(activity);
            Log.i("MenuAplicacao", "exibirBannerRodape adview-resume");
            if (getLnAnuncioNative() != null) {
                getLnAnuncioNative().setVisibility(View.VISIBLE);
            }
        } else {
            if (getBannerNative() != null) {
                if (getLnAnuncioNative() != null) {
                    getLnAnuncioNative().setVisibility(View.GONE);
                }
            }
        }
    }

    private void gerarTemplateViewNative(Activity activity) {
        if (AnuncioAplicacao.getInstance().getBannerNative() != null) {
            FrameLayout frameLayout = new FrameLayout(activity);
            // Inflates the template without attaching it (attachToRoot false) and fills it from
            // the current ad. The FrameLayout around it is what containers receive. With no native
            // ad held, nothing is built and the wrapper stays null.
            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_template_minimo, frameLayout, false);
            populateNativeAdView(AnuncioAplicacao.getInstance().getBannerNative(), adView);
            frameLayout.addView(adView);
            bannerNativeFrameLayout = frameLayout;
        }
    }

    /**
     * Returns whether the Native Ad has only Store data and Does not
     * have Advertiser data
     *
     * @param nativeAd the native ad we receive on success
     * @return true if it contains only a Store
     */
    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        // For example, a store name with a null or empty advertiser gives true, while any
        // non-empty advertiser gives false.
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    /**
     * Populates a {@link NativeAdView}'s view with a given {@link NativeAd}.
     *
     * @param nativeAd the ad object that contains the ad's assets
     * @param adView   the view to be populated
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Some assets are guaranteed to be in every NativeAd.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        // Each asset view is registered on the NativeAdView before its content is set, so that
        // setNativeAd below can bind the ad to all of them.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Row that groups price and store; it is hidden only when both are null.
        View micelaniaView = adView.findViewById(R.id.rlPriceStore);


        // The headline and mediaContent are guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            // The layout's call-to-action view must be an AppCompatButton, or the cast on the next
            // line throws.
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((AppCompatButton) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // For example, a price with no store keeps the row visible and hides only the store view;
        // with both null, the whole row is hidden.
        if (nativeAd.getPrice() == null && nativeAd.getStore() == null) {
            micelaniaView.setVisibility(View.GONE);
        } else {
            micelaniaView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // Registers video callbacks only when the ad has a video asset.
        if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    // Publishers should allow native ads to complete video playback before
                    // refreshing or replacing them with another ad in the same UI location.
                    super.onVideoEnd();
                }
            });
        }
    }

    public void carregarBannerFullscreen(Context context) {
        carregarBannerFullscreen(context, false);
    }

    public void carregarBannerFullscreen(Context context, boolean substituir) {
        // Returns at once when context is null, before any check that would use it.
        if (context == null) return;

        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (gdprConsentimentoAceito) {
                if (UtilitarioAplicacao.getInstance().isConectado(context)) {
                    if (!mobileAdsInicializada)
                        return;

                    Bundle extras = new Bundle();

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                    // Starts a load only when none is in flight and either no ad is held or
                    // substituir asks for a replacement. For example, with an ad held and
                    // substituir true, the old ad can still be shown until the callback replaces
                    // it.
                    if (!bannerFullscreenIsCarregando && (bannerFullscreen == null || substituir)) {
                        bannerFullscreenIsCarregando = true;
                        InterstitialAd.load(context, context.getString(R.string.banner_fullscreen), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                AnuncioAplicacao.getInstance().bannerFullscreen = interstitialAd;
                                AnuncioAplicacao.getInstance().bannerFullscreenIsCarregando = false;
                                Log.i("Admob", "onAdLoaded Intersticial");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("Admob", loadAdError.toString());
                                // On failure the held ad is cleared, so a failed forced
                                // replacement leaves nothing to show until the next successful
                                // load.
                                bannerFullscreen = null;
                                bannerFullscreenIsCarregando = false;
                            }
                        });
                    }
                }
            }
        }
    }

    public void mostrarBannerFullscreen(final Activity activity) {
        mostrarBannerFullscreen(activity, false);
    }

    public void mostrarBannerFullscreen(final Activity activity, boolean verificarPaginasVisitadas) {
        // With verificarPaginasVisitadas, the ad shows only once the stored page count reaches
        // AprovadoConfiguracao.BANNER_QUANTIDADE_PAGINAS_ACESSADAS. When no ad is held, a load is
        // started instead and nothing is shown on this call.
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (gdprConsentimentoAceito) {
                if (UtilitarioAplicacao.getInstance().isConectado(activity)) {
                    if (bannerFullscreen != null) {
                        if (verificarPaginasVisitadas) {
                            int quantidadePaginaVisitadas = getQuantidadePaginaAcessadasBanner(activity);
                            // For example, if the threshold is 5 and the count is 4, this returns
                            // without showing the ad or resetting the count.
                            if (quantidadePaginaVisitadas < AprovadoConfiguracao.BANNER_QUANTIDADE_PAGINAS_ACESSADAS)
                                return;
                        }
                        // The count is reset to 0 before showing, so the next ad needs the full
                        // number of pages again.
                        setQuantidadePaginaAcessadasBanner(0, activity);
                        bannerFullscreen.show(activity);
                        // The no-argument Handler binds to the calling thread's Looper, so this
                        // must be called from a thread that has one. The delayed load passes
                        // substituir true because bannerFullscreen still holds the ad that was
                        // just shown.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                carregarBannerFullscreen(activity, true);
                            }
                        }, 10 * 1000);
                    } else {
                        carregarBannerFullscreen(activity);
                    }
                }
            }
        }
    }

    /**
     * Metodo para verificar se possui atualizacao pro e definir os banners
     */
    public void atualizarPossuiAtualizacaoPro() {
        Log.d("Admob", "AnuncioAplicacao atualizarPossuiAtualizacaoPro");
        // For non-PRO users, asks for consent if it was neither given nor requested yet, and
        // otherwise reloads the ads that exist. For PRO users, it pauses and hides only the
        // footer; the medium and native ads are not changed here.
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (!gdprConsentimentoAceito && !gdprJaPublicouMensagem) {
                verificarCarregamentoGdpr();
            } else {
                recarregarBanners();
            }
        } else {
            exibirBannerRodape(false);
        }
    }

    /**
     * Metodo para verificar se pode tentar carregar os banners
     */
    public void verificarCarregamentoGdpr() {
        // Requests consent at most once. When online, it marks the message as shown and asks
        // through activityApp; when offline, it sets the pending flag that the load and display
        // methods check before retrying.
        if (!gdprJaPublicouMensagem) {
            Log.d("Admob", "AnuncioAplicacao verificarCarregamentoGdpr");
            if (UtilitarioAplicacao.getInstance().isConectado(contextApp)) {
                gdprJaPublicouMensagem = true;
                Log.d("Admob", "AnuncioAplicacao verificarCarregamentoGdpr isConectado " + ((AnuncioAplicacao.getInstance().activityApp != null) ? "activityApp not null" : "activityApp null"));
                AnuncioAplicacao.getInstance().carregarConsentimentoGDPRAnuncio(activityApp);
            } else {
                Log.d("Admob", "AnuncioAplicacao verificarCarregamentoGdpr nao-isConectado gdprConsentimentoNecessarioCarregar-true");
                gdprConsentimentoNecessarioCarregar = true;
            }
        }
    }

    /**
     * Metodo para buscar tipo de anuncio dependendo da pagina
     * @param idPagina id da pagina a verificar
     * @return tipo de anuncio da pagina
     */
    public int buscarTipoAnuncioPagina(int idPagina) {
        // The home and running-activity pages return their configurable type, which may still be
        // -1; every other page id gets the footer banner type.
        switch (idPagina) {
            case R.id.nav_inicio:
                return AnuncioAplicacao.ANUNCIO_PAGINA_INICIO_TIPO;
            case R.id.nav_iniciar_atividade:
                return AnuncioAplicacao.ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO;
            default:
                return AnuncioAplicacao.ANUNCIO_TIPO_BANNER_RODAPE;
        }
    }

    public boolean verificarExibicaoBannerRodape(int idPagina) {
        // Unlike buscarTipoAnuncioPagina, any page other than these two returns false instead of
        // defaulting to the footer type.
        switch (idPagina) {
            case R.id.nav_inicio:
                if (AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_INICIO_TIPO == AnuncioAplicacao.ANUNCIO_TIPO_BANNER_RODAPE) {
                    return true;
                }
                break;
            case R.id.nav_iniciar_atividade:
                if (AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO == AnuncioAplicacao.ANUNCIO_TIPO_BANNER_RODAPE) {
                    return true;
                }
                break;
        }

        return false;
    }
    public boolean verificarExibicaoBannerMedio(int idPagina) {
        // The same two-page check as above, against the medium banner type.
        switch (idPagina) {
            case R.id.nav_inicio:
                if (AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_INICIO_TIPO == AnuncioAplicacao.ANUNCIO_TIPO_BANNER_MEDIO) {
                    return true;
                }
                break;
            case R.id.nav_iniciar_atividade:
                if (AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO == AnuncioAplicacao.ANUNCIO_TIPO_BANNER_MEDIO) {
                    return true;
                }
                break;
        }
        return false;
    }
    public boolean verificarExibicaoBannerNative(int idPagina) {
        // The same two-page check, against the native ad type.
        switch (idPagina) {
            case R.id.nav_inicio:
                if (AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_INICIO_TIPO == AnuncioAplicacao.ANUNCIO_TIPO_NATIVE) {
                    return true;
                }
                break;
            case R.id.nav_iniciar_atividade:
                if (AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO == AnuncioAplicacao.ANUNCIO_TIPO_NATIVE) {
                    return true;
                }
                break;
        }
        return false;
    }

    public RelativeLayout getLnAnuncioNative() {
        return lnAnuncioNative;
    }

    public void setLnAnuncioNative(RelativeLayout lnAnuncioNative) {
        this.lnAnuncioNative = lnAnuncioNative;
    }
}

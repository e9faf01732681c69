/*
 * Holds the app-wide settings as mutable static fields, plus one lazily created instance that
 * builds localized option lists from Android resources and runs Firebase Remote Config. At startup
 * iniciarAplicacao first rewrites the date and time patterns from the device's date format, then
 * reloads the page, study-type, alarm, difficulty and review lists, and last registers Remote
 * Config defaults. Later, configurarRemoteConfig fetches remote values, copies them into the
 * banner, planning and ad-type statics, and rebuilds the planning pages, whose count depends on
 * PLANEJAMENTO_EXIBIR_DIARIO. Getters with no lazy load return null until atualizarFormatoData has
 * run with a non-null context.
 */
package com.velreno.aprovado.aplicacao;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.velreno.aprovado.R;
import com.velreno.aprovado.models.entities.AlarmeDuracao;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Horario;
import com.velreno.aprovado.models.entities.ItemTexto;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.PaginaPeriodo;
import com.velreno.aprovado.models.entities.TipoEstudo;
import com.velreno.aprovado.service.inappbilling.ProdutoInApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Every setting below is a plain static field that other code reads directly, so a value written
 * here, for example by atualizarFormatoData or the Remote Config callback, is seen by every later
 * reader.
 */
public class AprovadoConfiguracao {

    /**
     * Set on the first getInstance call and never cleared, so the lists and the Remote Config flag
     * live as long as the process.
     */
    static private AprovadoConfiguracao _instance;

    // Configurações tela início
    public final static int FUNCAO_ULTIMOS_7_DIAS = 1;
    /**
     * These ids, with FUNCAO_ULTIMOS_7_DIAS above, are the values saved as the home-screen
     * preference and matched in the switch of carregarFuncoesInicio; an id outside 1 to 4 is
     * dropped there.
     */
    public final static int FUNCAO_MATERIAS_MAIS_ESTUDADAS = 2;
    public final static int FUNCAO_CICLO_ESTUDOS = 3;
    public final static int FUNCAO_REVISAO_ESTUDOS = 4;

    // Remote Config
    public static FirebaseRemoteConfig remoteConfig = null;
    /**
     * Guard for configurarRemoteConfig: true from the moment a fetch starts, and put back to false
     * only when that fetch fails, so a failed fetch can be retried on the next call.
     */
    private boolean isCarregadoRemoteConfig = false;

    // Parâmetros da aplicação
    public static int BANNER_QUANTIDADE_PAGINAS_ACESSADAS = 12;
    /**
     * Both banner values start with these defaults, are sent to Remote Config as its defaults, and
     * are overwritten with the fetched values on a successful fetch.
     */
    public static boolean BANNER_EXIBIR_AO_SALVAR_ATIVIDADE = true;
    // Planejamento
    public static boolean PLANEJAMENTO_EXIBIR_DIARIO = false;

    /**
     * Starting year, replaced by the ano_atual string resource when it parses and then raised to
     * the device's calendar year when that is later.
     */
    public static int ANO_ATUAL = 2024;

    // Numero de tentativas do alarme
    public static int QUANTIDADE_TENTATIVAS_ALARME = 3;

    // Formatos de data
    public static CharSequence FORMATO_DATA = "dd/MM/yyyy";
    /**
     * All FORMATO_* patterns are defaults only; atualizarFormatoData overwrites them from the
     * device's date order and 12 or 24 hour setting.
     */
    public static CharSequence FORMATO_DATA_COM_HORAS = "dd/MM/yyyy HH:mm";
    public static CharSequence FORMATO_DATA_DIA = "dd"; //dd
    public static CharSequence FORMATO_DATA_MES = "MMM"; //MMM
    public static CharSequence FORMATO_DATA_ANO = "yyyy"; //yyyy
    public static CharSequence FORMATO_DATA_MES_ANO = "MMM/yyyy";
    public static CharSequence FORMATO_DATA_MES_ANO_INTEIRO = "MMMM/yyyy";
    public static CharSequence FORMATO_DATA_DIA_MES = "dd/MM";
    public static CharSequence FORMATO_DATA_DIA_SEMANA = "EEEE";
    public static CharSequence FORMATO_DATA_DIA_SEMANA_CURTO = "EEE";
    public static CharSequence FORMATO_DATA_TITULO = "MMMM dd, yyyy";
    /**
     * The zero and maximum placeholders keep the same digit layout as FORMATO_DATA, so when the
     * date order changes they are changed with it.
     */
    public static CharSequence FORMATO_DATA_ZERADA = "00/00/0000";
    public static CharSequence FORMATO_DATA_MAXIMA = "99/99/9999";
    public static CharSequence FORMATO_GRAFICO_SEMANA_INICIO = "dd";
    public static CharSequence FORMATO_GRAFICO_SEMANA_FINAL = "dd/MM";
    public static CharSequence FORMATO_GRAFICO_MES_INICIO = "MMM";
    public static CharSequence FORMATO_GRAFICO_MES_FINAL = "MMM/yyyy";

    /**
     * Replaced by "hh:mm a" or "HH:mm" depending on the device's 24-hour setting.
     */
    public static CharSequence FORMATO_HORA = "HH:mm";
    public static String ALARME_DEFINIDO_PADRAO = "1h";
    /**
     * Shared default notification time; callers that change this object change it for every later
     * reader.
     */
    public static Horario HORARIO_NOTIFICACAO_PADRAO = new Horario(8, 0);
    /**
     * Key of the "not defined" study-type entry in the filter list built by getTipoEstudosFiltro.
     */
    public static String FILTRO_NAO_DEFINIDO = "-1";
    /**
     * The three study-type strings stay empty until atualizarFormatoData or carregarTipoEstudos
     * fills them from resources.
     */
    public static String TIPO_ESTUDO_TODOS = "";
    public static String TIPO_ESTUDO_NAO_DEFINIDO = "";
    public static String TIPO_ESTUDO_COR_NAO_DEFINIDO = "";
    public static String TIPO_ESTUDO_REVISAO = "Revisao";
    /**
     * English defaults, replaced by the localized weekday names from string resources in
     * atualizarFormatoData.
     */
    public static String DIA_SEMANA_DOMINGO = "Sunday";
    public static String DIA_SEMANA_SEGUNDA = "Monday";
    public static String DIA_SEMANA_TERCA = "Tuesday";
    public static String DIA_SEMANA_QUARTA = "Wednesday";
    public static String DIA_SEMANA_QUINTA = "Thursday";
    public static String DIA_SEMANA_SEXTA = "Friday";
    public static String DIA_SEMANA_SABADO = "Saturday";

    /**
     * Fixed tags for review kinds and states; unlike the weekday names they are not replaced by
     * localized resources.
     */
    public static String REVISAO_TIPO_PERIODICA = "Periodica";
    public static String REVISAO_TIPO_SEMANAL = "Semanal";
    public static String REVISAO_SITUACAO_CONCLUIDA = "Concluida";
    public static String REVISAO_SITUACAO_PENDENTE = "Pendente";
    public static String REVISAO_SITUACAO_IGNORADA = "Ignorada";
    /**
     * Replaced by the localized abbreviation resource in atualizarFormatoData.
     */
    public static String REVISAO_SEQUENCIA_ABREVIADA = "R";

    public static int DIAS_MINIMOS_REVIEW = 3;
    /**
     * 60 * 3000000 evaluates to 180,000,000 milliseconds, which is 50 hours, and still fits in an
     * int.
     */
    public static int QUANTIDADE_MILISEGUNDOS_REVIEW = 60 * 3000000;
    public static int ADIAR_REVIEW_DIAS = 14;
    /**
     * Upper bounds of the review option lists: carregarRevisoesQuantidade builds items 1 to 10 and
     * carregarRevisoesIntervalos items 1 to 5.
     */
    public static int LIMITE_REVISOES_QUANTIDADE_DIA_SEMANA = 10;
    public static int LIMITE_REVISOES_INTERVALO_SEMANA_DIA_SEMANA = 5;

    public static int LIMITE_QUANTIDADE_ULTIMAS_ATIVIDADES = 3;

    /**
     * In-app product ids; carregarProdutosPadrao uses the Android exercise-registration id and not
     * the iOS one.
     */
    public static String PRODUTO_REVISAO_ESTUDOS = "com.velreno.aprovado.revisao";
    public static String PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS = "com.velreno.aprovado.planejamentociclo";
    public static String PRODUTO_REGISTRO_EXERCICIOS_IOS = "com.velreno.aprovado.registroexercicios";
    public static String PRODUTO_REGISTRO_EXERCICIOS_ANDROID = "registroexerciciosandroid";

    // Tema Claro e Escuro
    public static int TEMA_PADRAO_SISTEMA = 0;
    /**
     * Theme choices, with 0 for the system default, 1 for light and 2 for night.
     */
    public static int TEMA_CLARO = 1;
    public static int TEMA_NOTURNO = 2;

    /**
     * Cached home-screen entries, rebuilt from the saved preference by carregarFuncoesInicio.
     */
    private ArrayList<ItemTexto> funcoesTelaInicio;
    /**
     * Holds the "not defined" entry followed by the resource study types; null until
     * carregarTipoEstudos runs with a context.
     */
    private List<TipoEstudo> tipoEstudos;
    /**
     * Each page list pairs a tab position with a period code; they are rebuilt in
     * atualizarFormatoData, so a list set earlier through a setter is replaced then.
     */
    private ArrayList<PaginaPeriodo> paginasLinhaTempo;
    private ArrayList<PaginaPeriodo> paginasTempoEstudo;
    private ArrayList<PaginaPeriodo> paginasTipoEstudo;
    private ArrayList<PaginaPeriodo> paginasDesempenho;
    private ArrayList<PaginaPeriodo> paginasHistorico;
    private ArrayList<PaginaPeriodo> paginasPlanejamento;
    private ArrayList<PaginaPeriodo> paginasRevisao;

    /**
     * Option lists for difficulty and review choices; the getters load them on first use if they
     * are still missing.
     */
    private ArrayList<ItemTexto> dificuldades;
    private ArrayList<ItemTexto> revisoesQuantidades;
    private ArrayList<ItemTexto> revisoesIntervalos;

    /**
     * Alarm duration choices, filled only by carregarAlarmeDuracoes and never loaded lazily.
     */
    private ArrayList<AlarmeDuracao> alarmeDuracoes;

    public static int VERSAO_SINCRONIZACAO = 4;
    public static double QUANTIDADE_SEMANAS = 4.28;

    /**
     * Construtor privado da classe singleton.
     */
    private AprovadoConfiguracao() {
    }

    /**
     * Verifica se já existe uma instancia desta classe e em caso negativo a
     * cria.
     *
     * @return Retorna a instancia do singleton.
     */
    public static AprovadoConfiguracao getInstance() {
        // Creates the instance on the first call only; later calls return the same object.
        if (_instance == null) {
            try {
                _instance = new AprovadoConfiguracao();
                // The Remote Config handle is stored in the static field, so methods reach it
                // through getInstance().remoteConfig.
                remoteConfig = FirebaseRemoteConfig.getInstance();
                _instance.isCarregadoRemoteConfig = false;
            } catch (Exception ex) {
                // A failure is only logged; since _instance is already assigned, later calls
                // return it without trying to get the Remote Config handle again.
                Log.i("[Aprovado][Inicializar]", "AprovadoConfiguracao-" + ex.getMessage());
            }
        }
        return _instance;
    }

    /**
     * Realiza as configurações iniciais da aplicação.
     *
     * @param contextApp Context da aplicação.
     */
    public void iniciarAplicacao(Context contextApp) {
        // Order matters: the formats and localized lists are built first, then Remote Config gets
        // default settings, and only then are its defaults registered.
        Log.i("[Aprovado][Inicializar]", "AprovadoConfiguracao-iniciarAplicacao");
        atualizarFormatoData(contextApp);
        AprovadoConfiguracao.getInstance().remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
        setValoresPadraoFirebaseConfig(contextApp);
    }

    /**
     * Configura o formato de datas com base nas configurações de data do
     * aparelhos.
     *
     * @param contextApp Context does aplicativo.
     */
    public void atualizarFormatoData(Context contextApp) {
        // With no context nothing is changed and every format and list keeps its previous value.
        if (contextApp == null) {
            return;
        }

        // Verifica se o formato de hora é 12 ou 24 horas
        FORMATO_HORA = "hh:mm a";
        // The 12-hour pattern is set first and replaced only when the device uses 24-hour time.
        if (DateFormat.is24HourFormat(contextApp)) {
            FORMATO_HORA = "HH:mm";
        }

        // Atualiza formatos de datas buscando configurações do usuário
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(contextApp);

        // Lowercasing lets the checks below look for "d" and "m" only, for example "M/d/yy"
        // becomes "m/d/yy" and splits into ["m", "d", "yy"].
        String[] dados = sdf.toLocalizedPattern().toLowerCase().split("/");
        // A device pattern without "/" splits into one part, so the date patterns and
        // FORMATO_DATA_COM_HORAS keep their earlier values while everything after this block is
        // still updated.
        if (dados != null && dados.length > 1) {
            // Day first: the second part decides between day-month-year and the rarer
            // day-year-month layout.
            if (dados[0].indexOf("d") >= 0) {
                if (dados[1].indexOf("m") >= 0) {
                    FORMATO_DATA = "dd/MM/yyyy";
                    FORMATO_DATA_ZERADA = "00/00/0000";
                    FORMATO_DATA_MAXIMA = "99/99/9999";
                } else {
                    // The placeholders follow the two-digit, four-digit, two-digit grouping of
                    // this layout.
                    FORMATO_DATA = "dd/yyyy/MM";
                    FORMATO_DATA_ZERADA = "00/0000/00";
                    FORMATO_DATA_MAXIMA = "99/9999/99";
                }
                FORMATO_GRAFICO_SEMANA_FINAL = "dd/MM";
                FORMATO_DATA_DIA_MES = "dd/MM";
                FORMATO_DATA_TITULO = "dd MMMM, yyyy";
            } else if (dados[0].indexOf("m") >= 0) {
                if (dados[1].indexOf("d") >= 0) {
                    FORMATO_DATA = "MM/dd/yyyy";
                    FORMATO_DATA_ZERADA = "00/00/0000";
                    FORMATO_DATA_MAXIMA = "99/99/9999";
                } else {
                    FORMATO_DATA = "MM/yyyy/dd";
                    FORMATO_DATA_ZERADA = "00/0000/00";
                    FORMATO_DATA_MAXIMA = "99/9999/99";
                }
                FORMATO_GRAFICO_SEMANA_FINAL = "MM/dd";
                FORMATO_DATA_DIA_MES = "MM/dd";
                FORMATO_DATA_TITULO = "MMMM dd, yyyy";
            } else {
                // For example "yyyy/MM/dd" lowercases to ["yyyy", "mm", "dd"], has no "d" in the
                // second part, and so gives "yyyy/MM/dd" with month-first short and title formats.
                if (dados[1].indexOf("d") >= 0) {
                    FORMATO_DATA = "yyyy/dd/MM";
                    FORMATO_GRAFICO_SEMANA_FINAL = "dd/MM";
                    FORMATO_DATA_DIA_MES = "dd/MM";
                    FORMATO_DATA_TITULO = "dd MMMM, yyyy";
                } else {
                    FORMATO_DATA = "yyyy/MM/dd";
                    FORMATO_GRAFICO_SEMANA_FINAL = "MM/dd";
                    FORMATO_DATA_DIA_MES = "MM/dd";
                    FORMATO_DATA_TITULO = "MMMM dd, yyyy";
                }
                // Year-first layouts share one placeholder pair, with the four-digit block at the
                // start.
                FORMATO_DATA_ZERADA = "0000/00/00";
                FORMATO_DATA_MAXIMA = "9999/99/99";
            }
            // Rebuilt after the branch so the combined pattern joins the chosen date order with
            // the hour pattern, for example "MM/dd/yyyy hh:mm a".
            FORMATO_DATA_COM_HORAS = FORMATO_DATA + " " + FORMATO_HORA;
        }
        // These patterns do not depend on the device order and are reset on every call.
        FORMATO_DATA_MES_ANO = "MMM/yyyy";
        FORMATO_DATA_MES_ANO_INTEIRO = "MMMM/yyyy";
        FORMATO_DATA_DIA = "dd";
        FORMATO_DATA_MES = "MMM";
        FORMATO_DATA_ANO = "yyyy";

        FORMATO_DATA_DIA_SEMANA = "EEEE";
        FORMATO_DATA_DIA_SEMANA_CURTO = "EEE";

        // Graficos
        FORMATO_GRAFICO_SEMANA_INICIO = "dd";
        FORMATO_GRAFICO_MES_INICIO = "MMM";
        FORMATO_GRAFICO_MES_FINAL = "MMM/yyyy";

        // Weekday names are replaced by the app's localized strings, so they follow the app
        // language, not the English defaults.
        DIA_SEMANA_DOMINGO = contextApp.getString(R.string.campo_dia_semana_domingo);
        DIA_SEMANA_SEGUNDA = contextApp.getString(R.string.campo_dia_semana_segunda);
        DIA_SEMANA_TERCA = contextApp.getString(R.string.campo_dia_semana_terca);
        DIA_SEMANA_QUARTA = contextApp.getString(R.string.campo_dia_semana_quarta);
        DIA_SEMANA_QUINTA = contextApp.getString(R.string.campo_dia_semana_quinta);
        DIA_SEMANA_SEXTA = contextApp.getString(R.string.campo_dia_semana_sexta);
        DIA_SEMANA_SABADO = contextApp.getString(R.string.campo_dia_semana_sabado);

        // The same study-type strings and color are set again by carregarTipoEstudos, called later
        // in this method.
        TIPO_ESTUDO_NAO_DEFINIDO = contextApp.getString(R.string.tipo_estudo_nao_definido);
        TIPO_ESTUDO_TODOS = contextApp.getString(R.string.tipo_estudo_todos);
        // The color int is written as hex and its first two characters, the alpha byte, dropped;
        // an opaque 0xFF336699 gives "ff336699" and then "#336699".
        String corNaoDefinido = Integer.toHexString(contextApp.getResources().getColor(R.color.itemNaoDefinido));
        TIPO_ESTUDO_COR_NAO_DEFINIDO = "#" + corNaoDefinido.substring(2, corNaoDefinido.length());

        REVISAO_SEQUENCIA_ABREVIADA = contextApp.getString(R.string.revisao_abrevicao);

        // Buscar ano atual
        atualizarAnoAtual(contextApp);

        // Carregar campos
        carregarPaginasLinhaTempo(contextApp);
        // Every page list is rebuilt here with titles in the current language, replacing any list
        // set earlier through a setter.
        carregarPaginasTempoEstudo(contextApp);
        carregarPaginasTipoEstudo(contextApp);
        carregarPaginasDesempenho(contextApp);
        carregarPaginasHistorico(contextApp);
        carregarTipoEstudos(contextApp);

        // The planning pages read PLANEJAMENTO_EXIBIR_DIARIO, which at this point still holds its
        // default or last fetched value; the Remote Config callback rebuilds them after a fetch.
        carregarPaginasPlanejamento(contextApp);

        // The alarm, difficulty and review lists are also built only from here, besides the lazy
        // getters of the last two.
        carregarAlarmeDuracoes(contextApp);

        carregarDificuldadesMateria(contextApp);

        carregarRevisoesQuantidade(contextApp);
        carregarRevisoesIntervalos(contextApp);

        carregarPaginasRevisao(contextApp);
    }

    // Firebase Remote Config
    private void setValoresPadraoFirebaseConfig(Context contextApp) {
        // Registers the values Remote Config returns before any fetch succeeds.
        Log.i("Admob", "AprovadoConfiguracao-setValoresPadraoFirebaseConfig");
        // Runs before the map is built, so the statics read below hold whatever they contain after
        // this call.
        AprovadoDadosDispositivo.getInstance().getRemoteConfigDefault(contextApp);

        // Remote Config
        HashMap<String, Object> remoteConfigDefaults = new HashMap<>();
        // Ads start muted with volume 0 until fetched values say otherwise; configurarAdsConfig
        // reads these two keys.
        remoteConfigDefaults.put("ads_mudo", true);
        remoteConfigDefaults.put("ads_volume", 0.0F);
        // The banner defaults come from the current static fields, so a value already stored there
        // becomes the default.
        remoteConfigDefaults.put("interstitial_quantidade_paginas_acessadas", AprovadoConfiguracao.BANNER_QUANTIDADE_PAGINAS_ACESSADAS);
        remoteConfigDefaults.put("interstitial_mostrar_salvar_atividade", AprovadoConfiguracao.BANNER_EXIBIR_AO_SALVAR_ATIVIDADE);
        // The daily planning default is a literal false, not the current static value.
        remoteConfigDefaults.put("planejamento_exibir_diario", false);
        // Anuncio
        remoteConfigDefaults.put("anuncio_pag_inicio_tipo_android", AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_INICIO_TIPO);
        remoteConfigDefaults.put("anuncio_pag_ativ_execucao_tipo_android", AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO);
        // Set asynchronously; reads made before it completes may not yet see these defaults.
        AprovadoConfiguracao.getInstance().remoteConfig.setDefaultsAsync(remoteConfigDefaults);
    }

    /**
     * Starts one fetch-and-activate and applies its values when it completes; the Activity is kept
     * for the callback.
     */
    public void configurarRemoteConfig(Activity contextApp) {
        // A call while a fetch is running or after one succeeded does nothing.
        if (!isCarregadoRemoteConfig) {
            Log.i("[Aprovado][Inicializar]", "configurarRemoteConfig");
            Log.i("Admob", "configurarRemoteConfig");
            // Set before the asynchronous call so a second call arriving while the fetch is in
            // flight does not start another.
            isCarregadoRemoteConfig = true;
            // The listener runs when the fetch ends, after this method has returned.
            AprovadoConfiguracao.getInstance().remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    // On success the activated values are copied into the statics that the rest of
                    // the app reads.
                    if (task.isSuccessful()) {
                        Log.i("Admob", "AprovadoConfiguracao-configurarRemoteConfig onSuccess");
                        // Remote Config returns whole numbers as long; the cast to int keeps
                        // values within the int range unchanged.
                        AprovadoConfiguracao.BANNER_QUANTIDADE_PAGINAS_ACESSADAS = (int) AprovadoConfiguracao.getInstance().remoteConfig.getLong("interstitial_quantidade_paginas_acessadas");
                        AprovadoConfiguracao.BANNER_EXIBIR_AO_SALVAR_ATIVIDADE = AprovadoConfiguracao.getInstance().remoteConfig.getBoolean("interstitial_mostrar_salvar_atividade");
                        AprovadoConfiguracao.PLANEJAMENTO_EXIBIR_DIARIO = AprovadoConfiguracao.getInstance().remoteConfig.getBoolean("planejamento_exibir_diario");

                        // ANUNCIO fields are written through the instance and then read
                        // statically, so they are static fields of AnuncioAplicacao.
                        AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_INICIO_TIPO = (int) AprovadoConfiguracao.getInstance().remoteConfig.getLong("anuncio_pag_inicio_tipo_android");
                        AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO = (int) AprovadoConfiguracao.getInstance().remoteConfig.getLong("anuncio_pag_ativ_execucao_tipo_android");
                        // Only types 1, 2 and 3 are kept; for example 0 or 4 becomes 1, while 2
                        // stays 2.
                        if (AnuncioAplicacao.ANUNCIO_PAGINA_INICIO_TIPO <= 0 || AnuncioAplicacao.ANUNCIO_PAGINA_INICIO_TIPO > 3) {
                            AnuncioAplicacao.ANUNCIO_PAGINA_INICIO_TIPO = 1;
                        }
                        if (AnuncioAplicacao.ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO <= 0 || AnuncioAplicacao.ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO > 3) {
                            AnuncioAplicacao.ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO = 1;
                        }

                        // Atualizar planejamento
                        AprovadoDadosDispositivo.getInstance().setRemoteConfigDefault(contextApp);
                        // Rebuilt because PLANEJAMENTO_EXIBIR_DIARIO may have changed, which adds
                        // or removes the daily tab and shifts every later position.
                        carregarPaginasPlanejamento(contextApp);
                    } else {
                        Log.i("Admob", "AprovadoConfiguracao-configurarRemoteConfig onFailure " + task.getException().getMessage());
                        // Clearing the flag lets the next configurarRemoteConfig call retry the
                        // fetch.
                        AprovadoConfiguracao.this.isCarregadoRemoteConfig = false;
                    }
                }
            });
        }
    }

    /**
     * Reads the active Remote Config values, which are the registered defaults (muted, volume 0)
     * until a fetch is activated.
     */
    public void configurarAdsConfig() {
        Log.i("Admob", "AprovadoConfiguracao-configurarAdsConfig");
        // When muted, the volume key is not read.
        if (AprovadoConfiguracao.getInstance().remoteConfig.getBoolean("ads_mudo")) {
            MobileAds.setAppMuted(true);
        } else {
            MobileAds.setAppMuted(false);
            // Remote Config returns a double; for example 0.5 sets ad volume to half.
            MobileAds.setAppVolume((float) AprovadoConfiguracao.getInstance().remoteConfig.getDouble("ads_volume"));
        }
    }

    /**
     * Configura a inicialização do Mobile Ads e do Remote Config.
     */
    public void inicializarMobileAdsERemoteConfig(Activity contextApp) {
        // Ads are set up before the Remote Config fetch starts; the fetch completes later in its
        // callback.
        AnuncioAplicacao.getInstance().carregarMobileAds(contextApp);
        AprovadoConfiguracao.getInstance().configurarRemoteConfig(contextApp);
    }

    /**
     * Takes the year from the ano_atual resource and never lets it fall below the current calendar
     * year.
     */
    private void atualizarAnoAtual(Context contextApp) {
        String anoAtualCampo = contextApp.getString(R.string.ano_atual);
        try {
            // A resource that does not parse is ignored and ANO_ATUAL keeps its earlier value.
            AprovadoConfiguracao.ANO_ATUAL = Integer.parseInt(anoAtualCampo);
        } catch (Exception ex) {
        }
        Calendar calendar = Calendar.getInstance();
        // Only raises the value: if the resource holds a year earlier than the device's current
        // year, the calendar year is used; a later resource year is kept.
        if (calendar.get(Calendar.YEAR) > AprovadoConfiguracao.ANO_ATUAL) {
            AprovadoConfiguracao.ANO_ATUAL = calendar.get(Calendar.YEAR);
        }
    }

    /**
     * Carrega a lista de funções de inicio da aplicação.
     *
     * @param context Context da aplicação.
     * @return Retorna a lista de funções de início da aplicação.
     */
    public ArrayList<ItemTexto> carregarFuncoesInicio(Context context) {
        // With no context the cached list is left as it is and null is returned.
        if (context == null) {
            return null;
        }
        // The cache is replaced on each call, so it reflects the preference saved at this moment.
        funcoesTelaInicio = new ArrayList<>();
        // The preference holds function ids in the user's chosen order; the entries are added in
        // that same order.
        ArrayList<Integer> funcoes = AprovadoDadosDispositivo.getInstance().getFuncoesTelaInicioPreferencia(context);
        if (funcoes != null && funcoes.size() != 0) {
            for (int i = 0; i < funcoes.size(); ++i) {
                int funcao = funcoes.get(i);
                // Unknown ids match no case and are skipped; a repeated id is added once per
                // occurrence.
                switch (funcao) {
                    case FUNCAO_ULTIMOS_7_DIAS:
                        funcoesTelaInicio.add(new ItemTexto(FUNCAO_ULTIMOS_7_DIAS, context.getString(R.string.inicio_titulo_ultimos_dias)));
                        break;
                    case FUNCAO_MATERIAS_MAIS_ESTUDADAS:
                        funcoesTelaInicio.add(new ItemTexto(FUNCAO_MATERIAS_MAIS_ESTUDADAS, context.getString(R.string.materias_mais_estudas)));
                        break;
                    case FUNCAO_CICLO_ESTUDOS:
                        funcoesTelaInicio.add(new ItemTexto(FUNCAO_CICLO_ESTUDOS, context.getString(R.string.cicloestudos)));
                        break;
                    case FUNCAO_REVISAO_ESTUDOS:
                        funcoesTelaInicio.add(new ItemTexto(FUNCAO_REVISAO_ESTUDOS, context.getString(R.string.revisao_estudos_plural)));
                        break;
                }
            }
        } else {
            // With no saved preference or an empty one, all four functions are shown in the order
            // of their ids.
            funcoesTelaInicio.add(new ItemTexto(FUNCAO_ULTIMOS_7_DIAS, context.getString(R.string.inicio_titulo_ultimos_dias)));
            funcoesTelaInicio.add(new ItemTexto(FUNCAO_MATERIAS_MAIS_ESTUDADAS, context.getString(R.string.materias_mais_estudas)));
            funcoesTelaInicio.add(new ItemTexto(FUNCAO_CICLO_ESTUDOS, context.getString(R.string.cicloestudos)));
            funcoesTelaInicio.add(new ItemTexto(FUNCAO_REVISAO_ESTUDOS, context.getString(R.string.revisao_estudos_plural)));
        }
        return funcoesTelaInicio;
    }

    /**
     * Saves only the ids of the given items, in their list order.
     */
    public void setFuncoesTelaInicio(ArrayList<ItemTexto> funcoesTela, Context contextApp) {
        if (funcoesTela != null) {
            ArrayList<Integer> listFuncaoPreferencia = new ArrayList<>();
            // Null items are skipped, so they leave no gap in the saved order.
            for (ItemTexto itemTexto : funcoesTela) {
                if (itemTexto != null) {
                    listFuncaoPreferencia.add(itemTexto.getId());
                }
            }
            // The cached funcoesTelaInicio is not updated here; carregarFuncoesInicio must run to
            // rebuild it from the saved order.
            AprovadoDadosDispositivo.getInstance().setFuncoesTelaInicioPreferencia(listFuncaoPreferencia, contextApp);
        }
    }

    /**
     * Loads the list on first use; if the context is null the cache stays null and the next call
     * tries again.
     */
    public ArrayList<ItemTexto> getFuncoesTelaInicio(Context contextApp) {
        if (funcoesTelaInicio == null) {
            funcoesTelaInicio = carregarFuncoesInicio(contextApp);
        }
        return funcoesTelaInicio;
    }

    public void carregarPaginasLinhaTempo(Context contextApp) {
        // Tab positions run 0 to 5, while the period codes are 1 day, 2 week, 3 month, 6 year, 5
        // total and 4 custom, so code order differs from tab order.
        paginasLinhaTempo = new ArrayList<>();
        PaginaPeriodo paginaPeriodoHoje = new PaginaPeriodo();
        paginaPeriodoHoje.setPosicaoPagina(0);
        paginaPeriodoHoje.setTipoPeriodo(1);
        paginaPeriodoHoje.setTitulo(contextApp.getString(R.string.periodo_dia));
        paginasLinhaTempo.add(paginaPeriodoHoje);

        PaginaPeriodo paginaPeriodoSemana = new PaginaPeriodo();
        paginaPeriodoSemana.setPosicaoPagina(1);
        paginaPeriodoSemana.setTipoPeriodo(2);
        paginaPeriodoSemana.setTitulo(contextApp.getString(R.string.periodo_semana));
        paginasLinhaTempo.add(paginaPeriodoSemana);

        PaginaPeriodo paginaPeriodoMes = new PaginaPeriodo();
        paginaPeriodoMes.setPosicaoPagina(2);
        paginaPeriodoMes.setTipoPeriodo(3);
        paginaPeriodoMes.setTitulo(contextApp.getString(R.string.periodo_mes));
        paginasLinhaTempo.add(paginaPeriodoMes);

        PaginaPeriodo paginaPeriodoAno = new PaginaPeriodo();
        paginaPeriodoAno.setPosicaoPagina(3);
        paginaPeriodoAno.setTipoPeriodo(6);
        paginaPeriodoAno.setTitulo(contextApp.getString(R.string.periodo_ano));
        paginasLinhaTempo.add(paginaPeriodoAno);

        PaginaPeriodo paginaPeriodoTotal = new PaginaPeriodo();
        paginaPeriodoTotal.setPosicaoPagina(4);
        paginaPeriodoTotal.setTipoPeriodo(5);
        paginaPeriodoTotal.setTitulo(contextApp.getString(R.string.periodo_total));
        paginasLinhaTempo.add(paginaPeriodoTotal);

        PaginaPeriodo paginaPeriodoCustomizado = new PaginaPeriodo();
        paginaPeriodoCustomizado.setPosicaoPagina(5);
        paginaPeriodoCustomizado.setTipoPeriodo(4);
        paginaPeriodoCustomizado.setTitulo(contextApp.getString(R.string.periodo_customizado));
        paginasLinhaTempo.add(paginaPeriodoCustomizado);

        new PaginaPeriodo();
    }

    /**
     * Returns the stored list itself, so changes made by a caller show in later calls.
     */
    public ArrayList<PaginaPeriodo> getPaginasLinhaTempo() {
        return getPaginasLinhaTempo(false);
    }

    public ArrayList<PaginaPeriodo> getPaginasLinhaTempo(boolean regerarId) {
        if (regerarId) {
            // The stored list is replaced by the one regerarIdTela returns, so later calls without
            // the flag return that list too.
            this.paginasLinhaTempo = PaginaPeriodo.regerarIdTela(paginasLinhaTempo);
        }
        return paginasLinhaTempo;
    }

    /**
     * The given list is kept until the next atualizarFormatoData call rebuilds it.
     */
    public void setPaginasLinhaTempo(ArrayList<PaginaPeriodo> paginasLinhaTempo) {
        this.paginasLinhaTempo = paginasLinhaTempo;
    }

    /**
     * Same six tabs and codes as the timeline pages, kept as a separate list so each screen can
     * regenerate ids on its own.
     */
    public void carregarPaginasTempoEstudo(Context contextApp) {
        paginasTempoEstudo = new ArrayList<>();
        PaginaPeriodo paginaPeriodoHoje = new PaginaPeriodo();
        paginaPeriodoHoje.setPosicaoPagina(0);
        paginaPeriodoHoje.setTipoPeriodo(1);
        paginaPeriodoHoje.setTitulo(contextApp.getString(R.string.periodo_dia));
        paginasTempoEstudo.add(paginaPeriodoHoje);

        PaginaPeriodo paginaPeriodoSemana = new PaginaPeriodo();
        paginaPeriodoSemana.setPosicaoPagina(1);
        paginaPeriodoSemana.setTipoPeriodo(2);
        paginaPeriodoSemana.setTitulo(contextApp.getString(R.string.periodo_semana));
        paginasTempoEstudo.add(paginaPeriodoSemana);

        PaginaPeriodo paginaPeriodoMes = new PaginaPeriodo();
        paginaPeriodoMes.setPosicaoPagina(2);
        paginaPeriodoMes.setTipoPeriodo(3);
        paginaPeriodoMes.setTitulo(contextApp.getString(R.string.periodo_mes));
        paginasTempoEstudo.add(paginaPeriodoMes);

        PaginaPeriodo paginaPeriodoAno = new PaginaPeriodo();
        paginaPeriodoAno.setPosicaoPagina(3);
        paginaPeriodoAno.setTipoPeriodo(6);
        paginaPeriodoAno.setTitulo(contextApp.getString(R.string.periodo_ano));
        paginasTempoEstudo.add(paginaPeriodoAno);

        PaginaPeriodo paginaPeriodoTotal = new PaginaPeriodo();
        paginaPeriodoTotal.setPosicaoPagina(4);
        paginaPeriodoTotal.setTipoPeriodo(5);
        paginaPeriodoTotal.setTitulo(contextApp.getString(R.string.periodo_total));
        paginasTempoEstudo.add(paginaPeriodoTotal);

        PaginaPeriodo paginaPeriodoCustomizado = new PaginaPeriodo();
        paginaPeriodoCustomizado.setPosicaoPagina(5);
        paginaPeriodoCustomizado.setTipoPeriodo(4);
        paginaPeriodoCustomizado.setTitulo(contextApp.getString(R.string.periodo_customizado));
        paginasTempoEstudo.add(paginaPeriodoCustomizado);

        new PaginaPeriodo();
    }

    public ArrayList<PaginaPeriodo> getPaginasTempoEstudo() {
        return getPaginasTempoEstudo(false);
    }

    public ArrayList<PaginaPeriodo> getPaginasTempoEstudo(boolean regerarId) {
        if (regerarId) {
            this.paginasTempoEstudo = PaginaPeriodo.regerarIdTela(paginasTempoEstudo);
        }
        return paginasTempoEstudo;
    }

    public void setPaginasTempoEstudo(ArrayList<PaginaPeriodo> paginasTempoEstudo) {
        this.paginasTempoEstudo = paginasTempoEstudo;
    }

    /**
     * Same six periods as the timeline pages, but positions are 0, 1, 2, 4, 5 and 6, with no tab
     * at 3.
     */
    public void carregarPaginasTipoEstudo(Context contextApp) {
        paginasTipoEstudo = new ArrayList<>();
        PaginaPeriodo paginaPeriodoHoje = new PaginaPeriodo();
        paginaPeriodoHoje.setPosicaoPagina(0);
        paginaPeriodoHoje.setTipoPeriodo(1);
        paginaPeriodoHoje.setTitulo(contextApp.getString(R.string.periodo_dia));
        paginasTipoEstudo.add(paginaPeriodoHoje);

        PaginaPeriodo paginaPeriodoSemana = new PaginaPeriodo();
        paginaPeriodoSemana.setPosicaoPagina(1);
        paginaPeriodoSemana.setTipoPeriodo(2);
        paginaPeriodoSemana.setTitulo(contextApp.getString(R.string.periodo_semana));
        paginasTipoEstudo.add(paginaPeriodoSemana);

        PaginaPeriodo paginaPeriodoMes = new PaginaPeriodo();
        paginaPeriodoMes.setPosicaoPagina(2);
        paginaPeriodoMes.setTipoPeriodo(3);
        paginaPeriodoMes.setTitulo(contextApp.getString(R.string.periodo_mes));
        paginasTipoEstudo.add(paginaPeriodoMes);

        PaginaPeriodo paginaPeriodoAno = new PaginaPeriodo();
        paginaPeriodoAno.setPosicaoPagina(4);
        paginaPeriodoAno.setTipoPeriodo(6);
        paginaPeriodoAno.setTitulo(contextApp.getString(R.string.periodo_ano));
        paginasTipoEstudo.add(paginaPeriodoAno);

        PaginaPeriodo paginaPeriodoTotal = new PaginaPeriodo();
        paginaPeriodoTotal.setPosicaoPagina(5);
        paginaPeriodoTotal.setTipoPeriodo(5);
        paginaPeriodoTotal.setTitulo(contextApp.getString(R.string.periodo_total));
        paginasTipoEstudo.add(paginaPeriodoTotal);

        PaginaPeriodo paginaPeriodoCustomizado = new PaginaPeriodo();
        paginaPeriodoCustomizado.setPosicaoPagina(6);
        paginaPeriodoCustomizado.setTipoPeriodo(4);
        paginaPeriodoCustomizado.setTitulo(contextApp.getString(R.string.periodo_customizado));
        paginasTipoEstudo.add(paginaPeriodoCustomizado);

        new PaginaPeriodo();
    }

    public ArrayList<PaginaPeriodo> getPaginasTipoEstudo() {
        return getPaginasTipoEstudo(false);
    }

    public ArrayList<PaginaPeriodo> getPaginasTipoEstudo(boolean regerarId) {
        if (regerarId) {
            this.paginasTipoEstudo = PaginaPeriodo.regerarIdTela(paginasTipoEstudo);
        }
        return paginasTipoEstudo;
    }

    public void setPaginasTipoEstudo(ArrayList<PaginaPeriodo> paginasTipoEstudo) {
        this.paginasTipoEstudo = paginasTipoEstudo;
    }

    /**
     * Same six tabs, positions 0 to 5, as the timeline pages.
     */
    public void carregarPaginasDesempenho(Context contextApp) {
        paginasDesempenho = new ArrayList<>();
        PaginaPeriodo paginaPeriodoHoje = new PaginaPeriodo();
        paginaPeriodoHoje.setPosicaoPagina(0);
        paginaPeriodoHoje.setTipoPeriodo(1);
        paginaPeriodoHoje.setTitulo(contextApp.getString(R.string.periodo_dia));
        paginasDesempenho.add(paginaPeriodoHoje);

        PaginaPeriodo paginaPeriodoSemana = new PaginaPeriodo();
        paginaPeriodoSemana.setPosicaoPagina(1);
        paginaPeriodoSemana.setTipoPeriodo(2);
        paginaPeriodoSemana.setTitulo(contextApp.getString(R.string.periodo_semana));
        paginasDesempenho.add(paginaPeriodoSemana);

        PaginaPeriodo paginaPeriodoMes = new PaginaPeriodo();
        paginaPeriodoMes.setPosicaoPagina(2);
        paginaPeriodoMes.setTipoPeriodo(3);
        paginaPeriodoMes.setTitulo(contextApp.getString(R.string.periodo_mes));
        paginasDesempenho.add(paginaPeriodoMes);

        PaginaPeriodo paginaPeriodoAno = new PaginaPeriodo();
        paginaPeriodoAno.setPosicaoPagina(3);
        paginaPeriodoAno.setTipoPeriodo(6);
        paginaPeriodoAno.setTitulo(contextApp.getString(R.string.periodo_ano));
        paginasDesempenho.add(paginaPeriodoAno);

        PaginaPeriodo paginaPeriodoTotal = new PaginaPeriodo();
        paginaPeriodoTotal.setPosicaoPagina(4);
        paginaPeriodoTotal.setTipoPeriodo(5);
        paginaPeriodoTotal.setTitulo(contextApp.getString(R.string.periodo_total));
        paginasDesempenho.add(paginaPeriodoTotal);

        PaginaPeriodo paginaPeriodoCustomizado = new PaginaPeriodo();
        paginaPeriodoCustomizado.setPosicaoPagina(5);
        paginaPeriodoCustomizado.setTipoPeriodo(4);
        paginaPeriodoCustomizado.setTitulo(contextApp.getString(R.string.periodo_customizado));
        paginasDesempenho.add(paginaPeriodoCustomizado);

        new PaginaPeriodo();
    }

    public ArrayList<PaginaPeriodo> getPaginasDesempenho() {
        return getPaginasDesempenho(false);
    }

    public ArrayList<PaginaPeriodo> getPaginasDesempenho(boolean regerarId) {
        if (regerarId) {
            this.paginasDesempenho = PaginaPeriodo.regerarIdTela(paginasDesempenho);
        }
        return paginasDesempenho;
    }

    public void setPaginasDesempenho(ArrayList<PaginaPeriodo> paginasDesempenho) {
        this.paginasDesempenho = paginasDesempenho;
    }

    /**
     * Five tabs with no year page; total takes position 3 and custom position 4.
     */
    public void carregarPaginasHistorico(Context contextApp) {
        paginasHistorico = new ArrayList<>();
        PaginaPeriodo paginaPeriodoHoje = new PaginaPeriodo();
        paginaPeriodoHoje.setPosicaoPagina(0);
        paginaPeriodoHoje.setTipoPeriodo(1);
        paginaPeriodoHoje.setTitulo(contextApp.getString(R.string.periodo_dia));
        paginasHistorico.add(paginaPeriodoHoje);

        PaginaPeriodo paginaPeriodoSemana = new PaginaPeriodo();
        paginaPeriodoSemana.setPosicaoPagina(1);
        paginaPeriodoSemana.setTipoPeriodo(2);
        paginaPeriodoSemana.setTitulo(contextApp.getString(R.string.periodo_semana));
        paginasHistorico.add(paginaPeriodoSemana);

        PaginaPeriodo paginaPeriodoMes = new PaginaPeriodo();
        paginaPeriodoMes.setPosicaoPagina(2);
        paginaPeriodoMes.setTipoPeriodo(3);
        paginaPeriodoMes.setTitulo(contextApp.getString(R.string.periodo_mes));
        paginasHistorico.add(paginaPeriodoMes);

        // Period code 5 is total, placed right after the month tab.
        PaginaPeriodo paginaPeriodoTotal = new PaginaPeriodo();
        paginaPeriodoTotal.setPosicaoPagina(3);
        paginaPeriodoTotal.setTipoPeriodo(5);
        paginaPeriodoTotal.setTitulo(contextApp.getString(R.string.periodo_total));
        paginasHistorico.add(paginaPeriodoTotal);

        PaginaPeriodo paginaPeriodoCustomizado = new PaginaPeriodo();
        paginaPeriodoCustomizado.setPosicaoPagina(4);
        paginaPeriodoCustomizado.setTipoPeriodo(4);
        paginaPeriodoCustomizado.setTitulo(contextApp.getString(R.string.periodo_customizado));
        paginasHistorico.add(paginaPeriodoCustomizado);

        new PaginaPeriodo();
    }

    public ArrayList<PaginaPeriodo> getPaginasHistorico() {
        return getPaginasHistorico(false);
    }

    public ArrayList<PaginaPeriodo> getPaginasHistorico(boolean regerarId) {
        if (regerarId) {
            this.paginasHistorico = PaginaPeriodo.regerarIdTela(paginasHistorico);
        }
        return paginasHistorico;
    }

    public void setPaginasHistorico(ArrayList<PaginaPeriodo> paginasHistorico) {
        this.paginasHistorico = paginasHistorico;
    }

    /**
     * Builds the planning tabs, where the daily tab is present only when
     * PLANEJAMENTO_EXIBIR_DIARIO is true.
     */
    public void carregarPaginasPlanejamento(Context contextApp) {
        paginasPlanejamento = new ArrayList<>();

        PaginaPeriodo paginaPeriodoPlan = new PaginaPeriodo();
        // Planejamento diário (hoje)
        int addTab = 0;
        // With the flag on, day takes position 0 and addTab becomes 1, so week is at 1 and custom
        // at 5; with it off, week starts at 0 and custom is at 4.
        if (AprovadoConfiguracao.getInstance().PLANEJAMENTO_EXIBIR_DIARIO) {
            paginaPeriodoPlan.setPosicaoPagina(addTab);
            paginaPeriodoPlan.setTipoPeriodo(1);
            paginaPeriodoPlan.setTitulo(contextApp.getString(R.string.periodo_dia));
            paginasPlanejamento.add(paginaPeriodoPlan);
            // A new object is needed because the one above was already added; the week page reuses
            // this variable.
            paginaPeriodoPlan = new PaginaPeriodo();
            addTab = 1;
        }

        paginaPeriodoPlan.setPosicaoPagina(addTab);
        paginaPeriodoPlan.setTipoPeriodo(2);
        paginaPeriodoPlan.setTitulo(contextApp.getString(R.string.periodo_semana));
        paginasPlanejamento.add(paginaPeriodoPlan);

        PaginaPeriodo paginaPeriodoMes = new PaginaPeriodo();
        paginaPeriodoMes.setPosicaoPagina(addTab + 1);
        paginaPeriodoMes.setTipoPeriodo(3);
        paginaPeriodoMes.setTitulo(contextApp.getString(R.string.periodo_mes));
        paginasPlanejamento.add(paginaPeriodoMes);

        PaginaPeriodo paginaPeriodoAno = new PaginaPeriodo();
        paginaPeriodoAno.setPosicaoPagina(addTab + 2);
        paginaPeriodoAno.setTipoPeriodo(6);
        paginaPeriodoAno.setTitulo(contextApp.getString(R.string.periodo_ano));
        paginasPlanejamento.add(paginaPeriodoAno);

        PaginaPeriodo paginaPeriodoTotal = new PaginaPeriodo();
        paginaPeriodoTotal.setPosicaoPagina(addTab + 3);
        paginaPeriodoTotal.setTipoPeriodo(5);
        paginaPeriodoTotal.setTitulo(contextApp.getString(R.string.periodo_total));
        paginasPlanejamento.add(paginaPeriodoTotal);

        PaginaPeriodo paginaPeriodoCustomizado = new PaginaPeriodo();
        paginaPeriodoCustomizado.setPosicaoPagina(addTab + 4);
        paginaPeriodoCustomizado.setTipoPeriodo(4);
        paginaPeriodoCustomizado.setTitulo(contextApp.getString(R.string.periodo_customizado));
        paginasPlanejamento.add(paginaPeriodoCustomizado);

        new PaginaPeriodo();
    }

    public ArrayList<PaginaPeriodo> getPaginasPlanejamento() {
        return getPaginasPlanejamento(false);
    }

    public ArrayList<PaginaPeriodo> getPaginasPlanejamento(boolean regerarId) {
        if (regerarId) {
            this.paginasPlanejamento = PaginaPeriodo.regerarIdTela(paginasPlanejamento);
        }
        return paginasPlanejamento;
    }

    public void setPaginasPlanejamento(ArrayList<PaginaPeriodo> paginasPlanejamento) {
        this.paginasPlanejamento = paginasPlanejamento;
    }

    /**
     * Review tabs use their own codes 7, 8 and 9 for pending, scheduled and completed, at
     * positions 0, 1 and 2.
     */
    public void carregarPaginasRevisao(Context contextApp) {
        paginasRevisao = new ArrayList<>();

        PaginaPeriodo paginaPeriodoRevisao = new PaginaPeriodo();
       paginaPeriodoRevisao.setPosicaoPagina(0);
        paginaPeriodoRevisao.setTipoPeriodo(7);
        paginaPeriodoRevisao.setTitulo(contextApp.getString(R.string.revisao_pendente));
        paginasRevisao.add(paginaPeriodoRevisao);

        paginaPeriodoRevisao = new PaginaPeriodo();
        paginaPeriodoRevisao.setPosicaoPagina(1);
        paginaPeriodoRevisao.setTipoPeriodo(8);
        paginaPeriodoRevisao.setTitulo(contextApp.getString(R.string.revisao_agendada));
        paginasRevisao.add(paginaPeriodoRevisao);

        paginaPeriodoRevisao = new PaginaPeriodo();
        paginaPeriodoRevisao.setPosicaoPagina(2);
        paginaPeriodoRevisao.setTipoPeriodo(9);
        paginaPeriodoRevisao.setTitulo(contextApp.getString(R.string.revisao_concluida));
        paginasRevisao.add(paginaPeriodoRevisao);
    }

    public ArrayList<PaginaPeriodo> getPaginasRevisao() {
        return getPaginasRevisao(false);
    }

    public ArrayList<PaginaPeriodo> getPaginasRevisao(boolean regerarId) {
        if (regerarId) {
            this.paginasRevisao = PaginaPeriodo.regerarIdTela(paginasRevisao);
        }
        return paginasRevisao;
    }

    public void setPaginasRevisao(ArrayList<PaginaPeriodo> paginas) {
        this.paginasRevisao = paginas;
    }

    /**
     * Carrega os produtos in-app padrão.
     *
     * @return Retorna um vetor com os produtos in-app padrão.
     */
    public ArrayList<ProdutoInApp> carregarProdutosPadrao() {
        // Returns a new list on every call with three products; only the Android
        // exercise-registration id is used.
        ArrayList<ProdutoInApp> produtos = new ArrayList<>();
        produtos.add(new ProdutoInApp(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID));
        produtos.add(new ProdutoInApp(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS));
        produtos.add(new ProdutoInApp(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS));
        return produtos;
    }

    public void carregarTipoEstudos(Context contextApp) {
        // With no context, neither the study-type strings nor the list change.
        if (contextApp != null) {
            AprovadoConfiguracao.TIPO_ESTUDO_NAO_DEFINIDO = contextApp.getString(R.string.tipo_estudo_nao_definido);
            AprovadoConfiguracao.TIPO_ESTUDO_TODOS = contextApp.getString(R.string.tipo_estudo_todos);
            String corNaoDefinido = Integer.toHexString(contextApp.getResources().getColor(R.color.itemNaoDefinido));
            AprovadoConfiguracao.TIPO_ESTUDO_COR_NAO_DEFINIDO = "#" + corNaoDefinido.substring(2, corNaoDefinido.length());
            // The three arrays are read as parallel lists; entry i of each describes one study
            // type.
            String[] tiposEstudos = contextApp.getResources().getStringArray(R.array.tipos_estudos);
            String[] tiposEstudosChaves = contextApp.getResources().getStringArray(R.array.tipos_estudos_chaves);
            String[] tiposEstudosCores = contextApp.getResources().getStringArray(R.array.tipos_estudos_cores);
            tipoEstudos = new ArrayList<>();
            // The first entry always has a null key and the "not defined" name and color.
            tipoEstudos.add(new TipoEstudo(null, AprovadoConfiguracao.TIPO_ESTUDO_NAO_DEFINIDO, AprovadoConfiguracao.TIPO_ESTUDO_COR_NAO_DEFINIDO));
            // The loop is bounded by the keys array, so the names and colors arrays must have at
            // least as many entries.
            for (int i = 0; i < tiposEstudosChaves.length; ++i) {
                tipoEstudos.add(new TipoEstudo(tiposEstudosChaves[i], tiposEstudos[i], tiposEstudosCores[i]));
            }
        }
    }

    /**
     * Builds a new list on each call for filters, without touching tipoEstudos.
     */
    public List<TipoEstudo> getTipoEstudosFiltro(Context contextApp) {
        if (contextApp == null) {
            return null;
        }
        String[] tiposEstudos = contextApp.getResources().getStringArray(R.array.tipos_estudos);
        String[] tiposEstudosChaves = contextApp.getResources().getStringArray(R.array.tipos_estudos_chaves);
        String[] tiposEstudosCores = contextApp.getResources().getStringArray(R.array.tipos_estudos_cores);
        ArrayList<TipoEstudo> grupoTipoEstudos = new ArrayList<>();
        // The "all" entry has a null key and the "not defined" color; it uses the static strings,
        // which are empty until they are loaded from resources.
        grupoTipoEstudos.add(new TipoEstudo(null, AprovadoConfiguracao.TIPO_ESTUDO_TODOS, AprovadoConfiguracao.TIPO_ESTUDO_COR_NAO_DEFINIDO));
        // The "not defined" entry gets key FILTRO_NAO_DEFINIDO ("-1"), unlike the null key used in
        // tipoEstudos.
        grupoTipoEstudos.add(new TipoEstudo(AprovadoConfiguracao.FILTRO_NAO_DEFINIDO, AprovadoConfiguracao.TIPO_ESTUDO_NAO_DEFINIDO, AprovadoConfiguracao.TIPO_ESTUDO_COR_NAO_DEFINIDO));
        for (int i = 0; i < tiposEstudosChaves.length; ++i) {
            grupoTipoEstudos.add(new TipoEstudo(tiposEstudosChaves[i], tiposEstudos[i], tiposEstudosCores[i]));
        }
        return grupoTipoEstudos;
    }

    /**
     * Returns the stored list, or null if carregarTipoEstudos has not run with a context.
     */
    public List<TipoEstudo> getTipoEstudos() {
        return tipoEstudos;
    }

    private void setTipoEstudos(List<TipoEstudo> tipoEstudos) {
        this.tipoEstudos = tipoEstudos;
    }

    /**
     * Builds three entries using the difficulty ids from MateriaPlanejamento, in easy, medium,
     * hard order.
     */
    private void carregarDificuldadesMateria(Context contextApp) {
        if (contextApp == null) {
            return;
        }

        dificuldades = new ArrayList<>();
        dificuldades.add(new ItemTexto(MateriaPlanejamento.DIFICULDADE_MATERIA_FACIL, contextApp.getString(R.string.planejamento_materia_dificuldade_facil)));
        dificuldades.add(new ItemTexto(MateriaPlanejamento.DIFICULDADE_MATERIA_MEDIA, contextApp.getString(R.string.planejamento_materia_dificuldade_media)));
        dificuldades.add(new ItemTexto(MateriaPlanejamento.DIFICULDADE_MATERIA_DIFICIL, contextApp.getString(R.string.planejamento_materia_dificuldade_dificil)));
    }

    /**
     * Loads on first use with the application context, when atualizarFormatoData has not built the
     * list yet.
     */
    public ArrayList<ItemTexto> getDificuldadesMateria() {
        if (dificuldades == null) {
            carregarDificuldadesMateria(AprovadoAplicacao.getInstance().getContextApp());
        }
        return dificuldades;
    }

    /**
     * Loads on first use; a null context leaves the list null, and it is tried again on the next
     * call.
     */
    public ArrayList<ItemTexto> getRevisoesQuantidades(Context context) {
        if (revisoesQuantidades == null) {
            carregarRevisoesQuantidade(context);
        }
        return revisoesQuantidades;
    }

    private void carregarRevisoesQuantidade(Context context) {
        if (context != null) {
            revisoesQuantidades = new ArrayList<>();
            // Items 1 to LIMITE_REVISOES_QUANTIDADE_DIA_SEMANA, each with its number as id and a
            // plural label, for example id 1 with the singular form.
            for (int i = 1; i <= AprovadoConfiguracao.LIMITE_REVISOES_QUANTIDADE_DIA_SEMANA; i++) {
                revisoesQuantidades.add(new ItemTexto(i, context.getResources().getQuantityString(R.plurals.revisao_quantidade, i, i)));
            }
        }
    }

    /**
     * Unlike the quantity list, an empty list is also reloaded here.
     */
    public ArrayList<ItemTexto> getRevisoesIntervalos(Context context) {
        if (revisoesIntervalos == null || revisoesIntervalos.size() == 0) {
            carregarRevisoesIntervalos(context);
        }
        return revisoesIntervalos;
    }

    private void carregarRevisoesIntervalos(Context context) {
        if (context != null) {
            revisoesIntervalos = new ArrayList<>();
            // Items 1 to LIMITE_REVISOES_INTERVALO_SEMANA_DIA_SEMANA, labelled with the plural
            // week string for each number.
            for (int i = 1; i <= AprovadoConfiguracao.LIMITE_REVISOES_INTERVALO_SEMANA_DIA_SEMANA; i++) {
                revisoesIntervalos.add(new ItemTexto(i, context.getResources().getQuantityString(R.plurals.campo_semanas, i, i)));
            }
        }
    }

    /**
     * Returns a new list on every call, so a caller can change it without affecting later
     * defaults; the values are 1, 7 and 28.
     */
    public ArrayList<Integer> buscarRevisaoPeriodicaPadrao() {
        ArrayList<Integer> dias = new ArrayList<>();
        dias.add(1);
        dias.add(7);
        dias.add(28);
        return dias;
    }

    /**
     * A new one-element list holding 6 on every call.
     */
    public ArrayList<Integer> buscarRevisaoSemanalPadrao() {
        ArrayList<Integer> dias = new ArrayList<>();
        dias.add(6);
        return dias;
    }

    /**
     * Builds thirteen choices; the first has a null duration for "not defined", and the rest rise
     * from 15 minutes to 3 hours.
     */
    private void carregarAlarmeDuracoes(Context contextApp) {
        if (contextApp == null) {
            return;
        }

        alarmeDuracoes = new ArrayList<>();
        // The string keys are fixed ids for each choice, separate from the localized labels.
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_NAO_DEFINIDO", contextApp.getString(R.string.alarme_nao_definido), null));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_15_MINUTOS", contextApp.getString(R.string.alarme_duracao_15min), new Duracao(0, 15, 0)));
        // Pomodoro
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_1_POMODORO", contextApp.getString(R.string.alarme_duracao_1_pomodoro), new Duracao(0, 25, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_30_MINUTOS", contextApp.getString(R.string.alarme_duracao_30min), new Duracao(0, 30, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_45_MINUTOS", contextApp.getString(R.string.alarme_duracao_45min), new Duracao(0, 45, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_50_MINUTOS", contextApp.getString(R.string.alarme_duracao_50min), new Duracao(0, 50, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_1_HORA", contextApp.getString(R.string.alarme_duracao_1h), new Duracao(1, 0, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_1_HORA_15_MINUTOS", contextApp.getString(R.string.alarme_duracao_1h_15m), new Duracao(1, 15, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_1_HORA_30_MINUTOS", contextApp.getString(R.string.alarme_duracao_1h_30m), new Duracao(1, 30, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_1_HORA_40_MINUTOS", contextApp.getString(R.string.alarme_duracao_1h_40m), new Duracao(1, 40, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_2_HORAS", contextApp.getString(R.string.alarme_duracao_2h), new Duracao(2, 0, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_2_HORAS_30_MINUTOS", contextApp.getString(R.string.alarme_duracao_2h_30m), new Duracao(2, 30, 0)));
        alarmeDuracoes.add(new AlarmeDuracao("ALARME_3_HORAS", contextApp.getString(R.string.alarme_duracao_3h), new Duracao(3, 0, 0)));
    }

    /**
     * Returns null until carregarAlarmeDuracoes has run from atualizarFormatoData with a context.
     */
    public ArrayList<AlarmeDuracao> getAlarmeDuracoes() {
        return this.alarmeDuracoes;
    }

    /**
     * Compares the idioma resource, lowercased, to "pt"; the context must not be null.
     */
    public boolean isPortugues(Context context) {
        return context.getString(R.string.idioma).toLowerCase().equals("pt");
    }
}

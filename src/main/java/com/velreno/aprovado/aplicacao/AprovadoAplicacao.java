/*
 * Keeps the app-wide state in one lazily created singleton. That state covers shared flags for
 * sync, data download and logout, in-memory objects handed between screens, and cached copies of
 * values that AprovadoDadosDispositivo stores on the device. Startup runs iniciarAplicacao, which
 * migrates stored values, loads the general settings and then the user; the user load may start
 * the purchase query or schedule the daily review notification. Sync first validates pending
 * purchase orders, then either downloads updated server data or uploads unsynced records. It does
 * so through tasks whose callbacks, sincronizarRetorno and atualizarDadosRetorno, clear the
 * in-progress flags. Several getters read a value from the device store once and reuse it, while
 * the matching setters write the store and the field together.
 */
package com.velreno.aprovado.aplicacao;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.models.business.AprovadoBus;
import com.velreno.aprovado.models.business.MigracaoBus;
import com.velreno.aprovado.models.business.SincronizacaoBus;
import com.velreno.aprovado.models.business.UsuarioBus;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Horario;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.ListaFiltroRevisao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.PedidoCompra;
import com.velreno.aprovado.models.entities.Planejamento;
import com.velreno.aprovado.models.entities.RegistroExercicio;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.AlarmeNovoManager;
import com.velreno.aprovado.service.RevisaoNotificacaoAlarmManager;
import com.velreno.aprovado.service.inappbilling.InAppBillingUtilitario;
import com.velreno.aprovado.service.inappbilling.LiberarProdutoResponseListener;
import com.velreno.aprovado.service.inappbilling.ProdutoInApp;
import com.velreno.aprovado.service.ws.GCMAtualizarRegistroTask;
import com.velreno.aprovado.service.ws.LiberarCompraTask;
import com.velreno.aprovado.service.ws.ListarDadosAtualizadosTask;
import com.velreno.aprovado.service.ws.ObterComprasTask;
import com.velreno.aprovado.service.ws.SincronizacaoTask;
import com.velreno.aprovado.service.ws.UsuarioDesassociarTask;
import com.velreno.aprovado.service.ws.ValidarCompraTask;
import com.velreno.aprovado.service.ws.entities.GCMRegistro;
import com.velreno.aprovado.service.ws.entities.IdsServidor;
import com.velreno.aprovado.service.ws.entities.ListarDadosAtualizados;
import com.velreno.aprovado.service.ws.entities.ListarDadosAtualizadosRetorno;
import com.velreno.aprovado.service.ws.entities.PedidoCompraServidor;
import com.velreno.aprovado.service.ws.entities.Sincronizacao;
import com.velreno.aprovado.service.ws.entities.SincronizacaoRetorno;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Instances are obtained only through getInstance, since the constructor is private; the public
 * static fields below are shared state that any class can read or change directly.
 */
public class AprovadoAplicacao
{

    /**
     * Created on the first getInstance call and never replaced afterwards by this class.
     */
    private static AprovadoAplicacao _instance;
    /**
     * Replaced in iniciarAplicacao by the version label and version number read from string
     * resources, so this literal is only seen before startup runs.
     */
    public static String VERSAO = "2.7.9";
    /**
     * Replaced in iniciarAplicacao by the server address read from string resources.
     */
    public static String URL_SERVIDOR = "https://www.servidor.example/service";

    //-----------------------------------------------------------------------------------------------------------------------
    //-------------Chave de UID em cada fragmento para acessar os mesmos-------------------------------------------------
    //-------------------Usado, por exemplo, na funcionalidade de Filtro---------------------------------------------------
    public static final String ACOMPANHAMENTO_DESEMPENHO_PAGINA = "AcompanhamentoDesempenhoPaginaAprovadoAplicacao";
    public static final String ACOMPANHAMENTO_LINHA_TEMPO_PAGINA = "AcompanhamentoLinhaTempoPaginaAprovadoAplicacao";
    public static final String ACOMPANHAMENTO_TEMPO_ESTUDO_PAGINA = "AcompanhamentoTempoEstudoPaginaAprovadoAplicacao";
    public static final String ACOMPANHAMENTO_TIPO_ESTUDO_PAGINA = "AcompanhamentoTipoEstudoPaginaAprovadoAplicacao";
    public static final String HISTORICO_PAGINA = "HistoricoPaginaAprovadoAplicacao";
    public static final String REGISTRO_EXERCICIO_SELECIONADO = "RegistroExercicioAprovadoAplicacao";
    public static final String PLANEJAMENTO_PAGINA = "PlanejamentoPaginaAprovadoAplicacao";
    public static final String REVISAO_ESTUDOS_PAGINA = "RevisaoEstudosPaginaAprovadoAplicacao";
    //-----------------------------------------------------------------------------------------------------------------------
    //-----------------Chave da aplicação para recebimentos de informacoes em Intents-------------------------------------------------------------------
    public static final String ATIVIDADE_SELECIONADA = "AtividadeSelecionadaAprovadoAplicacao";
    public static final String AGENDAMENTO_SELECIONADO = "AgendamentoSelecionadoAprovadoAplicacao";
    public static final String REVISAO_AGENDADA_SELECIONADA = "RevisaoAgendadaSelecionadaAprovadoAplicacao";
    public static final String MATERIA_SELECIONADA = "MateriaSelecionadaAprovadoAplicacao";
    public static final String RETORNAR_VALOR = "RetornarValorAprovadoAplicacao";
    //-----------------Chaves de DIALOGS----------------------------------
    public static final String DIALOG_ATIVA = "DIALOG_ATIVA";
    public static final String ALARME_DESLIGAR = "ALARME_DESLIGAR";

    /**
     * Dialog identifiers run from 1 to 21 with no value repeated; a new dialog needs an unused
     * number so callers can tell them apart.
     */
    public static final int DIALOG_DATA_INICIO = 1;
    public static final int DIALOG_HORA_INICIO = 2;
    public static final int DIALOG_DURACAO = 3;
    public static final int DIALOG_ALARME_HORA = 4;
    public static final int DIALOG_ALARME_DEFINIR = 5;
    public static final int DIALOG_DATA_ANIVERSARIO = 6;
    public static final int DIALOG_ALARME_MUSICA = 7;
    public static final int DIALOG_ALARME_EM_EXECUCAO = 8;
    public static final int DIALOG_NOTIFICACAO_MUSICA = 9;
    public static final int DIALOG_PERFIL_ALTERAR_SENHA = 10;
    public static final int DIALOG_PERFIL_ESQUECI_SENHA = 11;
    public static final int DIALOG_PERMISSION_WRITE_STORAGE = 12;
    public static final int DIALOG_PERMISSION_READ_PHONE_STATE = 13;
    public static final int DIALOG_PERMISSOES_APLICATIVOS = 14;
    public static final int DIALOG_DATA_FINAL = 15;
    public static final int DIALOG_MATERIA_HORAS = 16;
    public static final int DIALOG_MATERIA_DIFICULDADE = 17;
    public static final int DIALOG_REVISAO_IGNORAR = 18;
    public static final int DIALOG_BOTOES_OPCOES = 19;
    public static final int DIALOG_CONFIGURACAO_HORARIO_REVISAO = 20;
    public static final int DIALOG_PERMISSION_POST_NOTIFICATION = 21;

    /**
     * NOTIFICACAO_REVISAO_ID is the id agendarNotificacaoRevisao passes when it cancels the review
     * notification for a user without the review product.
     */
    public static int NOTIFICACAO_ALARME_ID = 1;
    public static int NOTIFICACAO_REVISAO_ID = 2;
    //------------------------------------------------------------------------------------------

    //Filtros usados nos fragmentos que tem filtro
    public static ListaFiltro filtroDesempenho;
    /**
     * Every filter field here is set back to null by limparValoresAplicacao, so each filtered page
     * starts without a filter after a reset or a logout.
     */
    public static ListaFiltro filtroLinhaTempo;
    public static ListaFiltro filtroTempoEstudo;
    public static ListaFiltro filtroTipoEstudo;
    public static ListaFiltro filtroHistorico;
    public static ListaFiltro filtroRegistroExercicio;
    public static ListaFiltro filtroPlanejamento;
    public static ListaFiltroRevisao filtroRevisao;
    /**
     * Set to true by limparValoresFecharAplicacao and to false when sincronizar launches an
     * upload; atualizarDadosRetorno reads it to decide whether an upload should follow a finished
     * data download.
     */
    public static Boolean sincronizacaoNecessaria = false;
    /**
     * True from the moment sincronizar launches an upload until sincronizarRetorno runs. While
     * true, sincronizar refuses a second upload and deslogarUsuario refuses to log out. It has no
     * initializer, so it is null until limparValoresFecharAplicacao sets it, which getInstance
     * triggers on creation.
     */
    public static Boolean isSincronizando;
    public static boolean isExcluirContaSolicitado = false;
    public static boolean isAlterarEmailSolicitado = false;
    public static boolean sincronizacaoInicio = false;
    public static boolean obterComprasInicio = false;
    public static boolean exibirPopupReviews = false;
    public static boolean funcoesInicioOrdemModificada = false;
    //Indicam quais partes do acompanhamento precisam ser recarregadas
    public static boolean isNecessarioAtualizarPlanejamentoAcompanhamento = false;
    public static boolean isNecessarioAtualizarCicloEstudosAcompanhamento = false;
    public static boolean isNecessarioAtualizarRevisoes = false;
    /**
     * True while a server data download started by sincronizar is running and cleared by
     * atualizarDadosRetorno; like isSincronizando it starts as null and receives false from
     * limparValoresFecharAplicacao.
     */
    public static Boolean isAtualizandoDados;
    public static Boolean usuarioExpirou;
    public static Boolean servidorForaDoAr;
    /**
     * Ringtone and vibrator of a sounding alarm; desligarAlarme and
     * setAlarmeDesligarAlarmeAtividadeEmExecucao stop them and set them back to null, so a second
     * stop call finds nothing to stop.
     */
    public MediaPlayer alarmeToque;
    public boolean ocorreuErroAlarmeNotificacao;
    /**
     * Set by carregarUsuario when the user has not answered the review prompt and the current time
     * is past the stored review date.
     */
    public boolean reviewDataAlcancada;
    /**
     * Cleared by validarPedidos once it has launched a validation task for each pending order.
     */
    public static Boolean validacaoNecessaria = false;
    private ArrayList<ProdutoInApp> produtosInApps;
    public static boolean isVerificandoPermissaoAlarme = false;

    public Vibrator alarmeVibrator = null;
    private static boolean isTestando = false;
    public static boolean IsRecarregandoAplicacao = false;
    private boolean isRecarregarPagina;
    private int paginaSelecionadaMenu;
    /**
     * Derived in carregarUsuario: true when the user's stored purchase list has at least one
     * entry.
     */
    private boolean possuiAtualizacaoPRO;
    private CicloEstudos cicloCadastro;
    private CicloEstudos cicloSugestao;
    /**
     * Set and read only through its accessors here, and reset to null by iniciarAplicacao.
     */
    private String compraEmAndamento;
    /**
     * Lazy caches of orders read from the local base: null means not loaded yet, and the atualizar
     * methods set them back to null so the next obter call reads the base again.
     */
    private ArrayList<PedidoCompra> pedidosAguardandoValidacao = null;
    private ArrayList<PedidoCompra> pedidosAguardandoPagamento = null;


    //OBJETOS USADO PARA COMUNICAR ENTRE FRAGMENT E SUAS ACTIVITIES
    private ArrayList<Materia> materias;
    private ConfiguracoesGerais configuracoesGerais;
    private Usuario usuarioAtivo;

    private Planejamento planejamentoSugestao;
    private Planejamento planejamento;
    private Planejamento planejamentoCadastro;

    /**
     * Cached copy of the active activity; getAtividadeAtiva fills it from the device store when it
     * is null.
     */
    private Atividade atividadeAtiva = null;
    private RegistroExercicio registroExercicioAtivo = null;
    private Alarme alarmeAtividadeEmExecucao;
    private Alarme alarmeAgendamentoEstudosEmExecucao;
    private boolean desligarAlarmeAtividadeEmExecucao = false;
    public boolean verificarAtividadeAtiva = false;
    public boolean verificarPaginaAtiva = false;

    /**
     * Cache of the review preferences; null until the first getRevisaoPreferencias call loads it
     * from the device store.
     */
    private Revisao revisaoPreferencias = null;

    //Parametros de status do Billing
    private String statusInAppBilling;
    private String statusObterCompras;
    private String statusValidacaoCompras;
    /**
     * iniciarAplicacao resets this to the same starting value.
     */
    private int statusProcessoPagamento = 123456;

    /**
     * Stored by iniciarAplicacao; salvarPedidos and AtualizarPedidoSituacaoPendenteParaCancelado
     * do nothing while it is null.
     */
    private Context contextApp;

    private Materia materiaAtividadeNova;//armazena a matera selecionada em novo agendamento pelo usuario

    //Componente de alarme em execucão ao usuário
    private DialogFragment alarmeDialog;
    private Animation animacaoBotao;
    //INAPPBILLING
    private BillingClient inAppBillingClient;


    private AprovadoAplicacao()
    {
    }

    /**
     * Creates the instance on first use and prepares its state; every later call returns the same
     * object without resetting anything.
     */
    public static AprovadoAplicacao getInstance()
    {

        if (_instance == null)
        {
            // The field is assigned before the set-up calls below because limparValoresAplicacao
            // reaches limparValoresFecharAplicacao, which calls getInstance again. With _instance
            // already set, that inner call returns this object instead of building a second one.
            _instance = new AprovadoAplicacao();
            _instance.configuracoesGerais = new ConfiguracoesGerais();

            _instance.setPaginaSelecionadaMenu(-1);
            // Besides the filters, this gives the billing status strings and the boxed flags such
            // as isSincronizando and isAtualizandoDados non-null values, which sincronizar and
            // deslogarUsuario later compare.
            _instance.limparValoresAplicacao();
            _instance.ocorreuErroAlarmeNotificacao = false;
            _instance.setIsRecarregarPagina(false);
            AprovadoAplicacao.IsRecarregandoAplicacao = false;
            AprovadoAplicacao.isExcluirContaSolicitado = false;
            AprovadoAplicacao.isAlterarEmailSolicitado = false;
        }

        return _instance;
    }

    /**
     * NESTE METODO SERAO REALIZADAS TODAS AS INICIALIZACOES OU ATRIBUICOES INICIAIS
     * NECESSARIAS
     * <p>
     * Metodo que vai reiniciar as variaveis de persistencia de dados e carregar
     * os dados essenciais da aplicacao
     */
    public void iniciarAplicacao(Context context)
    {
        // The context is stored first because the migration and the loads below read contextApp.
        contextApp = context;
        VERSAO = context.getString(R.string.campo_versao) + " " + context.getString(R.string.aplicativo_versao);
        URL_SERVIDOR = context.getString(R.string.url_servidor);
        reviewDataAlcancada = false;

        verificarAtividadeAtiva = true;
        verificarPaginaAtiva = false;
        // All three billing statuses go back to not loaded, so the next carregarUsuario queries
        // purchases again and the next sincronizar validates pending orders again.
        statusInAppBilling = "INAPPBILLING_NAO_CARREGADO";
        statusObterCompras = "INAPPBILLING_NAO_CARREGADO";
        statusValidacaoCompras = "INAPPBILLING_NAO_CARREGADO";
        pedidosAguardandoValidacao = null;
        pedidosAguardandoPagamento = null;
        compraEmAndamento = null;
        // Dropping the client lets carregandoInAppBilling build a new one bound to the current
        // activity.
        inAppBillingClient = null;
        statusProcessoPagamento = 123456;
        //Animacao do botao
        setAnimacaoBotao(AnimationUtils.loadAnimation(context, R.anim.fab_scale_up));
        //Transferir valores da versão anterior para a nova base de dados
        MigracaoBus migracao = new MigracaoBus(contextApp);
        // Runs before any of the configuration, settings and user loads below.
        migracao.transferirValores();

        Log.i("[Aprovado][Inicializar]", "AprovadoApplication-iniciarAplicacao");
        AprovadoConfiguracao.getInstance().iniciarAplicacao(context);
        Log.i("[Aprovado][Inicializar]", "AprovadoApplication-carregarConfiguracoesGerais");
        // Settings are loaded before the user because carregarUsuario may call
        // agendarNotificacaoRevisao, which reads the review notification time from these settings.
        this.carregarConfiguracoesGerais(contextApp);

        Log.i("[Aprovado][Inicializar]", "AprovadoApplication-carregarUsuario");
        this.carregarUsuario(contextApp);
        Log.i("[Aprovado][Inicializar]", "AprovadoApplication-setProdutosInApps");
        // The product list is the default set from AprovadoConfiguracao and replaces any list held
        // before.
        this.setProdutosInApps(AprovadoConfiguracao.getInstance().carregarProdutosPadrao());
        Log.i("[Aprovado][Inicializar]", "AprovadoApplication-tudook");

    }

    /**
     * Metodo para limpar os valores essenciais, nao a parametros de dominio da aplicacao
     */
    public void limparValoresFecharAplicacao()
    {
        // Resets error flags, in-progress flags and purchase statuses without touching the user's
        // data; getInstance runs it through limparValoresAplicacao so the boxed flags start as
        // false.
        UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente = false;
        UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = false;
        UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
        UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = false;
        UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = false;
        AprovadoAplicacao.obterComprasInicio = false;
        AprovadoAplicacao.sincronizacaoInicio = false;
        AprovadoAplicacao.isSincronizando = false;
        AprovadoAplicacao.isExcluirContaSolicitado = false;
        AprovadoAplicacao.isAlterarEmailSolicitado = false;
        // Marks that an upload is owed, so the next data download that finishes through
        // atualizarDadosRetorno is followed by sincronizar.
        AprovadoAplicacao.sincronizacaoNecessaria = true;
        AprovadoAplicacao.isVerificandoPermissaoAlarme = false;
        AprovadoAplicacao.isAtualizandoDados = false;
        AprovadoAplicacao.usuarioExpirou = false;
        AprovadoAplicacao.servidorForaDoAr = false;
        AprovadoAplicacao.funcoesInicioOrdemModificada = false;
        //Limpo o valor da opcao selecionada pelo usuario no menu
        MenuAplicacao.getInstance().setPaginaRetornoMenu(-1);
        // getInstance returns the existing object here even while getInstance itself is running,
        // because _instance is set before this method is reached.
        AprovadoAplicacao.getInstance().setStatusObterCompras("INAPPBILLING_NAO_CARREGADO");
        AprovadoAplicacao.getInstance().setStatusValidacaoCompras("INAPPBILLING_NAO_CARREGADO");
    }

    /**
     * Metodo que será chamado sempre que necessario a reinicialização de algum valor em memoria
     * necessario para a funcionalidade correta da aplicacao.
     */
    public void limparValoresAplicacao()
    {
        // Does everything limparValoresFecharAplicacao does, plus clearing the page filters.
        this.limparValoresFecharAplicacao();

        filtroDesempenho = null;
        filtroLinhaTempo = null;
        filtroTempoEstudo = null;
        filtroTipoEstudo = null;
        filtroHistorico = null;
        filtroRegistroExercicio = null;
        filtroPlanejamento = null;
        filtroRevisao = null;
    }

    /**
     * Metodo para limpar as listas de elementos carregados no banco de dados na inicializacao
     */
    public void limparListagens()
    {
        // Only the subject list is cleared; the study cycles and plans held for screens stay as
        // they are.
        this.setMaterias(null);
    }

    private void carregarConfiguracoesGerais(Context context)
    {
        // The session object passed in is never null, since getConfiguracoesGerais creates one
        // when missing; whatever the device store returns replaces the field.
        ConfiguracoesGerais configuracoesSessao = this.getConfiguracoesGerais();
        ConfiguracoesGerais configuracoesDispositivo;
        configuracoesDispositivo = AprovadoDadosDispositivo.getInstance().carregarConfiguracoesGerais(configuracoesSessao, context);

        //setando o valor na memoria do app
        this.configuracoesGerais = configuracoesDispositivo;
    }

    /**
     * Never returns null: a missing object is replaced by a new default one, which is kept.
     */
    public ConfiguracoesGerais getConfiguracoesGerais()
    {
        if (this.configuracoesGerais == null)
        {
            this.configuracoesGerais = new ConfiguracoesGerais();
        }
        return this.configuracoesGerais;
    }

    /**
     * Writes the device store first and then the field, so later reads from either source agree.
     */
    public void setConfiguracoesGerais(ConfiguracoesGerais configuracoes, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setConfiguracoesGerais(configuracoes, context);
        this.configuracoesGerais = configuracoes;
    }

    public void setContextApp(Context context)
    {
        this.contextApp = context;
    }

    public Context getContextApp()
    {
        return this.contextApp;
    }

    /**
     * Loads the stored user, derives the PRO flag from its purchases, starts the purchase query or
     * the review scheduling, and checks whether the review prompt date has passed. Only a user
     * with an id above 0 gets this processing, but any result, even null, becomes the active user.
     */
    public void carregarUsuario(Context context)
    {
        //Recebe os dados sessao possivel do usuario aberto
        Usuario usuario = this.getUsuarioAtivo();

        //Carrega os dados do usuario salvos no dispositivo
        Usuario usuarioDispositivo = AprovadoDadosDispositivo.getInstance().carregarUsuario(usuario, context);

        if (usuarioDispositivo != null && usuarioDispositivo.getId() > 0)
        {
            //CONFIGURA CRASHLYTICS DO FIREBASE
            UtilitarioAplicacao.getInstance().configurarCrashlytics(usuarioDispositivo);
            UsuarioBus usuarioBus = new UsuarioBus(context);
            // Example: a stored list with one purchase sets the PRO flag to true, while null or an
            // empty list sets it to false; the list is then attached to the user as it is.
            ArrayList<String> compras = usuarioBus.ObterComprasUsuario();
            //Atualizando a propriedade se o usuário possui upgrade para PRO
            if (compras != null && compras.size() > 0)
            {
                AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(true);
            } else
            {
                AprovadoAplicacao.getInstance().setPossuiAtualizacaoPRO(false);
            }

            usuarioDispositivo.setCompras(compras);
            //------------------------------------------------------------------
            UtilitarioAplicacao.getInstance();
            // Online, the purchase query starts only while statusObterCompras is still not loaded,
            // and obterComprasInicio records that it was started here. Offline, the review
            // notification is scheduled right away instead.
            if (UtilitarioAplicacao.isConectado(context))
            {
                //Se ainda nao realizou a verificacao dos produtos no google play, chama a AsyncTask de realizar tal requisicao
                if (this.statusObterCompras.equals("INAPPBILLING_NAO_CARREGADO"))
                {
                    AprovadoAplicacao.obterComprasInicio = true;
                    Log.i("[Aprovado][Inicializar]", "ObterCompras-carregarUsuario");
                    Log.i("Admob", "ObterCompras-carregarUsuario");
                    new ObterComprasTask(context, true).execute("Android");
                }
            } else
            {
                //Agendo o alarme da revisao
                this.agendarNotificacaoRevisao(context);
            }
            // Reset first so that a user who already answered, or whose date is not reached, ends
            // with false.
            reviewDataAlcancada = false;
            if (!this.getReviewJaRespondeu(context))
            {
                DataCalendario dataProximaSugestaoReview = this.getReviewData(context);
                DataCalendario hoje = new DataCalendario(Calendar.getInstance());
                //Se a hoje for maior que a data proxima sugestao
                if (hoje.getTimeInMillis() > dataProximaSugestaoReview.getTimeInMillis())
                {
                    // Example: a stored date of yesterday gives a smaller millisecond value than
                    // the current time, so the flag turns true; a stored date later than now
                    // leaves it false.
                    this.reviewDataAlcancada = true;
                }
            }
        }

        // Assigned only at the end, so calls above that use getUsuarioAtivo still see the previous
        // in-memory user; a null here makes the next getUsuarioAtivo create an empty user.
        this.usuarioAtivo = usuarioDispositivo;
    }

    /**
     * Never returns null: a missing user is replaced by a new empty one, which is kept.
     */
    public Usuario getUsuarioAtivo()
    {
        if (this.usuarioAtivo == null)
        {
            this.usuarioAtivo = new Usuario();
        }

        return this.usuarioAtivo;
    }

    /**
     * Persists the user, configures crash reporting for it, then caches it; deslogarUsuario passes
     * an empty user here to clear the stored account.
     */
    public void setUsuarioAtivo(Usuario usuario, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setUsuarioAtivo(usuario, context);
        //CONFIGURA CRASHLYTICS DO FIREBASE
        UtilitarioAplicacao.getInstance().configurarCrashlytics(usuario);
        this.usuarioAtivo = usuario;
    }

    /**
     * Logs out by clearing local data and account values and keeping only the settings that are
     * not tied to the account. While an upload is running nothing is cleared; a short message is
     * shown when a context is given.
     */
    public void deslogarUsuario(Context context)
    {
        //NÃO DESLOGA CASO O USUARIO ESTEJA SINCRONIZANDO COM O SERVIDOR
        if (AprovadoAplicacao.isSincronizando == true)
        {
            if (context != null)
            {
                Toast.makeText(context, context.getString(R.string.aguarde_sincronizacao_em_andamento), Toast.LENGTH_SHORT).show();
            }
        } else
        {
            // Local records are cleared first, then the in-memory subject list, then the stored
            // user, token and last sync value.
            AprovadoBus aprovadoBus = new AprovadoBus(context);
            aprovadoBus.limparBancoDados();
            this.limparListagens();
            this.setUsuarioAtivo(new Usuario(), context);
            this.setToken("", context);
            this.setUltimaSincronizacao("", context);

            // Only help, filter tabs and theme are copied from the current settings into a fresh
            // default object; every other setting returns to its default.
            ConfiguracoesGerais configuracoesGerais = new ConfiguracoesGerais();
            ConfiguracoesGerais configuracoesGeraisBuffer = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
            if (configuracoesGeraisBuffer != null)
            {
                Boolean ajudaLigada = configuracoesGeraisBuffer.getAjudaLigada();
                Boolean abasFiltroLigado = configuracoesGeraisBuffer.getAbasFiltroLigado();
                //Mantendo as configuracoes que nao dependem da conta
                configuracoesGerais.setAjudaLigada(ajudaLigada);
                configuracoesGerais.setAbasFiltroLigado(abasFiltroLigado);
                configuracoesGerais.setTema(configuracoesGeraisBuffer.getTema());
            }
            AprovadoAplicacao.getInstance().setConfiguracoesGerais(configuracoesGerais, context);

            // The persisted flag lets configurarRegistrationIdGCM retry the release later. The
            // call right after can reach the server because the active user was already replaced,
            // and desassociarRegistrationIdGCM only acts when the active user is null or has id 0.
            AprovadoAplicacao.getInstance().setGCMDesassociarRegistrationId(true, context);
            AprovadoAplicacao.getInstance().desassociarRegistrationIdGCM(context);

            // Clears filters and flags, then the review prompt state, so the next login starts
            // with no review date and no hours recorded.
            AprovadoAplicacao.getInstance().limparValoresAplicacao();
            AprovadoAplicacao.getInstance().setReviewData(null, context);
            AprovadoAplicacao.getInstance().reviewDataAlcancada = false;
            AprovadoAplicacao.getInstance().setReviewPossuiHoras(false, context);
        }
    }

    /**
     * Selects the logout item in the menu, rebuilds the menu in its logged-out form and reloads
     * the app at AprovadoInicio.
     */
    public void carregarTelaUsuarioDeslogado(AppCompatActivity activity)
    {
        String tituloPagina = activity.getString(R.string.menu_item_sair_conta);
        // Selecionando o item do menu adequado
        MenuAplicacao.getInstance().selecionarItemMenu(tituloPagina, R.id.nav_boas_vindas, activity);
        Boolean usuarioDeslogado = false;
        MenuAplicacao.getInstance().carregarMenu(usuarioDeslogado, activity);
        UtilitarioAplicacao.getInstance().recarregarPagina(activity, AprovadoInicio.class);
    }

//INAPPBILLING
    public void carregandoInAppBilling(Activity activity)
    {
        // Builds the billing client only when none exists and the device is online; otherwise the
        // call does nothing. The client gets the shared purchase-update listener and support for
        // pending one-time purchases. It is stored in the field before the connection is started.
        if (this.inAppBillingClient == null)
        {
            //Somente se estiver conectado
            if (UtilitarioAplicacao.getInstance().isConectado(activity))
            {
                // Inicializar o Billing client, registrando o objeto que vai ouvir as
                // atualizacoes de compras
                this.inAppBillingClient = BillingClient.newBuilder(activity).setListener(InAppBillingUtilitario.vendaRealizadaListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();

                // Start the setup.
                InAppBillingUtilitario.iniciandoConexaoInAppBilling(activity);
            }
        }
    }

    public String getCompraEmAndamento()
    {
        return compraEmAndamento;
    }

    public void setCompraEmAndamento(String compraEmAndamento)
    {
        this.compraEmAndamento = compraEmAndamento;
    }

    public BillingClient getInAppBillingClient()
    {
        return this.inAppBillingClient;
    }

    public ArrayList<ProdutoInApp> getProdutosInApps()
    {
        return this.produtosInApps;
    }

    public void setProdutosInApps(ArrayList<ProdutoInApp> produtos)
    {
        this.produtosInApps = produtos;
    }

    public String getStatusInAppBilling()
    {
        return this.statusInAppBilling;
    }

    public void setStatusInAppBilling(String status)
    {
        this.statusInAppBilling = status;
    }

    public String getStatusObterCompras()
    {
        return this.statusObterCompras;
    }

    public void setStatusObterCompras(String status)
    {
        this.statusObterCompras = status;
    }

    public String getStatusValidacaoCompras()
    {
        return this.statusValidacaoCompras;
    }

    public void setStatusValidacaoCompras(String status)
    {
        this.statusValidacaoCompras = status;
    }

    /**
     * Salva os pedidos de compra na base local
     */
    public void salvarPedidos(ArrayList<PedidoCompra> pedidos)
    {
        // Does nothing when no context was stored or the list is null.
        if (contextApp != null)
        {
            if (pedidos != null)
            {
                UsuarioBus usuarioBus = new UsuarioBus(contextApp);
                usuarioBus.SalvarCompra(pedidos);
            }
        }
    }

    /**
     * Launches one server validation task for each non-null pending order, then clears
     * validacaoNecessaria as soon as the tasks are launched rather than when they report back. The
     * orders come from the cache, which reads the local base only while it is empty.
     */
    public void validarPedidos(Context context)
    {
        if (context != null)
        {
            ArrayList<PedidoCompra> pedidosAguardandoValidacao = AprovadoAplicacao.getInstance().obterPedidosAguardandoValidacao(context);

            for (int i = 0; i < pedidosAguardandoValidacao.size(); i++)
            {
                ValidarCompraTask validarCompraTask = new ValidarCompraTask(context);
                PedidoCompra pedido = pedidosAguardandoValidacao.get(i);
                if (pedido != null)
                {
                    validarCompraTask.execute(new PedidoCompraServidor(pedido.getProdutosSkuId(), pedido.getPurchaseToken()));
                }
            }
            AprovadoAplicacao.getInstance().validacaoNecessaria = false;
        }
    }

    /**
     * For each token, asks the billing helper to release the product; when the helper reports
     * back, a LiberarCompraTask sends the returned token to the server. A null or empty list does
     * nothing.
     */
    public void liberarProdutos(ArrayList<String> tokens, Context context)
    {
        if (context != null)
        {
            if (tokens != null && tokens.size() > 0)
            {
                for (int i = 0; i < tokens.size(); i++)
                {
                    InAppBillingUtilitario.liberarProdutoParaCompra(context, tokens.get(i), new LiberarProdutoResponseListener()
                    {
                        @Override
                        public void produtoLiberadoRetorno(Context context, String tokenRetorno)
                        {
                            //Chamado o servidor para deixar o pedido liberado para uso
                            LiberarCompraTask liberarCompraTask = new LiberarCompraTask(context);
                            liberarCompraTask.execute(tokenRetorno);
                        }
                    });
                }
            }
        }
    }

    /**
     * Marks pending orders as cancelled in the local base; has no effect while contextApp is null.
     */
    public void AtualizarPedidoSituacaoPendenteParaCancelado()
    {
        if (contextApp != null)
        {
            UsuarioBus usuarioBus = new UsuarioBus(contextApp);
            usuarioBus.AtualizarPedidoSituacaoPendenteParaCancelado();
        }
    }

    /**
     * Drops the cached list so the next obterPedidosAguardandoValidacao reads the local base
     * again.
     */
    public void atualizarPedidosAguardandoValidacao()
    {
        this.pedidosAguardandoValidacao = null;
    }

    /**
     * Returns null when nothing is cached and the context is null, because the base cannot be read
     * without one.
     */
    public ArrayList<PedidoCompra> obterPedidosAguardandoValidacao(Context context)
    {
        if (this.pedidosAguardandoValidacao == null && context != null)
        {
            UsuarioBus usuarioBus = new UsuarioBus(context);
            this.pedidosAguardandoValidacao = usuarioBus.ObterPedidosAguardandoValidacao();
        }
        return this.pedidosAguardandoValidacao;
    }

    /**
     * Drops the cached list so the next obterPedidosAguardandoPagamento reads the local base
     * again.
     */
    public void atualizarPedidosAguardandoPagamento()
    {
        this.pedidosAguardandoPagamento = null;
    }

    /**
     * Same lazy read as obterPedidosAguardandoValidacao, for orders waiting for payment.
     */
    public ArrayList<PedidoCompra> obterPedidosAguardandoPagamento(Context context)
    {
        if (this.pedidosAguardandoPagamento == null && context != null)
        {
            UsuarioBus usuarioBus = new UsuarioBus(context);
            this.pedidosAguardandoPagamento = usuarioBus.ObterPedidosAguardandoPagamento();
        }
        return this.pedidosAguardandoPagamento;
    }

    public int getStatusProcessoPagamento()
    {
        return this.statusProcessoPagamento;
    }

    public void setStatusProcessoPagamento(int status)
    {
        this.statusProcessoPagamento = status;
    }

    public boolean isPossuiAtualizacaoPRO()
    {
        if (AprovadoAplicacao.isTestando)
        {
            this.possuiAtualizacaoPRO = AprovadoTeste.getInstance().isPossuiAtualizacaoPRO();
        }
        return this.possuiAtualizacaoPRO;
    }

    /**
     * The ad system is told to refresh its PRO state only when jaInicializouAnuncioAplicacao is
     * true.
     */
    public void setPossuiAtualizacaoPRO(boolean possuiAtualizacao)
    {
        this.possuiAtualizacaoPRO = possuiAtualizacao;
        //Se o sistema de Anuncios ja estiver iniciado, atualizar a propriedade
        //para nao ter mais anuncios em tela
        if (AnuncioAplicacao.getInstance().jaInicializouAnuncioAplicacao)
        {
            AnuncioAplicacao.getInstance().atualizarPossuiAtualizacaoPro();
        }
    }

    /**
     * Kept only in the device store, with no cached copy here.
     */
    public void setAnuncioNativeData(DataCalendario novaData, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setAnuncioNativeData(novaData, context);
    }

    public DataCalendario getAnuncioNativeData(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getAnuncioNativeData(context);
    }

    public Alarme getAlarmeAtividadeEmExecucao()
    {
        return this.alarmeAtividadeEmExecucao;
    }

    /**
     * Besides storing the flag, stops and releases the vibrator and ringtone in the same way as
     * desligarAlarme, but leaves the alarm notification in place.
     */
    public void setAlarmeDesligarAlarmeAtividadeEmExecucao(boolean status)
    {
        this.desligarAlarmeAtividadeEmExecucao = status;
        if (AprovadoAplicacao.getInstance().alarmeVibrator != null)
        {
            AprovadoAplicacao.getInstance().alarmeVibrator.cancel();
            AprovadoAplicacao.getInstance().alarmeVibrator = null;
        }

        if (AprovadoAplicacao.getInstance().alarmeToque != null)
        {
            AprovadoAplicacao.getInstance().alarmeToque.stop();
            Log.i("AlarmeAplicacao", "setAlarmeDesligarAlarmeAtividadeEmExecucao stop");
            AprovadoAplicacao.getInstance().alarmeToque = null;
        }
    }

    public boolean getAlarmeDesligarAtividadeEmExecucao()
    {
        return this.desligarAlarmeAtividadeEmExecucao;
    }

    /**
     * Funcionalidade para setar o alarme em execução e persistir no arquivo de dados da aplicacao
     *
     * @param alarme
     */
    public void setAlarmeAtividadeEmExecucao(Alarme alarme, Context context)
    {
        // Written to the device store as well as cached, so getAlarmeAgendamentoEstudosEmExecucao
        // can recover it from the device when its own field is empty.
        AprovadoDadosDispositivo.getInstance().setAlarmeAtividadeEmExecucao(alarme, context);
        this.alarmeAtividadeEmExecucao = alarme;
    }

    /**
     * Returns the cached alarm or, when none is cached, the alarm saved on the device by
     * setAlarmeAtividadeEmExecucao.
     */
    public Alarme getAlarmeAgendamentoEstudosEmExecucao(Context context)
    {
        if (this.alarmeAgendamentoEstudosEmExecucao == null)
        {
            //Tentar ler do arquivo local
            this.alarmeAgendamentoEstudosEmExecucao = AprovadoDadosDispositivo.getInstance().getAlarmeAtividadeEmExecucao(context);
        }

        return this.alarmeAgendamentoEstudosEmExecucao;
    }

    /**
     * Memory only; nothing is written to the device store.
     */
    public void setAlarmeAgendamentoEstudosEmExecucao(Alarme alarme)
    {
        this.alarmeAgendamentoEstudosEmExecucao = alarme;
    }

    /**
     * Metodo para agendar o alarme de notificacao de revisao DIARIO
     *
     * @param context Contexto modificado
     */
    public void agendarNotificacaoRevisao(Context context)
    {
        //Agendo o alarme da revisao
        Log.i("[REVISAO]", "AprovadoAplicacao-agendarNotificacaoRevisao");
        // Schedules the daily review notification only when the active user owns the review
        // product, and cancels it otherwise. Example: a user with the product and a saved time of
        // 20:30 is scheduled at hour 20, minute 30; with no saved time, the default time from
        // AprovadoConfiguracao is used.
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        if (usuario != null)
        {
            boolean usuarioPossuProduto = false;
            usuarioPossuProduto = usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);
            if (usuarioPossuProduto == true)
            {
                Log.i("[REVISAO]", "AprovadoAplicacao-agendandado-notificacaoRevisao");
                //Somente se tem o produto
                Horario horarioAgendamento = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getNotificacaoRevisaoHorario();
                if (horarioAgendamento != null)
                {
                    RevisaoNotificacaoAlarmManager.agendarNotificacaoRevisao(context, horarioAgendamento.getHora(), horarioAgendamento.getMinuto());
                } else
                {
                    //sem horario definido, usa o horario padrao
                    horarioAgendamento = AprovadoConfiguracao.HORARIO_NOTIFICACAO_PADRAO;
                    RevisaoNotificacaoAlarmManager.agendarNotificacaoRevisao(context, horarioAgendamento.getHora(), horarioAgendamento.getMinuto());
                }
            } else
            {
                //cancelar a notificacao agendada
                RevisaoNotificacaoAlarmManager.cancel(context, NOTIFICACAO_REVISAO_ID);
            }
        }
    }

    /**
     * Metodo de leitura das preferencias do usuário para as configuracoes da revisão
     *
     * @param context
     */
    private Revisao getRevisaoPreferencias(Context context)
    {

        // Reads the device store only while the cache is empty; after that, every call reuses the
        // same object.
        if (this.revisaoPreferencias == null)
        {
            this.revisaoPreferencias = AprovadoDadosDispositivo.getInstance().getRevisaoPreferencias(context);
        }
        return this.revisaoPreferencias;
    }

    /**
     * Metodo de gravação das preferencias do usuário para as configuracoes da revisão
     *
     * @param revisaoConfiguracao Objeto de configuracao da revisao
     * @param context             Contexto da aplicacao
     */
    private void setRevisaoPreferencias(Revisao revisaoConfiguracao, Context context)
    {
        // Writes the device store, then the cache.
        AprovadoDadosDispositivo.getInstance().setRevisaoPreferencias(revisaoConfiguracao, context);
        this.revisaoPreferencias = revisaoConfiguracao;
    }

    /**
     * Merges new review preferences into the stored ones with fallbacks, then saves the result; a
     * null argument saves nothing. Example: an empty type, 0 reviews per week and an interval of
     * -2 are stored as the periodic type, 1 and 1.
     */
    public void salvarPreferenciasRevisao(Revisao revisaoPreferenciasNovo, Context context)
    {
        this.revisaoPreferencias = this.getRevisaoPreferencias(context);
        if (revisaoPreferenciasNovo != null)
        {
            String tipoRevisao;
            // An empty type falls back to the periodic review type.
            if (revisaoPreferenciasNovo.getTipoRevisao().isEmpty() == false)
            {
                tipoRevisao = revisaoPreferenciasNovo.getTipoRevisao();
                this.revisaoPreferencias.setTipoRevisao(tipoRevisao);
            } else
            {
                tipoRevisao = AprovadoConfiguracao.REVISAO_TIPO_PERIODICA;
                this.revisaoPreferencias.setTipoRevisao(tipoRevisao);
            }

            // Any count below 1 becomes 1.
            int quantidadeRevisaoSemana;
            //Transportando o objeto revisao
            if (revisaoPreferenciasNovo.getQuantidadeRevisaoSemana() >= 1)
            {
                quantidadeRevisaoSemana = revisaoPreferenciasNovo.getQuantidadeRevisaoSemana();
                this.revisaoPreferencias.setQuantidadeRevisaoSemana(quantidadeRevisaoSemana);
            } else
            {
                quantidadeRevisaoSemana = 1;
                this.revisaoPreferencias.setQuantidadeRevisaoSemana(quantidadeRevisaoSemana);
            }

            int intervaloSemana;
            // Any interval below 1 becomes 1.
            if (revisaoPreferenciasNovo.getIntervaloSemana() >= 1)
            {
                intervaloSemana = revisaoPreferenciasNovo.getIntervaloSemana();
                this.revisaoPreferencias.setIntervaloSemana(intervaloSemana);
            } else
            {
                intervaloSemana = 1;
                this.revisaoPreferencias.setIntervaloSemana(intervaloSemana);
            }

            // The weekday list is copied, so later changes to the caller's list do not alter the
            // stored preferences; a null list takes the default weekly set from
            // AprovadoConfiguracao.
            if (revisaoPreferenciasNovo.getDiasSemanaDefinidos() != null)
            {
                ArrayList<Integer> diasDefinidos = new ArrayList<Integer>();
                diasDefinidos.addAll(revisaoPreferenciasNovo.getDiasSemanaDefinidos());
                this.revisaoPreferencias.setDiasSemanaDefinidos(diasDefinidos);
            } else
            {
                ArrayList<Integer> diasDefinidos = AprovadoConfiguracao.getInstance().buscarRevisaoSemanalPadrao();
                this.revisaoPreferencias.setDiasSemanaDefinidos(diasDefinidos);
            }

            // The fixed days are copied the same way, but a null list becomes an empty list rather
            // than a default.
            if (revisaoPreferenciasNovo.getDiasDefinidos() != null)
            {
                ArrayList<Integer> diasDefinidos = new ArrayList<Integer>();
                diasDefinidos.addAll(revisaoPreferenciasNovo.getDiasDefinidos());
                this.revisaoPreferencias.setDiasDefinidos(diasDefinidos);
            } else
            {
                ArrayList<Integer> diasDefinidos = new ArrayList<Integer>();
                this.revisaoPreferencias.setDiasDefinidos(diasDefinidos);
            }

            // The cached object was changed in place above; this call writes it to the device
            // store.
            this.setRevisaoPreferencias(revisaoPreferencias, context);
        }
    }

    /**
     * Fills the given object, or a new one when it is null, from the stored preferences; when no
     * preferences are stored, the object is returned unchanged.
     */
    public Revisao carregarPreferenciasRevisao(Revisao revisao, Context context)
    {
        if (revisao == null)
        {
            revisao = new Revisao();
        }

        this.revisaoPreferencias = this.getRevisaoPreferencias(context);
        if (this.revisaoPreferencias != null)
        {
            revisao.setTipoRevisao(this.revisaoPreferencias.getTipoRevisao());
            revisao.setQuantidadeRevisaoSemana(this.revisaoPreferencias.getQuantidadeRevisaoSemana());
            revisao.setIntervaloSemana(this.revisaoPreferencias.getIntervaloSemana());
            // Lists are copied so the caller can edit them without changing the cache; a missing
            // list becomes an empty one.
            if (this.revisaoPreferencias.getDiasSemanaDefinidos() != null)
            {
                ArrayList<Integer> diasDefinidos = new ArrayList<Integer>();
                diasDefinidos.addAll(this.revisaoPreferencias.getDiasSemanaDefinidos());
                revisao.setDiasSemanaDefinidos(diasDefinidos);
            } else
            {
                ArrayList<Integer> diasDefinidosVazio = new ArrayList<Integer>();
                revisao.setDiasSemanaDefinidos(diasDefinidosVazio);
            }

            if (this.revisaoPreferencias.getDiasDefinidos() != null)
            {
                ArrayList<Integer> diasDefinidos = new ArrayList<Integer>();
                diasDefinidos.addAll(this.revisaoPreferencias.getDiasDefinidos());
                revisao.setDiasDefinidos(diasDefinidos);
            } else
            {
                ArrayList<Integer> diasDefinidosVazio = new ArrayList<Integer>();
                revisao.setDiasDefinidos(diasDefinidosVazio);
            }
        }
        return revisao;
    }

    /**
     * Loads the active activity from the device store only when nothing is cached; sincronizar and
     * sincronizarComValidacao use it to refuse syncing while an activity is running.
     */
    public Atividade getAtividadeAtiva(Context context)
    {
        if (this.atividadeAtiva == null)
        {
            this.atividadeAtiva = AprovadoDadosDispositivo.getInstance().getAtividadeAtiva(context);
        }
        return this.atividadeAtiva;
    }

    /**
     * Modifica o momento da atividade em execução
     *
     * @param atividade atividade que foi modificada
     */
    public void setAtividadeAtiva(Atividade atividade, Context context)
    {
        // Persisted as well as cached, so a running activity is still found after the in-memory
        // field is lost.
        AprovadoDadosDispositivo.getInstance().setAtividadeAtiva(atividade, context);
        this.atividadeAtiva = atividade;
    }

    /**
     * Kept in memory only: unlike the active activity, the running exercise record is not stored
     * on the device.
     */
    public RegistroExercicio getRegistroExercicioAtivo(Context context)
    {
        return this.registroExercicioAtivo;
    }

    public void setRegistroExercicioAtivo(RegistroExercicio registroExercicio, Context context)
    {
        this.registroExercicioAtivo = registroExercicio;
    }

    /**
     * Only written to the device store; no copy is kept here.
     */
    public void setChaveDispositivo(String chaveDispositivo, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setChaveDispositivo(chaveDispositivo, context);
    }

    /**
     * deslogarUsuario resets this stored value to an empty string.
     */
    public String getUltimaSincronizacao(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getUltimaSincronizacao(context);
    }

    public void setUltimaSincronizacao(String ultimaSincronizacao, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setUltimaSincronizacao(ultimaSincronizacao, context);
    }

    /**
     * Metodo para sincronizar os dados e validar os pedidos pendentes
     *
     * @param activity activity necessaria para executar
     */
    public void sincronizarComValidacao(Activity activity)
    {
        // Offline, it only shows a message. Online, it syncs unless an activity is running, starts
        // the purchase query if it has not been done, and launches validation for each pending
        // order with a message to the user. The last two steps run even when the sync was refused
        // because of a running activity.
        if (!UtilitarioAplicacao.getInstance().isConectado(activity))
        {

            UtilitarioAplicacao.getInstance().publicarMensagem(activity.getString(R.string.mensagem_conexao_nao_encontrada), activity);
        } else
        {
            //Nao sincroniza com atividade ativa
            Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(activity.getApplicationContext());
            if (atividadeAtiva != null && atividadeAtiva.getIsAtiva())
            {
                UtilitarioAplicacao.getInstance().publicarMensagem(activity.getString(R.string.mensagem_sincronizar_agora_atividade_ativa), activity);
            } else
            {
                AprovadoAplicacao.getInstance().sincronizar(activity);
            }
            //Se ainda nao realizou a verificacao dos produtos no google play, chama a AsyncTask de realizar tal requisicao
            if (AprovadoAplicacao.getInstance().getStatusObterCompras().equals("INAPPBILLING_NAO_CARREGADO"))
            {
                new ObterComprasTask(activity, true).execute("Android");
            }
            //-----------------------------------VALIDACAO DE PRODUTOS NECESSARIA---------------------------------------------
            ArrayList<PedidoCompra> pedidosPendentes = AprovadoAplicacao.getInstance().obterPedidosAguardandoValidacao(activity);

            if (pedidosPendentes != null && pedidosPendentes.size() > 0)
            {
                Toast.makeText(activity, activity.getString(R.string.mensagem_compra_encontrada), Toast.LENGTH_LONG).show();
                for (int i = 0; i < pedidosPendentes.size(); i++)
                {
                    ValidarCompraTask validarCompraTask = new ValidarCompraTask(activity);
                    PedidoCompra pedido = pedidosPendentes.get(i);
                    if (pedido != null)
                    {
                        validarCompraTask.execute(new PedidoCompraServidor(pedido.getProdutosSkuId(), pedido.getPurchaseToken()));
                    }
                }
            }
            //------------------------------------------------------------------------------------------
        }
    }


    /**
     * Funcao para sincronizar os dados com o servidor
     */
    public Boolean sincronizar(Context context)
    {
        // Returns true only when a download or an upload task was launched. The checks run in
        // order: pending-order validation, connection, logged-in user and no running activity;
        // then either a data download or an upload. Any exception along the way gives false.
        Boolean status = false;
        try
        {
            // Runs once per status reset. When pending orders exist, it launches their validation
            // and returns false without syncing, leaving the sync to a later call. Example: two
            // pending orders launch two tasks, the status becomes loaded and this call returns
            // false; the next call skips this block.
            if (this.statusValidacaoCompras.equals("INAPPBILLING_NAO_CARREGADO"))
            {
                ArrayList<PedidoCompra> pedidosPendentes = AprovadoAplicacao.getInstance().obterPedidosAguardandoValidacao(context);

                if (pedidosPendentes != null && pedidosPendentes.size() > 0)
                {
                    Toast.makeText(context, context.getString(R.string.mensagem_compra_encontrada), Toast.LENGTH_LONG).show();
                    // The loading status holds only while the tasks are launched and is replaced
                    // by the loaded status right after the loop.
                    this.statusValidacaoCompras = "INAPPBILLING_CARREGANDO";

                    for (int i = 0; i < pedidosPendentes.size(); i++)
                    {
                        ValidarCompraTask validarCompraTask = new ValidarCompraTask(context);
                        PedidoCompra pedido = pedidosPendentes.get(i);
                        if (pedido != null)
                        {
                            validarCompraTask.execute(new PedidoCompraServidor(pedido.getProdutosSkuId(), pedido.getPurchaseToken()));
                        }
                    }
                    this.statusValidacaoCompras = "INAPPBILLING_CARREGADO_COM_SUCESSO";
                    return false;
                } else
                {
                    this.statusValidacaoCompras = "INAPPBILLING_CARREGADO_COM_SUCESSO";
                }
            }

            if (!UtilitarioAplicacao.getInstance().isConectado(context))
            {
                //Não é possivel sincronizar sem conexao
                return false;
            }
            Usuario usuario = this.getUsuarioAtivo();
            //Devendo obter o usuário para enviar os dados pendentes
            if (usuario == null || usuario.getId() == 0)
            {
                //não é possivel executar a sincronizacao pois não tem um usuario valido para vincular os dados.
                return false;
            }

            //Se tem uma atividade ativa
            Atividade atividadeEmExecucao = this.getAtividadeAtiva(context);
            // A running activity blocks the sync; a null activity does not.
            if (atividadeEmExecucao != null && atividadeEmExecucao.getIsAtiva())
            {
                return false;
            }

            // A download takes priority over an upload: this branch is taken while a download is
            // in progress or when the device store says updated data must be fetched.
            if (AprovadoAplicacao.isAtualizandoDados || AprovadoDadosDispositivo.getInstance().getAtualizarDadosNecessario(context))
            {
                if (context != null && AprovadoAplicacao.isAtualizandoDados)
                {
                    Toast.makeText(context, context.getString(R.string.aguarde_atualizacao_dados_em_andamento), Toast.LENGTH_SHORT).show();
                    status = false;
                } else
                {
                    // Set before the task starts, so a second call shows the wait message instead
                    // of starting another download; atualizarDadosRetorno clears it.
                    AprovadoAplicacao.isAtualizandoDados = true;
                    //Chama AsyncTask para obter os dados atualizados do servidor
                    int ultimaVersao = AprovadoDadosDispositivo.getInstance().getAtualizarDadosVersaoSincronizacaoAnterior(context);
                    ListarDadosAtualizados dadosAtualizados = new ListarDadosAtualizados(ultimaVersao);
                    // The request carries the earlier sync version read from the device and the
                    // current sync version from AprovadoConfiguracao.
                    dadosAtualizados.Versao = AprovadoConfiguracao.VERSAO_SINCRONIZACAO;
                    ListarDadosAtualizadosTask listarDadosAtualizadosTask = new ListarDadosAtualizadosTask(context);
                    listarDadosAtualizadosTask.execute(dadosAtualizados);
                    status = true;
                }
            } else
            {
                //Caso ja esteja sincronizando
                if (isSincronizando)
                {
                    //Exibindo a mensagem de solicitação de espera ao usuario
                    if (context != null)
                    {
                        Toast.makeText(context, context.getString(R.string.aguarde_sincronizacao_em_andamento), Toast.LENGTH_SHORT).show();
                    }
                    status = false;
                } else
                {
                    // Both flags change before the task starts: a second call now sees
                    // isSincronizando and waits, and with sincronizacaoNecessaria false a
                    // finishing download does not start another upload.
                    isSincronizando = true;
                    sincronizacaoNecessaria = false;
                    //Obtendo do repositório os dados que deverão ser sincronizados
                    Sincronizacao sincronizacao = new Sincronizacao();
                    SincronizacaoBus sincronizacaoBus = new SincronizacaoBus(context);
                    // Local records not yet sent are collected into the request object that the
                    // task sends.
                    sincronizacao = sincronizacaoBus.ListarNaoSincronizadas(sincronizacao);

                    //Chama AsyncTask para sincronizar dados com o servidor
                    SincronizacaoTask sincronizacaoTask = new SincronizacaoTask(context);
                    sincronizacaoTask.execute(sincronizacao);
                    status = true;
                }
            }
        } catch (Exception ex)
        {
            // Flags already set earlier in this call are not reset here.
            status = false;
        }
        return status;
    }

    /**
     * Método que recebe os dados sincronizados no servidor para modificar localmente aplicando as regras dos
     * registros deletados, novos, modificados
     *
     * @param retornoSincronizacao
     */
    public void sincronizarRetorno(Context context, SincronizacaoRetorno retornoSincronizacao)
    {
        // Cleared first so a new sync can start. idsServidor is then filled by ListarIdsServidor
        // and passed with the server reply so the local base can apply deleted, new and changed
        // records.
        AprovadoAplicacao.isSincronizando = false;
        IdsServidor idsServidor = new IdsServidor();
        SincronizacaoBus sincronizacaoBus = new SincronizacaoBus(context);
        sincronizacaoBus.ListarIdsServidor(idsServidor);
        //Aplicar as alteracoes vindas do servidor
        sincronizacaoBus.AplicarAlteracoesServidor(idsServidor, retornoSincronizacao);
    }

    public void atualizarDadosRetorno(Context context, ListarDadosAtualizadosRetorno dadosAtualizadosRetorno)
    {
        // Both download flags are cleared before anything else; if the device flag stayed set, the
        // sincronizar call below would start another download instead of the upload.
        AprovadoDadosDispositivo.getInstance().setAtualizarDadosNecessario(false, context);
        AprovadoAplicacao.isAtualizandoDados = false;
        SincronizacaoBus sincronizacaoBus = new SincronizacaoBus(context);
        //Aplicando localmente os dados atualizados vindos do servidor
        sincronizacaoBus.AtualizarDadosJaSincronizadosVindosServidor(dadosAtualizadosRetorno);
        // An owed upload runs only after the downloaded data has been applied.
        if (AprovadoAplicacao.sincronizacaoNecessaria == true)
        {
            this.sincronizar(context);
        }

    }

    /**
     * Metodo para verificar se é necessário ler os dados atualizados no servidor
     *
     * @param context Contexto aplicacao
     */
    public boolean getAtualizarDadosNecessario(Context context)
    {
        // Read from the device store on every call, with no cached copy here.
        return AprovadoDadosDispositivo.getInstance().getAtualizarDadosNecessario(context);
    }

    /**
     * Stores the flag together with a sync version in the device store.
     */
    public void setAtualizarDadosNecessario(boolean atualizarDadosNecessario, int versaoSincronizado, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setAtualizarDadosNecessario(atualizarDadosNecessario, versaoSincronizado, context);
    }

    public boolean getAtualizarDataNecessario(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getAtualizarDataNecessario(context);
    }

    public void setAtualizarDataNecessario(boolean atualizarDataNecessario, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setAtualizarDataNecessario(atualizarDataNecessario, context);
    }

    public void setMigracaoRealizada(Boolean migracaoRealizada, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setMigracaoRealizada(migracaoRealizada, context);
    }

    public Boolean getMigracaoRealizada(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getMigracaoRealizada(context);
    }

    /**
     * deslogarUsuario passes an empty string here to clear the stored value.
     */
    public void setToken(String timeStampAtualizacao, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setToken(timeStampAtualizacao, context);
    }

    public String getToken(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getToken(context);
    }

    //GCM
    public boolean getGCMStatus(Context context)
    {
        // The registration id accessors below all read or write the device store directly, with no
        // cached copy here.
        return AprovadoDadosDispositivo.getInstance().getGCMStatus(context);
    }

    public void setGCMRegistrationId(String gcmRegistrationId, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setGCMRegistrationId(gcmRegistrationId, context);
    }

    public boolean getGCMRegistrationIdPrecisaAtualizar(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getGCMRegistrationIdPrecisaAtualizar(context);
    }

    public void setGCMRegistrationIdAtualizado(Context context)
    {
        AprovadoDadosDispositivo.getInstance().setGCMRegistrationIdAtualizado(context);
    }

    public String getGCMRegistrationId(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getGCMRegistrationId(context);
    }

    public void setGCMOldRegistrationId(String gcmRegistrationId, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setGCMOldRegistrationId(gcmRegistrationId, context);
    }

    public String getGCMOldRegistrationId(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getGCMOldRegistrationId(context);
    }

    public void setGCMDesassociarRegistrationId(boolean desassociarRegistrationId, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setGCMDesassociarRegistrationId(desassociarRegistrationId, context);
    }

    public boolean getGCMDesassociarRegistrationId(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getGCMDesassociarRegistrationId(context);
    }

    /**
     * Sends a registration update to the server when an old id is stored, or when a logged-in
     * user's id is marked for update. Otherwise it releases the id if a release is pending. It
     * returns true in every case.
     */
    public Boolean configurarRegistrationIdGCM(Context context)
    {
        Usuario usuario = this.getInstance().getUsuarioAtivo();
        String oldRegistrationId = this.getGCMOldRegistrationId(context);
        String currentRegistrationId = null;

        //Atualiza o registro se existe um id antigo ou se o usuario logado precisa atualizar
        if ((oldRegistrationId != null && oldRegistrationId.trim().length() > 0)
                || (usuario != null && usuario.getId() > 0 && this.getGCMRegistrationIdPrecisaAtualizar(context)))
        {
            // A null old id is sent as an empty string.
            if (oldRegistrationId == null)
            {
                oldRegistrationId = "";
            }

            //Obtendo o atual REGID gerado pelo GCM
            currentRegistrationId = this.getGCMRegistrationId(context);
            if (currentRegistrationId != null && currentRegistrationId.trim().length() > 0)
            {
                // Example: old and current ids that are equal mean nothing changed, so only the
                // old id is cleared; different ids are sent together in one GCMRegistro. A blank
                // current id sends nothing and keeps the old id.
                if (oldRegistrationId.equals(currentRegistrationId))
                {
                    this.setGCMOldRegistrationId(null, context);
                } else
                {
                    //Chamando metodo para salvar o registro no servidor
                    GCMRegistro gcmRegistro = new GCMRegistro();
                    gcmRegistro.ChaveAndroid = oldRegistrationId;
                    gcmRegistro.ChaveAndroidNova = currentRegistrationId;
                    GCMAtualizarRegistroTask gcmTask = new GCMAtualizarRegistroTask(context);
                    gcmTask.execute(gcmRegistro);
                }
            }
        } else
        {
            // The pending-release flag that deslogarUsuario sets is acted on here.
            if (this.getGCMDesassociarRegistrationId(context))
            {
                this.desassociarRegistrationIdGCM(context);
            }
        }
        return true;
    }

    /**
     * Asks the server to release the current registration id, but only when no user is logged in
     * (a null user or id 0) and a non-blank id is stored.
     */
    public void desassociarRegistrationIdGCM(Context context)
    {
        Usuario usuario = this.getInstance().getUsuarioAtivo();

        if (usuario == null || usuario.getId() == 0)
        {
            String registrationId = this.getGCMRegistrationId(context);
            if (registrationId != null && !registrationId.trim().isEmpty())
            {
                //Chamando metodo para desassociar o registro no servidor
                GCMRegistro gcmRegistro = new GCMRegistro();
                gcmRegistro.ChaveAndroid = registrationId;
                UsuarioDesassociarTask usuarioDesassociarTask = new UsuarioDesassociarTask(context);
                usuarioDesassociarTask.execute(gcmRegistro);
            }
        }
    }

    //----------MENSAGENS_DIARIA------------------------------------
    public void setMensagemDiariaData(DataCalendario novaData, Context context)
    {
        // The daily message date and id live only in the device store.
        AprovadoDadosDispositivo.getInstance().setMensagemDiariaData(novaData, context);
    }

    public DataCalendario getMensagemDiariaData(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getMensagemDiariaData(context);
    }

    public void setMensagemDiariaId(int novaMensagemDiariaId, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setMensagemDiariaId(novaMensagemDiariaId, context);
    }

    public int getMensagemDiariaId(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getMensagemDiariaId(context);
    }

    /**
     * The review prompt state lives in the device store; carregarUsuario compares getReviewData
     * with the current time when getReviewJaRespondeu is false.
     */
    public void setReviewPossuiHoras(boolean status, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setReviewPossuiHoras(status, context);
    }

    public boolean getReviewPossuiHoras(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getReviewPossuiHoras(context);
    }

    public void setReviewJaRespondeu(boolean status, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setReviewJaRespondeu(status, context);
    }

    public boolean getReviewJaRespondeu(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getReviewJaRespondeu(context);
    }

    public void setReviewData(DataCalendario novaData, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setReviewData(novaData, context);
    }

    public DataCalendario getReviewData(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getReviewData(context);
    }

    /**
     * The date of the last review notification lives only in the device store.
     */
    public void setDataUltimaNotificacaoRevisao(DataCalendario novaData, Context context)
    {
        AprovadoDadosDispositivo.getInstance().setDataUltimaNotificacaoRevisao(novaData, context);
    }

    public DataCalendario getDataUltimaNotificacaoRevisao(Context context)
    {
        return AprovadoDadosDispositivo.getInstance().getDataUltimaNotificacaoRevisao(context);
    }

    /* METODOS PARA COMUNICACAO ENTRE ATIVIDADES*/

    public ArrayList<Materia> getMaterias()
    {
        // The screen hand-off objects below are kept only in memory, so they are gone after the
        // process restarts; limparListagens clears only the subject list.
        return materias;
    }

    public void setMaterias(ArrayList<Materia> materias)
    {
        this.materias = materias;
    }

    public CicloEstudos getCicloEstudosSugestao()
    {
        return cicloSugestao;
    }

    public void setCicloEstudosSugestao(CicloEstudos cicloSugestao)
    {
        this.cicloSugestao = cicloSugestao;
    }

    public CicloEstudos getCicloEstudosCadastro()
    {
        return cicloCadastro;
    }

    public void setCicloEstudosCadastro(CicloEstudos cicloCadastro)
    {
        this.cicloCadastro = cicloCadastro;
    }

    public Planejamento getPlanejamentoSugestao()
    {
        return planejamentoSugestao;
    }

    public void setPlanejamentoSugestao(Planejamento planejamentoSugestao)
    {
        this.planejamentoSugestao = planejamentoSugestao;
    }

    public Planejamento getPlanejamento()
    {
        return planejamento;
    }

    public void setPlanejamento(Planejamento planejamento)
    {
        this.planejamento = planejamento;
    }

    public Planejamento getPlanejamentoCadastro()
    {
        return planejamentoCadastro;
    }

    public void setPlanejamentoCadastro(Planejamento planejamentoCadastro)
    {
        this.planejamentoCadastro = planejamentoCadastro;
    }

    /**
     * -1 means no page is selected, which is the value getInstance starts with.
     */
    public int getPaginaSelecionadaMenu()
    {
        return paginaSelecionadaMenu;
    }

    public void setPaginaSelecionadaMenu(int paginaSelecionadaMenu)
    {
        this.paginaSelecionadaMenu = paginaSelecionadaMenu;
    }

    /**
     * Stops the vibrator and ringtone and sets them to null, then cancels the alarm notification
     * using AlarmeNovoManager's id; a null context skips the notification step.
     */
    public void desligarAlarme(Context context)
    {
        ///Tentar desligar o alarme em execucao
        if (AprovadoAplicacao.getInstance().alarmeVibrator != null)
        {
            AprovadoAplicacao.getInstance().alarmeVibrator.cancel();
            AprovadoAplicacao.getInstance().alarmeVibrator = null;
        }

        if (AprovadoAplicacao.getInstance().alarmeToque != null)
        {
            AprovadoAplicacao.getInstance().alarmeToque.stop();
            Log.i("AlarmeAplicacao", "desligarAlarme stop");
            AprovadoAplicacao.getInstance().alarmeToque = null;
        }

        //Removendo a notificacao do alarme
        if (context != null)
        {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(AlarmeNovoManager.NOTIFICATION_ID);
        }

    }
    //----------FIM ALARME------------------------------------------

    //----------GETTER E SETTER DE ELEMENTOS USADOS ENTRE OS FRAGMENTOS NO NOVOAGENDAMENTO
    public Materia getMateriaAtividadeNova()
    {
        // The subject chosen for a new schedule, shared between fragments in memory only.
        return materiaAtividadeNova;
    }

    public void setMateriaAtividadeNova(Materia materiaAtividadeNova)
    {
        this.materiaAtividadeNova = materiaAtividadeNova;
    }
    //----------FIM NOVOAGENDAMENTO----------------------------------

    public DialogFragment getAlarmeDialog()
    {
        // Only stored and returned; nothing in this class shows or closes the dialog.
        return alarmeDialog;
    }

    public void setAlarmeDialog(DialogFragment alarmeDialog)
    {
        this.alarmeDialog = alarmeDialog;
    }

    /**
     * Reloads the animation with the given activity when it is missing; iniciarAplicacao preloads
     * it at startup.
     */
    public Animation getAnimacaoBotao(Activity activity)
    {
        if (animacaoBotao == null)
        {
            setAnimacaoBotao(AnimationUtils.loadAnimation(activity, R.anim.fab_scale_up));
        }
        return animacaoBotao;
    }

    public void setAnimacaoBotao(Animation animacaoBotao)
    {
        this.animacaoBotao = animacaoBotao;
    }

    /**
     * getInstance starts this as false.
     */
    public boolean getIsRecarregarPagina()
    {
        return isRecarregarPagina;
    }

    public void setIsRecarregarPagina(boolean isRecarregarPagina)
    {
        this.isRecarregarPagina = isRecarregarPagina;
    }
}

/*
 * Lazily created singleton that turns server and local error messages into dialogs, and offers to
 * email the errors it has collected. It also wraps Android tasks such as permission checks, night
 * mode, screenshots, review prompts and ad consent. Error texts added by adicionarMensagemErro
 * stay in the instance until the dialog from publicarMensagensErro is answered, and the static
 * flag mensagemIsAberta keeps a second report dialog from stacking on the first. Consent handling
 * has an order: consentimentoGdpr stores the ConsentInformation that
 * abrirPopupNovaConsentimentoGDPR later reads, and both hand off to
 * carregarRespostaConsentimentoGDPR to start banner loading.
 */
package com.velreno.aprovado.aplicacao;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.controllers.GdprConsentimentoDialog;
import com.velreno.aprovado.controllers.ReviewEstrelinhaDialog;
import com.velreno.aprovado.controllers.extras.MensagemListener;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Mensagem;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.eventos.GdprConsentimentoEvent;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Mixes static helpers with per-instance state; instance members are reached through getInstance,
 * so the error list and dialog references are shared by every screen that uses them.
 */
public class UtilitarioAplicacao {
    //**NUNCA ENCRIPTOGRAFAR AS CORES DESSE ARRAY, POIS SO AS 50 PRIMEIRAS QUE SÃO USADAS**
    public static final String[] Cores = {"#0000FF","#00FF00","#CD9B1D","#8B0000","#551A8B","#008B8B","#ff733f","#8B4513","#b2b2b2",
            "#9be5ff","#4876FF","#32CD32","#EEEE00","#EE0000","#9B30FF","#545659","#ff6d37","#6a3637","#696969",
            "#fe8080","#1E90FF","#228B22","#FFD700","#EE2C2C","#AB82FF","#8DEEEE","#FF7F00","#F4A460","#dadada",
            "#fff287","#00FFFF","#32CD32","#FFF68F","#CD3333","#BA55D3","#66CDAA","#a82d00","#8B4726","#4F4F4F",
            "#ffbdb7","#4682B4","#6B8E23","#CDCD00","#FF69B4","#7A378B","#00868B","#FF7F24","#A0522D","#86ae91",
            "#a7fca7","#0000FF","#13A4BE","#D25E00","#849721","#DAC700","#1E3986","#005121","#65002A","#4E009B",
            "#75573B"};

    /**
     * Review status codes, kept apart from the period type codes 1 to 6 below.
     */
    public static final int REVISAO_PENDENTE = 7;
    public static final int REVISAO_AGENDADA = 8;
    public static final int REVISAO_CONCLUIDA = 9;


    //**********************Constantes de tipo de período estudo******************************************
    public static final int PERIODO_TIPO_DIA = 1;
    public static final int PERIODO_TIPO_SEMANA = 2;
    public static final int PERIODO_TIPO_MES = 3;
    public static final int PERIODO_TIPO_CUSTOMIZADO = 4;
    public static final int PERIODO_TIPO_TOTAL = 5;
    public static final int PERIODO_TIPO_ANO = 6;

    /**
     * Error texts waiting to be reported. The list is created by the first adicionarMensagemErro
     * and set back to null once the report dialog is answered with yes or no, so each report holds
     * only the errors gathered since the last one.
     */
    private ArrayList<Mensagem> mensagensErro;
    private Materia retornoMateria;

    /**
     * Set back to 1 only when getInstance creates the singleton.
     */
    public static int idAuxContador = 1;

    /**
     * Error flags shared across the app; the private constructor sets all of them to false when
     * the singleton is first created.
     */
    public static Boolean ocorreuErroTenteNovamente = false;
    public static Boolean ocorreuErroComunicacaoServidor = false;
    public static Boolean ocorreuErroComunicacaoCertificadoSSL = false;
    public static Boolean ocorreuErroComunicacaoServidorTenteNovamente = false;
    public static Boolean ocorreuErroComunicacaoRuimComServidor = false;
    /**
     * Has no initializer, so it reads null, not false, until getInstance has run once; unboxing it
     * before then throws NullPointerException.
     */
    public static Boolean ocorreuErroInternoServidor;

    /**
     * True while the error report dialog from publicarMensagensErro is on screen. It blocks a
     * second report dialog until a button or a cancel resets it.
     */
    public static boolean mensagemIsAberta = false;

    /**
     * Kept so that a new dialog can dismiss the previous one before it is shown.
     */
    private GdprConsentimentoDialog dlGdprConsentimento;
    private ReviewEstrelinhaDialog dlReviewEstrelinha;
    /**
     * Set by consentimentoGdpr and read by abrirPopupNovaConsentimentoGDPR, so consentimentoGdpr
     * must run first.
     */
    private ConsentInformation consentInformation;

    /**
     * Return values of verificarSePossuiPermissaoNotificacao.
     */
    public static final int PERMISSAO_NAO_DEFINIDA = 0;
    public static final int PERMISSAO_PERMITIDA = 1;
    public static final int PERMISSAO_NEGADA = 2;

    //**********************Notificações******************************************

    public static String SENDER_ID = "YOUR_SENDER_ID";

    public static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static UtilitarioAplicacao _instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so the
     * constructor's flag reset and the counter reset happen only on that first call.
     */
    public static UtilitarioAplicacao getInstance() {
        if (_instance==null){
            _instance = new UtilitarioAplicacao();
            idAuxContador = 1;
        }
        return _instance;
    }

    private UtilitarioAplicacao(){
        ocorreuErroTenteNovamente = false;
        ocorreuErroComunicacaoServidor = false;
        ocorreuErroComunicacaoCertificadoSSL = false;
        ocorreuErroComunicacaoRuimComServidor = false;
        ocorreuErroComunicacaoServidorTenteNovamente = false;
        ocorreuErroInternoServidor = false;
        mensagemIsAberta = false;

    }

    /**
     * Picks uniformly from indexes 0 to 49 of Cores, so entries after the fiftieth are never
     * returned by this method.
     */
    public static String gerarNovaCor() {
        Random r = new Random();
        return Cores[r.nextInt(50)];
    }

    /**
     * Concatenates the hex form of the raw IEEE bits of four random doubles in [0, 1). Each part
     * has up to 16 hex digits and no leading zeros; 0.5, for example, gives "3fe0000000000000".
     * The key is therefore normally 64 characters, and shorter only for 0.0 or extremely small
     * values.
     */
    public static String gerarChave() {
        return Long.toHexString(Double.doubleToLongBits(Math.random()))
                + Long.toHexString(Double.doubleToLongBits(Math.random()))
                + Long.toHexString(Double.doubleToLongBits(Math.random()))
                + Long.toHexString(Double.doubleToLongBits(Math.random()));
    }

    public Materia getRetornoMateria() {
        return retornoMateria;
    }

    public void setRetornoMateria(Materia retornoMateria) {
        this.retornoMateria = retornoMateria;
    }

    /**
     * Null or empty texts are dropped, but the list is still created, so possuiMensagensErro stays
     * false until a non-empty text arrives.
     */
    public void adicionarMensagemErro(String mensagem, String tipo){
        if (mensagensErro==null)
            mensagensErro = new ArrayList<>();
        if (mensagem!=null && mensagem.length()!=0)
            mensagensErro.add(new Mensagem(mensagem, tipo));
    }

    /**
     * Joins all server messages into a single dialog. A message with a known code gets the
     * localized text, and some of those texts insert the field name in place of {0}. Codes that
     * are unknown or empty keep the server's own text.
     */
    public void publicarMensagemServidor(MensagemServidor[] mensagensServidor, Context context){
        if (mensagensServidor!=null) {
            // The getString calls below need a context, so the application context stands in when
            // none is given; publicarMensagem then tries to show the dialog with it.
            if (context == null)
                context = AprovadoAplicacao.getInstance().getContextApp();

            String mensagem = "";
            // An empty array leaves mensagem empty, so no dialog opens.
            for (int i = 0; i < mensagensServidor.length; i++) {
                MensagemServidor ms = mensagensServidor[i];
                // Messages without a code skip translation and use the server's text directly.
                if (ms.Codigo!=null && ms.Codigo.length()>0) {
                    String texto;
                    switch (ms.Codigo) {
                        case "ValidacaoTamanhoInvalido":
                            // The field name is wrapped in double quotes before it replaces {0};
                            // with Campo "Nome" the placeholder becomes "Nome", quotes included.
                            texto = context.getString(R.string.ValidacaoTamanhoInvalido).replace("{0}", "\"" + ms.Campo + "\"");
                            break;
                        case "ValidacaoCampoNaoPodeSerNulo":
                            texto = context.getString(R.string.ValidacaoCampoNaoPodeSerNulo).replace("{0}", "\"" + ms.Campo + "\"");
                            break;
                        case "ValidacaoCampoObrigatorio":
                            texto = context.getString(R.string.ValidacaoCampoObrigatorio).replace("{0}", "\"" + ms.Campo + "\"");
                            break;
                        case "ValidacaoEmailInvalido":
                            texto = context.getString(R.string.ValidacaoEmailInvalido);
                            break;
                        case "ValidacaoLoginInvalido":
                            texto = context.getString(R.string.ValidacaoLoginInvalido);
                            break;
                        case "ValidacaoDataInvalida":
                            texto = context.getString(R.string.ValidacaoDataInvalida);
                            break;
                        case "ValidacaoHoraInvalida":
                            texto = context.getString(R.string.ValidacaoHoraInvalida);
                            break;
                        case "ValidacaoCorInvalida":
                            texto = context.getString(R.string.ValidacaoCorInvalida);
                            break;
                        case "ValidacaoSenhaInvalida":
                            texto = context.getString(R.string.ValidacaoSenhaInvalida);
                            break;
                        case "ValidacaoServidorManutencao":
                            texto = context.getString(R.string.ValidacaoServidorManutencao);
                            break;
                        case "UsuarioUsuarioDeslogado":
                            texto = context.getString(R.string.UsuarioUsuarioDeslogado);
                            break;
                        case "CompraTimeout":
                            texto = context.getString(R.string.CompraTimeout);
                            break;
                        case "UsuarioUsuarioInativo":
                            texto = context.getString(R.string.UsuarioUsuarioInativo);
                            break;
                        case "UsuarioEmailNaoConfere":
                            texto = context.getString(R.string.UsuarioEmailNaoConfere);
                            break;
                        case "UsuarioSenhaInvalida":
                            texto = context.getString(R.string.UsuarioSenhaInvalida);
                            break;
                        case "UsuarioEmailJaExiste":
                            texto = context.getString(R.string.UsuarioEmailJaExiste);
                            break;
                        case "UsuarioUsuarioSenhaInvalidos":
                            texto = context.getString(R.string.UsuarioUsuarioSenhaInvalidos);
                            break;
                        case "UsuarioUsuarioNaoExiste":
                            texto = context.getString(R.string.UsuarioUsuarioNaoExiste);
                            break;
                        case "UsuarioEmailObrigatorio":
                            texto = context.getString(R.string.UsuarioEmailObrigatorio);
                            break;
                        case "CompraCompraNaoEncontrada":
                            texto = context.getString(R.string.CompraCompraNaoEncontrada);
                            break;
                        case "CompraDataInvalida":
                            texto = context.getString(R.string.CompraDataInvalida);
                            break;
                        case "CompraConteudoUsuarioNaoConfere":
                            texto = context.getString(R.string.CompraConteudoUsuarioNaoConfere);
                            break;
                        case "CompraCompraJaEstavaValidada":
                            texto = context.getString(R.string.CompraCompraJaEstavaValidada);
                            break;
                        case "CompraPlataformaInvalida":
                            texto = context.getString(R.string.CompraPlataformaInvalida);
                            break;
                        case "CompraOrderIdJaUsadoPorOutraCompra":
                            texto = context.getString(R.string.CompraOrderIdJaUsadoPorOutraCompra);
                            break;
                        case "CompraGoogleRetornouErroForbidden":
                            texto = context.getString(R.string.CompraGoogleRetornouErroForbidden);
                            break;
                        case "CompraPacoteNaoExiste":
                            texto = context.getString(R.string.CompraPacoteNaoExiste);
                            break;
                        case "CompraCompraReembolsada":
                            texto = context.getString(R.string.CompraCompraReembolsada);
                            break;
                        case "CompraGoogleRetornouErroRequestTimeout":
                            texto = context.getString(R.string.CompraGoogleRetornouErroRequestTimeout);
                            break;
                        case "CompraOutrasComprasAtivas":
                            texto = context.getString(R.string.CompraOutrasComprasAtivas);
                            break;
                        case "CompraCompraJaExisteComEssaOrdem":
                            texto = context.getString(R.string.CompraCompraJaExisteComEssaOrdem);
                            break;
                        // This code has no local string, so the server's text is shown as sent.
                        case "CompraGoogleRetornouOutroErro":
                            texto = ms.Mensagem;
                            break;
                        case "CompraCompraEraUmPresente":
                            texto = context.getString(R.string.CompraCompraEraUmPresente);
                            break;
                        case "CompraCompraJaExisteParaUsuario":
                            texto = context.getString(R.string.CompraCompraJaExisteParaUsuario);
                            break;
                        case "CompraCompraJaExisteComEsseToken":
                            texto = context.getString(R.string.CompraCompraJaExisteComEsseToken);
                            break;
                        case "CompraGoogleRetornouErroUnauthorized":
                            texto = context.getString(R.string.CompraGoogleRetornouErroUnauthorized);
                            break;
                        case "CompraIdProdutoInvalido":
                            texto = context.getString(R.string.CompraIdProdutoInvalido);
                            break;
                        case "CompraGoogleRetornouErroNotFound":
                            texto = context.getString(R.string.CompraGoogleRetornouErroNotFound);
                            break;
                        // Any code not listed here also falls back to the server's text, so codes
                        // the app does not know still show something.
                        default:
                            texto = ms.Mensagem;
                            break;
                    }
                    // Each message ends with a newline, so several messages appear as separate
                    // lines in one dialog.
                    mensagem = mensagem + texto + "\n";
                }else{
                    mensagem = mensagem + ms.Mensagem + "\n";
                }
            }
            // The dialog is shown only when at least one line was built.
            if (mensagem.length()>0)
                UtilitarioAplicacao.getInstance().publicarMensagem(mensagem,context);
        }
    }

    /**
     * One-button dialog; the button only closes it and notifies no one.
     */
    public void publicarMensagem(String mensagem, Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogMaterialTheme);
        builder.setMessage(mensagem)
        .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //nao faz nada
            }
        });

        // Create the AlertDialog object
        AlertDialog dialog = builder.create();

        // If show fails, for example because the context cannot host a window, the text still
        // appears as a long Toast.
        try {
            dialog.show();
        } catch (Exception ex) {
            Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancelable by default.
     */
    public void publicarMensagemComListener(String mensagem, Context context,final MensagemListener mensagemListener){
        publicarMensagemComListener(mensagem,context,mensagemListener,true);
    }

    /**
     * Positive button calls confirmouMensagem. Back press or a tap outside calls cancelouMensagem,
     * which can happen only when Cancelavel is true. A null listener is allowed and simply gets no
     * calls.
     */
    public void publicarMensagemComListener(String mensagem, Context context,final MensagemListener mensagemListener
                                                 ,boolean Cancelavel){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogMaterialTheme);
        builder.setCancelable(Cancelavel);
        builder.setMessage(mensagem)
        .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mensagemListener!=null)
                    mensagemListener.confirmouMensagem();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mensagemListener!=null)
                    mensagemListener.cancelouMensagem();
            }
        });
        // Create the AlertDialog object
        AlertDialog dialog = builder.create();
        // Unlike publicarMensagem, a failure to show is not caught here and reaches the caller.
        dialog.show();
    }

    /**
     * Fills in the localized yes and no button labels.
     */
    public void publicarMensagemComPergunta(String mensagem, Context context,final MensagemListener mensagemListener){
        publicarMensagemComPergunta(mensagem, context, mensagemListener,
                                        context.getString(R.string.botao_sim), context.getString(R.string.botao_nao));
    }

    /**
     * Three outcomes reach the listener: the positive button calls confirmouMensagem, the negative
     * button calls negouMensagem, and a cancel calls cancelouMensagem.
     */
    public void publicarMensagemComPergunta(String mensagem, Context context,final MensagemListener mensagemListener,
                                                 String botaoSim,String botaoNao){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogMaterialTheme);
        builder.setMessage(mensagem)
            .setPositiveButton(botaoSim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (mensagemListener!=null)
                        mensagemListener.confirmouMensagem();
                }
            })
            .setNegativeButton(botaoNao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (mensagemListener!=null)
                        mensagemListener.negouMensagem();
                }
            });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mensagemListener!=null)
                    mensagemListener.cancelouMensagem();
            }
        });
        // Create the AlertDialog object
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The "saiba mais" button calls confirmouMensagem and the close button calls negouMensagem.
     * There is no cancel listener, so closing the dialog with back press notifies nothing.
     */
    public void publicarMensagemSaibaMais(String mensagem, Context context,final MensagemListener mensagemListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogMaterialTheme);
        builder.setMessage(mensagem)
                .setPositiveButton(R.string.botao_saiba_mais, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (mensagemListener!=null)
                            mensagemListener.confirmouMensagem();
                    }
                })
                .setNegativeButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (mensagemListener!=null)
                            mensagemListener.negouMensagem();
                    }
                });
        // Create the AlertDialog object
        AlertDialog dialog = builder.create();
        // A failure to show is ignored, with no Toast fallback.
        try {
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Not cancelable, so the user must answer yes or no. On yes the listener is told first, and
     * then an email composer opens to the support address with the given body.
     */
    public void publicarMensagensErroPagamento(String mensagem, final String mensagemCorpoEmail, final Context context, final MensagemListener mensagemListener){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogMaterialTheme);
            builder.setCancelable(false);

            builder.setMessage(mensagem)
                    .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (mensagemListener != null)
                                    mensagemListener.confirmouMensagem();

                                // ACTION_SENDTO with a mailto: URI limits the choice to email
                                // apps; if none is installed, a Toast explains this instead.
                                Intent i = new Intent(Intent.ACTION_SENDTO);
                                i.setData(Uri.parse("mailto:"));
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.url_email)});
                                i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.erro_assunto_compra_email));
                                // After a blank line, the body ends with AprovadoAplicacao.VERSAO
                                // and the SDK level, joined by " - ".
                                i.putExtra(Intent.EXTRA_TEXT, mensagemCorpoEmail + "\n\n" + AprovadoAplicacao.VERSAO+" - "+String.valueOf(Build.VERSION.SDK_INT));
                                context.startActivity(i);
                            }catch (ActivityNotFoundException ex) {
                                Toast.makeText(context, context.getString(R.string.mensagem_app_email_inexistente), Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (mensagemListener != null)
                                mensagemListener.negouMensagem();
                        }
                    });
            AlertDialog dialog = builder.create();
            // Any failure while building or showing the dialog is swallowed, so in that case the
            // listener is never called.
            dialog.show();
        }catch (Exception ex){
        }
    }

    /**
     * True only when the list exists and holds at least one message.
     */
    public boolean possuiMensagensErro(){
        return (mensagensErro!=null && mensagensErro.size()>0);
    }

    /**
     * Offers to email every collected error. Does nothing when no errors are queued or when a
     * report dialog is already open.
     */
    public void publicarMensagensErro(final Context context, String mensagemUsuario){
        try {
            if (possuiMensagensErro() && !mensagemIsAberta) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogMaterialTheme);
                builder.setMessage(mensagemUsuario)
                .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reset first, so a new report can open even if sending below fails.
                        mensagemIsAberta = false;
                        if (mensagensErro != null) {
                            try {
                                Intent i = new Intent(Intent.ACTION_SENDTO);
                                i.setData(Uri.parse("mailto:"));
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.url_email)});
                                i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mensagem_erro_assunto_email));
                                String descricaoErro = "";


                                Mensagem mensagem;
                                // Each error adds one line made of a prefix string, the message
                                // text, " - " and the type. Null entries and empty texts are
                                // skipped.
                                for (int x = 0; x < mensagensErro.size(); x++) {
                                    mensagem = mensagensErro.get(x);
                                    if (mensagem != null && mensagem.getMensagem() != null && mensagem.getMensagem().length() > 0)
                                        descricaoErro += "\n" + context.getString(R.string.mensagem_erro_corpo_texto_email_msg2) + mensagem.getMensagem() +" - "+ mensagem.getTipo();
                                }
                                // The composer opens only when at least one line was built; the
                                // list is cleared in both cases.
                                if (descricaoErro.length() > 0) {
                                    i.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.mensagem_erro_corpo_texto_email) + descricaoErro + " --- " + AprovadoAplicacao.VERSAO+" - "+String.valueOf(Build.VERSION.SDK_INT));
                                    context.startActivity(i);

                                }

                                mensagensErro = null;
                            } catch (ActivityNotFoundException ex) {
                                // With no email app the errors are still discarded, and a Toast
                                // explains why nothing opened.
                                mensagensErro = null;
                                Toast.makeText(context, context.getString(R.string.mensagem_app_email_inexistente), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Answering no discards the collected errors.
                        mensagensErro = null;
                        mensagemIsAberta = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel only clears the open flag and keeps the errors, so the next
                        // call offers them again together with any new ones.
                        mensagemIsAberta = false;
                    }
                });

                // Create the AlertDialog object
                AlertDialog dialog = builder.create();
                dialog.show();
                // Set only after show returns, so if show throws the flag stays false and a later
                // call can try again.
                mensagemIsAberta= true;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Queues one error and then tries to show the report; if a report dialog is already open, the
     * error waits in the list for the next one.
     */
    public void publicarMensagemErro(String mensagemErro, String tipoErro, final Context context, String mensagemUsuario){
        adicionarMensagemErro(mensagemErro,tipoErro);
        publicarMensagensErro(context,mensagemUsuario);
    }

    /**
     * Accepts a local part of letters, digits, underscore, hyphen and plus, with dots only between
     * segments, then @, then domain labels, and finally a label of two or more letters. A domain
     * with no dot-separated final part therefore fails. A null email throws.
     */
    public boolean validarEmail(final String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Local date and time with no zone and no milliseconds, in the device's default time zone;
     * null gives an empty string.
     */
    public static String converterDateParaISO8601 (Date data){
        String stringData = "";
        if (data!=null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            stringData =  (sdf.format(data) + "").toString();
        }

        return stringData;
    }

    /**
     * Reverse of converterDateParaISO8601, with the same pattern and the default time zone. Null,
     * empty or unparseable input gives null. parse reads from the start of the text, so anything
     * after the seconds, such as a zone suffix, is ignored.
     */
    public static Date converterISO8601paraDate (String data){
        Date retorno = null;
        try {
            if (data!=null && data.length()>0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                retorno = sdf.parse(data);
            }
        } catch (ParseException e) {

        }
        return retorno;
    }

    /**
     * Encodes as UTF-8 and reads those bytes back as ISO-8859-1, so each byte becomes one char;
     * "é" (bytes C3 A9) turns into the two characters "Ã©". frase must not be null. Both charsets
     * are standard on every Java platform, so the null return is not reached in practice.
     */
    public static String converterParaUTF8(String frase){
        try {
           String s = frase;
           return new String(s.getBytes("UTF-8"),"ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * SHA-256 of the UTF-8 bytes, returned as lowercase hex. hash.length << 1 is 32 × 2 = 64, so
     * the format is %064x and leading zero bytes are kept as zeros. BigInteger(1, ...) treats the
     * hash as a positive number, so no minus sign appears. Returns null if the algorithm or
     * charset is missing.
     */
    public static String criptografarParasha256 (String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));

            return String.format("%0" + (hash.length << 1) + "x", new BigInteger(1, hash));
        }catch (NoSuchAlgorithmException ex){

        } catch (UnsupportedEncodingException ex){

        }
       return null;
    }

    /**
     * Lowercases before removing accents, so capitals are covered too: "Educação Física" becomes
     * "educacao fisica". Only the listed accented letters are replaced and others stay as they
     * are. Line separators are removed after trimming, which joins the lines without a space. Null
     * input throws.
     */
    public static String formatarStringSemAcentosLowerCase(String palavra){
        String retorno = palavra.toLowerCase();
        retorno = retorno.trim();
        retorno = retorno.replace(System.getProperty("line.separator"),"");
        retorno = retorno.replaceAll("[àáâã]","a");
        retorno = retorno.replaceAll("[éèê]","e");
        retorno = retorno.replaceAll("[íì]","i");
        retorno = retorno.replaceAll("[óòõô]","o");
        retorno = retorno.replaceAll("[úùü]","u");
        retorno = retorno.replaceAll("[ç]","c");
        return retorno;
    }

    /**
     * Sets the ListView's height to the sum of all its rows, so the list shows every row without
     * scrolling on its own. Each row is measured with an unspecified spec (0, 0). For example,
     * three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     */
    public static void ajustaAlturaListView(ListView lv) {
        ListAdapter adapt = lv.getAdapter();
        // Without an adapter the height is left unchanged.
        if (adapt == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapt.getCount(); i++) {
            // Passing null as convertView makes the adapter create a fresh view for each row.
            View listItem = adapt.getView(i, null, lv);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight + (lv.getDividerHeight() * (adapt.getCount() - 1));
        lv.setLayoutParams(params);
    }

    /**
     * True only when an active network exists and reports itself connected; a null context gives
     * false. This reflects link state only, not whether a server can be reached.
     */
    public static boolean isConectado(Context context){
        if(context != null){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()){
                return true;
            }
        }
        return false;
    }

    /**
     * Formats with the pattern in AprovadoConfiguracao.FORMATO_HORA. Returns an empty string when
     * either argument is null; the context is checked but not otherwise used.
     */
    public static String converterHoraMinuto(Date data, Context context){
        String retorno = "";

        if (data!=null && context!=null) {
            SimpleDateFormat format = new SimpleDateFormat(AprovadoConfiguracao.FORMATO_HORA.toString());
            retorno = format.format(data);
        }
        return  retorno;
    }

    /**
     * Calendar variant with the same rules.
     */
    public static String converterHoraMinuto(Calendar dataCal,Context context){
        String retorno = "";

        if (dataCal==null || context==null)
            return retorno;

        Date data = dataCal.getTime();

        if (data!=null && context!=null) {
            SimpleDateFormat format = new SimpleDateFormat(AprovadoConfiguracao.FORMATO_HORA.toString());
            retorno = format.format(data);
        }
        return  retorno;
    }

    /**
     * Restarts the app at classe. Footer ads are removed and the reload flag is set first, and
     * then the activity is launched from the application context. FLAG_ACTIVITY_NEW_TASK is
     * required when starting from a non-activity context, and FLAG_ACTIVITY_CLEAR_TASK removes the
     * existing activities so that classe is the only one left. A null context does nothing.
     */
    public static void recarregarPagina(Context context,Class<?> classe){
        if (context!=null) {
            AnuncioAplicacao.getInstance().removerTodosAnunciosRodape();
            AprovadoAplicacao.getInstance().setIsRecarregarPagina(true);
            Intent mStartActivity = new Intent(context.getApplicationContext(), classe);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(mStartActivity);

            Log.i("AprovadoService","recarregarPagina");
            Log.i("Admob","recarregarPagina");
        }
    }

    /**
     * Upper-cases only the first character and keeps the rest. texto must be non-empty, because
     * charAt(0) throws on an empty string.
     */
    public static String formatarPrimeiraLetraMaiscula(String texto){
        StringBuilder builder = new StringBuilder(texto);
        char letraMaiscula = builder.charAt(0);
        builder.setCharAt(0, Character.toUpperCase(letraMaiscula));
        return builder.toString();
    }

    /**
     * Returns PERMISSAO_PERMITIDA when POST_NOTIFICATIONS is already granted. Otherwise the result
     * reflects the step that was started, not the user's answer, which arrives later through the
     * activity. tipo chooses between the revision wording and the alarm wording.
     */
    public int verificarSePossuiPermissaoNotificacao(Activity context, int tipo) {
        final Activity activity = context;
        String mensagemPerm = context.getString(R.string.mensagem_perm_necessaria_notificacao_alarme);
        if (tipo==AprovadoAplicacao.NOTIFICACAO_REVISAO_ID)
            mensagemPerm = context.getString(R.string.mensagem_perm_necessaria_notificacao_revisao);

        // Verificar e Solicitar permissão de notificação
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Rationale case: a Toast explains the need, a system request is made with code 21,
            // and PERMISSAO_NAO_DEFINIDA is returned because the answer is not known yet.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.POST_NOTIFICATIONS)) {
                // Explicar por que você precisa da permissão
                Toast.makeText(context, mensagemPerm, Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 21);
            }else{

                // shouldShowRequestPermissionRationale is false both before the first request and
                // after a permanent denial, so both cases land here. The user is asked whether to
                // open the app's settings page, and PERMISSAO_NEGADA is returned at once.
                String pergunta = context.getString(R.string.mensagem_perm_necessaria_notificacao_alarme_pergunta);
                if (tipo==AprovadoAplicacao.NOTIFICACAO_REVISAO_ID)
                    pergunta = context.getString(R.string.mensagem_perm_necessaria_notificacao_revisao_pergunta);

                UtilitarioAplicacao.getInstance().publicarMensagemComPergunta(pergunta, context, new MensagemListener() {
                    @Override
                    public void confirmouMensagem() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            // Opened with request code 14 so the activity can recognize this
                            // return; if the settings screen cannot open, an error dialog is shown
                            // instead.
                            activity.startActivityForResult(intent, 14);
                        }catch (Exception e){
                            UtilitarioAplicacao.getInstance().publicarMensagem(activity.getString(R.string.menu_erro_abrir_permissao_aplicativo),activity);
                        }
                    }

                    @Override
                    public void cancelouMensagem() {

                    }

                    @Override
                    public void negouMensagem() {

                    }
                });

                return  PERMISSAO_NEGADA;
            }
            return PERMISSAO_NAO_DEFINIDA;
        }
        return PERMISSAO_PERMITIDA;
    }

    /**
     * tipoLayout 1 forces light, 2 forces dark, and any other value follows the system. From API
     * 31 (S) the choice goes to UiModeManager, which the system keeps for the app. Below that,
     * AppCompatDelegate applies it to the app's AppCompat activities.
     */
    public void carregarModoClaroEscuro(Context context, int tipoLayout){
        if (context==null)
            return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

            switch (tipoLayout){
                case 2: // escuro
                    uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES);
                    break;
                case 1: // claro
                    uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO);
                    break;
                default:
                    uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO);
                    break;
            }
        }else {
            switch (tipoLayout) {
                case 2: // escuro
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case 1: // claro
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                default:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }
    }

    /**
     * Below API 31 (S) exact alarms need no special access, so the method returns true. From S
     * onward, without that access a non-cancelable dialog explains it, and its button opens the
     * system screen for granting exact alarms. In that case false is returned at once, without
     * waiting for the user.
     */
    public boolean verificarPermissaoAlarmeParaRevisao(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()){
                String mensagem = context.getString(R.string.mensagem_perm_necessaria_alarme_revisao);
                UtilitarioAplicacao.getInstance().publicarMensagemComListener(mensagem, context, new MensagemListener() {
                    @Override
                    public void confirmouMensagem() {
                        Intent intent = new Intent(
                                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        context.startActivity(intent);
                    }

                    @Override
                    public void cancelouMensagem() {
                    }

                    @Override
                    public void negouMensagem() {

                    }
                }, false);
                return false;
            }
        }
        return true;
    }

    //=================================Implementar o Google Review================================
    public boolean verificarPopupPedindoReviews(FragmentActivity context){

        // Three checks in order, stopping at the first that fails: the review was not answered
        // yet, enough study hours exist, and the review date was reached. Returns true only when
        // all three pass.
        boolean ok = !AprovadoAplicacao.getInstance().getReviewJaRespondeu(context);
        if (!ok)
            return ok;

        ok = AprovadoAplicacao.getInstance().getReviewPossuiHoras(context);
        if (!ok)
            return ok;

        ok = AprovadoAplicacao.getInstance().reviewDataAlcancada;
        return ok;
    }

    /**
     * Shows the review dialog when the same three conditions hold. Any earlier instance is
     * dismissed first, so two never stack.
     */
    public boolean abrirPopupPedindoReviews(AppCompatActivity context){
        if (context==null)
            return false;
        try {
            if (dlReviewEstrelinha!=null) {
                dlReviewEstrelinha.dismiss();
                dlReviewEstrelinha = null;
            }

            boolean ok = !AprovadoAplicacao.getInstance().getReviewJaRespondeu(context);
            if (!ok)
                return false;

            ok = AprovadoAplicacao.getInstance().getReviewPossuiHoras(context);
            if (!ok)
                return false;

            ok = AprovadoAplicacao.getInstance().reviewDataAlcancada;
            if (!ok)
                return false;

            // Not cancelable, so it closes only through its own controls.
            dlReviewEstrelinha = new ReviewEstrelinhaDialog();
            dlReviewEstrelinha.setCancelable(false);
            dlReviewEstrelinha.show(context.getSupportFragmentManager(), context.getString(R.string.review_estrelinha));
        }catch (Exception ex){

            // If showing failed, for example because a fragment transaction is not allowed at that
            // moment, the conditions are checked again. The show is then retried once after 2000
            // ms on the current thread's looper.
            boolean ok = !AprovadoAplicacao.getInstance().getReviewJaRespondeu(context);
            if (!ok)
                return false;

            ok = AprovadoAplicacao.getInstance().getReviewPossuiHoras(context);
            if (!ok)
                return false;

            ok = AprovadoAplicacao.getInstance().reviewDataAlcancada;
            if (!ok)
                return false;

            //tenta em 2 segundos
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dlReviewEstrelinha!=null) {
                        dlReviewEstrelinha.dismiss();
                        dlReviewEstrelinha = null;
                    }

                    dlReviewEstrelinha = new ReviewEstrelinhaDialog();
                    dlReviewEstrelinha.setCancelable(false);
                    dlReviewEstrelinha.show(context.getSupportFragmentManager(), context.getString(R.string.review_estrelinha));
                }
            }, 2000);
        }

        // True means a dialog was shown or a retry was scheduled; a failure during the retry is
        // not reported back.
        return true;
    }
    //+++++++++++++++++++++++++++Implementar o Google Review++++++++++++++++++++++++++++++++++++++++++

    //=================================Tela Compartilhar Conteudo Publicar========================

    public static String gerarSalvarScreenshot(Activity context, View layout, ScrollView scrollViewPrincipal){
        // Overload without a NestedScrollView.
        return gerarSalvarScreenshot(context, layout, scrollViewPrincipal,null);
    }

    /**
     * Draws one view into a bitmap and saves it to the device's image collection. Returns the
     * content URI string from MediaStore, or an empty string when storage permission is still
     * missing. The first non-null of nestedscrollViewPrincipal, scrollViewPrincipal and layout is
     * used, in that order.
     */
    public static String gerarSalvarScreenshot(Activity context, View layout, ScrollView scrollViewPrincipal,
                                                    NestedScrollView nestedscrollViewPrincipal){

        String resposta="";

        if (!analisaPermissoesCompartilhamento(context))
            return resposta;

        Bitmap bitmapPrincipal=null;

        if (nestedscrollViewPrincipal!=null) {
            // The size comes from the scroll view's first child, so the whole scrolled content is
            // captured, not just the visible part.
            bitmapPrincipal = Bitmap.createBitmap(nestedscrollViewPrincipal.getChildAt(0).getWidth(),nestedscrollViewPrincipal.getChildAt(0).getHeight()
                    , Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bitmapPrincipal);
            // Painting the background, or plain white when there is none, keeps transparent areas
            // from coming out transparent or black in the saved image.
            Drawable background = nestedscrollViewPrincipal.getBackground();
            if (background != null) {
                background.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            nestedscrollViewPrincipal.draw(canvas);
        }else
        if (scrollViewPrincipal!=null){
            bitmapPrincipal = Bitmap.createBitmap(scrollViewPrincipal.getChildAt(0).getWidth(),scrollViewPrincipal.getChildAt(0).getHeight()
                    , Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bitmapPrincipal);
            Drawable background = scrollViewPrincipal.getBackground();
            if (background != null) {
                background.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            scrollViewPrincipal.draw(canvas);

        }else
        if (layout!=null){
            bitmapPrincipal = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapPrincipal);
            Drawable background = layout.getBackground();
            if (background != null) {
                background.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            layout.draw(canvas);
        }

        ContentResolver contentResolver = context.getContentResolver();
        // The current time in milliseconds is used as the title, so each capture gets a different
        // name.
        String bitmapName = ""+System.currentTimeMillis();

        // insertImage returns null when it cannot save, so the caller can receive null instead of
        // a URI.
        String url = MediaStore.Images.Media.insertImage(contentResolver, bitmapPrincipal, bitmapName, null);

        resposta = url;

     return resposta;
    }

    /**
     * From API 29 (Q) saving through MediaStore needs no write permission. On earlier versions, a
     * missing WRITE_EXTERNAL_STORAGE permission triggers a request with code 12 and an explanatory
     * Toast, and false is returned. The caller then drops this capture and must be called again
     * once the user has granted the permission.
     */
    private static boolean analisaPermissoesCompartilhamento(Activity context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // A partir do Android 10 não precisa de permissão de escrita
            return true;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request and show the same message; only the order of the
            // two steps differs.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String mensagem = context.getString(R.string.mensagem_perm_necessaria_compartilhar);

                Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);

            }else{
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
                String mensagem = context.getString(R.string.mensagem_perm_necessaria_compartilhar);

                Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();

            }
            return false;
        }
        return true;
    }

    //+++++++++++++++++++++++++++Tela Compartilhar Conteudo Publicar+++++++++++++++++++++++++++++++++

    //=============================Verificar permissão de consentimento do GDPR===================

    public void testeGdprConsentimento(Context context){
    }

    /**
     * Asks the User Messaging Platform to refresh the consent info; a null context does nothing.
     */
    public void consentimentoGdpr(Activity context){
        if (context==null)
            return;

        consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // Tells UMP that the user is not treated as under the age of consent.
        ConsentRequestParameters params =  new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        // The active user is read now and updated later inside the callback.
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        consentInformation.requestConsentInfoUpdate(context, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {

                        // NOT_REQUIRED marks the user as not European and REQUIRED marks them as
                        // European; other statuses leave the stored value as it was. In every case
                        // the user is saved and a GdprConsentimentoEvent is posted.
                        int status = consentInformation.getConsentStatus();

                        if (status== ConsentInformation.ConsentStatus.NOT_REQUIRED){
                            usuario.setIsEuropeu(false);
                        }else if (status== ConsentInformation.ConsentStatus.REQUIRED){
                            usuario.setIsEuropeu(true);
                        }
                        AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario,context);
                        EventBus.getDefault().post(new GdprConsentimentoEvent());
                       }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    // Update failures are ignored; the check below still runs.
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });
            // Runs right after the request is sent and before its callback, so it uses the consent
            // state already stored from earlier runs.
            if (consentInformation.canRequestAds()) {
                carregarRespostaConsentimentoGDPR(context);
            }
    }

    //+++++++++++++++++++++++++Verificar permissão de consentimento do GDPR++++++++++++++++++++++++++

    public void abrirPopupNovaConsentimentoGDPR(Activity context){

        // Requires consentimentoGdpr to have run first, so that consentInformation is set. UMP
        // shows its form only when consent is still required. In either case the callback logs any
        // form error with its code and message, and then starts the banners if ads may now be
        // requested.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(context, (formError) -> {
            if (formError != null) {
                Log.w("Admob",
                        String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
            }
            if (consentInformation.canRequestAds()) {
                carregarRespostaConsentimentoGDPR(context);
            }
        });
    }

    //=============================Exibir popup para consentimento do GDPR===================

    public void abrirPopupConsentimentoGDPR(final FragmentActivity context) {
        // Same retry pattern as abrirPopupPedindoReviews: any open dialog is dismissed and a
        // non-cancelable one is shown. If showing throws, the whole step is repeated once after
        // 2000 ms.
        if (context==null)
            return;

        try {
            // Unlike the review dialog, the field is not set to null here, because it is replaced
            // right after.
            if (dlGdprConsentimento!=null) {
                dlGdprConsentimento.dismiss();
            }

            dlGdprConsentimento = new GdprConsentimentoDialog();
            dlGdprConsentimento.setCancelable(false);
            dlGdprConsentimento.show(context.getSupportFragmentManager(), context.getString(R.string.gdpr_consentimento));
        }catch (Exception ex){

            //tenta em 2 segundos
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dlGdprConsentimento!=null) {
                        dlGdprConsentimento.dismiss();
                    }

                    dlGdprConsentimento = new GdprConsentimentoDialog();
                    dlGdprConsentimento.setCancelable(false);
                    dlGdprConsentimento.show(context.getSupportFragmentManager(), context.getString(R.string.gdpr_consentimento));
                }
            }, 2000);
        }
    }

    /**
     * Marks consent as accepted on AnuncioAplicacao and then starts loading the banners for this
     * activity.
     */
    public void carregarRespostaConsentimentoGDPR(Activity context){
        Log.i("Admob","UtilitarioAplicacacao carregarRespostaConsentimentoGDPR-aceita");
        AnuncioAplicacao.getInstance().gdprConsentimentoAceito = true;
        AnuncioAplicacao.getInstance().carregarBanners(context);
    }

    //+++++++++++++++++++++++++Exibir popup para consentimento do GDPR++++++++++++++++++++++++++++++

    //================================Firebase Crashlytics========================================
    public static void configurarCrashlytics(Usuario usuario){
        // Only for a user with a positive id: email, full name and id are attached as custom keys
        // and the id as the user id, so crash reports can be linked to that account.
        if (usuario!=null && usuario.getId()>0){
            FirebaseCrashlytics.getInstance().setCustomKey("Email", usuario.getEmail()); // string value
            FirebaseCrashlytics.getInstance().setCustomKey("Nome", usuario.getNome()+" "+usuario.getSobrenome()); // string value
            FirebaseCrashlytics.getInstance().setCustomKey("Id", usuario.getId()); // long value
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(usuario.getId()));
        }
    }
    //+++++++++++++++++++++++++++++++Firebase Crashlytics+++++++++++++++++++++++++++++++++++++++++
}

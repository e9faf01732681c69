/*
 * Performs one JSON POST to a server URL and classifies the result for the caller. post converts
 * the body to UTF-8 and attaches the stored token as a Security-Token header when one exists. It
 * then passes the HTTP response to carregarResposta, which reads the body, stores any token the
 * server returns and maps error statuses onto flags held by UtilitarioAplicacao and
 * AprovadoAplicacao. Transport exceptions are mapped onto the same flags, and post then returns an
 * empty string, so callers must check and clear those flags rather than rely on the body alone.
 */
package com.velreno.aprovado.service;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Usuario;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebClient {
    private String urlServidor;
    private Context context;
    /**
     * Label used only in logs and error records, to tell which operation failed.
     */
    private String metodo;
    public WebClient(String urlServidor, Context context, String metodo) {
        this.urlServidor = urlServidor;
        this.context = context;
        this.metodo = metodo;
    }


    public String post(String json) {

        try {
            Log.i("[Aprovado][Inicializar]", "WebClient-" + this.metodo);
            json = UtilitarioAplicacao.converterParaUTF8(json);
            String token = AprovadoAplicacao.getInstance().getToken(this.context);

            HttpClient hpc = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(urlServidor);
            httpPost.setEntity(new StringEntity(json));
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Accept", "application/json");
            if(token != null && token.length() > 0) {
                httpPost.setHeader("Security-Token", token);
            }

            // The SSL flag is reset just before sending, so a certificate failure from an earlier
            // call is not reported for this one. The other flags are left for the caller to clear.
            UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = false;
            return carregarResposta(hpc.execute(httpPost));
        }
        catch (UnknownHostException ex) {
             // These two exception types are IOException subtypes, so they have to be caught
             // before the general IOException handler. An unresolvable host counts as a poor
             // connection, and a refused connection counts as a server error.
             UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = true;
        }
        catch (HttpHostConnectException ex) {
            UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = true;
        }
        catch (IOException ex) {
            // Classification is by message text, checked in order, and the first match wins. For
            // example, a message containing both connection reset by peer and ssl is treated as a
            // server error.
            if(ex.getMessage() != null) {
                if (ex.getMessage().toLowerCase().indexOf("connection reset by peer") >= 0) {
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = true;
                }
                else if (ex.getMessage().toLowerCase().indexOf("unacceptable certificate") >= 0) {
                    FirebaseCrashlytics.getInstance().log("Erro_HTTPS: " + ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = true;
                }
                else if (ex.toString().indexOf("ssl") >= 0) {
                    // The ssl check runs on toString, which includes the exception's class name,
                    // so types from the javax.net.ssl package match even when the message does not
                    // mention ssl. Errors during the startup purchase fetch and sync still raise
                    // the SSL flag but are not sent to Crashlytics.
                    if (AprovadoAplicacao.obterComprasInicio == true || AprovadoAplicacao.sincronizacaoInicio == true) {
                        //durante obterCompras e Sincronizar na inicialização o erro não é registrado
                    }
                    else {
                        Log.e("[WebClient]", "HTTPS " + ex.getMessage());
                        FirebaseCrashlytics.getInstance().log("Erro_HTTPS: " + ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoCertificadoSSL = true;
                }
                else if (ex.toString().indexOf("connection abort") >= 0 || ex.toString().indexOf("Connection reset") >= 0 || ex.toString().indexOf("Connection timed out") >= 0) {
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = true;
                    FirebaseCrashlytics.getInstance().log("Erro_Connection: " + ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                else {
                    // Any unclassified I/O error is flagged as a server error and recorded in the
                    // app's error list under the method label.
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = true;
                    UtilitarioAplicacao.getInstance().adicionarMensagemErro(ex.getMessage(), this.metodo + "WebClient-post");
                }
            }
        }
        catch (Exception ex) {
            // A message naming one particular unresolved host asks the user to retry instead of
            // reporting a failure.
            if(ex.getMessage() != null && ex.getMessage().indexOf("Unable to resolve host \"www.servidor-app.example\": No address associated with hostname") >= 0) {
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidorTenteNovamente = true;
            }
            else if (ex.toString().indexOf("connection abort") >= 0 || ex.toString().indexOf("Connection reset") >= 0 || ex.toString().indexOf("Connection timed out") >= 0) {
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = true;
                FirebaseCrashlytics.getInstance().log("Erro_Connection: " + ex.getMessage());
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            else {
                UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = true;
                UtilitarioAplicacao.getInstance().adicionarMensagemErro(ex.getMessage(), this.metodo  + "WebClient-post");
            }
        }
        return "";
    }


    /**
     * The body is read once up front so every status branch can inspect or return it. The returned
     * string is always the raw body and is never parsed here.
     */
    private String carregarResposta(HttpResponse response)	{
        String respostaJSON = "";
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                respostaJSON = EntityUtils.toString(entity);
            }
            Header[] headers;
            switch(response.getStatusLine().getStatusCode()){
                // On success and on 400, the first non-empty Security-Token header replaces the
                // stored token, so the next post sends it. A 400 body passes through unflagged so
                // the caller can show its messages.
                case HttpStatus.SC_OK://200
                case HttpStatus.SC_CREATED://201
                case HttpStatus.SC_NO_CONTENT://204
                case HttpStatus.SC_BAD_REQUEST://400
                    headers = response.getHeaders("Security-Token");
                    if (headers != null && headers.length > 0) {
                        String token = headers[0].getValue();
                        if (token != null && token.length() > 0) {
                            AprovadoAplicacao.getInstance().setToken(token, this.context);
                        }
                    }
                    break;
                // A 406 is recorded with its body, or with the status text when the body is empty.
                // It is then returned with no flag set and no token update.
                case 406:
                    if(respostaJSON == null || respostaJSON.length() == 0) {
                        UtilitarioAplicacao.getInstance().adicionarMensagemErro("406", this.metodo + " --- WebClient-" + response.getStatusLine().getStatusCode());
                    } else {
                        UtilitarioAplicacao.getInstance().adicionarMensagemErro(respostaJSON, this.metodo + " --- WebClient-" + response.getStatusLine().getStatusCode());
                    }
                    break;
                // The expiry flag raised here is what makes callers such as
                // UsuarioAlterarEmailTask log the user out.
                case HttpStatus.SC_UNAUTHORIZED://401
                    //Provavelmente usuário expirou
                    AprovadoAplicacao.usuarioExpirou = true;
                    return respostaJSON;
                case HttpStatus.SC_FORBIDDEN://403
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = true;
                    return respostaJSON;
                case HttpStatus.SC_NOT_FOUND://404
                    UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoServidor = true;
                    return respostaJSON;
                // Any other status, such as 500 or 502, is treated as an error. A body mentioning
                // bad gateway, squid or proxy means an intermediary answered, so it becomes a poor
                // connection. Everything else sets the internal server error flag and is logged
                // with the status code.
                default:
                    if (respostaJSON != null && (respostaJSON.toLowerCase().indexOf("bad gateway") >= 0 || respostaJSON.toLowerCase().indexOf("squid") >= 0 || respostaJSON.toLowerCase().indexOf("proxy") >= 0)) {
                        UtilitarioAplicacao.getInstance().ocorreuErroComunicacaoRuimComServidor = true;
                        return respostaJSON;
                    }
                    if (respostaJSON != null && respostaJSON.toLowerCase().indexOf("velreNo.aprovado.api") >= 0) {
                        //Salvar exception
                        Usuario usuarioLogado = AprovadoAplicacao.getInstance().getUsuarioAtivo();
                        // The Crashlytics report carries the logged-in user's email as a custom
                        // key and a log line, or a placeholder when no user is active.
                        if (usuarioLogado != null) {
                            FirebaseCrashlytics.getInstance().setCustomKey("Email", usuarioLogado.getEmail());
                            FirebaseCrashlytics.getInstance().log("Email: " + usuarioLogado.getEmail());
                        } else {
                            FirebaseCrashlytics.getInstance().log("Email: [não definido]");
                        }
                        FirebaseCrashlytics.getInstance().log(respostaJSON);
                        Throwable t = new Throwable(respostaJSON);
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }
                    UtilitarioAplicacao.getInstance().ocorreuErroInternoServidor = true;
                    UtilitarioAplicacao.getInstance().adicionarMensagemErro(respostaJSON, this.metodo + " --- WebClient-" + response.getStatusLine().getStatusCode() );
                    return respostaJSON;
            }

        }
        catch(Exception ex){
            // A failure while reading the body or headers is recorded together with whatever body
            // was read. That partial body is still returned, and no flag is set.
            UtilitarioAplicacao.getInstance().adicionarMensagemErro(ex.getMessage() + " --- " + respostaJSON, this.metodo + " --- WebClient");
        }
        return respostaJSON;
    }
}

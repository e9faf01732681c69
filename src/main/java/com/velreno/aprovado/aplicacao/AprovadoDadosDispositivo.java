/*
 * Persists the app's device-side state in Android SharedPreferences. That state covers general
 * settings, the signed-in user, the running activity and its review plan, an alarm, push
 * registration ids, ad counters, review-prompt and daily-message dates, and update flags. Each
 * preference file name and key comes from a string resource, and each setter writes its values and
 * commits. Getters rebuild entities from stored primitives: instants and durations are millisecond
 * longs where 0 means none, and integer lists are comma-separated text. With a null context,
 * setters write nothing and most getters return defaults or null. A few getters also write
 * defaults back.
 */
package com.velreno.aprovado.aplicacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velreno.aprovado.R;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Horario;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.Usuario;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds no state besides its own instance, so every call reopens the named preference file through
 * the given Context and sees whatever was last committed there by any method of this class.
 */
class AprovadoDadosDispositivo {

    /**
     * Created lazily by getInstance on first use and returned unchanged on every later call.
     */
    private static AprovadoDadosDispositivo _instance;

    /**
     * Private so that instances are obtained only through getInstance.
     */
    private AprovadoDadosDispositivo(){


    }

    /**
     * Returns the shared instance, creating it on the first call; because the object carries no
     * fields, the instance only serves as the entry point for the preference methods below.
     */
    protected static AprovadoDadosDispositivo getInstance(){
        if(_instance == null){
            _instance = new AprovadoDadosDispositivo();
        }
        return _instance;
    }

    /**
     * Writes every general setting into the application preference file in one commit. The
     * configuracoesGerais argument must be non-null because its getters are called directly.
     * Booleans and ints are stored as-is. The two sound URIs are stored as text and skipped when
     * null. The review notification time is stored as milliseconds, and
     * carregarConfiguracoesGerais reads these same keys back.
     */
    public void setConfiguracoesGerais(ConfiguracoesGerais configuracoesGerais, Context context){

        if(context != null) {
            // The same application file also holds the migration flag, and setChaveDispositivo
            // writes the device key to it, so those methods share keys with this one.
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_aplicativo), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString(context.getString(R.string.config_aplicativo_chave_dispositivo), configuracoesGerais.getChaveDispositivo());
                editor.putBoolean(context.getString(R.string.config_aplicativo_ajuda_ligada), configuracoesGerais.getAjudaLigada());
                editor.putBoolean(context.getString(R.string.config_aplicativo_abas_filtro_ligado), configuracoesGerais.getAbasFiltroLigado());

                //alarme
                if(configuracoesGerais.getAlarmeMusica() != null){
                    // Skipping a null URI leaves any previously stored alarme sound in place
                    // instead of erasing it, so clearing the sound through this method is not
                    // possible.
                    editor.putString(context.getString(R.string.config_aplicativo_alarme_musica), configuracoesGerais.getAlarmeMusica().toString());
                }
                editor.putBoolean(context.getString(R.string.config_aplicativo_alarme_som_ligado), configuracoesGerais.getAlarmeSomLigado());
                editor.putBoolean(context.getString(R.string.config_aplicativo_alarme_vibrar_ligado), configuracoesGerais.getAlarmeVibrarLigado());

                //notificacao
                if(configuracoesGerais.getNotificacaoMusica() != null){
                    // Same rule as the alarme URI: a null notification sound keeps the earlier
                    // stored value untouched.
                    editor.putString(context.getString(R.string.config_aplicativo_notificacao_musica), configuracoesGerais.getNotificacaoMusica().toString());
                }
                editor.putBoolean(context.getString(R.string.config_aplicativo_notificacao_som_ligado), configuracoesGerais.getNotificacaoSomLigado());
                editor.putBoolean(context.getString(R.string.config_aplicativo_notificacao_vibrar_ligado), configuracoesGerais.getNotificacaoVibrarLigado());
                editor.putBoolean(context.getString(R.string.config_aplicativo_notificacao_receber_ligado), configuracoesGerais.getNotificacaoReceberLigado());
                // A null time is stored as 0L; carregarConfiguracoesGerais treats any value not
                // above zero as unset and substitutes
                // AprovadoConfiguracao.HORARIO_NOTIFICACAO_PADRAO, so 0 acts as the "use default"
                // marker.
                editor.putLong(context.getString(R.string.config_aplicativo_notificacao_revisao_horario), (configuracoesGerais.getNotificacaoRevisaoHorario() != null ? configuracoesGerais.getNotificacaoRevisaoHorario().getTotalEmMilisegundos() : 0L));

                //ligacao
                editor.putBoolean(context.getString(R.string.config_aplicativo_ligacao_pausar_automatic_cronometro), configuracoesGerais.getLigacaoPausarCronometroAutomaticLigado());

                //sincronizacao
                editor.putBoolean(context.getString(R.string.config_aplicativo_sincronizacao_automatica), configuracoesGerais.getSincronizacaoAutomaticaLigado());

                //calendario
                editor.putInt(context.getString(R.string.config_aplicativo_primeiro_dia_semana), configuracoesGerais.getPrimeiroDiaDaSemana());

                //tema
                editor.putInt(context.getString(R.string.config_aplicativo_tema), configuracoesGerais.getTema());

                // commit writes synchronously and its boolean result is ignored, so a failed write
                // is not reported to the caller.
                editor.commit();
            }
        }
    }

    /**
     * Reads each setting with the object's current value as the fallback, so a key never written
     * leaves that field as the caller set it. With a context, the object comes back overwritten
     * from storage. Afterwards, an empty device key triggers generation and storage of a new one.
     * The object and its device key must be non-null, because length() is called on the key.
     */
    public ConfiguracoesGerais carregarConfiguracoesGerais(ConfiguracoesGerais configuracoesGerais, Context context){

        // the given object is filled in place with the stored values
        ConfiguracoesGerais configGeraisRetorno = configuracoesGerais;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_aplicativo), Context.MODE_PRIVATE);
            // Each get call passes the object's own field as default; for example, if ajudaLigada
            // was never stored and the object holds true, true remains after loading.
            configGeraisRetorno.setChaveDispositivo(prefs.getString(context.getString(R.string.config_aplicativo_chave_dispositivo), configuracoesGerais.getChaveDispositivo()));
            configGeraisRetorno.setAjudaLigada(prefs.getBoolean(context.getString(R.string.config_aplicativo_ajuda_ligada), configuracoesGerais.getAjudaLigada()));

            configGeraisRetorno.setAbasFiltroLigado(prefs.getBoolean(context.getString(R.string.config_aplicativo_abas_filtro_ligado), configuracoesGerais.getAbasFiltroLigado()));

            //alarme
            if(configuracoesGerais.getAlarmeMusica() != null){
                // The stored URI is read only when the object already has a non-null sound; if the
                // object's alarme sound is null, any stored value is ignored and the field stays
                // null.
                configGeraisRetorno.setAlarmeMusica(Uri.parse(prefs.getString(context.getString(R.string.config_aplicativo_alarme_musica), configuracoesGerais.getAlarmeMusica().toString())));
            }
            configGeraisRetorno.setAlarmeSomLigado(prefs.getBoolean(context.getString(R.string.config_aplicativo_alarme_som_ligado), configuracoesGerais.getAlarmeSomLigado()));
            configGeraisRetorno.setAlarmeVibrarLigado(prefs.getBoolean(context.getString(R.string.config_aplicativo_alarme_vibrar_ligado), configuracoesGerais.getAlarmeVibrarLigado()));

            //notificacao
            if(configuracoesGerais.getNotificacaoMusica() != null){
                // Same gating as the alarme sound: the stored notification URI replaces the field
                // only when the incoming object already carries one, and it is parsed back with
                // Uri.parse.
                configGeraisRetorno.setNotificacaoMusica(Uri.parse(prefs.getString(context.getString(R.string.config_aplicativo_notificacao_musica), configuracoesGerais.getNotificacaoMusica().toString())));
            }
            configGeraisRetorno.setNotificacaoSomLigado(prefs.getBoolean(context.getString(R.string.config_aplicativo_notificacao_som_ligado), configuracoesGerais.getNotificacaoSomLigado()));
            configGeraisRetorno.setNotificacaoVibrarLigado(prefs.getBoolean(context.getString(R.string.config_aplicativo_notificacao_vibrar_ligado), configuracoesGerais.getNotificacaoVibrarLigado()));
            configGeraisRetorno.setNotificacaoReceberLigado(prefs.getBoolean(context.getString(R.string.config_aplicativo_notificacao_receber_ligado), configuracoesGerais.getNotificacaoReceberLigado()));
            // Read with a fixed default of 0 rather than the object's value, so an absent key or a
            // stored 0 both lead to the default time below.
            long horarioNot = prefs.getLong(context.getString(R.string.config_aplicativo_notificacao_revisao_horario), 0);
            // Only a positive millisecond count rebuilds a Horario; for example, 0 from a null
            // time written by setConfiguracoesGerais selects HORARIO_NOTIFICACAO_PADRAO.
            if(horarioNot > 0){
                configGeraisRetorno.setNotificacaoRevisaoHorario(new Horario(horarioNot));
            }else{
                configGeraisRetorno.setNotificacaoRevisaoHorario(AprovadoConfiguracao.HORARIO_NOTIFICACAO_PADRAO);
            }

            //ligacao
            configGeraisRetorno.setLigacaoPausarCronometroAutomaticLigado(prefs.getBoolean(context.getString(R.string.config_aplicativo_ligacao_pausar_automatic_cronometro), configuracoesGerais.getLigacaoPausarCronometroAutomaticLigado()));

            //sincronizacao
            configGeraisRetorno.setSincronizacaoAutomaticaLigado(prefs.getBoolean(context.getString(R.string.config_aplicativo_sincronizacao_automatica), configuracoesGerais.getSincronizacaoAutomaticaLigado()));

            //calendario
            configGeraisRetorno.setPrimeiroDiaDaSemana(prefs.getInt(context.getString(R.string.config_aplicativo_primeiro_dia_semana), configuracoesGerais.getPrimeiroDiaDaSemana()));

            //tema
            configGeraisRetorno.setTema(prefs.getInt(context.getString(R.string.config_aplicativo_tema), configuracoesGerais.getTema()));

        }

        // no device key yet: generate one and store it
        if(configGeraisRetorno.getChaveDispositivo().length() == 0){
            // The key comes from UtilitarioAplicacao.gerarChave and is committed at once. Later
            // loads then find a non-empty key and return the same one. A key cleared through
            // setChaveDispositivo(null), which stores an empty string, is replaced by a fresh key
            // on the next load.
            configGeraisRetorno.setChaveDispositivo(UtilitarioAplicacao.gerarChave());
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_aplicativo), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(context.getString(R.string.config_aplicativo_chave_dispositivo), configGeraisRetorno.getChaveDispositivo());
                edit.commit();
            }
        }


        // Returns the same instance that was passed in, now holding the loaded values.
        return configGeraisRetorno;
    }

    /**
     * Reads the stored order of start-screen functions from the start preference file. It is
     * stored as text such as "3, 1, 2", and each number is parsed back in order. The result is
     * null only when the context is null. Otherwise it is a list, empty when nothing was saved.
     */
    protected ArrayList<Integer> getFuncoesTelaInicioPreferencia(Context context){
        ArrayList<Integer> ordemFuncoes = null;
        if(context != null){
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_inicio), Context.MODE_PRIVATE);
            String funcoesOrdemString = prefs.getString(context.getString(R.string.config_preferences_inicio_funcoes_ordem), "");

            // An absent key reads as "", and "".split(",") yields one empty token, which fails to
            // parse and is skipped, giving an empty list.
            String[] vetordFuncoes = funcoesOrdemString.split(",");
            if(vetordFuncoes != null){
                ordemFuncoes = new ArrayList<>();
                for(int i = 0; i < vetordFuncoes.length; i++){
                    try{
                        // Trimming removes the space that the setter writes after each comma. A
                        // token that is not a number is dropped while the rest is kept; for
                        // example, "3, x, 2" reads back as [3, 2].
                        ordemFuncoes.add(Integer.parseInt(vetordFuncoes[i].trim()));
                    }catch (Exception ex){
                        ex.getMessage();
                    }
                }
            }
        }

        // Null here means no context was given, which callers can tell apart from an empty saved
        // order.
        return ordemFuncoes;
    }

    /**
     * Stores the function order as a comma-and-space separated string in the start preference
     * file. A null list writes nothing, so the previous order stays. An empty list stores "",
     * which getFuncoesTelaInicioPreferencia reads back as an empty list.
     */
    protected void setFuncoesTelaInicioPreferencia(ArrayList<Integer> funcoesOrdem, Context context){
        if(context != null){
            if(funcoesOrdem != null){
                SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_inicio), Context.MODE_PRIVATE);
                if(prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    String funcoesOrdemString = "";
                    // Builds the text by hand; for example, [3, 1, 2] becomes "3, 1, 2", the
                    // separator going before every element except the first.
                    for(int i = 0; i < funcoesOrdem.size(); i++){
                        if(i != 0){
                            funcoesOrdemString += ", ";
                        }
                        funcoesOrdemString += String.valueOf(funcoesOrdem.get(i));
                    }
                    editor.putString(context.getString(R.string.config_preferences_inicio_funcoes_ordem), funcoesOrdemString);
                    editor.commit();
                }
            }
        }

    }

    /**
     * Fills the given Usuario from the user preference file, each field falling back to the
     * object's current value when its key is absent. With a null context the object is returned
     * untouched, and the object must be non-null because its getters supply the defaults.
     */
    public Usuario carregarUsuario(Usuario usuario, Context context){

        // the given object is filled in place with the stored values
        Usuario usuarioRetorno = usuario;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_usuario), Context.MODE_PRIVATE);

            // Keys here match those written by setUsuarioAtivo, so a save followed by a load
            // restores the id, sync flag, e-mail, names and the two boolean options.
            usuarioRetorno.setId(prefs.getLong(context.getString(R.string.config_usuario_id), usuario.getId()));
            usuarioRetorno.setEstaSincronizado(prefs.getBoolean(context.getString(R.string.config_usuario_esta_sincronizado), usuario.getEstaSincronizado()));
            usuarioRetorno.setEmail(prefs.getString(context.getString(R.string.config_usuario_email), usuario.getEmail()));
            usuarioRetorno.setNome(prefs.getString(context.getString(R.string.config_usuario_nome), usuario.getNome()));
            usuarioRetorno.setSobrenome(prefs.getString(context.getString(R.string.config_usuario_sobrenome), usuario.getSobrenome()));
            usuarioRetorno.setReceberEmail(prefs.getBoolean(context.getString(R.string.config_usuario_receber_email), usuario.getReceberEmail()));
            usuarioRetorno.setIsEuropeu(prefs.getBoolean(context.getString(R.string.config_usuario_is_europeu), usuario.getIsEuropeu()));
        }

        return usuarioRetorno;
    }

    /**
     * Saves the active user's fields to the user preference file in one commit, and the argument
     * must be non-null. The file also holds the token and the last sync text, which are written by
     * their own methods and left untouched here.
     */
    public void setUsuarioAtivo(Usuario usuario, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_usuario), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(context.getString(R.string.config_usuario_id), usuario.getId());
                editor.putBoolean(context.getString(R.string.config_usuario_esta_sincronizado), usuario.getEstaSincronizado());

                editor.putString(context.getString(R.string.config_usuario_email), usuario.getEmail());
                editor.putString(context.getString(R.string.config_usuario_nome), usuario.getNome());
                editor.putString(context.getString(R.string.config_usuario_sobrenome), usuario.getSobrenome());
                editor.putBoolean(context.getString(R.string.config_usuario_receber_email), usuario.getReceberEmail());
                editor.putBoolean(context.getString(R.string.config_usuario_is_europeu), usuario.getIsEuropeu());
                editor.commit();
            }
        }
    }

    /**
     * Writes the device key alone, storing null as "". An empty key makes the next
     * carregarConfiguracoesGerais call generate and store a new one.
     */
    public void setChaveDispositivo(String chaveDispositivo, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_aplicativo), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(context.getString(R.string.config_aplicativo_chave_dispositivo), (chaveDispositivo == null ? "" : chaveDispositivo));
                editor.commit();
            }
        }
    }


    /**
     * Returns the last synchronization text exactly as it was stored, or "" when none was stored
     * or the context is null.
     */
    public String getUltimaSincronizacao(Context context){
        String retorno = "";
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_usuario), Context.MODE_PRIVATE);
            if(prefs != null) {
                retorno = prefs.getString(context.getString(R.string.config_usuario_ultima_sincronizacao), "");
            }
        }

        return retorno;
    }

    /**
     * Stores the text without conversion. Passing null to SharedPreferences.Editor.putString
     * removes the key, so the getter then returns "".
     */
    public void setUltimaSincronizacao(String ultimaSincronizacao, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_usuario), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(context.getString(R.string.config_usuario_ultima_sincronizacao), ultimaSincronizacao);
                editor.commit();
            }
        }
    }


    /**
     * The Boolean must be non-null, because putBoolean takes a primitive and unboxing null throws
     * a NullPointerException.
     */
    public void setMigracaoRealizada(Boolean migracaoRealizada, Context context){

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_aplicativo), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(context.getString(R.string.config_aplicativo_migracao_realizada), migracaoRealizada);
                editor.commit();
            }
        }
    }

    /**
     * Defaults to false both when the flag was never written and when the context is null, so a
     * first run reads as not yet migrated.
     */
    public Boolean getMigracaoRealizada(Context context){
        Boolean jaFeito = false;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_aplicativo), Context.MODE_PRIVATE);
            if(prefs != null) {
                jaFeito = prefs.getBoolean(context.getString(R.string.config_aplicativo_migracao_realizada), false);
            }
        }

        return jaFeito;
    }

    /**
     * Returns the sync version saved by the three-argument setAtualizarDadosNecessario, or 0 when
     * none was saved; the two-argument overload never changes it.
     */
    public int getAtualizarDadosVersaoSincronizacaoAnterior(Context context){
        int versaoSincronizacao = 0;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_atualizar_dados), Context.MODE_PRIVATE);
            if(prefs != null) {
                versaoSincronizacao = prefs.getInt(context.getString(R.string.config_atualizar_dados_versao_sincronizacao_ant), 0);
            }
        }
        return versaoSincronizacao;
    }

    /**
     * Any exception while reading is swallowed and the result stays false. This includes the
     * ClassCastException that getBoolean throws when the key holds another type.
     */
    public boolean getAtualizarDadosNecessario(Context context) {
        boolean atualizarDadosNecessario = false;
        try{
            if(context != null) {
                SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_atualizar_dados), Context.MODE_PRIVATE);
                if(prefs != null) {
                    atualizarDadosNecessario = prefs.getBoolean(context.getString(R.string.config_atualizar_dados_necessario), false);
                }
            }

        }catch (Exception ex){
            ex.getMessage();
        }
        return  atualizarDadosNecessario;
    }

    /**
     * Sets only the flag and leaves the stored previous sync version as it was.
     */
    public void setAtualizarDadosNecessario(boolean atualizarDados, Context context) {
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_atualizar_dados), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(context.getString(R.string.config_atualizar_dados_necessario), atualizarDados);
                editor.commit();
            }
        }
    }

    /**
     * Writes the flag and the previous sync version in one commit, so readers never see one
     * updated without the other.
     */
    public void setAtualizarDadosNecessario(boolean atualizarDados, int versaoSincronizacao, Context context) {
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_atualizar_dados), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(context.getString(R.string.config_atualizar_dados_necessario), atualizarDados);
                editor.putInt(context.getString(R.string.config_atualizar_dados_versao_sincronizacao_ant), versaoSincronizacao);
                editor.commit();
            }
        }
    }


    /**
     * This flag lives in its own preference file, separate from the data-update flag above, and
     * defaults to false.
     */
    public boolean getAtualizarDataNecessario(Context context) {
        boolean atualizarNecessario = false;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_atualizar_data), Context.MODE_PRIVATE);
            if(prefs != null) {
                atualizarNecessario = prefs.getBoolean(context.getString(R.string.config_atualizar_data_necessario), false);
            }
        }
        return  atualizarNecessario;
    }

    /**
     * Stores the flag for getAtualizarDataNecessario; the two are the only methods touching this
     * file.
     */
    public void setAtualizarDataNecessario(boolean atualizarNecessario, Context context) {
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_atualizar_data), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(context.getString(R.string.config_atualizar_data_necessario), atualizarNecessario);
                editor.commit();
            }
        }
    }

    /**
     * Reads the page-view counter from the banner preference file, 0 when absent; the counter only
     * changes through setQuantidadePaginasAcessadas, so any counting is done by the caller.
     */
    protected int getQuantidadePaginasAcessadas(Context context){
        int quantPaginas = 0;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_banner), Context.MODE_PRIVATE);
            if(prefs != null) {
                quantPaginas = prefs.getInt(context.getString(R.string.config_banner_quant_paginas_acessadas), 0);
            }
        }
        return  quantPaginas;
    }

    /**
     * Overwrites the counter with the given value; for example, a caller that read 4 and counts
     * one more page stores 5.
     */
    protected void setQuantidadePaginasAcessadas(int quantidadePaginasAcessadas, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_banner), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(context.getString(R.string.config_banner_quant_paginas_acessadas), quantidadePaginasAcessadas);
                editor.commit();
            }
        }
    }

    /**
     * Copies the current banner types from AnuncioAplicacao and the page threshold from
     * AprovadoConfiguracao into a preference file. getRemoteConfigDefault can later restore those
     * same three values.
     */
    protected void setRemoteConfigDefault(Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_default_remoteconfig), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(context.getString(R.string.config_default_remoteconfig_banner_inicio), AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_INICIO_TIPO);
                editor.putInt(context.getString(R.string.config_default_remoteconfig_banner_ativ_execucao), AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO);
                editor.putInt(context.getString(R.string.config_default_remoteconfig_banner_pag_acessadas), AprovadoConfiguracao.getInstance().BANNER_QUANTIDADE_PAGINAS_ACESSADAS);
                editor.commit();
            }
        }
    }

    /**
     * Despite returning nothing, this restores the three values saved by setRemoteConfigDefault
     * into the AnuncioAplicacao and AprovadoConfiguracao singletons, replacing out-of-range
     * numbers before assigning them, so the in-memory values change as a side effect.
     */
    public void getRemoteConfigDefault(Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_default_remoteconfig), Context.MODE_PRIVATE);
            if (prefs != null) {
                int tipo_banner_inicio, tipo_banner_ativ_execucao, quant_pagina_acessadas;

                // A never-saved banner type reads as 2, which is also the value substituted for
                // out-of-range types.
                tipo_banner_inicio = prefs.getInt(context.getString(R.string.config_default_remoteconfig_banner_inicio), 2);
                tipo_banner_ativ_execucao = prefs.getInt(context.getString(R.string.config_default_remoteconfig_banner_ativ_execucao), 2);
                // A never-saved threshold falls back to the current in-memory value, so restoring
                // without a prior save leaves it unchanged when that value is positive.
                quant_pagina_acessadas = prefs.getInt(context.getString(R.string.config_default_remoteconfig_banner_pag_acessadas), AprovadoConfiguracao.getInstance().BANNER_QUANTIDADE_PAGINAS_ACESSADAS);

                // banner types outside 1..3 fall back to 2; page counts <= 0 fall back to 12
                int tipoBannerInicioNovo = ((tipo_banner_inicio <= 0 || tipo_banner_inicio > 3) ? 2 : tipo_banner_inicio);
                int tipoBannerAtivExecucaoNovo = ((tipo_banner_ativ_execucao <= 0 || tipo_banner_ativ_execucao > 3) ? 2 : tipo_banner_ativ_execucao);
                int quantPaginaAcessadasNovo = (quant_pagina_acessadas <= 0 ? 12 : quant_pagina_acessadas);

                // Example: stored types 5 and 3 with a page count of 0 give banner types 2 and 3
                // and a page threshold of 12 after this assignment.
                AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_INICIO_TIPO = tipoBannerInicioNovo;
                AnuncioAplicacao.getInstance().ANUNCIO_PAGINA_ATIVIDADE_EMEXECUCAO_TIPO = tipoBannerAtivExecucaoNovo;
                AprovadoConfiguracao.getInstance().BANNER_QUANTIDADE_PAGINAS_ACESSADAS = quantPaginaAcessadasNovo;
            }
        }
    }

    /**
     * Stores the native-ad date as milliseconds, or 0 for null, which getAnuncioNativeData turns
     * back into null.
     */
    public void setAnuncioNativeData(DataCalendario data, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_banner_native), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(data != null){
                    editor.putLong(context.getString(R.string.config_banner_native_data), data.getTimeInMillis());
                }else{
                    editor.putLong(context.getString(R.string.config_banner_native_data), 0);
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns null when no date was stored, when 0 was stored for a cleared date, or when the
     * context is null. Otherwise it rebuilds the date from the stored milliseconds.
     */
    public DataCalendario getAnuncioNativeData(Context context){
        DataCalendario data = null;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_banner_native), Context.MODE_PRIVATE);
            if(prefs != null) {
                long dataTicks = prefs.getLong(context.getString(R.string.config_banner_native_data), 0);
                if(dataTicks > 0){
                    data = new DataCalendario(dataTicks);
                }
            }
        }
        return  data;
    }

    /**
     * Rebuilds the running activity from the execution preference file written by
     * setAtividadeAtiva. It returns null when the activity flag is false and no subject id was
     * stored, and also when the context is null. The subject is looked up through MateriaBus, the
     * content is matched inside it, and the review plan is rebuilt from its comma-separated day
     * lists.
     */
    public Atividade getAtividadeAtiva(Context context){
        Atividade atividadeRetorno = null;

        if(context != null) {

            SharedPreferences prefsAtiv = context.getSharedPreferences(context.getString(R.string.config_preferences_atividade_execucao), Context.MODE_PRIVATE);

            // All keys are read up front with neutral defaults (false, 0, ""), so missing keys
            // behave like a cleared activity.
            Boolean isAtiv = prefsAtiv.getBoolean(context.getString(R.string.config_atividade_execucao_esta_ativa), false);
            long matId = prefsAtiv.getLong(context.getString(R.string.config_atividade_execucao_materia), 0L);
            String matNome = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_materia_nome), "");
            long conteudoId = prefsAtiv.getLong(context.getString(R.string.config_atividade_execucao_conteudo), 0L);
            String conteudoNome = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_conteudo_nome), "");
            long dataInicio = prefsAtiv.getLong(context.getString(R.string.config_atividade_execucao_data_inicio), 0L);
            long dataInicioCronometro = prefsAtiv.getLong(context.getString(R.string.config_atividade_execucao_data_inicio_cronometro), 0L);
            long duracao = prefsAtiv.getLong(context.getString(R.string.config_atividade_execucao_duracao), 0L);
            Boolean isPausado = prefsAtiv.getBoolean(context.getString(R.string.config_atividade_execucao_esta_pausado), false);
            int alarmeTipo = prefsAtiv.getInt(context.getString(R.string.config_atividade_execucao_tipo_alarme), 0);
            Boolean possuiAlarme = prefsAtiv.getBoolean(context.getString(R.string.config_atividade_execucao_possui_alarme), false);
            long alarmeDataHora = prefsAtiv.getLong(context.getString(R.string.config_atividade_execucao_alarme_horario), 0L);
            long alarmeDuracao = prefsAtiv.getLong(context.getString(R.string.config_atividade_execucao_alarme_duracao), 0L);
            Boolean isIniciarPelaTelaRegistro = prefsAtiv.getBoolean(context.getString(R.string.config_atividade_execucao_inicio_registro_exerc), false);
            String anotacoes = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_anotacoes), "");
            // The exercise counts are stored as text with a null default, so an unset count is
            // distinguishable from a count of 0 and comes back as null below.
            String exercicioQuant = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_exercicio_quantidade), null);
            String exercicioAcerto = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_exercicio_acerto), null);
            String tipoEstudo = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_tipo_estudo), "");
            Boolean isRevisando = prefsAtiv.getBoolean(context.getString(R.string.config_atividade_execucao_isrevisando), false);
            String anotacoesRevisao = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_anotacoes_revisao), "");
            long idRevisaoAgendada = prefsAtiv.getLong(context.getString(R.string.config_atividade_execucao_revisao_id_agendada), 0L);
            Boolean isAgendarNovaRevisao = prefsAtiv.getBoolean(context.getString(R.string.config_atividade_execucao_is_agendar_nova_revisao), false);

            int quant_revisao_semana = prefsAtiv.getInt(context.getString(R.string.config_atividade_execucao_revisao_qtde_revisao_semana), 0);
            String tipo_revisao = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_revisao_tipo_revisao), "");
            String dias_definidos = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_revisao_definidos), "");
            String dias_semana_definidos = prefsAtiv.getString(context.getString(R.string.config_atividade_execucao_revisao_semana_definidos), "");
            int intervalo_semana = prefsAtiv.getInt(context.getString(R.string.config_atividade_execucao_revisao_intervalo_semana), 0);


            // Either signal is enough to rebuild the activity, so a stored subject id alone
            // restores it even when the flag reads false.
            if((isAtiv) || (matId > 0)){
                atividadeRetorno = new Atividade();

                if((matId > 0) || (matNome.length() > 0)){

                    // The lookup needs a subject id or a name. If the lookup yields nothing with a
                    // positive id, a subject holding only the stored name is used instead, so a
                    // deleted subject still shows its name.
                    Materia mat = new MateriaBus(context).Obter(matId);

                    Conteudo conteudo = new Conteudo();
                    if(mat != null && mat.getId() > 0){
                        atividadeRetorno.setMateria(mat);
                    }else{
                        Materia materia = new Materia(matNome);
                        atividadeRetorno.setMateria(materia);
                        mat = materia;
                    }
                    // With a positive content id, the content is the subject's entry with that id.
                    // When none matches, it stays an empty Conteudo. Without an id, a content
                    // holding only the stored name is created.
                    if(mat.getConteudos() != null){
                        if(conteudoId > 0){
                            for (int i = 0; i < mat.getConteudos().size(); i++){
                                if(mat.getConteudos().get(i).getId() == conteudoId){
                                    conteudo = mat.getConteudos().get(i);
                                    break;
                                }
                            }
                        }else{
                            conteudo = new Conteudo(conteudoNome);
                        }

                    }else{
                        // When the subject has no content list, a name-only content is built only
                        // for a non-empty name; otherwise the empty Conteudo created above is
                        // kept.
                        if(conteudoNome != null && conteudoNome.length() > 0){
                            conteudo = new Conteudo(conteudoNome);
                        }
                    }

                    atividadeRetorno.setConteudo(conteudo);

                }else{
                    // With neither subject id nor name, empty placeholders are set so callers can
                    // read materia and conteudo without null checks.
                    atividadeRetorno.setMateria(new Materia());
                    atividadeRetorno.setConteudo(new Conteudo());
                }

                // The start time is always set from the stored milliseconds, while the chronometer
                // start is set only when positive and otherwise keeps whatever Atividade holds by
                // default.
                atividadeRetorno.setDataHoraInicio(new DataCalendario(dataInicio));
                if(dataInicioCronometro > 0) {
                    atividadeRetorno.setDataInicioCronometro(new DataCalendario(dataInicioCronometro));
                }

                atividadeRetorno.setDuracao(new Duracao(duracao));
                atividadeRetorno.setIsPausado(isPausado);
                atividadeRetorno.setPossuiAlarme(possuiAlarme);

                // A stored 0 means no alarme time, and null is set explicitly so no earlier value
                // survives.
                if(alarmeDataHora > 0){
                    atividadeRetorno.setAlarmeDataHora(new DataCalendario(alarmeDataHora));
                }else{
                    atividadeRetorno.setAlarmeDataHora(null);
                }

                // Alarme duration follows the same rule: 0 becomes null, any positive milliseconds
                // become a Duracao.
                if(alarmeDuracao > 0){
                    atividadeRetorno.setAlarmeDuracao(new Duracao(alarmeDuracao));
                }else{
                    atividadeRetorno.setAlarmeDuracao(null);
                }

                // Marked active regardless of the stored flag, since reaching this point already
                // means an activity was found.
                atividadeRetorno.setIsAtiva(true);
                atividadeRetorno.setAlarmeTipo(alarmeTipo);
                atividadeRetorno.setIsAtivaPelaTelaRegistroExercicio(isIniciarPelaTelaRegistro);
                // The stored text is turned back into an Integer, so "7" becomes 7 and a missing
                // key becomes null.
                atividadeRetorno.setExercicioQuantidade((exercicioQuant != null ? Integer.valueOf(exercicioQuant) : null));
                atividadeRetorno.setExercicioAcerto((exercicioAcerto != null ? Integer.valueOf(exercicioAcerto) : null));
                // An empty stored type, which is how setAtividadeAtiva saves a null one, is
                // returned as null.
                if(tipoEstudo.length() > 0){
                    atividadeRetorno.setTipoEstudo(tipoEstudo);
                }else{
                    atividadeRetorno.setTipoEstudo(null);
                }
                atividadeRetorno.setAnotacoes(anotacoes);
                atividadeRetorno.setIsRevisando(isRevisando);
                atividadeRetorno.setAnotacoesRevisao(anotacoesRevisao);
                atividadeRetorno.setIdRevisaoAgendada(idRevisaoAgendada);
                atividadeRetorno.setIsAgendarNovaRevisao(isAgendarNovaRevisao);

                // A review plan is rebuilt only when the stored review type is non-blank; for a
                // blank type the activity gets a null revisao.
                if(tipo_revisao != null && tipo_revisao.trim().length() > 0){

                    Revisao revisaoEnt = new Revisao();
                    revisaoEnt.setTipoRevisao(tipo_revisao);
                    revisaoEnt.setQuantidadeRevisaoSemana(quant_revisao_semana);
                    revisaoEnt.setIntervaloSemana(intervalo_semana);

                    // Day lists are stored as "1, 3, 7"; splitting on commas and trimming gives
                    // [1, 3, 7], and unparsable tokens, such as the single empty token from "",
                    // are skipped.
                    String[] vetorDi = dias_definidos.split(",");
                    ArrayList<Integer> di = new ArrayList<>();
                    if(vetorDi != null){
                        for(int i = 0; i < vetorDi.length; i++){
                            try{
                                di.add(Integer.parseInt(vetorDi[i].trim()));
                            }catch (Exception ex){
                                ex.getMessage();
                            }
                        }
                    }
                    revisaoEnt.setDiasDefinidos(di);

                    // The weekday list is parsed the same way, so an empty stored string yields an
                    // empty list rather than null.
                    String[] vetorDS = dias_semana_definidos.split(",");
                    ArrayList<Integer> ds = new ArrayList<>();
                    if(vetorDS != null){
                        for(int i = 0; i < vetorDS.length; i++){
                            try{
                                ds.add(Integer.parseInt(vetorDS[i].trim()));
                            }catch (Exception ex){
                                ex.getMessage();
                            }
                        }
                    }
                    revisaoEnt.setDiasSemanaDefinidos(ds);
                    atividadeRetorno.setRevisao(revisaoEnt);
                }else{
                    atividadeRetorno.setRevisao(null);
                }

            }

        }
        return atividadeRetorno;

    }

    /**
     * Saves the running activity into the execution preference file, or resets every activity key
     * when the activity is null or not active. It then writes the review keys, either from the
     * activity's own plan or from the stored review preferences. Everything goes into one commit.
     * getAtividadeAtiva reads the same keys back.
     */
    public void setAtividadeAtiva(Atividade atividade, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_atividade_execucao), Context.MODE_PRIVATE);
            if(prefs != null) {

                SharedPreferences.Editor edit = prefs.edit();

                // Only an active activity is stored; an inactive one is treated like null and
                // clears the keys, so getAtividadeAtiva then returns null.
                if(atividade != null && atividade.getIsAtiva()){

                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_esta_ativa), true);
                    // Absent subject or content is saved as id 0 and name "", matching the
                    // defaults getAtividadeAtiva uses to detect that nothing is stored.
                    edit.putLong(context.getString(R.string.config_atividade_execucao_materia), (atividade.getMateria() != null ? atividade.getMateria().getId() : 0L));
                    edit.putString(context.getString(R.string.config_atividade_execucao_materia_nome), (atividade.getMateria() != null ? atividade.getMateria().getNome() : ""));
                    edit.putLong(context.getString(R.string.config_atividade_execucao_conteudo), (atividade.getConteudo() != null ? atividade.getConteudo().getId() : 0L));
                    edit.putString(context.getString(R.string.config_atividade_execucao_conteudo_nome), (atividade.getConteudo() != null ? atividade.getConteudo().getNome() : ""));
                    edit.putLong(context.getString(R.string.config_atividade_execucao_data_inicio), (atividade.getDataHoraInicio() != null ? atividade.getDataHoraInicio().getTimeInMillis() : 0L));
                    edit.putLong(context.getString(R.string.config_atividade_execucao_data_inicio_cronometro), (atividade.getDataInicioCronometro() != null ? atividade.getDataInicioCronometro().getTimeInMillis() : 0L));
                    edit.putLong(context.getString(R.string.config_atividade_execucao_duracao), (atividade.getDuracao() != null ? atividade.getDuracao().getTotalEmMilisegundos() : 0L));
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_esta_pausado), atividade.getIsPausado());
                    edit.putInt(context.getString(R.string.config_atividade_execucao_tipo_alarme), atividade.getAlarmeTipo());
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_possui_alarme), atividade.getPossuiAlarme());
                    edit.putLong(context.getString(R.string.config_atividade_execucao_alarme_duracao), (atividade.getAlarmeDuracao() != null ? atividade.getAlarmeDuracao().getTotalEmMilisegundos() : 0L));
                    edit.putLong(context.getString(R.string.config_atividade_execucao_alarme_horario), (atividade.getAlarmeDataHora() != null ? atividade.getAlarmeDataHora().getTimeInMillis() : 0L));
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_inicio_registro_exerc), atividade.getIsAtivaPelaTelaRegistroExercicio());
                    // The notes are stored as given; a null value removes the key through
                    // putString, and the reader then gets "".
                    edit.putString(context.getString(R.string.config_atividade_execucao_anotacoes), atividade.getAnotacoes());
                    // Counts are saved as text so that null survives the round trip; for example,
                    // 12 is stored as "12" and a null count removes the key.
                    edit.putString(context.getString(R.string.config_atividade_execucao_exercicio_quantidade), (atividade.getExercicioQuantidade() != null ? String.valueOf(atividade.getExercicioQuantidade()): null));
                    edit.putString(context.getString(R.string.config_atividade_execucao_exercicio_acerto), (atividade.getExercicioAcerto() != null ? String.valueOf(atividade.getExercicioAcerto()): null));
                    edit.putString(context.getString(R.string.config_atividade_execucao_tipo_estudo), (atividade.getTipoEstudo() != null ? atividade.getTipoEstudo() : ""));
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_isrevisando), atividade.getIsRevisando());
                    edit.putString(context.getString(R.string.config_atividade_execucao_anotacoes_revisao), atividade.getAnotacoesRevisao());
                    edit.putLong(context.getString(R.string.config_atividade_execucao_revisao_id_agendada), atividade.getIdRevisaoAgendada());
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_is_agendar_nova_revisao), atividade.getIsAgendarNovaRevisao());

                }else{
                    // Reset values equal the reader's defaults, so after this branch isAtiv is
                    // false and the subject id is 0, and getAtividadeAtiva returns null.
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_esta_ativa), false);
                    edit.putLong(context.getString(R.string.config_atividade_execucao_materia), 0L);
                    edit.putString(context.getString(R.string.config_atividade_execucao_materia_nome), "");
                    edit.putLong(context.getString(R.string.config_atividade_execucao_conteudo), 0L);
                    edit.putString(context.getString(R.string.config_atividade_execucao_conteudo_nome), "");
                    edit.putLong(context.getString(R.string.config_atividade_execucao_data_inicio), 0L);
                    edit.putLong(context.getString(R.string.config_atividade_execucao_duracao), 0L);
                    edit.putLong(context.getString(R.string.config_atividade_execucao_data_inicio_cronometro), 0L);
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_esta_pausado), false);
                    edit.putInt(context.getString(R.string.config_atividade_execucao_tipo_alarme), 0);
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_possui_alarme), false);
                    edit.putLong(context.getString(R.string.config_atividade_execucao_alarme_duracao), 0);
                    edit.putLong(context.getString(R.string.config_atividade_execucao_alarme_horario), 0);
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_inicio_registro_exerc), false);
                    edit.putString(context.getString(R.string.config_atividade_execucao_anotacoes), "");
                    edit.putString(context.getString(R.string.config_atividade_execucao_exercicio_quantidade), null);
                    edit.putString(context.getString(R.string.config_atividade_execucao_exercicio_acerto), null);
                    edit.putString(context.getString(R.string.config_atividade_execucao_tipo_estudo), "");
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_isrevisando), false);
                    edit.putString(context.getString(R.string.config_atividade_execucao_anotacoes_revisao), "");
                    edit.putLong(context.getString(R.string.config_atividade_execucao_revisao_id_agendada), 0);
                    edit.putBoolean(context.getString(R.string.config_atividade_execucao_is_agendar_nova_revisao), false);
                }


                // The activity's own review plan is used only while it is active and present; its
                // two day lists are then dereferenced, so both must be non-null.
                if(atividade != null && atividade.getIsAtiva() && (atividade.getRevisao() != null)){
                    edit.putInt(context.getString(R.string.config_atividade_execucao_revisao_qtde_revisao_semana), atividade.getRevisao().getQuantidadeRevisaoSemana());
                    edit.putString(context.getString(R.string.config_atividade_execucao_revisao_tipo_revisao), atividade.getRevisao().getTipoRevisao());
                    edit.putInt(context.getString(R.string.config_atividade_execucao_revisao_intervalo_semana), atividade.getRevisao().getIntervaloSemana());

                    // Joined with ", " between elements; for example, [1, 7, 30] is stored as "1,
                    // 7, 30", which getAtividadeAtiva splits and trims back.
                    String dias_definidos = "";
                    for (int i = 0; i < atividade.getRevisao().getDiasDefinidos().size(); i++){
                        if(i != 0){
                            dias_definidos += ", ";
                        }
                        dias_definidos += (String.valueOf(atividade.getRevisao().getDiasDefinidos().get(i)));
                    }
                    edit.putString(context.getString(R.string.config_atividade_execucao_revisao_definidos), dias_definidos);

                    String dias_semana_definidos = "";
                    for (int i = 0; i < atividade.getRevisao().getDiasSemanaDefinidos().size(); i++){
                        if(i != 0){
                            dias_semana_definidos += ", ";
                        }
                        dias_semana_definidos += (String.valueOf(atividade.getRevisao().getDiasSemanaDefinidos().get(i)));
                    }
                    edit.putString(context.getString(R.string.config_atividade_execucao_revisao_semana_definidos), dias_semana_definidos);
                }else {

                    // without an own review, the stored review preferences are used
                    Revisao revisao = AprovadoAplicacao.getInstance().carregarPreferenciasRevisao(null, context);

                    edit.putInt(context.getString(R.string.config_atividade_execucao_revisao_qtde_revisao_semana), revisao.getQuantidadeRevisaoSemana());
                    edit.putString(context.getString(R.string.config_atividade_execucao_revisao_tipo_revisao), revisao.getTipoRevisao());
                    edit.putInt(context.getString(R.string.config_atividade_execucao_revisao_intervalo_semana), revisao.getIntervaloSemana());

                    // Same join format as above, so the reader needs no extra handling for plans
                    // taken from the stored preferences.
                    String dias_definidos = "";
                    for (int i = 0; i < revisao.getDiasDefinidos().size(); i++) {
                        if (i != 0) {
                            dias_definidos += ", ";
                        }
                        dias_definidos += (String.valueOf(revisao.getDiasDefinidos().get(i)));
                    }
                    edit.putString(context.getString(R.string.config_atividade_execucao_revisao_definidos), dias_definidos);

                    String dias_semana_definidos = "";
                    for (int i = 0; i < revisao.getDiasSemanaDefinidos().size(); i++) {
                        if (i != 0) {
                            dias_semana_definidos += ", ";
                        }
                        dias_semana_definidos += (String.valueOf(revisao.getDiasSemanaDefinidos().get(i)));
                    }
                    edit.putString(context.getString(R.string.config_atividade_execucao_revisao_semana_definidos), dias_semana_definidos);
                }

                edit.commit();
            }
        }
    }


    /**
     * Builds the saved review plan from the review preference file when its type is non-blank.
     * Otherwise it stores a fresh Revisao through setRevisaoPreferencias and returns that. It
     * returns null only when the context is null.
     */
    public Revisao getRevisaoPreferencias(Context context){

        if(context != null){

            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_revisao_preferencias), Context.MODE_PRIVATE);

            int quant_revisao_semana = prefs.getInt(context.getString(R.string.config_revisao_pref_qtde_revisao_semana), 0);
            String tipo_revisao = prefs.getString(context.getString(R.string.config_revisao_pref_tipo_revisao), "");
            String dias_definidos = prefs.getString(context.getString(R.string.config_revisao_pref_dias_definidos), "");
            String dias_semana_definidos = prefs.getString(context.getString(R.string.config_revisao_pref_dias_semana_definidos), "");
            int intervalo_semana = prefs.getInt(context.getString(R.string.config_revisao_pref_intervalo_semana), 0);

            // The type is the marker of a saved plan; counts and day lists are read but used only
            // when it is present.
            if (tipo_revisao != null && tipo_revisao.trim().length() > 0) {

                Revisao revisaoEnt = new Revisao();
                revisaoEnt.setTipoRevisao(tipo_revisao);
                revisaoEnt.setQuantidadeRevisaoSemana(quant_revisao_semana);
                revisaoEnt.setIntervaloSemana(intervalo_semana);

                // Parsed like the activity's day lists; for example, "2, 4" gives [2, 4], and an
                // absent key gives an empty list.
                String[] vetorDi = dias_definidos.split(",");
                ArrayList<Integer> di = new ArrayList<>();
                if (vetorDi != null) {
                    for(int i = 0; i < vetorDi.length; i++){
                        try{
                            di.add(Integer.parseInt(vetorDi[i].trim()));
                        }catch (Exception ex){
                            ex.getMessage();
                        }
                    }
                }
                revisaoEnt.setDiasDefinidos(di);

                String[] vetorDS = dias_semana_definidos.split(",");
                ArrayList<Integer> ds = new ArrayList<>();
                if (vetorDS != null) {
                    for(int i = 0; i < vetorDS.length; i++){
                        try{
                            ds.add(Integer.parseInt(vetorDS[i].trim()));
                        }catch (Exception ex){
                            ex.getMessage();
                        }
                    }
                }
                revisaoEnt.setDiasSemanaDefinidos(ds);

                return revisaoEnt;
            }else {
                // A new Revisao stands in for a missing plan and is written back at once. The next
                // call then finds whatever type the new object carries; that type must be
                // non-null, because setRevisaoPreferencias compares it with equals.
                Revisao revisao = new Revisao();
                setRevisaoPreferencias(revisao, context);
                return revisao;
            }

        }
        return null;
    }

    /**
     * Saves the review plan to the review preference file. Only one of the two day lists is
     * written, chosen by the review type. A null revisao commits no changes.
     */
    public void setRevisaoPreferencias(Revisao revisao, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_revisao_preferencias), Context.MODE_PRIVATE);
            if(prefs != null) {

                SharedPreferences.Editor edit = prefs.edit();

                if(revisao != null){
                    edit.putInt(context.getString(R.string.config_revisao_pref_qtde_revisao_semana), revisao.getQuantidadeRevisaoSemana());
                    edit.putString(context.getString(R.string.config_revisao_pref_tipo_revisao), revisao.getTipoRevisao());
                    // For REVISAO_TIPO_PERIODICA only the defined days are written; any other type
                    // writes only the weekdays. The list not written keeps its earlier stored text
                    // and is still parsed back by getRevisaoPreferencias.
                    if (revisao.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)) {
                        String dias_definidos = "";
                        for (int i = 0; i < revisao.getDiasDefinidos().size(); i++) {
                            if (i != 0) {
                                dias_definidos += ", ";
                            }
                            dias_definidos += (String.valueOf(revisao.getDiasDefinidos().get(i)));
                        }
                        edit.putString(context.getString(R.string.config_revisao_pref_dias_definidos), dias_definidos);
                    } else {
                        String dias_semana_definidos = "";
                        for (int i = 0; i < revisao.getDiasSemanaDefinidos().size(); i++) {
                            if (i != 0) {
                                dias_semana_definidos += ", ";
                            }
                            dias_semana_definidos += (String.valueOf(revisao.getDiasSemanaDefinidos().get(i)));
                        }
                        edit.putString(context.getString(R.string.config_revisao_pref_dias_semana_definidos), dias_semana_definidos);
                    }
                    edit.putInt(context.getString(R.string.config_revisao_pref_intervalo_semana), revisao.getIntervaloSemana());
                }

                // Commits in both cases; with a null revisao the editor holds no changes, so the
                // stored plan stays as before.
                edit.commit();

            }
        }
    }


    /**
     * Stores the token in the user preference file, storing null as "", so getToken never returns
     * null.
     */
    public void setToken(String token, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_usuario), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(context.getString(R.string.config_usuario_token), (token == null ? "" : token));
                editor.commit();
            }
        }
    }

    /**
     * Returns "" when no token was stored or the context is null.
     */
    public String getToken(Context context){
        String token = "";
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_usuario), Context.MODE_PRIVATE);
            if(prefs != null) {
                token = prefs.getString(context.getString(R.string.config_usuario_token), "");
            }
        }
        return  token;
    }

    /**
     * True only when the stored registration id has non-whitespace text; a missing key, "" or
     * blanks all give false.
     */
    public boolean getGCMStatus(Context context){
        boolean retornado = false;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                String gcmRegId = prefs.getString(context.getString(R.string.config_preferences_gcm_reg_id), "");
                if(gcmRegId != null && gcmRegId.trim().length() > 0){
                    retornado = true;
                }
            }
        }
        return  retornado;
    }

    /**
     * Saves a new registration id, moves the previous one to the old-id key, and always raises the
     * needs-update flag. Example: stored "A", new "B" gives id "B", old "A". Stored "B", new "B"
     * gives old null, and putString(null) removes that key, so getGCMOldRegistrationId returns "".
     */
    public void setGCMRegistrationId(String registrationId, Context context){
        if(context != null) {

            // the current id becomes the old one, unless it is unchanged
            String regIDAtual = getGCMRegistrationId(context);
            String regIDAntigo = regIDAtual;

            // The comparison is against the value getGCMRegistrationId returns, which is "" when
            // nothing was stored, so a first registration stores "" as the old id.
            if(regIDAtual != null && regIDAtual.equals(registrationId)){
                regIDAntigo = null;
            }

            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(context.getString(R.string.config_preferences_gcm_reg_id), registrationId);
                editor.putString(context.getString(R.string.config_preferences_gcm_old_reg_id), regIDAntigo);
                // Raised even when the id did not change; setGCMRegistrationIdAtualizado is the
                // only method here that lowers it.
                editor.putBoolean(context.getString(R.string.config_preferences_gcm_atualiz_reg_id), true);
                editor.commit();
            }
        }
    }

    /**
     * Returns the flag set by setGCMRegistrationId, false until that runs or after
     * setGCMRegistrationIdAtualizado clears it.
     */
    public boolean getGCMRegistrationIdPrecisaAtualizar(Context context){
        boolean deveAtualizar = false;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                deveAtualizar = prefs.getBoolean(context.getString(R.string.config_preferences_gcm_atualiz_reg_id), false);
            }
        }
        return  deveAtualizar;
    }

    /**
     * Lowers only the needs-update flag, leaving the current and old ids as stored.
     */
    public void setGCMRegistrationIdAtualizado(Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(context.getString(R.string.config_preferences_gcm_atualiz_reg_id), false);
                editor.commit();
            }
        }
    }

    /**
     * Overwrites the old id directly; passing null removes the key, after which the getter returns
     * "".
     */
    public void setGCMOldRegistrationId(String oldRegistrationId, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(context.getString(R.string.config_preferences_gcm_old_reg_id), oldRegistrationId);
                editor.commit();
            }
        }
    }

    /**
     * Returns "" when no old id is stored, including after setGCMRegistrationId saved an unchanged
     * id.
     */
    public String getGCMOldRegistrationId(Context context){
        String retorno = "";
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                retorno = prefs.getString(context.getString(R.string.config_preferences_gcm_old_reg_id), "");
            }
        }
        return retorno;
    }

    /**
     * Returns "" when no id is stored or the context is null; setGCMRegistrationId uses this value
     * to decide what becomes the old id.
     */
    public String getGCMRegistrationId(Context context){
        String gcmRegId = "";
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                gcmRegId = prefs.getString(context.getString(R.string.config_preferences_gcm_reg_id), "");
            }
        }
        return  gcmRegId;
    }

    /**
     * Stores a flag in the same file as the registration ids, independent of the needs-update
     * flag, and no method here acts on it.
     */
    public void setGCMDesassociarRegistrationId(boolean deveDesassociar, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(context.getString(R.string.config_preferences_gcm_desassociar_reg_id), deveDesassociar);
                editor.commit();
            }
        }
    }

    /**
     * Defaults to false when the flag was never written or the context is null.
     */
    public boolean getGCMDesassociarRegistrationId(Context context){
        boolean deveDesassociar = false;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_gcm), Context.MODE_PRIVATE);
            if(prefs != null) {
                deveDesassociar = prefs.getBoolean(context.getString(R.string.config_preferences_gcm_desassociar_reg_id), false);
            }
        }
        return  deveDesassociar;
     }

    /**
     * Stores the daily message date as milliseconds, using 0 for null, which getMensagemDiariaData
     * reads back as null.
     */
    public void setMensagemDiariaData(DataCalendario data, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_mensagem), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(data != null){
                    editor.putLong(context.getString(R.string.config_preferences_mensagem_data), data.getTimeInMillis());
                }else{
                    editor.putLong(context.getString(R.string.config_preferences_mensagem_data), 0);
                }

                editor.commit();
            }
        }
    }

    /**
     * Returns null when no date or a cleared date (0) was stored, otherwise a date rebuilt from
     * the stored milliseconds.
     */
    public DataCalendario getMensagemDiariaData(Context context){
        DataCalendario data = null;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_mensagem), Context.MODE_PRIVATE);
            if(prefs != null) {
                long dataTicks = prefs.getLong(context.getString(R.string.config_preferences_mensagem_data), 0);
                if(dataTicks > 0){
                    data = new DataCalendario(dataTicks);
                }
            }
        }
        return  data;
    }

    /**
     * Stores the id of the daily message next to its date in the same preference file.
     */
    public void setMensagemDiariaId(int mensagemID, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_mensagem), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(context.getString(R.string.config_preferences_mensagem_id), mensagemID);
                editor.commit();
            }
        }
    }

    /**
     * Returns 0 when no id was stored or the context is null.
     */
    public int getMensagemDiariaId(Context context){
        int retorno = 0;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_mensagem), Context.MODE_PRIVATE);
            if(prefs != null) {
                retorno = prefs.getInt(context.getString(R.string.config_preferences_mensagem_id), 0);
            }
        }
        return  retorno;
    }

    /**
     * Stores one of three review-prompt values kept in the review preference file, along with the
     * answered flag and the scheduled date.
     */
    public void setReviewPossuiHoras(boolean possuiHoras, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_review), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(context.getString(R.string.config_preferences_review_possui_horas), possuiHoras);
                editor.commit();
            }
        }
    }

    /**
     * Defaults to false when never written.
     */
    public boolean getReviewPossuiHoras(Context context){
        boolean possuiHoras = false;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_review), Context.MODE_PRIVATE);
            if(prefs != null) {
                possuiHoras = prefs.getBoolean(context.getString(R.string.config_preferences_review_possui_horas), false);
            }
        }
        return  possuiHoras;
    }

    /**
     * Stores whether the review prompt was already answered; the getter defaults to false.
     */
    public void setReviewJaRespondeu(boolean jaRespondeu, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_review), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(context.getString(R.string.config_preferences_review_ja_respondeu), jaRespondeu);
                editor.commit();
            }
        }
    }

    /**
     * Defaults to false both for an absent key and for a null context.
     */
    public boolean getReviewJaRespondeu(Context context){
        boolean jaRespondeu = false;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_review), Context.MODE_PRIVATE);
            if(prefs != null) {
                jaRespondeu = prefs.getBoolean(context.getString(R.string.config_preferences_review_ja_respondeu), false);
            }
        }
        return  jaRespondeu;
    }

    /**
     * Stores the review prompt date as milliseconds; null stores 0, which makes the next
     * getReviewData schedule a new date.
     */
    public void setReviewData(DataCalendario data, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_review), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(data != null){
                    editor.putLong(context.getString(R.string.config_preferences_review_data), data.getTimeInMillis());
                }else{
                    editor.putLong(context.getString(R.string.config_preferences_review_data), 0);
                }

                editor.commit();
            }
        }
    }

    /**
     * Returns the stored review date. If none is stored, it schedules one DIAS_MINIMOS_REVIEW days
     * after the current moment and persists it first. Later calls therefore return that same date
     * until setReviewData changes it. It returns null only for a null context.
     */
    public DataCalendario getReviewData(Context context){
        DataCalendario data = null;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_review), Context.MODE_PRIVATE);
            if(prefs != null) {
                long dataTicks = prefs.getLong(context.getString(R.string.config_preferences_review_data), 0);
                DataCalendario dataAtual = new DataCalendario(Calendar.getInstance());
                if(dataTicks == 0){
                    // first access: schedule the review after the minimum number of days
                    DataCalendario dataNova = dataAtual.addDays(AprovadoConfiguracao.DIAS_MINIMOS_REVIEW);
                    // Saved before returning, so calling this method twice in a row gives the same
                    // date rather than pushing it forward each time.
                    setReviewData(dataNova, context);
                    data = dataNova;
                }else{
                    data = new DataCalendario(dataTicks);
                }
            }
        }
        return  data;
    }


    /**
     * Rebuilds the alarme of the running activity from the alarme preference file. It is returned
     * only when it has a stored date and a non-zero type, and otherwise, or with a null context,
     * the result is null. The repetition flag is stored as the int 1 or 0 and only 1 counts as
     * true.
     */
    public Alarme getAlarmeAtividadeEmExecucao(Context context){
        Alarme alarme = null;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_alarme), Context.MODE_PRIVATE);
            if(prefs != null) {
                alarme = new Alarme();
                alarme.setId(prefs.getInt(context.getString(R.string.config_preferences_alarme_id),0));
                alarme.setMateriaTexto(prefs.getString(context.getString(R.string.config_preferences_alarme_materiaTexto),""));
                alarme.setConteudoTexto(prefs.getString(context.getString(R.string.config_preferences_alarme_conteudoTexto),""));
                alarme.setAnotacoes(prefs.getString(context.getString(R.string.config_preferences_alarme_anotacoes),""));
                long dataHoraTicks = prefs.getLong(context.getString(R.string.config_preferences_alarme_dataHora),0);
                if(dataHoraTicks > 0){
                    DataCalendario dataHora = new DataCalendario(dataHoraTicks);
                    alarme.setDataHora(dataHora);
                }else{
                    alarme.setDataHora(null);
                }
                alarme.setHora(prefs.getInt(context.getString(R.string.config_preferences_alarme_hora), 0));
                alarme.setMinuto(prefs.getInt(context.getString(R.string.config_preferences_alarme_minuto),0));
                alarme.setTipo(prefs.getInt(context.getString(R.string.config_preferences_alarme_tipo), 0));
                // Stored as an int rather than a boolean by setAlarmeAtividadeEmExecucao, so any
                // value other than 1, including an absent key, means no repetition.
                int possuiRep = prefs.getInt(context.getString(R.string.config_preferences_alarme_possuiRepeticao), 0);
                boolean isPossuiRep = false;
                if(possuiRep == 1){
                    isPossuiRep = true;
                }
                alarme.setPossuiRepeticao(isPossuiRep);
            }

            // A date of 0 or a type of 0, which is what the null branch of the setter writes,
            // makes the stored alarme count as absent.
            if(alarme != null){
                if((alarme.getDataHora() != null) && (alarme.getTipo() != 0)) {
                    return alarme;
                }
            }
        }
        return  null;
    }

    /**
     * Saves every alarme field to the alarme preference file, or writes zeros and empty strings
     * for null. After a null save, getAlarmeAtividadeEmExecucao returns null.
     */
    public void setAlarmeAtividadeEmExecucao(Alarme alarme, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_alarme), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();

                if(alarme != null){
                    edit.putInt(context.getString(R.string.config_preferences_alarme_id), alarme.getId());
                    edit.putString(context.getString(R.string.config_preferences_alarme_materiaTexto), alarme.getMateriaTexto());
                    edit.putString(context.getString(R.string.config_preferences_alarme_conteudoTexto),alarme.getConteudoTexto());
                    edit.putString(context.getString(R.string.config_preferences_alarme_anotacoes), alarme.getAnotacoes());
                    // A null date is stored as 0, which the reader turns back into a null date and
                    // therefore into no alarme.
                    edit.putLong(context.getString(R.string.config_preferences_alarme_dataHora), (alarme.getDataHora() != null ? alarme.getDataHora().getTimeInMillis() : 0));
                    edit.putInt(context.getString(R.string.config_preferences_alarme_hora), alarme.getHora());
                    edit.putInt(context.getString(R.string.config_preferences_alarme_minuto), alarme.getMinuto());
                    edit.putInt(context.getString(R.string.config_preferences_alarme_tipo), alarme.getTipo());
                    // The boolean becomes 1 or 0 to match the int read in
                    // getAlarmeAtividadeEmExecucao.
                    edit.putInt(context.getString(R.string.config_preferences_alarme_possuiRepeticao),(alarme.getPossuiRepeticao() ? 1 : 0));
                }else{
                    edit.putInt(context.getString(R.string.config_preferences_alarme_id), 0);
                    edit.putString(context.getString(R.string.config_preferences_alarme_materiaTexto), "");
                    edit.putString(context.getString(R.string.config_preferences_alarme_conteudoTexto), "");
                    edit.putString(context.getString(R.string.config_preferences_alarme_anotacoes), "");
                    edit.putLong(context.getString(R.string.config_preferences_alarme_dataHora), 0);
                    edit.putInt(context.getString(R.string.config_preferences_alarme_hora), 0);
                    edit.putInt(context.getString(R.string.config_preferences_alarme_minuto), 0);
                    edit.putInt(context.getString(R.string.config_preferences_alarme_tipo), 0);
                    edit.putInt(context.getString(R.string.config_preferences_alarme_possuiRepeticao),0);
                }
                edit.commit();

            }
        }
    }


    /**
     * Stores the date of the last review notification as milliseconds, using 0 for null.
     */
    public void setDataUltimaNotificacaoRevisao(DataCalendario data, Context context){
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_revisao_notificacao), Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(data != null){
                    editor.putLong(context.getString(R.string.config_preferences_revisao_notificacao_data), data.getTimeInMillis());
                }else{
                    editor.putLong(context.getString(R.string.config_preferences_revisao_notificacao_data), 0);
                }

                editor.commit();
            }
        }
    }

    /**
     * Returns the date of the last review notification, or null when none was stored, 0 was
     * stored, or the context is null.
     */
    public DataCalendario getDataUltimaNotificacaoRevisao(Context context){
        DataCalendario data = null;

        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_preferences_revisao_notificacao), Context.MODE_PRIVATE);
            if(prefs != null) {
                long dataTicks = prefs.getLong(context.getString(R.string.config_preferences_revisao_notificacao_data), 0);
                DataCalendario dataAtual = new DataCalendario(Calendar.getInstance());
                // Any non-zero stored value is turned back into a date, and a stored 0 yields
                // null.
                if(dataTicks != 0){
                    data = new DataCalendario(dataTicks);
                }
            }
        }
        return  data;
    }


}

/*
 * One-time move of data from the old database into the new one. transferirValores checks the
 * singleton's migration flag and reads the old tables through _AprovadoOldBancoDa. It then writes
 * them with _MigracaoDa and copies the user, token, device key and last sync time into application
 * settings.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.da._AprovadoOldBancoDa;
import com.velreno.aprovado.models.da._MigracaoDa;
import com.velreno.aprovado.models.entities.MigracaoBD;

public class MigracaoBus {

    _MigracaoDa da = null;
    _AprovadoOldBancoDa daOld = null;

    private Context context = null;
    public MigracaoBus(Context contextParam){
        this.context = contextParam;
        daOld = new _AprovadoOldBancoDa();
        da = new _MigracaoDa(context);
    }


    /**
     * Abre o BD antigo realiza a migração dos dados para o BD novo se houver.
     */
    public void transferirValores() {
        try{
            MigracaoBD valores = new MigracaoBD();
            // Runs only while the flag is unset. The flag is set after a transfer or when the old
            // tables yield nothing, so an exception before that leaves it unset and the next call
            // tries again.
            if(!AprovadoAplicacao.getInstance().getMigracaoRealizada(context)){
                    //copiar dados do banco antigo para o novo, inclusive variaveis de usuario e sessao
                    valores = daOld.obterValoresTabelasAntigas();
                    if(valores!=null){
                        //da novo
                        da.TransferirValores(valores);

                        //transfere valores pertinentes persistidos em valores de aplicacao
                        if(valores.getUsuario()!= null && valores.getUsuario().getId() > 0) {
                            AprovadoAplicacao.getInstance().setUsuarioAtivo(valores.getUsuario(), context);
                        }
                        if(valores.getToken()!=null && (valores.getToken().length() > 0)) {
                            AprovadoAplicacao.getInstance().setToken(valores.getToken(), context);
                        }
                        if(valores.getChaveDispositivo()!=null && (valores.getChaveDispositivo().length() > 0)) {
                            AprovadoAplicacao.getInstance().setChaveDispositivo(valores.getChaveDispositivo(),context);
                        }
                        if(valores.getUltimaSincronizacao()!=null && (valores.getUltimaSincronizacao().length() > 0)) {
                            AprovadoAplicacao.getInstance().setUltimaSincronizacao(valores.getUltimaSincronizacao(), context);
                        }

                        AprovadoAplicacao.getInstance().setMigracaoRealizada(true,context);
                    }else {
                        //se não há valores, sinalizar que migração realizada
                        AprovadoAplicacao.getInstance().setMigracaoRealizada(true,context);
                    }
            }

        }catch (Exception ex){
            // Errors are logged under "Migracao" and not rethrown.
            UtilitarioAplicacao.getInstance().adicionarMensagemErro(ex.getMessage(), "Migracao");
        }
    }


}

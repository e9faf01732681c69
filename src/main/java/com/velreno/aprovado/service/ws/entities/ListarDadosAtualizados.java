/*
 * Carries the current sync version and the previous version it is compared with.
 */
package com.velreno.aprovado.service.ws.entities;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

public class ListarDadosAtualizados {
    public int Versao;
    public int VersaoAnterior;
    
    /**
     * Versao always comes from AprovadoConfiguracao.VERSAO_SINCRONIZACAO; only VersaoAnterior is
     * supplied by the caller.
     */
    public ListarDadosAtualizados(int versaoAnterior){
        Versao = AprovadoConfiguracao.VERSAO_SINCRONIZACAO;
        this.VersaoAnterior = versaoAnterior;
    }    
}

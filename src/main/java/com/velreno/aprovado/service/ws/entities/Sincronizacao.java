/*
 * Bundles outgoing lists of every record kind, from subjects to scheduled reviews, along with the
 * last sync string and a sync version.
 */
package com.velreno.aprovado.service.ws.entities;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.util.ArrayList;

public class Sincronizacao {
    public ArrayList<MateriaServidor> Materias;
    public ArrayList<ConteudoServidor> Conteudos;
    public ArrayList<AtividadeServidor> Atividades;
    public ArrayList<PlanejamentoServidor> Planejamento;
    public ArrayList<PlanejamentoMateriaServidor> PlanejamentoMaterias;
    public ArrayList<CicloEstudoServidor> CicloEstudo;
    public ArrayList<CicloEstudoMateriaServidor> CicloEstudoMaterias;
    
    public ArrayList<RevisaoEnvioServidor> Revisoes;
    public ArrayList<RevisaoAgendamentoEnvioServidor> RevisoesAgendadas;
        
    /**
     * This is not set by the constructor, so it stays null until a caller assigns it.
     */
    public String UltimaSincronizacao;     
    public int Versao;    
    
    /**
     * Versao is set from AprovadoConfiguracao.VERSAO_SINCRONIZACAO, and all nine lists start
     * empty, so callers can add records without null checks; an object with no additions sends
     * empty lists, not nulls.
     */
    public Sincronizacao(){
        this.Versao = AprovadoConfiguracao.VERSAO_SINCRONIZACAO;    
        this.Materias = new ArrayList<MateriaServidor>();
        this.Conteudos = new ArrayList<ConteudoServidor>();
        this.Atividades = new ArrayList<AtividadeServidor>();
        this.Planejamento = new ArrayList<PlanejamentoServidor>();
        this.PlanejamentoMaterias = new ArrayList<PlanejamentoMateriaServidor>();
        this.CicloEstudo = new ArrayList<CicloEstudoServidor>();
        this.CicloEstudoMaterias = new ArrayList<CicloEstudoMateriaServidor>();
        this.Revisoes = new ArrayList<RevisaoEnvioServidor>();
        this.RevisoesAgendadas = new ArrayList<RevisaoAgendamentoEnvioServidor>();
               
    }
}

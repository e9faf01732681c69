/*
 * Holds one scheduled review entry with RevisaoId, AtividadeId, dates, Situacao, Sequencia,
 * DiaDefinido and a Deletado flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class RevisaoAgendamentoRetornoServidor {
    
    public int Id;
    public int RevisaoId;
    public int AtividadeId;
    public String DataAgendamento;
    public String DataConclusao;
    public String Situacao;
    public int Sequencia;
    public int DiaDefinido;
    public boolean Deletado;        
}

/*
 * Carries one scheduled review entry with paired plain and Servidor ids for itself, its Revisao
 * and its Atividade, plus dates, Situacao and ordering ints.
 */
package com.velreno.aprovado.service.ws.entities;

public class RevisaoAgendamentoEnvioServidor {
    
    public int Id;
    public int IdServidor;
    
    public int Revisao;
    public int RevisaoServidor;
    public int Atividade;
    public int AtividadeServidor;
    
    public String DataAgendamento;
    public String DataConclusao;
    public String Situacao;
    public int Sequencia;
    public int DiaDefinido;
    
    /**
     * This is a primitive boolean, so it defaults to false and can never be null.
     */
    public boolean Excluido;    
}

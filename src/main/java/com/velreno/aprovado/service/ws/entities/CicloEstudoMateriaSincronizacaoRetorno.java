/*
 * Holds one cycle subject entry with single Id, MateriaId and CicloEstudosId values, an update
 * date and a Deletado flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class CicloEstudoMateriaSincronizacaoRetorno {
    
    public int Id;
    public int MateriaId;
    public int CicloEstudosId;
    public String DataAtualizacao;
    public int Peso;
    public int Dificuldade;
    public int QuantidadeQuestao;
    public int Ordem;
    public long HorasDefinidas;
    /**
     * This is a boxed Boolean, so it may be null.
     */
    public Boolean Deletado;
}

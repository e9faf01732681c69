package com.velreno.aprovado.service.ws.entities;

public class PlanejamentoMateriaSincronizacaoRetorno {
    public int Id;
    public int MateriaId;
    public int PlanejamentoId;
    public String DataAtualizacao;
    
    public int Peso;
    public int Dificuldade;
    public int QuantidadeQuestao;
    /**
     * This is a long, matching HorasDefinidas on PlanejamentoMateriaServidor.
     */
    public long HorasDefinidas;
    
    public Boolean Deletado;    
}

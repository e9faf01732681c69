/*
 * Holds one activity entry with single Id, ConteudoId and MateriaId values, an update date and a
 * Deletado flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class AtividadeSincronizacaoRetorno {
    public int Id;
    public int ConteudoId;
    public int MateriaId;
    public String DataAtualizacao;
    public String Inicio;

    public long Duracao;
    public String TipoEstudo;
    public String Anotacoes;
    /**
     * The boxed Integer and Boolean fields may be null; Duracao is a long that defaults to 0.
     */
    public Integer ExercicioAcerto;
    public Integer ExercicioQuantidade;
    public Boolean Deletado;    
}

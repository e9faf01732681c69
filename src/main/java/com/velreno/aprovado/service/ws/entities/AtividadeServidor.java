/*
 * Carries one activity record with paired Id/IdServidor, Materia/MateriaServidor and
 * Conteudo/ConteudoServidor ints, plus start, duration, study type, notes and exercise counts.
 */
package com.velreno.aprovado.service.ws.entities;

public class AtividadeServidor {
        
    public int Id;
    public int IdServidor;
    public int Materia;    
    public int Conteudo;
    
    public int MateriaServidor;
    public int ConteudoServidor;
    
    public String DataInicio;
    public long Duracao;
    public String TipoEstudo;
    public String Anotacoes;
    /**
     * These are boxed Integers, so they may be null, unlike the int fields, which default to 0.
     */
    public Integer ExercicioAcerto;
    public Integer ExercicioQuantidade;
    
    public Boolean Excluido;
}

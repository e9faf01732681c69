/*
 * Carries one subject entry of a plan, with paired plain and Servidor ids for itself, its Materia
 * and its Planejamento.
 */
package com.velreno.aprovado.service.ws.entities;

public class PlanejamentoMateriaServidor {
    
    public int Id;
    public int IdServidor;
    public int Materia;
    public int MateriaServidor;
    public int Planejamento;
    public int PlanejamentoServidor;    
    
    /**
     * These are primitives and default to 0 when unset; HorasDefinidas is a long.
     */
    public int Peso;
    public int Dificuldade;
    public int QuantidadeQuestao;
    public long HorasDefinidas;
    
    public Boolean Excluido;
}

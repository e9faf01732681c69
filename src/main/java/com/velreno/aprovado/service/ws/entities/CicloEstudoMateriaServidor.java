/*
 * Carries one subject entry of a study cycle, with paired plain and Servidor ids for itself, its
 * Materia and its CicloEstudos.
 */
package com.velreno.aprovado.service.ws.entities;

public class CicloEstudoMateriaServidor {
    
    public int Id;
    public int IdServidor;
    public int Materia;
    public int MateriaServidor;
    public int CicloEstudos;
    public int CicloEstudosServidor;
    
    /**
     * These are primitives and default to 0 when unset; HorasDefinidas is a long.
     */
    public int Peso;
    public int Dificuldade;
    public int QuantidadeQuestao;
    public int Ordem;
    public long HorasDefinidas;
    
    public Boolean Excluido;
}

/*
 * Carries one content record with Id/IdServidor and Materia/MateriaServidor pairs, plus Nome, Cor
 * and an Excluido flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class ConteudoServidor {
    
    public int Id;
    public int IdServidor;    
    public int Materia;
    public int MateriaServidor;    
    public String Nome;
    public String Cor;
    public Boolean Excluido;
}

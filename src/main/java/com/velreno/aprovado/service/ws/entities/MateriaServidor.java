/*
 * Carries one subject record with Id, IdServidor, Nome, Cor and an Excluido flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class MateriaServidor {
    
    public int Id;
    public int IdServidor;
    public String Nome;
    public String Cor;
    public Boolean Excluido;
}

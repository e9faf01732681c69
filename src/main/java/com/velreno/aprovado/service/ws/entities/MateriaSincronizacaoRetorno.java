/*
 * Holds one subject entry with Id, update date, Nome, Cor and a Deletado flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class MateriaSincronizacaoRetorno {
    
    public int Id;
    public String DataAtualizacao;
    public String Nome;
    public String Cor;
    public Boolean Deletado;
}

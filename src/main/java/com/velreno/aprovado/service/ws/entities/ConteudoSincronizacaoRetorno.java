/*
 * Holds one content entry with Id, MateriaId, update date, Nome, Cor and a Deletado flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class ConteudoSincronizacaoRetorno {
    public int Id;
    public int MateriaId;
    public String DataAtualizacao;
    public String Nome;    
    public String Cor;
    public Boolean Deletado;    
}

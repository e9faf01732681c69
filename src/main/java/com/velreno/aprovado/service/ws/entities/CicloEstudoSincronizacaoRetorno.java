/*
 * Holds one study cycle entry with an Id, an update date and a Deletado flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class CicloEstudoSincronizacaoRetorno {
    
    public int Id;
    public String DataAtualizacao;
    public boolean UsarPesoMateria;
    /**
     * This is an int here, while CicloEstudoServidor declares the same field as long.
     */
    public int RepeticoesCompletas;
    public String InicioCiclo;
    public String DataModificacao;
    
    public Boolean Deletado;
}

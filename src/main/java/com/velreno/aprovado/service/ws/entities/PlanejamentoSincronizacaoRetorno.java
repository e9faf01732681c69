/*
 * Holds one plan entry with an Id, an update date, the same planning settings and amounts, and a
 * Deletado flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class PlanejamentoSincronizacaoRetorno {
    
    public int Id;
    public String DataAtualizacao;
    /**
     * This is a primitive boolean here, so it defaults to false, while PlanejamentoServidor uses a
     * nullable Boolean.
     */
    public boolean UsarPesoMateria;
    public String PlanejamentoDefinidoPor;
    public String Inicio;
    public String Fim;
    public long DisponivelSemanal;
    public long DisponivelSegunda;
    public long DisponivelTerca;
    public long DisponivelQuarta;
    public long DisponivelQuinta;
    public long DisponivelSexta;
    public long DisponivelSabado;
    public long DisponivelDomingo;
    public long DisponivelMensal;
    public String HorasDisponiveisPor;
    public String DataModificacao;
    
    public Boolean Deletado;
}

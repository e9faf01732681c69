/*
 * Carries one study cycle record with Id and IdServidor, cycle settings, dates as strings and an
 * Excluido flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class CicloEstudoServidor {    
    public int Id;
    public int IdServidor;
    
    /**
     * This is a boxed Boolean, so it may be null.
     */
    public Boolean UsarPesoMateria;
    public long RepeticoesCompletas;
    public String InicioCiclo;
    public String DataModificacao;
    
    public Boolean Excluido;
}

/*
 * Carries one plan record: ids, weighting and definition settings, start and end strings,
 * available amounts per week, per weekday and per month, and an Excluido flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class PlanejamentoServidor {
    
    public int Id;
    public int IdServidor;
    
    /**
     * This is a boxed Boolean, so it may be null.
     */
    public Boolean UsarPesoMateria;
    public String PlanejamentoDefinidoPor;
    public String Inicio;
    public String Fim;
    /**
     * These are longs and default to 0 when unset.
     */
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
    
    public Boolean Excluido;
    
}

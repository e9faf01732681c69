/*
 * Carries only an Idioma string.
 */
package com.velreno.aprovado.service.ws.entities;

public class ExcluirContaServidor {
    
    public String Idioma;
}

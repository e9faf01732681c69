/*
 * Carries only an Idioma string.
 */
package com.velreno.aprovado.service.ws.entities;

public class UsuarioAlterarEmailServidor {
    public String Idioma;
}

/*
 * Carries the new and old password strings.
 */
package com.velreno.aprovado.service.ws.entities;

public class UsuarioAtualizarSenhaServidor {
    
    
    public String SenhaNova;
    public String SenhaAntiga;
}

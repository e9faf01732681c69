/*
 * Carries Nome, Sobrenome and a nullable ReceberEmail flag.
 */
package com.velreno.aprovado.service.ws.entities;

public class UsuarioAtualizarServidor {
    
    public String Nome;
    public String Sobrenome;
    public Boolean ReceberEmail;
}

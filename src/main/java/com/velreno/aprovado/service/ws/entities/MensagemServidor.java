/*
 * Carries a Codigo, a Campo and a Mensagem string.
 */
package com.velreno.aprovado.service.ws.entities;

public class MensagemServidor {
    
    public String Codigo;
    public String Campo;
    public String Mensagem;    
}

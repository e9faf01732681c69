/*
 * Carries a single Token string.
 */
package com.velreno.aprovado.service.ws.entities;

public class LiberarProdutoServidor {
    
    public String Token;
}

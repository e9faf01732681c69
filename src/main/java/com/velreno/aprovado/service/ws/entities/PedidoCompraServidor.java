/*
 * Carries a list of product id strings and a TokenCompra.
 */
package com.velreno.aprovado.service.ws.entities;

import java.util.ArrayList;

public class PedidoCompraServidor {
    
    public ArrayList<String> IdsProdutos;
    public String TokenCompra;
    
    /**
     * Leaves both fields null.
     */
    public PedidoCompraServidor(){
        
    }
    
    /**
     * Stores the given list reference as is, so later changes to that list show up here.
     */
    public PedidoCompraServidor(ArrayList<String> idsProdutos, String token){
        this.IdsProdutos = idsProdutos;
        this.TokenCompra = token;
    }
}

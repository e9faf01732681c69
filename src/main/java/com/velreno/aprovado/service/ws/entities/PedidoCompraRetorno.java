/*
 * Holds Resultado, Erro, Informacoes and TokenCompra strings.
 */
package com.velreno.aprovado.service.ws.entities;

public class PedidoCompraRetorno {
    
    public String Resultado;
    public String Erro;
    public String Informacoes;
    public String TokenCompra;    
}

/*
 * Mutable record of one store order (order id, token, purchase time, situation and the product ids
 * it covers) with a static lookup that tells whether any order in a list covers a given product.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;

/**
 * A store purchase kept in tab_pedido_compra until the server has validated it. The situation is
 * "AguardandoValidacao", "AguardandoPagamento" or "Desconhecido".
 */
public class PedidoCompra {

    private String orderId;
    private String purchaseToken;
    private long purchaseTime;
    private String situacao;
    private ArrayList<String> produtosSkuId;

    /**
     * True when any order of the list holds the product id. A null list or null orders count as
     * not found.
     */
    public static boolean possuiProdutoAguardandoValidacaoOuPagamento(String idProduto, ArrayList<PedidoCompra> pedidos) {
        // A null list returns false at once; an empty list falls through the loop to false.
        if (pedidos != null) {
            for (int i = 0; i < pedidos.size(); i++) {
                PedidoCompra pedido = pedidos.get(i);
                // The situation of each order is not read, so every order in the list takes part;
                // contains compares the ids with equals.
                if (pedido != null && pedido.getProdutosSkuId() != null && pedido.getProdutosSkuId().contains(idProduto)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this order.
     */
    public ArrayList<String> getProdutosSkuId() {
        return produtosSkuId;
    }

    public void setProdutosSkuId(ArrayList<String> produtosSkuId) {
        this.produtosSkuId = produtosSkuId;
    }
}

/*
 * Represents one store product. The constructor sets only the sku id, setters fill in the text
 * fields and the ProductDetails object as given, and the static lookup finds a product in a list
 * by its id.
 */
package com.velreno.aprovado.service.inappbilling;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;

/**
 * A store product by its sku id. Title, type, price and description are filled from the store's
 * ProductDetails once the query answers; until then only the id is set.
 */
public class ProdutoInApp {

    private String idSku;
    private String titulo;
    private String tipo;
    private String preco;
    private String descricao;
    private ProductDetails skuDetails;

    public ProdutoInApp(String idSku) {
        this.idSku = idSku;
    }

    /**
     * The first product of the list with the given sku id, or null (also for a null list).
     */
    public static ProdutoInApp buscarProdutoPorCodigo(String idSku, ArrayList<ProdutoInApp> produtos) {
        // A null id or a null list returns null straight away, without searching.
        if (produtos != null && idSku != null) {
            for (int i = 0; i < produtos.size(); i++) {
                ProdutoInApp produto = produtos.get(i);
                // equals is called on the argument, so a product whose own id is null never
                // matches and never throws; when ids repeat, the first match wins.
                if (produto != null && idSku.equals(produto.getIdSku())) {
                    return produto;
                }
            }
        }
        return null;
    }

    public String getIdSku() {
        return idSku;
    }

    public void setIdSku(String idSku) {
        this.idSku = idSku;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getPreco() {
        return preco;
    }

    public void setPreco(String preco) {
        this.preco = preco;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public ProductDetails getSkuDetails() {
        // Null until setSkuDetails is called.
        return skuDetails;
    }

    public void setSkuDetails(ProductDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}

package com.velreno.aprovado.service.inappbilling;

import android.content.Context;

/**
 * Callback run after a consume attempt has finished.
 */
public interface LiberarProdutoResponseListener
{
    /**Se ocorreu resposta do serviço indicando se conseguiu consumir o produto inApp com sucesso*/
    void produtoLiberadoRetorno(Context context, String outToken);
}

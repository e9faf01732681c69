package com.velreno.aprovado.service.inappbilling;

/**
 * Callback run when ObterComprasTask finishes reading the user's products.
 */
public interface ObterComprasResponseListener
{
    /**Se ocorreu resposta do serviço na conexão com sucesso e resposta fora nula indicando se
     * usuário já tinha comprado este produto ou não*/
    void analisandoSePossuiProdutoRetorno();
}

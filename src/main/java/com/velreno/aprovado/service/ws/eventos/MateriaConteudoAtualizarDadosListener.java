/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package com.velreno.aprovado.service.ws.eventos;

public interface MateriaConteudoAtualizarDadosListener {

    void atualizar();
}

/*
 * Callbacks for the confirm, cancel and deny outcomes of a message dialog.
 */
package com.velreno.aprovado.controllers.extras;

public interface MensagemListener {
    void confirmouMensagem();
    void cancelouMensagem();
    void negouMensagem();
}

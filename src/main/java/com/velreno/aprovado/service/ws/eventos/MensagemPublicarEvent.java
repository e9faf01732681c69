/*
 * The only event here with a payload: a public, mutable message string set by its constructor.
 */
package com.velreno.aprovado.service.ws.eventos;

public class MensagemPublicarEvent implements EventAplicacao {
    public String mensagem;

    public MensagemPublicarEvent(String mensagem) {
        this.mensagem = mensagem;
    }
}

/*
 * Empty event class; its type, not any payload, tells receivers what happened.
 */
package com.velreno.aprovado.service.ws.eventos;

public class ListarDadosAtualizadosEvent implements EventAplicacao {
}

/*
 * Empty marker interface that every event class in this package implements.
 */
package com.velreno.aprovado.service.ws.eventos;

public interface EventAplicacao {
}

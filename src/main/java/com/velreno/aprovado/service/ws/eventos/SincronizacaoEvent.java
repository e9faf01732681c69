/*
 * Empty event type; any two instances are indistinguishable except by identity.
 */
package com.velreno.aprovado.service.ws.eventos;

public class SincronizacaoEvent implements EventAplicacao{
}

/*
 * Event type without members, so it signals only through its class.
 */
package com.velreno.aprovado.service.ws.eventos;

public class UsuarioCriarContaEvent implements EventAplicacao{
}

/*
 * Empty event class; every instance holds the same nothing, differing only by identity.
 */
package com.velreno.aprovado.service.ws.eventos;

public class UsuarioLoginEvent implements EventAplicacao {
}

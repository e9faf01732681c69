/*
 * Data-less event class; receivers distinguish it from others by its class.
 */
package com.velreno.aprovado.service.ws.eventos;

public class UsuarioAtualizarPerfilEvent implements EventAplicacao {
}

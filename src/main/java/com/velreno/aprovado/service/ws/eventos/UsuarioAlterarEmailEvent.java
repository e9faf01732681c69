/*
 * Marker event implementing EventAplicacao with no state, identified only by type.
 */
package com.velreno.aprovado.service.ws.eventos;

public class UsuarioAlterarEmailEvent implements EventAplicacao {
}

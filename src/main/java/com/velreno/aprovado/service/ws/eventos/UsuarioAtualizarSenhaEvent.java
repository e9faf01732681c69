/*
 * Empty EventAplicacao implementation whose type is the entire message it conveys.
 */
package com.velreno.aprovado.service.ws.eventos;

public class UsuarioAtualizarSenhaEvent implements EventAplicacao {
}

/*
 * Field-less event implementing EventAplicacao, distinguished from siblings solely by class.
 */
package com.velreno.aprovado.service.ws.eventos;

public class UsuarioEsqueciSenhaEvent implements EventAplicacao{
}

/*
 * Field-less EventAplicacao implementation; instances carry nothing beyond their runtime class.
 */
package com.velreno.aprovado.service.ws.eventos;

public class RecarregarTelaEvent implements EventAplicacao{
}

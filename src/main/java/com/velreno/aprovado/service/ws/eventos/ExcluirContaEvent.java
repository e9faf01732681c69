/*
 * Field-less event implementing EventAplicacao; instances hold no state at all.
 */
package com.velreno.aprovado.service.ws.eventos;

public class ExcluirContaEvent implements EventAplicacao {
}

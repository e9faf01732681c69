/*
 * Marker event without fields, implementing EventAplicacao and recognised purely by type.
 */
package com.velreno.aprovado.service.ws.eventos;

public class ValidarCompraEvent implements EventAplicacao {
}

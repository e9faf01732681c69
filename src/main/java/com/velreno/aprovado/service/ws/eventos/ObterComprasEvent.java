/*
 * Marker event with no fields, recognised solely through its class type.
 */
package com.velreno.aprovado.service.ws.eventos;

public class ObterComprasEvent implements EventAplicacao{
}

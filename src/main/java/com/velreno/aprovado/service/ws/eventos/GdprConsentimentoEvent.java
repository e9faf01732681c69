/*
 * Marker event with no data, distinguished from siblings only by type.
 */
package com.velreno.aprovado.service.ws.eventos;

public class GdprConsentimentoEvent implements EventAplicacao {
}

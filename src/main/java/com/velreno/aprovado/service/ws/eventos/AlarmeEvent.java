/*
 * Marker event implementing EventAplicacao, carrying no data beyond its own type.
 */
package com.velreno.aprovado.service.ws.eventos;

public class AlarmeEvent implements EventAplicacao {
}

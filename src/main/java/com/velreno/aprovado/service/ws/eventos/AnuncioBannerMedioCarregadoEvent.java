/*
 * Data-less EventAplicacao implementation, recognised solely through its class rather than
 * contents.
 */
package com.velreno.aprovado.service.ws.eventos;

public class AnuncioBannerMedioCarregadoEvent implements EventAplicacao {
}

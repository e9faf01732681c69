/*
 * Marker event with no data, signalling that ads should be removed.
 */
package com.velreno.aprovado.service.ws.eventos;

public class AdmobRemoverAnuncioEvent implements EventAplicacao {

    public AdmobRemoverAnuncioEvent() {

    }
}

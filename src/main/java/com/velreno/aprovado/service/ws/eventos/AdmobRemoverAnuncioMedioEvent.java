/*
 * Event type with no fields, identified only by its class, implementing EventAplicacao.
 */
package com.velreno.aprovado.service.ws.eventos;

public class AdmobRemoverAnuncioMedioEvent implements EventAplicacao {
}

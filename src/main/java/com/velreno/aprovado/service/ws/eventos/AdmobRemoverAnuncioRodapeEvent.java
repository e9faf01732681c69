/*
 * Empty event class; receivers can tell it apart only by its type.
 */
package com.velreno.aprovado.service.ws.eventos;

public class AdmobRemoverAnuncioRodapeEvent implements EventAplicacao {
}

/*
 * Empty marker event; code handling it can only check its runtime type.
 */
package com.velreno.aprovado.service.ws.eventos;

public class AnuncioRodapeCarregadoEvent implements EventAplicacao {
}

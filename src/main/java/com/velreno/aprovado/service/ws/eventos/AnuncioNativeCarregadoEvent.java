package com.velreno.aprovado.service.ws.eventos;

/**
 * Event type without fields or methods; its class is the whole signal.
 */
public class AnuncioNativeCarregadoEvent implements EventAplicacao{
}

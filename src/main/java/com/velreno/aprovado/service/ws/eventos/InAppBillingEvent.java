/*
 * EventAplicacao implementation without members, so every instance is interchangeable with
 * another.
 */
package com.velreno.aprovado.service.ws.eventos;

public class InAppBillingEvent implements EventAplicacao{
}

/*
 * Marker event carrying no data; handlers can only check its runtime type.
 */
package com.velreno.aprovado.service.ws.eventos;

public class UsuarioDeslogadoEvent implements EventAplicacao {
}

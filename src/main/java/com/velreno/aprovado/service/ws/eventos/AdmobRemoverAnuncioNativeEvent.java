/*
 * Field-less EventAplicacao implementation whose class alone distinguishes this event from others.
 */
package com.velreno.aprovado.service.ws.eventos;

public class AdmobRemoverAnuncioNativeEvent implements EventAplicacao {
}

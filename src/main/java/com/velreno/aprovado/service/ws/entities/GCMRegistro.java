/*
 * Carries two strings, ChaveAndroid and ChaveAndroidNova.
 */
package com.velreno.aprovado.service.ws.entities;

public class GCMRegistro {
    public String ChaveAndroid;
    public String ChaveAndroidNova;
}

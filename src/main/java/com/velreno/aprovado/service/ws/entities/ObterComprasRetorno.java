/*
 * Holds two string lists, Compras and Liberar.
 */
package com.velreno.aprovado.service.ws.entities;

import java.util.ArrayList;

public class ObterComprasRetorno {
    public ArrayList<String> Compras;
    public ArrayList<String> Liberar;
}

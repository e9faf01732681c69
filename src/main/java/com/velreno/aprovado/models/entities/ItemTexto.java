/*
 * Pairs an int id with display text; only the constructors set them, and the no-argument one
 * leaves id 0 and text null.
 */
package com.velreno.aprovado.models.entities;

/**
 * An option with a numeric id and its display text, for spinners and simple lists. ArrayAdapter
 * shows toString, so it returns the text.
 */
public class ItemTexto {

    private int id;
    private String texto;

    public ItemTexto() {

    }

    public ItemTexto(int id, String texto) {
        this.id = id;
        this.texto = texto;
    }

    public int getId() {
        return id;
    }

    public String getTexto() {
        return texto;
    }

    @Override
    public String toString() {
        return texto;
    }
}

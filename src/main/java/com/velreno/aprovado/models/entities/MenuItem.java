/*
 * Holds a menu row's id and title, both fixed by the constructor and only read afterwards through
 * getters.
 */
package com.velreno.aprovado.models.entities;

/**
 * A row of the menu list: a plain item or a category header.
 */
public class MenuItem {

    private int id;
    private String titulo;
    private boolean categoria;

    public MenuItem(int id, String titulo) {
        this.id = id;
        this.titulo = titulo;
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public boolean isCategoria() {
        return categoria;
    }
}

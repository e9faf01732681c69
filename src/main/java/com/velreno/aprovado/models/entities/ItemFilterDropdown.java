/*
 * Value object for one dropdown row: id, name and category rank are set once in the constructor
 * and only read afterwards.
 */
package com.velreno.aprovado.models.entities;

/**
 * Entry of the subject and content dropdowns. An id of 0 marks a suggestion that is not saved yet.
 * The position is the entry's rank inside its category. AutoCompleteTextView shows toString, so it
 * returns the name.
 */
public class ItemFilterDropdown {

    private long id;
    private String nome;
    private int posicaoItemCategoria;

    /**
     * The constructor's posicao becomes posicaoItemCategoria; no argument is checked, so a null
     * name comes back as null from toString.
     */
    public ItemFilterDropdown(long id, String nome, int posicao) {
        this.id = id;
        this.nome = nome;
        this.posicaoItemCategoria = posicao;
    }

    public long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public int getPosicaoItemCategoria() {
        return posicaoItemCategoria;
    }

    @Override
    public String toString() {
        return nome;
    }
}

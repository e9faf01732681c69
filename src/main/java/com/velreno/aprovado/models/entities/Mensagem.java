/*
 * Immutable pair of a message text and its type string, both set in the constructor and only read
 * afterwards.
 */
package com.velreno.aprovado.models.entities;

/**
 * An error message kept for the report e-mail, with the type (origin) it was recorded under.
 */
public class Mensagem {

    private String mensagem;
    private String tipo;

    public Mensagem(String mensagem, String tipo) {
        this.mensagem = mensagem;
        this.tipo = tipo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getTipo() {
        return tipo;
    }
}

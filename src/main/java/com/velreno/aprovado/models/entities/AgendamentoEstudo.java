/*
 * Carries one scheduled study session as a plain Serializable bean: subject, content, date and
 * time, notes, two notice flags and the repetition settings. The notes never hold null, and
 * getDataTexto formats the date. Every other accessor stores and returns values exactly as given,
 * so callers must check combinations such as a repetition flag without a type.
 */
package com.velreno.aprovado.models.entities;

import java.io.Serializable;

/**
 * A study session scheduled for a subject and content at a date and time, with optional
 * notification, e-mail and repetition. The repetition type is 1 for days, 2 for weeks and 3 for
 * months (0 means no repetition), and the quantity is how many of those units apart the sessions
 * are.
 */
public class AgendamentoEstudo implements Serializable {

    /**
     * Quantities offered by the repetition spinner for each type.
     */
    public static final String[] REPETICAO_VALORES_DIAS = {"1", "2", "3", "4", "5", "6"};
    /**
     * Position p of each array holds the text of p + 1, e.g. index 3 of the weeks array is "4".
     */
    public static final String[] REPETICAO_VALORES_SEMANAS = {"1", "2", "3", "4"};
    public static final String[] REPETICAO_VALORES_MESES = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

    private long id;
    private Materia materia;
    private Conteudo conteudo;
    /**
     * Null until set; getDataTexto then returns an empty string instead of failing.
     */
    private DataCalendario dataHora;
    /**
     * Starts as "" so a new schedule also never returns null notes.
     */
    private String anotacoes = "";
    private boolean avisarPorNotificacao;
    private boolean avisarPorEmail;
    /**
     * Stored independently of repeticaoTipo; the setters do not tie the flag to the type.
     */
    private boolean possuiRepeticao;
    private int repeticaoTipo;
    /**
     * Not checked against the spinner arrays above, so any int is kept.
     */
    private int repeticaoQuantidade;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Materia getMateria() {
        return materia;
    }

    public void setMateria(Materia materia) {
        this.materia = materia;
    }

    public Conteudo getConteudo() {
        return conteudo;
    }

    public void setConteudo(Conteudo conteudo) {
        this.conteudo = conteudo;
    }

    public DataCalendario getDataHora() {
        return dataHora;
    }

    public void setDataHora(DataCalendario dataHora) {
        this.dataHora = dataHora;
    }

    /**
     * The date in the given pattern; empty while no date is set.
     */
    public String getDataTexto(CharSequence formato) {
        return dataHora != null ? dataHora.formatado(formato) : "";
    }

    /**
     * A null read from the database is kept as "", so the list can test its length.
     */
    public String getAnotacoes() {
        return anotacoes;
    }

    public void setAnotacoes(String anotacoes) {
        // A null argument is stored as "", which keeps getAnotacoes non-null on every path.
        this.anotacoes = anotacoes != null ? anotacoes : "";
    }

    public boolean getAvisarPorNotificacao() {
        return avisarPorNotificacao;
    }

    public void setAvisarPorNotificacao(boolean avisarPorNotificacao) {
        this.avisarPorNotificacao = avisarPorNotificacao;
    }

    public boolean getAvisarPorEmail() {
        return avisarPorEmail;
    }

    public void setAvisarPorEmail(boolean avisarPorEmail) {
        this.avisarPorEmail = avisarPorEmail;
    }

    public boolean getPossuiRepeticao() {
        return possuiRepeticao;
    }

    public void setPossuiRepeticao(boolean possuiRepeticao) {
        this.possuiRepeticao = possuiRepeticao;
    }

    public int getRepeticaoTipo() {
        return repeticaoTipo;
    }

    public void setRepeticaoTipo(int repeticaoTipo) {
        this.repeticaoTipo = repeticaoTipo;
    }

    public int getRepeticaoQuantidade() {
        return repeticaoQuantidade;
    }

    public void setRepeticaoQuantidade(int repeticaoQuantidade) {
        this.repeticaoQuantidade = repeticaoQuantidade;
    }
}

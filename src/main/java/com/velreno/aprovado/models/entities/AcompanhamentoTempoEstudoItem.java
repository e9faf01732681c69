/*
 * Holds one chart entry of study time: an id, three labels, a colour, and a millisecond value with
 * its readable text. setValor derives the text from the value through Duracao, so whichever of
 * setValor and setValorTexto runs last decides what getValorTexto returns.
 */
package com.velreno.aprovado.models.entities;

/**
 * Study time item whose value is a duration in milliseconds. The id is the subject or content the
 * time belongs to; the short and alternative titles label the bars of the day charts.
 */
public class AcompanhamentoTempoEstudoItem implements AcompanhamentoItem {

    private long id;
    private String titulo;
    private String tituloCurto;
    private String tituloAlternativo;
    private String cor;
    private long valor;
    private String valorTexto; //Valor equivalente em texto

    /**
     * Fields keep Java defaults until set: id and valor are 0, and every text, valorTexto
     * included, is null.
     */
    public AcompanhamentoTempoEstudoItem() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getTitulo() {
        return titulo;
    }

    @Override
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTituloCurto() {
        return tituloCurto;
    }

    public void setTituloCurto(String tituloCurto) {
        this.tituloCurto = tituloCurto;
    }

    public String getTituloAlternativo() {
        return tituloAlternativo;
    }

    public void setTituloAlternativo(String tituloAlternativo) {
        this.tituloAlternativo = tituloAlternativo;
    }

    @Override
    public String getCor() {
        return cor;
    }

    @Override
    public void setCor(String cor) {
        this.cor = cor;
    }

    @Override
    public long getValor() {
        return valor;
    }

    /**
     * Keeps the text in step with the duration, e.g. 5,400,000 ms gives "1h 30m".
     */
    @Override
    public void setValor(long valor) {
        this.valor = valor;
        // Overwrites any text set earlier through setValorTexto.
        this.valorTexto = new Duracao(valor).toStringHMSTrunc();
    }

    @Override
    public String getValorTexto() {
        return valorTexto;
    }

    @Override
    public void setValorTexto(String valorTexto) {
        // Replaces the derived text without touching valor, so the two can differ afterwards.
        this.valorTexto = valorTexto;
    }

}

/*
 * Holds one labelled time span with a start, an end and a title, plus a maximum value that starts
 * at zero and changes only through its setter. DataCalendario.ObterPeriodos fills lists of these,
 * one per day, week, month or year depending on the span's length, with bounds set by inicio() and
 * fim().
 */
package com.velreno.aprovado.models.entities;

public class DataPeriodo {
    public DataPeriodo(DataCalendario dataInicio, DataCalendario dataFinal, String titulo) {
        this.dataInicio = dataInicio;
        this.dataFinal = dataFinal;
        this.titulo = titulo;
        this.valorMaximo = 0;
    }

    private DataCalendario dataInicio;
    private DataCalendario dataFinal;
    private String titulo;
    private long valorMaximo;

    public DataCalendario getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(DataCalendario dataInicio) {
        this.dataInicio = dataInicio;
    }

    public DataCalendario getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(DataCalendario dataFinal) {
        this.dataFinal = dataFinal;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public long getValorMaximo() {
        return valorMaximo;
    }

    public void setValorMaximo(long valorMaximo) {
        this.valorMaximo = valorMaximo;
    }
}

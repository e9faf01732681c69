/*
 * Holds one exercise session: the subject (Materia) and content (Conteudo) it covers, a timestamp,
 * free-text notes, how many exercises were done and how many were right, and active and paused
 * flags. The no-argument constructor gives every field a non-null default and stamps the current
 * time, so callers can read any field before setting it. The score text and percentage are not
 * stored; they are computed from the two counters on each call, so they always match the latest
 * setter values.
 */
package com.velreno.aprovado.models.entities;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Calendar;

public class RegistroExercicio implements Serializable {
    private long id;
    private Materia materia;
    private Conteudo conteudo;
    private DataCalendario dataHora;
    private String anotacoes;
    private int quantidadeExercicios;
    private int quantidadeAcertos;
    private boolean IsAtivo;
    private boolean IsPausado;

    /**
     * Defaults are id 0, an empty Materia and Conteudo, empty notes, zero counts, the current date
     * and time, and both flags false.
     */
    public RegistroExercicio() {
        setId(0);
        setMateria(new Materia());
        setConteudo(new Conteudo());
        setAnotacoes("");
        setQuantidadeAcertos(0);
        setQuantidadeExercicios(0);
        setDataHora(new DataCalendario(Calendar.getInstance()));
        setIsAtivo(false);
        setIsPausado(false);
    }

    /**
     * Returns an empty string for every instance, so anything that prints a record through
     * toString shows nothing.
     */
    public String toString(){
        return "";
    }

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

    public String getAnotacoes() {
        return anotacoes;
    }

    public void setAnotacoes(String anotacoes) {
        this.anotacoes = anotacoes;
    }

    public String getDataTexto(String formato)
    {
        // formato is an Android DateFormat pattern applied to dataHora, so the caller chooses the
        // output, for example day only or day and time.
        return DateFormat.format(formato, this.getDataHora()).toString();
    }

    public int getQuantidadeExercicios() {
        return quantidadeExercicios;
    }

    public void setQuantidadeExercicios(int quantidadeExercicios) {
        this.quantidadeExercicios = quantidadeExercicios;
    }

    public int getQuantidadeAcertos() {
        return quantidadeAcertos;
    }

    public void setQuantidadeAcertos(int quantidadeAcertos) {
        this.quantidadeAcertos = quantidadeAcertos;
    }

    /**
     * With 5 exercises and 3 right this gives "3/5". With no exercises it gives just "0" rather
     * than a fraction over zero.
     */
    public String getQuantidadeAcertosTexto(){
        if (this.quantidadeExercicios > 0 ){
            return this.quantidadeAcertos + "/" + this.quantidadeExercicios;
        }
        return "0";
    }

    /**
     * Integer division truncates, so 7 right out of 9 gives 700 / 9 = 77. A zero exercise count
     * returns 0 instead of dividing by zero.
     */
    public int getPorcentagemAcertos(){
        if (this.quantidadeExercicios > 0 && this.quantidadeAcertos > 0){
            return (this.quantidadeAcertos * 100) / this.quantidadeExercicios;
        }
        return 0;
    }

    /**
     * Uses the same truncating arithmetic as getPorcentagemAcertos and appends a percent sign, so
     * 7 of 9 gives "77%". Zero counts give "0%".
     */
    public String getPorcentagemAcertosTexto(){
        if (this.quantidadeExercicios > 0 && this.quantidadeAcertos > 0){
            return ((this.quantidadeAcertos * 100) / this.quantidadeExercicios) + "%";
        }
        return "0%";
    }

    public boolean getIsAtivo() {
        return IsAtivo;
    }

    public void setIsAtivo(boolean ativo) {
        IsAtivo = ativo;
    }

    public boolean getIsPausado() {
        return IsPausado;
    }

    public void setIsPausado(boolean pausado) {
        IsPausado = pausado;
    }
}

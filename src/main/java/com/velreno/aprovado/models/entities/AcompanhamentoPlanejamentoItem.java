/*
 * Holds one subject's row in a study plan: ids, title, color, percentage, executed, planned,
 * remaining and extra time, and a flag that marks the last row. The two constructors that take
 * values set the planned time and create a fresh Duracao for executed time. Remaining and extra
 * time stay null until set. The no-argument constructor leaves all four Duracao fields null.
 */
package com.velreno.aprovado.models.entities;

import java.text.DecimalFormat;

public class AcompanhamentoPlanejamentoItem {

    private long id;
    private long idMateria;
    private String titulo;
    private String cor;
    private double porcentagem;
    private Duracao horasExecutadas;//tempo estudado
    private Duracao horasDefinidas; //tempo determinado para estudo
    private Duracao horasRestantes; //horas que faltam para concluir o planejamento semanal
    private Duracao horasExtras; //horas estudadas que ultrapassaram o planejamento semanal
    /**
     * Every constructor sets this to false; only setIsUltimoItem turns it on.
     */
    private boolean isUltimoItem;

    public AcompanhamentoPlanejamentoItem() {
        isUltimoItem = false;

    }

    /**
     * Leaves id and idMateria at 0; the five-argument constructor is the one that ties the row to
     * a subject.
     */
    public AcompanhamentoPlanejamentoItem(String titulo,
                                          String cor,
                                          Duracao horasDefinidas) {
        this.titulo = titulo;
        this.cor = cor;
        this.horasDefinidas = horasDefinidas;
        horasExecutadas = new Duracao();
        isUltimoItem = false;
    }

    public AcompanhamentoPlanejamentoItem(long id, long idMateria,
                                          String titulo,
                                          String cor,
                                          Duracao horasDefinidas) {
        this.id = id;
        this.idMateria = idMateria;
        this.titulo = titulo;
        this.cor = cor;
        this.horasDefinidas = horasDefinidas;
        // A fresh Duracao, so executed time is never null right after this constructor, unlike
        // remaining and extra time.
        horasExecutadas = new Duracao();
        isUltimoItem = false;
    }

    public long getIdMateria() {
        return idMateria;
    }

    public void setIdMateria(long idMateria) {
        this.idMateria = idMateria;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public double getPorcentagem() {
        return porcentagem;
    }

    public void setPorcentagem(double porcentagem) {
        this.porcentagem = porcentagem;
    }

    public String getPorcentagemTexto() {

        // With no required integer digit, 0.5 would format as ".5". The check below adds the "0"
        // so it reads "0.5%", while 45.67 becomes "45.7%".
        DecimalFormat df = new DecimalFormat(".#"); //Uma casa decimal;
        //Arredondando para uma casa decimal com o arquivo DecimalFormat

        String textoPorcentagem = "";
        if(porcentagem < 1) {
            textoPorcentagem = "0";
        }
        return textoPorcentagem + df.format(porcentagem) + "%";
    }

    public Duracao getHorasExecutadas() {
        return horasExecutadas;
    }

    public void setHorasExecutadas(Duracao horasExecutadas) {
        this.horasExecutadas = horasExecutadas;
    }

    public Duracao getHorasDefinidas() {
        return horasDefinidas;
    }

    public void setHorasDefinidas(Duracao horasDefinidas) {
        this.horasDefinidas = horasDefinidas;
    }

    /**
     * May be null, and AcompanhamentoPlanejamento.obterApenasItensRestantes skips rows where it
     * is.
     */
    public Duracao getHorasRestantes() {
        return horasRestantes;
    }

    public void setHorasRestantes(Duracao horasRestantes) {
        this.horasRestantes = horasRestantes;
    }

    public Duracao getHorasExtras() {
        return horasExtras;
    }

    public void setHorasExtras(Duracao horasExtras) {
        this.horasExtras = horasExtras;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean getIsUltimoItem() {
        return isUltimoItem;
    }

    public void setIsUltimoItem(boolean isUltimoItem) {
        this.isUltimoItem = isUltimoItem;
    }

}

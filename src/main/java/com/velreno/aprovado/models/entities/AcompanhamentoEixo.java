/*
 * Holds the data for a two-axis chart: periods along the horizontal axis, long values along the
 * vertical axis, and two totals. The constructor starts both lists empty rather than null, so
 * callers can add to them right away.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;

public class AcompanhamentoEixo {

    private ArrayList<DataPeriodo> eixoHorizontal;
    private ArrayList<Long> eixoVertical;
    private long valorTotal;
    /**
     * Not set in the constructor, so it starts at the int default of 0, the same as valorTotal.
     */
    private int acertoTotal;

    public AcompanhamentoEixo() {
        this.eixoHorizontal = new ArrayList<>();
        this.eixoVertical = new ArrayList<>();
        this.valorTotal = 0;
    }

    public ArrayList<DataPeriodo> getEixoHorizontal() {
        return eixoHorizontal;
    }

    public void setEixoHorizontal(ArrayList<DataPeriodo> eixoHorizontal) {
        this.eixoHorizontal = eixoHorizontal;
    }

    public ArrayList<Long> getEixoVertical() {
        return eixoVertical;
    }

    public void setEixoVertical(ArrayList<Long> eixoVertical) {
        this.eixoVertical = eixoVertical;
    }

    public long getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(long valorTotal) {
        this.valorTotal = valorTotal;
    }

    public int getAcertoTotal() {
        return acertoTotal;
    }

    public void setAcertoTotal(int acertoTotal) {
        this.acertoTotal = acertoTotal;
    }

}

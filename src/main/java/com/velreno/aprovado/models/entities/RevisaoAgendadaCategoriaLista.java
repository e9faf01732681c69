/*
 * A titled group of scheduled review list items, with a start date and two display flags: one
 * marks the last group and one marks the group for today. Both constructors start with the current
 * time, an empty list and both flags false, because these fields are initialised where they are
 * declared.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RevisaoAgendadaCategoriaLista {
    private String titulo;
    /**
     * Captured when the object is built, not when the group is shown.
     */
    private Date DataInicio = Calendar.getInstance().getTime();
    private ArrayList<RevisaoAgendadaItemLista> Itens = new ArrayList<RevisaoAgendadaItemLista>();
    private boolean isUltimoItem = false;
    private boolean isDataHoje = false;

    public RevisaoAgendadaCategoriaLista() {
    }

    public RevisaoAgendadaCategoriaLista(String tit) {
        setTitulo(tit);
    }

    public Date getDataInicio() {
        return DataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        DataInicio = dataInicio;
    }


    /**
     * Handles a null list: if setItens was given null, the count is 0 rather than an exception.
     */
    public int getQuantidadeItens() {
        if (Itens == null) {
            return 0;
        }
        return Itens.size();
    }

    public ArrayList<RevisaoAgendadaItemLista> getItens() {
        return Itens;
    }

    public void setItens(ArrayList<RevisaoAgendadaItemLista> itens) {
        Itens = itens;
    }

    public boolean getIsUltimoItem() {
        return isUltimoItem;
    }

    public void setIsUltimoItem(boolean ultimoItem) {
        isUltimoItem = ultimoItem;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Gives the same result as getQuantidadeItens() > 0, which is false for both a null list and
     * an empty one.
     */
    public boolean possuiRevisoes(){
        if (this.getItens() != null){
            if (this.getItens().size() > 0)
                return true;
        }
        return false;
    }

    public boolean getIsDataHoje() {
        return isDataHoje;
    }

    public void setIsDataHoje(boolean dataHoje) {
        isDataHoje = dataHoje;
    }
}

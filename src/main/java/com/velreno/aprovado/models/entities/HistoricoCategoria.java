/*
 * Groups activity items under a start instant and an accumulated duration, along with a flag
 * marking the last entry. Defaults are the moment of construction, a zero Duracao and an empty
 * list.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistoricoCategoria {
    private Date DataInicio = Calendar.getInstance().getTime();
    private Duracao Duracao = new Duracao();
    private ArrayList<Atividade> Itens = new ArrayList<>();
    private boolean isUltimoItem = false;

    public Date getDataInicio() {
        return DataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        DataInicio = dataInicio;
    }

    public Duracao getDuracao() {
        return Duracao;
    }

    public void setDuracao(Duracao duracao) {
        Duracao = duracao;
    }

    /**
     * A list replaced by null through setItens reports zero items instead of throwing.
     */
    public int getQuantidadeItens() {
        if (Itens == null) return 0;
        return Itens.size();
    }

    public ArrayList<Atividade> getItens() {
        return Itens;
    }

    public void setItens(ArrayList<Atividade> itens) {
        Itens = itens;
    }

    public boolean getIsUltimoItem() {
        return isUltimoItem;
    }

    public void setIsUltimoItem(boolean ultimoItem) {
        isUltimoItem = ultimoItem;
    }
}

/*
 * Represents one timeline entry whose value is a duration in milliseconds, with a list of dated
 * duration items. setValor stores the duration and also rebuilds valorTexto from it through
 * Duracao. setDuracaoMilisegundos and setValorTexto each change only one of the two. getItens and
 * getTitulo create an empty list or an empty string on first read, so they never return null.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;

public class AcompanhamentoLinhaTempoItem implements AcompanhamentoItem {

    private String titulo;
    private String cor;
    private long duracao;
    private String valorTexto; //Valor equivalente em texto
    private ArrayList<ItemDataDuracao> itens;

    public AcompanhamentoLinhaTempoItem() {

    }

    public void addItem(ItemDataDuracao item) {
        if(this.itens == null){
            this.itens = new ArrayList<>();
        }
        this.itens.add(item);
    }

    public ArrayList<ItemDataDuracao> getItens() {
        // Lazily created here as well as in addItem, so reading before any add still yields a
        // usable list, and that list is the one kept.
        if(itens == null) {
            itens = new ArrayList<>();
        }
        return itens;
    }

    public void setItens(ArrayList<ItemDataDuracao> itens) {
        this.itens = itens;
    }

    @Override
    public String getTitulo() {
        if(titulo == null){
            titulo = "";
        }
        return titulo;
    }

    @Override
    public void setTitulo(String titulo) {
        this.titulo = titulo;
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
        // The interface value for this entry is the stored duration in milliseconds.
        return getDuracaoMilisegundos();
    }

    @Override
    public void setValor(long valor) {
        setDuracaoMilisegundos(valor);
        // Formatted from the field after it is stored, so the text always matches the value just
        // set.
        valorTexto = new Duracao(getDuracaoMilisegundos()).toStringHMSTrunc();
    }

    @Override
    public String getValorTexto() {
        return valorTexto;
    }

    @Override
    public void setValorTexto(String valorTexto) {
        this.valorTexto = valorTexto;
    }

    public long getDuracaoMilisegundos() {
        return duracao;
    }

    public void setDuracaoMilisegundos(long duracao) {
        this.duracao = duracao;
    }

}

/*
 * Holds one performance entry: a title, a color, a list of dated exercise items, and the hit and
 * exercise counters that give the percentage. Items are appended with addItem or replaced with
 * setItens. atualizarValoresItensQuePossuiExercicios must be called afterwards to rebuild the
 * filtered list, because neither of those refreshes it. getValor and getValorTexto read only the
 * two counters, which are set apart from the item list.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;

public class AcompanhamentoDesempenhoItem implements AcompanhamentoItem {

    private String titulo;
    private String cor;
    private ArrayList<ItemDataExercicio> itens;
    /**
     * Stays null until atualizarValoresItensQuePossuiExercicios runs; it holds the same item
     * objects as itens, not copies.
     */
    private ArrayList<ItemDataExercicio> itensQuePossuiExercicios; //ITENS QUE POSSUEM EXERCICIOS
    private int quantidadeAcertos;
    private int quantidadeExercicios;

    public void addItem(ItemDataExercicio item) {
        if(this.itens == null) {
            this.itens = new ArrayList<>();
        }
        this.itens.add(item);
    }

    public ArrayList<ItemDataExercicio> getItens() {
        return itens;
    }

    public void setItens(ArrayList<ItemDataExercicio> itens) {
        this.itens = itens;
    }

    public ArrayList<ItemDataExercicio> getItensQuePossuiExercicios() {
        return itensQuePossuiExercicios;
    }

    /**
     * Rebuilds the list from scratch on every call. It skips null entries and items whose exercise
     * count is zero or less. When itens is null the result is an empty list rather than null.
     */
    public void atualizarValoresItensQuePossuiExercicios() {
        //ITENS QUE POSSUEM EXERCICIOS
        this.itensQuePossuiExercicios = new ArrayList<>();
        if(this.itens != null) {
            for(int i = 0; i < this.itens.size(); i++) {
                ItemDataExercicio item = this.itens.get(i);
                if(item != null) {
                    //Inclui apenas os itens com exercicios
                    if (item.getQuantidadeExercicios() > 0) {
                        this.itensQuePossuiExercicios.add(item);
                    }
                }
            }
        }
    }

    @Override
    public String getTitulo() {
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
        // Both counters must be positive, so zero hits or zero exercises give 0 without dividing.
        // Integer division truncates: 7 hits out of 9 exercises gives 700 / 9 = 77.
        if(quantidadeExercicios > 0 && quantidadeAcertos > 0) {
            return (quantidadeAcertos * 100) / quantidadeExercicios;
        }
        else {
            return 0;
        }
    }

    @Override
    public void setValor(long valor) {

    }

    @Override
    public String getValorTexto() {
        // Same rule and truncation as getValor, with a percent sign appended; for example, 7 of 9
        // gives "77%".
        if(quantidadeExercicios > 0 && quantidadeAcertos > 0) {
            return String.valueOf((quantidadeAcertos * 100) / quantidadeExercicios) + "%";
        }
        else {
            return "0%";
        }
    }

    @Override
    public void setValorTexto(String valorTexto) {

    }


    public int getQuantidadeAcertos() {
        return quantidadeAcertos;
    }

    public void setQuantidadeAcertos(int quantidadeAcertos) {
        this.quantidadeAcertos = quantidadeAcertos;
    }

    public int getQuantidadeExercicios() {
        return quantidadeExercicios;
    }

    public void setQuantidadeExercicios(int quantidadeExercicios) {
        this.quantidadeExercicios = quantidadeExercicios;
    }

}

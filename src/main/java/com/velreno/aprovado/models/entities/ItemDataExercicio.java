/*
 * Holds exercise totals for a date range and turns them into a whole-number hit percentage. One
 * constructor zeroes both counts and leaves the dates null, and the other takes all four values.
 * getValor and getValorTexto share the same integer formula, one returning a number and one
 * returning text.
 */
package com.velreno.aprovado.models.entities;

public class ItemDataExercicio {

    private DataCalendario dataInicio;
    private DataCalendario dataFinal;
    private long quantidadeExercicios;
    private long quantidadeAcertos;

    public ItemDataExercicio(){
        setQuantidadeExercicios(0);
        setQuantidadeAcertos(0);
    }


    public ItemDataExercicio(DataCalendario dataInicio, DataCalendario dataFinal, long quantidadeExercicios, long quantidadeAcertos){
        setQuantidadeExercicios(quantidadeExercicios);
        setQuantidadeAcertos(quantidadeAcertos);

        setDataInicio(dataInicio);
        setDataFinal(dataFinal);
    }

    /**
     * Integer division truncates, so 7 hits out of 9 exercises gives 700 / 9 = 77. If either count
     * is zero or below, the method returns 0, which also avoids dividing by zero.
     */
    public long getValor(){
        long resultado = 0;
        if( getQuantidadeExercicios() > 0 && getQuantidadeAcertos() > 0  ) {
            resultado = (getQuantidadeAcertos() * 100) / getQuantidadeExercicios();
        }

        return resultado;
    }

    /**
     * Uses the same formula as getValor with a percent sign appended, so 7 of 9 reads "77%" and no
     * exercises reads "0%".
     */
    public String getValorTexto(){
        String resultado = "0%";

        if( quantidadeExercicios > 0 && quantidadeAcertos > 0  ) {
            resultado = (quantidadeAcertos * 100) / quantidadeExercicios + "%";
        }

        return resultado;
    }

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

    public long getQuantidadeExercicios() {
        return quantidadeExercicios;
    }

    public void setQuantidadeExercicios(long quantidadeExercicios) {
        this.quantidadeExercicios = quantidadeExercicios;
    }

    public long getQuantidadeAcertos() {
        return quantidadeAcertos;
    }

    public void setQuantidadeAcertos(long quantidadeAcertos) {
        this.quantidadeAcertos = quantidadeAcertos;
    }
}

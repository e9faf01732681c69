/*
 * Groups exercise records under a start date with total hit and exercise counts, and formats those
 * totals for display. The counts are plain fields that the caller sets. Nothing here sums them
 * from Itens, so the code that fills the list must keep the totals in step with it.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RegistroExercicioCategoria {
    private Date DataInicio;
    private int QuantidadeAcertos;
    private int QuantidadeExercicios;
    private ArrayList<RegistroExercicio> Itens;

    /**
     * Starts dated now, with zero counts and an empty list that can be added to.
     */
    public RegistroExercicioCategoria() {
        DataInicio = Calendar.getInstance().getTime();
        QuantidadeAcertos = 0;
        QuantidadeExercicios = 0;
        Itens = new ArrayList<RegistroExercicio>();
    }

    public Date getDataInicio() {
        return DataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        DataInicio = dataInicio;
    }

    public int getQuantidadeExercicios() {
        return QuantidadeExercicios;
    }

    public void setQuantidadeExercicios(int quantidadeExercicios) {
        QuantidadeExercicios = quantidadeExercicios;
    }

    public ArrayList<RegistroExercicio> getItens() {
        return Itens;
    }

    public void setItens(ArrayList<RegistroExercicio> itens) {
        Itens = itens;
    }

    public int getQuantidadeAcertos() {
        return QuantidadeAcertos;
    }

    public void setQuantidadeAcertos(int quantidadeAcertos) {
        QuantidadeAcertos = quantidadeAcertos;
    }


    /**
     * Has no zero guard, so an empty group shows "0/0".
     */
    public String getQuantidadeAcertosTexto(){
        return this.QuantidadeAcertos + "/" + this.QuantidadeExercicios;
    }

    /**
     * Gives a truncated integer percentage, so 2 right of 3 gives 200 / 3 = "66%". A zero count on
     * either side gives "0%".
     */
    public String getPorcentagemAcertosTexto(){
        if (this.QuantidadeExercicios > 0 && this.QuantidadeAcertos > 0){
            return ((this.QuantidadeAcertos * 100) / this.QuantidadeExercicios) + "%";
        }
        return "0%";
    }

}

/*
 * Holds a study schedule's start date together with its list of scheduled study items, and reports
 * how many items it contains.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AgendamentoEstudoCategoria {

    /**
     * Defaults to the moment the object is constructed.
     */
    private Date DataInicio = Calendar.getInstance().getTime();

    private ArrayList<AgendamentoEstudo> Itens = new ArrayList<>();

    public Date getDataInicio() {
        return DataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.DataInicio = dataInicio;
    }

    public int getQuantidadeItens(){
        // Returns 0 rather than failing when setItens was given null.
        if (Itens == null){
            return 0;
        }
        return Itens.size();
    }

    public ArrayList<AgendamentoEstudo> getItens() {
        return Itens;
    }

    public void setItens(ArrayList<AgendamentoEstudo> itens) {
        this.Itens = itens;
    }
}

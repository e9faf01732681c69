/*
 * Summarizes a weekly study plan: the overall percentage; executed, planned, remaining and extra
 * time as Duracao values; and the per-subject items. The constructor starts with an empty item
 * list. The percentage is formatted two ways, with one decimal or rounded to a whole number.
 * obterApenasItensRestantes filters the items down to those that still have remaining time.
 */
package com.velreno.aprovado.models.entities;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AcompanhamentoPlanejamento {

    private double porcentagem;
    private Duracao horasExecutadas;//tempo estudado
    private Duracao horasDefinidas; //tempo determinado para estudo
    private Duracao horasRestantes; //horas que faltam para concluir o planejamento semanal
    private Duracao horasExtras; //horas estudadas que ultrapassaram o planejamento semanal
    private ArrayList<AcompanhamentoPlanejamentoItem> itens; //itens do planejamento

    public AcompanhamentoPlanejamento() {
        setItens(new ArrayList<AcompanhamentoPlanejamentoItem>());
    }


    public ArrayList<AcompanhamentoPlanejamentoItem> getItens() {
        return itens;
    }

    public void setItens(ArrayList<AcompanhamentoPlanejamentoItem> itens) {
        this.itens = itens;
    }

    public double getPorcentagem() {
        return porcentagem;
    }

    public void setPorcentagem(double porcentagem) {
        this.porcentagem = porcentagem;
    }

    public String getPorcentagemTexto() {
        // The pattern requires no integer digit, so 0.5 alone would format as ".5". The check
        // below prepends "0" to give "0.5%", while 12.34 formats as "12.3%".
        DecimalFormat df = new DecimalFormat(".#"); //Uma casa decimal;
        String textoPorcentagem = "";
        if(porcentagem < 1) {
            textoPorcentagem = "0";
        }
        return textoPorcentagem + df.format(porcentagem) + "%";
    }

    public String getPorcentagemTextoTrunc() {
        String textoPorcentagem;
        // Rounds to a whole number first. So 0.4 gives "0%", 0.6 gives "1%" and 12.5 gives "13%".
        // Any value that rounds below 1, negatives included, shows as "0%".
        if(Math.round(porcentagem) < 1) {
            textoPorcentagem = "0";
        }
        else {
            textoPorcentagem = String.valueOf(Math.round(porcentagem));
        }
        return textoPorcentagem + "%";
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

    /**
     * Returns null, not an empty list, when itens is null. Otherwise it returns a new list, in the
     * original order, of the items whose remaining Duracao is non-null and strictly above zero
     * milliseconds. Every entry in itens is dereferenced, so the list must not hold null items.
     */
    public ArrayList<AcompanhamentoPlanejamentoItem> obterApenasItensRestantes() {
        ArrayList<AcompanhamentoPlanejamentoItem> listaRetorno;
        if(this.itens == null) {
            return null;
        }
        listaRetorno = new ArrayList<>();
        for(int i = 0; i < this.itens.size(); i++) {
            if(this.itens.get(i).getHorasRestantes() != null) {
                //Horas restantes precisa ser maior que zero milisegundo
                if (this.itens.get(i).getHorasRestantes().getTotalEmMilisegundos() > 0) {
                    listaRetorno.add(this.itens.get(i));
                }
            }
        }
        return listaRetorno;
    }



}

/*
 * Describes one page of a period view by position, period type, title and a screen id; the screen
 * id has no setter and is assigned only through regerarIdTela.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

import java.io.Serializable;
import java.util.ArrayList;

public class PaginaPeriodo implements Serializable {
    private int posicaoPagina;
    private int tipoPeriodo;
    private String titulo;
    private String idTela;

    public int getPosicaoPagina() {
        return posicaoPagina;
    }

    public void setPosicaoPagina(int pPosicaoPagina) {
        posicaoPagina = pPosicaoPagina;
    }

    public int getTipoPeriodo() {
        return tipoPeriodo;
    }

    public void setTipoPeriodo(int pTipoPeriodo) {
        tipoPeriodo = pTipoPeriodo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String pTitulo) {
        titulo = pTitulo;
    }

    public String getIdTela() {
        return idTela;
    }

    /**
     * Gives every page in the list a new key from UtilitarioAplicacao.gerarChave, changing the
     * pages in place and returning the same list; a null list is returned as null.
     */
    public static ArrayList<PaginaPeriodo> regerarIdTela(ArrayList<PaginaPeriodo> pPaginasPeriodo){
        ArrayList<PaginaPeriodo> lRetorno = pPaginasPeriodo;

        if (lRetorno != null){
            for (int i = 0; i < lRetorno.size(); i++){
                PaginaPeriodo lPagina = lRetorno.get(i);
                lPagina.idTela = UtilitarioAplicacao.gerarChave();
                lRetorno.set(i, lPagina);
            }
        }

        return lRetorno;
    }
}

/*
 * Holds one review entry with MateriaId, ConteudoId, AtividadeId, notes, type, weekly settings, a
 * day list and a Deletado flag.
 */
package com.velreno.aprovado.service.ws.entities;

import java.util.ArrayList;

public class RevisaoRetornoServidor {
    
    public int Id;
    public int MateriaId;
    public int ConteudoId;
    public int AtividadeId;
    public String Anotacoes;
    public String DataAtividade;
    public String TipoRevisao;
    public int IntervaloSemanal;
    public int QuantidadeSemanal;
    /**
     * This list is not initialized here, so it may be null.
     */
    public ArrayList<Integer> DiasDefinidos;
    public boolean Deletado;
    
}

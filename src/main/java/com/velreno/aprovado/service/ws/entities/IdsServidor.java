/*
 * Groups six Integer-to-Integer maps, one per record kind, for matching ids.
 */
package com.velreno.aprovado.service.ws.entities;

import java.util.HashMap;

public class IdsServidor {
    public HashMap<Integer, Integer> IdsMaterias;
    public HashMap<Integer, Integer> IdsConteudos;
    public HashMap<Integer, Integer> IdsAtividades;
    public HashMap<Integer, Integer> IdsPlanejamentos;
    public HashMap<Integer, Integer> IdsCicloEstudos;
    public HashMap<Integer, Integer> IdsRevisoes;
    
    
    /**
     * Each of the six maps starts empty, so callers can put entries without null checks; a key put
     * twice keeps only the last value.
     */
    public IdsServidor(){
        this.IdsMaterias = new HashMap<Integer, Integer>();
        this.IdsConteudos = new HashMap<Integer, Integer>();
        this.IdsAtividades = new HashMap<Integer, Integer>();
        this.IdsPlanejamentos = new HashMap<Integer, Integer>();
        this.IdsCicloEstudos = new HashMap<Integer, Integer>();
        this.IdsRevisoes = new HashMap<Integer, Integer>();
    }
}

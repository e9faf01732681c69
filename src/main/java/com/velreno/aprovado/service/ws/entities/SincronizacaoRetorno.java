/*
 * Groups returned lists for every record kind, Integer-to-Integer id maps per kind and a Data
 * string.
 */
package com.velreno.aprovado.service.ws.entities;

import java.util.ArrayList;
import java.util.HashMap;

public class SincronizacaoRetorno {
    /**
     * No list or map here is initialized, so each is null unless it is set, unlike the maps in
     * IdsServidor.
     */
    public ArrayList<MateriaSincronizacaoRetorno> Materias;
    public ArrayList<ConteudoSincronizacaoRetorno> Conteudos;
    public ArrayList<AtividadeSincronizacaoRetorno> Atividades;
    public ArrayList<PlanejamentoSincronizacaoRetorno> Planejamento;
    public ArrayList<PlanejamentoMateriaSincronizacaoRetorno> PlanejamentoMaterias;
    public ArrayList<CicloEstudoSincronizacaoRetorno> CicloEstudo;
    public ArrayList<CicloEstudoMateriaSincronizacaoRetorno> CicloEstudoMaterias;
    
    public ArrayList<RevisaoRetornoServidor> Revisoes;
    public ArrayList<RevisaoAgendamentoRetornoServidor> RevisoesAgendadas;
    
    
    /**
     * There are nine maps here, one per list above, while IdsServidor has six and no planning or
     * cycle subject maps.
     */
    public HashMap<Integer, Integer> IdsMaterias;
    public HashMap<Integer, Integer> IdsConteudos;
    public HashMap<Integer, Integer> IdsAtividades;
    public HashMap<Integer, Integer> IdsPlanejamento;
    public HashMap<Integer, Integer> IdsPlanejamentoMaterias;
    public HashMap<Integer, Integer> IdsCicloEstudos;
    public HashMap<Integer, Integer> IdsCicloEstudosMaterias;
    
    public HashMap<Integer, Integer> IdsRevisoes;
    public HashMap<Integer, Integer> IdsRevisoesAgendadas;
    
        
    /**
     * Data is a plain string with no format enforced here.
     */
    public String Data;       
}

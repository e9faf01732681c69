/*
 * Groups lists of returned activities, planning entries, study cycle entries and revisions; unlike
 * SincronizacaoRetorno it has no subject or content lists.
 */
package com.velreno.aprovado.service.ws.entities;

import java.util.ArrayList;

public class ListarDadosAtualizadosRetorno {
    
    /**
     * No list is initialized here, so each stays null unless it is set.
     */
    public ArrayList<AtividadeSincronizacaoRetorno> Atividades;
    public ArrayList<PlanejamentoMateriaSincronizacaoRetorno> PlanejamentoMaterias;
    public ArrayList<PlanejamentoSincronizacaoRetorno> Planejamento;
    public ArrayList<CicloEstudoMateriaSincronizacaoRetorno> CicloEstudosMaterias;
    public ArrayList<CicloEstudoSincronizacaoRetorno> CicloEstudos;
    public ArrayList<RevisaoRetornoServidor> Revisoes;
    public ArrayList<RevisaoAgendamentoRetornoServidor> RevisoesAgendadas;
}

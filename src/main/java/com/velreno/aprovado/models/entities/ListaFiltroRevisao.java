/*
 * Carries the criteria for listing reviews: subject, content, status, a row limit and several date
 * windows. The constructor reads the clock once and derives every window from that instant.
 * Concluded reviews run from 30 days back through today, scheduled ones from today through 30 days
 * ahead, with status pending and period code 7. The general dataInicio and dataFinal bounds,
 * subject, content and materias start null, and limite starts at 0.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.util.ArrayList;
import java.util.Calendar;

public class ListaFiltroRevisao {
    /**
     * Reference date; set in the constructor and renewed by definirFiltroRevisaoPendente.
     */
    private DataCalendario dataHoje;

    private DataCalendario dataInicioConcluida;
    private DataCalendario dataFinalConcluida;
    private DataCalendario dataInicioAgendada;
    private DataCalendario dataFinalAgendada;
    private DataCalendario dataInicio;
    private DataCalendario dataFinal;
    private Materia Materia;
    private Conteudo Conteudo;
    private int periodoTipo;
    private String situacao;

    private ArrayList<Materia> materias;
    /**
     * Row cap; stays 0 until setLimite is called.
     */
    private int limite;

    public ListaFiltroRevisao(){
        // Every DataCalendario below is built from this one millisecond value, so all windows
        // share a single reference point even if the clock ticks during construction.
        Calendar hoje = Calendar.getInstance();
        setDataHoje(new DataCalendario(hoje.getTimeInMillis()));

        // The concluded window runs from 30 days before today up to today, using inicio() for the
        // lower bound and fim() for the upper.
        setDataInicioConcluida(new DataCalendario(hoje.getTimeInMillis()).addDays(-30).inicio());
        setDataFinalConcluida(new DataCalendario(hoje.getTimeInMillis()).fim());

        // The scheduled window mirrors it forward, from today to 30 days ahead.
        setDataInicioAgendada(new DataCalendario(hoje.getTimeInMillis()).inicio());
        setDataFinalAgendada(new DataCalendario(hoje.getTimeInMillis()).addDays(30).fim());

        // 7 is the same pending-review code that ListaFiltro.definirFiltroRevisaoPendente writes.
        setPeriodoTipo(7);
        setSituacao(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE);
    }

    //////////////////////
    // SETS and GETS
    /////////////////////

    public com.velreno.aprovado.models.entities.Materia getMateria() {
        return Materia;
    }

    public void setMateria(com.velreno.aprovado.models.entities.Materia materia) {
        Materia = materia;
    }

    public com.velreno.aprovado.models.entities.Conteudo getConteudo() {
        return Conteudo;
    }

    public void setConteudo(com.velreno.aprovado.models.entities.Conteudo conteudo) {
        Conteudo = conteudo;
    }

    public int getPeriodoTipo() {
        return periodoTipo;
    }

    public void setPeriodoTipo(int periodoTipo) {
        this.periodoTipo = periodoTipo;
    }

    public ArrayList<Materia> getMaterias() {
        return materias;
    }

    public void setMaterias(ArrayList<Materia> materias) {
        this.materias = materias;
    }

    //////////////////////////
    // FILTROS
    /////////////////////////

    public void definirFiltroRevisaoPendente(){
        // Resets the reference date to now and the status to pending. The concluded and scheduled
        // windows keep the values computed in the constructor; to move them, create a new instance
        // or call their setters.
        this.periodoTipo = 7;
        setDataHoje(new DataCalendario(Calendar.getInstance()));
        getDataHoje();

        setSituacao(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE);
    }

    public int getLimite() {
        return limite;
    }

    public void setLimite(int limite) {
        this.limite = limite;
    }

    public DataCalendario getDataHoje() {
        return dataHoje;
    }

    public void setDataHoje(DataCalendario dataHoje) {
        this.dataHoje = dataHoje;
    }

    public DataCalendario getDataInicioAgendada() {
        return dataInicioAgendada;
    }

    public void setDataInicioAgendada(DataCalendario dataInicioAgendada) {
        this.dataInicioAgendada = dataInicioAgendada;
    }

    public DataCalendario getDataFinalAgendada() {
        return dataFinalAgendada;
    }

    public void setDataFinalAgendada(DataCalendario dataFinalAgendada) {
        this.dataFinalAgendada = dataFinalAgendada;
    }

    public DataCalendario getDataInicioConcluida() {
        return dataInicioConcluida;
    }

    public void setDataInicioConcluida(DataCalendario dataInicioConcluida) {
        this.dataInicioConcluida = dataInicioConcluida;
    }

    public DataCalendario getDataFinalConcluida() {
        return dataFinalConcluida;
    }

    public void setDataFinalConcluida(DataCalendario dataFinalConcluida) {
        this.dataFinalConcluida = dataFinalConcluida;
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

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }
}

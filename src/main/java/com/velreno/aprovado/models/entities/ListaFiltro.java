/*
 * Describes a query filter for study lists: a date range, optional subject and content, a study
 * type, a row limit and a completion flag. Each definirFiltro method stamps the current time into
 * dataCorrente and sets periodoTipo to its code: 1 daily, 2 weekly, 3 monthly, 7 pending review.
 * It then derives the start and end from that date, so the range reflects the moment of the call.
 * Callers read the result back through the getters.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;

import java.util.ArrayList;
import java.util.Calendar;

public class ListaFiltro {
    private DataCalendario DataInicio;
    private DataCalendario DataFinal;
    private Materia Materia;
    private Conteudo Conteudo;
    private String TipoEstudo;
    /**
     * Period code written by the definirFiltro methods; setPeriodoTipo changes it without touching
     * the dates.
     */
    private int periodoTipo;
    private DataCalendario dataCorrente;

    private ArrayList<Materia> materias;
    private int limite;
    private boolean isConcluido;

    public ListaFiltro(){

    }

    //////////////////////
    // SETS and GETS
    /////////////////////

    public DataCalendario getDataInicio() {
        return DataInicio;
    }

    public void setDataInicio(DataCalendario dataInicio) {
        DataInicio = dataInicio;
    }

    public DataCalendario getDataFinal() {
        return DataFinal;
    }

    public void setDataFinal(DataCalendario dataFinal) {
        DataFinal = dataFinal;
    }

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

    public String getTipoEstudo() {
        return TipoEstudo;
    }

    public void setTipoEstudo(String tipoEstudo) {
        TipoEstudo = tipoEstudo;
    }

    public int getPeriodoTipo() {
        return periodoTipo;
    }

    public void setPeriodoTipo(int periodoTipo) {
        this.periodoTipo = periodoTipo;
    }

    public DataCalendario getDataCorrente() {
        return dataCorrente;
    }

    public void setDataCorrente(DataCalendario dataCorrente) {
        this.dataCorrente = dataCorrente;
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

    public void definirFiltroDiario(){
        this.periodoTipo = 1;
        setDataCorrente(new DataCalendario(Calendar.getInstance()));
        DataCalendario data = getDataCorrente();

        // Both bounds come from the single captured instant, so the range covers the current date
        // only.
        setDataInicio(data.inicio());
        setDataFinal(data.fim());
    }

    public void definirFiltroSemanal(){
        this.periodoTipo = 2;
        setDataCorrente(new DataCalendario(Calendar.getInstance()));
        DataCalendario data = getDataCorrente();

        // The configured first day is lowered by one before it is combined with getDay() below.
        int primeiroDiaSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1;

        // Offsets count days from the current date. With getDay() 3 and primeiroDiaSemana 1, the
        // start is -2 and the end +4, a seven-day span.
        int diaSemanaInicio = 0 - data.getDay() + primeiroDiaSemana;
        int diaSemanaFinal = 6 - data.getDay() + primeiroDiaSemana;
        // A start after the current date is moved back a week, so the range holds today.
        if (diaSemanaInicio > 0) {
            // For example, getDay() 0 with primeiroDiaSemana 1 gives 1 and 7, which become -6 and
            // 0.
            diaSemanaInicio -= 7;
            diaSemanaFinal -= 7;
        }

        setDataInicio(data.addDays(diaSemanaInicio).inicio());
        setDataFinal(data.addDays(diaSemanaFinal).fim());

        // dataCorrente is set again to the same object, so it ends as the date the range was built
        // from.
        setDataCorrente(data);
    }

    public void definirFiltroMensal(){
        this.periodoTipo = 3;
        setDataCorrente(new DataCalendario(Calendar.getInstance()));
        DataCalendario data = getDataCorrente();

        // The bounds are taken from the first and last days of the current month.
        setDataInicio(data.primeiroDiaMes().inicio());
        setDataFinal(data.ultimoDiaMes().fim());
    }

    public void definirFiltroRevisaoPendente(){
        this.periodoTipo = 7;
        setDataCorrente(new DataCalendario(Calendar.getInstance()));
        DataCalendario data = getDataCorrente();

        // The start is left null, so there is no lower bound; only the end and the not-concluded
        // flag narrow this filter.
        setDataInicio(null);
        setDataFinal(data.fim());
        setIsConcluido(false);

    }

    public int getLimite() {
        return limite;
    }

    public void setLimite(int limite) {
        this.limite = limite;
    }

    public boolean getIsConcluido() {
        return isConcluido;
    }

    public void setIsConcluido(boolean concluido) {
        isConcluido = concluido;
    }

}

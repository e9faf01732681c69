/*
 * Describes a planned review of a subject and content. It holds notes, a review type, the day
 * offsets or weekdays it repeats on, a week interval, the dated occurrences in revisoesAgendadas,
 * and ids linking it to a server copy and to a root activity. The constructor takes the type and
 * the default day lists from the AprovadoConfiguracao singleton, so that configuration must be
 * usable before any Revisao is created. Materia and Conteudo are created on first read if missing,
 * so those getters never return null. The sync and delete flags are Boolean objects and stay null
 * until set.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.io.Serializable;
import java.util.ArrayList;

public class Revisao implements Serializable {
    private long id;
    private long idServidor;
    private Materia materia;
    private Conteudo conteudo;
    private String anotacoes;
    private int quantidadeRevisaoSemana;
    private int idLista;
    private DataCalendario dataAtividade;
    private String tipoRevisao;
    private ArrayList<Integer> diasDefinidos;
    private ArrayList<Integer> diasSemanaDefinidos;
    private int intervaloSemana;
    private ArrayList<RevisaoAgendadaData> revisoesAgendadas;
    private long idAtividadeRaiz;
    private Boolean sincronizado;
    private Boolean excluido;

    /**
     * Defaults are the periodic review type, an interval of one week, one review per week, no
     * activity date, an empty schedule list, and day lists taken from the configuration's periodic
     * and weekly defaults.
     */
    public Revisao() {
        setId(0);
        setIdLista(0);
        setMateria(new Materia());
        setConteudo(new Conteudo());
        setIdAtividadeRaiz(0);
        setDataAtividade(null);
        setAnotacoes("");
        setTipoRevisao(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA);
        setIntervaloSemana(1);
        setRevisoesAgendadas(new ArrayList<RevisaoAgendadaData>());
        setDiasDefinidos(AprovadoConfiguracao.getInstance().buscarRevisaoPeriodicaPadrao());
        setQuantidadeRevisaoSemana(1);
        setDiasSemanaDefinidos(AprovadoConfiguracao.getInstance().buscarRevisaoSemanalPadrao());
    }

    /**
     * Returns an empty string for every instance.
     */
    public String toString(){
        return "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdServidor() {
        return idServidor;
    }

    public void setIdServidor(long idServidor) {
        this.idServidor = idServidor;
    }

    public int getIdLista() {
        return idLista;
    }

    public void setIdLista(int idLista) {
        this.idLista = idLista;
    }

    /**
     * A null subject, including one stored through setMateria(null), is replaced with a new empty
     * Materia, and that Materia is kept.
     */
    public Materia getMateria() {
        if (materia == null)
            materia = new Materia();
        return materia;
    }

    /**
     * Unlike the primitive fields, this starts as null rather than false. Unboxing it before it is
     * set throws a NullPointerException.
     */
    public Boolean getExcluido() {
        return excluido;
    }

    public void setExcluido(Boolean excluido) {
        this.excluido = excluido;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public void setMateria(Materia materia) {
        this.materia = materia;
    }

    /**
     * Applies the same create-on-read default as getMateria.
     */
    public Conteudo getConteudo() {
        if (conteudo == null)
            conteudo = new Conteudo();
        return conteudo;
    }

    public void setConteudo(Conteudo conteudo) {
        this.conteudo = conteudo;
    }

    /**
     * The constructor leaves this null, so it stays null until setDataAtividade is called.
     */
    public DataCalendario getDataAtividade() {
        return dataAtividade;
    }

    public void setDataAtividade(DataCalendario dataAtividade) {
        this.dataAtividade = dataAtividade;
    }

    public String getAnotacoes() {
        return anotacoes;
    }

    public void setAnotacoes(String anotacoes) {
        this.anotacoes = anotacoes;
    }

    public int getQuantidadeRevisaoSemana() {
        return quantidadeRevisaoSemana;
    }

    public void setQuantidadeRevisaoSemana(int quantidadeRevisaoSemana) {
        this.quantidadeRevisaoSemana = quantidadeRevisaoSemana;
    }

    public String getTipoRevisao() {
        return tipoRevisao;
    }

    public void setTipoRevisao(String tipoRevisao) {
        this.tipoRevisao = tipoRevisao;
    }

    public ArrayList<Integer> getDiasDefinidos() {
        return diasDefinidos;
    }

    /**
     * Stores the list it receives by reference, so later changes to that list elsewhere also
     * change this review.
     */
    public void setDiasDefinidos(ArrayList<Integer> diasDefinidos) {
        this.diasDefinidos = diasDefinidos;
    }

    public int getIntervaloSemana() {
        return intervaloSemana;
    }

    public void setIntervaloSemana(int intervaloSemana) {
        this.intervaloSemana = intervaloSemana;
    }

    public ArrayList<RevisaoAgendadaData> getRevisoesAgendadas() {
        return revisoesAgendadas;
    }

    public void setRevisoesAgendadas(ArrayList<RevisaoAgendadaData> revisoesAgendadas) {
        this.revisoesAgendadas = revisoesAgendadas;
    }

    public ArrayList<Integer> getDiasSemanaDefinidos() {
        return diasSemanaDefinidos;
    }

    public void setDiasSemanaDefinidos(ArrayList<Integer> diasSemanaDefinidos) {
        this.diasSemanaDefinidos = diasSemanaDefinidos;
    }

    public long getIdAtividadeRaiz() {
        return idAtividadeRaiz;
    }

    public void setIdAtividadeRaiz(long idAtividadeRaiz) {
        this.idAtividadeRaiz = idAtividadeRaiz;
    }


}

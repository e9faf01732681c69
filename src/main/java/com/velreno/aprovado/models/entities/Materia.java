/*
 * Serializable subject entity holding a name, a color, its contents, total study time and sync
 * state (local and server ids, deleted and synchronized flags). The constructors differ in which
 * of these the caller supplies. Those not given a color draw one from
 * UtilitarioAplicacao.gerarNovaCor. Total time is kept twice, as milliseconds and as a Duracao,
 * and setDuracaoTotalMilisegundos is the single entry point that keeps both in step.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

import java.io.Serializable;
import java.util.ArrayList;

public class Materia implements Serializable {
    private long id;
    private String nome;
    private String cor;
    private ArrayList<Conteudo> conteudos;
    private Duracao duracaoTotal;
    /**
     * Raw form of duracaoTotal; it is written only together with it.
     */
    private long duracaoTotalMilisegundos;
    private long idServidor;
    private Boolean excluido;
    private Boolean sincronizado;
    private boolean isUltimoItem;

    public Materia(){
        this.id = 0;
        this.nome = "";
        this.cor = UtilitarioAplicacao.gerarNovaCor();
        this.conteudos = new ArrayList<>();
        this.idServidor = 0;
        // Chained assignment: false is boxed and stored in sincronizado, then the same value goes
        // into excluido, so neither flag starts null.
        this.excluido = this.sincronizado = false;
        this.isUltimoItem = false;
    }

    public Materia(String nome){
        this.id = 0;
        this.nome = nome;
        this.cor = UtilitarioAplicacao.gerarNovaCor();
        this.conteudos = new ArrayList<>();
        this.idServidor = 0;
        this.excluido = this.sincronizado = false;
        this.isUltimoItem = false;
    }

    public Materia(String nome, String cor){
        this.id = 0;
        this.nome = nome;
        this.cor = cor;
        this.conteudos = new ArrayList<>();
        this.idServidor = 0;
        this.excluido = this.sincronizado = false;
        this.isUltimoItem = false;
    }

    public Materia(int id){
        this.id = id;
        this.nome = "";
        this.cor = UtilitarioAplicacao.gerarNovaCor();
        this.conteudos = new ArrayList<>()   ;
        this.idServidor = 0;
        this.excluido = this.sincronizado = false;
    }

    /**
     * Sets only the four given fields; no color is generated here.
     */
    public Materia(long id, String nome, String cor, long idServidor){
        this.id = id;
        this.nome = nome;
        this.cor = cor;
        this.idServidor = idServidor;
    }

    @Override
    public String toString() {
        // String conversion yields just the name, or null if nome is null.
        return getNome();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public ArrayList<Conteudo> getConteudos() {
        return conteudos;
    }

    public void setConteudos(ArrayList<Conteudo> conteudos) {
        this.conteudos = conteudos;
    }

    public String getDuracaoTotalTexto(){
        // Falls back to "0h 0m 0s" until a millisecond total has been set, since duracaoTotal
        // starts null.
        return duracaoTotal != null ? duracaoTotal.toStringHMS() : "0h 0m 0s";
    }

    public Duracao getDuracaoTotal() {
        return duracaoTotal;
    }

    /**
     * Private, so outside code cannot set the Duracao apart from its millisecond value.
     */
    private void setDuracaoTotal(Duracao duracaoTotal) {
        this.duracaoTotal = duracaoTotal;
    }

    public long getDuracaoTotalMilisegundos() {
        return duracaoTotalMilisegundos;
    }

    public void setDuracaoTotalMilisegundos(long duracaoTotalMilisegundos) {
        this.duracaoTotalMilisegundos = duracaoTotalMilisegundos;
        // Rebuilds the Duracao from the same value, so getDuracaoTotal and getDuracaoTotalTexto
        // reflect every change.
        setDuracaoTotal(new Duracao(duracaoTotalMilisegundos));
    }

    public long getIdServidor() {
        return idServidor;
    }

    public void setIdServidor(long idServidor) {
        this.idServidor = idServidor;
    }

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

    public boolean getIsUltimoItem() {
        return isUltimoItem;
    }

    public void setIsUltimoItem(boolean isUltimoItem) {
        this.isUltimoItem = isUltimoItem;
    }
}

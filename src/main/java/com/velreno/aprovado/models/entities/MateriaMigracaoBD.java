/*
 * Subject record carrying both its contents and its activities, with total time stored only as a
 * Duracao. The add methods fill the two lists so that each item receives a 1-based position in
 * idLista. getConteudos and getAtividades return the lists themselves, so items added straight to
 * them get no position.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

import java.io.Serializable;
import java.util.ArrayList;

public class MateriaMigracaoBD implements Serializable {
    private long id;
    private String nome;
    private String cor;
    private ArrayList<Conteudo> conteudos;
    private ArrayList<Atividade> atividades;
    private Duracao duracaoTotal;
    private long idServidor;
    private Boolean excluido;
    private Boolean sincronizado;

    public MateriaMigracaoBD(){
        this.id = 0;
        this.nome = "";
        this.cor = UtilitarioAplicacao.gerarNovaCor();
        this.conteudos = new ArrayList<>();
        this.atividades = new ArrayList<>();
        this.idServidor = 0;
        // Both flags start as Boolean.FALSE, never null, in every constructor.
        this.excluido = this.sincronizado = false;
    }

    public MateriaMigracaoBD(String nome){
        this.id = 0;
        this.nome = nome;
        this.cor = UtilitarioAplicacao.gerarNovaCor();
        this.conteudos = new ArrayList<>();
        this.atividades = new ArrayList<>();
        this.idServidor = 0;
        this.excluido = this.sincronizado = false;
    }

    public MateriaMigracaoBD(int id){
        this.id = id;
        this.nome = "";
        this.cor = UtilitarioAplicacao.gerarNovaCor();
        this.conteudos = new ArrayList<>()   ;
        this.atividades = new ArrayList<>();
        this.idServidor = 0;
        this.excluido = this.sincronizado = false;
    }


    @Override
    public String toString() {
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


    public String getDuracaoTotalTexto(){
        // Shows "0h 0m 0s" while no Duracao has been set.
        return duracaoTotal != null ? duracaoTotal.toStringHMS() : "0h 0m 0s";
    }

    public Duracao getDuracaoTotal() {
        return duracaoTotal;
    }

    public void setDuracaoTotal(Duracao duracaoTotal) {
        this.duracaoTotal = duracaoTotal;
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

    /**
     * Returns the live list; positions stay consecutive only while additions go through
     * adicionarAtividade.
     */
    public ArrayList<Atividade> getAtividades() { return atividades; }

    /*-----------------------------------------------
    -- Procedimentos para conteudos
    -------------------------------------------------*/
    public void adicionarConteudo(Conteudo conteudo){
        // A null argument is ignored, leaving the list and its positions unchanged.
        if( conteudo == null ){
            return;
        }

        if( conteudos == null ){
            conteudos = new ArrayList<>();
        }

        // The position is the size before adding plus one, so with two contents present the new
        // one gets 3. Adding the same object twice stores it twice, and its idLista becomes the
        // later position.
        int idLista = conteudos.size() + 1;
        conteudo.setIdLista(idLista);
        conteudos.add(conteudo);
    }

    /*-----------------------------------------------
    -- Procedimentos para atividades
    -------------------------------------------------*/
    public void adicionarAtividade(Atividade atividade){
        if( atividade == null ){
            return;
        }

        if( atividades == null ){
            atividades = new ArrayList<>();
        }

        // Uses the same numbering as contents but counted separately, so the first activity gets 1
        // even if contents already exist.
        int idLista = atividades.size() + 1;
        atividade.setIdLista(idLista);
        atividades.add(atividade);
    }
}

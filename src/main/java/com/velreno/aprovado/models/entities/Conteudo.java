/*
 * Serializable model of a named content item with a local id, an auxiliary id, the id of its list,
 * a display color, a server id and flags for editing, deletion and sync state. New items start
 * with id and server id 0, not deleted and not synced. toString returns the name, so the object
 * prints as its name.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

import java.io.Serializable;

public class Conteudo implements Serializable {

    private long id;
    private int idAux;
    private int idLista;
    private String nome;
    /**
     * Holds an earlier name; the String constructor sets it equal to nome, and afterwards only
     * setNomeAntigo changes it.
     */
    private String nomeAntigo;
    private String cor;
    private Boolean isEditando;
    private long idServidor;
    private Boolean excluido;
    private Boolean sincronizado;

    /**
     * Unlike the other two constructors, this one assigns no color, so cor stays null until setCor
     * is called.
     */
    public Conteudo() {
        this.id = 0;
        this.idAux = 0;
        this.idLista = 0;
        this.nome = "";
        this.nomeAntigo = "";
        this.isEditando = false;
        this.idServidor = 0;
        this.excluido = false;
        this.sincronizado = false;
    }

    /**
     * isEditando is left unassigned here, so getIsEditando returns null for objects built this
     * way, and idAux keeps Java's default 0.
     */
    public Conteudo(String nome) {
        this.id = 0;
        this.idLista = 0;
        this.nome = nome;
        this.nomeAntigo = nome;
        this.cor = UtilitarioAplicacao.gerarNovaCor();
        this.idServidor = 0;
        this.excluido = false;
        this.sincronizado = false;
    }

    /**
     * The int id is widened into the long field, and a fresh color is generated as in the String
     * constructor.
     */
    public Conteudo(int id) {
        this.id = id;
        this.idLista = 0;
        this.nome = "";
        this.nomeAntigo = "";
        this.cor = UtilitarioAplicacao.gerarNovaCor();
        this.idServidor = 0;
        this.excluido = false;
        this.sincronizado = false;
    }


    public String toString(){
        return this.getNome();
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
        // A null becomes the empty string here, but Conteudo(String) stores its argument without
        // this mapping.
        this.nome = nome == null ? "" : nome;
    }

    public String getCor() {
        return this.cor;
    }

    public void setCor(String cor) {
        this.cor = cor == null ? "" : cor;
    }

    public String getNomeAntigo(){ return this.nomeAntigo;}

    public void setNomeAntigo(String nomeAntigo) {  this.nomeAntigo = nomeAntigo;}

    public Boolean getIsEditando(){ return this.isEditando;}

    public void setIsEditando(Boolean isEditando) {  this.isEditando = isEditando;}

    public long getIdServidor(){ return this.idServidor;}

    public void setIdServidor(long idServidor) {  this.idServidor = idServidor;}

    public Boolean getExcluido(){ return this.excluido;}

    public void setExcluido(Boolean excluido) {  this.excluido = excluido;}

    public Boolean getSincronizado(){ return this.sincronizado;}

    public void setSincronizado(Boolean sincronizado) {  this.sincronizado = sincronizado;}

    public int getIdAux(){ return this.idAux;}

    public void setIdAux(int idAux) {  this.idAux = idAux;}

    public int getIdLista(){ return this.idLista;}

    public void setIdLista(int idLista) {  this.idLista = idLista;}
}

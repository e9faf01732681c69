/*
 * Groups the data of a database migration: a version number, a list of MateriaMigracaoBD entries,
 * the user, a token, a device key and the last synchronisation.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;

public class MigracaoBD {
    private int versao;
    private ArrayList<MateriaMigracaoBD> materias;
    private Usuario usuario;
    private String token;
    private String chaveDispositivo;
    /**
     * Kept as a String rather than a date type, in whatever format the caller stores.
     */
    private String ultimaSincronizacao;

    /**
     * Starts with an empty list, a new Usuario, and empty token and device-key strings; versao
     * stays 0 and ultimaSincronizacao stays null until set.
     */
    public MigracaoBD(){
        this.setMaterias(new ArrayList<MateriaMigracaoBD>());
        this.setUsuario(new Usuario());
        this.setToken("");
        this.setChaveDispositivo("");
    }

    public int getVersao() {
        return versao;
    }

    public void setVersao(int pVersao) {
        versao = pVersao;
    }

    public ArrayList<MateriaMigracaoBD> getMaterias() {
        return materias;
    }

    public void setMaterias(ArrayList<MateriaMigracaoBD> pMaterias) {
        materias = pMaterias;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario pUsuario) {
        usuario = pUsuario;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String pToken) {
        token = pToken;
    }

    public String getChaveDispositivo() {
        return chaveDispositivo;
    }

    public void setChaveDispositivo(String pChaveDispositivo) {
        chaveDispositivo = pChaveDispositivo;
    }

    public String getUltimaSincronizacao() {
        return ultimaSincronizacao;
    }

    public void setUltimaSincronizacao(String pUltimaSincronizacao) {
        ultimaSincronizacao = pUltimaSincronizacao;
    }
}

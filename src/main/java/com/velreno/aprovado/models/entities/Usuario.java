/*
 * Holds a user's account data as a Serializable bean: identity, a sync flag, name, an email
 * preference, the current, new and confirmation password strings, and a list of purchased SKUs.
 * carregarUsuario overwrites this instance in place from another one, and the two possuiProduto
 * overloads answer whether a SKU appears in the purchase list.
 */
package com.velreno.aprovado.models.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Usuario implements Serializable {
    private long id = 0;
    private Boolean estaSincronizado = false;
    private String email = "";
    private String nome = "";
    private String sobrenome = "";
    private Boolean receberEmail = true;
    private String senhaAtual = "";
    private String senhaNova = "";
    private String senhaNovaConfirmacao = "";
    /**
     * Stays null until setCompras is called; both possuiProduto overloads treat a null list as
     * owning nothing.
     */
    private ArrayList<String> compras = null;
    private boolean isEuropeu = false;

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

    public String getSobrenome() {
        return sobrenome;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenhaAtual() {
        return senhaAtual;
    }

    public void setSenhaAtual(String senhaAtual) {
        this.senhaAtual = senhaAtual;
    }

    public String getSenhaNova() {
        return senhaNova;
    }

    public void setSenhaNova(String senhaNova) {
        this.senhaNova = senhaNova;
    }

    public String getSenhaNovaConfirmacao() {
        return senhaNovaConfirmacao;
    }

    public void setSenhaNovaConfirmacao(String senhaNovaConfirmacao) {
        this.senhaNovaConfirmacao = senhaNovaConfirmacao;
    }

    public Boolean getEstaSincronizado() {
        return estaSincronizado;
    }

    public void setEstaSincronizado(Boolean estaSincronizado) {
        this.estaSincronizado = estaSincronizado;
    }

    public Boolean getReceberEmail() {
        return receberEmail;
    }

    public void setReceberEmail(Boolean receberEmail) {
        this.receberEmail = receberEmail;
    }

    /**
     * Copies the other user's values into this instance through the setters, so callers holding
     * this object see the new data without replacing their reference. The compras list is assigned
     * by reference, so afterwards both users share one list and a change made through either shows
     * in both. A null argument throws NullPointerException at the first getter.
     */
    public void carregarUsuario(Usuario usuario){
        setId(usuario.getId());
        setEstaSincronizado(usuario.getEstaSincronizado());
        setEmail(usuario.getEmail());
        setNome(usuario.getNome());
        setSobrenome(usuario.getSobrenome());
        setReceberEmail(usuario.getReceberEmail());
        setSenhaAtual(usuario.getSenhaAtual());
        setSenhaNova(usuario.getSenhaNova());
        setSenhaNovaConfirmacao(usuario.getSenhaNovaConfirmacao());
        setCompras(usuario.getCompras());
    }

    public ArrayList<String> getCompras() {
        return compras;
    }

    public void setCompras(ArrayList<String> compras) {
        this.compras = compras;
    }

    /**
     * Scans the purchase list in order and stops at the first entry equal to sku; a null list
     * gives false and null entries are skipped. Example: compras ["a", null, "b"] with sku "b"
     * passes over the null at index 1 and returns true at index 2. A null sku never matches, since
     * equals(null) is false.
     */
    public boolean possuiProduto(String sku){
        if(getCompras() != null){
            for(int i=0; i < getCompras().size(); i++ ){
                if(getCompras().get(i) != null && getCompras().get(i).equals(sku)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan, but an entry that matches either sku or skuAlternativo returns true. Example:
     * compras ["x"] with sku "y" and skuAlternativo "x" fails the first test and passes the
     * second.
     */
    public boolean possuiProduto(String sku, String skuAlternativo){
        if(getCompras() != null){
            for(int i=0; i < getCompras().size(); i++ ){
                if(getCompras().get(i) != null){
                    if(getCompras().get(i).equals(sku)){
                        return true;
                    }
                    else if(getCompras().get(i).equals(skuAlternativo)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean getIsEuropeu() {
        return isEuropeu;
    }

    public void setIsEuropeu(boolean isEuropeu) {
        this.isEuropeu = isEuropeu;
    }
}

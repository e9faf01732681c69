/*
 * Carries one user record with names, email, password, language, time zone, birth date, situation
 * and keys.
 */
package com.velreno.aprovado.service.ws.entities;

public class UsuarioServidor {
    
    /**
     * Id is a long here, while the other types in this package use int ids.
     */
    public long Id;
    public String Nome;
    public String Sobrenome;
    public String ChaveMobile;
    public String Email;
    public String Senha;
    public String Idioma;
    public String Fuso;
    public String DataNascimento;
    public String Situacao;
    public Boolean ReceberEmail;
    public String ChaveAndroid;    
}

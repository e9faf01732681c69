/*
 * Carries one review record with paired plain and Servidor ids for itself, its Materia, its
 * Conteudo and its Atividade, plus notes, type and weekly settings.
 */
package com.velreno.aprovado.service.ws.entities;

import java.util.ArrayList;

public class RevisaoEnvioServidor {
    public int Id;
    public int IdServidor;
    
    public int Materia;
    public int MateriaServidor;
    public int Conteudo;
    public int ConteudoServidor;
    public int Atividade;
    public int AtividadeServidor;
    
    public String Anotacoes;
    public String DataAtividade;
    public String TipoRevisao;
    public int IntervaloSemanal;
    public int QuantidadeSemanal;
    /**
     * This list is not initialized here, so it is null unless it is set.
     */
    public ArrayList<Integer> DiasDefinidos;
    
    /**
     * This is a primitive boolean, so it defaults to false.
     */
    public boolean Excluido;
    
}

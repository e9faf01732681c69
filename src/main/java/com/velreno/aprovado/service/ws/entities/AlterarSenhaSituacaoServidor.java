/*
 * Holds a situation string in Situacao, next to five string constants it can be compared against.
 */
package com.velreno.aprovado.service.ws.entities;

public class AlterarSenhaSituacaoServidor {
    
    /**
     * Nothing here limits Situacao to the constants below; it is a plain string.
     */
    public String Situacao;
    public static final String Sucesso = "Sucesso";
    public static final String AguardandoAtivacao = "AguardandoAtivacao";
    public static final String ChaveExpirada = "ChaveExpirada";
    public static final String ChaveInvalida = "ChaveInvalida";
    public static final String UsuarioNaoExiste = "UsuarioNaoExiste";    
}

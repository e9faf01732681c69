/*
 * A study type made of a key, display text and a colour, with a static lookup that turns a key
 * into a TipoEstudo from the configured list. The lookup never returns null. A key that is not
 * found produces the configuration's "not defined" text and colour, with a null key.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.io.Serializable;
import java.util.List;

public class TipoEstudo implements Serializable {
    private String chave;
    private String texto;
    private String cor;

    /**
     * The default has a null key and empty text and colour.
     */
    public TipoEstudo(){
        chave = null;
        texto = "";
        setCor("");
    }

    public TipoEstudo(String chave, String texto, String cor){
        this.chave = chave;
        this.texto = texto;
        setCor(cor);
    }

    /**
     * Lets lists that print the object show its display text.
     */
    public String toString(){
        return getTexto();
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public static TipoEstudo obterTipoEstudo(String chave){
        TipoEstudo tp;
        //Inicializo como não definido
        tp = new TipoEstudo(null, AprovadoConfiguracao.TIPO_ESTUDO_NAO_DEFINIDO, AprovadoConfiguracao.TIPO_ESTUDO_COR_NAO_DEFINIDO);
        // Scans the configuration singleton's list in order. Null entries and entries with a null
        // key are skipped, and the first key equal to chave wins. A null chave never matches,
        // because equals(null) is false, so it yields the undefined type.
        List<TipoEstudo> lista = AprovadoConfiguracao.getInstance().getTipoEstudos();
        for (int i = 0; i< lista.size(); i++){
            if (lista.get(i) != null){
                if (lista.get(i).getChave() != null){
                    if (lista.get(i).getChave().equals(chave)){ //Tipo de estudo encontrado
                        // Builds a new object instead of returning the list entry, so callers can
                        // change it without touching the configuration's list.
                        tp = new TipoEstudo(chave, lista.get(i).getTexto(), lista.get(i).getCor());
                        break;
                    }
                }
            }
        }
        return tp;
    }
}

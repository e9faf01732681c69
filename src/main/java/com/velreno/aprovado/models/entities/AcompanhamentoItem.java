/*
 * Common contract for chart entries: a title, a color, a numeric value and its display text, each
 * with a getter and a setter.
 */
package com.velreno.aprovado.models.entities;

public interface AcompanhamentoItem {

    public String getTitulo();
    public void setTitulo(String titulo);
    public String getCor();
    public void setCor(String cor);
    public long getValor();
    public void setValor(long valor);
    public String getValorTexto();
    public void setValorTexto(String valor);

}

/*
 * Pairs a subject with its average study time and its share of a period, and formats both for
 * display. The millisecond setter also builds the Duracao that the text getter reads. The
 * percentage has two text forms, one with a decimal digit and one rounded to a whole number.
 */
package com.velreno.aprovado.models.entities;

import java.text.DecimalFormat;

public class MateriaEstudada {
    private Materia materia;
    private long mediaDuracaoMilisegundos;
    private Duracao mediaDuracao;
    private float porcentagemPeriodo;

    public MateriaEstudada(Materia materia, long mediaDuracaoMilisegundos){
        setMateria(materia);
        setMediaDuracaoMilisegundos(mediaDuracaoMilisegundos);
    }

    public Materia getMateria() {
        return materia;
    }

    public void setMateria(Materia materia) {
        this.materia = materia;
    }

    public long getMediaDuracaoMilisegundos() {
        return mediaDuracaoMilisegundos;
    }

    public void setMediaDuracaoMilisegundos(long mediaDuracaoMilisegundos) {
        this.mediaDuracaoMilisegundos = mediaDuracaoMilisegundos;
        setMediaDuracao(new Duracao(mediaDuracaoMilisegundos));
    }

    public Duracao getMediaDuracao() {
        return mediaDuracao;
    }

    public String getMediaDuracaoTexto(){
        return mediaDuracao != null ? mediaDuracao.toStringHMTrunc() : "0m";
    }

    private void setMediaDuracao(Duracao mediaDuracao) {
        this.mediaDuracao = mediaDuracao;
    }

    public float getPorcentagemPeriodo() {
        return porcentagemPeriodo;
    }

    /**
     * Values under 1, including 0 and negatives, give "<1%". Otherwise the ".#" pattern keeps at
     * most one decimal digit and uses the default locale's separator, so 25.47 becomes "25.5%" and
     * 40 becomes "40%".
     */
    public String getPorcentagemPeriodoTexto() {
        DecimalFormat dec = new DecimalFormat(".#");

        String resultado = dec.format(porcentagemPeriodo);
        String ultimoNumero = resultado.substring(resultado.length() - 1, resultado.length());
        char separador = dec.getDecimalFormatSymbols().getDecimalSeparator();

        if( porcentagemPeriodo < 1 ) {
            return "<1%";
        }
        // Remove a casa decimal zerada apenas quando ela vem depois do separador
        if( ultimoNumero.equals("0") && resultado.length() >= 2
                && resultado.charAt(resultado.length() - 2) == separador ){
            // Cuts off the separator and the trailing zero, so a formatted "12,0" would be
            // returned as "12%".
            return resultado.substring(0, resultado.length() - 2) + "%";
        }

        return dec.format(porcentagemPeriodo) + "%";
    }

    public String getPorcentagemPeriodoTextoTrunc() {
        // Math.round rounds half up to an int, so 12.5 gives "13%", and anything under 0.5,
        // including negatives, gives "0%".
        return (Math.round(porcentagemPeriodo) < 1 ? "0" : Math.round(porcentagemPeriodo)) + "%";
    }

    public void setPorcentagemPeriodo(float porcentagemPeriodo) {
        this.porcentagemPeriodo = porcentagemPeriodo;
    }
}

/*
 * Pairs a preset alarm key with its display text and a Duracao, and maps a Duracao back to the
 * matching key. obterChaveAlarme checks only the hour and minute parts against the fixed presets
 * and returns null for anything else. The constructor keeps its own copy of the duration. toString
 * returns the display text, so the object appears as its label wherever it is converted to a
 * string.
 */
package com.velreno.aprovado.models.entities;

public class AlarmeDuracao {

    /**
     * obterChaveAlarme never returns this key; an unmatched duration gives null instead.
     */
    public static final String ALARME_NAO_DEFINIDO  = "ALARME_NAO_DEFINIDO";
    public static final String ALARME_15_MINUTOS    = "ALARME_15_MINUTOS";
    public static final String ALARME_30_MINUTOS    = "ALARME_30_MINUTOS";
    public static final String ALARME_45_MINUTOS    = "ALARME_45_MINUTOS";
    public static final String ALARME_50_MINUTOS    = "ALARME_50_MINUTOS";
    public static final String ALARME_1_POMODORO    = "ALARME_1_POMODORO";
    public static final String ALARME_1_HORA        = "ALARME_1_HORA";
    public static final String ALARME_1_HORA_15_MINUTOS = "ALARME_1_HORA_15_MINUTOS";
    public static final String ALARME_1_HORA_30_MINUTOS = "ALARME_1_HORA_30_MINUTOS";
    public static final String ALARME_1_HORA_40_MINUTOS = "ALARME_1_HORA_40_MINUTOS";
    public static final String ALARME_2_HORAS       = "ALARME_2_HORAS";
    public static final String ALARME_2_HORAS_30_MINUTOS = "ALARME_2_HORAS_30_MINUTOS";
    public static final String ALARME_3_HORAS        = "ALARME_3_HORAS";

    private String chave;
    private String texto;
    private Duracao duracao;

    /**
     * Matches on hour first, then minute. For example, 0 h 25 min gives ALARME_1_POMODORO and 1 h
     * 40 min gives ALARME_1_HORA_40_MINUTOS. A combination with no case, such as 0 h 20 min or 4 h
     * 0 min, falls past the switches to the final null, as does a null duration.
     */
    public static String obterChaveAlarme(Duracao duracao) {

        if (duracao != null) {

            if (duracao.getHora() == 0){
                switch (duracao.getMinuto()) {
                    case 15 : return ALARME_15_MINUTOS;
                    case 30 : return ALARME_30_MINUTOS;
                    case 25 : return ALARME_1_POMODORO;
                    case 45 : return ALARME_45_MINUTOS;
                    case 50 : return ALARME_50_MINUTOS;
                }
            }
            else if (duracao.getHora() == 1) {

                switch (duracao.getMinuto()) {
                    case 0 : return ALARME_1_HORA;
                    case 15 : return ALARME_1_HORA_15_MINUTOS;
                    case 30 : return ALARME_1_HORA_30_MINUTOS;
                    case 40 : return ALARME_1_HORA_40_MINUTOS;
                }

            }
            else if (duracao.getHora() == 2) {

                switch (duracao.getMinuto()) {
                    case 0 : return ALARME_2_HORAS;
                    case 30 : return ALARME_2_HORAS_30_MINUTOS;
                }
            }
            else if (duracao.getHora() == 3) {

                if (duracao.getMinuto() == 0) {
                    return ALARME_3_HORAS;
                }
            }

        }

        return null;
    }

    public AlarmeDuracao(String chave, String texto, Duracao duracao) {
        this.chave = chave;
        this.texto = texto;
        // Builds a new Duracao from the total milliseconds, so later changes to the caller's
        // object do not reach this one. setDuracao, by contrast, stores the reference it is given.
        Duracao duracaoClonada = null;
        if(duracao != null) {
            duracaoClonada = new Duracao(duracao.getTotalEmMilisegundos());
        }
        this.duracao = duracaoClonada;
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

    public Duracao getDuracao() {
        return duracao;
    }

    public void setDuracao(Duracao duracao) {
        this.duracao = duracao;
    }

    /**
     * Returns the label, which may be null when the object was built with a null texto.
     */
    @Override
    public String toString() {
        return getTexto();
    }
}

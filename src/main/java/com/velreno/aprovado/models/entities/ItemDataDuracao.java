/*
 * Pairs a start and end DataCalendario with a duration in milliseconds. The duration is stored as
 * given and is never derived from the two dates, so they can disagree.
 */
package com.velreno.aprovado.models.entities;

public class ItemDataDuracao {
    /**
     * Leaves both dates null and the duration at zero until the setters are called.
     */
    public ItemDataDuracao() {
        duracaoMilisegundos = 0;
    }

    public ItemDataDuracao(DataCalendario dataInicio, DataCalendario dataFinal, long duracaoMilisegundos) {
        this.duracaoMilisegundos = duracaoMilisegundos;
        setDataInicio(dataInicio);
        setDataFinal(dataFinal);
    }

    private long duracaoMilisegundos;

    public long getDuracaoMilisegundos() {
        return duracaoMilisegundos;
    }

    public void setDuracaoMilisegundos(long duracaoMilisegundos) {
        this.duracaoMilisegundos = duracaoMilisegundos;
    }

    private DataCalendario dataInicio;
    private DataCalendario dataFinal;

    public DataCalendario getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(DataCalendario dataInicio) {
        this.dataInicio = dataInicio;
    }

    public DataCalendario getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(DataCalendario dataFinal) {
        this.dataFinal = dataFinal;
    }
}

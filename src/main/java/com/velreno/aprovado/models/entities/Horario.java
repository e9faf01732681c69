/*
 * Duracao whose constructors take a clock time of hours and minutes with zero seconds, or a
 * millisecond total split the same way Duracao does it.
 */
package com.velreno.aprovado.models.entities;

public class Horario extends Duracao {
    public Horario(int hora, int minuto) {
        this.setHora(hora);
        this.setMinuto(minuto);
        this.setSegundo(0);
        this.totalEmMilisegundos = getTotalEmMilisegundos();
    }

    /**
     * Keeps the given total as passed, sub-second part included, until getTotalEmMilisegundos
     * recomputes it.
     */
    public Horario(long milisegundos){
        Duracao d = formatarMilisegundosParaDuracao(milisegundos);
        this.setHora(d.getHora());
        this.setMinuto(d.getMinuto());
        this.setSegundo(d.getSegundo());
        this.totalEmMilisegundos = milisegundos;
    }
}

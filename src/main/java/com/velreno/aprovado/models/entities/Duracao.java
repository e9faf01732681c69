/*
 * Represents a length of time as separate hour, minute and second fields, converting to and from a
 * millisecond total and producing several text forms. formatarMilisegundosParaDuracao splits a
 * total into the fields, and both the long constructor and somarDuracao reuse it.
 * getTotalEmMilisegundos rebuilds the total from the fields. ObterIntervalos derives evenly spaced
 * axis values in milliseconds from a maximum duration.
 */
package com.velreno.aprovado.models.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Duracao implements Serializable {
    private int hora;
    private int minuto;
    private int segundo;

    /**
     * Overwritten by every getTotalEmMilisegundos call. It is protected so the Horario
     * constructors can set it.
     */
    protected long totalEmMilisegundos;
    private static final long HORA_MILISEGUNDOS = 60 * 60 * 1000;

    public Duracao() {
        hora = 0;
        minuto = 0;
        segundo = 0;
        totalEmMilisegundos = 0;
    }

    public Duracao(int hora, int minuto, int segundo) {
        this.hora = hora;
        this.minuto = minuto;
        this.segundo = segundo;
        totalEmMilisegundos = getTotalEmMilisegundos();
    }

    /**
     * Keeps the given total, including any sub-second remainder the fields cannot hold, until
     * getTotalEmMilisegundos recomputes it.
     */
    public Duracao(long milisegundos) {
        Duracao d = formatarMilisegundosParaDuracao(milisegundos);
        this.hora = d.hora;
        this.minuto = d.minuto;
        this.segundo = d.segundo;
        this.totalEmMilisegundos = milisegundos;
    }

    public String toString() {
        return Integer.toString(getHora()) + " : " + Integer.toString(getMinuto()) + " : " + Integer.toString(getSegundo());
    }

    /**
     * Zero-pads hours and minutes to two digits and drops the seconds, so 5h 7m 40s gives 05:07.
     */
    public String toStringHMComPonto() {
        String retorno = "";
        if (getHora() <= 9) retorno = retorno + "0";
        retorno = retorno + getHora() + ":";
        if (getMinuto() <= 9) retorno = retorno + "0";
        return retorno + getMinuto();
    }

    public String toStringHMS() {
        return Integer.toString(getHora()) + "h " +
                Integer.toString(getMinuto()) + "m " +
                Integer.toString(getSegundo()) + "s";
    }

    public String toStringHM() {
        return Integer.toString(getHora()) + "h " +
                Integer.toString(getMinuto()) + "m ";
    }

    /**
     * Omits zero parts. For example, 1h 0m 5s gives "1h 0m 5s", 45s alone gives " 0m 45s" with a
     * leading space, and a zero duration gives an empty string.
     */
    public String toStringHMSTrunc() {
        String retorno = "";
        if (getHora() > 0) retorno += (retorno.length() > 0 ? " " : "") + Integer.toString(getHora()) + "h";
        if (getMinuto() > 0) retorno += (retorno.length() > 0 ? " " : "") + Integer.toString(getMinuto()) + "m";
        if (getSegundo() > 0) {
            // Se tem apenas segundos escreve 0 minutos para avisar que não atingiu muita coisa
            if (getMinuto() <= 0) {
                retorno += " 0m";
            }
            retorno += (retorno.length() > 0 ? " " : "") + Integer.toString(getSegundo()) + "s";
        }
        return retorno;
    }

    /**
     * Seconds appear only when hours and minutes are both zero, so 1h 0m 5s gives "1h" while 45s
     * gives " 0m 45s".
     */
    public String toStringHMTrunc() {
        String retorno = "";
        if (getHora() > 0) retorno += (retorno.length() > 0 ? " " : "") + Integer.toString(getHora()) + "h";
        if (getMinuto() > 0) retorno += (retorno.length() > 0 ? " " : "") + Integer.toString(getMinuto()) + "m";
        if (retorno.length() == 0 && getSegundo() > 0) {
            // Se não tem hora e nem minuto e tem segundo, escreve o segundo com o zero de minutos para não zerar o contador
            if (getMinuto() <= 0) {
                retorno += " 0m";
            }
            retorno += (retorno.length() > 0 ? " " : "") + Integer.toString(getSegundo()) + "s";
        }
        return retorno;
    }

    public int getHora() {
        return hora;
    }

    public void setHora(int hora) {
        this.hora = hora;
    }

    public int getMinuto() {
        return minuto;
    }

    public void setMinuto(int minuto) {
        this.minuto = minuto;
    }

    public int getSegundo() {
        return segundo;
    }

    public void setSegundo(int segundo) {
        this.segundo = segundo;
    }

    public static String formatarDuracaoParaHMS(long milisegundos, boolean mostrarZerado) {
        if (mostrarZerado && milisegundos == 0) return "0h 0m 0s";
        String retorno = "";
        // Integer division drops the sub-second part before the value becomes a double, so 1 to
        // 999 ms yields an empty string. Zero parts are skipped, so 3,720,000 ms gives "1h 2m "
        // with a trailing space.
        double segundos = milisegundos / 1000;
        long hora = (long) Math.floor(segundos / (60 * 60));
        if (hora > 0) retorno = retorno + hora + "h ";
        segundos = segundos - hora * (60 * 60);
        long minuto = (long) Math.floor(segundos / 60);
        if (minuto > 0) retorno = retorno + minuto + "m ";
        segundos = segundos - minuto * 60;
        long segundo = (long) Math.floor(segundos);
        if (segundo > 0) retorno = retorno + segundo + "s";
        return retorno;
    }

    public static String formatarDuracaoParaHMS(long milisegundos) {
        return formatarDuracaoParaHMS(milisegundos, false);
    }

    /**
     * Hours are not wrapped at 24. For example, 3,723,500 ms becomes 3723 s, which splits into 1h,
     * then 123 s left gives 2m, then 3s. Only positive parts are set, so negative input leaves
     * every field at zero.
     */
    public static Duracao formatarMilisegundosParaDuracao(long milisegundos) {
        Duracao retorno = new Duracao();
        long segundos = milisegundos / 1000;
        long hora = (long) Math.floor(segundos / (60 * 60));
        if (hora > 0) retorno.setHora((int) hora);
        segundos = segundos - hora * (60 * 60);
        long minuto = (long) Math.floor(segundos / 60);
        if (minuto > 0) retorno.setMinuto((int) minuto);
        segundos = segundos - minuto * 60;
        long segundo = (long) Math.floor(segundos);
        if (segundo > 0) retorno.setSegundo((int) segundo);
        return retorno;
    }

    /**
     * A null argument counts as zero milliseconds.
     */
    public static Duracao somarDuracao(Duracao duracao1, Duracao duracao2) {
        long milisegundosT = 0;
        if (duracao1 != null) milisegundosT = duracao1.getTotalEmMilisegundos();
        if (duracao2 != null) milisegundosT = milisegundosT + duracao2.getTotalEmMilisegundos();
        return formatarMilisegundosParaDuracao(milisegundosT);
    }

    /**
     * Computed from the fields alone, so 1h 2m 3s gives 3,723,000.
     */
    public long getTotalEmMilisegundos() {
        totalEmMilisegundos = getHora() * 60L * 60 * 1000;
        totalEmMilisegundos = totalEmMilisegundos + getMinuto() * 60L * 1000;
        totalEmMilisegundos = totalEmMilisegundos + getSegundo() * 1000L;
        return totalEmMilisegundos;
    }

    /**
     * Totals of 1000 ms or less give 0, so 1000 gives 0 and 2500 gives 2.
     */
    public long getTotalEmSegundos() {
        long milis = getTotalEmMilisegundos();
        if (milis > 1000) return milis / 1000;
        else return 0;
    }

    /**
     * Appends intervDiv + 1 tick values, running from zero up to the chosen top, without clearing
     * the list first.
     */
    public static void ObterIntervalos(ArrayList<Long> listaIntervalo, long duracaoDataPeriodoMaximoMilisegundos) {
        if (listaIntervalo == null) listaIntervalo = new ArrayList<>();
        // Exibe de hora em hora
        long intervalo = HORA_MILISEGUNDOS;
        // Obtém a duração em horas
        long horas = duracaoDataPeriodoMaximoMilisegundos / HORA_MILISEGUNDOS;
        Boolean interv4 = true;
        int intervDiv = 4;
        // Ajusta o intervalo para ter quatro ou cinco intervalos
        if (horas >= 1) {
            if (horas < 2) intervalo = 2 * HORA_MILISEGUNDOS;
            else {
                // Divide quatro e cinco e obtem o que tem mais divisórias, em caso de empate de resto daria cinco intervalos
                long interv = horas / 4 + 1;
                long interv2 = horas / 5 + 1;
                interv4 = interv * 4 < interv2 * 5;
                if (!interv4) interv = interv2;
                if (!interv4) intervDiv = 5;
                intervalo = interv * intervDiv * HORA_MILISEGUNDOS;
            }
        }
        // In every branch intervalo is a whole multiple of intervDiv milliseconds, so each tick
        // divides exactly.
        for (int i = 0; i <= intervDiv; i++) {
            listaIntervalo.add(i * intervalo / intervDiv);
        }
    }
}

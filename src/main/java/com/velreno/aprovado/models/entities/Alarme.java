/*
 * Describes a scheduled alarm: an id, a DataCalendario date, an hour and minute, a type, subject,
 * content and note texts, and whether it repeats. It implements Serializable, so a DataCalendario
 * stored in it must also be serializable when the object is written. Both constructors fill in the
 * current date when none is given, and both start with repetition off.
 */
package com.velreno.aprovado.models.entities;

import java.io.Serializable;
import java.util.Calendar;

public class Alarme implements Serializable {

    public static final int TIPO_ALARME_ATIVIDADE = 1;
    /**
     * Also the fallback type in the full constructor when a non-positive tipo is passed.
     */
    public static final int TIPO_AGENDAMENTO_ESTUDO = 2;

    private int id;
    private DataCalendario dataHora;
    private int hora;
    private int minuto;
    private int tipo; //tipo de alarme
    private String materiaTexto;
    private String conteudoTexto;
    private String anotacoes;
    /**
     * Boxed, so it can hold null if a caller passes null to the setter; both constructors set it
     * to false.
     */
    private Boolean possuiRepeticao;

    /**
     * The texts start as empty strings, tipo is 0 (matching neither type constant), and hora and
     * minuto stay at 0. The date is taken from Calendar.getInstance, meaning now in the default
     * time zone.
     */
    public Alarme() {
        setId(0);
        setMateriaTexto("");
        setConteudoTexto("");
        setAnotacoes("");
        setTipo(0);

        Calendar c = Calendar.getInstance();
        setDataHora(new DataCalendario(c));
        setPossuiRepeticao(false);
    }

    /**
     * The text fields are not set here, so unlike in the no-argument constructor they stay null.
     */
    public Alarme(int id,
                  DataCalendario dataHora,
                  int hora,
                  int minuto,
                  int tipo) {

        setId(id);
        // A null date is replaced by the current date, so getDataHora never returns null right
        // after construction.
        if(dataHora == null) {
            Calendar c = Calendar.getInstance();
            setDataHora(new DataCalendario(c));
        }
        else {
            setDataHora(dataHora);
        }

        setHora(hora);
        setMinuto(minuto);

        // Non-positive types fall back to TIPO_AGENDAMENTO_ESTUDO: tipo 0 or -1 is stored as 2,
        // while 1 or any other positive value is kept as given.
        if (tipo > 0) {
            setTipo(tipo);
        }
        else {
            setTipo(Alarme.TIPO_AGENDAMENTO_ESTUDO);
        }
        setPossuiRepeticao(false);

    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public DataCalendario getDataHora() {
        return dataHora;
    }
    public void setDataHora(DataCalendario dataHora) {
        this.dataHora = dataHora;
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

    public int getTipo() {
        return tipo;
    }
    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getMateriaTexto() {
        return materiaTexto;
    }
    public void setMateriaTexto(String materiaTexto) {
        this.materiaTexto = materiaTexto;
    }

    public String getConteudoTexto() {
        return conteudoTexto;
    }
    public void setConteudoTexto(String conteudoTexto) {
        this.conteudoTexto = conteudoTexto;
    }

    public String getAnotacoes() {
        return anotacoes;
    }
    public void setAnotacoes(String anotacoes) {
        this.anotacoes = anotacoes;
    }

    public Boolean getPossuiRepeticao() {
        return possuiRepeticao;
    }
    public void setPossuiRepeticao(Boolean possuiRepeticao) {
        this.possuiRepeticao = possuiRepeticao;
    }


    @Override
    public String toString() {
        String textoRetorno = "";
        return textoRetorno;
    }
}

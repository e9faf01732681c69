/*
 * One dated occurrence of a review: its scheduled date, sequence number, day offset, type, status
 * and completion date. Setting the date also caches two display strings, the day-month-year text
 * and the weekday name. Setting the day offset caches a pluralised label through an Android
 * Context. toString builds its result from these cached strings. verificaSeRevisaoEstaAtrasada
 * compares the scheduled date with a given current date by whole days.
 */
package com.velreno.aprovado.models.entities;

import android.content.Context;
import android.text.format.DateFormat;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.io.Serializable;

public class RevisaoAgendadaData implements Serializable {
    private long id;
    private DataCalendario dataAgendada;
    private int sequencia;
    private int diaDefinido;
    private String diaDefinidoFormatado;
    private String diaSemana;
    private String diaMesAnoFormatado;
    private String tipoRevisao;
    private String situacao;
    private DataCalendario dataConclusao;

    /**
     * Leaves every field at its Java default, so tipoRevisao and situacao are null.
     */
    public RevisaoAgendadaData() {
    }

    /**
     * setDataAgendada runs here so the formatted date and weekday exist before toString needs
     * them. A null context leaves the day label empty.
     */
    public RevisaoAgendadaData(DataCalendario data, int diaDefinido, int Sequencia, String tipoRevisao, String situacao, Context context) {
        setId(0);
        setTipoRevisao(tipoRevisao);
        setDataAgendada(data);
        setSequencia(Sequencia);
        setSituacao(situacao);
        setDiaDefinido(diaDefinido, context);
    }

    /**
     * Periodic items read as "<day label>: <date> (<weekday>)" and all other types as "<date>
     * (<weekday>)". tipoRevisao is dereferenced whenever a date is set, so it must be non-null by
     * then.
     */
    public String toString() {
        if (dataAgendada != null) {
            if (this.tipoRevisao.equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)) {
                return  getDiaDefinidoFormatado() + ": " + diaMesAnoFormatado + " (" + diaSemana + ")";
            } else {
                return diaMesAnoFormatado + " (" + diaSemana + ")";
            }
        }
        return "";
    }

    public DataCalendario getDataAgendada() {
        return dataAgendada;
    }

    public void setDataAgendada(DataCalendario dataAgendada) {
        this.dataAgendada = dataAgendada;

        if (dataAgendada!=null )
        {
            // The date pattern comes from the configuration's FORMATO_DATA.
            this.diaMesAnoFormatado = DateFormat.format(AprovadoConfiguracao.getInstance().FORMATO_DATA, dataAgendada).toString();

            // getDay values 0 to 6 map, in order, to the configuration's weekday names from Sunday
            // to Saturday. Any other value leaves diaSemana as it was.
            switch (this.dataAgendada.getDay()) {
                case 0:
                    this.diaSemana = AprovadoConfiguracao.getInstance().DIA_SEMANA_DOMINGO;
                    break;
                case 1:
                    this.diaSemana = AprovadoConfiguracao.getInstance().DIA_SEMANA_SEGUNDA;
                    break;
                case 2:
                    this.diaSemana = AprovadoConfiguracao.getInstance().DIA_SEMANA_TERCA;
                    break;
                case 3:
                    this.diaSemana = AprovadoConfiguracao.getInstance().DIA_SEMANA_QUARTA;
                    break;
                case 4:
                    this.diaSemana = AprovadoConfiguracao.getInstance().DIA_SEMANA_QUINTA;
                    break;
                case 5:
                    this.diaSemana = AprovadoConfiguracao.getInstance().DIA_SEMANA_SEXTA;
                    break;
                case 6:
                    this.diaSemana = AprovadoConfiguracao.getInstance().DIA_SEMANA_SABADO;
                    break;
            }
        }
        else
        {
            // A null date blanks both cached strings.
            this.diaMesAnoFormatado = "";
            this.diaSemana = "";
        }
        this.diaMesAnoFormatado = diaMesAnoFormatado;
    }

    public int getSequencia() {
        return sequencia;
    }

    public void setSequencia(int sequencia) {
        this.sequencia = sequencia;
    }

    public int getDiaDefinido() {
        return diaDefinido;
    }

    /**
     * diaDefinido both selects the plural form of R.plurals.campo_dias and fills its number, so 1
     * and 7 can produce different wording.
     */
    public void setDiaDefinido(int diaDefinido, Context context) {
        this.diaDefinido = diaDefinido;
        if (context != null) {
            this.diaDefinidoFormatado = context.getResources().getQuantityString(R.plurals.campo_dias, diaDefinido, diaDefinido);
        } else {
            this.diaDefinidoFormatado = "";
        }
    }

    public String getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(String diaSemana) {
        this.diaSemana = diaSemana;
    }

    public String getDiaMesAnoFormatado() {
        return diaMesAnoFormatado;
    }

    public String getTipoRevisao() {
        return tipoRevisao;
    }

    public void setTipoRevisao(String tipoRevisao) {
        this.tipoRevisao = tipoRevisao;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public DataCalendario getDataConclusao() {
        return dataConclusao;
    }

    public void setDataConclusao(DataCalendario dataConclusao) {
        this.dataConclusao = dataConclusao;
    }

    /**
     * Only pending reviews can be late, and situacao must be non-null. Both dates are widened to
     * whole days before comparing. A review scheduled for yesterday ends before today starts, so
     * it is late. One scheduled for today is not late.
     */
    public boolean verificaSeRevisaoEstaAtrasada(DataCalendario dataAtual) {
        if (this.situacao.equals(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE)) {
            if (this.dataAgendada != null ) {
                // This reassigns the field itself, so after the call dataAgendada holds the
                // end-of-day value.
                this.dataAgendada = this.dataAgendada.fim(); //Transformo a data para o último momento dela
                DataCalendario dt = dataAtual.inicio();
                if (this.dataAgendada.getTimeInMillis() < dt.getTimeInMillis()) { //Agora eu compáro apenas os dias
                    return true;
                }
            }
        }
        return false;
    }

    public String getDiaDefinidoFormatado() {
        return diaDefinidoFormatado;
    }

}

/*
 * A display row for a scheduled review in a list. It holds ids for the row and its parent review,
 * plus the subject, content, notes, date, type, day offset, sequence and list of day offsets. As
 * in RevisaoAgendadaData, setting the date caches a formatted date and a weekday name, and setting
 * the day offset caches a pluralised label from an Android Context. toString joins those cached
 * strings.
 */
package com.velreno.aprovado.models.entities;

import android.content.Context;
import android.text.format.DateFormat;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.util.ArrayList;

public class RevisaoAgendadaItemLista {
    private long id;
    private long revisaoId;
    private Materia materia;
    private Conteudo conteudo;
    private String anotacoes;
    private DataCalendario data;
    private String tipoRevisao;
    private int diaDefinido;
    private String diaDefinidoFormatado;
    private int sequencia;
    private String diaSemana;
    private String diaMesAnoFormatado;
    private ArrayList<Integer> diasDefinidos;

    /**
     * Only the id is set, so the date, type, cached strings, subject and content stay null until
     * their setters run.
     */
    public RevisaoAgendadaItemLista() {
        setId(0);
    }

    /**
     * setData runs before anything reads the cached date strings. A null context leaves the day
     * label empty.
     */
    public RevisaoAgendadaItemLista(DataCalendario data, int diaDefinido, int Sequencia, String tipoRevisao, Context context) {
        setId(0);
        setTipoRevisao(tipoRevisao);
        setData(data);
        setSequencia(Sequencia);
        setDiaDefinido(diaDefinido, context);
    }

    /**
     * Periodic rows read as "<day label>: <date> (<weekday>)" and all others as "<date>
     * (<weekday>)". tipoRevisao is dereferenced once data is set, so it must be non-null by then.
     */
    public String toString() {
        if (data != null) {
            if (this.tipoRevisao.equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)) {
                return this.diaDefinidoFormatado + ": " + diaMesAnoFormatado + " (" + diaSemana + ")";
            } else {
                return diaMesAnoFormatado + " (" + diaSemana + ")";
            }
        }
        return "";
    }

    public DataCalendario getData() {
        return data;
    }

    public void setData(DataCalendario data) {
        this.data = data;

        if (data!=null )
        {
            // Always uses the configuration's FORMATO_DATA, whereas getDataTexto lets the caller
            // choose the pattern.
            this.diaMesAnoFormatado = DateFormat.format(AprovadoConfiguracao.getInstance().FORMATO_DATA, data).toString();

            // getDay values 0 to 6 map, in order, to the configuration's names from Sunday to
            // Saturday. Any other value keeps the previous diaSemana.
            switch (this.data.getDay()) {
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

    public void setDiaDefinido(int diaDefinido, Context context) {
        this.diaDefinido = diaDefinido;
        if (context != null) {
            // The number picks the plural form and is also the format argument, so the label
            // agrees in number with the day count.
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

    public long getRevisaoId() {
        return revisaoId;
    }

    public void setRevisaoId(long revisaoId) {
        this.revisaoId = revisaoId;
    }

    /**
     * Unlike in Revisao, there is no default here, so this returns null until setMateria is
     * called.
     */
    public Materia getMateria() {
        return materia;
    }

    public void setMateria(Materia materia) {
        this.materia = materia;
    }

    public Conteudo getConteudo() {
        return conteudo;
    }

    public void setConteudo(Conteudo conteudo) {
        this.conteudo = conteudo;
    }

    public String getAnotacoes() {
        return anotacoes;
    }

    public void setAnotacoes(String anotacoes) {
        this.anotacoes = anotacoes;
    }

    public ArrayList<Integer> getDiasDefinidos() {
        return diasDefinidos;
    }

    public void setDiasDefinidos(ArrayList<Integer> diasDefinidos) {
        this.diasDefinidos = diasDefinidos;
    }

    public String getDataTexto(String formato)
    {
        // Formats data with the pattern the caller passes.
        return DateFormat.format(formato, this.getData()).toString();
    }
}

package com.velreno.aprovado.models.entities;

import android.text.format.DateFormat;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Date subclass that works in the device's default time zone. Every shift method builds a new
 * instance and leaves this one unchanged.
 */
public class DataCalendario extends Date {
    public DataCalendario() {
        this.setTime(Calendar.getInstance().getTimeInMillis()); //Data atual
    }

    /**
     * A null Calendar keeps the current time already set by the implicit Date constructor.
     */
    public DataCalendario(Calendar dataRetorno) {
        if (dataRetorno != null) {
            this.setTime(dataRetorno.getTimeInMillis());
        }
    }

    public DataCalendario(Date dataRetorno) {
        this.setTime(dataRetorno.getTime());
    }

    /**
     * Takes a full year and a 1-based month, e.g. (2024, 3, 15) is 15 March 2024. The time of day
     * comes from the current clock, since the implicit Date constructor has just set this to now.
     */
    public DataCalendario(int ano, int mes, int dia) {
        this.setTime(new java.util.Date(ano - 1900, mes - 1, dia, this.getHours(), this.getMinutes(), this.getSeconds()).getTime());
    }

    /**
     * Unlike the constructor above, this follows the raw Date convention of year minus 1900 and a
     * 0-based month, which is what getYear() and getMonth() return. Out-of-range fields roll over,
     * so day 0 is the last day of the previous month.
     */
    public DataCalendario(int ano, int mes, int dia, int hora, int min, int seg) {
        this.setTime(new java.util.Date(ano, mes, dia, hora, min, seg).getTime());
    }

    /**
     * Retorna este dia da semana {@link Calendar#SUNDAY}, {@link Calendar#MONDAY}, {@link Calendar#TUESDAY}...
     */
    public int obterDiaSemana() {
        // Calendar numbers the days 1 (Sunday) to 7 (Saturday), one more than getDay(), which
        // returns 0 to 6.
        Calendar cal = Calendar.getInstance();
        cal.setTime(this);
        int dia = cal.get(Calendar.DAY_OF_WEEK);
        return dia;
    }

    public DataCalendario(long date) {
        this.setTime(date);
    }

    /**
     * Anything up to 1000 ms, including negative times, gives 0; 1500 ms gives 1.
     */
    public long getTotalEmSegundos() {
        long milis = this.getTime();
        if (milis > 1000) return milis / 1000;
        else return 0;
    }

    public long getTimeInMillis() {
        return this.getTime();
    }

    /**
     * Esta data será a primeira deste mesmo dia 00:00:00
     */
    public DataCalendario inicio() {
        // Midnight may not exist on a daylight-saving change day, and the rolled time can land on
        // another day; that case is moved back into this day.
        DataCalendario dataInicio = new DataCalendario(this.getYear(), this.getMonth(), this.getDate(), 0, 0, 0);
        // Verifica se houve mudança de dia por causa do horário de verão mesma forma a data esta antes
        if (dataInicio.getDate() != this.getDate()) {
            dataInicio = corrigirDataPorHorarioDeVerao(dataInicio);
        }
        return dataInicio;
    }

    /**
     * Esta data será a última deste mesmo dia 23:59:59
     */
    public DataCalendario fim() {
        DataCalendario dataFim = new DataCalendario(this.getYear(), this.getMonth(), this.getDate(), 23, 59, 59);
        // Verifica se houve mudança de dia por causa do horário de verão mesma forma a data esta antes
        if (dataFim.getDate() != this.getDate()) {
            dataFim = corrigirDataPorHorarioDeVerao(dataFim);
        }
        return dataFim;
    }

    /**
     * Moves hour by hour until the day of month matches this date. Only a one-day shift inside the
     * same month is matched; any other difference returns the time unchanged.
     */
    private DataCalendario corrigirDataPorHorarioDeVerao(DataCalendario data) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(data.getTime());
        // Se passou um dia, subtrai horas até cair no próprio dia
        if (data.getDate() == this.getDate() + 1) {
            while (cal.get(Calendar.DAY_OF_MONTH) != this.getDate())
                cal.add(Calendar.HOUR_OF_DAY, -1);
        }
        // Se ficou antes um dia, acresenta horas até cair no próprio dia
        else if (data.getDate() == this.getDate() - 1) {
            while (cal.get(Calendar.DAY_OF_MONTH) != this.getDate())
                cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        return new DataCalendario(cal.getTimeInMillis());
    }

    public DataCalendario primeiroDiaMes() {
        return new DataCalendario(this.getYear(), this.getMonth(), 1,0,0,0);
    }

    public DataCalendario ultimoDiaMes() {
        // Day 0 of the next month rolls back to the last day of this one, e.g. day 0 of March 2024
        // is 29 February. For December, month 12 rolls into January of the next year, whose day 0
        // is 31 December.
        return new DataCalendario(this.getYear(), this.getMonth() + 1, 0,0,0,0);
    }

    /**
     * Keeps the day of month. 31 January becomes "31 February", which rolls into March, so the day
     * is then set to 0 to land on the last day of February.
     */
    public DataCalendario proximoMes() {
        int mesAtual = this.getMonth();
        java.util.Date novaData = new java.util.Date(this.getTimeInMillis());
        // From December the target index is 12 while getMonth() reports 0, so month 0 is left out
        // of the overflow check; December into January never overflows, since both have 31 days.
        novaData.setMonth(mesAtual + 1);
        // Corrige quando o dia não existe no mês seguinte e a data avança um mês a mais
        if (novaData.getMonth() != mesAtual + 1 && novaData.getMonth()!=0) {
            // Experimenta sempre o dia zero, que vai fazer ele cair no último dia do período anterior
            novaData.setDate(0);
        }
        return new DataCalendario(novaData);
    }

    public DataCalendario anteriorMes() {
        int mes = this.getMonth();
        java.util.Date novaData = new java.util.Date(this.getTimeInMillis());
        // From January the target index -1 rolls to December (11), which has 31 days, so nothing
        // needs correcting. From December, 31 December becomes "31 November", i.e. 1 December;
        // month 11 with day 1 is that overflow and is pulled back to 30 November.
        novaData.setMonth(mes - 1);
        // Corrige quando o dia não existe no mês anterior, sem passar de dezembro do ano anterior
        if (novaData.getMonth() != mes - 1 && (novaData.getMonth() != 11 || (mes == 11 && novaData.getDate() == 1))) {
            // Experimenta sempre o dia zero, que vai fazer ele cair no último dia do período anterior
            novaData.setDate(0);
        }
        return new DataCalendario(novaData);
    }

    public DataCalendario addMes(int qtdeMeses) {
        int mesAtual = this.getMonth();
        java.util.Date novaData = new java.util.Date(this.getTimeInMillis());
        // Same day-0 correction as proximoMes, e.g. 31 January plus 3 months rolls past April into
        // 1 May and is pulled back to 30 April.
        novaData.setMonth(mesAtual + qtdeMeses);
        // Corrige quando o dia não existe no mês de destino e a data avança um mês a mais
        if (novaData.getMonth() != ((mesAtual + qtdeMeses) % 12 + 12) % 12 && novaData.getMonth()!=0) {
            // Experimenta sempre o dia zero, que vai fazer ele cair no último dia do período anterior
            novaData.setDate(0);
        }
        return new DataCalendario(novaData);
    }

    public DataCalendario primeiroDiaAno() {
        return new DataCalendario(this.getYear(), 0, 1, 0, 0, 0);
    }

    public DataCalendario ultimoDiaAno() {
        // Day 0 of January of the next year is 31 December of this year, at 00:00:00.
        return new DataCalendario(this.getYear() + 1, 0, 0, 0, 0, 0);
    }

    public DataCalendario proximoAno() {
        int anoAtual = this.getYear();
        java.util.Date novaData = new java.util.Date(this.getTimeInMillis());
        // No end-of-month correction here: 29 February plus one year rolls to 1 March.
        novaData.setYear(anoAtual + 1);
        return new DataCalendario(novaData);
    }

    public DataCalendario anteriorAno() {
        int anoAtual = this.getYear();
        java.util.Date novaData = new java.util.Date(this.getTimeInMillis());
        novaData.setYear(anoAtual - 1);
        return new DataCalendario(novaData);
    }

    public String formatado(CharSequence formato) {
        return DateFormat.format(formato, this.getTime()).toString();
    }

    public DataCalendario addHours(int qtdehoras) {
        java.util.Date novaData = new java.util.Date(this.getTimeInMillis());
        // Out-of-range hours roll over into the adjacent days.
        novaData.setHours(novaData.getHours() + qtdehoras);
        return new DataCalendario(novaData);
    }

    public DataCalendario addDays(int qtdeDias) {
        java.util.Date novaData = new java.util.Date(this.getTimeInMillis());
        // Adds calendar days in local time, so across a daylight-saving change the wall-clock time
        // stays the same while the elapsed time is not 24 h per day.
        novaData.setDate(novaData.getDate() + qtdeDias);
        return new DataCalendario(novaData);
    }

    public boolean isBefore(DataCalendario outraData) {
        // Se outra for nula, retorna falso para possibilitar comparar e retornar falso
        if (outraData == null) return false;
        else return this.getTimeInMillis() < outraData.getTimeInMillis();
    }

    /**
     * Retorna a quantidade de dias no mês desta data (variação entre 28 a 31)
     */
    public int obterQuantidadeDiasNoMes() {
        // e.g. any date in February 2023 gives 28.
        return ultimoDiaMes().getDate();
    }

    /**
     * Preenche a lista com o intervalo de datas
     */
    public static ArrayList<DataPeriodo> ObterPeriodos(ArrayList<DataPeriodo> periodosDeData, DataCalendario DataInicio, DataCalendario DataFim) {
        // Appends to the list passed in and returns that same list; a null date leaves it
        // untouched.
        if (DataInicio == null || DataFim == null) return periodosDeData;
        // Ajusta datas para a menos 2 horas ou mais 2 horas para não dar problema de horário de verão
        long milisegundos = DataFim.addHours(-2).getTimeInMillis() - DataInicio.addHours(2).getTimeInMillis();
        // Calcula a quantidade de dias
        int qtdeDias = 0;
        // The span is shortened by 4 hours before counting whole days, then one is added. Monday
        // 00:00 to Sunday 23:59:59 leaves about 6 days 20 h, giving 7. An end no more than 4 hours
        // after the start gives 0 days, and no period is added.
        if (milisegundos > 0) qtdeDias = (int) (milisegundos / (1000 * 60 * 60 * 24)) + 1;
        // Up to 7 days gives one period per day, up to 31 one per week, up to 366 one per month,
        // beyond that one per year.
        if (qtdeDias <= 7) {
            // Gera uma data para cada dia
            // Percorre todos os dias para adicionar o respectivo cabeçalho
            for (int i = 0; i < qtdeDias; i++) {
                // Obtém o dia atual e a data inicial e final
                DataCalendario diaAtual = DataInicio.addDays(i);
                DataCalendario diaAtualInicio = new DataCalendario(diaAtual.inicio());
                DataCalendario diaAtualFim = new DataCalendario(diaAtual.fim());
                periodosDeData.add(new DataPeriodo(diaAtualInicio, diaAtualFim, diaAtual.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA_MES)));
            }
        } else if (qtdeDias <= 31) {
            // Gera uma data para cada semana
            int qtdePrimeiraSemana = AprovadoAplicacao.getInstance().getConfiguracoesGerais().getPrimeiroDiaDaSemana() - 1;
            // Conta quantos dias faltam para ajustar ao calendário da semana
            int qtdeAjuste = 6 - DataInicio.getDay() + qtdePrimeiraSemana;
            // qtdeAjuste is the number of days after the start that close the first week, kept
            // within 0 to 6. With a setting of 1, a Wednesday start (getDay() 3) gives 6 - 3 + 0 =
            // 3, so the week ends on Saturday. Since this branch has at least 8 days, the first
            // week stays inside the range.
            if (qtdeAjuste > 6) qtdeAjuste = qtdeAjuste - 7;
            // Primeira semana
            DataCalendario semanaPeriodoInicio = DataInicio.inicio();
            DataCalendario semanaPeriodoFinal = DataInicio.addDays(qtdeAjuste).fim();
            String titulo = "";
            // A one-day week gets a single date as its title, otherwise start-end.
            if (semanaPeriodoInicio.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA_MES).equals(
                    semanaPeriodoFinal.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA_MES))) {
                // Reutiliza o título
                titulo = semanaPeriodoInicio.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA_MES);
                periodosDeData.add(new DataPeriodo(semanaPeriodoInicio.inicio(), semanaPeriodoFinal.fim(), titulo));
            } else {
                periodosDeData.add(new DataPeriodo(semanaPeriodoInicio.inicio(), semanaPeriodoFinal.fim(),
                        semanaPeriodoInicio.formatado(AprovadoConfiguracao.getInstance().FORMATO_GRAFICO_SEMANA_INICIO) + "-" +
                                semanaPeriodoFinal.formatado(AprovadoConfiguracao.getInstance().FORMATO_GRAFICO_SEMANA_FINAL)));
            }
            // Preenche os outros dias até o final do período
            for (int i = qtdeAjuste + 1; i < qtdeDias; i = i + 7) {
                semanaPeriodoInicio = DataInicio.addDays(i).inicio();
                // Each later week covers 7 days, the last one cut at the final day. For 10 days
                // with qtdeAjuste 2: days 0 to 2, then days 3 to 9.
                semanaPeriodoFinal = DataInicio.addDays(((qtdeDias - i) < 7 ? qtdeDias - i - 1 : 6) + i).fim();
                if (semanaPeriodoInicio.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA_MES).equals(
                        semanaPeriodoFinal.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA_MES))) {
                    // Reutiliza o título
                    titulo = semanaPeriodoInicio.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA_MES);
                    periodosDeData.add(new DataPeriodo(semanaPeriodoInicio.inicio(), semanaPeriodoFinal.fim(), titulo));
                } else {
                    periodosDeData.add(new DataPeriodo(semanaPeriodoInicio.inicio(), semanaPeriodoFinal.fim(),
                            semanaPeriodoInicio.formatado(AprovadoConfiguracao.getInstance().FORMATO_GRAFICO_SEMANA_INICIO) + "-" +
                                    semanaPeriodoFinal.formatado(AprovadoConfiguracao.getInstance().FORMATO_GRAFICO_SEMANA_FINAL)));
                }
            }
        } else if (qtdeDias <= 366) {
            // Gera uma data para cada mês
            DataCalendario semanaPeriodoFinal = DataInicio.addDays(qtdeDias - 1);
            // Last day of the start month: the 1st, one month on, minus a day.
            DataCalendario semanaPeriodoIterado = new DataCalendario(DataInicio.getYear(), DataInicio.getMonth(), 1, 0, 0, 0).proximoMes().addDays(-1);
            // Primeiro período
            periodosDeData.add(new DataPeriodo(DataInicio.inicio(), semanaPeriodoIterado.fim(), DataInicio.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_MES)));
            // Preenche os outros meses até o final do período
            while (true) {
                DataCalendario proximoPeriodoIterado = semanaPeriodoIterado.addDays(1);// Inicio
                // Only the month index is compared. Within at most 366 days each index after the
                // start month occurs once before the end, so the first match is the final month.
                if (proximoPeriodoIterado.getMonth() == semanaPeriodoFinal.getMonth()) {
                    // Se é a mesma data de finalização sai do laço
                    periodosDeData.add(new DataPeriodo(proximoPeriodoIterado.inicio(), semanaPeriodoFinal.fim(), proximoPeriodoIterado.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_MES)));
                    break;
                } else {
                    // Fim Atualiza a data iterada
                    semanaPeriodoIterado = new DataCalendario(proximoPeriodoIterado.getYear(), proximoPeriodoIterado.getMonth(), 1, 0, 0, 0).proximoMes().addDays(-1);
                    periodosDeData.add(new DataPeriodo(proximoPeriodoIterado.inicio(), semanaPeriodoIterado.fim(), proximoPeriodoIterado.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_MES)));
                }
            }
        } else {
            // Gera uma data para cada ano
            DataCalendario semanaPeriodoFinal = DataInicio.addDays(qtdeDias - 1);
            // 31 December of the start year closes the first yearly period.
            DataCalendario semanaPeriodoIterado = new DataCalendario(DataInicio.getYear(), 11, 31, 0, 0, 0);
            // Primeiro período
            periodosDeData.add(new DataPeriodo(DataInicio.inicio(), semanaPeriodoIterado.fim(), DataInicio.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_ANO)));
            // Preenche os outros anos até o final do período
            while (true) {
                DataCalendario proximoPeriodoIterado = semanaPeriodoIterado.addDays(1);// Inicio
                if (proximoPeriodoIterado.getYear() == semanaPeriodoFinal.getYear()) {
                    // Se é a mesma data de finalização sai do laço
                    periodosDeData.add(new DataPeriodo(proximoPeriodoIterado.inicio(), semanaPeriodoFinal.fim(), proximoPeriodoIterado.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_ANO)));
                    break;
                } else {
                    // Atualiza a data iterada
                    semanaPeriodoIterado = new DataCalendario(proximoPeriodoIterado.getYear(), 11, 31, 0, 0, 0);
                    periodosDeData.add(new DataPeriodo(proximoPeriodoIterado.inicio(), semanaPeriodoIterado.fim(), proximoPeriodoIterado.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_ANO)));
                }
            }
        }
        return periodosDeData;
    }

    /**
     * Obtém a quantidade de dias entre as datas passadas pelo parâmetro
     */
    public static int ObterDias(DataCalendario DataInicio, DataCalendario DataFim) {
        // e.g. 00:00 on day 1 to 00:00 on day 3 is 48 h, less 4 h is 44 h, giving 1 + 1 = 2. An
        // end within 4 hours of the start gives 0.
        if (DataInicio == null || DataFim == null) return 0;
        // Ajusta datas para a menos 2 horas ou mais 2 horas para não dar problema de horário de verão
        long milisegundos = DataFim.addHours(-2).getTimeInMillis() - DataInicio.addHours(2).getTimeInMillis();
        // Calcula a quantidade de dias
        int qtdeDias = 0;
        if (milisegundos > 0)
            qtdeDias = (int) (milisegundos / (1000 * 60 * 60 * 24)) + 1;
        return qtdeDias;
    }

}

/*
 * Applies the study plan rules on top of PlanejamentoDa: it saves or deletes the stored plan and
 * builds a report comparing planned and actual study time. The PlanejamentoDa created in the
 * constructor is reused by every method and closed after each call to it. Each write sets the
 * application's sync flag and clears its cached plan objects. ListarPlanejamento scales each
 * subject's planned hours to the filter's date range and takes studied time from AtividadeBus.
 * From these it derives extra time, remaining time and percentages, per subject and in total.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.da.PlanejamentoDa;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamento;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Planejamento;

import java.util.ArrayList;

public class PlanejamentoBus {

    private Context context;
    PlanejamentoDa da = null;

    /**
     * Keeps the context for the AtividadeBus built in ListarPlanejamento and creates the single
     * PlanejamentoDa shared by all methods.
     */
    public PlanejamentoBus(Context pContext) {
        context = pContext;
        da = new PlanejamentoDa(context);
    }

    /**
     * An id of 0 marks a plan not yet stored, so it is inserted; any other id updates it. Returns
     * the DA call's result, or 0 for a null plan, and in that case no application state is
     * touched.
     */
    public long Salvar(Planejamento pPlanejamento) {
        long retorno = 0;

        if (pPlanejamento != null) 
        {
            if (pPlanejamento.getId() == 0) 
            {
                //Inserir novo
                retorno = da.Novo(pPlanejamento);
                da.close();
            }
            else
            {
                //Atualizar
                retorno = da.Atualizar(pPlanejamento);
                da.close();
            }
            // After either write the application is marked for synchronization and its cached
            // plan, plan form, suggestion and listings are cleared, so no stale copy of the plan
            // outlives the write; the static flag asks the tracking view to recompute.
            AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;
            AprovadoAplicacao.getInstance().setPlanejamento(null);
            AprovadoAplicacao.getInstance().setPlanejamentoCadastro(null);
            AprovadoAplicacao.getInstance().setPlanejamentoSugestao(null);
            AprovadoAplicacao.getInstance().limparListagens();
            AprovadoAplicacao.isNecessarioAtualizarPlanejamentoAcompanhamento = true;
        }
        return retorno;
    }

    /**
     * Resets the same application state as Salvar except the listings, and always returns an empty
     * string.
     */
    public String Excluir() {
        da.Excluir();
        da.close();
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;
        AprovadoAplicacao.getInstance().setPlanejamento(null);
        AprovadoAplicacao.getInstance().setPlanejamentoCadastro(null);
        AprovadoAplicacao.getInstance().setPlanejamentoSugestao(null);
        AprovadoAplicacao.isNecessarioAtualizarPlanejamentoAcompanhamento = true;
        return "";
    }

    public Planejamento Obter() {
        Planejamento retorno = da.Obter();
        da.close();
        return retorno;
    }

    /**
     * Returns null when the plan is null or AtividadeBus yields no list. The caller's filter is
     * changed in place: each date is replaced by its own inicio() or fim(), and its subjects by
     * the plan's filter subjects.
     */
    public AcompanhamentoPlanejamento ListarPlanejamento(ListaFiltro pFiltro, Planejamento pPlanejamento) {
        da.close();

        if (pFiltro != null) {
            if (pFiltro.getDataInicio() != null) {
                pFiltro.setDataInicio(pFiltro.getDataInicio().inicio());
            }
            if (pFiltro.getDataFinal() != null) {
                pFiltro.setDataFinal(pFiltro.getDataFinal().fim());
            }
        }
        else{
            pFiltro = new ListaFiltro();
        }

        if (pPlanejamento==null) return null;

        pFiltro.setMaterias(pPlanejamento.getMateriasFiltro());

        AcompanhamentoPlanejamento retorno = new AcompanhamentoPlanejamento();
        ArrayList<AcompanhamentoPlanejamentoItem> lista = new ArrayList<>();

        //Obter a quantidade de dias do calendário que vão ser exibidos
        int dias = DataCalendario.ObterDias(new DataCalendario(pFiltro.getDataInicio().getTimeInMillis()), new DataCalendario(pFiltro.getDataFinal().getTimeInMillis()));
        // sequencia counts how many plan periods fit in the range. Weekly plans divide the day
        // count by 7, so 14 days gives 2.0. Other plans add 1/(days in that month) for each day
        // before the final date, so a whole 30-day month gives 1.0 and 15 of its days give 0.5.
        double sequencia = 0;
        if(pPlanejamento.getTipoPlanejamento().equals("Semana")) {
            sequencia = (double) dias / 7;
        }
        else {
            //Contabilizar a somatoria da proporção de cada mês
            DataCalendario dataAtual = new DataCalendario(pFiltro.getDataInicio().getTimeInMillis());
            while (dataAtual.isBefore(pFiltro.getDataFinal())){
                sequencia += (double)1/(double)dataAtual.obterQuantidadeDiasNoMes();
                dataAtual = dataAtual.addDays(1);
            }
        }

        AtividadeBus bus = new AtividadeBus(context);
        // Studied time for the same filter; each entry is cast to AcompanhamentoTempoEstudoItem
        // below and matched to a subject by id.
        ArrayList<AcompanhamentoItem> listaAtividade = bus.ListarTempoEstudo(pFiltro);
        if (listaAtividade == null) return null;


            //Obter o total do tempo de atividade e de horas definidos no planejamento
        long totalHorasDefinidas = 0;
        long totalHorasExecutadas = 0;
        long totalHorasExtras = 0;
        long totalHorasRestantes = 0;

        AcompanhamentoPlanejamentoItem item;
        MateriaPlanejamento itemLista;

        for (int i = 0; i < pPlanejamento.getMaterias().size(); i++) {
            itemLista = pPlanejamento.getMaterias().get(i);
            item = new AcompanhamentoPlanejamentoItem(
                    itemLista.getId(),
                    itemLista.getMateria().getId(),
                    itemLista.getMateria().getNome(),
                    itemLista.getMateria().getCor(),
                    new Duracao(itemLista.getHoras().getTotalEmMilisegundos()));

            boolean isEncontrouExecutados = false;
            AcompanhamentoTempoEstudoItem itemAtividade;
            // If several entries share the subject id, the last one wins; with no match the
            // executed time is set to 0.
            for (int j = 0; j < listaAtividade.size(); j++) {
                itemAtividade = (AcompanhamentoTempoEstudoItem) listaAtividade.get(j);
                if (itemLista.getMateria().getId() == itemAtividade.getId()){
                    //Adicionar as horas realizadas
                    item.setHorasExecutadas(new Duracao(itemAtividade.getValor()));
                    isEncontrouExecutados = true;
                }
            }
            if (!isEncontrouExecutados){
                item.setHorasExecutadas(new Duracao(0L));
            }

            //Multiplicar o total de horas definidas no planejamento pela sequência de períodos
            long horas = Math.round(item.getHorasDefinidas().getTotalEmMilisegundos() * sequencia);
            // Planned time per period times sequencia, rounded to the millisecond: 10 h a week
            // over 2.0 weeks gives 20 h.
            item.setHorasDefinidas(new Duracao(horas));

            //Verificar se tem horas restantes ou extras
            long correcao = item.getHorasExecutadas().getTotalEmMilisegundos() - item.getHorasDefinidas().getTotalEmMilisegundos();
            // A positive difference is extra time with nothing remaining; otherwise its negation
            // is remaining time. Against 20 h planned, 25 h done gives 5 h extra and 15 h done
            // gives 5 h remaining.
            if (correcao > 0){
                item.setHorasExtras(new Duracao(correcao));
                item.setHorasRestantes(new Duracao());
            }
            else {
                item.setHorasRestantes(new Duracao(0 - correcao));
                item.setHorasExtras(new Duracao());
            }

            /******************CALCULO DA PORCENTAGEM**********************************/
            if (horas > 0) {
                // Only reached when something is planned, which avoids division by zero; otherwise
                // the item keeps its default percentage. 15 h of 20 h gives 75, and results above
                // 100 are capped.
                double porcentagemItem = (double) item.getHorasExecutadas().getTotalEmMilisegundos() / (double)item.getHorasDefinidas().getTotalEmMilisegundos() * 100;
                //Validar se a porcentagem foi maior que 100
                if (porcentagemItem > 100) porcentagemItem = 100;
                else if (porcentagemItem < 0) porcentagemItem = 0;
                item.setPorcentagem(porcentagemItem);
            }

            /******************TOTALIZADORES *****************************************/
            //Somar total do tempo de atividade
            totalHorasDefinidas += item.getHorasDefinidas().getTotalEmMilisegundos();
            totalHorasExecutadas += item.getHorasExecutadas().getTotalEmMilisegundos();
            totalHorasExtras += item.getHorasExtras().getTotalEmMilisegundos();
            totalHorasRestantes += item.getHorasRestantes().getTotalEmMilisegundos();

            lista.add(item);
        }

        //Descontar as horas extras do total de horas executadas
        totalHorasExecutadas = totalHorasExecutadas - totalHorasExtras;

        // Subtracting the extras limits each subject to its planned time. A with 12 h of 10 h and
        // B with 5 h of 10 h give 17 - 2 = 15 h against 20 h, which is 75 percent.
        retorno.setHorasDefinidas(new Duracao(totalHorasDefinidas));
        retorno.setHorasExecutadas(new Duracao(totalHorasExecutadas));
        retorno.setHorasExtras(new Duracao(totalHorasExtras));
        retorno.setHorasRestantes(new Duracao(totalHorasRestantes));

        //Calcular porcentagem
        if (totalHorasDefinidas > 0) {
            double porcentagem = (double) totalHorasExecutadas / (double) totalHorasDefinidas * 100;
            //Validar se a porcentagem foi maior que 100
            if (porcentagem > 100) porcentagem = 100;
            else if (porcentagem < 0) porcentagem = 0;
            retorno.setPorcentagem(porcentagem);
        }

        retorno.setItens(lista);

        return retorno;
    }

    /**
     * Builds a fixed report from at most the first five subjects (indexes 0 to 4), each planned
     * and remaining at 1 hour with 0 percent. With 7 subjects the totals are 5 hours; a null or
     * empty list gives an empty report with zero totals.
     */
    public AcompanhamentoPlanejamento ListarPlanejamentoBloqueado(ArrayList<Materia> pLista) {
        da.close();

        AcompanhamentoPlanejamento retorno = new AcompanhamentoPlanejamento();
        ArrayList<AcompanhamentoPlanejamentoItem> lista = new ArrayList<>();

        //Obter o total de horas definidas no planejamento
        int totalHorasDefinidas = 0;

        AcompanhamentoPlanejamentoItem item;
        Materia itemLista;
        if (pLista != null) {
            for (int i = 0; i < pLista.size(); i++) {
                if (i<=4) {
                    itemLista = pLista.get(i);
                    item = new AcompanhamentoPlanejamentoItem(
                            itemLista.getNome(),
                            itemLista.getCor(),
                            new Duracao(1, 0, 0));
                    item.setHorasRestantes(new Duracao(1, 0, 0));
                    item.setPorcentagem(0);
                    lista.add(item);

                    /******************TOTALIZADORES *****************************************/
                    //Somar total de horas definidas
                    totalHorasDefinidas += 1;
                }
            }
        }
        retorno.setItens(lista);
        retorno.setHorasDefinidas(new Duracao(totalHorasDefinidas, 0, 0));
        retorno.setHorasRestantes(new Duracao(totalHorasDefinidas, 0, 0));
        retorno.setPorcentagem(0);

        return retorno;
    }
}

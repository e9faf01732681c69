/*
 * Business layer for the study cycle (CicloEstudos). It saves, completes, deletes and reads the
 * cycle through CicloEstudosDa. It also turns the cycle and its recorded study times into an
 * AcompanhamentoPlanejamento progress summary. Every public method closes the DA; the two progress
 * methods close it at their start because they read nothing through it. Methods that change data
 * mark sync as needed on the AprovadoAplicacao singleton, drop its cached cycle objects and ask
 * the progress view to recompute.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.da.CicloEstudosDa;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamento;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;

import java.util.ArrayList;
import java.util.Calendar;

public class CicloEstudosBus {



    /**
     * Created in the constructor and closed by every public method; the context is kept to build
     * AtividadeBus in ObterAcompanhamento.
     */
    CicloEstudosDa da = null;
    private Context context = null;
    public  CicloEstudosBus(Context contextParam){
        context = contextParam;
        da = new CicloEstudosDa(context);
    }



    /**
     * Inserts when the id is 0, otherwise updates, and returns the DA's result, or 0 for a null
     * cycle. A new cycle gets the current time as its start. So does an existing one flagged to
     * restart its count, and that one also gets zero completed repetitions. ObterAcompanhamento
     * only counts study done after that start.
     */
    public long Salvar(CicloEstudos ciclo){
        if(ciclo == null){
            // A null cycle still closes the DA before returning 0.
            da.close();
            return 0;
        }
        long i = 0;
        if(ciclo.getId() == 0) {
            ciclo.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
            i = da.Novo(ciclo);
        }
        else{
            if(ciclo.getIsParaReiniciarContagem()){
                ciclo.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
                ciclo.setRepeticoesCompletas(0);
            }
            i = da.Atualizar(ciclo);
        }

        //dados alterados, seta sincronizacao como necessario
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;

        //Limpar fichas carregadas para forucar a releitura dos dados
        AprovadoAplicacao.getInstance().setCicloEstudosCadastro(null);
        AprovadoAplicacao.getInstance().setCicloEstudosSugestao(null);
        AprovadoAplicacao.getInstance().limparListagens();

        //atualizar acompanhamento
        AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento =true;

        da.close();

        return i;
    }
    /**
     * Deletes through da.Excluir with no argument, then marks sync as needed, drops the cached
     * cycle for editing and suggestion, and flags the progress view; always returns an empty
     * string.
     */
    public String Excluir(){
        da.Excluir();
        da.close();

        //dados alterados, seta sincronizacao como necessario
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;

        AprovadoAplicacao.getInstance().setCicloEstudosCadastro(null);
        AprovadoAplicacao.getInstance().setCicloEstudosSugestao(null);


        //atualizar acompanhamento
        AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento =true;


        return "";
    }

    /**
     * Completing a cycle starts the next round: the start time moves to now and the repetition
     * count rises by one (2 becomes 3), so earlier study time no longer counts in
     * ObterAcompanhamento. With a null cycle nothing is saved or marked for sync, but the caches
     * are still cleared and the refresh flag is still set.
     */
    public String ConcluirCiclo(CicloEstudos ciclo){

        if(ciclo != null){

            ciclo.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
            ciclo.setRepeticoesCompletas(ciclo.getRepeticoesCompletas()+1);
            da.ConcluirCiclo(ciclo);

            //dados alterados, seta sincronizacao como necessario
            AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;

        }

        //Limpar fichas para forucar a releitura dos dados
        AprovadoAplicacao.getInstance().setCicloEstudosCadastro(null);
        AprovadoAplicacao.getInstance().setCicloEstudosSugestao(null);

        //atualizar acompanhamento
        AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento =true;


        da.close();

        return "";
    }

    /**
     * Returns da.Obter's cycle as is, after closing the DA.
     */
    public CicloEstudos Obter(){

        CicloEstudos ciclo = da.Obter();
        da.close();
        return ciclo;

    }

    /**
     * Returns null for a null cycle, or when the study-time query returns null. Each planned
     * subject becomes one item starting with zero executed time. Study totals are then matched to
     * items by subject id: planned time is filled first and any surplus becomes extra time.
     */
    public AcompanhamentoPlanejamento ObterAcompanhamento(CicloEstudos ciclo){

        da.close();

        if(ciclo == null){
            return  null;
        }

        AcompanhamentoPlanejamento planejamento = new AcompanhamentoPlanejamento();
        ArrayList<AcompanhamentoPlanejamentoItem> itens = new ArrayList<AcompanhamentoPlanejamentoItem>();

        //
        //  Obter tempos de estudo totalizados por materia
        //

        AtividadeBus atividadeBus = new AtividadeBus(context);

        ListaFiltro filtro = new ListaFiltro();
        filtro.setDataInicio(ciclo.getDataHoraInicio());
        // No end date, so all study time from the cycle start onward is counted.
        filtro.setDataFinal(null);
        filtro.setMaterias(ciclo.getMateriasFiltro());
        ArrayList<AcompanhamentoItem> itensTempoEstudos = atividadeBus.ListarTempoEstudo(filtro, false);

        //se ocorreu erro ao obter tempos de estudo, retorna nulo
        if(itensTempoEstudos == null ){
            return  null;
        }



        // Millisecond totals: executed (extras included until they are subtracted after the loop),
        // extras, remaining and planned.
        long horasExecutadasEmMilisegundos = 0,horasExecutadasExtrasEmMilisegundos = 0,horasRestantesEmMilisegundos = 0,horasDefinidasEmMilisegundos = 0;

        //Passar pelas materias do planejamento zerando tempos

        for(int iPlanMateria = 0; iPlanMateria < ciclo.getMaterias().size(); iPlanMateria++){

            MateriaPlanejamento materiaCiclo = (MateriaPlanejamento) ciclo.getMaterias().get(iPlanMateria);

            // The item holds both the planning entry id and the subject id; only the subject id is
            // used below to match study times.
            AcompanhamentoPlanejamentoItem itemAcompanhamento = new AcompanhamentoPlanejamentoItem(materiaCiclo.getId(),materiaCiclo.getMateria().getId(),materiaCiclo.getMateria().getNome(),materiaCiclo.getMateria().getCor(),new Duracao(materiaCiclo.getHoras().getTotalEmMilisegundos()));

            //Zerar tempos
            itemAcompanhamento.setHorasExecutadas(new Duracao());
            itemAcompanhamento.setHorasRestantes(new Duracao(materiaCiclo.getHoras().getTotalEmMilisegundos()));
            itemAcompanhamento.setHorasExtras(new Duracao());
            itemAcompanhamento.setPorcentagem(0d);

            itens.add(itemAcompanhamento);

            //totalizar horas a serem cumpridas
            horasRestantesEmMilisegundos+= materiaCiclo.getHoras().getTotalEmMilisegundos();

            //totalizar horas previstas para estudo
            horasDefinidasEmMilisegundos += materiaCiclo.getHoras().getTotalEmMilisegundos();
        }

        //Caso exita tempo  registrado, distribuir tempos, passando pelos tempos da aplicacao, verificando as materias definidas no planejamento

        for(int iTempoEstudo = 0; iTempoEstudo < itensTempoEstudos.size(); iTempoEstudo++){

            // Each entry's getId is compared with item subject ids, and getValor is taken as the
            // studied milliseconds.
            AcompanhamentoTempoEstudoItem tempoEstudo = (AcompanhamentoTempoEstudoItem)itensTempoEstudos.get(iTempoEstudo);

            //handler para isercao de tempo de extras, que geralmente tem origem em estudos fora do plano
            long horasNaoInseridasEmMilisegundos =  tempoEstudo.getValor();
            // Index of the last item matching this subject, or -1; study time for a subject not in
            // the plan stays out of every total.
            int iItemPlanejamento = -1;

            for(int i = 0; i < itens.size(); i++){

                AcompanhamentoPlanejamentoItem item = itens.get(i);

                // If a subject appears in several planning entries, the leftover from one match
                // carries into the next, so the entries fill in list order.
                if(item.getIdMateria() ==  tempoEstudo.getId()){

                    // Planned time is rounded to whole milliseconds and stored back, so the
                    // subtraction and the percentages use the same value.
                    long horasDefinidas = Math.round(item.getHorasDefinidas().getTotalEmMilisegundos());
                    item.setHorasDefinidas(new Duracao(horasDefinidas));

                    // Example: 2 h planned (7,200,000 ms) and 3 h studied (10,800,000) gives
                    // -3,600,000, the second branch: executed 7,200,000, remaining 0, with
                    // 3,600,000 left over. With 1 h studied the result is 3,600,000, the first
                    // branch: executed and remaining are 3,600,000 each.
                    long horasRestantes = item.getHorasDefinidas().getTotalEmMilisegundos() - horasNaoInseridasEmMilisegundos;

                    if(horasRestantes > 0) {
                        //tempo restante = plan - tempo
                        item.setHorasExecutadas(new Duracao(horasNaoInseridasEmMilisegundos));
                        item.setHorasRestantes(new Duracao(horasRestantes));
                        item.setHorasExtras(new Duracao());
                        horasNaoInseridasEmMilisegundos = 0;
                    }else if(horasRestantes != 0){
                        //tempo restante = 0
                        item.setHorasExecutadas(new Duracao(item.getHorasDefinidas().getTotalEmMilisegundos()));
                        item.setHorasRestantes(new Duracao());
                        item.setHorasExtras(new Duracao());
                        horasNaoInseridasEmMilisegundos = horasRestantes * -1;
                    }else{
                        item.setHorasExecutadas(new Duracao(item.getHorasDefinidas().getTotalEmMilisegundos()));
                        item.setHorasRestantes(new Duracao());
                        item.setHorasExtras(new Duracao());
                        horasNaoInseridasEmMilisegundos = 0;
                    }

                    //porcentagem

                    double porcentagem = ((double)item.getHorasExecutadas().getTotalEmMilisegundos() / (double)item.getHorasDefinidas().getTotalEmMilisegundos())  * 100;
                    if(porcentagem > 100){
                        porcentagem = 100;
                    }else if(porcentagem < 0){
                        porcentagem = 0;
                    }
                    item.setPorcentagem(porcentagem);



                    //totaliza as horas executadas
                    horasExecutadasEmMilisegundos = horasExecutadasEmMilisegundos + item.getHorasExecutadas().getTotalEmMilisegundos();
                    //totalizar horas restantes por materia
                    horasRestantesEmMilisegundos-= item.getHorasExecutadas().getTotalEmMilisegundos();
                    // Remembered so the leftover can be placed after the inner loop.
                    iItemPlanejamento = i;
                }
            }

            //tempo excedente vai como hora extra para a ultima materia correspondente
            if(horasNaoInseridasEmMilisegundos > 0 && iItemPlanejamento >= 0){
                // The surplus goes to the last matching item: in the 2 h/3 h example its executed
                // time becomes 10,800,000, extras 3,600,000, and the percentage clamps at 100.
                AcompanhamentoPlanejamentoItem item = itens.get(iItemPlanejamento);
                item.setHorasExecutadas(new Duracao(item.getHorasExecutadas().getTotalEmMilisegundos()+horasNaoInseridasEmMilisegundos));
                item.setHorasExtras(new Duracao(horasNaoInseridasEmMilisegundos));
                item.setHorasRestantes(new Duracao());

                //porcentagem
                double porcentagem = (double)item.getHorasExecutadas().getTotalEmMilisegundos() / (double)item.getHorasDefinidas().getTotalEmMilisegundos() * 100;
                if(porcentagem > 100){
                    porcentagem = 100;
                }else if(porcentagem < 0){
                    porcentagem = 0;
                }
                item.setPorcentagem(porcentagem);

                // The surplus is added to both the executed and the extras totals. All extras are
                // then taken back off the executed total, so the summary's executed time counts
                // only planned time: 7,200,000 in the example.
                horasExecutadasEmMilisegundos+= horasNaoInseridasEmMilisegundos;
                horasExecutadasExtrasEmMilisegundos+=horasNaoInseridasEmMilisegundos;
                itens.set(iItemPlanejamento,item);
            }

        }

        //remover horas extras para horas contadas para o realizado por materia
        horasExecutadasEmMilisegundos=horasExecutadasEmMilisegundos-horasExecutadasExtrasEmMilisegundos;

        //Preencher objeto totalizador

        planejamento.setHorasDefinidas(new Duracao(horasDefinidasEmMilisegundos));
        planejamento.setHorasExecutadas(new Duracao(horasExecutadasEmMilisegundos));
        planejamento.setHorasExtras(new Duracao(horasExecutadasExtrasEmMilisegundos));
        planejamento.setHorasRestantes(new Duracao(horasRestantesEmMilisegundos));

        // With no planned hours, the summary's percentage is not set.
        if(horasDefinidasEmMilisegundos > 0){
            double porcentagem = (double)horasExecutadasEmMilisegundos / (double)horasDefinidasEmMilisegundos *100;

            if(porcentagem > 100){
                porcentagem = 100;
            }else if(porcentagem < 0){
                porcentagem = 0;
            }

            planejamento.setPorcentagem(porcentagem);
        }

        planejamento.setItens(itens);
        return planejamento;
    }

    /**
     * Builds a placeholder from at most the first five subjects (indices 0–4), each with
     * Duracao(1,0,0) planned and remaining and 0%. The totals are Duracao(n,0,0) for n items, and
     * no study time is read. A null list gives no items and zero totals.
     */
    public AcompanhamentoPlanejamento ObterAcompanhamentoBloqueado(ArrayList<Materia> materias){

        da.close();
        AcompanhamentoPlanejamento planejamento = new AcompanhamentoPlanejamento();
        ArrayList<AcompanhamentoPlanejamentoItem> itens = new ArrayList<AcompanhamentoPlanejamentoItem>();

        int iContador = 0;
        if(materias != null){

            for(int i = 0; i < materias.size(); i++){
                if(i>4){
                    break;
                }
                Materia materia = (Materia) materias.get(i);
                AcompanhamentoPlanejamentoItem item = new AcompanhamentoPlanejamentoItem(materia.getNome(), materia.getCor(), new Duracao(1,0,0));
                item.setHorasRestantes(new Duracao(1,0,0));
                item.setPorcentagem(0d);
                itens.add(item);
                iContador++;
            }
        }

        planejamento.setItens(itens);
        planejamento.setHorasDefinidas(new Duracao(iContador,0,0));
        planejamento.setHorasRestantes(new Duracao(iContador,0,0));
        planejamento.setPorcentagem((double)0);
        return planejamento;
    }


}

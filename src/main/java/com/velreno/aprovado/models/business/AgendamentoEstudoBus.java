package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.da.AgendamentoEstudosDa;
import com.velreno.aprovado.models.entities.AgendamentoEstudo;
import com.velreno.aprovado.models.entities.AgendamentoEstudoCategoria;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.Conteudo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Business rules for study schedules. Every DA call is followed by da.close(), and each write
 * marks the application as needing a sync.
 */
public class AgendamentoEstudoBus {

    private Context context;
    AgendamentoEstudosDa da = null;

    public AgendamentoEstudoBus(Context context) {
        this.context = context;
        this.da = new AgendamentoEstudosDa(context);
    }

    /**
     * Valida os dados do agendamento informado
     *
     * @param agendamento
     * @return Caso validado retorna string vazia, caso contrario um string
     * informando o erro encontrado
     */
    private String validarCampos(AgendamentoEstudo agendamento) {

        // A subject id of 0 counts as no subject chosen.
        if (agendamento == null || agendamento.getMateria() == null || agendamento.getMateria().getId() == 0) {
            return context.getString(R.string.mensagem_agendamento_materia_obrigatoria);
        }

        /** limpa os segundos */
        agendamento.getDataHora().setSeconds(0);

        /** valida se a data informada é futura */
        long millisAgora = Calendar.getInstance().getTimeInMillis();

        /** acrescenta 5 segundos à data atual */
        long dataReferencia = millisAgora + 5000;

        // Seconds are cleared before this comparison, and the time must be at least 5000 ms ahead.
        // Example: 10:30:45 becomes 10:30:00, so if it is now 10:30:20 the schedule is rejected.
        if (agendamento.getDataHora().getTimeInMillis() < dataReferencia) {
            return context.getString(R.string.mensagem_agendamento_data_futura);
        }

        /** se o conteudo do estudo houver vazio, considera o conteudo padrao */
        if (agendamento.getConteudo() == null) {
            // The DA insert and update read getConteudo().getId(), so a default Conteudo must
            // exist before saving.
            agendamento.setConteudo(new Conteudo());
        }

        // An empty string means the schedule is valid. Callers test length() > 0 to detect an
        // error message.
        return "";
    }


    /**
     * Returns "" on success or the validation message. When validation fails, nothing is written
     * and the sync flag is left unchanged.
     */
    public String Novo(AgendamentoEstudo m) {

        String resultado = validarCampos(m);

        /*
         * verifica se foi encontrado alguma incosistencia na validacao do
         * objeto
         */
        if (resultado.length() > 0)
            return resultado;

        /* insere novo objeto */
        long id = this.da.Novo(m);
        da.close();

        // The id must be set before the alarm is built, because gerarObjetoAlarme returns null for
        // id 0.
        m.setId(id);

        /** agenda o alarme para o estudo, caso o usuario peça para receber avisos de notificação */
        if (m.getAvisarPorNotificacao()) {
            agendarAlarmeEstudo(m);
        }

        /** notifica a aplicacao que possui nova sincronizacao para os dados */
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;

        return resultado;
    }


    /**
     * The alarm is built again only when notifications are on. The row is matched by m.getId().
     */
    public String Atualizar(AgendamentoEstudo m) {
        String resultado = validarCampos(m);

        /* verifica se foi encontrado alguma incosistencia na validacao do objeto */
        if (resultado.length() > 0)
            return resultado;

        da.Atualizar(m);
        da.close();

        /** agenda o novo alarme caso o essa opção tenha sido informada */
        if (m.getAvisarPorNotificacao()) {
            agendarAlarmeEstudo(m);
        }

        /** notifica a aplicacao que possui nova sincronizacao para os dados */
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;

        return resultado;
    }


    /**
     * Returns whatever the DA yields. For an unknown or excluded id, that is an AgendamentoEstudo
     * with default fields, not null.
     */
    public AgendamentoEstudo Obter(long id) {

        AgendamentoEstudo agendamento = this.da.Obter(id);
        da.close();

        return agendamento;
    }


    /**
     * This is a soft delete in the DA. A null argument does nothing, including no sync flag.
     */
    public void Excluir(AgendamentoEstudo a) {
        if (a == null)
            return;

        this.da.Excluir(a.getId());
        da.close();

        /** remove o alarme do tiver sido agendado pelo usuario */
        cancelarAlarmeEstudo(a);

        /** notifica a aplicacao que possui nova sincronizacao para os dados */
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;
    }


    /**
     * Returns null for an unsaved schedule (id 0) or one without a subject or date. The alarm id
     * is the row id narrowed to int.
     */
    private Alarme gerarObjetoAlarme(AgendamentoEstudo a) {
        if (a == null || a.getId() == 0 || a.getMateria() == null || a.getDataHora() == null) {
            return null;
        }

        /** o id do alarme sera o próprio id do estudo no banco de dados */
        int id = (int) a.getId();
        int hora = a.getDataHora().getHours();
        int minuto = a.getDataHora().getMinutes();
        Alarme al = new Alarme(id, a.getDataHora(), hora, minuto, 2);
        al.setMateriaTexto(a.getMateria() != null ? a.getMateria().getNome() : "");
        al.setConteudoTexto(a.getConteudo() != null ? a.getConteudo().getNome() : "");
        al.setAnotacoes(a.getAnotacoes() != null ? a.getAnotacoes() : "");
        al.setPossuiRepeticao(a.getPossuiRepeticao());
        return al;
    }


    /* apenas gera o objeto do alarme; nenhum alarme é agendado no sistema */
    private void agendarAlarmeEstudo(AgendamentoEstudo a) {
        gerarObjetoAlarme(a);
    }


    /* apenas gera o objeto do alarme; nenhum alarme é cancelado no sistema */
    private void cancelarAlarmeEstudo(AgendamentoEstudo a) {
        gerarObjetoAlarme(a);
    }


    /**
     * Past schedules are marked excluded first, so the query that follows, which skips excluded
     * rows, never returns them.
     */
    public ArrayList<AgendamentoEstudoCategoria> Listar() {

        /* marca como excluidos os agendamentos com data já passada */
        this.da.ExcluirAntigos();

        /* obtem o recordset do banco de dados */
        ArrayList<AgendamentoEstudo> result = this.da.Listar();
        da.close();

        /* agrupa os dados por data */
        ArrayList<AgendamentoEstudoCategoria> categorias = AgruparAgendamento(result);

        return categorias;
    }


    /**
     * Groups consecutive items whose formatted date text is equal. This only merges same-day items
     * because Listar's query orders by data_segundos. Unordered input would give repeated
     * categories for one date. Null input gives an empty list.
     */
    private ArrayList<AgendamentoEstudoCategoria> AgruparAgendamento(
            ArrayList<AgendamentoEstudo> agendamentos) {

        /* array de retorno */
        ArrayList<AgendamentoEstudoCategoria> categorias = new ArrayList<AgendamentoEstudoCategoria>();

        if (agendamentos == null)
            return categorias;

        String formato = this.context.getString(R.string.formato_data);
        String dataAtual = "";
        AgendamentoEstudoCategoria cat = null;
        ArrayList<AgendamentoEstudo> itens = null;
        int indexCategoria = 0;

        for (int i = 0; i < agendamentos.size(); i++) {
            AgendamentoEstudo a = agendamentos.get(i);

            /* ------------------------------------------------------------------------
             * Categoria
             * ------------------------------------------------------------------------
             */
            String data = a.getDataTexto(formato);

            // A new category starts whenever the text differs from the previous item's. Example:
            // dates A, A, B give two categories holding 2 and 1 items.
            if (!data.equals(dataAtual)) {
                /* cria uma nova categoria */
                cat = new AgendamentoEstudoCategoria();

                /* recebe os itens da categoria */
                itens = new ArrayList<AgendamentoEstudo>();
                itens.add(a);

                /* configura a categoria e recebe os itens da lista */
                cat.setDataInicio(a.getDataHora());
                cat.setItens(itens);

                // The size before the add is the index the new category will take.
                indexCategoria = categorias.size();

                /* adiciona ao array */
                categorias.add(cat);

                /* atualiza data */
                dataAtual = data;
            } else {
                /* apenas um item em uma categoria existente */
                if (indexCategoria < categorias.size()) {
                    cat = categorias.get(indexCategoria);

                    itens = cat.getItens();
                    itens.add(a);

                    /* atualiza */
                    cat.setItens(itens);
                }
            }
        }

        return categorias;
    }


}

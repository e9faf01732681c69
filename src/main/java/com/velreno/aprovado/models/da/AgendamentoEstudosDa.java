/*
 * Reads and writes study schedule rows in the tab_agendamento_estudo SQLite table. Every write
 * (insert, update, soft delete and bulk expiry) sets sincronizado to 0, and deletion only sets
 * excluido to 1, so the row stays in the table. Dates are stored as whole seconds in data_segundos
 * and turned back into milliseconds when read. Both read methods run the same join with the
 * subject and content tables, and they replace any color string that Color.parseColor rejects with
 * a newly generated one. Each method opens its own database handle and closes it in a finally
 * block.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.AgendamentoEstudo;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The base class supplies the getWritableDatabase and getReadableDatabase calls used by every
 * method below.
 */
public class AgendamentoEstudosDa extends _AprovadoDa {

    public AgendamentoEstudosDa(Context context) {
        super(context);
    }


    /**
     * Returns 0 for a null entity without touching the database. Otherwise it returns the id from
     * SQLiteDatabase.insert, which is -1 when the insert fails, and also writes that id onto the
     * entity.
     */
    public long Novo(AgendamentoEstudo a) {
        if (a == null)
            return 0;

        /* ------------------------------------------------------------
         * Insere o Objeto no banco de dados
         * ------------------------------------------------------------
         */
        long id = 0;
        SQLiteDatabase ctx = null;
        try {
            ctx = this.getWritableDatabase();

            ContentValues val = new ContentValues();

            // Only the ids of the subject and content are stored, so getMateria, getConteudo and
            // getDataHora must all be non-null here.
            val.put("materia", a.getMateria().getId());
            val.put("conteudo", a.getConteudo().getId());

            // The value is kept in seconds; Obter and Listar multiply it by 1000 to get
            // milliseconds back.
            val.put("data_segundos", a.getDataHora().getTotalEmSegundos());

            val.put("anotacoes", a.getAnotacoes());

            // Booleans are stored as 1 or 0 and are read back by comparing the column with 1.
            val.put("avisar_notificacao", a.getAvisarPorNotificacao() ? 1 : 0);
            val.put("avisar_email", a.getAvisarPorEmail() ? 1 : 0);

            val.put("possui_repeticao", a.getPossuiRepeticao() ? 1 : 0);
            val.put("repeticao_tipo", a.getRepeticaoTipo());
            val.put("repeticao_quantidade", a.getRepeticaoQuantidade());

            /* o novo campo sera sempre nao sincronizado ate a proxima execucao dos servicos */
            val.put("excluido", 0);
            // A new row starts as not deleted, not synchronized and with a zero server id.
            val.put("sincronizado", 0);
            val.put("id_servidor", 0);

            // The returned id, including -1 on failure, is stored on the entity before being
            // returned.
            id = ctx.insert("tab_agendamento_estudo", null, val);
            a.setId(id);

        } finally {
            if (ctx != null)
                ctx.close();
        }

        return id;
    }


    /**
     * Writes every editable column of the row matching the entity id. A null entity is ignored.
     * id_servidor is not in the values, so an existing server id is kept.
     */
    public void Atualizar(AgendamentoEstudo a) {
        if (a == null)
            return;

        /* ------------------------------------------------------------
         * Atualiza o Objeto no banco de dados
         * ------------------------------------------------------------
         */
        SQLiteDatabase ctx = null;
        try {
            ctx = this.getWritableDatabase();

            ContentValues val = new ContentValues();

            val.put("materia", a.getMateria().getId());
            val.put("conteudo", a.getConteudo().getId());

            val.put("data_segundos", a.getDataHora().getTotalEmSegundos());

            val.put("anotacoes", a.getAnotacoes());

            val.put("avisar_notificacao", a.getAvisarPorNotificacao() ? 1 : 0);
            val.put("avisar_email", a.getAvisarPorEmail() ? 1 : 0);

            val.put("possui_repeticao", a.getPossuiRepeticao() ? 1 : 0);
            val.put("repeticao_tipo", a.getRepeticaoTipo());
            val.put("repeticao_quantidade", a.getRepeticaoQuantidade());

            // Forcing excluido to 0 means an update also restores a soft-deleted row with the same
            // id.
            val.put("excluido", 0);

            /* o novo campo sera sempre nao sincronizado ate a proxima execucao dos servicos */
            val.put("sincronizado", 0);

            // When no row has this id, the update changes zero rows and raises no error.
            ctx.update("tab_agendamento_estudo", val, "id=?",
                    new String[]{String.valueOf(a.getId())});

        } finally {
            if (ctx != null)
                ctx.close();
        }
    }


    /**
     * This is a soft delete: the row remains, but Obter and Listar skip it because they filter on
     * a.excluido = 0.
     */
    public void Excluir(Long id) {

        SQLiteDatabase ctx = null;
        try {
            ctx = this.getWritableDatabase();
            ContentValues val = new ContentValues();
            val.put("excluido", 1);

            /* o novo campo sera sempre nao sincronizado ate a proxima execucao dos servicos */
            val.put("sincronizado", 0);

            ctx.update("tab_agendamento_estudo", val, "id=?", new String[]{id.toString()});

        } finally {
            if (ctx != null)
                ctx.close();
        }
    }

    /**
     * Marks as deleted every row whose time is before the current second. The filter ignores
     * possui_repeticao, so repeating schedules that are past their time are marked as well.
     */
    public void ExcluirAntigos() {
        SQLiteDatabase ctx = null;
        try {

            ctx = this.getWritableDatabase();

            /* obtem a data limite para exclusao (momento atual, em segundos) */
            long dataLimite = Calendar.getInstance().getTimeInMillis();
            // Converts milliseconds to seconds to match data_segundos, e.g. 1700000000123 becomes
            // 1700000000. A value of 1000 or less gives 0, and then the update is skipped.
            if (dataLimite > 1000)
                dataLimite = dataLimite / 1000;
            else
                dataLimite = 0;

            if (dataLimite > 0) {
                ContentValues val = new ContentValues();
                val.put("excluido", 1);

                /* o novo campo sera sempre nao sincronizado ate a proxima execucao dos servicos */
                val.put("sincronizado", 0);

                // The comparison is strict, so a row scheduled at exactly the current second is
                // kept.
                ctx.update("tab_agendamento_estudo", val, "data_segundos<?", new String[]{String.valueOf(dataLimite)});
            }

        } finally {
            if (ctx != null)
                ctx.close();
        }
    }



    /**
     * Returns a new, empty AgendamentoEstudo rather than null when no row matches. This also
     * happens when the row or its subject is marked deleted.
     */
    public AgendamentoEstudo Obter(long id) {

        /* ------------------------------------------------------------
         * Recebe o Objeto no banco de dados
         * ------------------------------------------------------------
         */
        SQLiteDatabase ctx = null;
        Cursor rs = null;

        AgendamentoEstudo estudo;

        try {
            ctx = this.getReadableDatabase();

            // The plain join with tab_materia requires a live subject. Content is left-joined, so
            // a missing or deleted content yields null content columns instead of dropping the
            // row.
            String sql = "select a.id, a.data_segundos, a.anotacoes, a.avisar_notificacao, a.avisar_email, " +
                    "a.possui_repeticao, a.repeticao_tipo, a.repeticao_quantidade, " +
                    " a.materia materia_id, m.nome materia_nome, m.cor materia_cor, " +
                    " a.conteudo conteudo_id, c.nome conteudo_nome, c.cor conteudo_cor " +

                    "from tab_agendamento_estudo a, tab_materia m " +
                    " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and a.conteudo = c.id and c.excluido = 0 " +

                    "where a.materia = m.id and m.excluido = 0 and a.excluido = 0 " +
                    " and a.id = ?";
            // The id is bound as a parameter instead of being concatenated into the SQL.
            rs = ctx.rawQuery(sql, new String[]{String.valueOf(id)});

            estudo = new AgendamentoEstudo();

            /* ------------------------------------------------------------
             * Dados do agendamento
             * ------------------------------------------------------------
             */
            while (rs.moveToNext()) {

                estudo.setId(rs.getInt(0));
                // Seconds times 1000 gives milliseconds, e.g. 1700000000 becomes 1700000000000.
                estudo.setDataHora(new DataCalendario(rs.getLong(1) * 1000));
                estudo.setAnotacoes(rs.getString(2));
                estudo.setAvisarPorNotificacao(rs.getInt(3) == 1);
                estudo.setAvisarPorEmail(rs.getInt(4) == 1);
                estudo.setPossuiRepeticao(rs.getInt(5) == 1);
                estudo.setRepeticaoTipo(rs.getInt(6));
                estudo.setRepeticaoQuantidade(rs.getInt(7));


                /* objeto da materia */
                Materia m = new Materia(rs.getInt(8));
                m.setNome(rs.getString(9));
                m.setCor(rs.getString(10));
                try {
                    /** se a string não for uma cor valida ocorrerá umn erro na conversao abaixo */
                    Color.parseColor(m.getCor());
                }catch (Exception e){
                    // Any exception from parsing, such as an unrecognized format, replaces the
                    // subject color with a generated one. The replacement is only in memory; the
                    // table is not updated.
                    m.setCor(UtilitarioAplicacao.gerarNovaCor());
                }
                estudo.setMateria(m);

                /* objeto do conteudo */
                estudo.setConteudo(new Conteudo());
                // Columns 11 to 13 come from the left join and are null when no live content
                // matched.
                Conteudo c = new Conteudo(rs.getInt(11));
                c.setNome(rs.getString(12));
                c.setCor(rs.getString(13));
                try{
                    /** se a string não for uma cor valida ocorrerá umn erro na conversao abaixo */
                    Color.parseColor(c.getCor());
                }catch (Exception e){
                    // As with the subject, an unparseable content color is replaced in memory
                    // only.
                    c.setCor(UtilitarioAplicacao.gerarNovaCor());
                }
                estudo.setConteudo(c);
            }

        } finally {
            if (rs != null)
                rs.close();

            if (ctx != null)
                ctx.close();
        }

        // The returned object is built entirely from the cursor, so it holds no link to the closed
        // database.
        return estudo;
    }


    /**
     * Lista os agendamentos de estudos não excluídos, ordenados por data
     */
    public ArrayList<AgendamentoEstudo> Listar() {

        /* ------------------------------------------------------------
         * Recebe o Objeto no banco de dados
         * ------------------------------------------------------------
         */
        SQLiteDatabase ctx = null;
        Cursor rs = null;

        ArrayList<AgendamentoEstudo> estudos;

        try {
            ctx = this.getReadableDatabase();

            // Rows are ordered by data_segundos ascending, so schedules of the same day come out
            // next to each other.
            String sql = "select a.id, a.data_segundos, a.anotacoes, a.avisar_notificacao, a.avisar_email, " +
                    "a.possui_repeticao, a.repeticao_tipo, a.repeticao_quantidade, " +
                    " a.materia materia_id, m.nome materia_nome, m.cor materia_cor, " +
                    " a.conteudo conteudo_id, c.nome conteudo_nome, c.cor conteudo_cor " +

                    "from tab_agendamento_estudo a, tab_materia m " +
                    " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and a.conteudo = c.id and c.excluido = 0 " +

                    "where a.materia = m.id and m.excluido = 0 and a.excluido = 0 " +
                    " order by a.data_segundos";
            // The query has no placeholders, so no arguments are passed.
            rs = ctx.rawQuery(sql, null);

            estudos = new ArrayList<AgendamentoEstudo>();

            AgendamentoEstudo estudo = null;

            /* ------------------------------------------------------------
             * Dados da lista
             * ------------------------------------------------------------
             */
            while (rs.moveToNext()) {

                // A new object is created for each row, so list entries never share state.
                estudo = new AgendamentoEstudo();

                estudo.setId(rs.getInt(0));
                // Same seconds-to-milliseconds conversion as in Obter.
                estudo.setDataHora(new DataCalendario(rs.getLong(1) * 1000));
                estudo.setAnotacoes(rs.getString(2));
                estudo.setAvisarPorNotificacao(rs.getInt(3) == 1);
                estudo.setAvisarPorEmail(rs.getInt(4) == 1);
                estudo.setPossuiRepeticao(rs.getInt(5) == 1);
                estudo.setRepeticaoTipo(rs.getInt(6));
                estudo.setRepeticaoQuantidade(rs.getInt(7));

                /* objeto da materia */
                Materia m = new Materia(rs.getInt(8));
                m.setNome(rs.getString(9));
                m.setCor(rs.getString(10));
                try {
                    /** se a string não for uma cor valida ocorrerá umn erro na conversao abaixo */
                    Color.parseColor(m.getCor());
                }catch (Exception e){
                    // An invalid subject color is regenerated for this row only. Each call to
                    // Listar may therefore produce a different color for the same stored value.
                    m.setCor(UtilitarioAplicacao.gerarNovaCor());
                }
                estudo.setMateria(m);

                 /* objeto do conteudo */
                estudo.setConteudo(new Conteudo());
                // Content columns are null when the left join found no live content for this
                // schedule.
                Conteudo c = new Conteudo(rs.getInt(11));
                c.setNome(rs.getString(12));
                c.setCor(rs.getString(13));

                try{
                    /** se a string não for uma cor valida ocorrerá umn erro na conversao abaixo */
                    Color.parseColor(c.getCor());
                }catch (Exception e){
                    // An invalid content color is regenerated in memory, as for the subject above.
                    c.setCor(UtilitarioAplicacao.gerarNovaCor());
                }

                estudo.setConteudo(c);

                /* ---------------------
                 * Item adicionado ao array
                 * --------------------- */
                estudos.add(estudo);

            }

        } finally {
            // The cursor is closed before the database that produced it.
            if (rs != null)
                rs.close();

            if (ctx != null)
                ctx.close();
        }

        // When no rows match, the result is an empty list, never null.
        return estudos;
    }
}

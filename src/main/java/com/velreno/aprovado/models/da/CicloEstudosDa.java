/*
 * Persists and loads a single study cycle and its ordered subject entries in SQLite, in the tables
 * tab_ciclo_estudos and tab_ciclo_estudos_materia. Novo and Atualizar first let
 * VerificaSalvaNovaMateria create any subjects the user typed but that have no row yet, then write
 * one link row per subject with a 1-based order. Every write runs in one transaction and ends by
 * physically deleting cycle rows already flagged excluido=1. Excluir only sets that flag and
 * clears sincronizado; Obter reads the first unflagged cycle and rebuilds its subjects, filling in
 * defaults for zero or unreadable values.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CicloEstudosDa extends _AprovadoDa {
    /**
     * Kept so VerificaSalvaNovaMateria can build a MateriaDa that writes through the same open
     * database.
     */
    private final Context context;

    public CicloEstudosDa(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the new cycle id, or 0 for a null cycle; the cycle and its entries get their row ids
     * set as a side effect.
     */
    public long Novo(CicloEstudos cicloEstudos){
        if (cicloEstudos == null) {
            return 0;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // If any step throws, setTransactionSuccessful is never reached, so endTransaction in
            // the finally block rolls back the cycle row and every link row together.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // A missing start date becomes the current time, so the ternary on the next line never
            // stores null here.
            if (cicloEstudos.getDataHoraInicio() == null) {
                cicloEstudos.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
            }

            values.put("data_inicio_iso", cicloEstudos.getDataHoraInicio() != null ? UtilitarioAplicacao.getInstance().converterDateParaISO8601(cicloEstudos.getDataHoraInicio()) : null);
            values.put("usar_peso_materia", cicloEstudos.getIsCicloPorPesoMateria() ? 1 : 0);
            // A new cycle always starts with zero completed repetitions and zero sync flags,
            // whatever the object holds.
            values.put("repeticoes_completas", 0);
            values.put("excluido", 0);
            values.put("sincronizado", 0);
            values.put("id_servidor", 0);

            DataCalendario agora = new DataCalendario(Calendar.getInstance());
            values.put("data_modificacao_iso", UtilitarioAplicacao.getInstance().converterDateParaISO8601(agora));

            // insert returns -1 on failure, which the rowId > 0 check below treats like "no
            // subjects to save".
            long rowId = db.insert("tab_ciclo_estudos", null, values);
            cicloEstudos.setId(rowId);
            if(rowId > 0 && cicloEstudos.getMaterias() != null && cicloEstudos.getMaterias().size() > 0) {
                // New subjects must get ids before the loop, because entries whose subject id is
                // still 0 are skipped.
                cicloEstudos = VerificaSalvaNovaMateria(cicloEstudos, db);
                int ordem = 0;
                for (int i = 0; i < cicloEstudos.getMaterias().size(); i++) {
                    // Order counts every entry, including skipped ones, so with three entries
                    // where the second is skipped the stored orders are 1 and 3.
                    ordem += 1;

                    MateriaPlanejamento materiaPlanejamento = cicloEstudos.getMaterias().get(i);
                    if(materiaPlanejamento.getMateria() != null && materiaPlanejamento.getMateria().getId() > 0){
                        values = new ContentValues();
                        values.put("quantidade_questao", materiaPlanejamento.getQuantidadeQuestoes());
                        values.put("peso_questao", materiaPlanejamento.getPesoQuestoes());
                        values.put("dificuldade", materiaPlanejamento.getDificuldade());
                        if(materiaPlanejamento.getHoras() != null){
                            // Seconds are cleared on the object itself before storing, so 1h30m45s
                            // is saved as 5400 and the caller's entry also drops the 45 s.
                            materiaPlanejamento.getHoras().setSegundo(0);
                            values.put("horas_definidas_segundos", materiaPlanejamento.getHoras().getTotalEmSegundos());
                        }
                        else{
                            values.put("horas_definidas_segundos", 0);
                        }
                        values.put("materia", materiaPlanejamento.getMateria().getId());
                        values.put("ciclo_estudos", cicloEstudos.getId());
                        values.put("ordem", ordem);
                        values.put("excluido", 0);
                        values.put("sincronizado", 0);
                        values.put("id_servidor", 0);
                        long cod = db.insert("tab_ciclo_estudos_materia", null, values);
                        materiaPlanejamento.setId(cod);
                    }
                }
            }

            // Limpando dados apagados do ciclo anterior
            db.delete("tab_ciclo_estudos", "excluido=?", new String[]{"1"});

            db.setTransactionSuccessful();
            return cicloEstudos.getId();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Takes the grouped subject list, and for each entry whose subject has id 0 and a non-blank
     * name, creates the subject through MateriaDa.Novo on the caller's db, so it joins the open
     * transaction.
     */
    private CicloEstudos VerificaSalvaNovaMateria(CicloEstudos cicloEstudos, SQLiteDatabase db){
        //检查是否有未注册的新重点
        ArrayList<MateriaPlanejamento> materiaList = cicloEstudos.getMateriasAgrupadas();
        if(materiaList != null){
            for (int i = 0; i < materiaList.size(); i++) {
                MateriaPlanejamento materiaPlanejamento = materiaList.get(i);
                // A name of only spaces is skipped, so that entry keeps id 0 and the caller's loop
                // writes no link row for it.
                if (materiaPlanejamento.getMateria().getId() == 0 && materiaPlanejamento.getMateria().getNome().trim().length() > 0) {
                    Materia materia = new Materia(materiaPlanejamento.getMateria().getNome(), materiaPlanejamento.getMateria().getCor());
                    materiaPlanejamento.setMateria(new MateriaDa(context).Novo(materia, db));
                    materiaList.set(i, materiaPlanejamento);

                    // Grouped entries can stand for several entries in getMaterias, so each one
                    // whose subject name equals the saved name exactly (case-sensitive) has its
                    // subject replaced.
                    for (int j = 0; j < cicloEstudos.getMaterias().size(); j++) {
                        if (cicloEstudos.getMaterias().get(j).getMateria().getNome().equals(materiaPlanejamento.getMateria().getNome())) {
                            cicloEstudos.getMaterias().get(j).setMateria(materia);
                        }
                    }
                }
            }
        }
        return cicloEstudos;
    }

    /**
     * Returns the cycle id, or 0 when the cycle is null or was never saved (id 0); unlike Novo it
     * keeps the repeticoes_completas value from the object.
     */
    public long Atualizar(CicloEstudos cicloEstudos) {
        if(cicloEstudos == null || cicloEstudos.getId() == 0) {
            return 0;
        }
        SQLiteDatabase db = null;
        try
        {
            db = this.getWritableDatabase();
            db.beginTransaction();
            if (cicloEstudos.getDataHoraInicio() == null) {
                cicloEstudos.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
            }

            ContentValues values = new ContentValues();
            values.put("data_inicio_iso", cicloEstudos.getDataHoraInicio() != null ? UtilitarioAplicacao.converterDateParaISO8601(cicloEstudos.getDataHoraInicio()) : null);
            values.put("repeticoes_completas", cicloEstudos.getRepeticoesCompletas());
            values.put("usar_peso_materia", cicloEstudos.getIsCicloPorPesoMateria() ? 1 : 0);
            values.put("excluido", 0);
            values.put("sincronizado", 0);
            values.put("data_modificacao_iso", UtilitarioAplicacao.converterDateParaISO8601(new DataCalendario(Calendar.getInstance())));

            // The same one-element argument array selects the cycle row here and its link rows
            // below.
            String[] args = new String[] { String.valueOf(cicloEstudos.getId()) }; // 参数
            db.update("tab_ciclo_estudos", values, "id=?", args);

            //删除重点
            values = new ContentValues();
            values.put("excluido", 1);
            values.put("sincronizado", 0);
            // Every link row of this cycle is flagged first; the loop below clears the flag only
            // for entries still in the list, so removed subjects stay flagged.
            db.update("tab_ciclo_estudos_materia", values, "ciclo_estudos=?", args);

            //优先执行更新/新增操作，最后再删除数据
            if(cicloEstudos.getMaterias() != null && cicloEstudos.getMaterias().size() > 0) {
                cicloEstudos = VerificaSalvaNovaMateria(cicloEstudos, db);
                int ordem = 0;
                for (int i = 0; i < cicloEstudos.getMaterias().size(); i++) {
                    ordem += 1;

                    MateriaPlanejamento materiaPlanejamento = cicloEstudos.getMaterias().get(i);
                    if(materiaPlanejamento.getMateria() != null && materiaPlanejamento.getMateria().getId() > 0){
                        values = new ContentValues();
                        values.put("quantidade_questao", materiaPlanejamento.getQuantidadeQuestoes());
                        values.put("peso_questao", materiaPlanejamento.getPesoQuestoes());
                        values.put("dificuldade", materiaPlanejamento.getDificuldade());
                        if(materiaPlanejamento.getHoras() != null){
                            materiaPlanejamento.getHoras().setSegundo(0);
                            values.put("horas_definidas_segundos", materiaPlanejamento.getHoras().getTotalEmSegundos());
                        }
                        else{
                            values.put("horas_definidas_segundos", 0);
                        }
                        values.put("materia", materiaPlanejamento.getMateria().getId());
                        values.put("excluido", 0);
                        values.put("sincronizado", 0);
                        values.put("ordem", ordem);
                        values.put("ciclo_estudos", cicloEstudos.getId());

                        // Entries loaded by Obter carry their link id and are updated in place, so
                        // id_servidor is left untouched; entries without an id are inserted with
                        // id_servidor 0.
                        if(materiaPlanejamento.getId() > 0) {
                            db.update("tab_ciclo_estudos_materia", values, "id=?", new String[] {String.valueOf(materiaPlanejamento.getId())});
                        } else {
                            values.put("id_servidor", 0);
                            long cod = db.insert("tab_ciclo_estudos_materia", null, values);
                            materiaPlanejamento.setId(cod);
                        }
                    }
                }
            }

            // Limpando dados apagados do ciclo anterior
            db.delete("tab_ciclo_estudos", "excluido=?", new String[]{"1"});

            db.setTransactionSuccessful();
            return cicloEstudos.getId();
        }
        finally
        {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * No where clause, so every cycle row and every link row is flagged, not one chosen cycle.
     */
    public void Excluir(){
        SQLiteDatabase db = null;
        try {
            // MarcarComoExcluido
            db = this.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("excluido", 1);
            values.put("sincronizado", 0);
            db.update("tab_ciclo_estudos_materia", values, null, null);
            // Added after the link-table update, so only the cycle table receives a modification
            // date.
            values.put("data_modificacao_iso", UtilitarioAplicacao.converterDateParaISO8601(new DataCalendario(Calendar.getInstance())));
            db.update("tab_ciclo_estudos", values, null, null);
            db.setTransactionSuccessful();
        }
        finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Expects a non-null cycle; it writes the start date, which may be null, and the repetition
     * count to every cycle row, and leaves excluido as it is.
     */
    public void ConcluirCiclo(CicloEstudos cicloEstudos){
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("data_inicio_iso", cicloEstudos.getDataHoraInicio() != null ? UtilitarioAplicacao.converterDateParaISO8601(cicloEstudos.getDataHoraInicio()) : null);
            values.put("repeticoes_completas", cicloEstudos.getRepeticoesCompletas());
            values.put("sincronizado", 0);
            values.put("data_modificacao_iso", UtilitarioAplicacao.converterDateParaISO8601(new DataCalendario(Calendar.getInstance())));
            db.update("tab_ciclo_estudos", values, null, null);
            db.setTransactionSuccessful();
        }
        finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns null when no unflagged cycle exists; otherwise the cycle with its subjects in stored
     * order.
     */
    public CicloEstudos Obter(){
        CicloEstudos cicloEstudos = null;

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            // Only the first unflagged row is read; with no order by clause, which row comes first
            // when several exist is up to SQLite.
            c = db.query("tab_ciclo_estudos", new String[] {"id", "repeticoes_completas", "data_inicio_iso", "usar_peso_materia"}, "excluido = ?", new String[] {"0"}, null, null, null);
            if (c.moveToNext()) {
                cicloEstudos = new CicloEstudos();
                // The id is read with getInt, so it is narrowed to int before setId stores it.
                cicloEstudos.setId(c.getInt(0));
                cicloEstudos.setRepeticoesCompletas(c.getInt(1));
                if(!c.isNull(2)){
                    Date data = UtilitarioAplicacao.converterISO8601paraDate(c.getString(2));
                    cicloEstudos.setDataHoraInicio(new DataCalendario(data));
                }
                else{
                    cicloEstudos.setDataHoraInicio(null);
                }
                cicloEstudos.setIsCicloPorPesoMateria(c.getInt(3) == 1);
            }
            // The first cursor is closed before c is reused for the join query, and the finally
            // block closes whichever cursor c holds last.
            if (c != null) {
                c.close();
            }
            if(cicloEstudos != null)
            {
                ArrayList<MateriaPlanejamento> materias = new ArrayList<MateriaPlanejamento>();
                String sqlObterMaterias ="select ";
                sqlObterMaterias += "a.id mat_ciclo, ";
                sqlObterMaterias += "a.quantidade_questao, ";
                sqlObterMaterias += "a.peso_questao, ";
                sqlObterMaterias += "a.dificuldade, ";
                sqlObterMaterias += "a.horas_definidas_segundos, ";
                sqlObterMaterias += "a.materia materia_id, ";
                sqlObterMaterias += "m.nome materia_nome, ";
                sqlObterMaterias += "m.cor materia_cor  ";
                sqlObterMaterias += "from tab_ciclo_estudos_materia a, tab_materia m ";
                sqlObterMaterias += "where a.materia = m.id ";
                // The inner join drops entries whose subject is missing or flagged deleted, even
                // if the link row itself is active.
                sqlObterMaterias += "and m.excluido = 0 ";
                sqlObterMaterias += "and a.excluido = 0  ";
                sqlObterMaterias += "and a.ciclo_estudos = ? ";
                sqlObterMaterias += "order by ordem ";
                c = db.rawQuery(sqlObterMaterias, new String[] { String.valueOf(cicloEstudos.getId()) });
                while (c.moveToNext()) {
                    MateriaPlanejamento materiaPlanejamento = new MateriaPlanejamento();
                    materiaPlanejamento.setId(c.getInt(0));
                    try {
                        materiaPlanejamento.setQuantidadeQuestoes(c.getInt(1));
                        // Zero counts as unset and becomes 10; the catch gives the same default
                        // when the column cannot be read as an int.
                        if(materiaPlanejamento.getQuantidadeQuestoes() == 0) materiaPlanejamento.setQuantidadeQuestoes(10);
                    }
                    catch (Exception e) {
                        materiaPlanejamento.setQuantidadeQuestoes(10);
                    }

                    try {
                        materiaPlanejamento.setPesoQuestoes(c.getInt(2));
                        // A stored weight of 0 reads back as 1.
                        if(materiaPlanejamento.getPesoQuestoes() == 0) materiaPlanejamento.setPesoQuestoes(1);
                    }
                    catch (Exception e) {
                        materiaPlanejamento.setPesoQuestoes(1);
                    }

                    try {
                        materiaPlanejamento.setDificuldade(c.getInt(3));
                        // A stored difficulty of 0 reads back as 2.
                        if(materiaPlanejamento.getDificuldade() == 0) materiaPlanejamento.setDificuldade(2);
                    }
                    catch (Exception e) {
                        materiaPlanejamento.setDificuldade(2);
                    }

                    // The column holds seconds and Duracao is built from milliseconds, so 5400
                    // becomes 5,400,000 ms, that is 1h30m.
                    materiaPlanejamento.setHoras(new Duracao(c.getLong(4) * 1000L));

                    Materia materia = new Materia(c.getInt(5));
                    materia.setNome(c.getString(6));
                    materia.setCor(c.getString(7));
                    try {
                        // Color.parseColor throws on an unparsable string; the subject then gets a
                        // freshly generated color that exists only in the returned object and is
                        // not written back.
                        Color.parseColor(materia.getCor());
                    } catch (Exception ex) {
                        materia.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }
                    materiaPlanejamento.setMateria(materia);
                    materias.add(materiaPlanejamento);
                }
                cicloEstudos.setMaterias(materias);
            }
            // Marking the read transaction successful lets endTransaction commit rather than roll
            // back; nothing is written in it.
            db.setTransactionSuccessful();
        }
        finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return cicloEstudos;
    }
}

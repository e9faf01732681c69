/*
 * Stores a study plan and its per-subject rows in the SQLite tables tab_planejamento and
 * tab_planejamento_materia, and reads the active plan back. Novo inserts and Atualizar updates;
 * before writing subject rows, both call VerificaSalvaNovaMateria to create unsaved subjects on
 * the same database handle, and both end by purging plan rows flagged excluido=1. Excluir only
 * flags rows as deleted. Obter loads the first unflagged plan and joins its subject rows with
 * tab_materia. Each public method opens its own database, works inside one transaction and closes
 * the database in finally; durations are written as seconds and scaled by 1000 when rebuilt.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Planejamento;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PlanejamentoDa extends _AprovadoDa {

    /**
     * Kept so VerificaSalvaNovaMateria can build a MateriaDa for subjects that do not exist yet.
     */
    private Context context;

    public PlanejamentoDa(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the new row id, or 0 for a null plan. If the insert fails it returns -1: that id is
     * stored on the plan, the subject loop is skipped because the id is not positive, and the
     * transaction still commits.
     */
    public long Novo(Planejamento planejamento) {

        if (planejamento == null) {
            return 0;
        }
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            database.beginTransaction();

            ContentValues contentValues = new ContentValues();
            // A null date is stored as SQL NULL, which Obter turns back into a null date.
            contentValues.put("data_inicio_iso", (planejamento.getDataHoraInicio() != null) ? UtilitarioAplicacao.converterDateParaISO8601(planejamento.getDataHoraInicio()) : null);
            contentValues.put("data_fim_iso", (planejamento.getDataHoraFinal() != null) ? UtilitarioAplicacao.converterDateParaISO8601(planejamento.getDataHoraFinal()) : null);
            contentValues.put("planejamento_definido_por", planejamento.getTipoPlanejamento());
            contentValues.put("horas_disponiveis_por", planejamento.getTipoHorasDisponiveis());
            // A missing duration is stored as 0 seconds, so Obter rebuilds it as a zero duration
            // rather than null.
            contentValues.put("semana_hora_disp_seg", (planejamento.getHorasTotaisDisponiveisPorSemana() != null) ? planejamento.getHorasTotaisDisponiveisPorSemana().getTotalEmSegundos() : 0L);
            contentValues.put("mes_hora_disp_seg", (planejamento.getHorasTotaisDisponiveisPorMes() != null) ? planejamento.getHorasTotaisDisponiveisPorMes().getTotalEmSegundos() : 0L);
            contentValues.put("domingo_hora_disp_seg", (planejamento.getHorasDomingo() != null) ? planejamento.getHorasDomingo().getTotalEmSegundos() : 0L);
            contentValues.put("segunda_hora_disp_seg", (planejamento.getHorasSegunda() != null) ? planejamento.getHorasSegunda().getTotalEmSegundos() : 0L);
            contentValues.put("terca_hora_disp_seg", (planejamento.getHorasTerca() != null) ? planejamento.getHorasTerca().getTotalEmSegundos() : 0L);
            contentValues.put("quarta_hora_disp_seg", (planejamento.getHorasQuarta() != null) ? planejamento.getHorasQuarta().getTotalEmSegundos() : 0L);
            contentValues.put("quinta_hora_disp_seg", (planejamento.getHorasQuinta() != null) ? planejamento.getHorasQuinta().getTotalEmSegundos() : 0L);
            contentValues.put("sexta_hora_disp_seg", (planejamento.getHorasSexta() != null) ? planejamento.getHorasSexta().getTotalEmSegundos() : 0L);
            contentValues.put("sabado_hora_disp_seg", (planejamento.getHorasSabado() != null) ? planejamento.getHorasSabado().getTotalEmSegundos() : 0L);
            // Stored as 1 or 0; Obter treats only 1 as true.
            contentValues.put("usar_peso_materia", (planejamento.getIsPlanejamentoPorPesoMateria() ? 1 : 0));
            // A new row starts out not deleted and unsynchronized, with server id 0.
            contentValues.put("excluido", 0);
            contentValues.put("sincronizado", 0);
            contentValues.put("id_servidor", 0);
            contentValues.put("data_modificacao_iso", UtilitarioAplicacao.converterDateParaISO8601(new DataCalendario(Calendar.getInstance())));

            long idPlanejamento = database.insert("tab_planejamento", null, contentValues);
            // The id is written onto the caller's object, so the subject rows below can reference
            // it through getId().
            planejamento.setId(idPlanejamento);

            if (idPlanejamento > 0 && planejamento.getMaterias() != null && planejamento.getMaterias().size() > 0) {

                // Has to run before the loop: subjects with id 0 and a non-blank name are inserted
                // into tab_materia inside this transaction and receive positive ids. Without this
                // step they would fail the id > 0 test below and be dropped.
                VerificaSalvaNovaMateria(planejamento, database);

                for (int i = 0; i < planejamento.getMaterias().size(); i++) {
                    MateriaPlanejamento materiaPlanejamento = planejamento.getMaterias().get(i);

                    // Items with no subject, or whose subject still has id 0 (for example a blank
                    // name), are skipped and get no row.
                    if (materiaPlanejamento.getMateria() != null && materiaPlanejamento.getMateria().getId() > 0) {

                        contentValues = new ContentValues();
                        contentValues.put("quantidade_questao", materiaPlanejamento.getQuantidadeQuestoes());
                        contentValues.put("peso_questao", materiaPlanejamento.getPesoQuestoes());
                        contentValues.put("dificuldade", materiaPlanejamento.getDificuldade());

                        if (materiaPlanejamento.getHoras() != null) {
                            // Clears the seconds on the caller's own duration before storing it,
                            // so 1h30m45s is saved as 5400 seconds and the caller's object now
                            // reads 1h30m.
                            materiaPlanejamento.getHoras().setSegundo(0);
                            contentValues.put("horas_definidas_segundos", materiaPlanejamento.getHoras().getTotalEmSegundos());
                        } else {
                            contentValues.put("horas_definidas_segundos", 0);
                        }

                        contentValues.put("materia", materiaPlanejamento.getMateria().getId());
                        contentValues.put("planejamento", planejamento.getId());
                        contentValues.put("excluido", 0);
                        contentValues.put("sincronizado", 0);
                        contentValues.put("id_servidor", 0);

                        long idPlanejamentoMateria = database.insert("tab_planejamento_materia", null, contentValues);

                        // The row id is written back to the caller's item; Atualizar later uses a
                        // positive id to choose an update over an insert.
                        materiaPlanejamento.setId(idPlanejamentoMateria);
                    }
                }
            }

            //EXCLUI PLANEJAMENTOS MARCADOS COMO EXCLUIDOS
            database.delete("tab_planejamento", "excluido=?", new String[]{"1"});

            // Reached only when nothing has thrown. On any exception this is skipped, and
            // endTransaction in finally rolls back the plan, the new subjects and the purge
            // together.
            database.setTransactionSuccessful();

            return planejamento.getId();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Walks the plan's list. For each item whose subject has id 0 and a name that is not blank
     * after trimming, it saves a new Materia with that name and color through MateriaDa.Novo,
     * passing the open database so the insert joins the caller's transaction. It then puts the
     * returned subject on the item. The list is changed in place, and callers ignore the returned
     * plan.
     */
    private Planejamento  VerificaSalvaNovaMateria(Planejamento planejamento, SQLiteDatabase database) {

        ArrayList<MateriaPlanejamento> listaMaterias = planejamento.getMaterias();

        if(null != listaMaterias) {
            for (int i = 0; i < listaMaterias.size(); i++) {
                MateriaPlanejamento materiaPlanejamento = listaMaterias.get(i);


                if(materiaPlanejamento.getMateria() != null && materiaPlanejamento.getMateria().getId() == 0 && materiaPlanejamento.getMateria().getNome().trim().length() > 0) {
                    Materia materia = new Materia(materiaPlanejamento.getMateria().getNome(), materiaPlanejamento.getMateria().getCor());
                    MateriaDa materiaDa = new MateriaDa(this.context);

                    materia = materiaDa.Novo(materia, database);

                    materiaPlanejamento.setMateria(materia);

                    listaMaterias.set(i, materiaPlanejamento);
                }
            }
        }

        return planejamento;
    }

    /**
     * Returns 0 for a null plan or id 0, otherwise the plan's id. The update count is not checked,
     * so an id with no row still goes on to write subject rows.
     */
    public long Atualizar(Planejamento planejamento) {

        if (planejamento == null || planejamento.getId() == 0) {
            return 0;
        }

        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            database.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put("data_inicio_iso", (planejamento.getDataHoraInicio() != null) ? UtilitarioAplicacao.converterDateParaISO8601(planejamento.getDataHoraInicio()) : null);
            contentValues.put("data_fim_iso", (planejamento.getDataHoraFinal() != null) ? UtilitarioAplicacao.converterDateParaISO8601(planejamento.getDataHoraFinal()) : null);
            contentValues.put("planejamento_definido_por", planejamento.getTipoPlanejamento());
            contentValues.put("horas_disponiveis_por", planejamento.getTipoHorasDisponiveis());
            contentValues.put("semana_hora_disp_seg", (planejamento.getHorasTotaisDisponiveisPorSemana() != null) ? planejamento.getHorasTotaisDisponiveisPorSemana().getTotalEmSegundos() : 0L);
            contentValues.put("mes_hora_disp_seg", (planejamento.getHorasTotaisDisponiveisPorMes() != null) ? planejamento.getHorasTotaisDisponiveisPorMes().getTotalEmSegundos() : 0L);
            contentValues.put("domingo_hora_disp_seg", (planejamento.getHorasDomingo() != null) ? planejamento.getHorasDomingo().getTotalEmSegundos() : 0L);
            contentValues.put("segunda_hora_disp_seg", (planejamento.getHorasSegunda() != null) ? planejamento.getHorasSegunda().getTotalEmSegundos() : 0L);
            contentValues.put("terca_hora_disp_seg", (planejamento.getHorasTerca() != null) ? planejamento.getHorasTerca().getTotalEmSegundos() : 0L);
            contentValues.put("quarta_hora_disp_seg", (planejamento.getHorasQuarta() != null) ? planejamento.getHorasQuarta().getTotalEmSegundos() : 0L);
            contentValues.put("quinta_hora_disp_seg", (planejamento.getHorasQuinta() != null) ? planejamento.getHorasQuinta().getTotalEmSegundos() : 0L);
            contentValues.put("sexta_hora_disp_seg", (planejamento.getHorasSexta() != null) ? planejamento.getHorasSexta().getTotalEmSegundos() : 0L);
            contentValues.put("sabado_hora_disp_seg", (planejamento.getHorasSabado() != null) ? planejamento.getHorasSabado().getTotalEmSegundos() : 0L);
            contentValues.put("usar_peso_materia", (planejamento.getIsPlanejamentoPorPesoMateria() ? 1 : 0));
            // Sets excluido back to 0, so a plan flagged by Excluir but not yet purged becomes
            // active again. id_servidor is not in these values, so the stored server id stays as
            // it is.
            contentValues.put("excluido", 0);
            contentValues.put("sincronizado", 0);
            contentValues.put("data_modificacao_iso", UtilitarioAplicacao.converterDateParaISO8601(new DataCalendario(Calendar.getInstance())));

            String[] whereArgs = {String.valueOf(planejamento.getId())};
            database.update("tab_planejamento", contentValues, "id=?", whereArgs);

            // Flags every subject row of this plan as deleted first. Rows still present in the
            // list are revived below by excluido=0. Example: stored rows A, B, C and a list
            // holding A and a new D leave A updated, D inserted, and B and C flagged.
            contentValues = new ContentValues();
            contentValues.put("excluido", 1);
            contentValues.put("sincronizado", 0);

            database.update("tab_planejamento_materia", contentValues, "planejamento=?", whereArgs);

            if (planejamento.getMaterias() != null && planejamento.getMaterias().size() > 0) {

                VerificaSalvaNovaMateria(planejamento, database);

                for (int i = 0; i < planejamento.getMaterias().size(); i++) {
                    MateriaPlanejamento materiaPlanejamento = planejamento.getMaterias().get(i);

                    if (materiaPlanejamento.getMateria() != null && materiaPlanejamento.getMateria().getId() > 0) {

                        contentValues = new ContentValues();
                        contentValues.put("quantidade_questao", materiaPlanejamento.getQuantidadeQuestoes());
                        contentValues.put("peso_questao", materiaPlanejamento.getPesoQuestoes());
                        contentValues.put("dificuldade", materiaPlanejamento.getDificuldade());

                        if (materiaPlanejamento.getHoras() != null) {
                            materiaPlanejamento.getHoras().setSegundo(0);
                            contentValues.put("horas_definidas_segundos", materiaPlanejamento.getHoras().getTotalEmSegundos());
                        } else {
                            contentValues.put("horas_definidas_segundos", 0);
                        }

                        contentValues.put("materia", materiaPlanejamento.getMateria().getId());

                        contentValues.put("excluido", 0);
                        contentValues.put("sincronizado", 0);

                        // An item with a positive id updates its existing row by id. Otherwise a
                        // row is inserted under this plan with server id 0, and the new id is
                        // written back to the item.
                        if(materiaPlanejamento.getId() > 0) {
                            String[] whereArgsMateria = {String.valueOf(materiaPlanejamento.getId())};
                            database.update("tab_planejamento_materia", contentValues, "id=?", whereArgsMateria);
                        } else {
                            contentValues.put("planejamento", planejamento.getId());
                            contentValues.put("id_servidor", 0);
                            long idPlanejamentoMateria = database.insert("tab_planejamento_materia", null, contentValues);
                            materiaPlanejamento.setId(idPlanejamentoMateria);
                        }
                    }
                }
            }

            //EXCLUI PLANEJAMENTOS MARCADOS COMO EXCLUIDOS
            database.delete("tab_planejamento", "excluido=?", new String[]{"1"});

            // As in Novo, committing only here makes any exception undo the revived and flagged
            // rows together.
            database.setTransactionSuccessful();
            return planejamento.getId();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * The updates have no where clause, so every row in both tables is flagged and marked
     * unsynchronized, whatever plan it belongs to. Nothing is removed here; flagged plan rows are
     * deleted physically by the next Novo or Atualizar.
     */
    public void Excluir() {

        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            database.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put("excluido", 1);
            contentValues.put("sincronizado", 0);

            database.update("tab_planejamento_materia", contentValues, null, null);

            // Added after the subject-table update, so only plan rows get a new modification time;
            // the same values object is reused for both updates.
            contentValues.put("data_modificacao_iso", UtilitarioAplicacao.converterDateParaISO8601(new DataCalendario(Calendar.getInstance())));
            database.update("tab_planejamento", contentValues, null, null);

            database.setTransactionSuccessful();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Returns null when no plan row has excluido = 0. The read is wrapped in a transaction like
     * the writes, and the same finally block handles cleanup.
     */
    public Planejamento Obter() {

        Planejamento planejamento = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = this.getReadableDatabase();
            database.beginTransaction();

            cursor = database.query("tab_planejamento", new String[]{"id", "data_inicio_iso", "data_fim_iso", "planejamento_definido_por", "horas_disponiveis_por", "semana_hora_disp_seg",
                    "mes_hora_disp_seg", "domingo_hora_disp_seg", "segunda_hora_disp_seg", "terca_hora_disp_seg", "quarta_hora_disp_seg", "quinta_hora_disp_seg",
                    "sexta_hora_disp_seg", "sabado_hora_disp_seg", "usar_peso_materia"}, "excluido = ?", new String[]{"0"}, null, null, null);

            // Only the first row is read, and the query has no ORDER BY, so it does not fix which
            // of several unflagged plans is returned.
            if (cursor.moveToNext()) {
                planejamento = new Planejamento();

                // The id is read with getInt, although Novo receives it from insert as a long.
                planejamento.setId(cursor.getInt(0));

                if (!cursor.isNull(1)) {
                    Date data = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(1));
                    planejamento.setDataHoraInicio(new DataCalendario(data));
                } else {
                    planejamento.setDataHoraInicio(null);
                }

                if (!cursor.isNull(2)) {
                    Date data = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(2));
                    planejamento.setDataHoraFinal(new DataCalendario(data));
                } else {
                    planejamento.setDataHoraFinal(null);
                }

                planejamento.setTipoPlanejamento(cursor.getString(3));
                planejamento.setTipoHorasDisponiveis(cursor.getString(4));
                // Stored seconds are scaled by 1000 before building each duration, for example
                // 7200 becomes 7200000.
                planejamento.setHorasTotaisDisponiveisPorSemana(new Duracao(cursor.getLong(5) * 1000));
                planejamento.setHorasTotaisDisponiveisPorMes(new Duracao(cursor.getLong(6) * 1000));
                planejamento.setHorasDomingo(new Duracao(cursor.getLong(7) * 1000));
                planejamento.setHorasSegunda(new Duracao(cursor.getLong(8) * 1000));
                planejamento.setHorasTerca(new Duracao(cursor.getLong(9) * 1000));
                planejamento.setHorasQuarta(new Duracao(cursor.getLong(10) * 1000));
                planejamento.setHorasQuinta(new Duracao(cursor.getLong(11) * 1000));
                planejamento.setHorasSexta(new Duracao(cursor.getLong(12) * 1000));
                planejamento.setHorasSabado(new Duracao(cursor.getLong(13) * 1000));
                // Any stored value other than 1 reads as false.
                planejamento.setIsPlanejamentoPorPesoMateria(cursor.getInt(14) == 1 ? true : false);
            }

            // Closed here because the variable is reused for the second query; the finally block
            // closes only the cursor held at that point.
            if (cursor != null) {
                cursor.close();
            }

            if (planejamento != null) {
                ArrayList<MateriaPlanejamento> listaMaterias = new ArrayList<MateriaPlanejamento>();

                // The inner join with tab_materia drops plan rows whose subject is flagged or
                // missing, and the rows come back sorted by subject name.
                cursor = database.rawQuery("select a.id, a.quantidade_questao, a.peso_questao, a.dificuldade, a.horas_definidas_segundos," +
                        " a.materia materia_id, m.nome materia_nome, m.cor materia_cor " +
                        " from tab_planejamento_materia a, " +
                        "tab_materia m " +
                        "where a.materia = m.id " +
                        "and m.excluido = 0 " +
                        "and a.excluido = 0 " +
                        " and a.planejamento = ? " +
                        "order by materia_nome ", new String[]{String.valueOf(planejamento.getId())});

                while (cursor.moveToNext()) {

                    MateriaPlanejamento materiaPlanejamento = new MateriaPlanejamento();
                    materiaPlanejamento.setId(cursor.getInt(0));
                    materiaPlanejamento.setQuantidadeQuestoes(cursor.getInt(1));
                    materiaPlanejamento.setPesoQuestoes(cursor.getInt(2));
                    materiaPlanejamento.setDificuldade(cursor.getInt(3));
                    materiaPlanejamento.setHoras(new Duracao(cursor.getLong(4) * 1000));

                    // The subject is rebuilt from its id (column 5), name and color, not loaded
                    // through MateriaDa.
                    Materia materia = new Materia(cursor.getInt(5));
                    materia.setNome(cursor.getString(6));
                    materia.setCor(cursor.getString(7));

                    // cor inválida é substituída por uma nova
                    try {
                        // Any exception thrown while parsing triggers the replacement. The new
                        // color is set only on the returned object and is not written to
                        // tab_materia, so it can differ on each load.
                        Color.parseColor(materia.getCor());
                    } catch (Exception e) {
                        materia.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }

                    materiaPlanejamento.setMateria(materia);

                    listaMaterias.add(materiaPlanejamento);
                }

                // A plan that is found always gets a list, which is empty when it has no active
                // subjects.
                planejamento.setMaterias(listaMaterias);
            }

            // Nothing is written here; this only lets endTransaction finish without a rollback.
            database.setTransactionSuccessful();
        } finally {
            // Exceptions thrown while closing are swallowed so they cannot replace the result.
            // Exceptions from the main body still propagate after cleanup.
            try {

                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception e) {

            }
        }

        // Either null or a plan whose subject list is set.
        return planejamento;
    }
}

/*
 * Stores subjects (tab_materia) and their content rows (tab_materia_conteudo) in the local SQLite
 * database, and reads them back with activity-time totals. Each public method without a database
 * parameter opens its own connection and transaction, commits only if no exception escapes, and
 * closes the connection in finally. The overloads that take a SQLiteDatabase do no transaction
 * handling, so a caller can combine them with other work in one transaction. Deletion is soft:
 * rows get excluido = 1 and every query filters on excluido = 0. Each write sets sincronizado = 0.
 * Colors that Color.parseColor rejects are replaced in memory on read.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaEstudada;

import java.util.ArrayList;

public class MateriaDa extends _AprovadoDa {

    /**
     * Kept so that RevisaoDa helpers can be built on the same context while a transaction is open.
     */
    private final Context context;

    public MateriaDa(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the new row id, 0 for a null item, or -1 when SQLite's insert fails. Commit happens
     * only after the child inserts in the two-argument overload return without throwing.
     */
    public long Novo(Materia item){
        if(item == null) return 0;
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.beginTransaction();

            Materia onNew = this.Novo(item, db);

            db.setTransactionSuccessful();
            return onNew != null ? onNew.getId() : 0;

        }
        finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Caller must hold an open writable database and manage the transaction. The item and its
     * contents are changed in place: names are cleaned and ids assigned. The item is returned for
     * chaining.
     */
    public Materia Novo(Materia item, SQLiteDatabase db) {
        if(item == null) return null;

        ContentValues values = new ContentValues();

        // Trims the name and removes every occurrence of the platform line separator. Saves and
        // the duplicate-name check use the same cleanup, so their values compare equal.
        item.setNome(item.getNome().trim().replace(System.getProperty("line.separator"), ""));

        values.put("nome", item.getNome());
        // nome_order is the column the listings sort by, so it must be refreshed whenever nome
        // changes.
        values.put("nome_order", UtilitarioAplicacao.formatarStringSemAcentosLowerCase(item.getNome()));
        values.put("cor", item.getCor());
        values.put("excluido", 0);
        values.put("sincronizado", 0);
        // id_servidor starts at 0 for rows created locally.
        values.put("id_servidor", 0);

        // Inserting Row
        long id = db.insert("tab_materia", null, values);
        // db.insert returns -1 on failure. Because of the id > 0 check below, no content rows are
        // written for a subject that failed to insert.
        item.setId(id);

        if(id > 0 && item.getConteudos() != null && item.getConteudos().size() > 0){
            for(int i =0; i < item.getConteudos().size(); i++){
                Conteudo conteudo = item.getConteudos().get(i);
                ContentValues valuesConteudo = new ContentValues();

                conteudo.setNome(conteudo.getNome().trim().replace(System.getProperty("line.separator"), ""));

                valuesConteudo.put("nome", conteudo.getNome());
                valuesConteudo.put("nome_order", UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudo.getNome()));
                valuesConteudo.put("cor", conteudo.getCor());
                // Links each content row to the subject id just assigned above.
                valuesConteudo.put("materia", item.getId());
                valuesConteudo.put("excluido", 0);
                valuesConteudo.put("sincronizado", 0);
                valuesConteudo.put("id_servidor", 0);

                // Inserting Row
                id = db.insert("tab_materia_conteudo", null, valuesConteudo);
                // A failed content insert stores -1 on that content and the loop continues with
                // the next one.
                conteudo.setId(id);
            }
        }
        return item;

    }

    public void Atualizar(Materia item){
        if(item == null) return;
        SQLiteDatabase db = null;
        try
        {
            // Checked before any database is opened, so finally sees db as null and skips cleanup.
            if(item.getId() == 0) return;

            db = getWritableDatabase();
            db.beginTransaction();

            this.Atualizar(item, db);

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
     * Rewrites the subject and replaces its content set. First every content of the subject is
     * soft-deleted, then each content in the item is revived or inserted. Example: stored contents
     * 1, 2 and 3, item listing content 1 and a new one with id 0. Content 1 ends with excluido 0,
     * contents 2 and 3 stay deleted, and a new row is inserted. Returns null and writes nothing
     * when the item is null or has id 0.
     */
    public Materia Atualizar(Materia excluirItem, SQLiteDatabase db){

        if(excluirItem == null || excluirItem.getId() == 0) return null;

        ContentValues upValues = new ContentValues();

        excluirItem.setNome(excluirItem.getNome().trim().replace(System.getProperty("line.separator"), ""));

        upValues.put("nome", excluirItem.getNome());
        upValues.put("nome_order", UtilitarioAplicacao.formatarStringSemAcentosLowerCase(excluirItem.getNome()));
        upValues.put("cor", excluirItem.getCor());
        upValues.put("excluido", 0);
        upValues.put("sincronizado", 0);

        String[] whereArgs = { String.valueOf(excluirItem.getId())};
        // The same whereArgs, holding the subject id, are reused for the content-table update
        // below, where they match the materia column.
        db.update("tab_materia", upValues, "id=?", whereArgs);

        ContentValues valuesConteudo = new ContentValues();
        valuesConteudo.put("excluido", 1);
        valuesConteudo.put("sincronizado", 0);

        // Marks all current contents as deleted. The loop below sets excluido back to 0 only for
        // contents still present in the item.
        db.update("tab_materia_conteudo", valuesConteudo, "materia=?", whereArgs);

        if(excluirItem.getConteudos() != null && excluirItem.getConteudos().size() > 0) {
            for (int i = 0; i < excluirItem.getConteudos().size(); i++) {
                Conteudo conteudo = excluirItem.getConteudos().get(i);
                ContentValues updateValuesConteudo = new ContentValues();

                conteudo.setNome(conteudo.getNome().trim().replace(System.getProperty("line.separator"), ""));

                updateValuesConteudo.put("nome", conteudo.getNome());
                updateValuesConteudo.put("nome_order", UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudo.getNome()));
                updateValuesConteudo.put("cor", conteudo.getCor());
                updateValuesConteudo.put("excluido", 0);
                updateValuesConteudo.put("sincronizado", 0);

                // Contents with a positive id are updated by id. Any other id, including 0 or the
                // -1 from a failed insert, is treated as new and inserted.
                if (conteudo.getId() > 0)
                    db.update("tab_materia_conteudo", updateValuesConteudo, "id=?", new String[]{String.valueOf(conteudo.getId())});
                else {
                    updateValuesConteudo.put("materia", excluirItem.getId());
                    updateValuesConteudo.put("id_servidor", 0);
                    // Inserting Row
                    long idConteudo = db.insert("tab_materia_conteudo", null, updateValuesConteudo);
                    conteudo.setId(idConteudo);
                }

            }
        }
        // Receives the same open database, after the content rows have been rewritten.
        new RevisaoDa(this.context).ExcluirConteudoDaRevisao(db, excluirItem);
        return excluirItem;

    }

    /**
     * Soft-deletes the subject together with its cycle, planning, activity and content rows. All
     * of it happens in one transaction, so a throw at any step rolls the whole deletion back. id
     * must not be null, because toString is called on it.
     */
    public void Excluir(Long id){
        SQLiteDatabase db = null;
        try {

            db = this.getWritableDatabase();
            db.beginTransaction();

            ContentValues updateValues = new ContentValues();

            updateValues.put("excluido", 1);
            updateValues.put("sincronizado", 0);

            String[] whereArgs = {id.toString()};

            RevisaoDa revisaoDa = new RevisaoDa(this.context);
            // Review cleanup runs first, on the same open database, before the rows it may depend
            // on are flagged.
            revisaoDa.ExcluirRevisaoPorMateria(db, null, id);

            db.update("tab_ciclo_estudos_materia", updateValues, "materia=?", whereArgs);
            db.update("tab_planejamento_materia", updateValues, "materia=?", whereArgs);
            db.update("tab_atividade", updateValues, "materia=?", whereArgs);
            db.update("tab_materia_conteudo", updateValues, "materia=?", whereArgs);
            db.update("tab_materia", updateValues, "id=?", whereArgs);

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
     * Returns all non-deleted subjects sorted by nome_order. Each one carries its total activity
     * time and its non-deleted contents, sorted by nome_order. Contents are loaded with one extra
     * query per subject.
     */
    public ArrayList<Materia> Listar(){
        SQLiteDatabase db = null;
        Cursor cursor = null, curs = null;
        ArrayList<Materia> lista = null;

        try
        {
            db = getReadableDatabase();
            db.beginTransaction();

            // The activity filter sits in the ON clause, so a subject with no live activity still
            // appears once, with a NULL sum.
            String sql = "select m.id materia_id, m.nome materia_nome, m.cor materia_cor, sum(a.duracao_segundos) duracao " +
                    "from tab_materia m " +
                    "LEFT OUTER JOIN tab_atividade a ON a.materia = m.id and a.excluido =0 " +
                    "where m.excluido = 0 " +
                    "group by materia_id, materia_nome, materia_cor " +
                    "order by m.nome_order ";

            cursor = db.rawQuery(sql, null);

            lista = new ArrayList<Materia>();

            while (cursor.moveToNext()) {

                Materia item = new Materia();

                item.setId(cursor.getInt(0));

                item.setNome(cursor.getString(1));

                item.setCor(cursor.getString(2));

                try {
                    // Any color parseColor rejects, including null, is replaced with a freshly
                    // generated color. The replacement is not written back, so it can differ on
                    // each read.
                    Color.parseColor(item.getCor());
                } catch (Exception e) {
                    item.setCor(UtilitarioAplicacao.gerarNovaCor());
                }

                // Converts the summed seconds to milliseconds, e.g. 90 s becomes 90000 ms.
                item.setDuracaoTotalMilisegundos(cursor.getLong(3) * 1000);

                lista.add(item);

                String[] columns = new String[]{"id", "nome", "cor"};
                String[] args = {String.valueOf(item.getId()), "0"};
                String orderBy = "nome_order";

                ArrayList<Conteudo> conteudos = new ArrayList<Conteudo>();

                curs = db.query("tab_materia_conteudo", columns, "materia=? and excluido =?", args, null, null, orderBy);

                while (curs.moveToNext()) {
                    Conteudo itemConteudo = new Conteudo();
                    itemConteudo.setId(curs.getInt(0));
                    itemConteudo.setNome(curs.getString(1));

                    itemConteudo.setCor(curs.getString(2));
                    try {
                        Color.parseColor(itemConteudo.getCor());
                    } catch (Exception e) {
                        itemConteudo.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }

                    conteudos.add(itemConteudo);

                }

                // Closed inside the loop because curs is reassigned for every subject; finally
                // only covers the last one.
                if (curs != null)
                    curs.close();

                item.setConteudos(conteudos);
            }
            db.setTransactionSuccessful();

        }finally {

            if(cursor != null)
                cursor.close();

            if(curs != null)
                curs.close();

            if(db != null){
                db.endTransaction();
                db.close();
            }
        }

        return lista;
    }

    /**
     * Ranks subjects by time studied, largest first, with ties broken by name. Each result pairs
     * the subject with its average activity duration. Subjects whose total is zero are left out.
     */
    public ArrayList<MateriaEstudada> ListarMaisEstudadas(ListaFiltro filtro) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<MateriaEstudada> listaMaisEstudadas = null;

        try
        {
            db = getReadableDatabase();
            db.beginTransaction();

            String sqlPrepared = "select m.id materia_id, m.nome materia_nome, m.cor materia_cor, " +
                    "sum(a.duracao_segundos) duracao, " +
                    "avg(a.duracao_segundos) media " +
                    "from tab_materia m " +
                    "LEFT OUTER JOIN tab_atividade a ON a.materia = m.id and a.excluido =0 " +
                    "where m.excluido = 0 ";

            ArrayList<String> preparedValues = new ArrayList<>();

            // The date conditions go in WHERE, not ON. A subject with no activity row in the range
            // therefore drops out entirely instead of appearing with a NULL total. Both bounds are
            // inclusive and compared in seconds.
            if(filtro != null) {
                if (filtro.getDataInicio() != null) {
                    sqlPrepared += " and a.data_segundos >= ? ";
                    preparedValues.add(String.valueOf(filtro.getDataInicio().inicio().getTotalEmSegundos()));
                }
                if (filtro.getDataFinal() != null) {
                    sqlPrepared += " and a.data_segundos <= ? ";
                    preparedValues.add(String.valueOf(filtro.getDataFinal().fim().getTotalEmSegundos()));
                }
            }

            sqlPrepared += " group by materia_id, materia_nome, materia_cor " +
                    "order by duracao desc, lower(m.nome_order) ";

            // The bind values were added in the same order as their placeholders were appended.
            cursor = db.rawQuery(sqlPrepared, preparedValues.toArray(new String[preparedValues.size()]));

            listaMaisEstudadas = new ArrayList<>();
            long durMedia;
            Materia materiaItem;

            while (cursor.moveToNext()) {

                materiaItem = new Materia();

                materiaItem.setDuracaoTotalMilisegundos(cursor.getLong(3) * 1000);

                // Ordered by total duration, so the remaining rows were never studied
                if(materiaItem.getDuracaoTotalMilisegundos() == 0) {
                    break;
                }

                materiaItem.setId(cursor.getInt(0));

                materiaItem.setNome(cursor.getString(1));
                materiaItem.setCor(cursor.getString(2));

                try {
                    Color.parseColor(materiaItem.getCor());
                }catch (Exception e){
                    materiaItem.setCor(UtilitarioAplicacao.gerarNovaCor());
                }

                // Average seconds per activity, read as a long and scaled to milliseconds.
                // Example: activities of 600 s and 1200 s give duracao 1800 (1800000 ms) and media
                // 900 (900000 ms).
                durMedia = cursor.getLong(4)*1000;

                listaMaisEstudadas.add(new MateriaEstudada(materiaItem, durMedia));

            }

            db.setTransactionSuccessful();

        }finally {

            if(cursor != null)
                cursor.close();

            if(db != null){
                db.endTransaction();
                db.close();
            }
        }

        return listaMaisEstudadas;
    }

    /**
     * Counts non-deleted subjects whose name equals value, ignoring case, excluding the row with
     * idAtual. Pass the current id when editing so the subject does not match itself, or 0 for a
     * new one. Runs without a transaction.
     */
    public int BuscarQuantidadeNomeMateria(String value, long idAtual){
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getReadableDatabase();
            String sql = "select  * from tab_materia where lower(nome) = lower(?) and id != ? and excluido = ?";

            // Applies the same trim and line-separator removal as the save methods, so the text
            // compared matches what would be stored.
            String[] args = {value.trim().replace(System.getProperty("line.separator"), ""), String.valueOf(idAtual), "0"};
            cursor = db.rawQuery(sql, args);
            return cursor.getCount();
        }finally {
            if(cursor != null)
                cursor.close();

            if(db != null)
                db.close();
        }

    }

    /**
     * Returns the non-deleted subject with the given id, with its non-deleted contents attached,
     * or null if none matches.
     */
    public Materia Obter(long id){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Materia item = null;

        try
        {
            db = getReadableDatabase();
            db.beginTransaction();

            String[] columns = new String[]{"id","nome", "cor"};
            // The args are reused for the content query, where the first value matches the materia
            // column instead of id.
            String[] args = {String.valueOf(id), "0"};

            cursor = db.query("tab_materia", columns, "id=? and excluido = ?", args, null, null, null);

            if(cursor.moveToNext()){

                item = new Materia();

                item.setId(cursor.getInt(0));
                item.setNome(cursor.getString(1));
                item.setCor(cursor.getString(2));
                try {
                    Color.parseColor(item.getCor());
                }catch (Exception e){
                    item.setCor(UtilitarioAplicacao.gerarNovaCor());
                }

            }

            // Closed here because cursor is reassigned for the content query; finally closes
            // whichever cursor is current.
            if (cursor != null)
                cursor.close();

            if(item != null){

                ArrayList<Conteudo> conteudos =  new ArrayList<Conteudo>();
                cursor = db.query("tab_materia_conteudo", columns, "materia=? and excluido =?", args, null, null, null);

                while(cursor.moveToNext()) {
                    Conteudo itemConteudo = new Conteudo();

                    itemConteudo.setId(cursor.getInt(0));
                    itemConteudo.setNome(cursor.getString(1));

                    itemConteudo.setCor(cursor.getString(2));
                    try {
                        Color.parseColor(itemConteudo.getCor());
                    }catch (Exception e){
                        itemConteudo.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }

                    conteudos.add(itemConteudo);

                }

                item.setConteudos(conteudos);
            }

            db.setTransactionSuccessful();

        }finally {

            if(cursor != null)
                cursor.close();

            if(db != null){
                db.endTransaction();
                db.close();
            }
        }

        return item;
    }

}

/*
 * Reads and writes scheduled reviews in SQLite: each review is one `tab_revisao` row with ordered
 * child rows in `tab_revisao_agendada`, joined to `tab_materia` and `tab_materia_conteudo` when
 * read. Methods that take no `SQLiteDatabase` open their own connection from the base class and
 * close it in `finally`. Methods that take a `SQLiteDatabase` use the caller's connection and
 * transaction and leave it open, so a caller can combine several of them in one commit. Deletes
 * are soft: rows get `excluido = 1`, and every write sets `sincronizado = 0` to flag the row for
 * sync. Dates are stored as ISO 8601 strings and compared through SQLite `date()` against
 * `yyyy-MM-dd` arguments.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltroRevisao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;
import com.velreno.aprovado.models.entities.RevisaoAgendadaItemLista;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Classe DA das revisões agendadas
 */

public class RevisaoDa extends _AprovadoDa {

    /**
     * Kept so that `MateriaDa` instances can be created on demand and so that colour resources can
     * be read when a stored colour is empty.
     */
    private final Context context;

    public RevisaoDa (Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Saves a new review and its scheduled dates in one transaction on a connection it opens and
     * closes itself. Returns the new review id, or 0 when `revisao` is null or its subject has
     * neither an id nor a name.
     */
    public long Novo(Revisao revisao){
        long nResultado = 0;
        if (revisao != null){
            SQLiteDatabase db = null;
            try{
                // Same subject check as the two-argument `Novo`, repeated here so no connection is
                // opened for input that would be rejected anyway.
                if (revisao.getMateria() != null && (revisao.getMateria().getId()!= 0
                        || (revisao.getMateria().getNome() != null && revisao.getMateria().getNome().length() != 0))){
                    db = getWritableDatabase();
                    // All inserts made by the inner `Novo`, including a new subject or content,
                    // belong to this transaction. If anything throws before
                    // `setTransactionSuccessful`, `endTransaction` rolls all of them back.
                    db.beginTransaction();
                    nResultado = Novo(db, revisao);
                    db.setTransactionSuccessful();
                    // The inner `Novo` stores the inserted id on the object, so the value is read
                    // back from there.
                    nResultado = revisao.getId();
                }
            }finally{
                // `db` is null only when validation failed before a connection was opened, so
                // there is nothing to end or close.
                if (db != null){
                    db.endTransaction();
                    db.close();
                }
            }
        }

        return nResultado;
    }

    /**
     * Inserts the review and its scheduled rows on the caller's connection without starting a
     * transaction. It first saves a subject or content that does not exist yet, so that their ids
     * can be written. It sets the generated ids on the review and on each scheduled item, and
     * returns the review id. Returns 0 when the subject check fails. The review type must be
     * non-null, because it is compared with `equals`.
     */
    public long Novo(SQLiteDatabase db, Revisao revisao){
        long nResultado = 0;
        if (revisao != null && revisao.getMateria() != null && (revisao.getMateria().getId() != 0
                || (revisao.getMateria().getNome() != null && revisao.getMateria().getNome().length() != 0))){
            ContentValues reg = new ContentValues();
            int i, j;
            RevisaoAgendadaData ra;

            // verifica se é uma atividade nova, e salvo as matérias e conteúdos necessários.
            Revisao rev = VerificaSalvaNovaMateriaEConteudo(revisao, db);

            // The helper has already filled in the subject id at this point, even when the subject
            // was typed in as a new name.
            reg.put("materia", rev.getMateria().getId());
            // A review without content is stored with content id 0, not NULL. The content-clearing
            // and join code elsewhere in this class relies on 0.
            reg.put("conteudo", (rev.getConteudo() != null) ? rev.getConteudo().getId() : 0L);
            reg.put("anotacoes", rev.getAnotacoes());
            reg.put("atividade_raiz", rev.getIdAtividadeRaiz());
            // A null activity date is stored as NULL. `Obter` checks `isNull` before it converts
            // the value back.
            reg.put("data_atividade_iso", (rev.getDataAtividade() != null) ? UtilitarioAplicacao.converterDateParaISO8601(rev.getDataAtividade()) : null);
            reg.put("tipo_revisao", rev.getTipoRevisao());
            reg.put("excluido", 0);
            reg.put("sincronizado", 0);
            reg.put("id_servidor", 0);
            reg.put("quantidade_rev_semanal", rev.getQuantidadeRevisaoSemana());
            reg.put("intervalo_rev_semanal", rev.getIntervaloSemana());

            // Only periodic and weekly reviews keep a day list, joined with commas, so [1, 3, 7]
            // is stored as "1,3,7". Any other type stores an empty string. Periodic reviews take
            // the list from `getDiasDefinidos` and weekly reviews from `getDiasSemanaDefinidos`.
            String sDiasDefinidos = "";
            if (rev.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)){
                for (i = 0; i < rev.getDiasDefinidos().size(); i++){
                    if (i != 0) sDiasDefinidos += ",";
                    sDiasDefinidos += String.valueOf(rev.getDiasDefinidos().get(i));
                }
            }else{
                if (rev.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_SEMANAL)){
                    for (i = 0; i < rev.getDiasSemanaDefinidos().size(); i++){
                        if (i != 0) sDiasDefinidos += ",";
                        sDiasDefinidos += String.valueOf(rev.getDiasSemanaDefinidos().get(i));
                    }
                }
            }

            reg.put("dias_definidos", sDiasDefinidos);

            // `SQLiteDatabase.insert` returns -1 on failure, so the check below skips the child
            // rows when the parent row was not created.
            long idItem = db.insert("tab_revisao", null, reg);
            rev.setId(idItem);

            if (idItem > 0){
                if (rev.getRevisoesAgendadas() != null && rev.getRevisoesAgendadas().size() > 0){
                    // salva todas as revisões agendadas
                    i = 0;
                    // `i` counts only non-null items, so sequences have no gaps. For the list [a,
                    // null, b], a gets sequence 1 and b gets sequence 2. Other methods order by
                    // `sequencia` to find the next pending review.
                    for(j = 0; j < rev.getRevisoesAgendadas().size(); j++){
                        ra = rev.getRevisoesAgendadas().get(j);
                        if (ra != null) {
                            i++;
                            // The same `ContentValues` is reused for each child row. Clearing it
                            // drops the parent's columns, which would not match
                            // `tab_revisao_agendada`.
                            reg.clear();
                            reg.put("data_agendamento_iso", (ra.getDataAgendada() != null) ? UtilitarioAplicacao.converterDateParaISO8601(ra.getDataAgendada()) : null);
                            reg.put("dia_definido", ra.getDiaDefinido());
                            reg.put("sequencia", i);
                            reg.put("excluido", 0);
                            reg.put("sincronizado", 0);
                            reg.put("id_servidor", 0);
                            reg.put("revisao", rev.getId());
                            reg.put("situacao", ra.getSituacao());

                            // Each scheduled item gets its own generated id, so the caller's
                            // objects can be updated later without a reload.
                            ra.setId(db.insert("tab_revisao_agendada", null, reg));
                        }
                    }
                }
            }

            // This is -1 if the parent insert failed, because `setId(idItem)` ran first.
            nResultado = rev.getId();
        }
        return nResultado;
    }

    /**
     * Changes and returns the same `Revisao` instance. It reuses an existing content with a
     * matching name, and otherwise saves a new subject or a new content through `MateriaDa` on the
     * given connection. It then copies the generated ids back. When the subject or content id is
     * 0, the name must be non-null, because it is trimmed. The subject's content list must be
     * non-null whenever new content is given.
     */
    private Revisao VerificaSalvaNovaMateriaEConteudo(Revisao revisao, SQLiteDatabase db){
        boolean boConteudoExiste = false;
        int i;
        Materia mat = null;
        Revisao rev = revisao;
        Conteudo conteudo, cont_temp;

        // verifica se já existe um conteúdo com o mesmo nome.
        conteudo = rev.getConteudo();
        // Only unsaved content with a non-blank name is matched. Content that already has an id is
        // kept as it is.
        if(conteudo != null && (rev.getConteudo().getId() == 0) && (rev.getConteudo().getNome().trim().length() > 0)){
            String sNomeCompara = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(rev.getConteudo().getNome());

            // The match ignores accents and case. Typing "Função" when the subject already has
            // "funcao" reuses the stored content instead of creating a duplicate.
            for(i = 0; i < rev.getMateria().getConteudos().size(); i++){
                cont_temp = rev.getMateria().getConteudos().get(i);
                String sNomeTemp = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(cont_temp.getNome());
                if (sNomeTemp.equals(sNomeCompara)){
                    boConteudoExiste = true;
                    rev.setConteudo(cont_temp);
                    break;
                }
            }

            // New content is added to the subject's list so that the `MateriaDa` save below
            // persists it along with the subject.
            if (!boConteudoExiste){
                // não existe este conteúdo, incluí o conteúdo para que seja salvo
                rev.getMateria().getConteudos().add(rev.getConteudo());
            }
        }

        // A subject without an id but with a name is inserted together with its contents,
        // including any content just appended.
        if(rev.getMateria().getId() == 0 && rev.getMateria().getNome().trim().length() > 0){
            // seta para salvar a matéria também
            mat = new MateriaDa(context).Novo(rev.getMateria(), db);
        }else{
            // For an existing subject, only new content needs saving. The subject is updated so
            // that its content list, with the appended item, is written.
            if(rev.getConteudo() != null && (rev.getConteudo().getId() == 0) && (rev.getConteudo().getNome().trim().length() > 0)){
                // como não estamos salvando uma matéria nova e está com conteúdo vazio, deve atualizar a mesma, para salvar o conteúdo.
                mat = new MateriaDa(context).Atualizar(rev.getMateria(), db);
            }
        }

        // `mat` is null when nothing was saved, and then the ids already on `rev` are used as they
        // are.
        if (mat != null){
            rev.getMateria().setId(mat.getId());
            if(rev.getConteudo() != null && (rev.getConteudo().getId() == 0) && (rev.getConteudo().getNome().trim().length() > 0)) {
                // o conteúdo foi salvo, procura pelo id na lista de conteúdos.
                for (i = 0; i < mat.getConteudos().size(); i++) {
                    // This lookup uses exact name equality, not the accent-free comparison above.
                    // It finds the item appended from `rev.getConteudo()`, whose name is
                    // unchanged.
                    if (mat.getConteudos().get(i).getNome().equals(rev.getConteudo().getNome())) {
                        rev.getConteudo().setId(mat.getConteudos().get(i).getId());
                        break;
                    }
                }
            }
        }

        return rev;
    }

    /**
     * Soft-deletes a review and all of its scheduled rows by id, with no transaction, and flags
     * them for sync. `id` must be non-null, because `toString` is called on it.
     */
    public void Excluir(Long id){
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            ContentValues reg = new ContentValues();
            reg.put("excluido", 1);
            reg.put("sincronizado", 0);

            String[] whereArgs = {id.toString()};
            // The same argument array serves both updates: it matches children by `revisao` and
            // the parent by `id`.
            db.update("tab_revisao_agendada", reg, "revisao=?", whereArgs);
            db.update("tab_revisao", reg, "id=?", whereArgs);
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Returns one list item per scheduled row that is not deleted and whose subject is not
     * deleted. The filter's situation decides which date column is read, filtered and sorted: the
     * completion date for completed rows, the scheduled date otherwise. The result is never null
     * once the query runs, and is empty when no rows match.
     */
    public ArrayList<RevisaoAgendadaItemLista> Listar(ListaFiltroRevisao filtro, Boolean boOrdemCrescente) {
        Cursor cursor = null;  // cursor para leitura de dados
        SQLiteDatabase db = null;
        ArrayList<RevisaoAgendadaItemLista> revisoes = null;
        RevisaoAgendadaItemLista revisao;
        String sSql;
        Materia mat;
        Conteudo cont;

        try {
            // Database para leitura + ABERTURA DE CONEXÃO
            db = getReadableDatabase();

            // Column 3 is a completion date or a scheduled date depending on the situation. The
            // reader below always treats it as "the date" of the item. The LEFT OUTER JOIN keeps
            // reviews whose content was removed or never set.
            sSql = new StringBuilder()
                    .append("select a.id, r.id id_revisao, r.tipo_revisao, ")
                    .append((filtro.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA)) ? " a.data_conclusao_iso, " : " a.data_agendamento_iso, ")
                    .append(" r.materia materia_id, m.nome materia_nome, m.cor materia_cor, ")
                    .append(" r.conteudo conteudo_id, c.nome conteudo_nome, c.cor conteudo_cor, ")
                    .append(" r.anotacoes, ")
                    .append(" r.dias_definidos, a.sequencia, a.dia_definido ")
                    .append(" from tab_revisao_agendada a, tab_revisao r, tab_materia m ")
                    .append(" LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and r.conteudo = c.id and c.excluido = 0 ")
                    .append(" where r.id = a.revisao and r.materia = m.id and m.excluido = 0 and a.excluido = 0 ")
                    .toString();

            // Arguments are appended in the same order as their `?` placeholders are appended to
            // `sSql`, and the limit goes last. Adding a condition in a different order would bind
            // values to the wrong placeholders.
            ArrayList<String> whereArgs = new ArrayList<>();
            Date dt;

            if (filtro != null) {
                // With both dates, the query uses an inclusive range. A filter from 2 to 5 keeps
                // rows dated 2, 3, 4 and 5, because `date()` drops the time part.
                if (filtro.getDataInicio() != null && filtro.getDataFinal() != null){
                    // verifica o período informado para filtrar as revisões
                    if (filtro.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA)){
                        sSql += " and date(a.data_conclusao_iso) BETWEEN ? and ? ";
                    }else{
                        sSql += " and date(a.data_agendamento_iso) BETWEEN ? and ? ";
                    }
                    whereArgs.add(filtro.getDataInicio().formatado("yyyy-MM-dd"));
                    whereArgs.add(filtro.getDataFinal().formatado("yyyy-MM-dd"));
                }else{
                    // verifica se foi informado apenas data inicial, final, ou sem data definido.
                    if (filtro.getDataInicio() != null) {
                        // Only a start date is set, so the query keeps that day and every later
                        // day.
                        if(filtro.getDataFinal() == null){
                            sSql += ((filtro.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA)) ? " and date(a.data_conclusao_iso) >= ? " : " and date(a.data_agendamento_iso) >= ? ");
                        }else {
                            sSql += ((filtro.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA)) ? " and date(a.data_conclusao_iso) = ? " : " and date(a.data_agendamento_iso) = ? ");
                        }
                        whereArgs.add(filtro.getDataInicio().formatado("yyyy-MM-dd"));
                    }
                    if (filtro.getDataFinal() != null){
                        // Only an end date is set, so the query keeps that day and every earlier
                        // day.
                        if(filtro.getDataInicio() == null){
                            sSql += ((filtro.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA)) ? " and date(a.data_conclusao_iso) <= ? " : " and date(a.data_agendamento_iso) <= ? ");
                        }else {
                            sSql += ((!filtro.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA)) ? " and date(a.data_agendamento_iso) = ? " : " and date(a.data_conclusao_iso) = ? ");
                        }
                        whereArgs.add(filtro.getDataFinal().formatado("yyyy-MM-dd"));
                    }
                }

                // A subject or content id of 0 or less means "any", so the condition is left out.
                if (filtro.getMateria() != null && filtro.getMateria().getId() > 0){
                    sSql += " and r.materia = ? ";
                    whereArgs.add(String.valueOf(filtro.getMateria().getId()));
                }

                if (filtro.getConteudo() != null && filtro.getConteudo().getId() > 0){
                    sSql += " and r.conteudo = ? ";
                    whereArgs.add(String.valueOf(filtro.getConteudo().getId()));
                }

                // The situation is always part of the query, so one call returns pending,
                // completed or ignored rows, never a mix.
                sSql += " and a.situacao = ? ";
                whereArgs.add(filtro.getSituacao());
            }

            // Rows on the same day are ordered by time, and then by the subject's ordering name in
            // lower case.
            if (filtro.getSituacao().equals(AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA)){
                // ordena pela data de conclusão
                if (boOrdemCrescente){
                    sSql += " order by date(a.data_conclusao_iso), time(a.data_conclusao_iso), lower(m.nome_order)";
                }else{
                    sSql += " order by date(a.data_conclusao_iso) desc, time(a.data_conclusao_iso) desc, lower(m.nome_order)";
                }
            }else{
                // ordena pela data agendada
                if (boOrdemCrescente){
                    sSql += " order by date(a.data_agendamento_iso), time(a.data_agendamento_iso), lower(m.nome_order)";
                }else{
                    sSql += " order by date(a.data_agendamento_iso) desc, time(a.data_agendamento_iso) desc, lower(m.nome_order)";
                }
            }
            // A limit of 0 or less returns every matching row.
            if (filtro.getLimite() > 0){
                sSql += " limit ? ";
                whereArgs.add(String.valueOf(filtro.getLimite()));
            }

            // Executa o SQL
            cursor = db.rawQuery(sSql, whereArgs.toArray(new String[whereArgs.size()]));

            // Pega ArrayList
            revisoes = new ArrayList<>();
            // Column positions follow the select list above, so changing that list means
            // renumbering these reads.
            while(cursor.moveToNext()) {
                revisao = new RevisaoAgendadaItemLista();
                revisao.setId(cursor.getInt(0));
                revisao.setRevisaoId(cursor.getInt(1));
                revisao.setTipoRevisao(cursor.getString(2));
                if (!cursor.isNull(3)) {
                    dt = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(3));
                    revisao.setData(new DataCalendario(dt));
                }

                mat = new Materia(cursor.getInt(4));
                mat.setNome(cursor.getString(5));
                mat.setCor(cursor.getString(6));
                // When no colour is stored, the fallback resource colour is used. `getColor`
                // returns ARGB, so a hex string such as "ff336699" loses its alpha pair and
                // becomes "#336699".
                if (mat.getCor() == null || mat.getCor().length() == 0){
                    String hex = Integer.toHexString(context.getResources().getColor(R.color.itemNaoDefinido));
                    hex = "#" + hex.substring(2, hex.length());
                    mat.setCor(hex);
                }else{
                    try{
                        // This only validates the colour. A stored value that `Color.parseColor`
                        // rejects is replaced by a generated colour, only in memory, not in the
                        // table.
                        Color.parseColor(mat.getCor());
                    }catch (Exception ee) {
                        // se ocorrer uma exceção é porque a cor não está em um formato válido, portanto, gere uma nova cor
                        mat.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }
                }
                revisao.setMateria(mat);

                revisao.setConteudo(new Conteudo());
                cont = new Conteudo(cursor.getInt(7));
                cont.setNome(cursor.getString(8));
                cont.setCor(cursor.getString(9));
                if (cont.getCor() == null || cont.getCor().length() == 0){
                    String hex = Integer.toHexString(context.getResources().getColor(R.color.itemNaoDefinido));
                    hex = "#" + hex.substring(2, hex.length());
                    cont.setCor(hex);
                }else{
                    try{
                        Color.parseColor(cont.getCor());
                    }catch (Exception ee) {
                        // se ocorrer uma exceção é porque a cor não está em um formato válido, portanto, gere uma nova cor
                        cont.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }
                }
                revisao.setConteudo(cont);

                revisao.setAnotacoes(cursor.getString(10));
                // The comma list is parsed leniently. "1, 3,x" gives [1, 3], because segments are
                // trimmed and unparseable segments are skipped. The date is then set again from
                // column 3.
                if (!cursor.isNull(11)) {
                    String strLista = cursor.getString(11);
                    String[] seguimentosLista =  strLista.split(",");
                    ArrayList<Integer> lista = new ArrayList<>();
                    if (strLista != null){
                        for (int i = 0; i < seguimentosLista.length; i++) {
                            try {
                                lista.add(Integer.parseInt(seguimentosLista[i].trim()));
                            } catch (Exception ee) {
                                // erro ao converter
                            }
                        }
                    }
                    revisao.setDiasDefinidos(lista);
                    dt = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(3));
                    revisao.setData(new DataCalendario(dt));

                }
                // Sequence and defined day are optional. `setDiaDefinido` receives the context, so
                // it can resolve resources.
                if (!cursor.isNull(12)) {
                    revisao.setSequencia(cursor.getInt(12));
                }
                if (!cursor.isNull(13)) {
                    revisao.setDiaDefinido(cursor.getInt(13), context);
                }

                revisoes.add(revisao);
            }
        } finally {
            // sempre fecha o cursor em um try..finally!!!
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return revisoes;
    }

    /**
     * Same as the four-argument overload with no filter. When `idRevisao` is 0 or less, the bulk
     * path then applies to pending rows of every review.
     */
    public void IgnorarRevisao(long idRevisao, boolean boSomenteRevisoesAtrasadas, boolean boSomenteProximaRevisao){
        IgnorarRevisao(idRevisao, boSomenteRevisoesAtrasadas, boSomenteProximaRevisao, null);
    }

    /**
     * Marks pending scheduled rows as ignored, stamps the current time as their completion date,
     * and flags them for sync, all in one transaction. It either ignores only the next pending row
     * of one review, or bulk-ignores rows selected by overdue status, review id, or the filter's
     * subject and content.
     */
    public void IgnorarRevisao(long idRevisao, boolean boSomenteRevisoesAtrasadas, boolean boSomenteProximaRevisao, ListaFiltroRevisao filtro){
        Cursor cursor = null;  // cursor para leitura de dados
        SQLiteDatabase db = null;
        long idAgendada;
        String sWhere;
        int nCont = 0;

        try {
            // Database para escrita + ABERTURA DE CONEXÃO
            db = getWritableDatabase();
            db.beginTransaction();

            // One timestamp is used for both the stored completion date and the overdue cutoff, so
            // every row updated in this call gets the same value.
            DataCalendario dtAtual = new DataCalendario(Calendar.getInstance());

            ContentValues valoresAgenda = new ContentValues();
            valoresAgenda.put("situacao", AprovadoConfiguracao.REVISAO_SITUACAO_IGNORADA);
            valoresAgenda.put("data_conclusao_iso", UtilitarioAplicacao.converterDateParaISO8601(dtAtual));
            valoresAgenda.put("sincronizado", 0);

            // The pending row with the lowest sequence is the next review. `limit 1` makes the
            // loop run at most once.
            if (boSomenteProximaRevisao){
                // cursor de leitura -> retorna um cursor de valores
                cursor = db.rawQuery("select id from tab_revisao_agendada where revisao = ? and situacao = ? order by sequencia limit 1 ",
                        new String[]{String.valueOf(idRevisao), AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE});

                while (cursor.moveToNext()) {
                    idAgendada  = cursor.getInt(0);
                    if (idAgendada  > 0){
                        db.update("tab_revisao_agendada", valoresAgenda, "id=?", new String[]{String.valueOf(idAgendada)});
                        nCont++;
                        break;
                    }
                }
                // The transaction is committed only when a row was updated. Otherwise
                // `endTransaction` discards it, which changes nothing.
                if (nCont > 0){
                    // ignorou pelo menos uma revisão
                    db.setTransactionSuccessful();
                }
            }else {
                // By default every pending row is a candidate, and the conditions below narrow the
                // set.
                sWhere = " situacao = ? ";
                ArrayList<String> whereArgs = new ArrayList<>();
                whereArgs.add(AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE);

                if (boSomenteRevisoesAtrasadas) {
                    // Overdue means scheduled strictly before today. A row scheduled for today
                    // stays pending.
                    sWhere = " situacao = ?  and date(data_agendamento_iso) < ? ";
                    whereArgs.add(dtAtual.formatado("yyyy-MM-dd"));
                }

                // A positive review id takes precedence, and the filter is then ignored.
                if (idRevisao > 0) {
                    sWhere += " and revisao = ? ";
                    whereArgs.add(String.valueOf(idRevisao));
                }else{
                    // The subject argument is added before the content argument, matching the
                    // order of the two placeholders in the subquery.
                    if (filtro != null && filtro.getMateria() != null && filtro.getMateria().getId() > 0){
                        whereArgs.add(String.valueOf(filtro.getMateria().getId()));
                        if (filtro.getConteudo() != null && filtro.getConteudo().getId() > 0){
                            sWhere += " and revisao in (select id from tab_revisao where materia = ? and conteudo = ?) ";
                            whereArgs.add(String.valueOf(filtro.getConteudo().getId()));
                        }else{
                            sWhere += " and revisao in (select id from tab_revisao where materia = ?) ";
                        }
                    }
                }

                // Bulk mode commits even when no row matched.
                db.update("tab_revisao_agendada", valoresAgenda, sWhere, whereArgs.toArray(new String[whereArgs.size()]));
                db.setTransactionSuccessful();
            }
        } finally {
            // sempre fecha o cursor em um try..finally!!!
            if (cursor != null) cursor.close();
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Loads one review that is not deleted, with its subject, content and ordered scheduled rows.
     * Returns null when the id does not exist, or when the review or its subject is soft-deleted.
     * It runs two queries inside one transaction on the same connection, so both read the same
     * state.
     */
    public Revisao Obter(long idRevisao){
        Revisao revisao = null;
        Object objLock = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<RevisaoAgendadaData> revisoesAgendadas;
        RevisaoAgendadaData revAgendada;

        try {
            // Database para leitura + ABERTURA DE CONEXÃO
            db = getReadableDatabase();
            // The transaction has no writes to commit. It keeps the review row and its child rows
            // consistent between the two reads.
            db.beginTransaction();
            Date dt;

            String[] whereArgs = {String.valueOf(idRevisao)};
            // cursor de leitura -> retorna um cursor de valores
            cursor = db.rawQuery(" select r.id, r.materia materia_id, m.nome materia_nome, m.cor materia_cor, "
                    + " r.conteudo conteudo_id, c.nome conteudo_nome, c.cor conteudo_cor, "
                    + " r.anotacoes, r.data_atividade_iso, r.tipo_revisao, "
                    + " r.dias_definidos, r.quantidade_rev_semanal, r.intervalo_rev_semanal, r.atividade_raiz "
                    + " from tab_revisao r, tab_materia m "
                    + " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and r.conteudo = c.id and c.excluido = 0 "
                    + " where r.materia = m.id and m.excluido = 0 and r.excluido = 0 "
                    + " and r.id = ? ", whereArgs);

            // The id is the primary key, so at most one row is read.
            if(cursor.moveToNext()) {
                revisao = new Revisao();
                // Set only when the review was found. The second query runs only then, so a
                // missing review returns null instead of an object with an empty list.
                objLock = revisao;
                // id reg. atividade.
                revisao.setId(cursor.getInt(0));

                // matéria
                Materia mat = new Materia();
                mat.setId(cursor.getInt(1));
                mat.setNome(cursor.getString(2));
                mat.setCor(cursor.getString(3));
                // Same colour fallback as in `Listar`: use the resource colour when empty, and a
                // generated colour when `Color.parseColor` rejects the value.
                if (mat.getCor() == null || mat.getCor().length() == 0){
                    String hex = Integer.toHexString(context.getResources().getColor(R.color.itemNaoDefinido));
                    hex = "#" + hex.substring(2, hex.length());
                    mat.setCor(hex);
                }else{
                    try{
                        Color.parseColor(mat.getCor());
                    }catch (Exception ee) {
                        // se ocorrer uma exceção é porque a cor não está em um formato válido, portanto, gere uma nova cor
                        mat.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }
                }
                revisao.setMateria(mat);

                // conteúdo
                Conteudo cont = new Conteudo();
                cont.setId(cursor.getInt(4));
                cont.setNome(cursor.getString(5));
                cont.setCor(cursor.getString(6));
                if (cont.getCor() == null || cont.getCor().length() == 0){
                    String hex = Integer.toHexString(context.getResources().getColor(R.color.itemNaoDefinido));
                    hex = "#" + hex.substring(2, hex.length());
                    cont.setCor(hex);
                }else{
                    try{
                        Color.parseColor(cont.getCor());
                    }catch (Exception ee) {
                        // se ocorrer uma exceção é porque a cor não está em um formato válido, portanto, gere uma nova cor
                        cont.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }
                }
                revisao.setConteudo(cont);

                // anotações
                revisao.setAnotacoes(cursor.getString(7));

                // data atividade
                if (!cursor.isNull(8)) {
                    dt = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(8));
                    revisao.setDataAtividade(new DataCalendario(dt));
                }

                // tipo revisão
                revisao.setTipoRevisao(cursor.getString(9));

                // dias definidos
                String[] seguimentosLista =  cursor.getString(10).split(",");
                // An empty day list, as stored for non-periodic types, splits into [""].
                // `parseInt` then fails on that segment and it is skipped, so the result is an
                // empty list.
                ArrayList<Integer> lista = new ArrayList<>();
                for (int i = 0; i < seguimentosLista.length; i++) {
                    try {
                        lista.add(Integer.parseInt(seguimentosLista[i].trim()));
                    } catch (Exception ee) {
                        // erro ao converter
                    }
                }
                revisao.setDiasDefinidos(lista);

                // quantidade revisão semanal
                if (!cursor.isNull(11)) {
                    revisao.setQuantidadeRevisaoSemana(cursor.getInt(11));
                }
                // intervalo semanal
                if (!cursor.isNull(12)) {
                    revisao.setIntervaloSemana(cursor.getInt(12));
                }
                // id da atividade raiz relacionado com a revisão
                if (!cursor.isNull(13)) {
                    revisao.setIdAtividadeRaiz(cursor.getInt(13));
                }
            }

            // The first cursor is closed before the variable is reused. Otherwise only the second
            // cursor would be closed in `finally`.
            if (cursor != null){
                cursor.close();
            }

            // obtém as revisões agendadas
            revisoesAgendadas = new ArrayList<>();
            // The same `whereArgs` holding the review id is bound to `a.revisao`.
            if (objLock != null){
                // o cursor de leitura -> retorna um cursor de valores
                cursor = db.rawQuery("select a.id, a.data_agendamento_iso, a.sequencia, a.dia_definido, a.situacao,  a.data_conclusao_iso from tab_revisao_agendada a where a.excluido = 0 and  a.revisao = ? order by a.sequencia ",
                        whereArgs);

                // Rows arrive in `sequencia` order. Callers can treat list position as review
                // order.
                while(cursor.moveToNext()) {
                    revAgendada = new RevisaoAgendadaData();
                    // The parent's type is copied to each scheduled item, because
                    // `tab_revisao_agendada` has no type column.
                    revAgendada.setTipoRevisao(revisao.getTipoRevisao());

                    revAgendada.setId(cursor.getInt(0));

                    // data agendamento
                    if (!cursor.isNull(1) && cursor.getString(1).trim().length() > 0) {
                        dt = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(1));
                        revAgendada.setDataAgendada(new DataCalendario(dt));
                    }

                    if (!cursor.isNull(2)) {
                        revAgendada.setSequencia(cursor.getInt(2));
                    }
                    if (!cursor.isNull(3)) {
                        revAgendada.setDiaDefinido(cursor.getInt(3), context);
                    }
                    revAgendada.setSituacao(cursor.getString(4));

                    // data de conclusão da revisão agendada
                    if (!cursor.isNull(5) && cursor.getString(5).trim().length() > 0) {
                        dt = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(5));
                        // A completion date is set only when the ISO text converted to a non-null
                        // `Date`.
                        if (dt != null && String.valueOf(dt).trim().length() > 0){
                            revAgendada.setDataConclusao(new DataCalendario(dt));
                        }
                    }

                    // adiciona a revisão agendada carregada na lista
                    revisoesAgendadas.add(revAgendada);
                }
                // carrega as revisões agendadas
                revisao.setRevisoesAgendadas(revisoesAgendadas);
            }
            // Reached only when both reads finished. On an exception, `endTransaction` runs
            // without success.
            db.setTransactionSuccessful();
        } finally {
            // sempre fecha o cursor em um try..finally!!!
            if (cursor != null) cursor.close();
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return revisao;
    }

    /** retorna as revisões agendadas sem os dados da revisão */
    public ArrayList<RevisaoAgendadaData> ObterRevisoesAgendadas(long idRevisao, String strTipoRevisao) {
        // Reads the same scheduled-row columns as `Obter` without loading the parent. The caller
        // supplies the review type that is stamped on each item.
        Cursor cursor = null;  // cursor para leitura de dados
        SQLiteDatabase db = null;
        ArrayList<RevisaoAgendadaData> revisoesAgendadas = null;
        RevisaoAgendadaData revAgendada;

        try {
            // Database para leitura + ABERTURA DE CONEXÃO
            db = getReadableDatabase();
            Date dt;

            // Returns null for an id of 0 or less, and a list, possibly empty, otherwise.
            if (idRevisao > 0) {
                //cursor de leitura -> retorna um cursor de valores
                revisoesAgendadas = new ArrayList<>();
                cursor = db.rawQuery("select a.id, a.data_agendamento_iso, a.sequencia, a.dia_definido, a.situacao,  a.data_conclusao_iso from tab_revisao_agendada a where a.excluido = 0 and  a.revisao = ? order by a.sequencia ",
                        new String[]{String.valueOf(idRevisao)});

                while (cursor.moveToNext()) {
                    revAgendada = new RevisaoAgendadaData();
                    // The type comes from the argument and is not read from `tab_revisao`, so it
                    // must match the parent's type.
                    revAgendada.setTipoRevisao(strTipoRevisao);

                    revAgendada.setId(cursor.getInt(0));

                    // data agendamento
                    if (!cursor.isNull(1) && cursor.getString(1).trim().length() > 0) {
                        dt = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(1));
                        revAgendada.setDataAgendada(new DataCalendario(dt));
                    }

                    if (!cursor.isNull(2)) {
                        revAgendada.setSequencia(cursor.getInt(2));
                    }
                    if (!cursor.isNull(3)) {
                        revAgendada.setDiaDefinido(cursor.getInt(3), context);
                    }
                    revAgendada.setSituacao(cursor.getString(4));

                    // data de conclusão da revisão agendada
                    if (!cursor.isNull(5) && cursor.getString(5).trim().length() > 0) {
                        dt = UtilitarioAplicacao.converterISO8601paraDate(cursor.getString(5));
                        if (dt != null && String.valueOf(dt).trim().length() > 0){
                            revAgendada.setDataConclusao(new DataCalendario(dt));
                        }
                    }

                    // adiciona a revisão agendada carregada na lista
                    revisoesAgendadas.add(revAgendada);
                }
            }
        } finally {
            // sempre fecha o cursor em um try..finally!!!
            if (cursor != null) cursor.close();
            if (db != null) {
                db.close();
            }
        }

        return revisoesAgendadas;
    }

    /**
     * Marks the next pending scheduled row of a review as completed, at the current time, and
     * flags it for sync. Returns that row's id, or 0 when the review has no pending row.
     */
    public long ConcluirProximaRevisao(long idRevisao) {
        Cursor cursor = null;  // cursor para leitura de dados
        SQLiteDatabase db = null;
        long idAgendada = 0;

        try {
            // Database para escrita + ABERTURA DE CONEXÃO
            db = getWritableDatabase();
            db.beginTransaction();

            DataCalendario dtAtual = new DataCalendario(Calendar.getInstance());

            // cursor de leitura -> retorna um cursor de valores
            cursor = db.rawQuery("select id from tab_revisao_agendada where revisao = ? and situacao = ? order by sequencia limit 1 ",
                    new String[]{String.valueOf(idRevisao), AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE});

            // The query has `limit 1`, so this runs at most once. The lowest pending `sequencia`
            // is the one completed.
            while (cursor.moveToNext()) {
                idAgendada  = cursor.getInt(0);
                if (idAgendada  > 0){
                    ContentValues valoresAgenda = new ContentValues();
                    valoresAgenda.put("situacao", AprovadoConfiguracao.REVISAO_SITUACAO_CONCLUIDA);
                    valoresAgenda.put("data_conclusao_iso", UtilitarioAplicacao.converterDateParaISO8601(dtAtual));
                    valoresAgenda.put("sincronizado", 0);
                    db.update("tab_revisao_agendada", valoresAgenda, "id=?", new String[]{String.valueOf(idAgendada)});
                    // The commit happens only after the update. With no pending row, the empty
                    // transaction is simply ended.
                    db.setTransactionSuccessful();
                    break;
                }
            }
        } finally {
            // sempre fecha o cursor em um try..finally!!!
            if (cursor != null) cursor.close();
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        // A returned id lets the caller link the completed row to an activity, for example through
        // `SalvarAtividadeNaRevisaoAgendada`.
        return idAgendada;
    }

    /**
     * Records which activity fulfilled a scheduled row, on the caller's connection and
     * transaction. Does nothing when `db` is null.
     */
    public void SalvarAtividadeNaRevisaoAgendada(SQLiteDatabase db, long idAtividade, long idAgenda) {
        if (db != null){
            ContentValues rvAgendada = new ContentValues();
            rvAgendada.put("atividade", idAtividade);
            rvAgendada.put("sincronizado", 0);
            String[] whereArgs = {String.valueOf(idAgenda)};
            db.update("tab_revisao_agendada", rvAgendada, "id=?", whereArgs);
        }
    }

    /**
     * Soft-deletes every review of a subject and all of their scheduled rows on the caller's
     * connection. The `cursor` argument is replaced by a cursor opened here, which is closed
     * before returning.
     */
    public void ExcluirRevisaoPorMateria(SQLiteDatabase db, Cursor cursor, long idMateria){
        if (db != null){
            ContentValues atualiza = new ContentValues();
            // marca o registro como excluído
            atualiza.put("excluido", 1);
            // marca o registro como não sincronizado
            atualiza.put("sincronizado", 0);

            String[] whereArgs = {String.valueOf(idMateria)};
            // Parents are marked first. The id query below does not filter on `excluido`, so it
            // still finds them.
            db.update("tab_revisao", atualiza, "materia=?", whereArgs);

            // The ids are read back because `tab_revisao_agendada` links only to the review, not
            // to the subject.
            cursor = db.rawQuery("select id from tab_revisao where materia=? ", whereArgs);

            // One update per review id. Each one marks every child row of that review.
            while(cursor.moveToNext()) {
                db.update("tab_revisao_agendada", atualiza, "revisao=?", new String[]{String.valueOf(cursor.getInt(0))});
            }
            cursor.close();
        }
    }

    /** Marca como excluídas as revisões da matéria. */
    public void ExcluirRevisaoPorMateriaCompleto(long idMateria){

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            // Wraps `ExcluirRevisaoPorMateria` in its own transaction, so the parent and child
            // updates commit together or not at all.
            db.beginTransaction();
            ExcluirRevisaoPorMateria(db, null, idMateria);
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

    }

    /** exclui a relação do conteúdo com a revisão, quando o mesmo for excluído */
    public void ExcluirConteudoDaRevisao(SQLiteDatabase db, Materia materia){
        // Clears the content link on a subject's reviews whose content id is no longer in the
        // subject's current content list, and flags those reviews for sync. Runs on the caller's
        // connection.
        if (db != null && materia != null){
            int i;
            ContentValues atualiza = new ContentValues();
            // desliga o conteúdo da revisão
            atualiza.put("conteudo", 0);
            // marca o registro como não sincronizado
            atualiza.put("sincronizado", 0);

            ArrayList<String> whereArgs = new ArrayList<>();
            whereArgs.add(String.valueOf(materia.getId()));
            // "0" is always in the NOT IN list, so reviews that already have no content are left
            // untouched and are not flagged for sync again.
            whereArgs.add("0");

            // One placeholder per id. For subject 5 with contents 10 and 12, the arguments are
            // ["5", "0", "10", "12"] and the list is "?, ?, ?".
            String sValoresWhere = "?";

            if (materia.getConteudos() != null){
                for (i = 0; i < materia.getConteudos().size(); i++){
                    sValoresWhere += ", ?";
                    whereArgs.add(String.valueOf(materia.getConteudos().get(i).getId()));
                }
            }

            // `execSQL` with bind arguments fills the subject placeholder first and then the NOT
            // IN list, in the order the arguments were added.
            db.execSQL("update tab_revisao set conteudo=0, sincronizado = 0 where materia=? and conteudo not in  (" + sValoresWhere + ") ", whereArgs.toArray(new String[whereArgs.size()]));
        }
    }

    /** exclui a ligação da atividade com a revisão, quando a atividade for excluída e a revisão não for excluída */
    public void ExcluirLigacaoAtividadeComRevisao(SQLiteDatabase db, long idAtividade){
        // Sets the link to 0 wherever the activity is used, both as a review's root activity and
        // as the activity of a scheduled row. The reviews themselves are kept. Runs on the
        // caller's connection.
        if (db != null){
            String[] whereArgs = {String.valueOf(idAtividade)};

            ContentValues atualiza = new ContentValues();
            // desliga a atividade raiz da revisão
            atualiza.put("atividade_raiz", 0);
            // marca o registro como não sincronizado
            atualiza.put("sincronizado", 0);
            // The same id argument serves both updates, because both columns hold an activity id.
            db.update("tab_revisao", atualiza, "atividade_raiz=?", whereArgs);

            atualiza = new ContentValues();
            // desliga a atividade da revisão agendada
            atualiza.put("atividade", 0);
            // marca o registro como não sincronizado
            atualiza.put("sincronizado", 0);
            // Scheduled rows are matched by their own `atividade` column, whatever review they
            // belong to.
            db.update("tab_revisao_agendada", atualiza, "atividade=?", whereArgs);
        }
    }

    /** exclui a ligação da atividade com a revisão, quando a matéria for excluída e a revisão não for excluída */
    public void ExcluirLigacaoAtividadeComRevisaoPorMateria(SQLiteDatabase db, Cursor cursor, long idMateria){
        // For every review of a subject, clears the root activity link and the activity link on
        // all of its scheduled rows, without deleting anything. The `cursor` argument is replaced
        // by a cursor opened here.
        if (db != null){
            String[] whereArgs = {String.valueOf(idMateria)};

            ContentValues atualiza = new ContentValues();
            // desliga a atividade raiz da revisão
            atualiza.put("atividade_raiz", 0);
            // marca o registro como não sincronizado
            atualiza.put("sincronizado", 0);
            // Every review of the subject has its root link cleared, whatever its root activity
            // was.
            db.update("tab_revisao", atualiza, "materia=?", whereArgs);

            atualiza = new ContentValues();
            // desliga a atividade da revisão agendada
            atualiza.put("atividade", 0);
            // marca o registro como não sincronizado
            atualiza.put("sincronizado", 0);

            // The child rows are reached through their review ids, because they do not store the
            // subject.
            cursor = db.rawQuery("select id from tab_revisao where materia=? ", whereArgs);

            while(cursor.moveToNext()) {
                db.update("tab_revisao_agendada", atualiza, "revisao=?", new String[]{String.valueOf(cursor.getInt(0))});
            }
            cursor.close();
        }
    }

    /** verifica se existe alguma revisão pendente até o dia atual */
    public boolean VerificaSeExisteRevisoesPendentes(){
        boolean boPendente = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabase();
            Calendar dtAtual = Calendar.getInstance();
            int id;
            DataCalendario data;

            // `fim()` moves the date to the end of today. Only the `yyyy-MM-dd` part is compared,
            // so any pending row scheduled today or earlier counts.
            data = new DataCalendario(dtAtual.getTimeInMillis()).fim();

            // cursor de leitura -> retorna um cursor de valores
            cursor = db.rawQuery(" select id from tab_revisao_agendada a where excluido = 0 and situacao = ?  and date(a.data_agendamento_iso) <= ? limit 1 ", new String[]{AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE, data.formatado("yyyy-MM-dd")});

            // `limit 1` means a single row is enough to return true. The query stops there instead
            // of counting all pending rows.
            while (cursor.moveToNext()) {
                id  = cursor.getInt(0);
                if (id  > 0){
                    boPendente = true;
                    break;
                }
            }
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return boPendente;
    }

}

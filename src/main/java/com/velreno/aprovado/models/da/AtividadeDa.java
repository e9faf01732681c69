/*
 * Stores and queries study activities in the SQLite table tab_atividade, joining tab_materia and
 * tab_materia_conteudo to get names and colors. Each write runs in one transaction on a single
 * writable connection, and that connection is passed to MateriaDa and RevisaoDa so that new
 * subjects, new contents and review links commit or roll back together with the activity row.
 * Novo, Atualizar and both deletion methods set sincronizado to 0, and deletion only sets excluido
 * to 1, keeping the row. Reads build their SQL by appending filter clauses from a ListaFiltro and
 * pushing the bound values in placeholder order; they turn stored seconds into milliseconds and
 * fill in fallback colors. Every public method opens and closes its own connection.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.TipoEstudo;
import com.velreno.aprovado.service.ws.entities.AtividadeServidor;

import java.util.ArrayList;
import java.util.Date;

public class AtividadeDa extends _AprovadoDa {
	/**
	 * Kept so this class can build MateriaDa and RevisaoDa instances and read color and string
	 * resources.
	 */
	Context context;

    public AtividadeDa(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A null activity is ignored. There is no catch, so an exception from any step propagates, and
     * the finally block ends the transaction without marking it successful, which rolls back the
     * subject, content, activity and review writes together.
     */
    public void Novo(Atividade atividade) {
        if (atividade != null) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                db.beginTransaction();

                // Runs first because the insert below needs real ids for the subject and the
                // content. A new subject or content is inserted here on the same db, so it belongs
                // to this transaction.
                atividade = VerificaSalvaNovaMateriaEConteudo(atividade, db);

                // insere a atividade com flag de sincronizado como 0 (nao)
                ContentValues values = new ContentValues();
                values.put("materia", atividade.getMateria().getId());
                values.put("conteudo", atividade.getConteudo().getId());
                // A default DataCalendario is substituted so that the seconds and ISO columns are
                // never built from a null start date.
                if (atividade.getDataHoraInicio() == null)
                    atividade.setDataHoraInicio(new DataCalendario());
                // Times are stored in whole seconds; the read methods multiply by 1000 to get
                // milliseconds back.
                values.put("data_segundos",
                        atividade.getDataHoraInicio().getTotalEmSegundos());
                values.put("duracao_segundos",
                        atividade.getDuracao().getTotalEmSegundos());
                values.put("anotacoes", atividade.getAnotacoes());
                values.put("excluido", 0);
                values.put("sincronizado", 0);
                // A new local row starts with id_servidor 0; Atualizar never writes this column,
                // so an update keeps whatever value is stored.
                values.put("id_servidor", 0);
                values.put("exercicio_quantidade", atividade.getExercicioQuantidade());
                values.put("exercicio_acerto", atividade.getExercicioAcerto());
                values.put("tipo_estudo", atividade.getTipoEstudo());
                values.put("data_iso", UtilitarioAplicacao.getInstance()
                        .converterDateParaISO8601(atividade.getDataHoraInicio()));

                // The new row id is written back to the activity because the review steps below
                // must reference it.
                long atividadeId = db.insert("tab_atividade", null, values);
                atividade.setId(atividadeId);

                // The review to schedule takes the activity's subject, content, notes and date, so
                // it describes the same study session.
                if (atividade.getIsAgendarNovaRevisao() && atividade.getRevisao() != null) {
                    Revisao solicitacao = atividade.getRevisao();

                    solicitacao.setMateria(atividade.getMateria());
                    solicitacao.setConteudo(atividade.getConteudo());
                    solicitacao.setAnotacoes(atividade.getAnotacoes());
                    solicitacao.setDataAtividade(atividade.getDataHoraInicio());

                    atividade.setRevisao(solicitacao);
                }

                RevisaoDa revisaoDa = new RevisaoDa(this.context);

                // A positive idRevisaoAgendada means this activity carries out an already
                // scheduled review; the link is written on the same db so it rolls back with the
                // insert.
                if (atividade.getIdRevisaoAgendada() > 0)
                    revisaoDa.SalvarAtividadeNaRevisaoAgendada(db, atividadeId,
                            atividade.getIdRevisaoAgendada());

                // This must come after the insert, since the new review stores the activity's id
                // as its idAtividadeRaiz.
                if (atividade.getRevisao() != null && atividade.getIsAgendarNovaRevisao()) {
                    atividade.getRevisao().setIdAtividadeRaiz(atividadeId);
                    revisaoDa.Novo(db, atividade.getRevisao());
                }

                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /* verifica se eh nova materia e salva; depois verifica a nova subcategoria e salva */
    private Atividade VerificaSalvaNovaMateriaEConteudo(Atividade atividade, SQLiteDatabase db) {
        // The materia is dereferenced without a check, so callers must set it. Example: typed
        // content "Álgebra" and existing content "algebra" both normalize to the same string, so
        // the existing Conteudo, with its id, is reused and no new content is created.
        boolean existeMateria = false;
        boolean existeConteudo = false;

        // Only content with id 0 and a non-blank name counts as new; whitespace-only names are
        // skipped.
        if (atividade.getConteudo() != null && atividade.getConteudo().getId() == 0 && atividade.getConteudo().getNome().trim().length() > 0) {
            String novoNome = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(atividade.getConteudo().getNome());

            // Names are compared without accents and in lowercase, so a match differs from the new
            // name at most in accents or letter case.
            for (int i = 0; i < atividade.getMateria().getConteudos().size(); i++) {
                Conteudo itemOriginal = atividade.getMateria().getConteudos().get(i);
                String nomeOriginalSemAcento = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(itemOriginal.getNome());

                if (nomeOriginalSemAcento.equals(novoNome)) {
                    atividade.setConteudo(itemOriginal);
                    existeConteudo = true;
                    break;
                }
            }

            // An unmatched new content is appended to the subject's in-memory list, and
            // MateriaDa.Novo or Atualizar below persists it together with the subject.
            if (!existeConteudo)
                atividade.getMateria().getConteudos().add(atividade.getConteudo());
        }

        Materia materia = null;

        // A new subject is inserted together with its content list. Otherwise, if the content is
        // still new (no match was found), the existing subject is updated so the appended content
        // gets stored.
        if (atividade.getMateria().getId() == 0 && atividade.getMateria().getNome().trim().length() > 0) {
            materia = (new MateriaDa(this.context)).Novo(atividade.getMateria(), db);
            existeMateria = true;
        } else if (atividade.getConteudo().getId() == 0 && atividade.getConteudo().getNome().trim().length() > 0) {
            materia = (new MateriaDa(this.context)).Atualizar(atividade.getMateria(), db);
            existeMateria = true;
        }

        // Both branches above set existeMateria, so this block runs only when MateriaDa returned a
        // subject.
        if (existeMateria && materia != null) {
            atividade.getMateria().setId(materia.getId());

            // The new content's id is taken from the returned subject by exact name equality, not
            // by the accent-free comparison used above.
            if (atividade.getConteudo().getId() == 0 && atividade.getConteudo().getNome().trim().length() > 0) {
                for (int i = 0; i < materia.getConteudos().size(); i++) {
                    if (materia.getConteudos().get(i).getNome().equals(atividade.getConteudo().getNome())) {
                        atividade.getConteudo().setId(materia.getConteudos().get(i).getId());
                        break;
                    }
                }
            }
        }

        return atividade;
    }

    /**
     * Works like Novo: new subjects and contents are resolved first, in the same transaction. The
     * start date must be non-null here because no default is substituted. Reviews and id_servidor
     * are left untouched.
     */
    public void Atualizar(Atividade atividade) {
        if (atividade != null) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                db.beginTransaction();

                atividade = VerificaSalvaNovaMateriaEConteudo(atividade, db);

                ContentValues values = new ContentValues();
                values.put("materia", atividade.getMateria().getId());
                values.put("conteudo", atividade.getConteudo().getId());
                values.put("data_segundos",
                        atividade.getDataHoraInicio().getTotalEmSegundos());
                values.put("duracao_segundos",
                        atividade.getDuracao().getTotalEmSegundos());
                values.put("anotacoes", atividade.getAnotacoes());
                // Resetting excluido to 0 makes an update also restore a soft-deleted row, and
                // sincronizado 0 marks the row as changed since the last sync.
                values.put("excluido", 0);
                values.put("sincronizado", 0);
                values.put("exercicio_quantidade", atividade.getExercicioQuantidade());
                values.put("exercicio_acerto", atividade.getExercicioAcerto());
                values.put("tipo_estudo", atividade.getTipoEstudo());
                values.put("data_iso", UtilitarioAplicacao.getInstance()
                        .converterDateParaISO8601(atividade.getDataHoraInicio()));

                db.update("tab_atividade", values, "id=?", new String[]{String.valueOf(atividade.getId())});

                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Soft delete: the row stays with excluido 1 and is hidden by every query here, which all
     * filter on excluido = 0. Its review links are removed first, in the same transaction.
     */
    public void Excluir(Long idAtividade) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            RevisaoDa revisaoDa = new RevisaoDa(this.context);
            revisaoDa.ExcluirLigacaoAtividadeComRevisao(db, idAtividade);

            ContentValues values = new ContentValues();
            values.put("excluido", 1);
            values.put("sincronizado", 0);
            db.update("tab_atividade", values, "id=?",
                    new String[]{idAtividade.toString()});

            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Soft-deletes every activity of the subject in one statement, after removing their review
     * links within the same transaction.
     */
    public void ExcluirTodasAtividadesDaMateria(Long idMateria) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            RevisaoDa revisaoDa = new RevisaoDa(this.context);
            revisaoDa.ExcluirLigacaoAtividadeComRevisaoPorMateria(db, null, idMateria);

            ContentValues values = new ContentValues();
            values.put("excluido", 1);
            values.put("sincronizado", 0);
            db.update("tab_atividade", values, "materia=?",
                    new String[]{idMateria.toString()});

            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }


    /**
     * Returns activities of subjects that are not deleted. Filters are ANDed in the order date
     * start, date end, subject, content, study type, and the parameters are added in that same
     * order, so each one binds to its own placeholder.
     */
    public ArrayList<Atividade> Listar(ListaFiltro filtro, Boolean crescente) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();

            // The LEFT JOIN keeps activities whose content is missing or deleted; their content
            // name and color come back null.
            String query = "select a.id, a.data_segundos, a.duracao_segundos, a.anotacoes, a.materia materia_id, m.nome materia_nome, m.cor materia_cor, "
                    + " a.conteudo conteudo_id, c.nome conteudo_nome, c.cor conteudo_cor, a.exercicio_quantidade, a.exercicio_acerto, a.tipo_estudo, a.data_iso "
                    + " from tab_atividade a, tab_materia m "
                    + " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and a.conteudo = c.id and c.excluido = 0"
                    + " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 ";

            ArrayList<String> parametros = new ArrayList<String>();

            if (filtro != null) {
                if (filtro.getDataInicio() != null) {
                    // Replaces the base query with the same text plus the start-date clause. The
                    // start bound is the seconds value of the start date's inicio(), and the end
                    // bound is the seconds value of the end date's fim().
                    query = "select a.id, a.data_segundos, a.duracao_segundos, a.anotacoes, a.materia materia_id, m.nome materia_nome, m.cor materia_cor, "
                            + " a.conteudo conteudo_id, c.nome conteudo_nome, c.cor conteudo_cor, a.exercicio_quantidade, a.exercicio_acerto, a.tipo_estudo, a.data_iso "
                            + " from tab_atividade a, tab_materia m "
                            + " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and a.conteudo = c.id and c.excluido = 0"
                            + " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 "
                            + " and a.data_segundos >= ? ";

                    parametros.add(String.valueOf(filtro.getDataInicio().inicio().getTotalEmSegundos()));
                }

                if (filtro.getDataFinal() != null) {
                    query += " and a.data_segundos <= ? ";
                    parametros.add(String.valueOf(filtro.getDataFinal().fim().getTotalEmSegundos()));
                }

                if (filtro.getMateria() != null && filtro.getMateria().getId() > 0) {
                    query += " and a.materia = ? ";
                    parametros.add(String.valueOf(
                            filtro.getMateria().getId()));
                }

                if (filtro.getConteudo() != null
                        && filtro.getConteudo().getId() > 0) {
                    query += " and a.conteudo = ? ";
                    parametros.add(String.valueOf(
                            filtro.getConteudo().getId()));
                }

                if (filtro.getTipoEstudo() != null
                        && filtro.getTipoEstudo().length() > 0) {
                    // FILTRO_NAO_DEFINIDO selects activities with no study type (null), so no
                    // parameter is added; any other non-empty value matches exactly.
                    if (filtro.getTipoEstudo().equals(AprovadoConfiguracao.FILTRO_NAO_DEFINIDO)) {
                        query += " and a.tipo_estudo is null ";
                    } else {
                        query += " and a.tipo_estudo = ? ";
                        parametros.add(filtro.getTipoEstudo());
                    }
                }
            }

            // crescente chooses the date direction; activities at the same second are then ordered
            // by the subject's lowercased nome_order.
            if (crescente)
                query += " order by a.data_segundos, lower(m.nome_order)";
            else
                query += " order by a.data_segundos desc, lower(m.nome_order)";

            // A limit of 0 or less means no limit. The limit is bound last because its placeholder
            // is the last one in the query.
            if (filtro != null && filtro.getLimite() > 0) {
                query += " limit ? ";
                parametros.add(String.valueOf(filtro.getLimite()));
            }

            cursor = db.rawQuery(query, parametros.toArray(new String[parametros.size()]));
            ArrayList<Atividade> objetos = new ArrayList<Atividade>();

            // Column indexes follow the select list: 0 id, 1 start seconds, 2 duration seconds, 3
            // notes, 4-6 subject, 7-9 content, 10-12 exercise and study-type fields; data_iso at
            // 13 is selected but not read.
            while (cursor.moveToNext()) {
                Atividade a = new Atividade();
                a.setId(cursor.getInt(0));
                a.setDataHoraInicio(
                        new DataCalendario(cursor.getLong(1) * 1000)
                );
                // Example: 5400 stored seconds become a Duracao of 5,400,000 ms, which is 90
                // minutes.
                a.setDuracao(new Duracao(cursor.getLong(2) * 1000));
                a.setAnotacoes(cursor.getString(3));

                Materia materia = new Materia(cursor.getInt(4));
                materia.setNome(cursor.getString(5));
                materia.setCor(cursor.getString(6));

                // sem cor usa a cor padrao; cor invalida gera uma nova
                if (materia.getCor() == null || materia.getCor().length() == 0) {
                    // getColor returns an ARGB int. For an opaque color such as 0xFF336699,
                    // toHexString gives "ff336699", and cutting the first two characters yields
                    // "#336699".
                    String cor = Integer.toHexString(this.context.getResources().getColor(R.color.itemNaoDefinido));
                    materia.setCor("#" + cor.substring(2, cor.length()));
                } else {
                    // parseColor is called only to test the stored string; an unparsable color is
                    // swapped for a generated one on the returned object, and the table is not
                    // updated.
                    try {
                        int corVal = Color.parseColor(materia.getCor());
                    } catch (Exception ex) {
                        materia.setCor(UtilitarioAplicacao.getInstance().gerarNovaCor());
                    }
                }

                a.setMateria(materia);

                a.setConteudo(new Conteudo());
                Conteudo conteudo = new Conteudo(cursor.getInt(7));
                conteudo.setNome(cursor.getString(8));
                conteudo.setCor(cursor.getString(9));
                // The content gets the same fallback as the subject, which covers rows where the
                // LEFT JOIN found no content and the color is null.
                if (conteudo.getCor() == null || conteudo.getCor().length() == 0) {
                    String cor = Integer.toHexString(this.context.getResources().getColor(R.color.itemNaoDefinido));
                    conteudo.setCor("#" + cor.substring(2, cor.length()));
                } else {
                    try {
                        int corVal = Color.parseColor(conteudo.getCor());
                    } catch (Exception ex) {
                        conteudo.setCor(UtilitarioAplicacao.getInstance().gerarNovaCor());
                    }
                }
                a.setConteudo(conteudo);

                // The nullable columns are set only when present, so the Atividade keeps its own
                // defaults for missing values.
                if (!cursor.isNull(10))
                    a.setExercicioQuantidade(cursor.getInt(10));
                if (!cursor.isNull(11)) a.setExercicioAcerto(cursor.getInt(11));
                if (!cursor.isNull(12)) a.setTipoEstudo(cursor.getString(12));

                objetos.add(a);
            }
            return objetos;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();

        }
    }

    /**
     * Sums the duration of every non-deleted activity in the optional date range, with no subject
     * or status join. An aggregate without GROUP BY yields one row, so the loop runs once and
     * converts the seconds sum to milliseconds.
     */
    public Duracao ObterDuracaoTotalPeriodo(ListaFiltro filtro) {
        Duracao duracao = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();

            String query = "select sum(a.duracao_segundos) "
                    + " from tab_atividade a "
                    + " where a.excluido = 0 ";

            ArrayList<String> parametros = new ArrayList<String>();

            if (filtro != null) {
                if (filtro.getDataInicio() != null) {
                    // As in Listar, the start-date branch rewrites the base query with the extra
                    // clause so that its parameter comes first.
                    query = "select sum(a.duracao_segundos) "
                            + " from tab_atividade a "
                            + " where a.excluido = 0 "
                            + " and a.data_segundos >= ? ";

                    parametros.add(String.valueOf(filtro.getDataInicio().inicio().getTotalEmSegundos()));
                }

                if (filtro.getDataFinal() != null) {
                    query += " and a.data_segundos <= ? ";
                    parametros.add(String.valueOf(filtro.getDataFinal().fim().getTotalEmSegundos()));
                }
            }

            cursor = db.rawQuery(query, parametros.toArray(new String[parametros.size()]));

            while (cursor.moveToNext()) {
                duracao = new Duracao(cursor.getLong(0) * 1000);
            }

        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();

        }
        return duracao;
    }

    /**
     * Adds each activity's duration to a per-day item keyed by the formatted date string. Items
     * already in the given list are added to when their title matches, and days not yet present
     * are appended in date order. A null list starts empty.
     */
    public ArrayList<AcompanhamentoItem> ListarTotalPeriodo(ListaFiltro filtro, ArrayList<AcompanhamentoItem> tempoDiasLista) {
        if (tempoDiasLista == null)
            tempoDiasLista = new ArrayList<AcompanhamentoItem>();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();

            String query = "select a.duracao_segundos, a.data_segundos, a.data_iso "
                    + " from tab_atividade a "
                    + " where a.excluido = 0 ";

            ArrayList<String> parametros = new ArrayList<String>();

            if (filtro != null) {
                if (filtro.getDataInicio() != null) {
                    query = "select a.duracao_segundos, a.data_segundos, a.data_iso "
                            + " from tab_atividade a "
                            + " where a.excluido = 0 "
                            + " and a.data_segundos >= ? ";
                    parametros.add(String.valueOf(filtro.getDataInicio().inicio().getTotalEmSegundos()));
                }

                if (filtro.getDataFinal() != null) {
                    query += " and a.data_segundos <= ? ";
                    parametros.add(String.valueOf(filtro.getDataFinal().fim().getTotalEmSegundos()));
                }
            }

            query += " order by a.data_segundos ";

            cursor = db.rawQuery(query, parametros.toArray(new String[parametros.size()]));

            while (cursor.moveToNext()) {
                Boolean encontrou = false;

                // Example: activities of 1800 s and 3600 s on the same day end up as one item with
                // 5,400,000 ms.
                long valorDuracao = cursor.getLong(0) * 1000;

                DataCalendario dataCalendario = new DataCalendario(cursor.getLong(1) * 1000);
                String tituloData = dataCalendario.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA);

                // soma a duracao ao item do mesmo dia, se ja existir
                for (int i = 0; i < tempoDiasLista.size(); i++) {
                    AcompanhamentoItem arrayItem = tempoDiasLista.get(i);

                    if (arrayItem.getTitulo().equals(tituloData)) {
                        arrayItem.setValor(arrayItem.getValor() + valorDuracao);
                        encontrou = true;
                    }
                }

                if (!encontrou) {
                    AcompanhamentoItem itemDia = new AcompanhamentoTempoEstudoItem();
                    itemDia.setTitulo(tituloData);
                    itemDia.setValor(valorDuracao);

                    tempoDiasLista.add(itemDia);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();

        }
        return tempoDiasLista;
    }


    /**
     * Sums study time grouped by subject or, when a single subject is filtered, by content. The
     * value is in milliseconds, the title falls back to a resource string, and the color to a
     * default or generated one.
     */
    public ArrayList<AcompanhamentoItem> ListarTempoEstudo(ListaFiltro filtro, boolean considerarInicioPeriodo) {
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = this.getReadableDatabase();

            Boolean exibirMaterias = true;

            String query = "select sum(a.duracao_segundos) duracao_segundos, m.nome titulo, m.cor materia_cor , m.id id "
                    + " from tab_atividade a, tab_materia m "
                    + " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 ";

            ArrayList<String> parametros = new ArrayList<String>();

            if (filtro != null) {
                // A list of subjects wins over the single subject. For three subjects the clause
                // becomes "(a.materia = ? or a.materia = ? or a.materia = ? )", with one id bound
                // per placeholder in list order.
                if (filtro.getMaterias() != null && filtro.getMaterias().size() > 0) {
                    query = "select sum(a.duracao_segundos) duracao_segundos, m.nome titulo, m.cor materia_cor , m.id id "
                            + " from tab_atividade a, tab_materia m "
                            + " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 "
                            + " and (";

                    for (int i = 0; i < filtro.getMaterias().size(); i++) {
                        if (i + 1 != filtro.getMaterias().size())
                            query += " a.materia = ? or ";
                        else
                            query += " a.materia = ? ";

                        parametros.add(String.valueOf(filtro.getMaterias().get(i).getId()));
                    }

                    query += " )";
                } else if (filtro.getMateria() != null && filtro.getMateria().getId() > 0) {
                    // The result is grouped by content in this case; exibirMaterias picks the
                    // GROUP BY and ORDER BY clause below.
                    exibirMaterias = false;

                    query = "select sum(a.duracao_segundos) duracao_segundos, c.nome titulo, c.cor conteudo_cor, c.id id "
                            + " from tab_atividade a, tab_materia m "
                            + " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and a.conteudo = c.id and c.excluido = 0 "
                            + " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 "
                            + " and a.materia = ? ";

                    parametros.add(String.valueOf(
                            filtro.getMateria().getId()));

                    if (filtro.getConteudo() != null && filtro.getConteudo().getId() > 0) {
                        // The subject id was already added to parametros, so the rewritten query
                        // keeps the subject placeholder before the content one to keep the binding
                        // order.
                        query = "select sum(a.duracao_segundos) duracao_segundos, c.nome titulo, c.cor conteudo_cor, c.id id "
                                + " from tab_atividade a, tab_materia m "
                                + " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and a.conteudo = c.id and c.excluido = 0 "
                                + " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 "
                                + " and a.materia = ? "
                                + " and a.conteudo = ? ";

                        parametros.add(String.valueOf(
                                filtro.getConteudo().getId()));
                    }
                }

                if (filtro.getTipoEstudo() != null
                        && filtro.getTipoEstudo().length() > 0) {
                    if (filtro.getTipoEstudo().equals(AprovadoConfiguracao.FILTRO_NAO_DEFINIDO)) {
                        query += " and a.tipo_estudo is null ";
                    } else {
                        query += " and a.tipo_estudo = ? ";
                        parametros.add(filtro.getTipoEstudo());
                    }
                }

                if (filtro.getDataInicio() != null) {
                    query += " and a.data_segundos >= ? ";

                    // considerarInicioPeriodo chooses between the bounds from inicio()/fim() and
                    // the filter dates' own second values.
                    if (considerarInicioPeriodo)
                        parametros.add(String.valueOf(filtro.getDataInicio().inicio().getTotalEmSegundos()));
                    else
                        parametros.add(String.valueOf(filtro.getDataInicio().getTotalEmSegundos()));
                }

                if (filtro.getDataFinal() != null) {
                    query += " and a.data_segundos <= ? ";

                    if (considerarInicioPeriodo)
                        parametros.add(String.valueOf(filtro.getDataFinal().fim().getTotalEmSegundos()));
                    else
                        parametros.add(String.valueOf(filtro.getDataFinal().getTotalEmSegundos()));
                }
            }

            // Grouping is by title and color, so rows with the same name and color, such as
            // activities with no content (null title), merge into one item.
            if (exibirMaterias) {
                query += " group by titulo, materia_cor order by lower(m.nome_order)";
            } else {
                query += " group by titulo, conteudo_cor order by lower(m.nome_order), lower(c.nome_order) ";
            }

            cursor = db.rawQuery(query, parametros.toArray(new String[parametros.size()]));

            ArrayList<AcompanhamentoItem> tempoEstudos = new ArrayList<>();

            AcompanhamentoTempoEstudoItem item;
            while (cursor.moveToNext()) {
                item = new AcompanhamentoTempoEstudoItem();

                // The sum is in seconds and becomes milliseconds; a zero sum stays zero.
                item.setValor(cursor.getLong(0));
                if(item.getValor() > 0)
                    item.setValor(item.getValor() * 1000);

                item.setTitulo(cursor.getString(1));
                item.setCor(cursor.getString(2));
                item.setId(cursor.getLong(3));

                if(item.getTitulo() == null || item.getTitulo().length() == 0) {
                    item.setTitulo(this.context.getString(R.string.campo_nao_definido));
                }

                // Same color fallback as in Listar: the default color without its alpha digits, or
                // a generated color when the stored string cannot be parsed.
                if (item.getCor() == null || item.getCor().length() == 0) {
                    String cor = Integer.toHexString(this.context.getResources().getColor(R.color.itemNaoDefinido));
                    item.setCor("#" + cor.substring(2, cor.length()));
                } else {
                    try {
                        int corVal = Color.parseColor(item.getCor());
                    } catch (Exception ex) {
                        item.setCor(UtilitarioAplicacao.gerarNovaCor());
                    }
                }

                tempoEstudos.add(item);
            }
            return tempoEstudos;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();

        }
    }


    /**
     * Sums the duration per study type, with optional filters for subject, content, study type and
     * date. A null tipo_estudo forms its own group. TipoEstudo.obterTipoEstudo supplies each
     * group's display text and color.
     */
    public ArrayList<AcompanhamentoItem> ListarTipoEstudo(ListaFiltro filtro) {
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = this.getReadableDatabase();

            Boolean exibirMaterias = true;

            String query = "select sum(a.duracao_segundos) duracao_segundos, a.tipo_estudo "
                    + " from tab_atividade a, tab_materia m "
                    + " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 ";


            ArrayList<String> parametros = new ArrayList<String>();

            if (filtro != null) {
                if (filtro.getMateria() != null && filtro.getMateria().getId() > 0) {
                    if (filtro.getMateria() != null && filtro.getMateria().getId() > 0) {
                        query = "select sum(a.duracao_segundos) duracao_segundos, a.tipo_estudo "
                                + " from tab_atividade a, tab_materia m "
                                + " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 "
                                + " and a.materia = ? ";

                        parametros.add(String.valueOf(
                                filtro.getMateria().getId()));
                    }

                    // The content filter is applied only inside the subject branch, so a content
                    // without a subject is ignored here.
                    if (filtro.getConteudo() != null && filtro.getConteudo().getId() > 0) {
                        query += " and a.conteudo = ? ";

                        parametros.add(String.valueOf(
                                filtro.getConteudo().getId()));
                    }
                }

                if (filtro.getTipoEstudo() != null
                        && filtro.getTipoEstudo().length() > 0) {
                    if (filtro.getTipoEstudo().equals(AprovadoConfiguracao.FILTRO_NAO_DEFINIDO)) {
                        query += " and a.tipo_estudo is null ";
                    } else {
                        query += " and a.tipo_estudo = ? ";
                        parametros.add(filtro.getTipoEstudo());
                    }
                }

                if (filtro.getDataInicio() != null) {
                    query += " and a.data_segundos >= ? ";

                    parametros.add(String.valueOf(filtro.getDataInicio().inicio().getTotalEmSegundos()));
                }

                if (filtro.getDataFinal() != null) {
                    query += " and a.data_segundos <= ? ";

                    parametros.add(String.valueOf(filtro.getDataFinal().fim().getTotalEmSegundos()));
                }
            }

            // The parameters were added in the same order as the appended clauses: subject,
            // content, type, start, end.
            query += " group by tipo_estudo order by tipo_estudo";

            cursor = db.rawQuery(query, parametros.toArray(new String[parametros.size()]));

            ArrayList<AcompanhamentoItem> tempoEstudos = new ArrayList<>();

            AcompanhamentoTempoEstudoItem item;
            while (cursor.moveToNext()) {
                item = new AcompanhamentoTempoEstudoItem();
                item.setValor(cursor.getLong(0));
                if(item.getValor() > 0)
                    item.setValor(item.getValor() * 1000);

                TipoEstudo tipoEstudo = TipoEstudo.obterTipoEstudo(cursor.getString(1));

                item.setTitulo(tipoEstudo.getTexto());
                item.setCor(tipoEstudo.getCor());

                tempoEstudos.add(item);
            }
            return tempoEstudos;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();

        }
    }

    /**
     * Backfills data_iso for rows that lack it by converting data_segundos (×1000 to milliseconds)
     * to an ISO 8601 string. All rows are read into memory first, so the read connection is closed
     * before the writable one opens and the updates run in a single transaction.
     */
    public void atualizarDataParaTexto() {
        SQLiteDatabase dbLeitura = null;
        Cursor cursor = null;
        SQLiteDatabase dbEscrita = null;
        try {
            dbLeitura = this.getReadableDatabase();

            String query = "select a.id, a.data_segundos from tab_atividade a "
                    + " where a.data_iso is null ";

            ArrayList<String> parametros = new ArrayList<String>();

            cursor = dbLeitura.rawQuery(query, parametros.toArray(new String[parametros.size()]));

            ArrayList<AtividadeServidor> atividades = new ArrayList<>();

            while (cursor.moveToNext()) {
                AtividadeServidor atividade = new AtividadeServidor();
                atividade.Id = cursor.getInt(0);
                atividade.DataInicio = UtilitarioAplicacao.converterDateParaISO8601(new Date(cursor.getLong(1) * 1000));

                atividades.add(atividade);
            }

            if (dbLeitura != null) {
                dbLeitura.close();
                // Setting the variable to null keeps the finally block from closing this
                // connection a second time.
                dbLeitura = null;
            }

            dbEscrita = this.getWritableDatabase();
            dbEscrita.beginTransaction();

            for (int i = 0; i < atividades.size(); i++) {
                AtividadeServidor atividade = atividades.get(i);

                if(atividade != null) {
                    // grava a data no formato ISO 8601
                    ContentValues values = new ContentValues();
                    values.put("data_iso", atividade.DataInicio);

                    dbEscrita.update("tab_atividade", values, "id=?", new String[]{String.valueOf(atividade.Id)});
                }
            }

            // Clears the application flag inside the try, so the flag is cleared only when every
            // update ran without an exception.
            AprovadoAplicacao.getInstance().setAtualizarDataNecessario(false, this.context);

            dbEscrita.setTransactionSuccessful();
        } catch (SQLException e) {
            // erro de banco ignorado; a liberacao dos recursos ocorre no finally
        } finally {
            if (cursor != null)
                cursor.close();
            if (dbLeitura != null)
                dbLeitura.close();

            // endTransaction commits only when setTransactionSuccessful was reached; after a
            // caught SQLException the updates roll back.
            if (dbEscrita != null) {
                dbEscrita.endTransaction();
                dbEscrita.close();
            }
        }
    }
}

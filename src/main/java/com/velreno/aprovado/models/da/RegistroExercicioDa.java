/*
 * Reads exercise records from tab_atividade for the performance screens, skipping rows flagged
 * excluido. ObterTotalExerciciosPeriodo sums exercise and hit counts over an optional date range,
 * while Listar returns the single records joined with their subject and optional content, filtered
 * by date, subject, content and study type. Both methods build the SQL text and a positional
 * argument list side by side, so each condition must add its placeholder and its value together
 * and in the same order. Each call opens its own readable database and closes the cursor and the
 * database in finally.
 */
package com.velreno.aprovado.models.da;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.RegistroExercicio;

import java.util.ArrayList;

public class RegistroExercicioDa extends _AprovadoDa {

    public RegistroExercicioDa(Context context) {
        super(context);
    }

    /**
     * Obtém a quantidade total de Exercicios dentro do intervalo informado
     * @param filtro FILTRO com intervalo do calendario
     * @return objeto CONTENDO QUATIDADE EXERCICIOS E ACERTOS
     */
    public AcompanhamentoDesempenhoItem ObterTotalExerciciosPeriodo(ListaFiltro filtro){
        // An aggregate with no group by returns exactly one row, so the loop below runs once and
        // replaces this null whenever the query succeeds.
        AcompanhamentoDesempenhoItem item = null;

        Cursor cursorPeriodos = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();

            String comandoSql =     "select sum(a.exercicio_quantidade) exercicio_quantidade, sum(a.exercicio_acerto) acerto_quantidade" +
                    "  from tab_atividade a" +
                    " where a.excluido = 0 ";

            ArrayList<String> argumentos = new ArrayList<>();

            ////////////////////////////////////////////FILTROS///////////////////////////////////////////////////////////////////////////////
            if (filtro != null ) {

                if (filtro.getDataInicio() != null) {
                    // The start bound replaces the whole statement instead of appending to it, so
                    // it must run before the end bound: the text becomes the base query plus the
                    // start condition, and the end condition is then appended after it.
                    comandoSql = "select sum(a.exercicio_quantidade) exercicio_quantidade, sum(a.exercicio_acerto) acerto_quantidade" +
                            "  from tab_atividade a" +
                            " where a.excluido = 0 " +
                            " and a.data_segundos >= ? ";
                    // The start uses inicio() of the start date and the end uses fim() of the end
                    // date, both converted to seconds to match data_segundos and passed as strings
                    // in placeholder order.
                    argumentos.add(String.valueOf((filtro.getDataInicio().inicio().getTotalEmSegundos())));
                }
                if (filtro.getDataFinal() != null) {
                    comandoSql += " and a.data_segundos <= ? ";
                    argumentos.add(String.valueOf((filtro.getDataFinal().fim().getTotalEmSegundos())));
                }
            }

            ////////////////////////////////////////////FIM FILTROS///////////////////////////////////////////////////////////////////////////////
            cursorPeriodos = db.rawQuery(comandoSql,argumentos.toArray(new String[argumentos.size()]));

            while (cursorPeriodos.moveToNext()) {
                item = new AcompanhamentoDesempenhoItem();
                item.setQuantidadeExercicios(cursorPeriodos.getInt(0));
                item.setQuantidadeAcertos(cursorPeriodos.getInt(1));
            }
        } finally {
            if (cursorPeriodos != null) {
                cursorPeriodos.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return item;
    }

    /**
     * Returns records with at least one exercise, ordered by data_segundos ascending; a null
     * filter applies no extra condition. Records whose subject is excluded are dropped by the join
     * on tab_materia, while content is joined with an outer join, so each record still gets a
     * Conteudo when none matches.
     */
    public ArrayList<RegistroExercicio> Listar(ListaFiltro filtro) {
        ArrayList<RegistroExercicio> result;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();

// Define a sentença a ser executada
            String query = "select a.id, a.exercicio_quantidade, a.exercicio_acerto, a.data_segundos, a.anotacoes, " +
                    " a.materia materia_id, m.nome materia_nome, m.cor materia_cor, " +
                    " a.conteudo conteudo_id, c.nome conteudo_nome, c.cor conteudo_cor, a.data_iso" +
                    " from tab_atividade a, tab_materia m" +
                    " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and a.conteudo = c.id and c.excluido = 0 " +
                    " where a.materia = m.id and m.excluido = 0 and a.excluido = 0 and a.exercicio_quantidade >0 ";
            ArrayList<String> lstArgs = new ArrayList<>();

            ////////////////////////////////////////////FILTROS///////////////////////////////////////////////////////////////////////////////
            if (filtro != null ) {

                if (filtro.getDataInicio() != null) {
                    query += " and a.data_segundos >= ? ";
                    lstArgs.add(String.valueOf((filtro.getDataInicio().inicio().getTotalEmSegundos())));
                }
                if (filtro.getDataFinal() != null) {
                    query += " and a.data_segundos <= ? ";
                    lstArgs.add(String.valueOf((filtro.getDataFinal().fim().getTotalEmSegundos())));
                }

                // An id of zero or below means no subject was chosen and the condition is skipped;
                // content below follows the same rule.
                if (filtro.getMateria() != null && filtro.getMateria().getId()>0) {
                    query += " and a.materia = ? ";
                    lstArgs.add(String.valueOf((filtro.getMateria().getId())));
                }

                if (filtro.getConteudo() != null && filtro.getConteudo().getId()>0) {
                    query += " and a.conteudo = ? ";
                    lstArgs.add(String.valueOf((filtro.getConteudo().getId())));
                }

                // An empty string skips this filter; the FILTRO_NAO_DEFINIDO value selects records
                // whose tipo_estudo is null instead of matching the text, and so adds no argument.
                if (filtro.getTipoEstudo() != null && filtro.getTipoEstudo().length()>0) {
                    if(filtro.getTipoEstudo().equals(AprovadoConfiguracao.FILTRO_NAO_DEFINIDO)){
                        query += " and a.tipo_estudo is null ";
                    }else {
                        query += " and a.tipo_estudo = ? ";
                        lstArgs.add(filtro.getTipoEstudo());
                    }
                }
            }

            // Appended after every filter so the order by clause stays last in the statement.
            query += " order by a.data_segundos";
            ////////////////////////////////////////////FIM FILTROS///////////////////////////////////////////////////////////////////////////////
            cursor = db.rawQuery(query, lstArgs.toArray(new String[lstArgs.size()]));

            result = new ArrayList<>();

            while (cursor.moveToNext()) {
                RegistroExercicio item = new RegistroExercicio();

                item.setId(cursor.getInt(0));
                item.setQuantidadeExercicios(cursor.getInt(1));
                item.setQuantidadeAcertos(cursor.getInt(2));

                // data_segundos holds seconds and DataCalendario is built from milliseconds, so
                // 1500 seconds becomes 1500000.
                item.setDataHora(new DataCalendario(cursor.getLong(3)*1000));
                item.setAnotacoes(cursor.getString(4));

                Materia m = new Materia(cursor.getInt(5));
                m.setNome(cursor.getString(6));
                m.setCor(cursor.getString(7));
                // If parseColor rejects the stored value, the subject gets a color from
                // gerarNovaCor instead; the new color is set only on this object, not written back
                // to the table.
                try{ Color.parseColor(m.getCor());}catch (Exception e){ m.setCor(UtilitarioAplicacao.getInstance().gerarNovaCor());}
                item.setMateria(m);

                item.setConteudo(new Conteudo());

                // When the outer join finds no content, column 8 still comes from a.conteudo while
                // the name and color are null, so the color falls back to gerarNovaCor as above.
                Conteudo c = new Conteudo(cursor.getInt(8));
                c.setNome(cursor.getString(9));
                c.setCor(cursor.getString(10));
                try{ Color.parseColor(c.getCor());}catch (Exception e){ c.setCor(UtilitarioAplicacao.getInstance().gerarNovaCor());}
                item.setConteudo(c);

                result.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }
}

/*
 * Creates, upgrades and empties the app's SQLite database "Aprovado.db" through Android's
 * SQLiteOpenHelper. A new database gets the full version-6 schema of fourteen tables in onCreate.
 * An existing one is brought forward in onUpgrade by running one private step per version, from
 * the stored version up to VERSAO, inside a single transaction. Each step turns an SQLException
 * into a false result, which makes onUpgrade stop and roll back every step. After each step,
 * resynchronization flags are set on the application object when an active user with a positive id
 * exists. limparBancoDados deletes the rows of all fourteen tables in one transaction.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.entities.Usuario;

public class _AprovadoDa extends SQLiteOpenHelper {
    /**
     * File name and schema version passed to SQLiteOpenHelper; raising VERSAO makes the helper
     * call onUpgrade with the stored version as oldVersion and VERSAO as newVersion.
     */
    private static final String DATABASE = "Aprovado.db";
    private static final int VERSAO = 6;
    /**
     * Kept only so that onCreate and onUpgrade can pass it to the application object's flag
     * setters.
     */
    private final Context context;

    public _AprovadoDa(Context contexto) {
        super(contexto, DATABASE, null, VERSAO);
        this.context = contexto;
    }

    /**
     * Runs when SQLiteOpenHelper finds a database with no schema, and also from the else branch of
     * onUpgrade. A new install never passes through the upgrade steps, so these tables must match
     * what the steps build. For example, tab_atividade here already holds exercicio_quantidade,
     * exercicio_acerto and tipo_estudo from step 2 and data_iso from step 3, so any schema change
     * has to be made both here and in a new step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //criar tabela de matérias
        String sqlTabMateria = "CREATE TABLE tab_materia (id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, nome_order TEXT, cor TEXT, excluido INTEGER, sincronizado INTEGER, id_servidor INTEGER);";
        db.execSQL(sqlTabMateria);

        //criar tabela de conteúdos de matéria
        String sqlTabConteudo = "CREATE TABLE tab_materia_conteudo (id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, nome_order TEXT, materia INTEGER, cor TEXT, excluido INTEGER, sincronizado INTEGER, id_servidor INTEGER);";
        db.execSQL(sqlTabConteudo);

        //criar tabela de atividades
        String sqlTabAtividade = "CREATE TABLE tab_atividade (id INTEGER PRIMARY KEY AUTOINCREMENT, materia INTEGER, conteudo INTEGER, data_segundos REAL, duracao_segundos REAL, anotacoes TEXT, excluido INTEGER, sincronizado INTEGER, id_servidor INTEGER, exercicio_quantidade INTEGER, exercicio_acerto INTEGER, tipo_estudo TEXT, data_iso TEXT);";
        db.execSQL(sqlTabAtividade);

        //criar tabela de agendamento de estudo
        String sqlTabAgendamentoEstudo = "CREATE TABLE tab_agendamento_estudo (id INTEGER PRIMARY KEY AUTOINCREMENT, materia INTEGER, conteudo INTEGER, data_segundos REAL, anotacoes TEXT, avisar_notificacao INTEGER, avisar_email INTEGER, possui_repeticao INTEGER, repeticao_tipo INTEGER, repeticao_quantidade INTEGER, excluido INTEGER, sincronizado INTEGER, id_servidor INTEGER);";
        db.execSQL(sqlTabAgendamentoEstudo);

        //criar tabela de registro de exercícios
        String sqlTabRegitroExercicio = "CREATE TABLE tab_registro_exercicio (id INTEGER PRIMARY KEY AUTOINCREMENT, materia INTEGER, conteudo INTEGER, exercicio_quantidade INTEGER, acerto_quantidade INTEGER, data_segundos REAL, anotacoes TEXT, excluido INTEGER, sincronizado INTEGER, id_servidor INTEGER);";
        db.execSQL(sqlTabRegitroExercicio);

        //criar tabela de pedido de compra do InAppBilling
        String sqlTabPedidoCompra = "CREATE TABLE tab_pedido_compra (order_id TEXT, produto_id TEXT, purchase_token TEXT, purchase_time REAL, situacao TEXT);";
        db.execSQL(sqlTabPedidoCompra);

        //criar tabela de produtos de um pedido de compra do InAppBilling
        String sqlTabPedidoCompraProduto = "CREATE TABLE tab_pedido_compra_produto (purchase_token TEXT, produto_id TEXT);";
        db.execSQL(sqlTabPedidoCompraProduto);

        //criar tabela de compra do usuário do InAppBilling
        String sqlTabUsuarioCompra = "CREATE TABLE tab_usuario_compra (produto_id TEXT);";
        db.execSQL(sqlTabUsuarioCompra);

        //criar tabela de Planejamento
        String sqlTabPlanejamento = "CREATE TABLE tab_planejamento (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id_servidor INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                " data_inicio_iso TEXT, data_fim_iso TEXT, planejamento_definido_por TEXT, horas_disponiveis_por TEXT, " +
                " semana_hora_disp_seg INTEGER, mes_hora_disp_seg INTEGER, domingo_hora_disp_seg INTEGER, segunda_hora_disp_seg INTEGER, terca_hora_disp_seg INTEGER, " +
                " quarta_hora_disp_seg INTEGER, quinta_hora_disp_seg INTEGER, sexta_hora_disp_seg INTEGER, sabado_hora_disp_seg INTEGER, usar_peso_materia INTEGER, " +
                " data_modificacao_iso TEXT);";
        db.execSQL(sqlTabPlanejamento);

        //criar tabela de Planejamento Matéria
        String sqlTabPlanejamentoMateria = "CREATE TABLE tab_planejamento_materia (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_servidor INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                "planejamento INTEGER, materia INTEGER, " +
                "quantidade_questao INTEGER, peso_questao integer, dificuldade INTEGER, horas_definidas_segundos INTEGER); ";
        db.execSQL(sqlTabPlanejamentoMateria);

        //criar tabela de Ciclo de Estudos
        String sqlTabCicloEstudos = "CREATE TABLE tab_ciclo_estudos (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_servidor INTEGER, " +
                " sincronizado INTEGER, excluido INTEGER, repeticoes_completas INTEGER, " +
                "data_inicio_iso TEXT, " +
                " usar_peso_materia INTEGER, data_modificacao_iso TEXT);";
        db.execSQL(sqlTabCicloEstudos);

        //criar tabela de Ciclo de Estudos x Matérias
        String sqlTabCicloEstudosMateria = "CREATE TABLE tab_ciclo_estudos_materia (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_servidor INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                " materia INTEGER not null, ciclo_estudos INTEGER, ordem INTEGER, " +
                "horas_definidas_segundos INTEGER, quantidade_questao INTEGER, " +
                " peso_questao INTEGER, dificuldade INTEGER); ";
        db.execSQL(sqlTabCicloEstudosMateria);

        //criar tabela de Revisão
        String sqlTabRevisao = "CREATE TABLE tab_revisao (id INTEGER PRIMARY KEY AUTOINCREMENT, id_servidor INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                " materia INTEGER, conteudo INTEGER, anotacoes TEXT, " +
                " atividade_raiz INTEGER, data_atividade_iso TEXT, tipo_revisao TEXT, " +
                " dias_definidos TEXT, quantidade_rev_semanal INTEGER, intervalo_rev_semanal INTEGER );";
        db.execSQL(sqlTabRevisao);

        //criar a tabela de Revisão Agendada
        String sqlTabRevisaoAgendada = " CREATE TABLE tab_revisao_agendada (id INTEGER PRIMARY KEY AUTOINCREMENT, id_servidor INTEGER, " +
                " revisao INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                " data_agendamento_iso TEXT, sequencia INTEGER, dia_definido INTEGER, situacao TEXT, data_conclusao_iso TEXT, atividade INTEGER); ";
        db.execSQL(sqlTabRevisaoAgendada);

        // A freshly created database sets this flag to false, the same value the version-3 step
        // uses when no user is active.
        AprovadoAplicacao.getInstance().setAtualizarDataNecessario(false, this.context);
    }

    /***
     * Atualiza o banco de dados, caso uma nova versão tenha sido implantada!
     *
     * @param db          — o banco de dados a ser atualizado
     * @param oldVersion– versão atual instalada no aparelho do usuário
     * @param newVersion– Nova versão a ser atualizada
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The finally block ends the transaction on every exit, including exceptions other than
        // SQLException that escape a step. Without setTransactionSuccessful, that end rolls back
        // all changes.
        try {
            Log.d(DATABASE, String.format("Atualizando banco de dados da versão %d para versão %d", oldVersion, newVersion));
            if (newVersion > oldVersion) {
                // The active user is read once, so every step in this run decides its flags from
                // the same user.
                Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
                boolean migrado = true;

                // A single transaction wraps every step, so a partly upgraded schema is never
                // kept.
                db.beginTransaction();
                // The counter is incremented at the top of the body, so versao names the target
                // version of each step. Example: oldVersion 3, newVersion 6 runs cases 4, 5 and 6.
                for (int versao = oldVersion; versao < newVersion; ) {
                    versao++;

                    // Only versions 2 to 6 have a case. A version without a case runs no SQL and
                    // leaves migrado as the previous step set it, so a new VERSAO needs a new case
                    // here.
                    switch (versao) {
                        case 2: // atualizando para a versão 2, caso o banco tenha versão 1
                            migrado = atualizandoParaVersao2RegistroExercicios(db);
                            // Flags are set right after the step, before migrado is checked, and
                            // always with oldVersion rather than versao. For an upgrade from 3 to
                            // 6, each of the three steps passes getVersaoAnteriorSincronizacao(3),
                            // which is 2.
                            if (usuario != null && usuario.getId() > 0)
                                AprovadoAplicacao.getInstance().setAtualizarDadosNecessario(true, getVersaoAnteriorSincronizacao(oldVersion), this.context);
                            break;
                        case 3: //atualizando para a versão 3, caso o banco tenha versão 1 ou 2
                            migrado = atualizandoParaVersao3(db);
                            // Unlike the other cases, this one also sets the flag to false when no
                            // user with a positive id is active.
                            if (usuario != null && usuario.getId() > 0) {
                                AprovadoAplicacao.getInstance().setAtualizarDataNecessario(true, this.context);
                            } else {
                                AprovadoAplicacao.getInstance().setAtualizarDataNecessario(false, this.context);
                            }
                            break;
                        case 4: // atualizando para a versão 4, caso o banco tenha versão 1, 2 ou 3
                            migrado = atualizandoParaVersao4Planejamento(db);
                            if (usuario != null && usuario.getId() > 0)
                                AprovadoAplicacao.getInstance().setAtualizarDadosNecessario(true, getVersaoAnteriorSincronizacao(oldVersion), this.context);
                            break;
                        case 5: // atualizando para a versão 5, caso o banco tenha versão 1, 2, 3 ou 4
                            migrado = atualizandoParaVersao5Revisao(db);
                            if (usuario != null && usuario.getId() > 0) {
                                AprovadoAplicacao.getInstance().setAtualizarDadosNecessario(true, getVersaoAnteriorSincronizacao(oldVersion), this.context);
                            }
                            break;
                        case 6: // atualizando para a versão 6, caso o banco tenha versão 1, 2, 3, 4 ou 5
                            migrado = atualizandoParaVersao6UpgradeInAppBilling(db);
                            if (usuario != null && usuario.getId() > 0) {
                                AprovadoAplicacao.getInstance().setAtualizarDadosNecessario(true, getVersaoAnteriorSincronizacao(oldVersion), this.context);
                            }
                            break;
                    }

                    // A failed step stops the loop, so later steps never run on a schema the
                    // failed step left incomplete.
                    if (!migrado) {
                        Log.d(DATABASE, "Erro ao atualizar banco de dados, revertendo mudanças!");
                        break;
                    }
                }

                // Reached with true only when every step that ran returned true. Otherwise
                // endTransaction in finally rolls back the steps that had already succeeded.
                if (migrado) {
                    Log.d(DATABASE, "Banco de dados atualizado com sucesso!");
                    db.setTransactionSuccessful();
                }

            } else {
                onCreate(db);
            }

        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * Adds the exercise and study-type columns to tab_atividade and creates the two in-app billing
     * tables. It returns false instead of throwing so onUpgrade can stop the loop.
     */
    private static boolean atualizandoParaVersao2RegistroExercicios(SQLiteDatabase sqLiteDatabase) {
        boolean resultado;
        try {
            //alterando os campos da tabela de atividades
            String sqlAtividade = "ALTER TABLE tab_atividade ADD column exercicio_quantidade INTEGER";
            sqLiteDatabase.execSQL(sqlAtividade);

            sqlAtividade = "ALTER TABLE tab_atividade ADD column exercicio_acerto INTEGER";
            sqLiteDatabase.execSQL(sqlAtividade);

            sqlAtividade = "ALTER TABLE tab_atividade ADD column tipo_estudo TEXT";
            sqLiteDatabase.execSQL(sqlAtividade);

            //criar tabela de pedido de compra do InAppBilling
            String sqlTabPedidoCompra = "CREATE TABLE tab_pedido_compra (order_id TEXT, produto_id TEXT, purchase_token TEXT, purchase_time REAL, situacao TEXT);";
            sqLiteDatabase.execSQL(sqlTabPedidoCompra);

            //criar tabela de compra do usuário do InAppBilling
            String sqlTabUsuarioCompra = "CREATE TABLE tab_usuario_compra (produto_id TEXT);";
            sqLiteDatabase.execSQL(sqlTabUsuarioCompra);

            // Columns added by ALTER TABLE are NULL in existing rows. This update, with no where
            // clause, sets both counters to 0 on every activity, while tipo_estudo stays NULL.
            ContentValues valores = new ContentValues();
            valores.put("exercicio_quantidade", 0);
            valores.put("exercicio_acerto", 0);
            sqLiteDatabase.update("tab_atividade", valores, null, null);

            resultado = true;
        } catch (SQLException e) {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Adds data_iso to tab_atividade. Existing rows keep NULL in it; this step fills nothing.
     */
    private static boolean atualizandoParaVersao3(SQLiteDatabase sqLiteDatabase) {
        boolean resultado;
        try {
            //alterando os campos da tabela de atividades
            String sqlAtividade = "ALTER TABLE tab_atividade ADD column data_iso TEXT";
            sqLiteDatabase.execSQL(sqlAtividade);

            resultado = true;
        } catch (SQLException e) {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Creates the planning and study-cycle tables with the same definitions as onCreate. CREATE
     * TABLE has no IF NOT EXISTS, so a table that already exists throws and the step returns
     * false.
     */
    private static boolean atualizandoParaVersao4Planejamento(SQLiteDatabase sqLiteDatabase) {
        boolean resultado;
        try {

            //criar tabela de Planejamento
            String sqlTabPlanejamento = "CREATE TABLE tab_planejamento (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_servidor INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                    " data_inicio_iso TEXT, data_fim_iso TEXT, planejamento_definido_por TEXT, horas_disponiveis_por TEXT, " +
                    " semana_hora_disp_seg INTEGER, mes_hora_disp_seg INTEGER, domingo_hora_disp_seg INTEGER, segunda_hora_disp_seg INTEGER, terca_hora_disp_seg INTEGER, " +
                    " quarta_hora_disp_seg INTEGER, quinta_hora_disp_seg INTEGER, sexta_hora_disp_seg INTEGER, sabado_hora_disp_seg INTEGER, usar_peso_materia INTEGER, " +
                    "data_modificacao_iso TEXT);";
            sqLiteDatabase.execSQL(sqlTabPlanejamento);

            //criar tabela de Planejamento Matéria
            String sqlTabPlanejamentoMateria = "CREATE TABLE tab_planejamento_materia (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_servidor INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                    "planejamento INTEGER, materia INTEGER, " +
                    "quantidade_questao INTEGER, peso_questao integer, dificuldade INTEGER, horas_definidas_segundos INTEGER); ";
            sqLiteDatabase.execSQL(sqlTabPlanejamentoMateria);

            //criar tabela de Ciclo de Estudos
            String sqlTabCicloEstudos = "CREATE TABLE tab_ciclo_estudos (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_servidor INTEGER, " +
                    " sincronizado INTEGER, excluido INTEGER, repeticoes_completas INTEGER, " +
                    " data_inicio_iso TEXT, " +
                    " usar_peso_materia INTEGER, data_modificacao_iso TEXT);";
            sqLiteDatabase.execSQL(sqlTabCicloEstudos);

            //criar tabela de Ciclo de Estudos x Matérias
            String sqlTabCicloEstudosMateria = "CREATE TABLE tab_ciclo_estudos_materia (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_servidor INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                    " materia INTEGER not null, ciclo_estudos INTEGER, ordem INTEGER, " +
                    "horas_definidas_segundos INTEGER, quantidade_questao INTEGER, " +
                    " peso_questao INTEGER, dificuldade INTEGER); ";
            sqLiteDatabase.execSQL(sqlTabCicloEstudosMateria);

            resultado = true;
        } catch (SQLException e) {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Creates the review and scheduled-review tables with the same definitions as onCreate,
     * failing the same way if either already exists.
     */
    private static boolean atualizandoParaVersao5Revisao(SQLiteDatabase sqLiteDatabase) {
        boolean resultado;
        try {
            //criar tabela de Revisão
            String sqlTabRevisao = "CREATE TABLE tab_revisao (id INTEGER PRIMARY KEY AUTOINCREMENT, id_servidor INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                    " materia INTEGER, conteudo INTEGER, anotacoes TEXT, " +
                    " atividade_raiz INTEGER, data_atividade_iso TEXT, tipo_revisao TEXT, " +
                    " dias_definidos TEXT, quantidade_rev_semanal INTEGER, intervalo_rev_semanal INTEGER );";
            sqLiteDatabase.execSQL(sqlTabRevisao);

            //criar a tabela de Revisão Agendada
            String sqlTabRevisaoAgendada = "CREATE TABLE tab_revisao_agendada (id INTEGER PRIMARY KEY AUTOINCREMENT, id_servidor INTEGER, " +
                    " revisao INTEGER, sincronizado INTEGER, excluido INTEGER, " +
                    " data_agendamento_iso TEXT, sequencia INTEGER, dia_definido INTEGER, situacao TEXT, data_conclusao_iso TEXT, atividade INTEGER); ";
            sqLiteDatabase.execSQL(sqlTabRevisaoAgendada);

            resultado = true;
        } catch (SQLException e) {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Creates tab_pedido_compra_produto and fills it from tab_pedido_compra in its own
     * transaction, which nests inside the one onUpgrade opened.
     */
    private static boolean atualizandoParaVersao6UpgradeInAppBilling(SQLiteDatabase sqLiteDatabase) {
        boolean resultado;
        Cursor cursor = null;
        try {
            // With SQLiteDatabase, a nested transaction that ends without being marked successful
            // rolls back the enclosing one as well. A failure here therefore undoes the whole
            // upgrade, not just this step.
            sqLiteDatabase.beginTransaction();

            //criar tabela de pedido_compra_produto do InAppBilling
            String sqlTabPedidoCompraProduto = "CREATE TABLE tab_pedido_compra_produto (purchase_token TEXT, produto_id TEXT);";
            sqLiteDatabase.execSQL(sqlTabPedidoCompraProduto);

            // Each existing order row gives one (produto_id, purchase_token) row in the new table.
            // The order by only affects the order of the inserts.
            String sql = "select produto_id, purchase_token from  tab_pedido_compra order by produto_id ";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                String produtoId = cursor.getString(0);
                String purchaseToken = cursor.getString(1);
                values.put("produto_id", produtoId);
                values.put("purchase_token", purchaseToken);
                sqLiteDatabase.insert("tab_pedido_compra_produto", null, values);
            }
            // Marking this nested transaction successful keeps the endTransaction in finally from
            // rolling back the enclosing upgrade.
            sqLiteDatabase.setTransactionSuccessful();

            resultado = true;
        } catch (SQLException e) {
            resultado = false;
        } finally {
            if (cursor != null)
                cursor.close();

            //mantém a atualização do banco de dados
            if (sqLiteDatabase != null)
                sqLiteDatabase.endTransaction();
        }
        return resultado;
    }

    /**
     * Limpar todas as tabelas do banco de dados
     */
    public void limparBancoDados() {
        // Getting the writable database can itself run onCreate or onUpgrade before any row is
        // deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // One transaction makes the wipe all-or-nothing: if any delete throws, finally ends it
            // without success and every table keeps its rows.
            db.beginTransaction();

            //limpar a tabela de registro de exercicios
            db.delete("tab_registro_exercicio", null, null);

            //limpar a tabela de agendamento de estudo
            db.delete("tab_agendamento_estudo", null, null);

            // limpar tabela de atividades de estudo
            db.delete("tab_atividade", null, null);

            //limpar tabela de pedido de compra do InAppBilling
            db.delete("tab_pedido_compra", null, null);

            //limpar tabela de produtos de pedido de compra do InAppBilling
            db.delete("tab_pedido_compra_produto", null, null);

            //limpar tabela de compra do usuário do InAppBilling
            db.delete("tab_usuario_compra", null, null);

            //limpar tabela de Planejamento matérias
            db.delete("tab_planejamento_materia", null, null);

            //limpar tabela de Planejamento
            db.delete("tab_planejamento", null, null);

            //limpar tabela de Ciclo de Estudos x Matérias
            db.delete("tab_ciclo_estudos_materia", null, null);

            //limpar tabela de Ciclo de Estudos
            db.delete("tab_ciclo_estudos", null, null);

            //limpar tabela de conteúdos de matéria
            db.delete("tab_materia_conteudo", null, null);

            //limpar tabela de matérias
            db.delete("tab_materia", null, null);

            //limpar tabela de revisões
            db.delete("tab_revisao", null, null);

            //limpar tabela de revisões agendadas
            db.delete("tab_revisao_agendada", null, null);

            // Only the rows are removed; the tables stay. SQLite's AUTOINCREMENT counters are not
            // reset by DELETE, so new ids continue after the highest id ever used.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The connection is closed here, so callers must obtain a new one through
            // getWritableDatabase afterwards.
            db.close();
        }
    }

    /**
     * Maps the installed version to a value passed with the resync flag: 1 gives 1, 2 or 3 give 2,
     * 4 to 6 give 3, and anything else gives 1. Example: an upgrade from version 5 passes 3.
     */
    private int getVersaoAnteriorSincronizacao(int versao_atual) {
        int versao_anterior_sinc;

        switch (versao_atual) {
            case 1:
                versao_anterior_sinc = 1;
                break;
            case 2:
            case 3:
                versao_anterior_sinc = 2;
                break;
            case 4:
            case 5:
            case 6:
                versao_anterior_sinc = 3;
                break;
            default:
                versao_anterior_sinc = 1;
                break;
        }
        return versao_anterior_sinc;

    }
}

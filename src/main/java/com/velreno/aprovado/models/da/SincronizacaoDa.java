/*
 * Moves data between the local SQLite tables (tab_materia, tab_materia_conteudo, tab_atividade,
 * tab_planejamento, tab_planejamento_materia, tab_ciclo_estudos, tab_ciclo_estudos_materia,
 * tab_revisao and tab_revisao_agendada) and the objects exchanged when syncing with a server.
 * ListarNaoSincronizadas gathers every row flagged sincronizado = 0 into an outgoing
 * Sincronizacao. AplicarAlteracoesServidor writes a server response back, matching each record by
 * the local id the server echoed or by id_servidor, then deletes rows still unsynced or flagged
 * excluido. AtualizarDadosJaSincronizadosVindosServidor refreshes rows the server already knows
 * and deletes nothing. An IdsServidor, holding one server id to local id map per parent table, is
 * filled by ListarIdsServidor or by the write methods and lets child rows point at local parent
 * ids.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.service.ws.entities.AtividadeServidor;
import com.velreno.aprovado.service.ws.entities.AtividadeSincronizacaoRetorno;
import com.velreno.aprovado.service.ws.entities.CicloEstudoMateriaServidor;
import com.velreno.aprovado.service.ws.entities.CicloEstudoMateriaSincronizacaoRetorno;
import com.velreno.aprovado.service.ws.entities.CicloEstudoServidor;
import com.velreno.aprovado.service.ws.entities.CicloEstudoSincronizacaoRetorno;
import com.velreno.aprovado.service.ws.entities.ConteudoServidor;
import com.velreno.aprovado.service.ws.entities.ConteudoSincronizacaoRetorno;
import com.velreno.aprovado.service.ws.entities.IdsServidor;
import com.velreno.aprovado.service.ws.entities.ListarDadosAtualizadosRetorno;
import com.velreno.aprovado.service.ws.entities.MateriaServidor;
import com.velreno.aprovado.service.ws.entities.MateriaSincronizacaoRetorno;
import com.velreno.aprovado.service.ws.entities.PlanejamentoMateriaServidor;
import com.velreno.aprovado.service.ws.entities.PlanejamentoMateriaSincronizacaoRetorno;
import com.velreno.aprovado.service.ws.entities.PlanejamentoServidor;
import com.velreno.aprovado.service.ws.entities.PlanejamentoSincronizacaoRetorno;
import com.velreno.aprovado.service.ws.entities.RevisaoAgendamentoEnvioServidor;
import com.velreno.aprovado.service.ws.entities.RevisaoAgendamentoRetornoServidor;
import com.velreno.aprovado.service.ws.entities.RevisaoEnvioServidor;
import com.velreno.aprovado.service.ws.entities.RevisaoRetornoServidor;
import com.velreno.aprovado.service.ws.entities.Sincronizacao;
import com.velreno.aprovado.service.ws.entities.SincronizacaoRetorno;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every public method opens its own database handle and closes it in a finally block, so an
 * instance keeps no connection open between calls and holds no state of its own beyond what
 * _AprovadoDa keeps.
 */
public class SincronizacaoDa  extends _AprovadoDa {
    /**
     * Only forwards the context to _AprovadoDa, whose getReadableDatabase and getWritableDatabase
     * are the only database entry points the methods below use.
     */
    public SincronizacaoDa(Context context) {
        super(context);
    }

    /**
     * Fills the given IdsServidor with one map per table, keyed by id_servidor with the local id
     * as value, reading only rows where both ids are positive. Only IdsMaterias and IdsConteudos
     * are replaced with fresh maps here. IdsAtividades, IdsPlanejamentos, IdsCicloEstudos and
     * IdsRevisoes are added into as they are, so they must already be non-null on the passed
     * object, and entries they already hold under other keys survive. Returns the same object it
     * was given.
     */
    public IdsServidor ListarIdsServidor(IdsServidor ids){
        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            // A read-only pass; the handle is closed in the finally block even when a query
            // throws.
            db = this.getReadableDatabase();

            ids.IdsMaterias = new HashMap<Integer, Integer>();
            ids.IdsConteudos = new HashMap<Integer, Integer>();

            // Column 0 is the local id and column 1 the server id, and the put below swaps them,
            // so the map answers server id to local id: a row with id 7 and id_servidor 130
            // becomes key 130, value 7. If two local rows share an id_servidor, the one read last
            // wins.
            c = db.rawQuery("select m.id, m.id_servidor from tab_materia m where m.id >0 and m.id_servidor > 0 ", null);
            while (c.moveToNext()) {
                ids.IdsMaterias.put(c.getInt(1), c.getInt(0));
            }

            // The same variable c is reused for every query, so each cursor is closed before c is
            // reassigned; otherwise only the last cursor would ever reach the finally block.
            if(c != null) {
                c.close();
            }

            // Same swap as above, giving the server id to local id pairs for contents that
            // AplicarAlteracoesServidor and AtualizarDadosJaSincronizadosVindosServidor use to
            // resolve the conteudo column of activities and reviews.
            c = db.rawQuery("select c.id, c.id_servidor from tab_materia_conteudo c where c.id > 0 and c.id_servidor > 0", null);
            while (c.moveToNext()) {
                ids.IdsConteudos.put(c.getInt(1), c.getInt(0));
            }

            if(c != null) {
                c.close();
            }

            // Activity pairs feed the atividade_raiz of reviews and the atividade of scheduled
            // reviews in the write methods.
            c = db.rawQuery("select a.id, a.id_servidor from tab_atividade a where a.id > 0 and a.id_servidor > 0", null);
            while (c.moveToNext()) {
                ids.IdsAtividades.put(c.getInt(1), c.getInt(0));
            }

            if(c != null) {
                c.close();
            }

            c = db.rawQuery("select c.id, c.id_servidor from tab_planejamento c where c.id > 0 and c.id_servidor > 0", null);
            while (c.moveToNext()) {
                ids.IdsPlanejamentos.put(c.getInt(1), c.getInt(0));
            }

            if(c != null) {
                c.close();
            }

            c = db.rawQuery("select c.id, c.id_servidor from tab_ciclo_estudos c where c.id > 0 and c.id_servidor > 0", null);
            while (c.moveToNext()) {
                ids.IdsCicloEstudos.put(c.getInt(1), c.getInt(0));
            }

            if(c != null) {
                c.close();
            }

            // The last cursor is not closed inline; the finally block closes it together with the
            // database.
            c = db.rawQuery("select r.id, r.id_servidor from tab_revisao r where r.id > 0 and r.id_servidor > 0", null);
            while (c.moveToNext()) {
                ids.IdsRevisoes.put(c.getInt(1), c.getInt(0));
            }

        } finally {
            if(c != null) {
                c.close();
            }
            if(db != null) {
                db.close();
            }
        }

        return ids;
    }

    /**
     * Writes a server response into the local tables inside one transaction. For each returned
     * record it first looks for the local row whose id the server echoed back, found through the
     * Ids* maps of sincronizacao and obterIdRetornado, then for a row already holding the same
     * id_servidor, and otherwise inserts it unless the server marks it Deletado. Every written row
     * gets sincronizado = 1 and its id_servidor. Sections run parents before children so foreign
     * keys can be resolved to local ids through ids. Afterwards rows still unsynced or flagged
     * excluido are deleted from all nine tables.
     */
    public void AplicarAlteracoesServidor(IdsServidor ids, SincronizacaoRetorno sincronizacao){
        Cursor c = null;
        Cursor c2 = null;
        SQLiteDatabase db = null;

        // A null response skips everything, including the final deletes, and no database handle is
        // opened.
        if(sincronizacao != null){

            // Null echo maps become empty ones, so obterIdRetornado just returns 0 for each record
            // and matching falls through to the id_servidor lookup.
            if(sincronizacao.IdsMaterias == null){
                sincronizacao.IdsMaterias = new HashMap<Integer, Integer>();
            }

            if (sincronizacao.IdsConteudos == null) {
                sincronizacao.IdsConteudos = new HashMap<Integer, Integer>();
            }

            if (sincronizacao.IdsAtividades == null) {
                sincronizacao.IdsAtividades = new HashMap<Integer, Integer>();
            }

            if (sincronizacao.IdsPlanejamento == null) {
                sincronizacao.IdsPlanejamento = new HashMap<Integer, Integer>();
            }

            if (sincronizacao.IdsPlanejamentoMaterias == null) {
                sincronizacao.IdsPlanejamentoMaterias = new HashMap<Integer, Integer>();
            }

            if (sincronizacao.IdsCicloEstudos == null) {
                sincronizacao.IdsCicloEstudos = new HashMap<Integer, Integer>();
            }

            if (sincronizacao.IdsCicloEstudosMaterias == null) {
                sincronizacao.IdsCicloEstudosMaterias = new HashMap<Integer, Integer>();
            }

            if (sincronizacao.IdsRevisoes == null) {
                sincronizacao.IdsRevisoes = new HashMap<Integer, Integer>();
            }

            if (sincronizacao.IdsRevisoesAgendadas == null) {
                sincronizacao.IdsRevisoesAgendadas = new HashMap<Integer, Integer>();
            }

            // ids carries server id to local id pairs from one section to the next. Reassigning a
            // null ids only changes this local reference, so the caller sees the pairs added here
            // only when it passed its own object in; its null maps are replaced in place.
            if(ids == null){
                ids = new IdsServidor();
            }else{
                if(ids.IdsMaterias == null){
                    ids.IdsMaterias = new HashMap<Integer, Integer>();
                }

                if (ids.IdsConteudos == null) {
                    ids.IdsConteudos = new HashMap<Integer, Integer>();
                }

                if (ids.IdsAtividades == null) {
                    ids.IdsAtividades = new HashMap<Integer, Integer>();
                }

                if (ids.IdsPlanejamentos == null) {
                    ids.IdsPlanejamentos = new HashMap<Integer, Integer>();
                }

                if (ids.IdsCicloEstudos == null) {
                    ids.IdsCicloEstudos = new HashMap<Integer, Integer>();
                }

                if (ids.IdsRevisoes == null) {
                    ids.IdsRevisoes = new HashMap<Integer, Integer>();
                }
            }

            // All writes and deletes share this transaction: setTransactionSuccessful is reached
            // only if no step throws, and endTransaction in the finally block otherwise rolls back
            // everything done in this call.
            try {
                db = this.getWritableDatabase();
                db.beginTransaction();
                // idRetornado holds the echoed local id, 0 when there is none; the id* variables
                // hold local foreign keys resolved through ids, with 0 standing for no parent
                // found.
                int tamanho, i, idRetornado, idMateria, idConteudo, idPlanejamento, idCicloEstudos, idAtividade, idRevisao;
                
                //tab_materia
                if(sincronizacao.Materias != null){
                    tamanho = sincronizacao.Materias.size();
                    ContentValues values;
                    for(i = 0; i < tamanho; i++){
                        MateriaSincronizacaoRetorno materia = sincronizacao.Materias.get(i);
                        // obterIdRetornado searches the echo map for the entry whose value is this
                        // server id and returns its key, the local id: with IdsMaterias {5=120}
                        // and materia.Id 120 it yields 5, and with no match it yields 0.
                        idRetornado = this.obterIdRetornado(materia.Id, sincronizacao.IdsMaterias);
                        
                        values = new ContentValues();
                        values.put("nome", materia.Nome);
                        // nome_order is recomputed from the name on every write through
                        // formatarStringSemAcentosLowerCase, so it always follows the latest name.
                        values.put("nome_order", UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materia.Nome));
                        values.put("cor", materia.Cor);
                        values.put("sincronizado", 1);
                        // A record deleted on the server is still written when a local row
                        // matches, with excluido = 1, and the delete pass at the end of this
                        // method then removes that row.
                        values.put("excluido", materia.Deletado ? 1 : 0);
                        values.put("id_servidor", materia.Id);

                        // First match attempt: the local row whose id the server echoed back. A
                        // hit means the row was sent by ListarNaoSincronizadas and now learns its
                        // id_servidor through the update below.
                        c = db.rawQuery("select * from tab_materia where id = ?", new String[]{String.valueOf(idRetornado)});                        
                        // The pair is stored in ids before the update, so contents, activities,
                        // plan and cycle materias and reviews written later in this call can link
                        // to this row.
                        if (c.moveToNext()) {
                            //atualizar materia com id retornado
                            ids.IdsMaterias.put(materia.Id, idRetornado);
                            db.update("tab_materia", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        } else {                            
                            //tenta atualizar por id_servidor
                            c2 = db.rawQuery("select id from tab_materia where id_servidor = ?", new String[]{String.valueOf(materia.Id)});
                            // Second attempt: a row already carrying this id_servidor, for example
                            // one inserted by an earlier sync. Its local id is recorded and the
                            // row updated; if several rows share the server id, all are updated
                            // and the first returned id is recorded.
                            if (c2.moveToNext()) {
                                ids.IdsMaterias.put(materia.Id, c2.getInt(0));
                                db.update("tab_materia", values, "id_servidor=?", new String[]{String.valueOf(materia.Id)});
                            }else{
                                // A deleted record unknown locally is never inserted, so nothing
                                // is mapped for it and any child pointing to it resolves to 0.
                                if ( !materia.Deletado) {
                                    //cria novo registro localmente
                                    idRetornado = (int)db.insert("tab_materia", null, values);
                                    ids.IdsMaterias.put(materia.Id, idRetornado);
                                }
                            }
                            // c2 is only opened in this branch, so it is closed here, while c is
                            // closed after every record below.
                            if (c2 != null) {
                                c2.close();
                            }
                        }
                        if(c != null) {
                            c.close();
                        }
                    } 
                }
                
                /** CONTEÚDOS */
                if(sincronizacao.Conteudos != null ){
                    // Runs after the tab_materia section so ids.IdsMaterias already holds the
                    // materias written above as well as those loaded by ListarIdsServidor.
                    tamanho = sincronizacao.Conteudos.size();
                    ContentValues values;                    
                    for(i = 0; i < tamanho; i++){
                        ConteudoSincronizacaoRetorno conteudo = sincronizacao.Conteudos.get(i);
                        idRetornado = this.obterIdRetornado(conteudo.Id, sincronizacao.IdsConteudos);
                        
                        //pode ser 0
                        idMateria = ids.IdsMaterias.get(conteudo.MateriaId) != null ? ids.IdsMaterias.get(conteudo.MateriaId) :0;
                        
                        values = new ContentValues();
                        values.put("nome", conteudo.Nome);
                        values.put("nome_order", UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudo.Nome));
                        values.put("cor", conteudo.Cor);
                        // The materia column gets the local id of the parent, not the server's
                        // MateriaId; it is 0 when the parent is neither in ids nor written above.
                        values.put("materia", idMateria);
                        values.put("sincronizado", 1);
                        values.put("excluido", conteudo.Deletado ? 1 : 0);
                        values.put("id_servidor", conteudo.Id);

                        // Same three-step match as tab_materia: echoed local id, then id_servidor,
                        // then insert if not Deletado.
                        c = db.rawQuery("select * from tab_materia_conteudo where id = ?", new String[]{String.valueOf(idRetornado)});                        
                        if( c.moveToNext()) {
                            //atualizar conteudo com id retornado
                                ids.IdsConteudos.put(conteudo.Id, idRetornado);
                                db.update("tab_materia_conteudo", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        }else {
                            c2 = db.rawQuery("select id from tab_materia_conteudo where id_servidor = ?", new String[]{String.valueOf(conteudo.Id)});
                            if (c2.moveToNext()) {
                                ids.IdsConteudos.put(conteudo.Id, c2.getInt(0));
                                db.update("tab_materia_conteudo", values, "id_servidor=?", new String[]{String.valueOf(conteudo.Id)});
                            }else{
                                if ( !conteudo.Deletado) {
                                    //cria novo registro localmente
                                    idRetornado = (int)db.insert("tab_materia_conteudo", null, values);
                                    ids.IdsConteudos.put(conteudo.Id, idRetornado);
                                }
                            }
                            if (c2 != null) {
                                c2.close();
                            }
                        }
                        if(c != null) {
                            c.close();
                        }
                    }                    
                }

                /** ATIVIDADES */
                if (sincronizacao.Atividades != null) {
                    // Activities come after materias and contents because both foreign keys are
                    // resolved through ids.
                    tamanho = sincronizacao.Atividades.size();
                    ContentValues values;
                    for (i = 0; i < tamanho; i++) {
                        AtividadeSincronizacaoRetorno atividade = sincronizacao.Atividades.get(i);
                        idRetornado = this.obterIdRetornado(atividade.Id, sincronizacao.IdsAtividades);

                        //pode ser 0
                        idMateria = ids.IdsMaterias.get(atividade.MateriaId) != null ? ids.IdsMaterias.get(atividade.MateriaId) : 0;

                        idConteudo = 0;
                        // A ConteudoId of 0 or below means no content; the lookup is skipped and
                        // conteudo stays 0.
                        if(atividade.ConteudoId > 0) {
                            idConteudo = ids.IdsConteudos.get(atividade.ConteudoId) != null ? ids.IdsConteudos.get(atividade.ConteudoId) : 0;
                        }

                        // Inicio arrives as ISO 8601 text. It is converted to epoch seconds for
                        // data_segundos and also stored verbatim in data_iso. A null conversion,
                        // or a time of 1000 ms or less, leaves 0; 1,700,000,000,123 ms becomes
                        // 1,700,000,000 s after integer division.
                        Date data = UtilitarioAplicacao.converterISO8601paraDate(atividade.Inicio);
                        long dataSegundos = 0;
                        if(data != null && data.getTime() > 1000){
                            dataSegundos = data.getTime() / 1000;
                        }

                        long duracaoSegundos = 0;
                        // Duracao arrives in milliseconds and is stored in whole seconds,
                        // truncated: 90,500 gives 90. Values of 1000 or less store 0, so exactly
                        // one second also becomes 0. ListarNaoSincronizadas multiplies by 1000
                        // when sending back.
                        if(atividade.Duracao > 1000){
                            duracaoSegundos = atividade.Duracao / 1000;
                        }

                        values = new ContentValues();
                        values.put("materia", idMateria);
                        values.put("conteudo", idConteudo);
                        // Null annotations are stored as an empty string, so reads of anotacoes
                        // never need a null case for rows written here.
                        values.put("anotacoes", atividade.Anotacoes != null ? atividade.Anotacoes : "");
                        values.put("data_segundos", dataSegundos);
                        values.put("duracao_segundos", duracaoSegundos);
                        values.put("sincronizado", 1);
                        values.put("excluido", atividade.Deletado ? 1 : 0);
                        values.put("id_servidor", atividade.Id);
                        // Exercise counts and tipo_estudo are copied as received;
                        // ListarNaoSincronizadas only reads them back when the columns are not
                        // NULL.
                        values.put("exercicio_quantidade", atividade.ExercicioQuantidade);
                        values.put("exercicio_acerto", atividade.ExercicioAcerto);
                        values.put("tipo_estudo", atividade.TipoEstudo);
                        values.put("data_iso", atividade.Inicio);


                        // The row found here, by echo or by id_servidor, gets its id recorded in
                        // ids.IdsAtividades for the review and scheduled review sections below.
                        c = db.rawQuery("select * from tab_atividade where id = ?", new String[]{String.valueOf(idRetornado)});
                        if (c.moveToNext()) {
                            //atualizar atividade com id retornado
                            ids.IdsAtividades.put(atividade.Id, idRetornado);
                            db.update("tab_atividade", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        } else {
                            c2 = db.rawQuery("select id from tab_atividade where id_servidor = ?", new String[]{String.valueOf(atividade.Id)});
                            if (c2.moveToNext()) {
                                ids.IdsAtividades.put(atividade.Id, c2.getInt(0));
                                db.update("tab_atividade", values, "id_servidor=?", new String[]{String.valueOf(atividade.Id)});
                            } else {
                                if (!atividade.Deletado) {
                                    //cria novo registro localmente (não salvar registros deletados vindos do servidor se ainda não existirem no celular)
                                    idRetornado = (int) db.insert("tab_atividade", null, values);
                                    ids.IdsAtividades.put(atividade.Id, idRetornado);
                                }     
                            }
                            if (c2 != null) {
                                c2.close();
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                
                /** PLANEJAMENTO */
                if (sincronizacao.Planejamento != null) {
                    // Only the plan's own columns are written here; its materias follow in the
                    // next section and find the plan's local id through ids.IdsPlanejamentos.
                    tamanho = sincronizacao.Planejamento.size();
                    ContentValues values;                   

                    for (i = 0; i < tamanho; i++) {
                        
                        PlanejamentoSincronizacaoRetorno planejamento = sincronizacao.Planejamento.get(i);
                        idRetornado = this.obterIdRetornado(planejamento.Id, sincronizacao.IdsPlanejamento);
                        
                        values = new ContentValues();
                        values.put("data_inicio_iso", planejamento.Inicio);
                        values.put("data_fim_iso", planejamento.Fim);
                        values.put("planejamento_definido_por", planejamento.PlanejamentoDefinidoPor);
                        values.put("horas_disponiveis_por", planejamento.HorasDisponiveisPor);                        
                        // The per-week, per-month and per-weekday availability values are stored
                        // as received, with no unit conversion, unlike the activity duration
                        // above.
                        values.put("semana_hora_disp_seg", planejamento.DisponivelSemanal);
                        values.put("mes_hora_disp_seg", planejamento.DisponivelMensal);
                        values.put("domingo_hora_disp_seg", planejamento.DisponivelDomingo);
                        values.put("segunda_hora_disp_seg", planejamento.DisponivelSegunda);
                        values.put("terca_hora_disp_seg", planejamento.DisponivelTerca);
                        values.put("quarta_hora_disp_seg", planejamento.DisponivelQuarta);
                        values.put("quinta_hora_disp_seg", planejamento.DisponivelQuinta);
                        values.put("sexta_hora_disp_seg", planejamento.DisponivelSexta);
                        values.put("sabado_hora_disp_seg", planejamento.DisponivelSabado);                     
                        values.put("usar_peso_materia", planejamento.UsarPesoMateria);                        
                        values.put("excluido", planejamento.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", planejamento.Id);
                        values.put("data_modificacao_iso", planejamento.DataModificacao);

                        // A hit by echoed id means the plan was sent from this device and now
                        // receives its id_servidor through the update.
                        c = db.rawQuery("select * from tab_planejamento where id = ?", new String[]{String.valueOf(idRetornado)});
                        if (c.moveToNext()) {
                            //atualizar planejamento com id retornado
                            ids.IdsPlanejamentos.put(planejamento.Id, idRetornado);
                            db.update("tab_planejamento", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        } else {
                            c2 = db.rawQuery("select id from tab_planejamento where id_servidor = ?", new String[]{String.valueOf(planejamento.Id)});
                            if (c2.moveToNext()) {
                                ids.IdsPlanejamentos.put(planejamento.Id, c2.getInt(0));
                                db.update("tab_planejamento", values, "id_servidor=?", new String[]{String.valueOf(planejamento.Id)});
                            } else {
                                if (!planejamento.Deletado) {
                                    //cria novo registro localmente (não salvar registros deletados vindos do servidor se ainda não existirem no celular)
                                    idRetornado = (int) db.insert("tab_planejamento", null, values);
                                    ids.IdsPlanejamentos.put(planejamento.Id, idRetornado);
                                }
                            }
                            if (c2 != null) {
                                c2.close();
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                }

                /** PLANEJAMENTO MATÉRIA */
                if (sincronizacao.PlanejamentoMaterias != null) {
                    // Must run after the plan section: PlanejamentoId resolves through
                    // ids.IdsPlanejamentos, filled there or by ListarIdsServidor, and falls back
                    // to 0 when the plan is unknown.
                    tamanho = sincronizacao.PlanejamentoMaterias.size();
                    ContentValues values;

                    for (i = 0; i < tamanho; i++) {
                        PlanejamentoMateriaSincronizacaoRetorno planMateria = sincronizacao.PlanejamentoMaterias.get(i);
                        idRetornado = this.obterIdRetornado(planMateria.Id, sincronizacao.IdsPlanejamentoMaterias);

                        //pode ser 0
                        idMateria = ids.IdsMaterias.get(planMateria.MateriaId) != null ? ids.IdsMaterias.get(planMateria.MateriaId) : 0;
                        idPlanejamento = ids.IdsPlanejamentos.get(planMateria.PlanejamentoId) != null ? ids.IdsPlanejamentos.get(planMateria.PlanejamentoId) : 0;
                        
                        values = new ContentValues();
                        values.put("quantidade_questao", planMateria.QuantidadeQuestao);
                        values.put("peso_questao", planMateria.Peso);
                        values.put("dificuldade", planMateria.Dificuldade);
                        values.put("horas_definidas_segundos", planMateria.HorasDefinidas);
                        values.put("materia", idMateria);
                        values.put("planejamento", idPlanejamento);
                        values.put("excluido", planMateria.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", planMateria.Id);
                        
                        // Unlike the parent tables, the matched or inserted local id of a plan
                        // materia is not recorded in any map, since no later section in this
                        // method links to these rows.
                        c = db.rawQuery("select * from tab_planejamento_materia where id = ?", new String[]{String.valueOf(idRetornado)});
                        if (c.moveToNext()) {
                            //atualizar matéria do planejamento com id retornado
                                db.update("tab_planejamento_materia", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        }else{
                            c2 = db.rawQuery("select * from tab_planejamento_materia where id_servidor = ?", new String[]{String.valueOf(planMateria.Id)});
                            if (c2.moveToNext()) {
                                db.update("tab_planejamento_materia", values, "id_servidor=?", new String[]{String.valueOf(planMateria.Id)});
                            }else{
                                if (!planMateria.Deletado) {
                                    //cria novo registro localmente (não salvar registros deletados vindos do servidor se ainda não existirem no celular)
                                    db.insert("tab_planejamento_materia", null, values);
                                }
                            }
                            if (c2 != null) {
                                c2.close();
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                
                // Study cycles are written before their materias so ids.IdsCicloEstudos has their
                // local ids when the next section resolves CicloEstudosId.
                if (sincronizacao.CicloEstudo != null) {
                    tamanho = sincronizacao.CicloEstudo.size();
                    ContentValues values;

                    for (i = 0; i < tamanho; i++) {
                        CicloEstudoSincronizacaoRetorno ciclo = sincronizacao.CicloEstudo.get(i);
                        idRetornado = this.obterIdRetornado(ciclo.Id, sincronizacao.IdsCicloEstudos);

                        values = new ContentValues();
                        values.put("data_inicio_iso", ciclo.InicioCiclo);
                        // The boolean is stored as 1 or 0, matching the == 1 test
                        // ListarNaoSincronizadas applies when reading it back.
                        values.put("usar_peso_materia", ciclo.UsarPesoMateria?1:0);                        
                        values.put("repeticoes_completas", ciclo.RepeticoesCompletas);                          
                        values.put("excluido", ciclo.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", ciclo.Id);
                        values.put("data_modificacao_iso", ciclo.DataModificacao);
                        
                        c = db.rawQuery("select * from tab_ciclo_estudos where id = ?", new String[]{String.valueOf(idRetornado)});
                        if (c.moveToNext()) {
                            //atualizar ciclo estudos com id retornado
                                ids.IdsCicloEstudos.put(ciclo.Id, idRetornado);
                                db.update("tab_ciclo_estudos", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        }else {
                            c2 = db.rawQuery("select id from tab_ciclo_estudos where id_servidor = ?", new String[]{String.valueOf(ciclo.Id)});
                            if (c2.moveToNext()) {
                                ids.IdsCicloEstudos.put(ciclo.Id, c2.getInt(0));
                                db.update("tab_ciclo_estudos", values, "id_servidor=?", new String[]{String.valueOf(ciclo.Id)});
                            }else{
                                if (!ciclo.Deletado) {
                                    //cria novo registro localmente (não salvar registros deletados vindos do servidor se ainda não existirem no celular)
                                    idRetornado = (int) db.insert("tab_ciclo_estudos", null, values);
                                    ids.IdsCicloEstudos.put(ciclo.Id, idRetornado);
                                }
                            }
                            if (c2 != null) {
                                c2.close();
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                }  

                // Each cycle materia resolves both parents to local ids, 0 when unknown, and keeps
                // the server's ordem, which ListarNaoSincronizadas later sorts by.
                if (sincronizacao.CicloEstudoMaterias != null) {
                    tamanho = sincronizacao.CicloEstudoMaterias.size();
                    ContentValues values;

                    for (i = 0; i < tamanho; i++) {
                        CicloEstudoMateriaSincronizacaoRetorno cicloMat = sincronizacao.CicloEstudoMaterias.get(i);
                        idRetornado = this.obterIdRetornado(cicloMat.Id, sincronizacao.IdsCicloEstudosMaterias);
                        
                        idMateria = ids.IdsMaterias.get(cicloMat.MateriaId) != null ? ids.IdsMaterias.get(cicloMat.MateriaId) : 0;
                        idCicloEstudos = ids.IdsCicloEstudos.get(cicloMat.CicloEstudosId) != null ? ids.IdsCicloEstudos.get(cicloMat.CicloEstudosId) : 0;

                        values = new ContentValues();
                        values.put("quantidade_questao", cicloMat.QuantidadeQuestao);
                        values.put("peso_questao", cicloMat.Peso);
                        values.put("dificuldade", cicloMat.Dificuldade);
                        values.put("horas_definidas_segundos", cicloMat.HorasDefinidas);
                        values.put("materia", idMateria);
                        values.put("ciclo_estudos", idCicloEstudos);
                        values.put("ordem", cicloMat.Ordem);
                        values.put("excluido", cicloMat.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", cicloMat.Id);

                        // Same three-step match as for plan materias; the resulting local id is
                        // not mapped.
                        c = db.rawQuery("select * from tab_ciclo_estudos_materia where id = ?", new String[]{String.valueOf(idRetornado)});
                        if (c.moveToNext()) {
                            //atualizar matéria do ciclo estudos com id retornado
                                db.update("tab_ciclo_estudos_materia", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        } else {
                            c2 = db.rawQuery("select * from tab_ciclo_estudos_materia where id_servidor = ?", new String[]{String.valueOf(cicloMat.Id)});
                            if (c2.moveToNext()) {
                                db.update("tab_ciclo_estudos_materia", values, "id_servidor=?", new String[]{String.valueOf(cicloMat.Id)});
                            }else{
                                if (!cicloMat.Deletado) {
                                    //cria novo registro localmente (não salvar registros deletados vindos do servidor se ainda não existirem no celular)
                                    db.insert("tab_ciclo_estudos_materia", null, values);
                                }
                            }
                            if (c2 != null) {
                                c2.close();
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                }

                /** REVISÕES */
                if (sincronizacao.Revisoes != null) {
                    // Reviews run after activities because atividade_raiz resolves through
                    // ids.IdsAtividades, and before scheduled reviews, which need ids.IdsRevisoes.
                    tamanho = sincronizacao.Revisoes.size();
                    ContentValues values;

                    for (i = 0; i < tamanho; i++) {
                        RevisaoRetornoServidor revisao = sincronizacao.Revisoes.get(i);
                        idRetornado = this.obterIdRetornado(revisao.Id, sincronizacao.IdsRevisoes);
                       
                        //pode ser 0
                        idMateria = ids.IdsMaterias.get(revisao.MateriaId) != null ? ids.IdsMaterias.get(revisao.MateriaId) : 0;

                        idConteudo = 0;
                        if (revisao.ConteudoId > 0) {
                            idConteudo =  ids.IdsConteudos.get(revisao.ConteudoId) != null ? ids.IdsConteudos.get(revisao.ConteudoId) : 0;
                        }

                        idAtividade = 0;
                        // An AtividadeId of 0 or below means no root activity and leaves
                        // atividade_raiz at 0.
                        if(revisao.AtividadeId > 0) {
                            idAtividade = ids.IdsAtividades.get(revisao.AtividadeId) != null ? ids.IdsAtividades.get(revisao.AtividadeId) : 0;
                        }
                        
                        values = new ContentValues();
                        values.put("materia", idMateria);
                        values.put("conteudo", idConteudo);
                        values.put("anotacoes", revisao.Anotacoes != null ? revisao.Anotacoes : "");
                        values.put("atividade_raiz", idAtividade);
                        values.put("data_atividade_iso", revisao.DataAtividade);                        
                        values.put("tipo_revisao", revisao.TipoRevisao);                        
                        values.put("excluido", revisao.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", revisao.Id);                            
                        values.put("quantidade_rev_semanal", revisao.QuantidadeSemanal);
                        values.put("intervalo_rev_semanal", revisao.IntervaloSemanal);
                        
                        // DiasDefinidos is flattened into comma-separated text: [1, 3, 5] becomes
                        // "1,3,5" and an empty list becomes "". ListarNaoSincronizadas splits the
                        // text back into integers.
                        String diasDefinidos = "";
                        int d;                        
                        for(d = 0; d < revisao.DiasDefinidos.size(); d++){       
                            if(d != 0){
                                diasDefinidos += ",";
                            }
                            diasDefinidos +=  String.valueOf(revisao.DiasDefinidos.get(d));
                        }

                        values.put("dias_definidos", diasDefinidos);

                        // Here the echo query is skipped when idRetornado is 0. The short-circuit
                        // in the next condition then never reads c, which may still be the closed
                        // cursor of an earlier record, so a missing echo goes straight to the
                        // id_servidor match.
                        if(idRetornado > 0) {
                            c = db.rawQuery("select * from tab_revisao where id = ?", new String[]{String.valueOf(idRetornado)});
                        }
                        // The echoed local id is recorded in ids.IdsRevisoes so scheduled reviews
                        // below can point to this review.
                        if (idRetornado > 0 && c.moveToNext()) {
                            //atualizar revisão com id retornado
                            ids.IdsRevisoes.put(revisao.Id, idRetornado);
                            db.update("tab_revisao", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        } else {
                            // Fallback by id_servidor; the found local id replaces any pair
                            // ListarIdsServidor loaded for this server id.
                            c2 = db.rawQuery("select id from tab_revisao where id_servidor = ?", new String[]{String.valueOf(revisao.Id)});
                            if (c2.moveToNext()) {
                                ids.IdsRevisoes.put(revisao.Id, c2.getInt(0));
                                db.update("tab_revisao", values, "id_servidor=?", new String[]{String.valueOf(revisao.Id)});
                            } else {
                                if (!revisao.Deletado) {
                                    //cria novo registro localmente (não salvar registros deletados vindos do servidor se ainda não existirem no celular)                                        
                                    idRetornado = (int) db.insert("tab_revisao", null, values);
                                    ids.IdsRevisoes.put(revisao.Id, idRetornado);
                                }
                            }                            
                        }

                        // Both cursors are closed after every record whichever branch ran, since
                        // in this section c may not have been reopened.
                        if (c2 != null) {
                            c2.close();
                        }

                        if (c != null) {
                            c.close();
                        }
                        
                    }
                }

                /** REVISÕES AGENDADAS */
                if (sincronizacao.RevisoesAgendadas != null) {
                    // Scheduled reviews come last: both their review and their activity resolve
                    // through maps filled by the two earlier sections.
                    tamanho = sincronizacao.RevisoesAgendadas.size();
                    ContentValues values;
                    int idAtividadeAgendada;
                    for (i = 0; i < tamanho; i++) {
                        RevisaoAgendamentoRetornoServidor revAgendada = sincronizacao.RevisoesAgendadas.get(i);
                        idRetornado = this.obterIdRetornado(revAgendada.Id, sincronizacao.IdsRevisoesAgendadas);

                        //pode ser 0
                        idRevisao = 0;
                        // RevisaoId of 0 or below means no review and keeps 0; a review unknown in
                        // ids also yields 0.
                        if (revAgendada.RevisaoId > 0) {
                            idRevisao = ids.IdsRevisoes.get(revAgendada.RevisaoId) != null ? ids.IdsRevisoes.get(revAgendada.RevisaoId) : 0;
                        }

                        idAtividadeAgendada = 0;
                        if(revAgendada.AtividadeId > 0) {
                            idAtividadeAgendada = ids.IdsAtividades.get(revAgendada.AtividadeId) != null ? ids.IdsAtividades.get(revAgendada.AtividadeId) : 0;
                        }

                        values = new ContentValues();
                        values.put("data_agendamento_iso", revAgendada.DataAgendamento);
                        values.put("dia_definido", revAgendada.DiaDefinido);
                        values.put("sequencia", revAgendada.Sequencia);
                        values.put("excluido", revAgendada.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", revAgendada.Id);
                        values.put("revisao", idRevisao);
                        values.put("situacao", revAgendada.Situacao);
                        values.put("data_conclusao_iso", revAgendada.DataConclusao);
                        values.put("atividade", idAtividadeAgendada);

                        // Same guard as for reviews: with no echoed id, the echo query and its
                        // cursor read are both skipped.
                        if(idRetornado > 0) {
                            c = db.rawQuery("select * from tab_revisao_agendada where id = ?", new String[]{String.valueOf(idRetornado)});
                        }
                        if (idRetornado > 0 && c.moveToNext()) {
                            //atualizar revisão agendada com id retornado
                                db.update("tab_revisao_agendada", values, "id=?", new String[]{String.valueOf(idRetornado)});
                        } else {
                            // Fallback by id_servidor; as with the other child tables, the local
                            // id is not mapped because nothing later in this method needs it.
                            c2 = db.rawQuery("select id from tab_revisao_agendada where id_servidor = ?", new String[]{String.valueOf(revAgendada.Id)});
                            if (c2.moveToNext()) {
                                db.update("tab_revisao_agendada", values, "id_servidor=?", new String[]{String.valueOf(revAgendada.Id)});
                            } else {
                                if (!revAgendada.Deletado) {
                                    //cria novo registro localmente (não salvar registros deletados vindos do servidor 
                                    //se ainda não existirem no celular)
                                    db.insert("tab_revisao_agendada", null, values);
                                }
                            }                            
                        }

                        if (c2 != null) {
                            c2.close();
                        }

                        if (c != null) {
                            c.close();
                        }

                    }
                }

                //remove os registros não sincronizados ou marcados como excluídos
                String clausula1 = "sincronizado=?";
                String clausula2 = "excluido=?";
                String[] argumento1 = {"0"};
                String[] argumento2 = {"1"};

                // Children are deleted before their parents: scheduled reviews, reviews, cycle
                // materias, cycles, plan materias, plans, activities, contents, materias. Every
                // row still at sincronizado = 0 is removed here, including local edits the
                // response did not cover, and so is every row flagged excluido = 1, whether by the
                // server above or locally.
                db.delete("tab_revisao_agendada", clausula1, argumento1);
                db.delete("tab_revisao_agendada", clausula2, argumento2);

                db.delete("tab_revisao", clausula1, argumento1);
                db.delete("tab_revisao", clausula2, argumento2);

                db.delete("tab_ciclo_estudos_materia", clausula1, argumento1);
                db.delete("tab_ciclo_estudos_materia", clausula2, argumento2);

                db.delete("tab_ciclo_estudos", clausula1, argumento1);
                db.delete("tab_ciclo_estudos", clausula2, argumento2);

                db.delete("tab_planejamento_materia", clausula1, argumento1);
                db.delete("tab_planejamento_materia", clausula2, argumento2);

                db.delete("tab_planejamento", clausula1, argumento1);
                db.delete("tab_planejamento", clausula2, argumento2);

                db.delete("tab_atividade", clausula1, argumento1);
                db.delete("tab_atividade", clausula2, argumento2);

                db.delete("tab_materia_conteudo", clausula1, argumento1);
                db.delete("tab_materia_conteudo", clausula2, argumento2);

                db.delete("tab_materia", clausula1, argumento1);
                db.delete("tab_materia", clausula2, argumento2);
                

                // Reached only when every write and delete above succeeded; without it
                // endTransaction rolls the whole call back.
                db.setTransactionSuccessful();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (c2 != null) {
                    c2.close();
                }
                // endTransaction runs before close and commits only if setTransactionSuccessful
                // ran.
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }


    /**
     * Applies a ListarDadosAtualizadosRetorno inside one transaction, matching rows only by
     * id_servidor. Activities are patched in a few columns and never inserted. The plan and the
     * study cycle are replaced wholesale, keeping only the first entry of each list. Reviews and
     * scheduled reviews are updated or inserted. Unlike AplicarAlteracoesServidor it deletes
     * nothing, so rows it flags excluido stay in the tables.
     */
    public void AtualizarDadosJaSincronizadosVindosServidor(IdsServidor ids, ListarDadosAtualizadosRetorno sincronizacao){
        Cursor c = null;
        Cursor c2 = null;
        SQLiteDatabase db = null;

        // The maps of ids are normalized even when sincronizacao is null; a new IdsServidor made
        // here is not visible to the caller.
        if(ids == null)
            ids = new IdsServidor();
        else {
            if( ids.IdsConteudos == null)
                ids.IdsConteudos = new HashMap<Integer, Integer>();

            if( ids.IdsMaterias == null)
                ids.IdsMaterias = new HashMap<Integer, Integer>();

            if( ids.IdsAtividades == null)
                ids.IdsAtividades = new HashMap<Integer, Integer>();            

            if (ids.IdsPlanejamentos == null) {
                ids.IdsPlanejamentos = new HashMap<Integer, Integer>();
            }

            if (ids.IdsCicloEstudos == null) {
                ids.IdsCicloEstudos = new HashMap<Integer, Integer>();
            }

            if (ids.IdsRevisoes == null) {
                ids.IdsRevisoes = new HashMap<Integer, Integer>();
            }            
        }

        // A null response opens no database handle and changes nothing.
        if (sincronizacao != null) {
            try {
                db = this.getWritableDatabase();
                db.beginTransaction();
                int tamanho, i, idMateria, idConteudo, idAtividade, idRevisao;

                /** ATIVIDADES */
                if (sincronizacao.Atividades != null) {
                    // Only id_servidor, exercise counts and tipo_estudo change; an activity with
                    // no local row for this server id is skipped, since the update simply affects
                    // no rows.
                    tamanho = sincronizacao.Atividades.size();
                    ContentValues values;
                    for (i = 0; i < tamanho; i++) {
                        AtividadeSincronizacaoRetorno atividade = sincronizacao.Atividades.get(i);                    
                        
                        values = new ContentValues();                       
                        // id_servidor is set to the same value it is matched on, so it stays
                        // unchanged.
                        values.put("id_servidor", atividade.Id);    
                        values.put("exercicio_quantidade", atividade.ExercicioQuantidade);
                        values.put("exercicio_acerto", atividade.ExercicioAcerto);
                        values.put("tipo_estudo", atividade.TipoEstudo);
                            
                        db.update("tab_atividade", values, "id_servidor=?", new String[]{String.valueOf(atividade.Id)});
                        
                    }
                }

                /** PLANEJAMENTO */
                if (sincronizacao.Planejamento != null) {
                    tamanho = sincronizacao.Planejamento.size();
                    ContentValues values;
                    // Local id of the plan the plan materias will point to; it stays 0 when the
                    // list is empty.
                    long idPlanRetornadoTemp = 0; // guarda id valido de retorno de servidor
                    // An empty list leaves both plan tables untouched. A non-empty one flags every
                    // existing plan and plan materia first, and only rows rewritten below lose the
                    // flag.
                    if(tamanho > 0) {
                        //marca todos os registros locais de planejamento e suas matérias como excluídos
                        values = new ContentValues();
                        // sincronizado = 1 is set with the flag so ListarNaoSincronizadas does not
                        // send these rows back as local changes.
                        values.put("excluido", 1);
                        values.put("sincronizado", 1);
                        // Materias are flagged before their plans; both updates have no where
                        // clause and hit every row.
                        db.update("tab_planejamento_materia", values, null, null);
                        db.update("tab_planejamento", values, null, null);

                        //usar somente o primeiro
                        PlanejamentoSincronizacaoRetorno planejamento = sincronizacao.Planejamento.get(0);                        

                        // Only element 0 is applied and any further plans are ignored. Its
                        // excluido comes from Deletado, undoing the blanket flag above for this
                        // plan.
                        values = new ContentValues();
                        values.put("data_inicio_iso", planejamento.Inicio);
                        values.put("data_fim_iso", planejamento.Fim);
                        values.put("planejamento_definido_por", planejamento.PlanejamentoDefinidoPor);
                        values.put("horas_disponiveis_por", planejamento.HorasDisponiveisPor);                  
                        values.put("semana_hora_disp_seg", planejamento.DisponivelSemanal);
                        values.put("mes_hora_disp_seg", planejamento.DisponivelMensal);
                        values.put("domingo_hora_disp_seg", planejamento.DisponivelDomingo);
                        values.put("segunda_hora_disp_seg", planejamento.DisponivelSegunda);
                        values.put("terca_hora_disp_seg", planejamento.DisponivelTerca);
                        values.put("quarta_hora_disp_seg", planejamento.DisponivelQuarta);
                        values.put("quinta_hora_disp_seg", planejamento.DisponivelQuinta);
                        values.put("sexta_hora_disp_seg", planejamento.DisponivelSexta);
                        values.put("sabado_hora_disp_seg", planejamento.DisponivelSabado);
                        values.put("usar_peso_materia", planejamento.UsarPesoMateria);                            
                        values.put("excluido", planejamento.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", planejamento.Id);
                        values.put("data_modificacao_iso", planejamento.DataModificacao);

                        // Matched by id_servidor alone. On a hit its local id feeds the materias;
                        // otherwise a new row is inserted even when Deletado is set, unlike the
                        // cycle section below.
                        c2 = db.rawQuery("select id from tab_planejamento where id_servidor = ?", new String[]{String.valueOf(planejamento.Id)});
                        if (c2.moveToNext()) { 
                            idPlanRetornadoTemp = c2.getInt(0);
                            db.update("tab_planejamento", values, "id_servidor=?", new String[]{String.valueOf(planejamento.Id)});
                        }else{
                            //criar novo
                            idPlanRetornadoTemp = db.insert("tab_planejamento", null, values);
                        }
                        if (c2 != null) {
                            c2.close();
                        }
                    
                        // c2 is set to null after closing so the later closes in this method skip
                        // it until it is reassigned.
                        c2 = null;                                            
                        // Materias are only written when the plan has a positive local id; insert
                        // returns -1 on failure, and then every plan materia is skipped.
                        if (sincronizacao.PlanejamentoMaterias != null && idPlanRetornadoTemp > 0) {
                            tamanho = sincronizacao.PlanejamentoMaterias.size();
                            
                            for (i = 0; i < tamanho; i++) {
                                PlanejamentoMateriaSincronizacaoRetorno planMateria = sincronizacao.PlanejamentoMaterias.get(i);                            

                                //pode ser 0
                                idMateria = ids.IdsMaterias.get(planMateria.MateriaId) != null ? ids.IdsMaterias.get(planMateria.MateriaId) : 0;
        
                                // The PlanejamentoId carried by each materia is not used; every
                                // materia here is attached to the single plan written above
                                // through idPlanRetornadoTemp.
                                values = new ContentValues();
                                values.put("quantidade_questao", planMateria.QuantidadeQuestao);
                                values.put("peso_questao", planMateria.Peso);
                                values.put("dificuldade", planMateria.Dificuldade);
                                values.put("horas_definidas_segundos", planMateria.HorasDefinidas);
                                values.put("materia", idMateria);
                                values.put("planejamento", idPlanRetornadoTemp);
                                values.put("excluido", planMateria.Deletado ? 1 : 0);
                                values.put("sincronizado", 1);
                                values.put("id_servidor", planMateria.Id);
                                
                                // A match takes its excluido from Deletado, so materias present in
                                // the response lose the blanket flag while absent ones stay
                                // excluido = 1.
                                c = db.rawQuery("select * from tab_planejamento_materia where id_servidor = ?", new String[]{String.valueOf(planMateria.Id)});
                                if (c.moveToNext()) {                                
                                    db.update("tab_planejamento_materia", values, "id_servidor=?", new String[]{String.valueOf(planMateria.Id)});
                                }else if (!planMateria.Deletado) {
                                    //não atualizado, criar novo
                                    db.insert("tab_planejamento_materia", null, values);
                                }
                                
                                if (c != null) {
                                    c.close();
                                }
                            }
                        
                        }
                    }
                }

                /** CICLO ESTUDOS */
                if (sincronizacao.CicloEstudos != null) {
                    // Follows the plan rules above, with one difference: the cycle itself is
                    // inserted only when not Deletado.
                    tamanho = sincronizacao.CicloEstudos.size();
                    ContentValues values;
                    //obs: Seguir as mesmas regras de Planejamento / Materias Planejamento.
                    long idCicloRetornadoTemp = 0; // guarda id valido de retorno de servidor                    
                    // An empty list leaves the cycle tables as they are; otherwise every cycle and
                    // cycle materia is flagged excluido and synced before the first cycle is
                    // applied.
                    if(tamanho > 0) {                        
                        //marca todos os registros locais de ciclo de estudos e suas matérias como excluídos
                        values = new ContentValues();
                        values.put("excluido", 1);
                        values.put("sincronizado", 1);
                        db.update("tab_ciclo_estudos_materia", values, null, null);
                        db.update("tab_ciclo_estudos", values, null, null);

                        //usar somente o primeiro
                        CicloEstudoSincronizacaoRetorno ciclo = sincronizacao.CicloEstudos.get(0);

                        values = new ContentValues();
                        values.put("data_inicio_iso", ciclo.InicioCiclo);
                        values.put("usar_peso_materia", ciclo.UsarPesoMateria ? 1 : 0);
                        values.put("repeticoes_completas", ciclo.RepeticoesCompletas);
                        values.put("excluido", ciclo.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", ciclo.Id);
                        values.put("data_modificacao_iso", ciclo.DataModificacao);

                        c2 = db.rawQuery("select id from tab_ciclo_estudos where id_servidor = ?", new String[]{String.valueOf(ciclo.Id)});
                        // On a hit the existing local id is kept for the materias; when the first
                        // cycle is Deletado and unknown locally nothing is inserted,
                        // idCicloRetornadoTemp stays 0 and the materias below are skipped.
                        if (c2.moveToNext()) {
                            //atualizar pelo servidor
                            idCicloRetornadoTemp = c2.getInt(0);
                            db.update("tab_ciclo_estudos", values, "id_servidor=?", new String[]{String.valueOf(ciclo.Id)});
                        } else if (!ciclo.Deletado) {
                            idCicloRetornadoTemp = db.insert("tab_ciclo_estudos", null, values);                            
                        }

                        if (c2 != null) {
                            c2.close();
                        }

                        // Materias attach to idCicloRetornadoTemp, not to the CicloEstudosId they
                        // carry, and are skipped when the insert returned -1.
                        if (sincronizacao.CicloEstudosMaterias != null && idCicloRetornadoTemp > 0) {
                            tamanho = sincronizacao.CicloEstudosMaterias.size();
                            for (i = 0; i < tamanho; i++) {
                                CicloEstudoMateriaSincronizacaoRetorno cicloMat = sincronizacao.CicloEstudosMaterias.get(i);

                                // A MateriaId missing from ids stores 0 in the materia column.
                                idMateria = ids.IdsMaterias.get(cicloMat.MateriaId) != null ? ids.IdsMaterias.get(cicloMat.MateriaId) : 0;

                                values = new ContentValues();
                                values.put("quantidade_questao", cicloMat.QuantidadeQuestao);
                                values.put("peso_questao", cicloMat.Peso);
                                values.put("dificuldade", cicloMat.Dificuldade);
                                values.put("horas_definidas_segundos", cicloMat.HorasDefinidas);
                                values.put("materia", idMateria);
                                values.put("ciclo_estudos", idCicloRetornadoTemp);
                                values.put("ordem", cicloMat.Ordem);
                                values.put("excluido", cicloMat.Deletado ? 1 : 0);
                                values.put("sincronizado", 1);
                                values.put("id_servidor", cicloMat.Id);

                                // As with plan materias, a match clears the blanket excluido flag
                                // from Deletado; a new materia is inserted only when not Deletado.
                                c = db.rawQuery("select * from tab_ciclo_estudos_materia where id_servidor = ?", new String[]{String.valueOf(cicloMat.Id)});
                                if (c.moveToNext()) {
                                    db.update("tab_ciclo_estudos_materia", values, "id_servidor=?", new String[]{String.valueOf(cicloMat.Id)});
                                } else if (!cicloMat.Deletado) {
                                    //não atualizado, criar novo
                                    db.insert("tab_ciclo_estudos_materia", null, values);
                                }
                                
                                if (c != null) {
                                    c.close();
                                }
                            }
                        }
                    }
                }

                /** REVISÕES */
                if (sincronizacao.Revisoes != null) {
                    // Reviews are matched only by id_servidor, and each written review is mapped
                    // in ids.IdsRevisoes so the scheduled review section can link to it.
                    tamanho = sincronizacao.Revisoes.size();
                    ContentValues values;
                    for (i = 0; i < tamanho; i++) {
                        RevisaoRetornoServidor revisao = sincronizacao.Revisoes.get(i);
                        idMateria = ids.IdsMaterias.get(revisao.MateriaId) != null ? ids.IdsMaterias.get(revisao.MateriaId) : 0;

                        idConteudo = 0;
                        if (revisao.ConteudoId > 0) {
                            // Content and activity are resolved only for positive ids, falling
                            // back to 0 when the pair is unknown.
                            idConteudo = ids.IdsConteudos.get(revisao.ConteudoId) != null ? ids.IdsConteudos.get(revisao.ConteudoId) : 0;
                        }

                        idAtividade = 0;
                        if (revisao.AtividadeId > 0) {
                            idAtividade = ids.IdsAtividades.get(revisao.AtividadeId) != null ? ids.IdsAtividades.get(revisao.AtividadeId) : 0;
                        }

                        values = new ContentValues();
                        values.put("materia", idMateria);
                        values.put("conteudo", idConteudo);
                        values.put("anotacoes", revisao.Anotacoes != null ? revisao.Anotacoes : "");
                        values.put("atividade_raiz", idAtividade);
                        values.put("data_atividade_iso", revisao.DataAtividade);
                        values.put("tipo_revisao", revisao.TipoRevisao);
                        values.put("excluido", revisao.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", revisao.Id);
                        values.put("quantidade_rev_semanal", revisao.QuantidadeSemanal);
                        values.put("intervalo_rev_semanal", revisao.IntervaloSemanal);

                        // Same comma join as in AplicarAlteracoesServidor: [2, 4] gives "2,4" and
                        // an empty list gives "".
                        String diasDefinidos = "";
                        int d;
                        for (d = 0; d < revisao.DiasDefinidos.size(); d++) {
                            if (d != 0) {
                                diasDefinidos += ",";
                            }
                            diasDefinidos += String.valueOf(revisao.DiasDefinidos.get(d));
                        }
                        values.put("dias_definidos", diasDefinidos);
                        
                        c2 = db.rawQuery("select id from tab_revisao where id_servidor = ?", new String[]{String.valueOf(revisao.Id)});//.Id significa id do servidor
                        if (c2.moveToNext()) {//atualiza
                            // The local id is stored under the server id, replacing any pair
                            // ListarIdsServidor loaded for it.
                            ids.IdsRevisoes.put(revisao.Id, c2.getInt(0));                            
                            db.update("tab_revisao", values, "id_servidor=?", new String[]{String.valueOf(revisao.Id)});
                        } else {
                            //Neste caso está salvando revisão não existente no celular.
                            if (!revisao.Deletado) {
                                //cria novo registro localmente (não salvar registros deletados vindos do servidor se ainda não existirem no celular)
                                idRevisao = (int) db.insert("tab_revisao", null, values);
                                ids.IdsRevisoes.put(revisao.Id, idRevisao);
                            }
                        }
                        if (c2 != null) {
                            c2.close();
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                }

                /** REVISÕES AGENDADAS */
                if (sincronizacao.RevisoesAgendadas != null) {
                    // Runs after reviews so RevisaoId can resolve to a review inserted just above.
                    tamanho = sincronizacao.RevisoesAgendadas.size();
                    ContentValues values;
                    int idAtividadeAgendada;
                    for (i = 0; i < tamanho; i++) {
                        RevisaoAgendamentoRetornoServidor revAgendada = sincronizacao.RevisoesAgendadas.get(i);
                        
                        //pode ser 0
                        idRevisao = 0;
                        if (revAgendada.RevisaoId > 0) {
                            // A RevisaoId of 0 or below, or one with no pair in ids, leaves
                            // revisao at 0.
                            idRevisao = ids.IdsRevisoes.get(revAgendada.RevisaoId) != null ? ids.IdsRevisoes.get(revAgendada.RevisaoId) : 0;
                        }

                        idAtividadeAgendada = 0;
                        if (revAgendada.AtividadeId > 0) {
                            idAtividadeAgendada = ids.IdsAtividades.get(revAgendada.AtividadeId) != null ? ids.IdsAtividades.get(revAgendada.AtividadeId) : 0;
                        }

                        values = new ContentValues();
                        values.put("data_agendamento_iso", revAgendada.DataAgendamento);
                        values.put("dia_definido", revAgendada.DiaDefinido);
                        values.put("sequencia", revAgendada.Sequencia);
                        values.put("excluido", revAgendada.Deletado ? 1 : 0);
                        values.put("sincronizado", 1);
                        values.put("id_servidor", revAgendada.Id);
                        values.put("revisao", idRevisao);
                        values.put("situacao", revAgendada.Situacao);
                        values.put("data_conclusao_iso", revAgendada.DataConclusao);
                        values.put("atividade", idAtividadeAgendada);

                        c2 = db.rawQuery("select id from tab_revisao_agendada where id_servidor = ?", new String[]{String.valueOf(revAgendada.Id)});
                        if (c2.moveToNext()) {//somente atualizar pelo servidor
                            db.update("tab_revisao_agendada", values, "id_servidor=?", new String[]{String.valueOf(revAgendada.Id)});
                        } else {
                            //Neste caso está salvando RA não existente no celular.
                            if (!revAgendada.Deletado) {
                                //cria novo registro localmente (não salvar registros deletados vindos do servidor 
                                //se ainda não existirem no celular)
                                db.insert("tab_revisao_agendada", null, values);
                            }
                        }                         
                        
                        if (c2 != null) {
                            c2.close();
                        }

                        if (c != null) {
                            c.close();
                        }
                    }
                }

                // As in AplicarAlteracoesServidor, only a run without exceptions commits;
                // otherwise every update and insert above is rolled back.
                db.setTransactionSuccessful();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (c2 != null) {
                    c2.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }


    /**
     * Appends every row with sincronizado = 0 from the nine tables to the matching lists of the
     * given Sincronizacao and returns the same object; the lists must already exist, as only add
     * is called on them. Each entry carries both the local id and id_servidor, and child entries
     * also carry their parents' local ids and id_servidor read through joins. Nothing is written.
     */
    public Sincronizacao ListarNaoSincronizadas(Sincronizacao sincronizacao){
        Cursor c = null;
        SQLiteDatabase db = null;

        try {            
            db = this.getReadableDatabase();
            // beginTransaction on Android opens an exclusive transaction, so the nine queries
            // below all read the same state of the database.
            db.beginTransaction(); //inicia transação
          
            // Rows flagged excluido are sent too, so the server can learn of local deletions.
            c = db.rawQuery("select m.id, m.id_servidor, m.nome, m.cor, m.excluido from tab_materia m where m.sincronizado = 0", null);
            while( c.moveToNext()) {
                MateriaServidor materiaServidor = new MateriaServidor();
                materiaServidor.Id =  c.getInt(0);
                materiaServidor.IdServidor = c.getInt(1);
                materiaServidor.Nome = c.getString(2);
                materiaServidor.Cor = c.getString(3);
                // Only the stored value 1 counts as excluded; any other value maps to false.
                materiaServidor.Excluido = c.getInt(4) == 1;

                // Logs each unsynced materia with its ids, name, color and excluded flag.
                Log.d("Sincronizando - início - matéria", "Id: " + String.valueOf(materiaServidor.Id) + 
                        " IdServidor: " + String.valueOf(materiaServidor.IdServidor) + " Nome: " +
                        materiaServidor.Nome + " Cor: " + materiaServidor.Cor + " Excluido: " +
                        String.valueOf(materiaServidor.Excluido));

                sincronizacao.Materias.add(materiaServidor);
            }
            if(c != null) {
                c.close();
            }

            // Inner join with tab_materia: a content whose materia row is missing is not sent, and
            // MateriaServidor carries the parent's id_servidor as stored locally.
            c = db.rawQuery("select c.id, c.id_servidor, c.nome, c.cor," +
                    " c.excluido, c.materia materia_id, m.id_servidor materia_id_servidor " +
                    " from tab_materia_conteudo c, tab_materia m" +
                    " where c.materia = m.id and c.sincronizado = 0", null);

            while( c.moveToNext()) {
                ConteudoServidor conteudoServidor = new ConteudoServidor();
                conteudoServidor.Id =  c.getInt(0);
                conteudoServidor.IdServidor = c.getInt(1);
                conteudoServidor.Nome = c.getString(2);
                conteudoServidor.Cor = c.getString(3);
                conteudoServidor.Excluido = c.getInt(4) == 1;
                conteudoServidor.Materia = c.getInt(5);
                conteudoServidor.MateriaServidor = c.getInt(6);
                
                sincronizacao.Conteudos.add(conteudoServidor);
            }

            if (c != null) {
                c.close();
            }

            // The query below has no placeholders, so this empty list becomes an empty argument
            // array.
            ArrayList<String> dados = new ArrayList<String>();

            // tab_materia is a required parent, while the LEFT OUTER JOIN keeps activities with no
            // matching content, whose conteudo_id_servidor is then NULL; the content must also
            // belong to the same materia to match.
            String sql = "select a.id, a.id_servidor, a.data_segundos, a.duracao_segundos," +
                " a.anotacoes, a.materia materia_id, m.id_servidor materia_id_servidor, " +
                " a.conteudo conteudo_id, c.id_servidor conteudo_id_servidor," +
                " a.excluido, a.exercicio_quantidade, a.exercicio_acerto, a.tipo_estudo, a.data_iso" +                
                " from tab_atividade a, tab_materia m " +
                " LEFT OUTER JOIN tab_materia_conteudo c" +                
                " ON c.materia = m.id and a.conteudo = c.id" +
                " where a.materia = m.id and a.sincronizado = 0";

            c = db.rawQuery(sql, (String[]) dados.toArray(new String[dados.size()]));

            while( c.moveToNext()) {
                AtividadeServidor atividadeServidor = new AtividadeServidor();
                atividadeServidor.Id =  c.getInt(0);
                atividadeServidor.IdServidor = c.getInt(1);
                // data_segundos is in seconds and Date takes milliseconds: 1,500 s becomes
                // 1,500,000 ms. This value is only used when data_iso is NULL.
                Date data = new Date(c.getLong(2) * 1000);

                // The stored ISO text, copied verbatim from the server by
                // AplicarAlteracoesServidor, is preferred so the original string goes back
                // unchanged.
                if(!c.isNull(13)) {
                    atividadeServidor.DataInicio = c.getString(13);
                }else {
                    atividadeServidor.DataInicio = UtilitarioAplicacao.converterDateParaISO8601(data);
                }

                // Inverse of the division in AplicarAlteracoesServidor: 90 s is sent as 90,000 ms,
                // and any fraction of a second dropped there stays lost.
                atividadeServidor.Duracao = c.getLong(3) * 1000;
                atividadeServidor.Anotacoes = c.getString(4);
                atividadeServidor.Materia = c.getInt(5);
                atividadeServidor.MateriaServidor = c.getInt(6);
                atividadeServidor.Conteudo = c.getInt(7);
                atividadeServidor.ConteudoServidor = c.getInt(8);
                atividadeServidor.Excluido = c.getInt(9) == 1;

                // The nullable exercise and study-type columns are copied only when present,
                // leaving the entity's initial values otherwise.
                if ( !c.isNull(10)) {
                    atividadeServidor.ExercicioQuantidade = c.getInt(10);
                }

                if (!c.isNull(11)) {
                    atividadeServidor.ExercicioAcerto = c.getInt(11);
                }

                if (!c.isNull(12)) {
                    atividadeServidor.TipoEstudo = c.getString(12);
                }

                sincronizacao.Atividades.add(atividadeServidor);
            }

            if(c != null) {
                c.close();
            }

            /** PLANEJAMENTO */ // SOMENTE ENVIAR NÃO SINCRONIZADOS
            sql =   "select id, id_servidor, excluido, " + 
                    " data_inicio_iso, data_fim_iso, planejamento_definido_por, horas_disponiveis_por, " + 
                    " semana_hora_disp_seg, mes_hora_disp_seg, domingo_hora_disp_seg, " +
                    " segunda_hora_disp_seg, terca_hora_disp_seg, " +
                            " quarta_hora_disp_seg, quinta_hora_disp_seg, sexta_hora_disp_seg, " + 
                    " sabado_hora_disp_seg, usar_peso_materia, data_modificacao_iso " + 
                    " from tab_planejamento where sincronizado = 0 ";                
            // Plans are sent with all availability columns as stored, in seconds, since
            // AplicarAlteracoesServidor stores them unconverted.
            c = db.rawQuery(sql, null);
            
            while( c.moveToNext()) {
                PlanejamentoServidor planServidor = new PlanejamentoServidor();                
                planServidor.Id =  c.getInt(0);
                planServidor.IdServidor = c.getInt(1);
                planServidor.Excluido = c.getInt(2) == 1;
                // Start and end dates keep the entity's initial values when the columns are NULL.
                if(!c.isNull(3)) planServidor.Inicio = c.getString(3);
                if(!c.isNull(4)) planServidor.Fim = c.getString(4);
                planServidor.PlanejamentoDefinidoPor = c.getString(5);
                planServidor.HorasDisponiveisPor = c.getString(6);
                planServidor.DisponivelSemanal = c.getLong(7);
                planServidor.DisponivelMensal = c.getLong(8);
                planServidor.DisponivelDomingo = c.getLong(9);
                planServidor.DisponivelSegunda = c.getLong(10);
                planServidor.DisponivelTerca = c.getLong(11);
                planServidor.DisponivelQuarta = c.getLong(12);
                planServidor.DisponivelQuinta = c.getLong(13);
                planServidor.DisponivelSexta = c.getLong(14);
                planServidor.DisponivelSabado = c.getLong(15);
                // Stored 1 means true; AplicarAlteracoesServidor and the cycle code write this
                // flag back.
                planServidor.UsarPesoMateria = c.getInt(16) == 1;
                planServidor.DataModificacao = c.getString(17);

                Log.d("Sincronizando - início - planejamento", "Id: " + String.valueOf(planServidor.Id) +
                        " IdServidor: " + String.valueOf(planServidor.IdServidor));
                
                sincronizacao.Planejamento.add(planServidor);
            }            
            if(c != null) {
                c.close();
            }

            // Inner joins on tab_materia and tab_planejamento: a plan materia whose materia or
            // plan row is missing is not sent. Both parents' local ids and id_servidor go along.
            sql  = "select a.id, a.id_servidor, a.excluido, a.quantidade_questao," +
                    " a.peso_questao, a.dificuldade, a.horas_definidas_segundos, a.materia materia_id, m.id_servidor materia_idservidor, " +
                    " p.id planejamento_id, p.id_servidor planejamento_idservidor " +
                    " from tab_planejamento_materia a, tab_materia m, tab_planejamento p" +
                    " where a.planejamento = p.id and a.materia = m.id " +
                    " and a.sincronizado = 0"; //pegar somente os não sincronizados

            c = db.rawQuery(sql, null);
            while( c.moveToNext()) {
                PlanejamentoMateriaServidor planMatServidor = new PlanejamentoMateriaServidor();                
                planMatServidor.Id = c.getInt(0);
                planMatServidor.IdServidor = c.getInt(1);
                planMatServidor.Excluido = c.getInt(2) == 1;
                planMatServidor.QuantidadeQuestao = c.getInt(3);
                planMatServidor.Peso = c.getInt(4);
                planMatServidor.Dificuldade = c.getInt(5);
                planMatServidor.HorasDefinidas = c.getLong(6);
                planMatServidor.Materia = c.getInt(7);
                planMatServidor.MateriaServidor = c.getInt(8); //m.id_servidor materia_idservidor
                planMatServidor.Planejamento = c.getInt(9);
                planMatServidor.PlanejamentoServidor = c.getInt(10);
                
                sincronizacao.PlanejamentoMaterias.add(planMatServidor);
            }
            if(c != null) {
                c.close();
            }

            /** CICLO ESTUDOS */ // SOMENTE ENVIAR NÃO SINCRONIZADOS
            sql =   "select id, id_servidor, excluido, " + 
                " data_inicio_iso, repeticoes_completas, usar_peso_materia, data_modificacao_iso " + 
                " from tab_ciclo_estudos where sincronizado = 0 ";
            // Cycles are read with the same unsynced-only rule as plans; a NULL start date leaves
            // InicioCiclo at its initial value.
            c = db.rawQuery(sql, null);

            while( c.moveToNext()) {
                CicloEstudoServidor cicloServidor = new CicloEstudoServidor();                
                cicloServidor.Id =  c.getInt(0);
                cicloServidor.IdServidor = c.getInt(1);
                cicloServidor.Excluido = c.getInt(2) == 1;
                if(!c.isNull(3)) cicloServidor.InicioCiclo = c.getString(3);                
                cicloServidor.RepeticoesCompletas = c.getInt(4);                
                cicloServidor.UsarPesoMateria = c.getInt(5) == 1;                
                cicloServidor.DataModificacao = c.getString(6);

                Log.d("Sincronizando - início - cicloestudos", "Id: " + String.valueOf(cicloServidor.Id) +
                        " IdServidor: " + String.valueOf(cicloServidor.IdServidor));

                sincronizacao.CicloEstudo.add(cicloServidor);
            }            
            if(c != null) {
                c.close();
            }

            // Sorted by ordem so cycle materias reach the server in their sequence; inner joins
            // mean a row whose materia or cycle is missing is not sent.
            sql  = "select a.id mat_ciclo, a.id_servidor, a.excluido, a.ordem, a.quantidade_questao," +
                " a.peso_questao, a.dificuldade, a.horas_definidas_segundos, a.materia materia_id, m.id_servidor materia_idservidor, " +
                " c.id id_cicloestudos, c.id_servidor idservidor_ciclo " +
                " from tab_ciclo_estudos_materia a, tab_materia m, tab_ciclo_estudos c " + 
                " where a.materia = m.id and c.id = a.ciclo_estudos " + 
                " and a.sincronizado = 0" +
                " order by ordem "; //pegar somente os não sincronizados

            c = db.rawQuery(sql, null);
            while( c.moveToNext()) {
                CicloEstudoMateriaServidor cicMatServidor = new CicloEstudoMateriaServidor();                
                cicMatServidor.Id = c.getInt(0);
                cicMatServidor.IdServidor = c.getInt(1);
                cicMatServidor.Excluido = c.getInt(2) == 1;
                cicMatServidor.Ordem = c.getInt(3);
                cicMatServidor.QuantidadeQuestao = c.getInt(4);
                cicMatServidor.Peso = c.getInt(5);
                cicMatServidor.Dificuldade = c.getInt(6);
                cicMatServidor.HorasDefinidas = c.getLong(7);
                cicMatServidor.Materia = c.getInt(8);
                cicMatServidor.MateriaServidor = c.getInt(9); //m.id_servidor materia_idservidor
                cicMatServidor.CicloEstudos = c.getInt(10);
                cicMatServidor.CicloEstudosServidor = c.getInt(11);

                sincronizacao.CicloEstudoMaterias.add(cicMatServidor);
            }
            if(c != null) {
                c.close();
            }

            /**REVISÕES */

            sql = "select r.id, r.id_servidor, r.excluido," +
                    " r.materia materia_id, m.id_servidor materia_idservidor, " +
                    " r.conteudo conteudo_id, c.id_servidor conteudo_idservidor, " +
                    " r.atividade_raiz, a.id_servidor atividade_idservidor, " +
                    " r.anotacoes, r.data_atividade_iso, r.tipo_revisao, " + 
                    " r.dias_definidos, r.quantidade_rev_semanal, r.intervalo_rev_semanal" +                    
                    " from tab_revisao r, tab_materia m " +
                    " LEFT OUTER JOIN tab_materia_conteudo c ON c.materia = m.id and r.conteudo = c.id and c.excluido = 0 " + 
                    " LEFT OUTER JOIN tab_atividade a ON r.atividade_raiz = a.id and a.excluido = 0" + 
                    " where r.materia = m.id and r.sincronizado = 0 order by r.id ";


            // The materia is a required parent, but the content and activity joins only match rows
            // with excluido = 0, so a review pointing to an excluded or missing content or
            // activity is still sent, with NULL for that server id.
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                RevisaoEnvioServidor revisaoEnvio = new RevisaoEnvioServidor();
                revisaoEnvio.Id = c.getInt(0);
                revisaoEnvio.IdServidor = c.getInt(1);
                revisaoEnvio.Excluido = c.getInt(2) == 1;
                revisaoEnvio.Materia = c.getInt(3);
                revisaoEnvio.MateriaServidor = c.getInt(4);
                revisaoEnvio.Conteudo = c.getInt(5);
                revisaoEnvio.ConteudoServidor = c.getInt(6);
                revisaoEnvio.Atividade = c.getInt(7);
                revisaoEnvio.AtividadeServidor = c.getInt(8);
                revisaoEnvio.Anotacoes = c.getString(9);
                revisaoEnvio.DataAtividade = c.getString(10);
                revisaoEnvio.TipoRevisao = c.getString(11);

                // Parses the comma list written by the write methods back into integers; spaces
                // around items are trimmed and non-numbers are skipped, so "1, 3,x" gives [1, 3]
                // and an empty string gives an empty list.
                String[] Dias = c.getString(12).split(",");
                ArrayList<Integer> DiasInteger = new ArrayList<Integer>(); 
                for(int i = 0; i < Dias.length; i++){
                    try{
                        DiasInteger.add(Integer.parseInt(Dias[i].trim()));
                    }catch(Exception e){
                        //ignora valores que não são números
                    }
                }
                // The list built here replaces whatever DiasDefinidos the entity held.
                revisaoEnvio.DiasDefinidos = DiasInteger;
                revisaoEnvio.QuantidadeSemanal = c.getInt(13);
                revisaoEnvio.IntervaloSemanal = c.getInt(14);

                sincronizacao.Revisoes.add(revisaoEnvio);
            }

            if(c != null) {
                c.close();
            }

            /** REVISÕES AGENDADAS */

            sql =   " select a.id, a.id_servidor, a.excluido, " + 
                    " a.revisao, r.id_servidor revisao_idservidor, "+
                    " a.atividade, at.id_servidor atividade_idservidor, " + 
                    " a.data_agendamento_iso, a.sequencia, a.dia_definido, a.situacao, " +                     
                    " a.data_conclusao_iso from " + 
                    "tab_revisao_agendada a, tab_revisao r " +
                    " LEFT OUTER JOIN tab_atividade at ON a.atividade = at.id and at.excluido = 0" +
                    " where r.id = a.revisao and a.sincronizado = 0 order by a.id, a.sequencia "; 

            // A scheduled review requires its review row; the activity is optional, and an
            // excluded one yields NULL for its server id. Rows come sorted by id, then sequencia.
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                RevisaoAgendamentoEnvioServidor revAgEnvio = new RevisaoAgendamentoEnvioServidor();
                revAgEnvio.Id = c.getInt(0);
                revAgEnvio.IdServidor = c.getInt(1);
                revAgEnvio.Excluido = c.getInt(2) == 1;
                revAgEnvio.Revisao = c.getInt(3);
                revAgEnvio.RevisaoServidor = c.getInt(4);
                revAgEnvio.Atividade = c.getInt(5);
                revAgEnvio.AtividadeServidor = c.getInt(6);
                revAgEnvio.DataAgendamento = c.getString(7);
                revAgEnvio.Sequencia = c.getInt(8);
                revAgEnvio.DiaDefinido = c.getInt(9);
                revAgEnvio.Situacao = c.getString(10);
                revAgEnvio.DataConclusao = c.getString(11);              

                sincronizacao.RevisoesAgendadas.add(revAgEnvio);
            }

            // No rows were written, so this only lets endTransaction finish normally instead of
            // rolling back.
            db.setTransactionSuccessful(); //confirma transações
        }
        finally {
            // Closes the last cursor, which the scheduled review loop leaves open, before the
            // transaction ends and the database closes.
            if(c != null) {
                c.close();
            }
            if(db != null) {
                db.endTransaction();
                db.close();
            }
        }
        
        return sincronizacao;
    }

    /**
     * Reverse lookup in a map of local id to server id: returns the key of the first entry whose
     * value equals idserver, or 0 when the map is null or holds no such value. The scan is linear
     * in the map size for every record, and since HashMap iteration order is undefined, a server
     * id stored under two keys may return either.
     */
    private int obterIdRetornado(int idserver, HashMap<Integer, Integer> mapIds){
        int idRetornado = 0;
        int chave;
        if(mapIds != null && mapIds.values() != null) {
            for (Map.Entry<Integer, Integer> entry: mapIds.entrySet()) {
                // chave receives the entry's value, which is the server id being compared; the key
                // returned below is the local id.
                chave = entry.getValue();
                if(chave == idserver){
                    idRetornado = entry.getKey();
                    // The first match ends the scan.
                    break;
                }
            }
        }
        
        // 0 is the no-match result that every caller treats as no echoed local row.
        return idRetornado;
    }
}

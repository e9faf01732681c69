/*
 * Copies a backup held in a MigracaoBD object into the app database, reusing the _AprovadoDa
 * helper to open a writable connection. TransferirValores inserts each subject into tab_materia,
 * then inserts its contents into tab_materia_conteudo and its activities into tab_atividade,
 * pointing both at the new subject id. Generated row ids are written back onto the migration
 * objects; that is how an activity finds the database id of the content it names by list position.
 * Everything runs in one transaction committed only if no exception escapes, and the connection is
 * closed at the end.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.MateriaMigracaoBD;
import com.velreno.aprovado.models.entities.MigracaoBD;

import java.util.ArrayList;

/** Class responsável pela migração de dados para o banco do aplicativo*/
public class _MigracaoDa extends _AprovadoDa {
    /***
     * Construtor passando o Contexto da aplicação
     * @param contexto do aplicativo
     */
    public _MigracaoDa(Context contexto) {
        // Uses the same Aprovado.db at version 6, so the first getWritableDatabase can create or
        // upgrade the schema before any insert runs.
        super(contexto);
    }

    /**
     * Transfere os valores do backup para o banco de dados do Aprovado
     * @param migracao com dados para serem transferidos para o novo banco de dados
     */
    public void TransferirValores(MigracaoBD migracao){
        SQLiteDatabase db = null;
        long materiaId, conteudoId;

        try {
            db = this.getWritableDatabase();
            // The database is opened before this null check, so a null migration still opens it,
            // possibly creating or upgrading the schema, then returns through finally, which
            // closes it.
            if(migracao==null) return;

            db.beginTransaction();
            if(migracao.getMaterias()!=null){

                ArrayList<MateriaMigracaoBD> materias = migracao.getMaterias();
                for (int contM = 0; contM < materias.size(); contM++) {
                    MateriaMigracaoBD materiaMig = materias.get(contM);
                    // Subjects that are null or have a null or empty name are skipped, along with
                    // all their contents and activities.
                    if(materiaMig!=null && materiaMig.getNome()!=null && materiaMig.getNome().length()!=0){
                        //Gravando a matéria
                        ContentValues valMateria = new ContentValues();

                        //atualização dos dados
                        valMateria.put("nome", materiaMig.getNome());
                        // nome_order holds the name run through the utility that lowercases it and
                        // removes accents.
                        valMateria.put("nome_order", UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materiaMig.getNome()));
                        valMateria.put("cor", materiaMig.getCor()!=null?materiaMig.getCor() : UtilitarioAplicacao.gerarNovaCor());
                        valMateria.put("excluido", materiaMig.getExcluido()?1:0);
                        valMateria.put("sincronizado", materiaMig.getSincronizado()?1:0);
                        valMateria.put("id_servidor", materiaMig.getIdServidor());

                        //atribuindo o ID da matéria a partir da inclusão no banco de dados.
                        materiaId = db.insert("tab_materia", null, valMateria);
                        // SQLiteDatabase.insert returns -1 instead of throwing when a row fails.
                        // The materiaId > 0 checks below then skip that subject's contents and
                        // activities.
                        materiaMig.setId(materiaId);

                        if(materiaId > 0 && materiaMig.getConteudos()!=null && materiaMig.getConteudos().size()>0){
                            ArrayList<Conteudo> conteudos = materiaMig.getConteudos();
                            for (int contC = 0; contC < conteudos.size(); contC++) {
                                Conteudo conteudoMig = materiaMig.getConteudos().get(contC);
                                if(conteudoMig!=null && conteudoMig.getNome()!=null && conteudoMig.getNome().length()>0){
                                    ContentValues valConteudo = new ContentValues();

                                    valConteudo.put("nome", conteudoMig.getNome());
                                    valConteudo.put("nome_order", UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudoMig.getNome()));
                                    valConteudo.put("cor", conteudoMig.getCor()!=null?conteudoMig.getCor() : UtilitarioAplicacao.gerarNovaCor());
                                    valConteudo.put("materia", materiaId);
                                    valConteudo.put("excluido", conteudoMig.getExcluido()?1:0);
                                    valConteudo.put("sincronizado", conteudoMig.getSincronizado()?1:0);
                                    valConteudo.put("id_servidor", conteudoMig.getIdServidor());

                                    conteudoId = db.insert("tab_materia_conteudo", null, valConteudo);
                                    // The new content id is stored on the object so that
                                    // activities processed afterwards can look it up by position.
                                    conteudoMig.setId(conteudoId);
                                }
                            }
                        }

                        //Gravando as atividades
                        if(materiaId > 0 && materiaMig.getAtividades()!=null && materiaMig.getAtividades().size()>0){
                            ArrayList<Atividade> atividades = materiaMig.getAtividades();
                            for (int contA = 0; contA < atividades.size(); contA++) {
                                Atividade ativMig = atividades.get(contA);
                                ContentValues valAtividade = new ContentValues();

                                if(ativMig!=null){
                                    //obtendo o conteudo
                                    ArrayList<Conteudo> conteudos;
                                    Conteudo cont;
                                    long cont_id = 0;

                                    if(ativMig.getConteudo()!=null && ativMig.getConteudo().getIdLista()>0){
                                        conteudos = materiaMig.getConteudos();

                                        if(conteudos!=null && conteudos.size() >= ativMig.getConteudo().getIdLista()){
                                            cont = conteudos.get(ativMig.getConteudo().getIdLista() - 1);
                                            if(cont!=null) cont_id = cont.getId();
                                        }
                                    }

                                    //atualização dos dados
                                    valAtividade.put("materia", materiaId);
                                    valAtividade.put("conteudo", cont_id);
                                    // A missing start time or duration is stored as 0 seconds.
                                    valAtividade.put("data_segundos", ativMig.getDataHoraInicio()!=null?ativMig.getDataHoraInicio().getTotalEmSegundos() : 0L);
                                    valAtividade.put("duracao_segundos", ativMig.getDuracao()!=null?ativMig.getDuracao().getTotalEmSegundos() : 0L);
                                    valAtividade.put("anotacoes", ativMig.getAnotacoes()!=null?ativMig.getAnotacoes() : "");
                                    valAtividade.put("excluido", ativMig.getExcluido()?1:0);
                                    valAtividade.put("sincronizado", ativMig.getSincronizado()?1:0);
                                    valAtividade.put("id_servidor", ativMig.getIdServidor());
                                    valAtividade.put("exercicio_quantidade", ativMig.getExercicioQuantidade());
                                    valAtividade.put("exercicio_acerto", ativMig.getExercicioAcerto());
                                    valAtividade.put("tipo_estudo", ativMig.getTipoEstudo());
                                    // data_iso is written only when a start time exists; otherwise
                                    // the column is left NULL.
                                    if(ativMig.getDataHoraInicio()!=null) valAtividade.put("data_iso", UtilitarioAplicacao.converterDateParaISO8601(ativMig.getDataHoraInicio()));

                                    // The activity keeps the insert result, which is -1 if the row
                                    // failed.
                                    ativMig.setId(db.insert("tab_atividade", null, valAtividade));
                                }
                            }
                        }
                    }
                }
            }
            // Reached only if no exception escaped, so all subjects, contents and activities are
            // committed together or none are.
            db.setTransactionSuccessful();
		} finally {
            if(db!=null){
                //sem transação aberta quando não há dados a migrar
                if(db.inTransaction()) db.endTransaction();
                // The connection is closed after every call, so later work must reopen it through
                // getWritableDatabase.
                db.close();
            }
        }
	}
}

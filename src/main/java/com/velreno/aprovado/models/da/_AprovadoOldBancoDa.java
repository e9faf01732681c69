/*
 * Reads subjects, contents, study activities and, for the newest layout, account settings from an
 * older SQLite database kept in the app's web view storage, and packs them into a MigracaoBD so
 * they can be moved into the current database. obterValoresTabelasAntigas opens the first file in
 * that folder that SQLite accepts and reads the schema version from tab_versao, falling back to 7
 * when that read fails. It then hands the same MigracaoBD to one of four reader methods. Each
 * reader walks tab_materia and merges subjects whose cleaned names match ignoring case. It
 * attaches their activities from tab_estudo_horario and, from version 9 on, their contents from
 * tab_conteudo_materia, then stores the list in the given MigracaoBD. Readers close only their own
 * cursors; the entry method closes the database after the reader returns or throws.
 */
package com.velreno.aprovado.models.da;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaMigracaoBD;
import com.velreno.aprovado.models.entities.MigracaoBD;
import com.velreno.aprovado.models.entities.Usuario;

import java.io.File;
import java.util.ArrayList;

// Classe responsável por obter os dados da base de dados antiga do aplicativo, para que os mesmos
// possam ser migrados para a base de dados atual.
public class _AprovadoOldBancoDa
{
    // Obtém os dados da base de dados antiga, conforme a versão gravada nela (7 a 11).
    public MigracaoBD obterValoresTabelasAntigas()
    {
        // The result object exists before the database is opened and is passed to the reader,
        // which fills it in place. The reader's return value is ignored, so this same instance is
        // what the caller receives.
        MigracaoBD m = new MigracaoBD();
        SQLiteDatabase db = null;

        // When no file in the folder can be opened, the caller gets null. A database that opened
        // but held no recognised data instead yields a MigracaoBD with nothing set.
        db = abrirBancoDados();
        if (db == null) {
            if (db != null) db.close();
            return null;
        }

        try
        {
            // Versions 7 and 8 share one reader because it only touches tables and columns present
            // in both. A version outside 7 to 11 matches no case, and the empty MigracaoBD is
            // returned.
            switch (obterVersaoAplicativo(db))
            {
                case 7:
                case 8:
                    obterValoresVersao7(db, m);
                    break;
                case 9:
                    obterValoresVersao9(db, m);
                    break;
                case 10:
                    obterValoresVersao10(db, m);
                    break;
                case 11:
                    obterValoresVersao11(db, m);
                    break;
            }
        }
        finally
        {
            // Readers never close db themselves, so this finally is the only place it is closed,
            // including when a reader throws.
            if (db != null)
                db.close();
        }

        return m;
    }

    // Efetua a migração da base de dados a partir da versão 7.
    public MigracaoBD obterValoresVersao7(SQLiteDatabase db, MigracaoBD m)
    {
        // c walks the subject rows for the whole method, while c1 is reopened once per subject for
        // its activities.
        Cursor c = null, c1 = null;
        String sql = "";

        try
        {

            // Holds one entry per distinct subject name. A later row whose name is already present
            // reuses that entry instead of adding a new one.
            ArrayList<MateriaMigracaoBD> materias = new ArrayList<>();

            // Realiza a pesquisa de matérias e de atividades. Matérias com o mesmo nome são unificadas em uma só.
            try {
                sql = "select m.id, m.nome " +
                        "from tab_materia m ";
                // Only this first query is guarded. On failure the method returns null, but the
                // entry point ignores that value and returns its own object, which then has no
                // subject list set.
                c = db.rawQuery(sql, null);
            }
            catch (Exception ex) //********** Não foi possível consultar as matérias.
            {
                return null;
            }

            while (c.moveToNext()) {

                Boolean jaExiste = false;

                //Obtém a matéria
                MateriaMigracaoBD materia = new MateriaMigracaoBD();
                int idMateria = c.getInt(0);
                // Names are trimmed first and then have the platform line separator removed. For
                // example, "Física \nI" on a "\n" system becomes "Física I"; spaces left around
                // the removed separator are not trimmed again.
                String nomeMateria = c.getString(1).trim().replace(System.getProperty("line.separator"),"");

                //Verifica se a matéria já não foi criada durante a atual migração
                for (int i = 0; i < materias.size(); i++) {
                    // The comparison ignores case, so "Matemática" and "MATEMÁTICA" end up in the
                    // first entry found, which keeps that first row's id and spelling.
                    if (materias.get(i).getNome().equalsIgnoreCase(nomeMateria)) {
                        materia = materias.get(i);
                        jaExiste = true;
                        break;
                    }
                }

                //Obtém as atividades
                sql = "select id, materia, data_inicio, duracao " +
                        "from tab_estudo_horario a " +
                        "where materia = ?";
                // Activities are looked up by the current row's id, not the kept entry's id. The
                // activities of every duplicate row therefore pile up under the first subject with
                // that name.
                c1 = db.rawQuery(sql, new String[]{String.valueOf(idMateria)});
                while (c1.moveToNext()) {
                    //Obtém a atividade
                    Atividade atividade = new Atividade();
                    atividade.setId(c1.getInt(0));
                    // Because of the where clause, this column always equals idMateria. For a
                    // merged duplicate, that is the duplicate's id rather than the id of the entry
                    // the activity is added to.
                    atividade.setMateria(new Materia(c1.getInt(1)));
                    atividade.setDataHoraInicio(new DataCalendario(c1.getLong(2)));
                    atividade.setDuracao(new Duracao(c1.getLong(3)));

                    // This layout has no notes, deletion, sync or server-id columns, so those
                    // fields are logged with whatever defaults Atividade gives them.
                    Log.d("Migrando dados - versão 7/8 - atividade",
                            "-Atividade- Materia: " + idMateria +
                            " data: " + atividade.getDataHoraInicio().formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA) +
                            " Duração: " + atividade.getDuracao().toStringHMSTrunc() +
                            " Anotações: " + atividade.getAnotacoes() +
                            " Excluido: " + atividade.getExcluido() +
                            " Sincronizado: " + atividade.getSincronizado() +
                            " IdServidor: " + atividade.getIdServidor());

                    //Adiciona a atividade à matéria
                    materia.adicionarAtividade(atividade);
                }
                // The activity cursor is closed before the next subject opens a new one. Setting
                // it to null stops the finally block from closing it a second time.
                if (c1 != null) {
                    c1.close();
                    c1 = null;
                }

                //Adiciona a matéria
                if (jaExiste == false)
                {
                    // Only a first-seen name sets id, name and colour. This layout has no colour
                    // column, so every subject gets a generated colour, and the total duration
                    // starts at zero.
                    materia.setId(idMateria);
                    materia.setNome(nomeMateria);
                    materia.setCor(UtilitarioAplicacao.gerarNovaCor());
                    materia.setDuracaoTotal(new Duracao(0L));
                    materias.add(materia);


                    Log.d("Migrando dados - versão 7/8 - matéria",
                            "-Matéria- Nome: " + materia.getNome() +
                            " Cor: " + materia.getCor() +
                            " Excluido: " + materia.getExcluido() +
                            " Sincronizado: " + materia.getSincronizado() +
                            " Id_servidor: " + materia.getIdServidor());

                }
            }
            // This is reached only after every subject row has been read, so an exception in the
            // loop leaves the subject list unset.
            m.setMaterias(materias);
        }
        finally
        {
            if (c != null)
                c.close();

            if (c1 != null)
                c1.close();
        }
        return m;
    }

    // Efetua a migração da base de dados a partir da versão 9.
    public MigracaoBD obterValoresVersao9(SQLiteDatabase db, MigracaoBD m)
    {
        // c2 reads the contents of the current subject and, like c1, is closed and nulled before
        // the next subject.
        Cursor c = null, c1 = null, c2 = null;

        try
        {
            ArrayList<MateriaMigracaoBD> materias = new ArrayList<>();

            // Obtém as matérias.
            String sql = "select m.id, m.nome " +
                    "from tab_materia m ";
            // Unlike version 7, this query has no catch, so a failure propagates to the entry
            // point, whose finally still closes the database.
            c = db.rawQuery(sql, null);

            while (c.moveToNext()) {

                //Obtém a matéria
                Boolean jaExiste = false;

                MateriaMigracaoBD materia = new MateriaMigracaoBD();
                int idMateria = c.getInt(0);
                String nomeMateria = c.getString(1).trim().replace(System.getProperty("line.separator"),"");

                //Verifica se a matéria já não foi criada durante a atual migração
                for (int i = 0; i < materias.size(); i++) {
                    if (materias.get(i).getNome().equalsIgnoreCase(nomeMateria)) {
                        materia = materias.get(i);
                        jaExiste = true;
                        break;
                    }
                }

                //Obtém os conteúdos da matéria.
                c2 = db.query("tab_conteudo_materia", new String[] {"id", "nome"}, "materia=?", new String[] { String.valueOf(idMateria) }, null, null, null);

                //Adiciona os conteúdos à matéria.
                while  (c2.moveToNext()) {

                    //Obtém o conteúdo
                    if (c2.getString(1) == null )
                        continue;

                    Boolean jaExisteConteudo = false;
                    String nomeConteudo = c2.getString(1).trim().replace(System.getProperty("line.separator"), "");

                    //Verifica se o conteúdo já não foi criado durante a atual migração
                    for (int j = 0; j < materia.getConteudos().size(); j++) {
                        if (((Conteudo) materia.getConteudos().get(j)).getNome().equalsIgnoreCase(nomeConteudo)) {
                            jaExisteConteudo = true;
                            break;
                        }
                    }

                    if (jaExisteConteudo == false) {
                        Conteudo conteudo = new Conteudo();
                        conteudo.setId(c2.getInt(0));
                        conteudo.setNome(nomeConteudo);
                        conteudo.setCor(UtilitarioAplicacao.gerarNovaCor());

                        //Adiciona o conteúdo à matéria
                        materia.adicionarConteudo(conteudo);

                        Log.d("Migrando dados - versão 9 - conteúdo",
                                "-Conteúdo- Nome: " + conteudo.getNome() +
                                " Cor: " + conteudo.getCor() +
                                " Excluido: " + conteudo.getExcluido() +
                                " Sincronizado: " + conteudo.getSincronizado() +
                                " Id_servidor: " + conteudo.getIdServidor());
                    }
                }
                if (c2 != null)
                {
                    c2.close();
                    c2 = null;
                }

                //Obtém as atividades
                sql = "select a.id, a.data_inicio, a.duracao, c.nome conteudo_nome " +
                        "from tab_estudo_horario a, tab_materia m  " +
                        "LEFT OUTER JOIN tab_conteudo_materia c " +
                        "ON c.materia = m.id and a.conteudo = c.id " +
                        "where a.materia = m.id and a.materia = ? ";
                c1 = db.rawQuery(sql, new String[]{String.valueOf(idMateria)});
                while (c1.moveToNext()) {
                    //Obtém a atividade
                    Atividade atividade = new Atividade();
                    atividade.setId(c1.getInt(0));
                    // The subject reference is built from idMateria, which for a merged duplicate
                    // is the duplicate's id.
                    atividade.setMateria(new Materia(idMateria));
                    atividade.setDataHoraInicio(new DataCalendario(c1.getLong(1)));
                    atividade.setDuracao(new Duracao(c1.getLong(2)));

                    // The activity is linked to a content by cleaned name rather than by id,
                    // because duplicates were dropped by name. An activity that points at a
                    // dropped "Álgebra" row therefore gets the kept "ÁLGEBRA" content, and one
                    // with no name match keeps no content.
                    if (c1.getString(3) != null)
                    {
                        String nomeConteudo = c1.getString(3).trim().replace(System.getProperty("line.separator"), "");

                        //Obtém o conteúdo abordado na atividade
                        for (int j = 0; j < materia.getConteudos().size(); j++) {
                            if (((Conteudo) materia.getConteudos().get(j)).getNome().equalsIgnoreCase(nomeConteudo)) {
                                atividade.setConteudo((Conteudo) materia.getConteudos().get(j));
                                break;
                            }
                        }
                    }

                    Log.d("Migrando dados - versão 9 - atividade",
                            "-Atividade- Materia: " + idMateria +
                            " Conteúdo: " + (atividade.getConteudo() != null ? atividade.getConteudo().getNome() : "_") +
                            " data: " + atividade.getDataHoraInicio().formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA) +
                            " Duração: " + atividade.getDuracao().toStringHMSTrunc() +
                            " Anotações: " + atividade.getAnotacoes() +
                            " Excluido: " + atividade.getExcluido() +
                            " Sincronizado: " + atividade.getSincronizado() +
                            " IdServidor: " + atividade.getIdServidor());

                    //Adiciona a atividade à matéria
                    materia.adicionarAtividade(atividade);
                }
                // This runs after the activity loop so that only one activity cursor is open at a
                // time; the null assignment keeps the finally block from closing it again.
                if (c1 != null) {
                    c1.close();
                    c1 = null;
                }

                //Adiciona a matéria
                if (jaExiste == false)
                {
                    // Only the first row with a given name defines the subject. Later rows only
                    // add contents and activities to it.
                    materia.setId(idMateria);
                    materia.setNome(nomeMateria);
                    materia.setCor(UtilitarioAplicacao.gerarNovaCor());
                    materia.setDuracaoTotal(new Duracao(0L));
                    materias.add(materia);


                    Log.d("Migrando dados - versão 9 - matéria",
                            "-Matéria- Nome: " + materia.getNome() +
                            " Cor: " + materia.getCor() +
                            " Excluido: " + materia.getExcluido() +
                            " Sincronizado: " + materia.getSincronizado() +
                            " Id_servidor: " + materia.getIdServidor());
                }
            }
            m.setMaterias(materias);
        }
        finally
        {
            if (c != null)
                c.close();
            if (c1 != null)
                c1.close();
            if (c2 != null)
                c2.close();
        }
        return m;
    }

    // Efetua a migração da base de dados a partir da versão 10.
    public MigracaoBD obterValoresVersao10(SQLiteDatabase db, MigracaoBD m)
    {
        // This reader follows the same cursor scheme as version 9; the only addition is the
        // subject colour column.
        Cursor c = null, c1 = null, c2 = null;

        try
        {
            ArrayList<MateriaMigracaoBD> materias = new ArrayList<>();

            // Obtém as matérias.
            String sql = "select m.id, m.nome, m.cor " +
                    "from tab_materia m ";
            c = db.rawQuery(sql, null);

            while (c.moveToNext()) {

                //Obtém a matéria
                Boolean jaExiste = false;

                MateriaMigracaoBD materia = new MateriaMigracaoBD();
                int idMateria = c.getInt(0);
                String nomeMateria = c.getString(1).trim().replace(System.getProperty("line.separator"),"");

                // The colour is read for every row, but it is only used when the row creates a new
                // subject. A merged duplicate's colour is ignored.
                String corMateria = c.getString(2);

                //Verifica se a matéria já não foi criada durante a atual migração
                for (int i = 0; i < materias.size(); i++) {
                    if (materias.get(i).getNome().equalsIgnoreCase(nomeMateria)) {
                        materia = materias.get(i);
                        jaExiste = true;
                        break;
                    }
                }

                //Obtém os conteúdos da matéria.
                c2 = db.query("tab_conteudo_materia", new String[] {"id", "nome"}, "materia=?", new String[] { String.valueOf(idMateria) }, null, null, null);

                //Adiciona os conteúdos à matéria.
                while  (c2.moveToNext()) {

                    //Obtém o conteúdo
                    if (c2.getString(1) == null )
                        continue;

                    Boolean jaExisteConteudo = false;
                    String nomeConteudo = c2.getString(1).trim().replace(System.getProperty("line.separator"), "");

                    //Verifica se o conteúdo já não foi criado durante a atual migração
                    for (int j = 0; j < materia.getConteudos().size(); j++) {
                        if (((Conteudo) materia.getConteudos().get(j)).getNome().equalsIgnoreCase(nomeConteudo)) {
                            jaExisteConteudo = true;
                            break;
                        }
                    }

                    if (jaExisteConteudo == false) {
                        Conteudo conteudo = new Conteudo();
                        conteudo.setId(c2.getInt(0));
                        conteudo.setNome(nomeConteudo);
                        conteudo.setCor(UtilitarioAplicacao.gerarNovaCor());

                        //Adiciona o conteúdo à matéria
                        materia.adicionarConteudo(conteudo);

                        Log.d("Migrando dados - versão 10 - conteúdo",
                                "-Conteúdo- Nome: " + conteudo.getNome() +
                                " Cor: " + conteudo.getCor() +
                                " Excluido: " + conteudo.getExcluido() +
                                " Sincronizado: " + conteudo.getSincronizado() +
                                " Id_servidor: " + conteudo.getIdServidor());
                    }
                }
                if (c2 != null)
                {
                    c2.close();
                    c2 = null;
                }

                //Obtém as atividades
                sql = "select a.id, a.data_inicio, a.duracao, c.nome conteudo_nome " +
                        "from tab_estudo_horario a, tab_materia m  " +
                        "LEFT OUTER JOIN tab_conteudo_materia c " +
                        "ON c.materia = m.id and a.conteudo = c.id " +
                        "where a.materia = m.id and a.materia = ? ";
                // This activity query is identical to version 9's, so contents are matched by name
                // in the same way.
                c1 = db.rawQuery(sql, new String[]{String.valueOf(idMateria)});
                while (c1.moveToNext()) {
                    //Obtém a atividade
                    Atividade atividade = new Atividade();
                    atividade.setId(c1.getInt(0));
                    atividade.setMateria(new Materia(idMateria));
                    atividade.setDataHoraInicio(new DataCalendario(c1.getLong(1)));
                    atividade.setDuracao(new Duracao(c1.getLong(2)));

                    if (c1.getString(3) != null)
                    {
                        String nomeConteudo = c1.getString(3).trim().replace(System.getProperty("line.separator"), "");

                        //Obtém o conteúdo abordado na atividade
                        for (int j = 0; j < materia.getConteudos().size(); j++) {
                            if (((Conteudo) materia.getConteudos().get(j)).getNome().equalsIgnoreCase(nomeConteudo)) {
                                atividade.setConteudo((Conteudo) materia.getConteudos().get(j));
                                break;
                            }
                        }
                    }

                    Log.d("Migrando dados - versão 10 - atividade",
                            "-Atividade- Materia: " + idMateria +
                            " Conteúdo: " + (atividade.getConteudo() != null ? atividade.getConteudo().getNome() : "_") +
                            " data: " + atividade.getDataHoraInicio().formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA) +
                            " Duração: " + atividade.getDuracao().toStringHMSTrunc() +
                            " Anotações: " + atividade.getAnotacoes() +
                            " Excluido: " + atividade.getExcluido() +
                            " Sincronizado: " + atividade.getSincronizado() +
                            " IdServidor: " + atividade.getIdServidor());

                    //Adiciona a atividade à matéria
                    materia.adicionarAtividade(atividade);
                }
                if (c1 != null) {
                    c1.close();
                    c1 = null;
                }

                //Adiciona a matéria
                if (jaExiste == false)
                {
                    materia.setId(idMateria);
                    materia.setNome(nomeMateria);
                    // A stored colour is kept only when it is exactly 7 characters long. Null,
                    // empty or any other length gets a generated colour, so "#A1B2C3" is kept
                    // while "A1B2C3" is replaced.
                    if (corMateria != null && corMateria.length() == 7)
                        materia.setCor(corMateria);
                    else
                        materia.setCor(UtilitarioAplicacao.gerarNovaCor());
                    materia.setDuracaoTotal(new Duracao(0L));
                    materias.add(materia);

                    Log.d("Migrando dados - versão 10 - matéria",
                            "-Matéria- Nome: " + materia.getNome() +
                            " Cor: " + materia.getCor() +
                            " Excluido: " + materia.getExcluido() +
                            " Sincronizado: " + materia.getSincronizado() +
                            " Id_servidor: " + materia.getIdServidor());
                }
            }
            m.setMaterias(materias);
        }
        finally
        {
            if (c != null)
                c.close();
            if (c1 != null)
                c1.close();
            if (c2 != null)
                c2.close();
        }
        return m;
    }

    // Efetua a migração da base de dados a partir da versão 11.
    public MigracaoBD obterValoresVersao11(SQLiteDatabase db, MigracaoBD m)
    {
        Cursor c = null, c1 = null, c2 = null;

        try
        {
            // This is the only reader that copes with a null argument, by creating its own result
            // object, because the configuration fields are written straight into m.
            if (m == null)
                m = new MigracaoBD();

            Usuario usuario = new Usuario();

            // Obtém as configurações
            String sql = "select id_dispositivo, token, sincronizado, id_usuario, email, nome, sobrenome, receberemail " +
                    "from tab_config ";
            // Every tab_config row overwrites the same fields, so the last row wins. With no rows,
            // the default Usuario is still attached.
            c = db.rawQuery(sql, null);

            while (c.moveToNext()) {

                m.setChaveDispositivo(c.getString(0)); //id_dispositivo
                m.setToken(c.getString(1)); //token

                // An empty sync value is treated like null, and in both cases the last-sync field
                // is left untouched.
                String ultimaAtualizacao = c.getString(2); //sincronizado
                if (ultimaAtualizacao != null && ultimaAtualizacao.length() > 0)
                    m.setUltimaSincronizacao(ultimaAtualizacao);

                //ID do Usuário
                usuario.setId(c.getLong(3)); //id_usuario

                //E-mail do Usuário
                usuario.setEmail(c.getString(4)); //email

                //Nome do Usuário
                usuario.setNome(c.getString(5)); //nome

                //sobrenome do Usuário
                usuario.setSobrenome(c.getString(6)); //sobrenome

                //Receber e-mail
                if (c.isNull(7) == false)
                {
                    int receberEmail = c.getInt(7);
                    usuario.setReceberEmail(receberEmail == 1);
                }
                else
                    usuario.setReceberEmail(false);
            }
            m.setUsuario(usuario);
            // The configuration cursor is closed here because c is reused for the subject query
            // below.
            if (c != null)
            {
                c.close();
                c = null;
            }

            ArrayList<MateriaMigracaoBD> materias = new ArrayList<>();

            // Obtém as matérias.
            sql = "select m.id, m.nome, m.cor, m.excluido, m.sincronizado, m.id_servidor " +
                    "from tab_materia m ";
            c = db.rawQuery(sql, null);

            while (c.moveToNext()) {

                //Obtém a matéria
                Boolean jaExiste = false;

                MateriaMigracaoBD materia = new MateriaMigracaoBD();
                int idMateria = c.getInt(0);
                String nomeMateria = c.getString(1).trim().replace(System.getProperty("line.separator"),"");

                //Verifica se a matéria já não foi criada durante a atual migração
                for (int i = 0; i < materias.size(); i++) {
                    if (materias.get(i).getNome().equalsIgnoreCase(nomeMateria)) {
                        materia = materias.get(i);
                        jaExiste = true;
                        break;
                    }
                }

                //Obtém os conteúdos da matéria.
                c2 = db.query("tab_conteudo_materia", new String[] {"id", "nome", "cor", "excluido", "sincronizado", "id_servidor"}, "materia=?", new String[] { String.valueOf(idMateria) }, null, null, null);

                //Adiciona os conteúdos à matéria.
                while  (c2.moveToNext()) {

                    //Obtém o conteúdo
                    if (c2.getString(1) == null )
                        continue;

                    Boolean jaExisteConteudo = false;
                    String nomeConteudo = c2.getString(1).trim().replace(System.getProperty("line.separator"), "");

                    //Verifica se o conteúdo já não foi criado durante a atual migração
                    for (int j = 0; j < materia.getConteudos().size(); j++) {
                        if (((Conteudo) materia.getConteudos().get(j)).getNome().equalsIgnoreCase(nomeConteudo)) {
                            jaExisteConteudo = true;
                            break;
                        }
                    }

                    if (jaExisteConteudo == false) {
                        Conteudo conteudo = new Conteudo();
                        conteudo.setId(c2.getInt(0));
                        conteudo.setNome(nomeConteudo);
                        conteudo.setCor(UtilitarioAplicacao.gerarNovaCor());

                        // A valid stored colour replaces the one generated just above, using the
                        // same exactly-7-characters rule as subjects.
                        String cor = c2.getString(2);
                        if (cor != null && cor.length() == 7)
                            conteudo.setCor(cor);
                        else
                            conteudo.setCor(UtilitarioAplicacao.gerarNovaCor());

                        //Excluido
                        conteudo.setExcluido(false);
                        // Any positive integer marks the content as deleted, while 0 or null
                        // leaves it not deleted.
                        if (c2.isNull(3) == false)
                            conteudo.setExcluido(c2.getInt(3) > 0);

                        //Sincronizado
                        conteudo.setSincronizado(false);
                        // The sync value is read as a long and counts as synced when positive. If
                        // reading it throws, the exception is swallowed and the earlier false
                        // stands.
                        if (c2.isNull(4) == false) {
                            try {
                                conteudo.setSincronizado(c2.getLong(4) > 0L);
                            } catch (Exception ex) {
                            }
                        }

                        //ID de Servidor
                        conteudo.setIdServidor(0L);
                        // A null server id becomes 0 instead of being left unset.
                        if (c2.isNull(5) == false)
                            conteudo.setIdServidor(c2.getLong(5));

                        //Adiciona o conteúdo à matéria
                        materia.adicionarConteudo(conteudo);

                        Log.d("Migrando dados - versão 11 - conteúdo",
                                "-Conteúdo- Nome: " + conteudo.getNome() +
                                " Cor: " + conteudo.getCor() +
                                " Excluido: " + conteudo.getExcluido() +
                                " Sincronizado: " + conteudo.getSincronizado() +
                                " Id_servidor: " + conteudo.getIdServidor());
                    }
                }
                if (c2 != null)
                {
                    c2.close();
                    c2 = null;
                }

                //Obtém as atividades
                sql = "select a.id, a.data_inicio, a.duracao, c.nome conteudo_nome, a.anotacoes, a.excluido, a.sincronizado, a.id_servidor " +
                        "from tab_estudo_horario a, tab_materia m  " +
                        "LEFT OUTER JOIN tab_conteudo_materia c " +
                        "ON c.materia = m.id and a.conteudo = c.id " +
                        "where a.materia = m.id and a.materia = ? ";
                c1 = db.rawQuery(sql, new String[]{String.valueOf(idMateria)});
                while (c1.moveToNext()) {
                    //Obtém a atividade
                    Atividade atividade = new Atividade();
                    atividade.setId(c1.getInt(0));
                    atividade.setMateria(new Materia(idMateria));
                    long dataDispositivo = c1.getLong(1);

                    atividade.setDataHoraInicio(new DataCalendario(dataDispositivo));
                    atividade.setDuracao(new Duracao(c1.getLong(2)));

                    if (c1.getString(3) != null)
                    {
                        String nomeConteudo = c1.getString(3).trim().replace(System.getProperty("line.separator"), "");

                        //Obtém o conteúdo abordado na atividade
                        for (int j = 0; j < materia.getConteudos().size(); j++) {
                            if (((Conteudo) materia.getConteudos().get(j)).getNome().equalsIgnoreCase(nomeConteudo)) {
                                atividade.setConteudo((Conteudo) materia.getConteudos().get(j));
                                break;
                            }
                        }
                    }

                    // Notes are copied as stored, so a null column gives a null note.
                    atividade.setAnotacoes(c1.getString(4)); //anotacoes

                    //Excluido
                    atividade.setExcluido(false);
                    // Activities follow the same flag rules as contents: a positive integer means
                    // deleted or synced, and null means false, with a server id of 0.
                    if (c1.isNull(5) == false)
                        atividade.setExcluido(c1.getInt(5) > 0);

                    //Sincronizado
                    atividade.setSincronizado(false);
                    if (c1.isNull(6) == false) {
                        try {
                            atividade.setSincronizado(c1.getLong(6) > 0L);
                        } catch (Exception ex) {
                        }
                    }

                    //ID de Servidor
                    atividade.setIdServidor(0L);
                    if (c1.isNull(7) == false)
                        atividade.setIdServidor(c1.getLong(7));

                    Log.d("Migrando dados - versão 11 - atividade",
                            "-Atividade- Materia: " + idMateria +
                            " Conteúdo: " + (atividade.getConteudo() != null ? atividade.getConteudo().getNome() : "_") +
                            " data: " + atividade.getDataHoraInicio().formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA) +
                            " Duração: " + atividade.getDuracao().toStringHMSTrunc() +
                            " Anotações: " + atividade.getAnotacoes() +
                            " Excluido: " + atividade.getExcluido() +
                            " Sincronizado: " + atividade.getSincronizado() +
                            " IdServidor: " + atividade.getIdServidor());

                    //Adiciona a atividade à matéria
                    materia.adicionarAtividade(atividade);
                }
                if (c1 != null) {
                    c1.close();
                    c1 = null;
                }

                //Adiciona a matéria
                if (jaExiste == false)
                {
                    materia.setId(idMateria);
                    materia.setNome(nomeMateria);
                    // The subject's own columns come from c, which still points at the current
                    // subject row; the content and activity queries use separate cursors.
                    String cor = c.getString(2);
                    if (cor != null && cor.length() == 7)
                        materia.setCor(cor);
                    else
                        materia.setCor(UtilitarioAplicacao.gerarNovaCor());

                    //Excluido
                    materia.setExcluido(false);
                    // Subjects use the same rules as contents: a positive integer means deleted,
                    // null means not deleted.
                    if (c.isNull(3) == false)
                        materia.setExcluido(c.getInt(3) > 0);

                    //Sincronizado
                    materia.setSincronizado(false);
                    // A read failure on the sync column is swallowed, leaving the subject marked
                    // as not synced.
                    if (c.isNull(4) == false) {
                        try {
                            materia.setSincronizado(c.getLong(4) > 0L);
                        } catch (Exception ex) {
                        }
                    }

                    //ID de Servidor
                    materia.setIdServidor(0L);
                    // A missing server id is stored as 0.
                    if (c.isNull(5) == false)
                        materia.setIdServidor(c.getLong(5));

                    materia.setDuracaoTotal(new Duracao(0L));
                    materias.add(materia);

                    Log.d("Migrando dados - versão 11 - matéria",
                            "-Matéria- Nome: " + materia.getNome() +
                            " Cor: " + materia.getCor() +
                            " Excluido: " + materia.getExcluido() +
                            " Sincronizado: " + materia.getSincronizado() +
                            " Id_servidor: " + materia.getIdServidor());
                }
            }
            m.setMaterias(materias);
        }
        finally
        {
            if (c != null)
                c.close();
            if (c1 != null)
                c1.close();
            if (c2 != null)
                c2.close();
        }
        return m;
    }

    // Obtém a versão da base de dados, salva na tabela tab_versao.
    public int obterVersaoAplicativo(SQLiteDatabase db)
    {
        // 7 is also the result when tab_versao exists but has no rows.
        int retorno = 7;
        String sql = "";
        Cursor c = null;
        try
        {
            sql = "select versao from tab_versao";
            c = db.rawQuery(sql, null);

            // If the table holds several rows, the last one read wins; rows 9 then 11 give 11.
            while (c.moveToNext()) {
                retorno = c.getInt(0);
            }
        }
        catch (Exception ex) //********** Erro: as tabelas não existem, é versão 7 ou 8.
        {
            // Returning inside catch still runs the finally block. c is null here when rawQuery
            // itself threw, so there is nothing to close.
            return 7;
        }
        finally
        {
            if (c != null)
                c.close();
        }
        return retorno;
    }

    // Abre a base de dados para leitura dos dados pelos vários métodos da classe.
    public static SQLiteDatabase abrirBancoDados()
    {
        SQLiteDatabase db = null;
        try
        {
            // listFiles returns null when this path is not a readable directory, and in that case
            // the method returns null without trying anything.
            File folder = new File("//data/data/com.velreno.aprovado/app_webview/databases/file__0");
            int index = 0;
            if (folder.listFiles() != null) {
                File[] files = folder.listFiles();
                // java.io.File does not guarantee the order of listFiles, so when several files
                // would open, which one is used depends on that order.
                for (index = 0; index < files.length; index++) {
                    //Tenta abrir cada arquivo da pasta como base de dados.
                    String caminhoBanco = "//data/data/com.velreno.aprovado/app_webview/databases/file__0/" + files[index].getName();
                    Log.d("Migração BD", "Lendo banco de: " + caminhoBanco);
                    db = null;
                    try {
                        // Any exception while opening is swallowed, so the loop moves on to the
                        // next file in the folder.
                        db = SQLiteDatabase.openDatabase(caminhoBanco, null, SQLiteDatabase.OPEN_READWRITE);
                    } catch (Exception ex) { //*********** Não é possível abrir a base de dados.
                    }
                    // The first file that opens is returned without checking which tables it
                    // contains. The version check and readers then decide what can be read from
                    // it.
                    if (db != null)
                        break;
                }
            }
        } catch (Exception ex) {
        }
        // The result is null when the folder is missing, empty or no file opened. The caller must
        // close a non-null result.
        return db;
    }
}

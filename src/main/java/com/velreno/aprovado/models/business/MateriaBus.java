/*
 * Business layer for subjects (Materia). It validates name uniqueness, writes and deletes through
 * MateriaDa, and serves the subject list from a cache held on the AprovadoAplicacao singleton.
 * Writes call limparListagens and mark sync as needed, and they return an empty string on success
 * or a localized message on refusal. Name lookups and the name list go through Listar, so they
 * read the cache when it is filled.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;
import android.text.TextUtils;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.da.MateriaDa;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaEstudada;

import java.util.ArrayList;
import java.util.List;

public class MateriaBus {

    MateriaDa da = null;
    private Context context = null;
    public  MateriaBus(Context contextParam){
        context = contextParam;
        da = new MateriaDa(context);
    }

    /**
     * True when da's count for this name is above zero; Novo passes -1 as the id, and Atualizar
     * passes the subject's own id. This method closes the DA, which Novo and Atualizar then use
     * again.
     */
    public Boolean ValidarSeNomeMateriaJaExiste(String nome, long id){
        int qtd = da.BuscarQuantidadeNomeMateria(nome, id);
        da.close();
        if(qtd > 0){
            return true;
        }else{
            return false;
        }
    }

    public String Novo(Materia materia){
        if(ValidarSeNomeMateriaJaExiste(materia.getNome(),-1)){
            return context.getString(R.string.mensagem_materia_nome_jaexiste);
        }
        da.Novo(materia);
        da.close();

        AprovadoAplicacao.getInstance().limparListagens();
        //dados alterados, seta sincronizacao como necessario
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;

        return "";
    }

    public String Atualizar(Materia materia){
        if(ValidarSeNomeMateriaJaExiste(materia.getNome(),materia.getId())){
            return context.getString(R.string.mensagem_materia_nome_jaexiste);
        }
        da.Atualizar(materia);
        da.close();

        AprovadoAplicacao.getInstance().limparListagens();

        //dados alterados, seta sincronizacao como necessario
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;

        return "";
    }

    /**
     * Refuses to delete the subject of the active activity and returns the matching message;
     * otherwise it deletes, clears listings and marks sync as needed.
     */
    public String Excluir(Long idMateria){

        //Verificar se matéria possui atividade em execução
        Atividade atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(context);

        if(atividade != null && atividade.getIsAtiva()){
            if(atividade.getMateria() != null){
                if(atividade.getMateria().getId()== idMateria){
                    return context.getString(R.string.mensagem_materia_possui_atividade_execucao);
                }

            }
        }

        da.Excluir(idMateria);
        da.close();

        AprovadoAplicacao.getInstance().limparListagens();
        AprovadoAplicacao.getInstance().sincronizacaoNecessaria = true;
        return "";
    }

    public Materia Obter(long id){

        Materia materia = da.Obter(id);
        da.close();
        return materia;

    }

    /**
     * Linear search of Listar's list: returns the first subject whose name matches by
     * TextUtils.equals (two nulls match), or null.
     */
    public Materia Obter(String nome){

        List<Materia> materias = this.Listar();
        if(materias != null){
            int iQtdMaterias = materias.size();
            for (int iMateria = 0; iMateria < iQtdMaterias; iMateria++) {
                    if(TextUtils.equals(materias.get(iMateria).getNome(), nome)){
                        return materias.get(iMateria);
                    }
            }
        }

        return null;

    }

    /**
     * Reads the subject by id from the database rather than the cache, then returns its first
     * content with the given name; returns null if either is missing.
     */
    public Conteudo ObterConteudo(long id, String nome){

        Materia materia = this.Obter(id);
        if(materia != null){
            List<Conteudo> conteudos = materia.getConteudos();
            if(conteudos != null){
                int iQtdConteudos = conteudos.size();
                for (int iConteudo = 0; iConteudo < iQtdConteudos; iConteudo++) {
                    if(TextUtils.equals(conteudos.get(iConteudo).getNome(), nome)){
                        return conteudos.get(iConteudo);
                    }
                }
            }
        }

        return null;

    }

    /**
     * Uses the singleton's list when set; otherwise it loads from the database and stores the
     * result, so later calls skip the query until the list is reset.
     */
    public ArrayList<Materia> Listar(){
        ArrayList<Materia> listaMaterias = AprovadoAplicacao.getInstance().getMaterias();
        if(listaMaterias == null){
            listaMaterias = da.Listar();
            da.close();
        }
        AprovadoAplicacao.getInstance().setMaterias(listaMaterias);
        return listaMaterias;
    }

    public ArrayList<MateriaEstudada> ListarMaisEstudadas(ListaFiltro filtro){
        ArrayList<MateriaEstudada> lista =  da.ListarMaisEstudadas(filtro);
        da.close();

        // Each subject's share of the summed duration: 1,800,000 and 5,400,000 ms sum to
        // 7,200,000, giving 25 and 75 percent.
        if(lista != null){
                //Obter o total
                float total = 0;
                for(int i = 0; i < lista.size(); i++){
                    total+= (float)lista.get(i).getMateria().getDuracaoTotalMilisegundos();
                }
                for(int i = 0; i < lista.size(); i++){
                    float porcentagem = ((lista.get(i).getMateria().getDuracaoTotalMilisegundos() * 100) / total);
                    lista.get(i).setPorcentagemPeriodo( porcentagem);
                }

        }
        return lista;
    }

    public  ArrayList<String> listarMateriasTexto(){
        ArrayList<String> grupo = new ArrayList<String>();
        List<Materia> listaMaterias = Listar();
        int iQtdMaterias = listaMaterias.size();
        for (int iMateria = 0; iMateria < iQtdMaterias; iMateria++) {
            grupo.add(listaMaterias.get(iMateria).getNome());
        }
        return grupo;
    }

    public  ArrayList<String> listarConteudosTexto(long idMateria){
        ArrayList<String> grupo = new ArrayList<String>();

        // Returns an empty list when no subject has this id.
        Materia materia = Obter(idMateria);
        if(materia!=null) {
            List<Conteudo> lista = materia.getConteudos();
            int iQtdItens = lista.size();
            for (int i = 0; i < iQtdItens; i++) {
                grupo.add(lista.get(i).getNome());
            }
        }
        return grupo;
    }

}

/*
 * Prepares subject and topic lists for a Spinner. CarregarObjetoMaterias builds the subject list
 * from MateriaBus, and CarregarMaterias then inserts placeholder entries and binds the list. A
 * "choose" entry and, if requested, a "new" entry go at the top of the subject list and of each
 * topic list before the list is bound and the caller's subject is selected. The caller's lists are
 * changed in place.
 */
package com.velreno.aprovado.controllers.extras;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;

public class UtilsMateriaConteudoSpinner {
    /**
     * Replaced by each CarregarObjetoMaterias call; held only to run the listing.
     */
    private MateriaBus busMateria;

    private static UtilsMateriaConteudoSpinner _instance;

    private UtilsMateriaConteudoSpinner() {
    }

    public static UtilsMateriaConteudoSpinner getInstance() {
        if (_instance == null) _instance = new UtilsMateriaConteudoSpinner();
        return _instance;
    }

    /**
     * Copies each stored subject with a fresh topic list over the same Conteudo objects and sets
     * the review flag when the summed duration is strictly greater than the threshold.
     */
    public ArrayList<Materia> CarregarObjetoMaterias(Context context) {
        //PREENCHE O ARRAY COM A LISTA DE MATERIAS E CONTEÚDOS ATUALIZADA BANCO DE DADOS
        busMateria = new MateriaBus(context);
        ArrayList<Materia> listaMateriasSistema = busMateria.Listar();
        //ARRAY DE SAÍDA
        ArrayList<Materia> materias = new ArrayList<>();
        long duracaoTotalMilisegundos = 0;
        for (int i = 0; i < listaMateriasSistema.size(); i++) {
            Materia materia = new Materia();
            ArrayList<Conteudo> arrayConteudos = listaMateriasSistema.get(i).getConteudos();

            ArrayList<Conteudo> arrayConteudosCopia = new ArrayList<>();
            arrayConteudosCopia.addAll(arrayConteudos);

            materia.setId(listaMateriasSistema.get(i).getId());
            materia.setNome(listaMateriasSistema.get(i).getNome());
            materia.setCor(listaMateriasSistema.get(i).getCor());
            materia.setConteudos(arrayConteudosCopia);

            duracaoTotalMilisegundos = duracaoTotalMilisegundos + listaMateriasSistema.get(i).getDuracaoTotalMilisegundos();
            materias.add(materia);
        }

        AprovadoAplicacao.getInstance().setReviewPossuiHoras(duracaoTotalMilisegundos > AprovadoConfiguracao.QUANTIDADE_MILISEGUNDOS_REVIEW, context);
        return materias;
    }

    /**
     * Mutates listaMaterias and its topic lists by inserting placeholders, then selects the entry
     * whose id matches materiaSelecionada, or the first entry.
     */
    public void CarregarMaterias(ArrayList<Materia> listaMaterias, Spinner spMateria, Materia materiaSelecionada, Activity activity, boolean mostrarNovaMateria) {
        int posicaoAtual = -1;
        if (listaMaterias == null) listaMaterias = new ArrayList<>();
        for (int i = 0; i < listaMaterias.size(); i++) {
            Materia materiaAtual = listaMaterias.get(i);
            if (materiaAtual == null) continue;

            if (materiaAtual.getConteudos() == null) materiaAtual.setConteudos(new ArrayList<>());
            // Placeholders are added only when the list is empty or its first topic has a positive
            // id, so a list that already starts with a non-positive id is left as it is.
            if (materiaAtual.getConteudos().size() == 0 || (materiaAtual.getConteudos().size() > 0 && materiaAtual.getConteudos().get(0).getId() > 0)) {
                materiaAtual.getConteudos().add(0, new Conteudo(activity.getString(R.string.campo_escolher)));

                if (mostrarNovaMateria)
                    materiaAtual.getConteudos().add(1, new Conteudo(activity.getString(R.string.conteudo_novo_conteudo_resumido_dropdown)));
            }
            // The index is recorded before the subject placeholders are inserted and is shifted
            // below; unlike the autocomplete helper, the loop goes on after a match, so the last
            // matching id wins.
            if (materiaSelecionada != null && materiaAtual.getId() == materiaSelecionada.getId()) {
                posicaoAtual = i;
            }
        }

        // Same test at subject level: a list starting with a non-positive id is assumed to already
        // hold the placeholders, and posicaoAtual is left unshifted.
        if (listaMaterias.size() == 0 || (listaMaterias.size() > 0 && listaMaterias.get(0).getId() > 0)) {
            Materia materiaEscolher = new Materia(activity.getString(R.string.campo_escolher));
            materiaEscolher.setConteudos(new ArrayList<>());
            materiaEscolher.getConteudos().add(0, new Conteudo(activity.getString(R.string.campo_escolher)));
            listaMaterias.add(0, materiaEscolher);
            posicaoAtual = posicaoAtual + 1;

            if (mostrarNovaMateria) {
                Materia materiaNovaMateria = new Materia(activity.getString(R.string.materia_nova_materia_resumido_dropdown));
                materiaNovaMateria.setConteudos(new ArrayList<>());
                materiaNovaMateria.getConteudos().add(0, new Conteudo(activity.getString(R.string.campo_escolher)));
                listaMaterias.add(1, materiaNovaMateria);
                // Example with the "new" entry: a match at index 2 becomes 3, then 4; no match
                // goes from -1 to 0 and then to 1.
                posicaoAtual = posicaoAtual >= 0 ? posicaoAtual + 1 : posicaoAtual;
            }

        }

        // ArrayAdapter labels each row with the Materia object's toString().
        ArrayAdapter<Materia> adapter = new ArrayAdapter<Materia>(activity,
                android.R.layout.simple_spinner_item,
                listaMaterias);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMateria.setAdapter(adapter);

        // Skips selecting a placeholder: with the "new" entry, a position of 1 or less falls back
        // to 0, so a missing match (1) selects "choose".
        if ((mostrarNovaMateria && posicaoAtual > 1) || (!mostrarNovaMateria && posicaoAtual > 0)) {
            spMateria.setSelection(posicaoAtual);
        } else {
            spMateria.setSelection(0);
        }
    }
}

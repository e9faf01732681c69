package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velreno.aprovado.R;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;

/****
 * CLASSE RESPONSÁVEL POR CARREGAR AS MATÉRIAS E CONTEÚDOS NOS SPINNERS
 ****/
public class UtilsMateriaConteudoSpinner {

	private MateriaBus busMateria;

	private static UtilsMateriaConteudoSpinner _instance;
	/**
	 * The instance is created on first call, and all callers then share it.
	 */
	public static UtilsMateriaConteudoSpinner getInstance()
	{
		if (_instance == null)
			_instance = new UtilsMateriaConteudoSpinner();
		
		return _instance;
	}
	private UtilsMateriaConteudoSpinner()
	{
		
	}
	
	/**
	 * Builds new Materia objects with new content lists, so placeholders inserted later by
	 * CarregarMaterias do not change the lists returned by Listar.
	 */
	public ArrayList<Materia> CarregarObjetoMaterias(ArrayList<Materia> materias, Context context)
	{
		busMateria = new MateriaBus(context);

		ArrayList<Materia> materiasBD = busMateria.Listar();
		ArrayList<Materia> materias1 = new ArrayList<Materia>();

		for (int i = 0; i < materiasBD.size(); i++)
		{
			Materia materia = new Materia();
			ArrayList<Conteudo> conteudosBD = materiasBD.get(i).getConteudos();
			ArrayList<Conteudo> conteudos = new ArrayList<Conteudo>();
			conteudos.addAll(conteudosBD);
			
			materia.setId(materiasBD.get(i).getId());
			materia.setNome(materiasBD.get(i).getNome());
			materia.setCor(materiasBD.get(i).getCor());
			materia.setConteudos(conteudos);

			materias1.add(materia);
		}

		return materias1;
	}
	public void CarregarMaterias(ArrayList<Materia> materias, Spinner spMateria, Materia materiaSelecionada, Activity activity){
		// Se a matéria informada forem nulas, cria uma lista vazia de matéria.
		if(materias == null){
			// A null list is replaced by an empty one, so the spinner shows only the two
			// placeholders. Non-null lists and their contents are changed in place.
			materias = new ArrayList<Materia>();
		}
		
		// Variável para verificar a posição do objeto caso ele exista.
		int posMateriaSelecionada = -1;
		
		for(int i = 0; i < materias.size(); i++){
			Materia materia = materias.get(i);
			
			if(materia != null){
				if(materia.getConteudos() == null){
					materia.setConteudos(new ArrayList<Conteudo>());
				}
				// Não há conteúdo ou Existe conteúdo e o primeiro não é o padrão "Escolher" ou "Novo".
				if(materia.getConteudos().size() == 0 || (materia.getConteudos().size() > 0 && materia.getConteudos().get(0).getId() > 0l)){
					// Adiciona elemento padrão da listagem de assuntos
					materia.getConteudos().add(0, new Conteudo(activity.getString(R.string.spinner_escolher)));
					// Adiciona elemento novo da listagem de assuntos
					materia.getConteudos().add(1, new Conteudo(activity.getString(R.string.spinner_novo)));
				}
			
				// Verifica se a matéria passada é igual a matéria selecionada.
				if(materiaSelecionada != null){
					if(materia.getId() == materiaSelecionada.getId()){
						posMateriaSelecionada = i;
					}
				}
			}
		}
		// Não há matérias ou Existe matéria e a primeira não é o padrão "Escolher" ou "Novo".
		if(materias.size() == 0 || (materias.size() > 0 && materias.get(0).getId() > 0l)){

			// Adiciona elemento novo da listagem de matérias usado para escolher uma matéria.
			Materia materia = new Materia(activity.getString(R.string.spinner_escolher));
			materia.setConteudos(new ArrayList<Conteudo>());
			materia.getConteudos().add(0, new Conteudo(activity.getString(R.string.spinner_escolher)));
			materias.add(0, materia);

			// Adiciona elemento novo da listagem de matérias usado para criar uma nova matéria.
			Materia materia1 = new Materia(activity.getString(R.string.spinner_novo));
			materia1.setConteudos(new ArrayList<Conteudo>());
			materia1.getConteudos().add(0, new Conteudo(activity.getString(R.string.spinner_escolher)));
			materias.add(1, materia1);
			
			// Soma 2 posições pelo fato de existir dois objetos adicionados automaticamente.
			if(posMateriaSelecionada >= 0){
				// Shifts the found index past the two inserted placeholders. For example, a
				// subject found at index 3 ends up at index 5.
				posMateriaSelecionada += 2;
			}
		}

		ArrayAdapter<Materia> adapMateria = new ArrayAdapter<Materia>(activity, android.R.layout.simple_spinner_item, materias);
		adapMateria.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMateria.setAdapter(adapMateria);
		// Verifica se o objeto foi encontrado na listagem de matérias.
		if(posMateriaSelecionada > 1){
			spMateria.setSelection(posMateriaSelecionada);
		}else{
			spMateria.setSelection(0);
		}
	}
}

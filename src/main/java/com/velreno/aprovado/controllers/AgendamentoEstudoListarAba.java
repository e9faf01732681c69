package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.controllers.adapter.AgendamentoEstudoItemAdapter;
import com.velreno.aprovado.models.business.AgendamentoEstudoBus;
import com.velreno.aprovado.models.entities.AgendamentoEstudo;
import com.velreno.aprovado.models.entities.AgendamentoEstudoCategoria;

import java.util.ArrayList;

/**
 * Fragmento para exibição da aba de listagem de agendamentos de estudos
 */
public class AgendamentoEstudoListarAba extends Fragment {

	private ExpandableListView lista; 
	private ScrollView svListaVazia;
	private Button btnNovoAgendamento;
	private AgendamentoEstudoItemAdapter adapter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment manager attaches the view, so it is not attached to the container here.
		View layout = inflater.inflate(R.layout.agend_estudos_listar_aba, container, false);

		svListaVazia = (ScrollView)layout.findViewById(R.id.svListaVazia);
		
		//mostra os agendamentos em uma lista agrupada
		lista = (ExpandableListView)layout.findViewById(R.id.lista);
		lista.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				//executa a ação padrão ao clicar em um item da lista
				AgendamentoEstudo agendamentoSelecionado = (AgendamentoEstudo) adapter.getChild(groupPosition, childPosition);
				
				//cria a intent que vai chamar a tela com o agendamento selecionado
				Intent i = new Intent(getActivity(), AgendamentoEstudoCadastrarEditar.class);
				// The edit screen must read the selection under this exact key.
				i.putExtra("AgendamentoSelecionadoAprovadoAplicacao", agendamentoSelecionado);
				startActivity(i);
				// Returning true marks the child click as handled.
				return true;
			}
		});
		
		//carrega a lista
		carregaLista();
		
		//configura o botão de cadastro de novo agendamento
		btnNovoAgendamento = (Button)layout.findViewById(R.id.btnNovoAgendamento);
		btnNovoAgendamento.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//chama a tela de cadastro de agendamentos
        		Intent  intent = new Intent(getActivity(), AgendamentoEstudoCadastrarEditar.class);
            	//inicia a tela
            	startActivity(intent);
			}
		});
		
		//configura o título da tela
		getActivity().setTitle(R.string.agend_estudos_listar_titulo);

		//configura este fragmento para adicionar itens aos menus ativos
		setHasOptionsMenu(true);
		
		//retorna o layout criado para o fragmento
    	return layout;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//limpa o menu e adiciona somente o padrão, que não execute filtros na listagem
		menu.clear();
		inflater.inflate(R.menu.lista_sem_filtro, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// ao voltar para a tela, se for necessário sincronizar, executa a sincronização somente se a configuração estiver ligada;
		//se for desligada, descarta a necessidade de sincronização e avisa que a sincronização está desativada
		if (AprovadoAplicacao.sincronizacaoNecessaria)
			if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado())
				AprovadoAplicacao.getInstance().sincronizar(getActivity());
			else{
				// Clearing the flag makes the warning show once per pending sync instead of on
				// every resume.
				AprovadoAplicacao.sincronizacaoNecessaria = false;
				Toast.makeText(getActivity(), getString(R.string.mensagem_sincronizacao_desativada), Toast.LENGTH_LONG).show();}
		
		// Reloading here shows changes made on the edit screen when the user comes back; on first
		// display the list is loaded twice, once from onCreateView.
		carregaLista();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuNovoItem:
			//chama a tela de cadastro de agendamentos
			Intent  intent = new Intent(getActivity(), AgendamentoEstudoCadastrarEditar.class);
        	//inicia a tela
        	startActivity(intent);
        	break;
		default:
			// Buscar o resultado padrão de Menu
			return super.onOptionsItemSelected(item);
		}

		return true;
	}	

	//carrega a lista
	private void carregaLista(){
		//recupera a activity parent para poder utilizar
		FragmentActivity thisActivity = this.getActivity();
		//cria o objeto de BLL e recupera a listagem 
		AgendamentoEstudoBus bll = new AgendamentoEstudoBus(thisActivity.getApplicationContext());
		ArrayList<AgendamentoEstudoCategoria> listaAgendEstudos = bll.Listar();
		//prepara o adapter para a lista
		adapter = new AgendamentoEstudoItemAdapter(thisActivity.getApplicationContext(), listaAgendEstudos);
		// Each reload builds a new adapter, and the click listener reads this field, so a click
		// always resolves against the latest list.
		lista.setAdapter(adapter);
		//expande todos os grupos por padrão, mas mantém a opção de recolhê-los
		for(int i = 0; i < listaAgendEstudos.size(); i++){
			// A new adapter starts with every group collapsed, so the groups are expanded again on
			// every reload; the user can still collapse them.
			lista.expandGroup(i);
		}
		//verifica a quantidade de grupos da lista
		if ((listaAgendEstudos != null) && (listaAgendEstudos.size() > 0)){
			lista.setVisibility(View.VISIBLE);
			// With no groups, the empty-list placeholder replaces the list.
			svListaVazia.setVisibility(View.GONE);
		}
		else{
			lista.setVisibility(View.GONE);
			svListaVazia.setVisibility(View.VISIBLE);
		}
	}
}

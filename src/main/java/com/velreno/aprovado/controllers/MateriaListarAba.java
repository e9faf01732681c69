/*
 * Shows the user's subjects in a list inside a tab. The list is loaded off the main thread every
 * time the fragment resumes. Tapping a row opens MateriaCadastrarEditar with that subject, and the
 * menu opens the same screen empty to create one. onResume first reads the shared
 * AprovadoAplicacao.sincronizacaoNecessaria flag and the automatic-sync setting to choose between
 * starting a sync and loading the list at once. carregaLista shows the loading layout and starts
 * CarregandoTask, whose onPostExecute decides between the list and the empty-state view. onStart
 * and onStop report screen views to the analytics tracker set up in onCreateView.
 */
package com.velreno.aprovado.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.controllers.adapter.MateriaItemAdapter;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Materia;

import java.util.List;

public class MateriaListarAba extends Fragment {
	
	private EasyTracker tracker;
	private ListView lista;
	private ScrollView svListaVazia;
	private LinearLayout lyCarregando;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View vwTela = inflater.inflate(R.layout.materia_listar_aba, container, false);
		
		tracker = EasyTracker.getInstance(getActivity());
		lista = (ListView) vwTela.findViewById(R.id.lista); 	
		svListaVazia = (ScrollView) vwTela.findViewById(R.id.svListaVazia);
		lyCarregando = (LinearLayout) vwTela.findViewById(R.id.lyCarregando);
		
		//Reagindo ao clique em um item da lista
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int posicao, long id){
				// The object comes from the adapter at the tapped position and travels to the edit
				// screen as an extra; the menu path starts the same screen with no extra.
				Materia materia = (Materia)adapter.getItemAtPosition(posicao);
				Intent irParaCadastroEditar = new Intent(getActivity(), MateriaCadastrarEditar.class);
				irParaCadastroEditar.putExtra("MateriaSelecionadaAprovadoAplicacao", materia);
				startActivity(irParaCadastroEditar);
			}
		});
		
		//Mudando o titulo da janela
		getActivity().setTitle(R.string.materia_listar_titulo);		
		
		//Sobrescrevendo o menu padrao
		setHasOptionsMenu(true);
		
		return vwTela;
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(AprovadoAplicacao.sincronizacaoNecessaria){
			if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado() == true){
				// The empty-state view is hidden before the sync starts. When sincronizar returns
				// true this method loads nothing itself, so the list views are left as they were.
				svListaVazia.setVisibility(View.GONE);
				if(AprovadoAplicacao.getInstance().sincronizar(getActivity()) == false)
					carregaLista();
			}else{
				// With automatic sync off, the flag is cleared so the warning toast is not
				// repeated on the next resume, and the local data is listed instead.
				AprovadoAplicacao.sincronizacaoNecessaria = false;
				Toast.makeText(getActivity(), 
						getString(R.string.mensagem_sincronizacao_desativada), 
						Toast.LENGTH_LONG).show();
				carregaLista();
			}
		}else{
			carregaLista();
		}		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.lista_sem_filtro, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returns true only for the new-item entry; any other id goes to the superclass, which
		// decides whether it is consumed.
		boolean consumido = false;
		
		switch(item.getItemId()){
		case R.id.menuNovoItem:
			Intent irParaCadastroEditar = new Intent(getActivity(), MateriaCadastrarEditar.class);
			startActivity(irParaCadastroEditar);
			consumido = true;
			break;
		default:
			consumido = super.onOptionsItemSelected(item);
		}
		
		return consumido;
	}
	
	private void carregaLista(){
		//Carregando a lista de materias
		lyCarregando.setVisibility(View.VISIBLE);
		// Only the loading layout stays visible until onPostExecute switches to the list or the
		// empty view.
		lista.setVisibility(View.GONE);
		svListaVazia.setVisibility(View.GONE);
		CarregandoTask task = new CarregandoTask();
		// doInBackground ignores its parameters, so an empty array is passed.
		task.execute(new Boolean[]{});		
	}
	
	private class CarregandoTask extends AsyncTask<Boolean,Integer,List<Materia>> {
		
		protected List<Materia> doInBackground(Boolean... parametros){
			//Obtendo a lista
			Context contexto = getActivity();
			if(contexto == null)
				return null;
			MateriaBus bus = new MateriaBus(contexto);
			List<Materia> materias = bus.Listar();
			return materias;
		}
		
		protected void onPostExecute(List<Materia> materias){
			// Checked again because the fragment may have been detached while the query ran; the
			// views are then left untouched.
			if(getActivity() == null)
				return;
			// The adapter is replaced even for a null or empty result, so old rows never remain.
			// For example, a size of 0 hides the list and shows svListaVazia, while a size of 3
			// does the reverse.
			MateriaItemAdapter adapter = new MateriaItemAdapter(materias, getActivity());
		    lista.setAdapter(adapter);
		    if(materias != null && materias.size() > 0){
		    	lista.setVisibility(View.VISIBLE);
				svListaVazia.setVisibility(View.GONE);	    	
		    }else{
		    	lista.setVisibility(View.GONE);
				svListaVazia.setVisibility(View.VISIBLE);
		    }
			lyCarregando.setVisibility(View.GONE);			
		}
	}
	
    @Override
	public void onStart(){
		super.onStart();
		// "&cd" is the analytics screen-name field. onStart reports this screen, and onStop
		// switches the name back to the home screen's string.
		tracker.set("&cd", "Mat\u00e9rias");
	    tracker.send(MapBuilder.createAppView().build());
    }
    
    @Override
	public void onStop(){
		super.onStop();
		tracker.set("&cd", getString(R.string.com_velreno_aprovado_AprovadoInicio));
	    tracker.send(MapBuilder.createAppView().build());
    }
}

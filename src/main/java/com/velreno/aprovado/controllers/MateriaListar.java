/*
 * An activity, built on ActivityComMenu with its navigation drawer, that lists the stored subjects
 * (Materia) and opens MateriaCadastrarEditar to edit a tapped subject or to create one from the
 * floating button. onResume either starts a synchronisation first or loads at once, and loading
 * runs MateriaBus.Listar on an AsyncTask while the view switches between the loading panel, the
 * list and the empty-list panel. EventBus handlers for synchronisation, list updates, purchase
 * queries and purchase validation all reload the list, and the purchase handlers also refresh the
 * ad spacer.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.MateriaItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.service.ws.ObterComprasTask;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MateriaListar extends ActivityComMenu {

    private ListView lista;
    private View espacamentoItemAnuncio;
    private ScrollView svListaVazia;
    private LinearLayout lyCarregando;
    private FloatingActionButton fabNovo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.materia_listar);

        // Marks the subjects entry as current in the drawer inherited from ActivityComMenu.
        navigationView.setCheckedItem(R.id.nav_materias);

        lista = (ListView) findViewById(R.id.lista);
        svListaVazia = (ScrollView) findViewById(R.id.svListaVazia);
        espacamentoItemAnuncio = (View) findViewById(R.id.espacamentoItemAnuncio);
        lyCarregando = (LinearLayout) findViewById(R.id.lyCarregando);
        fabNovo = (FloatingActionButton) findViewById(R.id.fabNovo);

        lista.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter,      View view, int position, long id) {
                    Materia user = (Materia)adapter.getItemAtPosition(position);
                    Intent it = new Intent(MateriaListar.this, MateriaCadastrarEditar.class);
                    // The tapped Materia is passed to the editor under this key; the floating
                    // button starts the editor without it.
                    it.putExtra("MateriaSelecionadaAprovadoAplicacao", user);
                    startActivity(it);
                }
            }
        );

        fabNovo.setVisibility(View.VISIBLE);
        fabNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MateriaListar.this, MateriaCadastrarEditar.class);
                startActivity(it);
            }
        });

        fabNovo.startAnimation(AprovadoAplicacao.getInstance().getAnimacaoBotao(this));

        // The spacer under the list is hidden when the PRO upgrade is owned and shown otherwise.
        espacamentoItemAnuncio.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);

        setTitle(R.string.materias);
    }

    @Override
    public void onResume(){
        super.onResume();

        // A pending synchronisation with automatic sync on hides the empty view and starts the
        // sync; when sincronizar returns false the list is loaded at once, otherwise the list is
        // not loaded here.
        if(AprovadoAplicacao.getInstance().sincronizacaoNecessaria) {
            if(AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado()) {
                svListaVazia.setVisibility(View.GONE);
                if (!AprovadoAplicacao.getInstance().sincronizar(this)) this.carregaLista();
            }else{
                // Clearing the flag makes the toast appear once rather than on every resume.
                AprovadoAplicacao.getInstance().sincronizacaoNecessaria = false;
                Toast.makeText(this, getString(R.string.mensagem_sincronizacao_desativada), Toast.LENGTH_LONG).show();
                this.carregaLista();
            }

            // The purchases query runs only while a synchronisation is pending and the billing
            // status string still reads as not loaded.
            if(AprovadoAplicacao.getInstance().getStatusObterCompras().equals("INAPPBILLING_NAO_CARREGADO")){
                ObterComprasTask obterComprasTask = new ObterComprasTask(this, true);
                obterComprasTask.execute("Android");
            }
        } else{
            this.carregaLista();
        }
    }

    private void carregaLista(){
        // Shows only the loading panel until CarregandoTask finishes.
        lyCarregando.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
        svListaVazia.setVisibility(View.GONE);

        CarregandoTask carregar = new CarregandoTask();
        carregar.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarDados(SincronizacaoEvent event) {
        this.carregaLista();
        UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event) {
        // Delegates to atualizarDados with null, which does not use its event.
        this.atualizarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event) {
        Log.i("Admob", "MateriaListar carregarObterCompras");
        this.atualizarDados(null);

        espacamentoItemAnuncio.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event) {
        this.atualizarDados(null);

        espacamentoItemAnuncio.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads the subjects off the main thread and, in onPostExecute, switches the views on the main
     * thread.
     */
    private class CarregandoTask extends AsyncTask<Boolean, Integer, List<Materia>> {
        @Override
        protected List<Materia> doInBackground(Boolean... params) {
            MateriaBus entidades = new MateriaBus(MateriaListar.this);
            return entidades.Listar();
        }

        protected void onPostExecute(List<Materia> materias) {
            // The adapter is set even for a null or empty result, so the list never keeps rows
            // from an earlier load.
            MateriaItemAdapter adapter = new MateriaItemAdapter(materias, MateriaListar.this);
            lista.setAdapter(adapter);
            // A null or zero-size result shows the empty-list panel in place of the list.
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
}

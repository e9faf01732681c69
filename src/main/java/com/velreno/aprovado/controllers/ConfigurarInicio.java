/*
 * Lets the user reorder the home screen's functions by dragging rows of a vertical list. The list
 * comes from AprovadoConfiguracao and is shared with FuncaoTelaRecyclerAdapter. Each drag step
 * swaps entries in that list, writes the new order back at once, tells the adapter and flags the
 * application that the order changed. An ad spacer is shown only without the PRO upgrade, and the
 * action bar's home button closes the screen.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.adapter.FuncaoTelaRecyclerAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.ItemTexto;

import java.util.ArrayList;
import java.util.Collections;

public class ConfigurarInicio extends ActivityBase {

    private RecyclerView listaFuncoes;
    /**
     * Same list the adapter displays; swaps made here are what the adapter shows and what gets
     * saved.
     */
    private ArrayList<ItemTexto> funcoes;
    private FuncaoTelaRecyclerAdapter listaFuncoesAdapter;
    private ConfiguracoesGerais configuracao;
    private Button btnSalvar;
    private View espacamentoItemAnuncio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configurar_inicio);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        aplicarMargemEdge(findViewById(R.id.raizPagina));

        espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);

        listaFuncoes = (RecyclerView) findViewById(R.id.listaFuncoes);
        listaFuncoes.setHasFixedSize(false);
        LinearLayoutManager glm = new LinearLayoutManager(this);
        glm.setAutoMeasureEnabled(true);
        listaFuncoes.setLayoutManager(glm);
        listaFuncoes.setNestedScrollingEnabled(false);

        funcoes = AprovadoConfiguracao.getInstance().getFuncoesTelaInicio(this.getBaseContext());

        listaFuncoesAdapter = new FuncaoTelaRecyclerAdapter(funcoes, ConfigurarInicio.this);

        listaFuncoes.setAdapter(listaFuncoesAdapter);

        // Only up and down drags are enabled; the swipe directions are 0, so onSwiped never runs.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // For neighbouring positions a swap equals a one-row move: dragging the first row
                // of [A, B, C] down one row gives [B, A, C].
                Collections.swap(funcoes, fromPosition, toPosition);

                // Saved on every step, so the stored order matches the list after each move
                // without a separate save action.
                AprovadoConfiguracao.getInstance().setFuncoesTelaInicio(funcoes, getApplicationContext());

                listaFuncoesAdapter.notifyItemMoved(fromPosition, toPosition);

                // Stays true on the application object after this screen closes, marking that the
                // order was changed.
                AprovadoAplicacao.getInstance().funcoesInicioOrdemModificada = true;

                // The list and adapter are already updated above, so the move is fully handled
                // within this method.
                return false;
            }

            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}
        };

        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(listaFuncoes);

        // The ad spacer appears only when the PRO upgrade is absent.
        espacamentoItemAnuncio.setVisibility(!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.VISIBLE : View.GONE);

        setTitle(R.string.inicio_configuracao_titulo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Shows the user's study-cycle progress screen: per-subject tracking rows, total hours against the
 * goal, a percentage bar, the cycle's start date and how many repetitions are done. Loading always
 * goes through carregarDados, which starts a CarregandoTask; its background step fills the shared
 * fields cicloEstudos, adapter and possuiMetasNaoCumpridas, and its main-thread step reads them to
 * draw the views. Owning the planning product decides nearly everything: with it the real cycle is
 * loaded and editing, concluding and sharing are enabled; without it a locked tracking view is
 * built from the subject list and a purchase banner is shown. onResume, event-bus subscribers
 * (sync, updated data, purchases) and the conclude action all trigger a reload.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.CicloEstudosAcompanhamentoItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.controllers.extras.ProgressBarAcompanhamento;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamento;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.ObterComprasTask;
import com.velreno.aprovado.service.ws.eventos.ListarDadosAtualizadosEvent;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.SincronizacaoEvent;
import com.velreno.aprovado.service.ws.eventos.ValidarCompraEvent;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CicloEstudosAcompanhamento extends ActivityComMenu {
	private View espacamentoBotao;
    private Usuario usuario;
    private CicloEstudosAcompanhamentoItemAdapter adapter;
    private RecyclerView lista;
    private TextView tvPorcentagemTotal;
    private TextView tvHorasTotalResultado;
    private TextView tvMetaTotalDefinida;
    private ProgressBarAcompanhamento pbPorcentagemTotal;
    private RelativeLayout rlResultado;
    private CicloEstudos cicloEstudos;
    private TextView tvInicioCicloData;
    private TextView tvRepeticoesConcluidas;
    private Button btnConcluirCiclo;
    private TextView tvInicioCicloDias;
    private LinearLayout lyCarregando;
    private ScrollView svSemCicloEstudos;
    private LinearLayout lyComCiclo;
    private FloatingActionButton fabEditar;
    private Button btnNovoCiclo;
    private RelativeLayout rvDisponivelPacPlanejamento;
    private TextView lknPlanejamentoCicloSaibaMais;
    /**
     * Created in onCreate before the first load, because CarregandoTask uses it in both the
     * licensed and the locked branch.
     */
    CicloEstudosBus busCicloEstudos;
    private LinearLayout lnAplicativoTitulo;
    public NestedScrollView nsvTela;
    private LinearLayout lnConcluirCiclo;
    /**
     * Set true by onPostExecute when the last load found remaining hours, and reset to false by
     * the background step only in the licensed branch; it decides whether concluding the cycle
     * asks for confirmation first.
     */
    private boolean possuiMetasNaoCumpridas =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cicloestudos_acomp);
        navigationView.setCheckedItem(R.id.nav_ciclo_estudos);
        busCicloEstudos =new CicloEstudosBus(this);
        // The flag is cleared here and again on every load, so onStart only reloads when something
        // else has set it back to true.
        AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento =false;
        fabEditar = findViewById(R.id.fabEditar);
        usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        lnAplicativoTitulo = findViewById(R.id.lnAplicativoTitulo);
        svSemCicloEstudos = findViewById(R.id.svSemCicloEstudos);
        lyComCiclo = findViewById(R.id.lyComCiclo);
        lnConcluirCiclo=findViewById(R.id.lnConcluirCiclo);
        rlResultado = findViewById(R.id.rlResultado);
        lista = findViewById(R.id.lista);
        // Auto-measuring layout with nested scrolling off lets the list grow to its full height
        // inside the outer NestedScrollView and scroll with the rest of the screen, which is also
        // the view captured when sharing.
        lista.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        lista.setLayoutManager(layoutManager);
        lista.setNestedScrollingEnabled(false);
        espacamentoBotao=findViewById(R.id.espacamentoBotao);
        tvPorcentagemTotal = findViewById(R.id.tvPorcentagemTotal);
        tvHorasTotalResultado = findViewById(R.id.tvHorasTotalResultado);
        tvMetaTotalDefinida = findViewById(R.id.tvMetaTotalDefinida);
        pbPorcentagemTotal = findViewById(R.id.pbPorcentagemTotal);
        tvRepeticoesConcluidas= findViewById(R.id.tvRepeticoesConcluidas);
        // Placeholder count shown until the first load finishes.
        tvRepeticoesConcluidas.setText(getString(R.string.cicloestudos_ciclos_concluidos) + ": 0");
        btnConcluirCiclo = findViewById(R.id.btnConcluirCiclo);
        tvInicioCicloData =  findViewById(R.id.tvInicioCicloData);
        tvInicioCicloDias =  findViewById(R.id.tvInicioCicloDias);


        lyCarregando = findViewById(R.id.lyCarregando);
        nsvTela = findViewById(R.id.svTela);
        
        btnNovoCiclo = findViewById(R.id.btnNovoCiclo);
        rvDisponivelPacPlanejamento =findViewById(R.id.rvDisponivelPacPlanejamento);
        lknPlanejamentoCicloSaibaMais= findViewById(R.id.lknPlanejamentoCicloSaibaMais);

        // This screen is closed first, then the menu helper is asked to open the planning store
        // item in its place.
        lknPlanejamentoCicloSaibaMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_ciclo_de_estudos), R.id.nav_loja_planej_cicloest, CicloEstudosAcompanhamento.this);
                
            }
        });

        // Listeners are set before the first load; both calls depend on usuario, which is read
        // above.
        carregarBotoes();
        carregarDados();
        
        setTitle(R.string.menu_item_ciclo_de_estudos);
    }

    /**
     * Called from onCreate and again from the purchase subscribers, so listeners are attached once
     * the product becomes available. The else branch only shows the banner and makes the list
     * unclickable; it does not remove listeners set earlier.
     */
    private void carregarBotoes() {
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS))
        {
            btnNovoCiclo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cycle being edited is cleared before opening the editor; the new-cycle
                    // button and the edit FAB do exactly the same thing.
                    AprovadoAplicacao.getInstance().setCicloEstudosCadastro(null);
                    Intent myIntent = new Intent(CicloEstudosAcompanhamento.this, CicloEstudosCadastrarEditar.class);
                    startActivity(myIntent);
                }
            });

            btnConcluirCiclo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Confirmation is asked only when the last load left remaining hours;
                    // otherwise the cycle is concluded right away.
                    if (possuiMetasNaoCumpridas){
                        String msg =  getResources().getString( R.string.cicloestudos_deseja_realmente_concluir_ciclo);
                        msg+= "\n\n" +getResources().getString( R.string.cicloestudos_deseja_realmente_concluir_ciclo_2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CicloEstudosAcompanhamento.this,R.style.DialogMaterialTheme);
                    builder.setMessage(msg).setPositiveButton(R.string.cicloestudos_concluir_ciclo_botao_confirma, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // After concluding, sincronizarCarregarTela either syncs or reloads,
                            // so the counters reflect the concluded cycle.
                            busCicloEstudos.ConcluirCiclo(cicloEstudos);
                            
                            sincronizarCarregarTela();
                        }
                    }).setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                    
                } else
                    {
                        busCicloEstudos.ConcluirCiclo(cicloEstudos);
                        
                        sincronizarCarregarTela();
                    }
                }
            });


            fabEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AprovadoAplicacao.getInstance().setCicloEstudosCadastro(null);
                    Intent myIntent = new Intent(CicloEstudosAcompanhamento.this, CicloEstudosCadastrarEditar.class);
                    startActivity(myIntent);
                }
            });
            fabEditar.startAnimation(AprovadoAplicacao.getInstance().getAnimacaoBotao(this));

            // With the product, the purchase banner is hidden.
            rvDisponivelPacPlanejamento.setVisibility(View.GONE);
        }else
        {
            rvDisponivelPacPlanejamento.setVisibility(View.VISIBLE);
            lista.setClickable(false);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu is inflated only for product owners; onOptionsItemSelected checks
        // ownership again before sharing.
        if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS))
        {
            getMenuInflater().inflate(R.menu.lista_sem_filtro_compartilhar, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarDados(SincronizacaoEvent event){
        lnAplicativoTitulo.setVisibility(View.INVISIBLE);
        lyCarregando.setVisibility(View.VISIBLE);
        lnConcluirCiclo.setVisibility(View.INVISIBLE);
        AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento=false;
        new CicloEstudosAcompanhamento.CarregandoTask(CicloEstudosAcompanhamento.this).execute(true );

        UtilitarioAplicacao.getInstance().publicarMensagensErro(CicloEstudosAcompanhamento.this,getString(R.string.mensagem_erro_notificar_equipe));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void atualizarListarDadosAtualizados(ListarDadosAtualizadosEvent event){
        carregarDados(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event){
        Log.i("Admob","CicloEstudosAcompanhamento carregarObterCompras");
        carregarBotoes();
        carregarDados(null);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void validarProdutos(ValidarCompraEvent event){
        carregarBotoes();
        carregarDados(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on start only if the application flag asks for it; onResume, which follows,
        // reloads anyway through sincronizarCarregarTela.
        if (AprovadoAplicacao.getInstance().isNecessarioAtualizarCicloEstudosAcompanhamento)
        {
            carregarDados(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
       
    }
    @Override
    public void onResume() {
        super.onResume();
        // The ad footer is hidden and the content's bottom margin set to zero so the content fills
        // the space the footer used.
        if (lnRodapeAnuncio!=null)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)abaConteudo.getLayoutParams();
            lnRodapeAnuncio.setVisibility(View.GONE);
            params.bottomMargin = 0;
            abaConteudo.setLayoutParams(params);
        }
        
     

        // Runs on every resume, so returning from the editor or another screen refreshes the data.
        sincronizarCarregarTela();
    }

    /**
     * Three outcomes: no sync pending, load directly; sync pending and automatic sync on, start
     * the sync and load here only when sincronizar returns false; sync pending and automatic sync
     * off, clear the pending flag, warn the user and load. Only in the pending case is a purchases
     * query started, and only while the billing status string is still the not-loaded value.
     */
    public void sincronizarCarregarTela() {
        if (AprovadoAplicacao.getInstance().sincronizacaoNecessaria)
        {
            if (AprovadoAplicacao.getInstance().getConfiguracoesGerais().getSincronizacaoAutomaticaLigado())
            {
                if (!AprovadoAplicacao.getInstance().sincronizar(this) )
                {
                    carregarDados();
                }
            } else
            {
                AprovadoAplicacao.getInstance().sincronizacaoNecessaria=false;
                Toast.makeText(this, getString(R.string.mensagem_sincronizacao_desativada), Toast.LENGTH_LONG).show();
                carregarDados();
            }
            if (AprovadoAplicacao.getInstance().getStatusObterCompras().equals("INAPPBILLING_NAO_CARREGADO")) {
                new ObterComprasTask(this,true ).execute("Android");
            }
        } else
        {
            carregarDados();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.compartilharItem) {

            // Sharing is done only for product owners; compartilharItem runs 100 ms later on the
            // main thread through a Handler, after the wait message is shown.
            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS))
            {
                Toast.makeText(this, getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        compartilharItem();
                    }
                }, 100);
            }
        }

      
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;

        // The same adapter is notified and set again so the rows are laid out anew for the new
        // configuration; nothing happens before the first load has created an adapter.
        if (adapter != null) {

            adapter.notifyDataSetChanged();
            lista.setAdapter(adapter);
            
        }

        Log.i("CicloEstudos", "resize ");
    }

    /**
     * Before capturing nsvTela, the title is shown and the conclude button and its spacer are
     * hidden, so the image shows the header without the button. The catch does not rethrow, so the
     * views are always restored afterwards.
     */
    private void compartilharItem() {
        lnAplicativoTitulo.setVisibility(View.VISIBLE);
        btnConcluirCiclo.setVisibility(View.GONE);
        espacamentoBotao.setVisibility(View.GONE);
        try {
            // gerarSalvarScreenshot returns the saved image location as a string, parsed into the
            // Uri attached as the shared stream.
            Uri bmpUri = Uri.parse(UtilitarioAplicacao.gerarSalvarScreenshot(this, null, null,nsvTela ));
            Intent compartilharIntent = new Intent(Intent.ACTION_SEND);
            // The chooser is started with a new-task flag, and the image type lets any
            // image-accepting app be offered.
            compartilharIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            compartilharIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            compartilharIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.compartilhar_texto_padrao));
            compartilharIntent.setType("image/*");
            startActivity(Intent.createChooser(compartilharIntent, getResources().getText(R.string.compartilhar_titulo)));
        } catch (Exception ex) {
            UtilitarioAplicacao.getInstance().publicarMensagemErro(ex.getMessage(), "CicloEstudos", this,getString(R.string.mensagem_erro_compartilhar_notificar_equipe));
        }
        btnConcluirCiclo.setVisibility(View.VISIBLE);
        lnAplicativoTitulo.setVisibility(View.INVISIBLE);
        espacamentoBotao.setVisibility(View.VISIBLE);
       
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12 is handled; it repeats the same delayed share as the menu item.
        if (requestCode != 12) {
            return;
        }
        Toast.makeText(this, getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                compartilharItem();
            }
        }, 100);
    }

    /**
     * Handles a tap on a subject row: it looks for the MateriaPlanejamento whose getId equals the
     * row id (for example row id 7 matches the item with id 7) and skips null entries. Nothing
     * happens without the product, without a match or with an id of zero or less.
     */
    private class CicloEstudosAcompanhamentoItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
                MateriaPlanejamento materiaAcompanhamento =null;
                if (cicloEstudos.getMaterias()!=null)
                {
                    for (int i = 0; i < cicloEstudos.getMaterias().size(); i++) {
                        MateriaPlanejamento item = cicloEstudos.getMaterias().get(i);
                        if (item!=null && item.getId()== id)
                        {
                            materiaAcompanhamento = item;
                            break;
                        }
                    }
                }
                if (materiaAcompanhamento!=null && materiaAcompanhamento.getId()>0) {

                    Atividade atividadeAtiva =  AprovadoAplicacao.getInstance().getAtividadeAtiva(CicloEstudosAcompanhamento.this);
                    // Starting a new activity is refused while another one is active; the user
                    // gets a message and the screen stays open.
                    if (atividadeAtiva !=null && atividadeAtiva.getIsAtiva())
                    {
                        UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_atividade_ativa),CicloEstudosAcompanhamento.this);
                        
                        return;
                    }
                    // This screen is closed, the chosen subject is stored for the new activity,
                    // and this page is stored as the return target before the menu opens the
                    // start-activity item.
                    finish();
                    AprovadoAplicacao.getInstance().setMateriaAtividadeNova(materiaAcompanhamento.getMateria());
                    MenuAplicacao.getInstance().setPaginaRetornoMenu(R.id.nav_ciclo_estudos);
                    MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_ciclo_de_estudos), R.id.nav_iniciar_atividade, CicloEstudosAcompanhamento.this);
                }
            }
        }
    }

    /**
     * Shorthand used by internal callers, same as the event handler with a null event.
     */
    private void carregarDados()
    {
        carregarDados(null);
    }

    /**
     * doInBackground writes the activity's fields cicloEstudos, adapter and
     * possuiMetasNaoCumpridas off the main thread; onPostExecute then reads them on the main
     * thread to fill the views.
     */
    private class CarregandoTask extends AsyncTask<Boolean, Integer, AcompanhamentoPlanejamento> {

        private CicloEstudosAcompanhamento telaFragmento;

        public CarregandoTask(CicloEstudosAcompanhamento telaFragmento){
            this.telaFragmento =telaFragmento;
            
        }
        protected AcompanhamentoPlanejamento doInBackground(Boolean... isExibirProgresso) {
            try {
                AcompanhamentoPlanejamento acompanhamento =null;
                // Licensed path: loads the current cycle and its tracking, and resets the
                // unmet-goal flag until onPostExecute recomputes it.
                if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
                    cicloEstudos = busCicloEstudos.Obter();
                    acompanhamento = busCicloEstudos.ObterAcompanhamento(cicloEstudos);
                    possuiMetasNaoCumpridas=false;
                }else {
                    // Locked path: tracking is built from the subject list alone; cicloEstudos is
                    // not assigned here, so it keeps its previous value (null on a first load).
                    ArrayList<Materia> materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(CicloEstudosAcompanhamento.this);
                    acompanhamento = busCicloEstudos.ObterAcompanhamentoBloqueado(materias);
                }
                // If the tracking object is null, getItens throws and the catch handles it like
                // any other failure. The error flag is raised and null is returned, which leads to
                // the empty-state screen.
                adapter =new CicloEstudosAcompanhamentoItemAdapter(CicloEstudosAcompanhamento.this, new CicloEstudosAcompanhamentoItemClickListener(), acompanhamento.getItens());


                return acompanhamento;
            }catch(Exception ex){
                UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente=true;
               
            }
            return null;
        }

        protected void onPostExecute(AcompanhamentoPlanejamento resultado) {
            // The result block is shown in every outcome; the branches below pick which parts
            // inside it are visible.
            rlResultado.setVisibility(View.VISIBLE);
            if (telaFragmento != null) {
                Log.i("CicloEstudos","onPostExecute");
                // A null result means failure or no tracking: the no-cycle panel is shown and the
                // cycle block, conclude area, edit button and list are hidden.
                if (resultado == null)
                {
                    svSemCicloEstudos.setVisibility(View.VISIBLE);
                    lyComCiclo.setVisibility(View.GONE);

                    lnConcluirCiclo.setVisibility(View.GONE);
                    fabEditar.setVisibility(View.GONE);
                    lista.setVisibility(View.GONE);

                } else
                {
                   
                    // The list stays hidden until the end of this branch, where it is shown only
                    // if there are items.
                    lista.setVisibility(View.GONE);
                    svSemCicloEstudos.setVisibility(View.GONE);
                    lnConcluirCiclo.setVisibility(View.VISIBLE);
                    lyComCiclo.setVisibility(View.VISIBLE);
                    lista.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // With a cycle, the repetition count and start date are shown; without one
                    // (locked mode or no cycle), the counters fall back to zero and empty text and
                    // the edit button is hidden.
                    if (cicloEstudos!=null)
                    {
                        tvRepeticoesConcluidas.setText(getString(R.string.cicloestudos_ciclos_concluidos) + ": " + String.valueOf( cicloEstudos.getRepeticoesCompletas()));

                        fabEditar.setVisibility(View.VISIBLE);
                        tvInicioCicloData.setText(getText(R.string.periodo_desde)+" " +cicloEstudos.getDataHoraInicio().formatado(AprovadoConfiguracao.FORMATO_DATA_COM_HORAS));

                        // The day count comes from DataCalendario.ObterDias on the inicio() of the
                        // cycle start and of now. A positive count picks the plural string, for
                        // example 3 gives the three-days-ago text; zero or less shows the today
                        // text.
                        int dias = DataCalendario.ObterDias(cicloEstudos.getDataHoraInicio().inicio(), new DataCalendario(Calendar.getInstance()).inicio());
                        if (dias>0) {tvInicioCicloDias.setText("("+ getResources().getQuantityString(R.plurals.campo_dias_atras, dias, dias) +")");}
                        else {tvInicioCicloDias.setText("("+getString(R.string.periodo_hoje)+")");}


                    }else
                    {
                        tvRepeticoesConcluidas.setText(getString(R.string.cicloestudos_ciclos_concluidos) + ": 0" );
                        fabEditar.setVisibility(View.GONE);
                        tvInicioCicloData.setText("");
                        tvInicioCicloDias.setText("");
                    }
                    String resultadoTexto =null;
                    // Remaining hours take priority over extra hours. For example, remaining 0
                    // with 30 minutes extra shows the extra text in its colour, while any
                    // remaining time shows the remaining text and marks goals as unmet. With
                    // neither, the completed text is shown.
                    if (resultado.getHorasRestantes()!=null && resultado.getHorasRestantes().getTotalEmMilisegundos()>0)
                    {
                        possuiMetasNaoCumpridas=true;
                        resultadoTexto=    getString(R.string.planejamento_acomp_falta) +" "+ resultado.getHorasRestantes().toStringHMSTrunc();
                        tvHorasTotalResultado.setTextColor(getResources().getColor(R.color.planejamento_acompanhamento_restante));
                    }
                    else  if (resultado.getHorasExtras()!=null && resultado.getHorasExtras().getTotalEmMilisegundos()>0)
                    {
                        resultadoTexto= getString(R.string.planejamento_acomp_extra) +" "+ resultado.getHorasExtras().toStringHMSTrunc();
                        tvHorasTotalResultado.setTextColor(getResources().getColor(R.color.planejamento_acompanhamento_extra));
                    } else
                    {
                        resultadoTexto= getString(R.string.planejamento_acomp_concluido);
                        tvHorasTotalResultado.setTextColor(getResources().getColor(R.color.planejamento_acompanhamento_concluido));
                    }
                    tvHorasTotalResultado.setText(resultadoTexto);

                    tvMetaTotalDefinida.setText(getString(R.string.planejamento_acomp_meta) + " " + resultado.getHorasDefinidas().toStringHMSTrunc());
                    // The percentage is rounded to an int, for example 66.6 becomes 67, on a 0–100
                    // scale; the text beside it uses the result's own formatted string.
                    pbPorcentagemTotal.setProgress(  (int)Math.round(resultado.getPorcentagem()));
                    pbPorcentagemTotal.setMax(100);

                    tvPorcentagemTotal.setText( resultado.getPorcentagemTexto());


                    if (resultado.getItens() != null && resultado.getItens().size() > 0)
                    {
                        lista.setVisibility(View.VISIBLE);

                    } else
                    {
                        lista.setVisibility(View.GONE);
                       
                    }
                }
                // The loading panel is hidden after both outcomes.
                lyCarregando.setVisibility(View.GONE);
                // The error flag raised in doInBackground is cleared once the result has been
                // shown.
                if (UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente ) {
                    UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente=false;
                }


            }
        }
    }
}

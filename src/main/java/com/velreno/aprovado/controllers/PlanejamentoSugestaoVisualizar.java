package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.adapter.MateriaPlanejamentoItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.business.PlanejamentoBus;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Planejamento;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Essa classe é responsável pela tela "Planejamento" do sistema, ela trata a tela onde o usuário escolherá a seu planejamento entre semanal ou mensal.
 * @see ActivityBase
 * @see PlanejamentoCadastrarEditar
 */
public class PlanejamentoSugestaoVisualizar extends ActivityBase
{
    /**
     * Atributos de tela
     */
    private RadioButton rbPlanejamSemanal, rbPlanejamMensal;
    private Button btnAplicarPlanejamento;

    private ListView listaMaterias;

    /**
     * Totais de horas exibidos no planejamento.
     **/
    private TextView tvTotalSemanal, tvTotalMediaMensal,
                     tvTotalMensal, tvTotalMediaSemanal;

    private TextView lblMateriasVazio;

    private TextView lknCancelar;

    private RelativeLayout rvTotalPlanejamentoMensal, lyTotalPlanejamentoSemanal;

    /**
     * Declaração do adapter utilizado na lista das adições de matéria
     */
    private MateriaPlanejamentoItemAdapter listaMateriasAdapter;

    /**
     * Controlador que administra as interações deste sistema.
     */
    PlanejamentoBus busPlanejamento;

    /**
     * Model utilizado pela controller deste sistema.
     */
    private Planejamento planejamento;
    /**
     * Instância atual de com.velreno.aprovado.models.entities.MateriaPlanejamento
     */
    public MateriaPlanejamento materiaSelecionada;

    /**
     * Chamado quando a activity é criada.
     *
     * @param savedInstanceState Estado salvo anteriormente pela activity, se houver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.planejamento_cadasteditar);

        //Iniciar ActionBar --> Para alterar sua aparência e funcionalidades. No caso apenas adicionar o botão back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        aplicarMargemEdge(findViewById(R.id.raizPagina));

        busPlanejamento = new PlanejamentoBus(this);

        listaMaterias = (ListView) findViewById(R.id.listaMaterias);

        LayoutInflater inflaterHeader = getLayoutInflater();
        View vwHeader = inflaterHeader.inflate(R.layout.planejamento_sugestao_visualizar_header, null);

        LayoutInflater inflaterRodape = getLayoutInflater();
        View vwRodape = inflaterRodape.inflate(R.layout.planejamento_sugestao_visualizar_rodape, null);

        // Header and footer are added before setAdapter at the end of onCreate. Older ListView
        // versions throw if a header is added after the adapter is set.
        listaMaterias.addHeaderView(vwHeader);
        listaMaterias.addFooterView(vwRodape);

        getSupportActionBar().setTitle(getString(R.string.planejamento_sugestao_titulo));

        /**
         * Binds que permitem vincular leitura de valores no planejamento.
         */
        rbPlanejamSemanal = (RadioButton) findViewById(R.id.rbPlanejamSemanal);
        rbPlanejamMensal = (RadioButton) findViewById(R.id.rbPlanejamMensal);

        rvTotalPlanejamentoMensal = (RelativeLayout) findViewById(R.id.rvTotalPlanejamentoMensal);
        lyTotalPlanejamentoSemanal = (RelativeLayout) findViewById(R.id.lyTotalPlanejamentoSemanal);

        lblMateriasVazio = (TextView) findViewById(R.id.lblMateriasVazio);

        tvTotalMediaSemanal = (TextView) findViewById(R.id.tvTotalMediaSemanal);
        tvTotalMensal = (TextView) findViewById(R.id.tvTotalMensal);
        tvTotalMediaMensal = (TextView) findViewById(R.id.tvTotalMediaMensal);
        tvTotalSemanal = (TextView) findViewById(R.id.tvTotalSemanal);

        lknCancelar = (TextView) findViewById(R.id.lknCancelar);

        btnAplicarPlanejamento = (Button) findViewById(R.id.btnAplicarPlanejamento);


        /**
         * Sugestão de planejamento em andamento.
         * */
        planejamento = AprovadoAplicacao.getInstance().getPlanejamentoSugestao();

        /**
         * Iniciar em caso de ainda não tenha sido inicializado.
         * */
        if(planejamento == null)
        {
            /**
             * Define a opção "Máteria Mensal" como padrão
             */
            planejamento = new Planejamento();

            rbPlanejamMensal.setChecked(true);
            planejamento.setTipoPlanejamento("Mes");

            // Nothing has been calculated yet, so every total starts at zero.
            tvTotalMediaSemanal.setText("0h 0m");
            tvTotalMensal.setText("0h 0m");
            tvTotalMediaMensal.setText("0h 0m");
            tvTotalSemanal.setText("0h 0m");
        }
        else
        {
            // Hours are redistributed before the totals are read below, so the restored plan shows
            // current values.
            calcularPlanejamento();

            if(planejamento.getMaterias() != null && planejamento.getMaterias().size() > 0)
            {
                lblMateriasVazio.setVisibility(View.GONE);
            }

            //Adicionando referência ao planejamento que já havia sido definido anteriormente.
            if(planejamento.getTipoPlanejamento().equals("Mes"))
            {
                rbPlanejamMensal.setChecked(true);
            }
            else
            {
                // Any type other than "Mes" becomes "Semana". recalcularHorasTotais only handles
                // these two values and would otherwise leave both total panels as they were.
                planejamento.setTipoPlanejamento("Semana");
                rbPlanejamSemanal.setChecked(true);
            }

            //Recalculado as horas totais do planejamento.
            recalcularHorasTotais();
        }


        /**
         * Controlando a opção "Matéria Semanal"
         */
        rbPlanejamSemanal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Alterando planejamento atual para "Semana"
                planejamento.setTipoPlanejamento("Semana");

                //Recalculado as horas totais do planejamento.
                calcularPlanejamento();

                // The order matters. Hours are recalculated for the new period first, then the
                // adapter is given the type for its rows, and only then is the totals panel
                // switched. listaMateriasAdapter is assigned at the end of onCreate, and this runs
                // later, on click.
                listaMateriasAdapter.setTipoPlanejamento(planejamento.getTipoPlanejamento());
                listaMateriasAdapter.notifyDataSetChanged();
                listaMaterias.invalidateViews();

                recalcularHorasTotais();
            }
        });

        /**
         * Controlando a opção "Matéria Mensal"
         */
        rbPlanejamMensal.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //Alterando planejamento atual para "Mes"
                planejamento.setTipoPlanejamento("Mes");

                //Recalculado as horas totais do planejamento.
                calcularPlanejamento();

                // The steps follow the same order as the weekly handler, this time for the monthly
                // period.
                listaMateriasAdapter.setTipoPlanejamento(planejamento.getTipoPlanejamento());
                listaMateriasAdapter.notifyDataSetChanged();
                listaMaterias.invalidateViews();

                recalcularHorasTotais();
            }
        });


        /**
         * Controlando o clique do link "Cancelar"
         */
        lknCancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoSugestaoVisualizar.this, R.style.DialogMaterialTheme);
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.mensagem_planejamento_perder_sugestao_planejamento))
                        .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                //Fecha a activity atual
                                AprovadoAplicacao.getInstance().setPlanejamentoSugestao(null);

                                // finish() only schedules the close. The method keeps running and
                                // still starts the next activity.
                                finish();

                                /**
                                 * Chama activity de "PlanejamentoCadastrarEditar"
                                 */
                                Intent intent = new Intent(PlanejamentoSugestaoVisualizar.this, PlanejamentoCadastrarEditar.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
                builder.create().show();
            }
        });

        /**
         * Controlando o botão "Aplicar Planejamento"
         */
        btnAplicarPlanejamento.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Verifica se já existe um planejamento.
                final Planejamento planejamentoJaExistente = busPlanejamento.Obter();

                // An id above zero marks a plan that is already stored, so replacing it asks for
                // confirmation. Otherwise the suggestion is saved directly.
                if(planejamentoJaExistente != null && planejamentoJaExistente.getId() > 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoSugestaoVisualizar.this, R.style.DialogMaterialTheme);
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.mensagem_planejamento_substituir_planejamento))
                            .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    //Coloca o ID para atualizar, ao invés de inserir um novo.
                                    planejamento.setId(planejamentoJaExistente.getId());

                                    //Após o cadastro, fecha a activity para voltar ao Planejamento.
                                    busPlanejamento.Salvar(planejamento);

                                    //Fecha a activity atual
                                    AprovadoAplicacao.getInstance().setPlanejamentoSugestao(null);

                                    finish();

                                    /**
                                     * Chama activity de "PlanejamentoCadastrarEditar"
                                     */
                                    Intent intentEditar = new Intent(PlanejamentoSugestaoVisualizar.this, PlanejamentoCadastrarEditar.class);
                                    startActivity(intentEditar);
                                }
                            }).setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {

                        }
                    });
                    builder.create().show();
                }
                else
                {
                    //Após o cadastro, fecha a activity para voltar ao Planejamento.
                    busPlanejamento.Salvar(planejamento);

                    //Fecha a activity atual
                    AprovadoAplicacao.getInstance().setPlanejamentoSugestao(null);

                    finish();

                    /**
                     * Chama activity de "PlanejamentoCadastrarEditar"
                     */
                    Intent intent = new Intent(PlanejamentoSugestaoVisualizar.this, PlanejamentoCadastrarEditar.class);
                    startActivity(intent);
                }
            }
        });

        // The adapter is built last, with the plan's subject list and current type. The radio
        // handlers update the type on it later.
        listaMateriasAdapter = new MateriaPlanejamentoItemAdapter(this.planejamento.getMaterias(), this, planejamento.getTipoPlanejamento(), false);
        listaMaterias.setAdapter(listaMateriasAdapter);
    }

    /**
     * Inicializa o menu da Action Bar.
     *
     * @param menu Menu da activity
     * @return O resultado da implementação padrão.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Esta função é chamada sempre que um item do menu foi selecionado.
     *
     * @param item Item selecionado.
     * @return true se o item foi tratado aqui.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Tratamento seleção da ActionBar
        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            // Up navigation behaves like Back. The suggestion is kept and the previous step
            // reopens.
            voltarParaTelaSugestaoMateria();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Guarda a sugestão atual e chama activity de "PlanejamentoSugestaoMateria".
     */
    private void voltarParaTelaSugestaoMateria()
    {
        // The plan is stored in the application so that onCreate, when this screen is reopened,
        // resumes the same subjects and type instead of starting a new plan.
        AprovadoAplicacao.getInstance().setPlanejamentoSugestao(planejamento);
        finish();

        Intent intent = new Intent(this, PlanejamentoSugestaoMateria.class);
        startActivity(intent);
    }

    /**
     * Tratamento do evento onBackPressed.
     */
    @Override
    public void onBackPressed()
    {
        // super is not called, so Back always goes through the same path as Up and keeps the
        // suggestion.
        voltarParaTelaSugestaoMateria();
    }

    /**
     * Esta função é chamada antes de tornar Activity visível.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Esta função é chamada ao ocultar Activity.
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Esta função recalcula as horas totais do planejamento.
     */
    private void recalcularHorasTotais()
    {
        // A monthly plan shows the month total with a weekly average, and a weekly plan shows the
        // reverse. Any other type changes nothing.
        if(planejamento.getTipoPlanejamento().equals("Mes"))
        {
            rvTotalPlanejamentoMensal.setVisibility(View.VISIBLE);
            lyTotalPlanejamentoSemanal.setVisibility(View.GONE);

            tvTotalMensal.setText(planejamento.getHorasTotais().toStringHM());
            tvTotalMediaSemanal.setText(planejamento.getMediaTotalHoras().toStringHM());
        }
        else if(planejamento.getTipoPlanejamento().equals("Semana"))
        {
            rvTotalPlanejamentoMensal.setVisibility(View.GONE);
            lyTotalPlanejamentoSemanal.setVisibility(View.VISIBLE);

            tvTotalSemanal.setText(planejamento.getHorasTotais().toStringHM());
            tvTotalMediaMensal.setText(planejamento.getMediaTotalHoras().toStringHM());
        }
    }


    /**
     * Este método atualiza as horas de cada matéria do planejamento.
     */
    public void calcularPlanejamento()
    {
        // The total is in milliseconds for the chosen period. When available hours are given per
        // day or per week, they arrive as a weekly total and are multiplied by QUANTIDADE_SEMANAS
        // for a monthly plan. A monthly total is instead divided by it for a weekly plan.
        long horasTotais = 0;

        if(planejamento.getTipoHorasDisponiveis().equals("Dia") || planejamento.getTipoHorasDisponiveis().equals("Semana"))
        {
            horasTotais = planejamento.getHorasTotaisDisponiveisPorSemana().getTotalEmMilisegundos();

            if(planejamento.getTipoPlanejamento().equals("Mes"))
            {
                horasTotais = Math.round(horasTotais * AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS);
            }
        }
        else
        {
            horasTotais = planejamento.getHorasTotaisDisponiveisPorMes().getTotalEmMilisegundos();

            if(planejamento.getTipoPlanejamento().equals("Semana"))
            {
                horasTotais = Math.round(horasTotais / AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS);
            }
        }

        double somarTodosOsCalculos = 0;

        // Each subject's weight is questions × question weight × difficulty when planning by
        // subject weight, and difficulty alone otherwise. Null entries are skipped here and in the
        // next loop.
        for(int i = 0; i < planejamento.getMaterias().size(); i++)
        {
            MateriaPlanejamento materia = planejamento.getMaterias().get(i);

            if(materia != null)
            {
                if (planejamento.getIsPlanejamentoPorPesoMateria())
                    materia.setCalculo(materia.getQuantidadeQuestoes() * materia.getPesoQuestoes() * materia.getDificuldade());
                else
                    materia.setCalculo(materia.getDificuldade());

                somarTodosOsCalculos += materia.getCalculo();
            }
        }

        for(int i = 0; i < planejamento.getMaterias().size(); i++)
        {
            MateriaPlanejamento materia = planejamento.getMaterias().get(i);

            if(materia != null)
            {
                // Each subject gets its share of the period's time. For example, weights 2 and 6
                // with 10h give 2.5h and 7.5h. If every weight is zero, 0/0 is NaN and the cast to
                // long turns it into 0 hours.
                double horasCalculadas = materia.getCalculo() / somarTodosOsCalculos;

                double horasEmMilisegundos = horasCalculadas * horasTotais;

                // The cast drops fractional milliseconds, so the subject hours can add up to
                // slightly less than horasTotais.
                materia.setHoras(new Duracao((long)horasEmMilisegundos));
            }
        }

        // This runs last, after every subject's hours have been set.
        planejamento.recalcularHorasTotais();
    }

    /**
     * Recebe evento de quando o usuário fez logoff.
     * @param event Evento de usuário deslogado.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event)
    {
        // This runs on the main thread because it finishes the activity and opens another screen.
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

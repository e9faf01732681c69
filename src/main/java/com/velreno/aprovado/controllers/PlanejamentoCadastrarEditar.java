/*
 * Screen where the user creates or edits a study plan: start and end dates, a weekly or monthly
 * mode, and a list of subjects with hours. onCreate loads the plan into the views and wires the
 * buttons. The date pickers and the subject dialog report back through onClick(DialogInterface,
 * int), which calls onActivityResult with the request code kept in dialogAtiva. Every edit changes
 * the shared Planejamento in memory and refreshes the totals, and only the save button writes it
 * through PlanejamentoBus. The plan is also parked in the application singleton, so the suggestion
 * screen and a later reopen of this one see the same unsaved object.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.MateriaPlanejamentoItemAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.business.PlanejamentoBus;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.models.entities.Planejamento;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the button listener for the dialogs it opens, so their results come back here and
 * not through a real activity result.
 */
public class PlanejamentoCadastrarEditar extends ActivityBase implements DialogInterface.OnClickListener
{
    private ListView listaMaterias;
    private MateriaPlanejamentoItemAdapter listaMateriasAdapter;
    private Button btnDataInicio;
    private Button btnDataFinal;
    private Button btnSugerirPlanejamento;
    private Button btnSalvar;
    private TextView lknAdicionarMateria;
    private RadioButton rbPlanejamSemanal;
    private RadioButton rbPlanejamMensal;
    private TextView tvTotalMediaSemanal;
    private TextView tvTotalSemanal;
    private RelativeLayout rvTotalPlanejamentoMensal;
    private TextView tvTotalMensal;
    private TextView tvTotalMediaMensal;
    private RelativeLayout lyTotalPlanejamentoSemanal;
    private TextView lblMateriasVazio;
    private TextView lknExcluir;
    /**
     * Plan being edited. onCreate fills it from the application singleton or PlanejamentoBus, and
     * carregarPlanejamento replaces null with a new plan, so every handler after onCreate can use
     * it without a null check.
     */
    Planejamento planejamento = null;
    private PlanejamentoBus planejamentoBus;
    /**
     * Calendar copies of the plan's dates, used to seed the picker and to keep hour and minute
     * when a new day is picked; null while no date is set.
     */
    private Calendar dataInicio;
    private Calendar dataFinal;
    /**
     * Index in planejamento.getMaterias() of the subject being edited, or -1 when the subject
     * dialog is adding a new one; the result handler uses it to pick update or append and to skip
     * that row in the duplicate-name check.
     */
    private int materiaSelecionadaPosicao;
    /**
     * Subject opened for editing; cleared together with materiaSelecionadaPosicao whenever a
     * subject dialog is finished.
     */
    public MateriaPlanejamento materiaSelecionada;

    /**
     * Last subject dialog shown, kept so a new one can dismiss it first and only one is ever open.
     */
    private DialogFragment dlMateria;

    /**
     * Request code of the dialog now open, read by onClick(DialogInterface, int): 1 for the start
     * date, 15 for the end date, 16 for the subject dialog, and -1 once a result has been handled.
     */
    private int dialogAtiva;


    public PlanejamentoCadastrarEditar()
    {
    }


    /**
     * Order matters here: the plan must be loaded by carregarPlanejamento before the adapter at
     * the end is built from planejamento.getMaterias(), and the radio listeners use that adapter
     * only when clicked, after it exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Chama a implementação do método pai
    	super.onCreate(savedInstanceState);
    	// Define qual arquivo XML descreve o estado atual da UI
    	setContentView(R.layout.planejamento_cadasteditar);

        // Shows the up arrow; its click reaches onOptionsItemSelected, which closes the screen
        // without saving.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        // Aplica as margens das barras do sistema na raiz da página
        aplicarMargemEdge(findViewById(R.id.raizPagina));

    	listaMaterias = findViewById(R.id.listaMaterias);
        // Starts in add mode, with no subject chosen.
        materiaSelecionadaPosicao = -1;

        planejamentoBus = new PlanejamentoBus(this);

        // Adiciona o cabeçalho fixo na lista de matérias
        View listaHeader = this.getLayoutInflater().inflate(R.layout.planejamento_cadasteditar_header, null);
        // Adiciona o rodapé da lista de matérias
        View listaFooter = this.getLayoutInflater().inflate(R.layout.planejamento_cadasteditar_rodape, null);
        // Adiciona a view no header da lista
        listaMaterias.addHeaderView(listaHeader);
        // The header and footer count as list positions, so the item click listener shifts
        // positions by one and selecionouMateria rejects the footer index.
        listaMaterias.addFooterView(listaFooter);
    	// Adiciona o texto de título personalizado na action bar
    	getSupportActionBar().setTitle(getString(R.string.planejamento_estudos));

        rbPlanejamSemanal = findViewById(R.id.rbPlanejamSemanal);
        rbPlanejamMensal = findViewById(R.id.rbPlanejamMensal);

        rvTotalPlanejamentoMensal = findViewById(R.id.rvTotalPlanejamentoMensal);
        lyTotalPlanejamentoSemanal = findViewById(R.id.lyTotalPlanejamentoSemanal);
        lblMateriasVazio = findViewById(R.id.lblMateriasVazio);

        tvTotalMediaSemanal = findViewById(R.id.tvTotalMediaSemanal);
        tvTotalMensal = findViewById(R.id.tvTotalMensal);
        tvTotalMediaMensal = findViewById(R.id.tvTotalMediaMensal);
        tvTotalSemanal = findViewById(R.id.tvTotalSemanal);

        btnDataInicio = findViewById(R.id.btnDataInicio);
        btnDataFinal = findViewById(R.id.btnDataFinal);

        lknAdicionarMateria = findViewById(R.id.lknAdicionarMateria);

        btnSugerirPlanejamento = findViewById(R.id.btnSugerirPlanejamento);
        btnSalvar = findViewById(R.id.btnSalvar);

        lknExcluir = findViewById(R.id.lknExcluir);

        // Any exception from removing the press animators is ignored so the rest of setup still
        // runs.
        try
        {
            btnDataInicio.setStateListAnimator(null);
            btnDataFinal.setStateListAnimator(null);
        }
        catch (Exception e) {}

        // The buttons show these placeholder texts until carregarPlanejamento or a picker result
        // puts a formatted date on them.
        btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);
        btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);

        // An unsaved plan parked in the application, for example one coming back from the
        // suggestion screen, wins over the one loaded through PlanejamentoBus.
        if (AprovadoAplicacao.getInstance().getPlanejamentoCadastro() != null)
        {
            planejamento = (Planejamento)AprovadoAplicacao.getInstance().getPlanejamentoCadastro();
        }
        else
        {
            planejamento = (Planejamento)planejamentoBus.Obter();
        }
        // Also creates an empty monthly plan when neither source had one.
        carregarPlanejamento();

        // Switching to weekly mode converts subject hours only when the plan was monthly, so
        // clicking the button that is already checked leaves the hours alone.
        rbPlanejamSemanal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The conversion reads the old type, so it must run before setTipoPlanejamento
                // changes it.
                if (planejamento.getTipoPlanejamento().equals("Mes"))
                {
                    inverterDataHoraMaterias("Mes");
                }
                rvTotalPlanejamentoMensal.setVisibility(View.GONE);
                lyTotalPlanejamentoSemanal.setVisibility(View.VISIBLE);
                planejamento.setTipoPlanejamento("Semana");
                listaMateriasAdapter.setTipoPlanejamento(planejamento.getTipoPlanejamento());
                listaMateriasAdapter.notifyDataSetChanged();
                listaMaterias.invalidateViews();
                recalcularHorasTotais();
            }
        });
        // Mirror of the weekly listener: converts from weekly hours and shows the monthly totals
        // panel.
        rbPlanejamMensal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Again converts using the old type, "Semana", before the type is set to "Mes".
                if (planejamento.getTipoPlanejamento().equals("Semana"))
                {
                    inverterDataHoraMaterias("Semana");
                }
                rvTotalPlanejamentoMensal.setVisibility(View.VISIBLE);
                lyTotalPlanejamentoSemanal.setVisibility(View.GONE);
                planejamento.setTipoPlanejamento("Mes");
                listaMateriasAdapter.setTipoPlanejamento(planejamento.getTipoPlanejamento());
                listaMateriasAdapter.notifyDataSetChanged();
                listaMaterias.invalidateViews();
                recalcularHorasTotais();
            }
        });

        // Opens the date picker for the start date and sets dialogAtiva to 1 so the result lands
        // in case 1 of onActivityResult.
        btnDataInicio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment newFragment = new DatePickerFragment();

                Bundle args = new Bundle();

				/* Quando o botão dataInicio for clicado, esta referência pode ser null.
				 * A cláusula a seguir evita o "NullPointerException". */
				if (dataInicio == null)
				{
                    // With no date yet, the picker opens on today, and this Calendar's hour and
                    // minute are the ones later kept on the picked day.
                    dataInicio = Calendar.getInstance();
				}
				else
				{
			        // The clear-button text is put into the arguments only when a start date
			        // already exists.
			        args.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
				}

				// Month goes in Calendar's zero-based form, as Calendar.MONTH returns it.
				args.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
				args.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
				args.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
		        args.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
                newFragment.setArguments(args);
                // Guarda qual dialog está ativa para ser verificado no onActivityResult
                dialogAtiva = 1;
                // The tag is the same for both date pickers; dialogAtiva is what tells them apart.
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        // Same flow as the start date, with request code 15 and the end-date fields.
        btnDataFinal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment newFragment = new DatePickerFragment();

				Bundle args = new Bundle();
				/* Quando o botão dataFinal for clicado, esta referência pode ser null.
				 * A cláusula a seguir evita o "NullPointerException". */
				if (dataFinal == null)
				{
                    dataFinal = Calendar.getInstance();
				}
				else
				{
			        // Here the clear-button text is only passed when an end date already exists,
			        // so a first pick offers no clear option.
			        args.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.botao_limpar));
				}

				args.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
				args.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
				args.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));

                // Day, month and year are passed as in the start picker; case 15 reads the picked
                // date back.
                newFragment.setArguments(args);
                // Guarda qual dialog está ativa para ser verificado no onActivityResult
                dialogAtiva = 15;
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // Adds a subject: resets the selection to add mode before opening an empty dialog.
        lknAdicionarMateria.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without this reset, a confirm after an earlier edit could overwrite the old row
                // rather than append.
                materiaSelecionada = null;
                materiaSelecionadaPosicao = -1;
                abrirPopupMateria(null);
            }
        });
        // Opens the time-suggestion screen with a copy of the plan, keeping the edited plan apart
        // from what the suggestion screen changes.
        btnSugerirPlanejamento.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Planejamento sugestao = new Planejamento();
                sugestao.obterCopiaPlanejamento(planejamento);

                // When the start date is after the end date (compared in total seconds), the copy
                // gets no end date; the edited plan keeps both.
                if (planejamento.getDataHoraInicio() != null
                    && planejamento.getDataHoraFinal() != null
                    && planejamento.getDataHoraInicio().getTotalEmSegundos() > planejamento.getDataHoraFinal().getTotalEmSegundos())
                {
                    sugestao.setDataHoraFinal(null);
                }

                // Both objects go through the application singleton; the cadastro one is what
                // onCreate picks up when this screen is opened again.
                AprovadoAplicacao.getInstance().setPlanejamentoSugestao(sugestao);
                AprovadoAplicacao.getInstance().setPlanejamentoCadastro(planejamento);
                Intent trocarActivity = new Intent(PlanejamentoCadastrarEditar.this, PlanejamentoSugestaoTempo.class);
                startActivity(trocarActivity);
                // This screen closes so the suggestion screen can reopen it with the parked plan.
                PlanejamentoCadastrarEditar.this.finish();
            }
        });

        // The adapter works on the plan's own list, so the add, update and remove calls below only
        // need notifyDataSetChanged to show.
        listaMateriasAdapter = new MateriaPlanejamentoItemAdapter(planejamento.getMaterias(), this, planejamento.getTipoPlanejamento());
        listaMaterias.setAdapter(listaMateriasAdapter);
        // Item clicks open the tapped subject for editing.
        listaMaterias.setOnItemClickListener(new MateriaPlanejamentoItemClickListener());

        btnSalvar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Valida a data de início e final
                if (planejamento.getDataHoraInicio() != null
                        && planejamento.getDataHoraFinal() != null
                        && planejamento.getDataHoraInicio().getTotalEmSegundos() > planejamento.getDataHoraFinal().getTotalEmSegundos())
                {
                    // Saving is refused while the start date is after the end date; the dialog
                    // only closes and the plan stays as edited.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoCadastrarEditar.this, R.style.DialogMaterialTheme);
                    builder.setMessage(getString(R.string.mensagem_planejamento_data_inicio_maior_que_data_final))
                            .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Fecha a popup sem fazer nada
                                }
                            });
                    builder.create().show();
                    // Stops before the subject-count check so only one message appears.
                    return;
                }
                // Valida se o planejamento tem pelo menos uma matéria cadastrada
                else if (planejamento.getMaterias() != null && planejamento.getMaterias().size() != 0)
                {
                    // Saves only a plan with at least one subject; null or empty lists fall
                    // through to the message below.
                    planejamentoBus.Salvar(planejamento);
                    PlanejamentoCadastrarEditar.this.finish();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoCadastrarEditar.this, R.style.DialogMaterialTheme);
                    builder.setMessage(getString(R.string.mensagem_planejamento_adicione_uma_materia))
                            .setPositiveButton(R.string.botao_fechar, null);
                    builder.create().show();
                }
            }
        });

        // Delete is offered only for a plan with a positive id.
        lknExcluir.setVisibility((planejamento.getId() > 0) ? View.VISIBLE : View.GONE);
        lknExcluir.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Deletion needs a confirmation; cancel leaves everything unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoCadastrarEditar.this, R.style.DialogMaterialTheme);
                builder.setMessage(PlanejamentoCadastrarEditar.this.getResources().getString(R.string.mensagem_planejamento_confirmacao_excluir))
                        .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Exclui o planejamento
                                planejamentoBus.Excluir();
                                // PlanejamentoBus.Excluir takes no argument, and the screen closes
                                // right after it.
                                PlanejamentoCadastrarEditar.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Fecha a popup sem fazer nada
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Puts the plan's dates, mode, empty-list label and totals on the views; a null plan becomes a
     * new monthly plan with every total shown as zero.
     */
    private void carregarPlanejamento()
    {
        if (planejamento == null)
        {
            // From here on planejamento is non-null, which onCreate needs to build the adapter.
            planejamento = new Planejamento();
            rbPlanejamMensal.setChecked(true);
            planejamento.setTipoPlanejamento("Mes");
            tvTotalMediaSemanal.setText("0h 0m");
            tvTotalMensal.setText("0h 0m");
            tvTotalMediaMensal.setText("0h 0m");
            tvTotalSemanal.setText("0h 0m");
            // Returns early, so the empty-subjects label keeps its layout visibility.
            return;
        }
        // Preenche as datas
        if (planejamento.getDataHoraInicio() != null)
        {
            // The plan's date value is given to Calendar.setTime, so the Calendar keeps its hour
            // and minute for later picks.
            dataInicio = Calendar.getInstance();
            dataInicio.setTime(planejamento.getDataHoraInicio());
            btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
        }
        if (planejamento.getDataHoraFinal() != null)
        {
            dataFinal = Calendar.getInstance();
            dataFinal.setTime(planejamento.getDataHoraFinal());
            btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));
        }

        // Preenche a UI com o tipo de planejamento
        if (planejamento.getTipoPlanejamento().equals("Semana"))
        {
            // Writing the type back here is redundant for "Semana" but keeps both branches alike;
            // any value other than "Semana" is treated and stored as "Mes".
            rbPlanejamSemanal.setChecked(true);
            planejamento.setTipoPlanejamento("Semana");
            rvTotalPlanejamentoMensal.setVisibility(View.GONE);
            lyTotalPlanejamentoSemanal.setVisibility(View.VISIBLE);
        }
        else
        {
            rbPlanejamMensal.setChecked(true);
            planejamento.setTipoPlanejamento("Mes");
            rvTotalPlanejamentoMensal.setVisibility(View.VISIBLE);
            lyTotalPlanejamentoSemanal.setVisibility(View.GONE);
        }
        // Esconde o label de matéria vazio
        if (planejamento.getMaterias() != null && planejamento.getMaterias().size() > 0)
        {
            // The label is only hidden here, never shown, so a plan with subjects starts with it
            // hidden.
            lblMateriasVazio.setVisibility(View.GONE);
        }

        // Runs after the type has been normalised, because recalcularHorasTotais updates nothing
        // for an unknown type.
        recalcularHorasTotais();
    }
    /**
     * Replaces each non-null subject's hours with its average for the given mode. Callers pass the
     * mode being left, before the plan's type changes. Null entries are skipped and the loop
     * writes the same objects back into the list.
     */
    private void inverterDataHoraMaterias(String tipoPlanejamento)
    {
        if (planejamento.getMaterias() != null)
        {
            ArrayList<MateriaPlanejamento> materias = planejamento.getMaterias();
            for (int i = 0; i < materias.size(); i++)
            {
                MateriaPlanejamento materia = materias.get(i);
                if (materia != null)
                {
                    // Only the milliseconds of the average are kept; a new Duracao is built from
                    // them.
                    Duracao tempoInvertido = materia.getMediaHorasTotais(tipoPlanejamento);
                    materia.setHoras(new Duracao(tempoInvertido.getTotalEmMilisegundos()));
                    // Each object is changed in place, so this set and the setMaterias below store
                    // the same objects again.
                    materias.set(i, materia);
                }
            }
            planejamento.setMaterias(materias);
        }
    }
    /**
     * The up arrow only closes the screen; changes not saved are lost except for the plan parked
     * in the application by onResume.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /** Bloco de métodos dos conectores da Activity. **/

	@Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume parks the current plan in the application, so it outlives this screen being
        // closed without saving.
        AprovadoAplicacao.getInstance().setPlanejamentoCadastro(planejamento);
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // The suggestion copy is dropped whenever this screen stops.
        AprovadoAplicacao.getInstance().setPlanejamentoSugestao(null);
    }

    /**
     * Opens the subject at this index for editing; indices outside the list, such as -1 from the
     * header or the footer index, do nothing.
     */
    public void selecionouMateria(int materiaPlanejamentoPosicao)
    {
        // For example, with three subjects the footer gives 3 after the header shift, and 3 < 3 is
        // false.
        if (materiaPlanejamentoPosicao >= 0 && materiaPlanejamentoPosicao < planejamento.getMaterias().size())
        {
            materiaSelecionadaPosicao = materiaPlanejamentoPosicao;
            materiaSelecionada = planejamento.getMaterias().get(materiaPlanejamentoPosicao);
            // The editing flag is sent to the dialog with the other subject values.
            materiaSelecionada.setIsEditando(true);

            abrirPopupMateria(materiaSelecionada);
        }
    }

    /**
     * Opens the subject dialog with the values of the given subject, or with empty arguments when
     * it is null, which is how a new subject is added.
     */
    public void abrirPopupMateria(MateriaPlanejamento materiaPlanejamento)
    {
        if (dlMateria != null)
        {
            // Closes a dialog still showing, such as one reopened after a validation message, so
            // two never stack.
            dlMateria.dismiss();
        }
        dlMateria = new MateriaHorasDialog();
        // Request code 16 routes the dialog's result to the subject case of onActivityResult.
        dialogAtiva = 16;

        Bundle args = new Bundle();
        // Each value goes in its own key; the dialog sends the edited subject back as one object
        // under another key.
        if (materiaPlanejamento != null)
        {
            args.putLong("MateriaIdMateriaHorasDialogFragment", materiaPlanejamento.getId());
            args.putLong("MateriaIdAuxMateriaHorasDialogFragment", materiaPlanejamento.getIdAux());
            args.putSerializable("MateriaSelecionadaMateriaHorasDialogFragment", materiaPlanejamento.getMateria());
            args.putSerializable("MateriaHorasMateriaHorasDialogFragment", materiaPlanejamento.getHoras());
            args.putInt("MateriaQuantidadeQuestaoMateriaHorasDialogFragment", materiaPlanejamento.getQuantidadeQuestoes());
            args.putInt("MateriaPesoMateriaHorasDialogFragment", materiaPlanejamento.getPesoQuestoes());
            args.putInt("MateriaDificuldadeMateriaHorasDialogFragment", materiaPlanejamento.getDificuldade());
            args.putBoolean("MateriaIsEditandoMateriaHorasDialogFragment", materiaPlanejamento.getIsEditando());
        }

        dlMateria.setArguments(args);
        dlMateria.setCancelable(true);
        // The dialog tag is the text of the add-subject string.
        dlMateria.show(getSupportFragmentManager(), getString(R.string.materia_adicionar_materia));
    }
    /**
     * Handles the results of the three dialogs. When reached through onClick(DialogInterface,
     * int), data is this activity's own intent, so the dialogs must have put their values into its
     * extras before reporting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Chama a implementação do método da classe pai
    	super.onActivityResult(requestCode, resultCode, data);

        // Case 1 is the start date, 15 the end date and 16 the subject dialog; other codes fall
        // through untouched.
        switch (requestCode)
        {
           case 1:
                // Seleção da data de início
        		// resultCode = -1 confirma a data; 0 limpa a data
                if (resultCode == -1)
                {
                	// dataInicio cannot be null here, since the start button's listener creates it
                	// before showing the picker.
                	Date minhaDataInicio = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                	// Considerando a hora e minutos da data de início
                    minhaDataInicio.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                    minhaDataInicio.setMinutes(dataInicio.get(Calendar.MINUTE));
                    // For example, a stored start of 08:30 and a picked day keep 08:30 on the new
                    // day; a first pick keeps the time of day at which the picker was opened.
                    dataInicio.setTime(minhaDataInicio);
                    btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataInicio));
                    // The plan stores its own DataCalendario copy of the date, not the Calendar.
                    planejamento.setDataHoraInicio(new DataCalendario(minhaDataInicio));
                }
                else if (resultCode == 0)
                {
                	// Clearing sets the Calendar to null too, so the next click opens the picker
                	// on today again.
                	dataInicio = null;
                    btnDataInicio.setText(AprovadoConfiguracao.FORMATO_DATA_ZERADA);
                    planejamento.setDataHoraInicio(null);
                }
            	break;
            case 15:
                // Seleção da data final
        		// resultCode = -1 confirma a data; 0 limpa a data
            	if (resultCode == -1)
                {
                	// As in case 1, dataFinal was created by the end button's listener before the
                	// picker opened.
                	Date minhaDataFinal = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                	// Considerando a hora e minutos da data final
                	minhaDataFinal.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                	minhaDataFinal.setMinutes(dataFinal.get(Calendar.MINUTE));
                    dataFinal.setTime(minhaDataFinal);
                    btnDataFinal.setText(DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataFinal));
                    planejamento.setDataHoraFinal(new DataCalendario(minhaDataFinal));
                }
                else if (resultCode == 0)
                {
                	// The cleared end date shows the maximum-date placeholder, not the zero one
                	// used for the start.
                	dataFinal = null;
                    btnDataFinal.setText(AprovadoConfiguracao.FORMATO_DATA_MAXIMA);
                    planejamento.setDataHoraFinal(null);
                }
            	break;
            case 16:
                // Cadastrar ou editar matéria
        		if (resultCode == -1)
        		{
        			// The edited subject comes back whole; a null object is ignored and reaches
        			// only the refresh at the end of the case.
        			MateriaPlanejamento materiaPlanejamento = (MateriaPlanejamento) data.getSerializableExtra("MateriaPlanejamentoMateriaHorasDialogFragment");
        			if (materiaPlanejamento != null)
        			{
                        // A subject is missing when there is none, or when it has id 0 and a null
                        // or empty name; an existing subject with an id passes even with no name.
                        if (materiaPlanejamento.getMateria() == null || (materiaPlanejamento.getMateria().getId() == 0 && (materiaPlanejamento.getMateria().getNome() == null || materiaPlanejamento.getMateria().getNome().length() == 0)))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoCadastrarEditar.this,  R.style.DialogMaterialTheme);
                            builder.setMessage(getString(R.string.mensagem_materia_obrigatoria))
                                    .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Closing the message reopens the dialog with the rejected
                                    // values, and the selection index is kept, so a second confirm
                                    // still targets the same row.
                                    abrirPopupMateria(materiaPlanejamento);
                                }
                            });
                            builder.create().show();
                            return;
                        }
                        else if (materiaPlanejamento.getHoras() == null || materiaPlanejamento.getHoras().getTotalEmMilisegundos() == 0)
                        {
                            // Zero or missing hours are refused the same way, reopening the dialog
                            // on close.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoCadastrarEditar.this,  R.style.DialogMaterialTheme);
                            builder.setMessage(getString(R.string.mensagem_planejamento_tempo_obrigatorio))
                                    .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    abrirPopupMateria(materiaPlanejamento);
                                }
                            });
                            builder.create().show();
                            return;
                        }
                        else
                        {
                            // The duplicate check runs only after the subject and hours have
                            // passed.
                            ArrayList<MateriaPlanejamento> itensAtuais = planejamento.getMaterias();
                            // Verifica se já existe outra matéria com o mesmo nome
                            String nomeSelecionado = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materiaPlanejamento.getMateria().getNome());
                            // Both names go through the same helper before equals, so names that
                            // the helper maps to the same text count as the same subject.
                            for (int i = 0; i < itensAtuais.size(); i++)
                            {
                                // The row being edited is skipped, so a subject can be saved again
                                // under its own name; when adding, the index is -1 and no row is
                                // skipped.
                                if (i != materiaSelecionadaPosicao && nomeSelecionado.equals(UtilitarioAplicacao.formatarStringSemAcentosLowerCase(itensAtuais.get(i).getMateria().getNome())))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoCadastrarEditar.this,  R.style.DialogMaterialTheme);
                                    builder.setMessage(getString(R.string.mensagem_materia_jaexiste))
                                            .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            abrirPopupMateria(materiaPlanejamento);
                                        }
                                    });
                                    builder.create().show();
                                    return;
                                }
                            }

                            // Atualiza a lista do planejamento
                            if (materiaSelecionadaPosicao >= 0)
                            {
                                // A position of 0 or more replaces that row; -1 appends a new one.
                                planejamento.setItemMaterias(materiaSelecionadaPosicao, materiaPlanejamento);
                            }
                            else
                            {
                                planejamento.addItemMaterias(materiaPlanejamento);
                            }
                            // Back to add mode, so the next dialog starts with no row chosen.
                            materiaSelecionadaPosicao = -1;
                            materiaSelecionada = null;
                            // Atualiza a lista do adapter
                            listaMateriasAdapter.notifyDataSetChanged();
                            // Totals and the empty label are refreshed below, after the switch
                            // branches rejoin.
                            listaMaterias.invalidateViews();
                        }
        			}
        		}
        		else if (resultCode == 0)
        		{
                    // A cancel on an existing subject means a delete request; a cancel on a new
                    // one only resets the selection.
                    if (materiaSelecionadaPosicao >= 0)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoCadastrarEditar.this,  R.style.DialogMaterialTheme);
                        builder.setMessage(getString(R.string.mensagem_planejamento_materia_confirmacao_excluir))
                                .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Uses the field at the time of the click; the dialog returns
                                // early below, so nothing resets the index before the user
                                // answers.
                                planejamento.removeItemMaterias(materiaSelecionadaPosicao);
                                // Atualiza a lista do adapter
                                listaMateriasAdapter.notifyDataSetChanged();
                                listaMaterias.invalidateViews();
                                // Reset after removal, since the index is needed by
                                // removeItemMaterias above.
                                materiaSelecionadaPosicao = -1;
                                materiaSelecionada = null;

                                recalcularHorasTotais();
                                // Atualiza o label de matéria vazio
                                if (planejamento.getMaterias() == null || planejamento.getMaterias().size() == 0)
                                {
                                    lblMateriasVazio.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    lblMateriasVazio.setVisibility(View.GONE);
                                }
                            }
                        })
                        .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Fecha a popup sem excluir a matéria
                                materiaSelecionadaPosicao = -1;
                                // Cancel keeps the subject and only leaves edit mode.
                                materiaSelecionada = null;
                            }
                        });
                        builder.create().show();
                        // Returns so the shared refresh below does not run twice; the delete
                        // button does its own refresh.
                        return;
                    }
                    else
                    {
                        // Add mode cancelled: nothing changed in the list, only the selection is
                        // reset.
                        materiaSelecionadaPosicao = -1;
                        materiaSelecionada = null;
                    }
        		}
                // Reached after a confirmed add or update, a null result, or a cancelled add;
                // validation messages and the delete prompt return before this.
                recalcularHorasTotais();
                // Atualiza o label de matéria vazio
                if (planejamento.getMaterias() == null || planejamento.getMaterias().size() == 0)
                {
                    lblMateriasVazio.setVisibility(View.VISIBLE);
                }
                else
                {
                    lblMateriasVazio.setVisibility(View.GONE);
                }
           		break;
        }
    }

    /**
     * Monthly mode shows the monthly total and the weekly average; weekly mode shows the weekly
     * total and the monthly average. Any other type string changes no label.
     */
    private void recalcularHorasTotais()
    {
        // Both texts come from the plan's getHorasTotais and getMediaTotalHoras, so a mode change
        // must be stored before this runs.
        if (planejamento.getTipoPlanejamento().equals("Mes"))
        {
            tvTotalMensal.setText(planejamento.getHorasTotais().toStringHM());
            tvTotalMediaSemanal.setText(planejamento.getMediaTotalHoras().toStringHM());
        }
        else if (planejamento.getTipoPlanejamento().equals("Semana"))
        {
            tvTotalSemanal.setText(planejamento.getHorasTotais().toStringHM());
            tvTotalMediaMensal.setText(planejamento.getMediaTotalHoras().toStringHM());
        }
    }

    /**
     * Called when a dialog reports a button to this activity; turns it into an onActivityResult
     * call for the dialog in dialogAtiva, passing the activity's own intent as the data.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            // The positive button becomes result -1, which the cases treat as confirm.
            case DialogInterface.BUTTON_POSITIVE:
                // Trata o onActivityResult com o resultado confirmado
                onActivityResult(dialogAtiva, -1, getIntent());
                break;
            // A which value of 0 becomes result 0, which the cases treat as clear or delete.
            case 0:
                // Trata o onActivityResult com o resultado cancelado
                onActivityResult(dialogAtiva, 0, getIntent());
                break;
            default:
        }
        // Reset after every call, so a second report from the same dialog reaches no case.
        dialogAtiva = -1;
    }

    /**
     * Bloco de métodos manipuladores de eventos da Activity.
     **/
    private class MateriaPlanejamentoItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * Position 0 is the header, so tapping the first subject gives position 1 and index 0, and
         * the header itself gives -1, which selecionouMateria ignores.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View container, int position, long id)
        {
            // Desconta o cabeçalho da lista
            selecionouMateria(position-1);
        }
    }

    /** Bloco de métodos EventBus. **/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event)
    {
        // Runs on the main thread when a UsuarioDeslogadoEvent arrives: the screen closes without
        // saving, then the application shows its logged-out screen.
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

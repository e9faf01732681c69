/*
 * Runs the Android screen that fills in one RegistroExercicio, either started on the spot
 * (iterative mode) or typed in by hand (manual mode). A record passed in the launch intent opens
 * in manual mode with its counts and notes loaded, and without one a new record opens in iterative
 * mode. The subject and content spinners write straight into the shared registro field, and
 * picking their "new" entry opens MateriaCadastrarEditar, whose result onResume picks up from
 * UtilitarioAplicacao. The date and time pickers report back through onClick(DialogInterface),
 * which forwards to onActivityResult using dialogAtiva as the request code. btnIniciar hands the
 * record to AprovadoAplicacao as the active one, while btnSalvar checks the counts, copies them
 * into the record and closes.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.RegistroExercicioBus;
import com.velreno.aprovado.models.entities.AlarmeDuracao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.RegistroExercicio;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the DialogInterface.OnClickListener for the picker dialogs, so their button presses
 * come back through onClick below.
 */
public class RegistroExercicioCadastrarEditar extends ActivityBase implements DialogInterface.OnClickListener {
    /**
     * Built in onCreate but not called anywhere in this class.
     */
    private RegistroExercicioBus busRegistro;
    /**
     * Subject list that backs spMateria, and onResume replaces or appends entries in it when a
     * subject comes back from MateriaCadastrarEditar.
     */
    private ArrayList<Materia> materias;
    /**
     * Shared record that every listener writes into, and it is replaced with a new
     * RegistroExercicio in onCreate when the intent carries none, so later code may dereference
     * it.
     */
    private RegistroExercicio registro;

    private RadioButton rbManual, rbIterativo, rbAlarmeHorario, rbAlarmeDuracao;
    private TextView tvIniciarAtividade;
    private LinearLayout  lnIniciarAtividade, registroManual, registroIterativo;
    private RadioButton  rbIniciarAtividadeNao, rbIniciarAtividadeSim;
    private Spinner spMateria, spConteudo, spAlarmeDuracao;
    private Button btnAlarmeHorario, btnData, btnSalvar, btnIniciar;
    private EditText etTotalExercicios, etTotalAcertos, etAnotacoes;

    // Controles para guardar o valor que foi preenchido pelo usuário

    private Calendar dataInicio, alarmeData;
    /**
     * Which picker is open: -1 for none, 1 for the date picker and 4 for the alarm time picker,
     * matching the request codes in onActivityResult.
     */
    private int dialogAtiva;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_exercicios_cadasteditar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.registro_exercicios_titulo));

        Intent intent = getIntent();
        dialogAtiva = -1;

        // When this extra is absent the result is null, and that selects the "new record" branch
        // further down.
        this.registro = (RegistroExercicio) intent.getSerializableExtra("RegistroExercicioAprovadoAplicacao");
        this.busRegistro = new RegistroExercicioBus(this);

        // Read before the views are set up so the "also start an activity" choice can be hidden
        // when one is already running.
        Atividade atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(this);

        this.rbManual = (RadioButton) findViewById(R.id.rbManual);
        this.rbIterativo = (RadioButton) findViewById(R.id.rbIterativo);
        this.spMateria = (Spinner)findViewById(R.id.spMateria);
        this.spConteudo = (Spinner)findViewById(R.id.spConteudo);
        this.registroIterativo = (LinearLayout)findViewById(R.id.registroIterativo);
        this.registroManual = (LinearLayout) findViewById(R.id.registroManual);
        this.rbAlarmeHorario = (RadioButton) findViewById(R.id.rbAlarmeHorario);
        this.rbAlarmeDuracao = (RadioButton) findViewById(R.id.rbAlarmeDuracao);
        this.btnAlarmeHorario = (Button)findViewById(R.id.btnAlarmeHorario);
        this.spAlarmeDuracao = (Spinner) findViewById(R.id.spAlarmeDuracao);
        this.etTotalExercicios = (EditText) findViewById(R.id.etTotalExercicios);
        this.etTotalAcertos = (EditText) findViewById(R.id.etTotalAcertos);

        this.rbIniciarAtividadeNao = (RadioButton) findViewById(R.id.rbIniciarAtividadeNao);
        this.rbIniciarAtividadeSim = (RadioButton) findViewById(R.id.rbIniciarAtividadeSim);
        this.lnIniciarAtividade = (LinearLayout)findViewById(R.id.lnIniciarAtividade);
        this.tvIniciarAtividade = (TextView)findViewById(R.id.tvIniciarAtividade);

        this.btnData = (Button)findViewById(R.id.btnData);

        this.etAnotacoes = (EditText)findViewById(R.id.etAnotacoes);
        this.btnSalvar = (Button) findViewById(R.id.btnSalvar);
        this.btnIniciar = (Button) findViewById(R.id.btnIniciar);

        // dataInicio starts at the current moment, while alarmeData is reset to midnight of today
        // just below, so the time picker opens at 00:00.
        this.dataInicio = Calendar.getInstance();
        this.alarmeData = Calendar.getInstance();
        Date date = this.alarmeData.getTime();
        // The deprecated Date setters clear hour, minute and second. Milliseconds are left as they
        // are.
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        this.alarmeData.setTime(date);

        // Defaults to not starting an activity, which also holds when the choice is hidden at the
        // check further below.
        this.rbIniciarAtividadeNao.setChecked(true);

        // Define a tela dependendo do registro recebido
        if (this.registro == null) {
            // New records always open in iterative mode with the alarm set by duration, so the
            // spinner is shown and the time button is hidden.
            this.registro = new RegistroExercicio(); // Inicializa um novo objeto
            this.rbIterativo.setChecked(true);

            this.rbAlarmeDuracao.setChecked(true);
            this.spAlarmeDuracao.setVisibility(View.VISIBLE);
            this.btnAlarmeHorario.setVisibility(View.GONE);

            this.registroIterativo.setVisibility(View.VISIBLE);
            this.registroManual.setVisibility(View.GONE);

        } else { // Carrega o registro e posiciona a data com o que foi registrado e deixa como fixo
            // Existing records can only be edited by hand: the mode radios are hidden and the
            // stored date, counts and notes are loaded into the fields.
            this.rbManual.setChecked(true);
            this.dataInicio.setTime(this.registro.getDataHora());

            this.registroIterativo.setVisibility(View.GONE);
            this.registroManual.setVisibility(View.VISIBLE);

            this.rbIterativo.setVisibility(View.GONE);
            this.rbManual.setVisibility(View.GONE);

            this.etTotalAcertos.setText(String.valueOf(this.registro.getQuantidadeAcertos()));
            this.etTotalExercicios.setText(String.valueOf(this.registro.getQuantidadeExercicios()));
            this.etAnotacoes.setText(this.registro.getAnotacoes());
        }

        // With an activity already running, the yes/no choice is hidden and "no" stays checked, so
        // btnIniciar will not create a second activity.
        if(atividade != null && atividade.getIsAtiva() == true){
            this.lnIniciarAtividade.setVisibility(View.GONE);
            this.tvIniciarAtividade.setVisibility(View.GONE);
        }

        this.rbIterativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registroIterativo.setVisibility(View.VISIBLE);
                registroManual.setVisibility(View.GONE);
            }
        });

        this.rbManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registroIterativo.setVisibility(View.GONE);
                registroManual.setVisibility(View.VISIBLE);
            }
        });

        // Define um listener para o clique no botão de data para exibir um dialog para o usuário alterar a data
        btnData.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));
        btnData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the current dataInicio split into parts. Calendar.MONTH is
                // zero-based, so January arrives as 0.
                DialogFragment newFragment = new DatePickerFragment();
                Bundle extras = new Bundle();
                extras.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                extras.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                extras.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                newFragment.setArguments(extras);
                // Recorded before showing so onClick(DialogInterface) can route the result to the
                // date branch of onActivityResult.
                dialogAtiva = 1;
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // #####################################
        // Inicializa o spinner para Matéria
        this.materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(this);
        // Loads the subject list and fills spMateria, passing the record's current subject so it
        // can be preselected.
        UtilsMateriaConteudoSpinner.getInstance().CarregarMaterias(this.materias, this.spMateria, registro.getMateria(), this, true);

        // Listener do spinner
        spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 ("select") and 1 ("new subject") may hold no Materia. An empty one
                // is put in its place so CarregarConteudos always has a subject to read contents
                // from.
                Materia materia = (Materia) parent.getItemAtPosition(position);
                if (materia == null)
                {
                    materia = new Materia();
                }
                // All three branches store the subject and reload the content spinner. Only
                // position 1 also opens MateriaCadastrarEditar, asking it to return its result,
                // which onResume consumes.
                switch (position)
                {
                    case 0: // Selecionar
                        registro.setMateria(materia);
                        CarregarConteudos();
                        break;
                    case 1: // Nova matéria
                        registro.setMateria(materia);
                        CarregarConteudos();
                        Intent intent = new Intent(RegistroExercicioCadastrarEditar.this,MateriaCadastrarEditar.class);
                        intent.putExtra("RetornarValorAprovadoAplicacao", true);
                        startActivity(intent);
                        break;
                    default: // Selecionou alguma matéria da lista
                        registro.setMateria(materia);
                        CarregarConteudos();
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Inicializa o spinner para Conteúdo
        CarregarConteudos();

        this.rbAlarmeHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnAlarmeHorario.setVisibility(View.VISIBLE);
                spAlarmeDuracao.setVisibility(View.GONE);
            }
        });

        this.rbAlarmeDuracao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnAlarmeHorario.setVisibility(View.GONE);
                spAlarmeDuracao.setVisibility(View.VISIBLE);
            }
        });

        // Starts with the "not defined" label until a time is chosen, and the same label comes
        // back when the picker is cleared.
        btnAlarmeHorario.setText(getString(R.string.atividade_cadastedit_campo_naodefinido));
        btnAlarmeHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment();
                Bundle extras = new Bundle();
                // The picker opens at the last time held in alarmeData, which is midnight on first
                // use.
                extras.putInt("TimePickerFragmentHourOfDay", alarmeData.get(Calendar.HOUR_OF_DAY));
                extras.putInt("TimePickerFragmentMinute", alarmeData.get(Calendar.MINUTE));
                extras.putString("BotaoCancelarTextoTimePickerFragment", getString(R.string.dialog_limpar));
                newFragment.setArguments(extras);
                newFragment.setCancelable(true);
                // Recorded so onClick(DialogInterface) routes the result to the time branch of
                // onActivityResult.
                dialogAtiva = 4;
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        final ArrayList<AlarmeDuracao> alarmeDuracoes = AprovadoConfiguracao.getInstance().getAlarmeDuracoes();
        // ArrayAdapter shows each AlarmeDuracao through its toString().
        ArrayAdapter<AlarmeDuracao> spinnerArrayAdapter = new ArrayAdapter<AlarmeDuracao>(this, android.R.layout.simple_spinner_item, alarmeDuracoes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAlarmeDuracao.setAdapter(spinnerArrayAdapter);

        this.btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A subject is required before starting: a missing subject or one with id 0 (such
                // as the empty placeholder from the "select" entry) shows a message and stops
                // here.
                if (registro == null || registro.getMateria() == null || registro.getMateria().getId() == 0)
                {
                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_registro_exercicio_materia_obrigatoria),RegistroExercicioCadastrarEditar.this);
                    return;
                }
                registro.setIsAtivo(true);

                Atividade atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(RegistroExercicioCadastrarEditar.this);
                // A new activity is created only when the user chose "yes" and no activity is
                // active. It copies the record's subject and content and is flagged as started
                // from this screen.
                if (rbIniciarAtividadeSim.isChecked() && (atividade == null || atividade.getIsAtiva() == false)) {
                    atividade = new Atividade();
                    atividade.setMateria(registro.getMateria());
                    atividade.setConteudo(registro.getConteudo());
                    atividade.setIsAtiva(true);
                    atividade.setIsAtivaPelaTelaRegistroExercicio(true);
                    AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade,RegistroExercicioCadastrarEditar.this);
                }
                // The record becomes the application's active exercise record, and the screen
                // closes right away.
                AprovadoAplicacao.getInstance().setRegistroExercicioAtivo(registro,RegistroExercicioCadastrarEditar.this);
                finish();
            }
        });

        this.btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric text, and numbers too large for an int, raise
                // NumberFormatException and count as 0, so blank fields save as 0 of 0.
                int qtdeAcertos = 0, qtdeExercicios = 0;
                try {
                    qtdeExercicios = Integer.valueOf(etTotalExercicios.getText().toString());
                } catch (NumberFormatException e)
                {
                    qtdeExercicios = 0;
                }
                try {
                    qtdeAcertos = Integer.valueOf(etTotalAcertos.getText().toString());
                } catch (NumberFormatException e)
                {
                    qtdeAcertos = 0;
                }

                // Hits may not exceed exercises: 12 hits of 10 exercises shows the dialog and
                // returns without touching the record, while 8 of 10 goes on.
                if (qtdeAcertos > qtdeExercicios)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistroExercicioCadastrarEditar.this, R.style.DialogMaterialTheme);
                    builder.setMessage(R.string.mensagem_qtdeexercicios_menor)
                            .setPositiveButton(R.string.dialog_fechar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    // Cria e exibe o AlertDialog
                    builder.create().show();
                    return;
                }
                // The parsed counts and the notes are written into the shared registro before the
                // screen finishes.
                registro.setQuantidadeExercicios(qtdeExercicios);
                registro.setQuantidadeAcertos(qtdeAcertos);
                registro.setAnotacoes(etAnotacoes.getText().toString());

                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The delete menu appears only for a record whose id is positive, so records whose id is 0
        // or less get no menu.
        long idRegistro = this.registro.getId();
        if(idRegistro > 0)
            getMenuInflater().inflate(R.menu.editar_cadastro, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action-bar home button just closes the screen.
            case android.R.id.home:
                finish();
                return true;
            // In the confirmation dialog, the positive button finishes the screen and the negative
            // button only dismisses the dialog.
            case R.id.menuExcluirItem: // Pede a confirmação da exclusão do registro
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                builder.setMessage(getResources().getString(R.string.mensagem_registro_exercicio_confirmacao_excluir))
                        .setPositiveButton(R.string.dialog_excluir, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                // Cria e exibe o AlertDialog
                builder.create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //region MÉTODOS DE DIALOG
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the date picker opened by btnData, 4 the alarm time picker.
        if (requestCode == 1) {
            // The date is read from the "YearDataDatePickerFragment" extra of the intent passed
            // in, which onClick supplies as this activity's own intent.
            if (resultCode == Activity.RESULT_OK) {
                Date novaData = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                // Keeps the time of day already in dataInicio. For example, 14:30 on the old day
                // with a new day picked gives the new day at 14:30.
                novaData.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                novaData.setMinutes(dataInicio.get(Calendar.MINUTE));
                this.dataInicio.setTime(novaData);
                btnData.setText(DateFormat.format(getText(R.string.formato_data), this.dataInicio));
                // The chosen date is also copied into the record, wrapped in a DataCalendario.
                this.registro.setDataHora(new DataCalendario(novaData));
            }
        } else if (requestCode == 4) {
            // The picker's cancel button reads "clear", so it takes the shown time away.
            if (resultCode == Activity.RESULT_OK) {
                // The whole Date from the TIME_TO_DATE extra replaces alarmeData, and the button
                // shows it formatted through UtilitarioAplicacao.converterHoraMinuto.
                this.alarmeData.setTime((Date) data.getSerializableExtra(TimePickerFragment.TIME_TO_DATE));
                btnAlarmeHorario.setText(UtilitarioAplicacao.converterHoraMinuto(this.alarmeData, this));
            } else {
                // Only the label is reset here, and alarmeData keeps its last value, so reopening
                // the picker starts from that time.
                btnAlarmeHorario.setText(getString(R.string.atividade_cadastedit_campo_naodefinido));
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // BUTTON_POSITIVE maps to a confirmed result and button index 0 to a cancelled one. Any
        // other value only clears dialogAtiva.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                // Passes this activity's own intent as the result data, so the picker's value must
                // already be stored as an extra on that intent.
                onActivityResult(this.dialogAtiva, Activity.RESULT_OK,this.getIntent());// Confirmar
                break;

            case 0:
                onActivityResult(this.dialogAtiva, Activity.RESULT_CANCELED, this.getIntent());
                break;
        }
        // Reset after every callback so a later callback with request code -1 matches neither
        // branch of onActivityResult.
        this.dialogAtiva = -1;
    }


    /**
     * Rebuilds the content spinner from the current subject and puts the record's saved content
     * back in place. It needs registro.getMateria() to be non-null, which the subject listener and
     * onResume ensure.
     */
    public void CarregarConteudos()
    {
        final List<Conteudo> conteudos = registro.getMateria().getConteudos();

        // A fresh adapter is set on each call, so switching subjects replaces the whole list. The
        // item text comes from Conteudo's toString().
        ArrayAdapter<Conteudo> spinnerArrayAdapter = new ArrayAdapter<Conteudo>(this, android.R.layout.simple_spinner_item, conteudos);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spConteudo.setAdapter(spinnerArrayAdapter);

        spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 1) // Os dois primeiros itens são "selecionar" e "novo conteúdo"
                {
                    // A null item at a real position still gives the record an empty Conteudo
                    // rather than null.
                    Conteudo conteudo = (Conteudo) parent.getItemAtPosition(position);

                    if (conteudo == null) // Se estiver null usa um conteúdo vazio
                    {
                        conteudo = new Conteudo();
                    }
                    registro.setConteudo(conteudo);
                }
                else if (position == 1) // Adicionar novo conteúdo
                {
                    registro.setConteudo(new Conteudo());
                    // Builds a copy of the current subject to pass to MateriaCadastrarEditar, so
                    // that screen works on a separate object and not on the record's own subject.
                    Materia materia = new Materia();
                    if (registro.getMateria() != null)
                    {
                        materia.setId(registro.getMateria().getId());
                        materia.setNome(registro.getMateria().getNome());
                        materia.setCor(registro.getMateria().getCor());
                        materia.setConteudos(new ArrayList<Conteudo>());
                        for(int i = 0; i < registro.getMateria().getConteudos().size(); i++)
                        {
                            Conteudo conteudo = registro.getMateria().getConteudos().get(i);
                            // Only non-null contents with a positive id are copied, which leaves
                            // out any entry without a stored id.
                            if (conteudo != null && conteudo.getId() > 0)
                            {
                                Conteudo c = new Conteudo(conteudo.getNome());
                                c.setId(conteudo.getId());
                                c.setCor(conteudo.getCor());
                                materia.getConteudos().add(c);
                            }
                        }
                    }
                    Intent intent = new Intent(RegistroExercicioCadastrarEditar.this, MateriaCadastrarEditar.class);
                    // The copied subject goes along with the request to return a value, and the
                    // result is collected in onResume.
                    intent.putExtra("MateriaSelecionadaAprovadoAplicacao", materia);
                    intent.putExtra("RetornarValorAprovadoAplicacao", true);
                    startActivity(intent);
                }
                else
                {
                    // Position 0 ("select") clears the content choice by storing an empty
                    // Conteudo.
                    registro.setConteudo(new Conteudo());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Looks for the saved content by id. The loop does not stop on a match, so with duplicate
        // ids the last one is selected.
        if (registro.getConteudo() != null && registro.getConteudo().getId() > 0)
        {
            for (int i = 0; i < conteudos.size(); i++)
            {
                Conteudo conteudo = conteudos.get(i);
                if (conteudo != null && conteudo.getId() == registro.getConteudo().getId())
                {
                    spConteudo.setSelection(i);
                }
            }
        }

    }

    @Override
    public void onResume()
    {
        // Verifica se a matérias foi criada para inicializar o spinner das matérias e conteúdos
        super.onResume();

        // The returned subject is read and cleared at once, so each result is handled by only one
        // onResume.
        Materia materia = UtilitarioAplicacao.getInstance().getRetornoMateria();
        UtilitarioAplicacao.getInstance().setRetornoMateria(null);
        if (materia != null && materia.getId() > 0)
        {
            Boolean alterou = false;
            // A subject with the same id replaces the old entry. Otherwise it is appended, and
            // either way it becomes the record's subject.
            for(int i = 0; i < materias.size(); i++)
            {
                if (materias.get(i).getId() == materia.getId())
                {
                    materias.set(i,materia); // altera o vetor substituindo
                    alterou = true;
                    break;
                }
            }

            if (!alterou) // Adiciona na lista e configura o spinner
            {
                materias.add(materia); // Adiciona a nova matéria
            }

            registro.setMateria(materia);
            // Refills spMateria with the updated list and selects the returned subject. The
            // content spinner is rebuilt because its list depends on that subject.
            UtilsMateriaConteudoSpinner.getInstance().CarregarMaterias(materias, this.spMateria, registro.getMateria(), this, false);
            CarregarConteudos(); // Carrega os conteudos (pois ele será zerado se mudar a matéria)
            // Moves the content spinner back to "select content", since the previous content may
            // not belong to the returned subject.
            spConteudo.setSelection(0); // Seleciona a opção selecionar conteúdo
        }
        if (spMateria.getSelectedItemPosition() == 1) // Se estiver selecionando matéria, seta seleciona matéria (volta para não alterar realmente)
        {
            // Coming back from the new-subject screen without a result would leave "new subject"
            // selected. Going back to 0 runs the subject listener again, which stores an empty
            // subject.
            spMateria.setSelection(0);
        }
        if (spConteudo.getSelectedItemPosition() == 1) // Se estiver selecionando conteúdo, seta seleciona conteúdo (volta para não alterar realmente)
        {
            spConteudo.setSelection(0);
        }

    }
    // endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent usuarioDeslogado) {
        // Runs on the main thread when a UsuarioDeslogadoEvent arrives. It closes this screen and
        // asks the application to show its logged-out screen.
        this.finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



}

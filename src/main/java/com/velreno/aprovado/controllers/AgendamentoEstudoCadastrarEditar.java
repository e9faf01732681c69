/*
 * Screen for creating or editing a study schedule entry, where an entry passed in the intent means
 * edit and its absence means create. onCreate binds the widgets to the entry's fields, and the
 * spinner listeners write the choices straight into the entry as the user makes them. The date and
 * time pickers record which one is open in dialogAtiva, and the dialog callback onClick replays
 * that code into onActivityResult so the chosen value is applied. Choosing position 1 in the
 * subject or content spinner opens MateriaCadastrarEditar, and onResume reads the returned subject
 * from a shared slot in UtilitarioAplicacao and reloads both spinners. Saving copies the radio,
 * spinner and text state into the entry and passes it to AgendamentoEstudoBus, and the screen
 * closes only when that call returns an empty message.
 */
package com.velreno.aprovado.controllers;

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
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.AgendamentoEstudoBus;
import com.velreno.aprovado.models.entities.AgendamentoEstudo;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DialogInterface.OnClickListener so that the date and time dialogs can report their
 * button presses through onClick, which routes them to onActivityResult.
 */
public class AgendamentoEstudoCadastrarEditar extends ActivityBase implements DialogInterface.OnClickListener {
    private AgendamentoEstudo agendamento;
    /**
     * Subject list loaded once in onCreate; onResume replaces an item with the same id or appends
     * a newly returned subject, then rebuilds spMateria from it.
     */
    private ArrayList<Materia> materias;
    private Spinner spMateria, spConteudo, spRepeticao, spRepeticaoTipo;
    private RadioButton rbAvisarPorNotificacaoNao, rbAvisarPorNotificacaoSim, rbAvisarPorEmailNao, rbAvisarPorEmailSim, rbRepeticaoNao, rbRepeticaoSim;
    private Button btnDataInicio, btnHoraInicio, btnSalvar;
    private EditText etAnotacoes;
    /**
     * Date and time shown on both buttons; the pickers are seeded from it and their results are
     * merged back into it, so date and time can be changed independently.
     */
    private Calendar dataInicio;
    /**
     * -1 means no picker is open, 1 the date picker and 2 the time picker; onClick uses it as the
     * request code for onActivityResult.
     */
    private int dialogAtiva;
    private AgendamentoEstudoBus busAgendamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.agend_estudos_cadasteditar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent it = getIntent();
        dialogAtiva = -1;

        // Absent for a new entry, which leaves agendamento null and sends control to the create
        // branch below.
        agendamento = (AgendamentoEstudo) it.getSerializableExtra("AgendamentoSelecionadoAprovadoAplicacao");
        busAgendamento = new AgendamentoEstudoBus(this);


        btnDataInicio = findViewById(R.id.btnDataInicio);
        btnHoraInicio = findViewById(R.id.btnHoraInicio);

        spMateria = findViewById(R.id.spMateria);
        spConteudo = findViewById(R.id.spConteudo);
        spRepeticao = findViewById(R.id.spRepeticao);
        spRepeticaoTipo = findViewById(R.id.spRepeticaoTipo);

        rbAvisarPorNotificacaoNao = findViewById(R.id.rbAvisarPorNotificacaoNao);
        rbAvisarPorNotificacaoSim = findViewById(R.id.rbAvisarPorNotificacaoSim);
        rbAvisarPorEmailNao = findViewById(R.id.rbAvisarPorEmailNao);
        rbAvisarPorEmailSim = findViewById(R.id.rbAvisarPorEmailSim);
        rbRepeticaoNao = findViewById(R.id.rbRepeticaoNao);
        rbRepeticaoSim = findViewById(R.id.rbRepeticaoSim);

        ArrayAdapter<CharSequence> repeticaoTipoAdapter = ArrayAdapter.createFromResource(this, R.array.repeticao_tipo_itens, android.R.layout.simple_spinner_item);
        repeticaoTipoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRepeticaoTipo.setAdapter(repeticaoTipoAdapter);
        spRepeticaoTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions are 0-based while repetition types are 1-based (1 days, 2
                // weeks, 3 months in carregarRepeticao), so position 1 stores type 2; the count
                // spinner is rebuilt because its value list depends on the type.
                agendamento.setRepeticaoTipo(position+1);
                carregarRepeticao();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        etAnotacoes = findViewById(R.id.etAnotacoes);
        btnSalvar = findViewById(R.id.btnSalvar);


        dataInicio = Calendar.getInstance();
        if (agendamento == null) {
            agendamento = new AgendamentoEstudo();
            agendamento.setDataHora(new DataCalendario(Calendar.getInstance()));
            rbAvisarPorNotificacaoSim.setChecked(true);
            rbAvisarPorEmailNao.setChecked(true);
            rbRepeticaoNao.setChecked(true);
            getSupportActionBar().setTitle(getString(R.string.agend_estudos_cadastedit_titulo_novo));
        } else {
            if (agendamento.getAvisarPorNotificacao())
                rbAvisarPorNotificacaoSim.setChecked(true);
            else
                rbAvisarPorNotificacaoNao.setChecked(true);

            if (agendamento.getAvisarPorEmail())
                rbAvisarPorEmailSim.setChecked(true);
            else
                rbAvisarPorEmailNao.setChecked(true);

            if (agendamento.getPossuiRepeticao())
                rbRepeticaoSim.setChecked(true);
            else
                rbRepeticaoNao.setChecked(true);

            // A stored type of 0 is what saving writes for an entry with no repetition; it is
            // turned back into 1 here so the type spinner and carregarRepeticao get a valid
            // choice. For example, a stored type 3 selects position 2.
            if (agendamento.getRepeticaoTipo() > 0)
                spRepeticaoTipo.setSelection(agendamento.getRepeticaoTipo()-1);
            else {
                agendamento.setRepeticaoTipo(1);
                spRepeticaoTipo.setSelection(0);
            }

            etAnotacoes.setText(agendamento.getAnotacoes());
            dataInicio.setTime(agendamento.getDataHora());
            getSupportActionBar().setTitle(getString(R.string.agend_estudos_cadastedit_titulo_editar));
        }
        // Runs after the repetition type is settled above, so the count spinner gets the list
        // matching that type and preselects the stored count.
        carregarRepeticao();



        btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));
        btnDataInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                Bundle bundleIncl = new Bundle();
                // Calendar.MONTH is passed as Calendar stores it, 0-based, so January is sent as
                // 0.
                bundleIncl.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                bundleIncl.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                bundleIncl.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                newFragment.setArguments(bundleIncl);
                // Marks the date picker as open so its confirmation is applied by case 1 of
                // onActivityResult.
                dialogAtiva = 1;
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btnHoraInicio.setText(UtilitarioAplicacao.converterHoraMinuto(dataInicio, this));
        btnHoraInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment timePicker = new TimePickerFragment();
                Bundle bundleIncl = new Bundle();
                bundleIncl.putInt("TimePickerFragmentHourOfDay", dataInicio.get(Calendar.HOUR_OF_DAY));
                bundleIncl.putInt("TimePickerFragmentMinute", dataInicio.get(Calendar.MINUTE));
                timePicker.setArguments(bundleIncl);
                timePicker.setCancelable(true);
                // Marks the time picker as open so its confirmation is applied by case 2 of
                // onActivityResult.
                dialogAtiva = 2;
                timePicker.show(getSupportFragmentManager(), "timePicker");
            }
        });


        // CarregarMaterias fills spMateria from this list and preselects the entry's current
        // subject.
        this.materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(this);
        UtilsMateriaConteudoSpinner.getInstance().CarregarMaterias(materias, spMateria, agendamento.getMateria(), this, false);
        spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Materia mat = (Materia) parent.getItemAtPosition(position);
                // A null item is replaced by an empty Materia so that CarregarConteudos still has
                // a subject whose contents it can read.
                if (mat == null) mat = new Materia();
                // Every branch stores the subject and reloads the content spinner; position 1 also
                // opens subject registration with the return flag set, and onResume later moves
                // this spinner back from 1 to 0.
                switch (position) {
                    // A posição 1 abre o cadastro de uma nova matéria
                    case 1: {
                        agendamento.setMateria(mat);
                        CarregarConteudos();
                        Intent it = new Intent(AgendamentoEstudoCadastrarEditar.this, MateriaCadastrarEditar.class);
                        it.putExtra("RetornarValorAprovadoAplicacao", true);
                        startActivity(it);
                        break;
                    }
                    case 0: {
                        agendamento.setMateria(mat);
                        CarregarConteudos();
                        break;
                    }
                    default: {
                        agendamento.setMateria(mat);
                        CarregarConteudos();
                        break;
                    }
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Fills the content spinner for the subject preselected above and selects the entry's
        // saved content, if any.
        CarregarConteudos();

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset first, so that a save without repetition, or with no count selected,
                // stores a count of 0.
                agendamento.setRepeticaoQuantidade(0);
                agendamento.setAvisarPorNotificacao(rbAvisarPorNotificacaoSim.isChecked());
                agendamento.setAvisarPorEmail(rbAvisarPorEmailSim.isChecked());
                agendamento.setPossuiRepeticao(rbRepeticaoSim.isChecked());
                if (agendamento.getPossuiRepeticao()) {
                    if (spRepeticao.getSelectedItem() != null) {
                        int Quantidade = 0;
                        try {
                            // Count spinner items are the strings from the REPETICAO_VALORES
                            // arrays; if one does not parse as an integer, the count stays 0.
                            Quantidade = Integer.valueOf((String)spRepeticao.getSelectedItem());
                        } catch (NumberFormatException e) {
                        }
                        agendamento.setRepeticaoQuantidade(Quantidade);
                    }
                } else {
                    // Type 0 marks the absence of repetition; on the next edit onCreate converts
                    // it back to 1 for display.
                    agendamento.setRepeticaoTipo(0);
                }

                agendamento.setAnotacoes(etAnotacoes.getText().toString());

                String Mensagem = "";

                // A positive id means the entry already exists, so it is updated; otherwise it is
                // inserted.
                if (agendamento.getId() > 0) {
                    Mensagem = busAgendamento.Atualizar(agendamento);
                } else {
                    Mensagem = busAgendamento.Novo(agendamento);
                }
                // An empty message means the save succeeded and the screen closes; any other text
                // is shown and the screen stays open so the user can correct the input.
                if (Mensagem.length() > 0) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(Mensagem, AgendamentoEstudoCadastrarEditar.this);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Chooses the value list for repetition types 1, 2 or 3, installs it on spRepeticao and
     * selects the item equal to the stored count. For example, a count of 4 selects the item "4";
     * if no item matches, the adapter's default selection stays.
     */
    public void carregarRepeticao() {
        String[] repeticao = null;
        switch (agendamento.getRepeticaoTipo()) {
            case 1: {
                repeticao = AgendamentoEstudo.REPETICAO_VALORES_DIAS;
                break;
            }
            case 2: {
                repeticao = AgendamentoEstudo.REPETICAO_VALORES_SEMANAS;
                break;
            }
            case 3: {
                repeticao = AgendamentoEstudo.REPETICAO_VALORES_MESES;
                break;
            }
        }
        ArrayAdapter<String> repeticaoAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, repeticao );
        repeticaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRepeticao.setAdapter(repeticaoAdapter);
        // The value arrays hold strings, so the stored count is compared as text.
        String quantidade = String.valueOf(agendamento.getRepeticaoQuantidade());
        for (int x = 0; x < repeticao.length; x++) {
            if (quantidade.equals(repeticao[x])) {
                spRepeticao.setSelection(x);
                break;
            }
        }
    }

    /**
     * Called from onClick with dialogAtiva as the request code and this activity's own intent as
     * data, so the picker's result must already be in that intent under the keys read here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Date dataSelecionada = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                    // Copies the current hour and minute into the picked date so that changing the
                    // date keeps the time; with 14:30 set and the 10th picked, the result is the
                    // 10th at 14:30.
                    dataSelecionada.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                    dataSelecionada.setMinutes(dataInicio.get(Calendar.MINUTE));
                    dataInicio.setTime(dataSelecionada);
                    btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));
                    agendamento.setDataHora(new DataCalendario(dataSelecionada));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Date hora = (Date) data.getSerializableExtra("TimetoDateTimePickerFragment");
                    // Starts from the date already chosen and replaces only its hour and minute,
                    // so changing the time keeps the day.
                    Date dataNova = dataInicio.getTime();
                    dataNova.setHours(hora.getHours());
                    dataNova.setMinutes(hora.getMinutes());
                    dataInicio.setTime(dataNova);
                    btnHoraInicio.setText(UtilitarioAplicacao.converterHoraMinuto(dataInicio, this));
                    agendamento.setDataHora(new DataCalendario(dataNova));
                }
                break;
        }
    }

    /**
     * Fills the content spinner from the current subject's content list, installs the listener
     * that maps selections to the entry, and then selects the entry's saved content by id. It
     * reads agendamento.getMateria() without a null check, so the entry must already have a
     * subject.
     */
    public void CarregarConteudos() {

        List conteudos = agendamento.getMateria().getConteudos();

        ArrayAdapter<Object> AA = new ArrayAdapter<Object>(this,  android.R.layout.simple_spinner_item, conteudos);
        AA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spConteudo.setAdapter(AA);

        spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Position 0 clears the content with an empty Conteudo, position 1 opens the
                // subject editor to add a content item, and any other position stores the content
                // it shows.
                switch (position) {
                    // A posição 1 abre o cadastro da matéria para incluir um novo conteúdo
                    case 1: {
                        agendamento.setConteudo(new Conteudo());

                        // Sends a copy of the subject with only its id, name, color and the
                        // contents that are non-null and have a positive id, so entries without a
                        // positive id are not passed to the editor.
                        Materia mat = new Materia();
                        if(agendamento.getMateria() != null) {
                            mat.setId(agendamento.getMateria().getId());
                            mat.setNome(agendamento.getMateria().getNome());
                            mat.setCor(agendamento.getMateria().getCor());
                            mat.setConteudos(new ArrayList<>());

                            for (int x = 0; x < agendamento.getMateria().getConteudos().size(); x++) {
                                Conteudo con = (Conteudo) agendamento.getMateria().getConteudos().get(x);
                                if (con != null && con.getId() > 0) {
                                    Conteudo cont = new Conteudo(con.getNome());
                                    cont.setId(con.getId());
                                    cont.setCor(con.getCor());
                                    mat.getConteudos().add(cont);
                                }
                            }
                        }

                        Intent it = new Intent(AgendamentoEstudoCadastrarEditar.this, MateriaCadastrarEditar.class);
                        it.putExtra("MateriaSelecionadaAprovadoAplicacao", mat);
                        it.putExtra("RetornarValorAprovadoAplicacao", true);
                        startActivity(it);
                        break;
                    }
                    case 0: {
                        agendamento.setConteudo(new Conteudo());
                        break;
                    }
                    default: {
                        Conteudo con = (Conteudo) parent.getItemAtPosition(position);
                        if (con == null) con = new Conteudo();
                        agendamento.setConteudo(con);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only a content item with a positive id is looked up; the loop does not stop at the first
        // match, so with duplicate ids the last one is selected.
        if (agendamento.getConteudo() != null) {
            if (agendamento.getConteudo().getId() > 0) {
                for (int x = 0; x<conteudos.size(); x++){
                    Conteudo con = (Conteudo) conteudos.get(x);
                    if (con != null && con.getId() == (agendamento.getConteudo().getId())) {
                        spConteudo.setSelection(x);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned subject is read and the slot cleared straight away, so it is applied on
        // only one resume.
        Materia retornoMateria = UtilitarioAplicacao.getInstance().getRetornoMateria();
        UtilitarioAplicacao.getInstance().setRetornoMateria(null);
        // A subject returned from the editor replaces the list item with the same id or is
        // appended, becomes the entry's subject, and both spinners are rebuilt, with content reset
        // to position 0.
        if (retornoMateria != null && retornoMateria.getId() > 0) {
            Boolean PossuiMateria = false;
            for (int x =0; x < materias.size(); x++) {
                if (materias.get(x).getId() == retornoMateria.getId()) {
                    materias.set(x, retornoMateria);
                    PossuiMateria = true;
                    break;
                }
            }
            if (!PossuiMateria) materias.add(retornoMateria);
            agendamento.setMateria(retornoMateria);
            UtilsMateriaConteudoSpinner.getInstance().CarregarMaterias(materias, spMateria, agendamento.getMateria(), this, false);
            CarregarConteudos();
            spConteudo.setSelection(0);
        }

        // Moves a spinner still on position 1 back to 0, for example when the user left the editor
        // without saving; selecting 0 runs each listener's case 0, which stores an empty content
        // but not an empty subject.
        if (spMateria.getSelectedItemPosition() == 1) spMateria.setSelection(0);
        if (spConteudo.getSelectedItemPosition() == 1) spConteudo.setSelection(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is offered only for an entry that already has a positive id.
        if (agendamento.getId() > 0) getMenuInflater().inflate(R.menu.editar_cadastro, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idMenu = item.getItemId();
        switch (idMenu) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.menuExcluirItem: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                builder.setMessage(getResources().getString(R.string.mensagem_agendamento_confirmacao_excluir))
                        .setPositiveButton(R.string.dialog_excluir, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Deletes the entry and then closes the screen once the user
                                // confirms in the dialog.
                                busAgendamento.Excluir(agendamento);

                                finish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button applies the open picker's value; which equal to 0 passes
        // RESULT_CANCELED, which onActivityResult ignores.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                onActivityResult(dialogAtiva, RESULT_OK, getIntent());
                break;
            }
            case 0: {
                onActivityResult(dialogAtiva, RESULT_CANCELED, getIntent());
            }
        }
        // Cleared afterwards so that a later callback with no picker open matches no case in
        // onActivityResult.
        dialogAtiva = -1;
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
     * EventBus delivers the logout event on the main thread; the screen closes and the application
     * shows its logged-out screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event) {
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

/*
 * Builds a filter dialog where the user picks a subject, a content item of that subject and a
 * period (day, week, month, total or a custom start/end range), then hands the choice to the
 * fragment that set itself as target. onCreateDialog reads the starting choices and the visible
 * period options from the arguments bundle, fills the subject spinner and wires the listeners;
 * picking a subject rebuilds the content spinner through CarregarConteudos. The date buttons open
 * DatePickerFragment with this fragment as target, and its answers come back through
 * onActivityResult, which keeps the start no later than the end. On Apply, the period code, the
 * dates in milliseconds and the selected objects are written onto the host activity's intent,
 * which is passed to the target's onActivityResult.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Classe fragmento de caixa de diálogo para escolher o filtro para a atividade
 */
public class AtividadeFiltroDialogFragment extends DialogFragment {

    /**
     * Keys shared by the arguments bundle and the result intent. TITULO, the two id keys,
     * PERIODO_SELECIONADO, EXIBIR_FILTROS and the two date keys are read as input.
     * PERIODO_SELECIONADO, the two date keys and the two selected-object keys are written on
     * Apply.
     */
    public static final String TITULO = "TituloAtividadeFiltroDialogFragment";
    public static final String MATERIA_ID_SELECIONADA = "MateriaIdSelecionadaAtividadeFiltroDialogFragment";
    public static final String CONTEUDO_ID_SELECIONADO = "ConteudoIdSelecionadoAtividadeFiltroDialogFragment";
    public static final String MATERIA_SELECIONADA = "MateriaSelecionadaAtividadeFiltroDialogFragment";
    public static final String CONTEUDO_SELECIONADO = "ConteudoSelecionadoAtividadeFiltroDialogFragment";
    public static final String PERIODO_SELECIONADO = "PeriodoSelecionadoAtividadeFiltroDialogFragment";
    public static final String EXIBIR_FILTROS = "ExibirFiltrosAtividadeFiltroDialogFragment";
    public static final String DATA_INICIO = "DataInicioAtividadeFiltroDialogFragment";
    public static final String DATA_FINAL = "DataFinalAtividadeFiltroDialogFragment";

    /**
     * Request codes given to DatePickerFragment through setTargetFragment, so onActivityResult can
     * tell whether the start or the end date came back.
     */
    public static final int DIALOG_DATA_INICIO = 1;
    public static final int DIALOG_DATA_FINAL = 2;

    /**
     * Bit flags for the EXIBIR_FILTROS argument, one per period radio button. They are powers of
     * two and differ from the period codes kept in tipoPeriodo: EXIBIR_CUSTOMIZADO is 8, while the
     * custom period code is 4. For example, 2 | 4 = 6 shows only week and month.
     */
    public static final int EXIBIR_DIA = 1;
    public static final int EXIBIR_SEMANA = 2;
    public static final int EXIBIR_MES = 4;
    public static final int EXIBIR_CUSTOMIZADO = 8;
    public static final int EXIBIR_TOTAL = 16;

    private View vwTela;
    private String titulo;
    /**
     * Copies of the stored subjects, with a placeholder row put in front by CarregarMaterias, so
     * spinner positions index straight into this list.
     */
    private ArrayList<Materia> materias;
    private Materia materiaSelecionada;
    private Conteudo conteudoSelecionado;
    /**
     * Ids wanted as the starting selection, with 0 meaning none. They are updated when the user
     * picks a real item, and they are used to restore spinner positions after a reload.
     */
    private long idMateriaSelecionada;
    private long idConteudoSelecionado;
    /**
     * periodoSelecionado is only the starting value from the arguments. tipoPeriodo follows the
     * radio buttons and is the value Apply sends.
     */
    private int periodoSelecionado, tipoPeriodo;
    /**
     * Null means no date is chosen. Apply then sends 0 for that end of the range, and the button
     * shows empty or placeholder text.
     */
    private Calendar dataInicio = null, dataFinal = null;

    private Spinner spMateria;
    private Spinner spConteudo;
    private RadioButton rbPeriodoDia;
    private RadioButton rbPeriodoSemana;
    private RadioButton rbPeriodoMes;
    private RadioButton rbPeriodoTotal;
    private RadioButton rbPeriodoCustomizado;
    private LinearLayout lyPeriodoCustomizado;
    private Button btnDataInicio;
    private Button btnDataFinal;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why settings arrive only through setArguments.
     */
    public AtividadeFiltroDialogFragment(){
        super();
    }

    /**
     * Cria a caixa de diálogo de filtro
     * @param savedInstanceState
     * @return caixa de diálogo criada
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        vwTela = inflater.inflate(R.layout.atividade_filtro_dialog, null);

        MateriaBus materiaBus = new MateriaBus(getActivity().getApplicationContext());
        spMateria = (Spinner)vwTela.findViewById(R.id.spMateria);
        spConteudo = (Spinner)vwTela.findViewById(R.id.spConteudo);
        rbPeriodoDia = (RadioButton)vwTela.findViewById(R.id.rbPeriodoDia);
        rbPeriodoSemana = (RadioButton)vwTela.findViewById(R.id.rbPeriodoSemana);
        rbPeriodoMes = (RadioButton)vwTela.findViewById(R.id.rbPeriodoMes);
        rbPeriodoTotal = (RadioButton)vwTela.findViewById(R.id.rbPeriodoTotal);
        rbPeriodoCustomizado = (RadioButton)vwTela.findViewById(R.id.rbPeriodoCustomizado);
        lyPeriodoCustomizado = (LinearLayout)vwTela.findViewById(R.id.lyPeriodoCustomizado);
        btnDataInicio = (Button)vwTela.findViewById(R.id.btnDataInicio);
        btnDataFinal = (Button)vwTela.findViewById(R.id.btnDataFinal);

        // Each subject is copied into a fresh Materia with its own conteudos list, so the
        // placeholder rows inserted later go into these copies and not into the lists returned by
        // Listar; the Conteudo objects themselves are shared.
        ArrayList<Materia> listaMaterias = materiaBus.Listar();
        this.materias = new ArrayList<Materia>();
        for (int i = 0; i < listaMaterias.size(); i++){
            Materia materia = new Materia();

            ArrayList<Conteudo> listaConteudos = listaMaterias.get(i).getConteudos();
            ArrayList<Conteudo> conteudos = new ArrayList<Conteudo>();
            conteudos.addAll(listaConteudos);

            materia.setId(listaMaterias.get(i).getId());
            materia.setNome(listaMaterias.get(i).getNome());
            materia.setCor(listaMaterias.get(i).getCor());
            materia.setConteudos(conteudos);
            this.materias.add(materia);
        }

        // Defaults apply only when a bundle is present: a missing id key gives 0 and a missing
        // period gives 2 (week). With no arguments at all the period stays 0, which matches no
        // case in the switch below, so no radio button starts checked and tipoPeriodo stays 0
        // until one is clicked.
        this.titulo = getString(R.string.atividade_filtro_titulo);
        if (getArguments() != null) {
            if (getArguments().containsKey(TITULO))
                this.titulo = getArguments().getString(TITULO);
            if (getArguments().containsKey(MATERIA_ID_SELECIONADA))
                this.idMateriaSelecionada = getArguments().getLong(MATERIA_ID_SELECIONADA);
            else
                this.idMateriaSelecionada = 0;
            if (getArguments().containsKey(CONTEUDO_ID_SELECIONADO))
                this.idConteudoSelecionado = getArguments().getLong(CONTEUDO_ID_SELECIONADO);
            else
                this.idConteudoSelecionado = 0;
            if (getArguments().containsKey(PERIODO_SELECIONADO))
                this.periodoSelecionado = getArguments().getInt(PERIODO_SELECIONADO);
            else
                this.periodoSelecionado = 2;

            if (getArguments().containsKey(DATA_INICIO)){
                long dataInicioMillis = getArguments().getLong(DATA_INICIO);
                dataInicio = Calendar.getInstance();
                dataInicio.setTime(new Date(dataInicioMillis));
            }
            // A start later than the end is pulled back to the end. For example, start millis 2000
            // with end 1000 leaves both at 1000.
            if (getArguments().containsKey(DATA_FINAL)){
                long dataFinalMillis = getArguments().getLong(DATA_FINAL);
                dataFinal = Calendar.getInstance();
                if (dataInicio != null && dataInicio.getTimeInMillis() > dataFinalMillis)
                    dataInicio.setTime(new Date(dataFinalMillis));
                dataFinal.setTime(new Date(dataFinalMillis));
            }
            // Each radio button is shown only when its bit is set; without this key all keep their
            // layout visibility. The switch below ignores the mask, so the starting period's
            // button can be checked yet hidden.
            if (getArguments().containsKey(EXIBIR_FILTROS)){
                int exibirFiltros = 0;
                exibirFiltros = getArguments().getInt(EXIBIR_FILTROS);

                rbPeriodoDia.setVisibility(((exibirFiltros & EXIBIR_DIA) == EXIBIR_DIA) ? View.VISIBLE : View.GONE);
                rbPeriodoSemana.setVisibility(((exibirFiltros & EXIBIR_SEMANA) == EXIBIR_SEMANA) ? View.VISIBLE : View.GONE);
                rbPeriodoMes.setVisibility(((exibirFiltros & EXIBIR_MES) == EXIBIR_MES) ? View.VISIBLE : View.GONE);
                rbPeriodoTotal.setVisibility(((exibirFiltros & EXIBIR_TOTAL) == EXIBIR_TOTAL) ? View.VISIBLE : View.GONE);
                rbPeriodoCustomizado.setVisibility(((exibirFiltros & EXIBIR_CUSTOMIZADO) == EXIBIR_CUSTOMIZADO) ? View.VISIBLE : View.GONE);
            }
        }

        builder.setView(vwTela)
               .setTitle(titulo)
               .setPositiveButton(R.string.dialog_aplicar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // The extras go onto the host activity's own intent, and that same object
                       // is what the target receives. Extras from an earlier Apply therefore stay
                       // on it, including when Cancel is pressed later.
                       Intent retorno = getActivity().getIntent();

                       retorno.putExtra(PERIODO_SELECIONADO, tipoPeriodo);
                       // Período total (5) não usa datas
                       if (tipoPeriodo == 5 || dataInicio == null)
                           retorno.putExtra(DATA_INICIO, 0);
                       else
                           retorno.putExtra(DATA_INICIO, dataInicio.getTimeInMillis());
                       if (tipoPeriodo == 5 || dataFinal == null)
                           retorno.putExtra(DATA_FINAL, 0);
                       else
                           retorno.putExtra(DATA_FINAL, dataFinal.getTimeInMillis());
                       // The selected objects are put as extras as they stand. They are null while
                       // nothing has been picked, and they are empty new instances after the
                       // placeholder row is chosen.
                       retorno.putExtra(MATERIA_SELECIONADA, materiaSelecionada);
                       retorno.putExtra(CONTEUDO_SELECIONADO, conteudoSelecionado);
                       // Delivers the result by calling the target fragment directly, using the
                       // request code set by whoever opened this dialog.
                       getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                   }
               })
               .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Cancel reports RESULT_CANCELED and writes no new extras.
                       getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                   }
               });

        // Tipos de período: 1 dia, 2 semana, 3 mês, 4 customizado, 5 total
        this.tipoPeriodo = this.periodoSelecionado;
        // Checks the radio button for the starting period. Only the custom period shows the
        // start/end date row, and an unknown code such as 0 checks nothing and leaves the row as
        // the layout defines it.
        switch (this.tipoPeriodo){
            case 1:
                rbPeriodoDia.setChecked(true);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                break;
            case 2:
                rbPeriodoSemana.setChecked(true);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                break;
            case 3:
                rbPeriodoMes.setChecked(true);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                break;
            case 5:
                rbPeriodoTotal.setChecked(true);
                lyPeriodoCustomizado.setVisibility(View.GONE);
                break;
            case 4:
                rbPeriodoCustomizado.setChecked(true);
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        //Carrega as matérias e conteúdos e implementa os eventos
        CarregarMaterias();

        //Se o usuário escolher o outro item, reinicia o spinner de conteúdo
        spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Carrega os conteúdos
                if (position != 0) {
                    // A real subject also records its id, so later reloads can find it again. The
                    // content spinner is then rebuilt from that subject's list.
                    Materia materia = (Materia) parent.getItemAtPosition(position);
                    if (materia == null)
                        materia = new Materia();
                    materiaSelecionada = materia;
                    idMateriaSelecionada = materiaSelecionada.getId();
                    CarregarConteudos();

                } else {
                    // The placeholder row gives an empty Materia, which replaces the previous
                    // choice before the content spinner is rebuilt from it.
                    materiaSelecionada = new Materia();
                    CarregarConteudos();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the starting subject. The list already holds the placeholder at index 0, so
        // list index i equals the spinner position. The listener above picks up this selection
        // when the spinner lays out and only then sets materiaSelecionada; on first creation it is
        // still null here, so the call below shows just the placeholder.
        if (this.idMateriaSelecionada > 0){
            for (int i = 0; i < materias.size(); i++){
                if (materias.get(i).getId() == this.idMateriaSelecionada){
                    spMateria.setSelection(i);
                    break;
                }
            }
        }
        CarregarConteudos();

        // Each radio button stores its period code and shows the date row only for custom. The
        // code is read only when Apply is pressed.
        rbPeriodoDia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipoPeriodo = 1;
                lyPeriodoCustomizado.setVisibility(View.GONE);
            }
        });

        rbPeriodoSemana.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipoPeriodo = 2;
                lyPeriodoCustomizado.setVisibility(View.GONE);
            }
        });

        rbPeriodoMes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipoPeriodo = 3;
                lyPeriodoCustomizado.setVisibility(View.GONE);
            }
        });

        rbPeriodoTotal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipoPeriodo = 5;
                lyPeriodoCustomizado.setVisibility(View.GONE);
            }
        });

        rbPeriodoCustomizado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipoPeriodo = 4;
                lyPeriodoCustomizado.setVisibility(View.VISIBLE);
            }
        });

        // Buttons show their date in the R.string.formato_data pattern, or empty text when it is
        // unset.
        if (dataInicio == null)
            btnDataInicio.setText("");
        else
            btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data),dataInicio));
        // Captured so the click listeners can register this fragment as the date picker's target.
        final AtividadeFiltroDialogFragment classe = this;
        btnDataInicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                if (dataInicio != null) {
                    // Calendar.MONTH is zero-based, so January is passed as 0. Without a current
                    // date, no year, month or day keys are written.
                    bundle.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                    bundle.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                    bundle.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                }
                bundle.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.dialog_limpar));
                // The start date may not pass the end date, or today when there is no end date.
                // dataMaxima may be the dataFinal object itself, but only its millis are read.
                Calendar dataMaxima;
                if (dataFinal == null)
                    dataMaxima = Calendar.getInstance();
                else
                    dataMaxima = dataFinal;
                bundle.putLong("DataMaximaMilisegundosDatePickerFragment", dataMaxima.getTimeInMillis());
                newFragment.setArguments(bundle);
                newFragment.setTargetFragment(classe, DIALOG_DATA_INICIO);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        if (dataFinal == null)
            btnDataFinal.setText("");
        else
            btnDataFinal.setText(DateFormat.format(getText(R.string.formato_data),dataFinal));
        btnDataFinal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                if (dataFinal != null) {
                    bundle.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
                    bundle.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
                    bundle.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));
                }
                bundle.putString("BotaoCancelarTextoDatePickerFragment", getString(R.string.dialog_limpar));
                // Mirrors the start button: the end date may not fall before the start date, or
                // before today when there is no start date.
                Calendar dataMinima;
                if (dataInicio == null)
                    dataMinima = Calendar.getInstance();
                else
                    dataMinima = dataInicio;
                bundle.putLong("DataMinimoMilisegundosDatePickerFragment", dataMinima.getTimeInMillis());
                newFragment.setArguments(bundle);
                newFragment.setTargetFragment(classe, DIALOG_DATA_FINAL);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Touches outside the dialog don't close it, so it closes through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Função chamada no retorno da data escolhida no seletor de data.
     *
     * @param requestCode Inteiro que identifica a requisição
     * @param resultCode Inteiro que identifica se o resultado da requisição deu OK (-1) CANCELADO (0)
     * @param intent Objeto que contém os dados de resultado da chamada do fragmento
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Handles dates sent back by DatePickerFragment under the request codes set in the button
        // listeners. RESULT_OK carries a Date. RESULT_CANCELED is treated as clearing the date,
        // which matches the picker's cancel button being labelled with R.string.dialog_limpar.
        switch(requestCode){
            case DIALOG_DATA_INICIO:
                if (resultCode == Activity.RESULT_OK) {
                    // When no start date existed yet, the current hour and minute are copied into
                    // the picked date before storing it. An existing Calendar takes the picked
                    // Date whole, its time included.
                    Date data = (Date)intent.getSerializableExtra("YearDataDatePickerFragment");
                    if (dataInicio == null){
                        dataInicio = Calendar.getInstance();
                        data.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        data.setMinutes(dataInicio.get(Calendar.MINUTE));
                    }
                    dataInicio.setTime(data);
                    // Keeps start ≤ end by moving the end forward. Picking the 20th as start with
                    // an end on the 15th sets the end to the same instant as the new start and
                    // refreshes its button.
                    if (dataFinal != null && dataInicio.getTimeInMillis() > dataFinal.getTimeInMillis()){
                        dataFinal.setTime(new Date(dataInicio.getTimeInMillis()));
                        btnDataFinal.setText(DateFormat.format(getText(R.string.formato_data),dataFinal));
                    }
                    btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data),dataInicio));
                }
                else if (resultCode == Activity.RESULT_CANCELED){
                    // After clearing, Apply sends 0 for the start, and the end picker falls back
                    // to today as its minimum.
                    dataInicio = null;
                    btnDataInicio.setText(getString(R.string.formato_data_zerada));
                }
                break;
            case DIALOG_DATA_FINAL:
                if (resultCode == Activity.RESULT_OK) {
                    Date data = (Date)intent.getSerializableExtra("YearDataDatePickerFragment");
                    if (dataFinal == null){
                        dataFinal = Calendar.getInstance();
                        data.setHours(dataFinal.get(Calendar.HOUR_OF_DAY));
                        data.setMinutes(dataFinal.get(Calendar.MINUTE));
                    }
                    dataFinal.setTime(data);
                    // Mirror case: an end before the start drags the start back to the end's
                    // instant.
                    if (dataInicio != null && dataFinal.getTimeInMillis() < dataInicio.getTimeInMillis()){
                        dataInicio.setTime(new Date(dataFinal.getTimeInMillis()));
                        btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data),dataInicio));
                    }
                    btnDataFinal.setText(DateFormat.format(getText(R.string.formato_data),dataFinal));
                }
                else if (resultCode == Activity.RESULT_CANCELED){
                    // After clearing, Apply sends 0 for the end, and the start picker falls back
                    // to today as its maximum.
                    dataFinal = null;
                    btnDataFinal.setText(getString(R.string.formato_data_maxima));
                }
                break;

        }
    }

    /**
     * Chamado após a activity ser construída
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // Adds nothing beyond the superclass behaviour.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Puts a placeholder row at the front of each subject's contents and of the subject list,
     * binds the list to spMateria, and reselects materiaSelecionada when it matches a subject by
     * id. A row is added only when a list is empty or starts with an item of positive id, so a
     * list that already starts with an item of id 0 or less gets none.
     */
    public void CarregarMaterias(){
        if (materias == null)
            materias = new ArrayList<Materia>();

        // Index of materiaSelecionada in the list, or -1 when it is unset or not found.
        int idMateriaEscolhida = -1;
        for (int i = 0; i < materias.size(); i++) {
            Materia materia = materias.get(i);
            if (materia != null){
                if (materia.getConteudos() == null)
                    materia.setConteudos(new ArrayList<Conteudo>());

                if (materia.getConteudos().size() == 0 || (materia.getConteudos().size() > 0 && materia.getConteudos().get(0).getId() > 0))
                    materia.getConteudos().add(0, new Conteudo(getString(R.string.spinner_escolher)));

                if (materiaSelecionada != null && materia.getId() == materiaSelecionada.getId()) {
                    idMateriaEscolhida = i;
                }
            }
        }

        // Inserting the placeholder at index 0 pushes every subject down one place, so a found
        // index is shifted too: a match at index 2 becomes spinner position 3.
        if (materias.size() == 0 || (materias.size() > 0 && materias.get(0).getId() > 0)) {
            Materia materia = new Materia(getString(R.string.spinner_escolher));
            materia.setConteudos(new ArrayList<Conteudo>());
            materia.getConteudos().add(0, new Conteudo(getString(R.string.spinner_escolher)));
            materias.add(0, materia);
            if (idMateriaEscolhida >= 0)
                idMateriaEscolhida++;
        }

        // Create an ArrayAdapter using the list and a default spinner layout
        ArrayAdapter<Materia> adapter = new ArrayAdapter<Materia>(getActivity(), android.R.layout.simple_spinner_item, materias);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spMateria.setAdapter(adapter);

        // Only a subject matched above is reselected here, and its contents reloaded.
        if (idMateriaEscolhida >= 0) {
            spMateria.setSelection(idMateriaEscolhida);
            CarregarConteudos();
        }
    }

    /**
     * Rebuilds the content spinner from materiaSelecionada's own list, adding the placeholder to
     * that list in place, so the Materia keeps it afterwards. With no subject, or one with a null
     * list, a fresh list holding only the placeholder is used.
     */
    public void CarregarConteudos(){
        List<Conteudo> conteudos = (materiaSelecionada != null) ? materiaSelecionada.getConteudos() : null;

        if (conteudos == null)
            conteudos = new ArrayList<Conteudo>();
        if (conteudos.size() == 0 || (conteudos.size() > 0 && conteudos.get(0).getId() > 0))
            conteudos.add(0, new Conteudo(getString(R.string.spinner_escolher)));

        // Looks the spinner up again from vwTela; it is the same view already found in
        // onCreateDialog.
        spConteudo = (Spinner)vwTela.findViewById(R.id.spConteudo);

        // Create an ArrayAdapter using the list and a default spinner layout
        ArrayAdapter<Conteudo> adapterConteudo = new ArrayAdapter<Conteudo>(getActivity(), android.R.layout.simple_spinner_item, conteudos);
        // Specify the layout to use when the list of choices appears
        adapterConteudo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spConteudo.setAdapter(adapterConteudo);

        //Quando é escolhido um item sem ser o primeiro, define o conteúdo selecionado
        spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Atualiza a variável idConteudoSelecionado
                if (position > 0) {
                    Conteudo conteudo = (Conteudo) parent.getItemAtPosition(position);
                    if (conteudo == null)
                        conteudo = new Conteudo();
                    conteudoSelecionado = conteudo;
                    idConteudoSelecionado = conteudoSelecionado.getId();
                } else {
                    // Choosing the placeholder stores an empty Conteudo but leaves
                    // idConteudoSelecionado as it was, so a later reload of the contents reselects
                    // the earlier item by that id.
                    conteudoSelecionado = new Conteudo();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The id is looked up in the list just bound, whose placeholder sits at index 0, so the
        // list index is the spinner position.
        if (idConteudoSelecionado > 0){
            for (int i = 0; i < conteudos.size(); i++){
                if (conteudos.get(i).getId() == idConteudoSelecionado){
                    spConteudo.setSelection(i);
                    break;
                }
            }
        }
    }
}

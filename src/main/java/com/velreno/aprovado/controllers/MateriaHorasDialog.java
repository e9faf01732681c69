/*
 * A dialog fragment for choosing a subject (Materia) and a study time for it, where the subject is
 * picked from an auto-complete list or typed as a new name, and hours and minutes come from two
 * number pickers. The argument bundle seeds a MateriaPlanejamento, and selecionouMateria keeps
 * that object's Materia in step with the typed text, creating an unsaved Materia when the name
 * matches none of the loaded ones. The save button re-checks the text, builds a Duracao from the
 * pickers and sends the planning with RESULT_OK, while the other button sends the same planning
 * with RESULT_CANCELED. The result goes on the host activity's intent to the target fragment's
 * onActivityResult, or else to the activity when it implements DialogInterface.OnClickListener.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoAutoComplete;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoAtualizarDadosListener;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;

import java.util.ArrayList;

import libs.numberpicker.NumberPicker;

public class MateriaHorasDialog extends DialogFragment {

    /**
     * Argument keys read in onCreateDialog; each one is optional and, when absent, leaves the
     * default of the planning or the dialog in place.
     */
    public static final String TITULO = "TituloMateriaHorasDialogFragment";

    /**
     * Extra key under which the resulting MateriaPlanejamento is placed on the intent for either
     * button.
     */
    public static final String MATERIA_PLANEJAMENTO = "MateriaPlanejamentoMateriaHorasDialogFragment";

    public static final String MATERIA_ID = "MateriaIdMateriaHorasDialogFragment";
    public static final String MATERIA_ID_AUX = "MateriaIdAuxMateriaHorasDialogFragment";
    public static final String MATERIA_QUANTIDADE_QUESTAO = "MateriaQuantidadeQuestaoMateriaHorasDialogFragment";
    public static final String MATERIA_PESO = "MateriaPesoMateriaHorasDialogFragment";
    public static final String MATERIA_DIFICULDADE = "MateriaDificuldadeMateriaHorasDialogFragment";
    public static final String MATERIA_SELECIONADA = "MateriaSelecionadaMateriaHorasDialogFragment";
    public static final String MATERIA_HORAS = "MateriaHorasMateriaHorasDialogFragment";
    /**
     * Its presence alone switches the negative button to the delete label, whatever boolean it
     * carries.
     */
    public static final String MATERIA_IS_EDITANDO = "MateriaIsEditandoMateriaHorasDialogFragment";

    private String titulo;
    private MateriaPlanejamento materiaPlanejamento;

    private View vwTela;
    private AutoCompleteTextView acMateria;
    private TextView tvNovaMateria;
    private NumberPicker npHora;
    private NumberPicker npMinuto;
    private Button btnHoras;

    private ArrayList<Materia> materias;
    /**
     * Starting values for the pickers; they stay 0 unless the MATERIA_HORAS argument is given.
     */
    private int hora = 0;
    private int minuto = 0;

    /**
     * Set in onAttach only when the activity implements the interface, and used only when there is
     * no target fragment.
     */
    private DialogInterface.OnClickListener listener;

    /**
     * Names are compared after formatarStringSemAcentosLowerCase, so typing "Física" matches a
     * loaded subject named "fisica".
     */
    MateriaConteudoDropdownListener selecionouMateria = new MateriaConteudoDropdownListener(){
        @Override
        public void selecionouItem(String item, boolean focusAutomatico) {
            item = item == null ? "" : item;
            String form = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(item);
            // Empty text clears the choice by putting a blank Materia in the planning and hides
            // the new-subject label.
            if(form.length() == 0) {
                if(tvNovaMateria != null) tvNovaMateria.setVisibility(View.INVISIBLE);
                materiaPlanejamento.setMateria(new Materia());
            }else {
                for (int i = 0; i < materias.size(); i++) {
                    if (UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materias.get(i).getNome()).equals(form)) {
                        // The Materia is replaced only when it differs by id, so selecting the
                        // subject already held does not rewrite the field.
                        if(materiaPlanejamento.getMateria() != null && materiaPlanejamento.getMateria().getId() != materias.get(i).getId()) {
                            materiaPlanejamento.setMateria(materias.get(i));
                            // Passing false as the filter argument sets the text without starting
                            // a new filter pass on the dropdown.
                            acMateria.setText(materiaPlanejamento.getMateria().getNome(), false);
                        }
                        if(tvNovaMateria != null) tvNovaMateria.setVisibility(View.INVISIBLE);
                        // Returning here means a name that matches a loaded subject is never
                        // turned into a new one.
                        return;
                    }
                }
                // A new Materia is built only when the held name differs from the raw text, so
                // repeated checks of the same text keep one object and its generated colour.
                if(materiaPlanejamento.getMateria() == null || materiaPlanejamento.getMateria() == null || !materiaPlanejamento.getMateria().getNome().equals(item)) {
                    // Id 0 marks the subject as not yet saved; onCreateDialog uses id 0 with a
                    // non-empty name to show the new-subject label.
                    Materia itemNovo = new Materia(0L, item, UtilitarioAplicacao.gerarNovaCor(), 0L);
                    itemNovo.setConteudos(new ArrayList<>());
                    itemNovo.setExcluido(false);
                    itemNovo.setSincronizado(false);
                    materiaPlanejamento.setMateria(itemNovo);
                    if (tvNovaMateria != null) tvNovaMateria.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Given to the auto-complete helper so that it can ask for the typed text to be checked again.
     */
    MateriaConteudoAtualizarDadosListener atualizarDadosDropdownConteudo = new MateriaConteudoAtualizarDadosListener(){
        @Override
        public void atualizar() {
            VerificarCadastroMateriaNova();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        vwTela = inflater.inflate(R.layout.materia_hora_dialog, null);

        acMateria = (AutoCompleteTextView)vwTela.findViewById(R.id.acMateria);
        tvNovaMateria = (TextView)vwTela.findViewById(R.id.tvNovaMateria);

        // A fresh planning is created on every build of the dialog, and the arguments then
        // overwrite its fields.
        materiaPlanejamento = new MateriaPlanejamento();
        titulo = getString(R.string.materia);
        String txtNegativo = getString(R.string.botao_cancelar);

        if(getArguments() != null){
            if (getArguments().containsKey(TITULO)) titulo = getArguments().getString(TITULO);
            if (getArguments().containsKey(MATERIA_ID)) materiaPlanejamento.setId(getArguments().getLong(MATERIA_ID));
            if (getArguments().containsKey(MATERIA_ID_AUX)) materiaPlanejamento.setIdAux(getArguments().getLong(MATERIA_ID_AUX));
            if (getArguments().containsKey(MATERIA_QUANTIDADE_QUESTAO)) materiaPlanejamento.setQuantidadeQuestoes(getArguments().getInt(MATERIA_QUANTIDADE_QUESTAO));
            if (getArguments().containsKey(MATERIA_PESO)) materiaPlanejamento.setPesoQuestoes(getArguments().getInt(MATERIA_PESO));
            if (getArguments().containsKey(MATERIA_DIFICULDADE)) materiaPlanejamento.setDificuldade(getArguments().getInt(MATERIA_DIFICULDADE));
            if (getArguments().containsKey(MATERIA_SELECIONADA)) materiaPlanejamento.setMateria((Materia)getArguments().getSerializable(MATERIA_SELECIONADA));
            if (getArguments().containsKey(MATERIA_HORAS)) {
                // A null Duracao under the key becomes an empty Duracao, so the planning always
                // gets a value when the key is present.
                Duracao horas = (Duracao) getArguments().getSerializable(MATERIA_HORAS);
                if(horas == null) horas = new Duracao();
                materiaPlanejamento.setHoras(horas);

                hora = horas.getHora();
                minuto = horas.getMinuto();
            }
            if (getArguments().containsKey(MATERIA_IS_EDITANDO)) {
                materiaPlanejamento.setIsEditando(getArguments().getBoolean(MATERIA_IS_EDITANDO));
                txtNegativo = getString(R.string.botao_excluir);
            }
        }

        // The subjects must be loaded before the auto-complete is wired, since selecionouMateria
        // scans this list.
        materias =  UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(getActivity().getApplicationContext());
        UtilsMateriaConteudoAutoComplete.getInstance().CarregarMaterias(materias, acMateria, materiaPlanejamento.getMateria(), getActivity(), selecionouMateria, true, atualizarDadosDropdownConteudo);

        npHora  = (NumberPicker) vwTela.findViewById(R.id.npHora);
        // Hours range over 0..999 and minutes over 0..59; for example, 1 hour 30 minutes sets the
        // pickers to 1 and 30.
        npHora.setMaxValue(999);
        npHora.setMinValue(0);
        npHora.setValue(hora);
        npHora.setFocusable(true);
        npHora.setFocusableInTouchMode(true);

        npMinuto = (NumberPicker) vwTela.findViewById(R.id.npMinuto);
        npMinuto.setMaxValue(59);
        npMinuto.setMinValue(0);
        npMinuto.setValue(minuto);
        npMinuto.setFocusable(true);
        npMinuto.setFocusableInTouchMode(true);

        String txtNegativoAux = txtNegativo;
        // The delete label is also used when the planning reports that it is being edited.
        if(materiaPlanejamento.getIsEditando()) txtNegativoAux = getString(R.string.botao_excluir);

        builder.setView(vwTela)
                .setTitle(titulo)
                .setPositiveButton(R.string.botao_salvar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Checks the text again so that a name typed but never picked from the
                        // list is still stored in the planning.
                        VerificarCadastroMateriaNova();

                        // The result travels on the host activity's own intent, which receives the
                        // extra.
                        Intent intent = getActivity().getIntent();

                        Duracao duracao = new Duracao();
                        duracao.setHora(npHora.getValue());
                        duracao.setMinuto(npMinuto.getValue());
                        materiaPlanejamento.setHoras(duracao);

                        intent.putExtra(MATERIA_PLANEJAMENTO, materiaPlanejamento);
                        // A target fragment takes precedence; the activity listener is called only
                        // when there is none.
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        } else if (listener != null) {
                            listener.onClick(getDialog(), Activity.RESULT_OK);
                        }
                    }
                })
                .setNegativeButton(txtNegativoAux, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = getActivity().getIntent();
                        intent.putExtra(MATERIA_PLANEJAMENTO, materiaPlanejamento);
                        if(getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                        }else if (listener != null) {
                            listener.onClick(getDialog(), Activity.RESULT_CANCELED);
                        }
                    }
                });

        builder.setTitle(titulo);
        if(materiaPlanejamento.getMateria().getId() == 0 && materiaPlanejamento.getMateria().getNome().length() > 0) tvNovaMateria.setVisibility(View.VISIBLE);
        else tvNovaMateria.setVisibility(View.INVISIBLE);

        return builder.create();
    }

    /**
     * Reads the current auto-complete text, or an empty string when there is none, and runs it
     * through the same matching as a dropdown selection.
     */
    private void VerificarCadastroMateriaNova(){
        String item = "";
        if(acMateria.getText() != null){
            item = acMateria.getText().toString();
        }
        selecionouMateria.selecionouItem(item, false);
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogInterface.OnClickListener) {
            listener = (DialogInterface.OnClickListener) activity;
        }
    }
}

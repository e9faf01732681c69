/*
 * Shows a dialog for choosing a subject ("matéria") plus its difficulty, question count and
 * question weight, and hands the result back as a MateriaPlanejamento. onCreateDialog copies the
 * fragment arguments into a fresh MateriaPlanejamento and then wires the autocomplete and
 * difficulty spinner to update that object as the user edits. The selecionouMateria listener
 * resolves typed text to an existing subject from the loaded list, or builds an unsaved new one.
 * Both buttons put the object in the host activity's intent and deliver it to the target fragment
 * if one is set, otherwise to the activity when it implements DialogInterface.OnClickListener.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoAutoComplete;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.entities.ItemTexto;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.MateriaPlanejamento;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoAtualizarDadosListener;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;

import java.util.ArrayList;

public class MateriaDificuldadeDialog extends DialogFragment
{
    /**
     * Argument keys read in onCreateDialog; every key is optional and only the ones present
     * override the MateriaPlanejamento defaults.
     */
    public static final String TITULO = "TituloMateriaDificuldadeDialogFragment";
    public static final String MATERIA_SELECIONADA = "MateriaSelecionadaMateriaDificuldadeDialogFragment";
    public static final String MATERIA_QUANTIDADE_QUESTOES = "MateriaQuantidadeQuestoesMateriaDificuldadeDialogFragment";
    public static final String MATERIA_DIFICULDADE = "MateriaDificuldadeMateriaDificuldadeDialogFragment";
    public static final String MATERIA_PESO_QUESTOES = "MateriaPesoQuestoesMateriaDificuldadeDialogFragment";
    /**
     * Intent extra under which both buttons return the MateriaPlanejamento, not an argument key.
     */
    public static final String MATERIA_PLANEJAMENTO = "MateriaPlanejamentoMateriaDificuldadeDialogFragment";
    public static final String MATERIA_IS_EDITANDO = "MateriaIsEditandoMateriaDificuldadeDialogFragment";
    public static final String MATERIA_EXIBIR_PESO = "MateriaExibirPesoMateriaDificuldadeDialogFragment";

    private AutoCompleteTextView acMateria;
    private TextView tvNovaMateria;
    private EditText txtQuestoesQuantidade;
    private EditText txtQuestoesPeso;
    private Spinner spDificuldade;
    private TextView lblQuestoes;
    private LinearLayout lyQuestoesTit;
    private LinearLayout lyQuestoes;

    /**
     * Set in onAttach only when the host activity implements the interface; used only when no
     * target fragment is set.
     */
    private DialogInterface.OnClickListener listener;

    /**
     * Single result object for the dialog; the spinner, the autocomplete listener and the save
     * button all write into this same instance.
     */
    private MateriaPlanejamento materiaPlanejamento;

    /**
     * Subject list loaded once in onCreateDialog; selecionouMateria searches it by normalized
     * name, so it must be filled before the autocomplete can fire.
     */
    private ArrayList<Materia> materias;
    private String titulo;
    /**
     * Stays true unless MATERIA_EXIBIR_PESO is passed, so by default the question section is
     * visible.
     */
    private boolean exibirPeso = true;

    private View vwTela;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog supplies the container when
        // builder.setView attaches it.
        vwTela = inflater.inflate(R.layout.materia_dificuldade_dialog, null);

        acMateria = vwTela.findViewById(R.id.acMateria);
        tvNovaMateria = vwTela.findViewById(R.id.tvNovaMateria);
        txtQuestoesQuantidade = vwTela.findViewById(R.id.txtQuestoesQuantidade);
        txtQuestoesPeso = vwTela.findViewById(R.id.txtQuestoesPeso);
        spDificuldade = vwTela.findViewById(R.id.spDificuldade);
        lblQuestoes = vwTela.findViewById(R.id.lblQuestoes);
        lyQuestoesTit = vwTela.findViewById(R.id.lyQuestoesTit);
        lyQuestoes = vwTela.findViewById(R.id.lyQuestoes);

        // Always a new object, so nothing from a previous show of this fragment survives; all
        // state comes from the arguments.
        materiaPlanejamento = new MateriaPlanejamento();

        titulo = getString(R.string.materia);

        String msgBotaoNegativo = getString(R.string.botao_cancelar);

        //verificando os parametros passados
        if (getArguments() != null)
        {
            //título do qual a janela está sendo utilizada
            if (getArguments().containsKey(TITULO))
            {
                this.titulo = getArguments().getString(TITULO);
            }

            //matéria selecionada
            if (getArguments().containsKey(MATERIA_SELECIONADA))
            {
                materiaPlanejamento.setMateria((Materia) getArguments().getSerializable(MATERIA_SELECIONADA));
            }

            //quantidade/peso definidos
            if (getArguments().containsKey(MATERIA_QUANTIDADE_QUESTOES))
            {
                int quantidade = getArguments().getInt(MATERIA_QUANTIDADE_QUESTOES);

                materiaPlanejamento.setQuantidadeQuestoes(quantidade);
            }

            // Runs even without MATERIA_QUANTIDADE_QUESTOES, so the field then shows whatever
            // default MateriaPlanejamento holds.
            txtQuestoesQuantidade.setText(String.valueOf(materiaPlanejamento.getQuantidadeQuestoes()));

            if (getArguments().containsKey(MATERIA_DIFICULDADE))
            {
                int dificuldade = getArguments().getInt(MATERIA_DIFICULDADE);

                // A passed difficulty of 0 means none was chosen, so it falls back to medium; if
                // the key is absent the difficulty is left untouched.
                if (dificuldade == 0)
                {
                    dificuldade = MateriaPlanejamento.DIFICULDADE_MATERIA_MEDIA;
                }

                materiaPlanejamento.setDificuldade(dificuldade);
            }

            if (getArguments().containsKey(MATERIA_PESO_QUESTOES))
            {
                int peso = getArguments().getInt(MATERIA_PESO_QUESTOES);

                materiaPlanejamento.setPesoQuestoes(peso);
            }

            txtQuestoesPeso.setText(String.valueOf(materiaPlanejamento.getPesoQuestoes()));

            if (getArguments().containsKey(MATERIA_IS_EDITANDO))
            {
                materiaPlanejamento.setIsEditando(getArguments().getBoolean(MATERIA_IS_EDITANDO));

                // In edit mode the negative button becomes "delete" instead of "cancel"; callers
                // tell the two apart only by this flag, since both report RESULT_CANCELED.
                msgBotaoNegativo = getString(R.string.botao_excluir);
            }

            if (getArguments().containsKey(MATERIA_EXIBIR_PESO))
            {
                exibirPeso = getArguments().getBoolean(MATERIA_EXIBIR_PESO);

                if (!exibirPeso)
                {
                    lblQuestoes.setVisibility(View.GONE);
                    lyQuestoesTit.setVisibility(View.GONE);
                    lyQuestoes.setVisibility(View.GONE);
                }
                else
                {
                    lblQuestoes.setVisibility(View.VISIBLE);
                    lyQuestoesTit.setVisibility(View.VISIBLE);
                    lyQuestoes.setVisibility(View.VISIBLE);
                }
            }
        }

        // Must run before CarregarMaterias below, because the autocomplete callbacks search this
        // list.
        materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(getActivity().getApplicationContext());

        // Passes the two listeners defined at the end of the class, so dropdown picks and data
        // refreshes both go through selecionouMateria.
        UtilsMateriaConteudoAutoComplete.getInstance().CarregarMaterias(materias, acMateria, materiaPlanejamento.getMateria(), getActivity(), selecionouMateria,
                true, atualizarDadosDropdownConteudo);

        ArrayList<ItemTexto> listaDificuldades = AprovadoConfiguracao.getInstance().getDificuldadesMateria();

        ArrayAdapter<ItemTexto> adapter =
                new ArrayAdapter<ItemTexto>(getActivity(), android.R.layout.simple_spinner_item, listaDificuldades);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDificuldade.setAdapter(adapter);

        spDificuldade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The ItemTexto id is the stored difficulty value, so the spinner writes ids, not
                // positions, into materiaPlanejamento.
                ItemTexto itemTexto = (ItemTexto) adapterView.getItemAtPosition(i);

                if (itemTexto == null)
                {
                    itemTexto = new ItemTexto();
                }

                materiaPlanejamento.setDificuldade(itemTexto.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        // Restores the saved difficulty by matching ids to positions; the loop does not break, so
        // with duplicate ids the last match is selected. With 0 the spinner keeps its first item,
        // which onItemSelected then records.
        if (materiaPlanejamento.getDificuldade() > 0)
        {
            for (int i = 0; i < listaDificuldades.size(); i++)
            {
                ItemTexto itemTexto = listaDificuldades.get(i);
                if (itemTexto.getId() == materiaPlanejamento.getDificuldade())
                {
                    spDificuldade.setSelection(i);
                }
            }
        }

        // Also covers MATERIA_IS_EDITANDO passed as true, already handled above; when the flag is
        // absent, getIsEditando reflects the MateriaPlanejamento default.
        if (materiaPlanejamento.getIsEditando())
        {
            msgBotaoNegativo = getString(R.string.botao_excluir);
        }

        builder.setView(vwTela) // Add action buttons
                .setTitle(titulo)
                .setPositiveButton(R.string.botao_salvar, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Resolves whatever is typed in the autocomplete before reading the other
                        // fields, so text never picked from the dropdown still becomes an existing
                        // or new subject.
                        VerificarCadastroMateriaNova();

                        //enviando o objeto da matéria selecionada para a tela anterior
                        Intent intent = getActivity().getIntent();

                        int quantidadeQuestoes = 0;

                        // Empty or non-numeric input, e.g. "12a", ends up as 0 rather than failing
                        // the save.
                        if (txtQuestoesQuantidade.getText().toString().length() > 0)
                        {
                            try
                            {
                                quantidadeQuestoes = Integer.valueOf(txtQuestoesQuantidade.getText().toString());
                            }
                            catch (Exception e)
                            {
                                quantidadeQuestoes = 0;
                            }
                        }

                        materiaPlanejamento.setQuantidadeQuestoes(quantidadeQuestoes);

                        int pesoQuestoes = 0;

                        if (txtQuestoesPeso.getText().toString().length() > 0)
                        {
                            try
                            {
                                pesoQuestoes = Integer.valueOf(txtQuestoesPeso.getText().toString());
                            }
                            catch (Exception e)
                            {
                                pesoQuestoes = 0;
                            }
                        }

                        materiaPlanejamento.setPesoQuestoes(pesoQuestoes);

                        // Writes into the host activity's own intent, so the caller reads the
                        // result from that intent under MATERIA_PLANEJAMENTO.
                        intent.putExtra(MATERIA_PLANEJAMENTO, materiaPlanejamento);

                        if (getTargetFragment() != null)
                        {
                            // The result code passed is BUTTON_POSITIVE, not an Activity result
                            // constant, and the receiving fragment must compare against that.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), AlertDialog.BUTTON_POSITIVE, intent);
                        }
                        else
                        if (listener != null)
                        {
                            listener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                })
                .setNegativeButton(msgBotaoNegativo, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Question count and weight typed by the user are not read here; the
                        // object carries only what was set from arguments, the spinner and the
                        // autocomplete.
                        Intent intent = getActivity().getIntent();

                        intent.putExtra(MATERIA_PLANEJAMENTO, materiaPlanejamento);

                        if (getTargetFragment() != null)
                        {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                        }
                        else
                        if (listener != null)
                        {
                            // RESULT_CANCELED is passed as the "which" argument, so an activity
                            // listener distinguishes save from cancel or delete by BUTTON_POSITIVE
                            // versus RESULT_CANCELED.
                            listener.onClick(getDialog(), Activity.RESULT_CANCELED);
                        }
                    }
                });

        builder.setTitle(titulo);

        // An id of 0 with a non-empty name marks a subject that is not yet saved, for example one
        // created earlier by selecionouMateria, so the new-subject hint is shown from the start.
        if(materiaPlanejamento.getMateria().getId() == 0 && materiaPlanejamento.getMateria().getNome().length() > 0)
        {
            tvNovaMateria.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the hint's space reserved, so the layout does not
            // shift when it toggles.
            tvNovaMateria.setVisibility(View.INVISIBLE);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Reruns the selection logic on the current text; alterouManualmente is false because this
     * check is triggered by code, not by a dropdown pick.
     */
    private void VerificarCadastroMateriaNova()
    {
        String materiaSelecionada = acMateria.getText() != null ? acMateria.getText().toString() : "";

        selecionouMateria.selecionouItem(materiaSelecionada, false);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Only an activity that implements the interface becomes the listener; otherwise listener
        // stays null and results go nowhere unless a target fragment was set.
        if (activity instanceof DialogInterface.OnClickListener)
        {
            listener = (DialogInterface.OnClickListener) activity;
        }
    }

    /**
     * Called by the autocomplete helper when its data is refreshed, so the typed text is
     * re-resolved against the subject list.
     */
    MateriaConteudoAtualizarDadosListener atualizarDadosDropdownConteudo = new MateriaConteudoAtualizarDadosListener()
    {
        @Override
        public void atualizar()
        {
            VerificarCadastroMateriaNova();
        }
    };

    /**
     * Maps typed text to a subject: an empty string clears the selection, a name matching after
     * accent removal and lowercasing picks the existing subject, and anything else becomes a new
     * unsaved subject.
     */
    MateriaConteudoDropdownListener selecionouMateria = new MateriaConteudoDropdownListener()
    {
        @Override
        public void selecionouItem(String itemSelecionado, boolean alterouManualmente)
        {
            if (itemSelecionado == null)
            {
                itemSelecionado = "";
            }

            // Normalizing both sides makes "matematica" match a stored "Matemática".
            String itemSelecionadoPesquisado = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(itemSelecionado);

            if (itemSelecionadoPesquisado.length() == 0)
            {
                if (tvNovaMateria != null)
                {
                    tvNovaMateria.setVisibility(View.INVISIBLE);
                }

                //caso o usuário apague tudo que ele digitou, então preciso zerar na seleção e depois classificar como já existente.
                materiaPlanejamento.setMateria(new Materia());

                return;
            }

            for (int i = 0; i < materias.size(); i++)
            {
                String nomeMateria = materias.get(i).getNome();

                nomeMateria = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(nomeMateria);

                if (nomeMateria.equals(itemSelecionadoPesquisado))
                {
                    // Replaces the selection only when the id differs, so repeated calls with the
                    // same name keep the current object.
                    if (materiaPlanejamento.getMateria() != null && materiaPlanejamento.getMateria().getId() != materias.get(i).getId())
                    {
                        materiaPlanejamento.setMateria(materias.get(i));

                        //forçar exibição da matéria caso a pessoa tivesse apagado tudo que estava escrito
                        acMateria.setText(materiaPlanejamento.getMateria().getNome(), false);
                    }

                    if (tvNovaMateria != null)
                    {
                        tvNovaMateria.setVisibility(View.INVISIBLE);
                    }

                    return;
                }
            }

            boolean indicadorEncontrouMateria = false;

            // When no stored subject matches, a current subject whose name equals the raw text
            // exactly is kept, so repeated checks do not replace an already created new subject
            // and its colour. The comparison is case- and accent-sensitive.
            if (materiaPlanejamento.getMateria() != null)
            {
                if (materiaPlanejamento.getMateria() != null && materiaPlanejamento.getMateria().getNome().equals(itemSelecionado))
                {
                    indicadorEncontrouMateria = true;
                }
            }

            if (!indicadorEncontrouMateria)
            {
                // Id 0 marks the subject as unsaved, which is the same test used when the dialog
                // opens; it gets a freshly generated colour and an empty content list.
                Materia materiaNova = new Materia(0, itemSelecionado, UtilitarioAplicacao.gerarNovaCor(), 0);
                materiaNova.setConteudos(new ArrayList<>());
                materiaNova.setExcluido(false);
                // Flagged unsynchronized so the code that saves it knows it still has to be
                // stored.
                materiaNova.setSincronizado(false);

                materiaPlanejamento.setMateria(materiaNova);

                if (tvNovaMateria != null)
                {
                    tvNovaMateria.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}

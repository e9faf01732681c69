/*
 * Fills AutoCompleteTextView fields with subjects (Materia) and topics (Conteudo) and controls
 * when their dropdowns open and close. CarregarObjetoMaterias builds the subject list from
 * MateriaBus, and CarregarMaterias and CarregarConteudos bind that data to the fields and attach
 * focus, click and item-click listeners. The single shared instance keeps the open-dropdown flags
 * and the listener fields. Each bind call overwrites those fields, so the adapter callbacks always
 * reach the listeners of the most recent call. The view listeners instead use the parameters
 * captured by the call that attached them.
 */
package com.velreno.aprovado.controllers.extras;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.adapter.ConteudoDropdownFilterAdapter;
import com.velreno.aprovado.controllers.adapter.MateriaDropdownFilterAdapter;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.ItemFilterDropdown;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoAtualizarDadosListener;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;

import java.util.ArrayList;

public class UtilsMateriaConteudoAutoComplete {
    /**
     * Set on each bind; the focus listeners call the captured parameter, not this field, when the
     * field loses focus.
     */
    private MateriaConteudoAtualizarDadosListener listenerAtualizarDadosMateria;
    private MateriaConteudoAtualizarDadosListener listenerAtualizarDadosConteudo;
    private MateriaBus busMateria;

    /**
     * Targets for the adapter callbacks selecionouMateria and selecionouConteudo; replaced on
     * every bind call, even when the field passed in is null.
     */
    private MateriaConteudoDropdownListener listenerMateria;
    private MateriaConteudoDropdownListener listenerConteudo;

    /**
     * Whether the dropdown is believed open; the click listener uses it to decide between showing
     * and dismissing, and one flag is shared by every subject field bound through this instance.
     */
    private boolean isDropDownMateriaAberto;
    private boolean isDropDownConteudoAberto;

    /**
     * Passed to the subject adapter; forwards the selection to the latest listenerMateria and
     * marks the dropdown closed only when such a listener exists.
     */
    MateriaConteudoDropdownListener selecionouMateria = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String nomeMateria, boolean selecionou) {
            if (listenerMateria != null) {
                listenerMateria.selecionouItem(nomeMateria, selecionou);
                isDropDownMateriaAberto = false;
            }
        }
    };

    MateriaConteudoDropdownListener selecionouConteudo = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String nomeConteudo, boolean selecionou) {
            if (listenerConteudo != null) {
                listenerConteudo.selecionouItem(nomeConteudo, selecionou);
                isDropDownConteudoAberto = false;
            }
        }
    };

    /**
     * Created on first use and never reset, so every caller shares the same listeners and flags.
     */
    private static UtilsMateriaConteudoAutoComplete _instance;

    private UtilsMateriaConteudoAutoComplete() {
    }

    public static UtilsMateriaConteudoAutoComplete getInstance() {
        if (_instance == null) _instance = new UtilsMateriaConteudoAutoComplete();
        return _instance;
    }

    /**
     * Returns one new Materia per stored subject, with id, name, color and a fresh list holding
     * the same Conteudo objects, and records whether the total study time exceeds the review
     * threshold.
     */
    public ArrayList<Materia> CarregarObjetoMaterias(Context context) {
        //PREENCHE O ARRAY COM A LISTA DE MATERIAS E CONTEÚDOS ATUALIZADA BANCO DE DADOS
        busMateria = new MateriaBus(context);
        ArrayList<Materia> listaMateriasSistema = busMateria.Listar();
        //ARRAY DE SAÍDA
        ArrayList<Materia> materias = new ArrayList<>();
        long duracaoTotalMilisegundos = 0;
        for (int i = 0; i < listaMateriasSistema.size(); i++) {
            Materia materia = new Materia();
            ArrayList<Conteudo> arrayConteudos = listaMateriasSistema.get(i).getConteudos();

            // A new list lets callers add or remove topics without touching the list held by the
            // stored subject; a null topic list makes addAll throw.
            ArrayList<Conteudo> arrayConteudosCopia = new ArrayList<>();
            arrayConteudosCopia.addAll(arrayConteudos);

            materia.setId(listaMateriasSistema.get(i).getId());
            materia.setNome(listaMateriasSistema.get(i).getNome());
            materia.setCor(listaMateriasSistema.get(i).getCor());
            materia.setConteudos(arrayConteudosCopia);

            duracaoTotalMilisegundos = duracaoTotalMilisegundos + listaMateriasSistema.get(i).getDuracaoTotalMilisegundos();
            materias.add(materia);
        }

        // The comparison is strict: a total exactly equal to QUANTIDADE_MILISEGUNDOS_REVIEW sets
        // the flag to false.
        AprovadoAplicacao.getInstance().setReviewPossuiHoras(duracaoTotalMilisegundos > AprovadoConfiguracao.QUANTIDADE_MILISEGUNDOS_REVIEW, context);
        return materias;
    }

    public void CarregarMaterias(ArrayList<Materia> listaMaterias, final AutoCompleteTextView acMateria, Materia materiaSelecionada, final Activity activity, final MateriaConteudoDropdownListener listenerMateria, MateriaConteudoAtualizarDadosListener listenerAtualizarDadosMateria) {
        CarregarMaterias(listaMaterias, acMateria, materiaSelecionada, activity, listenerMateria, false, listenerAtualizarDadosMateria);
    }

    /**
     * Binds the subjects to acMateria, shows the name of the subject whose id matches
     * materiaSelecionada, and wires the dropdown listeners; deixarTextoVazio only changes what
     * text is shown.
     */
    public void CarregarMaterias(ArrayList<Materia> listaMaterias, final AutoCompleteTextView acMateria, Materia materiaSelecionada, final Activity activity, final MateriaConteudoDropdownListener listenerMateria, boolean deixarTextoVazio, MateriaConteudoAtualizarDadosListener listenerAtualizarDadosMateria) {
        this.listenerMateria = listenerMateria;
        this.listenerAtualizarDadosMateria = listenerAtualizarDadosMateria;

        // The listener fields are assigned before this check, so a null field still replaces the
        // callbacks used by the previously bound adapter.
        if (acMateria == null) return;

        if (listaMaterias == null) listaMaterias = new ArrayList<>();

        // Dropping focus first means setting the adapter and text below does not run this call's
        // focus handling.
        acMateria.clearFocus();

        int posicaoAtual = -1;
        for (int i = 0; i < listaMaterias.size(); i++) {
            Materia materiaAtual = listaMaterias.get(i);
            if (materiaAtual == null) continue;

            // Only entries visited before the match get an empty topic list in place of null,
            // because the loop stops at the match.
            if (materiaAtual.getConteudos() == null) materiaAtual.setConteudos(new ArrayList<>());
            if (materiaSelecionada != null && materiaAtual.getId() == materiaSelecionada.getId()) {
                posicaoAtual = i;
                // Writes the listed name and the same topic list object back into the caller's
                // Materia, so later edits to either list show in both.
                materiaSelecionada.setNome(materiaAtual.getNome());
                materiaSelecionada.setConteudos(materiaAtual.getConteudos());
                break;
            }
        }

        // The adapter reports selections through selecionouMateria, which reads the listener
        // fields at the time of selection.
        MateriaDropdownFilterAdapter adapter = new MateriaDropdownFilterAdapter(activity, listaMaterias, selecionouMateria);
        acMateria.setAdapter(adapter);

        // The text is cleared when no match was found, unless
        // deixarTextoVazio is set. Otherwise the selected name is used, so materiaSelecionada must
        // be non-null on that path.
        if (posicaoAtual < 0 && !deixarTextoVazio) {
            acMateria.setText("");
        } else {
            acMateria.setText(materiaSelecionada.getNome(), false);
        }

        // Gaining focus opens the dropdown and reports the current text to the listener; losing
        // focus closes it and asks for data to be refreshed.
        acMateria.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, final boolean hasFocus) {
                try {

                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnFocusChangeListener - inicio");

                    if (hasFocus) {
                        acMateria.showDropDown();
                        isDropDownMateriaAberto = true;
                        if (listenerMateria != null) {
                            listenerMateria.selecionouItem(acMateria.getText().toString(),true);
                        }
                    } else {
                        acMateria.dismissDropDown();
                        isDropDownMateriaAberto = false;
                        if (listenerAtualizarDadosMateria != null)
                            listenerAtualizarDadosMateria.atualizar();
                    }
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnFocusChangeListener - fim");

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnFocusChangeListener - exception");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });

        // Every bind starts the toggle from closed, whatever state an earlier bind left.
        isDropDownMateriaAberto = false;

        // Each click flips the dropdown: a closed one opens, and an open one is dismissed and the
        // soft keyboard of the focused view is hidden.
        acMateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnClickListener - inicio");

                    if (!isDropDownMateriaAberto) {
                        acMateria.showDropDown();
                    } else {
                        acMateria.dismissDropDown();
                        if (activity != null) {
                            View view = activity.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                    // Flipped after either branch: with the flag false a click shows the list and
                    // leaves it true; the next click dismisses it and sets it false again.
                    isDropDownMateriaAberto = !isDropDownMateriaAberto;

                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnClickListener - fim");

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnClickListener - exception");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });

        // Reports the chosen item's name and hides the keyboard; the flag is reset only when a
        // listener was given.
        acMateria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnItemClickListener - inicio");

                    // Relies on every adapter item being an ItemFilterDropdown; any other type
                    // throws here and is only logged.
                    ItemFilterDropdown itemEscolhido = (ItemFilterDropdown) parent.getItemAtPosition(position);

                    if (listenerMateria != null) {
                        listenerMateria.selecionouItem(itemEscolhido.getNome(),true);
                        isDropDownMateriaAberto = false;
                    }
                    if (activity != null) {
                        View viewCurrent = activity.getCurrentFocus();
                        if (viewCurrent != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(viewCurrent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnItemClickListener - fim");

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acMateria.setOnItemClickListener - exception");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }
        });

        // Leaves the field unfocused after binding, so the dropdown opens only on a later tap or
        // focus change.
        acMateria.clearFocus();
    }

    public void CarregarConteudos(ArrayList<Conteudo> listaConteudo, final AutoCompleteTextView acConteudo, Conteudo conteudoSelecionado, final Activity activity, final MateriaConteudoDropdownListener listenerConteudo, MateriaConteudoAtualizarDadosListener listenerAtualizarDadosConteudo) {
        CarregarConteudos(listaConteudo, acConteudo, conteudoSelecionado, activity, listenerConteudo, false, listenerAtualizarDadosConteudo);
    }

    /**
     * Same flow as CarregarMaterias for topics, except that only the name is copied into
     * conteudoSelecionado and null entries are skipped without creating topic lists.
     */
    public void CarregarConteudos(ArrayList<Conteudo> listaConteudo, final AutoCompleteTextView acConteudo, Conteudo conteudoSelecionado, final Activity activity, final MateriaConteudoDropdownListener listenerConteudo, boolean deixarTextoVazio, MateriaConteudoAtualizarDadosListener listenerAtualizarDadosConteudo) {
        this.listenerConteudo = listenerConteudo;
        this.listenerAtualizarDadosConteudo = listenerAtualizarDadosConteudo;

        if (acConteudo == null) return;

        if (listaConteudo == null) listaConteudo = new ArrayList<>();

        acConteudo.clearFocus();

        int posicaoAtual = -1;
        for (int i = 0; i < listaConteudo.size(); i++) {
            Conteudo conteudoAtual = listaConteudo.get(i);
            if (conteudoAtual == null) continue;

            // A match is by id only; with several equal ids the first one in the list is used.
            if (conteudoAtual != null && conteudoSelecionado != null && conteudoAtual.getId() == conteudoSelecionado.getId()) {
                posicaoAtual = i;
                conteudoSelecionado.setNome(conteudoAtual.getNome());
                break;
            }
        }

        // Topic selections from the adapter go through selecionouConteudo and so reach the latest
        // listenerConteudo field.
        ConteudoDropdownFilterAdapter adapter = new ConteudoDropdownFilterAdapter(activity, listaConteudo, selecionouConteudo);
        acConteudo.setAdapter(adapter);

        // As with subjects, no match leaves the field empty. With deixarTextoVazio set,
        // conteudoSelecionado must be non-null.
        if (posicaoAtual < 0 && !deixarTextoVazio) {
            acConteudo.setText("");
        } else {
            acConteudo.setText(conteudoSelecionado.getNome(), false);
        }

        // Mirrors the subject focus handling, using the topic flag and the refresh listener
        // captured by this call.
        acConteudo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, final boolean hasFocus) {
                try {

                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - onFocusChange - inicio");

                    if (hasFocus) {
                        acConteudo.showDropDown();
                        isDropDownConteudoAberto = true;
                        if (listenerConteudo != null) {
                            listenerConteudo.selecionouItem(acConteudo.getText().toString(), true);
                        }
                    } else {
                        acConteudo.dismissDropDown();
                        isDropDownConteudoAberto = false;
                        if (listenerAtualizarDadosConteudo != null)
                            listenerAtualizarDadosConteudo.atualizar();
                    }
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - onFocusChange - fim");
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - onFocusChange - exception");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });

        // Reset here so the first click after binding opens the topic dropdown.
        isDropDownConteudoAberto = false;

        // Toggle works as for subjects: the flag flips after each click, whichever branch ran.
        acConteudo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acConteudo.setOnClickListener - inicio");

                    if (!isDropDownConteudoAberto) {
                        acConteudo.showDropDown();
                    } else {
                        acConteudo.dismissDropDown();
                        if (activity != null) {
                            View view = activity.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                    isDropDownConteudoAberto = !isDropDownConteudoAberto;
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acConteudo.setOnClickListener - fim");
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acConteudo.setOnClickListener - exception");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });

        // Forwards the chosen topic name and hides the keyboard; isDropDownConteudoAberto is
        // cleared only when a listener exists.
        acConteudo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acConteudo.setOnItemClickListener - inicio");
                    ItemFilterDropdown itemEscolhido = (ItemFilterDropdown) parent.getItemAtPosition(position);

                    if (listenerConteudo != null) {
                        listenerConteudo.selecionouItem(itemEscolhido.getNome(),true);
                        isDropDownConteudoAberto = false;
                    }
                    if (activity != null) {
                        View viewCurrent = activity.getCurrentFocus();
                        if (viewCurrent != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(viewCurrent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acConteudo.setOnItemClickListener - fim");

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log("UtilsMateriaConteudoAutoComplete - acConteudo.setOnItemClickListener - exception");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });

        // Removes focus again so binding does not leave the topic dropdown open.
        acConteudo.clearFocus();
    }

}

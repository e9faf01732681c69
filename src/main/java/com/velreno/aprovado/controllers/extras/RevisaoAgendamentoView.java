/*
 * Builds a compound view for choosing when an activity is reviewed, and lists the resulting review
 * dates. A Revisao object holds the choices. The chips, radio buttons and spinners write into it
 * through their listeners, and each change ends in calcularRevisoes, which rebuilds the
 * RevisaoAgendadaData list from the activity date and stores it back on that same Revisao. In
 * periodic mode, each checked day count becomes one date after the activity. In weekly mode, one
 * chosen weekday is repeated a set number of times, a set number of weeks apart. carregarRevisao
 * loads the Revisao and the Activity that calcularRevisoes hands to every entry and to the list
 * adapter.
 */
package com.velreno.aprovado.controllers.extras;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.RevisaoAgendadaAdapter;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ItemTexto;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;

import java.util.ArrayList;

/**
 * Extends LinearLayout so the inflated layout becomes its child; all editing state lives in the
 * widget fields and in revisao.
 */
public class RevisaoAgendamentoView extends LinearLayout
{
    /**
     * Context given to the constructor; used to fetch the spinner option lists from
     * AprovadoConfiguracao.
     */
    private Context context;
    /**
     * Null until carregarRevisao runs; passed to every RevisaoAgendadaData and to the list adapter
     * built in calcularRevisoes.
     */
    private Activity activity;

    private View vwTela;
    private RelativeLayout rlRevisaoPeriodica, rlRevisaoDiaSemana;
    private RadioButton rbRevisaoPeriodica, rbRevisaoDiaSemana;

    private TextView tvDiaSemanaSelecionado, tvRevisarCada;
    /**
     * One chip per offered day count. Each is matched to its number by hand in init,
     * carregarRevisao and selecionandoPeriodoListener, so a new chip needs all three updated.
     */
    private Chip ckRevisao1dia, ckRevisao3dias, ckRevisao5dias, ckRevisao7dias, ckRevisao10dias, ckRevisao14dias, ckRevisao20dias, ckRevisao28dias, ckRevisao30dias, ckRevisao60dias, ckRevisao90dias, ckRevisao120dias;
    /**
     * Weekday chips, kept to a single choice, whose codes run from 0 for Domingo to 6 for Sabado.
     */
    private Chip ckRevisaoDomingo, ckRevisaoSegunda, ckRevisaoTerca, ckRevisaoQuarta, ckRevisaoQuinta, ckRevisaoSexta, ckRevisaoSabado;

    private Spinner spQuantidadeRevisoes, spRevisarCada;

    private ListView lvRevisoesAgendadas;

    /**
     * Model being edited. Listeners read this field when they fire, so after carregarRevisao
     * replaces it they write into the new object.
     */
    private Revisao revisao;

    /**
     * Each constructor stores the context and runs init, so the layout and listeners exist however
     * the view is created.
     */
    public RevisaoAgendamentoView(Context contexto) {
        super(contexto);
        this.context = contexto;
        init();
    }

    public RevisaoAgendamentoView(Context contexto, AttributeSet attrs) {
        super(contexto, attrs);
        this.context = contexto;
        init();
    }
    public RevisaoAgendamentoView(Context contexto, AttributeSet attrs, int defStyle) {
        super(contexto, attrs, defStyle);
        this.context = contexto;
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout to this LinearLayout; the returned root is
        // then searched by findViewById.
        vwTela = inflate(getContext(), R.layout.revisao_agendamento_view, this);

        // Gives the listeners an object to write into before carregarRevisao supplies the real
        // one.
        if (this.revisao == null) this.revisao = new Revisao();

        rbRevisaoPeriodica = vwTela.findViewById(R.id.rbRevisaoPeriodica);
        rbRevisaoDiaSemana = vwTela.findViewById(R.id.rbRevisaoDiaSemana);
        rlRevisaoPeriodica = vwTela.findViewById(R.id.rlRevisaoPeriodica);
        rlRevisaoDiaSemana = vwTela.findViewById(R.id.rlRevisaoDiaSemana);
        ckRevisao1dia = vwTela.findViewById(R.id.ckRevisao1dia);
        ckRevisao3dias = vwTela.findViewById(R.id.ckRevisao3dias);
        ckRevisao5dias = vwTela.findViewById(R.id.ckRevisao5dias);
        ckRevisao7dias = vwTela.findViewById(R.id.ckRevisao7dias);
        ckRevisao10dias = vwTela.findViewById(R.id.ckRevisao10dias);
        ckRevisao14dias = vwTela.findViewById(R.id.ckRevisao14dias);
        ckRevisao20dias = vwTela.findViewById(R.id.ckRevisao20dias);
        ckRevisao28dias = vwTela.findViewById(R.id.ckRevisao28dias);
        ckRevisao30dias = vwTela.findViewById(R.id.ckRevisao30dias);
        ckRevisao60dias = vwTela.findViewById(R.id.ckRevisao60dias);
        ckRevisao90dias = vwTela.findViewById(R.id.ckRevisao90dias);
        ckRevisao120dias = vwTela.findViewById(R.id.ckRevisao120dias);
        ckRevisaoDomingo = vwTela.findViewById(R.id.ckRevisaoDomingo);
        ckRevisaoSegunda = vwTela.findViewById(R.id.ckRevisaoSegunda);
        ckRevisaoTerca = vwTela.findViewById(R.id.ckRevisaoTerca);
        ckRevisaoQuarta = vwTela.findViewById(R.id.ckRevisaoQuarta);
        ckRevisaoQuinta = vwTela.findViewById(R.id.ckRevisaoQuinta);
        ckRevisaoSexta = vwTela.findViewById(R.id.ckRevisaoSexta);
        ckRevisaoSabado = vwTela.findViewById(R.id.ckRevisaoSabado);

        // Quantity strings choose the singular or plural form from the count, so the 1-day chip
        // can read differently from the others.
        ckRevisao1dia.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 1, 1));
        ckRevisao3dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 3, 3));
        ckRevisao5dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 5, 5));
        ckRevisao7dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 7, 7));
        ckRevisao10dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 10, 10));
        ckRevisao14dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 14, 14));
        ckRevisao20dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 20, 20));
        ckRevisao28dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 28, 28));
        ckRevisao30dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 30, 30));
        ckRevisao60dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 60, 60));
        ckRevisao90dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 90, 90));
        ckRevisao120dias.setText(getContext().getResources().getQuantityString(R.plurals.campo_dias, 120, 120));

        tvDiaSemanaSelecionado = vwTela.findViewById(R.id.tvDiaSemanaSelecionado);
        spQuantidadeRevisoes = vwTela.findViewById(R.id.spQuantidadeRevisoes);
        tvRevisarCada = vwTela.findViewById(R.id.tvRevisarCada);
        spRevisarCada = vwTela.findViewById(R.id.spRevisarCada);
        lvRevisoesAgendadas = vwTela.findViewById(R.id.lvRevisoesAgendadas);

        // All period chips share one listener, which rebuilds the full list from every chip rather
        // than from the clicked one alone.
        ckRevisao1dia.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao3dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao5dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao7dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao10dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao14dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao20dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao28dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao30dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao60dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao90dias.setOnClickListener(selecionandoPeriodoListener);
        ckRevisao120dias.setOnClickListener(selecionandoPeriodoListener);

        ckRevisaoDomingo.setOnClickListener(selecionandoDiaSemanaListener);
        ckRevisaoSegunda.setOnClickListener(selecionandoDiaSemanaListener);
        ckRevisaoTerca.setOnClickListener(selecionandoDiaSemanaListener);
        ckRevisaoQuarta.setOnClickListener(selecionandoDiaSemanaListener);
        ckRevisaoQuinta.setOnClickListener(selecionandoDiaSemanaListener);
        ckRevisaoSexta.setOnClickListener(selecionandoDiaSemanaListener);
        ckRevisaoSabado.setOnClickListener(selecionandoDiaSemanaListener);

        // Only user clicks reach these listeners; setChecked calls elsewhere move the button
        // without switching mode or recalculating.
        rbRevisaoPeriodica.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                revisao.setTipoRevisao(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA);
                exibirRevisaoPeriodica();
                calcularRevisoes();
            }
        });

        rbRevisaoDiaSemana.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                revisao.setTipoRevisao(AprovadoConfiguracao.REVISAO_TIPO_SEMANAL);
                exibirRevisaoDiaSemana();
                calcularRevisoes();
            }
        });

        // Each ItemTexto's id is the number stored in revisao, while its position in this list is
        // what the spinner selects.
        ArrayList<ItemTexto> revisoesQuantidades = AprovadoConfiguracao.getInstance().getRevisoesQuantidades(context);
        ArrayAdapter<ItemTexto> quantidadeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, revisoesQuantidades);
        quantidadeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spQuantidadeRevisoes.setAdapter(quantidadeAdapter);
        // Fires when the spinner's selection changes, including changes made by setSelection in
        // carregarRevisao.
        spQuantidadeRevisoes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ItemTexto itemTexto = (ItemTexto) parent.getItemAtPosition(position);

                // A missing item falls back to id 1, meaning a single review.
                if (itemTexto == null) itemTexto = new ItemTexto(1, getResources().getQuantityString(R.plurals.revisao_quantidade, 1, 1));
                // The interval only matters with more than one review, so its label and spinner
                // are hidden for a count of 1. Example: id 3 shows them and stores 3.
                if (itemTexto.getId() > 1) {
                    tvRevisarCada.setVisibility(VISIBLE);
                    spRevisarCada.setVisibility(VISIBLE);
                } else {
                    tvRevisarCada.setVisibility(GONE);
                    spRevisarCada.setVisibility(GONE);
                }

                revisao.setQuantidadeRevisaoSemana(itemTexto.getId());
                calcularRevisoes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayList<ItemTexto> revisoesIntervalos = AprovadoConfiguracao.getInstance().getRevisoesIntervalos(context);
        ArrayAdapter<ItemTexto> intervaloAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, revisoesIntervalos);
        intervaloAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRevisarCada.setAdapter(intervaloAdapter);
        spRevisarCada.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ItemTexto itemTexto = (ItemTexto) parent.getItemAtPosition(position);

                if (itemTexto == null) {
                    // Falls back to an interval of one week when no item is found.
                    itemTexto = new ItemTexto(1, getResources().getQuantityString(R.plurals.campo_semanas, 1, 1));
                }
                // Stored in weeks; calcularRevisoes multiplies it by 7 to get days.
                revisao.setIntervaloSemana(itemTexto.getId());

                calcularRevisoes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Default weekday is Saturday. Here verificarDiaSemanaSelecionado only updates the label,
        // because its returned list is not stored in revisao.
        ckRevisaoSabado.setChecked(true);
        verificarDiaSemanaSelecionado();

        // Default mode is periodic. This programmatic check does not fire the click listener
        // above, so tipoRevisao in revisao is left unchanged.
        rbRevisaoPeriodica.setChecked(true);
    }

    /**
     * Loads a Revisao into the controls. habilitado false makes the chips and radio buttons
     * read-only but leaves the spinners as they are. It ends with calcularRevisoes so the list
     * matches the loaded data.
     */
    public void carregarRevisao(Revisao revisao, Activity activity, boolean habilitado) {
        this.activity = activity;
        this.revisao = revisao;

        // A null argument gets an empty Revisao so the getters below have an object to work on.
        if (this.revisao == null) this.revisao = new Revisao();

        // A type that matches neither constant leaves the radio buttons and panels as they were.
        if (this.revisao.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)) {
            rbRevisaoPeriodica.setChecked(true);
            exibirRevisaoPeriodica();
        } else if (this.revisao.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_SEMANAL)) {
            rbRevisaoDiaSemana.setChecked(true);
            exibirRevisaoDiaSemana();
        }

        // A null list becomes an empty one, so both the loop below and calcularRevisoes can call
        // size on it.
        if (this.revisao.getDiasDefinidos() == null) {
            this.revisao.setDiasDefinidos(new ArrayList<Integer>());
            revisao.setDiasDefinidos(new ArrayList<Integer>());
        }

        // Checks the chip for each stored count. A value with no chip, such as 2, is skipped, and
        // chips are only checked here, never cleared.
        for (int i = 0; i < this.revisao.getDiasDefinidos().size(); i++) {
            switch(this.revisao.getDiasDefinidos().get(i)) {
                case 1:
                    ckRevisao1dia.setChecked(true);
                    break;

                case 3:
                    ckRevisao3dias.setChecked(true);
                    break;

                case 5:
                    ckRevisao5dias.setChecked(true);
                    break;

                case 7:
                    ckRevisao7dias.setChecked(true);
                    break;

                case 10:
                    ckRevisao10dias.setChecked(true);
                    break;

                case 14:
                    ckRevisao14dias.setChecked(true);
                    break;

                case 20:
                    ckRevisao20dias.setChecked(true);
                    break;

                case 28:
                    ckRevisao28dias.setChecked(true);
                    break;

                case 30:
                    ckRevisao30dias.setChecked(true);
                    break;

                case 60:
                    ckRevisao60dias.setChecked(true);
                    break;

                case 90:
                    ckRevisao90dias.setChecked(true);
                    break;

                case 120:
                    ckRevisao120dias.setChecked(true);
                    break;
            }
        }

        // A null or empty weekday list yields 0, so such a Revisao shows Sunday. All weekday chips
        // are cleared first, so a code from 0 to 6 leaves exactly one checked.
        int diaSemanaDefinido = buscarDiaSemanaSelecionado(this.revisao.getDiasSemanaDefinidos());
        ckRevisaoDomingo.setChecked(false);
        ckRevisaoSegunda.setChecked(false);
        ckRevisaoTerca.setChecked(false);
        ckRevisaoQuarta.setChecked(false);
        ckRevisaoQuinta.setChecked(false);
        ckRevisaoSexta.setChecked(false);
        ckRevisaoSabado.setChecked(false);

        // 0 = domingo ... 6 = sábado
        switch (diaSemanaDefinido) {
            case 0:
                ckRevisaoDomingo.setChecked(true);
                tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_DOMINGO);
                break;

            case 1:
                ckRevisaoSegunda.setChecked(true);
                tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_SEGUNDA);
                break;

            case 2:
                ckRevisaoTerca.setChecked(true);
                tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_TERCA);
                break;

            case 3:
                ckRevisaoQuarta.setChecked(true);
                tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_QUARTA);
                break;

            case 4:
                ckRevisaoQuinta.setChecked(true);
                tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_QUINTA);
                break;

            case 5:
                ckRevisaoSexta.setChecked(true);
                tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_SEXTA);
                break;

            case 6:
                ckRevisaoSabado.setChecked(true);
                tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_SABADO);
                break;
        }
        
        // Selects the first option whose id equals the stored quantity; with no match the spinner
        // keeps its current position.
        ArrayList<ItemTexto> itensRevisoesQuantidade = AprovadoConfiguracao.getInstance().getRevisoesQuantidades(context);
        if (itensRevisoesQuantidade != null) {
            for (int i = 0; i < itensRevisoesQuantidade.size(); i++) {
                ItemTexto item = itensRevisoesQuantidade.get(i);
                if (item != null && item.getId() == revisao.getQuantidadeRevisaoSemana()) {
                    spQuantidadeRevisoes.setSelection(i);
                    break;
                }
            }
        }

        // Same matching for the interval in weeks: the first option whose id equals the stored
        // value is selected, otherwise the spinner stays where it is.
        ArrayList<ItemTexto> itensRvisoesIntervalo = AprovadoConfiguracao.getInstance().getRevisoesIntervalos(context);
        if (itensRvisoesIntervalo != null) {
            for (int i = 0; i < itensRvisoesIntervalo.size(); i++) {
                ItemTexto item = itensRvisoesIntervalo.get(i);
                if (item != null && item.getId() == revisao.getIntervaloSemana()) {
                    spRevisarCada.setSelection(i);
                    break;
                }
            }
        }

        // Locks or unlocks every chip and both mode buttons together, so a read-only view cannot
        // change days, weekday or mode.
        ckRevisao1dia.setEnabled(habilitado);
        ckRevisao3dias.setEnabled(habilitado);
        ckRevisao5dias.setEnabled(habilitado);
        ckRevisao7dias.setEnabled(habilitado);
        ckRevisao10dias.setEnabled(habilitado);
        ckRevisao14dias.setEnabled(habilitado);
        ckRevisao20dias.setEnabled(habilitado);
        ckRevisao28dias.setEnabled(habilitado);
        ckRevisao30dias.setEnabled(habilitado);
        ckRevisao60dias.setEnabled(habilitado);
        ckRevisao90dias.setEnabled(habilitado);
        ckRevisao120dias.setEnabled(habilitado);
        ckRevisaoDomingo.setEnabled(habilitado);
        ckRevisaoSegunda.setEnabled(habilitado);
        ckRevisaoTerca.setEnabled(habilitado);
        ckRevisaoQuarta.setEnabled(habilitado);
        ckRevisaoQuinta.setEnabled(habilitado);
        ckRevisaoSexta.setEnabled(habilitado);
        ckRevisaoSabado.setEnabled(habilitado);
        rbRevisaoPeriodica.setEnabled(habilitado);
        rbRevisaoDiaSemana.setEnabled(habilitado);

        // Recomputed here because activity is set only now, and the chip and radio changes above
        // fire no listener.
        calcularRevisoes();
    }

    /**
     * Shows one settings panel and hides the other, so these helpers never leave both visible.
     */
    private void exibirRevisaoPeriodica() {
        rlRevisaoPeriodica.setVisibility(VISIBLE);
        rlRevisaoDiaSemana.setVisibility(GONE);
    }
    private void exibirRevisaoDiaSemana() {
        rlRevisaoPeriodica.setVisibility(GONE);
        rlRevisaoDiaSemana.setVisibility(VISIBLE);
    }

    /**
     * Rebuilds diasDefinidos from scratch on each click, in ascending day order whatever order the
     * chips were clicked. Example: 7 and 1 checked gives [1, 7].
     */
    public OnClickListener selecionandoPeriodoListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<Integer> dias = new ArrayList<>();
            if (ckRevisao1dia.isChecked()) dias.add(1);
            if (ckRevisao3dias.isChecked()) dias.add(3);
            if (ckRevisao5dias.isChecked()) dias.add(5);
            if (ckRevisao7dias.isChecked()) dias.add(7);
            if (ckRevisao10dias.isChecked()) dias.add(10);
            if (ckRevisao14dias.isChecked()) dias.add(14);
            if (ckRevisao20dias.isChecked()) dias.add(20);
            if (ckRevisao28dias.isChecked()) dias.add(28);
            if (ckRevisao30dias.isChecked()) dias.add(30);
            if (ckRevisao60dias.isChecked()) dias.add(60);
            if (ckRevisao90dias.isChecked()) dias.add(90);
            if (ckRevisao120dias.isChecked()) dias.add(120);
            revisao.setDiasDefinidos(dias);

            calcularRevisoes();
        }
    };

    /**
     * Keeps the weekday chips to one choice and stores that choice in revisao.
     */
    public OnClickListener selecionandoDiaSemanaListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every chip is cleared first, so the isChecked test below always sees false. The
            // clicked chip ends checked and all others unchecked.
            deselecionarDiasSemanas();
            Chip chip = (Chip) view;
            if (chip.isChecked()) {
                chip.setChecked(false);
            } else {
                chip.setChecked(true);
            }
            // Reads back the one checked chip as a one-element list, for example Quarta gives [3],
            // and updates the label.
            ArrayList<Integer> diaSemanaSelecionado = verificarDiaSemanaSelecionado();

            revisao.setDiasSemanaDefinidos(diaSemanaSelecionado);

            calcularRevisoes();
        }
    };

    /**
     * Only unchecks the chips; revisao.diasDefinidos keeps its values until
     * selecionandoPeriodoListener runs.
     */
    public void deselecionarPeriodos() {
        ckRevisao1dia.setChecked(false);
        ckRevisao3dias.setChecked(false);
        ckRevisao5dias.setChecked(false);
        ckRevisao7dias.setChecked(false);
        ckRevisao10dias.setChecked(false);
        ckRevisao14dias.setChecked(false);
        ckRevisao20dias.setChecked(false);
        ckRevisao28dias.setChecked(false);
        ckRevisao30dias.setChecked(false);
        ckRevisao60dias.setChecked(false);
        ckRevisao90dias.setChecked(false);
        ckRevisao120dias.setChecked(false);
    }

    /**
     * Only unchecks the weekday chips; neither revisao nor the label changes here.
     */
    public void deselecionarDiasSemanas() {
        ckRevisaoDomingo.setChecked(false);
        ckRevisaoSegunda.setChecked(false);
        ckRevisaoTerca.setChecked(false);
        ckRevisaoQuarta.setChecked(false);
        ckRevisaoQuinta.setChecked(false);
        ckRevisaoSexta.setChecked(false);
        ckRevisaoSabado.setChecked(false);
    }

    /**
     * Returns a list with the code of the first checked chip, from Domingo to Sabado, and shows
     * its name. If two are checked, the earlier weekday wins. If none is, the list is empty and
     * the label is left as it was.
     */
    public ArrayList<Integer> verificarDiaSemanaSelecionado() {
        ArrayList<Integer> diaSemanaSelecionado = new ArrayList<>();
        if (ckRevisaoDomingo.isChecked()) {
            tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_DOMINGO);
            diaSemanaSelecionado.add(0);
            return diaSemanaSelecionado;
        }
        if (ckRevisaoSegunda.isChecked()) {
            tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_SEGUNDA);
            diaSemanaSelecionado.add(1);
            return diaSemanaSelecionado;
        }
        if (ckRevisaoTerca.isChecked()) {
            tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_TERCA);
            diaSemanaSelecionado.add(2);
            return diaSemanaSelecionado;
        }
        if (ckRevisaoQuarta.isChecked()) {
            tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_QUARTA);
            diaSemanaSelecionado.add(3);
            return diaSemanaSelecionado;
        }
        if (ckRevisaoQuinta.isChecked()) {
            tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_QUINTA);
            diaSemanaSelecionado.add(4);
            return diaSemanaSelecionado;
        }
        if (ckRevisaoSexta.isChecked()) {
            tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_SEXTA);
            diaSemanaSelecionado.add(5);
            return diaSemanaSelecionado;
        }
        if (ckRevisaoSabado.isChecked()) {
            tvDiaSemanaSelecionado.setText(AprovadoConfiguracao.getInstance().DIA_SEMANA_SABADO);
            diaSemanaSelecionado.add(6);
        }
        return diaSemanaSelecionado;
    }

    /**
     * Uses the first element only; a null or empty list gives 0.
     */
    public int buscarDiaSemanaSelecionado(ArrayList<Integer> diaSemanaDefinido) {
        if (diaSemanaDefinido != null && diaSemanaDefinido.size() > 0) return diaSemanaDefinido.get(0);
        return 0;
    }

    /**
     * Rebuilds the schedule from revisao and replaces both revisao's list and the ListView
     * adapter. Each date starts from a new DataCalendario built from the activity's milliseconds,
     * so adding days works on that copy rather than on dataAtividade.
     */
    public void calcularRevisoes() {
        ArrayList<RevisaoAgendadaData> revisoesAgendadas = new ArrayList<>();
        RevisaoAgendadaData revisaoAgendadaData;
        DataCalendario dataRevisaoCalculada;

        DataCalendario dataAtividade = revisao.getDataAtividade();
        // Without an activity date nothing is computed, and the previous list and adapter stay in
        // place.
        if (revisao.getDataAtividade() == null) return;

        // Example: activity date D with diasDefinidos [1, 7, 30] gives D+1, D+7 and D+30, numbered
        // 1, 2 and 3. An empty list gives an empty schedule.
        if (revisao.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)) {
            for (int i = 0; i < revisao.getDiasDefinidos().size(); i++) {
                Integer diasPeriodo = revisao.getDiasDefinidos().get(i);
                dataRevisaoCalculada = new DataCalendario(dataAtividade.getTimeInMillis());
                dataRevisaoCalculada = dataRevisaoCalculada.addDays(diasPeriodo);

                revisaoAgendadaData = new RevisaoAgendadaData(dataRevisaoCalculada, diasPeriodo, i+1, revisao.getTipoRevisao(), AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE, activity);
                revisoesAgendadas.add(revisaoAgendadaData);
            }
        } else {
            // Weekly mode starts from the day after the activity, so an activity that falls on the
            // chosen weekday gets its first review a week later.
            dataRevisaoCalculada = new DataCalendario(dataAtividade.getTimeInMillis());
            dataRevisaoCalculada = dataRevisaoCalculada.addDays(1);

            // Weekday code from the stored list, compared in the loop below with
            // DataCalendario.getDay.
            int diaQueDeveSerRevisado = buscarDiaSemanaSelecionado(revisao.getDiasSemanaDefinidos());
            boolean diaSemanaAdicionado = false;

            // avança dia a dia até cair no dia da semana escolhido
            while (!diaSemanaAdicionado) {
                if (dataRevisaoCalculada.getDay() == diaQueDeveSerRevisado) {
                    diaSemanaAdicionado = true;
                } else {
                    dataRevisaoCalculada = dataRevisaoCalculada.addDays(1);
                }
            }

            // In weekly mode the second argument carries the weekday code, where periodic mode
            // passes the day count.
            revisaoAgendadaData = new RevisaoAgendadaData(dataRevisaoCalculada, diaQueDeveSerRevisado, 1, revisao.getTipoRevisao(), AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE, activity);
            revisoesAgendadas.add(revisaoAgendadaData);

            if (revisao.getQuantidadeRevisaoSemana() > 1) {

                // Example: interval 2 and quantity 3 give steps of 14 days, so the first date F is
                // followed by F+14 and F+28, numbered 1, 2 and 3.
                int quantidadeDiasIntervalo = 7 * revisao.getIntervaloSemana();

                for (int i = 1; i < revisao.getQuantidadeRevisaoSemana(); i++) {

                    // Each step builds on the previous date rather than on the first one.
                    dataRevisaoCalculada = new DataCalendario(dataRevisaoCalculada.getTimeInMillis()).addDays(quantidadeDiasIntervalo);
                    revisaoAgendadaData = new RevisaoAgendadaData(dataRevisaoCalculada, diaQueDeveSerRevisado, i+1, revisao.getTipoRevisao(), AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE, activity);
                    revisoesAgendadas.add(revisaoAgendadaData);
                }
            }
        }
        // The same list object is stored on revisao and shown by the adapter.
        revisao.setRevisoesAgendadas(revisoesAgendadas);

        RevisaoAgendadaAdapter adapter = new RevisaoAgendadaAdapter(revisoesAgendadas, activity);
        lvRevisoesAgendadas.setAdapter(adapter);

        // Runs after setAdapter so it works with the new rows.
        UtilitarioAplicacao.ajustaAlturaListView(lvRevisoesAgendadas);
    }
}

/*
 * Shows how much was studied in a fixed seven-day window ending today, as a bar chart with one bar
 * per day, seven day buttons, the total for the current selection and the total for a matching
 * earlier period. The constructors inflate the layout and wire the buttons. Callers pass the
 * activity through setActivity and then call carregarAtividades. Each load runs an AsyncTask that
 * fetches per-day totals in the background, then rebuilds the bars, button labels, totals and
 * earlier-period filter on the UI thread. The field diaSelecionado is shared by all of this: 1 to
 * 7 picks one day, 0 means the whole week.
 */
package com.velreno.aprovado.controllers.extras.inicio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.holographlibrary.Bar;
import com.holographlibrary.BarRoundedGraph;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.RadioButtonDuplaLinhaView;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ListaFiltro;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Compound view whose content comes from R.layout.ultimos_7_dias, so every child lookup below
 * depends on the ids in that layout.
 */
public class Ultimos7Dias extends RelativeLayout {

    private View vwTela;

    private TextView link7diasVertudo;

    private TextView tvPeriodoAnteriorTitulo;

    private RelativeLayout rlGrafico;
    private RelativeLayout rvSemAtividadeRecente;

    private BarRoundedGraph graficoAtividades;
    private TextView tvDuracaoPeriodoAnterior;
    private TextView tvDuracaoTotal;
    private RadioButtonDuplaLinhaView rbDia1;
    private RadioButtonDuplaLinhaView rbDia2;
    private RadioButtonDuplaLinhaView rbDia3;
    private RadioButtonDuplaLinhaView rbDia4;
    private RadioButtonDuplaLinhaView rbDia5;
    private RadioButtonDuplaLinhaView rbDia6;
    private RadioButtonDuplaLinhaView rbDia7;
    private FragmentActivity activity;
    private Context context;
    private ArrayList<Bar> graficoAtividadesValores;
    /**
     * Window queried for the chart; it is set only in init, so it stays anchored to the day the
     * view was created.
     */
    private ListaFiltro filtro;
    /**
     * Rebuilt on every load and used only for the earlier-period total.
     */
    private ListaFiltro filtroAnterior;

    public Ultimos7Dias(Context context) {
        super(context);

        this.context = context;

        init();
    }

    public Ultimos7Dias(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init();
    }

    public Ultimos7Dias(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        init();
    }

    /**
     * 1 to 7 is a position in the window, with 1 the oldest day and 7 today. 0 means the whole
     * week. It starts at 7, so the first load highlights today.
     */
    private int diaSelecionado;

    private void init() {

        vwTela = inflate(context, R.layout.ultimos_7_dias, this);

        filtro = new ListaFiltro();
        // The end of today and the start of the day six days earlier give seven calendar days,
        // inclusive.
        filtro.setDataFinal(new DataCalendario(Calendar.getInstance()).fim());
        filtro.setDataInicio(new DataCalendario(filtro.getDataFinal().addDays(-6).inicio()));

        link7diasVertudo = vwTela.findViewById(R.id.link7diasVertudo);

        rlGrafico = vwTela.findViewById(R.id.rlGrafico);
        rvSemAtividadeRecente = findViewById(R.id.rvSemAtividadeRecente);

        graficoAtividades = vwTela.findViewById(R.id.graficoAtividades);
        // Bar width comes from a dimension resource, so it can change per screen configuration
        // without code changes.
        graficoAtividades.setBarWith(context.getResources().getDimensionPixelOffset(R.dimen.barra_ultimos_7_dias_width));

        rbDia1 = vwTela.findViewById(R.id.rbDia1);
        rbDia2 = vwTela.findViewById(R.id.rbDia2);
        rbDia3 = vwTela.findViewById(R.id.rbDia3);
        rbDia4 = vwTela.findViewById(R.id.rbDia4);
        rbDia5 = vwTela.findViewById(R.id.rbDia5);
        rbDia6 = vwTela.findViewById(R.id.rbDia6);
        rbDia7 = vwTela.findViewById(R.id.rbDia7);
        diaSelecionado = 7;

        rbDia1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarDia(1);
            }
        });
        rbDia2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarDia(2);
            }
        });
        rbDia3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarDia(3);
            }
        });
        rbDia4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarDia(4);
            }
        });
        rbDia5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarDia(5);
            }
        });
        rbDia6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarDia(6);
            }
        });
        rbDia7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarDia(7);
            }
        });

        tvPeriodoAnteriorTitulo = vwTela.findViewById(R.id.tvPeriodoAnteriorTitulo);
        tvDuracaoPeriodoAnterior = vwTela.findViewById(R.id.tvDuracaoPeriodoAnterior);
        tvDuracaoTotal = vwTela.findViewById(R.id.tvDuracaoTotal);

        // Passing 0 always lands on the whole-week view. When 0 is already selected, the toggle in
        // selecionarDia keeps it at 0.
        link7diasVertudo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selecionarDia(0);
            }
        });
    }

    /**
     * Tapping the selected day again clears the selection back to 0, the whole-week view. For
     * example, 3 then 3 gives 0, and 3 then 5 gives 5. Every button is cleared before at most one
     * is marked, then the data is reloaded.
     */
    private void selecionarDia(int dia) {

        if (diaSelecionado == dia) {
            diaSelecionado = 0;
        } else {
            diaSelecionado = dia;
        }

        rbDia1.selecionar(false);
        rbDia2.selecionar(false);
        rbDia3.selecionar(false);
        rbDia4.selecionar(false);
        rbDia5.selecionar(false);
        rbDia6.selecionar(false);
        rbDia7.selecionar(false);

        switch (diaSelecionado) {
            case 1:
                rbDia1.selecionar(true);
                break;
            case 2:
                rbDia2.selecionar(true);
                break;
            case 3:
                rbDia3.selecionar(true);
                break;
            case 4:
                rbDia4.selecionar(true);
                break;
            case 5:
                rbDia5.selecionar(true);
                break;
            case 6:
                rbDia6.selecionar(true);
                break;
            case 7:
                rbDia7.selecionar(true);
                break;
        }

        carregarAtividades();
    }

    /**
     * Labels come from the loaded data, so the buttons are only named after the first load
     * finishes. Values outside 1 to 7 are ignored.
     */
    private void setNomeBotaoDia(int dia, String titulo, String titulo2) {
        switch (dia) {
            case 1:
                rbDia1.setTitulo(titulo);
                rbDia1.setSubTitulo(titulo2);
                break;
            case 2:
                rbDia2.setTitulo(titulo);
                rbDia2.setSubTitulo(titulo2);
                break;
            case 3:
                rbDia3.setTitulo(titulo);
                rbDia3.setSubTitulo(titulo2);
                break;
            case 4:
                rbDia4.setTitulo(titulo);
                rbDia4.setSubTitulo(titulo2);
                break;
            case 5:
                rbDia5.setTitulo(titulo);
                rbDia5.setSubTitulo(titulo2);
                break;
            case 6:
                rbDia6.setTitulo(titulo);
                rbDia6.setSubTitulo(titulo2);
                break;
            case 7:
                rbDia7.setTitulo(titulo);
                rbDia7.setSubTitulo(titulo2);
                break;

        }
    }

    /**
     * Must be called before carregarAtividades, because onPostExecute skips every UI update when
     * activity is null.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Holds the last toast from a bar tap, so the next tap can cancel it instead of queuing behind
     * it.
     */
    public Toast msgItemGrafico;

    public void carregarAtividades() {
        // Each call starts a new task that captures the current selection.
        new CarregarAtividadesTask(diaSelecionado).execute(true);
    }

    private class CarregarAtividadesTask extends AsyncTask<Boolean, Integer, ArrayList<AcompanhamentoItem>> {
        long duracaoTotal = 0;
        /**
         * A copy of the selection taken at creation, so a tap during loading does not change which
         * bar this run highlights.
         */
        int diaSelecionado;

        public CarregarAtividadesTask(int diaSelecionado) {
            super();
            this.diaSelecionado = diaSelecionado;
        }

        @Override
        protected ArrayList<AcompanhamentoItem> doInBackground(Boolean... params) {
            // Reset here and accumulated in onPostExecute, so each run's total starts from zero.
            this.duracaoTotal = 0;

            AtividadeBus bus = new AtividadeBus(activity);
            ArrayList<AcompanhamentoItem> lista = bus.ListarTotalPeriodo(filtro, false);

            return lista;
        }

        @Override
        protected void onPostExecute(final ArrayList<AcompanhamentoItem> lista) {
            if (activity != null) {
                final ArrayList<Bar> graficoAtividadesValores = new ArrayList<Bar>();
                AcompanhamentoTempoEstudoItem acompanhamentoTempoEstudoItem;
                filtroAnterior = new ListaFiltro();

                if (lista != null && lista.size() > 0) {

                    for (int itemDia = 0; itemDia < lista.size(); itemDia++) {
                        // The cast requires every list item to be an
                        // AcompanhamentoTempoEstudoItem; any other subtype throws
                        // ClassCastException.
                        acompanhamentoTempoEstudoItem = (AcompanhamentoTempoEstudoItem) lista.get(itemDia);
                        if (acompanhamentoTempoEstudoItem != null) {
                            Bar bar = new Bar();

                            // Day n maps to list index n - 1. The highlighted day's own value
                            // replaces the total text, and its earlier-period filter covers one
                            // day. For example, with day 3 the date is today minus 4, so the
                            // filter uses today plus (3 - 14) = today minus 11.
                            if (itemDia == diaSelecionado - 1) {
                                bar.setColor(getContext().getResources().getColor(R.color.inicioBarraDestaque));
                                tvDuracaoTotal.setText(new Duracao(acompanhamentoTempoEstudoItem.getValor()).toStringHMS());
                                // same weekday as the selected one, one week earlier
                                filtroAnterior.setDataFinal(new DataCalendario(Calendar.getInstance()).addDays(diaSelecionado - 14).fim());
                                filtroAnterior.setDataInicio(new DataCalendario(filtroAnterior.getDataFinal().inicio()));
                            } else if (itemDia % 2 != 0)
                                bar.setColor(getContext().getResources().getColor(R.color.inicioBarraClara));
                            else
                                bar.setColor(getContext().getResources().getColor(R.color.inicioBarraEscura));

                            bar.setName(acompanhamentoTempoEstudoItem.getTituloAlternativo());
                            bar.setValue(acompanhamentoTempoEstudoItem.getValor());
                            bar.setValueString(acompanhamentoTempoEstudoItem.getTitulo());

                            // Buttons are numbered from 1 while list indexes start at 0, so the
                            // item at index 0 names rbDia1.
                            setNomeBotaoDia(itemDia + 1, acompanhamentoTempoEstudoItem.getTituloCurto(), acompanhamentoTempoEstudoItem.getTituloAlternativo());

                            // Summed over all drawn bars, whichever day is selected. It drives
                            // both the empty-state choice and the whole-week total.
                            duracaoTotal += acompanhamentoTempoEstudoItem.getValor();

                            graficoAtividadesValores.add(bar);
                        }
                    }
                }

                // A null or empty list, or one whose values are all zero, leaves the total at 0
                // and shows the empty-state panel instead of the chart.
                if (duracaoTotal > 0) {
                    rlGrafico.setVisibility(View.VISIBLE);
                    rvSemAtividadeRecente.setVisibility(View.GONE);
                } else {
                    rlGrafico.setVisibility(View.GONE);
                    rvSemAtividadeRecente.setVisibility(View.VISIBLE);
                }

                // In the whole-week view the earlier period is the seven days just before the
                // window. Its end is today minus 7, and its start is six days before that, which
                // is today minus 13.
                if (diaSelecionado == 0) {
                    tvDuracaoTotal.setText(new Duracao(duracaoTotal).toStringHMS());
                    tvPeriodoAnteriorTitulo.setText(activity.getString(R.string.campo_periodo_anterior));
                    filtroAnterior.setDataFinal(new DataCalendario(Calendar.getInstance()).addDays(-7).fim());
                    filtroAnterior.setDataInicio(new DataCalendario(filtroAnterior.getDataFinal().addDays(-6).inicio()));
                } else {
                    String[] dias = context.getResources().getStringArray(R.array.campo_dias_semanas_anterior);
                    // The earlier day's weekday number minus one is used as an index into the
                    // weekday-name array. An index past the end falls back to the generic
                    // earlier-period label.
                    int dia = filtroAnterior.getDataInicio().obterDiaSemana() - 1;
                    String textoPeriodoAnterior = ((dias.length > dia) ? dias[dia] : activity.getString(R.string.campo_periodo_anterior)) + ":";
                    tvPeriodoAnteriorTitulo.setText(UtilitarioAplicacao.formatarPrimeiraLetraMaiscula(textoPeriodoAnterior));
                }

                AtividadeBus bus = new AtividadeBus(activity);
                // Runs in onPostExecute, so this query executes on the UI thread, after
                // filtroAnterior has been set by one of the branches above.
                Duracao duracao = bus.ObterDuracaoTotalPeriodo(filtroAnterior);
                tvDuracaoPeriodoAnterior.setText(duracao.toStringHMS());
                graficoAtividades.setShowBarText(false);
                graficoAtividades.setColorAxis(getResources().getColor(R.color.textoCor));
                graficoAtividades.setBars(graficoAtividadesValores);
                graficoAtividades.setOnBarClickedListener(new BarRoundedGraph.OnBarClickedListener() {
                    @Override
                    public void onClick(int index) {
                        // The listener closes over this run's bar list, so indexes match the bars
                        // drawn by this load.
                        Bar item = (Bar) graficoAtividadesValores.get(index);
                        if (item != null) {
                            if (msgItemGrafico != null)
                                msgItemGrafico.cancel();
                            long mil = (long) item.getValue();
                            // Zero-valued days show a fixed text instead of a formatted duration.
                            if (mil > 0) {
                                msgItemGrafico = Toast.makeText(activity, item.getValueString() + " - " + Duracao.formatarDuracaoParaHMS(mil), Toast.LENGTH_SHORT);
                                msgItemGrafico.show();
                            } else {
                                msgItemGrafico = Toast.makeText(activity, item.getValueString() + " - " + activity.getString(R.string.atividade_sem_duracao), Toast.LENGTH_SHORT);
                                msgItemGrafico.show();
                            }
                        }
                    }
                });
            }
        }
    }
}

/*
 * Lets the user say how much study time is available for a suggested plan, entered per weekday, as
 * a weekly total or as a monthly total, and keeps the other totals derived from whichever mode is
 * active. The Planejamento is taken from the application singleton (or created empty) and every
 * handler edits that one object. The radio buttons change the mode string, then definirHorasPor
 * switches visible widgets and carregarHorasDisponiveis recomputes and displays the totals. Picked
 * durations come back through onActivityResult, keyed by the DIALOG_HORA_* request codes, and
 * Avançar hands the object back to the singleton before opening the subject screen.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.TituloHoraItemView;
import com.velreno.aprovado.models.business.PlanejamentoBus;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Planejamento;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity relacionada a pagina de tempo do planejamento de sugestao
 */
public class PlanejamentoSugestaoTempo extends ActivityBase implements DialogInterface.OnClickListener {
    /**
     * Fallback request code used by onClick when the activity intent carries no positive
     * DIALOG_ATIVA extra; onClick resets it to -1 after each click, so it never carries over to
     * the next dialog.
     */
    private int dialogAtiva;

    /**
     * Request codes for the duration dialogs, one per weekday plus weekly and monthly totals. Each
     * value must stay distinct because onActivityResult picks the field to update only by this
     * code; the same codes are passed to the day rows and put into the picker bundle as
     * DIALOG_ATIVA.
     */
    public static final int DIALOG_HORA_DOMINGO = 111;
    public static final int DIALOG_HORA_SEGUNDA = 112;
    public static final int DIALOG_HORA_TERCA = 113;
    public static final int DIALOG_HORA_QUARTA = 114;
    public static final int DIALOG_HORA_QUINTA = 115;
    public static final int DIALOG_HORA_SEXTA = 116;
    public static final int DIALOG_HORA_SABADO = 117;
    public static final int DIALOG_HORA_SEMANAL = 118;
    public static final int DIALOG_HORA_MENSAL = 119;

    private RadioButton rbDefHorasPorDia;
    private RadioButton rbDefHorasPorSemana;
    private RadioButton rbDefHorasPorMes;
    private TextView lblTotalHorasSemanais;
    private TextView lblTotalHorasMensais;
    private TextView lblTotalHorasSemanaisCalculadas;
    private TextView lblTotalHorasMensaisCalculadas;
    private Button btnHorasDisponiveis;
    private LinearLayout lyHorasDiarias;
    private TituloHoraItemView btnHorasDispDomingo;
    private TituloHoraItemView btnHorasDispSegunda;
    private TituloHoraItemView btnHorasDispTerca;
    private TituloHoraItemView btnHorasDispQuarta;
    private TituloHoraItemView btnHorasDispQuinta;
    private TituloHoraItemView btnHorasDispSexta;
    private TituloHoraItemView btnHorasDispSabado;
    private Button btnAvancar;

    /**
     * The plan being built; after onCreate it is never null and every method reads and writes this
     * single instance.
     */
    Planejamento planejamento = null;
    PlanejamentoBus planejamentoBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planejamento_sugestao_tempo);

        // Home-as-up is enabled so the toolbar arrow reaches onOptionsItemSelected, where it asks
        // for confirmation instead of simply closing.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setElevation(0);
        this.getSupportActionBar().setTitle(getString(R.string.planejamento_sugestao_titulo));

        // Aplica a margem da area de conteudo
        aplicarMargemEdge(findViewById(R.id.raizPagina));

        rbDefHorasPorDia = findViewById(R.id.rbDefHorasPorDia);
        rbDefHorasPorSemana = findViewById(R.id.rbDefHorasPorSemana);
        rbDefHorasPorMes = findViewById(R.id.rbDefHorasPorMes);
        lblTotalHorasSemanais = findViewById(R.id.lblTotalHorasSemanais);
        lblTotalHorasMensais = findViewById(R.id.lblTotalHorasMensais);
        lblTotalHorasSemanaisCalculadas = findViewById(R.id.lblTotalHorasSemanaisCalculadas);
        lblTotalHorasMensaisCalculadas = findViewById(R.id.lblTotalHorasMensaisCalculadas);
        btnHorasDisponiveis = findViewById(R.id.btnHorasDisponiveis);
        lyHorasDiarias = findViewById(R.id.lyHorasDiarias);
        btnHorasDispDomingo = findViewById(R.id.btnHorasDispDomingo);
        btnHorasDispSegunda = findViewById(R.id.btnHorasDispSegunda);
        btnHorasDispTerca = findViewById(R.id.btnHorasDispTerca);
        btnHorasDispQuarta = findViewById(R.id.btnHorasDispQuarta);
        btnHorasDispQuinta = findViewById(R.id.btnHorasDispQuinta);
        btnHorasDispSexta = findViewById(R.id.btnHorasDispSexta);
        btnHorasDispSabado = findViewById(R.id.btnHorasDispSabado);
        btnAvancar = findViewById(R.id.btnAvancar);

        // Insere o label das condicoes de horas
        lblTotalHorasSemanais.setText(getString(R.string.planejamento_sugestao_total_horas_semanais) + " " + getString(R.string.campo_horas_abreviado));
        // Both static labels get the hours abbreviation appended, since the picker button beside
        // them shows only the H:M value.
        lblTotalHorasMensais.setText(getString(R.string.planejamento_sugestao_total_horas_mensais) + " " + getString(R.string.campo_horas_abreviado));

        planejamentoBus = new PlanejamentoBus(this);

        // Tenta desabilitar a animacao do botao
        try {
            // Removes the button's state animation; any exception is swallowed so the screen still
            // opens, and only the press effect is affected.
            btnHorasDisponiveis.setStateListAnimator(null);
        } catch (Exception e) {}

        // Obtem o planejamento passado por parametro da tela anterior
        planejamento = AprovadoAplicacao.getInstance().getPlanejamentoSugestao();

        // Se nao tem o planejamento, entao, cria um.
        if (planejamento == null)
            planejamento = new Planejamento();

        // Restores the radio selection from the saved mode; a value other than "Semana", "Mes" or
        // "Dia" leaves all three unchecked and the visibility and total switches below then do
        // nothing either.
        switch (planejamento.getTipoHorasDisponiveis()) {
            case "Semana":
                rbDefHorasPorSemana.setChecked(true);
                break;
            case "Mes":
                rbDefHorasPorMes.setChecked(true);
                break;
            case "Dia":
                rbDefHorasPorDia.setChecked(true);
                break;
        }

        // Order matters: visibility is set for the mode first, then totals are computed, then the
        // weekday rows are filled from the plan's current per-day durations.
        definirHorasPor();
        carregarHorasDisponiveis();
        carregarDiaDasSemanas();

        // Evento do botao de horas disponiveis (horas mensais / semanais)
        btnHorasDisponiveis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the duration picker preloaded with the current total of the active mode;
                // the button is only visible in "Semana" and "Mes" mode, so the hour, minute and
                // DIALOG_ATIVA values are set in practice.
                DuracaoPickerFragment duracaoHoras = new DuracaoPickerFragment();
                Bundle bundle = new Bundle();
                if (planejamento.getTipoHorasDisponiveis().equals("Semana")) {
                    bundle.putInt("DuracaoHoraSelecionadaDuracaoPickerFragment", planejamento.getHorasTotaisDisponiveisPorSemana().getHora());
                    bundle.putInt("DuracaoMinutoSelecionadaDuracaoPickerFragment", planejamento.getHorasTotaisDisponiveisPorSemana().getMinuto());
                    bundle.putInt("DIALOG_ATIVA", PlanejamentoSugestaoTempo.DIALOG_HORA_SEMANAL);

                } else if (planejamento.getTipoHorasDisponiveis().equals("Mes")) {
                    bundle.putInt("DuracaoHoraSelecionadaDuracaoPickerFragment", planejamento.getHorasTotaisDisponiveisPorMes().getHora());
                    bundle.putInt("DuracaoMinutoSelecionadaDuracaoPickerFragment", planejamento.getHorasTotaisDisponiveisPorMes().getMinuto());
                    bundle.putInt("DIALOG_ATIVA", PlanejamentoSugestaoTempo.DIALOG_HORA_MENSAL);
                }
                // Seconds are forced to zero and hidden because totals are edited only in hours
                // and minutes.
                bundle.putInt("DuracaoSegundoSelecionadaDuracaoPickerFragment", 0);
                bundle.putBoolean("ExibirSegundoDuracaoPickerFragment", false);
                // Hour limit of 999 lets a monthly total go well past a single day, for example
                // 160 hours.
                bundle.putInt("HoraValorMaxDuracaoPickerFragment", 999);
                bundle.putString("TituloDuracaoPickerFragment", getString(R.string.planejamento_horas_disponiveis));
                duracaoHoras.setArguments(bundle);
                duracaoHoras.setCancelable(true);
                duracaoHoras.show(getSupportFragmentManager(), "duracaoPicker");
            }
        });

        // Evento do botao de horas por dia
        rbDefHorasPorDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each radio handler first changes the mode on the plan, then refreshes visibility
                // and recomputes totals; recomputing overwrites the derived total for the new
                // mode, so switching modes can replace a value the user entered earlier.
                planejamento.setTipoHorasDisponiveis("Dia");
                definirHorasPor();
                carregarHorasDisponiveis();
            }
        });

        // Evento do botao de horas por semana
        rbDefHorasPorSemana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                planejamento.setTipoHorasDisponiveis("Semana");
                definirHorasPor();
                carregarHorasDisponiveis();
            }
        });

        // Evento do botao de horas por mes
        rbDefHorasPorMes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                planejamento.setTipoHorasDisponiveis("Mes");
                definirHorasPor();
                carregarHorasDisponiveis();
            }
        });

        carregarHorasDisponiveis();

        // Evento do botao avancar
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advancing requires a non-null weekly total greater than zero milliseconds. This
                // covers every mode because the weekly total is always refreshed: summed from the
                // days in "Dia", typed in "Semana", and derived from the month in "Mes".
                if ((planejamento.getHorasTotaisDisponiveisPorSemana() != null) && (planejamento.getHorasTotaisDisponiveisPorSemana().getTotalEmMilisegundos() != 0)) {
                    // Pagina atual finaliza - Antes de finalizar, passa o planejamento por parametros para a proxima tela
                    AprovadoAplicacao.getInstance().setPlanejamentoSugestao(planejamento);
                    // finish only schedules this activity to close; the lines below still run and
                    // start the next screen.
                    finish();

                    // Prepara e inicia a sugestao do planejamento - Abre primeiro a tela de definição das matérias
                    Intent intent = new Intent(PlanejamentoSugestaoTempo.this, PlanejamentoSugestaoMateria.class);
                    startActivity(intent);
                } else {
                    // Without a usable weekly total the user only sees an informational dialog
                    // whose button just closes it; nothing on the plan changes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoSugestaoTempo.this, R.style.DialogMaterialTheme);
                    builder.setMessage(PlanejamentoSugestaoTempo.this.getString(R.string.mensagem_planejamento_tempo_disponivel_necessario_antes_avancar))
                            .setPositiveButton(R.string.botao_fechar, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }

    /**
     * Defini a visibilidade dos botoes (Por dia, Por semana ou Por mes)
     */
    private void definirHorasPor() {
        // Shows the widgets for the active mode. The directly edited total gets its static label
        // and picker button, while the other total shows as a calculated label. "Dia" shows the
        // seven day rows and both calculated labels.
        switch (planejamento.getTipoHorasDisponiveis()){
            case "Dia":
                lblTotalHorasSemanais.setVisibility(View.GONE);
                lblTotalHorasMensais.setVisibility(View.GONE);
                lblTotalHorasSemanaisCalculadas.setVisibility(View.VISIBLE);
                lblTotalHorasMensaisCalculadas.setVisibility(View.VISIBLE);
                btnHorasDisponiveis.setVisibility(View.GONE);
                lyHorasDiarias.setVisibility(View.VISIBLE);
                break;

            case "Semana":
                lblTotalHorasSemanais.setVisibility(View.VISIBLE);
                lblTotalHorasMensais.setVisibility(View.GONE);
                lblTotalHorasSemanaisCalculadas.setVisibility(View.GONE);
                lblTotalHorasMensaisCalculadas.setVisibility(View.VISIBLE);
                btnHorasDisponiveis.setVisibility(View.VISIBLE);
                lyHorasDiarias.setVisibility(View.GONE);
                break;

            case "Mes":
                lblTotalHorasSemanais.setVisibility(View.GONE);
                lblTotalHorasMensais.setVisibility(View.VISIBLE);
                lblTotalHorasSemanaisCalculadas.setVisibility(View.VISIBLE);
                lblTotalHorasMensaisCalculadas.setVisibility(View.GONE);
                btnHorasDisponiveis.setVisibility(View.VISIBLE);
                lyHorasDiarias.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Carrega o texto descritivo dos dias das semanas
     */
    private void carregarDiaDasSemanas() {
        // Each row receives the activity, the weekday label, the plan's current duration for that
        // day and the request code matching that day's case in onActivityResult.
        btnHorasDispDomingo.setTituloHora(this, getString(R.string.campo_dia_semana_domingo), planejamento.getHorasDomingo(), PlanejamentoSugestaoTempo.DIALOG_HORA_DOMINGO);
        btnHorasDispSegunda.setTituloHora(this, getString(R.string.campo_dia_semana_segunda), planejamento.getHorasSegunda(), PlanejamentoSugestaoTempo.DIALOG_HORA_SEGUNDA);
        btnHorasDispTerca.setTituloHora(this, getString(R.string.campo_dia_semana_terca), planejamento.getHorasTerca(), PlanejamentoSugestaoTempo.DIALOG_HORA_TERCA);
        btnHorasDispQuarta.setTituloHora(this, getString(R.string.campo_dia_semana_quarta), planejamento.getHorasQuarta(), PlanejamentoSugestaoTempo.DIALOG_HORA_QUARTA);
        btnHorasDispQuinta.setTituloHora(this, getString(R.string.campo_dia_semana_quinta), planejamento.getHorasQuinta(), PlanejamentoSugestaoTempo.DIALOG_HORA_QUINTA);
        btnHorasDispSexta.setTituloHora(this, getString(R.string.campo_dia_semana_sexta), planejamento.getHorasSexta(), PlanejamentoSugestaoTempo.DIALOG_HORA_SEXTA);
        btnHorasDispSabado.setTituloHora(this, getString(R.string.campo_dia_semana_sabado), planejamento.getHorasSabado(), PlanejamentoSugestaoTempo.DIALOG_HORA_SABADO);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own; only the base class behaviour applies.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tratamento do botao de Voltar
        switch (item.getItemId()) {
            // The toolbar up arrow is routed to the same confirmation as the device back button,
            // so both exits behave identically.
            case android.R.id.home:
                pedirConfirmacaoParaSairTela();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Exibi uma confirmacao para o usuario para a pagina ser finalizada.
     */
    private void pedirConfirmacaoParaSairTela() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlanejamentoSugestaoTempo.this, R.style.DialogMaterialTheme);
        // Not cancelable, so the dialog closes only through Sim or Não and the user must make an
        // explicit choice.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.mensagem_planejamento_perder_sugestao_planejamento))
                .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Descarta a sugestao do planejamento
                        AprovadoAplicacao.getInstance().setPlanejamentoSugestao(null);
                        finish();

                        // After discarding, the user returns to the plan create/edit screen rather
                        // than to whatever screen was underneath.
                        Intent intent = new Intent(PlanejamentoSugestaoTempo.this, PlanejamentoCadastrarEditar.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                    // Não only dismisses the dialog and keeps the user on this screen with the
                    // plan unchanged.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Evento acionado quando o usuario clica em Voltar do dispositivo
     */
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the device back button never closes the screen
        // without confirmation.
        pedirConfirmacaoParaSairTela();
    }

    @Override
    public void onStart() {
        // Both lifecycle overrides only delegate to the base class.
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code selects which duration to update; the result is read from the
        // "DuracaoSelecionadaDuracaoPickerFragment" extra of data, so data must be non-null when
        // the result is RESULT_OK.
        switch (requestCode) {
            case PlanejamentoSugestaoTempo.DIALOG_HORA_DOMINGO:
                // For a weekday the row's displayed time and the plan field are both updated.
                // Totals are then recalculated even when the result is a cancel, which leaves the
                // values unchanged but redraws the labels.
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    btnHorasDispDomingo.setHora(duracaoConsultado);
                    planejamento.setHorasDomingo(duracaoConsultado);
                }
                carregarHorasDisponiveis();
                break;
            case PlanejamentoSugestaoTempo.DIALOG_HORA_SEGUNDA:
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    btnHorasDispSegunda.setHora(duracaoConsultado);
                    planejamento.setHorasSegunda(duracaoConsultado);
                }
                carregarHorasDisponiveis();
                break;
            case PlanejamentoSugestaoTempo.DIALOG_HORA_TERCA:
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    btnHorasDispTerca.setHora(duracaoConsultado);
                    planejamento.setHorasTerca(duracaoConsultado);
                }
                carregarHorasDisponiveis();
                break;
            case PlanejamentoSugestaoTempo.DIALOG_HORA_QUARTA:
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    btnHorasDispQuarta.setHora(duracaoConsultado);
                    planejamento.setHorasQuarta(duracaoConsultado);
                }
                carregarHorasDisponiveis();
                break;
            case PlanejamentoSugestaoTempo.DIALOG_HORA_QUINTA:
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    btnHorasDispQuinta.setHora(duracaoConsultado);
                    planejamento.setHorasQuinta(duracaoConsultado);
                }
                carregarHorasDisponiveis();
                break;
            case PlanejamentoSugestaoTempo.DIALOG_HORA_SEXTA:
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    btnHorasDispSexta.setHora(duracaoConsultado);
                    planejamento.setHorasSexta(duracaoConsultado);
                }
                carregarHorasDisponiveis();
                break;
            case PlanejamentoSugestaoTempo.DIALOG_HORA_SABADO:
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    btnHorasDispSabado.setHora(duracaoConsultado);
                    planejamento.setHorasSabado(duracaoConsultado);
                }
                carregarHorasDisponiveis();
                break;
            case PlanejamentoSugestaoTempo.DIALOG_HORA_SEMANAL:
                // For the weekly and monthly totals, recalculation happens only on RESULT_OK,
                // since a cancel leaves nothing new to derive.
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    planejamento.setHorasTotaisDisponiveisPorSemana(duracaoConsultado);

                    carregarHorasDisponiveis();
                }
                break;
            case PlanejamentoSugestaoTempo.DIALOG_HORA_MENSAL:
                if (resultCode == Activity.RESULT_OK) {
                    Duracao duracaoConsultado = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
                    planejamento.setHorasTotaisDisponiveisPorMes(duracaoConsultado);
                    carregarHorasDisponiveis();
                }
                break;
        }
    }

    /**
     * Recarrega os botoes e labels das horas disponiveis
     */
    private void carregarHorasDisponiveis() {
        // Recomputes the weekly and monthly totals for the active mode, writes both back onto the
        // plan and refreshes the labels. A mode string outside the three cases changes nothing.
        double qtdTempoMilisegundo;
        Duracao horaDisponivelTotalPorSemana;
        Duracao horaDisponivelTotalPorMes;

        switch (planejamento.getTipoHorasDisponiveis()){
            case "Dia":
                // In "Dia" mode the weekly total comes from the plan's per-day values; if it is
                // null the month becomes an empty Duracao and the week is replaced by one too, so
                // the labels below never call toStringHM on null.
                horaDisponivelTotalPorSemana = planejamento.obterHorasTotaisDiaSemana();
                horaDisponivelTotalPorMes = new Duracao();

                if (horaDisponivelTotalPorSemana != null) {
                    qtdTempoMilisegundo = horaDisponivelTotalPorSemana.getTotalEmMilisegundos();
                    // The monthly figure is the weekly milliseconds times QUANTIDADE_SEMANAS,
                    // rounded to a whole millisecond; with a factor of 4, for example, 10 hours
                    // (36,000,000 ms) would give 144,000,000 ms, or 40 hours.
                    qtdTempoMilisegundo = Math.round(qtdTempoMilisegundo * AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS);
                    horaDisponivelTotalPorMes = new Duracao((long) qtdTempoMilisegundo);
                } else {
                    horaDisponivelTotalPorSemana = new Duracao();
                }

                // Both totals on the plan are overwritten here, so in "Dia" mode any weekly or
                // monthly value typed earlier is replaced by the day-based figures.
                planejamento.setHorasTotaisDisponiveisPorMes(horaDisponivelTotalPorMes);
                planejamento.setHorasTotaisDisponiveisPorSemana(horaDisponivelTotalPorSemana);
                lblTotalHorasSemanaisCalculadas.setText(getString(R.string.planejamento_sugestao_total_horas_semanais) + " " + horaDisponivelTotalPorSemana.toStringHM());
                lblTotalHorasMensaisCalculadas.setText(getString(R.string.planejamento_sugestao_media_horas_mensais) + " " + horaDisponivelTotalPorMes.toStringHM());
                break;

            case "Semana":
                // The monthly value starts as an empty Duracao so it is zero when no weekly total
                // exists.
                horaDisponivelTotalPorMes = new Duracao();

                // Se tem horario semanal definido, calcula o horario mensal
                if (planejamento.getHorasTotaisDisponiveisPorSemana() != null) {
                    qtdTempoMilisegundo = planejamento.getHorasTotaisDisponiveisPorSemana().getTotalEmMilisegundos();
                    qtdTempoMilisegundo = Math.round(qtdTempoMilisegundo * AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS);
                    horaDisponivelTotalPorMes = new Duracao((long) qtdTempoMilisegundo);
                } else {
                    // A missing weekly total is replaced by an empty Duracao so the label and
                    // button updates below do not hit null.
                    planejamento.setHorasTotaisDisponiveisPorSemana(new Duracao());
                }

                // Atualiza os labels e textos dos botoes com os totais
                planejamento.setHorasTotaisDisponiveisPorMes(horaDisponivelTotalPorMes);
                // This calculated weekly label is hidden in "Semana" mode but is still kept up to
                // date.
                lblTotalHorasSemanaisCalculadas.setText(getString(R.string.planejamento_sugestao_total_horas_semanais) + " " + planejamento.getHorasTotaisDisponiveisPorSemana().toStringHM());
                lblTotalHorasMensaisCalculadas.setText(getString(R.string.planejamento_sugestao_media_horas_mensais) + " " + horaDisponivelTotalPorMes.toStringHM());
                // The picker button shows the total the user edits directly, here the weekly one.
                btnHorasDisponiveis.setText(planejamento.getHorasTotaisDisponiveisPorSemana().toStringHM());
                break;

            case "Mes":
                horaDisponivelTotalPorSemana = new Duracao();

                // Se tem horario mensal definido, calcula o horario semanal
                if (planejamento.getHorasTotaisDisponiveisPorMes() != null) {
                    qtdTempoMilisegundo = planejamento.getHorasTotaisDisponiveisPorMes().getTotalEmMilisegundos();
                    // The inverse of the weekly case: the monthly milliseconds are divided by
                    // QUANTIDADE_SEMANAS and rounded; with a factor of 4, for example, 40 hours
                    // (144,000,000 ms) would give 36,000,000 ms, or 10 hours per week.
                    qtdTempoMilisegundo = Math.round(qtdTempoMilisegundo / AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS);
                    horaDisponivelTotalPorSemana = new Duracao((long) qtdTempoMilisegundo);
                } else {
                    // A missing monthly total is replaced by an empty Duracao so the label and
                    // button updates below do not hit null.
                    planejamento.setHorasTotaisDisponiveisPorMes(new Duracao());
                }

                // Atualiza os labels e textos dos botoes com os totais
                planejamento.setHorasTotaisDisponiveisPorSemana(horaDisponivelTotalPorSemana);
                // In "Mes" mode the monthly value is labelled as a total and the weekly one as an
                // average, the reverse of the "Semana" wording.
                lblTotalHorasMensaisCalculadas.setText(getString(R.string.planejamento_sugestao_total_horas_mensais) + " " + planejamento.getHorasTotaisDisponiveisPorMes().toStringHM());
                lblTotalHorasSemanaisCalculadas.setText(getString(R.string.planejamento_sugestao_media_horas_semanais) + " " + horaDisponivelTotalPorSemana.toStringHM());
                btnHorasDisponiveis.setText(planejamento.getHorasTotaisDisponiveisPorMes().toStringHM());
                break;
        }
    }

    /**
     * Evento de clique dos botoes do dialogo
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Chooses the request code that a dialog button reports. A positive DIALOG_ATIVA extra on
        // the activity intent wins; getIntExtra returns 0 when the extra is absent, and then the
        // dialogAtiva field is used.
        int dialogAtiva2 = -1;

        if (getIntent() != null) {
            dialogAtiva2 = getIntent().getIntExtra("DIALOG_ATIVA", 0);
        }

        switch (which) {
            // Button clicks are turned into onActivityResult calls, with the activity's own intent
            // passed as the data. A positive click therefore needs the chosen duration already
            // stored on that intent under the extra key that onActivityResult reads.
            case DialogInterface.BUTTON_POSITIVE:
                if (dialogAtiva2 > 0) {
                    onActivityResult(dialogAtiva2, Activity.RESULT_OK, getIntent());
                } else {
                    onActivityResult(dialogAtiva, Activity.RESULT_OK, getIntent());
                }
                break;

            // A which value of 0 is treated as a cancel; any other button value reaches neither
            // branch and only resets the field.
            case 0:
                if (dialogAtiva2 > 0) {
                    onActivityResult(dialogAtiva2, Activity.RESULT_CANCELED, getIntent());
                } else {
                    onActivityResult(dialogAtiva, Activity.RESULT_CANCELED, getIntent());
                }
                break;
        }
        // Reset after every click so a stale code cannot be reused by a later dialog.
        dialogAtiva = -1;
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class.
        super.onDestroy();
    }

    /**
     * Evento executado quando o usuario e deslogado da aplicacao.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event) {
        // Chama a tratativa para carregar a tela de usuario deslogado
        this.finish();
        // finish is called first but takes effect later, so the activity is still a valid context
        // when it is passed here to load the logged-out screen.
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

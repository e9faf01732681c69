/*
 * Lets the user start a timed study activity, record a manual one, or edit a saved one, holding
 * every choice in the single `atividade` object. An `Atividade` passed in the intent means edit
 * mode; without one, a fresh activity starts in timer mode. Before almost every action,
 * `VerificarCadastroMateriaNova` turns the subject and topic text into entities, creating unsaved
 * ones with id 0 when no name matches. Picker dialogs report through `onClick(DialogInterface,
 * int)`, which routes to `onActivityResult` using `dialogAtiva`. Saving runs `salvarAtividade`
 * then `salvarAtividadeContinuacao`, and starting hands the activity to `AprovadoAplicacao` as the
 * active one.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.AtividadeListagemSimplesAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.MensagemListener;
import com.velreno.aprovado.controllers.extras.RevisaoAgendamentoView;
import com.velreno.aprovado.controllers.extras.TituloExpandableView;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoAutoComplete;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamento;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamentoItem;
import com.velreno.aprovado.models.entities.AlarmeDuracao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ItemFilterDropdown;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.TipoEstudo;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioRodapeEvent;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoAtualizarDadosListener;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the button listener for the picker dialogs it opens, so their OK and cancel presses come
 * back here and are turned into `onActivityResult` calls that use the request code held in
 * `dialogAtiva`.
 */
public class AtividadeCadastrarEditarIniciar extends ActivityBase implements DialogInterface.OnClickListener {


    /*
        1 - data início
        2 - hora início
        3 - duração
        4 - hora alarme
    */
    private int dialogAtiva;
    private LinearLayout lnRodapeAnuncio;
    private AtividadeListagemSimplesAdapter adapterUltimasAtividades;
    private TextView lknPacRevisaoSaibaMais;
    private RelativeLayout rvDisponivelPacRevisao;
    private ScrollView abaConteudo;
    private TextView tvNovaMateria, tvNovoConteudo, tvSemUltimasAtividades;
    /**
     * The activity being created, started or edited. `onCreate` always leaves it non-null, and
     * every listener below reads from it and writes into it.
     */
    private Atividade atividade;
    private ImageView imgBlockTipoEstudo;
    private View vwPacPremiumRegExercicio, espacamentoItemAnuncio;
    private LinearLayout lyUltimasAtividades, btnAlarmePermissao;
    private RecyclerView listaUltimasAtividades;
    private TituloExpandableView vwUltimasAtividades;
    private LinearLayout atividadeCronometro;
    private RelativeLayout atividadeManual;
    private Button btnDataInicio;
    private Button btnHoraInicio;
    private Button btnIniciar;
    private Button btnSalvar;
    private Button btnDuracao;
    private Button btnAlarmeHorario;
    private Spinner spAlarmeDuracao, spTipoEstudo;
    private AutoCompleteTextView acMateria;
    private AutoCompleteTextView acConteudo;
    private EditText txtExercicioQuantidade;
    private EditText txtExercicioAcerto;
    private EditText etAnotacoes;
    private RadioButton rbCronometro;
    private RadioButton rbManual;
    private RelativeLayout rlRevisao;
    private Switch swAgendarRevisao;
    private RevisaoAgendamentoView vwRevisaoAgendamento;
    private RadioButton rbAlarmeHorario;
    private RadioButton rbAlarmeDuracao;
    private RadioButton rbAlarmeNenhum;
    /**
     * Start date and time behind the date and hour buttons. The pickers change it in place, and it
     * is copied into `atividade` as a `DataCalendario` on each change and again on save.
     */
    private Calendar dataInicio;
    /**
     * Alarm time of day picked by the user. It stays null until a time is confirmed and goes back
     * to null when the picker is cleared, so the alarm picker opens without preset values while it
     * is null.
     */
    private Calendar alarmeData;
    /**
     * Subjects loaded once in `onCreate`. Typed text is matched against their names, and
     * `onResume` updates the list in place when another screen hands back a subject.
     */
    private ArrayList<Materia> materias;
    private AlarmePermissoesDialog dlAlarmePermissao;
    private TextView tvAlarmeBomFuncionamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `onCreate` binds the views, picks new or edit mode from the intent extra, and then
        // installs the listeners. Listeners that read `atividade` are set only after it is known
        // to be non-null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atividade_cadasteditar_iniciar);
        //habilitar botão voltar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        //ajustes de barras de navegação edge to edge
        View conteudoPrincipal = findViewById(R.id.raizPagina);
        aplicarMargemEdge(conteudoPrincipal);

        // A null result means no activity was passed, so the screen treats this as a new activity
        // further down.
        atividade = (Atividade) getIntent().getSerializableExtra("AtividadeSelecionadaAprovadoAplicacao");
        abaConteudo = (ScrollView) findViewById(R.id.abaConteudo);

        rbCronometro = (RadioButton) findViewById(R.id.rbCronometro);
        rbManual = (RadioButton) findViewById(R.id.rbManual);
        atividadeCronometro = (LinearLayout) findViewById(R.id.atividadeCronometro);
        atividadeManual = (RelativeLayout) findViewById(R.id.atividadeManual);
        btnDataInicio = (Button) findViewById(R.id.btnDataInicio);
        btnHoraInicio = (Button) findViewById(R.id.btnHoraInicio);
        btnDuracao = (Button) findViewById(R.id.btnDuracao);
        rbAlarmeHorario = (RadioButton) findViewById(R.id.rbAlarmeHorario);
        rbAlarmeDuracao = (RadioButton) findViewById(R.id.rbAlarmeDuracao);
        rbAlarmeNenhum = (RadioButton) findViewById(R.id.rbAlarmeNenhum);
        btnAlarmeHorario = (Button) findViewById(R.id.btnAlarmeHorario);
        spAlarmeDuracao = (Spinner) findViewById(R.id.spAlarmeDuracao);
        etAnotacoes = (EditText) findViewById(R.id.etAnotacoes);
        tvNovaMateria = (TextView) findViewById(R.id.tvNovaMateria);
        tvNovoConteudo = (TextView) findViewById(R.id.tvNovoConteudo);
        espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);
        txtExercicioAcerto = (EditText) findViewById(R.id.txtExercicioAcerto);
        txtExercicioQuantidade = (EditText) findViewById(R.id.txtExercicioQuantidade);
        spTipoEstudo = (Spinner) findViewById(R.id.spTipoEstudo);
        imgBlockTipoEstudo = (ImageView) findViewById(R.id.imgBlockTipoEstudo);
        vwPacPremiumRegExercicio = findViewById(R.id.vwPacPremiumRegExercicio);
        btnAlarmePermissao = findViewById(R.id.btnAlarmePermissao);

        lyUltimasAtividades = findViewById(R.id.lyUltimasAtividades);
        vwUltimasAtividades = findViewById(R.id.vwUltimasAtividades);
        tvSemUltimasAtividades = (TextView) findViewById((R.id.tvSemUltimasAtividades));
        lnRodapeAnuncio = (LinearLayout) findViewById(R.id.lnRodapeAnuncio);
        rlRevisao = (RelativeLayout) findViewById(R.id.rlRevisao);
        swAgendarRevisao = (Switch) findViewById(R.id.swAgendarRevisao);
        vwRevisaoAgendamento = (RevisaoAgendamentoView) findViewById(R.id.vwRevisaoAgendamento);
        rvDisponivelPacRevisao = (RelativeLayout) findViewById(R.id.rvDisponivelPacRevisao);
        lknPacRevisaoSaibaMais = (TextView) findViewById(R.id.lknPacRevisaoSaibaMais);
        tvAlarmeBomFuncionamento = (TextView) findViewById(R.id.tvAlarmeBomFuncionamento);

        //configuração texto link "veja aqui"
        String textoBomFuncionamento = getString(R.string.alarme_dialog_permissao_bom_funcionamento);
        // The span starts at "{0}". The string resource must contain "{0}", or setSpan receives a
        // negative index.
        int posicaoInicio = textoBomFuncionamento.indexOf("{0}");
        // `indexOf` runs before `replace`, and the text before the placeholder does not change, so
        // `posicaoInicio` still points at where the inserted link text starts.
        textoBomFuncionamento = textoBomFuncionamento.replace("{0}", getString(R.string.alarme_dialog_permissao_bom_funcionamento_veja_aqui));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getColor(R.color.link));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textoBomFuncionamento);
        // The end is the start plus the length of the inserted text. For example, "{0}" at index 10
        // with a 9-character replacement gives a span from 10 to 19.
        int posicaoFim = posicaoInicio + getString(R.string.alarme_dialog_permissao_bom_funcionamento_veja_aqui).length();
        //link
        spannableStringBuilder.setSpan(foregroundColorSpan, posicaoInicio, posicaoFim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //negrito
        StyleSpan b = new StyleSpan(Typeface.BOLD);
        // A second span object is needed because attaching the same span object again only moves
        // it. The colour and the bold style must both cover the same range.
        spannableStringBuilder.setSpan(b, posicaoInicio, posicaoFim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAlarmeBomFuncionamento.setText(spannableStringBuilder);

        vwUltimasAtividades.tvTitulo.setText(getString(R.string.atividade_ultimas_atividades));
        vwUltimasAtividades.tvTitulo.setTextAppearance(this, R.style.labelNegrito);
        // Pending subject and topic text is committed first, so the recent list reflects what was
        // typed. Each click then flips between collapsed and expanded, keeping the list container
        // and the header state in step.
        vwUltimasAtividades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificarCadastroMateriaNova();
                if(vwUltimasAtividades.isExpandido){
                    lyUltimasAtividades.setVisibility(View.GONE);
                    vwUltimasAtividades.recolher();
                } else {
                    lyUltimasAtividades.setVisibility(View.VISIBLE);
                    vwUltimasAtividades.expandir();
                }
            }
        });
        // The section always starts collapsed, whatever layout default the header and list have.
        vwUltimasAtividades.recolher();
        lyUltimasAtividades.setVisibility(View.GONE);

        btnSalvar = (Button) findViewById(R.id.btnSalvar);
        btnIniciar = (Button) findViewById(R.id.btnIniciar);
        listaUltimasAtividades = (RecyclerView) findViewById(R.id.listaUltimasAtividades);
        listaUltimasAtividades.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // The list sits inside the scroll view. Auto-measure with nested scrolling turned off lets
        // it grow to show every item, and the outer `ScrollView` does all the scrolling.
        llm.setAutoMeasureEnabled(true);
        listaUltimasAtividades.setLayoutManager(llm);
        listaUltimasAtividades.setNestedScrollingEnabled(false);

        //remover animações dos botões dos componentes que afetam o funcionamento do rolar
        try {
            // The empty catch means that if removing the press animators fails, the buttons keep
            // their default animators and setup carries on.
            btnDataInicio.setStateListAnimator(null);
            btnHoraInicio.setStateListAnimator(null);
            btnDuracao.setStateListAnimator(null);
            btnAlarmeHorario.setStateListAnimator(null);
        } catch (Exception e){

        }

        // Defaults to the current moment. The edit branch below replaces it with the saved start.
        dataInicio = Calendar.getInstance();
        materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(this);

        // New activity: timer mode, no alarm, and the alarm controls hidden until an alarm type is
        // chosen.
        if (atividade == null) {
            atividade = new Atividade();
            rbCronometro.setChecked(true);
            rbAlarmeNenhum.setChecked(true);

            spAlarmeDuracao.setVisibility(View.GONE);
            btnAlarmeHorario.setVisibility(View.GONE);
            btnAlarmePermissao.setVisibility(View.GONE);

            atividadeCronometro.setVisibility(View.VISIBLE);
            atividadeManual.setVisibility(View.GONE);
            setTitle(R.string.atividade_iniciar_atividade);

            //matéria pré-selecionada ao iniciar uma nova atividade
            if (AprovadoAplicacao.getInstance().getMateriaAtividadeNova() != null) {
                // The preselected subject is matched by id against the loaded list, so `atividade`
                // holds that list's instance. If no id matches, no subject is set.
                if (materias != null) {
                    for (int i = 0; i < materias.size(); i++) {
                        Materia mat = materias.get(i);
                        if (mat.getId() == AprovadoAplicacao.getInstance().getMateriaAtividadeNova().getId()) {
                            atividade.setMateria(mat);
                        }
                    }
                }
                // The preselection is cleared after it is used, so it applies only to this opening
                // of the screen.
                AprovadoAplicacao.getInstance().setMateriaAtividadeNova(null);
            }

        } else {
            // Edit mode is always manual, and the mode radios are hidden so a saved activity
            // cannot be switched to the timer. Exercise counts and notes come from the saved
            // record.
            rbManual.setChecked(true);
            dataInicio.setTime(atividade.getDataHoraInicio());
            atividadeCronometro.setVisibility(View.GONE);
            atividadeManual.setVisibility(View.VISIBLE);
            rbCronometro.setVisibility(View.GONE);
            rbManual.setVisibility(View.GONE);
            etAnotacoes.setText(atividade.getAnotacoes());

            txtExercicioQuantidade.setText(atividade.getExercicioQuantidadeString());
            txtExercicioAcerto.setText(atividade.getExercicioAcertoString());
            setTitle(R.string.atividade_editar_atividade);
        }

        // Runs for both modes, so `atividade` always carries the current `dataInicio` before the
        // revision settings below read it.
        atividade.setDataHoraInicio(new DataCalendario(dataInicio));
        //configurações agendamento revisão
        rlRevisao.setVisibility(View.VISIBLE);
        carregarAgendamentoNovaRevisao();

        // Switching modes only swaps the visible panel and the title. No field of `atividade` is
        // reset, so values entered in one mode stay when the user switches back.
        rbCronometro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atividadeCronometro.setVisibility(View.VISIBLE);
                atividadeManual.setVisibility(View.GONE);
                setTitle(R.string.atividade_iniciar_atividade);
                VerificarCadastroMateriaNova();
            }
        });
        rbManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atividadeCronometro.setVisibility(View.GONE);
                atividadeManual.setVisibility(View.VISIBLE);
                setTitle(R.string.atividade_nova_atividade);
                VerificarCadastroMateriaNova();
            }
        });

        btnDataInicio.setText(android.text.format.DateFormat.format(AprovadoConfiguracao.getInstance().FORMATO_DATA, dataInicio));
        btnDataInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker opens on the current start date. `dialogAtiva` is set to 1
                // before `show`, so the confirmed result is handled by case 1 of
                // `onActivityResult`.
                DialogFragment newFragment = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
                args.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
                args.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
                newFragment.setArguments(args);
                dialogAtiva = 1;
                newFragment.show(getSupportFragmentManager(), "datePicker");
                VerificarCadastroMateriaNova();
            }
        });

        btnHoraInicio.setText(UtilitarioAplicacao.getInstance().converterHoraMinuto(dataInicio, AtividadeCadastrarEditarIniciar.this));
        btnHoraInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hour picker opens on the current start hour and minute. Request code 2 makes
                // `onActivityResult` change only the time part of `dataInicio`.
                DialogFragment newFragment = new TimePickerFragment();
                Bundle args = new Bundle();
                args.putInt("TimePickerFragmentHourOfDay", dataInicio.get(Calendar.HOUR_OF_DAY));
                args.putInt("TimePickerFragmentMinute", dataInicio.get(Calendar.MINUTE));
                newFragment.setArguments(args);
                newFragment.setCancelable(true);

                dialogAtiva = 2;
                newFragment.show(getSupportFragmentManager(), "timePicker");
                VerificarCadastroMateriaNova();
            }
        });
        // Shows the activity's duration as hours, minutes and seconds. Case 3 of
        // `onActivityResult` refreshes this text after each pick.
        btnDuracao.setText(atividade.getDuracao().toStringHMS());

        btnDuracao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duration picker opens on the stored duration split into hours, minutes and
                // seconds, and reports under request code 3.
                DialogFragment newFragment = new DuracaoPickerFragment();
                Bundle args = new Bundle();
                args.putInt("DuracaoHoraSelecionadaDuracaoPickerFragment", atividade.getDuracao().getHora());
                args.putInt("DuracaoMinutoSelecionadaDuracaoPickerFragment", atividade.getDuracao().getMinuto());
                args.putInt("DuracaoSegundoSelecionadaDuracaoPickerFragment", atividade.getDuracao().getSegundo());
                newFragment.setArguments(args);
                newFragment.setCancelable(true);

                dialogAtiva = 3;
                newFragment.show(getSupportFragmentManager(), "duracaoPicker");
                VerificarCadastroMateriaNova();
            }
        });

        acMateria = (AutoCompleteTextView) findViewById(R.id.acMateria);
        // A subject counts as present when it has a database id or a non-empty name. For example,
        // a new activity without a preselected subject has id 0 and an empty name, so the value is
        // false and topics are not loaded.
        boolean possuiMateria = false;
        if(atividade.getMateria() != null && (atividade.getMateria().getId() > 0 || atividade.getMateria().getNome().length() > 0))
            possuiMateria = true;

        // Fills the subject autocomplete. `selecionouMateria` receives picked or typed names, and
        // `atualizarDadosDropdownConteudo` re-runs the subject and topic check when the helper
        // asks for a refresh.
        UtilsMateriaConteudoAutoComplete.getInstance().CarregarMaterias(materias, acMateria, atividade.getMateria(), this, selecionouMateria, possuiMateria, atualizarDadosDropdownConteudo);

        acConteudo = (AutoCompleteTextView) findViewById(R.id.acConteudo);
        // A picked topic is matched against the current subject's topics by accent-free,
        // lower-case name, and the first match is used. If nothing matches, a new topic with id 0
        // is created from the name. Either way the recent list is reloaded for the new filter.
        acConteudo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemFilterDropdown itemFillter = (ItemFilterDropdown) parent.getItemAtPosition(position);
                String nomeFormatado = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(itemFillter.getNome());

                final ArrayList<Conteudo> conteudos = atividade.getMateria().getConteudos();
                for (int i = 0; i < conteudos.size(); i++) {
                    if (UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(conteudos.get(i).getNome()).equals(nomeFormatado)) {
                        atividade.setConteudo(conteudos.get(i));
                        carregarUltimasAtividades();
                        return;
                    }
                }

                Conteudo cont = new Conteudo(itemFillter.getNome()); //nome do conteudo selecionado e id=0
                atividade.setConteudo(cont);
                carregarUltimasAtividades();
            }
        });

        // Topics can only be offered once a subject exists, because they come from
        // `atividade.getMateria().getConteudos()`.
        if (possuiMateria)
            CarregarConteudos();

        CarregarTipoEstudos();


        //se usuário possuir PRODUTO_REGISTRO_EXERCICIOS libera funcionalidades ou bloquear (adicionar informações para fazer upgrade)
        if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.getInstance().PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.getInstance().PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
            txtExercicioAcerto.setEnabled(true);
            txtExercicioQuantidade.setEnabled(true);
            spTipoEstudo.setEnabled(true);
            vwPacPremiumRegExercicio.setVisibility(View.GONE);
            imgBlockTipoEstudo.setVisibility(View.GONE);

        } else {
            txtExercicioAcerto.setEnabled(false);
            txtExercicioQuantidade.setEnabled(false);
            spTipoEstudo.setEnabled(false);
            vwPacPremiumRegExercicio.setVisibility(View.VISIBLE);
            imgBlockTipoEstudo.setVisibility(View.VISIBLE);

            // The same drawable is used as the left icon on both exercise fields to show they are
            // locked.
            Drawable imgIconBloqueado = getResources().getDrawable(R.drawable.ic_bloqueio);
            //adicionar icones cadeado
            txtExercicioAcerto.setCompoundDrawablesWithIntrinsicBounds(imgIconBloqueado, null, null, null);
            txtExercicioQuantidade.setCompoundDrawablesWithIntrinsicBounds(imgIconBloqueado, null, null, null);

            //adicionar action quando clicado mostra mensagem e opcao navegar para comprar produto
            vwPacPremiumRegExercicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VerificarCadastroMateriaNova();
                    String mensagemLoja = getString(R.string.mensagem_loja_disponivel_no_pacote_de);
                    String pacoteLoja = "\"" + getString(R.string.tipo_estudo_exercicio) + "\"";
                    mensagemLoja = mensagemLoja.replace("{0}", pacoteLoja);

                    UtilitarioAplicacao.getInstance().publicarMensagemSaibaMais(mensagemLoja, AtividadeCadastrarEditarIniciar.this, new MensagemListener() {
                        @Override
                        public void confirmouMensagem() {
                            finish();
                            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_nova_atividade), R.id.nav_loja_regexerc_tipoest, AtividadeCadastrarEditarIniciar.this);
                        }

                        @Override
                        public void cancelouMensagem() {

                        }

                        @Override
                        public void negouMensagem() {

                        }
                    });
                }
            });
        }

        // Clock-time alarm: shows the time button and the alarm permission button and hides the
        // duration spinner. Any time chosen earlier is kept.
        rbAlarmeHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAlarmeHorario.setVisibility(View.VISIBLE);
                spAlarmeDuracao.setVisibility(View.GONE);
                btnAlarmePermissao.setVisibility(View.VISIBLE);
                VerificarCadastroMateriaNova();
            }
        });
        // Duration alarm: shows the duration spinner and the permission button. `btnIniciar` reads
        // the spinner position only if this radio is checked when starting.
        rbAlarmeDuracao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAlarmeHorario.setVisibility(View.GONE);
                spAlarmeDuracao.setVisibility(View.VISIBLE);
                btnAlarmePermissao.setVisibility(View.VISIBLE);
                VerificarCadastroMateriaNova();
            }
        });
        // No alarm: hides every alarm control. Alarm fields already set on `atividade` by the time
        // picker are not cleared here.
        rbAlarmeNenhum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spAlarmeDuracao.setVisibility(View.GONE);
                btnAlarmeHorario.setVisibility(View.GONE);
                btnAlarmePermissao.setVisibility(View.GONE);
                VerificarCadastroMateriaNova();
            }
        });
        btnAlarmeHorario.setText(getString(R.string.alarme_nao_definido));
        btnAlarmeHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm time picker opens on the chosen alarm time, or on its own default
                // while none is set. Its cancel button is relabelled as clear, so cancelling under
                // request code 4 removes the alarm.
                DialogFragment newFragment = new TimePickerFragment();
                Bundle args = new Bundle();
                if (alarmeData != null) {
                    args.putInt("TimePickerFragmentHourOfDay", alarmeData.get(Calendar.HOUR_OF_DAY));
                    args.putInt("TimePickerFragmentMinute", alarmeData.get(Calendar.MINUTE));
                }
                args.putString("BotaoCancelarTextoTimePickerFragment", getString(R.string.botao_limpar));
                newFragment.setArguments(args);
                newFragment.setCancelable(true);
                dialogAtiva = 4;
                // O dialogo do botão OK ou CANCEL será informado através do método onClick definido neste activity.
                newFragment.show(getSupportFragmentManager(), "timePicker");
                VerificarCadastroMateriaNova();
            }
        });



        btnAlarmePermissao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the alarm permission help dialog and keeps a reference to it in
                // `dlAlarmePermissao`.
                dlAlarmePermissao = new AlarmePermissoesDialog();
                dlAlarmePermissao.setCancelable(true);
                dlAlarmePermissao.show(getSupportFragmentManager(), getString(R.string.alarme));
                VerificarCadastroMateriaNova();
            }
        });

        //preencher spinner de alarmes
        ArrayList<AlarmeDuracao> alarmeDuracoes = AprovadoConfiguracao.getInstance().getAlarmeDuracoes();
        // The spinner lists the configured alarm durations. `btnIniciar` treats position 0 as "no
        // duration chosen", so only later positions turn on a duration alarm.
        ArrayAdapter<AlarmeDuracao> arrayAdapter = new ArrayAdapter<AlarmeDuracao>(this, android.R.layout.simple_spinner_item, alarmeDuracoes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAlarmeDuracao.setAdapter(arrayAdapter);


        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting commits the typed subject and topic, gives `atividade` an empty subject
                // and topic when the subject has neither id nor name, and marks it active. The
                // alarm is then set up and control passes to the timer screen.
                VerificarCadastroMateriaNova();
                if (atividade == null) {
                    atividade = new Atividade();
                    atividade.setMateria(new Materia());
                    atividade.setConteudo(new Conteudo());
                } else if (atividade.getMateria() == null || (atividade.getMateria().getId() == 0 && atividade.getMateria().getNome().trim().length() == 0)) {
                    atividade.setMateria(new Materia());
                    atividade.setConteudo(new Conteudo());
                }

                atividade.setIsAtiva(true);

                // If the selected position is 0, or there is no item at it, the alarm type becomes
                // 0. Otherwise the item's duration is stored with type 1. For example, choosing
                // the third entry stores that entry's duration and turns the alarm on.
                if (rbAlarmeDuracao.isChecked()) {
                    //verificar se valor da duração do alarme foi informado
                    AlarmeDuracao ad = (AlarmeDuracao) spAlarmeDuracao.getItemAtPosition(spAlarmeDuracao.getSelectedItemPosition());
                    if (spAlarmeDuracao.getSelectedItemPosition() <= 0 || ad == null) {
                        atividade.setAlarmeTipo(0);
                    } else {
                        atividade.setAlarmeDuracao(ad.getDuracao());
                        atividade.setPossuiAlarme(true);
                        atividade.setAlarmeTipo(1);
                    }
                } else if(rbAlarmeHorario.isChecked()) {
                    //verificar se data do alarme é maior que data atual
                    if (atividade.getAlarmeDataHora() != null && atividade.getAlarmeDataHora().getTimeInMillis() < Calendar.getInstance().getTimeInMillis() ) {
                        //caso seja menor adicionar +1 dia na data
                        atividade.setAlarmeDataHora(atividade.getAlarmeDataHora().addDays(1));
                    }
                }

                // The start date and the revision are cleared before the activity is handed over
                // as active. The timer screen receives an activity without either.
                atividade.setDataHoraInicio(null);
                atividade.setRevisao(null);
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, AtividadeCadastrarEditarIniciar.this);

                // This screen closes before the timer screen is selected, so returning from there
                // does not come back to this form.
                finish();
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_iniciar_atividade), R.id.nav_iniciar_atividade, AtividadeCadastrarEditarIniciar.this);
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarAtividade();
            }
        });

        lknPacRevisaoSaibaMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificarCadastroMateriaNova();
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_iniciar_atividade), R.id.nav_loja_revisao, AtividadeCadastrarEditarIniciar.this);
            }
        });

        // The spacer that leaves room for the ad is shown only when the user lacks the PRO
        // upgrade.
        espacamentoItemAnuncio.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() == false ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes the current text of both autocompletes through the selection listeners with
     * `limparConteudo` false, so typed text becomes entities even when nothing was picked from a
     * dropdown. The subject runs first because the topic listener reads the topics of
     * `atividade.getMateria()`.
     */
    private void VerificarCadastroMateriaNova() {
        String textoMat = "";
        if (acMateria.getText() != null)
            textoMat = acMateria.getText().toString();
        selecionouMateria.selecionouItem(textoMat, false);

        String textoCon = "";
        if (acConteudo.getText() != null)
            textoCon = acConteudo.getText().toString();
        selecionouConteudo.selecionouItem(textoCon, false);
    }

    /**
     * Turns subject text into `atividade.getMateria()`. Empty text resets subject and topic, and a
     * name that matches the list (ignoring accents and case) selects that subject. Any other name
     * becomes a new unsaved subject with id 0. Each path that changes the subject reloads the
     * topic dropdown.
     */
    MateriaConteudoDropdownListener selecionouMateria = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String texto, boolean limparConteudo) {
            String mat = (texto == null ? "" : texto);
            String mnSF = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(mat);

            // Blank or accent-only-empty text clears both subject and topic, because a topic
            // cannot exist without its subject.
            if (mnSF.length() == 0) {
                if (tvNovaMateria != null)
                    tvNovaMateria.setVisibility(View.INVISIBLE);

                atividade.setMateria(new Materia());
                atividade.setConteudo(new Conteudo());
                CarregarConteudos();
                return;
            }

            for (int i = 0; i < materias.size(); i++) {
                Materia mat2 = materias.get(i);
                String mat2SF = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(mat2.getNome());
                if (mat2SF.equals(mnSF)) { //encontra matéria com mesmo nome (case and accents insensitive)

                    //verificar se já estava selecionado, só quando for selecionado outro item será recarregado
                    if (atividade.getMateria() != null && atividade.getMateria().getId() != materias.get(i).getId()) {
                        atividade.setMateria(materias.get(i));
                        if (limparConteudo) {
                            atividade.setConteudo(new Conteudo()); //limpar conteudo ao trocar a materia
                        }
                        // Writes back the subject's stored spelling. Passing false as the filter
                        // flag keeps the dropdown from reopening on this programmatic change.
                        acMateria.setText(atividade.getMateria().getNome(), false);
                        CarregarConteudos();
                    }

                    if (tvNovaMateria != null)
                        tvNovaMateria.setVisibility(View.INVISIBLE);

                    return;
                }
            }

            // Text equal to the current subject's name, compared with exact case, keeps the
            // current subject. Repeated checks therefore do not replace an unsaved subject with a
            // fresh copy.
            if (atividade.getMateria() != null) {
                if (atividade.getMateria() != null && atividade.getMateria().getNome().equals(texto)) {
                    return;
                }
            }

            // An unsaved subject is created with id 0, a newly generated colour and an empty topic
            // list, flagged as not deleted and not synced. The "new subject" label tells the user
            // it will be created.
            Materia tmpMat = new Materia(0, texto, UtilitarioAplicacao.gerarNovaCor(), 0 /*Usuario*/);
            tmpMat.setConteudos(new ArrayList<Conteudo>());
            tmpMat.setExcluido(false);
            tmpMat.setSincronizado(false);
            atividade.setMateria(tmpMat);

            if (tvNovaMateria != null)
                tvNovaMateria.setVisibility(View.VISIBLE);

            CarregarConteudos();
        }
    };

    /**
     * Turns topic text into `atividade.getConteudo()` within the current subject's topics,
     * matching on accent-free, lower-case names. Every path ends by reloading the recent
     * activities, so the list follows the chosen topic.
     */
    MateriaConteudoDropdownListener selecionouConteudo = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String texto, boolean limparConteudo) {
            final ArrayList<Conteudo> cons = atividade.getMateria().getConteudos();

            String con = (texto == null ? "" : texto);
            String csnSF = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(con);

            // Empty text clears the topic but keeps the subject, and the recent list is reloaded
            // for the subject alone.
            if (csnSF.length() == 0) {
                if (tvNovoConteudo != null)
                    tvNovoConteudo.setVisibility(View.INVISIBLE);

                atividade.setConteudo(new Conteudo());
                carregarUltimasAtividades();
                return;
            }

            if (cons != null) {
                for (int i = 0; i < cons.size(); i++) {
                    Conteudo con2 = cons.get(i);
                    String con2SF = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(con2.getNome());

                    if (con2SF.equals(csnSF)) {
                        //verificar se já estava selecionado, só quando for selecionado outro item será recarregado
                        if (atividade.getConteudo() != null && atividade.getConteudo().getId() != cons.get(i).getId()) {
                            atividade.setConteudo(cons.get(i));
                            acConteudo.setText(atividade.getConteudo().getNome(), false);
                        }

                        if (tvNovoConteudo != null)
                            tvNovoConteudo.setVisibility(View.INVISIBLE);

                        carregarUltimasAtividades();
                        return;
                    }
                }
            }
            //só será alterado se não existir ainda
            Conteudo tmpCon = new Conteudo(texto);
            tmpCon.setExcluido(false);
            tmpCon.setSincronizado(false);
            atividade.setConteudo(tmpCon);

            if (tvNovoConteudo != null)
                tvNovoConteudo.setVisibility(View.VISIBLE);

            carregarUltimasAtividades();
        }
    };
    /**
     * Re-runs the subject and topic check when the autocomplete helper reports that its data
     * changed.
     */
    MateriaConteudoAtualizarDadosListener atualizarDadosDropdownConteudo = new MateriaConteudoAtualizarDadosListener() {
        @Override
        public void atualizar() {
            VerificarCadastroMateriaNova();
        }
    };

    /**
     * Gathers the form into `atividade` and checks the exercise counts and the year. When they
     * pass, it goes on to `salvarAtividadeContinuacao`, either directly or after the user confirms
     * an unusual year. A failed count check stops here and leaves the screen open.
     */
    public void salvarAtividade() {
        VerificarCadastroMateriaNova();

        atividade.setCompartilharFacebook(false);
        atividade.setAnotacoes(etAnotacoes.getText().toString());
        atividade.setDataHoraInicio(new DataCalendario(dataInicio));

        // Text that is not a whole number is stored as a null quantity instead of failing the
        // save.
        if (txtExercicioQuantidade.getText().toString().length() > 0) {
            try {
                int q = Integer.valueOf(txtExercicioQuantidade.getText().toString());
                atividade.setExercicioQuantidade(q);
            } catch (Exception e) {
                atividade.setExercicioQuantidade(null);
            }
        } else {
            atividade.setExercicioQuantidade(null);
        }

        if (txtExercicioAcerto.getText().toString().length() > 0) {
            try {
                int q = Integer.valueOf(txtExercicioAcerto.getText().toString());
                // Correct answers may not exceed the quantity, and an empty quantity counts as 0.
                // For example, quantity 10 with 12 correct shows the error and stops the save.
                // Quantity empty with 3 correct also stops it, because 3 > 0.
                if (q > (atividade.getExercicioQuantidade() != null ? atividade.getExercicioQuantidade() : 0)) {
                    txtExercicioAcerto.setError(getString(R.string.mensagem_registro_exercicio_acerto_maior_quantidade));
                    txtExercicioAcerto.requestFocus();
                    return;
                }
                atividade.setExercicioAcerto(q);
            } catch (Exception e) {
                atividade.setExercicioAcerto(null);
            }
        } else {
            atividade.setExercicioAcerto(null);
        }

        // The start year is compared with `ANO_ATUAL`. Years `ANO_ATUAL` and `ANO_ATUAL - 1` save
        // directly, and anything later or earlier asks first. Only the save button continues, and
        // the other answers leave the form open so the date can be changed.
        Calendar dtMaior = Calendar.getInstance();
        dtMaior.setTime(atividade.getDataHoraInicio());

        if (dtMaior != null) {
            int dtMaiorAno = dtMaior.get(Calendar.YEAR);
            //aviso de ano fora do período esperado
            if (dtMaiorAno > AprovadoConfiguracao.getInstance().ANO_ATUAL || dtMaiorAno < AprovadoConfiguracao.getInstance().ANO_ATUAL - 1) {
                String msg = getString(R.string.atividade_msg_atividade_ano_futuro);
                msg = msg.replace("{0}", String.valueOf(dtMaiorAno));
                UtilitarioAplicacao.getInstance().publicarMensagemComPergunta(msg, AtividadeCadastrarEditarIniciar.this, new MensagemListener() {
                    @Override
                    public void confirmouMensagem() {
                        salvarAtividadeContinuacao();
                    }

                    @Override
                    public void cancelouMensagem() {

                    }

                    @Override
                    public void negouMensagem() {

                    }
                }, getString(R.string.botao_salvar), getString(R.string.botao_alterar));
            } else {
                salvarAtividadeContinuacao();
            }
        }
    }

    /**
     * Persists the activity and, on success, closes the screen. `Atualizar` is used for an
     * existing id and `Novo` otherwise. A non-empty message from the business layer is shown, and
     * the screen stays open.
     */
    public void salvarAtividadeContinuacao(){
        boolean agendarRevisao = false;
        AtividadeBus atividadeBus = new AtividadeBus(this);
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        String msg = "";

        if (atividade.getId() > 0) {
            msg = atividadeBus.Atualizar(atividade);
        } else {
            //agendar uma nova revisão
            if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS) && atividade.getIsAgendarNovaRevisao() && atividade.getRevisao() != null) {
                agendarRevisao = true;
                atividade.getRevisao().setDataAtividade(atividade.getDataHoraInicio());
            } else {
                atividade.setRevisao(null);
            }

            msg = atividadeBus.Novo(atividade);

            // The revision settings are saved as preferences only after `Novo` ran for a scheduled
            // revision, so the next new activity starts from the same settings.
            if (agendarRevisao)
                AprovadoAplicacao.getInstance().salvarPreferenciasRevisao(atividade.getRevisao(), getApplicationContext());
        }

        if (msg.length() > 0) {
            UtilitarioAplicacao.getInstance().publicarMensagem(msg, AtividadeCadastrarEditarIniciar.this);
        } else {
            // With the study cycle product, a cycle that has subjects and no remaining tracking
            // items means this activity finished it, so the user is asked whether to conclude the
            // cycle.
            if(usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
                final CicloEstudosBus cicloEstudosBus = new CicloEstudosBus(AtividadeCadastrarEditarIniciar.this);
                final CicloEstudos cicloEstudos = cicloEstudosBus.Obter();
                if(cicloEstudos != null && cicloEstudos.getMaterias() != null && cicloEstudos.getMaterias().size() > 0){
                    AcompanhamentoPlanejamento acompanhamentoPlanejamento = cicloEstudosBus.ObterAcompanhamento(cicloEstudos);
                    if(acompanhamentoPlanejamento != null){
                        ArrayList<AcompanhamentoPlanejamentoItem> itensRestantes = acompanhamentoPlanejamento.obterApenasItensRestantes();
                        if(itensRestantes == null || itensRestantes.size() == 0){
                            String msgConcluir = getResources().getString(R.string.mensagem_cicloestudos_confirmacao_concluir);
                            AlertDialog.Builder builder = new AlertDialog.Builder(AtividadeCadastrarEditarIniciar.this, R.style.DialogMaterialTheme);
                            builder.setMessage(msgConcluir);
                            builder.setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cicloEstudosBus.ConcluirCiclo(cicloEstudos);
                                    finish();

                                    //se tiver selecionado a atividade como retorno então ir para histórico
                                    if(!MenuAplicacao.getInstance().selecionarItemMenuRetorno(getString(R.string.menu_item_nova_atividade), AtividadeCadastrarEditarIniciar.this)) {
                                        MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_nova_atividade), R.id.nav_historico, AtividadeCadastrarEditarIniciar.this);
                                    }
                                }
                            }).setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                    //se tiver selecionado a atividade como retorno então ir para histórico
                                    if(!MenuAplicacao.getInstance().selecionarItemMenuRetorno(getString(R.string.menu_item_nova_atividade), AtividadeCadastrarEditarIniciar.this)) {
                                        MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_nova_atividade), R.id.nav_historico, AtividadeCadastrarEditarIniciar.this);
                                    }
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();

                            // Returning here skips the default close below. The dialog buttons do
                            // the closing and navigating themselves.
                            return;
                        }
                    }
                }
            }

            finish();

            //se tiver selecionado a atividade como retorno então ir para histórico
            if(!MenuAplicacao.getInstance().selecionarItemMenuRetorno(getString(R.string.menu_item_nova_atividade), AtividadeCadastrarEditarIniciar.this)) {
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_nova_atividade), R.id.nav_historico, AtividadeCadastrarEditarIniciar.this);
            }
        }
    }

    /**
     * Syncs the revision settings with the activity start, shows the schedule switch, and makes
     * sure `atividade` has a revision object for `vwRevisaoAgendamento` to show. The revision
     * package promotion appears only when scheduling is on and the user lacks the revision
     * product.
     */
    private void carregarAgendamentoNovaRevisao() {

        //atribuir data início relacionar com revisão
        atividade.setDataHoraInicio(new DataCalendario(dataInicio));
        final boolean usuarioPossuiPR = AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);

        //exibir dados configuração
        if (atividade.getIsAgendarNovaRevisao()) {
            swAgendarRevisao.setChecked(true);
            vwRevisaoAgendamento.setVisibility(View.VISIBLE);
            if (!usuarioPossuiPR) {
                rvDisponivelPacRevisao.setVisibility(View.VISIBLE);
            }
        } else {
            swAgendarRevisao.setChecked(false);
            vwRevisaoAgendamento.setVisibility(View.GONE);
            rvDisponivelPacRevisao.setVisibility(View.GONE);
        }

        // The listener is installed after the switch's initial state is set above, so setting that
        // state does not run it.
        swAgendarRevisao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                atividade.setIsAgendarNovaRevisao(isChecked);

                vwRevisaoAgendamento.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked && !usuarioPossuiPR) {
                    rvDisponivelPacRevisao.setVisibility(View.VISIBLE);
                } else {
                    rvDisponivelPacRevisao.setVisibility(View.GONE);
                }
                VerificarCadastroMateriaNova();
            }
        });

        //restaurar dados preferências revisão
        Revisao rev;
        // A missing revision is created here. With the revision product it is filled from the
        // saved preferences, then it is tied to the start date and stored on `atividade`, which is
        // registered as the app's active activity.
        if (atividade.getRevisao() == null) {
            rev = new Revisao();
            if (usuarioPossuiPR)
                rev = AprovadoAplicacao.getInstance().carregarPreferenciasRevisao(rev, getApplicationContext());
            rev.setDataAtividade(atividade.getDataHoraInicio());
            atividade.setRevisao(rev);

            AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this);
        } else {
            rev = atividade.getRevisao();
            rev.setDataAtividade(atividade.getDataHoraInicio());
        }
        vwRevisaoAgendamento.carregarRevisao(rev, this, usuarioPossuiPR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button just closes this screen, and other items go to the base class.
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onActivityResult(dialogAtiva, Activity.RESULT_OK, getIntent());
        } else if (which == 0) {
            onActivityResult(dialogAtiva, Activity.RESULT_CANCELED, getIntent());
        }
        // Resetting to -1 makes any later dialog callback without a fresh code match no case in
        // `onActivityResult`.
        dialogAtiva = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Duracao d;
        Date dt;

        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Date dtResultado = (Date) (data.getSerializableExtra("YearDataDatePickerFragment"));
                        // Only the day changes. The hour and minute are copied from the current
                        // `dataInicio` before it is replaced.
                        dtResultado.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                        dtResultado.setMinutes(dataInicio.get(Calendar.MINUTE));

                        dataInicio.setTime(dtResultado);
                        btnDataInicio.setText(android.text.format.DateFormat.format(AprovadoConfiguracao.getInstance().FORMATO_DATA, dataInicio));

                        //atribuir data início relacionar com revisão
                        atividade.setDataHoraInicio(new DataCalendario(dtResultado));
                        if (atividade.getRevisao() != null) {
                            atividade.getRevisao().setDataAtividade(atividade.getDataHoraInicio());

                            //recalcular revisoes
                            vwRevisaoAgendamento.calcularRevisoes();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
            case 2: //hora início (TimePickerFragment)
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Date dtResultado = (Date) (data.getSerializableExtra("TimetoDateTimePickerFragment"));

                        //para aproveitar o dataInicial, atualizar somente data Hora e minuto
                        dt = dataInicio.getTime();
                        dt.setHours(dtResultado.getHours()); //atualizar somente a hora
                        dt.setMinutes(dtResultado.getMinutes()); //atualizar somente o minuto
                        dataInicio.setTime(dt);
                        btnHoraInicio.setText(UtilitarioAplicacao.getInstance().converterHoraMinuto(dataInicio, AtividadeCadastrarEditarIniciar.this));

                        //atribuir data início relacionar com revisão
                        atividade.setDataHoraInicio(new DataCalendario(dt));
                        if (atividade.getRevisao() != null) {
                            atividade.getRevisao().setDataAtividade(atividade.getDataHoraInicio()); //data início
                            //recalcular revisoes
                            vwRevisaoAgendamento.calcularRevisoes();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
            case 3:
                //DURACAO
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Duracao dtResultado = (Duracao) (data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment"));

                        d = dtResultado;
                        // The picked duration replaces the stored one as a whole, and the button
                        // shows it again as hours, minutes and seconds.
                        atividade.setDuracao(d);
                        btnDuracao.setText(d.toStringHMS());
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
            case 4:
                //hora alarme TimePickerFragment
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Date dtResultado = (Date) (data.getSerializableExtra("TimetoDateTimePickerFragment"));

                        //usar a data atual, atualizar somente hora e minuto
                        alarmeData = Calendar.getInstance();
                        dt = alarmeData.getTime();
                        dt.setHours(dtResultado.getHours()); //atualizar somente a hora
                        dt.setMinutes(dtResultado.getMinutes()); //atualizar somente o minuto
                        dt.setSeconds(0);//alarme deve ignorar segundos
                        alarmeData.setTime(dt);
                        atividade.setPossuiAlarme(true);
                        btnAlarmeHorario.setText(UtilitarioAplicacao.getInstance().converterHoraMinuto(alarmeData, AtividadeCadastrarEditarIniciar.this));
                        atividade.setAlarmeDataHora(new DataCalendario(dt));

                        atividade.setAlarmeTipo(2);
                        break;
                    case Activity.RESULT_CANCELED:
                        //limpar alarme
                        alarmeData = null;
                        atividade.setAlarmeDataHora(null);
                        atividade.setPossuiAlarme(false);
                        btnAlarmeHorario.setText(getString(R.string.alarme_nao_definido));
                        atividade.setAlarmeTipo(0);
                        break;
                }
                break;
        }

    }

    /**
     * Fills the study type spinner, loading the types from configuration once if they are not
     * cached yet. Each selection stores the type's key on `atividade`, and the spinner is moved to
     * the activity's saved type when one matches.
     */
    public void CarregarTipoEstudos() {
        List<TipoEstudo> tis = AprovadoConfiguracao.getInstance().getTipoEstudos();

        if (tis == null) {
            AprovadoConfiguracao.getInstance().carregarTipoEstudos(this);
            tis = AprovadoConfiguracao.getInstance().getTipoEstudos();
        }

        ArrayAdapter<TipoEstudo> arrayAdapter = new ArrayAdapter<TipoEstudo>(this, android.R.layout.simple_spinner_item, tis);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoEstudo.setAdapter(arrayAdapter);

        spTipoEstudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TipoEstudo ti = (TipoEstudo) parent.getItemAtPosition(position);
                // A null item is replaced by a default `TipoEstudo` before its key is read.
                if (ti == null) ti = new TipoEstudo();
                atividade.setTipoEstudo(ti.getChave());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Stops at the first type whose key equals the saved one. With no match, the selection is
        // not changed here.
        if (atividade.getTipoEstudo() != null) {
            for (int i = 0; i < tis.size(); i++) {
                TipoEstudo ti = tis.get(i);
                if (ti != null && ti.getChave() != null && ti.getChave().equals(atividade.getTipoEstudo())) {
                    spTipoEstudo.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Rebinds the topic autocomplete to the current subject's topics. `possuiConteudo` tells the
     * helper whether a topic is already chosen, meaning it has an id above 0 or a non-empty name.
     * The recent activities list is reloaded afterwards.
     */
    public void CarregarConteudos() {
        final ArrayList<Conteudo> conteudos = atividade.getMateria().getConteudos();
        boolean possuiConteudo = false;
        if(atividade.getConteudo() != null && (atividade.getConteudo().getId() > 0 || atividade.getConteudo().getNome().length() > 0))
            possuiConteudo = true;

        UtilsMateriaConteudoAutoComplete.getInstance().CarregarConteudos(conteudos, acConteudo, atividade.getConteudo(), this, selecionouConteudo, possuiConteudo, atualizarDadosDropdownConteudo);
        carregarUltimasAtividades();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Se propaganda estiver habilitada e o consentimento gdpr já foi aceito então exibir anúncios
        if(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() == false) {
            if (AnuncioAplicacao.getInstance().gdprConsentimentoAceito) {
                AnuncioAplicacao.getInstance().exibirBannerRodape = true;
                AnuncioAplicacao.getInstance().recarregarExibirBannerRodape(true);
                //carregar fullscreen caso esteja null
                if(AnuncioAplicacao.getInstance().bannerFullscreen == null){
                    AnuncioAplicacao.getInstance().carregarBannerFullscreen(getBaseContext());
                }
            }
        }

        if(lnRodapeAnuncio != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();
            //adicionar anúncio rodapé caso propaganda esteja habilitado

            if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() == false) {
                AnuncioAplicacao.getInstance().adicionarAnuncioRodape(lnRodapeAnuncio);
                lnRodapeAnuncio.setVisibility(View.VISIBLE);

                //a margem inferior para o conteúdo fica com espaço livre para exibição do anúncio no rodapé
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.espacamentoTelaComAnuncio);
                abaConteudo.setLayoutParams(layoutParams);
            } else {
                lnRodapeAnuncio.setVisibility(View.GONE);
                //redefine as medidas originais
                layoutParams.bottomMargin = 0;
                abaConteudo.setLayoutParams(layoutParams);
            }
        }

        Materia materiaRetorno = UtilitarioAplicacao.getInstance().getRetornoMateria();
        // The returned subject is read and cleared at once, so it is applied on only one resume.
        UtilitarioAplicacao.getInstance().setRetornoMateria(null);

        if(materiaRetorno != null && materiaRetorno.getId() > 0) {
            Boolean encontrou = false;
            // A returned subject with an id above 0 replaces the list entry with the same id, or
            // is appended if new. It then becomes the selected subject, and both autocompletes are
            // rebuilt.
            for(int i = 0;i < materias.size(); i++){
                if(materias.get(i).getId() == materiaRetorno.getId()) {
                    //matéria encontrada entao substituir
                    materias.set(i,materiaRetorno);
                    encontrou = true;
                    break;
                }
            }

            if(!encontrou){
                materias.add(materiaRetorno);
            }

            atividade.setMateria(materiaRetorno);
            UtilsMateriaConteudoAutoComplete.getInstance().CarregarMaterias(materias, acMateria, atividade.getMateria(), this, selecionouMateria, atualizarDadosDropdownConteudo);
            CarregarConteudos();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Detaches the shared footer banner when the screen stops. Android will not add a view
        // that still has a parent, so another screen could not take the banner otherwise.
        removerAnuncio(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncio(AdmobRemoverAnuncioRodapeEvent event){
        if(lnRodapeAnuncio != null) {
            lnRodapeAnuncio.removeView(AnuncioAplicacao.getInstance().getBannerRodape());
        }

        Log.i("Admob", "removeu anuncios event - AtividadeCadastrEditarIniciar");
    }

    /**
     * Loads the recent activities for the current filter off the main thread, then fills the list
     * on the main thread. A failed query returns null and raises the shared retry flag, and
     * `onPostExecute` lowers it again.
     */
    private class CarregandoUltimasAtividadesTask extends AsyncTask<Boolean, Integer, ArrayList<Atividade>> {
        private AtividadeCadastrarEditarIniciar telaFragmento;
        private final ListaFiltro filtro;
        public CarregandoUltimasAtividadesTask(AtividadeCadastrarEditarIniciar telaFragmento, ListaFiltro filtro) {
            this.telaFragmento = telaFragmento;
            this.filtro = filtro;
        }

        @Override
        protected ArrayList<Atividade> doInBackground(Boolean... params) {
            ArrayList<Atividade> atividades = null;
            try {
                AtividadeBus bus = new AtividadeBus(AtividadeCadastrarEditarIniciar.this);
                // The filter comes from `carregarUltimasAtividades`: period type 5, the chosen
                // subject and topic, and the configured limit.
                atividades = bus.Listar(this.filtro, false);
            } catch (Exception e){
                UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente = true;
            }
            return atividades;
        }

        @Override
        protected void onPostExecute(ArrayList<Atividade> atividades) {
            if(telaFragmento != null) {
                // A null or empty result shows the "no recent activities" text and hides the list.
                // The adapter is still replaced, so the entries from the last load are dropped.
                tvSemUltimasAtividades.setVisibility((atividades == null || atividades.size() == 0) ? View.VISIBLE : View.GONE);
                adapterUltimasAtividades = new AtividadeListagemSimplesAdapter(atividades, AtividadeCadastrarEditarIniciar.this, null);
                Log.i("Historico", "onPostExecute " + filtro.getPeriodoTipo());
                listaUltimasAtividades.setAdapter(adapterUltimasAtividades);

                if (atividades == null) atividades = new ArrayList<Atividade>();

                if (atividades != null && atividades.size() > 0) {
                    listaUltimasAtividades.setVisibility(View.VISIBLE);
                } else {
                    listaUltimasAtividades.setVisibility(View.GONE);
                }

                if (UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente) {
                    UtilitarioAplicacao.getInstance().ocorreuErroTenteNovamente = false;
                }
            }
        }
    }

    /**
     * Reloads the recent activities for the chosen subject and topic. An unsaved subject or topic,
     * with id 0 and a non-empty name, cannot have saved activities, so the empty message is shown
     * without querying. For example, typing a new subject name shows the message at once.
     */
    private void carregarUltimasAtividades() {
        ListaFiltro filtro = new ListaFiltro();
        filtro.setPeriodoTipo(5);
        filtro.setMateria(atividade.getMateria());
        filtro.setConteudo(atividade.getConteudo());
        filtro.setLimite(AprovadoConfiguracao.LIMITE_QUANTIDADE_ULTIMAS_ATIVIDADES);

        //matéria ou conteúdo novos ainda não possuem atividades
        if(atividade.getMateria() != null && (atividade.getMateria().getId() == 0 && atividade.getMateria().getNome() != null && atividade.getMateria().getNome().length() > 0)) {
            tvSemUltimasAtividades.setVisibility(View.VISIBLE);
            listaUltimasAtividades.setVisibility(View.GONE);
        } else if(atividade.getConteudo() != null && (atividade.getConteudo().getId() == 0 && atividade.getConteudo().getNome() != null && atividade.getConteudo().getNome().length() > 0)) {
            tvSemUltimasAtividades.setVisibility(View.VISIBLE);
            listaUltimasAtividades.setVisibility(View.GONE);
        } else {
            // Every call starts a new task, so quick changes can have several loads running. Each
            // one replaces the adapter when it finishes.
            new CarregandoUltimasAtividadesTask(this, filtro).execute(true);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Este método é chamado sempre que o usuário deslogou do aplicativo
     * @param event Evento publicado pelo EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event){
        // Closes this form on logout and opens the logged-out screen, so no activity data stays
        // visible.
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}

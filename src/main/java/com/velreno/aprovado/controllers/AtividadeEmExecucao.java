/*
 * Runs the screen for a study activity in progress. A chronometer counts while the activity runs;
 * when paused, the user fills in subject, topic, notes, exercise counts, study type and an
 * optional review schedule, then saves. The Atividade object lives in the application singleton
 * through setAtividadeAtiva and is written back after most state changes: onCreate and onResume
 * read it, and onPause stores it, so the timing survives the screen being recreated. An optional
 * alarm, either a duration since the start or a clock time, is scheduled through AlarmeNovoManager
 * and mirrored on screen by a CountDownTimer; the alarm dialog's answer returns through onClick
 * into onActivityResult under request code 5. Ad placement follows the page's ad type and the
 * pause state, and EventBus subscribers react to ad loads, purchases, logout and fired alarms.
 */
package com.velreno.aprovado.controllers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.MensagemListener;
import com.velreno.aprovado.controllers.extras.RevisaoAgendamentoView;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoAutoComplete;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamento;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamentoItem;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.TipoEstudo;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.AlarmeNovoManager;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioMedioEvent;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioNativeEvent;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioRodapeEvent;
import com.velreno.aprovado.service.ws.eventos.AlarmeEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioBannerMedioCarregadoEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioNativeCarregadoEvent;
import com.velreno.aprovado.service.ws.eventos.AnuncioRodapeCarregadoEvent;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoAtualizarDadosListener;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;
import com.velreno.aprovado.service.ws.eventos.ObterComprasEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AtividadeEmExecucao extends ActivityBase implements DialogInterface.OnClickListener {
    /**
     * Container shown only while the activity is paused; atividadeExecutando below is its running
     * counterpart, and carregarAtividade always shows exactly one of the two.
     */
    private RelativeLayout atividadePausada;
    private LinearLayout atividadeExecutando;

    private Button btnAlarmeAlterar;
    private TextView tvAlarmeTempoRestante;
    private TextView lblAlarmeTempoRestante;
    private Chronometer cronometro;
    /**
     * Countdown that refreshes the remaining alarm time once per second. The pause and cancel
     * paths set it back to null and reset the alarm labels at the same time.
     */
    private CountDownTimer cronometroAlarme;
    private EditText etAnotacoes;
    private Spinner spTipoEstudo;

    private EditText txtExercicioQuantidade;
    private EditText txtExercicioAcerto;
    private View vwPacPremiumRegExercicio;

    private AutoCompleteTextView acMateria;
    private AutoCompleteTextView acConteudo;
    private TextView tvNovaMateria;
    private TextView tvNovoConteudo;
    private TextView tvMateria;
    private TextView tvConteudo;
    private TextView tvMateriaNaoDefinida;

    private Button btnContinuar;
    private Button btnPausarParar;
    private Button btnSalvar;
    private TextView lknCancelar;
    private View espacamentoItemAnuncio;
    private LinearLayout lnRodapeAnuncio;
    private RelativeLayout rlAnuncioMedioNative;
    private LinearLayout lyAlarmeTit;
    private ImageView imgBlockTipoEstudo;
    /**
     * Makes sure only one 15-second native-ad reload loop is scheduled. The loop resets it when it
     * stops, so a later exibirOcultarAnuncio can start a new one.
     */
    private boolean jaIniciouCarregamentoNative = false;
    /**
     * Set in onPause, onStop and onDestroy so the pending reload callback ends its loop; cleared
     * again in onResume.
     */
    private boolean desligarCarregamentoNative = false;

    /**
     * The activity being timed, the same object handed to the application singleton. It is
     * replaced by a blank Atividade after a successful save or a confirmed cancel.
     */
    private Atividade atividade;
    /**
     * Alarm last built by carregarCronometroAlarme, kept so the pause and cancel paths can hand it
     * to AlarmeNovoManager.cancelarAlarme.
     */
    private Alarme alarme;
    /**
     * Stored subjects loaded once in onCreate. Typed text is matched against their names after
     * both sides go through formatarStringSemAcentosLowerCase.
     */
    private ArrayList<Materia> materias;
    /**
     * Request code that onClick forwards to onActivityResult. It is 5 while the alarm picker is
     * open and is reset to -1 after every button click.
     */
    private int dialogAtiva;

    private Switch swAgendarRevisao;
    private RevisaoAgendamentoView vwRevisaoAgendamento;
    private RelativeLayout rvDisponivelPacRevisao;
    private TextView lknPacRevisaoSaibaMais;

    private RelativeLayout rlRevisao;
    private TextView tvAnotacoesRevisaoTit;
    private TextView tvAnotacoesRevisao;

    private RelativeLayout rlMateriaRevisao;
    private TextView tvMateriaRevisao;
    private TextView tvConteudoRevisao;
    private RelativeLayout rlMateriaAtivPausada;
    private TextView lblRevisando;

    private ScrollView abaConteudo;

    /**
     * Handed to both autocomplete helpers; whenever a helper asks for a refresh, the subject and
     * topic are matched again against the current field texts.
     */
    MateriaConteudoAtualizarDadosListener atualizarDadosDropdownConteudo = new MateriaConteudoAtualizarDadosListener() {
        @Override
        public void atualizar() {
            VerificarCadastroMateriaNova();
        }
    };

    /**
     * Turns the subject text into atividade's Materia, with three outcomes. Empty text clears
     * subject and topic. Text equal to a stored name, ignoring accents and case, adopts that
     * subject. Any other text creates an unsaved new subject. For example, "Historia" typed while
     * a stored "História" exists should reuse the stored one once both names are normalised the
     * same way.
     */
    MateriaConteudoDropdownListener selecionouMateria = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String textoMateriaConteudo, boolean atualizarCurso) {


            // Null text is treated as empty so the normalisation below always gets a string.
            if (textoMateriaConteudo == null) {
                textoMateriaConteudo = "";
            }

            String materiaChave = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(textoMateriaConteudo);

            // Empty subject: atividade gets a blank Materia and a blank Conteudo, the labels
            // switch to "not defined", and the topic list is reloaded from the blank subject.
            if (materiaChave.length() == 0) {
                if (tvNovaMateria != null) {
                    tvNovaMateria.setVisibility(View.INVISIBLE);
                }

                //limpar as matérias e conteudos
                atividade.setMateria(new Materia());
                atividade.setConteudo(new Conteudo());

                tvMateria.setText("");
                tvMateriaNaoDefinida.setVisibility(View.VISIBLE);
                tvMateria.setVisibility(View.GONE);

                tvMateriaRevisao.setText("");

                CarregarConteudos();

            } else {
                tvMateriaNaoDefinida.setVisibility(View.GONE);
                tvMateria.setVisibility(View.VISIBLE);
                for (int i = 0; i < materias.size(); i++) {

                    if (UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materias.get(i).getNome()).equals(materiaChave)) {

                        // The subject is replaced only when its id differs, so the repeated checks
                        // run before clicks do not reset a topic already chosen. When
                        // atualizarCurso is true the topic is also cleared, because it belonged to
                        // the previous subject.
                        if (atividade.getMateria() != null && atividade.getMateria().getId() != materias.get(i).getId()) {
                            atividade.setMateria(materias.get(i));
                            acMateria.setText(atividade.getMateria().getNome(), false);

                            tvMateria.setText(atividade.getMateria().getNome());
                            tvMateriaRevisao.setText(atividade.getMateria().getNome());

                            if (atualizarCurso) {
                                atividade.setConteudo(new Conteudo());
                            }
                            CarregarConteudos();
                        }

                        if (tvNovaMateria != null) {
                            tvNovaMateria.setVisibility(View.INVISIBLE);
                        }
                        // Returns here so the new-subject branch below is reached only when no
                        // stored name matched.
                        return;
                    }

                }

                // se chegou aqui, quer dizer que está cadastrado uma maetria nova!!
                if (atividade.getMateria() == null || atividade.getMateria() == null || !atividade.getMateria().getNome().equals(textoMateriaConteudo)) {

                    // No stored name matched. A new subject is built with id 0, a fresh colour, an
                    // empty topic list and unsynced state. The exact, case-sensitive name
                    // comparison above skips this when atividade already holds a subject with this
                    // name, so repeated checks keep the same object and colour instead of
                    // generating another.
                    Materia materiaNova = new Materia(0L, textoMateriaConteudo, UtilitarioAplicacao.gerarNovaCor(), 0L);
                    materiaNova.setConteudos(new ArrayList<Conteudo>());
                    materiaNova.setExcluido(false);
                    materiaNova.setSincronizado(false);
                    atividade.setMateria(materiaNova);

                    if (tvNovaMateria != null) {
                        tvNovaMateria.setVisibility(View.VISIBLE);
                    }

                    tvMateria.setText(textoMateriaConteudo);
                    tvMateriaRevisao.setText(textoMateriaConteudo);
                    CarregarConteudos();
                }
            }
        }
    };
    /**
     * Same matching for the topic, searched only inside the current subject's topic list. Empty
     * text sets a blank Conteudo. A normalised name match is adopted when its id differs. Any
     * other text becomes a new unsynced Conteudo.
     */
    MateriaConteudoDropdownListener selecionouConteudo = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String textoMateriaConteudo, boolean atualizarCurso) {
            // Reads the topics of whatever subject is current, so the subject must be resolved
            // first; VerificarCadastroMateriaNova calls the two matchers in that order. A newly
            // created subject has an empty list, so any topic typed for it becomes a new topic.
            ArrayList<Conteudo> conteudos = atividade.getMateria().getConteudos();
            if (textoMateriaConteudo == null) {
                textoMateriaConteudo = "";
            }

            String conteudoChave = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(textoMateriaConteudo);

            if (conteudoChave.length() == 0) {
                if (tvNovoConteudo != null) {
                    tvNovoConteudo.setVisibility(View.INVISIBLE);
                }

                tvConteudo.setText("");
                tvConteudoRevisao.setText("");
                atividade.setConteudo(new Conteudo());
                return;
            }


            // A null topic list is handled like an empty one: nothing matches, and the text falls
            // through to a new topic.
            if (conteudos != null) {
                for (int j = 0; j < conteudos.size(); j++) {
                    if (UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudos.get(j).getNome()).equals(conteudoChave)) {
                        if (atividade.getConteudo() != null && atividade.getConteudo().getId() != conteudos.get(j).getId()) {
                            atividade.setConteudo(conteudos.get(j));
                            acConteudo.setText(atividade.getConteudo().getNome(), false);
                            tvConteudo.setText(atividade.getConteudo().getNome());
                            tvConteudoRevisao.setText(atividade.getConteudo().getNome());
                        }
                        if (tvNovoConteudo != null) {
                            tvNovoConteudo.setVisibility(View.INVISIBLE);
                        }
                        return;
                    }
                }
            }

            // Unlike the subject case, a new Conteudo object is built on every call that reaches
            // this point, even when the name is unchanged.
            Conteudo conteudoNovo = new Conteudo(textoMateriaConteudo);
            conteudoNovo.setExcluido(false);
            conteudoNovo.setSincronizado(false);
            atividade.setConteudo(conteudoNovo);

            if (tvNovoConteudo != null) {
                tvNovoConteudo.setVisibility(View.VISIBLE);
            }

            tvConteudo.setText(textoMateriaConteudo);
            tvConteudoRevisao.setText(textoMateriaConteudo);
        }
    };

    /**
     * Builds the screen in a fixed order. It binds the views, reads the active activity from the
     * application, fills the subject and topic autocompletes, starts the activity if it has no
     * start time, lays out the review section according to the purchased product, wires the
     * buttons, and finally shows any alarm popup left waiting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Admob", "AtividadeEmExecucao onCreate");
        setContentView(R.layout.atividade_emexecucao);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        aplicarMargemEdge(findViewById(R.id.raizPagina));

        // May return null; a blank Atividade is substituted once the subjects are loaded.
        atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(this);

        final AtividadeBus busAtividade = new AtividadeBus(this);

        setTitle(R.string.atividade_emexecucao_titulo);

        abaConteudo = this.findViewById(R.id.abaConteudo);

        cronometro = this.findViewById(R.id.cronometro);
        etAnotacoes = this.findViewById(R.id.etAnotacoes);


        btnAlarmeAlterar = this.findViewById(R.id.btnAlarmeAlterar);
        btnSalvar = this.findViewById(R.id.btnSalvar);
        lknCancelar = this.findViewById(R.id.lknCancelar);

        atividadePausada = this.findViewById(R.id.atividadePausada);
        atividadeExecutando = this.findViewById(R.id.atividadeExecutando);
        tvMateria = this.findViewById(R.id.tvMateria);
        tvConteudo = this.findViewById(R.id.tvConteudo);
        tvMateriaRevisao = this.findViewById(R.id.tvMateriaRevisao);
        tvConteudoRevisao = this.findViewById(R.id.tvConteudoRevisao);
        tvMateriaNaoDefinida = this.findViewById(R.id.tvMateriaNaoDefinida);
        tvAlarmeTempoRestante = this.findViewById(R.id.tvAlarmeTempoRestante);
        lblAlarmeTempoRestante = this.findViewById(R.id.lblAlarmeTempoRestante);
        lyAlarmeTit = this.findViewById(R.id.lyAlarmeTit);
        lblAlarmeTempoRestante.setText(R.string.campo_nao_definido);
        tvAlarmeTempoRestante.setText("");
        btnContinuar = this.findViewById(R.id.btnContinuar);
        btnPausarParar = this.findViewById(R.id.btnPausarParar);
        espacamentoItemAnuncio = this.findViewById(R.id.espacamentoItemAnuncio);

        txtExercicioAcerto = this.findViewById(R.id.txtExercicioAcerto);
        txtExercicioQuantidade = this.findViewById(R.id.txtExercicioQuantidade);
        spTipoEstudo = this.findViewById(R.id.spTipoEstudo);
        imgBlockTipoEstudo = this.findViewById(R.id.imgBlockTipoEstudo);
        vwPacPremiumRegExercicio = this.findViewById(R.id.vwPacPremiumRegExercicio);

        lnRodapeAnuncio = this.findViewById(R.id.lnRodapeAnuncio);
        swAgendarRevisao = (Switch) this.findViewById(R.id.swAgendarRevisao);
        vwRevisaoAgendamento = this.findViewById(R.id.vwRevisaoAgendamento);
        rlRevisao = this.findViewById(R.id.rlRevisao);
        tvAnotacoesRevisaoTit = this.findViewById(R.id.tvAnotacoesRevisaoTit);
        tvAnotacoesRevisao = this.findViewById(R.id.tvAnotacoesRevisao);
        rvDisponivelPacRevisao = this.findViewById(R.id.rvDisponivelPacRevisao);
        lknPacRevisaoSaibaMais = this.findViewById(R.id.lknPacRevisaoSaibaMais);
        tvNovaMateria = this.findViewById(R.id.tvNovaMateria);
        tvNovoConteudo = this.findViewById(R.id.tvNovoConteudo);
        rlMateriaRevisao = this.findViewById(R.id.rlMateriaRevisao);
        rlMateriaAtivPausada = this.findViewById(R.id.rlMateriaAtivPausada);
        lblRevisando = this.findViewById(R.id.lblRevisando);
        rlAnuncioMedioNative = this.findViewById(R.id.rlAnuncioMedioNative);

        // The subjects must be loaded before the subject autocomplete and the matching loop below
        // use them.
        materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(this);

        if (atividade == null) {
            atividade = new Atividade();
        }
        acMateria = findViewById(R.id.acMateria);
        // Fills the subject autocomplete with the current subject preselected. Picks go through
        // selecionouMateria, and refresh requests go through atualizarDadosDropdownConteudo.
        UtilsMateriaConteudoAutoComplete.getInstance().CarregarMaterias(materias, acMateria, atividade.getMateria(), this, selecionouMateria, true, atualizarDadosDropdownConteudo);
        acConteudo = this.findViewById(R.id.acConteudo);
        CarregarConteudos(true);

        // The "new subject" badge is visible only when the subject has a non-empty name that
        // matches none of the stored names after normalisation.
        if (atividade.getMateria().getNome() != null && atividade.getMateria().getNome().length() > 0) {
            boolean encontrou = false;
            for (int i = 0; i < materias.size(); i++) {
                if (UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materias.get(i).getNome()).equals(UtilitarioAplicacao.formatarStringSemAcentosLowerCase(atividade.getMateria().getNome()))) {
                    if (tvNovaMateria != null) {
                        tvNovaMateria.setVisibility(View.INVISIBLE);
                    }
                    encontrou = true;
                    break;
                }
            }
            if (!encontrou) {
                if (tvNovaMateria != null) {
                    tvNovaMateria.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (tvNovaMateria != null) {
                tvNovaMateria.setVisibility(View.INVISIBLE);
            }

        }


        // Runs the topic matcher once against the text the helper placed in the field, so
        // atividade's topic and the "new topic" badge agree with what is shown.
        String textoConteudo = "";
        if (acConteudo.getText() != null) {
            textoConteudo = acConteudo.getText().toString();
        }
        selecionouConteudo.selecionouItem(textoConteudo, false);


        // A missing start time, or one equal to 0 ms, marks a fresh activity. Both the start and
        // the chronometer origin are set to now, review scheduling starts off, the activity is
        // stored, and carregarAtividade(false) renders it.
        if (atividade.getDataHoraInicio() == null || atividade.getDataHoraInicio().getTimeInMillis() == 0) {
            atividade.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
            atividade.setDataInicioCronometro(new DataCalendario(Calendar.getInstance()));

            atividade.setIsAgendarNovaRevisao(false);
            AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this);
            carregarAtividade(false);
        }


        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        // With the review product, an activity that is itself a review shows its review notes and
        // the "revising" label and hides the scheduling section. Otherwise the scheduling section
        // is shown. Without the product, scheduling is forced off but the section stays visible,
        // and carregarAgendamentoNovaRevisao shows the package notice if the switch is turned on.
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
            if (atividade.getIsRevisando()) {
                tvAnotacoesRevisao.setVisibility(View.VISIBLE);
                tvAnotacoesRevisaoTit.setVisibility(View.VISIBLE);
                // Notes that are null or only whitespace are replaced by the "no notes"
                // placeholder text.
                if (atividade.getAnotacoesRevisao() != null && atividade.getAnotacoesRevisao().trim().length() > 0) {
                    tvAnotacoesRevisao.setText(atividade.getAnotacoesRevisao());
                } else {
                    tvAnotacoesRevisao.setText(getString(R.string.campo_sem_anotacoes));
                }
                rlRevisao.setVisibility(View.GONE);
                lblRevisando.setVisibility(View.VISIBLE);
                rlMateriaRevisao.setVisibility(View.VISIBLE);
                rlMateriaAtivPausada.setVisibility(View.GONE);
            } else {
                tvAnotacoesRevisao.setVisibility(View.GONE);
                tvAnotacoesRevisaoTit.setVisibility(View.GONE);

                rlRevisao.setVisibility(View.VISIBLE);
                carregarAgendamentoNovaRevisao();
                lblRevisando.setVisibility(View.GONE);
                rlMateriaRevisao.setVisibility(View.GONE);
                rlMateriaAtivPausada.setVisibility(View.VISIBLE);
            }
        } else {
            atividade.setIsAgendarNovaRevisao(false);
            tvAnotacoesRevisao.setVisibility(View.GONE);
            tvAnotacoesRevisaoTit.setVisibility(View.GONE);

            rlRevisao.setVisibility(View.VISIBLE);
            carregarAgendamentoNovaRevisao();
            lblRevisando.setVisibility(View.GONE);
            rlMateriaRevisao.setVisibility(View.GONE);
            rlMateriaAtivPausada.setVisibility(View.VISIBLE);
        }

        // Both the paused-layout labels and the review labels get the resolved subject and topic
        // names.
        tvMateria.setText(atividade.getMateria().getNome());
        tvConteudo.setText(atividade.getConteudo().getNome());

        tvMateriaRevisao.setText(atividade.getMateria().getNome());
        tvConteudoRevisao.setText(atividade.getConteudo().getNome());

        // A blank subject name shows the "not defined" label instead of the subject and empties
        // the field text.
        if (atividade.getMateria().getNome() == null || atividade.getMateria().getNome().trim().length() == 0) {
            tvMateriaNaoDefinida.setVisibility(View.VISIBLE);
            tvMateria.setVisibility(View.GONE);
            acMateria.setText("");
        } else {
            tvMateriaNaoDefinida.setVisibility(View.GONE);
            tvMateria.setVisibility(View.VISIBLE);
        }


        // Opens AlarmeDialogFragment prefilled with the current alarm: hours, minutes and seconds
        // for type 1 (duration), or hour and minute for type 2 (clock time). dialogAtiva is set to
        // 5 so the dialog's positive button, through onClick, lands in the request-5 branch of
        // onActivityResult.
        btnAlarmeAlterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //prepara alarme!
                DialogFragment alarme = new AlarmeDialogFragment();
                Bundle alarmeData = new Bundle();
                if (atividade.getAlarmeTipo() == 1 && atividade.getAlarmeDuracao() != null) {

                    alarmeData.putInt("DuracaoHoraSelecionadaAlarmeDialogFragment", atividade.getAlarmeDuracao().getHora());
                    alarmeData.putInt("DuracaoMinutoSelecionadaAlarmeDialogFragment", atividade.getAlarmeDuracao().getMinuto());
                    alarmeData.putInt("DuracaoSegundoSelecionadaAlarmeDialogFragment", atividade.getAlarmeDuracao().getSegundo());
                } else if (atividade.getAlarmeTipo() == 2 && atividade.getAlarmeDataHora() != null) {
                    alarmeData.putInt("AlarmeHoraAlarmeDialogFragment", atividade.getAlarmeDataHora().getHours());
                    alarmeData.putInt("AlarmeMinutoAlarmeDialogFragment", atividade.getAlarmeDataHora().getMinutes());
                }
                alarmeData.putInt("AlarmeTipoAlarmeDialogFragment", atividade.getAlarmeTipo());
                alarmeData.putBoolean("PossuiAlarmeAlarmeDialogFragment", atividade.getPossuiAlarme());

                alarme.setArguments(alarmeData);
                alarme.setCancelable(true);
                dialogAtiva = 5;
                alarme.show(getSupportFragmentManager(), "alarmePicker");

                // verificar matéria/conteudo
                VerificarCadastroMateriaNova();
            }
        });

        // Pausing marks the activity paused and stores it. carregarAtividade(false) then reads the
        // elapsed time from the still-running chronometer into the activity's duration before
        // stopping it. After that the alarm, the countdown and the application's pending alarm are
        // cleared, and the ads are laid out again because the paused layout also shows the footer.
        btnPausarParar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atividade.setIsPausado(true);
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, AtividadeEmExecucao.this);
                carregarAtividade(false);

                if (alarme != null) {
                    AlarmeNovoManager.cancelarAlarme(AtividadeEmExecucao.this, alarme);
                }
                if (cronometroAlarme != null) {
                    cronometroAlarme.cancel();
                    cronometroAlarme = null;
                    lblAlarmeTempoRestante.setText(R.string.campo_nao_definido);
                    btnAlarmeAlterar.setText(getString(R.string.alarme_agendar));
                    tvAlarmeTempoRestante.setText("");
                }

                AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, AtividadeEmExecucao.this);
                Log.i("Admob", "btnPausarParar - AtividadeEmExecucao");
                exibirOcultarAnuncio();
            }


        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continuarAtividade();
            }
        });

        // Saving matches subject and topic again, copies the notes and parses the exercise fields;
        // the save stops there if hits exceed the count. The review is kept only when the user has
        // the review product, the switch is on and a Revisao exists; otherwise it is dropped.
        // AtividadeBus.Novo returns a validation message, and any non-empty message is shown while
        // the screen stays open.
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //verifica se deu tudo ok no nome da matéria e conteúdo!
                VerificarCadastroMateriaNova();

                atividade.setAnotacoes(etAnotacoes.getText().toString());
                final Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
                boolean agendarRevisao = false;
                if (salvarValoresExercicios(true)) {
                    if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS) && atividade.getIsAgendarNovaRevisao() && atividade.getRevisao() != null) {
                        agendarRevisao = true;
                    } else {
                        atividade.setRevisao(null);
                    }

                    String validacao = busAtividade.Novo(atividade);
                    if (validacao.length() > 0) {
                        UtilitarioAplicacao.getInstance().publicarMensagem(validacao, AtividadeEmExecucao.this);
                    } else {
                        // Only after a successful save are the chosen review settings stored as
                        // preferences and the active activity replaced by a blank one, so the next
                        // opening starts fresh.
                        if (agendarRevisao) {
                            AprovadoAplicacao.getInstance().salvarPreferenciasRevisao(atividade.getRevisao(), getApplicationContext());
                        }

                        btnPausarParar.setVisibility(View.GONE);
                        btnContinuar.setVisibility(View.GONE);
                        atividade = new Atividade();
                        AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, AtividadeEmExecucao.this);

                        // With the study-cycle product, the cycle's tracking is checked for
                        // remaining items. If the cycle has subjects and nothing remains, the user
                        // is asked whether to conclude it. Both answers leave the screen, and the
                        // return below skips the finish further down so the dialog stays open
                        // until answered.
                        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS)) {
                            final CicloEstudosBus busCicloEstudos = new CicloEstudosBus(AtividadeEmExecucao.this);
                            final CicloEstudos cicloEstudos = busCicloEstudos.Obter();
                            if (cicloEstudos != null && cicloEstudos.getMaterias() != null && cicloEstudos.getMaterias().size() > 0) {
                                AcompanhamentoPlanejamento planejamento = busCicloEstudos.ObterAcompanhamento(cicloEstudos);
                                if (planejamento != null) {
                                    ArrayList<AcompanhamentoPlanejamentoItem> restantes = planejamento.obterApenasItensRestantes();
                                    if (restantes == null || restantes.size() == 0) {
                                        // se chegou aqui, quer dizer que o ciclo de estudos foi concluído
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AtividadeEmExecucao.this, R.style.DialogMaterialTheme);
                                        builder.setMessage(getResources().getString(R.string.mensagem_cicloestudos_confirmacao_concluir))
                                                .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        busCicloEstudos.ConcluirCiclo(cicloEstudos);
                                                        if (!MenuAplicacao.getInstance().selecionarItemMenuRetorno(getString(R.string.atividade_emexecucao_titulo), AtividadeEmExecucao.this)) {
                                                            finish();
                                                            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.atividade_emexecucao_titulo), R.id.nav_historico, AtividadeEmExecucao.this);
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (!MenuAplicacao.getInstance().selecionarItemMenuRetorno(getString(R.string.atividade_emexecucao_titulo), AtividadeEmExecucao.this)) {
                                                            finish();
                                                            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.atividade_emexecucao_titulo), R.id.nav_historico, AtividadeEmExecucao.this);
                                                        }
                                                    }
                                                });

                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                        return;
                                    }
                                }
                            }

                        } else {
                            // Without the cycle product, the banner page counter is set to its
                            // configured value when showing a banner after a save is enabled.
                            if (AprovadoConfiguracao.BANNER_EXIBIR_AO_SALVAR_ATIVIDADE) {
                                AnuncioAplicacao.getInstance().setQuantidadePaginaAcessadasBanner(AprovadoConfiguracao.BANNER_QUANTIDADE_PAGINAS_ACESSADAS, AtividadeEmExecucao.this);
                            }
                        }

                        finish();


                        // When selecionarItemMenuRetorno reports false, the history menu entry is
                        // opened instead.
                        if (!MenuAplicacao.getInstance().selecionarItemMenuRetorno(getString(R.string.atividade_emexecucao_titulo), AtividadeEmExecucao.this)) {
                            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.atividade_emexecucao_titulo), R.id.nav_historico, AtividadeEmExecucao.this);
                        }

                    }
                }


            }
        });

        // Cancelling asks for confirmation before the running activity is discarded.
        lknCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarAtividadeEmExecucao();
            }
        });


        // Stores the current state before leaving for the review store page, so the same activity
        // is loaded again when this screen reopens.
        lknPacRevisaoSaibaMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //verifica se deu tudo ok no nome da matéria e conteúdo!
                VerificarCadastroMateriaNova();

                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, AtividadeEmExecucao.this);
                finish();
                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_iniciar_atividade), R.id.nav_loja_revisao, AtividadeEmExecucao.this);
            }
        });

        Log.i("Admob", "onCreate - AtividadeEmExecucao");

        // An alarm that fired while this screen was not open is still held by the application, so
        // its popup is shown once the screen is built.
        if (AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao() != null) {
            abrirPopupAlarme();
        }
    }

    /**
     * Asks before discarding the activity. On "yes" the active activity becomes blank, the screen
     * finishes and the start-activity menu entry is opened. If that navigation throws, it is
     * retried after 1000 ms, then 1500 ms later, then 6000 ms later, which is 1 s, 2.5 s and 8.5 s
     * after the first failure; only the last try is not wrapped in a catch. "No" changes nothing.
     */
    public void cancelarAtividadeEmExecucao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AtividadeEmExecucao.this, R.style.DialogMaterialTheme);
        builder.setMessage(getString(R.string.mensagem_atividade_confirmacao_cancelar))
                .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        atividade = new Atividade();
                        AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, AtividadeEmExecucao.this);

                        finish();
                        try {
                            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.atividade_emexecucao_titulo), R.id.nav_iniciar_atividade, AtividadeEmExecucao.this);
                        } catch (Exception e) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.atividade_emexecucao_titulo), R.id.nav_iniciar_atividade, AtividadeEmExecucao.this);
                                    } catch (Exception e) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.atividade_emexecucao_titulo), R.id.nav_iniciar_atividade, AtividadeEmExecucao.this);
                                                } catch (Exception e) {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.atividade_emexecucao_titulo), R.id.nav_iniciar_atividade, AtividadeEmExecucao.this);
                                                        }
                                                    }, 6000);
                                                }
                                            }
                                        }, 1500);
                                    }
                                }
                            }, 1000);
                        }

                    }
                })
                .setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Reloads the topic list for the current subject without the first-load flag.
     */
    public void CarregarConteudos() {
        CarregarConteudos(false);
    }

    /**
     * Refreshes the topic autocomplete from the current subject's topics. conteudoSalvo tells the
     * helper that a topic is already chosen when the current topic has a positive id or a
     * non-empty name.
     */
    public void CarregarConteudos(boolean primeiraVez) {
        ArrayList<Conteudo> conteudos = atividade.getMateria().getConteudos();


        boolean conteudoSalvo = false;
        if (atividade.getConteudo() != null && (atividade.getConteudo().getId() > 0 || atividade.getConteudo().getNome().length() > 0)) {
            conteudoSalvo = true;
        }

        UtilsMateriaConteudoAutoComplete.getInstance().CarregarConteudos(conteudos, acConteudo, atividade.getConteudo(), this, selecionouConteudo, conteudoSalvo, atualizarDadosDropdownConteudo);

    }


    /**
     * Syncs the "schedule review" switch and its panel with the activity's flag, and shows the
     * package notice when the user lacks the review product. It then attaches the toggle listener
     * and makes sure a Revisao exists for the scheduling view. The switch state is applied before
     * the listener is attached, so setting it here does not run the listener.
     */
    private void carregarAgendamentoNovaRevisao() {
        final Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        final boolean usuarioPossuiPacRevisao = usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);

        if (atividade.getIsAgendarNovaRevisao() == true) {
            swAgendarRevisao.setChecked(true);
            vwRevisaoAgendamento.setVisibility(View.VISIBLE);

            if (!usuarioPossuiPacRevisao) {
                rvDisponivelPacRevisao.setVisibility(View.VISIBLE);
            } else {
                rvDisponivelPacRevisao.setVisibility(View.GONE);
            }
        } else {
            swAgendarRevisao.setChecked(false);
            vwRevisaoAgendamento.setVisibility(View.GONE);
            rvDisponivelPacRevisao.setVisibility(View.GONE);
        }

        swAgendarRevisao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                VerificarCadastroMateriaNova();

                atividade.setIsAgendarNovaRevisao(b);

                vwRevisaoAgendamento.setVisibility(b ? View.VISIBLE : View.GONE);
                AprovadoAplicacao.getInstance().getUsuarioAtivo();
                if (b && !usuarioPossuiPacRevisao) {
                    rvDisponivelPacRevisao.setVisibility(View.VISIBLE);
                } else {
                    rvDisponivelPacRevisao.setVisibility(View.GONE);

                    // se vai ligar uma nova revisão, verificar se tem que solicitar permissão de alarme!
                    if (b && UtilitarioAplicacao.getInstance().verificarSePossuiPermissaoNotificacao(AtividadeEmExecucao.this, AprovadoAplicacao.NOTIFICACAO_REVISAO_ID) == 1) {
                        UtilitarioAplicacao.getInstance().verificarPermissaoAlarmeParaRevisao(AtividadeEmExecucao.this);
                    }
                }
            }
        });


        // With no Revisao yet, a new one is created, seeded from the saved review preferences when
        // the user owns the product, dated at the activity's start, and stored. When one exists
        // but the user lacks the product, a blank Revisao is shown instead and the stored one is
        // left untouched.
        Revisao revisaoAgendada;
        if (atividade.getRevisao() == null) {
            revisaoAgendada = new Revisao();
            if (usuarioPossuiPacRevisao) {
                revisaoAgendada = AprovadoAplicacao.getInstance().carregarPreferenciasRevisao(revisaoAgendada, getApplicationContext());
            }
            revisaoAgendada.setDataAtividade(atividade.getDataHoraInicio());
            atividade.setRevisao(revisaoAgendada);
            AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this);
        } else {
            if (usuarioPossuiPacRevisao) {
                revisaoAgendada = atividade.getRevisao();
            } else {
                revisaoAgendada = new Revisao();
            }
            revisaoAgendada.setDataAtividade(atividade.getDataHoraInicio());
        }

        vwRevisaoAgendamento.carregarRevisao(revisaoAgendada, this, usuarioPossuiPacRevisao);
    }


    /**
     * Removes the alarm notification first. If the application asked for the alarm to be switched
     * off, that flag and the pending alarm are cleared and no popup is shown. Otherwise any
     * earlier alarm dialog is dismissed, with failures logged to Crashlytics. A new
     * AlarmeEmExecucaoDialog is filled from the pending alarm, using 0 when it has no date, and
     * registered in the application so a later call can dismiss it. Finally the pending alarm is
     * cleared so the popup is not shown twice.
     */
    public void abrirPopupAlarme() {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(AlarmeNovoManager.NOTIFICATION_ID);

        if (AprovadoAplicacao.getInstance().getAlarmeDesligarAtividadeEmExecucao()) {
            AprovadoAplicacao.getInstance().setAlarmeDesligarAlarmeAtividadeEmExecucao(false);
            AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, this);
            return;
        }

        Alarme alarmeAbertura = AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao();

        if (AprovadoAplicacao.getInstance().getAlarmeDialog() != null) {
            try {
                AprovadoAplicacao.getInstance().getAlarmeDialog().dismiss();
                AprovadoAplicacao.getInstance().setAlarmeDialog(null);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("AtividadeEmExecucao - abrirPopupAlarme");
                FirebaseCrashlytics.getInstance().recordException(e);

                AprovadoAplicacao.getInstance().setAlarmeDialog(null);
            }
        }

        AlarmeEmExecucaoDialog popUpAlarme = new AlarmeEmExecucaoDialog();

        Bundle popUpAlarmeData = new Bundle();
        if (alarmeAbertura != null) {
            popUpAlarmeData.putLong("IdAlarmeEmExecucaoDialog", alarmeAbertura.getId());
            popUpAlarmeData.putString("MateriaAlarmeEmExecucaoDialog", alarmeAbertura.getMateriaTexto());
            popUpAlarmeData.putString("ConteudoAlarmeEmExecucaoDialog", alarmeAbertura.getConteudoTexto());
            popUpAlarmeData.putString("AnotacoesAlarmeEmExecucaoDialog", alarmeAbertura.getAnotacoes());
            popUpAlarmeData.putInt("HoraAlarmeEmExecucaoDialog", alarmeAbertura.getHora());
            popUpAlarmeData.putInt("MinutoAlarmeEmExecucaoDialog", alarmeAbertura.getMinuto());
            popUpAlarmeData.putLong("DataMilisegundosAlarmeEmExecucaoDialog", alarmeAbertura.getDataHora() != null ? alarmeAbertura.getDataHora().getTimeInMillis() : 0L);
        }
        popUpAlarme.setArguments(popUpAlarmeData);
        popUpAlarme.setCancelable(true);
        AprovadoAplicacao.getInstance().setAlarmeDialog(popUpAlarme);
        popUpAlarme.show(getSupportFragmentManager(), getString(R.string.alarme));

        // limpar alarme para ja ficar desligado!
        AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, this);
    }

    /**
     * The action-bar home button only closes this screen; the activity stays stored in the
     * application.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Copies the exercise fields into the activity. An empty or non-integer count becomes null,
     * and so does an empty or non-integer hit count. When mostarErro is true and hits exceed the
     * count, with a null count treated as 0, the field shows an error, gets focus, and false is
     * returned with the count already stored but the hits unchanged. For example, count 10 with
     * hits 12 returns false, while count 10 with hits 7 stores both and returns true. With
     * mostarErro false, 12 is stored as it is.
     */
    public boolean salvarValoresExercicios(boolean mostarErro) {

        if (txtExercicioQuantidade.getText().toString().length() > 0) {
            try {
                int qtde = Integer.valueOf(txtExercicioQuantidade.getText().toString());
                atividade.setExercicioQuantidade(qtde);
            } catch (Exception e) {
                atividade.setExercicioQuantidade(null);
            }

        } else {
            atividade.setExercicioQuantidade((Integer) null);
        }

        if (txtExercicioAcerto.getText().toString().length() > 0) {
            try {
                int acerto = Integer.valueOf(txtExercicioAcerto.getText().toString());
                int qtde = atividade.getExercicioQuantidade() != null ? atividade.getExercicioQuantidade().intValue() : 0;
                if (mostarErro && acerto > qtde) {
                    txtExercicioAcerto.setError(getString(R.string.mensagem_registro_exercicio_acerto_maior_quantidade));
                    txtExercicioAcerto.requestFocus();
                    return false;
                }
                atividade.setExercicioAcerto(acerto);
            } catch (Exception e) {
                atividade.setExercicioAcerto((Integer) null);
            }

        } else {
            atividade.setExercicioAcerto((Integer) null);
        }

        return true;
    }

    /**
     * Loads the study types on first use, fills the spinner, and stores the chosen type's key on
     * every selection. The stored key is then preselected by position; if none matches, the
     * spinner stays on its first item.
     */
    public void CarregarTipoEstudos() {


        List<TipoEstudo> tipos = AprovadoConfiguracao.getInstance().getTipoEstudos();
        if (tipos == null) {
            AprovadoConfiguracao.getInstance().carregarTipoEstudos(this);
            tipos = AprovadoConfiguracao.getInstance().getTipoEstudos();
        }

        ArrayAdapter<TipoEstudo> dataAdapter = new ArrayAdapter<TipoEstudo>(AtividadeEmExecucao.this, android.R.layout.simple_spinner_item, tipos);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spTipoEstudo.setAdapter(dataAdapter);

        spTipoEstudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VerificarCadastroMateriaNova();
                TipoEstudo tipo = (TipoEstudo) parent.getItemAtPosition(position);
                // A null item is replaced by a blank TipoEstudo so getChave can be read.
                if (tipo == null) {
                    tipo = new TipoEstudo();
                }
                atividade.setTipoEstudo(tipo.getChave());
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, AtividadeEmExecucao.this);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        if (atividade.getTipoEstudo() != null) {
            for (int i = 0; i < tipos.size(); i++) {
                TipoEstudo item = tipos.get(i);
                if (item != null && item.getChave() != null && item.getChave().equals(atividade.getTipoEstudo())) {
                    spTipoEstudo.setSelection(i);
                    break;
                }
            }
        }

    }

    /**
     * Reads both autocomplete texts and runs the subject matcher, then the topic matcher. The
     * order matters because the topic matcher searches the subject just resolved. Most actions
     * call this first so that text typed but never picked from the list is still applied to the
     * activity.
     */
    private void VerificarCadastroMateriaNova() {

        String textoMateriaConteudo = "";
        if (acMateria.getText() != null) {
            textoMateriaConteudo = acMateria.getText().toString();
        }
        selecionouMateria.selecionouItem(textoMateriaConteudo, false);

        String textoConteudo = "";
        if (acConteudo.getText() != null) {
            textoConteudo = acConteudo.getText().toString();
        }
        selecionouConteudo.selecionouItem(textoConteudo, false);
    }


    /**
     * Resumes a paused activity. It matches subject and topic again, keeps the notes and exercise
     * values without showing errors, and moves the chronometer origin back by the time already
     * accumulated, so counting continues from where it stopped.
     */
    public void continuarAtividade() {
        //verifica se deu tudo ok no nome da matéria e conteúdo!
        VerificarCadastroMateriaNova();
        AprovadoAplicacao.getInstance().getUsuarioAtivo();
        atividade.setIsPausado(false);
        atividade.setAnotacoes(etAnotacoes.getText().toString());

        salvarValoresExercicios(false);

        // For example, 25 min accumulated and resumed at 10:00 gives an origin of 9:35; the
        // running branch of carregarAtividade then starts the chronometer at 25:00.
        long totalDuracao = Calendar.getInstance().getTimeInMillis() - atividade.getDuracao().getTotalEmMilisegundos();
        atividade.setDataInicioCronometro(new DataCalendario(totalDuracao));
        AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this);

        carregarAtividade(false);
        Log.i("Admob", "continuarAtividade - AtividadeEmExecucao");
        exibirOcultarAnuncio();
    }

    /**
     * Works out how long the alarm still has to go. For type 2 it is the target clock time, with
     * seconds zeroed, minus now. Otherwise it is the alarm duration minus the chronometer's
     * elapsed time. For example, a 30 min alarm with the chronometer at 12 min leaves 18 min. Only
     * more than 1 s schedules anything. The alarm id comes from a string resource, with a constant
     * as fallback. A countdown already running is cancelled together with its system alarm first.
     */
    private void carregarCronometroAlarme() {
        long tempoRestanteAlarme = 0;
        int alarmeDuracaoHora = 0;
        int alarmeDuracaoMinuto = 0;

        if (atividade.getAlarmeTipo() == 2 && atividade.getAlarmeDataHora() != null) {
            atividade.getAlarmeDataHora().setSeconds(0);
            tempoRestanteAlarme = (atividade.getAlarmeDataHora().getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
            alarmeDuracaoHora = atividade.getAlarmeDataHora().getHours();
            alarmeDuracaoMinuto = atividade.getAlarmeDataHora().getMinutes();
        } else if (atividade.getAlarmeDuracao() != null) {
            tempoRestanteAlarme = (atividade.getAlarmeDuracao().getTotalEmMilisegundos() - (SystemClock.elapsedRealtime() - cronometro.getBase()));
            alarmeDuracaoHora = atividade.getAlarmeDuracao().getHora();
            alarmeDuracaoMinuto = atividade.getAlarmeDuracao().getMinuto();
        }

        if (tempoRestanteAlarme > 1000) {
            int idAlarmeAtividadeemexecucao = AprovadoAplicacao.NOTIFICACAO_ALARME_ID;
            try {
                idAlarmeAtividadeemexecucao = Integer.valueOf(getString(R.string.id_alarme_atividade_emexecucao));
            } catch (NumberFormatException e) {
                idAlarmeAtividadeemexecucao = AprovadoAplicacao.NOTIFICACAO_ALARME_ID;
            }
            alarme = new Alarme(idAlarmeAtividadeemexecucao, new DataCalendario(Calendar.getInstance().getTimeInMillis() + tempoRestanteAlarme), alarmeDuracaoHora, alarmeDuracaoMinuto, 1);

            if (cronometroAlarme != null) {
                AlarmeNovoManager.cancelarAlarme(this, alarme);
                cronometroAlarme.cancel();
                AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, this);
            }

            // Status 1 schedules the system alarm and, when that succeeds, starts the on-screen
            // countdown. Status 2 cancels the alarm entirely. Any other status leaves things as
            // they are.
            int permissaoAlarmeStatus = UtilitarioAplicacao.getInstance().verificarSePossuiPermissaoNotificacao(this, AprovadoAplicacao.NOTIFICACAO_ALARME_ID);
            if (permissaoAlarmeStatus == 1) {
                // concedeu ao agendar o alarme
                if (AlarmeNovoManager.agendarAlarme(this, alarme)) {
                    lblAlarmeTempoRestante.setText(getString(R.string.alarme_tempo_restante));
                    // Ticks every 1000 ms with the time left, formatted as hours, minutes and
                    // seconds. On finish the labels are reset and the alarm time fields are
                    // cleared, while the possuiAlarme flag is left unchanged.
                    cronometroAlarme = new CountDownTimer(tempoRestanteAlarme, 1000) {
                        @Override
                        public void onTick(long arg0) {
                            tvAlarmeTempoRestante.setText(Duracao.formatarDuracaoParaHMS(arg0, true));
                            btnAlarmeAlterar.setText(getString(R.string.alarme_alterar));
                        }

                        @Override
                        public void onFinish() {
                            Log.i("[Alarme]", "AtividadeEmExecucao - cronometroAlarme - onFinish");
                            lblAlarmeTempoRestante.setText(R.string.campo_nao_definido);
                            btnAlarmeAlterar.setText(getString(R.string.alarme_agendar));
                            tvAlarmeTempoRestante.setText("");


                            atividade.setAlarmeDataHora(null);
                            atividade.setAlarmeDuracao(null);

                        }
                    };
                    cronometroAlarme.start();
                }
            } else if (permissaoAlarmeStatus == 2) {
                // se não permitiu ao solicitar, desmarcar o alarme se estava ligado
                cancelarAlarme();
            }
        }

    }

    /**
     * Applies the pause state to the screen. Paused: the chronometer is stopped and the alarm is
     * cancelled, then notes, study types and exercise fields are filled, locked unless the
     * exercise product is owned. Running: the chronometer is restarted from the stored origin, and
     * the alarm is scheduled or cleared according to possuiAlarme. The iniciar flag only matters
     * when paused.
     */
    public void carregarAtividade(Boolean iniciar) {
        if (atividade.getIsPausado() == true) {
            //--- ao pausa

            if (iniciar) {
                // When iniciar is true, as from onResume, the stored duration positions the
                // stopped chronometer; 25 min gives a base 1,500,000 ms before now, so it shows
                // 25:00. When false, as from the pause button, the elapsed time is read into the
                // duration and stored.
                cronometro.setBase(SystemClock.elapsedRealtime() - atividade.getDuracao().getTotalEmMilisegundos());
            } else {
                atividade.setDuracao(new Duracao(SystemClock.elapsedRealtime() - cronometro.getBase()));
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this);
            }
            cronometro.stop();

            if (alarme != null) {
                AlarmeNovoManager.cancelarAlarme(this, alarme);
                alarme = null;
            }
            if (cronometroAlarme != null) {
                cronometroAlarme.cancel();
                cronometroAlarme = null;
                lblAlarmeTempoRestante.setText(R.string.campo_nao_definido);
                btnAlarmeAlterar.setText(getString(R.string.alarme_agendar));
                tvAlarmeTempoRestante.setText("");
            }


            etAnotacoes.setText(atividade.getAnotacoes());
            CarregarTipoEstudos();

            // Owning either the Android or the iOS exercise product unlocks the fields.
            boolean permissaoExercicios = AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS);

            if (permissaoExercicios) {
                txtExercicioQuantidade.setText(atividade.getExercicioQuantidadeString());
                txtExercicioAcerto.setText(atividade.getExercicioAcertoString());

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

                // Locked fields show the lock icon at their start, and tapping the premium notice
                // offers a link to the store page for that package.
                Drawable bloqueio = getResources().getDrawable(R.drawable.ic_bloqueio);
                txtExercicioAcerto.setCompoundDrawablesWithIntrinsicBounds(bloqueio, null, null, null);
                txtExercicioQuantidade.setCompoundDrawablesWithIntrinsicBounds(bloqueio, null, null, null);

                vwPacPremiumRegExercicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VerificarCadastroMateriaNova();
                        String mensagem = getString(R.string.mensagem_loja_disponivel_no_pacote_de).replace("{0}", "\"" + getString(R.string.tipo_estudo_exercicio) + "\"");

                        UtilitarioAplicacao.getInstance().publicarMensagemSaibaMais(mensagem, AtividadeEmExecucao.this, new MensagemListener() {
                            @Override
                            public void confirmouMensagem() {
                                finish();
                                MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_nova_atividade), R.id.nav_loja_regexerc_tipoest, AtividadeEmExecucao.this);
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

            // A paused activity has no pending alarm in the application.
            AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, this);


            atividadePausada.setVisibility(View.VISIBLE);
            atividadeExecutando.setVisibility(View.GONE);
            btnPausarParar.setVisibility(View.GONE);
            btnContinuar.setVisibility(View.VISIBLE);
            setTitle(R.string.atividade_emexecucao_pausado_titulo);
        } else {
            // The base is set so the chronometer shows now minus the stored origin; an origin of
            // 10:00 viewed at 10:40 shows 40:00, even after the screen was recreated.
            cronometro.setBase(SystemClock.elapsedRealtime() - (Calendar.getInstance().getTimeInMillis() - atividade.getDataInicioCronometro().getTimeInMillis()));
            cronometro.start();
            atividadePausada.setVisibility(View.GONE);
            atividadeExecutando.setVisibility(View.VISIBLE);
            btnPausarParar.setVisibility(View.VISIBLE);
            btnContinuar.setVisibility(View.GONE);

            if (atividade.getPossuiAlarme()) {
                carregarCronometroAlarme();
            } else {
                if (alarme != null) {
                    AlarmeNovoManager.cancelarAlarme(this, alarme);
                }
                if (cronometroAlarme != null) {
                    cronometroAlarme.cancel();
                    cronometroAlarme = null;
                    lblAlarmeTempoRestante.setText(R.string.campo_nao_definido);
                    btnAlarmeAlterar.setText(getString(R.string.alarme_agendar));
                    tvAlarmeTempoRestante.setText("");
                }

                // zerando os alarmes!
                AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, this);
                // With no alarm, the flag is forced off and stored, after any leftover system
                // alarm and countdown are cancelled.
                atividade.setPossuiAlarme(false);
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, AtividadeEmExecucao.this);
            }
            setTitle(R.string.atividade_emexecucao_titulo);

        }

    }

    /**
     * Request 5 carries the alarm dialog's answer, delivered by onClick with the activity's own
     * intent as data; -1 and 0 are RESULT_OK and RESULT_CANCELED. A missing or wrongly typed alarm
     * type reads as 0, and a missing flag reads as false. When the returned flag is false, the
     * stored alarm fields are left as they were, and the check at the end acts on them. Request
     * 21, handled only while running, reschedules on OK and cancels otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == -1) {


                    int tipoAlarme = 0;
                    if (data.getSerializableExtra("AlarmeTipoAlarmeDialogFragment") != null) {
                        try {
                            tipoAlarme = (Integer) data.getSerializableExtra("AlarmeTipoAlarmeDialogFragment");
                        } catch (Exception e) {
                            tipoAlarme = 0;
                        }
                    }


                    Boolean possuiAlarme = false;
                    if (data.getSerializableExtra("PossuiAlarmeAlarmeDialogFragment") != null) {
                        try {
                            possuiAlarme = (Boolean) data.getSerializableExtra("PossuiAlarmeAlarmeDialogFragment");
                        } catch (Exception e) {
                            possuiAlarme = false;
                        }
                    }

                    if (possuiAlarme) {

                        if (tipoAlarme == 1 && data.getSerializableExtra("AlarmeDuracaoAlarmeDialogFragment") != null) {
                            Duracao duracaoSelecionada = (Duracao) data.getSerializableExtra("AlarmeDuracaoAlarmeDialogFragment");
                            if (duracaoSelecionada != null) {


                                // A duration alarm must end after the time already elapsed. For
                                // example, 30 min picked with 40 min elapsed gives -10 min, so it
                                // is rejected and the picker reopens with the same hours and
                                // minutes and 0 seconds.
                                long tempoRestanteAlarme = (duracaoSelecionada.getTotalEmMilisegundos() - (SystemClock.elapsedRealtime() - cronometro.getBase()));
                                if (tempoRestanteAlarme > 0) {
                                    atividade.setAlarmeDuracao(duracaoSelecionada);
                                    atividade.setPossuiAlarme(true);
                                    atividade.setAlarmeDataHora(null);
                                    atividade.setAlarmeTipo(tipoAlarme);
                                } else {
                                    final Duracao duracaoNovaAlarme = duracaoSelecionada;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                                    builder.setMessage(getResources().getString(R.string.mensagem_alarme_duracao_deve_maior_atividade))
                                            .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    //prepara alarme!
                                                    DialogFragment alarme = new AlarmeDialogFragment();
                                                    Bundle alarmeData = new Bundle();
                                                    alarmeData.putInt("DuracaoHoraSelecionadaAlarmeDialogFragment", duracaoNovaAlarme.getHora());
                                                    alarmeData.putInt("DuracaoMinutoSelecionadaAlarmeDialogFragment", duracaoNovaAlarme.getMinuto());
                                                    alarmeData.putInt("DuracaoSegundoSelecionadaAlarmeDialogFragment", 0);
                                                    alarmeData.putInt("AlarmeTipoAlarmeDialogFragment", 1);
                                                    alarmeData.putBoolean("PossuiAlarmeAlarmeDialogFragment", true);
                                                    alarme.setArguments(alarmeData);
                                                    alarme.setCancelable(true);
                                                    dialogAtiva = 5;
                                                    alarme.show(getSupportFragmentManager(), "alarmePicker");
                                                }
                                            });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();

                                }
                            } else {
                                atividade.setPossuiAlarme(false);
                                atividade.setAlarmeDataHora(null);
                                atividade.setAlarmeDuracao(null);
                            }
                        } else {
                            atividade.setAlarmeDuracao(new Duracao());

                            DataCalendario alarmeDataHora = null;
                            // Any non-duration answer is read as a clock-time alarm; without a
                            // date the alarm is turned off.
                            if (data.getSerializableExtra("AlarmeDataHoraAlarmeDialogFragment") != null) {
                                alarmeDataHora = (DataCalendario) data.getSerializableExtra("AlarmeDataHoraAlarmeDialogFragment");
                            }

                            if (alarmeDataHora != null) {
                                atividade.setAlarmeDataHora(new DataCalendario(alarmeDataHora));
                                atividade.setPossuiAlarme(true);
                                atividade.setAlarmeDuracao(null);
                                atividade.setAlarmeTipo(tipoAlarme);

                            } else {
                                atividade.setPossuiAlarme(false);
                                atividade.setAlarmeDataHora(null);
                                atividade.setAlarmeDuracao(null);
                            }
                        }


                    }

                    // Whatever was decided above is applied at once: schedule and start the
                    // countdown, or cancel everything.
                    if (atividade.getPossuiAlarme()) {
                        carregarCronometroAlarme();
                    } else {
                        cancelarAlarme();
                    }


                } else if (resultCode == 0) {
                    cancelarAlarme();
                }
                break;

            case 21:
                if (!atividade.getIsPausado()) {
                    if (resultCode == -1) {
                        carregarCronometroAlarme();
                    } else {
                        cancelarAlarme();
                    }
                }
                break;
        }


    }

    /**
     * Cancels the system alarm and the countdown, resets the labels, clears the application's
     * pending alarm and every alarm field on the activity, and stores it. The alarme field itself
     * keeps its last value.
     */
    public void cancelarAlarme() {
        if (alarme != null) {
            AlarmeNovoManager.cancelarAlarme(this, alarme);
        }
        if (cronometroAlarme != null) {
            cronometroAlarme.cancel();
            cronometroAlarme = null;
            lblAlarmeTempoRestante.setText(R.string.campo_nao_definido);
            btnAlarmeAlterar.setText(getString(R.string.alarme_agendar));
            tvAlarmeTempoRestante.setText("");
        }

        AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, this);
        atividade.setPossuiAlarme(false);
        atividade.setAlarmeDuracao(null);
        atividade.setAlarmeDataHora(null);
        AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this);

    }

    /**
     * Shorthand for tipoAnuncio 0, which shows or hides every ad area together.
     */
    public void exibirEspacamentoAnuncio(boolean isExibir) {
        exibirEspacamentoAnuncio(isExibir, 0);
    }

    /**
     * With tipoAnuncio 0 or less, the spacer and the medium/native container both follow isExibir.
     * With a positive type, the spacer appears for the footer type 1 or while paused, and the
     * container for types 2 and 3. For example, type 2 while running shows only the container,
     * with no footer and a zero bottom margin; type 2 while paused also shows the footer and the
     * spacer.
     */
    public void exibirEspacamentoAnuncio(boolean isExibir, int tipoAnuncio) {

        ViewGroup.MarginLayoutParams paramsAbaConteudo = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();

        if (tipoAnuncio <= 0) {
            espacamentoItemAnuncio.setVisibility(isExibir ? View.VISIBLE : View.GONE);
            rlAnuncioMedioNative.setVisibility(isExibir ? View.VISIBLE : View.GONE);
        } else {
            espacamentoItemAnuncio.setVisibility((isExibir && (tipoAnuncio == 1 || atividade.getIsPausado())) ? View.VISIBLE : View.GONE);
            rlAnuncioMedioNative.setVisibility((isExibir && (tipoAnuncio == 2 || tipoAnuncio == 3)) ? View.VISIBLE : View.GONE);
        }

        // se está pausado, ou o anuncio é rodapé, exibir para dar espaço para o botao continuar e salvar!
        if (isExibir && (tipoAnuncio == 0 || tipoAnuncio == 1 || atividade.getIsPausado())) {
            lnRodapeAnuncio.setVisibility(View.VISIBLE);
            paramsAbaConteudo.bottomMargin = (int) getResources().getDimension(R.dimen.espacamentoTelaComAnuncio);
            abaConteudo.setLayoutParams(paramsAbaConteudo);
        } else {
            lnRodapeAnuncio.setVisibility(View.GONE);
            paramsAbaConteudo.bottomMargin = 0;
            abaConteudo.setLayoutParams(paramsAbaConteudo);
        }
    }


    /**
     * PRO users get no ad areas. Without GDPR consent, the consent flow is checked and the default
     * space is reserved. Otherwise the page's ad type chooses: 3 is a medium banner, 2 is a native
     * ad with a reload loop, and 1 is a footer banner. Types 3 and 2 also add the footer while
     * paused, matching the spacing from exibirEspacamentoAnuncio.
     */
    public void exibirOcultarAnuncio() {
        Log.i("Admob", "AtividadeEmExecucao exibirOcultarAnuncio");

        boolean isPossuiAtualizacaoPRO = AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO();
        if (!isPossuiAtualizacaoPRO) {
            boolean gdprConsentimentoAceito = AnuncioAplicacao.getInstance().gdprConsentimentoAceito;
            if (gdprConsentimentoAceito) {
                int tipoAnuncio = AnuncioAplicacao.getInstance().buscarTipoAnuncioPagina(R.id.nav_iniciar_atividade);
                exibirEspacamentoAnuncio(true, tipoAnuncio);


                switch (tipoAnuncio) {
                    case 3:
                        Log.i("Admob", "AtividadeEmExecucao exibirOcultarAnuncio ANUNCIO_TIPO_BANNER_MEDIO");
                        if (AnuncioAplicacao.getInstance().getBannerMedio() != null) {
                            AnuncioAplicacao.getInstance().adicionarAnuncioMedio(rlAnuncioMedioNative);
                        }

                        if (atividade.getIsPausado()) {

                            AnuncioAplicacao.getInstance().exibirBannerRodape(true);
                            AnuncioAplicacao.getInstance().adicionarAnuncioRodape(lnRodapeAnuncio);
                        }
                        break;

                    case 2:
                        Log.i("Admob", "AtividadeEmExecucao exibirOcultarAnuncio ANUNCIO_TIPO_NATIVE");
                        AnuncioAplicacao.getInstance().exibirBannerNative(true, this);
                        AnuncioAplicacao.getInstance().adicionarAnuncioNative(rlAnuncioMedioNative, this);

                        if (atividade.getIsPausado()) {
                            AnuncioAplicacao.getInstance().exibirBannerRodape(true);
                            AnuncioAplicacao.getInstance().adicionarAnuncioRodape(lnRodapeAnuncio);
                        }

                        // Starts the 15-second native reload loop only once until
                        // recarregarAnuncioNative stops it.
                        if (!jaIniciouCarregamentoNative) {
                            jaIniciouCarregamentoNative = true;
                            // em 15 segundos, verifica se já pode carregar um novo anuncio!
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    recarregarAnuncioNative();
                                }
                            }, 15000);
                        }
                        break;

                    case 1:
                        Log.i("Admob", "AtividadeEmExecucao exibirOcultarAnuncio ANUNCIO_TIPO_BANNER_RODAPE");

                        AnuncioAplicacao.getInstance().exibirBannerRodape(true);
                        AnuncioAplicacao.getInstance().adicionarAnuncioRodape(lnRodapeAnuncio);
                        break;
                }
            } else {
                Log.i("Admob", "AtividadeEmExecucao gdprConsentimentoAceito-false");
                AnuncioAplicacao.getInstance().verificarCarregamentoGdpr();
                exibirEspacamentoAnuncio(true, 0);
            }
        } else {
            Log.i("Admob", "AtividadeEmExecucao isPossuiAtualizacaoPRO-true");
            exibirEspacamentoAnuncio(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vazio, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the loop stop flag. After a trip to the exact-alarm permission screen, the alarm is
     * rescheduled or cancelled depending on the answer. The fullscreen banner is preloaded if
     * missing and the ads are laid out. The activity is then reloaded from the application and
     * drawn with iniciar true when it has a start time. Any exception here is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i("MenuAplicacao", "AtividadeEmExecucao onResume");
            Log.i("Admob", "AtividadeEmExecucao onResume");


            // Cleared before the ads are laid out, so a reload callback still pending from before
            // the pause keeps its loop alive.
            desligarCarregamentoNative = false;

            if (AprovadoAplicacao.getInstance().isVerificandoPermissaoAlarme) {
                AprovadoAplicacao.getInstance().isVerificandoPermissaoAlarme = false;
                // se já possui o acesso permitido ao alarme exato e foi solicitado, desligar alarmes se tiver e ligar!
                if (AlarmeNovoManager.verificarPemissaoAlarme(this)) {
                    carregarCronometroAlarme();
                } else {
                    cancelarAlarme();
                }
            }

            if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
                if (AnuncioAplicacao.getInstance().gdprConsentimentoAceito) {

                    if (AnuncioAplicacao.getInstance().bannerFullscreen == null) {
                        AnuncioAplicacao.getInstance().carregarBannerFullscreen(getBaseContext());
                    }
                }
            }
            exibirOcultarAnuncio();


            atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(this);
            if (atividade != null) {
                if (atividade.getDataHoraInicio() != null && atividade.getDataHoraInicio().getTimeInMillis() > 0) {
                    carregarAtividade(true);
                }

                // An alarm that fired while the screen was away is shown once, then the activity's
                // alarm flag, the countdown, the application's pending alarm and the alarme field
                // are all cleared and stored.
                if (AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao() != null && atividade.getPossuiAlarme()) {
                    abrirPopupAlarme();

                    atividade.setPossuiAlarme(false);
                    AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this);
                    if (cronometroAlarme != null) {
                        cronometroAlarme.cancel();
                        cronometroAlarme = null;
                        lblAlarmeTempoRestante.setText(R.string.campo_nao_definido);
                        btnAlarmeAlterar.setText(getString(R.string.alarme_agendar));
                        tvAlarmeTempoRestante.setText("");
                    }
                    AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, this);
                    alarme = null;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Detaches the ads and stops the native reload loop. While paused, the notes and exercise
     * values, without error display, are copied into the activity; the activity is then always
     * stored. On failure the active user's e-mail is attached to the Crashlytics report and the
     * exception is rethrown.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            Log.i("Admob", "AtividadeEmExecucao onPause");
            removerAnuncio();

            desligarCarregamentoNative = true;

            if (atividade != null) {
                if (atividade.getIsPausado()) {
                    if (etAnotacoes != null && etAnotacoes.getText() != null) {
                        atividade.setAnotacoes(etAnotacoes.getText().toString());
                    }
                    AprovadoAplicacao.getInstance().getUsuarioAtivo();

                    salvarValoresExercicios(false);
                }
            }

            AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this);
        } catch (Exception e) {
            Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
            if (usuario != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("Email", usuario.getEmail());
                FirebaseCrashlytics.getInstance().log("Email: " + usuario.getEmail());
            } else {
                FirebaseCrashlytics.getInstance().log("Email: [não definido]");
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops both timers and drops the chronometer reference, so nothing may use cronometro after
     * this, then detaches the ads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        desligarCarregamentoNative = true;

        Log.i("[Alarme]Admob", "AtividadeEmExecucao - onDestroy");

        if (cronometroAlarme != null) {
            cronometroAlarme.cancel();
            cronometroAlarme = null;
        }

        if (cronometro != null) {
            cronometro.stop();
            cronometro = null;
        }

        removerAnuncio();
    }

    /**
     * Detaches the ads and stops the native reload loop whenever the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        removerAnuncio();
        desligarCarregamentoNative = true;


        Log.i("[Alarme]Admob", "AtividadeEmExecucao - onStop");
    }

    /**
     * The positive button is forwarded to onActivityResult as RESULT_OK under the stored request
     * code, and which equal to 0 as RESULT_CANCELED. Other buttons forward nothing. dialogAtiva is
     * reset afterwards in every case.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Do the action for the Positive button
                onActivityResult(dialogAtiva, RESULT_OK, this.getIntent());
                break;
            case 0:
                onActivityResult(dialogAtiva, RESULT_CANCELED, this.getIntent());
                break;

        }
        dialogAtiva = -1;
    }

    /**
     * Clears the application's active-activity and active-page check flags after finishing, before
     * the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();

        AprovadoAplicacao.getInstance().verificarAtividadeAtiva = false;
        AprovadoAplicacao.getInstance().verificarPaginaAtiva = false;
        super.onBackPressed();
    }

    /**
     * Runs every 15 s until desligarCarregamentoNative is set, at which point it resets
     * jaIniciouCarregamentoNative and stops. A reload is due when no next time is stored or now is
     * past it; the next time is then set to now plus 30 s, but only a pass that found an earlier
     * time actually refreshes. For example, with 12:00:20 stored, the 12:00:00 pass waits, and the
     * 12:00:30 pass refreshes and stores 12:01:00.
     */
    private void recarregarAnuncioNative() {
        if (desligarCarregamentoNative) {
            jaIniciouCarregamentoNative = false;
            return;
        }

        DataCalendario dataCarregamentoAnuncio = AprovadoAplicacao.getInstance().getAnuncioNativeData(this);

        //verifica se tem anuncio, se não tiver carrega!
        DataCalendario dataHoraAtual = new DataCalendario(Calendar.getInstance());

        if (dataCarregamentoAnuncio == null || dataHoraAtual.getTimeInMillis() > dataCarregamentoAnuncio.getTimeInMillis()) {

            Log.d("Admob", "recarregarAnuncioNative " + "AtividadeEmExecucao recarregando");

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, 30);

            DataCalendario proximoCarregamento = new DataCalendario(cal);
            AprovadoAplicacao.getInstance().setAnuncioNativeData(proximoCarregamento, this);
            if (dataCarregamentoAnuncio != null) {
                AnuncioAplicacao.getInstance().refreshBannerNative(this);
            }
        } else {
            Log.d("Admob", "recarregarAnuncioNative " + "AtividadeEmExecucao aguardando");
        }

        // em 15 segundos, verifica novamente se já pode carregar um novo anuncio!
        new Handler().postDelayed(new Runnable() {
            public void run() {
                recarregarAnuncioNative();
            }
        }, 15000);


    }

    /**
     * Detaches all three shared ad views by calling the event handlers directly with a null event,
     * which they ignore.
     */
    public void removerAnuncio() {
        removerAnuncioRodape(null);
        removerAnuncioMedio(null);
        removerAnuncioNative(null);

    }
    // *** metodos para ouvir os eventos ***

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event) {
        // Logout closes this screen and opens the logged-out screen.
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }

    /**
     * A fired alarm opens the popup only while the application still holds a pending alarm.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disparouAlarme(AlarmeEvent event) {
        if (AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao() != null) {
            abrirPopupAlarme();
        }
    }

    /**
     * The footer banner view is shared through AnuncioAplicacao, so it is removed from this
     * screen's container when asked or when the screen leaves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncioRodape(AdmobRemoverAnuncioRodapeEvent event) {
        if (lnRodapeAnuncio != null) {
            lnRodapeAnuncio.removeView(AnuncioAplicacao.getInstance().getBannerRodape());
        }

        Log.i("Admob", "removeu anuncios event - AtividadeEmExecucao");
    }

    /**
     * Removes the shared medium banner view from the medium/native container.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncioMedio(AdmobRemoverAnuncioMedioEvent event) {
        if (rlAnuncioMedioNative != null) {
            rlAnuncioMedioNative.removeView(AnuncioAplicacao.getInstance().getBannerMedio());
        }

        Log.i("Admob", "removeu anuncios event - AtividadeEmExecucao");
    }

    /**
     * Removes the shared native ad frame from the same container used by the medium banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncioNative(AdmobRemoverAnuncioNativeEvent event) {
        if (rlAnuncioMedioNative != null) {

            rlAnuncioMedioNative.removeView(AnuncioAplicacao.getInstance().getBannerNativeFrameLayout());
        }
        Log.i("Admob", "removeu anuncios event - AtividadeEmExecucao");
    }

    /**
     * A newly loaded native ad is shown only when this page uses type 2 and the screen is at least
     * RESUMED, so a screen in the background does not take the shared view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarAnuncioNative(AnuncioNativeCarregadoEvent event) {
        if (AnuncioAplicacao.getInstance().buscarTipoAnuncioPagina(R.id.nav_iniciar_atividade) == 2 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Log.i("Admob", "AnuncioNativeCarregadoEvent - AtividadeEmExecucao");
            exibirOcultarAnuncio();
        }
    }

    /**
     * Same rule for the medium banner, which applies to type 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarAnuncioBannerMedio(AnuncioBannerMedioCarregadoEvent event) {
        if (AnuncioAplicacao.getInstance().buscarTipoAnuncioPagina(R.id.nav_iniciar_atividade) == 3 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Log.i("Admob", "AnuncioBannerMedioCarregadoEvent - AtividadeEmExecucao");
            exibirOcultarAnuncio();
        }
    }

    /**
     * Same rule for the footer banner, which applies to type 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarAnuncioRodape(AnuncioRodapeCarregadoEvent event) {
        if (AnuncioAplicacao.getInstance().buscarTipoAnuncioPagina(R.id.nav_iniciar_atividade) == 1 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Log.i("Admob", "AnuncioRodapeCarregadoEvent - AtividadeEmExecucao");
            exibirOcultarAnuncio();
        }
    }

    /**
     * Once purchases are known, PRO users have every ad area hidden and detached; other users get
     * the banners loaded and the layout refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarObterCompras(ObterComprasEvent event) {

        Log.i("[Aprovado][Inicializar]", "AtividadeEmExecucao-ObterCompras");

        Log.i("Admob", "AtividadeEmExecucao carregarObterCompras");

        boolean isPossuiAtualizacaoPRO = AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO();
        if (isPossuiAtualizacaoPRO) {
            espacamentoItemAnuncio.setVisibility(View.GONE);
            rlAnuncioMedioNative.setVisibility(View.GONE);
            removerAnuncio();
        } else {
            Log.i("Admobizinho", "AtividadeEmExecucao carregarObterCompras");
            Log.i("Admob", "AtividadeEmExecucao carregarObterCompras isPossuiAtualizacaoPRO-false");
            AnuncioAplicacao.getInstance().carregarBanners(this);
            exibirOcultarAnuncio();
        }
    }


}

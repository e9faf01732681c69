package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.service.AlarmeManager;

import java.util.Calendar;

public class AtividadeEmExecucaoAba extends Fragment
{
    private View vwTela;
    private Fragment fragment;
    // Cronometro
    private Chronometer cronometro;
    // Alarme
    private AlarmeEmExecucaoDialog dlAlarme;
    private Button btnAlarmeAlterar;
    private TextView tvAlarmeTempoRestante;
    private CountDownTimer cronometroAlarme;
    private Alarme alarme;
    // Exibicao
    private EditText etAnotacoes;
    private Button btnPausarParar;
    private Button btnContinuar;
    private Button btnSalvar;
    private Button btnCancelar;
    private LinearLayout atividadePausada;
    private LinearLayout atividadeExecutando;
    private TextView tvMateria;
    private TextView tvConteudo;
    // Objetos gerais
    private Atividade atividade;
    private EasyTracker tracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field so that the anonymous listeners can pass this fragment as the dialog
        // target.
        this.fragment = this;

        vwTela = inflater.inflate(R.layout.atividade_emexecucao_aba, container, false);

        // Inicializa o tracker do GA
        tracker = EasyTracker.getInstance(getActivity());

        // Carrega a atividade ativa
        atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(this.getActivity());

        // Inicializando objetos de negocio
        final AtividadeBus busAtividade = new AtividadeBus(this.getActivity().getApplicationContext());

        // Titulo da pagina
        this.getActivity().setTitle(R.string.atividade_emexecucao_titulo);

        this.cronometro = (Chronometer)vwTela.findViewById(R.id.cronometro);
        this.etAnotacoes = (EditText)vwTela.findViewById(R.id.etAnotacoes);
        this.btnAlarmeAlterar = (Button)vwTela.findViewById(R.id.btnAlarmeAlterar);
        this.btnPausarParar = (Button)vwTela.findViewById(R.id.btnPausarParar);
        this.btnContinuar = (Button)vwTela.findViewById(R.id.btnContinuar);
        this.btnSalvar = (Button)vwTela.findViewById(R.id.btnSalvar);
        this.btnCancelar = (Button)vwTela.findViewById(R.id.btnCancelar);
        this.atividadePausada = (LinearLayout)vwTela.findViewById(R.id.atividadePausada);
        this.atividadeExecutando = (LinearLayout)vwTela.findViewById(R.id.atividadeExecutando);
        this.tvMateria = (TextView)vwTela.findViewById(R.id.tvMateria);
        this.tvConteudo = (TextView)vwTela.findViewById(R.id.tvConteudo);
        this.tvAlarmeTempoRestante = (TextView)vwTela.findViewById(R.id.tvAlarmeTempoRestante);

        // Carrega a atividade ativa
        if(atividade == null)
            atividade = new Atividade();

        // So considera carregadas as informacoes de tempo quando a Data e Hora inicio estiver preenchido
        if(atividade.getDataHoraInicio() == null || atividade.getDataHoraInicio().getTimeInMillis() == 0)
        {
            // Data/hora inicio da atividade, quando esta na aba Em Execucao pela primeira vez
            atividade.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));

            // Data/hora inicial usada no calculo para calcular o intervalo de tempo que esta rodando
            atividade.setDataInicioCronometro(new DataCalendario(Calendar.getInstance()));

            // Atualiza a atividade ativa na aplicacao
            AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, this.getActivity());

            // Carrega a atividade (primeira execucao, para setar o tipo pausado ou em execucao)
            carregarAtividade(false);
        }

        // Carrega o nome da materia e conteudo
        tvMateria.setText(atividade.getMateria().getNome());
        tvConteudo.setText(atividade.getConteudo().getNome());

        // Sends the current alarm settings to the dialog. Type 1 passes hour/minute/second of the
        // duration and type 2 passes hour/minute of the target time. The type and the enabled flag
        // are always sent.
        btnAlarmeAlterar.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Abre a tela para configuracao do alarme
                DialogFragment dlDuracao = new AlarmeDialogFragment();
                Bundle b = new Bundle();

                // Tipo 1: alarme por duracao
                if(atividade.getAlarmeTipo() == 1)
                {
                    // Carrega a duracao que foi preenchida para o alarme
                    b.putInt("DuracaoHoraSelecionadaAlarmeDialogFragment", atividade.getAlarmeDuracao().getHora());
                    b.putInt("DuracaoMinutoSelecionadaAlarmeDialogFragment", atividade.getAlarmeDuracao().getMinuto());
                    b.putInt("DuracaoSegundoSelecionadaAlarmeDialogFragment", atividade.getAlarmeDuracao().getSegundo());
                }
                // Tipo 2: alarme por data/hora
                else if(atividade.getAlarmeTipo() == 2 && atividade.getAlarmeDataHora() != null)
                {
                    // Carrega a hora que foi preenchida para o alarme
                    b.putInt("AlarmeHoraAlarmeDialogFragment", atividade.getAlarmeDataHora().getHours());
                    b.putInt("AlarmeMinutoAlarmeDialogFragment", atividade.getAlarmeDataHora().getMinutes());
                }

                // Carrega o tipo do alarme
                b.putInt("AlarmeTipoAlarmeDialogFragment", atividade.getAlarmeTipo());

                // Carrega se e para ativar ou nao o alarme
                b.putBoolean("PossuiAlarmeAlarmeDialogFragment", atividade.getPossuiAlarme());

                // Associa os argumentos ao fragment
                dlDuracao.setArguments(b);

                // Permite cancelar o dialog
                dlDuracao.setCancelable(true);

                // Associa o fragment ativo
                dlDuracao.setTargetFragment(fragment, 5);

                // Exibe o dialog
                dlDuracao.show(getFragmentManager(), "alarmePicker");
            }
        });

        // Pausing marks the activity as paused and then calls carregarAtividade(false). That call
        // stores the elapsed duration from the running chronometer, stops it, and clears the
        // scheduled alarm and the countdown.
        btnPausarParar.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ativa o modo pausado
                atividade.setIsPausado(true);

                // Atualiza a atividade ativa na aplicacao
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());

                // Recarrega a atividade
                carregarAtividade(false);

                // Se possuir alarme, cancela caso exista o alarme ativo
                if(alarme != null)
                {
                    // Cancela o alarme atual
                    AlarmeManager.cancelarAlarme(getActivity(), alarme);
                }

                // Verifica se possui definido o inicio da contagem no alarme (timer baseado nisso)
                if(cronometroAlarme != null)
                {
                    // Cancela o timer
                    cronometroAlarme.cancel();
                    // Set to null so that later checks treat the countdown as absent.
                    cronometroAlarme = null;

                    // Ajusta o label
                    tvAlarmeTempoRestante.setText(Duracao.formatarDuracaoParaHMS(0));
                }

                // Salva o alarme agendado
                AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, getActivity());
            }
        });

        // Resuming moves the chronometer start back by the time already recorded, so the paused
        // interval is not counted. If 10 min were recorded and the user resumes at 14:00, the
        // start becomes 13:50, and carregarAtividade(false) then shows 10:00 and keeps counting.
        btnContinuar.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Modifica o estado para nao pausado
                atividade.setIsPausado(false);
                // Notes are captured before the active activity is stored, because they are only
                // read from the field while paused.
                atividade.setAnotacoes(etAnotacoes.getText().toString());

                // Caso continue a atividade, deve-se definir qual a hora para iniciar o cronometro
                Calendar calendario = Calendar.getInstance();

                // Calcula o tempo que levaria pra chegar na sessao com base no numero de milisegundos da ultima sessao salva
                long tempoExecutado = calendario.getTimeInMillis() - atividade.getDuracao().getTotalEmMilisegundos();

                // Atualiza a data de inicio do cronometro para o momento em retornou da pausa
                atividade.setDataInicioCronometro(new DataCalendario(tempoExecutado));

                // Atualiza a atividade ativa na aplicacao
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());

                // Recarrega a atividade
                carregarAtividade(false);
            }
        });

        // The activity is saved with the current notes. An empty error message means success. Only
        // then is the active activity replaced by a blank one and the history tab shown. On error
        // the current activity stays active.
        btnSalvar.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Atualiza as anotacoes
                atividade.setAnotacoes(etAnotacoes.getText().toString());

                // Salva os dados no banco
                String mensagemErro = busAtividade.Novo(atividade);

                // The return value of Novo is dereferenced directly, so it must never be null.
                if(mensagemErro.length() > 0)
                    UtilitarioAplicacao.getInstance().publicarMensagem(mensagemErro, getActivity());
                else
                {
                    // Cria uma nova atividade
                    atividade = new Atividade();
                    // Atualiza a atividade ativa na aplicacao
                    AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());

                    // Traz a aba de historico
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.aba_conteudo, new HistoricoAba())
                            .commit();
                }
            }
        });

        // Cancelling asks for confirmation. On yes, the activity is discarded without saving and
        // the user goes back to the registration tab. No stays on this screen.
        btnCancelar.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pergunta se ira mesmo querer apagar tudo
                // Exibe a mensagem de confirmacao
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.mensagem_atividade_confirmacao_cancelar))
                        .setTitle(R.string.mensagem_atencao)
                        .setPositiveButton(R.string.dialog_sim, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Cria uma nova atividade
                                atividade = new Atividade();
                                // Atualiza a atividade ativa na aplicacao
                                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());

                                // Traz a aba de cadastro de atividade
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.aba_conteudo, new AtividadeCadastrarEditarAba())
                                        .commit();
                            }
                        })
                        .setNegativeButton(R.string.dialog_nao, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Nao faz nada
                            }
                        });
                // Exibe
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        return vwTela;
    }

    /**
     * Carrega o cronometro de alarme
     */
    private void carregarCronometroAlarme()
    {
        // Pega qual e o tempo do alarme
        long intervaloAtual = 0;
        int alarmeHora = 0;
        int alarmeMinuto = 0;

        // Se eh uma hora/data (tipo 2)
        if(atividade.getAlarmeTipo() == 2)
        {
            // Date/time alarm: remaining = target wall-clock time minus now. This is negative when
            // the target has already passed.
            intervaloAtual = atividade.getAlarmeDataHora().getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            alarmeHora = atividade.getAlarmeDataHora().getHours();
            alarmeMinuto = atividade.getAlarmeDataHora().getMinutes();
        }
        else
        {
            // Duration alarm: remaining = configured duration minus time already shown on the
            // chronometer. With 30 min configured and 12 min elapsed, 18 min remain. This relies
            // on the chronometer base having been set before this runs.
            intervaloAtual = atividade.getAlarmeDuracao().getTotalEmMilisegundos() - (SystemClock.elapsedRealtime() - cronometro.getBase());
            alarmeHora = atividade.getAlarmeDuracao().getHora();
            alarmeMinuto = atividade.getAlarmeDuracao().getMinuto();
        }

        // Nothing is scheduled when one second or less remains, including a past target or an
        // already exceeded duration. Any previous timer is then left untouched.
        if(intervaloAtual > 1000)
        {
            // Cria o alarme
            // Notificacao deste alarme: ID = (R.string.id_alarme_atividade_emexecucao)
            // ID correspondente a notificacao do alarme
            int idAlarme = 0;
            // The alarm id comes from a string resource. If it is not numeric, the id stays 0.
            try { idAlarme = Integer.valueOf(getString(R.string.id_alarme_atividade_emexecucao)); }
            catch (NumberFormatException ex) { }


            // The trigger moment is now plus the remaining interval, so both alarm types end up as
            // an absolute time.
            alarme = new Alarme(idAlarme,
                    new DataCalendario(Calendar.getInstance().getTimeInMillis() + intervaloAtual),
                    alarmeHora,
                    alarmeMinuto,
                    1);

            // Verifica se jah existe alarme ativo, para cancelar antes
            if(cronometroAlarme != null)
            {
                // Cancela o alarme atual
                AlarmeManager.cancelarAlarme(getActivity(), alarme);
                // Cancela o timer atual
                cronometroAlarme.cancel();
                // Salva o alarme agendado (no caso eh nulo porque ele foi cancelado)
                AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, getActivity());
            }

            // Agenda o alarme
            AlarmeManager.agendarAlarme(getActivity(), alarme);

            // Inicia o contador
            cronometroAlarme = new CountDownTimer(intervaloAtual, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                    // Atualiza o texto para falar quanto tempo falta
                    tvAlarmeTempoRestante.setText(Duracao.formatarDuracaoParaHMS(millisUntilFinished));
                }

                public void onFinish()
                {
                    // Atualiza o texto para falar que o tempo acabou
                    tvAlarmeTempoRestante.setText(Duracao.formatarDuracaoParaHMS(0));
                }
            };

            // Inicia o timer do alarme
            cronometroAlarme.start();
        }
    }

    /**
     * Switches the screen between paused and running and keeps the chronometer consistent across
     * pauses and fragment recreation. While paused with onresume true, the base is rebuilt from
     * the saved duration. With onresume false, the elapsed time is read from the current base and
     * stored as the duration. So call it with false only while the chronometer is still running
     * from a valid base. While running, the base comes from the wall-clock gap since
     * dataInicioCronometro. If that start was 90 s ago, base = elapsedRealtime - 90000 and the
     * chronometer shows 01:30.
     */
    public void carregarAtividade(Boolean onresume)
    {
        // Altera exibicao conforme se esteja em modo de pausa ou execucao
        if(atividade.getIsPausado())
        {
            // Se esta voltando para a tela
            if(onresume)
            {
                // Ajusta a base para a ultima atualizada (ultima vez pausada)
                cronometro.setBase(SystemClock.elapsedRealtime() - atividade.getDuracao().getTotalEmMilisegundos());
            }
            else
            {
                // Carrega a duracao atual da execucao
                atividade.setDuracao(new Duracao(SystemClock.elapsedRealtime() - cronometro.getBase()));

                // Atualiza a atividade ativa na aplicacao
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
            }

            // Pausa o cronometro
            cronometro.stop();

            // Cancela o alarme atual, caso tenha
            if(alarme != null)
            {
                // Cancela o alarme atual
                AlarmeManager.cancelarAlarme(this.getActivity(), alarme);

                // Limpa o alarme atual para evitar de ser excluido novamente
                alarme = null;
            }

            // Verifica se possui definido o inicio da contagem no alarme (timer baseado nisso)
            if(cronometroAlarme != null)
            {
                // Cancela o timer
                cronometroAlarme.cancel();
                // Cleared so that a later resume or alarm reload creates a fresh countdown.
                cronometroAlarme = null;

                // Ajusta o label
                tvAlarmeTempoRestante.setText(Duracao.formatarDuracaoParaHMS(0));
            }

            // Atualiza as anotacoes na tela
            etAnotacoes.setText(atividade.getAnotacoes());

            // Salva o alarme agendado
            AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, getActivity());

            // Troca a tela para a tela da atividade pausada
            atividadePausada.setVisibility(View.VISIBLE);
            // Only one of the two panels is visible at a time. The paused panel holds the save and
            // continue actions.
            atividadeExecutando.setVisibility(View.GONE);
        }
        else
        {
            // Separa o tempo entre a hora atual e a hora inicial da sessao,
            // depois adiciona isto ao tempo atual transformado em milisegundos
            // para criar a proxima data correta (continuando a execucao anterior do ponto que ela foi interrompida)
            cronometro.setBase(SystemClock.elapsedRealtime() - (Calendar.getInstance().getTimeInMillis() - atividade.getDataInicioCronometro().getTimeInMillis()));

            // Inicia o cronometro
            cronometro.start();

            // Troca a tela para a tela da atividade em execucao
            atividadePausada.setVisibility(View.GONE);
            // Running panel shown. The alarm is rescheduled from the stored configuration each
            // time the activity is loaded while running.
            atividadeExecutando.setVisibility(View.VISIBLE);

            // Se possuir alarme, carrega o cronometro do alarme
            if(atividade.getPossuiAlarme())
                this.carregarCronometroAlarme();
            else
            {
                // Cancela o alarme atual, caso tenha
                if(alarme != null)
                {
                    // In this branch the alarme reference is kept after the cancel.
                    AlarmeManager.cancelarAlarme(this.getActivity(), alarme);
                }

                // Verifica se possui definido o inicio da contagem no alarme (timer baseado nisso)
                if(cronometroAlarme != null)
                {
                    // Cancela o timer
                    cronometroAlarme.cancel();
                    cronometroAlarme = null;

                    // Ajusta o label
                    tvAlarmeTempoRestante.setText(Duracao.formatarDuracaoParaHMS(0));
                }

                // Salva o alarme agendado
                AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, getActivity());

                // Desativa o alarme para nao carregar ele novamente quando o timer morrer
                atividade.setPossuiAlarme(false);

                // Atualiza a atividade ativa na aplicacao
                AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 5 matches the target code given to the alarm configuration dialog in
        // onCreateView. Code 8, used by the running-alarm popup, is ignored here.
        switch(requestCode)
        {
            // Retorno da configuracao do alarme
            case 5:
                // Only an OK result changes the alarm. Cancelling the dialog keeps the current
                // configuration and any timer that is running.
                if(resultCode == Activity.RESULT_OK)
                {
                    // Desativa o alarme para evitar que um alarme anterior continue
                    atividade.setPossuiAlarme(false);

                    // Resgata as informacoes passadas pela janela de configuracao de alarme
                    Boolean possuiAlarme = (Boolean)data.getSerializableExtra("PossuiAlarmeAlarmeDialogFragment");
                    // Both extras are unboxed directly, so the dialog must always return the flag
                    // and the type with an OK result. possuiAlarme is cleared just before this so
                    // that only a valid duration or date sets it back to true. Any other path
                    // falls into the cancel branch below.
                    int tipoAlarme = (Integer)data.getSerializableExtra("AlarmeTipoAlarmeDialogFragment");

                    // Define o tipo de alarme
                    atividade.setAlarmeTipo(tipoAlarme);

                    // Somente atualiza as informacoes de tempo se ele for valido (possuiAlarme = true)
                    if(possuiAlarme)
                    {
                        // Se for por duracao
                        if(tipoAlarme == 1)
                        {
                            // Pega os valores da configuracao
                            Duracao alarmeDuracao = (Duracao)data.getSerializableExtra("AlarmeDuracaoAlarmeDialogFragment");

                            // Somente atualiza as informacoes de tempo se a duracao foi informada
                            if(alarmeDuracao != null)
                            {
                                atividade.setAlarmeDuracao(alarmeDuracao);
                                atividade.setPossuiAlarme(true);

                                // Reseta o alarme por data/hora
                                atividade.setAlarmeDataHora(null);
                            }
                        }
                        // Se for por data/hora
                        else
                        {
                            // Deixa zerado a seccao DURACAO, para os outros metodos nao reconhecerem como valida (totalmilisegundos deve ser 0 para indicar invalido)
                            atividade.setAlarmeDuracao(new Duracao());

                            // Pega os valores da configuracao
                            DataCalendario alarmeDefinido = (DataCalendario)data.getSerializableExtra("AlarmeDataHoraAlarmeDialogFragment");

                            // Salva os dados
                            if(alarmeDefinido != null)
                            {
                                // The returned date is copied into a new DataCalendario before it
                                // is stored on the activity.
                                atividade.setAlarmeDataHora(new DataCalendario(alarmeDefinido));
                                atividade.setPossuiAlarme(true);
                            }
                            else
                                atividade.setAlarmeDataHora(null);
                        }
                    }

                    // Se estiver ativado os alarmes (pode ter sido completamente desativado)
                    if(atividade.getPossuiAlarme())
                        this.carregarCronometroAlarme();
                    else
                    {
                        // Cancela o alarme atual, caso tenha
                        if(alarme != null)
                        {
                            // The alarm was turned off or left incomplete, so any scheduled alarm
                            // and countdown are dropped.
                            AlarmeManager.cancelarAlarme(getActivity(), alarme);
                        }

                        // Verifica se possui definido o inicio da contagem no alarme (timer baseado nisso)
                        if(cronometroAlarme != null)
                        {
                            // Cancela o timer
                            cronometroAlarme.cancel();
                            cronometroAlarme = null;

                            // Ajusta o label
                            tvAlarmeTempoRestante.setText(Duracao.formatarDuracaoParaHMS(0));
                        }

                        // Salva o alarme agendado
                        AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, getActivity());

                        // Desativa o alarme para nao carregar ele novamente quando o timer morrer
                        atividade.setPossuiAlarme(false);

                        // Atualiza a atividade ativa na aplicacao
                        AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
                    }
                }
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Carrega a atividade ativa
        atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(this.getActivity());
        // The activity is only reloaded when a start time was already recorded. A zero or missing
        // start means the timing was never initialised.
        if(atividade.getDataHoraInicio() != null && atividade.getDataHoraInicio().getTimeInMillis() > 0)
            carregarAtividade(true);

        Alarme alarmeEmExecucao = AprovadoAplicacao.getInstance().getAlarmeAtividadeEmExecucao();
        // An alarm stored in the application while this screen was away is shown only once.
        // possuiAlarme is cleared and saved first, so carregarAtividade will not schedule it
        // again, and the stored alarm is then set to null.
        if(alarmeEmExecucao != null && atividade.getPossuiAlarme())
        {
            // Desativar para nao carregar novamente
            atividade.setPossuiAlarme(false);

            // Atualiza a atividadeativa
            AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());

            // Verifica se possui definido o inicio da contagem no alarme (timer baseado nisso)
            if(cronometroAlarme != null)
            {
                // Cancela o timer
                cronometroAlarme.cancel();
                cronometroAlarme = null;

                // Ajusta o label
                tvAlarmeTempoRestante.setText(Duracao.formatarDuracaoParaHMS(0));
            }

            abrirPopupAlarme(alarmeEmExecucao);

            // Salva o alarme agendado
            AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(null, getActivity());
            // The alarm has already fired, so the reference is dropped to avoid cancelling it
            // again when pausing.
            alarme = null;
        }
    }

    /**
     * Any previous popup is dismissed first, so only one alarm popup is ever open. With a null
     * alarm the dialog receives empty arguments.
     */
    public void abrirPopupAlarme(Alarme alarme)
    {
        // Elimina o antigo caso exista
        if(dlAlarme != null)
            dlAlarme.dismiss();

        // Recria o fragment
        dlAlarme = new AlarmeEmExecucaoDialog();

        // Argumentos
        Bundle b = new Bundle();

        // The popup's text and time come from the fired alarm, not from the current activity.
        if(alarme != null)
        {
            b.putLong("IdAlarmeEmExecucaoDialog", alarme.getId());
            b.putString("MateriaAlarmeEmExecucaoDialog", alarme.getMateriaTexto());
            b.putString("ConteudoAlarmeEmExecucaoDialog", alarme.getConteudoTexto());
            b.putString("AnotacoesAlarmeEmExecucaoDialog", alarme.getAnotacoes());
            b.putInt("HoraAlarmeEmExecucaoDialog", alarme.getHora());
            b.putInt("MinutoAlarmeEmExecucaoDialog", alarme.getMinuto());
        }

        // Ajusta os argumentos
        dlAlarme.setArguments(b);

        // Permite fechar automaticamente
        dlAlarme.setCancelable(true);

        // Define a instancia pai
        dlAlarme.setTargetFragment(fragment, 8);

        // Abre o popup do alarme
        dlAlarme.show(getFragmentManager(), getString(R.string.alarme_em_execucao_dialog_titulo));
    }

    /**
     * Notes are copied from the field only while paused. The activity is always stored, so its
     * state survives when the fragment goes to the background.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Se estava pausado, salva as anotacoes atuais
        if(atividade.getIsPausado())
            // Atualiza as anotacoes
            atividade.setAnotacoes(etAnotacoes.getText().toString());

        // Atualiza a atividade ativa na aplicacao
        AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
    }

    /**
     * Reports this screen as the current analytics screen each time it becomes visible.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Pagina de atividade em execucao
        tracker.set("&cd", "Atividade [Em execu\u00e7\u00e3o]");
        tracker.send(MapBuilder.createAppView().build());
    }

    /**
     * Resets the analytics screen name to the home screen when this fragment stops.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Atualiza a pagina pra home
        tracker.set("&cd", getString(R.string.com_velreno_aprovado_AprovadoInicio));
        tracker.send(MapBuilder.createAppView().build());
    }

}

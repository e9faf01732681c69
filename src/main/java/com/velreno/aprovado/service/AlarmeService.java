/*
 * Handles a fired alarm by rebuilding an Alarme from the extras written by AlarmeManager and
 * branching on its type. Type 1 registers the alarm on the application singleton and opens the
 * start activity. Type 2 posts a notification when the user's settings allow it. Then, for a
 * repeating alarm with a positive id, it loads the stored study schedule, moves its date forward
 * by the repeat interval and saves it. Other types only return.
 */
package com.velreno.aprovado.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;

import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.business.AgendamentoEstudoBus;
import com.velreno.aprovado.models.entities.AgendamentoEstudo;
import com.velreno.aprovado.models.entities.Alarme;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;

public class AlarmeService extends Service {
    public static String TAG = AlarmeService.class.getSimpleName();

    public AlarmeService() {
        //metodo necessario
    }

    @Override
    public IBinder onBind(Intent intent) {
        //metodo necessario
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //e acionado quando o alarme do app(nao do sistema) e executado

        Alarme alarme = new Alarme();

        if(intent != null) {
            // Missing numeric extras fall back to 0 and missing strings to null.
            alarme.setId(intent.getIntExtra(AlarmeManager.ID, 0));
            alarme.setMateriaTexto(intent.getStringExtra(AlarmeManager.MATERIA));
            alarme.setConteudoTexto(intent.getStringExtra(AlarmeManager.CONTEUDO));
            alarme.setAnotacoes(intent.getStringExtra(AlarmeManager.ANOTACOES));
            alarme.setHora(intent.getIntExtra(AlarmeManager.HORA, 0));
            alarme.setMinuto(intent.getIntExtra(AlarmeManager.MINUTO, 0));
            alarme.setPossuiRepeticao(intent.getBooleanExtra(AlarmeManager.POSSUI_REPETICAO, false));

            long milisegundos = intent.getLongExtra(AlarmeManager.DATA_MILISEGUNDOS, 0);
            // A zero or negative time is treated as absent, leaving the Alarme's date untouched.
            if(milisegundos > 0)
                alarme.setDataHora(new DataCalendario(milisegundos));

            // Without a type extra the alarm falls into the notify-only branch.
            alarme.setTipo(intent.getIntExtra(AlarmeManager.TIPO, 2));
        }

        //executar uma acao especifica conforme o tipo de alarme
        switch (alarme.getTipo()){
            case 1: //executar atividade
                Intent it = new Intent(getBaseContext(), AprovadoInicio.class);
                // NEW_TASK is required when starting an activity from a service context;
                // SINGLE_TOP reuses the activity if it is already on top.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Stored before startActivity, which returns at once, so the alarm is already in
                // place when the activity runs.
                AprovadoAplicacao.getInstance().setAlarmeAtividadeEmExecucao(alarme, this);

                startActivity(it);

                break;

            case 2: //somente notificar
                //Verificar se pode receber notificacao antes de entrar em pagina
                ConfiguracoesGerais config = AprovadoAplicacao.getInstance().getConfiguracoesGerais();

                // Only the notification depends on this setting; the repetition step below runs
                // either way.
                if(config.getNotificacaoReceberLigado()) {
                    //Notificar usuario
                    NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, "ALARM_CHANNEL_ID")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.agend_estudos_notificacao_alarme_msg))
                            .setContentText(alarme.getMateriaTexto() + (alarme.getConteudoTexto() != null && alarme.getConteudoTexto().length() > 0 ? " - " + alarme.getConteudoTexto() : ""));

                    Intent notIntent = new Intent(this, AprovadoInicio.class);
                    // Copying every original extra hands the opened activity the same alarm
                    // fields.
                    if(intent != null) notIntent.putExtras(intent);

                    // Request code 0 is shared by all these notifications, so with
                    // FLAG_UPDATE_CURRENT the latest alarm's extras replace any earlier ones.
                    PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notBuilder.setContentIntent(contIntent);
                    notBuilder.setAutoCancel(true);

                    if (config != null) {
                        // The first value is a delay, then on and off alternate: wait 500 ms, then
                        // four 500 ms buzzes separated by 500 ms pauses.
                        if (config.getNotificacaoVibrarLigado()) notBuilder.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});
                        if (config.getNotificacaoSomLigado()) notBuilder.setSound(config.getNotificacaoMusica());
                    }

                    NotificationCompat.Style style = new NotificationCompat.InboxStyle();
                    notBuilder.setStyle(style);

                    NotificationManager notManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The fixed id 1 means a newer alarm notification replaces the one already
                    // shown.
                    notManager.notify(1, notBuilder.build());
                }

                // Id 0 is the default when the extra is missing, so this also skips intents that
                // carried no id.
                if(alarme.getPossuiRepeticao() && alarme.getId() > 0){
                    //criar o proximo alarme na lista
                    AgendamentoEstudoBus busAgendamento = new AgendamentoEstudoBus(getApplicationContext());
                    AgendamentoEstudo agendamento = busAgendamento.Obter(alarme.getId());

                    if(agendamento != null){
                        // The next date counts from the stored schedule date, not from the current
                        // time.
                        DataCalendario dataProximoAlerta = agendamento.getDataHora();

                        int qtdeSemanas;
                        int qtdeMeses;

                        // Types 1, 2 and 3 are days, weeks and months; any other type saves the
                        // date unchanged.
                        switch (agendamento.getRepeticaoTipo()){
                            case 1: //dias
                                dataProximoAlerta = dataProximoAlerta.addDays(agendamento.getRepeticaoQuantidade());
                            break;

                            case 2: //semanas
                                qtdeSemanas = agendamento.getRepeticaoQuantidade();
                                if(qtdeSemanas > 0){
                                    // Weeks become days; for example, 2 weeks adds 14 days.
                                    qtdeSemanas *= 7; //7 dias na semana
                                    dataProximoAlerta = dataProximoAlerta.addDays(qtdeSemanas);
                                }
                                break;

                            case 3: //meses
                                qtdeMeses = agendamento.getRepeticaoQuantidade();
                                if(qtdeMeses > 0)
                                    dataProximoAlerta = dataProximoAlerta.addMes(qtdeMeses);
                                break;
                        }

                        agendamento.setDataHora(dataProximoAlerta);
                        // Saving the moved date advances the schedule by one interval for each
                        // alarm that fires.
                        busAgendamento.Atualizar(agendamento);
                    }
                }

                break;
        }
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Click listener that opens the system ringtone picker limited to notification sounds,
 * preselecting the activity's current sound when its title can be read. It launches the picker
 * from the given ConfiguracoesGerais with request code 9, and that activity's onActivityResult
 * stores the pick and saves. The save called right after launch stores only switch states, and any
 * failure to launch shows an error message.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

/**
 * Abre o seletor de som da notificação
 */
class EscolherSomNotificacao implements  View.OnClickListener {

    final ConfiguracoesGerais activity;

    EscolherSomNotificacao(final ConfiguracoesGerais configuracoesGerais) {
        activity = configuracoesGerais;
    }

    @Override
    public void onClick(View v) {
        try {

            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            if (activity.configuracao.getNotificacaoMusica() != null) {
                try {
                    String tempoToque = RingtoneManager.getRingtone(activity, activity.configuracao.getNotificacaoMusica()).getTitle(activity);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, tempoToque);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, activity.configuracao.getNotificacaoMusica());
                } catch (Exception e) {
                }
            }
            activity.startActivityForResult(intent, 9);
            activity.salvarConfiguracoes();
        }  catch (Exception e) {
            UtilitarioAplicacao.getInstance().publicarMensagem(activity.getString(R.string.mensagem_erro_som_notificacao), activity);
        }
    }

}

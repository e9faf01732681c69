/*
 * Handles any broadcast it is registered for by logging it and asking the application singleton to
 * schedule the review notification again; the intent's contents are never read.
 */
package com.velreno.aprovado.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;

public class IniciarNotificacaoRevisaoAposDesligar extends BroadcastReceiver {
    public IniciarNotificacaoRevisaoAposDesligar() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("[REVISAO]", "BrodacastReceiver-onReceive");
        AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(context);
    }
}

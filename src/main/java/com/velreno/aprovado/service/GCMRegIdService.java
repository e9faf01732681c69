/*
 * Fetches and stores the GCM registration token on the IntentService worker thread, skipping the
 * request when AprovadoAplicacao already reports a GCM status of true.
 */
package com.velreno.aprovado.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

import java.io.IOException;

public class GCMRegIdService extends IntentService {
    public static final String LOG = "LOG";

    public GCMRegIdService(){
        super(LOG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Locks on the interned "LOG" string literal, so within this process only one thread at a
        // time runs this block.
        synchronized (LOG) {
            InstanceID instanceID = InstanceID.getInstance(GCMRegIdService.this);
            try {
                if (!AprovadoAplicacao.getInstance().getGCMStatus(this)) {
                    String token = instanceID.getToken(
                            UtilitarioAplicacao.SENDER_ID,
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    AprovadoAplicacao.getInstance().setGCMRegistrationId(token, GCMRegIdService.this);
                    AprovadoAplicacao.getInstance().configurarRegistrationIdGCM(this);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

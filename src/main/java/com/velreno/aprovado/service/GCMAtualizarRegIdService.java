/*
 * Refreshes the GCM registration token when Instance ID reports a change, storing it and
 * re-running registration configuration in AprovadoAplicacao.
 */
package com.velreno.aprovado.service;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

import java.io.IOException;

public class GCMAtualizarRegIdService extends InstanceIDListenerService {
    private static final String LOG = "LOG";

    @Override
    public void onTokenRefresh() {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            // getToken does blocking network work; on IOException the stack trace is printed and
            // the stored token is left unchanged.
            String token = instanceID.getToken(UtilitarioAplicacao.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            AprovadoAplicacao.getInstance().setGCMRegistrationId(token, this);
            AprovadoAplicacao.getInstance().configurarRegistrationIdGCM(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

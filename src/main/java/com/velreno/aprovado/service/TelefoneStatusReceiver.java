/*
 * Registers one TelefoneStatusMonitor for call-state changes on the first broadcast received. The
 * static flag blocks further registrations for the life of the process, though each later
 * broadcast still builds a new monitor that is never registered.
 */
package com.velreno.aprovado.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class TelefoneStatusReceiver extends BroadcastReceiver {

    TelefoneStatusMonitor phoneStateListener;
    TelephonyManager manager;
    static boolean isAlreadyListening;

    @Override
    public void onReceive(Context context, Intent intent) {
        phoneStateListener = new TelefoneStatusMonitor(context);
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (!isAlreadyListening) {
            //Register our listener with TelephonyManager
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            isAlreadyListening = true;
        }
    }
}

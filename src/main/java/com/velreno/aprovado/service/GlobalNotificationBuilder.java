/*
 * Keeps one process-wide NotificationCompat.Builder in a static field: the setter replaces it, and
 * the getter returns the latest one, or null before any set.
 */
package com.velreno.aprovado.service;

import androidx.core.app.NotificationCompat;

public final class GlobalNotificationBuilder {
    private static NotificationCompat.Builder sGlobalNotificationCompatBuilder;

    // evitar instanciar esta classe
    private GlobalNotificationBuilder() { }

    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder builder) {
        sGlobalNotificationCompatBuilder = builder;
    }

    public static NotificationCompat.Builder getNotificationCompatBuilderInstance() {
        return sGlobalNotificationCompatBuilder;
    }
}

// Stand-in for Google Cloud Messaging (not served here): only the scope constant that InstanceID takes.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

// Stand-in for Play services' GcmListenerService (Play services can't run under Robolectric).
// A started service runs each intent through handleIntent on a worker thread; deliverMessage
// (stand-in only) hands a push message to the app's own listener service directly, on the calling
// thread, since nothing pushes to this machine.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public abstract void handleIntent(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            handleIntent(intent);
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void deliverMessage(Context context, Class<? extends GcmListenerService> service, String from, Bundle data)
            throws ReflectiveOperationException {
        GcmListenerService listener = service.getDeclaredConstructor().newInstance();
        listener.attachBaseContext(context.getApplicationContext());
        Intent intent = new Intent(GoogleCloudMessaging.ACTION_RECEIVE).putExtras(data).putExtra("from", from);
        listener.handleIntent(intent);
    }
}

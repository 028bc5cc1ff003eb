/*
 * A Service whose onBind returns null, so clients can start it but get no binder from it.
 */
package com.talvetra.honeyapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseService extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
}

/*
 * Base for background services whose work must finish while a partial wake lock keeps the CPU
 * awake. A caller takes the shared lock through acquireStaticLock before starting the service;
 * onHandleIntent runs the subclass's doReminderWork and then gives back one hold in a finally
 * block, even if the work throws.
 */
package com.zensavik.todolistsimpletask.taskmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake while it works: AlarmReceiver takes the static
 * wake lock before starting the service, and it is released once doReminderWork returns.
 */
public abstract class WakeReminderIntentService extends IntentService {

    private static final String LOCK_NAME = "com.zensavik.todolistsimpletask:reminder";
    /**
     * One lock shared by every instance, created lazily under the class lock in getLock.
     */
    private static PowerManager.WakeLock lockStatic;

    abstract void doReminderWork(Intent intent);

    public WakeReminderIntentService(String name) {
        super(name);
    }

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            // With reference counting, each acquire needs its own release, so two queued intents
            // keep the device awake until both are handled.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doReminderWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            // Avoids releasing a lock that isn't held, as when the service was started without
            // acquireStaticLock.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}

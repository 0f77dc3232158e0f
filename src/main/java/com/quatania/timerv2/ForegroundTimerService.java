/*
 * A bound service that keeps the interval timer alive as a foreground service while the activity
 * is in the background. IntervalTimerActivity binds through LocalBinder and registers itself with
 * setCallbacks. It then calls startForegroundService, which posts a custom-layout notification and
 * registers the receiver for the notification's pause/resume button. Each later tick or phase
 * change edits the same RemoteViews and reposts it under one notification id. The receiver toggles
 * the activity's timer through the stored callback. A partial wake lock, created in onCreate, is
 * held between acquireWakeLock and releaseWakeLock.
 */
package com.quatania.timerv2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class ForegroundTimerService extends Service
{
    /**
     * Used both for the builder and for the channel created on O and above, so the two must stay
     * equal.
     */
    private String NOTIFICATION_CHANNEL_ID = "channelid";
    private NotificationCompat.Builder m_Builder;
    private RemoteViews m_remoteViews;
    /**
     * Used both as the receiver's IntentFilter action and as the action of the button's broadcast
     * PendingIntent; the two must match for taps to arrive.
     */
    private String PAUSE_RESUME_INTENT_FILTER = "filter";
    /**
     * startForeground and every notify use this id, so each update replaces the one shown
     * notification.
     */
    private int NOTIFICATION_ID = 1;
    private MoreAccurateTimer m_countDownTimer = null;
    private NotificationManager m_notificationManager;
    /**
     * Null until setCallbacks or reassignIntervalTimerCallback runs; startForegroundService and
     * the receiver call methods on it.
     */
    private IntervalTimerActivity m_intervalTimerActivityCallback = null;
    private final IBinder m_binder = new LocalBinder();
    private PowerManager.WakeLock m_wakeLock = null;
    private PauseResumeButtonListener m_pauseResumeButtonListener = null;
    /**
     * Set when startForeground is called and cleared by stopForegroundInternal, so stopForeground
     * runs at most once per start.
     */
    private boolean m_serviceIsInForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // create the wake lock up front; it is acquired later through acquireWakeLock()
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; it is only created
        // here and is not acquired until acquireWakeLock.
        m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);

        // When the app's task is removed, the activity is told to stop its timer callbacks, unbind
        // and close its dialog, and then the reference is dropped.
        if (m_intervalTimerActivityCallback != null) {
            m_intervalTimerActivityCallback.stopIntervalTimerCallbacks();
            m_intervalTimerActivityCallback.unbindSerivce();
            m_intervalTimerActivityCallback.cancelDialog();
            setIntervalTimerCallbackToNull();
        }

        // The wake lock is released and the receiver unregistered before the service stops itself.
        releaseWakeLock();
        unregisterBroadcastReceiver();
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (m_intervalTimerActivityCallback != null) {
            setIntervalTimerCallbackToNull();
        }

        releaseWakeLock();
        unregisterBroadcastReceiver();
        stopForeground(true);
        stopSelf();
    }

    public void startForegroundService() {

        Intent notificationIntent = new Intent(this, IntervalTimerActivity.class);
        // SINGLE_TOP makes a tap on the notification reuse an IntervalTimerActivity already at the
        // top of the stack instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // instantiate remoteView instance
        // the layout is taken from custom_notification_layout.xml
        m_remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);

        // build the notification around the custom layout
        m_Builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_timer_white_24dp)
                .setCustomContentView(m_remoteViews)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The callback must be registered before this call. When the timer is already paused, the
        // button starts as a play icon so it matches the state.
        if(m_intervalTimerActivityCallback.isTimerPaused()){
            m_remoteViews.setImageViewResource(R.id.pause_resume_button, R.drawable.ic_play_arrow_black_24dp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Interval Timer",
                    NotificationManager.IMPORTANCE_LOW);
            // A null sound on the channel keeps the frequent tick updates silent.
            notificationChannel.setSound(null, null);
            // Configure the notification channel.
            notificationChannel.setDescription("Notification for interval timer countdown");
            m_notificationManager.createNotificationChannel(notificationChannel);
            // startForeground both posts the first notification and marks the service as
            // foreground.
            startForeground(NOTIFICATION_ID, m_Builder.build());
            m_serviceIsInForeground = true;
        } else {
            startForeground(NOTIFICATION_ID, m_Builder.build());
            m_serviceIsInForeground = true;
        }

        //initialize the broadcast listener for the pause resume button, in place of one left
        //registered by an earlier start
        unregisterBroadcastReceiver();
        m_pauseResumeButtonListener = new PauseResumeButtonListener();
        registerReceiver(m_pauseResumeButtonListener,new IntentFilter(PAUSE_RESUME_INTENT_FILTER));
        // The click action is added to the shared RemoteViews after the first notification is
        // built, so it appears once a later notify rebuilds from m_Builder, e.g. on the first
        // tick.
        PendingIntent pendingIntentClickPauseResume =  PendingIntent.getBroadcast(this,0,new Intent(PAUSE_RESUME_INTENT_FILTER),0);
        m_remoteViews.setOnClickPendingIntent(R.id.pause_resume_button,pendingIntentClickPauseResume);
    }

    public void stopForegroundInternal(boolean removeNotification) {
        if (m_serviceIsInForeground) {
            stopForeground(removeNotification);
            m_serviceIsInForeground = false;
        }
    }

    /**
     * Requires startForegroundService to have run, since it sets m_remoteViews, m_Builder and
     * m_notificationManager. The text is set on the reused RemoteViews, and the notification is
     * rebuilt and reposted under the same id.
     */
    public void updateNotificationOnTick(String notificationText){
        m_remoteViews.setTextViewText(R.id.notification_text, notificationText);
        m_notificationManager.notify(NOTIFICATION_ID, m_Builder.build());
    }

    public void updateNotificationOnPhaseChange(boolean isWorkPhase, String notificationText){

        // The background colour shows the phase, green for work and red for rest, before the text
        // is posted.
        if (isWorkPhase) {
            m_remoteViews.setInt(R.id.notification_background, "setBackgroundColor", Color.GREEN);
        } else {
            m_remoteViews.setInt(R.id.notification_background, "setBackgroundColor", 0xFFFF3333);
        }

        // The colour change is carried on the RemoteViews and posted by the tick update together
        // with the new text.
        updateNotificationOnTick(notificationText);
    }

    /**
     * Binding is in-process, so a client casts the IBinder to LocalBinder and calls getService to
     * reach this instance directly.
     */
    public class LocalBinder extends Binder {
        ForegroundTimerService getService() {
            // Return this instance so clients can call public methods
            return ForegroundTimerService.this;
        }
    }

    public void acquireWakeLock() {
        // The isHeld check stops repeated calls from stacking acquisitions. The lock has no
        // timeout, so it stays held until releaseWakeLock.
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    public void releaseWakeLock(){
        // The isHeld check lets this be called from several teardown paths without releasing a
        // lock that is not held.
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    /**
     * Registers the activity only when none is stored, so an existing callback is never replaced;
     * setCallbacks, by contrast, always overwrites.
     */
    public void reassignIntervalTimerCallback(IntervalTimerActivity intervalTimerActivity){
        if(m_intervalTimerActivityCallback == null){
            m_intervalTimerActivityCallback = intervalTimerActivity;
        }
    }

    public void setIntervalTimerCallbackToNull(){
        m_intervalTimerActivityCallback = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    //need to set the IntervalTimerActivity instance to the service for callbacks.
    public void setCallbacks(IntervalTimerActivity callbacks){
        m_intervalTimerActivityCallback = callbacks;
    }

    public void unregisterBroadcastReceiver(){
        // After the first call the field is null, so later calls do nothing;
        // startForegroundService relies on this before registering a new receiver.
        if (m_pauseResumeButtonListener != null) {
            unregisterReceiver(m_pauseResumeButtonListener);
            m_pauseResumeButtonListener = null;
        }
    }

    public class PauseResumeButtonListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is chosen from the activity's current paused state. The icon is then
            // switched to show the opposite action: pause while running, play while paused.
            if(m_intervalTimerActivityCallback.isTimerPaused()){
                m_intervalTimerActivityCallback.onResumeButtonPress();
                m_remoteViews.setImageViewResource(R.id.pause_resume_button, R.drawable.ic_pause_black_24dp);
            }else{
                m_intervalTimerActivityCallback.onPauseButtonPress();
                m_remoteViews.setImageViewResource(R.id.pause_resume_button, R.drawable.ic_play_arrow_black_24dp);
            }
            // Reposting applies the icon change, since editing the RemoteViews alone does not
            // update the shown notification.
            m_notificationManager.notify(NOTIFICATION_ID, m_Builder.build());
        }
    }
}

/*
 * Speaks one message for each start through the platform text-to-speech engine, then stops the
 * service. onStartCommand stores the message and the language flag in fields and creates the
 * engine. The engine initialises asynchronously and then calls onInit, which sets the language,
 * registers a progress listener and queues the utterance. The listener's done or error callback
 * stops the service, and onDestroy stops and shuts down the engine.
 */
package com.zensavik.todolistsimpletask.todolist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * Reads the MESSAGE extra aloud, in the device language when changeLang is set and in English
 * otherwise, then stops itself.
 */
public class SpeechService extends Service implements TextToSpeech.OnInitListener {

    TextToSpeech tts;
    String message;
    boolean changeLang;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra leaves message null, and onInit treats that as nothing to say and stops
        // at once.
        message = intent.getStringExtra("MESSAGE");
        changeLang = intent.getBooleanExtra("changeLang", false);
        // Speaking cannot start here, because the engine is not ready until it calls onInit on
        // this service.
        tts = new TextToSpeech(this, this);
        // START_NOT_STICKY means the system does not re-run onStartCommand with a null intent
        // after it kills the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS || message == null) {
            stopSelf();
            return;
        }
        tts.setLanguage(changeLang ? Locale.getDefault() : Locale.ENGLISH);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                stopSelf();
            }

            @Override
            public void onError(String utteranceId) {
                stopSelf();
            }
        });
        HashMap<String, String> params = new HashMap<>();
        // The utterance id is what makes the engine report this utterance's progress to the
        // listener, so the service stops when it is done; the id's value itself is never checked.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "reminder");
        tts.speak(message, TextToSpeech.QUEUE_FLUSH, params);
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * A single shared instance owns an Android SpeechRecognizer, acts as its listener, and passes each
 * final result's top candidate or each error code to the Unity object "VoiceRecognition" through
 * OnResult and OnError. Init must come before StartRecognition, because both post work to the
 * activity's UI thread and only Init's posted task sets the recognizer that StartRecognition uses.
 */
package com.selriria.speechrecognitionlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/** Runs Android's speech recognizer and sends its text to the game object "VoiceRecognition". */
public class VoiceRecognition implements RecognitionListener {
    private static VoiceRecognition INSTANCE = null;

    private Activity currentActivity;

    private SpeechRecognizer recognizer;

    /**
     * Created on the first call and returned unchanged on every later one.
     */
    public static VoiceRecognition getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new VoiceRecognition();
        }
        return INSTANCE;
    }

    public void Init(Activity curActivity) {
        currentActivity = curActivity;
        // Unity calls in on its own thread.
        currentActivity.runOnUiThread(() -> {
            // SpeechRecognizer must be created and driven from the main thread, which is why the
            // listener is also set inside this task.
            recognizer = SpeechRecognizer.createSpeechRecognizer(currentActivity);
            recognizer.setRecognitionListener(this);
        });
    }

    public void StartRecognition() {
        Log.e("rec", "###################################################################" + "Start recognition");
        // Each call starts one free-form listening session, and its outcome arrives later in
        // onResults or onError.
        currentActivity.runOnUiThread(() -> recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)));
    }

    @Override
    public void onResults(Bundle results) {
        UnityPlayer.UnitySendMessage("VoiceRecognition", "OnResult", results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0));
    }

    @Override
    public void onError(int error) {
        // The code travels as decimal text, so ERROR_NO_MATCH, for instance, reaches the game as
        // "7".
        UnityPlayer.UnitySendMessage("VoiceRecognition", "OnError", String.valueOf(error));
    }

    @Override
    public void onReadyForSpeech(Bundle params) {}

    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onRmsChanged(float rmsdB) {}

    @Override
    public void onBufferReceived(byte[] buffer) {}

    @Override
    public void onEndOfSpeech() {}

    /**
     * Partial results are dropped, so the game only hears final text.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {}

    @Override
    public void onEvent(int eventType, Bundle params) {}
}

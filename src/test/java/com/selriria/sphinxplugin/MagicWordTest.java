/*
 * Robolectric tests start the plugin through MagicWordBridge with a chosen WAV as the microphone
 * and wait for it to hand off to Android's speech recognizer. They then feed that recognizer
 * answers and read what reached the game from the "Unity" log tag, which the UnityPlayer stub
 * writes. Each test ends with onDestroy so that the shared MagicWord instance does not carry state
 * into the next test.
 */
package com.selriria.sphinxplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.speech.*;

import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class MagicWordTest {
    static final String FLOW = "target/audio/en_es_flow.wav";

    /**
     * The property has to be set before StartPlugion because the AudioRecord stub reads it when
     * recording starts, and the returned folder is where the dictionary file is expected.
     */
    static File start(String microphone) {
        System.setProperty("microphone", microphone);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new MagicWordBridge().StartPlugion();
        return new File(UnityPlayer.currentActivity.getExternalFilesDir(null), "sync");
    }

    /** The new recognizer intent, or null after 6 s. */
    static Intent handOff(Intent previous) {
        // This makes up to 120 rounds of a 50 ms park, about 6 s in all. Each round runs the main
        // looper's queued tasks, and the identity check skips the intent from an earlier hand-off.
        for (int i = 0; i < 120; i++, LockSupport.parkNanos(50000000)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
            if (intent != null && intent != previous)
                return intent;
        }
        return null;
    }

    static void answer(String said) {
        ShadowSpeechRecognizer service = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(said)));
        // An empty answer becomes ERROR_NO_MATCH, which the game sees as OnError with 7.
        if (said.isEmpty())
            service.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        else
            service.triggerOnResults(results);
    }

    @After
    public void end() {
        MagicWord.getInstance().onDestroy();
    }

    @Test
    public void startSpotsWakePhraseAndAnswersReachGame() {
        File sync = start(FLOW);
        assertTrue(new File(sync, "cmudict-en-us.dict").isFile());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, handOff(null).getAction());
        answer("open the door");
        answer("");
        String game = ShadowLog.getLogsForTag("Unity").toString();
        assertTrue(game.contains("VoiceRecognition.OnResult: open the door") && game.contains("VoiceRecognition.OnError: 7"));
    }

    @Test
    public void assetErrorEndsInit() {
        // A directory at the dictionary's path blocks that file, so setup is expected to fail and
        // never reach the recognizer.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sync/cmudict-en-us.dict").mkdirs();
        start(FLOW);
        assertNull(handOff(null));
    }

    @Test
    public void otherSpeechHandsNothingOver() {
        start("target/audio/open_the_door.wav");
        assertNull(handOff(null));
    }

    @Test
    public void startListeningSpotsWakePhraseAgain() {
        start(FLOW);
        Intent first = handOff(null);
        answer("open the door");
        new MagicWordBridge().StartListening();
        assertNotNull(handOff(first));
    }

    @Test
    public void microphoneErrorFallsBackToVoiceRecognition() {
        start("missing.wav");
        assertNotNull(handOff(null));
    }

    @Test
    public void onDestroyStopsSpotting() {
        start(FLOW);
        MagicWord.getInstance().onDestroy();
        assertNull(handOff(null));
    }
}

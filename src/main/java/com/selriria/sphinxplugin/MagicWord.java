/*
 * Listens on the microphone for one fixed keyphrase with pocketsphinx and, once it is heard, stops
 * its own decoder and hands control to VoiceRecognition for full recognition. Callers share one
 * instance from getInstance and must call Init first: it stores the activity, initialises
 * VoiceRecognition, copies the model assets, builds the recognizer and starts keyword search. The
 * recognizer reports back through the RecognitionListener callbacks on this object. A partial
 * result equal to the keyphrase, or a decoder error, starts VoiceRecognition, while a timeout or
 * the end of speech in another search returns to keyword search.
 */
package com.selriria.sphinxplugin;

import android.app.Activity;
import android.util.Log;

import com.selriria.speechrecognitionlibrary.VoiceRecognition;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MagicWord implements RecognitionListener {
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    private VoiceRecognition rec;

    /* Named searches allow to quickly reconfigure the decoder */
    private static final String KWS_SEARCH = "wakeup";

    /* Keyword we are looking for to activate recognition */
    private static final String KEYPHRASE = "en es flow";

    /* Recognizer object, the main part of pocketsphinx. */
    private SpeechRecognizer recognizer;

    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static MagicWord INSTANCE = null;
    private HashMap<String, Integer> captions;

    private Activity currentActivity;


    public static MagicWord getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new MagicWord();
        }
        return INSTANCE;
    }


    /**
     * If asset copying or recognizer setup throws IOException, the method logs and returns before
     * switchSearch, so no search is started.
     */
    public void Init(Activity curActivity) {
        Log.e("rec", "###################################################################" + "Start init sphinx");

        currentActivity = curActivity;
        rec = VoiceRecognition.getInstance();
        rec.Init(curActivity);

        captions = new HashMap<String, Integer>();
        captions.put(KWS_SEARCH, 0);

        // Recognizer initialization is time-consuming and involves IO
        try {
            Assets assets = new Assets(curActivity);
            // syncAssets copies the bundled model files into app storage and returns that
            // directory, which setupRecognizer reads the acoustic model and dictionary from.
            File assetDir = assets.syncAssets();
            setupRecognizer(assetDir);
        } catch (IOException e) {
            Log.e("rec", "###################################################################" + "Asset error");
            e.printStackTrace();
            return;
        }

        // Keyword search starts only after setup has succeeded.
        switchSearch(KWS_SEARCH);

    }

    public void onDestroy() {
        // The null check lets this run before any recognizer exists, which setupRecognizer relies
        // on when it is first called.
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.shutdown();
        }
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        if (hypothesis == null)
            return;
        String text = hypothesis.getHypstr();
        // The comparison is exact, so the partial hypothesis must be the whole keyphrase text and
        // nothing more.
        if (text.equals(KEYPHRASE)){
            Log.e("rec", "###################################################################" + "Got it");
            startGoogleSearch();
        }
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        if (hypothesis != null) {
            Log.e("rec", "###################################################################" + "Got it final");
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.e("rec", "###################################################################" + "Start speech");
    }

    @Override
    public void onEndOfSpeech() {
        // Only a non-keyword search is reset here, so during keyword spotting the end of speech
        // leaves the search running.
        if (!recognizer.getSearchName().equals(KWS_SEARCH)) {
            switchSearch(KWS_SEARCH);
            Log.e("rec", "###################################################################" + "End of speech");
        }
    }

    private void switchSearch(String searchName) {
        // The running search is stopped first so that only one search is active at a time.
        recognizer.stop();

        // Keyword search has no time limit, while any other search gets 10000 ms, after which
        // onTimeout switches back to keyword search.
        if (searchName.equals(KWS_SEARCH))
            recognizer.startListening(searchName);
        else
            recognizer.startListening(searchName, 10000);
    }

    private void setupRecognizer(File assetsDir) throws IOException {
        // Any earlier recognizer is cancelled and shut down, so calling Init again leaves only one
        // decoder listening.
        onDestroy();
        // The recognizer can be configured to perform multiple searches
        // of different kind and switch between them

        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(assetsDir, "en-us-ptm"))
                .setDictionary(new File(assetsDir, "cmudict-en-us.dict"))

                // Raw audio is logged into the asset directory
                .setRawLogDir(assetsDir)

                .getRecognizer();
        // Registers this object so the callbacks below receive hypotheses, errors and timeouts.
        recognizer.addListener(this);

        // Create keyword-activation search.
        recognizer.addKeyphraseSearch(KWS_SEARCH, KEYPHRASE);

    }

    @Override
    public void onError(Exception error) {
        Log.e("rec", "###################################################################" + "Speech error");
        // On a decoder error the keyword decoder is stopped and full recognition starts anyway.
        recognizer.stop();
        rec.StartRecognition();
    }

    @Override
    public void onTimeout() {
        Log.e("rec", "###################################################################" + "Timeout");
        switchSearch(KWS_SEARCH);
    }

    private void startGoogleSearch() {
        Log.e("rec", "###################################################################" + "Google search");
        // The keyword decoder is stopped before VoiceRecognition starts, so the two do not run at
        // the same time.
        recognizer.stop();
        rec.StartRecognition();
    }
    /**
     * Restarts keyword spotting from outside and needs the recognizer built by Init.
     */
    public void startListening() {
        Log.e("rec", "###################################################################" + "Start listening");
        switchSearch(KWS_SEARCH);
    }

}

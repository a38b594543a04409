/*
 * Runs one session from the -Dmicrophone and -Dsaid properties. It answers the first hand-off,
 * asks for listening again, answers the second hand-off, and then prints every "Unity" and "rec"
 * log line.
 */
package com.selriria.sphinxplugin;

import static com.selriria.sphinxplugin.MagicWordTest.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Plays Unity's part, as the README shows. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // With no said property the answer is empty, which triggers the no-match error.
        String said = System.getProperty("said", "");
        start(System.getProperty("microphone"));
        Intent first = handOff(null);
        if (first != null)
            answer(said);
        new MagicWordBridge().StartListening();
        if (handOff(first) != null)
            answer(said);
        MagicWord.getInstance().onDestroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.equals("Unity") || item.tag.equals("rec"))
                System.out.println(item.tag + ": " + item.msg);
    }
}

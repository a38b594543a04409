/*
 * Lets Unity start the shared MagicWord with its current activity and later resume keyword
 * listening.
 */
package com.selriria.sphinxplugin;

import com.unity3d.player.UnityPlayer;

public class MagicWordBridge {
    public  void StartPlugion() {
        MagicWord.getInstance().Init(UnityPlayer.currentActivity);
    }

    public void StartListening() {
        MagicWord.getInstance().startListening();
    }
}

/*
 * This stub ignores the constructor's arguments and always reports state 1, initialized, while
 * Android's AudioRecord reports 0 when setup fails.
 */
package sim.android.media;

import java.io.*;
import java.nio.*;
import javax.sound.sampled.AudioSystem;

/** Stand-in for the microphone: plays the 16 kHz WAV that -Dmicrophone names in real time, then silence. */
public class AudioRecord {
    private ByteBuffer wav;

    public AudioRecord(int source, int sampleRate, int channels, int encoding, int bufferSize) {
    }

    public int getState() {
        return 1;
    }

    public void startRecording() {
        try (InputStream in = AudioSystem.getAudioInputStream(new File(System.getProperty("microphone", "")))) {
            wav = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            wav = null;
        }
    }

    public int getRecordingState() {
        return wav == null ? 1 : 3;
    }

    public int read(short[] buffer, int offset, int size) {
        for (int i = 0; i < size; i++)
            buffer[offset + i] = wav.remaining() > 1 ? wav.getShort() : 0;
        try {
            Thread.sleep(size / 16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }

    public void stop() {
    }

    public void release() {
    }
}

// Stand-in for the iSpeech speech synthesis service, not the real library: nothing is played;
// speak records what was asked and reports onPlaySuccessful on the main thread.
package org.ispeech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesis {
    private static SpeechSynthesis sInstance;

    private final Map<String, String> mOptionalCommands = new HashMap<String, String>();
    private final List<String> mSpoken = new ArrayList<String>();
    private SpeechSynthesisEvent mEvent;
    private String mVoiceType;
    private String mLastText;
    private String mLastVoiceType;
    private String mLastSpeed;

    private SpeechSynthesis() {
    }

    public static synchronized SpeechSynthesis getInstance(Context context) throws InvalidApiKeyException {
        if (sInstance == null) {
            sInstance = new SpeechSynthesis();
        }
        return sInstance;
    }

    /** Nothing is played aloud here, so the ringer mode does not matter. */
    public void setSpeakWhenSilent(boolean speakWhenSilent) {
    }

    public void setSpeechSynthesisEvent(SpeechSynthesisEvent event) {
        mEvent = event;
    }

    public void clearOptionalCommand() {
        mOptionalCommands.clear();
    }

    public void addOptionalCommand(String command, String parameter) {
        mOptionalCommands.put(command, parameter);
    }

    public void setVoiceType(String voiceType) {
        mVoiceType = voiceType;
    }

    public void speak(String text) throws BusyException, NoNetworkException {
        mLastText = text;
        mLastVoiceType = mVoiceType;
        mLastSpeed = mOptionalCommands.get("speed");
        mSpoken.add(text);
        final SpeechSynthesisEvent event = mEvent;
        if (event != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    event.onPlaySuccessful();
                }
            });
        }
    }

    public String getLastText() {
        return mLastText;
    }

    public String getLastVoiceType() {
        return mLastVoiceType;
    }

    public String getLastSpeed() {
        return mLastSpeed;
    }

    /** Every text spoken so far, oldest first; the list itself, so tests may clear it. */
    public List<String> getSpokenTexts() {
        return mSpoken;
    }
}

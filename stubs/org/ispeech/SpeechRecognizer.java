// Stand-in for the iSpeech speech recognition service, not the real library: there is no
// microphone here, so every recording ends in onError.
package org.ispeech;

import android.content.Context;

import org.ispeech.error.InvalidApiKeyException;

import java.util.LinkedHashSet;
import java.util.Set;

public class SpeechRecognizer {
    private static SpeechRecognizer sInstance;

    private final Set<String> mCommands = new LinkedHashSet<String>();
    private String mLocale;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer getInstance(Context context) throws InvalidApiKeyException {
        if (sInstance == null) {
            sInstance = new SpeechRecognizer();
        }
        return sInstance;
    }

    /** Only command recognition is possible without free-form dictation, and neither runs here. */
    public void setFreeForm(FreeformType freeForm) {
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

    public void addCommand(String command) {
        mCommands.add(command);
    }

    public Set<String> getCommands() {
        return mCommands;
    }

    public void startRecord(SpeechRecognizerEvent event) {
        event.onError(new Exception("No microphone: cannot listen for " + mCommands.size()
                + " commands in " + mLocale));
    }
}

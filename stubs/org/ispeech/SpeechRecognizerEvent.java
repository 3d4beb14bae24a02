// Stand-in for the iSpeech speech service, not the real library.
package org.ispeech;

public interface SpeechRecognizerEvent {
    void onRecordingComplete();

    void onRecognitionComplete(SpeechResult result);

    void onRecordingCancelled();

    void onError(Exception exception);
}

// Stand-in for the iSpeech speech service, not the real library.
package org.ispeech;

/** Playback callbacks; subclasses override the ones they need. */
public abstract class SpeechSynthesisEvent {
    public void onPlaySuccessful() {
    }

    public void onPlayStopped() {
    }

    public void onPlayCanceled() {
    }

    public void onPlayFailed(Exception exception) {
    }
}

// Stand-in for the iSpeech speech service, not the real library.
package org.ispeech;

public class SpeechResult {
    private final String mText;
    private final float mConfidence;

    public SpeechResult(String text, float confidence) {
        mText = text;
        mConfidence = confidence;
    }

    public String getText() {
        return mText;
    }

    public float getConfidence() {
        return mConfidence;
    }
}

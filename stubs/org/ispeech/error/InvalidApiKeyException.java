// Stand-in for the iSpeech speech service, not the real library.
package org.ispeech.error;

public class InvalidApiKeyException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidApiKeyException(String message) {
        super(message);
    }
}

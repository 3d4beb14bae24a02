// Stand-in for the iSpeech speech service, not the real library.
package org.ispeech.error;

public class NoNetworkException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoNetworkException(String message) {
        super(message);
    }
}

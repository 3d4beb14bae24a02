// Stand-in for the iSpeech speech service, not the real library.
package org.ispeech.error;

public class BusyException extends Exception {
    private static final long serialVersionUID = 1L;

    public BusyException(String message) {
        super(message);
    }
}

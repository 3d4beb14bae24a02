// Stand-in for the iSpeech speech service, not the real library.
package org.ispeech;

public enum FreeformType {
    FREEFORM_DISABLED, FREEFORM_DICTATION
}

package com.talvetra.im.core.error;

/**
 * Subclass of ImException that adds nothing and has only the default constructor.
 */
public class ConnectionLostException extends ImException {

    private static final long serialVersionUID = 1419180202788503074L;
}

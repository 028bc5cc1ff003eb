package com.talvetra.molive.data.timeout;

/**
 * Receives reports of timed-out tasks.
 *
 */
public interface LogWriter {

    /**
     * Writes the given log value.
     *
     * @param logStr Value for writing
     */
    public void write(String logStr);

}

/*
 * Holds a WebObject target and a string argument and, when run, passes both to WebObject's static
 * _lambda$downloadBinary$0, so that call happens on whatever thread executes this Runnable.
 */
package com.talvetra.honeyapp.foundation.util;

final class BinaryDownloadTask implements Runnable
{
    private final WebObject target;
    private final String argument;
    private BinaryDownloadTask(WebObject target, String argument)
    {
        this.target = target;
        this.argument = argument;
    }
    public static Runnable create(WebObject target, String argument)
    {
        return new BinaryDownloadTask(target, argument);
    }

    @Override
    public void run()
    {
        WebObject._lambda$downloadBinary$0(target, argument);
    }
}

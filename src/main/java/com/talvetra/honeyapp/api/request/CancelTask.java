/*
 * Wraps an HttpRequester as a Runnable that, when run, cancels whichever call the requester holds
 * at that moment.
 */
package com.talvetra.honeyapp.api.request;

final class CancelTask implements Runnable{

    private final HttpRequester request;

    private CancelTask(HttpRequester request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.call.cancel();
    }

    public static Runnable create(HttpRequester httpRequester) {
        return new CancelTask(httpRequester);
    }

}

/*
 * Contract for a component that can be started and later stopped.
 */
package com.drarelio.location;

public interface LocationLifecycle {


    void start();


    void stop();

}

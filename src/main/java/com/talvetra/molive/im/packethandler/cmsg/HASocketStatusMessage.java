package com.talvetra.molive.im.packethandler.cmsg;

/**
 * State of the IM socket as written to the message provider: 1 connected, 2 disconnected.
 */
public class HASocketStatusMessage {

    private int connectStatus;

    public HASocketStatusMessage() {
    }

    public HASocketStatusMessage(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }
}

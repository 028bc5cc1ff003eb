/*
 * Task that uploads the app's status as an UploadAppStatus message under the FinesseExpress task
 * type. The protobuf and its packet are built once in the constructor and reused on every attempt.
 * The send happens entirely in isReady: it returns true once sendPacket returns without throwing,
 * and false after logging when it throws. execute and reject do nothing.
 */
package com.talvetra.molive.impb.send;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.im.core.ImConnection;
import com.talvetra.molive.impb.bean.HAUpProtos;
import com.talvetra.molive.impb.packet.Task;
import com.talvetra.molive.impb.packet.TaskType;
import com.talvetra.molive.impb.packet.UploadAppStatusPacket;

public class AppStatusPacket extends Task {
    protected TaggedLogger logger = new TaggedLogger(this);
    UploadAppStatusPacket packet;
    HAUpProtos.UploadAppStatus appStatus;

    public AppStatusPacket(HAUpProtos.UploadAppStatus.AppStatus appStatus) {
        super(TaskType.FinesseExpress);
        this.appStatus = HAUpProtos.UploadAppStatus.newBuilder().setAppStatus(appStatus).build();
        this.packet = new UploadAppStatusPacket(this.appStatus);
    }

    @Override
    public boolean isReady(ImConnection connection) {
        try {
            // A send exception does not escape. It is logged and reported only through the false
            // return.
            connection.sendPacket(this.packet);
            return true;
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    @Override
    public void execute() {

    }

    @Override
    public void reject() {

    }
}

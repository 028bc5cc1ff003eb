/*
 * Declares one string constant naming the community set action.
 */
package com.talvetra.molive.im.packethandler.set;

public interface RoomSetKeys {
    String Action_CommunitySet = "actions.communityset";
}

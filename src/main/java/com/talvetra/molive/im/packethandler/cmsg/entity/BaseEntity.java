/*
 * Serializable base type that bounds the type BodyParser produces.
 */
package com.talvetra.molive.im.packethandler.cmsg.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable{
}

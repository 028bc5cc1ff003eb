/*
 * Reads a JSON body into a chosen BaseEntity subtype with Gson, returning null if parsing throws.
 */
package com.talvetra.molive.im.packethandler.cmsg.entity;

import com.google.gson.Gson;

public class BodyParser {
    public static <T extends BaseEntity> T parser(String body,Class<T> clz){
        T baseEntity = null;
        try {
            Gson g=new Gson();
            baseEntity =   g.fromJson(body,clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseEntity;
    }
}

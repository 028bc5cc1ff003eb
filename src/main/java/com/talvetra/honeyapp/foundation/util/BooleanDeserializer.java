/*
 * A raw Gson JsonDeserializer whose deserialize passes the element to deserializeBoolean. That
 * method tries it as an int first and only then as a boolean.
 */
package com.talvetra.honeyapp.foundation.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * {@link Boolean } 解析时， 如果是服务器发过来的是 "true" "false"， 没有问题，可以直接解析；但是如果发过来的是 1、0，
 * 按非 0 为 true 处理；都无法解析时为 false
 *
 */
public class BooleanDeserializer implements  JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeBoolean(json,typeOfT,context);
    }

    public Boolean deserializeBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Boolean b;
        try{
            // A number or a numeric string such as "5" gives true, and 0 gives false. "true" fails
            // the int parse and goes on to getAsBoolean.
            int i = json.getAsInt();
            b = i != 0;
        } catch (Exception e0) {
            try {
                b = json.getAsBoolean();
            } catch (Exception e) {
                // Input that cannot be read either way, such as an object, becomes false.
                b = false;
            }
        }
        return b;
    }

}

/*
 * Holds an int code, the first constructor argument, and a message; CODE_SUCCESS is 0 and
 * CODE_FAILURE is 1, though any int is stored unchanged.
 */
package com.talvetra.honeyapp.clip;

public class ErrorEvent extends BaseEvent {

    String message;
    int code;

    public static final int CODE_SUCCESS=0;
    public static final int CODE_FAILURE=1;

    public ErrorEvent(int ec,String em){
        this.code=ec;
        this.message=em;
    }

    public String getMessage(){
        return this.message;
    }

    public int getCode(){
        return this.code;
    }
}

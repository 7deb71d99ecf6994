package com.veltelor.lightingsimulation.module.pojo.api;

/**
 * Common part of every server answer: a code (see RetEnum) and a message. Each answer names the
 * field that carries its payload and can clear that payload.
 */
public abstract class RetComm {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public abstract String getJsonObjClzName();

    public abstract String getJsonObjFieldName();

    public abstract Object getEncryptObj();

    public abstract void maskEncryptObj();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}

package com.veltelor.lightingsimulation.module.pojo.api;

/**
 * The server's success codes: SUC for a handled request, SUC_QUERY_PAY when the queried order or
 * membership is paid.
 */
public enum RetEnum {
    SUC(0),
    SUC_QUERY_PAY(10);

    public final int code;

    RetEnum(int code) {
        this.code = code;
    }
}

/*
 * A create-order reply with the prepay parameters given to PayManager.pay and the trade id used
 * later to query that order. Only prepayResponse is the RetComm payload, under the field name
 * "prepayResponse"; masking leaves outTradeId untouched.
 */
package com.veltelor.lightingsimulation.module.pojo.api;

import com.veltelor.lightingsimulation.module.pojo.api.pay.PrepayWithRequestPaymentResponse;

public class RetCreatePayOrder extends RetComm {
    private PrepayWithRequestPaymentResponse prepayResponse;
    private String outTradeId;

    public PrepayWithRequestPaymentResponse getPrepayResponse() {
        return prepayResponse;
    }

    public void setPrepayResponse(PrepayWithRequestPaymentResponse prepayResponse) {
        this.prepayResponse = prepayResponse;
    }

    public String getOutTradeId() {
        return outTradeId;
    }

    public void setOutTradeId(String outTradeId) {
        this.outTradeId = outTradeId;
    }

    @Override
    public void maskEncryptObj() {
        // After this, getPrepayResponse returns null while getOutTradeId still returns the stored
        // trade id.
        this.prepayResponse = null;
    }

    @Override
    public Object getEncryptObj() {
        return this.prepayResponse;
    }

    @Override
    public String getJsonObjFieldName() {
        return "prepayResponse";
    }

    @Override
    public String getJsonObjClzName() {
        return "com.veltelor.lightingsimulation.module.pojo.api.RetCreatePayOrder";
    }
}

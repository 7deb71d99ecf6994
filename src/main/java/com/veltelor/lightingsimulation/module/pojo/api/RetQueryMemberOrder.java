/*
 * The reply type for both the member-order and the pay-order queries; callers here read only the
 * code and message, and the payload is reachable only through getEncryptObj.
 */
package com.veltelor.lightingsimulation.module.pojo.api;

public class RetQueryMemberOrder extends RetComm {
    private Object lsMemberPayOrder;

    public RetQueryMemberOrder() {
    }

    @Override
    public String getJsonObjFieldName() {
        return "lsMemberOrder";
    }

    @Override
    public String getJsonObjClzName() {
        return "com.veltelor.lightingsimulation.module.pojo.api.RetQueryMemberOrder";
    }

    @Override
    public void maskEncryptObj() {
        this.lsMemberPayOrder = null;
    }

    @Override
    public Object getEncryptObj() {
        return this.lsMemberPayOrder;
    }
}

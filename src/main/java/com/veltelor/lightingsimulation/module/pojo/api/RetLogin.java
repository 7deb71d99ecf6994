package com.veltelor.lightingsimulation.module.pojo.api;

/**
 * Answer to a login or a user query: the user with its token.
 */
public class RetLogin extends RetComm {
    private LsUser lsUser;

    public LsUser getLsUser() {
        return lsUser;
    }

    @Override
    public String getJsonObjClzName() {
        return "com.veltelor.lightingsimulation.module.pojo.api.RetLogin";
    }

    @Override
    public String getJsonObjFieldName() {
        return "lsUser";
    }

    @Override
    public Object getEncryptObj() {
        return lsUser;
    }

    @Override
    public void maskEncryptObj() {
        lsUser = null;
    }
}

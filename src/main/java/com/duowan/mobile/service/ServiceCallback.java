package com.duowan.mobile.service;

public interface ServiceCallback
{

    /**
     * msgId is the id of the posted message; args carry result values and may be empty.
     */
    void callback(int msgId, Object... args);

}

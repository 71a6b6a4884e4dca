package com.duowan.mobile.service;

public interface ServiceCallback
{

    /**
     * errCode reports the outcome; args carry result values and may be empty.
     */
    void callback(int errCode, Object... args);

}

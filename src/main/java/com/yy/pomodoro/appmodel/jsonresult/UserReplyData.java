package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.yy.androidlib.util.log.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserReplyData implements Serializable {
    public String feedback;
    public String reply;
    public String time;

    /**
     * The empty constructor lets Jackson build the object before setting fields.
     */
    public UserReplyData() {
    }

    /**
     * Reads feedback, reply and time from a JSON string. A missing key leaves that field
     * empty. A format error is only logged.
     */
    public UserReplyData(String replyStr) {
        //解析replyStr
        try {
            JSONObject obj = new JSONObject(replyStr);
            feedback = obj.optString("feedback", "");
            if (feedback == null) {
                feedback = "";
            }
            reply = obj.optString("reply", "");
            if (reply == null) {
                reply = "";
            }
            time = obj.optString("time", "");
            if (time == null) {
                time = "";
            }
        } catch (Exception e) {
            LogUtil.error("UserReplyData", "UserReplyData json format error");
        }
    }
}

package com.yy.pomodoro.appmodel.listener;

import com.yy.pomodoro.appmodel.jsonresult.ShareTemplateUser;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;

import java.util.List;

/**
 * Listeners of the system templates and of shared (multi-user) punch-card templates.
 */
public interface ShareTemplateCallbacks {

    interface SysTemplateListener {
        void onSysTemplateAck(List<SysTemplate> templates);
    }

    /** The shared template looked up by its share id; null when not found. */
    interface GetShareTemplateListener {
        void onGetShareTemplate(boolean success, UserTemplate template);
    }

    interface JoinShareTemplateListener {
        void onJoinShareTemplate(boolean success, int errorCode);
    }

    /** The same event as PersistCallbacks.PunchTimeListener. */
    interface PunchTimeListener extends PersistCallbacks.PunchTimeListener {
    }

    /** The template was shared; sid is its share id. */
    interface ShareTemplateListener {
        void onShareTemplate(boolean isOk, int sid);
    }

    /** The users of a shared template and the share's score. */
    interface ShareTemplateUserListener {
        void onShareTemplateUserAck(List<ShareTemplateUser> users, int usSc);
    }
}

/*
 * Lists the participating users along with a score for the client to add.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class ShareTemplateUserData extends Data {
    /**
     * 获取参与的用户
     */
    public List<ShareTemplateUser> user;
    /**
     *  返回分数 用于前端加分
     */
    public int score;
}

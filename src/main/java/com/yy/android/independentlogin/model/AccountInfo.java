/*
 * Serializable record of one saved account, mirroring the account table columns; uid is numeric
 * and portrait defaults to empty.
 */
package com.yy.android.independentlogin.model;

import java.io.Serializable;

public final class AccountInfo implements Serializable {

    public String accountName;
    public String accountPwd;
    public long uid;
    public String lastLoginTime;
    public String portrait = "";

}

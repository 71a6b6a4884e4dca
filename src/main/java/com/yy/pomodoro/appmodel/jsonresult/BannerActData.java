/*
 * Response payload carrying the list of BannerAct entries under banner.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class BannerActData extends Data {
    public List<BannerAct> banner;
}

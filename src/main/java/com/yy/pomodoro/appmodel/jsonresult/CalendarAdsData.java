/*
 * Data response that carries a list of calendar ads under key ad.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.yy.pomodoro.appmodel.domain.CalendarAds;

import java.util.List;

public class CalendarAdsData extends Data {
    public List<CalendarAds> ad;
}

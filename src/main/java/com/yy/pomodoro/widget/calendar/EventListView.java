/*
 * Shows a pull-out list of calendar days, each day a group whose rows mix the user's events with
 * huangli, ad, constellation and weather entries. reload() clears everything, reads two years of
 * month events from the calendar model directly, and asks the model for the other four kinds,
 * whose answers come back through the listener methods and are handed to the UI thread before they
 * touch the shared maps. Each answer adds rows under a date key in itemsByDate and sets a loaded
 * flag. rebuildList() waits until all five flags are set, then sorts the date keys and each day's
 * rows and refreshes the adapter. The adapter turns dateKeys and itemsByDate into group headers
 * and typed row views, and row clicks open detail screens or dialogs.
 */
package com.yy.pomodoro.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.yy.androidlib.util.log.Logger;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.App;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtil;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.calendar.EventDetailActivity;
import com.yy.pomodoro.activity.calendar.HuangliDetailActivity;
import com.yy.pomodoro.activity.calendar.WeatherDetailActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.appmodel.domain.CalendarAds;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.appmodel.domain.Weather;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the listener for ads, year huangli, constellation and weather answers; the
 * constructor wires the drawer and list, then starts the first load.
 */
public class EventListView extends RelativeLayout implements CalendarListener.AdsListener, CalendarListener.YearHuangliListener, CalendarListener.ConstellationListener, CalendarListener.WeatherListener {

    private SlidingDrawer drawer;
    private ExpandableListView listView;
    /**
     * One flag per data source; reload resets every one, and rebuildList does nothing until all
     * five are true again.
     */
    private boolean eventsLoaded = false, huangliLoaded = false,adsLoaded = false, constellationLoaded = false, weatherLoaded = false;
    private int huangliAckCount = 0; // 黄历数据分两次到达，需要计数

    /**
     * Events per date key as read from the calendar model; only reload fills it, and its contents
     * are copied into itemsByDate as event rows.
     */
    private HashMap<String, List<EventInfo>> eventsByDate = new HashMap<>();
    /**
     * Every row shown, keyed by the date string; the callbacks add to it, and rebuildList sorts
     * each list in place.
     */
    private Map<String, List<EventItem>> itemsByDate = Collections.synchronizedMap(new HashMap<String, List<EventItem>>());
    /**
     * Sorted copy of itemsByDate's keys, rewritten on each rebuild; group positions index into it,
     * so the adapter's groups follow its order.
     */
    private List<String> dateKeys = Collections.synchronizedList(new ArrayList<String>());
    private EventListAdapter adapter = new EventListAdapter();

    public EventListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view itself, so the lookups below search its children.
        inflate(context, R.layout.activity_event_list, this);

        drawer = (SlidingDrawer) findViewById(R.id.sd_events);
        listView = (ExpandableListView) findViewById(R.id.elv_content);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                // A half-transparent white background is shown only while the drawer is open;
                // closing resets it to transparent.
                setBackgroundColor(Color.parseColor("#80ffffff"));
                MiStatInterface.recordCountEvent("event_list_open", "event_list_open");
                NotificationCenter.INSTANCE.getObserver(CalendarListener.EventListListener.class).onEventListOpened();
            }
        });

        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                // 关闭的时候滚动到今天
                CalendarDate today = new CalendarDate();
                String todayKey = DateUtil.formatDay(today);
                // count sums the rows of every day before today and scroll counts those days'
                // headers; with all groups expanded, their sum is today's header position, e.g.
                // two earlier days with 3 and 2 rows give 5 + 2 = 7.
                int count = 0, scroll = 0;
                for (String key : dateKeys) {
                    // String order stands in for date order, which holds only while the formatted
                    // keys sort like the dates; the loop stops at the first key on or after today,
                    // so without a group for today the list lands on the next later day.
                    if (key.compareTo(todayKey) >= 0)
                        break;
                    scroll++;
                    List<EventItem> itemList = itemsByDate.get(key);
                    if (itemList != null)
                        count += itemList.size();
                }
                listView.setSelection(count + scroll);
                setBackgroundColor(Color.TRANSPARENT);
                MiStatInterface.recordCountEvent("event_list_close", "event_list_close");
                NotificationCenter.INSTANCE.getObserver(CalendarListener.EventListListener.class).onEventListClosed();
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consumes the click and expands again, so a day can never be collapsed and the
                // flat positions used for scrolling keep counting every row.
                parent.expandGroup(groupPosition);
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Built up front but only used for the plain event case below.
                Intent intent = new Intent(getContext(), EventDetailActivity.class);

                EventItem item = adapter.getChildItem(groupPosition,childPosition);
                // A stale position whose row no longer exists is swallowed without action.
                if (item == null)
                    return true;
                switch (item.type){
                    case EventItem.TYPE_EVENT:
                        EventInfo info = (EventInfo) item.data;
                        if (info != null) {
                            // Events of type 3 open a dialog instead of the detail screen; the
                            // dialog appears only when the view sits in a BaseFragmentActivity,
                            // otherwise the click does nothing.
                            if(info.type == 3){
                            	AdsEventDialog.AdsEventArgs args = new AdsEventDialog.AdsEventArgs();
                            	args.setEventInfo(info);
                                if(getContext() instanceof BaseFragmentActivity){                                	
                                    AppModel.INSTANCE.getTaskDialogController().showDialog((BaseFragmentActivity) getContext(), args.createDialog());
                                }
                            }else{
                                intent.putExtra("event_info", info);
                                getContext().startActivity(intent);
                            }
                        }
                        break;
                    case EventItem.TYPE_HUANGLI:
                    	Huangli huangli=(Huangli) item.data;
                    	Intent detailIntent=new Intent(getContext(), HuangliDetailActivity.class);
                    	detailIntent.putExtra("huangli", huangli);
                    	getContext().startActivity(detailIntent);
                        break;
                    case EventItem.TYPE_ADS:
            			CalendarAdsDialog.CalendarAdsArgs args = new CalendarAdsDialog.CalendarAdsArgs();
            			args.setAds((CalendarAds) item.data);
                    	if(getContext() instanceof BaseFragmentActivity){
                            AppModel.INSTANCE.getTaskDialogController().showDialog((BaseFragmentActivity) getContext(), args.createDialog());
                    	}
                        // Counted even when the context is not a BaseFragmentActivity and no
                        // dialog is shown.
                        MiStatInterface.recordCountEvent("show_ads_click", "show_ads_click");
                    	break;
                    case EventItem.TYPE_CONSTELLATION:
                    	ConstellationDialog.Builder builder = new ConstellationDialog.Builder();
                    	builder.setConstellation((Constellation) item.data);
                    	// This view is passed as the dialog's ConstellationListener, so any such
                    	// callback from the dialog reaches onConstellationAck here.
                    	builder.setListener(EventListView.this);
                    	if(getContext() instanceof BaseFragmentActivity)
                    		AppModel.INSTANCE.getTaskDialogController().showDialog((BaseFragmentActivity) getContext(), builder.create());
                    	break;
                    case EventItem.TYPE_WEATHER:
                    	Intent intentWeather = new Intent(getContext(), WeatherDetailActivity.class);
                    	getContext().startActivity(intentWeather);
                        break;
                }
                // Every child click is consumed, including types that match no case.
                return true;
            }
        });
        reload();
    }

    public final void reload() {
        // Clearing the maps and every flag first keeps rebuildList idle until all five sources
        // answer again; dateKeys keeps its old keys until that rebuild rewrites it.
        eventsByDate.clear();
        itemsByDate.clear();
        eventsLoaded = false;
        huangliLoaded = false;
        adsLoaded = false;
        constellationLoaded = false;
        weatherLoaded = false;
        huangliAckCount = 0;
        int year = new CalendarDate().get(Calendar.YEAR);

        // These three requests and the huangli ones below answer through the listener methods of
        // this class, and each answer sets its own flag.
        AppModel.INSTANCE.getCalendarModel().fetchAds((CalendarListener.AdsListener) this);
        
        AppModel.INSTANCE.getCalendarModel().fetchConstellation(AppModel.INSTANCE.getCalendarModel().getConstellation(), this);
        AppModel.INSTANCE.getCalendarModel().fetchWeather("", false, this);
        // 查询去年和今年的数据
        for (int i = year - 1; i < year + 1; i++) {
        	// The loop runs for last year and this year only (i < year + 1), so exactly two
        	// huangli requests go out, matching the count of two checked in onYearHuangliAck.
        	AppModel.INSTANCE.getCalendarModel().fetchYearHuangli(i, this);
            // 按月读取事件
            for (int j = 1; j <= 12; j++) {
                // Month events come straight back from the model with no callback; empty months
                // are skipped, and each month's day keys are merged in.
                HashMap<String, List<EventInfo>> events = AppModel.INSTANCE.getCalendarModel().getMonthEvents(i, j);
                if (!EmptyCheck.isEmpty(events))
                    eventsByDate.putAll(events);
            }
        }

        // 对每天的事件排序
        for (List<EventInfo> infoList : eventsByDate.values())
            Collections.sort(infoList);

        // 加入事件
        for (String dateKey : eventsByDate.keySet()) {
            // A callback that already ran may have created this day's list; reusing it keeps those
            // rows instead of replacing them.
            List<EventItem> items = itemsByDate.get(dateKey);
            if (items == null) {
                items = new ArrayList<>();
                itemsByDate.put(dateKey, items);
            }
            List<EventInfo> infos = eventsByDate.get(dateKey);
            for (EventInfo info : infos)
                items.add(new EventItem(EventItem.TYPE_EVENT, info));
        }
        
        // Events are the only source loaded in place, so their flag is set here; the rebuild still
        // waits for the other four.
        eventsLoaded = true;
        rebuildList();
    }

    /**
     * Public way to refresh today's weather row from the model's cached weather without a new
     * fetch; it does the same work as onWeatherAck.
     */
    public final void updateWeather() {
        // When re-run from the posted task the thread is the main one, so the check fails and the
        // work below runs once.
        if (handedToUiThread(new Runnable() {
            @Override
            public void run() {
                updateWeather();
            }
        }))
            return;
    	Weather weather = AppModel.INSTANCE.getCalendarModel().getCachedWeather();
    	String todayKey = DateUtil.formatDay(new CalendarDate());
    	List<EventItem> items = itemsByDate.get(todayKey);
        if (items != null) {
            // Drops any earlier weather row so today keeps only one.
            for (Iterator<EventItem> it = items.iterator(); it.hasNext(); ) {
            	EventItem item = it.next();
                if (item.type == EventItem.TYPE_WEATHER)
                    it.remove();
            }
        }
        if(items == null) {
            items = new ArrayList<>();
            itemsByDate.put(todayKey, items);
        }
        items.add(new EventItem(EventItem.TYPE_WEATHER, weather));
        // Setting the flag here can complete the set of five just as an answer would.
        weatherLoaded = true;
        rebuildList();
	}

    @Override
    public void onYearHuangliAck(final List<Huangli> list) {
        if (handedToUiThread(new Runnable() {
            @Override
            public void run() {
                onYearHuangliAck(list);
            }
        }))
            return;
    	for(Huangli huangli : list){
    		// The date is packed as year*10000 + month*100 + day; the (int) cast applies before
    		// dividing, so for a value ending in 0315, %10000/100 gives month 3, %100 gives day 15
    		// and /10000 leaves the year.
    		long packedDate = huangli.date;
    		int year,month,day;
    		year=(int)packedDate/10000;
    		month=(int)packedDate%10000/100;
    		day=(int)packedDate%100;
    		// This key must equal the strings DateUtil.formatDay builds for these rows to join the
    		// same day's group; a different form would start a group of its own.
    		String key = String.format("%02d年%02d月%02d日", year, month, day);
    		List<EventItem> items = itemsByDate.get(key);
    		if(items != null){
    			items.add(new EventItem(EventItem.TYPE_HUANGLI, huangli));
    		}else{
    			items = new ArrayList<>();
    			items.add(new EventItem(EventItem.TYPE_HUANGLI, huangli));
    			itemsByDate.put(key, items);
    		}
    	}
    	// One answer arrives per requested year; after the second the flag is set and the counter
    	// reset for the next reload, while each earlier answer's rebuild returns early.
    	huangliAckCount++;
    	if(huangliAckCount >= 2){
    		huangliLoaded = true;
    		huangliAckCount = 0;
    	}
        rebuildList();
    }

    @Override
    public void onAdsAck(final List<CalendarAds> list) {
        if (handedToUiThread(new Runnable() {
            @Override
            public void run() {
                onAdsAck(list);
            }
        }))
            return;
    	// Ads always go under today's key, whatever day they concern.
    	String todayKey = DateUtil.formatDay(new CalendarDate());
    	List<EventItem> items = itemsByDate.get(todayKey);
    	// Earlier ad rows are removed first, so a repeated answer replaces them rather than adding
    	// more.
    	if(items != null){    		
			for (Iterator<EventItem> it = items.iterator(); it.hasNext();) {
				EventItem e = it.next();
				if (e.type == EventItem.TYPE_ADS)
					it.remove();
			}	
    	}
    	// An empty list leaves today without ad rows and creates no list for today; the flag is
    	// still set so the rebuild can go ahead.
    	for(CalendarAds ads : list){
    		if(items != null)
    			items.add(new EventItem(EventItem.TYPE_ADS, ads));
    		else{
    			items = new ArrayList<>();
    			items.add(new EventItem(EventItem.TYPE_ADS, ads));
    			itemsByDate.put(todayKey, items);
    		}
    	}
    	 adsLoaded = true;
         rebuildList();
    }

    /**
     * Ad notifications this view does not act on; the remind button below broadcasts
     * saveAsEventInfo to the registered AdsListener observers and then reloads by itself.
     */
    @Override
    public void saveAsEventInfo(CalendarAds ads) {}

    @Override
    public void delAdsEvent() {}

    @Override
    public void adsEventChanged() {}

    /**
     * The model answers on its own threads, while the rebuild and the adapter read the rows on the
     * UI thread; an answer on another thread is handed to the UI thread whole, before it changes
     * any row. Returns true when the task was handed on.
     */
    private static boolean handedToUiThread(Runnable task) {
        // Comparing loopers identifies the main thread; a call already on it runs in place.
        if (Looper.myLooper() == Looper.getMainLooper())
            return false;
        App.runOnUiThread(task);
        return true;
    }

    private void rebuildList() {
        // All five flags must be set, so sorting and the adapter refresh happen only once every
        // source has answered since the last reload.
        if (!eventsLoaded || !huangliLoaded || !constellationLoaded || !weatherLoaded || !adsLoaded)
            return;

        // Sorting and adapter work are posted to the UI thread, where the adapter reads the same
        // collections.
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Remembered so an open drawer keeps its place after the refresh.
                int currentPos = listView.getFirstVisiblePosition();

                // 排序
                dateKeys.clear();
                // dateKeys is rebuilt from itemsByDate and sorted as plain strings, which sets the
                // group order.
                dateKeys.addAll(itemsByDate.keySet());
                Collections.sort(dateKeys);
                for (Map.Entry<String, List<EventItem>> entry : itemsByDate.entrySet()) {
                    // Each day's rows are sorted in place by type; Collections.sort is stable, so
                    // events keep the order reload gave them.
                    Collections.sort(entry.getValue(), itemComparator);
                }

                // Setting the adapter again is followed by notifyDataSetChanged, which this
                // adapter overrides to expand every group.
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Open drawer keeps the old first visible row; closed drawer jumps to today's
                // group with the same sum as the close listener.
                if (drawer.isOpened()) {
                    listView.setSelection(currentPos);
                } else {
                    String todayKey = DateUtil.formatDay(new CalendarDate());
                    int count = 0, scroll = 0;
                    for (String key : dateKeys) {
                        if (key.compareTo(todayKey) >= 0)
                            break;
                        scroll++;
                        List<EventItem> itemList = itemsByDate.get(key);
                        // Keys come from itemsByDate itself in this same task, so each lookup
                        // finds a list.
                        count += itemList.size();
                    }
                    listView.setSelection(count + scroll);
                }
                Logger.info("eventlistview", "current pos" + currentPos);
            }
        });
    }

    @Override
    public void onConstellationAck(final Constellation star) {
        if (handedToUiThread(new Runnable() {
            @Override
            public void run() {
                onConstellationAck(star);
            }
        }))
            return;
    	 // Today's single constellation row is replaced, and a list is made for today if it has
    	 // none yet.
    	 String todayKey = DateUtil.formatDay(new CalendarDate());
         List<EventItem> items = itemsByDate.get(todayKey);
         if(items == null){
         	items = new ArrayList<>();
         	itemsByDate.put(todayKey, items);
         }
         for (Iterator<EventItem> it = items.iterator(); it.hasNext(); ) {
         	EventItem e = it.next();
             if (e.type == EventItem.TYPE_CONSTELLATION)
                 it.remove();
         }
         items.add(new EventItem(EventItem.TYPE_CONSTELLATION, star));
         constellationLoaded = true;
         rebuildList();
    }

    @Override
    public void onWeatherAck() {
        if (handedToUiThread(new Runnable() {
            @Override
            public void run() {
                onWeatherAck();
            }
        }))
            return;
        // Reads the model's cached weather rather than a value passed in, then replaces today's
        // weather row.
        Weather weather = AppModel.INSTANCE.getCalendarModel().getCachedWeather();
        String todayKey = DateUtil.formatDay(new CalendarDate());
        List<EventItem> items = itemsByDate.get(todayKey);
        if(items == null){
            items = new ArrayList<>();
            itemsByDate.put(todayKey, items);
        }
        for (Iterator<EventItem> it = items.iterator(); it.hasNext(); ) {
            EventItem e = it.next();
            if (e.type == EventItem.TYPE_WEATHER)
                it.remove();
        }
        items.add(new EventItem(EventItem.TYPE_WEATHER, weather));
        weatherLoaded = true;
        rebuildList();
    }

    /**
     * One orange and one gray span are created once and reused to color the first character of
     * every huangli row.
     */
    ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#f29708"));
    ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#8b8b8b"));

    /**
     * Groups are the date keys in dateKeys order; children are the items stored under that key.
     * Only one child view type is declared, so a recycled view of any row type can arrive as
     * convertView, and each case checks it before reuse.
     */
    final class EventListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return EmptyCheck.isEmpty(dateKeys) ? 0 : dateKeys.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<EventItem> itemlist = itemsByDate.get(getGroupName(groupPosition));
            if (itemlist == null)
                return 0;
            else
                return itemlist.size();
        }

        private String getGroupName(int groupPosition) {
            // Out-of-range positions map to the empty key, which normally has no list, so callers
            // see zero children or a null item.
            if (groupPosition < 0 || groupPosition >= dateKeys.size())
                return "";
            else
                return dateKeys.get(groupPosition);
        }

        public EventItem getChildItem(int groupPosition, int childPosition) {
            EventItem result = null;
            List<EventItem> itemlist = itemsByDate.get(getGroupName(groupPosition));
            // childPosition must be below the list size; otherwise the miss is logged and null
            // returned.
            if (itemlist != null && itemlist.size() >= childPosition + 1) {
                result = itemlist.get(childPosition);
            } else {
                Logger.error(this, "event info child error, group pos:%d,child pos:%d", groupPosition, childPosition);
            }
            return result;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupName(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are all 0 and declared unstable, so the list cannot track rows across a refresh
            // by id.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_event_group, null);
            }
            convertView.setBackgroundResource(R.drawable.icon_event_group);
            TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_event_group);
            // The header shows the raw date key.
            tvGroup.setText(getGroupName(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            EventItem item = getChildItem(groupPosition, childPosition);
            if(item != null){
                switch (item.type){
                    case EventItem.TYPE_EVENT:
                        final EventInfo info = (EventInfo) item.data;
                        final ScheduleRemindTempView ssv;

                        // An event row reuses convertView only when it already is a
                        // ScheduleRemindTempView; any other recycled view is replaced by a new
                        // one.
                        if (convertView != null && convertView instanceof ScheduleRemindTempView) {
                            ssv = (ScheduleRemindTempView) convertView;
                        } else {
                            ssv = new ScheduleRemindTempView(parent.getContext());
                        }
                        convertView = ssv;
                        ssv.setEnabled(true);
                        ssv.bindEvent(info, getGroupName(groupPosition));
                        break;
                    case EventItem.TYPE_HUANGLI:
                    	final Object object = item.data;
                        // A recycled view is kept only if it contains tv_bad, which marks the
                        // huangli layout; otherwise a fresh one is inflated.
                        if (convertView == null || convertView.findViewById(R.id.tv_bad) == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_huangli, null);
                        }
                        if(object instanceof Huangli){
                            TextView tvGood = (TextView) convertView.findViewById(R.id.tv_good);
                            TextView tvBad = (TextView) convertView.findViewById(R.id.tv_bad);
                            // The row is hidden only when both texts are empty.
                            boolean hasGood = EmptyCheck.isEmpty(((Huangli)object).good) ? false : true;
                            boolean hasBad = EmptyCheck.isEmpty(((Huangli)object).bad) ? false : true;
                            if (!hasBad && !hasGood) {
                            	convertView.setVisibility(View.GONE);
                            } else {
                                convertView.setVisibility(View.VISIBLE);
                                // Null texts become empty so both prefixes still show, e.g. a null
                                // bad text gives a bad line of just its prefix and spaces.
                                String good = ((Huangli)object).good != null ? ((Huangli)object).good : "";
                                String bad = ((Huangli)object).bad != null ? ((Huangli)object).bad : "";
                                String goodText = "宜  "+good;
                                String badText = "忌  "+bad;
                                SpannableString goodSpan = new SpannableString(goodText);
                                // The span covers index 0 to 1, the single prefix character before
                                // the two spaces.
                                goodSpan.setSpan(orangeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                SpannableString badSpan = new SpannableString(badText);
                                badSpan.setSpan(graySpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                tvGood.setText(goodSpan);
                                tvBad.setText(badSpan);
                            }
                        }
                        break;
                    case EventItem.TYPE_ADS:
                        final Object adsOb = item.data;
                        // tv_ads_title marks a reusable ad layout; anything else is replaced by a
                        // new inflation.
                        if (convertView == null || convertView.findViewById(R.id.tv_ads_title) == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ads_item, null);
                        }
                        if(adsOb instanceof CalendarAds){
                            final CalendarAds ads = (CalendarAds)adsOb;
                            
                        	TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_ads_title);
                        	TextView tvSubTitle = (TextView) convertView.findViewById(R.id.tv_ads_sub_title);
                        	TextView tvRemind = (TextView) convertView.findViewById(R.id.btn_remind);
                        	// A new listener replaces the earlier one on every bind, so the click
                        	// always refers to this row's ad.
                        	tvRemind.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without login, openWxEntry is called only when the context
                                    // is an Activity; otherwise the click does nothing.
                                    if (!AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                                        if (getContext() instanceof Activity)
                                            IntentNavigator.openWxEntry(getContext());
                                    } else {
                                        MiStatInterface.recordCountEvent("ads_remind_click", "ads_remind_click");
                                        // After the broadcast, reload() clears every row and flag,
                                        // so the list waits for all five sources again before it
                                        // is rebuilt.
                                        NotificationCenter.INSTANCE.getObserver(CalendarListener.AdsListener.class).saveAsEventInfo(ads);
                                        reload();
                                    }
                                }
                            });
                        	tvTitle.setText(ads.title);
                        	tvSubTitle.setText(ads.subTitle);
                        }
                    	break;
                    case EventItem.TYPE_CONSTELLATION:
                    	Object o = item.data;
                    	// cs_star marks a reusable constellation layout.
                    	if(convertView == null || convertView.findViewById(R.id.cs_star) == null){
                    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_constellation_item, null);
                    	}
                        if(o instanceof Constellation){
                            Constellation star=(Constellation)o;
                            ConstellationStarView csstar=(ConstellationStarView)convertView.findViewById(R.id.cs_star);
                            TextView tvName=(TextView)convertView.findViewById(R.id.tv_name);
                            TextView tvLuckNum=(TextView)convertView.findViewById(R.id.tv_luck_num);
                            TextView tvLuckColor=(TextView)convertView.findViewById(R.id.tv_luck_color);
                            // total becomes the star view's score, and number is turned into text
                            // by concatenation.
                            csstar.setScore(star.total);
                            tvName.setText(star.name);
                            tvLuckNum.setText(star.number+"");
                            tvLuckColor.setText(star.color);
                        }
                    	break;
                    case EventItem.TYPE_WEATHER:
                    	final Object weatherObject = item.data;
                    	if (convertView == null || convertView.findViewById(R.id.iv_toDayIcon) == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_weather, null);
                        }
                        ImageView ivWeather=(ImageView)convertView.findViewById(R.id.iv_toDayIcon);
                        TextView tvMinTemp=(TextView)convertView.findViewById(R.id.tv_min_temp);
                        TextView tvMaxTemp=(TextView)convertView.findViewById(R.id.tv_max_temp);
                        TextView tvCity=(TextView)convertView.findViewById(R.id.tv_city);
                        TextView tvAqi=(TextView)convertView.findViewById(R.id.tv_aqi);
                        TextView tvNextDay = (TextView) convertView.findViewById(R.id.tv_description);
                        TextView tvAqiIcon=(TextView)convertView.findViewById(R.id.tv_aqi_icon);
                        // Each temperature is parsed as a float, reduced by 273.15 and truncated
                        // toward zero by the int cast, e.g. 300.5 gives 27 and 270 gives -3; a raw
                        // 0 is shown as 0 instead.
                        String maxTemp = String.valueOf((int)((Float.parseFloat(((Weather)weatherObject).maxTemp) == 0 ? 0 : Float.parseFloat(((Weather)weatherObject).maxTemp)-273.15f)));
                        String minTemp = String.valueOf((int)((Float.parseFloat(((Weather)weatherObject).minTemp) == 0 ? 0 : Float.parseFloat(((Weather)weatherObject).minTemp)-273.15f)));
                        tvMaxTemp.setText(maxTemp);
                        tvMinTemp.setText(minTemp);
                        tvCity.setText(((Weather)weatherObject).city);
                        tvAqi.setText(((Weather)weatherObject).aqi);
                        tvNextDay.setText(((Weather)weatherObject).nextDayDescription);
                        String icon = ((Weather)weatherObject).icon;
                        int res;
                        // An empty icon, one containing 01d, or one matching no code below shows
                        // sun_small; codes are tested with contains in order and the first match
                        // wins, and several night codes share one drawable.
                        if(!EmptyCheck.isEmpty(icon) && !icon.contains("01d")){
                        	if(icon.contains("02d"))
                        		res = R.drawable.cloud_sun_small;
                        	else if(icon.contains("03d"))
                        		res = R.drawable.cloud_small;
                        	else if(icon.contains("04d"))
                        		res = R.drawable.cloud_double_small;
                        	else if(icon.contains("09d"))
                        		res = R.drawable.rain_small;
                        	else if(icon.contains("10d"))
                        		res = R.drawable.rain_sun_small;
                        	else if(icon.contains("11d"))
                        		res = R.drawable.thunder_small;
                        	else if(icon.contains("13d"))
                        		res = R.drawable.snow_small;
                        	else if(icon.contains("50d"))
                        		res = R.drawable.fog_small;
                        	else if(icon.contains("01n"))
                        		res = R.drawable.moon_night_small;
                        	else if(icon.contains("02n"))
                        		res = R.drawable.cloud_night_small;
                        	else if(icon.contains("03n"))
                        		res = R.drawable.cloud_night_small;
                        	else if(icon.contains("04n"))
                        		res = R.drawable.cloud_night_small;
                        	else if(icon.contains("09n"))
                        		res = R.drawable.rain_night_small;
                        	else if(icon.contains("10n"))
                        		res = R.drawable.rain_night_small;
                        	else if(icon.contains("11n"))
                        		res = R.drawable.rain_night_small;
                        	else if(icon.contains("13n"))
                        		res = R.drawable.rain_night_small;
                        	else
                        		res = R.drawable.sun_small;
                        }else{
                        	res = R.drawable.sun_small;
                        }		
                        ivWeather.setBackgroundResource(res);
                        // aqi must parse as an integer; 0 hides the label, and any other value is
                        // banded below.
                        if(Integer.parseInt(((Weather)weatherObject).aqi) != 0){
                            int aqi = Integer.parseInt(((Weather)weatherObject).aqi);
                            String aqiDegree = "";
                            // Bands are 0-50, 51-100, 101-150, 151-200, 201-300 and above 300,
                            // e.g. 120 falls in the third; a negative value leaves the label
                            // empty.
                            if(aqi >= 0 && aqi <= 50)
                            	aqiDegree = "优";
                            else if(aqi >= 51 && aqi <= 100)
                            	aqiDegree = "良";
                            else if(aqi >= 101 && aqi <= 150)
                            	aqiDegree = "轻度污染";
                            else if(aqi >= 151 && aqi <= 200)
                            	aqiDegree = "中度污染";
                            else if(aqi >= 201 && aqi <= 300)
                            	aqiDegree = "重度污染";
                            else if(aqi > 300)
                            	aqiDegree = "严重污染";
                            // These checks match by reference against the same literals assigned
                            // above, so each band finds its color; an empty label matches none and
                            // keeps the view's earlier color.
                            if(aqiDegree == "优")
                            	tvAqiIcon.setTextColor(Color.parseColor("#239772"));
                            else if(aqiDegree =="良")
                            	tvAqiIcon.setTextColor(Color.parseColor("#2A6E7C"));
                            else if(aqiDegree == "轻度污染")
                            	tvAqiIcon.setTextColor(Color.parseColor("#FFB400"));
                            else if(aqiDegree == "中度污染")
                            	tvAqiIcon.setTextColor(Color.parseColor("#B56C26"));
                            else if(aqiDegree == "重度污染")
                            	tvAqiIcon.setTextColor(Color.parseColor("#A43939"));
                            else if(aqiDegree == "严重污染")
                            	tvAqiIcon.setTextColor(Color.parseColor("#620F53"));
                            tvAqiIcon.setText(aqiDegree);
                            tvAqiIcon.setVisibility(View.VISIBLE);
                        }else {
                            tvAqiIcon.setVisibility(View.GONE);
                        }
                        
                        break;
                }
            } else {
                // A missing item still needs a view, so a huangli layout is inflated as a
                // placeholder when nothing can be reused.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_huangli, null);
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every row is selectable so the child click listener receives it.
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // 默认全部展开
            int groupCount = listView.getCount();
            for (int i = 0; i < groupCount; i++)
                listView.expandGroup(i);
        }
    }

    /**
     * One row of a day: type is one of the constants below and data is the matching EventInfo,
     * Huangli, CalendarAds, Constellation or Weather, which the adapter and click handler cast by
     * type.
     */
    private final class EventItem {
        public static final int TYPE_EVENT = 1;
        public static final int TYPE_HUANGLI = 2;
        public static final int TYPE_ADS = 3;
        public static final int TYPE_CONSTELLATION = 4;
        public static final int TYPE_WEATHER = 5;

        int type;
        Object data;

        public EventItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    // 同一天内的顺序：事件、天气、星座、黄历、广告
    private Comparator<EventItem> itemComparator = new Comparator<EventItem>() {
        // Returns -1 when lhs ranks earlier and 1 otherwise, e.g. huangli against ads hits the
        // huangli clause and gives -1, while ads against huangli matches no clause and gives 1;
        // equal types give 0, so they keep their order.
        @Override
        public int compare(EventItem lhs, EventItem rhs) {
            if(lhs.type == rhs.type)
               return 0;
            else if (lhs.type == EventItem.TYPE_EVENT || (lhs.type == EventItem.TYPE_WEATHER && rhs.type != EventItem.TYPE_EVENT)  || (lhs.type == EventItem.TYPE_CONSTELLATION && rhs.type != EventItem.TYPE_WEATHER && rhs.type != EventItem.TYPE_EVENT) || (lhs.type == EventItem.TYPE_HUANGLI && rhs.type != EventItem.TYPE_EVENT && rhs.type != EventItem.TYPE_CONSTELLATION && rhs.type != EventItem.TYPE_WEATHER))
               return -1;
            else
               return 1;
        }
    };
}

/*
 * Builds short Chinese lines for an on-screen character to speak, from the day's festival,
 * weather, fortune and lucky colour plus stored news and built-in chat lines. Outside code pushes
 * each day's data through the setters. buildTip then picks one template by the integer stored
 * under ENTER_TIME. nextEventTip plays the stored DAILY_NEWS list first and then the chat lines,
 * keeping its cursors in PreferenceStore. shouldShowAd reads and resets the same cursors. init
 * must run first, because it seeds DAILY_NEWS when the stored list is missing, empty or
 * unreadable.
 */
package com.yy.pomodoro.appmodel;

import android.app.Application;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.appmodel.domain.News;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public final class DailyTipProvider extends BaseModel {

    private String festival = ""; // 节日名称
    private String weatherDesc = ""; // 天气描述
    private String weatherIcon = ""; // 天气图标码
    private String tempKelvin = ""; // 开尔文温度，字符串
    private String suitable = ""; // 适宜字符串
    private String period = ""; // 运势提示中的名称
    private int starCount = 0; // 星数，以半颗星为单位
    private String luckyColor = ""; // 幸运颜色

    /**
     * Maps a weather icon code to the suffix that buildTip type 1 appends; lookup is by exact
     * code, and several codes share the same text.
     */
    private static final HashMap<String, String> WEATHER_ICON_TIPS = new HashMap<String, String>();
    /**
     * Keys are exactly the names starName returns for star counts 1 to 10, and each pair of
     * neighbouring ratings shares one suffix.
     */
    private static final HashMap<String, String> STAR_TIPS = new HashMap<String, String>();
    /**
     * Looked up with the whole lucky colour string, so "粉红" and "粉", or "银白" and "银", are separate
     * keys rather than prefix matches.
     */
    private static final HashMap<String, String> COLOR_TIPS = new HashMap<String, String>();

    static {
        WEATHER_ICON_TIPS.put("01d", "，记得做好防晒哦！");
        WEATHER_ICON_TIPS.put("02d", "，是个明媚舒爽的日子哦！");
        WEATHER_ICON_TIPS.put("03d", "，是个明媚舒爽的日子哦！");
        WEATHER_ICON_TIPS.put("09d", "，记得带伞哇！");
        WEATHER_ICON_TIPS.put("10d", "，记得带伞哇！");
        WEATHER_ICON_TIPS.put("11d", "，记得带伞哇！");
        WEATHER_ICON_TIPS.put("09n", "，记得带伞哇！");
        WEATHER_ICON_TIPS.put("10n", "，记得带伞哇！");
        WEATHER_ICON_TIPS.put("11n", "，记得带伞哇！");
        WEATHER_ICON_TIPS.put("13n", "，记得带伞哇！");
        WEATHER_ICON_TIPS.put("04d", "，阴沉沉的大片感，你感受一下。");
        WEATHER_ICON_TIPS.put("13d", "，穿暖点哦！");
        WEATHER_ICON_TIPS.put("01n", "，是个晴朗的夜晚呢！");
        WEATHER_ICON_TIPS.put("02n", "，是个晴朗的夜晚呢！");
        WEATHER_ICON_TIPS.put("03n", "，是个晴朗的夜晚呢！");
        WEATHER_ICON_TIPS.put("04n", "，是个晴朗的夜晚呢！");
        WEATHER_ICON_TIPS.put("50d", "");

        STAR_TIPS.put("半颗星", "，没事的，虽然运气不好，但你也长得不好啊！");
        STAR_TIPS.put("一颗星", "，没事的，虽然运气不好，但你也长得不好啊！");
        STAR_TIPS.put("一颗半星", "，偏低哦，请跳起来打巨人们的膝盖！");
        STAR_TIPS.put("两颗星", "，偏低哦，请跳起来打巨人们的膝盖！");
        STAR_TIPS.put("两颗半星", "，处在平均值哦。");
        STAR_TIPS.put("三颗星", "，处在平均值哦。");
        STAR_TIPS.put("三颗半星", "，你简直在承受着这个年龄段不该有的美貌和睿智！");
        STAR_TIPS.put("四颗星", "，你简直在承受着这个年龄段不该有的美貌和睿智！");
        STAR_TIPS.put("四颗半星", "，又要接受众人崇拜的目光了，啊，心好累！");
        STAR_TIPS.put("五颗星", "，又要接受众人崇拜的目光了，啊，心好累！");
    }

    static {
        COLOR_TIPS.put("红", "，没办法，因为我，太红了！");
        COLOR_TIPS.put("黄", "，嗯，是我最喜欢的颜色！");
        COLOR_TIPS.put("蓝", "，Blue？嗯对，纸巾要省着点用。");
        COLOR_TIPS.put("绿", "，突然想问，唐马儒今天看太阳还是绿色的吗？");
        COLOR_TIPS.put("橘", "");
        COLOR_TIPS.put("紫", "，你这么魔幻高贵吊炸天，你做什么都对！");
        COLOR_TIPS.put("白", "，这让我想起了白莲花女帝武媚娘！");
        COLOR_TIPS.put("黑", "，如果您因此而故意自黑一整天的话，也是很拼的！");
        COLOR_TIPS.put("灰", "，看，天空上也有一架灰机灰过呢！");
        COLOR_TIPS.put("粉红", "，这么有少女心，主人你一定是个男孩子！");
        COLOR_TIPS.put("粉", "，这么有少女心，主人你一定是个男孩子！");
        COLOR_TIPS.put("银", "，BlingBling的银色！");
        COLOR_TIPS.put("金", "，对，土豪金，你当我是浮夸吧！");
        COLOR_TIPS.put("褐", "，也称屎色！");
        COLOR_TIPS.put("棕", "");
        COLOR_TIPS.put("银白", "，BlingBling的银色！");
    }

    /**
     * Order matters: nextEventTip walks these 50 lines by sayIndex, and the list size is both the
     * wrap point and the trigger that shouldShowAd checks.
     */
    private static Vector<String> CHAT_LINES = new Vector<String>();

    static {
        CHAT_LINES.add("哈，今天已经没有事情要告诉主人啦");
        CHAT_LINES.add("明天再来问我吧");
        CHAT_LINES.add("主人，今天的事情已经全部告诉你啦");
        CHAT_LINES.add("明天来戳我才有新事情啦");
        CHAT_LINES.add("哈哈哈不要戳我了");
        CHAT_LINES.add("真的已经把今天的事情全告诉你了呢");
        CHAT_LINES.add("我知道的全部告诉主人了，真的！");
        CHAT_LINES.add("欢迎收看《小羊新闻》：“今日无新事，明日多关注");
        CHAT_LINES.add("呵呵呵，不要戳我了主人");
        CHAT_LINES.add("今天没什么可以告诉你了，真的");
        CHAT_LINES.add("呵呵呵不要戳我了，好紧张");
        CHAT_LINES.add("明天！明天应该就可以告诉你新事情了！");
        CHAT_LINES.add("主人，不要再戳我了，呵呵呵");
        CHAT_LINES.add("今天真的没有事情可以告诉你啦");
        CHAT_LINES.add("是真的，为什么不相信我呢");
        CHAT_LINES.add("没有骗你啦");
        CHAT_LINES.add("不要戳我了主人，快去专心做事吧");
        CHAT_LINES.add("怎么还戳我呢");
        CHAT_LINES.add("不要戳我啦");
        CHAT_LINES.add("再戳我，我就生气啦");
        CHAT_LINES.add("真的生气啦");
        CHAT_LINES.add("再戳一次就生气了");
        CHAT_LINES.add("还真的戳==");
        CHAT_LINES.add("再给主人最后一次机会啦，再戳一次就真的生气了");
        CHAT_LINES.add("主人!");
        CHAT_LINES.add("不相信我会生气吗");
        CHAT_LINES.add("主人，我真的生气了");
        CHAT_LINES.add("生气~~！");
        CHAT_LINES.add("呜呜呜，你还在戳");
        CHAT_LINES.add("要怎样才肯不戳我呢主人");
        CHAT_LINES.add("即使再戳我，也没有新事情可以告诉你了吖");
        CHAT_LINES.add("今天真的没有要告诉你的事情啦");
        CHAT_LINES.add("明天再来戳我嘛");
        CHAT_LINES.add("拜托不要戳我了……");
        CHAT_LINES.add("咩~！");
        CHAT_LINES.add("咩咩~！");
        CHAT_LINES.add("咩咩咩~！");
        CHAT_LINES.add("呀！");
        CHAT_LINES.add("哒！");
        CHAT_LINES.add("哈哈哈主人乖，别闹了");
        CHAT_LINES.add("一直戳我手指不累吗");
        CHAT_LINES.add("真的不累吗");
        CHAT_LINES.add("呵呵呵原来真的不累啊");
        CHAT_LINES.add("主人别闹啦");
        CHAT_LINES.add("不要戳我啦");
        CHAT_LINES.add("主人乖，不要闹了");
        CHAT_LINES.add("真的没有新事情要告诉你啦");
        CHAT_LINES.add("主人你再戳一遍试试……");
        CHAT_LINES.add("还敢戳我的话……");
        CHAT_LINES.add("只好把今天的事情从头告诉你一遍了");
    }

    /**
     * Used only to seed DAILY_NEWS in init; the tip methods read the stored list, not this one.
     */
    private static Vector<String> NEWS_ITEMS = new Vector<String>();

    static {
        NEWS_ITEMS.add("我今天早上起床共用了5分钟，已击败了全国88%学生，寝室里有一位同学起床失败，正在重起。");
        NEWS_ITEMS.add("“特别能吃苦”这5个字，我想了想，我做到了前4 个……");
        NEWS_ITEMS.add("三个苹果改变了世界：一个勾引了夏娃，一个砸醒了牛顿，一个被乔布斯咬了一口。");
        NEWS_ITEMS.add("你读过的最伤感的诗句是什么？答：奇变偶不变，符号看象限");
        NEWS_ITEMS.add("某位名人说过，boy的复数，是Gay");
        NEWS_ITEMS.add("我很好奇，第一个知道牛奶可以喝的家伙,到底对牛做了什么。");
        NEWS_ITEMS.add("失恋也叫痛？你经历过经痛吗？");
        NEWS_ITEMS.add("公元2313年，一个男人对另一个男人说：“你知道吗？肥皂在几百年前，居然是用来洗澡的。”");
        NEWS_ITEMS.add("“等到四十岁，我仍未娶，你也未嫁，我们就在一起。”读罢掩卷沉思，不由感叹：这俩人长得得多丑啊……");
        NEWS_ITEMS.add("自从草字被简化成“艹”之后，莞尔一笑这个成语我都不好意思用了。");
        NEWS_ITEMS.add("唐僧喜欢哪个女妖精，只有白龙马知道。");
        NEWS_ITEMS.add("相信我，真正的美女不会因为流氓向她吹口哨而生气的，她们从小就习惯了。");
        NEWS_ITEMS.add("其实世界上没有女汉子这种生物，如果她长得好看，男生不会当她是汉子。");
        NEWS_ITEMS.add("知道为什么玉镯子只戴一只手吗，朋友用事实告诉我，鼓掌的时候就知道了…");
        NEWS_ITEMS.add("变胖都是悄悄地、悄悄地，你以为一切照常，找出往年的裤子，就是一个猝不及防。");
        NEWS_ITEMS.add("“我的梦想是让所有人听到我的声音都会回头。”后来她录制了一首红遍中国大江南北的单曲《倒车，请注意》。");
        NEWS_ITEMS.add("「世界上承载了最多情感的一句话，是什么？」 「在吗？」");
        NEWS_ITEMS.add("“你若暴饮，我便暴食。” 这是我听过的胖子情侣间最忠贞的爱情宣言");
        NEWS_ITEMS.add("早上起床我以为我一夜之间长高了，结果才发现是我被子盖横了……");
        NEWS_ITEMS.add("泼出去的水，我连盆都不要。");
    }

    @Override
    public void init(Application app, Handler handler) {
        // The base model is set up before anything else, since getContext below is used to read
        // and write the store.
        super.init(app, handler);
        List<News> newsList;
        try {
            // Any exception while reading the stored list is treated the same as having no list.
            newsList = PreferenceStore.get(getContext(), PreferenceStore.CacheKey.DAILY_NEWS, new TypeReference<List<News>>() {
            });
        } catch (Exception e) {
            LogUtil.e("initNews preference get DAILY_NEWS", "error");
            newsList = null;
        }
        // A stored list that already has entries is left untouched, so the 20 built-in items are
        // written only when nothing usable is stored; each seeded News has only its content set.
        if (newsList == null || newsList.size() == 0) {
            List<News> builtInNews = new ArrayList<News>() {
            };
            for (String content : NEWS_ITEMS) {
                News news = new News();
                news.content = content;
                builtInNews.add(news);
            }
            // Persisting here lets both buildTip's default case and nextEventTip find news on
            // their first call.
            PreferenceStore.put(getContext(), PreferenceStore.CacheKey.DAILY_NEWS, builtInNews);
        }
    }

    private String tipText = "";
    private String tipUrl = "";
    private String tipTarget = "";
    private String tipPic = "";
    private String tipSource = "";
    private String tipLabel = "";
    private int tipCount = 0;

    /** The pushed tip the sheep shows: its text, link, target, picture, source, label and count. */
    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    /**
     * Sets link, target and picture together; setTipTarget below can later replace the target on
     * its own.
     */
    public void setTipInfo(String tipUrl, String tipTarget, String tipPic) {
        this.tipUrl = tipUrl;
        this.tipTarget = tipTarget;
        this.tipPic = tipPic;
    }

    public void setTipSource(String tipSource) {
        this.tipSource = tipSource;
    }

    public void setTipTarget(String tipTarget) {
        this.tipTarget = tipTarget;
    }

    public void setTipCount(int count) {
        this.tipCount = count;
    }

    public void setTipLabel(String label) {
        this.tipLabel = label;
    }

    /**
     * 设置节日
     */
    public void setFestival(String festival) {
        this.festival = festival;
    }

    /**
     * 设置天气
     *
     * @param desc 天气描述
     * @param icon 天气图标码
     * @param temp 温度，开尔文
     */
    public void setWeather(String desc, String icon, String temp) {
        weatherDesc = desc;
        weatherIcon = icon;
        tempKelvin = temp;
    }

    /**
     * 设置适宜字符串，最多保留前4项
     *
     * @param string 适宜字符串，行为数组用、连接
     */
    public void setSuitable(String string) {
        // Keeps at most the first four items and joins them back with "、", e.g. "a、b、c、d、e"
        // becomes "a、b、c、d" and "a、b" stays "a、b".
        String[] items = string.split("、");
        suitable = "";
        for (int i = 0; i < 4 && i < items.length; i++) {
            suitable += items[i] + "、";
        }
        // Drops the trailing "、" that the loop adds after the last kept item.
        suitable = suitable.substring(0, suitable.length() - 1);
    }

    /**
     * 设置运势提示中的名称
     */
    public void setPeriod(String string) {
        period = string;
    }

    /**
     * 设置一天综合运势星星数目，以半颗星为单位
     */
    public void setStarCount(int score) {
        // Integer division maps a score to half-star units, e.g. 65 gives 6 + 1 = 7, shown as
        // "三颗半星"; 0 to 9 give 1 ("半颗星"), and 90 to 99 give 10 ("五颗星").
        this.starCount = score / 10 + 1;
    }

    /**
     * 设置幸运颜色
     *
     * @param string 幸运颜色
     */
    public void setLuckyColor(String string) {
        this.luckyColor = string;
    }

    /**
     * 生成提示
     */
    public String buildTip() {
        // Starts at 1 so that any failure reading ENTER_TIME falls back to the greeting and
        // weather template.
        int type = 1;
        try {
            type = PreferenceStore.get(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.ENTER_TIME, Integer.class);
        } catch (Exception e) {
        }// 默认问候
        switch (type) {
            case 1:
                // The weather text reads "今天天气" without a festival and "天气" after one. tempKelvin
                // must parse as a float: nonzero values have 273.15 subtracted and are truncated
                // toward zero, e.g. "293.15" gives "(20°)" and "300" gives "(26°)", while "0" is
                // shown as "(0°)". The icon code then selects a suffix from WEATHER_ICON_TIPS.
                return String.format(
                        "主人%s%s%s%s%s",
                        greeting(),
                        EmptyCheck.isEmpty(festival) ? "" : "，今天是" + festival,
                        EmptyCheck.isEmpty(weatherDesc) ? "" : EmptyCheck
                                .isEmpty(festival) ? "，今天天气" + weatherDesc : "，天气"
                                + weatherDesc,
                        EmptyCheck.isEmpty(tempKelvin) ? "" : "(" +
                                String.valueOf((int) (Float
                                        .parseFloat(tempKelvin) != 0.0F ? (Float
                                        .parseFloat(tempKelvin) - 273.15f) : Float
                                        .parseFloat(tempKelvin))) +
                                "°)",
                        EmptyCheck.isEmpty(WEATHER_ICON_TIPS.get(weatherIcon)) ? "" : WEATHER_ICON_TIPS
                                .get(weatherIcon));
            case 2:
                // Without a period name only the greeting is used; otherwise starName supplies
                // both the rating text and the STAR_TIPS key.
                return EmptyCheck.isEmpty(period) ? String.format(
                        "主人，%s", greeting()) : String.format(
                        "主人，今天%s的综合运势是%s%s",
                        period,
                        starName(),
                        EmptyCheck.isEmpty(starName()) ? "" : STAR_TIPS
                                .get(starName()));
            case 3:
                // Uses the up-to-four items kept by setSuitable.
                return EmptyCheck.isEmpty(getSuitable()) ? String.format(
                        "主人，%s", greeting()) : String.format(
                        "主人%s，今天适宜%s哦。", greeting(),
                        getSuitable());
            case 4:
                // Shares period with the fortune template, so the colour line names the same
                // period as case 2.
                return EmptyCheck.isEmpty(getLuckyColor()) ? String.format(
                        "主人，%s", greeting()) : String.format(
                        "主人，今天%s的幸运颜色是%s色%s",
                        period,
                        getLuckyColor(),
                        EmptyCheck.isEmpty(COLOR_TIPS
                                .get(getLuckyColor())) ? "" : COLOR_TIPS
                                .get(getLuckyColor()));
            default:
                List<News> newsList;
                try {
                    // Any other type value reads the stored news list fresh on every call.
                    newsList = PreferenceStore.get(getContext(), PreferenceStore.CacheKey.DAILY_NEWS,
                            new TypeReference<List<News>>() {
                            });
                } catch (Exception e) {
                    LogUtil.e("getAutoTipString preference get DAILY_NEWS", "error");
                    // Leaving the switch falls through to the empty result at the end of the
                    // method.
                    break;
                }
                // autoNewsIndex lives only in memory and advances on each call, so once it passes
                // the list's end this case returns an empty line until the object is recreated.
                return newsList != null && autoNewsIndex < newsList.size() ? newsList
                        .get(autoNewsIndex++).content
                        : "";
        }
        return "";
    }

    /**
     * newsIndex, sayIndex and adIndex mirror cursors persisted under INDEX_NEWS, INDEX_SAY and
     * INDEX_ADS and are reloaded from the store before use; autoNewsIndex is never persisted.
     */
    private int newsIndex = 0;
    private int sayIndex = 0;
    private int adIndex = 0;
    private int autoNewsIndex = 0;

    /**
     * 提供事件播放所需下一条事件提示
     */
    public String nextEventTip() {
        // Reloading both cursors on every call lets playback continue across restarts; a failed
        // read restarts that sequence at its first item.
        try {
            newsIndex = PreferenceStore.get(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_NEWS, Integer.class);
        } catch (Exception e) {
            newsIndex = 0;
        }// 默认从头开始新闻
        try {
            sayIndex = PreferenceStore.get(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_SAY, Integer.class);
        } catch (Exception e) {
            sayIndex = 0;
        }// 默认从头开始小羊的话
        List<News> newsList;
        try {
            newsList = PreferenceStore.get(getContext(), PreferenceStore.CacheKey.DAILY_NEWS,
                    new TypeReference<List<News>>() {
                    });
        } catch (Exception e) {
            LogUtil.e("getEventTipString preference get DAILY_NEWS", "error");
            // With no readable news, chat lines play in a loop, wrapping to the first line once
            // sayIndex reaches the list size.
            if (sayIndex >= CHAT_LINES.size()) {
                sayIndex = 0;
            }
            String chatLine = CHAT_LINES.get(sayIndex++);
            PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_SAY, sayIndex);
            return chatLine;
        }
        if (newsList == null || newsList.size() == 0) {
            // Same looping chat playback when the stored list is missing or empty.
            if (sayIndex >= CHAT_LINES.size()) {
                sayIndex = 0;
            }
            String chatLine = CHAT_LINES.get(sayIndex++);
            PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_SAY, sayIndex);
            return chatLine;
        } else {
            // News items play first, one per call, and the advanced cursor is stored before the
            // line is returned.
            if (newsIndex < newsList.size() && newsList != null) {
                String newsLine = newsList
                        .get(newsIndex++).content;
                PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_NEWS,
                        newsIndex);
                return newsLine;
            } else {
                // Once every news item and all 50 chat lines have played, all three cursors reset:
                // the first news item is replayed and the store is left with newsIndex 1, sayIndex
                // 0 and adIndex 0, so the next shouldShowAd returns true.
                if (sayIndex >= CHAT_LINES.size()) {
                    sayIndex = 0;
                    adIndex = 0; // 已经没有新闻可以显示了重置广告（允许播广告）
                    newsIndex = 0;

                    String newsLine = newsList
                            .get(newsIndex++).content;
                    PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_NEWS,
                            newsIndex);
                    PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_SAY,
                            sayIndex);
                    PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_ADS,
                            adIndex);
                    return newsLine;
                }
                // Between the end of the news and the end of the chat lines, each call returns the
                // next chat line.
                String chatLine = CHAT_LINES.get(sayIndex++);
                PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_SAY, sayIndex);
                return chatLine;
            }
        }
    }

    private String getLuckyColor() {
        return EmptyCheck.isEmpty(luckyColor) ? "" : luckyColor;
    }

    private String getSuitable() {
        return EmptyCheck.isEmpty(suitable) ? "" : suitable;
    }

    /**
     * Returns true on the first check after the ad cursor is 0, then marks it 1; after that it
     * returns true only when the chat lines have just run out.
     */
    public boolean shouldShowAd() {
        try {
            adIndex = PreferenceStore.get(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_ADS, Integer.class);
        } catch (Exception e) {
            adIndex = 0;
        }// 默认第一次允许播广告
        // 首次进入的时候播放
        if (adIndex == 0) {
            adIndex++;
            PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_ADS, adIndex);
            return true;
        } else if (adIndex != 0 && sayIndex == CHAT_LINES.size()) { // 小羊的话已说完，重置播新闻和小羊的话游标
            newsIndex = 0;
            sayIndex = 0;
            PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_NEWS, newsIndex);
            PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.INDEX_SAY, sayIndex);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Buckets the current hour of the device's default time zone, e.g. 9 gives "早上好" and 13 gives
     * "中午好"; every hour from 0 to 23 falls into exactly one bucket.
     */
    private static String greeting() {
        String greet = "";
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (0 <= hour && hour < 6) {
            greet = "夜深了，快睡觉吧";
        } else if (6 <= hour && hour < 10) {
            greet = "早上好";
        } else if (10 <= hour && hour < 12) {
            greet = "上午好";
        } else if (12 <= hour && hour < 14) {
            greet = "中午好";
        } else if (14 <= hour && hour < 18) {
            greet = "下午好";
        } else if (18 <= hour && hour < 24) {
            greet = "晚上好";
        }
        return greet;
    }

    private String starName() {
        // Whole stars and a leftover half, e.g. 7 gives wholeStars=3, halfStar=1, so the name is
        // "三颗半星".
        int wholeStars = starCount / 2;
        int halfStar = starCount % 2;
        String wholeText = "";
        String halfText = "";
        // Only counts of 1 to 5 whole stars get a numeral; any other count leaves the numeral
        // empty.
        switch (wholeStars) {
            case 0:
                break;
            case 1:
                wholeText = "一";
                break;
            case 2:
                wholeText = "两";
                break;
            case 3:
                wholeText = "三";
                break;
            case 4:
                wholeText = "四";
                break;
            case 5:
                wholeText = "五";
                break;
        }
        wholeText += "颗";
        switch (halfStar) {
            case 0:
                break;
            case 1:
                halfText = "半";
                break;
        }
        // Zero whole stars always yields "半颗星", even when starCount itself is 0.
        if (wholeStars == 0 && (halfStar == 1 || halfStar == 0)) {
            return "半颗星";
        }
        return wholeText + halfText + "星";
    }
}

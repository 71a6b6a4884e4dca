/*
 * Builds the display text for one almanac day from a Huangli record, and the constructor of
 * AlmanacDay does all of the work. It splits the record's numeric yyyyMMdd date into a
 * CalendarDate. From that date it reads lunar, zodiac and day-of-week text to fill dateText,
 * fullDate, lunarYear and lunarDateText. monthGanZhi comes from a nested switch keyed by the
 * absolute lunar month and the year stem. dayGanZhi comes from modular arithmetic on the Gregorian
 * year, month and day, which gives a position in the sixty-entry ganZhiNames table. Last, the
 * record's good and bad strings are split into terms and paired with descriptions from the static
 * termDescriptions map, which the static initializer fills once for all instances.
 */
package com.yy.pomodoro.appmodel.calendar;

import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.EmptyCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * A final value holder with public mutable fields. The constructor is the only code here that
 * writes them, so a field reassigned later is not kept consistent with the others.
 */
public final class AlmanacDay {
   /**
    * The Gregorian date formatted with the constructor's pattern, followed directly by the
    * day-of-week text. fullDate begins with this same text.
    */
   public String dateText;
   /**
    * Built in a single pass from the formatted date, day-of-week text, stem, branch, zodiac text
    * and suffix. Because lunarYear holds the last four of those pieces, fullDate always equals
    * dateText followed by lunarYear.
    */
   public String fullDate;
   public String lunarYear;
   /**
    * The CHINESE_MONTH field text followed directly by the CHINESE_DATE field text, with no
    * separator between them.
    */
   public String lunarDateText;
   /**
    * Always ends with the same one-character suffix. When the lunar month falls outside 1..12,
    * that suffix is the whole value.
    */
   public String monthGanZhi;
   /**
    * One ganZhiNames entry followed by a suffix character. The entry is picked by the dayIndex
    * computed at the end of the constructor.
    */
   public String dayGanZhi;
   /**
    * Each element has the form "term:description", or "term:term" when the dictionary has no entry
    * for the term. After construction it is never null, and it is empty when the source text is
    * empty.
    */
   public List<String> goodItems;
   /**
    * Same shape and rules as goodItems, but filled from the record's bad text.
    */
   public List<String> badItems;
   /**
    * Indexed by dayIndex - 1 with dayIndex in 1..60, so it must keep exactly sixty entries in this
    * order. Reordering the entries shifts every dayGanZhi, and removing one can throw
    * ArrayIndexOutOfBoundsException. A fresh copy is built for each instance.
    */
   private final String[] ganZhiNames;
   /**
    * Maps an almanac term to its description and is shared by every instance. Only the static
    * initializer writes to it, and only parseGoodItems and parseBadItems read it. A lookup matches
    * only when a split term equals a key exactly, including the keys that contain a slash.
    */
   private static HashMap<String, String> termDescriptions = new HashMap<>();

   static {
      // Runs once when the class is initialised, before any constructor can run. An entry added
      // here is used by both item parsers with no other change. A repeated key would silently
      // replace the earlier description, because HashMap.put overwrites.
      termDescriptions.put("\u7834\u571f",
              "\u4ec5\u6307\u57cb\u846c\u7528\u7684\u7834\u571f\uff0c\u4e0e\u4e00\u822c\u5efa\u7b51\u623f\u5c4b\u7684\u201c\u52a8\u571f\u201d\u4e0d\u540c\u3002\u5373\u201c\u7834\u571f\u201d\u5c5e\u9634\u5b85\uff0c\u201c\u52a8\u571f\u201d\u6307\u9633\u5b85\u4e5f\u3002\u73b0\u4eca\u793e\u4f1a\u4e0a\u591a\u5df2\u6ee5\u7528\uff0c\u62e9\u65e5\u65f6\uff0c\u987b\u8fa8\u522b\u4e4b\u3002");
      termDescriptions.put("\u79fb\u67e9", "\u4e3e\u884c\u846c\u4eea\u65f6\u3001\u5c06\u68fa\u6728\u79fb\u51fa\u5c4b\u5916\u4e4b\u4e8b\u3002");
      termDescriptions.put("\u6210\u670d/\u9664\u670d", "\u7a7f\u4e0a\u4e27\u670d\u3001\u8131\u4e0b\u4e27\u670d\u3002");
      termDescriptions.put("\u5165\u6b93", "\u5c06\u5c38\u4f53\u653e\u5165\u68fa\u6750\u4e4b\u610f\u3002");
      termDescriptions.put("\u5b89\u846c", "\u4e3e\u884c\u57cb\u846c\u7b49\u4eea\u5f0f\u3002");
      termDescriptions.put("\u8c22\u571f", "\u5efa\u7b51\u7269\u5b8c\u5de5\u540e\u6240\u4e3e\u884c\u7684\u796d\u7940\u3002");
      termDescriptions.put("\u5408\u5bff\u6728", "\u5236\u4f5c\u68fa\u6750\u3002");
      termDescriptions.put("\u5f00\u751f\u575f", "\u5f00\u9020\u575f\u5893\u3002");
      termDescriptions.put("\u542f\u6512", "\u6307\u201c\u6d17\u9aa8\u201d\u4e4b\u4e8b\u3002\u4fd7\u8c13\u201c\u62fe\u91d1\u201d\u4e5f\u3002");
      termDescriptions.put("\u4fee\u5893", "\u4fee\u7406\u575f\u5893\u7b49\u4e8b\u3002");
      termDescriptions.put("\u5e73\u6cbb\u9053\u6d82", "\u6307\u94fa\u5e73\u9053\u8def\u7b49\u5de5\u4e8b\u3002");
      termDescriptions.put("\u585e\u7a74", "\u6307\u5835\u585e\u6d1e\u7a74\u6216\u8681\u7a74\u7b49\u3002");
      termDescriptions.put("\u9020\u4ed3\u5e93", "\u5efa\u7b51\u4ed3\u5e93\u6216\u4fee\u7406\u4ed3\u5e93\u3002");
      termDescriptions.put("\u5f00\u5395", "\u5efa\u9020\u5395\u6240\u3002");
      termDescriptions.put("\u4f5c\u9642/\u653e\u6c34", "\u5efa\u7b51\u84c4\u6c34\u6c60\u3001\u5c06\u6c34\u704c\u5165\u84c4\u6c34\u6c60\u3002");
      termDescriptions.put("\u5f00\u4e95/\u5f00\u6c60", "\u5f00\u51ff\u6c34\u4e95\u3001\u6316\u6398\u6c60\u5858\u3002");
      termDescriptions.put("\u62c6\u5378", "\u62c6\u6389\u5efa\u7b51\u7269\u3002");
      termDescriptions.put("\u7834\u5c4b\u574f\u57a3", "\u6307\u62c6\u9664\u623f\u5c4b\u6216\u56f4\u5899\u3002");
      termDescriptions.put("\u6559\u725b\u9a6c", "\u8c13\u8bad\u7ec3\u725b\u9a6c\u4e4b\u5de5\u4f5c\u3002");
      termDescriptions.put("\u7eb3\u755c", "\u4e70\u5165\u5bb6\u755c\u9972\u517b\u4e4b\u4e8b\u3002");
      termDescriptions.put("\u754b\u730e", "\u6253\u730e\u6216\u6355\u6349\u79bd\u517d\u3002");
      termDescriptions.put("\u683d\u79cd", "\u79cd\u690d\u7269\u201c\u63a5\u679c\u201d\u201c\u79cd\u7530\u79be\u201d\u540c\u3002");
      termDescriptions.put("\u6355\u6349", "\u6251\u706d\u519c\u4f5c\u7269\u5bb3\u866b\u6216\u751f\u7269\u3002");
      termDescriptions.put("\u915d\u917f", "\u6307\u917f\u9152\u3001\u9020\u9171\u6599\u7b49\u4e8b\u3002");
      termDescriptions.put("\u7eb3\u8d22",
              "\u8d2d\u7f6e\u4ea7\u4e1a\u3001\u8fdb\u8d27\u3001\u6536\u5e10\u3001\u6536\u79df\u3001\u8ba8\u503a\u3001\u8d37\u6b3e\u3001\u4e94\u8c37\u5165\u4ed3\u7b49\u3002");
      termDescriptions.put("\u7acb\u5238\u4ea4\u6613", "\u8ba2\u7acb\u5404\u79cd\u5951\u7ea6\u4e92\u76f8\u4e70\u5356\u4e4b\u4e8b\u3002");
      termDescriptions.put("\u5f00\u5e02",
              "\u5f00\u4e1a\u4e4b\u610f\u3002\u5546\u5e97\u884c\u53f7\u5f00\u5f20\u505a\u751f\u610f\u3002\u201c\u5f00\u5e55\u793c\u201d\u201c\u5f00\u5de5\u201d\u540c\u3002\u5305\u62ec\uff1a\u5934\u521d\u5f00\u59cb\u8425\u4e1a\u6216\u5f00\u5de5\u7b49\u4e8b\uff1b\u65b0\u8bbe\u5e97\u94fa\u5546\u884c\u6216\u65b0\u5382\u5f00\u5e55\u7b49\u4e8b\u3002");
      termDescriptions.put("\u6302\u533e", "\u6307\u60ac\u6302\u62db\u724c\u6216\u5404\u79cd\u533e\u989d\u3002");
      termDescriptions.put("\u5165\u5b85", "\u5373\u8fc1\u5165\u65b0\u5b85\u3001\u6240\u8c13\u201c\u65b0\u5c45\u843d\u6210\u5178\u793c\u201d\u4e5f\u3002");
      termDescriptions.put("\u79fb\u5f99", "\u6307\u642c\u5bb6\u8fc1\u79fb\u5165\u4f4f\u6240\u4e4b\u610f\u3002");
      termDescriptions.put("\u5b89\u5e8a", "\u6307\u5b89\u7f6e\u7761\u5e8a\u5367\u94fa\u4e4b\u610f\u3002");
      termDescriptions.put("\u6c42\u533b\u7597\u75c5", "\u4ec5\u6307\u6c42\u533b\u6cbb\u7597\u6162\u6027\u75fc\u75be\u6216\u52a8\u624b\u672f\u3002");
      termDescriptions.put("\u76d6\u5c4b\u5408\u810a", "\u88c5\u76d6\u623f\u5c4b\u7684\u5c4b\u9876\u7b49\u5de5\u4f5c\u3002");
      termDescriptions.put("\u5b89\u95e8", "\u623f\u5c4b\u88c5\u8bbe\u95e8\u6237\u7b49\u5de5\u4e8b\u3002");
      termDescriptions.put("\u7a7f\u5c4f\u6247\u67b6", "\u5236\u4f5c\u95e8\u6247\u3001\u5c4f\u969c\u7b49\u5de5\u4f5c\u3002");
      termDescriptions.put("\u5f00\u67f1\u773c", "\u6307\u4f5c\u67f1\u6728\u4e4b\u4e8b\u3002");
      termDescriptions.put("\u4e0a\u6881", "\u88c5\u4e0a\u5efa\u7b51\u7269\u5c4b\u9876\u7684\u6881\u6728\u3002\u540c\u67b6\u9a6c\u3002");
      termDescriptions.put("\u7ad6\u67f1", "\u7ad6\u7acb\u5efa\u7b51\u7269\u7684\u67f1\u5b50");
      termDescriptions.put("\u4f10\u6728\u505a\u6881", "\u780d\u4f10\u6811\u6728\u5236\u4f5c\u5c4b\u9876\u6881\u6728\u7b49\u4e8b\u3002");
      termDescriptions.put("\u8d77\u57fa", "\u5efa\u7b51\u65f6\uff0c\u7b2c\u4e00\u6b21\u52a8\u8d77\u9504\u5934\u6316\u571f\u3002");
      termDescriptions.put("\u4fee\u9020", "\u6307\u9633\u5b85\u4e4b\u575a\u9020\u4e0e\u4fee\u7406\u3002");
      termDescriptions.put("\u89e3\u9664", "\u6307\u51b2\u6d17\u6e05\u626b\u5b85\u820d\u3001\u89e3\u9664\u707e\u5384\u7b49\u4e8b\u3002");
      termDescriptions.put("\u8fdb\u4eba\u53e3", "\u6307\u6536\u7eb3\u517b\u5b50\u5973\u800c\u8a00\u3002");
      termDescriptions.put("\u5206\u5c45", "\u6307\u5927\u5bb6\u5ead\u5206\u5bb6\u3001\u5404\u81ea\u53e6\u8d77\u7089\u7076\u4e4b\u610f\u3002");
      termDescriptions.put("\u6574\u624b\u8db3\u7532", "\u521d\u751f\u5a74\u513f\u7b2c\u4e00\u6b21\u4fee\u526a\u624b\u8db3\u7532\u3002");
      termDescriptions.put("\u5243\u5934", "\u521d\u751f\u5a74\u513f\u5243\u80ce\u5934\u6216\u524a\u53d1\u51fa\u5bb6\u3002");
      termDescriptions.put("\u6c90\u6d74", "\u6307\u6c90\u6d74\u658b\u6212\u800c\u8a00\u3002");
      termDescriptions.put("\u7eb3\u5a7f", "\u6307\u7537\u65b9\u5165\u8d58\u4e8e\u5973\u65b9\u4e3a\u5a7f\u4e4b\u610f\u3002\u540c\u5ac1\u5a36\u3002");
      termDescriptions.put("\u5ac1\u5a36", "\u7537\u5a36\u5973\u5ac1\uff0c\u4e3e\u884c\u7ed3\u5a5a\u5927\u5178\u7684\u5409\u65e5\u3002");
      termDescriptions.put("\u51a0\u7b04", "\u201c\u51a0\u201d\u6307\u7537\uff0c\u201c\u7b04\u201d\u6307\u5973\u3002\u4e3e\u884c\u7537\u5973\u6210\u4eba\u7684\u4eea\u5f0f\uff0c\u79f0\u4e4b\u4e3a\u51a0\u7b04\u3002");
      termDescriptions.put("\u5408\u5e10", "\u5236\u4f5c\u868a\u5e10\u4e4b\u4e8b\u3002");
      termDescriptions.put("\u88c1\u8863", "\u88c1\u5236\u65b0\u5a18\u8863\u670d\u6216\u5236\u4f5c\u5bff\u8863\u3002");
      termDescriptions.put("\u7eb3\u91c7", "\u7ed3\u5a5a:\u7f14\u7ed3\u5a5a\u59fb\u7684\u4eea\u5f0f\u3001\u53d7\u6388\u8058\u91d1\u3002");
      termDescriptions.put("\u51fa\u706b", "\u8c13\u79fb\u52a8\u795e\u4f4d\uff0c\u201c\u706b\u201d\u6307\u201c\u9999\u706b\u201d\u800c\u8a00\u3002");
      termDescriptions.put("\u9f50\u91ae", "\u8bbe\u91ae\u5efa\u7acb\u9053\u573a\u7948\u62dc\u3001\u6c42\u5e73\u5b89\u7b49\u4e8b\u3002");
      termDescriptions.put("\u51fa\u884c", "\u6307\u5916\u51fa\u65c5\u884c\u3001\u89c2\u5149\u6e38\u89c8\u3002");
      termDescriptions.put("\u5851\u7ed8",
              "\u5bfa\u5e99\u4e4b\u5f69\u7ed8\u6216\u96d5\u523b\u795e\u50cf\u3001\u753b\u96d5\u4eba\u50cf\u7b49\u3002");
      termDescriptions.put("\u5f00\u5149", "\u795e\u4f5b\u50cf\u5851\u6210\u540e\u3001\u4f9b\u5949\u4e0a\u4f4d\u4e4b\u4e8b\u3002");
      termDescriptions.put("\u6c42\u55e3", "\u6307\u5411\u795e\u660e\u7948\u6c42\u540e\u55e3\uff08\u5b50\u5b59\uff09\u4e4b\u610f\u3002");
      termDescriptions.put("\u7948\u798f", "\u7948\u6c42\u795e\u660e\u964d\u798f\u6216\u8bbe\u91ae\u8fd8\u613f\u4e4b\u4e8b\u3002");
      termDescriptions.put("\u796d\u7940", "\u6307\u7960\u5802\u4e4b\u796d\u7940\u3001\u5373\u62dc\u796d\u7956\u5148\u6216\u5e99\u5bfa\u7684\u796d\u62dc\u3001\u62dc\u795e\u660e\u7b49\u4e8b\u3002");
   }

   /**
    * Derives every field eagerly, and each field of huangli is read once here, so huangli must not
    * be null. calendarDate has to exist before any text is built. yearStem and lunarMonth are read
    * before the month switch, and the day arithmetic runs independently of the lunar values.
    */
   public AlmanacDay(Huangli huangli) {
      // Filled first in the constructor, but its only reader is the dayGanZhi assignment near the
      // end.
      this.ganZhiNames = new String[]{
              "\u7532\u5b50", "\u4e59\u4e11", "\u4e19\u5bc5", "\u4e01\u536f", "\u620a\u8fb0", "\u5df1\u5df3", "\u5e9a\u5348", "\u8f9b\u672a", "\u58ec\u7533", "\u7678\u9149", "\u7532\u620c", "\u4e59\u4ea5", "\u4e19\u5b50", "\u4e01\u4e11", "\u620a\u5bc5", "\u5df1\u536f", "\u5e9a\u8fb0", "\u8f9b\u5df3", "\u58ec\u5348", "\u7678\u672a", "\u7532\u7533", "\u4e59\u9149", "\u4e19\u620c", "\u4e01\u4ea5", "\u620a\u5b50", "\u5df1\u4e11", "\u5e9a\u5bc5", "\u8f9b\u536f", "\u58ec\u8fb0", "\u7678\u5df3", "\u7532\u5348", "\u4e59\u672a", "\u4e19\u7533", "\u4e01\u9149", "\u620a\u620c", "\u5df1\u4ea5", "\u5e9a\u5b50", "\u8f9b\u4e11", "\u58ec\u5bc5", "\u7678\u536f", "\u7532\u8fb0", "\u4e59\u5df3", "\u4e19\u5348", "\u4e01\u672a", "\u620a\u7533", "\u5df1\u9149", "\u5e9a\u620c", "\u8f9b\u4ea5", "\u58ec\u5b50", "\u7678\u4e11", "\u7532\u5bc5", "\u4e59\u536f", "\u4e19\u8fb0", "\u4e01\u5df3", "\u620a\u5348", "\u5df1\u672a", "\u5e9a\u7533", "\u8f9b\u9149", "\u58ec\u620c", "\u7678\u4ea5"};
      // date is stored as yyyyMMdd
      int year = (int) huangli.date / 10000;
      // Worked example for date 20150315: the cast and division by 10000 give year 2015. Then
      // 20150315 / 100 is 201503, and % 100 gives month 3, while % 100 on the full value gives day
      // 15.
      int month = (int) (huangli.date / 100L % 100L);
      int day = (int) (huangli.date % 100L);
      // The month is passed as month - 1, so March (3) goes in as 2, matching Calendar's
      // zero-based months. Year and day go in unchanged.
      CalendarDate calendarDate = new CalendarDate(year, month - 1, day);
      // Both parts come from calendarDate's field text and are concatenated with nothing in
      // between.
      this.lunarDateText = calendarDate.getFieldText(CalendarDate.CHINESE_MONTH) + calendarDate.getFieldText(CalendarDate.CHINESE_DATE);
      // The pattern has literal characters between the year, month and day fields. dateText below
      // builds an identical pattern separately, so both must be changed together to stay the start
      // of fullDate.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
      StringBuilder fullDateBuilder = new StringBuilder();
      // Appends, in order: the formatted date, the day-of-week text, the year's stem, branch and
      // zodiac texts, and a suffix. The order must match dateText and lunarYear for fullDate to
      // equal their concatenation.
      fullDateBuilder.append(dateFormat.format(calendarDate.getTime())).append(calendarDate.getFieldText(Calendar.DAY_OF_WEEK))
              .append(calendarDate.getFieldText(CalendarDate.CHINESE_HEAVENLY_STEM)).append(calendarDate.getFieldText(CalendarDate.CHINESE_EARTHLY_BRANCH))
              .append(calendarDate.getFieldText(CalendarDate.CHINESE_ZODIAC)).append("\u5e74");
      this.fullDate = fullDateBuilder.toString();
      // Repeats the last four pieces appended to fullDate, with the same calls in the same order.
      this.lunarYear = new StringBuilder().append(calendarDate.getFieldText(CalendarDate.CHINESE_HEAVENLY_STEM)).append(calendarDate.getFieldText(CalendarDate.CHINESE_EARTHLY_BRANCH))
              .append(calendarDate.getFieldText(CalendarDate.CHINESE_ZODIAC)).append("\u5e74").toString();
      // Stays empty until the single append that sets monthGanZhi.
      StringBuilder monthBuilder = new StringBuilder();
      // Read as a number so it can drive the switch below. This is separate from the month text
      // already used in lunarDateText.
      int lunarMonth = calendarDate.get(CalendarDate.CHINESE_MONTH);
      // A negative CHINESE_MONTH value is folded to its magnitude, so it selects the same case as
      // its positive counterpart; for example, -4 goes through case 4.
      if (lunarMonth < 0) {
         lunarMonth = -lunarMonth;
      }

      // Stays empty only when lunarMonth is outside 1..12, including 0. Every case from 1 to 12
      // overwrites it.
      String monthName = "";
      // Each inner switch only tests 1..10. Any other value leaves monthName as the bare branch
      // character set by its outer case.
      int yearStem = calendarDate.get(CalendarDate.CHINESE_HEAVENLY_STEM);
      // month branch follows the lunar month, its stem follows the year stem
      switch(lunarMonth) {
         // Each of the twelve outer cases first assigns the branch alone, then its inner switch
         // replaces it with a stem plus that branch. In every inner table the stem chosen for
         // yearStem n equals the one for n + 5 (cases 1 and 6 here give the same character), so
         // each table repeats after five values.
         case 1:
            monthName = "寅";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("丙").append("寅").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("戊").append("寅").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("庚").append("寅").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("壬").append("寅").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("甲").append("寅").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("丙").append("寅").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("戊").append("寅").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("庚").append("寅").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("壬").append("寅").toString();
                  break;
               case 10:
                  // The last inner case needs no break: control leaves the inner switch and
                  // reaches the outer break below.
                  monthName = (new StringBuilder()).append("甲").append("寅").toString();
            }
            // Without this outer break, control would fall into case 2 and overwrite monthName
            // with that month's branch and stem. Every outer case ends the same way for this
            // reason.
            break;
         case 2:
            monthName = "卯";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("丁").append("卯").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("己").append("卯").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("辛").append("卯").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("癸").append("卯").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("乙").append("卯").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("丁").append("卯").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("己").append("卯").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("辛").append("卯").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("癸").append("卯").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("乙").append("卯").toString();
            }
            break;
         case 3:
            monthName = "辰";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("戊").append("辰").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("庚").append("辰").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("壬").append("辰").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("甲").append("辰").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("丙").append("辰").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("戊").append("辰").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("庚").append("辰").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("壬").append("辰").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("甲").append("辰").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("丙").append("辰").toString();
            }
            break;
         case 4:
            monthName = "巳";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("己").append("巳").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("辛").append("巳").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("癸").append("巳").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("乙").append("巳").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("丁").append("巳").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("己").append("巳").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("辛").append("巳").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("癸").append("巳").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("乙").append("巳").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("丁").append("巳").toString();
            }
            break;
         case 5:
            monthName = "午";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("庚").append("午").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("壬").append("午").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("甲").append("午").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("丙").append("午").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("戊").append("午").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("庚").append("午").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("壬").append("午").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("甲").append("午").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("丙").append("午").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("戊").append("午").toString();
            }
            break;
         case 6:
            monthName = "未";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("辛").append("未").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("癸").append("未").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("乙").append("未").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("丁").append("未").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("己").append("未").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("辛").append("未").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("癸").append("未").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("乙").append("未").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("丁").append("未").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("己").append("未").toString();
            }
            break;
         case 7:
            monthName = "申";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("壬").append("申").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("甲").append("申").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("丙").append("申").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("戊").append("申").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("庚").append("申").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("壬").append("申").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("甲").append("申").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("丙").append("申").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("戊").append("申").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("庚").append("申").toString();
            }
            break;
         case 8:
            monthName = "酉";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("癸").append("酉").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("乙").append("酉").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("丁").append("酉").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("己").append("酉").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("辛").append("酉").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("癸").append("酉").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("乙").append("酉").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("丁").append("酉").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("己").append("酉").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("辛").append("酉").toString();
            }
            break;
         case 9:
            monthName = "戌";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("甲").append("戌").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("丙").append("戌").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("戊").append("戌").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("庚").append("戌").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("壬").append("戌").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("甲").append("戌").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("丙").append("戌").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("戊").append("戌").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("庚").append("戌").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("壬").append("戌").toString();
            }
            break;
         case 10:
            monthName = "亥";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("乙").append("亥").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("丁").append("亥").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("己").append("亥").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("辛").append("亥").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("癸").append("亥").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("乙").append("亥").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("丁").append("亥").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("己").append("亥").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("辛").append("亥").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("癸").append("亥").toString();
            }
            break;
         case 11:
            monthName = "子";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("丙").append("子").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("戊").append("子").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("庚").append("子").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("壬").append("子").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("甲").append("子").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("丙").append("子").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("戊").append("子").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("庚").append("子").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("壬").append("子").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("甲").append("子").toString();
            }
            break;
         case 12:
            monthName = "丑";
            switch(yearStem) {
               case 1:
                  monthName = (new StringBuilder()).append("丁").append("丑").toString();
                  break;
               case 2:
                  monthName = (new StringBuilder()).append("己").append("丑").toString();
                  break;
               case 3:
                  monthName = (new StringBuilder()).append("辛").append("丑").toString();
                  break;
               case 4:
                  monthName = (new StringBuilder()).append("癸").append("丑").toString();
                  break;
               case 5:
                  monthName = (new StringBuilder()).append("乙").append("丑").toString();
                  break;
               case 6:
                  monthName = (new StringBuilder()).append("丁").append("丑").toString();
                  break;
               case 7:
                  monthName = (new StringBuilder()).append("己").append("丑").toString();
                  break;
               case 8:
                  monthName = (new StringBuilder()).append("辛").append("丑").toString();
                  break;
               case 9:
                  monthName = (new StringBuilder()).append("癸").append("丑").toString();
                  break;
               case 10:
                  monthName = (new StringBuilder()).append("乙").append("丑").toString();
            }
            break;
         // Reached only for 0 or a month above 12, after the sign fold. Clearing monthName again
         // keeps monthGanZhi as the bare suffix.
         default:
            monthName = "";
            break;
      }

      // Produces monthName plus the suffix. For lunarMonth 5 and yearStem 3, for example, this is
      // the case-5 branch with the stem its inner table gives for 3, followed by the suffix.
      this.monthGanZhi = monthBuilder.append(monthName + "\u6708").toString();
      // Uses the same pattern and day-of-week text as the start of fullDate, but through a second
      // SimpleDateFormat instance. This is why fullDate starts with dateText.
      this.dateText = (new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5")).format(calendarDate.getTime()) + calendarDate.getFieldText(Calendar.DAY_OF_WEEK);
      StringBuilder dayBuilder = new StringBuilder();
      // The Gregorian parts are read back from calendarDate through DateUtils, not from the values
      // parsed above. The month switch below only matches 1..12, and the parity test treats the
      // month as an ordinary month number.
      int solarYear = DateUtils.getYear(calendarDate);
      int solarMonth = DateUtils.getMonth(calendarDate);
      int solarDay = DateUtils.getDay(calendarDate);
      // Years from 2000 on are offset by 100, so 2001 enters the formula as 101 rather than 1. 2000
      // itself enters as 100, and 1999 stays 99.
      int yearPart = solarYear % 100;
      // For years 1900 to 2099 this gives yearPart in 0..199: 1900 gives 0, 2000 gives 100, and
      // 2099 gives 199. Every year term below stays non-negative for any non-negative year.
      if (solarYear >= 2000) {
         yearPart += 100;
      }

      // A per-month offset added to the day sum. January through December give 1, 2, 0, 1, 1, 2,
      // 2, 3, 4, 4, 5, 5. A month outside 1..12 matches no case and keeps 0.
      int monthBase = 0;
      switch(solarMonth) {
         case 1:
            monthBase = 1;
            break;
         case 2:
            monthBase = 2;
            break;
         case 3:
            monthBase = 0;
            break;
         case 4:
            monthBase = 1;
            break;
         case 5:
            monthBase = 1;
            break;
         case 6:
            monthBase = 2;
            break;
         case 7:
            monthBase = 2;
            break;
         case 8:
            monthBase = 3;
            break;
         case 9:
            monthBase = 4;
            break;
         case 10:
            monthBase = 4;
            break;
         case 11:
            monthBase = 5;
            break;
         case 12:
            monthBase = 5;
      }

      // Adds five positions per counted year and wraps at sixty; for example, yearPart 115 gives
      // 575 % 60 = 35.
      int yearFive = yearPart * 5 % 60;
      // 1-based position of the day in the sixty-day cycle
      // In January and February this year's leap day is still ahead, so leap days are counted up to
      // the year before.
      int leapDays = (solarMonth <= 2 ? yearPart - 1 : yearPart) / 4;
      // Adds monthBase, the leap-day count, yearFive, the constant 9 and the day of the month,
      // subtracts 30 in even months, and takes the result mod 60. Trace for 2015-03-15: yearPart
      // 115, monthBase 0, yearFive 35 and leapDays 115 / 4 = 28; the month is odd, so 0 + 28 + 35
      // + 9 + 15 = 87 and 87 % 60 = 27. For 2015-04-10 the even month subtracts 30: 1 + 28 + 35 +
      // 9 + 10 - 30 = 53.
      int dayIndex = (monthBase + (leapDays + yearFive + 9 + solarDay) - (solarMonth % 2 == 0 ? 30 : 0)) % 60;
      // Java's % keeps the sign of the dividend, so the 30 subtracted for even months can leave a
      // negative remainder, and an exact multiple of 60 leaves 0. Both are lifted into 1..60. For
      // example, solarYear 1900, solarMonth 2 and solarDay 1 give 2 + 0 + 0 + 9 + 1 - 30 = -18,
      // which becomes 42.
      if (dayIndex <= 0) {
         // One addition is enough. For yearPart 0 in January or February, (0 - 1) / 4 truncates
         // toward zero to 0, so the year terms never go below 0. The smallest even-month sum is
         // then 1 + 0 + 0 + 9 + 1 - 30 = -19, which becomes 41.
         dayIndex += 60;
      }
      // In the 2015-03-15 trace, dayIndex 27 selects ganZhiNames[26], and the suffix character is
      // appended once. dayBuilder is empty before this append, so nothing else ends up in the
      // value.
      this.dayGanZhi = dayBuilder.append(this.ganZhiNames[dayIndex - 1] + "\u65e5").toString();
      // The good and bad strings are parsed independently with identical rules. Neither resulting
      // list is null, even when the record's text is null or empty.
      this.goodItems = parseGoodItems(huangli.good);
      this.badItems = parseBadItems(huangli.bad);
   }

   /**
    * Splits text on a single separator character and turns each piece into "term:description",
    * falling back to "term:term" for terms missing from the dictionary. When EmptyCheck reports
    * the text empty, the result is a new empty list. Input order and duplicates are kept.
    */
   private static List<String> parseGoodItems(String text) {
      List<String> items = new ArrayList<>();
      // The emptiness check guards the split call, so null text never reaches text.split.
      if (!EmptyCheck.isEmpty(text)) {
         // String.split treats its argument as a regex, but this separator is one character with
         // no special regex meaning. Pieces are not trimmed, so surrounding spaces stop a
         // dictionary match. Doubled separators leave empty pieces, which become ":" entries.
         // Trailing empty pieces are dropped by split.
         for (String term : text.split("、")) {
            // The static initializer never stores null values, so a null here means the key is
            // absent. The key is then looked up a second time to build the entry.
            if (termDescriptions.get(term) != null) {
               items.add(term + ":" + termDescriptions.get(term));
            } else {
               // The fallback keeps every term in the output, so the list length always equals the
               // number of pieces split returns.
               items.add(term + ":" + term);
            }
         }
      }

      // The caller gets its own new list on every call, so it can change the list without
      // affecting the dictionary or other instances.
      return items;
   }

   /**
    * Follows the same steps as parseGoodItems in a separate method. Changing the entry format in
    * only one of them would give goodItems and badItems different shapes.
    */
   private static List<String> parseBadItems(String text) {
      List<String> items = new ArrayList<>();
      if (!EmptyCheck.isEmpty(text)) {
         // Same separator and split behaviour as in parseGoodItems: no trimming, empty pieces kept
         // except trailing ones.
         for (String term : text.split("、")) {
            if (termDescriptions.get(term) != null) {
               items.add(term + ":" + termDescriptions.get(term));
            } else {
               // Unknown bad terms are kept and paired with themselves, matching the good-item
               // fallback.
               items.add(term + ":" + term);
            }
         }
      }

      // An empty list, never null, when the bad text is empty.
      return items;
   }
}

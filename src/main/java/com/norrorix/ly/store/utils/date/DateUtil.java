/*
 * Turns server timestamp strings and millisecond values into display text. Every string input goes
 * through parse, which tries the full, minute and date-only patterns in order with strict parsing.
 * Parse yields null on blank or unrecognised text, and each public method chooses its own fallback
 * for null. A new SimpleDateFormat is built on every call, and none is kept in a field.
 */
package com.norrorix.ly.store.utils.date;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 日期工具。服务端的时间（作品 uploadtime、评论 commenttime、VIP deadline）按 "yyyy-MM-dd HH:mm:ss" 读写，
 * 也认 "yyyy-MM-dd HH:mm"、"yyyy-MM-dd"。
 */
public class DateUtil {

	/** 服务端时间和本地写回（addDay）的格式 */
	private static final String mFullPattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Order matters here. DateFormat.parse does not need to consume the whole string, so
	 * "yyyy-MM-dd" would accept "2020-01-01 10:30:00" and drop the time. The longer patterns must
	 * therefore be tried first.
	 */
	private static final String[] mParsePatterns = { mFullPattern, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, because Calendar numbers Sunday as 1.
	 */
	private static final String[] mWeeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static final long mMinute = 60 * 1000L;
	private static final long mHour = 60 * mMinute;
	private static final long mDay = 24 * mHour;

	/**
	 * VIP 到期时间还没过时返回到期日（yyyy-MM-dd），已过期、为空或无法识别时返回空串。
	 */
	public static String isDeadTime(Context context, String deadLine) {
		Date date = parse(deadLine);
		// A deadline equal to the current moment already counts as expired.
		if (date == null || date.getTime() <= System.currentTimeMillis()) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * 相对时间：一分钟内“刚刚”，一小时内“N分钟前”，一天内“N小时前”，30 天内“N天前”，更早显示 yyyy-MM-dd。
	 * 无法识别的时间原样返回。
	 */
	public static String chuliTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		// A time 90 minutes ago gives diff 5400000, which is at least mHour and below mDay, so
		// 5400000 / 3600000 = 1 and the result is "1小时前". A future time gives a negative diff and
		// falls into "刚刚".
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < mMinute) {
			return "刚刚";
		} else if (diff < mHour) {
			return diff / mMinute + "分钟前";
		} else if (diff < mDay) {
			return diff / mHour + "小时前";
		} else if (diff < 30 * mDay) {
			return diff / mDay + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * 到期时间加 days 天（续费）。到期时间为空、无法识别或已过期时从现在算起。结果为 yyyy-MM-dd HH:mm:ss。
	 */
	public static String addDay(String date, int days) {
		Date base = parse(date);
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		// Renewal starts from the later of now and the deadline. A deadline 10 days ahead plus 30
		// days lands 40 days ahead; an expired one plus 30 lands 30 days from now.
		calendar.setTimeInMillis(base == null || base.getTime() < now ? now : base.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(mFullPattern, Locale.US).format(calendar.getTime());
	}

	/** 按天分组的键（图片、视频按修改日期分组），yyyy-MM-dd */
	public static String chageToDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}

	/** 分组标题："date" 为 yyyy-MM-dd，"week" 为星期几 */
	public static HashMap<String, String> chageToDate2(long time) {
		HashMap<String, String> map = new HashMap<String, String>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		map.put("date", chageToDate(time));
		map.put("week", mWeeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		return map;
	}

	/** 时长（毫秒）显示为 mm:ss，一小时及以上为 H:mm:ss */
	public static String format(int time) {
		// Negative durations clamp to 0. For example, 3725000 ms is 3725 s, which is 1 h, 2 min
		// and 5 s, shown as "1:02:05". 65000 ms gives "01:05".
		long seconds = Math.max(time, 0) / 1000L;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	private static Date parse(String time) {
		if (time == null || time.trim().length() == 0) {
			return null;
		}
		String value = time.trim();
		for (String pattern : mParsePatterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			format.setLenient(false);
			try {
				return format.parse(value);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}
}

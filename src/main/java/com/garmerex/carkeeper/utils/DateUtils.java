package com.garmerex.carkeeper.utils;

import android.content.res.Resources;

import com.garmerex.carkeeper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 用于获取给定日期的格式化字符串<br/>
	 * 格式由资源R.string.format_date定义
	 * 
	 * @param date
	 *            给定的日期
	 * @param res
	 *            资源对象
	 * @return 给定日期使用资源中定义的格式得到的格式化字符串
	 */
	public static String dateToString(Date date, Resources res) {
		String formatString = res.getString(R.string.format_date);
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(date);
	}

	/**
	 * 用于获取一个日期时间字符串，如1981-01-01 10:08
	 * 
	 * @param date
	 * @return
	 */
	public static String dateTimeToString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(FULL_FORMAT);
		return format.format(date);
	}

	/** 用于文件名的时间字符串表示形式 */
	public static String FILENAME_FORMAT = "yyyyMMddHHmmss";

	/**
	 * <p>
	 * 用于获取当前时间的字符串格式<br/>
	 * 这个方法返回'yyyyMMddHHmmss'格式的当前时间
	 * </p>
	 * 
	 * @return Date Format = 'yyyyMMddHHmmss'
	 */
	public static String getTimeString() {
		SimpleDateFormat format = new SimpleDateFormat(FILENAME_FORMAT);
		return format.format(new Date());
	}

	/**
	 * <p>
	 * 用于将'yyyyMMddHHmmss'字符串表示的日期转换为日期类型<br/>
	 * 解析失败时返回null
	 * </p>
	 * 
	 * @param timeString
	 * @return
	 */
	public static Date parseTimeString(String timeString) {
		SimpleDateFormat format = new SimpleDateFormat(FILENAME_FORMAT);
		// This stays null when parsing fails, so callers must check for null instead of catching
		// an exception.
		Date date = null;
		try {
			date = format.parse(timeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/** 用于全日期时间字符串表示形式 */
	public static String FULL_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * 用于获取给定日期所在的当周的天字符串<br/>
	 * 名称取自资源数组R.array.display_week_name
	 * 
	 * @param date
	 *            给定的日期
	 * @param res
	 *            资源对象
	 * @return 该日期对应的星期天格式化字符串
	 */
	public static String getWeekString(Date date, Resources res) {
		String[] weekNames = res.getStringArray(R.array.display_week_name);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar gives 1 for Sunday through 7 for Saturday, so the index runs 0 to 6. The
		// resource array needs seven names, starting with Sunday.
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (index < 0)
			index = 0;
		return weekNames[index];
	}

	/**
	 * 计算两个时间之间的天数间隔<br/>
	 * 时间获取<b>精确到天</b>
	 * @param start 开始时间，不能为null，否则抛出异常
	 * @param end 结束时间，不能为null，否则抛出异常
	 * @return int 天数间隔
	 */
	public static int calDayInterval(Date start, Date end) {
		if (start == null || end == null)
			throw new NullPointerException();
		// 24*3600*1000 = 86,400,000, which fits in an int. The division truncates toward zero and
		// the time of day counts: 36 hours gives 1, -36 hours gives -1, and 23:00 to 01:00 the
		// next day gives 0.
		return (int) ((end.getTime() - start.getTime()) / (24 * 3600 * 1000));
	}

}

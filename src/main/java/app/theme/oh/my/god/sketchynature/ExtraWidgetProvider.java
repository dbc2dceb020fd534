/*
 * Draws a clock, date, weekday, weather and battery widget into one shared off-screen bitmap and
 * pushes it as RemoteViews to every placed instance of this provider. Every refresh path ends in
 * createViews. Refreshes that pass through loadViews first compare the stored location with
 * lastLocation. createViews calls updateFormats, which sets the clock formats and may start
 * loadWeather, and then drawWidget and drawContent paint onto mBitmap through mcanvas, with
 * drawBattery last. Static state (loadState, lastLocation, batteryLevel, is12HourFormat, the
 * bitmap and canvas) carries results between calls. loadWeather sets LOADDING before it repaints,
 * so the nested repaint cannot start a second load.
 */
package app.theme.oh.my.god.sketchynature;

import util.ClockInfo;
import util.DisplayUtil;
import util.FontLoader;
import util.IntentFactory;
import util.WeatherManager;
import util.WeatherIconMapper;
import util.SettingsHelper;
import util.WidgetScheduler;
import util.LocationCallback;
import util.CurrentWeatherCallback;
import util.ForecastCallback;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Locale;

/**
 * All state and drawing are static, so the instances the system creates only forward lifecycle
 * calls into shared code.
 */
public class ExtraWidgetProvider extends AppWidgetProvider
{
	/**
	 * The one frame reused by every push. drawWidget creates it lazily and releaseBitmaps recycles
	 * it.
	 */
	private static Bitmap mBitmap = null;

	/**
	 * Set after the first attempt whether or not an intent came back, so a null clock intent is
	 * not requested again while the process lives.
	 */
	private static boolean clickIntentReady = false;

	/**
	 * May stay null, and then the clock area gets no click action.
	 */
	private static PendingIntent clockIntent = null;

	/**
	 * Always bound to the current mBitmap and dropped with it.
	 */
	private static Canvas mcanvas = null;

	/**
	 * Screens wider than 1000 px get a 600x480 design, others 500x400. In both cases widgetScale
	 * is 0.8.
	 */
	private static final float widgetWidth = DisplayUtil.getScreenWidth() > 1000 ? 600
			: 500;
	private static final float widgetHeight = DisplayUtil.getScreenWidth() > 1000 ? 480
			: 400;
	private static final float widgetScale = widgetHeight / widgetWidth;
	/**
	 * Ratio of the design width to a 1080 px reference width: 500/1080 is about 0.463 and 600/1080
	 * about 0.556.
	 */
	private static final float countscale = widgetWidth / 1080f;

	/**
	 * The design width is scaled by screenWidth/1080 and capped at widgetWidth. A 720 px screen
	 * gives min(720*500/1080, 500) = 333 wide and 266 high. A 1080 or 1440 px screen gives
	 * 600x480.
	 */
	private static final int countwidth = Math.min((int) (DisplayUtil
			.getScreenWidth() * countscale), (int) widgetWidth);
	private static final int countheight = (int) (countwidth * widgetScale);

	/**
	 * Transparent margin on every side of the bitmap. All drawing offsets start from it.
	 */
	private static final int padding = DisplayUtil.dpToPx(8);

	/**
	 * Starts empty and holds the last parsed location id. loadViews compares against it to decide
	 * whether weather must reload.
	 */
	private static String lastLocation = "";

	/**
	 * Written by updateFormats from the system 12/24-hour setting. It controls whether drawContent
	 * draws AM/PM.
	 */
	private static boolean is12HourFormat = false;

	private static String[] weekDayName = { "Sun", "Mon", "Tue", "Wed", "Thu",
			"Fri", "Sat" };

	/**
	 * Compared with the stored temperature unit in drawContent. A match sends true to
	 * formatTemperature.
	 */
	private static String C = "C";

	/**
	 * Default passed when the temperature-unit preference is read in fetchWeather.
	 */
	private static String F = "F";

	/**
	 * Starts UNKOWN. It decides whether updateFormats starts a load and which status text
	 * drawContent shows when there is no weather.
	 */
	private static LoadState loadState = LoadState.UNKOWN;

	/**
	 * Written by the refresh methods and read by drawBattery. It defaults to 0, so until a level
	 * arrives the 10% image is drawn.
	 */
	public static int batteryLevel;

	/**
	 * Returns the assigned state so a caller can set and use it in one expression. The state is
	 * static, so it is shared by all instances and lost with the process.
	 */
	public static LoadState setLoadState(LoadState state) {
		return (loadState = state);
	}

	/**
	 * Pushes views the caller built as they are, with no redraw and no location check.
	 */
	public static void updateWidget(Context context, RemoteViews views) {

		pushViews(context, views);

	}

	/**
	 * Goes straight to fetchWeather, so neither the LOADDING guard nor the location lookup of
	 * loadWeather applies.
	 */
	public static void requestWeather(Context context, String location) {

		fetchWeather(context, location);
	}

	/**
	 * Builds the current views without pushing them. Through updateFormats it can still start a
	 * weather load.
	 */
	public static RemoteViews getViews(Context context) {

		return loadViews(context);

	}

	/**
	 * drawContent shows the no-data text for FAILED and UNKOWN, the loading text for LOADDING and
	 * the no-location text for NOPROVIDER, and draws an empty string for SUCESSED. The names are
	 * used as spelled.
	 */
	public enum LoadState {
		UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER
	}

	/**
	 * All instances are refreshed through WidgetUpdateService, and the ids passed in are not used.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		WidgetUpdateService.sendRefresh(context);
	}

	/**
	 * Left empty, so resizing an instance does not redraw it. The bitmap size depends only on
	 * screen width.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
	}

	/**
	 * Nothing is freed here. The shared bitmap is still needed while any instance remains, and
	 * onDisabled releases it.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	/**
	 * Called when the first instance is placed. It starts the update service and the periodic
	 * schedule.
	 */
	@Override
	public void onEnabled(Context context) {

		WidgetUpdateService.start(context);
		WidgetScheduler.schedule(context);

	}

	/**
	 * Called when the last instance is removed. It frees the shared bitmap and stops the schedule.
	 */
	@Override
	public void onDisabled(Context context) {

		// drawWidget recreates the bitmap and canvas lazily if a later refresh arrives.
		releaseBitmaps();
		WidgetScheduler.cancel(context);

	}

	/**
	 * Unlike refreshBattery, this skips loadViews, so lastLocation is neither compared nor updated
	 * and the caller alone decides needReload.
	 */
	public static void refreshWidgetWithBattery(Context context,
			boolean needReload, int level) {
		// batteryLevel is set before drawing because drawBattery reads the static field, not a
		// parameter.
		batteryLevel = level;
		pushViews(context, createViews(context, needReload));
	}

	/**
	 * Redraws the whole frame for a new level. The location check in loadViews still runs and can
	 * start a reload.
	 */
	public static void refreshBattery(Context context, int value) {
		batteryLevel = value;
		RemoteViews views = loadViews(context);
		pushViews(context, views);
	}

	/**
	 * Redraws with whatever batteryLevel was last stored.
	 */
	public static void refreshWidget(Context context) {
		RemoteViews views = loadViews(context);
		pushViews(context, views);
	}

	/**
	 * The bitmap and canvas are dropped together. A canvas kept after the bitmap is replaced would
	 * still draw into the recycled one.
	 */
	private static void releaseBitmaps() {
		// The null check lets this run before anything was ever drawn, and the isRecycled check
		// keeps recycle from being called twice.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mcanvas != null) {
			mcanvas = null;
		}
	}

	/**
	 * Builds a fresh RemoteViews from widget_main_3 on each call, holding the drawn bitmap and two
	 * click targets. needReload is passed on to updateFormats.
	 */
	private static RemoteViews createViews(Context context, boolean needReload) {

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_main_3);

		/** 设置数据 */
		updateFormats(context, needReload);

		// updateFormats must run before drawWidget. It sets is12HourFormat and refreshes
		// ClockInfo, and drawContent reads both.
		Bitmap bitmap = drawWidget(context);
		views.setImageViewBitmap(R.id.widget_3, bitmap);

		/** 设置点击时打开的窗口 */
		if (!clickIntentReady) {
			// Created at most once per process and reused for every later set of views.
			clockIntent = IntentFactory.createClockIntent(context);

			clickIntentReady = true;
		}

		if (clockIntent != null)
			views.setOnClickPendingIntent(R.id.widget_clock_3, clockIntent);

		// The weather area gets an intent for WeatherActivity on every build.
		views.setOnClickPendingIntent(R.id.widget_weather_3,
				createClickIntent(context));

		return views;
	}

	/**
	 * Builds the views and decides whether weather must be reloaded. A reload is needed only when
	 * the parsed location differs from the last one seen. An empty location with no previous
	 * location counts as unchanged.
	 */
	private static RemoteViews loadViews(Context context) {

		// An empty parsed id means no fixed location is set. loadWeather then searches by device
		// location.
		String location = WeatherLocationPreference.parseLocationId(SettingsHelper
				.getWeatherLocation(context.getContentResolver()));

		RemoteViews views = null;

		boolean needReload = false;

		// Example: lastLocation "" and location "" take this branch with no reload. lastLocation
		// "A" and location "B" take the last branch, which stores "B" and reloads. So do
		// lastLocation "A" and location "", which store "" and reload.
		if (TextUtils.isEmpty(location) && TextUtils.isEmpty(lastLocation)) {
			needReload = false;
			views = createViews(context, needReload);
		} else if (lastLocation.equals(location)) {
			needReload = false;
			views = createViews(context, needReload);
		} else {
			needReload = true;
			// lastLocation is updated before createViews so that the nested loadViews call reached
			// from loadWeather sees an unchanged location and does not set needReload again.
			lastLocation = location;
			views = createViews(context, needReload);
		}

		return views;

	}

	/**
	 * Weather is requested when there is no current weather and loadState is still UNKOWN, or
	 * whenever needReload is true. && binds tighter than ||, so needReload alone is enough even
	 * after FAILED. During LOADDING, loadWeather returns at its guard.
	 */
	private static void updateFormats(Context context, Boolean needReload) {

		// The system 24-hour setting picks "HH" or "hh". By date-format pattern convention these
		// give 00–23 and 01–12.
		if (DateFormat.is24HourFormat(context)) {

			ClockInfo.getInstance().setTimeFormat("HH", "mm");
			is12HourFormat = false;
		} else {
			ClockInfo.getInstance().setTimeFormat("hh", "mm");
			is12HourFormat = true;
		}

		// Only the region of the default locale is checked. A Chinese-language locale with another
		// region gets the default formats.
		if (Locale.getDefault().getCountry().equals("CN")) {
			// Month and day carry their own unit characters, so drawContent joins them without a
			// space.
			ClockInfo.getInstance().setDateFormat("MM月", "dd日", "yyyy");
			ClockInfo.getInstance()
					.setWeekdayFormat("EEEE", Locale.getDefault());
		} else {
			// 设置默认格式

			ClockInfo.getInstance().setDateFormat("MMM", "dd", "yyyy");
			// "EEE" is the short weekday form, where the CN branch uses the full form "EEEE".
			ClockInfo.getInstance().setWeekdayFormat("EEE", Locale.getDefault());
		}

		// 刷新日期，让格式生效

		ClockInfo.getInstance().update(context);

		// 没有天气数据或需要重新加载时获取天气
		if ((WeatherManager.getInstance(context).getCurrentWeather() == null) && loadState == LoadState.UNKOWN || needReload)
			loadWeather(context);
	}

	/**
	 * Returns the shared bitmap itself, so the caller holds the object that the next call erases
	 * and repaints.
	 */
	private static Bitmap drawWidget(Context context) {

		if (mBitmap == null) {

			// The bitmap is created once and reused for every push. It is padding wider on each
			// side than countwidth and countheight.
			mBitmap = Bitmap.createBitmap(countwidth + padding * 2,
					countheight + padding * 2, Bitmap.Config.ARGB_8888);
		}

		// Checked on its own so a canvas is rebuilt after releaseBitmaps clears both fields.
		if (mcanvas == null) {
			mcanvas = new Canvas(mBitmap);
		}

		// Clearing every pixel to transparent means nothing from the previous frame remains
		// on the reused bitmap.
		mBitmap.eraseColor(Color.TRANSPARENT);

		drawContent(context);

		return mBitmap;
	}

	/**
	 * Layers are painted in order: background, the two font images, time, AM/PM, date, weekday,
	 * then either weather icon and temperature or a status line, and finally the battery. Later
	 * layers cover earlier ones. Every position is a percentage of the background size added to
	 * left and top.
	 */
	private static void drawContent(Context context) {

		// Read once and used to choose the date style.
		String country = Locale.getDefault().getCountry();
		// One Paint is reused. Each text block sets its own typeface, alignment, size and colour
		// before drawing.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Bitmap widgetbg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_bg_3);

		Bitmap bimap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget3_font);
		Bitmap bimap2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget3_font2);

		// 图片缩放成适合的比例

		Matrix matrix = new Matrix();
		// A scale of 1 leaves the copy the same size as widgetbg, so sumwidth and sumheight are
		// the resource's own dimensions.
		matrix.postScale(1, 1);
		Bitmap resizedBitmap = Bitmap.createBitmap(widgetbg, 0, 0,
				widgetbg.getWidth(), widgetbg.getHeight(), matrix, true);

		int sumwidth = resizedBitmap.getWidth();
		int sumheight = resizedBitmap.getHeight();

		// The background is centred in the count area. A background larger than countwidth or
		// countheight gives a negative offset, and the overflow is clipped by the bitmap edge.
		int sleft = (countwidth - sumwidth) / 2;
		int stop = (countheight - sumheight) / 2;

		// Top-left corner of the background inside the padded bitmap. Example: countwidth 333 and
		// a 300 px background give sleft 33/2 = 16 by integer division, so left = padding + 16.
		int left = padding + sleft;
		int top = padding + stop;

		int infowidth;
		int infoheight;

		// 绘制中间背景

		mcanvas.drawBitmap(resizedBitmap, left, top, paint);

		// 绘制第二张字体图片
		infowidth = bimap2.getWidth();
		infoheight = bimap2.getHeight();

		// Centres bimap2 across the background. A 400 px background and a 200 px image give w =
		// 100.
		int w = (sumwidth - infowidth) / 2;
		// Positions are percentages of the background size. With a 400 px tall background, 20%
		// puts this image 80 px below its top.
		int h = (int) (sumheight * 20 / 100f);
		mcanvas.drawBitmap(bimap2, w + left, h + top, paint);

		infowidth = bimap.getWidth();
		infoheight = bimap.getHeight();

		// 绘制字体图片

		w = (int) (sumwidth * 4 / 100f);
		// 4% across and 5% down is the same spot drawBattery uses, and the battery image is drawn
		// over it at the end.
		h = (int) (sumheight * 5 / 100f);
		mcanvas.drawBitmap(bimap, w + left, h + top, paint);

		// 获取时间数据

		String amPm = ClockInfo.getInstance().getAmPm();
		String hour = ClockInfo.getInstance().getHour();
		String minute = ClockInfo.getInstance().getMinute();
		ClockInfo.getInstance().getYear();
		String month = ClockInfo.getInstance().getMonth();
		String day = ClockInfo.getInstance().getDay();
		String weekday = ClockInfo.getInstance().getWeekday();

		Rect bounds = new Rect();

		// 绘制时间

		if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {

			// hour becomes the full time string, for example "09" and "05" give "09:05".
			hour = hour + ":" + minute;

			paint.setTypeface(FontLoader.loadTypeface(context, context
					.getResources().getString(R.string.hour_font_type_3)));

			paint.setTextAlign(Paint.Align.LEFT);
			// 设置字号
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.hour_font_size_3));

			// 设置颜色
			paint.setColor(context.getResources().getColor(
					R.color.hour_font_color_3));

			paint.getTextBounds(hour, 0, hour.length(), bounds);

			// Left-aligned, so x is the left edge of the time text, 30% across the background.
			w = (int) (sumwidth * 30 / 100f);
			// drawText treats y as the text baseline, so 84% of a 400 px background puts the
			// baseline 336 px down.
			h = (int) (sumheight * 84 / 100f);
			mcanvas.drawText(hour, w + left, h + top, paint);

		}

		// 绘制am,pm

		if (is12HourFormat && !TextUtils.isEmpty(amPm)) {

			// "pm" becomes "PM". The case change follows the default locale.
			amPm = amPm.toUpperCase();

			paint.setTypeface(FontLoader.loadTypeface(context, context
					.getResources()
					.getString(R.string.pm_font_type_3)));

			paint.setTextAlign(Paint.Align.LEFT);
			// 设置字号
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.pm_font_size_3));

			// 设置颜色
			paint.setColor(context.getResources().getColor(
					R.color.pm_font_color_3));

			paint.getTextBounds(amPm, 0, amPm.length(), bounds);
			// AM/PM is placed at 17% across, with its baseline at 75%, above the time baseline at
			// 84%.
			w = (int) (sumwidth * 17 / 100f);
			h = (int) (sumheight * 75 / 100f);

			mcanvas.drawText(amPm, w + left, h + top, paint);

		}

		// 绘制日期
		if (!TextUtils.isEmpty(day) && !TextUtils.isEmpty(month)) {

			// 中文时日期之间不加空格，并使用默认字体

			String formatDateStr;

			// Example: "03月" and "07日" give "03月07日". Elsewhere "Mar" and "07" give "Mar 07".
			if (country.equals("CN")) {

				formatDateStr = month + day;
				// The new Paint replaces the shared one for the rest of this method. Every later
				// block sets its own typeface, size, colour and alignment, so nothing carries
				// over.
				paint = new Paint(
						Paint.ANTI_ALIAS_FLAG);
			} else {

				paint.setTypeface(FontLoader.loadTypeface(context, context
						.getResources().getString(
								R.string.date_font_type_3)));

				formatDateStr = month + " " + day;

			}

			paint.setTextAlign(Paint.Align.LEFT);
			// 设置字号
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.date_font_size_3));

			// 设置颜色
			paint.setColor(context.getResources().getColor(
					R.color.date_font_color_3));

			paint.getTextBounds(formatDateStr, 0, formatDateStr.length(),
					bounds);
			// The date starts 19% across with its baseline 42% down. The rotation turns about this
			// point.
			w = (int) (sumwidth * 19 / 100f);
			h = (int) (sumheight * 42 / 100f);

			// A negative angle turns the text counterclockwise on screen, here by 30 degrees about
			// its start point.
			drawRotatedText(mcanvas, formatDateStr, w + left, h + top, paint,
					-30);

		}
		// 绘制星期
		if (!TextUtils.isEmpty(weekday)) {

			paint.setTypeface(FontLoader.loadTypeface(context, context
					.getResources().getString(R.string.week_font_type_3)));

			paint.setTextAlign(Paint.Align.LEFT);
			// 设置字号
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.week_font_size_3));

			// 设置颜色
			paint.setColor(context.getResources().getColor(
					R.color.week_font_color_3));

			paint.getTextBounds(weekday, 0, weekday.length(), bounds);
			// Weekday is placed at 65% across, with its baseline at 68%.
			w = (int) (sumwidth * 65 / 100f);
			h = (int) (sumheight * 68 / 100f);

			mcanvas.drawText(weekday, w + left, h + top, paint);

		}

		// A null result selects the status-text branch below instead of the icon and temperature.
		CurrentWeather cw = WeatherManager.getInstance(context).getCurrentWeather();

		String weatherStr = "";
		if (cw != null) {

			// The icon resource comes from both the condition text and the numeric weather id.
			int id = WeatherIconMapper.getIconRes(
					cw.weather.currentCondition.getCondition(),
					cw.weather.currentCondition.getWeatherId());

			Bitmap bimap3 = BitmapFactory.decodeResource(
					context.getResources(), id);

			infowidth = bimap3.getWidth();
			infoheight = bimap3.getHeight();

			Matrix matrix1 = new Matrix();
			// The weather icon is drawn at half size. A 128x128 icon becomes 64x64.
			matrix1.postScale(0.5f, 0.5f);
			Bitmap resizedBitmap1 = Bitmap.createBitmap(bimap3, 0, 0,
					infowidth, infoheight, matrix1, true);

			// The halved icon's top-left corner goes 45% across and 40% down.
			w = (int) (sumwidth * 45 / 100f);
			h = (int) (sumheight * 40 / 100f);
			mcanvas.drawBitmap(resizedBitmap1, w + left, h + top, paint);

			// 绘制温度
			String unit = SettingsHelper.getTempUnit(context
					.getContentResolver());

			SettingsHelper.getWeatherLocation(context.getContentResolver());

			// The (int) cast truncates toward zero, so 23.9 becomes 23 and -0.5 becomes 0. The
			// unit flag passed on is true only when the stored unit equals "C".
			float temperature = cw.weather.temperature.getTemp();

			String mytemperature = SettingsHelper.formatTemperature(
					(int) temperature, unit.equals(C));

			// Example: if formatTemperature returns "23" and the stored unit is "C", the text is
			// "23°C".
			weatherStr = mytemperature + "°" + unit;

			// weatherStr always contains at least the degree sign here, so this check never skips
			// the draw.
			if (!TextUtils.isEmpty(weatherStr)) {

				paint.setTypeface(FontLoader.loadTypeface(context, context
						.getResources().getString(R.string.temp_font_type_3)));

				paint.setTextAlign(Paint.Align.LEFT);
				// 设置字号
				paint.setTextSize(context.getResources().getDimension(
						R.dimen.temp_font_size_3));

				// 设置颜色
				paint.setColor(context.getResources().getColor(
						R.color.temp_font_color_3));

				paint.getTextBounds(weatherStr, 0, weatherStr.length(), bounds);
				w = (int) (sumwidth * 20 / 100f);
				h = (int) (sumheight * 62 / 100f);

				mcanvas.drawText(weatherStr, w + left, h + top, paint);

			}

		} else {

			paint.setTypeface(
					FontLoader.loadTypeface(
							context,
							context.getResources().getString(R.string.loading_font_type_3)));

			// CENTER alignment makes x the middle of the status text, so the 50% position centres
			// it across the background.
			paint.setTextAlign(Paint.Align.CENTER);
			// 设置字号
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.loading_font_size_3));

			// 设置颜色
			paint.setColor(context.getResources().getColor(
					R.color.loading_font_color_3));

			weatherStr = "";

			// SUCESSED with no current weather leaves weatherStr empty.
			if (loadState == LoadState.FAILED || loadState == LoadState.UNKOWN) {

				weatherStr = context.getResources().getString(
						R.string.weather_no_data_1);

			} else if (loadState == LoadState.LOADDING) {

				weatherStr = context.getResources().getString(
						R.string.text_loading);

			} else if (loadState == LoadState.NOPROVIDER) {

				weatherStr = context.getResources().getString(
						R.string.weather_no_location);

			}

			paint.getTextBounds(weatherStr, 0, weatherStr.length(), bounds);
			int w1 = (int) (sumwidth * 50 / 100f);
			int h1 = (int) (sumheight * 45 / 100f);

			mcanvas.drawText(weatherStr, w1 + left, h1 + top, paint);

		}

		// Drawn last so the battery image sits over the font image drawn at the same offset.
		drawBattery(context);

	}

	/**
	 * Draws onto mcanvas, so the canvas must already exist, as it does when drawContent calls
	 * this. It recomputes left and top itself because it gets no layout values from the caller.
	 */
	public static void drawBattery(Context context) {

		// 获得图片资源

		Bitmap widgetbg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_bg_3);

		Matrix matrixbg = new Matrix();
		matrixbg.postScale(1, 1);
		Bitmap resizedBitmapbg = Bitmap.createBitmap(widgetbg, 0, 0,
				widgetbg.getWidth(), widgetbg.getHeight(), matrixbg, true);
		
		Bitmap batteryBitmap10 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_10);
		
		Bitmap batteryBitmap20 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_20);
		
		Bitmap batteryBitmap30 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_30);
		
		Bitmap batteryBitmap40 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_40);
		
		Bitmap batteryBitmap50 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_50);
		
		Bitmap batteryBitmap60 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_60);
		
		Bitmap batteryBitmap70 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_70);
		
		Bitmap batteryBitmap80 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_80);
		
		Bitmap batteryBitmap90 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_90);
		
		Bitmap batteryBitmap100 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry3_100);
		
		Matrix matrix10 = new Matrix();
		matrix10.postScale(1, 1);
		Bitmap resizedBitmap10 = Bitmap.createBitmap(batteryBitmap10, 0, 0,
				batteryBitmap10.getWidth(), batteryBitmap10.getHeight(), matrix10, true);
		
		Matrix matrix20 = new Matrix();
		matrix20.postScale(1, 1);
		Bitmap resizedBitmap20 = Bitmap.createBitmap(batteryBitmap20, 0, 0,
				batteryBitmap20.getWidth(), batteryBitmap20.getHeight(), matrix20, true);
		
		Matrix matrix30 = new Matrix();
		matrix30.postScale(1, 1);
		Bitmap resizedBitmap30 = Bitmap.createBitmap(batteryBitmap30, 0, 0,
				batteryBitmap30.getWidth(), batteryBitmap30.getHeight(), matrix30, true);
		
		Matrix matrix40 = new Matrix();
		matrix40.postScale(1, 1);
		Bitmap resizedBitmap40 = Bitmap.createBitmap(batteryBitmap40, 0, 0,
				batteryBitmap40.getWidth(), batteryBitmap40.getHeight(), matrix40, true);
		
		Matrix matrix50 = new Matrix();
		matrix50.postScale(1, 1);
		Bitmap resizedBitmap50 = Bitmap.createBitmap(batteryBitmap50, 0, 0,
				batteryBitmap50.getWidth(), batteryBitmap50.getHeight(), matrix50, true);
		
		Matrix matrix60 = new Matrix();
		matrix60.postScale(1, 1);
		Bitmap resizedBitmap60 = Bitmap.createBitmap(batteryBitmap60, 0, 0,
				batteryBitmap60.getWidth(), batteryBitmap60.getHeight(), matrix60, true);
		
		Matrix matrix70 = new Matrix();
		matrix70.postScale(1, 1);
		Bitmap resizedBitmap70 = Bitmap.createBitmap(batteryBitmap70, 0, 0,
				batteryBitmap70.getWidth(), batteryBitmap70.getHeight(), matrix70, true);
		
		Matrix matrix80 = new Matrix();
		matrix80.postScale(1, 1);
		Bitmap resizedBitmap80 = Bitmap.createBitmap(batteryBitmap80, 0, 0,
				batteryBitmap80.getWidth(), batteryBitmap80.getHeight(), matrix80, true);
		
		Matrix matrix90 = new Matrix();
		matrix90.postScale(1, 1);
		Bitmap resizedBitmap90 = Bitmap.createBitmap(batteryBitmap90, 0, 0,
				batteryBitmap90.getWidth(), batteryBitmap90.getHeight(), matrix90, true);
		
		Matrix matrix100 = new Matrix();
		matrix100.postScale(1, 1);
		Bitmap resizedBitmap100 = Bitmap.createBitmap(batteryBitmap100, 0, 0,
				batteryBitmap100.getWidth(), batteryBitmap100.getHeight(), matrix100, true);
		
		// The battery overlay repeats drawContent's layout from the same background resource, so
		// its left and top match the rest of the widget.
		int sumwidth = resizedBitmapbg.getWidth();
		int sumheight = resizedBitmapbg.getHeight();
		
		// Same centring formula as drawContent, so both arrive at identical offsets.
		int sleft = (countwidth - sumwidth) / 2;
		int stop = (countheight - sumheight) / 2;
		
		int left = padding + sleft;
		int top = padding + stop;
		
		int h;
		// w stays fractional while h is truncated. For a 333 px wide background, 4% gives x =
		// 13.32.
		float w;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// Levels at or below 10, including negative values, use the 10% image. Each band covers
		// (n-10, n]. Any level above 100 draws no battery image.
		if (batteryLevel <= 10) {
			
			// Every band draws at the same spot, 4% across and 5% down. A 400 px tall background
			// gives h = 20.
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
			
			mcanvas.drawBitmap(resizedBitmap10, w+left, h+top, paint);
		}
		// The bands do not overlap, so exactly one image is drawn for 0 to 100. Example: level 55
		// matches only the (50, 60] band and draws the 60% image.
		if (batteryLevel > 10 && batteryLevel <= 20) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
				
			mcanvas.drawBitmap(resizedBitmap20, w+left, h+top, paint);
		}
		if (batteryLevel > 20 && batteryLevel <= 30) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
				
			mcanvas.drawBitmap(resizedBitmap30, w+left, h+top, paint);
		}
		if (batteryLevel > 30 && batteryLevel <= 40) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
				
			mcanvas.drawBitmap(resizedBitmap40, w+left, h+top, paint);
		}
		if (batteryLevel > 40 && batteryLevel <= 50) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
				
			mcanvas.drawBitmap(resizedBitmap50, w+left, h+top, paint);
		}
		if (batteryLevel > 50 && batteryLevel <= 60) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
			
			
			mcanvas.drawBitmap(resizedBitmap60, w+left, h+top, paint);
		}
		if (batteryLevel > 60 && batteryLevel <= 70) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
			
			mcanvas.drawBitmap(resizedBitmap70, w+left, h+top, paint);
		}
		if (batteryLevel > 70 && batteryLevel <= 80) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
				
			mcanvas.drawBitmap(resizedBitmap80, w+left, h+top, paint);
		}
		if (batteryLevel > 80 && batteryLevel <= 90) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
				
			mcanvas.drawBitmap(resizedBitmap90, w+left, h+top, paint);
		}
		// The top band includes 100. A level of 101 or more matches no band.
		if (batteryLevel > 90 && batteryLevel <= 100) {
			
			h = (int) ((sumheight*5)/100f);
			w = (sumwidth*4)/100f;
				
			mcanvas.drawBitmap(resizedBitmap100, w+left, h+top, paint);
		}

	}

	/**
	 * Fetches weather for the configured location. With no location, it resolves one through the
	 * location provider, and the result arrives in LocationCallback. A missing provider sets
	 * NOPROVIDER. A missing client, a LocationProviderNotFoundException or a SecurityException
	 * sets FAILED and repaints at once, so the widget does not stay on the loading text.
	 */
	public static void loadWeather(Context context) {
		// A load already in progress makes any further request a no-op until loadState changes.
		if (loadState == LoadState.LOADDING)
			return;

		// The state must be LOADDING before loadViews runs, because loadViews leads back into
		// updateFormats, which can call loadWeather again. The check at the top of this method
		// then returns at once instead of recursing.
		loadState = LoadState.LOADDING;
		RemoteViews views = loadViews(context);
		pushViews(context, views);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The location is read again after the repaint, because loadViews may have just updated
		// lastLocation from the same setting.
		String location = WeatherLocationPreference.parseLocationId(SettingsHelper
				.getWeatherLocation(context.getContentResolver()));

		// With no fixed location, the location is found through the device's location provider.
		if (TextUtils.isEmpty(location)) {

			String provider = SettingsHelper.getLocationProvider(context);
			// The state is set before the repaint so the no-location text is drawn.
			if (provider == null) {
				loadState = LoadState.NOPROVIDER;
				views = loadViews(context);
				refreshWidget(context);
			} else {

				WeatherClient client = WeatherManager.getInstance(context).getClient();
				if (client != null) {
					try {

						// The outcome is handled by LocationCallback. Nothing in this method
						// leaves LOADDING on this path, so until that state changes, later calls
						// stop at the guard.
						client.searchCityByLocation(
								WeatherClient.createDefaultCriteria(),
								new LocationCallback(context));

					} catch (LocationProviderNotFoundException e) {

						loadState = LoadState.FAILED;
						pushViews(context, loadViews(context));
					} catch (SecurityException e) {
						loadState = LoadState.FAILED;
						pushViews(context, loadViews(context));
					}
				} else {

					loadState = LoadState.FAILED;
					pushViews(context, loadViews(context));
				}
			}

		} else {

			// A fixed location goes straight to the weather requests, and the state stays LOADDING
			// here too.
			fetchWeather(context, location);

		}

	}

	/**
	 * Mutates the shared WeatherConfig, hands it back to the client, then issues a
	 * current-conditions request and a forecast request for the same location id. Each has its own
	 * callback. A missing client sets FAILED and repaints at once.
	 */
	private static void fetchWeather(Context context, String location) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		WeatherClient client = WeatherManager.getInstance(context).getClient();
		if (client == null) {
			loadState = LoadState.FAILED;
			pushViews(context, loadViews(context));
			return;
		}
		// The config object from WeatherManager is changed in place and then passed back through
		// updateWeatherConfig.
		WeatherConfig config = WeatherManager.getInstance(context).getConfig();
		config.ApiKey = "YOUR_API_KEY";

		prefs
				.getString(
						context.getString(R.string.pref_key_temp_unit),
						F);

		// At most three results and three forecast days are requested.
		config.maxResult = 3;
		config.numDays = 3;

		// The unit system is always I, whatever temperature unit is stored. drawContent formats
		// the displayed value using the stored unit.
		config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;

		client.updateWeatherConfig(config);

		// One request object serves both calls.
		WeatherRequest request = new WeatherRequest(location);

		client.getCurrentCondition(request, new CurrentWeatherCallback(context));

		// Both requests are issued back to back. This method does not wait for the first to
		// finish.
		client.getForecastWeather(request, new ForecastCallback(context));

	}

	/**
	 * Updates every placed instance of this provider with the same views.
	 */
	private static void pushViews(Context context, RemoteViews views) {
		ComponentName componentName = new ComponentName(context,
				ExtraWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Addressing the provider by ComponentName updates every placed instance with the same
		// views.
		manager.updateAppWidget(componentName, views);
	}

	private static PendingIntent createClickIntent(Context context) {
		Intent intent = new Intent(context, WeatherActivity.class);
		// Request code 0 and no flags mean every call describes the same PendingIntent for
		// WeatherActivity.
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

	/**
	 * Rotates about (x, y), draws, then rotates back by the same angle. This leaves the shared
	 * canvas unrotated for later draws. A zero angle skips both rotations.
	 */
	static void drawRotatedText(Canvas canvas, String text, final float x,
			final float y, final Paint paint, final float angleDegrees) {
		if (angleDegrees != 0)
			canvas.rotate(angleDegrees, x, y);
		canvas.drawText(text, x, y, paint);
		if (angleDegrees != 0)
			canvas.rotate(-angleDegrees, x, y);
	}
}

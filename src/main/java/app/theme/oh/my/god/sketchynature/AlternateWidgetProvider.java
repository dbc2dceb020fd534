/*
 * Renders the widget picture and pushes it. Every public entry point, from the widget callbacks to
 * refreshViews, the battery updates and loadWeather, ends in createLocationViews or createViews.
 * These refresh the clock formats, may start a weather load, redraw the shared bitmap through
 * renderBitmap and drawWidget, and attach click intents. updateAppWidget2 then pushes the result
 * by component. Weather arrives through the client's callbacks. loadState is private and changes
 * from outside only through setLoadState; it both gates new loads and picks the placeholder text
 * drawn while no weather is cached. The canvas must exist, through renderBitmap, before
 * drawBatteryIcon draws.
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
 * App widget that paints the clock, date, weather and battery onto one shared off-screen bitmap
 * and pushes it as a single image. All state is static, so every instance of this widget shows the
 * same picture.
 */
public class AlternateWidgetProvider extends AppWidgetProvider {

    /**
     * These sizes are computed once, when the class loads, from the screen width at that moment.
     * Widths over 1000 px use 660x420, otherwise 550x350. A later change in screen width is not
     * picked up until the process restarts.
     */
    private static final float widgetWidth = DisplayUtil.getScreenWidth() > 1000 ? 660 : 550;
    /**
     * Uses the same threshold as widgetWidth, so the pair is either 550x350 or 660x420; both have
     * the same ratio, about 0.636.
     */
    private static final float widgetHeight = DisplayUtil.getScreenWidth() > 1000 ? 420 : 350;
    /**
     * whScale carries that ratio into contentHeight whichever size was chosen.
     */
    private static final float whScale = widgetHeight / widgetWidth;
    /**
     * wSscale is about 0.509 for the 550 width and about 0.611 for the 660 width.
     */
    private static final float wSscale = widgetWidth / 1080f;
    /**
     * Scales the widget to the screen relative to a 1080 px reference, capped at widgetWidth. For
     * a 720 px screen: 720 * (550/1080) ≈ 366 wide, then 366 * (350/550) ≈ 232 high. For a 1440 px
     * screen the cap gives 660 wide.
     */
    private static final int contentWidth = Math.min((int) (DisplayUtil.getScreenWidth() * wSscale), (int) widgetWidth);
    /**
     * The int cast truncates: 366 * 0.636 is about 232.9, stored as 232.
     */
    private static final int contentHeight = (int) (contentWidth * whScale);
    /**
     * Added on all four sides in renderBitmap, so the bitmap is contentWidth + 2 * padding by
     * contentHeight + 2 * padding, and drawWidget adds it to every offset.
     */
    private static final int padding = DisplayUtil.dpToPx(8);
    /**
     * Only createLocationViews reads and writes this; it holds the parsed location id from the
     * previous build.
     */
    private static String lastLocation = "";
    private static PendingIntent clockClickIntent;
    private static boolean clickIntentInitialized = false;
    /**
     * Written by updateFormats on every build before anything is drawn, and read by drawWidget to
     * decide on the AM/PM marker.
     */
    private static boolean use12HourClock = false; // 12/24小时制标志
    private static String[] weekdayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    // 温度单位符号
    private static String celsiusSymbol = "C";
    /**
     * Only used as the default value of the preference read in fetchWeatherByQuery.
     */
    private static String fahrenheitSymbol = "F";

    /**
     * Returns the state it was given, so a caller can set and use it in one expression.
     */
    public static LoadState setLoadState(LoadState loadState) {
        // Setting the state redraws nothing; the next build draws the matching placeholder and
        // uses the state to decide whether to load weather.
        AlternateWidgetProvider.loadState = loadState;
        return loadState;
    }

    /**
     * UNKOWN is the start value and LOADDING is set by loadWeather; FAILED and NOPROVIDER are set
     * on the failure paths here. The field is private and nothing in this class assigns SUCESSED,
     * so that value only arrives through setLoadState.
     */
    public enum LoadState {UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER;}

    /**
     * Last battery percentage reported; drawBatteryIcon expects 0 to 100.
     */
    public static int batteryLevel;
    /**
     * Null until the first renderBitmap and again after recycleBitmaps.
     */
    private static Bitmap widgetBitmap;
    private static Canvas canvas;
    private static LoadState loadState = LoadState.UNKOWN;

    /**
     * Pushes views the caller already built, without redrawing the bitmap or touching the weather
     * state.
     */
    public static void updateViews(Context context, RemoteViews views) {
        updateAppWidget2(context, views);
    }

    public static void fetchWeather(Context context, String location) {
        // Goes straight to the query, so unlike loadWeather it neither checks nor sets LOADDING
        // before the request.
        fetchWeatherByQuery(context, location);
    }

    public static RemoteViews buildRemoteViews(Context context) {
        // Builds without pushing, but still updates lastLocation and may start a weather load, and
        // that load pushes the widget itself.
        return createLocationViews(context);
    }

    /**
     * Drawing is left to the update service; this only asks it to refresh.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 通知服务刷新小部件
        WidgetUpdateService.sendRefresh(context);
    }


    /**
     * Nothing happens on a size change; the picture size comes only from the screen width read at
     * class load.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    /**
     * Runs when the first widget is added; starts the update service and the periodic schedule.
     */
    @Override
    public void onEnabled(Context context) {
        // 添加第一个小部件时启动服务和调度任务
        WidgetUpdateService.start(context);
        WidgetScheduler.schedule(context);
    }

    /**
     * Frees the shared bitmap first, then stops the scheduled updates, since no widget is left to
     * draw.
     */
    @Override
    public void onDisabled(Context context) {
        // 释放bitmap资源防止泄漏
        recycleBitmaps();
        // 最后一个小部件被移除时取消调度任务
        WidgetScheduler.cancel(context);
    }

    /**
     * Removing one widget frees nothing; the shared bitmap is released only in onDisabled, when
     * the last one goes.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Unlike updateBatteryLevel, this lets the caller force a weather reload without the location
     * check.
     */
    public static void updateBatteryWithState(Context context, boolean forceUpdate, int level) {
        batteryLevel = level;
        // A true forceUpdate starts loadWeather whether or not the location changed; the location
        // comparison is skipped on this path.
        RemoteViews views = createViews(context, forceUpdate);
        updateAppWidget2(context, views);
    }

    public static void updateBatteryLevel(Context context, int level) {
        // The level is stored before the build, so the new picture already shows it.
        batteryLevel = level;
        RemoteViews views = createLocationViews(context);
        updateAppWidget2(context, views);
    }

    public static void refreshViews(Context context) {
        // Same path as updateBatteryLevel, with the battery level left as it is.
        RemoteViews views = createLocationViews(context);
        updateAppWidget2(context, views);
    }

    // 释放bitmap资源
    private static void recycleBitmaps() {
        // Called when the last widget goes away. The next renderBitmap rebuilds the bitmap and
        // canvas from scratch.
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    /**
     * createViews never pushes; its callers decide whether to.
     */
    private static RemoteViews createViews(Context context, boolean forceUpdate) {
        // R.id.widget_2 in this layout is the image view that shows the whole rendered bitmap; the
        // other ids get click intents.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_2);
        // Formats are set before rendering so the clock text and use12HourClock match the system;
        // if this starts a load, loadWeather has already set loadState by the time the bitmap is
        // drawn.
        updateFormats(context, forceUpdate);
        views.setImageViewBitmap(R.id.widget_2, renderBitmap(context));
        // The clock intent is built once per process. A null result is kept, and in that case the
        // clock area stays without a click action.
        if (!clickIntentInitialized) {
            clockClickIntent = IntentFactory.createClockIntent(context);
            clickIntentInitialized = true;
        }
        if (clockClickIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_clock_2, clockClickIntent);
        }
        // Both weather areas open WeatherActivity; each call asks for a PendingIntent with the
        // same request code and intent, which Android resolves to the same pending intent.
        views.setOnClickPendingIntent(R.id.widget_weather_2, createClickIntent(context));
        views.setOnClickPendingIntent(R.id.widget_weather_22, createClickIntent(context));
        return views;
    }

    /**
     * Builds the views and forces a weather reload when the configured location has changed since
     * the last build.
     */
    private static RemoteViews createLocationViews(Context context) {
        String rawLocation = SettingsHelper.getWeatherLocation(context.getContentResolver());
        String location = WeatherLocationPreference.parseLocationId(rawLocation);
        // Example: lastLocation is empty and the setting parses to an id, so they differ;
        // lastLocation takes the id and the build is forced. The next call with the same id is not
        // forced. Clearing the setting later also differs from the stored id, so it forces once
        // more.
        RemoteViews views;
        if (!TextUtils.isEmpty(location) || !TextUtils.isEmpty(lastLocation)) {
            // A change in the resolved location forces a new weather load. The first non-empty
            // location counts as a change because lastLocation starts out empty. When both are
            // empty, nothing is forced.
            if (!lastLocation.equals(location)) {
                // Storing the id before the build matters: a load started inside this build
                // reaches createLocationViews again, finds the ids equal and does not force a
                // second time.
                lastLocation = location;
                views = createViews(context, true);
            } else {
                views = createViews(context, false);
            }
        } else {
            // With both the setting and lastLocation empty, nothing is forced from here; a load
            // starts only if nothing is cached and loadState is still UNKOWN.
            views = createViews(context, false);
        }
        return views;
    }

    private static void updateFormats(Context context, Boolean forceUpdate) {
        // Chooses "HH" or "hh" from the system 24-hour setting. use12HourClock drives whether
        // drawWidget shows AM/PM.
        if (DateFormat.is24HourFormat(context)) {
            // The pattern pair given to ClockInfo is hour then minute; only the hour letter
            // differs between the two modes.
            ClockInfo.getInstance().setTimeFormat("HH", "mm");
            use12HourClock = false;
        } else {
            ClockInfo.getInstance().setTimeFormat("hh", "mm");
            use12HourClock = true;
        }
        Locale currentLocale = Locale.getDefault();
        // getCountry returns the region code, so zh_CN matches but a Chinese locale with another
        // region or none does not.
        String country = currentLocale.getCountry();
        // Only the CN country code gets the Chinese date suffixes and the full weekday name. Every
        // other locale gets an abbreviated month and weekday.
        if (country.equals("CN")) {
            ClockInfo.getInstance().setDateFormat("MM月", "dd日", "yyyy年");
            // The weekday uses the default locale in both branches, so names come out in the
            // device language.
            ClockInfo.getInstance().setWeekdayFormat("EEEE", Locale.getDefault());
        } else {
            ClockInfo.getInstance().setDateFormat("MMM", "dd", "yyyy");
            ClockInfo.getInstance().setWeekdayFormat("EEE", Locale.getDefault());
        }
        // update runs only after all three formats are set.
        ClockInfo.getInstance().update(context);
        CurrentWeather cw = WeatherManager.getInstance(context).getCurrentWeather();
        // Weather is fetched only when nothing is cached and no load has been tried yet, or when a
        // caller forces it. After FAILED or NOPROVIDER, a refresh does not retry on its own; a
        // location change or forced update is needed.
        if ((cw == null && loadState == LoadState.UNKOWN) || forceUpdate) {
            // loadWeather returns at once while LOADDING, so a forced build during a load does not
            // start a second one.
            loadWeather(context);
        }
    }

    /**
     * Returns the same bitmap object on every call. It is erased to transparent first, so the
     * previous frame does not show through the new drawing.
     */
    private static Bitmap renderBitmap(Context context) {
        // 复用Bitmap和Canvas，避免重复创建
        if (widgetBitmap == null) {
            // 使用contentWidth和contentHeight，加上外框边距
            widgetBitmap = Bitmap.createBitmap(contentWidth + padding * 2, contentHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }
        // The canvas is bound to widgetBitmap, so the two must be created and cleared together.
        // recycleBitmaps nulls both for that reason.
        if (canvas == null) {
            // A new canvas is made only when missing, so after the first build every draw goes to
            // the same canvas and its transform must be left as found.
            canvas = new Canvas(widgetBitmap);
        }
        // 清空画布
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        // drawWidget writes into the static canvas, which is bound to this same bitmap.
        drawWidget(context);
        return widgetBitmap;
    }

    /**
     * Layers go down in order: background, font layer, time, AM/PM, weekday, date, then weather
     * icon and temperature or a status message, and battery last, each over the earlier ones.
     * Every y passed to drawText is a text baseline.
     */
    private static void drawWidget(Context context) {
        Locale currentLocale = Locale.getDefault();
        String country = currentLocale.getCountry();
        //Bitmap是Android系统的一种图像处理的类,用来存放图像信息，使用Bitmap可以得到图像的相关信息。
        //bgBitmap 为 widget_bg_2 背景图的一个实例
        //获取当前包下面的资源图片
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both images are decoded from resources on every draw.
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);
        Bitmap fontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget2_font);
        //Matrix,是一个3×3的矩阵，用来对图像进行缩放，位移，旋转，错切等变形。
        Matrix matrixBg = new Matrix();
        // A 1 by 1 scale leaves the size unchanged, so the bitmap made from it keeps the decoded
        // width and height.
        matrixBg.postScale(1, 1);
        //Bitmap.createBitmap方法用于创建一个新的Bitmap对象，其中图像与参数列表中的一致。用于图像缩放处理
        bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrixBg, true);
        // All positions below are percentages of the background image's own size, not of the
        // content area. The background is centred inside the content box plus padding. If the
        // image is larger than the box, the start offset goes negative.
        int mBitmapWidth = bgBitmap.getWidth();
        int mBitmapHeight = bgBitmap.getHeight();
        // 计算内容实际绘制起始偏移，确保内容正确显示
        int contentStartX = padding + (contentWidth - mBitmapWidth) / 2;
        int contentStartY = padding + (contentHeight - mBitmapHeight) / 2;
        // 计算中心点
        int centerX = contentWidth / 2 + padding;
        int centerY = contentHeight / 2 + padding;
        // 绘制背景图
        canvas.drawBitmap(bgBitmap, contentStartX, contentStartY, paint);
        //显示图层与横轴的距离，按照总比例来
        int fontX = (int) (mBitmapWidth * (float) 20 / 100);
        // Places widget2_font at 20% across and 85% down the background, the same spot
        // drawBatteryIcon later uses. The battery image is drawn over it afterwards.
        int fontY = (int) (mBitmapHeight * (float) 85 / 100);
        // 绘制 widget2_font 图层
        canvas.drawBitmap(fontBitmap, contentStartX + fontX, contentStartY + fontY, paint);
        // 获取实时日期
        String amPm = ClockInfo.getInstance().getAmPm();
        // All clock strings come from the last ClockInfo update made in updateFormats.
        String hour = ClockInfo.getInstance().getHour();
        String minute = ClockInfo.getInstance().getMinute();
        String month = ClockInfo.getInstance().getMonth();
        String day = ClockInfo.getInstance().getDay();
        String year = ClockInfo.getInstance().getYear();
        String weekday = ClockInfo.getInstance().getWeekday();
        Rect bounds = new Rect();
        // The time is drawn only when both hour and minute are present, joined as hour:minute, for
        // example "09:05".
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
            // hour now holds the joined time, which is what gets measured and drawn.
            hour = hour + ":" + minute;
            int timeX = (int) (mBitmapWidth * (float) 10 / 100);
            // The time starts 10% across with its baseline at 77% of the background height.
            int timeY = (int) (mBitmapHeight * (float) 77 / 100);
            paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.hour_font_type_2)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.hour_font_color_2));
            paint.getTextBounds(hour, 0, hour.length(), bounds);
            canvas.drawText(hour, contentStartX + timeX, contentStartY + timeY, paint);
        }
        // 12小时制时显示上下午标识
        if (use12HourClock && !TextUtils.isEmpty(amPm)) {
            // The AM/PM marker appears only in 12-hour mode and is upper-cased before drawing.
            String amPmText = amPm.toUpperCase();
            int amPmX = (int) (mBitmapWidth * (float) 13 / 100);
            // At 53% down, the marker sits above the time's 77% baseline, 13% across.
            int amPmY = (int) (mBitmapHeight * (float) 53 / 100);
            paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.pm_font_type_2)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.pm_font_color_2));
            paint.getTextBounds(amPmText, 0, amPmText.length(), bounds);
            canvas.drawText(amPmText, contentStartX + amPmX, contentStartY + amPmY, paint);
        }
        //星期
        if (!TextUtils.isEmpty(weekday)) {
            int weekdayX = (int) (mBitmapWidth * (float) 55 / 100);
            // The weekday starts 55% across with its baseline at 80% down.
            int weekdayY = (int) (mBitmapHeight * (float) 80 / 100);
            paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.week_font_type_2)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.week_font_color_2));
            paint.getTextBounds(weekday, 0, weekday.length(), bounds);
            canvas.drawText(weekday, contentStartX + weekdayX, contentStartY + weekdayY, paint);
        }
        if (!TextUtils.isEmpty(month) && !TextUtils.isEmpty(year) && !TextUtils.isEmpty(day)) {
            int dateX = (int) (mBitmapWidth * (float) 75 / 100);
            // With centre alignment, 75% across is the middle of the date text, and the point at
            // 35% down is where the rotation pivots.
            int dateY = (int) (mBitmapHeight * (float) 35 / 100);
            // 非中文系统，加上空格 例如：MAY 01 2016
            String dateText = month + " " + day + " " + year;
            // The CN branch swaps in a fresh Paint. As a result, the date is drawn with the
            // default typeface, and the typeface left over from the weekday text is dropped.
            if (country.equals("CN")) {
                // 中文日期格式
                dateText = month + day + year;
                // With the CN formats the parts join without spaces, giving text shaped like
                // 05月01日2016年.
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            } else {
                // 英文日期格式，使用字体加载器
                paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.date_font_type_2)));
            }

            // 后续共用的绘制设置
            paint.setTextAlign(Paint.Align.CENTER);
            // These settings and the centre alignment above apply to whichever Paint the branch
            // left, so the fresh CN Paint still gets the date size and colour.
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.date_font_color_2));
            paint.getTextBounds(dateText, 0, dateText.length(), bounds);
            // 旋转45度
            {
                // Rotates 45 degrees clockwise around the text's anchor point. Because the paint
                // is centre-aligned, the date pivots about its own middle.
                drawRotatedText(canvas, dateText, contentStartX + dateX, contentStartY + dateY, paint, 45);
            }
        }
        // 具体的加载天气相关信息
        CurrentWeather cw = WeatherManager.getInstance(context).getCurrentWeather();
        // Whether WeatherManager has cached weather decides between icon plus temperature and a
        // status message.
        if (cw != null) {
            // The icon resource comes from both the condition text and the numeric weather id.
            int iconRes = WeatherIconMapper.getIconRes(cw.weather.currentCondition.getCondition(), cw.weather.currentCondition.getWeatherId());
            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
            int iconWidth = iconBitmap.getWidth();
            int iconHeight = iconBitmap.getHeight();
            Matrix matrix3 = new Matrix();
            // Halves the weather icon in each direction; a 200x200 icon is drawn at 100x100.
            matrix3.postScale(0.5f, 0.5f);
            // The scaled copy is filtered, which smooths the halved icon.
            iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconWidth, iconHeight, matrix3, true);


            // The icon's top-left corner goes 35% across and 28% down the background.
            canvas.drawBitmap(iconBitmap, contentStartX + (int) (mBitmapWidth * (float) 35 / 100), contentStartY + (int) (mBitmapHeight * (float) 28 / 100), paint);
            // The cached reading is cast to int before formatting below, so 21.7 is formatted from
            // 21.
            String unit = SettingsHelper.getTempUnit(context.getContentResolver());
            SettingsHelper.getWeatherLocation(context.getContentResolver());
            // The unit setting is compared with "C" to pick the conversion, and is then appended
            // as the label. For example, a reading of 21 with unit "C" yields "21°C" once
            // formatted.
            String temperature = SettingsHelper.formatTemperature((int) cw.weather.temperature.getTemp(), unit.equals(celsiusSymbol)) + "°" + unit;
            int temperatureX = (int) (mBitmapWidth * (float) 55 / 100);
            int temperatureY = (int) (mBitmapHeight * (float) 65 / 100);
            // The text always contains the degree sign, so this check always passes once cw is
            // present.
            if (!TextUtils.isEmpty(temperature)) {
                paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.temp_font_type_2)));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size_2));
                paint.setColor(context.getResources().getColor(R.color.temp_font_color_2));
                paint.getTextBounds(temperature, 0, temperature.length(), bounds);
                canvas.drawText(temperature, contentStartX + temperatureX, contentStartY + temperatureY, paint);
            }
        } else {
            int messageX = (int) (mBitmapWidth * (float) 40 / 100);
            // The message is centred on 40% across, with its baseline at 35% down.
            int messageY = (int) (mBitmapHeight * (float) 35 / 100);
            String message = "";
            paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.loading_font_type_2)));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.loading_font_color_2));
            // FAILED and UNKOWN both show the no-data text. SUCESSED with no cached weather leaves
            // the string empty, so nothing visible is drawn.
            if ((loadState == LoadState.FAILED) || (loadState == LoadState.UNKOWN)) {
                // No data
                message = context.getResources().getString(R.string.weather_no_data_1);
            } else if (loadState == LoadState.LOADDING) {
                // Loading
                message = context.getResources().getString(R.string.text_loading);
            } else if (loadState == LoadState.NOPROVIDER) {
                // no location provider
                message = context.getResources().getString(R.string.weather_no_location);
            }
            paint.getTextBounds(message, 0, message.length(), bounds);
            canvas.drawText(message, contentStartX + messageX, contentStartY + messageY, paint);
        }
        drawBatteryIcon(context);
    }


    /**
     * Draws onto the static canvas, so renderBitmap must have run first in this process. It
     * decodes the background again only to get the same offsets that drawWidget uses.
     */
    public static void drawBatteryIcon(Context context) {
        //Bitmap是Android系统的一种图像处理的类,用来存放图像信息，使用Bitmap可以得到图像的相关信息。
        //bgBitmap 为 widget_bg_2 背景图的一个实例
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);
        //Matrix,是一个3×3的矩阵，用来对图像进行缩放，位移，旋转，错切等变形。
        Matrix matrixBg = new Matrix();
        // Same identity scale as in drawWidget, so the background keeps its decoded size and the
        // offsets come out identical.
        matrixBg.postScale(1, 1);
        //Bitmap.createBitmap方法用于创建一个新的Bitmap对象，其中图像与参数列表中的一致。用于图像缩放处理
        bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrixBg, true);
        //获取当前包下面的资源图片
        int baterry_list2_low_10 = R.drawable.baterry2_10;
        // All ten battery images are decoded and copied on every call, though only the image for
        // the current band is drawn.
        int baterry_list2_low_20 = R.drawable.baterry2_20;
        int baterry_list2_low_30 = R.drawable.baterry2_30;
        int baterry_list2_low_40 = R.drawable.baterry2_40;
        int baterry_list2_low_50 = R.drawable.baterry2_50;
        int baterry_list2_low_60 = R.drawable.baterry2_60;
        int baterry_list2_low_70 = R.drawable.baterry2_70;
        int baterry_list2_low_80 = R.drawable.baterry2_80;
        int baterry_list2_low_90 = R.drawable.baterry2_90;
        int baterry_list2_low_100 = R.drawable.baterry2_100;
        //获取图像
        Bitmap battery2_bgbitmap_low_10 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_10);
        Bitmap battery2_bgbitmap_low_20 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_20);
        Bitmap battery2_bgbitmap_low_30 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_30);
        Bitmap battery2_bgbitmap_low_40 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_40);
        Bitmap battery2_bgbitmap_low_50 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_50);
        Bitmap battery2_bgbitmap_low_60 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_60);
        Bitmap battery2_bgbitmap_low_70 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_70);
        Bitmap battery2_bgbitmap_low_80 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_80);
        Bitmap battery2_bgbitmap_low_90 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_90);
        Bitmap battery2_bgbitmap_low_100 = BitmapFactory.decodeResource(context.getResources(), baterry_list2_low_100);
        //按缩放矩阵重建图像
        battery2_bgbitmap_low_10 = Bitmap.createBitmap(battery2_bgbitmap_low_10, 0, 0, battery2_bgbitmap_low_10.getWidth(), battery2_bgbitmap_low_10.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_20 = Bitmap.createBitmap(battery2_bgbitmap_low_20, 0, 0, battery2_bgbitmap_low_20.getWidth(), battery2_bgbitmap_low_20.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_30 = Bitmap.createBitmap(battery2_bgbitmap_low_30, 0, 0, battery2_bgbitmap_low_30.getWidth(), battery2_bgbitmap_low_30.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_40 = Bitmap.createBitmap(battery2_bgbitmap_low_40, 0, 0, battery2_bgbitmap_low_40.getWidth(), battery2_bgbitmap_low_40.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_50 = Bitmap.createBitmap(battery2_bgbitmap_low_50, 0, 0, battery2_bgbitmap_low_50.getWidth(), battery2_bgbitmap_low_50.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_60 = Bitmap.createBitmap(battery2_bgbitmap_low_60, 0, 0, battery2_bgbitmap_low_60.getWidth(), battery2_bgbitmap_low_60.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_70 = Bitmap.createBitmap(battery2_bgbitmap_low_70, 0, 0, battery2_bgbitmap_low_70.getWidth(), battery2_bgbitmap_low_70.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_80 = Bitmap.createBitmap(battery2_bgbitmap_low_80, 0, 0, battery2_bgbitmap_low_80.getWidth(), battery2_bgbitmap_low_80.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_90 = Bitmap.createBitmap(battery2_bgbitmap_low_90, 0, 0, battery2_bgbitmap_low_90.getWidth(), battery2_bgbitmap_low_90.getHeight(), matrixBg, true);
        battery2_bgbitmap_low_100 = Bitmap.createBitmap(battery2_bgbitmap_low_100, 0, 0, battery2_bgbitmap_low_100.getWidth(), battery2_bgbitmap_low_100.getHeight(), matrixBg, true);
        int mBitmapWidth = bgBitmap.getWidth();
        int mBitmapHeight = bgBitmap.getHeight();
        // 使用包含外边框位移的坐标，确保绘制到主图上
        int contentStartX = padding + (contentWidth - mBitmapWidth) / 2;
        // Same formula as drawWidget, so the battery lines up with the background drawn there.
        int contentStartY = padding + (contentHeight - mBitmapHeight) / 2;
        // Each 10% band picks one image: 10 or less, including negatives, uses the 10% image. 95
        // uses the 100% image. A level above 100 draws no battery at all.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //根据电量百分比选择对应的电池图标
        if (batteryLevel <= 10) {
            // x keeps its float value here while y is cast to int, so x can land between pixels.
            canvas.drawBitmap(battery2_bgbitmap_low_10, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        // Example: a level of 80 falls in the 70 to 80 band and draws baterry2_80, while 81 draws
        // baterry2_90. The bands do not overlap, so at most one image is drawn.
        if (batteryLevel > 10 && batteryLevel <= 20) {
            canvas.drawBitmap(battery2_bgbitmap_low_20, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        if (batteryLevel > 20 && batteryLevel <= 30) {
            canvas.drawBitmap(battery2_bgbitmap_low_30, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        if (batteryLevel > 30 && batteryLevel <= 40) {
            canvas.drawBitmap(battery2_bgbitmap_low_40, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        if (batteryLevel > 40 && batteryLevel <= 50) {
            canvas.drawBitmap(battery2_bgbitmap_low_50, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        if (batteryLevel > 50 && batteryLevel <= 60) {
            canvas.drawBitmap(battery2_bgbitmap_low_60, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        if (batteryLevel > 60 && batteryLevel <= 70) {
            canvas.drawBitmap(battery2_bgbitmap_low_70, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        if (batteryLevel > 70 && batteryLevel <= 80) {
            canvas.drawBitmap(battery2_bgbitmap_low_80, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        if (batteryLevel > 80 && batteryLevel <= 90) {
            canvas.drawBitmap(battery2_bgbitmap_low_90, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
        if (batteryLevel > 90 && batteryLevel <= 100) {
            canvas.drawBitmap(battery2_bgbitmap_low_100, contentStartX + (mBitmapWidth * (float) 20 / 100), contentStartY + (int) (mBitmapHeight * (float) 85 / 100), paint);
        }
    }

    //--------------------------------- 加载当前的天气情况

    public static void loadWeather(Context context) {
        // Marking LOADDING before building views is what stops recursion. createLocationViews can
        // reach updateFormats, which calls loadWeather again when forced. That inner call now sees
        // LOADDING and returns at once. It also makes the placeholder read as loading.
        if (loadState != LoadState.LOADDING) {
            loadState = LoadState.LOADDING;
            // This first push draws with LOADDING, so the loading text shows unless weather is
            // already cached.
            RemoteViews views = createLocationViews(context);
            updateAppWidget2(context, views);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored location is parsed the same way as in createLocationViews, so both agree
            // on whether a location is set.
            String locationSetting = SettingsHelper.getWeatherLocation(context.getContentResolver());
            String localName = WeatherLocationPreference.parseLocationId(locationSetting);
            // An empty parsed id means no location is stored, so the device location is used;
            // otherwise the stored id is queried directly.
            if (TextUtils.isEmpty(localName)) {
                String location = SettingsHelper.getLocationProvider(context);
                // With no stored location and no detected one, the state becomes NOPROVIDER and
                // the widget is redrawn to say so.
                if (location == null) {
                    loadState = LoadState.NOPROVIDER;
                    views = createLocationViews(context);
                    refreshViews(context);
                } else {
                // 获取天气配置的客户端
                    WeatherClient client = WeatherManager.getInstance(context).getClient();
                    // Without a client no lookup can start, so this branch ends in FAILED and a
                    // redraw.
                    if (client != null) {
                        try {
                            // The search runs through a callback. loadState stays LOADDING here
                            // until something else changes it, so any loadWeather call made
                            // meanwhile is ignored.
                            client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new LocationCallback(context));
                        } catch (LocationProviderNotFoundException | SecurityException e) {
                            // Both exception types end the same way, so the widget shows the
                            // no-data text.
                            loadState = LoadState.FAILED;
                            views = createLocationViews(context);
                            updateAppWidget2(context, views);
                        }
                    } else {
                        loadState = LoadState.FAILED;
                        views = createLocationViews(context);
                        updateAppWidget2(context, views);
                    }
                }
            } else {
                // Within this class, loadState stays LOADDING after this call unless the client is
                // missing; otherwise it moves on only through setLoadState.
                fetchWeatherByQuery(context, localName);
            }
        }
    }

    /**
     * Requests current conditions and a 3-day forecast with the same request, each answered by its
     * own callback. The config is rewritten and pushed to the client before every fetch.
     */
    private static void fetchWeatherByQuery(Context context, String query) {
        // 获取天气配置信息
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        // This check comes before any config change, so a missing client leaves the config
        // untouched.
        if (client == null) {
            loadState = LoadState.FAILED;
            updateAppWidget2(context, createLocationViews(context));
            return;
        }
        // The config object from WeatherManager is changed in place and then handed back to the
        // client with updateWeatherConfig.
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        // API密钥
        config.ApiKey = "YOUR_WEATHER_API_KEY";
        prefs.getString(context.getString(R.string.pref_key_temp_unit), fahrenheitSymbol);
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        client.updateWeatherConfig(config);
        WeatherRequest request = new WeatherRequest(query);
        client.getCurrentCondition(request, new CurrentWeatherCallback(context));
        // The forecast request is sent right after the current-conditions one, without waiting for
        // its result.
        client.getForecastWeather(request, new ForecastCallback(context));

    }

    /**
     * Pushes the views to every instance of this provider at once, addressed by component rather
     * than by widget id.
     */
    private static void updateAppWidget2(Context context, RemoteViews views) {
        // Only widgets bound to AlternateWidgetProvider are addressed; other providers' widgets
        // are left alone.
        ComponentName componentName = new ComponentName(context, AlternateWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    private static PendingIntent createClickIntent(Context context) {
        // Request code 0 and no flags; the intent names only WeatherActivity and carries no
        // extras.
        return PendingIntent.getActivity(context, 0, new Intent(context, WeatherActivity.class), 0);
    }


    /**
     * Rotates the canvas around (x, y), draws, then rotates back by the same angle. This keeps the
     * shared canvas unrotated for later drawing. An angle of 0 skips both rotations.
     */
    static void drawRotatedText(Canvas canvas, String text, float x, float y,
                                Paint paint, float angle) {
        if (angle != 0) canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y, paint);
        // Undoing with the negative angle, rather than a save and restore, reverses only the
        // rotation; other canvas state is untouched.
        if (angle != 0) canvas.rotate(-angle, x, y);
    }
}

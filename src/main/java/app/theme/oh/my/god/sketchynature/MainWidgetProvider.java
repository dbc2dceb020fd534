/*
 * Draws a home-screen widget as one bitmap (background, logo, clock, date, weather and a battery
 * overlay) and pushes it through RemoteViews to every instance of the provider. Each redraw runs
 * buildViews(), which checks whether the weather location changed, then buildLayout(), which sets
 * the ClockInfo formats, may start a weather load, renders into the shared bitmap and attaches the
 * tap intents. A weather load either uses the stored location or searches by device location, then
 * issues asynchronous requests whose callbacks deliver the results. All state is static and
 * shared: the bitmap and canvas, loadState, lastLocation, batteryLevel and the 12-hour flag.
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
import android.graphics.Paint.Align;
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

public class MainWidgetProvider extends AppWidgetProvider{
    /**
     * Shared by every widget instance and every rebuild; buildLayout() attaches it to the clock
     * area only when it is non-null.
     */
    private static PendingIntent clockIntent;
    private static boolean intentInitialized = false;
	/**
	 * Both base sides are 540 when the screen is wider than 1000 px and 450 otherwise, so
	 * aspectRatio is always 1. These values are computed once, when the class loads. Example: a
	 * 1440 px screen gives scale 0.5 and widgetWidth min(720, 540) = 540. A 720 px screen gives
	 * scale about 0.417 and widgetWidth min(300, 450) = 300.
	 */
	private static final float baseWidth=DisplayUtil.getScreenWidth()>1000?540:450;
  	private static final float baseHeight=DisplayUtil.getScreenWidth()<=1000?450:540;
	private static final float aspectRatio=baseHeight/baseWidth;
	private static final float scale=baseWidth/1080;
    private static final int widgetWidth=Math.min((int) (DisplayUtil.getScreenWidth()*scale),(int)baseWidth);
    /**
     * Because aspectRatio is 1, the height equals the width, for example 540 by 540 before padding
     * is added.
     */
    private static final int widgetHeight=(int) (widgetWidth*aspectRatio);
    /**
     * Padding is added on every side, so the bitmap is widgetWidth + 2 * padding wide.
     */
    private static final int padding=DisplayUtil.dpToPx(8);
    /**
     * Only buildViews() writes this, copying the parsed location whenever it differs; comparing
     * against it is how a location change is detected between redraws.
     */
    private static String lastLocation="";
    /**
     * Written by configureFormats() from the system 24-hour setting on every layout build, before
     * drawContent() reads it, so it always matches the current build.
     */
    private static boolean is12HourFormat=false;
    private static String[] dayNames = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
    /**
     * Compared with the stored temperature unit in drawContent(); a match makes
     * formatTemperature() treat the value as Celsius.
     */
    private static String  celsiusUnit="C";
    private static String  fahrenheitUnit="F";
    /**
     * This defaults to 0, which shows the lowest battery image until a level arrives.
     */
    public static int batteryLevel;
    /**
     * When no weather is cached, these states choose the text shown in the weather area.
     */
    public enum LoadState{
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER,
    }
    /**
     * Shared across all redraws and weather loads: loadWeather() sets LOADDING, this class sets
     * FAILED or NOPROVIDER on errors, and setLoadState() lets other code change it. It affects
     * drawing only while no weather is cached, and it gates the first automatic load through the
     * UNKOWN check.
     */
    private static LoadState loadState=LoadState.UNKOWN;
    /**
     * This returns the new state so callers can use it directly.
     */
    public static LoadState setLoadState(LoadState state){
        // No redraw happens here; the new state appears on the next build.
        loadState=state;
        return loadState;
    }
    /**
     * One bitmap backs every widget instance and every redraw. Its size comes only from static
     * fields, so it never needs resizing; it is freed in onDisabled().
     */
    private static Bitmap widgetBitmap;
    /**
     * Bound to widgetBitmap; drawContent() and drawBattery() draw only through this shared canvas.
     */
    private static Canvas canvas;
    /**
     * Lets other code push views it built, for example the result of createViews().
     */
    public static void pushViews(Context context,RemoteViews views){
        pushWidgetUpdate(context,views);
    }

	/**
	 * This skips the LOADDING guard and leaves loadState unchanged.
	 */
	public static void loadWeatherFor(Context context, String location) {
		requestWeather(context,location);
	}
    /**
     * Builds views without pushing them. The build can still start a weather load through
     * configureFormats(), and that load pushes its own intermediate views first.
     */
    public static RemoteViews createViews(Context context){
        return buildViews(context);
    }
    /**
     * Periodic updates are delegated to the service instead of drawing here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 每当 update
        // 周期执行的时候，更新 widget 显示的内容
        WidgetUpdateService.sendRefresh(context);
    }


    /**
     * A resize changes nothing drawn, because the bitmap size depends only on the screen width
     * read when the class loads.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // 当 widget 大小改变的时候
    }
    /**
     * Removing a single widget needs no cleanup; the shared bitmap and scheduler are kept until
     * the last one is removed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // 当删除 widget 的时候
    }
    /**
     * The first widget starts the update service and the scheduler.
     */
    @Override
    public void onEnabled(Context context) {
        // 每次桌面的第一个 Widget 被创建时调用
		WidgetUpdateService.start(context);
        WidgetScheduler.schedule(context);
    }
    /**
     * Removing the last widget frees the shared bitmap and stops the scheduler.
     */
    @Override
    public void onDisabled(Context context) {
        // 每次桌面 Widget 全部被删除时调用
        releaseBitmaps();
        WidgetScheduler.cancel(context);
    }




	/**
	 * The weather reload flag is passed straight through, bypassing the location-change check in
	 * buildViews().
	 */
	public static void refreshBattery(Context context,boolean isReLoadWeather, int level) {
        // The level is stored before the build, so this redraw already shows the new battery
        // image.
        batteryLevel=level;
		RemoteViews views=buildLayout(context,isReLoadWeather);
		pushWidgetUpdate(context, views);
	}
    /**
     * This stores the level and redraws; weather reloads only if the location changed.
     */
    public static void setBatteryLevel( Context context, int intLevel) {
        // Stored first so the redraw draws the matching battery bucket; for example, 57 selects
        // the 60 image.
        batteryLevel=intLevel;
        RemoteViews views=buildViews(context);
        pushWidgetUpdate(context, views);
    }
    /**
     * Redraws with the current battery level and cached weather; a weather load starts only on a
     * location change or when no load has been tried yet.
     */
    public static void refreshWidget(Context context){
        RemoteViews views=buildViews(context);
        pushWidgetUpdate(context, views);
    }
    /**
     * Both fields are cleared together, so renderBitmap() recreates them as a pair.
     */
    private static void releaseBitmaps() {
        // Recycling frees the pixel memory before the reference is dropped; the isRecycled() check
        // avoids recycling twice.
        if(widgetBitmap!=null && !widgetBitmap.isRecycled()){
            widgetBitmap.recycle();
            widgetBitmap=null;
        }
        if(canvas!=null){
            canvas=null;
        }
    }
    /**
     * Formats are configured before rendering, because the drawing reads the ClockInfo values they
     * produce.
     */
    private static RemoteViews buildLayout(Context context,boolean isReLoadWeather) {
        // A new RemoteViews is built on every update and receives the full bitmap, so nothing set
        // on an earlier push is carried over.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        configureFormats(context, isReLoadWeather);
        Bitmap bitmap=renderBitmap(context);
        // The same bitmap object is passed on every update; its pixels were just redrawn by
        // renderBitmap().
        views.setImageViewBitmap(R.id.widget,bitmap);
        // The clock intent is built only once per process. If the factory returns null, the flag
        // is still set, so the clock area stays unclickable until the process restarts.
        if(!intentInitialized){
            clockIntent = IntentFactory.createClockIntent(context);
            intentInitialized = true;
        }
        if(clockIntent!=null){
            views.setOnClickPendingIntent(R.id.widget_clock, clockIntent);
        }
        // Tapping the weather area opens WeatherActivity. Unlike the clock intent, this intent is
        // rebuilt on every layout.
        views.setOnClickPendingIntent(R.id.widget_weather, createClickIntent(context));
        return views;
    }
    /**
     * This decides whether the location changed and builds the full layout accordingly.
     */
    private static RemoteViews buildViews(Context context){
        RemoteViews views;
        // An empty parsed location means a weather load will fall back to searching by device
        // location.
        String weatherLocation=WeatherLocationPreference.parseLocationId(SettingsHelper.getWeatherLocation(context.getContentResolver()));
        // A reload is forced whenever the parsed location differs from the last one seen,
        // including a switch to or from empty. lastLocation starts as "", so the first non-empty
        // preference triggers a load. When both are empty, nothing is reloaded.
        if((!TextUtils.isEmpty(weatherLocation)||!TextUtils.isEmpty(lastLocation))&&!lastLocation.equals(weatherLocation)){
            // Updated before the build, so the nested buildViews() inside loadWeather() sees no
            // change and does not force a second reload.
            lastLocation=weatherLocation;
            // Passing true forces configureFormats() to start a weather load for the new location.
            views=buildLayout(context,true);
        }else {
            views=buildLayout(context,false);
        }
        return views;
    }

    /**
     * isReLoad is boxed, but every caller passes a primitive boolean, so it is never null when it
     * is unboxed in the reload check.
     */
    private static void configureFormats(Context context,Boolean isReLoad){	

        // This flag also decides whether the AM/PM line is drawn in drawContent().
        if (DateFormat.is24HourFormat(context)) {
            ClockInfo.getInstance().setTimeFormat("HH","mm");
            is12HourFormat=false;
        } else {
            // Set format to 12 hours
            ClockInfo.getInstance().setTimeFormat("hh","mm");
            is12HourFormat=true;
        }
        // CN locales get the Chinese month and day pattern with full weekday names; all other
        // locales get abbreviated month and weekday names.
        if (Locale.getDefault().getCountry().equals("CN")) {
            ClockInfo.getInstance().setDateFormat("MM月", "dd日", "yyyy");
            ClockInfo.getInstance().setWeekdayFormat("EEEE",Locale.getDefault());
        } else {
            ClockInfo.getInstance().setDateFormat("MMM", "dd", "yyyy");
            ClockInfo.getInstance().setWeekdayFormat("EEE",Locale.getDefault());
        }
        ClockInfo.getInstance().update(context);
        // This reads as (no cached weather AND state UNKOWN) OR isReLoad. A forced reload ignores
        // the state. Otherwise a load starts only while nothing was ever tried, so after FAILED or
        // NOPROVIDER there is no retry until the location changes or refreshBattery() forces one.
        if((WeatherManager.getInstance(context).getCurrentWeather()==null)&&loadState==LoadState.UNKOWN||isReLoad){
            // loadWeather() pushes its own frame first. The views this build returns are pushed by
            // the caller afterwards and show whatever state loadWeather() left behind.
            loadWeather(context);
        }
    }

    private static Bitmap renderBitmap(Context context) {
        // The bitmap and canvas are reused across updates and created together, so the canvas
        // always draws into the current bitmap. releaseBitmaps() clears both, and the next render
        // recreates them.
        if(widgetBitmap==null){
            // The bitmap is widgetWidth + 2 * padding wide and widgetHeight + 2 * padding high, so
            // a 540 px widget gets a 540 + 2p square. ARGB_8888 keeps the margins transparent.
            widgetBitmap=Bitmap.createBitmap(widgetWidth+(padding*2),widgetHeight+(padding*2), Bitmap.Config.ARGB_8888);
        }
        if(canvas==null){
            canvas = new Canvas(widgetBitmap);
        }
        // The reused bitmap still holds the previous frame, so it is cleared to transparent before
        // drawing.
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawContent(context);
        return widgetBitmap;
    }
    /**
     * Draws everything except the battery into the shared canvas, then calls drawBattery() last so
     * the battery overlay sits on top.
     */
    private static void drawContent(Context context) {
        String country = Locale.getDefault().getCountry();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background and logo are decoded on every redraw. The background's size, not the
        // widget size, drives every offset below.
        Bitmap bg=BitmapFactory.decodeResource(context.getResources(),R.drawable.widget_bg_1);
        Bitmap logo=BitmapFactory.decodeResource(context.getResources(),R.drawable.widget1_font);
        Matrix matrix = new Matrix();
        // A 1 by 1 scale keeps resizeBitmap the same size as bg, so bitmap_w and bitmap_h are the
        // decoded background dimensions.
        matrix.postScale(1, 1);
        Bitmap resizeBitmap = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), matrix, true);
        int bitmap_w=resizeBitmap.getWidth();
        int bitmap_h=resizeBitmap.getHeight();
        // The background is centred in the widget area and then shifted by the padding. Example:
        // widgetWidth 540 with a 500 px background gives x = padding + 20.
        int bitmap_x=padding+((widgetWidth-bitmap_w)/2);
        int bitmap_y=padding+((widgetHeight-bitmap_h)/2);
        int widget_center_x=widgetWidth/2+padding;
        int widget_center_y=widgetHeight/2+padding;
        canvas.drawBitmap(resizeBitmap,bitmap_x,bitmap_y,paint);
        // Vertical positions are percentages of the background height. With a 400 px background,
        // 66% places the logo 264 px below its top.
        canvas.drawBitmap(logo,bitmap_x+(bitmap_w-logo.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
        String amPm = ClockInfo.getInstance().getAmPm();
        String hour = ClockInfo.getInstance().getHour();
        String minute = ClockInfo.getInstance().getMinute();
        // hour, minute and amPm are read before refresh(); the date fields are read after it.
        ClockInfo.getInstance().refresh();
        String date = ClockInfo.getInstance().getMonthDay();
        String year = ClockInfo.getInstance().getYear();

        String weekDay = ClockInfo.getInstance().getWeekday();
        String text="";
        Rect bounds = new Rect();
        // The time is drawn only when both parts are non-empty, with its baseline at 37% of the
        // background height.
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute) ) {
            text=hour+":"+minute;
            paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.hour_font_type)));
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size));
            paint.setColor(context.getResources().getColor(R.color.hour_font_color));
            paint.getTextBounds(text, 0, text.length(), bounds);
            // With Align.CENTER, this x marks the text's centre. For a 500 px background and
            // 12:30, which has 5 characters, it is bitmap_x + (500 - 5) / 2 = bitmap_x + 247.
            int text_x=bitmap_x+((bitmap_w-text.length())/2);
            canvas.drawText(text,text_x,bitmap_y+(int)((bitmap_h*37)/100),paint);
        }
        // In 12-hour mode the upper-cased AM/PM sits at 20%, above the time at 37%.
        if(is12HourFormat){
            if(!TextUtils.isEmpty(amPm) ) {
                text=amPm.toUpperCase();
                paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.pm_font_type)));
                paint.setTextAlign(Align.CENTER);
                paint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size));
                paint.setColor(context.getResources().getColor(R.color.pm_font_color));
                paint.getTextBounds(text, 0, text.length(), bounds);
                int text_x=bitmap_x+((bitmap_w-text.length())/2);
                canvas.drawText(text,text_x,bitmap_y+(int)((bitmap_h*20)/100),paint);
            }
        }
        if (!TextUtils.isEmpty(year) && 
			!TextUtils.isEmpty(date) && !TextUtils.isEmpty(weekDay) ) {
            // For CN, the paint is replaced with a fresh one, so the date uses the default
            // typeface. No space is added before the year because the month and day already end in
            // 月 and 日.
            if(country.equals("CN")){
                text=weekDay+" "+date+year;
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }else{
                text=weekDay+" "+date+" "+year;
                paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.date_font_type)));
            }
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size));
			paint.setColor(context.getResources().getColor(R.color.date_font_color));
			paint.getTextBounds(text, 0, text.length(), bounds);
            int text_x=bitmap_x+((bitmap_w-text.length())/2);
            // The date baseline is at 50%, between the time and the weather row.
            canvas.drawText(text,text_x,bitmap_y+(int)((bitmap_h*50)/100),paint);
		}
        // Cached weather takes priority over loadState: whenever WeatherManager holds a current
        // weather, the icon and temperature are drawn whatever the state.
        CurrentWeather currentWeather= WeatherManager.getInstance(context).getCurrentWeather();
        if(currentWeather!=null){
            // The icon resource is chosen from the condition text and the weather id together.
            int resId=WeatherIconMapper.getIconRes(currentWeather.weather.currentCondition.getCondition(),currentWeather.weather.currentCondition.getWeatherId());
            Bitmap currentWeatherIcon= BitmapFactory.decodeResource(context.getResources(),resId);
            int icon_w=currentWeatherIcon.getWidth();
            int icon_h=currentWeatherIcon.getHeight();
            Matrix matrix_1 = new Matrix();
            // Weather icons are drawn at 40% of their size, so a 200 px icon becomes 80 px.
            matrix_1.postScale(0.4f, 0.4f);
            Bitmap resizeBitmap_1 = Bitmap.createBitmap(currentWeatherIcon, 0, 0, icon_w, icon_h, matrix_1, true);
            // The scaled icon's top-left corner sits at 27% of the width and 55% of the height;
            // with a 500 by 400 background, that is bitmap_x + 135 and bitmap_y + 220.
            canvas.drawBitmap(resizeBitmap_1,bitmap_x+(int)((bitmap_w*27)/100),bitmap_y+(int)((bitmap_h*55)/100),paint);

            // The unit is read from settings on each redraw, so a unit change appears on the next
            // redraw without a new request.
            String unit = SettingsHelper.getTempUnit(context.getContentResolver());
            SettingsHelper.getWeatherLocation(context.getContentResolver());
            // The temperature is truncated to an int before formatting. The unit string decides
            // the Celsius flag and is appended after the degree sign.
            text  = SettingsHelper.formatTemperature(((int) currentWeather.weather.temperature.getTemp()),unit.equals(celsiusUnit)) + "°" + unit;
            if (!TextUtils.isEmpty(text)) {
                paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.temp_font_type)));
                paint.setTextAlign(Align.LEFT);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size));
                paint.setColor(context.getResources().getColor(R.color.temp_font_color));
                paint.getTextBounds(text, 0, text.length(), bounds);
                // Left-aligned text starts at the horizontal middle, to the right of the icon,
                // with its baseline at 65%; the unit F gives text ending in °F.
                canvas.drawText(text,bitmap_x+(int)((bitmap_w*50)/100),bitmap_y+(int)((bitmap_h*65)/100),paint);
            }
        }else{
            String message="";
            paint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.loading_font_type)));
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size));
            paint.setColor(context.getResources().getColor(R.color.loading_font_color));
            // With no weather cached, the message follows the load state. SUCESSED matches no
            // branch, so an empty string is drawn.
            if(loadState==LoadState.FAILED||loadState==LoadState.UNKOWN){
				message=context.getResources().getString(R.string.weather_no_data_1);
			}else if(loadState==LoadState.LOADDING){
				message=context.getResources().getString(R.string.text_loading);
			}else if(loadState==LoadState.NOPROVIDER){
				message=context.getResources().getString(R.string.weather_no_location);
			}
            paint.getTextBounds(message, 0, message.length(), bounds);
            int text_x=bitmap_x+((bitmap_w-message.length())/2);
            // The message is centred, with its baseline at 58%, in the area the weather row would
            // use.
            canvas.drawText(message,text_x,bitmap_y+(int)((bitmap_h*58)/100),paint);
        }
        drawBattery(context);
    }


    /**
     * Draws onto the shared canvas, so renderBitmap() must already have created it. It repeats
     * drawContent()'s geometry so the overlay lines up with the logo.
     */
    public static void drawBattery(Context context){
		    // Only the background's size is used here, to recompute the same offsets that
		    // drawContent() uses.
		    Bitmap bg=BitmapFactory.decodeResource(context.getResources(),R.drawable.widget_bg_1);
        	Bitmap battery_10=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_10);
            Bitmap battery_20=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_20);
            Bitmap battery_30=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_30);
            Bitmap battery_40=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_40);
            Bitmap battery_50=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_50);
            Bitmap battery_60=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_60);
            Bitmap battery_70=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_70);
            Bitmap battery_80=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_80);
            Bitmap battery_90=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_90);
			Bitmap battery_100=BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_100);
        
		    Matrix matrix = new Matrix();
        	// With an identity scale, every copy below keeps its decoded size.
        	matrix.postScale(1, 1);
        	Bitmap resizeBitmap = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), matrix, true);
			
			Bitmap resizeBitmap_10 = Bitmap.createBitmap(battery_10, 0, 0, battery_10.getWidth(), battery_10.getHeight(), matrix, true);
			Bitmap resizeBitmap_20 = Bitmap.createBitmap(battery_20, 0, 0, battery_20.getWidth(), battery_20.getHeight(), matrix, true);
        	Bitmap resizeBitmap_30 = Bitmap.createBitmap(battery_30, 0, 0, battery_30.getWidth(), battery_30.getHeight(), matrix, true);
            Bitmap resizeBitmap_40 = Bitmap.createBitmap(battery_40, 0, 0, battery_40.getWidth(), battery_40.getHeight(), matrix, true);
            Bitmap resizeBitmap_50 = Bitmap.createBitmap(battery_50, 0, 0, battery_50.getWidth(), battery_50.getHeight(), matrix, true);
            Bitmap resizeBitmap_60 = Bitmap.createBitmap(battery_60, 0, 0, battery_60.getWidth(), battery_60.getHeight(), matrix, true);
            Bitmap resizeBitmap_70 = Bitmap.createBitmap(battery_70, 0, 0, battery_70.getWidth(), battery_70.getHeight(), matrix, true);
            Bitmap resizeBitmap_80 = Bitmap.createBitmap(battery_80, 0, 0, battery_80.getWidth(), battery_80.getHeight(), matrix, true);
            Bitmap resizeBitmap_90 = Bitmap.createBitmap(battery_90, 0, 0, battery_90.getWidth(), battery_90.getHeight(), matrix, true);
			Bitmap resizeBitmap_100 = Bitmap.createBitmap(battery_100, 0, 0, battery_100.getWidth(), battery_100.getHeight(), matrix, true);
        
			
			
        	int bitmap_w=resizeBitmap.getWidth();
        	int bitmap_h=resizeBitmap.getHeight();
        	// Uses the same formula as drawContent(), so with the same background both methods
        	// place items identically.
        	int bitmap_x=padding+((widgetWidth-bitmap_w)/2);
			int bitmap_y=padding+((widgetHeight-bitmap_h)/2);
			
		    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Battery buckets are upper-inclusive. A level of 0 or below shows the 10 image, 91 to
			// 100 shows the 100 image, and a level above 100 draws nothing. The overlay uses the
			// same 66% offset as the logo.
			if(batteryLevel<=10){
        		canvas.drawBitmap(resizeBitmap_10,bitmap_x+(bitmap_w-resizeBitmap_10.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			if(batteryLevel>10 && batteryLevel<=20){
        		canvas.drawBitmap(resizeBitmap_20,bitmap_x+(bitmap_w-resizeBitmap_20.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			if(batteryLevel>20 && batteryLevel<=30){
        		canvas.drawBitmap(resizeBitmap_30,bitmap_x+(bitmap_w-resizeBitmap_30.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			if(batteryLevel>30 && batteryLevel<=40){
        		canvas.drawBitmap(resizeBitmap_40,bitmap_x+(bitmap_w-resizeBitmap_40.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			if(batteryLevel>40 && batteryLevel<=50){
        		canvas.drawBitmap(resizeBitmap_50,bitmap_x+(bitmap_w-resizeBitmap_50.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			// Example: 57 fails every test until 50 < 57 <= 60, so only the 60 image is drawn. For
			// any level from minus infinity to 100, exactly one image is drawn.
			if(batteryLevel>50 && batteryLevel<=60){
        		canvas.drawBitmap(resizeBitmap_60,bitmap_x+(bitmap_w-resizeBitmap_60.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			if(batteryLevel>60 && batteryLevel<=70){
        		canvas.drawBitmap(resizeBitmap_70,bitmap_x+(bitmap_w-resizeBitmap_70.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			if(batteryLevel>70 && batteryLevel<=80){
        		canvas.drawBitmap(resizeBitmap_80,bitmap_x+(bitmap_w-resizeBitmap_80.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			if(batteryLevel>80 && batteryLevel<=90){
        		canvas.drawBitmap(resizeBitmap_90,bitmap_x+(bitmap_w-resizeBitmap_90.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
			if(batteryLevel>90 && batteryLevel<=100){
        		canvas.drawBitmap(resizeBitmap_100,bitmap_x+(bitmap_w-resizeBitmap_100.getWidth())/2,bitmap_y+(int)((bitmap_h*66)/100),paint);
    		}
		}	

    /**
     * Starts one weather load unless a load is already marked LOADDING. It chooses between the
     * stored location and a device-location search.
     */
    public static void loadWeather(Context context){
        // The state is set to LOADDING before buildViews() runs because buildViews() reaches
        // configureFormats(), which can call loadWeather() again; that nested call then sees
        // LOADDING and returns at once, which prevents endless recursion and duplicate requests.
        if(loadState!=LoadState.LOADDING){
            loadState=LoadState.LOADDING;
            // This first push shows the loading message whenever no weather is cached, because the
            // state is now LOADDING.
            RemoteViews rViews=buildViews(context);
            pushWidgetUpdate(context, rViews);
            SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(context);
            String weatherLocation=WeatherLocationPreference.parseLocationId(SettingsHelper.getWeatherLocation(context.getContentResolver()));
            // An empty stored location falls back to a city search by device location.
            if(TextUtils.isEmpty(weatherLocation)){
                String location=SettingsHelper.getLocationProvider(context);
                // No location is available, so the state becomes NOPROVIDER and the widget is
                // redrawn with the no-location message.
                if(location==null){
                    loadState=LoadState.NOPROVIDER;
                    RemoteViews view=buildViews(context);
                    refreshWidget(context);
                }else {
                    WeatherClient client = WeatherManager.getInstance(context).getClient();
                    if (client != null) {
                        try {
                            // The search is asynchronous and LocationCallback receives its result,
                            // so this method leaves loadState at LOADDING on this path.
                            client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new LocationCallback(context));
                        } catch (LocationProviderNotFoundException|SecurityException e) {
                            // A missing location provider or a SecurityException from location
                            // access ends the load as FAILED, which shows the no-data text rather
                            // than the no-location text.
                            loadState = LoadState.FAILED;
                            rViews=buildViews(context);
                            pushWidgetUpdate(context, rViews);
                        }
                    } else {
                        // The same outcome applies when no weather client is available.
                        loadState = LoadState.FAILED;
                        rViews=buildViews(context);
                        pushWidgetUpdate(context, rViews);
                    }
                }
            }else{
                // A stored location skips the search and requests weather directly, leaving
                // loadState at LOADDING.
                requestWeather(context,weatherLocation);
            }
        }
    }
    /**
     * Unlike loadWeather(), this has no LOADDING guard and sets a state only on failure. The
     * weather itself arrives later through the callbacks.
     */
    private static void requestWeather(Context context, String location) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        // Without a client nothing is requested; the state becomes FAILED, and the widget shows
        // the no-data message if no weather is cached.
        if (client == null) {
            loadState = LoadState.FAILED;
            pushWidgetUpdate(context, buildViews(context));
            return;
        }
        // The shared config is changed in place and then applied through updateWeatherConfig()
        // before either request, so both requests use these settings.
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
		config.ApiKey="YOUR_API_KEY";
        prefs.getString(context.getString(R.string.pref_key_temp_unit), "F");
        config.maxResult = 3;
        config.numDays = 3;
        // Requests always use the imperial unit system and ask for 3 days and 3 results.
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        client.updateWeatherConfig(config);
		// The location string is used as given; when it comes from loadWeather(), it is the id
		// returned by parseLocationId().
		WeatherRequest weatherRequest=new WeatherRequest(location);
        // Both requests share one WeatherRequest. Their results arrive through the callbacks, not
        // as return values.
        client.getCurrentCondition(weatherRequest,new CurrentWeatherCallback(context));
        client.getForecastWeather(weatherRequest,new ForecastCallback(context));
    }
    /**
     * Pushes the views to the AppWidgetManager for this provider's component.
     */
    private static void pushWidgetUpdate(Context context, RemoteViews views) {
        // Every instance of this provider receives the same views.
        ComponentName myWidget = new ComponentName(context, MainWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, views);
    }

    /**
     * Every call uses the same request code and an equal intent, so repeated calls resolve to one
     * matching PendingIntent.
     */
    private static PendingIntent createClickIntent(Context context) {
        Intent intent = new Intent(context, WeatherActivity.class);
        // Request code 0 and flags 0 are used for the weather tap, which opens WeatherActivity.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}

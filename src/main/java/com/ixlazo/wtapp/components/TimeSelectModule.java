/*
 * Exposes a React Native native module named "TimeSelectView" that shows a wheel date/time picker
 * and returns the chosen value to JavaScript as a formatted string through a callback. JavaScript
 * must call initType before initStartEndView, because initStartEndView reads the mode strings
 * initType stores and dereferences them. initStartEndView builds a fresh picker on the UI thread
 * and shows it. In single mode the finish button delivers one value. In range mode the end button
 * captures the wheel value as the start time, finish captures the end time, isDateOneBigger
 * compares the two, and "start===end" is delivered only if the start is not later; setTime and
 * selectButton back the decade shortcut buttons, and initPush separately sets up push and crash
 * reporting.
 */
package com.ixlazo.wtapp.components;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.plugins.push.JPushModule;

import com.balsikandar.crashreporter.CrashReporter;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.ixlazo.wtapp.BuildConfig;
import com.ixlazo.wtapp.R;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeSelectModule extends ReactContextBaseJavaModule {

    /**
     * Rebuilt on every initStartEndView call; the button handlers and setTime all act on whichever
     * picker was built last.
     */
    private WTTimePickerView pvCustomTime;
    /**
     * Mode strings from initType, compared against the literals "date", "time", "datetime", "true"
     * and "false". startTime and endTime hold formatted picker values, and selctTime joins them.
     */
    private String timeType,isShowBtnTime,selctTime,startTime,endTime;
    /**
     * Static, so it is shared by every instance; the toasts and initPush use it.
     */
    private static Context context;
    /**
     * Assigned only inside customLayout, so selectButton works only after a picker layout has been
     * inflated.
     */
    private Button tvYear,tvYearSecond,tvYearThird,tvYearFourth,tvYearFifth,tvYearSixth;
    private String showSelectYear = "";
    /**
     * isEndTime tells onTimeSelect whether the value being returned is the end of the range.
     * isbtnEndClick lets the end button capture the start time just once until the start button or
     * initType resets it.
     */
    private boolean isEndTime,isbtnEndClick;
    /**
     * 1 means the start button is active and 2 means the end button is; onTimeSelect and the
     * finish button branch on it.
     */
    private int selectType = 1;
    /**
     * Column flags in label order: year, month, day, hour, minute, second.
     */
    private boolean[] type;

    //构造方法，调用父类构造方法并保存context
    public TimeSelectModule(ReactApplicationContext reactContext) {
        super(reactContext);
        isbtnEndClick = true;
        // Assigns the static field, so the most recently constructed module's context is the one
        // every instance uses.
        this.context=reactContext;
    }
    //模块名，供JS端调用
    @Override
    public String getName() {
        return "TimeSelectView";
    }

    /**
     * Lets this module replace another native module registered under the same name.
     */
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    /**
     * Builds and shows the picker; UI work must run on the activity's main thread, hence
     * runOnUiThread.
     */
    @ReactMethod
    public void initStartEndView(final Callback successCallback) {
        this.getCurrentActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Calendar selectedDate = Calendar.getInstance();
                Calendar startDate = Calendar.getInstance();
                // Calendar months are zero-based, so this range starts on 23 February 1920 and
                // runs to 28 December 2100. Both ends keep the current time of day.
                startDate.set(1920,1,23);
                Calendar endDate = Calendar.getInstance();
                endDate.set(2100, 11, 28);

                // Unrecognised timeType values keep all six columns; "time", for example, shows
                // only hour and minute.
                type = new boolean[]{true, true, true, true, true, true};
                if(timeType.equals("date")) {
                    type = new boolean[]{true, true, true, false, false, false};
                }else if(timeType.equals("time")){
                    type = new boolean[]{false, false, false, true, true, false};
                }else if(timeType.equals("datetime")){
                    type = new boolean[]{true, true, true, true, true, false};
                }
                pvCustomTime = new WTTimePickerBuilder(getCurrentActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // With range buttons hidden, each returned value goes straight to
                        // JavaScript.
                        if(isShowBtnTime.equals("false")){
                            successCallback.invoke(getTime(date));
                        }else{
                            // Reached from the end button (selectType 2, isEndTime false): the
                            // wheel's current value becomes the start time. A return with
                            // selectType 1 and isEndTime false matches neither branch and is
                            // ignored.
                            if(selectType == 2 && !isEndTime){
                                startTime = getTime(date);
                                Log.e("teststartimt",startTime);
                            }
                            // Reached from the finish button in range mode. An equal start and end
                            // passes, because isDateOneBigger is true only for a strictly later
                            // start.
                            if(isEndTime){
                                endTime = getTime(date);
                                Log.e("endtime",endTime+isDateOneBigger(startTime,endTime));
                                //注意先后顺序
                                selctTime = startTime+"==="+endTime;
                                boolean isBiggerThan =  isDateOneBigger(startTime,endTime);
                                // When the start is later, a toast asks for a start time no later
                                // than the end. The picker stays open so the user can adjust and
                                // press finish again.
                                if(isBiggerThan)
                                {
                                    Toast.makeText(context,"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
                                }else{
                                    successCallback.invoke(selctTime);
                                    pvCustomTime.dismiss();
                                }
                            }
                        }
                    }
                })
                        .setDate(selectedDate)
                        .setRangDate(startDate,endDate)
                        .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                            @Override
                            public void customLayout(View v) {
                                final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                                final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                                final Button btnStartTime = (Button) v.findViewById(R.id.btn_start_time);
                                final Button btnEndTime = (Button) v.findViewById(R.id.btn_end_time);
                                final RelativeLayout rlStartView = (RelativeLayout) v.findViewById(R.id.rlStartView);
                                tvYear = (Button)v.findViewById(R.id.tv_year);
                                tvYearSecond = (Button)v.findViewById(R.id.tv_year_second);
                                tvYearThird = (Button)v.findViewById(R.id.tv_year_third);
                                tvYearFourth = (Button)v.findViewById(R.id.tv_year_fourth);
                                tvYearFifth = (Button)v.findViewById(R.id.tv_year_fifth);
                                tvYearSixth = (Button)v.findViewById(R.id.tv_year_sixth);
                                final LinearLayout llSelectYear = (LinearLayout)v.findViewById(R.id.ll_select_year);
                                final HorizontalScrollView selectScrollView = (HorizontalScrollView)v.findViewById(R.id.selectScrollView);
                                // post defers the scroll until the row has been laid out, because
                                // scrolling before layout has no effect; x 1000 pushes it toward
                                // the right-hand, most recent decades.
                                if(showSelectYear.equals("true"))
                                {
                                    llSelectYear.setVisibility(View.VISIBLE);
                                    selectScrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //这里设置横向滚动到右侧
                                            selectScrollView.scrollTo(1000, 0);
                                        }
                                    });
                                }else{
                                    llSelectYear.setVisibility(View.GONE);
                                }

                                // Each decade button narrows the wheel range through setTime and
                                // highlights itself through selectButton. The index passed counts
                                // from the right, so tvYearSixth is 0 and tvYear is 5.
                                tvYear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setTime(1930,1960);
                                        selectButton(5);
                                    }
                                });
                                tvYearSecond.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setTime(1960,1970);
                                        selectButton(4);
                                    }
                                });
                                tvYearThird.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setTime(1970,1980);
                                        selectButton(3);
                                    }
                                });
                                tvYearFourth.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setTime(1980,1990);
                                        selectButton(2);
                                    }
                                });
                                tvYearFifth.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setTime(1990,2000);
                                        selectButton(1);
                                    }
                                });
                                tvYearSixth.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setTime(2000,2020);
                                        selectButton(0);
                                    }
                                });

                                if(isShowBtnTime.equals("false")){

                                    rlStartView.setVisibility(View.GONE);
                                }else{
                                    rlStartView.setVisibility(View.VISIBLE);
                                }
                                // Resets the wheel to the time captured when the picker was built
                                // and re-arms the end button. The returnData call below runs with
                                // selectType 1, so onTimeSelect ignores it.
                                btnStartTime.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //此处可以初始化开始时间
                                        pvCustomTime.setDate(selectedDate);
                                        selectType = 1;
                                        isbtnEndClick = true;
                                        isEndTime = false;
                                        btnStartTime.setTextColor(Color.parseColor("#24AD9D"));
                                        btnEndTime.setTextColor(Color.parseColor("#212121"));
                                        pvCustomTime.returnData();
                                    }
                                });

                                // Switching to the end column first records the current wheel
                                // value as the start time, through onTimeSelect's selectType 2
                                // branch.
                                btnEndTime.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //此处可以初始化开始时间
                                        if(isbtnEndClick) {
                                            selectType = 2;
                                            isEndTime = false;
                                            btnEndTime.setTextColor(Color.parseColor("#24AD9D"));
                                            btnStartTime.setTextColor(Color.parseColor("#212121"));
                                            pvCustomTime.returnData();
                                            // Blocks repeated end-button presses from overwriting
                                            // the start time with the end value being chosen.
                                            isbtnEndClick = false;
                                        }
                                    }
                                });


                                // In range mode, finishing with selectType 1 shows a toast asking
                                // for an end time. Finishing with selectType 2 sets isEndTime so
                                // the returned value is taken as the end time.
                                tvFinish.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(isShowBtnTime.equals("true")){
                                            // startTime is empty here only if no start was
                                            // captured since initType reset it.
                                            if(startTime.equals("") && selectType == 2){
                                                Toast.makeText(context,"请选择开始时间",Toast.LENGTH_SHORT).show();
                                            }else{
                                                if(selectType == 2) {
                                                    isEndTime = true;
                                                    pvCustomTime.returnData();
                                                }else{
                                                    Toast.makeText(context,"请选择结束时间",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }else{
                                            // Single mode: the returned value reaches JavaScript
                                            // before the picker closes.
                                            pvCustomTime.returnData();
                                            pvCustomTime.dismiss();
                                        }
                                    }
                                });

                                tvCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pvCustomTime.dismiss();

                                    }
                                });

                            }
                        })
                        .setDecorView((ViewGroup)getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content))
                        .setContentTextSize(18)
                        .setType(type)
                        .setLabel("年","月","日","时","分","秒")
                        .setLineSpacingMultiplier(1.2f)
                        .isCenterLabel(false)
                        .setDividerColor(0xFF24AD9D)
                        .build();
                pvCustomTime.show();
            }
        });
    }

    /**
     * Greys all six decade buttons, then colours the one matching the index (0 = tvYearSixth
     * through 5 = tvYear); other values leave all six grey.
     */
    private void selectButton(int view)
    {
        tvYear.setTextColor(Color.parseColor("#3C4B65"));
        tvYearSecond.setTextColor(Color.parseColor("#3C4B65"));
        tvYearThird.setTextColor(Color.parseColor("#3C4B65"));
        tvYearFourth.setTextColor(Color.parseColor("#3C4B65"));
        tvYearFifth.setTextColor(Color.parseColor("#3C4B65"));
        tvYearSixth.setTextColor(Color.parseColor("#3C4B65"));
        if(view == 0){
            tvYearSixth.setTextColor(Color.parseColor("#24AD9D"));
        }
        if(view == 1){
            tvYearFifth.setTextColor(Color.parseColor("#24AD9D"));
        }
        if(view == 2){
            tvYearFourth.setTextColor(Color.parseColor("#24AD9D"));
        }
        if(view == 3){
            tvYearThird.setTextColor(Color.parseColor("#24AD9D"));
        }
        if(view == 4){
            tvYearSecond.setTextColor(Color.parseColor("#24AD9D"));
        }
        if(view == 5){
            tvYear.setTextColor(Color.parseColor("#24AD9D"));

        }
    }
    /**
     * Stores the display mode and resets the range state, so each new picker starts on the start
     * button with empty times.
     */
    @ReactMethod
    public void initType(String type,String isShowBtn,String isShowses){

        timeType = type;
        isShowBtnTime = isShowBtn;
        showSelectYear = isShowses;
        selectType = 1;
        isbtnEndClick = true;
        startTime = "";
        endTime = "";
    }


    /**
     * Registers the push plugin with the application's lifecycle. Crash reporting is turned on for
     * every build flavor except "pro" and "mcc".
     */
    @ReactMethod
    public void initPush(){
        //初始化极光插件
        JPushModule.registerActivityLifecycle((Application) context.getApplicationContext());
        //异常信息捕获
        if (BuildConfig.FLAVOR.equals("pro") || BuildConfig.FLAVOR.equals("mcc")) {
            //不抓异常
        }else{
            CrashReporter.initialize(context);
        }
    }

    /**
     * Narrows the picker to a decade and picks an initial wheel value. The start year 2000 is
     * special-cased to run until now, so the end of 2020 passed by tvYearSixth is ignored.
     */
    private void setTime(int start,int end){
        if(start == 2000)
        {
            //2000年至今
            Calendar endDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            // Month 0 is January; the range runs from 1 January 2000, at the current time of day,
            // to the current moment, and the wheel starts at the range start.
            startDate.set(start,0, 1);
            pvCustomTime.setStartEndDate(startDate,endDate,startDate);
        }else{
            Calendar startDate = Calendar.getInstance();
            // For setTime(1960,1970) the range starts on 1 January 1960, keeping the current time
            // of day from getInstance().
            startDate.set(start,0, 1);
            Calendar endDate = Calendar.getInstance();
            // Month 11 is December, so the range ends on 31 December of the end year.
            endDate.set(end, 11, 31);
            Calendar selectDate = Calendar.getInstance();
            // Day 0 rolls back through a lenient Calendar to the last day of the previous month,
            // so setTime(1960,1970) selects 31 December 1969.
            selectDate.set(end, 0, 0);
            pvCustomTime.setStartEndDate(startDate,endDate,selectDate);
        }
    }

    /**
     * Picks the output pattern from timeType. "date" yields year-month-day, "time" yields
     * hour:minute, and "datetime" or anything else yields both.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if(timeType.equals("date")) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else if(timeType.equals("time")){
            format = new SimpleDateFormat("HH:mm");
        }else if(timeType.equals("datetime")){
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        return format.format(date);
    }

    /**
     * Reparses both strings with the same pattern getTime chose, so values it produced parse back.
     * Under "time" only hour and minute are compared.
     */
    public  boolean isDateOneBigger(String str1, String str2) {
        boolean isBigger = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if(timeType.equals("date")) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else if(timeType.equals("time")){
            format = new SimpleDateFormat("HH:mm");
        }else if(timeType.equals("datetime")){
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = format.parse(str1);
            dt2 = format.parse(str2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equal instants fall through both tests and leave isBigger false.
        if (dt1.getTime() > dt2.getTime()) {
            isBigger = true;
        } else if (dt1.getTime() < dt2.getTime()) {
            isBigger = false;
        }
        return isBigger;
    }

}

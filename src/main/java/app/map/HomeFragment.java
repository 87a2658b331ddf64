/*
 * Drives the home screen. It shows weather and life-index JSON cached in AppPreferences and
 * refetches them with OkHttp when the cached hour stamp differs from the current hour. It also
 * shows today's steps on a progress ring with distance and calorie figures, and lists trails that
 * a background SearchTask loads into today and week lists, which a tab switches between.
 * onViewCreated binds every view and loads stepData, so it must run before onResume,
 * onMessageEvent or updateSteps touch them. EventBus delivers step and city refresh messages
 * between the register call in onViewCreated and the unregister call in onDestroyView.
 */
package app.map;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.W;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.SwitchHolder;
import app.chat.ui.ActivityMessageHandler;
import app.compat.AnimationUpdateListener;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.media.TabChangeListener;
import app.stats.StepChartDialog;
import app.stats.StepsChartDialog;
import app.steps.StepSnapshots;
import app.trail.TrailAdapter;

import androidx.appcompat.widget.PopupMenu;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import event.BusMessage;
import result.ResultHandler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.R;
import com.garrora.step.trail.TrailSearchActivity;
import com.garrora.step.widget.CircleProgress;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.ThreadMode;

/**
 * A single onClick serves the menu button, step-data text, city prompt, permission prompt and
 * search button, told apart by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Made visible in onViewCreated only when step counting is enabled.
     */
    public View stepPanel;
    /**
     * Shared settings and cache: city, coordinates, cached weather and life JSON with their hour
     * stamps, step settings and stored counts; assigned in onViewCreated.
     */
    public AppPreferences stepData;

    /**
     * Its items reference is swapped between todayList and weekList by refreshList.
     */
    public TrailAdapter trailAdapter;
    /**
     * Created lazily in onResume, only when the stored step count belongs to an earlier day.
     */
    public SwitchHolder stepReader;
    /**
     * Percent of targetStep shown on the ring, capped at 100 by updateSteps.
     */
    public int progress = 0;
    /**
     * Placeholder until onViewCreated() reads the real display width.
     */
    public int screenWidth = 393;
    /**
     * 1 shows todayList and any other value shows weekList; it is also sent as the trail query
     * type.
     */
    public int selectedTab = 1;

    /**
     * Formats to the hour, so any two moments in the same clock hour give the same string;
     * comparing it with weatherDate or lifeDate detects that a new hour has begun.
     */
    public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
    public Dialog loadingDialog;

    public TextView tvSportCategory, tvUpdateTime, tvSportAdvice;
    public TextView category5Text, category4Text, category2Text ;
    public TextView category7Text, category15Text, category3Text ;
    public TextView tvTemperature,tvDate, tvHumidity, tvWind, tvRainfall;
    public ImageView weatherIcon;
    public TextView tvSteps, tvDistance, tvEnergy;
    public EditText inputSearch;
    public TextView btnSearch;

    public CircleProgress circleProgress;
    public ProgressBar loadingBar;
    public ImageButton pMenu;
    public RecyclerView recyclerView;
    public ArrayList todayList;
    public ArrayList weekList;
    /**
     * Weekly step report, created on first need and reused.
     */
    public StepsChartDialog dialog; //周报告
    /**
     * Kept in step with the loading bar by setLoading.
     */
    public boolean isLoading = false;
    public boolean firstFlag = true;
    public boolean secondFlag = true;
    public TextView permissionStatus, consumeCalurie ;
    /**
     * Created lazily and shared by loadWeather, loadLifeIndices and SearchTask.
     */
    public OkHttpClient httpClient;

    public final ActivityMessageHandler dataListener = new ActivityMessageHandler(2, this);

    /**
     * Static helper that reads the fragment's selectedTab; notifyDataSetChanged is needed because
     * the adapter's list reference is replaced rather than modified.
     */
    public static void refreshList(HomeFragment fragment){
        //切换列表显示数据
        if(fragment.selectedTab==1){
            fragment.trailAdapter.items = fragment.todayList;
        } else {
            fragment.trailAdapter.items = fragment.weekList;
        }
        fragment.trailAdapter.notifyDataSetChanged();
    }

    /**
     * registerForActivityResult must be called before the fragment is created, and a field
     * initializer runs during construction, which meets that rule.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new PermissionResultCallback(this) );

    public final ActivityResultLauncher<String> resultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultHandler(9));

    public TextView tvStepData;
    public RelativeLayout container; //图像容器
    public ImageView photoView;  //图像显示
    /**
     * Matched against the request code in onActivityResult.
     */
    public final int requestCode = 2;  //图像选择器标识
    /**
     * Target size passed to MediaUtils.scaleBitmapFromUri.
     */
    public int imageSize = 100;  //图像尺寸

    public ImageView helpImage;

    /**
     * Restores the input focus removed in onPause(). Reloads weather or indices whose stored hour
     * differs from the current one, then refreshes today's step count.
     */
    @Override
    public final void onResume() {
        super.onResume();
        inputSearch.setFocusable(true);
        inputSearch.setFocusableInTouchMode(true);
        // Weather and life indices are refetched only once a city is known, although the
        // life-index request uses the stored coordinates.
        if(stepData.city!=null){
            String hour = sdf.format(new java.util.Date());
            String thisHour = stepData.weatherDate;
            String lifeHour = stepData.lifeDate;
            if(!hour.equals(thisHour)) {//过了一个小时，再得到一次数据
                loadWeather(stepData.city);
            }
            if( (!hour.equals(lifeHour))){
                loadLifeIndices(stepData.latitude, stepData.longitude);
            }
        }
        //恢复步数统计
        long now = MediaUtils.getTodayStartMillis();
        if(stepData.stepCountEnable){ //用户开启
           // A lastUpdate before today's midnight means the stored count is from an earlier day,
           // so steps are read again for the span from midnight to now.
           if(stepData.lastUpdate<now){//保存的时间早于零时， 更新
               //获取今日步数
               if (stepReader == null) stepReader = new SwitchHolder(getContext(), 21);
                updateSteps(StepSnapshots.stepsBetween(stepReader, now, System.currentTimeMillis()));
           } else { //保存的时间已经是今天
               //使用已保存的步数
               int stepSteps = stepData.retryCount;
               // When lastUpdate is already today, retryCount holds today's stored step count.
               updateSteps(stepSteps);
               Log.d(TAG, "onResume getStepCount:" + stepData.retryCount);
           }
        }

    }
    /**
     * Binds the views, wires their listeners, and draws cached weather and indices before any
     * network reply. It may show the weekly report, then starts the first trail load and registers
     * for EventBus messages.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        // Replaces the 393 placeholder with the real display width.
        screenWidth = display.getWidth();
        stepPanel = view.findViewById(R.id.stepPanel);
        // Every later step and onResume read stepData, so it is loaded before them.
        stepData = AppPreferences.getInstance(getContext());
        if(stepData.stepCountEnable){ //用户开启
            stepPanel.setVisibility(View.VISIBLE);
            view.findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
        }

        weatherIcon = view.findViewById(R.id.weatherIcon);
        tvTemperature = view.findViewById(R.id.tv_temperature);
        tvSportCategory = view.findViewById(R.id.tv_sport_category);
        tvStepData = view.findViewById(R.id.tvStepData);
        tvUpdateTime = view.findViewById(R.id.tv_update_time);
        tvSportAdvice = view.findViewById(R.id.tv_sport_advice);
        category5Text = view.findViewById(R.id.tv_category5);
        category4Text = view.findViewById(R.id.tv_category4);
        category2Text = view.findViewById(R.id.tv_category2);

        tvHumidity = view.findViewById(R.id.tv_humidity);
        tvWind = view.findViewById(R.id.tv_wind);
        tvRainfall = view.findViewById(R.id.tv_rainfall);
        tvDate = view.findViewById(R.id.tvDate);
        consumeCalurie = view.findViewById(R.id.tvConsume);
        pMenu = view.findViewById(R.id.menu_button);
        category7Text = view.findViewById(R.id.tv_category7);
        category15Text = view.findViewById(R.id.tv_category15);
        category3Text = view.findViewById(R.id.tv_category3);
        tvSteps = view.findViewById(R.id.stepCount);
        tvDistance = view.findViewById(R.id.tvDistance);
        permissionStatus = view.findViewById(R.id.permissionView);
        tvEnergy = view.findViewById(R.id.tvEnergy);

        btnSearch = view.findViewById(R.id.btnSearch);
        inputSearch = view.findViewById(R.id.inputSearch);
        loadingBar = view.findViewById(R.id.loadingBar);

        btnSearch.setOnClickListener(this);
        pMenu.setOnClickListener(this);
        tvStepData.setOnClickListener(this);
        // Returning true consumes the IME search or done action, or an Enter key press; the
        // ACTION_DOWN check stops the matching key-up event from starting a second search.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            // 检查是否是搜索/回车键
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                startTrailSearch();
                return true; // 我们已经处理了这个事件
            }
            return false; // 事件未被我们处理，交给系统
        });

        circleProgress = (CircleProgress) view.findViewById(R.id.step_count_svg);
        circleProgress.setOnCircleProgressListener(new StepRingListener(this));

        // New lists are made on each view creation; the adapter starts on todayList.
        todayList = new ArrayList<>();
        weekList = new ArrayList<>();
        //创建RecyclerViewer  管理控件
        recyclerView = view.findViewById(R.id.recyclerView);
        // Scrolling is left to the enclosing NestedScrollView, so the list scrolls with the page
        // rather than on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        //创建 TrailAdapter 渲染RecyclerViewer  子控件
        trailAdapter = new TrailAdapter(0,todayList);
        recyclerView.setAdapter(trailAdapter);
        //创建tab 切换按钮
        RadioGroup tabGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        tabGroup.setOnCheckedChangeListener(new TabChangeListener(1,this));
        NestedScrollView scrollView = view.findViewById(R.id.nestedScrollView);
        scrollView.setOnScrollChangeListener(new PermissionResultCallback(this));
        //绑定列表点击
        trailAdapter.itemListener = new WeatherCallback(this);

        // Without location permission, the sport-category text becomes a red prompt whose click is
        // handled by the tv_sport_category branch of onClick.
        if(!MediaUtils.hasLocationPermission(getContext())) {
            tvSportCategory.setText("点击获取城市名称");
            // 0xffff0000 is ARGB for opaque red.
            tvSportCategory.setTextColor(0xffff0000);
            tvSportCategory.setOnClickListener(this);
        }
        // ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q), so older versions
        // skip the check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            if(ContextCompat.checkSelfPermission( requireContext(),Manifest.permission.ACTIVITY_RECOGNITION)!=PackageManager.PERMISSION_GRANTED){
                permissionStatus.setVisibility(View.VISIBLE);
                permissionStatus.setOnClickListener(this);
            }
        }
        // Draws from cached data so the screen is filled before any refetch returns.
        refreshWeather();
        showLifeIndex(stepData.life);
        if(getActivity()!=null) {  //启动上下文菜单
            requireView().setOnCreateContextMenuListener(this);
        }

        if(stepData.stepCountEnable){
            //每周一显示一次步数周报告
            Calendar calendar = Calendar.getInstance();
            // The report is considered only on Mondays.
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                // 获取SharedPreferences实例
                SharedPreferences prefs = requireContext().getSharedPreferences("stepInfo",Context.MODE_PRIVATE);
                // 获取上次显示周报告的日期
                int currentWeekSumDays = prefs.getInt("weekSumDays", 0);
                int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                // The day of the year stored under weekSumDays marks the day the report was last
                // shown. For example, stored 36 and today 43 means the report shows and 43 is
                // stored, so reopening later that day matches and skips it. The default 0 never
                // equals a day of the year, so the first Monday always shows it.
                if (currentWeekSumDays != currentDayOfYear) {
                    if (dialog == null) {
                        dialog = new StepsChartDialog(getActivity());
                    }
                    // 更新SharedPreferences中的天数
                    SharedPreferences.Editor editor = prefs.edit();
                    // The marker is saved before show(), so the report is not shown twice on the
                    // same day even if the screen is rebuilt.
                    editor.putInt("weekSumDays", currentDayOfYear);
                    editor.apply();
                    dialog.show();
                }
            }
        }
        // Loads page 0 of trails for the current tab.
        loadTrails(0,selectedTab);
        // This registration pairs with the unregister call in onDestroyView().
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asynchronous request for today's life indices. The base URL can be overridden by the
     * step.qweather system property, and the location is built as longitude then latitude.
     * LifeIndexCallback receives the reply on OkHttp's thread.
     */
    public final void loadLifeIndices(final double lat, final double lon) {
        Log.d(TAG, "\n start getLife");
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
          String Url = System.getProperty("step.qweather", "https://your-api-host.re.qweatherapi.com") + "/v7/indices/1d?type=0&" +
                  "key=YOUR_QWEATHER_KEY&location="+lon+","+lat;
            Request.Builder httpreq0 = new Request.Builder();
            httpreq0.url( Url );
            Request httpRequest = httpreq0.build();

            OkHttpClient httpClient1 = httpClient;
            Call h = W.p( httpClient1 , httpClient1 , httpRequest );

            h.enqueue( new LifeIndexCallback( this ) );
    }
    /**
     * Asynchronous request for a two-day daily forecast (start=0, days=2) in Celsius with
     * Simplified Chinese text, for the given city. The base URL can be overridden by the
     * step.seniverse system property, and WeatherCallback receives the reply.
     */
    public final void loadWeather(String city) {
        //执行天气查询
        Log.d(TAG, "\n start getWeather");
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
            String url =
                    System.getProperty("step.seniverse", "https://api.seniverse.com") + "/v3/weather/daily.json?" +
                            "key=YOUR_SENIVERSE_KEY&location=" +city+
                            "&language=zh-Hans&unit=c&start=0&days=2";

            Request.Builder httpreq0 = new Request.Builder();
            httpreq0.url( url );
            Request httpRequest = httpreq0.build();

            OkHttpClient httpClient1 = httpClient;
            Call h = W.p( httpClient1 , httpClient1 , httpRequest );

            h.enqueue( new WeatherCallback( this ) );

    }


    /**
     * Redraws weather views from the cached JSON in stepData.weather, using the first result's
     * location and its first daily entry; it does nothing when the cache is null or empty.
     */
    public final void refreshWeather() {
        final String weather = stepData.weather;
        if(weather==null||weather.isEmpty()){
            return;
        }
        Log.d(TAG, "refreshWeather:"+ weather);
        JSONArray results = JSON.parseObject(weather).getJSONArray("results");
        JSONObject results0 = results.getJSONObject(0);
        JSONObject location = results0.getJSONObject("location");
        //城市
        String cityName = location.getString("name");
        JSONArray daily = results0.getJSONArray("daily");
        JSONObject daily_0 = daily.getJSONObject(0);
        //天气日期
        String thisDate = daily_0.getString("date");
        //weather_day
        String weather_day = daily_0.getString("text_day");
        //图标天气
        String weather_code = daily_0.getString("code_day");
        daily_0.getString("text_night");
        //高温
        String high_temp = daily_0.getString("high");
        //低温
        String low_temp = daily_0.getString("low");
        //wind_direction 风向
        String wind_direction = daily_0.getString("wind_direction");
        //wind_speed 风速
        daily_0.getString("wind_speed");
        //wind_scale 风力等级
        String wind_scale = daily_0.getString("wind_scale");
        //降水量
        String rainfall = daily_0.getString("rainfall");
        //humidity 湿度
        String humidityStr = daily_0.getString("humidity");

        // code_day selects an icon: values below 39 index MediaUtils.drawableIds and larger values
        // fall back to R.drawable.host. For example, "4" uses drawableIds[4] and "99" uses host.
        int imageID = Integer.parseInt(weather_code);
        if (imageID < 39) {
            weatherIcon.setImageResource(MediaUtils.drawableIds[imageID]);
        } else {
            weatherIcon.setImageResource(R.drawable.host);
        }
        tvTemperature.setText(weather_day + " " + low_temp + "°/" + high_temp + "°" + "   ");
        //星期几
        LocalDate date = LocalDate.parse(thisDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        DayOfWeek dayOfWeek = date.getDayOfWeek();
        // getValue() runs from 1 (Monday) to 7 (Sunday), while dayName puts Sunday at index 0. The
        // guard turns Sunday's 7 into 0, giving 日, and Wednesday's 3 maps straight to 三.
        int day = dayOfWeek.getValue();
        String[] dayName = {"日","一", "二", "三", "四", "五", "六"};
        if(day<0||day>6){
            day = 0;
        }
        tvDate.setText(cityName + "  " + thisDate + "  " + "周" + dayName[day]);
        tvHumidity.setText(humidityStr);
        String windDescribe = wind_direction + "风" + wind_scale + "级" ;
        tvWind.setText(windDescribe);
        tvRainfall.setText(rainfall);

    }

    /**
     * Only the upper bound of 10 characters is enforced: an empty or one-character keyword is
     * passed on unchanged. For example, an 11-character keyword shows a toast and returns without
     * searching.
     */
    public final void startTrailSearch() {
        String keyword = inputSearch.getText().toString();
        if (!keyword.isEmpty()&&keyword.length()>=2) {
            if(keyword.length()>10){
                Toast.makeText(getContext(),"输入在10个字以内",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The keyword reaches TrailSearchActivity as the "search" extra.
        Intent intent = new Intent( getContext(), TrailSearchActivity.class );
        intent.putExtra("search", keyword);
        startActivity(intent);
    }

    /**
     * Draws the life indices from cached JSON. The entries are taken by fixed positions 0, 2, 3,
     * 4, 5, 7 and 15 of daily, so the array must have at least 16 entries; entry 0 supplies the
     * sport category and advice text.
     */
    public final void showLifeIndex(String life) {
        if(life!=null&&!life.isEmpty()){
            JSONObject jsonObject = JSON.parseObject(life);
            // 访问字段
            jsonObject.getString("code");
            String updateTime = jsonObject.getString("updateTime");
            JSONArray daily = jsonObject.getJSONArray("daily");
            // A reply without daily leaves the views unchanged.
            if(daily ==null){
                return;
            }
            JSONObject notionBox = daily.getJSONObject(0); // 运动指数
            JSONObject box2 = daily.getJSONObject(2);
            JSONObject box3 = daily.getJSONObject(3);
            JSONObject box4 = daily.getJSONObject(4);
            JSONObject box5 = daily.getJSONObject(5);
            JSONObject box7 = daily.getJSONObject(7);
            JSONObject box15 = daily.getJSONObject(15);

            String category = notionBox.getString("category");
            notionBox.getString("level");
            String text = notionBox.getString("text");
            String category2 = box2.getString("category");
            String category4 = box4.getString("category");
            String category5 = box5.getString("category");
            String category7 = box7.getString("category");
            String category15 = box15.getString("category");
            String category3 = box3.getString("category");
            // 定义输出时间格式
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
            // updateTime must carry an ISO offset. It is printed in that same offset, down to the
            // minute and without conversion to the device zone, so a value ending in T08:35+08:00
            // shows its date followed by 08:35.
            ZonedDateTime indexTime = ZonedDateTime.parse(updateTime);
            String bjIndexTime = indexTime.format(outputFormatter);

            tvSportCategory.setText( category+"运动" );
            tvUpdateTime.setText( " ( 更新:"+bjIndexTime+" )");
            tvSportAdvice.setText(text);
            category5Text.setText(category5);
            category2Text.setText(category2);
            category4Text.setText(category4);

            category7Text.setText(category7);
            category15Text.setText(category15);
            category3Text.setText(category3);
        }
    }

    /**
     * Shows a step count on the ring and the summary fields. The ring, the distance text and the
     * calorie text use only this count, while the summary adds stepData.pendingCount.
     */
    public final void updateSteps(int steps) {
        // Negative counts are clamped to 0 before any use.
        if (steps < 0) steps = 0;
        //更新圆环相关数据
        currentSteps = steps;
        String stepCounts; //今日距离
        String kaluli;

        // While retryCount is 0, the ring's distance reads 无数据 and the calorie text is blank.
        if(stepData.retryCount==0) { //未记录
            stepCounts = "无数据";
            kaluli = "" ;
        } else {
            double discount = 1.036;
            // Distance is stepDistance times steps divided by 100, and calories are weight times
            // distance times 1.036 divided by 1000, with weight defaulting to 75. For example,
            // stepDistance 70, 5000 steps and weight 60 give 3500.0 and 217.56, shown as 217.6 大卡.
            double distance = stepData.stepDistance * currentSteps / 100.0;
            float weight = stepData.weight;
            if(weight==0) { weight = 75.0f; }
            double calorie = weight * distance * discount / 1000f;

            DecimalFormat df = new DecimalFormat("0.0");
            String formatted = df.format(calorie);
            kaluli = formatted+" 大卡";
            stepCounts = MediaUtils.formatDistance((float) distance);
        }

        tvStepData.setText(stepCounts);
        consumeCalurie.setText(kaluli);

        // Multiplying before dividing keeps integer precision: 6500 of 10000 gives 65, whereas
        // dividing first would give 0. A result of 120 is capped to 100.
        progress = currentSteps*(100)/stepData.targetStep;
        if(progress>100) progress=100;
        // Only the first call animates the ring from 0, for progress*20 ms (65 gives 1300 ms);
        // later calls set the progress directly.
        if(firstAnimation){
            firstAnimation = false;
            // 首次显示时从 0 动画到当前进度
            int[] values = new int[2];
            values[0] = 0;
            values[1] = progress;
            CircleProgress circle = circleProgress;
            circle.animator = ObjectAnimator.ofInt(circle, "progress", values);
            circle.animator.setDuration(progress * 20);
            circle.animator.addUpdateListener(new AnimationUpdateListener(1, circle));
            circle.animator.start();
        }else {
            circleProgress.setProgress(progress);
        }
        //更新主页数据,累计步数
        steps = currentSteps + stepData.pendingCount;  //累计步数 = 走过步数加上没有提交的数据
        DecimalFormat df = new DecimalFormat("0.0");
        // Same formulas as above, applied to the count that includes pendingCount.
        double distance0 = stepData.stepDistance * steps / 100.0;
        float weight0 = stepData.weight;
        if(weight0==0) { weight0 = 75.0f; }
        double calorie0 = weight0 * distance0 * 1.036 / 1000f;
        String stepsCount0 = String.valueOf(steps)+"步"; //累计步数
        String stepCounts0 = MediaUtils.formatDistance((float) distance0);
        String kaluli0 = df.format(calorie0)+"大卡";
        tvSteps.setText(stepsCount0);
        tvDistance.setText(stepCounts0);
        tvEnergy.setText(kaluli0);

    }
    public boolean firstAnimation = true;
    public int currentSteps = 0;

    /**
     * Delivered on the main thread, so views can be updated here. STEP_COUNTER_REFRESH must carry
     * a non-null Integer and MSG_CITY_REFRESH a non-null Boolean; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage event) {
        // 处理接收到的消息
        Object obj = event.data;
        String action = event.type;
        if ("STEP_COUNTER_REFRESH".equals(action)) {
            int steps = (Integer) obj;
            Log.d(TAG, "broadcast Step:"+steps);
            updateSteps(steps);
        } else if ("MSG_CITY_REFRESH".equals(action)) {
            boolean curStep = (Boolean) obj;
            String thisHour = stepData.weatherDate;
            String lifeHour = stepData.lifeDate;
            String hour = sdf.format(new java.util.Date());
            // true forces both refetches and a trail reload; false refetches only data whose hour
            // stamp is out of date.
            if (!hour.equals(thisHour)||curStep) {//过了一个小时，再得到一次数据
                loadWeather(stepData.city);
            }
            if ((!hour.equals(lifeHour))||curStep) {
                loadLifeIndices(stepData.latitude, stepData.longitude);
            }
            if(curStep) {
                loadTrails(0,selectedTab);
            }
        }
    }

    /**
     * Keeps isLoading and the loading bar's visibility in step.
     */
    public final void setLoading(boolean load){
        if(load==true){
            isLoading = true;
            loadingBar.setVisibility(View.VISIBLE);
        }else {
            loadingBar.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    /**
     * Falls back to 梧州 when no city is stored. The spinner is shown before the background thread
     * starts. SearchTask posts type, city and the page number (as the form field weight) and hands
     * the reply to the UI thread.
     */
    public final void loadTrails(long unixPageNo, int type)  {
        //执行步道查询
        String city = stepData.city;
        if(city==null){
            city = "梧州";
        }
        setLoading(true);
        new Thread(new SearchTask(this,type,city,unixPageNo)).start();
    }

    /**
     * Removes focus from the search field; onResume() restores it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        inputSearch.setFocusable(false);
        inputSearch.setFocusableInTouchMode(false);
    }

    /**
     * Dispatches by view id; ids not listed do nothing.
     */
    @Override
    public final void onClick(View v) {
        // 设置点击事件
        int id = v.getId();
        if(id==R.id.menu_button){  //弹出菜单
            PopupMenu popup = new PopupMenu(requireContext(), pMenu);
            popup.inflate(R.menu.weather_pop_menu);
            popup.show();
            popup.setOnMenuItemClickListener(new LifeIndexCallback(this));
        } else if(id==R.id.tvStepData){ //步数统计
            // The dialog's fields are set before show() so they are in place when it displays.
            StepChartDialog dialog = new StepChartDialog(getActivity(),R.style.custom_dialog_theme);
            dialog.sevenDayAvg = "";
            dialog.thirtyDayAvg = "";
            dialog.todayIndex = 0;
            dialog.host = getActivity();
            dialog.show();
        } else if(id==R.id.tv_sport_category) {
            // Without location permission, a confirmation dialog is shown; with permission and no
            // city yet, a city request is posted on EventBus; with permission and a known city,
            // nothing happens.
            if(!MediaUtils.hasLocationPermission(requireContext())){
               //权限提示
                AlertDialog.Builder builder = new AlertDialog.Builder( requireContext() );
                builder.setTitle("是否提供位置权限？");
                builder.setMessage("尝试获取城市名称需要此权限");
                builder.setPositiveButton("允许", new ActivityPermissionDialogListener( this,0 ));
                builder.setNegativeButton("不允许", null);
                builder.create().show();
            } else if(stepData.city ==null) {
                //权限正确,获得值
                tvSportCategory.setText("正在获取，请稍后。。。");
                EventBus.getDefault().post( new BusMessage( "MSG_CITY_REQ", null ) );
            }
        } else if(id==R.id.permissionView) {
            //权限提示
            AlertDialog.Builder builder = new AlertDialog.Builder( requireContext() );
                builder.setTitle("是否提供运动健身权限？");
                builder.setMessage("运动计步功能需要此权限");
                // Mode 1 of ActivityPermissionDialogListener serves the activity permission, mode
                // 0 the location permission.
                builder.setPositiveButton("允许", new ActivityPermissionDialogListener( this,1 ));
                builder.setNegativeButton("不允许", null);
            builder.create().show();
        } else if(id==R.id.btnSearch) {
            startTrailSearch();
        }
    }

    /**
     * Handles only requestCode 2; a null result shows a toast and leaves the image unchanged.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if(requestCode==this.requestCode){
            if(resultData==null){
                Toast.makeText(getContext(),
                    "数据错误!", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = resultData.getData();
            // The picked image is scaled to imageSize before display.
            Bitmap myBitmap = MediaUtils.scaleBitmapFromUri(requireContext(), uri, imageSize);
            photoView.setImageBitmap(myBitmap);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(2131492974, group, false);
    }
}

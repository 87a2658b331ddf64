/*
 * Loads the "stepInfo" SharedPreferences once into a lazily created singleton of public fields.
 * Later reads come from those in-memory fields. Code that changes a setting must update both the
 * field and the store, as ClickHandler does for the trail colour and width, or the two drift
 * apart.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
    /**
     * Stays null until the first successful getInstance call. After that, every call returns this
     * object.
     */
    public static AppPreferences instance;
    /**
     * The backing "stepInfo" store. Callers edit it to persist a change, under the same key that
     * getInstance reads.
     */
    public SharedPreferences preferences;
    public String account;
    public String password;
    /* The logged-in flag. */
    public boolean loggedIn;
    /* The login token the server hands out (sent as the "token" field). */
    public String token;
    public String name;
    public String icon;
    public int userId;
    public String openid;
    public int wxLoginDays;
    public boolean startProtoFlag;
    public String weather;
    public String life;
    public String area;
    public String city;
    public String province;
    public int pendingCount;
    public int syncCount;
    public int retryCount;
    public long lastSaveTime;
    public long lastUpdate;
    public boolean stepCountEnable;
    public boolean trailCorrect;
    public float weight;
    public boolean bright;
    public boolean pushEnabled;
    public boolean calorieDisplay;
    public int stepDistance;
    public double latitude;
    public double longitude;
    public int targetStep;
    public float maxProgress;
    public int trailColor;
    public int trailWidth;
    /* Set when the login came through WeChat. */
    public boolean wechatLogin;
    public boolean wechatLast;
    public long lastSyncTime;
    public String tempName;
    public String weatherDate;
    public String lifeDate;
    /* Steps from this week's Monday up to today 00:00, the highest reading seen. */
    public int weekSteps;

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            AppPreferences ins = new AppPreferences();

            // These defaults are overwritten by the stored values read below. Fields never read
            // back, such as the counts, times and wechatLogin, keep them.
            ins.account = null;
            ins.password = null;
            ins.loggedIn = false;
            ins.token = null;
            ins.name = null;
            ins.icon = null;
            ins.userId = 0;
            ins.openid = null;
            ins.wxLoginDays = 0;
            ins.startProtoFlag = false;
            ins.weather = null;
            ins.life = null;
            ins.area = null;
            ins.city = null;
            ins.province = null;
            ins.pendingCount = 0;
            ins.syncCount = 0;
            ins.retryCount = 0;
            ins.lastSaveTime = 0;
            ins.lastUpdate = 0;
            ins.stepCountEnable = false;
            ins.trailCorrect = true;
            ins.weight = 0;
            ins.bright = false;
            ins.pushEnabled = false;
            ins.calorieDisplay = false;
            ins.stepDistance = 0;
            ins.latitude = 0;
            ins.longitude = 0;
            ins.targetStep = 0;
            ins.maxProgress = 100;
            ins.trailColor = 0;
            ins.trailWidth = 5;
            ins.wechatLogin = false;
            ins.wechatLast = false;
            ins.lastSyncTime = 0;
            ins.tempName = null;

            // MODE_PRIVATE keeps the file readable only by this app.
            SharedPreferences prefs = context.getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
            ins.preferences = prefs;
            // Each key is read with its own default, which applies when the key has never been
            // written.
            ins.userId = prefs.getInt("userId", 0);
            ins.account = prefs.getString("account", null);
            ins.password = prefs.getString("password", null);
            ins.startProtoFlag = prefs.getBoolean("startProtoFlag", false);
            ins.icon = prefs.getString("icon", null);
            prefs.getString("district", null);
            ins.area = prefs.getString("area", null);
            ins.city = prefs.getString("city", null);
            ins.province = prefs.getString("province", null);
            ins.weatherDate = prefs.getString("weatherDate", null);
            ins.lifeDate = prefs.getString("lifeDate", null);
            ins.weather = prefs.getString("weather", null);
            ins.life = prefs.getString("life", null);
            ins.name = prefs.getString("name", null);
            ins.weight = prefs.getFloat("weight", 0);
            ins.bright = prefs.getBoolean("bright", false);
            ins.pushEnabled = prefs.getBoolean("push", false);
            // The stored default here is true, so on a fresh install stepCountEnable ends up true,
            // not the false set above.
            ins.stepCountEnable = prefs.getBoolean("stepCountEnable", true);
            ins.trailCorrect = prefs.getBoolean("trailCorrect", true);
            // The key is lowercase "stepdistance", unlike the field name. A writer must use this
            // exact key. A missing value gives 70.
            ins.stepDistance = prefs.getInt("stepdistance", 70);
            ins.calorieDisplay = prefs.getBoolean("caloriedisplay", false);
            // Coordinates are stored as floats and widened to double. They therefore carry float
            // precision, about seven significant digits.
            ins.latitude = prefs.getFloat("latitude", 23.476778f);
            ins.longitude = prefs.getFloat("longitude", 111.27924f);
            // The key "targetstep" gives 5000 when unset. maxProgress, which is not read back,
            // stays at 100.
            ins.targetStep = prefs.getInt("targetstep", 5000);
            prefs.getInt("yesterdays", 0);
            // ClickHandler compares the chosen colour with this value and writes "colorTrail" only
            // when the two differ.
            ins.trailColor = prefs.getInt("colorTrail", -16776961);
            ins.trailWidth = prefs.getInt("widthTrail", 5);
            ins.wechatLast = prefs.getBoolean("isWechatLast", false);
            ins.wxLoginDays = prefs.getInt("wxLoginDays", 0);
            ins.openid = prefs.getString("openid", null);
            // The instance is published only after every read finishes, so an exception while
            // loading leaves it null and the next call starts over.
            instance = ins;
        }

        return instance;
    }

    /**
     * Like the other getters, this returns the cached field and does not re-read the store.
     */
    public final String getAccount() {
        return this.account;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getNickname() {
        return this.name;
    }

    public final boolean isWechatLogin() {
        return this.wechatLogin;
    }

    public final int getStepDistance() {
        return this.stepDistance;
    }

    public final int getUserId() {
        return this.userId;
    }

    public final float getWeight() {
        return this.weight;
    }

    /* Whether a user is logged in. */
    public final boolean isRegistered() {
        return this.loggedIn;
    }
}

/*
 * Collects game lifecycle and gameplay events and sends each one to up to three sinks: the
 * Singular manager, a lazily built Matomo tracker, and an HTTP event-record endpoint reached
 * through PlatformAPI.eventRecord. The constructor picks the endpoint domain, builds a
 * DataAnalystConfigData from the package id, the version name and a Gson-serialized advertising-id
 * bundle, and creates the Singular manager from string resources. The per-sink switches, the user
 * serial stored by setCustomerUserId and the service token are shared state that the event methods
 * read when they run. gameStartEvent sends nothing until a non-empty user id has been set.
 */
package games.h365.sdk.dataanalyst;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import games.h365.sdk.HttpResult;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.PlatformEnvironment;
import games.h365.sdk.R;
import games.h365.sdk.api.PlatformAPI;
import games.h365.sdk.dataanalyst.Singular.SingularCustomConfig;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.TrackHelper;

public class DataAnalystManager
{
    private static final String TAG = DataAnalystManager.class.getSimpleName();

    /**
     * One Gson instance serializes the GameTrackingData, the config data and the advertising-id
     * bundle into JSON strings.
     */
    private Gson gson = new Gson();

    private Activity activity;
    private Context context;

    private SingularManager singularManager;
    private Tracker tracker;

    private PlatformConfig config;
    /**
     * Fixed platform label that fills the "platform" field of every GameTrackingData built in this
     * class.
     */
    private String os = "Android";
    /**
     * Starts empty, so events fired before setCustomerUserId carry "" as usersn. Only a non-empty
     * value replaces it.
     */
    private String userSn = "";
    private DataAnalystConfigData dataAnalystConfigData;

    /**
     * Sent with each custom event record. It stays "" until setServiceToken is called.
     */
    private String serviceToken = "";

    /**
     * All three switches default to on and are read when an event fires, so toggling one affects
     * only later events for that sink.
     */
    private boolean isSingularOn = true;
    private boolean isMatomoOn = true;
    private boolean isCustomEventRecordOn = true; // 自定义事件记录开关，默认开启

    /**
     * Makes gameStartEvent send at most once per instance. It is set only after a start that had a
     * non-empty userSn.
     */
    boolean isGameStarted = false;
    /**
     * An empty value turns off custom event upload, because CustomEventRecord returns early when
     * it is empty. It is set in the constructor or by SetEventRecordDomainURL.
     */
    String eventRecordDomainURL = "";

    public DataAnalystManager(Activity activity, Context context, PlatformConfig config, PlatformEnvironment environment)
    {
        this.activity = activity;
        this.context = context;
        this.config = config;
        
        Log.i(TAG, "DataAnalystManager Config:\n" +
            "platformName: " + config.getPlatformName() + "\n" +
            "merchantId: " + config.getMerchantId() + "\n" +
            "serviceId: " + config.getServiceId() + "\n" +
            "channel: " + config.getChannel() + "\n" +
            "isHideLogo: " + config.getIsHideLogo());
        
        Log.i(TAG, "DataAnalystManager Environment:\n" +
            "isSandbox: " + environment.isSandbox() + "\n" +
            "f2eDomain: " + environment.getF2EDomain() + "\n" +
            "apiDomain: " + environment.getApiDomain() + "\n" +
            "loginDomain: " + environment.getLoginDomain());

        //put the event record domain url for different environment
        if (environment.isSandbox())
            eventRecordDomainURL = environment.getApiDomain();
        else
        {
            try
            {
                // Without meta-data, or without this entry, the URL stays "" as below.
                Bundle metaData = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null)
                    eventRecordDomainURL = metaData.getString("EVENT_RECORD_DOMAIN_URL", "");
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // A failed package lookup leaves the URL as "", which turns off custom event
                // upload.
                Log.i(TAG, "manifest's event record url is null");
            }

        }

        String appId = context.getPackageName();
        String appVersionName = "";
        try
        {
            // If the lookup fails, appVersionName stays "" and is still passed to the config data.
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        dataAnalystConfigData = new DataAnalystConfigData("", appId, appVersionName);

        // The advertising-id field holds a JSON string of the SSAID, GAID and App Set ID values
        // rather than a single id. It travels as part of metaData in each custom event.
        dataAnalystConfigData.setAdvertisingId(gson.toJson(new SingularCustomConfig(
            SystemInfo.getSSAID(activity),
            SystemInfo.getGAID(),
            SystemInfo.getAppSetId()
        )));

        Log.i(TAG, "advertisingId : " + "\n" +
                "appId : " +  appId + "\n" +
                "appVersionName : " + appVersionName);

        // ========== PlatformConfig 内容检查 ==========
        Log.i(TAG, "=== PlatformConfig 内容检查 ===");
        Log.i(TAG, "platformName: [" + config.getPlatformName() + "]");
        Log.i(TAG, "merchantId: [" + config.getMerchantId() + "]");
        Log.i(TAG, "serviceId: [" + config.getServiceId() + "]");
        Log.i(TAG, "channel: [" + config.getChannel() + "]");
        Log.i(TAG, "isHideLogo: [" + config.getIsHideLogo() + "]");
        Log.i(TAG, "=== PlatformConfig 内容检查结束 ===");
        
        // 检查PlatformConfig的关键字段是否为空
        if (config.getPlatformName().isEmpty() && config.getMerchantId().isEmpty() && 
            config.getServiceId().isEmpty() && config.getChannel().isEmpty()) 
        {
            Log.w(TAG, "警告: PlatformConfig 所有字段都为空");
        }
        else 
        {
            Log.i(TAG, "PlatformConfig 字段检查通过");
        }

        // Singular credentials come from string resources, and the manager is created once per
        // DataAnalystManager.
        String singular_api_key = this.activity.getResources().getString(R.string.singularApiKey);
        String singular_secret = this.activity.getResources().getString(R.string.singularSecret);
        singularManager = new SingularManager(singular_api_key, singular_secret, context);
    }

    public DataAnalystConfigData getDataAnalystConfigData()
    {
        return dataAnalystConfigData;
    }

    public SingularManager getSingularManager()
    {
        return singularManager;
    }

    // 首次呼叫時建立 Matomo tracker
    public synchronized Tracker getTracker()
    {
        // When activity is null no resources are read and no tracker is built, so the method
        // returns whatever tracker already exists, possibly null.
        if (activity != null)
        {
            String matomo_api_url = activity.getResources().getString(R.string.matomoApiUrl);
            int matomo_site_id = activity.getResources().getInteger(R.integer.matomoSiteId);

            // The tracker is built on the first call and then cached. Because the method is
            // synchronized, concurrent first calls cannot create two trackers. The resource values
            // above are still read on every call.
            if (tracker == null)
                tracker = TrackerBuilder.createDefault(matomo_api_url, matomo_site_id).build(Matomo.getInstance(this.context));
        }

        return tracker;
    }

    public void setServiceToken(String serviceToken)
    {
        this.serviceToken = serviceToken;
    }

    /**
     * Pass the userId here
     * @param userSn  user id

     */
    public void setCustomerUserId(String userSn)
    {
        // Null or empty ids are ignored, and any previously stored userSn is kept.
        if (userSn == null || userSn.isEmpty())
            return;

        this.userSn = userSn;
        if (isSingularOn) singularManager.setCustomerUserId(userSn);
        if (isMatomoOn) getTracker().setUserId(this.userSn);

        // 上傳自定義事件
        CustomEventRecord("setUserId", this.userSn);
    }

    public void gameInstallEvent()
    {
        Log.i(TAG, "=== gameInstallEvent 调试信息 ===");
        Log.i(TAG, "this.userSn: [" + this.userSn + "]");
        Log.i(TAG, "this.os: [" + this.os + "]");
        Log.i(TAG, "this.config.getServiceId(): [" + this.config.getServiceId() + "]");
        Log.i(TAG, "this.config.getChannel(): [" + this.config.getChannel() + "]");

        // An install event can fire before any user id is set, in which case usersn is "". This
        // event is not sent to Singular.
        GameTrackingData mGameTrackingData = new GameTrackingData(os, config.getServiceId(),  config.getChannel(), userSn);
        Log.i(TAG, "GameTrackingData JSON: " + gson.toJson(mGameTrackingData));
        
        if (isMatomoOn)
            TrackHelper.track().event("ActivityTracking", "gameInstall").name(gson.toJson(mGameTrackingData)).with(getTracker());

        // 上傳自定義事件
        CustomEventRecord("gameInstall", null);
    }

    public void gameStartEvent()
    {
        // Example: two calls after login send once, because the first sets the flag. A call before
        // login sends nothing and leaves the flag false, so a later call can still send.
        if(!isGameStarted)
        {
            if(userSn != null && !userSn.isEmpty())
            {
                GameTrackingData mGameTrackingData = new GameTrackingData(os, config.getServiceId(), config.getChannel(), userSn);

                if (isMatomoOn)
                    TrackHelper.track().event("ActivityTracking", "gameStart").name(gson.toJson(mGameTrackingData)).with(getTracker());

                // 上傳自定義事件
                CustomEventRecord("gameStart", null);

                isGameStarted = true;
            }
        }
    }

    public void completedRegistrationEvent()
    {
        GameTrackingData mGameTrackingData = new GameTrackingData(os, config.getServiceId(), config.getChannel(), userSn);

        // Singular receives the configured platform name with the registration event.
        if (isSingularOn) singularManager.completedRegistrationEvent(config.getPlatformName());
        if (isMatomoOn) TrackHelper.track().event("ActivityTracking", "gameRegister").name(gson.toJson(mGameTrackingData)).with(getTracker());

        // 上傳自定義事件
        CustomEventRecord("gameRegister", null);
    }

    public void loginEvent()
    {
        GameTrackingData mGameTrackingData = new GameTrackingData(os, config.getServiceId(), config.getChannel(), userSn);

        if (isSingularOn) singularManager.loginEvent();
        if (isMatomoOn) TrackHelper.track().event("ActivityTracking", "gameLogin").name(gson.toJson(mGameTrackingData)).with(getTracker());

        // 上傳自定義事件
        CustomEventRecord("gameLogin", null);
    }

    /**
     * Only the custom record sink receives this event. Its value is a JSON string, for example
     * {"level":3,"score":1200} for level 3 and score 1200.
     */
    public void levelAchievedEvent(int level, int score)
    {
        try
        {
            JSONObject eventValue = new JSONObject();
            eventValue.put("level", level);
            eventValue.put("score", score);

            CustomEventRecord("levelAchievedEvent", eventValue.toString());
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The value is a JSON string, for example {"stepId":"s1","stepName":"intro","isSuccess":true}.
     * The key order is not guaranteed.
     */
    public void stepCompletionEvent(String stepId, String stepName, boolean isSuccess)
    {
        try
        {
            JSONObject eventValue = new JSONObject();
            eventValue.put("stepId", stepId);
            eventValue.put("stepName", stepName);
            eventValue.put("isSuccess", isSuccess);

            CustomEventRecord("stepCompletionEvent", eventValue.toString());
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    public void tutorialCompletionEvent(String tutorialId, String tutorialName)
    {
        try
        {
            JSONObject eventValue = new JSONObject();
            eventValue.put("tutorialId", tutorialId);
            eventValue.put("tutorialName", tutorialName);

            CustomEventRecord("tutorialCompletionEvent", eventValue.toString());
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The price is stored as a JSON number and the currency as a plain string. Neither value is
     * checked here.
     */
    public void initiatedCheckoutEvent(String itemId, String itemName, double price, String currency, int quantity)
    {
        try
        {
            JSONObject internalData = new JSONObject();
            internalData.put("itemId", itemId);
            internalData.put("itemName", itemName);
            internalData.put("price", price);
            internalData.put("currency", currency);
            internalData.put("quantity", quantity);

            CustomEventRecord("initiatedCheckoutEvent", internalData.toString());
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * This event has no value, so the request built by CustomEventRecord carries no eventValue
     * key.
     */
    public void showAdsEvent()
    {
        CustomEventRecord("showAdsEvent", null);
    }


    /**
     * 手動開啟關閉 Singular 訊息上傳
     * @param isSingularOn  Singular On / Off Toggle
     */
    public void setSingularOn(boolean isSingularOn)
    {
        this.isSingularOn = isSingularOn;
        Log.d(TAG, "setSingularOn : " + this.isSingularOn);
    }

    /**
     * 手動開啟關閉 Matomo 訊息上傳
     * @param isMatomoOn Matomo On / Off Toggle
     */
    public void setMatomoOn(boolean isMatomoOn)
    {
        this.isMatomoOn = isMatomoOn;
        Log.d(TAG, "setMatomoOn : " + this.isMatomoOn);
    }

    /**
     * 手動開啟關閉自定義事件記錄上傳
     * @param isCustomEventRecordOn 自定義事件記錄 On / Off Toggle
     */
    public void setCustomEventRecordOn(boolean isCustomEventRecordOn)
    {
        this.isCustomEventRecordOn = isCustomEventRecordOn;
        Log.d(TAG, "setCustomEventRecordOn : " + this.isCustomEventRecordOn);
    }


    /**
     * Builds the request body and posts it with the current service token. It returns without
     * sending when the custom record switch is off or the domain URL is empty. Each call takes the
     * current userSn and a fresh timestamp.
     */
    private void CustomEventRecord(String eventTypeName, String eventValue)
    {
        Log.i(TAG, "=== CustomEventRecord 调试信息 ===");
        Log.i(TAG, "eventTypeName: [" + eventTypeName + "]");
        Log.i(TAG, "eventValue: [" + eventValue + "]");
        Log.i(TAG, "isCustomEventRecordOn: [" + isCustomEventRecordOn + "]");
        Log.i(TAG, "eventRecordDomainURL: [" + eventRecordDomainURL + "]");
        Log.i(TAG, "this.userSn: [" + this.userSn + "]");
        
        if (!isCustomEventRecordOn || eventRecordDomainURL.isEmpty())
        {
            Log.w(TAG, "CustomEventRecord 被跳过 - isCustomEventRecordOn: " + isCustomEventRecordOn + ", eventRecordDomainURL: " + eventRecordDomainURL);
            return;
        }

        GameTrackingData mGameTrackingData = new GameTrackingData(os, config.getServiceId(), config.getChannel(), this.userSn);
        
        Log.i(TAG, "GameTrackingData for CustomEventRecord: " + gson.toJson(mGameTrackingData));

        try
        {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("eventName", eventTypeName);
            // org.json drops the key when the value is null, so events sent with a null value omit
            // eventValue entirely.
            jsonParams.put("eventValue", eventValue);
            // eventData and metaData are strings that contain JSON, not nested objects, so the
            // receiver must parse them a second time.
            jsonParams.put("eventData", gson.toJson(mGameTrackingData));
            // The send time in epoch milliseconds on the device clock.
            jsonParams.put("timestamp", System.currentTimeMillis());
            jsonParams.put("sdkVersion", activity.getString(R.string.version));

            // 可以附加一些額外的懶人包內容
            jsonParams.put("metaData", gson.toJson(dataAnalystConfigData));
            
            Log.i(TAG, "=== 发送到后端的完整数据 ===");
            Log.i(TAG, jsonParams.toString());

            PlatformAPI.eventRecord(eventRecordDomainURL, serviceToken, jsonParams);
        }
        catch (JSONException e)
        {
            HttpResult httpResult = new HttpResult();
            httpResult.exception = e.getMessage();
        }
    }

    /**
     * Replaces the domain chosen in the constructor. Passing "" turns off custom event upload.
     */
    public void SetEventRecordDomainURL(String eventRecordDomainURL)
    {
        this.eventRecordDomainURL = eventRecordDomainURL;
    }
}

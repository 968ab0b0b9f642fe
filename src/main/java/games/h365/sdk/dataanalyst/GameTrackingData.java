/*
 * Holds one analytics identity record (platform label, service id, channel and user serial) that
 * DataAnalystManager serializes with Gson into Matomo event names and custom event payloads.
 * Fields are set only in the constructor and are read through getters.
 */
package games.h365.sdk.dataanalyst;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

// {platform:xxx, serviceId:xxx,  channel:xxx, usersn:xxx}
public class GameTrackingData
{
    private static final String TAG = "GameTrackingData";
    
    @SerializedName("platform")
    private String platform;

    @SerializedName("serviceId")
    private String serviceId;

    @SerializedName("channel")
    private String channel;

    /**
     * The JSON key is lowercase "usersn" while the getter is getUserSn. Gson follows the
     * annotation, so renaming the field does not change the JSON.
     */
    @SerializedName("usersn")
    private String usersn;

    /**
     * Values are stored exactly as passed, including null. Gson's default settings leave null
     * fields out of the JSON.
     */
    GameTrackingData(String platform, String serviceId, String channel, String usersn)
    {
        Log.i(TAG, "=== GameTrackingData 构造函数调试信息 ===");
        Log.i(TAG, "传入参数 - platform: [" + platform + "]");
        Log.i(TAG, "传入参数 - serviceId: [" + serviceId + "]");
        Log.i(TAG, "传入参数 - channel: [" + channel + "]");
        Log.i(TAG, "传入参数 - usersn: [" + usersn + "]");
        
        this.platform = platform;
        this.serviceId = serviceId;
        this.channel = channel;
        this.usersn = usersn;
        
        Log.i(TAG, "=== GameTrackingData 构造函数完成 ===");
    }

    public String getPlatform()
    {
        return platform;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public String getChannel()
    {
        return channel;
    }

    public String getUserSn()
    {
        return usersn;
    }
}

/*
 * Holds the advertising id, app id and version name. The constructor is package-private, and only
 * the advertising id can change afterwards, through its setter.
 */
package games.h365.sdk.dataanalyst;

/**
 * The app's identity, sent as the metaData of every custom event record.
 */
public class DataAnalystConfigData
{
    private String advertisingId;
    private String appId;
    private String appVersionName;

    DataAnalystConfigData(String advertisingId, String appId, String appVersionName)
    {
        this.advertisingId = advertisingId;
        this.appId = appId;
        this.appVersionName = appVersionName;
    }

    public void setAdvertisingId(String advertisingId)
    {
        this.advertisingId = advertisingId;
    }
}

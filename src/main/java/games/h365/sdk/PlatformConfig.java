/*
 * Five platform settings are stored at construction and read back through getters; there are no
 * setters, so a built instance never changes.
 */
package games.h365.sdk;

/**
 * The game's platform settings that the SDK is started with.
 */
public class PlatformConfig
{
    private String platformName;
    private String merchantId;
    private String serviceId;
    private String channel;
    private boolean isHideLogo;

    /**
     * Arguments are stored as given, with no null or empty checks; the order is name, merchant,
     * service, channel, then the hide-logo flag, so swapping two string arguments still compiles.
     */
    public PlatformConfig(String platformName, String merchantId, String serviceId, String channel, boolean isHideLogo)
    {
        this.platformName = platformName;
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.channel = channel;
        this.isHideLogo = isHideLogo;
    }

    public String getPlatformName()
    {
        return platformName;
    }

    public String getMerchantId()
    {
        return merchantId;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public String getChannel()
    {
        return channel;
    }

    public boolean getIsHideLogo()
    {
        return isHideLogo;
    }
}

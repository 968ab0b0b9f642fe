/*
 * Three device ids are stored once at construction, with no getters or setters. Empty strings are
 * kept as they are.
 */
package games.h365.sdk.dataanalyst.Singular;

/**
 * The device ids that make up the advertising id: SSAID, GAID and App Set ID.
 */
public class SingularCustomConfig
{
    private String ssaid;
    private String gaid;
    private String appSetId;

    public SingularCustomConfig(String ssaid, String gaid, String appSetId)
    {
        this.ssaid = ssaid;
        this.gaid = gaid;
        this.appSetId = appSetId;
    }
}

/*
 * A sandbox flag and three domains are fixed at construction and read back through getters; there
 * are no setters, so an environment never changes after it is built.
 */
package games.h365.sdk;

/**
 * The platform's domains for one environment, sandbox or production.
 */
public class PlatformEnvironment
{
    private boolean isSandbox;
    private String f2eDomain;
    private String apiDomain;
    private String loginDomain;

    /**
     * Domains are stored verbatim, with no validation or trimming; an empty string is kept as
     * empty.
     */
    public PlatformEnvironment(boolean isSandbox, String f2eDomain, String apiDomain, String loginDomain)
    {
        this.isSandbox = isSandbox;
        this.f2eDomain = f2eDomain;
        this.apiDomain = apiDomain;
        this.loginDomain = loginDomain;
    }

    public boolean isSandbox()
    {
        return isSandbox;
    }

    public String getF2EDomain()
    {
        return f2eDomain;
    }

    public String getApiDomain()
    {
        return apiDomain;
    }

    public String getLoginDomain()
    {
        return loginDomain;
    }
}

// Stand-in for the Singular SDK's settings: the API key and secret that Singular.init is given.
package com.singular.sdk;

public class SingularConfig
{
    final String apiKey;
    final String secret;

    public SingularConfig(String apiKey, String secret)
    {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}

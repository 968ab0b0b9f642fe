/*
 * Starts Singular in the constructor, then forwards the user id and the registration and login
 * events to Singular's static methods. Every instance calls Singular.init again.
 */
package games.h365.sdk.dataanalyst;

import android.content.Context;
import android.util.Log;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

/**
 * Sends attribution events to Singular.
 */
public class SingularManager
{
    private static final String TAG = SingularManager.class.getSimpleName();

    public SingularManager(String apiKey, String secret, Context context)
    {
        Singular.init(context, new SingularConfig(apiKey, secret));
        Log.i(TAG, "Singular started");
    }

    public void setCustomerUserId(String userId)
    {
        Singular.setCustomUserId(userId);
    }

    public void completedRegistrationEvent(String platformName)
    {
        // The platform name is sent as the registration method attribute; for example, H365 gives
        // the arguments [sngAttrRegistrationMethod, H365].
        Singular.event("sngCompleteRegistration", "sngAttrRegistrationMethod", platformName);
    }

    public void loginEvent()
    {
        // Login carries no attributes.
        Singular.event("sngLogin");
    }
}

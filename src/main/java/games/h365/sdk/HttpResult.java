/*
 * Holds a single public string, exception, that is read and written directly, with no accessors.
 */
package games.h365.sdk;

/**
 * The outcome of a platform API call.
 */
public class HttpResult
{
    public String exception;
}

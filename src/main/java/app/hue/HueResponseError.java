/*
 * Sorts a Hue response body into one error code and logs a matching warning. The constructor does
 * all classification: null or blank means the call failed, the literal "error" means no feedback,
 * and otherwise the body is parsed and its "errors" array decides the code. A body that parses
 * with no "errors" key or an empty array counts as no error. Callers check hasError, then call
 * logError or read the body through getRawBody or toJson.
 */
package app.hue;

import app.core.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HueResponseError
{
    /**
     * Codes kept in errorCode; only NONE makes hasError return false.
     */
    private static final int NONE = 0;
    private static final int CONNECT = 1;
    private static final int NO_FEEDBACK = 2;
    private static final int JSON_ERROR = 3;
    private static final int HAS_ERRORS = 4;
    private static final int EMPTY_ERRORS = 5;

    private int errorCode = 0;
    private String rawBody = null;
    private String errorDescription = "";

    /**
     * Examples: null or "  " gives CONNECT, "ERROR" gives NO_FEEDBACK, "{}" gives NONE, "[1]"
     * gives JSON_ERROR since it is not an object.
     */
    public HueResponseError(String body)
    {
        if (body == null || body.isBlank())
            this.errorCode = CONNECT;
        else if (body.equalsIgnoreCase("error"))
            this.errorCode = NO_FEEDBACK;

        // Trimmed here so the parse and toJson both see the same text.
        this.rawBody = (body == null) ? null : body.trim();

        // Nothing to parse when the call itself already failed
        if (this.errorCode != NONE)
            return;

        try
        {
            JSONObject root = new JSONObject(this.rawBody);

            if (root.has("errors"))
            {
                JSONArray errorArray = root.getJSONArray("errors");

                // An empty errors array leaves the code at NONE.
                if (errorArray.length() > 0)
                {
                    // JSON fetched fine and has errors, get the error descriptions where possible
                    for (int i = 0; i < errorArray.length(); i++)
                    {
                        // A non-object element, or a non-string description, throws out of the
                        // loop and ends as JSON_ERROR.
                        JSONObject e = errorArray.getJSONObject(i);

                        if (e != null && e.has("description"))
                        {
                            // Descriptions are joined by newlines:
                            // [{"description":"a"},{},{"description":"b"}] gives "a\nb" and
                            // HAS_ERRORS.
                            if (this.errorDescription.isBlank())
                                this.errorDescription = e.getString("description");
                            else
                                this.errorDescription += "\n" + e.getString("description");
                        }
                    }

                    // Error objects that exist but carry no description give EMPTY_ERRORS instead
                    // of HAS_ERRORS.
                    if (this.errorDescription.isBlank())
                        this.errorCode = EMPTY_ERRORS;
                    else
                        this.errorCode = HAS_ERRORS;
                }
            }
        }
        catch (Exception e)
        {
            this.errorCode = JSON_ERROR;
        }
    }

    public final String getRawBody()
    {
        return this.rawBody;
    }

    public final JSONObject toJson()
    {
        try
        {
            // Parses the stored body again on each call; null when it is null or not a JSON
            // object.
            JSONObject root = new JSONObject(this.rawBody);
            return root;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public final boolean hasError()
    {
        if (this.errorCode == NONE)
            return false;

        return true;
    }

    public final void logError()
    {
        // Logs nothing when there is no error; each code maps to a single warning, and JSON_ERROR
        // includes the raw body.
        if (this.hasError())
        {
            String message = "";

            switch (this.errorCode)
            {
                case NONE :
                    message = "No error(s)!";
                    Logger.getInstance().warn("Philips Hue",message);
                    break;
                case CONNECT :
                    message = "Failed to execute call to Hue system.";
                    Logger.getInstance().warn("Philips Hue",message);
                    break;
                case NO_FEEDBACK :
                    message = "Failed executing Hue request, but Hue system has not reported any feedback. Issue unknown.";
                    Logger.getInstance().warn("Philips Hue",message);
                    break;
                case JSON_ERROR :
                    message = "Failed executing Hue Request, parsing JSON resulted in an error. Json: " + this.rawBody;
                    Logger.getInstance().warn("Philips Hue",message);
                    break;
                case HAS_ERRORS :
                    message = "Failed executing Hue request. Hue feedback: " + this.errorDescription;
                    Logger.getInstance().warn("Philips Hue",message);
                    break;
                case EMPTY_ERRORS :
                    message = "Failed executing Hue request, received error objects from Hue but all were empty.";
                    Logger.getInstance().warn("Philips Hue",message);
                    break;
            }
        }
    }
}

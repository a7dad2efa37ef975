package app.sif;

/**
 * A failed serial check or SIF lookup, carrying the numeric error code that SerialVerifier
 * returns to its callers.
 */
public class SerialException extends Exception
{
    private final int errorCode;

    public SerialException(int errorCode)
    {
        // The message, e.g. "serial error 18", is what Log.logException prints through toString.
        super("serial error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}

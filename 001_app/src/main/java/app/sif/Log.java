/*
 * Keeps one shared stream that openLog sets to standard error and closeLog flushes and clears; log
 * and logException print only between those two calls, and each method locks the class.
 */
package app.sif;

/**
 * The debug log, written to standard error while it is open.
 */
public class Log
{
    private static java.io.PrintStream out;

    public static synchronized void openLog(String text)
    {
        out = System.err;
        out.println(text);
    }

    public static synchronized void log(String text)
    {
        if ( null != out )
            out.println(text);
    }

    public static synchronized void logException(Exception ex)
    {
        if ( null != out )
            out.println(ex);
    }

    public static synchronized void closeLog()
    {
        if ( null != out )
            out.flush();
        out = null;
    }
}

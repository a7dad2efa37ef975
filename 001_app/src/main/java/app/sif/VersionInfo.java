package app.sif;

/**
 * The verifier's version, as SerialVerifier.execute and createTask hand it out.
 */
public class VersionInfo
{
    public int majorVersion;
    public int minorVersion;

    /**
     * Sets version 1.0; the tests expect major 1 from dispatch and from createTask.
     */
    public void initDefaults()
    {
        majorVersion = 1;
        minorVersion = 0;
    }
}

package app.sif;

/**
 * One record of a SIF file. The installer reads code 17 as a trial of tag days, offset 4 as
 * education, offset 512 as beta and count 25 as departmental.
 */
public class SifRecord
{
    public int code;
    public int tag;
    public int offset;
    public int count;

    /**
     * Overwrites all four fields with those of r, which must not be null.
     */
    public void copyFrom(SifRecord r)
    {
        code = r.code;
        tag = r.tag;
        offset = r.offset;
        count = r.count;
    }
}

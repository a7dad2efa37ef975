/*
 * Holds a parsed serial number as seven public long fields with no checks of their own; copyFrom
 * overwrites every field from d, which must not be null.
 */
package app.sif;

/**
 * The parts of a parsed serial number (see SerialVerifier.parseSerial).
 */
public class SerialData
{
    public long yearCode;
    public long monthCode;
    public long typeCode;
    public long batchNumber;
    public long serialSeq;
    public long checkValue;
    public long combinedId;

    public void copyFrom(SerialData d)
    {
        yearCode = d.yearCode;
        monthCode = d.monthCode;
        typeCode = d.typeCode;
        batchNumber = d.batchNumber;
        serialSeq = d.serialSeq;
        checkValue = d.checkValue;
        combinedId = d.combinedId;
    }
}

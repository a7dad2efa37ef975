/*
 * Validates 24-character serial numbers and turns them into an id used to look up a record in a
 * SIF file, reporting failures as numeric error codes. The throwing methods (parseSerial, getPage,
 * loadFromPath, loadFromBytes, checkChars*) raise SerialException. The int-returning wrappers
 * catch it, log it and return its code, with 0 meaning success. A serial flows through
 * validateSerial, then parseSerial, which builds combinedId, then a SifReader lookup. The reader
 * is kept in the cache field and shared by getPage and the loadFrom* methods, so it is reused
 * across calls.
 */
package app.sif;

/**
 * Validates serial numbers and looks up the matching records in a SIF file.
 * Failures are reported as numeric error codes.
 */


public class SerialVerifier
{
    //==Request Types==============================================
    public final static int OP_GROUP = 1;
    public final static int OP_REQUEST = 2;
    public final static int OP_VALIDATE = 3;
    public final static int OP_VERIFY = 4;
    /**
     * Holds the input for verifyRequest (dispatched as OP_REQUEST); productKey is passed to
     * getPage as the SIF path.
     */
    public static class SerialRequest
    {
        public String serialNumber;
        public String productKey;
        /**
         * Preallocated so verifyRequest can copy a found record into it; it keeps its old contents
         * when no record is found.
         */
        public SifRecord result = new SifRecord();
    }
    //==Constructor================================================
    public SerialVerifier(int productIdentifier)
    {
        reset(productIdentifier);
    }
    //==MustImplement==============================================
    protected void finalize() throws Throwable
    {
        super.finalize();
        // releaseResources holds nothing and returns 0, so finalization has no other effect.
        releaseResources();
    }
    //--PRIVATE--------------------------------------------------
    private long flags = 0;
    private int code;
    /**
     * Holds the reader for the last SIF source opened; it is replaced whenever a different path,
     * or any byte array, is loaded.
     */
    SifReader cache;
    //-RESET---------------------------------------------------
    private int reset(int productIdentifier)
    {
        flags = 0;
        code = productIdentifier;
        cache = null;
        return 0;
    }
    //-RELEASERESOURCES----------------------------------------
    private int releaseResources()
    {
        return 0;
    }
    //--PUBLIC:REQUESTINTERFACE---------------------------------
    public int dispatch(int op, Object o)
    {
        // Each op code expects a specific argument type; a mismatched object makes the cast throw
        // ClassCastException rather than return a code.
        switch(op)
        {
            case OP_GROUP:
            return execute( (VersionInfo)o);
            case OP_REQUEST:
            return verifyRequest( (SerialRequest)o );
            case OP_VALIDATE:
            return validateCharsFirst( (char[])o );
            case OP_VERIFY:
            return validateCharsSecond( (char[])o );
        }
        // Unknown op codes return 18, the same code the null-input checks use.
        return 18;
    }
    //--PUBLIC METHODS:------------------------------------------
    //-CHECKSUM-------------------------------------------------
    public int checksum(String sn)
    {
        // Gives a two-digit value in 0..99, which is compared against the last two characters of
        // the serial.
        return CheckDigits.crc16(sn) % 100;
    }
    //-VALIDATESERIAL-------------------------------------------
    public int validateSerial( String sn )
    {
        // Length is checked before charAt(0), so a null or short string cannot reach the character
        // access.
        if ( null == sn || 24 != sn.length() )
            return 4;
        if ( sn.charAt(0) != '1' )
            return 5;
        // Long.MAX_VALUE is treated as "could not parse" throughout this class. For example,
        // trailing "47" gives 47, which must equal crc16(first 22 chars) % 100.
        long chk = CheckDigits.parseLong(sn,22,24);
        if ( Long.MAX_VALUE == chk )
            return 11;
        int chksum = checksum(sn.substring(0,22));
        if ( chk != chksum )
            return 11;
        return 0;
    }
    //-VALIDATECHARSFIRST----------------------------------------
    public int validateCharsFirst(char[] digits)
    {
        // Wraps checkCharsFirst so callers get 0 or the exception's code instead of a thrown
        // exception.
        int errorCode = 0;
        try { checkCharsFirst(digits); }
        catch( SerialException ex )
        {
            errorCode = ex.getErrorCode();
            Log.logException(ex);
        }
        return errorCode;
    }
    public void checkCharsFirst( char[] dataDigits ) throws SerialException
    {
        CheckDigits.encodeDigits( dataDigits );
    }
    //-VALIDATECHARSSECOND--------------------------------------
    public int validateCharsSecond(char[] digits)
    {
        int errorCode = 0;
        try { checkCharsSecond(digits); }
        catch( SerialException ex )
        {
            errorCode = ex.getErrorCode();
            Log.logException(ex);
        }
        return errorCode;
    }
    public void checkCharsSecond( char[] dataDigits ) throws SerialException
    {
        CheckDigits.decodeDigits( dataDigits );
    }
    //-VERIFYREQUEST--------------------------------------------
    public int verifyRequest( SerialRequest req )
    {
        int errorCode = 0;
        SerialData data = null;

        // A RuntimeException while allocating the holder is reported as code 17, matching
        // parseSerial and createTask.
        try { data = new SerialData(); }
        catch( RuntimeException ex )
        {  errorCode = 17; }
        if ( 0 != errorCode) return errorCode;

        // On failure parseInto leaves data untouched, so returning at once avoids a lookup with an
        // unset combinedId.
        errorCode = parseInto(req.serialNumber,data);
        if ( 0 != errorCode ) return errorCode;

        SifRecord f = null;
        try { f = getPage(data.combinedId,req.productKey); }
        catch( SerialException ex )
        {
            Log.logException(ex);
            errorCode = ex.getErrorCode();
        }
        // A lookup error still lets a non-null record through, but f is only assigned when getPage
        // returns normally.
        if ( null != f )
            req.result.copyFrom(f);
        return errorCode;
    }
    //-LOADENTRY------------------------------------------------
    public int loadEntry(int page,String sifPath, SifRecord r)
    {
        int errorCode = 0;
        SifRecord f = null;
        // The page number is used directly as the combined id, skipping serial parsing.
        try { f = getPage((long)page,sifPath); }
        catch( SerialException ex )
        {
            Log.logException(ex);
            errorCode = ex.getErrorCode();
        }
        if ( null != f )
            r.copyFrom(f);
        return errorCode;
    }
    //-GETPAGE--------------------------------------------------
    public SifRecord getPage(long combinedId,String sifPath) throws SerialException
    {
        if ( null == sifPath )
            throw new SerialException(18);
        // The reader is rebuilt only when the path changes, so repeated lookups in the same file
        // reuse it.
        if ( null == cache || !sifPath.equals(cache.getPath()) )
            cache = new SifReader(sifPath);
        // The id is narrowed to int for the reader's lookup.
        return cache.findRecord((int)combinedId);
    }
    public SifRecord loadFromPath( String sn, String sifpath ) throws SerialException
    {
        if ( null == sn || null == sifpath )
            throw new SerialException(18);
        SerialData data = parseSerial( sn );
        if ( null == cache || !sifpath.equals(cache.getPath()) )
            cache = new SifReader(sifpath);
        return cache.findRecord((int)data.combinedId);
    }
    public SifRecord loadFromBytes( String sn, byte[] sifbytes ) throws SerialException
    {
        if ( null == sn || null == sifbytes )
            throw new SerialException(18);
        SerialData data = parseSerial( sn );
        // Byte input always replaces the cached reader, so a later getPage with a path opens the
        // file again.
        cache = new SifReader(sifbytes);
        return cache.findRecord((int)data.combinedId);
    }
    //-PARSEINTO------------------------------------------------
    public int parseInto( String serialString, SerialData data )
    {
        int errorCode = 0;
        SerialData dataHolder = null;
        try { dataHolder = parseSerial(serialString); }
        catch( SerialException ex )
        {
            Log.logException(ex);
            errorCode = ex.getErrorCode();
        }
        if ( 0 != errorCode )
            return errorCode;
        // Copying into the caller's object, rather than returning a new one, lets verifyRequest
        // reuse its own holder.
        if ( null != dataHolder )
            data.copyFrom(dataHolder);
        return errorCode;
    }
    //-PARSESERIAL----------------------------------------------
    /*
     * Parses a 24 character serial number into its parts.
     * Character positions (0-based):
     *     0       type code (must be '1')
     *     1-4     yearCode
     *     5-6     monthCode
     *     7-11    batchNumber
     *     12-14   serialSeq
     *     15-21   checkValue
     *     22-23   checksum over positions 0-21
     *
     * combinedId = yearCode * 1000 + serialSeq
     */
    public SerialData parseSerial( String serialNumber ) throws SerialException
    {
        Log.log("EU-MPE: begin");
        // Empty or null gives 18, a wrong first character gives 5 and a wrong length gives 4, in
        // that order. The prefix check comes before the length check, so a short string starting
        // with another digit reports 5.
        if ( null == serialNumber || 0 == serialNumber.length() )
            throw new SerialException(18);
        if ( serialNumber.charAt(0) != '1' )
            throw new SerialException(5);
        if ( 24 != serialNumber.length() )
            throw new SerialException(4);
        // validateSerial repeats the prefix and length checks and adds the checksum test, whose
        // failure surfaces as 11.
        int errorCode = validateSerial(serialNumber);
        if ( 0 != errorCode )
        {
            Log.log("EU-MPE: VCS error");
            throw new SerialException(errorCode);
        }
        SerialData tab = null;
        try { tab = new SerialData(); }
        catch( RuntimeException ex )
        { throw new SerialException(17); }

        // Positions 0-6 and 7-21 are split so the field offsets below are relative to each array;
        // the checksum digits 22-23 are left out.
        char[] firstDigits = serialNumber.substring(0,7).toCharArray();
        char[] secondDigits = serialNumber.substring(7,22).toCharArray();
        // Runs on the copy of positions 7-21 before the batch, sequence and check fields are
        // parsed from it.
        CheckDigits.computeCheckDigit(secondDigits);

        tab.yearCode = CheckDigits.parseLong(firstDigits,1,5);
        if ( Long.MAX_VALUE == tab.yearCode )
            throw new SerialException(6);

        tab.monthCode = CheckDigits.parseLong(firstDigits,5,7);
        if ( Long.MAX_VALUE == tab.monthCode )
            throw new SerialException(8);

        tab.typeCode = CheckDigits.parseLong(firstDigits,0,1);
        if ( Long.MAX_VALUE == tab.typeCode )
            throw new SerialException(4);

        // Array offsets 0-5, 5-8 and 8-15 map to serial positions 7-11, 12-14 and 15-21.
        tab.batchNumber = CheckDigits.parseLong(secondDigits,0,5);
        if ( Long.MAX_VALUE == tab.batchNumber )
            throw new SerialException(7);

        tab.serialSeq = CheckDigits.parseLong(secondDigits,5,8);
        if ( Long.MAX_VALUE == tab.serialSeq )
            throw new SerialException(9);

        tab.checkValue = CheckDigits.parseLong(secondDigits,8,15);
        if ( Long.MAX_VALUE == tab.checkValue )
            throw new SerialException(10);

        // 0x3E8 is 1000, so yearCode 1234 and serialSeq 56 give combinedId 1234056. The
        // three-digit serialSeq field (at most 999) stays in the low digits.
        tab.combinedId = tab.yearCode * 0x3E8 + tab.serialSeq;

        Log.log("EU-MPE: end, OK");
        return tab;
    }
    //-EXECUTE--------------------------------------------------
    //initialize the given VersionInfo data structure
    public int execute(VersionInfo vi)
    {
        // Always returns 0; the passed object must be non-null.
        vi.initDefaults();
        return 0;
    }
    public VersionInfo createTask() throws SerialException
    {
        VersionInfo vi = null;
        // Allocation failure is reported as 17, as in verifyRequest.
        try {  vi = new VersionInfo(); }
        catch( RuntimeException ex ) { throw new SerialException(17); }
        vi.initDefaults();
        return vi;
    }
    //-DEBUGGING------------------------------------------------
    public void logMessage(String text)
    { Log.openLog(text); }
    /**
     * logMessage opens the log with the given text and flushLog closes it, so they are meant to be
     * called as a pair.
     */
    public void flushLog()
    { Log.closeLog(); }
}

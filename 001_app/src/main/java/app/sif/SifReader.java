package app.sif;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a SIF file: text, one record a line, "id code tag offset count" in decimal. A file that
 * cannot be read or parsed is error 13; an id that it does not hold is error 14.
 */
public class SifReader
{
    private final String path;
    private final Map<Integer, SifRecord> records = new HashMap<>();

    public SifReader(String path) throws SerialException
    {
        this.path = path;
        // Any read failure, including a missing file, becomes error 13.
        try { parse(Files.readAllBytes(Paths.get(path))); }
        catch( IOException ex )
        { throw new SerialException(13); }
    }

    public SifReader(byte[] sif) throws SerialException
    {
        // A reader built from bytes has no path, so getPath returns null.
        this.path = null;
        parse(sif);
    }

    private void parse(byte[] sif) throws SerialException
    {
        try
        {
            // \R splits on LF, CR or CRLF; blank lines are skipped.
            for ( String line : new String(sif, StandardCharsets.US_ASCII).split("\\R") )
            {
                if ( line.isBlank() )
                    continue;
                // Fields after the fifth are ignored. Fewer than five fields, or a non-integer,
                // throws a RuntimeException that becomes error 13, as "1 2 x" does.
                String[] f = line.trim().split("\\s+");
                SifRecord r = new SifRecord();
                r.code = Integer.parseInt(f[1]);
                r.tag = Integer.parseInt(f[2]);
                r.offset = Integer.parseInt(f[3]);
                r.count = Integer.parseInt(f[4]);
                // A later line with the same id replaces the earlier record.
                records.put(Integer.parseInt(f[0]), r);
            }
        }
        catch( RuntimeException ex )
        { throw new SerialException(13); }
    }

    public String getPath()
    {
        return path;
    }

    public SifRecord findRecord(int id) throws SerialException
    {
        SifRecord r = records.get(id);
        if ( null == r )
            throw new SerialException(14);
        return r;
    }
}

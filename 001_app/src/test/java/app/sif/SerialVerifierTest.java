/*
 * Checks, for each SerialVerifier entry point, the code a refusal yields and whether it is
 * returned or thrown as SerialException, and that refused calls leave caller-supplied results
 * unchanged. It also covers SIF lookup through one cached reader, the in-place digit transforms,
 * version info and the debug log.
 */
package app.sif;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

// Every serial here is refused: none passes validateSerial.
class SerialVerifierTest
{
    /**
     * Relative path, resolved against the working directory; the lookups below expect ids 2023045
     * and 2024001 in it.
     */
    static final String SIF = "sif/fds.sif";
    static final String BAD_SUM = "100000000000000000000099";
    SerialVerifier v = new SerialVerifier(306);

    /**
     * Fails the test unless call throws SerialException, and returns that exception's code.
     */
    int code(org.junit.jupiter.api.function.Executable call)
    {
        return assertThrows(SerialException.class, call).getErrorCode();
    }

    @Test
    void validateSerialRefusesByCode()
    {
        assertEquals(33, v.checksum("123456789")); // CRC-16/ARC check value 0xBB3D
        assertEquals(4, v.validateSerial(null));
        assertEquals(4, v.validateSerial("1234"));
        assertEquals(5, v.validateSerial("200000000000000000000000"));
        assertEquals(11, v.validateSerial("1000000000000000000000XY"));
        assertEquals(11, v.validateSerial(BAD_SUM));
    }

    @Test
    void parseSerialThrowsCodesAndParseIntoReturnsThem()
    {
        assertEquals(18, code(() -> v.parseSerial(null)));
        assertEquals(18, code(() -> v.parseSerial("")));
        assertEquals(5, code(() -> v.parseSerial("2AB")));
        assertEquals(4, code(() -> v.parseSerial("1AB")));
        assertEquals(11, code(() -> v.parseSerial(BAD_SUM)));
        // Preset to 7 so the check below shows that the refused parseInto wrote nothing into data.
        SerialData data = new SerialData();
        data.combinedId = 7;
        assertEquals(11, v.parseInto(BAD_SUM, data));
        assertEquals(7, data.combinedId);
    }

    @Test
    void refusedRequestsLeaveTheResult()
    {
        SerialVerifier.SerialRequest req = new SerialVerifier.SerialRequest();
        req.productKey = SIF;
        // Preset to 3 so the last check shows that neither refused call overwrote it.
        req.result.code = 3;
        assertEquals(18, v.verifyRequest(req));
        req.serialNumber = BAD_SUM;
        assertEquals(11, v.dispatch(SerialVerifier.OP_REQUEST, req));
        assertEquals(3, req.result.code);
        assertEquals(18, code(() -> v.loadFromPath(null, SIF)));
        assertEquals(5, code(() -> v.loadFromPath("2", SIF)));
        // A null byte array is reported before the bad serial, while an empty one lets the serial
        // check run and give 11.
        assertEquals(18, code(() -> v.loadFromBytes(BAD_SUM, null)));
        assertEquals(11, code(() -> v.loadFromBytes(BAD_SUM, new byte[0])));
    }

    @Test
    void sifRecordsAreLookedUpWithOneReaderPerPath() throws Exception
    {
        SifRecord r = v.getPage(2023045, SIF);
        assertEquals(17, r.code);
        assertEquals(30, r.tag);
        // getPage keeps its reader in cache; the same-path lookup below must reuse it.
        SifReader first = v.cache;
        SifRecord into = new SifRecord();
        assertEquals(0, v.loadEntry(2024001, SIF, into));
        assertEquals(4, into.offset);
        assertEquals(25, into.count);
        assertSame(first, v.cache);

        Path other = Files.createTempFile("other", ".sif");
        // One record: id 5, code 1, tag 2, offset 3, count 4, hence offset 3 below.
        Files.writeString(other, "5 1 2 3 4\n");
        assertEquals(3, v.getPage(5, other.toString()).offset);
        assertNotSame(first, v.cache);

        // Id 2023045 is missing from this file, so into keeps the offset 4 copied earlier.
        assertEquals(14, v.loadEntry(2023045, other.toString(), into));
        assertEquals(4, into.offset);
        assertEquals(18, code(() -> v.getPage(1, null)));
        assertEquals(13, code(() -> v.getPage(1, "no/such.sif")));
        // The third field "x" fails Integer.parseInt, which SifReader reports as 13.
        assertEquals(13, code(() -> new SifReader("1 2 x".getBytes())));
    }

    @Test
    void digitChecksEncodeAndDecodeInPlace()
    {
        char[] digits = "0123456789".toCharArray();
        // Encodes in place, each digit d becoming (d + 7) % 10, so 0 gives 7 and 9 gives 6;
        // validateCharsSecond then adds 3 back.
        assertEquals(0, v.dispatch(SerialVerifier.OP_VALIDATE, digits));
        assertEquals("7890123456", new String(digits));
        assertEquals(0, v.validateCharsSecond(digits));
        assertEquals("0123456789", new String(digits));
        assertEquals(12, v.validateCharsFirst("12a".toCharArray()));
        // The minus sign fails CheckDigits' digit check, giving 12.
        assertEquals(12, v.dispatch(SerialVerifier.OP_VERIFY, "-1".toCharArray()));
        char[] unchanged = "1234".toCharArray();
        // 1 + 2 + 3 + 4 = 10, and 10 % 10 = 0.
        assertEquals(0, CheckDigits.computeCheckDigit(unchanged));
        assertEquals("1234", new String(unchanged));
        assertEquals(Long.MAX_VALUE, CheckDigits.parseLong("12a", 0, 3));
        assertEquals(23, CheckDigits.parseLong("1234", 1, 3));
    }

    @Test
    void versionInfoAndUnknownOps() throws Exception
    {
        VersionInfo vi = new VersionInfo();
        assertEquals(0, v.dispatch(SerialVerifier.OP_GROUP, vi));
        assertEquals(1, vi.majorVersion);
        assertEquals(1, v.createTask().majorVersion);
        assertEquals(18, v.dispatch(99, null));
    }

    @Test
    void logIsWrittenOnlyWhileOpen()
    {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Log.openLog takes System.err at the moment it runs, so the swap must come first; the
        // finally restores it for later tests.
        System.setErr(new PrintStream(out, true));
        try
        {
            v.logMessage("opened");
            v.parseInto(null, new SerialData());
            // After flushLog the next refused call prints nothing to the buffer.
            v.flushLog();
            v.parseInto(null, new SerialData());
        }
        finally
        {
            System.setErr(err);
        }
        assertEquals(String.format("opened%nEU-MPE: begin%napp.sif.SerialException: serial error 18%n"), out.toString());
    }
}

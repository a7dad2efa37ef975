/*
 * Runs VerifyEnigmaSN.install on a proxy that holds only the three input variables, then checks
 * the variables it leaves: the normalized serial, the SIF path chosen by the beta flag, whether
 * the file was found and the refusal.
 */
package flex.installer;

import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.InstallerProxy;
import org.junit.jupiter.api.Test;

class VerifyEnigmaSNTest
{
    InstallerProxy run(String beta, String sifPath, String serial) throws Exception
    {
        InstallerProxy ip = new InstallerProxy();
        ip.setVariable("SN_IS_BETA", beta);
        ip.setVariable("SN_SIFPATH", sifPath);
        ip.setVariable("SN_ENTERED", serial);
        new VerifyEnigmaSN().install(ip);
        return ip;
    }

    @Test
    void refusedSerialIsNormalizedAndMarkedInvalid() throws Exception
    {
        // Quotes, spaces and dashes are dropped and letters upper-cased; without beta the file is
        // fds.sif under SN_SIFPATH.
        InstallerProxy ip = run("false", "sif/", "  \"1a2b-3c4d-5e6f-7g8h-9i0j-1k2l\" ");
        assertEquals("1A2B3C4D5E6F7G8H9I0J1K2L", ip.variables.get("SN_TRIMMED"));
        assertEquals("sif/fds.sif", ip.variables.get("SN_SIFPATH_FULL"));
        assertEquals("SIF file found", ip.variables.get("SN_MESSAGE"));
        assertEquals("false", ip.variables.get("SN_IS_VALID"));
        assertNull(ip.variables.get("SN_LICENSE_TYPE"));
    }

    @Test
    void betaPathAndMissingFile() throws Exception
    {
        // With beta the file is fds_beta.sif, which this directory lacks.
        InstallerProxy ip = run("true", "sif/", "ab-c");
        assertEquals("ABC", ip.variables.get("SN_TRIMMED"));
        assertEquals("sif/fds_beta.sif", ip.variables.get("SN_SIFPATH_FULL"));
        assertEquals("SIF file NOT found", ip.variables.get("SN_MESSAGE"));
        assertEquals("false", ip.variables.get("SN_IS_VALID"));
    }
}

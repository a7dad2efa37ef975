package examples;

import com.zerog.ia.api.pub.InstallerProxy;
import flex.installer.VerifyEnigmaSN;

/**
 * Plays the installer: sets SN_IS_BETA, SN_SIFPATH and SN_ENTERED from the arguments, runs the
 * VerifyEnigmaSN action and prints every SN_* variable.
 */
public class InstallerExample
{
    public static void main(String[] args) throws Exception
    {
        InstallerProxy ip = new InstallerProxy();
        // Needs three arguments; with fewer, this throws ArrayIndexOutOfBoundsException.
        ip.setVariable("SN_IS_BETA", args[0]);
        ip.setVariable("SN_SIFPATH", args[1]);
        ip.setVariable("SN_ENTERED", args[2]);
        new VerifyEnigmaSN().install(ip);
        // variables is a TreeMap, so the SN_ names print in sorted order.
        ip.variables.forEach((name, value) -> {
            if (name.startsWith("SN_"))
                System.out.println(name + "=" + value);
        });
    }
}

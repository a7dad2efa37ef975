package flex.installer;

import app.sif.SerialVerifier;
import app.sif.SifRecord;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class VerifyEnigmaSN extends CustomCodeAction {

	/*
	* REQUIRED:
	*   Install variables
	*             $SN_IS_BETA$
	*             $SN_SIFPATH$
	*             $SN_ENTERED$
	*   Result Variables (output of this action)
	*             SN_IS_VALID, SN_TRIMMED, SN_SIFPATH_FULL, SN_MESSAGE,
	*             SN_LICENSE_TYPE and the SN_*_KEY_FOUND flags
	*-------------------------------------------------------------------
	*/
    private boolean serialValid = false;
	private boolean trialFound = false;
	private int trialDays = 0;
	private boolean educationFound = false;
	private boolean departmentalFound = false;
	private boolean betaFound = false;
	private boolean verified = false;

    public String getInstallStatusMessage() {
        return "Verifying";
    }

    private static byte[] keyBytes = null;
    private static final int PRODUCT_ID = 306;

    public void install(InstallerProxy ip) throws InstallException {

		int lcount = 0;
		// The default is "false", so any early exit or exception leaves the serial marked invalid.
		ip.setVariable("SN_IS_VALID","false");
		/*
		 * ===================================
		 * Gather info from InstallAnywhere
		 * ===================================
		*/
		String betaStr = ip.substitute("$SN_IS_BETA$");
		String sifPathStr = ip.substitute("$SN_SIFPATH$");
        String userSN_original = ip.substitute("$SN_ENTERED$");
		if ( null == userSN_original )
			userSN_original = "";
        else
			userSN_original = userSN_original.trim();
		// Quotes are removed and the text is upper-cased before dashes are stripped, so dashes
		// inside the quotes are removed too.
		String userSN_partiallyNormalized = normalizeSerial(userSN_original);
		String userSN = stripDashes(userSN_partiallyNormalized);
		ip.setVariable("SN_TRIMMED", userSN);
		String sifPath = null;
		// The file name is appended directly, so SN_SIFPATH must already end with a path
		// separator.
		if ( betaStr.equals("true") )
			sifPath = sifPathStr + "fds_beta.sif";
		else
			sifPath = sifPathStr + "fds.sif";
		ip.setVariable("SN_SIFPATH_FULL", sifPath);

		File f = new File(sifPath);
		if ( f.exists() )
			ip.setVariable("SN_MESSAGE", "SIF file found");
		else
			ip.setVariable("SN_MESSAGE", "SIF file NOT found");
		/*
		 * ===================================
		 * Begin verification process
		 * ===================================
		*/
		SerialVerifier vApp = new SerialVerifier(PRODUCT_ID);
		userSN.toCharArray();
		SifRecord rec = null;
		try
		{
			rec = vApp.loadFromPath(userSN, sifPath);
			// This line is reached only when loadFromPath did not throw, which means both parsing
			// and the record lookup succeeded.
			serialValid = true;
			ip.setVariable("SN_IS_VALID", "true");
			// These checks are not exclusive. When several match, the last one sets
			// SN_LICENSE_TYPE, so a departmental match overrides trial, education and beta.
			if ( rec.code == 17 ) // 0x11
			{
				trialFound = true;
				trialDays = rec.tag;
				String trialDaysStr = Integer.toString(trialDays);
				ip.setVariable("SN_TRIAL_KEY_FOUND", "true");
				ip.setVariable("SN_EVAL_DAYS", trialDaysStr);
				ip.setVariable("SN_LICENSE_TYPE", "Trial");
			}
			if ( rec.offset == 4 )
			{
				educationFound = true;
				ip.setVariable("SN_EDUCATION_KEY_FOUND", "true");
				ip.setVariable("SN_LICENSE_TYPE", "Enterprise (Education)");
			}
			if ( rec.offset == 512 ) // 0x200
			{
				betaFound = true;
				ip.setVariable("SN_BETA_KEY_FOUND", "true");
				ip.setVariable("SN_LICENSE_TYPE", "Beta");
			}
			if ( rec.count == 25 )
			{
				departmentalFound = true;
				ip.setVariable("SN_DEPARTMENTAL_KEY_FOUND", "true");
				ip.setVariable("SN_LICENSE_TYPE", "Departmental");
			}
		}
		catch( Throwable ex )
		{
			// an invalid serial number leaves SN_IS_VALID at "false"
		}
		return;
	}

	public String getUninstallStatusMessage() { return ""; }

	public void uninstall(UninstallerProxy up) throws InstallException { }

	private String stripDashes(String sn) {
		// When the string has no dash, it is returned as is.
		if(sn==null || sn.indexOf("-")==-1)
			return sn;
		StringBuffer buff = new StringBuffer();
		for(int i=0; i<sn.length(); i++) {
			char c = sn.charAt(i);
			if(c!='-') {
				buff.append(c);
			}
		}
		return buff.toString();
	}

	// ------------------------------------------------------------------
	// Removes anything before the first quotation mark and, when the last
	// quotation mark lies past position 23, anything from there on, so a
	// serial number pasted in quotes is accepted. The result is trimmed
	// and upper-cased.
	// --------------------------------------------------------------------

	private String normalizeSerial(String sn) {
	//PRE: sn there definitly is a string!
	String ret_sn = sn.trim();
	int prefix = ret_sn.indexOf("\"");
	int postfix = ret_sn.lastIndexOf("\"");
	if (-1 != prefix)
		ret_sn = ret_sn.substring(prefix+1);
	// postfix is measured before the opening quote is dropped. With quotes at 0 and 25, the
	// closing quote moves to 24, and cutting at postfix-1 = 24 removes it.
	if (postfix > 23)
		ret_sn = ret_sn.substring(0,postfix-1);
	// This trim removes spaces that were inside the quotes.
	ret_sn = ret_sn.trim(); //in case of spaces in quickmarks
	ret_sn = ret_sn.toUpperCase();
	return ret_sn;
	}
}

// Stand-in for the installer host's custom-action API: only what VerifyEnigmaSN uses.
package com.zerog.ia.api.pub;

public class InstallException extends Exception
{
}

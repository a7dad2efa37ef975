// Stand-in for the installer host's custom-action API: only what VerifyEnigmaSN uses.
package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The installer's variables. The host sets and reads them through the variables map.
 */
public class InstallerProxy
{
    public final Map<String, Object> variables = new TreeMap<>();

    public void setVariable(String name, Object value)
    {
        variables.put(name, value);
    }

    /** Replaces each $NAME$ with that variable's value; an unset variable gives "". */
    public String substitute(String text)
    {
        Matcher m = Pattern.compile("\\$([^$]+)\\$").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find())
        {
            Object value = variables.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        return m.appendTail(sb).toString();
    }
}

package net.cydelix.mjlib.util;

import java.util.Hashtable;

/**
 * Command line options. Each letter of opts is an option, and a ':' after it means the option
 * takes a value, either the rest of the same argument or the next one. Arguments that are none of
 * these options are passed over. longopts is kept for long option names; no caller gives any.
 */
public class GetOpt {
    private Hashtable values = new Hashtable();

    public GetOpt(String opts, String longopts, String[] args) throws GetOptException {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("-") || arg.length() < 2) {
                continue;
            }
            int pos = opts.indexOf(arg.charAt(1));
            if (pos < 0 || arg.charAt(1) == ':') {
                continue;
            }
            String name = arg.substring(1, 2);
            String value = "";
            if (pos + 1 < opts.length() && opts.charAt(pos + 1) == ':') {
                value = arg.substring(2);
                if (value.length() == 0) {
                    if (i + 1 >= args.length) {
                        throw new GetOptException("option requires a value: " + arg);
                    }
                    value = args[++i];
                }
            }
            values.put(name, value);
        }
    }

    public boolean flag(String name) {
        return values.containsKey(name);
    }

    public String getValue(String name) {
        return (String) values.get(name);
    }
}

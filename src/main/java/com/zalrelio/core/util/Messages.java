/*
 * Writes messages to standard output; errors print only while the static debug flag is set, while
 * info always prints.
 */
package com.zalrelio.core.util;

/**
 * Utility class with custom messages
 *
 */
public class Messages
{
    public static boolean debug = false;

    public static final void error(Exception e)
    {
        if (debug)
        {
            // Reuses the string overload, which checks debug again before printing.
            error(e.getMessage());
            e.printStackTrace();
        }
    }

    public static final void error(String message)
    {
        if (debug)
        {
            System.out.println(message);
        }
    }

    public static final void info(String message)
    {
        System.out.println(message);
    }

    public static final void setDebug(boolean wanted)
    {
        debug = wanted;
    }
};

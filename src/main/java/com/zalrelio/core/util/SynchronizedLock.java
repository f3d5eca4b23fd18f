/*
 * Lets a thread block in hold until another thread calls release, which wakes one waiting holder.
 */
package com.zalrelio.core.util;

public class SynchronizedLock
{
    boolean locked = false;

    public final synchronized void hold()
    {
        locked = true;

        try
        {
            wait();
        }
        catch (InterruptedException ie)
        {
            // Interruption becomes an unchecked exception, and locked then stays true.
            throw new RuntimeException("Error in SynchronizedLock class.");
        }

        locked = false;
    }

    public final synchronized void release()
    {
        notify();
    }
}

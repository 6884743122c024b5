/*
 * Debug logging for the push classes. log builds a line from the process id, thread name, class
 * name, hash code and message, and sends it to logcat. When external storage is mounted, it also
 * appends the line with a timestamp to a file at the storage root. logE routes a full stack trace
 * through log.
 */
package com.telderex.android.push;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils
{
    /**
     * Synchronized on the class, so threads in this process append whole lines without
     * interleaving. A null obj throws.
     */
    public static synchronized void log(String msg, Object obj)
    {
            String consoleTag = android.os.Process.myPid() + "   " + Thread.currentThread().getName() + "   "
                            + obj.getClass().getSimpleName() + ":" + obj.hashCode() + "   " + msg;
            Log.d("DEBUG", consoleTag);

            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            {
                FileWriter writer = null;

                try
                {
                    // The true flag opens the file in append mode, so it grows across calls and
                    // runs.
                    writer = new FileWriter(Environment.getExternalStorageDirectory() + "/youche_bug.txt", true);

                    String tag = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + "   "
                                    + android.os.Process.myPid() + "   " + Thread.currentThread().getName() + "   "
                                    + obj.getClass().getSimpleName() + ":" + obj.hashCode() + "   " + msg + "\n";
                    writer.write(tag);
                }
                catch (IOException e)
                {
                    // File failures only print a stack trace; the logcat line has already been
                    // written.
                    e.printStackTrace();
                }
                finally
                {
                    if (writer != null)
                    {
                        try
                        {
                            writer.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
    }

    public static void logE(Throwable ex, Object obj)
    {
        // Renders the stack trace into one string so log writes it as a single message.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        Utils.log(writer.toString(), obj);
    }
}

/*
 * Reports an uncaught exception and then ends the process. For a non-null throwable it starts a
 * toast thread and builds a text report: package info, build details and the stack trace. It
 * writes the report to a timestamped file in the app's external "crash" files directory. The
 * shared instance reads its context field without a null check, so that field must be set before
 * any crash reaches it.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;


@SuppressLint({"SimpleDateFormat", "NewApi"})
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    // Single shared instance; the class never assigns context or defaultHandler itself, so both
    // come from outside.
    public static CrashHandler instance = new CrashHandler();
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;
    // The stamp has minute resolution, and FileOutputStream truncates, so a second crash in the
    // same minute overwrites the earlier file of that name.
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");

    // Thread-local formatters that are created but never kept
    static {
        new ThreadLocal() {
            @Override
            public Object initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd_HH-mm");
            }
        };
        new ThreadLocal() {
            @Override
            public Object initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd");
            }
        };
    }

  @Override
  public void uncaughtException(Thread thread, Throwable e) {
        boolean handled = false;
        if (e != null) {
            // Started before the report is built, so the message can appear while the file is
            // being written.
            new ErrorToastThread(this).start();
            StringBuffer sb = new StringBuffer();
            String packageName = this.context.getPackageName();
            PackageManager pm = this.context.getPackageManager();
            sb.append("\nAPK Info：\n");
            try {
                // A failed package lookup does not abort the report; the catch writes error
                // placeholders and the device and trace sections still follow.
                sb.append("Pkg = " + packageName + " ; info = " + pm.getPackageInfo(packageName, 1).toString() + "\n");
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                sb.append("apk version = error ; Code = error \n");
            }
            sb.append(new StringBuilder("Rom Version = ").append(Build.DISPLAY).append("\n").toString());
            sb.append("Model = " + Build.MODEL + "\n");
            sb.append("OS Version = " + Build.VERSION.RELEASE + "\n\n");
            sb.append("Crash Info：\n");
            StringWriter w = new StringWriter();
            PrintWriter pw = new PrintWriter(w);
            e.printStackTrace(pw);
            // After the full trace, each cause's own trace is appended in chain order, walking
            // getCause until it returns null.
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(pw);
            }
            pw.flush();
            pw.close();
            sb.append(w.toString());
            try {
                String time = this.dateFormat.format(new Date());
                File crashDir = this.context.getExternalFilesDir("crash");
                // getExternalFilesDir can return null when external storage is unavailable. This
                // turns that case into an exception caught below, so no file is written but the
                // process is still killed.
                Objects.requireNonNull(crashDir);
                String crashLogDirPath = crashDir.getPath() + "/";
                File logFl = new File(crashLogDirPath + "crash_" + time + ".log");
                FileOutputStream outs = new FileOutputStream(logFl);
                outs.write(sb.toString().getBytes());
                outs.flush();
                outs.close();
            } catch (Exception ex) {
                Log.e("CrashHandler", "an error occured while writing file...", ex);
            }
            handled = true;
        }
        // A null throwable goes to the previous default handler if one is set. Otherwise, and after
        // a logged crash, the process waits 3 seconds, so the toast can show, and is killed.
        if (!handled) {
            Thread.UncaughtExceptionHandler handler = this.defaultHandler;
            if (handler != null) {
                handler.uncaughtException(thread, e);
                return;
            }
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            Log.e("CrashHandler", "错误: ", ex);
        }
        // Killing the own pid and then exiting with status 1 ends the app rather than returning to
        // the crashed thread.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
}

/*
 * Records an uncaught exception in a log file under the app's external "crash" files directory and
 * then ends the process. For a non-null throwable it starts an ImageUtils worker and builds a
 * report. The report holds package info, the build display, model and OS release, and the stack
 * trace of the throwable and of each cause. It names the file by the current minute and kills its
 * own process. The context field must be set before a crash arrives, because the handler reads it
 * unconditionally. A null throwable goes to defaultHandler when one is set, otherwise the handler
 * waits three seconds and exits.
 */
package app.main.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;


/**
 * 用于捕获错误信息记录到本地文件
 */

@SuppressLint({"SimpleDateFormat", "NewApi"})
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // Date formats are created here but not kept
    static {
        new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd_HH-mm");
            }
        };

        new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd");
            }
        };
    }

    // Must be assigned before any crash is handled; it supplies the package name, the
    // PackageManager and the external files directory.
    public Context context;
    // Minute precision means two crashes in the same minute share a file name, and the later write
    // truncates the earlier file.
    public DateFormat dateFormat;
    //系统默认的UncaughtException处理类
    public Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler单例
    public static CrashHandler INSTANCE = new CrashHandler();

    public CrashHandler() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
    }

    //当UncaughtException发生时会转入该重写的方法来处理
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean handleException = false;
        if (ex == null) {

        } else {
            new ImageUtils(this).start();
            StringBuffer sb = new StringBuffer();
            String packName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            sb.append("\nAPK Info：\n");
            try {
                // Appends the PackageInfo's toString output as the package info.
                sb.append("Pkg = " + context.getPackageName() + " ; info = " + pm.getPackageInfo(packName, PackageManager.GET_ACTIVITIES).toString() + "\n");
            } catch (PackageManager.NameNotFoundException ignored) {
                ignored.printStackTrace();
                // Used when the lookup of the own package name fails, so the report still has an
                // APK line.
                sb.append("apk version = error ; Code = error \n");
            }
            sb.append(new StringBuilder("Rom Version = ").append(android.os.Build.DISPLAY).append("\n").toString() +
                    "Model = " + android.os.Build.MODEL + "\n" +
                    "OS Version = " + android.os.Build.VERSION.RELEASE + "\n\nCrash Info：\n");
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            ex.printStackTrace(pw);
            // Each cause in the getCause chain gets its own full trace after the top-level one.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            // Flushing and closing before writer.toString() ensures all printed trace text is in
            // the buffer.
            pw.flush();
            pw.close();
            sb.append(writer.toString());
            try {
                String time = dateFormat.format(new Date());
                String fileName = "crash_" + time + ".log";
                // requireNonNull throws if external storage is unavailable; the catch below logs
                // it and no file is written.
                String path = Objects.requireNonNull(context.getExternalFilesDir("crash")).getPath() + "/";
                FileOutputStream fos = new FileOutputStream(new File(path + fileName));
                // getBytes() encodes with the platform default charset.
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured while writing file...", e);
            }
            // The process is ended right after the file write, so the lines after these two calls
            // run only if both return.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            handleException = true;
        }
        // In practice only a null throwable reaches this test with handleException still false.
        if (!handleException && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            //Sleep一会后结束程序
            try {
                // Waits 3000 ms before ending the process.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "错误: ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

}

/*
 * Builds and starts ACTION_SEND intents so the game can share text and images: through any
 * matching app, through a named package, or through a fixed component of one package. Text is
 * either passed in as it is or built by format, which fills a pattern with the app label wrapped
 * in # signs and a store link. Images are attached as file URIs from a raw path, or in
 * fixtoolshare as content URIs after being copied into the media store. Exceptions are printed and
 * swallowed, so callers get no failure signal.
 */
package com.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareUtil {
    public static void share(Activity context, String title, String content, String image) 
    {
    	ShareUtil.shareInternal(context, title, content, image);
  	}
    
    public static void shareInternal(final Activity context, String title, String content, String image)
    {
        try
        {
            Intent it = new Intent(Intent.ACTION_SEND);
 
            // title is used as the format pattern and content as its third argument; see format.
            String textToShare = ShareUtil.format(context, title, content);
            if(image == null) {
                it.setType("text/plain");
            } else {
                it.setType("image/*");
                it.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image));
                // The "sms_body" extra carries the text for messaging apps that read that key.
                it.putExtra("sms_body", textToShare);
            }
            it.putExtra(Intent.EXTRA_TEXT, textToShare);
            context.startActivity(it);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Unlike shareInternal, it treats an empty image path like null, skips empty text, and sends
     * content as given, without format.
     */
    public static void shareDirect(final Activity context, String image, String content)
    {
        try
        {
        	if(image != null && image.length() > 0) {
        	    // Makes the file readable by all (mode 644) and waits for chmod to finish before
        	    // the intent is built, so the receiver can open the file URI.
        	    Runtime.getRuntime().exec("chmod 644 " + image).waitFor();
        	}
        	
            Intent it = new Intent(Intent.ACTION_SEND);
            if(image == null || image.length() == 0) {
                it.setType("text/plain");
            } else {
                it.setType("image/*");
                it.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image));
                it.putExtra("sms_body", content);
            }
            if(content != null && content.length() > 0) {
            	it.putExtra(Intent.EXTRA_TEXT, content);
            }
            context.startActivity(it);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * 判断指定包名的应用是否安装
     */
    public static boolean hasApp(Activity activity, String packageName)
    {
        // Any exception, including an unknown package name, counts as not installed.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }
    
    /**
     * Returns true only when package info is found, that is, when the package is installed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }
    /**
     * Copies the image into the media store and returns its content URI as a string; if the file
     * is not found, it returns "".
     */
    private static String insertImageToSystem(Context context, String imagePath) {

        String url = "";
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "screencapture", "screencapture");


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Shares content, and the image when its file exists, to pkgName, attaching the image as a
     * media-store content URI. Otherwise it shares plain text only.
     */
    public static void fixtoolshare(String pkgName,Activity context, String content, String image)
    {
    	try
        {

            // The explicit component path is taken only when pkgName equals this package and that
            // package is installed; in every other case the code falls through to setPackage.
            if(pkgName.contentEquals("com.tencent.mm") && isAppInstalled(context, "com.tencent.mm")){//微信朋友圈悬浮
                Intent it = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                it.setComponent(comp);
                it.setAction(Intent.ACTION_SEND);
                // This component reads the text from the "Kdescription" extra instead of
                // EXTRA_TEXT.
                it.putExtra("Kdescription", content);
                if(image == null || new File(image).exists() == false) {
                    it.setType("text/plain");
                } else {
                    String url = insertImageToSystem(context, image);
                    it.setType("image/*");
                    it.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                }
                context.startActivity(it);
			} else {

                Intent it = new Intent(Intent.ACTION_SEND);

                it.setPackage(pkgName);
                // This one listed package always gets text only, even when the image file exists.
                if(pkgName.contentEquals("com.facebook.katana")||image == null || new File(image).exists() == false) {
                    it.setType("text/plain");
                } else {
                    it.setType("image/*");
                    // A content URI, as above: the target app can't open a bare path, and a file
                    // URI is refused for apps that target Android 7 or later.
                    it.putExtra(Intent.EXTRA_STREAM, Uri.parse(insertImageToSystem(context, image)));
                    it.putExtra("sms_body", content);
                }
                it.putExtra(Intent.EXTRA_TEXT, content);
                context.startActivity(it);
			}
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * format is a pattern: %1$s is the app label wrapped in # signs, %2$s is the store page link,
     * and %3$s is extra. For example, "Play %1$s: %3$s" with the label Demo and the extra "hi"
     * gives "Play #Demo#: hi".
     */
    static public String format(Context context, String format, String extra)
    {
        PackageManager packageManager = context.getPackageManager();
        // 返回应用信息
        try {
            //获得应用名字并加#
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String applicationName = "#" + packageManager.getApplicationLabel(applicationInfo) + "#";
            //拼接字符串
            String marketURL = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            // The trailing null fills a fourth argument slot; a %4$s in the pattern prints "null".
            return String.format(format, applicationName, marketURL, extra, null);
        } catch (PackageManager.NameNotFoundException e) {
            while(true)
            {
                e.printStackTrace();
            }
        }
    }

}

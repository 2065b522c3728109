/*
 * Downloads an app update from a URL through the system download manager and hands the result to
 * the package installer. update() compares the installed version code with the archive at apkPath.
 * It installs that archive if it is newer and signed like the installed app; otherwise it deletes
 * the file and enqueues a fresh download. enqueueDownload() saves the download ID, registers the
 * completion receiver, shows a progress dialog and polls progress every 100 ms on one scheduled
 * thread, which posts UI changes through progressHandler. On completion the receiver stops
 * polling, closes the dialog and installs the file only if the signature check passes.
 */
package com.valmero.bitmore.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.wmore.app.R;
import com.valmero.bitmore.MyApp;
import com.valmero.bitmore.utils.json.PrefsHelper;
import com.valmero.bitmore.utils.NetworkUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ApkUpdater {
    /**
     * .apk文件存放路径
     */
    private static final String PUBLIC_DIR = "/wmore/public/";

    private static final String APK_FILE_NAME = "wmore.apk";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * ID returned by enqueue. The receiver and the progress query both filter on it, so a later
     * enqueue replaces the download being watched.
     */
    private static long downloadId;
    /**
     * Single-thread scheduler that runs pollDownloadProgress. A new one is created per enqueue,
     * and the completion receiver shuts it down.
     */
    private static ScheduledExecutorService downloadExecutor;
    /**
     * Created in showProgressDialog; the poll thread changes it only through progressHandler
     * messages.
     */
    private static ProgressDialog progressDialog;

    /**handler的标识符变量*/
    private static final int MSG_NETWORK_ERROR = 1;
    /**
     * Sent when connectivity returns after an error, so the dismissed dialog is shown again.
     */
    private static final int MSG_SHOW_DIALOG = 2;
    /**
     * Carries "progress" and "total" ints in the message bundle.
     */
    private static final int MSG_PROGRESS = 3;

    /**要下载的版本链接*/
    private static String url;

    /**
     * Same location the download manager writes to: the public Downloads directory plus PUBLIC_DIR
     * and APK_FILE_NAME, computed once when the class loads.
     */
    private static final String apkPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + PUBLIC_DIR + APK_FILE_NAME;

    /**
     * Receives every download-complete broadcast while registered and ignores those whose ID
     * differs from downloadId.
     */
    private static BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**如果下载完成的ID == 本次下载的ID，则停止查询进度并安装*/
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                // Unregistering here means a repeated broadcast is not handled twice; the next
                // enqueue registers the receiver again.
                context.unregisterReceiver(this);

                if (downloadExecutor != null && !downloadExecutor.isShutdown())
                    downloadExecutor.shutdown();

                if (progressDialog != null)
                    progressDialog.dismiss();

                File apkFile = new File(apkPath);
                // Installs only when the package name and signature set match the installed app;
                // otherwise the file is deleted so the next update() call does not find it.
                if (isSignedLikeInstalled(context, apkPath)) {
                    installApk(context, apkFile);
                } else {
                    deleteFile(apkFile);
                }
            }
        }
    };

    /**
     * 更新函数
     * @param activity
     * @param url
     */
    public static void update(Activity activity, String url) {
        // Kept statically because enqueueDownload and openInBrowser read it later.
        ApkUpdater.url = url;

        int installedVersionCode   = getInstalledVersionCode(activity);
        // -1 when the file is absent or cannot be parsed as an archive.
        int downloadedVersionCode   = getArchiveVersionCode(apkPath);
        LogUtil.log("installCode", installedVersionCode + "uninstallCode" + downloadedVersionCode);
        File downloadedFile = new File(apkPath);

        if (fileExists(downloadedFile)) { // 已存在硬盘上
            // Example: with version 12 installed, a matching archive of version 13 is installed.
            // An archive of version 12 or 11 is deleted and downloaded again, as is an unparsable
            // or differently signed one.
            if (downloadedVersionCode == -1
                    || !isSignedLikeInstalled(activity, apkPath)) { /**已下载的安装包无效*/
                restartDownload(activity, downloadedFile);
            } else if (installedVersionCode < downloadedVersionCode) { /**安装包版本>当前app版本，安装新版本*/
                installDownloadedApk(activity, downloadedFile);
            } else { /**否则重新下载*/
                redownload(activity, downloadedFile);
            }
        } else { /**首次下载*/
            startDownload(activity);
        }
    }

    /**
     * 用于重新启动下载
     * 删除无法安装的apk
     * @param activity
     * @param file
     */
    private static void restartDownload(Activity activity, File file) {
        /**删除之前下载的重新下载*/
        downloadId = PrefsHelper.getInstance().getLong("download_id", 0);
        deleteFile(file);
        enqueueDownload(activity);
    }

    /**
     * 用于安装apk
     * @param activity
     * @param file
     */
    private static void installDownloadedApk(Activity activity, File file) {
        installApk(activity, file);
    }

    /**
     * Restart download, delete downloaded and enqueue new one.
     */
    private static void redownload(Activity activity, File file) {
        deleteFile(file);
        enqueueDownload(activity);
    }

    /**
     * 首次下载
     */
    private static void startDownload(Activity activity) {
        enqueueDownload(activity);
    }

    /**
     * 在将apk链接放入下载队伍之前需要检查一下系统下载管理器是否可用
     * @param activity
     */
    private static void enqueueDownload(final Activity activity) {

       // When the service is disabled, isDownloadManagerEnabled has already opened its settings or
       // a browser, so nothing is enqueued.
       if (!isDownloadManagerEnabled(activity)) return;

        try {
            final DownloadManager downloadManager = (DownloadManager) activity
                    .getSystemService(activity.DOWNLOAD_SERVICE);
            // A URL the request rejects, such as one without an http or https scheme, throws here
            // and lands in the catch, which opens it in a browser instead.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // The download manager takes only a standard public directory, so the file goes to
            // Downloads plus PUBLIC_DIR, exactly apkPath. The receiver and update() both read that
            // path, so these constants must stay in step.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, PUBLIC_DIR + APK_FILE_NAME);
            // The MIME type is looked up from the URL's extension; an unknown extension yields
            // null.
            request.setMimeType(MimeTypeMap
                    .getSingleton()
                    .getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(url)));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(MyApp.instance.getResources().getString(R.string.app_name));
            request.setVisibleInDownloadsUi(true);

            // Stored in preferences right after, under "download_id", which restartDownload reads
            // back.
            downloadId = downloadManager.enqueue(request);

            /**保存下载ID*/
            PrefsHelper.getInstance().put("download_id", downloadId).commit();

            // Registered after enqueue, so the receiver compares against the ID just assigned.
            registerCompleteReceiver(activity);
            showProgressDialog(activity);

            Runnable pollTask = new Runnable() {

                @Override
                public void run() {
                    pollDownloadProgress(downloadManager, activity);
                }
            };

            // The first poll runs after 100 ms and repeats every 100 ms until the receiver shuts
            // the executor down.
            downloadExecutor = Executors.newScheduledThreadPool(1);
            downloadExecutor.scheduleAtFixedRate(pollTask, 100, 100, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            LogUtil.log("exception", e.getMessage());
            // Any failure while setting up, including a missing download service, falls back to
            // opening the URL in a browser.
            openInBrowser(activity);
        }
    }

    /**
     * 使用默认浏览器打开链接
     */
    private static void openInBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Wrapped in a chooser, so the user picks which app opens the URL.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 注册广播接收器
     * @param activity
     */
    private static void registerCompleteReceiver(Activity activity) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the activity; the receiver unregisters itself through the context it is
        // called with.
        activity.registerReceiver(downloadCompleteReceiver, filter);
    }

    /**
     * 安装新版本
     */
    private static void installApk(Context context, File file) {
        LogUtil.log("installApk->", file.getAbsolutePath());

        Intent installApkIntent = new Intent();
        installApkIntent.setAction(Intent.ACTION_VIEW);
        installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0以上要使用FileProvider
            LogUtil.log("installApkaa->", file.getAbsolutePath());
            // Lets the installer read the content URI.
            installApkIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for the app whose paths cover
            // apkPath, or getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(context,"com.wmore.app.fileprovider",file);
            installApkIntent.setDataAndType(contentUri,APK_MIME_TYPE);
        } else {
            //Android 7以下用原方法
            LogUtil.log("installApkbb->", file.getAbsolutePath());
            installApkIntent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
        }

        // The next line casts the context to Activity and finishes it, so this method expects an
        // Activity.
        context.startActivity(installApkIntent);
        /**启动安装后结束当前Activity*/
        ((Activity)context).finish();
    }

    /**
     * 获取当前app版本号
     * @param context
     * @return
     */
    static int getInstalledVersionCode(Context context) {
            // Stays 0 if the lookup of the app's own package fails, so any archive with a positive
            // version code counts as newer.
            int code = 0;
            try {
                code  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        return code;
    }

    /**
     * 获取已下载apk文件的版本号
     * @param apkFilePath
     * @return
     */
    private static int getArchiveVersionCode(String apkFilePath) {

        PackageManager packageManager = MyApp.instance.getPackageManager();
        // Null for a missing or unparsable file, mapped to -1 below.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath,
                PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            return packageInfo.versionCode;
        } else {
            return -1;
        }
    }

    private static void deleteFile(File file) {
        file.delete();
    }

    /**
     * 校验已下载apk的包名和签名与当前app一致
     */
    private static boolean isSignedLikeInstalled(Context context, String apkFilePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFilePath,
                PackageManager.GET_SIGNATURES);
        // Rejects an archive whose signatures cannot be read or whose package name differs from
        // this app's.
        if (archiveInfo == null || archiveInfo.signatures == null
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Compared as sets, so signer order does not matter, but both sides must hold exactly
            // the same signatures.
            return installedInfo.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean fileExists(File file) {
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * handler标志位，再网络出错的时候将其置true
     */
    private static boolean networkErrorShown = false;

    /**
     * 在主线程中更新下载进度对话框
     */
    private static Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The no-argument Handler binds to the looper of the thread that initialises this
            // class, and messages from the poll thread are handled there.
            switch (msg.what) {
                case MSG_NETWORK_ERROR:
                    /**当网络连接错误的时候*/
                    progressDialog.dismiss();
                    ToastUtils.show("网络异常，请连接网络继续加载", ToastUtils.TYPE_ERROR);
                    break;
                case MSG_SHOW_DIALOG:
                    /**网络正常的时候*/
                    progressDialog.show();
                    break;
                case MSG_PROGRESS:
                    LogUtil.log("PROGRESS", "PROGRESS");
                    /**主线程更新下载进度*/
                    int progress = msg.getData().getInt("progress");
                    int total = msg.getData().getInt("total");
                    progressDialog.setProgress(progress);
                    // The total is always 100, so the dialog shows a percentage.
                    progressDialog.setMax(total);
                    break;
            }
        }
    };

    private static  void pollDownloadProgress(DownloadManager downloadManager, Context context) {
        LogUtil.log("query->", "downloadManager->");

        /**根据网络是否正常发送一个handler来更新dialog的ui*/
        if (!NetworkUtils.isConnected(context)) {
            // The flag makes each connectivity change post a single message instead of one per 100
            // ms poll.
            if (!networkErrorShown) {
                networkErrorShown = true;
                progressHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        } else if (networkErrorShown) {
            networkErrorShown = false;
            progressHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        }

        /**拿下载的状态进度变化更新进度*/
        /**使用DownloadManager类的Query方法去查询进度值*/
        DownloadManager.Query query = new DownloadManager.Query();
        // A download that no longer exists gives an empty cursor, so no update is posted.
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        if (cursor != null && cursor.moveToFirst()) {
            /**获取总大小和已下载大小*/
            int columnTotal = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int columnDownloaded = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            long totalBytes = cursor.getLong(columnTotal);
            long downloadedBytes = cursor.getLong(columnDownloaded);
            // Multiplying before dividing keeps the integer result from truncating to 0. For
            // example, 2,500,000 of 10,000,000 bytes gives 25. The maximum is always sent as 100.
            // While the total is not known yet (-1 or 0) the progress is 0.
            int progress = totalBytes > 0 ? (int)(downloadedBytes * 100 / totalBytes) : 0;

            Message message = new Message();
            message.what = MSG_PROGRESS;
            Bundle bundle = new Bundle();
            bundle.putInt("progress", progress);
            bundle.putInt("total", 100);
            message.setData(bundle);
            progressHandler.sendMessage(message);
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * 检查系统下载管理器是否可用，被禁用时打开其设置界面
     * @param context
     */
    private static boolean isDownloadManagerEnabled(final Context context) {

        PackageManager packageManager = context.getPackageManager();

        try {
            // Throws IllegalArgumentException if the downloads provider package is absent, which
            // the outer catch turns into a browser fallback.
            final int state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
            // DEFAULT and ENABLED states count as usable; any disabled state does not.
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return true;
            }
            try {
                openDownloadSettings(context);
            } catch (ActivityNotFoundException e) {
                /**ActivityNotFoundException该异常为没有找到能处理此Intent的Activity*/
                openInBrowser(context);
            }
            // false makes enqueueDownload skip the download.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            openInBrowser(context);
            return false;
        }
    }

    /**
     * 打开系统下载管理器的应用详情设置界面,通过包名。
     */
    public static void openDownloadSettings(final Context context) {
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package:" URI selects whose app details screen opens.
        localIntent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
        context.startActivity(localIntent);
    }

    /**
     * 显示下载进度对话框
     */
    private static void showProgressDialog(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载...");
        // Not cancelable, so the dialog stays open until the receiver or a network error dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

}

/*
 * Asks the server's appVersion/newest endpoint for the latest versionCode and compares it with the
 * installed one. When the server's is higher, it shows a confirm dialog, downloads the package
 * into the cache directory and hands it to the package installer. checkUpdate's type decides the
 * feedback: CHECK_MANUAL hides the caller's progress dialog and toasts "up to date" or a failure,
 * while any other value stays silent unless an update exists. The download reuses DialogFactory's
 * progress dialog, recreating it at each new percentage, and mLastProgress stops repeated values
 * from redrawing it.
 */
package com.ixsatia.community.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.widget.DialogFactory;
import com.ixsatia.community.util.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 版本更新：向服务器查询最新版本，有新版本时提示更新并下载安装包
 */
public class UpdateManager {
    /**
     * 手动检查（1）：结束进度框，已是最新版本时提示；启动时检查（0）不提示
     */
    public static final int CHECK_MANUAL = 1;

    private Context mContext;
    /**
     * Starts at -1 so the initial 0% call still draws the dialog; afterwards it holds the last
     * percentage shown.
     */
    private int mLastProgress = -1;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkUpdate(final int type) {
        RequestParams params = new RequestParams(HttpManager.BASE + "appVersion/newest");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (type == CHECK_MANUAL) {
                    DialogFactory.hideProgressDialog();
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    // optInt gives 0 when versionCode is missing, and 0 is never greater than the
                    // installed code, so such a reply never offers an update.
                    if (jo.optInt("versionCode") > getVersionCode()) {
                        showUpdateDialog(jo.optString("versionName"), jo.optString("desc"), jo.optString("url"));
                    } else if (type == CHECK_MANUAL) {
                        ToastUtils.getInstance().showToast("已是最新版本");
                    }
                } catch (Exception e) {
                    // Reached when the body is not a JSON object, or when showing the update
                    // dialog throws.
                    LogUtil.e("checkUpdate", e);
                    if (type == CHECK_MANUAL) {
                        ToastUtils.getInstance().showToast("检查更新失败");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("checkUpdate:" + ex);
                if (type == CHECK_MANUAL) {
                    DialogFactory.hideProgressDialog();
                    ToastUtils.getInstance().showToast("检查更新失败");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private int getVersionCode() {
        try {
            // On any lookup failure this returns 0, so any positive versionCode from the server
            // counts as newer.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showUpdateDialog(String versionName, String desc, final String url) {
        DialogFactory.showWarningDialogAnywhere(mContext, "发现新版本 " + versionName, desc,
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        download(url);
                    }
                });
    }

    private void download(String url) {
        // Falls back to the internal cache directory when getExternalCacheDir returns null, for
        // example when external storage is unavailable.
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(dir, "update.apk").getAbsolutePath());
        // With auto-rename off, every download targets the same update.apk path.
        params.setAutoRename(false);
        // Shows 0% before the request starts, since onLoading only reports once bytes arrive.
        showDownloadProgress(0);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total is not positive when the length is unknown, and the dialog then keeps its
                // last value. For example, current 512000 of total 2048000 gives 25.
                if (total > 0) {
                    showDownloadProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File result) {
                DialogFactory.hideProgressDialog();
                install(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("download:" + ex);
                DialogFactory.hideProgressDialog();
                ToastUtils.getInstance().showToast("下载新版本失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showDownloadProgress(int progress) {
        // Skips identical percentages, because onLoading fires many times per percent and each
        // redraw hides and recreates the dialog.
        if (progress == mLastProgress) return;
        mLastProgress = progress;
        DialogFactory.hideProgressDialog();
        // 进度框的进度为 0..1，百分比显示在标题中
        DialogFactory.showProgressDialog(mContext, "正在下载新版本 " + progress + "%", progress / 100f);
    }

    private void install(File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("install", e);
            // If no activity can open the package, the saved path is shown instead.
            ToastUtils.getInstance().showToast("新版本已下载：" + apk.getAbsolutePath());
        }
    }
}

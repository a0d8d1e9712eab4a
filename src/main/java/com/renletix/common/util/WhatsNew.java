/*
 * Decides whether to show a popup of images, downloads those images, shows them in a dialog, then
 * stores the user's answer in default shared preferences. The constructor runs the decision at
 * once. SetLogic may call SetPopup, which splits the image URLs, starts DownloadFilesTask, and on
 * its finish builds an ImageSwitcherView and hands it to CheckVersionPopups. The dialog callbacks
 * write the showed flag and version string that SetLogic reads on the next construction.
 * App.isLoadingWhatsNewPopup is raised while the download runs and lowered on both the failure and
 * success paths.
 */
package com.renletix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.renletix.app.App;
import com.renletix.app.VersionVerify;
import com.renletix.common.checkversion.CheckVersionPopups;
import com.renletix.common.ui.custom.CustomDialog;
import com.renletix.common.ui.custom.ImageSwitcherView;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WhatsNew {
    List<String> mImagesList;
    List<Bitmap> mBitmapList;
    private ImageSwitcherView mImageSwitcherView;
    private Context mContext;
    private VersionVerify mVersionVerify;
    private SharedPreferences mSharedPreferences;
    private boolean mHasPopup = false;
    public static String TAG = "what'sNew";

    /**
     * The context must be an Activity, because GetScreenDimentions casts it to read the window
     * size.
     */
    public WhatsNew(Context context, VersionVerify versionVerify) {
        App.isFirstTimeLoadingHomePage = false;
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityBase.getInstance());
        mVersionVerify = versionVerify;
        SetLogic();
    }

    /**
     * The popup is skipped only when the stored flag is "true" and the stored version equals
     * "6.6.3", the same literal SetShowedWhatsNewTrue writes; an absent flag, "false" or any other
     * value shows it again.
     */
    private void SetLogic() {
        if (!isContainsShowedWhatsNew()) {// never showed whats New
            SetPopup();
        } else { // given value in sharedPrefrence
            if (isShowedWhatsNew()) {
                if (!getLastWhatsNewVersion().equals("6.6.3")) { // already showed . but new version of whats new popup show now .
                    SetPopup();
                }
            } else { //("show_whats_new" value): "false"
                SetPopup();
            }
        }
    }

    public void SetPopup() {
        // The progress dialog opens before the null check, so the early return must hide it again.
        Util.displayProgressDialog(ActivityBase.getInstance(), ActivityBase.getInstance().getString(R.string.loading));
        if (mVersionVerify.WhatsNew == null) {
            Util.hideProgress();
            return;
        }
        App.isLoadingWhatsNewPopup = true;
        mImagesList = GetImagesUrl();
        DownloadImages();
    }

    private void AfterDownloadImages() {
        SetViews();
        App.isLoadingWhatsNewPopup = false;
        Util.hideProgress();
        CheckVersionPopups.ShowPopupWhatsNew(ActivityBase.getInstance(), mImageSwitcherView, callbacksWhatsNew);
    }

    private void DownloadImages() {
        downloadFilesTaskListener downloadFilesTaskListener = new downloadFilesTaskListener() {
            @Override
            public void onFinished(List<Object> bitmapList) {
                if (bitmapList == null) {
                    App.isLoadingWhatsNewPopup = false;
                    Util.hideProgress();
                    return;

                }
                // The listener delivers a List of Object, so it is cast through Object to a List
                // of Bitmap without checking each element.
                mBitmapList = (List<Bitmap>) (Object) bitmapList;
                AfterDownloadImages();
            }
        };
        DownloadFilesTask downloadImagesTask = new DownloadFilesTask(downloadFilesTaskListener);
        downloadImagesTask.execute(mImagesList);
    }

    CustomDialog.CallbacksListener callbacksWhatsNew = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            SetShowedWhatsNewTrue();
        }

        @Override
        public void onNegativeButtonClicked() {
            SetShowedWhatsNewFalse();
        }

        // Back leaves the preferences unchanged, so SetLogic will offer the popup again on the
        // next construction.
        @Override
        public void onBackButtonClicked() {

        }

        @Override
        public void onXButtonClicked() {
            SetShowedWhatsNewTrue();
        }

    };

    private void SetShowedWhatsNewFalse() {
        SetWhatsNewToSharedPreferences("false");
    }

    private void SetShowedWhatsNewTrue() {
        SetWhatsNewToSharedPreferences("true");
        SetLastVersionToSharedPreferences("6.6.3");
    }

    private void SetWhatsNewToSharedPreferences(String value) {
        SetToSharedPreferences(ActivityBase.getInstance().getResources().getString(R.string.whats_new_showed_whats_new), value);
    }

    private void SetLastVersionToSharedPreferences(String value) {
        SetToSharedPreferences(ActivityBase.getInstance().getResources().getString(R.string.whats_new_version), value);
    }

    private void SetToSharedPreferences(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before the dialog callback returns.
        editor.commit();
    }

    private void SetViews() {
        Pair<Integer, Integer> size = GetScreenDimentions();
        int screenWidth = size.first;
        // Images take the full screen width and half its height; a 1080 by 1920 screen gives 1080
        // by 960.
        int imageHeight = size.second / 2;
        mImageSwitcherView = new ImageSwitcherView(ActivityBase.getInstance(), mBitmapList, imageHeight, screenWidth);
    }

    private Pair<Integer, Integer> GetScreenDimentions() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
    }

    private List<String> GetImagesUrl() {
        String s = mVersionVerify.WhatsNew;
        // The bar is escaped because split takes a regular expression, where a bare bar means
        // alternation.
        String delims = "\\|";
        String[] listImageUrl = s.split(delims);
        List<String> listUrl = Arrays.asList(listImageUrl);

        // Arrays.asList is fixed-size but allows set, so the in-place reverse works; "a|b|c"
        // becomes c, b, a.
        Collections.reverse(listUrl);

        return listUrl;
    }

    public boolean isContainsShowedWhatsNew() {
        String show_whats_new = mSharedPreferences.getString(ActivityBase.getInstance().getResources().getString(R.string.whats_new_showed_whats_new), "");
        // The empty default means a missing key and a stored empty string both count as absent.
        boolean isContains = !show_whats_new.equals("");
        return isContains;
    }

    public boolean isShowedWhatsNew() {
        String show_whats_new = mSharedPreferences.getString(ActivityBase.getInstance().getResources().getString(R.string.whats_new_showed_whats_new), "empty");
        // Only the exact value "true" counts; the default "empty" and a stored "false" both give
        // false.
        boolean isShowedWhatsNew = show_whats_new.equals("true");
        return isShowedWhatsNew;
    }

    public String getLastWhatsNewVersion() {
        String lastVersion = mSharedPreferences.getString(ActivityBase.getInstance().getResources().getString(R.string.whats_new_version), "");
        return lastVersion;

    }

}

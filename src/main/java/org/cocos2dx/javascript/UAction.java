/*
 * Static entry points for user-facing platform actions: analytics events, clipboard copy and
 * paste, a share sheet, links or store pages, the in-app review, email, and starting other apps.
 * Clipboard work is posted to the main thread through ThreadUtil. The share, link, email and
 * app-start methods call the current activity from ActivityProvider on the calling thread. copyStr
 * is shared between copy and the runnable it posts. reviewInfo and manager keep the review client
 * across markApp calls.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import java.util.HashMap;
import java.util.Iterator;

import om.nomnom.mblast.MBApplication;
import om.nomnom.mblast.R;
import om.nomnom.mblast.util.ActivityProvider;
import om.nomnom.mblast.util.AnalyticsUtil;
import om.nomnom.mblast.util.Logger;
import om.nomnom.mblast.util.ThreadUtil;
import om.nomnom.mblast.util.ToastUtil;

import org.json.JSONObject;

public class UAction {
    /**
     * copy writes this before it posts its runnable. If copy is called twice before the first
     * runnable runs, both runnables place the second text on the clipboard.
     */
    public static String copyStr = "";
    /**
     * Replaced by each successful review request; only the latest result is kept.
     */
    private static ReviewInfo reviewInfo;
    /**
     * Created on the first markApp call and reused by every later call.
     */
    private static ReviewManager manager;

    /**
     * 数据上报
     *
     * @param eventName 事件名
     * @param value     事件参数
     */
    public static void event(String eventName, String value) {
        //判断是否是json
        if (value != null && value.length() > 0 && value.charAt(0) == '{') {
            // Only the first character is checked. A value like "{bad" fails to parse, is logged
            // and is then sent as a raw string; " {...}" with a leading space skips the JSON path
            // entirely.
            try {
                JSONObject map = new JSONObject(value);
                HashMap<String, Object> hashMap = new HashMap<>();
                //遍历jsonobject数据，添加到Map对象
                Iterator it = map.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // Values keep their parsed types, such as Integer or nested JSONObject, unlike
                    // loadData, which turns every value into a string.
                    Object val = map.get(key);
                    hashMap.put(key, val);
                }
                AnalyticsUtil.onEvent(eventName, hashMap);
            } catch (Exception e) {
                Logger.warn("Umeng", "Invalid Value:" + value);
                AnalyticsUtil.onEvent(eventName, value);
            }
        } else
            AnalyticsUtil.onEvent(eventName, value);
    }


    /**
     * 复制
     *
     * @param str 复制的文本
     */
    public static void copy(final String str) {
        copyStr = str;
        // Clipboard access and the toast run on the main thread; the runnable reads copyStr when
        // it runs, not the str argument.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The clip label is fixed; only the text in copyStr varies.
                ClipboardManager clipboard = (ClipboardManager) ActivityProvider.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建一个新的文本clip对象
                ClipData clip = ClipData.newPlainText("Label", copyStr);
                //把clip对象放在剪贴板中
                clipboard.setPrimaryClip(clip);

                ToastUtil.show("Copy Success");
            }
        });
    }

    /**
     * 粘贴
     */
    public static void paste() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) ActivityProvider.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // With an empty clipboard no toast is shown.
                if (!clipboard.hasPrimaryClip()) {
                    return;
                }
                // 获取剪贴板的剪贴数据集
                ClipData clipData = clipboard.getPrimaryClip();
                // 获取第一个文本数据(假设是文本数据)
                CharSequence label = clipboard.getPrimaryClipDescription().getLabel();
                // Only the first item of the clip is shown, as text (a URI or intent item as its string).
                ToastUtil.show(clipData.getItemAt(0).coerceToText(ActivityProvider.getActivity()).toString());
            }
        });

    }

    /**
     * 分享
     *
     * @param title       标题
     * @param description 描述
     */
    public static void share(String title, String description) {
        // The ACTION_VIEW given here is replaced by ACTION_SEND on the next line, so only SEND
        // counts.
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setAction(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        // Title and description are joined by one space, so ("Hi", "there") shares "Hi there".
        mIntent.putExtra(Intent.EXTRA_TEXT, title + " " + description);
        // The chooser is titled with the app name; request code 10 comes back to the activity's
        // onActivityResult.
        ActivityProvider.getActivity().startActivityForResult(Intent.createChooser(mIntent, ActivityProvider.getActivity().getText(R.string.app_name)), 10);
    }

    /**
     * 打开
     *
     * @param packageOrLink 直接包名,或者跳转链接
     */
    public static void launch(String packageOrLink) {
        if (TextUtils.isEmpty(packageOrLink)) {
            return;
        }
        if (packageOrLink.startsWith("http://") || packageOrLink.startsWith("https://")) {
            Intent launchIntent = new Intent();
            launchIntent.setAction("android.intent.action.VIEW");
            launchIntent.setData(Uri.parse(packageOrLink));
            ActivityProvider.getActivity().startActivity(launchIntent);
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=" + packageOrLink);
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityProvider.getActivity().startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 应用商店包名
     */
    private static String MARKET_PKG = "com.android.vending";

    /**
     * app评分
     */
    public static void markApp() {
        // Review is a two-step task: request the review info, and only on success launch the flow
        // with the current activity. A failed request is logged by the outer failure listener and
        // a failed launch by the inner one. Completion of the launch does nothing, since the Play
        // review API does not report whether a review was given.
        if (manager == null)
            manager = ReviewManagerFactory.create(MBApplication.getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull final Task<ReviewInfo> task) {
                // An unsuccessful request does nothing here; the outer failure listener logs it.
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(ActivityProvider.getActivity(), reviewInfo);
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.error("Review", e.getLocalizedMessage());
                        }
                    });
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.error("Review", e.getLocalizedMessage());
            }
        });
    }

    public static void email(String email, String title, String content) {
        Intent mEmailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with mailto data offers only email apps; the address is appended as given.
        mEmailIntent.setData(Uri.parse("mailto:" + email));
        mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        mEmailIntent.putExtra(Intent.EXTRA_TEXT, content);
        ActivityProvider.getActivity().startActivity(mEmailIntent);

    }

    public static void open(String pkgName) {
        // The activity's package manager supplies the launch intent for that package.
        Intent intent = ActivityProvider.getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
        // A package that is not installed has no launch intent: nothing is started.
        if (intent == null) {
            return;
        }
        ActivityProvider.getActivity().startActivity(intent);
    }

    public static void openFace(String appId, String pageId) {

    }

    public static void closeFace(String appId) {

    }

    public static void wxLogin() {

    }
}

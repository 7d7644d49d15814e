/*
 * Shows the consent screen for the service agreement and privacy policy, and keeps the user here
 * until they choose. onCreate fills the content view from buildAgreementText, whose two clickable
 * titles open the agreement and privacy pages, and it wires the exit and agree buttons. Agreeing
 * records the choice through AppPrefs and relaunches MainActivity in a new process. Exiting ends
 * the process outright. Views are looked up through findCachedView, which keeps every view it
 * finds in viewCache.
 */
package com.zalbevo.starfish.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.common.AppPrefs;
import app.common.StarfishUtils;

import com.zalbevo.starfish.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AgreementActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // If the activity is shown as a floating window, a touch outside it does not finish it, so
        // the empty back handler cannot be bypassed.
        setFinishOnTouchOutside(false);

        ((TextView) findCachedView(R.id.tvContent)).setText(buildAgreementText());
        ((TextView) findCachedView(R.id.tvContent)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findCachedView(R.id.tvExit)).setOnClickListener( (View view) -> {
            exitApp(view);
        });

        ((TextView) findCachedView(R.id.tvAgree)).setOnClickListener( (View view) -> {
            restartApp(this, view);
        });
    }

    /**
     * Joins plain text with the two titles. Each title has a colour span and a ClickableSpan over
     * its whole length. SPAN_EXCLUSIVE_EXCLUSIVE stops text appended right after a title, such as
     * "和", from taking on the title's colour or click.
     */
    private SpannableStringBuilder buildAgreementText() {

        int primaryColor = ResourcesCompat.getColor(getResources(), android.R.color.holo_blue_light, null);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(primaryColor);

        SpannableStringBuilder msg = new SpannableStringBuilder(
                "请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向您提供本APP服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“设置”中查看、变更、删除个人信息并管理您的授权。" +
                "\n" +
                "您可阅读");

        SpannableString tvAgreement = new SpannableString("《服务协议》");
        tvAgreement.setSpan(foregroundSpan, 0, tvAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                StarfishUtils.openAgreement(AgreementActivity.this);
            }


        }, 0, tvAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.append(tvAgreement);

        msg.append("和");

        SpannableString tvPrivacy = new SpannableString("《隐私政策》");
        // A fresh ForegroundColorSpan is needed because appending places the same span objects
        // into msg, and setting one object a second time moves it, which would strip the colour
        // from the agreement title.
        tvPrivacy.setSpan(new ForegroundColorSpan(primaryColor), 0, tvPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                StarfishUtils.openPrivacy(AgreementActivity.this);
            }
        }, 0, tvPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.append(tvPrivacy);

        msg.append("了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        return msg;
    }

    // ------------
    // for Button Agreement
    // ------------

    private static final void restartApp(AgreementActivity activity, View view) {
        // The flag is set before the activity is finished and the process is ended.
        AppPrefs.setAgreementPass(activity, true);

        activity.finish();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(activity.getPackageName(), MainActivity.class.getName());
        // makeRestartActivityTask clears any existing task and starts MainActivity as its new
        // root. System.exit then ends this process, so MainActivity opens in a new one.
        activity.getApplicationContext().startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        System.exit(0);
    }

    private static final void exitApp(View view) {
        System.exit(0);
    }

    // ------------
    // for Cached View
    // ------------

    public Map viewCache = new LinkedHashMap();

    /**
     * Returns the view for viewId and calls findViewById only when the cache has no entry. Only
     * non-null results are stored, so an id missing from the layout is searched again on each call
     * and returns null. Keys are boxed Integers.
     */
    public View findCachedView(int viewId) {
        Map localMap = viewCache;
        Object viewObject = localMap.get(viewId);
        if(viewObject == null) {
            viewObject = findViewById(viewId);
            if(viewObject != null) {
                localMap.put(viewId, viewObject);
            } else {
                viewObject = null;
            }
        }
        return (View) viewObject;
    }
}

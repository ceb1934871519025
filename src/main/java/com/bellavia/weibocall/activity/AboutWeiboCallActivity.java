/*
 * Shows the app's about screen: the local version string, an underlined privacy-agreement link and
 * a button that checks for a newer build. The link and the check pass the same network gate first.
 * After that the link opens a browser, and the check shows a progress dialog and asks QzAccountMgr
 * for version info. The answer comes back through the Lister registered in onCreate, which closes
 * the progress dialog, builds a SystemAlertDialog for the outcome and posts MSG_WHAT_ALERT_SHOW so
 * mHandler shows it. mHandler also turns MSG_WHAT_APPVERSION_INFO, the code handed to each alert
 * Lister builds, into a browser view of appUrl.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.uc.entity.AppVersionInfo;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.QzAccountMgrListener;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyProgressDialog;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutWeiboCallActivity extends QzBaseActivity implements View.OnClickListener
{
    UCPhoneApp application;
    TextView tvPrivacyAgreement;
    Button btnBack, btnDownload;
    /**
     * Download address of the newer build. It is set only when the server reports a higher version
     * number, and mHandler opens whatever it holds when MSG_WHAT_APPVERSION_INFO arrives.
     */
    String appUrl = "";
    QzAccountMgr accountMgr;
    Lister lister;
    MyProgressDialog dialog;
    TextView aboutVersion;
    SystemAlertDialog systemAlertDialog;

    private static final int MSG_WHAT_APPVERSION_INFO = 0;
    private static final int MSG_WHAT_ALERT_SHOW = 1;
    /**
     * Both what codes are handled on this handler's looper, so the alert is shown and the browser
     * started from there rather than inside the listener callback.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case MSG_WHAT_ALERT_SHOW:
                    if (systemAlertDialog != null)
                    {
                        systemAlertDialog.show();
                    }
                    break;
                case MSG_WHAT_APPVERSION_INFO:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appUrl));
                    startActivity(intent);
                    break;
            }
        }
    };


    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_main);
        application = (UCPhoneApp) getApplication();
        accountMgr = application.getAccountMgr();
        lister = new Lister();
        // Lister is the callback object for accountMgr; only its returnCheckAppVersion does
        // anything on this screen.
        accountMgr.setResultListener(lister);

        initVersionTV();
        initPrivacyAgreementTV();
        initButton();


    }


    private void initVersionTV ()
    {
        // The progress dialog is built here but shown only by the download button. It is
        // cancelable, so the user can dismiss it while the check is pending.
        dialog = new MyProgressDialog(this, R.style.progressStyle, getResources().getString(R.string.now_get_text));
        dialog.setCancelable(true);
        aboutVersion = (TextView) findViewById(R.id.about_version_bellavia);
        String versionString = getResources().getString(R.string.about_version, WeiBoCallConstants.WEIBO_APK_VERSION_STR);

        aboutVersion.setText(versionString);

    }


    private void initPrivacyAgreementTV ()
    {
        tvPrivacyAgreement = (TextView) findViewById(R.id.web_link_agreement);
        SpannableString sp = new SpannableString(getResources().getString(R.string.privacy_agreement));
        // Underlines characters 0 to 3 of the privacy_agreement text, so that string must hold at
        // least four characters or setSpan throws.
        sp.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacyAgreement.setText(sp);
        tvPrivacyAgreement.setOnClickListener(this);
    }

    private void initButton ()
    {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnDownload = (Button) findViewById(R.id.btn_load_app);
        btnDownload.setOnClickListener(this);
    }


    @Override
    public void onClick (View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_load_app:
                // This gate is shared with the agreement link. No connection shows one toast, and
                // a mobile connection while getQzIfAllowBaseNetwork is false shows another.
                // Anything else goes ahead, so Wi-Fi passes even when base-network use is off.
                if (!application.getNetworkMgr().isNetworkAvailableNow())
                {
                    Toast.makeText(this, getResources().getString(R.string.network_disconnect_msg),
                            Toast.LENGTH_LONG).show();
                }
                else if (!application.getAccountMgr().getQzIfAllowBaseNetwork()                             //-----可用网络
                        && application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE)
                {
                    Toast.makeText(this, getResources().getString(R.string.network_mobile_disconnect_msg),
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The progress dialog stays up until Lister.returnCheckAppVersion closes it or
                    // the user cancels it.
                    dialog.show();
                    accountMgr.checkAppVersion();
                }
                break;

            case R.id.web_link_agreement:
                if (!application.getNetworkMgr().isNetworkAvailableNow())
                {
                    Toast.makeText(this, getResources().getString(R.string.network_disconnect_msg),
                            Toast.LENGTH_LONG).show();
                }
                else if (!application.getAccountMgr().getQzIfAllowBaseNetwork()                             //-----可用网络
                        && application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE)
                {
                    Toast.makeText(this, getResources().getString(R.string.network_mobile_disconnect_msg),
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.privacy-site.example/privacypolicy_m.html"));
                    startActivity(intent);
                }
                break;
        }
    }



    class Lister implements QzAccountMgrListener
    {

        @Override
        public void returnGetCode (RetMsg msg)
        {

        }

        @Override
        public void returnVerifyAndBind (RetMsg msg)
        {

        }

        @Override
        public void returnBoundResult (RetMsg msg)
        {

        }

        @Override
        public void returnUnBoundResult (RetMsg msg, String accountType)
        {

        }

        @Override
        public void returnLogoutAccount ()
        {

        }

        @Override
        public void returnSynchroBoundAccounts (RetMsg msg, Boolean isAccChanged)
        {

        }

        @Override
        public void returnCheckAppVersion (RetMsg msg)
        {
            // The progress dialog is closed first for every result, before msgType is looked at. A
            // result whose type is not "success" leaves no alert at all.
            if (dialog != null)
            {
                if (dialog.isShowing())
                {
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
            if (msg.getMsgType().equals("success"))
            {
                AppVersionInfo appVersionInfo = (AppVersionInfo) msg.getObject();
                // There are three outcomes. Missing info or an empty version string gives a
                // check-error alert. A server version number above WEIBO_APK_VERSION_INT gives an
                // update alert with a download button. Anything else gives the up-to-date alert.
                // For example, server 12 against local 11 offers the update, while 11 against 11
                // does not.
                if (appVersionInfo == null || TextUtils.isEmpty(appVersionInfo.getVerStr()))
                {
                    systemAlertDialog = new SystemAlertDialog(AboutWeiboCallActivity.this, mHandler, MSG_WHAT_APPVERSION_INFO, getResources().getString(R.string.about_load),
                            getResources().getString(R.string.about_check_error),
                            getResources().getString(R.string.cancel));
                }
                else if (appVersionInfo.getVerInt() > WeiBoCallConstants.WEIBO_APK_VERSION_INT)
                {
                    appUrl = appVersionInfo.getInstallPackUrl();
                    String description = getResources().getString(R.string.app_update_title) + appVersionInfo.getVerStr()+"\n";
                    JSONArray jsonArray;
                   try
                   {
                       // The description is read as a JSON array of strings, each appended as a
                       // numbered line, so ["Faster","Fixes"] yields "1.Faster\n2.Fixes\n" after
                       // the header line. On a parse error the lines built so far stay and the
                       // alert is still made.
                       jsonArray = new JSONArray(appVersionInfo.getDescription());
                       for (int i = 0; i < jsonArray.length(); i++)
                       {
                           description += ""+(i+1)+"."+jsonArray.getString(i)+"\n";
                       }
                   }
                   catch (JSONException e)
                   {
                       e.printStackTrace();
                   }

                    systemAlertDialog = new SystemAlertDialog(AboutWeiboCallActivity.this, mHandler, MSG_WHAT_APPVERSION_INFO, getResources().getString(R.string.about_load),
                            description,
                            getResources().getString(R.string.cancel),
                            getResources().getString(R.string.app_load));
                }
                else
                {
                    systemAlertDialog = new SystemAlertDialog(AboutWeiboCallActivity.this, mHandler, MSG_WHAT_APPVERSION_INFO, getResources().getString(R.string.about_load),
                            getResources().getString(R.string.about_check),
                            getResources().getString(R.string.ok));
                }
                // The alert is shown through mHandler instead of being shown directly here.
                mHandler.sendEmptyMessage(MSG_WHAT_ALERT_SHOW);
            }
        }
    }


}

/*
 * Shows the launch screen, then moves on after a 1.5 s delayed handler message: to HomeActivity
 * when the account is registered, otherwise to FirstActivity. onCreate caches two values in the
 * account manager's default preferences on first launch, the WebView user-agent string and the CPU
 * ARM version. If the CPU check fails, onCreate shows a dialog instead of scheduling the next
 * screen. The dialog's confirm button posts message 0, which opens a download page. Unregistered
 * users get the country-code asset parsed on a background thread, and registered users with an
 * old-format "qzLoginAccount" key get their preferences migrated and their bound accounts synced.
 * Every UI step goes through the one handler created on the main thread.
 */
package com.bellavia.weibocall.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bellavia.util.CpuInfoUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.activity.FirstActivity;
import com.bellavia.weibocall.activity.HomeActivity;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

  /**
   * 启动闪屏
   */
  public class SlashActivity extends Activity {

    /**
     * Message codes dispatched by the handler; code 0 is also handed to SystemAlertDialog, so its
     * confirm button leads back here to open the download page.
     */
    private static final int MSG_WHAT_TO_DOWNLOAD_PAGE = 0;
    private static final int MSG_WHAT_SAVE_USERAGENTSTRING = 1;
    private static final int MSG_WHAT_START_NEXT_ACTIVITY = 2;

    /**
     * 保存一个userAgentString到defaultSharedPreferences
     */
    public void saveUserAgentString(){

        // A temporary WebView supplies the default user-agent string; onCreate posts this only
        // while the stored value is empty, so it normally runs once.
        WebView myView = new WebView(this);
        String userAgentString = myView.getSettings().getUserAgentString();
        SharedPreferences.Editor edit = application.getAccountMgr().getDefaultSharedPreferences().edit();
        edit.putString("userAgentString", userAgentString);
        // commit writes synchronously, so the string is stored before the handler moves on to
        // later messages.
        edit.commit();
    }

    /**
     * Created on the main thread, so every case below runs there, after the onCreate call that
     * posted it has returned.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_WHAT_TO_DOWNLOAD_PAGE:
                {
                    // Hands the URL to whatever app handles ACTION_VIEW, then finishes so Back
                    // does not return to the launch screen.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri u = Uri.parse("http://app-download.example/m");
                    i.setData(u);
                    startActivity(i);
                    finish();
                    break;
                }
                case MSG_WHAT_SAVE_USERAGENTSTRING:
                {
                    saveUserAgentString();
                    break;
                }
                case MSG_WHAT_START_NEXT_ACTIVITY:
                {
                    startNextActivity();
                    break;
                }
            }
        }
    };

    SystemAlertDialog alertDialog;
    Button continueBtn;
    protected UCPhoneApp application;
    RelativeLayout slashMainLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        application = (UCPhoneApp) getApplication();
        // The empty-string default means "never saved"; posting the save rather than calling it
        // defers the WebView creation until onCreate has finished.
        String userAgentString = application.getAccountMgr().getDefaultSharedPreferences().getString("userAgentString", "");
        if(TextUtils.isEmpty(userAgentString)){
            handler.sendEmptyMessage(MSG_WHAT_SAVE_USERAGENTSTRING);
        }

        // Asks the account manager for client log options for the stored registered phone number;
        // the result is handled inside the account manager.
        application.getAccountMgr().getClientLogOptionInfo(application.getAccountMgr().getQzRegisterPhoneNumber());

        slashMainLayout = (RelativeLayout) findViewById(R.id.slashMainLayout);
        continueBtn = (Button) findViewById(R.id.continue_btn);
        // The continue button stays hidden on every path of onCreate; navigation only happens
        // through the delayed message.
        continueBtn.setVisibility(View.GONE);

        // On an incompatible CPU, no next-screen message is queued, so the screen stays until the
        // dialog's download button posts message 0.
        if (!checkCPUCompatible()) {
            alertDialog = new SystemAlertDialog(this, handler, MSG_WHAT_TO_DOWNLOAD_PAGE,
                    getResources().getString(R.string.msg),
                    getResources().getString(R.string.apk_error_msg),
                    getResources().getString(R.string.cancel),
                    getResources().getString(R.string.download));
            alertDialog.show();
        } else {
            if(!application.isAccountRegistered()){
                loadCountryCodeData();
            }else{
                // The "init" default marks the key as absent; if the key is present, the
                // preferences still use the old layout and are migrated before bound accounts are
                // synced.
                String qzLoginAccount = application.getAccountMgr().getDefaultSharedPreferences().getString("qzLoginAccount", "init");
                if(!qzLoginAccount.equals("init")){
                    upgradeFromVer1ToVer2();
                    application.getAccountMgr().synchroBoundAccounts();
                }
                continueBtn.setVisibility(View.GONE);
            }
            // 1.5秒后启动下一个页面
            handler.sendEmptyMessageDelayed(MSG_WHAT_START_NEXT_ACTIVITY, 1500);
        }

    }



    /**
     * 检查CPU是否兼容（ARM版本为5时不兼容）
     */
    private boolean checkCPUCompatible() {
        // -1 means "not probed yet"; the probed version is cached so that CpuInfoUtil is consulted
        // only while nothing is stored.
        int CPUArmVersion = application.getAccountMgr()
                .getDefaultSharedPreferences().getInt("CPUArmVersion", -1);
        if (CPUArmVersion == -1) {
            CPUArmVersion = CpuInfoUtil.getCPUArmVersion();
            SharedPreferences.Editor edit = application.getAccountMgr()
                    .getDefaultSharedPreferences().edit();
            edit.putInt("CPUArmVersion", CPUArmVersion);
            edit.commit();
        }

        // Only ARM version 5 is rejected; any other probed or cached value passes.
        if (CpuInfoUtil.ARM_VERSION_5 == CPUArmVersion) {
            return false;
        } else {
            return true;
        }
    }



    /**
     * 加载国家码文件phonecodes.xml到FirstActivity.phoneCodeMap中
     */
    private void loadCountryCodeData(){

        // Parsing runs on a plain background thread and nothing waits for it, so
        // FirstActivity.phoneCodeMap may still be filling when the next screen starts.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    // 获取DOM解析器的工厂实例
                    DocumentBuilderFactory factory = DocumentBuilderFactory
                            .newInstance();
                    // 从DOM工厂中获得DOM解析器
                    DocumentBuilder build = factory.newDocumentBuilder();
                    // 把要解析的XML文档数据转化为输入流
                    InputStream in = SlashActivity.this.getResources().getAssets().open("phonecodes.xml");
                    // 把输入流转化为XML文档
                    Document doc;
                    // The inner finally closes the asset stream whether parsing succeeds or
                    // throws.
                    try {
                        doc = build.parse(in);
                    } finally {
                        in.close();
                    }
                    // 获得XML文档的根元素
                    Element root = doc.getDocumentElement();
                    // The loop runs once per dict element, and item i of the document-wide key and
                    // string lists is stored as one pair, so keys and strings must appear in
                    // matching order.
                    NodeList nl = root.getElementsByTagName("dict");
                    for(int i = 0 ; i < nl.getLength(); i++){
                        String key = doc.getElementsByTagName("key").item(i).getFirstChild().getNodeValue();
                        String string = doc.getElementsByTagName("string").item(i).getFirstChild().getNodeValue();
                        FirstActivity.phoneCodeMap.put(key, string);
                    }

                } catch (IOException | SAXException | ParserConfigurationException e) {

                }
            }
        };
        thread.start();
    }

    /**
     * 当前版本的文件系统和上一版本文件系统不兼容时， 需要将上一版本的 qz账号相关字段信息转换到新的文件系统里面
     */
    private void upgradeFromVer1ToVer2(){
        // All five old fields are read before the clear below wipes the file.
        String qzId =  application.getAccountMgr().getDefaultSharedPreferences().getString("qzId", "");
        String qzLoginAccount =  application.getAccountMgr().getDefaultSharedPreferences().getString("qzLoginAccount", "");
        String qzCheckToken =  application.getAccountMgr().getDefaultSharedPreferences().getString("qzCheckToken", "");
        String qzLineNumber =  application.getAccountMgr().getDefaultSharedPreferences().getString("qzLineNumber", "");
        String qzLinePassword =  application.getAccountMgr().getDefaultSharedPreferences().getString("qzLinePassword", "");
        SharedPreferences.Editor edit = application.getAccountMgr().getDefaultSharedPreferences().edit();
        // clear().commit() empties the preferences first, then the same editor queues the puts
        // that the second commit writes. For example, the old qzLoginAccount value is saved as
        // qzRegisterPhoneNumber, and because qzLoginAccount itself is not rewritten, later
        // launches skip this migration.
        edit.clear().commit();
        edit.putString("qzId", qzId);
        edit.putString("qzCheckToken", qzCheckToken);
        edit.putString("qzLineNumber", qzLineNumber);
        edit.putString("qzLinePassword", qzLinePassword);
        edit.putString("qzRegisterPhoneNumber", qzLoginAccount);
        edit.commit();
    }

    /**
     * 根据注册状态启动下一个页面
     */
    protected void startNextActivity() {
        Intent nextIntent ;
        // Registration is read again when the delayed message arrives, not taken from the onCreate
        // check.
        if(application.isAccountRegistered()){
            nextIntent = new Intent(this,HomeActivity.class);
        }else{
            nextIntent = new Intent(this,FirstActivity.class);
        }
        startActivity(nextIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its activity's window.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

}

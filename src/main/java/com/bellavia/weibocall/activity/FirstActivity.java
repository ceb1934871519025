/*
 * First registration step: the user picks a country, enters a phone number, and the checked number
 * is sent with the country's calling code to request a verification code. Calling codes come from
 * assets/phonecodes.xml and are cached in the static phoneCodeMap. The request goes through
 * QzAccountMgr.getCode, and the answer arrives in MgrResultListener.returnGetCode, which is
 * installed in onResume. That callback opens SecondActivity or HomeActivity, broadcasts a bound
 * status, or shows an error toast. UI changes requested from callbacks, dialogs and a finish
 * broadcast (registered in onCreate, removed in onDestroy) go through handler.
 */
package com.bellavia.weibocall.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.QzAccountMgrListener;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.util.StringConvertUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;
import com.bellavia.weibocall.service.WeiboCallMainService;
import com.bellavia.weibocall.widgets.MyProgressDialog;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * 第一步注册界面，验证手机号码并请求验证码
 */
@SuppressLint("HandlerLeak")
public class FirstActivity extends QzBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Progress dialog opened by SHOW_PROGRESS_WHAT and closed by CLOSE_PROGRESS_WHAT, which also
     * re-enables nextBtn.
     */
    MyProgressDialog dialog;

    UCPhoneApp application;

    QzAccountMgr qzAccountMgr;

    /**
     * What values handled by handler; finishFirstMainReceiver sends MSG_WHAT_FINISH_THIS.
     */
    public static final int MSG_WHAT_FINISH_THIS = 0;

    public static final int MSG_WHAT_UPDATE_COUNTRYTEXT = 2;

    // list showing the selected country and its phone code
    ListView countryListView;
    EditText phoneNum;
    // button for the next step
    Button nextBtn;

    private static final int CLOSE_PROGRESS_WHAT = 4;
    private static final int SHOW_PROGRESS_WHAT = 3;
    private static final int MSG_WHAT_ALERT_SHOW = 5;
    /**
     * The action message given to SystemAlertDialog; in handler it opens the wireless settings
     * screen.
     */
    private static final int MSG_WHAT_SET_NET = 6;
    /**
     * Number captured when the request is sent; returnGetCode forwards this value, not the current
     * text of the edit box.
     */
    String phoneNumStr;
    String number;
    /**
     * countryCode is a two-letter ISO country code such as "CN". countryPhoneCode is its calling
     * code without "+", or "" when phonecodes.xml has none for it.
     */
    String countryCode;
    String countryPhoneCode;
    Locale locale;
    String displayCountry;
    /**
     * Parallel arrays: index i of both arrays describes the same country, and pos is the selected
     * index in both.
     */
    String[] codeISOCountryArray;
    String[] displayISOCountryArray;
    int pos = 0;
    /**
     * Pending choice inside the country dialog, copied to countryCode and pos only on OK.
     */
    String countryCodeTemp = "";
    int posTemp = 0;
    SystemAlertDialog systemAlertDialog;
    MgrResultListener mgrResultListener;
    Map<String, Object> verifyAndBindRetMap;

    @Override
    protected void onResume() {
        // The listener object is created once and handed to the account manager on every resume,
        // so getCode answers reach this activity's returnGetCode.
        if (null == mgrResultListener) {
            mgrResultListener = new MgrResultListener();
        }
        qzAccountMgr.setResultListener(mgrResultListener);
        super.onResume();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_main);

        // Optional extras that prefill the number and the country; without a country, the device
        // locale decides.
        number = getIntent().getStringExtra("number");
        countryCode = getIntent().getStringExtra("countryCode");

        application = (UCPhoneApp)getApplication();
        qzAccountMgr = application.getAccountMgr();

        countryListView = (ListView)findViewById(R.id.country_list_view);
        // get the current locale.
        locale = getResources().getConfiguration().locale;

        // ISO country codes and their display names
        codeISOCountryArray = Locale.getISOCountries();
        displayISOCountryArray = new String[codeISOCountryArray.length];

        if (TextUtils.isEmpty(countryCode)) {
            // get the current locale display country string
            displayCountry = locale.getDisplayCountry();
            // look up the phone code of the ISO country code in phonecodes.xml
            countryPhoneCode = getCountryPhoneCode(locale.getCountry());
            // countryCode takes the locale's country so the loop below selects it. A locale
            // without a country gives an empty code, nothing matches, and pos stays 0.
            countryCode = locale.getCountry();
        } else {
            // use the country code passed in the intent
            countryPhoneCode = getCountryPhoneCode(countryCode);
        }

        // find the selected country's index and fill the display names

        pos = 0;
        // Fills every display name in the default locale and records the matching index; when no
        // code matches, the first country is shown as selected.
        for (int i = 0; i < codeISOCountryArray.length; i++) {
            Locale temp = new Locale("", codeISOCountryArray[i]);
            if (temp.getCountry().equals(countryCode)) {
                pos = i;
            }
            displayISOCountryArray[i] = temp.getDisplayCountry();
        }

        // show the selected country and its phone code
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        // One row such as "China +86"; with no calling code found, the row ends in a bare "+".
        map.put("title", displayISOCountryArray[pos] + " +" + countryPhoneCode);
        data.add(map);

        SimpleAdapter simpleAdapter = new SimpleAdapter(this.getApplicationContext(), data, R.layout.first_country_item, new String[] { "title" },
            new int[] { R.id.country_text });
        countryListView.setAdapter(simpleAdapter);
        countryListView.setOnItemClickListener(this);


        phoneNum = (EditText)findViewById(R.id.phoneNumText);
        if (!TextUtils.isEmpty(number)) {
            phoneNum.setText(number);
        }

        nextBtn = (Button)findViewById(R.id.next_btn);

        dialog =
            new MyProgressDialog(FirstActivity.this, R.style.progressStyle, FirstActivity.this.getResources().getString(R.string.now_requset_text));
        // Cancelable, so the back key can close it while waiting for the answer.
        dialog.setCancelable(true);

        nextBtn = (Button)findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and each failure stops with a message: empty,
                // non-numeric, no active network, calling-code prefix, leading zero, then length.
                if (TextUtils.isEmpty(phoneNum.getText().toString())) {
                    Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.phone_number_empty_msg),
                        Toast.LENGTH_LONG).show();
                } else {

                    if (StringConvertUtil.isNumeric(phoneNum.getText().toString())) {
                        ConnectivityManager connectivityManager =
                            (ConnectivityManager)FirstActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                        // No active network: the alert's action sends MSG_WHAT_SET_NET, which
                        // opens the wireless settings.
                        if (activeNetInfo == null) {
                            systemAlertDialog = new SystemAlertDialog(FirstActivity.this, handler, MSG_WHAT_SET_NET,
                                FirstActivity.this.getResources().getString(R.string.msg),
                                FirstActivity.this.getResources().getString(R.string.network_disconnect_dialog_msg),
                                FirstActivity.this.getResources().getString(R.string.cancel), FirstActivity.this.getResources().getString(R.string.set));
                            systemAlertDialog.show();
                        } else {
                            phoneNumStr = phoneNum.getText().toString();

                            // Rejects numbers typed with the calling code in front. With code
                            // "86", an entry of "86" followed by 11 digits matches the prefix and
                            // is refused. A number no longer than the code is never checked, nor
                            // any number when the country has no code in phonecodes.xml.
                            if (countryPhoneCode.length() > 0 && phoneNumStr.length() > countryPhoneCode.length()) {
                                if (phoneNumStr.substring(0, countryPhoneCode.length()).equals(countryPhoneCode)) {
                                    systemAlertDialog = new SystemAlertDialog(FirstActivity.this, handler, MSG_WHAT_SET_NET,
                                        FirstActivity.this.getResources().getString(R.string.msg),
                                        FirstActivity.this.getResources().getString(R.string.phone_number_cotain_countrycode_msg),
                                        FirstActivity.this.getResources().getString(R.string.close));
                                    systemAlertDialog.show();
                                    return;
                                }
                            }
                            // The text is non-empty here, so substring(0, 1) always has a first
                            // character.
                            if (phoneNumStr.substring(0, 1).equals("0")) {
                                Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.not_start_zero_phone_number),
                                    Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                // Code "86" needs exactly 11 digits; every other code needs at
                                // least 7, so "7123456" passes and "712345" is refused.
                                if (countryPhoneCode.equals("86")) {
                                    if (phoneNumStr.length() != 11) {
                                        Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.not_meet_phone_number_roles),
                                            Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else if (phoneNumStr.length() < 7) {
                                    Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.not_meet_phone_number_roles),
                                        Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // No stored QzId means this is the first account being bound.
                                // returnGetCode uses this flag to choose between opening the home
                                // screen and broadcasting a bound status.
                                String currQzId = qzAccountMgr.getQzId();
                                if (currQzId == null || TextUtils.isEmpty(currQzId)) {
                                    isBindFirstAccount = true;
                                } else {
                                    isBindFirstAccount = false;
                                }
                                qzAccountMgr.getCode(phoneNumStr, countryPhoneCode);
                                // The button stays disabled until CLOSE_PROGRESS_WHAT re-enables
                                // it once returnGetCode arrives, so extra taps do not send a
                                // second request meanwhile.
                                nextBtn.setClickable(false);
                            }
                        }
                    } else {
                        Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.phone_number_error_msg),
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Any ACTION_FINISH_FIRST_ACTIVITY broadcast finishes this screen through handler.
        finishFirstMainReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Message msg = new Message();
                msg.what = FirstActivity.MSG_WHAT_FINISH_THIS;
                handler.sendMessage(msg);
            }
        };
        this.registerReceiver(finishFirstMainReceiver, new IntentFilter(UCPhoneBroadcastConstants.ACTION_FINISH_FIRST_ACTIVITY));
    }

    /**
     * Set just before each getCode request; the default true holds until then.
     */
    private boolean isBindFirstAccount = true;

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(finishFirstMainReceiver);
        super.onDestroy();
    }

    BroadcastReceiver finishFirstMainReceiver;

    /**
     * when user choose the country item, this method will be call
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // start from the current selection so that OK without a choice keeps it
        posTemp = pos;
        countryCodeTemp = countryCode;
        // The tapped row position is unused, since the list has one row; the dialog lists every
        // display name with the current country checked. A tap only stores the pending choice. OK
        // commits it, recomputes the calling code and rebuilds the row through
        // MSG_WHAT_UPDATE_COUNTRYTEXT.
        new AlertDialog.Builder(FirstActivity.this).setIcon(R.drawable.ic_dialog_menu_generic).setTitle(R.string.select_country)
            .setSingleChoiceItems(displayISOCountryArray, pos, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    posTemp = whichButton;
                    countryCodeTemp = codeISOCountryArray[posTemp];
                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    countryCode = countryCodeTemp;
                    pos = posTemp;
                    countryPhoneCode = getCountryPhoneCode(countryCode);
                    handler.sendEmptyMessage(MSG_WHAT_UPDATE_COUNTRYTEXT);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancel clears the pending values and leaves countryCode and pos unchanged.
                    countryCodeTemp = "";
                    posTemp = 0;
                }
            }).create().show();
    }



    // handler for the UI messages of this activity
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_FINISH_THIS:
                    FirstActivity.this.finish();
                    break;
                // returnGetCode sends this whatever the outcome, so the button works again after
                // an error.
                case CLOSE_PROGRESS_WHAT:
                    nextBtn.setClickable(true);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    break;
                case MSG_WHAT_UPDATE_COUNTRYTEXT:
                    // Rebuilds the one-row adapter from pos and countryPhoneCode, as onCreate
                    // does.
                    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", displayISOCountryArray[pos] + " +" + countryPhoneCode);
                    data.add(map);
                    SimpleAdapter simpleAdapter = new SimpleAdapter(FirstActivity.this.getApplicationContext(), data,
                        R.layout.first_country_item, new String[] { "title" }, new int[] { R.id.country_text });
                    countryListView.setAdapter(simpleAdapter);
                    countryListView.setOnItemClickListener(FirstActivity.this);
                    break;


                case SHOW_PROGRESS_WHAT:
                    dialog.show();
                    break;
                case MSG_WHAT_ALERT_SHOW:
                    if (systemAlertDialog != null) {
                        systemAlertDialog.show();

                    }
                    break;
                case MSG_WHAT_SET_NET:
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    };

    /**
     * cache of phone codes keyed by ISO country code
     */
    public static Map<String, String> phoneCodeMap = new HashMap<String, String>();

    /**
     * get country phone code from the cache or from phonecodes.xml
     */
    private String getCountryPhoneCode(String countryCode) {
        String countryPhoneCodeString = "";
        // A missing or empty cached entry triggers a parse of phonecodes.xml. A code with no entry
        // in the file is therefore parsed for again on every lookup.
        if (TextUtils.isEmpty(phoneCodeMap.get(countryCode))) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = factory.newDocumentBuilder();

                InputStream is = null;
                Document doc = null;
                is = getResources().getAssets().open("phonecodes.xml");
                // The stream is closed in finally even when parsing throws.
                try {
                    doc = docBuilder.parse(is);
                } finally {
                    is.close();
                }
                Element root = doc.getDocumentElement();
                NodeList countryCodeList = root.getElementsByTagName("dict");
                // The i-th "key" element and the i-th "string" element of the whole document form
                // one pair, one pair per "dict". Each pair read is cached, and the scan stops at
                // the requested code, so later entries are cached by later lookups. Example:
                // asking for the third key caches pairs 0 to 2 and returns the third string.
                for (int i = 0; i < countryCodeList.getLength(); i++) {
                    String isoCountryCode = doc.getElementsByTagName("key").item(i).getFirstChild().getNodeValue();
                    String phoneCode = doc.getElementsByTagName("string").item(i).getFirstChild().getNodeValue();
                    phoneCodeMap.put(isoCountryCode, phoneCode);
                    if (countryCode.equals(isoCountryCode)) {
                        countryPhoneCodeString = phoneCode;
                        break;
                    }
                }
            } catch (IOException e) {

            } catch (SAXException e) {

            } catch (ParserConfigurationException e) {

            }
        } else {
            countryPhoneCodeString = phoneCodeMap.get(countryCode);
        }
        // Returns "" when the code is absent or the file cannot be read or parsed.
        return countryPhoneCodeString;
    }

    /**
     * Only returnGetCode acts; the other callbacks are empty because this screen reacts only to
     * the getCode answer.
     */
    class MgrResultListener implements QzAccountMgrListener {

        @Override
        public void returnVerifyAndBind(RetMsg ret) {
        }

        @Override
        public void returnGetCode(RetMsg ret) {

            // First closes the progress dialog and re-enables nextBtn, then passes phoneNumStr to
            // getClientLogOptionInfo whether or not the request succeeded.
            FirstActivity.this.handler.sendEmptyMessage(CLOSE_PROGRESS_WHAT);
            application.getAccountMgr().getClientLogOptionInfo(phoneNumStr);
            if (ret.getMsgType().equals("success")) {
                // On success, a null object sends the user to SecondActivity with the number and
                // the ISO country code; a non-null object skips that screen.
                if (ret.getObject() == null) {
                    Intent intent = new Intent(FirstActivity.this, SecondActivity.class);
                    intent.putExtra("number", phoneNumStr);
                    intent.putExtra("countryCode", countryCode);
                    FirstActivity.this.startActivity(intent);
                    FirstActivity.this.finish();
                } else {
                    // For a first account, starts the main service and opens HomeActivity with the
                    // contact manager's WeiboCall data flag set to false. Otherwise it runs the
                    // friend data callback only if the main service is running, then broadcasts a
                    // "bound" status and finishes.
                    if (isBindFirstAccount) {
                        application.startMainService();
                        Intent intent = new Intent(FirstActivity.this, HomeActivity.class);
                        application.getContactMgr().setHasContactWeiboCallData(false);

                        FirstActivity.this.startActivity(intent);
                        FirstActivity.this.finish();
                    } else {
                        if (WeiboCallMainService.isRunning) {
                            application.getFriendMgr().callInitFriendDataSuccess();
                        }
                        // announce that the address-book account is now bound
                        Intent intent = new Intent(UCPhoneBroadcastConstants.ACTION_ADDR_ACCOUNT_BOUND_STATUS);
                        intent.putExtra("status", "bound");
                        FirstActivity.this.sendBroadcast(intent);
                        FirstActivity.this.finish();
                    }
                }

            } else {
                // Transport failures arrive as exception class names in the error code, each with
                // its own toast; UnknownHostException and HttpHostConnectException share one
                // message.
                if (ret.getErrorCode().equals("UnsupportedEncodingException")) {
                    Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.unsupport_encoding_exception),
                        Toast.LENGTH_LONG).show();
                } else if (ret.getErrorCode().equals("ClientProtocolException")) {
                    Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.client_protocol_exception), Toast.LENGTH_LONG)
                        .show();
                } else if (ret.getErrorCode().equals("TimeoutException")) {
                    Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.connect_timeout_exception),
                        Toast.LENGTH_LONG).show();
                } else if (ret.getErrorCode().equals("UnknownHostException")
                    || ret.getErrorCode().equals("HttpHostConnectException")) {
                    Toast
                        .makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.connect_unknownhost_exception), Toast.LENGTH_LONG)
                        .show();

                } else {
                    // Numeric server codes map to their own messages; any other code falls back to
                    // the generic send-failure text.
                    if (ret.getErrorCode().equals("40012")) {
                        Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.phone_number_error_msg),
                            Toast.LENGTH_LONG).show();
                    } else if (ret.getErrorCode().equals("40006")) {
                        Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.message_gateway_error_msg),
                            Toast.LENGTH_LONG).show();
                    } else if (ret.getErrorCode().equals("40014")) {
                        Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.not_meet_phone_number_roles),
                            Toast.LENGTH_LONG).show();
                    } else if (ret.getErrorCode().equals("40015")) {
                        Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.do_get_code_more), Toast.LENGTH_LONG)
                            .show();
                    } else if (ret.getErrorCode().equals("40016")) {
                        Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.server_busy), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.phone_number_send_error_msg), Toast.LENGTH_LONG)
                            .show();
                    }
                }
            }
        }

        @Override
        public void returnBoundResult(RetMsg ret) {
        }

        @Override
        public void returnUnBoundResult(RetMsg ret, String accountType) {
        }

        @Override
        public void returnLogoutAccount() {
        }

        @Override
        public void returnSynchroBoundAccounts(RetMsg ret, Boolean isAccChanged) {
        }

        @Override
        public void returnCheckAppVersion(RetMsg ret) {
        }
    }
}

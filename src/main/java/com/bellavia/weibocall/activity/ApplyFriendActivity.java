/*
 * Lists the friend-request and friend-reply messages of one session, named by the sessionUid
 * extra, in a pull-to-refresh list fed from MessageMgr. Messages are paged in tens: pageCount
 * counts the pages asked for, and each pull raises it and asks the manager for more. The manager's
 * returnChangeMessageData callback leads to changeData, which reloads talkMessages and hands
 * redraw and scroll to the handler. Taps send a message to a reply or friend-detail screen, and
 * long presses offer deletion. Leaving by the back button or back key runs toFinishActivity, which
 * resets the manager's list for the session and unregisters the listener.
 */
package com.bellavia.weibocall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.listener.MessageMgrListener;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.ucphone.widgets.PullToRefreshListView;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.ApplyFriendAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.ArrayList;
import java.util.List;

public class ApplyFriendActivity extends QzBaseListActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, PullToRefreshListView.OnRefreshListener
{
    PullToRefreshListView listView;                           //---列表
    Button btnBack;
    ApplyFriendAdapter applyFriendAdapter;
    UCPhoneApp application;
    MessageMgr messageMgr;
    /**
     * changeData and initData refill this same instance rather than replacing it, so it stays the
     * list handed to ApplyFriendAdapter.
     */
    private List<TalkMessage> talkMessages = new ArrayList<TalkMessage>();
    String sessionUid = "";
    Listener listener;
    /**
     * Number of ten-message pages requested so far. It starts at 1 and only onRefresh raises it.
     */
    private int pageCount = 1;

    private static final int ITEM_LONG_CLICK_DELETE_INDEX = 0;
    private static final int MSG_DATE_CHANGE_WHAT = 0;
    private static final int MSG_DATE_SECTION_WHAT = 1;


    /**
     * The refresh takes two steps. MSG_DATE_CHANGE_WHAT redraws the rows and resets the pull
     * header's padding, then queues MSG_DATE_SECTION_WHAT 100 ms later, so the scroll position is
     * set only after the redraw request has been handled.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case MSG_DATE_CHANGE_WHAT:
                    applyFriendAdapter.notifyDataSetChanged();
                    listView.resetHeaderPadding();
                    handler.sendEmptyMessageDelayed(MSG_DATE_SECTION_WHAT, 100L);
                    break;
                case MSG_DATE_SECTION_WHAT:
                    // The +1 matches the header offset used in getItem(position - 1). For example,
                    // 25 messages with pageCount 3 give 25 − 20 + 1 = 6.
                    listView.setSelection(talkMessages.size() - (pageCount - 1) * 10 + 1);
                    break;
            }
        }
    };

    /**
     * Called from the manager callback. The list is rebuilt in full from getMsgListBysessionUid,
     * and the adapter and list view are touched only through the handler.
     */
    public void changeData () {


        talkMessages.clear();
        talkMessages.addAll(messageMgr.getMsgListBysessionUid(sessionUid));
        // Fewer than pageCount × 10 messages means there is no older history. For example, 14
        // messages with pageCount 2 turns history off, while exactly 20 keeps it on.
        if (talkMessages.size()<pageCount*10) {
            listView.setHasHistoryData(false);
        } else {
            listView.setHasHistoryData(true);
        }
        handler.sendEmptyMessage(MSG_DATE_CHANGE_WHAT);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_friend_main_layout);
        application = (UCPhoneApp) getApplication();
        // sessionUid scopes both the listener registration and every manager query below. If the
        // extra is missing it is null from here on.
        sessionUid = getIntent().getStringExtra("sessionUid");
        messageMgr = ((UCPhoneApp) getApplication()).getMessageMgr();
        listener = new Listener();
        messageMgr.setApplyFriendListenr(listener, sessionUid);
        // initView must run before initData, which uses listView.
        initView();
        initData();
    }


    private void initData ()
    {
        // The first load uses pageCount 1, so history is offered only with at least ten messages:
        // 7 messages turn it off, 10 keep it on.
        talkMessages.addAll(messageMgr.getMsgListBysessionUid(sessionUid));

        if (talkMessages.size()<pageCount*10) {
            listView.setHasHistoryData(false);
        } else {
            listView.setHasHistoryData(true);
        }
        applyFriendAdapter = new ApplyFriendAdapter(this, talkMessages);
        listView.setAdapter(applyFriendAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnRefreshListener(this);
    }


    private void initView ()
    {
        listView = (PullToRefreshListView) findViewById(android.R.id.list);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }


    @Override
    public boolean onItemLongClick (AdapterView<?> adapterView, View view, int postion, long l)
    {
        // position − 1 skips the pull-to-refresh header row, which holds no message.
        if (postion == 0)
        {
            return false;
        }
        final TalkMessage talkMessage = (TalkMessage) applyFriendAdapter.getItem(postion - 1);
        new AlertDialog.Builder(this).setItems(R.array.sysmns_opt_items,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick (DialogInterface dialog, int which)
                            {
                                // Only entry 0 of sysmns_opt_items, delete, does anything. The
                                // message is dropped from the visible list and redrawn first, then
                                // passed as a one-element list to removeTalkMessages.
                                switch (which)
                                {
                                    //---------删除该条系统消息
                                    case ITEM_LONG_CLICK_DELETE_INDEX:
                                        talkMessages.remove(talkMessage);
                                        applyFriendAdapter.notifyDataSetChanged();
                                        List<TalkMessage> removeList = new ArrayList<TalkMessage>();
                                        removeList.add(talkMessage);
                                        if (removeList != null && removeList.size() > 0)
                                        {
                                            messageMgr.removeTalkMessages(removeList);
                                            removeList.clear();
                                        }
                                        break;
                                }
                            }
                        })
                .setTitle(getResources().getString(R.string.operation)).show();
        // Consumes the long press, so releasing the finger does not also click the row.
        return true;
    }


    @Override
    public void onClick (View view)
    {
        switch (view.getId())
        {
            case R.id.btn_back:
                toFinishActivity();
                break;
        }
    }

    private void toFinishActivity ()
    {
        // The manager's list for this session is reset and the listener cleared with null and an
        // empty uid before finish, so the manager no longer holds this screen's listener.
        messageMgr.resetTalkMessageList(sessionUid);
        messageMgr.setApplyFriendListenr(null, "");
        finish();
    }

    @Override
    public void onItemClick (AdapterView<?> adapterView, View v, int position, long id)
    {
        // Routing: the header row (position 0) does nothing. An unanswered request opens the
        // reply screen. An accepted request or reply opens friend details, but only if a friend
        // with that qzId is found; other types do nothing.
        TalkMessage talkMessage = position == 0 ? null : (TalkMessage) applyFriendAdapter.getItem(position - 1);
        if (talkMessage != null)
        {
            //---------好友请求
            if (talkMessage.getFriendAuthType().equals("request"))
            {
                //---------请求还未回复，显示--回复请求界面
                if (TextUtils.isEmpty(talkMessage.getFriendAuthReplyType()))
                {
                    Intent intent = new Intent(this, ApplyFriendMsgActivity.class);
                    // The whole message goes along as the "TalkMessage" extra for the reply
                    // screen.
                    intent.putExtra("TalkMessage", talkMessage);
                    startActivity(intent);
                }
                //---------已同意添加为好友，进入好友详情界面
                else if (talkMessage.getFriendAuthReplyType().equals("agree_and_add"))
                {
                    if (!TextUtils.isEmpty(talkMessage.getFriendAuthQzId()))
                    {
                        // The friend is looked up only to check that it exists.
                        // FriendDetailActivity receives just the qzId string, so a request
                        // accepted for someone not in the friend list does nothing.
                        Friend talkMessageFriend = application.getFriendMgr().getFriendByQzId(talkMessage.getFriendAuthQzId());
                        if (talkMessageFriend != null)
                        {
                            Intent intent = new Intent(this, FriendDetailActivity.class);
                            intent.putExtra("qzId", talkMessage.getFriendAuthQzId());
                            startActivity(intent);
                        }
                    }

                }

            }
            //---------对方同意请求，进入好友详情界面
            else if (talkMessage.getFriendAuthType().equals("reply")
                    && (talkMessage.getFriendAuthReplyType().equals("agree")
                    || talkMessage.getFriendAuthReplyType().equals("agree_and_add"))
                    && !TextUtils.isEmpty(talkMessage.getFriendAuthQzId()))
            {
                Friend talkMessageFriend = application.getFriendMgr().getFriendByQzId(talkMessage.getFriendAuthQzId());
                if (talkMessageFriend != null)
                {
                    Intent intent = new Intent(this, FriendDetailActivity.class);
                    intent.putExtra("qzId", talkMessage.getFriendAuthQzId());
                    startActivity(intent);
                }
            }
        }
    }


    @Override
    public boolean onKeyDown (int keyCode, KeyEvent keyEvent)
    {
        // Back is consumed here so the system's own back handling never closes the screen without
        // the toFinishActivity cleanup. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            toFinishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);

    }



    class Listener implements MessageMgrListener
    {

        @Override
        public void returnChangeMessageData ()
        {
            // Each manager notification triggers a full reload of the session's messages.
            changeData();

        }
    }

    @Override
    public void onRefresh () {
        // Asks for pageCount × 10 messages in total, passed as a string; changeData re-reads the
        // list when the manager calls returnChangeMessageData.
        pageCount ++;
        // pageCount goes up before the request, so requests are cumulative: after two pulls it is
        // 3 and the manager is asked for "30".
        messageMgr.getMsgListByLimit(sessionUid, ""+pageCount*10);
    }
}

/*
 * Wraps group operations of the Hyphenate chat SDK so that each blocking call runs on a new
 * background thread and its outcome comes back through an Android Handler. Each instance holds one
 * callback, set by its constructor. Operations that return an EMGroup report to ChatGroupCallback,
 * and the rest report fixed success text to ChatCallback, so callers must pick the constructor
 * that matches the operations they invoke. Worker threads package results as Messages tagged with
 * the integer codes below, and the handler switches on those codes to call back on its own thread.
 */
package com.sydara.app.client.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;
import com.sydara.app.client.app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ChatUtli {

    /**
     * Fixed success texts passed as msg.obj to ChatCallback.onSuccess by the operations that
     * return no group.
     */
    private final String ADD_USER_SUCCESS = "添加用户成功";
    private final String REMOVE_USER_SUCCESS = "已将用户移除";
    private final String JOIN_GROUP_SUCCESS = "加入群组成功";
    private final String LEAVE_GROUP_SUCCESS = "您已退出群组";
    private final String DESTROY_GROUPP_SUCCESS = "您已解散群组";
    private final String BLACK_GROUPP_SUCCESS = "屏蔽群消息成功";
    private final String UNBLACK_GROUPP_SUCCESS = "解除屏蔽群消息成功";


    /**
     * Message.what codes shared between the worker threads and mHandler; each must stay distinct,
     * because the switch chooses both the callback and the cast of msg.obj from this value alone.
     */
    private final int FAILED = 0;
    private final int CREATE_GROUP = 1;
    private final int ADD_GROUP_ADMIN = 2;
    private final int REMOVE_GROUP_ADMIN = 3;
    private final int CHANGE_GROUP_OWNER = 4;
    private final int ADD_USER_BY_MANGER = 5;
    private final int ADD_USER_BY_GROUPER = 6;
    private final int REMOVE_USER_FROM_GROUP = 7;
    private final int JOIN_OPEN_GROUP = 8;
    private final int JOIN_PRIVATE_GROUP = 9;
    private final int LEAVE_GROUP = 10;
    private final int DESTROY_GROUP = 11;
    private final int BLACK_GROUP_MESSAGE = 12;
    private final int UNBLACK_GROUP_MESSAGE = 13;

    /**
     * Only one of these two is set, by whichever constructor ran; the other stays null.
     */
    private ChatCallback mChatCallback;
    private ChatGroupCallback mChatGroupCallback;

    /**
     * Use this constructor for operations whose success is reported as text: member changes,
     * joins, leaving, destroying and message blocking.
     */
    public ChatUtli(ChatCallback callback) {
        super();
        this.mChatCallback = callback;
    }


    /**
     * Use this constructor for createGroup and the admin and owner operations, which hand back the
     * updated EMGroup.
     */
    public ChatUtli(ChatGroupCallback callback) {
        super();
        this.mChatGroupCallback = callback;
    }

    /**
     * 查询用户未读消息
     *
     * @return
     */
    public static int getUserUnReadMessage() {
        return AppContext.getHXInstance().getUnreadMsgCount();
    }


    /**
     * 获取老师的未读消息
     *
     * @return
     */
    public static int getTeacherUnReadMessage() {
        // Returns 0 rather than failing when no teacher instance is available.
        if (AppContext.getHXTeacherInstance() != null) {
            return AppContext.getHXTeacherInstance().getUnreadMsgCount();
        } else {
            return 0;
        }
    }


    /**
     * Called from worker threads on any HyphenateException; it posts the SDK's error description
     * under FAILED so the failure callback runs on the handler's thread, not on the worker's.
     */
    private void onFailde(String str) {
        // Message.obtain takes a message from the platform pool instead of allocating a new one
        // each time.
        Message message = Message.obtain();
        message.obj = str;
        message.what = FAILED;
        mHandler.sendMessage(message);
    }

    /**
     * Created with no Looper argument while the instance is being constructed, so it is bound to
     * the Looper of the thread that builds the ChatUtli; every callback below runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failures go to the text callback when one is set, otherwise to the group
                // callback, so instances built with either constructor receive errors.
                case FAILED:
                    if (mChatCallback != null)
                        mChatCallback.onFailed((String) msg.obj);
                    else
                        mChatGroupCallback.onFailed((String) msg.obj);
                    break;
                // These four cases cast msg.obj to EMGroup and need mChatGroupCallback to be set.
                case CREATE_GROUP:
                    mChatGroupCallback.onSuccess((EMGroup) msg.obj);
                    break;
                case ADD_GROUP_ADMIN:
                    mChatGroupCallback.onSuccess((EMGroup) msg.obj);
                    break;
                case REMOVE_GROUP_ADMIN:
                    mChatGroupCallback.onSuccess((EMGroup) msg.obj);
                    break;
                case CHANGE_GROUP_OWNER:
                    mChatGroupCallback.onSuccess((EMGroup) msg.obj);
                    break;
                // From here on msg.obj is one of the fixed success texts and only mChatCallback is
                // used.
                case ADD_USER_BY_MANGER:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
                case ADD_USER_BY_GROUPER:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
                case REMOVE_USER_FROM_GROUP:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
                case JOIN_OPEN_GROUP:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
                case JOIN_PRIVATE_GROUP:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
                case LEAVE_GROUP:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
                case DESTROY_GROUP:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
                case BLACK_GROUP_MESSAGE:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
                case UNBLACK_GROUP_MESSAGE:
                    mChatCallback.onSuccess((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Creates a public group that anyone can join, on a background thread, and delivers the new
     * EMGroup to ChatGroupCallback, or the error text on failure.
     */
    public void createGroup(final String groupName, final String desc, final String[] allMembers, int maxUsers, final String reason) {
        final EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
        // maxUsers is clamped: above 2000 becomes 2000, zero or negative becomes 200, and anything
        // in between is kept; for example, 5000 gives 2000, -1 gives 200 and 500 stays 500.
        if (maxUsers > 2000)
            maxUsers = 2000;
        if (maxUsers <= 0)
            maxUsers = 200;
        option.maxUsers = maxUsers;
        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;

        // The SDK call blocks, so it runs on a fresh thread; results reach the caller only through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // allMembers and reason go to the SDK unchanged; option carries the clamped
                    // limit and the open-join style set above.
                    EMGroup group = EMClient.getInstance().groupManager().
                            createGroup(groupName, desc, allMembers, reason, option);
                    Message message = Message.obtain();
                    message.obj = group;
                    message.what = CREATE_GROUP;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();

                    onFailde(e.getDescription());
                }

            }
        }.start();

    }


    /**
     * 设置群管理员
     *
     * @param groupId
     * @param admin
     */
    public void addGroupAdmin(final String groupId, final String admin) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // On success the SDK returns the group as updated, and that group is passed to
                    // ChatGroupCallback.
                    EMGroup group = EMClient.getInstance().groupManager().addGroupAdmin(groupId, admin);
                    Message message = Message.obtain();
                    message.obj = group;
                    message.what = ADD_GROUP_ADMIN;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }

        }.start();
    }


    /**
     * 移除某群的一个管理员
     *
     * @param groupId
     * @param admin
     */
    public void removeGroupAdmin(final String groupId, final String admin) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Same flow as addGroupAdmin, with the group returned after the admin is
                    // removed.
                    EMGroup group = EMClient.getInstance().groupManager().removeGroupAdmin(groupId, admin);
                    Message message = Message.obtain();
                    message.obj = group;
                    message.what = REMOVE_GROUP_ADMIN;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }

        }.start();
    }

    /**
     * 转让群主
     *
     * @param groupId
     * @param newOwner
     */
    public void changeGroupOwner(final String groupId, final String newOwner) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // changeOwner returns the group with its new owner, delivered under
                    // CHANGE_GROUP_OWNER.
                    EMGroup group = EMClient.getInstance().groupManager().changeOwner(groupId, newOwner);
                    Message message = Message.obtain();
                    message.obj = group;
                    message.what = CHANGE_GROUP_OWNER;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }


    /**
     * 由群管理员或群主直接添加用户到群中
     *
     * @param groupId
     * @param newmembers
     */
    public void addUserByGroupManager(final String groupId, final String[] newmembers) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Adds the members directly, with no invitation step; success reports
                    // ADD_USER_SUCCESS rather than the group.
                    EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
                    Message message = Message.obtain();
                    message.obj = ADD_USER_SUCCESS;
                    message.what = ADD_USER_BY_MANGER;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }

    /**
     * 群用户邀请用户加入群中
     *
     * @param groupId
     * @param newmembers
     */
    public void addUserByGrouper(final String groupId, final String[] newmembers) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Sends invitations with no reason text; success reports the same text as
                    // addUserByGroupManager, under its own code, and only means the SDK call
                    // returned without an exception.
                    EMClient.getInstance().groupManager().inviteUser(groupId, newmembers, null);
                    Message message = Message.obtain();
                    message.obj = ADD_USER_SUCCESS;
                    message.what = ADD_USER_BY_GROUPER;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }

    /**
     * 将某个人从群中移除
     *
     * @param groupId
     * @param username
     */
    public void removeUserFromGroup(final String groupId, final String username) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Removes a single member by user name; success reports REMOVE_USER_SUCCESS.
                    EMClient.getInstance().groupManager().removeUserFromGroup(groupId, username);
                    Message message = Message.obtain();
                    message.obj = REMOVE_USER_SUCCESS;
                    message.what = REMOVE_USER_FROM_GROUP;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }


    /**
     * 加入公开群
     *
     * @param groupId
     */
    public void joinOpenGroup(final String groupId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Joins directly, without a request; success reports JOIN_GROUP_SUCCESS.
                    EMClient.getInstance().groupManager().joinGroup(groupId);
                    Message message = Message.obtain();
                    message.obj = JOIN_GROUP_SUCCESS;
                    message.what = JOIN_OPEN_GROUP;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }


    /**
     * 申请加入群，申请理由为空时使用默认理由
     *
     * @param groupId
     * @param joinDesc
     */
    public void joinPrivateGroup(final String groupId, final String joinDesc) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // TextUtils.isEmpty is true for both null and zero-length text, so either one
                    // gets the default reason.
                    String str = joinDesc;
                    if (TextUtils.isEmpty(str)) {
                        str = "求加入";
                    }
                    // applyJoinToGroup sends a request; the callback fires as soon as that call
                    // returns and reports the same text that joinOpenGroup reports.
                    EMClient.getInstance().groupManager().applyJoinToGroup(groupId, str);
                    Message message = Message.obtain();
                    message.obj = JOIN_GROUP_SUCCESS;
                    message.what = JOIN_PRIVATE_GROUP;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }

    /**
     * 离开某群(群成员)
     *
     * @param groupId
     */
    public void leaveGroup(final String groupId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The outcome is reported as LEAVE_GROUP_SUCCESS text, or as the SDK error on
                    // failure.
                    EMClient.getInstance().groupManager().leaveGroup(groupId);
                    Message message = Message.obtain();
                    message.obj = LEAVE_GROUP_SUCCESS;
                    message.what = LEAVE_GROUP;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }


    /**
     * 解散某群(群主)
     *
     * @param groupId
     */
    public void destroyGroup(final String groupId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Success reports DESTROY_GROUPP_SUCCESS under the DESTROY_GROUP code.
                    EMClient.getInstance().groupManager().destroyGroup(groupId);
                    Message message = Message.obtain();
                    message.obj = DESTROY_GROUPP_SUCCESS;
                    message.what = DESTROY_GROUP;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }

    /**
     * 获取某群全部用户，每页 20 个分页拉取
     *
     * @param groupId
     * @return
     */
    public static List<String> getGroupAllMembers(String groupId) {
        // Unlike the instance methods, this runs on the caller's thread and returns directly, so
        // it blocks while each page is fetched.
        List<String> memberList = new ArrayList<String>();
        EMCursorResult<String> result = null;
        do {
            try {
                // The first request has no cursor to continue from; each later one passes the
                // cursor returned with the previous page.
                result = EMClient.getInstance().groupManager()
                        .fetchGroupMembers(groupId, result != null ? result.getCursor() : "", 20);
            } catch (HyphenateException e) {
                e.printStackTrace();
                // On an error the loop stops and the members gathered so far are returned, so the
                // list can be partial or empty but is not null.
                break;
            }

            memberList.addAll(result.getData());
        } while (result.getData().size() == 20);
        return memberList;
    }


    /**
     * 将某群的消息屏蔽
     *
     * @param groupId
     */
    public void blackGroupMessage(final String groupId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Success reports BLACK_GROUPP_SUCCESS; failures carry the SDK's error
                    // description.
                    EMClient.getInstance().groupManager().blockGroupMessage(groupId);
                    Message message = Message.obtain();
                    message.obj = BLACK_GROUPP_SUCCESS;
                    message.what = BLACK_GROUP_MESSAGE;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }


    /**
     * 解除屏蔽群消息
     *
     * @param groupId
     */
    public void unBlackGroupMessage(final String groupId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Reverses blackGroupMessage through the same thread-and-handler flow,
                    // reporting UNBLACK_GROUPP_SUCCESS.
                    EMClient.getInstance().groupManager().unblockGroupMessage(groupId);
                    Message message = Message.obtain();
                    message.obj = UNBLACK_GROUPP_SUCCESS;
                    message.what = UNBLACK_GROUP_MESSAGE;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    onFailde(e.getDescription());
                }
            }
        }.start();
    }


    /**
     * Receives the EMGroup from createGroup, addGroupAdmin, removeGroupAdmin and changeGroupOwner,
     * plus every failure of an instance built with it.
     */
    public interface ChatGroupCallback {
        public void onSuccess(EMGroup eMGroup);

        public void onFailed(String str);
    }

    /**
     * Receives fixed success texts from the member, join, leave, destroy and block operations,
     * plus every failure of an instance built with it.
     */
    public interface ChatCallback {
        public void onSuccess(String str);

        public void onFailed(String str);
    }
}

/*
 * Runs account, address, order and payment commands sent to it in start intents, each carrying an
 * int "method" extra that userActionMethod switches on. Server work is done as OkGo POST requests
 * authenticated with the id and token of the UserModal singleton. Session rows go to the local
 * DBManager, and JMessage chat login, registration and logout run through chained callbacks.
 * Outcomes are announced as broadcasts limited to this app's package, with an action string and
 * the same int code in the "broadcast" extra. The userInfo field is shared state: loginJiGuang
 * fills it and updateJiGuangInfo reads it, so the nickname update must follow a successful chat
 * login.
 */
package com.altero.www.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.altero.www.BaseApplication;
import com.altero.www.activity.user.login.UserLoginPwdActivity;
import com.altero.www.chat.database.UserEntry;
import com.altero.www.chat.utils.SharePreferenceManager;
import com.altero.www.database.DBManager;
import com.altero.www.modal.UserAddressModal;
import com.altero.www.modal.UserModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;

import java.io.File;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Response;

public class MainService extends Service {
    public static int storeUpdateLocationOpen = -1;
    /**
     * These codes are the values of the "method" extra, and most are also sent back as the
     * "broadcast" extra of the matching result. A code without a case in userActionMethod reaches
     * no action.
     */
    public static final int initService = 20;//初始化service
    public static final int registerSuccess = 21;//注册成功
    public static final int loginSuccess = 22;//登陆成功
    public static final int loginOut = 24;//退出登陆
    //地址Activity
    public static final int UserAddressUpdateById = 32;
    public static final int UserAddressAdd = 31;
    public static final int UserAddressDeleteById = 30;
    public static final int GiGuangLoginSuccess = 41;//极光登录成功
    //订单操作
    public static final int OrderCancelById = 212;
    public static final int paySuccess = 61;//支付成功
    public static final int downloadApp = 216;//下载apk
    private NotificationManager mNotificationManager = null;
    private Notification mNotification;
    public static final int userUpdateInfo = 217;//更新用户信息
    /**
     * Created in onCreate, which the system runs before the first onStartCommand, so every command
     * handler can use it.
     */
    DBManager db;
    Gson gson;
    private NotificationChannel channel;
    /**
     * Holds the chat account of the current session; it stays null until loginJiGuang finds or
     * logs in a user.
     */
    private UserInfo userInfo;
    private int sequence;
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("MainService服务 onCreate");
        db = new DBManager(this);
        gson = new Gson();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the default sticky return value, the system may restart a killed service with a
        // null intent; returning early avoids reading extras from it.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle b = intent.getExtras();
        userActionMethod(b);
        return super.onStartCommand(intent, flags, startId);
    }

    private void userActionMethod(Bundle b) {
        // A bundle without the key reads as 0, which matches no case, so nothing happens.
        int method = b.getInt("method");
        switch (method) {
            case initService:
                initService();
                break;
            case loginSuccess:
                // An id of 0 means the singleton holds no logged-in user, so nothing is stored or
                // announced.
                if (UserModal.getInstance().getId() == 0) {
                    break;
                }
                try {
                    // Deleting the row before adding it keeps one stored row per user id. A failed
                    // delete is only logged, so the add still runs.
                    db.delete(UserModal.getInstance().getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.add(UserModal.getInstance());
                Intent intent = new Intent();
                intent.setAction("loginSuccess");
                intent.putExtra("broadcast", loginSuccess);
                // Setting the package keeps the broadcast inside this app, so only its own
                // receivers get it.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                LogUtils.d("登录成功");
                loginJiGuang(UserModal.getInstance().getJmsg_name(), UserModal.getInstance().getJmsg_pwd());
                break;
            case OrderCancelById:
                OrderCancelById(b.getString("id"));
                break;
            case loginOut:
                // The stored row is removed first, so initService finds no user on the next start
                // and does not restore the session.
                db.delete(UserModal.getInstance().getId());
                logoutJiGuang(UserModal.getInstance().getJmsg_name(), UserModal.getInstance().getJmsg_pwd());
                // The singleton is replaced before the login screen opens, so later requests no
                // longer carry the old id and token.
                UserModal.setInstance(new UserModal());
                BaseApplication.destoryActivityByAll();
                Intent intent2 = new Intent(this, UserLoginPwdActivity.class);
                // A service is not an activity, so starting an activity from it requires NEW_TASK.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
            case UserAddressDeleteById:
                UserAddressDeleteById(b.getInt("id"));
                break;
            case UserAddressAdd:
                UserAddressAdd((UserAddressModal) b.getSerializable("modal"));
                break;
            case UserAddressUpdateById:
                UserAddressUpdateById((UserAddressModal) b.getSerializable("modal"));
                break;
            case paySuccess:
                paySuccess(b.getString("order_id"));
                break;
        }
    }

    /**
     * Reports the payment to the server and only logs the reply; no broadcast follows, so callers
     * get no result.
     */
    private void paySuccess(String order_id) {
        PostRequest request = OkGo.post(Constant.SERVER_HOST + "/Api/Order/alipaySuccess");
        // Tagging each request with the service lets onDestroy cancel all of them with a single
        // cancelTag call.
        request.tag(this);
        request.params("user_id", UserModal.getInstance().getId());
        request.params("token", UserModal.getInstance().getToken());
        request.params("order_id", order_id);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("paySuccess 返回结果:" + s);
            }

            // Upload progress is ignored; the override is empty.
            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            }
        });
    }

    /**
     * Sends the full address along with its id, so the server can find the record to replace.
     */
    private void UserAddressUpdateById(UserAddressModal modal) {
        PostRequest request = OkGo.post(Constant.SERVER_HOST + "/Api/Address/edit");
        request.tag(this);
        request.params("user_id", UserModal.getInstance().getId());
        request.params("token", UserModal.getInstance().getToken());
        request.params("name", modal.getName());
        request.params("phone", modal.getPhone());
        request.params("address", modal.getAddress());
        request.params("area", modal.getArea());
        request.params("is_default", modal.getIs_default());
        request.params("id", modal.getId());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("UserAddressUpdateById 返回结果:" + s);
                LogUtils.d("UserAddressAdd返回结果:" + s);
                // A broadcast is sent only from onSuccess; a failed request sends none, so
                // listeners must not wait on one.
                Intent intent = new Intent();
                intent.setAction("UserAddressUpdateById");
                intent.putExtra("broadcast", UserAddressUpdateById);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            }
        });
    }

    /**
     * Same fields as the edit request but without an id, because the server creates the record.
     */
    private void UserAddressAdd(UserAddressModal modal) {
        PostRequest request = OkGo.post(Constant.SERVER_HOST + "/Api/Address/add");
        request.tag(this);
        request.params("user_id", UserModal.getInstance().getId());
        request.params("token", UserModal.getInstance().getToken());
        request.params("name", modal.getName());
        request.params("phone", modal.getPhone());
        request.params("address", modal.getAddress());
        request.params("area", modal.getArea());
        request.params("is_default", modal.getIs_default());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("UserAddressAdd返回结果:" + s);
                Intent intent = new Intent();
                intent.setAction("UserAddressAdd");
                intent.putExtra("broadcast", UserAddressAdd);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            }
        });
    }

    /**
     * Only the address id and the user's credentials are needed to remove a record.
     */
    private void UserAddressDeleteById(int id) {
        PostRequest request = OkGo.post(Constant.SERVER_HOST + "/Api/Address/del");
        request.tag(this);
        request.params("user_id", UserModal.getInstance().getId());
        request.params("token", UserModal.getInstance().getToken());
        request.params("id", id);
        LogUtils.d("id:" + id);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("UserAddressDeleteById返回结果:" + s);
                Intent intent = new Intent();
                intent.setAction("UserAddressDeleteById");
                intent.putExtra("broadcast", UserAddressDeleteById);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            }
        });
    }

    /**
     * Restores a stored session at start-up. It sends the same loginSuccess broadcast as a fresh
     * login, so screens react alike, but it does not rewrite the database.
     */
    private void initService() {//初始化服务
        UserModal userModal = db.queryUser();
        // A null result or an id of 0 counts as no stored user, matching the check in the
        // loginSuccess case.
        if (userModal != null && userModal.getId() != 0) {
            UserModal.setInstance(userModal);
            Intent intent = new Intent();
            intent.setAction("loginSuccess");
            intent.putExtra("broadcast", loginSuccess);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            LogUtils.d("初始化MainService,用户已经登录过，id:" + UserModal.getInstance().getId());
            loginJiGuang(UserModal.getInstance().getJmsg_name(), UserModal.getInstance().getJmsg_pwd());
        } else {
            LogUtils.d("初始化MainService,没有登录过");
        }
    }


    /**
     * Receivers get the raw response body in the "s" extra and must parse the outcome themselves,
     * because the broadcast is sent for any successful HTTP reply.
     */
    private void OrderCancelById(String id) {
        PostRequest request = OkGo.post(Constant.SERVER_HOST + "/Api/Order/del");
        request.tag(this);
        request.params("user_id", UserModal.getInstance().getId());
        request.params("token", UserModal.getInstance().getToken());
        request.params("id", id);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("OrderCancelById 返回结果s:" + s);
                Intent intent = new Intent();
                intent.setAction("OrderCancelById");
                intent.putExtra("broadcast", OrderCancelById);
                intent.putExtra("s", s);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtils.d("loginByServer 返回结果出错:" + e.getMessage());
            }
        });
    }

    /**
     * Logs in to chat, or reports success at once if the SDK already holds a current user. In that
     * case the nickname is not updated. A failed login falls back to registerJiGuang, which calls
     * back here once registration succeeds.
     */
    private void loginJiGuang(final String name, final String password) {
        LogUtils.d("loginJiGuang:" + name);
        // Accounts without chat credentials skip chat entirely, and no jiguang_login broadcast is
        // sent.
        if (name == null || password == null) {
            return;
        }
        try {
            userInfo = JMessageClient.getMyInfo();
            if (userInfo != null) {
                LogUtils.d("极光信息不为空，无需登录");
                Intent intent = new Intent();
                intent.setAction("jiguang_login");
                intent.putExtra("broadcast", GiGuangLoginSuccess);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JMessageClient.login(name, password, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                // The code treats status 0 as success; any other status leads to a registration
                // attempt.
                if (status == 0) {
                    SharePreferenceManager.setCachedPsw(password);
                    userInfo = JMessageClient.getMyInfo();
                    // The avatar path is cached, or cleared with null, so a previous account's
                    // avatar path is not left behind.
                    File avatarFileTemp = userInfo.getAvatarFile();
                    if (avatarFileTemp != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatarFileTemp.getAbsolutePath());
                    } else {
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }

                    String userName = userInfo.getUserName();
                    String appKey = userInfo.getAppKey();
                    // The local entry is looked up by user name and app key, and created only when
                    // absent, so repeated logins add no duplicates.
                    UserEntry user = UserEntry.getUser(userName, appKey);
                    if (user == null) {
                        user = new UserEntry(userName, appKey);
                        user.save();
                    }

                    LogUtils.d("极光登录成功" + appKey + "  id:" + userInfo.getUserID());
                    Intent intent = new Intent();
                    intent.setAction("jiguang_login");
                    intent.putExtra("broadcast", GiGuangLoginSuccess);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    // The nickname is chosen with a fallback: a nick of null or "" falls back to
                    // the account name, while a nick of "Amy" is sent as is.
                    if (UserModal.getInstance().getNick() == null || "".equals(UserModal.getInstance().getNick())) {
                        updateJiGuangInfo(UserModal.getInstance().getName());

                    } else {
                        updateJiGuangInfo(UserModal.getInstance().getNick());

                    }
                } else {
                    LogUtils.d("极光登陆失败code:" + status + " 用户名：" + name + " msg:" + desc);
                    // Every non-zero status leads to a registration attempt, whatever the cause of
                    // the failure.
                    registerJiGuang(name, password);
                }
            }
        });
    }

    /**
     * A successful registration saves the name and password in preferences and then retries
     * loginJiGuang. A failed one ends the chain with only a log line.
     */
    private void registerJiGuang(final String name, final String password) {
        JMessageClient.register(name, password, new BasicCallback() {

            @Override
            public void gotResult(int status, String desc) {
                if (status == 0) {
                    LogUtils.d("极光注册成功");
                    SharePreferenceManager.setRegisterName(name);
                    SharePreferenceManager.setRegistePass(password);
                    loginJiGuang(name, password);
                } else {
                    LogUtils.d("极光注册失败 " + desc);
                }
            }

        });


    }

    private void logoutJiGuang(String name, String password) {
        // Both parameters are ignored, because the SDK logout takes no arguments and ends the
        // current chat session.
        JMessageClient.logout();
    }


    /**
     * Sets the nickname on the cached userInfo, then pushes only that field to the server. It
     * relies on userInfo having been set by a successful login just before.
     */
    private void updateJiGuangInfo(final String nickname) {
        userInfo.setNickname(nickname);
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, userInfo, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, final String responseMessage) {
                if (responseCode == 0) {
                    LogUtils.d("极光信息更新");
                } else {
                    LogUtils.d("极光信息更新失败");
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 1 reads the message bundle but does nothing with it, and case -1 takes no
            // action.
            switch (msg.what) {
                case -1:
                    break;
                case 1:
                    msg.getData();
                    break;
            }
        }
    };
    private String NotificationChannelId = "1";
    @Override
    public void onDestroy() {
        // Cancelling by tag stops pending requests, so their success callbacks do not send
        // broadcasts after the service is gone.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
        LogUtils.d("MainService服务 onDestroy");
    }
}

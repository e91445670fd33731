/*
 * Keeps a WebSocket open to the single-login endpoint and forces a local logout when the server
 * asks for it. onCreate reads both tokens once and connects with the new token appended to the
 * URL. Once the socket opens, the old token is sent as the first message if there is one. A later
 * start command builds a new client only when the current connection is closed. On a "logout"
 * message the local session is cleared, the main screen opens with a logout extra, and the service
 * stops itself.
 */
package com.syviria.ecnu.teacher.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.URLS;

import java.net.URI;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketService extends Service {
    private static final String TAG = "WebSocketService";
    private WebSocketClient mClient;
    private String newToken;
    private String oldToken;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        // Both tokens are read only here; createWebSocket uses these fields, so a reconnect from
        // onStartCommand reuses the same values.
        newToken = MethodUtil.getInstance().getNewToken(this);
        oldToken = MethodUtil.getInstance().getOldToken(this);
        createWebSocket();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // onCreate always runs before the first onStartCommand, so mClient is set here; a closed
        // client is replaced with a freshly built one.
        if (mClient.getConnection().isClosed()) {
            createWebSocket();
        }
        return super.onStartCommand(i, flags, startId);
    }

    private void createWebSocket() {
        mClient = new WebSocketClient(URI.create(URLS.SINGLE_LOGIN + newToken), new Draft_17()) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.i(TAG, "onOpen");
                // The old token is sent only while the socket reports OPEN, and only when it is
                // non-empty.
                if(getReadyState()== WebSocket.READYSTATE.OPEN&&!TextUtils.isEmpty(oldToken)){
                    mClient.send(oldToken);
                }
            }

            @Override
            public void onMessage(String message) {
                Log.i(TAG, "onMessage:" + message);
                if("logout".equals(message)){
                    MXRDBManager.getInstance(WebSocketService.this).logout();
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service, which has no task of its own.
                    Intent mIntent = new Intent(WebSocketService.this, MainManageActivity.class);
                    // 设置其标志为FLAG_ACTIVITY_NEW_TASK
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra("logout", "logout");
                    startActivity(mIntent);
                    // Stopping the service triggers onDestroy, which closes this client.
                    WebSocketService.this.stopSelf();

                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "onClose:code=" + code + ",reason=" + reason);
            }

            @Override
            public void onError(Exception ex) {
                Log.i(TAG, "onError:" + ex.getMessage());
            }
        };
        mClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mClient.close();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}

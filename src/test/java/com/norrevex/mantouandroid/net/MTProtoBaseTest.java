package com.norrevex.mantouandroid.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.bean.MTUserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The branches of the net base classes, driven through the app's request classes against the stand-in. */
public class MTProtoBaseTest extends JobTest {

    private final List<Integer> codes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
        }
    };

    /** Sends one request and answers the first message code its handler got. */
    private int code(Runnable send) {
        codes.clear();
        send.run();
        waitFor("a reply", () -> !codes.isEmpty());
        return codes.get(0);
    }

    private int adminSubjects() {
        return code(() -> new MTSubjectsGet().sendRequest(handler, MTSubjectsGet.TYPE_MY_ALL, ADMIN_ID, 1, 10));
    }

    /** Net error codes: each Volley error kind gets its own code, a subclass (NoConnectionError) not its parent's (NetworkError). */
    @Test
    public void volleyErrorKindsMapToTheirOwnCodes() {
        MTProtoGetBase base = new MTProtoGetBase();
        base.mRespHandler = handler;
        MTProtoBase.MTProtoBaseError listener = base.new MTProtoBaseError();
        for (VolleyError e : new VolleyError[] {new AuthFailureError(), new TimeoutError(), new NetworkError(),
                new NoConnectionError(), new ParseError(), new ServerError(), new VolleyError()}) {
            listener.onErrorResponse(e);
        }
        settle();
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 100), codes);
    }

    /** Net error codes: a good GET reply gives 0, one its hook cannot parse 7, a POST answered with HTTP 500 gives 6. */
    @Test
    public void repliesGiveOkUnparseableOrServerError() {
        assertEquals(0, adminSubjects());
        server.data().getJSONArray("subjects").getJSONObject(0).put("viewCount", "many");
        assertEquals(7, adminSubjects());

        server.data().remove("communities");   // the stand-in fails inside: HTTP 500
        MTSubject subject = new MTSubject(11, ADMIN_ID, "周报", null, "<p>本周</p>", 0, 0, 0, 0);
        assertEquals(6, code(() -> new MTSubjectCreate().sendRequest(handler, subject)));
    }

    /** Net error codes: backend down gives 4 (Volley); a port that never answers gives 2 (timeout). */
    @Test
    public void unreachableBackendGivesNoConnectionOrTimeout() throws Exception {
        server.stop();
        try {
            assertEquals(4, adminSubjects());
            try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
                assertEquals(2, adminSubjects());
            }
        } finally {
            server = StubServer.start();
        }
    }

    /** JSON-RPC envelope: the old-style POSTs (MTUserInfoEdit, MTUserRegister(true)) send their bean as params[0], and it takes effect. */
    @Test
    public void oldStylePostsWrapTheirBeanInJsonRpcEnvelope() {
        MTUserInfo user = new MTUserInfo();
        user.userId = ADMIN_ID;
        user.nickname = "馒头小编";
        MTUserInfoEdit edit = new MTUserInfoEdit();
        assertEquals(0, code(() -> edit.sendRequest(handler, user)));
        MTUserRegister reset = new MTUserRegister(true);
        assertEquals(0, code(() -> reset.sendRequest(handler, new MTUserRegister.UserResetPwd("13800000000", "newpass9", "app"))));

        assertEquals(1, edit.mResult.code);
        assertEquals(1, reset.mResult.code);
        String envelope = "{\"jsonrpc\": \"2.0\",\"method\": \"updateUserInfo\",\"id\": \"api.request10001\", \"params\": [{";
        assertTrue(reached("POST https://accounts.example/user/updateUserInfo " + envelope, "\"nickname\":\"馒头小编\""));
        assertTrue(reached("POST https://accounts.example/user/setpassword " + envelope, "\"password\":\"newpass9\""));
        JSONObject admin = server.data().getJSONArray("users").getJSONObject(0);
        assertEquals("馒头小编", admin.getString("nickname"));
        assertEquals("newpass9", admin.getString("password"));
    }

    /** DELETE base: MTSubjectDelete gets 0 with the reply's status; only a real delete is broadcast. */
    @Test
    public void deleteReportsStatusAndBroadcastsOnlyRealDeletes() {
        MTSubjectDelete delete = new MTSubjectDelete(), again = new MTSubjectDelete();
        assertEquals(0, code(() -> delete.sendRequest(handler, 53)));
        assertEquals(0, code(() -> again.sendRequest(handler, 53)));

        assertEquals(1, delete.mStatus);
        assertEquals(0, again.mStatus);
        assertEquals("文章不存在或已被删除", again.mMessage);
        assertTrue(reached("DELETE https://service.app.example/app_service/api/subject/delete/53"));
        assertTrue(server.data().getJSONArray("subjects").stream().noneMatch(s -> ((JSONObject) s).getIntValue("id") == 53));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.stream().filter(i -> "com.norrevex.mantouandroid.ACTION_SUBJECT_DELETE".equals(i.getAction())
                && i.getIntExtra("SUBJECT_ID", 0) == 53).count());
    }
}

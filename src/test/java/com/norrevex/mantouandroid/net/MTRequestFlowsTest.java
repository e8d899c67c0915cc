package com.norrevex.mantouandroid.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.bean.MTChildKind;
import com.norrevex.mantouandroid.bean.MTKindChildren;
import com.norrevex.mantouandroid.bean.MTSubject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Request flows through the app's net/ classes against the backend stand-in, over http and https. */
public class MTRequestFlowsTest extends JobTest {

    private final List<Integer> codes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
        }
    };

    /** Sends one request and checks its handler got 0 (a reply the class parsed). */
    private void ok(Runnable send) {
        codes.clear();
        send.run();
        waitFor("a reply", () -> !codes.isEmpty());
        assertEquals("handler code", 0, (int) codes.get(0));
    }

    private MTUserLogin.Result login(String name, String password) {
        MTUserLogin login = new MTUserLogin();
        ok(() -> login.sendRequest(handler, new MTUserLogin.UserLoginInfo(name, password, null)));
        return login.mResult;
    }

    private MTUserRegister.Result register(String phone, String password) {
        MTUserRegister register = new MTUserRegister();
        ok(() -> register.sendRequest(handler, new MTUserRegister.UserRegisterInfo(phone, password, false)));
        return register.mResult;
    }

    /** Community 11's trends, one unpinned subject a page, older than ts. */
    private List<Integer> trends(long ts, List<MTSubject> into) {
        MTSubjectsGet get = new MTSubjectsGet();
        ok(() -> get.sendRequestStamp(handler, MTSubjectsGet.TYPE_FIRST_ALL, 11, ts, 1));
        into.clear();
        into.addAll(get.mSubjects.data.content);
        return into.stream().map(s -> s.id).collect(Collectors.toList());
    }

    /** Register and log in over https: a new phone registers once, then logs in with its password only. */
    @Test
    public void registerThenLogInOverHttps() {
        MTUserRegister.Result registered = register("13912345678", "pass2468");
        assertEquals(1, registered.code);
        MTUserRegister.Result twice = register("13912345678", "other99");
        assertEquals(-1, twice.code);
        assertEquals("该账号已注册", twice.error);

        MTUserLogin.Result wrong = login("13912345678", "pass2469");
        assertEquals(-1, wrong.code);
        assertNotNull(wrong.error);
        MTUserLogin.Result right = login("13912345678", "pass2468");
        assertEquals(1, right.code);
        assertEquals(Integer.valueOf(registered.data), right.data);

        // Register sends its bean plainly, login inside the JSON-RPC envelope.
        assertTrue(reached("POST https://accounts.example/app/user {\"email\":\"13912345678\",\"isemail\":false,\"password\":\"pass2468\"}"));
        assertTrue(reached("POST https://accounts.example/passport/user {\"jsonrpc\": \"2.0\"", "\"email\":\"13912345678\""));
    }

    /** Create a subject, then find it in its community's trends: pinned first, then newest; the ts cursor pages older ones. */
    @Test
    public void createdSubjectIsNewestAndTimestampCursorPagesOlder() {
        MTSubjectCreate create = new MTSubjectCreate();
        MTSubject subject = new MTSubject(11, ADMIN_ID, "周会纪要", null, "<p>本周要点</p>", 0, 0, 0, 0);
        ok(() -> create.sendRequest(handler, subject));
        assertEquals(1, create.mStatus);
        assertTrue(create.mSubjectId > 0);

        List<MTSubject> page = new ArrayList<>();
        assertEquals(List.of(51, create.mSubjectId), trends(0, page));   // 51 is pinned
        assertEquals("周会纪要", page.get(1).subject);
        assertEquals(create.mCreateTime, page.get(1).createDate);
        assertEquals(List.of(52), trends(page.get(1).createDate, page));
        assertEquals(List.of(), trends(page.get(0).createDate, page));
    }

    /** Page wrappers: page/size lists (MTKindsGetMy, joined communities) cover every item once and end with an empty page. */
    @Test
    public void pageWrapperListsEndWithAnEmptyPage() {
        Set<String> names = new HashSet<>();
        int pageNum = 0;
        MTKindChildren.Data data;
        do {
            int p = ++pageNum;
            MTKindsGetMy get = new MTKindsGetMy();
            ok(() -> get.sendRequest(handler, MTKindsGetMy.TYPE_JOIN, ADMIN_ID, 0, p, 2));
            data = get.mKindChildren.data;
            assertEquals(p, data.page);
            assertEquals(2, data.totalPage);
            for (MTChildKind k : data.content) assertTrue(names.add(k.name));
        } while (!data.content.isEmpty());
        assertEquals(3, pageNum);
        assertEquals(Set.of("产品经理交流圈", "设计师私享会", "创业者俱乐部"), names);
    }
}

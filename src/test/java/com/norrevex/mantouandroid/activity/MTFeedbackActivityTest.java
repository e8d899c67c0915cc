package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MTFeedbackActivityTest extends JobTest {

    /** J10: feedback written on the screen opened from settings goes to Bugtags with the contact; empty feedback is refused. */
    @Test
    public void sendsFeedbackFromSettings() {
        MTSettingActivity settings = Robolectric.buildActivity(MTSettingActivity.class).setup().get();
        settings.findViewById(R.id.layoutFeedback).performClick();
        MTFeedbackActivity feedback = Robolectric.buildActivity(MTFeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        feedback.findViewById(R.id.btn_topbar_btn1).performClick();
        assertEquals(feedback.getString(R.string.hint_content_null), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.findViewById(R.id.btn_topbar_btn1).isEnabled());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("  话题列表希望能按热度排序  ");
        ((EditText) feedback.findViewById(R.id.etContact)).setText("13912345678");
        feedback.findViewById(R.id.btn_topbar_btn1).performClick();
        assertFalse(feedback.findViewById(R.id.btn_topbar_btn1).isEnabled());
        assertEquals("feedback: Tel:13912345678; content:话题列表希望能按热度排序", ShadowLog.getLogsForTag("Bugtags").get(0).msg);
        waitFor("thanks", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.thanks_your_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
    }
}

package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixretor.phoneapp.view.FanKuiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 更多 → 意见反馈: contact and content are sent to suggestion/submit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

    @Test
    public void feedbackFromMoreIsSentAndTheScreenClosesWithAToast() throws Exception {
        Activity main = JobSteps.openMore();
        JobSteps.tap(main, "意见反馈");
        Activity feedback = AppTestSupport.followStartedActivity();
        String content = "地图上的店铺位置不准 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.edt_lianxifangshi)).setText("13911112222");
        ((EditText) feedback.findViewById(R.id.edt_context)).setText(content);
        JobSteps.tap(feedback, "提交");

        AppTestSupport.waitFor("feedback sent", feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JobSteps.lastSubmitted("suggestion");
        assertEquals(content, sent.get("content").getAsString());
        assertEquals("13911112222", sent.get("contact").getAsString());
    }

    @Test
    public void aMissingContactOrContentIsNamedAndNothingIsSent() throws Exception {
        Activity feedback = Robolectric.buildActivity(FanKuiActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edt_context)).setText("内容");
        ((EditText) feedback.findViewById(R.id.edt_lianxifangshi)).setText("   ");
        JobSteps.tap(feedback, "提交");
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.edt_lianxifangshi)).setText("13911112222");
        ((EditText) feedback.findViewById(R.id.edt_context)).setText("");
        JobSteps.tap(feedback, "提交");
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        assertNull("no request, no loading dialog", ShadowDialog.getLatestDialog());
        assertFalse(feedback.isFinishing());
    }
}

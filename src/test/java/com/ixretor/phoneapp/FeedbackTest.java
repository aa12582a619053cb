/*
 * Walks from the 更多 tab to the feedback screen and submits it three times. The first two tries
 * each leave one required field blank and must show a toast without closing the screen. The third
 * must close the screen and reach suggestion/submit with both fields.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 更多 → 意见反馈: contact and content, both required, are sent to suggestion/submit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

    @Test
    public void feedbackNeedsContactAndContentThenIsSentAndTheScreenCloses() throws Exception {
        Activity main = JobSteps.openMore();
        JobSteps.tap(main, "意见反馈");
        Activity feedback = AppTestSupport.followStartedActivity();
        EditText contact = feedback.findViewById(R.id.edt_lianxifangshi);
        EditText content = feedback.findViewById(R.id.edt_context);
        content.setText("内容");
        // A contact of spaces alone counts as missing, so input is checked after trimming.
        contact.setText("   ");
        JobSteps.tap(feedback, "提交");
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        contact.setText("13911112222");
        content.setText("");
        JobSteps.tap(feedback, "提交");
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        // Neither rejected try may close the screen.
        assertFalse(feedback.isFinishing());

        // nanoTime makes the content unique, so lastSubmitted can only match this run's request.
        String text = "地图上的店铺位置不准 " + System.nanoTime();
        content.setText(text);
        JobSteps.tap(feedback, "提交");
        AppTestSupport.waitFor("feedback sent", feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JobSteps.lastSubmitted("suggestion");
        assertEquals(text, sent.get("content").getAsString());
        assertEquals("13911112222", sent.get("contact").getAsString());
    }
}

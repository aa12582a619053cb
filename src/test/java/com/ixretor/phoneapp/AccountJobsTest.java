/*
 * Drives the account screens with Robolectric: phone-code login, password login, the More tab, the
 * profile, password and phone changes, and logging out. Each test builds real activities, fills
 * fields by id and taps views found by their shown text through JobSteps. It then reads the user
 * that ObjectStore keeps under "userbean" to see whether the user is logged in or out. Codes come
 * from Backend.lastCode, later screens are reached through next(), and toasts are matched and then
 * cleared by waitToast. Tests that need a logged-in user go through loginByCode with a random
 * phone number.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.BandingActivity;
import com.ixretor.phoneapp.view.GengGaiFirstActivity;
import com.ixretor.phoneapp.view.GengGaiSecondActivity;
import com.ixretor.phoneapp.view.LoginPassActivity;
import com.ixretor.phoneapp.view.LoginPhoneActivity;
import com.ixretor.phoneapp.view.MainActivity;
import com.ixretor.phoneapp.view.MineInfoActivity;
import com.ixretor.phoneapp.view.fragment.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import backend.Backend;

/** Account jobs: SMS and password login, the More tab, profile, password and phone changes, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG encoding and decoding, so the cropped avatar is uploaded and shown as a picture
public class AccountJobsTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

    private static String freshPhone() {
        // An eleven-digit number made of "139" and eight zero-padded digits: nextInt returning
        // 4321 gives 13900004321.
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /**
     * Sets the text directly, with no key events or IME actions.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) throws InterruptedException {
        // The reset after a match means a later wait for the same text needs a new toast and
        // cannot match this one again.
        AppTestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static UserBean storedUser() {
        // A null result here is how these tests detect the logged-out state.
        return (UserBean) new ObjectStore(RuntimeEnvironment.getApplication()).loadObject("userbean");
    }

    private static Activity next() {
        return AppTestSupport.followStartedActivity();
    }

    /** Logs in on the phone screen with the code the backend sent. */
    private static UserBean loginByCode(String phone) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its views exist before
        // typing.
        Activity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        type(login, R.id.ed_phone, phone);
        JobSteps.tap(login, "获取验证码");
        waitToast("短信已经下发");
        type(login, R.id.ed_code, Backend.lastCode(phone));
        JobSteps.tap(login, "登录");
        // The finishing screen marks a successful login, and the user stored by then is returned.
        AppTestSupport.waitFor("code login", login::isFinishing);
        return storedUser();
    }

    private static Bitmap shown(ImageView v) {
        // Glide can wrap the image in a crossfade TransitionDrawable, whose layer 1 is the
        // incoming picture.
        Drawable d = v.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        d = d == null ? null : d.getCurrent();
        // Anything that is not a Glide bitmap drawable, such as a placeholder, counts as nothing
        // shown.
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void moreTabOpensLoginWhenLoggedOutAndTheProfileOnceLoggedIn() throws Exception {
        // The fourth child of tl_2 is clicked, and the idle lets the fragment change run before
        // fragments are looked up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.tl_2)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View more = null;
        // Keeps the view of the last MoreFragment found; more stays null if none is attached.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            more = f instanceof MoreFragment ? f.getView() : more;
        }
        TextView name = more.findViewById(R.id.txt_name);
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.GONE, more.findViewById(R.id.image_button).getVisibility());

        // While logged out, tapping the avatar row opens the phone login screen.
        more.findViewById(R.id.layout_select_touxiang).performClick();
        Activity phoneLogin = next();
        assertTrue(phoneLogin instanceof LoginPhoneActivity);
        // Switching to password login finishes the phone screen instead of stacking on top of it.
        JobSteps.tap(phoneLogin, "账号密码登录");
        assertTrue(phoneLogin.isFinishing());
        Activity passLogin = next();
        type(passLogin, R.id.ed_phone, "tester");
        type(passLogin, R.id.ed_code, "Abc123");
        JobSteps.tap(passLogin, "登录");
        AppTestSupport.waitFor("password login", passLogin::isFinishing);

        // The pause/resume cycle comes before the checks so that the tab can show the user stored
        // by the login.
        main.pause().resume();
        assertEquals("测试用户", name.getText().toString());
        assertEquals(View.VISIBLE, more.findViewById(R.id.image_button).getVisibility());
        ImageView avatar = more.findViewById(R.id.img_avatar);
        // The avatar loads asynchronously, so the test waits for it instead of checking it at
        // once.
        AppTestSupport.waitFor("avatar", () -> shown(avatar) != null);
        more.findViewById(R.id.layout_select_touxiang).performClick();
        assertTrue(next() instanceof MineInfoActivity);
    }

    @Test
    public void phoneLoginSendsACodeCountsDownAndStoresTheUser() throws Exception {
        String phone = freshPhone();
        Activity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        type(login, R.id.ed_phone, phone);
        TextView codeButton = (TextView) JobSteps.find(login.getWindow().getDecorView(), "获取验证码");
        JobSteps.tap(login, "获取验证码");
        waitToast("短信已经下发");
        List<String> expected = new ArrayList<>(), seen = new ArrayList<>();
        // Expects one label per second from 59 down to 0 and then the original label, which makes
        // 61 distinct texts.
        for (int n = 59; n >= 0; n--) {
            expected.add(n + "秒后重新发送");
        }
        expected.add("获取验证码");
        // 610 steps of 100 ms advance the main looper by 61 seconds. A text is recorded only when
        // it differs from the previous one. The button must be enabled exactly when it shows the
        // original label.
        for (int tenths = 0; tenths < 610; tenths++) {
            String text = codeButton.getText().toString();
            if (seen.isEmpty() || !text.equals(seen.get(seen.size() - 1))) {
                seen.add(text);
                assertEquals(text, "获取验证码".equals(text), codeButton.isEnabled());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(expected, seen);
        assertTrue(codeButton.isEnabled());

        String code = Backend.lastCode(phone);
        // Makes a wrong code by changing the sixth character: "123450" becomes "123451" and
        // "123457" becomes "123450". The code needs at least six characters.
        type(login, R.id.ed_code, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        JobSteps.tap(login, "登录");
        waitToast("验证码错误或已过期");
        assertFalse(login.isFinishing());
        assertNull(storedUser());

        type(login, R.id.ed_code, code);
        JobSteps.tap(login, "登录");
        AppTestSupport.waitFor("code login", login::isFinishing);
        assertEquals(phone, storedUser().getPhone());
        // The default nickname is the fixed prefix followed by the last four digits, so
        // 13912345678 gives the suffix 5678.
        assertEquals("用户" + phone.substring(7), storedUser().getNickName());
        assertFalse(storedUser().getAppToken().isEmpty());
    }

    @Test
    public void phoneMustHaveElevenCharactersBeforeACodeIsAskedOrALoginSent() throws Exception {
        Activity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        // An empty number and a ten-digit number are both refused by each button, and no code is
        // issued for the ten-digit one.
        for (String phone : new String[]{"", "1390000000"}) {
            type(login, R.id.ed_phone, phone);
            JobSteps.tap(login, "获取验证码");
            waitToast("请输入正确的手机号码");
            type(login, R.id.ed_code, "123456");
            JobSteps.tap(login, "登录");
            waitToast("请输入正确的手机号码");
        }
        assertNull(Backend.lastCode("1390000000"));
        // eleven characters pass the screen's check; the server then refuses what is not a number
        type(login, R.id.ed_phone, "1390000000a");
        JobSteps.tap(login, "获取验证码");
        waitToast("手机号码格式不正确");
        type(login, R.id.ed_phone, freshPhone());
        // With a valid phone and an empty code, the login is refused and the screen stays open.
        type(login, R.id.ed_code, "");
        JobSteps.tap(login, "登录");
        waitToast("请输入验证码");
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordLoginSendsAPhoneOrAUserNameAndSwapsWithThePhoneScreen() throws Exception {
        // A user name and a phone number both log into the account with id "1". The stored user is
        // cleared first so that each round starts logged out.
        for (String account : new String[]{"tester", "13800138000"}) {
            new ObjectStore(RuntimeEnvironment.getApplication()).saveObject(null, "userbean");
            Activity login = Robolectric.buildActivity(LoginPassActivity.class).setup().get();
            type(login, R.id.ed_phone, account);
            type(login, R.id.ed_code, "Abc123");
            JobSteps.tap(login, "登录");
            AppTestSupport.waitFor("login as " + account, login::isFinishing);
            assertEquals("1", storedUser().getId());
        }
        new ObjectStore(RuntimeEnvironment.getApplication()).saveObject(null, "userbean");
        Activity login = Robolectric.buildActivity(LoginPassActivity.class).setup().get();
        // The errors are checked in turn: empty account, empty password, then the wrong-case
        // password "abc123". None of them stores a user.
        JobSteps.tap(login, "登录");
        waitToast("请输入账号");
        type(login, R.id.ed_phone, "13800138000");
        JobSteps.tap(login, "登录");
        waitToast("请输入密码");
        type(login, R.id.ed_code, "abc123");
        JobSteps.tap(login, "登录");
        waitToast("账号或密码错误");
        assertNull(storedUser());

        // Switching back finishes this screen and opens the phone login.
        JobSteps.tap(login, "手机快捷登录");
        assertTrue(login.isFinishing());
        assertTrue(next() instanceof LoginPhoneActivity);
    }

    @Test
    public void profileSavesNicknameSexAndBirthdayAndLogOutClearsTheUser() throws Exception {
        loginByCode(freshPhone());
        Activity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        TextView nick = info.findViewById(R.id.txt_nikeName);
        TextView sex = info.findViewById(R.id.txt_nikeSex);
        assertEquals(storedUser().getNickName(), nick.getText().toString());

        // A blank name is refused with a toast and then "小明" is saved, both through the dialog's
        // negative button.
        for (String name : new String[]{"  ", "小明"}) {
            JobSteps.tap(info, "昵称");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        assertEquals("填写昵称不能为空", ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor("nickname", () -> "小明".equals(nick.getText().toString()));
        assertEquals("小明", storedUser().getNickName());

        String[] sexes = {"男", "女", "保密"};
        // Dialog item i is stored as the string i + 1, so item 0 stores "1" and item 2 stores "3".
        for (int i = 0; i < 3; i++) {
            JobSteps.tap(info, "性别");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            String expected = sexes[i];
            AppTestSupport.waitFor("sex " + expected, () -> expected.equals(sex.getText().toString()));
            assertEquals(String.valueOf(i + 1), storedUser().getSex());
        }

        JobSteps.tap(info, "生日");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate, so 0 is January. The field shows 1995-1-9 with no
        // zero padding.
        picker.updateDate(1995, 0, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView birthday = info.findViewById(R.id.txt_shengri);
        AppTestSupport.waitFor("birthday", () -> "1995-1-9".equals(birthday.getText().toString()));

        // Logging out clears the stored user and closes the profile screen.
        JobSteps.tap(info, "退出登录");
        assertNull(storedUser());
        assertTrue(info.isFinishing());
    }

    @Test
    public void avatarFromTheGalleryOrTheCameraIsCroppedUploadedAndShown() throws Exception {
        loginByCode(freshPhone());
        Activity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        ImageView avatar = info.findViewById(R.id.img_avatar);
        String before = storedUser().getUserImage();
        // Round 0 picks from the gallery and round 1 takes a photo. Either way, a crop of that
        // picture's Uri must be started next.
        for (int source = 0; source < 2; source++) {
            JobSteps.tap(info, "头像");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
            Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
            Uri picture;
            if (source == 0) {
                assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
                picture = Uri.parse("content://media/external/images/media/7");
                shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture));
            } else {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
                picture = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // The camera returns no data intent, so the picture Uri is the EXTRA_OUTPUT given
                // in the request.
                shadowOf(info).receiveResult(asked, Activity.RESULT_OK, null);
            }
            Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            assertEquals(picture, crop.getData());
            // The crop returns a solid 150x150 bitmap in the "data" extra, red in one round and
            // blue in the other, so the two rounds' images can be told apart.
            Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            int colour = source == 0 ? Color.RED : Color.BLUE;
            cropped.eraseColor(colour);
            shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

            String old = before;
            // Each round must change the stored image name from the previous round's value.
            AppTestSupport.waitFor("upload", () -> !old.equals(storedUser().getUserImage()));
            before = storedUser().getUserImage();
            assertTrue(before.endsWith(".jpg"));
            // The 0xC0C0C0 mask keeps the top two bits of each channel so that JPEG noise still
            // matches, and it also drops alpha. For example, red 0xFFFF0000 masks to 0xC00000.
            AppTestSupport.waitFor("avatar shown", () -> shown(avatar) != null && (shown(avatar).getPixel(5, 5) & 0xC0C0C0) == (colour & 0xC0C0C0));
        }
    }

    @Test
    public void changePasswordChecksThePhoneByCodeAndTheNewPasswordLogsIn() throws Exception {
        String phone = freshPhone();
        String id = loginByCode(phone).getId();
        Activity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        JobSteps.tap(info, "修改密码");
        Activity first = next();
        assertTrue(first instanceof GengGaiFirstActivity);
        // The first screen is filled in with the logged-in user's phone number.
        assertEquals(phone, ((EditText) first.findViewById(R.id.ed_phone)).getText().toString());
        JobSteps.tap(first, "获取验证码");
        waitToast("短信已经下发");
        type(first, R.id.ed_code, Backend.lastCode(phone));
        JobSteps.tap(first, "下一步");
        AppTestSupport.waitFor("phone checked", first::isFinishing);

        Activity second = next();
        assertTrue(second instanceof GengGaiSecondActivity);
        // The same value goes into both fields, and it has an uppercase letter, a lowercase letter
        // and a digit.
        type(second, R.id.ed_pold, "Xyz789");
        type(second, R.id.ed_pnew, "Xyz789");
        JobSteps.tap(second, "确定");
        waitToast("设置密码成功");
        assertTrue(second.isFinishing());

        // Clearing the stored user logs out, so the login that follows proves the new password
        // reaches the same id.
        new ObjectStore(RuntimeEnvironment.getApplication()).saveObject(null, "userbean");
        Activity login = Robolectric.buildActivity(LoginPassActivity.class).setup().get();
        type(login, R.id.ed_phone, phone);
        type(login, R.id.ed_code, "Xyz789");
        JobSteps.tap(login, "登录");
        AppTestSupport.waitFor("login with the new password", login::isFinishing);
        assertEquals(id, storedUser().getId());
    }

    @Test
    public void newPasswordMustBeFilledSixToSixteenLongMixedAndTypedTwice() throws Exception {
        Activity second = Robolectric.buildActivity(GengGaiSecondActivity.class).setup().get();
        // Each row gives the first field, the second field and the expected toast. "Abc12" has
        // five characters. "abc123", "ABC123" and "Abcdef" each lack an uppercase letter, a
        // lowercase letter or a digit respectively. "1234aB" and "1234ab" differ only in case.
        String[][] cases = {
                {"", "Abc123", "请设置密码或输入确认密码"},
                {"Abc12", "Abc12", "密码位数不对，请输入6-16位"},
                {"abc123", "abc123", "不符合密码复杂度:（大写字母，小写字母，数字）每样至少一位"},
                {"ABC123", "ABC123", "不符合密码复杂度:（大写字母，小写字母，数字）每样至少一位"},
                {"Abcdef", "Abcdef", "不符合密码复杂度:（大写字母，小写字母，数字）每样至少一位"},
                {"1234aB", "1234ab", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            type(second, R.id.ed_pold, c[0]);
            type(second, R.id.ed_pnew, c[1]);
            JobSteps.tap(second, "确定");
            // The row's first value labels a failure, and no dialog may appear for any refused
            // input.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        assertFalse(second.isFinishing());
    }

    @Test
    public void changePhoneRefusesTheSameNumberAndMovesTheUserToTheNewOne() throws Exception {
        String phone = freshPhone(), newPhone = freshPhone();
        String id = loginByCode(phone).getId();
        // Kept to show that asking again with the same number issues no new code.
        String loginCode = Backend.lastCode(phone);
        Activity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        JobSteps.tap(info, "手机号码");
        Activity banding = next();
        assertTrue(banding instanceof BandingActivity);
        assertEquals(phone, ((EditText) banding.findViewById(R.id.ed_old_phone)).getText().toString());

        // Giving the current number as the new one is refused.
        type(banding, R.id.ed_new_phone, phone);
        JobSteps.tap(banding, "获取验证码");
        waitToast("请输入正确的新手机号!");
        assertEquals(loginCode, Backend.lastCode(phone));

        type(banding, R.id.ed_new_phone, newPhone);
        JobSteps.tap(banding, "获取验证码");
        waitToast("短信已经下发");
        type(banding, R.id.ed_code, Backend.lastCode(newPhone));
        JobSteps.tap(banding, "确定更换");
        waitToast("修改手机成功");
        assertTrue(banding.isFinishing());

        // A code login on the new number must reach the same user id.
        assertEquals(id, loginByCode(newPhone).getId());
        assertNotNull(storedUser().getAppToken());
    }
}

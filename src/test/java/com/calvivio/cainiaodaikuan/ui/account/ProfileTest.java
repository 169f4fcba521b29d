/*
 * Tests the profile screens with a logged-in user: nickname change, avatar upload and identity
 * card entry. Each test opens a screen after logIn, then types, clicks, or hands the screen a
 * photo as if returned from the photo picker. It checks both UserManager and the user data read
 * back from the stub server. photo() writes a noise JPEG of a given side to the app cache; the
 * noise keeps the file large enough to exercise the avatar's compression.
 */
package com.calvivio.cainiaodaikuan.ui.account;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.get;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.ChangeUserNameActivity;
import com.calvivio.cainiaodaikuan.ui.activity.IdentifyCardActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SupplementNewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPickerActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTestBase {

    @Test
    public void nicknameRefusesEmptyBannedSpecialAndLongNamesAndSavesAGoodOne() throws Exception {
        String token = logIn("13800000041").getString("token");
        ChangeUserNameActivity screen = open(ChangeUserNameActivity.class);
        // Each bad name paired with the toast its check gives; a refused name leaves the screen
        // open, so the loop retypes the same field.
        String[][] refused = {{"", "请输入昵称"}, {"芝麻借钱", "名称含有非法文字"}, {"a#b", "名称不能含有特殊字符"},
                {"一二三四五六七八九", "名称不能超过8个字"}};
        for (String[] name : refused) {
            type(screen, R.id.tv_username, name[0]);
            click(screen, R.id.tv_submit);
            assertEquals(name[1], toast());
        }
        // A two-character name that passes every check above, so it is sent to the server.
        type(screen, R.id.tv_username, "小明");
        click(screen, R.id.tv_submit);
        TestServer.idleUntil(screen::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals("小明", UserManager.getInstance().getNickname());
        // Read back from the server to show the name is stored there as well as in UserManager.
        assertEquals("小明", post("user/getInfo", "token", token).getString("nickname"));
    }

    @Test
    public void avatarIsPickedCompressedWhenLargeUploadedAndSaved() throws Exception {
        logIn("13800000042");
        SupplementNewActivity screen = open(SupplementNewActivity.class);
        assertEquals("13800000042", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
        // The photo is picked only after the screen's request has filled its uploadToken field.
        TestServer.idleUntil(() -> uploadToken(screen) != null);
        File photo = photo(1000);
        // The 1000-pixel noise photo is over 400 KB, the size the stored icon must end below, so
        // only compression can pass the final check.
        assertTrue(photo.length() > 400 * 1024);
        pick(screen, R.id.ll_img, photo);

        awaitToast("头像设置成功");
        String icon = UserManager.getInstance().getIcon();
        // The saved icon is a URL under the server's files/ path, which the test then downloads to
        // measure.
        assertTrue(icon, icon.startsWith(ApiPaths.BASE + "files/"));
        assertTrue(get(icon).length < 400 * 1024);
    }

    /**
     * Wraps the reflective read for use in a BooleanSupplier, which cannot throw checked
     * exceptions.
     */
    private static Object uploadToken(Activity screen) {
        try {
            return field(screen, "uploadToken");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void idCardPhotoIsNotRecognisedSoTheTypedFieldsAreCheckedAndSubmitted() throws Exception {
        String token = logIn("13800000043").getString("token");
        IdentifyCardActivity screen = open(IdentifyCardActivity.class);
        // The card reader gets a noise photo it cannot read, so the screen shows its error toast
        // and leaves the fields empty.
        pick(screen, R.id.ll_identify, photo(200));
        awaitToast("\u56fe\u7247\u8bc6\u522b\u9519\u8bef\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247");
        assertEquals("", ((TextView) screen.findViewById(R.id.et_name)).getText().toString());

        type(screen, R.id.et_name, "张三");
        // Every field but sex is valid, so the sex check alone fails with a toast before any
        // request.
        type(screen, R.id.et_sex, "x");
        type(screen, R.id.et_identify, "11010119900101123X");
        type(screen, R.id.et_address, "北京市");
        click(screen, R.id.next_text);
        assertEquals("\u6027\u522b\u5fc5\u987b\u586b\u7537/\u5973", toast());
        type(screen, R.id.et_sex, "\u7537");
        click(screen, R.id.next_text);
        TestServer.idleUntil(screen::isFinishing);
        JSONObject user = post("user/getInfo", "token", token);
        assertEquals("张三", user.getString("name"));
        assertEquals("11010119900101123X", user.getString("identityNo"));
    }

    /** Taps the row, which opens the photo picker, and hands back the photo the user chose there. */
    private static void pick(Activity screen, int row, File photo) {
        click(screen, row);
        // The row must have started PhotoPickerActivity for a result; that result is then
        // delivered with the chosen path under SELECTED_PHOTOS, as the picker returns it.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
    }

    /** A camera-like JPEG: noise does not compress, so the file is large. */
    private File photo(int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // Seeded by the side, so each size yields the same pixels on every run.
        Random random = new Random(side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each pixel is a random 24-bit RGB value; unrelated neighbours leave JPEG little
                // to compress.
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        // Written to the app's cache so the screen can read the path it is handed.
        File file = new File(app.getCacheDir(), "photo" + side + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }
}

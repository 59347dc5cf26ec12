/*
 * Robolectric tests for switching the app's language at runtime, and for the JSON, hex and regex
 * helpers other code depends on. Before any test, the class runs AccountTest's class setup.
 * switchLanguage uses AccountTest's static helpers to walk from a logged-in MainActivity through
 * SettingActivity to LanguageActivity. It then checks that each choice retitles the screens
 * already open and the ones opened afterwards. The remaining tests call LanguageUtil, JsonUtil,
 * ByteUtil and RegexUtil directly, with no screen.
 */
package com.belredor.smart.core;

import com.belredor.smart.R;
import com.belredor.smart.account.AccountTest;
import com.belredor.smart.activity.LanguageActivity;
import com.belredor.smart.activity.MainActivity;
import com.belredor.smart.activity.MsgActivity;
import com.belredor.smart.activity.SettingActivity;
import com.belredor.smart.entity.P2PMode;
import com.belredor.smart.fragment.MainHomeFragment;
import com.belredor.smart.util.ByteUtil;
import com.belredor.smart.util.JsonUtil;
import com.belredor.smart.util.LanguageUtil;
import com.belredor.smart.util.RegexUtil;

import android.support.v4.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import static com.belredor.smart.account.AccountTest.idle;
import static com.belredor.smart.account.AccountTest.loggedIn;
import static com.belredor.smart.account.AccountTest.mine;
import static com.belredor.smart.account.AccountTest.next;
import static com.belredor.smart.account.AccountTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3: the language switch, and the util rules jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @BeforeClass
    public static void loopbackOnly() throws Exception {
        // Delegates to AccountTest so these screens start under the same class-wide setup as the
        // account tests.
        AccountTest.loopbackOnly();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void switchLanguage() throws Exception {
        ActivityController<MainActivity> main = loggedIn("13800138534");
        mine(main.get());
        main.get().findViewById(R.id.tvSetting).performClick();
        ActivityController<SettingActivity> setting = next(SettingActivity.class);
        setting.get().findViewById(R.id.rlLanguage).performClick();
        LanguageActivity language = next(LanguageActivity.class).get();
        assertEquals("语言", text(language, R.id.tvTitle));

        // English must retitle the language screen in place, and also the setting and main screens
        // opened before the switch.
        language.findViewById(R.id.tvEn).performClick();
        idle();
        assertEquals("Language", text(language, R.id.tvTitle));
        assertEquals("Language changed", ShadowToast.getTextOfLatestToast());
        assertEquals("General", text(setting.get(), R.id.tvTitle));
        assertEquals("Home", text(main.get(), R.id.tvTitle));
        // The switch recreates the main screen, which must come back with only its home page.
        onePage(main.get());
        // The null check below proves the Mine tab's right icon queued exactly one MsgActivity
        // start after the switch.
        mine(main.get()).findViewById(R.id.ivRight).performClick();
        idle();
        next(MsgActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        language.findViewById(R.id.tvZhTw).performClick();
        idle();
        assertEquals("語言", text(language, R.id.tvTitle));
        assertEquals("首頁", text(main.get(), R.id.tvTitle));
        onePage(main.get());

        // a screen opened later keeps the choice; picking it again only warns
        setting.get().findViewById(R.id.rlLanguage).performClick();
        // A language screen opened after the switch must show the traditional title from the
        // start.
        LanguageActivity later = next(LanguageActivity.class).get();
        assertEquals("語言", text(later, R.id.tvTitle));
        // Picking the language already in use changes nothing and only shows a warning toast.
        later.findViewById(R.id.tvZhTw).performClick();
        idle();
        assertEquals("目前已是該語言", ShadowToast.getTextOfLatestToast());

        later.findViewById(R.id.tvZhCn).performClick();
        idle();
        assertEquals("首页", text(main.get(), R.id.tvTitle));
        onePage(main.get());
    }

    /** The recreated main screen holds only its home page, shown once. */
    private static void onePage(MainActivity m) {
        // Every fragment the support manager holds is counted, so tab pages carried through the
        // recreation would show up as extra entries.
        List<Fragment> pages = m.getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size());
        assertTrue(pages.get(0) instanceof MainHomeFragment && pages.get(0).isVisible());
    }

    @Test
    public void updateLocaleWithoutChoice() {
        // en-US in use and nothing chosen: the same locale, or its bare language, is refused and not kept
        assertFalse(LanguageUtil.updateLocale(RuntimeEnvironment.getApplication(), Locale.US));
        // The bare language counts as the one in use.
        assertFalse(LanguageUtil.updateLocale(RuntimeEnvironment.getApplication(), Locale.ENGLISH));
        // A refused call stores nothing, so no choice is read back.
        assertNull(LanguageUtil.getLocale(RuntimeEnvironment.getApplication()));
        // A locale different from the one in use is accepted and stored.
        assertTrue(LanguageUtil.updateLocale(RuntimeEnvironment.getApplication(), Locale.TRADITIONAL_CHINESE));
        assertEquals(Locale.TRADITIONAL_CHINESE, LanguageUtil.getLocale(RuntimeEnvironment.getApplication()));
        // Resources follow the stored choice at once, with no screen recreated.
        assertEquals("語言", RuntimeEnvironment.getApplication().getString(R.string.language));
    }

    @Test
    public void jsonHeaderIs24Bytes() {
        P2PMode mode = new P2PMode();
        mode.setMode(3);
        mode.setSize("0057");
        String json = JsonUtil.bean2String(mode);
        // Keeping size a four-character string fixes the header length: 1 + 6 + 1 + 1 + 1 + 6 + 1
        // + 6 + 1 = 24 bytes, whatever the size value is.
        assertEquals("{\"mode\":3,\"size\":\"0057\"}", json);
        assertEquals(24, json.getBytes(StandardCharsets.UTF_8).length);
        assertEquals("0057", JsonUtil.getBean(json, P2PMode.class).getSize());
        // Truncated JSON yields null rather than an exception.
        assertNull(JsonUtil.getBean("{\"mode\":3,\"size\":\"00", P2PMode.class));
    }

    @Test
    public void byteHexRoundTrip() {
        // An int counter covers all 256 values from -128 to 127; a byte counter could never pass
        // Byte.MAX_VALUE, and the loop would not end.
        for (int i = Byte.MIN_VALUE; i <= Byte.MAX_VALUE; i++) {
            String hex = ByteUtil.byteToHex((byte) i);
            // Negative bytes must give two characters too, not a sign-extended string.
            assertEquals(hex, 2, hex.length());
            assertEquals((byte) i, ByteUtil.hexToByte(hex));
        }
        // 126 is 0x7E, which shows the hex digits are upper case.
        assertEquals("7E", ByteUtil.byteToHex((byte) 126));
    }

    @Test
    public void regexAcceptsAndRefuses() {
        assertTrue(RegexUtil.isPhoneNum("13800138000"));
        // Refused cases: ten and twelve digits, a second digit of 2, a first digit of 2, a letter,
        // empty and null.
        for (String bad : new String[]{"1380013800", "138001380001", "12800138000", "23800138000", "1380013800a", "", null}) {
            assertFalse(bad, RegexUtil.isPhoneNum(bad));
        }
        assertTrue(RegexUtil.isQRCode("http://www.download.example/lamp"));
        assertTrue(RegexUtil.isQRCode("https://example.com/d?id=1"));
        // Refused cases: a bare word, a non-HTTP scheme, a scheme with no host, a space in the
        // host, empty and null.
        for (String bad : new String[]{"hello", "ftp://example.com", "http://", "http://a b", "", null}) {
            assertFalse(bad, RegexUtil.isQRCode(bad));
        }
    }
}

/*
 * Robolectric tests for the password login screen, PwdLoginView, placed as the whole content of a
 * bare Activity that Host starts. show builds the view from a list of login-type numbers and turns
 * each listener callback into a string in calls, so tests check behaviour by comparing that list,
 * the latest toast, the latest dialog or the next started intent. Views are found by walking the
 * view's own tree: by exact resource text, by their place beside a known sibling, or by the shape
 * of a row. setUp sets the agreement URLs in ConfigManager before any view is built, and tearDown
 * destroys every activity launched.
 */
package com.obterex.sdk.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.ExtUtils;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.view.login.PwdLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.ToolbarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Static because JUnit makes a new LoginTest for each test, so the count keeps rising: the
     * first setUp idles one day, the next two days, and so on.
     */
    private static int days;
    /**
     * Tests compare it as an ordered list, so the order of taps matters, and one test's two show
     * calls append to the same list.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private PwdLoginView view;

    @Before
    public void setUp() throws Exception {
        // The fast-click window outlives a test, and each test's clock starts anew.
        shadowOf(getMainLooper()).idleFor(Duration.ofDays(++days));
        // agreementLinksOpenTheirAddresses expects exactly these two URLs back, and
        // koreaNeedsAllThreeTicks calls init again after this with a different object.
        ConfigManager.getInstance().init(new JSONObject("{\"privacy_url\":\"https://example.com/privacy\",\"user_agreement_url\":\"https://example.com/user\"}"));
    }

    @After
    public void tearDown() {
        // This destroys both activities when a test calls show twice.
        Host.closeAll();
    }

    /**
     * Each call launches a new activity and replaces activity and view; earlier activities stay
     * open until tearDown. types goes to the view unchanged, and the tests pass null, an empty
     * list and lists of six or seven values.
     */
    private void show(List<Integer> types) {
        activity = Host.launch();
        view = new PwdLoginView(activity, types);
        view.setOnPwdLoginListener(new PwdLoginView.OnPwdLoginListener() {
            public void onNext(String userId, String pwd) {
                calls.add("next " + userId + " " + pwd);
            }

            public void toLogin(int type) {
                calls.add("login " + type);
            }

            public void onToolbarClosed() {
                calls.add("closed");
            }
        });
        activity.setContentView(view);
    }

    /**
     * The search starts at view rather than the activity's window, so it finds only views inside
     * the login screen, in tree order.
     */
    private <T extends View> List<T> all(Class<T> type) {
        return Host.views(view, type);
    }

    private TextView text(String name) {
        // Matches the full text against the string resource with that name. get() throws when
        // nothing matches, so a call such as the one in screenHasAllItsParts already fails when
        // the text is missing.
        return all(TextView.class).stream().filter(t -> t.getText().toString().equals(ExtUtils.resString(name))).findFirst().get();
    }

    /** The boxes sit first in their row, before their note. */
    private List<View> boxes() {
        return all(TextView.class).stream().filter(t -> t.getText().toString().startsWith("[") || t.getText().toString().startsWith("I have"))
                .map(t -> ((ViewGroup) t.getParent()).getChildAt(((ViewGroup) t.getParent()).indexOfChild(t) - 1)).collect(Collectors.toList());
    }

    private List<ImageView> iconsOf(int count) {
        // Takes the first LinearLayout that has exactly count children and starts with an
        // ImageView. The tests ask for six even when seven types are passed, so a seventh type
        // adds no icon to this row.
        LinearLayout row = all(LinearLayout.class).stream().filter(l -> l.getChildCount() == count && l.getChildAt(0) instanceof ImageView).findFirst().get();
        List<ImageView> icons = new ArrayList<>();
        for (int i = 0; i < count; i++) icons.add((ImageView) row.getChildAt(i));
        return icons;
    }

    /**
     * The first EditText is the account field, the second the password field, and the first
     * ButtonView is the login button.
     */
    private void login(String user, String pwd) {
        all(EditText.class).get(0).setText(user);
        all(EditText.class).get(1).setText(pwd);
        all(ButtonView.class).get(0).performClick();
    }

    @Test
    public void screenHasAllItsParts() {
        show(List.of(11, 101, 10, 102, 13, 16));
        assertEquals(1, all(ToolbarView.class).size());
        assertEquals(2, all(EditText.class).size());
        assertEquals("Account", all(EditText.class).get(0).getHint().toString());
        assertNotNull(text("fp_account_ui__forget"));
        assertEquals(1, all(ButtonView.class).size());
        // The parent row of the "or" text is visible when icon types are given; with null types
        // the last lines of loginNeedsTheTickAndIgnoresAFastSecondTap expect it INVISIBLE.
        assertEquals(View.VISIBLE, ((View) text("fp_account_ui__or").getParent()).getVisibility());
        // Counts only icons whose drawable is set, so one icon with no image would make this 5.
        assertEquals(6, iconsOf(6).stream().filter(i -> i.getDrawable() != null).count());
        // Without the is_korea setting there is a single box.
        assertEquals(1, boxes().size());
    }

    @Test
    public void loginNeedsTheTickAndIgnoresAFastSecondTap() {
        show(null);
        login("user", "pw");
        // An unticked login shows the toast and calls nothing.
        assertEquals(ExtUtils.resString("fp_account_ui__non_agreement_toast"), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        // Child 1 of the login button is its progress indicator, which stays hidden after the
        // rejected tap.
        View spinner = all(ButtonView.class).get(0).getChildAt(1);
        assertEquals(View.GONE, spinner.getVisibility());
        boxes().get(0).performClick();
        // The tick is recorded on the SDK-wide FPAccountSDK instance, not only on the view.
        assertTrue(FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree);
        login("user", "pw");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // This tap comes with no time passing, so it is dropped: calls still holds one entry.
        login("user", "pw");
        assertEquals(List.of("next user pw"), calls);
        view.stopButtonAnimation();
        assertEquals(View.GONE, spinner.getVisibility());
        // After one second of looper time a tap goes through again. The empty password still
        // reaches onNext, giving "next user " with a trailing space.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        login("user", "");
        assertEquals(List.of("next user pw", "next user "), calls);

        show(null);
        // A new view on a new activity reads the flag as false, though the tick above set it true.
        assertFalse(FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree);
        assertEquals(View.INVISIBLE, ((View) text("fp_account_ui__or").getParent()).getVisibility());
    }

    @Test
    public void eyeForgotAndClose() {
        show(List.of());
        EditText pwd = all(EditText.class).get(1);
        // The eye icon is the second child of the password field's parent.
        ImageView eye = (ImageView) ((ViewGroup) pwd.getParent()).getChildAt(1);
        eye.performClick();
        // The first tap switches from hidden to visible text, and the second switches back.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        assertNotNull(eye.getDrawable());

        text("fp_account_ui__forget").performClick();
        // Forgot-password opens an alert dialog whose message is the tips string.
        assertEquals(ExtUtils.resString("fp_account_ui__forget_tips"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ToolbarView toolbar = all(ToolbarView.class).get(0);
        ((ViewGroup) toolbar).getChildAt(1).performClick();
        // The toolbar's second child is its close control, and tapping it calls only
        // onToolbarClosed.
        assertEquals(List.of("closed"), calls);
    }

    @Test
    public void eachIconLogsInWithItsTypeWeChatOnlyWhenTicked() {
        show(List.of(11, 101, 10, 102, 13, 16, 99));
        for (ImageView icon : iconsOf(6)) icon.performClick();
        // Before the tick, the first icon (type 11) calls nothing, while the other five pass their
        // type in row order; 99 has no icon and so never appears.
        assertEquals(List.of("login 101", "login 10", "login 102", "login 13", "login 16"), calls);
        boxes().get(0).performClick();
        iconsOf(6).get(0).performClick();
        // After the tick the first icon logs in too, giving the sixth entry.
        assertEquals("login 11", calls.get(5));
    }

    @Test
    public void agreementLinksOpenTheirAddresses() {
        show(null);
        TextView note = text("fp_account_ui__user_agreement_note");
        Spanned spanned = (Spanned) note.getText();
        String[][] links = {{"Privacy Policy", "https://example.com/privacy"}, {"User Agreement", "https://example.com/user"}};
        for (String[] link : links) {
            int at = note.getText().toString().indexOf(link[0]);
            // Finds the span that covers the first character of the link text and clicks it; its
            // result must be a started intent carrying the configured URL.
            spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(note);
            assertEquals(link[1], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void koreaNeedsAllThreeTicks() throws Exception {
        // Replaces the URLs set in setUp with a config that has is_korea, before the view is
        // built.
        ConfigManager.getInstance().init(new JSONObject("{\"is_korea\":true}"));
        show(null);
        List<View> boxes = boxes();
        assertEquals(3, boxes.size());
        boxes.get(0).performClick();
        boxes.get(1).performClick();
        login("kr", "pw");
        // With two of the three boxes ticked, the login does not reach the listener.
        assertTrue(calls.isEmpty());
        boxes.get(2).performClick();
        // One second of looper time passes before the retry, as in
        // loginNeedsTheTickAndIgnoresAFastSecondTap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        login("kr", "pw");
        assertEquals(List.of("next kr pw"), calls);
        // getSpans(0, 100) counts only spans that overlap the first 100 characters, so a link that
        // starts later would not be counted.
        assertEquals(2, ((Spanned) text("fp_account_ui__user_agreement_all").getText()).getSpans(0, 100, ClickableSpan.class).length);
    }
}

/*
 * Tests the password and text-entry windows end to end under Robolectric. Each test starts
 * MainActivity, listens for the Auth plugin's "result" event through Page, then opens a window by
 * calling the plugin as the page would. The activity is built from the intent Android recorded.
 * Input is typed into views by id and submitted by click. Assertions read back the scripts the
 * WebView evaluated, so the JSON that reached the page proves a submit. The verdict goes back
 * through authResult, and a closed window must report a cancel only when nothing was submitted.
 */
package cn.garmevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AuthWindowsTest {

  private MainActivity app;
  private Page page;

  @Before
  public void startApp() {
    app = StartExample.startApp().get();
    page = new Page(app);
    // The listener is registered before any window opens, so result events reach the page as
    // evaluated scripts that Page.await can find.
    page.listen("result");
  }

  /** Opens a window through the plugin; Android then starts the activity the app asked for. */
  private <T extends Activity> ActivityController<T> open(Class<T> window, String method, String options) {
    page.call(method, options);
    // getNextStartedActivity takes the intent the plugin started, and the assertion fails if the
    // plugin opened the wrong window class.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(window.getName(), intent.getComponent().getClassName());
    // setup takes the activity through create, start and resume and makes it visible, so the views
    // are ready before typing.
    return Robolectric.buildActivity(window, intent).setup();
  }

  private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

  private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

  private static void changePassword(Activity pw, String old, String np, String np2) {
    type(pw, R.id.pwOld, old);
    type(pw, R.id.pwNew, np);
    type(pw, R.id.pwNew2, np2);
    pw.findViewById(R.id.pwSubmit).performClick();
  }

  @Test
  public void changePasswordIsSubmittedAndFollowsTheVerdict() {
    ActivityController<PasswordActivity> c = open(PasswordActivity.class, "openPassword", "{\"mode\":\"change\"}");
    PasswordActivity pw = c.get();
    assertEquals("修改密码", text(pw, R.id.pwTitle));
    changePassword(pw, "old-pass1", "New-pass1", "New-pass1");
    Page.await("\"result\":{\"scope\":\"password\",\"mode\":\"change\",\"oldPassword\":\"old-pass1\","
        + "\"newPassword\":\"New-pass1\"},\"cancelled\":false");
    // After a submit the button shows its busy label until the page sends a verdict.
    assertEquals("保存中…", text(pw, R.id.pwSubmit));

    // The message arrives padded with spaces; the error view must show it trimmed and visible, and
    // the button must be enabled again.
    page.call("authResult", "{\"success\":false,\"message\":\"  当前密码错误 \"}");
    assertEquals("当前密码错误", text(pw, R.id.pwError));
    assertEquals(View.VISIBLE, pw.findViewById(R.id.pwError).getVisibility());
    assertEquals("保存新密码", text(pw, R.id.pwSubmit));
    assertTrue(pw.findViewById(R.id.pwSubmit).isEnabled());
    assertFalse(pw.isFinishing());

    changePassword(pw, "old-pass1", "New-pass1", "New-pass1");
    page.call("authResult", "{\"success\":true}");
    // A success verdict finishes the window, and closing it afterwards must report no cancel,
    // because a submit was made.
    assertTrue(pw.isFinishing());
    closeAndCountCancels(c, 0);
  }

  @Test
  public void changeRulesAreCheckedInOrder() {
    PasswordActivity pw = open(PasswordActivity.class, "openPassword", "{}").get();
    assertEquals("○ 至少 8 位   ○ 含字母   ○ 含数字   ○ 含特殊符号", text(pw, R.id.pwRules));
    String weak = "新密码至少要 8 位，并同时包含字母、数字和特殊符号（不能有空格）";
    // Each row holds current, new, confirmation and the expected error. Every row breaks one rule
    // and passes the checks before it: a missing current password, a password shorter than 8
    // ("ab1!"), then no letter, no digit, no symbol, a space, reuse of the current password, and
    // finally a mismatched confirmation.
    String[][] cases = {
      {"", "abc1234!", "abc1234!", "请输入当前密码"},
      {"old", "ab1!", "ab1!", weak},
      {"old", "12345678!", "12345678!", weak},
      {"old", "abcdefgh!", "abcdefgh!", weak},
      {"old", "abcd1234", "abcd1234", weak},
      {"old", "abc 1234!", "abc 1234!", weak},
      {"abc1234!", "abc1234!", "abc1234!", "新密码不能和当前密码相同"},
      {"old", "abc1234!", "abc1234?", "两次输入的新密码不一致"},
    };
    for (String[] k : cases) {
      changePassword(pw, k[0], k[1], k[2]);
      // The new password is the assertion message, so a failure names its row.
      assertEquals(k[1], k[3], text(pw, R.id.pwError));
    }
    // Typing alone updates the rules line: "abcd1234" meets length, letter and digit but has no
    // symbol.
    type(pw, R.id.pwNew, "abcd1234");
    assertEquals("✓ 至少 8 位   ✓ 含字母   ✓ 含数字   ○ 含特殊符号", text(pw, R.id.pwRules));
    // None of the rejected attempts may reach the page.
    assertEquals(0, Page.count("\"scope\":\"password\""));
  }

  @Test
  public void deleteAccountNeedsPasswordThenSubmits() {
    PasswordActivity pw = open(PasswordActivity.class, "openPassword", "{\"mode\":\"delete\"}").get();
    assertEquals("注销账号", text(pw, R.id.pwTitle));
    // Delete mode hides the change form and uses its own password field, error view and button.
    assertEquals(View.GONE, pw.findViewById(R.id.changeForm).getVisibility());
    pw.findViewById(R.id.delSubmit).performClick();
    assertEquals("请输入密码", text(pw, R.id.delError));
    type(pw, R.id.delPw, "my pass");
    pw.findViewById(R.id.delSubmit).performClick();
    // The password is sent with its inner space kept.
    Page.await("\"result\":{\"scope\":\"password\",\"mode\":\"delete\",\"password\":\"my pass\"},\"cancelled\":false");
    assertEquals("删除中…", text(pw, R.id.delSubmit));
  }

  @Test
  public void textEntryShowsExtrasAndSubmitsUntrimmed() {
    // The blank title is replaced by a default. The preset value "abcdef" has 6 characters, more
    // than maxLength 4, so submitting it unedited fails on length first.
    ActivityController<TextEntryActivity> c = open(TextEntryActivity.class, "openTextEntry",
        "{\"title\":\" \",\"hint\":\"昵称\",\"value\":\"abcdef\",\"maxLength\":4,\"confirm\":\"保存\"}");
    TextEntryActivity te = c.get();
    assertEquals("请输入", text(te, R.id.teTitle));
    assertEquals("昵称", ((EditText) te.findViewById(R.id.teInput)).getHint().toString());
    assertEquals("保存", text(te, R.id.teSubmit));
    te.findViewById(R.id.teSubmit).performClick();
    assertEquals("最多 4 个字", text(te, R.id.teError));
    // Input that is only spaces counts as empty, yet the later value with content is sent with its
    // spaces kept.
    type(te, R.id.teInput, "   ");
    te.findViewById(R.id.teSubmit).performClick();
    assertEquals("内容不能为空", text(te, R.id.teError));
    type(te, R.id.teInput, " ab ");
    te.findViewById(R.id.teSubmit).performClick();
    Page.await("\"result\":{\"scope\":\"text\",\"value\":\" ab \"},\"cancelled\":false");
    assertTrue(te.isFinishing());
    closeAndCountCancels(c, 0);
  }

  /** Closes the window; the page has then been told of this many closings without a submit. */
  private static void closeAndCountCancels(ActivityController<?> c, int cancels) {
    // The full lifecycle is run to destroy so that any cancel sent on closing goes out; idling the
    // main looper then lets that event reach the WebView before the count.
    c.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    // The count covers every script recorded since startApp cleared the list, so it spans the
    // whole test.
    assertEquals(cancels, Page.count("\"cancelled\":true"));
  }

  @Test
  public void closingWithoutSubmitTellsThePageOnce() {
    ActivityController<TextEntryActivity> c = open(TextEntryActivity.class, "openTextEntry", "{}");
    // Opening with no options and closing at once must yield exactly one cancel.
    closeAndCountCancels(c, 1);
  }
}

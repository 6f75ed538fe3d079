/*
 * Tests the overlay text field that the Auth plugin lays over the WebView. show adds one container
 * as the WebView's only child, holding an EditText placed by the given box. Edits and commits come
 * back to the page as "change" and "done" events. The field goes away after done, after a touch
 * outside it, or after hide. Listeners are registered first and their callback ids kept, so each
 * kind of event can be picked out of the recorded scripts.
 */
package cn.garmevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayInputTest {

  /**
   * The field's margins and size must match these numbers.
   */
  private static final String BOX = "\"left\":10,\"top\":20,\"width\":200,\"height\":40";

  private WebView web;
  private Page page;
  private String changes, dones;

  @Before
  public void startApp() {
    MainActivity app = StartExample.startApp().get();
    web = app.getBridge().getWebView();
    page = new Page(app);
    // Event scripts carry the listener's callback id, so matching on the id tells change events
    // from done events.
    changes = "\"callbackId\":\"" + page.listen("change") + "\"";
    dones = "\"callbackId\":\"" + page.listen("done") + "\"";
  }

  private EditText field() {
    assertEquals(1, web.getChildCount());
    // The field sits inside the single container that is the WebView's only child.
    return (EditText) ((ViewGroup) web.getChildAt(0)).getChildAt(0);
  }

  private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  @Test
  public void fieldOverThePageReportsChangesAndDone() {
    page.call("show", "{\"text\":\"abc\"," + BOX + ",\"textSize\":32,\"textColor\":\"#112233\",\"maxLength\":8}");
    EditText et = field();
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) et.getLayoutParams();
    assertEquals(10, lp.leftMargin);
    assertEquals(20, lp.topMargin);
    assertEquals(200, lp.width);
    assertEquals(40, lp.height);
    assertEquals("abc", et.getText().toString());
    // The cursor starts at the end of the initial text, which is 3 for "abc".
    assertEquals(3, et.getSelectionEnd());
    // "#112233" parses to 0xFF112233, with full alpha.
    assertEquals(0xFF112233, et.getCurrentTextColor());
    page.call("isShowing", "{}");
    Page.await("\"data\":{\"value\":true}");

    et.append("d");
    assertTrue(Page.await(changes).contains("\"data\":{\"text\":\"abcd\"}"));
    et.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertTrue(Page.await(dones).contains("\"data\":{\"text\":\"abcd\"}"));
    // After idling, done must still have been sent once, and the field must be gone.
    idle();
    assertEquals(1, Page.count(dones));
    assertEquals(0, web.getChildCount());
  }

  @Test
  public void touchOutsideCommitsHideDropsAndShowReplaces() {
    page.call("show", "{\"text\":\"x\"," + BOX + "}");
    long now = SystemClock.uptimeMillis();
    // The point (300, 300) lies outside the box, which spans x 10 to 210 and y 20 to 60, so the
    // touch commits the text and sends done.
    web.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
    Page.await(dones);
    assertEquals(0, web.getChildCount());

    page.call("show", "{\"text\":\"y\"," + BOX + "}");
    // A second show replaces the first field, so one child remains and it holds "z".
    page.call("show", "{\"text\":\"z\"," + BOX + "}");
    assertEquals("z", field().getText().toString());
    page.call("hide", "{}");
    idle();
    assertEquals(0, web.getChildCount());
    // hide removes the field without a done event; the one counted is the earlier touch-outside
    // commit.
    assertEquals(1, Page.count(dones));
  }

  @Test
  public void zeroWidthShowsNothingAndMoveRepositions() {
    // A width of 0 adds no view at all.
    page.call("show", "{\"left\":10,\"top\":20,\"width\":0,\"height\":40}");
    assertEquals(0, web.getChildCount());

    page.call("show", "{" + BOX + "}");
    page.call("move", "{\"left\":5,\"top\":6,\"width\":100,\"height\":30}");
    // The looper is idled so the repositioning is applied before the layout params are read.
    idle();
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) field().getLayoutParams();
    assertEquals(5, lp.leftMargin);
    assertEquals(6, lp.topMargin);
    assertEquals(100, lp.width);
    assertEquals(30, lp.height);
  }
}

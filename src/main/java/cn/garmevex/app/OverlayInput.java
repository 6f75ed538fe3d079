/*
 * Shows one native single-line EditText over a host view at pixel coordinates given by the caller,
 * inside a transparent full-size layer, and reports edits and the final text through JSBridge.
 * State is static, so at most one overlay exists; showUi removes any earlier one first. show
 * builds it on the UI thread, move repositions the field, and finish, reached from the IME action,
 * a touch outside the field or the caller, reads the text, removes the overlay through hide and
 * then calls onDone once. The activity is held weakly so the static field does not keep it alive.
 */
package cn.garmevex.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public final class OverlayInput {

  /**
   * onChange fires on each edit while the overlay is open; onDone fires once per overlay from
   * finish.
   */
  public interface JSBridge {
    void onChange(String text);
    void onDone(String text);
  }

  private static WeakReference<Activity> actRef;
  /**
   * The full-size layer; removing it also removes the field inside it.
   */
  private static FrameLayout scrim;
  private static EditText edit;
  private static JSBridge bridgeRef;
  /**
   * Set by finish so a second finish and the text change during closing are ignored; showUi clears
   * it.
   */
  private static boolean closing;

  private OverlayInput() {}

  public static void show(
    Activity act,
    ViewGroup host,
    String initText,
    int leftPx,
    int topPx,
    int widthPx,
    int heightPx,
    float textSizePx,
    int textColor,
    int padLeftPx,
    int maxLength,
    boolean gravityCenter,
    boolean showBordered,
    JSBridge bridge,
    Runnable onFinished
  ) {
    // Rejected input shows nothing, yet onFinished still runs, here on the calling thread.
    if (act == null || host == null || widthPx <= 0 || heightPx <= 0) {
      if (onFinished != null) onFinished.run();
      return;
    }
    // On the UI thread onFinished runs after showUi even when it threw, in which case any partly
    // added overlay is removed.
    act.runOnUiThread(() -> {
      try {
        showUi(act, host, initText, leftPx, topPx, widthPx, heightPx,
               textSizePx, textColor, padLeftPx, maxLength, gravityCenter, showBordered, bridge);
      } catch (Throwable t) { safeRemove(); }
      if (onFinished != null) onFinished.run();
    });
  }

  private static void showUi(
    Activity act, ViewGroup host, String initText,
    int leftPx, int topPx, int widthPx, int heightPx,
    float textSizePx, int textColor, int padLeftPx, int maxLength,
    boolean gravityCenter, boolean showBordered, JSBridge bridge
  ) {
    // Removes an earlier overlay without calling its onDone.
    safeRemove();

    actRef = new WeakReference<>(act);
    closing = false;
    bridgeRef = bridge;

    EditText et = new EditText(act);
    if (showBordered) {
      GradientDrawable bd = new GradientDrawable();
      bd.setColor(0x00000000);
      bd.setStroke(1, 0xFF22C55E);
      et.setBackground(bd);
    } else {
      et.setBackground(new ColorDrawable(0x00000000));
    }
    et.setSingleLine(true);
    // Centered or start-aligned horizontally, always centered vertically.
    et.setGravity((gravityCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
    if (textSizePx > 0) et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    et.setTextColor(textColor);
    et.setPadding(padLeftPx, 0, padLeftPx, 0);
    et.setIncludeFontPadding(false);

    et.setFocusable(true);
    et.setFocusableInTouchMode(true);
    et.setInputType(InputType.TYPE_CLASS_TEXT);
    int opts = EditorInfo.IME_ACTION_DONE;
    // No extract UI keeps editing in this field instead of a full-screen IME editor.
    opts |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    et.setImeOptions(opts);
    if (maxLength > 0) {
      et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
    et.setText(initText != null ? initText : "");
    // Puts the cursor at the end; for "abc" the selection is 3.
    try { et.setSelection(et.getText().length()); } catch (Throwable ignored) {}

    FrameLayout.LayoutParams lp =
      new FrameLayout.LayoutParams(widthPx, heightPx);
    lp.leftMargin = leftPx;
    lp.topMargin = topPx;
    // Margins are offsets from the layer's top-left corner, since gravity is top-start.
    lp.gravity = Gravity.TOP | Gravity.START;

    // Transparent full-screen layer: touching outside the field commits the input
    FrameLayout layer = new FrameLayout(act);
    layer.setBackgroundColor(0x00000000);
    layer.setClickable(true);
    layer.setFocusable(false);
    // The field can take focus even though the layer itself cannot.
    layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    layer.addView(et, lp);
    // Touches the field does not consume reach the layer; the first ACTION_DOWN commits, and
    // returning true swallows the gesture so views beneath get nothing.
    layer.setOnTouchListener((v, ev) -> {
      if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
        finish();
      }
      return true;
    });

    // The layer fills the host from its origin.
    host.addView(layer, new AbsoluteLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT,
      0, 0
    ));

    // Before the host's first layout its size is 0, so the measured size is used instead.
    int hostW = host.getWidth() > 0 ? host.getWidth() : host.getMeasuredWidth();
    int hostH = host.getHeight() > 0 ? host.getHeight() : host.getMeasuredHeight();
    if (hostW > 0 && hostH > 0) {
      // Lay out immediately so the overlay is usable before the next layout pass
      layer.measure(View.MeasureSpec.makeMeasureSpec(hostW, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(hostH, View.MeasureSpec.EXACTLY));
      layer.layout(host.getPaddingLeft(), host.getPaddingTop(),
                   host.getPaddingLeft() + hostW, host.getPaddingTop() + hostH);
    }

    // Stored only once attached, so the guards below see the live overlay.
    scrim = layer;
    edit = et;

    et.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
      @Override public void afterTextChanged(Editable s) {
        // Uses the bridge passed to this call, so a later overlay's bridge never gets this field's
        // changes.
        if (closing || bridge == null) return;
        bridge.onChange(s == null ? "" : s.toString());
      }
    });

    // Any editor action or Enter commits, not only DONE.
    et.setOnEditorActionListener((v, actionId, event) -> {
      finish();
      return true;
    });
    et.requestFocus();

    // Two tries at showing the keyboard; each is skipped if the overlay was replaced or removed
    // meanwhile.
    et.postDelayed(() -> {
      if (edit == et) showKeyboard(act, et);
    }, 90);
    et.postDelayed(() -> {
      if (edit == et) showKeyboard(act, et);
    }, 320);
  }

  private static void showKeyboard(Activity act, EditText et) {
    try {
      if (!et.isFocused()) et.requestFocus();
      InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
      }
    } catch (Throwable ignored) {}
  }

  /**
   * Off the UI thread the move is posted through the activity; with the activity gone it runs
   * directly.
   */
  public static void move(int leftPx, int topPx, int widthPx, int heightPx) {
    EditText et = edit;
    if (et == null) return;
    WeakReference<Activity> actR = actRef;
    Activity a = actR == null ? null : actR.get();
    Runnable mv = () -> {
      // Ignored if another overlay replaced this one or the field is detached.
      if (edit != et || et.getParent() == null) return;
      ViewGroup.LayoutParams lp0 = et.getLayoutParams();
      if (!(lp0 instanceof FrameLayout.LayoutParams)) return;
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lp0;
      lp.leftMargin = leftPx;
      lp.topMargin = topPx;
      lp.width = widthPx;
      lp.height = heightPx;
      et.setLayoutParams(lp);
    };
    if (a != null) a.runOnUiThread(mv); else mv.run();
  }

  public static void finish() {
    EditText et = edit;
    if (et == null || closing) return;
    closing = true;
    // Text and bridge are read before hide clears state; when hide is posted from another thread,
    // onDone may run before removal.
    String text = et.getText() == null ? "" : et.getText().toString();
    JSBridge br = bridgeRef;
    hide();
    if (br != null) br.onDone(text);
  }

  /**
   * Hides the keyboard and removes the overlay without setting closing or calling onDone.
   */
  public static void hide() {
    EditText et = edit;
    WeakReference<Activity> ref = actRef;
    Activity a = ref == null ? null : ref.get();
    Runnable remove = () -> {
      if (et != null) {
        try {
          InputMethodManager imm =
            (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm != null) imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        } catch (Throwable ignored) {}
      }
      safeRemove();
    };
    if (a != null) a.runOnUiThread(remove); else remove.run();
  }

  /**
   * Statics are cleared first, so edit == et checks in pending tasks fail even if removal throws.
   */
  private static void safeRemove() {
    FrameLayout s = scrim;
    EditText et = edit;
    scrim = null;
    edit = null;
    try {
      if (s != null) {
        ViewGroup p = (ViewGroup) s.getParent();
        if (p != null) p.removeView(s);
      } else if (et != null) {
        ViewGroup p = (ViewGroup) et.getParent();
        if (p != null) p.removeView(et);
      }
    } catch (Throwable ignored) {}
  }

  /**
   * True only once the layer has been laid out with a nonzero size, so it is false right after
   * show if the host has no size yet.
   */
  public static boolean isShowing() {
    FrameLayout s = scrim;
    return edit != null && s != null && s.getWidth() > 0 && s.getHeight() > 0;
  }
}

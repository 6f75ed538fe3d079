/*
 * Shows a bottom-sheet text input page configured by intent extras (title, hint, preset value,
 * length limit, confirm label) and sends the entered text to the main WebView as a JSObject
 * through the static Bridge. doSubmit sends the value and finishes the page at once without
 * waiting for a reply. It sets busy before finishing, so onDestroy skips the cancellation. Closing
 * any other way while a bridge is set sends a null result with cancelled true. The WebView can
 * also close the page through current() and onAuthResult, which ignores failures.
 */
package cn.garmevex.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.getcapacitor.JSObject;

/**
 * 独立窗口文本输入页。
 *  - 自建 Window，以底部抽屉形式展示，输入交给系统 IME；
 *  - 结果用单例 current() + onAuthResult 回传，提交经 Bridge 交给主 WebView。
 */
public class TextEntryActivity extends Activity {

    /** 反向桥：本页 → 主 WebView（输入结果 / 主动取消）。 */
    public interface Bridge {
        /**
         * In this class result is null only for the cancelled call sent from onDestroy.
         */
        void submit(JSObject result, boolean cancelled);
    }

    private static Bridge bridge;
    /**
     * Cleared in onDestroy only while it still refers to this instance, so an older page cannot
     * unset a newer one.
     */
    private static TextEntryActivity current;

    public static void setBridge(Bridge b) { bridge = b; }

    /** 供主 WebView 取当前实例回传结果。 */
    public static TextEntryActivity current() { return current; }

    private EditText input;
    private TextView error;
    /**
     * A value of zero or less means no limit. It is read from the "maxLength" extra, which
     * defaults to 0.
     */
    private int maxLength = 0;
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(R.layout.activity_text_entry);

        applySheetWindow();

        TextView title = findViewById(R.id.teTitle);
        error = findViewById(R.id.teError);
        input = findViewById(R.id.teInput);
        TextView submit = findViewById(R.id.teSubmit);

        String t = getIntent().getStringExtra("title");
        // A missing or blank title extra falls back to a generic prompt.
        title.setText((t == null || t.trim().isEmpty()) ? "请输入" : t);

        String hint = getIntent().getStringExtra("hint");
        if (hint != null && !hint.trim().isEmpty()) input.setHint(hint);

        String preset = getIntent().getStringExtra("value");
        if (preset != null) input.setText(preset);

        maxLength = getIntent().getIntExtra("maxLength", 0);
        // The filter limits only later edits. Because it is installed after the preset text, a
        // longer preset stays in the field and is caught by the length check in doSubmit.
        if (maxLength > 0) input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        String conf = getIntent().getStringExtra("confirm");
        if (conf != null && !conf.trim().isEmpty()) submit.setText(conf);

        findViewById(R.id.teBack).setOnClickListener(v -> finish());
        submit.setOnClickListener(v -> doSubmit());

        // Any editor action, such as the keyboard's done key, submits; returning true consumes the
        // event.
        input.setOnEditorActionListener((v, a, e) -> { doSubmit(); return true; });

        // 进入即聚焦、光标移到末尾并弹键盘。
        input.postDelayed(() -> {
            input.requestFocus();
            Editable ed = input.getText();
            // Places the cursor after any preset text; a null Editable gives position 0.
            input.setSelection(ed == null ? 0 : ed.length());
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception ignore) {}
        }, 180);
    }

    /**
     * 全透明 + 底部抽屉 + 键盘上跟。
     */
    private void applySheetWindow() {
        try {
            Window w = getWindow();
            if (w == null) return;
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dims whatever is behind the transparent sheet, with dimAmount 0.28 setting how dark
            // the dimming is.
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.dimAmount = 0.28f;
            w.setAttributes(lp);
            // ADJUST_RESIZE shrinks the window so the sheet rides above the keyboard, and
            // ALWAYS_VISIBLE asks for the keyboard when the window gains focus.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception ignore) {}
    }

    private void doSubmit() {
        if (busy) return;
        String v = input.getText() == null ? "" : input.getText().toString();
        // Whitespace-only input counts as empty, but the value that is sent is not trimmed.
        if (v.trim().isEmpty()) {
            show(error, "内容不能为空");
            input.requestFocus();
            return;
        }
        // For example, with maxLength 10 and an untouched 12-character preset, this shows the
        // limit message with 10.
        if (maxLength > 0 && v.length() > maxLength) {
            show(error, "最多 " + maxLength + " 个字");
            input.requestFocus();
            return;
        }
        // Checked before busy is set, so the page stays usable after this message.
        if (bridge == null) {
            show(error, "当前环境不支持，请更新应用");
            return;
        }
        // Set before finish so that onDestroy treats this as a completed submit and sends no
        // cancellation.
        busy = true;
        JSObject r = new JSObject();
        r.put("scope", "text");
        r.put("value", v);
        bridge.submit(r, false);
        finish();
    }

    /** 提交结果回调；success=true 即关闭本页。 */
    public void onAuthResult(boolean success, String message) {
        // Failures are ignored. After a normal submit, the page is already finishing by the time
        // this runs.
        runOnUiThread(() -> { if (success) finish(); });
    }

    private void show(TextView t, String m) { t.setText(m); t.setVisibility(View.VISIBLE); }

    @Override
    public void onBackPressed() {
        if (busy) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) current = null;
        // 非成功路径兜底：告诉主 WebView 窗口关闭，避免 JS 端悬挂。
        if (!busy && bridge != null) bridge.submit(null, true);
    }
}

/*
 * Shows a standalone page that either changes the account password or deletes the account, chosen
 * once from the intent's "mode" extra, and hands the entered passwords to the main WebView as a
 * JSObject through the static Bridge. Input is checked locally first, then the submit button is
 * locked through the busy flag until the WebView calls onAuthResult on the instance it gets from
 * current(). A success closes the page, while a failure unlocks the button and shows the message.
 * setBridge must be called before a submit, otherwise dispatch reports the environment as
 * unsupported. When the page is destroyed while not busy, a cancelled call with a null result is
 * sent so the WebView side is not left waiting.
 */
package cn.garmevex.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.JSObject;

/**
 * 独立窗口密码页（修改密码 / 注销账号）。
 *
 * 结果用单例 current() + onAuthResult 回传，提交经 Bridge 交给主 WebView。
 *
 * 模式（intent extra "mode"）：
 *  - change：修改密码，本地先校验规则再提交；
 *  - delete：注销账号（二次确认密码，高危操作）。
 */
public class PasswordActivity extends Activity {

    /** 反向桥：本页 → 主 WebView（结果）。 */
    public interface Bridge {
        /**
         * In this class result is null only for the cancelled call sent from onDestroy.
         */
        void submit(JSObject result, boolean cancelled);
    }

    private static Bridge bridge;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
     * older page being torn down cannot unset a newer one that already replaced it.
     */
    private static PasswordActivity current;

    public static void setBridge(Bridge b) { bridge = b; }

    /** 供主 WebView 取当前实例回传结果。 */
    public static PasswordActivity current() { return current; }

    private String mode = "change"; // change | delete
    /**
     * True from a valid submit until a failed onAuthResult or a missing bridge resets it. While it
     * is true, submits and the back key are ignored and onDestroy sends no cancellation.
     */
    private boolean busy = false;

    private LinearLayout changeForm, deleteForm;
    private TextView title, pwRules, pwError, delError, pwSubmit, delSubmit;
    private EditText pwOld, pwNew, pwNew2, delPw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(R.layout.activity_password);

        applyStatusBar();

        // Any extra other than exactly "delete", including a missing one, falls back to change.
        mode = "delete".equals(getIntent().getStringExtra("mode")) ? "delete" : "change";

        changeForm = findViewById(R.id.changeForm);
        deleteForm = findViewById(R.id.deleteForm);
        title = findViewById(R.id.pwTitle);
        pwRules = findViewById(R.id.pwRules);
        pwError = findViewById(R.id.pwError);
        delError = findViewById(R.id.delError);
        pwSubmit = findViewById(R.id.pwSubmit);
        delSubmit = findViewById(R.id.delSubmit);
        pwOld = findViewById(R.id.pwOld);
        pwNew = findViewById(R.id.pwNew);
        pwNew2 = findViewById(R.id.pwNew2);
        delPw = findViewById(R.id.delPw);

        findViewById(R.id.pwBack).setOnClickListener(v -> finish());
        pwSubmit.setOnClickListener(v -> doChange());
        delSubmit.setOnClickListener(v -> doDelete());

        // Any editor action on the last field of each form submits the same way as its button
        // does; returning true consumes the event.
        pwNew2.setOnEditorActionListener((v, a, e) -> { doChange(); return true; });
        delPw.setOnEditorActionListener((v, a, e) -> { doDelete(); return true; });

        // Repaints the rule checklist on every edit of the new password, so the ticks update while
        // typing.
        pwNew.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                paintRules(s == null ? "" : s.toString());
            }
        });

        paintMode();
    }

    private void applyStatusBar() {
        Window w = getWindow();
        w.setStatusBarColor(Color.parseColor("#F7F8FA"));
        // The light status bar flag turns the status bar icons dark so they stay visible on the
        // light bar color.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void paintMode() {
        boolean del = "delete".equals(mode);
        title.setText(del ? "注销账号" : "修改密码");
        changeForm.setVisibility(del ? View.GONE : View.VISIBLE);
        deleteForm.setVisibility(del ? View.VISIBLE : View.GONE);
        // Starts the checklist with every rule unmet, to match the empty field.
        if (!del) paintRules("");
        final EditText focus = del ? delPw : pwOld;
        // Focus and the soft keyboard are requested 180 ms later from the view's queue rather than
        // directly during onCreate. Any exception from the input method service is swallowed.
        focus.postDelayed(() -> {
            focus.requestFocus();
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception ignore) {}
        }, 180);
    }

    // —— 密码强度规则：≥8 位，且含字母/数字/特殊字符，无空格 ——
    private static boolean okLen(String s) { return s.length() >= 8; }
    private static boolean okLetter(String s) { return s.matches(".*[A-Za-z].*"); }
    private static boolean okDigit(String s) { return s.matches(".*[0-9].*"); }
    /**
     * An empty string fails here as well. This rule is enforced by doChange but does not appear in
     * the checklist.
     */
    private static boolean okNoSpace(String s) { return s.length() > 0 && !s.matches(".*\\s.*"); }
    private static boolean okSymbol(String s) {
        // 「含特殊字符」= 包含任意可见 ASCII 中的非字母数字字符（如 ! @ # 等）
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Accepts codes above space and below DEL that are neither letters nor digits.
            // "abc1234!" passes on '!', while "abc12345" returns false.
            if (c > 0x20 && c < 0x7F && !Character.isLetterOrDigit(c)) return true;
        }
        return false;
    }

    private void paintRules(String pw) {
        StringBuilder sb = new StringBuilder();
        // Each of the four rules shows a tick when met and a circle when not. For "abc1", only the
        // letter and digit rules get ticks.
        sb.append(okLen(pw) ? "✓" : "○").append(" 至少 8 位   ");
        sb.append(okLetter(pw) ? "✓" : "○").append(" 含字母   ");
        sb.append(okDigit(pw) ? "✓" : "○").append(" 含数字   ");
        sb.append(okSymbol(pw) ? "✓" : "○").append(" 含特殊符号");
        pwRules.setText(sb.toString());
    }

    private void doChange() {
        if (busy) return;
        String oldPw = pwOld.getText().toString();
        String np = pwNew.getText().toString();
        String np2 = pwNew2.getText().toString();
        // Checks run in order and stop at the first failure, moving focus to the field at fault.
        // The old password only has to be non-empty.
        if (oldPw.isEmpty()) { show(pwError, "请输入当前密码"); pwOld.requestFocus(); return; }
        if (!(okLen(np) && okLetter(np) && okDigit(np) && okSymbol(np) && okNoSpace(np))) {
            show(pwError, "新密码至少要 8 位，并同时包含字母、数字和特殊符号（不能有空格）");
            pwNew.requestFocus();
            return;
        }
        // This runs after the strength check, so a new password that is both identical to the old
        // one and weak reports the strength message.
        if (np.equals(oldPw)) { show(pwError, "新密码不能和当前密码相同"); pwNew.requestFocus(); return; }
        if (!np.equals(np2)) { show(pwError, "两次输入的新密码不一致"); pwNew2.requestFocus(); return; }
        hide(pwError);
        // Locks the button before dispatch so a second tap or editor action cannot send a
        // duplicate request.
        setBusy(true, pwSubmit, "保存中…");
        JSObject r = new JSObject();
        r.put("scope", "password"); r.put("mode", "change");
        r.put("oldPassword", oldPw); r.put("newPassword", np);
        dispatch(r);
    }

    private void doDelete() {
        if (busy) return;
        String p = delPw.getText().toString();
        if (p.isEmpty()) { show(delError, "请输入密码"); delPw.requestFocus(); return; }
        hide(delError);
        setBusy(true, delSubmit, "删除中…");
        JSObject r = new JSObject();
        r.put("scope", "password"); r.put("mode", "delete");
        r.put("password", p);
        dispatch(r);
    }

    private void dispatch(JSObject r) {
        if (bridge == null) {
            // Undoes the lock taken by the caller, because no onAuthResult can arrive without a
            // bridge.
            setBusy(false, "delete".equals(mode) ? delSubmit : pwSubmit, null);
            show("delete".equals(mode) ? delError : pwError, "当前环境不支持，请更新应用");
            return;
        }
        // The page stays open and busy until onAuthResult is called.
        bridge.submit(r, false);
    }

    /** 提交结果回调。success=true 时关闭本页，否则恢复按钮并显示错误。 */
    public void onAuthResult(boolean success, String message) {
        // Posted to the UI thread so the WebView side can call this from any thread.
        runOnUiThread(() -> {
            if (success) {
                // busy is still true here, so onDestroy sends no cancellation after a success.
                finish();
                return;
            }
            boolean del = "delete".equals(mode);
            setBusy(false, del ? delSubmit : pwSubmit, null);
            // A null or blank message is replaced by a generic retry text; any other message is
            // shown trimmed.
            String msg = (message == null || message.trim().isEmpty()) ? "操作失败，请重试" : message.trim();
            show(del ? delError : pwError, msg);
        });
    }

    private void setBusy(boolean b, TextView btn, String busyText) {
        busy = b;
        // The flag is updated even when no button is given.
        if (btn == null) return;
        btn.setAlpha(b ? 0.6f : 1f);
        btn.setEnabled(!b);
        if (busyText != null) {
            btn.setText(busyText);
        } else {
            // When restoring, the idle label is picked by which button this is, so each submit
            // button gets its own label back.
            if (btn == delSubmit) btn.setText("永久删除");
            else btn.setText("保存新密码");
        }
    }

    private void show(TextView t, String m) { t.setText(m); t.setVisibility(View.VISIBLE); }
    private void hide(TextView t) { t.setVisibility(View.GONE); }

    @Override
    public void onBackPressed() {
        // The back key is ignored while a request is pending.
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

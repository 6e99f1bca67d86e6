/*
 * Shows a redemption-code dialog on the activity's UI thread and drives a fresh RedemptionClient
 * through a RedemptionDialogController. Input is checked locally first, and a valid code disables
 * the controls while the request runs. On success a toast is shown and the dialog closes; on
 * failure the controls are re-enabled and a message chosen from the error is shown. Text follows
 * the default locale, switching to Chinese when its language starts with zh. Dismissing the dialog
 * detaches the controller so late results are ignored.
 */
package com.garvivik.redemption;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;
import java.util.Objects;

public final class RedemptionDialog {
    private RedemptionDialog() {}

    public static void show(Activity activity, RedemptionConfig config,
                            RedemptionApplier applier,
                            GameThreadDispatcher gameDispatcher) {
        Objects.requireNonNull(config, "config");
        Objects.requireNonNull(applier, "applier");
        Objects.requireNonNull(gameDispatcher, "gameDispatcher");
        // Returns silently for a null, finishing or destroyed activity. The check is repeated on
        // the UI thread because the activity can finish before the posted task runs.
        if (!isUsable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (isUsable(activity)) showOnUiThread(activity, config, applier, gameDispatcher);
        });
    }

    private static void showOnUiThread(Activity activity, RedemptionConfig config,
                                       RedemptionApplier applier,
                                       GameThreadDispatcher gameDispatcher) {
        boolean chinese = Locale.getDefault().getLanguage().startsWith("zh");
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        // The keyboard flags, AllCaps filter and LengthFilter keep typed text close to the
        // accepted form, but the click handler still validates it.
        input.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setFilters(new InputFilter[] {
            new InputFilter.AllCaps(),
            new InputFilter.LengthFilter(config.getMaximumCodeLength())
        });

        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(chinese ? "兑换码" : "Redeem code")
            .setMessage(chinese ? "请输入兑换码" : "Enter your redemption code")
            .setView(input)
            .setPositiveButton(chinese ? "兑换" : "Redeem", null)
            .setNegativeButton(chinese ? "取消" : "Cancel", null)
            .create();
        // Each shown dialog builds its own client, so its one-request-at-a-time limit covers only
        // this dialog.
        RedemptionClient client = RedemptionClient.create(activity, config, applier,
            gameDispatcher);
        RedemptionDialogController controller = new RedemptionDialogController(client,
            new RedemptionDialogController.Listener() {
                @Override
                public void onSubmissionStarted() {
                    // Locks the input, both buttons and cancelling while a request is pending.
                    input.setEnabled(false);
                    dialog.setCancelable(false);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                    dialog.setMessage(chinese ? "正在兑换，请稍候…"
                        : "Redeeming, please wait...");
                }

                @Override
                public void onSubmissionCompleted(RedemptionResult result) {
                    // The result arrives later on the main thread; if the activity has ended or
                    // the dialog was closed, nothing is touched.
                    if (!isUsable(activity) || !dialog.isShowing()) return;
                    // A null result falls through to the failure branch, which messageFor treats
                    // as INTERNAL_ERROR.
                    if (result != null && result.isSuccess()) {
                        Toast.makeText(activity,
                            chinese ? "兑换成功" : "Redemption successful.",
                            Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        return;
                    }
                    // Restores exactly the controls and message that onSubmissionStarted changed,
                    // so the user can retry.
                    input.setEnabled(true);
                    dialog.setCancelable(true);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                    dialog.setMessage(chinese ? "请输入兑换码"
                        : "Enter your redemption code");
                    Toast.makeText(activity, messageFor(result, chinese),
                        Toast.LENGTH_LONG).show();
                }
            });
        // Any dismissal, whether by success, Cancel or otherwise, detaches the controller.
        dialog.setOnDismissListener(ignored -> controller.detach());
        // The button is fetched inside the show listener because it exists only once the dialog is
        // shown. Setting its click listener here replaces the default handling, so the dialog
        // stays open after a click.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            v -> {
                String code = RedemptionClient.normalizeCode(input.getText().toString(),
                    config.getMaximumCodeLength());
                // Bad input shows an inline error and sends nothing; for example, 'AB CD' fails
                // because of the space.
                if (code.isEmpty()) {
                    input.setError(chinese
                        ? "仅允许字母、数字及 . _ : -，最多 "
                            + config.getMaximumCodeLength() + " 个字符"
                        : "Use letters, numbers, . _ : -, up to "
                            + config.getMaximumCodeLength() + " characters.");
                    return;
                }
                // A false return means the controller is detached or already submitting.
                if (!controller.submit(code)) {
                    Toast.makeText(activity,
                        chinese ? "兑换请求正在处理中" : "A redemption is already in progress.",
                        Toast.LENGTH_SHORT).show();
                }
            }));
        dialog.show();
    }

    /**
     * Maps errors to user text. UNSUPPORTED_REWARD and AMOUNT_OVERFLOW share one message, and the
     * remaining errors, such as SERVER_ERROR or BUSY, get the generic retry text.
     */
    private static String messageFor(RedemptionResult result, boolean chinese) {
        RedemptionError error = result == null
            ? RedemptionError.INTERNAL_ERROR : result.getError();
        if (error == RedemptionError.INVALID_OR_EXHAUSTED) {
            return chinese ? "兑换码无效、已过期或已领完" : "Invalid, expired, or exhausted code.";
        }
        if (error == RedemptionError.ALREADY_REDEEMED) {
            return chinese ? "此兑换码已经使用过" : "This code has already been redeemed.";
        }
        if (error == RedemptionError.NETWORK_ERROR) {
            return chinese ? "网络异常，请稍后重试" : "Network error. Please try again.";
        }
        if (error == RedemptionError.HISTORY_FULL) {
            return chinese ? "本地兑换记录已满" : "Local redemption history is full.";
        }
        if (error == RedemptionError.SAVE_FAILED) {
            return chinese ? "保存失败，本次未发放奖励"
                : "Save failed; no reward was granted.";
        }
        if (error == RedemptionError.UNSUPPORTED_REWARD
                || error == RedemptionError.AMOUNT_OVERFLOW) {
            return chinese ? "此奖励不受支持" : "This reward is not supported.";
        }
        return chinese ? "兑换失败，请稍后重试" : "Redemption failed. Please try again.";
    }

    /**
     * Used both before posting work and when results arrive.
     */
    private static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}

/*
 * Click handler for a two-button confirm dialog. The which value set at construction selects
 * onConfirm for 0 and onCancel for any other value, and the dialog is dismissed either way.
 */
package app.auth;

import android.app.Dialog;
import android.view.View;

import app.interfaces.ConfirmCallback;

    public final class ConfirmClickListener implements View.OnClickListener {
        public final int which;
        public final ConfirmCallback callBack;
        public final Dialog dialog;

        public ConfirmClickListener(ConfirmCallback callBack, Dialog dialog, int which) {
            this.which = which;
            this.callBack = callBack;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            switch (this.which) {
                case 0:
                    // The callback runs before dismiss, so it still sees the dialog open.
                    this.callBack.onConfirm();
                    this.dialog.dismiss();
                    return;
                default:
                    this.callBack.onCancel();
                    this.dialog.dismiss();
                    return;
            }
        }
    }

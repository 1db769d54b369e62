/*
 * Click handler that closes the given dialog. which picks a branch, but every value, listed or
 * not, ends in the same dismiss call, so any index passed to the constructor behaves the same.
 */
package app.auth;

import android.app.Dialog;
import android.view.View;

    public final class DialogDismissListener implements View.OnClickListener {
        public final int which;
        public final Dialog dialog;

        public DialogDismissListener(Dialog dialog, int which) {
            this.which = which;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            switch (this.which) {
                case 0:
                    this.dialog.dismiss();
                    return;
                case 1:
                    this.dialog.dismiss();
                    return;
                default:
                    this.dialog.dismiss();
                    return;
            }
        }
    }

/*
 * Click handler that closes the given dialog. which is switched over cases 0 to 4 plus a default,
 * and each of them calls dismiss, so every index, including negative or larger values, gives the
 * same result.
 */
package app.auth;

import android.app.Dialog;
import android.view.View;

    public final class MultiCaseDismissListener implements View.OnClickListener {
        public final int which;
        public final Dialog dialog;

        public MultiCaseDismissListener(Dialog dialog, int which) {
            this.which = which;
            this.dialog = dialog;
        }

        /**
         * No view data is read, and the clicked view is ignored.
         */
        @Override
        public final void onClick(View view) {
            switch (this.which) {
                case 0:
                    this.dialog.dismiss();
                    return;
                case 1:
                    this.dialog.dismiss();
                    return;
                case 2:
                    this.dialog.dismiss();
                    return;
                case 3:
                    this.dialog.dismiss();
                    return;
                case 4:
                    this.dialog.dismiss();
                    return;
                default:
                    this.dialog.dismiss();
                    return;
            }
        }
    }

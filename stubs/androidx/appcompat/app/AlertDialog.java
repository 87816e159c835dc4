package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Replacement for appcompat's AlertDialog (not served): the framework's own AlertDialog, with
 * the builder calls that the code makes.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new AlertDialog(context);
        }

        public Builder setMessage(CharSequence message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /**
         * Returns the one dialog built in the constructor each call; appcompat's create builds a
         * new dialog each time.
         */
        public AlertDialog create() {
            return mDialog;
        }
    }
}

// Stand-in for the Android support library's AlertDialog: a framework android.app.AlertDialog,
// which does the work, and a Builder for the members the app calls.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * This Builder keeps only a title, a message, one positive button and a cancel listener, and it
 * has no create(), so show() is the only way to get a dialog. The library's Builder also offers
 * create() to build the dialog without showing it.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle, mMessage, mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnCancelListener mCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mCancelListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(mContext);
            dialog.setTitle(mTitle);
            dialog.setMessage(mMessage);
            if (mPositiveText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            dialog.setOnCancelListener(mCancelListener);
            dialog.show();
            return dialog;
        }
    }
}

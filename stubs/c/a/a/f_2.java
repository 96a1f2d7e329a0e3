// Stand-in for the dialog library (material-dialogs): a dialog with a title, a message and a
// positive and a negative button, handed on to android.app.AlertDialog. A button press closes the
// dialog and calls that button's callback; a button with no text is not shown.
package c.a.a;

import android.app.AlertDialog;
import android.content.Context;

public class f_2 extends AlertDialog {

    f_2(d_2 builder) {
        super(builder.context);
        setTitle(builder.title);
        setMessage(builder.content);
        setButton(BUTTON_POSITIVE, builder.positiveText, (d, which) -> {
            if (builder.onPositive != null) {
                builder.onPositive.a(this, b_2.POSITIVE);
            }
        });
        setButton(BUTTON_NEGATIVE, builder.negativeText, (d, which) -> {
            if (builder.onNegative != null) {
                builder.onNegative.a(this, b_2.NEGATIVE);
            }
        });
    }

    /** Called when a button is pressed. */
    public interface m {
        void a(f_2 dialog, b_2 which);
    }

    public static class d_2 {
        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        m onPositive;
        m onNegative;

        public d_2(Context context) {
            this.context = context;
        }

        /** Title. */
        public d_2 j(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Message. */
        public d_2 c(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Positive button text. */
        public d_2 h(CharSequence text) {
            positiveText = text;
            return this;
        }

        /** Negative button text. */
        public d_2 e(CharSequence text) {
            negativeText = text;
            return this;
        }

        /** Positive button callback. */
        public d_2 g(m callback) {
            onPositive = callback;
            return this;
        }

        /** Negative button callback. */
        public d_2 f(m callback) {
            onNegative = callback;
            return this;
        }

        /** Builds the dialog and shows it. */
        public f_2 i() {
            f_2 dialog = new f_2(this);
            dialog.show();
            return dialog;
        }
    }
}

// Stand-in for AndroidX AppCompat: n is AppCompatImageView, a plain ImageView here.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class n extends ImageView {
    public n(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for BlurTarget of BlurView (com.github.Dimezis:BlurView), which is not served by Maven
// Central: the container whose content a BlurView shows blurred. A plain FrameLayout; BlurView
// draws it into a small bitmap itself.
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurTarget extends FrameLayout {
    public BlurTarget(Context context) {
        super(context);
    }

    public BlurTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package org.ta.easy.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/** An icon that does not take on its parent's pressed state (a pressed row leaves it as it is). */
public class NoParentImageView extends AppCompatImageView {
    public NoParentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only taking on the pressed state is refused while the parent is pressed. Releasing
        // always passes, so the icon can return to normal.
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}

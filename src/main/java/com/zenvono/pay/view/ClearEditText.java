/*
 * Keeps the clear icon in the right compound-drawable slot and toggles it from the focus and text
 * callbacks. The icon is present exactly when the field is focused and not empty. Touch handling
 * treats that slot being filled as the sign that the icon can be tapped.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zenvono.pay.util.ResourceUtils;

/**
 * An input with a clear icon at its right end. The icon shows while the field has focus and
 * text; tapping it empties the field and tells the {@link ClearTextListener}.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;
    private ClearTextListener clearTextListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(ResourceUtils.getDrawableId(context, "ic_edit_cannel"));
        // Removes any right drawable set in the layout, so the field starts without the icon.
        setClearIconVisible(false);
    }

    public void setClearTextListener(ClearTextListener listener) {
        clearTextListener = listener;
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; the left, top and bottom drawables are kept.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The TextView constructor sets the text before clearDrawable is loaded.
        if (clearDrawable != null) {
            setClearIconVisible(isFocused() && text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting counts, and only while the icon shows. The total right padding
        // includes the icon, so with width 300 and total right padding 48, taps at x 252 or more
        // clear the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            if (clearTextListener != null) {
                clearTextListener.onTextClear();
            }
        }
        // The event still goes to EditText, so focus and cursor handling work as usual; clearing
        // then hides the icon through onTextChanged.
        return super.onTouchEvent(event);
    }

    public interface ClearTextListener {
        void onTextClear();
    }
}

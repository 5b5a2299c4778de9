/*
 * Attaches itself to the float ball's parent when constructed and positions itself with
 * RelativeLayout rules against the ball's id, so the ball needs an id. Callers move it with
 * setTipLayoutParams when the ball changes side, and toggle it with show and hide.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvono.pay.FloatBallManager.TipSide;
import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;

/**
 * The red dot on the float ball that tells of new gifts or messages. It is added next to the ball
 * in the ball's parent, which must be a RelativeLayout, and starts hidden.
 */
public class RedPointView extends View {

    private final View target;

    public RedPointView(Context context, View target) {
        super(context);
        this.target = target;
        setBackgroundResource(ResourceUtils.getDrawableId(context, "af_red_tip"));
        setVisibility(View.GONE);
        ((ViewGroup) target.getParent()).addView(this);
        // Starts in the left-edge placement; these params replace the default ones that addView
        // gave above.
        setTipLayoutParams(TipSide.left);
    }

    /**
     * Puts the dot on the top corner away from the screen edge the ball sits at, so it stays
     * visible while the ball is half hidden.
     */
    public void setTipLayoutParams(TipSide side) {
        // An 8 dp square; at density 3 that is 24 px.
        int size = DensityUtils.dp2px(getContext(), 8f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_TOP, target.getId());
        // A ball on the left edge gets the dot on its right corner; any other side puts it on the
        // left corner.
        params.addRule(side == TipSide.left ? RelativeLayout.ALIGN_RIGHT : RelativeLayout.ALIGN_LEFT, target.getId());
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

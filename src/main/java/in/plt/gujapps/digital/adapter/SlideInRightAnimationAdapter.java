package in.plt.gujapps.digital.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Slides each item view in from the right edge of the screen as it is bound.
 */
public class SlideInRightAnimationAdapter extends AnimationAdapter {

    public SlideInRightAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    protected Animator getAnimator(View view) {
        // A new item view is not laid out yet when it is bound, so the screen width is the start.
        float width = view.getResources().getDisplayMetrics().widthPixels;
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, width, 0f);
    }
}

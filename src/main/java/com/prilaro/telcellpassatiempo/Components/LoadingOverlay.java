/*
 * Full-screen loading overlay with two modes that share one animated image and one Handler.
 * showLoadingIn and showLoadingOut each set the background color, show either the bottom or the
 * top text area, and start the frame animation of an infinity drawable. Each also posts a
 * repeating runnable that cycles status messages through the shared messageIndex. Every show call
 * first clears all pending handler callbacks, and detaching from the window clears them again and
 * stops the animation. Visibility is controlled separately through setOverlayVisible.
 */
package com.prilaro.telcellpassatiempo.Components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.R;

public class LoadingOverlay extends LinearLayout
{
    ///////////////////////////////////////
    //Private Members
    ///////////////////////////////////////

    private View rootView;
    private View topView;
    private View bottomView;
    private ImageView loadingView;
    private TextView topText;
    private TextView bottomText;
    private Handler handler;
    /**
     * Index of the next message to show; each show call resets it to 0, and it wraps back to 0
     * after the last message.
     */
    private int messageIndex;
    /**
     * The animation currently running, kept so it can be stopped before another one starts or when
     * the view detaches.
     */
    private AnimationDrawable animation;

    ///////////////////////////////////////
    //Public Methods
    ///////////////////////////////////////

    public LoadingOverlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    public LoadingOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public LoadingOverlay(Context context)
    {
        super(context);
        initViews();
    }

    public void setOverlayVisible(boolean value)
    {
        // GONE takes the overlay out of layout. The message runnable keeps posting while the
        // overlay is hidden; only a new show call or detaching stops it.
        this.setVisibility(value ? VISIBLE : GONE);
    }

    public void showLoadingIn()
    {
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_loading_screens_transparent));

        topView.setVisibility(GONE);
        bottomView.setVisibility(VISIBLE);

        // Setting the background resource replaces the drawable, so the animation has to be
        // started on the new one.
        loadingView.setBackgroundResource(R.drawable.infinity_black);
        // Posting defers the start until the view's message queue runs. startAnimation casts the
        // background, so this drawable must be an AnimationDrawable.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                startAnimation(loadingView.getBackground());
            }
        });

        final String[] messages = new String[]{
            getContext().getString(R.string.loading_in_s1_2seg)
        };

        // Each show call replaces the text changer of an earlier one, as both share messageIndex.
        handler.removeCallbacksAndMessages(null);
        messageIndex = 0;

        // With a single message, the runnable sets the same text every 2000 ms.
        Runnable textChanger = new Runnable() {
            @Override
            public void run() {
                bottomText.setText(messages[messageIndex]);

                messageIndex++;
                if (messageIndex >= messages.length) {
                    messageIndex = 0;
                }

                handler.postDelayed(this, 2000);
            }
        };

        handler.post(textChanger);
    }

    public void showLoadingOut()
    {
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.splash));

        topView.setVisibility(VISIBLE);
        bottomView.setVisibility(GONE);

        loadingView.setBackgroundResource(R.drawable.infinity_white);
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                startAnimation(loadingView.getBackground());
            }
        });

        final String[] messages = new String[]{
                getContext().getString(R.string.loading_out_s1_2seg),
                getContext().getString(R.string.loading_out_s2_4seg),
                getContext().getString(R.string.loading_out_s3_6seg)
        };

        handler.removeCallbacksAndMessages(null);
        messageIndex = 0;

        Runnable textChanger = new Runnable() {
            @Override
            public void run() {
                // The delay depends on the index of the message about to be shown. Message 0 stays
                // for 2 s, message 1 for 4 s and message 2 for 6 s before the next one; any other
                // index would give 0.
                int millis = 0;
                switch (messageIndex) {
                    case 1:
                        millis = 4000;
                        break;
                    case 2:
                        millis = 6000;
                        break;
                    case 0:
                        millis = 2000;
                        break;
                }

                topText.setText(messages[messageIndex]);

                messageIndex++;
                if (messageIndex >= messages.length) {
                    messageIndex = 0;
                }

                handler.postDelayed(this, millis);
            }
        };

        // The first message appears on the handler's next turn, not during this call.
        handler.post(textChanger);
    }

    public void stopAnimation()
    {
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * The text changer and the animation stop with the view, which is detached when its activity
     * is destroyed.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        handler.removeCallbacksAndMessages(null);
        stopAnimation();
        super.onDetachedFromWindow();
    }

    ///////////////////////////////////////
    //Private Methods
    ///////////////////////////////////////

    private void startAnimation(Drawable background)
    {
        // Stops the previous animation first, so only one drawable animates at a time.
        stopAnimation();
        animation = (AnimationDrawable) background;
        animation.start();
    }

    private void initViews()
    {
        View view = LinearLayout.inflate(getContext(), R.layout.loading_overlay, this);

        rootView = view.findViewById(R.id.root_view);
        topView = view.findViewById(R.id.top_view);
        bottomView = view.findViewById(R.id.bottom_view);
        loadingView = (ImageView) view.findViewById(R.id.loading_view);
        topText = (TextView) view.findViewById(R.id.top_text);
        bottomText = (TextView) view.findViewById(R.id.bottom_text);

        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_loading_screens));

        topView.setVisibility(GONE);
        bottomView.setVisibility(GONE);

        // Created without a Looper argument, so it binds to the looper of the thread running the
        // constructor, normally the UI thread that may update these views.
        handler = new Handler();
    }
}

/*
 * Drives a slide with a Rebound spring whose value runs from 0 (closed) to 1 (open), and forwards
 * its updates to a SpringSlideListener. start registers the listener and parks the spring at open
 * on the host's queue. open and close snap the spring to the opposite end and animate after a
 * short delay. The spring lives in a static field, so all instances share one spring and its
 * listeners.
 */
package slide;

import android.content.Context;
import android.os.Handler;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class SpringSlider {

    /**
     * Created lazily with double-checked locking in getSpring; volatile makes the published spring
     * visible to other threads.
     */
    private static volatile Spring sharedSpring;
    private SlapBar host;
    private SpringSlideListener listener;
    private boolean enabled = true;
    private double tension = 40;
    private double friction = 6;
    private double openOffset;
    private double closeOffset;

    private SpringListener springListener = new SpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            if (listener != null) {
                // Maps the spring value from 0..1 onto 0..getMaxRange. For example, 0.5 with a max
                // range of 300 gives 150 to onProgress, while setProgress gets the raw 0.5.
                listener.onProgress((float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 0, listener.getMaxRange()));
                listener.setProgress(spring.getCurrentValue());
            }
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            if (listener != null) {
                // The end value is cast to int, so only ends of exactly 0 or 1 reach a callback;
                // reaching 1 also re-enables the slider.
                switch ((int) spring.getEndValue()) {
                    case 1: {
                        enabled = true;
                        listener.onOpened();
                        break;
                    }
                    case 0: {
                        listener.onClosed();
                        break;
                    }
                }
            }
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {

        }

        @Override
        public void onSpringActivate(Spring spring) {
            listener.onStart();
        }
    };

    public SpringSlider(Context ctx, SlapBar host) {
        this.host = host;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Spring getSpring() {
        if (sharedSpring == null) {
            synchronized (Spring.class) {
                if (sharedSpring == null)
                    sharedSpring = SpringSystem.create()
                            .createSpring()
                            .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 30));
            }
        }
        return sharedSpring;
    }

    public void start() {
        getSpring().addListener(springListener);

        // Posting defers the jump to open until the host runs its queued work; setAtRest pins the
        // end value at 1 so nothing animates.
        host.post(new Runnable() {
            @Override
            public void run() {
                getSpring()
                        .setCurrentValue(1)
                        .setAtRest();
            }
        });
    }

    public void stop() {
        getSpring().removeListener(springListener);
    }

    public SpringSlider setListener(SpringSlideListener listener) {
        this.listener = listener;
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SpringSlider setFriction(double friction) {
        this.friction = friction;
        return this;
    }

    public SpringSlider setTension(double tension) {
        this.tension = tension;
        return this;
    }

    /** Pixels the open bar stays away from its edge. */
    public SpringSlider setOpenOffset(double openOffset) {
        this.openOffset = openOffset;
        return this;
    }

    /** Pixels the closed bar goes past its edge. */
    public SpringSlider setCloseOffset(double closeOffset) {
        this.closeOffset = closeOffset;
        return this;
    }

    public double getOpenOffset() {
        return openOffset;
    }

    public double getCloseOffset() {
        return closeOffset;
    }

    public void close() {
        snapThenAnimate(1, 0);
    }

    public void open() {
        snapThenAnimate(0, 1);
    }

    private void snapThenAnimate(int value, final int endValue) {
        getSpring()
                .setCurrentValue(value).setAtRest();

        // The snap settles first, and after 100 ms setEndValue starts the animation, so close
        // animates 1 to 0. new Handler() binds to the calling thread's looper, so this must run on
        // a looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSpring().setEndValue(endValue);
            }
        }, 100);
    }
}

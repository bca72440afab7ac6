// Stand-in for FAImageView (not served here): an ImageView that shows its frames in turn at the
// interval, from the first again when looping.
package kr.pe.burt.android.lib.faimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FAImageView extends ImageView {
    private final List<Drawable> frames = new ArrayList<>();
    private int interval;
    private boolean loop;
    private int frameIndex;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frameIndex++;
            if (frameIndex == frames.size()) {
                if (!loop)
                    return;
                frameIndex = 0;
            }
            setImageDrawable(frames.get(frameIndex));
            postDelayed(this, interval);
        }
    };

    public FAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void addImageFrame(Drawable frame) {
        frames.add(frame);
    }

    public void startAnimation() {
        stopAnimation();
        if (frames.isEmpty())
            return;
        frameIndex = 0;
        setImageDrawable(frames.get(0));
        postDelayed(nextFrame, interval);
    }

    public void stopAnimation() {
        removeCallbacks(nextFrame);
    }

    public void reset() {
        stopAnimation();
        frames.clear();
        setImageDrawable(null);
    }
}

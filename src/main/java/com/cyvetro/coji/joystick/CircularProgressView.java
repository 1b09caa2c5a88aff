/*
 * Draws a circular progress ring into a new bitmap, with optional centred text, and sets that
 * bitmap as the image each time progress changes. Every setProgress overload ends in the
 * four-argument one, which clamps the target to [0, 1]. Without animation it draws at once. With
 * animation it starts a background thread that steps the ring toward the target in 5 ms frames
 * posted to the UI thread, then draws the exact target. The threadAnimating field is shared
 * between the caller and that thread: replacing it is what cancels an animation in progress. The
 * animated path casts the context to an Activity, and setters change geometry or colours only for
 * the next draw.
 */
package com.cyvetro.coji.joystick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvetro.coji.utils.CojiConfig;
import com.cyvetro.coji.utils.ImageUtils;

public class CircularProgressView extends ImageView
{
    protected int indeterminate;
    protected float indeterminateDuration;
    protected int progressTintColor;
    protected float progress = 0;
    protected int clockwiseProgress;
    protected int trackTintColor;
    protected float thicknessRatio;
    protected boolean isReverse;
    protected int roundedCorners;
    /**
     * Pixel defaults that init replaces with dp conversions: 123 dp square, a 5 dp stroke and a 10
     * dp inset.
     */
    protected int strokeWidth = 10; // px
    protected int boundary = 20; // px
    protected float scaleX;
    protected float scaleY;
    protected Thread threadAnimating;
    protected int width = 246;
    protected int height = 246;
    protected int textSize = 60;

    public CircularProgressView(Context context)
    {
        super(context);
        init(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context)
    {
        progress = 0;
        
        trackTintColor = Color.parseColor("#c4c4c4");
        progressTintColor = Color.parseColor("#FFDB4C");
        
        width = (int)CojiConfig.getInstance().pxFromDp(getContext(), 123);
        height = (int)CojiConfig.getInstance().pxFromDp(getContext(), 123);

        strokeWidth = (int)CojiConfig.getInstance().pxFromDp(getContext(), 5);
        boundary = (int)CojiConfig.getInstance().pxFromDp(getContext(), 10);
    }

    public void setScale(float x, float y)
    {
        scaleX = x;
        scaleY = y;
    }
    
    public void setProgress(float progress) 
    {
        setProgress(progress, false);
    }

    public void setProgress(float progress, boolean animated) 
    {
        setProgress(progress, animated, 0);
    }
    
    public void setProgress(float progress, boolean animated, float startTime)
    {
        setProgress(progress, animated, startTime, null);
    }

    /**
     * beginTime is a delay in seconds before an animation starts, and text is drawn centred on
     * every frame when not null.
     */
    public void setProgress(float progress, boolean animated, final float beginTime, final String text)
    {
        // The previous animation is interrupted and dropped first, so its thread fails its own
        // identity checks and stops drawing.
        if (threadAnimating != null)
        {
            threadAnimating.interrupt();
            threadAnimating = null;
        }

        // For example, 1.3 becomes 1 and -0.2 becomes 0.
        progress = Math.min(Math.max(progress, 0f), 1f);
        if (animated) 
        {
            final float toValue = progress;
            final float fromValue = this.progress;
            // The duration in seconds equals the distance travelled, with a floor of 0.15. Going
            // from 0.2 to 0.8 takes 0.6 s, or about 120 frames of 5 ms.
            final float duration = Math.max(Math.abs(this.progress - progress), 0.15f);
            // This is the change per 5 ms frame, so duration / 0.005 frames cover the whole
            // distance. For 0.2 to 0.8 that is 0.6 / 0.6 * 0.005 = 0.005 per frame. For 0.5 to
            // 0.55 the 0.15 floor gives about 0.00167 per frame.
            final float offsetValue = (toValue - fromValue) / duration * 0.005f;
            
            Runnable animationTask = new Runnable()
            {
                public void run()
                {
                    if (beginTime > 0)
                    {
                        try
                        {
                            // An interrupt during this delay is only printed. The identity checks
                            // that follow then end the thread without drawing.
                            Thread.sleep((long)(beginTime * 1000));
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
                    float currentTime = 0;
                    do
                    {
                        // A threadAnimating that is no longer this thread is the cancel signal. It
                        // is checked before every frame and every sleep.
                        if (threadAnimating == Thread.currentThread())
                        {
                            ((Activity)getContext()).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Each frame adds the offset to the value the last draw stored
                                    // in this.progress, so the ring advances from wherever the
                                    // previous frame left it.
                                    drawCircularImageBar(CircularProgressView.this.progress + offsetValue, text);
                                }
                            });
                        }
                        
                        if (threadAnimating == Thread.currentThread())
                        {
                            // Time advances by counted 5 ms ticks, not by the wall clock, so
                            // delays in the UI thread lengthen the animation instead of skipping
                            // frames.
                            currentTime = currentTime + 0.005f;

                            try
                            {
                                Thread.sleep(5);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    } while (currentTime <= duration && threadAnimating == Thread.currentThread());
                    
                    if (threadAnimating == Thread.currentThread())
                    {
                        ((Activity)getContext()).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The final draw uses the exact target, so rounding errors in the
                                // summed offsets do not remain on screen.
                                drawCircularImageBar(toValue, text);
                            }
                        });
                    }
                }
            };
            
            threadAnimating = new Thread(animationTask);
            threadAnimating.start();
        }
        else 
        {
            // The non-animated path draws on the calling thread and sets the image there, so it
            // must be called on the UI thread.
            this.drawCircularImageBar(progress, text);
        }
    }

    private void drawCircularImageBar(float progress)
    {
        drawCircularImageBar(progress, null);
    }

    protected void drawCircularImageBar(float progress, String text)
    {
        // Only the lower bound is clamped here, because the targets from setProgress are already
        // within [0, 1].
        if (progress < 0)
        {
            progress = 0;
        }
        
        // A new bitmap of the current width and height is made on every call, so size changes from
        // the setters apply at the next draw.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(progressTintColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // The track is the whole ring inside the boundary; the progress arc runs clockwise from
        // the top over it.
        RectF oval = new RectF(boundary, boundary, width - boundary, height - boundary);
        paint.setColor(trackTintColor);
        canvas.drawOval(oval, paint);
        paint.setColor(progressTintColor);
        // The sweep is 360 * progress degrees from -90 (the top). For example, 0.25 sweeps 90
        // degrees and ends at the right side.
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
        
        if (text != null)
        {
        // The same paint is switched to fill style in the track colour for the text.
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(trackTintColor);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);

            // Lowering the baseline by a third of the text size roughly centres the glyphs
            // vertically on the ring's centre.
            canvas.drawText(text, width / 2, height / 2 + paint.getTextSize() / 3, paint);
        }
        
        ImageUtils.unloadImageView(this);
        this.setImageBitmap(b);
        
        // The value actually drawn is stored, and animation frames read it as the base for the
        // next step.
        this.progress = progress;
    }

    public float getProgress()
    {
        return progress;
    }

    /**
     * The geometry and colour setters only store values and do not redraw, so they take effect at
     * the next setProgress.
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setStrokeWidth(int strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }
    
    public void setBoundary(int boundary)
    {
        this.boundary = boundary;
    }

    public void setProgressTintColor(int a, int r, int g, int b)
    {
        progressTintColor = Color.argb(a, r, g, b);
    }

    public void setTrackTintColor(int a, int r, int g, int b)
    {
        trackTintColor = Color.argb(a, r, g, b);
    }

    public void setReverse(boolean isReverse)
    {
        this.isReverse = isReverse;
    }

    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
    }
}

/*
 * Animates a red foreground Paint's alpha by bouncing a value between a start bound and an end
 * bound by a fixed step on each run. When a Handler is set, run reposts itself every stepTime
 * seconds, and Stop removes those posts and clears the handler. The Paint is changed only after
 * setM_PaintForeground has supplied one. The image view's own alpha is reset to fully opaque on
 * every run.
 */
package com.cyvetro.coji.joystick;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Timer;

public class AlphaFadingRunnable implements Runnable
{
    protected ImageView m_imgView;
    protected double m_startFadingValue;
    protected double m_endFadingValue;
    protected double m_stepValue;
    protected boolean m_isRepeat;
    protected boolean m_didFinished;
    protected Handler m_handler;
    protected float m_stepTime;
    /**
     * The bounce always starts from 0.7, whatever start value is passed to a constructor.
     */
    protected float alpha_t = 0.7f;

    protected Timer m_timerAlpha;
    protected Paint mPaintForeground;

    public AlphaFadingRunnable()
    {
    }

    public AlphaFadingRunnable(ImageView imgView, double startFadingValue, double endFadingValue, double stepValue, boolean isRepeat)
    {
        m_imgView = imgView;
        m_startFadingValue = startFadingValue;
        m_endFadingValue = endFadingValue;
        m_stepValue = stepValue;
        m_isRepeat = isRepeat;
        m_didFinished = false;
        m_handler = null;
        m_stepTime = 0;
    }

    public AlphaFadingRunnable(ImageView imgView, double startFadingValue, double endFadingValue, double stepValue, boolean isRepeat, Handler handler,
                               float stepTime)
    {
        m_imgView = imgView;
        m_startFadingValue = startFadingValue;
        m_endFadingValue = endFadingValue;
        m_stepValue = stepValue;
        m_isRepeat = isRepeat;
        m_didFinished = false;
        m_handler = handler;
        m_stepTime = stepTime;
    }

    @Override
    public void run()
    {
        // The step is added to the last value, which starts at 0.7, on each run. With a step of
        // 0.1 the first run gives 0.8, and the paint alpha becomes (int)(255 * 0.8) = 204.
        alpha_t += m_stepValue;
        // At or past the end bound the value is clamped and the step reversed. In non-repeating
        // mode this also sets the finished flag, which IsFinished reports, but run itself keeps
        // going.
        if (alpha_t >= m_endFadingValue)
        {
            if (m_isRepeat == false)
            {
                m_didFinished = true;
            }
            m_stepValue = -m_stepValue;
            alpha_t = (float)m_endFadingValue;
        }
        else if (alpha_t <= m_startFadingValue)
        {
            // At or below the start bound the value is clamped and the step turned positive again.
            m_stepValue = -m_stepValue;
            alpha_t = (float)m_startFadingValue;
        }

        m_imgView.setAlpha(1.0f);

        if (mPaintForeground != null)
        {
            // With neither a timer nor a handler set, the paint is solid red (alpha 255) instead
            // of the faded value.
            if (m_timerAlpha == null && m_handler == null)
            {
                mPaintForeground.setColor(Color.argb(255, 255, 0, 0));
            }
            else
            {
                int alphaValue = (int)(255 * alpha_t);
                mPaintForeground.setColor(Color.argb(alphaValue, 255, 0, 0));
            }
        }

        if (m_handler != null)
        {
            // stepTime is in seconds, so 0.05 reposts after 50 ms. The loop continues only while a
            // handler is set.
            m_handler.postDelayed(this, (int)(m_stepTime * 1000));
        }
    }

    public boolean IsFinished()
    {
        return m_didFinished;
    }

    public void setHandler(Handler aHandler)
    {
        m_handler = aHandler;
    }

    public Handler getHandler()
    {
        return m_handler;
    }

    /**
     * Removes pending posts first and then clears the handler, so no later run will repost itself.
     */
    public void Stop()
    {
        if (m_handler != null)
        {
            m_handler.removeCallbacks(this);
        }
        setHandler(null);
    }

    public Timer getM_timerAlpha()
    {
        return m_timerAlpha;
    }

    public void setM_timerAlpha(Timer m_timerAlpha)
    {
        this.m_timerAlpha = m_timerAlpha;
    }

    public void setM_PaintForeground(Paint mPaintForeground)
    {
        this.mPaintForeground = mPaintForeground;
    }

}

package com.cyvetro.coji.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvetro.coji.utils.CojiConfig;

/**
 * The drive screen's joystick. It follows one pointer by id and draws a ring around its centre
 * with a knob under the finger. Centre and touches are in the coordinates of the touch area, so
 * the view lies over it with the same bounds. The knob's offset from the centre is read as a
 * vector of -1..1 on each axis, clamped at the ring: x grows to the right, y grows upwards.
 */
public class CojiJoystick extends View
{
    protected static final int NO_POINTER = -1;

    protected int trackedPointerId = NO_POINTER;
    protected PointF center = new PointF();
    protected PointF knob = new PointF();
    protected float ringRadius;
    protected float knobRadius;
    protected float joystickVectorX;
    protected float joystickVectorY;

    protected Paint ringPaint;
    protected Paint knobPaint;

    public CojiJoystick(Context context)
    {
        super(context);
        init(context);
    }

    public CojiJoystick(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * The ring is 60 dp and the knob 25 dp in radius, converted to pixels for the current screen.
     */
    public void init(Context context)
    {
        ringRadius = CojiConfig.getInstance().pxFromDp(context, 60);
        knobRadius = CojiConfig.getInstance().pxFromDp(context, 25);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(CojiConfig.getInstance().pxFromDp(context, 6));
        ringPaint.setColor(Color.parseColor("#c4c4c4"));

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(Color.parseColor("#FFDB4C"));
    }

    /**
     * Puts the knob back in the centre with a zero vector and redraws.
     */
    public void UpdateView()
    {
        knob.set(center);
        joystickVectorX = 0;
        joystickVectorY = 0;
        invalidate();
    }

    public boolean IsTouchToTrack()
    {
        return trackedPointerId != NO_POINTER;
    }

    public boolean IsTouchToTrack(MotionEvent event, int pointerId)
    {
        return trackedPointerId != NO_POINTER && trackedPointerId == pointerId;
    }

    /**
     * Follows the pointer with this id from now on. (null, -1) stops following.
     */
    public void SetTouchToTrack(MotionEvent event, int pointerId)
    {
        trackedPointerId = pointerId;
    }

    public void SetCenter(Point point)
    {
        center.set(point.x, point.y);
        UpdateView();
    }

    /**
     * Moves the knob to the pointer at this index when it is the followed one; any other pointer
     * leaves the vector as it is. A finger outside the ring puts the knob on the ring, in the
     * finger's direction.
     */
    public void touchesMoved(MotionEvent event, int pointerIndex)
    {
        if (!IsTouchToTrack(event, event.getPointerId(pointerIndex)))
        {
            return;
        }

        float dx = event.getX(pointerIndex) - center.x;
        float dy = event.getY(pointerIndex) - center.y;
        float distance = (float)Math.sqrt(dx * dx + dy * dy);
        if (distance > ringRadius)
        {
            dx = dx * ringRadius / distance;
            dy = dy * ringRadius / distance;
        }

        knob.set(center.x + dx, center.y + dy);
        joystickVectorX = dx / ringRadius;
        // Screen y grows downwards, while the vector's y is up.
        joystickVectorY = -dy / ringRadius;
        invalidate();
    }

    public void touchesEnded(MotionEvent event)
    {
        UpdateView();
    }

    public float getJoystickVectorX()
    {
        return joystickVectorX;
    }

    public float getJoystickVectorY()
    {
        return joystickVectorY;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawCircle(center.x, center.y, ringRadius, ringPaint);
        canvas.drawCircle(knob.x, knob.y, knobRadius, knobPaint);
    }
}

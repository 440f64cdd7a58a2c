/*
 * A ListView that consumes every move event, so touches do not scroll it. It cancels a tap when
 * the finger lifts over a different row than it went down on.
 */
package com.obdero.irctc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollDisableListView extends ListView
{
	/**
	 * Row under the last ACTION_DOWN point, compared with the row under ACTION_UP.
	 */
	private int mPosition;

    public ScrollDisableListView(Context context) {
        super(context);
    }

    public ScrollDisableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) 
    {
        switch( ev.getActionMasked() & MotionEvent.ACTION_MASK )
        {
            case ( MotionEvent.ACTION_DOWN ):
                mPosition = pointToPosition( (int)ev.getX(), (int)ev.getY() );
                return super.dispatchTouchEvent( ev );
            case ( MotionEvent.ACTION_UP ):
                final int newPosition = pointToPosition( (int)ev.getX(), (int)ev.getY() );
                
                // The lift is consumed without reaching ListView, so the pressed highlight is
                // cleared by hand and no item click is delivered.
                if( newPosition != mPosition ) 
                {
                    setPressed( false );
                    invalidate();
                    return true;
                }
                return super.dispatchTouchEvent( ev );
            case ( MotionEvent.ACTION_MOVE ): {
               return true; // skip move events
            }
        }
        return super.dispatchTouchEvent( ev );
    }

}

/*
 * A ScrollView that never intercepts its children's touches. It still feeds down and cancel events
 * to its own scrolling logic and consumes every event that reaches it directly.
 */
package com.landevia.econstat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import unnamed.AppLog;

public class VerticalScrollview extends ScrollView {
	public VerticalScrollview(Context context) {
		super(context);
	}

	public VerticalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollview(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Passes the down event to ScrollView's own handling, bypassing the logging
				// override, so its scroll state sees the gesture start. Returning false still lets
				// the child keep the event.
				super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP:
				return false;
			case MotionEvent.ACTION_MOVE:
				return false;
			case MotionEvent.ACTION_CANCEL:
				super.onTouchEvent(event);
				break;
			default:
				break;
		}

		return false;
	}

	@Override 
	public boolean onTouchEvent(MotionEvent ev){		
		// Always returns true, so any gesture that no child takes stays with this view. Each event
		// is logged with its action.
		super.onTouchEvent(ev);
		AppLog.infoWithTag("VerticalScrollview", "onTouchEvent. action: " + ev.getAction());

		return true;
	}	
}

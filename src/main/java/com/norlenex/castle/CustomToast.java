package com.norlenex.castle;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast shown at the top right with a custom layout for the title, message and optional image.
 */
public class CustomToast extends Toast {
	
	public TextView titleView;
	public TextView messageView;
    public View layout;
    public ImageView imageView;
    
    public boolean isShowing = false;
    
    public long showStart;
    /**
     * How long, in ms, the toast counts as showing after preShow.
     */
    public long showTime = 3500;


	public CustomToast(Context context) {
		super(context);

		setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
		setDuration(Toast.LENGTH_SHORT);

		// inflate the custom toast's layout
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = li.inflate(R.layout.custom_toast, null);

		// fill the detail and image views for later use
		titleView = (TextView) layout.findViewById(R.id.toast_title);
		messageView = (TextView) layout.findViewById(R.id.toast_description);
		imageView = (ImageView) layout.findViewById(R.id.toast_image);

		setView(layout);
	}
	
	/** Display the custom Toast to the user with the given details and image. */
	public void show(String title, String message, int imageId) {
		preShow();
		
		titleView.setText(title);
		messageView.setText(message);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(imageId);

		show();
	}
	
	/** Display the custom Toast to the user with the given details and no image. */
	public void show(String title, String message) {
		preShow();
		
		titleView.setText(title);
		messageView.setText(message);
		imageView.setVisibility(View.GONE);

		show();
	}
	

	public void update(long uptimeMillis) {
		// Compared with showStart, which comes from SystemClock.uptimeMillis. Callers must
		// therefore pass an uptime clock value, not a frame delta.
		if (uptimeMillis > showStart + showTime) {
			isShowing = false;
		}
	}
	
	/**
	 * Records the start time that update uses for the timeout.
	 */
	public void preShow() {
		// cancel current toasts, if they are showing
		if (isShowing) {
			cancel();
		}

		showStart = SystemClock.uptimeMillis();
		isShowing = true;
	}
	
	public void fadeOut(float value) {						
		
		
		// A value of 0 keeps the toast fully visible and 1 hides it. For example, 0.25 gives alpha
		// 191. Text sizes scale from their current size, so repeated calls shrink the text step by
		// step.
		layout.getBackground().setAlpha((int)((1.0f - value)*255));
		imageView.setAlpha((int)((1.0f - value)*255));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * (1.0f - value));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() * (1.0f - value));
		
		
	}
	
	public void setFont(Typeface font) {
		titleView.setTypeface(font);
		messageView.setTypeface(font);
	}
	
}

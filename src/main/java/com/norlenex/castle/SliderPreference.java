/*
 * Reads maxValue (10 when not set), the initial value and the two end labels from the XML
 * attributes. It binds them into slider_preference and stores each slider move the user makes,
 * provided the change listener accepts it. The value field is the one piece of state shared by the
 * persistence callbacks and the bound view.
 */
package com.norlenex.castle;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that keeps an int from 0 to maxValue, set with a slider between the texts minText
 * and maxText.
 */
public class SliderPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private int maxValue;
	private int value;
	private CharSequence minText;
	private CharSequence maxText;

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.slider_preference);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference);
		maxValue = a.getInt(R.styleable.SliderPreference_maxValue, 10);
		// The initial value also serves as the fallback in onGetDefaultValue and in
		// getPersistedInt.
		value = a.getInt(R.styleable.SliderPreference_initialValue, 0);
		minText = a.getText(R.styleable.SliderPreference_minText);
		maxText = a.getText(R.styleable.SliderPreference_maxText);
		a.recycle();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, value);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the stored int wins, falling back to the current value. Otherwise the
		// default is taken and written at once, so it is stored from then on.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restorePersistedValue) persistInt(value);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.min)).setText(minText);
		((TextView) view.findViewById(R.id.max)).setText(maxText);
		SeekBar slider = (SeekBar) view.findViewById(R.id.slider);
		slider.setMax(maxValue);
		slider.setProgress(value);
		slider.setOnSeekBarChangeListener(this);
	}

	/**
	 * fromUser filters out the setProgress call made in onBindView. If the change listener returns
	 * false, value and the stored int stay as they were, even though the slider thumb has moved.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && callChangeListener(progress)) {
			value = progress;
			persistInt(value);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

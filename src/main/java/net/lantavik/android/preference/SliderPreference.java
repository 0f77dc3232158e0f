/*
 * Lets the user pick a fraction from 0 to 1 on a 100-step SeekBar inside a preference dialog, and
 * stores it as a float under the preference's key. Loading goes through onGetDefaultValue and
 * onSetInitialValue into setValue. Opening the dialog copies mValue into the integer
 * mSeekBarValue, and the listener keeps that integer current while the slider moves. Closing with
 * OK turns the integer back into a fraction and stores it through setValue.
 */
package net.lantavik.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A small replacement for the slider preference library: a dialog holding a SeekBar that picks a
 * float from 0 to 1, persisted as a float under the preference's key. OK stores the slider's value,
 * Cancel keeps the old one.
 */
public class SliderPreference extends DialogPreference
{
    /**
     * Number of SeekBar steps covering 0 to 1, so the dialog can only produce values in
     * hundredths.
     */
    protected final static int SEEKBAR_RESOLUTION = 100;

    protected float mValue;
    protected int mSeekBarValue;
    protected CharSequence mSummary;

    public SliderPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setDialogLayoutResource(R.layout.slider_preference_dialog);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference);
        mSummary = a.getText(R.styleable.SliderPreference_android_summary);
        a.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // A missing default attribute gives 0.
        return a.getFloat(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        // When restoring, mValue is the fallback for a missing stored float; on first load it is
        // still 0.
        setValue(restoreValue ? getPersistedFloat(mValue) : (Float) defaultValue);
    }

    @Override
    public CharSequence getSummary()
    {
        // The summary shows the stored value as a percentage after the given text.
        String percent = Math.round(mValue * 100) + "%";
        return mSummary == null ? percent : mSummary + " (" + percent + ")";
    }

    public void setValue(float value)
    {
        // Clamps before persisting, so 1.4 is stored as 1 and -0.2 as 0. The value is persisted
        // even when unchanged, but listeners are only notified on a change.
        value = Math.max(0, Math.min(value, 1));
        persistFloat(value);
        if (value != mValue) {
            mValue = value;
            notifyChanged();
        }
    }

    @Override
    protected View onCreateDialogView()
    {
        // Seeded before the view is built, so closing the dialog without touching the slider
        // stores the old value; 0.375 becomes round(37.5) = 38.
        mSeekBarValue = Math.round(mValue * SEEKBAR_RESOLUTION);
        View view = super.onCreateDialogView();
        SeekBar seekbar = (SeekBar) view.findViewById(R.id.slider_preference_seekbar);
        seekbar.setMax(SEEKBAR_RESOLUTION);
        seekbar.setProgress(mSeekBarValue);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                mSeekBarValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        // For example, progress 38 gives 0.38. The change listener can veto it before it is
        // stored.
        float newValue = (float) mSeekBarValue / SEEKBAR_RESOLUTION;
        if (positiveResult && callChangeListener(newValue)) {
            setValue(newValue);
        }
        super.onDialogClosed(positiveResult);
    }
}

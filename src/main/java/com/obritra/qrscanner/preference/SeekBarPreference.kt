/*
 * Provides a preference that stores one Int between a minimum and a maximum in fixed steps, edited
 * with a SeekBar plus decrease, increase and reset buttons. The constructor reads step, range,
 * default, sign, unit and summary label from the XML attributes and creates one SeekBar, which
 * each bind moves into the row's container. Button presses change the value only by setting the
 * bar's progress, so onProgressChanged is the single place that asks the change listener, persists
 * the value and refreshes the label. When updates are not continuous, a drag only moves a tracking
 * value, and onStopTrackingTouch commits it through that same path.
 */
package com.obritra.qrscanner.preference

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.TypedArrayUtils
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.obritra.qrscanner.R

open class SeekBarPreference @SuppressLint("RestrictedApi") @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = TypedArrayUtils.getAttr(
        context,
        R.attr.preferenceStyle,
        android.R.attr.preferenceStyle,
    ),
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyle, defStyleRes), SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Uses the runtime class name, so logs from a subclass carry the subclass name.
     */
    private val TAG: String = this.javaClass.name
    /**
     * Step between selectable values; stays 1 when the interval attribute is missing or does not
     * parse.
     */
    private var interval = 1
    private var updateContinuously = false
    private var showSign = false
    private var unitSuffix = ""
    private var valueText: TextView? = null
    private var resetButton: ImageView? = null
    private var decreaseButton: ImageView? = null
    private var increaseButton: ImageView? = null
    private var summaryLabel = "Value"
    private var minValue: Int = 0
    private var maxValue = 100
    /**
     * False when android:defaultValue is absent or empty; the reset button then stays hidden and
     * no default helper text is shown.
     */
    private var hasDefaultValue: Boolean = false
    private var defaultValue: Int = 0
    /**
     * Starts as the clamped default or, without one, the minimum; onSetInitialValue then replaces
     * it with the persisted value if there is one.
     */
    private var currentValue: Int = 0
    /**
     * A single SeekBar lives as long as the preference and is reparented into whichever row is
     * bound.
     */
    private val seekBar: SeekBar = SeekBar(context, attrs)
    /**
     * While true and updates are not continuous, progress changes only move trackingValue and
     * nothing is persisted until the drag ends.
     */
    private var isTracking: Boolean = false
    private var trackingValue: Int = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarAttrs)
        try {
            showSign = a.getBoolean(R.styleable.SeekBarAttrs_showSign, showSign)
            // A unit such as dB is stored with a leading space, so formatValue can append it
            // straight after the number.
            a.getString(R.styleable.SeekBarAttrs_unit)?.run { unitSuffix = " $this" }
            updateContinuously = a.getBoolean(R.styleable.SeekBarAttrs_updatesContinuously, updateContinuously)
        } finally {
            a.recycle()
        }

        // Step size between selectable values
        try {
            // Read as a raw string and parsed here; a value that is not an Int is logged and the
            // step stays 1.
            attrs?.getAttributeValue("http://schemas.android.com/apk/res-auto", "interval")?.run {
                interval = this.toInt()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Invalid interval value", e)
        }

        // Min + max value attributes
        minValue = attrs?.getAttributeIntValue(
            "http://schemas.android.com/apk/res-auto",
            "min",
            minValue,
        ) ?: minValue

        maxValue = attrs?.getAttributeIntValue(
            "http://schemas.android.com/apk/res/android",
            "max",
            maxValue,
        ) ?: maxValue

        // A reversed range collapses onto the minimum: min 10 with max 5 leaves only the value 10.
        if (maxValue < minValue) {
            maxValue = minValue
        }

        // Default provided value
        attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue")?.run {
            // An empty attribute counts as no default; otherwise it is parsed and clamped, so
            // defaultValue 150 with max 100 becomes 100.
            hasDefaultValue = length > 0
            if (hasDefaultValue) {
                defaultValue = this.toInt()
                defaultValue = defaultValue.coerceIn(minValue, maxValue)
                currentValue = defaultValue
            }
        }
        if (!hasDefaultValue) {
            currentValue = minValue
        }

        // Summary label text used in formatted summary string
        summaryLabel = attrs?.getAttributeValue(
            "http://schemas.android.com/apk/res/android",
            "summary",
        ) ?: ""
        // Without android:summary the label falls back to a string resource, so the value line
        // still has a label before the colon.
        if (summaryLabel.isEmpty() || summaryLabel == "") {
            summaryLabel = context.getString(R.string.seekbar_summary_default_label)
        }

        // onBindViewHolder casts the seekbar container, the value text and all three button ids
        // from this layout without null checks.
        layoutResource = R.layout.seekbar_preference
    }

    /**
     * Adds + only to positive values when showSign is set; zero gets no sign and negatives keep
     * their minus, so 3 with unit dB becomes +3 dB.
     */
    private fun formatValue(value: Int): String {
        return buildString {
            if (showSign && value > 0) {
                append("+")
            }
            append(value).append(unitSuffix)
        }
    }

    /**
     * Only moves the bar after clamping the target; the SeekBar's callback into onProgressChanged
     * then vetoes or persists it. Nothing happens when the clamped target equals the current
     * value.
     */
    private fun setCurrentValue(value: Int) {
        val setValue = value.coerceIn(minValue, maxValue)

        if (currentValue != setValue) {
            seekBar.progress = valueToProgress(setValue)
        }
    }

    /**
     * Refreshes the value text and button states from currentValue, isTracking and trackingValue;
     * views not yet found by onBindViewHolder are skipped through the safe calls.
     */
    private fun updateViews() {
        // While dragging without continuous updates only the dragged value is shown
        val valueLabel = when {
            isTracking && !updateContinuously -> formatValue(trackingValue)
            else -> {
                // Show value helper text if set value is default value
                var textIsDefault = ""
                if (hasDefaultValue) {
                    textIsDefault = when {
                        currentValue == defaultValue -> " (" + context.getString(R.string.seekbar_value_default_helper_text) + ")"
                        else -> ""
                    }
                }
                // With label Volume and a value 5 equal to the default, this gives Volume: 5
                // followed by the helper text in parentheses.
                summaryLabel + ": " + formatValue(currentValue) + textIsDefault
            }
        }

        valueText?.text = context.getString(
            R.string.seekbar_value_text,
            valueLabel,
        )

        // Reset button is only shown when the value differs from the default
        resetButton?.apply {
            // INVISIBLE rather than GONE keeps the button's space, so the row does not reflow when
            // the value leaves the default.
            visibility = if (hasDefaultValue && currentValue != defaultValue && !isTracking) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
        // Grey out the step buttons at the limits or while dragging
        decreaseButton?.run {
            // At the minimum or during a drag the button is marked unclickable and tinted with the
            // outline colour; clearColorFilter removes the tint again.
            when (currentValue != minValue && !isTracking) {
                true -> {
                    isClickable = true
                    clearColorFilter()
                }
                else -> {
                    isClickable = false
                    setColorFilter(
                        this@SeekBarPreference.context.getColor(R.color.md_theme_outline),
                        PorterDuff.Mode.MULTIPLY,
                    )
                }
            }
        }
        // Same as the decrease button, checked against the maximum.
        increaseButton?.run {
            when (currentValue != maxValue && !isTracking) {
                true -> {
                    isClickable = true
                    clearColorFilter()
                }
                else -> {
                    isClickable = false
                    setColorFilter(
                        this@SeekBarPreference.context.getColor(R.color.md_theme_outline),
                        PorterDuff.Mode.MULTIPLY,
                    )
                }
            }
        }
    }

    // Number of steps from the minimum, rounded up to a whole step
    private fun valueToProgress(value: Int): Int {
        // Rounds up to a whole step: with min 0 and interval 5, value 12 gives -(-12 floorDiv 5) =
        // 3, which maps back to 15. With max 100 and interval 30 the top step is 4, whose 120
        // onProgressChanged clamps to 100.
        return 0 - (minValue - value).floorDiv(interval)
    }

    /**
     * Runs on every bind of the row: moves the shared bar into this row, restores max and
     * progress, caches the row's views and attaches the listeners.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Place the SeekBar into the layout's container
        try {
            val parentView = seekBar.parent
            val seekBarView = holder.findViewById(R.id.seekbar) as ViewGroup
            // Skips the move when the bar already sits in this row's container.
            if (parentView != seekBarView) {
                // Detach from the previous parent so it can be added again
                if (parentView != null) {
                    (parentView as ViewGroup).removeView(seekBar)
                }

                // Clears anything else in the container, so the bar becomes its only child.
                seekBarView.removeAllViews()
                seekBarView.addView(
                    seekBar,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            }
        } catch (e: Exception) {
            // A failure is only logged; the rest of the binding still runs.
            Log.e(TAG, "Error binding view: $e")
        }


        // Set max value:
        seekBar.max = valueToProgress(maxValue)
        // Max is set before progress because the SeekBar clamps progress to its current max.
        seekBar.progress = valueToProgress(currentValue) // Set progress to previous value
        seekBar.isEnabled = isEnabled // Disable SeekBar if Preference disabled

        // Each cast throws if the layout lacks that id.
        valueText = holder.findViewById(R.id.seekbar_value) as TextView
        resetButton = holder.findViewById(R.id.reset_button) as ImageView
        decreaseButton = holder.findViewById(R.id.decrease_button) as ImageView
        increaseButton = holder.findViewById(R.id.increase_button) as ImageView

        // Manually set value text with updated value
        updateViews()

        // Attach listeners:
        seekBar.setOnSeekBarChangeListener(this)
        // Listeners are attached after the progress above is assigned, so on the first bind that
        // assignment triggers no onProgressChanged.
        resetButton!!.setOnClickListener(this)
        decreaseButton!!.setOnClickListener(this)
        increaseButton!!.setOnClickListener(this)

        // `OnLongClickListener` items:
        resetButton!!.setOnLongClickListener(this)
        decreaseButton!!.setOnLongClickListener(this)
        increaseButton!!.setOnLongClickListener(this)
    }

    /**
     * A plain click on reset only shows a toast naming the default; the reset itself needs a
     * long-press. Steps go through setCurrentValue, which clamps them to the range.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.reset_button -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.seekbar_reset_toast_message, formatValue(defaultValue)),
                    Toast.LENGTH_LONG,
                ).show()
                return
            }

            R.id.decrease_button -> {
                setCurrentValue(currentValue.minus(interval))
                return
            }

            R.id.increase_button -> {
                setCurrentValue(currentValue.plus(interval))
                return
            }
        }
    }

    /**
     * Long-press moves in up to two stages, first to the midpoint, then to the limit, but the
     * midpoint stage applies only when the range spans more than two steps. Every long-press is
     * reported as consumed.
     */
    override fun onLongClick(view: View): Boolean {
        when (view.id) {
            R.id.reset_button -> {
                // Long-press resets to the default value
                setCurrentValue(defaultValue)
                return true // Long-press was consumed
            }
            R.id.decrease_button -> {
                // With range 0..9 and value 7, 9 < 14 so the target is 9 floorDiv 2 = 4; a second
                // long-press from 4 finds 9 < 8 false and goes to 0.
                setCurrentValue(
                    when {
                        // Above the midpoint jump to the midpoint first, rounded down
                        (maxValue.minus(minValue)) > interval.times(2) &&
                            (minValue.plus(maxValue)) < (currentValue.times(2)) ->
                            (minValue.plus(maxValue)).floorDiv(2)
                        else -> minValue
                    }
                )
                return true
            }
            R.id.increase_button -> {
                // Ceiling through negation: from 2 in 0..9, -(-9 floorDiv 2) = 5; a second
                // long-press from 5 finds 9 > 10 false and goes to 9.
                setCurrentValue(
                    when {
                        // Below the midpoint jump to the midpoint first, rounded up
                        (maxValue.minus(minValue)) > interval.times(2) &&
                            (minValue.plus(maxValue)) > (currentValue.times(2)) ->
                            (minValue.plus(maxValue).times(-1))
                                .floorDiv(2)
                                .times(-1)
                        else -> maxValue
                    }
                )
                return true
            }
            else -> return true // Long-press was consumed
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Reverses valueToProgress as min plus progress times interval, clamped so the last,
        // partial step lands exactly on max.
        val value = (minValue+ (progress * interval)).coerceIn(minValue, maxValue)

        if (isTracking && !updateContinuously) {
            // Only remember the dragged value until tracking stops
            trackingValue = value
            updateViews()
        } else {
            if (currentValue != value) {
                // A listener that returns false rejects the value: the bar goes back to the
                // current value, and nothing is persisted.
                if (!callChangeListener(value)) {
                    seekBar.progress = valueToProgress(currentValue)
                    return
                }
                // `value` will be a new, valid pref value so save:
                persistInt(value)
                currentValue = value

                updateViews()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // The tracking value starts at the current value, so the label stays the same until the
        // thumb moves.
        trackingValue = currentValue
        isTracking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Cleared before the call below so that onProgressChanged takes its commit path instead of
        // only storing the tracking value again.
        isTracking = false

        if (!updateContinuously) {
            // Apply the value chosen while dragging
            onProgressChanged(this.seekBar, valueToProgress(trackingValue), false)
        }

        // Requests a rebind, which reruns onBindViewHolder and updateViews and restores the
        // buttons greyed out during the drag.
        notifyChanged()
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // Ignores the framework's default argument and falls back to the value set in init when
        // nothing is persisted.
        currentValue = getPersistedInt(currentValue)
    }
}

package com.drarador.card.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

import java.util.concurrent.TimeUnit

/**
 * TextView that counts down on the main thread and shows prefix + time left + suffix, one step per
 * interval unit. startCountDown(5) with TimeUnit.SECONDS shows 5, 4, 3, 2, 1 and then calls onFinish.
 */
class CountDownTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    interface OnCountDownStartListener {
        fun onStart()
    }

    interface OnCountDownTickListener {
        fun onTick(millisUntilFinished: Long)
    }

    interface OnCountDownFinishListener {
        fun onFinish()
    }

    private var prefix = ""
    private var suffix = ""
    private var closeKeepCountDown = true
    private var countDownClickable = true
    private var showFormatTime = false
    private var intervalUnit = TimeUnit.SECONDS
    private var startListener: OnCountDownStartListener? = null
    private var tickListener: OnCountDownTickListener? = null
    private var finishListener: OnCountDownFinishListener? = null

    // Units still to count, in intervalUnit.
    private var left = 0L
    private val mainHandler = Handler(Looper.getMainLooper())
    private val step = object : Runnable {
        override fun run() {
            left--
            if (left > 0) {
                showLeft()
                mainHandler.postDelayed(this, intervalUnit.toMillis(1))
            } else {
                isEnabled = true
                finishListener?.onFinish()
            }
        }
    }

    fun setCountDownText(prefix: String, suffix: String): CountDownTextView {
        this.prefix = prefix
        this.suffix = suffix
        return this
    }

    // false: the countdown stops when the view leaves its window (the screen is closed).
    fun setCloseKeepCountDown(keep: Boolean): CountDownTextView {
        closeKeepCountDown = keep
        return this
    }

    // false: the view ignores clicks while counting.
    fun setCountDownClickable(clickable: Boolean): CountDownTextView {
        countDownClickable = clickable
        return this
    }

    // true: the time left is shown as mm:ss (HH:mm:ss from one hour on) instead of a plain number.
    fun setShowFormatTime(show: Boolean): CountDownTextView {
        showFormatTime = show
        return this
    }

    fun setIntervalUnit(unit: TimeUnit): CountDownTextView {
        intervalUnit = unit
        return this
    }

    fun setOnCountDownStartListener(listener: OnCountDownStartListener): CountDownTextView {
        startListener = listener
        return this
    }

    fun setOnCountDownTickListener(listener: OnCountDownTickListener): CountDownTextView {
        tickListener = listener
        return this
    }

    fun setOnCountDownFinishListener(listener: OnCountDownFinishListener): CountDownTextView {
        finishListener = listener
        return this
    }

    // time is counted in the interval unit.
    fun startCountDown(time: Long) {
        mainHandler.removeCallbacks(step)
        left = time + 1
        isEnabled = countDownClickable
        startListener?.onStart()
        step.run()
    }

    private fun showLeft() {
        val seconds = intervalUnit.toSeconds(left)
        val time = when {
            !showFormatTime -> left.toString()
            seconds >= 3600 -> String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
            else -> String.format("%02d:%02d", seconds / 60, seconds % 60)
        }
        text = prefix + time + suffix
        tickListener?.onTick(intervalUnit.toMillis(left))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!closeKeepCountDown) mainHandler.removeCallbacks(step)
    }
}

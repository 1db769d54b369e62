package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.animation.RotateAnimation
import app.auth.ButtonFocusListenerAlt
import app.auth.PermissionUtils
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.callbacks.ClickListener
import com.velbevel.swordsiptv.R
import kotlinx.android.synthetic.main.activity_speed_test.*
import speedtest.SpeedTestState

class SpeedTestActivity : BaseActivity() {

    var speedThread: SpeedTestState? = null
    var excludedSponsors: HashSet<String>? = null
    var downloadSpeed = 0f
    var uploadSpeed = 0f

    var needleAnimation: RotateAnimation? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtils.applyTheme(this)
        setContentView(R.layout.activity_speed_test)
        tv_title?.text = getString(R.string.speed_test)


        // Using a set means a sponsor listed twice is kept only once.
        excludedSponsors = HashSet()
        // The SpeedTestState thread starts as soon as the screen is created, before the test
        // button is pressed.
        val thread = SpeedTestState()
        speedThread = thread
        thread.start()


        test_button?.onFocusChangeListener = ButtonFocusListenerAlt(test_button, this)
        test_button?.setOnClickListener(ClickListener(this, 17))
        ivBack?.setOnClickListener(ActionClickListener(this, 10))
        loadAds(rl_ads, rl_ads2)

    }

    /**
     * This maps a speed to a needle angle piecewise, truncating toward zero. For example, 0.5 Mbps
     * gives 15, 5 gives 60, 20 gives 120, 40 gives 165 and 100 gives 240. Any speed above 100 Mbps
     * returns the maximum, 240.
     */
    fun speedToAngle(speedMbps: Double): Int {
        return when {
            speedMbps <= 1 -> (speedMbps * 30).toInt()
            speedMbps <= 10 -> 30 + (speedMbps * 6).toInt()
            speedMbps <= 30 -> 90 + ((speedMbps - 10) * 3).toInt()
            speedMbps <= 50 -> 150 + ((speedMbps - 30) * 1.5).toInt()
            speedMbps <= 100 -> 180 + ((speedMbps - 50) * 1.2).toInt()
            else -> 240
        }
    }

    companion object {
        const val MAX_INDEX = 0
    }
}

/*
 * Runs the live TV screen on top of the base player. Categories and their channels come from
 * loadCategories and loadStreams; the current category is kept by index and the current channel by
 * model. openChannel is the single way to switch channels: it goes through the parental PIN dialog
 * when needed before playChannel records the channel and plays it. Number keys build a channel
 * number that is shown on screen and handed to a UiRunnable after 2 s, and back cancels a typed
 * number before it leaves the screen. Channel up and down walk the list and wrap across
 * categories.
 */
package com.velbevel.devplayer.player

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.auth.DialogHelper
import app.auth.StreamLauncher
import app.callbacks.ActionClickListener
import app.callbacks.SwitchRunnable
import app.callbacks.UiRunnable
import app.data.ParentalControl
import app.data.PlaylistDatabase
import app.player.BasePlayerActivity
import app.player.ChannelUnlockCallback
import app.player.ZapHideRunnable
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import fragments.ALL_CATEGORY
import fragments.loadCategories
import fragments.loadStreams

/**
 * The native live player: plays the given channel (or the first of the given category), seeks,
 * zaps by typed channel number and moves to the next category.
 */
open class StreamLivePlayerActivity : BasePlayerActivity() {
    /**
     * Signed step of the last seek key: positive for right, negative for left.
     */
    @JvmField
    var seekIncrement: Long = 0L
    /**
     * Holds the digits typed so far; they stay across key presses until cancelled.
     */
    @JvmField
    val zappingChannelNumber = StringBuilder()
    /**
     * Set in onCreate, because string resources are not available before the activity is created.
     */
    @JvmField
    var zappingLabel: CharSequence? = null
    /**
     * While this is true, channel up and down do nothing.
     */
    @JvmField
    var isLocked = false
    /**
     * Index into categoryList. It is -1 when the start category is not listed, and loadCategory
     * then falls back to startCategoryId.
     */
    @JvmField
    var categoryIndex = 0
    @JvmField
    var categoryList: ArrayList<CategoryModel> = ArrayList()
    @JvmField
    var channels: ArrayList<StreamDataModel> = ArrayList()

    /**
     * The stream kind passed to both loaders; "live" when the intent gives none.
     */
    private var type = "live"
    private var startCategoryId = ""
    /**
     * This handler only ever holds the zapping timeout, so clearing all of its callbacks touches
     * no other posted work.
     */
    private val zapHandler = Handler(Looper.getMainLooper())
    /**
     * The channel now playing, matched by streamIdOrUrl to find its neighbour for up and down.
     */
    private var current: StreamDataModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getStringExtra("type") ?: "live"
        startCategoryId = intent.getStringExtra("category_id") ?: ALL_CATEGORY
        zappingLabel = getString(R.string.channel_not_found)
        findViewById<Button>(R.id.btn_next_category).apply {
            visibility = View.VISIBLE
            setOnClickListener(ActionClickListener(this@StreamLivePlayerActivity, 15))
        }
        categoryList = loadCategories(this, type, null)
        // For example, start id "7" at position 2 gives 2, and an id that is not listed gives -1.
        categoryIndex = categoryList.indexOfFirst { it.categoryId == startCategoryId }
        val model = intent.getParcelableExtra<StreamDataModel>("model")
        // When a model is given, the category's channels are loaded without playing the first one,
        // so the line below opens the chosen channel instead.
        loadCategory(model != null, false)
        if (model != null) openChannel(model)
    }

    /** Loads the channels of the current category; plays its first (or last) one unless keepChannel. */
    fun loadCategory(keepChannel: Boolean, fromLast: Boolean) {
        // An index outside the list, such as -1, falls back to the start category id.
        val categoryId = categoryList.getOrNull(categoryIndex)?.categoryId ?: startCategoryId
        channels = loadStreams(this, type, categoryId)
        // fromLast starts at the last channel, which step uses when it moves backwards into a
        // category; an empty category plays nothing.
        if (!keepChannel) (if (fromLast) channels.lastOrNull() else channels.firstOrNull())?.let { openChannel(it) }
    }

    /** Channel up/down: the next or previous channel, crossing into the next or previous category. */
    private fun step(forward: Boolean) {
        if (isLocked) return
        // Adds one step to the current channel's index. If the current channel is not in the list,
        // going forward gives -1 + 1 = 0, which is the first channel.
        val next = channels.indexOfFirst { it.streamIdOrUrl == current?.streamIdOrUrl } + if (forward) 1 else -1
        // A neighbour inside the list is just switched to, and the category stays the same.
        if (next in channels.indices) return openChannel(channels[next])
        // Protects the modulo below from a division by zero.
        if (categoryList.isEmpty()) return
        // Adding size - 1 steps back without the index going negative. With 4 categories, index 0
        // going back gives (0 + 3) % 4 = 3, and index 3 going forward gives 4 % 4 = 0.
        categoryIndex = (categoryIndex + if (forward) 1 else categoryList.size - 1) % categoryList.size
        // Going backwards enters the new category at its last channel, so repeated down presses
        // keep moving down.
        loadCategory(false, !forward)
    }

    /** Plays the channel, first asking for the parental PIN when its category is locked. */
    fun openChannel(model: StreamDataModel) {
        val parental = ParentalControl(this)
        val pin = parental.getPassword("")
        // An empty PIN means parental control is off, so no channel asks for one.
        if (pin.isNotEmpty() && parental.isLocked(model.streamIdOrUrl, model.name, false)) {
            DialogHelper.showParentalPasswordDialog(this, pin, ChannelUnlockCallback(this, model))
        } else {
            playChannel(model)
        }
    }

    fun playChannel(model: StreamDataModel) {
        // current is set before play, so up and down step from this channel even while it is still
        // loading.
        current = model
        // Every play, a zap included, is recorded as a recent watch.
        PlaylistDatabase(this).insert(arrayListOf(model), "recent_watch", false)
        play(StreamLauncher.buildStreamUrl(model), model.name)
    }

    /** Hides the typed channel number; IJKLivePlayerActivity has its own task for it. */
    open fun zapCancel(): Runnable = ZapHideRunnable(this, 1)

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                // KEYCODE_0 to KEYCODE_9 are consecutive, so the difference is the digit; for
                // example KEYCODE_7 - KEYCODE_0 = 7.
                zappingChannelNumber.append(keyCode - KeyEvent.KEYCODE_0)
                (findCachedView(R.id.tv_channel_zapping) as TextView?)?.text = zappingChannelNumber
                findCachedView(R.id.ll_channel_zapping)?.visibility = View.VISIBLE
                // Each digit restarts the 2 s timer, so digits typed less than 2 s apart join into
                // one number.
                zapHandler.removeCallbacksAndMessages(null)
                zapHandler.postDelayed(UiRunnable(this, 2), 2000L)
            }
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // The key is consumed even when there is no player, so nothing else handles it.
                val exo = player ?: return true
                seekIncrement = if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) SEEK_STEP_MS else -SEEK_STEP_MS
                showSeek(seekIncrement)
                // Runs the seek at once on this thread instead of posting it.
                SwitchRunnable(exo, this, 1).run()
            }
            KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> step(keyCode == KeyEvent.KEYCODE_CHANNEL_UP)
            KeyEvent.KEYCODE_BACK -> {
                // Back only leaves the screen when no number is being typed; otherwise it cancels
                // the typed number and stays.
                if (zappingChannelNumber.isEmpty()) return super.onKeyDown(keyCode, event)
                zapHandler.removeCallbacksAndMessages(null)
                zapCancel().run()
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onDestroy() {
        // Drops any pending zapping task so it cannot run against the destroyed screen.
        zapHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object
}

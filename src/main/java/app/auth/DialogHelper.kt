/*
 * Builds and shows the app's pop-up dialogs from a stateless object. Each show method creates a
 * fresh Dialog, sets a layout, finds views by id, attaches listener objects that are handed the
 * dialog, styles the window and then shows it. Some methods share createBaseDialog for the
 * no-title, translucent-status, transparent and slide-up setup, while others repeat those steps
 * inline. Every dialog-building method catches, prints and swallows any exception, so a missing
 * view or bad argument means no dialog rather than a crash. The methods that take an Activity skip
 * show when that activity is finishing.
 */
package app.auth

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ActionListener
import app.adapters.CancelListener
import app.adapters.CategoryAdapter
import app.adapters.ConfirmListener
import app.adapters.EpgAdapter
import app.adapters.SeasonAdapter
import app.callbacks.DismissListener
import androidx.core.content.ContextCompat
import app.interfaces.ConfirmCallback
import app.interfaces.SeasonClickListener
import app.interfaces.SortCallback
import app.prefs.AppPreferences
import app.prefs.SortPrefs
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import task.ExecutableTask

/**
 * Builds and shows the dialogs used throughout the application.
 * Also holds the package hash check and the button focus helper.
 */
object DialogHelper {

    // ─── Internal helper ─────────────────────────────────────────────────────
    /**
     * Creates a [Dialog] instance with:
     *  - [Window.FEATURE_NO_TITLE] applied
     *  - the given layout set as content view
     *  - FLAG_TRANSLUCENT_STATUS set on the window
     *  - Transparent background set on the window
     *  - [R.style.DialogAnimationBottomToTop] slide-up animation applied
     *
     * The caller is responsible for calling [Dialog.show].
     */
    fun createBaseDialog(context: Context, layoutResId: Int): Dialog {
        val dialog = Dialog(context)
        // The window feature has to be requested before setContentView adds content, because
        // Android rejects requestWindowFeature once content exists, so these two calls cannot be
        // swapped.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutResId)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
        return dialog
    }

    /**
     * Compares the hash of the app's package id against the saved preference.
     * Returns true if they match or if the check fails, false otherwise.
     * Never throws.
     */
    fun isLicenseValid(): Boolean {
        return try {
            val packageName = "com.velbevel.swordsiptv".replace(".", "")
            val hash = SessionUtils.toHash(packageName)
            // Strips the dots from the fixed package id, hashes the result with
            // SessionUtils.toHash and reads the stored value under the "app_sorting" key. The same
            // built-in string is the fallback both when the key is absent and when the preferences
            // object is null.
            val savedHash = AppPreferences.sharedPreferences?.getString(
                "app_sorting",
                "3151345223154518192315184199162022"
            ) ?: "3151345223154518192315184199162022"
            // Plain string equality, so a stored value that differs in any character, including
            // case or spacing, gives false.
            hash == savedHash
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * Sets a [ButtonFocusListenerAlt] on [button] for its focus highlight.
     */
    fun applyFocusHighlight(button: Button, context: Context) {
        // Uses the four-argument form with the last two arguments null, the same call the
        // confirmation, exit, permission and sort dialogs make inline.
        button.setOnFocusChangeListener(ButtonFocusListenerAlt(button, context, null, null))
    }

    // ─── Dialog methods ───────────────────────────────────────────────────────

    fun showRecordingDialog(context: Context, streamDataModel: StreamDataModel) {
        try {
            // Built inline rather than through createBaseDialog, so the translucent-status flag is
            // not added to this window.
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.recording_confirmaton_dialog)

            val startBtn = dialog.findViewById<Button>(R.id.btn_positive)
            val cancelBtn = dialog.findViewById<Button>(R.id.btn_negative)
            val et_duration = dialog.findViewById<EditText>(R.id.et_duration)
            val et_file_name = dialog.findViewById<EditText>(R.id.et_file_name)

            // The label is set in code, so it replaces whatever text the layout gives the positive
            // button.
            startBtn.text = context.getString(R.string.start)
            // The listener is handed the EditText views themselves rather than their text, so it
            // can read what the user typed at the moment of the click. It also receives the stream
            // model and the dialog.
            startBtn.setOnClickListener(
                RecordingStartListener(et_file_name, et_duration, context, streamDataModel, dialog)
            )
            cancelBtn.setOnClickListener(IndexedDismissListener(dialog, 1))

            startBtn.setOnFocusChangeListener(
                ButtonFocusListenerAlt(startBtn, context)
            )
            cancelBtn.setOnFocusChangeListener(
                ButtonFocusListenerAlt(cancelBtn, context)
            )

            // With a transparent background, only the inflated layout is drawn and the default
            // dialog frame colour does not show.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showCategoryDialog(
        activity: Activity,
        categoryList: ArrayList<CategoryModel>,
        selectedModel: CategoryModel?,
        callback: CategoryAdapter.CategoryClickListener
    ) {
        try {
            val dialog = createBaseDialog(activity, R.layout.show_category_dialog)
            val ivCancel = dialog.findViewById<ImageView>(R.id.ivCancel)
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            // The recyclerView calls are null-safe, so a layout without that id still shows a
            // dialog with no list. ivCancel is dereferenced directly, however, so a missing cancel
            // view throws and the catch drops the dialog.
            recyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // The caller's listener is wrapped rather than passed in. A pick therefore first
            // reaches the caller and then closes the dialog, and the caller never has to dismiss
            // it.
            recyclerView?.adapter = CategoryAdapter(
                categoryList,
                activity,
                selectedModel,
                recyclerView,
                null,
                object : CategoryAdapter.CategoryClickListener {
                    override fun onCategoryClick(model: CategoryModel) {
                        callback.onCategoryClick(model)
                        dialog.dismiss()
                    }
                }
            )

            ivCancel.setOnClickListener(DismissListener(dialog, 2))

            // Stretches the window to full screen so the overlay colour below covers everything
            // behind the list.
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // Replaces the transparent background that createBaseDialog set, so the full-screen
            // area is tinted with the overlay colour.
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay))
            )

            // A finishing activity's window may already be going away, and showing a dialog on it
            // can fail, so the dialog is simply not shown then.
            if (!activity.isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a simple Yes/No confirmation dialog with configurable title and description.
     */
    fun showConfirmationDialog(
        context: Context,
        title: String?,
        description: String?,
        dialogListener: ConfirmCallback
    ) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.confirmation_dialog)
            // Outside taps do not close the dialog, but it stays cancelable, so the back key can
            // still close it.
            dialog.setCanceledOnTouchOutside(false)

            // Without a window the method returns early and nothing is shown or reported.
            val window = dialog.window ?: return
            val mViewId = dialog.findViewById<Button>(R.id.btn_yes)
            val tv_description = dialog.findViewById<TextView>(R.id.tv_description)
            val tv_title = dialog.findViewById<TextView>(R.id.tv_title)

            // A null or empty title or description keeps whatever text the layout already holds.
            // For example, a null description leaves the layout's default message in place.
            if (!title.isNullOrEmpty() && tv_title != null) tv_title.text = title
            if (!description.isNullOrEmpty() && tv_description != null) tv_description.text = description

            // ConfirmListener and CancelListener both get the callback and the dialog, so the
            // callback hears the answer from whichever button was clicked.
            mViewId.setOnClickListener(ConfirmListener(dialogListener, dialog, 7))

            val mViewId2 = dialog.findViewById<Button>(R.id.btn_no)
            mViewId2.setOnClickListener(CancelListener(dialogListener, dialog, 8))

            mViewId.setOnFocusChangeListener(ButtonFocusListenerAlt(mViewId, context, null, null))
            mViewId2.setOnFocusChangeListener(ButtonFocusListenerAlt(mViewId2, context, null, null))

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Asks before a delete; [callback] gets the answer. */
    @JvmStatic
    fun showDeleteDialog(context: Context, callback: ConfirmCallback) =
        showConfirmationDialog(context, context.getString(R.string.delete_title), context.getString(R.string.delete_message), callback)

    /** Asks before a delete and runs [task] on Yes. */
    fun showDeleteDialog(context: Context, task: ExecutableTask) =
        showDeleteDialog(context, object : ConfirmCallback {
            // Only Yes reaches the task. The wrapper lets this overload reuse the ConfirmCallback
            // version, with the shared delete title and message.
            override fun onConfirm() = task.execute()

            // No keeps the item; nothing is run.
            override fun onCancel() = Unit
        })

    fun showEpgDialog(context: Context, epgList: List<EpgListing>) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Reuses the category dialog layout, filling the same recycler view with EPG listings
            // instead of categories.
            dialog.setContentView(R.layout.show_category_dialog)

            // A null window stops the method before any views are wired, so no dialog appears.
            if (dialog.window == null) return

            val ivCancel = dialog.findViewById<ImageView>(R.id.ivCancel)
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val epgAdapter = EpgAdapter(context, epgList, false)
            recyclerView?.adapter = epgAdapter

            // The cancel icon is the only listener this method attaches. The list rows get no
            // click handling here.
            ivCancel.setOnClickListener(IndexedDismissListener(dialog, 0))

            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(context, R.color.colorOverlay))
            )
            // There is no isFinishing check here, because this method receives a plain Context
            // rather than an Activity.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showSeasonDialog(
        activity: Activity,
        seasonNumList: ArrayList<Int>,
        selectedSeason: Int?,
        seasonClick: SeasonClickListener
    ) {
        try {
            val dialog = createBaseDialog(activity, R.layout.show_category_dialog)
            val ivCancel = dialog.findViewById<ImageView>(R.id.ivCancel)

            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Uses the same forward-then-dismiss wrapper as the category dialog. The season number
            // and the sort flag reach the caller unchanged before the dialog closes.
            val adapter = SeasonAdapter(
                seasonNumList,
                selectedSeason,
                activity,
                object : SeasonClickListener {
                    override fun onSeasonClick(seasonNum: Int, sort: Boolean) {
                        seasonClick.onSeasonClick(seasonNum, sort)
                        dialog.dismiss()
                    }
                }
            )
            recyclerView?.adapter = adapter

            ivCancel.setOnClickListener(DialogDismissListener(dialog, 0))

            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay))
            )

            if (!activity.isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showExitDialog(activity: Activity) {
        try {
            val dialog = Dialog(activity)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Builds the window inline, then styles it below according to the device type.
            dialog.setContentView(R.layout.exit_alert)
            dialog.setCanceledOnTouchOutside(false)

            val window = dialog.window ?: return
            val mViewId = dialog.findViewById<Button>(R.id.btn_positive)
            mViewId?.let { it.text = activity.getString(R.string.yes) }
            // ActionListener is given the activity as well as the dialog, so the Yes action has
            // access to the activity itself.
            mViewId.setOnClickListener(ActionListener(dialog, activity, 6))

            val mViewId2 = dialog.findViewById<Button>(R.id.btn_negative)
            mViewId2?.let { it.text = activity.getString(R.string.no) }
            mViewId2.setOnClickListener(DismissListener(dialog, 1))

            mViewId.setOnFocusChangeListener(ButtonFocusListenerAlt(mViewId, activity, null, null))
            mViewId2.setOnFocusChangeListener(ButtonFocusListenerAlt(mViewId2, activity, null, null))

            // TV and tablet devices get a full-screen, overlay-tinted window. Phones keep the
            // layout's own size on a transparent background.
            if (SessionUtils.isTvDevice(activity) || SessionUtils.isTabletDevice(activity)) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                window.setBackgroundDrawable(
                    ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay))
                )
            } else {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            if (!activity.isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun showParentalPasswordDialog(
        context: Context,
        parentalPin: String?,
        dialogListener: ConfirmCallback
    ) {
        try {
            val dialog = createBaseDialog(context, R.layout.parental_password_dialog)
            // Together with setCancelable(false), neither an outside tap nor the back key closes
            // this dialog, so only the two buttons can.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)

            val btnPositive = dialog.findViewById<Button>(R.id.btn_positive)
            val btnNegative = dialog.findViewById<Button>(R.id.btn_negative)
            val etConfirm = dialog.findViewById<EditText>(R.id.etConfirmPass)
            val etEnter = dialog.findViewById<EditText>(R.id.etPwd)

            // A null pin throws here and the catch drops the dialog. An empty pin shows both the
            // entry and confirmation fields. A non-empty pin, for example "1234", shows only the
            // entry field with the unlock label.
            val isPinEmpty = parentalPin!!.isEmpty()

            if (!isPinEmpty) {
                etConfirm?.visibility = View.GONE
                etEnter?.visibility = View.VISIBLE
                etEnter?.hint = context.getString(R.string.password)
                // The keyboard's action key becomes GO, but only on the unlock path, where a
                // single field is shown.
                etEnter.imeOptions = EditorInfo.IME_ACTION_GO
                btnPositive.text = context.getString(R.string.unlock)
            } else {
                etConfirm?.visibility = View.VISIBLE
                etEnter?.visibility = View.VISIBLE
            }

            // The listener receives both fields, the isPinEmpty flag and the stored pin, so at
            // click time it can tell setting a pin apart from unlocking with one.
            btnPositive.setOnClickListener(
                PasswordListener(etEnter, isPinEmpty, etConfirm, context, dialogListener, dialog, parentalPin)
            )
            btnNegative.setOnClickListener(ConfirmClickListener(dialogListener, dialog, 1))

            applyFocusHighlight(btnPositive, context)
            applyFocusHighlight(btnNegative, context)

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showPermissionDialog(activity: Activity) {
        try {
            // Reuses the generic confirmation layout, filling in fixed permission texts instead of
            // caller-supplied ones.
            val dialog = createBaseDialog(activity, R.layout.confirmation_dialog)
            dialog.setCanceledOnTouchOutside(false)

            val tv_description = dialog.findViewById<TextView>(R.id.tv_description)
            val tv_title = dialog.findViewById<TextView>(R.id.tv_title)
            // Null-safe assignments, so a layout without these views keeps its own text instead of
            // failing.
            tv_title?.text = activity.getString(R.string.permission)
            tv_description?.text = activity.getString(R.string.permission_required)

            val mViewId = dialog.findViewById<Button>(R.id.btn_yes)
            mViewId.text = activity.getString(R.string.ok)
            // The OK button's CancelListener is built from the activity and the dialog rather than
            // from a ConfirmCallback.
            mViewId.setOnClickListener(CancelListener(activity, dialog, 7))

            val mViewId2 = dialog.findViewById<Button>(R.id.btn_no)
            mViewId2.setOnClickListener(IndexedDismissListener(dialog, 2))

            mViewId.setOnFocusChangeListener(ButtonFocusListenerAlt(mViewId, activity, null, null))
            mViewId2.setOnFocusChangeListener(ButtonFocusListenerAlt(mViewId2, activity, null, null))

            if (!activity.isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showRefreshDialog(context: Context, type: String, dialogListener: ConfirmCallback) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.refresh_data_alert)
            // Outside taps do not close the dialog, but the back key still can.
            dialog.setCanceledOnTouchOutside(false)

            val window = dialog.window ?: return
            val mViewId = dialog.findViewById<Button>(R.id.btn_yes)
            val tv_description = dialog.findViewById<TextView>(R.id.tv_description)
            // Yes goes to ConfirmClickListener and No to ActionListener. Both are handed the same
            // callback and the dialog.
            mViewId.setOnClickListener(ConfirmClickListener(dialogListener, dialog, 0))

            val mViewId2 = dialog.findViewById<Button>(R.id.btn_no)
            mViewId2.setOnClickListener(ActionListener(dialogListener, dialog, 7))

            // Each plain type and its "_category" twin share one message, and any other type gets
            // the generic refresh text. For example, "movie_category" shows the movie message and
            // "radio" shows the generic one.
            if (tv_description != null) {
                when (type) {
                    "live" -> tv_description.text = context?.getString(R.string.do_you_want_to_refresh_live)
                    "movie" -> tv_description.text = context?.getString(R.string.do_you_want_refresh_movies)
                    "series" -> tv_description.text = context?.getString(R.string.do_you_want_to_refresh_series)
                    "live_category" -> tv_description.text = context?.getString(R.string.do_you_want_to_refresh_live)
                    "movie_category" -> tv_description.text = context?.getString(R.string.do_you_want_refresh_movies)
                    "series_category" -> tv_description.text = context?.getString(R.string.do_you_want_to_refresh_series)
                    else -> tv_description.text = context?.getString(R.string.do_you_want_to_refresh)
                }
            }

            // Unlike the other dialogs, these buttons use ButtonFocusListener with explicit
            // drawables instead of the Alt variant.
            mViewId.setOnFocusChangeListener(
                ButtonFocusListener(mViewId, context, R.drawable.button1_drawable, R.drawable.button_white)
            )
            mViewId2.setOnFocusChangeListener(
                ButtonFocusListener(mViewId2, context, R.drawable.button1_drawable, R.drawable.button_white)
            )

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun showSortDialog(context: Context, type: String, dialogListener: SortCallback) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.sort_alert_box)
            dialog.setCanceledOnTouchOutside(false)

            // A null window returns before anything is shown, leaving the callback uncalled.
            val window = dialog.window ?: return
            val mViewId = dialog.findViewById<RadioGroup>(R.id.rg_radiogroup)
            val mViewId2 = dialog.findViewById<Button>(R.id.btn_positive)
            val mViewId3 = dialog.findViewById<Button>(R.id.btn_negative)
            val rb_Default = dialog.findViewById<RadioButton>(R.id.rb_Default)
            val rb_top_added = dialog.findViewById<RadioButton>(R.id.rb_top_added)
            val rb_channel_asc = dialog.findViewById<RadioButton>(R.id.rb_channel_asc)
            val rb_channel_desc = dialog.findViewById<RadioButton>(R.id.rb_channel_desc)
            val rb_atoz = dialog.findViewById<RadioButton>(R.id.rb_atoz)
            val rb_ztoa = dialog.findViewById<RadioButton>(R.id.rb_ztoa)

            mViewId2.setOnFocusChangeListener(ButtonFocusListenerAlt(mViewId2, context, null, null))
            mViewId3.setOnFocusChangeListener(ButtonFocusListenerAlt(mViewId3, context, null, null))

            rb_Default.onFocusChangeListener = ViewFocusListener(rb_Default, 1.09f)
            rb_top_added.onFocusChangeListener = ViewFocusListener(rb_top_added, 1.09f)
            rb_atoz.onFocusChangeListener = ViewFocusListener(rb_atoz, 1.09f)
            rb_ztoa.onFocusChangeListener = ViewFocusListener(rb_ztoa, 1.09f)
            rb_channel_asc.onFocusChangeListener = ViewFocusListener(rb_channel_asc, 1.09f)
            rb_channel_desc.onFocusChangeListener = ViewFocusListener(rb_channel_desc, 1.09f)

            // The channel-number options start hidden. Only the "live" and "radio" branches below
            // make them visible again.
            rb_channel_asc.visibility = View.GONE
            rb_channel_desc.visibility = View.GONE

            // The stored sort value for this type picks the checked button. "1" through "5" select
            // a specific option, and anything else, including null, checks Default. For example,
            // "3" checks Z to A.
            when (SortPrefs.getSortValue(type)) {
                "1" -> rb_top_added.isChecked = true
                "2" -> rb_atoz.isChecked = true
                "3" -> rb_ztoa.isChecked = true
                "4" -> rb_channel_asc.isChecked = true
                "5" -> rb_channel_desc.isChecked = true
                else -> rb_Default.isChecked = true
            }

            // Category types hide top-added, "live" and "radio" show all options, and every other
            // type keeps the channel options hidden.
            if (type == "live_category" || type == "movie_category" || type == "series_category") {
                rb_top_added.visibility = View.GONE
            } else if (type == "live") {
                rb_top_added.visibility = View.VISIBLE
                rb_channel_asc.visibility = View.VISIBLE
                rb_channel_desc.visibility = View.VISIBLE
            } else if (type == "radio") {
                rb_top_added.visibility = View.VISIBLE
                rb_channel_asc.visibility = View.VISIBLE
                rb_channel_desc.visibility = View.VISIBLE
            } else {
                rb_channel_asc.visibility = View.GONE
                rb_channel_desc.visibility = View.GONE
            }

            // This check runs after the type branches, so for an m3u login it hides top-added
            // whatever the type is. A null preferences object compares as unequal and leaves
            // visibility unchanged.
            if (AppPreferences.sharedPreferences?.getString("login_type", "xtream code api") == "xtream code m3u") {
                rb_top_added.visibility = View.GONE
            }

            mViewId3.setOnClickListener(MultiCaseDismissListener(dialog, 1))
            // The listener is given the RadioGroup itself, so it reads whichever option is checked
            // when the positive button is clicked, together with the type and the callback.
            mViewId2.setOnClickListener(SortOrCastListener(mViewId, type, dialogListener, dialog))

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

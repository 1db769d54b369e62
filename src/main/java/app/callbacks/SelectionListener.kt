/*
 * Takes the file chosen in the picker and, for BackUpActivity, shows it and restores from it.
 */
package app.callbacks

import android.net.Uri
import android.widget.TextView
import com.github.angads25.filepicker.controller.DialogSelectionListener
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.swordsiptv.R
import java.io.File

/** The file chosen in an in-app FilePickerDialog; the number picks the host screen. */
class SelectionListener(private val host: Any, private val case: Int) : DialogSelectionListener {
    override fun onSelectedFilePaths(files: Array<out String>?) {
        // Only the first path counts; a null or empty selection does nothing.
        val path = files?.firstOrNull() ?: return
        when (case) {
            0 -> {
                // BackUpActivity restore (legacy storage): the chosen backup file is shown and restored.
                val activity = host as BackUpActivity
                // Kept, so that ClickListener2 case 4 can restore from this file again without a
                // new pick.
                activity.backupPath = path
                activity.findViewById<TextView>(R.id.tvPath)?.text = path
                activity.runBackupOrRestore(Uri.fromFile(File(path)))
            }
        }
    }
}

/*
 * Robolectric tests that drive the VPN screens by reading each intent a screen records as started
 * and then opening the target with that intent, so each step passes only if the previous screen
 * handed over the expected extras. open records every activity controller so resetVpn can tear
 * them down and then clear the static VPN state that outlives an activity. Slow work such as
 * downloads, scans and the tunnel is awaited with Provider.waitFor, which runs the main looper
 * while it polls.
 */
package com.velbevel.devplayer.vpn.activties

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.database.DatabaseUtils
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.CredentialPrefs
import app.util.AppUtils
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.swordsiptv.R
import database.DatabaseHelper
import de.blinkt.openvpn.core.OpenVPNService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import testutil.Provider
import vpnstate.VpnState
import java.io.File

/** Import an .ovpn profile, save it, list it, connect and disconnect (stubs/ server and tunnel). */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    /**
     * Controllers of every activity a test opened, in opening order, so resetVpn can pause, stop
     * and destroy them newest first.
     */
    private val opened = ArrayList<ActivityController<*>>()
    /**
     * Minimal profile written by profileFile; the browse test compares the saved file's text with
     * it exactly, so any rewrite of the content on save fails there.
     */
    private val profile = "client\nremote 127.0.0.1 1194\nauth-user-pass\n"

    @Before
    fun setUp() {
        // Granted up front so that screens which check these storage permissions go on without
        // requesting them.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Points the stored "url" preference at the local provider server, and reading
        // Provider.url starts that server on first use; the import test expects its default
        // archive address to be built from this value.
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url).commit()
    }

    @After
    fun resetVpn() {
        // runCatching lets teardown go on when a controller is already destroyed or a lifecycle
        // step throws, so the static resets below still run.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // The service, the connected flag and the shared model are static and outlive the test's
        // activities, so without these resets a later test could start connected or with an
        // earlier profile.
        OpenVPNService.stopVpn()
        VpnState.connected = false
        VPNConnectActivity.vpnModel = null
    }

    /**
     * Builds the activity with the optional intent, records its controller for teardown, and runs
     * setup (create, start, resume, visible) before returning the instance.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /**
     * nextStartedActivity removes the entry it returns, so each call yields the following start;
     * if nothing is started within waitFor's default ten seconds, the test fails there.
     */
    private fun next(from: Activity): Intent {
        var intent: Intent? = null
        Provider.waitFor { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * The connect form shows its state with a "Status : " prefix, while ConnectVpnActivity shows
     * the bare state.
     */
    private fun status(act: Activity) = act.findViewById<TextView>(R.id.tvStatus).text.toString()

    /** VPNConnectActivity with [file] picked through Browse's result listener and the auth mode [auth]. */
    private fun connectForm(file: File, auth: Int = R.id.radio_yes): VPNConnectActivity {
        val form = open(VPNConnectActivity::class.java)
        form.findViewById<Button>(R.id.button_browse).performClick()
        // Browse must have started an activity for result; reusing that intent lets receiveResult
        // answer the same request, and RESULT_OK with the file's URI stands for the user's pick.
        val pick = shadowOf(form).nextStartedActivityForResult.intent
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Callers choose the auth mode; the unreadable-profile test passes radio_no and enters no
        // credentials.
        form.findViewById<RadioButton>(auth).performClick()
        return form
    }

    /**
     * Rewrites the file on every call, replacing an earlier one of the same name; the default
     * home.ovpn becomes the model name "home" that the browse test checks.
     */
    private fun profileFile(name: String = "home.ovpn") = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(profile) }

    @Test
    fun urlImportSavesTheArchiveProfileIntoTheListAndATapOpensIt() {
        // Starts from Welcome's VPN button, which must hand over to the certificate list.
        val welcome = open(WelcomeActivity::class.java)
        welcome.findViewById<Button>(R.id.buttonVpn).performClick()
        val toList = next(welcome)
        assertEquals(AddedVpnCertificateActivity::class.java.name, toList.component!!.className)
        val list = open(AddedVpnCertificateActivity::class.java, toList)
        // The add control is clicked only once its container is visible.
        Provider.waitFor { list.findViewById<LinearLayout>(R.id.ll_add_Certificate).visibility == View.VISIBLE }
        list.findViewById<LinearLayout>(R.id.ll_add).performClick()
        // The add request is kept so its intent can answer the list after login finishes; clearing
        // the recorded starts keeps the later next(list) from returning this import intent instead
        // of the one the row tap starts.
        val add = shadowOf(list).nextStartedActivityForResult
        shadowOf(list).clearNextStartedActivities()
        // Comparing both values as one list reports the class name and the request code together
        // when either is wrong.
        assertEquals(listOf(ImportVpnActivity::class.java.name, 300), listOf(add.intent.component!!.className, add.requestCode))

        val import = open(ImportVpnActivity::class.java, add.intent)
        // The URL field must default to the stored provider address plus certs/Certificates.zip,
        // the archive that the positive button then fetches.
        assertEquals(Provider.url + "certs/Certificates.zip", import.findViewById<EditText>(R.id.editTextUrl).text.toString())
        import.findViewById<Button>(R.id.btn_positive).performClick()
        val toLogin = next(import)
        // Login is told its source through "type": "url" here, "file" in the browse test.
        assertEquals(listOf(VpnLoginActivity::class.java.name, "url"), listOf(toLogin.component!!.className, toLogin.getStringExtra("type")))

        val login = open(VpnLoginActivity::class.java, toLogin)
        val spinner = login.findViewById<Spinner>(R.id.spinner)
        // The spinner is filled only after background work completes, and its selected entry must
        // be the demo-vpn profile from the archive.
        Provider.waitFor { spinner.adapter != null }
        assertEquals("demo-vpn", spinner.selectedItem)
        login.findViewById<Button>(R.id.btn_positive).performClick()
        // Saving finishes the login screen, so nothing started from it is checked.
        assertTrue(login.isFinishing)

        // Answers the list's kept import request with RESULT_OK; the list must then show exactly
        // one saved profile.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, Intent())
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        Provider.waitFor { rows.adapter?.itemCount == 1 && rows.visibility == View.VISIBLE }
        // A forced measure and layout makes the RecyclerView create its first row, so
        // getChildAt(0) has a view to click.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(0).performClick()
        // The row tap must pass the profile as the "model" extra, and its saved file must keep the
        // auth-user-pass line.
        val model = next(list).getParcelableExtra<VpnModel>("model")!!
        assertEquals("demo-vpn", model.fileName)
        assertTrue(File(model.filePath!!).readLines().contains("auth-user-pass"))
    }

    @Test
    fun browseImportHandsThePickedFileOnAndSaveAndConnectOpensIt() {
        val import = open(ImportVpnActivity::class.java)
        import.findViewById<RadioButton>(R.id.radio_file).performClick()
        import.findViewById<Button>(R.id.btn_positive).performClick()
        // With the file radio chosen, the positive button opens a picker for result instead of
        // going to login; clearing the queue leaves next(import) only the start that follows the
        // pick.
        val pick = shadowOf(import).nextStartedActivityForResult
        shadowOf(import).clearNextStartedActivities()
        assertEquals(300, pick.requestCode)
        shadowOf(import).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(profileFile())))
        val toLogin = next(import)
        assertEquals("file", toLogin.getStringExtra("type"))

        val login = open(VpnLoginActivity::class.java, toLogin)
        login.findViewById<Button>(R.id.button_save_connect).performClick()
        // Read directly rather than through next, because save-and-connect must already have
        // started its target by the time the click returns.
        val model = shadowOf(login).nextStartedActivity.getParcelableExtra<VpnModel>("model")!!
        assertEquals("home", model.fileName)
        assertEquals(profile, File(model.filePath!!).readText())
        // Robolectric gives each test fresh app data, so one row in vpntable means this save alone
        // wrote it; use closes the helper afterwards.
        DatabaseHelper(login).use { assertEquals(1L, DatabaseUtils.queryNumEntries(it.readableDatabase, "vpntable")) }
    }

    @Test
    fun saveBeforeTheScannedProfilesAreListedKeepsTheScreenOpen() {
        // Puts a profile in the app storage's vpncertificate folder so the login screen has
        // something to scan.
        File(AppUtils.getStoragePath(), "vpncertificate").apply { mkdirs() }.resolve("home.ovpn").writeText(profile)
        val scans = ArrayList<Runnable>()
        // AsyncTask work is captured instead of run, so the test decides when the scans execute.
        ShadowPausedAsyncTask.overrideExecutor { scans.add(it) }
        val login = open(VpnLoginActivity::class.java)
        // Runs the scans, but AsyncTask posts their results to the main looper, which is not idled
        // before the click, so nothing is listed yet when save is pressed.
        scans.forEach { it.run() }
        login.findViewById<Button>(R.id.btn_positive).performClick()
        // Saving with nothing listed must leave the login screen open.
        assertTrue(!login.isFinishing)
    }

    @Test
    fun savedProfileConnectsOnceTheCredentialsDialogIsFilled() {
        // Built by hand with only a name and a path, so no import step runs and no credentials are
        // stored with the model.
        val model = VpnModel().apply { fileName = "home"; filePath = profileFile().absolutePath }
        val intent = Intent(RuntimeEnvironment.getApplication(), ConnectVpnActivity::class.java).putExtra("model", model)
        val screen = open(ConnectVpnActivity::class.java, intent)
        Provider.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's own view must hold the username field first and the password field second.
        val fields = shadowOf(dialog).view as LinearLayout
        (fields.getChildAt(0) as EditText).setText("demo")
        (fields.getChildAt(1) as EditText).setText("demo")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both the screen's own flag and the shared VpnState must turn true.
        Provider.waitFor { screen.connected && VpnState.connected }
        val dot = screen.findViewById<ImageView>(R.id.ivVpnStatus).drawable
        // createdFromResId shows which drawable resource the status dot was set from; the green
        // circle is expected once connected.
        assertEquals(R.drawable.ic_circle_green, shadowOf(dot).createdFromResId)
        assertEquals("CONNECTED", status(screen))
    }

    @Test
    fun connectFormConnectsWithCredentialsAndDisconnects() {
        val form = connectForm(profileFile())
        form.findViewById<EditText>(R.id.editTextUsername).setText("demo")
        form.findViewById<EditText>(R.id.editTextPassword).setText("demo")
        val button = form.findViewById<Button>(R.id.btn_positive)
        button.performClick()
        // One button toggles: after connecting it reads Disconnect, and a second click must bring
        // the status to NOPROCESS with the shared flag cleared.
        Provider.waitFor { status(form) == "Status : CONNECTED" }
        assertEquals(listOf("Disconnect", true), listOf(button.text.toString(), VpnState.connected))

        button.performClick()
        Provider.waitFor { status(form) == "Status : NOPROCESS" }
        assertEquals(listOf("Connect", false), listOf(button.text.toString(), VpnState.connected))
    }

    @Test
    fun connectFormRefusesAWrongPathAndAnEmptyUsername() {
        val form = connectForm(profileFile())
        val path = form.findViewById<EditText>(R.id.editTextUrl)
        // Keeps the path that the picker filled in, so it can be restored for the second check.
        val typed = path.text.toString()
        // A text-file path must be refused with a toast.
        path.setText("/sdcard/profile.txt")
        form.findViewById<Button>(R.id.btn_positive).performClick()
        assertEquals("invalid path", ShadowToast.getTextOfLatestToast())

        // With the path restored and only a password, the username field must get the Required
        // error and no username may reach the shared model.
        path.setText(typed)
        form.findViewById<EditText>(R.id.editTextPassword).setText("demo")
        form.findViewById<Button>(R.id.btn_positive).performClick()
        assertEquals("Required", form.findViewById<EditText>(R.id.editTextUsername).error?.toString())
        // The safe call lets this pass whether the model was never set or holds no username.
        assertNull(VPNConnectActivity.vpnModel?.username)
    }

    @Test
    fun unreadableProfileEndsFailed() {
        // gone.ovpn is never written, so the picked URI points at a missing file.
        val form = connectForm(File(RuntimeEnvironment.getApplication().cacheDir, "gone.ovpn"), R.id.radio_no)
        form.findViewById<Button>(R.id.btn_positive).performClick()
        Provider.waitFor { status(form) == "Status : FAILED" }
        assertTrue(!form.connected && !VpnState.connected)
    }
}

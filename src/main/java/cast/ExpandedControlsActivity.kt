package cast

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/** The Cast SDK's full-screen controller for the media playing on the receiver. */
class ExpandedControlsActivity : ExpandedControllerActivity()

/*
 * Declares an activity that adds nothing to the base Activity class.
 */
package zaldevik.yys.sbm;

import android.app.Activity;

public class MySelfShare extends Activity {
}

/*
 * Subclasses RadioButton, adding only a constructor that takes a Context.
 */
package zaldevik.yys.java;

import android.content.Context;
import android.widget.RadioButton;

public class MyRedio extends RadioButton {
    public MyRedio(Context context) {
        super(context);
    }
}

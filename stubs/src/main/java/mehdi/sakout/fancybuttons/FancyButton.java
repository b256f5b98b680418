// Replacement for FancyButton of the fancybuttons library (mehdi.sakout.fancybuttons), which is not used
// here: a plain Button carrying a text, used in layouts and cast from findViewById.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package calligraphy;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the custom-font library: a plain ContextWrapper; views keep their normal fonts.
 */
public class CalligraphyContextWrapper extends ContextWrapper {

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    /**
     * The library's wrapper swaps in its own LayoutInflater; this one passes everything to base.
     */
    public static ContextWrapper wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }
}

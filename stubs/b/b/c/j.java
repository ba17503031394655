// Stand-in for the app-compat activity base class (not served here): a plain Activity.
package b.b.c;

import android.app.Activity;

public class j extends Activity {
}

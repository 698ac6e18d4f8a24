/*
 * Defines the keys for the shuffle and repeat settings, plus a preference screen that adds nothing
 * to the base activity's setup.
 */
package prisabex.biz.khmerfunnyvoice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity
{

    public static final String PREF_SHUFFLE="PREF_SHUFFLE";
    public static final String PREF_REPEAT="PREF_REPEAT";
	
    @Override public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
    }
}

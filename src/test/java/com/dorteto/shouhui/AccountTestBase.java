package com.dorteto.shouhui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.prev.JobTestBase;
import com.dorteto.shouhui.fragment.MineFragment;

/**
 * What the account tests add to the job tests' base: the launcher with its account tab open, and
 * the screens that the tab's rows start.
 */
abstract class AccountTestBase extends JobTestBase {

    /**
     * Set by openAccountTab; openFromTab and tabText need it set first.
     */
    protected MineFragment mine;

    /** Starts the launcher and taps its account tab. */
    protected void openAccountTab() {
        launcher().findViewById(R.id.tabMine).performClick();
        // The tab puts its fragment in the launcher's container.
        mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull("the account tab hosts MineFragment", mine);
    }

    /** Taps a row of the account tab and starts the screen it asked for. */
    protected <T extends Activity> T openFromTab(int rowId, Class<T> type) {
        mine.getView().findViewById(rowId).performClick();
        // Robolectric only records the started intent; start builds the screen from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the row starts a screen", intent);
        return start(type, intent);
    }

    protected String tabText(int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id, or a view that is not a TextView, throws here.
        return ((TextView) view).getText().toString();
    }
}

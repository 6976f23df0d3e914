package com.prilaro.telcellpassatiempo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.prilaro.telcellpassatiempo.Activities.HelpActivity;
import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Activities.TutorialActivity;
import com.prilaro.telcellpassatiempo.Components.EditTextWithValidation;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TutorialTest extends AppTest {

    private static TutorialActivity tutorial() {
        return Robolectric.buildActivity(TutorialActivity.class).setup().get();
    }

    private static int selected(TutorialActivity t) throws Exception {
        Field selection = t.findViewById(R.id.indicator_view).getClass().getDeclaredField("selection");
        selection.setAccessible(true);
        return selection.getInt(t.findViewById(R.id.indicator_view));
    }

    private static Intent started(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    private static void click(TutorialActivity t, int id) {
        t.findViewById(id).performClick();
        settle();
    }

    // A first login opens the tutorial (two pages, first selected); close leaves it for the main screen.
    @Test
    public void firstLoginOpensTutorialThenMain() throws Exception {
        LoginActivity login = launch(null, LoginActivity.class);
        ((EditTextWithValidation) login.findViewById(R.id.phone_field)).setText("5512345678");
        login.findViewById(R.id.login_button).performClick();
        TutorialActivity t = next(login, TutorialActivity.class);
        assertFalse(PrefsAccount.isFirstLogin(t));
        ViewPager pager = (ViewPager) t.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, selected(t));
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
        click(t, R.id.close_button);
        assertEquals(MainActivity.class.getName(), started(t).getComponent().getClassName());
        assertTrue(t.isFinishing());
    }

    // Left and right move one page, stop at either end, and the indicator follows.
    @Test
    public void arrowsMoveWithinThePages() throws Exception {
        TutorialActivity t = tutorial();
        ViewPager pager = (ViewPager) t.findViewById(R.id.container);
        int[] clicks = {R.id.left_button, R.id.right_button, R.id.right_button, R.id.left_button};
        int[] pages = {0, 1, 1, 0};
        for (int i = 0; i < clicks.length; i++) {
            click(t, clicks[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(pages[i], selected(t));
        }
    }

    // The help button opens help on the tutorial page; back leaves the tutorial for the main screen.
    @Test
    public void helpButtonAndBackLeaveTheTutorial() {
        TutorialActivity t = tutorial();
        click(t, R.id.tutorial_button);
        assertTrue(t.isFinishing());
        Intent started = started(t);
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tutorial", started.getStringExtra("msisdn"));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        settle();
        assertNotNull(help.getSupportFragmentManager().findFragmentByTag("tutorial_fragment"));

        TutorialActivity other = tutorial();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(MainActivity.class.getName(), started(other).getComponent().getClassName());
    }
}

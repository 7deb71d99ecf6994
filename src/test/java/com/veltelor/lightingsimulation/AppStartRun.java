/*
 * Walks each launch for up to six pages. It starts the launcher, prints the visible texts of its
 * window or of a newer dialog, clicks the first matching view id, and runs the main looper for two
 * seconds. Then it builds whatever activity was started next. The printed field lasts across both
 * follow calls, so a dialog already printed is not printed or clicked again. The second launch
 * passes no ids, so it only prints.
 */
package com.veltelor.lightingsimulation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltelor.lightingsimulation.module.main.StartLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's start command: launches the launcher activity under Robolectric, the app's host here,
 * follows the pages it opens and prints what each shows, then launches it a second time. With
 * -Dls.click=ID,ID,... each page of the first launch clicks the first of those views that it has
 * (btn_confirm accepts the privacy policy). The app's server stand-in (stubserver.StubServer) runs
 * meanwhile on the port of the "ls.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

    /**
     * The dialog last printed. ShadowDialog keeps returning the latest dialog, and without this
     * field it would be reported again on every page.
     */
    private Dialog printed;

    @Test
    public void start() throws Exception {
        stubserver.StubServer.ensureStarted();
        follow(System.getProperty("ls.click", ""));
        System.out.println("== launch again");
        follow("");
    }

    private void follow(String click) throws Exception {
        // Drops starts left from the first launch so that next() sees only activities opened
        // during this run.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity activity = Robolectric.setupActivity(StartLaunchActivity.class);
        // The cap of six ends a chain of activities that keep starting one another; a null from
        // next() ends the walk early.
        for (int page = 0; activity != null && page < 6; page++) {
            print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog not seen before takes the click; otherwise the activity's own
            // window does, so each page gets at most one click per round.
            if (dialog != null && dialog != printed && dialog.isShowing()) {
                printed = dialog;
                print(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                clickIn(dialog.getWindow().getDecorView(), click);
            } else {
                clickIn(activity.getWindow().getDecorView(), click);
            }
            // Two seconds of simulated time lets delayed posts fire before the next start is read,
            // such as the launcher's wait of about 1.5 s checked in StartLaunchTest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (activity.isFinishing()) {
                System.out.println("<- " + activity.getClass().getSimpleName() + " closed");
            }
            // Only one queued start is followed per page; any others stay queued for later rounds.
            activity = next();
        }
    }

    private Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // An intent that carries only an action has no component, so the package manager resolves
        // it to the activity class that handles it.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        System.out.println("-> " + name);
        // The new activity is given the same intent, so it sees the action and extras its starter
        // set.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    private void clickIn(View root, String idNames) {
        // An empty setting splits into one empty name; getIdentifier returns 0 for it, so nothing
        // is clicked.
        for (String idName : idNames.split(",")) {
            int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
            // getIdentifier gives 0 for a name unknown in this package, and such a name is skipped
            // without a lookup.
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null) {
                System.out.println("click " + idName);
                view.performClick();
                return;
            }
        }
    }

    private void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited depth first in index order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

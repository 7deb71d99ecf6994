/*
 * Tests the exam home page from the main screen onward. The question bank loads, a subject is
 * selected, a mock exam starts, the order test's record is cleared, and the remaining entries open
 * their targets. await and nextStarted are shared with the other test classes, and await bridges
 * the background loading back to the main looper. The stub server and the WeChat host must be
 * installed before the main activity starts.
 */
package com.veltelor.lightingsimulation.qapannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.main.MainActivity;
import com.veltelor.lightingsimulation.module.qlist.QtListActivity;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;
import com.veltelor.lightingsimulation.module.webview.SimpleWebViewFragment;
import com.veltelor.lightingsimulation.module.webview.WebViewActivity;
import com.nordato.qapannel.QaPanelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import exam.ExamManager;
import exam.ExamUtils;
import examdb.QuestionRepository;
import stubserver.ServerTests;
import stubserver.WeChatHost;

@RunWith(RobolectricTestRunner.class)
public class ExamHomeTest {

    /** Runs the main looper until the work of the background threads has come back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of looper idling with a 10 ms sleep, about five seconds. The
        // final assert fails the test if the condition never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Read from the application shadow, so an activity started by any screen is seen. It returns
     * null when nothing is pending.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeLoadsBankSelectsSubjectAndOpensEachEntry() throws Exception {
        ServerTests.start();
        WeChatHost.install();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnQList).performClick();
        assertEquals(QtListActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.btnExamHome).performClick();
        // The home page is built from the intent that the main screen started, so it receives the
        // same extras.
        ActivityController<ExamTestHomeV2Activity> page = Robolectric.buildActivity(ExamTestHomeV2Activity.class, nextStarted()).setup();
        ExamTestHomeV2Activity home = page.get();
        // The bank loads from the shipped file; then the button says so and takes no more taps.
        await(() -> !home.checkBankButton.isEnabled());
        // The disabled button and its text both show that the bank is loaded.
        assertEquals(home.getString(R.string.tip_had_load_q_bank), home.checkBankButton.getText().toString());
        assertTrue(ExamManager.getInstance().isLoaded());
        // Waits for the page's own opening of this run's database (the flag above may be an
        // earlier test's).
        QuestionRepository.getInstance().init(home);
        // Only a SimpleWebViewFragment is accepted in the web container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.webContainer) instanceof SimpleWebViewFragment);
        assertEquals(View.VISIBLE, home.getAdContainer().getVisibility());
        assertTrue(home.bannerAd != null);

        home.subject4Button.performClick();
        assertTrue(home.subject4Button.isSelected());
        assertFalse(home.subject1Button.isSelected());
        // Selecting subject 4 recolours the mock test label, and the shared exam config records
        // subject 4.
        assertEquals(home.getColor(R.color.exam_item_subject_4), home.mockTestButton.labelView.getCurrentTextColor());
        assertEquals(4, QaPanelManager.getInstance().getExamConfig().getSubject());

        home.mockTestButton.performClick();
        ServerTests.settle();
        // The exam opens only after the background work finishes, so the test waits for a pending
        // activity on the home shadow.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent exam = nextStarted();
        assertEquals(ExamTestingActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("科目四 | 模拟考试", exam.getStringExtra("title"));
        // The subject 4 mock session holds 50 questions.
        assertEquals(50, ExamManager.getInstance().getSession().getQuestions().size());

        // Clearing asks first; confirming forgets the order test's place.
        QaPanelManager.getInstance().jumpToQuestion(5);
        ExamUtils.saveRecord(4, ExamUtils.toQuestionSet(4));
        assertTrue(ExamUtils.getRecord(4, ExamUtils.toQuestionSet(4)) > 0);
        home.findViewById(R.id.btnClsOrderTestingRecord).performClick();
        // The clear only happens on the dialog's confirm button, and its toast arrives after
        // background work, so the test waits for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> "已清除练习数据".equals(toast()));
        assertEquals(0, ExamUtils.getRecord(4, ExamUtils.toQuestionSet(4)));

        // No wrong answers yet: the wrong-set test says so and opens nothing.
        home.wrongSetTestButton.performClick();
        ServerTests.settle();
        await(() -> home.getString(R.string.tip_empty_question).equals(toast()));
        // A null next intent shows that the wrong-set button started nothing.
        assertEquals(null, nextStarted());

        home.shareWechatButton.performClick();
        // Sharing starts an activity in the WeChat package that WeChatHost installed.
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        home.thankAuthorButton.performClick();
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.feedbackButton.performClick();
        Intent feedback = nextStarted();
        assertEquals(SettingsActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback entry opens settings with the "feed_back" action.
        assertEquals("feed_back", feedback.getAction());
        // Floating the car first asks for the overlay permission.
        home.biubiuCarButton.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());

        // Turned, the page keeps one bottom page.
        page.recreate();
        // After recreate, the fragment manager holds a single fragment, so the bottom page is not
        // added a second time.
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().size());
    }
}

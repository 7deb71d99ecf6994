/*
 * Robolectric tests of the wrong-answer list screen, driven through the QuestionRepository and
 * QaPanelManager singletons. openList waits for the adapter, then lays out the list. The test
 * first checks the empty state. It then saves practice answers for subject 4 and checks that only
 * the wrong ones are listed. A tap on a row starts a search intent, and deleting a row hides that
 * question both from the list and from the repository's wrong questions.
 */
package com.veltelor.lightingsimulation.module.qlist;

import static com.veltelor.lightingsimulation.qapannel.ExamHomeTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltelor.lightingsimulation.R;
import com.nordato.qapannel.QaPanelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import examdb.DrivingTestBank;
import examdb.QuestionRepository;

@RunWith(RobolectricTestRunner.class)
public class WrongListTest {

    /**
     * Starts the list activity, waits for its adapter, and lays the list out so that rows exist to
     * inspect.
     */
    private static QtListActivity openList() throws InterruptedException {
        QtListActivity list = Robolectric.setupActivity(QtListActivity.class);
        // The adapter is set once the list has loaded, so await pumps the main looper until it is
        // non-null or fails after its retry limit.
        await(() -> list.adapter != null);
        RecyclerView view = list.findViewById(R.id.recyclerView);
        // The exact 1080×1920 measure and layout pass gives the RecyclerView a size, so
        // getChildAt(0) returns a bound row rather than null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The title text carries the list count, as in "错题本(2)", so the asserts read the count through
     * it.
     */
    private static String title(QtListActivity list) {
        return list.titleBar.titleText.getText().toString();
    }

    @Test
    public void listShowsPracticeWrongAnswersAndDeleteHidesOne() throws Exception {
        // Left before its list has loaded: it closes without a banner to destroy.
        Robolectric.buildActivity(QtListActivity.class).create().destroy();
        // With nothing saved, the list shows the empty toast and a count of 0.
        QtListActivity empty = openList();
        assertEquals("暂时没有错题~", ShadowToast.getTextOfLatestToast());
        assertEquals("错题本(0)", title(empty));

        // Practice saves a wrong multiple-choice answer, a wrong one and a right one.
        QuestionRepository.getInstance().init(RuntimeEnvironment.getApplication());
        List<DrivingTestBank> bank = QuestionRepository.getInstance().getDatabase().getTestDao().getSubject4Questions();
        // findFirst().get() throws if the subject 4 bank has no question with qaType 2.
        DrivingTestBank multi = bank.stream().filter(q -> q.qaType == 2).findFirst().get();
        // Answers are saved under subject 4 and exam type 0, which is the practice run that the
        // list reads.
        QaPanelManager.getInstance().getExamConfig().setSubject(4).setExamType(0);
        // The pick 2 against the right answers {0} is wrong, and the next line's pick 0 against
        // {0} is right. The multiple-choice picks {0, 3} against {0, 1} are wrong, which gives two
        // wrong entries.
        QaPanelManager.getInstance().saveUserAnswer(bank.get(0).questionId, Arrays.asList(2), new Integer[]{0});
        QaPanelManager.getInstance().saveUserAnswer(bank.get(1).questionId, Arrays.asList(0), new Integer[]{0});
        QaPanelManager.getInstance().saveUserAnswer(multi.questionId, Arrays.asList(0, 3), new Integer[]{0, 1});

        QtListActivity list = openList();
        assertEquals("错题本(2)", title(list));
        RecyclerView view = list.findViewById(R.id.recyclerView);
        View first = view.getChildAt(0);
        // The multiple-choice question, saved last, is expected in the first row.
        assertEquals("练习题目: " + multi.question, ((TextView) first.findViewById(R.id.txvName)).getText().toString());
        // Option indexes become letters, so the picks 0 and 3 read as "AD".
        assertEquals("正确答案: " + multi.answer + "\n你的操作: AD", ((TextView) first.findViewById(R.id.txvContent)).getText().toString());

        first.performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The stem is URL-encoded into the wd parameter, and getQueryParameter decodes it back to
        // the plain stem.
        assertEquals("https://www.baidu.com/s?ie=utf-8&wd=" + Uri.encode(multi.question), search.getData().toString());
        assertEquals(multi.question, search.getData().getQueryParameter("wd"));

        View delete = first.findViewById(R.id.btnIcon);
        // The delete label is the second child of the icon's parent.
        assertEquals("删除", ((TextView) ((ViewGroup) delete.getParent()).getChildAt(1)).getText().toString());
        delete.performClick();
        assertEquals("错题本(1)", title(list));
        assertEquals(1, list.adapter.getItemCount());
        // Hidden, not lost: it stays out of the list and of the wrong-set test.
        assertEquals("错题本(1)", title(openList()));
        assertTrue(QuestionRepository.getInstance().getWrongQuestions(4).stream().noneMatch(q -> q.questionId.equals(multi.questionId)));
    }
}

/*
 * Loads the user's wrongly answered questions from the database on a background thread, then on
 * the UI thread shows them in a RecyclerView, puts the count in the title bar and starts a banner
 * ad. Each row shows the question, the correct answer and the user's formatted answer. Tapping the
 * row's icon deletes the entry from both the database and the shared list; tapping the row opens a
 * web search for the question text. Time between onResume and onStop is summed into
 * studyDurationMillis and reported as a browse event in onDestroy. The questions list is shared by
 * the activity and the adapter and is made non-null before initViews attaches the adapter.
 */
package com.veltelor.lightingsimulation.module.qlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c3.BaseActivity;

import cn.jiguang.analytics.android.api.BrowseEvent;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.view.TitleBarView;

import b3.Question;

import adevent.AdEventListener;

import adloader.AdLoader;
import adloader.AdLoaderParams;

import k3.AnalyticsTracker;

import r3.AnswerFormatter;

import v3.ToastUtil;

import examdb.QuestionRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QtListActivity extends BaseActivity
{
    /**
     * Set to the plain label in onCreate, then rewritten with the count in initViews and again
     * after each deletion.
     */
    public TitleBarView titleBar;

    /**
     * Null until loadQuestions runs; the adapter reads this list directly, so removals here change
     * what it shows after a notify.
     */
    public List<Question> questions;
    public QtListAdapter adapter;
    /**
     * Kept so onDestroy can release the ad loader; stays null if initViews never ran.
     */
    public AdLoader bannerPresenter;

    /**
     * Start of the current visible interval, reset on each onResume.
     */
    public long resumeTimeMillis = System.currentTimeMillis();
    /**
     * Sum of resume-to-stop intervals in milliseconds; resuming at 1000 and stopping at 6000 adds
     * 5000.
     */
    public long studyDurationMillis = 0;

    private void initViews()
    {
        // An empty list only adds a toast; the list and banner are still set up.
        if (questions.isEmpty())
        {
            ToastUtil.show("暂时没有错题~");
        }

        // With three questions the title reads as the label followed by "(3)".
        titleBar.setTitle(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.main_btn_q_list), questions.size()));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Stored in the field so the delete click handler can notify this adapter.
        recyclerView.setAdapter(adapter = new QtListAdapter());

        initBanner();
    }

    private void loadQuestions()
    {
        // Runs on the worker thread started in onCreate, so the query stays off the main thread.
        questions = QuestionRepository.getInstance().getDatabase().getTestDao().getWrongList();
        // A null result becomes an empty list so size() calls in initViews and getItemCount
        // succeed.
        questions = questions == null ? new ArrayList<>() : questions;

        // View setup has to run on the UI thread, and it is posted only after questions is
        // assigned.
        runOnUiThread(this::initViews);
    }

    public final void initBanner()
    {
        AdLoaderParams presenterParams = new AdLoaderParams((ViewGroup) findViewById(R.id.bannerContainer),
                getApplicationContext(), this, "YOUR_AD_SLOT_ID");

        bannerPresenter = new AdLoader(presenterParams, this, new AdEventListener());
        bannerPresenter.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qt_list);

        titleBar = findViewById(R.id.titlebarView);
        titleBar.setTitle(getString(R.string.main_btn_q_list));
        // The query runs on a plain thread; initViews is posted back to the UI thread when it
        // finishes.
        new Thread(this::loadQuestions).start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The reported duration includes only intervals that reached onStop.
        AnalyticsTracker.getInstance().track(new BrowseEvent("QtListActivity", "qt list check", "news", studyDurationMillis));

        // Null if the activity is destroyed before initViews created the loader.
        if (bannerPresenter != null)
        {
            bannerPresenter.destroy();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Adds the time since the last onResume to the running total.
        studyDurationMillis += System.currentTimeMillis() - resumeTimeMillis;
    }

    public class QtListAdapter extends RecyclerView.Adapter<QtListViewHolder>
    {
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull QtListViewHolder viewHolder, int position)
        {
            // The question is captured at bind time so both listeners act on this object, not on
            // whatever sits at the position later.
            Question question = questions.get(position);

            viewHolder.icon.setOnClickListener(new View.OnClickListener()
            {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view)
                {
                    // The database row is removed by id before the in-memory list, so both hold
                    // the same entries.
                    QuestionRepository.getInstance().getDatabase().getTestDao().removeWrong(question.id);

                    // 删除
                    questions.remove(question);
                    // A full refresh redraws every row, and getItemCount then reports the shorter
                    // list.
                    adapter.notifyDataSetChanged();

                    // 更新标题
                    titleBar.setTitle(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.main_btn_q_list), questions.size()));
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uri.encode escapes the question so spaces and non-ASCII text stay one query
                    // value; "a b" becomes "a%20b".
                    String url = "https://www.baidu.com/s?ie=utf-8&wd=" + Uri.encode(question.content);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // ACTION_VIEW lets the system pick an app that can open the URL.
                    startActivity(intent);
                }
            });

            viewHolder.nameText.setText("练习题目: " + question.content);

            // The answer text spans two lines, with the user's stored answer passed through
            // AnswerFormatter.
            String answerInfo = "正确答案: " + question.answer + "\n你的操作: " + AnswerFormatter.format(question.userAnswer);
            viewHolder.contentText.setText(answerInfo);
        }

        @NonNull
        @Override
        public QtListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
            // only for layout params.
            View root = inflater.inflate(R.layout.layout_q_list_list_item, viewGroup, false);
            return new QtListViewHolder(root);
        }

        @Override
        public int getItemCount()
        {
            // Tracks the shared list, so deletions shrink the count.
            return questions.size();
        }
    }

    /**
     * Looks up the three child views once per inflated row so binding does not search the tree
     * again.
     */
    public static class QtListViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView nameText;
        public TextView contentText;

        public QtListViewHolder(@NonNull View itemView)
        {
            super(itemView);

            icon = itemView.findViewById(R.id.btnIcon);
            nameText = itemView.findViewById(R.id.txvName);
            contentText = itemView.findViewById(R.id.txvContent);
        }
    }
}

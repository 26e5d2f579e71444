/*
 * Help-centre FAQ page made of 18 question rows, each paired with an answer layout and an arrow
 * indicator found by numbered view ids. onCreateView inflates the layout and stores all 54 views
 * in fields. onViewCreated, which runs after it, collapses every answer, points every arrow down
 * and gives each question row its own HelpQuesOnClickListener holding that row's answer and arrow.
 * Each listener keeps its own expanded flag, so questions open and close independently. onResume
 * and onPause send matching page start and end events to MobclickAgent.
 */
package com.solrorel.live.yese.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;

/**
 * 帮助中心
 */
public class HelpCenterFragment extends Fragment{

    /**
     * Clickable question rows; the number N in each name matches the N in its layout id
     * help_question_layoutN.
     */
    private View mQuestionLayout1;
    private View mQuestionLayout2;
    private View mQuestionLayout3;
    private View mQuestionLayout4;
    private View mQuestionLayout5;
    private View mQuestionLayout6;
    private View mQuestionLayout7;
    private View mQuestionLayout8;
    private View mQuestionLayout9;
    private View mQuestionLayout10;
    private View mQuestionLayout11;
    private View mQuestionLayout12;
    private View mQuestionLayout13;
    private View mQuestionLayout14;
    private View mQuestionLayout15;
    private View mQuestionLayout16;
    private View mQuestionLayout17;
    private View mQuestionLayout18;
    /**
     * Answer bodies; answer N belongs to question N and is toggled only by that question's
     * listener.
     */
    private View mAnswerLayout1;
    private View mAnswerLayout2;
    private View mAnswerLayout3;
    private View mAnswerLayout4;
    private View mAnswerLayout5;
    private View mAnswerLayout6;
    private View mAnswerLayout7;
    private View mAnswerLayout8;
    private View mAnswerLayout9;
    private View mAnswerLayout10;
    private View mAnswerLayout11;
    private View mAnswerLayout12;
    private View mAnswerLayout13;
    private View mAnswerLayout14;
    private View mAnswerLayout15;
    private View mAnswerLayout16;
    private View mAnswerLayout17;
    private View mAnswerLayout18;
    /**
     * Arrow icons beside each question: arrow_down while the answer is hidden, arrow_up while it
     * is shown.
     */
    private ImageView mQuestionIndicator1;
    private ImageView mQuestionIndicator2;
    private ImageView mQuestionIndicator3;
    private ImageView mQuestionIndicator4;
    private ImageView mQuestionIndicator5;
    private ImageView mQuestionIndicator6;
    private ImageView mQuestionIndicator7;
    private ImageView mQuestionIndicator8;
    private ImageView mQuestionIndicator9;
    private ImageView mQuestionIndicator10;
    private ImageView mQuestionIndicator11;
    private ImageView mQuestionIndicator12;
    private ImageView mQuestionIndicator13;
    private ImageView mQuestionIndicator14;
    private ImageView mQuestionIndicator15;
    private ImageView mQuestionIndicator16;
    private ImageView mQuestionIndicator17;
    private ImageView mQuestionIndicator18;

    /**
     * Returns a fragment with an empty arguments Bundle, so getArguments() is non-null but holds
     * no keys.
     */
    public static HelpCenterFragment newInstance(){
        HelpCenterFragment fragment = new HelpCenterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        // The page name here matches the one in onResume so each start event has a matching end.
        super.onPause();
        /**友盟计数统计*/
        MobclickAgent.onPageEnd("MineActivity_HelpCenterFragment");
    }

    @Override
    public void onResume(){
        // Called on every resume, so returning to this fragment opens a new analytics page view.
        super.onResume();
        /**友盟计数统计*/
        MobclickAgent.onPageStart("MineActivity_HelpCenterFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_help_center, container, false);
        //答案展开按钮
        mQuestionLayout1 = view.findViewById(R.id.help_question_layout1);
        mAnswerLayout1 = view.findViewById(R.id.help_answer_layout1);
        // Each indicator id must point to an ImageView, or this cast throws ClassCastException.
        mQuestionIndicator1 = (ImageView)view.findViewById(R.id.help_question_indicator1);
        mQuestionLayout2 = view.findViewById(R.id.help_question_layout2);
        mAnswerLayout2 = view.findViewById(R.id.help_answer_layout2);
        mQuestionIndicator2 = (ImageView)view.findViewById(R.id.help_question_indicator2);
        mQuestionLayout3 = view.findViewById(R.id.help_question_layout3);
        mAnswerLayout3 = view.findViewById(R.id.help_answer_layout3);
        mQuestionIndicator3 = (ImageView)view.findViewById(R.id.help_question_indicator3);
        mQuestionLayout4 = view.findViewById(R.id.help_question_layout4);
        mAnswerLayout4 = view.findViewById(R.id.help_answer_layout4);
        mQuestionIndicator4 = (ImageView)view.findViewById(R.id.help_question_indicator4);
        mQuestionLayout5 = view.findViewById(R.id.help_question_layout5);
        mAnswerLayout5 = view.findViewById(R.id.help_answer_layout5);
        mQuestionIndicator5 = (ImageView)view.findViewById(R.id.help_question_indicator5);
        mQuestionLayout6 = view.findViewById(R.id.help_question_layout6);
        mAnswerLayout6 = view.findViewById(R.id.help_answer_layout6);
        mQuestionIndicator6 = (ImageView)view.findViewById(R.id.help_question_indicator6);
        mQuestionLayout7 = view.findViewById(R.id.help_question_layout7);
        mAnswerLayout7 = view.findViewById(R.id.help_answer_layout7);
        mQuestionIndicator7 = (ImageView)view.findViewById(R.id.help_question_indicator7);
        mQuestionLayout8 = view.findViewById(R.id.help_question_layout8);
        mAnswerLayout8 = view.findViewById(R.id.help_answer_layout8);
        mQuestionIndicator8 = (ImageView)view.findViewById(R.id.help_question_indicator8);
        mQuestionLayout9 = view.findViewById(R.id.help_question_layout9);
        mAnswerLayout9 = view.findViewById(R.id.help_answer_layout9);
        mQuestionIndicator9 = (ImageView)view.findViewById(R.id.help_question_indicator9);
        mQuestionLayout10 = view.findViewById(R.id.help_question_layout10);
        mAnswerLayout10 = view.findViewById(R.id.help_answer_layout10);
        mQuestionIndicator10 = (ImageView)view.findViewById(R.id.help_question_indicator10);
        mQuestionLayout11 = view.findViewById(R.id.help_question_layout11);
        mAnswerLayout11 = view.findViewById(R.id.help_answer_layout11);
        mQuestionIndicator11 = (ImageView)view.findViewById(R.id.help_question_indicator11);
        mQuestionLayout12 = view.findViewById(R.id.help_question_layout12);
        mAnswerLayout12 = view.findViewById(R.id.help_answer_layout12);
        mQuestionIndicator12 = (ImageView)view.findViewById(R.id.help_question_indicator12);
        mQuestionLayout13 = view.findViewById(R.id.help_question_layout13);
        mAnswerLayout13 = view.findViewById(R.id.help_answer_layout13);
        mQuestionIndicator13 = (ImageView)view.findViewById(R.id.help_question_indicator13);
        mQuestionLayout14 = view.findViewById(R.id.help_question_layout14);
        mAnswerLayout14 = view.findViewById(R.id.help_answer_layout14);
        mQuestionIndicator14 = (ImageView)view.findViewById(R.id.help_question_indicator14);
        mQuestionLayout15 = view.findViewById(R.id.help_question_layout15);
        mAnswerLayout15 = view.findViewById(R.id.help_answer_layout15);
        mQuestionIndicator15 = (ImageView)view.findViewById(R.id.help_question_indicator15);
        mQuestionLayout16 = view.findViewById(R.id.help_question_layout16);
        mAnswerLayout16 = view.findViewById(R.id.help_answer_layout16);
        mQuestionIndicator16 = (ImageView)view.findViewById(R.id.help_question_indicator16);
        mQuestionLayout17 = view.findViewById(R.id.help_question_layout17);
        mAnswerLayout17 = view.findViewById(R.id.help_answer_layout17);
        mQuestionIndicator17 = (ImageView)view.findViewById(R.id.help_question_indicator17);
        mQuestionLayout18 = view.findViewById(R.id.help_question_layout18);
        mAnswerLayout18 = view.findViewById(R.id.help_answer_layout18);
        // The 18th set is the last; adding a question means a new id trio in the layout plus new
        // fields, a new lookup here and new lines in onViewCreated.
        mQuestionIndicator18 = (ImageView)view.findViewById(R.id.help_question_indicator18);

        // The views are only looked up here; their starting state and click handling are set in
        // onViewCreated.
        return view;
    }

    //Event
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Called after onCreateView returns, so every field assigned there is already set when the
        // steps below run.
        super.onViewCreated(view, savedInstanceState);
        //初始问题底下回答不显示
        mAnswerLayout1.setVisibility(View.GONE);
        mAnswerLayout2.setVisibility(View.GONE);
        mAnswerLayout3.setVisibility(View.GONE);
        mAnswerLayout4.setVisibility(View.GONE);
        mAnswerLayout5.setVisibility(View.GONE);
        mAnswerLayout6.setVisibility(View.GONE);
        mAnswerLayout7.setVisibility(View.GONE);
        mAnswerLayout8.setVisibility(View.GONE);
        mAnswerLayout9.setVisibility(View.GONE);
        mAnswerLayout10.setVisibility(View.GONE);
        mAnswerLayout11.setVisibility(View.GONE);
        mAnswerLayout12.setVisibility(View.GONE);
        mAnswerLayout13.setVisibility(View.GONE);
        mAnswerLayout14.setVisibility(View.GONE);
        mAnswerLayout15.setVisibility(View.GONE);
        mAnswerLayout16.setVisibility(View.GONE);
        mAnswerLayout17.setVisibility(View.GONE);
        mAnswerLayout18.setVisibility(View.GONE);
        //初始箭头向下
        mQuestionIndicator1.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator2.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator3.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator4.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator5.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator6.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator7.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator8.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator9.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator10.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator11.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator12.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator13.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator14.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator15.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator16.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator17.setImageResource(R.mipmap.arrow_down);
        mQuestionIndicator18.setImageResource(R.mipmap.arrow_down);
        //事件
        mQuestionLayout1.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout1, mQuestionIndicator1));
        mQuestionLayout2.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout2, mQuestionIndicator2));
        mQuestionLayout3.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout3, mQuestionIndicator3));
        mQuestionLayout4.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout4, mQuestionIndicator4));
        mQuestionLayout5.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout5, mQuestionIndicator5));
        mQuestionLayout6.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout6, mQuestionIndicator6));
        mQuestionLayout7.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout7, mQuestionIndicator7));
        mQuestionLayout8.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout8, mQuestionIndicator8));
        mQuestionLayout9.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout9, mQuestionIndicator9));
        mQuestionLayout10.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout10, mQuestionIndicator10));
        mQuestionLayout11.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout11, mQuestionIndicator11));
        mQuestionLayout12.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout12, mQuestionIndicator12));
        mQuestionLayout13.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout13, mQuestionIndicator13));
        mQuestionLayout14.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout14, mQuestionIndicator14));
        mQuestionLayout15.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout15, mQuestionIndicator15));
        mQuestionLayout16.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout16, mQuestionIndicator16));
        mQuestionLayout17.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout17, mQuestionIndicator17));
        mQuestionLayout18.setOnClickListener(new HelpQuesOnClickListener(mAnswerLayout18, mQuestionIndicator18));
    }

    //UI Widget clicked event
    private class HelpQuesOnClickListener implements View.OnClickListener{
        /**
         * Starts false to match the collapsed state set in onViewCreated; it lives only as long as
         * this listener, so a rebuilt view gets new listeners and every answer starts collapsed
         * again.
         */
        private boolean isAnswerShow = false;
        private View answerLayout;
        private ImageView indicatorView;
        /**
         * Stores the answer and arrow this listener toggles; the clicked view passed to onClick is
         * not used.
         */
        HelpQuesOnClickListener(View answerView, ImageView indicatView){
            answerLayout = answerView;
            indicatorView = indicatView;
        }
        /**
         * Flips between two states: first tap on a fresh listener sees false, shows the answer,
         * sets arrow_up and stores true; the second tap hides it, sets arrow_down and stores
         * false, and so on.
         */
        public void onClick(View view){
            if(isAnswerShow){
                //折叠
                answerLayout.setVisibility(View.GONE);
                indicatorView.setImageResource(R.mipmap.arrow_down);
                isAnswerShow = false;
            }
            else{
                //展开
                answerLayout.setVisibility(View.VISIBLE);
                indicatorView.setImageResource(R.mipmap.arrow_up);
                isAnswerShow = true;
            }

        }
    }

}

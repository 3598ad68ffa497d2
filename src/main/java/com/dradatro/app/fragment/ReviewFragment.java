/*
 * Shows one quiz question in a read-only review screen. onCreateView inflates the layout and fills
 * the option rows from the question's option list. It shows or hides rows by question type and
 * option count, then tints every correct option's row. The question comes from the list given to
 * the constructor when there is one, and otherwise from the serialized copy that newInstance puts
 * in the arguments. A collapsible note, a stepped zoom control for the question image and a play
 * button, which passes the video through a static field, are all wired inside onCreateView.
 */
package com.dradatro.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.dradatro.app.Constant;
import com.dradatro.app.R;
import com.dradatro.app.activity.ShowVideo;
import com.dradatro.app.helper.AppController;
import com.dradatro.app.helper.Session;
import com.dradatro.app.helper.TouchImageView;
import com.dradatro.app.model.Question;

import java.util.ArrayList;

public class ReviewFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String QUESTION_INDEX = "question_index";
    private static final String QUESTION = "question";
    /**
     * These views stay null until onCreateView assigns them, so calls to RightAnswerBackgroundSet
     * made before that would fail.
     */
    public TextView tvExtraNote, txtQuestion, tvImgQues, btnOpt1, btnOpt2, btnOpt3, btnOpt4, btnOpt5, inputans, tvSolution;
    ImageView imgZoom ;
    TouchImageView imgQuestion;
    /**
     * A fresh copy of the question's options made on each onCreateView. Index 0 to 4 feeds btnOpt1
     * to btnOpt5.
     */
    ArrayList<String> options;
    public RelativeLayout layout_A, layout_B, layout_C, layout_D, layout_E, answer_layout, noteLyt,questionimg;
    public ScrollView queScroll, mainScroll;
    EditText edtAnswer;
    private ArrayList<Question> questionList;
    /**
     * Taken from the application singleton when the fragment is constructed. It loads both the
     * question image and the end image.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Zoom step counter for imgZoom taps. It cycles through 0 to 3, and onCreateView never resets
     * it, so it lasts as long as the fragment instance.
     */
    int click = 0;

    public ReviewFragment() {

    }

    /**
     * The list is kept only in this field and is not put into the arguments bundle.
     */
    public ReviewFragment(ArrayList<Question> qList) {
        questionList = qList;
    }

    /**
     * The index and the question travel in the arguments bundle, while the list goes through the
     * constructor.
     */
    public static  ReviewFragment newInstance(int questionIndex, ArrayList<Question> qList) {
        ReviewFragment f = new ReviewFragment(qList);
        Bundle args = new Bundle();
        args.putInt(QUESTION_INDEX, questionIndex);
        // qList must not be null, and questionIndex must be within its range, or get throws before
        // the arguments are set.
        args.putSerializable(QUESTION, qList.get(questionIndex));
        f.setArguments(args);
        return f;
    }

    // Highlights every option listed in the question's comma-separated answer string
    public void RightAnswerBackgroundSet(Question question) {

        // Matching is exact and case-sensitive. For example, "a,c" splits into ["a","c"] and tints
        // rows A and C. Entries other than a to e tint nothing.
        String[] optionAnswer = question.getAnsOption().split(",");

        for (int i = 0; i < optionAnswer.length; i++) {

            if (optionAnswer[i].equals("a")) {
                layout_A.setBackgroundResource(R.drawable.right_gradient_light);
            } else if (optionAnswer[i].equals("b")) {
                layout_B.setBackgroundResource(R.drawable.right_gradient_light);
            } else if (optionAnswer[i].equals("c")) {
                layout_C.setBackgroundResource(R.drawable.right_gradient_light);
            } else if (optionAnswer[i].equals("d")) {
                layout_D.setBackgroundResource(R.drawable.right_gradient_light);
            } else if (optionAnswer[i].equals("e")) {
                layout_E.setBackgroundResource(R.drawable.right_gradient_light);
            }
        }
    }

    /**
     * Runs top to bottom: bind views, load the question, set option text, settle visibility, reset
     * backgrounds, wire listeners, load the image, and highlight the answers last.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myOwnView = inflater.inflate(R.layout.fragment_review, container, false);
        btnOpt1 = (TextView) myOwnView.findViewById(R.id.btnOpt1);
        btnOpt2 = (TextView) myOwnView.findViewById(R.id.btnOpt2);
        btnOpt3 = (TextView) myOwnView.findViewById(R.id.btnOpt3);
        btnOpt4 = (TextView) myOwnView.findViewById(R.id.btnOpt4);
        btnOpt5 = (TextView) myOwnView.findViewById(R.id.btnOpt5);
        txtQuestion = (TextView) myOwnView.findViewById(R.id.txtQuestion);
        tvImgQues = (TextView) myOwnView.findViewById(R.id.tvImgQues);
        tvExtraNote = (TextView) myOwnView.findViewById(R.id.tvExtraNote);
        tvSolution  = (TextView) myOwnView.findViewById(R.id.tvSolution);
        imgQuestion = (TouchImageView) myOwnView.findViewById(R.id.imgQuestion);
        imgZoom = (ImageView) myOwnView.findViewById(R.id.imgZoom);
        mainScroll = (ScrollView) myOwnView.findViewById(R.id.mainScroll);
        queScroll =  myOwnView.findViewById(R.id.queScroll);
        noteLyt =  myOwnView.findViewById(R.id.noteLyt);
        inputans = (TextView) myOwnView.findViewById(R.id.inputans);
        edtAnswer = (EditText) myOwnView.findViewById(R.id.edtAnswer);
        answer_layout = (RelativeLayout) myOwnView.findViewById(R.id.answer_layout);
        questionimg = myOwnView.findViewById(R.id.questionimg);
        // Review mode never takes typed input, so the answer field starts hidden.
        edtAnswer.setVisibility(View.GONE);
        layout_A = (RelativeLayout) myOwnView.findViewById(R.id.a_layout);
        layout_B = (RelativeLayout) myOwnView.findViewById(R.id.b_layout);
        layout_C = (RelativeLayout) myOwnView.findViewById(R.id.c_layout);
        layout_D = (RelativeLayout) myOwnView.findViewById(R.id.d_layout);
        layout_E = (RelativeLayout) myOwnView.findViewById(R.id.e_layout);

        Bundle bundle = getArguments();
        int questionIndex = bundle.getInt(QUESTION_INDEX);
        // Requires arguments holding QUESTION_INDEX, with the index inside the list's range. A
        // fragment recreated through the no-argument constructor has no list and reads its question
        // from the arguments.
        final Question question = questionList != null ? questionList.get(questionIndex)
                : (Question) bundle.getSerializable(QUESTION);

        // Let the inner question scroll view take over touch events from the outer one
        myOwnView.findViewById(R.id.mainScroll).setOnTouchListener((v, event) -> {
            // Touches on the outer scroll view let the parent intercept again. Returning false
            // leaves normal scrolling in place.
            v.findViewById(R.id.queScroll).getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        });
        myOwnView.findViewById(R.id.queScroll).setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });

        // Clears any zoom left on the image view before a new image is set.
        imgQuestion.resetZoom();
        options = new ArrayList<>();
        options.addAll(question.getOptions());

        // The saved text size is parsed as an int, so a non-numeric saved value throws
        // NumberFormatException. btnOpt5 keeps its layout size.
        btnOpt1.setBackgroundResource(0);
        btnOpt1.setTextSize(Integer.parseInt(Session.getSavedTextSize(getActivity())));
        btnOpt2.setBackgroundResource(0);
        btnOpt2.setTextSize(Integer.parseInt(Session.getSavedTextSize(getActivity())));
        btnOpt3.setBackgroundResource(0);
        btnOpt3.setTextSize(Integer.parseInt(Session.getSavedTextSize(getActivity())));
        btnOpt4.setBackgroundResource(0);
        btnOpt4.setTextSize(Integer.parseInt(Session.getSavedTextSize(getActivity())));

        // For type "5", each of the first four option strings names a drawable resource.
        // getIdentifier returns 0 for an unknown name, and getDrawable then throws. Text size 0
        // leaves only the image visible.
        if (question.getQueType().equals("5")) {
            int resId = getResources().getIdentifier(options.get(0), "drawable", getActivity().getPackageName());
            btnOpt1.setBackground(ContextCompat.getDrawable(getActivity(), resId));
            btnOpt1.setTextSize(0);

            int resId1 = getResources().getIdentifier(options.get(1), "drawable", getActivity().getPackageName());
            btnOpt2.setBackground(ContextCompat.getDrawable(getActivity(), resId1));
            btnOpt2.setTextSize(0);

            int resId2 = getResources().getIdentifier(options.get(2), "drawable", getActivity().getPackageName());
            btnOpt3.setBackground(ContextCompat.getDrawable(getActivity(), resId2));
            btnOpt3.setTextSize(0);

            int resId3 = getResources().getIdentifier(options.get(3), "drawable", getActivity().getPackageName());
            btnOpt4.setBackground(ContextCompat.getDrawable(getActivity(), resId3));
            btnOpt4.setTextSize(0);
        }

        // At least two options are required. Fewer makes get throw.
        btnOpt1.setText(Html.fromHtml(options.get(0).trim()));
        btnOpt2.setText(Html.fromHtml(options.get(1).trim()));
        // With three options only btnOpt3 is filled. With four or more, btnOpt3 and btnOpt4 are
        // filled, and any fifth option is handled just below.
        if (options.size() == 3) {
            btnOpt3.setText(Html.fromHtml(options.get(2).trim()));
        }

        if (options.size() >= 4) {
            btnOpt3.setText(Html.fromHtml(options.get(2).trim()));
            btnOpt4.setText(Html.fromHtml(options.get(3).trim()));
        }

        // The fifth option's text is set only when e_mode is on and there are exactly five
        // options.
        if (Session.getBoolean("e_mode", getActivity()) && options.size() == 5) {
            btnOpt5.setText(Html.fromHtml(options.get(4).trim()));
        }

        // True/false keeps only rows A and B, centred, and hides the typed-answer area.
        if (question.getQueType().equals(Constant.TRUE_FALSE)) {
            layout_C.setVisibility(View.GONE);
            layout_D.setVisibility(View.GONE);
            btnOpt1.setGravity(Gravity.CENTER);
            btnOpt2.setGravity(Gravity.CENTER);
            answer_layout.setVisibility(View.GONE);
        } else if (question.getQueType().equals("3")) {
            inputans.setVisibility(View.VISIBLE);
            edtAnswer.setVisibility(View.GONE);
            inputans.setText(btnOpt1.getText().toString().trim());
            layout_A.setVisibility(View.GONE);
            layout_B.setVisibility(View.GONE);
            layout_C.setVisibility(View.GONE);
            layout_D.setVisibility(View.GONE);
        } else {
            answer_layout.setVisibility(View.GONE);
            layout_C.setVisibility(View.VISIBLE);
            layout_D.setVisibility(View.VISIBLE);
            layout_A.setVisibility(View.VISIBLE);
            layout_B.setVisibility(View.VISIBLE);
        }
        // With e_mode on, row E is visible unless there are exactly four options. With e_mode off,
        // row E keeps whatever visibility it already had.
        if (Session.getBoolean("e_mode", getActivity())) {
            if (options.size() == 4) {
                layout_E.setVisibility(View.GONE);
            } else {
                layout_E.setVisibility(View.VISIBLE);
            }
        }

        // These checks run after the type branch and override it. For example, a multiple-choice
        // question with three options ends with C visible and D and E hidden. Two options hide C,
        // D and E.
        if (options.size() == 3) {
            layout_E.setVisibility(View.GONE);
            layout_D.setVisibility(View.GONE);
        }
        if (options.size() == 2) {
            layout_E.setVisibility(View.GONE);
            layout_D.setVisibility(View.GONE);
            layout_C.setVisibility(View.GONE);
        }

        // Every row gets the plain card background here, before RightAnswerBackgroundSet tints the
        // correct ones. Doing it the other way round would erase the highlight.
        layout_A.setBackgroundResource(R.drawable.card_shadow);
        layout_B.setBackgroundResource(R.drawable.card_shadow);
        layout_C.setBackgroundResource(R.drawable.card_shadow);
        layout_D.setBackgroundResource(R.drawable.card_shadow);
        layout_E.setBackgroundResource(R.drawable.card_shadow);

        // getNote must not be null. An empty note hides the whole note row.
        if (question.getNote().isEmpty()) {
            noteLyt.setVisibility(View.GONE);
        } else {
            noteLyt.setVisibility(View.VISIBLE);
        }
        tvSolution.setVisibility(View.GONE);
        tvExtraNote.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_down, 0);
        // The tag records the note state: "up" means collapsed. Each expand sets the note text
        // again from the question.
        tvExtraNote.setTag("up");

        tvExtraNote.setOnClickListener((view) -> {
            if (tvExtraNote.getTag().equals("up")) {
                tvExtraNote.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
                tvSolution.setVisibility(View.VISIBLE);
                tvSolution.setText(Html.fromHtml(question.getNote()));
                tvExtraNote.setTag("down");
            } else {
                tvExtraNote.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_down, 0);
                tvSolution.setVisibility(View.GONE);
                tvExtraNote.setTag("up");
            }
        });

        myOwnView.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null video file shows a toast and does nothing else. Otherwise the question
                // image switches to the end image. ShowVideo then reads the file from the static
                // Constant.videoFile, which must be set before startActivity.
                if (question.videoFile != null) {
                    imgQuestion.setImageUrl(question.getEndImage(), imageLoader);
                    Constant.videoFile = question.videoFile;
                    startActivity(new Intent(getActivity(), ShowVideo.class));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.video_loading), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtQuestion.setText(question.getQuestion());
        txtQuestion.setVisibility(View.VISIBLE);

        // getImage must not be null. An empty string hides the image container and leaves the zoom
        // control without a listener.
        if (!question.getImage().isEmpty()) {
            questionimg.setVisibility(View.VISIBLE);
            imgQuestion.setImageUrl(question.getImage(), imageLoader);
            imgQuestion.setVisibility(View.VISIBLE);
            imgZoom.setVisibility(View.VISIBLE);
            // Each tap zooms in one step; the fourth tap restarts the cycle
            imgZoom.setOnClickListener(v -> {
                // Taps 1, 2 and 3 set zoom to 1.25, 1.5 and 1.75. Tap 4 sets 2 and resets the
                // counter to 0, so tap 5 returns to 1.25.
                click = click + 1;
                if (click == 1) {
                    imgQuestion.setZoom(1.25f);
                } else if (click == 2) {
                    imgQuestion.setZoom(1.5f);
                } else if (click == 3) {
                    imgQuestion.setZoom(1.75f);
                } else {
                    if (click == 4) {
                        click = 0;
                        imgQuestion.setZoom(2);
                    }
                }
            });
        } else{
            questionimg.setVisibility(View.GONE);
        }

        // Must follow the card_shadow reset above, which would otherwise overwrite the tint.
        RightAnswerBackgroundSet(question);
        // Starts each question with the question text scrolled to the top.
        queScroll.scrollTo(0, 0);
        return myOwnView;
    }
    /**
     * Adds nothing beyond the base class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

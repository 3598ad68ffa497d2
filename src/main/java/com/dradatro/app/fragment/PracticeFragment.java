/*
 * Renders a single question page: onCreateView inflates the layout, fills the option views, shows
 * or hides option cards by question type and option count, and finally highlights every correct
 * option. The question comes either from the list passed to the constructor or, when that field is
 * null, from the copy stored in the arguments by newInstance. Options are filled first and
 * backgrounds are reset to card_shadow before RightAnswerBackgroundSet runs, so the highlight is
 * the last background written. The zoom counter and the note toggle keep their state in a field
 * and a view tag between clicks.
 */
package com.dradatro.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class PracticeFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String QUESTION_INDEX = "question_index";
    private static final String QUESTION = "question";
    public TextView btnOpt1, btnOpt2, btnOpt3, btnOpt4, btnOpt5, txtQuestion, tvImgQues, tvExtraNote, tvSolution;
    EditText edtAnswer;
    TouchImageView imgQuestion;
    ImageView imgZoom;
    public RelativeLayout layout_A, layout_B, layout_C, layout_D, layout_E;
    /**
     * Holds this page's options, copied from the question so index 0 to 4 map onto btnOpt1 to
     * btnOpt5.
     */
    ArrayList<String> options;
    public ScrollView mainScroll, queScroll;
    public RelativeLayout noteLyt;
    /**
     * Taken from the AppController singleton when the fragment is constructed, and used for both
     * the question image and the end image.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public TextView inputans, questionpre, points;
    /**
     * Zoom step counter shared by all clicks on imgZoom; it runs 1 to 4 and then returns to 0.
     */
    int click = 0;
    public RelativeLayout answer_layout;
    public RelativeLayout questionimg;
    private ArrayList<Question> questionList;

    /**
     * With this constructor questionList stays null, so onCreateView reads the question from the
     * arguments instead.
     */
    public PracticeFragment() {
    }

    /**
     * The list is kept only in this field; the arguments hold the page's own question, which a
     * fragment that the system recreates through the no-argument constructor reads instead.
     */
    public PracticeFragment(ArrayList<Question> questionList) {
        this.questionList = questionList;
    }

    /**
     * The position must be a valid index into the list, because list.get(position) runs here and
     * throws otherwise; for example position 3 stores both the index 3 and the fourth question.
     */
    public static PracticeFragment newInstance(int position, ArrayList<Question> list) {
        PracticeFragment fragment = new PracticeFragment(list);
        Bundle args = new Bundle();
        args.putInt(QUESTION_INDEX, position);
        args.putSerializable(QUESTION, list.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getAnsOption is a comma-separated list of option letters, so "a,c" yields the tokens "a" and
     * "c" and highlights layout_A and layout_C. Tokens are compared exactly as they stand, and a
     * token that is not one of a to e leaves every card unchanged. The layout fields must already
     * be bound, which holds because the only caller is the end of onCreateView.
     */
    public void RightAnswerBackgroundSet(Question objQuestion) {
        String correctAnswer = objQuestion.getAnsOption();
        String split[] = correctAnswer.split(",");
        for (int i = 0; i < split.length; i++) {
            View target = null;

            if (split[i].equals("a")) {
                target = layout_A;
            } else if (split[i].equals("b")) {
                target = layout_B;
            } else if (split[i].equals("c")) {
                target = layout_C;
            } else if (split[i].equals("d")) {
                target = layout_D;
            } else if (split[i].equals("e")) {
                target = layout_E;
            }

            if (target != null) {
                target.setBackgroundResource(R.drawable.right_gradient_light);
            }
        }
    }


    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review, container, false);
        btnOpt1 = (TextView) rootView.findViewById(R.id.btnOpt1);
        btnOpt2 = (TextView) rootView.findViewById(R.id.btnOpt2);
        btnOpt3 = (TextView) rootView.findViewById(R.id.btnOpt3);
        btnOpt4 = (TextView) rootView.findViewById(R.id.btnOpt4);
        btnOpt5 = (TextView) rootView.findViewById(R.id.btnOpt5);
        txtQuestion = (TextView) rootView.findViewById(R.id.txtQuestion);
        tvImgQues = (TextView) rootView.findViewById(R.id.tvImgQues);
        tvExtraNote = (TextView) rootView.findViewById(R.id.tvExtraNote);
        tvSolution = (TextView) rootView.findViewById(R.id.tvSolution);
        imgQuestion = (TouchImageView) rootView.findViewById(R.id.imgQuestion);
        imgZoom = (ImageView) rootView.findViewById(R.id.imgZoom);
        mainScroll = (ScrollView) rootView.findViewById(R.id.mainScroll);
        queScroll = (ScrollView) rootView.findViewById(R.id.queScroll);
        noteLyt = rootView.findViewById(R.id.noteLyt);
        inputans = rootView.findViewById(R.id.inputans);
        edtAnswer = rootView.findViewById(R.id.edtAnswer);
        questionpre = rootView.findViewById(R.id.questionpre);
        points = rootView.findViewById(R.id.points);
        answer_layout = rootView.findViewById(R.id.answer_layout);
        questionimg = rootView.findViewById(R.id.questionimg);
        edtAnswer.setVisibility(View.GONE);

        layout_A = (RelativeLayout) rootView.findViewById(R.id.a_layout);
        layout_B = (RelativeLayout) rootView.findViewById(R.id.b_layout);
        layout_C = (RelativeLayout) rootView.findViewById(R.id.c_layout);
        layout_D = (RelativeLayout) rootView.findViewById(R.id.d_layout);
        layout_E = (RelativeLayout) rootView.findViewById(R.id.e_layout);

        // The page is filled only when arguments exist and the question can be found either in the
        // list field or in the serialized copy.
        if (getArguments() != null && (questionList != null || getArguments().containsKey(QUESTION))) {
            int position = getArguments().getInt(QUESTION_INDEX);
            // The list wins when present; getInt gives 0 if the index key is absent.
            final Question objQuestion = questionList != null ? questionList.get(position)
                    : (Question) getArguments().getSerializable(QUESTION);

            // Touching the outer scroll lets the parent of queScroll intercept touches again,
            // undoing the request that queScroll makes below.
            mainScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.findViewById(R.id.queScroll).getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });

            // While the inner question scroll is touched, its parent stops intercepting so the
            // inner view scrolls instead of the outer one; returning false leaves normal touch
            // handling in place.
            queScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            imgQuestion.resetZoom();


            options = new ArrayList<>();
            options.addAll(objQuestion.getOptions());
            // Each of the first four options loses its background and takes the saved text size;
            // parseInt throws NumberFormatException if the saved value is not a whole number, and
            // btnOpt5 is not resized.
            btnOpt1.setBackgroundResource(0);
            btnOpt1.setTextSize(Integer.parseInt(Session.getSavedTextSize(getActivity())));
            btnOpt2.setBackgroundResource(0);
            btnOpt2.setTextSize(Integer.parseInt(Session.getSavedTextSize(getActivity())));
            btnOpt3.setBackgroundResource(0);
            btnOpt3.setTextSize(Integer.parseInt(Session.getSavedTextSize(getActivity())));
            btnOpt4.setBackgroundResource(0);
            btnOpt4.setTextSize(Integer.parseInt(Session.getSavedTextSize(getActivity())));
            int getimage;

            // For type "5" the first four option strings are drawable names, so this path needs at
            // least four options. getIdentifier returns 0 when no drawable has that name. Text
            // size 0 hides the text that is still set on the buttons below.
            if (objQuestion.getQueType().equals("5")) {
                getimage = getResources().getIdentifier(options.get(0), "drawable", getActivity().getPackageName());
                btnOpt1.setBackground(ContextCompat.getDrawable(getActivity(), getimage));
                btnOpt1.setTextSize(0);
                getimage = getResources().getIdentifier(options.get(1), "drawable", getActivity().getPackageName());
                btnOpt2.setBackground(ContextCompat.getDrawable(getActivity(), getimage));
                btnOpt2.setTextSize(0);
                getimage = getResources().getIdentifier(options.get(2), "drawable", getActivity().getPackageName());
                btnOpt3.setBackground(ContextCompat.getDrawable(getActivity(), getimage));
                btnOpt3.setTextSize(0);
                getimage = getResources().getIdentifier(options.get(3), "drawable", getActivity().getPackageName());
                btnOpt4.setBackground(ContextCompat.getDrawable(getActivity(), getimage));
                btnOpt4.setTextSize(0);
            }
            // Options 0 and 1 are always read, so a question with fewer than two options throws
            // here.
            btnOpt1.setText(Html.fromHtml(options.get(0).trim()));
            btnOpt2.setText(Html.fromHtml(options.get(1).trim()));
            // With three options only btnOpt3 is filled; four or more fill btnOpt3 and btnOpt4,
            // and the fifth is set only in e_mode with exactly five options.
            if (options.size() == 3) {
                btnOpt3.setText(Html.fromHtml(options.get(2).trim()));
            }
            if (options.size() >= 4) {
                btnOpt3.setText(Html.fromHtml(options.get(2).trim()));
                btnOpt4.setText(Html.fromHtml(options.get(3).trim()));
            }
            if (Session.getBoolean("e_mode", getActivity())) {
                if (options.size() == 5) {
                    btnOpt5.setText(Html.fromHtml(options.get(4).trim()));
                }
            }

           // The play button depends only on the video string being non-null and non-empty.
           if (objQuestion.getVideo()!=null&&!objQuestion.getVideo().isEmpty()) {
               rootView.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
           }  else {
               rootView.findViewById(R.id.play_button).setVisibility(View.GONE);

           }
            if (objQuestion.getQueType().equals(Constant.TRUE_FALSE)) {
                layout_C.setVisibility(View.GONE);
                layout_D.setVisibility(View.GONE);
                btnOpt1.setGravity(Gravity.CENTER);
                btnOpt2.setGravity(Gravity.CENTER);
                answer_layout.setVisibility(View.GONE);
            } else if (objQuestion.getQueType().equals("3")) {
                inputans.setVisibility(View.VISIBLE);
                edtAnswer.setVisibility(View.GONE);
                inputans.setText(btnOpt1.getText().toString().trim() + " " + objQuestion.getQueSuf());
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

            // layout_E is touched only in e_mode; outside it the card keeps the visibility from
            // the layout file.
            if (Session.getBoolean("e_mode", getActivity())) {
                if (options.size() == 4) {
                    layout_E.setVisibility(View.GONE);
                } else {
                    layout_E.setVisibility(View.VISIBLE);
                }
            }
            // These checks run after the type branch, so with three options the default branch
            // first shows layout_D and this step hides it again; moving them earlier would undo
            // the trimming.
            if (options.size() == 3) {
                layout_E.setVisibility(View.GONE);
                layout_D.setVisibility(View.GONE);
            }
            if (options.size() == 2) {
                layout_E.setVisibility(View.GONE);
                layout_D.setVisibility(View.GONE);
                layout_C.setVisibility(View.GONE);
            }
            // All cards return to the plain shadow here, before RightAnswerBackgroundSet paints
            // the correct ones; reversing the order would erase the highlight.
            layout_A.setBackgroundResource(R.drawable.card_shadow);
            layout_B.setBackgroundResource(R.drawable.card_shadow);
            layout_C.setBackgroundResource(R.drawable.card_shadow);
            layout_D.setBackgroundResource(R.drawable.card_shadow);
            layout_E.setBackgroundResource(R.drawable.card_shadow);
            // getNote must not return null, because isEmpty is called on it directly.
            if (objQuestion.getNote().isEmpty()) {
                noteLyt.setVisibility(View.GONE);
            } else {
                noteLyt.setVisibility(View.VISIBLE);
            }
            tvSolution.setVisibility(View.GONE);
            tvExtraNote.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            // The tag stores the toggle state: "up" means the solution is hidden, and each click
            // flips the tag, the arrow icon and the visibility together.
            tvExtraNote.setTag("up");
            tvExtraNote.setOnClickListener(view -> {
                if (tvExtraNote.getTag().equals("up")) {
                    tvExtraNote.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
                    tvSolution.setVisibility(View.VISIBLE);
                    tvSolution.setText(Html.fromHtml(objQuestion.getNote()));
                    tvExtraNote.setTag("down");
                } else {
                    tvExtraNote.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                    tvSolution.setVisibility(View.GONE);
                    tvExtraNote.setTag("up");
                }
            });

            rootView.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-null videoFile means the clip is ready; it is handed to ShowVideo
                    // through the static Constant.videoFile before the activity starts, otherwise
                    // only a loading toast appears.
                    if (objQuestion.videoFile != null) {
                        // The question image switches to the end image before the video opens, so
                        // the page shows it on return.
                        imgQuestion.setImageUrl(objQuestion.getEndImage(), imageLoader);
                        Constant.videoFile = objQuestion.videoFile;
                        startActivity(new Intent(getActivity(), ShowVideo.class));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.video_loading), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            txtQuestion.setText(objQuestion.getQuestion());
            txtQuestion.setVisibility(View.VISIBLE);
            points.setText(objQuestion.getPoints());

            // getQuePre and getImage are called with isEmpty directly and must not be null.
            if (!objQuestion.getQuePre().isEmpty()) {
                questionpre.setVisibility(View.VISIBLE);
                questionpre.setText(objQuestion.getQuePre());
            } else {
                questionpre.setVisibility(View.GONE);
            }
            if (!objQuestion.getImage().isEmpty()) {
                questionimg.setVisibility(View.VISIBLE);
                imgQuestion.setImageUrl(objQuestion.getImage(), imageLoader);
                imgQuestion.setVisibility(View.VISIBLE);
                imgZoom.setVisibility(View.VISIBLE);
                // Each click moves one zoom step: clicks 1 to 4 give 1.25, 1.5, 1.75 and 2.0, and
                // the fourth resets the counter so the fifth gives 1.25 again.
                imgZoom.setOnClickListener(view -> {
                    click++;
                    if (click == 1) {
                        imgQuestion.setZoom(1.25f);
                    } else if (click == 2) {
                        imgQuestion.setZoom(1.5f);
                    } else if (click == 3) {
                        imgQuestion.setZoom(1.75f);
                    } else if (click == 4) {
                        imgQuestion.setZoom(2.0f);
                        click = 0;
                    }
                });
            } else {
                questionimg.setVisibility(View.GONE);
            }
            // Runs last so the correct-answer backgrounds sit on top of the shadows set earlier.
            RightAnswerBackgroundSet(objQuestion);
        } else {
            // This is reached when the arguments are missing, or when neither the list nor the
            // arguments hold the question.
            Toast.makeText(getActivity(), getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        }

        // The inflated view is returned in both branches, so a page with no question still shows
        // its empty layout.
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Only the base class cleanup runs; the fragment releases nothing of its own here.
        super.onDestroy();

    }
}

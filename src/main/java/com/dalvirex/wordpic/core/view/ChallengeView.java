/*
 * A view flipper that shows one word challenge at a time on one of four inflated pages: a waiting
 * page, a grid of picture answers, a picture with text answers, or a typed-input page.
 * displayChallenge picks the page from the challenge type, fills it, shows the instructions dialog
 * and opens the acceptAnswers gate. Clicks on answer buttons, the submit button and handleAnswers
 * all end in a handleAnswer overload. That overload records wrong guesses on the challenge, shows
 * colored hints for typed answers, and reports each outcome to every registered listener as a
 * correct flag and a proceed flag. A correct answer closes the gate until the next
 * displayChallenge.
 */
package com.dalvirex.wordpic.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvirex.wordpic.core.ConfigurationHelper;
import com.dalvirex.wordpic.core.R;
import com.sksamuel.diffpatch.DiffMatchPatch;
import com.dalvirex.wordpic.core.model.Word;
import com.dalvirex.wordpic.core.model.WordChallenge;
import com.dalvirex.wordpic.core.pictures.Pictures;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ChallengeView extends MyViewFlipper {
    protected View textChallenge;
    protected View pictureChallenge;
    protected View inputChallenge;
    protected View waitingForChallenge;
    protected EditText editViewInput;
    protected ImageButton buttonRecord;
    protected List<ChallengeListener> listeners = new ArrayList<ChallengeListener>();
    protected WordChallenge currentChallenge;
    protected SharedPreferences prefs;
    protected SpeechRecognizer recognizer;
    private static final String CHALLENGE_INSTRUCTIONS_SHOWN = "CHALLENGE_INSTRUCTIONS_SHOWN";
    /**
     * Gate for both handleAnswer overloads: false until the first displayChallenge, set true after
     * each display, and set false on a correct answer, so further taps or input cannot report
     * success twice for the same challenge.
     */
    private boolean acceptAnswers = false;

    public ChallengeView(Context context) {
        super(context);
        initialize();
    }

    public ChallengeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Must run after initialize, since it looks the button up inside the already inflated input
     * page; a null listener hides the button with INVISIBLE, which keeps its space in the layout,
     * instead of wiring it.
     */
    public void addRecordButtonListener(OnClickListener listener) {
        buttonRecord = (ImageButton) inputChallenge.findViewById(R.id.imageButtonRecord);
        if (listener != null) {
            buttonRecord.setOnClickListener(listener);
        } else {
            buttonRecord.setVisibility(INVISIBLE);
        }
    }

    /**
     * Puts text into the input field and, when it is non-empty, submits it at once as a typed
     * answer; an empty string only clears the field, which is how the skip and correct-answer
     * paths reset it.
     */
    public void setInputText(String input) {
        editViewInput.setText(input);
        if (input.length() > 0) {
            handleAnswer(input);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Caps the picture on the text page at 30% of the width when the view is wider than tall,
        // otherwise 30% of the height: a 1000x600 view gives a max width of 300, a 600x1600 view a
        // max height of 480.
        if (h != oldh || w != oldw) {
            final ImageView wordToGuess = (ImageView) textChallenge.findViewById(R.id.wordToGuess);
            if (w > h) {
                Log.d("LAYOUT", "setting max width to " + (int) (w * 0.3));
                wordToGuess.setMaxWidth((int) (w * 0.3));
            } else {
                Log.d("LAYOUT", "setting max height to " + (int) (h * 0.3));
                wordToGuess.setMaxHeight((int) (h * 0.3));
            }
            // The relayout is posted so the image is measured again with its new limit after the
            // current size change has been handled.
            post(new Runnable() {
                @Override
                public void run() {
                    wordToGuess.requestLayout();
                }
            });
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void initialize() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        waitingForChallenge = LayoutInflater.from(getContext()).inflate(R.layout.waiting_for_challenge, null);
        pictureChallenge = LayoutInflater.from(getContext()).inflate(R.layout.picture_challenge, null);
        textChallenge = LayoutInflater.from(getContext()).inflate(R.layout.text_challenge, null);
        inputChallenge = LayoutInflater.from(getContext()).inflate(R.layout.input_challenge, null);

        Button buttonSubmit = (Button) inputChallenge.findViewById(R.id.buttonSubmit);
        editViewInput = (EditText) inputChallenge.findViewById(R.id.editTextInput);
        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first turns whitespace-only input into an empty answer, which gets the
                // "please enter" toast instead of a hint.
                handleAnswer(editViewInput.getText().toString().trim());
            }
        });

        Button buttonSkip = (Button) inputChallenge.findViewById(R.id.buttonSkip);
        buttonSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip reports not correct but proceed without checking acceptAnswers, then clears
                // the field; the cleared text is empty, so setInputText does not submit it.
                notifyListeners(false, true);
                setInputText("");
            }
        });

        addView(waitingForChallenge);
        addView(pictureChallenge);
        addView(textChallenge);
        addView(inputChallenge);
        // The waiting page stays shown until displayChallenge is called.
        setDisplayedChild(waitingForChallenge);
    }

    /**
     * Maps a page view to its child index; the view must already be added, as all four pages are
     * in initialize.
     */
    protected void setDisplayedChild(View child) {
        setDisplayedChild(indexOfChild(child));
    }

    public void addChallengeListener(ChallengeListener listener) {
        listeners.add(listener);
    }

    /**
     * currentChallenge is stored first because every display helper reads it. InputWord shows the
     * typed-answer page, ChooseWord the picture with text answers, and any other type falls
     * through to the picture grid.
     */
    public void displayChallenge(WordChallenge currentChallenge) {
        this.currentChallenge = currentChallenge;
        if (currentChallenge.getType() == WordChallenge.ChallengeType.InputWord) {
            displayInputChallenge();
        } else if (currentChallenge.getType() == WordChallenge.ChallengeType.ChooseWord) {
            displayTextChallenge();
        } else {
            displayPictureChallenge();
        }
        showInstructions();
        acceptAnswers = true;
    }

    private void displayPictureChallenge() {
        setupTopBar(pictureChallenge, currentChallenge.getWordToGuess());
        ViewGroup gridView = (ViewGroup) pictureChallenge.findViewById(R.id.gridViewImages);
        // Clearing the grid drops the buttons of the previous challenge; each word from
        // getAllWords then gets exactly one new button.
        gridView.removeAllViews();
        for (final Word w : currentChallenge.getAllWords()) {
            setupAnswerImageButton(w);
        }
        setDisplayedChild(pictureChallenge);
    }

    private void displayTextChallenge() {
        ImageView wordToGuess = (ImageView) textChallenge.findViewById(R.id.wordToGuess);
        wordToGuess.setImageDrawable(Pictures.loadDrawable(getContext(), currentChallenge.getWordToGuess().getImagePath()));
        invalidate();
        ViewGroup gridView = (ViewGroup) textChallenge.findViewById(R.id.gridViewAnswers);
        gridView.removeAllViews();
        for (final Word w : currentChallenge.getAllWords()) {
            setupAnswerTextButton(w);
        }
        setDisplayedChild(textChallenge);
    }

    private void displayInputChallenge() {
        TextView wordToGuessText = (TextView) inputChallenge.findViewById(R.id.textViewWordToGuess);
        wordToGuessText.setText(currentChallenge.getWordToGuess().getLocalWord());
        ImageView wordToGuess = (ImageView) inputChallenge.findViewById(R.id.wordToGuess);
        wordToGuess.setImageDrawable(Pictures.loadDrawable(getContext(), currentChallenge.getWordToGuess().getImagePath()));
        invalidate();
        setDisplayedChild(inputChallenge);
    }

    /**
     * Static so it can fill any page that uses these ids; the romanized and gender views are
     * optional and skipped when the layout lacks them. Shown romanized text stacks under the
     * foreign word by turning the wrapper vertical, otherwise the wrapper is horizontal; the
     * wrapper must exist whenever the romanized view does. A null or empty gender hides the gender
     * view, any other is shown in parentheses.
     */
    public static void setupTopBar(View challengeView, Word word) {
        TextView wordToGuess = (TextView) challengeView.findViewById(R.id.textViewWordToGuess);
        wordToGuess.setText(word.getForeignWord());

        LinearLayout wordToGuessWrapper = (LinearLayout) challengeView.findViewById(R.id.wordToGuessWrapper);

        TextView wordToGuessRomanized = (TextView) challengeView.findViewById(R.id.textViewWordToGuessRomanized);
        if (wordToGuessRomanized != null) {
            if (ConfigurationHelper.showRomanizedText() && word.hasForeignWordR()) {
                wordToGuessRomanized.setText(word.getForeignWordR());
                wordToGuessRomanized.setVisibility(View.VISIBLE);
                wordToGuessWrapper.setOrientation(LinearLayout.VERTICAL);
            } else {
                wordToGuessRomanized.setVisibility(View.GONE);
                wordToGuessWrapper.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        TextView wordToGuessGender = (TextView) challengeView.findViewById(R.id.textViewWordToGuessGender);
        if (wordToGuessGender != null) {
            if (word.getGender() != null && !word.getGender().equals("")) {
                wordToGuessGender.setText("(" + word.getGender() + ")");
                wordToGuessGender.setVisibility(View.VISIBLE);
            } else {
                wordToGuessGender.setVisibility(View.GONE);
            }
        }
    }

    protected void setupAnswerImageButton(final Word word) {
        ImageButton button = new AnswerImageButton(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);
        button.setAdjustViewBounds(true);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A word with a remote image lets that object fill the button; otherwise the drawable is
        // loaded from the word's local image path.
        if (word.getRemoteImage() != null) {
            word.getRemoteImage().displayOn(button, word);
        } else {
            button.setImageDrawable(Pictures.loadDrawable(getContext(), word.getImagePath()));
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAnswer(v, word);
            }
        });
        // Words already guessed wrong on this challenge stay hidden but keep their grid slot, so
        // showing the same challenge again keeps the earlier eliminations.
        button.setVisibility(currentChallenge.wasGuessedWrong(word) ? INVISIBLE : VISIBLE);
        ViewGroup gridView = (ViewGroup) findViewById(R.id.gridViewImages);
        gridView.addView(button);
    }

    protected void setupAnswerTextButton(final Word word) {
        Button button = new AnswerTextButton(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        button.setLayoutParams(params);
        if (ConfigurationHelper.showRomanizedText() && word.hasForeignWordR()) {
            Spannable span = new SpannableString(word.getForeignWord() + "\n" + word.getForeignWordR());
            // The romanized text goes on a second line at 12dp; the span starts at the foreign
            // word's length, so it covers the newline and the romanized part. Foreign "abc" and
            // romanized "xy" give "abc\nxy" with the span over positions 3 to 6.
            span.setSpan(new AbsoluteSizeSpan(12, true), word.getForeignWord().length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            button.setText(span);
        } else {
            button.setText(word.getForeignWord());
        }
        button.setPadding(2, 2, 2, 2);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAnswer(v, word);
            }
        });
        button.setVisibility(currentChallenge.wasGuessedWrong(word) ? INVISIBLE : VISIBLE);
        ViewGroup gridView = (ViewGroup) findViewById(R.id.gridViewAnswers);
        gridView.addView(button);
    }

    /**
     * Clicks are ignored while the gate is closed or the word is not selectable. A word equal to
     * the one to guess closes the gate and reports correct with proceed. Any other word is
     * recorded as a wrong guess, its button is marked, disabled, faded and hidden, and listeners
     * get not correct without proceed, so the user can try again.
     */
    protected void handleAnswer(View clickedButton, Word selectedWord) {
        if (acceptAnswers && selectedWord.isSelectable()) {
            if (selectedWord.equals(currentChallenge.getWordToGuess())) {
                acceptAnswers = false;
                notifyListeners(true, true);
            } else {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                fadeOutAnimation.setDuration(500);
                currentChallenge.addWrongGuess(selectedWord);
                ((IAnswerButton) clickedButton).setIsWrongAnswer(true);
                clickedButton.setEnabled(false);
                clickedButton.startAnimation(fadeOutAnimation);
                clickedButton.setVisibility(INVISIBLE);
                notifyListeners(false, false);
            }
        }
    }

    /**
     * Typed-answer path, used by submit and setInputText. An empty answer only shows a toast. A
     * wrong answer is diffed against the foreign word, both lower-cased with the US locale so the
     * result does not depend on the device language, and shown as a colored hint while the gate
     * stays open. A correct answer closes the gate, hides the keyboard, reports correct with
     * proceed and clears the field.
     */
    protected void handleAnswer(String answer) {
        if (acceptAnswers) {
            if (answer.length() == 0) {
                Toast.makeText(getContext(), getContext().getString(R.string.text_please_enter_answer),
                        Toast.LENGTH_LONG).show();
            } else {
                if (!isCorrect(answer)) {
                    // The diff runs from the answer to the target, so DELETE runs are answer
                    // characters absent from the target and INSERT runs are target characters the
                    // answer lacks.
                    LinkedList<DiffMatchPatch.Diff> diffs = new DiffMatchPatch().diff_main(answer.toLowerCase(Locale.US),
                            currentChallenge.getWordToGuess().getForeignWord().toLowerCase(Locale.US));
                    for (DiffMatchPatch.Diff diff : diffs) {
                        Log.d("SPEECH", diff.toString());
                    }
                    showHint(answer, diffs);
                } else {
                    acceptAnswers = false;
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editViewInput.getWindowToken(), 0);
                    notifyListeners(true, true);
                    // reset text field
                    setInputText("");
                }
            }
        }
    }

    /**
     * An answer counts if it matches the foreign word or, when the word has one, its romanized
     * form.
     */
    protected boolean isCorrect(String answer) {
        Word word = currentChallenge.getWordToGuess();
        return wordMatches(answer, word.getForeignWord()) ||
                (word.hasForeignWordR() && wordMatches(answer, word.getForeignWordR()));
    }

    /**
     * Null on either side never matches. Apostrophes are removed and ends trimmed before a
     * case-insensitive comparison; if that fails and checkAccents is off, accents are stripped and
     * the comparison retried. So "l'eau" matches "leau", and "cafe" matches "café" only when
     * accent checking is off.
     */
    protected static boolean wordMatches(String answer, String word) {
        boolean matches = true;
        if (answer == null || word == null) {
            matches = false;
        } else {
            answer = answer.replaceAll("'", "").trim();
            word = word.replaceAll("'", "").trim();

            if (!answer.equalsIgnoreCase(word)) {
                if (ConfigurationHelper.checkAccents() ||
                        !StringUtils.stripAccents(answer).trim().equalsIgnoreCase(
                                StringUtils.stripAccents(word).trim())) {
                    matches = false;
                }
            }
        }
        return matches;
    }

    /**
     * Colors the user's own text: EQUAL runs green, DELETE runs red, and INSERT runs are skipped
     * because their characters are not in the answer, so pos advances only over answer characters.
     * For answer "hause" against "house", a diff of EQUAL "h", DELETE "a", INSERT "o", EQUAL "use"
     * colors "h" green, "a" red and "use" green.
     */
    protected void showHint(String answer, LinkedList<DiffMatchPatch.Diff> diffs) {
        SpannableString hint = new SpannableString(answer);
        int pos = 0;
        int green = getContext().getResources().getColor(R.color.green);
        int red = getContext().getResources().getColor(R.color.red);
        for (DiffMatchPatch.Diff diff : diffs) {
            if (diff.operation == DiffMatchPatch.Operation.EQUAL || diff.operation == DiffMatchPatch.Operation.DELETE) {
                hint.setSpan(new ForegroundColorSpan(diff.operation == DiffMatchPatch.Operation.EQUAL ? green : red),
                        pos, pos + diff.text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                pos += diff.text.length();
            }
        }
        // Setting the hint does not resubmit it, since only setInputText calls handleAnswer.
        editViewInput.setText(hint);
    }

    protected void notifyListeners(boolean correct, boolean proceed) {
        for (ChallengeListener listener : listeners) {
            listener.onChallengeEvent(currentChallenge, correct, proceed);
        }
    }

    /**
     * The flag is written only when OK is pressed, so a dialog closed another way appears again
     * with the next challenge.
     */
    protected void showInstructions() {
        if (!prefs.getBoolean(CHALLENGE_INSTRUCTIONS_SHOWN, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getContext().getString(R.string.text_challenge_instructions));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    prefs.edit().putBoolean(CHALLENGE_INSTRUCTIONS_SHOWN, true).commit();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Submits the first candidate that isCorrect accepts; if none is accepted, the first candidate
     * is submitted so its hint is shown, and an empty list does nothing.
     */
    public void handleAnswers(ArrayList<String> result) {
        for (String answer : result) {
            if (isCorrect(answer)) {
                setInputText(answer);
                return;
            }
        }
        if (result.size() > 0) {
            setInputText(result.get(0));
        }
    }
}

package common;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the panel with the user's answer to it. type: 0 single choice, 1 true/false,
 * 2 multiple choice; rightAnswers and the user's answer hold option indexes. imagePath and
 * videoPath are the media files inside the panel's image and video folders.
 */
public class QuestionInfo {
    public final int id;
    public final int type;
    public final String stem;
    public final String[] options;
    public final String explain;
    public final Integer[] rightAnswers;
    public final String image;
    public final String video;
    public String imagePath;
    public String videoPath;

    private boolean answered;
    private boolean checked;
    /** 0 not graded, 1 right, 2 wrong. */
    private int result;
    private List<Integer> userAnswer = new ArrayList<>();

    public QuestionInfo(Integer id, Integer type, String stem, String[] options, String explain,
                        Integer[] rightAnswers, String image, String video) {
        this.id = id;
        this.type = type;
        this.stem = stem;
        this.options = options;
        this.explain = explain == null ? "" : explain;
        this.rightAnswers = rightAnswers;
        this.image = image;
        this.video = video;
        this.imagePath = image;
        this.videoPath = video;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<Integer> getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(List<Integer> userAnswer) {
        this.userAnswer = new ArrayList<>(userAnswer);
    }
}

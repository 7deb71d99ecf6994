package b3;

/**
 * One entry of the wrong-question list: the question, its right answer (option letters) and the
 * user's latest wrong answer (option indexes, e.g. "0,2").
 */
public class Question {
    public int id;
    public String content;
    public String answer;
    public String userAnswer;
}

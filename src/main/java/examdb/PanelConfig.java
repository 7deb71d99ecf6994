package examdb;

/**
 * Settings of the question panel: with answer sync on, an answer is graded as soon as it is given.
 */
public class PanelConfig {
    public boolean answerSync = true;

    public boolean isAnswerSync() {
        return answerSync;
    }
}

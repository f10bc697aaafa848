/*
 * Per-question outcome summary for one round: counts of players, answers and right answers, the
 * question's topic and complexity, the fastest player's id, and the individual PlayerAnswer list.
 * The full constructor fills everything at once; the no-arg constructor leaves all of it unset for
 * deserializers.
 */
package base.game.trivia;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class QuestionStat implements Serializable {

    public int questionID;

    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int complexity;

    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int totalPlayers;

    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int totalAnswers;

    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int rightAnswers;

    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int topicID;

    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int subtopicID;

    /**
     * Player id reported as fastest; it is supplied by the caller, not computed here.
     */
    public int mostRapidID;

    public List<PlayerAnswer> results;

    /**
     * The argument named answers becomes totalAnswers, and answerList is kept by reference, not
     * copied.
     */
    public QuestionStat(int questionID, int topic, int subtopic, int complexity, int totalPlayers, int answers,
                        int rightAnswers, int mostRapidID, List<PlayerAnswer> answerList) {
        super();

        this.questionID = questionID;
        this.mostRapidID = mostRapidID;
        this.results = answerList;
        this.totalPlayers = totalPlayers;
        this.totalAnswers = answers;
        this.rightAnswers = rightAnswers;
        this.complexity = complexity;
        this.topicID = topic;
        this.subtopicID = subtopic;
    }

    public QuestionStat() {
        super();
    }

    public final int getQuestionID() {
        return questionID;
    }

    public final int getComplexity() {
        return complexity;
    }

    public final int getMostRapidID() {
        return mostRapidID;
    }

    public final int getRightAnswers() {
        return rightAnswers;
    }

    public final int getSubtopicID() {
        return subtopicID;
    }

    public final int getTopicID() {
        return topicID;
    }

    public final int getTotalAnswers() {
        return totalAnswers;
    }

    public final int getTotalPlayers() {
        return totalPlayers;
    }

    /**
     * Copies results into a new ArrayList, so callers cannot change the stored list through it;
     * results must be non-null first.
     */
    public final List<PlayerAnswer> getPlayerAnswers() {
        return new ArrayList<>(results);
    }

}

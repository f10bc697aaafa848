/*
 * One player's answer to one question, tagged with the state hash it was given under and later
 * filled in with correctness and points. Callers build it with the short constructor when the
 * answer arrives, then set correct and points once it is scored. The public fields carry
 * stream-binding annotations that fix their wire widths.
 */
package base.game.trivia;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;

/**
 * Ответ игрока на вопрос.
 * <p>
 * Хранит свойства ответа игрока - идентификатор игрока, время ответа и т.д.
 */
public final class PlayerAnswer implements Serializable {

    /**
     * Negative marker value; it fits the signed-byte encoding used for the answer field.
     */
    public static final int ANSWER_TIMEOUT = -1;

    /**
     * хэш-код состояния, при котором был получен ответ
     */
    public int stateHash;

    /**
     * Set only through the constructors; it has no setter.
     */
    public boolean vote;

    /**
     * игрок, кому принадлежит этот ответ
     */
    public int playerID;

    /**
     * вопрос, на который дан ответ
     */
    public int questionID;

    /**
     * вариант ответа на вопрос
     */
    @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
    public int answer;

    /**
     * флаг правильности ответа
     */
    public boolean correct;

    /**
     * число очков, набранных игроком
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int points;

    /**
     * затраченное на ответ время
     */
    public int time;

    public PlayerAnswer() {

    }

    /**
     * Builds a fully scored answer, with correctness and points already known.
     */
    public PlayerAnswer(int stateHash, boolean vote, int playerID, int questionID, int answer, int time, boolean correct, int points) {
        super();
        this.answer = answer;
        this.time = time;
        this.points = points;
        this.playerID = playerID;
        this.correct = correct;
        this.questionID = questionID;
        this.stateHash = stateHash;
        this.vote = vote;
    }

    /**
     * Builds an unscored answer, so correct stays false and points stays 0 until setCorrect and
     * setPoints are called.
     */
    public PlayerAnswer(int stateHash, boolean vote, int playerID, int questionID, int answer, int time) {
        super();
        this.answer = answer;
        this.time = time;
        this.questionID = questionID;
        this.vote = vote;
        this.stateHash = stateHash;
        this.playerID = playerID;
    }

    public final void setPlayerID(int playerID) {
        this.playerID = playerID;
    }

    public final void setAnswer(int answer) {
        this.answer = answer;
    }

    public final boolean isCorrect() {
        return correct;
    }

    public final void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public final int getPoints() {
        return points;
    }

    /**
     * Points go out as an unsigned byte, so only 0 to 255 survive the stream encoding.
     */
    public final void setPoints(int points) {
        this.points = points;
    }

    public final int getAnswer() {
        return answer;
    }

    public final int getPlayerID() {
        return playerID;
    }

    public final int getQuestionID() {
        return questionID;
    }

    public final int getTime() {
        return time;
    }

    public final int getStateHash() {
        return stateHash;
    }

    public final boolean isVote() {
        return vote;
    }


}

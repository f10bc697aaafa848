/*
 * Running per-game state for one trivia player: score, counts of right and wrong answers, details
 * of the latest answer, and active or aborted status. Most counters are sent as unsigned shorts or
 * bytes. Participation is stored as active but exposed inverted through isNotInGame and
 * setNotInGame.
 */
package base.game.trivia;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;

public class TrPlayerStat implements Serializable {

    /**
     * идентификатор игрока, к которому относится статистика
     */
    public int playerId;

    /**
     * рейтинг
     */
    public @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    int rating;

    /**
     * число очков на данный момент
     */
    public @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    int score;

    /**
     * число правильных ответов
     */
    public @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    int rightAnswers;

    /**
     * число ошибочных ответов
     */
    public @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    int wrongAnswers;

    /**
     * вариант последнего ответа
     */
    public @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
    int lastAnswer = -1;

    /**
     * последний начисленный балл
     */
    public @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    int lastPoints;

    /**
     * затраченное на последний ответ время
     */
    public int lastTime;

    /**
     * последний бонус
     */
    public @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    int lastBonus;

    /**
     * правильность последнего ответа
     */
    public boolean lastCorrect; 

    /**
     * прерван
     */
    public boolean aborted;

    /**
     * участвует в игре
     */
    public boolean active;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRightAnswers() {
        return rightAnswers;
    }

    public void setRightAnswers(int rightAnswers) {
        this.rightAnswers = rightAnswers;
    }

    public int getWrongAnswers() {
        return wrongAnswers;
    }

    public void setWrongAnswers(int wrongAnswers) {
        this.wrongAnswers = wrongAnswers;
    }

    public int getLastAnswer() {
        return lastAnswer;
    }

    public void setLastAnswer(int lastAnswer) {
        this.lastAnswer = lastAnswer;
    }

    public int getLastPoints() {
        return lastPoints;
    }

    public void setLastPoints(int lastPoints) {
        this.lastPoints = lastPoints;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public int getLastBonus() {
        return lastBonus;
    }

    public void setLastBonus(int lastBonus) {
        this.lastBonus = lastBonus;
    }

    public boolean isLastCorrect() {
        return lastCorrect;
    }

    public void setLastCorrect(boolean lastCorrect) {
        this.lastCorrect = lastCorrect;
    }

    /**
     * Inverse of active; this pair of methods is the only way active is read or written here.
     */
    public boolean isNotInGame() {
        return !active;
    }

    public void setNotInGame(boolean notInGame) {
        this.active = !notInGame;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    /** идентификатор игрока, к которому относится статистика */
    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

}

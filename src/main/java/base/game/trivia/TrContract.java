/*
 * Trivia game settings: question count and timing, topic choice, allowed question kinds,
 * complexity ceiling and mode flags. Integer fields are narrowed on the wire by stream-binding
 * annotations. isValid checks that the settings fit together before they are used, and the getters
 * are what TrRequest reads to estimate a game's length.
 */
package base.game.trivia;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class TrContract extends Contract {

    /**
     * флаг режима быстрых ответов
     */
    public static final int F_QUICK_ANSWER = 1;

    /**
     * Bits for questionFilterMask; the default mask has both set, allowing text and multimedia.
     */
    public static final int QF_TEXT = 1;
    public static final int QF_MULTIMEDIA = 2;

    /**
     * количество вопросов
     */
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int questionCount;

    /**
     * ограничение на число принятых присоединений (не больше числа вопросов)
     */
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int acceptJoinCountLimit;

    /**
     * время чтения вопроса + ответов
     */
    public int questionTime;

    /**
     * пауза между вопросами
     */
    public int restTime;

    /**
     * битовая маска для разных режимов игры
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int flags;

    /**
     * Тема вопросов
     */
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int topicID;

    /**
     * Подтема вопросов
     */
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int subtopicID;

    /**
     * битовая маска допустимых типов вопросов (текст, мультимедиа)
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int questionFilterMask = QF_TEXT | QF_MULTIMEDIA;

    /**
     * максимальная сложность вопросов
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int maxComplexity = 5;

    /**
     * True when the quick-answer bit is set, for example flags 3 gives true and flags 2 gives
     * false.
     */
    public boolean isQuickAnswer() {
        return (flags & F_QUICK_ANSWER) != 0;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getQuestionTime() {
        return questionTime;
    }

    public void setQuestionTime(int questionTime) {
        this.questionTime = questionTime;
    }

    public int getRestTime() {
        return restTime;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getTopicID() {
        return topicID;
    }

    public void setTopicID(int topicID) {
        this.topicID = topicID;
    }

    public int getSubtopicID() {
        return subtopicID;
    }

    public void setSubtopicID(int subtopicID) {
        this.subtopicID = subtopicID;
    }

    public int getQuestionFilterMask() {
        return questionFilterMask;
    }

    public void setQuestionFilterMask(int questionFilterMask) {
        this.questionFilterMask = questionFilterMask;
    }

    public int getMaxComplexity() {
        return maxComplexity;
    }

    public void setMaxComplexity(int maxComplexity) {
        this.maxComplexity = maxComplexity;
    }

     public int getAcceptJoinCountLimit() {
        return acceptJoinCountLimit;
     }

     public void setAcceptJoinCountLimit(int acceptJoinCountLimit) {
        this.acceptJoinCountLimit = acceptJoinCountLimit;
     }

    /**
     * Rejects a contract unless every check passes. For example, questionCount 10,
     * acceptJoinCountLimit 4, questionTime 20, restTime 5, mask 1 and maxComplexity 3 is valid;
     * raising acceptJoinCountLimit to 11 fails because it exceeds questionCount.
     */
    @Override
    public boolean isValid() {
        if (questionCount <= 0)
            return false;
        // The join limit may be 0 but never above the question count.
        if (acceptJoinCountLimit > questionCount || acceptJoinCountLimit < 0)
            return false;
        if (questionTime <= 0)
            return false;
        if (restTime <= 0)
            return false;
        // At least one known question-kind bit must be set; a mask of 4 alone counts as empty.
        if ((questionFilterMask & (QF_TEXT | QF_MULTIMEDIA)) == 0)
            return false;
        // Complexity ceiling must lie in 1 to 5 inclusive, matching the default of 5.
        if (maxComplexity < 1 || maxComplexity > 5)
            return false;

        return true;
    }

}

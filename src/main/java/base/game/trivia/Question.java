/*
 * A trivia question record: its content and answer options, its topic and subtopic placement,
 * complexity and language, and running answer and vote statistics. All fields are public and
 * mirrored by plain accessors, so any code may bypass the setters. Stream-binding annotations
 * narrow some integer fields on the wire. The dayCycle field is transient and stays out of Java
 * serialization.
 */
package base.game.trivia;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;

/**
 * Вопрос.
 * <p>
 * Хранит свойства вопроса - текст, варианты ответа, индекс правильного
 * ответа и т.д. Каждый вопрос относится к одной теме.
 */
public final class Question implements Serializable {

    /**
     * тип содержимого вопроса
     */
    public enum ContentType {

        /**
         * текст
         */
        text,
        /**
         * изображение
         */
        picture,
        /**
         * звук
         */
        sound,
        /**
         * видео
         */
        clip;

    }

    /**
     * Question identifier, not to be confused with contentUid, which names the content item.
     */
    public int uid;

    /**
     * идентификатор языка вопроса
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int languageID;

    /**
     * тип содержимого вопроса. Может быть: текст, изображение, звук, видео
     *
     * @see ContentType
     */
    public ContentType contentType;

    /**
     * оценочное время чтения вопроса
     */
    public int readTime;

    /**
     * уникальный идентификатор содержимого вопроса
     */
    public String contentUid;

    /**
     * идентификатор темы вопросов
     */
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int topicID;

    /**
     * идентификатор Подтемы вопроса
     */
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int subtopicID;

    /**
     * Sent as an unsigned byte; trivia contracts accept a maximum complexity only between 1 and 5.
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int complexity;

    /**
     * имя автора. Может отсутствовать.
     */
    public String author;

    /**
     * текст вопроса
     */
    public String text;

    /**
     * текст возможных ответов
     */
    public String[] answerText;

    /**
     * поясняющий ответ на вопрос. Может отсутствовать.
     */
    public String answerDesc;

    /**
     * индекс правильного ответа в массиве возможных ответов
     *
     * @see Question#answerText
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int correctAnswer;

    /**
     * Running count of answers received for this question; correctAnswers counts the right ones
     * among them.
     */
    public int totalAnswers;

    public int correctAnswers;

    /**
     * Plain counter with no rule in this class about when it grows.
     */
    public int fetchCount;

    /**
     * Vote figures are floats, so they may hold fractional or weighted values; nothing here ties
     * voteRating to voteCount or doubtVotes.
     */
    public float voteCount;

    public float doubtVotes;

    public float voteRating;

    /**
     * не передаётся при сериализации
     */
    public transient int dayCycle;

    /**
     * Because dayCycle is transient, a Java-deserialized question always comes back with 0 here
     * until this is called again.
     */
    public final void setDayCycle(int dayCycle) {
        this.dayCycle = dayCycle;
    }

    public final int getDayCycle() {
        return dayCycle;
    }

    public final String getAnswerDesc() {
        return answerDesc;
    }

    /**
     * Returns the stored array itself, so writes into it change this question's options.
     */
    public final String[] getAnswerText() {
        return answerText;
    }

    public final String getAuthor() {
        return author;
    }

    public final int getComplexity() {
        return complexity;
    }

    public final ContentType getContentType() {
        return contentType;
    }

    /**
     * Index into answerText; neither this getter nor the setter checks it against the array
     * length.
     */
    public final int getCorrectAnswer() {
        return correctAnswer;
    }

    public final float getDoubtVotes() {
        return doubtVotes;
    }

    public final int getLanguageID() {
        return languageID;
    }

    public final int getSubtopicID() {
        return subtopicID;
    }

    public final String getText() {
        return text;
    }

    public final String getContentUid() {
        return contentUid;
    }

    public final int getReadTime() {
        return readTime;
    }

    public final int getTopicID() {
        return topicID;
    }

    public final int getUid() {
        return uid;
    }

    public final void setUid(int uid) {
        this.uid = uid;
    }

    public final int getTotalAnswers() {
        return totalAnswers;
    }

    public final int getCorrectAnswers() {
        return correctAnswers;
    }

    public final int getFetchCount() {
        return fetchCount;
    }

    public final float getVoteCount() {
        return voteCount;
    }

    public final float getVoteRating() {
        return voteRating;
    }

    public final void setComplexity(int complexity) {
        this.complexity = complexity;
    }

    public final void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public final void setFetchCount(int fetchCount) {
        this.fetchCount = fetchCount;
    }

    public final void setTotalAnswers(int totalAnswers) {
        this.totalAnswers = totalAnswers;
    }

    public final void setVoteCount(float voteCount) {
        this.voteCount = voteCount;
    }

    public final void setVoteRating(float voteRating) {
        this.voteRating = voteRating;
    }

    public final void setDoubtVotes(float doubtVotes) {
        this.doubtVotes = doubtVotes;
    }

    /**
     * Only values 0 to 255 keep their meaning once written as an unsigned byte.
     */
    public final void setLanguageID(int languageID) {
        this.languageID = languageID;
    }

    public final void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public final void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public final void setContentUid(String uid) {
        this.contentUid = uid;
    }

    /**
     * Topic and subtopic ids are sent as unsigned shorts, so the range 0 to 65535 is the one that
     * round-trips.
     */
    public final void setTopicID(int topicID) {
        this.topicID = topicID;
    }

    public final void setSubtopicID(int subtopicID) {
        this.subtopicID = subtopicID;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Keeps the caller's array reference without copying, so later edits by the caller show
     * through.
     */
    public final void setAnswerText(String[] answerText) {
        this.answerText = answerText;
    }

    public final void setAnswerDesc(String answerDesc) {
        this.answerDesc = answerDesc;
    }

    public final void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

}

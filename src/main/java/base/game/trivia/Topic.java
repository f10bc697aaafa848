/*
 * A topic or subtopic entry with title, question counts and a visibility flag, as returned by the
 * trivia factory's topic list. Plain mutable bean with a full constructor and a no-arg one.
 */
package base.game.trivia;

import java.io.Serializable;

public class Topic implements Serializable{

	/**
	 * identify of topic
	 */
	public int 	topicID;
	
	/**
	 * identify of subtopic
	 */
	public int subtopicID;
	
	/**
	 * topic description
	 */
	public String title;
	
	/**
	 * questions count
	 */
	public int questionCount;

	/**
	 * multimedia questions count
	 */
	public int mmQuestionCount;
	
	
	/**
	 * specification level
	 */
	public int specLevel;

	/**
	 * visible
	 */
	public boolean visible;


	/**
	 * Fills every field directly and validates nothing, for example no check that mmQuestionCount
	 * stays within questionCount.
	 */
	public Topic(int topicID, int subtopicID, String title, int questionCount, int mmQuestionCount, int specLevel, boolean visible) {
		super();
		this.topicID = topicID;
		this.subtopicID = subtopicID;
		this.title = title;
		this.questionCount = questionCount;
		this.mmQuestionCount = mmQuestionCount;
		this.specLevel = specLevel;
		this.visible = visible;
	}


	/**
	 * Leaves the numbers at 0, visible false and title null.
	 */
	public Topic(){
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


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public int getQuestionCount() {
		return questionCount;
	}


	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}


	public int getMmQuestionCount() {
		return mmQuestionCount;
	}


	/**
	 * Multimedia count, kept separately from the total question count.
	 */
	public void setMmQuestionCount(int mmQuestionCount) {
		this.mmQuestionCount = mmQuestionCount;
	}


	public int getSpecLevel() {
		return specLevel;
	}


	public void setSpecLevel(int specLevel) {
		this.specLevel = specLevel;
	}


	public boolean isVisible() {
		return visible;
	}


	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	
	
	
	
}

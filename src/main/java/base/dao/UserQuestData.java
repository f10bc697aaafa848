/*
 * Tracks a user's quest progress: the current level number, routine counters, the levels skipped
 * so far, free-form task properties and a last-update time. Every field starts with a usable
 * default (zeros, an empty array, empty Properties, the construction time), so a new instance
 * needs no setup.
 */
package base.dao;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class UserQuestData implements Serializable {
	@StreamBindingAnnotation(streamType= TypeBinding.USHORT)
	public int levelNum = 0;
	@StreamBindingAnnotation(streamType= TypeBinding.USHORT)
	public int routineProgress = 0;
	@StreamBindingAnnotation(streamType= TypeBinding.USHORT)
	public int totalRoutines = 0;
	/**
	 * Starts as an empty array rather than null so addSkippedLevel works on a new object; after
	 * setLevelSkipped(null), addSkippedLevel throws NullPointerException.
	 */
	public int[] levelSkipped = new int[]{};
	public Properties taskData = new Properties();
	/**
	 * Set to the moment the object is constructed, and not changed by any method here except
	 * setLastUpdate.
	 */
	public Date lastUpdate = new Date();

	public int getLevelNum() {
		return levelNum;
	}

	public void setLevelNum(int levelNum) {
		this.levelNum = levelNum;
	}

	public int getRoutineProgress() {
		return routineProgress;
	}

	public void setRoutineProgress(int routineProgress) {
		this.routineProgress = routineProgress;
	}

	public int getTotalRoutines() {
		return totalRoutines;
	}

	public void setTotalRoutines(int totalRoutines) {
		this.totalRoutines = totalRoutines;
	}

	public int[] getLevelSkipped() {
		return levelSkipped;
	}

	public void setLevelSkipped(int[] levelSkipped) {
		this.levelSkipped = levelSkipped;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Properties getTaskData() {
		return taskData;
	}

	public void setTaskData(Properties taskData) {
		this.taskData = taskData;
	}

	/**
	 * Each call allocates a new array one element longer, copies the old values and writes the new
	 * one last. Duplicates are kept: adding 5 to [3, 5] gives [3, 5, 5]. An array returned earlier
	 * by getLevelSkipped keeps its old contents.
	 */
	public void addSkippedLevel(int skippedLevel) {
		int[] newLevelSkipped = new int[ levelSkipped.length + 1];
		System.arraycopy( levelSkipped, 0, newLevelSkipped, 0,  levelSkipped.length);
		newLevelSkipped[ levelSkipped.length] = skippedLevel;
		levelSkipped = newLevelSkipped;
	}
}

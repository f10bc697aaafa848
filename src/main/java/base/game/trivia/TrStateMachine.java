/*
 * Runs one trivia match: it keeps a score record for each player, collects answers and quality
 * votes, scores each closed question and moves through the State values. A round goes
 * openQuestion, announceQuestion, processQuestion, answers through doAnswer, then closeQuestion.
 * closeQuestion appends a QuestionStat and returns to waitQuestion, or moves to finished once the
 * contract's question count is reached. Votes gathered between questions are folded into the
 * previous question's complexity and vote totals when the next question is announced or the game
 * closes. Announce, process, close and closeGame each raise stateHash.
 */
package base.game.trivia;

import base.game.StateMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrStateMachine extends StateMachine<TrContract>
{
	/**
	 * A question's complexity is recomputed only once more than this many answers have been
	 * recorded for it.
	 */
	static public int STAT_LEVEL = 3;
	/**
	 * Correct-answer ratio cut-offs, highest first: a ratio above STAT_LEVEL_1 gives complexity 1,
	 * above STAT_LEVEL_2 gives 2, and so on down to 5 at or below STAT_LEVEL_4.
	 */
	static public float STAT_LEVEL_1 = 0.7f;
	static public float STAT_LEVEL_2 = 0.5f;
	static public float STAT_LEVEL_3 = 0.3f;
	static public float STAT_LEVEL_4 = 0.15f;

	/**
	 * doAnswer accepts answers only in answering, and doVote accepts votes only in waitQuestion
	 * and waitAnnounce.
	 */
	static public enum State
	{
		init, waitQuestion, waitAnnounce, waitSignal, answering, finished
	}

	/**
	 * Counter raised on announce, process, close and closeGame; it starts at 0 and nothing here
	 * resets it.
	 */
	public int stateHash;

	/**
	 * Keyed by player id; removed players stay here flagged notInGame, so their stats survive.
	 */
	public Map<Integer, TrPlayerStat> players;
	/**
	 * Answers for the current question keyed by player id; the first answer wins, and the map is
	 * cleared on announce.
	 */
	public Map<Integer, PlayerAnswer> answers;
	public Question                   currentQuestion;
	public Question                   lastQuestion;
	public int                        time;
	/**
	 * Question-quality votes keyed by player id; updateQuestionRatings reads them before announce
	 * clears them.
	 */
	public Map<Integer, PlayerAnswer> votes;
	/**
	 * Holds one QuestionStat per closed question, so its size is the number of questions played so
	 * far.
	 */
	public List<QuestionStat>         statistics;
	public State                      state;
	/**
	 * Sum of the complexity of each closed question at close time, without quick-answer bonuses.
	 */
	public int                        maxScore;

	/**
	 * Must run before any other method, because it builds the maps and the list the rest
	 * dereference. Every listed player gets a zeroed stat with lastAnswer -1; a duplicate id
	 * replaces the earlier entry, while super.init still gets the full list size.
	 */
	public void init(TrContract contract, Collection<TrPlayer> playersList)
	{
		super.init(contract, playersList.size());

		/* inicializamos a los jugadores */
		players = new HashMap<Integer, TrPlayerStat>();
		for (TrPlayer trivPlayer : playersList)
		{
			TrPlayerStat p;
			p = new TrPlayerStat();
			p.setRating(trivPlayer.getRating());
			p.setPlayerId(trivPlayer.getId());
			p.setNotInGame(false);
			p.setScore(0);
			p.setRightAnswers(0);
			p.setWrongAnswers(0);
			p.setLastAnswer(-1);
			p.setLastPoints(0);
			p.setLastTime(0);
			p.setLastBonus(0);
			p.setLastCorrect(false);
			players.put(trivPlayer.getId(), p);
		}
		answers = new HashMap<Integer, PlayerAnswer>();
		votes = new HashMap<Integer, PlayerAnswer>();
		statistics = new ArrayList<QuestionStat>();
		state = State.init;
	}

	@Override
	public boolean applyTransition(Object transition)
	{
		// Rejects every transition object; this machine is driven through its named methods
		// instead.
		return false;
	}

	public boolean isNewPlayerMayJoin()
	{
		// Joining stays open while the closed-question count is at most the limit; e.g. with limit
		// 2, players may join until the third question closes.
		if (statistics.size() <= contract.getAcceptJoinCountLimit())
			return true;

		return false;
	}

	public boolean addPlayer(TrPlayer trPlayer)
	{
		// A removed player is still in the map, so they cannot rejoin through this method.
		if (players.containsKey(trPlayer.getId()) || !isNewPlayerMayJoin())
			return false;

		/* creamos las estadisticas del jugador */
		TrPlayerStat p;
		p = new TrPlayerStat();
		p.setScore(0);
		p.setRightAnswers(0);
		p.setWrongAnswers(0);
		p.setLastAnswer(-1);
		p.setLastPoints(0);
		p.setLastTime(0);
		p.setLastBonus(0);
		p.setLastCorrect(false);
		p.setNotInGame(false);
		p.setRating(trPlayer.getRating());
		p.setPlayerId(trPlayer.getId());
		players.put(trPlayer.getId(), p);
		return true;
	}

	/**
	 * Marks the player out rather than deleting them, so later answers and votes are refused while
	 * the score stays; returns false for an unknown id or one already out.
	 */
	public boolean removePlayer(int idPlayer, boolean aborted)
	{
		/* buscamos al jugador */
		TrPlayerStat p;
		p = players.get(idPlayer);
		if (p == null || p.isNotInGame())
			return false;
		p.setNotInGame(true);
		p.setAborted(aborted);

		return true;
	}

	/**
	 * Returns true for a repeat answer from the same player without replacing the first one, and
	 * false when not in answering or when the player is unknown or out.
	 */
	public boolean doAnswer(PlayerAnswer p)
	{
		/* si no se estan aceptando respuestas */
		if (state != State.answering)
			return false;
		System.out.println();

		/* si ya contesto */
		if (answers.containsKey(p.getPlayerID()))
			return true;

		/* buscamos al jugador */
		if (!players.containsKey(p.getPlayerID()))
			return false;

		/* si el jugador esta fuera del juego no lo contestamos */
		if (players.get(p.getPlayerID()).isNotInGame())
			return false;
		answers.put(p.getPlayerID(), p);
		return true;
	}

	/**
	 * Sets the question without any state check; the previous question stays in lastQuestion until
	 * closeQuestion replaces it.
	 */
	public void openQuestion(Question question)
	{
		currentQuestion = question;
		setState(State.waitAnnounce);
	}

	public void announceQuestion()
	{
		// Order matters: updateQuestionRatings must read the votes before they are cleared, and it
		// rates lastQuestion, not the question just opened.
		if (state == State.waitAnnounce)
		{
			++stateHash;
			
			/* estadisticas de la pregunta anterior */
			updateQuestionRatings();
			
			answers.clear();
			votes.clear();
			setTime(contract.getQuestionTime());
			setState(State.waitSignal);
		}
	}

	public void processQuestion()
	{
		if (state == State.waitSignal)
		{
			setState(State.answering);
			++stateHash;
		}
	}

	/**
	 * Rebuilds the answer map from a recorded QuestionStat and scores it through closeQuestion();
	 * the returned stat is dropped here but is still appended to statistics.
	 */
	public void closeQuestion(QuestionStat questionStat)
	{
		answers.clear();
		for (PlayerAnswer a : questionStat.getPlayerAnswers())
			answers.put(a.getPlayerID(), a);
		closeQuestion();
	}

	public QuestionStat closeQuestion()
	{
		if (state != State.answering)
			return null;
		++stateHash;

		int correctAnswers = 0;
		// Integer.MAX_VALUE lets the first correct answer from an active player become the
		// quickest; strict < keeps the first of equal times in iteration order.
		int lastTime = Integer.MAX_VALUE;
		PlayerAnswer quickAns = null;

		List<PlayerAnswer> playersAnswers = new ArrayList<PlayerAnswer>();

		// Clears the last-question fields of every player, so those who did not answer show
		// lastAnswer -1 and zero points.
		for (TrPlayerStat p : players.values())
		{
			p.setLastAnswer(-1);
			p.setLastBonus(0);
			p.setLastPoints(0);
			p.setLastTime(0);
			p.setLastCorrect(false);
		}

		/* recorremos todas las respuestas de esta pregunta */
		for (PlayerAnswer ans : answers.values())
		{
			// Answers to another question uid and timeouts are skipped entirely, with no stats and
			// no points.
			if (ans.getQuestionID() != currentQuestion.getUid() || ans.getAnswer() == PlayerAnswer.ANSWER_TIMEOUT)
				continue;

			playersAnswers.add(ans);

			/* es la respuesta correcta */
			boolean correct = (ans.getAnswer() == currentQuestion.getCorrectAnswer());
			ans.setCorrect(correct);
			int pts = 0;
			if (correct)
			{
				// A correct answer earns the question's current complexity, e.g. 3 points at
				// complexity 3; a wrong one earns 0.
				pts = currentQuestion.getComplexity();
				++correctAnswers;

				/* guardamos aquel que mas rapido contesto */
				if (ans.getTime() < lastTime && players.containsKey(ans.getPlayerID()) && !players.get(ans.getPlayerID()).isNotInGame())
				{
					lastTime = ans.getTime();
					quickAns = ans;
				}

				/* ponemos los puntos */
				ans.setPoints(pts);
			}

			/* buscamos al jugador */
			TrPlayerStat p = players.get(ans.getPlayerID());
			// Answers from unknown or removed players still count in playersAnswers and
			// correctAnswers, but no score changes.
			if (p == null || p.isNotInGame())
				continue;

			/* le sumamos los puntos */
			p.setScore(p.getScore() + pts);

			p.setLastAnswer(ans.getAnswer());
			p.setLastTime(ans.getTime());
			p.setLastPoints(pts);
			p.setLastCorrect(correct);

			/* es una respuesta correcta */
			if (correct)
				p.setRightAnswers(p.getRightAnswers() + 1);
			/* es una respuesta incorrecta */
			else
				p.setWrongAnswers(p.getWrongAnswers() + 1);
		}

		/* BONUS recibe un bonus quien respondio correctamente y mas rapido */
		if (quickAns != null && contract.isQuickAnswer())
		{
			/* encontramos al jugador */
			TrPlayerStat p = players.get(quickAns.getPlayerID());
			if (p != null)
			{
				/* le sumamos los puntos */
				p.setScore(p.getScore() + 1);
				p.setLastBonus(1);
			}

			// The answer's points rise by the same bonus, e.g. 3 becomes 4; when the bonus is off,
			// quickAns is nulled so the stat stores 0 as the quick player.
			quickAns.setPoints(quickAns.getPoints() + 1);
		} else
			quickAns = null;

		/* guardamos los datos de lo generado por esta pregunta */
		QuestionStat questionStat = new QuestionStat(currentQuestion.getUid(), currentQuestion.getTopicID(), currentQuestion.getSubtopicID(),
			currentQuestion.getComplexity(), players.size(), playersAnswers.size(), correctAnswers, (quickAns == null ? 0 : quickAns.getPlayerID()),
			playersAnswers);
		// The stat's player count is players.size(), which includes removed players.
		putQuestionStat(questionStat);

		/* actualizamos el estado del juego */
		setState(State.waitQuestion);
		// Adds the complexity used for scoring, before the next announce can recompute it.
		maxScore += currentQuestion.getComplexity();
		State newState;
		// statistics already holds this question, so with a question count of 10 the tenth close
		// yields finished.
		if (statistics.size() < contract.getQuestionCount())
			newState = State.waitQuestion;
		else
			newState = State.finished;

		// These running totals on the question feed the ratio that updateQuestionRatings uses
		// later.
		currentQuestion.setTotalAnswers(currentQuestion.getTotalAnswers() + playersAnswers.size());
		currentQuestion.setCorrectAnswers(currentQuestion.getCorrectAnswers() + correctAnswers);
		lastQuestion = currentQuestion;
		// closeGame runs while the state is still waitQuestion, so its finished guard does not
		// return early, and it rates this last question.
		if (newState == State.finished)
			closeGame();
		setState(newState);
		
		return questionStat;
	}

	public void doVote(PlayerAnswer p)
	{
		// A second vote from the same player is ignored, not replaced.
		if ((state != State.waitQuestion && state != State.waitAnnounce) || votes.containsKey(p.getPlayerID()))
			return;
		/* buscamos al jugador */
		if (!players.containsKey(p.getPlayerID()))
			return;
		/* si el jugador esta fuera del juego no lo contestamos */
		if (players.get(p.getPlayerID()).isNotInGame())
			return;
		votes.put(p.getPlayerID(), p);
	}

	/**
	 * Determina si un jugador emitio su voto para la pregunta corriente
	 */
	public boolean isPlayerVoted(int playerID)
	{
		return votes.containsKey(playerID);
	}

	/**
	 * Actualiza los ratings de la pregunta a partir de lo obtenido en la ultima
	 * pregunta
	 */
	private void updateQuestionRatings()
	{
		if (lastQuestion == null)
			return;

		/* nivel de dificultad */
		float qDif = (lastQuestion.getCorrectAnswers() / (float) (lastQuestion.getTotalAnswers()));
		if (lastQuestion.getTotalAnswers() > STAT_LEVEL)
		{
			if (qDif > STAT_LEVEL_1)
				lastQuestion.setComplexity(1);
			else
				if (qDif > STAT_LEVEL_2)
					lastQuestion.setComplexity(2);
				else
					if (qDif > STAT_LEVEL_3)
						lastQuestion.setComplexity(3);
					else
						if (qDif > STAT_LEVEL_4)
							lastQuestion.setComplexity(4);
						else
							lastQuestion.setComplexity(5);
		}

		// fetchCount rises on every call, even when too few answers were seen to re-rate.
		lastQuestion.setFetchCount(lastQuestion.getFetchCount() + 1);

		float votesAVG = 0.0f;
		float votesDoubt = 0.0f;
		float totalWeight = 0.0f;

		float votePlayerWeight;
		for (PlayerAnswer vote : votes.values())
		{
			votePlayerWeight = 0.0f;
			TrPlayerStat p = players.get(vote.getPlayerID());
			if (p != null)
				votePlayerWeight = p.getRating() / 2000.0f;

			/* si voto por dudoso */
			if (vote.getAnswer() == 0)
				votesDoubt += votePlayerWeight;
			else
				votesAVG += ((vote.getAnswer() - 1) / 2.0f) * votePlayerWeight;
			totalWeight += votePlayerWeight;
		}

		// Weighted sums are added to the question's running totals, not averaged here.
		lastQuestion.setVoteCount(lastQuestion.getVoteCount() + totalWeight);
		lastQuestion.setVoteRating(lastQuestion.getVoteRating() + votesAVG);
		lastQuestion.setDoubtVotes(lastQuestion.getDoubtVotes() + votesDoubt);
	}

	/**
	 * Also true when players is empty.
	 */
	public boolean isNoActivePlayers()
	{
		for (TrPlayerStat player : players.values())
			if (!player.isNotInGame())
				return false;

		return true;
	}

	/**
	 * Ignored once finished; otherwise it rates lastQuestion with the current votes before setting
	 * finished.
	 */
	public void closeGame()
	{
		if (state == State.finished)
			return;
		++stateHash;

		updateQuestionRatings();
		setState(State.finished);
	}

	public Question getCurrentQuestion()
	{
		return currentQuestion;
	}

	public Question getLastQuestion()
	{
		return lastQuestion;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getQuestionStatSize() - 1.
	 */
	public QuestionStat getQuestionStat(int idx)
	{
		return statistics.get(idx);
	}

	public int getQuestionStatSize()
	{
		return statistics.size();
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	public int getTime()
	{
		return time;
	}

	public void putQuestionStat(QuestionStat qStat)
	{
		statistics.add(qStat);
	}

	/**
	 * Active players with no stored answer for the current question.
	 */
	public List<Integer> getPlayersPendingResp()
	{
		List<Integer> result = new ArrayList<Integer>();

		for (TrPlayerStat player : players.values())
		{
			if (!player.isNotInGame() && answers.get(player.getPlayerId()) == null)
				result.add(player.getPlayerId());
		}
		return result;
	}

	/**
	 * Active players whose stored answer is the ANSWER_TIMEOUT marker, which scoring skips.
	 */
	public List<Integer> getPlayersTimeout()
	{
		List<Integer> result = new ArrayList<Integer>();

		for (TrPlayerStat player : players.values())
		{
			PlayerAnswer playerAns = answers.get(player.getPlayerId());

			if (!player.isNotInGame() && playerAns != null && playerAns.getAnswer() == PlayerAnswer.ANSWER_TIMEOUT)
				result.add(player.getPlayerId());
		}
		return result;
	}

	public PlayerAnswer getPlayerAnswer(int playerID)
	{
		return answers.get(playerID);
	}

	public TrPlayerStat getPlayer(int pid)
	{
		return players.get(pid);
	}

	public void setState(State state)
	{
		this.state = state;
	}

	public State getState()
	{
		return state;
	}

	public int getStateHash()
	{
		return stateHash;
	}

	public int getMaxScore()
	{
		return maxScore;
	}
}

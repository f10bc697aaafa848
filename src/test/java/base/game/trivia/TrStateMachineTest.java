/*
 * Runs trivia quizzes directly on TrStateMachine. Each question is opened, announced and
 * processed. Answers and votes are PlayerAnswer objects stamped with the current stateHash, and
 * closeQuestion scores them and returns a QuestionStat. The contract built here fixes the question
 * count, allows late joins up to acceptJoinCountLimit and sets F_QUICK_ANSWER. The tests check
 * scores, timeouts, the question counters that votes change, late joins, and which contract values
 * isValid rejects.
 */
package base.game.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.dao.UserTriviaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TrStateMachineTest {

    private static TrContract contract(int questionCount) {
        TrContract contract = new TrContract();
        contract.questionCount = questionCount;
        contract.acceptJoinCountLimit = 1;
        contract.questionTime = 20;
        contract.restTime = 5;
        contract.flags = TrContract.F_QUICK_ANSWER;
        return contract;
    }

    private static TrPlayer player(int id) {
        TrPlayer player = new TrPlayer();
        player.id = id;
        player.stat = new UserTriviaData.Statistics();
        player.stat.rating = 2000;
        return player;
    }

    private static TrStateMachine quiz(int questionCount, int players) {
        List<TrPlayer> list = new ArrayList<TrPlayer>();
        for (int id = 1; id <= players; id++) {
            list.add(player(id));
        }
        TrStateMachine machine = new TrStateMachine();
        machine.init(contract(questionCount), list);
        return machine;
    }

    private static Question question(int uid, int correctAnswer, int complexity) {
        Question question = new Question();
        question.uid = uid;
        question.correctAnswer = correctAnswer;
        question.complexity = complexity;
        return question;
    }

    /**
     * The three calls must come in this order; answers are accepted only after processQuestion, as
     * playsAQuiz checks.
     */
    private static void ask(TrStateMachine machine, Question question) {
        machine.openQuestion(question);
        machine.announceQuestion();
        machine.processQuestion();
    }

    private static boolean answer(TrStateMachine machine, int player, Question question, int answer, int time) {
        return machine.doAnswer(new PlayerAnswer(machine.stateHash, true, player, question.uid, answer, time));
    }

    @Test
    public void playsAQuiz() {
        TrStateMachine machine = quiz(2, 3);
        Question first = question(11, 2, 3);
        machine.openQuestion(first);
        machine.announceQuestion();
        assertFalse("not answering yet", answer(machine, 1, first, 2, 5));
        machine.processQuestion();
        assertTrue(answer(machine, 1, first, 2, 5));
        assertTrue(answer(machine, 2, first, 2, 3));
        assertTrue(answer(machine, 3, first, 1, 4));
        QuestionStat stat = machine.closeQuestion();
        assertEquals(3, stat.totalAnswers);
        assertEquals(2, stat.rightAnswers);
        // Player 2 gave the fastest right answer, in 3 against player 1's 5; player 3 answered in
        // 4 but was wrong.
        assertEquals(2, stat.mostRapidID);
        assertEquals(TrStateMachine.State.waitQuestion, machine.getState());
        // Player 2 scores 4 on a complexity-3 question, while player 1, also right but slower,
        // finishes the quiz with 3. The fastest right answer thus earns one point above the
        // complexity.
        assertEquals(4, machine.getPlayer(2).getScore());

        // Votes on the first question, with values 3 and 0; their effect on its counters is
        // checked once the next question has been asked.
        machine.doVote(new PlayerAnswer(machine.stateHash, true, 1, first.uid, 3, 0));
        machine.doVote(new PlayerAnswer(machine.stateHash, true, 2, first.uid, 0, 0));
        // Player 4 joins between questions, one question into the quiz, with acceptJoinCountLimit
        // set to 1.
        assertTrue("a late join", machine.addPlayer(player(4)));

        Question second = question(12, 1, 2);
        ask(machine, second);
        assertEquals(1, first.fetchCount);
        assertEquals(2.0f, first.voteCount, 0.001f);
        assertEquals(1.0f, first.voteRating, 0.001f);
        assertEquals(1.0f, first.doubtVotes, 0.001f);
        // Player 1 times out; getPlayersTimeout lists it, and it is not counted as a wrong answer.
        assertTrue(answer(machine, 1, second, PlayerAnswer.ANSWER_TIMEOUT, 20));
        assertTrue(answer(machine, 2, second, 1, 8));
        assertTrue(answer(machine, 3, second, 1, 4));
        assertTrue(answer(machine, 4, second, 3, 6));
        assertEquals(Collections.singletonList(1), machine.getPlayersTimeout());
        stat = machine.closeQuestion();
        assertEquals(3, stat.mostRapidID);
        assertEquals(TrStateMachine.State.finished, machine.getState());

        // Scores follow the same pattern. Player 2 adds 2 for the complexity-2 question to reach
        // 6. Player 3 gets 2 plus 1 as the fastest right answer at 4. Player 4's wrong answer
        // scores nothing.
        int[] scores = {3, 6, 3, 0};
        for (int id = 1; id <= 4; id++) {
            assertEquals("player " + id, scores[id - 1], machine.getPlayer(id).getScore());
        }
        assertEquals(1, machine.getPlayer(3).getWrongAnswers());
        assertEquals(0, machine.getPlayer(1).getWrongAnswers());
        // getMaxScore is 5, the two complexities 3 + 2 added together, which is below player 2's
        // 6.
        assertEquals(5, machine.getMaxScore());
        assertEquals(2, machine.getQuestionStatSize());
        assertFalse("past acceptJoinCountLimit", machine.addPlayer(player(5)));
    }

    @Test
    public void theLastQuestionIsRatedWhenTheQuizEnds() {
        TrStateMachine machine = quiz(1, 4);
        Question question = question(21, 0, 5);
        ask(machine, question);
        for (int id = 1; id <= 4; id++) {
            assertTrue(answer(machine, id, question, 0, id));
        }
        int stateHash = machine.stateHash;
        machine.closeQuestion();
        assertEquals(TrStateMachine.State.finished, machine.getState());
        assertEquals(1, question.fetchCount);
        // All four answers were right, so the question's complexity drops from 5 to 1, although no
        // question follows it.
        assertEquals("all answered right", 1, question.complexity);
        // Closing the last question moves stateHash on by exactly 2.
        assertEquals(stateHash + 2, machine.stateHash);
    }

    @Test
    public void contractBounds() {
        // Each check starts from a fresh valid three-question contract and changes a single field.
        assertTrue(contract(3).isValid());
        TrContract contract = contract(3);
        contract.acceptJoinCountLimit = 4;
        // A join limit of 4 is refused when there are three questions.
        assertFalse(contract.isValid());
        contract = contract(3);
        contract.questionCount = 0;
        assertFalse(contract.isValid());
        contract = contract(3);
        contract.maxComplexity = 6;
        assertFalse(contract.isValid());
        contract = contract(3);
        contract.questionFilterMask = 0;
        assertFalse(contract.isValid());
        contract = contract(3);
        contract.restTime = 0;
        assertFalse(contract.isValid());
    }
}

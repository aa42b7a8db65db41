/*
 * Plays one game of two rounds against the robots in one emulator run. The tests run in name
 * order, and each one picks up the shared session where the last left it. Game's wait helpers play
 * the human's turns as they wait, so each test presses keys only for the step it checks. Between
 * states the tests read the session's fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game of two rounds, played in order: favourite and round, leaving and continuing, the attack
 * after round 1, and the final after round 2. The human guesses far off, so after round 1 it has the fewest points.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.startToMenu("memory");
		// Both static fields are set before Game.play, so the game that starts there runs two
		// rounds.
		Emulator.set("GameSession.MAX_ROUNDS", 2);
		Emulator.set("GameSession.USER_RESPONSE_TIME", 3000L);
		Game.play();
	}

	private static Object selectable(Object player) throws Exception {
		return Emulator.get(player, "selectable");
	}

	private static int[] scores(Object[] players) throws Exception {
		int[] scores = new int[players.length];
		for (int i = 0; i < players.length; i++)
			scores[i] = Game.score(players[i]);
		return scores;
	}

	@Test
	public void a_favouriteThenARoundWithTheHumansGuess() throws Exception {
		assertEquals(21, ((Object[]) Emulator.get("GameSession.map")).length);

		Game.waitForClientTurn(GameStates.STATE_FAVSELECT_WAIT);
		// RIGHT moves the selection off sport 0, and the wait below sees an index other than 0
		// before FIRE takes it.
		Emulator.action(Canvas.RIGHT);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return Game.phase() == 0 && (Integer) Emulator.get(Game.screen(), "selectedSportIndex") != 0;
			}
		}, 5000);
		int chosen = (Integer) Emulator.get(Game.screen(), "selectedSportIndex");
		// The index counts into the human's selectable list, so this is the sport that FIRE takes.
		Object sport = Emulator.call(selectable(Game.client()), "get", chosen);
		Emulator.action(Canvas.FIRE);
		Game.waitForState(GameStates.STATE_FAVSELECT_SELECTED, 0);
		assertSame(sport, Emulator.get(Game.client(), "favSport"));
		assertSame(Game.client(), Emulator.get(sport, "selectedBy"));

		Game.waitForClientTurn(GameStates.STATE_SPORTSELECT_WAIT);
		// With no key moved, FIRE takes sport 0; the test expects that sport to be worth 100.
		sport = Emulator.call(selectable(Game.client()), "get", 0);
		Emulator.action(Canvas.FIRE);
		Game.waitForState(GameStates.STATE_SPORTSELECT_SELECTED, 0);
		assertSame(Game.client(), Emulator.get(sport, "selectedBy"));
		assertEquals(100, Emulator.get(sport, "value"));

		Game.waitForState(GameStates.STATE_TIPQUIZ_WAIT, 0);
		Object input = Emulator.get(Game.screen(), "tipQuizInput");
		// FIRE with nothing typed leaves the answer at -1, and the quiz stays open.
		Emulator.action(Canvas.FIRE);
		assertEquals(-1, Emulator.get(Game.client(), "quizAnswer"));
		Emulator.press('1');
		Emulator.press('2');
		// LEFT deletes the last digit, so "12" becomes "1", and then 999 makes 1999.
		Emulator.action(Canvas.LEFT);
		assertEquals("1", input.toString());
		Emulator.press('9');
		Emulator.press('9');
		Emulator.press('9');
		Emulator.action(Canvas.FIRE);
		assertEquals(1999, Emulator.get(Game.client(), "quizAnswer"));

		Game.waitForState(GameStates.STATE_TIPQUIZ_ALLSELECTED, 0);
		Object list = Emulator.get(Game.session(), "quizPlayers");
		Object[] ranked = ((Object[]) Emulator.call(list, "getArray")).clone();
		int correct = (Integer) Emulator.get(Emulator.get(Game.session(), "currentQuiz"), "correctAnswer");
		// Checks each neighbouring pair: the nearer answer ranks first, and on a tie the earlier
		// time does.
		for (int i = 0; i < 2; i++) {
			int near = Math.abs((Integer) Emulator.get(ranked[i], "quizAnswer") - correct);
			int far = Math.abs((Integer) Emulator.get(ranked[i + 1], "quizAnswer") - correct);
			assertTrue(near < far || near == far
					&& (Long) Emulator.get(ranked[i], "quizTime") <= (Long) Emulator.get(ranked[i + 1], "quizTime"));
		}
		// Scores taken before the score state: first place gains 100, second gains 50, and third
		// gains nothing.
		int[] before = scores(ranked);
		Game.waitForState(GameStates.STATE_TIPQUIZ_SCORE, 0);
		assertEquals(before[0] + 100, Game.score(ranked[0]));
		assertEquals(before[1] + 50, Game.score(ranked[1]));
		assertEquals(before[2], Game.score(ranked[2]));
	}

	@Test
	public void b_leaveWithStarAndContinueTheSameRound() throws Exception {
		int state = Game.state(), round = (Integer) Emulator.get("GameSession.currentRound");
		Object[] players = Game.players().clone();
		int[] scores = scores(players);
		// Star leaves the game for the main menu; Continue (item 0) must bring back the same
		// state, round, player objects and scores.
		Emulator.press(Canvas.KEY_STAR);
		Emulator.waitForMenu("mainMenu");
		Game.comeBack(0);
		assertEquals(state, Game.state());
		assertEquals(round, Emulator.get("GameSession.currentRound"));
		for (int i = 0; i < 3; i++) {
			assertSame(players[i], Game.players()[i]);
			assertEquals(scores[i], Game.score(players[i]));
		}
		// Waits until the score state has passed, so that the next test starts after it.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return Game.state() != GameStates.STATE_TIPQUIZ_SCORE;
			}
		}, 10000);
	}

	@Test
	public void c_attackByTheHumanWithTheRightAnswer() throws Exception {
		// The header expects the human, last after its 1999 guess, to be offered the attack in
		// round 2 with the fewest points.
		Game.waitForState(GameStates.STATE_ATTACKCONFIRM_WAIT, 0);
		assertEquals(2, Emulator.get("GameSession.currentRound"));
		for (Object player : Game.players())
			assertTrue(Game.score(Game.client()) <= Game.score(player));
		assertTrue(Game.clientTurn());
		Emulator.action(Canvas.FIRE);

		Game.waitForState(GameStates.STATE_ATTACKSELECT_WAIT, 0);
		Object selectable = selectable(Game.client());
		// Two sports can be attacked; RIGHT moves to index 1, the favourite of another player.
		assertEquals(2, Emulator.call(selectable, "size"));
		Emulator.action(Canvas.RIGHT);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return (Integer) Emulator.get(Game.screen(), "selectedSportIndex") == 1;
			}
		}, 5000);
		Object sport = Emulator.call(selectable, "get", 1);
		Object defender = Emulator.get(sport, "selectedBy");
		assertNotEquals(Game.client(), defender);
		assertEquals(Emulator.get(Emulator.get(defender, "favSport"), "id"), Emulator.get(sport, "id"));
		Emulator.action(Canvas.FIRE);

		Game.waitForState(GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT, 0);
		assertSame(defender, Emulator.get(Game.client(), "inAttackWith"));
		int correct = (Integer) Emulator.get(Emulator.get(Game.session(), "currentQuiz"), "correctAnswer");
		// Each DOWN moves one answer from index 0, so pressing it correct times reaches the right
		// answer.
		for (int i = 0; i < correct; i++)
			Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		assertEquals(correct, Emulator.get(Game.client(), "quizAnswer"));

		Game.waitForState(GameStates.STATE_ATTACK_POSSIBILITYQUIZ_ALLSELECTED, 0);
		assertEquals(1, Emulator.get(Game.session(), "lastAttackResult"));
		assertSame(Game.client(), Emulator.call(Game.session(), "getAttackWinner"));
		int attacker = Game.score(Game.client()), defended = Game.score(defender);
		Game.waitForState(GameStates.STATE_ATTACK_POSSIBILITYQUIZ_SCORE, 0);
		// The attacker takes a quarter of the defender's score, rounded down: from 203, 50 moves
		// over and 153 stays.
		assertEquals(attacker + defended / 4, Game.score(Game.client()));
		assertEquals(defended - defended / 4, Game.score(defender));
	}

	@Test
	public void d_finalDoublesFirstHalvesThirdAndRanksByScore() throws Exception {
		Game.waitForState(GameStates.STATE_FINALQUIZ_ALLSELECTED, 0);
		// All three players take part in the final.
		assertEquals(3, Emulator.get(Emulator.get(Game.session(), "quizPlayers"), "size"));
		Object[] ranked = ((Object[]) Emulator.call(Emulator.get(Game.session(), "quizPlayers"), "getArray")).clone();
		int[] before = scores(ranked);
		Game.waitForState(GameStates.STATE_FINALQUIZ_SCORE, 0);
		// First doubles, second keeps its score, and third loses half rounded down: 7 becomes 7 −
		// 3 = 4.
		assertEquals(before[0] * 2, Game.score(ranked[0]));
		assertEquals(before[1], Game.score(ranked[1]));
		assertEquals(before[2] - before[2] / 2, Game.score(ranked[2]));

		Game.waitForState(GameSession.STATE_GAMEFINISHED, 0);
		Object[] ranking = (Object[]) Emulator.call(Emulator.get(Game.session(), "displayPList"), "getArray");
		// displayPList holds the players from the highest score down.
		assertTrue(Game.score(ranking[0]) >= Game.score(ranking[1]) && Game.score(ranking[1]) >= Game.score(ranking[2]));
		final Object menu = Emulator.get("ModelControl.mainMenu");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				// At phase 2 of the finished state FIRE moves on; the loop keeps pressing it until
				// the main menu is current.
				if (Game.state() == GameSession.STATE_GAMEFINISHED && Game.phase() == 2)
					Emulator.action(Canvas.FIRE);
				return Emulator.current() == menu;
			}
		}, 30000);
		assertFalse((Boolean) Emulator.get(Game.screen(), "inSession"));
	}
}

/*
 * Checks single rules of the game's classes on one emulator start: tip-quiz ranking,
 * possibility-quiz outcomes, answer shuffling, category loading from a data stream, score sorting
 * and its floor, time formatting, and the robot's guess window per level. Every object is built
 * with Emulator.make and called by name through the MIDlet's class loader, so the tests run the
 * same classes the running game uses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the game's parts, run on its own classes as the emulator loaded them. */
public class GameRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		// The MIDlet must be running for its classes to be reached; the robot test also reads the
		// session of ModelControl.mscreen.
		Emulator.startToMenu("memory");
	}

	/**
	 * Builds a Player that answered with answer after time ms, the two values that the comparisons
	 * rank on.
	 */
	private static Object player(String name, int answer, long time) throws Exception {
		Object player = Emulator.make("Player", name);
		Emulator.call(player, "setSelectedQuizAnswer", answer, time);
		return player;
	}

	/**
	 * PlayerList's constructor takes an array typed with the game loader's Player, so the array is
	 * made by reflection; a plain Object[] would not pass the type check in Emulator's argument
	 * matching.
	 */
	private static Object list(Object... players) throws Exception {
		Object array = Array.newInstance(Emulator.type("Player"), players.length);
		for (int i = 0; i < players.length; i++)
			Array.set(array, i, players[i]);
		return Emulator.make("PlayerList", array);
	}

	@Test
	public void tipRankingIsByDistanceThenByTime() throws Exception {
		Object quiz = Emulator.make("TipQuiz", "q", 100, 10, 20);
		// Against 100 the distances are far 20, slow 10 and fast 10; slow and fast tie, so fast's
		// 50 ms puts it before slow's 500 ms, and far comes last.
		Object far = player("far", 120, 100), slow = player("slow", 90, 500), fast = player("fast", 110, 50);
		Object list = list(far, slow, fast);
		// The list is sorted in place, so its array is read after the call.
		Emulator.call(Emulator.make("QuizManager"), "compareTipQuizResults", quiz, list);
		Object[] ranked = (Object[]) Emulator.call(list, "getArray");
		assertSame(fast, ranked[0]);
		assertSame(slow, ranked[1]);
		assertSame(far, ranked[2]);
	}

	/**
	 * Runs the possibility comparison for two players, a first and b second, each with an answer
	 * and a time.
	 */
	private static Object compare(Object quiz, int first, long firstTime, int second, long secondTime) throws Exception {
		return Emulator.call("QuizManager", "comparePossibilityQuizResults", quiz,
				list(player("a", first, firstTime), player("b", second, secondTime)));
	}

	@Test
	public void possibilityResultNamesTheOneRightOrTheFasterOfBoth() throws Exception {
		Object quiz = Emulator.make("PossibilityQuiz", "q", 2, 1);
		// Here 2 is the right answer. Neither right gives 0, only a right gives 1, and only b
		// right gives 2. When both are right the faster one wins, whichever one comes first.
		assertEquals(0, compare(quiz, 1, 100, 3, 100));
		assertEquals(1, compare(quiz, 2, 900, 3, 100));
		assertEquals(2, compare(quiz, 0, 100, 2, 900));
		assertEquals(1, compare(quiz, 2, 100, 2, 900));
		assertEquals(2, compare(quiz, 2, 900, 2, 100));
	}

	@Test
	public void possibilityQuizKeepsTheRightAnswerThroughTheShuffle() throws Exception {
		// Over 30 quizzes the right answer, always added first, must be found at correctAnswer
		// each time and land off index 0 at least once, which shows the answers are moved.
		boolean moved = false;
		for (int i = 0; i < 30; i++) {
			Object quiz = Emulator.make("PossibilityQuiz");
			for (String answer : new String[] {"right", "w1", "w2", "w3"})
				Emulator.call(quiz, "addAnswer", answer);
			int correct = (Integer) Emulator.get(quiz, "correctAnswer");
			assertEquals("right", ((String[]) Emulator.get(quiz, "answers"))[correct]);
			moved |= correct != 0;
		}
		assertTrue(moved);
	}

	@Test
	public void loadCategoryTakesFiveQuizzesAndStopsAtTheNextCategory() throws Exception {
		// Writes two categories of 8 and 6 records; each category has a short count, and each
		// record has a category byte, a question and three ints.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int[] counts = {8, 6};
		for (int category = 0; category < 2; category++) {
			out.writeShort(counts[category]);
			for (int i = 0; i < counts[category]; i++) {
				out.writeByte(category);
				out.writeUTF("question " + category + "-" + i);
				// The asserts below expect lowerBound 10 and upperBound 15 from 50, 40 and 65,
				// which are 50 − 40 and 65 − 50.
				out.writeInt(50);
				out.writeInt(40);
				out.writeInt(65);
			}
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Resources reads from its din field into quizVector, so the test sets both fields
		// directly, with quizType at 0.
		Object resources = Emulator.make("Resources");
		Vector<?> quizzes = new Vector<Object>();
		Emulator.set(resources, "din", in);
		Emulator.set(resources, "quizVector", quizzes);
		Emulator.set(resources, "quizType", 0);
		for (int category = 0; category < 2; category++) {
			Emulator.call(resources, "loadCategory");
			// Each call adds 5 quizzes of the next category, so the count goes 5, then 10.
			assertEquals(5 * (category + 1), quizzes.size());
			for (int i = 5 * category; i < quizzes.size(); i++) {
				Object quiz = quizzes.get(i);
				assertEquals(category, Emulator.get(quiz, "category"));
				assertTrue(((String) Emulator.get(quiz, "question")).startsWith("question " + category + "-"));
				assertEquals(10, Emulator.get(quiz, "lowerBound"));
				assertEquals(15, Emulator.get(quiz, "upperBound"));
			}
		}
		// The 3 and 1 records past the five in each category were read too, so the stream is at
		// its end.
		assertEquals(-1, in.read());
	}

	@Test
	public void scoreRankingSortsOnlyThePlayersOfTheList() throws Exception {
		Object low = Emulator.make("Player", "low"), high = Emulator.make("Player", "high");
		Emulator.call(low, "addScore", 100);
		Emulator.call(high, "addScore", 300);
		Object list = Emulator.make("PlayerList");
		Emulator.call(list, "add", low);
		Emulator.call(list, "add", high);
		// Highest score first, so high, with 300, comes before low, with 100.
		Emulator.call(list, "sortByScore", 0);
		assertSame(high, Emulator.call(list, "get", 0));
		assertSame(low, Emulator.call(list, "get", 1));
	}

	@Test
	public void timesShowSecondsWithTwoDecimals() throws Exception {
		// Milliseconds are cut, not rounded, to hundredths of a second: 12345 gives 12.34, and 5
		// gives 0.00.
		assertEquals("12.34", Emulator.call("SysTimer", "timeToString", 12345L));
		assertEquals("0.50", Emulator.call("SysTimer", "timeToString", 500L));
		assertEquals("0.05", Emulator.call("SysTimer", "timeToString", 50L));
		assertEquals("0.00", Emulator.call("SysTimer", "timeToString", 5L));
	}

	@Test
	public void scoreNeverGoesBelowZero() throws Exception {
		Object player = Emulator.make("Player", "p");
		Emulator.call(player, "addScore", 30);
		// 30 − 50 would be −20, but the score stops at 0, and the next gain of 20 counts from 0.
		Emulator.call(player, "addScore", -50);
		assertEquals(0, Emulator.get(player, "score"));
		Emulator.call(player, "addScore", 20);
		assertEquals(20, Emulator.get(player, "score"));
	}

	/**
	 * Sets the level, then takes 300 guesses from the robot and returns the lowest and the
	 * highest.
	 */
	private static int[] guesses(Object robot, int level) throws Exception {
		Emulator.set("GameSession.gameLevel", level);
		int[] range = {Integer.MAX_VALUE, Integer.MIN_VALUE};
		for (int i = 0; i < 300; i++) {
			int guess = (Integer) Emulator.call(robot, "prepareQuiz");
			range[0] = Math.min(range[0], guess);
			range[1] = Math.max(range[1], guess);
		}
		return range;
	}

	@Test
	public void robotGuessesWithinAWindowThatNarrowsWithTheLevel() throws Exception {
		Object session = Emulator.get(Emulator.get("ModelControl.mscreen"), "session");
		// Correct answer 100 with bounds 10 and 20, from which the windows in the comments below
		// are worked out.
		Emulator.set(session, "currentQuiz", Emulator.make("TipQuiz", "q", 100, 10, 20));
		Object robot = Emulator.make("RobotPlayer", "robot", session);
		// easy takes the whole bounds: 100 - 10 up to 100 + 20 - 1
		int[] easy = guesses(robot, 0);
		assertTrue(easy[0] >= 90 && easy[1] <= 119);
		// Easy must reach beyond the hard window at one end at least, so it is wider.
		assertTrue(easy[0] < 96 || easy[1] > 108);
		// hard takes 45 percent of each: 100 - 4 up to 100 + 9 - 1
		int[] hard = guesses(robot, 2);
		assertTrue(hard[0] >= 96 && hard[1] <= 108);
		// Hard still varies, so its window is more than one number.
		assertNotEquals(hard[0], hard[1]);
	}
}

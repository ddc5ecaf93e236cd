/*
 * Tests drive the report2 game the way its window is used, touching its widgets and fields only on
 * the JavaFX thread. The toolkit is started once for the class. Before each test a fresh game
 * builds and shows its own stage through start(). The fx, run and waitUntil helpers post work to
 * the JavaFX thread and block the test thread on the result, so asserts see the state the game's
 * handlers left behind. Rounds are started with bt1, and canvas clicks are built as real mouse
 * events.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays the game through report2 as its start() joins it: buttons and menu items are fired and
 * clicks are fired at the big canvas on the JavaFX thread.
 */
class report2Test {
	/**
	 * A new instance for each test, so counts, score and round counter never carry over between
	 * tests.
	 */
	report2 game;
	Stage stage;

	@BeforeAll
	static void startToolkit() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		// Platform.startup may be called only once per JVM, which is why it sits in a static
		// @BeforeAll; the latch opens when the toolkit is running.
		Platform.startup(started::countDown);
		assertTrue(started.await(10, TimeUnit.SECONDS));
	}

	@BeforeEach
	void open() throws Exception {
		game = fx(report2::new);
		// start() is called on the JavaFX thread because stages may only be created and shown
		// there.
		stage = fx(() -> {
			Stage s = new Stage();
			game.start(s);
			return s;
		});
	}

	@Test
	void startShowsWindowAtStartText() throws Exception {
		assertTrue(fx(stage::isShowing));
		assertEquals("的あてゲーム", stage.getTitle());
		assertEquals("背景変更", menu().getText());
		assertEquals("黄：0 赤：0 青：0 黒：0 白：0", game.lb1.getText());
		assertEquals("得点=", game.lb2.getText());
		assertFalse(game.bt1.isDisabled());
	}

	@Test
	void roundLocksControlsForTenTicksThenUnlocks() throws Exception {
		boolean[] offFx = {false};
		run(() -> {
			// Records whether any change to bt1's disabled state happened off the JavaFX thread,
			// which the last assert in this test checks.
			game.bt1.disableProperty().addListener((o, was, now) -> offFx[0] |= !Platform.isFxApplicationThread());
			game.tf.setText("Taro");
			game.bt1.fire();
		});
		// Polls until the round counter reaches 10, allowing up to 20 seconds for the ticks.
		waitUntil(() -> game.ct == 10, 20);
		assertTrue(fx(() -> game.bt1.isDisabled() && game.bt2.isDisabled() && game.tf.isDisabled()));
		waitUntil(() -> !game.bt1.isDisabled(), 5);
		assertFalse(fx(() -> game.bt2.isDisabled() || game.tf.isDisabled()));
		assertEquals(0, game.ct);
		assertFalse(offFx[0], "the timer changed the controls off the JavaFX thread");

		// Once the round is over, a shot at the target centre must not score.
		run(() -> click(game.rand, game.rand2));
		assertEquals(0, game.Ten);
		assertEquals("得点=0", game.lb2.getText());
	}

	@Test
	void shotScoresByDistanceFromTargetCentre() throws Exception {
		// No round has started yet, so this click leaves the score at 0 and the label text
		// unchanged.
		run(() -> click(250, 140));
		assertEquals(0, game.Ten);
		assertEquals("得点=", game.lb2.getText());

		run(game.bt1::fire);
		waitUntil(() -> game.ct == 1, 2);
		// One click a ring, on its outer edge, then one just past 45 pixels.
		run(() -> {
			// The offsets are 0, 9, 18, 27, 36, 45 and 46 pixels; (27, 36) is also 45 away,
			// because sqrt(729 + 1296) = 45. The expected counts put the shots at 0 and 9 in
			// yellow and 46 in no ring, so each ring's outer edge counts as inside it.
			int x = game.rand, y = game.rand2;
			click(x, y);
			click(x + 9, y);
			click(x, y + 18);
			click(x - 27, y);
			click(x, y - 36);
			click(x + 27, y + 36);
			click(x, y + 46);
		});
		assertEquals("黄：2赤：1青：1黒：1白：1", game.lb1.getText());
		assertEquals("得点=20", game.lb2.getText());
		assertEquals(20, game.Ten);
		// The centre shot's mark; the other shots' marks do not reach this pixel.
		assertEquals(Color.GREEN, pixel(game.cv2, 95, 95));
	}

	@Test
	void resetZeroesCountsScoreAndMarks() throws Exception {
		run(() -> {
			game.count1 = 1;
			game.count5 = 2;
			game.Ten = 7;
			game.gc2.setFill(Color.GREEN);
			game.gc2.fillOval(90, 90, 10, 10);
			game.bt2.fire();
		});
		assertEquals(0, game.count1 + game.count2 + game.count3 + game.count4 + game.count5 + game.Ten);
		assertEquals("黄：0赤：0青：0黒：0白：0", game.lb1.getText());
		assertEquals("得点=0", game.lb2.getText());
		assertEquals(Color.WHITE, pixel(game.cv2, 95, 95));
	}

	@Test
	void menuSwitchesBackgroundKeptThroughRounds() throws Exception {
		run(() -> menu().getItems().get(0).fire());
		assertEquals(1, game.ID);
		run(game.bt1::fire);
		waitUntil(() -> game.ct == 1, 2);
		// A pixel at the canvas's right edge, sampled once the round has redrawn the background.
		Color forest = pixel(game.cv, 499, 280);
		assertTrue(forest.getGreen() > forest.getRed() + 0.2, forest.toString());

		run(() -> menu().getItems().get(1).fire());
		assertEquals(0, game.ID);
		Color town = pixel(game.cv, 499, 280);
		assertEquals(town.getRed(), town.getGreen(), 0.05, town.toString());
	}

	@Test
	void endedRoundLeavesNoTimerThreadAlive() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		run(() -> {
			// Starting from 10, the round ends on its first tick.
			game.ct = 10; // the round's first tick is then its 11th
			game.bt1.fire();
		});
		waitUntil(() -> !game.bt1.isDisabled(), 5);
		// The round's timer thread ends with the round.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)), 5);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse(t.isAlive() && !t.isDaemon() && t.getName().startsWith("Timer-"), t.getName());
		}
	}

	Menu menu() {
		// Follows the layout start() builds: the root's first child is a BorderPane whose top is
		// the MenuBar.
		return ((MenuBar) ((BorderPane) stage.getScene().getRoot().getChildrenUnmodifiable().get(0)).getTop())
				.getMenus().get(0);
	}

	/** Fires a click at (x, y) of the big canvas, as the mouse gives it; call on the JavaFX thread. */
	void click(double x, double y) {
		// MouseEvent takes scene coordinates. Dispatch maps them back into the canvas, so the
		// handler sees (x, y).
		Point2D p = game.cv.localToScene(x, y);
		game.cv.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, p.getX(), p.getY(), 0, 0, MouseButton.PRIMARY,
				1, false, false, false, false, false, false, false, false, false, false, null));
	}

	static Color pixel(Canvas canvas, int x, int y) throws Exception {
		// The snapshot has to run on the JavaFX thread.
		return fx(() -> canvas.snapshot(null, null).getPixelReader().getColor(x, y));
	}

	static <T> T fx(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		// If the job throws, get rethrows it wrapped in an ExecutionException. A job that does not
		// finish within 10 seconds fails the test with a TimeoutException.
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	static void run(Runnable job) throws Exception {
		fx(Executors.callable(job));
	}

	static void waitUntil(Callable<Boolean> done, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Each check runs on the JavaFX thread, so fields the handlers write there are read
		// consistently; the check repeats every 50 ms until the deadline.
		while (!fx(done)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}

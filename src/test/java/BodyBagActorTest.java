/*
 * Checks the fighter state machine on the shipped animation data. Each test sets a state, starts
 * its frames, plays exactly that state's frame count and reads the state that follows. Actors come
 * from the helper, which sets the mode before loading a fighter type. The emulator is started
 * first because its device makes the images.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fighters' state rules, run on the shipped animation data. */
public class BodyBagActorTest {

	@BeforeClass
	public static void startEmulator() throws Exception {
		// Images are made by the emulator's device.
		GameHarness.start("memory");
	}

	static BodyBagActor actor(int type, int mode) {
		BodyBagActor actor = new BodyBagActor(true);
		actor.mode = mode;
		actor.load(type);
		return actor;
	}

	/** Runs the current state's frames; returns the state that follows. */
	static int finish(BodyBagActor actor) {
		// The count is read before the loop, since advancing into the next state may change
		// numFrames.
		int frames = actor.numFrames;
		for (int i = 0; i < frames; i++) {
			actor.advance();
		}
		return actor.state;
	}

	@Test
	public void anAttackRunsItsFramesAndReturnsToIdle() {
		for (int type = 0; type < 4; type++) {
			BodyBagActor actor = actor(type, 1);
			for (byte attack = 1; attack <= 4; attack++) {
				actor.state = attack;
				actor.startFrame();
				assertEquals(1, actor.phase);
				assertEquals(0, finish(actor));
				assertEquals(0, actor.phase);
			}
		}
	}

	@Test
	public void heldStateLoopsWhileLoopingThenEnds() {
		BodyBagActor actor = actor(2, 1);
		actor.state = 5;
		actor.startFrame();
		assertEquals(2, actor.phase);
		assertEquals(6, finish(actor));
		actor.looping = true;
		assertEquals(6, finish(actor));
		actor.looping = false;
		assertEquals(7, finish(actor));
		assertEquals(0, finish(actor));
	}

	@Test
	public void hitStatesRepeatOnlyInModeThree() {
		BodyBagActor fight = actor(0, 1);
		BodyBagActor lost = actor(0, 3);
		for (BodyBagActor actor : new BodyBagActor[] { fight, lost }) {
			actor.state = 8;
			actor.startFrame();
			assertEquals(3, actor.phase);
			assertEquals(9, finish(actor));
			assertEquals(10, finish(actor));
		}
		assertEquals(0, finish(fight));
		// Mode 3 sends the hit sequence back to state 8; mode 1 ends at idle.
		assertEquals(8, finish(lost));
	}
}

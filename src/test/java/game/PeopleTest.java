/*
 * Talks to the island's people through conversation menus, checking each answer by its printed
 * texts and by the change in affinity or gauges. talkTo sets an affinity and stands the player
 * next to a person so that SOFT2 opens the conversation. Each test sets the gauges and affinities
 * it needs first, and answered() waits for the reply to finish before the next key. The last test
 * checks that with nobody near, SOFT2 opens the info menu.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Talking to the people, and the info menu. */
public class PeopleTest extends OnTheIsland {
	/**
	 * Indexes into both _aff and _others.
	 */
	static final int NINA = 6, BRUNO = 4;

	/** Stands beside a person on the island and opens the conversation with the right soft key. */
	static void talkTo(int person, int affinity) {
		gs._aff[person] = (byte) affinity;
		// Ten pixels to the right of the person is close enough for _speakTo to pick them.
		player._posX = gs._others[person]._posX + 10;
		player._posY = gs._others[person]._posY;
		Midlet.waitFor("someone to talk to", () -> gs._speakTo == person);
		Midlet.press(Midlet.SOFT2);
		assertEquals(GameScreen.SPEAK, gs._action);
	}

	static void answered() {
		// _cptSpeak reaching 0 means the answer is over, so keys pressed before that could be lost
		// or mistaken.
		Midlet.waitFor("the answer to go", () -> gs._cptSpeak == 0);
	}

	@Test
	public void aConversationGreetsByAffinityAndTalkJokeGiftAndInvitationMoveIt() {
		gs._time = 1200;
		// At affinity 5 only greeting 157 appears; OK then SOFT2 close it, and about 15 minutes
		// have passed.
		talkTo(NINA, 5);
		Midlet.shows(157);
		Midlet.press(Midlet.OK, Midlet.SOFT2);
		assertEquals("nothing to say below 10", GameScreen.MENU, gs._action);
		assertEquals(1215, gs._time, 10);

		talkTo(NINA, 20);
		Midlet.shows(159, 160, 164, 165, 166, 167);
		Midlet.press(Midlet.OK);
		Midlet.shows(232, 233, 234, 235);
		Midlet.press(Midlet.OK);
		// The first subject costs 3 affinity (20 to 17); the third, further down, gains 3 back (to
		// 20).
		assertEquals("she dislikes the weather", 17, gs._aff[NINA]);
		Midlet.shows(236, 237);
		answered();
		Midlet.press(Midlet.DOWN, Midlet.DOWN, Midlet.OK);
		assertEquals("she likes music", 20, gs._aff[NINA]);
		Midlet.shows(242, 243);
		answered();
		// SOFT2 returns to the conversation menu; the second entry starts the introduction.
		Midlet.press(Midlet.SOFT2, Midlet.DOWN, Midlet.OK);
		assertEquals(GameScreen.SPEAK_INTRO, gs._speaking);
		Midlet.shows(259, 262, 263);
		answered();

		gs._aff[NINA] = 40;
		player._jauges[PJ.JAUGE_HUMOR] = 40;
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.SPEAK_JOKE, gs._speaking);
		Midlet.press(Midlet.DOWN, Midlet.OK);
		// With affinity and humour at 40, the second joke gains 5 (40 to 45); the first, a bad
		// one, loses 5 (back to 40).
		assertEquals(45, gs._aff[NINA]);
		Midlet.shows(248);
		answered();
		Midlet.press(Midlet.UP, Midlet.OK);
		assertEquals("a bad joke", 40, gs._aff[NINA]);
		Midlet.shows(246, 247);
		answered();

		gs._aff[NINA] = 50;
		player._jauges[PJ.JAUGE_BEAUTY] = 50;
		// With affinity and beauty at 50, the third entry prints 256 and 257. Once a gift is held,
		// OK gives it: the gift drops to 0 and affinity gains 5.
		Midlet.press(Midlet.SOFT2, Midlet.DOWN, Midlet.DOWN, Midlet.OK);
		Midlet.shows(256, 257);
		answered();
		player._gift = 1;
		Midlet.press(Midlet.OK);
		assertEquals(0, player._gift);
		assertEquals(55, gs._aff[NINA]);
		Midlet.shows(254, 255);
		answered();

		gs._aff[NINA] = 65;
		player._jauges[PJ.JAUGE_CHARISMA] = 60;
		// At affinity 65 and charisma 60 the invitation is accepted. It gains 5 affinity, then
		// shows a dancing picture that moves the clock on by 90 minutes.
		Midlet.press(Midlet.UP, Midlet.OK);
		assertEquals(GameScreen.SPEAK_INVITE, gs._speaking);
		Midlet.press(Midlet.OK);
		assertEquals(70, gs._aff[NINA]);
		Midlet.shows(264);
		Midlet.waitFor("the dancing picture", () -> gs._gameState == GameScreen.G_VIGNETTE && gs._cptVignette == 30);
		int time = gs._time;
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.G_MAIN, gs._gameState);
		assertEquals("an hour and a half later", Midlet.minutes(time) + 90, Midlet.minutes(gs._time), 10);
	}

	@Test
	public void anInvitationToSomeoneOfTheSameSexIsRefused() {
		// The player from newGame is a man, and BRUNO is turned down as the same sex even at
		// affinity 70.
		talkTo(BRUNO, 70);
		player._jauges[PJ.JAUGE_CHARISMA] = 60;
		Midlet.press(Midlet.UP, Midlet.OK, Midlet.OK);
		Midlet.shows(269, 270);
		answered();
		assertEquals(GameScreen.G_MAIN, gs._gameState);
		Midlet.press(Midlet.SOFT2, Midlet.SOFT2);
		assertEquals(GameScreen.MENU, gs._action);
	}

	@Test
	public void talkAndJokesRaiseTheGaugesNotTheLooksWithin100() {
		byte[] looks = player._aspects.clone();
		player._jauges[PJ.JAUGE_HUMOR] = 50;
		player._jauges[PJ.JAUGE_CHARISMA] = 30;
		talkTo(NINA, 40);
		Midlet.press(Midlet.OK, Midlet.OK);
		answered();
		// Even a disliked subject raises charisma by 1 (30 to 31). Then a good joke raises humour
		// by 1 and charisma by 1 more, to 32.
		assertEquals("a subject she dislikes", 31, player._jauges[PJ.JAUGE_CHARISMA]);
		Midlet.press(Midlet.SOFT2, Midlet.DOWN, Midlet.OK, Midlet.DOWN, Midlet.OK);
		answered();
		assertEquals("a good joke", 51, player._jauges[PJ.JAUGE_HUMOR]);
		assertEquals(32, player._jauges[PJ.JAUGE_CHARISMA]);
		assertArrayEquals(looks, player._aspects);

		// Charisma already at 100 must stay at 100 after another talk.
		player._jauges[PJ.JAUGE_CHARISMA] = 100;
		Midlet.press(Midlet.SOFT2, Midlet.OK, Midlet.OK);
		answered();
		assertEquals(100, player._jauges[PJ.JAUGE_CHARISMA]);
		Midlet.press(Midlet.SOFT2, Midlet.SOFT2);
	}

	@Test
	public void theInfoMenuShowsStatsMapAndAffinities() {
		// Tile (22, 37) has nobody near, so SOFT2 opens the info menu instead of a conversation.
		Midlet.standOn(22, 37);
		Midlet.waitFor("nobody near", () -> gs._speakTo == GameScreen.NONE);
		Midlet.press(Midlet.SOFT2);
		assertEquals(GameScreen.G_INFO, gs._gameState);
		Midlet.shows(86, 87, 88, 6);
		Midlet.press(Midlet.OK);
		Midlet.shows(52, 53, 54, 55, 56);
		Midlet.press(Midlet.SOFT2, Midlet.DOWN, Midlet.OK);
		// Info page 2 is the map; the arrow keys turn its pages, checked by the text each one
		// prints.
		assertEquals(2, gs._info);
		Midlet.shows(35);
		Midlet.press(Midlet.RIGHT);
		Midlet.shows(36);
		Midlet.press(Midlet.LEFT, Midlet.LEFT, Midlet.LEFT);
		Midlet.shows(39);
		Midlet.press(Midlet.SOFT2, Midlet.DOWN, Midlet.DOWN, Midlet.OK);
		assertEquals(3, gs._info);
		// Four DOWNs leave the affinity cursor at 3, and one UP brings it to 2.
		Midlet.press(Midlet.DOWN, Midlet.DOWN, Midlet.DOWN, Midlet.DOWN);
		assertEquals(3, gs._seeAff);
		Midlet.press(Midlet.UP);
		assertEquals(2, gs._seeAff);
		Midlet.press(Midlet.SOFT2, Midlet.UP, Midlet.OK);
		assertEquals(GameScreen.G_MAIN, gs._gameState);
	}
}

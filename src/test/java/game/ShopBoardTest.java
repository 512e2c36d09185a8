/*
 * The tests cover the shop at place 6, opened from its counter at tile 3,4: buying within and
 * beyond the player's money, and a bought T-shirt letting the player dress at place 1's wardrobe.
 * They also cover place 2's notice board of hours and competitions. The tests change shared player
 * and game state and reset some of it at the end.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shop, the clothes it sells, and the reception's notice board. */
public class ShopBoardTest extends OnTheIsland {

	static void openShop() {
		Midlet.enter(6, 1200);
		Midlet.standOn(3, 4);
		Midlet.waitFor("the counter", () -> gs._actionPossible == GameScreen.BUY);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.BUY, gs._action);
		Midlet.shows(152, 153, 154, 155);
	}

	@Test
	public void theShopSellsWithinTheMoney() {
		openShop();
		int money = player._money;
		// The first buy of 20 adds a ball, then two buys of 15 add gifts, so money falls by 50.
		Midlet.press(Midlet.DOWN, Midlet.OK);
		assertEquals(1, player._ball);
		Midlet.press(Midlet.DOWN, Midlet.OK, Midlet.OK);
		assertEquals(2, player._gift);
		assertEquals(money - 20 - 15 - 15, player._money);

		// With 10 left, a 15 gift is refused: counts and money stay and message 156 shows.
		player._money = 10;
		Midlet.press(Midlet.OK);
		assertEquals(2, player._gift);
		assertEquals(10, player._money);
		Midlet.shows(156);
		Midlet.waitFor("the message to go", () -> gs._cptMoney == 0);
		Midlet.press(Midlet.SOFT2);
		assertEquals(GameScreen.MENU, gs._action);
		player._money = 250;
	}

	@Test
	public void theTshirtBoughtLetsThePlayerChangeClothes() {
		openShop();
		Midlet.press(Midlet.OK, Midlet.SOFT2);
		Midlet.enter(1, 1200);
		Midlet.standOn(3, 2);
		Midlet.waitFor("the wardrobe", () -> gs._actionPossible == GameScreen.CLOTH);
		Midlet.press(Midlet.OK);
		assertEquals(0, gs._cptCloth);
		assertEquals(1, player._dressed);
	}

	@Test
	public void theNoticeBoardShowsTheHoursAndTheNextCompetition() {
		Midlet.enter(2, 1000);
		Midlet.standOn(2, 4);
		Midlet.waitFor("the board", () -> gs._actionPossible == GameScreen.BOARD);
		Midlet.press(Midlet.OK);
		Midlet.shows(103, 104, 105);
		Midlet.press(Midlet.OK);
		Midlet.shows(35, 36, 37, 38, 39, 108, 109, 110, 111, 112);
		Midlet.press(Midlet.OK, Midlet.DOWN, Midlet.OK);
		Midlet.shows(210, 211, 218, 222, 223);
		// Changing the date changes which competition is next, so other lines show.
		gs._date = 12;
		Midlet.shows(216, 217, 221, 224);
		Midlet.press(Midlet.SOFT2, Midlet.SOFT2);
		assertEquals(GameScreen.MENU, gs._action);
		gs._date = 1;
	}
}

/*
 * Each test starts with DJ_HasTry 2 and goes from menu entry 1 into PaymentScreen, the chapter
 * select, then plays or changes settings from there. Chapter index 9 is locked; its purchase send
 * fails, so it stays unflipped and no DJ_Pay record is written. The play tests run chapter 1 or
 * chapter 3, pressing keys from the falling notes or pressing none at all.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * What lies behind the full-game purchase. The test writes the record that a successful purchase
 * writes (DJ_HasTry 2); the game itself never gets there, as every SMS send fails.
 */
public class PaidGameTest
{
    private Game game;

    @After
    public void stop() throws Exception
    {
        // Every test calls toChapterSelect first, so game is set whenever this runs.
        game.stop();
    }

    private void toChapterSelect() throws Exception
    {
        // DJ_HasTry 2 is the record a purchase writes; with it, the menu opens on entry 1 and FIRE
        // leads to chapter 1.
        game = Game.start(2);
        game.toMenu(false);
        assertEquals((byte) 1, Game.get(game.scene(), "selectedIndex"));
        game.key(Game.FIRE);
        game.waitScene("PaymentScreen");
        assertEquals((byte) 1, game.statics("GameState", "frameIndex"));
    }

    private Object chapter(int index) throws Exception
    {
        return ((Object[]) Game.get(game.scene(), "chapters"))[index];
    }

    @Test
    public void chapterSelectLockedChapterAndSettings() throws Exception
    {
        toChapterSelect();
        assertEquals((byte) 3, game.statics("GameState", "stars"));
        game.key(Game.RIGHT);
        assertEquals((byte) 2, game.statics("GameState", "frameIndex"));
        assertEquals((byte) 4, game.statics("GameState", "stars"));
        game.key(Game.LEFT);
        // Two LEFT presses from chapter 2 land on chapter index 9, so the list wraps below chapter
        // 1.
        game.key(Game.LEFT);
        assertEquals((byte) 9, game.statics("GameState", "frameIndex"));

        game.key(Game.FIRE);
        game.waitFor("state", (byte) 1);
        final Object select = game.scene();
        Game.waitUntil("the dialog", 5000, () -> (Boolean) Game.get(Game.get(select, "dialog"), "finished"));
        // Confirming the purchase fails to send, and FIRE afterwards returns to state 0.
        game.key(Game.LEFT_SOFT);
        game.waitFor("state", (byte) 2);
        assertFalse((Boolean) Game.get(select, "sendSucceeded"));
        assertFalse((Boolean) Game.get(chapter(9), "flipped"));
        assertNull(Game.readRecord("DJ_Pay", 1));
        game.key(Game.FIRE);
        game.waitFor("state", (byte) 0);

        // In KeyConfigScreen, the cursor index opens the state of the same number: 1 points, 2
        // volume, 3 keys, 4 a page closed by the right soft key. Entry 0 returns to PaymentScreen,
        // and state 6 is the list.
        game.key(Game.LEFT_SOFT);
        game.waitScene("KeyConfigScreen");
        game.key(Game.DOWN);
        game.key(Game.DOWN);
        game.key(Game.FIRE);
        game.waitFor("state", (byte) 2);
        // After the sound-off start, one RIGHT step saves a volume of 1.
        game.key(Game.RIGHT);
        game.key(Game.LEFT_SOFT);
        game.waitFor("state", (byte) 6);
        assertEquals(1, Game.readRecord("DJ_Volume", 1)[0]);

        game.key(Game.DOWN);
        game.key(Game.FIRE);
        game.waitFor("state", (byte) 3);
        // DOWN sets the first lane's key to '7'.
        game.key(Game.DOWN);
        game.key(Game.LEFT_SOFT);
        game.waitFor("state", (byte) 6);
        assertArrayEquals(new int[] {'7', '5', '6'}, (int[]) game.statics("GameState", "keyCodes"));

        game.key(Game.DOWN);
        game.key(Game.FIRE);
        game.waitFor("state", (byte) 4);
        game.key(Game.RIGHT_SOFT);
        game.waitFor("state", (byte) 6);

        game.key(Game.UP, 3);
        game.key(Game.FIRE);
        game.waitFor("state", (byte) 1);
        // Opened from here, the points screen starts on page 1 rather than page 0.
        assertEquals((byte) 1, game.statics("SmsPointScreen", "state"));
        game.key(Game.RIGHT_SOFT);
        game.waitFor("state", (byte) 6);

        game.key(Game.UP);
        game.key(Game.FIRE);
        game.waitScene("PaymentScreen");
        assertEquals((byte) 9, game.statics("GameState", "frameIndex"));
    }

    @Test
    public void missesCostHealthUntilTheReviveOfferThenReplayAndBack() throws Exception
    {
        toChapterSelect();
        // Two RIGHT presses from chapter 1 reach chapter 3 at 5 stars; FIRE starts it, and it
        // begins in state 3 rather than in the trial's state 5.
        game.key(Game.RIGHT);
        game.key(Game.RIGHT);
        assertEquals((byte) 5, game.statics("GameState", "stars"));
        game.key(Game.FIRE, 3);
        game.waitScene("DanceGameScreen");
        assertEquals((byte) 3, Game.get(game.scene(), "state"));
        game.waitFor("state", (byte) 1);
        // With no keys pressed every note is missed: 11 misses bring health to 0, and state 2
        // shows the revive offer.
        game.waitFor("state", (byte) 2);
        assertEquals((short) 0, game.statics("GameState", "health"));
        assertEquals((short) 11, game.statics("GameState", "missCount"));
        final Object play = game.scene();
        Game.waitUntil("the dialog", 5000, () -> (Boolean) Game.get(Game.get(play, "messageBox"), "finished"));
        // Accepting the revive tries an SMS, which fails, so state 4 follows with smsSent false
        // and no DJ_NoEnemy record.
        game.key(Game.LEFT_SOFT);
        game.waitFor("state", (byte) 4);
        assertFalse((Boolean) Game.get(play, "smsSent"));
        assertNull(Game.readRecord("DJ_NoEnemy", 1));

        game.key(Game.FIRE);
        game.waitScene("StageScene");
        assertFalse((Boolean) game.statics("GameState", "passed"));
        game.waitFor("animating", false);
        // On the results screen, the left soft key replays the same chapter; during play, the
        // right soft key leaves to PaymentScreen, still on chapter 3.
        game.key(Game.LEFT_SOFT);
        game.waitScene("DanceGameScreen");
        game.waitFor("state", (byte) 1);
        game.key(Game.RIGHT_SOFT);
        game.waitScene("PaymentScreen");
        assertEquals((byte) 3, game.statics("GameState", "frameIndex"));
    }

    @Test
    public void hitsWinSaveTheBestScoreAndRaiseTheStars() throws Exception
    {
        toChapterSelect();
        game.key(Game.FIRE, 3);
        game.waitScene("DanceGameScreen");
        game.waitFor("state", (byte) 1);
        int[] keys = (int[]) game.statics("GameState", "keyCodes");
        Vector<?> notes = (Vector<?>) Game.get(game.scene(), "fallingNotes");
        // Presses a note's lane key when it is 0 or 1 steps from the end, then waits up to 200 ms
        // for the note to move or vanish, so the same note is not pressed twice.
        while ("DanceGameScreen".equals(game.sceneName()))
        {
            for (Object note : notes.toArray())
            {
                short steps = (Short) Game.get(note, "stepsLeft");
                if (steps == 0 || steps == 1)
                {
                    game.press(keys[(Byte) Game.get(note, "lane")]);
                    long end = System.currentTimeMillis() + 200;
                    while (notes.contains(note) && (Short) Game.get(note, "stepsLeft") == steps && System.currentTimeMillis() < end)
                    {
                        Thread.sleep(2);
                    }
                }
            }
            Thread.sleep(2);
        }
        game.waitScene("StageScene");
        assertTrue((Boolean) game.statics("GameState", "passed"));
        assertTrue((Boolean) game.statics("GameState", "newRecord"));
        int score = (Integer) game.statics("GameState", "score");
        // Chapter 1 is record 2 of DJ_SongsInfo because ids start at 1; the score check compares
        // bytes 26 and 27, the low 16 bits of the big-endian best score.
        byte[] saved = Game.readRecord("DJ_SongsInfo", 2);
        assertEquals(2, saved[11]);
        assertEquals(score, ((saved[26] & 0xFF) << 8) | (saved[27] & 0xFF));

        game.waitFor("animating", false);
        game.key(Game.RIGHT_SOFT);
        game.waitScene("PaymentScreen");
        assertEquals((byte) 1, game.statics("GameState", "frameIndex"));
        // After the win, chapter 1 shows 4 frames where it had 3 stars before, and its bestScore
        // matches the saved score.
        assertEquals(4, Game.get(chapter(1), "frames"));
        assertEquals(score, Game.get(chapter(1), "bestScore"));
    }
}

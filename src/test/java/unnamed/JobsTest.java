/*
 * Each test starts a fresh game, walks the menu by keys, and checks screens, GameState statics and
 * record stores; the After method stops any game still running. Entries are opened by index with
 * openEntry. Entries 1 to 5, 7 and 8 set the menu's screenState to their own index, and 10 is the
 * menu itself. Entry 0 plays the trial, and entry 6 only hands a URL to the host.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The menu's jobs, run in the host as a player would: keys in, screens and records out.
 */
public class JobsTest
{
    private Game game;

    @After
    public void stop() throws Exception
    {
        if (game != null)
        {
            game.stop();
        }
    }

    @Test
    public void startShowsLogoSoundPromptAndMenu() throws Exception
    {
        game = Game.start(null);
        // The stored volume of 7 becomes GameState.volume once sound is turned on at the prompt.
        Game.writeRecord("DJ_Volume", new byte[] {7});
        game.waitScene("LogoScreen");
        assertEquals(4, Game.get(game.scene(), "logoCount"));
        game.toMenu(true);
        assertEquals((byte) 7, game.statics("GameState", "volume"));
        assertFalse(game.muted());
        game.stop();

        game = Game.start(null);
        // Answering no to sound mutes the player and leaves savedVolume at 0.
        game.toMenu(false);
        assertTrue(game.muted());
        assertEquals((byte) 0, game.statics("GameState", "savedVolume"));
    }

    @Test
    public void trialPlaysChapterNineOnceWithTutorialCountdownAndResults() throws Exception
    {
        game = Game.start(null);
        game.toMenu(false);
        // With no DJ_HasTry record, the menu opens on entry 0, the trial.
        assertEquals((byte) 0, Game.get(game.scene(), "selectedIndex"));
        game.key(Game.FIRE);
        game.waitScene("DanceGameScreen");
        // The trial loads chapter index 9 at 5 stars, and its chart holds 15 notes.
        assertEquals((byte) 9, game.statics("GameState", "frameIndex"));
        assertEquals((byte) 5, game.statics("GameState", "stars"));
        assertEquals((short) 15, game.statics("GameState", "noteCount"));
        // The trial begins in state 5; three FIRE presses move it to state 3, and state 1 follows
        // on its own.
        assertEquals((byte) 5, Game.get(game.scene(), "state"));
        game.key(Game.FIRE, 3);
        assertEquals((byte) 3, Game.get(game.scene(), "state"));
        game.waitFor("state", (byte) 1);
        game.waitScene("StageScene");
        game.waitFor("animating", false);
        game.key(Game.RIGHT_SOFT);
        game.waitScene("MainMenuScreen");
        // DJ_HasTry 1 marks the trial as used, and the menu now opens on entry 1.
        assertEquals(1, Game.readRecord("DJ_HasTry", 1)[0]);
        assertEquals((byte) 1, Game.get(game.scene(), "selectedIndex"));
        // Nine LEFT presses never land on entry 0, so the used trial stays out of reach.
        for (int i = 0; i < 9; i++)
        {
            game.key(Game.LEFT);
            assertNotEquals((byte) 0, Game.get(game.scene(), "selectedIndex"));
        }
    }

    @Test
    public void fullGamePurchaseFailsAndUnlocksNothing() throws Exception
    {
        // DJ_HasTry 1 stands for a used trial with the full game not bought, so entry 1 opens the
        // purchase screen.
        game = Game.start(1);
        game.toMenu(false);
        game.openEntry(1);
        game.waitFor("screenState", (byte) 1);
        final Object menu = game.scene();
        // Waits for the dialog's finished flag before reading textMessage or pressing a key.
        Game.waitUntil("the dialog", 5000, () -> (Boolean) Game.get(Game.get(menu, "dialog"), "finished"));
        // The prompt asks for one message at 2 yuan and gives the count already sent, 0, as a
        // full-width digit.
        assertEquals("开启完整版游戏，需发送1条短信，资费2元。（您已发送０条）", Game.get(menu, "textMessage"));
        // The left soft key confirms the purchase; the send fails here, so screenState 13 follows
        // with smsSent false and no DJ_SMS_Try record.
        game.key(Game.LEFT_SOFT);
        game.waitFor("screenState", (byte) 13);
        assertFalse((Boolean) Game.get(menu, "smsSent"));
        assertEquals(1, Game.readRecord("DJ_HasTry", 1)[0]);
        assertNull(Game.readRecord("DJ_SMS_Try", 1));
        game.key(Game.FIRE);
        game.waitFor("screenState", (byte) 10);
    }

    @Test
    public void volumeStepsMutesSavesAndRestores() throws Exception
    {
        game = Game.start(null);
        game.toMenu(true);
        game.openEntry(2);
        game.waitFor("screenState", (byte) 2);
        // One RIGHT step makes the volume 4, and the left soft key saves it to DJ_Volume.
        game.key(Game.RIGHT);
        assertEquals((byte) 4, game.statics("GameState", "volume"));
        game.key(Game.LEFT_SOFT);
        game.waitFor("screenState", (byte) 10);
        assertEquals(4, Game.readRecord("DJ_Volume", 1)[0]);

        game.key(Game.FIRE);
        game.waitFor("screenState", (byte) 2);
        // Five LEFT presses take the volume down to 0, which mutes the player; the right soft key
        // then cancels, restoring the saved 4 and unmuting, and the record still holds 4.
        game.key(Game.LEFT, 5);
        assertEquals((byte) 0, game.statics("GameState", "volume"));
        assertTrue(game.muted());
        game.key(Game.RIGHT_SOFT);
        game.waitFor("screenState", (byte) 10);
        assertEquals((byte) 4, game.statics("GameState", "volume"));
        assertFalse(game.muted());
        assertEquals(4, Game.readRecord("DJ_Volume", 1)[0]);
    }

    @Test
    public void keySetupIsSavedAndPlaysTheLanes() throws Exception
    {
        game = Game.start(null);
        game.toMenu(false);
        game.openEntry(3);
        game.waitFor("screenState", (byte) 3);
        // UP sets the first lane's key to '3', and the left soft key saves all three keys.
        game.key(Game.UP);
        game.key(Game.LEFT_SOFT);
        game.waitFor("screenState", (byte) 10);
        assertArrayEquals(new int[] {'3', '5', '6'}, (int[]) game.statics("GameState", "keyCodes"));
        // DJ_DiyKey stores each key code as a big-endian int, four bytes per lane.
        assertArrayEquals(new byte[] {0, 0, 0, '3', 0, 0, 0, '5', 0, 0, 0, '6'}, Game.readRecord("DJ_DiyKey", 1));

        while ((Byte) Game.get(game.scene(), "selectedIndex") != 0)
        {
            game.key(Game.LEFT);
        }
        game.key(Game.FIRE);
        game.waitScene("DanceGameScreen");
        game.key(Game.FIRE, 3);
        game.waitFor("state", (byte) 1);
        // '4' is no longer a lane key, so pressing it counts no bad hit; '3' now is, and pressing
        // it here counts one.
        game.key('4');
        assertEquals((short) 0, game.statics("GameState", "badCount"));
        game.key('3');
        assertEquals((short) 1, game.statics("GameState", "badCount"));
    }

    @Test
    public void helpAndAboutShowHelpBinAndScroll() throws Exception
    {
        // help.bin holds two UTF strings, the help text and then the about text, which entries 4
        // and 5 show in turn.
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/help.bin"));
        String help = in.readUTF();
        String about = in.readUTF();
        game = Game.start(null);
        game.toMenu(false);
        String[] texts = {help, about};
        for (int entry = 4; entry <= 5; entry++)
        {
            game.openEntry(entry);
            game.waitFor("screenState", (byte) entry);
            Object panel = Game.get(Game.get(game.scene(), "helpScreen"), "textViewer");
            assertEquals(texts[entry - 4], Game.get(panel, "text"));
            if (entry == 4)
            {
                game.key(Game.DOWN);
                assertEquals(1, Game.get(panel, "topIdx"));
                game.key(Game.UP);
                assertEquals(0, Game.get(panel, "topIdx"));
            }
            game.key(Game.RIGHT_SOFT);
            game.waitFor("screenState", (byte) 10);
        }
    }

    @Test
    public void moreGamesAndPkLinkOpenTheirUrls() throws Exception
    {
        game = Game.start(null);
        game.toMenu(false);
        game.openEntry(6);
        // Entry 6 sets no screen state; the test only waits for its URL to appear among the host
        // messages.
        Game.waitUntil("WAPURL", 5000, () -> String.valueOf(Game.messages).contains("http://localhost:8080/games"));

        game.openEntry(7);
        game.waitFor("screenState", (byte) 7);
        // From page 0, two RIGHT presses reach page 4, where the left soft key requests the PK
        // link.
        game.key(Game.RIGHT);
        game.key(Game.RIGHT);
        assertEquals((byte) 4, game.statics("SmsPointScreen", "state"));
        game.key(Game.LEFT_SOFT);
        Game.waitUntil("PKWAP", 5000, () -> String.valueOf(Game.messages).contains("http://localhost:8080/pk"));
        game.key(Game.RIGHT_SOFT);
        game.waitFor("screenState", (byte) 10);
    }

    @Test
    public void pointsPagesQqNumberAndFailedUpload() throws Exception
    {
        game = Game.start(null);
        for (int chapter = 0; chapter < 10; chapter++)
        {
            // Best scores of 300,000 each: 3,000,000 in all, which makes 60 points.
            byte[] record = new byte[32];
            int best = 300000;
            // Bytes 24 to 27 of each 32-byte record hold the best score as a big-endian int.
            record[24] = (byte) (best >> 24);
            record[25] = (byte) (best >> 16);
            record[26] = (byte) (best >> 8);
            record[27] = (byte) best;
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("DJ_SongsInfo", true);
            rs.addRecord(record, 0, 32);
            rs.closeRecordStore();
        }
        game.toMenu(false);
        game.openEntry(7);
        game.waitFor("screenState", (byte) 7);
        assertEquals(60, game.statics("SmsPointScreen", "points"));
        // RIGHT from page 0 visits 1, 4 and 5, then returns to 0, skipping pages 2 and 3; LEFT
        // from 0 goes back to 5.
        int[] right = {1, 4, 5, 0};
        for (int page : right)
        {
            game.key(Game.RIGHT);
            assertEquals((byte) page, game.statics("SmsPointScreen", "state"));
        }
        game.key(Game.LEFT);
        assertEquals((byte) 5, game.statics("SmsPointScreen", "state"));
        game.key(Game.RIGHT);
        game.key(Game.RIGHT);
        // LEFT gave 5, two RIGHT presses then give 0 and 1, and from page 1 the left soft key
        // opens page 2, the QQ number entry.
        game.key(Game.LEFT_SOFT);
        assertEquals((byte) 2, game.statics("SmsPointScreen", "state"));
        for (char digit : "123*".toCharArray())
        {
            game.key(digit);
        }
        assertEquals("12", game.statics("SmsPointScreen", "inputBuffer").toString());
        // The upload fails here, so the screen sets exitRequested and returns to the menu.
        game.key(Game.LEFT_SOFT);
        game.waitFor("screenState", (byte) 10);
        assertTrue((Boolean) game.statics("SmsPointScreen", "exitRequested"));
    }

    @Test
    public void newsShowsAnItemWithItsLinkAndExits() throws Exception
    {
        game = Game.start(null);
        game.toMenu(false);
        game.openEntry(8);
        game.waitFor("screenState", (byte) 8);
        Object menu = game.scene();
        String url = (String) Game.get(menu, "downloadUrl");
        String text = (String) Game.get(Game.get(menu, "newsText"), "text");
        InputStream news = getClass().getResourceAsStream("/news");
        DataInputStream in = new DataInputStream(news);
        boolean found = false;
        // news begins with an item count byte, followed by three UTF strings per item; the
        // non-short-circuit & reads all three on every pass, which keeps the stream aligned.
        for (int i = in.readByte(); i > 0; i--)
        {
            found |= in.readUTF().equals(text) & in.readUTF().equals(url) & in.readUTF() != null;
        }
        assertTrue(found);
        // The download label is shown only when the item has a link.
        assertEquals(url.length() > 0 ? "下载" : null, Game.get(menu, "softkeyLabel"));
        game.key(Game.LEFT_SOFT);
        final String request = "URL: " + url;
        Game.waitUntil("the download", 5000, () -> String.valueOf(Game.messages).contains(request));

        // The right soft key exits the game: destroyApp nulls the canvas field, and game is
        // cleared so the After method does not stop it a second time.
        game.key(Game.RIGHT_SOFT);
        assertNull(game.canvas());
        assertNotEquals(game.midlet, MIDletBridge.getCurrentMIDlet());
        game = null;
    }

    @Test
    public void hidingTheCanvasPausesUntilAKey() throws Exception
    {
        game = Game.start(null);
        game.toMenu(false);
        DisplayAccess display = MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess();
        Displayable canvas = (Displayable) game.canvas();
        // Showing another screen hides the canvas and sets drawState 3; showing the canvas again
        // keeps 3 until a key is pressed, which makes it 4 while the menu stays on screenState 10.
        display.setCurrent(new Form("away"));
        Thread.sleep(300);
        assertEquals((byte) 3, Game.get(canvas, "drawState"));
        display.setCurrent(canvas);
        Thread.sleep(300);
        assertSame(canvas, display.getCurrent());
        assertEquals((byte) 3, Game.get(canvas, "drawState"));
        game.key(Game.FIRE);
        assertEquals((byte) 4, Game.get(canvas, "drawState"));
        assertEquals((byte) 10, Game.get(game.scene(), "screenState"));
    }
}

/*
 * Runs the game's main menu as a small state machine keyed by screenState. The states are a sound
 * prompt (11), a blinking splash (12), the carousel menu (10) and several sub-screens: SMS unlock
 * dialog (1), volume (2), key remapping (3), two help modes (4, 5), point redemption (7), news (8)
 * and the send result (13), while 0 starts a game at once. load reads saved progress and images
 * and picks the first state, after which paint, update and keyPressed each switch on screenState.
 * State changes inside the screen go through setState, which first frees what the old state built
 * and then builds what the new one needs. Fields such as dialog, textY and textHeight are reused
 * by several states with different meanings, so each holds valid data only while the state that
 * set it is current.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainMenuScreen extends Screen {

    private Image bgImage;
    private Image menuBgImage;
    private Image lightImage;
    private Image titleImage;
    private Image numKeyImage;
    private Image miniArrowImage;
    private Image arrowImage;
    private Image arrowLImage;
    private AnimatedSprite rightArrow;
    private AnimatedSprite leftArrow;
    /**
     * Saved purchase progress. 0 keeps menu entry 0 (the one-off trial) reachable and hides entry
     * 1, 1 is stored once entry 0 has run, and 2 is stored once smsLimit messages were sent; 2
     * makes state 1 skip its dialog.
     */
    private byte smsState;
    /**
     * Messages sent so far; after each successful send it is also written to the record store
     * "DJ_SMS_Try".
     */
    private byte smsCount;
    /**
     * Per-song records from saved data; their best scores are summed into GameState.totalScore and
     * entry 0 copies one of them into the current song.
     */
    private SpriteState[] chapters;
    private String[] textLines;
    private int textY;
    private int textHeight;
    private String textMessage;
    private CurtainBar dialog;
    /**
     * Image indices of the three play keys: 0..9 for the digit keys, 10 for '#' and 11 for '*';
     * they are also columns of the num_key strip, 15 px each.
     */
    private int[] keyDigits;
    private byte selectedKey;
    /**
     * Horizontal centres of the three key slots in state 3.
     */
    private short[] keyX;
    private HelpScreen helpScreen;
    private BlockBackground blockBackground;
    private SnowEffect2 sparkles;
    /**
     * The light sprite sweeps back and forth in steps of lightSpeed; drawBackground flips the sign
     * at the bounds.
     */
    private short lightX;
    private short lightSpeed;
    private byte screenState;
    /**
     * Carousel entry 0..8. It selects the 13 px row of main_menu_QQ.png and, except for entry 6,
     * is passed straight to setState on FIRE, so row order must match state numbers.
     */
    private byte selectedIndex;
    private int blinkTimer;
    private boolean blinkVisible;
    /**
     * Cycles 0..5 in drawMenuFrame; animOffset = animFrame / 2 then runs 0,0,1,1,2,2.
     */
    private int animFrame;
    private int animOffset;
    /**
     * Number of messages needed to unlock, read from the SMS-Count0 property when state 1 opens.
     */
    private int smsLimit;
    /**
     * How many sends one confirm in state 1 will try; set to smsLimit - smsCount when the dialog
     * opens.
     */
    private int smsRemaining2;
    /**
     * Set by a soft key in state 1 and consumed by update, so the sending happens in update and
     * not inside keyPressed.
     */
    private boolean smsPending;
    private boolean smsSending;
    /**
     * Result of the last send batch, shown by state 13 and used there to pick the next screen.
     */
    private boolean smsSent;
    /**
     * Flat list of news triples: entry 3k is the text, 3k+1 the download URL and 3k+2 an image
     * resource name, which may be empty.
     */
    private static Vector newsList;
    private TextPanel newsText;
    private String downloadUrl;
    private Image newsImage;
    private int newsX;
    private int newsHeight;
    private int newsPadding;
    private int newsY;
    /**
     * Label of the left soft key on the news screen; null hides both the label and its box.
     */
    private String softkeyLabel;

    /**
     * Starts the light at its left bound moving right; screenState 11 here is replaced by whatever
     * load picks.
     */
    public MainMenuScreen() {
        bgImage = null;
        menuBgImage = null;
        arrowImage = null;
        arrowLImage = null;
        rightArrow = null;
        leftArrow = null;
        smsState = 0;
        smsCount = 0;
        chapters = null;
        dialog = null;
        textLines = null;
        textY = 0;
        textHeight = 0;
        textMessage = null;
        keyDigits = null;
        keyX = null;
        helpScreen = null;
        blockBackground = null;
        sparkles = null;
        lightImage = null;
        titleImage = null;
        lightX = 57;
        lightSpeed = 5;
        screenState = 11;
        selectedIndex = 0;
        blinkTimer = 0;
        blinkVisible = false;
        animFrame = 0;
        animOffset = 0;
        smsLimit = 1;
        smsRemaining2 = 0;
        smsPending = false;
        smsSending = false;
        smsSent = false;
        newsText = null;
        downloadUrl = null;
        newsImage = null;
        newsX = 0;
        newsHeight = 0;
        newsPadding = 0;
        newsY = 0;
        softkeyLabel = null;
    }

    public final void load() {
        // selectedIndex starts on entry 0 only while the trial is unused, because entry 0 can't be
        // reached afterwards.
        smsState = SavedData.readHasTry();
        smsCount = SavedData.readSmsTry();
        if (smsState == 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = 1;
        }
        chapters = SavedData.readSongsInfo();
        // totalScore is rebuilt on every load as the sum of all best scores, and state 7 reads
        // it.
        GameState.totalScore = 0;
        for (int i = 0; i < chapters.length; i++) {
            GameState.totalScore += chapters[i].bestScore;
        }
        bgImage = MainCanvas.loadImage("/main_bg_QQ.png");
        menuBgImage = MainCanvas.loadImage("/main_menu_QQ.png");
        arrowImage = MainCanvas.loadImage("/arrow.png");
        arrowLImage = MainCanvas.loadImage("/arrow_L.png");
        rightArrow = new AnimatedSprite(arrowImage, 1, 3);
        rightArrow.frameDelay = 2;
        leftArrow = new AnimatedSprite(arrowLImage, 1, 3);
        leftArrow.frameDelay = 2;
        lightImage = MainCanvas.loadImage("/light.png");
        titleImage = MainCanvas.loadImage("/game_name_QQ.png");
        blockBackground = new BlockBackground(15, 14, 237, 8, 8, 28, 7, 8);
        sparkles = new SnowEffect2(5, 15, 80, 200, 120, 6, 2);
        // soundOn is set on every entry to state 10, so after the first visit the prompt and
        // splash are skipped and the menu opens directly with music resumed unless muted.
        if (GameState.soundOn) {
            if (!canvas.musicPlayer.isMuted()) {
                canvas.musicPlayer.play(200, -1);
            }
            setState((byte) 10);
        } else {
            setState((byte) 11);
        }
    }

    /**
     * Drops every reference, including the static newsList and SmsPointScreen's static images, so
     * the images can be collected before System.gc runs.
     */
    public final void unload() {
        bgImage = null;
        menuBgImage = null;
        arrowImage = null;
        arrowLImage = null;
        rightArrow = null;
        leftArrow = null;
        dialog = null;
        textLines = null;
        if (textLines != null) {
            for (int i = 0; i < textLines.length; i++) {
                textLines[i] = null;
            }
            textLines = null;
        }
        textMessage = null;
        helpScreen = null;
        keyDigits = null;
        numKeyImage = null;
        miniArrowImage = null;
        keyX = null;
        blockBackground = null;
        sparkles = null;
        lightImage = null;
        titleImage = null;
        SmsPointScreen.releaseImages();
        if (newsText != null) {
            newsText.text = "";
        }
        newsText = null;
        newsImage = null;
        newsList = null;
        softkeyLabel = null;
        downloadUrl = null;
        System.gc();
    }

    public final void paint(Graphics graphics) {
        // Clears the whole 240x320 screen each frame; all states below draw with fixed coordinates
        // for that size.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        switch (screenState) {
            case 1:
                drawBackground(graphics);
                drawMenuFrame(graphics);
                // Once the purchase is complete this state shows only the menu, and keyPressed
                // ignores its soft keys.
                if (smsState != 2) {
                    dialog.paint(graphics);
                    // Text and soft key labels appear only once dialog.finished is set, and
                    // keyPressed ignores the soft keys until then.
                    if (dialog.finished) {
                        graphics.setColor(0x00ffffff);
                        for (int i = 0; i < textLines.length; i++) {
                            // Lines are 18 px apart from textY, and the soft key labels sit one
                            // blank row below the last line. With 3 lines textY is (320 - 72) / 2
                            // = 124, so the labels land at 124 + 18 * 4 = 196.
                            graphics.drawString(textLines[i], 3, textY + i * 18, Graphics.TOP | Graphics.LEFT);
                        }

                        graphics.drawString("\u53D1\u9001", 18, textY + 18 * (textLines.length + 1), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u53D6\u6D88", 222, textY + 18 * (textLines.length + 1), Graphics.TOP | Graphics.RIGHT);
                    }
                }
                break;

            case 2:
                drawBackground(graphics);
                drawMenuFrame(graphics);
                dialog.paint(graphics);
                if (dialog.finished) {
                    GameState.drawVolumeDialog(graphics);
                    graphics.setColor(0x00ffffff);
                    // In this state textHeight is the dialog content height, so the labels sit
                    // at its bottom edge.
                    graphics.drawString("\u786E\u5B9A", 30, textY + textHeight, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("\u8FD4\u56DE", 210, textY + textHeight, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;

            case 3:
                drawBackground(graphics);
                drawMenuFrame(graphics);
                dialog.paint(graphics);
                if (dialog.finished) {
                    graphics.setColor(0x00ffffff);
                    graphics.drawString("\u952E\u4F4D\u8BBE\u7F6E", 120, textY, Graphics.HCENTER | Graphics.TOP);
                    // Key layout: a heading, then the upper half of mini_arrow.png over the
                    // selected slot, the three 15x19 key glyphs cut from num_key.png at 15 *
                    // digit, the lower half of the arrow image below the selected slot, and two
                    // hint lines with the soft key labels.
                    DrawUtil.drawImageAligned(graphics, miniArrowImage, 0, 0, miniArrowImage.getWidth(), miniArrowImage.getHeight() / 2, keyX[selectedKey], textY + 18 + 4, (byte) 2, (byte) 8);
                    for (int i = 0; i < 3; i++) {
                        DrawUtil.drawImageAligned(graphics, numKeyImage, 15 * keyDigits[i], 0, 15, 19, keyX[i], textY + 18 + 8 + miniArrowImage.getHeight() / 2, (byte) 2, (byte) 8);
                    }

                    DrawUtil.drawImageAligned(graphics, miniArrowImage, 0, miniArrowImage.getHeight() / 2, miniArrowImage.getWidth(), miniArrowImage.getHeight() / 2, keyX[selectedKey], textY + 18 + 12 + miniArrowImage.getHeight() / 2 + numKeyImage.getHeight(), (byte) 2, (byte) 8);
                    graphics.drawString("\u5DE6\u53F3\u9009\u62E9\u952E\u4F4D", 120, textY + 18 + 16 + miniArrowImage.getHeight() + numKeyImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("\u4E0A\u4E0B\u6539\u53D8\u952E\u4F4D", 120, textY + 36 + 16 + miniArrowImage.getHeight() + numKeyImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("\u786E\u5B9A", 30, textY + 54 + 20 + miniArrowImage.getHeight() + numKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("\u8FD4\u56DE", 210, textY + 54 + 20 + miniArrowImage.getHeight() + numKeyImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                }
                break;

            case 4:
            case 5:
                // Both help modes share one HelpScreen; the boolean given to its constructor in
                // setState tells them apart.
                helpScreen.paint(graphics);
                break;

            case 7:
                SmsPointScreen.paint(graphics);
                break;

            case 8:
                // The clip is reset because newsText.paint may narrow it.
                graphics.setClip(0, 0, 240, 320);
                if (newsImage != null) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    // The image is centred in the area above the text panel: the y expression
                    // reduces to (newsY - height) / 2, so with newsY 214 a 100 px tall image
                    // starts at y 57.
                    graphics.drawImage(newsImage, (240 - newsImage.getWidth()) / 2, (320 - (320 - newsY) - newsImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setColor(0x00ff0000);
                    // Without an image a red box with a white border frames the text panel.
                    graphics.fillRect(0, newsY - 2, 240 - 1, newsHeight + 2);
                    graphics.setColor(0x00ffffff);
                    graphics.drawRect(0, newsY - 2, 240 - 1, newsHeight + 2);
                }
                // Any exception while painting the news text or soft keys is swallowed, so the
                // rest of the frame still finishes.
                try {
                    newsText.paint(graphics);
                    graphics.setClip(0, 0, 240, 320);
                    if (softkeyLabel != null) {
                        graphics.setColor(0x00ffffff);
                        graphics.drawRect(0, 320 - 23, 40, 23);
                    }

                    // The right soft key box and its label are always drawn, since the right soft
                    // key always exits in this state.
                    graphics.drawRect(240 - 40, 320 - 23, 40, 23);
                    graphics.setColor(0x00ffffff);
                    if (softkeyLabel != null) {
                        graphics.drawString(softkeyLabel, 0 + 2, 320 - 23 + 2, Graphics.TOP | Graphics.LEFT);
                    }

                    graphics.drawString("\u9000\u51FA", 240 - 40 + 2, 320 - 23 + 2, Graphics.TOP | Graphics.LEFT);
                } catch (Exception exception) {
                }
                break;

            case 10:
                drawBackground(graphics);
                drawMenuFrame(graphics);
                break;

            case 11:
                graphics.setColor(0x00ffffff);
                // Sound prompt, with its two answers at the lower corners above the soft keys that
                // keyPressed reads in state 11.
                graphics.drawString("\u5F00\u542F\u58F0\u97F3\uFF1F", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawString("\u662F", 4, 320 - 4, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("\u5426", 240 - 4, 320 - 4, Graphics.BOTTOM | Graphics.RIGHT);
                break;

            case 12:
                drawBackground(graphics);
                // The blink is counted in paint calls: the timer toggles blinkVisible every 6
                // paints, so the prompt is shown for 6 frames and hidden for 6.
                blinkTimer++;
                if (blinkTimer % 6 == 0) {
                    blinkTimer = 0;
                    blinkVisible = !blinkVisible;
                }
                if (blinkVisible) {
                    graphics.setColor(0x00ffffff);
                    graphics.drawString("\u6309\u4EFB\u610F\u952E\u5F00\u59CB\u6E38\u620F", 120, 263, Graphics.HCENTER | Graphics.TOP);
                }
                break;

            case 13:
                drawBackground(graphics);
                drawMenuFrame(graphics);
                graphics.setColor(0);
                // A black 76x22 box ending at y 160 keeps the result text readable over the menu
                // art.
                graphics.fillRect(120 - 38, 160 - 21, 76, 22);
                graphics.setColor(0x00ffffff);
                if (smsSent) {
                    graphics.drawString("\u53D1\u9001\u6210\u529F", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    graphics.drawString("\u53D1\u9001\u5931\u8D25", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
        }
    }

    public final void update() {
        switch (screenState) {
            default:
                break;

            // The trial is marked used and saved before the game starts, so entry 0 is hidden from
            // then on. The song fields are copied from chapters[9], so at least 10 entries are
            // needed.
            case 0:
                // Entry 0 is marked used and saved before the game starts, so a restart can't
                // replay it.
                smsState = 1;
                SavedData.saveHasTry(smsState);
                GameState.chapterCount = (byte) chapters.length;
                GameState.frameIndex = 0x9;
                GameState.stars = 0x5;
                GameState.bestScore = chapters[GameState.frameIndex].bestScore;
                GameState.currentSong.recordId = chapters[GameState.frameIndex].recordId;
                GameState.currentSong.offsetY = chapters[GameState.frameIndex].offsetY;
                GameState.currentSong.speed = chapters[GameState.frameIndex].speed;
                GameState.currentSong.flipped = chapters[GameState.frameIndex].flipped;
                GameState.currentSong.frames = chapters[GameState.frameIndex].frames;
                GameState.currentSong.hp = chapters[GameState.frameIndex].hp;
                GameState.currentSong.damage = chapters[GameState.frameIndex].damage;
                GameState.currentSong.score = chapters[GameState.frameIndex].score;
                GameState.currentSong.bestScore = chapters[GameState.frameIndex].bestScore;
                GameState.currentSong.loopCount = chapters[GameState.frameIndex].loopCount;
                GameState.loopCount = chapters[GameState.frameIndex].loopCount;
                GameState.score = 0;
                GameState.goodCount = 0;
                GameState.coolCount = 0;
                GameState.comboHits = 0;
                GameState.missCount = 0;
                GameState.passed = false;
                // gameScreen reads the song and the counters set just above from GameState.
                canvas.showScreen(canvas.gameScreen);
                break;

            case 1:
                // Up to smsRemaining2 messages are sent, each only while every earlier one
                // succeeded. Each success raises smsCount and stores it as the single record of
                // "DJ_SMS_Try": it is added when the store is empty and record 1 is overwritten
                // otherwise. For example, with a limit of 2 and 0 sent, two successes bring the
                // count to 2, save state 2 and show state 13 as a success. Any failure stops the
                // batch and shows state 13 as a failure.
                if (smsState != 2 && smsPending) {
                    smsSending = true;
                    for (int i = 0; i < smsRemaining2; i++) {
                        if (smsSending) {
                            SmsHelper.prepareMessage(SmsHelper.readAppProperty("SMS-Billing-Code0", canvas));
                            smsSending = SmsHelper.sendSms(SmsHelper.messageText, SmsHelper.portNumber);
                            if (smsSending) {
                                smsCount++;
                                byte smsCount2 = smsCount;
                                try {
                                    RecordStore recordStore = RecordStore.openRecordStore("DJ_SMS_Try", true);
                                    byte[] saveData = new byte[1];
                                    saveData[0] = smsCount2;
                                    if (recordStore.getNumRecords() == 0) {
                                        recordStore.addRecord(saveData, 0, saveData.length);
                                    } else {
                                        recordStore.setRecord(1, saveData, 0, saveData.length);
                                    }
                                    recordStore.closeRecordStore();
                                } catch (Exception exception10) {
                                }
                                if (smsCount >= smsLimit) {
                                    smsState = 2;
                                    SavedData.saveHasTry(smsState);
                                    smsSending = false;
                                    smsSent = true;
                                    // setState(13) here releases the dialog and textLines;
                                    // smsSending was cleared first, so the remaining loop passes
                                    // do nothing.
                                    setState((byte) 13);
                                }
                            } else {
                                smsSending = false;
                                smsSent = false;
                                setState((byte) 13);
                            }
                        }
                    }

                    // Cleared after the batch so one key press yields one batch.
                    smsPending = false;
                }
                break;

            case 4:
            case 5:
                // Help returns to the menu once HelpScreen reports itself closed.
                if (helpScreen.closed) {
                    setState((byte) 10);
                }
                break;

            case 7:
                // SmsPointScreen.submit runs on every update while this state is shown; the menu
                // returns when it sets exitRequested.
                SmsPointScreen.submit();
                if (SmsPointScreen.exitRequested) {
                    setState((byte) 10);
                }
                break;

            case 10:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        switch (screenState) {
            // The gameAction values -6 and -7 are handled as the two soft keys, whose labels paint
            // draws at the left and right; both are ignored until the dialog's opening animation
            // has finished.
            case 1:
                if (smsState != 2) {
                    switch (gameAction(keyCode)) {
                        case -6:
                            if (dialog.finished) {
                                smsPending = true;
                            }
                            break;

                        case -7:
                            if (dialog.finished) {
                                setState((byte) 10);
                            }
                            break;
                    }
                }
                break;

            case 2:
                int action = gameAction(keyCode);
                // Every key goes to the volume screen first, so either soft key leaves with
                // whatever volume was set.
                canvas.volumeScreen.handleKey(action, 200);
                switch (action) {
                    case -6:
                    case -7:
                        setState((byte) 10);
                        break;
                }
                break;

            case 3:
                switch (gameAction(keyCode)) {
                    // Saving turns the digits back into key codes: 0..9 become 48..57 ('0'..'9'),
                    // 10 becomes 35 ('#') and 11 becomes 42 ('*'). The case then falls through
                    // into -7, so saving also returns to the menu, while -7 alone leaves without
                    // saving.
                    case -6:
                        for (int j1 = 0; j1 < 3; j1++) {
                            if (keyDigits[j1] <= 9 && keyDigits[j1] >= 0) {
                                GameState.keyCodes[j1] = 48 + keyDigits[j1];
                            } else if (keyDigits[j1] == 10) {
                                GameState.keyCodes[j1] = 35;
                            } else if (keyDigits[j1] == 11) {
                                GameState.keyCodes[j1] = 42;
                            }
                        }

                        SavedData.saveDiyKey(GameState.keyCodes);

                    case -7:
                        setState((byte) 10);
                        break;

                    // UP steps the selected digit down, wrapping 0 to 11, and skips values held by
                    // the other two slots so all three keys stay distinct. For example, [3,2,1]
                    // with slot 0 selected goes 3 to 2 (slot 1's value), then 1 (slot 2's value),
                    // then ends on 0.
                    case Canvas.UP:
                        keyDigits[selectedKey] = --keyDigits[selectedKey] >= 0 ? keyDigits[selectedKey] : 11;
                        if (keyDigits[selectedKey] == keyDigits[(selectedKey + 1) % 3]) {
                            keyDigits[selectedKey] = --keyDigits[selectedKey] >= 0 ? keyDigits[selectedKey] : 11;
                        }
                        if (keyDigits[selectedKey] == keyDigits[(selectedKey + 2) % 3]) {
                            keyDigits[selectedKey] = --keyDigits[selectedKey] >= 0 ? keyDigits[selectedKey] : 11;
                            if (keyDigits[selectedKey] == keyDigits[(selectedKey + 1) % 3]) {
                                keyDigits[selectedKey] = --keyDigits[selectedKey] >= 0 ? keyDigits[selectedKey] : 11;
                            }
                        }
                        break;

                    case Canvas.LEFT:
                        // LEFT and RIGHT move the selection among the three slots and wrap at both
                        // ends.
                        selectedKey = --selectedKey >= 0 ? selectedKey : 2;
                        break;

                    case Canvas.RIGHT:
                        selectedKey = ++selectedKey < 3 ? selectedKey : 0;
                        break;

                    // DOWN mirrors UP: it wraps 11 to 0 and skips the values of the other two
                    // slots in the same order.
                    case Canvas.DOWN:
                        keyDigits[selectedKey] = ++keyDigits[selectedKey] < 12 ? keyDigits[selectedKey] : 0;
                        if (keyDigits[selectedKey] == keyDigits[(selectedKey + 1) % 3]) {
                            keyDigits[selectedKey] = ++keyDigits[selectedKey] < 12 ? keyDigits[selectedKey] : 0;
                        }
                        if (keyDigits[selectedKey] == keyDigits[(selectedKey + 2) % 3]) {
                            keyDigits[selectedKey] = ++keyDigits[selectedKey] < 12 ? keyDigits[selectedKey] : 0;
                            if (keyDigits[selectedKey] == keyDigits[(selectedKey + 1) % 3]) {
                                keyDigits[selectedKey] = ++keyDigits[selectedKey] < 12 ? keyDigits[selectedKey] : 0;
                            }
                        }
                        break;
                }
                break;

            case 4:
            case 5:
                helpScreen.keyPressed(gameAction(keyCode));
                break;

            case 7:
                // SmsPointScreen receives the raw key code, not the gameAction value.
                SmsPointScreen.handleKey(keyCode);
                break;

            case 8:
                int newsAction;
                // The right soft key quits the whole application and the left one asks the
                // platform to open downloadUrl; every key is then passed on to the text panel as
                // well.
                switch (newsAction = gameAction(keyCode)) {
                    case -7:
                        Midlet.exit();
                        break;

                    case -6:
                        try {
                            Midlet.instance.platformRequest(downloadUrl);
                        } catch (ConnectionNotFoundException connectionnotfoundexception) {
                        }
                        break;
                }
                newsText.onKey(newsAction);
                break;

            case 10:
                switch (gameAction(keyCode)) {
                    // With smsState 0 the carousel wraps over 0..8 and steps past entry 1, so 2
                    // goes to 0 and 0 goes to 8. Once the trial is used it wraps over 1..8 only,
                    // so entry 0 is never reached.
                    case Canvas.LEFT:
                        if (smsState == 0) {
                            selectedIndex = --selectedIndex >= 0 ? selectedIndex : 8;
                            if (selectedIndex == 1) {
                                selectedIndex--;
                            }
                            break;
                        }
                        selectedIndex = --selectedIndex >= 1 ? selectedIndex : 8;
                        break;

                    case Canvas.RIGHT:
                        if (smsState == 0) {
                            selectedIndex = ++selectedIndex < 9 ? selectedIndex : 0;
                            if (selectedIndex == 1) {
                                selectedIndex++;
                            }
                            break;
                        }
                        selectedIndex = ++selectedIndex < 9 ? selectedIndex : 1;
                        break;

                    case Canvas.FIRE:
                        // Entry 6 has no state of its own; it opens the URL from the WAPURL
                        // application property, and a refused connection is ignored.
                        if (selectedIndex == 6) {
                            String s = Midlet.instance.getProperty("WAPURL");
                            try {
                                Midlet.instance.platformRequest(s);
                            } catch (ConnectionNotFoundException connectionnotfoundexception1) {
                            }
                        } else {
                            setState(selectedIndex);
                        }
                        break;
                }
                break;

            case 11:
            {
                // The sound prompt reads raw key codes. -7 turns sound off, while -6 or 53 ('5')
                // turns it on at the saved volume, which is scaled by 10 for the player (a saved 7
                // plays at 70). A saved volume of 0 mutes and releases the player instead.
                switch (keyCode) {
                    case -7:
                        canvas.musicPlayer.setMuted(true);
                        GameState.savedVolume = 0;
                        setState((byte) 12);
                        break;
                    case -6:
                    case 53:
                        byte volume = SavedData.readVolume();
                        GameState.volume = volume;
                        GameState.savedVolume = volume;
                        if (volume == 0) {
                            canvas.musicPlayer.setMuted(true);
                            canvas.musicPlayer.release();
                        } else if (volume > 0) {
                            canvas.musicPlayer.setMuted(false);
                            canvas.musicPlayer.setVolume(volume * 10);
                            canvas.musicPlayer.play(200, -1);
                        }
                        setState((byte) 12);
                        break;
                }
                break;
            }

            case 12:
                // Any key on the splash opens the menu, and entering state 10 sets soundOn, which
                // makes later loads skip the prompt.
                setState((byte) 10);
                break;

            case 13:
                // After a successful send chapter select opens; after a failure the menu returns.
                if (smsSent) {
                    GameState.state = 0;
                    canvas.showScreen(canvas.chapterScreen);
                } else {
                    setState((byte) 10);
                }
                break;
        }
    }

    public final void onShow() {
    }

    public final void onHide() {
        // Music stops whenever another screen replaces this one.
        canvas.musicPlayer.stop();
    }

    /**
     * Works in two phases. The first switch frees whatever the current screenState built, and the
     * second builds what newState needs. screenState changes only at the end, so paint and
     * keyPressed see the new state only after its fields exist.
     */
    private void setState(byte newState) {
        switch (screenState) {
            case 1:
                dialog = null;
                textLines = null;
                if (textLines != null) {
                    for (int i = 0; i < textLines.length; i++) {
                        textLines[i] = null;
                    }

                    textLines = null;
                }
                textMessage = null;
                break;

            case 2:
                dialog = null;
                break;

            case 3:
                dialog = null;
                keyDigits = null;
                numKeyImage = null;
                miniArrowImage = null;
                keyX = null;
                break;

            case 4:
            case 5:
                helpScreen = null;
                break;

            case 7:
                SmsPointScreen.releaseImages();
                break;

            case 8:
                dialog = null;
                textLines = null;
                if (textLines != null) {
                    for (int i = 0; i < textLines.length; i++) {
                        textLines[i] = null;
                    }

                    textLines = null;
                }
                textMessage = null;
                break;

            case 0:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
            default:
                break;
        }
        // Runs between release and load so the old state's images can be reclaimed before new ones
        // are loaded.
        System.gc();
        switch (newState) {
            case 10:
                GameState.soundOn = true;
                break;

            case 8:
                loadNews();
                break;

            case 7:
                // Points are totalScore / 50000, capped at 100. For example, 3,000,000 gives 60 and
                // 6,000,000 gives 120, which is cut to 100.
                SmsPointScreen.points = GameState.totalScore / 50000;
                if (SmsPointScreen.points > 100) {
                    SmsPointScreen.points = 100;
                }
                SmsPointScreen.init(true, canvas);
                break;

            case 5:
                helpScreen = new HelpScreen(canvas, false);
                break;

            case 4:
                helpScreen = new HelpScreen(canvas, true);
                break;

            case 3:
                loadKeyInput();
                break;

            case 1:
                // An already-finished purchase skips the dialog and goes straight to chapterScreen.
                if (smsState == 2) {
                    GameState.state = 0;
                    canvas.showScreen(canvas.chapterScreen);
                } else {
                    // The dialog text comes from the SMS-Intro0 application property, and the
                    // required count from SMS-Count0.
                    Integer.parseInt(SmsHelper.decodeString(SmsHelper.readAppProperty("SMS-Money", canvas)));
                    smsPending = false;
                    smsSending = false;
                    smsLimit = 1;
                    textMessage = SmsHelper.readAppProperty("SMS-Intro0", canvas);
                    // parseInt throws NumberFormatException on a non-numeric value, and it leaves
                    // setState before screenState changes.
                    smsLimit = Integer.parseInt(SmsHelper.readAppProperty("SMS-Count0", canvas));
                    if (smsCount < smsLimit) {
                        // One fixed suffix is appended for each sent count from 0 to 6; counts of
                        // 7 or more get no suffix.
                        switch (smsCount) {
                            case 0:
                                textMessage += "\uFF08\u60A8\u5DF2\u53D1\u9001\uFF10\u6761\uFF09";
                                break;

                            case 1:
                                textMessage += "\uFF08\u60A8\u5DF2\u53D1\u9001\uFF11\u6761\uFF09";
                                break;

                            case 2:
                                textMessage += "\uFF08\u60A8\u5DF2\u53D1\u9001\uFF12\u6761\uFF09";
                                break;

                            case 3:
                                textMessage += "\uFF08\u60A8\u5DF2\u53D1\u9001\uFF13\u6761\uFF09";
                                break;

                            case 4:
                                textMessage += "\uFF08\u60A8\u5DF2\u53D1\u9001\uFF14\u6761\uFF09";
                                break;

                            case 5:
                                textMessage += "\uFF08\u60A8\u5DF2\u53D1\u9001\uFF15\u6761\uFF09";
                                break;

                            case 6:
                                textMessage += "\uFF08\u60A8\u5DF2\u53D1\u9001\uFF16\u6761\uFF09";
                                break;
                        }
                    }
                    if (smsCount < smsLimit) {
                        smsRemaining2 = smsLimit - smsCount;
                    }
                    // Text wraps to 234 px, leaving a 3 px margin on each side. textY centres n +
                    // 1 rows (the text plus the soft key row), and textHeight covers n + 2 rows.
                    // For example, 3 lines give textY 124 and textHeight 90, so the CurtainBar is
                    // 106 px tall and centred at y 169.
                    textLines = DrawUtil.splitLines(textMessage, 240 - 6);
                    textY = (320 - 18 * (textLines.length + 1)) / 2;
                    textHeight = 18 * (textLines.length + 1 + 1);
                    dialog = new CurtainBar(textHeight + 16, textY + textHeight / 2, 9);
                }
                break;

            case 2:
                // The volume dialog has a fixed layout: a 122 px bar centred at y 169, with the
                // soft key labels at y 222.
                textY = 116;
                textHeight = 106;
                dialog = new CurtainBar(textHeight + 16, textY + textHeight / 2, 9);
                break;
        }
        screenState = newState;
    }

    public final boolean paintMenu(Graphics g) {
        // Always draws the shared loading screen and reports true.
        GameState.drawLoading(g);
        return true;
    }

    private void drawBackground(Graphics g) {
        g.drawImage(bgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // The light advances 5 px per paint and reverses once it reaches 183 or 57. Starting from
        // 57, the steps run 62, 67, ... 187 and back down to exactly 57, so the sweep covers
        // 57..187 and its speed follows the repaint rate.
        lightX += lightSpeed;
        if (lightSpeed > 0 && lightX >= 183) {
            lightSpeed = (short) (-lightSpeed);
        }
        if (lightSpeed < 0 && lightX <= 57) {
            lightSpeed = (short) (-lightSpeed);
        }
        g.drawImage(lightImage, lightX, 209, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(titleImage, 120, 200, Graphics.HCENTER | Graphics.TOP);
        blockBackground.paint(g);
        sparkles.render(g);
    }

    private void drawMenuFrame(Graphics g) {
        // Cuts the 13 px row for selectedIndex out of the menu strip; entry 3, for example, starts
        // at y 39.
        DrawUtil.drawImageAligned(g, menuBgImage, 0, 13 * selectedIndex, menuBgImage.getWidth(), 13, 120, 263, (byte) 2, (byte) 8);
        animFrame++;
        if (animFrame >= 6) {
            animFrame = 0;
        }
        animOffset = animFrame / 2;
        // The arrows move outward by 0, 3 or 6 px as animOffset goes 0..2, and each step lasts two
        // frames.
        rightArrow.draw(g, 200 + animOffset * 3, 253, (byte) 4, (byte) 8);
        leftArrow.draw(g, 40 - animOffset * 3, 253, (byte) 1, (byte) 8);
    }

    private void loadNews() {
        try {
            // The /news resource holds a one-byte count followed by that many triples of UTF
            // strings. readByte is signed, so a count above 127 reads as negative and loads
            // nothing, and any read error leaves newsList null.
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/news"));
            int j = datainputstream.readByte();
            newsList = new Vector();
            for (int i = 0; i < j; i++) {
                newsList.addElement(datainputstream.readUTF());
                newsList.addElement(datainputstream.readUTF());
                newsList.addElement(datainputstream.readUTF());
            }
            datainputstream.close();
        } catch (Exception exception) {
            newsList = null;
        }
        // Text colour passed to the panel; both image branches below keep it white.
        int i = 0x00ffffff;
        newsText = new TextPanel();
        newsX = 240 - 2;
        newsHeight = 76;
        newsPadding = 2;
        // 320 - 76 - 2 - 18 - 10 = 214, which puts the 76 px panel above the 23 px soft key bar.
        newsY = 320 - newsHeight - 2 - 18 - 10;
        // Without news the screen opens empty, and its right soft key still exits.
        if (newsList == null) {
            return;
        }
        // Picks one triple at random; its text, URL and image name sit at 3k, 3k + 1 and 3k + 2.
        int k = DrawUtil.randomBelow(newsList.size() / 3);
        try {
            String s;
            // An empty image name means text only. A failing createImage is swallowed, and the
            // text is still shown.
            if ((s = (String) newsList.elementAt(k * 3 + 2)).length() > 0) {
                newsImage = Image.createImage("/" + s);
                i = 0x00ffffff;
            } else {
                newsImage = null;
                i = 0x00ffffff;
            }
        } catch (Exception e) {
        }
        downloadUrl = (String) newsList.elementAt(k * 3 + 1);
        // The download label is shown only for a non-empty URL.
        if (downloadUrl != null) {
            softkeyLabel = "\u4E0B\u8F7D";
        } else {
            softkeyLabel = null;
        }
        if (downloadUrl.length() <= 0) {
            softkeyLabel = null;
        }
        newsText.setText((String) newsList.elementAt(k * 3), newsPadding, newsY, newsX, newsHeight, 1, i, 20, true);
    }

    private void loadKeyInput() {
        numKeyImage = MainCanvas.loadImage("/num_key.png");
        miniArrowImage = MainCanvas.loadImage("/mini_arrow.png");
        keyDigits = new int[3];
        // Saved key codes '0'..'9', '#' and '*' become image indices 0..9, 10 and 11; any other
        // code leaves that slot at 0.
        int[] savedKeys = SavedData.readDiyKey();
        // key codes '0'..'9', '#' and '*' become image indices 0..9, 10 and 11
        for (int k = 0; k < 3; k++) {
            if (savedKeys[k] <= 57 && savedKeys[k] >= 48) {
                keyDigits[k] = savedKeys[k] - 48;
                continue;
            }
            if (savedKeys[k] == 35) {
                keyDigits[k] = 10;
                continue;
            }
            if (savedKeys[k] == 42) {
                keyDigits[k] = 11;
            }
        }

        selectedKey = 0;
        keyX = new short[3];
        keyX[0] = 100;
        keyX[1] = 120;
        keyX[2] = 140;
        // The height covers the heading, the hint and soft key rows and both image rows, and the
        // block is centred vertically; the CurtainBar adds 16 px around it, as the other dialogs
        // do.
        textHeight = 72 + numKeyImage.getHeight() + miniArrowImage.getHeight() + 16;
        textY = (320 - textHeight) / 2;
        dialog = new CurtainBar(textHeight + 16, textY + textHeight / 2, 9);
    }
}

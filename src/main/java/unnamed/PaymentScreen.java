/*
 * Runs a chapter-selection screen that also sells a full unlock by SMS. load reads the saved
 * chapter records and per-chapter send counts, sums the best scores into a rolling total, and
 * restores the selection according to GameState.state. The byte field state picks the mode: 0
 * browses three rows (chapter, star count, start), 1 shows a curtain dialog with the billing text,
 * and 2 shows the send outcome until any key. keyPressed moves between modes through setState,
 * update performs the sends queued by the dialog, and on enough successes every chapter from index
 * 1 up is unlocked and saved.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends Screen, whose canvas field supplies the music player, screen switching and application
 * properties used here.
 */
public final class PaymentScreen extends Screen {

    private Image background = null;
    private Image yellowBg = null;
    private Image yellowRightBg = null;
    /**
     * Shows the sum of all chapters' best scores, while chapterCounter shows the selected
     * chapter's best score and is reset on every chapter change.
     */
    private RollingNumber totalCounter = null;
    private RollingNumber chapterCounter = null;
    private Image marksImage = null;
    private Image starImage = null;
    private Image itemImage = null;
    private Image startImage = null;
    private Image smallDiskImage = null;
    private Image closeImage = null;
    private Image lockImage = null;
    private Image diskImage = null;
    private SpinSprite diskSprite = null;
    private Image arrowImage = null;
    private Image arrowLeftImage = null;
    private AnimatedSprite arrowRightSprite = null;
    private AnimatedSprite arrowLeftSprite = null;
    private Image[] featherImages = null;
    private AnimatedSprite[] featherSprites = null;
    private SnowEffect snow = null;
    /**
     * Saved chapter records; keyPressed and drawScene index them with GameState.frameIndex, and
     * the flipped flag marks a chapter as unlocked.
     */
    private SpriteState[] chapters = null;
    /**
     * Per-chapter count of successful sends, read from and written back through SavedData, indexed
     * by frameIndex + 1.
     */
    private byte[] unlockCounts = null;
    /**
     * Left x of the first star, recomputed by centerX whenever GameState.stars changes.
     */
    private int startX = 0;
    /**
     * Focused row: 0 chapter, 1 star count, 2 start; rows 1 and 2 are reachable only for a flipped
     * chapter.
     */
    private int selectedRow = 0;
    /**
     * Arrow y positions for rows 0 and 1 only, so arrows are drawn just for those two rows.
     */
    private int[] rowYs = null;
    private int arrowX = 40;
    private String[] messageLines = null;
    private int messageY = 0;
    private int messageHeight = 0;
    private String introText = null;
    private CurtainBar dialog = null;
    /**
     * Mode selector read by paint, update and keyPressed; it is zero until setState changes it.
     */
    private byte state;
    /**
     * Drives the arrow bob in drawScene: frameCounter runs 0..5 and frameStep is that divided by
     * 2.
     */
    private int frameCounter = 0;
    private int frameStep = 0;
    /**
     * Value from SavedData.readPay that each successful send adds moneyAmount to before storing
     * the result.
     */
    private int purchaseToken = 0;
    private int moneyAmount = 0;
    /**
     * Sends needed per chapter for the unlock, parsed from the SMS-Count2 property when the dialog
     * opens.
     */
    private int maxCount = 1;
    private int remainingCount = 0;
    /**
     * Set by the dialog's send key and consumed by the next update, so the sends run there rather
     * than inside keyPressed.
     */
    private boolean pendingSend = false;
    /**
     * Result of the latest send; once false, the send loop in update makes no further attempts.
     */
    private boolean smsSent = false;
    private boolean sendSucceeded = false;

    /**
     * Builds every image, sprite and counter that paint, update and keyPressed later dereference,
     * so it has to run before them.
     */
    public final void load() {
        this.background = MainCanvas.loadImage("/select_bg.png");
        this.yellowBg = MainCanvas.loadImage("/yellow.png");
        this.yellowRightBg = MainCanvas.loadImage("/yellow_R.png");
        this.marksImage = MainCanvas.loadImage("/marks.png");
        this.starImage = MainCanvas.loadImage("/star.png");
        // Provisional star origin; the switch below recomputes it once GameState.stars is settled.
        this.startX = centerX(GameState.stars, (short) 120);
        this.itemImage = MainCanvas.loadImage("/item.png");
        this.startImage = MainCanvas.loadImage("/start.png");
        this.smallDiskImage = MainCanvas.loadImage("/disk_small.png");
        this.closeImage = MainCanvas.loadImage("/close.png");
        this.lockImage = MainCanvas.loadImage("/lock.png");
        this.arrowImage = MainCanvas.loadImage("/arrow.png");
        this.arrowLeftImage = MainCanvas.loadImage("/arrow_L.png");
        this.arrowRightSprite = new AnimatedSprite(this.arrowImage, 1, 3);
        this.arrowRightSprite.frameDelay = 2;
        this.arrowLeftSprite = new AnimatedSprite(this.arrowLeftImage, 1, 3);
        this.arrowLeftSprite.frameDelay = 2;
        this.rowYs = new int[]{196, 219};
        this.diskImage = MainCanvas.loadImage("/disk.png");
        this.diskSprite = new SpinSprite(0);
        this.diskSprite.setFrames(this.diskImage, 2);
        this.diskSprite.setLooping(true);
        this.diskSprite.frameDelay = 1;
        this.featherImages = new Image[3];
        this.featherImages[0] = MainCanvas.loadImage("/feather_1.png");
        this.featherImages[1] = MainCanvas.loadImage("/feather_2.png");
        this.featherImages[2] = MainCanvas.loadImage("/feather_3.png");
        this.featherSprites = new AnimatedSprite[3];
        int i = 0;
        while (i < 3) {
            // Each feather sprite loops with a 10-frame delay so it keeps cycling on the backdrop.
            this.featherSprites[i] = new AnimatedSprite(this.featherImages[i], 3, 1);
            this.featherSprites[i].frameDelay = 10;
            this.featherSprites[i].finished = false;
            this.featherSprites[i].stopped = false;
            this.featherSprites[i].loop = true;
            i++;
        }
        this.snow = new SnowEffect(10, 120, 200, 50, 120, -5);
        this.chapters = SavedData.readSongsInfo();
        this.unlockCounts = SavedData.readSms();
        SavedData.readHasTry();
        SavedData.readSmsTry();
        // chapterCount includes index 0, although browsing starts at 1.
        GameState.chapterCount = (byte) this.chapters.length;
        // Cleared before summing so a repeated load does not add onto an earlier total.
        GameState.totalScore = 0;
        int i2 = 0;
        while (i2 < this.chapters.length) {
            // The total counter shows the sum of every chapter's best score, including index 0.
            GameState.totalScore += this.chapters[i2].bestScore;
            i2++;
        }
        this.totalCounter = new RollingNumber(9, GameState.totalScore, false, (byte) 0, 0);
        // Seeded from the current frameIndex, which must already be a valid index into chapters.
        this.chapterCounter = new RollingNumber(6, this.chapters[GameState.frameIndex].bestScore, false, (byte) 0, 0);
        // Mode 0 restarts at chapter 1 with its full star count; mode 1 keeps chapter, stars and
        // row; modes 2 and 3 (2 falls through) keep chapter and stars but return focus to row 0.
        switch (GameState.state) {
            case 0: {
                GameState.frameIndex = (byte) 1;
                this.selectedRow = 0;
                GameState.stars = (byte) this.chapters[GameState.frameIndex].frames;
                this.startX = centerX(GameState.stars, (short) 120);
                this.chapterCounter.setValue(this.chapters[GameState.frameIndex].bestScore, false);
                // Track number is 100 plus the chapter index, so chapter 3 plays track 103.
                this.canvas.musicPlayer.play(100 + GameState.frameIndex, -1);
                break;
            }
            case 1: {
                this.startX = centerX(GameState.stars, (short) 120);
                this.chapterCounter.setValue(this.chapters[GameState.frameIndex].bestScore, false);
                this.canvas.musicPlayer.play(100 + GameState.frameIndex, -1);
                break;
            }
            case 2: {
            }
            case 3: {
                this.selectedRow = 0;
                this.startX = centerX(GameState.stars, (short) 120);
                this.chapterCounter.setValue(this.chapters[GameState.frameIndex].bestScore, false);
                this.canvas.musicPlayer.play(100 + GameState.frameIndex, -1);
                break;
            }
        }
        // Drops any send queued before the screen was left, so it is not performed on return.
        this.pendingSend = false;
    }

    /**
     * Drops every resource reference and asks for a collection; load must run again before this
     * screen paints or takes keys.
     */
    public final void unload() {
        this.background = null;
        this.yellowBg = null;
        this.yellowRightBg = null;
        this.diskImage = null;
        this.diskSprite = null;
        this.smallDiskImage = null;
        this.closeImage = null;
        this.lockImage = null;
        this.marksImage = null;
        this.starImage = null;
        this.itemImage = null;
        this.startImage = null;
        this.arrowImage = null;
        this.arrowLeftImage = null;
        this.arrowRightSprite = null;
        this.arrowLeftSprite = null;
        this.rowYs = null;
        // The snow releases its own resources before the reference is dropped.
        this.snow.release();
        this.snow = null;
        int i = 0;
        while (i < this.chapters.length) {
            this.chapters[i] = null;
            i++;
        }
        this.chapters = null;
        this.unlockCounts = null;
        // Each counter releases its image before its reference is cleared.
        this.totalCounter.releaseImage();
        this.totalCounter = null;
        this.chapterCounter.releaseImage();
        this.chapterCounter = null;
        this.dialog = null;
        this.messageLines = null;
        if (this.messageLines != null) {
            int i2 = 0;
            while (i2 < this.messageLines.length) {
                this.messageLines[i2] = null;
                i2++;
            }
            this.messageLines = null;
        }
        this.introText = null;
        int i3 = 0;
        while (i3 < 3) {
            this.featherImages[i3] = null;
            this.featherSprites[i3] = null;
            i3++;
        }
        this.featherImages = null;
        this.featherSprites = null;
        System.gc();
    }

    /**
     * Every mode draws the scene first; mode 1 adds the dialog, with its text only once the
     * curtain has finished, and mode 2 adds the outcome box.
     */
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0: {
                drawScene(g);
                break;
            }
            case 1: {
                drawScene(g);
                this.dialog.paint(g);
                if (this.dialog.finished) {
                    g.setColor(0xFFFFFF);
                    // Lines sit 18 apart from messageY; with three lines messageY is 124, giving
                    // rows at 124, 142 and 160 and the soft-key labels at 196.
                    for (int i = 0; i < this.messageLines.length; i++) {
                        g.drawString(this.messageLines[i], 3, this.messageY + i * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    // The soft-key labels sit one empty row below the last text line, so "取消" ends
                    // at x 222.
                    g.drawString("发送", 18, this.messageY + 18 * (this.messageLines.length + 1), Graphics.TOP | Graphics.LEFT);
                    g.drawString("取消", 222, this.messageY + 18 * (this.messageLines.length + 1), Graphics.TOP | Graphics.RIGHT);
                    break;
                }
                break;
            }
            case 2: {
                drawScene(g);
                g.setColor(0);
                // This black box spans x 82..158, centred on 120, and the text sits on its lower
                // edge at y 160.
                g.fillRect(82, 139, 76, 22);
                g.setColor(0xFFFFFF);
                // sendSucceeded, set in update, chooses which outcome label is shown.
                if (this.sendSucceeded) {
                    g.drawString("发送成功", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                } else {
                    g.drawString("发送失败", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
            }
        }
    }

    /**
     * Mode 0 spins the disk; mode 1 performs queued sends; mode 2 needs no per-frame work.
     */
    public final void update() {
        switch (this.state) {
            case 0: {
                this.diskSprite.advance();
                break;
            }
            case 1: {
                if (this.pendingSend) {
                    // Primed true so the first pass sends; up to remainingCount passes run, and a
                    // failed send stops the rest because later passes test smsSent.
                    this.smsSent = true;
                    int i = 0;
                    while (i < this.remainingCount) {
                        if (this.smsSent) {
                            String encoded = SmsHelper.readAppProperty("SMS-Billing-Code2", this.canvas);
                            SmsHelper.prepareMessage(encoded);
                            // sendSms takes SmsHelper's static messageText and portNumber, read
                            // right after prepareMessage has been given the billing code.
                            this.smsSent = SmsHelper.sendSms(SmsHelper.messageText, SmsHelper.portNumber);
                            if (this.smsSent) {
                                // With a stored total of 4 and an amount of 2 this is 6; the byte
                                // cast keeps only the low 8 bits, so 130 would be stored as -126.
                                int total = this.purchaseToken + this.moneyAmount;
                                // Store the paid total as a single byte in the first record
                                try {
                                    RecordStore store = RecordStore.openRecordStore("DJ_Pay", true);
                                    byte[] buf = new byte[1];
                                    buf[0] = (byte) total;
                                    // RMS record ids start at 1, so an empty store gets its first
                                    // record added and later payments overwrite record 1.
                                    if (store.getNumRecords() == 0) {
                                        store.addRecord(buf, 0, buf.length);
                                    } else {
                                        store.setRecord(1, buf, 0, buf.length);
                                    }
                                    // Any RMS exception is swallowed, and the unlock accounting
                                    // below goes ahead regardless.
                                    store.closeRecordStore();
                                } catch (Exception e) {
                                }
                                // Re-read so the next successful send in this loop adds onto the
                                // value just stored.
                                this.purchaseToken = SavedData.readPay();
                                // unlockCounts is offset by one from frameIndex. Because
                                // frameIndex can reach chapterCount-1, the array needs at least
                                // chapterCount+1 entries.
                                this.unlockCounts[GameState.frameIndex + 1]++;
                                // The count is saved after every success, so a partly completed
                                // purchase survives a restart.
                                SavedData.saveSms(this.unlockCounts);
                                // With maxCount 2 and a count of 0, the first success leaves 1 and
                                // the second reaches 2, flipping chapters 1 onward to 5 frames,
                                // saving each, and mirroring that into currentSong and the star
                                // count.
                                if (this.unlockCounts[GameState.frameIndex + 1] >= this.maxCount) {
                                    int k = 1;
                                    while (k < this.chapters.length) {
                                        this.chapters[k].flipped = true;
                                        this.chapters[k].frames = 5;
                                        SavedData.saveSongInfo(this.chapters[k]);
                                        k++;
                                    }
                                    GameState.currentSong.flipped = true;
                                    GameState.currentSong.frames = 5;
                                    GameState.stars = 5;
                                    // Clearing smsSent makes any remaining passes skip, and
                                    // setState(2) switches to the outcome screen.
                                    this.smsSent = false;
                                    this.sendSucceeded = true;
                                    setState((byte) 2);
                                }
                            } else {
                                // A failed send ends the attempts and shows the failure outcome.
                                this.smsSent = false;
                                this.sendSucceeded = false;
                                setState((byte) 2);
                            }
                        }
                        i++;
                    }
                    // Cleared after the loop so the sends run once per key press.
                    this.pendingSend = false;
                }
                break;
            }
        }
    }

    /**
     * Key handling depends on the mode; -6 and -7 are compared against gameAction's result as
     * soft-key codes.
     */
    public final void keyPressed(int key) {
        switch (this.state) {
            case 0: {
                int action = gameAction(key);
                switch (action) {
                    case -6: {
                        // In browse mode -6 leaves for the settings screen.
                        this.canvas.showScreen(this.canvas.settingsScreen);
                        break;
                    }
                    case Canvas.LEFT: {
                        if (this.selectedRow == 0) {
                            // The chapter index cycles within 1..chapterCount-1, so index 0 is never
                            // selectable. With chapterCount 6, stepping left from 1 gives 5.
                            GameState.frameIndex = (byte) (--GameState.frameIndex < 1 ? (byte) (GameState.chapterCount - 1) : GameState.frameIndex);
                            resetChapter();
                        } else if (this.selectedRow == 1) {
                            // The star count cycles within 3..frames of the chapter; with frames
                            // 5, stepping left from 3 gives 5.
                            GameState.stars = (byte) (--GameState.stars < 3 ? (byte) this.chapters[GameState.frameIndex].frames : GameState.stars);
                            this.startX = centerX(GameState.stars, (short) 120);
                        }
                        break;
                    }
                    case Canvas.FIRE: {
                        if (this.selectedRow == 0) {
                            // On the chapter row, an unlocked chapter moves focus to the star row,
                            // while a locked one opens the payment dialog.
                            if (this.chapters[GameState.frameIndex].flipped) {
                                this.selectedRow++;
                            } else {
                                setState((byte) 1);
                            }
                        } else if (this.selectedRow == 1) {
                            this.selectedRow++;
                        } else if (this.selectedRow == 2 && this.chapters[GameState.frameIndex].frames > 0) {
                            GameState.bestScore = this.chapters[GameState.frameIndex].bestScore;
                            GameState.currentSong.recordId = this.chapters[GameState.frameIndex].recordId;
                            GameState.currentSong.offsetY = this.chapters[GameState.frameIndex].offsetY;
                            GameState.currentSong.speed = this.chapters[GameState.frameIndex].speed;
                            GameState.currentSong.flipped = this.chapters[GameState.frameIndex].flipped;
                            GameState.currentSong.frames = this.chapters[GameState.frameIndex].frames;
                            GameState.currentSong.hp = this.chapters[GameState.frameIndex].hp;
                            GameState.currentSong.damage = this.chapters[GameState.frameIndex].damage;
                            GameState.currentSong.score = this.chapters[GameState.frameIndex].score;
                            GameState.currentSong.bestScore = this.chapters[GameState.frameIndex].bestScore;
                            GameState.currentSong.loopCount = this.chapters[GameState.frameIndex].loopCount;
                            GameState.loopCount = this.chapters[GameState.frameIndex].loopCount;
                            GameState.score = 0;
                            GameState.coolCount = 0;
                            GameState.goodCount = 0;
                            GameState.comboHits = 0;
                            GameState.missCount = 0;
                            GameState.passed = false;
                            this.canvas.showScreen(this.canvas.gameScreen);
                        }
                        break;
                    }
                    case Canvas.RIGHT: {
                        if (this.selectedRow == 0) {
                            // Stepping right past chapterCount-1 wraps back to 1.
                            GameState.frameIndex = (byte) (++GameState.frameIndex >= GameState.chapterCount ? (byte) 1 : GameState.frameIndex);
                            resetChapter();
                        } else if (this.selectedRow == 1) {
                            // Stepping right past the chapter's frames wraps back to 3.
                            GameState.stars = (byte) (++GameState.stars > this.chapters[GameState.frameIndex].frames ? (byte) 3 : GameState.stars);
                            this.startX = centerX(GameState.stars, (short) 120);
                        }
                        break;
                    }
                    case Canvas.UP: {
                        // Up wraps row 0 to row 2, then skips rows 2 and 1 for a locked chapter;
                        // locked, 0 goes to 2, then 1, then back to 0.
                        this.selectedRow = --this.selectedRow >= 0 ? this.selectedRow : 2;
                        if (this.selectedRow == 2 && !this.chapters[GameState.frameIndex].flipped) {
                            this.selectedRow--;
                        }
                        if (this.selectedRow == 1 && !this.chapters[GameState.frameIndex].flipped) {
                            this.selectedRow--;
                        }
                        break;
                    }
                    case Canvas.DOWN: {
                        // Down wraps row 2 to 0; for a locked chapter 0 goes to 1, is bumped to 2,
                        // and is then sent back to 0, so focus stays on the chapter row.
                        this.selectedRow = ++this.selectedRow <= 2 ? this.selectedRow : 0;
                        if (this.selectedRow == 1 && !this.chapters[GameState.frameIndex].flipped) {
                            this.selectedRow++;
                        }
                        if (this.selectedRow == 2 && !this.chapters[GameState.frameIndex].flipped) {
                            this.selectedRow = 0;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                int action = gameAction(key);
                switch (action) {
                    case -7: {
                        // The dialog can only be dismissed once its curtain has finished opening.
                        if (this.dialog.finished) {
                            setState((byte) 0);
                        }
                        break;
                    }
                    case -6: {
                        // Sending is queued only while the curtain has finished and the chapter is
                        // still locked; update does the actual work.
                        if (this.dialog.finished && !this.chapters[GameState.frameIndex].flipped) {
                            this.pendingSend = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                // In the outcome mode any key returns to browsing.
                setState((byte) 0);
                break;
            }
        }
    }

    /**
     * Tears down the current mode, requests a collection, sets up the new mode, and only then
     * switches state, so the teardown still sees the old mode.
     */
    private void setState(byte newState) {
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                // Leaving the dialog drops its text; messageLines is non-null here because
                // entering mode 1 always builds it.
                this.dialog = null;
                int i = 0;
                while (i < this.messageLines.length) {
                    this.messageLines[i] = null;
                    i++;
                }
                this.messageLines = null;
                this.introText = null;
                break;
            }
            case 2: {
                break;
            }
        }
        System.gc();
        switch (newState) {
            case 0: {
                break;
            }
            case 1: {
                // Reloads the stored payment total and parses SMS-Money through decodeString;
                // Integer.parseInt throws NumberFormatException if the decoded text is not a whole
                // number.
                this.purchaseToken = SavedData.readPay();
                String moneyStr = SmsHelper.readAppProperty("SMS-Money", this.canvas);
                String decoded = SmsHelper.decodeString(moneyStr);
                this.moneyAmount = Integer.parseInt(decoded);
                this.pendingSend = false;
                this.smsSent = false;
                this.maxCount = 1;
                this.introText = SmsHelper.readAppProperty("SMS-Intro2", this.canvas);
                String countStr = SmsHelper.readAppProperty("SMS-Count2", this.canvas);
                // SMS-Count2 must parse as an integer for the same reason.
                this.maxCount = Integer.parseInt(countStr);
                if (this.unlockCounts[GameState.frameIndex + 1] < this.maxCount) {
                    // With maxCount 3 and a count of 1 for this chapter, two sends remain.
                    this.remainingCount = this.maxCount - this.unlockCounts[GameState.frameIndex + 1];
                }
                this.messageLines = DrawUtil.splitLines(this.introText, 234);
                // Centres the text lines plus one label row of 18 within a height of 320; three
                // lines give (320 - 72) / 2 = 124.
                this.messageY = (320 - 18 * (this.messageLines.length + 1)) / 2;
                // Two rows more than the text; three lines give 90, so CurtainBar receives 106 and
                // 124 + 45 = 169.
                this.messageHeight = 18 * (2 + this.messageLines.length);
                this.dialog = new CurtainBar(this.messageHeight + 16, this.messageY + this.messageHeight / 2, 9);
                break;
            }
            case 2: {
                break;
            }
        }
        this.state = newState;
    }

    public final void onShow() {
    }

    /**
     * Stops the chapter music started by load or resetChapter.
     */
    public final void onHide() {
        this.canvas.musicPlayer.stop();
    }

    /**
     * Draws GameState's loading view and returns true.
     */
    public final boolean paintMenu(Graphics g) {
        GameState.drawLoading(g);
        return true;
    }

    /**
     * Paints back to front over a black 240x320 fill, so later elements overlay earlier ones.
     */
    private void drawScene(Graphics g) {
        int mi;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        this.featherSprites[0].draw(g, 191, 30, (byte) 1, (byte) 8);
        this.featherSprites[1].draw(g, 27, 166, (byte) 1, (byte) 8);
        this.featherSprites[2].draw(g, 212, 172, (byte) 1, (byte) 8);
        this.snow.paint(g);
        g.drawImage(GameState.topImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
        GameState.drawEqualizer(g, true);
        GameState.drawCorner(g, 2, true);
        this.diskSprite.draw(g, 80, 108);
        g.drawImage(this.smallDiskImage, 35, 135, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(this.smallDiskImage, 205, 135, Graphics.HCENTER | Graphics.VCENTER);
        // A locked chapter gets the close and lock images over the disk.
        if (!this.chapters[GameState.frameIndex].flipped) {
            g.drawImage(this.closeImage, 120, 148, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.lockImage, 160, 188, Graphics.BOTTOM | Graphics.RIGHT);
        }
        g.drawImage(this.yellowBg, 64, 22, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.yellowRightBg, 158, 22, Graphics.TOP | Graphics.LEFT);
        GameState.drawTitle(g, 1);
        this.totalCounter.draw(g, 52, 52, (byte) 1, (byte) 8);
        this.chapterCounter.draw(g, 60, 72, (byte) 1, (byte) 8);
        // Two 53x13 strips from the marks sheet, at source y 0 and 13, label the counters drawn at
        // y 52 and 72.
        DrawUtil.drawImageAligned(g, this.marksImage, 0, 0, 53, 13, 4, 52, (byte) 1, (byte) 8);
        DrawUtil.drawImageAligned(g, this.marksImage, 0, 13, 53, 13, 4, 0x49, (byte) 1, (byte) 8);
        // Only rows 0 and 1 have arrows, matching the two entries of rowYs.
        switch (this.selectedRow) {
            case 0:
            case 1: {
                this.frameCounter++;
                if (this.frameCounter >= 6) {
                    this.frameCounter = 0;
                }
                // frameStep goes 0,0,1,1,2,2, so the left arrow sits at x 40, 37, 34 and the right
                // at 149, 152, 155, and the pair spreads outward and snaps back.
                this.frameStep = this.frameCounter / 2;
                this.arrowRightSprite.draw(g, (0xF0 - (this.arrowX - this.frameStep * 3)) - 51, this.rowYs[this.selectedRow], (byte) 1, (byte) 8);
                this.arrowLeftSprite.draw(g, this.arrowX - this.frameStep * 3, this.rowYs[this.selectedRow], (byte) 1, (byte) 8);
                break;
            }
        }
        g.drawImage(this.itemImage, 120, 275, Graphics.HCENTER | Graphics.BOTTOM);
        // The top strip of the start image marks the start row as focused and playable; otherwise
        // the bottom strip is drawn.
        if (this.selectedRow == 2 && this.chapters[GameState.frameIndex].frames > 0) {
            DrawUtil.drawImageAligned(g, this.startImage, 0, 0, 64, 16, 120, 0x10F, (byte) 2, (byte) 32);
        } else {
            DrawUtil.drawImageAligned(g, this.startImage, 0, 16, 64, 16, 120, 0x10F, (byte) 2, (byte) 32);
        }
        g.setColor(0xFFFFFF);
        GameState.drawSongName(g, 120, 0xC9, (byte) 2, (byte) 8);
        mi = 0;
        // One star is drawn per selected star on a 14px pitch: 12px wide plus a 2px gap.
        while (mi < GameState.stars) {
            DrawUtil.drawImageClipped(g, this.starImage, 0, 0, 12, 13, this.startX + mi * 14, 230);
            mi++;
        }
    }

    /**
     * Width is 12 per star plus 2 between stars, and half of it is taken from 120; five stars are
     * 68 wide and start at 86, three are 40 wide and start at 100.
     */
    private short centerX(byte count, short spacing) {
        short totalWidth = (short) (count * 12 + (count - 1) * 2);
        return (short) (120 - totalWidth / 2);
    }

    /**
     * Called on every chapter change: resets the star count to that chapter's frames, re-centres
     * the stars, updates the best-score counter and switches the music.
     */
    private void resetChapter() {
        GameState.stars = (byte) this.chapters[GameState.frameIndex].frames;
        this.startX = centerX(GameState.stars, (short) 120);
        this.chapterCounter.setValue(this.chapters[GameState.frameIndex].bestScore, false);
        this.canvas.musicPlayer.play(100 + GameState.frameIndex, -1);
    }
}

/*
 * Result screen after a song, run as three phases chosen by setPhase. Phase 0 sets seven rolling
 * counters from GameState, decides pass and new record, and saves the song. Once every counter
 * settles, phase 1 shows a success or fail banner with a random message for 3 seconds. Phase 2
 * shows a grade frame over a shaking board and takes keys only after the shake ends. setPhase
 * first drops what the phase being left used, then loads what the next one needs, so each phase's
 * images live only during that phase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScene extends Screen {
  private Image selectBg = null;
  private Image yellowBar = null;
  private Image yellowRBar = null;
  private Image coolText = null;
  private Image goodText = null;
  private Image comboText = null;
  private Image missText = null;
  private Image titleGray = null;
  private Image abcdSprite = null;
  private Image beyondSprite = null;
  private Image successImage = null;
  private AnimatedSprite successSprite = null;
  private Image failImage = null;
  private AnimatedSprite failSprite = null;
  private byte difficulty = 0;
  /**
   * Index order: cool, good, max combo, miss, score, best score, total score. Indexes 0 to 3 are
   * drawn at x 145 and 4 to 6 at x 92.
   */
  private RollingNumber[] counters = null;
  private byte[] gradeThresholds = null;
  /**
   * Computed in setPhase(1) to centre the banner on the 320-pixel screen.
   */
  private int bannerY = 0;
  private int bannerHeight = 0;
  private String[] messages = null;
  /**
   * Added to every board element; non-zero only while phase 2 shakes.
   */
  private short shakeX = 0;
  private short shakeY = 0;
  private long phaseStartTime = 0L;
  private byte phase = 0;
  private int messageIndex = 0;
  private int spriteFrame = 0;
  private short frameWidth = 0;
  /**
   * Start of phase 2. The grade frame stays hidden and shaking waits until 500 ms have passed.
   */
  private long lastTime = 0L;
  private int tickCount = 0;
  /**
   * Drops by one per shake tick, from 10 down to 0 over eleven ticks.
   */
  private int shakeRange = 10;
  /**
   * Phase 2 keys are ignored while this is true.
   */
  private boolean animating = true;

  public final void load() {
    this.selectBg = MainCanvas.loadImage("/select_bg.png");
    this.yellowBar = MainCanvas.loadImage("/yellow.png");
    this.yellowRBar = MainCanvas.loadImage("/yellow_R.png");
    this.coolText = MainCanvas.loadImage("/cool.png");
    this.goodText = MainCanvas.loadImage("/good.png");
    this.comboText = MainCanvas.loadImage("/combo.png");
    this.missText = MainCanvas.loadImage("/miss.png");
    this.titleGray = MainCanvas.loadImage("/title_gray.png");
    this.counters = new RollingNumber[7];
    this.counters[0] = new RollingNumber(3, 0, false, (byte) 1, 0);
    this.counters[1] = new RollingNumber(3, 0, false, (byte) 1, 0);
    this.counters[2] = new RollingNumber(3, 0, false, (byte) 1, 0);
    this.counters[3] = new RollingNumber(3, 0, false, (byte) 1, 0);
    this.counters[4] = new RollingNumber(6, 0, false, (byte) 1, 0);
    this.counters[5] = new RollingNumber(6, 0, false, (byte) 1, 1);
    this.counters[6] = new RollingNumber(9, 0, false, (byte) 1, 0);
    this.successImage = MainCanvas.loadImage("/success.png");
    this.successSprite = new AnimatedSprite(this.successImage, 6, 1);

    this.failImage = MainCanvas.loadImage("/fail.png");
    this.failSprite = new AnimatedSprite(this.failImage, 4, 1);
    // Grade thresholds in tenths of GameState.noteCount, from best to worst. They are used by
    // setPhase(2).
    this.gradeThresholds = new byte[4];
    this.gradeThresholds[0] = 8;
    this.gradeThresholds[1] = 6;
    this.gradeThresholds[2] = 4;
    this.gradeThresholds[3] = 2;
    this.beyondSprite = MainCanvas.loadImage("/beyong.png");
    // A value of 1 hides corner 3, sends the -7 key to the menu and disables the -6 key.
    this.difficulty = SavedData.readHasTry();
    setPhase((byte) 0);
  }

  public final void unload() {
    this.selectBg = null;
    this.yellowBar = null;
    this.yellowRBar = null;
    this.coolText = null;
    this.goodText = null;
    this.comboText = null;
    this.missText = null;
    this.titleGray = null;

    this.successImage = null;
    this.successSprite = null;
    this.failImage = null;
    this.failSprite = null;

    // Assumes load() has run, because counters must be non-null here.
    for (int i = 0; i < 7; i++) {
      this.counters[i].releaseImage();
      this.counters[i] = null;
    }
    this.counters = null;

    this.successImage = null;
    this.successSprite = null;
    this.failImage = null;
    this.failSprite = null;

    if (this.messages != null) {
      for (int i = 0; i < this.messages.length; i++) {
        this.messages[i] = null;
      }
    }
    this.messages = null;

    this.abcdSprite = null;
    this.gradeThresholds = null;
    this.beyondSprite = null;

    // Runs after every reference is dropped so the images can be reclaimed.
    System.gc();
  }

  public final void paint(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);

    switch (this.phase) {
      case 0:
        drawBoard(graphics);
        break;

      case 1:
        drawBoard(graphics);

        graphics.setColor(0);
        // Black band padded 5 pixels above and below the banner, edged by two 2-pixel lines in the
        // next calls.
        graphics.fillRect(0, this.bannerY - 5, 240, this.bannerHeight + 10);

        graphics.setColor(15368097);
        graphics.fillRect(0, this.bannerY - 5, 240, 2);
        graphics.fillRect(0, this.bannerY + this.bannerHeight + 5 - 1, 240, 2);

        // GameState.passed is decided in setPhase(0) and selects the success or fail art and
        // message set.
        if (GameState.passed) {
          this.successSprite.draw(graphics, 120, this.bannerY, (byte) 2, (byte) 8);

          graphics.setColor(16756766);
          // The message sits on the banner's lower edge.
          graphics.drawString(this.messages[this.messageIndex], 120, this.bannerY + this.bannerHeight, Graphics.HCENTER | Graphics.BOTTOM);
        }
        else {
          this.failSprite.draw(graphics, 120, this.bannerY, (byte) 2, (byte) 8);

          graphics.setColor(5726184);
          graphics.drawString(this.messages[this.messageIndex], 120, this.bannerY + this.bannerHeight, Graphics.HCENTER | Graphics.BOTTOM);
        }
        break;

      case 2:
        drawBoard(graphics);
        // Same 500 ms wait that update uses before shaking.
        if (System.currentTimeMillis() - this.lastTime > 500L) {
          // Selects one of five equal-width frames, frame spriteFrame, from the strip.
          DrawUtil.drawImageAligned(graphics, this.abcdSprite, this.frameWidth * this.spriteFrame, 0, this.frameWidth, this.abcdSprite.getHeight(), this.shakeX + 170, this.shakeY + 90, (byte) 1, (byte) 8);

          if (GameState.newRecord)
            graphics.drawImage(this.beyondSprite, this.shakeX + 200, this.shakeY + 175, Graphics.HCENTER | Graphics.TOP);
        }
        break;
    }
  }

  public final void update() {
    switch (this.phase) {
      case 0:
        for (int i = 0; i < 7; i++) {
          this.counters[i].update();
        }
        // Phase 1 starts only when all seven counters have settled.
        if (this.counters[0].isSettled() && this.counters[1].isSettled() && this.counters[2].isSettled() && this.counters[3].isSettled() && this.counters[4].isSettled() && this.counters[5].isSettled() && this.counters[6].isSettled())
        {
          setPhase((byte) 1);
        }
        break;

      case 1:
        if (System.currentTimeMillis() - this.phaseStartTime > 3000L) {
          setPhase((byte) 2);
        }
        break;

      case 2:
        // shake the board with a shrinking random offset
        if (System.currentTimeMillis() - this.lastTime > 500L &&
                this.animating) {
          // Ticks 1 to 11 pass ranges 10 down to 0. After tick 11, tickCount exceeds 10, so the
          // offsets are zeroed and shaking stops.
          this.shakeX = (short) DrawUtil.randomBelowOrZero(this.shakeRange);
          this.shakeY = (short) DrawUtil.randomBelowOrZero(this.shakeRange);
          this.shakeRange--;
          this.tickCount++;

          if (this.tickCount > 10) {
            this.shakeX = 0;
            this.shakeY = 0;
            this.tickCount = 0;
            this.animating = false;
          }
        }
        break;
    }
  }

  public final void keyPressed(int keyCode) {
    switch (this.phase) {
      case 0:
      case 1:
        break;
      case 2:
        // Both keys act only after shaking ends. With difficulty 1, -7 shows the menu and -6 does
        // nothing. Otherwise -7 sets GameState.state to 2 and shows the chapter screen, and -6
        // shows the game screen.
        switch (this.canvas.getGameAction(keyCode)) {
          case -7:
            if (!this.animating) {
              if (this.difficulty == 1) {
                this.canvas.showScreen(this.canvas.menuScreen);
              }
              else {
                GameState.state = 2;

                this.canvas.showScreen(this.canvas.chapterScreen);
              }
            }
            break;
          case -6:
            if (!this.animating && this.difficulty != 1) {
              this.canvas.showScreen(this.canvas.gameScreen);
            }
            break;
        }
        break;
    }
  }

  public final void onShow() {
    // release also clears the recorded track, so a later resume does not replay it.
    this.canvas.musicPlayer.release();
  }

  public final void onHide() {
    this.canvas.musicPlayer.release();
  }

  private void setPhase(byte newPhase) {
    // 释放当前阶段资源
    switch (this.phase) {
      case 1: // 胜利/失败阶段
        this.successImage = null;
        this.successSprite = null;
        this.failImage = null;
        this.failSprite = null;

        // Relies on messages having been filled when phase 1 was entered.
        for (int i = 0; i < this.messages.length; i++) {
          this.messages[i] = null;
        }
        this.messages = null;
        break;

      case 2: // 动画阶段
        this.abcdSprite = null;
        break;
    }

    System.gc();

    // 初始化新阶段
    switch (newPhase) {
      case 0: // 初始阶段 - 数字滚动动画
        this.counters[0].setValue(GameState.coolCount, true);
        this.counters[1].setValue(GameState.goodCount, true);
        this.counters[2].setValue(GameState.maxCombo, true);
        this.counters[3].setValue(GameState.missCount, true);
        this.counters[4].setValue(GameState.score, true);

        // Success needs goodCount + coolCount to be at least 60% of noteCount, using integer
        // division. Example: noteCount 200 needs 120.
        if (GameState.goodCount + GameState.coolCount >= GameState.noteCount * 6 / 10) {
          // This class only sets passed and newRecord to true and never back to false.
          GameState.passed = true;
          // Raises frames from 3 to 4, or from 4 or 5 to 5, only when frameIndex is non-zero and
          // stars equals the current frames.
          if (GameState.frameIndex != 0 && GameState.stars == GameState.currentSong.frames) {
            switch (GameState.stars) {
              case 3:
                GameState.currentSong.frames = 4;
                break;
              case 4:
              case 5:
                GameState.currentSong.frames = 5;
                break;
            }
          }
        }

        // A new best result. Example: bestScore 500 and score 650 add 150 to totalScore, then
        // bestScore becomes 650.
        if (GameState.score > GameState.bestScore) {
          GameState.newRecord = true;
          GameState.currentSong.bestScore = GameState.score;
          // Must run before bestScore is overwritten, since the difference uses the old best.
          GameState.totalScore += GameState.score - GameState.bestScore;
          GameState.bestScore = GameState.currentSong.bestScore;
        }

        // Saving happens only on a pass or a new record.
        if (GameState.passed || GameState.newRecord) {
          SavedData.saveSongInfo(GameState.currentSong);
        }

        // Set after the record check, so these counters show the updated best and total.
        this.counters[5].setValue(GameState.bestScore, true);
        this.counters[6].setValue(GameState.totalScore, true);
        break;

      case 1: // 胜利/失败阶段
        if (GameState.passed) {
          // Example: art 60 pixels high gives height 96 and y (320 - 96) / 2 = 112.
          this.bannerHeight = this.successImage.getHeight() + 36;
          this.bannerY = (320 - this.bannerHeight) / 2;
          this.messages = new String[] {
              "哇，你很优秀！",
              "你就是最棒的！",
              "表现真是精彩哦！",
              "表现无可挑剔！",
              "传说中的上帝之手！"
          };
        } else {
          this.bannerHeight = this.failImage.getHeight() + 36;
          this.bannerY = (320 - this.bannerHeight) / 2;
          this.messages = new String[] {
              "不要气馁，重新挑战吧！",
              "只差一点，努力！",
              "再试一次，会成功的！",
              "已经很好了， 加油！",
              "失败不可怕，从头再来！"
          };
        }
        this.messageIndex = DrawUtil.randomBelow(this.messages.length);
        this.phaseStartTime = System.currentTimeMillis();
        break;

      case 2: // 动画阶段 - ABCD
        this.abcdSprite = MainCanvas.loadImage("/abcd.png");
        // The strip holds five frames; a width of 200 gives 40 pixels each.
        this.frameWidth = (short) (this.abcdSprite.getWidth() / 5);

        if (GameState.health > 0) {
          this.spriteFrame = 0;
          // Counts the thresholds that exceed maxCombo. Example: noteCount 100 with maxCombo 70
          // gives 80 > 70, then 60 is not greater, so frame 1. maxCombo of 80 or more gives frame
          // 0. Frame 4 is reached when every threshold exceeds maxCombo, or when health is 0
          // or less.
          for (int i = 0; i < 4 && GameState.noteCount * this.gradeThresholds[i] / 10 > GameState.maxCombo; i++) {
            this.spriteFrame++;
          }
        } else {
          this.spriteFrame = 4;
        }

        // Resets the shake state, so each entry into phase 2 shakes again from range 10.
        this.lastTime = System.currentTimeMillis();
        this.tickCount = 0;
        this.shakeRange = 10;
        this.animating = true;
        break;
    }

    // Assigned last, so the release switch above sees the phase being left.
    this.phase = newPhase;
  }

  public final boolean paintMenu(Graphics graphics) {
    GameState.drawLoading(graphics);
    return true;
  }

  private void drawBoard(Graphics graphics) {
    // Every element is shifted by shakeX and shakeY so the whole board shakes together.
    graphics.drawImage(this.selectBg, this.shakeX + 120, this.shakeY + 160, Graphics.HCENTER | Graphics.VCENTER);

    graphics.drawImage(GameState.topImage, this.shakeX + 120, this.shakeY, Graphics.HCENTER | Graphics.TOP);

    GameState.drawEqualizer(graphics, true);
    GameState.drawCorner(graphics, 1, false);

    if (this.difficulty != 1)
      GameState.drawCorner(graphics, 3, true);

    graphics.drawImage(this.yellowBar, this.shakeX + 64, this.shakeY + 22, Graphics.TOP | Graphics.LEFT);

    // x = 240 - 64 - 18 = 158.
    graphics.drawImage(this.yellowRBar, this.shakeX + 240 - 64 - 18, this.shakeY + 22, Graphics.TOP | Graphics.LEFT);

    GameState.drawTitleAt(graphics, 2, this.shakeX, this.shakeY);

    DrawUtil.drawImageClipped(graphics, this.titleGray, 0, 0, this.titleGray.getWidth(), 19, this.shakeX + 14, this.shakeY + 56);

    // Only the lower half of the cool, good and miss images is used. Combo uses the third of three
    // columns, with source x (w/3) << 1.
    DrawUtil.drawImageClipped(graphics, this.coolText, 0, this.coolText.getHeight() / 2, this.coolText.getWidth(), this.coolText.getHeight() / 2, this.shakeX + 14 - 6, this.shakeY + 56 + 21);

    DrawUtil.drawImageClipped(graphics, this.goodText, 0, this.goodText.getHeight() / 2, this.goodText.getWidth(), this.goodText.getHeight() / 2, this.shakeX + 14 - 7, this.shakeY + 56 + 42);

    DrawUtil.drawImageClipped(graphics, this.comboText, this.comboText.getWidth() / 3 << 1, 0, this.comboText.getWidth() / 3, this.comboText.getHeight(), this.shakeX + 14 - 4, this.shakeY + 56 + 63);

    DrawUtil.drawImageClipped(graphics, this.missText, 0, this.missText.getHeight() / 2, this.missText.getWidth(), this.missText.getHeight() / 2, this.shakeX + 14 - 8, this.shakeY + 56 + 84);

    DrawUtil.drawImageClipped(graphics, this.titleGray, 0, 19, this.titleGray.getWidth(), 19, this.shakeX + 14, this.shakeY + 56 + 105);

    DrawUtil.drawImageClipped(graphics, this.titleGray, 0, 38, this.titleGray.getWidth(), 19, this.shakeX + 14, this.shakeY + 56 + 126);

    DrawUtil.drawImageClipped(graphics, this.titleGray, 0, 57, this.titleGray.getWidth(), 19, this.shakeX + 14, this.shakeY + 56 + 147);

    graphics.setColor(16777215);

    GameState.drawSongName(graphics, this.shakeX + 92, this.shakeY + 54, (byte) 1, (byte) 8);

    for (int i = 0; i < 7; i++) {
      if (i >= 4) {
        // Row y is 56 + 21 * (i + 1) + 4, so i = 4 gives 165, four pixels below its label row at
        // 161.
        this.counters[i].draw(graphics, this.shakeX + 92, this.shakeY + 56 + 21 * (i + 1) + 4, (byte) 1, (byte) 8);
      }
      else {
        this.counters[i].draw(graphics, this.shakeX + 145, this.shakeY + 56 + 21 * (i + 1) + 4, (byte) 4, (byte) 8);
      }
    }
  }
}

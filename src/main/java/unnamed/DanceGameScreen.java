/*
 * Runs one level of a three-lane rhythm game, from help or tutorial through countdown and play to
 * a results hand-off, with an optional paid SMS step after a failed level. The screen is a state
 * machine: state 0 shows help, 1 is play, 2 asks whether to send SMS, 3 counts down, 4 shows the
 * SMS result and 5 shows a tutorial, and setState tears down the old state before building the new
 * one. During play, update reads one beat per time slot from the beat reader, moves notes from a
 * fixed pool into the falling list, and judges them against laneHit flags set by keyPressed.
 * drawScene clears those flags after drawing them, so a press only counts if update runs before
 * the next paint.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class DanceGameScreen extends Screen {
  private Image backgroundImage = null;
  private Image railImage = null;
  private Image[] signImages = null;
  private Image scoreBoardImage = null;
  private Image[] keyImages = null;
  private Image bloodImage = null;
  private Image writeLineImage = null;
  private Image textBoxImage = null;
  private Image bubbleArrowImage = null;
  private Image blueBackgroundImage = null;
  private Image characterImage = null;
  private SpriteSheetLoader characterSprite = null;
  private Image lightPointImage = null;
  private AnimatedSprite[] pointEffects = null;
  private Image[] lightImages = null;
  private AnimatedSprite[] lightEffects = null;
  private Image starImage = null;
  private SpinSprite starBurst = null;
  private RollingNumber scoreDisplay = null;
  private Image coolImage = null;
  private AnimatedSprite coolEffect = null;
  private Image goodImage = null;
  private AnimatedSprite goodEffect = null;
  private Image comboImage = null;
  private AnimatedSprite comboEffect = null;
  private Image missImage = null;
  private AnimatedSprite missEffect = null;
  private Image badImage = null;
  private AnimatedSprite badEffect = null;
  private Image countImage = null;
  private AnimatedSprite countEffect = null;
  /**
   * Read from SavedData.readHasTry. A value of 1 starts the level in the tutorial instead of the
   * countdown, keeps health from changing, and makes the left soft key return to the menu.
   */
  private byte gameMode = 0;
  /**
   * Byte 0 counts the SMS messages sent so far. It is raised and written back after each
   * successful send, so progress survives a failure partway through.
   */
  private byte[] saveData = null;
  /**
   * The lane arrays are static but are filled by load and nulled by unload, so every instance
   * shares them. Columns are 20, 50 and 80 for lanes 0 to 2.
   */
  private static short[] laneX = null;
  private static short[] laneY = null;
  /**
   * How far above the lane's target row the key-press light is drawn.
   */
  private static short[] laneOffsetY = null;
  /**
   * Fall distance per lane. laneY minus this is 46 in every lane, so each note starts at or a
   * little above y 46.
   */
  private static short[] noteDistances = null;
  private static short[] laneHitOffsets = null;
  /**
   * Notes move between these two vectors and are never created during play. When all 30 are
   * falling, a beat that calls for a note spawns nothing.
   */
  private Vector fallingNotes = null;
  private Vector notePool = null;
  private short noteStartY = 0;
  /**
   * Stops beat reading. Set when the beat reader returns a negative value or when health drops
   * below zero.
   */
  private boolean levelEnded = false;
  /**
   * Set once the last note is gone. From then on notes no longer move or get judged, and the
   * screen waits for the music to stop.
   */
  private boolean finishing = false;
  private boolean failed = false;
  /**
   * Loaded from SavedData.readNoEnemy each time play starts. While true, adjustHealth ignores all
   * changes.
   */
  private boolean paused = false;
  private BinResourceReader beatSequencer = null;
  private short comboCount = 0;
  /**
   * Counts update frames within one beat slot and resets to 0 after each read.
   */
  private short beatTimer = 0;
  /**
   * One press flag per lane. keyPressed sets it, update judges it, and drawScene shows it as a
   * pressed key and then clears it.
   */
  private boolean[] laneHit = null;
  private short healthValue = 100;
  /**
   * Blood image height times 10, which is the pixels per health point scaled by 1000. For a
   * 133-pixel bar this is 1330.
   */
  private short healthScale = 0;
  /**
   * Pixels hidden from the top of the blood bar: 0 at full health and 133 at zero health.
   */
  private short healthOffsetY = 0;
  /**
   * Current y of the scrolling line drawn in each lane. Starting at 330 makes the first drawScene
   * restart it at once.
   */
  private short[] laneFlashY = null;
  private Image[] numberImages = null;
  /**
   * Starts at 1 so that the first setState call from load has nothing to tear down.
   */
  private byte state = 1;
  /**
   * Curtain animation behind the help and SMS texts. Their text is drawn only after it reports
   * finished.
   */
  private CurtainBar messageBox = null;
  private String[] helpLines = null;
  private int helpTextY = 0;
  private int helpLineHeight = 0;
  private long finishTime = 0L;
  private String helpText = null;
  private java.util.Vector beatTicks = null;
  private java.util.Vector scratchList = null;
  private String[] tutorialLines = null;
  private String[] tutorialWrapped = null;
  private short[] tutorialOffsets = null;
  /**
   * After every tenth combo hit, one of three bands of the character image is shown for two
   * seconds from effectStartTime.
   */
  private boolean showingEffect = false;
  private int effectFrame = 0;
  private long effectStartTime = 0L;
  private short keyFrameX = 0;
  private short starsX = 0;
  private boolean pendingPause = false;
  private int lastKeyResult = 0;
  private int tutorialPage = 0;
  /**
   * Set by any lane key press and cleared when a COOL or GOOD uses the press. If it is still set
   * after the judging pass, the press scores BAD.
   */
  private boolean noteHitPending = false;
  /**
   * 12 means the combo number is hidden. registerHit sets it to 0, and drawScene counts it back
   * up.
   */
  private int comboFrames = 0;
  /**
   * Scratch reference shared by update and drawScene while they walk the note lists.
   */
  private ShortFields currentNote = null;
  private byte currentBeat = 0;
  private short noteSteps = 0;
  /**
   * Number of successful sends needed before the no-enemy record is written. Read from the
   * SMS-Count1 property when state 2 starts.
   */
  private int requiredSmsCount = 1;
  private boolean smsRequested = false;
  /**
   * Sends still to attempt. It is only recomputed when the saved count is below requiredSmsCount.
   */
  private int remainingSms = 0;
  private boolean smsPending = false;
  private boolean smsSent = false;
  /**
   * Time the countdown last held on a digit, used for its 800 ms pause.
   */
  private long countdownStart = 0L;

  // 游戏载入
  public final void load() {
    this.gameMode = SavedData.readHasTry();

    this.saveData = SavedData.readSms();

    // 创建背景图片
    int bgChoice = DrawUtil.randomRange(0, 3);
    // All three cases load the same background image.
    switch (bgChoice) {
      case 0:
        this.backgroundImage = MainCanvas.loadImage("/bg_dance.png");
        break;
      case 1:
        this.backgroundImage = MainCanvas.loadImage("/bg_dance.png");
        break;
      case 2:
        this.backgroundImage = MainCanvas.loadImage("/bg_dance.png");
        break;
      default:
        break;
    }

    this.railImage = MainCanvas.loadImage("/rail_bg.png");

    // 创建lane的位置
    this.laneX = new short[3];
    this.laneX[0] = 20;
    this.laneX[1] = 50;
    this.laneX[2] = 80;

    // 创建音符图片
    this.signImages = new Image[3];
    this.signImages[0] = MainCanvas.loadImage("/sign_left.png");
    this.signImages[1] = MainCanvas.loadImage("/sign_mid.png");
    this.signImages[2] = MainCanvas.loadImage("/sign_right.png");

    // 计分板
    this.scoreBoardImage = MainCanvas.loadImage("/score.png");
    this.scoreDisplay = new RollingNumber(6, 0, true, (byte) 0, 0);

    // 创建键盘图片
    this.keyImages = new Image[3];
    // A key code outside the digit, pound and star ranges leaves that lane's key image null.
    for (int i = 0; i < 3; i++) {
      // keyCodes hold MIDP key codes: 48 to 57 are the digit keys, 35 is the pound key and 42 is
      // the star key.
      if (GameState.keyCodes[i] >= 48 && GameState.keyCodes[i] <= 57) {
        this.keyImages[i] = MainCanvas.loadImage("/key" + (GameState.keyCodes[i] - 48) + ".png");
      } else if (GameState.keyCodes[i] == 35) {
        this.keyImages[i] = MainCanvas.loadImage("/keyo.png");
      } else if (GameState.keyCodes[i] == 42) {
        this.keyImages[i] = MainCanvas.loadImage("/keyx.png");
      }
    }

    this.lightImages = new Image[3];
    this.lightImages[0] = MainCanvas.loadImage("/light_b.png");
    this.lightImages[1] = MainCanvas.loadImage("/light_y.png");
    this.lightImages[2] = MainCanvas.loadImage("/light_r.png");

    this.lightEffects = new AnimatedSprite[3];
    for (int i = 0; i < 3; i++) {
      // Light and point effects are built already finished, so nothing plays until a press or hit
      // calls reset on the lane's effect.
      this.lightEffects[i] = new AnimatedSprite(this.lightImages[i], 3, 1);
      this.lightEffects[i].stopped = false;
      this.lightEffects[i].loop = false;
      this.lightEffects[i].finished = true;
    }

    this.lightPointImage = MainCanvas.loadImage("/light_point.png");

    this.pointEffects = new AnimatedSprite[3];
    for (int i = 0; i < 3; i++) {
      this.pointEffects[i] = new AnimatedSprite(this.lightPointImage, 4, 1);
      this.pointEffects[i].stopped = false;
      this.pointEffects[i].loop = false;
      this.pointEffects[i].finished = true;
    }

    // 星星
    this.starImage = MainCanvas.loadImage("/star.png");
    this.starBurst = new SpinSprite(0);
    this.starBurst.setFrames(this.starImage, 2);
    this.starBurst.setLooping(true);
    this.starBurst.magnification = 1;

    // 判定效果
    this.coolImage = MainCanvas.loadImage("/cool.png");
    // Judgement labels share two spots: COOL and GOOD at y 134, and combo, MISS and BAD at y 82.
    // Each result marks the competing labels finished so that only the newest one plays.
    this.coolEffect = new AnimatedSprite(this.coolImage, 1, 2);
    this.coolEffect.loop = false;
    this.coolEffect.stopped = false;
    this.coolEffect.finished = true;
    this.coolEffect.frameDelay = 2;

    this.goodImage = MainCanvas.loadImage("/good.png");
    this.goodEffect = new AnimatedSprite(this.goodImage, 1, 2);
    this.goodEffect.loop = false;
    this.goodEffect.stopped = false;
    this.goodEffect.finished = true;
    this.goodEffect.frameDelay = 2;

    this.comboImage = MainCanvas.loadImage("/combo.png");
    this.comboEffect = new AnimatedSprite(this.comboImage, 3, 1);
    this.comboEffect.loop = false;
    this.comboEffect.stopped = false;
    this.comboEffect.finished = true;
    this.comboEffect.frameDelay = 4;

    this.missImage = MainCanvas.loadImage("/miss.png");
    this.missEffect = new AnimatedSprite(this.missImage, 1, 2);
    this.missEffect.loop = false;
    this.missEffect.stopped = false;
    this.missEffect.finished = true;
    this.missEffect.frameDelay = 2;

    this.badImage = MainCanvas.loadImage("/bad.png");
    this.badEffect = new AnimatedSprite(this.badImage, 1, 2);
    this.badEffect.loop = false;
    this.badEffect.stopped = false;
    this.badEffect.finished = true;
    this.badEffect.frameDelay = 2;

    this.numberImages = new Image[2];
    this.numberImages[0] = MainCanvas.loadImage("/num_little.png");
    this.numberImages[1] = MainCanvas.loadImage("/num_large.png");

    // 各轨道按键状态
    this.laneHit = new boolean[3];

    // 星星居中显示的起始X坐标
    this.starsX = (short) (120 - (short) (GameState.stars * 12 + 2 * (GameState.stars - 1)) / 2);

    // 血量
    GameState.health = 100;
    // 分数
    GameState.score = 0;
    // COOL
    GameState.coolCount = 0;
    // GOOD
    GameState.goodCount = 0;
    // 连击计数
    GameState.comboHits = 0;
    // 最大连击数
    GameState.maxCombo = 0;
    // MISS
    GameState.missCount = 0;
    // BAD
    GameState.badCount = 0;
    // All level results in GameState start from zero, so the results screen sees only this level's
    // play.
    GameState.passed = false;
    GameState.newRecord = false;

    // lane被点到
    clearLaneHits();

    // Target rows where notes are judged. The middle lane is 2 pixels higher than the outer lanes.
    this.laneY = new short[3];
    this.laneY[0] = 250;
    this.laneY[1] = 248;
    this.laneY[2] = 250;

    this.laneOffsetY = new short[3];
    this.laneOffsetY[0] = 6;
    this.laneOffsetY[1] = 12;
    this.laneOffsetY[2] = 6;

    // 音符下落的总距离，除以速度得到步数
    this.noteDistances = new short[3];
    this.noteDistances[0] = 204;
    this.noteDistances[1] = 202;
    this.noteDistances[2] = 204;

    this.laneHitOffsets = new short[3];
    this.laneHitOffsets[0] = 4;
    this.laneHitOffsets[1] = 9;
    this.laneHitOffsets[2] = 4;

    // 音符
    this.fallingNotes = new Vector(30);
    this.notePool = new Vector(30);
    for (int i = 0; i < 30; i++) {
      this.notePool.addElement(new ShortFields());
    }

    // 读取节拍信息
    this.beatSequencer = new BinResourceReader();
    this.beatSequencer.load(GameState.frameIndex, GameState.stars - 3);

    // 游戏状态
    // 本关是否结束
    this.levelEnded = false;
    // 本关是否全部音符都完成
    this.finishing = false;
    // 本关是否失败
    this.failed = false;

    // 音符下落位置
    this.noteStartY = 0;

    // 按键未命中音符标记
    this.noteHitPending = false;

    GameState.noteCount = this.beatSequencer.noteCount;

    // 连击
    this.comboCount = 0;

    // 血条
    this.bloodImage = MainCanvas.loadImage("/blood.png");
    this.healthValue = 100;
    this.healthScale = (short) (bloodImage.getHeight() * 1000 / 100);
    this.healthOffsetY = 0;

    this.writeLineImage = MainCanvas.loadImage("/write_line.png");
    // 330 is below the 320-pixel screen, so the first drawScene moves each line to 335 and
    // restarts it from its random start height.
    this.laneFlashY = new short[3];
    for (int i = 0; i < 3; i++) {
      this.laneFlashY[i] = 330;
    }

    // 加载结果未使用
    MainCanvas.loadImage("/block.png");

    this.beatTicks = new java.util.Vector(90);
    for (byte tick = 0; tick < 90; ++tick) {
      this.beatTicks.addElement(new Byte(tick));
    }

    this.scratchList = new java.util.Vector();

    this.bubbleArrowImage = MainCanvas.loadImage("/bubble_arrow.png");
    this.blueBackgroundImage = MainCanvas.loadImage("/5_bg.png");
    this.characterImage = MainCanvas.loadImage("/char.png");
    this.characterSprite = new SpriteSheetLoader("/nvhai.sprite", "/nvhai.png");

    // Clears any results switch requested while a previous level was shown.
    this.pendingPause = false;

    // 设定游戏状态：0 帮助，5 教学，3 倒数
    if (GameState.frameIndex == 0) {
      // Frame index 0 gets the help text first. Otherwise the tutorial or the countdown comes
      // before play.
      setState((byte) 0);
    } else if (this.gameMode == 1) {
      setState((byte) 5);
    } else {
      setState((byte) 3);
    }

  }

  // 游戏卸载
  public final void unload() {
    // Expects load to have run: the image, effect and note arrays are dereferenced without null
    // checks. Only characterSprite and helpLines are checked.
    this.saveData = null;

    // 背景图片
    this.backgroundImage = null;
    this.railImage = null;

    // lane的位置
    laneX = null;

    // 音符图片
    for (int i = 0; i < this.signImages.length; i++) {
      this.signImages[i] = null;
    }
    this.signImages = null;

    // 计分板
    this.scoreBoardImage = null;
    this.scoreDisplay.releaseImage();
    this.scoreDisplay = null;

    // 键盘图片
    for (int i = 0; i < 3; i++) {
      this.keyImages[i] = null;
    }
    this.keyImages = null;

    // 各轨道按键状态
    this.laneHit = null;

    for (int i = 0; i < 3; i++) {
      this.lightImages[i] = null;
      this.lightEffects[i] = null;
    }
    this.lightImages = null;
    this.lightEffects = null;
    this.lightPointImage = null;
    for (int i = 0; i < 3; i++) {
      this.pointEffects[i] = null;
    }
    this.pointEffects = null;

    this.bloodImage = null;

    this.starImage = null;
    this.starBurst = null;

    this.coolImage = null;
    this.coolEffect = null;
    this.goodImage = null;
    this.goodEffect = null;
    this.comboImage = null;
    this.comboEffect = null;

    this.missImage = null;
    this.missEffect = null;
    this.badImage = null;
    this.badEffect = null;

    for (int i = 0; i < 2; i++) {
      this.numberImages[i] = null;
    }
    this.numberImages = null;

    // Every note instance is dropped from both lists, so the next load builds a new pool.
    this.fallingNotes.removeAllElements();
    this.notePool.removeAllElements();

    this.messageBox = null;

    if (this.helpLines != null) {
      for (int i = 0; i < this.helpLines.length; i++) {
        this.helpLines[i] = null;
      }
      this.helpLines = null;
    }

    this.helpText = null;

    this.laneY = null;
    this.laneOffsetY = null;
    this.noteDistances = null;
    this.laneHitOffsets = null;

    this.countImage = null;
    this.countEffect = null;

    this.writeLineImage = null;
    this.laneFlashY = null;

    this.beatTicks.removeAllElements();
    this.beatTicks = null;
    this.scratchList.removeAllElements();
    this.scratchList = null;

    this.beatSequencer = null;

    this.blueBackgroundImage = null;
    this.tutorialOffsets = null;
    this.bubbleArrowImage = null;
    this.textBoxImage = null;

    DrawUtil.clearStrings(this.tutorialWrapped);
    DrawUtil.clearStrings(this.tutorialLines);

    this.characterImage = null;
    if (this.characterSprite != null) {
      this.characterSprite.image = null;
      this.characterSprite.rects = null;
      for (int i = 0; i < this.characterSprite.sprites.length; i++) {
        this.characterSprite.sprites[i] = null;
      }
      this.characterSprite.sprites = null;

      for (int i = 0; i < this.characterSprite.actions.length; i++) {
        this.characterSprite.actions[i] = null;
      }
      this.characterSprite.actions = null;
    }
    this.characterSprite = null;

    // Asks for a collection after all of the level's images and arrays have been released.
    System.gc();
  }

  // 游戏绘图
  public final void paint(Graphics graphics) {
    // Clears the whole 240 by 320 screen before each state draws on top.
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, 240, 320);

    switch (this.state) {
      // Help text starts at helpTextY with 18-pixel rows: the title, then each wrapped line, then
      // the prompt right-aligned at x 213.
      case 0: { // 帮助
        drawScene(graphics);
        this.messageBox.paint(graphics);
        if (this.messageBox.finished) {
          graphics.setColor(0xffffff); // 文字颜色
          graphics.setFont(MainCanvas.smallFont);

          graphics.drawString("游戏教学：", 18, this.helpTextY, Graphics.TOP | Graphics.LEFT);

          for (int i = 0; i < this.helpLines.length; i++) {
            graphics.drawString(this.helpLines[i], 18, this.helpTextY + 18 * (i + 1),
                Graphics.TOP | Graphics.LEFT);
          }

          graphics.drawString("按任意键继续游戏", 213, this.helpTextY + 18 * (this.helpLines.length + 1),
              Graphics.TOP | Graphics.RIGHT);
        }

        return;
      }
      case 1: { // 游戏中
        drawScene(graphics);
        return;
      }
      // The SMS offer is drawn from x 3. The send and cancel labels sit one blank row below the
      // text, at the two screen edges.
      case 2: { // 短信确认
        drawScene(graphics);
        this.messageBox.paint(graphics);
        if (this.messageBox.finished) {
          graphics.setColor(0xffffff); // 文字颜色

          for (int i = 0; i < this.helpLines.length; i++) {
            graphics.drawString(this.helpLines[i], 3, this.helpTextY + i * 18, Graphics.TOP | Graphics.LEFT);
          }

          graphics.drawString("发送", 18, this.helpTextY + 18 * (this.helpLines.length + 1),
              Graphics.TOP | Graphics.LEFT);
          graphics.drawString("取消", 222, this.helpTextY + 18 * (this.helpLines.length + 1),
              Graphics.TOP | Graphics.RIGHT);
        }

        return;
      }
      case 3: { // 倒数
        drawScene(graphics);
        // Draws the current 3, 2, 1 frame centred on the screen over the frozen scene.
        this.countEffect.draw(graphics, 120, 160, (byte) 2, (byte) 16);
        return;
      }
      case 4: { // 短信发送结果
        drawScene(graphics);
        graphics.setColor(0x000000);
        // Black box behind the result text so that it reads over the scene.
        graphics.fillRect(82, 139, 76, 22);
        graphics.setColor(0xffffff); // 文字颜色
        if (this.smsSent) {
          graphics.drawString("发送成功", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
          return;
        }
        graphics.drawString("发送失败", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
        return;
      }
      case 5: { // 教学
        drawScene(graphics);
        // The tutorial draws a fixed mock-up: the third combo label frame, the number 102, a
        // middle-lane note, a left-lane note, and the last point-effect frame at lane 0's target
        // row.
        DrawUtil.drawImageAligned(graphics, this.comboImage,
            (this.comboImage.getWidth() / 3) * (2), 0, this.comboImage.getWidth() / 3, this.comboImage.getHeight(), 50, 82,
            (byte) 2, (byte) 8);
        DrawUtil.drawNumber(Integer.toString(102), 50, 119, 1, 4, 2, this.numberImages[1], graphics);
        graphics.drawImage(this.signImages[1], 50, 160, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.signImages[0], 20, 212, Graphics.HCENTER | Graphics.VCENTER);
        DrawUtil.drawImageAligned(graphics, this.lightPointImage, (this.lightPointImage.getWidth() >> 2) * 3, 0,
            this.lightPointImage.getWidth() >> 2, this.lightPointImage.getHeight(), 20, 250, (byte) 2, (byte) 16);

        // Each page points its bubble at one part of the mock-up, moved by that page's (dx, dy)
        // pair in tutorialOffsets. Page 0 points at the middle note, page 1 at lane 0's target and
        // page 2 at the combo number, with the bubble below it.
        switch (this.tutorialPage) {
          case 0: {
            drawHitEffect(50 + this.tutorialOffsets[this.tutorialPage * 2],
                160 + this.tutorialOffsets[this.tutorialPage * 2 + 1], 0, graphics);
            return;
          }
          case 1: {
            drawHitEffect(20 + this.tutorialOffsets[this.tutorialPage * 2],
                250 + this.tutorialOffsets[this.tutorialPage * 2 + 1], 0, graphics);
            return;
          }
          case 2: {
            drawHitEffect(50 + this.tutorialOffsets[this.tutorialPage * 2],
                119 + this.tutorialOffsets[this.tutorialPage * 2 + 1], 1, graphics);
            return;
          }
          default: {
            return;
          }
        }
      }
      default: {
        return;
      }
    }
  }

  // 游戏状态更新
  public final void update() {
    // This is set by onShow. The switch to the results happens at the start of the next update,
    // and the rest of this update still runs the current state.
    if (this.pendingPause) {
      this.canvas.showScreen(this.canvas.resultScreen);
    }

    switch (this.state) {
      case 0: {
        return;
      }
      case 1: {
        // One beat is read every BinResourceReader.framesPerSlot frames. Nothing more is read once
        // the level has ended, including after a failure.
        if (!this.levelEnded && ++this.beatTimer >= BinResourceReader.framesPerSlot) {
          // Beat values: 0 spawns nothing, 1 to 3 spawn a note in lane value-1, and a negative
          // value marks the end of the sequence.
          this.currentBeat = this.beatSequencer.read();
          this.beatTimer = 0;
          if (this.notePool.size() > 0 && this.currentBeat > 0) {
            this.currentNote = (ShortFields) this.notePool.firstElement();
            // Steps are chosen so the note lands exactly on its lane's target row after noteSteps
            // moves of fallStep pixels. Example: lane 0 with fallStep 4 gives 204/4+1 = 52 steps and
            // a start y of 250 - 52*4 = 42.
            this.noteSteps = (short) (this.noteDistances[this.currentBeat - 1] / this.beatSequencer.fallStep + 1);
            this.noteStartY = (short) (this.laneY[this.currentBeat - 1] - this.noteSteps * this.beatSequencer.fallStep);
            this.currentNote.x = this.laneX[this.currentBeat - 1];
            this.currentNote.y = this.noteStartY;
            this.currentNote.step = (short) this.beatSequencer.fallStep;
            this.currentNote.lane = (byte) (this.currentBeat - 1);
            this.currentNote.stepsLeft = this.noteSteps;
            // The note is taken from the front of the pool and returns to its back when it is
            // judged.
            this.notePool.removeElementAt(0);
            this.fallingNotes.addElement(this.currentNote);
          }

          if (this.currentBeat < 0) {
            this.levelEnded = true;
          }
        }

        if (!this.finishing) {
          // Notes move only while not finishing. Each update moves every falling note one step and
          // counts stepsLeft down toward the target row.
          for (int i = 0; i < this.fallingNotes.size(); i++) {
            this.currentNote = (ShortFields) this.fallingNotes.elementAt(i);
            this.currentNote.y += this.currentNote.step;
            this.currentNote.stepsLeft--;
            // Judgement window, counted in steps from the target row (stepsLeft 0 means y equals
            // laneY). A lane press at -1 scores COOL. A press at 0 or -2 scores GOOD. A note still
            // falling at -3 is a MISS. A press while stepsLeft is 1 or higher matches nothing here
            // and falls through to the BAD check below.
            if (this.currentNote.stepsLeft < 2) {
              // This is true in every case except a GOOD: the else branch runs only when stepsLeft
              // is 0 or -2 and the note's lane was pressed.
              if (this.currentNote.stepsLeft != 0 && this.currentNote.stepsLeft != -2
                  || !this.laneHit[this.currentNote.lane]) {
                if (this.currentNote.stepsLeft == -1 && this.laneHit[this.currentNote.lane]) {
                  // Removing at i shifts the next note into slot i, and decrementing i keeps the
                  // loop from skipping it.
                  this.fallingNotes.removeElementAt(i);
                  --i;
                  this.notePool.addElement(this.currentNote);
                  this.pointEffects[this.currentNote.lane].reset();
                  registerHit();
                  this.coolEffect.reset();
                  ++GameState.coolCount;
                  // COOL scores 50 plus any combo bonus from registerHit, and restores 5 health.
                  addScore(50);
                  this.missEffect.finished = true;
                  this.badEffect.finished = true;
                  this.goodEffect.finished = true;
                  adjustHealth(5);
                  // Clearing the flag stops this same press from also counting as BAD after the
                  // loop.
                  this.noteHitPending = false;
                } else if (this.currentNote.stepsLeft <= -3) {
                  this.fallingNotes.removeElementAt(i);
                  --i;
                  this.notePool.addElement(this.currentNote);
                  if (!this.failed) {
                    ++GameState.missCount;
                    this.missEffect.reset();
                    this.comboCount = 0;
                    adjustHealth(-10);
                    this.badEffect.finished = true;
                    this.coolEffect.finished = true;
                    this.goodEffect.finished = true;
                    this.comboEffect.finished = true;
                    this.comboFrames = 12;
                  }
                }
              } else {
                this.fallingNotes.removeElementAt(i);
                --i;
                this.notePool.addElement(this.currentNote);
                this.pointEffects[this.currentNote.lane].reset();
                registerHit();
                this.goodEffect.reset();
                ++GameState.goodCount;
                addScore(10);
                this.missEffect.finished = true;
                this.badEffect.finished = true;
                this.coolEffect.finished = true;
                this.noteHitPending = false;
              }
            }
          }

          // The level finishes only after beats have run out, the score has stopped rolling and no
          // notes remain.
          if (this.levelEnded && this.scoreDisplay.isSettled() && this.fallingNotes.size() == 0) {
            this.finishing = true;
            this.finishTime = System.currentTimeMillis();
          }

          // A lane key was pressed during this pass, but no note in that lane was inside the
          // window. The press counts as BAD and breaks the combo. Setting comboFrames to 12
          // hides the combo number.
          if (this.noteHitPending) {
            ++GameState.badCount;
            this.badEffect.reset();
            this.comboCount = 0;
            this.missEffect.finished = true;
            this.coolEffect.finished = true;
            this.goodEffect.finished = true;
            this.comboEffect.finished = true;
            this.comboFrames = 12;
            this.noteHitPending = false;
          }
        }

        // A failed level goes to the SMS offer once the score display has stopped rolling.
        if (this.failed && this.scoreDisplay.isSettled()) {
          setState((byte) 2);
        }

        this.starBurst.advance();
        this.scoreDisplay.update();

        // Results are shown only after the music has stopped, at least one second has passed since
        // finishing, and the score has settled.
        if (this.finishing && this.canvas.musicPlayer.isStopped() && System.currentTimeMillis() - this.finishTime > 1000L && this.scoreDisplay.isSettled()) {
          this.canvas.musicPlayer.stop();
          // 游戏结束，切换界面
          this.canvas.showScreen(this.canvas.resultScreen);
        }

        if (this.finishing && this.canvas.musicPlayer.isStopped()) {
          // Alternates idleFrame between 0 and 1 on each update: 0 becomes 1, and 1 becomes 2,
          // which wraps to 0.
          this.characterSprite.idleFrame = ++this.characterSprite.idleFrame > 1 ? 0 : this.characterSprite.idleFrame;
          this.characterSprite.actionFrame = (byte) this.characterSprite.idleFrame;
          return;
        }
        // actions[0] holds the frame count at index 1, then one pair per frame from index 4: the
        // sprite index, then the hold time in ticks. frameTicks is the tick counter compared against
        // that hold time.
        if (this.characterSprite.frameTicks++ > this.characterSprite.actions[0][4 + (this.characterSprite.actionFrame << 1) + 1]) {
          this.characterSprite.frameTicks = 0;
          this.characterSprite.actionFrame++;
          // actionFrame wraps to 0 after the last frame, so the dance loops.
          if (this.characterSprite.actionFrame >= this.characterSprite.actions[0][1]) {
            this.characterSprite.actionFrame = 0;
          }
        }

        return;
      }
      case 2: {
        if (this.smsRequested) {
          // Sends up to remainingSms messages. The loop stops at the first failed send or once the
          // saved count reaches requiredSmsCount.
          this.smsPending = true;

          // 发送指定次数的短信，发送失败或已发够则停止
          for (int i = 0; i < this.remainingSms; i++) {
            if (!this.smsPending) {
              break;
            }
            // Each message is built from the SMS-Billing-Code1 application property before it is
            // sent.
            SmsHelper.prepareMessage(SmsHelper.readAppProperty("SMS-Billing-Code1", this.canvas));
            this.smsPending = SmsHelper.sendSms(SmsHelper.messageText, SmsHelper.portNumber);
            if (this.smsPending) {
              // 信息发送成功，更新已发送的短信数量
              saveData[0]++;
              // The count is saved after each success rather than at the end, so a later failure
              // keeps earlier sends.
              SavedData.saveSms(saveData);
              if (saveData[0] >= requiredSmsCount) {
                // 已发够数量，记录标志
                try {
                  // Writes a single boolean true to the "DJ_NoEnemy" store. It adds the first
                  // record if the store is empty and otherwise overwrites record 1. Any exception
                  // is ignored, and the state still moves to 4.
                  RecordStore recordStore = RecordStore.openRecordStore("DJ_NoEnemy", true);
                  ByteArrayOutputStream b = new ByteArrayOutputStream();
                  DataOutputStream d = new DataOutputStream(b);
                  d.writeBoolean(true);
                  byte[] data = b.toByteArray();
                  int numRecords = recordStore.getNumRecords();
                  if (numRecords == 0) {
                    recordStore.addRecord(data, 0, data.length);
                  } else {
                    recordStore.setRecord(1, data, 0, data.length);
                  }
                  recordStore.closeRecordStore();
                  d.close();
                  b.close();
                } catch (Exception e) {

                }
                // Clearing smsPending makes the next loop pass break, so no further messages are
                // sent after the target is met.
                this.smsPending = false;
                this.smsSent = true;
                setState((byte) 4);
              }
            } else {
              this.smsPending = false;
              this.smsSent = false;
              // 信息发送失败
              setState((byte) 4);
            }
          }
          // The send runs once per confirmation. Another press of the send key is needed to try
          // again.
          this.smsRequested = false;
        }
        break;
      }
      case 3: {
        // The count sheet has 9 frames. The animation holds on frames 2, 5 and 8, the last of each
        // group of three, for 800 ms before continuing.
        if (!this.countEffect.paused
            && (this.countEffect.frame == 2 || this.countEffect.frame == 5 || this.countEffect.frame == 8)) {
          this.countEffect.paused = true;
          this.countdownStart = System.currentTimeMillis();
        }

        if (this.countEffect.paused && System.currentTimeMillis() - this.countdownStart > 800L) {
          this.countEffect.paused = false;
        }

        if (this.countEffect.finished) {
          // Play begins when the count animation finishes, and entering play starts the music.
          setState((byte) 1);
        }

        return;
      }
      default: {
        break;
      }
    }
  }

  // 键盘按下事件
  public final void keyPressed(int keyCode) {
    switch (this.state) {
      case 0: {
        // Any key leaves help for the countdown.
        setState((byte) 3);
        return;
      }
      case 1: {
        this.lastKeyResult = gameAction(keyCode);
        switch (this.lastKeyResult) {
          case -7: {
            // A left soft key result leaves the level. The tutorial mode returns to the menu, and
            // otherwise GameState.state is set to 3 and the chapter screen is shown.
            if (this.gameMode == 1) {
              this.canvas.musicPlayer.release();
              this.beatSequencer.close();
              this.canvas.showScreen(this.canvas.menuScreen);
            } else {
              // 游戏内按下软键，直接结束游戏
              this.canvas.musicPlayer.release();
              this.beatSequencer.close();
              GameState.state = 3;
              this.canvas.showScreen(this.canvas.chapterScreen);
            }
            break;
          }
          default: {
            break;
          }
        }

        // 标记对应轨道为按下状态
        for (int i = 0; i < 3; i++) {
          // Every lane whose key code matches is marked pressed, and its light effect restarts.
          if (keyCode == GameState.keyCodes[i]) {
            this.laneHit[i] = true;
            this.lightEffects[i].reset();
            // 按下键盘上对应的按键，碰撞判定
            this.noteHitPending = true;
          }
        }
        return;
      }
      case 2: {
        switch (gameAction(keyCode)) {
          case -7: {
            // Both answers are ignored until the curtain has finished opening. Cancel goes to
            // results, and send sets the flag that update acts on.
            if (this.messageBox.finished) {
              this.canvas.showScreen(this.canvas.resultScreen);
            }
            break;
          }
          case -6: {
            if (this.messageBox.finished) {
              this.smsRequested = true;
              return;
            }
            break;
          }
          default: {
            break;
          }
        }
        return;
      }
      case 4: {
        // Any key leaves the SMS result for the results screen.
        this.canvas.showScreen(this.canvas.resultScreen);
        return;
      }
      case 5: {
        switch (gameAction(keyCode)) {
          case -7: {
            this.canvas.showScreen(this.canvas.menuScreen);
            return;
          }
          case -6:
          case Canvas.FIRE: {
            // 下一页
            if (this.tutorialPage < 2) {
              this.tutorialPage++;
              DrawUtil.clearStrings(this.tutorialWrapped);
              this.tutorialWrapped = DrawUtil.splitLines(this.tutorialLines[this.tutorialPage], 144);
              this.textBoxImage = createTextBox(160, (this.tutorialWrapped.length + 1) * 18 + 8 * 2);
              return;
            }
            setState((byte) 3);
            return;
          }
          default: {
            return;
          }
        }
      }
      default: {
        break;
      }
    }
  }

  // 界面被中断时，下一帧切换到结算界面
  public final void onShow() {
    // While an SMS send is requested, showing the screen again does not jump to results.
    if (!this.smsRequested) {
      this.pendingPause = true;
    }
  }

  // 停止音乐和节拍读取
  public final void onHide() {
    // Stops the music and closes the beat reader whenever the screen is hidden.
    this.canvas.musicPlayer.release();
    this.beatSequencer.close();
  }

  /**
   * The old state is torn down first because the switch reads this.state before it is overwritten
   * at the end. The tutorial and help teardown relies on the arrays that their own setup created.
   */
  private void setState(byte newState) {
    // 卸载旧状态的数据
    switch (this.state) {
      case 0: {
        this.messageBox = null;

        for (int i = 0; i < this.helpLines.length; i++) {
          this.helpLines[i] = null;
        }
        this.helpLines = null;
        this.helpText = null;

        // Drops the key press that closed the help so that it is not judged.
        clearLaneHits();
        break;
      }
      case 2: {
        this.messageBox = null;
        break;
      }
      case 3: {
        this.countImage = null;
        this.countEffect = null;
        break;
      }
      case 5: {
        this.tutorialOffsets = null;
        this.bubbleArrowImage = null;
        this.textBoxImage = null;

        DrawUtil.clearStrings(this.tutorialWrapped);
        DrawUtil.clearStrings(this.tutorialLines);
        break;
      }
      default: {
        break;
      }
    }

    System.gc();

    // 载入新状态设置
    switch (newState) {
      case 0: {
        // 显示游戏的帮助信息
        this.comboFrames = 12;
        this.helpText = "        根据音乐节奏在音符掉落到空心图形时按相应的按键（4,5,6），每击中一个音符，获得相应的分数，连续击中会有分数的加成。";
        this.helpLines = DrawUtil.wrapTextByWidth(this.helpText, 204, MainCanvas.smallFont);
        // Centres the title, the lines and the prompt vertically. With 5 lines: (320 - 18*6)/2 =
        // 106, and helpLineHeight 18*7 = 126 gives a curtain 136 high centred at 106 + 63 = 169.
        this.helpTextY = (320 - 18 * (this.helpLines.length + 1)) / 2;
        this.helpLineHeight = 18 * (this.helpLines.length + 2);
        this.messageBox = new CurtainBar(this.helpLineHeight + 10, this.helpTextY + this.helpLineHeight / 2, 9);
        break;
      }
      case 1: {
        // 状态归零
        clearLaneHits();

        this.comboFrames = 12;
        this.failed = false;
        this.paused = SavedData.readNoEnemy();
        // A press left over from the countdown is not counted as BAD.
        this.noteHitPending = false;

        // Music starts only on entering play, from GameState.loopCount. Entering the countdown
        // stops it.
        if (!this.canvas.musicPlayer.isMuted()) {
          this.canvas.musicPlayer.play(GameState.frameIndex, GameState.loopCount);
        }

        break;
      }
      case 2: {
        Integer.parseInt(SmsHelper.decodeString(SmsHelper.readAppProperty("SMS-Money", this.canvas)));
        this.smsRequested = false;
        this.smsPending = false;
        // Defaults to 1 before the SMS-Count1 property replaces it.
        this.requiredSmsCount = 1;
        this.helpText = SmsHelper.readAppProperty("SMS-Intro1", this.canvas);
        this.requiredSmsCount = Integer.parseInt(SmsHelper.readAppProperty("SMS-Count1", this.canvas));
        // 成功发送的数量小于要求的数量，计算仍需发送的数量
        if (saveData[0] < requiredSmsCount) {
          remainingSms = requiredSmsCount - saveData[0];
        }

        // The SMS text wraps at 234 pixels, nearly the full screen width, because it is drawn from
        // x 3.
        this.helpLines = DrawUtil.splitLines(this.helpText, 234);

        // 显示界面窗口
        this.helpTextY = (320 - 18 * (this.helpLines.length + 1)) / 2;
        this.helpLineHeight = 18 * (this.helpLines.length + 2);

        this.messageBox = new CurtainBar(this.helpLineHeight + 2 * 5, this.helpTextY + this.helpLineHeight / 2, 9);

        this.smsRequested = false;
        break;
      }
      case 3: {
        // 停止背景音乐
        this.canvas.musicPlayer.stop();

        this.comboFrames = 12;

        // 准备3、2、1倒数板
        this.countImage = MainCanvas.loadImage("/count.png");
        // A 3 by 3 sheet of count frames shown one per tick, without looping.
        this.countEffect = new AnimatedSprite(this.countImage, 3, 3);
        this.countEffect.frameDelay = 1;
        this.countEffect.loop = false;
        this.countEffect.stopped = false;
        this.countEffect.paused = false;
        this.countdownStart = 0L;
        break;
      }
      case 5: {
        this.comboFrames = 12;
        this.tutorialPage = 0;
        this.tutorialLines = new String[3];
        this.tutorialLines[0] = "掉落的音符，３条音轨对应各自的按键。";
        this.tutorialLines[1] = "音符掉落到底部空心图时按对应音轨的数字键。";
        this.tutorialLines[2] = "连续击中的音符数量越多，得分越高，详情请看帮助。";
        // Wrapping at 144 pixels fits the text inside the 160-pixel box with 8-pixel margins on
        // both sides.
        this.tutorialWrapped = DrawUtil.splitLines(this.tutorialLines[this.tutorialPage], 144);

        // The box height is one spare row plus 8 pixels above and below the text: 2 lines give
        // 3*18 + 16 = 70.
        this.textBoxImage = createTextBox(160, (this.tutorialWrapped.length + 1) * 18 + 8 * 2);

        // One (dx, dy) pair per page: (10, 0), (10, -10) and (10, 10).
        this.tutorialOffsets = new short[6];
        this.tutorialOffsets[0] = 10;
        this.tutorialOffsets[1] = 0;
        this.tutorialOffsets[2] = 10;
        this.tutorialOffsets[3] = -10;
        this.tutorialOffsets[4] = 10;
        this.tutorialOffsets[5] = 10;
        break;
      }
      default: {
        break;
      }
    }

    this.state = newState;
  }

  public final boolean paintMenu(Graphics graphics) {
    // Draws the shared loading screen and always reports it as handled.
    GameState.drawLoading(graphics);
    return true;
  }

  // 绘制教学提示气泡
  private void drawHitEffect(int x, int y, int lane, Graphics g) {
    // The lane parameter picks the bubble's direction, not a game lane. 0 puts the box above the
    // point with the left half of the arrow image, and 1 puts it below with the right half.
    switch (lane) {
      case 0:
        g.drawImage(textBoxImage, x, y - bubbleArrowImage.getHeight() + 3, Graphics.BOTTOM | Graphics.LEFT);
        DrawUtil.drawImageAligned(g, bubbleArrowImage, 0, 0, bubbleArrowImage.getWidth() >> 1,
            bubbleArrowImage.getHeight(), x, y, (byte) 1, (byte) 32);
        // The corner decoration is drawn into the box image after the box has been painted, so it
        // first shows on the next paint. Redrawing it on each call gives the same image.
        textBoxImage.getGraphics().drawImage(blueBackgroundImage, textBoxImage.getWidth() - 8, textBoxImage.getHeight() - 8,
            Graphics.BOTTOM | Graphics.RIGHT);
        return;
      case 1:
        g.drawImage(textBoxImage, x, y + bubbleArrowImage.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

        DrawUtil.drawImageAligned(g, bubbleArrowImage, (bubbleArrowImage.getWidth() >> 1), 0,
            (bubbleArrowImage.getWidth() >> 1), bubbleArrowImage.getHeight(), x, y, (byte) 1, (byte) 8);
        textBoxImage.getGraphics().drawImage(blueBackgroundImage, textBoxImage.getWidth() - 8, textBoxImage.getHeight() - 8,
            Graphics.BOTTOM | Graphics.RIGHT);
        break;
      default:
        break;
    }
  }

  // 创建气泡背景图，宽度固定为160
  private Image createTextBox(int width, int height) {
    // Reads tutorialWrapped, so that array must be set before this is called.
    Image textBoxImage = Image.createImage(160, height);
    Graphics g = textBoxImage.getGraphics();
    String[] lines = this.tutorialWrapped;
    g.setColor(0);
    g.fillRect(0, 0, 160, height);
    g.setColor(0xb6236a); // 框线
    // Three nested one-pixel rectangles form the border: two in the lighter colour and the
    // innermost in the darker one.
    g.drawRect(0, 0, 159, height - 1);
    g.drawRect(1, 1, 157, height - 2 - 1);
    g.setColor(0x810035); // 框线
    g.drawRect(2, 2, 155, height - 4 - 1);
    g.setFont(MainCanvas.smallFont);
    g.setColor(0xffffff); // 文字颜色
    for (int i = 0; i < lines.length; i++) {
      // Lines start 8 pixels in from the top left, 18 pixels apart.
      g.drawString(lines[i], 8, 8 + i * 18, Graphics.TOP | Graphics.LEFT);
    }
    return textBoxImage;
  }

  private void drawScene(Graphics graphics) {
    // The background is anchored to the right edge and centred vertically.
    graphics.drawImage(this.backgroundImage, 240, 160, Graphics.VCENTER | Graphics.RIGHT);
    graphics.drawImage(this.railImage, 0, 34, Graphics.TOP | Graphics.LEFT);
    for (int lane = 0; lane < 3; ++lane) {
      // Painting moves each lane line down 5 pixels, so its speed follows the paint rate.
      graphics.drawImage(this.writeLineImage, this.laneX[lane] - 1,
          this.laneFlashY[lane] += 5, Graphics.VCENTER | Graphics.LEFT);
      if (this.laneFlashY[lane] > 320) {
        // A line that passes the bottom restarts at zero or a negative multiple of 5. The range
        // depends on the lane index, which staggers the lanes.
        this.laneFlashY[lane] = (short) (-5 * DrawUtil.randomBelow(lane * 10 + 1));
      }
    }

    for (int i = 0; i < this.fallingNotes.size(); ++i) {
      this.currentNote = (ShortFields) this.fallingNotes.elementAt(i);
      graphics.drawImage(this.signImages[this.currentNote.lane], this.currentNote.x,
          this.currentNote.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    graphics.drawImage(GameState.topImage, 120, 0, Graphics.TOP | Graphics.HCENTER);

    // 画面顶部计分板
    graphics.drawImage(this.scoreBoardImage, 50, 23, Graphics.TOP | Graphics.LEFT);
    GameState.drawEqualizer(graphics, false);
    for (int lane = 0; lane < 3; ++lane) {
      this.pointEffects[lane].draw(graphics, this.laneX[lane], this.laneY[lane],
          (byte) 2, (byte) 16);
      this.keyFrameX = this.laneHit[lane] ? ((short) 30) : 0;
      // Each key image holds two 30 by 15 cells: x 0 is the normal key and x 30 the pressed one.
      // The keys sit at x 4, 34 and 64.
      DrawUtil.drawImageClipped(graphics, this.keyImages[lane], this.keyFrameX, 0, 30, 15, 4 + lane * 30, 258);
      this.lightEffects[lane].draw(graphics, this.laneX[lane], this.laneY[lane] - this.laneOffsetY[lane],
          (byte) 2, (byte) 32);
    }
    // Presses are cleared right after they are drawn. update must run between keyPressed and this
    // call for a press to be judged.
    clearLaneHits();
    // 血条
    DrawUtil.drawImageClipped(graphics, this.bloodImage, 0, healthOffsetY, 6, 133 - healthOffsetY, 99,
        130 + healthOffsetY);

    for (int i = 0; i < GameState.stars; ++i) {
      this.starBurst.draw(graphics, this.starsX + i * 14, 298);
    }

    GameState.drawSongName(graphics, 120, 274, (byte) 2, (byte) 8);

    this.scoreDisplay.draw(graphics, 116, 24, (byte) 1, (byte) 8);
    this.coolEffect.draw(graphics, 50, 134, (byte) 2, (byte) 8);
    this.goodEffect.draw(graphics, 50, 134, (byte) 2, (byte) 8);
    this.comboEffect.draw(graphics, 50, 82, (byte) 2, (byte) 8);
    this.missEffect.draw(graphics, 50, 82, (byte) 2, (byte) 8);
    this.badEffect.draw(graphics, 50, 82, (byte) 2, (byte) 8);
    // 连击
    if (this.comboFrames < 12) {
      // comboFrames runs from 0 to 12 for each combo display. At 0 it draws small digits for
      // one frame, from 1 to 11 it draws large digits, and at 12 the number is hidden. Setting it
      // to 12 elsewhere hides the number at once.
      if (this.comboFrames == 0) { // 第一帧用小号数字，之后用大号数字
        DrawUtil.drawNumber(Integer.toString(this.comboCount), 50, 119, 1, 4, 0, this.numberImages[0], graphics);
        ++this.comboFrames;
      } else if (this.comboFrames >= 1 && this.comboFrames < 12) {
        DrawUtil.drawNumber(Integer.toString(this.comboCount), 50, 119, 1, 4, 2, this.numberImages[1], graphics);
        ++this.comboFrames;
      }
    }
    GameState.drawCorner(graphics, 1, false);

    if (this.showingEffect && System.currentTimeMillis() - this.effectStartTime < 2000L) {
      // The character image is split into three equal horizontal bands, and effectFrame picks
      // which band is shown for two seconds.
      DrawUtil.drawImageAligned(graphics, this.characterImage, 0, (this.characterImage.getHeight() / 3) * this.effectFrame,
          this.characterImage.getWidth(), this.characterImage.getHeight() / 3, 175, 80,
          (byte) 2, (byte) 32);
    } else {
      this.showingEffect = false;
    }

    SpriteSheetLoader sprites = this.characterSprite;

    // 记录当前的裁剪区域
    int originalClipX = graphics.getClipX();
    int originalClipY = graphics.getClipY();
    int originalClipWidth = graphics.getClipWidth();
    int originalClipHeight = graphics.getClipHeight();
    if (sprites.actions[0][3] == 0) {
      // Each action frame names a sprite record. Entry 1 of that record holds its part count, and
      // the parts start at entry 8, four shorts each: a rect index, an x offset, a y offset and a
      // transform.
      short spriteIndex = sprites.actions[0][4 + (sprites.actionFrame << 1)];
      short partCount = sprites.sprites[spriteIndex][1];
      int offset = 8;
      // 解析人物的各个部件并绘制在裁剪区域内的部分
      for (int part = 0; part < partCount; ++part) {
        short rectIndex = sprites.sprites[spriteIndex][offset];
        int partX = sprites.sprites[spriteIndex][offset + 1] + 175;
        int partY = sprites.sprites[spriteIndex][offset + 2] + 200;
        short transform = sprites.sprites[spriteIndex][offset + 3];
        // Each rect uses four shorts in rects: x, y, width and height of the source region in the
        // sprite image.
        short srcX = sprites.rects[rectIndex << 2];
        short srcY = sprites.rects[(rectIndex << 2) + 1];
        short srcWidth = sprites.rects[(rectIndex << 2) + 2];
        short srcHeight = sprites.rects[(rectIndex << 2) + 3];
        // Parts that do not overlap the current clip are skipped. The clip itself is never
        // changed.
        if (originalClipY + originalClipHeight >= partY && originalClipY <= partY + srcHeight
            && originalClipX + originalClipWidth >= partX && originalClipX <= partX + srcWidth) {
          graphics.drawRegion(sprites.image, srcX, srcY, srcWidth, srcHeight, transform,
              partX, partY, Graphics.TOP | Graphics.LEFT);
        }

        offset += 4;
      }
    }
  }

  private void clearLaneHits() {
    for (int i = 0; i < 3; i++) {
      this.laneHit[i] = false;
    }
  }

  private void adjustHealth(int delta) {
    // Health never changes in gameMode 1 or while paused. paused is loaded from
    // SavedData.readNoEnemy each time play starts.
    if (this.gameMode == 1) {
      return;
    }

    if (this.paused) {
      return;
    }

    // 调整生命值
    this.healthValue += delta;
    // GameState.health is assigned before clamping and assigned again in the clamping branches, so
    // it always ends equal to healthValue.
    GameState.health = this.healthValue;

    if (this.healthValue > 100) {
      this.healthValue = 100;
      GameState.health = this.healthValue;
      this.healthOffsetY = 0;

    } else if (this.healthValue < 0) {
      this.healthValue = 0;
      GameState.health = this.healthValue;
      this.healthOffsetY = 133;
      this.canvas.musicPlayer.stop();
      this.beatSequencer.close();
      this.levelEnded = true;
      this.failed = true;
    } else {
      // 高度按生命值等比缩放
      this.healthOffsetY = (short) (this.bloodImage.getHeight() - this.healthScale * this.healthValue / 1000);
    }
  }

  private void addScore(int value) {
    // The rolling display animates from its shown value up to the new total.
    GameState.score += value;
    scoreDisplay.setValue(GameState.score, true);
  }

  private void registerHit() {
    // A first hit in a streak gives no bonus and no combo display. Bonuses start at the second
    // hit.
    if (++this.comboCount >= 2) {
      if (this.comboCount == 2) {
        // 连击达到两次时计入2
        GameState.comboHits += 2;
      } else {
        // 之后每次连击计入1
        GameState.comboHits++;
      }

      if (this.comboCount % 10 == 0) {
        // 每连击10次显示一次人物效果
        this.showingEffect = true;
        this.effectStartTime = System.currentTimeMillis();
        this.effectFrame = DrawUtil.randomRange(0, 3);
      }

      // 最大连击数计算
      if (this.comboCount > GameState.maxCombo) {
        GameState.maxCombo = this.comboCount;
      }

      this.comboEffect.reset();
      // 连击附加分
      addScore(10 * this.comboCount + 10 * this.comboCount - 20);
      this.comboFrames = 0;
    }
  }
}

/*
 * Runs a small multi-page score screen. init loads the images and message settings, paint draws
 * the page chosen by state, handleKey moves between pages or edits the entered number, and submit
 * sends the score by SMS. All data is static, so init must run before paint or handleKey, and a
 * single screen is shared by every caller. Key handling never sends anything itself: it only moves
 * to state 6 and sets submitPending, and the send happens in the next submit call. Leaving is
 * signalled through exitRequested, which this code sets and only init clears.
 */
package unnamed;

import Engine.Midlet;

import com.qq.sms.QQSMS;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmsPointScreen {
    /**
     * Taken from the first element returned by qqSms.a_2() in init; it begins the message that
     * submit sends.
     */
    private static String smsPrefix;
    /**
     * Holds "11 " followed by the SMSGameID2 property; it is part of both the digested text and
     * the sent message, so changing it changes the checksum.
     */
    private static String gameIdText;
    // 渠道ID
    private static String channelId;

    /**
     * Second element from qqSms.a_2(), passed to SmsHelper.sendSms alongside the message.
     */
    private static String verifyKey;
    private static int digitCellWidth; // 每个数字占的宽度
    private static int digitHeight;
    /**
     * Current page, 0 to 6 as listed in init; paint has no branch for 6, so that page shows only
     * the blank background and arrows.
     */
    private static byte state;
    /**
     * Only read in this class: paint shows it, and submit signs and sends its current value.
     */
    public static int points = 0;
    // 界面图片
    private static Image arrowImage = null;
    private static Image pointImage = null;
    private static Image explainImage = null;
    private static Image placeImage = null;
    private static Image qqNumImage = null;
    private static Image qqPkImage = null;
    private static Image digitsImage = null;
    // 界面坐标
    private static int pointX;
    private static int rowY;
    private static int columnX = 56;

    /**
     * The number being typed; appendDigit caps it at 13 characters, matching the 13 digit cells
     * paint can show.
     */
    private static StringBuffer inputBuffer = new StringBuffer();
    private static boolean hasArrows;
    /**
     * Set by handleKey or by a failed send and cleared only by init; nothing here reads it, so it
     * serves as a flag for outside code.
     */
    public static boolean exitRequested = false;
    /**
     * Set by the left soft key on the entry page and cleared at the start of submit, so one key
     * press yields at most one send.
     */
    private static boolean submitPending = false;
    private static MainCanvas canvas;
    private static QQSMS qqSms = null;
    private static StringBuffer signBuffer = new StringBuffer();

    // 初始化图片等
    public static void init(boolean hasArrows, MainCanvas canvas) {
        // Created once and kept across later init calls; only the returned strings and the prefill
        // are refreshed.
        if (qqSms == null) {
            qqSms = new QQSMS(Midlet.instance);
        }
        String[] smsInfo = qqSms.a_2();
        verifyKey = smsInfo[1];
        smsPrefix = smsInfo[0];
        // Clearing first keeps a previous entry from being left in front of the prefilled value.
        inputBuffer.delete(0, inputBuffer.length());// 清空
        inputBuffer.append(qqSms.e());// 默认QQ
        signBuffer.delete(0, signBuffer.length());
        signBuffer.append("11");
        signBuffer.append(" ");
        // There is no fallback for this property, so a missing SMSGameID2 is appended by
        // StringBuffer as the text null.
        signBuffer.append(Midlet.instance.getProperty("SMSGameID2"));
        gameIdText = signBuffer.toString();
        channelId = Midlet.instance.getProperty("QQChannelID");// 渠道ID
        if (channelId == null) {
            channelId = "Z600";
        }
        arrowImage = MainCanvas.loadImage("/qarrow.png");
        pointImage = MainCanvas.loadImage("/playpoint.png");
        explainImage = MainCanvas.loadImage("/qexplain.png");
        placeImage = MainCanvas.loadImage("/place.png");
        qqNumImage = MainCanvas.loadImage("/qqnum.png");
        qqPkImage = MainCanvas.loadImage("/qqpk.png");
        digitsImage = MainCanvas.loadImage("/qqnumber.png");

        // Subtraction binds tighter than the shift, so this is (240 - width) / 2, centring the
        // image on a 240-pixel-wide screen; a 100-pixel image gives x = 70.
        pointX = 240 - pointImage.getWidth() >> 1;
        rowY = 96;
        int numBodyY = rowY + pointImage.getHeight() + 4;
        // The digit strip holds 13 equal cells, one for each character from '-' to '9'; a
        // 130-pixel strip gives 10-pixel cells.
        digitCellWidth = digitsImage.getWidth() / 13;
        digitHeight = digitsImage.getHeight();
        exitRequested = false;
        SmsPointScreen.hasArrows = hasArrows;
        SmsPointScreen.canvas = canvas;
        /** 界面状态0：我的积分；1：上传到QQ；2：输入QQ；3：上传结果界面；4：上拍拍网界面；5：玩法说明界面；6：等待发送**/
        if (hasArrows) {
            state = 0;
        } else {
            state = 1;
        }
    }

    // 释放图片等
    public static void releaseImages() {
        arrowImage = null;
        pointImage = null;
        explainImage = null;
        placeImage = null;
        qqNumImage = null;
        qqPkImage = null;
        digitsImage = null;
    }

    // 绘图
    public static void paint(Graphics g) {
        // Resets any clip left by the previous frame's digit and arrow drawing before the whole
        // 240x320 area is cleared.
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        int sY = 318;
        int sX0 = 240;
        switch (state) {
            case 0:// 我的积分
                g.drawImage(pointImage, pointX, rowY, Graphics.LEFT |
                        Graphics.TOP);
                g.setColor(0);
                g.drawString(Integer.toString(points), pointX + 50, rowY + 22,
                        Graphics.LEFT | Graphics.TOP);
                g.drawString(
                        "\u4e0b\u4e00\u9875",
                        sX0, sY, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 1:// 上传到QQ
                g.drawImage(placeImage, columnX, rowY, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                g.drawString(Integer.toString(points), pointX + 80, rowY,
                        Graphics.LEFT | Graphics.TOP);
                g.drawString(
                        "\u4e0a\u4f20",
                        0, sY,
                        Graphics.LEFT | Graphics.BOTTOM);
                g.drawString(
                        "\u8fd4\u56de",
                        sX0, sY, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 2:// 输入QQ号
                g.drawImage(qqNumImage, columnX, rowY, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xFFFFFF);
                g.fillRect(columnX + 36, rowY, 90, 20);
                g.setColor(0);
                // QQ号码
                if (inputBuffer.length() > 0) {
                    String input = inputBuffer.toString();
                    int dspX = columnX + 36;
                    int dspY = rowY + 10;
                    g.setColor(0);
                    // The frame is 13 cell widths plus 4 wide, however many characters are
                    // entered; width / 13 * 13 drops any leftover pixels of the strip.
                    g.drawRect(dspX - 2, dspY - digitsImage.getHeight() / 2 -
                            2, digitsImage.getWidth() / 13 * 13 + 4, digitsImage.getHeight() + 4);
                    byte[] numIdx = input.getBytes();
                    for (int i = 0, length = numIdx.length; i < length; i++) {
                        // Accepts the 13 ASCII characters '-' through '9'; any other byte draws
                        // nothing but still uses up a cell position.
                        if (numIdx[i] >= '-' && numIdx[i] <= '9') {
                            // Clips to one cell, with a one-pixel gap between cells, then draws
                            // the whole strip shifted left by (char - '-') cells so only that
                            // glyph shows; for '0' the offset is 3 cells.
                            g.setClip(dspX + (digitCellWidth + 1) * i, dspY -
                                    (digitHeight >> 1), digitCellWidth, digitHeight);
                            g.drawImage(digitsImage, dspX + (digitCellWidth +
                                            1) * i - digitCellWidth * (numIdx[i] - '-'), dspY -
                                    (digitHeight >> 1),
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    g.setClip(0, 0, 240, 320);
                }
                g.drawString(
                        "\u786e\u5b9a",
                        0, sY, Graphics.LEFT |
                        Graphics.BOTTOM);
                g.drawString(
                        "\u53d6\u6d88", sX0, sY,
                        Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 3:// 空界面，显示成功
                g.setColor(0);
                g.drawString(
                        "\u79ef\u5206\u4e0a\u4f20\u6210\u529f",
                        240 >> 1, 160, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString(
                        "\u8fd4\u56de",
                        sX0, sY,
                        Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 4:// 上拍拍网
                g.drawImage(qqPkImage, columnX, rowY, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                g.drawString(
                        "\u767b\u5f55",
                        0, sY, Graphics.LEFT |
                        Graphics.BOTTOM);
                g.drawString(
                        "\u8fd4\u56de",
                        sX0, sY,
                        Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 5:// 玩法说明
                g.drawImage(explainImage, (240 - explainImage.getWidth()) / 2, (320 - explainImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                g.drawString(
                        "\u8fd4\u56de",
                        sX0, sY, Graphics.RIGHT | Graphics.BOTTOM);
                break;
        }

        // The arrow image holds two 5-pixel-wide parts: the first is clipped in at x = 5, and
        // drawing the image at 225 with the clip at 230 shows its second part on the right.
        if (hasArrows) {
            g.setClip(5, 5, 5, 7);
            g.drawImage(arrowImage, 5, 5, Graphics.LEFT | Graphics.TOP);
            g.setClip(230, 5, 5, 7);
            g.drawImage(arrowImage, 225, 5, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static void handleKey(int key)// 按键
    {
        // Page switching uses the game action, while digit entry below compares the raw key code,
        // which MIDP defines as the character code for the keys 0-9 and *.
        int action = canvas.getGameAction(key);
        // Arrows cycle pages 0, 1, 4, 5 in a ring, right going forward and left going back; the
        // entry, result and waiting pages ignore them.
        if (hasArrows) {
            switch (action) {
                case Canvas.LEFT:
                    switch (state) {
                        case 0:
                            state = 5;
                            break;
                        case 1:
                            state = 0;
                            break;
                        case 5:
                            state = 4;
                            break;
                        case 4:
                            state = 1;
                            break;
                        case 2:
                            break;
                    }
                    break;
                case Canvas.RIGHT:
                    switch (state) {
                        case 0:
                            state = 1;
                            break;
                        case 1:
                            state = 4;
                            break;
                        case 4:
                            state = 5;
                            break;
                        case 5:
                            state = 0;
                            break;
                        case 2:
                            break;
                    }
                    break;
            }
        }

        // -6：左软键，-7：右软键
        switch (state) {
            case 0:
                if (action == -7) {
                    state = 1;
                }
                break;
            case 1:
                switch (action) {
                    case -7:
                        exitRequested = true;
                        break;
                    case -6:
                        state = 2;
                        break;
                }
                break;
            case 2:// 输入QQ号
                if (action == -6) {
                    // Only marks the send; the message is built and sent by the next submit call.
                    state = 6;
                    submitPending = true;
                } else if (action == -7) {
                    exitRequested = true;
                } else {
                    switch (key) {
                        case '0':
                            appendDigit(0);
                            break;
                        // The star key deletes the last character and does nothing on an empty
                        // entry.
                        case '*':
                            if (inputBuffer.length() > 0) {
                                inputBuffer.deleteCharAt(inputBuffer.length() -
                                        1);
                            }
                            break;
                        case '1':
                            appendDigit(1);
                            break;
                        case '2':
                            appendDigit(2);
                            break;
                        case '3':
                            appendDigit(3);
                            break;
                        case '4':
                            appendDigit(4);
                            break;
                        case '5':
                            appendDigit(5);
                            break;
                        case '6':
                            appendDigit(6);
                            break;
                        case '7':
                            appendDigit(7);
                            break;
                        case '8':
                            appendDigit(8);
                            break;
                        case '9':
                            appendDigit(9);
                            break;
                    }
                }
                break;
            case 3:
                // After a successful upload, the right soft key moves on to page 4 instead of
                // leaving.
                if (action == -7) {
                    state = 4;
                }
                break;
            case 4:
                switch (action) {
                    case -7:
                        exitRequested = true;
                        break;
                    case -6:
                        // The address comes from the PKWAP application property; a
                        // ConnectionNotFoundException is ignored, so the page simply stays open.
                        String wap = canvas.midlet.getAppProperty("PKWAP");
                        try {
                            canvas.midlet.platformRequest(wap);
                        } catch (ConnectionNotFoundException ce) {
                        }
                        break;
                }
                break;
            case 5:
                if (action == -7) {
                    exitRequested = true;
                }
                break;
        }
    }

    private static void appendDigit(int digit) {
        if (inputBuffer.length() < 13) {
            inputBuffer.append(digit);
        }
    }

    public static void submit() {
        // The flag is cleared before anything else, so repeated calls send at most once per key
        // press, and nothing is sent unless state is 6.
        if (submitPending) {
            submitPending = false;
            if (state == 6) {
                StringBuffer sb = new StringBuffer();
                sb.append(gameIdText);
                sb.append(" ");
                // An empty entry is replaced by "0" in inputBuffer itself, so the signed text and
                // the message carry the same value.
                if (inputBuffer.length() == 0) {
                    inputBuffer.append('0');
                }
                sb.append(inputBuffer.toString());
                sb.append(" ");
                sb.append(points);


                // The digest covers "gameIdText entry points", e.g. "11 X 0 150" for property X,
                // entry 0 and 150 points; only its first two and last two characters go into the
                // message.
                Md5 md5 = new Md5();
                String md5Str = md5.digest(sb.toString());

                sb.delete(0, sb.length());
                sb.append(smsPrefix);
                sb.append(" ");
                sb.append(gameIdText);
                sb.append(" ");
                sb.append(inputBuffer.toString());
                sb.append(" ");
                sb.append(points);
                sb.append(" ");
                sb.append(md5Str.charAt(0));
                sb.append(md5Str.charAt(1));
                sb.append(md5Str.charAt(md5Str.length() - 2));
                sb.append(md5Str.charAt(md5Str.length() - 1));
                // The message reads prefix, game ID text, entry, points and checksum, then # and
                // the channel ID.
                sb.append("#");
                sb.append(channelId);
                boolean sent = false;
                String content = sb.toString();

                sent = SmsHelper.sendSms(content,verifyKey);

                // A successful send shows the result page; a failure ends the screen through
                // exitRequested instead.
                if (sent) {
                    state = 3;
                } else {
                    exitRequested = true;
                }
            }
        }
    }
}

/*
 * Runs the opening sequence as a small state machine held in phase: a two-frame logo on white, a
 * yes/no sound prompt, a title animation that draws one character frame per step, and a blinking
 * prompt that waits for a key. update only counts frames, and it moves from the logo to the prompt
 * after 70 frames. paint draws the current phase and also moves the finished title on to the
 * waiting phase. handleKey makes the remaining moves and leaves by switching the screen manager to
 * scene 1. loadImages must run before the title is painted, and before releaseImages, which walks
 * the character array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen implements Screen {
    private Image logoFrameOne;
    private Image logoFrameTwo;
    /**
     * Counts update calls. It is restarted by reset and again on leaving the sound prompt, and
     * paint reads it for logo timing and for the blinking text.
     */
    private int frameCounter;
    /**
     * Equals frameCounter / 3, so each title step lasts three updates. It indexes both
     * titleCharacterImages and charPositions, which hold 19 entries each (0..18).
     */
    private int animStep;
    private Image titleBackImage;
    private Image spareImage;
    private Image[] spareImages;
    private Image[] titleCharacterImages;
    /**
     * Top-left positions for the 19 title character frames. paint adds 20 to x and 100 to y, so
     * entry 5 lands at (92, 151).
     */
    private int[][] charPositions = {
            {52,36}, 
            {97,36}, 
            {52,36},
            {52,36},
            {52,36}, 
            {72,51},
            {106,87}, 
            {106,96}, 
            {120,116}, 
            {121,121}, 
            {124,120}, 
            {115,116}, 
            {96,107}, 
            {49,129}, 
            {44,140}, 
            {37,171}, 
            {29,167},
            {24,163},
            {36,170}
    };
    private int[][] charPositionsAlt = {
        {120, 120},
        {120, 220}
    };

    private int titleY = 90;
    private int titleX = 235;
    private int unusedCount = 0;
    private boolean waiting = true;
    private byte phase = 0;

    /**
     * The phase values are final bytes with constant initializers, which makes them compile-time
     * constants. The switches in paint and handleKey need that to use them as case labels.
     */
    private final byte phaseLogo = 0;
    private final byte phaseSound = 1;
    private final byte phaseTitle = 2;
    private final byte phaseWait = 3;

    public LogoScreen() {
    }

    /**
     * animStep is not cleared here, but update recomputes it from frameCounter on its next call.
     */
    public void reset() {
        frameCounter = 0;
        phase = phaseLogo;
    }

    public void update() {
        frameCounter++;
        animStep = frameCounter / 3;

        // The logo phase ends once frameCounter passes 70, so the prompt appears on the 71st
        // update after reset.
        if (phase == phaseLogo && frameCounter > 70) {
            phase = phaseSound;
        }
    }

    public void paint(Graphics g) {
        switch (phase) {
            case phaseLogo:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);
                
                // With frameCounter 1..34 the first logo frame shows, and from 35 the second. At
                // 0, before any update, only the white fill is drawn. Anchor 3 (HCENTER|VCENTER)
                // centers the image on the screen.
                if (frameCounter > 0 && frameCounter < 35) {
                    g.drawImage(logoFrameOne, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
                } else if (frameCounter >= 35) {
                    g.drawImage(logoFrameTwo, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
                }

                break;
            case phaseSound:
                g.setColor(0x000000);
                g.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);

                g.setColor(0xFFFFFF);
                // Anchor 17 is top with horizontal center, so the question is centered at y 140.
                // The two answers use anchor 20 (top-left) in the bottom corners, and the right
                // one is pulled in by one charWidth.
                g.drawString("是否开启声音？", UiUtil.screenManager.width / 2,140, 17);

                g.drawString("是", 2, UiUtil.screenManager.height - UiUtil.lineHeight - 2,20);
                g.drawString("否", UiUtil.screenManager.width - UiUtil.charWidth - 2, UiUtil.screenManager.height - UiUtil.lineHeight - 2, 20);
                break;
            case phaseTitle:
                // The catch logs failures such as a null image or array left by an incomplete
                // loadImages, so paint goes on instead of throwing.
                try{
                    g.drawImage(titleBackImage, 0, 0, 20);
                
                    // Steps 0..4 draw base frame 0 under the current frame, and steps 5..18 draw
                    // only the current frame. At step 19 (frameCounter 57 after the prompt reset
                    // it) the prompt is drawn once and paint itself switches to phaseWait, so the
                    // arrays are only indexed with 0..18.
                    if (animStep < 5) {
                        g.drawImage(titleCharacterImages[0], charPositions[0][0] + 20, charPositions[0][1] + 100, 20);
                        g.drawImage(titleCharacterImages[animStep], charPositions[animStep][0] + 20, charPositions[animStep][1] + 100, 20);
                        
                    } else if (animStep >= 5 && animStep < 19) {
                        g.drawImage(titleCharacterImages[animStep], charPositions[animStep][0] + 20, charPositions[animStep][1] + 100, 20);
        
                    } else if (animStep >= 19) {
                        g.setColor(0);
                        if (frameCounter % 5 != 0) {
                            UiUtil.drawOutlinedText("按任意键继续", UiUtil.screenManager.width / 2, UiUtil.screenManager.height - 3 * UiUtil.lineHeight, 17, 0x000000, 0xFFFF00, g);
                        }
                        phase = phaseWait;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case phaseWait:
                g.drawImage(titleBackImage, 0, 0, 20);

                g.setColor(0);

                // The prompt is skipped whenever the frame count is a multiple of 5, which makes
                // it blink. 16776960 is 0xFFFF00, the same color pair the title phase uses.
                if (frameCounter % 5 != 0) {
                    UiUtil.drawOutlinedText("按任意键继续", UiUtil.screenManager.width / 2, UiUtil.screenManager.height - 3 * UiUtil.lineHeight, 17, 0, 16776960, g);
                }

                break;
        }
    }

    public void handleKey(int keyCode) {
        switch (phase) {
            case phaseLogo:
                break;
            
            case phaseSound:
                // Only -6 and -7 answer the prompt. soundEnabled is set before play() because play
                // returns at once while the flag is false. Any other key keeps phaseSound but
                // still reaches the counter reset below.
                if (keyCode == -6) {
                    SoundPlayer.soundEnabled = true;
                    phase = phaseTitle;
                    UiUtil.sound.play();
                } else if (keyCode == -7) {
                    SoundPlayer.soundEnabled = false;
                    phase = phaseTitle;
                } 
                System.out.println("isSound :" + SoundPlayer.soundEnabled);

                // Zeroing the counters here makes the title animation start from step 0.
                frameCounter = 0;
                animStep = 0;
                break;

            case phaseTitle:
                // Any key during the title animation skips straight to the waiting prompt.
                waiting = false;
                phase = phaseWait;
                break;

            case phaseWait:
                UiUtil.screenManager.switchScene((byte) 1);
                break;
        }
    }

    public void loadImages() {
        // The array is created before the try, so after a failed load it still exists with some
        // entries null. The single catch means the first resource that fails skips every later
        // one.
        titleCharacterImages = new Image[19];
        
        try {
            logoFrameOne = Image.createImage("/img/logo0.png");
            logoFrameTwo = Image.createImage("/img/logo1.png");
            titleBackImage = Image.createImage("/img/title_back.png");

            for (int i = 0; i < 19; i++) {
                titleCharacterImages[i] = Image.createImage("/img/title_character_" + i + ".png");
            }

        } catch (Exception e) {
            System.out.println("-----------in Class CLogo, Method imgLoad() error!");
        }
    }

    /**
     * The character array itself is kept and only emptied, so loadImages must have created it
     * first.
     */
    public void releaseImages() {
        logoFrameOne = null;
        logoFrameTwo = null;
        titleBackImage = null;
        clearImages(titleCharacterImages);
    }

    private void clearImages(Image[] images) {
        for (int i = 0; i < images.length; i++) {
        	images[i] = null;
        }
    }
}

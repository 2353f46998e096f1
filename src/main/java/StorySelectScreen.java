/*
 * Shows a story picker, then plays the chosen story's prologue. In screenState 0 three rows are
 * drawn and only those unlocked by the saved chapter are filled. Confirming picks the A and B line
 * sets, switches to scene 9, loads art and music, and sets screenState to 2. There, subState runs
 * an intro with a fade (0), slides a speaker in (1) and reveals dialogue page by page (2),
 * alternating A and B speakers until advancePage or the skip key leaves for scene 3. update moves
 * the counters; paint draws from them but also writes pageCount, lastPage and currentIndex, which
 * handleKey reads.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//故事选择界面
public class StorySelectScreen implements Screen, DialogText {
    private Image degreeImage;
    private Image roleNameImage;
    private Image role0Image;
    private Image role1Image;
    private Image role2Image;
    private Image selectTopImage;
    private Image selectBottomImage;

    /**
     * rowSizes[1] is the row height. Rows repeat every 58 + itemSpacing = 73 px from menuTop, so
     * their tops are at 30, 103 and 176 and their bottoms at 88, 161 and 234.
     */
    private int[] rowSizes = {99, 58};
    /**
     * This is read during construction, so UiUtil.screenManager.width must already be set when this
     * screen is created. The same holds for roleNameX, roleX and textX.
     */
    private final int roleIconX = UiUtil.screenManager.width / 2 - 6;

    private final int menuTop = 30;
    private final int itemSpacing = 15;

    private int degreeX = 15, degreeY = 41;
    /**
     * Indexed by row (0..2) and passed with degreeImage and the row index to
     * drawClippedSpriteLeft. The roleName arrays play the same part for roleNameImage.
     */
    private final int[][] degreeFrames = {{28, 28}, {28, 28}, {28, 29}};
    private final int[] degreeOffsets = {0, 28, 56};

    private int roleNameX, roleNameY;
    {
        roleNameX = UiUtil.screenManager.width - 90;
        roleNameY = 41;
    }
    private final int[][] roleNameFrames = {
            {88, 26},
            {88, 24},
            {88, 28}
    };
    private final int[] roleNameOffsets = {0, 26, 52};

    private Image storyBackImage;

    private Image menuBackImage;
    private Image characterImage;
    private Image characterFlyImage;
    private Image characterDownImage;
    private Image characterUpImage;
    private Image roleNormalImage;

    private int panelTop = 20, panelHeight = 105;

    /**
     * Four positions for the flying character, indexed by currentIndex 0..3 in subState 0. Entry 3
     * is also where the landing poses are drawn.
     */
    private int[] characterX = {0, 0, 16, 24};
    private int[] characterY = {-21, -21, 51, 137};

    /**
     * dialogX and roleX are the slide-in steps of subState 1, indexed by currentIndex 0..2, and
     * the last entry of each is the resting position in subState 2. dialogY, roleY and textY hang
     * below the panel, e.g. dialogY = 20 + 105 + 50 = 175.
     */
    private int[] dialogX = {-41, -10, 21};
    private int dialogY = panelTop + panelHeight + 50;

    private int[] roleX = {
            UiUtil.screenManager.width,
            UiUtil.screenManager.width - 10,
            UiUtil.screenManager.width - 20
    };
    private int roleY = panelTop + panelHeight + 50;

    /**
     * Centers a block ten characters wide; with width 176 and charWidth 12, textX is (176 - 120) /
     * 2 = 28.
     */
    private int textX = (UiUtil.screenManager.width - UiUtil.charWidth * 10) / 2;
    private int textY = panelTop + panelHeight + 15 + 50;

    private int fadeStep = 0;
    private boolean scrolling = true;
    private int frameCounter = 0;
    /**
     * Its meaning depends on subState: the animation step in 0, the slide step in 1, and the
     * number of revealed lines in 2.
     */
    private int currentIndex = 0;
    private int selectedIndex = 0;
    private int storyCount = 0;
    private int maxSelection = 0;
    /**
     * Both are static, so they outlive reset and are shared with other code such as handleKey's
     * scene changes. reset never returns screenState to 0; only leaving the story does.
     */
    public static int selectedStory = 0;
    public static byte screenState = 0;

    private final byte phaseIntro = 0;
    public final byte phaseScroll = 2;
    private final byte phaseHold = 0;
    private final byte phaseFade = 1;
    private final byte phaseOutro = 2;

    private byte subState = 0;

    /**
     * isLeftPage picks the speaker and line set on show. pageA and pageB are 1-based rows into
     * storyLinesA and storyLinesB. pageIndex is the 1-based three-line page within the current
     * row. pageCount and lastPage are recomputed by paint from that row's length.
     */
    private boolean isLeftPage = true;
    private int pageCount = 1;
    private int pageIndex = 1;
    private boolean lastPage = false;
    /**
     * Assigned on confirm from the storyA and storyB arrays that this class gets through its
     * implemented interfaces.
     */
    private String[][] storyLinesA;
    private String[][] storyLinesB;

    private int pageA = 1;
    private int pageB = 1;


    /**
     * Rewinds story playback and reads the unlocked chapter count. Chapters 0, 1 and 2 give
     * maxSelection 0, 1 and 2; any other value leaves maxSelection unchanged. selectedIndex
     * restarts on the first row, while screenState is left as it was.
     */
    public void reset() {
        scrolling = true;
        frameCounter = 0;
        currentIndex = 0;
        fadeStep = 0;

        subState = 0;
        isLeftPage = true;
        pageCount = 1;
        pageIndex = 1;
        lastPage = false;
        pageA = 1;
        pageB = 1;

        selectedIndex = 0;
        storyCount = UiUtil.saves.getChapter();
        if (storyCount == 0) {
            maxSelection = 0;
        } else if (storyCount == 1) {
            maxSelection = 1;
        } else if (storyCount == 2) {
            maxSelection = 2;
        }
    }

    public void update() {
        switch(screenState) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                switch(subState) {
                    case 0:
                        // The intro advances one step every two updates. From step 36
                        // (frameCounter 72) fadeStep rises by one per update, and on the eighth
                        // such update, once it has passed 6, subState 1 begins. The increment
                        // after the inner branch still runs, so fadeStep is left at 1.
                        frameCounter++;
                        currentIndex = frameCounter / 2;

                        if (currentIndex > 35) {
                            if (fadeStep > 6) {
                                scrolling = true;
                                subState = 1;
                                fadeStep = 0;
                                frameCounter = 0;
                                currentIndex = 0;
                            }

                            fadeStep++;
                        }
                        break;
                    case 1:   //人物移入
                        // One slide step per update: currentIndex becomes 1, then 2, then 3, which
                        // exceeds dialogX.length - 1. subState 2 then starts with the counters at
                        // zero and scrolling off, so paint in subState 1 only sees steps 0..2.
                        frameCounter++;
                        currentIndex = frameCounter;

                        if (currentIndex > dialogX.length - 1) {
                            currentIndex = dialogX.length - 1;
                            frameCounter = 0;
                            currentIndex = 0;
                            subState = 2;
                            scrolling = false;
                        }

                        break;

                    case 2:      //对话逐行显示
                        // One more dialogue line is revealed every two updates; drawPageOne and
                        // drawPageTwo cap it at the lines the page holds.
                        frameCounter++;
                        currentIndex = frameCounter / 2;

                        break;
                }
                break;
        }
    }


    public void paint(Graphics graphics) {
        switch(screenState) {
            case 0:
                UiUtil.fillPaper(graphics);

                graphics.drawImage(menuBackImage, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
                UiUtil.drawOutlinedText("难度选择", UiUtil.screenManager.width / 2, 5, 17, 0xFFFFFF, 0, graphics);

                graphics.setColor(0x000000);
               // Border lines are drawn at the top and bottom of all three rows, whether or not a
               // row is unlocked.
               for (int i = 0; i < 3; i++) {
                    graphics.drawLine(0, menuTop + (rowSizes[1] + itemSpacing) * i, UiUtil.screenManager.width, menuTop + (rowSizes[1] + itemSpacing) * i);
                    graphics.drawLine(0, menuTop + rowSizes[1] + (rowSizes[1] + itemSpacing) * i, UiUtil.screenManager.width, menuTop + rowSizes[1] + (rowSizes[1] + itemSpacing) * i);
                 }

                 // Only rows 0..maxSelection get a colored fill, so locked stories show just their
                 // border lines.
                 for (int i = 0; i <= maxSelection; i ++) {
                    if (i == 0) {
                        graphics.setColor(255, 168, 1);
                    } else if (i == 1){
                        graphics.setColor(236, 2, 160);
                    }else if (i == 2){
                        graphics.setColor(0, 103, 220);
                    }
                    graphics.fillRect(0, menuTop + (rowSizes[1] + itemSpacing) * i, UiUtil.screenManager.width, rowSizes[1]);
                 }

                 // Labels and icons are drawn for all three rows. Row 2's name and icon sit
                 // further left (no +20, and roleIconX - 10).
                 UiUtil.drawClippedSpriteLeft(graphics, degreeImage, degreeX, degreeY, degreeFrames, degreeOffsets, 0);
                 UiUtil.drawClippedSpriteLeft(graphics, degreeImage, degreeX, degreeY + (rowSizes[1] + itemSpacing) * 1, degreeFrames, degreeOffsets, 1);
                 UiUtil.drawClippedSpriteLeft(graphics, degreeImage, degreeX, degreeY + (rowSizes[1] + itemSpacing) * 2, degreeFrames, degreeOffsets, 2);

                 UiUtil.drawClippedSpriteLeft(graphics, roleNameImage, roleNameX + 20, roleNameY, roleNameFrames, roleNameOffsets, 0);
                 UiUtil.drawClippedSpriteLeft(graphics, roleNameImage, roleNameX + 20, roleNameY + (rowSizes[1] + itemSpacing), roleNameFrames, roleNameOffsets, 1);
                 UiUtil.drawClippedSpriteLeft(graphics, roleNameImage, roleNameX, roleNameY + (rowSizes[1] + itemSpacing) * 2, roleNameFrames, roleNameOffsets, 2);

                 graphics.drawImage(role0Image, roleIconX, menuTop, 17);
                 graphics.drawImage(role1Image, roleIconX, menuTop + rowSizes[1] + itemSpacing, 17);
                 graphics.drawImage(role2Image, roleIconX - 10, menuTop + (rowSizes[1] + itemSpacing) * 2, 17);

                 // The top image is anchored top-left 3 px above the row, and the bottom image,
                 // anchor 36 (bottom-left), ends 3 px below it. For selectedIndex 1 that gives y
                 // 100 and y 164.
                 graphics.drawImage(selectTopImage, 0, selectedIndex * (rowSizes[1] + itemSpacing) + menuTop - 3, 20);
                 graphics.drawImage(selectBottomImage, 0, selectedIndex * (rowSizes[1] + itemSpacing) + menuTop + rowSizes[1] + 3, 36);

                 UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xFFFFFF, 0, graphics);
                 UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - 2 * UiUtil.charWidth - 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xFFFFFF, 0, graphics);

                 break;

            case 1:
                break;

            case 2: //剧情展示
                switch(subState) {
                    case 0:
                        graphics.setColor(48, 48, 52);
                        graphics.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);

                        // Timeline by step: 0..3 flies through the characterX/Y points; 4..19
                        // shows the landed pose with introLines; 20..21 shows the rising pose 3 px
                        // to the right; 22..35 shows the speaker with storyText; above 35 the fade
                        // below takes over.
                        if (currentIndex < 4) {
                            graphics.drawImage(characterFlyImage, characterX[currentIndex], characterY[currentIndex], 20);
                        } else if (currentIndex >= 4 && currentIndex < 20) {
                            graphics.drawImage(characterDownImage, characterX[3], characterY[3], 20);

                            drawStoryLines(graphics, selectedStory);
                        } else if (currentIndex == 20 || currentIndex == 21) {
                            graphics.drawImage(characterUpImage, characterX[3] + 3, characterY[3], 20);
                        } else if (currentIndex > 21 && currentIndex <= 35) {
                            graphics.drawImage(characterImage, 21, dialogY, 36);

                            drawStoryText(graphics);
                        } else if (currentIndex > 35) {
                            // From fadeStep 6 the panel is repainted first. The two black
                            // rectangles then shrink by 10 px per step. The lower one starts at 72
                            // + 10*fadeStep and is 52 - 10*fadeStep tall, as is the upper one, so at
                            // step 5 each is 2 px; from step 6 their heights are negative and MIDP
                            // draws nothing.
                            if (fadeStep > 5) {
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(0, panelTop, UiUtil.screenManager.width, panelHeight);

                                graphics.drawImage(storyBackImage, 0, panelTop + 9, 20);
                                graphics.drawImage(characterImage, 21, dialogY, 36);
                            }

                            // The gap left between the two bands runs from y 72 - 10*fadeStep to
                            // 72 + 10*fadeStep, so the picture opens out from the panel's middle
                            // line.
                            graphics.drawImage(storyBackImage, 0, panelTop + 9, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, panelTop, UiUtil.screenManager.width, panelHeight / 2 - 10 * fadeStep);
                            graphics.fillRect(0, panelTop + (panelHeight / 2 + 10 * fadeStep), UiUtil.screenManager.width, panelHeight / 2 - 10 * fadeStep);
                            graphics.drawImage(characterImage, 21, dialogY, 36);
                        }
                        break;

                    case 1:
                        // While scrolling is true, which holds only for the first slide straight
                        // after the intro, the left branch draws nothing. After a page turn
                        // scrolling is already false, so the left speaker slides from x -41 to 21.
                        // The right speaker uses anchor 40 (bottom-right) and slides from the
                        // screen edge 20 px inward.
                        if (isLeftPage) {
                            if (!scrolling) {
                                graphics.setColor(48, 48, 52);
                                graphics.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);

                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(0, panelTop, UiUtil.screenManager.width, panelHeight);

                                graphics.drawImage(storyBackImage, 0, panelTop + 9, 20);
                                graphics.drawImage(characterImage, dialogX[currentIndex], dialogY, 36);
                            }
                        } else {
                            graphics.setColor(48, 48, 52);
                            graphics.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);

                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, panelTop, UiUtil.screenManager.width, panelHeight);

                            graphics.drawImage(storyBackImage, 0, panelTop + 9, 20);
                            graphics.drawImage(roleNormalImage, roleX[currentIndex], roleY, 40);
                        }
                        break;
                    case 2:
                        graphics.setColor(48, 48, 52);
                        graphics.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, panelTop, UiUtil.screenManager.width, panelHeight);

                        graphics.drawImage(storyBackImage, 0, panelTop + 9, 20);
                        // The resting position is the last slide step. pageA - 1 and pageB - 1
                        // turn the 1-based row counters into array indices.
                        if (isLeftPage) {
                            graphics.drawImage(characterImage, dialogX[dialogX.length - 1], dialogY, 36);

                            drawPageOne(graphics, pageA - 1);

                        } else {
                            graphics.drawImage(roleNormalImage, roleX[roleX.length - 1], roleY, 40);

                            drawPageTwo(graphics, pageB - 1);

                        }
                        break;
                }
                // The confirm and skip labels are drawn over every subState of the story.
                UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0x000000, 0xFFFF00, graphics);
                UiUtil.drawOutlinedText("跳过", UiUtil.screenManager.width - 2 * UiUtil.charWidth - 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0x000000, 0xFFFF00, graphics);
                break;
        }
    }

    /**
     * Draws every introLines entry in white, one per row, lineHeight + 1 apart, starting at textY.
     */
    private void drawStoryLines(Graphics graphics, int index) {
        graphics.setColor(0xFFFFFF);

        for (int i = 0; i < introLines.length; i++) {
            graphics.drawString(introLines[i], textX, textY + i * (UiUtil.lineHeight + 1), 20);
        }
    }

    /**
     * Uses the same layout as drawStoryLines, but for storyText.
     */
    private void drawStoryText(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < storyText.length; i++) {
            graphics.drawString(storyText[i], textX, textY + i * (UiUtil.lineHeight + 1), 20);
        }
    }

    private void drawPageOne(Graphics graphics, int index) {
        graphics.setColor(0xFFFFFF);

        int length = storyLinesA[index].length;
        if (length % 3 == 0) {
            pageCount = length / 3;
        } else {
            pageCount = (length / 3 + 1);
        }

        if (pageIndex >= pageCount) {
            lastPage = true;
        }

        if (lastPage && (storyLinesA[index].length % 3 != 0)) {
            currentIndex = storyLinesA[index].length % 3;
        } else if (currentIndex > 3) {
            currentIndex = 3;
        }

        for (int i = 0; i < currentIndex; i++) {
            graphics.drawString(storyLinesA[index][i + (pageIndex - 1) * 3], textX, textY + i * (UiUtil.lineHeight + 1), 20);
        }
    }

    /**
     * Applies the same paging as drawPageOne to storyLinesB; both write the shared pageCount,
     * lastPage and currentIndex.
     */
    private void drawPageTwo(Graphics graphics, int index) {
        graphics.setColor(0xFFFFFF);

        int length = storyLinesB[index].length;
        if (length % 3 == 0) {
            pageCount = length / 3;
        } else {
            pageCount = (length / 3 + 1);
        }

        if (pageIndex >= pageCount) {
            lastPage = true;
        }

        if (lastPage && (storyLinesB[index].length % 3 != 0)) {
            currentIndex = storyLinesB[index].length % 3;
        } else if (currentIndex > 3) {
            currentIndex = 3;
        }

        for (int i = 0; i < currentIndex; i++) {
            graphics.drawString(storyLinesB[index][i + (pageIndex - 1) * 3], textX, textY + i * (UiUtil.lineHeight + 1), 20);
        }
    }

    public void handleKey(int keyCode) {
        switch (screenState) {
            case 0:
                // 50, 56 and 53 are Canvas.KEY_NUM2, KEY_NUM8 and KEY_NUM5, paired with negative
                // key codes for the same actions.
                switch (keyCode) {
                    case -7:
                        //右软键按下 返回
                        UiUtil.screenManager.switchScene((byte) 1);
                        break;
                    case 50:
                    case -1:
                        //上
                        selectedIndex--;
                        // The selector is clamped to 0..maxSelection, so rows that are not
                        // unlocked cannot be chosen.
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        break;
                    case 56:
                    case -2:
                        //下
                        selectedIndex++;
                        if (selectedIndex > maxSelection) {
                            selectedIndex = maxSelection;
                        }
                        break;
                    case 53:
                    case -6:
                    case -5:
                        //确定按键
                        selectedStory = selectedIndex;
                        if (selectedStory == 0) {
                            storyLinesA = storyA0;
                            storyLinesB = storyB0;
                        } else if (selectedStory == 1) {
                            storyLinesA = storyA1;
                            storyLinesB = storyB1;
                        } else if (selectedStory == 2) {
                            storyLinesA = storyA2;
                            storyLinesB = storyB2;
                        }
                        // The line sets are assigned before the scene switch. screenState becomes
                        // 2 here so the next update and paint run the story, and loadStoryImages
                        // runs last.
                        UiUtil.screenManager.switchScene((byte) 9);
                        screenState = 2;
                        loadStoryImages(selectedStory);
                        break;
                }
                break;
            case 1:
                break;
            case 2:    //剧情展示
                switch (keyCode) {
                    case 53:
                    case -6:
                    case -5:
                        switch (subState) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                // Confirm only acts while dialogue is showing. On the last page it
                                // hands over to the other speaker through advancePage and restarts
                                // paging at page 1; otherwise it turns to the next page of the
                                // same row. Both paths zero the counters, so lines are revealed
                                // from the first again.
                                if (lastPage) {
                                    subState = 1;
                                    advancePage();

                                    pageIndex = 1;
                                    pageCount = 1;
                                    lastPage = false;
                                } else {
                                    pageIndex++;
                                }

                                frameCounter = 0;
                                currentIndex = 0;
                                break;
                        }
                        break;
                    case -7:    //跳过到 存档界面
                        // Skipping sets the save list's slot to the story number plus one (story 0
                        // gives slot 1), stops the music, drops the story art and returns
                        // screenState to 0. menuBackImage is cleared too, so loadImages must run
                        // again before the menu is painted.
                        SaveListScreen.currentSlot = selectedStory + 1;
                        UiUtil.screenManager.switchScene((byte) 3);
                        UiUtil.sound.stop();
                        releaseStoryImages();
                        screenState = 0;
                        break;
                }
                break;
        }
    }

    /**
     * One try covers all eight images, so the first one that fails leaves it and every later image
     * not loaded by this call.
     */
    public void loadImages() {
        try {
            menuBackImage = Image.createImage("/img/back.png");
            degreeImage = Image.createImage("/img/degree.png");
            roleNameImage = Image.createImage("/img/role_name.png");
            role0Image = Image.createImage("/img/role_0.png");
            role1Image = Image.createImage("/img/role_1.png");
            role2Image = Image.createImage("/img/role_2.png");
            selectTopImage = Image.createImage("/img/select_top.png");
            selectBottomImage = Image.createImage("/img/select_bottom.png");
        } catch (Exception e) {
            System.out.println("prologue imgLoad is error!");
        }
    }

    public void releaseImages() {
        degreeImage = null;
        roleNameImage = null;
        role0Image = null;
        role1Image = null;
        role2Image = null;
        selectTopImage = null;
        selectBottomImage = null;
    }

    private void releaseStoryImages() {
        menuBackImage = null;
        storyBackImage = null;
        roleNormalImage = null;
        characterImage = null;
        characterFlyImage = null;
        characterDownImage = null;
        characterUpImage = null;
    }

    /**
     * Switches the music to prologue.mid and starts it (play does nothing while sound is off),
     * then loads the art for the story index; index 1 gives /img/back_1.png and
     * /img/role1_normal.png. An IOException stops the remaining image loads, while loadTrack
     * reports its own failures.
     */
    private void loadStoryImages(int index) {
        try{
            UiUtil.sound.loadTrack("prologue.mid");
            UiUtil.sound.play();
            UiUtil.screenManager.saves.refresh();
            storyBackImage = Image.createImage("/img/back_" + index + ".png");
            roleNormalImage = Image.createImage("/img/role" + index + "_normal.png");
            UiUtil.screenManager.saves.refresh();
            characterImage = Image.createImage("/img/character.png");
            characterFlyImage = Image.createImage("/img/character_fly.png");
            characterDownImage = Image.createImage("/img/character_down.png");
            characterUpImage = Image.createImage("/img/character_up.png");
            UiUtil.screenManager.saves.refresh();
        } catch (IOException e) {
            System.out.println("loadStory() error!"+e);
        }
    }

    /**
     * Counts one more row on the side just shown and ends the story when that side has passed its
     * rows and the other side has reached its own; the side then flips either way. Example with 2
     * A rows and 1 B row: after A0 pageA is 2 and play goes on; after B0 pageB is 2, not above 1 +
     * 1; after A1 pageA is 3 > 2 and pageB 2 ≥ 1, so the story ends.
     */
    private void advancePage() {
        if (isLeftPage) {
            pageA++;
            if (pageA > storyLinesA.length && pageB >= storyLinesB.length) {
                //动画结束 退出界面
                SaveListScreen.currentSlot = selectedStory + 1;
                UiUtil.screenManager.switchScene((byte) 3);
                UiUtil.sound.stop();
                screenState = 0;
            }
        } else {
            pageB++;
            if (pageB > storyLinesB.length + 1 && pageA >= storyLinesA.length) {
                //动画结束 退出界面
                SaveListScreen.currentSlot = selectedStory + 1;
                UiUtil.screenManager.switchScene((byte) 3);
                UiUtil.sound.stop();
                screenState = 0;
            }
        }

        isLeftPage = !isLeftPage;
    }
}

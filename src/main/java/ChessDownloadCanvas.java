/*
 * Runs a network endgame browser as one screen whose state byte picks both the key handling and
 * the drawing. Key presses move through a consent prompt, a tab menu and a paged list. Choosing a
 * tab or the next-page entry records previousState, switches to the loading state and starts a
 * thread that asks a fresh Clock to fetch a listgame.aspx page. Each update() call advances the
 * frame counter tick and, once isReady() reports a finished fetch, takes games, a message or a
 * board from network according to previousState, then clears the flag. Buying a game runs an
 * allowance check and an SMS charge on worker threads that write state directly, and a paid
 * download stores the fetched board through UiUtil.saves.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Network screen for browsing, paying for and downloading endgames. It works as a state machine.
 * handleKey() moves between the byte state codes below, and worker threads and update() advance it
 * when a fetch or charge finishes. paint() draws the current state.
 */
public class ChessDownloadCanvas implements Screen, LayoutConstants {
    /**
     * Images set by loadImages() and cleared by releaseImages(). paint() draws them without a null
     * check, so loadImages() must run before the first paint.
     */
    private Image backImage;
    private Image handImage;
    /**
     * Consent prompt choice: 0 is the upper option, which goes on to the tabs, and 1 is the lower,
     * which leaves the screen. handleKey() clamps it to that range.
     */
    private int selectedOption = 0;
    /**
     * Y of the first consent line. The two options sit 4 and 6 line heights below it, the second
     * with 5 px more.
     */
    private int contentTop = 40;
    private Image pointerImage;
    private Image titleImage;
    private Image paperImage;
    /**
     * Obtained from the first Graphics passed to paint() and reused on later frames. Only the
     * horizontally mirrored frame pieces on the tab menu use it.
     */
    DirectGraphics directGraphics = null;
    /**
     * Added to the x of every game name in the list, so names start 20 px left of listOrigin[0] +
     * 3 * charWidth.
     */
    private int scrollOffset = -20;
    private Image placeholderImage;
    private String[] tabNames = { "全部残局", "精品推荐" };
    /**
     * Upper bound for tabIndex wrapping in the tab menu. With 2, pressing down from tab 1 goes
     * back to tab 0.
     */
    private int tabCount = 2;
    private int tabIndex;
    private int pageStartY = 40;
    /**
     * Base y for the tab labels and the bobbing pointer. Label i is drawn at listTop + 37 + 28 *
     * i, which gives 117 and 145.
     */
    private int listTop = 80;
    /**
     * Current screen state, one of the byte constants below. Worker threads write it, as do
     * handleKey() and update().
     */
    public byte state;
    /**
     * Set to the state that started a fetch, just before the fetch begins. update() switches on it
     * to decide what the finished fetch holds.
     */
    public byte previousState;
    private final byte stateConsent = 0;
    private final byte stateTabs = 1;
    private final byte stateList = 2;
    private final byte stateNews = 5;
    private final byte stateDownloaded = 7;
    private final byte stateExists = 8;
    public final byte stateNetError = 9;
    public final byte stateLoading = 10;
    private final byte stateNoSpace = 11;
    private final byte statePayConfirm = 12;
    private final byte statePaid = 13;
    private final byte stateLimit = 14;
    private final byte statePayFailed = 15;
    /**
     * Result of the download allowance check run when an unsaved game is chosen. It decides
     * between the payment prompt and the limit message.
     */
    boolean canPay;
    /**
     * Frame counter advanced by update(). It drives blinking (tick / 6 % 2), the loading dots
     * (tick / 6 % 4), the pointer bob (tick % 3) and the name marquee, and paint() resets it when
     * a marquee pass ends.
     */
    private int tick;
    private String loadingText = "网络连接中";
    /**
     * Position of the loading text, computed by reset() from the font and the screen size.
     */
    private int loadingTextX = 0;
    private int loadingTextY = 0;
    private int loadingTextWidth;
    /**
     * Replaced by a new Clock, built with this screen, before each fetch. The cancel and dismiss
     * keys call setDone(true) on whichever one is current.
     */
    Clock network;
    /**
     * Index into games of the game being downloaded. It is copied from selectedRow when the paid
     * download starts, so update() stores the board on that entry.
     */
    int currentGameIndex = 0;
    /**
     * Current page of results, replaced whenever a list fetch completes. rowCount follows its
     * length.
     */
    GameInfo[] games;
    private int listWidth = 136;
    /**
     * Top-left corner of the list box. x centres a 136 px box, so on a 240 px wide screen it is
     * (240 - 136) / 2 = 52, and y is 30. Both are computed once, when the object is built, from
     * the screen width at that time.
     */
    private int[] listOrigin = { (UiUtil.screenManager.width - listWidth) / 2, 30 };
    /**
     * Rows that fit in the list box. A selection at or past this index switches paint() to the
     * scrolled layout.
     */
    private final int visibleRows = 8;
    /**
     * Highlighted list index. It runs from 0 to rowCount - 1, or up to rowCount, the next-page
     * entry, when the page has more than 8 rows.
     */
    private int selectedRow = 0;
    private int rowCount = 0;
    /**
     * Page counter for the list shown. update() holds it at 1 while the tab screen is shown and
     * adds 1 after each loaded page.
     */
    int pageNumber = 1;
    private String messageText = null;
    /**
     * Message text wrapped into lines by update(). drawMessageLines() reads it, so it must be
     * filled before stateNews is shown.
     */
    private String[] messageLines = null;
    /**
     * Backing flag for isReady() and setReady().
     */
    private boolean ready = false;

    public ChessDownloadCanvas() {
    }

    /**
     * Loads the five images that paint() uses. A failed load is only printed, which leaves that
     * image and the ones after it unloaded.
     */
    public void loadImages() {
        try {
            backImage = Image.createImage("/img/back.png");
            handImage = Image.createImage("/img/hand.png");
            pointerImage = Image.createImage("/img/pointer.png");
            titleImage = Image.createImage("/img/titleback.png");
            paperImage = Image.createImage("/img/paperback.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the image references. loadImages() must run again before the next paint().
     */
    public void releaseImages() {
        backImage = null;
        handImage = null;
        pointerImage = null;
        titleImage = null;
        paperImage = null;
    }

    /**
     * Recomputes the loading text position and sets the cursors, tick and page counter back to
     * their starting values. state is not touched. Example: on a 240 px screen with an 80 px text
     * width, loadingTextX = (240 - 80) / 2 - 15 = 65.
     */
    public void reset() {
        loadingTextWidth = UiUtil.font.stringWidth(loadingText);
        loadingTextX = (UiUtil.screenManager.width - loadingTextWidth) / 2 - 15;
        loadingTextY = UiUtil.screenManager.height / 2;
        tick = 0;
        selectedRow = 0;
        selectedOption = 0;
        tabIndex = 0;
        pageNumber = 1;
    }

    /**
     * Applies one key press to the current state. The same codes recur: -1 and 50 move up, -2 and
     * 56 move down, -5, 53 and -6 confirm in most states, and -7 goes back. 50, 53 and 56 are the
     * MIDP codes for the digit keys 2, 5 and 8.
     */
    public void handleKey(int keyCode) {
        switch (state) {
        case stateConsent:
            // Down is checked first and up only otherwise. The option is clamped to 0..1 and does
            // not wrap.
            if (keyCode != -2 && keyCode != 56) {
                if (keyCode == -1 || keyCode == 50) {
                    selectedOption--;
                    if (selectedOption < 0)
                        selectedOption = 0;
                }
            } else {
                selectedOption++;
                if (selectedOption > 1)
                    selectedOption = 1;
            }
            // The move handling above runs in the same call, but no confirm code is also a move
            // code, so the choice acted on is the one already shown.
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                if (selectedOption == 0) {
                    state = stateTabs;
                } else if (selectedOption == 1) {
                    // The lower option leaves through switchScene(1) and puts state back to
                    // stateConsent, so this screen opens on the prompt next time unless other code
                    // changes state.
                    UiUtil.screenManager.switchScene((byte) 1);
                    state = stateConsent;
                }
            }
            break;

        case stateTabs:
            // Unlike the consent prompt, the tab cursor wraps: up from 0 goes to tabCount - 1, and
            // down past the last tab goes to 0.
            if (keyCode != -2 && keyCode != 56) {
                if (keyCode == -1 || keyCode == 50) {
                    tabIndex--;
                    if (tabIndex < 0)
                        tabIndex = tabCount - 1;
                }
            } else {
                tabIndex++;
                if (tabIndex > tabCount - 1)
                    tabIndex = 0;
            }
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                switch (tabIndex) {
                case 0:
                    // previousState = stateTabs tells update() to treat the result as a first
                    // page.
                    previousState = state;
                    state = stateLoading;
                    selectedRow = 0;
                    network = new Clock(this);
                    new Thread() {
                        // Evaluated when the thread object is created, on the key-handling thread.
                        // update() pins pageNumber to 1 while the tabs are shown, so after at
                        // least one update() in the tab menu this is 20 + 0 * 10 = 20.
                        int startId = 20 + (pageNumber - 1) * 10;

                        public void run() {
                            network.fetch("qihun/listgame.aspx?startId=" + startId + "&pageSize=10");
                        }
                    }.start();

                    return;
                case 1:
                    previousState = state;
                    state = stateLoading;
                    selectedRow = 0;
                    network = new Clock(this);
                    new Thread() {
                        public void run() {
                            // The second tab uses a fixed start of 5 and type=2. Its later pages
                            // are requested from the list state with 5 + (pageNumber - 1) * 10.
                            network.fetch("qihun/listgame.aspx?startId=5&pageSize=10&type=2");
                        }
                    }.start();
                    return;
                // Index 2 requests the message text, which update() wraps into lines before
                // showing stateNews.
                case 2:
                    network = new Clock(this);
                    previousState = state;
                    state = stateLoading;
                    new Thread() {
                        public void run() {
                            network.fetch("qihun/getmsg.aspx");
                        }
                    }.start();
                    break;
                }

            }
            // Back leaves via switchScene(1) but keeps stateTabs, so a return to this screen goes
            // straight to the tab menu unless other code changes state.
            if (keyCode == -7) {
                UiUtil.screenManager.switchScene((byte) 1);
                state = stateTabs;
            }
            break;
        case stateList:
            // Down can go one step past the last game only when the page has more than 8 rows.
            // Example: with 10 rows the range is 0..10, where 10 is the next-page entry; with 5
            // rows it is 0..4.
            if (keyCode != -2 && keyCode != 56) {
                if (keyCode == -1 || keyCode == 50) {
                    selectedRow--;
                    if (selectedRow < 0)
                        selectedRow = 0;
                }
            } else {
                if (rowCount > 8) {
                    selectedRow++;
                    if (selectedRow > rowCount) {
                        selectedRow = rowCount;
                    }
                } else {
                    selectedRow++;
                    if (selectedRow > rowCount - 1) {
                        selectedRow = rowCount - 1;
                    }
                }
            }
            // An empty page has nothing to confirm.
            if (rowCount > 0 && (keyCode == -5 || keyCode == 53 || keyCode == -6)) {
                // With more than 8 rows, index rowCount is the next-page entry. It fetches the
                // following page of the same tab using the pageNumber already advanced by update().
                if (selectedRow == rowCount) {
                    // previousState = stateList routes the result to update()'s next-page branch,
                    // because selectedRow still equals rowCount when the fetch completes.
                    previousState = state;
                    state = stateLoading;
                    network = new Clock(this);
                    new Thread() {
                        // Example: after the first page of tab 0 loads, pageNumber is 2, so
                        // startId = 20 + 1 * 10 = 30. For tab 1 it is 5 + 10 = 15.
                        int startId = (tabIndex == 1 ? 5 : 20) + (pageNumber - 1) * 10;
                        String type = tabIndex == 1 ? "&type=2" : "";

                        public void run() {
                            network.fetch("qihun/listgame.aspx?startId=" + startId + "&pageSize=10" + type);
                        }
                    }.start();
                } else {
                    // A game already in the saves goes straight to stateExists, with no charge.
                    if (UiUtil.saves.isSaved(games[selectedRow])) {
                        state = stateExists;
                    } else {
                        // 10 is stateLoading. The thread below replaces it with 14 (stateLimit) or
                        // 12 (statePayConfirm) once the allowance check returns. previousState is
                        // left as it was, and no fetch starts here.
                        state = 10;
                        new Thread() {
                            public void run() {
                                canPay = UiUtil.settings.checkDownloadAllowed();
                                if (!canPay) {
                                    state = 14;
                                } else {
                                    state = 12;
                                }
                            }
                        }.start();
                    }
                }

            }
            // Back from the list also moves the tab cursor to the first tab.
            if (keyCode == -7) {
                tabIndex = 0;
                state = stateTabs;
            }
            break;
        case stateNews:
            // Either back or key 53 returns to the tab menu.
            if (keyCode == -7 || keyCode == 53) {
                state = stateTabs;
            }
            break;
        case stateDownloaded:
            // Dismissing the success message returns to the same list page. tick restarts, so the
            // selected name's marquee begins with its pause.
            if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                state = stateList;
                tick = 0;
            }
            break;
        case stateExists:
            if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                state = stateList;
                // setDone(true) goes to the most recently created Clock.
                network.setDone(true);
                tick = 0;
            }
            break;
        case stateNetError:
            // Unlike the other messages, a network error returns to the tab menu rather than the
            // list.
            if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                state = stateTabs;
                network.setDone(true);
                tick = 0;
            }
            break;
        case stateLoading:
            // Confirm during loading cancels: it marks the current Clock done and returns to the
            // tab menu.
            if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                state = stateTabs;
                network.setDone(true);
            }
            break;
        case stateNoSpace:
            // Dismissing the full-storage message returns to the list.
            if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                state = stateList;
                network.setDone(true);
                tick = 0;
            }
            break;
        case statePayConfirm:
            // Confirm shows the loading screen while a thread runs the SMS charge with the
            // arguments shown. Success moves to 13 (statePaid) and failure to 15 (statePayFailed).
            if (keyCode == -6 || keyCode == 53 || keyCode == -5) {
                state = 10;
                new Thread() {
                    public void run() {
                        if (SmsSender.charge("01", "", "10")) {
                            state = 13;
                        } else {
                            state = 15;
                        }
                    }
                }.start();
            }
            if (keyCode == -7) {
                // 2 is stateList. Back leaves the purchase without charging.
                state = 2;
            }
            break;
        case statePaid:
            if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                System.out.println("subIndexAll :  " + selectedRow);
                // previousState = statePaid makes update() take the shared list/paid branch, where
                // a selectedRow below rowCount selects the board path.
                previousState = state;
                state = stateLoading;
                // Full storage replaces the loading state at once with stateNoSpace, and an
                // already saved game gives stateExists. Only the remaining case starts a fetch.
                if (UiUtil.saves.isFull()) {
                    state = stateNoSpace;
                } else {
                    // From here on, the worker and update() read currentGameIndex, not
                    // selectedRow.
                    currentGameIndex = selectedRow;
                    if (!UiUtil.saves.isSaved(games[currentGameIndex])) {
                        network = new Clock(this);
                        new Thread() {
                            public void run() {
                                // The id string is parsed as a decimal integer. A non-numeric id
                                // throws NumberFormatException in this thread, so the fetch is
                                // skipped and the screen stays on stateLoading until it is
                                // cancelled.
                                int id = Integer.parseInt(games[currentGameIndex].id);
                                network.fetch("qihun/getgame.aspx?id=" + id);
                                // saveRecord(0) and saveRecord(1) run on this thread after fetch()
                                // returns.
                                UiUtil.settings.saveRecord(0);
                                UiUtil.settings.saveRecord(1);
                                System.out.println("idx___________" + id);
                            }
                        }.start();
                    } else {
                        state = stateExists;
                    }
                }
            }
            // Back after a successful charge returns to the list without downloading.
            if (keyCode == -7) {
                state = stateList;
            }
            break;
        // The limit and payment-failure messages accept only the back key.
        case stateLimit:
        case statePayFailed:
            if (keyCode == -7) {
                state = stateList;
            }
            break;
        }
    }

    /**
     * Draws the paper background and the back image centred with anchor 3 (HCENTER | VCENTER),
     * then the view for state. The anchors 17 and 20 used below are HCENTER | TOP and TOP | LEFT.
     */
    public void paint(Graphics graphics) {
        UiUtil.fillPaper(graphics);
        // The DirectGraphics is taken from the first Graphics seen and kept for later frames.
        if (directGraphics == null) {
            directGraphics = DirectUtils.getDirectGraphics(graphics);
        }
        graphics.drawImage(backImage, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
        switch (state) {
        case stateConsent:
            graphics.setColor(0x0);
            graphics.drawString("以下界面即将连接网络", UiUtil.screenManager.width / 2, contentTop, 17);
            graphics.drawString("，是否允许连接网络？", UiUtil.screenManager.width / 2, contentTop + UiUtil.lineHeight, 17);
            graphics.drawString("是", UiUtil.screenManager.width / 2, contentTop + UiUtil.lineHeight * 4, 17);
            graphics.drawString("否", UiUtil.screenManager.width / 2, contentTop + UiUtil.lineHeight * 6 + 5, 17);
            // The hand is drawn 20 px left of centre, on the y of the selected option.
            if (selectedOption == 0) {
                graphics.drawImage(handImage, UiUtil.screenManager.width / 2 - 20, contentTop + UiUtil.lineHeight * 4,
                        20);
            } else if (selectedOption == 1) {
                graphics.drawImage(handImage, UiUtil.screenManager.width / 2 - 20,
                        contentTop + UiUtil.lineHeight * 6 + 5, 20);
            }
            UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0,
                    graphics);
            break;
        case stateTabs:
            UiUtil.fillPaper(graphics);
            graphics.drawImage(backImage, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
            graphics.setColor(244, 233, 188);
            graphics.fillRect(52, 65, 135, 200);
            graphics.drawImage(titleImage, 30, 80, 0);
            // mirrored copy of the image
            directGraphics.drawImage(titleImage, 30 + titleImage.getWidth() * 2, 80, Graphics.TOP | Graphics.RIGHT,
                    DirectGraphics.FLIP_HORIZONTAL);
            // The same pair is repeated below the paper, at y = 80 + paper height + title height.
            directGraphics.drawImage(titleImage, 30 + titleImage.getWidth() * 2, 80 + paperImage.getHeight()
                    + titleImage.getHeight(), Graphics.TOP | Graphics.RIGHT,
                    DirectGraphics.FLIP_HORIZONTAL);
            graphics.drawImage(titleImage, 30, 80 + paperImage.getHeight() + titleImage.getHeight(), 0);
            graphics.drawImage(paperImage, 42, 100, 0);
            // The paper at x 42 and its mirror ending at x 196 form the two halves of the panel.
            directGraphics.drawImage(paperImage, 196, 100, Graphics.TOP | Graphics.RIGHT,
                    DirectGraphics.FLIP_HORIZONTAL);
            // Pointer y = (tabIndex + 1) * 28 + listTop + 8, plus tick % 3. That is 116 to 118 for
            // tab 0 and 144 to 146 for tab 1, so the pointer bobs by up to 2 px beside its label.
            graphics.drawImage(pointerImage, ChessBoardScreen.pointerX, (tabIndex + 1) * 28 + listTop + tick % 3 + 8, 0);
            for (int i = 0; i < tabCount; i++) {
                graphics.setColor(0x0);
                graphics.drawString(tabNames[i], UiUtil.screenManager.width / 2, listTop + 22 + 15 + 28 * i, 17);
            }
            UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - (2 * UiUtil.charWidth) - 1,
                    UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0,
                    graphics);
            break;
        case stateList:
            // The heading follows tabIndex. The third title is used only if tabIndex is 2.
            if (tabIndex == 0) {
                UiUtil.drawOutlinedText("全部残局", UiUtil.screenManager.width / 2, 10, 17, 0xffffff, 0x0, graphics);
            } else if (tabIndex == 1) {
                UiUtil.drawOutlinedText("精品推荐", UiUtil.screenManager.width / 2, 10, 17, 0xffffff, 0x0, graphics);
            } else if (tabIndex == 2) {
                UiUtil.drawOutlinedText("精品残局", UiUtil.screenManager.width / 2, 10, 17, 0xffffff, 0x0, graphics);
            }

            UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - (2 * UiUtil.charWidth) - 1,
                    UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0, graphics);
            graphics.setColor(0x0);

            // Clip to the 8-row box so anything outside it is cut off. Each row is lineHeight + 4
            // tall.
            graphics.setClip(listOrigin[0], listOrigin[1], listWidth + 1, visibleRows * (UiUtil.lineHeight + 4) + 1);
            // Below index 8 the page is drawn unscrolled: game i sits on row i, and the highlight
            // on row selectedRow.
            if (selectedRow < visibleRows) {
                graphics.setColor(180, 180, 0);
                graphics.fillRect(listOrigin[0], listOrigin[1] + selectedRow * (UiUtil.lineHeight + 4), listWidth,
                        UiUtil.lineHeight + 4);
                graphics.setColor(0x0);
                for (int i = 0; i < visibleRows; i++) {
                    graphics.drawRect(listOrigin[0], listOrigin[1] + i * (UiUtil.lineHeight + 4), listWidth,
                            UiUtil.lineHeight + 4);
                    // The vertical divider after the id column is redrawn on each pass and ends up
                    // as one line through all 8 rows.
                    graphics.drawLine(listOrigin[0] + UiUtil.charWidth + 15, listOrigin[1], listOrigin[0]
                            + UiUtil.charWidth + 15, listOrigin[1] + (i + 1) * (UiUtil.lineHeight + 4));
                }
                for (int i = 0; i < games.length; i++) {

                    if (games != null) {
                        graphics.drawString(games[i].id, listOrigin[0] + 4, listOrigin[1] + i
                                * (UiUtil.lineHeight + 4) + 3, Graphics.TOP | Graphics.LEFT);
                        int maxWidth = 80;
                        int stepRate = 4;
                        int stringWidth = UiUtil.font.stringWidth(games[i].name);
                        // Names wider than 80 px are clipped to an 80 px window that starts at the
                        // name column. The selected one scrolls as a marquee.
                        if (stringWidth > maxWidth) {
                            graphics.setClip(listOrigin[0] + 3 * UiUtil.charWidth, listOrigin[1], maxWidth,
                                    visibleRows * (UiUtil.lineHeight + 4) + 1);
                            if (i == selectedRow) {
                                // For the first 10 ticks the selected name stays put. After that
                                // it moves left 4 px per tick.
                                if (tick < 10) {
                                    graphics.drawString(games[i].name, listOrigin[0] + 3 * UiUtil.charWidth
                                            + scrollOffset, listOrigin[1] + i * (UiUtil.lineHeight + 4) + 3,
                                            Graphics.TOP | Graphics.LEFT);
                                } else {
                                    graphics.drawString(games[i].name, listOrigin[0] + 3 * UiUtil.charWidth
                                            + scrollOffset - (tick - 10) * stepRate, listOrigin[1]
                                            + i * (UiUtil.lineHeight + 4) + 3, Graphics.TOP | Graphics.LEFT);
                                }
                                // Once the offset passes the name's width, paint() resets tick so
                                // the pass starts over. Example: a 120 px name is at offset 0 at
                                // tick 10 and restarts at tick 41, when (41 - 10) * 4 = 124 > 120.
                                if ((tick - 10) * stepRate > stringWidth) {
                                    tick = 0;
                                }
                            } else {
                                graphics.drawString(games[i].name, listOrigin[0] + 3 * UiUtil.charWidth + scrollOffset,
                                        listOrigin[1] + i * (UiUtil.lineHeight + 4) + 3, Graphics.TOP | Graphics.LEFT);

                            }
                            // Restore the box clip before the next row is drawn.
                            graphics
                                    .setClip(listOrigin[0], listOrigin[1], listWidth + 1, visibleRows * (UiUtil.lineHeight + 4)
                                            + 1);
                        } else {

                            graphics.drawString(games[i].name, listOrigin[0] + 3 * UiUtil.charWidth + scrollOffset,
                                    listOrigin[1] + i * (UiUtil.lineHeight + 4) + 3, Graphics.TOP | Graphics.LEFT);
                        }
                        // Levels "1", "2" and "3" each pick a marker drawn right-aligned in the
                        // row. Any other value draws no marker.
                        if (games[i].level.equals("1")) {
                            graphics.drawString("易", listOrigin[0] + listWidth - 3, listOrigin[1] + i
                                    * (UiUtil.lineHeight + 4) + 3, Graphics.RIGHT | Graphics.TOP);
                        } else if (games[i].level.equals("2")) {
                            graphics.drawString("中", listOrigin[0] + listWidth - 3, listOrigin[1] + i
                                    * (UiUtil.lineHeight + 4) + 3, Graphics.RIGHT | Graphics.TOP);
                        } else if (games[i].level.equals("3")) {
                            graphics.drawString("难", listOrigin[0] + listWidth - 3, listOrigin[1] + i
                                    * (UiUtil.lineHeight + 4) + 3, Graphics.RIGHT | Graphics.TOP);
                        }

                    }
                }

            } else {
                // From index 8 on, the highlight stays on the bottom row (7) and item i is drawn
                // on row i - selectedRow + 7. Example: selectedRow 9 puts item 9 on row 7 and item
                // 2 on row 0; items 0 and 1 fall above the box and are clipped.
                graphics.setColor(180, 180, 0);
                graphics.fillRect(listOrigin[0], listOrigin[1] + 7 * (UiUtil.lineHeight + 4), listWidth,
                        UiUtil.lineHeight + 4);
                graphics.setColor(0x0);
                // At index rowCount the highlighted row holds the next-page label instead of a
                // game, and the last item sits on row 6.
                if (selectedRow == rowCount) {
                    graphics.drawString("下一页", listOrigin[0] + 5 * UiUtil.charWidth - 20, listOrigin[1] + 7
                            * (UiUtil.lineHeight + 4) + 3, Graphics.TOP | Graphics.LEFT);
                }
                for (int i = 0; i < visibleRows; i++) {
                    graphics.drawRect(listOrigin[0], listOrigin[1] + i * (UiUtil.lineHeight + 4), listWidth,
                            UiUtil.lineHeight + 4);
                    graphics.drawLine(listOrigin[0] + UiUtil.charWidth + 15, listOrigin[1], listOrigin[0]
                            + UiUtil.charWidth + 15, listOrigin[1] + (i + 1) * (UiUtil.lineHeight + 4));
                }

                for (int i = 0; i < games.length; i++) {
                    if (games != null) {
                        graphics.drawString(games[i].id, listOrigin[0] + 4, listOrigin[1] + (i - selectedRow + visibleRows - 1)
                                * (UiUtil.lineHeight + 4) + 3, Graphics.TOP | Graphics.LEFT);
                        int maxWidth = 80;
                        int stepRate = 4;
                        int stringWidth = UiUtil.font.stringWidth(games[i].name);
                        if (stringWidth > maxWidth) {

                            graphics.setClip(listOrigin[0] + 3 * UiUtil.charWidth + scrollOffset, listOrigin[1],
                                    maxWidth, visibleRows * (UiUtil.lineHeight + 4) + 1);
                            if (i == selectedRow) {
                                if (tick < 10) {
                                    graphics.drawString(games[i].name, listOrigin[0] + 3 * UiUtil.charWidth
                                            + scrollOffset, listOrigin[1] + (i - selectedRow + visibleRows - 1)
                                            * (UiUtil.lineHeight + 4) + 3, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    graphics.drawString(games[i].name, listOrigin[0] + 3 * UiUtil.charWidth
                                            - (tick - 10) * stepRate + scrollOffset, listOrigin[1]
                                            + (i - selectedRow + visibleRows - 1) * (UiUtil.lineHeight + 4) + 3, Graphics.TOP
                                            | Graphics.LEFT);
                                }
                                if ((tick - 10) * stepRate > stringWidth) {
                                    tick = 0;
                                }
                            } else {
                                graphics.drawString(games[i].name, listOrigin[0] + 3 * UiUtil.charWidth + scrollOffset,
                                        listOrigin[1] + (i - selectedRow + visibleRows - 1) * (UiUtil.lineHeight + 4) + 3,
                                        Graphics.TOP | Graphics.LEFT);

                            }
                            graphics
                                    .setClip(listOrigin[0], listOrigin[1], listWidth + 1, visibleRows * (UiUtil.lineHeight + 4)
                                            + 1);
                        } else {
                            graphics.drawString(games[i].name, listOrigin[0] + 3 * UiUtil.charWidth + scrollOffset,
                                    listOrigin[1] + (i - selectedRow + visibleRows - 1) * (UiUtil.lineHeight + 4) + 3,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        graphics.setColor(0x0);
                        if (games[i].level.equals("1")) {
                            graphics.drawString("易", listOrigin[0] + listWidth - 3, listOrigin[1]
                                    + (i - selectedRow + visibleRows - 1) * (UiUtil.lineHeight + 4) + 3, Graphics.RIGHT
                                    | Graphics.TOP);
                        } else if (games[i].level.equals("2")) {
                            graphics.drawString("中", listOrigin[0] + listWidth - 3, listOrigin[1]
                                    + (i - selectedRow + visibleRows - 1) * (UiUtil.lineHeight + 4) + 3, Graphics.RIGHT
                                    | Graphics.TOP);
                        } else if (games[i].level.equals("3")) {
                            graphics.drawString("难", listOrigin[0] + listWidth - 3, listOrigin[1]
                                    + (i - selectedRow + visibleRows - 1) * (UiUtil.lineHeight + 4) + 3, Graphics.RIGHT
                                    | Graphics.TOP);
                        }

                    }
                }
            }
            // Reset the clip to the full screen so the soft key label and later drawing are not
            // cut to the list box.
            graphics.setClip(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);
            UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0,
                    graphics);
            break;
        case stateNews:
            graphics.setColor(0x0);
            graphics.drawRect(7, rowHeight, UiUtil.screenManager.width - 14, UiUtil.screenManager.height - rowHeight
                    - UiUtil.lineHeight - 5);
            // Message lines start at x 12, inside the frame drawn at x 7.
            drawMessageLines(graphics, 12);
            UiUtil.drawOutlinedText("游戏新闻", UiUtil.screenManager.width / 2, 5, 17, 0xffffff, 0x0,
                    graphics);
            UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - (2 * UiUtil.charWidth) - 1,
                    UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0, graphics);
            break;
        case stateNetError:
            graphics.setColor(0xffffff);
            UiUtil.drawOutlinedText("网络错误！", UiUtil.screenManager.width / 2, loadingTextY, 17, 0xffffff, 0x0,
                    graphics);
            // tick / 6 % 2 shows the hint for 6 ticks and hides it for the next 6.
            if (tick / 6 % 2 == 0) {
                UiUtil.drawOutlinedText("按确认键返回", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight * 2, 17,
                        0xffffff, 0x0, graphics);
            }
            break;
        case stateDownloaded:
            graphics.setColor(0xffffff);
            UiUtil.drawOutlinedText("恭喜您，下载成功。", UiUtil.screenManager.width / 2, loadingTextY, 17, 0xffffff, 0x0,
                    graphics);
            UiUtil.drawOutlinedText("并被存入相应列表。", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight + 5,
                    17, 0xffffff, 0x0, graphics);
            if (tick / 6 % 2 == 0) {
                UiUtil.drawOutlinedText("按确认键继续", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight * 4,
                        17, 0xffffff, 0x0, graphics);
            }
            break;
        case stateExists:
            graphics.setColor(0xffffff);
            UiUtil.drawOutlinedText("该棋局已经存在，请选", UiUtil.screenManager.width / 2, loadingTextY, 17, 0xffffff, 0x0,
                    graphics);
            UiUtil.drawOutlinedText("择新的棋局重新下载！", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight + 5,
                    17, 0xffffff, 0x0, graphics);
            if (tick / 6 % 2 == 0) {
                UiUtil.drawOutlinedText("按确认键返回", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight * 4,
                        17, 0xffffff, 0x0, graphics);
            }
            break;
        case stateLoading:
            graphics.setColor(0x0);
            // tick / 6 % 4 cycles every 24 ticks: plain text, then three dots, then six dots, then
            // plain again.
            if (tick / 6 % 4 == 0) {
                graphics.drawString(loadingText, loadingTextX, loadingTextY,
                        Graphics.TOP | Graphics.LEFT);
            } else if (tick / 6 % 4 == 1) {
                graphics.drawString(loadingText + "...", loadingTextX, loadingTextY, Graphics.TOP | Graphics.LEFT);
            } else if (tick / 6 % 4 == 2) {
                graphics.drawString(loadingText + "......", loadingTextX, loadingTextY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString(loadingText, loadingTextX, loadingTextY,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (tick / 6 % 2 == 0) {
                graphics.setColor(0xffffff);
                UiUtil.drawOutlinedText("按确认键取消下载", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight
                        * 2, 17, 0xffffff, 0x0, graphics);
            }
            break;
        case stateNoSpace:
            graphics.setColor(0xffffff);
            UiUtil.drawOutlinedText("残局列表总存储已满", UiUtil.screenManager.width / 2, loadingTextY, 17, 0xffffff, 0x0,
                    graphics);
            UiUtil.drawOutlinedText("，请删除一些残局。", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight + 5,
                    17, 0xffffff, 0x0, graphics);
            if (tick / 6 % 2 == 0) {
                UiUtil.drawOutlinedText("按确认键返回", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight * 4,
                        17, 0xffffff, 0x0, graphics);
            }
            break;
        case statePayConfirm:
            graphics.setColor(0xffffff);
            // The price shown comes from ChessMIDlet.smsPrice.
            UiUtil.drawOutlinedText("每下载一盘残局需要付费" + ChessMIDlet.smsPrice + "元", UiUtil.screenManager.width / 2,
                    loadingTextY, 17, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("确认下载么？", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight + 5,
                    17, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - (2 * UiUtil.charWidth) - 1,
                    UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0,
                    graphics);
            break;
        case statePaid:
            graphics.setColor(0xffffff);
            UiUtil.drawOutlinedText("付费成功", UiUtil.screenManager.width / 2, loadingTextY, 17, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("按任意键开始下载", UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight + 5, 17,
                    0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - (2 * UiUtil.charWidth) - 1,
                    UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0,
                    graphics);
            break;
        case stateLimit:
            // The limit message is split into two lines at length >> 1, and the second line starts
            // one character later. Example: a 20-character message draws indices 0 to 9 and 11 to
            // 19, and the character at index 10 is not drawn.
            UiUtil.drawOutlinedText(DownloadQuota.limitMessage.substring(0, DownloadQuota.limitMessage.length() >> 1),
                    UiUtil.screenManager.width / 2, loadingTextY, 17, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText(DownloadQuota.limitMessage.substring(
                    (DownloadQuota.limitMessage.length() >> 1) + 1, DownloadQuota.limitMessage.length()),
                    UiUtil.screenManager.width / 2, loadingTextY + UiUtil.lineHeight + 5, 17, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - (2 * UiUtil.charWidth) - 1,
                    UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0, graphics);
            break;
        case statePayFailed:
            UiUtil.drawOutlinedText("付费失败", UiUtil.screenManager.width / 2, loadingTextY, 17, 0xffffff, 0x0, graphics);
            UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - (2 * UiUtil.charWidth) - 1,
                    UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0xffffff, 0x0, graphics);
            break;
        }
    }

    /**
     * Draws each wrapped line one lineHeight below the one before, starting at footerOffset.
     * messageLines must be non-null.
     */
    private void drawMessageLines(Graphics graphics, int offsetX) {
        graphics.setColor(0x0);
        for (int i = 0; i < messageLines.length; i++) {
            graphics.drawString(messageLines[i], offsetX, footerOffset + UiUtil.lineHeight * i, 0);
        }
    }

    /**
     * Called once per frame. It advances tick, pins pageNumber while the tab menu is shown, and
     * applies a finished fetch.
     */
    public void update() {
        tick++;

        // Wrapping at 10000 keeps tick small. The blinking and the dot cycle just start over.
        if (tick > 10000) {
            tick = 0;
        }
        // Keeps pageNumber at 1 in the tab menu, so whichever tab is chosen starts from its first
        // page.
        if (state == stateTabs) {
            pageNumber = 1;
        }
        // previousState says what the completed fetch was for. Nothing happens until isReady() is
        // true.
        switch (previousState) {
        case stateTabs:
            if (tabIndex != 2) {
                if (isReady()) {
                    // A first page arrived. Show the list, restart tick, take the games and raise
                    // pageNumber from 1 to 2, so the next-page entry asks for the page after this
                    // one.
                    state = stateList;
                    tick = 0;
                    games = network.getGames();
                    rowCount = games.length;
                    System.out.println("<state_mainshow> maxSubIndex = " + rowCount);
                    pageNumber++;
                    // Clearing ready consumes the result. Without this, the same fetch would be
                    // applied again on the next frame.
                    network.setReady(false);

                }
            } else {
                if (isReady()) {
                    messageText = network.getMessage();
                    // Wraps the message at 140 px in two passes. The first counts lines so the
                    // array can be sized, and the second fills it using the same rule.
                    int maxWidth = 140;
                    StringBuffer buffer = new StringBuffer();
                    int iMessageLineNums = 0;
                    int stringLen = messageText.length();
                    // Starts at 1 to count the final remainder line.
                    iMessageLineNums++;
                    for (int index = 0; index < stringLen; index++) {
                        buffer.append(messageText.charAt(index));
                        // A line breaks after the character that makes it wider than 140 px, and
                        // that character stays on the line. Example: three breaks give four lines,
                        // the last holding the remainder, which is empty if the text ends right at
                        // a break. An empty message gives one empty line.
                        if (UiUtil.font.stringWidth(buffer.toString()) > maxWidth) {
                            buffer.delete(0, buffer.length());
                            iMessageLineNums++;
                        }
                    }
                    buffer.delete(0, buffer.length());
                    String[] newMessageLines = new String[iMessageLineNums];
                    int iLineNum = 0;
                    for (int index = 0; index < stringLen; index++) {
                        buffer.append(messageText.charAt(index));
                        if (UiUtil.font.stringWidth(buffer.toString()) > maxWidth) {
                            newMessageLines[iLineNum] = buffer.toString();
                            buffer.delete(0, buffer.length());
                            iLineNum++;
                        }
                    }
                    newMessageLines[iLineNum] = buffer.toString();
                    messageLines = newMessageLines;
                    state = stateNews;
                    network.setReady(false);
                    // tabIndex goes back to 0, so leaving the news lands on the first tab.
                    tabIndex = 0;
                }
            }
            break;
        case statePaid:
        // Shared by list and paid. Index rowCount means the fetch was the next page; otherwise it
        // was the board for currentGameIndex.
        case stateList:

            // selectedRow still equals rowCount only when the next-page entry started the fetch.
            if (selectedRow == rowCount) {
                if (isReady()) {
                    state = stateList;
                    tick = 0;
                    games = network.getGames();
                    rowCount = games.length;
                    System.out.println("<state state_sub_allchess> maxSubIndex = " + rowCount);
                    pageNumber++;
                    network.setReady(false);
                    // The new page opens on its first row.
                    selectedRow = 0;
                }
            } else {
                if (isReady()) {
                    // Stores the fetched board on the chosen game, saves that game through
                    // UiUtil.saves, and shows the success message.
                    games[currentGameIndex].board = network.getBoard();
                    System.out.println("gameInfo:");
                    System.out.println(games[currentGameIndex].board);
                    UiUtil.saves.save(games[currentGameIndex]);
                    state = stateDownloaded;
                    network.setReady(false);

                }
            }

            break;
        default:
            break;
        }

    }

    /**
     * update() treats a true flag as a finished fetch with results to collect. Only setReady
     * changes it.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * update() passes false here after it reads a result. Nothing in this class passes true.
     */
    public void setReady(boolean b) {
        ready = b;
    }
}

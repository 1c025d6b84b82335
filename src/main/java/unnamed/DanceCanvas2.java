/*
 * Runs the menu side of a dance-lesson MIDlet on a 208×208 full-screen canvas: a splash screen, a
 * chain of loading steps, a language menu, a lesson menu, a lesson description, an options menu,
 * help and about pages, an in-song menu and an error page. A background thread in run() acts as a
 * state machine: setState() records the new and previous state and raises stateEntered, so each
 * state does its setup once and then idles in 100 ms steps. paint() draws whatever the current
 * state needs, using fields that run() and keyPressed() prepare, and keyPressed() moves between
 * states. The companion loader canvas runs on its own thread; it is handed file paths or a song
 * index, and it is shown during playback. advance() completes each loading step.
 */
package unnamed;

import TeldaNix.TeldaNix_2;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DanceCanvas2 extends FullCanvas implements Runnable {
    /**
     * Index into the per-language Resources arrays. It is -1 when no valid saved value exists, and
     * then the loading chain sends the user to the language menu after state 3.
     */
    public int language;
    public boolean musicEnabled;
    /**
     * Toggled by the options row labelled with cameraLabels, which is only listed while
     * loader.isPaused is true.
     */
    public boolean effectsEnabled;

    private TeldaNix_2 midlet;
    private StringSplitter tokenizer;
    private SaveStore settings;
    private Image coverImage;
    private Image backImage;
    private Image okImage;
    private Image backButtonImage;
    private Image exitButtonImage;
    private Image playImage;
    private Image stopImage;
    private Image pauseImage;
    /**
     * Companion canvas with its own thread. It takes load requests through setTextPath,
     * setTimingPath, requestConfig and setSongIndex, and it is displayed in state 6.
     */
    private DanceCanvas loader;
    private Thread loaderThread;
    private String currentText;
    private String lineBuffer;
    /**
     * Wrapped text lines, built when states 5 and 10 are entered and drawn by paint.
     */
    private Vector messages;

    private int state;
    private int previousState;
    /**
     * Raised by setState. Each state's entry block runs while this is true and then clears it, so
     * later passes of run take the idle branch.
     */
    private boolean stateEntered;
    /**
     * selection and position are shared scratch values whose meaning depends on the state:
     * highlighted row and previous row in menus, splash tick limit and counter, progress bar
     * units, running x and width limit while wrapping, and text y or scroll offset. Every state's
     * entry block sets the ones it uses.
     */
    private int selection;
    private int position;
    private int index;
    private boolean needsRedraw;
    private int textX;
    private int textY;
    /**
     * Half of the 208-pixel drawing area. It serves both as the horizontal centre for text and as
     * the vertical centre around which menus and text blocks are placed.
     */
    private int centerX = 104;
    private int selectedItem;
    /**
     * While true, keyPressed ignores every key. The loading states set it and advance clears it.
     */
    private boolean loading;
    /**
     * Picks between resuming (startPlayback) and restarting (startSong) when state 6 is entered.
     */
    private boolean returnToMenu;
    /**
     * Set when the language menu is opened from options, so that after the new language text
     * loads, advance returns to options (8) instead of the lesson menu (4).
     */
    private boolean returnToOptions;
    /**
     * y of the first menu row, computed on entry so the rows sit around centerX.
     */
    private int menuTop;

    public DanceCanvas2(TeldaNix_2 midlet) {
        this.midlet = midlet;

        // The loader receives this canvas and starts its thread before any image is loaded here.
        loader = new DanceCanvas(this);
        loaderThread = new Thread(loader);
        loaderThread.start();

        settings = new SaveStore();
        // The vector has to exist before loadSettings, because loadSettings clears it.
        messages = new Vector();
        // loadSettings resets Resources.err to false, so it runs before the image loads. Any
        // failure below leaves err set, and run switches to the error state on its first pass.
        loadSettings();
        try {
            coverImage = Image.createImage("/portada.png");
            backImage = Image.createImage("/Back_menus.png");
            okImage = Image.createImage("/btt_ok.png");
            exitButtonImage = Image.createImage("/btt_exit.png");
            backButtonImage = Image.createImage("/btt_back.png");
            playImage = Image.createImage("/btt_play.png");
            stopImage = Image.createImage("/btt_stop.png");
            pauseImage = Image.createImage("/btt_pause.png");
            // The Nokia DeviceControl call sets light 0, the display backlight, to level 100.
            DeviceControl.setLights(0, 100);
        } catch (Exception e) {
            Resources.err = true;
            Resources.errMsg = "GameManager Init : " + e.toString();
        }
    }

    private void loadSettings() {
        // Starts at the splash state with stateEntered true, so the first pass of run performs the
        // splash setup.
        state = 0;
        previousState = 0;
        loading = false;
        returnToOptions = false;
        stateEntered = true;
        musicEnabled = true;
        effectsEnabled = false;
        returnToMenu = false;
        Resources.err = false;
        try {
            // Reads record 1 under "TeldaNix_Lang", the same key and record that state 1 writes
            // when a language is picked. A missing or non-numeric value lands in the catch and
            // gives -1.
            language = Integer.parseInt(settings.loadString("TeldaNix_Lang", 1).trim());
        } catch (Exception e) {
            e.printStackTrace();
            language = -1;
        }
        messages.removeAllElements();
    }

    public final void run() {
        do {
            // setState() sets stateEntered, so state 13 must clear Resources.err on entry.
            // Otherwise every pass would re-enter it and redo its entry work.
            if (Resources.err) {
                setState(13);
            }
            // Each pass performs either the current state's entry work or one idle step. Most idle
            // steps sleep 100 ms, which paces the endless loop.
            switch (state) {
                case 0:
                    if (stateEntered) {
                        try {
                            // States 6 and 14 drop the cover image, so the splash reloads it if
                            // needed.
                            if (coverImage == null) {
                                coverImage = Image.createImage("/portada.png");
                            }
                        } catch (Exception e) {
                        }
                        // Waits 20 ticks of about 100 ms, roughly two seconds, before moving to
                        // state 14. A select key press sets position to selection, which ends the
                        // wait on the next pass.
                        selection = 20;
                        position = 0;
                        needsRedraw = true;
                        stateEntered = false;
                    } else if (position >= selection) {
                        setState(14);
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        position++;
                    }
                    repaint();
                    break;

                case 1:
                    if (stateEntered) {
                        if (previousState != 5) {
                            selection = 0;
                        }
                        position = 0;
                        // Centres the rows, with example numbers: 3 names give 104 - 45/2 = 104 -
                        // 22 = 82. paint spaces the rows 20 apart.
                        menuTop = centerX - 15 * Resources.languageNames.length / 2;
                        needsRedraw = true;
                        stateEntered = false;
                        repaint();
                        // Forces the menu to be painted before the state starts idling.
                        serviceRepaints();
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 2:
                    if (stateEntered) {
                        loading = true;
                        needsRedraw = true;
                        // Coming from state 3, selection is kept, so the progress bar continues
                        // from where the earlier loads left it.
                        if (previousState != 3) {
                            selection = 0;
                        }
                        // language is at least 0 here: advance only moves from 3 to 2 when
                        // language is not -1, and state 1 sets it before entering 2.
                        currentText = Resources.textFiles[language];
                        loader.setTextPath(currentText);
                        stateEntered = false;
                    } else {
                        try {
                            // Each idle pass adds one unit to the progress bar, which is 10 pixels
                            // in drawProgress.
                            selection++;
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    break;

                case 3:
                    if (stateEntered) {
                        loading = true;
                        needsRedraw = true;
                        // selection is not reset here, so the bar keeps growing from the point
                        // state 14 reached.
                        loader.setTimingPath("/sprites_sequences_2.txt");
                        stateEntered = false;
                    } else {
                        try {
                            selection++;
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    break;

                case 4:
                    if (stateEntered) {
                        // Returning from a lesson description re-highlights that lesson. Returning
                        // from options highlights row 4, the title row that opens options.
                        selection = previousState != 5 ? 0 : selectedItem;
                        if (previousState == 8) {
                            selection = 4;
                        }
                        // One extra row is counted for the title. With 4 lessons: 104 - 75/2 = 104
                        // - 37 = 67.
                        menuTop = centerX - 15 * (Resources.lessonNames[language].length + 1) / 2;
                        position = 0;
                        needsRedraw = true;
                        stateEntered = false;
                        repaint();
                        serviceRepaints();
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 5:
                    if (stateEntered) {
                        messages.removeAllElements();
                        // While wrapping, selection is the running x, starting at the 5-pixel
                        // margin, and position is the 208-pixel line limit.
                        selection = 5;
                        position = 208;
                        currentText = loader.getSubtitle(selectedItem);
                        lineBuffer = "";
                        // For each token, the word plus a space is measured. If it would cross the
                        // limit, the current line is stored and the word starts a new one at x =
                        // 5; the loop update then adds the word's width to x. Example: at x = 150,
                        // a 70-pixel word gives 220 > 208, so x becomes 5 and then 75.
                        for (tokenizer = new StringSplitter(currentText, " "); tokenizer.hasMore(); selection += Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length)) {
                            currentText = tokenizer.nextToken().trim() + " ";
                            if (selection + Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length) > position) {
                                messages.addElement(new String(lineBuffer));
                                lineBuffer = new String(currentText);
                                selection = 5;
                            } else {
                                lineBuffer = lineBuffer + currentText;
                            }
                        }

                        // The last partial line is added after the loop ends.
                        messages.addElement(new String(lineBuffer));
                        // Two extra lines are counted for the lesson title and the 30-pixel gap
                        // paint leaves under it. With 4 lines: 104 - 90/2 = 59.
                        position = centerX - ((messages.size() + 2) * 15) / 2;
                        needsRedraw = true;
                        stateEntered = false;
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    break;

                case 6:
                    if (stateEntered) {
                        // The cover is released while the loader canvas is on screen. State 0
                        // reloads it if it is needed again.
                        coverImage = null;
                        midlet.showScreen(loader);
                        // returnToMenu is set by the right soft key in states 7/12. Then playback
                        // resumes instead of starting the song over.
                        if (!returnToMenu) {
                            loader.startSong();
                        } else {
                            loader.startPlayback();
                        }
                        stateEntered = false;
                    } else {
                        try {
                            // Playback is the loader's job, so this state only idles, in 1 s
                            // steps.
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 7:
                case 12:
                    if (stateEntered) {
                        // State 11 releases the background to free memory before a song loads, so
                        // it is reloaded here.
                        if (backImage == null) {
                            try {
                                backImage = Image.createImage("/Back_menus.png");
                            } catch (Exception e) {
                            }
                        }
                        while (backImage == null) {
                            try {
                                Thread.sleep(50L);
                            } catch (Exception e) {
                            }
                        }
                        // Takes the display back from the loader canvas.
                        midlet.showScreen(this);
                        selection = 0;
                        position = 0;
                        // Same centring as the other menus, with one extra row counted.
                        menuTop = centerX - 15 * (Resources.menuItems[language].length + 1) / 2;
                        stateEntered = false;
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    break;

                case 8:
                    if (stateEntered) {
                        selection = 0;
                        position = 0;
                        // The start depends on the row count: 5 rows when paused (camera row
                        // included), 4 otherwise. That gives 63 or 70.
                        menuTop = loader.isPaused ? centerX - 41 : centerX - 34;
                        needsRedraw = true;
                        stateEntered = false;
                        repaint();
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 9:
                    if (stateEntered) {
                        // position is the scroll offset, the y of the first text line, starting
                        // just below the clip top at 15. selection mirrors it until paint computes
                        // where the text ends.
                        position = 15;
                        selection = position;
                        stateEntered = false;
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    serviceRepaints();
                    break;

                case 10:
                    if (stateEntered) {
                        messages.removeAllElements();
                        selection = 5;
                        position = 208;
                        // Same wrapping as state 5, applied to the version text for the current
                        // language.
                        currentText = Resources.versionTexts[language];
                        lineBuffer = "";
                        for (tokenizer = new StringSplitter(currentText, " "); tokenizer.hasMore(); selection += Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length)) {
                            currentText = tokenizer.nextToken().trim() + " ";
                            if (selection + Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length) > position) {
                                messages.addElement(new String(lineBuffer));
                                lineBuffer = new String(currentText);
                                selection = 5;
                            } else {
                                lineBuffer = lineBuffer + currentText;
                            }
                        }

                        messages.addElement(new String(lineBuffer));
                        // There is no title here, so only the lines count. With 6 lines: 104 -
                        // 90/2 = 59.
                        position = centerX - (messages.size() * 15) / 2;
                        needsRedraw = true;
                        stateEntered = false;
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    serviceRepaints();
                    break;

                case 11:
                    if (stateEntered) {
                        // The background and bar frame are painted synchronously first, because
                        // paint draws the frame for this state only while backImage is not null.
                        needsRedraw = true;
                        repaint();
                        serviceRepaints();
                        // Releases the menu background and asks for garbage collection before the
                        // song is loaded.
                        backImage = null;
                        try {
                            System.gc();
                            Thread.sleep(100L);
                        } catch (Exception e) {
                        }
                        // A fresh song start, so state 6 will start the song.
                        returnToMenu = false;
                        selection = 0;
                        // The lesson picked in state 4 is passed on as the song index.
                        loader.setSongIndex(selectedItem);
                        stateEntered = false;
                    } else {
                        try {
                            selection++;
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    break;

                case 13:
                    if (stateEntered) {
                        // Playback is paused and this canvas is shown again, so the error page
                        // from paint becomes visible.
                        loader.pausePlayback();
                        midlet.showScreen(this);
                        Resources.err = false;
                        stateEntered = false;
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 14:
                    if (stateEntered) {
                        // Starts the loading chain 14 → 3 → 2 (or → 1 when there is no language)
                        // with an empty bar, and releases the cover image.
                        coverImage = null;
                        loading = true;
                        needsRedraw = true;
                        selection = 0;
                        loader.requestConfig();
                        stateEntered = false;
                    } else {
                        try {
                            selection++;
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    break;
            }
        } while (true);
    }

    /**
     * Draws the current state only, reading the fields run and keyPressed have prepared. Every
     * state clips to the 208×208 area or to parts of it.
     */
    public final void paint(Graphics g) {
        g.setFont(Resources.menuFont);
        switch (state) {
            case 0:
                g.setClip(0, 0, 208, 208);
                g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                g.setClip(0, 0, 208, 208);
                g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The highlight bar sits on the selected row, with rows spaced 20 pixels apart.
                textY = menuTop + selection * 20;
                drawHighlight(g, textY);
                g.setClip(0, 0, 208, 208);
                for (index = 0; index < Resources.languageNames.length; index++) {
                    textX = centerX - g.getFont().charsWidth(Resources.languageNames[index].toCharArray(), 0, Resources.languageNames[index].length()) / 2;
                    textY = menuTop + index * 20;
                    // The selected row is drawn in the background colour so it shows over the
                    // highlight bar.
                    g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                    g.drawString(Resources.languageNames[index], textX, textY, Graphics.TOP | Graphics.LEFT);
                }

                // The back key is shown only when this menu was opened from options, which matches
                // the only case in which the right soft key acts here.
                if (previousState == 8) {
                    drawSoftKeys(g, true);
                } else {
                    drawSoftKeys(g, false);
                }
                break;

            case 2:
            case 3:
            case 11:
                // The background and bar frame are drawn once per entry. Later repaints only
                // extend the bar.
                if (needsRedraw && backImage != null) {
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(Resources.textColor);
                    g.fillRect(2, 94, 204, Graphics.TOP | Graphics.LEFT);
                    needsRedraw = false;
                }

                drawProgress(g);
                break;

            case 4:
                g.setClip(0, 0, 208, 208);
                g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                textY = menuTop + selection * 20;
                drawHighlight(g, textY);
                g.setClip(0, 0, 208, 208);
                // Exactly four lesson rows are drawn. After the loop index is 4, so the title row
                // below is highlighted when selection is 4.
                for (index = 0; index < 4; index++) {
                    textX = centerX - g.getFont().charsWidth(Resources.lessonNames[language][index].toCharArray(), 0, Resources.lessonNames[language][index].length()) / 2;
                    textY = menuTop + index * 20;
                    g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                    g.drawString(Resources.lessonNames[language][index], textX, textY, Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                currentText = Resources.menuTitle[language];
                textX = centerX - g.getFont().charsWidth(currentText.toCharArray(), 0, currentText.length()) / 2;
                textY = menuTop + 80;
                g.drawString(currentText, textX, textY, Graphics.TOP | Graphics.LEFT);
                drawSoftKeys(g, true);
                break;

            case 5:
                g.setClip(0, 0, 208, 208);
                g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Text is clipped between y 15 and y 191, where the soft-key strip begins.
                g.setClip(0, 15, 203, 176);
                g.setColor(Resources.textColor);
                textY = position;
                index = centerX - Resources.menuFont.charsWidth(Resources.lessonNames[language][selectedItem].toCharArray(), 0, Resources.lessonNames[language][selectedItem].toCharArray().length) / 2;
                g.drawString(Resources.lessonNames[language][selectedItem], index, textY, Graphics.TOP | Graphics.LEFT);
                textY += 30;
                tokenizer = new StringSplitter(currentText, " ");
                // selection is reused as the line counter. Key handling in state 5 does not read
                // it.
                for (selection = 0; selection < messages.size(); selection++) {
                    currentText = (String) messages.elementAt(selection);
                    index = centerX - Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length) / 2;
                    g.drawString(currentText, index, textY, Graphics.TOP | Graphics.LEFT);
                    textY += 15;
                }

                drawSoftKeys(g, true);
                break;

            case 7:
            case 12:
                g.setClip(0, 0, 208, 208);
                g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                textY = menuTop + selection * 20;
                drawHighlight(g, textY);
                g.setClip(0, 0, 208, 208);
                for (index = 0; index < Resources.menuItems[language].length; index++) {
                    textX = centerX - g.getFont().charsWidth(Resources.menuItems[language][index].toCharArray(), 0, Resources.menuItems[language][index].length()) / 2;
                    textY = menuTop + index * 20;
                    g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                    g.drawString(Resources.menuItems[language][index], textX, textY, Graphics.TOP | Graphics.LEFT);
                }

                drawSoftKeys(g, true);
                break;

            case 8:
                textX = 40;
                g.setClip(0, 0, 208, 208);
                g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Option rows are 15 pixels apart, closer than in the other menus.
                textY = menuTop + selection * 15;
                drawHighlight(g, textY);
                g.setClip(0, 0, 208, 208);
                g.setColor(Resources.textColor);
                index = 0;
                textY = menuTop;
                currentText = Resources.soundLabels[language] + ": " + (musicEnabled ? Resources.onLabels[language] : Resources.offLabels[language]);
                textX = centerX - g.getFont().charsWidth(currentText.toCharArray(), 0, currentText.length()) / 2;
                g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                g.drawString(currentText, textX, textY, Graphics.TOP | Graphics.LEFT);
                index++;
                // The camera row appears only while paused, which shifts the later rows down one
                // index. keyPressed uses two matching row maps.
                if (loader.isPaused) {
                    textY += 15;
                    currentText = Resources.cameraLabels[language] + ": " + (effectsEnabled ? Resources.onLabels[language] : Resources.offLabels[language]);
                    textX = centerX - g.getFont().charsWidth(currentText.toCharArray(), 0, currentText.length()) / 2;
                    g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                    g.drawString(currentText, textX, textY, Graphics.TOP | Graphics.LEFT);
                    index++;
                }

                textY += 15;
                currentText = Resources.changeLanguageLabels[language];
                textX = centerX - g.getFont().charsWidth(currentText.toCharArray(), 0, currentText.length()) / 2;
                g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                g.drawString(currentText, textX, textY, Graphics.TOP | Graphics.LEFT);
                index++;
                textY += 15;
                currentText = Resources.instructionLabels[language];
                textX = centerX - g.getFont().charsWidth(currentText.toCharArray(), 0, currentText.length()) / 2;
                g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                g.drawString(currentText, textX, textY, Graphics.TOP | Graphics.LEFT);
                index++;
                textY += 15;
                currentText = Resources.aboutLabels[language];
                textX = centerX - g.getFont().charsWidth(currentText.toCharArray(), 0, currentText.length()) / 2;
                g.setColor(index != selection ? Resources.textColor : Resources.backgroundColor);
                g.drawString(currentText, textX, textY, Graphics.TOP | Graphics.LEFT);
                index++;
                drawSoftKeys(g, true);
                break;

            case 9:
                g.setClip(0, 0, 208, 208);
                g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawSoftKeys(g, true);
                g.setColor(Resources.textColor);
                g.setClip(5, 15, 203, 176);
                index = 5;
                currentText = Resources.instructionTexts[language];
                tokenizer = new StringSplitter(currentText, " ");
                // selection holds the current line's y while the text is laid out
                selection = position;
                while (tokenizer.hasMore()) {
                    currentText = tokenizer.nextToken();
                    // A "\n" token moves down 30 pixels and returns to the left margin. Other
                    // words wrap at 208 like the text in state 5.
                    if (currentText.equals("\n")) {
                        selection += 30;
                        index = 5;
                    } else {
                        currentText = currentText + " ";
                        if (index + Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length) > 208) {
                            selection += 15;
                            index = 5;
                        }
                        g.drawString(currentText, index, selection, Graphics.TOP | Graphics.LEFT);
                        index += Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length);
                    }
                }

                // After the loop, selection is one line below the last text line. The down key
                // compares it with 191 to decide whether more text is left to scroll.
                selection += 15;
                break;

            case 10:
                // Drawn only once per entry, while needsRedraw is set.
                if (needsRedraw) {
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    drawSoftKeys(g, true);
                    g.setColor(Resources.textColor);
                    g.setClip(0, 15, 203, 176);
                    textY = position;
                    tokenizer = new StringSplitter(currentText, " ");
                    for (selection = 0; selection < messages.size(); selection++) {
                        currentText = (String) messages.elementAt(selection);
                        index = centerX - Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length) / 2;
                        g.drawString(currentText, index, textY, Graphics.TOP | Graphics.LEFT);
                        textY += 15;
                    }

                    needsRedraw = false;
                }
                break;

            case 13:
                g.setClip(0, 0, 208, 208);
                g.setColor(0xffffff);
                g.fillRect(0, 0, 208, 208);
                g.setColor(Resources.backgroundColor);
                currentText = Resources.errMsg;
                // The error message is split at periods, each piece gets its period back, and the
                // pieces are wrapped at 208 pixels, followed by the notice line.
                tokenizer = new StringSplitter(currentText, ".");
                selection = position;
                index = 5;
                for (; tokenizer.hasMore(); index += Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length)) {
                    currentText = tokenizer.nextToken();
                    currentText = currentText + ".";
                    if (index + Resources.menuFont.charsWidth(currentText.toCharArray(), 0, currentText.toCharArray().length) > 208) {
                        selection += 15;
                        index = 5;
                    }
                    g.drawString(currentText, index, selection, Graphics.TOP | Graphics.LEFT);
                }

                selection += 15;
                g.drawString(Resources.notice, 5, selection, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Keeps the previous state because states 1, 4 and the right key in state 1 change behaviour
     * depending on where they were reached from.
     */
    public final void setState(int newState) {
        previousState = state;
        state = newState;
        stateEntered = true;
    }

    /**
     * Full-width bar drawn at the given row y.
     */
    private static void drawHighlight(Graphics g, int position) {
        g.setColor(Resources.textColor);
        g.fillRect(0, position, 208, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Soft-key images are 60×17 slots in the bottom corners: left at x 0, right at x 148 (208 -
     * 60), both at y 191. The right slot shows exit in state 4, where the right key quits.
     */
    private void drawSoftKeys(Graphics g, boolean showBack) {
        g.setClip(0, 191, 60, 17);
        g.drawImage(okImage, 0, 191, Graphics.TOP | Graphics.LEFT);
        if (showBack) {
            g.setClip(148, 191, 60, 17);
            g.drawImage(state == 4 ? exitButtonImage : backButtonImage, 148, 191, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Uses the same two corner slots: play or pause on the left, stop on the right. This class
     * itself does not call it.
     */
    public final void drawPlayPauseKeys(Graphics g, boolean play) {
        g.setClip(0, 191, 60, 17);
        g.drawImage(play ? playImage : pauseImage, 0, 191, Graphics.TOP | Graphics.LEFT);
        g.setClip(148, 191, 60, 17);
        g.drawImage(stopImage, 148, 191, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The bar is clipped to 202 pixels, so any selection of 21 or more fills it (21 × 10 = 210).
     */
    private void drawProgress(Graphics g) {
        g.setClip(3, 95, 202, 18);
        g.setColor(Resources.backgroundColor);
        g.fillRect(3, 95, selection * 10, 18);
    }

    public final void advance() {
        // For steps that end a loading chain, the bar is forced full (30 units = 300 px, beyond
        // the 202-px clip), repainted, and held for 100 ms so the full bar is visible. State 14
        // and state 3 with a known language skip this because the next load continues the same
        // bar.
        if ((state == 3 && language == -1) || state == 2 || state == 11) {
            selection = 30;
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        switch (state) {
            case 3:
                // With no saved language, the language menu comes up before any text is loaded.
                if (language == -1) {
                    setState(1);
                } else {
                    setState(2);
                }
                break;

            case 2:
                // The flag is cleared once used, so a later language load returns to the lesson
                // menu.
                if (returnToOptions) {
                    setState(8);
                    returnToOptions = false;
                } else {
                    setState(4);
                }
                break;

            case 11:
                setState(6);
                break;

            case 14:
                setState(3);
                break;
            default:
                break;
        }

        // Keys are accepted again once the step is done.
        loading = false;
    }

    public final void keyPressed(int key) {
        // Every key is dropped while a load is running.
        if (loading) {
            return;
        }
        // In the error state, any key closes the application.
        if (state == 13) {
            midlet.destroyApp(true);
        }
        switch (key) {
            case -6 : // left soft key
            case -5 : // select
                switch (state) {
                    case 8:
                        if (loader.isPaused) {
                            switch (selection) {
                                case 0:
                                    musicEnabled = !musicEnabled;
                                    repaint();
                                    serviceRepaints();
                                    break;

                                case 1:
                                    effectsEnabled = !effectsEnabled;
                                    repaint();
                                    serviceRepaints();
                                    break;

                                case 2:
                                    returnToOptions = true;
                                    setState(1);
                                    break;

                                case 3:
                                    setState(9);
                                    break;

                                case 4:
                                    setState(10);
                                    break;
                            }
                        } else {
                            switch (selection) {
                                case 0:
                                    musicEnabled = !musicEnabled;
                                    repaint();
                                    serviceRepaints();
                                    break;

                                case 1:
                                    returnToOptions = true;
                                    setState(1);
                                    break;

                                case 2:
                                    setState(9);
                                    break;

                                case 3:
                                    setState(10);
                                    break;
                            }
                        }
                        break;

                    case 5:
                        setState(11);
                        break;

                    case 9:
                    case 10:
                        setState(8);
                        break;

                    case 1:
                        // The row index is the language index. It is saved under the same key and
                        // record that loadSettings reads, and then the text for that language is
                        // loaded.
                        language = selection;
                        SaveStore.saveRecord("TeldaNix_Lang", Integer.toString(language), 1);
                        setState(2);
                        break;

                    case 4:
                        // Row 4 is the title row below the four lessons, and it opens options.
                        if (selection > 3) {
                            setState(8);
                        } else {
                            selectedItem = selection;
                            setState(5);
                        }
                        break;

                    case 7:
                    case 12:
                        switch (selection) {
                            // Restarts the song from the beginning, because state 6 sees
                            // returnToMenu false and calls startSong.
                            case 0:
                                returnToMenu = false;
                                setState(6);
                                break;

                            case 1:
                                setState(4);
                                break;

                            case 2:
                                setState(1);
                                break;

                            case 3:
                                // The loader is released before the MIDlet is destroyed.
                                loader.release();
                                midlet.destroyApp(true);
                                break;
                        }
                        break;

                    case 0:
                        // Ends the splash wait early: run sees position >= selection on its next
                        // pass.
                        position = selection;
                        break;
                }
                break;

            case -7 : // right soft key
                switch (state) {
                    case 5:
                        setState(4);
                        break;

                    case 9:
                    case 10:
                        setState(8);
                        break;

                    case 8:
                        setState(4);
                        break;

                    case 1:
                        if (previousState == 8) {
                            setState(8);
                        }
                        break;

                    case 7:
                    case 12:
                        // Resumes instead: state 6 calls startPlayback when this flag is set.
                        returnToMenu = true;
                        setState(6);
                        break;

                    case 4:
                        midlet.destroyApp(true);
                        break;
                }
                break;

            case -1 : // up
                switch (state) {
                    case 8:
                        // position keeps the previously highlighted row before the highlight
                        // moves.
                        if (selection > 0) {
                            position = selection;
                            selection--;
                        }
                        break;

                    case 1:
                        if (selection > 0) {
                            position = selection;
                            selection--;
                        }
                        break;

                    case 4:
                        if (selection > 0) {
                            position = selection;
                            selection--;
                        }
                        break;

                    case 7:
                    case 12:
                        if (selection > 0) {
                            position = selection;
                            selection--;
                        }
                        break;

                    case 9:
                    case 10:
                        // Scrolls back up in 15-pixel steps, never past the starting offset of 15.
                        if (position < 15) {
                            position += 15;
                        }
                        break;
                }
                repaint();
                serviceRepaints();
                break;

            case -2 : // down
                switch (state) {
                    case 1:
                        if (selection < Resources.languageNames.length - 1) {
                            position = selection;
                            selection++;
                        }
                        break;

                    case 8:
                        if (loader.isPaused) {
                            // When paused, 5 rows exist (last index 4); otherwise 4 rows (last
                            // index 3).
                            if (selection < 4) {
                                position = selection;
                                selection++;
                            }
                        } else if (selection < 3) {
                            position = selection;
                            selection++;
                        }
                        break;

                    case 4:
                        // Four lessons plus the title row, which has index 4.
                        if (selection < 4) {
                            position = selection;
                            selection++;
                        }
                        break;

                    case 7:
                    case 12:
                        if (selection < 3) {
                            position = selection;
                            selection++;
                        }
                        break;

                    case 9:
                    case 10:
                        // selection is where the text ended in the last paint. The page scrolls
                        // down only while text still reaches past the soft-key strip at 191.
                        if (selection > 191) {
                            position -= 15;
                        }
                        break;
                }
                repaint();
                serviceRepaints();
                break;
        }
    }
}

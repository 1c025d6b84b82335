/*
 * Plays a dance lesson on a 208x208 full-screen canvas: a worker thread in run() loops over a byte
 * state, and the STATE_LOAD_* states each load one resource, call parent.advance() and drop back
 * to STATE_INIT. loadMidi turns the text events of a MIDI file into foot moves (eventList) and,
 * using the per-move frame lists from loadTiming, into timed frame changes (eventBeats), so timing
 * must be loaded before the MIDI. In STATE_DRAW each pass compares elapsed milliseconds with the
 * next beat and next event, updates the dance frame, foot coordinates and wrapped lyric lines, and
 * sets dirty flags that paint() consumes to redraw only those regions. setState always raises
 * forceInit, so each state runs its entry step once on its next pass.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas driven by its own thread: run() acts on the current state, and loading work is queued by
 * switching to one of the STATE_LOAD_* states, which loads one resource and then calls
 * parent.advance().
 */
public final class DanceCanvas extends Canvas implements Runnable {
	
	// Image
	private Image background; 
	/**
	 * Foot sprites numbered up to 14 are cut from feetSprite; higher numbers come from
	 * feetSprite2, which paint() anchors with the 10 and 16 offsets swapped.
	 */
	private Image feetSprite;  
	private Image feetSprite2;  

	/**
	 * One PlayPosition per MIDI time step, in file order: index is the time in ms, first and
	 * second the right and left foot moves, column the move number into frameTime and row the
	 * 1-based lyric number.
	 */
	private Vector eventList;  
	
	/**
	 * IntPair beats (time in ms, 1-based frame number) built by loadMidi and used in order through
	 * beatCount.
	 */
	private Vector eventBeats;
	
	/**
	 * Lyric lines from the text file, line n stored at index n-1.
	 */
	private Vector text;
	
	/**
	 * One EventList per timing line, in file order; its items are the Integer frame numbers of one
	 * move, picked by column - 1.
	 */
	private Vector frameTime;
	
	/**
	 * Subtitle lines from after the "****" marker, line n at index n-1.
	 */
	private Vector subtitles;
	
	/**
	 * Dance sprite sheets loaded by loadConfig; sheet n sits at index n-1.
	 */
	private Vector frameList;  

	private MusicPlayer player; 
	
	/**
	 * Left foot anchor; each event moves x by 10 px per step and y up by 15 px per step.
	 */
	private int left_x, left_y;  
	
	/**
	 * 1-based index into the Resources.FOOT_SPRITE_* tables.
	 */
	private int left_sprite; 
	
	private int right_x, right_y; 
	
	private int right_sprite; 
	
	private int lyricIndex; 
	
	// Number of the dance sprite sheet holding the current frame.
	private int sheet; 

	private boolean paintBg; 
	
	private String textPath;
	
	/**
	 * Offset of the current frame's cell inside its sheet, used to shift the sheet under the clip.
	 */
	private int sprite_x, sprite_y; 

	/**
	 * Index of nextPosition in eventList.
	 */
	private int eventCount; 

	private String midiPath; 

	/**
	 * Last applied event; on a fresh start it holds the fixed starting positions of both feet.
	 */
	private PlayPosition pp;  

	private PlayPosition nextPosition;

	private IntPair nextBeat; 

	/**
	 * Set once the last event is applied, so no further foot or lyric changes happen.
	 */
	private boolean eventsDone;

	/**
	 * Chosen by startSong, startPlayback, the pause key and pausePlayback; read only on DRAW's
	 * entry pass.
	 */
	private boolean resuming; 

	/**
	 * Count of wrapped lyric lines waiting to be drawn; paint() draws them once and sets it back
	 * to 0.
	 */
	private int lineCount;
	
	/**
	 * 1-based frame number from the beat, reduced in place to a column within its row.
	 */
	private int frame; 
	
	private int beatCount; 

	/**
	 * Receives advance() after each load and supplies musicEnabled, effectsEnabled, language and
	 * the play/pause key drawing.
	 */
	private DanceCanvas2 parent; 

	
	/**
	 * Idle state: run() only sleeps 500 ms per pass.
	 */
	public static final byte STATE_INIT = -1;
	
	public static final byte STATE_LOADING = 0;
	
	public static final byte STATE_DRAW = 1;

	public static final byte STATE_PAUSE = 2;
	
	public static final byte STATE_STOP = 3;

	public static final byte STATE_FINISHED = 4;
	
	/**
	 * The four load states each do one load, call parent.advance() and return to STATE_INIT.
	 */
	public static final byte STATE_LOAD_TEXT = 5;
	
	public static final byte STATE_LOAD_TIMING = 6;
	
	public static final byte STATE_LOAD_MIDI = 7;
	
	public static final byte STATE_LOAD_CONFIG = 8;
	
	/**
	 * Read only in paint(): when set with effects enabled, the feet area is not cleared before the
	 * feet are drawn.
	 */
	public boolean isPaused = false;
	

	/**
	 * Written by setState from caller threads and read by both run() and paint().
	 */
	private byte state;

	// Blink toggle for the pause and end messages.
	private int blink; 
	
	/**
	 * Whole contents of the text or config file being parsed.
	 */
	private String readStr; 

	/**
	 * Scratch coordinates shared by the lyric wrapping in run() and the lyric placement in
	 * paint().
	 */
	private int x1, y1;

	private boolean forceInit;

	/**
	 * Milliseconds since startTime; it keeps its value while paused, so a resume can rebuild
	 * startTime from it.
	 */
	private long timeDiff;

	private long startTime;

	/**
	 * Index into Resources.musicFiles; resetAll sets it to 0.
	 */
	private int selectedSong;
	
	private boolean beatsDone;
	
	/**
	 * Parsing scratch shared by the loaders and the lyric wrapping in run().
	 */
	private String temp;
	private StringSplitter st;
	private int lineNumber;
	private int colon; 
	/**
	 * Four slots, so one lyric may wrap to at most four lines.
	 */
	private String[] lyricLines;

	
	/**
	 * The vectors are created before resetAll(), which clears them, and the player starts on song
	 * 0 because resetAll() sets selectedSong to 0.
	 */
	public DanceCanvas(DanceCanvas2 parent) {
		setFullScreenMode(true); 
		this.parent = parent;
		
		// Creating the vectors
		eventList = new Vector();
		text = new Vector();
		eventBeats = new Vector(); 
		frameTime = new Vector();
		subtitles = new Vector();
		// Only four wrapped lyric lines fit; a fifth would index past the array.
		lyricLines = new String[4]; 

		frameList = new Vector();
		
		// Resetting all state variables.
		resetAll();
		
		// Initializing the player
		
		player = new MusicPlayer(Resources.musicFiles[selectedSong]); 
		isPaused = false;
		
		// A failed image load is only printed, leaving that image field null.
		try {
			background = Image.createImage("/Background.png"); 
			feetSprite = Image.createImage("/feet_sprite.png"); 
			feetSprite2 = Image.createImage("/feet_sprite2.png");  


		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
	}

	
 	/***
	 * Resets all the state variables.
	 *
	 */
	private void resetAll() {
		// Returns to the idle state and empties the event, beat and sheet lists; text, subtitles
		// and frameTime are kept.
		state = STATE_INIT;
		
		selectedSong = 0; 
		forceInit = true; 

		eventList.removeAllElements(); 
		eventBeats.removeAllElements(); 
		lineCount = 0; 
		frameList.removeAllElements(); 
	}
	
	/**
	 * The loop never exits. Every state but DRAW sleeps each pass; DRAW is paced by
	 * serviceRepaints(), which waits for paint() to finish.
	 */
	public final void run() {
		while (true) {
			switch (state) {
			case STATE_INIT:
				try {
					Thread.sleep(500);
				} catch (Exception e) {e.printStackTrace();}
				break; 
				
			case STATE_PAUSE:
				// The entry pass shows the label in its first color. Later passes flip blink
				// every 100 ms so paint() blinks it.
				if (forceInit) {
					blink = 0;
					forceInit = false; 
				} else {
					if (blink == 0) {
						blink = 1;
					} else {
						blink = 0;
					}
					
					try {
						Thread.sleep(100);
					} catch (Exception ex) {ex.printStackTrace();}
				}
				repaint(); 
				break; 

			// The entry pass points the player at the selected song; later passes wait on
			// player.isLoaded, repainting and sleeping 500 ms while it is true and switching to
			// DRAW once it is false.
			case STATE_LOADING: 
				if (forceInit) { 
					try {
						player.setMusic(Resources.musicFiles[selectedSong]); 
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					forceInit = false;
				} else {
					// Polls the player every 500 ms. When loading is done, the flags are cleared
					// and DRAW starts fresh, since startSong cleared resuming.
					if (player.isLoaded) {
						try {
							repaint();
							Thread.sleep(500);
						} catch (Exception ex){
							ex.printStackTrace();
						}
					} else {
						resuming = false;
						beatsDone = false; 
						eventsDone = false;
						
						
						setState(STATE_DRAW);
					}
				}
				break;
				
			case STATE_FINISHED: 
				if (forceInit) {
					blink = 0;
					forceInit = false; 
				} else {
					if (blink == 0) {
						blink = 1;
					} else {
						blink = 0;
					}
					
					try {
						Thread.sleep(100);
					} catch (Exception ex) {ex.printStackTrace();}
				}
				repaint(); 
				break; 
			
			// The entry pass hands control to parent state 7 once; later passes idle 100 ms until
			// the state changes.
			case STATE_STOP: 
				if (forceInit) {
					parent.setState(7);
					forceInit = false;
				} else {
					try {
						Thread.sleep(100);
					} catch (Exception ex) {ex.printStackTrace();}
				}
				break;

			case STATE_DRAW: 
				if (forceInit) { 
					player.setMusicEnabled(parent.musicEnabled);
					// resuming tells a resume (startPlayback or the pause key) from a fresh
					// start. A fresh start resets counters and foot positions; a resume keeps them
					// and only repaints.
					if (!resuming) {
						eventCount = 0; 
						beatCount = 0; 
						lineCount = 0;
						
						// Fixed start positions: right foot at (114, 71) with sprite 4, left foot
						// at (94, 71) with sprite 1.
						pp = new PlayPosition(); 
						pp.first.index = 114;
						pp.first.row = 71;
						pp.first.column = 4;
						pp.second.index = 94;
						pp.second.row = 71;
						pp.second.column = 1;

						left_x = pp.second.index;
						left_y = pp.second.row;
						left_sprite = pp.second.column; 

						right_x = pp.first.index;
						right_y = pp.first.row;
						right_sprite = pp.first.column;

						
						lyricIndex = pp.row;
						
						// eventList and eventBeats must each hold at least one entry here;
						// elementAt(0) on an empty Vector throws.
						nextPosition = (PlayPosition)	eventList.elementAt(eventCount); 
						nextBeat = (IntPair) eventBeats.elementAt(beatCount);


					
						// The first paint draws only the full background; the feet and frame wait
						// for the first event and beat.
						paintBg = true; 
						redrawFeet = false;
						redrawFrame = false;
						
						startTime = System.currentTimeMillis();
						if (parent.musicEnabled) player.playLoops(1); 
					} else {
						// Playback restarts only if the music had not reached its end, so a resume
						// after the end continues silently.
						if (!player.theEnd) {
							player.replay();
						}
						// The lesson's clock resumes where it stopped.
						startTime = System.currentTimeMillis() - timeDiff;
						paintBg = true;
						redrawFeet = true ;
						redrawFrame = true ;
					}
					forceInit = false;
					repaint();
				} else {

					
					timeDiff = System.currentTimeMillis() - startTime;


					// Beats are used in time order. nextBeat.first is milliseconds since startTime and
					// nextBeat.second a 1-based frame number. Once the last beat is used, beatsDone
					// stops any further frame changes.
					if (!beatsDone && timeDiff >= nextBeat.first) {
						frame =  nextBeat.second;
						beatCount++;
						
						if (beatCount < eventBeats.size()) {
							nextBeat = (IntPair) eventBeats.elementAt(beatCount); 
						} else {
							beatsDone = true; 
						}

						redrawFrame = true;

						// Locate the sprite sheet, then the row and column of the frame in it.
						sheet = 1;
						// Example with danceColumns 4 and danceRows 3 (12 cells per sheet), frame
						// 17: 17 > 12 gives sheet 2, frame becomes 5; 5 > 4 gives row j 2, frame
						// becomes 1; so sprite_y is one image height and sprite_x is 0.
						while (frame > Resources.danceColumns *	Resources.danceRows * sheet) {
							sheet++;
						}
						
						if (sheet > 1) frame = frame  - Resources.danceColumns * Resources.danceRows *(sheet - 1);
						
						
						int j = 1; 
						while (frame > Resources.danceColumns * j) {
							j++;
						}

						if (j > 1) {
							frame = frame - Resources.danceColumns * (j - 1); 
						}
						
						sprite_y = Resources.MOVING_IMAGE_HEIGHT * (j - 1);
						sprite_x = (frame - 1) * Resources.MOVING_IMAGE_WIDTH;
					}

					if (!eventsDone && timeDiff >= nextPosition.index) {
						
						pp = nextPosition; 
						// The event's left (second) move shifts x by index*10 and y up by row*15;
						// a column of -1 keeps the previous sprite.
						left_x += pp.second.index * 10;
							
						left_y -= pp.second.row * 15;
							
						left_sprite = (pp.second.column > -1) ? pp.second.column : left_sprite;
						
						// Raises y so that y - 16 (sprites below 14) or y - 10 (others) is at
						// least 3. Example: left_y 10 with sprite 5 gives 10 - 16 = -6, so left_y
						// becomes 10 + 9 = 19.
						if (left_sprite < 14) {
							if  (left_y - 16 < 3) {
								left_y = left_y + (3 - (left_y - 16));
							}
						} else {
							if  (left_y - 10 < 3) {
								left_y = left_y + (3 - (left_y - 10));
							}
						}

						
						
						// Same move and clamp as the left foot, using the event's right (first)
						// move.
						right_x += pp.first.index * 10;
							
						right_y -= pp.first.row * 15;
							
						right_sprite = (pp.first.column > -1) ? pp.first.column : right_sprite;
						
						if (right_sprite < 14) {
							if  (right_y - 16 < 3) {
								right_y = right_y + (3 - (right_y - 16));
							}
						} else {
							if  (right_y - 10 < 3) {
								right_y = right_y + (3 - (right_y - 10));
							}
						}
						

						lyricIndex = pp.row;
						// lyricIndex -1 means the event has no lyric; otherwise it is 1-based into
						// text. Words wrap once x would pass 209 from a start of 107. The text
						// must fit in the four slots of lyricLines.
						if (lyricIndex != -1) {
								// Multi - line text
								x1 = 107;
								temp = (String) text.elementAt(lyricIndex - 1);
								st = new StringSplitter(temp, " ");

								lineCount = 0;

								lyricLines[lineCount] = "";

								while (st.hasMore()){
									temp = st.nextToken().trim() + " ";
									if ((x1 + Resources.menuFont.charsWidth(
											temp.toCharArray(), 0, 
											temp.toCharArray().length)) > 209){
										lineCount++; 
										lyricLines[lineCount] = new String(temp);
										x1 = 107 + Resources.menuFont.charsWidth(temp.toCharArray(), 0, 
												temp.toCharArray().length);
									} else {
										lyricLines[lineCount] = 
											lyricLines[lineCount] + temp;
										x1 += Resources.menuFont.charsWidth(temp.toCharArray(), 0, 
												temp.toCharArray().length);
									}
								}
								// Turns the last line index into a line count for paint().
								lineCount++;
							

						}
						
						
						
						
						// Moves on to the next event; after the last one, eventsDone stops event
						// handling.
						eventCount++; 
						if (eventCount < eventList.size()) {
							nextPosition = (PlayPosition)	eventList.elementAt(eventCount); 
						} else {
							eventsDone = true;
						}

						redrawFeet = true; 
					}


					// serviceRepaints() blocks until paint() has used the dirty flags, so the next
					// pass sees them cleared.
					repaint(); 
					serviceRepaints();
					// Finishes only when the music has ended (or sound is off) and both the beats and
					// the events are used up.
					if ((player.theEnd || !parent.musicEnabled) && eventsDone && beatsDone) {
						setState(STATE_FINISHED);
					}
				}
				break; 
				
			// Each load runs on this thread; parent.advance() is told only after the load returns,
			// whether it succeeded or not.
			case STATE_LOAD_TEXT:
				loadText();
				parent.advance();
				setState(STATE_INIT);
				break;
				
			case STATE_LOAD_TIMING:
				loadTiming();
				parent.advance();
				setState(STATE_INIT);
				break;
			case STATE_LOAD_MIDI:
				loadMidi();
				parent.advance();
				setState(STATE_INIT);
				break;
			case STATE_LOAD_CONFIG:
				{
					loadConfig();
					parent.advance();
					setState(STATE_INIT);
				}
				break;
				
			}
		}
	}

	
	/***
	 * Queues loading of the configuration.
	 *
	 */
	public final void requestConfig() {
		// Runs on the caller's thread; run() does the loading on its next pass.
		setState(STATE_LOAD_CONFIG);
	}
	
	
	/***
	 * Main paint method.
	 */
	public final void paint(Graphics g) {
		// Setting menuFont keeps the widths measured here equal to those used when wrapping lyrics
		// in run().
		g.setFont(Resources.menuFont); 
		switch (state) {
		case STATE_DRAW:

			// Each flag redraws one region: paintBg the whole 208x208 screen, redrawFrame the
			// dance box, redrawFeet the feet and lyrics.
			if (paintBg) {
				g.setClip(0, 0, 208, 208);
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				parent.drawPlayPauseKeys(g, false);
				paintBg = false; 
			}


            if (redrawFrame)
            {
				// Clears the dance box with the background before the new frame is drawn.
				g.setClip(4, 122, 102, 69);
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

                 
				// Clips to the configured dance image rectangle. Example: sprite_x of two image
				// widths draws the sheet two widths to the left, so the third column's cell falls
				// inside the clip.
				g.setClip(Resources.MOVING_IMAGE_X, Resources.MOVING_IMAGE_Y,Resources.MOVING_IMAGE_WIDTH,Resources.MOVING_IMAGE_HEIGHT);
				// Sheets in frameList are 1-based by sheet. The sheet is shifted so that the wanted
				// cell falls inside the clip.
				g.drawImage((Image) frameList.elementAt(sheet-1), Resources.MOVING_IMAGE_X-sprite_x, Resources.MOVING_IMAGE_Y-sprite_y, Graphics.TOP | Graphics.LEFT);
				redrawFrame = false ;
            }

            if  (redrawFeet)
            {

                     // Dancing Legs
              	if (!isPaused || !parent.effectsEnabled) {
					g.setClip(3, 3, 202,112);
					g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

				// Sprite numbers are 1-based and index the FOOT_SPRITE_* tables at sprite - 1, so
				// they must be at least 1. The clip is the sprite's size at the anchor minus (10,
				// 16) for feetSprite or (16, 10) for feetSprite2, and the sheet is shifted by the
				// table's X and Y so that cell lands in it.
				if (left_sprite - 1 < 14) {
            	   g.setClip(left_x - 10, left_y - 16, Resources.FOOT_SPRITE_WIDTH[left_sprite - 1], Resources.FOOT_SPRITE_HEIGHT[left_sprite - 1]);
					g.drawImage(feetSprite, left_x - 10  - Resources.FOOT_SPRITE_X[left_sprite - 1], left_y - 16   - Resources.FOOT_SPRITE_Y[left_sprite - 1], Graphics.TOP | Graphics.LEFT);
				} else {
					g.setClip(left_x - 16, left_y - 10, Resources.FOOT_SPRITE_WIDTH[left_sprite - 1], Resources.FOOT_SPRITE_HEIGHT[left_sprite - 1]);
					g.drawImage(feetSprite2, left_x - 16  - Resources.FOOT_SPRITE_X[left_sprite - 1], left_y - 10   - Resources.FOOT_SPRITE_Y[left_sprite - 1], Graphics.TOP | Graphics.LEFT);
				}
          




				// Same drawing for the right foot.
				if (right_sprite - 1 < 14) {
  g.setClip(right_x - 10, right_y - 16, Resources.FOOT_SPRITE_WIDTH[right_sprite - 1], Resources.FOOT_SPRITE_HEIGHT[right_sprite - 1]);
					g.drawImage(feetSprite, right_x - 10  - Resources.FOOT_SPRITE_X[right_sprite - 1], right_y - 16   - Resources.FOOT_SPRITE_Y[right_sprite - 1], Graphics.TOP | Graphics.LEFT);
				} else {
             g.setClip(right_x - 16, right_y - 10, Resources.FOOT_SPRITE_WIDTH[right_sprite - 1], Resources.FOOT_SPRITE_HEIGHT[right_sprite - 1]);
					g.drawImage(feetSprite2, right_x - 16  - Resources.FOOT_SPRITE_X[right_sprite - 1], right_y - 10   - Resources.FOOT_SPRITE_Y[right_sprite - 1], Graphics.TOP | Graphics.LEFT);
				}
		           
				// Now, the lyrics show case.
				if (lineCount > 0) {
                
					g.setClip(107, 121, 102, 69);
					g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                    
					// Centers the block on y 155 with 15 px per line: two lines start at 140,
					// three at 155 - 45/2 = 133.
					y1 = 155 -15 * lineCount / 2;

					// Each line is centered horizontally on x 158.
					for (int line = 0; line < lineCount; line++){
						x1 =  158 -   
						(g.getFont().charsWidth(lyricLines[line].toCharArray(), 0, 
								lyricLines[line].length()) / 2);
						g.setColor(Resources.highlightColor);
						g.drawString(lyricLines[line], x1, y1, Graphics.TOP | Graphics.LEFT);
						y1 = y1 + 15;
					}
					// Clearing the count means the lyric is drawn once per event and not again on
					// later foot redraws.
					lineCount = 0;

				}
			}
			break; 
		case STATE_PAUSE:
			// The label alternates red and white as blink flips in run().
			if (blink == 0) {
				g.setColor(0x00ff0000);
			} else {
				g.setColor(0x00ffffff);
			}
			int tx = g.getFont().charsWidth(
					Resources.pauseLabels[parent.language].toCharArray(), 0, 
					Resources.pauseLabels[parent.language].length());
			// tx is the label width and ty its left x, centering it on x 104.
			int ty = 104 - tx / 2; 
			g.setClip(ty, 50, tx, 15);
			g.drawString(Resources.pauseLabels[parent.language], ty, 50, Graphics.TOP | Graphics.LEFT);
			
		
			// Play-con, pause-con.
			g.setClip(3, 196, 8, 16);
			// Clears the key area at the bottom left and redraws the keys with true.
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			parent.drawPlayPauseKeys(g, true);

			
			break;
		case STATE_FINISHED:

			// The end label alternates black and red.
			if (blink == 0) {
				g.setColor(0x00000000);
			} else {
				g.setColor(0x00ff0000);
			}
			tx = g.getFont().charsWidth(
					Resources.endLabels[parent.language].toCharArray(), 0, 
					Resources.endLabels[parent.language].length());
			ty = 104 - tx / 2; 
			g.setClip(ty, 50, tx, 15);
			g.drawString(Resources.endLabels[parent.language], ty, 50, Graphics.TOP | Graphics.LEFT);
			
		
			// Play-con, pause-con.
			g.setClip(3, 196, 8, 16);
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			parent.drawPlayPauseKeys(g, true);

			
			break;
		
		// While loading, only the full background is shown.
		case STATE_LOADING: 
			g.setClip(0, 0, 208, 208);
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			break; 

		}    
	}


	/***
	 * Sets the state.
	 * @param state
	 */
	private void setState(byte state) {
		// forceInit is raised on every call, even for the current state, so the entry step runs
		// again.
		this.state = state;
		forceInit = true;
	}

	


	/***
	 * Starts loading the selected song.
	 */
	public final void startSong() {
		// Clearing resuming makes DRAW after loading start the lesson from the beginning.
		resuming = false;
		setState(STATE_LOADING);
	}

	
	
	/***
	 * Resumes the play process.
	 */
	public final void startPlayback() {
		// Setting resuming makes DRAW keep its counters and foot positions and rebuild startTime
		// from timeDiff.
		resuming = true;
		setState(STATE_DRAW); 
	}

	

	
	/***
	 * Loads the time path.
	 */
	private synchronized void loadTiming() {
		// Each line longer than one character is "label:n-n-n"; the part after the first colon is
		// split on '-' into Integer frame numbers. Example: "3:5-6-7" gives items [5, 6, 7] with
		// count 3. Entries go in from position 0 up without clearing frameTime, so a repeated load
		// places the new lists before any earlier ones. A bad number ends the load, keeping the
		// lines read so far.
		String readStr2 = "";
		try {
			InputStream in = getClass().getResourceAsStream(timePath);
			
			int ch;
			// Reads byte by byte, each byte taken as one char with no decoding.
			while ( (ch = in.read()) != -1){
				readStr2 += (char) ch;
			}
			in.close();

			st = new StringSplitter(readStr2, "\n");

			int index = 0;
			while (st.hasMore()) {
				temp = st.nextToken();
				
				if (temp.length() > 1) {
					int colon = temp.indexOf(':');
					
					readStr2 = temp.substring(colon + 1).trim();
					StringSplitter st2 = new StringSplitter(readStr2, "-"); 
					int frameCount = 0;
					
					EventList frameElement = new EventList();
					while (st2.hasMore()) {
						temp = st2.nextToken();

						// Now, it's a single no - beat.
						frameCount++; 
						
						frameElement.items.addElement(Integer.valueOf(temp));
						
					}
					frameElement.count = frameCount; 
					
					frameTime.insertElementAt(frameElement, index);
					
					index++; 
				}
			}
		} catch (Exception e) { e.printStackTrace();}
	}

	/**
	 * Stores the path and queues the timing load for run().
	 */
	public final synchronized void setTimingPath(String path) {
		timePath = path;
		setState(STATE_LOAD_TIMING);
	}
	
	/***
	 * Loads the text path: lyrics, then subtitles after the "****" line.
	 *
	 */
	private synchronized void loadText() {
		// Lines "n:text" before the "****" line go to text and later ones, trimmed, to subtitles,
		// each at n-1; lines without a colon are skipped. insertElementAt needs the numbers in
		// order without gaps, since an index past the current size throws and ends the load.
		try {
			InputStream in = getClass().getResourceAsStream(textPath);
			// The buffer is sized by available(), so the whole file must be available at once; an
			// empty file fails on dest[0] and the load is dropped.
			byte[] dest = new byte[in.available()];
			int offset = 0;
			int len = 0;
			
			while((len = in.read(dest, offset, dest.length - offset)) != -1 && offset < dest.length){
					   offset += len;
				 }
			in.close();
			
			// A leading UTF-8 byte order mark is skipped and the rest decoded as UTF-8; otherwise
			// the platform default encoding is used.
			if (dest[0] == (byte)0xEF && dest[1] == (byte)0xBB && dest[2] == (byte)0xBF)
			  readStr = new String(dest, 3, dest.length - 3,"UTF-8");
			else
				   readStr = new String(dest);
			
			st = new StringSplitter(readStr, "\n");
			boolean flag = false;
			while (st.hasMore()) {
					
					  temp = st.nextToken();
				      if (temp.length() > 0) {
				        if (temp.indexOf("****") != -1){
				         
				          flag = true;
				        }
				        else if (!flag) {
				          
				          colon = temp.indexOf(':');
				          if (colon == -1) continue;
				          else {
				            
				            lineNumber = Integer.parseInt(temp.substring(0, colon));
				          }
				        
				          
				          
				          text.insertElementAt
				          (temp.substring(colon + 1),  
				              lineNumber - 1);

				} 

				else {
					        colon = temp.indexOf(':');
					        if (colon == -1) continue;
					        else {
					          lineNumber = Integer.parseInt(temp.substring(0, colon));
					        }                
					        subtitles.insertElementAt(temp.substring(colon + 1).trim(),  lineNumber - 1);

				}
				}
			}


		} catch (Exception e) { e.printStackTrace();}

	}

	public final synchronized void setTextPath(String path) {
		textPath = path;
		setState(STATE_LOAD_TEXT);
	}

	private String timePath;

	
	/**
	 * Sets both the song index and the MIDI path, then queues the MIDI load.
	 */
	public final synchronized void setSongIndex(int index) {
		selectedSong = index;
		midiPath = Resources.musicFiles[index];
		setState(STATE_LOAD_MIDI);
	}
	
	/***
	 * Loads the config.
	 *
	 */
	private void loadConfig()
	{
		// Reads key=value lines; unknown keys are ignored. dance_height centers the dance box on y
		// 156 (height 60 gives Y 126) and dance_width centers it on x 55 (width 90 gives X 10).
		// dance_files loads that many sheets named from 1 up; a sheet that fails is skipped, so
		// the sheets after it move down one index. frameList is not cleared here.
		try { 
			// Each line must contain '=', or substring throws and reading stops with err set.
			InputStream in = getClass().getResourceAsStream("/config.txt");
			readStr = "";
			int ch;
			while ( (ch = in.read()) != -1){
				readStr += (char) ch;
			}
			in.close();
			
			st = new StringSplitter(readStr, "\n");
			while (st.hasMore()) {
				temp = st.nextToken();
				int eq = temp.indexOf('=');
				// textPath holds the key here, so after a config load it no longer holds the
				// text path.
				textPath = temp.substring(0, eq).trim();
				if (textPath.equals("dance_height")) {
					Resources.MOVING_IMAGE_HEIGHT = 
						Integer.parseInt(temp.substring(eq + 1).trim());
					Resources.MOVING_IMAGE_Y = 156 - Resources.MOVING_IMAGE_HEIGHT / 2;
					continue;
				}
				if (textPath.equals("dance_width")) {
					Resources.MOVING_IMAGE_WIDTH = 
						Integer.parseInt(temp.substring(eq + 1).trim());
					Resources.MOVING_IMAGE_X = 55 - Resources.MOVING_IMAGE_WIDTH / 2;
					continue;
				}
				if (textPath.equals("dance_rows")) {
					Resources.danceRows = 
						Integer.parseInt(temp.substring(eq + 1).trim());
					continue;
				}
				if (textPath.equals("dance_columns")) {
					Resources.danceColumns =
						Integer.parseInt(temp.substring(eq + 1).trim());
					continue;
				}
				if (textPath.equals("dance_files")) {
					Resources.danceFiles = 
						Integer.parseInt(temp.substring(eq + 1).trim());
					int fileIndex = 1;
					while (fileIndex <= Resources.danceFiles) {
						try {
							Image frameImage = Image.createImage
							("/new_sprite_dance_" + fileIndex + ".png");
							frameList.addElement(frameImage);
						} catch (Exception ex) {ex.printStackTrace();}
						fileIndex++; 
					}
					continue;
				}
			}


		} catch (Exception e) { 
			Resources.err = true; 
			Resources.errMsg = e.toString();
		}

	}

	
	
	/***
	 * Loads the MIDI file.
	 */
	private synchronized void loadMidi() {
		// Skips the 4-byte chunk id, reads and ignores the header length, reads format, track
		// count and division, leaving division in x[0..1]. The first track is read whole into x,
		// which holds 15 values, and is expected to start with a zero delta and a tempo meta
		// event, so x[3] is its length and x[4..] the microseconds per quarter note. The second
		// track is skipped and the third is read event by event.
		InputStream in = null;
		try {
			eventList.removeAllElements(); 
			eventBeats.removeAllElements(); 

			
			in = getClass().getResourceAsStream(midiPath);
			int ticks = 0; 
			int k = 0; 
			int m = 0;	

			
			int[] x  = new int[15]; 
			for (int j = 0; j < 4; j++) {
				in.read();
			}
			
			readBytes(in, x, 4); // header length.
			bytesToInt(x, 0, 4);
			
			readBytes(in, x, 2);
			readBytes(in, x, 2);
			readBytes(in, x, 2);
	
			
			int division = bytesToInt(x, 0, 2);
			readBytes(in, x, 4); // "MTrk"

			readBytes(in, x, 4); // track size.
			
			readBytes(in, x, bytesToInt(x, 0, 4)); 
			
			int quarterMillis = bytesToInt(x, 4, x[3]);
			// From microseconds to milliseconds per quarter note: a tempo of 500000 gives 500.
			quarterMillis = (quarterMillis / 1000);

			readBytes(in, x, 4); // "MTrk"
			readBytes(in, x, 4); // track size.

			k = bytesToInt(x, 0, 4);
			
			for (m = 0; m < k; m++) {
				in.read();
			} 
			
			MidiTrack mt = new MidiTrack(in);
			
			MidiEvent me;
			String ac; 


			
			int deltaTime;
			boolean started = false;
			// ticks sums every delta, even before collection starts at the first event whose
			// eventData[0] is 6. An event with a nonzero delta opens a new PlayPosition; events
			// with delta 0 add to the last one.
			while ((me = mt.readEvent()) != null) {
				ac = new String(me.eventData, 1, 
						me.eventData.length - 1); 
				deltaTime = me.deltaTime;
				ticks += deltaTime;

				if (!started && (me.eventData[0] == 6)) {
					started = true;
				}
				
				if (ac.length() > 0 && started) {
					if (deltaTime > 0) {
						PlayPosition position = new PlayPosition();
						
						eventList.addElement(position);
					}
					parseEvent(ac, ticks, quarterMillis, division, 
							(PlayPosition)eventList.lastElement()); 

				}
				
				Resources.notice = "Event Size = " + eventList.size(); 
				} // end while
			
			in.close();
			
			// Builds the beats. A move whose frame list has several frames gives one beat per
			// frame, 70 ms apart from the event time; a single frame gives one beat; a column of
			// -1 gives frame 1. Example: index 1200 with frames [5, 6, 7] gives (1200, 5), (1270,
			// 6), (1340, 7).
			for (m = 0; m < eventList.size(); m++) {
				PlayPosition position = (PlayPosition) eventList.elementAt(m);
				IntPair beat;
				if (position.column > -1) {
					if (m < eventList.size() - 2)
					{
						
						if (((EventList) frameTime.elementAt
								(position.column - 1)).count > 1)
						{

							k = position.index; 
							for (int h = 0; h < 
							((EventList) frameTime.elementAt(position.column - 1)).count; h++) {
								
								beat = new IntPair(k, (Integer) 
										((EventList) frameTime.elementAt(position.column - 1)).items.elementAt(h));
								
								eventBeats.addElement(beat);

								k += 70;  
							}
							continue;
							
						} else {
							
							beat = new IntPair(position.index, (Integer)
									((EventList) frameTime.elementAt(position.column - 1)).items.elementAt(0)); 
							
						}
						
					} else {

						if (((EventList) frameTime.elementAt
								(position.column - 1)).count > 1)
						{

							k = position.index; 
							for (int h = 0; h < 
							((EventList) frameTime.elementAt(position.column - 1)).count; h++) {
								
								beat = new IntPair(k, (Integer) 
										((EventList) frameTime.elementAt(position.column - 1)).items.elementAt(h));
								
								eventBeats.addElement(beat);

								k += 70;  
							}
							continue;
							
						} else {
							
							beat = new IntPair(position.index, (Integer)
									((EventList) frameTime.elementAt(position.column - 1)).items.elementAt(0)); 
							
						}
						
					}	
				} else {
					
					beat = new IntPair(position.index, 1);
					
				}
				eventBeats.addElement(beat);
			}


			mt.release(); 
			
			
		} catch (Exception ex) {
			// Failures are flagged in Resources.err, and the stream is closed if it was opened.
			Resources.err = true; 
			Resources.errMsg = "MIDI Parsing : " + ex.toString();
			try {
				if (in != null) in.close();
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	private boolean redrawFrame;

	private boolean redrawFeet;
	

	/***
	 * Reads len big-endian bytes starting at start as an integer.
	 */
	private static int bytesToInt(int[] x, int start, int len) {
		// Example: x = {0x01, 0xE0} with len 2 gives 256 | 224 = 480. Each value should be 0..255;
		// a -1 from end of stream would set every bit.
		int value = 0;
		for (int j = start; j < start + len; j++){
			value = (value << 8) | x[j];
		}
		return value;
	}
	
	/***
	 * read bytes for an input stream.
	 */
	private static void readBytes(InputStream in, int[] x, int len) {
		// Overwrites x[0..len-1]; a failed read flags Resources.err and the loop goes on to the
		// next slot, while end of stream stores -1.
		for (int j = 0; j < len; j++) {
			try {
				x[j] = in.read();
			} catch (Exception e){
				Resources.err = true; 
				Resources.errMsg = "Read Byte : " + e.toString();
			}
		}
	}
	
	
	/***
	 * Parses the MIDI event.
	 * 
	 * @param ticks ticks elapsed up to the event.
	 */
	private static void parseEvent(String data, int ticks, int quarterMillis, int division, PlayPosition pl) {
		// "[R(dx,dy);s]" or "[L(dx,dy);s]" blocks, possibly several, set the right (first) or left
		// (second) foot's step counts and sprite. Any other form is "[col,row]", with "-" meaning
		// -1, sets the move and lyric numbers and ends parsing. Example: "[R(1,0);4][L(-1,2);7]"
		// gives first (1, 0, 4) and second (-1, 2, 7).
		int in = data.indexOf('[');
		int comma; 

		while (in != -1) {
			Cursor p = new Cursor(); 
			if (data.charAt(in + 1) == 'R' || data.charAt(in + 1) == 'L') {
				comma = data.indexOf('(', in);
				int comma1 = data.indexOf(',', comma);
				String left = data.substring(comma + 1, comma1);
				comma = data.indexOf(')', comma1);
				String top = data.substring(comma1 + 1, comma);
				comma1 = data.indexOf(';', comma);
				comma = data.indexOf(']', comma1);
				String size = data.substring(comma1 + 1, comma);
				p.index = Integer.parseInt(left);
				p.row = Integer.parseInt(top);
				p.column = Integer.parseInt(size);
				if (data.charAt(in + 1) == 'R'){
					pl.setFirst(p);
				} else {
					pl.setSecond(p);
				}
				in = data.indexOf('[', comma);
			} else {
				comma = data.indexOf(',');
				String left = data.substring(1, comma);
				String top = data.substring(comma + 1, data.indexOf(']'));
				if (left.equals("-")) {
					pl.column = -1;
				} else {
					pl.column = Integer.parseInt(left);
				}

				if (top.equals("-")) {
					pl.row = -1;
				} else {
					pl.row = Integer.parseInt(top); 
				}
				in = -1;
			}
		}

		// Converts ticks to ms: 960 ticks at 500 ms per quarter and division 480 give 1000. The
		// product is int arithmetic, so ticks * quarterMillis must stay below 2^31.
		if (pl.index == -1){pl.index = ticks * quarterMillis / division;}
	}

	
	/***
	 * Retrieve the subtitle.
	 * 
	 * @param index
	 * @return
	 */
	public final String getSubtitle(int index) {
		// index is 0-based, so subtitle line n of the file is at n - 1.
		return (String) subtitles.elementAt(index);
	}
	

	/**
	 * Key events handler.
	 * @param keyCode Key code
	 */
	public final void keyPressed(int keyCode) {
		// -5 and -6 pause from DRAW (stopping the player), resume from PAUSE, or restart from
		// FINISHED; -7 stops from DRAW, or from FINISHED sends the parent to state 12 and idles.
		// Other keys and states are ignored.
		switch (keyCode) {
		case -5:
		case -6:
			switch (state) {
			case STATE_DRAW: player.stop(); setState(STATE_PAUSE); break;
			case STATE_PAUSE: 
				// Resuming sets resuming so DRAW keeps its counters and foot positions.
				resuming = true; 
				setState(STATE_DRAW);	break;
			case STATE_FINISHED:
				startSong(); 
				break;
			}
			break;

		case -7:
			// Go back to main menu.
			switch (state) {
			case STATE_DRAW: player.stop(); setState(STATE_STOP);break;
			case STATE_FINISHED: parent.setState(12); setState(STATE_INIT); break;
			}
			break;
		}
	}

	/***
	 * Pauses the playback.
	 *
	 */
	public final void pausePlayback() {
		// Clearing resuming makes the next DRAW entry restart the lesson from the beginning.
		resuming = false; 
		player.stop();
		setState(STATE_INIT);
	}

	
	
	
	/***
	 * Releases all the components.
	 */
	public final void release() {
		// After this, any state or load that touches these fields throws NullPointerException, so
		// the canvas must not be loaded or drawn again.
		eventList.removeAllElements(); 
		eventBeats.removeAllElements();
		text.removeAllElements(); 
		eventList = null; 
		eventBeats = null;
		text = null; 
		lyricLines = null; 
		System.gc();
	}
}

/*
 * Runs a small mobile life-simulation game on one canvas and one thread. run repeatedly forces a
 * repaint, and paint dispatches on _mainState: the intro, staged loading of menu or game
 * resources, Update_Menu, or Update_Game. Key callbacks write into _keyMap; keyUpdate ages those
 * entries once per frame, and handlers consume a press by setting it back to NONE. Update_Game is
 * a state machine on _gameState that applies input, advances the HHMM clock in _time and draws
 * through Draw_Game and its helpers. Progress is kept in one fixed-layout record store entry, read
 * during construction and written when the canvas is hidden or the loop ends.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

class GameScreen extends GameCanvas implements Runnable {
    /**
     * Byte length of the saved record. Load_Records and Save_Records use offsets 0 to 51, so any
     * new saved field needs this size and both methods changed together.
     */
    static final short	RECORD_SIZE = 52;

    /**
     * Indices into _others, _names and PEOPLE frames for the named islanders; Draw_PNJs places
     * them, and G_COMPETE uses them as the winner when the player loses.
     */
    static final byte TO_1 = 0;
    static final byte TO_2 = 1;
    static final byte TA_1 = 6;
    static final byte TA_2 = 7;
    static final byte TO_3 = 9;
    static final byte TA_3 = 10;

    // Music
    static final byte MUSIC_ON = 0;
    static final byte MUSIC_OFF = 1;

    // Sounds
    static final byte SND_MENU = 0;
    /**
     * Slot numbers passed to _snd.Load, Start_Music and Free_Music. SND_ZIK is one shared slot
     * that is freed and reloaded with whichever tune suits the current place.
     */
    static final byte SND_ZIK = 1;
    static final byte SND_WAVE = 2;
    static final byte SND_GULL = 3;
    static final byte SND_CRIK = 4;

    // Menu states
    static final byte M_MAIN = 0;
    static final byte M_HELP = 1;
    static final byte M_SCORES = 2;
    static final byte M_OPTIONS = 3;
    static final byte M_CREDITS = 4;
    static final byte M_CHOOSE_LANG = 5;
    static final byte M_RESTART = 6;
    static final byte M_CREATE_PERSO = 7;
    static final byte M_SOUND_START = 8;
    static final byte M_EXIT = 9;
    static final byte M_CHOOSE_NAME = 10;

    // Main states
    static final byte S_INTRO = 0;
    static final byte S_LOAD_BEGIN = 1;
    static final byte S_LOAD_GAME = 2;
    static final byte S_LOAD_MENU = 3;
    static final byte S_MENU = 4;
    static final byte S_GAME = 5;
    static final byte S_EXIT = 6;

    // Game states
    static final byte G_INIT = 0;
    static final byte G_MAIN = 1;
    static final byte G_PAUSE = 2;
    static final byte G_CHANGE = 3;
    static final byte G_INFO = 4;
    static final byte G_RESULT = 5;
    static final byte G_TUTORIAL = 6;
    static final byte G_END = 7;
    static final byte G_COMPETE = 8;
    static final byte G_VIGNETTE = 9;

    // Speaking states
    static final byte SPEAK_INTRO = 0;
    static final byte SPEAK_DISCUSS = 1;
    static final byte SPEAK_JOKE = 2;
    static final byte SPEAK_GIFT = 3;
    static final byte SPEAK_INVITE = 4;
    static final byte SPEAK_RESULT = 5;

    // Actions
    static final byte MENU = 0;
    static final byte SPEAK = 1;
    static final byte VOLLEY = 2;
    static final byte REST = 3;
    static final byte SWIM = 4;
    static final byte SLEEP = 5;
    static final byte FUN = 5;
    static final byte GO = 5;
    static final byte CLEAN = 6;
    static final byte SHOP = 6;
    static final byte TV = 7;
    static final byte CLOTH = 8;
    static final byte SPEAK_BIS = 9;
    static final byte COMPUTER = 10;
    static final byte BOARD = 11;
    static final byte EAT = 12;
    static final byte DRINK = 13;
    static final byte DANCE = 14;
    static final byte DRINK_BIS = 15;
    static final byte SIT = 16;
    static final byte MASSAGE = 17;
    static final byte JACUZZI = 18;
    static final byte SAUNA = 19;
    static final byte MUSCU = 20;
    static final byte BUY = 21;
    /**
     * Compared against _player._gift to tell whether any gift is held.
     */
    static final byte NO_GIFT = 0;

    // Areas
    static final byte ISLAND = 0;
    static final byte BUNGALOW = 1;
    static final byte RECEPTION = 2;
    static final byte RESTO = 3;
    static final byte BOITE = 4;
    static final byte DELTA = 4;

    // Buildings
    static final byte OK_BOITE = 5;
    static final byte OK_RESTO = 6;
    static final byte OK_HOME = 7;

    // Staff
    static final byte RECEPTIONNISTE = 2;
    static final byte VENDEUSE = 3;
    static final byte NAGEUR = 4;
    static final byte BARMAN = 8;
    static final byte MASSEUSE = 11;

    // Pictures after an accepted invitation
    static final byte DINER = 17;
    static final byte COUPLE = 18;

    // Competitions
    static final byte C_VOLLEY = 0;
    static final byte C_COMIQUE = 1;
    static final byte C_NATATION = 2;
    static final byte C_MISTER = 3;

    static final byte HUMOUR = 1;
    static final byte BEAUTE = 2;
    static final byte CHARISME = 3;
    static final byte PHYSIQUE = 4;

    // Sprites
    static final byte CREATE = 0;
    static final byte MAN = 1;
    static final byte WOMAN = 2;
    static final byte COMMON = 3;

    // Images
    static final byte FLAGS = 1;
    static final byte CURSOR = 2;
    static final byte JAUGE = 3;
    static final byte LOGOS = 4;
    static final byte WOODS = 5;
    static final byte LOGO = 6;
    static final byte NUMBERS = 7;
    static final byte PEOPLE = 8;
    static final byte DANCING = 9;
    static final byte FLASH = 10;
    static final byte MAP = 11;
    static final byte HEART = 12;
    static final byte BOAT = 13;
    static final byte BULLE = 14;
    static final byte PNJ_M = 15;
    static final byte PNJ_W = 16;

    /**
     * Ceiling for every _aff entry. Special_Actions clamps affinity into 0..AFF_MAX after each
     * conversation frame, and gains are gated by values such as AFF_MAX - 10 = 70.
     */
    static final byte AFF_MAX = 80;

    // Directions
    static final byte DIR_LEFT = 0;
    static final byte DIR_RIGHT = 1;

    // Keys
    static final byte KEY_SOFT1 = 0;
    static final byte KEY_SOFT2 = 1;
    static final byte KEY_UP = 2;
    static final byte KEY_DOWN = 3;
    static final byte KEY_LEFT = 4;
    static final byte KEY_RIGHT = 5;
    static final byte KEY_NUM0 = 6;
    static final byte KEY_NUM1 = 7;
    static final byte KEY_NUM2 = 8;
    static final byte KEY_NUM3 = 9;
    static final byte KEY_NUM4 = 10;
    static final byte KEY_NUM5 = 11;
    static final byte KEY_NUM6 = 12;
    static final byte KEY_NUM7 = 13;
    static final byte KEY_NUM8 = 14;
    static final byte KEY_NUM9 = 15;
    static final byte KEY_STAR = 16;
    static final byte KEY_POUND = 17;
    static final byte KEY_OK = 18;
    /**
     * Marks a released key in _keyMap, "nobody" in _speakTo, an unset language in _lang, and an
     * unused name slot in the saved record.
     */
    static final byte NONE = -1;

    /**
     * Bottom-right anchor of the right soft-key label; the left label is drawn at x 1 on the same
     * row.
     */
    static final short BACK_X = 173;
    static final short BACK_Y = 208;
    static final short LOAD_Y = 105;

    /**
     * Milliseconds of real time per game minute: the clock in Update_Game adds 1 to _time once
     * this much time has passed.
     */
    static final int TIME_UNIT = 1000;

    /**
     * Owning midlet; run calls its destroyApp once the loop reaches S_EXIT.
     */
    game_2 midlet;

    /**
     * Resource tables indexed by the sprite and image constants. Load_Game and Load_Menu fill and
     * null their entries step by step, so an entry is null outside the screens that loaded it.
     */
    Sprite[] _spr;
    Image2[] _img;
    Island _isle;
    Image2 _media, _intro;
    Sound _snd;

    Random _rand;
    MultiOutPut _mu0 = null;

    /**
     * Set while paint runs; a repaint that arrives during a frame returns at once instead of
     * starting a second frame.
     */
    boolean _paint;
    /**
     * _fromState keeps the game state to resume from pause. _pauseState keeps _mainState across
     * hideNotify and showNotify. _x_ and _y_ are scratch values shared by several draw methods.
     */
    int _gameState, _mainState, _menuState, _font, _fromState,
        _pauseState, _x_, _y_;
    /**
     * _curs is one cursor shared by every menu, so each screen change resets it. _cursDelta swings
     * from 0 to 4 and back in run, giving the cursor image its sideways motion.
     */
    byte _menuDir, _curs, _cursDelta, _cursName, _help, _lang, _isMusic, _curMusic,
        _credits;
    /**
     * _cptLoad is the current loading step for the staged loaders and G_CHANGE; _cptMain counts
     * frames and drives animations and blinking; _cptSpeak counts the frames a conversation reply
     * stays on screen.
     */
    int _cptLoad, _cptMain, _cptSpeak;
    /**
     * Per-key state: 1 to 21 while held (capped at 21), NONE (-1) just released or consumed, -2
     * one frame later, and 0 idle.
     */
    byte[] _keyMap;
    String _name;
    String[] _names;
    String[] _records;
    /**
     * _up to _back are one-shot menu inputs rebuilt at the start of each Update_Menu, so at most
     * one of them is true per frame.
     */
    boolean _up, _down, _left, _right, _ok, _next, _cursRight, _loadEnd, _back,
        _showFPS;

    PJ _player;
    PNJ[] _others;
    /**
     * Eight flashes of (x, y, frame), refilled every third frame while the dance screens are
     * shown.
     */
    int[][] _flashes;
    int _boatX, _boatY;
    /**
     * _tooLate selects the message 81 + _tooLate (values 1 to 3). _seeAff is the affinity page
     * 0..3. _board is 0 for its menu, or 1 or 2 for the chosen page. _sameSex, _win and _winner
     * hold the outcome of the last invitation or competition.
     */
    byte _action, _place, _loadPlace, _actionPossible, _speakTo,
        _speaking, _seeAff, _date, _sameSex, _board,
        _message, _affDelta, _compete,
        _speakResult, _valid, _info, _tooLate, _tired,
        _winner, _elections, _competitions, _conquests,
        _tutorial, _hall;
    int _cptCloth, _cptBall, _cptAction, _cptLate, _cptCompete,
        _cptVignette, _cptImpossible;
    /**
     * _aff holds one affinity value per islander, indexed like _others. _done holds one flag per
     * competition id, set once that competition has been held.
     */
    byte[] _aff, _done;
    /**
     * _time is the clock as hours*100 + minutes, for example 1430 for 14:30; _tmp is scratch for
     * splitting it when drawing.
     */
    int _time, _tmp, _fps, _cptFps, _cptMoney, _cptTired;
    /**
     * _t is when the clock last ticked. _tutoTime is the tutorial start; pausing stores the
     * elapsed time in _pauseTime and rebuilds _tutoTime on resume, so the tutorial script does not
     * run on while paused.
     */
    long _begin, _t, _pauseTime, _tutoTime;
    boolean _end, _exit, _win, _newGame, _change;

    // Start and end time of each action, from action 2 on;
    // an end time before the start time means the slot runs past midnight
    static final int SCHEDULES[] = { 1000, 2000,
				   900, 300,
				   1000, 2000,
				   2200, 600,
				   900, 300,
				   900, 300,
				   900, 300,
				   900, 1700,
				   900, 1700,
				   900, 1700,
				   900, 1000,
				   1400, 1900,
				   2200, 300,
				   2200, 300,
				   2200, 300,
				   1300, 1900,
				   1300, 1900,
				   1300, 1900,
				   1300, 1900,
				   1000, 1800 };

    // Gauge and money changes per action: 4 gauges then money
    static final int EVOLUTIONS[] = {
	0, 0, 0, 0, 0,
	0, 0, 3, 3, 0,
	2, 2, 0, 0, 0,
	2, 2, 0, 0, 0,
	0, 8, 0, 0, 0,
	2, 0, 0, 0, 0,
	-2, 0, 3, 0, 0,
	0, 0, 0, 0, 0,
	0, 0, 0, 0, 0,
	-1, -1, 3, 0, -5,
	0, 0, 0, 0, 0,
	0, 3, 0, 0, 0,
	-1, -1, 3, 0, -5,
	0, -3, 0, 4, 0,
	-1, -1, 3, 0, -5,
	0, 0, 0, 0, 0,
	0, 4, 0, 0, -5,
	1, 1, 0, 0, 0,
	1, 1, 0, 0, 0,
	3, -3, 0, 0, 0,
	0, 0, 0, 2, -20
    };

    /**
     * Time added to _time when an action ends, in the same HHMM units, indexed by action - 2. SWIM
     * (4) reads index 2, which is 100: one hour. A value such as 130 from 14:50 gives 1580, which
     * the minute rollover in Update_Game turns into 1620.
     */
    static final int ACTION_TIMES[] = { 130,
				      200,
				      100,
				      900,
				      15,
				      200,
				      10,
				      15,
				      30,
				      10,
				      30,
				      30,
				      130,
				      30,
				      0,
				      100,
				      100,
				      100,
				      100,
				      0 };

    /**
     * Pixel x,y pairs for eleven resting figures on the island: the first five use animation 9,
     * the other six animation 10.
     */
    static final int RESTING[] = { 620, 390,
			      192, 930,
			      370, 1152,
			      1230, 515,
			      1255, 810,
			      388, 1112,
			      324, 1080,
			      1284, 824,
			      1252, 792,
			      1156, 664,
			      1188, 536 };

    /**
     * Pixel x,y pairs of the club dancers: first the MAN sprite, then two WOMAN sprites.
     */
    static final int DANCERS[] = { 64, 96, 85, 102, 69, 140};

    /**
     * Scroll start pair per place id. Entry 0 is the island start of a new game; G_CHANGE reads
     * the pair of the place being entered.
     */
    static final int  MAP_INIT[] = { 632, 1050,
				   40, 100,
				   40, 100,
				   102, 100,
				   102, 100,
				   40, 100,
				   40, 100 };

    /**
     * Island scroll used when continuing a saved game and when a tired player is sent home; the
     * player's return point is set 88 and 130 pixels past it.
     */
    static final int MAP_INIT2[] = { 360, 620 };

    // Place signs positions on the map
    static final int MAP_LOGOS[] = { 22, 27,
				   13, 11,
				   35, 30,
				   18, 4,
				   29, 15 };

    static final int EXITS[] = { 0, 0,
			     4, 6,
			     4, 8,
			     6, 8,
			     6, 8,
			     4, 7,
			     4, 7 };

    static final byte POSITIONS[] = { 14, 23, 22, 30, 13, 14, 35, 33, 18, 7, 29, 18 };

    static final byte ACTION_POS[][] = { { 8, 27,
	8, 29,
	9, 32,
	12, 33,
	12, 35,
	8, 34,
	36, 18,
	37, 19,
	36, 21,
	36, 23,
	38, 24,
	39, 26,
	37, 27,
	27, 10,
	19, 11,
	23, 14 },

       { 4, 5,
	6, 4,
	2, 4,
	2, 5,
	3, 2,
	5, 2 },
       { 2, 6,
	2, 7,
	5, 2,
	5, 6,
	2, 4,
	4, 5 },
       { 4, 5,
	5, 5,
	7, 5,
	8, 5,
	6, 2,
	7, 3,
	8, 3,
	9, 3 },
       { 5, 3,
	5, 6,
	7, 3,
	8, 3,
	9, 3,
	7, 6,
	9, 5,
	9, 7 },
        { 5, 3,
	3, 5,
	3, 3,
	5, 6 },
       { 3, 4,
	4, 5,
	5, 4 } };

    // Wooden positions
    static final byte WOOD_POS[][] = { { 3, 5,
				     1, 12,
				     10, 10,
				     15, 4,
				     6, 12,
				     5, 16,
				     12, 20,
				     26, 15,
				     32, 10,
				     32, 4,
				     18, 26,
				     32, 30 },
				   { 6, 5,
				     2, 12,
				     16, 10,
				     29, 4,
				     7, 12,
				     6, 16,
				     33, 20,
				     32, 15,
				     39, 10,
				     39, 4,
				     26, 26,
				     38, 30 },
				   { 4, 5,
				     5, 5,
				     11, 10,
				     12, 10,
				     13, 10,
				     14, 10,
				     15, 10,
				     16, 4,
				     17, 4,
				     18, 4,
				     19, 4,
				     20, 4,
				     21, 4,
				     22, 4,
				     23, 4,
				     24, 4,
				     25, 4,
				     26, 4,
				     27, 4,
				     28, 4,
				     13, 20,
				     14, 20,
				     15, 20,
				     16, 20,
				     17, 20,
				     18, 20,
				     19, 20,
				     20, 20,
				     21, 20,
				     22, 20,
				     23, 20,
				     24, 20,
				     25, 20,
				     26, 20,
				     27, 20,
				     28, 20,
				     29, 20,
				     30, 20,
				     31, 20,
				     32, 20,
				     27, 15,
				     28, 15,
				     29, 15,
				     30, 15,
				     31, 15,
				     33, 10,
				     34, 10,
				     35, 10,
				     36, 10,
				     37, 10,
				     38, 10,
				     19, 26,
				     20, 26,
				     21, 26,
				     22, 26,
				     23, 26,
				     24, 26,
				     25, 26,
				     33, 30,
				     34, 30,
				     35, 30,
				     36, 30,
				     37, 30 },
				   { 1, 10,
				     8, 10,
				     8, 5,
				     3, 18,
				     12, 4,
				     13, 25,
				     15, 25,
				     29, 25,
				     31, 25 },
				   { 8, 16,
				     12, 7,
				     8, 21,
				     4, 25,
				     21, 32,
				     21, 33,
				     21, 34,
				     23, 32,
				     23, 33,
				     23, 34 } };

    // Cursor positions on the map screen
    static final int MINIMAP[] = { 61, 113, 83, 136, 55, 80, 126, 145, 70, 58, 104, 98 };

    /**
     * Length of _img; the highest index stored is COUPLE, 18.
     */
    static final byte NB_IMG = 19;
    static final byte NB_SPR = 4;
    /**
     * Sine values times 256 for angles 0 to 89; sin folds every other angle onto these indices.
     */
    int sin8[] = {  // table precalculee des sinus - a multiplier par 256 !
	0,
	
	4,8,13,17,22,26,31,35,40,44,48,53,57,61,66,70,
	74,79,83,87,91,95,100,104,108,112,116,120,124,
	128,131,135,139,143,146,150,154,157,161,164,167,
	171,174,177,181,184,187,190,193,196,198,201,204,
	207,209,212,214,217,219,221,223,226,228,230,232,
	233,235,237,238,240,242,243,244,246,247,248,249,
	250,251,252,252,253,254,254,255,255,255,255 , 256
	
    };
   
    static final byte NB_PLACES = 7;
    /**
     * Length of _others, _aff and _names. The affinity pages show three people each for _seeAff
     * 0..3, which covers all twelve.
     */
    static final byte NB_PEOPLE = 12;
    static final byte NB_KEY = 19;
    /**
     * Pixel size of one map tile; the tile-coordinate tables are multiplied by it before the
     * scroll offset is subtracted.
     */
    static final byte TILE_SIZE = 32;
    static final int SCR_W = 176;
    static final int SCR_H = 220;

    static final byte NB_STAFF = 6;

    // Key codes: soft1, soft2, fire, up, down, left, right (listed twice)
    static final int[] _keys = { -6, -7, -5, -1, -2, -3, -4,
			       -6, -7, -5, -1, -2, -3, -4 };

    /**
     * Shop prices for cursor rows 0..2; Special_Actions gives a t-shirt for row 0, a ball for row
     * 1 and one more gift for row 2.
     */
    static final byte[] PRIZES = { 5, 20, 15 };
    
    /**
     * The saved record is read inside AppInit, before the loop thread starts, so the first
     * S_LOAD_BEGIN frame already knows whether a language was chosen.
     */
    public GameScreen(game_2 midlet) {
	super(false);
	_showFPS = false;

	_rand = null;
	_mainState = S_INTRO;

	// The screen layout below is fixed to SCR_W by SCR_H pixels with no title or ticker.
	setFullScreenMode(true);
	this.midlet = midlet;
	AppInit();
	new Thread(this).start();
    }

    /**
     * Absolute value, used by Draw_Number and for the random flash frame.
     */
    int Abs(int a) {
	return (a >= 0? a: 0 - a);
    }

    void AppExit() {

    }

    /**
     * Allocates the shared tables and the islanders once per run. _player and _others must exist
     * before Load_Records, which writes aspects, gauges and items into _player.
     */
    void AppInit() {
	_rand = new Random();
	_keyMap = new byte[NB_KEY];
	_img = new Image2[NB_IMG];
	_spr = new Sprite[NB_SPR];
	_records = new String[10];
	for(byte i = 0; i < 10; i++) _records[i] = "";
	_player = new PJ(this);
	_flashes = new int[8][3];
	_done = new byte[4];
	_aff = new byte[NB_PEOPLE];
	_others = new PNJ[NB_PEOPLE];
	for(byte i = 0; i < NB_PEOPLE; i++) _others[i] = new PNJ(this, i);
	// Sets _lang, _isMusic and _name, and for a saved game the clock and progress, before any
	// screen is drawn.
	Load_Records();
	_begin = System.currentTimeMillis();
    }

    /**
     * Returns true when action a is allowed at the current _time; otherwise sets _tooLate for the
     * message box and returns false. The window for a comes from the SCHEDULES pair at (a - 2)*2,
     * except for EAT.
     */
    boolean Check_Action(byte a) {
	if(a == EAT) {
	    // EAT ignores SCHEDULES and uses two meal windows, 12:00 to 14:00 and 19:00 to 21:00;
	    // outside them it reports code 1.
	    if((_time >= 1200 && _time < 1400) ||
	       (_time >= 1900 && _time < 2100))
		return true;
	    _tooLate = 1;
	}
	else {
	    // VOLLEY (2) reads pair 0, 1000 to 2000: allowed from 10:00 up to 19:59, and at 21:00 the
	    // code becomes 2.
	    if(_time >= SCHEDULES[(a - 2)*2] && _time < SCHEDULES[(a - 2)*2 + 1])
		return true;
	    else if(SCHEDULES[(a - 2)*2 + 1] < SCHEDULES[(a - 2)*2] &&
              (_time >= SCHEDULES[(a - 2)*2] || _time < SCHEDULES[(a - 2)*2 + 1]))
	      // slot running past midnight
		return true;
	    else if(_time < SCHEDULES[(a - 2)*2]) {
		// SLEEP (5) reads pair 2200 to 600, which wraps past midnight; at 23:30 the wrap test
		// above allows it, and at 07:00 the time is below the start, so code 3 is set.
		if(a == SLEEP) _tooLate = 3;
		else _tooLate = 1;
	    }
	    else _tooLate = 2;
	}

	return false;
    }

    /**
     * Draws a 160-pixel-high panel, black border and white inside, inset x pixels from both sides,
     * with an optional PEOPLE frame centred at its top. A negative portrait draws none.
     */
    void Dialog_Box(Graphics g, int x, int y, int portrait) {
	g.setClip(0, 0, SCR_W, SCR_H);
	g.setColor(0xFF000000);
	g.fillRect(x, y, SCR_W - 2*x, 160);
	g.setColor(0xFFFFFFFF);
	g.fillRect(x + 2, y + 2, SCR_W - 2*(x + 2), 156);

	// portrait, if any
	if(portrait >= 0)
	    _img[PEOPLE].drawFrame(g, SCR_W/2, y + 5, portrait, Graphics.TOP | Graphics.VCENTER);
    }

    /**
     * Draws the frame for the current _gameState. The G_MAIN branch also calls Update on every
     * islander and on _player before drawing them, so this method advances their logic, and
     * calling it twice per frame would step them twice. The tutorial branch also ends the tutorial
     * once its script has run.
     */
    void Draw_Game(Graphics g) {
	g.setClip(0, 0, SCR_W, SCR_H);
	switch(_gameState) {
	case G_MAIN:
	    // Layering order: map, place signs, islanders, player, foreground woodwork, then clock and
	    // messages, each drawn over the previous.
	    _isle.paint(g, 0, 0);

	    // Place signs
	    for(byte i = 0; i < 5; i++)
		_img[LOGOS].drawFrame(g, MAP_LOGOS[2*i] * TILE_SIZE - _isle._scrollX,
					 MAP_LOGOS[2*i + 1] * TILE_SIZE + 5 - _isle._scrollY, i, Graphics.TOP | Graphics.LEFT);

	    // Islanders are updated before Draw_PNJs reads their positions, so the figures match this
	    // frame.
	    for(byte i = 0; i < NB_PEOPLE; i++)
		_others[i].Update();

	    // Draw inactive PNJ behind the player
	    g.setClip(0, 0, SCR_W, SCR_H);
	    Draw_PNJs(g);

	    _player.Update();

	    // Player display
	    if(_action == MENU)
		_spr[MAN + _player._aspects[PJ.GENDER]].draw(g, _player._posX - _isle._scrollX,
						_player._posY - 20 - _isle._scrollY);
	    else if(_action != CLEAN && _action != JACUZZI)
		_spr[MAN + _player._aspects[PJ.GENDER]].draw(g, _player._actionX - _isle._scrollX,
						    _player._actionY - _isle._scrollY);
	    else
		_spr[COMMON].draw(g, _player._actionX - _isle._scrollX,
				    _player._actionY - _isle._scrollY);

	    // Foreground wooden structures
	    if(_place == ISLAND) {
		// Each WOOD_POS row is drawn with its own frame; the loop counts 12, 12, 63, 9 and 10
		// match the number of pairs in rows 0 to 4.
		for(byte i = 0; i < 12; i++)
		    _img[WOODS].drawFrame(g, WOOD_POS[0][i*2] * TILE_SIZE - _isle._scrollX,
					  WOOD_POS[0][i*2 + 1] * TILE_SIZE - _isle._scrollY, 0, Graphics.BOTTOM);
		for(byte i = 0; i < 12; i++)
		    _img[WOODS].drawFrame(g, WOOD_POS[1][i*2] * TILE_SIZE - _isle._scrollX,
					  WOOD_POS[1][i*2 + 1] * TILE_SIZE - _isle._scrollY, 2, Graphics.BOTTOM);
		for(byte i = 0; i < 63; i++)
		    _img[WOODS].drawFrame(g, WOOD_POS[2][i*2] * TILE_SIZE - _isle._scrollX,
					  WOOD_POS[2][i*2 + 1] * TILE_SIZE - _isle._scrollY, 1, Graphics.BOTTOM);
		for(byte i = 0; i < 9; i++)
		    _img[WOODS].drawFrame(g, WOOD_POS[3][i*2] * TILE_SIZE - _isle._scrollX,
					  WOOD_POS[3][i*2 + 1] * TILE_SIZE - _isle._scrollY, 3, Graphics.BOTTOM);
		for(byte i = 0; i < 10; i++)
		    _img[WOODS].drawFrame(g, WOOD_POS[4][i*2] * TILE_SIZE - _isle._scrollX + 3,
					  WOOD_POS[4][i*2 + 1] * TILE_SIZE - _isle._scrollY, 4, Graphics.BOTTOM);
	    }

	    // Date and time
	    g.setClip(0, 0, SCR_W, SCR_H);
	    g.setColor(0xFF000000);
	    g.fillRect(0, 0, 60, 35);
	    g.setColor(0xFFFFFFFF);
	    g.fillRect(2, 2, 56, 31);
	    _mu0.printValue(g, 4, 4, _date, 0);
	    _mu0.print(g, 20, 4, 40, 0);

	    // Splits the HHMM clock for display: 1405 gives hour 14 and minute 5, and the single-digit
	    // branch prints minute 5 as "05".
	    _tmp = _time/100;
	    if(_tmp >= 10)
		_mu0.printValue(g, 4, 20, _tmp, 0);
	    else
		_mu0.print(g, 4, 20, "0" + _tmp, 0);
	    _mu0.print(g, 20, 20, "h", 0);
	    _tmp = _time % 100;
	    if(_tmp >= 10)
		_mu0.printValue(g, 30, 20, _tmp, 0);
	    else
		_mu0.print(g, 30, 20, "0" + _tmp, 0);

	    // At most one message box is shown, chosen in this priority: tiredness, wrong hour, no
	    // t-shirt, no ball, place entrance, exit, available action.
	    if(_action == MENU) {
		if(_tired > 0) {
		    Message_Box(g, 5, 120);
		    _mu0.print(g, SCR_W/2, 130, 101, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 145, 102, Graphics.VCENTER, 1);
		}
		else if(_tooLate > 0) {
		    Message_Box(g, 5, 120);
		    // _tooLate is 1 to 3, so this shows text 82, 83 or 84.
		    _mu0.print(g, SCR_W/2, 140, 81 + _tooLate, Graphics.VCENTER, 1);
		}
		else if(_cptCloth > 0) {
		    Message_Box(g, 5, 120);
		    _mu0.print(g, SCR_W/2, 130, 170, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 145, 171, Graphics.VCENTER, 1);
		}
		else if(_cptBall > 0) {
		    Message_Box(g, 5, 120);
		    _mu0.print(g, SCR_W/2, 130, 170, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 145, 172, Graphics.VCENTER, 1);
		}
		else if(_place == ISLAND && _loadPlace > 0) {
		    Message_Box(g, 5, 120);
		    _mu0.print(g, SCR_W/2, 127, 32, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 140, 33, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 153, 33 + _loadPlace, Graphics.VCENTER, 0);
		}
		else if(_place > 0 && _exit) {
		    Message_Box(g, 5, 120);
		    _mu0.print(g, SCR_W/2, 130, 79, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 145, 80, Graphics.VCENTER, 0);
		}
		else if(_actionPossible > 0) {
		    Message_Box(g, 5, 120);
		    _mu0.print(g, SCR_W/2, 130, 32, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 145, 57 + _actionPossible, Graphics.VCENTER, 0);
		}
		// right soft key: info, or speech bubble when someone can be talked to
		if(_speakTo == NONE)
		    _mu0.print(g, BACK_X, BACK_Y, 41, Graphics.TOP | Graphics.RIGHT, 0);
		else {
		    g.setClip(0, 0, SCR_W, SCR_H);
		    _img[BULLE].draw(g, SCR_W - 1, SCR_H - 1, Graphics.BOTTOM | Graphics.RIGHT);
		}
	    }
	    else {
		Draw_Special_Actions(g);
	    }
	    break;
	case G_INFO:
	    _isle.paint(g, 0, 0);

	    g.setClip(0, 0, SCR_W, SCR_H);
	    g.setColor(0xFFE4666C);
	    g.fillRect(5, 10, SCR_W - 10, SCR_H - 20);
	    g.setColor(0xFFFCF6BC);
	    g.fillRect(7, 12, SCR_W - 14, SCR_H - 24);

	    // _info chooses the page: 0 menu, 1 gauges and money, 2 map, 3 affinities; Update_Game
	    // moves between them.
	    if(_info == 0) {
		Draw_Portrait(g, 15, 15);
		if(_name != null)
		    _mu0.print(g, 80, 60, _name, 0);

		for(byte i = 0; i < 3; i++) {
		    _font = 1;
		    if(_curs == i) _font = 0;
		    _mu0.print(g, 25, 110 + 20*i, 86 + i, _font);
		}
		_font = 1;
		if(_curs == 3) _font = 0;
		_mu0.print(g, 25, 170, 6, _font);

		// moving cursor
		_img[CURSOR].drawFrame(g, 15 + _cursDelta, 110 + 20*_curs, 0, Graphics.TOP | Graphics.LEFT);
	    }
	    else if(_info == 1) {
		Draw_Portrait(g, 15, 15);
		if(_name != null)
		    _mu0.print(g, 80, 60, _name, 0);

		for(byte i = 0; i < 4; i++) {
		    _mu0.print(g, 10, 110 + 20*i, 52 + i, 1);
		    g.setClip(0, 0, SCR_W, SCR_H);
		    g.setColor(0xFF7CFAEC);
		    g.fillRect(85, 114 + 20*i, 66, 6);
		    g.setColor(0xFFFC8AC4);
		    // Bar width is gauge*2/3, so a gauge of 99 fills the full 66-pixel background and 45
		    // gives 30 pixels.
		    g.fillRect(85, 114 + 20*(i), _player._jauges[i]*2/3, 6);
		    _img[JAUGE].draw(g, 84, 112 + 20*i, Graphics.TOP | Graphics.LEFT);
		}
		_mu0.print(g, 10, 190, 56, 1);
		_mu0.print(g, 85, 190, _player._money + " €", 1);
	    }
	    else if(_info == 2) {
		_img[MAP].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
		_img[LOGO].draw(g, SCR_W/2, 182, Graphics.VCENTER);
		// player position
		if(_place == ISLAND) {
		    // Converts world pixels to map pixels with /19*2 plus a 20,40 offset: posX 950 becomes
		    // 50*2 + 20 = 120. Inside a place the saved island position is used instead.
		    _x_ = _player._posX/19*2;
		    _y_ = _player._posY/19*2;
		}
		else {
		    _x_ = _player._oldX/19*2;
		    _y_ = _player._oldY/19 *2;
		}
		_x_ += 20;
		_y_ += 40;
		g.setColor(0xFFFF0000);
		// The marker radius cycles 2..7 with _cptMain%6 + 2, so the dot pulses.
		g.fillArc(_x_ - (_cptMain%6+2), _y_ - (_cptMain%6+2),
				  2*(_cptMain%6 + 2), 2*(_cptMain%6 + 2), 0, 360);

		// moving cursor
		_img[CURSOR].drawFrame(g, MINIMAP[2*_curs] + _cursDelta, MINIMAP[2*_curs + 1], 0, Graphics.TOP | Graphics.LEFT);
		_mu0.print(g, SCR_W/2, 15, 34 + _curs, Graphics.VCENTER, 0);
	    }
	    else if(_info == 3) {
		// Shows three people per page, starting at index _seeAff*3.
		for(byte i = 0; i < 3; i++) {
		    _img[PEOPLE].drawFrame(g, 10, 20 + 65*i, i + _seeAff*3, Graphics.TOP | Graphics.LEFT);
		    _mu0.print(g, 75, 35 + 65*i, _names[i + _seeAff*3], 1);
		    for(byte j = 0; j < 4; j++)
			_img[HEART].drawFrame(g, 75 + 20*j, 50 + 65*i, 1, Graphics.TOP | Graphics.LEFT);

		    // one half heart per 10 points of affinity
		    if(_aff[i + _seeAff*3] >= 10) {
			// Each 10 points of affinity lights one half heart. At 35, three halves: j = 1 clips
			// the left 8 pixels of heart 0, j = 2 clips pixels 83 to 91 of the same heart drawn at
			// 75, and j = 3 the left half of heart 1. At AFF_MAX, 80, all four hearts are full.
			_x_ = _aff[i + _seeAff*3]/10;
			for(byte j = 1; j < _x_ + 1; j++) {
			    if(j%2 == 1) {
				g.setClip(75 + 20*(j/2), 0, 8, SCR_H);
				_img[HEART].drawFrameB(g, 75 + 20*(j/2), 50 + 65*i, 0, Graphics.TOP | Graphics.LEFT);
			    }
			    else {
				g.setClip(63 + 20*(j/2), 0, 8, SCR_H);
				_img[HEART].drawFrameB(g, 55 + 20*(j/2), 50 + 65*i, 0, Graphics.TOP | Graphics.LEFT);
			    }
			}
		    }
		}
		// moving arrows
		g.setClip(0, 0, SCR_W, SCR_H);
		g.setColor(0xFF000000);
		// An up arrow blinks when a page lies above and a down arrow when one lies below, each
		// visible five frames out of ten.
		if(_seeAff > 0 && _cptMain%10 < 5) {
		    g.drawLine(SCR_W/2, 13, SCR_W/2 - 5, 18);
		    g.drawLine(SCR_W/2, 13, SCR_W/2 + 5, 18);
		    g.drawLine(SCR_W/2 - 5, 18, SCR_W/2 + 5, 18);
		}

		if(_seeAff < 3 && _cptMain%10 < 5) {
		    g.drawLine(SCR_W/2, SCR_H - 13, SCR_W/2 - 5, SCR_H - 18);
		    g.drawLine(SCR_W/2, SCR_H - 13, SCR_W/2 + 5, SCR_H - 18);
		    g.drawLine(SCR_W/2 - 5, SCR_H - 18, SCR_W/2 + 5, SCR_H - 18);
		}
	    }
	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 0);
	    break;
	case G_RESULT:
	    g.setClip(0, 0, SCR_W, SCR_H);
	    g.setColor(0xFFE4666C);
	    g.fillRect(10, 35, SCR_W - 20, SCR_H - 70);
	    g.setColor(0xFFFCF6BC);
	    g.fillRect(12, 37, SCR_W - 24, SCR_H - 74);
	    _mu0.print(g, SCR_W/2, 45, 85, Graphics.VCENTER, 1);
	    // Previews the result row EVOLUTIONS[5*(_action - 1)]; the same row is applied when the
	    // player confirms in Update_Game. VOLLEY (2) reads row 1: 0, 0, 3, 3 and money 0.
	    for(byte i = 0; i < 4; i++) {
		_mu0.print(g, 25, 75 + 20*i, 52 + i, 1);
		Draw_Number(g, EVOLUTIONS[5 * (_action - 1) + i], 105, 76 + 20*i);
	    }
	    _mu0.print(g, 25, 155, 56, 1);
	    Draw_Number(g, EVOLUTIONS[5 * (_action - 1) + 4], 105, 156);
	    break;
	case G_TUTORIAL:
	    // Elapsed tutorial time in milliseconds; the script below is keyed to this value, so
	    // pausing moves _tutoTime forward to hold it.
	    long t = System.currentTimeMillis() - _tutoTime;
	    // The map tour from 7 s to 31 s draws its own full-screen map, so the island and boat are
	    // drawn only outside that span.
	    if(t < 7000 || t >= 31000) {
		_isle.paint(g, 0, 0);

		// Boat image drawing
		for(byte i = 0; i < 10; i++)
		    _img[WOODS].drawFrame(g, WOOD_POS[4][i*2] * TILE_SIZE - _isle._scrollX + 3,
					  WOOD_POS[4][i*2 + 1] * TILE_SIZE - _isle._scrollY, 4, Graphics.BOTTOM);
		g.setClip(0, 0, SCR_W, SCR_H);
		_img[BOAT].draw(g, _boatX - _isle._scrollX, _boatY - _isle._scrollY, Graphics.TOP | Graphics.LEFT);
	    }
	    if(t > 1000) {
		if(t < 7000) {
		    Dialog_Box(g, 5, 5, GO);
		    for(byte i = 0; i < 4; i++)
			if(t < 4000)
			    _mu0.print(g, SCR_W/2, 80 + 15*i, 113 + i, Graphics.VCENTER, 0);
			else
			    _mu0.print(g, SCR_W/2, 80 + 15*i, 117 + i, Graphics.VCENTER, 0);
		}
		else if(t < 31000) {
		    // map tour, one place every 4 seconds
		    g.setClip(0, 0, SCR_W, SCR_H);
		    _img[MAP].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
		    // One place every 4 seconds: t = 15000 gives index 2, which selects cursor pair 2 and
		    // caption text 36.
		    _x_ = (int)(t - 7000)/4000;
		    _img[CURSOR].drawFrame(g, MINIMAP[_x_*2] + _cursDelta, MINIMAP[_x_*2 + 1], 0, Graphics.TOP | Graphics.LEFT);
		    _mu0.print(g, SCR_W/2, 15, 34 + _x_, Graphics.VCENTER, 0);
		    // Places 0 and 1 have three caption lines, places 2 to 4 two, and place 5 three.
		    if(_x_ <= 1)
			for(byte i = 0; i < 3; i++)
			    _mu0.print(g, SCR_W/2, 180 + 13*i, 121 + i + _x_*3, Graphics.VCENTER, 1);
		    else if(_x_ <= 4)
			for(byte i = 0; i < 2; i++)
			    _mu0.print(g, SCR_W/2, 180 + 15*i, 127 + i + (_x_ - 2)*2, Graphics.VCENTER, 1);
		    else if(_x_ == 5) {
			for(byte i = 0; i < 3; i++)
			    _mu0.print(g, SCR_W/2, 180 + 13*i, 133 + i, Graphics.VCENTER, 1);
		    }
		}
		else if(t < 35000) {
		    Dialog_Box(g, 5, 5, GO);
		    for(byte i = 0; i < 6; i++)
			_mu0.print(g, SCR_W/2, 70 + 15*i, 136 + i, Graphics.VCENTER, 0);
		}
		else if(t < 39000) {
		    Dialog_Box(g, 5, 5, GO);
		    for(byte i = 0; i < 5; i++)
			_mu0.print(g, SCR_W/2, 70 + 15 * i, 142 + i, Graphics.VCENTER, 0);
		}
		else if(t < 42000) {
		    Dialog_Box(g, 5, 5, GO);
		    for(byte i = 0; i < 3; i++)
			_mu0.print(g, SCR_W/2, 80 + 15 * i, 147 + i, Graphics.VCENTER, 0);
		}
		else if(t < 45000) {
		    Dialog_Box(g, 5, 5, GO);
		    for(byte i = 0; i < 2; i++)
			_mu0.print(g, SCR_W/2, 80 + 15 * i, 150 + i, Graphics.VCENTER, 0);
		}
		else {
		    // After 45 seconds play starts, and _tutorial = 1 is later saved so the tutorial is
		    // not shown again.
		    _gameState = G_MAIN;
		    _tutorial = 1;
		}
	    }
	    break;
	case G_END:
	    g.setClip(0, 0, SCR_W, SCR_H);
	    g.setColor(0xFFE4666C);
	    g.fillRect(5, 30, SCR_W - 10, SCR_H - 60);
	    g.setColor(0xFFFCF6BC);
	    g.fillRect(7, 32, SCR_W - 14, SCR_H - 64);

	    _mu0.print(g, SCR_W/2, 55, 202, Graphics.VCENTER, 0);
	    _mu0.print(g, 15, 90, 203, 1);
	    _mu0.printValue(g, 130, 90, _conquests, 0);

	    _mu0.print(g, 15, 110, 204, 1);
	    _mu0.printValue(g, 130, 110, _elections, 0);

	    _mu0.print(g, 15, 130, 205, 1);
	    _mu0.printValue(g, 130, 130, _competitions, 0);

	    // Final rank from the total of wins and conquests: 0–1 gives 0, 2–3 gives 1, 4–5 gives 2,
	    // 6 or more gives 3, shown as text 206 + rank.
	    _x_ = _elections + _conquests + _competitions;
	    if(_x_ < 2) _y_ = 0;
	    else if(_x_ < 4) _y_ = 1;
	    else if(_x_ < 6) _y_ = 2;
	    else _y_ = 3;

	    _mu0.print(g, SCR_W/2, 160, 206 + _y_, Graphics.VCENTER, 0);

	    break;
	case G_COMPETE:
	    g.setClip(0, 0, SCR_W, SCR_H);
	    g.setColor(0xFFE4666C);
	    g.fillRect(10, 35, SCR_W - 20, SCR_H - 70);
	    g.setColor(0xFFFCF6BC);
	    g.fillRect(12, 37, SCR_W - 24, SCR_H - 74);

	    // _cptCompete runs 0..75 and is also the bar width, filling the 75-pixel frame; after 75
	    // the result is shown.
	    if(_cptCompete <= 75) {
		_mu0.print(g, SCR_W/2, 70, 210 + 2*_compete, Graphics.VCENTER, 1);
		_mu0.print(g, SCR_W/2, 90, 211 + 2*_compete, Graphics.VCENTER, 1);

		// Loading bar
		g.setClip(0, 0, SCR_W, SCR_H);
		g.setColor(0xFF000000);
		g.drawRect(55, 120, 75, 8);
		g.fillRect(55, 120, _cptCompete, 8);
	    }
	    else {
		_mu0.print(g, 17, 60, 227, 1);
		// _win is set in Update_Game when the gauge reaches the threshold; otherwise _winner names
		// the islander whose portrait is shown.
		if(_win) {
		    Draw_Portrait(g, 98, 40);
		    _mu0.print(g, SCR_W/2, 120, 230, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 140, 231, Graphics.VCENTER, 1);
		}
		else {
		    _img[PEOPLE].drawFrame(g, 98, 40, _winner, Graphics.TOP | Graphics.LEFT);
		    _mu0.print(g, SCR_W/2, 120, 228, Graphics.VCENTER, 1);
		    _mu0.print(g, SCR_W/2, 140, 229, Graphics.VCENTER, 1);
		}
	    }
	    break;
	}

	if(_gameState != G_TUTORIAL)
	    _mu0.print(g, 1, BACK_Y, 21, Graphics.TOP | Graphics.LEFT, 0);
    }

    /**
     * Full-screen loading panel; the bar width is _cptLoad*3, so step 26 of Load_Game draws 78 of
     * the 80 pixels.
     */
    void Draw_Loading(Graphics g) {
	g.setClip(0, 0, SCR_W, SCR_H);
	g.setColor(0xFF000000);
	g.fillRect(0, 0, SCR_W, SCR_H);
	g.setColor(0xFFFFFFFF);
	g.fillRect(5, 5, SCR_W - 10, SCR_H - 10);

	g.setColor(0xFF000000);
	g.drawRect(SCR_W/2 - 40, 180, 80, 6);
	// During G_CHANGE _cptLoad is 0 to 2, so the bar stays short there.
	g.fillRect(SCR_W/2 - 40, 180, _cptLoad*3, 6);
	_mu0.print(g, SCR_W/2, LOAD_Y, 27, Graphics.VCENTER, 0);
    }

    /**
     * Draws a signed two-digit number from NUMBERS frames as tens and units. Negative values use
     * frame 11 then digit frames 0–9; other values use frame 22 then digit frames offset by 12.
     * For -5 the frames are 11, 0 and 5.
     */
    void Draw_Number(Graphics g, int nb, int x, int y) {
	int h = Abs(nb)/10, u = Abs(nb)%10;

	if(nb < 0) {
	    _img[NUMBERS].drawFrame(g, x, y, 11, Graphics.TOP | Graphics.LEFT);
	    _img[NUMBERS].drawFrame(g, x + 10, y, h, Graphics.TOP | Graphics.LEFT);
	    _img[NUMBERS].drawFrame(g, x + 20, y, u, Graphics.TOP | Graphics.LEFT);
	}
	else {
	    _img[NUMBERS].drawFrame(g, x, y, 22, Graphics.TOP | Graphics.LEFT);
	    _img[NUMBERS].drawFrame(g, x + 10, y, h + 12, Graphics.TOP | Graphics.LEFT);
	    _img[NUMBERS].drawFrame(g, x + 20, y, u + 12, Graphics.TOP | Graphics.LEFT);
	}
    }

    /**
     * Draws the fixed and scripted people of the current place behind the player. The sprites are
     * shared, so _refAnime and _curFrame are set right before every draw and nothing carries over
     * between figures.
     */
    void Draw_PNJs(Graphics g) {
	if(_place == ISLAND) {
	    _spr[MAN]._refAnime = 0; _spr[MAN]._curFrame = 0;
	    _spr[MAN].draw(g, 690 - _isle._scrollX, 448 - _isle._scrollY);

	    _img[PNJ_M].drawFrame(g, _others[GO]._posX - _isle._scrollX, _others[GO]._posY - 20 - _isle._scrollY, 2, Graphics.TOP | Graphics.LEFT);
	    _img[PNJ_W].drawFrame(g, _others[TA_1]._posX - _isle._scrollX, _others[TA_1]._posY - 20 - _isle._scrollY, 0, Graphics.TOP | Graphics.LEFT);
	    _img[PNJ_W].drawFrame(g, _others[TA_2]._posX - _isle._scrollX, _others[TA_2]._posY - 20 - _isle._scrollY, 1, Graphics.TOP | Graphics.LEFT);
	    _img[PNJ_W].drawFrame(g, _others[TA_3]._posX - _isle._scrollX, _others[TA_3]._posY - 20 - _isle._scrollY, 2, Graphics.TOP | Graphics.LEFT);
	    _img[PNJ_M].drawFrame(g, _others[TO_3]._posX - _isle._scrollX, _others[TO_3]._posY - 20 - _isle._scrollY, 0, Graphics.TOP | Graphics.LEFT);

	    // On the island this islander appears only before 13:00 or after 21:00; in place 5 he is
	    // always drawn.
	    if(_time < 1300 || _time > 2100)
		_img[PNJ_M].drawFrame(g, _others[TO_2]._posX - _isle._scrollX, _others[TO_2]._posY - 20 - _isle._scrollY, 1, Graphics.TOP | Graphics.LEFT);

	    // people resting
	    for(byte i = 0; i < 5; i++) {
		_spr[COMMON]._refAnime = 9; _spr[COMMON]._curFrame = 0;
		_spr[COMMON].draw(g, RESTING[i*2] - _isle._scrollX, RESTING[i*2 + 1] - _isle._scrollY);
	    }
	    for(byte i = 0; i < 6; i++) {
		_spr[COMMON]._refAnime = 10; _spr[COMMON]._curFrame = 0;
		_spr[COMMON].draw(g, RESTING[(i + 5)*2] - _isle._scrollX, RESTING[(i + 5)*2 + 1] - _isle._scrollY);
	    }
	}
	else if(_place == RECEPTION) {
	    _spr[COMMON]._refAnime = 8; _spr[COMMON]._curFrame = 0;
	    _spr[COMMON].draw(g, 48 - _isle._scrollX, 204 - _isle._scrollY);
	}
	else if(_place == 6) {
	    _spr[COMMON]._refAnime = 5; _spr[COMMON]._curFrame = 0;
	    _spr[COMMON].draw(g, 141 - _isle._scrollX, 129 - _isle._scrollY);
	}
	else if(_place == 5) {
	    if(_action == MASSAGE) {
		// Massage uses two frames, each held three ticks: _cptMain%6/3 is 0 or 1.
		_spr[COMMON]._refAnime = 2; _spr[COMMON]._curFrame = (byte)(_cptMain%6/3);
	    }
	    else {
		_spr[COMMON]._refAnime = 1; _spr[COMMON]._curFrame = 0;
	    }
	    _spr[COMMON].draw(g, 160 - _isle._scrollX, 126 - _isle._scrollY);
	    _img[PNJ_M].drawFrame(g, _others[TO_2]._posX - _isle._scrollX, _others[TO_2]._posY - 20 - _isle._scrollY, 1, Graphics.TOP | Graphics.LEFT);
	}
	else if(_place == BOITE || _place == RESTO) {
	    // _cptMain%8/4 gives two frames of four ticks each; the %24/3 and %21/3 forms below give
	    // eight and seven frames of three ticks.
	    _spr[COMMON]._refAnime = 6; _spr[COMMON]._curFrame = (byte)(_cptMain%8/4);
	    _spr[COMMON].draw(g, 260 - _isle._scrollX, 56 - _isle._scrollY);

	    _spr[COMMON]._refAnime = 7; _spr[COMMON]._curFrame = 0;
	    _spr[COMMON].draw(g, 303 - _isle._scrollX, 60 - _isle._scrollY);

	    _img[PNJ_M].drawFrame(g, _others[PNJ.STAFF]._posX - _isle._scrollX, _others[PNJ.STAFF]._posY - 20 - _isle._scrollY, 3, Graphics.TOP | Graphics.LEFT);

	    if(_place == RESTO && _time >= 1400 && _time < 1900) {
		_spr[COMMON]._refAnime = 11; _spr[COMMON]._curFrame = (byte)(_cptMain%24/3);
		_spr[COMMON].draw(g, 330 - _isle._scrollX, 76 - _isle._scrollY);
	    }
	    else if(_place == BOITE) {
		_spr[COMMON]._refAnime = 12; _spr[COMMON]._curFrame = (byte)(_cptMain%21/3);
		_spr[COMMON].draw(g, 242 - _isle._scrollX, 71 - _isle._scrollY);

		// dancers
		_spr[MAN]._refAnime = 31; _spr[MAN]._curFrame = (byte)(_cptMain%24/3);
		_spr[MAN].draw(g, DANCERS[0] - _isle._scrollX, DANCERS[1] - _isle._scrollY);

		for(byte i = 1; i < 3; i++) {
		    _spr[WOMAN]._refAnime = 22; _spr[WOMAN]._curFrame = (byte)(_cptMain%21/3);
		    _spr[WOMAN].draw(g, DANCERS[i*2] - _isle._scrollX, DANCERS[i*2 + 1] - _isle._scrollY);
		}
	    }
	}
    }

    /**
     * Builds the portrait by layering CREATE frames at one point: skin, hair, eyes, then facial
     * extras, then glasses, each drawn over the previous. Gender 0 uses skin*11 and offsets 1 and
     * 8; the other gender uses offsets 12, 14 and 19 with extra frames 17 and 18.
     */
    void Draw_Portrait(Graphics g, int x, int y) {
	g.setClip(0, 0, SCR_W, SCR_H);
	if(_player._aspects[PJ.GENDER] == 0) {
	    _spr[CREATE]._curFrame = (byte)(_player._aspects[PJ.SKIN] * 11);
	    _spr[CREATE].draw(g, x, y);
	    _spr[CREATE]._curFrame = (byte)(_player._aspects[PJ.HAIRCUT] + 1);
	    _spr[CREATE].draw(g, x, y);
	    _spr[CREATE]._curFrame = (byte)(_player._aspects[PJ.EYESCOLOUR] + 8);
	    _spr[CREATE].draw(g, x, y);
	    // For gender 0, value 2 draws frame 6 and then frame 5, value 1 draws only 5, and value 3
	    // draws only 7.
	    if(_player._aspects[PJ.BEARD] == 2)  {
		_spr[CREATE]._curFrame = 6;
		_spr[CREATE].draw(g, x, y);
	    }
	    if(_player._aspects[PJ.BEARD] == 1 || _player._aspects[PJ.BEARD] == 2) {
		_spr[CREATE]._curFrame = 5;
		_spr[CREATE].draw(g, x, y);
	    }
	    if(_player._aspects[PJ.BEARD] == 3) {
		_spr[CREATE]._curFrame = 7;
		_spr[CREATE].draw(g, x, y);
	    }
	}
	else {
	    _spr[CREATE]._curFrame = (byte)(_player._aspects[PJ.SKIN] + 12);
	    _spr[CREATE].draw(g, x, y);
	    _spr[CREATE]._curFrame = (byte)(_player._aspects[PJ.HAIRCUT] + 14);
	    _spr[CREATE].draw(g, x, y);
	    _spr[CREATE]._curFrame = (byte)(_player._aspects[PJ.EYESCOLOUR] + 19);
	    _spr[CREATE].draw(g, x, y);
	    if(_player._aspects[PJ.BEARD] == 1 || _player._aspects[PJ.BEARD] == 3)  {
		_spr[CREATE]._curFrame = 17;
		_spr[CREATE].draw(g, x, y);
	    }

	    if(_player._aspects[PJ.BEARD] == 2 || _player._aspects[PJ.BEARD] == 3)  {
		_spr[CREATE]._curFrame = 18;
		_spr[CREATE].draw(g, x, y);
	    }
	}
	// Glasses share frame 4 for both genders and go on top.
	if(_player._aspects[PJ.GLASSES] > 0) {
	    _spr[CREATE]._curFrame = 4;
	    _spr[CREATE].draw(g, x, y);
	}
    }

    /**
     * Draws the overlay of the running action. Input for these screens is handled in
     * Special_Actions, which shares _curs, _board, _speaking and _cptSpeak with this method.
     */
    void Draw_Special_Actions(Graphics g) {
	if(_action == BOARD) {
	    Dialog_Box(g, 10, 30, -1);

	    if(_board == 0) {
		_mu0.print(g, SCR_W/2, 70, 103, Graphics.VCENTER, 1);
		for(byte i = 0; i < 2; i++) {
		    _font = 1;
		    if(_curs == i) _font = 0;
		    _mu0.print(g, 40, 110 + 20*i, 104 + i, Graphics.LEFT, _font);
		}
		_img[CURSOR].drawFrame(g, 30 + _cursDelta, 110 + 20*_curs, 0, Graphics.TOP | Graphics.LEFT);
	    }
	    else if(_board == 1) {
		for(byte i = 0; i < 5; i++) {
		    _mu0.print(g, SCR_W/2, 40 + 30*i, 35 + i, Graphics.VCENTER, 0);
		    _mu0.print(g, SCR_W/2, 54 + 30*i, 108 + i, Graphics.VCENTER, 1);
		}
	    }
	    else {
		// Picks the upcoming competition from the day: days up to 4 give 0, 5–7 give 1, 8–11 give
		// 2, later days 3. For 3 the last line reuses the text of 1.
		if(_date <= 4) _x_ = 0;
		else if(_date <= 7) _x_ = 1;
		else if(_date <= 11) _x_ = 2;
		else  _x_ = 3;

		_mu0.print(g, SCR_W/2, 60, 210 + _x_*2, Graphics.VCENTER, 1);
		_mu0.print(g, SCR_W/2, 75, 211 + _x_*2, Graphics.VCENTER, 1);
		_mu0.print(g, SCR_W/2, 90, 218 + _x_, Graphics.VCENTER, 1);
		_mu0.print(g, SCR_W/2, 120, 222, Graphics.VCENTER, 1);
		if(_x_ == 3) _x_ = 1;
		_mu0.print(g, SCR_W/2, 135, 223 + _x_, Graphics.VCENTER, 1);
	    }
	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 0);
	}
	else if(_action == DANCE) {
	    g.setClip(0, 0, SCR_W, SCR_H);
	    g.setColor(0xFF000000);
	    g.fillRect(0, 0, SCR_W, SCR_H);
	    _img[DANCING].draw(g, 0, 44, Graphics.TOP | Graphics.LEFT);

	    // Flashes
	    if(_cptMain%3 == 0) {
	    // New random flash positions are drawn only on every third frame; the frames between show
	    // the dance picture alone.
	    for(byte i = 0; i < 8; i++) {
		// The y offset comes within 40 pixels of the top; the second four flashes are mirrored to
		// the bottom of the screen.
		_flashes[i][0] = 5 + _rand.nextInt()%(SCR_W - 10);
		_flashes[i][1] = 5 + _rand.nextInt()%40;
		if(i >= 4) _flashes[i][1] = SCR_H - _flashes[i][1];
		_flashes[i][2] = Abs(_rand.nextInt()%3);
		_img[FLASH].drawFrame(g, _flashes[i][0], _flashes[i][1], _flashes[i][2], Graphics.LEFT | Graphics.BOTTOM);
	    }
	    }
	}
	else if(_action == SWIM) {
	    Message_Box(g, 5, 30);
	    _mu0.print(g, SCR_W/2, 40, 79, Graphics.VCENTER, 1);
	    _mu0.print(g, SCR_W/2, 55, 80, Graphics.VCENTER, 0);
	}
	else if(_action == BUY) {
	    Dialog_Box(g, 10, 25, -1);

	    _mu0.print(g, SCR_W/2, 40, 152, Graphics.VCENTER, 1);
	    for(byte i = 0; i < 3; i++) {
		_font = 1;
		if(_curs == i) _font = 0;
		_mu0.print(g, 25, 70 + 30*i, 153 + i, Graphics.LEFT, _font);
		_mu0.print(g, 65, 84 + 30*i, PRIZES[i] + " €", _font);
	    }
	    // moving cursor
	    _img[CURSOR].drawFrame(g, 19 + _cursDelta, 70 + 30*_curs, 0, Graphics.TOP | Graphics.LEFT);

	    // money display
	    _mu0.print(g, 30, SCR_H - 55, 56, 1);
	    _mu0.print(g, 122, SCR_H - 55, _player._money + " €", 1);

	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 0);
	}
	else if(_action == SPEAK) {
	    Dialog_Box(g, 2, 30, -1);
	    _img[PEOPLE].drawFrame(g, 5, 35, _speakTo, Graphics.TOP | Graphics.LEFT);
	    _mu0.print(g, 5, 85, _names[_speakTo], 1);

	    // Below affinity 10 the person refuses to talk and no choices are drawn, which matches
	    // Special_Actions ignoring the cursor in that case.
	    if(_speaking == SPEAK_INTRO) {
		// The early return also skips the affinity change and the soft-key label drawn at the end
		// of this method.
		if(_aff[_speakTo] < 10) {
		    _mu0.print(g, SCR_W/2, 110, 157, Graphics.VCENTER, 1);
		    return;
		}
		else {
			if(_aff[_speakTo] < 20)
			    _mu0.print(g, 45, 50, 158, 1);
			else {
		     	    _mu0.print(g, 105, 50, 159, Graphics.RIGHT, 1);
		     	    _mu0.print(g, 105, 50, " " + _name + ".", 1);

			    // From affinity 20 the greeting uses the player's name; its second line is 160 +
			    // (aff - 20)/20, so 45 gives 161. Islanders whose gender is not 0 switch to text
			    // 163 from 60.
			    if(_others[_speakTo]._gender != 0 && _aff[_speakTo] >= 60)
			     	_mu0.print(g, 45, 65, 163, 1);
			    else
			     	_mu0.print(g, 45, 65, 160 + (_aff[_speakTo] - 20)/20, 1);
			}

		     	for(byte i = 0; i < 4; i++) {
				_font = 1;
				if(_curs == i) _font = 0;
				_mu0.print(g, 25, 110 + 15*i , 164 + i, _font);
		     	}

		     	// _cptSpeak 0 means the player is choosing; a positive value shows the reply until
		     	// Special_Actions resets the counter after 20 frames.
		     	if(_cptSpeak == 0) {
				_img[CURSOR].drawFrame(g, 15 + _cursDelta, 110 + 15*_curs, 0, Graphics.TOP | Graphics.LEFT);
		     	}
		     	else {
			    Message_Box(g, 0, 120);
			    if(_message == 0) {
				_mu0.print(g, SCR_W/2, 130, 256, Graphics.VCENTER, 1);
				_mu0.print(g, SCR_W/2, 145, 257, Graphics.VCENTER, 1);
			    }
			    else if(_message >= 1 || _message <= 4) {
				_mu0.print(g, SCR_W/2, 127, 258 + _message, Graphics.VCENTER, 1);
				_mu0.print(g, SCR_W/2, 140, 262, Graphics.VCENTER, 1);
				_mu0.print(g, 40, 153, 263, 1);
				_mu0.print(g, 80, 153, _names[_speakTo], 1);
			    }
			}
		}
	    }
	    else if(_speaking == SPEAK_DISCUSS) {
	     	for(byte i = 0; i < 4; i++) {
		    _font = 1;
		    if(_curs == i) _font = 0;
		    _mu0.print(g, 25, 110 + 15*i, 232 + i, _font);
		}
		if(_cptSpeak == 0)
		    _img[CURSOR].drawFrame(g, 15 + _cursDelta, 110 + 15*_curs, 0, Graphics.TOP | Graphics.LEFT);
		else
		    if(_speakResult == 0) {
			_mu0.print(g, 45, 50, 236, 1);
			_mu0.print(g, 45, 65, 237, 1);
		     }
		    else {
			_mu0.print(g, 45, 50, 238 + 2*_curs, 0);
			_mu0.print(g, 45, 65, 239 + 2*_curs, 0);
		    }
	    }
	    else if(_speaking == SPEAK_JOKE) {
		for(byte i = 0; i < 3; i++) {
		    _font = 1;
		    if(_curs == i) _font = 0;
	            _mu0.print(g, 25, 120 + 15*i, 249 + i, _font);
		}
		if(_cptSpeak == 0)
		    _img[CURSOR].drawFrame(g, 15 + _cursDelta, 120 + 15*_curs, 0, Graphics.TOP | Graphics.LEFT);
		else
		if(_speakResult == 0) {
		    _mu0.print(g, 45, 50, 246, 1);
		    _mu0.print(g, 45, 65, 247, 1);
		}
		else {
		    _mu0.print(g, 45, 60, 248, 0);

		}

	    }
	    else if(_speaking == SPEAK_GIFT) {
		// A positive _speakResult lowers the font number by one.
		_mu0.print(g, 45, 50, 254, 1 - _speakResult);
		_mu0.print(g, 45, 65, 255, 1 - _speakResult);
	    }
	    else if(_speaking == SPEAK_INVITE) {
		if(_cptSpeak == 0) {
		    for(byte i = 0; i < 3; i++) {
			_font = 1;
			if(_curs == i) _font = 0;
			_mu0.print(g, 25, 120 + 15*i, 199 + i, _font);
			_img[CURSOR].drawFrame(g, 15 + _cursDelta, 120 + 15*_curs, 0, Graphics.TOP | Graphics.LEFT);
		    }
		}
		else if(_sameSex == 1) {
		    for(byte i = 0; i < 2; i++)
			_mu0.print(g, SCR_W/2, 125 + 15*i, 269 + i, Graphics.VCENTER, 1);
		}
		else {
		    if(_message == 5 || _message == 6)
			_mu0.print(g, SCR_W/2, 125, 264 + (_message - 5), Graphics.VCENTER, 1);
		    else if(_message == 7) {
			for(byte i = 0; i < 3; i++)
			    _mu0.print(g, SCR_W/2, 120 + 15*i, 266 + i, Graphics.VCENTER, 1);
		    }
		    else if(_message >= 1 || _message <= 4) {
			Message_Box(g, 0, 120);
			_mu0.print(g, SCR_W/2, 127, 258 + _message, Graphics.VCENTER, 1);
			_mu0.print(g, SCR_W/2, 140, 262, Graphics.VCENTER, 1);
			_mu0.print(g, 40, 153, 263, 1);
			_mu0.print(g, 80, 153, _names[_speakTo], 1);
		    }
		}
	    }

	    // While the affinity change is set, the heart stays and the number blinks two frames out
	    // of four.
	    if(_affDelta != 0) {
		_img[HEART].drawFrame(g, 70, 80, 0, Graphics.TOP | Graphics.LEFT);
		if(_cptMain%4 < 2) Draw_Number(g, _affDelta, 95, 85);
	    }

	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 0);
	}

	// Globals
	if(_cptMoney > 0) {
	    // Shown over any action while Special_Actions counts the "not enough money" message down.
	    Message_Box(g, 5, 120);
	    _mu0.print(g, SCR_W/2, 140, 156, Graphics.VCENTER, 1);
	}
	else if(_cptImpossible > 0) {
	    Message_Box(g, 5, 120);
	    _mu0.print(g, SCR_W/2, 130, 168, Graphics.VCENTER, 1);
	    _mu0.print(g, SCR_W/2, 145, 169, Graphics.VCENTER, 1);
	}
    }

    /**
     * t is a count of minutes drawn as HH:MM with a leading zero when needed: 135 gives 02:15.
     */
    void Draw_Time(Graphics g, int t, int x, int y) {
	int h = t/60, m = t%60;

	_mu0.print(g, x + 19, y, ":", 1);
	if(h >= 10) _mu0.printValue(g, x, y, h, 1);
	else { _mu0.printValue(g, x, y, 0, 1); _mu0.printValue(g, x + 10, y, h, 1); }
	if(m >= 10) _mu0.printValue(g, x + 30, y, m, 1);
	else { _mu0.printValue(g, x + 30, y, 0, 1); _mu0.printValue(g, x + 40, y, m, 1); }
    }

    /**
     * Full-screen picture after an accepted invitation: _message 5 is the dance floor with
     * flashes, 6 the DINER image and 7 the COUPLE image.
     */
    void Draw_Vignettes(Graphics g) {
	g.setClip(0, 0, SCR_W, SCR_H);
	g.setColor(0xFF000000);
	g.fillRect(0, 0, SCR_W, SCR_H);
	if(_message == 5) {
	    _img[DANCING].draw(g, 0, 44, Graphics.TOP | Graphics.LEFT);

	    // Flashes
	    if(_cptMain%3 == 0) {
		for(byte i = 0; i < 8; i++) {
		    _flashes[i][0] = 5 + _rand.nextInt()%(SCR_W - 10);
		    _flashes[i][1] = 5 + _rand.nextInt()%40;
		    if(i >= 4) _flashes[i][1] = SCR_H - _flashes[i][1];
		    _flashes[i][2] = Abs(_rand.nextInt()%3);
		    _img[FLASH].drawFrame(g, _flashes[i][0], _flashes[i][1], _flashes[i][2], Graphics.LEFT | Graphics.BOTTOM);
		}
	    }
	}
	else if(_message == 6)
	    _img[DINER].draw(g, 0, 44, Graphics.TOP | Graphics.LEFT);
	else if(_message == 7)
	    _img[COUPLE].draw(g, 0, 44, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Resets the per-session transient state on every G_INIT. The clock, day and win counters are
     * reset only for a new game, so continuing keeps the values from Load_Records.
     */
    void Init_Data() {
	_place = ISLAND;
	_loadPlace = ISLAND;
	_t = System.currentTimeMillis();
	_action = MENU;
	_actionPossible = 0;
	_tooLate = 0;
	_cptLate = 0;
	_tired = 0;
	_cptTired = 0;
	_speakTo = NONE;
	_cptCloth = 0;
	_cptBall = 0;
	_cptCompete = 0;
	_cptSpeak = 0;

	// A new game starts at 10:00 on day 1 with every competition marked not done.
	if(_newGame) {
	    _time = 1000;
	    _date = 1;

	    _conquests = 0;
	    _elections = 0;
	    _competitions = 0;
	    for(byte i = 0; i < 4; i++) _done[i] = 0;
	}
    }

    /**
     * Loads one resource per call, chosen by _cptLoad, so the work is spread over frames and
     * Draw_Loading can show progress; paint increments _cptLoad after each call. Step 1 must come
     * first, since steps 2 and 3 use the new _isle. Any step past 25 sets _loadEnd.
     */
    void Load_Game(boolean load) {
	if(load) {
	    // The map is built with a 160 by 224 size and TILE_SIZE tiles before its tileset and
	    // island map are loaded.
	    if(_cptLoad == 1) _isle = new Island(160, 224, TILE_SIZE);
	    else if(_cptLoad == 2) _isle.loadTileSet(0);
	    else if(_cptLoad == 3) _isle.loadMap(ISLAND);

	    // Sprites
	    else if(_cptLoad == 4) _spr[MAN] = new Sprite("guy");
	    else if(_cptLoad == 5) _spr[WOMAN] = new Sprite("nana");
	    else if(_cptLoad == 6) _spr[COMMON] = new Sprite("commun");
	    else if(_cptLoad == 7) _spr[CREATE] = new Sprite("create");

	    // Images
	    else if(_cptLoad == 8) _img[JAUGE] = new Image2("/gfx/jauge.png", 1, 1);
	    else if(_cptLoad == 9) _img[LOGOS] = new Image2("/gfx/enseignes.png", 5, 1);
	    else if(_cptLoad == 10) _img[WOODS] = new Image2("/gfx/buissailles.png", 5, 1);
	    else if(_cptLoad == 11) _img[NUMBERS] = new Image2("/gfx/numbers.png", 6, 4);
	    else if(_cptLoad == 12) _img[PEOPLE] = new Image2("/gfx/people.png", 4, 3);
	    else if(_cptLoad == 13) _img[DANCING] = new Image2("/gfx/dancing.png", 1, 1);
	    else if(_cptLoad == 14) _img[FLASH] = new Image2("/gfx/flash.png", 3, 1);
	    else if(_cptLoad == 15) _img[MAP] = new Image2("/gfx/plan.png", 1, 1);
	    else if(_cptLoad == 16) _img[HEART] = new Image2("/gfx/heart.png", 2, 1);
	    else if(_cptLoad == 17) _img[BOAT] = new Image2("/gfx/boat.png", 1, 1);
	    else if(_cptLoad == 18) _img[BULLE] = new Image2("/gfx/bullette.png", 1, 1);
	    else if(_cptLoad == 19) _img[PNJ_M] = new Image2("/gfx/men.png", 4, 1);
	    else if(_cptLoad == 20) _img[PNJ_W] = new Image2("/gfx/women.png", 4, 1);
	    else if(_cptLoad == 21) _img[DINER] = new Image2("/gfx/couple.png", 1, 1);
	    else if(_cptLoad == 22) _img[COUPLE] = new Image2("/gfx/beauty.png", 1, 1);

	    // Sounds
	    else if(_cptLoad == 23) _snd.Load("/snd/vague.wav", false, false, SND_WAVE);
	    else if(_cptLoad == 24) _snd.Load("/snd/mouettes.wav", false, false, SND_GULL);
	    else if(_cptLoad == 25) _snd.Load("/snd/criquet.wav", false, false, SND_CRIK);
	    else  _loadEnd = true;
	}
	else {
	    // Unloading drops references to the game resources and frees the three ambient sound slots
	    // before the menu loads.
	    _isle = null;
	    _spr[MAN] = null; _spr[WOMAN] = null; _spr[COMMON] = null; _spr[CREATE] = null;
	    _img[JAUGE] = null; _img[LOGOS] = null; _img[WOODS] = null;
	    _img[PEOPLE] = null; _img[DANCING] = null; _img[NUMBERS] = null;
	    _img[FLASH] = null; _img[MAP] = null; _img[HEART] = null;
	    _img[BOAT] = null; _img[BULLE] = null;

	    _snd.Free_Music(SND_WAVE);
	    _snd.Free_Music(SND_GULL);
	    _snd.Free_Music(SND_CRIK);
	}
    }

    /**
     * Same staged scheme as Load_Game for the menu background, the portrait sprite and the menu
     * tune; any step past 3 ends loading.
     */
    void Load_Menu(boolean load) {
	if(load) {
	    if(_cptLoad == 1) _img[MENU] = new Image2("/gfx/menuscreen.png", 1, 1);
	    else if(_cptLoad == 2) _spr[CREATE] = new Sprite("create");
	    else if(_cptLoad == 3) _snd.Load("/snd/menu.mid", true, true, SND_MENU);
	    else  _loadEnd = true;
	}
	else {
	    _img[MENU] = null; _spr[CREATE] = null;
	    _snd.Free_Music(SND_MENU);
	    System.gc();
	}
    }

    /**
     * Reads the islanders' names from text entries 89 to 100 of the current language, so it must
     * run after _mu0 is rebuilt.
     */
    void Load_Names() {
	_names = new String[NB_PEOPLE];
	for(byte i = 0; i < NB_PEOPLE; i++)
	    _names[i] = _mu0.sTrad[89 + i];
    }

    /**
     * Record layout: music flag, language, 10 name bytes, 7 aspects, 4 gauges, money low and high,
     * 12 affinities, day, minutes, hours, tutorial flag, 4 item bytes, 3 win counters, 4 done
     * flags. Defaults are set first, so a failed read leaves no language and no name. Exceptions
     * are caught and ignored.
     */
    void Load_Records() {
	try {
	    byte[] data = new byte[RECORD_SIZE];
	    _lang = NONE;
	    _isMusic = 0;
	    _name = "";

	    // Opening with create true makes the store on first run; a zero-filled record is then
	    // added, so Save_Records always finds record 1 afterwards.
	    RecordStore reco =
		RecordStore.openRecordStore("LoveIslandRecord", true);

	    // RMS gives the first record of a store id 1, which is the only record this class reads or
	    // writes.
	    if(reco.getNumRecords() > 0) {
		reco.getRecord(1, data, 0);

		// The name bytes are offsets from 'A' with NONE marking unused slots; lowercase letters
		// give offsets 32 to 57, which fit in a byte.
		_isMusic = data[0];
		_lang = data[1];

		// Name
		for(byte j = 0; j < 10; j++)
		    if(data[2 + j] != NONE)
			_name += "" + (char) (data[2 + j] + 'A');

		// Aspects
		for(byte i = 0; i < 7; i++)
		    _player._aspects[i] = data[12 + i];

		// Jauges
		for(byte i = 0; i < 4; i++)
		    _player._jauges[i] = data[19 + i];

		// money
		_player._money = data[23] + 100*data[24];

		// PNJ's infos
		for(byte i = 0; i < NB_PEOPLE; i++)
		    _aff[i] = data[25 + i];

		// Day and clock: hours and minutes are stored in separate bytes, so 1430 reads back as 30
		// + 100*14.
		_date = data[37];
		_time = data[38] + 100*data[39];

		_tutorial = data[40];

		// Items
		_player._ball = data[41];
		_player._tshirt = data[42];
		_player._gift = data[43];
		_player._dressed = data[44];

		// Competitions gagnees
		_conquests = data[45];
		_elections = data[46];
		_competitions = data[47];

		// Competitions faites
		for(byte i = 0; i < 4; i++)
		    _done[i] = data[48 + i];
	    }
	    else
		reco.addRecord(data, 0, RECORD_SIZE);

	    // Money is rebuilt as low + 100*high, so 250 is read from bytes 50 and 2.
	    reco.closeRecordStore();

	} catch (Exception e) {}
	// Runs whether or not the read succeeded.
	System.gc();
    }

    /**
     * Draws a yes/no panel under the exit menu; up or down flips _curs between 0 and 1 before the
     * cursor is drawn, and the chosen row gets font _curs.
     */
    void Menu_Valid(Graphics g) {
	g.setClip(0, 0, SCR_W, SCR_H);
	g.setColor(0xFF000000);
	g.fillRect(15, 70, SCR_W - 30, 80);
	g.setColor(0xFFF5FBBF);
	g.fillRect(20, 75, SCR_W - 40, 70);
	_font = _curs;
	_mu0.print(g, SCR_W/2, 85, 31, Graphics.VCENTER, 1);
	_mu0.print(g, SCR_W/2, 105, 9, Graphics.VCENTER, _font);
	_mu0.print(g, SCR_W/2, 120, 10, Graphics.VCENTER, 1 - _font);

	// moving cursor
	if(_up || _down) _curs = (byte)(1 - _curs);

	_img[CURSOR].drawFrame(g, 50 + _cursDelta, 105 + 15*_curs, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 50-pixel-high message panel, inset x pixels from each side, used for one- to three-line
     * notices.
     */
    void Message_Box(Graphics g, int x, int y) {
	g.setClip(0, 0, SCR_W, SCR_H);
	g.setColor(0xFF000000);
	g.fillRect(x, y, SCR_W - 2*x, 50);
	g.setColor(0xFFFFFFFF);
	g.fillRect(x + 2, y + 2, SCR_W - 2*(x + 2), 46);
    }

    /**
     * Moves _curs down or up through 0..nbRect inclusive, wrapping at both ends; nbRect is the
     * last index, so Move_Cursor(3) serves four rows.
     */
    void Move_Cursor(int nbRect) {
	if(_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
	    _curs++;
	    if(_curs > nbRect) _curs = 0;
	}
	else if(_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
	    _curs--;
	    if(_curs < 0) _curs = (byte)(nbRect);
	}
	// All direction keys are cleared each call, so a held key moves the cursor one step until it
	// is pressed again.
	Reset_Direction_Keys();
    }

    /**
     * Setting NONE makes keyUpdate age these keys to -2 and then 0, so they read as not pressed
     * until a new key event.
     */
    void Reset_Direction_Keys() {
	_keyMap[KEY_UP] = NONE;
	_keyMap[KEY_DOWN] = NONE;
	_keyMap[KEY_LEFT] = NONE;
	_keyMap[KEY_RIGHT] = NONE;
	_keyMap[KEY_NUM2] = NONE;
	_keyMap[KEY_NUM8] = NONE;
	_keyMap[KEY_NUM4] = NONE;
	_keyMap[KEY_NUM6] = NONE;
    }

    /**
     * Same consumption for the confirm keys and both soft keys.
     */
    void Reset_Valid_Keys() {
	_keyMap[KEY_NUM5] = NONE;
	_keyMap[KEY_OK] = NONE;
	_keyMap[KEY_SOFT1] = NONE;
	_keyMap[KEY_SOFT2] = NONE;
    }

    /**
     * Writes the layout read by Load_Records into record 1. The store is opened without create, so
     * if it does not exist the open fails, the exception is caught and nothing is saved. Writing
     * happens only when a record already exists.
     */
    void Save_Records() {
	byte[] data = new byte[RECORD_SIZE];

	try {
	    RecordStore reco =
		RecordStore.openRecordStore("LoveIslandRecord", false);

	    if(reco.getNumRecords() > 0) {
		data[0] = _isMusic;
		data[1] = _lang;

		// Name
		for(byte j = 0; j < 10; j++)
		    if(_name.length() > j)
		    data[2 + j] = (byte) (_name.charAt(j) - 'A');
		    else
			data[2 + j] = NONE;

		// Aspects
		for(byte i = 0; i < 7; i++)
		    data[12 + i] = _player._aspects[i];

		// Jauges
		for(byte i = 0; i < 4; i++)
		    data[19 + i] = _player._jauges[i];

		// Money
		data[23] = (byte)(_player._money%100);
		// Money is split into hundreds and remainder, so 250 becomes 50 and 2.
		data[24] = (byte)(_player._money/100);

		// Affinites
		for(byte i = 0; i < NB_PEOPLE; i++)
		    data[25 + i] = _aff[i];

		// date
		data[37] = _date;
		// Minutes in one byte, hours in the next: 1430 becomes 30 and 14.
		data[38] = (byte)(_time%100);
		data[39] = (byte)(_time/100);

		// Tuto
		data[40] = _tutorial;

		// Items
		data[41] = _player._ball;
		data[42] = _player._tshirt;
		data[43] = _player._gift;
		data[44] = _player._dressed;

		// Competitions gagnees
		data[45] = _conquests;
		data[46] = _elections;
		data[47] = _competitions;

		// Competitions faites
		for(byte i = 0; i < 4; i++)
		    data[48 + i] = _done[i];

		// Replaces the whole 52-byte record in one call.
		reco.setRecord(1, data, 0, RECORD_SIZE);
	    }

	    reco.closeRecordStore();

	} catch (Exception e) {}
	System.gc();
    }

    /**
     * Restores the main state saved by hideNotify when the canvas is shown again.
     */
    protected void showNotify() {
	_mainState = _pauseState;
    }

    /**
     * Handles input and timing for the running action each G_MAIN frame. Swimming waits for NUM0;
     * the board, the shop and conversations are menus; CLOTH finishes at once; every other action
     * runs 75 frames and then shows its result.
     */
    void Special_Actions() {
	if(_action == SWIM) {
	    // NUM0 ends the swim at once, goes to the result screen and adds index 2 of ACTION_TIMES,
	    // one hour.
	    if(_keyMap[KEY_NUM0] > 0) // Skip action
		{ _keyMap[KEY_NUM0] = NONE; _gameState = G_RESULT; _time += ACTION_TIMES[_action - 2];
		}
	}
	else if(_action == BOARD) {
	    if(_board == 0) {
		// Two rows; confirming sets _board to 1 or 2, and any confirm or back key on those pages
		// returns to the board menu.
		Move_Cursor(1);

		if(_keyMap[KEY_SOFT2] > 0) {
		    _action = MENU;
		    _gameState = G_MAIN;
		}
		else if(_keyMap[KEY_OK] > 0 || _keyMap[KEY_NUM5] > 0) _board = (byte)(_curs + 1);
		Reset_Valid_Keys();
	    }
	    else if(_keyMap[KEY_SOFT2] > 0 || _keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0) {
		_board = 0;
		_curs = 0;
		Reset_Valid_Keys();
	    }
	}
	else if(_action == BUY && _cptMoney == 0) {
	    Move_Cursor(2);
	    if(_keyMap[KEY_SOFT2] > 0) {
		_action = MENU;
		_gameState = G_MAIN;
	    }
	    else if(_keyMap[KEY_OK] > 0 || _keyMap[KEY_NUM5] > 0) {
		// The price is checked before paying; if money is short, _cptMoney starts the message
		// timer and input pauses until Update_Game clears it after about 20 frames.
		if(_player._money >= PRIZES[_curs]) {
		    _player._money -= PRIZES[_curs];
		    if(_curs == 0) _player._tshirt = 1;
		    if(_curs == 1) _player._ball = 1;
		    if(_curs == 2) _player._gift++;
		}
		else _cptMoney = 1;
	    }
	    Reset_Valid_Keys();
	}
	else if(_action == SPEAK) {
	    // While _cptSpeak is 0 the player is choosing; afterwards the reply timer runs in the
	    // branch at the end.
	    if(_cptSpeak == 0) {
		if(_speaking == SPEAK_INTRO) {
		    if(_aff[_speakTo] >= 10) {
			Move_Cursor(3);
			if(_keyMap[KEY_OK] > 0 || _keyMap[KEY_NUM5] > 0) {
			    // Intro rows 0..3 lead to discuss, joke, gift and invite. A choice fails with
			    // message 1 to 3 when affinity or a gauge is low: a joke needs affinity 35 and
			    // humour 40, so affinity 30 gives message 1.
			    if(_curs == 1 && (_aff[_speakTo] < 35 || _player._jauges[PJ.JAUGE_HUMOR] < 40)) {
				_cptSpeak = 1;
				_message = 1;
			    }
			    else if(_curs == 2 && (_aff[_speakTo] < 50 || _player._jauges[PJ.JAUGE_BEAUTY] < 50)) {
				_cptSpeak = 1;
				_message = 2;
			    }
			    else if(_curs == 2 && _player._gift == NO_GIFT) {
				_cptSpeak = 1;
				_message = 0;
			    }
			    else if(_curs == 3 && (_aff[_speakTo] < 65 || _player._jauges[PJ.JAUGE_CHARISMA] < 60)) {
				_cptSpeak = 1;
				_message = 3;
			    }
			    else {
				// Row r becomes _speaking r + 1, matching SPEAK_DISCUSS to SPEAK_INVITE.
				_speaking = (byte)(_curs + 1);
				_curs = 0;
			    }
			}
		    }
		    if(_keyMap[KEY_SOFT2] > 0) {
			_action = MENU;
			_gameState = G_MAIN;
			// Leaving a conversation costs 15 minutes of game time.
			_time += 15;
		    }
		    Reset_Valid_Keys();
		}
		else {
		    if(_speaking == SPEAK_INVITE) {
			Move_Cursor(2);
			if(_keyMap[KEY_OK] > 0 || _keyMap[KEY_NUM5] > 0) {
			    // An invitation to someone whose gender equals the player's sets _sameSex and
			    // shows its own reply, with no affinity change.
			    if(_others[_speakTo]._gender == _player._aspects[PJ.GENDER]) {
				_sameSex = 1;
				_cptSpeak = 1;
			    }
			    else {
				_sameSex = 0;
				// Row 0 (dance) always gives message 5 and adds 5 affinity below 70. Row 1 needs
				// humour 70 and affinity 70, or message 1. Row 2 needs beauty 70 and affinity 75,
				// or message 2. Messages 5 to 7 lead to a picture screen when the reply ends.
				if(_curs == 0) {
				    _cptSpeak = 1;
				    _message = 5;
				    if(_aff[_speakTo] < AFF_MAX - 10) {
					_affDelta = 5;
					_aff[_speakTo] += _affDelta;
				    }
				}
				else if(_curs == 1) {
				    _cptSpeak = 1;
				    if(_player._jauges[PJ.JAUGE_HUMOR] < 70 || _aff[_speakTo] < AFF_MAX - 10)
					_message = 1;
				    else {
					_message = 6;
					if(_aff[_speakTo] < AFF_MAX - 5) {
					    _affDelta = 5;
					    _aff[_speakTo] += _affDelta;
					    // A conquest counts only when affinity was still below 75, so a repeat
					    // dinner at full affinity does not count again.
					    _conquests++;
					}
				    }
				}
				else if(_curs == 2) {
				    _cptSpeak = 1;
				    if(_player._jauges[PJ.JAUGE_BEAUTY] < 70 || _aff[_speakTo] < AFF_MAX - 5)
					_message = 2;
				    else {
					_message = 7;
					if(_aff[_speakTo] < AFF_MAX) {
					    _affDelta = 5;
					    _aff[_speakTo] += _affDelta;
					}
				    }
				}
			    }
			    Reset_Valid_Keys();
			}
		    }
		    else if(_speaking == SPEAK_DISCUSS) {
			// Subjects
			Move_Cursor(3);
			if(_keyMap[KEY_OK] > 0 || _keyMap[KEY_NUM5] > 0) {
			    _cptSpeak = 1;
			    // Each islander's _subjects entry gives the reply to a topic. A reply of 0 costs 3
			    // affinity and raises charisma by 1; otherwise 3 affinity is gained only below 35.
			    _speakResult = _others[_speakTo]._subjects[_curs];
			    if(_speakResult == 0) {
				_affDelta = -3;
				_player._jauges[PJ.JAUGE_CHARISMA]++;
			    }
			    else if(_aff[_speakTo] < AFF_MAX - 45) _affDelta = 3;
			    if(_affDelta != 0) _aff[_speakTo] += _affDelta;
			    Reset_Valid_Keys();
			}
		    }
		    else if(_speaking == SPEAK_JOKE) {
			Move_Cursor(2);
			if(_keyMap[KEY_OK] > 0 || _keyMap[KEY_NUM5] > 0) {
			    _cptSpeak = 1;
			    _speakResult = _others[_speakTo]._jokes[_curs];
			    if(_speakResult == 0)
				_affDelta = -5;
			    else {
				// A good joke adds 5 affinity and raises charisma and humour only while affinity
				// is below 50; a bad one costs 5.
				if(_aff[_speakTo] < AFF_MAX - 30) {
				    _affDelta = 5;
				    _player._jauges[PJ.JAUGE_CHARISMA]++; _player._jauges[PJ.JAUGE_HUMOR]++;
				}
			    }
			    if(_affDelta != 0) _aff[_speakTo] += _affDelta;
			    Reset_Valid_Keys();
			}
		    }
		    else if(_speaking == SPEAK_GIFT && _cptSpeak == 0) {
			// The gift is used up as soon as this screen opens; 5 affinity is added only below 65.
			_player._gift--;
			_cptSpeak = 1;
			if(_aff[_speakTo] < AFF_MAX - 15) {
			    _affDelta = 5;
			    _aff[_speakTo] += _affDelta;
			}
		    }

		    // The back key returns from any sub-screen to the intro choices.
		    if(_keyMap[KEY_SOFT2] > 0) {
			_speaking = SPEAK_INTRO;
			_curs = 0;
			_keyMap[KEY_SOFT2] = NONE;
		    }
		}
	    }
	    else if(_cptSpeak > 0) {
		// The reply stays for 20 frames; then the change is cleared and a gift screen returns to
		// the intro.
		_cptSpeak++;
		if(_cptSpeak > 20) {
		    _cptSpeak = 0;
		    _affDelta = 0;
		    if(_speaking == SPEAK_GIFT) { _speaking = SPEAK_INTRO; _curs = 0; }

		    // Messages 5 and above are accepted invitations, so the picture screen follows; other
		    // messages are cleared to -1.
		    if(_message >= 5) {
			_gameState = G_VIGNETTE;
			_cptVignette = 0;
		    }
		    else _message = -1;
		}
	    }
	    // Clamps after every conversation frame, keeping affinity within 0..AFF_MAX whatever was
	    // added or taken away.
	    if(_aff[_speakTo] > AFF_MAX) _aff[_speakTo] = AFF_MAX;
	    else if(_aff[_speakTo] < 0) _aff[_speakTo] = 0;
	}
	else if(_action == CLOTH) {
	    // Toggles the t-shirt at once if one has been bought; otherwise starts the timer of the
	    // "no t-shirt" message.
	    if(_player._tshirt > 0) {
		_player._dressed = (byte)(1 - _player._dressed);
		_time += ACTION_TIMES[_action - 2];
	    }
	    else _cptCloth = 1;

	    _action = MENU;
	    _gameState = G_MAIN;
	}
	else {
	    // Generic actions last 75 frames, then the result screen appears and the action's duration
	    // is added to the clock.
	    _cptAction++;
	    if(_cptAction > 75) {
		_gameState = G_RESULT;
		_time += ACTION_TIMES[_action - 2];
	    }
	}
    }

    /**
     * Starts at bit 4^8, so results go up to 511 and inputs up to 262143 are covered. Sqrt(10):
     * bit 4 leaves res 4 and num 6, then bit 1 gives res 3.
     */
    int Sqrt(int num) // integer square root, computed bit by bit
    {
	int res = 0;

	for(int bit = 1 << 16; bit != 0; bit >>= 2) {
	    int sum = res + bit; res >>= 1;
	    if(sum <= num) { num -= sum; res += bit; }
	}

	return res;
    }

    /**
     * One game frame: age the keys, check for pause, run the current state's logic and drawing,
     * then advance the clock if play is running.
     */
    void Update_Game(Graphics g) {
	keyUpdate();
	// first soft key pauses the game
	if(_keyMap[KEY_SOFT1] > 0 && _gameState != G_PAUSE) {
	    Reset_Valid_Keys();
	    _fromState = _gameState;
	    _gameState = G_PAUSE;
	    _curs = 0;
	    // Stores the elapsed tutorial time so resuming can rebuild _tutoTime; the early return
	    // skips drawing for this one frame.
	    _pauseTime = System.currentTimeMillis() - _tutoTime;
	    return;
	}

	switch(_gameState) {
	case G_PAUSE:
	    g.setColor(0xFF000000);
	    g.fillRect(10, 40, SCR_W - 20, SCR_H - 80);
	    g.setColor(0xFFFFFFFF);
	    g.fillRect(15, 45, SCR_W - 30, SCR_H - 90);

	    _font = 1;
	    if(_curs == 0) _font = 0;
	    _mu0.print(g, SCR_W/2, 60, 22, Graphics.VCENTER, _font);
	    _font = 1;
	    if(_curs == 1) _font = 0;
	    _mu0.print(g, SCR_W/2, 93, 7, Graphics.VCENTER, _font);
	    _mu0.print(g, SCR_W/2, 105, 9 + _isMusic, Graphics.VCENTER, _font);
	    _font = 1;
	    if(_curs == 2) _font = 0;
	    _mu0.print(g, SCR_W/2, 140, 23, Graphics.VCENTER, _font);

	    _img[CURSOR].drawFrame(g, 30 + _cursDelta, 60 + 40*_curs, 0, Graphics.TOP | Graphics.LEFT);
	    // Three rows: resume, music toggle, quit to menu. SOFT1 also confirms, so pressing it
	    // again resumes when row 0 is selected.
	    Move_Cursor(2);
	    if(_keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0 || _keyMap[KEY_SOFT1] > 0) {
		_keyMap[KEY_NUM5] = NONE;
		_keyMap[KEY_OK] = NONE;
		_keyMap[KEY_SOFT1] = NONE;

		// Resume restores the state saved when pausing and shifts _tutoTime forward by the paused
		// span.
		if(_curs == 0) {
		    _gameState = _fromState;
		    _tutoTime = System.currentTimeMillis() - _pauseTime;
		}
		else if(_curs == 1) {
		    if(_isMusic == MUSIC_ON) {
			_isMusic = MUSIC_OFF;
			_snd.Stop_Music();
		    }
		    else {
			_isMusic = MUSIC_ON;
		    }
		}
		else {
		    // Quitting starts the staged menu reload; the game resources are freed in its first
		    // step.
		    _mainState = S_LOAD_MENU;
		    _cptLoad = 0;
		}
	    }
	    break;
	case G_CHANGE:
	    // Three steps over three frames: step 0 shows the loading screen, step 1 swaps the map,
	    // step 2 places the player and starts the music.
	    if(_cptLoad == 0) _cptLoad++;
	    else if(_cptLoad == 1) {
		_isle.UnLoad();
		System.gc();
		// The island uses tileset 0 and returns to the scroll saved on leaving; the bungalow and
		// places 5 and 6 use tileset 1, the other places tileset 2, both starting at their
		// MAP_INIT pair.
		if(_loadPlace == ISLAND) {
		    _isle.loadTileSet(0);
		    _isle.loadMap(_loadPlace);
		    _isle.setScrollerPos(_isle._oldScrollX, _isle._oldScrollY); // back to the saved position
		}
		else if(_loadPlace == BUNGALOW || _loadPlace == 6 || _loadPlace == 5) {
		    _isle.loadTileSet(1);
		    _isle.loadMap(_loadPlace);
		    _isle.setScrollerPos(MAP_INIT[_loadPlace*2], MAP_INIT[_loadPlace*2 + 1]);
		}
		else {
		    _isle.loadTileSet(2);
		    _isle.loadMap(_loadPlace);
		    _isle.setScrollerPos(MAP_INIT[_loadPlace*2], MAP_INIT[_loadPlace*2 + 1]);
		}
		_cptLoad++;
	    }
	    else {
		_gameState = G_MAIN;
		_place = _loadPlace;
		// _place takes the new value before _player.Reset runs.
		_player.Reset(true);

		// Back on the island the player returns to the entrance position saved on leaving, facing
		// left.
		if(_loadPlace == ISLAND) {
		    _player._posX = _player._oldX;
		    _player._posY = _player._oldY;
		    _player._dir = DIR_LEFT;
		}
		_loadPlace = ISLAND;

		// A tired player who reaches the bungalow falls asleep at once, which ends the tired
		// state.
		if(_place == BUNGALOW && _tired > 0) {
		    _action = SLEEP;
		    _cptAction = 0;
		    _tired = 0;
		}

		Reset_Valid_Keys();

		// Music and Sounds
		_snd.Stop_Music();
		// Every place other than the island uses the shared SND_ZIK slot; returning to the island
		// frees it.
		if(_place != ISLAND) _curMusic = SND_ZIK;
		else {
		    _snd.Stop_Music(); _snd.Free_Music(SND_ZIK);
		}

		// The tune is picked by place: 5 and 6 share one, the restaurant and reception another,
		// the club and the bungalow one each.
		if(_place == 5 || _place == 6) _snd.Load("/snd/menu2.mid", true, true, SND_ZIK);
		else if(_place == RESTO || _place == RECEPTION) _snd.Load("/snd/restaurant.mid", true, true, SND_ZIK);
		else if(_place == BOITE) _snd.Load("/snd/night.mid", true, true, SND_ZIK);
		else if(_place == BUNGALOW) _snd.Load("/snd/love.mid", true, true, SND_ZIK);
	    }
	    Draw_Loading(g);
	    break;
	case G_TUTORIAL:
	    // boat arriving
	    if(_boatY > 1165)
		_boatY -= 5;

	    // The boat rises 5 pixels per frame from y 1280 (40 tiles) until it passes 1165, which
	    // takes 23 frames.
	    Draw_Game(g);
	    break;
	case G_INFO:
	    if(_info == 0) {
		if(_keyMap[KEY_SOFT2] > 0) {
		    _keyMap[KEY_SOFT2] = NONE;
		    _gameState = G_MAIN;
		}
		// Four rows: three info pages and a last row that closes the screen.
		Move_Cursor(3);
		if(_keyMap[KEY_OK] > 0 || _keyMap[KEY_NUM5] > 0) {
		    if(_curs <= 2) _info = (byte)(_curs + 1);
		    else _gameState = G_MAIN;

		    Reset_Valid_Keys();
		}
	    }
	    else if(_info == 1) {
		if(_keyMap[KEY_SOFT2] > 0) {
		    _keyMap[KEY_SOFT2] = NONE;
		    _info = 0;
		    _curs = 0;
		}
	    }
	    else if(_info == 2) {
		if(_keyMap[KEY_SOFT2] > 0) {
		    _keyMap[KEY_SOFT2] = NONE;
		    _info = 0;
		    _curs = 0;
		}

		// The map cursor walks through the six places with left and right, wrapping at both ends.
		if(_keyMap[KEY_LEFT] > 0 || _keyMap[KEY_NUM4] > 0) {
		    _curs--;
		    if(_curs < 0) _curs = 5;
		}
		else if(_keyMap[KEY_RIGHT] > 0 || _keyMap[KEY_NUM6] > 0) {
		    _curs++;
		    if(_curs > 5) _curs = 0;
		}
		Reset_Direction_Keys();
	    }
	    else if(_info == 3) {
		if(_keyMap[KEY_SOFT2] > 0) {
		    _keyMap[KEY_SOFT2] = NONE;
		    _info = 0;
		    _curs = 0;
		}

		// Affinity pages stop at 0 and 3 instead of wrapping.
		if(_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
		    _seeAff--;
		    if(_seeAff < 0) _seeAff = 0;
		}
		else if(_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
		    _seeAff++;
		    if(_seeAff > 3) _seeAff = 3;
		}

		Reset_Direction_Keys();
	    }
	    Draw_Game(g);
	    break;
	case G_RESULT:
	    if(_keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0) {
		_keyMap[KEY_NUM5] = NONE;
		_keyMap[KEY_OK] = NONE;
		// Applies the row shown by the result screen: four gauges, then money.
		for(byte i = 0; i < 4; i++)
		    _player._jauges[i] += EVOLUTIONS[5 * (_action - 1) + i];
		_player._money += EVOLUTIONS[5 * (_action - 1) + 4];

		_action = MENU;
		_gameState = G_MAIN;
	    }
	    Draw_Game(g);
	    break;
	case G_END:
	    if(_keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0) {
		_newGame = true;
		_name = "";
		_mainState = S_LOAD_MENU;
		_cptLoad = 0;
		Reset_Valid_Keys();
	    }
	    Draw_Game(g);
	    break;
	case G_COMPETE:
	    // The progress bar fills over 75 frames. Frame 75 decides the result once, and later
	    // frames wait for a confirm key.
	    if(_cptCompete < 75) _cptCompete++;
	    else if(_cptCompete == 75) {
		_cptCompete++;
		switch(_compete) {
		case C_VOLLEY:
		    // Thresholds: volleyball needs health 40, the comedy show humour 50, swimming health
		    // 80 and the beauty contest charisma 90. Wins add to _competitions or _elections.
		    if(_player._jauges[PJ.JAUGE_HEALTH] >= 40) {
			_win = true;
			_competitions++;
		    }
		    else _winner = TA_2;
		    break;
		case C_COMIQUE:
		    if(_player._jauges[PJ.JAUGE_HUMOR] >= 50) {
			_win = true;
			_elections++;
		    }
		    else _winner = TO_2;
		    break;
		case C_NATATION:
		    if(_player._jauges[PJ.JAUGE_HEALTH] >= 80) {
			_win = true;
			_competitions++;
		    }
		    else _winner = TO_3;
		    break;
		case C_MISTER:
		    if(_player._jauges[PJ.JAUGE_CHARISMA] >= 90) {
			_win = true;
			_elections++;
		    }
		    else _winner = TA_1;
		    break;
		}
		// Marking the competition done keeps its trigger in G_MAIN from firing again.
		_done[_compete] = 1;
	    }
	    else if(_keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0) {
		_gameState = G_MAIN;
		_cptCompete = 0;
		Reset_Valid_Keys();
	    }
	    Draw_Game(g);
	    break;
	case G_VIGNETTE:
	    // The picture shows for 30 frames before a confirm key is accepted.
	    if(_cptVignette < 30) _cptVignette++;
	    else if(_cptVignette == 30 && (_keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0)) {
		// Away from the island the player is sent back to it through G_CHANGE.
		if(_place != ISLAND) {
		    _gameState = G_CHANGE; _loadPlace = ISLAND; _cptLoad = 0;
		    _action = MENU;
		}
		else {
		    _gameState = G_MAIN;
		    _action = MENU;
		}

		// Dancing and dinner add 130 (one hour thirty); the couple picture adds 300 (three hours).
		if(_message == 5 || _message == 6) {
		    _time += 130;
		}
		else  _time += 300;

		_message = -1;
	    }
	    Draw_Vignettes(g);
	    break;
	// Runs once on entering the game, then falls into G_MAIN for the same frame.
	case G_INIT:
	    // Clears the transient state before the player and islanders are reset.
	    Init_Data();
	    _player.Reset(_newGame);

	    for(byte i = 0; i < NB_PEOPLE; i++)
		_others[i].Init();

	    _gameState = G_MAIN;

	    // A new game starts at the island start scroll and sets every affinity to 20; the tutorial
	    // runs only if its saved flag is still 0.
	    if(_newGame) {
		_isle.setScrollerPos(MAP_INIT[0], MAP_INIT[1]);

		if(_tutorial == 0) {
		    _gameState = G_TUTORIAL;
		    _tutoTime = System.currentTimeMillis();

		    _boatX = 23*TILE_SIZE;
		    _boatY = 40*TILE_SIZE;
		}

		for(byte i = 0; i < NB_PEOPLE; i++)
		    _aff[i] = 20;

		_player.Init();
	    }
	    else {
		// A continued game starts at the MAP_INIT2 scroll.
		_isle.setScrollerPos(MAP_INIT2[0], MAP_INIT2[1]);
	    }
	    // fall through: the first frame runs the main update as well
	case G_MAIN:
	    // change place & competitions
	    switch(_place) {
	    case ISLAND:
		// Confirming at an entrance checks opening hours: reception 9–17, restaurant 12–21, club
		// from 22, place 6 10–18, place 5 13–19. The restaurant at 11:30 gives code 1 (too early).
		if(_loadPlace > 0 && (_keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0)) {
		    int tooLate = 0;

		    if((_loadPlace == RECEPTION && _time < 900) ||
		       (_loadPlace == RESTO && _time < 1200) ||
		       (_loadPlace == BOITE && _time < 2200) ||
		       (_loadPlace == 6 && _time < 1000) ||
		       (_loadPlace == 5 && _time < 1300)) {
			tooLate = 1;
		    }
		    else if((_loadPlace == RECEPTION && _time >= 1700) ||
			    (_loadPlace == RESTO && _time >= 2100) ||
			    (_loadPlace == 6 && _time >= 1800) ||
			    (_loadPlace == 5 && _time >= 1900))
			tooLate = 2;

		    // The island position and scroll are saved so G_CHANGE can restore them when the
		    // player returns.
		    if(tooLate == 0) {
			_gameState = G_CHANGE;
			_cptLoad = 0;
			_player._oldX = _player._posX;
			_player._oldY = _player._posY;
			_isle._oldScrollX = _isle._scrollX;
			_isle._oldScrollY = _isle._scrollY;
		    }
		    else
			_tooLate = (byte)tooLate;
		}
		// Standing at the volleyball spot on day 4 between 14:00 and 18:00, or at the swimming
		// spot on day 11 between 09:00 and 12:00, starts that competition once.
		if(_actionPossible == VOLLEY && _date == 4 && _time >= 1400 && _time <= 1800 && _done[C_VOLLEY] == 0) {
		    _compete = C_VOLLEY;
		    _gameState = G_COMPETE;
		    _win = false;
		}
		else if(_actionPossible == SWIM && _date == 11 && _time >= 900 && _time <= 1200 && _done[C_NATATION] == 0) {
		    _compete = C_NATATION;
		    _gameState = G_COMPETE;
		    _win = false;
		}

		// Background sounds
		if(_time%10 == 0) _curMusic = SND_WAVE;
		else if(_time%5 == 0) {
		    // Every 10th minute asks for the wave sound, every other 5th minute for gulls by day
		    // or crickets by night; paint resets _curMusic each frame, so only these frames
		    // request a sound.
		    if(_time > 600 && _time < 2100) _curMusic = SND_GULL;
		    else _curMusic = SND_CRIK;
		}
		break;
	    default:
		// NUM0 on an exit spot leaves through G_CHANGE; _loadPlace is ISLAND here because G_CHANGE
		// resets it after each load.
		if(_keyMap[KEY_NUM0] > 0 && _exit) {
		    _keyMap[KEY_NUM0] = NONE;
		    _gameState = G_CHANGE;
		    _cptLoad = 0;
		    _action = MENU;
		}

		// In the club from 22:00, day 11 holds the comedy show and day 17 the beauty contest, each
		// once.
		if(_place == BOITE && _time >= 2200) {
		    if(_date == 11 && _done[C_COMIQUE] == 0) {
			_compete = C_COMIQUE;
			_gameState = G_COMPETE;
			_win = false;
		    }

		    else if(_date == 17 && _done[C_MISTER] == 0) {
			_compete = C_MISTER;
			_gameState = G_COMPETE;
			_win = false;
		    }
		}
		break;
	    }

	    // Globals
	    if(_actionPossible > 0 && (_keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0)) {
		// Consumes the confirm keys so the action does not restart on the next frame.
		_keyMap[KEY_NUM5] = NONE;
		_keyMap[KEY_OK] = NONE;

		// Volleyball needs a bought ball; otherwise only the "no ball" message timer starts.
		if(_actionPossible == VOLLEY && _player._ball == 0)
		    _cptBall = 1;
		else if(Check_Action(_actionPossible)) {
		    _action = _actionPossible;
		    _actionPossible = 0;
		    _cptAction = 0;
		    _player._actionX = _player._posX;
		    _player._actionY = _player._posY;

		    // Swimming moves the player to a fixed spot; the entry tile 19 or 27 picks the x where
		    // the swim is drawn.
		    if(_action == SWIM) {
			_player._posX = 756;
			_player._posY = 460;

			// The entry column of the walking position chooses the side of the water used for the
			// swim picture.
			if(_player._tileX == 19)
			    _player._actionX = 673;
			else if(_player._tileX == 27)
			    _player._actionX = 815;

			_player._actionY = 390;
		    }

		    else if(_action == BOARD)
		    { _curs = 0; _board = 0; }
		    else if(_action == BUY)
			_curs = 0;
		}
	    }

	    // Any frame between 03:01 and 05:29 with no action marks the player tired; after 20 frames
	    // G_CHANGE sends the player to the bungalow.
	    if(_time > 300 && _time < 530 && _action == MENU) _tired = 1;
	    // The game ends on day 15 from 10:00, checked only when no action is running.
	    if(_action > MENU) Special_Actions();
	    else if(_date == 15 && _time >= 1000) {
		_gameState = G_END;
		Reset_Valid_Keys();
	    }

	    Draw_Game(g);

	    // Each message timer shows its box for about 20 frames and then clears itself.
	    if(_tooLate > 0) {
		_cptLate++;
		if(_cptLate > 20) { _tooLate = 0; _cptLate = 0; }
	    }
	    // too tired: sent back to the bungalow
	    if(_tired > 0) {
		// After 20 tired frames the bungalow loads; the island return point is set 88 and 130
		// pixels past the MAP_INIT2 scroll, which then becomes the saved scroll.
		_cptTired++;
		if(_cptTired > 20) { _cptTired = 0; _gameState = G_CHANGE; _loadPlace = BUNGALOW; _cptLoad = 0;
					     _player._oldX = MAP_INIT2[0] + 88; _player._oldY = MAP_INIT2[1] + 130;
					     _isle._oldScrollX = MAP_INIT2[0]; _isle._oldScrollY = MAP_INIT2[1];
		}
	    }
	    if(_cptMoney > 0) {
		_cptMoney++;
		if(_cptMoney > 20) { _cptMoney = 0; }
	    }
	    if(_cptImpossible > 0) {
		_cptImpossible++;
		if(_cptImpossible > 20) { _cptImpossible = 0; }
	    }
	    if(_cptCloth > 0) {
		_cptCloth++;
		if( _cptCloth > 20) { _cptCloth = 0; }
	    }
	    if(_cptBall > 0) {
		_cptBall++;
		if(_cptBall > 20) { _cptBall = 0; }
	    }
	    // The right soft key opens the info screen, or starts a conversation when someone is
	    // within reach.
	    if(_keyMap[KEY_SOFT2] > 0) {
		if(_speakTo == NONE) {
		    _keyMap[KEY_SOFT2] = NONE;
		    _gameState = G_INFO;
		    _info = 0;
		    _curs = 0;
		}
		else {
		    // Starting a conversation resets the cursor, the reply timer, the message and the
		    // affinity change, and saves the player's position for drawing.
		    _action = SPEAK; _actionPossible = 0;
		    _cptAction = 0; _curs = 0; _cptSpeak = 0; _message = -1; _affDelta = 0;
		    _player._actionX = _player._posX; _player._actionY = _player._posY;
		    _speaking = SPEAK_INTRO;
		}
		_keyMap[KEY_SOFT2] = NONE;
	    }
	    break;
	}

	// TIME tracking
	if(_gameState == G_MAIN) {
	    // The clock runs only in G_MAIN, one game minute per TIME_UNIT milliseconds, so menus,
	    // pause and results stop time.
	    if(System.currentTimeMillis() - _t > TIME_UNIT) {
		_time++;
		_t = System.currentTimeMillis();
	    }

	    // 1059 + 1 gives 1060, which becomes 1100.
	    if(_time%100 > 59) _time += 40; // skip from minute 60 to the next hour
	    // 2359 + 1 becomes 2400 through the rollover above, then 0 on the next day.
	    if(_time > 2359) {
		_time -= 2400;
		_date++;
	    }
	}
    }

    /**
     * Turns key states into one-shot flags, at most one per frame in priority order, then draws
     * and runs the current menu screen.
     */
    void Update_Menu(Graphics g) {
	keyUpdate();

	// The intro images are released on the first menu frame.
	if(_media != null) {
	    _media = null; _intro = null;
	}

	_up = false; _down = false; _left = false; _right = false;
	_ok = false; _next = false; _back = false;

	// Each matched key is consumed at once, so a held key acts once per press.
	if(_keyMap[KEY_NUM5] > 0 || _keyMap[KEY_OK] > 0) {
	    _keyMap[KEY_NUM5] = NONE;
	    _keyMap[KEY_OK] = NONE;
	    _ok = true;
	}
	else if(_keyMap[KEY_SOFT1] > 0) {
	    _keyMap[KEY_SOFT1] = NONE;
	    _next = true;
	}
	else if(_keyMap[KEY_SOFT2] > 0) {
	    _keyMap[KEY_SOFT2] = NONE;
	    _back = true;
	}
	else if(_keyMap[KEY_LEFT] > 0 || _keyMap[KEY_NUM4] > 0) {
	    _keyMap[KEY_LEFT] = NONE;
	    _keyMap[KEY_NUM4] = NONE;
	    _left = true;
	}
	else if(_keyMap[KEY_RIGHT] > 0 || _keyMap[KEY_NUM6] > 0) {
	    _keyMap[KEY_RIGHT] = NONE;
	    _keyMap[KEY_NUM6] = NONE;
	    _right = true;
	}
	else if(_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
	    _keyMap[KEY_UP] = NONE;
	    _keyMap[KEY_NUM2] = NONE;
	    _up = true;
	}
	else if(_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
	    _keyMap[KEY_DOWN] = NONE;
	    _keyMap[KEY_NUM8] = NONE;
	    _down = true;
	}

	_img[MENU].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
	_img[LOGO].draw(g, SCR_W/2, 182, Graphics.TOP | Graphics.VCENTER);

	switch(_menuState) {
	case M_MAIN:
	    // Five main rows wrapping at both ends: play, help, options, credits, exit.
	    if(_up) {
		_curs--; if(_curs < 0) _curs = 4;
	    }
	    else if(_down) {
		_curs++; if(_curs > 4) _curs = 0;
	    }

	    // Main options menu
	    for(byte i = 0; i < 5; i++) {
		_font = 1;
		if(_curs == i) _font = 0;
		_mu0.print(g, SCR_W/2, 20 + 20*i , i, Graphics.VCENTER, _font);
	    }

	    // Cursor animation
	    _img[CURSOR].drawFrame(g, 35 + _cursDelta, 20 + 20*_curs, 0, Graphics.TOP | Graphics.LEFT);

	    // Sub menus
	    switch(_curs) {
	    case 0:
		if(_ok || _next) {
		    // With no saved name a new character is created; otherwise the player picks between
		    // continuing and restarting.
		    if(_name == null || _name.length() == 0) {
			_menuState = M_CREATE_PERSO;
			_curs = 0; _valid = 0;
			_newGame = true;
			_name = "";
			for(byte i = 0; i < 6; i++) _player._aspects[i] = 0;
		    }
		    else
			_menuState = M_RESTART;
		}
		break;
	    case 1:
		if(_ok || _next) {
		    _menuState = M_HELP;
		    _help = 0;
		    _curs = 0;
		}
		break;
	    case 2:
		if(_ok || _next) {
		    _menuState = M_OPTIONS;
		    _curs = 0;
		}
		break;
	    case 3:
		if(_ok || _next) {
		    _menuState = M_CREDITS;
		    _credits = 0;
		}
		break;
	    case 4:
		if(_ok || _next) {
		    _menuState = M_EXIT;
		    _curs = 0;
		}
		break;
	    }
	    break;
	case M_HELP:
	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 1);
	    if(_help == 0) {
		for(byte i = 0; i < 8; i++)
		    _mu0.print(g, SCR_W/2, 5 + 15*i, 173 + i, Graphics.VCENTER, 1);
	    }
	    else if(_help == 1) {
		for(byte i = 0; i < 10; i++)
		    _mu0.print(g, SCR_W/2, 5 + 15*i, 181 + i, Graphics.VCENTER, 1);
	    }
	    else if(_help == 2) {
		for(byte i = 0; i < 8; i++)
		    _mu0.print(g, SCR_W/2, 5 + 15*i, 191 + i, Graphics.VCENTER, 1);
	    }
	    // Three help pages: confirm steps forward and leaves after the last; back leaves from any
	    // page.
	    if((_ok && _help == 2) || _back) { _menuState = M_MAIN; _curs = 0; }
	    else if(_ok && _help <= 1) _help++;
	    break;
	case M_OPTIONS:
	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 1);
	    // Options menu

	    if(_up || _down) _curs = (byte)(1 - _curs);
	    // The selected row gets font _curs; with _curs 0 the music row uses font 0 and the
	    // language row font 1.
	    _font = _curs;
	    _mu0.print(g, SCR_W/2, 50, 7, Graphics.VCENTER, _font);
	    _mu0.print(g, SCR_W/2, 65, 9 + _isMusic, Graphics.VCENTER, _font);
	    _mu0.print(g, SCR_W/2, 90, 11, Graphics.VCENTER, 1 - _font);

	    // Cursor animation
	    _img[CURSOR].drawFrame(g, 35 + _cursDelta, 50 + 40*_curs, 0, Graphics.TOP | Graphics.LEFT);
	    // Row 0 toggles music; turning it on asks for the menu tune on this frame. Row 1 loads the
	    // flag image and opens the language screen.
	    if(_ok || _next) {
		if(_curs == 0) {
		    if(_isMusic == MUSIC_ON) {
			_isMusic = MUSIC_OFF;
			_snd.Stop_Music();
		    }
		    else {
			_isMusic = MUSIC_ON;
			_curMusic = SND_MENU;
		    }
		}
		else {
		    // Released again when a language is chosen.
		    _img[FLAGS] = new Image2("/gfx/flags.png", 2, 6);
		    _menuState = M_CHOOSE_LANG;
		}
	    }
	    else if(_back) { _menuState = M_MAIN; _curs = 0; }
	    break;
	case M_CREDITS:
	    // Two credits pages: confirm moves from the first to the second and leaves from the
	    // second; back leaves from either.
	    if(_credits == 1) {
		_mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 1);
	    }
	    if(_credits == 0) {
		for(byte i = 0; i < 2; i++) {
		    _mu0.print(g, SCR_W/2, 30 + 55*i, 12 + i*2, Graphics.VCENTER, 0);
		    _mu0.print(g, SCR_W/2, 50 + 55*i, 13 + i*2, Graphics.VCENTER, 1);
		}
	    }
	    else {
		_mu0.print(g, SCR_W/2, 30, 16, Graphics.VCENTER, 0);
		_mu0.print(g, SCR_W/2, 50, 17, Graphics.VCENTER, 1);

		_mu0.print(g, SCR_W/2, 85, 18, Graphics.VCENTER, 0);
		_mu0.print(g, SCR_W/2, 105, 19, Graphics.VCENTER, 1);

		_mu0.print(g, SCR_W/2 + 5, 120, 20, Graphics.VCENTER, 1);
	    }

	    if((_ok || _next) && _credits == 1) { _menuState = M_MAIN; _curs = 0; }
	    else if(_back) { _menuState = M_MAIN; _curs = 0; }
	    else if(_ok || _next) _credits = 1;
	    break;
	case M_CHOOSE_LANG:
	    // Six languages, cycled with up and down and wrapping at both ends.
	    if(_up) {
		_lang--; if(_lang < 0) _lang = 5;
	    }
	    else if(_down) {
		_lang++; if(_lang > 5) _lang = 0;
	    }

	    // Choose language menu, the selected flag is highlighted
	    for(byte i = 0; i < 6; i++) {
		if(_lang == i)
		    _img[FLAGS].drawFrame(g, SCR_W/2, 20 + i*25, i*2, Graphics.VCENTER);
		else
		    _img[FLAGS].drawFrame(g, SCR_W/2, 20 + i*25, 1 + i*2, Graphics.VCENTER);
	    }

	    if(_ok || _next || _back) {
		// A null _mu0 means the first run came here from S_LOAD_BEGIN, so the music prompt
		// follows; otherwise the options menu returns.
		if(_mu0 != null) { _mu0 = null; _menuState = M_OPTIONS; }
		else _menuState = M_SOUND_START; // the first time running the game
		// Text is rebuilt for the chosen language, and Load_Names then reads the names from it.
		_mu0 = new MultiOutPut(SCR_W, SCR_H, _lang);
		_img[FLAGS] = null;

		Load_Names();
		System.gc();
	    }
	    break;
	case M_CHOOSE_NAME:
	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 1);
	    _mu0.print(g, 1, BACK_Y, "OK", 1);
	    _mu0.print(g, SCR_W/2, 20, 51, Graphics.VCENTER, 1);
	    // Letter grid seven columns wide: cells 0..25 are letters, 26 erases the last letter and
	    // 27 ends.
	    byte size = 7;

	    // letter grid
	    int letter = 'A';
	    for(int i = 0; i < 26; i++) {
		int x = i%size, y = i/size;
		if(_curs == i) _font = 0;
		else _font = 1;
		_mu0.printChar(g, 10 + 20*x, 50 + 16*y, (char) letter, _font);
		letter++;
	    }

	    if(_curs == 26) _font = 0;
	    else _font = 1;
	    _mu0.print(g, 111, 98, "=", _font);

	    if(_curs == 27) _font = 0;
	    else _font = 1;
	    _mu0.print(g, 130, 98, "End", _font);

	    // Cursor processing
	    if(_up) _curs -= size;
	    else if(_down) _curs += size;
	    else if(_left) _curs--;
	    else if(_right) _curs++;
	    // Moving wraps the cursor over 28 cells: from cell 3, up gives -4, still negative after %,
	    // so it becomes 27.
	    _curs %= (26 + 2);
	    if(_curs < 0) _curs = 27;

	    // Recovers the letter from column and row, which equals _curs for cells 0..25.
	    byte kx = (byte)(_curs%size), ky = (byte)(_curs/size);
	    if(_name != null) _mu0.print(g, 40, 125, _name, 0);

	    if(_ok) {
		if(_curs == 27) { _mainState = S_LOAD_GAME; _cptLoad = 0; }
		else if(_curs == 26) {
		    if(_name.length() > 0)
			_name = _name.substring(0, _name.length()-1);
		}
		else if(_name.length() < 10) {
			// The first letter is uppercase, the rest lowercase, and names stop at 10 letters, the
			// record's limit.
			if(_name.length() == 0) // First capital letter
			  _name += "" + (char) (kx + ky*size + 'A');

			else _name += "" + (char) (kx + ky*size + 'a');
		    }
	    }
	    else if(_next) {
		// The left soft key finishes only when the name is not empty.
		if(_name != null && _name.length() > 0) { _mainState = S_LOAD_GAME; _cptLoad = 0; }
	    }
	    else if(_back) { _curs = 0; _menuState = M_CREATE_PERSO; }
	    break;
	case M_CREATE_PERSO:
	    if(_up) {
		_curs--; if(_curs < 0) _curs = 5;
	    }
	    else if(_down) {
		_curs++; if(_curs > 5) _curs = 0;
	    }

	    // Left and right cycle the selected aspect through PJ.NB_ASPECTS values, wrapping at both
	    // ends; confirm also steps forward.
	    if(_left) {
		_player._aspects[_curs]--;
		if(_player._aspects[_curs] < 0) _player._aspects[_curs] = (byte)(PJ.NB_ASPECTS[_curs] - 1);
	    }
	    else if(_right || _ok) {
		_player._aspects[_curs]++;
		if(_player._aspects[_curs] == PJ.NB_ASPECTS[_curs])
		    _player._aspects[_curs] = 0;
	    }

	    // The portrait reflects each change on the same frame.
	    Draw_Portrait(g, 15, 30);

	    // Character creation menu
	    for(byte i = 0; i < 6; i++) {
		if(_curs == i ) _font = 0;
		else _font = 1;
		// Row 4 takes its label from the gender, matching the two kinds of facial extras in
		// Draw_Portrait.
		if(i != 4)
		    _mu0.print(g, 90, 25 + 18*i, 43 + i, _font);
		else if(i == 4) {
		    // label depends on the gender
		    if(_player._aspects[PJ.GENDER] == 0)
			_mu0.print(g, 90, 97, 47, _font);
		    else
			_mu0.print(g, 90, 97, 81, _font);
		}
	    }
	    // Cursor
	    _img[CURSOR].drawFrame(g, 75 + _cursDelta, 25 + 18*_curs, 0, Graphics.TOP | Graphics.LEFT);

	    // Back Keys
	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 1);
	    _mu0.print(g, 1, BACK_Y, "OK", 1);

	    // The left soft key moves on to the name grid.
	    if(_next) {
		_menuState = M_CHOOSE_NAME; _curs = 0;
	    }
	    else if(_back) {
		_curs = 0; _menuState = M_MAIN;
	    }
	    break;
	case M_EXIT:
	    for(byte i = 0; i < 6; i++)
		_mu0.print(g, SCR_W/2, 20 + 20*i, i, Graphics.VCENTER, 1);

	    // The main rows stay visible behind the yes/no panel, which also moves the cursor.
	    Menu_Valid(g);

	    // Row 0 confirms and stops the loop in run; row 1 or back returns to the main menu.
	    if((_next || _ok) && _curs == 0) { _mainState = S_EXIT; }
	    else if((_next || _ok) && _curs == 1 || _back) { _menuState = M_MAIN; _curs = 0; }
	    break;
	case M_SOUND_START:
	    _mu0.print(g, SCR_W/2, 50, 30, Graphics.VCENTER, 1);

	    for(byte i = 0; i < 2; i++) {
		_font = 1;
		if(_curs == i) _font = 0;
		_mu0.print(g, SCR_W/2, 80 + 20*i, 9 + i, Graphics.VCENTER, _font);
	    }

	    _img[CURSOR].drawFrame(g, 40 + _cursDelta, 80 + 20*_curs, 0, Graphics.TOP | Graphics.LEFT);
	    if(_up || _down) _curs = (byte)(1 - _curs);

	    // Row 0 turns music on and asks for the menu tune; any choice then opens the main menu.
	    if(_ok || _next || _back) {
		Reset_Valid_Keys();
		_menuState = M_MAIN;

		if(_curs == 0) { _isMusic = MUSIC_ON; _curMusic = SND_MENU; }
		else _isMusic = MUSIC_OFF;
		_curs = 0;
	    }
	    break;
	case M_RESTART:
	    _mu0.print(g, BACK_X, BACK_Y, 6, Graphics.TOP | Graphics.RIGHT, 1);

	    if(_up || _down) _curs = (byte)(1 - _curs);
	    _font = _curs;
	    _mu0.print(g, SCR_W/2, 50, 28, Graphics.VCENTER, _font);
	    _mu0.print(g, SCR_W/2, 80, 29, Graphics.VCENTER, 1 - _font);

	    _img[CURSOR].drawFrame(g, 35 + _cursDelta, 50 + 30*_curs, 0, Graphics.TOP | Graphics.LEFT);

	    // Row 0 continues the saved game, keeping _newGame false so Init_Data keeps the loaded
	    // clock; row 1 starts a new character.
	    if(_ok || _next) {
		if(_curs == 0) {
		    _mainState = S_LOAD_GAME;
		    _cptLoad = 0; _newGame = false;
		}
		else {
		    _menuState = M_CREATE_PERSO;
		    _curs = 0; _valid = 0;
		    _newGame = true;
		    _name = "";
		    for(byte i = 0; i < 6; i++) _player._aspects[i] = 0;
		}
	    }
	    else if(_back) { _curs = 0; _menuState = M_MAIN; }
	    break;
	}
    }

    /**
     * Cosine as sine shifted by 90 degrees, also scaled by 256: cos(0) = sin(90), which folds to
     * index 89, 256.
     */
    int cos(int degrees) {
	return sin(degrees + 90);
    }

    /**
     * Saves progress whenever the canvas is hidden and remembers the main state so showNotify can
     * restore it.
     */
    protected void hideNotify() {
	Save_Records();
	System.gc();
	_pauseState = _mainState;
    }

    /**
     * Ignores keys outside menus and play, so loading and intro screens cannot queue input. Each
     * match sets the key's state to 1, and keyUpdate counts it up from there.
     */
    protected void keyPressed(int keyCode) {
    	if(_mainState != S_MENU && _mainState != S_GAME)
	return;

	// _keys lists the same codes twice, so both tests of a pair match the same code. Star and
	// pound act as the two soft keys.
	if(keyCode == _keys[0] ||
	   keyCode == _keys[7])
	_keyMap[KEY_SOFT1] = 1; // first soft key
	else if(keyCode == _keys[1] ||
		keyCode == _keys[8])
	_keyMap[KEY_SOFT2] = 1;
	else if(keyCode == _keys[2] ||
		keyCode == _keys[9])
	_keyMap[KEY_OK] = 1;
	else if(keyCode == _keys[3] ||
		keyCode == _keys[10])
	_keyMap[KEY_UP] = 1;
	else if(keyCode == _keys[4] ||
		keyCode == _keys[11])
	_keyMap[KEY_DOWN] = 1;
	else if(keyCode == _keys[5] ||
		keyCode == _keys[12])
	_keyMap[KEY_LEFT] = 1;
	else if(keyCode == _keys[6] ||
		keyCode == _keys[13])
	_keyMap[KEY_RIGHT] = 1;
	else if(keyCode == Canvas.KEY_NUM0)
	_keyMap[KEY_NUM0] = 1;
	else if(keyCode == Canvas.KEY_NUM1)
	_keyMap[KEY_NUM1] = 1;
	else if(keyCode == Canvas.KEY_NUM2)
	_keyMap[KEY_NUM2] = 1;
	else if(keyCode == Canvas.KEY_NUM3)
	_keyMap[KEY_NUM3] = 1;
	else if(keyCode == Canvas.KEY_NUM4)
	_keyMap[KEY_NUM4] = 1;
	else if(keyCode == Canvas.KEY_NUM5)
	_keyMap[KEY_NUM5] = 1;
	else if(keyCode == Canvas.KEY_NUM6)
	_keyMap[KEY_NUM6] = 1;
	else if(keyCode == Canvas.KEY_NUM7)
	_keyMap[KEY_NUM7] = 1;
	else if(keyCode == Canvas.KEY_NUM8)
	_keyMap[KEY_NUM8] = 1;
	else if(keyCode == Canvas.KEY_NUM9)
	_keyMap[KEY_NUM9] = 1;
	else if(keyCode == Canvas.KEY_STAR)
	_keyMap[KEY_SOFT1] = 1;
	else if(keyCode == Canvas.KEY_POUND)
	_keyMap[KEY_SOFT2] = 1;

    }

    /**
     * Marks the key released (NONE); keyUpdate then takes it to -2 and 0.
     */
    protected void keyReleased(int keyCode) {
    	if(_mainState != S_MENU && _mainState != S_GAME)
	return;

	if(keyCode == _keys[0] ||
	   keyCode == _keys[7])
	_keyMap[KEY_SOFT1] = NONE; // first soft key
	else if(keyCode == _keys[1] ||
		keyCode == _keys[8])
	_keyMap[KEY_SOFT2] = NONE;
	else if(keyCode == _keys[2] ||
		keyCode == _keys[9])
	_keyMap[KEY_OK] = NONE;
	else if(keyCode == _keys[3] ||
		keyCode == _keys[10])
	_keyMap[KEY_UP] = NONE;
	else if(keyCode == _keys[4] ||
		keyCode == _keys[11])
	_keyMap[KEY_DOWN] = NONE;
	else if(keyCode == _keys[5] ||
		keyCode == _keys[12])
	_keyMap[KEY_LEFT] = NONE;
	else if(keyCode == _keys[6] ||
		keyCode == _keys[13])
	_keyMap[KEY_RIGHT] = NONE;
	else if(keyCode == Canvas.KEY_NUM0)
	_keyMap[KEY_NUM0] = NONE;
	else if(keyCode == Canvas.KEY_NUM1)
	_keyMap[KEY_NUM1] = NONE;
	else if(keyCode == Canvas.KEY_NUM2)
	_keyMap[KEY_NUM2] = NONE;
	else if(keyCode == Canvas.KEY_NUM3)
	_keyMap[KEY_NUM3] = NONE;
	else if(keyCode == Canvas.KEY_NUM4)
	_keyMap[KEY_NUM4] = NONE;
	else if(keyCode == Canvas.KEY_NUM5)
	_keyMap[KEY_NUM5] = NONE;
	else if(keyCode == Canvas.KEY_NUM6)
	_keyMap[KEY_NUM6] = NONE;
	else if(keyCode == Canvas.KEY_NUM7)
	_keyMap[KEY_NUM7] = NONE;
	else if(keyCode == Canvas.KEY_NUM8)
	_keyMap[KEY_NUM8] = NONE;
	else if(keyCode == Canvas.KEY_NUM9)
	_keyMap[KEY_NUM9] = NONE;
	else if(keyCode == Canvas.KEY_STAR)
	_keyMap[KEY_SOFT1] = NONE;
	else if(keyCode == Canvas.KEY_POUND)
	_keyMap[KEY_SOFT2] = NONE;
    }

    // Held keys count up, released keys go -1 -> -2 -> 0
    void keyUpdate() {
	// Held keys count 1, 2, ... up to 21 and stop; a released or consumed key goes -1, -2, 0 over
	// two frames, so a key set to NONE is not seen as pressed again until its next key event.
	for(int i = 0; i < NB_KEY; i++) {
	    if(_keyMap[i] > 0 && _keyMap[i] < 21)
		_keyMap[i]++;
	    else if(_keyMap[i] == NONE)
		_keyMap[i] = -2;
	    else if(_keyMap[i] == -2)
		_keyMap[i] = 0;
	}
    }

    /**
     * Draws one frame and runs the logic of the current main state. Music requested during the
     * frame starts at the end, and the frame is stretched to at least 30 ms after the time stamp
     * taken in run.
     */
    public void paint(Graphics g) {
	// Drops a paint request that comes while a frame is still running.
	if(_paint) return;

	_paint = true;
	// Cleared each frame, so music starts only on frames whose state asks for it.
	_curMusic = NONE;

	switch(_mainState) {
	case S_INTRO: // loading intro media
	    g.setClip(0, 0, SCR_W, SCR_H);
	    g.setColor(0xFFFFFFFF);
	    g.fillRect(0, 0, SCR_W, SCR_H);
	    // The intro images are created once and shown for two seconds after construction.
	    if(_media == null) {
		_media = new Image2("/gfx/mediaplazza.png", 1, 1);
		_intro = new Image2("/gfx/introscreen.png", 1, 1);
	    }
	    if(System.currentTimeMillis() - _begin < 2000)
		_media.draw(g, SCR_W/2, SCR_H/2, Graphics.HCENTER | Graphics.VCENTER);
	    else { _mainState = S_LOAD_BEGIN; _cptLoad = 0; }
	    break;
	case S_LOAD_BEGIN: // creating objects and loading main menu
	    if(_cptLoad == 0) { _cptLoad = 1; _loadEnd = false; }
	    else if(_cptLoad == 1) {
		// The second step loads the menu resources; the first only lets the intro screen appear.
		_snd = new Sound(this);
		_img[CURSOR] = new Image2("/gfx/curseur.png", 2, 1);
		_img[LOGO] = new Image2("/gfx/logo.png", 1, 1);
		_img[MENU] = new Image2("/gfx/menuscreen.png", 1, 1);
		_spr[CREATE] = new Sprite("create");
		_snd.Load("/snd/menu.mid", true, true, SND_MENU);
		_mainState = S_MENU;

		// If language not set
		if(_lang == NONE) {
		    // Without a saved language the flag screen comes first; otherwise text is built and
		    // the music prompt is shown.
		    _img[FLAGS] = new Image2("/gfx/flags.png", 2, 6);
		    _lang = 0;
		    _menuState = M_CHOOSE_LANG;
		}
		else {
		    _mu0 = new MultiOutPut(SCR_W, SCR_H, _lang);
		    _menuState = M_SOUND_START;
		    Load_Names();
		}

		// Keeps the intro screen visible for 1.5 seconds before the menu's first frame.
		try
		{ Thread.sleep(1500); }
		catch(Exception e) { }
	    }
	    g.setClip(0, 0, SCR_W, SCR_H);
	    _intro.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
	    break;
	case S_LOAD_GAME:
	    // Game loading first stops music and frees the menu resources, then runs Load_Game one
	    // step per frame until it reports the end.
	    if(_cptLoad == 0) {
		_snd.Stop_Music();
		Load_Menu(false);
		System.gc();
		_cptLoad = 1;
		_loadEnd = false;
	    }
	    else if(!_loadEnd) {
		Load_Game(true);
		_cptLoad++;
	    }
	    else {
		// G_INIT starts the session on the next game frame.
		_mainState = S_GAME;
		_gameState = G_INIT;
	    }
	    Draw_Loading(g);
	    break;
	case S_LOAD_MENU:
	    // The reverse: free the game resources, then load the menu step by step and open the main
	    // menu with its tune.
	    if(_cptLoad == 0) { _cptLoad = 1; _loadEnd = false; _snd.Stop_Music(); Load_Game(false); System.gc(); }
		else if(!_loadEnd) {
		Load_Menu(true);
		_cptLoad++;
	    }
	    else {
		_curMusic = SND_MENU;
		_mainState = S_MENU;
		_menuState = M_MAIN;
		_curs = 0;
	    }
	    Draw_Loading(g);
	    break;
	case S_MENU:
	    Update_Menu(g);
	    break;
	case S_GAME:
	    Update_Game(g);
	    break;
	}

	if(_curMusic != NONE)
	    _snd.Start_Music(_curMusic);

	// at least 30 ms per frame
	if((System.currentTimeMillis() - last_paint) < 30) {
	    // Sleeps the rest of the 30 ms since this frame's time stamp, capping the loop at about 33
	    // frames per second.
	    try
	    { Thread.sleep(30 - (System.currentTimeMillis() - last_paint));	}
	    catch(Exception e) {}
	}
	// Cleared last so the next repaint can run.
	_paint = false;
    }

    /**
     * Time stamp set by run just before each repaint, read by paint to pace the frame.
     */
    long last_paint = 0;

    /**
     * Game loop: each turn requests a repaint and waits for it to finish, then advances the frame
     * counter and the cursor swing. When a state sets S_EXIT, progress is saved and the midlet is
     * destroyed.
     */
    public void run() {
	while(_mainState != S_EXIT) {
	    // Taken before the repaint so the 30 ms minimum counts the whole frame.
	    last_paint = System.currentTimeMillis();
	    repaint();
	    serviceRepaints();

	    // Frame counter behind the blinking, pulsing and animation timing in the draw methods.
	    _cptMain++;
	    // cursor swinging back and forth
	    if(_cursRight) {
		// Swings the cursor offset between 0 and 4, one pixel per frame.
		_cursDelta++;
		if(_cursDelta >= 4) { _cursDelta = 4; _cursRight = false; }
	    }
	    else {
		_cursDelta--;
		if(_cursDelta <= 0) { _cursDelta = 0; _cursRight = true; }
	    }
	}

	// Saves once more on the way out.
	Save_Records();
	AppExit();
	System.gc();
	this.midlet.destroyApp(false);
    }

    /**
     * Sine scaled by 256 from the table. Angles are first folded into 0..359, then 180..359 maps
     * to 0..179 with the sign flipped, then 90..179 is mirrored into 0..89. sin(200) gives index
     * 20, returning -87.
     */
    int sin(int degrees) {
	int dx = 1;
	// -30 becomes (360 + -30)%360 = 330; angles above 359 take their remainder.
	if(degrees < 0) degrees = (360 + degrees%360)%360;
	else if(degrees > 359) degrees %= 360;
	// The second half of the circle has the same values negated.
	if(degrees >= 180) {
	    degrees -= 180;
	    dx = -1;
	}
	// Mirrors 90..179 onto 89..0, keeping the index inside the table.
	if(degrees > 89) degrees = 179 - degrees;
	return sin8[degrees] * dx; // multiplie par 256 !
    }    
}

/*
 * PJ holds the player character's state: pixel and tile position, facing, animation, four gauges,
 * items, money and appearance choices. Init sets the starting stats and Reset places the player
 * when a place is entered. Update runs each frame and first clamps the gauges. While the game
 * action is MENU it moves the player from GameScreen's key map, scrolls the island view and works
 * out the entrance or exit, the possible action and the nearby person. Otherwise Anim_Actions pins
 * the player to the active action's spot. Update ends by writing the chosen animation into the
 * shared GameScreen sprites, using _aspects[GENDER] (0 or 1) as an offset from GameScreen.MAN.
 */
package game;

public class PJ {

  // ==================================================
  // CONSTANTES -------------------------------------

  static final byte GENDER = 0, SKIN = 1, HAIRCUT = 2, EYESCOLOUR = 3, BEARD = 4,
                    GLASSES = 5;

  /**
   * These values are laid out so that _dir * 2 gives the matching wait animation: DOWN 0 gives 0,
   * UP 1 gives 2, RIGHT 2 gives 4 and LEFT 3 gives 6.
   */
  static final byte UP = 1, RIGHT = 2, DOWN = 0, LEFT = 3;

  /**
   * Wait animations are even and each walk animation is the wait value plus one for the same
   * facing.
   */
  static final byte ANIM_WAIT_FACE = 0, ANIM_WAIT_BACK = 2, ANIM_WAIT_DROITE = 4,
                    ANIM_WAIT_GAUCHE = 6;
  static final byte ANIM_WALK_FACE = 1, ANIM_WALK_BACK = 3, ANIM_WALK_DROITE = 5,
                    ANIM_WALK_GAUCHE = 7;
  static final byte ANIM_WAIT_SWIM_FACE = 8, ANIM_WAIT_SWIM_BACK = 9,
                    ANIM_WAIT_SWIM_DROITE = 10, ANIM_WAIT_SWIM_GAUCHE = 11;

  /**
   * Values below ANIM_SHOWER go to the player's own sprite, while ANIM_SHOWER and above have 100
   * subtracted and go to the COMMON sprite, so ANIM_SHOWER becomes animation 0 there.
   */
  static final byte ANIM_SHOWER = 100, ANIM_SLEEP = 12, ANIM_MASSAGE = 13, ANIM_SAUNA = 14,
                    ANIM_SIT_RESTO1 = 15, ANIM_SIT_RESTO2 = 16, ANIM_SWIM_GAUCHE = 17,
                    ANIM_SWIM_DROITE = 18, ANIM_SIT_DISCO = 19, ANIM_MUSCU = 20,
                    ANIM_PC = 21, ANIM_REST = 22, ANIM_DANCE = 23;
  /**
   * All of these are above 100, so Update plays them on the COMMON sprite at index value minus
   * 100; ANIM_JAC_MAN plus gender gives 103 or 104.
   */
  static final byte ANIM_MASSEUR1 = 101, ANIM_MASSEUR2 = 102, ANIM_JAC_MAN = 103,
      ANIM_JAC_WOMAN = 104, ANIM_VENDEUSE = 105, ANIM_BARMAN = 106,
      ANIM_BARMAID = 107, ANIM_RECEPTION = 108, ANIM_MAN_REST = 109,
      ANIM_WOMAN_REST = 110, ANIM_MAN_BAR = 111, ANIM_WOMAN_BAR = 112;

  /**
   * Holds one (x, y) pair per place index, read by Reset at POS[place * 2] and POS[place * 2 + 1];
   * place 1 starts at 144, 204.
   */
  static final int[] POS = {
      // Position de départ par lieu (x, y)
      720, 1200, 144, 204,
      128, 265,
      192, 265,
      192, 265,
      144, 235,
      144, 235
  };

  /**
   * Gives the number of choices for each aspect index from GENDER to GLASSES; GENDER has 2,
   * matching the 0/1 offset added to GameScreen.MAN.
   */
  static final byte[] NB_ASPECTS = {
      2, 2, 3, 3, 4, 2
  };

  // ==================================================
  // VARIABLES -------------------------------------

  GameScreen _gs;
  /**
   * _posX/_posY are map pixels and _tileX/_tileY are derived by dividing by TILE_SIZE, with a 7 px
   * vertical offset; _actionX/_actionY hold the spot used while an action plays.
   */
  int _oldX, _oldY, _posX, _posY, _tileX, _tileY, _actionX, _actionY;
  byte _anim, _dir;

  /**
   * Holds four gauges indexed by the JAUGE_* constants, clamped into 0..JAUGE_MAX at the start of
   * every Update.
   */
  byte[] _jauges;
  byte _gift, _ball, _tshirt, _dressed, _aspects[];
  int _money;

  // Jauges :
  // Beauté, Santé, Humour, Charisme
  static final byte JAUGE_BEAUTY = 0, JAUGE_HEALTH = 1, JAUGE_HUMOR = 2,
                    JAUGE_CHARISMA = 3, JAUGE_MAX = 100;

  // ==================================================
  // MÉTHODES -------------------------------------

  public PJ(GameScreen gs) {
    // Both arrays start zeroed, so the gauges stay 0 until Init and gender is 0 until an aspect is
    // chosen.
    _gs = gs;

    _jauges = new byte[4];
    _aspects = new byte[8];
  }

  /**
   * Called by Update whenever the action is not MENU. For each action it sets _anim and the fixed
   * _actionX/_actionY. Looping actions also derive the sprite frame from _gs._cptMain, each frame
   * shown for two ticks.
   */
  void Anim_Actions() {
    // Adaptation de l'animation selon l'action et la position relative du joueur

    if (_gs._action == GameScreen.SPEAK || _gs._action == GameScreen.BOARD ||
        _gs._action == GameScreen.CLOTH || _gs._action == GameScreen.DRINK ||
        _gs._action == GameScreen.DRINK_BIS || _gs._action == GameScreen.TV || _gs._action == GameScreen.VOLLEY) {
      _anim = ANIM_WAIT_FACE;
      _actionX = _posX;
      // Gives a net 20 px above the current position while the player faces the screen.
      _actionY = _posY - 130 + 110;
    }

    else if (_gs._action == GameScreen.MASSAGE) {
      _anim = ANIM_MASSAGE;
      _actionX = 155;
      _actionY = 134;
      // Frames 0..6: for example _cptMain 9 gives 9 % 14 = 9, then / 2 = 4.
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = (byte) ((_gs._cptMain % 14) / 2);
    }

    else if (_gs._action == GameScreen.SAUNA) {
      _anim = ANIM_SAUNA;
      _actionX = 87;
      _actionY = 42;
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = 0;
    }

    else if (_gs._action == GameScreen.SLEEP) {
      _anim = ANIM_SLEEP;
      _actionX = 131;
      _actionY = 113;
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = (byte) ((_gs._cptMain % 14) / 2);
    }

    else if (_gs._action == GameScreen.SIT) {
      _anim = ANIM_SIT_DISCO;
      _actionX = 280;
      _actionY = 172;
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = 0;
    }

    else if (_gs._action == GameScreen.EAT) {
      // Tile columns below 6 pick the first restaurant seat and any other column picks the second.
      if (_tileX < 6) {
        _anim = ANIM_SIT_RESTO1;
        _actionX = 166;
        _actionY = 197;
      } else {
        _anim = ANIM_SIT_RESTO2;
        _actionX = 280;
        _actionY = 165;
      }
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = 0;
    }

    else if (_gs._action == GameScreen.COMPUTER) {
      _anim = ANIM_PC;
      _actionX = 199;
      _actionY = 133;
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = 0;
    }

    else if (_gs._action == GameScreen.MUSCU) {
      _anim = ANIM_MUSCU;
      if (_aspects[GENDER] == 0) {
        _actionX = 186;
        _actionY = 172;
        _gs._spr[GameScreen.MAN]._curFrame = (byte) ((_gs._cptMain % 10) / 2);
      } else {
        _actionX = 200;
        _actionY = 140;
        _gs._spr[GameScreen.WOMAN]._curFrame = (byte) ((_gs._cptMain % 16) / 2);
      }
    }

    else if (_gs._action == GameScreen.REST) {
      _anim = ANIM_REST;
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = 0;
      // The rest spot is picked from the current tile: columns below 15 use one spot, otherwise
      // rows below 20, below 25 or beyond choose among three.
      if (_tileX < 15) {
        _actionX = 358;
        _actionY = 1097;
      } else if (_tileY < 20) {
        _actionX = 1190;
        _actionY = 585;
      } else if (_tileY < 25) {
        _actionX = 1158;
        _actionY = 713;
      } else {
        _actionX = 1190;
        _actionY = 841;
      }
      // Gender 1 is drawn 7 px further right and down on the same spot.
      if (_aspects[GENDER] == 1) {
        _actionX += 7;
        _actionY += 7;
      }
    }

    else if (_gs._action == GameScreen.SWIM) {
      // Nage : déplacement latéral d'une demi-tile tant que la limite du bassin est atteinte
      byte[] keys = _gs._keyMap;
      // Swimming moves only along row 10 of _isle.map. A step of 2 px is taken only when the
      // target tile there holds 1, and the view scrolls by the same 2. When the step is blocked,
      // _anim keeps its previous value.
      if (keys[GameScreen.KEY_NUM4] > 0 || keys[GameScreen.KEY_LEFT] > 0) {
        _dir = LEFT;
        _tileX = (_actionX - 2) / GameScreen.TILE_SIZE;
        _tileY = 10;
        if (_gs._isle.map[_tileX][_tileY] == 1) {
          _anim = ANIM_SWIM_GAUCHE;
          _actionX -= 2;
          _gs._isle.left(2);
        }
      } else if (keys[GameScreen.KEY_NUM6] > 0 || keys[GameScreen.KEY_RIGHT] > 0) {
        _dir = RIGHT;
        _tileX = (_actionX + 2) / GameScreen.TILE_SIZE;
        _tileY = 10;
        if (_gs._isle.map[_tileX][_tileY] == 1) {
          _anim = ANIM_SWIM_DROITE;
          _actionX += 2;
          _gs._isle.right(2);
        }
      } else {
        _anim = ANIM_WAIT_SWIM_FACE;
      }
      // Frames 0..3, each held for two ticks.
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = (byte) ((_gs._cptMain % 8) / 2);
    }

    else if (_gs._action == GameScreen.CLEAN) {
      _anim = ANIM_SHOWER;
      _actionX = 206;
      _actionY = 93;
      // The shower animation is drawn on the shared COMMON sprite, not the player's.
      _gs._spr[GameScreen.COMMON]._curFrame = (byte) ((_gs._cptMain % 12) / 2);
    }

    else if (_gs._action == GameScreen.JACUZZI) {
      // Gives 103 for gender 0 and 104 for gender 1, both routed to COMMON by Update.
      _anim = (byte) (ANIM_JAC_MAN + _aspects[GENDER]);
      if (_aspects[GENDER] == 0) {
        _actionX = 68;
        _actionY = 130;
      } else {
        _actionX = 72;
        _actionY = 140;
      }
      _gs._spr[GameScreen.COMMON]._curFrame = (byte) ((_gs._cptMain % 6) / 2);
    }

  }

  /**
   * Compares the current tile with (x, y) pairs in GameScreen.ACTION_POS[place] and sets
   * _actionPossible on a match. Later loops run after earlier ones, so the last matching group
   * wins. Without a match the value is left as the caller set it.
   */
  void Check_Actions() {
    // Actions possibles selon la tile du joueur dans le lieu courant
    byte i;

    if (_gs._place == GameScreen.ISLAND) {
      // Island layout: pairs at offsets 0..3 are volley, eleven pairs from offset 4 to 25 are
      // rest, and offsets 26..29 are swim.
      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[0][i * 2]
            && _tileY == GameScreen.ACTION_POS[0][i * 2 + 1]) {
          _gs._actionPossible = GameScreen.VOLLEY;
        }
      }

      for (i = 0; i < 11; i++) {
        if (_tileX == GameScreen.ACTION_POS[0][4 + i * 2]
            && _tileY == GameScreen.ACTION_POS[0][4 + i * 2 + 1]) {
          _gs._actionPossible = GameScreen.REST;
        }
      }

      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[0][26 + i * 2]
            && _tileY == GameScreen.ACTION_POS[0][26 + i * 2 + 1]) {
          _gs._actionPossible = GameScreen.SWIM;
        }
      }
    }

    else if (_gs._place == GameScreen.BUNGALOW) {
      // Bungalow layout: offsets 0..1 sleep and 2..3 shower, then TV at 4..7 and clothes at 8..11.
      if (_tileX == GameScreen.ACTION_POS[1][0] && _tileY == GameScreen.ACTION_POS[1][1]) {
        _gs._actionPossible = GameScreen.SLEEP;
      } else if (_tileX == GameScreen.ACTION_POS[1][2]
          && _tileY == GameScreen.ACTION_POS[1][3]) {
        _gs._actionPossible = GameScreen.CLEAN;
      }

      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[1][4 + i * 2]
            && _tileY == GameScreen.ACTION_POS[1][5 + i * 2]) {
          _gs._actionPossible = GameScreen.TV;
        }
      }

      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[1][8 + i * 2]
            && _tileY == GameScreen.ACTION_POS[1][9 + i * 2]) {
          _gs._actionPossible = GameScreen.CLOTH;
        }
      }
    }

    else if (_gs._place == GameScreen.RECEPTION) {
      // Reception reads from offset 4 on: computer at 4..7 and board at 8..11.
      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[2][4 + i * 2]
            && _tileY == GameScreen.ACTION_POS[2][5 + i * 2]) {
          _gs._actionPossible = GameScreen.COMPUTER;
        }
      }

      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[2][8 + i * 2]
            && _tileY == GameScreen.ACTION_POS[2][9 + i * 2]) {
          _gs._actionPossible = GameScreen.BOARD;
        }
      }
    }

    else if (_gs._place == GameScreen.RESTO) {
      // Restaurant: four eating seats at offsets 0..7 and four drinking spots at 8..15.
      for (i = 0; i < 4; i++) {
        if (_tileX == GameScreen.ACTION_POS[3][i * 2]
            && _tileY == GameScreen.ACTION_POS[3][i * 2 + 1]) {
          _gs._actionPossible = GameScreen.EAT;
        }
      }

      for (i = 0; i < 4; i++) {
        if (_tileX == GameScreen.ACTION_POS[3][8 + i * 2]
            && _tileY == GameScreen.ACTION_POS[3][9 + i * 2]) {
          _gs._actionPossible = GameScreen.DRINK;
        }
      }
    }

    else if (_gs._place == GameScreen.BOITE) {
      // Club: dance at offsets 0..3, drinks at 4..9 and seats at 10..15.
      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[4][i * 2]
            && _tileY == GameScreen.ACTION_POS[4][i * 2 + 1]) {
          _gs._actionPossible = GameScreen.DANCE;
        }
      }

      for (i = 0; i < 3; i++) {
        if (_tileX == GameScreen.ACTION_POS[4][4 + i * 2]
            && _tileY == GameScreen.ACTION_POS[4][5 + i * 2]) {
          _gs._actionPossible = GameScreen.DRINK_BIS;
        }
      }

      for (i = 0; i < 3; i++) {
        if (_tileX == GameScreen.ACTION_POS[4][10 + i * 2]
            && _tileY == GameScreen.ACTION_POS[4][11 + i * 2]) {
          _gs._actionPossible = GameScreen.SIT;
        }
      }
    }

    else if (_gs._place == 5) {
      // Place 5 has four single spots checked in order, so only the first match applies.
      if (_tileX == GameScreen.ACTION_POS[5][0]
          && _tileY == GameScreen.ACTION_POS[5][1]) {
        _gs._actionPossible = GameScreen.MASSAGE;
      } else if (_tileX == GameScreen.ACTION_POS[5][2]
          && _tileY == GameScreen.ACTION_POS[5][3]) {
        _gs._actionPossible = GameScreen.JACUZZI;
      } else if (_tileX == GameScreen.ACTION_POS[5][4]
          && _tileY == GameScreen.ACTION_POS[5][5]) {
        _gs._actionPossible = GameScreen.SAUNA;
      } else if (_tileX == GameScreen.ACTION_POS[5][6]
          && _tileY == GameScreen.ACTION_POS[5][7]) {
        _gs._actionPossible = GameScreen.MUSCU;
      }
    }

    else if (_gs._place == 6) {
      // Place 6 has three buying spots at offsets 0..5.
      for (i = 0; i < 3; i++) {
        if (_tileX == GameScreen.ACTION_POS[6][i * 2]
            && _tileY == GameScreen.ACTION_POS[6][i * 2 + 1]) {
          _gs._actionPossible = GameScreen.BUY;
        }
      }
    }
  }

  /**
   * Starts a new game with 250 money, no items and every gauge at 20; position and aspects are not
   * touched.
   */
  void Init() {
    _gift = 0;
    _ball = 0;
    _tshirt = 0;
    _dressed = 0;
    _money = 250;

    _jauges[JAUGE_BEAUTY] = 20;
    _jauges[JAUGE_HEALTH] = 20;
    _jauges[JAUGE_HUMOR] = 20;
    _jauges[JAUGE_CHARISMA] = 20;
  }

  /**
   * With small_map the player starts at the place's POS pair facing up. Otherwise the player
   * stands 88 px right (11 * 8) and 130 px down (5 * 26) from MAP_INIT2, facing down.
   */
  void Reset(boolean small_map) {
    if (small_map) {
      _posX = POS[_gs._place * 2];
      _posY = POS[_gs._place * 2 + 1];
      _dir = UP;
      _anim = ANIM_WAIT_BACK;
    } else {
      _posX = GameScreen.MAP_INIT2[0] + 11 * 8;
      _posY = GameScreen.MAP_INIT2[1] + 5 * 26;
      _dir = DOWN;
      _anim = ANIM_WAIT_FACE;
    }
  }

  /**
   * Runs once per frame. When the action is MENU it moves the player, then updates entrances,
   * actions and the speaker; otherwise it places the player for the action. In both cases it
   * selects the sprite animation last.
   */
  void Update() {
    byte i;

    // Bornage des valeurs entre 0 et 100
    for (i = 0; i < 4; i++) {
      // Keeps gauges changed elsewhere inside 0..100; for example 105 becomes 100.
      if (_jauges[i] < 0) {
        _jauges[i] = 0;
      } else if (_jauges[i] > JAUGE_MAX) {
        _jauges[i] = JAUGE_MAX;
      }
    }

    if (_gs._action == GameScreen.MENU) {
      // Anim & déplacement
      byte[] keys = _gs._keyMap;
      // Only one direction is handled per frame. Left wins over right, and right over the down and
      // up keys when several are held.
      if (keys[GameScreen.KEY_NUM4] > 0 || keys[GameScreen.KEY_LEFT] > 0 || keys[GameScreen.KEY_NUM6] > 0 || keys[GameScreen.KEY_RIGHT] > 0
          || keys[GameScreen.KEY_NUM8] > 0 || keys[GameScreen.KEY_DOWN] > 0 || keys[GameScreen.KEY_NUM2] > 0 || keys[GameScreen.KEY_UP] > 0) {
        if (keys[GameScreen.KEY_NUM4] > 0 || keys[GameScreen.KEY_LEFT] > 0) {
          _dir = LEFT;
          // Détection de la tile
          _tileX = (_posX - 4) / GameScreen.TILE_SIZE;
          // The tile 4 px to the left is probed with the previous frame's _tileY. _posX > 10 keeps
          // the player off the left edge. The view scrolls once the player's screen x drops below
          // the centre plus 10.
          if (_posX > 10 && !_gs._isle.TileForbidden(_tileX, _tileY, _gs._place)) {
            _anim = ANIM_WALK_GAUCHE;
            _posX -= 4;
            // Tester gauche limite
            if (_posX - _gs._isle._scrollX < GameScreen.SCR_W / 2 + 10) {
              _gs._isle.left(4);
            }
          } else {
            _anim = ANIM_WAIT_GAUCHE;
          }

        } else if (keys[GameScreen.KEY_NUM6] > 0 || keys[GameScreen.KEY_RIGHT] > 0) {
          _dir = RIGHT;
          // Détection de la tile
          _tileX = (_posX + 4) / GameScreen.TILE_SIZE;
          // The tile 4 px to the right is tested; the view scrolls when the screen x passes the
          // centre minus 10.
          if (!_gs._isle.TileForbidden(_tileX, _tileY, _gs._place)) {
            _anim = ANIM_WALK_DROITE;
            _posX += 4;
            // Tester droite limite
            if (_posX - _gs._isle._scrollX > GameScreen.SCR_W / 2 - 10) {
              _gs._isle.right(4);
            }
          } else {
            _anim = ANIM_WAIT_DROITE;
          }

        } else if (keys[GameScreen.KEY_NUM8] > 0 || keys[GameScreen.KEY_DOWN] > 0) {
          _dir = DOWN;
          // Détection de la tile
          _tileY = (_posY - 7 + 4) / GameScreen.TILE_SIZE;
          // The tile is probed 4 px further down, using the same 7 px offset as the final tile
          // computation below.
          if (!_gs._isle.TileForbidden(_tileX, _tileY, _gs._place)) {
            _anim = ANIM_WALK_FACE;
            _posY += 4;
            // Tester bas limite
            if (_posY - _gs._isle._scrollY > GameScreen.SCR_H / 2 - 10) {
              _gs._isle.down(4);
            }
          } else {
            _anim = ANIM_WAIT_FACE;
          }

        } else {
          _dir = UP;
          // Détection de la tile
          _tileY = (_posY - 7 - 4) / GameScreen.TILE_SIZE;
          // The tile is probed 4 px further up, using the same 7 px offset.
          if (!_gs._isle.TileForbidden(_tileX, _tileY, _gs._place)) {
            _anim = ANIM_WALK_BACK;
            _posY -= 4;
            // Tester limite haute
            if (_posY - _gs._isle._scrollY < GameScreen.SCR_H / 2 + 10) {
              _gs._isle.up(4);
            }
          } else {
            _anim = ANIM_WAIT_BACK;
          }
        }
      }

      else // Si aucune touche pressée
      {
        _anim = ANIM_WAIT_FACE;
      }

      // Tiles are recomputed from the final position, so entrance, exit and action checks use
      // where the player now stands.
      _tileX = _posX / GameScreen.TILE_SIZE;
      _tileY = (_posY - 7) / GameScreen.TILE_SIZE;
      // Both are cleared every frame, so they only hold while the player stands on the matching
      // tile.
      _gs._loadPlace = 0;
      _gs._exit = false;

      if (_gs._place == GameScreen.ISLAND) {
        // Test de la proximité d'une entrée
        if ((_tileX == GameScreen.POSITIONS[0] || _tileX == GameScreen.POSITIONS[0] + 1)
            && _tileY == GameScreen.POSITIONS[1]) {
          // Entrance 1 spans two columns. Places 2 to 6 use the pair at (i - 1) * 2, so i = 2
          // reads POSITIONS[2] and [3], and i = 6 reads [10] and [11].
          _gs._loadPlace = 1;
        } else {
          for (i = 2; i < 7; i++) {
            if (_tileX == GameScreen.POSITIONS[(i - 1) * 2]
                && _tileY == GameScreen.POSITIONS[(i - 1) * 2 + 1]) {
              _gs._loadPlace = i;
              break;
            }
          }
        }
      } else {
        // Inside any other place, the exit is the tile stored at EXITS[place * 2] and EXITS[place
        // * 2 + 1].
        if (_tileX == GameScreen.EXITS[_gs._place * 2]
            && _tileY == GameScreen.EXITS[_gs._place * 2 + 1]) {
          _gs._exit = true;
        }
      }

      // Détection des actions
      _gs._actionPossible = 0;
      // Must follow the reset to 0 above, because Check_Actions only writes on a match.
      Check_Actions();

      // Interaction :
      _gs._speakTo = -1;
      // The squared pixel distance to each person is passed to _gs.Sqrt. Any person in the same
      // place under 40 qualifies, and the highest index wins. _speakTo stays -1 when none
      // qualifies.
      for (i = 0; i < GameScreen.NB_PEOPLE; i++) {
        int distance = _gs.Sqrt((_posX - _gs._others[i]._posX) * (_posX - _gs._others[i]._posX)
            + (_posY - _gs._others[i]._posY) * (_posY - _gs._others[i]._posY));
        if (_gs._others[i]._place == _gs._place && distance < 40) {
          _gs._speakTo = i;
        }
      }

    }

    else {
      // Anim_Actions sets _anim here, and the selection below then turns it into a sprite
      // animation.
      Anim_Actions();
    }

    // Sélection de l'anim
    if (_anim == ANIM_WAIT_FACE) {
      // The standing pose comes from the facing, for example LEFT 3 gives 6. Gender 1 facing left
      // uses animation 5 instead, and frame 0 is shown as the still pose.
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._refAnime = (byte) (_dir * 2);
      if (_aspects[GENDER] == 1 && _dir == LEFT) {
        _gs._spr[GameScreen.MAN + _aspects[GENDER]]._refAnime = 5;
      }
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._curFrame = 0;
    } else if (_anim == ANIM_WALK_FACE || _anim == ANIM_WALK_GAUCHE
        || _anim == ANIM_WALK_DROITE || _anim == ANIM_WALK_BACK) {
      // Man walk frames run 0..5 and woman walk frames 0..4, each shown for two ticks.
      if (_aspects[GENDER] == 0) {
        _gs._spr[GameScreen.MAN]._curFrame = (byte) ((_gs._cptMain % 12) / 2);
      } else {
        if (_anim == ANIM_WALK_GAUCHE) {
          // Her left walk becomes 23 (ANIM_SIT_DISCO + 4) and her right walk becomes 6,
          // overwriting _anim itself.
          _anim = (byte) (ANIM_SIT_DISCO + 4);
        } else if (_anim == ANIM_WALK_DROITE) {
          _anim = 6;
        }
        _gs._spr[GameScreen.WOMAN]._curFrame = (byte) ((_gs._cptMain % 10) / 2);
      }
      _gs._spr[GameScreen.MAN + _aspects[GENDER]]._refAnime = _anim;
    }

    else {
      // For gender 1, actions from ANIM_WALK_DROITE upward are shifted down by one; for example
      // ANIM_SLEEP 12 becomes 11.
      if (_anim < ANIM_SHOWER) // Action simple
      {
        if (_aspects[GENDER] == 1 && _anim >= ANIM_WALK_DROITE) {
          _anim--; // Correspond à l'adaptation des anims
                   // pour les animations des
                   // femmes
        }
        _gs._spr[GameScreen.MAN + _aspects[GENDER]]._refAnime = _anim;
      } else // Animation personnalisée
      {
        // For example ANIM_JAC_WOMAN 104 becomes animation 4 on COMMON; _anim keeps the reduced
        // value until it is next set.
        _anim -= ANIM_SHOWER;
        _gs._spr[GameScreen.COMMON]._refAnime = _anim;
      }
    }
  }
}

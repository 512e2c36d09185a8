package game;

public class PJ {

  // ==================================================
  // CONSTANTES -------------------------------------

  static final byte GENDER = 0, SKIN = 1, HAIRCUT = 2, EYESCOLOUR = 3, BEARD = 4,
                    GLASSES = 5;

  static final byte UP = 1, RIGHT = 2, DOWN = 0, LEFT = 3;

  static final byte ANIM_WAIT_FACE = 0, ANIM_WAIT_BACK = 2, ANIM_WAIT_DROITE = 4,
                    ANIM_WAIT_GAUCHE = 6;
  static final byte ANIM_WALK_FACE = 1, ANIM_WALK_BACK = 3, ANIM_WALK_DROITE = 5,
                    ANIM_WALK_GAUCHE = 7;
  static final byte ANIM_WAIT_SWIM_FACE = 8, ANIM_WAIT_SWIM_BACK = 9,
                    ANIM_WAIT_SWIM_DROITE = 10, ANIM_WAIT_SWIM_GAUCHE = 11;

  static final byte ANIM_SHOWER = 100, ANIM_SLEEP = 12, ANIM_MASSAGE = 13, ANIM_SAUNA = 14,
                    ANIM_SIT_RESTO1 = 15, ANIM_SIT_RESTO2 = 16, ANIM_SWIM_GAUCHE = 17,
                    ANIM_SWIM_DROITE = 18, ANIM_SIT_DISCO = 19, ANIM_MUSCU = 20,
                    ANIM_PC = 21, ANIM_REST = 22, ANIM_DANCE = 23;
  static final byte ANIM_MASSEUR1 = 101, ANIM_MASSEUR2 = 102, ANIM_JAC_MAN = 103,
      ANIM_JAC_WOMAN = 104, ANIM_VENDEUSE = 105, ANIM_BARMAN = 106,
      ANIM_BARMAID = 107, ANIM_RECEPTION = 108, ANIM_MAN_REST = 109,
      ANIM_WOMAN_REST = 110, ANIM_MAN_BAR = 111, ANIM_WOMAN_BAR = 112;

  static final int[] POS = {
      // Position de départ par lieu (x, y)
      720, 1200, 144, 204,
      128, 265,
      192, 265,
      192, 265,
      144, 235,
      144, 235
  };

  static final byte[] NB_ASPECTS = {
      2, 2, 3, 3, 4, 2
  };

  // ==================================================
  // VARIABLES -------------------------------------

  GameScreen _gs;
  int _oldX, _oldY, _posX, _posY, _tileX, _tileY, _actionX, _actionY;
  byte _anim, _dir;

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
    _gs = gs;

    _jauges = new byte[4];
    _aspects = new byte[8];
  }

  void Anim_Actions() {
    // Adaptation de l'animation selon l'action et la position relative du joueur

    if (_gs._action == 1 || _gs._action == 11 ||
        _gs._action == 8 || _gs._action == 13 ||
        _gs._action == 15 || _gs._action == 7 || _gs._action == 2) {
      _anim = 0;
      _actionX = _posX;
      _actionY = _posY - 130 + 110;
    }

    else if (_gs._action == 17) {
      _anim = ANIM_MASSAGE;
      _actionX = 155;
      _actionY = 134;
      _gs._spr[1 + _aspects[0]]._curFrame = (byte) ((_gs._cptMain % 14) / 2);
    }

    else if (_gs._action == 19) {
      _anim = ANIM_SAUNA;
      _actionX = 87;
      _actionY = 42;
      _gs._spr[1 + _aspects[0]]._curFrame = 0;
    }

    else if (_gs._action == 5) {
      _anim = ANIM_SLEEP;
      _actionX = 131;
      _actionY = 113;
      _gs._spr[1 + _aspects[0]]._curFrame = (byte) ((_gs._cptMain % 14) / 2);
    }

    else if (_gs._action == 16) {
      _anim = ANIM_SIT_DISCO;
      _actionX = 280;
      _actionY = 172;
      _gs._spr[1 + _aspects[0]]._curFrame = 0;
    }

    else if (_gs._action == 12) {
      if (_tileX < 6) {
        _anim = ANIM_SIT_RESTO1;
        _actionX = 166;
        _actionY = 197;
      } else {
        _anim = ANIM_SIT_RESTO2;
        _actionX = 280;
        _actionY = 165;
      }
      _gs._spr[1 + _aspects[0]]._curFrame = 0;
    }

    else if (_gs._action == 10) {
      _anim = (byte) ANIM_PC;
      _actionX = 199;
      _actionY = 133;
      _gs._spr[1 + _aspects[0]]._curFrame = 0;
    }

    else if (_gs._action == 20) {
      _anim = (byte) ANIM_MUSCU;
      if (_aspects[0] == 0) {
        _actionX = 186;
        _actionY = 172;
        _gs._spr[1]._curFrame = (byte) ((_gs._cptMain % 10) / 2);
      } else {
        _actionX = 200;
        _actionY = 140;
        _gs._spr[2]._curFrame = (byte) ((_gs._cptMain % 16) / 2);
      }
    }

    else if (_gs._action == 3) {
      _anim = ANIM_REST;
      _gs._spr[1 + _aspects[0]]._curFrame = 0;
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
      if (_aspects[0] == 1) {
        _actionX += 7;
        _actionY += 7;
      }
    }

    else if (_gs._action == 4) {
      // Nage : déplacement latéral d'une demi-tile tant que la limite du bassin est atteinte
      byte[] keys = _gs._keyMap;
      if (keys[10] > 0 || keys[4] > 0) {
        _dir = LEFT;
        _tileX = (_actionX - 2) / 32;
        _tileY = 10;
        if (_gs._isle.map[_tileX][_tileY] == 1) {
          _anim = (byte) ANIM_SWIM_GAUCHE;
          _actionX -= 2;
          _gs._isle.left(2);
        }
      } else if (keys[12] > 0 || keys[5] > 0) {
        _dir = RIGHT;
        _tileX = (_actionX + 2) / 32;
        _tileY = 10;
        if (_gs._isle.map[_tileX][_tileY] == 1) {
          _anim = (byte) ANIM_SWIM_DROITE;
          _actionX += 2;
          _gs._isle.right(2);
        }
      } else {
        _anim = (byte) ANIM_WAIT_SWIM_FACE;
      }
      _gs._spr[1 + _aspects[0]]._curFrame = (byte) ((_gs._cptMain % 8) / 2);
    }

    else if (_gs._action == 6) {
      _anim = (byte) ANIM_SHOWER;
      _actionX = 206;
      _actionY = 93;
      _gs._spr[3]._curFrame = (byte) ((_gs._cptMain % 12) / 2);
    }

    else if (_gs._action == 18) {
      _anim = (byte) (ANIM_JAC_MAN + _aspects[0]);
      if (_aspects[0] == 0) {
        _actionX = 68;
        _actionY = 130;
      } else {
        _actionX = 72;
        _actionY = 140;
      }
      _gs._spr[3]._curFrame = (byte) ((_gs._cptMain % 6) / 2);
    }

  }

  void Check_Actions() {
    // Actions possibles selon la tile du joueur dans le lieu courant
    byte i;

    if (_gs._place == 0) {
      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[0][i * 2]
            && _tileY == GameScreen.ACTION_POS[0][i * 2 + 1]) {
          _gs._actionPossible = 2;
        }
      }

      for (i = 0; i < 11; i++) {
        if (_tileX == GameScreen.ACTION_POS[0][4 + i * 2]
            && _tileY == GameScreen.ACTION_POS[0][4 + i * 2 + 1]) {
          _gs._actionPossible = 3;
        }
      }

      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[0][26 + i * 2]
            && _tileY == GameScreen.ACTION_POS[0][26 + i * 2 + 1]) {
          _gs._actionPossible = 4;
        }
      }
    }

    else if (_gs._place == 1) {
      if (_tileX == GameScreen.ACTION_POS[1][0] && _tileY == GameScreen.ACTION_POS[1][1]) {
        _gs._actionPossible = 5;
      } else if (_tileX == GameScreen.ACTION_POS[1][2]
          && _tileY == GameScreen.ACTION_POS[1][3]) {
        _gs._actionPossible = 6;
      }

      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[1][4 + i * 2]
            && _tileY == GameScreen.ACTION_POS[1][5 + i * 2]) {
          _gs._actionPossible = 7;
        }
      }

      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[1][8 + i * 2]
            && _tileY == GameScreen.ACTION_POS[1][9 + i * 2]) {
          _gs._actionPossible = 8;
        }
      }
    }

    else if (_gs._place == 2) {
      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[2][4 + i * 2]
            && _tileY == GameScreen.ACTION_POS[2][5 + i * 2]) {
          _gs._actionPossible = 10;
        }
      }

      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[2][8 + i * 2]
            && _tileY == GameScreen.ACTION_POS[2][9 + i * 2]) {
          _gs._actionPossible = 11;
        }
      }
    }

    else if (_gs._place == 3) {
      for (i = 0; i < 4; i++) {
        if (_tileX == GameScreen.ACTION_POS[3][i * 2]
            && _tileY == GameScreen.ACTION_POS[3][i * 2 + 1]) {
          _gs._actionPossible = 12;
        }
      }

      for (i = 0; i < 4; i++) {
        if (_tileX == GameScreen.ACTION_POS[3][8 + i * 2]
            && _tileY == GameScreen.ACTION_POS[3][9 + i * 2]) {
          _gs._actionPossible = 13;
        }
      }
    }

    else if (_gs._place == 4) {
      for (i = 0; i < 2; i++) {
        if (_tileX == GameScreen.ACTION_POS[4][i * 2]
            && _tileY == GameScreen.ACTION_POS[4][i * 2 + 1]) {
          _gs._actionPossible = 14;
        }
      }

      for (i = 0; i < 3; i++) {
        if (_tileX == GameScreen.ACTION_POS[4][4 + i * 2]
            && _tileY == GameScreen.ACTION_POS[4][5 + i * 2]) {
          _gs._actionPossible = 15;
        }
      }

      for (i = 0; i < 3; i++) {
        if (_tileX == GameScreen.ACTION_POS[4][10 + i * 2]
            && _tileY == GameScreen.ACTION_POS[4][11 + i * 2]) {
          _gs._actionPossible = 16;
        }
      }
    }

    else if (_gs._place == 5) {
      if (_tileX == GameScreen.ACTION_POS[5][0]
          && _tileY == GameScreen.ACTION_POS[5][1]) {
        _gs._actionPossible = 17;
      } else if (_tileX == GameScreen.ACTION_POS[5][2]
          && _tileY == GameScreen.ACTION_POS[5][3]) {
        _gs._actionPossible = 18;
      } else if (_tileX == GameScreen.ACTION_POS[5][4]
          && _tileY == GameScreen.ACTION_POS[5][5]) {
        _gs._actionPossible = 19;
      } else if (_tileX == GameScreen.ACTION_POS[5][6]
          && _tileY == GameScreen.ACTION_POS[5][7]) {
        _gs._actionPossible = 20;
      }
    }

    else if (_gs._place == 6) {
      for (i = 0; i < 3; i++) {
        if (_tileX == GameScreen.ACTION_POS[6][i * 2]
            && _tileY == GameScreen.ACTION_POS[6][i * 2 + 1]) {
          _gs._actionPossible = 21;
        }
      }
    }
  }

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

  void Reset(boolean small_map) {
    if (small_map) {
      _posX = POS[_gs._place * 2];
      _posY = POS[_gs._place * 2 + 1];
      _dir = UP;
      _anim = ANIM_WAIT_BACK;
    } else {
      _posX = GameScreen.MAP_INIT2[0] + 11 * 8;
      _posY = GameScreen.MAP_INIT2[1] + 5 * 26;
      _dir = 0;
      _anim = ANIM_WAIT_FACE;
    }
  }

  void Update() {
    byte i;

    // Bornage des valeurs entre 0 et 100
    for (i = 0; i < 4; i++) {
      if (_jauges[i] < 0) {
        _jauges[i] = 0;
      } else if (_jauges[i] > 100) {
        _jauges[i] = 100;
      }
    }

    if (_gs._action == 0) {
      // Anim & déplacement
      byte[] keys = _gs._keyMap;
      if (keys[10] > 0 || keys[4] > 0 || keys[12] > 0 || keys[5] > 0
          || keys[14] > 0 || keys[3] > 0 || keys[8] > 0 || keys[2] > 0) {
        if (keys[10] > 0 || keys[4] > 0) {
          _dir = LEFT;
          // Détection de la tile
          _tileX = (_posX - 4) / 32;
          if (_posX > 10 && !_gs._isle.TileForbidden(_tileX, _tileY, _gs._place)) {
            _anim = ANIM_WALK_GAUCHE;
            _posX -= 4;
            // Tester gauche limite
            if (_posX - _gs._isle._scrollX < 176 / 2 + 10) {
              _gs._isle.left(4);
            }
          } else {
            _anim = ANIM_WAIT_GAUCHE;
          }

        } else if (keys[12] > 0 || keys[5] > 0) {
          _dir = RIGHT;
          // Détection de la tile
          _tileX = (_posX + 4) / 32;
          if (!_gs._isle.TileForbidden(_tileX, _tileY, _gs._place)) {
            _anim = ANIM_WALK_DROITE;
            _posX += 4;
            // Tester droite limite
            if (_posX - _gs._isle._scrollX > 176 / 2 - 10) {
              _gs._isle.right(4);
            }
          } else {
            _anim = ANIM_WAIT_DROITE;
          }

        } else if (keys[14] > 0 || keys[3] > 0) {
          _dir = DOWN;
          // Détection de la tile
          _tileY = (_posY - 7 + 4) / 32;
          if (!_gs._isle.TileForbidden(_tileX, _tileY, _gs._place)) {
            _anim = ANIM_WALK_FACE;
            _posY += 4;
            // Tester bas limite
            if (_posY - _gs._isle._scrollY > 220 / 2 - 10) {
              _gs._isle.down(4);
            }
          } else {
            _anim = ANIM_WAIT_FACE;
          }

        } else {
          _dir = UP;
          // Détection de la tile
          _tileY = (_posY - 7 - 4) / 32;
          if (!_gs._isle.TileForbidden(_tileX, _tileY, _gs._place)) {
            _anim = ANIM_WALK_BACK;
            _posY -= 4;
            // Tester limite haute
            if (_posY - _gs._isle._scrollY < 220 / 2 + 10) {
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

      _tileX = _posX / 32;
      _tileY = (_posY - 7) / 32;
      _gs._loadPlace = 0;
      _gs._exit = false;

      if (_gs._place == 0) {
        // Test de la proximité d'une entrée
        if ((_tileX == GameScreen.POSITIONS[0] || _tileX == GameScreen.POSITIONS[0] + 1)
            && _tileY == GameScreen.POSITIONS[1]) {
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
        if (_tileX == GameScreen.EXITS[_gs._place * 2]
            && _tileY == GameScreen.EXITS[_gs._place * 2 + 1]) {
          _gs._exit = true;
        }
      }

      // Détection des actions
      _gs._actionPossible = 0;
      Check_Actions();

      // Interaction :
      _gs._speakTo = -1;
      for (i = 0; i < 12; i++) {
        tmp = _gs.Sqrt((_posX - _gs._others[i]._posX) * (_posX - _gs._others[i]._posX)
            + (_posY - _gs._others[i]._posY) * (_posY - _gs._others[i]._posY));
        if (_gs._others[i]._place == _gs._place && tmp < 40) {
          _gs._speakTo = i;
        }
      }

    }

    else {
      Anim_Actions();
    }

    // Sélection de l'anim
    if (_anim == ANIM_WAIT_FACE) {
      _gs._spr[1 + _aspects[0]]._refAnime = (byte) (_dir * 2);
      if (_aspects[0] == 1 && _dir == LEFT) {
        _gs._spr[1 + _aspects[0]]._refAnime = 5;
      }
      _gs._spr[1 + _aspects[0]]._curFrame = 0;
    } else if (_anim == ANIM_WALK_FACE || _anim == ANIM_WALK_GAUCHE
        || _anim == ANIM_WALK_DROITE || _anim == ANIM_WALK_BACK) {
      if (_aspects[0] == 0) {
        _gs._spr[1]._curFrame = (byte) ((_gs._cptMain % 12) / 2);
      } else {
        if (_anim == ANIM_WALK_GAUCHE) {
          _anim = (byte) (ANIM_SIT_DISCO + 4);
        } else if (_anim == ANIM_WALK_DROITE) {
          _anim = 6;
        }
        _gs._spr[2]._curFrame = (byte) ((_gs._cptMain % 10) / 2);
      }
      _gs._spr[1 + _aspects[0]]._refAnime = _anim;
    }

    else {
      if (_anim < ANIM_SHOWER) // Action simple
      {
        if (_aspects[0] == 1 && _anim >= ANIM_WALK_DROITE) {
          _anim--; // Correspond à l'adaptation des anims
                   // pour les animations des
                   // femmes
        }
        _gs._spr[1 + _aspects[0]]._refAnime = _anim;
      } else // Animation personnalisée
      {
        _anim -= 100;
        _gs._spr[3]._refAnime = _anim;
      }
    }
  }

  int tmp;

}

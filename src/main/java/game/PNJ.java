/*
 * Describes one non-player character: the role given to the constructor fixes a gender flag, Init
 * fills per-role 0/1 flag tables for conversation subjects and jokes, and Update sets a place id
 * and an x/y position from the role. For STAFF, TOURIST and BARMAN the result also depends on the
 * shared clock _gs._time. Update must therefore be called again after the time changes; the other
 * roles always get the same values.
 */
package game;

public class PNJ {
	byte _gender;
	byte _type;
	byte _role;
	byte _place;
	int _posX, _posY;

	GameScreen _gs;

	/**
	 * Four 0/1 flags set by Init; they stay all zero before Init runs or when the role matches no
	 * case.
	 */
	byte[] _subjects;  // SUJETS DE CONVERSATION
	byte[] _jokes;     // PLAISANTERIE


	// -----------------------------------
	//              ROLES
	// -----------------------------------

	static final byte TO_1 = 0;
	/**
	 * TO_1 and TO_2 share the values 0 and 1 with STAFF and TOURIST, so Init and Update treat them
	 * as those roles.
	 */
	static final byte TO_2 = 1;
	static final byte GO = 5;

	static final byte STAFF = 0;
	static final byte TOURIST = 1;
	static final byte RECEPTIONNISTE = 2;
	static final byte VENDEUSE = 3;
	static final byte NAGEUR = 4;
	static final byte TA_1 = 6;
	static final byte TA_2 = 7;
	static final byte BARMAN = 8;
	static final byte TO_3 = 9;
	static final byte TA_3 = 10;
	static final byte MASSEUSE = 11;


	public PNJ(GameScreen gameScreen, int role) {
		_gs = gameScreen;
		_role = (byte)role;
		// Gender is 1 for the six roles listed here and 0 for every other value.
		_gender = (_role == RECEPTIONNISTE || _role == VENDEUSE || _role == TA_1 || _role == TA_2 || _role == TA_3 || _role == MASSEUSE)? (byte)1 : (byte)0;

		_subjects = new byte[4];
		_jokes = new byte[3];
	}

	void Init() {
		// A role value with no case here leaves both tables unchanged.
		switch (_role) {
		case STAFF:
			_subjects[0] = 0;
			_subjects[1] = 1;
			_subjects[2] = 1;
			_subjects[3] = 0;
			_jokes[0] = 1;
			_jokes[1] = 1;
			_jokes[2] = 1;
			break;
		case TOURIST:
			_subjects[0] = 1;
			_subjects[1] = 1;
			_subjects[2] = 0;
			_subjects[3] = 0;
			_jokes[0] = 0;
			_jokes[1] = 1;
			_jokes[2] = 1;
			break;
		case RECEPTIONNISTE:
			_subjects[0] = 0;
			_subjects[1] = 1;
			_subjects[2] = 1;
			_subjects[3] = 0;
			_jokes[0] = 0;
			_jokes[1] = 0;
			_jokes[2] = 1;
			break;
		case VENDEUSE:
			_subjects[0] = 1;
			_subjects[1] = 0;
			_subjects[2] = 0;
			_subjects[3] = 1;
			_jokes[0] = 1;
			_jokes[1] = 0;
			_jokes[2] = 1;
			break;
		case NAGEUR:
			_subjects[0] = 1;
			_subjects[1] = 0;
			_subjects[2] = 0;
			_subjects[3] = 1;
			_jokes[0] = 1;
			_jokes[1] = 0;
			_jokes[2] = 0;
			break;
		case GO:
			_subjects[0] = 1;
			_subjects[1] = 1;
			_subjects[2] = 1;
			_subjects[3] = 1;
			_jokes[0] = 1;
			_jokes[1] = 1;
			_jokes[2] = 0;
			break;
		case TA_1:
			_subjects[0] = 0;
			_subjects[1] = 0;
			_subjects[2] = 1;
			_subjects[3] = 0;
			_jokes[0] = 0;
			_jokes[1] = 1;
			_jokes[2] = 1;
			break;
		case TA_2:
			_subjects[0] = 1;
			_subjects[1] = 0;
			_subjects[2] = 1;
			_subjects[3] = 0;
			_jokes[0] = 1;
			_jokes[1] = 1;
			_jokes[2] = 0;
			break;
		case BARMAN:
			_subjects[0] = 0;
			_subjects[1] = 0;
			_subjects[2] = 1;
			_subjects[3] = 1;
			_jokes[0] = 1;
			_jokes[1] = 1;
			_jokes[2] = 1;
			break;
		case TO_3:
			_subjects[0] = 1;
			_subjects[1] = 1;
			_subjects[2] = 0;
			_subjects[3] = 0;
			_jokes[0] = 1;
			_jokes[1] = 1;
			_jokes[2] = 0;
			break;
		case TA_3:
			_subjects[0] = 1;
			_subjects[1] = 0;
			_subjects[2] = 1;
			_subjects[3] = 0;
			_jokes[0] = 0;
			_jokes[1] = 1;
			_jokes[2] = 0;
			break;
		case MASSEUSE:
			_subjects[0] = 1;
			_subjects[1] = 1;
			_subjects[2] = 0;
			_subjects[3] = 0;
			_jokes[0] = 1;
			_jokes[1] = 0;
			_jokes[2] = 1;
			break;
		}
	}

	// _place : identifiant du lieu dans GameScreen
	void Update() {
		// A role with no case keeps its previous place and position, which start at 0.
		switch (_role) {
		case STAFF:
			// Half-open range: at time 900 STAFF is in place 3, and at 2200 it switches to place
			// 4. Its position stays 224,155 in both places.
			if (_gs._time >= 900 && _gs._time < 2200)
				_place = 3;
			else
				_place = 4;
			_posX = 224;
			_posY = 155;
			break;

		case TOURIST:
			// Unlike STAFF, TOURIST also moves: time 1300 gives place 5 at 195,70, while time 2100
			// gives place 0 at 672,765.
			if (_gs._time >= 1300 && _gs._time < 2100) {
				_place = 5;
				_posX = 195;
				_posY = 70;
			}
			else {
				_place = 0;
				_posX = 672;
				_posY = 765;
			}
			break;

		case RECEPTIONNISTE:
			_place = 2;
			_posX = 48;
			_posY = 215;
			break;

		case VENDEUSE:
			_place = 6;
			_posX = 141;
			_posY = 145;
			break;

		case NAGEUR:
			_place = 0;
			_posX = 690;
			_posY = 460;
			break;

		case GO:
			_place = 0;
			_posX = 800;
			_posY = 1015;
			break;

		case TO_3:
			_place = 0;
			_posX = 1230;
			_posY = 585;
			break;

		case TA_1:
			_place = 0;
			_posX = 1120;
			_posY = 230;
			break;

		case TA_2:
			_place = 0;
			_posX = 580;
			_posY = 320;
			break;

		case BARMAN:
			// There is no lower bound here, so any time below 2200, including 0, gives place 3.
			if (_gs._time < 2200)
				_place = 3;
			else
				_place = 4;
			_posX = 260;
			_posY = 94;
			break;

		case TA_3:
			_place = 0;
			_posX = 260;
			_posY = 860;
			break;

		case MASSEUSE:
			_place = 5;
			_posX = 160;
			_posY = 140;
			break;
		}
	}
}

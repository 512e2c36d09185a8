/*
 * Draws text and numbers with bitmap fonts and holds the translated strings for one language. The
 * constructor picks a language code from an index, loads two font sheets, reads that language's
 * section of a text resource into sTrad, and precomputes an estimated pixel width for each string
 * in iTradSize. Every print overload ends in the String version, which maps each character to a
 * cell of a 13-column font sheet and blits it through a clip. The anchored overloads first shift
 * the start point using the stored widths or a digit count.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiOutPut
{
	/**
	 * Capacity of sTrad and iTradSize, which is the most lines one language section can hold.
	 */
	final static int MAXNOFTRADS 	= 271;
	final static String sGfx="/gfx/";

	Image _font1 	= null;
	Image _font2	= null;

	int iCharSizeX_1;
	int iCharSizeY_1;
	int	iSpaceSize 	= 0;
	
	/**
	 * Static, so it is shared by all instances and set by each constructor; any index outside 0 to
	 * 5 gets "en".
	 */
	static String sLanguage	= null;
	
	public String[] sTrad;
	int[] iTradSize;
	int	iNofTrads	= 0;
	int SCREENWIDTH;
	int SCREENHEIGHT;

	String sName;
	int iIndex;
	
	public MultiOutPut(int _w, int _h, int iLang)
	{
		SCREENWIDTH = _w;
		SCREENHEIGHT = _h;

		sTrad = new String[MAXNOFTRADS];
		iTradSize = new int[MAXNOFTRADS];
		
		// 0;"fr" 	French  
		// 1;"de"	German
		// 2;"en"	English
		// 3;"es"	Spanish
		// 4;"it"	Italian
		// 5;"pt"	Portuguese
				
		if(iLang==0)
			sLanguage		= "fr";
		else if(iLang==1)
			sLanguage		= "de";
		else if(iLang==2)
			sLanguage		= "en";
		else if(iLang==3)
			sLanguage		= "es";
		else if(iLang==4)
			sLanguage		= "it";
		else if(iLang==5)
			sLanguage		= "pt";
		else
			sLanguage		= "en";
		
		try{
			_font1 	= Image.createImage(sGfx + "Font_01.png");
			_font2	= Image.createImage(sGfx + "Font_02.png");
		}
		catch (IOException e)
		{
		}

		// Font sheets are 13 glyphs across and 7 down, so one cell is a thirteenth of the width
		// and a seventh of the height. A space advances half a cell.
		iCharSizeX_1	= (_font1.getWidth() / 13);
		iCharSizeY_1	= (_font1.getHeight() / 7);
		iSpaceSize		= (iCharSizeX_1 / 2);
		
		Load_Trad();

		// Width estimate per string: a space adds iSpaceSize, lowercase letters alternate 8 and 7
		// pixels, capitals add 9 and anything else 8. For "Ab c" this is 9 + 8 + iSpaceSize + 7.
		for(int i=0; i<iNofTrads; i++)
		{
			iTradSize[i] = 0;
			
			int iOdd = 0;
			for(int j=0; j< sTrad[i].length(); j++)
			{
				if(sTrad[i].charAt(j) == 0x20)
				{
					iTradSize[i]+=iSpaceSize;
				}
				else if((sTrad[i].charAt(j) >= 'a') && (sTrad[i].charAt(j)<='z'))
				{
					if((iOdd%2) == 0)
						iTradSize[i]+=8;
					else
						iTradSize[i]+=7;
					iOdd++;
				}
				else if((sTrad[i].charAt(j) >= 'A') && (sTrad[i].charAt(j)<='Z'))
					iTradSize[i]+=9;
				else
					iTradSize[i]+=8;
			}
		}
		System.gc();
	}
	
	
	/**
	 * Scans the resource byte by byte for '[' followed by the language code, and on a mismatch
	 * keeps scanning for the next '['. After the matching tag it skips two bytes, then collects
	 * one string per line until the next '['.
	 */
	boolean Load_Trad()
	{
		int iLngthLang 			= sLanguage.length();
		byte []bMatchLang 		= new byte[1];
		byte []bLang 			= sLanguage.getBytes();
				
		iNofTrads = 0;
		InputStream is 	= getClass().getResourceAsStream("/txt/" + sLanguage + ".txt");

		boolean bTradsFound	= false;
		try
		{
			while(bTradsFound == false)
			{
				is.read(bMatchLang);
				if(bMatchLang[0] == '[')
				{
					bTradsFound = true;
					
					for(int j = 0; j<iLngthLang; j++)
					{
						is.read(bMatchLang);
						if(bMatchLang[0] == bLang[j])
						{
						}
						else
						{
							j = iLngthLang;
							bTradsFound = false;
						}
					}

					// Skips the rest of the tag whether or not it matched.
					while(bMatchLang[0] != ']')
					{
						is.read(bMatchLang);
					}
				}
			}

			String temp="";
			StringBuffer sb	= new StringBuffer();

			is.read(bMatchLang);
			is.read(bMatchLang);
			
			// A carriage return ends an entry, the line feed after it is skipped, and the byte
			// after that starts the next entry. Bytes become chars through & 0xFF, one char per
			// byte.
			while(bMatchLang[0] != '[')
			{
				is.read(bMatchLang);
				if(bMatchLang[0] == 0x0d) // Nouvelle ligne
				{
					is.read(bMatchLang); // 0x0a
					is.read(bMatchLang);

					sTrad[iNofTrads] = temp;
					temp = "";
					iNofTrads++;
				}
				if(bMatchLang[0] != '[')
				{
					temp += (char)(bMatchLang[0] & 0xFF);
				}
			}
			
			return(true);
		}
		catch (IOException e)
		{
			System.out.println("ERROR: chargement trad.txt");
			return(false);
		}
		finally
		{
			try { is.close(); } catch (IOException e) { }
		}
	}
	
	
    /**
     * Forwards to the String print; printValue draws through it.
     */
    void cheatPrint(Graphics g,	int x,
		                        int y, 
		                        String mess,
		                        int iFont)
    {
    	print(g,x,y,mess,iFont);
    }
	
	
    /**
     * RIGHT moves x left by the stored width and VCENTER by half of it; BOTTOM moves y up by one
     * character height and HCENTER by half of it. Font 2 halves the width, so a 40-pixel string
     * with VCENTER at x=100 starts at 90.
     */
    public void print(Graphics g,	int x,
                                    int y,
                                    int iTradIndex,
                                    int iOrigin,
                                    int iFont)
    {
        int _x		= x;
        int _y		= y;
        int iDiv	= 1;
        
		if(iFont==2)	// SIZE FONT 2
			iDiv = 2;

		if ((iOrigin & Graphics.RIGHT) != 0)
            _x = x - (iTradSize[iTradIndex] / iDiv);
        if ((iOrigin & Graphics.BOTTOM) != 0)
            _y = y - iCharSizeY_1;
        if ((iOrigin & Graphics.VCENTER) != 0)
            _x = x - ((iTradSize[iTradIndex]>>1) / iDiv);
        if ((iOrigin & Graphics.HCENTER) != 0)
            _y = y - (iCharSizeY_1 >> 1);
		print(g, _x, _y, iTradIndex, iFont);
    }

    public void print(	Graphics g,
						int x,
						int y,
						int iTradIndex,
						int iFont)
    {
		print(g, x, y, sTrad[iTradIndex],iFont);
    }

	/**
	 * Glyph index: a–z give 0–25, A–Z give 26–51 (cSt-39), digits give 52–61 (cSt+4), and the
	 * listed symbols give 62–88. The index picks column cSt%13 and row cSt/13, so 'B' is 27, which
	 * is column 1, row 2.
	 */
	void print(Graphics g,
		   int x,
		   int y,
		   String mess,
		   int iFont)
	{
		int cSt;
		int iPosX;
		int iPosY;
		boolean isSpace;
		int iSize	= 0;
		int iLength	= mess.length();
		for(int i=0; i<iLength; i++)
		{
			cSt 	= mess.charAt(i);
			
			if(cSt==' ')
				isSpace = true;
			else
				isSpace = false;
			
			if((cSt >='a') && (cSt<='z'))
			{
				iSize = 8;
				if((cSt=='i') || (cSt=='l'))
					iSize = 7;
				else if(cSt=='j')
					iSize = 7;
				else if((cSt=='w') || (cSt=='m'))
					iSize = 10;
				cSt -= 97;
			}
			else if((cSt >='A') && (cSt<='Z'))
			{
				iSize = 10;
				if((cSt=='Q') || (cSt=='W') || (cSt=='M'))
					iSize = 12;
				else if((cSt=='P') || (cSt=='I'))
					iSize = 7;

				cSt -= 39;
			}
			else if((cSt >='0') && (cSt<='9'))
			{
				iSize = 7;
				if((cSt=='2') || (cSt=='4') || (cSt=='7'))
					iSize = 8;
				cSt += 4;
			}
			else
			{
				if(cSt=='!')
					cSt=62;
				else if(cSt=='?')
					cSt=63;
				else if(cSt==',')
					cSt=64;
				else if(cSt=='.')
					cSt=65;
				else if(cSt==':')
					cSt=66;
				else if(cSt=='"')
					cSt=67;
				else if(cSt==0x27)
					cSt=68;
				else if(cSt=='^')
					cSt=69;
				else if(cSt=='+')
					cSt=70;
				else if(cSt=='-')
					cSt=71;
				else if(cSt=='&')
					cSt=72;
				else if(cSt=='(')
					cSt=73;
				else if(cSt==')')
					cSt=74;
				else if(cSt=='<')
					cSt=75;
				else if(cSt=='#')
					cSt=76;
				else if(cSt=='*')
					cSt=77;
				else if(cSt=='@')
					cSt=78;
				else if(cSt=='/')
					cSt=79;
				else if(cSt==0x00A7)	// SECTION
					cSt=80;
				else if(cSt=='`')
					cSt=81;
				else if(cSt=='$')
					cSt=82;
				else if(cSt=='\u20AC')
					cSt=83;
				else if(cSt=='%')
					cSt=84;
				else if(cSt=='_')
					cSt=85;
				else if(cSt=='[')
					cSt=86;
				else if(cSt==']')
					cSt=87;
				else if(cSt=='=')
					cSt=88;

				iSize = 8;
			}
			iPosX = ((cSt%13) * iCharSizeX_1);
			iPosY = ((cSt/13) * iCharSizeY_1);
			
			if(isSpace==false)
			{
				// The clip stays set on g after printing, replacing the caller's clip. Fonts other
				// than 0 and 1 draw nothing but still advance x.
				g.setClip(x, y, iCharSizeX_1, iCharSizeY_1);
 				if(iFont == 0)
					g.drawImage(_font1, x -iPosX, y -iPosY, 0);
  				else if(iFont == 1)
					g.drawImage(_font2, x -iPosX, y -iPosY, 0);
				x+=iSize;
			}
			else
			{
				x+=iSpaceSize;
			}

		}
	}
	
	public void printChar(Graphics g, int x,
	                      int y,
	                      char s, int iFont)
	{
		print(g, x, y, ""+s,iFont);
	}
	
	/**
	 * The width estimate is one cell plus 10 pixels per extra digit, so 345 gives iCharSizeX_1 +
	 * 20. Values below 10, negatives included, count as one cell. Anchors shift the start as in
	 * the anchored print, but without the font 2 halving.
	 */
	public void printValue(Graphics g,
	                       int x,
	                       int y,
	                       int iValue,
	                       int iOrigin,
	                       int iFont)
	{
        int _x = x;
        int _y = y;
        int iValueSc	= iValue;
        int iSize = iCharSizeX_1;
        
 		while(iValueSc>9)
		{
			iValueSc/=10;
			iSize+=10;
		}
	
		if ((iOrigin & Graphics.RIGHT) != 0)
			_x = x - iSize ;
		if ((iOrigin & Graphics.BOTTOM) != 0)
			_y = y - iCharSizeY_1;
		if ((iOrigin & Graphics.VCENTER) != 0)
			_x = x - (iSize>>1);
		if ((iOrigin & Graphics.HCENTER) != 0)
			_y = y - (iCharSizeY_1 >> 1);

		cheatPrint(g, _x, _y, ""+iValue,iFont);

	}

	public void printValue(Graphics g,
	                       int x,
	                       int y,
	                       int iValue,
	                       int iFont)
	{
		print(g, x, y, ""+iValue,iFont);
	}
}

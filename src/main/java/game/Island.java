/*
 * Keeps a tile map of up to 100 by 100 cells, loaded from a level resource, and draws the visible
 * part through an off-screen image used as a wrap-around tile buffer. loadTileSet and loadMap must
 * run before setScrollerPos, which fills the whole buffer. After that, up, down, left and right
 * move the view by pixels and redraw only the row or column of tiles that comes into view, and
 * paint copies the buffer to the screen. Map cell (x, y) always lands in buffer slot (x mod
 * iTileWi, y mod iTileHe), and the scroll methods and paint all rely on that mapping.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Island
{
	final static int	MAPMAXSIZE	= 100;
	/**
	 * Indexed as map[x][y], column first.
	 */
	short[][]	map;

	final static int NOFTILESETS = 3;
	Image[] ITiles = new Image[NOFTILESETS];

	static final int MAXNOFLAYER1 = 3;
	/**
	 * Layer records read by loadMap, three shorts per record. The array grows to h*3 shorts when a
	 * level needs more, and iNofLayer1 ends as the record count.
	 */
	short [] sLayer1 = new short[MAXNOFLAYER1];
	int iNofLayer1;
	
	int PIXELWIDTH	= 0;
	int PIXELHEIGHT	= 0;
	int _scrollX	= 0;
	int _scrollY	= 0;
	int _oldScrollX	= 0;
	int _oldScrollY	= 0;

	int iTilesTileWi	= 1;
	int iTilesTileHe	= 1;
	int	iTileSetLoaded	= -1;
	/**
	 * Tells loadTileSet, for each set, whether to keep its image when another set is loaded. All
	 * three are false, so a switch always drops the previous image.
	 */
	static final boolean [] bTileSetPersistant = {false, false, false};

// SCROLLER
	Image	IBack	= null;
	Graphics gBack	= null;
	int iTileSize;
	int iTileWi;
	int iTileHe;
	int iScrollWi;
	int iScrollHe;
	int iMapDXPos;
	int iMapDYPos;

	byte[]	b = new byte[MAPMAXSIZE];
	InputStream	is;
	
	int iMapLoaded = -1;
	int iMapTileWi;
	int iMapTileHe;

	int iMapXTilePos;
	int iMapYTilePos;
	int mapXTilePos;
	int mapYTilePos;


	/**
	 * Tile ids allowed on map 0. TileForbidden scans exactly 32 entries, which matches this
	 * array's length.
	 */
	static final byte [] TILES_ISLAND =
	{
		3, 4,5,6,10,11, 12,13,17, 18,19,20, 26,27,34,
		50, 51,52,53,54,59, 60,61,62, 63,64,65,66, 67,68,69,70
	};

	static final byte [] TILES_BUNGALOW =
	{
		10,11, 12,13,18,20, 26,27,28, 37,42
	};

	static final byte [] TILES_RESTO =
	{
		1, 9,10,11,12,13, 16,17,19,20, 24,25,27, 32,39, 42,45,46,47, 50,52,53,54, 57,58
	};

	
	/**
	 * Returns false when the tile at map[i][j] is in the list for iTileMap. Map 0 uses
	 * TILES_ISLAND, maps 1, 5 and 6 use TILES_BUNGALOW, and every other value uses TILES_RESTO.
	 * The loop bounds 32, 11 and 25 equal the list lengths and must change with them.
	 */
	boolean TileForbidden(int i, int j, int iTileMap)
	{
		short s = map[i][j];

		if(iTileMap == 0)
		{
			for(byte k=0; k<32; k++)
			{
				if(s==TILES_ISLAND[k])
					return(false);
			}
			return(true);
		}
		else if((iTileMap == 1) || (iTileMap == 5) || (iTileMap == 6))
		{
			for(byte k=0; k<11; k++)
			{
				if(s==TILES_BUNGALOW[k])
					return(false);
			}
			return(true);
		}
		else
		{
			for(byte k=0; k<25; k++)
			{
				if(s==TILES_RESTO[k])
					return(false);
			}
			return(true);
		}
	}


// ___________________________________________
	public Island(int w, int h, int size)
	{
		PIXELWIDTH		= w;
		PIXELHEIGHT		= h;
		iTileSize = size;

		// Buffer size is rounded up to whole tiles, with spare tiles for scrolling: the width is
		// ceil(w/size)+2 tiles and the height ceil(h/size)+1. With w=176, h=208 and size=16 this
		// gives 13 by 14 tiles, or 208 by 224 pixels.
		iScrollWi=(w-1)/iTileSize+2+1;
		iScrollWi*=iTileSize;
		iScrollHe=(h-1)/iTileSize+2;
		iScrollHe*=iTileSize;

		iTileWi=iScrollWi/iTileSize;
		iTileHe=iScrollHe/iTileSize;
		
		try { IBack	= Image.createImage(iScrollWi, iScrollHe); }
		catch (Exception e)	{ }
		gBack		= IBack.getGraphics();

		map	= new short[MAPMAXSIZE][MAPMAXSIZE];
		
		for (int i=0; i<NOFTILESETS; i++)
			ITiles[i]=null;

	}


    /**
     * Clears map and layer data and forgets both loaded ids, so the next loadMap and loadTileSet
     * calls reload even for the same numbers.
     */
    void UnLoad() // VIDER LA MAP
    {
		int i,j;
		for(i=0;i<MAPMAXSIZE;i++)
		{
			for(j=0;j<MAPMAXSIZE;j++)
			{
				map[i][j]=0;
			}
		}

		for(i=0; i<MAXNOFLAYER1; i++)
			sLayer1[i]=0;
		
		for(i=0; i<NOFTILESETS; i++)
			ITiles[i]=null;

		iTileSetLoaded = -1;
		iMapLoaded = -1;
    }


	// CONVERT 2 BYTES INTO A SHORT
	short b2toS(byte b1, byte b2)
	{
		int i1,i2;
		i1 = 0;
		i2 = 0;
		if(b1<0)
			i1=(256+b1);
		else
			i1=b1;

		if(b2<0)
			i2=(256+b2);
		else
			i2=b2;

		return((short)(i1+(i2<<8)));
	}




// GESTION DU SCROLLER
	void paint(Graphics g, int scrollX, int scrollY)
	{
		// Buffer slot that holds the top-left visible tile.
		int workX=iMapXTilePos% iTileWi;
		int workY=iMapYTilePos% iTileHe;
    
		// Shifts the buffer so that slot lands at the view origin, minus the sub-tile offset. The
		// 2x2 copies drawn below cover the wrap, since tiles past the last slot continue from slot
		// 0 in the next copy.
		scrollX+= ((-workX*iTileSize) - (iMapDXPos));
		scrollY+= ((-workY*iTileSize) - (iMapDYPos));

		// Absolute pixel position of the view in the map.
		_scrollX=(iMapXTilePos*iTileSize) + (iMapDXPos);
		_scrollY=(iMapYTilePos*iTileSize) + (iMapDYPos);

		int xt				= scrollX;
		int yt				= scrollY; 
		g.drawImage(IBack, xt, yt, 0);
		xt+= iScrollWi; 
		g.drawImage(IBack, xt, yt, 0);
    
		yt+= iScrollHe; 
		g.drawImage(IBack, xt, yt, 0);
    
		xt-= iScrollWi; 
		g.drawImage(IBack, xt, yt, 0);
	}

	void up(int pixels)
	{
		// Each whole tile crossed above zero pulls in the row above, drawn into buffer row
		// (iMapYTilePos-1) mod iTileHe over the row that left at the bottom. At the top edge the
		// offset is clamped to 0.
		iMapDYPos-=pixels;
		while(iMapDYPos<0)
		{
			iMapDYPos+=iTileSize;
			if(iMapYTilePos>0)
			{
				int workX=iMapXTilePos% iTileWi;
				int workY=(iMapYTilePos-1)% iTileHe;
				for(int i =0; i< iTileWi; i++)
				{
					drawTile(	workX
					             	,workY
					             	,map[iMapXTilePos+(i)][iMapYTilePos-1]);
					workX++;
					workX%= iTileWi;
				}
				iMapYTilePos--;
			}
			else
				iMapDYPos=0;
		}
	}

	void down(int pixels)
	{
		iMapDYPos+=pixels;
		while(iMapDYPos>=iTileSize)
		{
			iMapDYPos-=iTileSize;
			// The new bottom row iMapYTilePos+iTileHe goes into slot iMapYTilePos mod iTileHe, the
			// same slot as (iMapYTilePos+iTileHe) mod iTileHe, replacing the top row. At the last
			// row the offset stops at iTileSize-1.
			if(iMapYTilePos <iMapTileHe- iTileHe )
			{ 
				int workX=iMapXTilePos% iTileWi;
				int workY=iMapYTilePos% iTileHe;
				for(int i =0; i< iTileWi; i++)
				{
					drawTile(	workX
					            	,workY
					            	,map[iMapXTilePos+i][iMapYTilePos+iTileHe]);
					workX++;
					workX%= iTileWi;
				}
				iMapYTilePos++;
			}
			else
				iMapDYPos= iTileSize-1;
		}
	}

	void right(int pixels)
	{
		iMapDXPos+=pixels;
		while(iMapDXPos>=iTileSize)
		{
			iMapDXPos-=iTileSize;
			// The new right column iMapXTilePos+iTileWi reuses the slot of the column that
			// scrolled out on the left. At the right edge the offset stops at iTileSize-1.
			if(iMapXTilePos < iMapTileWi- iTileWi)
			{
				int workX=iMapXTilePos% iTileWi;
				int workY=iMapYTilePos% iTileHe;
				for(int i =0; i< iTileHe; i++)
				{
					drawTile(	workX
					            	,workY
					            	,map[iMapXTilePos+(iTileWi)][iMapYTilePos+i]);
					workY++;
					workY%= iTileHe;
				}
				iMapXTilePos++;
			}
			else
				iMapDXPos= iTileSize-1;
		}
	}

	void left(int pixels)
	{
		iMapDXPos-=pixels;
		while(iMapDXPos<0)
		{
			iMapDXPos+=iTileSize;
			if(iMapXTilePos>0)
			{
				// The column left of the view is drawn into slot (iMapXTilePos-1) mod iTileWi. At
				// the left edge the offset is clamped to 0.
				int workX=(iMapXTilePos-1)% iTileWi;
				int workY=iMapYTilePos% iTileHe;
				for(int i =0; i< iTileHe; i++)
				{
					drawTile(	workX
					            	,workY
					            	,map[iMapXTilePos-1][iMapYTilePos+i]);
					workY++;
					workY%= iTileHe;
				}
				iMapXTilePos--;
			}
			else
				iMapDXPos=0;
		}
	}
    
	/**
	 * Splits a pixel position into a tile index and a sub-tile offset; for example, x=40 with
	 * 16-pixel tiles gives tile 2, offset 8. It then redraws every buffer slot, which is needed
	 * after loading or jumping because the scroll methods redraw only edges.
	 */
	void setScrollerPos(	int x
	                     	,int y)
	{
		iMapDXPos=x%(iTileSize);
		iMapDYPos=y%(iTileSize);
      
		iMapXTilePos=(x)/(iTileSize);
		iMapYTilePos=(y)/(iTileSize);
      
		mapXTilePos=(x)/(iTileSize);
		mapYTilePos=(y)/(iTileSize);
      
		int workX=mapXTilePos%(iTileWi);
		int workY=mapYTilePos%(iTileHe);
      
		for(int j=0; j<(iTileHe);j++)
		{
			for(int i=0; i<(iTileWi); i++)
			{
				drawTile(	workX
				             	,workY
				             	,map[i+(iMapXTilePos)][j+(iMapYTilePos)]);
				workX++;
				workX%=(iTileWi);
			}
			workY++;
			workY%=(iTileHe);
    	}
	}
	
	/**
	 * Clips to the destination slot and offsets the whole tileset image so that the id's cell
	 * falls inside the clip. With 8 tiles per sheet row, id 10 is column 2, row 1.
	 */
	void drawTile(int x, int y, int id)
	{
		x*= iTileSize;
		y*= iTileSize;
		gBack.setClip(x,y, iTileSize, iTileSize);
		
		y-=(id/iTilesTileWi)* iTileSize;
		x-=(id%iTilesTileWi)* iTileSize;
		gBack.drawImage(ITiles[iTileSetLoaded], x, y, 0);
	}


// CHARGE UNE MAP EN MEMOIRE
	void loadMap(int iMapNo)
	{
		// Returns at once when this level is already in map.
		if(iMapLoaded == iMapNo)
			return;
		iMapLoaded = iMapNo;
		
		switch(iMapNo)
		{
			case 0:  is 	= getClass().getResourceAsStream("/level/island.xav");	  break;
			case 1:  is 	= getClass().getResourceAsStream("/level/bungaloo.xav");  break;
			case 2:  is 	= getClass().getResourceAsStream("/level/reception.xav"); break;
			case 3:  is 	= getClass().getResourceAsStream("/level/resto.xav");	  break;
			case 4:  is 	= getClass().getResourceAsStream("/level/boite.xav");	  break;
			case 5:  is 	= getClass().getResourceAsStream("/level/detente.xav");	  break;
			case 6:  is 	= getClass().getResourceAsStream("/level/souvenirs.xav"); break;
		}

		try{
			// The header is four bytes, with the width in b[1] and the height in b[3]. Then comes
			// one byte per cell, row by row; each is read unsigned, lowered by one and floored at
			// 0, so stored values 0 and 1 both become tile 0.
			is.read(b, 0,  4); 
			iMapTileWi	= b[1];
			iMapTileHe	= b[3];


	    	for(int j=0; j<iMapTileHe; j++)
			{
				is.read(b, 0, iMapTileWi);
				int bi=0;
				for(int i=0;i<iMapTileWi;i++) {
					map[i][j] = (short) (b2toS (b[bi++],(byte) 0)-1);
					if(map[i][j] < 0)
						map[i][j] =0 ;
				}
			}

			is.read(b, 0, 2);
			// The record count is two bytes, high byte first. Each record is three unsigned bytes,
			// and the third is lowered by 17.
			short h= b2toS (b[1], b[0]);
			iNofLayer1	= 0;
			if(h*3 > sLayer1.length)
				sLayer1 = new short[h*3];
			for(int i=0; i<h; i++)
			{
				is.read(b, 0, 3);
				sLayer1[iNofLayer1++]= b2toS (b[0],(byte) 0);
				sLayer1[iNofLayer1++]= b2toS (b[1],(byte) 0);
				sLayer1[iNofLayer1++]= (short)(b2toS (b[2],(byte) 0) -17);
			}
			is.close();
		}
		catch(IOException e){ }

		// iNofLayer1 counted shorts, so dividing by 3 turns it into the number of records.
		iNofLayer1/=3;
	}


// CHARGE UN TILESET
	void loadTileSet(int iTileMap)
	{
		// The old set's image is dropped unless it is marked persistent, and a set still cached is
		// reused without reading. After loading, iTilesTileWi and iTilesTileHe hold the sheet size
		// in tiles, which drawTile uses to locate an id.
		if(iTileSetLoaded == iTileMap)
			return;
		
		if(iTileSetLoaded != -1)
		if(bTileSetPersistant[iTileSetLoaded] == false)
			ITiles[iTileSetLoaded] = null;
		
		iTileSetLoaded = iTileMap;
		if(ITiles[iTileSetLoaded] != null)
			return;
		
		try { ITiles[iTileSetLoaded] = Image.createImage("/gfx/tile" + iTileSetLoaded + ".png"); }
		catch (Exception e)	{ }
		iTilesTileWi = (ITiles[iTileSetLoaded].getWidth()) / iTileSize ;
		iTilesTileHe = (ITiles[iTileSetLoaded].getHeight()) / iTileSize;
	}


}

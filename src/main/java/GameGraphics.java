/*
 * Holds static image handles and draws numbers, arrows and wrapped text with them. Images load in
 * three groups: the common set while the engine loads, and the menu and game sets through their
 * own loaders. Each group sits in one try, so a missing file leaves that image and the rest of its
 * group null and posts a type-7 message. unloadImages drops the menu and game sets plus the bounce
 * and spare images, but keeps the common set. Number and arrow drawing use sprite strips: each
 * call clips to one cell, shifts the strip so the wanted frame lands in it, and then resets the
 * clip to 320x240, the screen size these routines assume.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameGraphics {
	static Image yesNoImage;	// YesNo image

	static Image speedometerImage;	// speedometer image
	static Image helpBoxImage;	// help box image

	static Image subMenuImage;
	static Image subMenuButton;
	static Image selectorImage;
	static Image title02Image;
	static Image newRecordImage;
	static Image carSelectButton;
	static Image helpButton;
	static Image menuButton;
	static Image bar02Image;
	static Image titleImage;
	static Image bar01Image;
	static Image bg01Image;

	static Image instructionImage;
	static Image aboutImage;
	static Image logoImage;
	static Image okButton,backButton;

	/**
	 * Indexed by drawNumber's type: the width of one digit cell in the strip and the step between
	 * drawn digits. Type 0 cells are 15 wide but placed 13 apart, so neighbouring digits overlap
	 * by 2 pixels.
	 */
	static int[] digitWidths    = {15, 8, 28, 28};
	static int[] digitAdvances  = {13, 9, 28, 28};

	static Image numGreen1, numGreen2, numRed, numYellow, arrowImage, kmImage, optionsButton, volumeImage;
	static Image loadingImage;
	static Image bounceImage;
	static Image spareImage;
	static Image bgImage; // background image

	/**
	 * The common images (digits, arrow, km, options, volume, loading, bg) are kept.
	 */
	static void unloadImages() {
		spareImage = null;
		bounceImage = null;
		yesNoImage = null;
		speedometerImage = null;
		helpBoxImage = null;
		subMenuImage = null;
		subMenuButton = null;
		selectorImage = null;
		title02Image = null;
		newRecordImage = null;
		carSelectButton = null;
		helpButton = null;
		menuButton = null;
		bar02Image = null;
		titleImage = null;
		bar01Image = null;
		bg01Image = null;
		instructionImage = null;
		aboutImage = null;
		logoImage = null;
		okButton = null;
		backButton = null;
		System.gc();
	}

	static void loadCommonImages() {
		try {
			numGreen1	= Image.createImage("/nos_green01.png");
			numGreen2	= Image.createImage("/nos_green02.png");
			numRed		= Image.createImage("/nos_red.png");
			numYellow	= Image.createImage("/nos_yellow.png");
			arrowImage	= Image.createImage("/arrow.png");
			kmImage		= Image.createImage("/km.png");
			optionsButton = Image.createImage("/OptionsButton.png");
			volumeImage = Image.createImage("/volume.png");
			loadingImage = Image.createImage("/loading.png");
			
			bgImage = Image.createImage("/bg.png");
		} catch(Exception e){
			GameEngine.setMessage(7, "cannot load image");
		}
	}
	
	static void loadMenuImages() {
		try {
			carSelectButton = Image.createImage("/CarselectButton.png");
			helpButton = Image.createImage("/HelpButton.png");
			menuButton = Image.createImage("/MenuButton.png");
			bar02Image = Image.createImage("/bar02.png");
			titleImage = Image.createImage("/title.png");
			bar01Image = Image.createImage("/bar01.png");
			bg01Image = Image.createImage("/bg01.png");
			
			instructionImage = Image.createImage("/instruction.png");
			aboutImage = Image.createImage("/about.png");
			logoImage = Image.createImage("/logo_mbounce01.png");
			okButton = Image.createImage("/ok.png");
			backButton = Image.createImage("/back.png");
		} catch(Exception e){
			GameEngine.setMessage(7, "cannot load menu image");
		}
	}
	
	static void loadGameImages() {
		try {
			yesNoImage = Image.createImage("/YesNo.png");
			
			speedometerImage	= Image.createImage("/speedometer02.png");
			helpBoxImage		= Image.createImage("/box_hel01.png");

			subMenuImage		= Image.createImage("/submenu02.png");
			subMenuButton		= Image.createImage("/SubmenuButton.png");
			selectorImage 		= Image.createImage("/selector.png");
			title02Image 		= Image.createImage("/title02.png");
			newRecordImage 		= Image.createImage("/NewRecord.png");

		} catch(Exception e){
			GameEngine.setMessage(7, "cannot load game image");
		}
		

	}

    public static void drawNumber(Graphics g, int number, int nrDigits, int x, int y, int type) {
        int[] pt = new int[2];
        int divisor, digit, offset, xp, i, dw, da;
        Image img;

        offset	= 0;
        img		= null;

        // Types 0 to 2 pick their own strip, and every other type uses the yellow one.
        switch(type) {
            case 0: img = numGreen1; break;
            case 1: img = numGreen2; break;
            case 2: img = numRed; break;
        	default:	img = numYellow; break;
        }

        divisor = 1;
        // divisor becomes 10^nrDigits, e.g. 1000 for 3 digits.
        for(i = 0; i < nrDigits; i++) divisor *= 10;

        // Values that do not fit are clamped to all nines, e.g. 1234 with 3 digits draws 999.
        if(number >= divisor) number = divisor-1;

        for(i = 0; i < nrDigits; i++) {

        	// Digits are taken most significant first: for 472 with 3 digits, divisor 100 gives 4,
        	// then 10 gives 7, then 1 gives 2.
        	divisor /= 10;
            digit = (number/divisor)%10;

            xp = x + i*digitAdvances[type];

            // The strip holds the digits 0 to 9 side by side, so drawing it at xp - digit*width
            // puts that digit's cell at xp. For type 0 and digit 7 the strip starts 105 pixels
            // left and pixels 105 to 119 show through.
            pt[0] = xp - (offset+digit)*digitWidths[type];
            pt[1] = y;

            // The clip spans the full 240-pixel height from y 0, so only the horizontal cell limit
            // matters.
            g.setClip(xp, 0, digitWidths[type], 240);
            g.drawImage(img, pt[0], pt[1], Graphics.LEFT|Graphics.TOP);
        }
        g.setClip(0, 0, 320, 240);
    }

	public static void drawArrow(Graphics g, int x, int y, int type) {
		// The arrow image holds two 9-pixel frames; type 0 shows the left frame, and any other
		// type shifts the image 9 left to show the right one.
		g.setClip(x, y, 9, 15);

		if(type == 0)
			g.drawImage(arrowImage, x, y, Graphics.LEFT|Graphics.TOP);
		else
			g.drawImage(arrowImage, x - 9, y, Graphics.LEFT|Graphics.TOP);

		g.setClip(0, 0, 320, 240);
	}

    /**
     * Returns the height of every line laid out, including lines outside the clip window, so
     * callers can measure text as well as draw it.
     */
    public static int drawWrappedText(Graphics g, String text, int x, int y, int clipY, int width, int clipHeight) {
        Font font = g.getFont();

		int charSize, start = 0, lineCount = 0;
		int next, i;
		int lineHeight = font.getHeight();

		char[] charArray = new char[text.length()];
		text.getChars(0, text.length(), charArray, 0);

		while(start < text.length()) {

			next = text.length();

			// Skip over leading whitespace
			while(start < charArray.length && charArray[start] <= ' ') start++;
			if(start == charArray.length) break;

			// Determine largest chunk that will fit in given width
			charSize = 0;
			// Grows the chunk one character at a time until it reaches the width. next becomes the
			// last index that still fits, and it stays at text.length() if the rest of the text
			// fits.
			for(i = start+1; i < charArray.length; i++) {
				charSize = font.charsWidth(charArray, start, i-start);
				if(charSize >= width) {
					next = i-1;
					break;
				}
			}

			// A break inside a word moves back to the last space; a word with no space before it
			// is split at the width.
			if((next < text.length()) && (charArray[next] != ' ')) {
				i = next;
				while((i > start) && (text.charAt(i) != ' '))
					i--;
				// With no space after start, the word is split at the width limit.
				if(i > start) next = i;
			}
			
			// Check if a newline appears before the determined next
			for(i = start; i < next; i++)
				if(charArray[i] == '\n') {
					next = i;
					break;
				}

			// Display the text on the current line
			if((y + (lineHeight*lineCount) >= clipY) && (y + (lineHeight+1)*lineCount <= clipY+clipHeight))
				g.drawString(text.substring(start, next), x, y+lineHeight*lineCount, Graphics.TOP|Graphics.LEFT);
			lineCount++;
			start = next;
		}

		return lineHeight*lineCount;
	}

	public static void drawSoundMuted(Graphics g) {
		Font f = g.getFont();
		String message = "SOUND MUTED\nThe incoming event causes sound muted. Please reset the volume in menu.";
		// Estimates the extra lines as the message's full width divided by 310. A width of 700
		// gives w=2, so the box is 10 plus four font heights tall and is centred within 240.
		int w = f.stringWidth(message) / 310;
		int h = 10 + f.getHeight()*(2+w);
		int xh[] = {0, (240 - h) / 2};
    		
		g.setColor(0x000000);
		g.fillRect(xh[0], xh[1], 320, h);
		xh[1] += 5;
        
		g.setColor(0xFFFFFF);
		// Passing the box top and height as the clip window keeps wrapped lines from being drawn
		// below the box.
		drawWrappedText(g, message, xh[0]+5, xh[1], xh[1], 310, h);
	}

    	
}

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class CP_RL_AC_Canvas extends Canvas
{
	Image offscreen; // screen image
	Image funcimage; // critic or actor image
	Graphics gthis;  // graphics of this Canvas
	Graphics g0;     // graphics of offscreen
	Graphics gfunc;  // graphics of funcimage
	int mywidth, myheight; // size of Canvas
	int yaxispos, xaxispos; // pixel position of two axes
	double valmax, valmin; // max and min of drawing value
	double xmin, xmax, ymin, ymax, zmin, zmax, wmin, wmax; // ranges of _th, _om, _x, _v
	int Nx, Ny; // number of grid cells to draw for critic function
	int dxpix, dypix; // pixel size for drawing critic function
	
	boolean isFirst;        // initialize offscreen image
	CP_RL rl;
	Picture trajectpic;     // trajectory Picture (updating)
	Image trajectimage;     // trajectory Image (updating)
	Picture headpic;        // trajectory head Picture (updating)
	Image headimage;        // trajectory head Image (updating)
	int headsize, headsize2; // size of trajectory head and half of it
	Color trajectColor, headColor;
	boolean drawTraject;
	boolean shouldNext;     // true: at mouse down
	double nextx, nexty;    // the position a critic trajectory should resume (by clicking)
	
	public CP_RL_AC_Canvas(int x, int y)
	{
		isFirst = true; // setting initial values of offscreen image, just once
		mywidth = x;
		myheight = y;
		xaxispos = 20; // pixel of null axis
		yaxispos = 20; // pixel of null axis
		valmax = +1.0; // max of drawing value
		valmin = -1.0; // min of drawing value
		Nx = 12; // number of grid interval of _th and _x axes
		Ny = 12; // number of grid interval of _om and _v axes
		dxpix = (mywidth - yaxispos) / Nx; //size of grid along x axis
		dypix = (myheight - xaxispos) / Ny; //size of grid along y axis
		setBackground(Color.white);
		trajectColor = new Color(0x000000);
		headColor = new Color(0xCC00FF);
		headsize = 10;
		headsize2 = headsize / 2;
		drawTraject = true;
		this.addMouseListener(new CP_RL_AC_Canvas_MouseListener(this));
		shouldNext = false;
	}
	
    public void paint(Graphics g)
    {
    	// Images need a live peer, so createImage cannot run in the constructor; every draw method
    	// checks isFirst and does nothing to gfunc or the pictures until the first paint has run.
    	if(isFirst){
		    offscreen = createImage(mywidth, myheight);
		    g0 = offscreen.getGraphics();
		    g0.setColor(Color.white);
		    g0.fillRect(0, 0, mywidth, myheight);
		    // prepare Image of pure critic or actor
			funcimage = createImage(mywidth, myheight);
			gfunc = funcimage.getGraphics();
			gfunc.setColor(Color.white);
			gfunc.fillRect(0, 0, mywidth, myheight);
			gfunc.setColor(Color.black);
   	     	gfunc.drawLine(yaxispos-1, 0, yaxispos-1, myheight-1); // vertical
			gfunc.drawLine(0, myheight-xaxispos, mywidth-1, myheight-xaxispos); // horizontal
			gfunc.drawString("th", yaxispos + (mywidth - yaxispos) / 2, myheight - 1 - 5);
			gfunc.drawString("om", 1, (myheight - xaxispos) / 2);
			gthis = getGraphics();
			trajectpic = new Picture(mywidth, myheight);
			trajectpic.getSource().setAnimated(true);
			// start fully transparent
			trajectpic.setAlpha(0);
			trajectpic.setColor(Color.black);
		    trajectpic.drawRect(0, 0, mywidth, myheight);
			trajectimage = createImage(trajectpic.getSource());
			headpic = new Picture(mywidth, myheight);
			headpic.getSource().setAnimated(true);
			headpic.setAlpha(0);
			headpic.setColor(Color.black);
			headpic.drawRect(0, 0, mywidth, myheight);
			headimage = createImage(headpic.getSource());
		    isFirst = false;
	    }
		g.drawImage(offscreen, 0, 0, this);
    }
	
	// avoid to "clear" before paint():
    public void update(Graphics g)
    {
    	paint(g);
    }
    
	// val -> 0xRRGGBB
	//        (-Inf,min) -> 0x0000ff  blue
	//        (min,mid) -> 0x00yyxx blue -> green
	//        (mid,max) -> 0xxxyy00 green -> red
	//        (max,+Inf) -> 0xff0000  red
	public int val2col(double val, double min, double max)
	{
		int R, G, B;
		double mid = (max + min) / 2.0;
		double sxth = min + 2.0 * (max - min) / 3.0;
		// rxth is computed but not used in any of the colour channels.
		double rxth = min + 5.0 * (max - min) / 6.0;
        // Blue
		if(val < mid) B = (int)(255 * (min - val) / (mid - min)) + 255; else B = 0;
		if(B < 0) B = 0;
		if(B > 255) B = 255;
        // Green
		if(val < mid) G = (int)(255 * (val - min) / (mid - min));
		else if(val < sxth) G = 255;
		else G = (int)(255 * (sxth - val) / (max - sxth)) + 255;
		if(G < 0) G = 0;
		if(G > 255) G = 255;
		// Red
		if(val < mid) R = 0;
		else if(val < sxth) R = (int)(255 * (val - mid) / (sxth - mid));
		else R = 255;
		if(R < 0) R = 0;
		if(R > 255) R = 255;
		// B,G,R -> color
		return((R << 16) + (G << 8) + B);
	}
	
	int xpos(int ix) { return(yaxispos + ix * dxpix); }
	/**
	 * Cell row iy is drawn above the horizontal axis, counting upward; iy 0 sits right on it.
	 */
	int ypos(int iy) { return((myheight - xaxispos) - (iy + 1) * dypix); }
	/**
	 * Grid index to value spans the full range over Nx-1 steps, so ix 0 gives xmin and ix Nx-1
	 * gives xmax; Nx must be above 1.
	 */
	double xval(int ix) { return(ix * (xmax - xmin) / (Nx - 1) + xmin); }
	double yval(int iy) { return(iy * (ymax - ymin) / (Ny - 1) + ymin); }
	double zval(int ix) { return(ix * (zmax - zmin) / (Nx - 1) + zmin); }
	double wval(int iy) { return(iy * (wmax - wmin) / (Ny - 1) + wmin); }
	int x2pix(double x) { return((int)((mywidth - 1 - yaxispos) * (x - xmin) / (xmax - xmin)) + yaxispos); }
	/**
	 * Maps ymin to the bottom pixel row above the axis and ymax to row 0, so larger values go up
	 * the screen.
	 */
	int y2pix(double y) { return((int)((myheight - 1 - xaxispos) * (ymin - y) / (ymax - ymin)) + (myheight - xaxispos - 1)); }
	double pix2x(int pi) { return((xmax - xmin) * (pi - yaxispos) / (mywidth - 1 - yaxispos) + xmin); }
	/**
	 * Inverse of y2pix: pixel 0 gives ymax and pixel myheight-1-xaxispos gives ymin.
	 */
	double pix2y(int pi) { return((ymax - ymin) * pi / ( - myheight + 1 + xaxispos) + ymax); }
	
	/**
	 * All value/pixel conversions read the ranges copied here, so this must be called before any
	 * drawing or mouse mapping.
	 */
	void setRL(CP_RL rlnew)
	{
		rl = rlnew;
		xmin = rl.thetamin;
		xmax = rl.thetamax;
		ymin = rl.omegamin;
		ymax = rl.omegamax;
		zmin = rl.xmin;
		zmax = rl.xmax;
		wmin = rl.vmin;
		wmax = rl.vmax;
	}
	
	void drawCritic()
	{
		if(!isFirst){
			// The critic is shown as a slice: only inputs 0 and 1 vary, the other two are held at
			// zero.
			rl.V_crit.setX(2, 0.0); // _x fixed at 0.0
			rl.V_crit.setX(3, 0.0); // _v fixed at 0.0
			for(int ix=0; ix<Nx; ix++){
				rl.V_crit.setX(0, xval(ix)); // _th scan
				for(int iy=0; iy<Ny; iy++){
					rl.V_crit.setX(1, yval(iy)); // _om scan
					gfunc.setColor(new Color(val2col(rl.V_crit.getVal(), valmin, valmax)));
				    gfunc.fillRect(xpos(ix), ypos(iy), dxpix, dypix);
				}
			}
		}
	    // funcimage is copied even before the first paint, which needs g0 to exist; callers rely
	    // on paint having run.
	    g0.drawImage(funcimage, 0, 0, this);
	    repaint();
	}
	
	void drawCritic2()
	{
		if(!isFirst){
			rl.V_crit.setX(0, 0.0); // _th fixed at 0.0
			rl.V_crit.setX(1, 0.0); // _om fixed at 0.0
			for(int ix=0; ix<Nx; ix++){
				rl.V_crit.setX(2, zval(ix)); // _x scan
				for(int iy=0; iy<Ny; iy++){
					rl.V_crit.setX(3, wval(iy)); // _v scan
					gfunc.setColor(new Color(val2col(rl.V_crit.getVal(), valmin, valmax)));
				    gfunc.fillRect(xpos(ix), ypos(iy), dxpix, dypix);
				}
			}
		}
	    g0.drawImage(funcimage, 0, 0, this);
	    repaint();
	}

	void drawActor()
	{
		if(!isFirst){
			rl.mu_act[0].setX(2, 0.0); // _x fixed at 0.0
			rl.mu_act[0].setX(3, 0.0); // _v fixed at 0.0
			for(int ix=0; ix<Nx; ix++){
				rl.mu_act[0].setX(0, xval(ix)); // _th scan
				for(int iy=0; iy<Ny; iy++){
					rl.mu_act[0].setX(1, yval(iy)); // _om scan
					// The actor output goes through rl.sigmoid before colouring, and is coloured
					// over the fixed range -1 to +1 instead of valmin..valmax.
					gfunc.setColor(new Color(val2col(rl.sigmoid(rl.mu_act[0].getVal()), -1.0, +1.0)));
				    gfunc.fillRect(xpos(ix), ypos(iy), dxpix, dypix);
				}
			}
		}
	    g0.drawImage(funcimage, 0, 0, this);
	    repaint();
	}

	void drawActor2()
	{
		if(!isFirst){
			rl.mu_act[0].setX(0, 0.0); // _th fixed at 0.0
			rl.mu_act[0].setX(1, 0.0); // _om fixed at 0.0
			for(int ix=0; ix<Nx; ix++){
				rl.mu_act[0].setX(2, zval(ix)); // _x scan
				for(int iy=0; iy<Ny; iy++){
					rl.mu_act[0].setX(3, wval(iy)); // _v scan
					gfunc.setColor(new Color(val2col(rl.sigmoid(rl.mu_act[0].getVal()), -1.0, +1.0)));
				    gfunc.fillRect(xpos(ix), ypos(iy), dxpix, dypix);
				}
			}
		}
	    g0.drawImage(funcimage, 0, 0, this);
	    repaint();
	}

    
	void drawLine(double thi, double omi, double thf, double omf)
	{
		double mid = (xmin + xmax) / 2.0;
		double gmid1 = xmin + (xmax - xmin) / 4.0;
		double gmid2 = xmin + 3.0 * (xmax - xmin) / 4.0;
		
		// A segment wholly below the lowest value is not drawn.
		if(omi < ymin && omf < ymin) return;
		// self-seaming _th(value of Picture) and _x(value of CP_RL)
		if(thi < gmid1 && thf > gmid2)
		{
			double thi0 = xmin;
			double omi0 = (omf - omi) * (thi0 - thi) / (thf - 2.0 * Math.PI - thi) + omi;
			drawLine(xmax, omi0, thf, omf);
			thf -= 2.0 * Math.PI;
		}
		if(thi > gmid2 && thf < gmid1)
		{
			double thi0 = xmax;
			double omi0 = (omf - omi) * (thi0 - thi) / (thf + 2.0 * Math.PI - thi) + omi;
			drawLine(xmin, omi0, thf, omf);
			thf += 2.0 * Math.PI;
		}
		int thipix = x2pix(thi);
		int thfpix = x2pix(thf);
		int omipix = y2pix(omi);
		int omfpix = y2pix(omf);
		trajectpic.setAlpha(255);
		trajectpic.setColor(trajectColor);
		// three parallel lines for a thicker stroke
		trajectpic.drawLine(thipix, omipix, thfpix, omfpix);
		trajectpic.drawLine(thipix, omipix+1, thfpix, omfpix+1);
		trajectpic.drawLine(thipix+1, omipix, thfpix+1, omfpix);
		// Only the changed rectangle, one pixel wider on each side for the extra strokes, is sent
		// to the image consumers.
		trajectpic.getSource().newPixels(Math.min(thipix,thfpix)-1,Math.min(omipix,omfpix)-1,
				Math.abs(thipix-thfpix)+3,Math.abs(omipix-omfpix)+3);
	}
	
	void drawPoint(double thi, double omi, double thf, double omf)
	{
		int thipix = x2pix(thi);
		int omipix = y2pix(omi);
		int thfpix = x2pix(thf);
		int omfpix = y2pix(omf);
		// erase previous point(old position)
		headpic.setAlpha(0);
		headpic.setColor(Color.black);
		headpic.drawOval(thipix-headsize2, omipix-headsize2, headsize, headsize);
		headpic.getSource().newPixels(thipix-headsize2-1, omipix-headsize2-1, headsize+2, headsize+2);
		// draw current point(new position)
		headpic.setAlpha(255);
		headpic.setColor(headColor);
		headpic.drawOval(thfpix-headsize2, omfpix-headsize2, headsize, headsize);
		headpic.getSource().newPixels(thfpix-headsize2-1, omfpix-headsize2-1, headsize+2, headsize+2);
		if(drawTraject)
		{
			// The redraw rectangle covers both head positions plus half the head size and one
			// pixel of margin.
			int minx = Math.min(thipix,thfpix) - 1 - headsize2;
			int miny = Math.min(omipix,omfpix) - 1 - headsize2;
			int maxx = Math.max(thipix,thfpix) + 1 + headsize2;
			int maxy = Math.max(omipix,omfpix) + 1 + headsize2;
		    double mid = (xmin + xmax) / 2.0;
			double gmid1 = xmin + (xmax - xmin) / 4.0;
			double gmid2 = xmin + 3.0 * (xmax - xmin) / 4.0;
			// wrap-around: redraw the full width
			if(thi < gmid1 && thf > gmid2 || thi > gmid2 && thf < gmid1)
			{
				minx = yaxispos;
				maxx = mywidth;
			}
			if(maxx < yaxispos) return;
			if(miny > (myheight - xaxispos)) return;
			if(maxy > (myheight - xaxispos)) maxy = myheight - xaxispos;
			if(minx < yaxispos) minx = yaxispos;
			// Layers are copied back in order function, trajectory, head, so later ones stay on
			// top; the area is kept above the horizontal axis and right of the vertical one.
			g0.drawImage(funcimage, minx,miny, maxx,maxy, minx,miny, maxx,maxy, this);
			g0.drawImage(trajectimage, minx,miny, maxx,maxy, minx,miny, maxx,maxy, this);
			g0.drawImage(headimage, minx,miny, maxx,maxy, minx,miny, maxx,maxy, this);
			repaint();
		}
	}
	
	// erase everything on Canvas
	public void clearPic()
	{
		if(!isFirst){
			// trajectpic
			trajectpic.setAlpha(0);
			trajectpic.setColor(Color.black);
		    trajectpic.drawRect(0, 0, mywidth, myheight);
			trajectpic.getSource().newPixels(0,0,mywidth,myheight);
			// headpic
			headpic.setAlpha(0);
			headpic.setColor(Color.black);
			headpic.drawRect(0, 0, mywidth, myheight);
			headpic.getSource().newPixels(0,0,mywidth,myheight);
		}
	}
	
	public void switchTrajectDrawing()
	{
		if(drawTraject){
			drawTraject = false;
			// Turning trajectories off repaints only the function image; turning them on lays both
			// layers over what is already in g0.
			g0.drawImage(funcimage, 0, 0, this);
		    repaint();
		} else {
			drawTraject = true;
			g0.drawImage(trajectimage, 0, 0, this);
			g0.drawImage(headimage, 0, 0, this);
			repaint();
		}
	}
	
    public void mouseDown(int x, int y) { // event methods
    	// Clicks on the axes or outside the plot area are ignored; otherwise the click is turned
    	// into a resume point that the trajectory code picks up via shouldNext.
    	if(x<yaxispos || x>mywidth-1 || y<0 || y>myheight-xaxispos-1) return;
    	nextx = pix2x(x);
    	nexty = pix2y(y);
        shouldNext = true;
    }
}

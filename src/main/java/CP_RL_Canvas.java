/*
 * Animates cart-pole trials on an AWT canvas. The first paint builds an offscreen image and starts
 * a worker thread, which loops over trials. Each trial initialises the shared model, steps it
 * until its time reaches TMAX or a failure or a request ends it, and copies only the changed
 * rectangles of the image to the screen. Flags set from other threads (shouldReset, AfterLearning
 * and the side canvases' shouldNext) are polled after each step.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class CP_RL_Canvas extends Canvas implements Runnable {
  CP_RL rl;
  Thread thrd=null;
  /**
   * Pixel positions of the cart centre (x0,y0) and of the bob (x1,y1); the erase methods clear
   * around the last drawn values, so these change only inside the draw step.
   */
  int x0,y0,x1,y1;
  double th0,om0,th1,om1;
  /**
   * Pole length in pixels and pixels per unit of cart position; at width 200, L=(int)(0.7*100)=70
   * and L2=(int)(70/2.4)=29.
   */
  int L,L2;
  Image offscreen;
  Graphics g0;
  Graphics gthis;
  int mywidth, myheight;
  public boolean isFirst=true;
  public boolean shouldStop=false;
  /**
   * count counts model steps; the picture is redrawn only when count is a multiple of COUNTMAX, so
   * every second step with COUNTMAX=2.
   */
  int count;
  int COUNTMAX;
  Color bgColor,stringColor0,pointColor0;
  int pointsize,psmin,psmax;
  double TMAX=20.0;
  int trial=0;
  int DrawTrial=1;
  int cw=20;
  int ch=10;
  int tiresize=10;
  CP_RL_AC_Canvas crit_canv,act_canv;
  boolean shouldReset;
  public boolean AfterLearning;

  public CP_RL_Canvas(int width, int height, int bgcolor,int stringcolor0, int pointcolor0, 
		      int pointsize,double cpmass, double cpcart, double cpl, 
		      double cpmup, double cpmuc, CP_RL_AC_Canvas crit_canv, CP_RL_AC_Canvas act_canv) {
    mywidth=width;
    myheight=height;
    bgColor=new Color(bgcolor);
    stringColor0=new Color(stringcolor0);
    pointColor0=new Color(pointcolor0);
    this.pointsize=pointsize;
    psmax=2*this.pointsize;
    psmin=this.pointsize/2;
    rl=new CP_RL(cpmass, cpcart, cpl, 
		 cpmup, cpmuc,
		 10,10,3,3,10,10,10,10,0.02,0.04);
    x0=mywidth/2;
    y0=myheight/2;
    L=(int)(0.7*mywidth/2.0);
    L2=(int)(0.7*(mywidth/2)/2.4);
    COUNTMAX=2;
    setBackground(bgColor);
    this.crit_canv=crit_canv;
    this.crit_canv.setRL(rl);
    this.act_canv=act_canv;
    this.act_canv.setRL(rl);
    shouldReset=false;
    AfterLearning=false;
  }
  public void startCalc(){
    if(thrd==null) {
      shouldStop=false;
      thrd=new Thread(this);
      thrd.start();
    }
  }
  public void paint(Graphics g){
    // The offscreen image is created on first paint, when the component is showing, and this same
    // pass launches the worker thread.
    if(isFirst) {
      offscreen=createImage(mywidth, myheight);
      g0=offscreen.getGraphics();
      g0.setColor(bgColor);
      g0.fillRect(0,0,mywidth,myheight);
      clearField();
      gthis=getGraphics();
      startCalc();
      isFirst=false;
    }
    g.drawImage(offscreen,0,0,this);
  }
  public void update(Graphics g) {
    paint(g);
  }
  public void run() {
    int extra=0;
    while(!shouldStop) {
      double realt=0; // time spent near the upright position
      int thmax=0; // net number of swings across the bottom
      // A trial requested from a side canvas was already initialised by nexttrial with the chosen
      // state, so its flag is only cleared and no fresh start is drawn.
      if(crit_canv.shouldNext){
	crit_canv.shouldNext=false;
      } else if(act_canv.shouldNext){
	act_canv.shouldNext=false;
      } else {
	rl.initialize();
      }
      double thlast=rl.getx(0);
      drawTrial();
      gthis.drawImage(offscreen,mywidth-70,myheight-20,mywidth-1,myheight-1,
		      mywidth-70,myheight-20,mywidth-1,myheight-1,this);
      // Polls every 20 ms until neither side canvas reports isFirst, then clears and draws on
      // them.
      while(crit_canv.isFirst || act_canv.isFirst){
	try {
	  thrd.sleep(20);
	} catch (InterruptedException e) {
	}
      }
      crit_canv.clearPic();
      act_canv.clearPic();
      crit_canv.drawCritic();
      act_canv.drawActor();
      try {
	thrd.sleep(20);
      } catch (InterruptedException e) {
      }
      count=0;
      th0=th1=rl.getx(0);
      om0=om1=rl.getx(1);
      while(rl.gett()<TMAX) {
 	if(trial%DrawTrial==0 && (count)%COUNTMAX==0) {
	  clearCart();
	  clearFieldPartial();
	  int xs0,xs1,ys1;
	  // Old bob and cart positions are kept so the copied rectangles cover both the erased and the
	  // new picture.
	  xs1=x1;
	  ys1=y1;
	  xs0=x0;
	  // Angle 0 points straight up because y1 subtracts L*cos; the cart centre moves L2 pixels per
	  // unit of x2.
	  x0=mywidth/2+(int)(L2*rl.getx(2));
	  x1=x0+(int)(L*Math.sin(rl.getx(0)));
	  y1=y0-(int)(L*Math.cos(rl.getx(0)));
	  drawCart();
	  drawPendulum();
	  int l,r,u,d;
	  // Bounding box of the old and new pole, widened by half the largest bob plus one pixel.
	  l=Math.min(Math.min(x0,xs0),Math.min(x1,xs1))-psmax/2-1;
	  r=Math.max(Math.max(x0,xs0),Math.max(x1,xs1))+psmax/2+1;
	  u=Math.min(y0,Math.min(y1,ys1))-psmax/2-1;
	  d=Math.max(y0,Math.max(y1,ys1))+psmax/2+1;
	  gthis.drawImage(offscreen,l,u,r,d,
			  l,u,r,d,this);
	  l=Math.min(x0,xs0)-cw-1;
	  r=Math.max(x0,xs0)+cw+1;
	  u=y0-ch-1;
	  d=y0+ch+1+tiresize/2;
	  gthis.drawImage(offscreen,l,u,r,d,
			  l,u,r,d,this);
	  drawT();
	  gthis.drawImage(offscreen,mywidth-50,myheight-40,mywidth-1,myheight-29,
			  mywidth-50,myheight-40,mywidth-1,myheight-29,this);
	  th0=th1;
	  om0=om1;
	  th1=rl.getx(0);
	  om1=rl.getx(1);
	  crit_canv.drawLine(th0,om0,th1,om1);
	  act_canv.drawLine(th0,om0,th1,om1);
	  crit_canv.drawPoint(th0,om0,th1,om1);
	  act_canv.drawPoint(th0,om0,th1,om1);
	  try {
	    thrd.sleep(20);
	  } catch (InterruptedException e) {
	  }
	}
	count++;
	if(shouldStop) {
	  break;
	}
	if(shouldReset) {
	  reset();
	  break;
	}
	if(AfterLearning) {
	  finishLearning();
	  break;
	}
	if(crit_canv.shouldNext) {
	  nexttrial();
	  break;
	}
	if(act_canv.shouldNext) {
	  nexttrial();
	  break;
	}
	// Angles stay within ±π, so a jump from above π/2 to below -3π/4 means the pole passed through
	// the bottom one way, and the reverse jump the other way; more than three net passes ends the
	// trial.
	if(thlast>Math.PI/2 && rl.getx(0)<-3.0*Math.PI/4) {
	  thmax++;
	}
	if(thlast<-3.0*Math.PI/4 && rl.getx(0)>Math.PI/2) {
	  thmax--;
	}
	thlast=rl.getx(0);
	if(thmax>3 || thmax<-3) { // throw away condition
	  // On any failure the reward flag is set and the model runs on for (int)(0.5/dt) more steps,
	  // e.g. 25 with dt 0.02, before the trial ends.
	  rl.setreward_flag(1);
	  extra=(int)(0.5/rl.getdt());
	  for(int i=0;i<extra;i++) {
	    rl.iteration();
	  }	  
	  break;
	}
	if(Math.abs(rl.getx(1))>2.0*rl.getomegamax()){
	  rl.setreward_flag(1);
	  extra=(int)(0.5/rl.getdt());
	  for(int i=0;i<extra;i++) {
	    rl.iteration();
	  }
	  break;
	}
	if(Math.abs(rl.getx(2))>rl.getxmax()) {
	  rl.setreward_flag(1);
	  extra=(int)(0.5/rl.getdt());
	  for(int i=0;i<extra;i++) {
	    rl.iteration();
	  }
	  break;
	}
	if(rl.getx(0)>-0.25*Math.PI && rl.getx(0)<0.25*Math.PI) {
	  realt+=rl.getdt();
	}
	rl.iteration();
      }
      // Runs after every inner exit, so reset's -1 becomes 0, finishLearning's 2999 becomes 3000,
      // and nexttrial's decrement leaves the count unchanged.
      trial++;
    }
  }      
  public void stopCalc(){
    shouldStop=true;
    thrd=null;
    rl=null;
  }
  public void clearField(){
    g0.setColor(bgColor);
    g0.fillRect(0,0,mywidth,myheight);
    drawGround();
  }
  public void clearFieldPartial(){
    g0.setColor(bgColor);
    // Erases the box spanned by the last drawn pole plus a square around the bob, then redraws the
    // ground line, which this may have cut.
    g0.fillRect(Math.min(x0,x1)-1,Math.min(y0,y1)-1,Math.abs(x0-x1)+2,
		Math.abs(y0-y1)+2);
    g0.fillRect(x1-psmax/2-1,y1-psmax/2-1,psmax+2,psmax+2);
    drawGround();    
  }
  public void clearCart(){
    g0.setColor(bgColor);
    g0.fillRect(x0-cw-1,y0-ch-1,2*cw+2,2*ch+2+tiresize/2);
  }
  public void drawPendulum() {
    g0.setColor(stringColor0);
    g0.drawLine(x0,y0,x1,y1);
    g0.setColor(pointColor0);
    g0.fillOval(x1-pointsize/2,y1-pointsize/2,
		pointsize,pointsize);
  }
  public void drawCart() {
    g0.setColor(Color.blue);
    g0.fillRect(x0-cw,y0-ch,2*cw+1,2*ch+1);
    g0.setColor(Color.black);
    g0.fillOval(x0-cw/2-tiresize/2,y0+ch-tiresize/2,tiresize,tiresize);
    g0.fillOval(x0+cw/2-tiresize/2,y0+ch-tiresize/2,tiresize,tiresize);
  }
  public void drawT() {
    String s="t="+(int)(rl.gett()*10)/10.0;
    g0.setColor(bgColor);
    g0.fillRect(mywidth-50,myheight-40,50,11);
    g0.setColor(Color.black);
    g0.drawString(s,mywidth-50,myheight-30);
  }
  public void drawTrial() {
    String s="trial="+trial;
    g0.setColor(bgColor);
    g0.fillRect(mywidth-70,myheight-20,70,20);
    g0.setColor(Color.black);
    g0.drawString(s,mywidth-70,myheight-10);
  }
  public void drawGround() {
    // The track spans the cart centre's range for positions ±2.4 plus half a cart; at width 200
    // that runs from 100-69-20=11 to 189, with 30-pixel posts at each end.
    int xstart=mywidth/2-(int)(L2*2.4)-cw;
    int xend=mywidth/2+(int)(L2*2.4)+cw;
    g0.setColor(Color.black);
    g0.drawLine(xstart,y0+ch+tiresize/2,xend,y0+ch+tiresize/2);
    g0.drawLine(xstart,y0+ch+tiresize/2,xstart,y0+ch+tiresize/2-30);
    g0.drawLine(xend,y0+ch+tiresize/2,xend,y0+ch+tiresize/2-30);
  }
  void reset() {
    trial= -1;
    rl.reset();
    g0.setColor(bgColor);
    g0.fillRect(0,0,mywidth,myheight);
    shouldReset=false;
  }
  void finishLearning() {
    trial=2999;
    rl.readCoef();
    g0.setColor(bgColor);
    g0.fillRect(0,0,mywidth,myheight);
    AfterLearning=false;
  }

  void nexttrial() {
    double xx=0.0;
    double yy=0.0;
    // If both side canvases request a trial, the actor canvas's point wins because it is read
    // last; if neither does, the state starts at 0,0.
    if(crit_canv.shouldNext) {
      xx=crit_canv.nextx;
      yy=crit_canv.nexty;
    }
    if(act_canv.shouldNext) {
      xx=act_canv.nextx;
      yy=act_canv.nexty;
    }
    trial--;
    rl.initialize(xx,yy);
    g0.setColor(bgColor);
    g0.fillRect(0,0,mywidth,myheight);
  }
}

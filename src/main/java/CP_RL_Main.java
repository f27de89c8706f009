/*
 * Builds the application window. One animation canvas and two side canvases (commented as critic
 * and actor) share a cart-pole model and sit in a row, with three buttons above and one vertical
 * scrollbar on the right. The listeners hold this panel and read or write its package fields, so
 * the arrays here are shared state for them.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class CP_RL_Main extends Panel {
  Button rstb,trjb,learnb;
  Scrollbar[] bar;
  Panel pnl1,pnl2,pnlall;
  CP_RL_Canvas canv;
  CP_RL_AC_Canvas crit_canv, act_canv;
  boolean enabled;

  double [] x;
  double [] barvalmin;
  double [] barvalmax;
  int [] barsize;
  int [] barmin;
  int [] barmax;
  boolean valueChanged;
  double m,m_c,l,mu_p,mu_c;
  int psmax,psmin;

  public static void main(String [] argv){
    Component app=new CP_RL_Main();
    app.setPreferredSize(new Dimension(650,250));
    JFrame frm=new JFrame("Cart-Pole Balancing");
    frm.getContentPane().add(app);
    // Closing the window ends the process, and with it the animation thread.
    frm.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
	System.exit(0);
      }
    }
			  );
    frm.pack();
    frm.setVisible(true);
  }
    public CP_RL_Main(){
    int canv_w,canv_h;
    canv_w=200;
    canv_h=200;
    int bgcolor,stringcolor,pointcolor;
    bgcolor=0xAAAAAA;
    stringcolor=0xFF0000;
    pointcolor=0xFF0000;
    int pointsize=10;
    psmax=2*pointsize;
    psmin=pointsize/2;
    // Pole mass, cart mass, pole length and the pole and cart friction coefficients, passed on to
    // the model.
    m=0.1;
    m_c=1.0;
    l=0.5;
    mu_p=2.0e-6;
    mu_c=5.0e-4;
    crit_canv=new CP_RL_AC_Canvas(canv_w,canv_h); // critic
    act_canv=new CP_RL_AC_Canvas(canv_w,canv_h); //actor
    canv=new CP_RL_Canvas(canv_w,canv_h,bgcolor,stringcolor,pointcolor,pointsize,
			  m,m_c,l,mu_p,mu_c,crit_canv,act_canv);
    rstb=new Button("Reset");
    trjb=new Button("Trajectory ON/OFF");
    learnb=new Button("After Learning");
    rstb.addActionListener(new CP_RL_ButtonListener(this,0));
    trjb.addActionListener(new CP_RL_ButtonListener(this,1));
    learnb.addActionListener(new CP_RL_ButtonListener(this,2));

    // Scrollbar
    int barnum;
    barnum=1;
    x=new double[barnum];
    barvalmin=new double[barnum];
    barvalmax=new double[barnum];
    barsize = new int[barnum];
    barmin=new int[barnum];
    barmax=new int[barnum];
    barvalmin[0]=0.05;
    barvalmax[0]=0.2;
    x[0]=0.1;
    for(int i=0;i<barnum;i++) {
      barsize[i]=100;
      barmin[i]=0;
      barmax[i]=1000;
    }
    bar=new Scrollbar[barnum];
    int value=0;
    for(int i=0;i<barnum;i++) {
      // Maps x to a thumb position with barvalmax at the top: 1000*(-0.1+0.05)/0.15 = -333.3,
      // truncated to -333, plus 1000 gives 667.
      value=(int)((barmax[i]-barmin[i])*(-x[i]+barvalmin[i])/
		  (barvalmax[i]-barvalmin[i]))+barmax[i];
      // Maximum is barmax+barsize because AWT caps the value at maximum minus visible amount,
      // which leaves a usable range of 0..1000.
      bar[i]=new Scrollbar(Scrollbar.VERTICAL,value,
			   barsize[i],barmin[i],barmax[i]+barsize[i]);
      bar[i].addAdjustmentListener(new CP_RL_ParameterBarListener
				   (this,i));
    }

    // Panel
    pnl1=new Panel();
    pnl2=new Panel();
    pnlall=new Panel();

    pnl1.setLayout(new GridLayout(1,0));
    pnl1.add(canv);
    pnl1.add(crit_canv);
    pnl1.add(act_canv);
    pnl2.setLayout(new GridLayout(1,0));
    pnl2.add(learnb);
    pnl2.add(rstb);
    pnl2.add(trjb);
    pnlall.setLayout(new BorderLayout());
    pnlall.add("East",bar[0]);
    pnlall.add("Center",pnl1);
    setLayout(new BorderLayout());
    add("Center",pnlall);
    add("North",pnl2);
    valueChanged=false;
  }

  public void start(){
  }
  public void paint(Graphics g){
  }
  public void update(Graphics g){
    paint(g);
  }
  /**
   * Stops the worker and marks the canvas so that its next paint rebuilds the buffer and starts a
   * new thread.
   */
  public void stop(){
    canv.stopCalc();
    canv.isFirst=true;
  }
}

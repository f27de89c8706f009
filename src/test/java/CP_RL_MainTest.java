/*
 * Opens the real window once for the whole class through CP_RL_Main.main, finds the CP_RL_Main
 * component inside the open frames, and waits until the learning thread exists and both maps have
 * drawn. Tests then drive buttons, the scrollbar and mouse presses by sending events directly, and
 * use await to poll for changes made on other threads. All tests share that one window, so each
 * sets the state it relies on, as resetRestoresMassAndStartsAgain does by scrolling first.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** The window as CP_RL_Main.main builds it, under a display (xvfb-run). */
public class CP_RL_MainTest {
  static CP_RL_Main app;

  static CP_RL_Main find(Component c) {
    if(c instanceof CP_RL_Main) {
      return (CP_RL_Main)c;
    }
    if(c instanceof Container) {
      for(Component child: ((Container)c).getComponents()) {
	CP_RL_Main found=find(child);
	if(found!=null) {
	  return found;
	}
      }
    }
    return null;
  }

  static void await(BooleanSupplier cond) throws InterruptedException {
    // Up to 500 polls 20 ms apart, about 10 seconds; the final assert turns a timeout into a
    // failure.
    for(int i=0;i<500 && !cond.getAsBoolean();i++) {
      Thread.sleep(20);
    }
    assertTrue(cond.getAsBoolean());
  }

  static void press(Button b) {
    b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getLabel()));
  }

  @BeforeClass public static void open() throws Exception {
    CP_RL_Main.main(new String[0]);
    for(Frame f: Frame.getFrames()) {
      // The first CP_RL_Main found is kept; later frames cannot replace it.
      app=(app==null)?find(f):app;
    }
    await(() -> app.canv.thrd!=null && !app.crit_canv.isFirst && !app.act_canv.isFirst);
  }

  static void scroll(int value) {
    // setValue alone does not notify adjustment listeners, so each is called with a matching
    // event.
    app.bar[0].setValue(value);
    AdjustmentEvent e=new AdjustmentEvent(app.bar[0],AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
					  AdjustmentEvent.TRACK,value);
    for(java.awt.event.AdjustmentListener l: app.bar[0].getAdjustmentListeners()) {
      l.adjustmentValueChanged(e);
    }
  }

  @Test public void scrollbarSetsPoleMassAndBobSize() {
    assertEquals(667,app.bar[0].getValue());
    scroll(0);
    assertEquals(0.2,app.canv.rl.cp.m,1e-9);
    assertEquals(app.psmax,app.canv.pointsize);
    scroll(1000);
    assertEquals(0.05,app.canv.rl.cp.m,1e-9);
    assertEquals(app.psmin,app.canv.pointsize);
  }

  @Test public void resetRestoresMassAndStartsAgain() throws Exception {
    // Moving the bar away from 667 first gives the reset something to restore.
    scroll(0);
    app.canv.trial=50;
    app.canv.rl.V_crit.setw(0,5.0);
    press(app.rstb);
    assertEquals(667,app.bar[0].getValue());
    assertEquals(0.1,app.canv.rl.cp.m,1e-9);
    assertEquals(10,app.canv.pointsize,1); // truncation gives 9 at mass 0.1
    await(() -> !app.canv.shouldReset && app.canv.trial>=0);
    assertTrue(app.canv.trial<5);
    // A restarted trial count below 5 and a weight back near zero show the learner was rebuilt.
    assertEquals(0.0,app.canv.rl.V_crit.getw(0),0.5);
  }

  @Test public void trajectoryButtonTogglesBothMaps() {
    press(app.trjb);
    // Drawing starts on, so the first press turns both maps off and the second turns them back on.
    assertFalse(app.crit_canv.drawTraject || app.act_canv.drawTraject);
    press(app.trjb);
    assertTrue(app.crit_canv.drawTraject && app.act_canv.drawTraject);
  }

  @Test public void clickOnMapStartsNextTrialThere() throws Exception {
    CP_RL_AC_Canvas c=app.crit_canv;
    // dispatchEvent reaches the canvas's mouse listener, which passes the pointer position to
    // mouseDown.
    c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_PRESSED,0,0,5,50,1,false));
    assertFalse(c.shouldNext); // on the vertical axis: ignored
    c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_PRESSED,0,0,109,27,1,false));
    assertTrue(c.shouldNext);
    assertEquals(-Math.PI/179,c.nextx,1e-9); // pixel 109 of the 179-pixel plot width
    assertEquals(c.ymax*125/179,c.nexty,1e-9); // 27 pixels below the top
    await(() -> !c.shouldNext);
  }

  @Test public void horizontalAxisSitsAboveTheBottomOfAWideMap() throws Exception {
    CP_RL_AC_Canvas c=new CP_RL_AC_Canvas(240,200);
    Frame f=new Frame();
    f.add(c);
    f.setSize(300,300);
    f.setVisible(true);
    await(() -> !c.isFirst);
    // Opaque black at row 180 puts the axis 20 pixels above the bottom of the 200-pixel map.
    assertEquals(0xff000000,((java.awt.image.BufferedImage)c.funcimage).getRGB(100,180));
    f.dispose();
  }

  @Test public void afterLearningLoadsLearnedWeights() throws Exception {
    press(app.learnb);
    await(() -> !app.canv.AfterLearning && app.canv.trial>=3000);
    java.util.List<String> lines=CP_RLTest.coefLines();
    int same=0; // learning goes on from the loaded weights
    for(int k=0;k<10000;k++) {
      // More than 9000 of the 10000 actor weights within 0.05 of the file shows learning continued
      // from the loaded weights.
      same+=Math.abs(Double.parseDouble(lines.get(902+k))-app.canv.rl.mu_act[0].getw(k))<0.05?1:0;
    }
    assertTrue(same>9000);
  }
}

/*
 * Runs the cart-pole simulation and the learner from their command-line entries and through direct
 * calls, checking printed output, one learning trial and the loading of the bundled coef.dat.
 * Printed lines are caught by stdout, and coefLines reads the same resource that CP_RL loads, so
 * expected weights come straight from the file. windowRL builds a learner whose critic and actor
 * grids match the two headers in that file.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class CP_RLTest {
  /**
   * System.out is restored in finally, so a job that throws does not leave later tests writing
   * into the buffer.
   */
  static String[] stdout(Runnable job) {
    PrintStream old=System.out;
    ByteArrayOutputStream buf=new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf,true));
    try {
      job.run();
    } finally {
      System.setOut(old);
    }
    return buf.toString().trim().split("\n");
  }

  /**
   * Critic grid 10×10×3×3 (900 weights) and actor grid 10×10×10×10 (10000 weights), the sizes of
   * the two blocks in coef.dat.
   */
  static CP_RL windowRL() {
    return new CP_RL(0.1,1.0,0.5,2.0e-6,5.0e-4,10,10,3,3,10,10,10,10,0.02,0.04);
  }

  // A fourth-order step keeps the nearly frictionless swing's energy: after wrapping past pi it
  // turns back at -pi/2 on the other side, where a first-order step overshoots.
  @Test public void cartPoleFreeSwingFromHorizontal() {
    String[] lines=stdout(() -> CartPole.main(new String[]{"0","2"}));
    assertEquals("0.0 1.5707963267948966",lines[0]);
    // turn starts at -pi and keeps the negative angle nearest zero, which is where the swing
    // reverses after wrapping.
    double max=0, turn=-Math.PI, last=0;
    for(String line: lines) {
      String[] f=line.split(" ");
      last=Double.parseDouble(f[0]);
      double th=Double.parseDouble(f[1]);
      if(th<0) {
	turn=Math.max(turn,th);
      }
      max=Math.max(max,th);
    }
    assertEquals(1.99,last,0.011);
    assertTrue(max>3.0);
    assertEquals(-Math.PI/2,turn,0.005);
  }

  @Test public void batchLearningPrintsEachTrialsScore() {
    // The last argument, 20, bounds each printed score, and 5 printed lines are expected.
    String[] args={"10","10","3","3","10","10","10","10","0.02","0.04","5","20"};
    String[] lines=stdout(() -> CP_RL.main(args));
    assertEquals(5,lines.length);
    for(int i=0;i<5;i++) {
      String[] f=lines[i].split(" ");
      assertEquals(String.valueOf(i),f[0]);
      double score=Double.parseDouble(f[1]);
      assertTrue(score>=0 && score<=20);
    }
  }

  @Test public void aTrialTrainsTheCritic() {
    CP_RL rl=windowRL();
    rl.one_trial(20.0);
    // Fresh weights are zero, as readCoefRefusesOtherGrids shows for an unloaded net, so any
    // nonzero weight comes from the trial.
    boolean changed=false;
    for(int k=0;k<rl.nV_crit;k++) {
      changed|=rl.V_crit.getw(k)!=0.0;
    }
    assertTrue(changed);
  }

  static List<String> coefLines() {
    return new BufferedReader(new InputStreamReader(CP_RL.class.getResourceAsStream("coef.dat")))
      .lines().collect(Collectors.toList());
  }

  @Test public void readCoefLoadsBothNetworksInFileOrder() {
    List<String> lines=coefLines();
    assertEquals("#10 10 3 3",lines.get(0));
    assertEquals("#10 10 10 10",lines.get(901));
    // Critic header, 900 critic weights, actor header and 10000 actor weights: 1+900+1+10000 =
    // 10902 lines.
    assertEquals(902+10000,lines.size());
    CP_RL rl=windowRL();
    rl.readCoef();
    for(int k: new int[]{0,1,899}) {
      assertEquals(Double.parseDouble(lines.get(1+k)),rl.V_crit.getw(k),0.0);
    }
    for(int k: new int[]{0,1,9999}) {
      assertEquals(Double.parseDouble(lines.get(902+k)),rl.mu_act[0].getw(k),0.0);
    }
  }

  // CP_RL reads coef.dat through its own class loader, so a loader that finds a copy with a
  // trailing blank line first hands that copy to readCoef.
  @Test public void readCoefSkipsABlankLine() throws Exception {
    java.nio.file.Path dir=java.nio.file.Files.createTempDirectory("coef");
    List<String> lines=coefLines();
    lines.add("");
    java.nio.file.Files.write(dir.resolve("coef.dat"),lines);
    // The temporary directory comes first so its copy wins; the platform parent keeps the
    // application loader from supplying CP_RL with the unmodified resource.
    java.net.URL[] path={dir.toUri().toURL(),CP_RL.class.getProtectionDomain().getCodeSource().getLocation()};
    try(java.net.URLClassLoader loader=new java.net.URLClassLoader(path,ClassLoader.getPlatformClassLoader())) {
      Class<?> c=loader.loadClass("CP_RL");
      // Members are reached by reflection because this CP_RL is a different class from the one the
      // test compiles against, and setAccessible is needed since the two loaders make separate
      // runtime packages.
      java.lang.reflect.Constructor<?> make=c.getDeclaredConstructors()[0];
      java.lang.reflect.Method read=c.getDeclaredMethod("readCoef");
      java.lang.reflect.Field actors=c.getDeclaredField("mu_act");
      java.lang.reflect.Method getw=loader.loadClass("NGnet").getDeclaredMethod("getw",int.class);
      java.lang.reflect.AccessibleObject.setAccessible(new java.lang.reflect.AccessibleObject[]{make,read,actors,getw},true);
      Object rl=make.newInstance(0.1,1.0,0.5,2.0e-6,5.0e-4,10,10,3,3,10,10,10,10,0.02,0.04);
      read.invoke(rl);
      Object actor=((Object[])actors.get(rl))[0];
      // Reading the last actor weight correctly shows the trailing blank line did not disturb the
      // read.
      assertEquals(Double.parseDouble(lines.get(902+9999)),(Double)getw.invoke(actor,9999),0.0);
    }
  }

  static boolean allZero(NGnet net) {
    for(int k=0;k<net.nall;k++) {
      if(net.getw(k)!=0.0) {
	return false;
      }
    }
    return true;
  }

  @Test public void readCoefRefusesOtherGrids() {
    // A critic grid of 5×5 leaves both networks untouched, while the actor grid of 5×5×5×5 below
    // still lets the critic block load.
    CP_RL critic=new CP_RL(0.1,1.0,0.5,2.0e-6,5.0e-4,5,5,3,3,10,10,10,10,0.02,0.04);
    critic.readCoef();
    assertTrue(allZero(critic.V_crit) && allZero(critic.mu_act[0]));
    CP_RL actor=new CP_RL(0.1,1.0,0.5,2.0e-6,5.0e-4,10,10,3,3,5,5,5,5,0.02,0.04);
    actor.readCoef();
    assertFalse(allZero(actor.V_crit));
    assertTrue(allZero(actor.mu_act[0]));
  }

  @Test public void loadedControllerSwingsUpAndHolds() {
    CP_RL rl=windowRL();
    rl.readCoef();
    double score=0;
    for(int i=0;i<4;i++) {
      score+=rl.one_trial(20.0);
    }
    assertTrue("mean score "+score/4,score/4>5.0); // an unlearned controller scores about 1
  }
}

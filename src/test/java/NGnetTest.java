/*
 * Tests the normalized Gaussian network on two-dimensional grids from net(), where dimension 0
 * spans -1 to 1 and dimension 1 spans 0 to 2. The checks cover normalized bases, updates that
 * approach the teacher without overshooting, and flat index decoding; with 10 centres in dimension
 * 0, 17 = 1·10+7 and 29 = 2·10+9.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NGnetTest {
  static NGnet net(int n0, int n1) {
    NGnet net=new NGnet(2);
    net.setParam(0,-1.0,1.0,n0);
    net.setParam(1,0.0,2.0,n1);
    return net;
  }

  @Test public void basesAreNormalizedInEachDimension() {
    NGnet net=net(5,3);
    net.setX(0,0.3);
    net.setX(1,1.7);
    for(int d=0;d<2;d++) {
      double sum=0;
      for(double b: net.base[d]) {
	sum+=b;
      }
      assertEquals(1.0,sum,1e-12);
    }
    double all=0;
    for(int k=0;k<net.nall;k++) {
      all+=net.getBaseVal(k);
    }
    assertEquals(1.0,all,1e-12);
  }

  @Test public void updateMovesOutputTowardTeacher() {
    NGnet net=net(5,3);
    // Zero weights make the output start at 0, so each update must raise it toward 1.
    net.initw(0.0,0.0);
    net.setX(0,-0.2);
    net.setX(1,0.4);
    net.setTeacher(1.0);
    net.updatew();
    double first=net.getVal();
    assertTrue(first>0 && first<1);
    net.updatew();
    assertTrue(net.getVal()>first && net.getVal()<1);
  }

  @Test public void flatIndexDecodesWithLastDimensionMostSignificant() {
    NGnet net=net(10,3);
    assertEquals(7,net.getBindx(0,17));
    assertEquals(1,net.getBindx(1,17));
    assertEquals(9,net.getBindx(0,29));
    assertEquals(2,net.getBindx(1,29));
  }
}

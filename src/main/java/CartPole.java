/**
 * Cart-pole equations of motion for the inherited four-variable integrator: states 0 and 1 are the
 * pole angle and angular velocity, states 2 and 3 the cart position and velocity, and u is the
 * applied force. nextcopy accepts the integrator's output, wraps the angle and advances time, and
 * main prints a fixed-force run.
 */
class CartPole extends Dynamics{ // dynamics
  double m, m_c, l;
  double mu_p, mu_c;
  double g, u;
  CartPole(double mpole, double mcart, double lpole, 
	   double mu_p, double mu_c,
	   double dt) {
    super(4,dt);
    this.m=mpole;
    this.m_c=mcart;
    this.l=lpole;
    this.mu_p=mu_p;
    this.mu_c=mu_c;
    this.u=0;
    this.g=9.8;
    for(int i=0;i<n;i++){
      x[i]=0;
      dxdt[i]=0;
    }
  }
  void derivs(double t, double[] x, double[] res) {
    res[0]=x[1];
    res[1]=(g*Math.sin(x[0])+(mu_c*sign(x[3])-u-
			      m*l*x[1]*x[1]*Math.sin(x[0]))
	    *Math.cos(x[0])/(m+m_c)-mu_p*x[1]/(m*l))
      /(l*(4.0/3-m*Math.cos(x[0])*Math.cos(x[0])/(m+m_c)));
    res[2]=x[3];
    // Cart acceleration reads res[1], so it must be computed after the angular term.
    res[3]=(u+m*l*(x[1]*x[1]*Math.sin(x[0])-res[1]*Math.cos(x[0]))-
	    mu_c*sign(x[3]))/(m+m_c);
  }
  void nextcopy() {
    for(int i=0;i<n;i++){
      x[i]=xout[i];
    }
    // Keeps the angle within [-π, π], which the canvas's swing counting relies on.
    while(x[0]>Math.PI){
      x[0]-=2.0*Math.PI;
    }
    while(x[0]<-Math.PI){
      x[0]+=2*Math.PI;
    }
    t+=dt;
  }

  void setu(double ut) {
    u=ut;
  }

  /**
   * Zero counts as positive, so a cart at rest still gets -mu_c of friction in its acceleration.
   */
  int sign(double x){
    if(x>=0) {
      return 1;
    } else {
      return -1;
    }
  }
  
  public static void main(String[] argv) {
    double mpole=0.1;
    double mcart=1.0;
    double lpole=0.5;
    double mu_p=2.0e-6;
    double mu_c=5.0e-4;
    double dt=0.01;
    double u,TMAX;
    if(argv.length!=2) {
      System.err.println("java CartPole u TMAX");
      System.exit(1);
    }
    u=Double.valueOf(argv[0]).doubleValue();
    TMAX=Double.valueOf(argv[1]).doubleValue();
    CartPole cp=new CartPole(mpole,mcart,lpole,mu_p,mu_c,dt);
    cp.setu(u);
    cp.setx(0,Math.PI/2);
    cp.setx(1,0.0);
    cp.setx(2,0.0);
    cp.setx(3,0.0);
    while(cp.gett()<TMAX) {
      System.out.println(cp.gett()+" "+cp.getx(0));
      cp.nextstep();
      cp.nextcopy();
    }
  }
}

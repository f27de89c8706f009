/**
 * Base of a system dx/dt = f(t, x) of n variables, stepped by the classical fourth-order
 * Runge-Kutta method. nextstep() leaves its result in xout; the subclass copies it into x and
 * advances t.
 */
abstract class Dynamics {
  int n;
  double t, dt;
  double[] x, dxdt, xout;
  double[] k2, k3, k4, xt; // stages of the step, allocated once

  Dynamics(int n, double dt) {
    this.n=n;
    this.dt=dt;
    t=0;
    x=new double[n];
    dxdt=new double[n];
    xout=new double[n];
    k2=new double[n];
    k3=new double[n];
    k4=new double[n];
    xt=new double[n];
  }

  /**
   * derivs must fill all n entries of res. The arrays passed in are reused on every step, so it
   * must not keep them.
   */
  abstract void derivs(double t, double[] x, double[] res);

  /**
   * Sets xout = x + dt*(k1+2*k2+2*k3+k4)/6 and leaves x and t unchanged. Calling twice without
   * copying xout into x repeats the same step.
   */
  void nextstep() {
    derivs(t,x,dxdt);
    for(int i=0;i<n;i++){
      xt[i]=x[i]+0.5*dt*dxdt[i];
    }
    derivs(t+0.5*dt,xt,k2);
    for(int i=0;i<n;i++){
      xt[i]=x[i]+0.5*dt*k2[i];
    }
    derivs(t+0.5*dt,xt,k3);
    for(int i=0;i<n;i++){
      xt[i]=x[i]+dt*k3[i];
    }
    derivs(t+dt,xt,k4);
    for(int i=0;i<n;i++){
      xout[i]=x[i]+dt*(dxdt[i]+2*k2[i]+2*k3[i]+k4[i])/6.0;
    }
  }

  double getx(int i) {
    return x[i];
  }
  void setx(int i, double v) {
    x[i]=v;
  }
  double gett() {
    return t;
  }
  void sett(double t) {
    this.t=t;
  }
}

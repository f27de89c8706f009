/*
 * Trains an actor-critic controller on a simulated cart-pole in continuous time. Each call to
 * iteration loads the four plant state values into a critic network and one actor network. It then
 * draws a noisy force and computes a TD error. From that error it updates the critic weights, the
 * actor mean weights and one exploration weight through decaying eligibility traces, and finally
 * advances the plant by several model steps. one_trial repeats iteration from a freshly
 * initialized state until the plant time reaches the limit or a failure is detected, and returns
 * the time spent with the angle within pi/4 of zero. Learned weights carry over from trial to
 * trial; only reset or readCoef replace them.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

class CP_RL {
	int dim;
	CartPole cp;
	int reward_flag;
	/**
	 * u is the last applied force, mu and sig are the actor's mean and spread, TD is the latest TD
	 * error, and Vold is the critic value from the previous iteration, used for the
	 * time-derivative term.
	 */
	double u, sig, mu, TD, Vold, t, umax;
	double tau, kappa_crit, kappa_mu, kappa_sig;
	double alpha, beta_mu, beta_sig;
	double thetamin, thetamax, omegamin, omegamax;
	double xmin, xmax, vmin, vmax;
	int nV_crit;
	int ntheta_crit, nomega_crit, nx_crit, nv_crit;
	NGnet V_crit;
	/**
	 * One eligibility trace per critic weight; its length equals the product of the four critic
	 * grid counts.
	 */
	double eV_crit[];
	int d_act;
	int nmu_act;
	int ntheta_act, nomega_act, nx_act, nv_act;
	NGnet mu_act[];
	double emu_act[][];
	/**
	 * w_sig is a single scalar whose logistic value becomes sig, so at its initial 0 the spread is
	 * 0.5.
	 */
	double w_sig[], esig_act[];
	double dt_model, dt;
	/**
	 * Model steps per learning step, truncated: main's defaults give 0.04/0.02 = 2, while a dt
	 * that is not a multiple of dt_model loses the fractional step.
	 */
	int Niteration;

	CP_RL(double _mass_pole, double _mass_cart, double _length, double _friction_pole, double _friction_cart, int _ntheta_crit, int _nomega_crit, int _nx_crit, int _nv_crit, int _ntheta_act, int _nomega_act, int _nx_act, int _nv_act, double _dt_model, double _dt) {
		cp = new CartPole(_mass_pole, _mass_cart, _length, _friction_pole, _friction_cart, _dt_model);

		ntheta_crit = _ntheta_crit;
		nomega_crit = _nomega_crit;
		nx_crit = _nx_crit;
		nv_crit = _nv_crit;
		ntheta_act = _ntheta_act;
		nomega_act = _nomega_act;
		nx_act = _nx_act;
		nv_act = _nv_act;
		dt_model = _dt_model;
		dt = _dt;

		dim = 4;

		reward_flag = 0;
		t = 0.0;

		umax = 10.0;

		// model steps per iteration
		Niteration = (int)(dt / dt_model);

		thetamax = Math.PI;
		thetamin = -thetamax;

		omegamax = 2.5 * Math.PI;
		omegamin = -omegamax;

		xmax = 2.4;
		xmin = -xmax;

		vmax = 2.0;
		vmin = -vmax;

		// parameters for RL algorithm
		tau = 1.0;
		kappa_crit = 0.1;
		kappa_mu = 0.5;
		kappa_sig = 0.5;
		alpha = 30.0;
		beta_mu = 30.0;
		beta_sig = 30.0;

		// For example, grids of 5, 5, 5, 5 give 625 critic weights; the critic and actor grids may
		// differ in size.
		nV_crit = ntheta_crit * nomega_crit * nx_crit * nv_crit;
		eV_crit = new double[nV_crit];
		for (int i = 0; i < nV_crit; i++) {
			eV_crit[i] = 0.0;
		}
		V_crit = new NGnet(dim);
		V_crit.setParam(0, thetamin, thetamax, ntheta_crit);
		V_crit.setParam(1, omegamin, omegamax, nomega_crit);
		V_crit.setParam(2, xmin, xmax, nx_crit);
		V_crit.setParam(3, vmin, vmax, nv_crit);
		V_crit.initw(0.0, 0.0);

		d_act = 1;
		nmu_act = ntheta_act * nomega_act * nx_act * nv_act;
		emu_act = new double[d_act][nmu_act];
		w_sig = new double[d_act];
		esig_act = new double[d_act];
		for (int i = 0; i < d_act; i++) {
			for (int j = 0; j < nmu_act; j++) {
				emu_act[i][j] = 0.0;
			}
			esig_act[i] = 0.0;
			w_sig[i] = 0.0;
		}

		mu_act = new NGnet[d_act];
		for (int i = 0; i < d_act; i++) {
			mu_act[i] = new NGnet(dim);
			mu_act[i].setParam(0, thetamin, thetamax, ntheta_act);
			mu_act[i].setParam(1, omegamin, omegamax, nomega_act);
			mu_act[i].setParam(2, xmin, xmax, nx_act);
			mu_act[i].setParam(3, vmin, vmax, nv_act);
			mu_act[i].initw(0.0, 0.0);
		}
		TD = 0.0;
	}


	/**
	 * Order matters: the action and TD use the state before simulation, and the trace updates use
	 * the weights' basis values at that same state.
	 */
	void iteration() {
		// Emulate one step

		mu_act[0].setX(0, cp.getx(0));
		mu_act[0].setX(1, cp.getx(1));
		mu_act[0].setX(2, cp.getx(2));
		mu_act[0].setX(3, cp.getx(3));
		mu = mu_act[0].getVal();
		// The logistic function keeps the exploration scale in (0, 1).
		sig = 1.0 / (1.0 + Math.exp(-w_sig[0]));
		// sigmoid maps mean plus Gaussian noise into (-1, 1), so u always lies strictly within
		// (-umax, umax).
		u = umax * sigmoid(mu + sig * gausRand());
		cp.setu(u);


		// update V
		V_crit.setX(0, cp.getx(0));
		V_crit.setX(1, cp.getx(1));
		V_crit.setX(2, cp.getx(2));
		V_crit.setX(3, cp.getx(3));
		double val = V_crit.getVal();
		// Continuous-time TD error: reward, minus value discounted by tau, plus the
		// finite-difference rate of change of the value since the last step.
		TD = reward(reward_flag) - val / tau + (val - Vold) / dt;
		Vold = val;
		double val_tmp;
		for (int k = 0; k < nV_crit; k++) {
			// Each weight moves by alpha times TD times its trace, scaled by dt.
			val_tmp = V_crit.getw(k) + alpha * TD * eV_crit[k] * dt;
			V_crit.setw(k, val_tmp);
			// Each trace decays with time constant kappa_crit and is driven by the current basis
			// activation for weight k.
			val_tmp = -eV_crit[k] / kappa_crit + V_crit.getBaseVal(k);
			eV_crit[k] += val_tmp * dt;
		}

		// update mu
		double mu_tmp = 0;
		for (int k = 0; k < nmu_act; k++) {
			mu_tmp = mu_act[0].getw(k) + beta_mu * TD * emu_act[0][k] * dt;
			// Actor weights are clipped to [-10, 10] after every update.
			if (mu_tmp > 10.0) {
				mu_tmp = 10.0;
			} else if (mu_tmp < -10.0) {
				mu_tmp = -10.0;
			}
			mu_act[0].setw(k, mu_tmp);
			// The trace input is the gap between 5*u/umax and the mean, times the basis activation
			// for weight k.
			val_tmp = (5.0 * u / umax - mu) * mu_act[0].getBaseVal(k);
			emu_act[0][k] += (-emu_act[0][k] / kappa_mu + val_tmp) * dt;
		}
		w_sig[0] += beta_sig * TD * esig_act[0] * dt;

		// Sigma trace input: squared gap minus sig squared, scaled by (1 - sig).
		val_tmp = (5.0 * u / umax - mu) * (5.0 * u / umax - mu) - sig * sig;
		val_tmp = val_tmp * (1 - sig);
		esig_act[0] += (-esig_act[0] / kappa_sig + val_tmp) * dt;


		// simulate
		for (int i = 0; i < Niteration; i++) {
			// Advances the plant Niteration times with the force set above held fixed.
			cp.nextstep();
			cp.nextcopy();
		}
	}


	double one_trial(double TRIAL) {
		double score = 0.0;
		int rn = 0;

		initialize();
		double theta_old = cp.getx(0);

		// theta_old is carried between passes so that a jump from above pi/2 to below -3pi/4, or
		// the reverse, is counted as one wrap-around of the angle.
		while (cp.gett() < TRIAL) {

			//revolution of pole
			if (theta_old > 0.5 * Math.PI && cp.getx(0) < -0.75 * Math.PI) {
				rn++;
			}
			if (theta_old < -0.75 * Math.PI && cp.getx(0) > 0.5 * Math.PI) {
				rn--;
			}
			theta_old = cp.getx(0);

			// Failure means more than two net wraps, |omega| above 2*omegamax (5*pi), or |x|
			// beyond 2.4. After a failure, learning continues for (int)(1/dt) iterations with
			// reward -1, which is 25 iterations at dt 0.04, and then the trial ends.
			if (rn > 2 || rn < -2 || (Math.abs(cp.getx(1)) > 2 * omegamax) || (Math.abs(cp.getx(2)) > xmax)) {
				reward_flag = 1;
				for (int i = 0; i < (int)(1.0 / dt); i++) {
					iteration();
					t += dt;
				}
				break;
			} else {
				// Only non-failing passes add to the score, and each adds one dt.
				if (cp.getx(0) > -0.25 * Math.PI && cp.getx(0) < 0.25 * Math.PI)
					score += dt;
				iteration();
				t += dt;
			}
		}

		return score;
	}


	/**
	 * Clears all learned weights, unlike initialize, which resets only the state and the traces.
	 */
	void reset() {
		V_crit.initw(0.0, 0.0);
		mu_act[0].initw(0.0, 0.0);
		w_sig[0] = 0.0;

		initialize();
	}

	// initialize states
	void initialize() {
		cp.sett(0.0);
		reward_flag = 0;

		// Math.random lies in [0, 1), so the start angle is uniform in [-pi, pi), with zero
		// velocities and the cart centred.
		cp.setx(0, (thetamax - thetamin) * Math.random() + thetamin);
		cp.setx(1, 0.0);
		cp.setx(2, 0.0);
		cp.setx(3, 0.0);

		V_crit.setX(0, cp.getx(0));
		V_crit.setX(1, cp.getx(1));
		V_crit.setX(2, cp.getx(2));
		V_crit.setX(3, cp.getx(3));
		// Seeding Vold with the start value keeps the first TD derivative term from comparing
		// against a stale value from an earlier trial.
		Vold = V_crit.getVal();

		for (int i = 0; i < nV_crit; i++) {
			eV_crit[i] = 0.0;
		}
		for (int i = 0; i < d_act; i++) {
			for (int j = 0; j < nmu_act; j++) {
				emu_act[i][j] = 0.0;
			}
			esig_act[i] = 0.0;
		}
	}

	// initialize states with the given angle and angular velocity
	void initialize(double theta_set, double omega_set) {
		cp.sett(0.0);
		reward_flag = 0;

		cp.setx(0, theta_set);
		cp.setx(1, omega_set);
		cp.setx(2, 0.0);
		cp.setx(3, 0.0);

		V_crit.setX(0, cp.getx(0));
		V_crit.setX(1, cp.getx(1));
		V_crit.setX(2, cp.getx(2));
		V_crit.setX(3, cp.getx(3));
		Vold = V_crit.getVal();

		for (int i = 0; i < nV_crit; i++) {
			eV_crit[i] = 0.0;
		}
		for (int i = 0; i < d_act; i++) {
			for (int j = 0; j < nmu_act; j++) {
				emu_act[i][j] = 0.0;
			}
			esig_act[i] = 0.0;
		}
	}

	// get reward r(x).
	double reward(int _reward_flag) {
		// With flag 0 the reward is cos(theta), giving 1 at theta=0 and -1 at ±pi; flag 1 gives a
		// constant -1, and flag 2 or any other value gives 0.
		double reward = 0.0;
		if (_reward_flag == 0) {
			reward = Math.cos(cp.getx(0));
		} else {
			if (_reward_flag == 1) {
				reward = -1.0;
			} else if (_reward_flag == 2) {
				reward = 0.0;
			}
		}
		return reward;
	}

	// differentiable squashing function: real line => (-1 to 1)
	double sigmoid(double x) {
		// For x=1: atan(pi/2) ≈ 1.004, so the result is about 0.639; large |x| approaches ±1.
		double x_ = x * Math.PI / 2.0;
		double val = 2.0 * Math.atan(x_) / Math.PI;
		return val;
	}


	public double gausRand() {
		double r1, r2, s2;
		double result = 0;

		boolean haveUnusedRandom = false;
		double unusedRandom = 0;

		if (haveUnusedRandom) {
			// if there is an unused random number, then return it
			haveUnusedRandom = false;
			result = unusedRandom;
		} else {
			// generate gaussian random numbers by Box-Muller method
			do {
				r1 = 2 * Math.random() - 1;
				r2 = 2 * Math.random() - 1;
				s2 = r1 * r1 + r2 * r2;
			} while (s2 >= 1.0 || s2 == 0);
			// Polar Box-Muller: the loop rejects points outside the unit disc and the origin. For
			// r1=0.3 and r2=0.4, s2=0.25, normScale = sqrt(-2·ln0.25/0.25) ≈ 3.33, and the result
			// is about 1.33.
			double normScale = Math.sqrt(-2 * Math.log(s2) / s2);
			// return the second component (the first one is saved in unusedRandom)
			unusedRandom = r1 * normScale;
			haveUnusedRandom = true;
			result = r2 * normScale;
		}

		return result;
	}

	public static void main(String argv[]) {
		double mass_pole = 0.1;
		double mass_cart = 1.0;
		double length = 0.5;
		double friction_pole = 0.000002;
		double friction_cart = 0.0005;
		double dt_model = 0.02;
		double dt = 0.04;

		// Requires exactly twelve arguments: four critic grid counts, four actor grid counts,
		// dt_model, dt, the trial count and the trial time limit.
		if (argv.length != 12) {
			System.err.println("java TP_RL Nc1 Nc2 Nc3 Nc4 Na1 Na2 Na3 Na4 dt1 dt2 n TMAX");
			System.exit(1);
		}

		int ntheta_crit = Integer.parseInt(argv[0]);
		int nomega_crit = Integer.parseInt(argv[1]);
		int nx_crit = Integer.parseInt(argv[2]);
		int nv_crit = Integer.parseInt(argv[3]);

		int ntheta_act = Integer.parseInt(argv[4]);
		int nomega_act = Integer.parseInt(argv[5]);
		int nx_act = Integer.parseInt(argv[6]);
		int nv_act = Integer.parseInt(argv[7]);

		dt_model = Double.valueOf(argv[8]).doubleValue();
		dt = Double.valueOf(argv[9]).doubleValue();

		int n = Integer.parseInt(argv[10]);
		double TMAX = Double.valueOf(argv[11]).doubleValue();

		CP_RL rl = new CP_RL(mass_pole, mass_cart, length, friction_pole, friction_cart, ntheta_crit, nomega_crit, nx_crit, nv_crit, ntheta_act, nomega_act, nx_act, nv_act, dt_model, dt);


		// One controller is reused for all n trials, so each score shows learning so far; it is
		// printed to both stdout and stderr.
		for (int i = 0; i < n; i++) {
			double score = rl.one_trial(TMAX);
			System.out.println(i + " " + score);
			System.err.println(i + " " + score);
		}
	}


	double getx(int _n) {
		return cp.getx(_n);
	}
	double gett() {
		return cp.gett();
	}
	void sett(double _t) {
		cp.sett(_t);
	}
	double getdtmodel() {
		return dt_model;
	}
	double getdt() {
		return dt;
	}
	void setreward_flag(int _reward_flag) {
		reward_flag = _reward_flag;
	}
	double getomegamax() {
		return omegamax;
	}
	double getxmax() {
		return xmax;
	}

	void readCoef() {
		int critFlag = 0;

		int ntheta, nomega, nx, nv;
		ntheta= nomega= nx= nv = 0;
		int num = 0;
		// coef.dat is loaded as a class resource. Each line starting with '#' begins a section and
		// gives four grid counts. The first section fills the critic weights and later sections
		// fill the actor, with one value per line in index order.
		InputStream is = getClass().getResourceAsStream("coef.dat");
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader buff = new BufferedReader(isr);
		String line;

		try(buff){
			while((line = buff.readLine()) != null){
				if (line.length() == 0) continue; // a blank line, such as a trailing one
				if (line.charAt(0) == '#') {
					critFlag++;
					num = 0;
					StringTokenizer st = new StringTokenizer(line.substring(1));
					ntheta = Integer.parseInt(st.nextToken());
					nomega = Integer.parseInt(st.nextToken());
					nx = Integer.parseInt(st.nextToken());
					nv = Integer.parseInt(st.nextToken());
					// If a section's counts differ from the configured grid, loading stops and any
					// weights already set stay in place.
					if (critFlag == 1) {
						if (ntheta != ntheta_crit || nomega != nomega_crit || nx != nx_crit || nv != nv_crit) {
							System.err.println("not much");
							return;
						}
					} else {
						if (ntheta != ntheta_act || nomega != nomega_act || nx != nx_act || nv != nv_act) {
							System.err.println("not much");
							return;
						}
					}
				} else {
					if (critFlag == 1) {
						// num restarts at 0 on every header, so each section writes from weight 0
						// upward.
						V_crit.setw(num++, (new Double(line)).doubleValue());
					} else {
						mu_act[0].setw(num++, (new Double(line)).doubleValue());
					}
				}
			}
		}catch(IOException io){
			System.out.println("could not read");
			return;
		}
	}

}

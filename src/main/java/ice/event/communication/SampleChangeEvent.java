/*
 * Gives listeners a full set of sample values: a, b, c, alpha, beta and gamma; two h, k, l
 * triples; the apert, thk and trans values; and a free-text description. The constructor sets
 * every field and there are no setters, so the event does not change once it is built. Any value
 * may be null.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

public class SampleChangeEvent extends ICEEvent {


	private Double a;
	private Double b;
	private Double c;
	private Double alpha;
	private Double beta;
	private Double gamma;
	private Double h1;
	private Double k1;
	private Double l1;
	private Double h2;
	private Double k2;
	private Double l2;
	private Double apert;
	private Double thk;
	private Double trans;
	private String description;

	/**
	 * All arguments except the source and the description are Doubles, so two swapped arguments
	 * still compile. The order is a, b, c, alpha, beta, gamma, then h1, k1, l1, then h2, k2, l2,
	 * then apert, thk, trans and description.
	 */
	public SampleChangeEvent(Object source, 
			Double a,
			Double b,
			Double c,
			Double alpha,
			Double beta,
			Double gamma,
			Double h1,
			Double k1,
			Double l1,
			Double h2,
			Double k2,
			Double l2,
			Double apert,
			Double thk,
			Double trans,
			String description) {
		
			super(source);
			this.a = a;
			this.b=b;
			this.c=c;
			this.alpha=alpha;
			this.beta=beta;
			this.gamma=gamma;
			this.h1=h1;
			this.k1=k1;
			this.l1=l1;
			this.h2=h2;
			this.k2=k2;
			this.l2=l2;
			this.apert=apert;
			this.thk=thk;
			this.trans=trans;
			this.description=description;
			
		}
		
		public Double getApert() {
			return apert;
		}

		public Double getThk() {
			return thk;
		}

		public Double getTrans() {
			return trans;
		}

		public Double getA() {
			return a;
		}

		public Double getAlpha() {
			return alpha;
		}

		public Double getB() {
			return b;
		}

		public Double getBeta() {
			return beta;
		}

		public Double getC() {
			return c;
		}

		public String getDescription() {
			return description;
		}

		public Double getGamma() {
			return gamma;
		}

		public Double getH1() {
			return h1;
		}

		public Double getH2() {
			return h2;
		}

		public Double getK1() {
			return k1;
		}

		public Double getK2() {
			return k2;
		}

		public Double getL1() {
			return l1;
		}

		public Double getL2() {
			return l2;
		}
				
}

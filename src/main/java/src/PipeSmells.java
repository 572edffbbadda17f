/*
 * Lists smell names spelled as the count columns of the smell tables.
 */
package src;

public enum PipeSmells {
		depMod,
		dupStrTotal,
		unAbst,
		dupStrSame,
		dupStrDiff,
		discon,
		dangle,
		sway,
		lazy,
		noisy,
		blanks,
		redund,
		redundop,
		pattern,
		global3,
		orderop,
		invalidsrc
}

package src;

/**
 * Gives the permutations of 0..n-1 in lexicographic order, starting with 0..n-1 itself. After
 * the last one it starts again from the first.
 */
public class PermutationGenerator {

	private int[] a;
	private boolean started = false;

	public PermutationGenerator(int n) {
		a = new int[n];
		for(int i = 0; i < n; i++)
			a[i] = i;
	}

	public int[] getNext() {
		if(!started) {
			started = true;
			return a.clone();
		}
		// find the rightmost ascent, then swap it with the smallest larger value to its right
		int i = a.length - 2;
		while(i >= 0 && a[i] > a[i+1])
			i--;
		if(i >= 0) {
			int j = a.length - 1;
			while(a[j] < a[i])
				j--;
			swap(i, j);
		}
		for(int l = i+1, r = a.length - 1; l < r; l++, r--)
			swap(l, r);
		return a.clone();
	}

	private void swap(int i, int j) {
		int t = a[i];
		a[i] = a[j];
		a[j] = t;
	}
}

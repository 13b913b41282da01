package v0;

import java.util.Map;

/**
 * A leaf value holding a deferred map.
 *
 */
public class e_2 extends k_2 {
	/**
	 * The map is stored as given, so later changes by the caller show through getValue.
	 */
	private Map c;

	//////////
	// Creation.
	//////////

	/**
	 * Constructor: creates a deferred value holding the specified map
	 *
	 * @param value  The map to hold
	 * @param parent The parent n_2
	 */
	public e_2(Map value, n_2 parent) {
		super(parent);
		this.c = value;
	}

	//////////
	// Methods inherited from k_2.
	//////////

	/**
	 * Returns the map held by this value
	 *
	 * @return Returns the value
	 */
	public Object getValue() {
		return c;
	}

	/**
	 * Returns a boolean which indicated whether this value is equal to another
	 *
	 * @param obj The object with which to compare
	 * @return Returns whether this value is equal to the other value
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof e_2))
			return false;
		e_2 number = (e_2) obj;
		// A null map throws NullPointerException here and in hashCode.
		return (c.equals(number.c)) && (a_5.equals(number.a_5));
	}

	/**
	 * Returns the HashCode of the value
	 *
	 * @return Returns the HashCode
	 */
	public int hashCode() {
		return a_5.hashCode() + c.hashCode();
	}

	/**
	 * A string representation of this node, describing its type
	 *
	 * @param options The options to use in the string
	 */
	public String V0(n_2.b_2 options) {
		return g(options) + "deferredValue:" + c;
	}

	/**
	 * Returns the value type constant for this value
	 *
	 * @return Returns the DeferredValue type constant
	 */
	protected k_2.b_2 f() {
		return b_2.DeferredValue;
	}

	protected int i(e_2 other) {
		return 0;
	}

	/**
	 * Duplicates the node, setting its parent appropriately, and doing deep
	 * copies of anything else that needs it
	 *
	 * @param parent The new node's parent
	 * @return Returns the new node
	 */
	public e_2 e1(n_2 parent) {
		q0.m_2.f(r_2.b(parent));
		// The copy shares the same map object, so only the parent differs.
		return new e_2(c, parent);
	}

	/**
	 * Returns an integer comparison of itself versus another deferred value.
	 *
	 * @param b The other value
	 * @return Always returns 0
	 */
	protected int a(k_2 b) {
		// Callers must pass an e_2. Any other k_2 throws ClassCastException.
		return i((e_2) b);
	}
}

package v0;

/**
 * A leaf value representing true or false.
 *
 */
public class a_2 extends k_2
{
	private final boolean c;
	
	//////////
	// Creation
	//////////
	
	/**
	 * Constructor: creates a boolean with the specified value
	 * 
	 * @param value The value of the boolean
	 * @param parent The parent n_2
	 */
	public a_2(Boolean value, n_2 parent)
	{
		super(parent);
		// The Boolean is unboxed here, so a null value throws NullPointerException.
		this.c = value;
	}
	
	//////////
	// Access and Search
	//////////
	
	/**
	 * Returns the current value for this boolean
	 * 
	 * @return Returns the value
	 */
	public Object getValue()
	{
		return c;
	}
	
	/**
	 * Returns a boolean which indicated whether this value is equal to another
	 * 
	 * @param obj The object with which to compare
	 * @return Returns whether this value is equal to the other value
	 */
	public boolean equals(Object obj)
	{
		if(!(obj instanceof a_2))
			return false;
		a_2 bool = (a_2)obj;
		// Two values are equal only when both the boolean and a_5 match. hashCode adds 1 for true
		// and 0 for false to a_5's hash, so equal values hash alike.
		return c == bool.c && a_5.equals(bool.a_5);	
	}
	
	/**
	 * Returns the HashCode of the boolean
	 * 
	 * @return Returns the HashCode
	 */
	public int hashCode()
	{
		return a_5.hashCode() + (c ? 1:0);
	}
		
	//////////
	// Type
	//////////
	
	
	/**
	 * A string representation of this node, describing its type
	 * 
	 * @param options The options to use in the string
	 */
	public String V0(n_2.b_2 options)
	{
		return g(options) + "boolean:"+c;
	}
	
	// Type related
	/**
	 * Returns the value type constant for this value
	 * 
	 * @return Returns the Boolean type constant
	 */
	protected k_2.b_2 f()
	{
		return b_2.Boolean;
	}
	
	//////////
	// Other
	//////////
	
	protected int i(a_2 other)
	{
		if(c == other.c)
			return 0;
		else if(c)
			return 1;
		else
			return -1;
	}
	
	/**
	 * Duplicates the node, setting its parent appropriately, and doing deep
	 * copies of anything else that needs it
	 * 
	 * @param parent The new node's parent
	 * @return Returns the new node
	 */
	public a_2 e1(n_2 parent)
	{
		// The copy keeps the value but takes the new parent.
		return new a_2(c,parent);
	}
	
	/**
	 * Returns an integer comparison of itself versus another boolean value.
	 * 
	 * @param b The other value
	 * @return Returns 0 if both are equal, 1 if this one is true, -1 otherwise
	 */
	protected int a(k_2 b)
	{
		// Callers must pass an a_2. Any other k_2 throws ClassCastException.
		return i((a_2)b);
	}
}

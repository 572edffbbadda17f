/*
 * Plain holder for a base pair, an ordered path of pairs and a list of Key objects, with no logic
 * beyond adding to and replacing these collections.
 */
package conf;

import java.util.Vector;

/**
 * Builder holds a base pair, a path of pairs and a list of key parameters.
 */
public class Builder 
{
	private ParamValuePair base;
	private Vector<ParamValuePair> path;
	private Vector<Key> param;
	
	public Builder()
	{
		base = new ParamValuePair();
		path = new Vector<ParamValuePair>();
		param = new Vector<Key>();
	}
	
	public ParamValuePair getBase() {
		return base;
	}

	public void setBase(ParamValuePair base) {
		this.base = base;
	}

	public Vector<ParamValuePair> getPath() {
		return path;
	}

	/**
	 * Stores the given vector itself, so later changes by the caller show up here.
	 */
	public void setPath(Vector<ParamValuePair> path) {
		this.path = path;
	}

	public void addToPath(ParamValuePair p)
	{
		path.add(p);
	}
	
	public Vector<Key> getParam() {
		return param;
	}

	public void setParam(Vector<Key> param) {
		this.param = param;
	}

	public void addToParams(Key k)
	{
		param.add(k);
	}
}

package src;

import conf.SetParamValuePair;

/**
 * 
 * Wrapper class for pipes configuration to make printing the refactored program configuration simpler.
 * Contains all pertinent information about the record of refactoring that has occurred in this program
 * So the resulting configuration can be referenced back to the original configuration
 *
 */

public class SymbolTableEntry {
	private Module m;	//module in which this entry occurred
	private String moduleID;
	private SetParamValuePair toUpdate;	//the object in the configuration file that was refactored
	private String value;		//current value of toUpdate
	private String newTerminal;	//the new terminal created in the refactored grammar

	
	/**
	 * v is the text read from s when the entry is created. equals and hashCode are not overridden,
	 * so SymbolTable treats each instance as a distinct key.
	 */
	public SymbolTableEntry(Module mod, String id, SetParamValuePair s, String v, String t){
		this.m = mod;
		this.moduleID = id;
		this.toUpdate = s;
		this.value = v;
		this.newTerminal = t;
	}
	

	
	public Module getM() {
		return m;
	}

	public void setM(Module m) {
		this.m = m;
	}

	
	public String getModuleID() {
		return moduleID;
	}

	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	public SetParamValuePair getToUpdate() {
		return toUpdate;
	}

	public void setToUpdate(SetParamValuePair toUpdate) {
		this.toUpdate = toUpdate;
	}


	public String getValue() {
		return value;
	}
	/**
	 * Changing value here does not update the string SymbolTable stored for this entry, nor
	 * toUpdate.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	public String getNewTerminal() {
		return newTerminal;
	}
	public void setNewTerminal(String newTerminal) {
		this.newTerminal = newTerminal;
	}
	
	
}

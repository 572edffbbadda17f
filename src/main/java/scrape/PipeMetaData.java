/*
 * Holds the scraped metadata for one pipe and turns it into CSV text. The constructor marks every
 * numeric field as -1 and every string as empty, so those values mean "not yet filled in" until
 * the setters are called. getCSV writes the main numeric and flag columns. getCSVDesc writes a
 * second line for the same pipeID with the URL list, name and description. clone builds a fresh
 * instance through the constructor and setters, copying the tag and URL vectors, the configuration
 * and the collection date, so the copy can be changed without touching the original.
 */
package scrape;

import java.util.Date;
import java.util.Vector;

import src.PipesConfiguration;

public class PipeMetaData implements Cloneable {

	private String pipeID;
	private int hardParams;
	private Date dateCollected;
	private boolean isCloned;
	private int clones;
	private int runs;
	private String creatorid;
	private PipesConfiguration pc;
	private int modified;
	private String description;
	private int description_length;
	private String modifiedtime;
	private String createtime;
	private String name;
	private String pubtime;
	private int preconditions;
	private int modules;
	/**
	 * Holds a count set through setUrls(int). It is separate from the urls vector below, and
	 * neither updates the other.
	 */
	private int numUrls;
	private int parameters;
	private int height;
	private int interiorModules;
	private int wires;
	private Vector<String> tags;
	private boolean hasTags;
	private int numTags;
	private int numSources;
	
	private Vector<String> urls;
	private int advancedModules;


	/**
	 * Writes 20 columns joined by ", ", with no delimiter after the last column and no newline.
	 * Strings go in unquoted, and fields left unset show up as -1 or as an empty column. Name,
	 * description, height, numUrls and the tag list are not written here.
	 */
	public String getCSV() {
		String csv = "";
		String delim = ", ";
		csv += pipeID + delim;
		csv += isCloned + delim;
		csv += convert(clones) + delim;
		csv += convert(runs) + delim;
		csv += hasTags + delim;
		csv += numTags + delim;
		csv += numSources + delim;
		csv += preconditions + delim;
		csv += creatorid + delim;
		csv += convert(modified) + delim;
		csv += modifiedtime + delim;
		csv += convert(description_length) + delim;
		csv += createtime + delim;
		csv += pubtime + delim;
		csv += modules + delim;
		csv += parameters + delim;
		csv += hardParams + delim;
		csv += interiorModules + delim;
		csv += wires + delim;
		csv += advancedModules;
		return csv;
	}
	
	// add quotes to given String, e.g. the man -> "the man"
	private String quoted(String s){	
		String q = "\"";
		String quoted = q + s + q;
		return quoted;
	}
	
	/* returns CSV line with additional description data. apart from pipeID, doesn't include attributes already contained in getCSV()*/
	public String getCSVDesc() {
		String csv = "";
		String delim = ", ";
		csv += pipeID + delim;
		csv += urls.size() + delim;
		for (int i = 0; i < urls.size(); i++) {
			csv += urls.get(i) + " ";
		}
		csv += delim;
		csv += name.length() + delim;
		csv += quoted(name) + delim;
		csv += description.length() + delim;
		csv += quoted(description) + delim;
		csv += "\n";
		return csv;
	}

	/**
	 * Gives the same text as concatenating the int directly, e.g. -1 becomes "-1".
	 */
	private String convert(int i) {
		return String.valueOf(i);
	}
	
	public void printMe(){
		String toPrint = "";
		String delim = " : ";
		toPrint += pipeID + delim;
		toPrint += name;
		System.out.println(toPrint);
	}

	/**
	 * The id must be non-null, because its length is read to set isCloned. dateCollected stays
	 * null until setDateCollected is called.
	 */
	PipeMetaData(String id) {
		this.pipeID = id;
		clones = -1;
		runs = -1;
		creatorid = "";
		pc = new PipesConfiguration();
		modified = -1;
		description = "";
		description_length = - 1;
		modifiedtime = "";
		createtime = "";
		name = "";
		pubtime = "";
		modules = -1;
		numUrls = -1;
		parameters = -1;
		height = -1;
		interiorModules = -1;
		wires = -1;
		tags = new Vector<String>();
		hasTags = false;
		numTags = -1;
		numSources = -1;
		hardParams = -1;
		preconditions = -1;
		urls = new Vector<String>();
		// isCloned is set only here and by setCloned; clone() copies it.
		if (id.length() == 32){ // 32-character ids are treated as clones
			isCloned = true;
		}
		else{
			isCloned = false;
		}
		advancedModules = -1;
	}

	public String toString() {
		return this.getCSV();
	}

	// need to make sure attributes and references are cloned
	public PipeMetaData clone() {
		// The constructor works isCloned out again from the id, and setCloned further down
		// replaces it with the source's value.
		PipeMetaData p = new PipeMetaData(this.pipeID);
		p.setClones(clones);
		p.setRuns(runs);
		p.setCreatorid(creatorid);
		p.setPc(pc.clone());
		p.setModified(modified);
		p.setDescription(description);
		p.setDescription_length(description_length);
		p.setModifiedtime(modifiedtime);
		p.setCreatetime(createtime);
		p.setName(name);
		p.setPubtime(pubtime);
		p.setModules(modules);
		// Calls the int overload of setUrls, which copies the numUrls count. The URL list itself
		// is copied later.
		p.setUrls(numUrls);
		p.setParameters(parameters);
		p.setHeight(height);
		p.setInteriorModules(interiorModules);
		p.setWires(wires);
		// Vector.clone makes a new vector holding the same String elements. Adding tags to the
		// copy therefore leaves the original's list alone.
		p.setTags((Vector<String>) tags.clone());
		p.setHasTags(hasTags);
		p.setNumSources(numSources);
		p.setNumTags(numTags);
		p.setUrls((Vector<String>) urls.clone());
		p.setHardParams(hardParams);
		p.setPreconditions(preconditions);
		p.setAdvancedModules(advancedModules);
		p.setCloned(isCloned);
		// A null date is kept as null, because calling clone on it would throw.
		p.setDateCollected(dateCollected == null ? null : (Date) dateCollected.clone());
		return p;
	}

	public String getPipeID() {
		return pipeID;
	}

	public void setPipeID(String pipeID) {
		this.pipeID = pipeID;
	}

	public Date getDateCollected() {
		return dateCollected;
	}

	public void setDateCollected(Date dateCollected) {
		this.dateCollected = dateCollected;
	}

	public int getClones() {
		return clones;
	}

	public void setClones(int clones) {
		this.clones = clones;
	}

	public int getRuns() {
		return runs;
	}

	public void setRuns(int runs) {
		this.runs = runs;
	}

	public String getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(String creatorid) {
		this.creatorid = creatorid;
	}

	public PipesConfiguration getPc() {
		return pc;
	}

	public void setPc(PipesConfiguration pc) {
		this.pc = pc;
	}

	public int getModified() {
		return modified;
	}

	public void setModified(int modified) {
		this.modified = modified;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDescription_length() {
		return description_length;
	}

	public void setDescription_length(int description_length) {
		this.description_length = description_length;
	}

	public String getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public int getModules() {
		return modules;
	}

	public void setModules(int modules) {
		this.modules = modules;
	}

	/**
	 * Returns the numUrls count, not the size of the URL vector. Use getUrlVector for the list.
	 */
	public int getUrls() {
		return numUrls;
	}

	public void setUrls(int urls) {
		this.numUrls = urls;
	}

	public int getParameters() {
		return parameters;
	}

	public void setParameters(int parameters) {
		this.parameters = parameters;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getInteriorModules() {
		return interiorModules;
	}

	public void setInteriorModules(int interiorModules) {
		this.interiorModules = interiorModules;
	}

	public int getWires() {
		return wires;
	}

	public void setWires(int wires) {
		this.wires = wires;
	}

	/**
	 * Returns the live vector, so changes made by the caller show up in this object.
	 */
	public Vector<String> getTags() {
		return tags;
	}

	public void setTags(Vector<String> tags) {
		this.tags = tags;
	}

	public boolean isHasTags() {
		return hasTags;
	}

	public void setHasTags(boolean hasTags) {
		this.hasTags = hasTags;
	}

	/**
	 * Does not change numTags or hasTags. Those have to be set on their own to match.
	 */
	public void addTag(String s) {
		tags.add(s);
	}

	public int getNumTags() {
		return numTags;
	}

	public void setNumTags(int numTags) {
		this.numTags = numTags;
	}

	public int getNumSources() {
		return numSources;
	}

	public void setNumSources(int numSources) {
		this.numSources = numSources;
	}

	public boolean isCloned() {
		return isCloned;
	}

	public void setCloned(boolean isCloned) {
		this.isCloned = isCloned;
	}

	/**
	 * Stores the given reference without copying it. Passing null would make getCSVDesc and
	 * addToUrls throw.
	 */
	public void setUrls(Vector<String> urls) {
		this.urls = urls;
	}
	
	/**
	 * Returns the live list that addToUrls appends to and getCSVDesc reads.
	 */
	public Vector<String> getUrlVector(){
		return this.urls;
	}
	
	public void addToUrls(String s){
		this.urls.add(s);
	}

	public int getHardParams() {
		return hardParams;
	}

	public void setHardParams(int hardParams) {
		this.hardParams = hardParams;
	}

	public int getPreconditions() {
		return preconditions;
	}

	public void setPreconditions(int preconditions) {
		this.preconditions = preconditions;
	}

	public int getAdvancedModules() {
		return advancedModules;
	}

	public void setAdvancedModules(int advancedModules) {
		this.advancedModules = advancedModules;
	}
}

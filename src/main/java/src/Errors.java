/*
 * Holds error message strings as public constants; an instance wraps one message and can only be
 * created from within this package.
 */
package src;

public class Errors {
	
	public static final String NO_ERROR = "No Error";
	public static final String ID_DNE = "The ID does not exist";
	public static final String DUPLICATE_ID = "Another Module Exists with this ID";
	public static final String FILE_NOT_FOUND = "File Not Found";
	private final String error;
	
	Errors(String message){
		error = message;
	}
	
	private String error(){
		return this.error;
	}

}

package au.com.zalrotro.widget;

/**
 * Something that can show an error message to the user.
 */
public interface ErrorDisplay
{
	void displayError(String error);
}

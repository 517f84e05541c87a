package au.com.zalrotro.fas3desktop;

/**
 * Receives a search for the given text, for example a field name picked in an event item.
 */
public interface SearchListener
{
    void doSearch(String searchText);
}

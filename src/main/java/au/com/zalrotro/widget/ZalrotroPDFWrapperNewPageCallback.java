package au.com.zalrotro.widget;

/**
 * Told by ZalrotroPDFWrapper each time it starts a new page because the current one is full, so
 * that the caller can repeat its column headings.
 */
public interface ZalrotroPDFWrapperNewPageCallback
{
	void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception;
}

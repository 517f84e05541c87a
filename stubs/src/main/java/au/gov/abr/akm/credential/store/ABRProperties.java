/*
 * Stand-in for the government credential-store library's ABRProperties (not served by any
 * registry). Holds the software information that the program registers before it opens a store.
 */
package au.gov.abr.akm.credential.store;

public class ABRProperties {
	private static String organisation;
	private static String product;
	private static String version;
	private static String releaseDate;

	public static void setSoftwareInfo(String organisation, String product, String version, String releaseDate) {
		ABRProperties.organisation = organisation;
		ABRProperties.product = product;
		ABRProperties.version = version;
		ABRProperties.releaseDate = releaseDate;
	}
}

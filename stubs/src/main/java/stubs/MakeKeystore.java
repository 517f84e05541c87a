/*
 * Tool of the credential-store stand-in: writes (or adds to) a keystore.xml holding one new
 * machine credential, for tries and tests of lodgements against the gateway stand-in.
 *   java -cp <classes+deps> stubs.MakeKeystore <keystore.xml> <id> <name> <abn> <password> [days, default 730]
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import au.gov.abr.akm.credential.store.ABRCredential;
import au.gov.abr.akm.credential.store.ABRKeyStore;

public class MakeKeystore {
	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: MakeKeystore <keystore.xml> <id> <name> <abn> <password> [days]");
			System.exit(2);
		}
		File f = new File(args[0]);
		ABRKeyStore store = f.exists() ? new ABRKeyStore(new FileInputStream(f)) : new ABRKeyStore();
		int days = args.length > 5 ? Integer.parseInt(args[5]) : 730;
		store.add(ABRCredential.create(args[1], args[2], args[3], args[4].toCharArray(), days));
		store.save(new FileOutputStream(f));
		System.out.println("credential " + args[1] + " written to " + f.getAbsolutePath());
	}
}

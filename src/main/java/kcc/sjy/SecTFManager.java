/*
 * Every constructor and method throws java.lang.Error as soon as it is called, so no instance can
 * be built and no mount, unmount or error-code query ever runs; the two fields are never set.
 */
package kcc.sjy;

public class SecTFManager {
	private int errCode;
	private String mountedPath;

	private static String rootexec(String execstr) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public SecTFManager(){
		throw new Error("Unresolved compilation problem: \n\tThe declared package \"kcc.sjy.sectf\" does not match the expected package \"kcc.sjy\"\n");
	}
	
	public String mount_sectf(String targetpoint, String ipstring) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int umount_sectf() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getErrorCode() {
		throw new Error("Unresolved compilation problem: \n");
	}
}

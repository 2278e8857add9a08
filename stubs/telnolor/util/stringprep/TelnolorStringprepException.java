// Stand-in.
package telnolor.util.stringprep;

public class TelnolorStringprepException
		extends Exception {
}

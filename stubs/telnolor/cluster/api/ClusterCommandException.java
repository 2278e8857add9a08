// Stand-in.
package telnolor.cluster.api;

public class ClusterCommandException
		extends RuntimeException {
}

/*
 * An empty interface that declares no members.
 */
package telnolor.workgroupqueues.data;

public interface Store {
}

/* Stand-in for the host platform's metadata element interface: only the members the code calls. */
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
